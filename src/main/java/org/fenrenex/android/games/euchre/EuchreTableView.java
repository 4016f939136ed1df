package org.fenrenex.android.games.euchre;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.card.CardPile;
import org.fenrenex.android.card.CardSlot;
import org.fenrenex.android.card.CardSlotPanel;
import org.fenrenex.android.card.DeckImages;
import org.fenrenex.android.card.Hand;
import org.fenrenex.android.games.euchre.prod.R;
import org.fenrenex.android.shape.Shape;
import org.fenrenex.android.sprite.AlphaEffect;
import org.fenrenex.android.sprite.BitmapSprite;
import org.fenrenex.android.sprite.ImageSprite;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.CardOrderComparator;
import org.fenrenex.games.card.euchre.TrumpOrderComparator;
import scheduling.PausableExecutor;

/**
 * Four-seat table: seat 0 is the local player at the bottom, 1 on the left, 2 the partner on top
 * and 3 on the right. It also holds the trump pile, the trump sprite, the dealer badge and the
 * score text.
 */
public class EuchreTableView extends CardSlotPanel {

	/** Suit of the trump, or null if none is set. */
	private Suit trumpSuit;

	/** Seat that chose the trump suit. */
	private int trumpSeat;

	/** Sprite showing the trump suit next to the seat that chose it. */
	private final ImageSprite trumpSprite;

	/** Trump pile, mostly for animation. */
	private final CardPile trumpPile;

	/**
	 * Dealer icon to show in a hand's badge.
	 */
	private final Shape dealerIcon;

	/** Scores of both teams, drawn under the score title. */
	private final int[] scores;

	/** Position to draw score text. */
	private final Point scorePosition;

	/** Paint to draw score text. */
	private final Paint scorePaint;

	/** Label for score. */
	private final String scoreTitle;

	public EuchreTableView(FenreNexActivity activity, PausableExecutor executor) {
		super(activity, executor, 4);
		setInteractive(true);

		// Seat 0 stays in plain card order until a trump is known; setTrumpSuit then resorts it by
		// trump.
		getHand(0).sortCards(new CardOrderComparator());

		Resources resources = getResources();

		trumpSprite = new ImageSprite(null);
		trumpSprite.setLayer(-1);

		trumpPile = new CardPile(new CardKind("trump"), getSpriteLayer());
		trumpPile.init(getDeckImages());
		addContainer(trumpPile);

		dealerIcon = new BitmapSprite(resources, R.drawable.dealer);

		scores = new int[2];
		scorePosition = new Point();
		scorePaint = new Paint();
		scorePaint.setAntiAlias(true);
		scorePaint.setTextAlign(Paint.Align.CENTER);
		scorePaint.setTextSize(ResourceHelper.dimensionToPixels(resources, 16));
		scorePaint.setTypeface(Typeface.DEFAULT_BOLD);
		scoreTitle = resources.getString(R.string.scoreTitle);
	}

	/**
	 * Places the trump sprite inside the chosen seat's slot, 4 px from the edge that faces that
	 * seat's hand. It reads the slot sprite's target, so it must run after the slots are laid out.
	 * Seats outside 0-3 leave the sprite at the slot's own target.
	 */
	private void positionTrumpSprite() {
		Point location = getSlot(trumpSeat).getSprite(0).getTarget();
		DeckImages deckImages = getDeckImages();
		switch (trumpSeat) {
		case 0:
			location.x += (deckImages.getDrawWidth() - trumpSprite.getWidth()) / 2 + 1;
			location.y += deckImages.getDrawHeight() - trumpSprite.getHeight() - 4;
			break;
		case 1:
			location.x += 4;
			location.y += (deckImages.getDrawHeight() - trumpSprite.getHeight()) / 2;
			break;
		case 2:
			location.x += (deckImages.getDrawWidth() - trumpSprite.getWidth()) / 2 + 1;
			location.y += 4;
			break;
		case 3:
			location.x += deckImages.getDrawWidth() - trumpSprite.getWidth() - 4;
			location.y += (deckImages.getDrawHeight() - trumpSprite.getHeight()) / 2;
			break;
		}
		trumpSprite.teleportToPoint(location);
	}

	// ------------------------------------------------------------------------
	// Animations
	// ------------------------------------------------------------------------

	/**
	 * Deals the card from the trump pile into a hand, face up only for seat 0, and shows the bid of the seat.
	 */
	public void animateOrderUp(int seat, Card card, int dealer) {
		// The card goes into hand `dealer`, face up only when that is hand 0. The bid label goes to
		// `seat`.
		Card reveal = dealer == 0 ? card : Card.UNKNOWN;
		// The pile position is read before the pile is emptied; the dealt card starts its move
		// from there.
		Point destination = trumpPile.getSprite(0).getPosition();
		trumpPile.setCards(Cards.EMPTY);
		dealCard(getHand(dealer), card, reveal, destination, 0);
		animateBid(seat, card.getSuit());
	}

