/*
 * Mutable per-user record for one rating type. Calculators read and overwrite rating and value in
 * place, and the registry returns the changed objects. equals and hashCode are not overridden, so
 * sets of Rating deduplicate by object identity.
 */
package org.fenrenex.game.rating;

import java.io.Serializable;

public class Rating implements Serializable {

    private static final long serialVersionUID = 6185254768955538774L;

    /**
     * Both start at 0. The calculators here add to or average them in units of 1,000,000.
     */
    private long rating;

    private long value;

    private final int ratingId;

    private final int userId;

    private final long ratingTypeId;

    public Rating(int ratingId, int userId, long ratingTypeId) {
        this.ratingId = ratingId;
        this.userId = userId;
        this.ratingTypeId = ratingTypeId;
    }

    public long getRating() {
        return rating;
    }

    public int getRatingId() {
        return ratingId;
    }

    public long getRatingTypeId() {
        return ratingTypeId;
    }

    public int getUserId() {
        return userId;
    }

    public long getValue() {
        return value;
    }

    public void setRating(long rating) {
        this.rating = rating;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "Rating[id=" + ratingId + ",userId=" + userId + ",type=" + ratingTypeId + ",rating=" + rating + ",value=" + value + "]";
    }
}
