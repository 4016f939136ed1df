/*
 * Game view contract that also exposes the sprite layer it draws with.
 */
package org.fenrenex.android;

import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.game.view.GameView;

/**
 * A game view drawn with sprites on an Android board.
 */
public interface AndroidGameView extends GameView {

	SpriteLayer getSpriteLayer();
}
