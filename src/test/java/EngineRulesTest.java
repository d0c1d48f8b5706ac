/*
 * Checks the scene rules on plain objects, with no phone running: a tween stopping on its limit,
 * node bounds and edge setters, depth order and removal, group timeouts, animate counts and the
 * tick flag, and the score and list helpers. Recorder turns the callbacks into strings, so each
 * test can assert their order and count.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

/** The scene rules the screens rest on, without a phone. */
public class EngineRulesTest
{
    /** Records what an item tells its listener. */
    static class Recorder implements SelectionListener
    {
        final Vector events = new Vector();

        public void onCommand(Item item, int code) {
            events.addElement("command " + code);
        }

        public boolean onTick(Item item) {
            return true;
        }

        public boolean onInput(Item item, int kind, int mode) {
            // The coordinate is read after Tween.apply has stored the clamped value, so it shows
            // where the tween stopped.
            events.addElement("limit " + kind + " " + mode + " at " + item.pos[kind - 15]);
            return true;
        }

        public void onShow(Item item) {
            events.addElement("end");
        }
    }

    /**
     * An item whose one frame is a w by h box at x, y from its anchor.
     */
    private static Item box(int x, int y, int w, int h) {
        return new Item(new Graphic(new Rect(x, y, w, h)));
    }

    @Test
    public void aTweenStopsOnItsLimitAndTellsTheListenerOnce() throws Exception {
        Item item = box(-5, -5, 10, 10);
        Recorder recorder = new Recorder();
        item.listener = recorder;
        item.pos[1] = 100;
        Tween up = new Tween(item, 16);
        up.setAttr(1, 88);
        up.setAttr(3, -5);
        up.setAttr(4, 9);
        item.setAttribute(up);
        // The item goes from 100 by -5 to 95, then 90. Then 85 passes 88 and is clamped on the
        // third tick. The tween then takes itself off, so ticks four and five add no event.
        for (int i = 0; i < 5; i++) {
            item.tick();
        }
        assertEquals("stopped on the limit, not past it", 88, item.pos[1]);
        assertEquals(1, recorder.events.size());
        assertEquals("limit 16 9 at 88", recorder.events.elementAt(0));
        assertNull(item.attribute);

        Tween right = new Tween(item, 15);
        right.setAttr(0, 7);
        right.setAttr(3, 4);
        item.setAttribute(right);
        // From 0 by 4 the item goes to 4, then 8 passes 7 and is clamped.
        item.tick();
        item.tick();
        assertEquals("forward moves to attr 0", 7, item.pos[0]);
    }

    @Test
    public void nodeBoundsFollowTheChildrenUnlessSetAndEdgesMoveTheItem() throws Exception {
        Node node = new Node();
        node.add(box(0, 0, 10, 10));
        Item low = box(-4, 20, 8, 6);
        node.add(low);
        node.pos[0] = 50;
        // The union runs from x -4 to 10 and from y 0 to 26, which is 14 by 26, and pos[0] of 50
        // moves it to start at 46.
        assertArrayEquals(new int[] {46, 0, 14, 26}, node.getBounds());
        node.setTop(100);
        assertEquals(100, node.pos[1]);
        // The bottom was 126, so pos[1] drops by 26 to 74. The right edge is already 50 - 4 + 14 =
        // 60, so setRight leaves it.
        node.setBottom(100);
        assertEquals(100, node.getBottom());
        node.setRight(60);
        assertEquals(60, node.getRight());
        node.setBounds(0, 0, 1, 1);
        assertEquals(1, node.getBounds()[2]);
        node.pack();
        assertEquals(14, node.getBounds()[2]);

        Group layers = new Group(0, 0, 176, 220);
        Item screen = new Group();
        screen.depth = 10;
        Item overlay = new Group();
        layers.add(overlay);
        layers.add(screen);
        // screen, at depth 10, goes before overlay, at depth 0, so it is drawn first and lies
        // behind.
        assertSame("a deeper layer goes behind", screen, layers.children.elementAt(0));
        low.kill();
        assertEquals(1, node.children.size());
    }

    @Test
    public void effectsTimeoutsAndTheTickFlag() throws Exception {
        Recorder recorder = new Recorder();
        Group splash = new Group();
        splash.listener = recorder;
        splash.setTimeout((short) 3);
        Group root = new Group();
        root.add(splash);
        Item flash = box(0, 0, 1, 1);
        flash.listener = recorder;
        flash.animate(2, (byte) 7);
        root.add(flash);
        // Each root tick counts splash down from 3 and flash down from 2. Flash reaches 0 on the
        // second tick; splash reaches 0 on the third, removes itself from root and reports its
        // end.
        root.tick();
        root.tick();
        assertEquals("command 7", recorder.events.elementAt(0));
        root.tick();
        assertEquals("end", recorder.events.elementAt(1));
        assertEquals("the timeout ends the group", 1, root.children.size());

        flash.animate(1, (byte) 3);
        // Flag 1024 is on by default; with it off, root skips flash, so its one-tick effect never
        // fires.
        flash.setFlag(1024, false);
        root.tick();
        assertEquals("no ticks without flag 1024", 2, recorder.events.size());
    }

    @Test
    public void scoresAndListsAreFormatted() throws Exception {
        // Expects zero padding to seven digits, and a split that keeps the empty field between two
        // commas.
        assertEquals("0000250", Engine.formatScore(250, 7));
        assertEquals(1000, Engine.pow(10, 3));
        Vector parts = Engine.split("en,fr,,es", ',');
        assertEquals(4, parts.size());
        assertEquals("", parts.elementAt(2));
        assertEquals("es", parts.elementAt(3));
    }
}
