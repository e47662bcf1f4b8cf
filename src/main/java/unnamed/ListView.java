/*
 * The sound player: plays one looping music track at a time through javax.microedition.media. A
 * phone that cannot play leaves listReady false, and the game goes on without music.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One instance, GameMain.listView.
 */
public final class ListView
{
    /**
     * True while a track plays.
     */
    public boolean listReady;
    /**
     * False while the player has sound turned off; start then plays nothing.
     */
    private boolean enabled;
    /**
     * The player of the track now playing, null when none plays.
     */
    private Player player;
    
    /**
     * Plays a track (the MIDI resource /m{track}.mid) from its start, in a loop.
     */
    public void start(final int track) {
        stop();
        if (!this.enabled) {
            return;
        }
        try {
            this.player = Manager.createPlayer(ListView.class.getResourceAsStream("/m" + track + ".mid"), "audio/midi");
            this.player.setLoopCount(-1);
            this.player.start();
            this.listReady = true;
        }
        catch (Exception ex) {
            stop();
        }
    }
    
    /**
     * Stops and releases the track now playing.
     */
    public void stop() {
        if (this.player != null) {
            this.player.close();
        }
        this.player = null;
        this.listReady = false;
    }
    
    /**
     * Plays a track unless one is already playing.
     */
    public void resume(final int track) {
        if (!this.listReady) {
            start(track);
        }
    }
    
    /**
     * Turns sound on or off.
     */
    public void setEnabled(final boolean on) {
        this.enabled = on;
    }
}
