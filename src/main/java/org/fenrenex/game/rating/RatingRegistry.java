/*
 * Keeps descriptors grouped by game type and calculators keyed by rating type id, both filled
 * through register. rate loads the user's ratings for a game type. collectRatings then runs each
 * game of the match through applyContests and the whole match through applyMatches. The changed
 * ratings go to the subclass's addDerivedRatings. The rating map and the derived ratings come from
 * the subclass; the two maps here are plain HashMaps shared by all calls.
 */
package org.fenrenex.game.rating;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.game.IdMasks;
import org.fenrenex.game.move.MoveFailed;
import org.fenrenex.game.move.MoveSucceeded;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.SoftwareVersion;
import security.principal.Principal;

public abstract class RatingRegistry implements RatingService {
    private final Map<Long, List<RatingDescriptor>> descriptorsByGameType = new HashMap<Long, List<RatingDescriptor>>();

    private final Map<Long, RatingCalculator> calculatorsById = new HashMap<Long, RatingCalculator>();

    /**
     * Strict serialization and deserialization, limited to the listed classes and packages.
     */
    public static JsonSerializer createSerializer(String userAgent) {
        JsonSerializer serializer = new JsonSerializer(userAgent);
        serializer.setStrictSerialization(true);
        serializer.setStrictDeserialization(true);
        serializer.allowClass(MatchResult.class);
        serializer.allowClass(PlayerMove.class);
        serializer.allowClass(MoveSucceeded.class);
        serializer.allowClass(MoveFailed.class);
        serializer.allowClass(SoftwareVersion.class);
        serializer.allowPackage(Package.getPackage("java.lang"));
        serializer.allowPackage(Package.getPackage("java.util"));
        serializer.allowPackage(Package.getPackage("org.fenrenex.card"));
        return serializer;
    }

    @Override
    public Set<Long> getRatingTypeIds() {
        // Returns the live key set of descriptorsByGameType, which holds game type ids. It
        // includes empty entries that getDescriptors created on lookup.
        return descriptorsByGameType.keySet();
    }

    @Override
    public Set<Rating> rate(long gameTypeId, Principal userId, MatchResult matchResult, List<MatchResult> allMatchResults) {
        // Passing true asks the implementation to create missing ratings.
        Map<Long, Rating> ratings = getRatingMap(gameTypeId, userId, true);
        // A set, because collectRatings can list the same Rating once per game plus once for the
        // match; with identity equality this keeps one entry per object.
        Set<Rating> result = new HashSet<Rating>();
        result.addAll(collectRatings(gameTypeId, ratings, matchResult, allMatchResults));
        addDerivedRatings(userId.getId(), gameTypeId, result);
        return result;
    }

    @Override
    public RatingDescriptor getDescriptor(long typeId) {
        // Finds the group by clearing the low short of the id. getDescriptors inserts an unknown
        // group as an empty list, so this lookup can grow the map. Returns null if no descriptor
        // matches.
        List<RatingDescriptor> descriptors = getDescriptors(IdMasks.clearLowShort(typeId));
        for (RatingDescriptor descriptor : descriptors) {
            if (descriptor.getRatingTypeId() == typeId) {
                return descriptor;
            }
        }
        return null;
    }

    @Override
    public List<RatingDescriptor> getDescriptors(long gameTypeId) {
        List<RatingDescriptor> descriptors = descriptorsByGameType.get(gameTypeId);
        if (descriptors == null) {
            descriptors = new ArrayList<RatingDescriptor>();
            descriptorsByGameType.put(gameTypeId, descriptors);
        }
        return descriptors;
    }

    public RatingDescriptor findDescriptor(long ratingTypeId) {
        // Clears the low word and uses get, so an unknown id returns null without adding an entry.
        long gameTypeId = IdMasks.clearLowWord(ratingTypeId);
        List<RatingDescriptor> descriptors = descriptorsByGameType.get(gameTypeId);
        if (descriptors == null)
            return null;
        for (RatingDescriptor descriptor : descriptors) {
            if (descriptor.getRatingTypeId() == ratingTypeId)
                return descriptor;
        }
        return null;
    }

    public void register(RatingCalculator ratingCalculator) {
        RatingDescriptor descriptor = ratingCalculator.getDescriptor();
        // The descriptor is added first, so a duplicate throws before calculatorsById changes. A
        // different descriptor object with the same id passes that check and then replaces the
        // earlier calculator.
        addDescriptor(descriptor);
        long ratingTypeId = descriptor.getRatingTypeId();
        calculatorsById.put(ratingTypeId, ratingCalculator);
    }

    public void addDescriptor(RatingDescriptor ratingDescriptor) {
        List<RatingDescriptor> descriptors = getDescriptors(ratingDescriptor.getGameTypeId());
        // RatingDescriptor does not override equals, so this catches only the same descriptor
        // object added twice.
        if (descriptors.contains(ratingDescriptor))
            throw new RuntimeException("Already registered: " + ratingDescriptor);
        descriptors.add(ratingDescriptor);
    }

    protected void clear() {
        descriptorsByGameType.clear();
        calculatorsById.clear();
    }

    protected void applyContests(long gameTypeId, Map<Long, Rating> ratings, ContestResult matchResult, List<ContestResult> gameResults,
            List<Rating> result) {
        // Ratings with no registered calculator are skipped. A rating is appended each time its
        // calculator reports a change, so it can appear once per game.
        for (Map.Entry<Long, Rating> e : ratings.entrySet()) {
            RatingCalculator calculator = calculatorsById.get(e.getKey());
            Rating rating = e.getValue();
            if (calculator != null && calculator.applyContest(rating, matchResult, gameResults)) {
                result.add(rating);
            }
        }
    }

    protected void applyMatches(long gameTypeId, Map<Long, Rating> ratings, ContestResult matchResult, List<ContestResult> allMatchResults,
            List<Rating> result) {
        for (Map.Entry<Long, Rating> e : ratings.entrySet()) {
            RatingCalculator calculator = calculatorsById.get(e.getKey());
            Rating rating = e.getValue();
            if (calculator != null && calculator.applyMatch(rating, matchResult, allMatchResults)) {
                result.add(rating);
            }
        }
    }

    public List<Rating> collectRatings(long gameTypeId, Map<Long, Rating> ratings, MatchResult matchResult, List<MatchResult> allMatchResults) {
        List<Rating> result = new ArrayList<Rating>();
        int gameCount = matchResult.getGameCount();
        // Example: three games give three applyContests passes in game order, then one
        // applyMatches pass; a game-level streak can therefore change three times before any
        // match-level rating is touched.
        for (int iGame = 0; iGame < gameCount; iGame++) {
            List<ContestResult> gameResults = Match.gameResultsOf(allMatchResults, iGame);
            applyContests(gameTypeId, ratings, matchResult.getGameResult(iGame), gameResults, result);
        }
        applyMatches(gameTypeId, ratings, matchResult.getMatchResult(), Match.matchResultsOf(allMatchResults), result);
        return result;
    }

    /**
     * Called by rate with the user's numeric id and the set of changed ratings. Anything the
     * implementation adds to that collection is returned by rate.
     */
    protected abstract void addDerivedRatings(int id, long gameTypeId, Collection<Rating> ratings);
}
