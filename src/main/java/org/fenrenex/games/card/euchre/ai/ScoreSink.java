package org.fenrenex.games.card.euchre.ai;

interface ScoreSink {

    /**
     * Package-private. For cardIndex, reports trick counts for the player and partner and the
     * number of solutions.
     */
    public void report(int tricks, int partnerTricks, int solutions,int cardIndex);

}
