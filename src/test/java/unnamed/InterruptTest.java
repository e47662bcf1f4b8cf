/*
 * Drives a simulated interruption twice. The first comes from the screen reached by choose(2, 2);
 * afterwards no menu is stacked and the list view is not ready. The second comes during a quick
 * game, where the right soft key returns to the world. interrupt() shows another Form, waits for
 * screen 17, then restores the canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import org.junit.Test;

/** An interruption brings screen 17; from the world, back returns to it. */
public class InterruptTest extends GameTestBase {
    static void interrupt() {
        final Display display = Display.getDisplay(GameMain.midlet);
        display.setCurrent(new Form("Call"));
        waitScreen(17);
        // The canvas must be current again for later key presses to reach the game, and the sleep
        // gives the switch time to settle.
        display.setCurrent(canvas);
        sleep(200);
    }

    @Test
    public void interruptionShowsPauseScreen() throws Exception {
        startGame();
        reachMainMenu();
        choose(2, 2);
        interrupt();
        assertEquals(-1, MenuScreen.stackTop);
        assertFalse(GameMain.listView.listReady);
        choose(0, 0);
        startQuickGame();
        interrupt();
        press(RIGHT_SOFT);
        waitWorld();
    }
}
