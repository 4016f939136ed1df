package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.sprite.AlphaEffect;
import org.fenrenex.android.sprite.AnimationGroup;
import org.fenrenex.android.sprite.MoveEffect;
import org.fenrenex.android.sprite.OutlinedTextSprite;
import org.fenrenex.android.sprite.PropertyEffect;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;
import org.fenrenex.card.CardMapping;
import org.fenrenex.card.Cards;

/**
 * The hand of a player is basically a number of card sprites that are arranged
 * inside a view in different ways.
 */
public class Hand implements CardContainer
{
	public enum Orientation
	{
		HORIZONTAL, VERTICAL, STACK
	}

	/** Bounds of the most recently computed layout. */
	private static final Rect tempBounds = new Rect();

	/** Id associated with the hand. */
	private final CardKind id;

	/** Sprite animator */
	private final SpriteLayer animator;

	/** Background image */
	private final Drawable background;

	/** Is the label right aligned? */
	private boolean labelRight;

	/** Current orientation. */
	private Orientation orientation;

	/** Image set for cards */
	private DeckImages style;

	/** Card sprites */
	private final List<CardSprite> sprites;

	/** Slot for each sprite */
	private final List<HandSlot> slots;

	/** The content is represented as a cards object. */
	private final Cards cards;

	/** Maps hand indices to sorted layout positions. */
	private final CardMapping order;

	/** Bounds */
	private final Rect bounds = new Rect();

	/** Text */
	private final OutlinedTextSprite text;

	/** Small status sprite */
	private TextSprite badge;

	/** Tooltip target. */
	private Tooltip target;

	/**
	 * Cards get layers from baseDepth upwards by sorted position, so later sorted positions draw
	 * on top.
	 */
	private int baseDepth;

	/**
	 * Vertical badge placement: Gravity.BOTTOM or Gravity.TOP, and anything else centers it; only
	 * set in the constructor.
	 */
	private int gravity;

	/**
	 * Smallest y allowed for the badge and the message text.
	 */
	private int topLimit;

	/**
	 * Size of the whole view, used to keep the badge and text on screen; set by setBounds.
	 */
	private int viewWidth;

	private int viewHeight;

	/**
	 * Creates a new hand.
	 *
	 * @param id
	 *            The identity of the hand
	 * @param res
	 *            Resources used for the display density
	 * @param animator
	 *            Sprite animator
	 * @param background
	 *            Background image of the badge
	 * @param orientation
	 *            The layout of the cards
	 */
	public Hand(CardKind id, Resources res, SpriteLayer animator,
			Drawable background, Orientation orientation)
	{
		this.id = id;
		this.animator = animator;
		this.background = background;
		this.orientation = orientation;
		this.cards = new Cards();
		this.sprites = new ArrayList<CardSprite>();
		this.slots = new ArrayList<HandSlot>();
		this.order = new CardMapping();
		// Cards sit from layer 100 up, below the badge at 1000 and the message text at
		// Integer.MAX_VALUE.
		this.baseDepth = 100;
		this.gravity = Gravity.BOTTOM;

		this.text = new OutlinedTextSprite(res.getDisplayMetrics().densityDpi,
				Paint.Align.CENTER);
		// Drawn over everything, but hidden until a message is shown.
		text.setLayer(Integer.MAX_VALUE);
		text.setEnabled(false);
		animator.addSprite(text);
	}

