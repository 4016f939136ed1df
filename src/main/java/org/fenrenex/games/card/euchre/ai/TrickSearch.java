/*
 * Finds the best card for one seat by exhaustive alpha-beta minimax over the rest of a hand in
 * which every seat's cards are known. Hands are 32-bit card masks and the table is a packed trick,
 * both laid out by CardBits relative to trump. solve seeds a root state. search tries each held
 * card in cardBits order through playCard, which checks following suit, advances the turn, scores
 * finished tricks via completeTrick and recurses. The value is tricks won minus tricks lost by the
 * solving side up to the fifth trick.
 */
package org.fenrenex.games.card.euchre.ai;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;

public class TrickSearch {

    /**
     * Roughly strongest first, so good moves come early and alpha-beta cuts more branches.
     * CardBits positions depend only on rank relative to trump, so these spade-trump masks fit any
     * trump suit. search walks this array until the hand mask is empty, so every bit a hand can
     * hold must appear here.
     */
    private static final int[] cardBits;

    static {
        // cards in search order, with spades as trump
        cardBits = new int[] { CardBits.cardBit(Card.FACE_DOWN, Suit.SPADES),
                CardBits.cardBit(Card.JACK_OF_SPADES, Suit.SPADES), // right bower
                CardBits.cardBit(Card.JACK_OF_CLUBS, Suit.SPADES), // left bower
                CardBits.cardBit(Card.ACE_OF_SPADES, Suit.SPADES), // trump ace
                CardBits.cardBit(Card.ACE_OF_HEARTS, Suit.SPADES), // off suit aces
                CardBits.cardBit(Card.ACE_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.ACE_OF_CLUBS, Suit.SPADES), //
                CardBits.cardBit(Card.KING_OF_SPADES, Suit.SPADES), // trump king
                CardBits.cardBit(Card.QUEEN_OF_SPADES, Suit.SPADES), // trump queen
                CardBits.cardBit(Card.TEN_OF_SPADES, Suit.SPADES), // trump ten
                CardBits.cardBit(Card.NINE_OF_SPADES, Suit.SPADES), // trump nine
                CardBits.cardBit(Card.KING_OF_HEARTS, Suit.SPADES), // off suit kings
                CardBits.cardBit(Card.KING_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.KING_OF_CLUBS, Suit.SPADES), //
                CardBits.cardBit(Card.QUEEN_OF_HEARTS, Suit.SPADES), // off suit queens
                CardBits.cardBit(Card.QUEEN_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.QUEEN_OF_CLUBS, Suit.SPADES), //
                CardBits.cardBit(Card.JACK_OF_HEARTS, Suit.SPADES), // off suit jacks
                CardBits.cardBit(Card.JACK_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.TEN_OF_HEARTS, Suit.SPADES), // off suit tens
                CardBits.cardBit(Card.TEN_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.TEN_OF_CLUBS, Suit.SPADES), //
                CardBits.cardBit(Card.NINE_OF_HEARTS, Suit.SPADES), // off suit nines
                CardBits.cardBit(Card.NINE_OF_DIAMONDS, Suit.SPADES), //
                CardBits.cardBit(Card.NINE_OF_CLUBS, Suit.SPADES), //
        };
    }

    /**
     * One search node: the seat leading the trick, the seat to move, the packed table with one
     * byte per seat, tricks done, the running trick balance and each seat's card mask.
     */
    static class SearchState {
        int trickStarter;
        int current;
        int table;
        int trick;
        int score;
        int[] hands = new int[4];

        @Override
        public String toString() {
            return "trick=" + trick + ", score=" + score + ", cur=" + current + ", trickStarter=" + trickStarter
                    + ", table=" + CardBits.unpackTrick(table, Suit.SPADES) + ", cards="
                    + CardBits.cardsFromBits(hands[0], Suit.SPADES) + "/"
                    + CardBits.cardsFromBits(hands[1], Suit.SPADES) + "/"
                    + CardBits.cardsFromBits(hands[2], Suit.SPADES) + "/"
                    + CardBits.cardsFromBits(hands[3], Suit.SPADES);
        }
    }

    /**
     * One preallocated state per recursion depth; playCard at depth d overwrites states[d], which
     * siblings at that depth can share because they run one after another. Five tricks of four
     * cards bound the depth at 20.
     */
    private final SearchState[] states = new SearchState[20];

    private int currentPlayer;

    /**
     * Starts at 128, bit 7, the no-card position.
     */
    private int bestCard = 128;
    /**
     * Side (0 or 1) of the solving seat; search maximizes whenever the seat to move is on it.
     */
    private int team;

    /**
     * Count of lines of play that reached the fifth trick during the last solve.
     */
    private int leafCount;

    public int getBestScore() {
        return bestScore;
    }

    public int getLeafCount() {
        return leafCount;
    }

    private int bestScore = Integer.MIN_VALUE;

    public TrickSearch() {
        for (int i = 0; i < states.length; i++) {
            states[i] = new SearchState();
        }

    }

    private SearchState copyState(SearchState initial, int index) {
        SearchState output = states[index];
        output.hands[0] = initial.hands[0];
        output.hands[1] = initial.hands[1];
        output.hands[2] = initial.hands[2];
        output.hands[3] = initial.hands[3];
        output.trickStarter = initial.trickStarter;
        output.current = initial.current;
        output.table = initial.table;
        output.score = initial.score;
        output.trick = initial.trick;
        return output;
    }

