/**
 * Moves its item along x (kind 15) or y (kind 16) by attr 3 each tick, up to
 * attr 0 when moving forward or down to attr 1 when moving back; there it stops
 * on the limit and tells the listener onInput(item, kind, attr 4).
 */
public class Tween
    extends Attribute
{
    public int direction;
    public int value;
    public int forwardValue;
    public int backwardValue;

    public Tween(Item item, int kind) {
        super(item, kind);
    }

    /** Puts value into the item's coordinate. */
    public void apply() {
        owner.pos[kind - 15] = value;
    }

    public void update() {
        Item item = owner;
        if (item == null) {
            return;
        }
        direction = extra;
        forwardValue = lower;
        backwardValue = upper;
        value = item.pos[kind - 15] + direction;
        boolean atLimit = direction > 0 ? value >= forwardValue : value <= backwardValue;
        if (atLimit) {
            value = direction > 0 ? forwardValue : backwardValue;
        }
        apply();
        if (atLimit) {
            notifyListener(mode);
            if (item.attribute == this) {
                item.attribute = null;
            }
        }
    }
}
