/*
 * Runs a menu system driven by data tables. showScreen loads one screen's table from a cache,
 * filters its rows by game flags into one shared buffer, sizes the panel and starts the opening
 * animation. updateMenu is called once per tick: it advances the timers and animations, reads
 * keys, and after a short delay hands the selected row's action to executeAction. updateMenuPaint
 * draws the current state. An 8-deep stack holds screen id, selection and first visible row, so
 * actions can open sub-screens and later return with the cursor restored through pendingSelection
 * and pendingFirstIndex. All state is static and shared with GameMain, GameWorld, RequestThread
 * and MenuResources, and updateMenu and painting do nothing useful until showScreen has set
 * currentMenu.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static members; every entry point reads and writes the shared fields below rather
 * than instance state.
 */
public final class MenuScreen
{
    /**
     * Always refers to rowBuffer once showScreen has run, never to a menuCache entry, so edits
     * made here (row countdowns, the server-list row count) leave the cached table as it was; null
     * means no menu is active.
     */
    public static short[] currentMenu;
    /**
     * Raw per-screen tables indexed by screen id, each read from the menu resource the first time
     * it is needed; with 62 slots, screen ids must stay below 62.
     */
    public static short[][] menuCache;
    /**
     * Index into the filtered rows of currentMenu; row fields start at 13 + selectedIndex * 6.
     */
    public static int selectedIndex;
    /**
     * Row that was selected before the last move, or -1; painting shrinks its highlight while
     * blinkTimer runs.
     */
    public static int previousIndex;
    /**
     * Counts from 5 down to 0 after a selection change and drives the growing and shrinking
     * highlight bars; it only ticks once flashTimer is below 8.
     */
    public static int blinkTimer;
    /**
     * Current panel height in pixels used for clipping and borders; starts at the title row height
     * and is eased toward targetScrollOffset, which makes the panel open downward.
     */
    public static int scrollOffset;
    /**
     * Full panel height computed by showScreen; the highlight and the scroll indicators are drawn
     * only after scrollOffset has reached it.
     */
    public static int targetScrollOffset;
    /**
     * Per-update countdown that starts at 8 plus 2 per drawn row, so it lasts as long as the last
     * row's staggered reveal; the highlight stays hidden while it is 8 or more.
     */
    public static int flashTimer;
    /**
     * Filtered index of the first scrolling row shown below any fixed header rows; upward moves
     * never push it below headerRowCount.
     */
    public static int firstVisibleIndex;
    /**
     * With the next two arrays, an 8-entry stack indexed by stackTop holding screen id, selection
     * and first visible row.
     */
    private static int[] stackScreens;
    private static int[] stackSelections;
    private static int[] stackFirstIndices;
    /**
     * Values that popState hands to the next showScreen of a different screen id; showScreen uses
     * them instead of the table defaults and then resets both to -1.
     */
    private static int pendingSelection;
    private static int pendingFirstIndex;
    /**
     * Top of the screen stack, -1 when empty; actions that leave the menu tree set it back to -1.
     */
    public static int stackTop;
    /**
     * Seconds left from header field 7, mirrored in HUD field 2; when it reaches zero the selected
     * row's action is scheduled.
     */
    private static int timeLeft;
    /**
     * Reference time for the countdown; it moves forward by exactly 1000 per second counted, so a
     * late update does not shift later ticks.
     */
    public static long lastTickMillis;
    /**
     * Updates left before executeAction runs; while it is positive, input is ignored and the
     * highlight colour alternates with its lowest bit.
     */
    private static int actionDelay;
    /**
     * Panel rectangle in pixels, set by setPanelBounds.
     */
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    /**
     * Gap in pixels around the title and below each row.
     */
    private static int padding;
    /**
     * Number of kept rows whose field 4 is non-zero, recounted on every showScreen; these rows are
     * drawn above the scrolling window and cannot be selected.
     */
    private static int headerRowCount;
    /**
     * Index into GameMain.fonts for screen titles.
     */
    public static int titleFontIndex;
    /**
     * Index into GameMain.fonts for row text.
     */
    public static int itemFontIndex;
    /**
     * Number of item rows that fit in the panel, computed by showScreen.
     */
    private static int visibleRowCount;
    /**
     * Scratch buffer for composed text, shared with HUD updates and row painting; each user clears
     * it first.
     */
    public static StringBuffer textBuffer;
    /**
     * Only destination for filtered menus: 13 header shorts plus room for 20 rows of 6 shorts.
     */
    private static final short[] rowBuffer;
    /**
     * While true, updateMenu ignores all input and only waits for the 30-second request timeout.
     */
    public static boolean requestTimeoutPending;
    /**
     * Set when the world is entered through action 20 and cleared by actions 9 and 15.
     */
    public static boolean inMainMenu;
    public static boolean quitRequested;
    /**
     * Loaded on first use for splash-type menus and released just before an action runs.
     */
    public static Image splashImage;
    /**
     * While true, updateMenu ticks GameWorld instead of the menu and painting shows the world over
     * black; the back key clears it and opens screen 0.
     */
    public static boolean overlayActive;
    /**
     * Latched when the confirm key is seen before data is ready; action 10 then stores its
     * argument into flags[0].
     */
    private static boolean confirmKeyHeld;
    public static int selectionMode;
    public static boolean paused;
    /**
     * Screen id to open at the start of the next update, -1 for none.
     */
    public static int queuedScreen;
    public static boolean startingUp;
    /**
     * While set, painting shows a localized wait message inside the panel instead of rows.
     */
    public static boolean loadingActive;
    public static boolean retryPending;
    public static boolean loadingShown;
    /**
     * One colour per one-pixel border layer; the array length also sets how far the border and
     * corner pieces sit outside the panel.
     */
    private static final int[] borderColors;
    
    static {
        // Initial state: empty stack, no pending restore, no queued screen, and no previous row
        // for the highlight animation.
        MenuScreen.menuCache = new short[62][];
        MenuScreen.previousIndex = -1;
        MenuScreen.stackScreens = new int[8];
        MenuScreen.stackSelections = new int[8];
        MenuScreen.stackFirstIndices = new int[8];
        MenuScreen.pendingSelection = -1;
        MenuScreen.pendingFirstIndex = -1;
        MenuScreen.stackTop = -1;
        MenuScreen.headerRowCount = 0;
        MenuScreen.titleFontIndex = 1;
        MenuScreen.itemFontIndex = 0;
        MenuScreen.textBuffer = new StringBuffer();
        rowBuffer = new short[133];
        MenuScreen.requestTimeoutPending = false;
        MenuScreen.inMainMenu = false;
        MenuScreen.quitRequested = false;
        MenuScreen.splashImage = null;
        MenuScreen.overlayActive = false;
        MenuScreen.confirmKeyHeld = false;
        MenuScreen.selectionMode = 0;
        MenuScreen.paused = false;
        MenuScreen.queuedScreen = -1;
        MenuScreen.startingUp = false;
        MenuScreen.loadingActive = false;
        MenuScreen.retryPending = false;
        MenuScreen.loadingShown = false;
        borderColors = new int[] { 13549741, 16777095, 9406113 };
    }
    
    /**
     * Converts bounds given in hundredths of a percent of the screen into pixels; with a
     * 240-pixel-wide screen, x = 700 gives 700 * 240 / 10000 = 16 and w = 8600 gives 206, because
     * integer division rounds down.
     */
    public static void setPanelBounds(final int x, final int y, final int w, final int h) {
        MenuScreen.panelX = x * GameMain.screenWidth / 10000;
        MenuScreen.panelY = y * GameMain.screenHeight / 10000;
        MenuScreen.panelWidth = w * GameMain.screenWidth / 10000;
        MenuScreen.panelHeight = h * GameMain.screenHeight / 10000;
        MenuScreen.padding = 4;
    }
    
