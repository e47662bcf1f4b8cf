/*
 * Part of the GameWorld stand-in: the buffer that action 20 fills with the dealt card values and
 * reads back when it deals a hand again.
 */
package unnamed;

/**
 * A first in, first out buffer of values.
 */
public final class DataBuffer
{
    /**
     * The values written, at most one hand's worth.
     */
    private final int[] data;
    /**
     * Next position to write and to read.
     */
    private int writePos;
    private int readPos;
    
    /**
     * An empty buffer with room for six seats' two cards and the five board cards.
     */
    public DataBuffer() {
        this.data = new int[17];
    }
    
    /**
     * Empties the buffer.
     */
    public void reset() {
        this.writePos = 0;
        this.readPos = 0;
    }
    
    /**
     * Adds a value at the end.
     */
    public void write(final int value) {
        this.data[this.writePos++] = value;
    }
    
    /**
     * Takes the oldest value not yet read, 0 when every value has been read.
     */
    public int read() {
        return (this.readPos < this.writePos) ? this.data[this.readPos++] : 0;
    }
}