	/**
	 * Makes sure that the number of sprites matches the number of cards in the
	 * hand.
	 */
	private void syncSprites()
	{
		// Sprites are only ever added, never removed; surplus ones are disabled so they can be
		// reused when the hand grows again.
		int index = 0;
		int size = cards.size();

		// add sprites needed
		while (sprites.size() < size)
		{
			// Read before the add, so the slot index equals the sprite's position in the list.
			final int sindex = sprites.size();

			// The sprite keeps the style current at creation, so setStyle must come before cards
			// arrive; the real card is set during layout.
			CardSprite sprite = new CardSprite(style, Card.newUnknown())
			{
				@Override
				public Tooltip getOwner()
				{
					// Looked up on every call, so the sprite follows the hand's current target.
					return Hand.this.getTarget();
				}
			};
			animator.addSprite(sprite);
			sprites.add(sprite);
			HandSlot slot = new HandSlot(this, sindex);
			slots.add(slot);
		}

		// enable the used sprites and reset alpha
		while (index < sprites.size())
		{
			sprites.get(index).setEnabled(index < size);
			// Undoes the fade left by collectCards.
			sprites.get(index).setAlpha(255);
			index++;
		}
	}

	/**
	 * Animates the sprites to the current positions.
	 *
	 * @param targetList
	 *            The current position for each card
	 * @param duration
	 *            The animation duration (0 means immediate)
	 * @param delay
	 *            The delay before the animation starts
	 * @param runnable
	 *            The runnable to run after the animation, may be null
	 */
	private void animateTo(final List<Point> targetList, int duration,
			int delay, final Runnable runnable)
	{
		// Cards are assigned now and moved over duration; once the group finishes, applyLayout
		// snaps positions and sets layers, which the moves alone do not set.
		AnimationGroup group = new AnimationGroup();
		int index = 0;
		int current; // our current size

		current = targetList.size();

		// set position according to list iff changed
		while (index < current)
		{
			CardSprite sprite = sprites.get(index);
			sprite.setCard(cards.getAt(index));
			sprite.setDefaultTag(slots.get(index));
			sprite.setEnabled(true);

			Point p1 = sprite.getPosition();
			Point p2 = targetList.get(index);
			// Sprites already at their target get no effect.
			if (!p2.equals(p1))
			{
				group.add(new MoveEffect(sprite, p1, p2, duration));
			}

			index++;
		}

		// disable sprites not needed
		while (index < sprites.size())
		{
			sprites.get(index).setEnabled(false);
			index++;
		}

		// schedule the animation after layout was set
		animator.schedule(group, new Runnable()
		{
			public void run()
			{
				applyLayout(targetList);

				if (runnable != null)
					runnable.run();
			}
		}, delay);
	}

	/**
	 * Returns the positions of the hand in horizontal layout.
	 *
	 * @return The list of top-left positions
	 */
	private Point[] horizontalPoints()
	{
		// The extra gap is capped by getSpacing, a fifth of the card width unless overridden.
		return spreadPoints(style, cards, bounds, getSpacing(style
				.getDrawWidth()));
	}

	/**
	 * Computes the positions of the hand cards by spreading them out evenly
	 * along a line.
	 *
	 * @param style the card style
	 * @param cards the collection of cards
	 * @param bounds the bound for the area
	 * @param fitSpacing the maximum gap between cards beyond the card width
	 *
	 * @return the points
	 */
	public static synchronized Point[] spreadPoints(DeckImages style,
			Cards cards, Rect bounds, int fitSpacing)
	{
		// Being static synchronized, calls from any hand run one at a time while writing the
		// shared tempBounds.
		Point[] points;
		int count = cards.size();

		points = new Point[count];
		int cardWidth = style.getDrawWidth();
		int cardHeight = style.getDrawHeight();

		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;

		int totalDimension;
		int maxDimension;

		// get the width & height
		int spacing = 0;
		// No cards: an empty array, and tempBounds gets zero width.
		if (count == 0)
		{
			maxDimension = 0;
			totalDimension = 0;
		}
		else if (count == 1)
		{
			// One card is simply centered; spacing stays 0.
			maxDimension = cardWidth;
			totalDimension = 0;
		}
		else
		{
			totalDimension = width - cardWidth;
			// Example: width 500, card 100, 5 cards gives a step of 100, so cards just touch. With
			// 2 cards the step would be 400, which is capped below to 120 (fitSpacing 20). A
			// narrower width gives a step below the card width, so cards overlap.
			totalDimension /= (count - 1);

			spacing = totalDimension;

			int dz = spacing - cardWidth;

			// padding
			if (dz > fitSpacing)
			{
				spacing = fitSpacing + cardWidth;
				totalDimension = spacing;
			}

			// For the 2-card case: 100 + 1 * 120 = 220 wide, so x0 = left + 140.
			maxDimension = cardWidth + (count - 1) * totalDimension;
		}

		// center it
		int y0 = bounds.top + (height - cardHeight) / 2;
		int x0 = bounds.left + (width - maxDimension) / 2;

		for (int i = 0; i < count; i++)
			points[i] = new Point(i * spacing + x0, y0);

		tempBounds.set(x0, y0, x0 + maxDimension, y0 + cardHeight);

		return points;
	}

