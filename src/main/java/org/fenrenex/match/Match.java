/*
 * Stores one match: ids, software version, seed, lifecycle state, dates, counters and the per-user
 * MatchResult list. The reading methods turn that list into ContestEntry lists for rating, built
 * either from each user's final result or from one game's result. The no-arg constructor leaves
 * every field null or zero, so every method that walks results first treats a null list as empty.
 * The static helpers work on any list passed in, not on this match's own.
 */
package org.fenrenex.match;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.rating.ContestEntry;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.util.SoftwareVersion;

public class Match implements Serializable {

	private static final long serialVersionUID = -8200186670742017414L;

	/** Id of the match. */
	private int matchId;

	/** Id of the variant. */
	private long variantId;

	/** Software version the match was created for. */
	private SoftwareVersion version;

	/** Seed for the match. */
	private GameSeed seed;

	/** State the match is in. */
	private MatchState state;

	/** Date created. */
	private Date created;

	/** Date closed. */
	private Date closed;

	/** Date archived. */
	private Date archived;

	/** Number of times the match has been dispensed. */
	private int dispenseCount;

	/** Number of times the match has been opened. */
	private int openCount;

	/** Results produced so far for this match. */
	private List<MatchResult> results;

	/**
	 * Starts a match in state NEW, stamped with the current time; results stays null, which the
	 * readers below treat as no results yet.
	 */
	public Match(int matchId, long variantId, SoftwareVersion version, GameSeed seed) {
		this.matchId = matchId;
		this.variantId = variantId;
		this.version = version;
		this.seed = seed;
		this.state = MatchState.NEW;
		this.created = new Date();
	}

	public Match() {
		// for serialization
	}

	public int getMatchId() {
		return matchId;
	}

	public List<MatchResult> getResults() {
		return results;
	}

	public GameSeed getSeed() {
		return seed;
	}

	/**
	 * One entry per user in list order, built from that user's final match result, which is passed
	 * on even when it is null.
	 */
	public List<ContestEntry> getMatchRatings() {
		List<ContestEntry> ratings = new ArrayList<ContestEntry>();
		if (results == null)
			return ratings;
		for (MatchResult result : results) {
			ratings.add(new ContestEntry(result.getUserId(), result.getUserName(), result.getMatchResult()));
		}
		return ratings;
	}

	/**
	 * Users with no result at gameIndex are skipped, so the list can be shorter than results: with
	 * three users where one played only game 0, getGameRatings(1) gives two entries. gameResultsOf
	 * instead pads with null to keep positions.
	 */
	public List<ContestEntry> getGameRatings(int gameIndex) {
		List<ContestEntry> ratings = new ArrayList<ContestEntry>();
		if (results == null)
			return ratings;
		for (MatchResult result : results) {
			ContestResult gameResult = result.getGameResult(gameIndex);
			if (gameResult != null) {
				ratings.add(new ContestEntry(result.getUserId(), result.getUserName(), gameResult));
			}
		}
		return ratings;
	}

	/**
	 * A null list counts as complete; otherwise the first user whose MatchResult is incomplete
	 * makes the answer false.
	 */
	public boolean isComplete() {
		if (results == null)
			return true;
		for (MatchResult result : results) {
			if (!result.isComplete())
				return false;
		}
		return true;
	}

	/**
	 * Retrieves the results of a game of another result list of a match.
	 * 
	 * @param matchResults
	 *            list of {@link MatchResult}
	 * @param gameIndex
	 *            index of game to get result for
	 * @return list of {@link ContestResult}
	 */
	public static List<ContestResult> gameResultsOf(List<MatchResult> matchResults, int gameIndex) {
		List<ContestResult> gameResults = new ArrayList<ContestResult>();
		if (matchResults == null)
			return gameResults;
		for (MatchResult result : matchResults) {
			// A user with too few games gets a null entry, so index i of the output always belongs
			// to matchResults.get(i).
			if (result.getGameCount() > gameIndex) {
				ContestResult gameResult = result.getGameResult(gameIndex);
				gameResults.add(gameResult);
			} else {
				gameResults.add(null);
			}
		}
		return gameResults;
	}

	/**
	 * Retrieves the match results of another result list of a match.
	 * 
	 * @param matchResults
	 *            list of {@link MatchResult}
	 * @return list of {@link ContestResult}
	 */
	public static List<ContestResult> matchResultsOf(List<MatchResult> matchResults) {
		List<ContestResult> result = new ArrayList<ContestResult>();
		if (matchResults == null)
			return result;
		for (MatchResult matchResult : matchResults) {
			// Null final results are added as null, which keeps the output aligned with the input.
			result.add(matchResult.getMatchResult());
		}
		return result;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Match: id=");
		sb.append(matchId);
		sb.append(",variant=");
		sb.append(variantId);
		sb.append(",version=");
		sb.append(version);
		sb.append(",state=");
		sb.append(state);
		sb.append("\n  seed=");
		sb.append(seed);
		sb.append("\n  ");
		sb.append("created=");
		sb.append(created);
		sb.append(",closed=");
		sb.append(closed);
		sb.append(",archived=");
		sb.append(archived);
		sb.append("\n  dispensed=");
		sb.append(dispenseCount);
		sb.append(",open=");
		sb.append(openCount);
		sb.append("\n  Played before by:\n");
		// Otherwise each user's result is appended through MatchResult.toString, one per line.
		if (results == null)
			sb.append("-");
		else {
			for (MatchResult result : results) {
				sb.append(result.toString());
				sb.append("\n");
			}
		}
		return sb.toString();
	}

}
