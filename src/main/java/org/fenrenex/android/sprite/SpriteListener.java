package org.fenrenex.android.sprite;

import org.fenrenex.android.util.Tooltip;

/**
 * Receives sprite touch, hover, move and view-change events.
 */
public interface SpriteListener {

	void onSpriteMoved(Sprite sprite, int fX, int fY);

	void onSpriteDown(Sprite sprite);

	void onSpriteUp(Sprite sprite);

	void onClear();

	void onSpriteEnter(Sprite sprite);

	void onSpriteLeave(Sprite sprite);

	void onViewChanged(Tooltip tooltip);

}