	/**
	 * Returns the position to put the label.
	 *
	 * @return The position
	 */
	private Point labelPosition()
	{
		// Only called after the badge exists (see updateBadge).
		int width = badge.getWidth();
		int x;
		int y;

		// Right of center: the badge ends 2px left of the centered card, e.g. center 400, badge
		// 60, card 100: x = 400 - 60 - 50 - 2 = 288.
		if (labelRight)
			x = (((bounds.left + bounds.right) / 2) - width
					- style.getDrawWidth() / 2 - 2);
		else
		{
			// center
			x = (bounds.left + bounds.right - width) / 2;
			// Keeps a 2px margin. The right clamp runs last, so a badge wider than the view can
			// get a negative x.
			x = Math.max(x, 2);
			if (x + width > viewWidth - 2)
				x = viewWidth - 2 - width;
		}

		int spacing;
		switch (gravity)
		{
		case Gravity.BOTTOM:
			// Sits a sixteenth of the card height above the bottom of the bounds.
			y = bounds.bottom - badge.getHeight() - style.getDrawHeight() / 16;
			break;
		case Gravity.TOP:
			spacing = style.getDrawHeight() / 16;
			// A negative bounds.top is treated as 0.
			y = Math.max(0, bounds.top) + spacing;
			break;
		default: // center
			spacing = (bounds.bottom - bounds.top - badge.getHeight()) / 2;
			y = bounds.top + spacing;
			break;
		}

		// keep the label below the top limit
		y = Math.max(topLimit, y);

		return (new Point(x, y));
	}

	/**
	 * Compute the current list of points, depending on the layout, cards, and
	 * order specified.
	 *
	 * @return The list of points
	 */
	private List<Point> computePoints()
	{
		// Positions come in sorted order; order.map(i) gives the sorted slot of hand index i. The
		// result is indexed by hand index.
		Point[] points;

		// get unordered set of points
		switch (orientation)
		{
		case HORIZONTAL:
			points = horizontalPoints();
			break;
		case VERTICAL:
			points = verticalPoints();
			break;
		case STACK:
			points = stackPoints();
			break;
		default:
			// A new Orientation value must be handled here, or every layout throws.
			throw new RuntimeException(orientation + "");
		}

		List<Point> result = new ArrayList<Point>(points.length);
		// Must run before map so the mapping matches the current cards.
		order.update(cards);

		// map coordinates depending on order
		for (int i = 0; i < points.length; i++)
			result.add(points[order.map(i)]);

		return (result);
	}

	/**
	 * Returns the stack center.
	 *
	 * @return The position
	 */
	private Point stackCenter()
	{
		final Point p;
		int width = style.getDrawWidth();
		int height = style.getDrawHeight();

		// Top-left corner that centers one card in the bounds.
		int x = bounds.left + (bounds.right - bounds.left - width) / 2;
		int y = bounds.top + (bounds.bottom - bounds.top - height) / 2;
		p = new Point(x, y);
		return p;
	}

	private Point[] stackPoints()
	{
		final Point p = stackCenter();
		int count = cards.size();
		Point[] points = new Point[count];

		for (int i = 0; i < count; i++)
			points[i] = new Point(p);

		return (points);
	}

