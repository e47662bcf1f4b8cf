package unnamed;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Resume (action 20) deals a hand with missing cards again, from the seat after the dealer. */
public class RebuildTest extends GameTestBase {
    @Test
    public void rebuildDealsFromTheSeatAfterTheDealer() throws Exception {
        startGame();
        reachMainMenu();
        startQuickGame();
        press(RIGHT_SOFT);
        waitScreen(6);
        // Dealer at seat 1, seat 3 empty, seat 4 lost its cards; the board is still empty.
        final int[][] cards = { { 11, 12 }, { 13, 14 }, { 15, 16 }, { 0, 0 }, { 0, 0 }, { 17, 18 } };
        for (int seat = 0; seat < 6; ++seat) {
            GameWorld.slots[seat].values[0] = cards[seat][0];
            GameWorld.slots[seat].values[1] = cards[seat][1];
            GameWorld.slots[seat].state = (seat == 3) ? -1 : 0;
        }
        for (int i = 0; i < 5; ++i) {
            GameWorld.extraSlots[i] = 0;
        }
        GameWorld.cursorB = 1;
        choose(0, -1);
        waitWorld();
        assertArrayEquals(new int[] { 11, 12 }, GameWorld.slots[2].values);
        assertArrayEquals(new int[] { 13, 14 }, GameWorld.slots[4].values);
        assertArrayEquals(new int[] { 15, 16 }, GameWorld.slots[5].values);
        assertArrayEquals(new int[] { 17, 18 }, GameWorld.slots[0].values);
    }
}
