package org.fenrenex.games.card.euchre.ai;

/**
 * Interface for solver implementations
 * 
 */
public interface Solver {

    /**
     * Reports to sink every assignment consistent with handState's counts and possible cards.
     */
    public void solve(HandState handState, SolutionSink sink);
}
