package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The world runs, its menu returns to it, hands it actions and leaves it. */
public class WorldTest extends GameTestBase {
    @Test
    public void worldAndItsMenu() throws Exception {
        startGame();
        reachMainMenu();
        // Page 2 (action 16), then seat 4 (action 15).
        choose(0, 12);
        choose(1, 1);
        assertEquals(1, GameWorld.pageIndex);
        assertEquals(1, GameMain.flags[9]);
        choose(2, 11);
        selectRow(3);
        press(LEFT_SOFT);
        waitWorld();
        assertEquals(4, GameWorld.entryMode);
        press(RIGHT_SOFT);
        waitScreen(6);
        assertTrue(GameMain.screenChangePending);
        choose(1, -1);
        waitWorld();
        // Fold (action 23) folds the player's seat and returns to the world.
        press(RIGHT_SOFT);
        waitScreen(6);
        choose(2, -1);
        assertEquals(1, GameWorld.slots[3].state);
        // Watch (action 33) shows the world until back, then the main menu.
        press(RIGHT_SOFT);
        waitScreen(6);
        selectRow(4);
        press(LEFT_SOFT);
        waitFor("the overlay", () -> MenuScreen.overlayActive);
        press(RIGHT_SOFT);
        waitScreen(0);
        assertFalse(MenuScreen.overlayActive);
        // Quick game, resume (action 20), then the title screen (action 21).
        startQuickGame();
        assertEquals(0, GameWorld.worldMode);
        press(RIGHT_SOFT);
        waitScreen(6);
        choose(0, -1);
        waitWorld();
        press(RIGHT_SOFT);
        waitScreen(6);
        choose(6, 14);
        assertEquals(3, GameMain.gameState);
    }
}