    /**
     * parentScore is the caller's best so far when the caller is of the other side. The root, and a
     * node whose caller is of its own side, get MAX_VALUE or MIN_VALUE and never cut off.
     */
    private int search(SearchState state, int parentScore, int recursionDepth) {
        int cards = state.hands[state.current];
        if (cards == 0) {
            throw new RuntimeException("out of cards: " + state.current);
        }
        boolean maximize = ((state.current % 2) == team);
        int score = maximize ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        // Each pass takes the next card in cardBits order and clears it from cards, so the loop
        // ends once every held card has been tried.
        for (int bitIndex = 0; cards != 0; bitIndex++) {
            int cardMask = cardBits[bitIndex];
            if (0 == (cards & cardMask)) {
                // not a possible card
                cards &= ~(cardMask);
                continue;
            }
            // This node's best so far goes down as the bound the child may cut against.
            int newScore = playCard(state, score, cardMask, recursionDepth);
            if (maximize) {
                if ((newScore > score)) {
                    if (recursionDepth == 0) {
                        // if this is played in the current state (depth 0) set
                        // result
                        bestCard = cardMask;
                        bestScore = newScore;
                    }
                    score = newScore;
                    if (score >= parentScore) {
                        // beta cutoff
                        return score;
                    }
                }
            } else {
                if (newScore < score) {
                    if (newScore <= parentScore) {
                        // alpha cutoff
                        return newScore;
                    }
                    score = newScore;
                }
            }
            // remove the card from cards
            cards &= ~(cardMask);
        }
        return score;
    }

    /**
     * For single card masks: within one suit byte the higher bit ranks higher (the trump bowers
     * sit at 29 and 30); across suits only a trump card1 wins. Example: trump nine at bit 24
     * against an off-suit ace at bit 5 returns true.
     */
    static boolean isBetter(int card1, int card2) {
        if (CardBits.sharesSuit(card1, card2))
            return card1 > card2;
        return CardBits.hasTrump(card1);
    }

    private int playCard(SearchState initialState, int maxOrMin, int cardMask, int recursionDepth) {
        SearchState newState = copyState(initialState, recursionDepth);
        int current = newState.current;
        int trickStarterSeat = newState.trickStarter;
        // Only cards after the lead are checked, against the card in the leader's slot; an illegal
        // card scores as the mover's worst value, so it is never picked.
        if (trickStarterSeat != current) {
            int leadCard = CardBits.slotBit(newState.table, trickStarterSeat);
            if (!CardBits.sharesSuit(leadCard, cardMask)) {
                // card does not follow the lead suit
                if (CardBits.sharesSuitWith(newState.hands[current], leadCard)) {
                    // the player could have followed suit, so the move is illegal
                    return (newState.current % 2) == team ? Integer.MIN_VALUE : Integer.MAX_VALUE;
                }
            }
        }
        // remove the card from hand and place on table
        newState.hands[current] &= ~(cardMask);
        newState.table = CardBits.setSlot(newState.table, current, cardMask);
        current++;
        current = current % 4;

        // Seats with empty hands are skipped until the turn is back at the leader, so a seat out
        // of cards never moves.
        int trickStarter = newState.trickStarter;
        while ((current != trickStarter) && (newState.hands[current] == 0)) {
            // mark the slot of a player without cards as empty
            newState.table = CardBits.setSlot(newState.table, current, 128);
            current++;
            current = current % 4;
        }

        newState.current = current;

        // Back at the leader means every active seat has played: completeTrick passes the lead to
        // the winner, and after the fifth trick the balance is the leaf value.
        if (newState.current == newState.trickStarter) {
            completeTrick(newState);
            if (newState.trick == 5) {
                leafCount++;
                return newState.score;
            }
        }
        if (newState.hands[newState.current] == 0)
            throw new RuntimeException("2. out of cards: " + newState);
        // A seat of the same side moves next: it seeks the same side's best, so this node's best so
        // far is no bound for it.
        if ((newState.current % 2) == (initialState.current % 2))
            maxOrMin = (newState.current % 2) == team ? Integer.MAX_VALUE : Integer.MIN_VALUE;
        return search(newState, maxOrMin, recursionDepth + 1);
    }

    /**
     * current equals the leader here, so the loop visits the other three slots, skipping empty 128
     * slots, and keeps the best card by isBetter; the winner's side gains 1 relative to
     * currentPlayer, otherwise 1 is lost.
     */
    void completeTrick(SearchState newState) {
        int trickStarter;
        trickStarter = newState.trickStarter;
        int bestBit = CardBits.slotBit(newState.table, trickStarter);
        int bestSeat = trickStarter;

        for (int i = (trickStarter + 1) % 4; i != newState.current; i++, i %= 4) {
            int bit = CardBits.slotBit(newState.table, i);
            if (bit != 128 && isBetter(bit, bestBit)) {
                bestBit = bit;
                bestSeat = i;
            }
        }
        // the winner leads the next trick
        newState.trickStarter = bestSeat;
        newState.current = bestSeat;
        int factor = ((bestSeat % 2) == (currentPlayer % 2) ? 1 : -1);
        newState.score += factor;
        // clear the table, every slot empty
        newState.table = 0x07070707;
        newState.trick++;
    }

    /**
     * table must hold, in each seat's byte, the position of the card that seat has played, with
     * the leader's card present whenever current differs from trickStarter; trick counts tricks
     * already done. Returns bestCard, which the root's best legal card sets.
     */
    public int solve(int trick, int trickStarter, int current, int table, int hand0, int hand1, int hand2, int hand3) {
        this.currentPlayer = current;
        team = current % 2;
        leafCount = 0;
        SearchState startState = new SearchState();
        startState.trick = trick;
        startState.trickStarter = trickStarter;
        startState.current = current;
        startState.table = table;
        startState.hands[0] = hand0;
        startState.hands[1] = hand1;
        startState.hands[2] = hand2;
        startState.hands[3] = hand3;
        // MAX_VALUE means the root never cuts off, so every legal card is weighed.
        search(startState, Integer.MAX_VALUE, 0);
        return bestCard;
    }

}
