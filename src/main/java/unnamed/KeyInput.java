/*
 * Turns the canvas key events into the bits that MenuScreen and the world test. A press is
 * latched until the next update, so a key that goes down and up between two updates still counts
 * once; the softkey labels that HudPanel draws are kept here too.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;

/**
 * Holds only static members. Bits: 1 up, 2 down, 4 left, 8 right, 16 fire, 4096 any key but the
 * softkeys, 131072 left softkey, 262144 right softkey, 1048576 and 2097152 the up and down arrow
 * keys alone.
 */
public final class KeyInput
{
    /**
     * Bits pressed since the last update, handed to latchedKeys by update.
     */
    private static int pendingKeys;
    /**
     * Bits pressed before the current update; isDown reads them.
     */
    private static int latchedKeys;
    /**
     * Bits of the keys that are down right now.
     */
    private static int heldKeys;
    /**
     * Key code of the last key pressed since the last update, 0 for none.
     */
    private static int pendingCode;
    /**
     * Key code of the last key pressed before the current update, 0 for none; label editing
     * types it.
     */
    public static int typedKey;
    /**
     * Text ids of the softkey labels, slot 0 left and 1 right; -1 shows none.
     */
    private static final int[] slotLabels;
    
    static {
        slotLabels = new int[] { -1, -1 };
    }
    
    /**
     * Maps a key to its bits. The number keys 2, 8, 4, 6 and 5 count as the directions and fire
     * as well, since not every phone reports them as game actions.
     */
    private static int keyBits(final int keyCode, final int gameAction) {
        if (keyCode == -6) {
            return GameMain.leftSoftkeyMask;
        }
        if (keyCode == -7) {
            return GameMain.rightSoftkeyMask;
        }
        int bits = 4096;
        final int digit = "28465".indexOf(keyCode);
        if (digit >= 0) {
            bits |= 1 << digit;
        }
        switch (gameAction) {
            case Canvas.UP: {
                bits |= 1;
                break;
            }
            case Canvas.DOWN: {
                bits |= 2;
                break;
            }
            case Canvas.LEFT: {
                bits |= 4;
                break;
            }
            case Canvas.RIGHT: {
                bits |= 8;
                break;
            }
            case Canvas.FIRE: {
                bits |= 16;
                break;
            }
            default: {
                break;
            }
        }
        // The arrow keys alone also set their own bits, which the number keys never do.
        if (keyCode == -1) {
            bits |= 1048576;
        }
        else if (keyCode == -2) {
            bits |= 2097152;
        }
        return bits;
    }
    
    /**
     * Records a key going down; called from the canvas.
     */
    public static synchronized void keyPressed(final int keyCode, final int gameAction) {
        final int bits = keyBits(keyCode, gameAction);
        KeyInput.pendingKeys |= bits;
        KeyInput.heldKeys |= bits;
        KeyInput.pendingCode = keyCode;
    }
    
    /**
     * Records a key coming up; called from the canvas.
     */
    public static synchronized void keyReleased(final int keyCode, final int gameAction) {
        KeyInput.heldKeys &= ~keyBits(keyCode, gameAction);
    }
    
    /**
     * Called once at the start of each update: the keys pressed since the last one become the
     * keys that isDown reports during this one.
     */
    public static synchronized void update() {
        KeyInput.latchedKeys = KeyInput.pendingKeys;
        KeyInput.pendingKeys = 0;
        KeyInput.typedKey = KeyInput.pendingCode;
        KeyInput.pendingCode = 0;
    }
    
    /**
     * Returns the bits of mask that were pressed before this update, 0 when none was.
     */
    public static int isDown(final int mask) {
        return KeyInput.latchedKeys & mask;
    }
    
    /**
     * Binds a softkey label (a text id, -1 for none) to slot 0 (left) or 1 (right).
     */
    public static void setSlot(final int textId, final int slot) {
        KeyInput.slotLabels[slot] = textId;
    }
    
    /**
     * Returns the text id bound to a softkey slot, -1 when the slot is empty.
     */
    public static int peekKey(final int slot) {
        return KeyInput.slotLabels[slot];
    }
    
    /**
     * Forgets the presses not yet handled and empties both softkey slots; keys still held stay
     * held.
     */
    public static synchronized void reset() {
        KeyInput.latchedKeys = 0;
        KeyInput.pendingKeys = 0;
        KeyInput.typedKey = 0;
        KeyInput.pendingCode = 0;
        KeyInput.slotLabels[0] = -1;
        KeyInput.slotLabels[1] = -1;
    }
    
    /**
     * Returns 2 when a key of mask is still held, 1 when one was pressed but is released again,
     * else 0, and forgets those presses.
     */
    public static synchronized int consumeKey(final int mask) {
        int result = 0;
        if ((KeyInput.heldKeys & mask) != 0) {
            result = 2;
        }
        else if (((KeyInput.latchedKeys | KeyInput.pendingKeys) & mask) != 0) {
            result = 1;
        }
        KeyInput.latchedKeys &= ~mask;
        KeyInput.pendingKeys &= ~mask;
        return result;
    }
    
    /**
     * Asks the phone to open an address, in its browser; a phone that cannot is left as it is.
     */
    public static void openUrl(final String url) {
        try {
            GameMain.midlet.platformRequest(url);
        }
        catch (ConnectionNotFoundException ex) {}
    }
}