    /**
     * Builds the visible row list for a screen. The raw table has a 13-short header and 7-short
     * rows; rows whose condition fails are dropped, and kept rows are written as 6 shorts into
     * rowBuffer, whose field 12 ends up holding the kept count. headerRowCount is added to here,
     * so callers must zero it first.
     */
    private static short[] loadMenuRows(final int screenId) {
        if (MenuScreen.menuCache[screenId] == null) {
            MenuScreen.menuCache[screenId] = MenuResources.loadTable("/menu.bin", screenId);
        }
        // Copies the header unchanged; field 12 is then zeroed so it can count kept rows while the
        // loop reads the original count from the cache.
        System.arraycopy(MenuScreen.menuCache[screenId], 0, MenuScreen.rowBuffer, 0, 13);
        MenuScreen.rowBuffer[12] = 0;
        int srcPos = 13;
        int dstPos = 13;
        // srcPos and rowBase both start at 13 and grow by 7 per row, so they always point to the
        // same raw row.
        for (int row = 0; row < MenuScreen.menuCache[screenId][12]; ++row) {
            // Screen 16 keeps no more rows than GameMain.itemNames has entries.
            if (screenId == 16 && row >= GameMain.itemNames.length) {
                srcPos += 7;
            }
            else {
                final int rowBase = 13 + row * 7;
                // Field 5 is a flag index, or -1 for an unconditional row; the row is kept only
                // when that flag equals field 6. Example: fields 5 and 6 = (3, 1) keep the row
                // only while flags[3] == 1.
                final short flagValue = MenuScreen.menuCache[screenId][rowBase + 5];
                if (flagValue != -1 && GameMain.flags[flagValue] != MenuScreen.menuCache[screenId][rowBase + 6]) {
                    srcPos += 7;
                }
                else {
                    // Copies fields 0..5 and drops field 6; field 5 (the flag index) comes along
                    // and is later reused as the row's reveal countdown.
                    System.arraycopy(MenuScreen.menuCache[screenId], srcPos, MenuScreen.rowBuffer, dstPos, 6);
                    // Rows with a non-zero field 4 count as fixed header rows for scrolling and
                    // selection.
                    MenuScreen.headerRowCount += ((MenuScreen.menuCache[screenId][rowBase + 4] != 0) ? 1 : 0);
                    dstPos += 6;
                    srcPos += 7;
                    ++MenuScreen.rowBuffer[12];
                }
            }
        }
        // Always the same shared array, so a new call replaces the contents the previous menu was
        // using.
        return MenuScreen.rowBuffer;
    }
    
    /**
     * Opens a screen by id, or routes by game state when given -1, which is also what popState
     * returns on an empty stack. For a real id it reloads rows, recomputes layout, sets the
     * selection only when the screen id changed, sets up the row-reveal and panel-open animations
     * and the countdown, and rebinds the key slots. Calling it again with the current id redraws
     * without moving the cursor.
     */
    public static void showScreen(int screenId) {
        // Routing only happens in game state 2; in any other state a -1 request changes nothing.
        if (screenId == -1) {
            if (GameMain.gameState == 2) {
                // Screen 16 takes priority while flags[1] is 1 and flags[2] is still 0.
                if (GameMain.flags[1] == 1 && GameMain.flags[2] == 0) {
                    showScreen(16);
                    return;
                }
                if (!GameMain.dataReady) {
                    showScreen(15);
                    return;
                }
                // First-run path: flags[5] becomes 1 only when the demo-mode application property
                // equals "Y", and in that case the online check is skipped and screen 14 opens.
                if (GameMain.firstRun) {
                    GameMain.firstRun = false;
                    final String appProperty = GameMain.midlet.getAppProperty("UNITYDEMOMODE");
                    GameMain.flags[5] = ((appProperty != null && appProperty.equals("Y")) ? 1 : 0);
                    int nextScreen;
                    if (GameMain.flags[5] == 0 && RequestThread.online) {
                        AppLoader.load(GameMain.midlet, GameMain.loaderNames[GameMain.languageIndex]);
                        // When checkOnline is true, the request screen 56 is shown and request 27
                        // runs in the background; otherwise the stored response text is placed in
                        // HUD field 1 and screen 37 opens.
                        if (RequestThread.checkOnline()) {
                            showScreen(56);
                            new RequestThread(27, null, null, 0).start();
                            return;
                        }
                        MenuScreen.textBuffer.setLength(0);
                        GameWorld.appendText(MenuScreen.textBuffer, RequestThread.responseText.toString());
                        HudPanel.setField(1, MenuScreen.textBuffer.toString());
                        nextScreen = 37;
                    }
                    else {
                        nextScreen = 14;
                    }
                    showScreen(nextScreen);
                    // State 3 is set after the screen is chosen on both first-run and later paths.
                    GameMain.setState(3);
                }
                else {
                    showScreen(0);
                    GameMain.setState(3);
                }
            }
            return;
        }
        // Zeroed before loadMenuRows adds to it, and only for a real id, so that a -1 request
        // outside state 2 leaves the current menu as it is.
        MenuScreen.headerRowCount = 0;
        MenuScreen.previousIndex = -1;
        MenuScreen.blinkTimer = 5;
        // The old id has to be read now, because loadMenuRows overwrites the same buffer that
        // currentMenu points to.
        short prevMenuId = -1;
        if (MenuScreen.currentMenu != null) {
            prevMenuId = MenuScreen.currentMenu[0];
        }
        if (screenId == 9) {
            HudPanel.setField(5, GameMain.midletName);
            HudPanel.setField(6, GameMain.midletVersion);
        }
        if (screenId == 0 && GameMain.listView != null && (!GameMain.listView.listReady || GameMain.listState != 0)) {
            GameMain.listState = 0;
            GameMain.listView.start(0);
        }
        MenuScreen.currentMenu = loadMenuRows(screenId);
        // Header fields 8 to 11 are panel x, y, width and height in the units of setPanelBounds;
        // -1 means use the default.
        final short boundX = MenuScreen.currentMenu[8];
        final short boundY = MenuScreen.currentMenu[9];
        final short boundW = MenuScreen.currentMenu[10];
        final short boundH = MenuScreen.currentMenu[11];
        // If all four are -1 the panel keeps its previous bounds; otherwise missing values use
        // 700, 2500, 8600 and 5000, so (-1, 3000, -1, -1) gives setPanelBounds(700, 3000, 8600,
        // 5000).
        if (boundX != -1 || boundY != -1 || boundW != -1 || boundH != -1) {
            setPanelBounds((boundX == -1) ? 700 : boundX, (boundY == -1) ? 2500 : boundY, (boundW == -1) ? 8600 : boundW, (boundH == -1) ? 5000 : boundH);
        }
        int titleRowH = 0;
        // Header field 2 is the title text id; -1 means no title and no title row.
        if (MenuScreen.currentMenu[2] != -1) {
            titleRowH = GameMain.fonts[MenuScreen.titleFontIndex].lineHeight + (MenuScreen.padding << 1);
        }
        final int listAreaHeight = MenuScreen.panelHeight - 2 - ((MenuScreen.currentMenu[2] == -1) ? 0 : 1) * titleRowH;
        // Rows that fit after the border, title and both scroll indicator images. Example: panel
        // 160, title row 22, indicator images 6 high each, item line height 12 and padding 4 give
        // (160 - 2 - 22 - 12) / 16 = 7 rows.
        final int availableHeight = listAreaHeight - MenuResources.images[3].getHeight() - MenuResources.images[4].getHeight();
        MenuScreen.visibleRowCount = availableHeight / (GameMain.fonts[MenuScreen.itemFontIndex].lineHeight + MenuScreen.padding);
        // Selection and scroll are only reset when a different screen opens, which keeps the
        // cursor in place when an action redisplays the same screen.
        if (MenuScreen.currentMenu[0] != prevMenuId) {
            if (MenuScreen.currentMenu[1] == 4) {
                // Server-list menus (type 4) replace the row count with one more than the number
                // of server entries.
                MenuScreen.currentMenu[12] = (short)(1 + RequestThread.serverInfo.count);
            }
            final short rowCount = MenuScreen.currentMenu[12];
            final int visibleCount = (rowCount < MenuScreen.visibleRowCount) ? rowCount : MenuScreen.visibleRowCount;
            // Uses the value restored from the stack when there is one, otherwise the table
            // default in header field 5.
            MenuScreen.selectedIndex = ((MenuScreen.pendingSelection != -1) ? MenuScreen.pendingSelection : MenuScreen.currentMenu[5]);
            MenuScreen.previousIndex = -1;
            MenuScreen.firstVisibleIndex = ((MenuScreen.pendingFirstIndex != -1) ? MenuScreen.pendingFirstIndex : MenuScreen.headerRowCount);
            MenuScreen.pendingSelection = -1;
            MenuScreen.pendingFirstIndex = -1;
            // On screen 15 the default selection moves down one row unless flags[0] is 1.
            if (screenId == 15 && GameMain.flags[0] != 1) {
                ++MenuScreen.selectedIndex;
            }
            // Scrolls so the selection is the last visible row. Example: 5 visible rows, no header
            // rows, selection 7 gives first visible index 7 - 4 = 3.
            if (MenuScreen.selectedIndex >= MenuScreen.firstVisibleIndex + visibleCount - MenuScreen.headerRowCount) {
                MenuScreen.firstVisibleIndex = MenuScreen.selectedIndex - (visibleCount - 1) + MenuScreen.headerRowCount;
            }
        }
        GameMain.repaintNeeded = true;
        // Text-box menus (type 2) set up the editing box, filled from textBuffer when field 14 is
        // negative and otherwise from that text id.
        if (MenuScreen.currentMenu[1] == 2) {
            final short textArg = MenuScreen.currentMenu[14];
            if (textArg < 0) {
                MenuResources.drawTextBox(MenuScreen.panelX, MenuScreen.panelY + titleRowH, MenuScreen.panelWidth, availableHeight, MenuScreen.textBuffer, GameMain.fonts[MenuScreen.itemFontIndex]);
            }
            else {
                MenuResources.drawTextBox(MenuScreen.panelX, MenuScreen.panelY + titleRowH, MenuScreen.panelWidth, availableHeight, textArg, GameMain.fonts[MenuScreen.itemFontIndex]);
            }
        }
        // The panel starts only as tall as the title row; updateMenu then grows it toward the
        // target.
        MenuScreen.scrollOffset = titleRowH;
        final short rowsAll = MenuScreen.currentMenu[12];
        final int rowHeightAll = GameMain.fonts[MenuScreen.itemFontIndex].lineHeight + MenuScreen.padding;
        // Text-box menus always reserve the full visible row count; other menus reserve only the
        // rows they have.
        int drawRows = (rowsAll < MenuScreen.visibleRowCount) ? rowsAll : MenuScreen.visibleRowCount;
        if (MenuScreen.currentMenu[1] == 2) {
            drawRows = MenuScreen.visibleRowCount;
        }
        // Target height covers the border, the padding, the rows, both indicator images and the
        // title row.
        int contentHeight = 2 + MenuScreen.padding + rowHeightAll * drawRows + MenuResources.images[3].getHeight() + MenuResources.images[4].getHeight() + MenuScreen.padding;
        if (MenuScreen.currentMenu[2] != -1) {
            contentHeight += titleRowH;
        }
        MenuScreen.targetScrollOffset = contentHeight;
        // Header field 7 gives the countdown in seconds; zero or less means no timeout.
        MenuScreen.timeLeft = MenuScreen.currentMenu[7];
        MenuScreen.lastTickMillis = System.currentTimeMillis();
        HudPanel.setField(2, MenuScreen.timeLeft);
        MenuScreen.flashTimer = 0;
        if (screenId != 56) {
            // Staggers the reveal: each visible row's field 5 starts at 8 + 2 * slot, so with 4
            // rows the values are 8, 10, 12, 14 and flashTimer becomes 16.
            for (int slot = 0; slot < drawRows; ++slot) {
                MenuScreen.currentMenu[13 + (slot + MenuScreen.firstVisibleIndex) * 6 + 5] = (short)(8 + slot * 2);
            }
            MenuScreen.flashTimer += 8 + drawRows * 2;
        }
        else {
            // The request screen appears at full size with no reveal animation.
            MenuScreen.scrollOffset = MenuScreen.targetScrollOffset;
        }
        // On screen 13 the latest response text is passed on as GameWorld's pending message, but
        // only while online and not cancelled.
        if (RequestThread.online && !RequestThread.cancelled && screenId == 13) {
            GameWorld.pendingMessage = RequestThread.responseText.toString();
        }
        // Key slots are rebound on every change except reopening screen 6 or 17 onto itself,
        // unless a reload was requested; header fields 3 and 4 give the two slot bindings.
        if ((prevMenuId != 6 || screenId != 6) && (prevMenuId != 17 || screenId != 17) || GameMain.needsReload) {
            KeyInput.reset();
            KeyInput.setSlot(MenuScreen.currentMenu[3], 0);
            KeyInput.setSlot(MenuScreen.currentMenu[4], 1);
            // Screen 16 binds slot 1 to a fixed value once flags[2] has been set.
            if (screenId == 16 && GameMain.flags[2] != 0) {
                KeyInput.setSlot(134, 1);
            }
            GameMain.needsReload = false;
        }
    }
    
