/*
 * The resources of the menus: the screen tables of /menu.bin, the images, the text box of
 * text-box screens and the editing of the name and number labels.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Holds only static members.
 */
public final class MenuResources
{
    /**
     * images[i] is the resource /i.png, null where none ships; 3 and 4 mark more rows below and
     * above, 5 is the selection marker.
     */
    public static final Image[] images;
    /**
     * The two editable labels: 0 the name, 1 the number.
     */
    public static final StringBuffer[] labels;
    /**
     * What the selected label takes: 2 letters and digits, 1 digits only.
     */
    public static int labelType;
    /**
     * Key code of the number key whose letters are being cycled, -1 for none.
     */
    public static int pendingHover;
    /**
     * Updates left before the cycled letter is fixed; updateMenu counts it down.
     */
    public static int idleTicks;
    /**
     * 1 when every line of the text box fits, so confirm acts at once.
     */
    public static int menuType;
    /**
     * Letters of each number key for names, in the order a key press cycles them.
     */
    private static final String[] keyLetters;
    /**
     * Position of the cycled letter in its key's letters.
     */
    private static int letterIndex;
    /**
     * The text box: its lines, rectangle and font.
     */
    private static final Vector boxLines;
    private static int boxX;
    private static int boxY;
    private static int boxHeight;
    private static GameFont boxFont;
    /**
     * Index of the text box line shown at its top; scrolling moves it.
     */
    public static int boxFirstLine;
    
