package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** A table game left to the main menu is saved, offered after a restart and deleted. */
public class SaveTest extends GameTestBase {
    @Test
    public void tableGameSurvivesARestartUntilDeleted() throws Exception {
        startGame();
        reachMainMenu();
        choose(0, 12);
        choose(0, 1);
        choose(1, 7);
        selectRow(0);
        press(LEFT_SOFT);
        waitFor("the table", () -> MenuScreen.currentMenu == null && GameWorld.phase == 4);
        assertEquals(1, GameMain.flags[3]);
        assertEquals(22, GameWorld.worldIndex);
        final int chips = GameWorld.worldX;
        assertEquals(1000 - 100 - 10, chips);
        press(RIGHT_SOFT);
        waitScreen(6);
        choose(5, 0);
        // Quit through the main menu's back key and Yes, then start again: the language is kept.
        press(RIGHT_SOFT);
        waitScreen(10);
        choose(0, 10);
        relaunch();
        waitScreen(15);
        GameWorld.worldX = 0;
        choose(1, 14);
        assertEquals(chips, GameWorld.worldX);
        press(FIRE);
        waitScreen(0);
        choose(0, 12);
        choose(0, 1);
        assertEquals(15, MenuScreen.currentMenu[13 + 1]);
        choose(4, 12);
        GameMain.checkSaved();
        assertFalse(GameMain.hasSave);
        assertEquals(0, GameMain.flags[3]);
    }
}
