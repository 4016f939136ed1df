/*
 * Moves a sprite linearly between two points over duration milliseconds, with the clock starting
 * at the first draw call. computeDuration and create derive the duration from the distance, a
 * speed and the screen width, so the same move takes less time on wider screens. The teleport flag
 * decides whether each step also moves the sprite's target.
 */
package org.fenrenex.android.sprite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

public class MoveEffect implements Animation {

	private long startTime;

	private final Sprite sprite;

	private final Point endPoint;

	private final Point startPoint;

	private final int duration;

	private boolean teleport;

	public MoveEffect(Sprite sprite, Point startPoint, Point endPoint,
			int duration) {
		this.sprite = sprite;
		// Copies the points, so later changes by the caller do not alter the path.
		this.startPoint = new Point(startPoint);
		this.endPoint = new Point(endPoint);
		this.duration = duration;
		startTime = 0;
	}

	public static int computeDuration(Context context, Point start, Point end,
			int speed) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		final int dx = start.x - end.x;
		final int dy = start.y - end.y;
		// The cast applies only to sqrt, then int math runs left to right: distance 300, speed 600
		// and width 480 give 300000 / 600 = 500, * 480 / 480 = 500 ms, and on a 960-pixel screen
		// 250 ms; a speed of 0 throws ArithmeticException.
		return (int) Math.sqrt(dx * dx + dy * dy) * 1000 / speed * 480 / width;
	}

	public static MoveEffect create(Context context, Sprite sprite,
			Point start, Point end, int speed) {
		int duration = computeDuration(context, start, end, speed);
		return new MoveEffect(sprite, start, end, duration);
	}

	@Override
	public void draw(Canvas canvas, long now) {
		if (startTime == 0)
			startTime = now;

		int timeDiff = (int) (now - startTime);
		int x;
		int y;
		if (timeDiff >= duration) {
			x = endPoint.x;
			y = endPoint.y;
		} else {
			// Multiplies before dividing to keep integer precision; from x 0 to 100 over 400 ms,
			// at 100 ms x is 25.
			x = startPoint.x + (endPoint.x - startPoint.x) * timeDiff
					/ duration;
			y = startPoint.y + (endPoint.y - startPoint.y) * timeDiff
					/ duration;
		}
		// With AbstractSprite, teleport also moves the target so distanceToTarget stays 0 during
		// the move; setPosition leaves the target where it was.
		if (teleport)
			sprite.teleport(x, y);
		else
			sprite.setPosition(x, y);
	}

	public boolean isFinished(long now) {
		return startTime != 0 && now - startTime >= duration;
	}

	public Sprite getSprite() {
		return sprite;
	}

	/**
	 * Returns the internal point, not a copy; CardMoveEffect reads it every frame.
	 */
	protected Point getEnd() {
		return endPoint;
	}

	public void setTeleport(boolean teleport) {
		this.teleport = teleport;
	}
}
