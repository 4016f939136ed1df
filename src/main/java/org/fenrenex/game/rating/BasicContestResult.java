/*
 * Stores one long score per team, scaled so that 1,000,000 is one point in the text forms. Seats
 * map to teams round-robin through teamOf. comparePoints and compareSeats read the stored scores
 * directly.
 */
package org.fenrenex.game.rating;

/**
 * Abstract base class for contest results that keep points per team. It can
 * also be used for individual play by having one team per seat.
 */
public abstract class BasicContestResult implements ContestResult {
    private static final long serialVersionUID = -2969853565236940531L;

    private int seatCount;

    /**
     * The array length fixes the team count. It stays null after the no-argument constructor, so
     * any access then throws NullPointerException.
     */
    private long[] teamPoints;

    public BasicContestResult(int seatCount, int teamCount) {
        this.seatCount = seatCount;
        teamPoints = new long[teamCount];
    }

    @Override
    public int getTeamCount() {
        return teamPoints.length;
    }

    @Override
    public Outcome compareSeats(ContestResult result, int seatIndex) {
        BasicContestResult r = (BasicContestResult) result;
        // Uses seatIndex directly as a team index and compares against team (seatIndex + 1) % 2,
        // so only teams 0 and 1 take part. Example: here 30 to 20 (diff 10), there 25 to 20 (diff
        // 5) gives WIN.
        int team2Index = (seatIndex + 1) % 2;
        long myDiff = teamPoints[seatIndex] - teamPoints[team2Index];
        long theirDiff = r.teamPoints[seatIndex] - r.teamPoints[team2Index];
        if (myDiff > theirDiff)
            return Outcome.WIN;
        else if (myDiff < theirDiff)
            return Outcome.LOSS;
        else
            return Outcome.TIE;
    }

    public long getPoints(int teamIndex) {
        return teamPoints[teamIndex];
    }

    public void setPoints(int teamIndex, long points) {
        teamPoints[teamIndex] = points;
    }

    @Override
    public int getSeatCount() {
        return seatCount;
    }

    @Override
    public int teamOf(int seatIndex) {
        // Example: four seats and two teams put seats 0 and 2 in team 0, and seats 1 and 3 in team
        // 1.
        return seatIndex % teamPoints.length;
    }

    @Override
    public Outcome comparePoints(int teamIndex1, int teamIndex2) {
        if (teamPoints[teamIndex1] > teamPoints[teamIndex2])
            return Outcome.WIN;
        else if (teamPoints[teamIndex1] < teamPoints[teamIndex2])
            return Outcome.LOSS;
        else
            return Outcome.TIE;
    }

    @Override
    public String toString() {
        // Integer division by 1,000,000 drops the fraction, so 1,500,000 shows as 1.
        return String.valueOf(teamPoints[0] / 1000000);
    }

    @Override
    public String formatPoints(int seatIndex) {
        return String.valueOf(teamPoints[teamOf(seatIndex)] / 1000000);
    }

    public BasicContestResult() {
    }

    @Override
    public boolean isComplete() {
        return true;
    }

}
