/*
 * Walks the main menu down to option 2 and fires it. Firing first flashes the chosen item while
 * the game stays in mode 11. The menu then slides out, reaching mode 4, before the instructions
 * take over and the menu lies below the screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuChooseTest
{
    @Test
    public void fireRunsTheChosenOptionAfterTheMenuLeaves() throws Exception {
        Phone.start("Default-Language: EN");
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        Phone.mainMenu();
        Phone.press(Phone.DOWN);
        ItemCarousel menu = Phone.mainMenu();
        assertEquals("instructions", 2, menu.getSelectedId());
        Phone.press(Phone.FIRE);
        // Fire does not switch the screen yet: only the menu's own mode changes, to 1.
        assertEquals("the chosen item flashes first", 1, Phone.get(menu, "mode"));
        assertEquals(11, Phone.mode());
        Phone.waitFor("the menu to slide out", () -> Phone.get(menu, "mode") == 4);
        Phone.waitFor("the instructions", () -> Phone.mode() == 4);
        assertTrue("the menu has left the screen", menu.pos[1] >= Engine.height);
    }
}
