package org.fenrenex.game.option;

import java.io.Serializable;

/**
 * Root of the option value objects.
 */
public interface Options extends Serializable {
}
