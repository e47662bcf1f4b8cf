/*
 * A font of the game: an lcdui Font drawn in one colour. The texts of the current language are
 * shared by every GameFont, so any of them can draw a text by its id.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One font and colour, plus the shared text table read from one plain UTF-8 file per language,
 * a line "id text" each.
 */
public final class GameFont
{
    /**
     * Texts of the current language by id; ids the file does not name stay null.
     */
    private static String[] texts;
    /**
     * The lcdui font this one draws with.
     */
    private final Font font;
    /**
     * Colour of the text, 0xRRGGBB.
     */
    private final int color;
    /**
     * Height of one line of text in pixels.
     */
    public final int lineHeight;
    
    static {
        GameFont.texts = new String[0];
    }
    
    /**
     * Makes a font that draws in the given colour.
     */
    public GameFont(final Font font, final int color) {
        this.font = font;
        this.color = color;
        this.lineHeight = font.getHeight();
    }
    
    /**
     * Replaces the text table with the texts of the named resource.
     */
    public static void loadTexts(final String name) {
        final String data = MenuResources.readResource(name);
        String[] table = new String[64];
        int start = 0;
        while (start < data.length()) {
            int end = data.indexOf('\n', start);
            if (end < 0) {
                end = data.length();
            }
            final int space = data.indexOf(' ', start);
            if (space > start && space < end) {
                final int id = Integer.parseInt(data.substring(start, space));
                // Ids are sparse, so the table grows to the largest one seen.
                if (id >= table.length) {
                    final String[] larger = new String[id * 2];
                    System.arraycopy(table, 0, larger, 0, table.length);
                    table = larger;
                }
                table[id] = data.substring(space + 1, end).trim();
            }
            start = end + 1;
        }
        GameFont.texts = table;
    }
    
    /**
     * Returns the text with the given id in the current language.
     */
    public String getText(final int id) {
        return GameFont.texts[id];
    }
    
    /**
     * Returns the width in pixels of the buffer's text.
     */
    public int stringWidth(final StringBuffer text) {
        return this.font.stringWidth(text.toString());
    }
    
    /**
     * Returns the width in pixels of the text with the given id.
     */
    public int textWidth(final int id) {
        return this.font.stringWidth(getText(id));
    }
    
    /**
     * Draws the buffer's text with its top left corner at (x, y).
     */
    public void drawString(final Graphics graphics, final int x, final int y, final StringBuffer text) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(text.toString(), x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws the text with the given id with its top left corner at (x, y).
     */
    public void drawString(final Graphics graphics, final int x, final int y, final int id) {
        graphics.setFont(this.font);
        graphics.setColor(this.color);
        graphics.drawString(getText(id), x, y, Graphics.TOP | Graphics.LEFT);
    }
}
