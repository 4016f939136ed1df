/*
 * Shows the top two cards of a pile with two stacked card sprites on a sprite layer. init creates
 * both sprites and stores the DeckImages, so it must run before setBounds or setCards, which use
 * them. setBounds centres both sprites in the given rectangle, and setCards copies the card list
 * and refreshes which cards the sprites show. Index 0 is the top card and index 1 the card under
 * it.
 */
package org.fenrenex.android.card;

import android.graphics.Rect;

import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;
import org.fenrenex.card.Cards;

public class CardPile implements CardContainer
{

	private final CardKind containerKey;

	/**
	 * Static, so it is shared by every pile; init gives the top sprite layer zOffset + 1 and the
	 * bottom sprite zOffset, read at init time.
	 */
	static int zOffset;

	private final SpriteLayer spriteManager;

	private CardSprite topSprite;

	private CardSprite bottomSprite;

	private final Rect bounds;

	private DeckImages deckDrawer;

	private final Cards cards;

	public CardPile(CardKind key, SpriteLayer spriteManager)
	{
		this.containerKey = key;
		this.spriteManager = spriteManager;
		this.bounds = new Rect();
		this.cards = new Cards();
	}

	public CardSprite getSprite(int index)
	{
		// Only the top card is exposed as a sprite; index 1 returns null, so callers that look up
		// a sprite find nothing there.
		return index == 0 ? topSprite : null;
	}

	public int getDepth(int index)
	{
		switch (index)
		{
			case 0:
				return zOffset + 1;
			case 1:
				return zOffset;
			default:
				throw new IllegalArgumentException(String.valueOf(index));
		}
	}

	public CardKind getId()
	{
		return containerKey;
	}

	public Card getCard(int index)
	{
		return index == 0 ? topSprite.getCard() : index == 1 ? bottomSprite.getCard() : null;
	}

	public CardInstance getSpotKey()
	{
		// The spot key always uses copy index 0, the top card.
		return new CardInstance(containerKey, 0);
	}

	public void setBounds(int left, int top, int right, int bottom)
	{
		bounds.set(left, top, right, bottom);
		// Integer centring: a 100 pixel wide rectangle with a 67 pixel draw width gives (100 - 67)
		// / 2 = 16, so x = left + 16.
		int centeringH = (right - left - deckDrawer.getDrawWidth()) / 2;
		int centeringV = (bottom - top - deckDrawer.getDrawHeight()) / 2;
		int x = left + centeringH;
		int y = top + centeringV;
		topSprite.teleport(x, y);
		bottomSprite.teleport(x, y);
	}

	public void init(DeckImages deckDrawer)
	{
		this.deckDrawer = deckDrawer;

		this.topSprite = new CardSprite(deckDrawer, null);
		topSprite.setDefaultTag(new HandSlot(this, 0));
		topSprite.setLayer(zOffset + 1);
		spriteManager.addSprite(topSprite);

		this.bottomSprite = new CardSprite(deckDrawer, null);
		bottomSprite.setDefaultTag(new HandSlot(this, 1));
		bottomSprite.setLayer(zOffset);
		spriteManager.addSprite(bottomSprite);

	}

	public void setCards(Cards cards)
	{
		this.cards.replaceContents(cards);
		updateSprites();
	}

	public void updateSprites()
	{
		int size = cards.size();
		if (size > 0)
			topSprite.setCard(cards.get(size - 1));
		else
			topSprite.setCard(null);
		// The card beneath the top is at size - 2: with 5 cards, top is index 4 and bottom index
		// 3; with one card the bottom sprite is cleared.
		if (size > 1)
			bottomSprite.setCard(cards.get(size - 1 - 1));
		else
			bottomSprite.setCard(null);
	}

}