	/**
	 * Returns the positions of the hand in vertical layout.
	 *
	 * @return The list of top-left positions
	 */
	private Point[] verticalPoints()
	{
		// Same scheme as spreadPoints along y, but the extra gap is always capped at a fifth of
		// the card height.
		int count = cards.size();
		Point[] points = new Point[count];

		int cardWidth = style.getDrawWidth();
		int cardHeight = style.getDrawHeight();

		int width = bounds.right - bounds.left;
		int height = bounds.bottom - bounds.top;

		int totalDimension;
		int maxDimension;

		// get the width & height
		int spacing = 0;
		if (count == 0)
		{
			maxDimension = 0;
			totalDimension = 0;
		}
		else if (count == 1)
		{
			maxDimension = cardHeight;

			totalDimension = 0;
		}
		else
		{
			// Example: height 600, card 100, 3 cards gives a step of 250, which is capped to 120.
			// The total is then 340, so y0 = top + 130.
			totalDimension = height - cardHeight;
			totalDimension /= (count - 1);

			spacing = totalDimension;

			int dz = spacing - cardHeight;

			// padding
			if (dz > cardHeight / 5)
			{
				spacing = (cardHeight / 5 + cardHeight);
				totalDimension = spacing;
			}

			maxDimension = cardHeight + (count - 1) * totalDimension;
		}

		// center it
		int y0 = bounds.top + (height - maxDimension) / 2;
		int x0 = bounds.left + (width - cardWidth) / 2;

		for (int i = 0; i < count; i++)
			points[i] = new Point(x0, i * spacing + y0);

		tempBounds.set(x0, y0, x0 + cardWidth, y0 + maxDimension);

		return points;
	}

	public CardInstance createCardModel(int index)
	{
		return (new CardInstance(id, index));
	}

	public Tooltip getTarget()
	{
		return target;
	}

	public void setTarget(Tooltip target)
	{
		this.target = target;
	}

	/**
	 * Sets the bounds of the hand and relays out the cards.
	 *
	 * @param left
	 *            Left bound
	 * @param top
	 *            Top bound
	 * @param right
	 *            Right bound
	 * @param bottom
	 *            Bottom bound
	 * @param screenWidth
	 *            The view width
	 * @param screenHeight
	 *            The view height
	 */
	public void setBounds(int left, int top, int right, int bottom,
			int screenWidth, int screenHeight)
	{
		// Text size is the smaller of a tenth of the view height and a twentieth of its width,
		// e.g. 800x480 gives min(48, 40) = 40.
		this.viewWidth = screenWidth;
		this.viewHeight = screenHeight;

		this.text.setTextSize(Math.min(screenHeight / 10, screenWidth / 20));
		bounds.set(left, top, right, bottom);
		relayout();
	}

	/**
	 * Updates the text status.
	 */
	public void updateText()
	{
		int textWidth = text.getTextWidth();
		int fontHeight = text.getFontHeight();
		// The text is placed by its center, hence the half-size clamps.
		int x = bounds.left + bounds.width() / 2;
		int y = bounds.top + bounds.height() / 2;

		// topLimit is applied first, and the view bottom last, so on a very short view the bottom
		// clamp wins.
		y = Math.max(topLimit + fontHeight / 2, y);
		x = Math.max(textWidth / 2, x);
		x = Math.min(viewWidth - textWidth / 2, x);
		y = Math.max(fontHeight / 2, y);
		y = Math.min(viewHeight - fontHeight / 2, y);
		text.teleport(x, y);
	}

	/**
	 * Moves all the card sprites to the correct target position based on the
	 * current hand layout and relays out the text and badge.
	 */
	public void relayout()
	{
		// Sprites must exist for every card before applyLayout indexes them. The badge and text
		// follow the new bounds.
		syncSprites();
		applyLayout(computePoints());
		updateBadge();
		updateText();
	}

