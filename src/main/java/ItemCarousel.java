/*
 * Runs a vertical, wrap-around menu of items, each drawn into an offscreen image from a shared
 * static cache, with arrow indicators around the selected entry. Callers build it with addItem,
 * may adjust style, spacing, clip bounds and flags, then send keys to handleKey or let items
 * report touches to onCommand. The carousel acts as SelectionListener both for its own items and
 * for its own tweens, and the mode field decides how the tick and end callbacks behave: 0 idle, 1
 * after fire, 2 scroll step, 3 slide in, 4 slide out. A chosen item id reaches the outer listener
 * through onCommand.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// UI node managing vertically arranged item carousel for menu selections
public final class ItemCarousel extends Group implements SelectionListener
{
    /**
     * If Engine.instance is not a GameController when this class is first initialized, this cast
     * fails.
     */
    private static GameController game = (GameController) Engine.instance;
	
    /**
     * Id of a touched item, stored while the slide-out runs so onInput can report it once the
     * tween ends.
     */
    private int selectedItemId;
    /**
     * Holds Engine.clip while paint draws under a narrower clip, so the old clip can be restored
     * afterwards.
     */
    private int[] savedClip = new int[4];
    /**
     * Signed step used by steerItem during a scroll; it starts at 1, grows while the item is far
     * from snapTarget and shrinks near it.
     */
    private int dragOffset;
    private int snapTarget;
    /**
     * Speed of the slide-in or slide-out tween, kept between 4 and MAX_FLING_SPEED by onTick.
     */
    private int flingSpeed;
    private static final int MAX_FLING_SPEED = 24;
    private int[] bounds;
    /**
     * Only enableExit sets this to 2, which onCommand turns into a slide down to Engine.height.
     */
    private int exitDirection;
    private int exitPosition;
    /**
     * Edge the carousel enters from; animateTo sets it and onTick uses it to pick the x or y axis.
     */
    private int anchor;
    /**
     * Start coordinate of the entry slide, and origin is its end, so onTick can measure progress
     * between them.
     */
    private int axis;
    private int origin;
    private SelectionListener listener;
    private Graphic icon;
    private BitmapFont theme;
    private java.util.Vector labels;
    private java.util.Vector itemFrames;
    private ItemStyle itemStyle;
    private int alignment;
    private int anchorIndex;
    private int offsetY;
    private int padding;
    private int margin;
    private int spacing;
    private java.util.Vector texts;
    private java.util.Vector items;
    private Item leftEdge;
    private Item rightEdge;
    private Item viewportFrame;
    private Rect viewportBounds;
    private Node cursor;
    private Node contentLayer;
    private Item upArrow;
    private Item downArrow;
    private Node span;
    private int markerHeight;
    private int totalHeight;
    private int height;
    /**
     * Drives onTick and onInput; handleKey only acts in mode 0, so key input is ignored while any
     * animation runs.
     */
    private int mode;
    private int selectedIndex;
    private int itemCount;
    private int touchMode;
    private static boolean initialized = false;
    /**
     * Static and so shared by every carousel: entry i backs the item at index i. kill keeps these
     * images, and only clear drops them.
     */
    private static java.util.Vector imageCache;
    /**
     * Bit 0 set by default turns on wrap-around layout and animated scrolling.
     */
    private int flags = 1;

    // create carousel with selection listener, item sprite template, and text style
    public ItemCarousel (SelectionListener listener, Graphic sprite, BitmapFont theme)
    {
        // Clicks report directly (touchMode 0) until enableExit switches to slide-out mode.
        touchMode = 0;
        initialized = true;
        this.listener = listener;
        this.icon = sprite;
        this.theme = theme;
        // Frame bounds index 2 gives the item width and index 3 gives the item height, so every
        // cached image has the marker sprite's size.
        markerHeight = sprite.getFrameBounds()[2];
        totalHeight = sprite.getFrameBounds()[3];
        margin = 2;
        contentLayer = new Node();
        add(contentLayer);
        labels = new java.util.Vector();
        itemFrames = new java.util.Vector();
        texts = new java.util.Vector();
        items = new java.util.Vector();
        if (ItemCarousel.imageCache == null) ItemCarousel.imageCache = new java.util.Vector();
        alignment = 1;
        anchorIndex = -1;
        offsetY = -1;
        padding = 0;
        mode = 0;

		leftEdge = new Item(game.arrowIcons[1]);
		rightEdge = new Item(game.arrowIcons[3]);
		upArrow = new Item(game.arrowIcons[0]);
		downArrow = new Item(game.arrowIcons[2]);
		
        cursor = new Node();
        cursor.add(upArrow);
        cursor.add(downArrow);
        add(cursor);
        // The up and down arrows blink together as one node, while the left and right edges stay
        // hidden until finishSelection finds an item with flag 512.
        cursor.setState(SelectScreen.blinking);
        span = new Node();
        span.add(leftEdge);
        span.add(rightEdge);
        add(span);
        span.hide();
        createItemStyle();
    }

    // check if created
    public static boolean isReady()
    {
        return ItemCarousel.initialized;
    }

    // enable slide-out when item selected
    public final void enableExit (int direction)
    {
        exitDirection = 2;
        touchMode = 1;
    }

    // animate carousel in from the bottom of the screen
    public final void animateTo (final int type, final int value)
    {
        // Entry always uses case 2 here: the carousel starts at Engine.height and moves up by 4
        // toward value, minus the down arrow's bottom and the spacing.
        anchor = 2;
        origin = value;
        cursor.hide();
        span.hide();
        int tag = 0;
        int delta = 0;
        switch (anchor)
        {
            case 0: {
                setTop(0);
                tag = 16;
                delta = 4;
                axis = pos[1];
                break;
            }
            case 1: {
                setRight(0);
                tag = 15;
                delta = 4;
                axis = pos[0];
                break;
            }
            case 2: {
                setTop(Engine.height);
                tag = 16;
                delta = -4;
                origin -= downArrow.getBottom() + spacing;
                axis = pos[1];
                break;
            }
            case 3: {
                setLeft(Engine.width);
                tag = 15;
                delta = -4;
                axis = pos[0];
                break;
            }
            default:
                break;
        }
        // Speed starts at the minimum of 4. onTick then speeds it up over the first half of the
        // distance and slows it over the rest.
        flingSpeed = 4;
        Attribute attr = new Tween(this, tag);
        attr.setAttr(10220222, 0);
        attr.setAttr(4, 9);
        attr.setAttr(3, delta);
        // A positive step sets limit 0 and a negative step sets limit 1, the same pairing that
        // onInput mode 2 reads back.
        if (delta > 0)
        {
            attr.setAttr(0, origin);
        }
        else
        {
            attr.setAttr(1, origin);
        }
        setAttribute(attr);
        // The carousel listens to its own tween, and mode 3 sends each step to the slide-in branch
        // of onTick.
        super.listener = this;
        mode = 3;
    }

    // reposition items sequentially from start y
    private final void layoutItems (int startY)
    {
        // Lays items out from the selected one downward, one slot apart. Any item whose bottom
        // passes height is moved up by height, so the list wraps. Example: 3 items of height 20,
        // spacing 4, height 72, start 36 and selected index 1: item 1 goes to 36, item 2 to
        // 60-72=-12, item 0 to 12.
        int idx = selectedIndex;
        int y = startY;
        for (int i = 0; i < itemCount; i++) {
            Item item = (Item) items.elementAt(idx);
			item.pos[1] = y;

            if (item.getBottom() > height) {
                item.pos[1] -= height;
                y -= height;
            }
            y += totalHeight + spacing;
            idx++;
            if (idx >= itemCount) {
                idx = 0;
            }
        }
        // Each item's icon node follows its item's y, so the icons move with the wrapped layout.
        for (int j = 0; j < itemCount; j++) {
            Item item2 = (Item) items.elementAt(j);
            Item img = (Item) itemFrames.elementAt(j);
            img.pos[1] = item2.pos[1];
        }
    }

    // set carousel behavior flags
    public final void setFlags(int aFlags)
    {
        flags = aFlags;
    }

    // set text alignment mode
    public final void setAlignment(int type)
    {
    	alignment = type;
    	createItemStyle();
    }

    // set text vertical offset
    public final void setOffsetY(final int offset)
    {
        offsetY = offset;
        createItemStyle();
    }

    // enable horizontal padding
    public final void enablePadding(int size)
    {
        padding = 4;
        createItemStyle();
    }

    // set vertical spacing between items
    public final void setSpacing(int px)
    {
        spacing = px;
        createItemStyle();
    }

    // set viewport clip bounds
    public final void setClipBounds(final int[] coords)
    {
        // With markerHeight 40, padding 4 and height 72, the first rect is (-24,-4,48,80).
        // updateViewRect then replaces it with the content bounds grown by 3 on each side, and a
        // non-null coords array overrides both.
        bounds = coords;
        if (viewportFrame != null) viewportFrame.kill();
        viewportBounds = new Rect(0 - markerHeight / 2 - padding, 
        	0 - padding, markerHeight + (padding << 1), height + (padding << 1));
        final Graphic clipSprite = new Graphic(viewportBounds);

		viewportFrame = new Item(clipSprite);
        viewportFrame.depth = 0;
        updateViewRect();
        
        if (coords != null)
        {
            viewportBounds.copyFrom(bounds);
            // The viewport frame is only added to the tree when coords were given, though a new
            // one is built on every call.
            add(viewportFrame);
        }
    }

    // create item text style
    private final void createItemStyle ()
    {
        // Labels created by later addItem calls use this style, which is why every style setter
        // rebuilds it.
        itemStyle = new ItemStyle(anchorIndex, 0, alignment | 4 | 0x20, markerHeight);
    }

    // update viewport bounds to container size
    private final void updateViewRect()
    {
        int[] bnds;
        if (viewportBounds != null && (bnds = contentLayer.getBounds()) != null)
        {
            // Grows the content bounds by 3 pixels on each side, so the viewport frame encloses
            // the items.
            viewportBounds.setBounds(bnds[0] - 3, bnds[1] - 3, bnds[2] + 6, bnds[3] + 6);
        }
    }

    // reposition indicators around selected item
    private void updateSelectionLayout()
    {
    	Item item = (Item) items.elementAt(selectedIndex);
        int[] bnds = item.getBounds();
        // Edge markers sit margin pixels outside the selected item, and the arrows sit margin
        // pixels above and below the whole content layer.
        leftEdge.setRight(bnds[0] - margin);
        rightEdge.setLeft(item.getRight() + margin);
        span.pos[1] = item.pos[1];
        upArrow.setBottom(contentLayer.getBounds()[1] - margin);
        downArrow.setTop(contentLayer.getBounds()[1] + contentLayer.getBounds()[3] + margin);
    }

    // add item with label, icon sprite, and numeric id to carousel
    public final void addItem(final String label, Graphic image, final int id)
    {
        if (image == null)
        {
            image = new Graphic();
        }
        image.stopAnimation();
        // Reuses a cached image when one exists at this index, so the cache only grows when this
        // carousel holds more items than any earlier one did.
        if (itemCount >= ItemCarousel.imageCache.size())
        {
            final Image img = Engine.createImage(markerHeight, totalHeight, 0);
            ItemCarousel.imageCache.addElement(img);
        }

		ItemLabel text = new ItemLabel(theme, itemStyle, label, null);
		texts.addElement(text);

		Graphic itemSprite = new Graphic((Image) ItemCarousel.imageCache.elementAt(itemCount));
        Item item = new Item(itemSprite);
        item.setFlag(512, false);
        item.setFlag(32768, true);
        // Before any wrap layout, items stack at multiples of one slot (totalHeight plus spacing).
        item.setTop(itemCount * (totalHeight + spacing));
        item.tags[2] = (short) id;
        contentLayer.add(item);

        Item imageItem = new Item(image);
        imageItem.setLeft(item.getBounds()[0] + padding);
        // The icon node sits at half the item height and starts hidden. renderItem shows it only
        // for the selected item while idle.
        imageItem.pos[1] = item.getBounds()[3] / 2;
        imageItem.hide();
	    contentLayer.add(imageItem);

        labels.addElement(label);
        itemFrames.addElement(imageItem);
        items.addElement(item);
        renderItem(itemCount);
        itemCount++;
        height += totalHeight + spacing;
        // Adding an item resets the selection to the first entry and redraws every cached image,
        // so the old highlight is cleared.
        selectedIndex = 0;
        if (selectedIndex >= itemCount) {
            selectedIndex = itemCount - 1;
        }
        for (int i = 0; i < itemCount; i++) {
            renderItem(i);
        }
        if ((flags & 0x1) > 0) {
            // With wrapping on, the list is laid out again so the first item sits at the middle of
            // the total height.
            layoutItems(height / 2);
        }
        contentLayer.setBounds(0 - markerHeight / 2, 0, markerHeight, height);
        updateSelectionLayout();
        updateViewRect();
    }

	// Ensure image cache has entries
    public final void ensureImageCache(int size)
    {
        while (imageCache.size() < size) {
            final Image img = Engine.createImage(markerHeight, totalHeight, 0);
            ItemCarousel.imageCache.addElement(img);
        }
    }

	// Centers n items vertically
    public final void centerItems(int num)
    {
        // Example: 3 items of height 20 with spacing 4 give 68 pixels of content; with height 72
        // the top is 36-34=2.
        int contentHeight = num * totalHeight + (num - 1) * spacing;
        int top = height / 2 - contentHeight / 2;
        contentLayer.setBounds(0 - markerHeight / 2, top, markerHeight, contentHeight);
        updateSelectionLayout();
        updateViewRect();
    }

	// redraw the cached image of one item
	private void renderItem(int index)
	{
            Image item = (Image) ItemCarousel.imageCache.elementAt(index);
            final Graphics g = item.getGraphics();
            ItemLabel text = (ItemLabel)texts.elementAt(index);

            Item imageItem = (Item)itemFrames.elementAt(index);
            
            Graphic itemSprite = imageItem.sprite;

            // The marker is drawn at its frame 1 for the selected item and at frame 0 for the
            // others, centred in the cached image.
            if ((index == selectedIndex) && (icon.getFrames().length > 0))
            {
                icon.setFrame(1);
            }
            else
            {
                icon.setFrame(0);
            }
            
			icon.draw(g, markerHeight/2, totalHeight/2);

            // While idle, the selected item's icon plays live as its own node. In every other case
            // the icon's first frame is drawn into the cached image instead.
            if ((index == selectedIndex) && (mode == 0))
            {
                imageItem.show();
                itemSprite.startAnimation();
            }
            else
            {
                imageItem.hide();
                itemSprite.stopAnimation();
                itemSprite.setFrame(0);
                
                itemSprite.draw(g, imageItem.pos[0] + markerHeight/2, this.icon.getFrameBounds()[3]/2);
            }

            int cx = markerHeight / 2;

			// Alignment 0 places the text at the left padding, 1 at the right edge minus padding,
			// and 2 or any other value at the centre.
			switch (alignment)
			{
				case 0: cx = padding; break;
				case 1: cx = markerHeight - padding; break;
				case 2: cx = markerHeight / 2; break;
			}
            text.draw(g, cx, totalHeight - offsetY);
    }

    // handle directional and fire keys
    public final void handleKey (int code)
    {
        if (mode != 0) return;
        int delta = 0;
        switch (Engine.instance.getGameAction(code))
        {
            // Action 1 steps up by -1. Action 6 leaves delta at 0, which the check below turns
            // into +1. Actions 2 and 5 do nothing.
            case 1:
                delta = -1;
                break;
            case 6:
                break;
            case 2: return;
            case 5: return;
            // Fire detaches all item listeners except the chosen one, hides the indicators and
            // starts that item's animation. Mode 1 then blocks further keys.
            case 8: {
                int oldItem = selectedIndex;
                setItemsActive(false);
                cursor.hide();
                span.hide();
                ((Item) itemFrames.elementAt(oldItem)).hide();
                ((Item) items.elementAt(oldItem)).setState(1);
                ((Item) items.elementAt(oldItem)).animate(24, (byte) 0);
                ((Item) items.elementAt(oldItem)).listener = this;
                mode = 1;
                renderItem(oldItem);
                return;
            }
            default:
                return;
        }
        if (delta == 0)
        {
            delta = 1;
        }
		
        // Without wrapping, the selection moves at once, wrapping from first to last and back, and
        // finishSelection redraws the new one.
        if ((flags & 0x1) == 0)
        {
            span.hide();
            int oldItem2 = selectedIndex;
            selectedIndex += delta;
            if (selectedIndex < 0)
            {
                selectedIndex = labels.size() - 1;
            }
            else if (selectedIndex >= labels.size())
            {
                selectedIndex = 0;
            }
            renderItem(oldItem2);
            finishSelection();
        }
        else
        {
            span.hide();
            cursor.hide();
            game.flushInput();
            int oldItem2 = selectedIndex;
            // Setting the index to -1 for a moment makes renderItem draw the old item as
            // unselected before the new index is stored.
            selectedIndex = -1;
            renderItem(oldItem2);
            selectedIndex = oldItem2 + delta;
            if (selectedIndex < 0)
            {
                selectedIndex = labels.size() - 1;
            }
            else if (selectedIndex >= labels.size())
            {
                selectedIndex = 0;
            }

			final int nextIndex = selectedIndex;
			setItemsActive(false);

			Item nextItem = (Item) items.elementAt(nextIndex);
            Tween t = new Tween(nextItem, 16);
            dragOffset = 1;

            // The tween moves against the key direction, so pressing up slides the new item down
            // one slot toward snapTarget. onTick drags the rest of the list along with it.
            t.setAttr(3, (0 - delta) * dragOffset);
            t.setAttr(10220222, 0);
            t.setAttr(4, 9);
            if (delta < 0)
            {
                snapTarget = nextItem.pos[1] + spacing + totalHeight;
                t.setAttr(0, snapTarget);
            }
            else
            {
                snapTarget = nextItem.pos[1] - spacing - totalHeight;
                t.setAttr(1, snapTarget);
            }
            nextItem.setAttribute(t);
            nextItem.listener = this;
            mode = 2;
        }
    }

    // set text of the item tagged 8
    public final void setItemText (final int id, Graphic frame, final String text)
    {
        Enumeration e = items.elements();
        for (int i = 0; e.hasMoreElements(); ++i)
        {
            final Item item = (Item) e.nextElement();
            // Only an item whose id is 8 is updated, whatever id is passed, and only the first
            // such item.
            if (item.tags[2] == 8)
            {
               	ItemLabel labelFont = (ItemLabel)texts.elementAt(i);

                labelFont.setText(text);

                Graphic newFrame = null;
                if (newFrame != null)
                {
                    Item imageItem = (Item)itemFrames.elementAt(i);
                    imageItem.setSprite(newFrame);
                }
                renderItem(i);
                return;
            }
        }
    }

    // select the item with the given id
    public final void select(int id)
    {
        // An id that no item carries leaves the selection unchanged.
        for (int i = 0; i < itemCount; i++)
        {
            if (((Item) items.elementAt(i)).tags[2] == id)
            {
                int oldItem = selectedIndex;
                selectedIndex = i;
                renderItem(oldItem);
                renderItem(i);
                if ((flags & 0x1) > 0)
                {
                    layoutItems(height / 2);
                }
                updateSelectionLayout();
                return;
            }
        }
    }

    // remove all items from carousel
    private void clearItems()
    {
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            ((Item) e.nextElement()).kill();
        }
        // Cached images are left in imageCache for reuse, and all four lists shrink together so
        // their indexes stay in line.
        labels.removeAllElements();
        itemFrames.removeAllElements();
        texts.removeAllElements();
        items.removeAllElements();
        span.hide();
        cursor.hide();
        itemCount = 0;
        height = 0;
    }

    // destroy carousel and remove items
    public final void kill()
    {
        clearItems();
        super.kill();
    }

    // clear all items and image cache
    public final void clear()
    {
        clearItems();
        ItemCarousel.imageCache.removeAllElements();
    }

    // draw the item wrapped above the top once more, clipped to the content area
    public final boolean paint(int x, int y, Graphics g)
    {
        final Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            final Item item = (Item) e.nextElement();
            // An item wrapped above the top is drawn again one full height lower, clipped to the
            // content layer, which completes the visible loop. Only the first such item is
            // redrawn.
            if (item.getBounds()[1] < 0)
            {
                System.arraycopy(Engine.clip, 0, savedClip, 0, 4);
                final int[] bnds = contentLayer.getBounds();
                g.setClip(bnds[0] + x + contentLayer.pos[0], bnds[1] + y + contentLayer.pos[1], bnds[2], bnds[3]);
                item.draw(x, y + height, g);
                g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                break;
            }
        }
        return super.paint(x, y, g);
    }

    // get id of currently selected item
    public final int getSelectedId()
    {
    	// With no items, elementAt throws ArrayIndexOutOfBoundsException.
    	final Item item = (Item) items.elementAt(selectedIndex);
        return item.tags[2];
    }

    // notify listener of item selection
    private final void notifyListener (int id)
    {
        listener.onCommand(this, id);
    }

    // restore carousel state after selection
    private void finishSelection()
    {
        // Ends every animation path: it resets item states, shows the blinking cursor, returns to
        // mode 0 and redraws the selection so its icon plays live again. Item listeners are
        // re-attached last.
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            final Item item = (Item) e.nextElement();
            item.setState(0);
        }
        final Item item2 = (Item) items.elementAt(selectedIndex);
        cursor.show();
        cursor.setState(SelectScreen.blinking);
        if (item2.hasFlag(512))
        {
            updateSelectionLayout();
            span.show();
            span.setState(SelectScreen.blinking);
        }
        mode = 0;
        renderItem(selectedIndex);
        setItemsActive(true);
    }

    // enable or disable item touch handling
    private final void setItemsActive(boolean active)
    {
        final Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            final Item item = (Item) e.nextElement();
            if (active) {
                item.listener = this;
            }
            else {
                item.listener = null;
            }
        }
    }

    // increase fling animation speed
    private final void increaseSpeed()
    {
        // Speed rises by 1 per tick up to 24, and applySpeed keeps the tween's current direction.
        if (++flingSpeed > ItemCarousel.MAX_FLING_SPEED)
        {
            flingSpeed = ItemCarousel.MAX_FLING_SPEED;
        }
        applySpeed();
    }

    // apply current fling speed to the running tween
    private final void applySpeed()
    {
		if (attribute.getAttr(3) > 0)
		{
			attribute.setAttr(3, flingSpeed);
		}
		else
		{
			attribute.setAttr(3, 0 - flingSpeed);
		}
    }

    // steer item toward snap target
    private final void steerItem(final Item item)
    {
        // Moves the item toward snapTarget at dragOffset pixels per step, so it turns back if it
        // overshoots.
        if (item.pos[1] < snapTarget)
        {
            item.attribute.setAttr(3, dragOffset);
        }
        else
        {
            item.attribute.setAttr(3, 0 - dragOffset);
        }
    }

    // no-op item move callback
    public final void onShow(final Item item)
    {
    }

    // handle an animation step of an item or of the carousel
    public final boolean onTick(final Item item)
    {

        // Items carrying ids 12032 to 12035 skip the mode handling below.
        switch (item.tags[2])
        {
            case 12032:
            case 12033:
            case 12034:
            case 12035: {
                return true;
            }

            default:
                break;
        }

        switch (mode)
        {
            case 2: {
                layoutItems(item.pos[1]);
                // Example: with slot 24, the item speeds up while more than 12 pixels from
                // snapTarget and slows to no less than 1 inside that range.
                if (Math.abs(item.pos[1] - snapTarget) > (totalHeight + spacing) / 2)
                {
                    ++dragOffset;
                }
                else if (--dragOffset < 1)
                {
                    dragOffset = 1;
                }
                steerItem(item);
                break;
            }
            case 3: {
                int current;
                switch (anchor)
                {
                    case 1:
                    case 3:
                        current = pos[0];
                        break;
                    default:
                        current = pos[1];
                        break;
                }
                // Speeds up while the remaining distance to the target is over half the whole
                // trip, then slows down to the minimum of 4.
                int traveled = Math.abs(current - origin);
                int remaining = Math.abs(axis - origin) / 2;	
		
                if (traveled > remaining) {
                    increaseSpeed();
                }
                else {
                    --flingSpeed;
                    if (flingSpeed < 4) {
                        flingSpeed = 4;
                    }
                    applySpeed();
                }
                break;
            }
            case 4: {
                increaseSpeed();
                break;
            }
            default:
                break;
        }
        return true;
    }

    // handle the end of an item or carousel animation
    public final boolean onInput(final Item item, final int code, final int value)
    {
        switch (mode)
        {
            case 4: {
            	final Tween t = (Tween) item.attribute;
                // Snaps the slide-out tween to whichever end it was heading for before notifying,
                // so the carousel finishes fully off screen.
                if (t.direction > 0)
                {
                    t.value = t.forwardValue;
                    t.apply();
                }
                else
                {
                    t.value = t.backwardValue;
                    t.apply();
                }
                game.flushInput();
                notifyListener(selectedItemId);
                super.listener = null;
                return false;
            }
            case 2: {
                Attribute attr = item.attribute;
                // Puts the scrolled item exactly on the limit of its own direction, then lays out
                // the list from there once more before the listener is released.
                if (attr.getAttr(3) > 0)
                {
                    item.pos[1] = attr.getAttr(0);
                }
                else
                {
                    item.pos[1] = attr.getAttr(1);
                }
                layoutItems(item.pos[1]);
                item.listener = null;
                finishSelection();
                break;
            }
            case 3: {
                finishSelection();
                super.listener = null;
                break;
            }
            default:
                break;
        }
        return true;
    }

    // handle item touch callback
    public final void onCommand (final Item item, final int type)
    {
        switch (type)
        {
            case 12051: {
                finishSelection();
                break;
            }
            case 0: {
                // addItem sets flag 32768 on every item. An item without it would report and
                // finish at once.
                if (!item.hasFlag(32768))
                {
                    item.listener = null;
                    notifyListener(item.tags[2]);
                    finishSelection();
                    break;
                }
                switch (touchMode)
                {
                    case 0: {
                        notifyListener(item.tags[2]);
                        break;
                    }
                    case 1: {
                        item.setState(0);
                        // In slide-out mode the id is kept, and the listener hears of it only when
                        // the exit tween ends in onInput mode 4.
                        selectedItemId = item.tags[2];
                        int tag = 0;
                        int delta = 0;
                        cursor.hide();
                        span.hide();
                        switch (exitDirection)
                        {
                            case 0: {
                                exitPosition = 0 - height - 12;
                                tag = 16;
                                delta = -4;
                                break;
                            }
                            case 1: {
                                exitPosition = 0 - markerHeight / 2 - 12;
                                tag = 15;
                                delta = -4;
                                break;
                            }
                            case 2: {
                                exitPosition = Engine.height;
                                tag = 16;
                                delta = 4;
                                break;
                            }
                            case 3: {
                                exitPosition = Engine.width + markerHeight / 2 + 12;
                                tag = 15;
                                delta = 4;
                                break;
                            }
                            default:
                                break;
                        }
                        // Same tween setup as animateTo, but the carousel leaves the screen, and
                        // mode 4 makes every tick speed it up.
                        flingSpeed = 4;
                        final Attribute attr = new Tween(this, tag);
                        attr.setAttr(10220222, 0);
                        attr.setAttr(4, 9);
                        attr.setAttr(3, delta);
                        if (delta > 0)
                        {
                            attr.setAttr(0, exitPosition);
                        }
                        else
                        {
                            attr.setAttr(1, exitPosition);
                        }
                        setAttribute(attr);
                        super.listener = this;
                        mode = 4;
                        break;
                    }
                    default:
                        break;
                }
                item.listener = null;
                break;
            }
            default:
                break;
        }
    }
}
