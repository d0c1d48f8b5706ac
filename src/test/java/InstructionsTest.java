/*
 * Plays the instructions and about screens through the Phone helper in one emulator session,
 * started in French once for the whole class. Each test therefore ends by waiting for the main
 * menu, so the next test can start there. Left and right turn the pages round, and up and down
 * scroll a page. The about screen must carry the jad's MIDlet-Version.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class InstructionsTest
{
    private static GameController game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start("Default-Language: FR");
    }

    @Test
    public void leftAndRightPageRoundAndAnyOtherKeyReturns() throws Exception {
        // choose presses down until option 2 is selected and then fires it; the test waits on mode
        // 4 as the instructions screen.
        Phone.choose(2);
        Phone.waitFor("the instructions", () -> Phone.mode() == 4);
        Vector pages = (Vector) Phone.value(game, "texts");
        assertEquals(3, pages.size());
        assertTrue("the version is appended to the French page", pages.elementAt(2).toString().endsWith("Version: 1.0.0"));
        Phone.press(Phone.RIGHT);
        assertEquals(1, Phone.get(game, "selectedIndex"));
        // From page 1, the first right reaches the last page, 2, and the second wraps to 0.
        Phone.press(Phone.RIGHT, Phone.RIGHT);
        assertEquals("right from the last wraps to the first", 0, Phone.get(game, "selectedIndex"));
        Phone.press('4');
        assertEquals("'4' goes back, from the first to the last", 2, Phone.get(game, "selectedIndex"));
        Phone.press(Phone.FIRE);
        Phone.mainMenu();
    }

    @Test
    public void upAndDownScrollAPageTallerThanTheScreen() throws Exception {
        Phone.choose(2);
        Phone.waitFor("the instructions", () -> Phone.mode() == 4);
        Phone.press(Phone.RIGHT);
        Item page = game.currentLayer;
        // The page sits 12 pixels below the top and scrolls until 12 pixels remain below it. For
        // example, with a height of 220 and a contentHeight of 300, the top can fall no lower than
        // 220 - 12 - 300 = -92.
        assertTrue(Phone.get(game, "contentHeight") > Engine.height - 24);
        assertEquals(12, page.getTop());
        Phone.hold(Phone.DOWN, 300);
        int scrolled = page.getTop();
        assertTrue("down scrolls", scrolled < 12);
        // A hold of three seconds lasts long enough to reach the end, so the top is pinned at its
        // lowest value.
        Phone.hold(Phone.DOWN, 3000);
        assertEquals("no further than the end", Engine.height - 12 - Phone.get(game, "contentHeight"), page.getTop());
        Phone.hold('2', 3000);
        assertEquals("'2' scrolls back to the top", 12, page.getTop());
        // '5' leaves the page, and mainMenu waits until the menu takes keys again for the next
        // test.
        Phone.press('5');
        Phone.mainMenu();
    }

    @Test
    public void aboutShowsTheVersionOfTheJad() throws Exception {
        Phone.choose(7);
        Phone.waitFor("about", () -> Phone.mode() == 8);
        Vector pages = (Vector) Phone.value(game, "texts");
        assertEquals(1, pages.size());
        assertTrue(pages.elementAt(0).toString().indexOf("Version 1.0.0") > 0);
        Phone.press(Phone.FIRE);
        Phone.mainMenu();
    }
}
