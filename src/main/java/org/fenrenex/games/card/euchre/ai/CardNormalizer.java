package org.fenrenex.games.card.euchre.ai;

import java.util.Collections;
import java.util.Iterator;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.StandardCardComparator;
import org.fenrenex.card.Suit;
import org.fenrenex.card.sort.CardSortKey;

/**
 * Maps cards to and from bit indices using trump-relative normalization.
 *
 * <p>Cards are indexed by suit group, each group sorted:
 * <ul>
 *   <li>Position 0..trumpCount-1: trump cards</li>
 *   <li>Position trumpCount..: the three non-trump suits, largest suit first, smallest suit last</li>
 * </ul>
 */
public class CardNormalizer implements CardSortKey {
    private final Suit trump;
    /**
     * Indexed by Suit.ordinal(). Each list is sorted, and a card's position in its list is its
     * offset within its group's bit range.
     */
    private final Cards[] cardsBySuit;

    /**
     * The group fields are set only in sortSuitsBySize. First holds the largest non-trump suit,
     * second the middle one and third the smallest. Bits run trump, first, second, third.
     */
    private Cards firstCards;
    private Cards secondCards;
    private Suit firstSuit;
    private Suit secondSuit;
    private Cards thirdCards;
    private Suit thirdSuit;
    private final Cards trumpCards;
    private final int trumpCount;
    private final int firstCount;
    private final int secondCount;
    private final int thirdCount;
    private final int trumpMask;
    private final int firstMask;
    private final int secondMask;
    private final int thirdMask;

    public CardNormalizer(Cards cards, Suit trump) {
        this.trump = trump;
        cardsBySuit = new Cards[4];
        // Only the allocation belongs to this loop. The two loops below each run once, after it.
        for (int i = 0; i < 4; i++)
                cardsBySuit[i] = new Cards();
            for (Card card : cards)
                cardsBySuit[card.getSuit().ordinal()].add(card);
            for (Cards c : cardsBySuit)
                Collections.sort(c, new StandardCardComparator());

        trumpCards = cardsBySuit[trump.ordinal()];
        trumpCount = trumpCards.size();

        // The non-trump suits are collected in ordinal order, and sortSuitsBySize breaks size ties
        // by this order.
        Cards[] nonTrump = new Cards[3];
        Suit[] nonTrumpSuits = new Suit[3];
        Suit[] all = Suit.values();
        int ntIdx = 0;
        for (int i = 0; i < 4; i++) {
            if (i != trump.ordinal()) {
                nonTrump[ntIdx] = cardsBySuit[i];
                nonTrumpSuits[ntIdx] = all[i];
                ntIdx++;
            }
        }
        // Must run before the counts below, because it assigns the group fields they read.
        sortSuitsBySize(nonTrump, nonTrumpSuits);
        this.firstCount = firstCards.size();
        this.secondCount = secondCards.size();
        this.thirdCount = thirdCards.size();

        // Define card set masks
        trumpMask = ((1 << trumpCount) - 1);
        // Example: trump 2 cards, first 3, second 2, third 1 gives trumpMask 3, firstMask 28
        // (bits 2-4), secondMask 96 (bits 5-6), thirdMask 128 (bit 7).
        firstMask = ((1 << firstCount) - 1) << trumpCount;
        // Covers secondCount bits right after the first group, so it spans the positions of
        // secondCards.
        secondMask = ((1 << secondCount) - 1) << (trumpCount + firstCount);
        // Covers thirdCount bits at the top, so it spans the positions of thirdCards.
        thirdMask = ((1 << thirdCount) - 1) << (trumpCount + firstCount + secondCount);

    }

    // ---- Core bit operations ----
    /**
     * Finds the index of the lowest set bit (numerically smallest).
     */
    public static final int lowestSetBit(long mask) {
        // A zero mask yields 64, which is not a valid card index.
        return Long.numberOfTrailingZeros(mask);
    }

