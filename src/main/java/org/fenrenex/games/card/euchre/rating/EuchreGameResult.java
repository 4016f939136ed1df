package org.fenrenex.games.card.euchre.rating;

import org.fenrenex.game.rating.BasicContestResult;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.games.card.euchre.model.EuchreModel;

/**
 * Euchre game result that uses the number of tricks of each team as points,
 * multiplied by 1000000.
 */
public class EuchreGameResult extends BasicContestResult
{
	private static final long serialVersionUID = -4312770790033047804L;

	/**
	 * Constructs an EuchreGameResult from an EuchreModel. Points are only set
	 * for the two team seats 0 and 1.
	 */
	public EuchreGameResult(EuchreModel model)
	{
		// Four seats; only seats 0 and 1 get points below.
		super(4, 2);

		// Scale factor applied to the points
		final long BIG_NUMBER = 1000000L;
		for (int seat = 0; seat < 2; seat++)
		{
			// Three tricks for seat 0 become 3000000 points.
			setPoints(seat, model.getTrickCount(seat) * BIG_NUMBER);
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
		// Divides the scaling back out and shows seat 0 only: 3000000 prints as "3".
		return "" + (getPoints(0) / 1000000L);
	}

	public EuchreGameResult()
	{
	}
}
