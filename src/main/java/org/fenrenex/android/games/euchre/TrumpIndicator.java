/*
 * Draws an overlay arrow between seat 0's slot on the table and one card of hand 0. Both points
 * are read from the table view on every draw, so the arrow follows layout changes and card
 * movement.
 */
package org.fenrenex.android.games.euchre;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.card.DeckImages;
import org.fenrenex.android.play.OverlayDrawer;
import org.fenrenex.android.play.OverlayView;

public class TrumpIndicator implements OverlayDrawer {

	private final EuchreGame view;

	/** Index of the card to indicate. */
	private final int cardIndex;

	public TrumpIndicator(EuchreGame view, int cardIndex) {
		this.view = view;
		this.cardIndex = cardIndex;
	}

	@Override
	public void draw(Canvas canvas) {
		EuchreTableView tableView = view.getTableView();
		Point from = tableView.getSlotPosition(0);
		DeckImages deckImages = tableView.getDeckImages();
		int cardWidth = deckImages.getCardWidth();
		int cardHeight = deckImages.getCardHeight();
		Point to = tableView.getHand(0).getSprite(cardIndex).getCenter();
		// The slot point moves down a quarter card height, and the card centre moves up and left
		// by a quarter card, so the arrow ends are offset from both centres.
		from.y += cardHeight / 4;
		to.x -= cardWidth / 4;
		to.y -= cardHeight / 4;
		OverlayView.drawArrow(view.getActivity(), canvas, to, from);
	}

}