	/**
	 * Moves a face-down card from a hand onto the trump pile.
	 */
	public void animateDiscard(int seat, Card card, int index) {
		// `index` picks the card within the seat's hand. The card travels face down whatever it
		// is, and its spot in the hand is removed afterwards.
		CardInstance cardInstance = getHand(seat).createCardModel(index);
		CardInstance destination = trumpPile.getSpotKey();
		moveCardAnimated(Card.UNKNOWN, cardInstance, destination, true, null);
		removeSpot(cardInstance);
	}

	public void animateGoAlone(int seat, boolean goesAlone) {
		System.err.println("animateGoAlone " + seat + ": " + goesAlone);
		if(goesAlone) {
			// The partner sits opposite, e.g. seat 1 gives 3 and seat 2 gives 0.
			int partner = (seat + 2) % 4;
			getHand(partner).collectCards();
			Resources resources = getResources();
			getHand(seat).setBadgeText(resources.getString(R.string.alone));
			setHandLabel(seat, resources.getString(R.string.acceptAlone));
		}
	}

	public void animateBid(int seat, Suit suit) {
		Resources resources = getResources();
		// A null suit is a pass: only the label changes and no trump is set.
		if (suit == null) {
			// animate a pass
			setHandLabel(seat, resources.getString(R.string.pass));
			return;
		}

		// just set the trump suit
		int duration = getOptions().interpolateSpeed(200, 2000);
		// Sets the trump with an animated resort of seat 0, then fades the trump sprite in from
		// fully transparent.
		setTrumpSuit(seat, suit, true);

		// animate appearance of the trump sprite
		AlphaEffect appear = new AlphaEffect(trumpSprite, 0, 255, duration);
		getSpriteLayer().schedule(appear, null, 0L);
	}

	public void showTrumpCard(Card card) {
		trumpPile.setCards(new Cards(new Card[] { card }));

	}

	// ------------------------------------------------------------------------
	// Table attributes
	// ------------------------------------------------------------------------

	/**
	 * Resets the table for a new deal.
	 */
	public void resetDeal() {
		// With no trump suit, onLayout no longer repositions the removed trump sprite.
		trumpSuit = null;
		getHand(0).sortCards(new CardOrderComparator());
		getSpriteLayer().removeSprite(trumpSprite);
		for (int i = 0; i < 4; i++) {
			Hand hand = getHand(i);
			hand.getBadge().setRightIcon(null);
			hand.updateBadge();
		}
	}

	public void clearTrump() {
		trumpPile.setCards(Cards.EMPTY);
	}

	public void setScore(int team, int score) {
		// `team` indexes the two team totals, so it must be 0 or 1. onDraw shows them as "a - b".
		scores[team] = score;
	}

	/**
	 * Sets current trump suit for the seat.
	 */
	public void setTrumpSuit(final int seat, final Suit suit, boolean resort) {
		final int duration = getOptions().interpolateSpeed(200, 2000);
		// The animated sort is handed to the executor; otherwise seat 0 is resorted at once.
		if (resort) {
			getGame().execute(new Runnable() {
				@Override
				public void run() {
					getHand(0).animateSort(new TrumpOrderComparator(suit), duration);
				}
			});
		} else {
			getHand(0).sortCards(new TrumpOrderComparator(suit));
		}
		// The trump seat must be set before positionTrumpSprite, which reads it.
		trumpSeat = seat;
		trumpSuit = suit;
		trumpSprite.setImage(getSuitLargeIcon(suit));
		positionTrumpSprite();
		// Full opacity here; animateBid then runs its own fade starting from 0.
		trumpSprite.setAlpha(255);
		getSpriteLayer().addSprite(trumpSprite);

		Hand hand = getHand(seat);
		hand.getBadge().setRightIcon(getSuitIcon(suit));
		hand.updateBadge();
	}

	// ------------------------------------------------------------------------
	// View methods
	// ------------------------------------------------------------------------

	@Override
	protected void onDraw(Canvas canvas) {
		// The title sits one font line spacing above the score line. Both are drawn before super,
		// so the cards paint over them.
		canvas.drawText(scoreTitle, scorePosition.x, scorePosition.y - scorePaint.getFontMetrics(null), scorePaint);
		canvas.drawText(scores[0] + " - " + scores[1], scorePosition.x, scorePosition.y, scorePaint);
		super.onDraw(canvas);
	}

