package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The first launch routes through language, sound and the notice to the main menu. */
public class StartTest extends GameTestBase {
    @Test
    public void firstLaunchReachesTheMainMenu() throws Exception {
        startGame();
        reachMainMenu();
        assertEquals(1, GameMain.flags[2]);
        assertEquals(3, GameMain.gameState);
    }
}
