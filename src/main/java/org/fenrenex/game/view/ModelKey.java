/*
 * Marker interface with no members, used as a lookup key that LookupKey implements.
 */
package org.fenrenex.game.view;

public interface ModelKey {
}
