/*
 * Counts matches played in value and matches won in rating, both in units of 1,000,000; challenger
 * results are ignored.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class TotalMatchesWonRating extends AbstractRating {
    public TotalMatchesWonRating(GameVariant variant, int index) {
        super(variant, index, "TotalMatchesWon", 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "",
                1);
    }

    @Override
    public boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        // Incremented before the outcome check, so every match counts as played.
        long value = rating.getValue() + 1000000;
        rating.setValue(value);
        int teamCount = matchResult.getTeamCount();
        for (int team = 1; team < teamCount; team++) {
            // Team 0 must strictly beat every other team; a tie or a loss leaves rating unchanged.
            // Example: 50 to 50 gives TIE, so only value grows.
            if (matchResult.comparePoints(0, team) != Outcome.WIN)
                return true;
        }
        rating.setRating(rating.getRating() + 1000000);
        return true;
    }
}
