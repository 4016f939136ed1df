/*
 * Minimal contract for a configurable option: it only exposes a display name.
 */
package org.fenrenex.game.option;

public interface Option {
	String getName();
}
