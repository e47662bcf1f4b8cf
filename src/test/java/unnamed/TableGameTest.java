package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A table game is paid for, replaced by a new one, and reset clears it. */
public class TableGameTest extends GameTestBase {
    @Test
    public void tableGameReplacedThenReset() throws Exception {
        startGame();
        reachMainMenu();
        choose(0, 12);
        choose(0, 1);
        choose(1, 7);
        choose(2, -1);
        waitWorld();
        assertEquals(1000 - 500 - 10, GameWorld.worldX);
        assertEquals(24, GameWorld.worldIndex);
        press(RIGHT_SOFT);
        waitScreen(6);
        choose(5, 0);
        // With a save, the online entry (action 32) opens the play screen.
        choose(1, 1);
        // A new table game over the one under way (action 22) shows the tables over the play
        // screen, whose cursor starts again at its default.
        choose(2, 8);
        choose(0, 7);
        assertEquals(0, GameMain.flags[3]);
        press(RIGHT_SOFT);
        waitScreen(1);
        assertEquals(0, MenuScreen.selectedIndex);
        // Reset (action 31) clears the save and shows the title screen.
        press(RIGHT_SOFT);
        waitScreen(0);
        choose(2, 2);
        choose(5, 19);
        choose(0, 14);
        assertEquals(1, GameMain.flags[4]);
        GameMain.checkSaved();
        assertFalse(GameMain.hasSave);
    }
}