    static {
        images = new Image[31];
        labels = new StringBuffer[] { new StringBuffer(), new StringBuffer() };
        MenuResources.pendingHover = -1;
        keyLetters = new String[] { "0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
        boxLines = new Vector();
    }
    
    /**
     * Loads every image that ships; a missing one stays null.
     */
    public static void loadImages() {
        for (int i = 0; i < MenuResources.images.length; ++i) {
            try {
                MenuResources.images[i] = Image.createImage("/" + i + ".png");
            }
            catch (Exception ex) {}
        }
    }
    
    /**
     * Reads a UTF-8 text resource whole.
     */
    public static String readResource(final String name) {
        try {
            return readText(MenuResources.class.getResourceAsStream(name));
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    /**
     * Reads a UTF-8 stream to its end and closes it; RequestThread reads the server's answers
     * with it too.
     */
    public static String readText(final InputStream in) throws IOException {
        final StringBuffer text = new StringBuffer();
        final InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        int c;
        while ((c = reader.read()) != -1) {
            text.append((char)c);
        }
        reader.close();
        return text.toString();
    }
    
    /**
     * Returns the table of one screen from a menu resource: numbers separated by white space, '#'
     * to the end of a line a comment; each table is 13 header numbers, then 7 per row, with the
     * row count in header field 12.
     */
    public static short[] loadTable(final String name, final int screenId) {
        final String data = readResource(name);
        final short[] numbers = new short[data.length() / 2 + 1];
        int count = 0;
        int pos = 0;
        while (pos < data.length()) {
            final char c = data.charAt(pos);
            if (c == '#') {
                while (pos < data.length() && data.charAt(pos) != '\n') {
                    ++pos;
                }
            }
            else if (c == '-' || (c >= '0' && c <= '9')) {
                final int start = pos;
                ++pos;
                while (pos < data.length() && data.charAt(pos) >= '0' && data.charAt(pos) <= '9') {
                    ++pos;
                }
                numbers[count++] = Short.parseShort(data.substring(start, pos));
            }
            else {
                ++pos;
            }
        }
        int table = 0;
        while (table < count && numbers[table] != screenId) {
            table += 13 + 7 * numbers[table + 12];
        }
        final short[] result = new short[13 + 7 * numbers[table + 12]];
        System.arraycopy(numbers, table, result, 0, result.length);
        return result;
    }
    
    /**
     * Draws the w x h part of img at (srcX, srcY) with its top left corner at (x, y).
     */
    public static void drawTile(final Graphics graphics, final Image img, final int x, final int y, final int w, final int h, final int srcX, final int srcY) {
        graphics.drawRegion(img, srcX, srcY, w, h, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Appends a number in decimal.
     */
    public static void appendInt(final StringBuffer buffer, final int value) {
        buffer.append(value);
    }
    
    /**
     * Lays out the buffer's text in the text box.
     */
    public static void drawTextBox(final int x, final int y, final int w, final int h, final StringBuffer text, final GameFont font) {
        layoutText(x, y, w, h, text.toString(), font);
    }
    
    /**
     * Lays out the text with the given id in the text box.
     */
    public static void drawTextBox(final int x, final int y, final int w, final int h, final int textId, final GameFont font) {
        layoutText(x, y, w, h, font.getText(textId), font);
    }
    
    /**
     * Breaks the text into lines that fit w less a margin, at spaces where it can, and shows the
     * first line at the top of the box.
     */
    private static void layoutText(final int x, final int y, final int w, final int h, final String text, final GameFont font) {
        MenuResources.boxX = x + 4;
        MenuResources.boxY = y + 4;
        MenuResources.boxHeight = h;
        MenuResources.boxFont = font;
        MenuResources.boxFirstLine = 0;
        MenuResources.boxLines.removeAllElements();
        final StringBuffer line = new StringBuffer();
        int pos = 0;
        while (pos < text.length()) {
            int wordEnd = text.indexOf(' ', pos);
            if (wordEnd < 0) {
                wordEnd = text.length();
            }
            final int lineLength = line.length();
            if (lineLength > 0) {
                line.append(' ');
            }
            line.append(text.substring(pos, wordEnd));
            // A word that does not fit starts the next line, unless it is the line's only word.
            if (font.stringWidth(line) > w - 8 && lineLength > 0) {
                line.setLength(lineLength);
                MenuResources.boxLines.addElement(line.toString());
                line.setLength(0);
                line.append(text.substring(pos, wordEnd));
            }
            pos = wordEnd + 1;
        }
        if (line.length() > 0) {
            MenuResources.boxLines.addElement(line.toString());
        }
        MenuResources.menuType = ((MenuResources.boxLines.size() <= visibleLines()) ? 1 : 0);
    }
    
    /**
     * Number of text box lines that fit in its height.
     */
    private static int visibleLines() {
        return (MenuResources.boxHeight - 8) / MenuResources.boxFont.lineHeight;
    }
    
    /**
     * Scrolls the text box one line: 1 up, 0 down, never past either end.
     */
    public static void adjustCursor(final int up) {
        if (up == 1 && MenuResources.boxFirstLine > 0) {
            --MenuResources.boxFirstLine;
        }
        else if (up == 0 && MenuResources.boxFirstLine + visibleLines() < MenuResources.boxLines.size()) {
            ++MenuResources.boxFirstLine;
        }
        GameMain.repaintNeeded = true;
    }
    
    /**
     * Draws the text box lines now shown.
     */
    public static void drawSelector(final Graphics graphics) {
        final int last = Math.min(MenuResources.boxLines.size(), MenuResources.boxFirstLine + visibleLines());
        final StringBuffer line = new StringBuffer();
        for (int i = MenuResources.boxFirstLine; i < last; ++i) {
            line.setLength(0);
            line.append((String)MenuResources.boxLines.elementAt(i));
            MenuResources.boxFont.drawString(graphics, MenuResources.boxX, MenuResources.boxY + (i - MenuResources.boxFirstLine) * MenuResources.boxFont.lineHeight, line);
        }
    }
    
    /**
     * Applies the number key typed since the last update to the label: digits go in as they are,
     * and for names a key pressed again before idleTicks runs out cycles the last letter through
     * that key's letters; the clear key deletes the last character.
     */
    public static void setLabel(final StringBuffer label) {
        final int key = KeyInput.typedKey;
        if (key == -8) {
            if (label.length() > 0) {
                label.setLength(label.length() - 1);
            }
            MenuResources.pendingHover = -1;
            GameMain.repaintNeeded = true;
            return;
        }
        if (key < '0' || key > '9') {
            return;
        }
        if (MenuResources.labelType == 1) {
            label.append((char)key);
        }
        else {
            final String letters = MenuResources.keyLetters[key - '0'];
            if (key == MenuResources.pendingHover && label.length() > 0) {
                MenuResources.letterIndex = (MenuResources.letterIndex + 1) % letters.length();
                label.setCharAt(label.length() - 1, letters.charAt(MenuResources.letterIndex));
            }
            else {
                MenuResources.letterIndex = 0;
                label.append(letters.charAt(0));
            }
            MenuResources.pendingHover = key;
            MenuResources.idleTicks = 15;
        }
        GameMain.repaintNeeded = true;
    }
}
