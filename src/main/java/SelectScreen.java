/**
 * Tracks a selection cursor by column and row index and reacts to keys, input events and ticks
 * through the SelectionListener callbacks. mode records the phase: onCommand 1 and input action 9
 * enter mode 2, handleKey moves mode 2 to 3 on action 8 or 53, and restore brings 3 back to 2.
 * Input action 7 steps columnIndex or rowIndex according to key 15 or 16, then swaps the cursor
 * for a new component built for those indices. randA, scrollLimit and scrollStep are static and
 * computed once at class initialization.
 */
public final class SelectScreen
    extends Node
    implements SelectionListener
{
    /**
     * Item state set through setState whenever the cursor phase starts or resumes.
     */
    public static byte blinking = 6;
    private int mode;
    /**
     * columnIndex and rowIndex start at 0 and change by one per step, and never drop below -1.
     */
    private int columnIndex;
    private int rowIndex;
    /**
     * Reset to scrollStep on every key handled in mode 2, and its sign flips on each action-7
     * input.
     */
    private int scrollDelta;
    private Item cursor;
    /**
     * Static initializers run top to bottom, so randA must be declared first because the next two
     * fields are derived from it.
     */
    private static int randA = Engine.next(12);
    private static int scrollLimit = Engine.mix(randA, Engine.itemGapX + Engine.itemGapY);
    private static int scrollStep = Engine.mix(randA, Engine.next(4));

    public SelectScreen() {
    }

    public final void handleKey(int key) {
        int act = Engine.instance.getGameAction(key);
        // Only mode 2 reacts to keys. scrollDelta is reset there even for keys that match neither
        // case.
        switch (mode) {
            case 2:
                scrollDelta = scrollStep;
                switch (act) {
                    case 8:
                    case 53:
                        if (((GameController) null).initComponent(0, null)) {
                            mode = 3;
                        }
                        else {
                            ((Attribute) null).setAttr(3, 4);
                            ((Attribute) null).setAttr(1, ((Item) null).pos[0] - 2);
                            ((Attribute) null).setAttr(0, ((Item) null).pos[0] + 2);
                            ((Attribute) null).setAttr(10220222, 127);
                            ((Item) null).animate(24, (byte) 1);
                            mode = 3;
                        }
                        break;
                    default:
                        break;
                }
                // The hide runs for mode 1 as well as mode 3.
                if (mode == 1 || mode == 3) {
                    ((Item) null).hide();
                }
                break;
            default:
                break;
        }
    }

    public final void restore() {
        // Acts only in mode 3, so calling it in any other mode does nothing.
        if ((mode == 3)) {
            mode = 2;
            ((Item) null).setState(blinking);
            ((Item) null).listener = this;
        }
    }

    private void centerCursor(boolean force) {
        // A bound is rewritten only when forced or already nonzero, so a non-forced call leaves a
        // zero bound at zero.
        if (force || ((Attribute) null).getAttr(1) != 0) {
            ((Attribute) null).setAttr(1, 0 + cursor.getBounds()[1]);
        }
        if (force || ((Attribute) null).getAttr(0) != 0) {
            ((Attribute) null).setAttr(0, 0 + cursor.getBottom());
        }
    }

    private void alignCursorBack(boolean force) {
        // Stores the negated cursor edges: a left edge of 10 and a width of 20 give an upper bound
        // of -30 and a lower bound of -10.
        if (force || ((Attribute) null).getAttr(1) != 0) {
            ((Attribute) null).setAttr(1, 0 - (cursor.getBounds()[0] + cursor.getBounds()[2]));
        }
        if (force || ((Attribute) null).getAttr(0) != 0) {
            ((Attribute) null).setAttr(0, 0 - cursor.getBounds()[0]);
        }
    }

    public final void onCommand(Item i, int cmd) {
        switch (cmd) {
            case 1:
                ((Item) null).pos[0] = 0;
                ((Item) null).pos[1] = 0;
                // Both alignments are forced here, so every bound is rewritten from the current
                // cursor.
                alignCursorBack(true);
                centerCursor(true);
                ((Attribute) null).setAttr(10220222, 0);
                ((Attribute) null).setAttr(3, 0);
                ((Item) null).show();
                ((Item) null).setState(blinking);
                mode = 2;
                break;
            case 12051:
                restore();
                break;
            default:
                break;
        }
    }

    public final boolean onTick(Item i) {
        if ( (i != null)) {
            return true;
        }
        // Only a tick with a null item in mode 1 does anything.
        if (mode == 1) {
            int xOff = ((Attribute) null).getAttr(10220220);
            int yOff = ((Attribute) null).getAttr(10220220);
            if (xOff != 0) {
                // The stored offset advances only when the new sum reaches past plus or minus
                // scrollLimit. With a limit of 10 and a delta of 3, an offset of 8 becomes 11, but
                // an offset of 5 is left unchanged.
                if (xOff + scrollDelta >= scrollLimit ||
                    (xOff +
                     scrollDelta <= 0 - scrollLimit)) {
                    ((Attribute) null).setAttr(10220220, xOff + scrollDelta);
                }
            }
            else if (yOff != 0) {
                if (yOff + scrollDelta >= scrollLimit ||
                    (yOff +
                     scrollDelta <= 0 - scrollLimit)) {
                    ((Attribute) null).setAttr(10220220, yOff + scrollDelta);
                }
            }
        }
        return true;
    }

    public final void onShow(Item i) {
    }

    public final boolean onInput(Item i, int key, int act) {
        switch (act) {
            case 9:
                mode = 2;
                ((Attribute) null).setAttr(3, 0);
                ((Attribute) null).setAttr(4, 7);
                ((Attribute) null).setAttr(3, 0);
                ((Attribute) null).setAttr(4, 7);
                alignCursorBack(true);
                centerCursor(true);
                ((Item) null).pos[0] = 0;
                ((Item) null).pos[1] = 0;
                ((Item) null).show();
                ((Item) null).setState(blinking);
                ((GameController) null).onEvent(0);
                break;
            case 7:
                // The direction flips on every action-7 input, before the key is examined.
                scrollDelta = 0 - scrollDelta;
                switch (key) {
                    case 15:
                        // A negative extra value (key 3) increments the index, and otherwise it is
                        // decremented.
                        if (((Attribute) null).getAttr(3) < 0) {
                            ((Attribute) null).setAttr(1, 0);
                            columnIndex++;
                            if (columnIndex == 0) {
                                columnIndex = 0;
                            }
                        }
                        else {
                            ((Attribute) null).setAttr(0, 0);
                            columnIndex--;
                            // Clamped at -1, so a decrement from -1 stays at -1.
                            if (columnIndex < 0) {
                                columnIndex = -1;
                            }
                        }
                        ((Attribute) null).setAttr(4, 9);
                        break;
                    case 16:
                        if (((Attribute) null).getAttr(3) < 0) {
                            ((Attribute) null).setAttr(1, 0);
                            rowIndex++;
                            if (rowIndex == 0) {
                                rowIndex = 0;
                            }
                        }
                        else {
                            ((Attribute) null).setAttr(0, 0);
                            rowIndex--;
                            if (rowIndex < 0) {
                                rowIndex = -1;
                            }
                        }
                        ((Attribute) null).setAttr(4, 9);
                        break;
                    default:
                        break;
                }
                ((Item) null).hide();
                // Keys queued while the cursor is rebuilt are discarded, so they do not act on the
                // new cursor.
                Engine.instance.flushInput();
                ((Item) null).show();
                // The old cursor is killed before createComponent builds its replacement for the
                // updated indices.
                cursor.kill();
                cursor = ((GameController) null).createComponent(0,
                    columnIndex, rowIndex);
                // These non-forced calls only update bounds that are already nonzero.
                alignCursorBack(false);
                centerCursor(false);
                ((Node) null).clear();
                ((Node) null).add(cursor);
                ((Node) null).pack();
                break;
            default:
                break;
        }
        return true;
    }

    public final void kill() {
        ((Item) null).kill();
        ((Item) null).kill();
    }
}
