/*
 * The game canvas and its loop. run() loads the fonts, images, stored flags and texts, opens the
 * first screen through MenuScreen's routing, then updates about 20 times a second: the menu, or
 * the world while no menu is open, and a repaint when something changed. All game state is
 * static and shared with MenuScreen, GameWorld and RequestThread; the flags and the saved world
 * are kept in the record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * One instance is the canvas the MIDlet shows; everything else is static.
 */
public final class GameMain extends Canvas implements Runnable
{
    /**
     * The running MIDlet, for app properties, platform requests and quitting.
     */
    public static MIDlet midlet;
    /**
     * Canvas size in pixels.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * True once the resources are loaded; painting draws nothing before.
     */
    public static boolean canDraw;
    /**
     * Game flags read by the menu tables and the actions: 0 sound on, 1 language choice offered,
     * 2 chosen language + 1, 3 table game under way, 5 demo mode; 4, 9, 16 and 18 are set by
     * actions.
     */
    public static final int[] flags;
    /**
     * 0 the font of rows, 1 the font of titles.
     */
    public static GameFont[] fonts;
    /**
     * The font whose text table the code reads texts from.
     */
    public static GameFont textTable;
    /**
     * Names of the shipped languages, as screen 16 lists them.
     */
    public static final String[] itemNames;
    /**
     * Codes of the shipped languages, naming their text resources /text_{code}.txt.
     */
    private static final String[] languageCodes;
    /**
     * Per language, the app property holding the first-run notice.
     */
    public static final String[] loaderNames;
    /**
     * Index of the language in use.
     */
    public static int languageIndex;
    /**
     * False until the sound question is answered.
     */
    public static boolean dataReady;
    /**
     * True until the first-run path of the start-up routing has run.
     */
    public static boolean firstRun;
    /**
     * 2 start-up routing, 3 menus, 4 world.
     */
    public static int gameState;
    /**
     * Set by checkSaved: true when a world is saved.
     */
    public static boolean hasSave;
    /**
     * The sound player.
     */
    public static ListView listView;
    /**
     * Track the player is meant to play, -1 for none.
     */
    public static int listState;
    /**
     * The MIDlet's name and version, shown by the About screen.
     */
    public static String midletName;
    public static String midletVersion;
    /**
     * Key bits of the left and right softkeys, for action 6.
     */
    public static final int leftSoftkeyMask = 131072;
    public static final int rightSoftkeyMask = 262144;
    /**
     * Set by an interruption; the next menu update opens screen 17.
     */
    public static boolean needsReload;
    /**
     * Set whenever the screen must be drawn again.
     */
    public static boolean repaintNeeded;
    /**
     * True while the in-game menu is open over the world, so back returns to the world.
     */
    public static boolean screenChangePending;
    /**
     * The loop runs while this is true.
     */
    public static boolean running;
    /**
     * True once the world asked for its music.
     */
    private static boolean musicOn;
    
    static {
        flags = new int[20];
        itemNames = new String[] { "English", "Fran\u00e7ais" };
        languageCodes = new String[] { "en", "fr" };
        loaderNames = new String[] { "Notice-en", "Notice-fr" };
    }
    
    /**
     * Makes the full-screen canvas, so the softkeys arrive as keys.
     */
    public GameMain() {
        setFullScreenMode(true);
    }
    
