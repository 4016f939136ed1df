package org.fenrenex.games.card.euchre.ai;

/**
 * A vector (4) of card counts and a vector (4) of possible cards.<br>
 * For each player i, {@link #getCardCount(int)} is the number of cards the
 * player is holding, and {@link #getPossibleCards(int)} is the set of cards
 * that the player could possibly be holding.
 * 
 */
public class HandState {

    /**
     * Holds one card bitmask per seat. Any seat outside 0-3 throws ArrayIndexOutOfBoundsException.
     */
    private final int[] possibleCards = new int[4];

    /**
     * Counts default to 0, so a seat that is never set takes no cards.
     */
    private final int[] cardCounts = new int[4];

    /** Get the number of cards the player is holding */
    public int getCardCount(int seat) {
        return this.cardCounts[seat];
    }

    public int getPossibleCards(int seat) {
        return this.possibleCards[seat];
    }

    public void setCardCount(int seat, int cardCount) {
        this.cardCounts[seat] = cardCount;
    }

    public void setPossibleCards(int seat, int possibleCards) {
        this.possibleCards[seat] = possibleCards;
    }

}
