/*
 * One request to the game server, in a thread of its own so the menus keep painting the wait
 * screen. The server is the app property Server-URL; the answer is plain UTF-8 text: the response
 * text, the server's name, then one line "id label value" per entry. When it comes, the request's
 * result screen is queued; a refusal or no answer queues the error screen instead.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A request; the state it leaves behind is static.
 */
public final class RequestThread extends Thread
{
    /**
     * True while the game has a server to talk to.
     */
    public static boolean online;
    /**
     * True when the last request failed or was refused.
     */
    public static boolean cancelled;
    /**
     * First line of the last answer, or the notice AppLoader read.
     */
    public static final StringBuffer responseText;
    /**
     * Server name and entries of the last answer.
     */
    public static final ServerInfo serverInfo;
    /**
     * When the last request started, for the 30-second timeout of updateMenu.
     */
    public static long startMillis;
    /**
     * The error screen, opened when a request fails or times out.
     */
    public static int fallbackScreen;
    /**
     * Id of the last request sent, which action 30 retries.
     */
    public static int fallbackParam;
    /**
     * What the last request sent besides its id, for a retry.
     */
    private static String lastName;
    private static String lastNumber;
    private static int lastParam;
    /**
     * Id of this request, the two texts it sends (null for none) and its number.
     */
    private final int request;
    private final String name;
    private final String number;
    private final int param;
    
    static {
        responseText = new StringBuffer();
        serverInfo = new ServerInfo();
        RequestThread.fallbackScreen = 42;
    }
    
    /**
     * A request by id (25 to 29, or 30 to repeat request param) with what it sends.
     */
    public RequestThread(final int request, final String name, final String number, final int param) {
        this.request = request;
        this.name = name;
        this.number = number;
        this.param = param;
    }
    
    /**
     * True when no notice is stored in responseText, so the server must be asked for one.
     */
    public static boolean checkOnline() {
        return RequestThread.responseText.length() == 0;
    }
    
    /**
     * Forgets the last answer and any failure.
     */
    public static void resetRequest() {
        RequestThread.cancelled = false;
        RequestThread.fallbackParam = 0;
        RequestThread.responseText.setLength(0);
        RequestThread.serverInfo.count = 0;
    }
    
    /**
     * Sends the request, waits for the answer and queues the screen that shows it.
     */
    public void run() {
        MenuScreen.loadingActive = true;
        MenuScreen.requestTimeoutPending = true;
        RequestThread.startMillis = System.currentTimeMillis();
        if (this.request != 30) {
            RequestThread.lastName = this.name;
            RequestThread.lastNumber = this.number;
            RequestThread.lastParam = this.param;
        }
        final int id = (this.request == 30) ? this.param : this.request;
        RequestThread.fallbackParam = id;
        HttpConnection connection = null;
        try {
            final StringBuffer url = new StringBuffer(GameMain.midlet.getAppProperty("Server-URL"));
            url.append("?r=").append(id).append("&p=").append(RequestThread.lastParam).append("&l=").append(GameMain.languageIndex);
            appendQuery(url, "&a=", RequestThread.lastName);
            appendQuery(url, "&b=", RequestThread.lastNumber);
            connection = (HttpConnection)Connector.open(url.toString());
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("refused");
            }
            parseAnswer(MenuResources.readText(connection.openInputStream()));
            RequestThread.online = true;
            RequestThread.cancelled = false;
            // The notice is shown by text box 37, which takes its text from textBuffer.
            if (id == 27) {
                MenuScreen.textBuffer.setLength(0);
                GameWorld.appendText(MenuScreen.textBuffer, RequestThread.responseText.toString());
                HudPanel.setField(1, MenuScreen.textBuffer.toString());
            }
            MenuScreen.queuedScreen = resultScreen(id);
        }
        catch (Exception ex) {
            RequestThread.cancelled = true;
            MenuScreen.queuedScreen = RequestThread.fallbackScreen;
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            }
            catch (Exception ex) {}
            MenuScreen.loadingActive = false;
            MenuScreen.requestTimeoutPending = false;
        }
    }
    
    /**
     * Screen that shows the answer to a request.
     */
    private static int resultScreen(final int id) {
        switch (id) {
            case 26: {
                return 13;
            }
            case 27: {
                return 37;
            }
            case 29: {
                return 41;
            }
            default: {
                return 40;
            }
        }
    }
    
    /**
     * Appends a query parameter, with every character but letters and digits written as %XX of
     * its UTF-8 bytes; a null value is left out.
     */
    private static void appendQuery(final StringBuffer url, final String key, final String value) throws Exception {
        if (value == null) {
            return;
        }
        url.append(key);
        final byte[] bytes = value.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; ++i) {
            final char c = (char)(bytes[i] & 0xFF);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                url.append(c);
            }
            else {
                url.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 0xF));
            }
        }
    }
    
    /**
     * Splits an answer into responseText, the server's name and the entries.
     */
    private static void parseAnswer(final String answer) {
        final String[] lines = new String[answer.length() + 1];
        int count = 0;
        int start = 0;
        while (start <= answer.length()) {
            int end = answer.indexOf('\n', start);
            if (end < 0) {
                end = answer.length();
            }
            if (end > start) {
                lines[count++] = answer.substring(start, end);
            }
            start = end + 1;
        }
        RequestThread.responseText.setLength(0);
        RequestThread.responseText.append((count > 0) ? lines[0] : "");
        final ServerInfo info = RequestThread.serverInfo;
        info.name = ((count > 1) ? lines[1] : "");
        final int entries = Math.max(0, count - 2);
        info.ids = new int[entries];
        info.labels = new String[entries];
        info.values = new int[entries];
        // The label lies between the first and the last space, so it may hold spaces itself.
        for (int i = 0; i < entries; ++i) {
            final String line = lines[i + 2];
            final int first = line.indexOf(' ');
            final int last = line.lastIndexOf(' ');
            info.ids[i] = Integer.parseInt(line.substring(0, first));
            info.labels[i] = line.substring(first + 1, last);
            info.values[i] = Integer.parseInt(line.substring(last + 1));
        }
        info.count = entries;
    }
}
