/*
 * Picks French through the language list and checks the stored flag, the main-menu title and the
 * Back text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The language list switches every text and, once chosen, offers Back. */
public class LanguageTest extends GameTestBase {
    @Test
    public void frenchSwitchesTheTexts() throws Exception {
        startGame();
        reachMainMenu();
        assertEquals("Main menu", GameMain.textTable.getText(1));
        choose(2, 2);
        choose(1, 16);
        // Text 134 is the one the last assertion reads as Retour, so key slot 1 already shows Back
        // while the list is open.
        assertEquals(134, KeyInput.peekKey(1));
        choose(1, 2);
        assertEquals(2, GameMain.flags[2]);
        assertEquals("Menu principal", GameMain.textTable.getText(1));
        assertEquals("Retour", GameMain.textTable.getText(134));
    }
}
