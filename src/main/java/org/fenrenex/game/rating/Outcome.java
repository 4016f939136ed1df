/*
 * Three results in fixed order, WIN, TIE, LOSS, with no state.
 */
package org.fenrenex.game.rating;

/**
 * Outcome of a contest from the first party's point of view.
 */
public enum Outcome {
    WIN, TIE, LOSS
}
