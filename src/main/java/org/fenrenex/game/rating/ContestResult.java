package org.fenrenex.game.rating;

import java.io.Serializable;

/**
 * A caller passes another result into compareSeats. BasicContestResult casts that argument to its
 * own type.
 */
public interface ContestResult extends Serializable {

    /**
     * Return the number of contesting teams at the table.
     * 
     * This is not the same as the number of participating seats.
     * 
     * @return number of teams at the table
     */
    public int getTeamCount();

    /**
     * Compare from the perspective of a single seat. The result returned is
     * whether the single seat won, lost or tied.
     * 
     * @param challengerResult the result of the challenger
     * @return outcome
     */
    public Outcome compareSeats(ContestResult challengerResult, int seatIndex);

    /**
     * BasicContestResult always answers true.
     */
    public boolean isComplete();

    /**
     * Return the number of seats in this game.
     * 
     * The result does not take the concept of team into account.
     * 
     * @return number of seats in this game
     */
    public int getSeatCount();

    /**
     * Return the team of a seat.
     * 
     * @return the team
     */
    public int teamOf(int seatIndex);

    /**
     * Compare the points of two teams, to decide which outcome the first team
     * has.
     * 
     * @param index1 first team
     * @param index2 second team
     * @return outcome of the first team
     */
    public Outcome comparePoints(int index1, int index2);

    /**
     * A simple string representation of the game score from the viewpoint of
     * team 0.
     * 
     * @return game scores as string
     */
    @Override
    public String toString();

    /**
     * Output the score of the given index as a string.
     */
    public String formatPoints(int seatIndex);
}
