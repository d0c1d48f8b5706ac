/*
 * Opens the exit question from main-menu entry 5 three times. The '*' key and the left soft key
 * each lead back to the main menu. The right soft key ends it: the game's running flag is false
 * and the emulator no longer holds the same MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest
{
    @Test
    public void noReturnsToTheMenuAndYesEndsTheMidlet() throws Exception {
        GameController game = Phone.start("Default-Language: EN");
        Phone.choose(5);
        Phone.waitFor("the question", () -> Phone.mode() == 12);
        Phone.press('*');
        Phone.mainMenu();
        Phone.choose(5);
        Phone.waitFor("the question", () -> Phone.mode() == 12);
        Phone.press(Phone.SOFT_LEFT);
        Phone.mainMenu();
        Object midlet = Engine.getMIDlet();
        Phone.choose(5);
        Phone.waitFor("the question", () -> Phone.mode() == 12);
        Phone.press(Phone.SOFT_RIGHT);
        assertFalse("the loop has stopped", (Boolean) Phone.value(game, "running"));
        assertNotSame("the MIDlet is gone", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