	/**
	 * Updates the badge size and position.
	 */
	public void updateBadge()
	{
		if (badge != null)
		{
			badge.updateSize();
			Point p = labelPosition();
			badge.teleport(p.x, p.y);
		}
	}

	/**
	 * Returns the spacing between the cards depending on the card width.
	 *
	 * @param cardWidth
	 *            Card width
	 * @return The spacing
	 */
	protected int getSpacing(int cardWidth)
	{
		// Example: a card 80 wide allows a 16px extra gap.
		return (cardWidth / 5);
	}

	/**
	 * Applies sprite positions and layer based on hand list of points (the
	 * current layout).
	 *
	 * @param points
	 *            List of points
	 */
	void applyLayout(List<Point> points)
	{
		// points must not be longer than sprites; syncSprites guarantees this for computePoints
		// results.
		int index = 0;
		int current; // our current size

		current = points.size();

		// set position according to list
		while (index < current)
		{
			CardSprite sprite = sprites.get(index);
			sprite.setCard(cards.getAt(index));
			sprite.setDefaultTag(slots.get(index));
			sprite.setEnabled(true);
			sprite.setLayer(baseDepth + (order.map(index)));
			Point p2 = points.get(index);

			sprite.teleport(p2.x, p2.y);
			index++;
		}

		while (index < sprites.size())
			sprites.get(index++).setEnabled(false);
	}

	/**
	 * Sorts the cards according to a given rule.
	 *
	 * @param sort
	 *            The comparator to sort
	 */
	public void sortCards(Comparator<Card> sort)
	{
		// Only stores the comparator; the order applies at the next layout.
		order.setComparator(sort);
	}

	/**
	 * Sets the cards as the new hand content.
	 *
	 * @param cards
	 *            The new cards in no ordering
	 */
	public void setCards(Cards cards)
	{
		// Laid out immediately, without animation.
		this.cards.replaceContents(cards);
		relayout();
	}

	/**
	 * Sets the image set for the card hand.
	 *
	 * @param style
	 *            The desired image set
	 */
	public void setStyle(DeckImages style)
	{
		// Existing sprites keep the style they were created with.
		this.style = style;
	}

	/**
	 * Sets the status text.
	 */
	public void setBadgeText(String status)
	{
		// Creates the badge on first use.
		getBadge();
		badge.setSubtext(status);
		updateBadge();
	}

	public void setLabelRight(boolean right)
	{
		this.labelRight = right;
	}

	/**
	 * Sets the top limit.
	 */
	public void setTopLimit(int limit)
	{
		this.topLimit = limit;
	}

	@Override
	public CardSprite getSprite(int index)
	{
		return sprites.get(index);
	}

	@Override
	public int getDepth(int index)
	{
		// Matches the layer that applyLayout assigns.
		return (baseDepth + (order.map(index)));
	}

	@Override
	public CardKind getId()
	{
		return (id);
	}

	@Override
	public Card getCard(int index)
	{
		Card result;

		// Out-of-range indices give null rather than throwing.
		if (index >= 0 && index < cards.size())
			result = cards.getAt(index);
		else
			result = null;

		return (result);
	}

	/**
	 * Shows a message over the hand.
	 *
	 * @param message
	 *            The message to show in the top layer
	 */
	public int showMessage(String message, int color, int duration)
	{
		return showMessageTimed(message, color, duration, true);
	}

	/**
	 * Shows a timed message over the hand.
	 *
	 * @param message
	 *            The message to show in the top layer
	 */
	public int showMessageTimed(String message, int color, int duration,
			boolean timed)
	{
		return showMessageScaled(message, color, duration, timed, 1.0f);
	}

	public int showMessageScaled(String message, int colour, int animDuration,
			boolean timed, float endScale)
	{
		// animDuration goes through GamePreferences.interpolate with bounds 500 and 3000 before
		// use.
		int duration = GamePreferences.interpolate(animDuration, 500, 3000);

		return animateMessage(message, colour, timed, endScale, duration);
	}

