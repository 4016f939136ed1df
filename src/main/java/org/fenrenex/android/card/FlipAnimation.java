/*
 * Turns a card sprite edge-on over the first half of the duration, swaps in the new card at the
 * midpoint, then turns it back. The start time is taken from the first draw, and isFinished forces
 * the final angle and card once the full duration has passed.
 */
package org.fenrenex.android.card;

import android.graphics.Canvas;

import org.fenrenex.android.sprite.Animation;
import org.fenrenex.card.Card;

public class FlipAnimation implements Animation
{

	private final CardSprite sprite;

	private final Card card;

	private boolean flipped;

	private long startTime;

	private final int duration;

	private final int halfDuration;

	public FlipAnimation(final CardSprite sprite, Card card, int duration)
	{
		super();
		this.sprite = sprite;
		this.card = card;
		this.duration = duration;
		this.halfDuration = duration / 2;
		this.flipped = false;
		this.startTime = 0;
	}

	public void draw(Canvas canvas, long currentTime)
	{
		if (startTime == 0)
		{
			startTime = currentTime;
		}
		float elapsed;
		float angle;
		// With duration 400, half is 200: at 100 the angle is π/4; at 300, elapsed becomes 100 and
		// the angle is π/4 on the way back.
		if ((elapsed = currentTime - startTime) > halfDuration)
		{
			elapsed -= halfDuration;
			// second half: show the new card while turning back
			if (!flipped)
			{
				flipped = true;
				sprite.setCard(card);
			}
			angle = Math.max(0, (float) Math.PI / 2 - (elapsed / halfDuration) * (float) Math.PI
					/ 2);
		} else
		{
			angle = (elapsed / halfDuration) * (float) Math.PI / 2;
		}
		sprite.setAngle(angle);
	}

	public boolean isFinished(long currentTime)
	{
		// A start time of 0 means no draw has happened yet, so the animation cannot finish before
		// its first frame. Finishing resets the angle and sets the card even if no frame reached
		// the midpoint.
		if (startTime > 0 && currentTime - startTime >= duration)
		{
			sprite.setAngle(0);
			sprite.setCard(card);
			return true;
		} else
			return false;
	}
}
