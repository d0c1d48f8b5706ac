/** Told of an item's commands, ticks, tween limits and end. */
public interface SelectionListener
{
    /** An animate count ended with its code, or a command was given to the item. */
    void onCommand(Item item, int code);

    /** A tick of the item. */
    boolean onTick(Item item);

    /** The item's tween of the given kind reached its limit, with the tween's mode. */
    boolean onInput(Item item, int kind, int mode);

    /** The item's Group timeout ended it. */
    void onShow(Item item);
}
