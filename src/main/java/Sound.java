/*
 * Wraps a looping MIDI player loaded from a numbered resource; play and stop swallow all failures
 * so audio trouble never halts the game.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class Sound {
    private Player player;

    public Sound(int id) {
        try {
            // Path is slash, id, ".mid": id 3 gives /3.mid.
            player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer("/").append(id).append(".mid").toString()), "audio/midi");
            // -1 loops without end.
            player.setLoopCount(-1);
        } catch (Exception e) {
            // no audio device: the game goes on silent
        }
    }

    public final void play() {
        try {
            player.start();
        } catch (Exception e) {
        }
    }

    public final void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }
    }
}
