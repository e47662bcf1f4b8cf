package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the game in this JVM as MicroEmulator does (Headless, --rms memory, the .jad's
 * properties) and plays it through the canvas's key events. Surefire gives each test class a JVM
 * of its own, so each class starts one fresh game.
 */
public abstract class GameTestBase {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int CLEAR = -8;

    static GameMain canvas;

    /** Starts the game with Program.jad, less the properties named in without. */
    static void startGame(final String... without) throws Exception {
        final List<String> lines = new ArrayList<>();
        for (final String line : Files.readAllLines(new File("Program.jad").toPath(), StandardCharsets.UTF_8)) {
            boolean keep = true;
            for (final String name : without) {
                keep &= !line.startsWith(name + ":");
            }
            if (keep) {
                lines.add(line);
            }
        }
        final File jad = File.createTempFile("program", ".jad");
        jad.deleteOnExit();
        Files.write(jad.toPath(), lines, StandardCharsets.UTF_8);
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", jad.getPath(), "unnamed.GameMidlet" });
        waitFor("the first screen", () -> GameMain.running && MenuScreen.currentMenu != null);
        canvas = (GameMain) Display.getDisplay(GameMain.midlet).getCurrent();
    }

    /** Once the game has quit, starts it again in the same emulator, whose record store stays. */
    static void relaunch() {
        waitFor("the game to end", () -> !GameMain.running);
        final MIDlet old = GameMain.midlet;
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        waitFor("the game to start again", () -> GameMain.midlet != old && GameMain.running);
        canvas = (GameMain) Display.getDisplay(GameMain.midlet).getCurrent();
    }

    /** Starts the game server's stand-in from stubs/ on the port of the .jad's Server-URL. */
    static Process startServer() throws Exception {
        final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process server = new ProcessBuilder(java, "stubs/GameServer.java", "8642").inheritIO().start();
        final long end = System.currentTimeMillis() + 30000;
        while (true) {
            try (Socket probe = new Socket("localhost", 8642)) {
                return server;
            } catch (Exception notYet) {
                if (System.currentTimeMillis() > end) {
                    server.destroy();
                    throw notYet;
                }
                sleep(100);
            }
        }
    }

    /** Stops the stand-in and waits until it is gone. */
    static void stopServer(final Process server) throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Waits up to ten seconds for a condition. */
    static void waitFor(final String what, final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + " (screen " + screen() + ")");
            }
            sleep(20);
        }
    }

    static void sleep(final long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Id of the open screen, -1 while none is. */
    static int screen() {
        final short[] menu = MenuScreen.currentMenu;
        return (menu == null) ? -1 : menu[0];
    }

    /** Presses and releases a key, leaving the game a few updates for each. */
    static void press(final int keyCode) {
        canvas.keyPressed(keyCode);
        sleep(120);
        canvas.keyReleased(keyCode);
        sleep(120);
    }

    /** Waits until the given screen is open and the menu has settled on it. */
    static void waitScreen(final int id) {
        waitFor("screen " + id, () -> screen() == id && !MenuScreen.requestTimeoutPending);
        sleep(100);
    }

    /** Moves the selection on the open screen to row index by the arrow keys. */
    static void selectRow(final int index) {
        for (int guard = 0; MenuScreen.selectedIndex != index && guard < 25; ++guard) {
            press(MenuScreen.selectedIndex < index ? DOWN : UP);
        }
        assertEquals("selected row", index, MenuScreen.selectedIndex);
    }

    /** Selects a row, confirms it with the left softkey and waits for the screen it opens. */
    static void choose(final int index, final int nextScreen) {
        selectRow(index);
        press(LEFT_SOFT);
        waitScreen(nextScreen);
    }

    /** Goes through the first launch, answering English and no sound, to the main menu. */
    static void reachMainMenu() {
        waitScreen(16);
        choose(0, 15);
        choose(1, 37);
        press(LEFT_SOFT);
        waitScreen(14);
        press(FIRE);
        waitScreen(0);
    }

    /** From the main menu, starts a quick game and waits for its first hand. */
    static void startQuickGame() {
        choose(0, 12);
        choose(0, 1);
        selectRow(0);
        press(LEFT_SOFT);
        waitWorld();
    }

    /** Waits until the world runs a dealt hand with no menu open. */
    static void waitWorld() {
        waitFor("the world", () -> MenuScreen.currentMenu == null && GameWorld.phase == 4 && GameMain.gameState == 4);
    }
}