	public int animateMessage(final String message, int colour,
			final boolean timed, final float endScale, final int duration)
	{
		text.setText(message);
		text.setColor(colour);
		text.setAlpha(255);
		// Starts invisible in size so the appear effect grows it; the alpha reset undoes an
		// earlier fade.
		text.setScale(0.0f);
		text.setEnabled(true);
		this.updateText();

		// Example with 1200: appear 400, stay 1200, fade 600. The fade starts at 1600 and 2200 is
		// returned. Untimed, 400 is returned and the text stays up.
		int appearTime = duration / 3;
		int staysForTime = duration;
		int fadesForTime = duration / 2;

		PropertyEffect appear = new PropertyEffect(text, 0.0f, endScale, appearTime);
		AlphaEffect close = new AlphaEffect(text, 255, 0, fadesForTime);

		// show message, and if timed close it after some time
		animator.schedule(appear, null, 0);
		if (timed)
			animator.schedule(close, new Runnable()
			{
				public void run()
				{
					text.setEnabled(false);
				}
			}, appearTime + staysForTime);

		return timed ? appearTime + staysForTime + fadesForTime : appearTime;
	}

	/**
	 * Sorts the card and animates the sprites to the new positions.
	 *
	 * @param sort
	 *            The sort order
	 * @param duration
	 *            The animation duration
	 */
	public void animateSort(Comparator<Card> sort, int duration)
	{
		// Layers change only when each move ends, so cards keep their old stacking while moving.
		order.setComparator(sort);
		final List<Point> points = computePoints();
		int index = 0;
		int size = cards.size();
		while (index < size)
		{
			final Point target = points.get(index);
			final CardSprite sprite = sprites.get(index);
			Point p1 = sprite.getPosition();
			MoveEffect effect = new MoveEffect(sprite, p1, target, duration);
			final int depth = this.getDepth(index);
			animator.schedule(effect, new Runnable()
			{
				public void run()
				{
					sprite.teleportToPoint(target);
					sprite.setLayer(depth);
				}
			}, 0);
			index++;
		}
	}

	/**
	 * Moves all cards after the card is removed.
	 *
	 * @param cardIndex
	 *            The index of the card to remove
	 * @param duration
	 *            The animation duration
	 * @param delay
	 *            The additional delay for the animation
	 */
	public void removeCard(int cardIndex, int duration, int delay)
	{
		removeCardAnimated(cardIndex, duration, delay, null);
	}

	/**
	 * Moves all cards after the card is removed.
	 *
	 * @param cardIndex
	 *            The index of the card to remove
	 * @param duration
	 *            The animation duration
	 * @param delay
	 *            The additional delay
	 * @param runnable
	 *            The runnable to run after the animation, may be null
	 */
	public void removeCardAnimated(int cardIndex, int duration, int delay,
			Runnable runnable)
	{
		// Points before the removal, minus the removed entry, so before.get(i) lines up with the
		// remaining cards. cardIndex must be in range.
		List<Point> before = this.computePoints();
		before.remove(cardIndex);
		cards.removeAt(cardIndex);

		List<Point> after = this.computePoints();

		int count = cards.size();
		for (int i = 0; i < count; i++)
		{
			CardSprite sprite = sprites.get(i);

			// Sprites snap to the old spots, then animateTo slides them to the new layout.
			sprite.teleportToPoint(before.get(i));
			sprite.setCard(cards.get(i));
			sprite.setDefaultTag(slots.get(i));
			sprite.setLayer(baseDepth + (order.map(i)));
		}

		animateTo(after, duration, delay, runnable);
	}

