/*
 * Operations that layers and animations use on a sprite: its position and target, size and hit
 * testing, state flags, tag, layer and drawing. Effects move sprites through setPosition or
 * teleport and fade them through setAlpha.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;

import org.fenrenex.android.util.Tooltip;

public interface Sprite {

	/**
	 * AbstractSprite returns the truncated Euclidean distance from position to target.
	 */
	int distanceToTarget();

	boolean contains(int x, int y);

	boolean isActive();

	Tooltip getOwner();

	int getHeight();

	Point getPosition();

	Object getTag();

	int getWidth();

	boolean isEnabled();

	boolean isSelected();

	void setAlpha(int alpha);

	void setPosition(int x, int y);

	int getLayer();

	void teleport(int x, int y);

	void draw(Canvas canvas);

	void setHovered(boolean b);

	Point getTarget();

}
