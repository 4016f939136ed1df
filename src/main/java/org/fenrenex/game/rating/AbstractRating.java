/*
 * Base for rating calculators that builds each calculator's RatingDescriptor from its variant and
 * index. It also offers helpers for running averages over fixed-point numbers, where 1,000,000
 * stands for one unit. Subclasses override applyContest or applyMatch; the defaults return false,
 * which RatingRegistry reads as no change.
 */
package org.fenrenex.game.rating;

import java.util.EnumSet;
import java.util.List;

import org.fenrenex.game.GameVariant;
import org.fenrenex.game.IdMasks;

public abstract class AbstractRating implements RatingCalculator {
    private final RatingDescriptor descriptor;

    public AbstractRating(GameVariant variant, int index, String ratingName, long initialRating, long initialValue, EnumSet<RatingDescriptor.Flag> flags,
            String format,
            String options, int minimumMatches) {
        // Calculators of one variant need distinct indexes. RatingRegistry keys calculators by this
        // id, and a later registration replaces an earlier one.
        long ratingTypeId = IdMasks.addInt(variant.getVariantId(), index);
        this.descriptor = new RatingDescriptor(ratingTypeId, variant.toString(), ratingName, initialRating, initialValue, flags, format, options,
                minimumMatches);
    }

    public static void addSample(Rating rating, long sample, int weight) {
        addWeightedSample(rating, sample, weight, 1);
    }

    /**
     * Treats value as the sample count times 1,000,000, so value / 1000000 is the number of
     * samples already averaged in. The count grows by sampleWeight only after the new average is
     * stored.
     */
    public static void addWeightedSample(Rating rating, long sample, int weight, int sampleWeight) {
        // add result
        long oldRating = rating.getRating();
        long oldValue = rating.getValue();
        long newRating = weightedAverage(oldRating, sample, oldValue / 1000000, weight, sampleWeight);
        rating.setRating(newRating);

        // increment match counter
        rating.setValue(oldValue + sampleWeight * 1000000L);
    }

    /**
     * Plain mean while count is below weight, then a fixed-weight blend. Example: oldRating 10,
     * count 2, weight 5, add 20, sampleWeight 1 gives (20 + 20) / 3 = 13 by integer division; at
     * count 5 or more it gives (50 + 20) / 6 = 11. The zero check also avoids dividing by zero
     * when count is 0.
     */
    public static long weightedAverage(long oldRating, long add, long count, int weight, int sampleWeight) {
        if (sampleWeight == 0)
            return oldRating;
        else if (count < weight) {
            return (oldRating * count + add * sampleWeight) / (count + sampleWeight);
        } else
            return (oldRating * weight + add * sampleWeight) / (weight + sampleWeight);
    }

    @Override
    public RatingDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public boolean applyContest(Rating rating, ContestResult gameResult, List<ContestResult> otherGameResults) {
        return false;
    }

    @Override
    public boolean applyMatch(Rating rating, ContestResult matchResult, List<ContestResult> challengerMatchResults) {
        return false;
    }
}