    /**
     * Simply sort the sizes of suits, so we can determine order in which suits are handled. 
     */
    private void sortSuitsBySize(Cards[] nonTrump, Suit[] nonTrumpSuits) {
        // Strict comparisons decide ties. If all three sizes are equal, first is suit 0, second is
        // suit 1 and third is suit 2.
        if (nonTrump[0].size() < nonTrump[1].size()) {
            if (nonTrump[0].size() < nonTrump[2].size()) {
                // 0 is smallest
                thirdCards = nonTrump[0]; thirdSuit = nonTrumpSuits[0];
                if (nonTrump[1].size() < nonTrump[2].size()) {
                    secondCards = nonTrump[1]; secondSuit = nonTrumpSuits[1];
                    firstCards = nonTrump[2]; firstSuit = nonTrumpSuits[2];
                } else {
                    secondCards = nonTrump[2]; secondSuit = nonTrumpSuits[2];
                    firstCards = nonTrump[1]; firstSuit = nonTrumpSuits[1];
                }
            } else {
                // 2 is smallest
                thirdCards = nonTrump[2]; thirdSuit = nonTrumpSuits[2];
                secondCards = nonTrump[0]; secondSuit = nonTrumpSuits[0];
                firstCards = nonTrump[1]; firstSuit = nonTrumpSuits[1];
            }
        } else {
            if (nonTrump[0].size() < nonTrump[2].size()) {
                // 1 is smallest
                thirdCards = nonTrump[1]; thirdSuit = nonTrumpSuits[1];
                secondCards = nonTrump[0]; secondSuit = nonTrumpSuits[0];
                firstCards = nonTrump[2]; firstSuit = nonTrumpSuits[2];
            } else {
                // 0 is largest
                firstCards = nonTrump[0]; firstSuit = nonTrumpSuits[0];
                if (nonTrump[1].size() < nonTrump[2].size()) {
                    thirdCards = nonTrump[1]; thirdSuit = nonTrumpSuits[1];
                    secondCards = nonTrump[2]; secondSuit = nonTrumpSuits[2];
                } else {
                    thirdCards = nonTrump[2]; thirdSuit = nonTrumpSuits[2];
                    secondCards = nonTrump[1]; secondSuit = nonTrumpSuits[1];
                }
            }
        }
    }

    @Override
    public long keyOf(Card card) {
        // The long key allows indices up to 63. The int masks used elsewhere hold only 32.
        return 1L << indexOfCard(card);
    }

    /**
     * Returns the card at the given normalized index.
     */
    public Card cardAt(int index) {
        // Walks the groups in bit order, subtracting each size. The index must be below the total
        // card count.
        if (index < trumpCount) return trumpCards.get(index);
        int remaining = index - trumpCount;
        if (remaining < firstCount) return firstCards.get(remaining);
        remaining -= firstCount;
        if (remaining < secondCount) return secondCards.get(remaining);
        remaining -= secondCount;
        return thirdCards.get(remaining);
    }

    /**
     * Extracts the single card from the lowest set bit.
     * Convenience wrapper around cardAt(lowestSetBit(mask)).
     */
    public Card cardAtMask(long mask) {
        // The mask must have at least one bit set. Only the lowest set bit is used.
        return cardAt(lowestSetBit(mask));
    }

    /**
     * Gets the bit for a card. Bit = index(card).
     */
    public int indexOfCard(Card card) {
        Suit cardSuit = card.getSuit();
        // Looks the card up by equality within its printed suit. A card not given to the
        // constructor throws.
        int idx = cardsBySuit[cardSuit.ordinal()].indexOf(card);
        if (idx == -1) throw new IllegalArgumentException("not in card set: " + card);
        if (cardSuit == firstSuit) return idx + trumpCount;
        if (cardSuit == secondSuit) return idx + trumpCount + firstCount;
        if (cardSuit == thirdSuit) return idx + trumpCount + firstCount + secondCount;
        // The only suit left is trump, which starts at offset 0.
        return idx;
    }

    /**
     * Converts a set of cards to a bitmask by OR-ing the keys of each card.
     */
    public long maskOf(Cards cards) {
        // An empty set gives 0. A repeated card sets the same bit again.
        long mask = 0L;
        Iterator<Card> iter = cards.iterator();
        while (iter.hasNext()) {
            mask |= keyOf(iter.next());
        }
        return mask;
    }

