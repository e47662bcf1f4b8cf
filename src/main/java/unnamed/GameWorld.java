/*
 * Plain stand-in for the game world, which this code does not hold: a card table of six seats
 * that the machine plays on its own, hand after hand, with exactly the members that MenuScreen and
 * GameMain use. Each seat holds two card values, the board five; a value of 0 is a card not dealt.
 */
package unnamed;

import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members.
 */
public final class GameWorld
{
    /**
     * The six seats; a seat whose state is -1 is empty, 1 has folded.
     */
    public static final Seat[] slots;
    /**
     * The board: up to five shared cards, 0 where none is dealt yet.
     */
    public static final int[] extraSlots;
    /**
     * First in, first out buffer of card values, used by action 20 to deal a hand again.
     */
    public static final DataBuffer dataBuffer;
    /**
     * Seat whose turn it is.
     */
    public static int cursorA;
    /**
     * The dealer's seat.
     */
    public static int cursorB;
    /**
     * Seat where a round of dealing started.
     */
    public static int cursorC;
    /**
     * 0 no hand, 4 dealt, 8 over.
     */
    public static int phase;
    /**
     * The buy-in of each table, as {chips}.
     */
    public static final int[][] worldRows;
    /**
     * The player's chips.
     */
    public static int worldX;
    /**
     * Text id of the table's name, shown in table mode.
     */
    public static int worldIndex;
    /**
     * Row of worldRows of the table played.
     */
    public static int worldSelection;
    /**
     * 0 a free game, 1 a table game.
     */
    public static int worldMode;
    /**
     * How the player came to the table; 4 when seated by action 15.
     */
    public static int entryMode;
    /**
     * The page chosen by action 16.
     */
    public static int pageIndex;
    /**
     * True once the world has been entered.
     */
    public static boolean worldReady;
    /**
     * A text box the world shows over itself, with its rectangle and text id.
     */
    public static boolean hasBackdrop;
    public static int backdropX;
    public static int backdropY;
    public static int backdropW;
    public static int backdropH;
    public static int backdropImage;
    /**
     * Kept for the world: the turn cursor is locked, the focus follows the turn, the hand needs
     * dealing again.
     */
    public static boolean cursorLocked;
    public static boolean tracked;
    public static boolean dirty;
    /**
     * Message shown over the table.
     */
    public static String pendingMessage;
    /**
     * Seat drawn highlighted, -1 for none.
     */
    private static int focus;
    /**
     * The player's seat.
     */
    private static int playerSeat;
    /**
     * Updates since the last step of the hand.
     */
    private static int ticks;
    /**
     * Chips in the middle of the table.
     */
    private static int pot;
    /**
     * Draws the cards.
     */
    private static final Random random;
    
    static {
        slots = new Seat[6];
        for (int i = 0; i < 6; ++i) {
            GameWorld.slots[i] = new Seat();
        }
        extraSlots = new int[5];
        dataBuffer = new DataBuffer();
        worldRows = new int[][] { { 100 }, { 250 }, { 500 } };
        GameWorld.worldX = 1000;
        GameWorld.worldIndex = -1;
        GameWorld.pendingMessage = " ";
        GameWorld.focus = -1;
        random = new Random();
    }
    
    /**
     * Clears what the last visit left on screen; the hand itself goes on.
     */
    public static void reset() {
        GameWorld.ticks = 0;
        GameWorld.focus = -1;
        GameWorld.entryMode = 0;
    }
    
    /**
     * Deals a hand when none is under way: the dealer moves on one seat, every seat that is not
     * empty plays, and two cards go round starting after the dealer.
     */
    public static void initWorld() {
        if (GameWorld.phase == 4) {
            return;
        }
        GameWorld.pot = 0;
        for (int slot = 0; slot < 6; ++slot) {
            if (GameWorld.slots[slot].state == 1) {
                GameWorld.slots[slot].state = 0;
            }
            GameWorld.slots[slot].values[0] = 0;
            GameWorld.slots[slot].values[1] = 0;
            GameWorld.pot += ((GameWorld.slots[slot].state == -1) ? 0 : 10);
        }
        for (int i = 0; i < 5; ++i) {
            GameWorld.extraSlots[i] = 0;
        }
        GameWorld.worldX -= 10;
        GameWorld.cursorA = GameWorld.cursorB;
        advanceCursor();
        GameWorld.cursorB = GameWorld.cursorA;
        for (int card = 0; card < 2; ++card) {
            GameWorld.cursorC = GameWorld.cursorA;
            do {
                advanceCursor();
                GameWorld.slots[GameWorld.cursorA].values[card] = 1 + GameWorld.random.nextInt(52);
            } while (GameWorld.cursorA != GameWorld.cursorC);
        }
        advanceCursor();
        GameWorld.phase = 4;
        GameWorld.ticks = 0;
    }
    
