/*
 * Times the splash that a default language leads to, which must last over 1.5 seconds before the
 * main menu takes keys. It then shows the splash again and checks that fire leaves it at once.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SplashTest
{
    @Test
    public void theSplashEndsAfterItsTimeoutOrAtAKey() throws Exception {
        GameController game = Phone.start("Default-Language: EN");
        assertEquals("a default language skips the choice", 2, Phone.mode());
        long shown = System.currentTimeMillis();
        Phone.mainMenu();
        long waited = System.currentTimeMillis() - shown;
        assertEquals("the splash stays about 60 frames", true, waited > 1500);
        assertEquals("new game", game.getString("M_NEW_GAME", ""));

        // setScreen runs under the engine's lock, inside waitFor, to bring mode 2 back.
        Phone.waitFor("the splash again", () -> {
            game.setScreen((byte) 2);
            return true;
        });
        Phone.press(Phone.FIRE);
        assertEquals("a key ends it at once", 11, Phone.mode());
    }
}