    /**
     * Reduces a hand bitmask to only cards of the same suit as the given card bit.
     * If trump, returns only trump. Otherwise, returns only the same non-trump suit.
     *
     * @param hand     the hand bitmask
     * @param cardBit  bit of a card (e.g., led card or a test card)
     */
    public int normalize(int hand, int cardBit) {
        // A cardBit outside the trump, first and second masks, including 0, falls through to
        // thirdMask.
        if ((cardBit & trumpMask) != 0) {
            return hand & trumpMask;
        }
        if ((cardBit & firstMask) != 0) {
            return hand & firstMask;
        }
        if ((cardBit & secondMask) != 0) {
            return hand & secondMask;
        }
        return hand & thirdMask;
    }

    /** Returns the bitmask of positions for the first non-trump suit group (by size). */
    public int getFirstMask() { return firstMask; }

    /** Returns the bitmask of positions for the second non-trump suit group (by size). */
    public int getSecondMask() { return secondMask; }

    /** Returns the bitmask of positions for the third non-trump suit group (by size). */
    public int getThirdMask() { return thirdMask; }

    /**
     * Converts a normalized position bitmask back to cards.
     */
    public Cards cardsOf(int bits) {
        Cards result = new Cards();
        // Tests every int bit. Each set bit must be a valid index, or cardAt fails.
        for (int i = 0; i < 32; i++) {
            if ((bits & (1 << i)) != 0) {
                result.add(cardAt(i));
            }
        }
        return result;
    }

    /**
     * Keeps only trump-suit bits, clearing all non-trump bits.
     */
    public int trumpBits(int mask) {
        // Gives the same result as masking with trumpMask.
        return mask & ((1 << trumpCount) - 1);
    }

    /**
     * Bitmask covering trump positions.
     */
    public int getTrumpMask() {
        return trumpMask;
    }

    /**
     * Can this hand follow the given card's suit?
     * Trump follows trump. Non-trump follows its own suit.
     */
    public boolean hasAnyIn(int hand, int cardBit) {
        // Returns false when cardBit lies in no group, for example 0.
        if ((cardBit & trumpMask) != 0) return (hand & trumpMask) != 0;
        if ((cardBit & firstMask) != 0)  return (hand & firstMask) != 0;
        if ((cardBit & secondMask) != 0)  return (hand & secondMask) != 0;
        if ((cardBit & thirdMask) != 0)  return (hand & thirdMask) != 0;
        return false;
    }

    /**
     * Takes indices, not single-bit masks. In the same group, the smaller index is less. Across
     * groups, the result is true exactly when bit1 is a trump index.
     */
    public boolean isLess(int bit1, int bit2) {
        if (sameGroup(bit1, bit2)) {
            return bit1 < bit2;
        }
        return isTrumpIndex(bit1);
    }

    public boolean sameGroup(int bit1, int bit2) {
        // Classifies by subtracting group sizes in bit order: trump, first, second, then third.
        if (bit1 < trumpCount) {
            return bit2 < trumpCount;
        }
        bit1 -= trumpCount;
        bit2 -= trumpCount;
        if (bit1 < firstCount) {
            return bit2 >= 0 && bit2 < firstCount;
        }
        bit2 -= firstCount;
        if (bit1 - firstCount < secondCount) {
            return bit2 >= 0 && bit2 < secondCount;
        }
        return bit2 >= secondCount;
    }

    /**
     * Returns true if the card bit is a trump card.
     */
    public boolean isTrump(int cardBit) {
        return (cardBit & trumpMask) != 0;
    }

    /**
     * Returns true if the given card index is a trump card.
     */
    public boolean isTrumpIndex(int cardIndex) {
        // Takes an index, unlike isTrump, which takes a bit mask.
        return cardIndex < trumpCount;
    }

    @Override
    public String toString() {
        return "CardNormalizer[" + trump + "=" + trumpCards
        + "/" + firstSuit + "=" + firstCards
        + "/" + secondSuit + "=" + secondCards
        + "/" + thirdSuit + "=" + thirdCards
                + "]";
    }

    // ---- Static utilities ----
    public static final int bitAt(int index) {
        // Java uses only the low five bits of an int shift count, so index should be 0 to 31.
        return 1 << index;
    }
}
