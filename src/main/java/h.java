/**
 * The start that MenuMIDlet loads by name: the game's GameController, with the
 * about and more-games entries on.
 */
public class h
    extends GameController
{
    public h() {
        super(Engine.getMIDlet(), -1, -1);
        aboutEnabled = true;
        moreGamesEnabled = true;
    }

    public String getSaveName() {
        return "agent";
    }

    public GameScreen createGameLoop() {
        return new StandInGame(this);
    }
}
