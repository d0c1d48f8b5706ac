/*
 * Draws a non-negative integer as a row of frames from one digit sprite, with an optional side
 * sprite after the digits. The digit count fixes maxValue at 10 to that power. setValue wraps
 * values in align mode 2 and clamps them otherwise. paint walks the powers of ten from the highest
 * down, picking each digit's frame, and can skip leading zeros. getBounds recomputes the bounds on
 * every call.
 */
import javax.microedition.lcdui.Graphics;

public final class NumberDisplay
    extends Item
{
    private int value;
    private int columns;
    public int leadingZeros = 0;
    private int digitWidth;
    private Graphic sideFrames;
    private Item sideSprite;
    private int maxValue;
    private int alignMode = 2;
    private int spacing;
    private int[] bounds;
    private int reserved = 0;

    public NumberDisplay(int x, int y, int digits, Graphic digitSprite) {
        super(x, y);
        setSprite(digitSprite);
        sprite.reset();
        // For example, 4 digits give maxValue 10000.
        maxValue = Engine.pow(10, digits);
        columns = digits;
        value = 0;
        sprite.refreshBounds();
        digitWidth = sprite.getFrameBounds()[2];
        // setSprite ends in setSpacing, which sets bounds to null, so it is allocated again here.
        if (bounds == null) {
            bounds = new int[4];
        }
        bounds[2] = digitWidth * digits;
        bounds[3] = sprite.getFrameBounds()[3];
        setFlag(1024, false);
    }

    public final void setSprite(Graphic digitSprite) {
        super.setSprite(digitSprite);
        digitSprite.refreshBounds();
        digitWidth = digitSprite.getFrameBounds()[2];
        getBounds();
        bounds[2] = digitWidth * columns;
        bounds[3] = digitSprite.getFrameBounds()[3];
        setSpacing(spacing);
    }

    public final void setValue(int value) {
        // For 3 digits, mode 2 turns 1234 into 234 and other modes turn it into 999. A negative
        // value stays negative after Java's % and is then clamped to 0 in both cases.
        if (alignMode == 2) {
            this.value = value % maxValue;
        }
        else {
            this.value = value;
            if (this.value >= maxValue) {
                this.value = maxValue - 1;
            }
        }
        if (this.value < 0) {
            this.value = 0;
        }
    }

    /**
     * Each digit then advances by its frame width plus step. When sideFrames is set, getBounds
     * allocates bounds again before its width is written.
     */
    public final void setSpacing(int step) {
        bounds = null;
        spacing = step;
        digitWidth = sprite.getFrameBounds()[2];
        digitWidth += step;
        if (sideFrames != null) {
            sideSprite = new Item(sideFrames);
            sideSprite.setTop(getBounds()[1]);
            bounds[2] = digitWidth *
                columns +
                sideFrames.getFrameBounds()[2];
        }
    }

    public final boolean paint(int x, int y, Graphics g) {
        int cx = x;
        // For value 42 with 4 digits, div runs 1000, 100, 10, 1 and yields digits 0, 0, 4, 2. With
        // leadingZeros nonzero the two zeros are skipped, but a zero inside a number such as 402
        // is still drawn, because value >= div * 10.
        int div = maxValue / 10;
        int val = this.value;
        int digit = 0;
        while (div >= 1) {
            digit = val / div;
            val -= digit * div;
            if (leadingZeros == 0 || div == 1 ||
                this.value >= div * 10 || digit > 0) {
                sprite.setFrame(digit);
                sprite.draw(g, cx, y);
                cx += digitWidth;
            }
            div /= 10;
        }
        if (sideFrames != null) {
            sideSprite.setTop(getBounds()[1]);
            // After the loop, digit holds the units digit: 1, 2 and 3 pick side frames 0 to 2, and
            // any other digit picks frame 3.
            switch (digit) {
                case 1:
                    sideFrames.setFrame(0);
                    break;
                case 2:
                    sideFrames.setFrame(1);
                    break;
                case 3:
                    sideFrames.setFrame(2);
                    break;
                default:
                    sideFrames.setFrame(3);
                    break;
            }
            // center vertically with digits
            final int dspHeight = sprite.getFrameBounds()[3];
            final int sprHeight = sideFrames.getFrameBounds()[3];
            // Shifts by half the height difference so the side sprite sits level with the digits.
            sideFrames.draw(g, cx, y - (dspHeight - sprHeight) / 2);
        }
        return true;
    }

    /**
     * The width subtracts one spacing because the last digit has no gap after it. This overwrites
     * any side-sprite width that setSpacing stored.
     */
    public final int[] getBounds() {
        if (bounds == null) {
            bounds = new int[4];
        }
        bounds[0] = pos[0] + sprite.getFrameBounds()[0];
        bounds[1] = pos[1] + sprite.getFrameBounds()[1];
        bounds[2] = columns * digitWidth - spacing;
        bounds[3] = sprite.getFrameBounds()[3];
        return bounds;
    }
}
