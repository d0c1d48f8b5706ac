/*
 * Drives one started game by key presses through scoring and pausing, the in-game menu, a score
 * below the table, and continuing a saved game. All tests share one game, and JUnit sets no order,
 * so each test ends back at the main menu for whichever test runs next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    private static GameController game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start("Default-Language: EN");
    }

    /**
     * Starts a new game from main-menu entry 0 and returns its screen once the game's mode is
     * reached.
     */
    private static GameScreen newGame() throws Exception {
        Phone.choose(0);
        Phone.waitFor("the game", () -> Phone.mode() == 7);
        return (GameScreen) game.currentLayer;
    }

    @Test
    public void newGameScoresAndZeroPausesUntilTheNextKey() throws Exception {
        GameScreen screen = newGame();
        assertEquals(0, screen.getProgress());
        // Each fire adds 100 to the progress.
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        assertEquals(300, screen.getProgress());
        Phone.press(Canvas.KEY_NUM0);
        assertTrue(game.halted);
        // The key that wakes the halted game is used up by waking it, so progress stays at 300.
        Phone.press(Phone.FIRE);
        assertFalse("the next key wakes it", game.halted);
        assertEquals("and is taken by that", 300, screen.getProgress());
        ((MenuMIDlet) Engine.getMIDlet()).pauseApp();
        assertTrue(game.halted);
        ((MenuMIDlet) Engine.getMIDlet()).startApp();
        Phone.press(Phone.FIRE, Phone.FIRE);
        assertEquals(400, screen.getProgress());
        // '#' ends the game, here leading to name entry, which the left soft key leaves.
        Phone.press('#');
        Phone.waitFor("the name entry", () -> Phone.mode() == 14);
        Phone.press(Phone.SOFT_LEFT);
        Phone.mainMenu();
    }

    @Test
    public void theInGameMenuSuspendsAndContinuesTheGame() throws Exception {
        GameScreen screen = newGame();
        Phone.press(Phone.FIRE, Phone.FIRE, Phone.FIRE);
        // The left soft key opens the menu over the game with the screen suspended and paused, and
        // the selection is expected at id 1.
        Phone.press(Phone.SOFT_LEFT);
        ItemCarousel menu = Phone.mainMenu();
        assertSame(screen, Phone.value(game, "suspendedScreen"));
        assertTrue(screen.isPaused());
        assertEquals("no new game in the in-game menu", 1, menu.getSelectedId());
        Phone.press(Phone.FIRE);
        Phone.waitFor("the game again", () -> Phone.mode() == 7);
        assertSame(screen, game.currentLayer);
        assertEquals(300, screen.getProgress());
        Phone.press(Phone.SOFT_LEFT);
        // From the in-game menu, entry 5 ends the game: name entry follows and the screen reports
        // done.
        Phone.choose(5);
        Phone.waitFor("the end of the game", () -> Phone.mode() == 14);
        assertTrue(screen.isDone());
        Phone.press(Phone.SOFT_LEFT);
        Phone.mainMenu();
    }

    @Test
    public void aGameBelowTheTableReturnsToTheMenuAndKeepsTheBestScore() throws Exception {
        int[] best = (int[]) Phone.value(game, "scores");
        int before = best[0];
        GameScreen screen = newGame();
        Phone.press(Phone.FIRE, Phone.FIRE);
        // A score of 200 goes straight to the main menu with no name entry and leaves no suspended
        // screen. The best score becomes 200 only if it was lower.
        Phone.press('#');
        Phone.mainMenu();
        assertNull(Phone.value(game, "suspendedScreen"));
        assertEquals(Math.max(before, 200), ((int[]) Phone.value(game, "scores"))[0]);
    }

    @Test
    public void continueGameContinuesTheSavedGameOrStartsAfresh() throws Exception {
        // The saved bytes are expected to resume at progress 600. Once that game has ended, entry
        // 1 starts over at 0.
        game.saveBytes(new byte[] {0, 0, 2, 88});
        Phone.choose(1);
        Phone.waitFor("the saved game", () -> Phone.mode() == 20);
        assertEquals(600, ((GameScreen) game.currentLayer).getProgress());
        Phone.press('#');
        Phone.waitFor("the name entry", () -> Phone.mode() == 14);
        Phone.press(Phone.SOFT_LEFT);
        Phone.choose(1);
        Phone.waitFor("a game", () -> Phone.mode() == 20);
        assertEquals("an ended game is not continued", 0, ((GameScreen) game.currentLayer).getProgress());
        Phone.press('#');
        Phone.mainMenu();
    }
}
