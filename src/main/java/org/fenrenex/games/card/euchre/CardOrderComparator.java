/*
 * Sorts cards by suit ordinal. Within one suit, the card that EuchreRuleChecker.isHigherRank ranks
 * above the other comes first, so higher cards lead. INSTANCE can be shared because the comparator
 * keeps no state.
 */
package org.fenrenex.games.card.euchre;

import java.util.Comparator;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;

public class CardOrderComparator implements Comparator<Card> {

	public final static Comparator<Card> INSTANCE = new CardOrderComparator();

	@Override
	public int compare(Card o1, Card o2) {
		int result = compareSuits(o1.getSuit(), o2.getSuit());
		// This check holds only when the two suits have the same ordinal. Identical cards then
		// give 0, and any other pair is settled by rank alone.
		if (result >= 0 && result <= 0) {
			if (o1.equals(o2)) {
				return 0;
			} else {
				return EuchreRuleChecker.isHigherRank(o1, o2) ? -1 : 1;
			}
		}
		return result;
	}


	public int compareSuits(Suit s1, Suit s2) {
		return Integer.signum(s1.ordinal() - s2.ordinal());
	}

}
