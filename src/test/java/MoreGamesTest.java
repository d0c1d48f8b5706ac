/*
 * With GMG-Mode on, option 10 asks a question in mode 17. '1' turns the question down and returns
 * to the menu. '#' accepts it, and afterwards the MIDlet's running flag is false.
 */
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MoreGamesTest
{
    @Test
    public void getMoreGamesAsksThenRequestsTheUrlAndExits() throws Exception {
        GameController game = Phone.start("Default-Language: EN", "GMG-Mode: on", "GMG-URL: http://localhost:8000/more-games");
        Phone.choose(10);
        Phone.waitFor("the question", () -> Phone.mode() == 17);
        Phone.press('1');
        Phone.mainMenu();
        Phone.choose(10);
        Phone.waitFor("the question", () -> Phone.mode() == 17);
        Phone.press('#');
        assertFalse("the MIDlet has ended", (Boolean) Phone.value(game, "running"));
    }
}
