/*
 * Match-level streak: updateStreak runs once per match on the overall match result, whatever the
 * single games were.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

public class MatchWinStreakRating extends StreakRating {
    public MatchWinStreakRating(GameVariant variant, int i) {
        super(variant, i, "MatchWinStreak", true);
    }

    @Override
    public boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        return updateStreak(rating, matchResult, challengerMatchResults);
    }
}
