/*
 * Contract for rating lookups and updates per game type and user. RatingRegistry implements rate
 * and the descriptor queries and leaves rating storage, match counts and placings to its
 * subclasses.
 */
package org.fenrenex.game.rating;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.fenrenex.match.MatchResult;
import security.principal.Principal;

public interface RatingService {
    Set<Long> getRatingTypeIds();

    public Set<Rating> rate(long gameTypeId, Principal userId, MatchResult matchResult, List<MatchResult> allMatchResults);

    public RatingDescriptor getDescriptor(long ratingType);

    public Map<Long, Rating> getRatingMap(long ratingType, Principal creator, boolean create);

    public List<RatingDescriptor> getDescriptors(long gameTypeId);

    public int getMatchCount(long ratingType, Principal creator);

    public Map<Long, Integer> getPlacings(long ratingType, Principal creator);
}
