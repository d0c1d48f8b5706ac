/*
 * Starts with no default language and steps the language list with up and down, which wrap, then
 * fires on French. It reads the saved record back to check what was stored. It then checks that
 * menu labels come from the French strings and that the language screen shows the saved choice
 * again.
 */
import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LanguageTest
{
    @Test
    public void choosingALanguageStoresItAndTheMenuSpeaksIt() throws Exception {
        GameController game = Phone.start();
        Phone.press(Phone.UP);
        assertEquals("up from the first wraps to the last", "_ES", game.languageSuffix);
        Phone.press(Phone.DOWN);
        assertEquals("_EN", game.languageSuffix);
        Phone.press(Phone.DOWN);
        assertEquals("_FR", game.languageSuffix);
        Phone.press(Phone.FIRE);
        assertEquals("the splash follows", 2, Phone.mode());

        // The record is read back in the order it was written: an int, a boolean and an int are
        // skipped, and the short after them must be 12042.
        RecordStore store = RecordStore.openRecordStore("save_game", false);
        DataInputStream saved = new DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(store.enumerateRecords(null, null, false).nextRecordId())));
        saved.readInt();
        saved.readBoolean();
        saved.readInt();
        assertEquals(12042, saved.readShort());
        store.closeRecordStore();

        assertEquals("nouvelle partie", game.getString("M_NEW_GAME", "new game"));
        ItemCarousel menu = Phone.mainMenu();
        assertEquals("nouvelle partie", ((java.util.Vector) Phone.value(menu, "labels")).elementAt(0));

        // the next language screen highlights the saved language
        Phone.waitFor("the language screen", () -> {
            // setScreen runs inside waitFor so that it holds the engine's lock; the lambda returns
            // true, so it runs once.
            game.setScreen((byte) 16);
            return true;
        });
        assertEquals("_FR", game.languageSuffix);
    }
}
