/*
 * Each play creates, realizes, records and starts a new MIDI Player, with the current volume
 * applied. stopAll closes every recorded player, and setVolume applies the new level to each one.
 * Failures are printed and ignored.
 */
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Plays sound resources /sound<N>.mid over javax.microedition.media while Engine.soundOn. */
public class SoundPlayer
{
    private final Vector players = new Vector();
    private int volume = 100;

    public void play(int sound, int loops) {
        // A negative sound number plays nothing.
        if (!Engine.soundOn || sound < 0) {
            return;
        }
        try {
            Player player = Manager.createPlayer(
                getClass().getResourceAsStream(Engine.resourcePrefix + "sound" + sound + ".mid"), "audio/midi");
            player.realize();
            // In this media API, -1 loops indefinitely.
            player.setLoopCount(loops);
            // Recorded before start, so stopAll and setVolume also reach this player.
            players.addElement(player);
            applyVolume(player);
            player.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopAll() {
        for (int i = 0; i < players.size(); i++) {
            ((Player) players.elementAt(i)).close();
        }
        players.removeAllElements();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        for (int i = 0; i < players.size(); i++) {
            applyVolume((Player) players.elementAt(i));
        }
    }

    private void applyVolume(Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        // Players without a VolumeControl keep their own level.
        if (control != null) {
            control.setLevel(volume);
        }
    }
}
