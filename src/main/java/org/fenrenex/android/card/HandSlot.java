package org.fenrenex.android.card;

/**
 * Represents a specific card in a hand, or where the card should be placed in a
 * hand.
 */
public class HandSlot
{
	private final CardContainer hand;

	private final int index;

	public HandSlot(CardContainer hand, int index)
	{
		this.hand = hand;
		// The index is fixed at creation; Hand makes one slot per sprite.
		this.index = index;
	}

	public CardContainer getHand()
	{
		return hand;
	}

	public int getIndex()
	{
		return index;
	}
}
