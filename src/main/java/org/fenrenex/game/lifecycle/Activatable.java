/*
 * Contract for objects that can be switched on and off through activate and deactivate.
 */
package org.fenrenex.game.lifecycle;

public interface Activatable {

    void deactivate();

    void activate();

}
