/*
 * Moves a card like MoveEffect and also drives the card's shadow from its distance to the nearer
 * of its target and the move's end, clearing the shadow once the move is finished.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.card.CardSprite;

public class CardMoveEffect extends MoveEffect {

	public CardMoveEffect(CardSprite sprite, Point startPoint, Point endPoint,
			int duration) {
		super(sprite, startPoint, endPoint, duration);
	}

	@Override
	public void draw(Canvas canvas, long now) {
		super.draw(canvas, now);

		CardSprite cardSprite = (CardSprite) getSprite();
		Point target = cardSprite.getTarget();
		Point end = getEnd();
		Point position = cardSprite.getPosition();
		int d1 = Math.abs(position.x - target.x)
				+ Math.abs(position.y - target.y);
		int d2 = Math.abs(position.x - end.x) + Math.abs(position.y - end.y);
		// Manhattan distances; the smaller reaches full 255 at 1/20 of canvas width plus height,
		// so on 800x480 the divisor is 64 and a distance of 32 gives 127.
		int shadowAlpha = Math.min(255, Math.min(d1, d2) * 255
				/ ((canvas.getWidth() + canvas.getHeight()) / 20));
		cardSprite.setShadowAlpha(shadowAlpha);
	}

	@Override
	public boolean isFinished(long now) {
		boolean finished = super.isFinished(now);
		// The shadow is cleared only when a caller polls isFinished after the move ends.
		if (finished) {
			((CardSprite) getSprite()).setShadowAlpha(0);
		}
		return finished;
	}
}
