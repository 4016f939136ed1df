/*
 * Drives a sprite's scale with the same timing scheme as the other effects: the clock starts at
 * the first draw, and the effect is finished once duration milliseconds have passed.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

/**
 * Animates the scale of a OutlinedTextSprite linearly from fromValue to toValue over duration
 * milliseconds.
 */
public class PropertyEffect implements Animation {

	private long startTime;

	private final OutlinedTextSprite sprite;

	private final float fromValue;

	private final float toValue;

	private final int duration;

	public PropertyEffect(OutlinedTextSprite sprite, float fromValue, float toValue, int duration) {
		this.sprite = sprite;
		this.fromValue = fromValue;
		this.toValue = toValue;
		this.duration = duration;
		startTime = 0;
	}

	public void draw(Canvas canvas, long now) {
		if (startTime == 0)
			startTime = now;

		int timeDiff = (int) (now - startTime);
		float value;
		if (timeDiff >= duration) {
			value = toValue;
		} else {
			// Float math, so no truncation; scaling from 1.0 to 2.0 over 500 ms gives 1.25 at 125
			// ms.
			value = fromValue + (toValue - fromValue) * timeDiff / duration;
		}

		sprite.setScale(value);
	}

	public boolean isFinished(long now) {
		// Stays false until draw has been called once.
		return startTime != 0 && now - startTime >= duration;
	}
}
