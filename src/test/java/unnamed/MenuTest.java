package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The arrows move and scroll, skipping rows that cannot be selected. */
public class MenuTest extends GameTestBase {
    @Test
    public void arrowsMoveScrollAndSkip() throws Exception {
        startGame();
        reachMainMenu();
        assertEquals(9, KeyInput.peekKey(0));
        assertEquals(134, KeyInput.peekKey(1));
        // Seven rows, four fit: the fifth scrolls the window, the last stays put.
        selectRow(4);
        assertEquals(1, MenuScreen.firstVisibleIndex);
        selectRow(6);
        press(DOWN);
        assertEquals(6, MenuScreen.selectedIndex);
        assertEquals(3, MenuScreen.firstVisibleIndex);
        selectRow(0);
        assertEquals(0, MenuScreen.firstVisibleIndex);
        press(UP);
        assertEquals(0, MenuScreen.selectedIndex);
        // Options: down from the hints row jumps the kind-1 separator.
        choose(2, 2);
        selectRow(2);
        press(DOWN);
        assertEquals(4, MenuScreen.selectedIndex);
        press(UP);
        assertEquals(2, MenuScreen.selectedIndex);
        // Online sign-in form: its fixed header row is never selected.
        press(RIGHT_SOFT);
        waitScreen(0);
        choose(1, 32);
        choose(0, 33);
        assertEquals(1, MenuScreen.selectedIndex);
        press(UP);
        assertEquals(1, MenuScreen.selectedIndex);
    }
}
