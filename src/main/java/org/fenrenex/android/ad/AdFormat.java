/*
 * Three banner sizes, each holding a fixed width and height, for example 320 by 50 for SMALL.
 */
package org.fenrenex.android.ad;

public enum AdFormat {

	SMALL(320,50),

	MEDIUM(468,60),

	LARGE(728,90);

	private int width;
	private int height;
	
	private AdFormat(int width, int height) {
		this.height = height;
		this.width = width;
	}
	
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}
}
