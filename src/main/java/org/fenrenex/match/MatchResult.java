/*
 * Holds one user's record of a match: per-game results with their move lists, a final match result
 * and a completion time. Games are added in order through addGameResult, and isComplete checks the
 * final result and every game result. The no-arg constructor leaves both lists null.
 */
package org.fenrenex.match;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.json.JsonSerializer;

public class MatchResult implements Serializable, Cloneable {

	private static final long serialVersionUID = -1603165470354872265L;

	/** Id of the match of this result. */
	private int matchId;

	/** Id of user this result belongs to. */
	private int userId;

	/** Name of the user this result belongs to. */
	private String userName;

	/** List of game results. */
	private List<ContestResult> gameResults;

	/** List of game moves. */
	private List<List<PlayerMove>> gameMoves;

	/** Final match result. */
	private ContestResult matchResult;

	/** Time when the (match) result has been completed. */
	private Date completedAt;

	/**
	 * Both lists start empty and addGameResult grows them together, so index i is game i in each.
	 */
	public MatchResult(int matchId, int userId) {
		this.matchId = matchId;
		this.userId = userId;
		gameResults = new ArrayList<ContestResult>();
		gameMoves = new ArrayList<List<PlayerMove>>();
	}

	public MatchResult() {
		// for serialization
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * An index past the last game gives null; a negative index reaches List.get and throws.
	 */
	public ContestResult getGameResult(int gameIndex) {
		if (gameIndex < gameResults.size())
			return gameResults.get(gameIndex);
		else
			return null;
	}

	public ContestResult getMatchResult() {
		return matchResult;
	}

	public void addGameResult(ContestResult gameResult, List<PlayerMove> moves) {
		gameResults.add(gameResult);
		gameMoves.add(moves);
	}

	public void setMatchResult(ContestResult matchResult) {
		this.matchResult = matchResult;
	}

	public int getGameCount() {
		return gameResults.size();
	}

	/**
	 * Missing final or game results are reported on standard error; with a final result and no
	 * games at all, the answer is true.
	 */
	public boolean isComplete() {
		if (matchResult == null) {
			System.err.println("missing match result");
			return false;
		}
		for (ContestResult gameResult : gameResults) {
			if (gameResult == null) {
				System.err.println("missing game result");
				return false;
			}
			if (!gameResult.isComplete())
				return false;
		}
		return true;
	}

	public void setCompletedAt(Date completedAt) {
		this.completedAt = completedAt;
	}

	public Date getCompletedAt() {
		return completedAt;
	}

	public String getUserName() {
		return userName;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public String toString() {
		try {
			// The text is the JSON form of this object, and an IOException from the serializer is
			// rethrown unchecked.
			JsonSerializer serializer = new JsonSerializer();
			return serializer.toJson(this);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

}
