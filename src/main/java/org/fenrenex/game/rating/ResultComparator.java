package org.fenrenex.game.rating;

import java.util.Comparator;

/**
 * Orders contest entries by the outcome of their results for a given seat,
 * winners first.
 */
public class ResultComparator implements Comparator<ContestEntry> {
    private final int seatIndex;

    public ResultComparator(int seatIndex) {
        this.seatIndex = seatIndex;
    }

    /**
     * A win for e1 is negative, so sorting puts winners first. Equal margins compare as 0, so a
     * stable sort keeps their order. Any other outcome throws.
     */
    @Override
    public int compare(ContestEntry e1, ContestEntry e2) {
        ContestResult r1 = e1.getResult();
        ContestResult r2 = e2.getResult();
        Outcome outcome = r1.compareSeats(r2, seatIndex);
        switch (outcome) {
        case TIE:
            return 0;
        case WIN:
            return -1;
        case LOSS:
            return 1;
        default:
            throw new RuntimeException(outcome.toString());
        }
    }
}
