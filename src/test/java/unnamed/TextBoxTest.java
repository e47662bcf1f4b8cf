package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A text box wraps a long text, scrolls it and confirms its row's action. */
public class TextBoxTest extends GameTestBase {
    @Test
    public void helpScrollsAndConfirms() throws Exception {
        startGame();
        reachMainMenu();
        choose(4, 3);
        assertEquals(0, MenuResources.menuType);
        press(DOWN);
        press(DOWN);
        assertEquals(2, MenuResources.boxFirstLine);
        press(UP);
        assertEquals(1, MenuResources.boxFirstLine);
        press(LEFT_SOFT);
        waitScreen(0);
        assertEquals(4, MenuScreen.selectedIndex);
    }
}
