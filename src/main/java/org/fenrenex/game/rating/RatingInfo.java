/*
 * Read-only view of one rating for display: the type id, rating, value and the user's ranking. The
 * no-argument constructor leaves all four at zero, and there are no setters.
 */
package org.fenrenex.game.rating;

public class RatingInfo {
    private long ratingTypeId;

    private long rating;

    private long value;

    private int ranking;

    public RatingInfo() {
    }

    public RatingInfo(long ratingTypeId, long rating, long value, int ranking) {
        this.ratingTypeId = ratingTypeId;
        this.rating = rating;
        this.value = value;
        this.ranking = ranking;
    }

    public int getRanking() {
        return ranking;
    }

    public long getRating() {
        return rating;
    }

    public long getRatingTypeId() {
        return ratingTypeId;
    }

    public long getValue() {
        return value;
    }
}
