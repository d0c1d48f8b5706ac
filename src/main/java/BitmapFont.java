import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap font read from a resource: writeUTF of the characters it holds, a
 * byte line height, a byte width for each character, then an int length and a
 * PNG strip with the glyphs side by side in that order.
 */
public class BitmapFont
{
    public final int height;
    private final String chars;
    private final int[] offsets;
    private final byte[] widths;
    private final Image strip;

    public BitmapFont(String path) throws IOException {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
        chars = in.readUTF();
        height = in.readByte();
        widths = new byte[chars.length()];
        in.readFully(widths);
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        in.close();
        strip = Image.createImage(png, 0, png.length);
        offsets = new int[chars.length()];
        for (int i = 1; i < offsets.length; i++) {
            offsets[i] = offsets[i - 1] + widths[i - 1];
        }
    }

    private int glyph(char c) {
        int index = chars.indexOf(c);
        return index >= 0 ? index : chars.indexOf('?');
    }

    public int stringWidth(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += widths[glyph(text.charAt(i))];
        }
        return w;
    }

    /** Draws text with its top left corner at x, y. */
    public void drawString(Graphics g, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            int index = glyph(text.charAt(i));
            g.drawRegion(strip, offsets[index], 0, widths[index], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
            x += widths[index];
        }
    }
}
