import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Letter-by-letter name entry: up/down change the letter under the cursor,
 * right moves on to the next letter, left steps back and drops what follows.
 */
public class NameEditor
    extends Item
{
    public char[] chars;
    public int length;
    private int cursor;
    private final String letters;
    private final BitmapFont font;
    private final ItemLabel label;

    /** A box of the style's width filled in colors; letters are the characters to choose from, null for A to Z. */
    public NameEditor(SelectionListener listener, BitmapFont font, ItemStyle style, int[] colors,
                      int maxLength, String letters) {
        this.listener = listener;
        this.font = font;
        this.letters = letters != null ? letters : "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        chars = new char[maxLength];
        label = new ItemLabel(font, style, "", null);
        Rect frame = new Rect(-style.width / 2, 0, style.width, font.height + 4);
        frame.setColor(colors);
        setSprite(new Graphic(frame));
    }

    public void refresh() {
        label.setText(getText());
    }

    public void moveEnd() {
        cursor = Math.min(length, chars.length - 1);
    }

    public void clearAll() {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = '\0';
        }
        length = 0;
        cursor = 0;
        refresh();
    }

    public String getText() {
        return new String(chars, 0, length);
    }

    /** A key code, or 1 / 6 for a held up / down. */
    public void handleKey(int key) {
        int action = key == 1 || key == 6 ? key : Engine.instance.getGameAction(key);
        switch (action) {
            case Canvas.UP:
            case Canvas.DOWN:
                int index = cursor < length ? letters.indexOf(chars[cursor]) : -1;
                int n = letters.length();
                chars[cursor] = letters.charAt(action == Canvas.UP ? (index + 1) % n : (Math.max(index, 0) + n - 1) % n);
                length = Math.max(length, cursor + 1);
                break;
            case Canvas.RIGHT:
                if (cursor < length && cursor < chars.length - 1) {
                    cursor++;
                }
                break;
            case Canvas.LEFT:
                if (cursor < length) {
                    length = cursor;
                }
                if (cursor > 0) {
                    cursor--;
                }
                break;
            default:
                return;
        }
        refresh();
    }

    /** The name, with the letter under the cursor underlined. */
    public boolean paint(int x, int y, Graphics g) {
        super.paint(x, y, g);
        label.draw(g, x, y + 1);
        String text = getText();
        int left = x + label.box[0] + font.stringWidth(text.substring(0, cursor));
        g.setColor(0xFFFFFF);
        g.fillRect(left, y + font.height + 2, font.stringWidth(cursor < length ? text.substring(cursor, cursor + 1) : "M"), 1);
        return true;
    }
}
