package org.fenrenex.games.card.euchre.ai;

/**
 * Solver that enumerates the ways to deal the unknown cards to the players,
 * given each player's card count and possible cards. Each recursion step
 * assigns the lowest remaining card to every player who may hold it, or to
 * nobody.
 */
public class BitmaskSolver implements Solver {

    /**
     * solve overwrites sink and allCards, so one instance serves one solve at a time.
     */
    private SolutionSink sink;

    private int allCards;
    
    /**
     * For each seat i: c is the number of cards still owed, h is the cards it may still take, and
     * r is the cards given so far.
     */
    private void search(int mask, int c0, int h0, int r0, int c1, int h1, int r1, int c2, int h2, int r2, int c3, int h3,
            int r3) {
        // check for infeasibility
        if (Integer.bitCount(h0 | h1 | h2 | h3) < (c0 + c1 + c2 + c3))
            return;
        // Every seat must still have at least as many candidate cards as it owes.
        if (Integer.bitCount(h0) < c0)
            return;
        if (Integer.bitCount(h1) < c1)
            return;
        if (Integer.bitCount(h2) < c2)
            return;
        if (Integer.bitCount(h3) < c3)
            return;

        // Every count is met, so r0-r3 form a complete deal.
        if ((c0 == 0 && c1 == 0 && c2 == 0 && c3 == 0)) {
            sink.report(r0, r1, r2, r3);
            return;
        }
        // find the lowest card matching the mask
        int cur = allCards & (~(mask - 1));
        // Isolates the lowest card at or above mask. For example, allCards 0b10110 with mask 0b100
        // gives 0b10100, then 0b100.
        cur = cur & -cur;
        // Cards are still owed but no card remains, so this branch ends.
        if (cur == 0) {
            return;
        }
        // Cards are decided in ascending order, so each deal is reached only once. Every branch
        // also removes cur from every h.
        int nextMask = cur << 1;

        // split to search possible assignments
        if (c0 > 0 && (h0 & cur) != 0)
            search(nextMask, c0 - 1, (h0 & ~cur), r0 | cur, c1, (h1 & ~cur), r1, c2, (h2 & ~cur), r2, c3, (h3 & ~cur),
                    r3);
        if (c1 > 0 && (h1 & cur) != 0)
            search(nextMask, c0, (h0 & ~cur), r0, c1 - 1, (h1 & ~cur), r1 | cur, c2, (h2 & ~cur), r2, c3,
                    (h3 & ~cur), r3);
        if (c2 > 0 && (h2 & cur) != 0)
            search(nextMask, c0, (h0 & ~cur), r0, c1, (h1 & ~cur), r1, c2 - 1, (h2 & ~cur), r2 | cur, c3,
                    (h3 & ~cur), r3);
        if (c3 > 0 && (h3 & cur) != 0)
            search(nextMask, c0, (h0 & ~cur), r0, c1, (h1 & ~cur), r1, c2, (h2 & ~cur), r2, c3 - 1, (h3 & ~cur),
                    r3 | cur);
        // leave the card unassigned
        search(nextMask, c0, (h0 & ~cur), r0, c1, (h1 & ~cur), r1, c2, (h2 & ~cur), r2, c3, (h3 & ~cur), r3);
    }

    @Override
    public void solve(HandState handState, SolutionSink sink) {
        this.sink = sink;
        int[] cardCounts = new int[4];
        int[] hands = new int[4];
        int[] results = new int[4];
        for (int index = 0; index < 4; index++) {
            hands[index] = handState.getPossibleCards(index);
            cardCounts[index] = handState.getCardCount(index);
            results[index] = 0;
            // A seat whose possible cards exactly fill its count is fixed up front and leaves the
            // search; below, its cards leave the other seats' possible cards.
            if (Integer.bitCount(hands[index]) == cardCounts[index]) {
                results[index] = hands[index];
                hands[index] = 0;
                cardCounts[index] = 0;
            }
        }
        for (int index = 0; index < 4; index++) {
            hands[index] &= ~(results[0] | results[1] | results[2] | results[3]);
        }
        allCards = hands[0] | hands[1] | hands[2] | hands[3];
        int cardCount = cardCounts[0] + cardCounts[1] + cardCounts[2] + cardCounts[3];
        if (Integer.bitCount(allCards) < cardCount)
            throw new RuntimeException("Oops, possible cards does not match card count: " + cardCount + " != "
                    + Integer.bitCount(allCards));

        // Starts at the lowest candidate bit. When allCards is 0, the shift overflows to 0 and the
        // loop ends.
        int mask = 1;
        while (mask != 0) {
            if ((allCards & mask) != 0) {
                break;
            }
            mask = mask << 1;
        }
        search(mask, cardCounts[0], hands[0], results[0], cardCounts[1], hands[1], results[1], cardCounts[2],
                hands[2], results[2], cardCounts[3], hands[3], results[3]);
    }

}
