/*
 * Sprite that draws a Shape at its position with an alpha and an optional rotation about its
 * center, taking its size and hit area from the shape.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.shape.Shape;

public class ImageSprite extends AbstractSprite {

	private float rotation;

	private Shape image;

	/**
	 * Starts fully opaque and is passed to the shape on every draw.
	 */
	private int alpha;

	public ImageSprite(Shape image) {
		super();
		setImage(image);
		this.alpha = 255;
	}

	public float getRotation() {
		return rotation;
	}

	public void setImage(Shape image) {
		this.image = image;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public boolean contains(int x, int y) {
		final Point point = getPosition();
		// Axis-aligned test that ignores rotation; the right and bottom edges are exclusive.
		return x >= point.x && y >= point.y && x < point.x + image.getWidth()
				&& y < point.y + image.getHeight();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public int getWidth() {
		return image.getWidth();
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void teleport(int x, int y) {
		super.teleport(x, y);
	}

	@Override
	public void draw(final Canvas canvas) {
		final Point point = getPosition();
		// save and restore keep the rotate and translate from affecting later drawing on the same
		// canvas.
		canvas.save();
		if (rotation == 0) {
			canvas.translate(point.x, point.y);
			image.draw(canvas, 0, 0, alpha);
		} else {
			// Canvas.rotate takes degrees and pivots here on the sprite's center, then the
			// translate lets the shape draw at 0,0.
			canvas.rotate(rotation, point.x + getWidth() / 2, point.y
					+ getHeight() / 2);
			canvas.translate(point.x, point.y);
			image.draw(canvas, 0, 0, alpha);
		}
		canvas.restore();
	}
}
