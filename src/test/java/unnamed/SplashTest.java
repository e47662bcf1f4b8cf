package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The About splash shows its image, name and version; a key goes back. */
public class SplashTest extends GameTestBase {
    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        startGame();
        reachMainMenu();
        choose(3, 9);
        waitFor("the splash image", () -> MenuScreen.splashImage != null);
        assertEquals("Program", HudPanel.fields[5]);
        assertEquals("1.0.0", HudPanel.fields[6]);
        press(FIRE);
        waitScreen(0);
        assertEquals(3, MenuScreen.selectedIndex);
    }
}
