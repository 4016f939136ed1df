/*
 * Receives one enumerated deal as four card bitmasks, in seat order.
 */
package org.fenrenex.games.card.euchre.ai;

public interface SolutionSink {

    public void report(int firstSeatCards, int secondSeatCards, int thirdSeatCards, int fourthSeatCards);

}
