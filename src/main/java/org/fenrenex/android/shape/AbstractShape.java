/*
 * Stores an optional explicit size for a Shape and falls back to the subclass's base size while
 * none is set.
 */
package org.fenrenex.android.shape;

/**
 * A shape drawn at its base size unless another size is set.
 */
public abstract class AbstractShape implements Shape {

	/**
	 * The set size, or -1 while the base size applies.
	 */
	private int width = -1;

	private int height = -1;

	@Override
	public int getWidth() {
		// Any negative value, not only -1, falls back; width and height are checked separately, so
		// setSize(-1, 40) gives the base width and a height of 40.
		return width < 0 ? getBaseWidth() : width;
	}

	@Override
	public int getHeight() {
		return height < 0 ? getBaseHeight() : height;
	}

	@Override
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void resetSize() {
		width = -1;
		height = -1;
	}

	/**
	 * Subclasses override these to give their natural size; without an override, a shape has size
	 * 0 until setSize is called.
	 */
	public int getBaseWidth() {
		return 0;
	}

	public int getBaseHeight() {
		return 0;
	}

	/**
	 * Angles that narrow the drawing horizontally and vertically; shapes are drawn flat.
	 */
	public float getWidthFactor() {
		return 0f;
	}

	public float getHeightFactor() {
		return 0f;
	}
}
