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
        maxValue = Engine.pow(10, digits);
        columns = digits;
        value = 0;
        sprite.refreshBounds();
        digitWidth = sprite.getFrameBounds()[2];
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

    public final void setSpacing(int step) {
        bounds = null;
        spacing = step;
        digitWidth = sprite.getFrameBounds()[2];
        digitWidth += step;
        Graphic sideFrames = this.sideFrames;
        if (sideFrames != null) {
            this.sideFrames = sideFrames;
            sideSprite = new Item(sideFrames);
            sideSprite.setTop(getBounds()[1]);
            bounds[2] = digitWidth *
                columns +
                sideFrames.getFrameBounds()[2];
        }
    }

    public final boolean paint(int x, int y, Graphics g) {
        int cx = x;
        int div = maxValue / 10;
        int val = this.value;
        int digit = 0;
        int highDigit = 0;
        final Graphic dsp = sprite;
        while (div >= 1) {
            digit = val / div;
            val -= digit * div;
            if (leadingZeros == 0 || div == 1 ||
                this.value >= div * 10 || digit > 0) {
                dsp.setFrame(digit);
                dsp.draw(g, cx, y);
                cx += digitWidth;
            }
            div /= 10;
        }
        Graphic sprite = sideFrames;
        if (sprite != null) {
            sideSprite.setTop(getBounds()[1]);
            final int frameIndex = digit;
            switch (frameIndex) {
                case 1:
                    sprite.setFrame(0);
                    break;
                case 2:
                    sprite.setFrame(1);
                    break;
                case 3:
                    sprite.setFrame(2);
                    break;
                default:
                    sprite.setFrame(3);
                    break;
            }
            // center vertically with digits
            final int dspHeight = dsp.getFrameBounds()[3];
            final int sprHeight = sprite.getFrameBounds()[3];
            sprite.draw(g, cx, y - (dspHeight - sprHeight) / 2);
        }
        return true;
    }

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