    /**
     * Loads everything, opens the first screen, then runs the loop until the game quits.
     */
    public void run() {
        GameMain.screenWidth = getWidth();
        GameMain.screenHeight = getHeight();
        GameMain.fonts = new GameFont[] { new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), 16777215), new GameFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 16776960) };
        GameMain.textTable = GameMain.fonts[0];
        MenuResources.loadImages();
        final byte[] stored = readRecord("flags");
        if (stored != null) {
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
                for (int i = 0; i < GameMain.flags.length; ++i) {
                    GameMain.flags[i] = in.readInt();
                }
            }
            catch (IOException ex) {}
        }
        GameMain.languageIndex = ((GameMain.flags[2] > 0) ? (GameMain.flags[2] - 1) : 0);
        applyLanguage();
        GameMain.listView = new ListView();
        GameMain.listView.setEnabled(GameMain.flags[0] == 1);
        GameMain.listState = -1;
        GameMain.midletName = GameMain.midlet.getAppProperty("MIDlet-Name");
        GameMain.midletVersion = GameMain.midlet.getAppProperty("MIDlet-Version");
        RequestThread.online = (GameMain.midlet.getAppProperty("Server-URL") != null);
        MenuScreen.setPanelBounds(700, 2500, 8600, 5000);
        GameMain.gameState = 2;
        GameMain.firstRun = true;
        GameMain.dataReady = false;
        GameMain.flags[1] = ((GameMain.itemNames.length > 1) ? 1 : 0);
        GameMain.canDraw = true;
        GameMain.running = true;
        MenuScreen.showScreen(-1);
        while (GameMain.running) {
            final long start = System.currentTimeMillis();
            KeyInput.update();
            MenuScreen.updateMenu();
            if (MenuScreen.currentMenu == null && GameMain.running) {
                GameWorld.tick();
                if (GameMain.musicOn && GameMain.flags[0] == 1 && GameMain.listState != 1) {
                    GameMain.listState = 1;
                    GameMain.listView.start(1);
                }
                if (KeyInput.isDown(GameMain.rightSoftkeyMask) != 0) {
                    GameMain.screenChangePending = true;
                    MenuScreen.showScreen(6);
                    setState(3);
                }
            }
            if (GameMain.repaintNeeded) {
                GameMain.repaintNeeded = false;
                repaint();
            }
            try {
                Thread.sleep(Math.max(1L, 50L - (System.currentTimeMillis() - start)));
            }
            catch (InterruptedException ex) {}
        }
    }
    
    /**
     * Clears the screen and draws the menu, or the world while no menu is open, then the HUD.
     */
    protected void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (!GameMain.canDraw) {
            return;
        }
        if (MenuScreen.currentMenu != null) {
            MenuScreen.updateMenuPaint(graphics);
        }
        else {
            GameWorld.paint(graphics);
        }
        graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        HudPanel.paint(graphics);
    }
    
    /**
     * Game action of a key, 0 for a key that has none.
     */
    private int gameActionOf(final int keyCode) {
        try {
            return getGameAction(keyCode);
        }
        catch (IllegalArgumentException ex) {
            return 0;
        }
    }
    
    /**
     * Hands a key press to KeyInput.
     */
    protected void keyPressed(final int keyCode) {
        KeyInput.keyPressed(keyCode, gameActionOf(keyCode));
    }
    
    /**
     * Hands a key release to KeyInput.
     */
    protected void keyReleased(final int keyCode) {
        KeyInput.keyReleased(keyCode, gameActionOf(keyCode));
    }
    
    /**
     * An interruption (a call, another screen): the next update opens screen 17, and from the
     * world back will return to it.
     */
    protected void hideNotify() {
        if (MenuScreen.currentMenu == null) {
            GameMain.screenChangePending = true;
        }
        GameMain.needsReload = true;
    }
    
    /**
     * Ends the loop and the MIDlet.
     */
    public static void quitGame() {
        GameMain.running = false;
        GameMain.listView.stop();
        GameMain.midlet.notifyDestroyed();
    }
    
    /**
     * Loads the texts of the language languageIndex names.
     */
    public static void applyLanguage() {
        GameFont.loadTexts("/text_" + GameMain.languageCodes[GameMain.languageIndex] + ".txt");
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Sets the game state: 2 start-up routing, 3 menus, 4 world.
     */
    public static void setState(final int state) {
        GameMain.gameState = state;
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Hands the screen to the world: the menu closes, then the state changes as setState does.
     */
    public static void setScreenMode(final int mode) {
        MenuScreen.currentMenu = null;
        MenuScreen.stackTop = -1;
        setState(mode);
    }
    
    /**
     * Goes back to the world the in-game menu was opened from.
     */
    public static void restart() {
        KeyInput.reset();
        setScreenMode(4);
    }
    
    /**
     * Turns the world's music on or off.
     */
    public static void setMusic(final boolean on) {
        GameMain.musicOn = on;
    }
    
    /**
     * Stores the flags, or with true the world, in the record store.
     */
    public static void refreshView(final boolean world) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            if (world) {
                out.writeInt(GameWorld.worldMode);
                out.writeInt(GameWorld.worldX);
                out.writeInt(GameWorld.worldIndex);
                out.writeInt(GameWorld.worldSelection);
                out.writeInt(GameWorld.pageIndex);
                out.writeInt(GameWorld.phase);
                out.writeInt(GameWorld.cursorA);
                out.writeInt(GameWorld.cursorB);
                for (int slot = 0; slot < 6; ++slot) {
                    out.writeInt(GameWorld.slots[slot].state);
                    out.writeInt(GameWorld.slots[slot].values[0]);
                    out.writeInt(GameWorld.slots[slot].values[1]);
                }
                for (int i = 0; i < 5; ++i) {
                    out.writeInt(GameWorld.extraSlots[i]);
                }
            }
            else {
                for (int i = 0; i < GameMain.flags.length; ++i) {
                    out.writeInt(GameMain.flags[i]);
                }
            }
        }
        catch (IOException ex) {}
        writeRecord(world ? "save" : "flags", bytes.toByteArray());
    }
    
    /**
     * Sets hasSave to whether a world is saved.
     */
    public static void checkSaved() {
        GameMain.hasSave = (readRecord("save") != null);
    }
    
    /**
     * Reads the saved world back into GameWorld, in the order refreshView wrote it.
     */
    public static void loadSave() {
        try {
            final DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("save")));
            GameWorld.worldMode = in.readInt();
            GameWorld.worldX = in.readInt();
            GameWorld.worldIndex = in.readInt();
            GameWorld.worldSelection = in.readInt();
            GameWorld.pageIndex = in.readInt();
            GameWorld.phase = in.readInt();
            GameWorld.cursorA = in.readInt();
            GameWorld.cursorB = in.readInt();
            for (int slot = 0; slot < 6; ++slot) {
                GameWorld.slots[slot].state = in.readInt();
                GameWorld.slots[slot].values[0] = in.readInt();
                GameWorld.slots[slot].values[1] = in.readInt();
            }
            for (int i = 0; i < 5; ++i) {
                GameWorld.extraSlots[i] = in.readInt();
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Deletes the saved world.
     */
    public static void clearSave() {
        try {
            RecordStore.deleteRecordStore("save");
        }
        catch (Exception ex) {}
    }
    
    /**
     * Returns the one record of a store, null when the store does not exist or is empty.
     */
    private static byte[] readRecord(final String name) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getRecord(1);
            }
            finally {
                store.closeRecordStore();
            }
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Makes data the one record of a store, creating the store when needed.
     */
    private static void writeRecord(final String name, final byte[] data) {
        try {
            final RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            }
            else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception ex) {}
    }
}
