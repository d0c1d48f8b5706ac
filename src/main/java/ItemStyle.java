/**
 * How an ItemLabel sets its text: flags & 3 aligns it (0 left, 1 right, 2 centre)
 * on the anchor; flag 4 puts the box above the anchor, flag 8 centres it on it,
 * else it hangs below; lines wrap at width and lie lineSpacing pixels apart.
 */
public class ItemStyle
{
    public final int lineSpacing;
    public final int flags;
    public final int width;

    /** anchor is the index of an anchor glyph; every caller passes -1, none. */
    public ItemStyle(int anchor, int lineSpacing, int flags, int width) {
        this.lineSpacing = lineSpacing;
        this.flags = flags;
        this.width = width;
    }
}
