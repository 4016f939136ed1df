/*
 * Shrinks an image shape to fit within the style's card draw size minus a padding, keeping its
 * aspect ratio and never enlarging it. fit() runs in the constructor and before every draw,
 * getWidth and getHeight, so a change in the style's size is picked up lazily.
 */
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

	private int fittedWidth;

	private int fittedHeight;

	private int lastWidth;

	private int lastHeight;

	public FittedCardSprite(DeckImages style, Shape image, int padding)
	{
		this.style = style;
		this.image = image;
		this.padding = padding;
		fit();
	}

	private void fit()
	{
		// Refits only when the style's draw size differs from the size last seen; both start at 0.
		if (style.getDrawWidth() != lastWidth || style.getDrawHeight() != lastHeight)
		{
			this.lastWidth = style.getDrawWidth();
			this.lastHeight = style.getDrawHeight();

			int maxWidth = this.lastWidth - padding;
			int maxHeight = this.lastHeight - padding;

			int imageWidth = image.getWidth();
			int imageHeight = image.getHeight();

			if (maxWidth < image.getWidth() || maxHeight < image.getHeight())
			{
				// Taking the smaller ratio keeps the whole image inside the box: with a 100x150
				// card and padding 10, the box is 90x140, and a 120x120 image scales by min(0.75,
				// 1.17) = 0.75 to 90x90.
				float scale = Math
						.min(maxWidth / (float) imageWidth, maxHeight / (float) imageHeight);

				int newWidth = (int) (imageWidth * scale);
				int newHeight = (int) (imageHeight * scale);

				this.fittedWidth = newWidth;
				this.fittedHeight = newHeight;

				image.setSize(newWidth, newHeight);
			}
			else
			{
				// no need to size
				this.fittedWidth = imageWidth;
				this.fittedHeight = imageHeight;

				// An image that already fits is returned to its natural size.
				image.resetSize();
			}
		}

		// Runs even when no refit happened, so this shape always reports the fitted size.
		this.setSize(fittedWidth, fittedHeight);
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int alpha)
	{
		fit();
		image.draw(canvas, x, y, alpha);
	}

	@Override
	public int getHeight()
	{
		fit();
		return fittedHeight;
	}

	@Override
	public int getWidth()
	{
		fit();
		return fittedWidth;
	}

}
