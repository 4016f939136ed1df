/*
 * setSize chooses one of seven fixed sizes from the available space, slices the chosen deck sheet
 * into one bitmap per suit and face, and notifies listeners. drawCard picks a bitmap for the card
 * and draws it squeezed horizontally to imitate rotation, with an optional shadow. The bitmaps
 * stay null until setSize has loaded a size, so it must run before anything is drawn.
 */
package org.fenrenex.android.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.card.Card;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;

/**
 * Loads the card bitmaps of the deck size that fits the available space and draws cards with them.
 */
public class DeckImages
{

	/**
	 * Static and shared by all instances, with anti-aliasing on.
	 */
	public static final Paint paint = new Paint();

	static
	{
		paint.setAntiAlias(true);
	}

	/**
	 * These rectangles are reused on every draw call instead of being allocated each time.
	 */
	private final Rect srcRect = new Rect();

	private final RectF dstRect = new RectF();

	private final Rect halfSrcRect = new Rect();

	private final RectF halfDstRect = new RectF();

	private int cardWidth;

	private int cardHeight;

	/**
	 * Card size clipped to the space given to setSize, so it can be smaller than the bitmap.
	 */
	private int drawWidth;

	private int drawHeight;

	/**
	 * Indexed by suit ordinal, then face ordinal.
	 */
	private Bitmap[][] faceBitmaps = new Bitmap[4][13];

	private Bitmap backBitmap;

	private Bitmap jokerBitmap;

	private Bitmap emptyBitmap;

	private final ObserverList<Updatable> listeners;

	private Context context;

	private Bitmap shadowBitmap;

	private DeckDescriptor descriptor;

	private int shadowWidth;

	private int shadowHeight;

	private static final DeckDescriptor[] deckSizes =
	{
			new DeckDescriptor("_43x64", 43, 64),
			new DeckDescriptor("_67x91", 67, 91),
			new DeckDescriptor("_79x123", 79, 123),
			new DeckDescriptor("_107x150", 107, 150),
			new DeckDescriptor("_132x190", 132, 190),
			new DeckDescriptor("_167x242", 167, 242),
			new DeckDescriptor("_221x320", 221, 320),
	};

	private static DeckDescriptor[] currentSizes = deckSizes;

	public DeckImages(Context context)
	{
		this.context = context;
		listeners = new ObserverList<Updatable>(Updatable.class);
	}

	/**
	 * Sizes are ascending; a size fits when its width is at most width and its height is strictly
	 * below height. Normally the largest fitting size wins; with small cards the one before it
	 * wins. Example: 120 by 200 fits up to 107x150, so normal picks 107x150 and small picks
	 * 79x123. If only one size fits, small cards keep it. If none fits, 43x64 is used. With a null
	 * context nothing happens.
	 */
	private void chooseDeckSize(GamePreferences options, int width, int height)
	{
		if (context != null)
		{
			DeckDescriptor smallest = currentSizes[0];
			DeckDescriptor largest = smallest;
			for (DeckDescriptor s : currentSizes)
			{
				if (s.getWidth() <= width && s.getHeight() < height)
				{
					// with small cards, pick the size just below the largest one that fits
					if (!options.isSmallCards())
					{
						largest = s;
					}
					smallest = largest;
					largest = s;
				}
			}
			// Bitmaps are reloaded only when the choice changes; listeners are told after the new
			// bitmaps are in place.
			if (smallest != descriptor)
			{
				descriptor = smallest;
				cardWidth = smallest.getWidth();
				cardHeight = smallest.getHeight();
				loadBitmaps(smallest.getDeckImage(context),
						smallest.getJokerImage(context),
						smallest.getBackImage(context),
						smallest.getEmptyImage(context),
						smallest.getShadowImage(context));
				Updatable up = listeners.getProxy();
				up.update();
			}
		}
	}

	public void drawCard(Canvas canvas, Card card, int x, int y, Paint paint,
			float angle, int alpha, int shadowAlpha)
	{
		if (card == null)
		{
			return;
		}

		Bitmap bmp;
		// Unlike getCardBitmap, a null card draws nothing here.
		if (card.isFaceDown())
			bmp = jokerBitmap;
		else if (card.isUnknown())
			bmp = backBitmap;
		else if (card.isEmpty())
			bmp = emptyBitmap;
		else
			bmp = faceBitmaps[card.getSuit().ordinal()][card.getFace().ordinal()];
		drawRotated(canvas, x, y, paint, bmp, getDrawWidth(), getDrawHeight(), angle, alpha,
				shadowAlpha);
	}

