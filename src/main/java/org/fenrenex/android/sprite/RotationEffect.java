/*
 * Rotates an ImageSprite from fromAngle to toAngle, in the degrees that ImageSprite passes to
 * Canvas.rotate, with the clock starting at the first draw call.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

public class RotationEffect implements Animation {

	private long startTime;

	private final ImageSprite sprite;

	private final float fromAngle;

	private final float toAngle;

	private final int duration;

	public RotationEffect(ImageSprite sprite, float fromAngle, float toAngle,
			int duration) {
		this.sprite = sprite;
		this.fromAngle = fromAngle;
		this.toAngle = toAngle;
		this.duration = duration;
		startTime = 0;
	}

	public void draw(Canvas canvas, long now) {
		if (startTime == 0)
			startTime = now;

		int timeDiff = (int) (now - startTime);
		float angle;
		if (timeDiff >= duration) {
			angle = toAngle;
		} else {
			// Float math; going from 0 to 90 over 300 ms gives 30 at 100 ms.
			angle = fromAngle + (toAngle - fromAngle) * timeDiff / duration;
		}

		sprite.setRotation(angle);
	}

	public boolean isFinished(long now) {
		return startTime != 0 && now - startTime >= duration;
	}
}
