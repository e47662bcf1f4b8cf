package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The sound question counts down and answers by itself; the options turn sound on. */
public class SoundTest extends GameTestBase {
    @Test
    public void countdownThenSoundAndHints() throws Exception {
        startGame();
        waitScreen(16);
        choose(0, 15);
        assertNotNull(HudPanel.fields[2]);
        assertEquals(1, MenuScreen.selectedIndex);
        // With sound off stored, the timeout moves the cursor back to No before it fires.
        press(UP);
        assertEquals(0, MenuScreen.selectedIndex);
        waitScreen(37);
        assertEquals(0, GameMain.flags[0]);
        assertTrue(GameMain.dataReady);
        press(LEFT_SOFT);
        waitScreen(14);
        press(FIRE);
        waitScreen(0);
        choose(2, 2);
        // Both rows redisplay the screen, showing the row that now matches the flag.
        choose(0, 2);
        waitFor("Sound off", () -> MenuScreen.currentMenu[13 + 1] == 36);
        assertEquals(1, GameMain.flags[0]);
        choose(2, 2);
        waitFor("Hints off", () -> MenuScreen.currentMenu[13 + 2 * 6 + 1] == 39);
        assertEquals(1, GameMain.flags[16]);
    }
}
