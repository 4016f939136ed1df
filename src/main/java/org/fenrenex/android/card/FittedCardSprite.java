package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.shape.AbstractShape;
import org.fenrenex.android.shape.Shape;

/**
 * A shape that scales its underlying image to fit the card size of a style,
 * minus a padding.
 */
public class FittedCardSprite extends AbstractShape
{
	private final int padding;

	private final Shape image;

	private final DeckImages style;

	private int width2;

	private int height2;

	private int lastWidth;

	private int lastHeight;

	public FittedCardSprite(DeckImages card, Shape image, int padding)
	{
		this.style = card;
		this.image = image;
		this.padding = padding;
		fit();
	}

	/**
	 * Recomputes only when the style's draw size changed. The image is scaled down to fit the card
	 * minus padding, keeping its aspect ratio, and never scaled up.
	 */
	private void fit()
	{
		if (style.getDrawWidth() != lastWidth || style.getDrawHeight() != lastHeight)
		{
			this.lastWidth = style.getDrawWidth();
			this.lastHeight = style.getDrawHeight();

			int width1 = this.lastWidth - padding;
			int height1 = this.lastHeight - padding;

			int width2 = image.getWidth();
			int height2 = image.getHeight();

			if (width1 < image.getWidth() || height1 < image.getHeight())
			{
				// Example: card 100x140 with padding 10 gives a 90x130 box. An image of 180x130
				// gets scale min(0.5, 1.0) = 0.5, so 90x65.
				float scale = Math
						.min(width1 / (float) width2, height1 / (float) height2);

				int newWidth = (int) (width2 * scale);
				int newHeight = (int) (height2 * scale);

				this.width2 = newWidth;
				this.height2 = newHeight;

				image.setSize(newWidth, newHeight);
			}
			else
			{
				// no need to size
				this.width2 = width2;
				this.height2 = height2;

				image.resetSize();
			}
		}

		this.setSize(width2, height2);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int alpha)
	{
		// Refit on every draw because the style size can change after construction.
		fit();
		image.draw(canvas, x, y, alpha);
	}

	@Override
	public int getHeight()
	{
		fit();
		return height2;
	}

	@Override
	public int getWidth()
	{
		fit();
		return width2;
	}

}
