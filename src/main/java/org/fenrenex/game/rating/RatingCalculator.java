/*
 * Updates a Rating in place from a game or match result; a true return marks the rating as changed
 * so it is reported.
 */
package org.fenrenex.game.rating;

import java.util.List;

public interface RatingCalculator {
    boolean applyContest(Rating rating, ContestResult gameResult, List<ContestResult> otherGameResults);

    boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults);

    RatingDescriptor getDescriptor();
}
