/*
 * Draws the card table: hands on a sprite layer, a table marker sprite that turns toward the
 * selected hand, and card moves between spots. The constructor loads the static DeckImages on the
 * first construction only, then builds the hands and registers each as a container, so
 * CardInstance keys resolve through findContainer and findSprite. The drag callbacks and
 * cancelDrag share dragIndex, dragging and interactive to decide whether a card lifted in hand 0
 * is played through the drop filter or sent back by returnToOrigin. Animations are scheduled on
 * the sprite layer, with durations taken from the speed preference.
 */
package org.fenrenex.android.card;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import scheduling.PausableExecutor;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.shape.Shape;
import org.fenrenex.android.sprite.AlphaEffect;
import org.fenrenex.android.sprite.BitmapSprite;
import org.fenrenex.android.sprite.CardMoveEffect;
import org.fenrenex.android.sprite.ImageSprite;
import org.fenrenex.android.sprite.MoveEffect;
import org.fenrenex.android.sprite.RotationEffect;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.sprite.TextSprite;
import org.fenrenex.android.view.GameBoardView;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Suit;

public class CardTableView extends GameBoardView
{

	public interface SpotFilter
	{
		boolean accepts(int spotIndex);
	}

	/**
	 * Static, so every view shares the same images, created by the first constructor.
	 */
	private static DeckImages deckImages;

	private static boolean initialized;

	private static Shape[] largeSuitIcons;

	private static Shape[] suitIcons;

	private boolean interactive;

	/**
	 * Slot in hand 0 of a card lifted past the threshold and waiting to be played; -1 means none.
	 */
	private int dragIndex = -1;

	private ImageSprite tableSprite;

	private Hand[] hands;

	private List<CardContainer> containers;

	private int selectedHand;

	/**
	 * Set by cancelDrag; while true, a far enough release is played at once through tryDropAt.
	 */
	private boolean dragging;

	/**
	 * Decides which spots may be played; while null, tryDropAt accepts nothing.
	 */
	private SpotFilter dropFilter;

	/**
	 * Static and rebuilt each time hands are built; every entry refers to the same bitmap sprite.
	 */
	private static Shape[] droidIcons;

	public CardTableView(FenreNexActivity context,
			PausableExecutor executionManager, int handCount)
	{
		super(context, executionManager);

		if (!initialized)
		{
			deckImages = createDeckImages(context);
			initialized = true;
		}
		initHands(executionManager, handCount);
	}

	/**
	 * Linear search by id; an unknown key throws instead of returning null, so callers can use the
	 * result directly.
	 */
	private CardContainer findContainer(CardKind containerKey)
	{
		for (CardContainer c : containers)
			if (containerKey.equals(c.getId()))
				return c;
		throw new RuntimeException("Cannot find container: " + containerKey);
	}

	private void initHands(PausableExecutor executionManager, int handCount)
	{
		containers = new ArrayList<CardContainer>();
		Resources res = getResources();

		getSpriteLayer().addSprite(
				tableSprite = createTableSprite());

		hands = new Hand[handCount];
		for (int h = 0; h < handCount; ++h)
		{
			CardKind handKey = new CardKind("hand", h);

			Drawable nameLabel = res.getDrawable(R.drawable.g4a_name_frame);
			hands[h] = createHand(h, handKey, nameLabel);
			hands[h].getBadge().setText("-");
			hands[h].getBadge().setTextSize(
					res.getDimension(R.dimen.g4a_nameLabelSize));

			hands[h].setStyle(deckImages);
			addContainer(hands[h]);
		}
		if (handCount > 0)
		{
			// One bitmap sprite is loaded and the same instance is reused for every hand.
			droidIcons = new Shape[handCount];
			droidIcons[0] = new BitmapSprite(res, R.drawable.g4a_droid);
			for (int h = 1; h < handCount; ++h)
				droidIcons[h] = droidIcons[0];
		}
	}

	/**
	 * A droid hand gets its icon from droidIcons[h] and a bottom padding of 2; any other hand gets
	 * no icon and a padding of 6.
	 */
	protected void applyHandSprite(int h, TextSprite sprite, boolean droid)
	{
		if (droid)
		{
			sprite.setLeftIcon(droidIcons[h]);
			sprite.getPadding().bottom = 2;
		} else
		{
			sprite.setLeftIcon(null);
			sprite.getPadding().bottom = 6;
		}
	}

