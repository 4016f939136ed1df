/*
 * Sorts cards for one fixed trump suit. A card counts under its effective suit from
 * EuchreRuleChecker.effectiveSuit, cards in the trump suit come before all others, and the other
 * suits follow by ordinal. Within a suit the stronger card comes first.
 */
package org.fenrenex.games.card.euchre;

import java.util.Comparator;

import org.fenrenex.card.Card;
import org.fenrenex.card.Suit;

public class TrumpOrderComparator implements Comparator<Card> {

	private final Suit trump;

	public TrumpOrderComparator(Suit trump) {
		this.trump = trump;
	}

	@Override
	public int compare(Card o1, Card o2) {
		Suit s1 = EuchreRuleChecker.effectiveSuit(o1, trump);
		Suit s2 = EuchreRuleChecker.effectiveSuit(o2, trump);
		int result = compareSuits(s1, s2);
		if (result >= 0 && result <= 0) {
			// For two trump cards the order comes from beatsOnTrump, not from plain rank. In any
			// other shared suit, isHigherRank decides.
			if (s1 == trump) {
				return EuchreRuleChecker.beatsOnTrump(o1, o2, trump) ? -1 : 1;
			} else {
				return EuchreRuleChecker.isHigherRank(o1, o2) ? -1 : 1;
			}
		}
		return result;
	}

	/**
	 * Trump is placed ahead of every other suit whatever its ordinal. With trump t,
	 * compareSuits(t, x) gives -1 and compareSuits(x, t) gives 1 for any other suit x.
	 */
	public int compareSuits(Suit s1, Suit s2) {
		if (s1 == trump) {
			if (s2 == trump) {
				return 0;
			} else {
				return -1;
			}
		}

		if (s2 == trump) {
			return 1;
		}

		return Integer.signum(s1.ordinal() - s2.ordinal());
	}

}