	@SuppressLint("FloatMath")
	void drawRotated(Canvas canvas, int x, int y, Paint paint, Bitmap bmp, int width, int height,
			float angle, int alpha, int shadowAlpha)
	{
		float angleXOffs;

		// The offset is half the width times sin(angle): at width 67 and angle π/2, integer
		// halving gives 33, so the drawn card narrows to 67 - 66 = 1 pixel.
		if (angle != 0)
		{
			double widthOver2 = width / 2;
			angleXOffs = (float) (widthOver2 * Math.sin(angle));
		} else
		{
			angleXOffs = 0;
		}

		// A shadow is drawn only when cards are drawn at full bitmap size.
		if (shadowAlpha > 0 && drawWidth == cardWidth && drawHeight == cardHeight)
		{
			paint.setAlpha(shadowAlpha);
			if (angleXOffs == 0)
			{
				halfSrcRect.set(0, 0, shadowWidth, shadowHeight);
				halfDstRect.set(x, y, x + shadowWidth, y + shadowHeight);
				canvas.drawBitmap(shadowBitmap, halfSrcRect, halfDstRect, paint);
			} else
			{
				// a rotated shadow is drawn in two halves, each narrowed by the rotation
				int middleX = x + cardWidth / 2;

				float fcardWidth2 = cardWidth / 2;

				float fmiddleX = middleX;
				float fy = y;

				halfSrcRect.set(0, 0, (int) (fcardWidth2 - angleXOffs), shadowHeight);
				halfDstRect.set(x + angleXOffs, fy + 0, fmiddleX, y + shadowHeight);
				canvas.drawBitmap(shadowBitmap, halfSrcRect, halfDstRect, paint);

				halfSrcRect.set((int) (fcardWidth2 + angleXOffs), 0, (shadowWidth), shadowHeight);
				halfDstRect.set(fmiddleX, fy + 0, middleX + shadowWidth - cardWidth / 2 - angleXOffs, y
						+ shadowHeight);
				canvas.drawBitmap(shadowBitmap, halfSrcRect, halfDstRect, paint);
			}
		}
		// The source rectangle uses the draw size, so a clipped size takes the top-left part of
		// the bitmap.
		srcRect.set(0, 0, drawWidth, drawHeight);
		dstRect.set(x, y, x + width, y + height);
		dstRect.left += angleXOffs;
		dstRect.right -= angleXOffs;
		paint.setAlpha(alpha);
		canvas.drawBitmap(bmp, srcRect, dstRect, paint);
	}

	/**
	 * Hook that returns the image unchanged; loadBitmaps stores the original bitmap, not the
	 * return value, so an override only takes effect by changing the bitmap it is given.
	 */
	protected Bitmap prepareBitmap(Card blankCard, Bitmap image)
	{
		return image;
	}

	public Bitmap getCardBitmap(Card card)
	{
		Bitmap bmp;

		if (card == null || card.isEmpty())
		{
			bmp = emptyBitmap;
		} else if (card.isFaceDown())
		{
			bmp = jokerBitmap;
		} else if (card.isUnknown())
		{
			bmp = backBitmap;
		} else
		{
			bmp = faceBitmaps[card.getSuit().ordinal()][card.getFace().ordinal()];
		}
		return bmp;
	}

	public int getCardHeight()
	{
		return cardHeight;
	}

	public int getCardWidth()
	{
		return cardWidth;
	}

	public int getDrawHeight()
	{
		return drawHeight;
	}

	public int getDrawWidth()
	{
		return drawWidth;
	}

	public void loadBitmaps(Bitmap deck, Bitmap joker, Bitmap deckBack, Bitmap deckEmpty, Bitmap shadow)
	{
		for (Suit suit : Suit.values())
		{
			int s = suit.ordinal();
			// The sheet has one row per suit and one column per face: at 67x91, suit ordinal 2 and
			// face ordinal 5 are cut at x = 335, y = 182.
			int y = s * cardHeight;
			for (Face face : Face.values())
			{
				int f = face.ordinal();
				Bitmap card = Bitmap.createBitmap(deck, f * cardWidth, y, cardWidth, cardHeight);
				Bitmap[] ff = faceBitmaps[s];
				prepareBitmap(new Card(face, suit), card);
				ff[f] = card;
			}
		}

		prepareBitmap(Card.UNKNOWN, deckBack);
		backBitmap = deckBack;
		prepareBitmap(null, deckEmpty);
		emptyBitmap = deckEmpty;
		prepareBitmap(Card.newFaceDown(), joker);
		jokerBitmap = joker;

		shadowBitmap = shadow;
		shadowWidth = shadow.getWidth();
		shadowHeight = shadowBitmap.getHeight();
	}

	public void setSize(GamePreferences options, int width, int height)
	{
		chooseDeckSize(options, width, height);
		// Clipping applies only when even the smallest size is too big: a space 40 wide keeps
		// 43x64 but draws 40 wide.
		drawWidth = Math.min(width, cardWidth);
		drawHeight = Math.min(height, cardHeight);
	}

	public interface Updatable
	{
		void update();
	}

	/**
	 * The returned Cancelable unregisters the listener.
	 */
	public Cancelable addListener(Updatable listener)
	{
		return listeners.register(listener);
	}
}
