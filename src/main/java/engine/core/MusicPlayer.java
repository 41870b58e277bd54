package engine.core;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one music file at a time through javax.microedition.media. A machine without a sound
 * device throws from the media API: the error is printed and the game goes on.
 */
public final class MusicPlayer {

    private final String[] files;
    private final int[] loopCounts;
    /** What plays now, or null. */
    public Player player;

    public MusicPlayer(String[] files, int[] loopCounts) {
        this.files = files;
        this.loopCounts = loopCounts;
    }

    /**
     * Checks that the media API answers for the music's type before the first track is asked for.
     */
    public void prepare() {
        try {
            Manager.getSupportedProtocols("audio/midi");
        } catch (Throwable e) {
            System.out.println("MusicPlayer.prepare");
            e.printStackTrace();
        }
    }

    /**
     * Stops what plays and starts file index with its loop count.
     */
    public void play(int index) {
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/" + files[index]), "audio/midi");
            player.setLoopCount(loopCounts[index]);
            player.start();
        } catch (Throwable e) {
            System.out.println("MusicPlayer.play " + files[index]);
            e.printStackTrace();
            stop();
        }
    }

    public void stop() {
        if (player == null) {
            return;
        }
        try {
            player.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        player = null;
    }
}
