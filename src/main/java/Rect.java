/*
 * A box of x, y, w, h relative to an anchor. draw offsets the box by the anchor it is given, and
 * it paints only when a color is set. Subclasses reuse box and color to lay out and draw text.
 */
import javax.microedition.lcdui.Graphics;

/** A frame: a box around its anchor, drawn filled or outlined in its color. */
public class Rect
{
    public int[] box = new int[4];
    public boolean filled = true;
    protected int[] color;

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public void setColor(int[] color) {
        this.color = color;
    }

    public void setBounds(int x, int y, int w, int h) {
        box[0] = x;
        box[1] = y;
        box[2] = w;
        box[3] = h;
    }

    public void copyFrom(int[] bounds) {
        setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public boolean draw(Graphics g, int x, int y) {
        if (color != null) {
            g.setColor(color[0], color[1], color[2]);
            if (filled) {
                g.fillRect(x + box[0], y + box[1], box[2], box[3]);
            }
            else {
                // drawRect covers w + 1 by h + 1 pixels, so subtracting 1 keeps the outline inside
                // the box.
                g.drawRect(x + box[0], y + box[1], box[2] - 1, box[3] - 1);
            }
        }
        return true;
    }

    /**
     * Moves the box relative to the anchor; the size stays the same.
     */
    public void translate(int dx, int dy) {
        box[0] += dx;
        box[1] += dy;
    }
}
