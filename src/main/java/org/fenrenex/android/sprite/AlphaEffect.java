/*
 * Fades a sprite's alpha linearly from fromAlpha to toAlpha over duration milliseconds, with the
 * clock starting at the first draw call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class AlphaEffect implements Animation {

	private long startTime;

	private final Sprite sprite;

	private final int fromAlpha;

	private final int toAlpha;

	private final int duration;

	public AlphaEffect(Sprite sprite, int fromAlpha, int toAlpha, int duration) {
		this.sprite = sprite;
		this.fromAlpha = fromAlpha;
		this.toAlpha = toAlpha;
		this.duration = duration;
		startTime = 0;
	}

	@Override
	public void draw(Canvas canvas, long now) {
		// A startTime of 0 means not started; the first draw's timestamp becomes the start.
		if (startTime == 0)
			startTime = now;

		int timeDiff = (int) (now - startTime);
		int alpha;
		if (timeDiff >= duration) {
			alpha = toAlpha;
		} else {
			// Integer math; fading 255 to 0 over 500 ms gives, at 250 ms, 255 + (-63750 / 500) =
			// 255 - 127 = 128.
			alpha = fromAlpha + (toAlpha - fromAlpha) * timeDiff / duration;
		}

		sprite.setAlpha(alpha);
	}

	public boolean isFinished(long now) {
		// Stays false until draw has been called at least once.
		return startTime != 0 && now - startTime >= duration;
	}
}
