/*
 * Game-level streak: updateStreak runs for each game of a match, so a three-game match can move
 * the streak three times.
 */
package org.fenrenex.game.rating;

import java.util.List;

import org.fenrenex.game.GameVariant;

public class GameWinStreakRating extends StreakRating {

    public GameWinStreakRating(GameVariant variant, int i) {
        super(variant, i, "GameWinStreak", true);
    }

    @Override
    public boolean applyContest(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        return updateStreak(rating, matchResult, challengerMatchResults);
    }
}
