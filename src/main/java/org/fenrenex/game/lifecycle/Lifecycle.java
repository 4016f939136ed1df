/*
 * Contract for a component that has a start operation and a stop operation.
 */
package org.fenrenex.game.lifecycle;

public interface Lifecycle {

    void start();

    void stop();
}
