/*
 * Tracks the current streak in value and the best streak in rating, both in units of 1,000,000. A
 * win or tie against every other team extends the streak; any loss resets it. The challenger
 * results are ignored.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public abstract class StreakRating extends AbstractRating {

    public StreakRating(GameVariant variant, int index, String ratingName, boolean win) {
        super(variant, index, ratingName, 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC), win ? "%.0f (%.0f)" : "%.0f", "", 1);
    }

    protected boolean updateStreak(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        int teamCount = matchResult.getTeamCount();
        // Takes the perspective of seat 0's team; every other team must be beaten or tied.
        int myIndex = matchResult.teamOf(0);
        for (int i = 0; i < teamCount; i++) {
            if (i == myIndex)
                continue;
            Outcome outcome = matchResult.comparePoints(myIndex, i);
            // Any outcome other than WIN or TIE resets the current streak to 0 but leaves the best
            // streak in rating.
            if (outcome != Outcome.WIN && outcome != Outcome.TIE) {
                rating.setValue(0);
                return true;
            }
        }
        // Example: value 2,000,000 and rating 3,000,000; a win makes value 3,000,000 and rating
        // stays; the next win makes both 4,000,000.
        long value = rating.getValue() + 1000000;
        rating.setValue(value);
        if (value > rating.getRating())
            rating.setRating(value);
        return true;
    }
}
