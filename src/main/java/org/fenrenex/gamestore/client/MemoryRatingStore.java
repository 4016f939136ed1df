/*
 * Keeps ratings and ranks per user in two maps keyed by user id and then by rating type id, with
 * per-user maps created on first lookup by ratingsFor and ranksFor. Ratings come from descriptor
 * defaults, derived-rating updates, updateRating or importRatings, which clears everything and
 * copies one user's data from a RatingService. nextId supplies ids for new ratings and is kept
 * above each id passed through storeRating. Returned maps are the live ones, so callers' changes
 * go straight into the store.
 */
package org.fenrenex.gamestore.client;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.fenrenex.game.IdMasks;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.game.rating.RatingService;

import security.principal.Principal;

/**
 * A memory-based rating store which can import ratings from a
 * {@link RatingService}, and keep them locally.
 */
public class MemoryRatingStore extends RatingRegistry
	{
	/**
	 * Raised by storeRating to one past the largest stored id: storing id 7 while this is 3 makes
	 * it 8; clear() does not reset it.
	 */
	private int nextId = 1;

	private final Map<Integer, Map<Long, Rating>> ratings = new HashMap<Integer, Map<Long, Rating>>();

	private final Map<Integer, Map<Long, Integer>> ranks = new HashMap<Integer, Map<Long, Integer>>();

	public MemoryRatingStore(boolean ignored)
		{
		}

	private Rating createRating(int userId, RatingDescriptor descriptor)
		{
		long ratingTypeId = descriptor.getRatingTypeId();
		long initRating = descriptor.getInitialRating();
		long initValue = descriptor.getInitialValue();
		Rating rating = new Rating(nextId++, userId, ratingTypeId);
		rating.setRating(initRating);
		rating.setValue(initValue);
		storeRating(rating);
		return rating;
		}

	private Map<Long, Rating> ensureRatings(long gameTypeId, int userId, boolean createDefaults)
		{
		// ratingsFor adds an empty map for an unknown user, even when createDefaults is false and
		// nothing else is added.
		Map<Long, Rating> ratingTypes = ratingsFor(userId);
		// Now ensure that all ratings are present
		Collection<RatingDescriptor> descs = getDescriptors(gameTypeId);
		for (RatingDescriptor desc : descs)
			{
			if (ratingTypes.get(desc.getRatingTypeId()) == null)
				{
				if (createDefaults)
					{
					createRating(userId, desc);
					}
				}
			}
		return ratingTypes;
		}

	@Override
	public Map<Long, Rating> getRatingMap(long gameTypeId, Principal user, boolean createDefaults)
		{
		return ensureRatings(gameTypeId, user.getId(), createDefaults);
		}

	@Override
	public int getMatchCount(long gameTypeId, Principal user)
		{
		Map<Long, Rating> ratings = this.ratings.get(user.getId());
		if (ratings == null)
			{
			return 0;
			}
		// Read from the rating stored under IdMasks.addInt(gameTypeId, 999); unlike ratingsFor,
		// the lookup above adds no map for an unknown user.
		Rating setting = ratings.get(IdMasks.addInt(gameTypeId, 999));
		if (setting == null)
			{
			return 0;
			}
		else
			{
			// Integer division by one million: a stored rating of 3,500,000 gives a count of 3.
			return (int) (setting.getRating() / 1000000);
			}
		}

	@Override
	public Map<Long, Integer> getPlacings(long gameTypeId, Principal principal)
		{
		// gameTypeId is not used; every rank the user has is returned.
		return ranksFor(principal.getId());
		}

	@Override
	public void clear()
		{
		ratings.clear();
		ranks.clear();
		super.clear();
		}

	@Override
	protected void addDerivedRatings(int userId, long gameTypeId, Collection<Rating> derivedRatings)
		{
		Map<Long, Rating> ratingMap = ratingsFor(userId);
		for (Rating rating : derivedRatings)
			{
			// Existing ratings of the same type are replaced; nextId is not updated from these
			// ids.
			ratingMap.put(rating.getRatingTypeId(), rating);
			}
		}

	protected void storeRating(Rating rating)
		{
		ratingsFor(rating.getUserId()).put(rating.getRatingTypeId(), rating);
		nextId = Math.max(rating.getRatingId() + 1, nextId);
		}

	public void importRatings(RatingService remoteService, Principal user)
		{
		// Drops every user's ratings and ranks and runs the superclass clear before copying.
		clear();
		int userId = user.getId();
		for (Long ratingTypeId : remoteService.getRatingTypeIds())
			{
			Map<Long, Rating> localMap = ratingsFor(userId);
			// false asks the remote not to create defaults, so only ratings it already holds are
			// copied.
			Map<Long, Rating> remoteMap = remoteService.getRatingMap(ratingTypeId, user, false);

			Map<Long, Integer> remoteRanks = remoteService.getPlacings(ratingTypeId, user);
			Map<Long, Integer> localRanks = ranksFor(userId);

			for (Entry<Long, Rating> entry : remoteMap.entrySet())
				{
				long typeId = entry.getKey();

				Rating remoteRating = entry.getValue();

				Rating localRating = localMap.get(typeId);
				if (localRating == null)
					{
					// A missing local rating gets a new id from nextId; only the rating and value
					// are copied, never the remote id.
					localRating = new Rating(nextId++, userId, typeId);
					localMap.put(typeId, localRating);
					}
				localRating.setRating(remoteRating.getRating());
				localRating.setValue(remoteRating.getValue());

				Integer remoteRank = remoteRanks.get(typeId);
				if (remoteRank == null)
					{
					// A type with no remote rank loses any local rank, so local ranks follow the
					// remote ones.
					localRanks.remove(typeId);
					}
				else
					{
					localRanks.put(typeId, remoteRank);
					}
				}
			}
		}

	@Override
	public String toString()
		{
		StringBuilder result = new StringBuilder();
		for (Entry<Integer, Map<Long, Rating>> entries : ratings.entrySet())
			{
			result.append("ratings for user ");
			result.append(entries.getKey());
			result.append(":\n");
			for (Entry<Long, Rating> entry : entries.getValue().entrySet())
				{
				long typeId = entry.getKey();
				RatingDescriptor desc = findDescriptor(typeId);
				result.append("    rating ");
				result.append(desc.getRatingName());
				result.append(": ");
				Rating rating = entry.getValue();
				result.append(rating.getRating());
				result.append("/");
				result.append(rating.getValue());
				result.append("\n");
				}
			}
		return result.toString();
		}

	public Set<Integer> getUserIds()
		{
		// Live key set, including users given empty maps by earlier lookups; FileRatingStore walks
		// it when saving.
		return ratings.keySet();
		}

	protected Map<Long, Integer> ranksFor(int userId)
		{
		Map<Long, Integer> map = ranks.get(userId);
		if (map == null)
			{
			map = new HashMap<Long, Integer>();
			ranks.put(userId, map);
			}
		return map;
		}

	protected Map<Long, Rating> ratingsFor(int userId)
		{
		Map<Long, Rating> map = ratings.get(userId);
		if (map == null)
			{
			map = new HashMap<Long, Rating>();
			ratings.put(userId, map);
			}
		return map;
		}

	public void updateRating(int userId, RatingDescriptor descriptor, long rating, long value, int rank)
		{
		Map<Long, Rating> ratings = ratingsFor(userId);
		long ratingTypeId = descriptor.getRatingTypeId();
		Rating dbRating = ratings.get(ratingTypeId);
		if (dbRating == null)
			{
			dbRating = createRating(userId, descriptor);
			}
		dbRating.setRating(rating);
		dbRating.setValue(value);

		Map<Long, Integer> ranks = ranksFor(userId);
		// A rank of zero or below removes the entry: rank 0 clears it, while rank 3 is stored as
		// 3.
		if (rank <= 0)
			{
			ranks.remove(ratingTypeId);
			}
		else
			{
			ranks.put(ratingTypeId, rank);
			}
		}
	}
