/*
 * Draws ImageSprites from a 4 by 2 source, red on its left half and blue on its right, onto fresh
 * images. It reads pixels back to check where a cut frame and an offset frame land.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImageFrameTest
{
    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so the pixel compares with plain RGB values.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aFrameIsCutAtItsPositionAndAnOffsetFrameIsDrawnWholeAtItsOffset() throws Exception {
        Phone.start("Default-Language: EN");
        Image source = Image.createImage(4, 2);
        Graphics g = source.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 2, 2);
        g.setColor(0x0000ff);
        g.fillRect(2, 0, 2, 2);

        Image screen = Image.createImage(20, 10);
        // The 2 by 2 cut is centred on 10, 4, covering 9 to 10 across and 3 to 4 down. White is
        // the untouched background of a new image.
        new ImageSprite(10, 4, source, new int[] {2, 0, 2, 2}, null).draw(screen.getGraphics(), 0, 0);
        assertEquals("the right half, around 10, 4", 0x0000ff, pixel(screen, 9, 3));
        assertEquals(0x0000ff, pixel(screen, 10, 4));
        assertEquals("the left half is clipped", 0xffffff, pixel(screen, 8, 3));

        screen = Image.createImage(20, 10);
        // With an offset, the whole source is drawn from 5, 6: red at 5, 6 and blue at 8, 7.
        new ImageSprite(0, 0, source, new int[] {2, 0, 2, 2}, new int[] {5, 6}).draw(screen.getGraphics(), 0, 0);
        assertEquals("the whole image at 5, 6", 0xff0000, pixel(screen, 5, 6));
        assertEquals(0x0000ff, pixel(screen, 8, 7));
    }
}
