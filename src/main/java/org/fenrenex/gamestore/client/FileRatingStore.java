/*
 * Extends the in-memory rating store with a text file: each addDerivedRatings call rewrites the
 * whole file, and load() reads it back. Each descriptor is written as a '!' line and each rating
 * as a '+' line of five '|'-separated numbers. Descriptor lines are ignored on load, so a rating
 * is kept only if a descriptor for its type was registered before load() runs, for example through
 * addDescriptor.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Map;

import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;

/**
 * Implements a {@link MemoryRatingStore} that is backed by a file.
 */
public class FileRatingStore extends MemoryRatingStore
	{
	private final File file;

	public FileRatingStore(File file, boolean ignored)
		{
		// The flag is only passed on; the MemoryRatingStore constructor does nothing with it.
		super(ignored);
		this.file = file;
		}

	static Rating parseRating(String line)
		{
		// Fields are ratingId|userId|ratingTypeId|rating|value, so "7|42|1001|1500|3" gives rating
		// id 7 for user 42, type 1001, rating 1500 and value 3; fewer fields or a non-number
		// throws.
		String[] tokens = line.split("\\|");
		int ratingId = Integer.parseInt(tokens[0]);
		int userId = Integer.parseInt(tokens[1]);
		long ratingTypeId = Long.parseLong(tokens[2]);
		long rating = Long.parseLong(tokens[3]);
		long value = Long.parseLong(tokens[4]);
		Rating result = new Rating(ratingId, userId, ratingTypeId);
		result.setRating(rating);
		result.setValue(value);
		return result;
		}

	private void writeDescriptors(PrintWriter out)
		{
		Collection<Long> ids = getRatingTypeIds();
		for (long id : ids)
			{
			Collection<RatingDescriptor> descs = getDescriptors(id);
			for (RatingDescriptor desc : descs)
				{
				out.print('!');
				out.println(desc.toString());
				}
			}
		}

	private void writeRatings(PrintWriter out)
		{
		Collection<Integer> userIds = getUserIds();
		for (int userId : userIds)
			{
			Map<Long, Rating> ratings = ratingsFor(userId);
			for (Rating rating : ratings.values())
				{
				out.print('+');
				out.print(rating.getRatingId());
				out.print('|');
				out.print(rating.getUserId());
				out.print('|');
				out.print(rating.getRatingTypeId());
				out.print('|');
				out.print(rating.getRating());
				out.print('|');
				out.print(rating.getValue());
				out.println();
				}
			}
		}

	private void save()
		{
		try
			{
			// FileWriter truncates the file, so it holds only what this write produces; only
			// opening can raise IOException, since PrintWriter reports no write errors as
			// exceptions.
			FileWriter fw = new FileWriter(file);
			PrintWriter out = new PrintWriter(new BufferedWriter(fw));
			writeDescriptors(out);
			writeRatings(out);
			out.close();
			}
		catch (IOException e)
			{
			throw new RuntimeException(e);
			}
		}

	private void readRating(String line)
		{
		Rating rating = parseRating(line);
		long ratingTypeId = rating.getRatingTypeId();
		RatingDescriptor desc = findDescriptor(ratingTypeId);
		if (desc == null)
			{
			System.err.println("Warning, missing rating descriptor for: " + ratingTypeId); //$NON-NLS-1$
			}
		else
			{
			// storeRating also lifts nextId above this rating's id, so ratings created later get
			// fresh ids.
			storeRating(rating);
			}
		}

	@Override
	public synchronized void addDescriptor(RatingDescriptor descriptor)
		{
		RatingDescriptor other = findDescriptor(descriptor.getRatingTypeId());
		if (other == null)
			{
			super.addDescriptor(descriptor);
			}
		else
			{
			// An existing descriptor is updated in place, so code already holding it sees the new
			// values.
			other.setVariantName(descriptor.getVariantName());
			other.setRatingName(descriptor.getRatingName());
			other.setInitialRating(descriptor.getInitialRating());
			other.setInitialValue(descriptor.getInitialValue());
			other.setFormat(descriptor.getFormat());
			other.setOptions(descriptor.getOptions());
			}
		}

	@Override
	protected void addDerivedRatings(int userId, long gameTypeId, Collection<Rating> derivedRatings)
		{
		super.addDerivedRatings(userId, gameTypeId, derivedRatings);
		// Saved after the in-memory update so the file includes the new ratings.
		save();
		}

	private void readDescriptor(String line)
		{
		// Stored descriptor lines are skipped when loading
		}

	public void load()
		{
		try
			{
			FileReader fr = new FileReader(file);
			BufferedReader reader = new BufferedReader(fr);
			String line;
			while ((line = reader.readLine()) != null)
				{
				line = line.trim();
				if (line.length() > 0)
					{
					char ch = line.charAt(0);
					if (ch == '!')
						{
						readDescriptor(line.substring(1));
						}
					else if (ch == '+')
						{
						readRating(line.substring(1));
						}
					}
				}
			reader.close();
			}
		catch (Exception e)
			{
			// Any failure, such as a missing file or a malformed line, stops reading; ratings read
			// before it stay stored.
			System.err.println("Could not read ratings: " + e.getMessage()); //$NON-NLS-1$
			}
		}
	}
