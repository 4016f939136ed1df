/*
 * Compares a user's game result against the other results passed in for that game and folds the
 * win share into a running average percentage scaled by 1,000,000.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class AvgHandDuplicatePctRating extends AbstractRating {
    public final int weight;

    public AvgHandDuplicatePctRating(GameVariant variant, int index, int weight, int minimumMatches) {
        super(variant, index, "AvgHandDuplicatePct", 0, 0, EnumSet.noneOf(RatingDescriptor.Flag.class), "%.1f%%", "", minimumMatches);
        this.weight = weight;
    }

    @Override
    public boolean applyContest(Rating rating, ContestResult gameResult, List<ContestResult> otherGameResults) {
        // count includes null entries, so it sets the sample weight even when some comparisons are
        // skipped.
        int count = otherGameResults.size();
        if (count == 0)
            return false;
        int countBoards = 0;
        int countWin = 0;
        for (ContestResult otherResult : otherGameResults) {
            if (otherResult != null) {
                // Each comparison is worth two points: 2 for a win, 1 for a tie, 0 for a loss.
                // Example: one win, one tie and one loss give countWin 3 of countBoards 6, so
                // percent = 300,000,000 / 6 = 50,000,000, that is 50%.
                countBoards += 2;
                switch (gameResult.compareSeats(otherResult, 0)) {
                    case WIN:
                        countWin += 2;
                        break;
                    case TIE:
                        countWin += 1;
                        break;
                }
            }
        }

        // Reached when every other result is null, so nothing is averaged in.
        if (countBoards == 0)
            return false;

        long percent = (100 * countWin * 1000000L) / countBoards;
        addWeightedSample(rating, percent, weight, count);
        return true;
    }
}
