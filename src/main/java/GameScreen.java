import java.io.IOException;

/**
 * Abstract base for views.
 * Extends Group for scene tree integration.
 */
public abstract class GameScreen extends Group // abstract class
{
    public GameScreen() { }
    
    /**
     * Covers width by height from the parent's origin, so a screen fills the display when given
     * Engine.width and height.
     */
    public GameScreen(int width, int height)
    {
    	super(0, 0, width, height);
    }

    public abstract void load();

    public abstract void save() throws IOException;

    /**
     * @param active true to activate, false to deactivate
     */
    public abstract void setActive(boolean active);

    public abstract boolean isDone();

    public abstract int getProgress();

    public abstract void reset();

    public abstract boolean isPaused();

    /** Ends the game; GameController then takes its score. */
    public abstract void endGame();
}
