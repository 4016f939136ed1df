package org.fenrenex.games.card.euchre.ai;

interface ScoreSink {

    /**
     * Package-private. Receives the four packed hands, by seat, of one complete deal.
     */
    public void report(int hand0, int hand1, int hand2, int hand3);

}