	/**
	 * Collects the cards and fades them.
	 */
	public void collectCards()
	{
		// Every card moves to the centered position over 1000ms and fades during the second half.
		// The cards stay in the hand; syncSprites restores alpha on the next relayout.
		Point p1 = stackCenter();

		int index = 0;
		int size = cards.size();
		while (index < size)
		{
			final CardSprite sprite = sprites.get(index);
			Point p0 = sprite.getTarget();

			MoveEffect move = new MoveEffect(sprite, p0, p1, 1000);
			move.setTeleport(true);
			animator.schedule(move, null, 0);

			AlphaEffect fade = new AlphaEffect(sprite, 255, 0, 500);
			animator.schedule(fade, null, 500);
			index++;
		}
	}

	/**
	 * Flips the discard card.
	 *
	 * @param oldTop
	 *            The old top card to use
	 * @param newTop
	 *            The new top card
	 * @param p0
	 *            The point of origin of the flip
	 * @param duration
	 *            The animation duration
	 */
	public void flipTopCard(Card oldTop, final Card newTop,
			final Point p0, int duration, int delay, final Runnable runnable)
	{
		// newTop becomes the last card; syncSprites makes sure it has a sprite.
		cards.addCard(newTop);
		syncSprites();

		final List<Point> points = this.computePoints();
		final int size = cards.size();
		int index = 0;

		while (index < size)
		{
			final Point target = points.get(index);
			final CardSprite sprite = sprites.get(index);
			final Point p1; // position
			boolean select;

			// The last index is the card just added.
			if (index + 1 == size)
			{
				// top card
				sprite.setCard(oldTop);
				sprite.setShadowAlpha(255);
				sprite.setPosition(p0.x, p0.y);
				sprite.setTarget(target.x, target.y);
				p1 = p0;

				// The flip covers the middle half of the move, e.g. duration 800 flips from 200 to
				// 600 after delay. Equal cards skip the flip.
				if (!(oldTop.equals(newTop)))
				{
					// add it animation
					FlipAnimation flip = new FlipAnimation(sprite, newTop,
							duration / 2);
					animator.schedule(flip, null, delay + (duration / 4));
				}

				select = true;
			}
			else
			{
				p1 = sprite.getPosition();
				select = false;
				sprite.setCard(cards.get(index));
			}

			sprite.setDefaultTag(slots.get(index));
			sprite.setLayer(baseDepth + (order.map(index)));

			// The runnable runs once, from the top card's completion only.
			final boolean lastSprite = select && runnable != null;

			MoveEffect effect = new MoveEffect(sprite, p1, target, duration);
			animator.schedule(effect, new Runnable()
			{
				public void run()
				{
					sprite.teleportToPoint(target);
					sprite.setShadowAlpha(0);

					if (lastSprite)
						runnable.run();
				}
			}, delay);
			index++;
		}
	}

	@Override
	public String toString()
	{
		return ("Hand[id=" + id + ",cards=" + cards + ",bounds=" + bounds
				+ ",vw=" + viewWidth + ",vh=" + viewHeight + "]");
	}

	/**********************************************************************
	 * Selection
	 **********************************************************************/

	/**
	 * Disables all card sprites.
	 */
	public void disableCards()
	{
		// Only clears selection; the sprites stay visible.
		for (CardSprite sprite : sprites)
			sprite.setSelected(false);
	}

	/**
	 * Enables all card sprites or only the top card if the orientation is
	 * STACK.
	 */
	public void enableCards()
	{
		// In a stack, only the top card can be selected; surplus sprites hold no card.
		if (orientation == Orientation.STACK)
		{
			if (cards.size() > 0)
				sprites.get(cards.size() - 1).setSelected(true);
		} else
			for (CardSprite sprite : sprites)
				sprite.setSelected(true);
	}

	/**
	 * Returns the badge sprite if there is one. Iff none yet exists, the sprite
	 * is created.
	 *
	 * @return the badge sprite.
	 */
	public TextSprite getBadge()
	{
		if (badge == null)
		{
			badge = new TextSprite(background);
			// Above all cards, below the message text.
			badge.setLayer(1000);
			animator.addSprite(badge);
		}
		return (badge);
	}
}