	/**
	 * An aborted drag clears any pending spot and sends the card back to its slot.
	 */
	protected void onDragAborted(final CardContainer container, int spot, Point pos)
	{
		dragIndex = -1;
		returnToOrigin(container, spot);
	}

	protected void onDragEnd(final CardContainer container, int spot, Point pos)
	{
		CardSprite img = container.getSprite(spot);
		if (img == null)
		{
			System.err.println("warning, no sprite at " + spot);
			return;
		}
		// Example: a card height of 91 gives 18, so a card must be released more than 18 pixels
		// above its target y to count.
		int liftThreshold = getDeckImages().getCardHeight() / 5;

		// the card counts as played once it is lifted far enough above its slot
		boolean droppable = img.getTarget().y - pos.y > liftThreshold;

		// Lifted far enough while dragging means try to play now; lifted while not dragging, in
		// interactive mode, means remember the spot as pending; not lifted means drop any other
		// pending card and return this one.
		if (droppable)
		{
			if (dragging)
			{
				if (interactive)
				{
					// In interactive mode no spot may be pending here; cancelDrag clears dragIndex
					// after it sets dragging.
					if (dragIndex != -1)
						throw new AssertionError();
				}
				if (tryDropAt(spot))
				{
					dragging = false;
				} else
				{
					// A refused drop puts the card back in its slot in hand 0.
					returnToOrigin(getHand(0), spot);
				}
			} else
			{
				if (interactive)
				{
					if (dragIndex != spot)
					{
						if (dragIndex != -1)
						{
							// we were dragging another card, abort it
							returnToOrigin(getHand(0), dragIndex);
						}
						dragIndex = spot;
					}
				}
			}
		} else
		{
			if (interactive)
			{
				if (dragIndex != -1 && dragIndex != spot)
				{
					returnToOrigin(getHand(0), dragIndex);
					dragIndex = -1;
				}
			}
			returnToOrigin(container, spot);
		}
	}

	protected void onDragStart(CardContainer container, int spot)
	{
		if (interactive)
		{
			// A new drag ends any pending card: a different one is sent back, and the pending
			// index is cleared either way.
			if (dragIndex != -1)
			{
				if (spot != dragIndex)
					returnToOrigin(getHand(0), dragIndex);
				dragIndex = -1;
			}
		}
		final CardSprite sprite = container.getSprite(spot);
		// Full shadow while the card is held; returnToOrigin sets it back to 0 when the card
		// lands.
		sprite.setShadowAlpha(255);
	}

	protected CardSprite findSprite(CardInstance spotKey)
	{
		CardContainer c = findContainer(spotKey.getKind());
		// The copy index is used as the slot number in the container; a null sprite, such as index
		// 1 of a CardPile, throws.
		CardSprite result = c.getSprite(spotKey.getCopyIndex());
		if (result == null)
			throw new RuntimeException("Cannot find sprite at spot: " + spotKey);
		return result;
	}

	public DeckImages getDeckImages()
	{
		return deckImages;
	}

	public Hand getHand(final int index)
	{
		return hands[index];
	}

	protected Hand.Orientation getOrientation(int handIndex)
	{
		// Even hand indices are horizontal and odd ones vertical: hands 0 and 2 horizontal, 1 and
		// 3 vertical.
		return (handIndex % 2) == 0 ? Hand.Orientation.HORIZONTAL : Hand.Orientation.VERTICAL;
	}

	protected Shape getSuitIcon(Suit suit)
	{
		// Lazy static cache of four icons indexed by suit ordinal; each bitmap is loaded on its
		// first request and kept for all views.
		if (suitIcons == null)
			suitIcons = new Shape[4];
		final int ord = suit.ordinal();
		if (suitIcons[ord] == null)
		{
			int imageId;
			switch (suit)
			{
				case SPADES:
				{
					imageId = R.drawable.g4a_suit_spades_icon;
					break;
				}
				case HEARTS:
				{
					imageId = R.drawable.g4a_suit_hearts_icon;
					break;
				}
				case CLUBS:
				{
					imageId = R.drawable.g4a_suit_clubs_icon;
					break;
				}
				case DIAMONDS:
				{
					imageId = R.drawable.g4a_suit_diamonds_icon;
					break;
				}
				default:
					throw new RuntimeException(String.valueOf(suit));
			}
			Resources res = getResources();
			suitIcons[ord] = new BitmapSprite(res, imageId);
		}
		return suitIcons[ord];
	}

