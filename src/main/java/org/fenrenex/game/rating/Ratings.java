/*
 * Empty subinterface of Rater; implementing it means implementing rate().
 */
package org.fenrenex.game.rating;

public interface Ratings<M> extends Rater<M> {
}
