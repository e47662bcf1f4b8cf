package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Without a server the splash follows the sound question; a name and a number are typed. */
public class TextEntryTest extends GameTestBase {
    @Test
    public void nameAndNumberAreTypedAndSubmitted() throws Exception {
        startGame("Server-URL");
        waitScreen(16);
        choose(0, 15);
        choose(1, 14);
        press(FIRE);
        waitScreen(0);
        choose(1, 31);
        // An empty name is not submitted.
        press(LEFT_SOFT);
        sleep(500);
        assertEquals(31, screen());
        // 4 twice cycles to h; 2 after the pause adds a, and does not move the cursor.
        press('4');
        press('4');
        sleep(900);
        press('2');
        assertEquals(0, MenuScreen.selectedIndex);
        sleep(900);
        press('9');
        press(CLEAR);
        assertEquals("ha", MenuResources.labels[0].toString());
        press(LEFT_SOFT);
        waitScreen(32);
        assertEquals("ha", GameWorld.pendingMessage);
        assertEquals(0, MenuResources.labels[0].length());
        // The number row takes digits only.
        choose(0, 33);
        selectRow(2);
        press('4');
        press('4');
        assertEquals("44", MenuResources.labels[1].toString());
    }
}
