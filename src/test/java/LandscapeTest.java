/*
 * Starts a resizable device at 220 by 176, wider than tall, and expects mode 15 with the
 * size-warning group drawn last on the root. Turning the device to 176 by 220 under the game's
 * lock clears the warning and leads to the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LandscapeTest
{
    @Test
    public void aWideScreenShowsTheWarningUntilItIsTallAgain() throws Exception {
        GameController game = Phone.startWith(new String[] {"--resizableDevice", "220", "176"}, "Default-Language: EN");
        assertEquals(15, Phone.mode());
        Group warning = (Group) Phone.value(game, "sizeWarnLayer");
        assertSame(warning, game.getRoot().children.lastElement());
        synchronized (game) {
            game.sizeChanged(176, 220);
        }
        assertNull(Phone.value(game, "sizeWarnLayer"));
        Phone.mainMenu();
    }
}
