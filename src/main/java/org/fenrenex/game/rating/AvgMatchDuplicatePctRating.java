/*
 * Computes the same win-share percentage as the per-game rating, but once per match, from the
 * whole-match result against the challengers' match results.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class AvgMatchDuplicatePctRating extends AbstractRating {
    public final int weight;

    public AvgMatchDuplicatePctRating(GameVariant variant, int index, int weight, int minimumMatches) {
        super(variant, index, "AvgMatchDuplicatePct", 0, 0, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f%%", "", minimumMatches);
        this.weight = weight;
    }

    @Override
    public boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        // The list size, nulls included, becomes the sample weight, so a match against four
        // challengers counts four times as much as one against a single challenger.
        int count = challengerMatchResults.size();
        if (count == 0)
            return false;
        int countBoards = 0;
        int countWin = 0;
        for (ContestResult challengerResult : challengerMatchResults) {
            if (challengerResult != null) {
                // Example: two non-null challengers, one beaten and one tied, give countWin 3 and
                // countBoards 4, so percent = 300,000,000 / 4 = 75,000,000, that is 75%.
                countBoards += 2;
                switch (matchResult.compareSeats(challengerResult, 0)) {
                    case TIE:
                        countWin += 1;
                        break;
                    case WIN:
                        countWin += 2;
                        break;
                }
            }
        }

        if (countBoards == 0)
            return false;

        long percent = (100 * countWin * 1000000L) / countBoards;
        addWeightedSample(rating, percent, weight, count);
        return true;
    }
}