	protected Shape getSuitLargeIcon(Suit suit)
	{
		if (largeSuitIcons == null)
			largeSuitIcons = new Shape[4];
		final int ord = suit.ordinal();
		if (largeSuitIcons[ord] == null)
		{
			int imageId;
			switch (suit)
			{
				case SPADES:
				{
					imageId = R.drawable.g4a_suit_spades_large;
					break;
				}
				case HEARTS:
				{
					imageId = R.drawable.g4a_suit_hearts_large;
					break;
				}
				case CLUBS:
				{
					imageId = R.drawable.g4a_suit_clubs_large;
					break;
				}
				case DIAMONDS:
				{
					imageId = R.drawable.g4a_suit_diamonds_large;
					break;
				}
				default:
					throw new RuntimeException(String.valueOf(suit));
			}
			Resources res = getResources();

			Shape icon = new BitmapSprite(res, imageId);
			// Large icons are wrapped in a FittedCardSprite over the current DeckImages before
			// being cached.
			largeSuitIcons[ord] = new FittedCardSprite(getDeckImages(), icon,
					2);
		}
		return largeSuitIcons[ord];
	}

	void highlightSelected()
	{
		// A negative value means no selection, as set by clearSelection.
		if (selectedHand >= 0)
		{
			Hand hand = getHand(selectedHand);
			hand.getBadge().getBackground().setState(
					new int[]
					{ android.R.attr.state_active });
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
	}

	protected void animateToSelection(boolean animated)
	{
		if (selectedHand >= 0 && selectedHand < hands.length)
		{
			TextSprite selectedLabel = getHand(selectedHand).getBadge();
			Point target = new Point(selectedLabel.getPosition());
			// A badge whose x and y are both negative is treated as not yet placed, and the marker
			// is left alone.
			if (target.x >= 0 || target.y >= 0)
			{
				// Centres the marker vertically on the badge: a badge 40 high and a marker 20 high
				// give y += 10.
				target.y += (selectedLabel.getHeight() - tableSprite.getHeight()) / 2;
				float rotation = 0;
				// Hand 1 puts the marker right of its badge, turned -90; hands 0, 2 and 3 put it
				// left of the badge, turned 90; any other index throws.
				switch (selectedHand)
				{
					case 0:
					{
						target.x -= tableSprite.getWidth() + 5;
						rotation = 90;
						break;
					}
					case 1:
					{
						target.x += selectedLabel.getWidth() + 5;
						rotation = -90;
						break;
					}
					case 2:
					{
						target.x -= tableSprite.getWidth() + 5;
						rotation = 90;
						break;
					}
					case 3:
					{
						target.x -= tableSprite.getWidth() + 5;
						rotation = 90;
						break;
					}
					default:
						throw new RuntimeException(String.valueOf(selectedHand));
				}
				clearHighlight();
				// A hidden marker is not animated: it is enabled and placed directly, so it never
				// slides in from an old position.
				if (animated && tableSprite.isEnabled())
				{
					int duration = getOptions().interpolateSpeed(100, 900);
					MoveEffect me = new MoveEffect(tableSprite,
							tableSprite.getPosition(), target, duration);
					RotationEffect re = new RotationEffect(tableSprite,
							tableSprite.getRotation(), rotation, duration);
					SpriteLayer layer = getSpriteLayer();
					// The highlight is applied only when the move ends; the rotation runs
					// alongside it with the same duration.
					layer.schedule(me, new Runnable()
					{

						public void run()
						{
							highlightSelected();
						}
					}, 0);
					layer.schedule(re, null, 0);

				} else
				{
					tableSprite.setEnabled(true);
					tableSprite.setRotation(rotation);
					tableSprite.teleportToPoint(target);
					invalidate();
					highlightSelected();
				}
			}
		}
	}

	protected boolean tryDropAt(int spot)
	{
		if (dropFilter != null && dropFilter.accepts(spot))
		{
			// In non-interactive mode, a played card disables the cards of hand 0.
			if (!interactive)
			{
				getHand(0).disableCards();
			}
			return true;
		} else
			return false;

	}

	protected void clearHighlight()
	{
		for (Hand h : hands)
		{
			// An empty state array clears the active state set by highlightSelected.
			h.getBadge().getBackground().setState(new int[]
			{});
		}
	}

	public void setSelection(int selectedHand)
	{
		this.selectedHand = selectedHand;
		animateToSelection(false);
	}

	public void setCard(CardInstance handKey, Card card)
	{
		CardSprite sprite = findSprite(handKey);
		sprite.setCard(card);
	}

	public void setHandCards(final int handIndex, Cards cards)
	{
		hands[handIndex].setCards(cards);
		invalidate();
	}

	public void setDropFilter(SpotFilter filter)
	{
		this.dropFilter = filter;
	}

	public void setHandName(final int handIndex, String label, boolean droid)
	{
		if (handIndex < hands.length)
		{

			TextSprite sprite = hands[handIndex].getBadge();
			applyHandSprite(handIndex, sprite, droid);
			sprite.setText(label);
			// onLayout is empty here; the call lets a subclass that lays out badges place them
			// again after the text changes.
			onLayout(false, getLeft(), getTop(), getRight(), getBottom());
			invalidate();
		}
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
	}

	/**
	 * Enables hand 0 and sets dragging, then settles any pending card: if accepted, the sprite
	 * layer drag is cancelled and dragging is cleared; if refused, the card goes back to its slot.
	 * The pending index is cleared in both cases.
	 */
	public void cancelDrag()
	{
		Hand hand = getHand(0);
		hand.enableCards();
		dragging = true;
		if (dragIndex >= 0)
		{
			if (tryDropAt(dragIndex))
			{
				getSpriteLayer().cancelDrag();
				dragging = false;
			} else
			{
				returnToOrigin(hand, dragIndex);
			}
			dragIndex = -1;
		}
	}

	public MoveEffect returnToOrigin(CardContainer container, final int index)
	{
		// With no card at the index nothing is animated and null is returned, so callers must
		// handle a null effect.
		if (container.getCard(index) == null)
		{
			System.err.println("Cannot undo drag: " + index);
			return null;
		}
		final CardSprite sprite = container.getSprite(index);
		MoveEffect me = MoveEffect.create(getContext(), sprite,
				sprite.getPosition(), sprite.getTarget(), 300);
		// After the 300 long move, the shadow is removed and the sprite goes back to its
		// container's depth for that slot.
		getSpriteLayer().schedule(me, new Runnable()
		{

			public void run()
			{
				sprite.setShadowAlpha(0);
				sprite.setLayer(container.getDepth(index));
			}
		}, 0);
		return me;
	}

	protected void addContainer(CardContainer container)
	{
		containers.add(container);
	}

	public void setHandLabel(int index, final String label)
	{
		GamePreferences options = getOptions();
		final int speed = options.getAnimationSpeed();
		Hand hand = getHand(index);
		hand.showMessage(label, 0xFF9CDFFF, speed);
	}

	public void selectAndAnimate(int index)
	{
		this.selectedHand = index;
		animateToSelection(true);
	}

	/**
	 * Move a card from one spot to another, with an optional transition to a different card. Skips
	 * the flip if the cards are equal.
	 * 
	 * @return the duration of the animation
	 */
	public int moveCard(final Card currentCard, CardInstance spotKey, final Card targetCard,
			CardInstance targetSpot, final boolean fadeOut, final Runnable onDone)
	{
		final CardSprite sourceSprite = findSprite(spotKey);
		final CardSprite targetSprite = findSprite(targetSpot);
		SpriteLayer layer = getSpriteLayer();
		final CardSprite animSprite;
		// A clone carries the card, so the source slot can be cleared at once while the target
		// keeps its card until the move ends.
		animSprite = (CardSprite) sourceSprite.clone();
		animSprite.setCard(currentCard);
		sourceSprite.setShadowAlpha(0);
		layer.addSprite(animSprite);
		animSprite.setLayer(100);
		sourceSprite.setCard(null);

		final Point animStart = animSprite.getPosition();
		final Point animEnd = targetSprite.getPosition();

		// Two durations for the same path, with 10000 and 200 as the last argument; the speed
		// preference picks a value between them.
		final int maxDuration = MoveEffect.computeDuration(getContext(), animStart, animEnd, 10000);
		int minDuration = MoveEffect.computeDuration(getContext(), animStart, animEnd, 200);

		final int duration = getOptions().interpolateSpeed(maxDuration, minDuration);
		if (!currentCard.equals(targetCard))
		{
			// The flip fills the middle half of the move: with a duration of 800 it starts at 200
			// and runs for 400.
			layer.schedule(new FlipAnimation(animSprite, targetCard, duration / 2), null, duration / 4);
		}
		layer.schedule(new CardMoveEffect(animSprite, animSprite.getPosition(), targetSprite
				.getPosition(), duration), new Runnable()
		{
			public void run()
			{

				// With fadeOut the target never gets the card; the clone fades out over the second
				// half and is then removed.
				if (!fadeOut)
					targetSprite.setCard(targetCard);
				getSpriteLayer().removeSprite(animSprite);
				if (onDone != null)
					onDone.run();
			}
		}, 0);
		if (fadeOut)
		{
			layer.schedule(new AlphaEffect(animSprite, 255, 0, duration / 2), null, duration / 2);
		}
		return duration;
	}

	public int moveCardQuiet(Card targetCard, CardInstance sourceSpot, CardInstance targetSpot)
	{
		return moveCardAnimated(targetCard, sourceSpot, targetSpot, false, null);
	}

	/**
	 * Same thing than above, but now the source card is unknown.
	 */
	public int moveCardAnimated(Card targetCard, CardInstance sourceSpot, CardInstance targetSpot,
			final boolean fadeOut, final Runnable onDone)
	{

		// Reads the card at sourceSpot and animates it from there to targetSpot.
		CardSprite sourceSprite = findSprite(sourceSpot);
		Card currentCard = sourceSprite.getCard();
		return moveCard(currentCard, sourceSpot, targetCard, targetSpot, fadeOut, onDone);
	}

	public void removeSlot(CardContainer container, int index)
	{
		if (!(container instanceof Hand))
			throw new RuntimeException("Slots can only be deleted from hands");
		Hand hand = (Hand) container;
		// Only hand 0 tracks dragIndex: removing the pending slot clears it, and removing an
		// earlier slot shifts it down, so pending 3 becomes 2 when slot 1 is removed.
		if (hand == hands[0])
		{
			if (dragIndex != -1)
			{
				if (index == dragIndex)
					dragIndex = -1;
				else if (index < dragIndex)
					dragIndex--;
			}
		}

		hand.removeCard(index, getOptions().interpolateSpeed(50, 1000),
				getOptions().interpolateSpeed(30, 600));
	}

	public void removeSpot(CardInstance targetKey)
	{
		// The copy index of the key is the slot to remove.
		CardContainer container = findContainer(targetKey.getKind());
		removeSlot(container, targetKey.getCopyIndex());
	}

	public void dealCard(Hand hand, Card card, Card topCard, Point source, final int delay)
	{
		dealCardAnimated(hand, card, topCard, source, delay, null);
	}

	public void dealCardAnimated(Hand hand, Card card, Card topCard, Point source, final int delay,
			Runnable onDone)
	{
		hand.flipTopCard(card, topCard, source, getOptions().interpolateSpeed(50, 1000), delay,
				onDone);
	}

	protected DeckImages createDeckImages(FenreNexActivity context)
	{
		return new DeckImages(context);
	}

	protected Hand createHand(int h, CardKind handKey, Drawable nameLabel)
	{
		return new Hand(handKey, getResources(), getSpriteLayer(), nameLabel,
				getOrientation(h));
	}

	public void clearSelection()
	{
		selectedHand = -1;
		tableSprite.setEnabled(false);
		clearHighlight();
		invalidate();
	}

	public void clearHands()
	{
		for (int i = 0; i < hands.length; ++i)
			hands[i].setBadgeText(null);
	}

}