    /**
     * Per-tick menu logic. The order matters: queued screens, reload, overlay and a missing menu
     * are handled first; then the countdown and animations run; a pending action delay blocks
     * input until it fires; only then are keys read for the current menu type.
     */
    public static void updateMenu() {
        // The queued screen is opened, and input is not read until the next update.
        if (MenuScreen.queuedScreen != -1) {
            showScreen(MenuScreen.queuedScreen);
            MenuScreen.queuedScreen = -1;
            return;
        }
        // When the idle counter reaches zero, MenuResources' pending hover value is cleared.
        if (MenuResources.idleTicks > 0) {
            --MenuResources.idleTicks;
            if (MenuResources.idleTicks == 0) {
                MenuResources.pendingHover = -1;
            }
        }
        if (!GameMain.dataReady && KeyInput.isDown(131088) != 0) {
            MenuScreen.confirmKeyHeld = true;
        }
        // A reload discards the whole stack, shows screen 17 and stops the list view before any
        // other handling.
        if (GameMain.needsReload) {
            MenuScreen.stackTop = -1;
            showScreen(17);
            if (GameMain.listView != null) {
                GameMain.listView.stop();
            }
            return;
        }
        if (MenuScreen.overlayActive) {
            GameWorld.tick();
            if (KeyInput.isDown(GameMain.rightSoftkeyMask) != 0) {
                MenuScreen.overlayActive = false;
                showScreen(0);
            }
            return;
        }
        if (MenuScreen.currentMenu == null) {
            return;
        }
        // Counts at most one second per update; after a longer pause the missed seconds are caught
        // up one per update because lastTickMillis moves by 1000 each time.
        if (MenuScreen.timeLeft > 0 && System.currentTimeMillis() - MenuScreen.lastTickMillis > 1000L) {
            MenuScreen.lastTickMillis += 1000L;
            --MenuScreen.timeLeft;
            GameMain.repaintNeeded = true;
            HudPanel.setField(2, MenuScreen.timeLeft);
            // On timeout a row with action 10 first moves the cursor to match flags[0]: down when
            // its argument is 1 and flags[0] is not 1, up in the opposite case. Its action (or the
            // newly selected row's) then fires after 6 updates.
            if (MenuScreen.timeLeft <= 0) {
                final int entryBase = 13 + MenuScreen.selectedIndex * 6;
                final short actionKind = MenuScreen.currentMenu[entryBase + 2];
                final short actionArg = MenuScreen.currentMenu[entryBase + 3];
                if (actionKind == 10) {
                    if (actionArg == 1 && GameMain.flags[0] != 1) {
                        moveSelection(2);
                    }
                    else if (actionArg != 1 && GameMain.flags[0] == 1) {
                        moveSelection(1);
                    }
                }
                MenuScreen.actionDelay = 6;
            }
        }
        if (MenuScreen.flashTimer > 0) {
            --MenuScreen.flashTimer;
            GameMain.repaintNeeded = true;
        }
        if (MenuScreen.blinkTimer > 0 && MenuScreen.flashTimer < 8) {
            --MenuScreen.blinkTimer;
            GameMain.repaintNeeded = true;
        }
        // Eases the panel height toward its target by about a third of the gap, adding one when
        // that third is odd, and by at least 1. Example: gap 100 gives 33 + 1 = 34; gap 2 gives 0,
        // so the step is 1.
        if (MenuScreen.scrollOffset != MenuScreen.targetScrollOffset) {
            final int third = (MenuScreen.targetScrollOffset - MenuScreen.scrollOffset) / 3;
            final int sum = third + (third & 0x1);
            final int step = (sum == 0) ? 1 : sum;
            MenuScreen.scrollOffset += step;
            GameMain.repaintNeeded = true;
        }
        // Counts down every row's field 5; row text is drawn once the value drops below 4.
        for (int rowIdx = 0; rowIdx < MenuScreen.currentMenu[12]; ++rowIdx) {
            final int flashIdx = 13 + rowIdx * 6 + 5;
            if (MenuScreen.currentMenu[flashIdx] > 0) {
                --MenuScreen.currentMenu[flashIdx];
                GameMain.repaintNeeded = true;
            }
        }
        // While the delay runs, the rest of the update returns early, so no key can start a second
        // action.
        if (MenuScreen.actionDelay > 0) {
            --MenuScreen.actionDelay;
            GameMain.repaintNeeded = true;
            if (MenuScreen.actionDelay == 0) {
                if (MenuScreen.splashImage != null) {
                    MenuScreen.splashImage = null;
                }
                executeAction();
            }
            return;
        }
        // Used while a request is pending: after 30 seconds from RequestThread.startMillis the
        // fallback screen opens.
        if (MenuScreen.requestTimeoutPending) {
            if (System.currentTimeMillis() - RequestThread.startMillis > 30000L) {
                showScreen(RequestThread.fallbackScreen);
                MenuScreen.requestTimeoutPending = false;
                return;
            }
            return;
        }
        else {
            // Field 0 of the selected row is its row kind; kinds 2 and 6 are editable labels and
            // kind 1 rows can never be selected.
            final int entryBase = 13 + MenuScreen.selectedIndex * 6;
            final short actionKind = MenuScreen.currentMenu[entryBase + 0];
            // Text-box menus (type 2) pass keys to the MenuResources cursor, and confirm runs the
            // action at once when MenuResources.menuType is 1.
            if (MenuScreen.currentMenu[1] == 2) {
                if (MenuResources.menuType == 1 && KeyInput.isDown(131088) != 0) {
                    executeAction();
                    return;
                }
                if (KeyInput.isDown(1) != 0) {
                    MenuResources.adjustCursor(1);
                }
                else if (KeyInput.isDown(2) != 0) {
                    MenuResources.adjustCursor(0);
                }
            }
            else if (MenuScreen.currentMenu[1] == 0) {
                // Splash menus (type 0) choose their image by screen id and leave it null if
                // loading fails, in which case painting shows nothing.
                if (MenuScreen.splashImage == null) {
                    try {
                        if (MenuScreen.currentMenu[0] == 14) {
                            MenuScreen.splashImage = Image.createImage("/bbb.png");
                        }
                        else {
                            MenuScreen.splashImage = Image.createImage("/splash.png");
                        }
                    }
                    catch (Exception ex) {}
                }
                // On a splash menu only this key starts the action, and only if the row has one
                // (field 2 not -1).
                if (KeyInput.isDown(4096) != 0 && MenuScreen.currentMenu[entryBase + 2] != -1) {
                    MenuScreen.actionDelay = 6;
                }
            }
            else {
                // On an editable row the label text is shown for editing, and the selection moves
                // only with these two other keys.
                if (actionKind == 2 || actionKind == 6) {
                    MenuResources.labelType = ((actionKind == 2) ? 2 : 1);
                    MenuResources.setLabel(MenuResources.labels[MenuScreen.currentMenu[entryBase + 1]]);
                    if (KeyInput.isDown(1048576) != 0) {
                        moveSelection(1);
                    }
                    else if (KeyInput.isDown(2097152) != 0) {
                        moveSelection(2);
                    }
                }
                else if (KeyInput.isDown(1) != 0) {
                    moveSelection(1);
                }
                else if (KeyInput.isDown(2) != 0) {
                    moveSelection(2);
                }
                else if (KeyInput.isDown(4) != 0) {
                    moveSelection(4);
                }
                else if (KeyInput.isDown(8) != 0) {
                    moveSelection(8);
                }
            }
            // Confirm starts the action delay unless the row is an editable label and the other
            // key is also held; splash menus never confirm here.
            if (KeyInput.isDown(131088) != 0 && (actionKind != 2 || KeyInput.isDown(4096) == 0) && (actionKind != 6 || KeyInput.isDown(4096) == 0) && MenuScreen.currentMenu[1] != 0) {
                final int entry = 13 + MenuScreen.selectedIndex * 6;
                if (MenuScreen.currentMenu[entry + 2] != -1) {
                    // Server-list menus fire on the next update; others wait 6 updates so the
                    // highlight can flash.
                    MenuScreen.actionDelay = ((MenuScreen.currentMenu[1] == 4) ? 1 : 6);
                }
            }
            // Back returns to the stacked screen if there is one; otherwise it pushes the current
            // screen and opens screen 10, or restarts when a screen change is already pending.
            if (KeyInput.isDown(GameMain.rightSoftkeyMask) != 0 && KeyInput.peekKey(1) != -1) {
                if (MenuScreen.stackTop >= 0) {
                    showScreen(popState());
                    return;
                }
                if (!GameMain.screenChangePending) {
                    pushState();
                    showScreen(10);
                    return;
                }
                GameMain.screenChangePending = false;
                if (GameWorld.hasBackdrop) {
                    MenuResources.drawTextBox(GameWorld.backdropX, GameWorld.backdropY, GameWorld.backdropW, GameWorld.backdropH, GameWorld.backdropImage, GameMain.textTable);
                }
                GameMain.restart();
            }
            return;
        }
    }
    
