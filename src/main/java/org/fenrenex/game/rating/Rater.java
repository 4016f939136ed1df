/*
 * Single-method interface mapping a model of type M to a ContestResult.
 */
package org.fenrenex.game.rating;

/**
 * Turns a finished game or match model into a contest result.
 */
public interface Rater<M> {
    ContestResult rate(M model);
}
