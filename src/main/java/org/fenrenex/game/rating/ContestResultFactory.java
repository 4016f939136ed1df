/*
 * Supplies rate() as a default that forwards to createResult, so implementers write only
 * createResult.
 */
package org.fenrenex.game.rating;

/**
 * Creates the result of a finished game or match from its model.
 */
public interface ContestResultFactory<M> extends RatingFactory<M> {

    ContestResult createResult(M model);

    @Override
    default ContestResult rate(M model) {
        return createResult(model);
    }
}