    /**
     * Moves the selection one selectable row, where direction 1 goes up and 2 goes down, scrolling
     * the window when the cursor leaves it. Rows of kind 1 and fixed header rows are skipped.
     */
    private static void moveSelection(final int dir) {
        final short rowCount = MenuScreen.currentMenu[12];
        // visibleCount is at most rowCount, so scrolling works the same for menus shorter than the
        // panel.
        final int visibleCount = (rowCount < MenuScreen.visibleRowCount) ? rowCount : MenuScreen.visibleRowCount;
        MenuScreen.previousIndex = MenuScreen.selectedIndex;
        if (dir == 1) {
            int entryBase;
            // Steps upward until a selectable row is found; at index 0, or when scrolling would
            // pass the header rows, it goes back to previousIndex, so the cursor stays at the top.
            do {
                --MenuScreen.selectedIndex;
                if (MenuScreen.selectedIndex >= 0) {
                    // The window scrolls only when the menu has more rows than fit.
                    if (MenuScreen.selectedIndex < MenuScreen.firstVisibleIndex && rowCount > MenuScreen.visibleRowCount) {
                        --MenuScreen.firstVisibleIndex;
                        if (MenuScreen.firstVisibleIndex < MenuScreen.headerRowCount) {
                            MenuScreen.firstVisibleIndex = MenuScreen.headerRowCount;
                            MenuScreen.selectedIndex = MenuScreen.previousIndex;
                        }
                    }
                }
                else {
                    MenuScreen.selectedIndex = MenuScreen.previousIndex;
                }
                entryBase = 13 + MenuScreen.selectedIndex * 6;
            } while (MenuScreen.currentMenu[entryBase + 0] == 1 || MenuScreen.selectedIndex < MenuScreen.headerRowCount);
        }
        else if (dir == 2) {
            int entryBase;
            do {
                ++MenuScreen.selectedIndex;
                // Clamps at the last row, so repeated presses at the bottom leave the cursor
                // there.
                if (MenuScreen.selectedIndex >= rowCount) {
                    MenuScreen.selectedIndex = rowCount - 1;
                }
                // Scrolls one row when the cursor passes the window's last slot. Example: 5
                // visible, 1 header row and first visible 1 make 4 the last reachable index, and
                // moving to 5 sets first visible to 2.
                if (MenuScreen.selectedIndex >= MenuScreen.firstVisibleIndex + visibleCount - MenuScreen.headerRowCount) {
                    ++MenuScreen.firstVisibleIndex;
                }
                entryBase = 13 + MenuScreen.selectedIndex * 6;
            } while (MenuScreen.currentMenu[entryBase + 0] == 1 || MenuScreen.selectedIndex < MenuScreen.headerRowCount);
        }
        // The highlight animation restarts only when the index actually changed.
        if (MenuScreen.previousIndex != MenuScreen.selectedIndex) {
            MenuScreen.blinkTimer = 5;
        }
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Saves screen id, selection and first visible row; the arrays hold 8 entries, so at most 8
     * screens can be stacked.
     */
    private static void pushState() {
        ++MenuScreen.stackTop;
        MenuScreen.stackScreens[MenuScreen.stackTop] = MenuScreen.currentMenu[0];
        MenuScreen.stackSelections[MenuScreen.stackTop] = MenuScreen.selectedIndex;
        MenuScreen.stackFirstIndices[MenuScreen.stackTop] = MenuScreen.firstVisibleIndex;
    }
    
    /**
     * Returns the saved screen id and leaves its cursor in the pending fields for showScreen;
     * returns -1 on an empty stack, which showScreen handles through state routing.
     */
    private static int popState() {
        int screenId = -1;
        if (MenuScreen.stackTop >= 0) {
            screenId = MenuScreen.stackScreens[MenuScreen.stackTop];
            MenuScreen.pendingSelection = MenuScreen.stackSelections[MenuScreen.stackTop];
            MenuScreen.pendingFirstIndex = MenuScreen.stackFirstIndices[MenuScreen.stackTop];
            --MenuScreen.stackTop;
        }
        return screenId;
    }
    
    /**
     * Runs the selected row's action, with field 2 as the kind and field 3 as the argument. Kinds
     * 1 and 2 break out of the switch and open the screen given by the argument (1 pushes the
     * current screen first); every other kind returns on its own, and unknown kinds do nothing.
     */
    private static void executeAction() {
        final int entryBase = 13 + MenuScreen.selectedIndex * 6;
        final short actionKind = MenuScreen.currentMenu[entryBase + 2];
        final short actionArg = MenuScreen.currentMenu[entryBase + 3];
        switch (actionKind) {
            case 1: {
                pushState();
                break;
            }
            case 2: {
                break;
            }
            // Goes back one level; with an empty stack nothing happens.
            case 3: {
                if (MenuScreen.stackTop >= 0) {
                    showScreen(popState());
                    return;
                }
                return;
            }
            // Leaves the menus: clears the stack and currentMenu, redraws the backdrop if present
            // and restarts through GameMain.
            case 4: {
                GameMain.screenChangePending = false;
                MenuScreen.stackTop = -1;
                MenuScreen.currentMenu = null;
                KeyInput.reset();
                if (GameWorld.hasBackdrop) {
                    MenuResources.drawTextBox(GameWorld.backdropX, GameWorld.backdropY, GameWorld.backdropW, GameWorld.backdropH, GameWorld.backdropImage, GameMain.textTable);
                }
                GameMain.restart();
                return;
            }
            case 5: {
                GameMain.quitGame();
                return;
            }
            case 6: {
                // Argument 0 uses GameMain.leftSoftkeyMask and any other value uses rightSoftkeyMask;
                // a result of 2 quits, anything else returns to the stacked screen.
                if (KeyInput.consumeKey((actionArg == 0) ? GameMain.leftSoftkeyMask : GameMain.rightSoftkeyMask) == 2) {
                    GameMain.quitGame();
                    return;
                }
                showScreen(popState());
                return;
            }
            case 7: {
                return;
            }
            // Enters the world: argument -1 resets it in mode 0, any other value selects that
            // world row, takes the world index from the row's field 1 and moves worldX back by
            // that row's first value.
            case 9: {
                GameWorld.worldReady = true;
                MenuScreen.inMainMenu = false;
                GameWorld.hasBackdrop = false;
                KeyInput.reset();
                GameMain.repaintNeeded = true;
                if (actionArg == -1) {
                    GameWorld.worldMode = 0;
                    GameWorld.reset();
                }
                else {
                    GameWorld.worldMode = 1;
                    if (!RequestThread.cancelled) {
                        GameMain.flags[3] = 1;
                    }
                    GameWorld.worldSelection = actionArg;
                    GameWorld.worldIndex = MenuScreen.currentMenu[13 + MenuScreen.selectedIndex * 6 + 1];
                    GameWorld.worldX -= GameWorld.worldRows[GameWorld.worldSelection][0];
                    GameMain.refreshView(false);
                }
                MenuScreen.stackTop = -1;
                MenuScreen.currentMenu = null;
                if (GameMain.listView != null) {
                    GameMain.listState = -1;
                    GameMain.listView.stop();
                }
                // The menu is torn down before switching to screen mode 4, so updateMenu and
                // painting return early after this.
                GameMain.setScreenMode(4);
                return;
            }
            // Both kinds stop the list view and enable it when the argument is 1, and mark data
            // ready; 13 always stores the argument in flags[0], 10 only when confirm was held
            // before data was ready.
            case 10:
            case 13: {
                if (GameMain.listView != null) {
                    GameMain.listView.stop();
                    GameMain.listView.setEnabled(actionArg == 1);
                }
                if (actionKind == 13 || (actionKind == 10 && MenuScreen.confirmKeyHeld)) {
                    GameMain.flags[0] = actionArg;
                }
                GameMain.dataReady = true;
                GameMain.refreshView(false);
                // For kind 13 the list view is resumed in state 3 when a screen change is pending,
                // otherwise started in state 0.
                if (actionKind == 13 && GameMain.listView != null && (!GameMain.listView.listReady || GameMain.listState != 0)) {
                    if (GameMain.screenChangePending) {
                        GameMain.listState = 3;
                        GameMain.listView.resume(3);
                    }
                    else {
                        GameMain.listState = 0;
                        GameMain.listView.start(0);
                    }
                }
                // Kind 10 goes to screen 14 when a save exists and loads it, otherwise to -1
                // routing.
                if (actionKind == 10) {
                    GameMain.checkSaved();
                    if (GameMain.hasSave) {
                        GameMain.loadSave();
                        showScreen(14);
                    }
                    else {
                        showScreen(-1);
                    }
                    return;
                }
                // Reopening the same id keeps the cursor where it was, because showScreen resets
                // selection only on an id change.
                showScreen(MenuScreen.currentMenu[0]);
                return;
            }
            // Selects a language; flags[2] stores the index plus one, so 0 still means none
            // chosen.
            case 11: {
                GameMain.languageIndex = actionArg;
                GameMain.applyLanguage();
                GameMain.flags[2] = GameMain.languageIndex + 1;
                GameMain.refreshView(false);
                showScreen(popState());
                return;
            }
            // Back to the root menu: refreshes the view twice in world mode 1, clears the stack
            // and shows screen 0 in state 3.
            case 12: {
                if (GameWorld.worldMode == 1) {
                    GameMain.refreshView(true);
                    GameMain.refreshView(false);
                }
                GameMain.screenChangePending = false;
                MenuScreen.stackTop = -1;
                showScreen(0);
                GameMain.setState(3);
                return;
            }
            // Submits the text in label 0 as the pending message and opens screen 32; an empty
            // label does nothing.
            case 14: {
                if (MenuResources.labels[0].length() > 0) {
                    GameWorld.pendingMessage = MenuResources.labels[0].toString();
                    MenuResources.labels[0].setLength(0);
                    pushState();
                    showScreen(32);
                    return;
                }
                return;
            }
            // Selects a world slot from the argument and leaves the menu in world mode 0 with
            // entry mode 4.
            case 15: {
                MenuScreen.inMainMenu = false;
                MenuScreen.quitRequested = true;
                GameWorld.setSlot(actionArg);
                GameWorld.worldMode = 0;
                GameMain.setScreenMode(4);
                if (GameMain.listView != null) {
                    GameMain.listState = -1;
                    GameMain.listView.stop();
                }
                GameWorld.reset();
                GameWorld.entryMode = 4;
                return;
            }
            // Sets the page from the argument, sets flags[9] and opens screen 1 with the current
            // screen stacked.
            case 16: {
                GameWorld.pageIndex = actionArg;
                GameMain.flags[9] = 1;
                GameMain.refreshView(false);
                pushState();
                showScreen(1);
                return;
            }
            // Resumes the world. Every non-zero value of the 6 slots and the extra slots is
            // written to the data buffer; a zero value on an active slot (state not -1) during
            // phase 4 calls for a rebuild.
            case 20: {
                MenuScreen.inMainMenu = true;
                GameWorld.worldReady = true;
                GameWorld.hasBackdrop = false;
                GameMain.repaintNeeded = true;
                GameWorld.reset();
                GameWorld.initWorld();
                GameWorld.cursorLocked = false;
                GameWorld.tracked = false;
                GameMain.setMusic(true);
                GameWorld.dataBuffer.reset();
                int needRebuild = 0;
                for (int slot = 0; slot < 6; ++slot) {
                    if (GameWorld.slots[slot].values[0] != 0) {
                        GameWorld.dataBuffer.write(GameWorld.slots[slot].values[0]);
                    }
                    else if (GameWorld.phase == 4 && GameWorld.slots[slot].state != -1) {
                        needRebuild = 1;
                    }
                    if (GameWorld.slots[slot].values[1] != 0) {
                        GameWorld.dataBuffer.write(GameWorld.slots[slot].values[1]);
                    }
                    else if (GameWorld.phase == 4 && GameWorld.slots[slot].state != -1) {
                        needRebuild = 1;
                    }
                }
                // Extra slots are read up to the first zero, at most 5.
                for (int i = 0; i < 5 && GameWorld.extraSlots[i] != 0; ++i) {
                    GameWorld.dataBuffer.write(GameWorld.extraSlots[i]);
                }
                // Rebuild: starting after cursorB, the cursor walks round the slots, giving each
                // the next two buffered values until it returns to where it began, then advances
                // two more places.
                if (needRebuild != 0 && GameWorld.phase == 4) {
                    GameWorld.cursorA = GameWorld.cursorB;
                    GameWorld.advanceCursor();
                    GameWorld.cursorC = GameWorld.cursorA;
                    do {
                        GameWorld.slots[GameWorld.cursorA].values[0] = GameWorld.dataBuffer.read();
                        GameWorld.slots[GameWorld.cursorA].values[1] = GameWorld.dataBuffer.read();
                        GameWorld.advanceCursor();
                    } while (GameWorld.cursorC != GameWorld.cursorA);
                    GameWorld.advanceCursor();
                    GameWorld.advanceCursor();
                    GameWorld.dirty = false;
                }
                // The menu is torn down before the state change, and focus goes to whichever slot
                // cursorA ended on.
                MenuScreen.stackTop = -1;
                MenuScreen.currentMenu = null;
                if (GameMain.listView != null) {
                    GameMain.listState = -1;
                    GameMain.listView.stop();
                }
                if (GameWorld.phase == 8) {
                    GameWorld.setMode(0);
                }
                GameMain.setState(4);
                GameWorld.focusSlot(GameWorld.cursorA);
                return;
            }
            case 21: {
                GameMain.screenChangePending = false;
                MenuScreen.stackTop = -1;
                showScreen(14);
                GameMain.setState(3);
                return;
            }
            // Drops the top stack entry and clears currentMenu so that screen 1 counts as a new
            // screen with its default selection, then stacks it and opens screen 7.
            case 22: {
                GameMain.flags[3] = 0;
                popState();
                // The pending fields that popState just filled are cleared on purpose, so screen 1
                // does not reuse the saved cursor.
                MenuScreen.currentMenu = null;
                MenuScreen.pendingSelection = -1;
                MenuScreen.pendingFirstIndex = -1;
                showScreen(1);
                pushState();
                showScreen(7);
                return;
            }
            case 23: {
                GameWorld.setAction(actionArg);
                GameMain.screenChangePending = false;
                MenuScreen.stackTop = -1;
                MenuScreen.currentMenu = null;
                return;
            }
            // Opens the address made from two application properties joined together, then quits.
            case 24: {
                final StringBuffer url = new StringBuffer();
                url.append(GameMain.midlet.getAppProperty("PCS-Game-Lobby-URI"));
                url.append(GameMain.midlet.getAppProperty("PCS-Game-Main"));
                KeyInput.openUrl(url.toString());
                GameMain.quitGame();
                return;
            }
            // Requests 25 to 29 stack the current screen, show request screen 56 and start a
            // RequestThread whose request id is the action kind; 25 passes the row's text and
            // argument, and 26 passes both labels.
            case 25: {
                final String name = GameMain.textTable.getText(MenuScreen.currentMenu[entryBase + 1]);
                pushState();
                showScreen(56);
                new RequestThread(actionKind, name, null, actionArg).start();
                return;
            }
            case 26: {
                pushState();
                showScreen(56);
                new RequestThread(actionKind, MenuResources.labels[0].toString(), MenuResources.labels[1].toString(), 0).start();
                return;
            }
            case 28: {
                pushState();
                showScreen(56);
                new RequestThread(actionKind, null, null, 0).start();
                return;
            }
            case 29: {
                pushState();
                showScreen(56);
                new RequestThread(actionKind, null, null, 0).start();
                return;
            }
            // Unlike the other requests, this one does not stack the current screen and passes
            // RequestThread.fallbackParam.
            case 30: {
                showScreen(56);
                new RequestThread(actionKind, null, null, RequestThread.fallbackParam).start();
                return;
            }
            // Resets request state, deletes the save, sets and clears the listed flags and returns
            // to screen 14 in state 3.
            case 31: {
                RequestThread.resetRequest();
                GameWorld.pendingMessage = " ";
                GameMain.clearSave();
                GameMain.flags[4] = 1;
                GameMain.flags[18] = 0;
                GameMain.flags[9] = 0;
                GameMain.flags[3] = 0;
                showScreen(14);
                GameMain.setState(3);
                return;
            }
            // A save always wins and opens screen 1. Without one, when online and not cancelled,
            // the response text becomes the pending message and screen 32 opens; otherwise label 0
            // is cleared and screen 31 opens.
            case 32: {
                GameMain.checkSaved();
                if (RequestThread.online && !RequestThread.cancelled) {
                    if (GameMain.hasSave) {
                        GameMain.loadSave();
                        pushState();
                        showScreen(1);
                        return;
                    }
                    if (RequestThread.online) {
                        if (!RequestThread.cancelled) {
                            GameWorld.pendingMessage = RequestThread.responseText.toString();
                            MenuResources.labels[0].setLength(0);
                        }
                        pushState();
                        showScreen(32);
                        return;
                    }
                    MenuResources.labels[0].setLength(0);
                    pushState();
                    showScreen(31);
                    return;
                }
                else {
                    if (GameMain.hasSave) {
                        GameMain.loadSave();
                        pushState();
                        showScreen(1);
                        return;
                    }
                    MenuResources.labels[0].setLength(0);
                    pushState();
                    showScreen(31);
                    return;
                }
            }
            // Hands control to the world overlay, which updateMenu and painting check before
            // anything else.
            case 33: {
                MenuScreen.overlayActive = true;
                GameWorld.setAction(4);
                return;
            }
            // Clears save-related flags and the save, then goes back one level.
            case 34: {
                if (!RequestThread.online) {
                    GameWorld.pendingMessage = " ";
                }
                GameMain.flags[9] = 0;
                GameMain.flags[3] = 0;
                GameMain.clearSave();
                GameMain.refreshView(false);
                showScreen(popState());
                return;
            }
            case 35: {
                // Stores the argument in flags[16] and redisplays the same screen with the cursor
                // unchanged.
                GameMain.flags[16] = actionArg;
                GameMain.refreshView(false);
                showScreen(MenuScreen.currentMenu[0]);
                return;
            }
            // Goes back two levels by discarding one stack entry; it needs at least two entries,
            // otherwise nothing happens.
            case 36: {
                if (MenuScreen.stackTop >= 1) {
                    popState();
                    showScreen(popState());
                    return;
                }
                return;
            }
            default: {
                return;
            }
        }
        // Only reached from kinds 1 and 2.
        showScreen(actionArg);
    }
    
    /**
     * Draws nothing without a menu; while the overlay is active it draws the world over a black
     * screen instead of the panel.
     */
    public static void updateMenuPaint(final Graphics graphics) {
        if (MenuScreen.currentMenu == null) {
            return;
        }
        if (MenuScreen.overlayActive) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            GameWorld.paint(graphics);
            return;
        }
        paintRows(graphics, MenuScreen.currentMenu);
    }
    
