/*
 * Counts matches: each applyMatch call adds 1,000,000, one match, to rating whatever the outcome,
 * and returns true.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;

public class MatchCountRating extends AbstractRating {
    public MatchCountRating(GameVariant variant, int i) {
        super(variant, i, "MatchCount", 0, 0, EnumSet.of(RatingDescriptor.Flag.MONOTONIC, RatingDescriptor.Flag.VALUE_ASCENDING), "%.0f", "", 1);
    }

    @Override
    public boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        long value = rating.getRating() + 1000000;
        rating.setRating(value);
        return true;
    }
}
