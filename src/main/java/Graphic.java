import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What an Item draws: a list of frames (Rects; image frames are ImageSprites),
 * one of them current, optionally stepping through them while animated.
 */
public class Graphic
{
    private final Rect[] frames;
    private int frame;
    private final int[] bounds = new int[4];
    private boolean animating;
    private int delay = 1;
    private int count;

    public Graphic() {
        frames = new Rect[0];
    }

    public Graphic(Image image) {
        this(new ImageSprite(image));
    }

    /** count frames of w by h cut from image at x, y, left to right, then row by row. */
    public Graphic(Image image, int x, int y, int w, int h, int count) {
        frames = new Rect[count];
        for (int i = 0; i < count; i++) {
            frames[i] = new ImageSprite(0, 0, image, new int[] {x, y, w, h}, null);
            x += w;
            if (x + w > image.getWidth()) {
                x = 0;
                y += h;
            }
        }
        refreshBounds();
    }

    /** As above, animated at delay ticks a frame; loops is the loop count (127: for ever, as its caller). */
    public Graphic(Image image, int x, int y, int w, int h, int count, int delay, int loops) {
        this(image, x, y, w, h, count);
        this.delay = delay;
    }

    public Graphic(Rect shape) {
        frames = new Rect[] {shape};
        refreshBounds();
    }

    public void setFrame(int index) {
        frame = index;
        refreshBounds();
    }

    public int getFrame() {
        return frame;
    }

    public Rect[] getFrames() {
        return frames;
    }

    public Rect getCell() {
        return frames.length > 0 ? frames[frame] : null;
    }

    /** The current frame's box around the anchor, as of the last refreshBounds. */
    public int[] getFrameBounds() {
        return bounds;
    }

    public void reset() {
        count = 0;
        setFrame(0);
    }

    public void refreshBounds() {
        if (frames.length > 0) {
            System.arraycopy(frames[frame].box, 0, bounds, 0, 4);
        }
    }

    public void draw(Graphics g, int x, int y) {
        if (frames.length > 0) {
            frames[frame].draw(g, x, y);
        }
    }

    public void startAnimation() {
        animating = true;
    }

    public void stopAnimation() {
        animating = false;
    }

    void tick() {
        if (animating && frames.length > 1 && ++count >= delay) {
            count = 0;
            setFrame((frame + 1) % frames.length);
        }
    }
}
