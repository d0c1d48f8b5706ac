/**
 * Stores a small set of integer values for one Item, read and written by numeric key through
 * getAttr and setAttr: a lower bound (key 0), an upper bound (key 1), a state (key 2), an extra
 * value (key 3) and a mode (key 4), with the kind (key 5) readable only. Subclasses supply update.
 * Changing either bound makes the owner redraw. notifyListener forwards input to the owner's
 * listener together with the kind. invalidate detaches the owner, and attach rebinds it and resets
 * state to 18.
 */
public abstract class Attribute
{
    protected Item owner;
    protected int lower;
    protected int upper;
    protected int extra;
    protected int mode;
    protected int state = 18;
    protected int kind = 17;

    /**
     * Kinds 15 and 16 seed both bounds from the owner's pos[0] or pos[1], so the item must be
     * non-null for them. Every other kind gets upper -1073741824 and lower Integer.MAX_VALUE.
     */
    public Attribute(Item item, int kind) {
        owner = item;
        this.kind = kind;
        switch (kind) {
            case 15:
                setAttr(1, owner.pos[0]);
                setAttr(0, owner.pos[0]);
                break;
            case 16:
                setAttr(1, owner.pos[1]);
                setAttr(0, owner.pos[1]);
                break;
            default:
                setAttr(1, -1073741824);
                setAttr(0, Integer.MAX_VALUE);
                break;
        }
    }

    /**
     * Keys 0 to 4 are stored and return true. Any other key returns false and changes nothing, so
     * the kind (key 5) can be read but never set here. Only the two bounds redraw the owner, and
     * that step is skipped once the attribute is detached.
     */
    public boolean setAttr(int attr, int value) {
        switch (attr) {
            case 0:
                lower = value;
                if (owner != null) {
                    owner.redraw();
                }
                return true;
            case 1:
                upper = value;
                if (owner != null) {
                    owner.redraw();
                }
                return true;
            case 2:
                state = value;
                return true;
            case 3:
                extra = value;
                return true;
            case 4:
                mode = value;
                return true;
            default:
                return false;
        }
    }

    /**
     * Unknown keys return -1, which looks the same as a stored -1.
     */
    public int getAttr(int attr) {
        switch (attr) {
            case 0:
                return lower;
            case 1:
                return upper;
            case 2:
                return state;
            case 3:
                return extra;
            case 4:
                return mode;
            case 5:
                return kind;
            default:
                return -1;
        }
    }

    public abstract void update();

    /**
     * Needs an attached owner. When the owner has no listener, the input counts as accepted and
     * true is returned.
     */
    protected final boolean notifyListener(int arg) {
        if (owner.listener != null) {
            return owner.listener.onInput(owner, kind, arg);
        }
        return true;
    }

    /**
     * All stored values are kept. isValid reports false from here until attach is called.
     */
    public final void invalidate() {
        owner = null;
    }

    public final boolean isValid() {
        if (owner != null) {
            return true;
        }
        return false;
    }

    /**
     * Only state is reset to its starting value of 18. The bounds, extra and mode carry over from
     * the previous owner.
     */
    public void attach(Item new_owner, int kind) {
        owner = new_owner;
        this.kind = kind;
        state = 18;
    }
}
