/*
 * Plays games to a chosen score, types names into the NameEditor by keys and checks the resulting
 * table: a new rank and its saved copy, an empty name that cannot be confirmed, and a cancel that
 * leaves the table as it was.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class HighscoreTest
{
    private static GameController game;

    @BeforeClass
    public static void start() throws Exception {
        game = Phone.start("Default-Language: EN");
    }

    /**
     * Each fire scores 100, so fires sets the final score. '#' ends the game, and the editor is
     * then read from the table.
     */
    private static NameEditor endGameWith(int fires) throws Exception {
        Phone.choose(0);
        Phone.waitFor("the game", () -> Phone.mode() == 7);
        for (int i = 0; i < fires; i++) {
            Phone.press(Phone.FIRE);
        }
        Phone.press('#');
        Phone.waitFor("the name entry", () -> Phone.mode() == 14);
        return (NameEditor) Phone.value(Phone.value(game, "highscores"), "nameEditor");
    }

    private static void type(NameEditor editor, String name) throws Exception {
        // Seven LEFT presses empty a name whose cursor is at 6 or less. Each press cuts the name
        // at the cursor and steps back, and the last, at cursor 0, drops the first letter.
        for (int i = 0; i < 7; i++) {
            Phone.press(Phone.LEFT);
        }
        for (int i = 0; i < name.length(); i++) {
            // The first UP turns an empty slot into A, so a letter takes its distance from A plus
            // one presses: A takes one, N takes fourteen.
            for (char c = 'A'; c <= name.charAt(i); c++) {
                Phone.press(Phone.UP);
            }
            Phone.press(Phone.RIGHT);
        }
        assertEquals(name, editor.getText());
    }

    @Test
    public void aNewScoreTakesItsRankAndIsSaved() throws Exception {
        NameEditor editor = endGameWith(16);
        type(editor, "ANNA");
        Phone.press('#');
        Phone.waitFor("the table", () -> Phone.mode() == 13);
        int[][] scores = (int[][]) Phone.value(Phone.value(game, "highscores"), "scores");
        String[][] names = (String[][]) Phone.value(Phone.value(game, "highscores"), "names");
        // 16 fires give 1600, which lands at index 4, between 1750 and 1500, and pushes the lower
        // rows down.
        int[] expected = {2500, 2250, 2000, 1750, 1600, 1500, 1250, 1000, 750, 500};
        for (int i = 0; i < 10; i++) {
            assertEquals(expected[i], scores[0][i]);
        }
        assertEquals("ANNA", names[0][4]);
        Item row = (Item) ((Group) Phone.value(game, "highscoreLayer")).children.elementAt(5);
        // State 6 blinks the row six ticks on, six off.
        assertEquals("the new row blinks", 6, Phone.get(row, "state"));

        // A table built afresh from the save must show the same rank and name.
        HighscoreTable readBack = new HighscoreTable(game, 1, 10);
        assertEquals(1600, ((int[][]) Phone.value(readBack, "scores"))[0][4]);
        assertEquals("ANNA", ((String[][]) Phone.value(readBack, "names"))[0][4]);
        assertEquals(500, ((int[][]) Phone.value(readBack, "scores"))[0][9]);

        Phone.press(Phone.FIRE);
        Phone.mainMenu();
    }

    @Test
    public void anEmptyNameCannotBeDoneAndCancelLeavesTheTable() throws Exception {
        int[][] scores = (int[][]) Phone.value(Phone.value(game, "highscores"), "scores");
        int lowest = scores[0][9];
        // One fire more than the lowest score in hundreds beats it: for 500 that is 6 fires,
        // giving 600.
        NameEditor editor = endGameWith(lowest / 100 + 1);
        type(editor, "");
        Item done = (Item) Phone.value(Phone.value(game, "highscores"), "doneButton");
        assertNull("done is hidden", done.listener);
        Phone.press('#');
        assertEquals(14, Phone.mode());
        // With no letter under the cursor, DOWN starts from index 0 and wraps back to the last
        // letter.
        Phone.press(Phone.DOWN);
        assertEquals("down on an empty letter gives the last", "Z", editor.getText());
        Phone.press(Phone.LEFT);
        // NameEditor takes a held UP as code 1, so the letter keeps stepping on past B.
        Phone.hold(Phone.UP, 1500);
        assertTrue("a held key repeats", editor.getText().charAt(0) > 'B');
        Phone.press(Phone.SOFT_LEFT);
        Phone.mainMenu();
        assertEquals(lowest, scores[0][9]);
    }
}
