/** The step a game's tutorial has reached, for the game that created it. */
public class Tutorial
{
    private final GameController game;
    private int step;

    public Tutorial(GameController game) {
        this.game = game;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
