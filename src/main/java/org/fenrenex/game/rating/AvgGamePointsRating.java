/*
 * Averages the points of team 0 over the games a user plays, using the weighted running mean from
 * AbstractRating.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class AvgGamePointsRating extends AbstractRating {
    private final int weight;

    public AvgGamePointsRating(GameVariant variant, int index, int weight, int threshold) {
        super(variant, index, "AvgGamePoints", 0, 0, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f", "", threshold);
        this.weight = weight;
    }

    @Override
    public boolean applyContest(Rating rating, ContestResult gameResult, List<ContestResult> otherGameResults) {
        // The cast requires a BasicContestResult; any other result type throws ClassCastException.
        // The other games' results play no part here.
        BasicContestResult result = (BasicContestResult) gameResult;
        addSample(rating, result.getPoints(0), weight);
        return true;
    }
}
