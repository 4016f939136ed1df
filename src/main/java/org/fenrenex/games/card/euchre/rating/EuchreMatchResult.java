/*
 * Result for a match that stores each team's match score, scaled by one million, as the points of
 * seats 0 and 1.
 */
package org.fenrenex.games.card.euchre.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.euchre.model.EuchreModel;

public class EuchreMatchResult extends BasicContestResult
{
	private static final long serialVersionUID = -1718243412666247718L;

	public EuchreMatchResult(EuchreModel model)
	{
		super(4, 2);

		// Scale factor applied to the points
		final long BIG_NUMBER = 1000000L;
		// Only seats 0 and 1 are set. A score of 7 becomes 7000000 points.
		for (int seat = 0; seat < 2; seat++)
		{
			setPoints(seat, model.getMatchScore(seat) * BIG_NUMBER);
		}
	}

	@Override
	public Outcome compareSeats(ContestResult other, int seat)
	{
		return super.compareSeats(other, seat);
	}

	@Override
	public Outcome comparePoints(int other, int seat)
	{
		return super.comparePoints(other, seat);
	}

	@Override
	public String toString()
	{
		// Dividing undoes the scaling, so points 7000000 and 4000000 print as 7 - 4.
		return "" + (getPoints(0) / 1000000L) + " - " + (getPoints(1) / 1000000L);
	}

	public EuchreMatchResult()
	{
	}

}
