/*
 * Immutable pairing of a GameAction with the seat it is meant for; ScenarioPlayer picks out its
 * own actions by comparing this seat.
 */
package org.fenrenex.game.test;

public class PlayerAction
{
	private final GameAction action;

	private final int seat;

	public PlayerAction(GameAction action, int seat)
	{
		this.action = action;
		this.seat = seat;
	}

	public GameAction getAction()
	{
		return action;
	}

	public int getSeat()
	{
		return seat;
	}

	@Override
	public String toString()
	{
		return "PlayerAction[seat=" + seat + ",action=" + action + "]";
	}

}
