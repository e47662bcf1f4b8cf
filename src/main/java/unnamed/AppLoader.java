/*
 * Reads the first-run notice that ships with the game as an app property.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Holds only static members.
 */
public final class AppLoader
{
    /**
     * Puts the app property name into RequestThread.responseText, empty when the property is
     * absent, so RequestThread.checkOnline then asks the server for it.
     */
    public static void load(final MIDlet midlet, final String name) {
        RequestThread.responseText.setLength(0);
        final String notice = midlet.getAppProperty(name);
        if (notice != null) {
            RequestThread.responseText.append(notice);
        }
    }
}
