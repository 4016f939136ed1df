/*
 * Runs several animations as one. draw passes the same time to each child in insertion order, and
 * the group is finished only when every child is; an empty group counts as finished at once.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class AnimationGroup implements Animation {

	public List<Animation> animations = new ArrayList<Animation>();

	@Override
	public void draw(Canvas canvas, long now) {
		for (Animation anim : this.animations) {
			anim.draw(canvas, now);
		}
	}

	@Override
	public boolean isFinished(long now) {
		boolean finished = true;
		for (Animation anim : animations) {
			// The non-short-circuit &= asks every child, which matters for children like
			// CardMoveEffect whose isFinished also clears state.
			finished &= anim.isFinished(now);
		}
		return finished;
	}

	public void add(Animation animation) {
		animations.add(animation);
	}

}
