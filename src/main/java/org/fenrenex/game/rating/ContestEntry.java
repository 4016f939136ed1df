/*
 * Immutable pairing of a seat number, a name and a contest result, which ResultComparator orders
 * by outcome.
 */
package org.fenrenex.game.rating;

public class ContestEntry {
    private final int seat;

    private final String name;

    private final ContestResult result;

    public ContestEntry(int seat, String name, ContestResult result) {
        this.seat = seat;
        this.name = name;
        this.result = result;
    }

    public ContestResult getResult() {
        return result;
    }

    public int getSeat() {
        return seat;
    }

    public String getName() {
        return name;
    }
}
