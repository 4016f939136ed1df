package org.fenrenex.card;

/**
 * Orders cards by suit and, within a suit, from the highest face to the lowest
 * unless the flag inverts the face order.
 */
public class StandardCardComparator extends CardComparator {

	private boolean descending;

	@Override
	public int compareFaces(Face face1, Face face2) {
		// By default the higher ordinal comes first. For example, ordinals 12 and 0 give
		// signum(-12) = -1, so the first card sorts earlier. Setting descending puts lower
		// ordinals first.
		int order = Integer.signum(face2.ordinal() - face1.ordinal());
		return descending ? -order : order;
	}

	@Override
	public int compareSuits(Suit suit1, Suit suit2) {
		// Suits sort in declaration order.
		return Integer.signum(suit1.ordinal() - suit2.ordinal());
	}

}
