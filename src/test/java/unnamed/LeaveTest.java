package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.app.ui.Message;

/** Yes quits, the held-key quit needs its key held, More games opens the lobby and quits. */
public class LeaveTest extends GameTestBase {
    private static volatile String message = "";

    /** Back from the relaunched game's sound question to the main menu. */
    static void backToMainMenu() {
        waitScreen(15);
        choose(1, 37);
        press(LEFT_SOFT);
        waitScreen(14);
        press(FIRE);
        waitScreen(0);
    }

    @Test
    public void eachWayOutLeavesTheGame() throws Exception {
        Message.addListener((level, title, text, cause) -> message = text);
        startGame();
        reachMainMenu();
        // Released before it fires, the held-key quit (action 6) only goes back.
        press(RIGHT_SOFT);
        waitScreen(10);
        choose(2, 0);
        assertTrue(GameMain.running);
        press(RIGHT_SOFT);
        waitScreen(10);
        selectRow(2);
        canvas.keyPressed(LEFT_SOFT);
        waitFor("the quit", () -> !GameMain.running);
        canvas.keyReleased(LEFT_SOFT);
        relaunch();
        backToMainMenu();
        selectRow(5);
        press(LEFT_SOFT);
        waitFor("the lobby", () -> message.endsWith("http://localhost:8642/lobby?game=program"));
        relaunch();
        backToMainMenu();
        press(RIGHT_SOFT);
        waitScreen(10);
        selectRow(0);
        press(LEFT_SOFT);
        waitFor("the quit", () -> !GameMain.running);
    }
}
