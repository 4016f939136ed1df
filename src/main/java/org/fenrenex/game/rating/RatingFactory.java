/*
 * Empty subinterface of Ratings, so it only inherits rate().
 */
package org.fenrenex.game.rating;

public interface RatingFactory<M> extends Ratings<M> {
}
