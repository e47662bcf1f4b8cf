package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The notice, sign-in, the lists, a refusal and a retry, against the stand-in. */
public class OnlineTest extends GameTestBase {
    private Process server;

    @After
    public void stop() throws Exception {
        stopServer(server);
    }

    /** Types digits on the selected label row, after clearing what it held. */
    static void retype(final int row, final int length, final String keys) {
        selectRow(row);
        for (int i = 0; i < length; ++i) {
            press(CLEAR);
        }
        for (final char key : keys.toCharArray()) {
            press(key);
            sleep(900);
        }
    }

    @Test
    public void signInListsRefusalAndRetry() throws Exception {
        server = startServer();
        startGame();
        // French ships no notice, so request 27 fetches it.
        waitScreen(16);
        choose(1, 15);
        choose(1, 37);
        assertTrue(HudPanel.fields[1], HudPanel.fields[1].startsWith("Joueurs inscrits : 0."));
        press(LEFT_SOFT);
        waitScreen(14);
        press(FIRE);
        waitScreen(0);
        choose(1, 32);
        choose(0, 33);
        retype(1, 0, "2");
        retype(2, 0, "7");
        choose(3, 13);
        assertEquals("Bienvenue a (1)", GameWorld.pendingMessage);
        choose(0, 32);
        choose(1, 40);
        assertEquals(2, MenuScreen.currentMenu[12]);
        assertEquals("a", RequestThread.serverInfo.labels[0]);
        assertEquals(1, RequestThread.serverInfo.values[0]);
        assertEquals("Stand-in on port 8642", RequestThread.serverInfo.name);
        press(RIGHT_SOFT);
        waitScreen(32);
        choose(2, 40);
        assertEquals(26, RequestThread.serverInfo.ids[1]);
        press(RIGHT_SOFT);
        waitScreen(32);
        choose(3, 41);
        assertEquals("a", RequestThread.serverInfo.labels[0]);
        press(RIGHT_SOFT);
        waitScreen(32);
        // A wrong number is refused; with the server down the retry fails, once it is back it works.
        choose(0, 33);
        retype(2, 1, "8");
        choose(3, 42);
        assertTrue(RequestThread.cancelled);
        stopServer(server);
        choose(0, 42);
        server = startServer();
        choose(0, 13);
        assertEquals("Bienvenue a (1)", GameWorld.pendingMessage);
    }
}
