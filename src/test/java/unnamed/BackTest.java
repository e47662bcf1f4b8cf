package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Sub-screens open and back returns with the cursor where it was. */
public class BackTest extends GameTestBase {
    @Test
    public void subScreensAndBack() throws Exception {
        startGame();
        reachMainMenu();
        choose(2, 2);
        // Controls (action 7) does nothing.
        selectRow(4);
        press(LEFT_SOFT);
        sleep(500);
        assertEquals(2, screen());
        press(RIGHT_SOFT);
        waitScreen(0);
        assertEquals(2, MenuScreen.selectedIndex);
        // At the root back asks to quit; No (action 3) returns.
        press(RIGHT_SOFT);
        waitScreen(10);
        choose(1, 0);
        assertEquals(2, MenuScreen.selectedIndex);
        // Main menu on the play screen (action 36) goes back two screens.
        choose(0, 12);
        choose(0, 1);
        choose(3, 0);
        assertEquals(-1, MenuScreen.stackTop);
        assertEquals(0, MenuScreen.selectedIndex);
    }
}