	private void sizeDeck(int w, int h) {
		// Each card is at most a quarter of the width minus 6, and h/2.5 minus 6 high; e.g.
		// 800x480 gives 194 by 186.
		int handSize = w / 4 - 6;
		int maxHandHeight = (int) (h / 2.5) - 6;
		getDeckImages().setSize(getOptions(), handSize, maxHandHeight);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		int w = right - left;
		// Skip layout until the view has a real size, so the deck is never sized to zero or less.
		if (w <= 0) {
			return;
		}

		int h = bottom - top;
		if (h <= 0) {
			return;
		}

		sizeDeck(w, h);
		DeckImages deckImages = getDeckImages();

		int handWidth = deckImages.getDrawWidth();
		int handHeight = deckImages.getDrawHeight();

		// hand and center - central area
		int centerStart = handWidth + 40;
		int centerEnd = right - handWidth - 40;

		// if space is short, let the partner hand stick out above the top edge
		int handTop;
		// Room for four card heights keeps the partner hand fully on screen. Otherwise half of it
		// is pushed above the top edge.
		if (h > 4 * deckImages.getCardHeight()) {
			handTop = top + 4;
		} else {
			handTop = top - deckImages.getDrawHeight() / 2;
			Hand partnerHand = getHand(2);
			// With an ad shown, the partner hand is kept clear of a 52-unit band at the top and
			// its label moves to the right.
			if (AdConfig.isAdShown(getActivity())) {
				partnerHand.setLabelRight(true);

				// adjust top of partner hand
				int minY = ResourceHelper.dimensionToPixels(getResources(), 52);
				partnerHand.setTopLimit(minY + 2);
				// Keeps the bottom of the partner hand at least 4 px below the ad band.
				handTop = Math.max(handTop, minY + 4 - deckImages.getDrawHeight());
			}
		}

		int tableHeight = bottom - handTop;
		int handBottom = handTop + handHeight + 2;
		int handEnd = bottom - handHeight - 2;

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// score area
		int scoreWidth = (int) scorePaint.measureText("Score:") + 6;
		scorePosition.x = 3 + scoreWidth / 2;
		scorePosition.y = (bottom + handEnd) / 2;

		// 0: player seat
		getHand(0).setBounds(scoreWidth, handEnd, right - scoreWidth, bottom, viewWidth, viewHeight);

		// 1: left opponent
		getHand(1).setBounds(0, 4, centerStart, handEnd, viewWidth, viewHeight);

		// 2: partner
		getHand(2).setBounds(centerStart, handTop, centerEnd, handBottom, viewWidth, viewHeight);

		// 3: right opponent
		getHand(3).setBounds(centerEnd, 4, right, handEnd, viewWidth, viewHeight);

		// trump pile
		int trumpX = (w - handWidth) / 2;
		// Centred in the gap between the partner hand and the player hand; e.g. with 150 and 450
		// and 100 px cards the pile top is at 250.
		int trumpY = (handBottom + handEnd - handHeight) / 2;
		trumpPile.setBounds(trumpX, trumpY, trumpX + handWidth, trumpY + handHeight);

		int centerX = left + w / 2 - handWidth / 2;
		int centerY = handTop + tableHeight / 2 - handHeight / 2;
		// Side slots are offset 5/8 of a card width, e.g. 50 px for an 80 px card, so they overlap
		// the centre column.
		int delta = handWidth * 5 / 8;
		int leftX = centerX - delta;
		int rightX = centerX + delta;

		CardSlot slot;

		// 0: player seat
		slot = getSlot(0);
		slot.layout(centerX, handEnd - handHeight, centerX + handWidth, handEnd);

		// 1: left opponent
		slot = getSlot(1);
		slot.layout(leftX, centerY, leftX + handWidth, centerY + handHeight);

		// 2: partner
		slot = getSlot(2);
		slot.layout(centerX, handBottom, centerX + handWidth, handBottom + handHeight);

		// 3: right opponent
		slot = getSlot(3);
		slot.layout(rightX, centerY, rightX + handWidth, centerY + handHeight);

		// The trump sprite only follows the new slot positions while a trump is shown.
		if (trumpSuit != null) {
			positionTrumpSprite();
		}

		animateToSelection(false);
	}

	// ------------------------------------------------------------------------
	// Hand badges
	// ------------------------------------------------------------------------

	/**
	 * Shows the dealer icon at the seat.
	 */
	public void showDealer(int seat) {
		Hand hand = getHand(seat);
		hand.getBadge().setRightIcon(dealerIcon);
		hand.updateBadge();
	}

	public void setTrickCount(int team, int count) {
		// Walks one team, seats `team` and `team`+2. Seat 2's badge is cleared instead of given the
		// count, so with `team` 0 only seat 0 shows it.
		for (int i = team; i < 4; i += 2) {
			Hand hand = getHand(i);
			if (i == 2) {
				hand.setBadgeText(null);
			} else {
				hand.setBadgeText(getResources().getString(R.string.trickCount, count));
			}
		}
	}

	public void refresh() {
		cancelDrag();
	}

}
