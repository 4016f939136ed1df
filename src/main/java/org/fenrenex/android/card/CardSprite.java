package org.fenrenex.android.card;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Point;

import org.fenrenex.android.sprite.AbstractSprite;
import org.fenrenex.card.Card;

/**
 * A sprite that draws a single card using a deck image set.
 */
public class CardSprite extends AbstractSprite implements Cloneable
{
	/** Light grey tint filter. */
	private static final LightingColorFilter SHADOW_CARD = new LightingColorFilter(
			0xffcccccc, 0);

	/** The model card. */
	private Card card;

	/** The image set. */
	private final DeckImages style;

	/** Paint used for drawing */
	private final Paint paint;

	/** Alpha */
	private int alpha;

	/** Tint */
	private int tint;

	/** Shadow alpha */
	private int shadowAlpha;

	/** Rotation angle */
	private float angle;

	/**
	 * Constructs a new card sprite.
	 *
	 * @param style
	 *            The image set
	 * @param card
	 *            The card to present
	 */
	public CardSprite(DeckImages style, Card card)
	{
		// The style is fixed for the sprite's lifetime; only the card can change.
		this.style = style;
		this.card = card;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(14);

		alpha = 255;
		// With a white tint, draw sets no color filter.
		tint = 0xffffffff; // neutral
	}

	/**
	 * Returns the card.
	 *
	 * @return The card model
	 */
	public Card getCard()
	{
		return card;
	}

	/**
	 * Sets the angle.
	 *
	 * @param angle
	 *            The new angle
	 */
	public void setAngle(float angle)
	{
		this.angle = angle;
	}

	/**
	 * Sets the sprite's card model.
	 *
	 * @param card
	 *            The card to present
	 */
	public void setCard(Card card)
	{
		this.card = card;
	}

	/**
	 * Sets the shadow alpha level.
	 *
	 * @param shadowAlpha
	 *            0 means no shadow at all, and 255 a full shadow
	 */
	public void setShadowAlpha(int shadowAlpha)
	{
		// Range 0 to 255; it is scaled by the sprite alpha when drawn.
		this.shadowAlpha = shadowAlpha;
	}

	@Override
	public Object clone()
	{
		// A new sprite rather than super.clone, so the copy gets its own Paint. Alpha, tint and
		// shadow alpha start from constructor defaults in the copy.
		CardSprite result = new CardSprite(style, card);
		result.angle = this.angle;
		result.copyFrom(this);
		return result;
	}

	@Override
	public boolean contains(int x, int y)
	{
		Point p = getPosition();
		int dx = x - p.x;
		int dy = y - p.y;
		// Half-open rectangle from the top-left position: x at p.x + width is outside.
		return dx >= 0 && dy >= 0 && dx < getWidth() && dy < getHeight();
	}

	@Override
	public int getHeight()
	{
		return style.getDrawHeight();
	}

	@Override
	public int getWidth()
	{
		return style.getDrawWidth();
	}

	@Override
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// A null card draws nothing.
		if (card != null)
		{
			Point p;

			p = getPosition();

			// Fading the sprite fades the shadow too, e.g. shadow 255 at alpha 128 gives 128.
			int shalpha = (shadowAlpha * alpha) / 255;
			// Any other tint builds a new filter on every draw.
			if (tint == 0xffffffff)
				paint.setColorFilter(null);
			else
				paint.setColorFilter(new LightingColorFilter(tint, 0));
			style.drawCard(canvas, card, p.x, p.y + getOffsetY(), paint,
					angle, alpha, shalpha);
		}
	}

	@Override
	public String toString()
	{
		Point p = getPosition();
		Point t = getTarget();
		return "CardSprite[card=" + card + ",pos=" + p.x + "," + p.y
				+ ",orig=" + t.x + "," + t.y + ",w=" + getWidth() + ",h="
				+ getHeight() + ",depth=" + getLayer() + ",alpha=" + alpha
				+ "]";
	}
}
