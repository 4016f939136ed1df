package org.fenrenex.android.card;

import org.fenrenex.card.Card;
import org.fenrenex.card.CardKind;

/**
 * Classes that provide the hand interface.
 */
public interface CardContainer
{
	/**
	 * Returns the n-th sprite.
	 *
	 * @param index
	 *            The index of the sprite
	 * @return The corresponding card sprite
	 */
	public CardSprite getSprite(int index);

	/**
	 * Returns the depth of a sprite.
	 *
	 * @param index
	 *            The index of the sprite
	 * @return The depth of the sprite
	 */
	public int getDepth(int index);

	/**
	 * Returns the hand's id.
	 *
	 * @return The id
	 */
	public CardKind getId();

	/**
	 * Returns the n-th card model.
	 *
	 * @param index
	 *            The index of the card
	 * @return The corresponding card model or null if not allowed
	 */
	public Card getCard(int index);
}
