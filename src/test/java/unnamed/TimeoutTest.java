/*
 * Holds the game's port on loopback with a socket that is never accepted, so the request hangs.
 * The test checks that the right soft key leaves screen 56 in place. It also checks that screen 42
 * appears no earlier than 30 s after RequestThread.startMillis.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import org.junit.Test;

/** A server that never answers leaves the wait screen deaf to keys, then the error screen opens after 30 s. */
public class TimeoutTest extends GameTestBase {
    @Test
    public void silentServerOpensTheErrorScreen() throws Exception {
        // The try-with-resources keeps the port taken for the whole test and closes it even when
        // an assertion fails. Its backlog lets connections wait there unanswered.
        try (ServerSocket silent = new ServerSocket(8642, 5, InetAddress.getLoopbackAddress())) {
            startGame();
            reachMainMenu();
            choose(1, 32);
            selectRow(3);
            press(LEFT_SOFT);
            waitFor("the wait screen", () -> screen() == 56 && MenuScreen.loadingActive);
            press(RIGHT_SOFT);
            assertEquals(56, screen());
            // A 40 s cap leaves 10 s of margin over the 30 s timeout, so a stuck game fails the
            // assertion below instead of hanging the build.
            final long end = System.currentTimeMillis() + 40000;
            while (screen() != 42 && System.currentTimeMillis() < end) {
                sleep(200);
            }
            assertEquals(42, screen());
            assertTrue(System.currentTimeMillis() - RequestThread.startMillis >= 30000);
        }
    }
}
