/*
 * Checks that up and down move the main menu's selection round, with a slide in mode 2 between
 * steps. Every press is followed by mainMenu, which waits for the slide to end before the next
 * key.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuMoveTest
{
    @Test
    public void upAndDownMoveTheSelectionRound() throws Exception {
        Phone.start("Default-Language: EN");
        ItemCarousel menu = Phone.mainMenu();
        assertEquals("new game first", 0, menu.getSelectedId());
        Phone.press(Phone.DOWN);
        assertEquals("the items slide", 2, Phone.get(menu, "mode"));
        Phone.mainMenu();
        assertEquals("continue game", 1, menu.getSelectedId());
        Phone.press(Phone.UP);
        Phone.mainMenu();
        Phone.press(Phone.UP);
        Phone.mainMenu();
        assertEquals("up from the first wraps to exit game, the last", 5, menu.getSelectedId());
        Phone.press(Phone.DOWN);
        Phone.mainMenu();
        assertEquals("and down from the last to the first", 0, menu.getSelectedId());
        // clear and addItem change a menu the frame loop draws, so they run under the engine's
        // lock; the first item added becomes the selection, here with id 3.
        synchronized (Engine.instance) {
            menu.clear();
            menu.addItem("new game", null, 3);
        }
        assertEquals("a cleared menu takes items again", 3, menu.getSelectedId());
    }
}
