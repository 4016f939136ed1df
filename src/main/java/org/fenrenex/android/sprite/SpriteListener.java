package org.fenrenex.android.sprite;

import org.fenrenex.android.util.Tooltip;

/**
 * Receives the drags, clicks, tooltip requests and changes of a SpriteLayer.
 */
public interface SpriteListener {

	void onDragMoved(Sprite sprite, int x, int y);

	void onDragEnded(Sprite sprite);

	void onDragStarted(Sprite sprite);

	void onChanged();

	void onDragAborted(Sprite sprite);

	void onSpriteClicked(Sprite sprite);

	void onShowTooltip(Tooltip tooltip);

}
