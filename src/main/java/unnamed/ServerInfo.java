/*
 * What the game server's last answer listed: its name and its entries.
 */
package unnamed;

/**
 * The server's name and count entries of id, label and value, as server-list screens show them.
 */
public final class ServerInfo
{
    /**
     * Name of the server, the answer's second line.
     */
    public String name;
    /**
     * Per entry: its id, label and value.
     */
    public int[] ids;
    public String[] labels;
    public int[] values;
    /**
     * Number of entries.
     */
    public int count;
    
    /**
     * No server heard from yet.
     */
    public ServerInfo() {
        this.name = "";
        this.ids = new int[0];
        this.labels = new String[0];
        this.values = new int[0];
    }
}
