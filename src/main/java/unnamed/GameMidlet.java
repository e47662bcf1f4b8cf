/*
 * The MIDlet the phone starts: it shows the one game canvas and runs its loop in a thread of its
 * own.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts GameMain; after a pause it only shows the canvas again.
 */
public final class GameMidlet extends MIDlet
{
    /**
     * The game canvas, null until the first startApp.
     */
    private GameMain canvas;
    
    /**
     * First call: makes the canvas, shows it and starts its loop; later calls show it again.
     */
    protected void startApp() {
        if (this.canvas == null) {
            GameMain.midlet = this;
            this.canvas = new GameMain();
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
        else {
            Display.getDisplay(this).setCurrent(this.canvas);
        }
    }
    
    /**
     * Nothing to release; hideNotify already told the game it was interrupted.
     */
    protected void pauseApp() {
    }
    
    /**
     * Ends the loop.
     */
    protected void destroyApp(final boolean unconditional) {
        GameMain.running = false;
    }
}
