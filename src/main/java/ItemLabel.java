/*
 * Sizes its box from the text wrapped to the style's width minus the side insets. The box is as
 * wide as the widest line and high enough for all lines, plus the insets, and it is placed on the
 * anchor by the style flags. draw fills the box through Rect, then draws each line aligned within
 * the inner width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Text in a BitmapFont laid out by an ItemStyle, inside insets (left, top, right, bottom); the color fills its box. */
public class ItemLabel
    extends Rect
{
    private static final int[] NO_INSETS = new int[4];
    private final BitmapFont font;
    private final ItemStyle style;
    private final int[] insets;
    private Vector lines;

    public ItemLabel(BitmapFont font, ItemStyle style, String text, int[] insets) {
        this.font = font;
        this.style = style;
        this.insets = insets != null ? insets : NO_INSETS;
        setText(text);
    }

    public void setText(String text) {
        lines = Label.wrap(text, style.width - insets[0] - insets[2], null, font);
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, font.stringWidth((String) lines.elementAt(i)));
        }
        w += insets[0] + insets[2];
        // The gap falls only between lines: 3 lines at height 10 with spacing 2 give 36 - 2 = 34.
        int h = lines.size() * (font.height + style.lineSpacing) - style.lineSpacing + insets[1] + insets[3];
        int align = style.flags & 3;
        // Centred with w 60 gives x -30, and right-aligned gives -60.
        setBounds(align == 1 ? -w : align == 2 ? -w / 2 : 0,
                  (style.flags & 4) != 0 ? -h : (style.flags & 8) != 0 ? -h / 2 : 0, w, h);
    }

    public boolean draw(Graphics g, int x, int y) {
        super.draw(g, x, y);
        int align = style.flags & 3;
        int inner = box[2] - insets[0] - insets[2];
        int ty = y + box[1] + insets[1];
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int free = inner - font.stringWidth(line);
            font.drawString(g, line, x + box[0] + insets[0] + (align == 1 ? free : align == 2 ? free / 2 : 0), ty);
            ty += font.height + style.lineSpacing;
        }
        return true;
    }
}
