package org.fenrenex.card.sort;

import org.fenrenex.card.Card;

/**
 * Implementations map a card to a long so that cards can be sorted by comparing keys.
 */
public interface CardSortKey {
    
    /**
     * Generates a sort key for the card.
     * 
     * @param card Card
     * @return sort key long value
     * 
     */
    public long keyOf(Card card);

}
