/*
 * The heads-up line drawn over every screen: a few text fields in one line at the top and the two
 * softkey labels at the bottom corners.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds only static members. Fields: 1 response text, 2 countdown, 5 and 6 name and version.
 */
public final class HudPanel
{
    /**
     * Text of each field, null while it is clear.
     */
    public static final String[] fields;
    
    static {
        fields = new String[8];
    }
    
    /**
     * Sets a field to a text, null to clear it.
     */
    public static void setField(final int index, final String text) {
        HudPanel.fields[index] = text;
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Sets a field to a number; 0 or less clears it, so a finished countdown disappears.
     */
    public static void setField(final int index, final int number) {
        setField(index, (number > 0) ? String.valueOf(number) : null);
    }
    
    /**
     * Draws the set fields in one line at the top and the softkey labels at the bottom corners.
     */
    public static void paint(final Graphics graphics) {
        final GameFont font = GameMain.fonts[0];
        final StringBuffer line = new StringBuffer();
        for (int i = 0; i < HudPanel.fields.length; ++i) {
            if (HudPanel.fields[i] != null) {
                if (line.length() > 0) {
                    line.append("  ");
                }
                line.append(HudPanel.fields[i]);
            }
        }
        font.drawString(graphics, 2, 2, line);
        final int labelY = GameMain.screenHeight - font.lineHeight - 2;
        if (KeyInput.peekKey(0) != -1) {
            font.drawString(graphics, 2, labelY, KeyInput.peekKey(0));
        }
        if (KeyInput.peekKey(1) != -1) {
            font.drawString(graphics, GameMain.screenWidth - 2 - font.textWidth(KeyInput.peekKey(1)), labelY, KeyInput.peekKey(1));
        }
    }
}
