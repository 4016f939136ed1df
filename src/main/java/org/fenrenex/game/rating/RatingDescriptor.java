/*
 * Describes one rating type: its id, variant and rating names, start values, flags, display
 * format, options and minimum match count. toString writes the fields pipe-separated and parse
 * reads that text back, so the two must keep the same field order.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;
import java.util.EnumSet;

import org.fenrenex.game.IdMasks;
import org.fenrenex.util.EnumUtil;

/**
 * Contains the descriptor for a certain rating type.
 */
public class RatingDescriptor implements Serializable {
    public enum Flag {
        /** for rating only */
        RATING_ASCENDING,
        /** for value only */
        VALUE_ASCENDING,
        MONOTONIC,
        /** whether rating can only be positive */
        POSITIVE,
    }

    private static final long serialVersionUID = 3932120255742102367L;

    /**
     * getGameTypeId derives the game type by clearing the low word of this id, and RatingRegistry
     * groups descriptors by that derived value.
     */
    private long ratingTypeId;

    private String variantName;

    private String ratingName;

    private long initialRating;

    private long initialValue;

    private EnumSet<Flag> flags;

    private String format;

    private String options;

    private int minimumMatches;

    public RatingDescriptor() {
    }

    public RatingDescriptor(long ratingTypeId, String variantName, String ratingName, long initialRating, long initialValue, EnumSet<Flag> flags,
            String format,
            String options, int minimumMatches) {
        this.ratingTypeId = ratingTypeId;
        this.variantName = variantName;
        this.ratingName = ratingName;
        this.initialRating = initialRating;
        this.initialValue = initialValue;
        // Null flags become an empty set, so hasFlag and toString work. The no-argument
        // constructor leaves flags null.
        this.flags = flags == null ? EnumSet.noneOf(Flag.class) : flags;
        this.format = format;
        this.options = options;
        this.minimumMatches = minimumMatches;
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    public String getFormat() {
        return format;
    }

    public long getInitialRating() {
        return initialRating;
    }

    public long getInitialValue() {
        return initialValue;
    }

    public int getMinimumMatches() {
        return minimumMatches;
    }

    public String getRatingName() {
        return ratingName;
    }

    public String getOptions() {
        return options;
    }

    public long getRatingTypeId() {
        return ratingTypeId;
    }

    /**
     * RatingRegistry.addDescriptor files the descriptor under this value, and findDescriptor
     * clears the same word to find the group again.
     */
    public long getGameTypeId() {
        return IdMasks.clearLowWord(ratingTypeId);
    }

    public String getVariantName() {
        return variantName;
    }

    public boolean hasFlag(Flag flag) {
        return flags.contains(flag);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setInitialRating(long initialRating) {
        this.initialRating = initialRating;
    }

    public void setInitialValue(long initialValue) {
        this.initialValue = initialValue;
    }

    public void setRatingName(String ratingName) {
        this.ratingName = ratingName;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    @Override
    public String toString() {
        // Field order: id, variant, rating name, initial rating, initial value, flags joined by
        // commas, minimum matches, options, format. This differs from the constructor's parameter
        // order, which ends with format, options, minimumMatches.
        return getRatingTypeId() + "|" + getVariantName() + "|" + getRatingName() + "|" + getInitialRating() + "|" + getInitialValue() + "|"
                + EnumUtil.formatEnumSet(Flag.class, getFlags(), ",") + "|" + minimumMatches + "|" + getOptions() + "|" + getFormat();
    }

    public void setVariantName(String variantName) {
        this.variantName = variantName;
    }

    public static RatingDescriptor parse(String type) {
        // The separator is a regex, so the pipe is escaped, and a pipe inside any field shifts
        // every later field. String.split drops trailing empty strings, so a text whose format is
        // empty yields too few fields and fields[8] throws ArrayIndexOutOfBoundsException. Bad
        // numbers throw NumberFormatException.
        String fields[] = type.split("\\|");
        long ratingTypeId = Long.parseLong(fields[0]);
        String variantName = fields[1];
        String ratingName = fields[2];
        long initialRating = Long.parseLong(fields[3]);
        long initialValue = Long.parseLong(fields[4]);
        EnumSet<Flag> flags = EnumUtil.parseEnumSet(Flag.class, fields[5], ",");
        int minimumMatches = Integer.parseInt(fields[6]);
        String options = fields[7];
        String format = fields[8];
        RatingDescriptor descriptor = new RatingDescriptor(ratingTypeId, variantName, ratingName, initialRating, initialValue, flags, format, options,
                minimumMatches);
        return descriptor;
    }
}
