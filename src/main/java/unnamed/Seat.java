/*
 * Part of the GameWorld stand-in: one seat at the table.
 */
package unnamed;

/**
 * A seat: its two card values and its state (-1 empty, 0 playing, 1 folded).
 */
public final class Seat
{
    /**
     * The seat's two cards, 0 for a card not dealt.
     */
    public final int[] values;
    /**
     * -1 empty, 0 playing, 1 folded.
     */
    public int state;
    
    /**
     * An occupied seat with no cards.
     */
    public Seat() {
        this.values = new int[2];
    }
}
