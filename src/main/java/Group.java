/**
 * A full layer or screen: a Node with its own box and background, an optional
 * timeout that ends it and tells its listener (onShow), and a mode in tags[2].
 */
public class Group
    extends Node
{
    private int timeout;

    public Group() {
    }

    public Group(int x, int y, int w, int h) {
        setBounds(x, y, w, h);
    }

    public void insert(Item item, int index) {
        remove(item);
        children.insertElementAt(item, index);
        item.parent = this;
    }

    public int[] getBackground() {
        return background;
    }

    /** After the given number of ticks the group ends and listener.onShow(this) follows. */
    public void setTimeout(short ticks) {
        timeout = ticks;
    }

    public void setMode(short mode) {
        tags[2] = mode;
    }

    /** Lets go of the children, the background and a pending timeout. */
    public void flush() {
        clear();
        background = null;
        timeout = 0;
    }

    void tick() {
        super.tick();
        if (timeout > 0 && --timeout == 0) {
            kill();
            if (listener != null) {
                listener.onShow(this);
            }
        }
    }
}
