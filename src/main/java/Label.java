/*
 * Draws text in a system Font. layout rewraps the text whenever the font or wrap width changes and
 * sets the box centred horizontally on the anchor, with its top at the anchor. The static wrap is
 * shared with ItemLabel, which measures with a BitmapFont instead.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Text in a system Font, wrapped to a width, its box centred on the anchor; the color is the text's. */
public class Label
    extends Rect
{
    private String text;
    private Font font = Font.getDefaultFont();
    private int wrapWidth;
    private Vector lines;

    public Label(String text) {
        this.text = text;
        layout();
    }

    public void setFont(Font font) {
        this.font = font;
        layout();
    }

    public void setWrapWidth(int width) {
        wrapWidth = width;
        layout();
    }

    private void layout() {
        lines = wrap(text, wrapWidth, font, null);
        int w = 0;
        for (int i = 0; i < lines.size(); i++) {
            w = Math.max(w, font.stringWidth((String) lines.elementAt(i)));
        }
        // The height is the number of lines times the font's height, with no extra spacing.
        setBounds(-w / 2, 0, w, lines.size() * font.getHeight());
    }

    /** Splits text at spaces into lines no wider than width (0: one line), measured in font or bitmapFont. */
    static Vector wrap(String text, int width, Font font, BitmapFont bitmapFont) {
        // A greedy fill: with 20 px words and a 5 px space, at width 50 "aa bb" (45) fits, while
        // "aa bb cc" (70) does not, so "cc" starts the next line. A word wider than width still
        // takes a line of its own.
        Vector lines = new Vector();
        String line = "";
        Enumeration words = Engine.split(text, ' ').elements();
        while (words.hasMoreElements()) {
            String word = (String) words.nextElement();
            String joined = line.length() == 0 ? word : line + " " + word;
            int w = font != null ? font.stringWidth(joined) : bitmapFont.stringWidth(joined);
            // The check on line.length() keeps the first word on a line even when it is too wide,
            // so no empty line is emitted.
            if (width > 0 && w > width && line.length() > 0) {
                lines.addElement(line);
                line = word;
            }
            else {
                line = joined;
            }
        }
        lines.addElement(line);
        return lines;
    }

    public boolean draw(Graphics g, int x, int y) {
        // When color is null, the text is drawn in whatever color g already holds.
        if (color != null) {
            g.setColor(color[0], color[1], color[2]);
        }
        g.setFont(font);
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x + box[0], y + box[1] + i * font.getHeight(),
                         Graphics.TOP | Graphics.LEFT);
        }
        return true;
    }
}
