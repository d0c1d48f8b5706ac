import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreException;

/**
 * STAND-IN for the game itself, which is not part of this menu code: a plain
 * screen that shows a score with NumberDisplay. Fire adds 100 points, the left
 * soft key opens the in-game menu, '#' ends the game. The score is saved in the
 * game's record while the menu suspends it, and continued from there.
 */
public class StandInGame
    extends GameScreen
{
    private final GameController game;
    private final NumberDisplay display;
    private int score;
    private boolean done;
    private boolean paused;

    public StandInGame(GameController game) {
        super(Engine.width, Engine.height);
        this.game = game;
        setBackground(new int[] {0, 48, 24});
        BitmapFont font = GameController.getFont();
        int w = font.stringWidth("0");
        Image strip = Engine.createImage(w * 10, font.height, 0x003018);
        Graphics g = strip.getGraphics();
        for (int i = 0; i < 10; i++) {
            font.drawString(g, String.valueOf(i), i * w, 0);
        }
        display = new NumberDisplay(0, 0, 6, new Graphic(strip, 0, 0, w, font.height, 10));
        add(display);
        reset();
    }

    public void handleKey(int key) {
        int action = Engine.instance.getGameAction(key);
        if (action == Canvas.FIRE) {
            score += 100;
            display.setValue(score);
        }
        else if (action == 15) {
            game.setSuspended(true);
        }
        else if (key == Canvas.KEY_POUND) {
            endGame();
        }
    }

    public void load() {
        score = 0;
        done = false;
        display.setValue(score);
    }

    /** Continues the game in the game's record; throws when there is none. */
    public void save() throws IOException {
        try {
            DataInputStream in = game.openSaveStream();
            score = in.readInt();
            in.close();
        }
        catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
        display.setValue(score);
    }

    /** The menu suspends the game (true) or gives it back (false); a suspended game is saved. */
    public void setActive(boolean active) {
        paused = active;
        if (active) {
            try {
                game.saveBytes(new byte[] {(byte) (score >> 24), (byte) (score >> 16), (byte) (score >> 8), (byte) score});
            }
            catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isDone() {
        return done;
    }

    public int getProgress() {
        return score;
    }

    /** Centres the score in the engine's viewport. */
    public void reset() {
        int[] view = Engine.instance.viewport;
        display.setLeft(view[0] + (view[2] - display.getBounds()[2]) / 2);
        display.pos[1] = view[1] + view[3] / 2;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Ends the game, leaving no saved game to continue. */
    public void endGame() {
        done = true;
        game.createSaveRecord();
        game.requestTransition();
    }
}
