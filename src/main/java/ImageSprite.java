/*
 * Draws an Image placed by its centre, either whole or through a clip rectangle that selects one
 * region of it. Without a clip, box is the image size centred on (x, y), and translate moves box.
 * With a clip, translate adds to a separate offset that draw applies to both the clip and the
 * image. A supplied offset array skips clipping and draws the image at that fixed offset from the
 * draw origin.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSprite
    extends Rect
{
    /**
     * Not read anywhere in this class.
     */
    public static boolean hidden = false;
    private Image image;
    private int[] drawOffset;
    private int offsetX;
    private int offsetY;
    private int anchorX;
    private int anchorY;
    private boolean clipped;

    public ImageSprite(Image image) {
        this(0, 0, image);
    }

    private ImageSprite(int x, int y, Image image) {
        this(0, 0, image, (int[]) null, (int[]) null);

    }

    /**
     * With a clip, anchorX and anchorY shift the image so the clip's centre lands on (x, y). For x
     * = 50 and clip {20, 0, 16, 16}, anchorX = 50 - 20 - 8 = 22, so image column 28 lands at 22 +
     * 28 = 50.
     */
    public ImageSprite(int x, int y, Image image,
                                         int[] clip, int[] offset) {
        super(x, y, image.getWidth(), image.getHeight());
        this.image = image;
        int clipWidth = 0;
        if (clip != null) {
            clipped = true;
            setBounds(clip[0], clip[1], clip[2], clip[3]);
            clipWidth = clip[2];
            anchorX = x - clip[0] - clipWidth / 2;
            anchorY = y - clip[1] - clip[3] / 2;
            if (offset != null) {
                drawOffset = offset;
            }
        }
        else {
            clipped = false;
        }
        // Centres box on (x, y) using whatever width and height box holds at this point.
        box[0] = x - box[2] / 2;
        box[1] = y - box[3] / 2;
    }

    public final boolean draw(Graphics g, int offsetX, int offsetY) {
        Image img = image;
        if (!clipped) {
            // no clip rectangle specified: draw whole image
            g.drawImage(img, box[0] + offsetX, box[1] + offsetY,
                        Graphics.LEFT | Graphics.TOP);
            return true;
        }
        else {
            // just draw it if we have an offset, otherwise clip...
            if (drawOffset == null) {
                // The previous clip is saved and restored after drawing, so later drawing on the
                // same Graphics is not cut off.
                int prevClipX = g.getClipX();
                int prevClipY = g.getClipY();
                int prevClipW = g.getClipWidth();
                int prevClipH = g.getClipHeight();
                // In render mode 37, on an off-screen Graphics when Engine.clipSupported is false,
                // the clip is set outright rather than intersected with the current clip.
                if (Engine.renderMode == 37 &&
                    g != Engine.screenGraphics &&
                    !Engine.clipSupported) {
                    g.setClip(box[0] + offsetX + this.offsetX,
                              box[1] + offsetY + this.offsetY,
                              box[2], box[3]);
                }
                else {
                    g.clipRect(box[0] + offsetX + this.offsetX,
                               box[1] + offsetY + this.offsetY,
                               box[2], box[3]);
                }
                g.drawImage(img, anchorX + offsetX + this.offsetX,
                            anchorY + offsetY + this.offsetY,
                            Graphics.LEFT | Graphics.TOP);
                g.setClip(prevClipX, prevClipY, prevClipW, prevClipH);
            }
            else {
                // This path ignores box, the anchors and any offset added by translate.
                g.drawImage(img, offsetX + drawOffset[0], offsetY + drawOffset[1], Graphics.LEFT | Graphics.TOP);
            }
        }

        return true;
    }

    public final void translate(int dx, int dy) {
        if (clipped) {
            offsetX += dx;
            offsetY += dy;
            return;
        }
        else {
            box[0] += dx;
            box[1] += dy;
        }
    }
}