    /**
     * Moves the hand on: a board card each second, the winner paid after the fifth, and three
     * seconds later the next hand.
     */
    public static void tick() {
        ++GameWorld.ticks;
        if (GameWorld.phase == 0 || (GameWorld.phase == 8 && GameWorld.ticks > 60)) {
            initWorld();
        }
        else if (GameWorld.phase == 4 && GameWorld.ticks % 20 == 0) {
            playOn();
        }
        GameMain.repaintNeeded = true;
    }
    
    /**
     * One step of the hand: the next board card, or with the board full the end of the hand,
     * where the seat with the highest sum of its cards and the board wins the pot.
     */
    private static void playOn() {
        int card = 0;
        while (card < 5 && GameWorld.extraSlots[card] != 0) {
            ++card;
        }
        if (card < 5) {
            GameWorld.extraSlots[card] = 1 + GameWorld.random.nextInt(52);
            advanceCursor();
            return;
        }
        int winner = -1;
        for (int slot = 0; slot < 6; ++slot) {
            if (GameWorld.slots[slot].state == 0 && (winner == -1 || GameWorld.slots[slot].values[0] + GameWorld.slots[slot].values[1] > GameWorld.slots[winner].values[0] + GameWorld.slots[winner].values[1])) {
                winner = slot;
            }
        }
        if (winner == GameWorld.playerSeat) {
            GameWorld.worldX += GameWorld.pot;
        }
        focusSlot(winner);
        GameWorld.phase = 8;
        GameWorld.ticks = 0;
    }
    
    /**
     * Moves cursorA to the next seat that is not empty.
     */
    public static void advanceCursor() {
        do {
            GameWorld.cursorA = (GameWorld.cursorA + 1) % 6;
        } while (GameWorld.slots[GameWorld.cursorA].state == -1);
    }
    
    /**
     * Highlights a seat.
     */
    public static void focusSlot(final int slot) {
        GameWorld.focus = slot;
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Seats the player.
     */
    public static void setSlot(final int slot) {
        GameWorld.playerSeat = slot;
    }
    
    /**
     * The player's choice for the hand under way: 0 folds, any other value plays on at once.
     */
    public static void setAction(final int action) {
        if (GameWorld.phase != 4) {
            return;
        }
        if (action == 0) {
            GameWorld.slots[GameWorld.playerSeat].state = 1;
        }
        playOn();
    }
    
    /**
     * Sets the phase of the hand; 0 lets the next tick deal a new one.
     */
    public static void setMode(final int mode) {
        GameWorld.phase = mode;
        GameWorld.ticks = 0;
    }
    
    /**
     * Appends a text that came from outside the game (the server, a label).
     */
    public static void appendText(final StringBuffer buffer, final String text) {
        buffer.append(text);
    }
    
    /**
     * Draws the table: the seats with their cards, the player's seat marked, the dealer, the
     * board, the chips, the table's name and the pending message.
     */
    public static void paint(final Graphics graphics) {
        final int w = GameMain.screenWidth;
        final int h = GameMain.screenHeight;
        final GameFont font = GameMain.fonts[0];
        final StringBuffer text = new StringBuffer();
        graphics.setColor(21760);
        graphics.fillRect(0, 0, w, h);
        // Seat centres in hundredths of the screen, round the table from the bottom.
        final int[] seatX = { 50, 85, 85, 50, 15, 15 };
        final int[] seatY = { 82, 62, 32, 18, 32, 62 };
        for (int slot = 0; slot < 6; ++slot) {
            if (GameWorld.slots[slot].state != -1) {
                final int x = seatX[slot] * w / 100 - 20;
                final int y = seatY[slot] * h / 100 - font.lineHeight;
                graphics.setColor((slot == GameWorld.focus) ? 16711680 : ((GameWorld.slots[slot].state == 1) ? 8421504 : 2111124));
                graphics.fillRect(x, y, 40, font.lineHeight * 2);
                text.setLength(0);
                text.append((slot == GameWorld.playerSeat) ? '*' : ' ');
                text.append((slot == GameWorld.cursorB) ? 'D' : ' ');
                font.drawString(graphics, x + 2, y, text);
                text.setLength(0);
                text.append(GameWorld.slots[slot].values[0]).append(' ').append(GameWorld.slots[slot].values[1]);
                font.drawString(graphics, x + 2, y + font.lineHeight, text);
            }
        }
        text.setLength(0);
        for (int i = 0; i < 5 && GameWorld.extraSlots[i] != 0; ++i) {
            text.append(GameWorld.extraSlots[i]).append(' ');
        }
        font.drawString(graphics, (w - font.stringWidth(text)) >> 1, h / 2 - font.lineHeight, text);
        text.setLength(0);
        appendText(text, GameWorld.pendingMessage);
        font.drawString(graphics, (w - font.stringWidth(text)) >> 1, h / 2, text);
        text.setLength(0);
        text.append(GameWorld.worldX);
        font.drawString(graphics, 2, h - 2 * font.lineHeight - 2, text);
        if (GameWorld.worldMode == 1 && GameWorld.worldIndex >= 0) {
            font.drawString(graphics, 2, font.lineHeight + 2, GameWorld.worldIndex);
        }
    }
}
