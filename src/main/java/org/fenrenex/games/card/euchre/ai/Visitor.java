/*
 * Declares two callbacks: a remaining-hands filter and a normalizer visit.
 */
package org.fenrenex.games.card.euchre.ai;

public interface Visitor {

    public void visit(CardNormalizer normalizer);

    public boolean accepts(int[] remainingHands);

}
