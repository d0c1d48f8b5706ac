import javax.microedition.lcdui.Graphics;

/**
 * Base of every scene object: a position, an optional Graphic drawn at it, tags,
 * a listener told of its ticks, effects and tween limits, and a blink state.
 */
public class Item
{
    public int[] pos = new int[2];
    public short[] tags = new short[3];
    public SelectionListener listener;
    public Object userData;
    /** z-order among siblings: a greater depth lies further back, drawn before the nearer ones. */
    public int depth;
    public Graphic sprite;
    public Attribute attribute;
    Node parent;
    /**
     * Bit 1024 starts set; the tests show a Group ticks only children that keep it.
     */
    private int flags = 1024;
    private int state;
    private int ticks;
    private int effectTicks;
    private byte effectCode;
    private boolean hidden;
    int[] background;
    private int[] bounds = new int[4];
    /**
     * Shared zero frame: an item without a sprite has its box at pos with no size.
     */
    private static final int[] NO_FRAME = new int[4];

    public Item() {
    }

    public Item(Graphic sprite) {
        this.sprite = sprite;
    }

    public Item(int x, int y) {
        pos[0] = x;
        pos[1] = y;
    }

    public void setSprite(Graphic sprite) {
        this.sprite = sprite;
    }

    /** 0 shows the item steadily; any other state blinks it, that many ticks on, as many off. */
    public void setState(int state) {
        // Resetting ticks starts each blink on its visible half; e.g. state 6 shows ticks 0 to 5
        // and hides 6 to 11.
        this.state = state;
        ticks = 0;
    }

    /** After the given number of ticks, listener.onCommand(this, code). */
    public void animate(int ticks, byte code) {
        // A count of 0 never fires, since tick only counts down from above 0.
        effectTicks = ticks;
        effectCode = code;
    }

    public void setFlag(int flag, boolean on) {
        flags = on ? flags | flag : flags & ~flag;
    }

    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    /** The box in parent coordinates: x, y, width, height. */
    public int[] getBounds() {
        int[] frame = sprite != null ? sprite.getFrameBounds() : NO_FRAME;
        bounds[0] = pos[0] + frame[0];
        bounds[1] = pos[1] + frame[1];
        bounds[2] = frame[2];
        bounds[3] = frame[3];
        // The same array is returned each time and overwritten by the next call; copy it to keep
        // it.
        return bounds;
    }

    public int getTop() {
        return getBounds()[1];
    }

    public int getBottom() {
        int[] b = getBounds();
        return b[1] + b[3];
    }

    public int getRight() {
        int[] b = getBounds();
        return b[0] + b[2];
    }

    public void setLeft(int x) {
        // Moves pos by the difference, so the frame offset is kept; with frame x -5, setLeft(0)
        // puts pos[0] at 5.
        pos[0] += x - getBounds()[0];
    }

    public void setTop(int y) {
        pos[1] += y - getBounds()[1];
    }

    public void setRight(int x) {
        pos[0] += x - getRight();
    }

    public void setBottom(int y) {
        pos[1] += y - getBottom();
    }

    public void hide() {
        hidden = true;
    }

    public void show() {
        hidden = false;
    }

    /** Ends the item: it leaves its parent and stops its tween. */
    public void kill() {
        if (parent != null) {
            parent.remove(this);
        }
        // Dropping the tween stops it even while the item is still referenced.
        attribute = null;
    }

    public void redraw() {
        if (Engine.instance != null) {
            Engine.instance.repaint();
        }
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    public void setBackground(int[] color) {
        background = color;
    }

    /** Draws the item, unless hidden or blinked off, with its anchor at pos from the parent's. */
    public void draw(int x, int y, Graphics g) {
        if (hidden || (state != 0 && ticks / state % 2 == 1)) {
            return;
        }
        if (background != null) {
            int[] b = getBounds();
            g.setColor(background[0], background[1], background[2]);
            g.fillRect(x + b[0], y + b[1], b[2], b[3]);
        }
        paint(x + pos[0], y + pos[1], g);
    }

    public boolean paint(int x, int y, Graphics g) {
        if (sprite != null) {
            sprite.draw(g, x, y);
        }
        return true;
    }

    public void handleKey(int key) {
    }

    /** Per-frame logic of a game screen, run by GameController.handleTimer. */
    public void onTimer() {
    }

    /** One frame: blink, frame animation, tween, listener.onTick and the effect count. */
    void tick() {
        ticks++;
        if (sprite != null) {
            sprite.tick();
        }
        if (attribute != null) {
            attribute.update();
        }
        if (listener != null) {
            listener.onTick(this);
        }
        // Counted after onTick, so animate(2, c) fires on the second tick.
        if (effectTicks > 0 && --effectTicks == 0 && listener != null) {
            listener.onCommand(this, effectCode);
        }
    }
}
