/*
 * Callback reached through GameModelImpl.notifyModelChanged.
 */
package org.fenrenex.game.model;

public interface ModelListener {

    void onModelChanged();

}