    /**
     * Draws one menu. Splash menus show only the image and a prompt bar; other menus draw the
     * panel at its current animated height, the title, the highlight and scroll indicators once
     * the panel has fully opened, then the rows with their reveal bars, and finally the corner
     * pieces.
     */
    private static void paintRows(final Graphics graphics, final short[] menu) {
        int contentY = MenuScreen.panelY + 1;
        final short rowCount = menu[12];
        final int titleRowH = GameMain.fonts[MenuScreen.titleFontIndex].lineHeight + (MenuScreen.padding << 1);
        final int rowH = GameMain.fonts[MenuScreen.itemFontIndex].lineHeight + MenuScreen.padding;
        int drawCount = (rowCount < MenuScreen.visibleRowCount) ? rowCount : MenuScreen.visibleRowCount;
        // The height is read once so every piece of this frame uses the same value.
        final int scrollCopy = MenuScreen.scrollOffset;
        if (menu[1] == 2) {
            drawCount = MenuScreen.visibleRowCount;
        }
        if (GameMain.canDraw) {
            if (menu[1] == 0) {
                if (MenuScreen.splashImage != null) {
                    // The image is centred; the prompt bar sits two row heights above the bottom
                    // and shows the text id in header field 14, and its colour alternates while an
                    // action is pending.
                    graphics.drawImage(MenuScreen.splashImage, GameMain.screenWidth - MenuScreen.splashImage.getWidth() >> 1, GameMain.screenHeight - MenuScreen.splashImage.getHeight() >> 1, 20);
                    graphics.setColor(((MenuScreen.actionDelay & 0x1) == 0x0) ? 16711680 : 2111124);
                    graphics.fillRect(0, GameMain.screenHeight - (rowH << 1), GameMain.screenWidth, rowH);
                    graphics.setColor(2111124);
                    graphics.drawRect(0, GameMain.screenHeight - (rowH << 1), GameMain.screenWidth - 1, rowH - 1);
                    final int textWidth = GameMain.fonts[MenuScreen.itemFontIndex].textWidth(menu[14]);
                    GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, GameMain.screenWidth - textWidth >> 1, GameMain.screenHeight - (rowH << 1) + (MenuScreen.padding >> 1), menu[14]);
                }
                return;
            }
            // paintPanel leaves the clip set to the panel, which keeps the row text inside the
            // panel as it opens.
            paintPanel(graphics, MenuScreen.panelX, MenuScreen.panelY, MenuScreen.panelWidth, scrollCopy);
            if (MenuScreen.loadingActive && (MenuScreen.startingUp || MenuScreen.loadingActive)) {
                // Wait messages indexed by GameMain.languageIndex, so that index must stay below
                // 5.
                final String[] loadingTexts = { "Please wait...", "Veuillez patienter...", "Attendere prego...", "Bitte warten...", "Espera un momento..." };
                final StringBuffer buffer = new StringBuffer(loadingTexts[GameMain.languageIndex]);
                final int loadWidth = GameMain.fonts[MenuScreen.itemFontIndex].stringWidth(buffer);
                final int loadX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (loadWidth >> 1);
                GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, loadX, contentY + (MenuScreen.padding >> 1), buffer);
                paintPanelCorners(graphics, MenuScreen.panelX, MenuScreen.panelY, MenuScreen.panelWidth, scrollCopy);
                if (MenuScreen.loadingActive && !MenuScreen.loadingShown) {
                    MenuScreen.loadingShown = true;
                }
                return;
            }
            // A one-pixel separator is drawn under the title, and rows then start below it.
            if (menu[2] != -1) {
                graphics.setColor(16711303);
                graphics.fillRect(MenuScreen.panelX, contentY + titleRowH, MenuScreen.panelWidth, 1);
                final int textWidth = GameMain.fonts[MenuScreen.titleFontIndex].textWidth(menu[2]);
                final int textX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (textWidth >> 1);
                GameMain.fonts[MenuScreen.titleFontIndex].drawString(graphics, textX, contentY + MenuScreen.padding, menu[2]);
                contentY += titleRowH + 1;
            }
            int rowY = contentY + (MenuScreen.padding >> 1);
            // No highlight while the panel is still opening.
            if (MenuScreen.scrollOffset == MenuScreen.targetScrollOffset) {
                if (menu[1] == 2) {
                    MenuResources.drawSelector(graphics);
                }
                else if (MenuScreen.flashTimer < 8) {
                    graphics.setColor(((MenuScreen.actionDelay & 0x1) == 0x0) ? 16711680 : 2111124);
                    if (MenuScreen.blinkTimer > 0) {
                        // The new row's bar grows from the row's centre as blinkTimer falls, and
                        // grows redder at the same rate. Example: row height 16 and blinkTimer 2
                        // give half-height 8 * 3 / 5 = 4, so an 8-pixel bar with red 255 - 102 =
                        // 153.
                        final int slideH = (rowH >> 1) * (5 - MenuScreen.blinkTimer) / 5;
                        // The screen row is (selection - first visible) plus the header rows,
                        // because the header rows are drawn before the scrolling window.
                        final int slideY = rowY + (MenuScreen.headerRowCount + MenuScreen.selectedIndex - MenuScreen.firstVisibleIndex) * rowH + (rowH >> 1) - slideH;
                        graphics.setColor(255 - 255 * MenuScreen.blinkTimer / 5, 0, 0);
                        graphics.fillRect(MenuScreen.panelX, slideY, MenuScreen.panelWidth, slideH << 1);
                        // The previous row's bar shrinks at the same rate, so the two bars
                        // cross-fade over 5 updates.
                        if (MenuScreen.previousIndex != -1) {
                            final int prevH = (rowH >> 1) * MenuScreen.blinkTimer / 5;
                            final int prevY = rowY + (MenuScreen.headerRowCount + MenuScreen.previousIndex - MenuScreen.firstVisibleIndex) * rowH + (rowH >> 1) - prevH;
                            graphics.setColor(255 - 255 * (5 - MenuScreen.blinkTimer) / 5, 0, 0);
                            graphics.fillRect(MenuScreen.panelX, prevY, MenuScreen.panelWidth, prevH << 1);
                        }
                    }
                    else {
                        graphics.fillRect(MenuScreen.panelX, rowY + (MenuScreen.headerRowCount + MenuScreen.selectedIndex - MenuScreen.firstVisibleIndex) * rowH, MenuScreen.panelWidth, rowH);
                    }
                    final int entryBase = 13 + MenuScreen.selectedIndex * 6;
                    // Non-editable rows get a marker at each edge: the left half of images[5] at
                    // the left edge and, through a clip, its right half at the right edge.
                    if (menu[entryBase + 0] != 2 && menu[entryBase + 0] != 6) {
                        final int arrowL = MenuScreen.panelX + 2;
                        final int arrowY = rowY + (MenuScreen.headerRowCount + MenuScreen.selectedIndex - MenuScreen.firstVisibleIndex) * rowH + (rowH - MenuResources.images[5].getHeight() >> 1);
                        graphics.setClip(arrowL, arrowY, MenuResources.images[5].getWidth() >> 1, MenuResources.images[5].getHeight());
                        graphics.drawImage(MenuResources.images[5], arrowL, arrowY, 20);
                        final int arrowR = MenuScreen.panelX + MenuScreen.panelWidth - (MenuResources.images[5].getWidth() >> 1) - 2;
                        graphics.setClip(arrowR, arrowY, MenuResources.images[5].getWidth() >> 1, MenuResources.images[5].getHeight());
                        graphics.drawImage(MenuResources.images[5], arrowR - (MenuResources.images[5].getWidth() >> 1), arrowY, 20);
                    }
                    // Restores the panel clip that the marker drawing replaced.
                    graphics.setClip(MenuScreen.panelX, MenuScreen.panelY, MenuScreen.panelWidth, scrollCopy);
                    // images[4] is shown when rows are scrolled off above the window, and
                    // images[3] when more rows lie below it.
                    if (MenuScreen.firstVisibleIndex > MenuScreen.headerRowCount) {
                        graphics.drawImage(MenuResources.images[4], MenuScreen.panelX + (MenuScreen.panelWidth - MenuResources.images[4].getWidth() >> 1), MenuScreen.panelY + scrollCopy - (MenuResources.images[4].getHeight() << 1) - 1 - (MenuScreen.padding >> 1), 20);
                    }
                    if (rowCount > MenuScreen.firstVisibleIndex + drawCount - MenuScreen.headerRowCount) {
                        graphics.drawImage(MenuResources.images[3], MenuScreen.panelX + (MenuScreen.panelWidth - MenuResources.images[3].getWidth() >> 1), MenuScreen.panelY + scrollCopy - MenuResources.images[3].getHeight() - 1 - (MenuScreen.padding >> 1), 20);
                    }
                }
            }
            // Bars at the bottom of the panel tied to flashTimer; text-box menus skip them.
            if (menu[1] != 2) {
                final int fadeH = MenuResources.images[4].getHeight() + MenuResources.images[3].getHeight() + 1 + (MenuScreen.padding << 1);
                paintFadeBars(graphics, MenuScreen.panelX, MenuScreen.panelY + scrollCopy - fadeH, MenuScreen.panelWidth, fadeH, MenuScreen.flashTimer);
            }
            if (menu[1] != 2) {
                // With header rows, drawing starts at row 0 and jumps to the scrolling window
                // after the last header row; without them it starts at the first visible row.
                for (int rowIdx = (MenuScreen.headerRowCount > 0) ? 0 : MenuScreen.firstVisibleIndex; rowIdx < rowCount && rowIdx < MenuScreen.firstVisibleIndex + drawCount - MenuScreen.headerRowCount; ++rowIdx) {
                    final int entryBase = 13 + rowIdx * 6;
                    // A row's text appears only once its reveal countdown is below 4.
                    final short flashValue = menu[entryBase + 5];
                    if (flashValue < 4) {
                        // Kind 7 rows show the GameMain.itemNames entry given by field 3.
                        if (menu[entryBase + 0] == 7) {
                            final short textIdx = menu[entryBase + 3];
                            MenuScreen.textBuffer.setLength(0);
                            MenuScreen.textBuffer.append(GameMain.itemNames[textIdx]);
                            final int textWidth = GameMain.fonts[MenuScreen.itemFontIndex].stringWidth(MenuScreen.textBuffer);
                            final int textX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (textWidth >> 1);
                            GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, textX, rowY + (MenuScreen.padding >> 1), MenuScreen.textBuffer);
                        }
                        else if (menu[entryBase + 0] != 2 && menu[entryBase + 0] != 6) {
                            // Kind 5 rows show server data: two specific text ids are drawn as
                            // plain text (one followed by the server name), and any other row
                            // shows "id) label : value" for entry field 3, or three dashes when
                            // that entry does not exist.
                            if (menu[entryBase + 0] == 5) {
                                final short textIdx = menu[entryBase + 1];
                                MenuScreen.textBuffer.setLength(0);
                                if (textIdx == 458) {
                                    MenuScreen.textBuffer.append(GameMain.textTable.getText(textIdx));
                                    MenuScreen.textBuffer.append(' ');
                                    MenuScreen.textBuffer.append(RequestThread.serverInfo.name);
                                }
                                else if (textIdx == 498) {
                                    MenuScreen.textBuffer.append(GameMain.textTable.getText(textIdx));
                                }
                                else {
                                    final int[] valueArray = RequestThread.serverInfo.values;
                                    final String[] labelArray = RequestThread.serverInfo.labels;
                                    final int count = RequestThread.serverInfo.count;
                                    final int[] idArray = RequestThread.serverInfo.ids;
                                    final short idx = menu[entryBase + 3];
                                    if (idx < count) {
                                        MenuScreen.textBuffer.append(idArray[idx]);
                                        MenuScreen.textBuffer.append(')');
                                        MenuScreen.textBuffer.append(' ');
                                        GameWorld.appendText(MenuScreen.textBuffer, labelArray[idx]);
                                        MenuScreen.textBuffer.append(' ');
                                        MenuScreen.textBuffer.append(':');
                                        MenuScreen.textBuffer.append(' ');
                                        MenuResources.appendInt(MenuScreen.textBuffer, valueArray[idx]);
                                    }
                                    else {
                                        MenuScreen.textBuffer.append('-');
                                        MenuScreen.textBuffer.append('-');
                                        MenuScreen.textBuffer.append('-');
                                    }
                                }
                                final int textWidth = GameMain.fonts[MenuScreen.itemFontIndex].stringWidth(MenuScreen.textBuffer);
                                final int textX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (textWidth >> 1);
                                GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, textX, rowY + (MenuScreen.padding >> 1), MenuScreen.textBuffer);
                            }
                            else {
                                // Plain rows draw the text id in field 1, centred.
                                final int textWidth = GameMain.fonts[MenuScreen.itemFontIndex].textWidth(menu[entryBase + 1]);
                                final int textX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (textWidth >> 1);
                                GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, textX, rowY + (MenuScreen.padding >> 1), menu[entryBase + 1]);
                            }
                        }
                        else {
                            // Editable rows draw the label chosen by field 1, and the selected one
                            // gets a 6-pixel cursor block after the text.
                            final int textWidth = GameMain.fonts[MenuScreen.itemFontIndex].stringWidth(MenuResources.labels[menu[entryBase + 1]]);
                            final int textX = MenuScreen.panelX + (MenuScreen.panelWidth >> 1) - (textWidth >> 1);
                            GameMain.fonts[MenuScreen.itemFontIndex].drawString(graphics, textX, rowY + (MenuScreen.padding >> 1), MenuResources.labels[menu[entryBase + 1]]);
                            if (MenuScreen.selectedIndex == rowIdx) {
                                graphics.setColor(16777215);
                                graphics.fillRect(textX + textWidth + 1, rowY + (MenuScreen.padding >> 1), 6, GameMain.fonts[MenuScreen.itemFontIndex].lineHeight);
                            }
                        }
                        // After the fixed header rows, jump to the first scrolled row
                        if (MenuScreen.headerRowCount > 0 && rowIdx == MenuScreen.headerRowCount - 1) {
                            rowIdx = MenuScreen.firstVisibleIndex - 1;
                        }
                    }
                    // While the countdown is above zero, bars cover the row, fully at 8 or more
                    // and then opening out.
                    if (flashValue > 0) {
                        paintFadeBars(graphics, MenuScreen.panelX, rowY, MenuScreen.panelWidth, rowH, flashValue);
                    }
                    // rowY moves on even for rows whose text was hidden, so the rows stay aligned
                    // during the reveal.
                    rowY += GameMain.fonts[MenuScreen.itemFontIndex].lineHeight + MenuScreen.padding;
                }
            }
            paintPanelCorners(graphics, MenuScreen.panelX, MenuScreen.panelY, MenuScreen.panelWidth, scrollCopy);
        }
    }
    
    /**
     * Draws the border layers outside the rectangle, then fills it and tiles the two halves of
     * images[13] down the left and right edges. It leaves the clip set to the rectangle for the
     * caller's later drawing.
     */
    public static void paintPanel(final Graphics graphics, final int x, final int y, final int w, final int h) {
        int outerX = x - MenuScreen.borderColors.length;
        int outerW = w + (MenuScreen.borderColors.length << 1) - 1;
        int outerY = y - MenuScreen.borderColors.length;
        int outerH = h + (MenuScreen.borderColors.length << 1) - 1;
        // Each layer moves 1 pixel inward; one rectangle is inset 8 pixels from the top and bottom
        // and, from the second layer on, another is inset 8 pixels from the sides, so the corners
        // stay open for paintPanelCorners.
        for (int layer = 0; layer < MenuScreen.borderColors.length; ++layer) {
            graphics.setColor(MenuScreen.borderColors[layer]);
            graphics.drawRect(outerX, y + 8, outerW, h - 16);
            if (layer != 0) {
                graphics.drawRect(x + 8, outerY, w - 16, outerH);
            }
            ++outerX;
            ++outerY;
            outerW -= 2;
            outerH -= 2;
        }
        graphics.setClip(x, y, w, h);
        graphics.setColor(2111124);
        graphics.fillRect(x, y, w - 1, h);
        // The left half of the tile goes at the left edge and the right half at the right edge,
        // one tile height at a time until the bottom is passed.
        if (MenuResources.images[13] != null) {
            final int halfW = MenuResources.images[13].getWidth() >> 1;
            final int tileH = MenuResources.images[13].getHeight();
            for (int tileY = y; tileY < y + h; tileY += tileH) {
                MenuResources.drawTile(graphics, MenuResources.images[13], x, tileY, halfW, tileH, 0, 0);
                MenuResources.drawTile(graphics, MenuResources.images[13], x + w - halfW, tileY, halfW, tileH, halfW, 0);
            }
        }
    }
    
    /**
     * Resets the clip to the whole screen and puts one quarter of images[30] on each corner, moved
     * outward by the border width so they cover the open border corners.
     */
    public static void paintPanelCorners(final Graphics graphics, final int x, final int y, final int w, final int h) {
        if (MenuResources.images[30] != null) {
            graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
            final int halfW = MenuResources.images[30].getWidth() >> 1;
            final int halfH = MenuResources.images[30].getHeight() >> 1;
            MenuResources.drawTile(graphics, MenuResources.images[30], x - MenuScreen.borderColors.length, y - (MenuScreen.borderColors.length - 1), halfW, halfH, 0, 0);
            MenuResources.drawTile(graphics, MenuResources.images[30], x + w - halfW + MenuScreen.borderColors.length, y - (MenuScreen.borderColors.length - 1), halfW, halfH, halfW, 0);
            MenuResources.drawTile(graphics, MenuResources.images[30], x - MenuScreen.borderColors.length, y + h - halfH + (MenuScreen.borderColors.length - 1), halfW, halfH, 0, halfH);
            MenuResources.drawTile(graphics, MenuResources.images[30], x + w - halfW + MenuScreen.borderColors.length, y + h - halfH + (MenuScreen.borderColors.length - 1), halfW, halfH, halfW, halfH);
        }
    }
    
    /**
     * Fills two bars that start at the top and bottom of the area, with heights set by steps.
     * Values 1 to 4 use a tinted colour whose blue part rises with steps; values above 4 use
     * black, reaching full cover at 8. Example: height 16 and steps 6 give (8 * 2) / 4 = 4-pixel
     * black bars; steps 2 gives 4-pixel bars with blue 127.
     */
    public static void paintFadeBars(final Graphics graphics, final int x, final int y, final int w, final int h, final int steps) {
        int barH = (h >> 1) * steps / 4;
        if (steps > 4) {
            graphics.setColor(0);
            // Values above 8 are treated as 8, so both bars meet and cover the whole area.
            int clamped = (steps > 8) ? 8 : steps;
            clamped -= 4;
            barH = (h >> 1) * clamped / 4;
        }
        else {
            // Zero or negative steps draw nothing.
            if (steps <= 0) {
                return;
            }
            graphics.setColor(170, 187, 255 * steps / 4);
        }
        graphics.fillRect(x, y, w, barH);
        graphics.fillRect(x, y + h - barH, w, barH);
    }
}
