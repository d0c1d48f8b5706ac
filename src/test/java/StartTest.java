/*
 * With no default language, the game starts in mode 16 with five language items. The language
 * layer is drawn last on the root.
 */
import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsOnTheLanguageScreenWithFiveLanguages() throws Exception {
        GameController game = Phone.start();
        assertEquals(16, Phone.mode());
        Vector languages = (Vector) Phone.value(game, "languageItems");
        assertEquals(5, languages.size());
        // The userData each item must hold, in list order; LanguageTest relies on the same order
        // for its wraps.
        String[] suffixes = {"_EN", "_FR", "_IT", "_DE", "_ES"};
        for (int i = 0; i < 5; i++) {
            assertEquals(suffixes[i], ((Item) languages.elementAt(i)).userData);
        }
        assertEquals(game.currentLayer, game.getRoot().children.lastElement());
    }
}
