package org.fenrenex.game.model;

import java.io.Serializable;

/**
 * A model kept only on one client.
 */
public interface LocalModel extends Serializable {
}
