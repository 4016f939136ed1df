/*
 * Builds the duplicate-results list for one contest: the player's own result is added to the other
 * entries, the list is sorted, and each entry is scored by pairwise comparison against every other
 * entry. Each entry then becomes a row with a rank, a name or icon, its result and a percentage.
 * Results with more than two teams get a per-team detail cell instead of plain text. Column
 * headers are added first, and the player's own row is scrolled into view after a delay. The three
 * views taken from the root layout in the constructor hold all the output.
 */
package org.fenrenex.android.duplicate;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.game.rating.ContestEntry;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Outcome;
import org.fenrenex.game.rating.ResultComparator;

class DuplicateResultsView {

	private final FenreNexActivity activity;

	private final View rootView;

	private final boolean isMatch;

	private final String playerName;

	private final String[] playerNames;

	private final LinearLayout columnHeaders;

	private final ScrollView scrollView;

	private final LinearLayout resultList;

	/**
	 * One team inside a single result, with its points already formatted; rank stays -1 until
	 * rankPlayers assigns it.
	 */
	static class RankedPlayer {

		public int index;

		public String points;

		public int rank;

		public RankedPlayer(int index, String points) {
			this.index = index;
			this.points = points;
			this.rank = -1;
		}
	}

	/**
	 * The three findViewById lookups assume the root layout contains these ids; the casts and
	 * later addView calls depend on that.
	 */
	public DuplicateResultsView(FenreNexActivity activity, View rootView, boolean match, String playerName,
			String[] playerNames) {
		this.activity = activity;
		this.rootView = rootView;
		this.isMatch = match;
		this.playerName = playerName;
		this.playerNames = playerNames;

		// ----- find resources
		columnHeaders = (LinearLayout) rootView.findViewById(R.id.g4a_dup_dialog_col_result);
		scrollView = (ScrollView) rootView.findViewById(R.id.g4a_rating_dialog_duplicate_scrollview);
		resultList = (LinearLayout) rootView.findViewById(R.id.g4a_rating_dialog_duplicate_list);
	}

	private void addNoComparisonMessage() {
		TextView message = new TextView(rootView.getContext());
		message.setEllipsize(null);
		message.setHorizontallyScrolling(false);
		message.setSingleLine(false);
		message.setText(isMatch ? R.string.g4a_dupDialogNoComparisonMatch : R.string.g4a_dupDialogNoComparisonGame);
		message.setTextSize(18);
		// Zero height with weight 1 lets the message take whatever vertical space the list has
		// left.
		LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1);
		messageLayoutParams.setMargins(0, 10, 0, 0);
		message.setLayoutParams(messageLayoutParams);
		message.setGravity(Gravity.CENTER);
		resultList.addView(message);
	}

	/**
	 * Scores each entry against every other entry on seat 0: two points for a win, one for a tie,
	 * none for a loss. The result is indexed like the list passed in. With 4 entries the maximum
	 * is 6, so an entry with two wins and one tie scores 5.
	 */
	private int[] computeWins(List<ContestEntry> entries) {
		int n = entries.size();
		int[] wins = new int[n];
		ContestResult[] results = new ContestResult[n];
		for (int i = 0; i < n; i++) {
			results[i] = entries.get(i).getResult();
		}

		for (int i = 0; i < n; i++) {
			ContestResult result = results[i];
			int count = 0;
			for (int j = 0; j < n; j++) {
				if (i == j) {
					continue;
				}

				switch (result.compareSeats(results[j], 0)) {
				case WIN:
					count += 2;
					break;
				case TIE:
					count += 1;
					break;
				default:
					break;
				}

			}
			wins[i] = count;
		}
		return wins;
	}

	/**
	 * The width is 0 and the weight is `size`, so the parent LinearLayout shares width out by
	 * weight; the two-unit margin is converted to pixels on every side.
	 */
	private LinearLayout createRow(float size) {
		Context context = rootView.getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, size);
		int margin = ResourceHelper.dimensionToPixels(context.getResources(), 2);
		layoutParams.setMargins(margin, margin, margin, margin);
		row.setLayoutParams(layoutParams);
		return row;
	}

	/**
	 * A zero width plus a weight sizes the cell by its share of the row. The row weights used are
	 * 0.07, 0.2, 0.55 and 0.15.
	 */
	private TextView createTextCell(String text, float weight, int gravity) {
		TextView view = new TextView(rootView.getContext());
		view.setGravity(gravity);
		view.setTextColor(Color.WHITE);
		view.setText(text);
		view.setTextSize(14);
		view.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	/**
	 * Underlines the whole name and opens the player dialog for `userId` when the cell is tapped.
	 */
	private View createLinkCell(final int userId, final String name) {

		final TextView view = createTextCell(name, 0.2f, Gravity.CENTER);
		SpannableString content = new SpannableString(name);
		content.setSpan(new UnderlineSpan(), 0, name.length(), 0);
		view.setText(content);
		view.setClickable(true);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPlayerDialog(userId, name);
			}
		});
		return view;
	}

	private View createIconCell(float weight) {
		ImageView icon = new ImageView(rootView.getContext());
		icon.setImageResource(R.drawable.g4a_droid);
		icon.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return icon;
	}

	/**
	 * Shows each team of a multi-team result in points order, with its seat names above its
	 * points. Consecutive teams with equal rank share one bordered row. Here `playerName` is the
	 * argument, not the field.
	 */
	private View createDetailCell(String playerName, ContestResult result, float weight) {
		Context context = rootView.getContext();
		List<RankedPlayer> players = rankPlayers(result);
		LinearLayout holder = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		holder.setLayoutParams(layoutParams);
		holder.setOrientation(LinearLayout.HORIZONTAL);
		String[] namesBySeat = seatNames(playerName, result);
		ResourceHelper helper = new ResourceHelper(context);

		// Every team gets an equal share of the width; with 4 teams each share is 0.25.
		float cellWidth = 1f / players.size();
		LinearLayout cellTop = null;
		RankedPlayer lastPlayer = null;

		for (RankedPlayer player : players) {

			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,
					1f);
			int margin = helper.toPixels(2);
			cellLayoutParams.setMargins(margin, margin, margin, margin);
			cell.setLayoutParams(cellLayoutParams);

			TextView label = new TextView(context);
			LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			labelLayoutParams.topMargin = -helper.toPixels(2);
			label.setLayoutParams(labelLayoutParams);
			label.setGravity(Gravity.CENTER);
			label.setSingleLine();
			label.setText(namesBySeat[player.index]);
			label.setTextSize(12);

			TextView playerResult = new TextView(context);
			LinearLayout.LayoutParams prLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			prLayoutParams.topMargin = -helper.toPixels(3);
			prLayoutParams.bottomMargin = -helper.toPixels(2);
			playerResult.setLayoutParams(prLayoutParams);
			playerResult.setGravity(Gravity.CENTER);
			playerResult.setText(player.points);
			playerResult.setTextSize(14);

			cell.addView(label);
			cell.addView(playerResult);

			// A new bordered group starts on the first team or on a change of rank. A tied team
			// widens the current group by another share, so two tied teams out of four form one
			// group of weight 0.5.
			if(cellTop == null || lastPlayer.rank != player.rank) {
				cellTop = createRow(cellWidth);
				holder.addView(cellTop);
				cellTop.setBackgroundResource(R.drawable.g4a_duplicate_cell_border);
			} else {
				LinearLayout.LayoutParams currentLayoutParams = (LinearLayout.LayoutParams) cellTop.getLayoutParams();
				currentLayoutParams.weight += cellWidth;
			}
			cellTop.addView(cell);
			// Team 0 holds seat 0, so its group gets white text and the player border.
			if (player.index == 0) {
				label.setTextColor(Color.WHITE);
				playerResult.setTextColor(Color.WHITE);
				cellTop.setBackgroundResource(R.drawable.g4a_duplicate_cell_border_player);
			}

			lastPlayer = player;
		}
		return holder;
	}

	/**
	 * First inserts each team before the first already-placed team it beats, which gives a list
	 * ordered from most to fewest points. Ranks then follow list position, and ties copy the rank
	 * of the team above. Points of 9, 9 and 4 give ranks 0, 0 and 2. The list must have at least
	 * one team, and the method throws if a later team beats the one above it.
	 */
	private List<RankedPlayer> rankPlayers(ContestResult result) {
		List<RankedPlayer> players = new ArrayList<DuplicateResultsView.RankedPlayer>();
		int playerCount = result.getTeamCount();
		for (int p = 0; p < playerCount; p++) {
			RankedPlayer player = new RankedPlayer(p, result.formatPoints(p));
			for (int i = 0; i < p; i++) {
				if (result.comparePoints(p, players.get(i).index) == Outcome.WIN) {
					players.add(i, player);
					player = null;
					break;
				}
			}
			if (player != null) {
				players.add(player);
			}
		}

		RankedPlayer top = players.get(0);
		top.rank = 0;
		for (int i = 1; i < players.size(); i++) {
			RankedPlayer next = players.get(i);
			Outcome comparePoints = result.comparePoints(next.index, top.index);
			switch (comparePoints) {
			case TIE:
				next.rank = top.rank;
				break;
			case LOSS:
				next.rank = i;
				break;
			default:
				throw new RuntimeException("scores not sorted?");
			}
			top = next;
		}

		return players;
	}

	private String[] seatNames(String playerName, ContestResult result) {
		String[] names = new String[result.getTeamCount()];
		int seatCount = result.getSeatCount();
		for (int i = 0; i < seatCount; i++) {
			String name = i == 0 ? playerName.equals("@Droid") ? "Droid" : playerName : playerNames[i];
			int teamIndex = result.teamOf(i);
			if(names[teamIndex] == null) {
				names[teamIndex] = name; 
			} else {
				names[teamIndex] = names[teamIndex] + "/" + name;
			}
		}
		return names;
	}

	/**
	 * Adds one row per sorted entry, with a divider between rows but none before the first. The
	 * percentage is the wins score over the maximum of 2(n-1). For example, 4 of 6 gives "66.7%".
	 * With a single entry the maximum is 0, so a fixed 50 is used and the text stays blank.
	 */
	private void addRatingRows(List<ContestEntry> entries, int[] wins) {
		float previousPercentage = Float.MIN_VALUE;
		View ownView = null;
		boolean first = true;
		Context context = rootView.getContext();
		ResourceHelper helper = new ResourceHelper(context);
		int maxWins = 2 * entries.size() - 2;
		int winIndex = 0;
		for (ContestEntry entry : entries) {
			int userId = entry.getSeat();
			String name = entry.getName();
			System.err.println("NAME: " + name + ", userId: " + userId);
			// winIndex has already been incremented here, so the rank label written below is the
			// 1-based row position.
			int entryWins = wins[winIndex++];
			float percentage = maxWins == 0 ? 50f : entryWins * 100f / maxWins;

			if (first) {
				first = false;
			} else {
				TextView line = new TextView(context);
				line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, helper.toPixels(1)));
				line.setBackgroundResource(R.drawable.g4a_rating_row_divider);
				int linePadding = helper.toPixels(3);
				line.setPadding(0, linePadding, 0, linePadding);
				resultList.addView(line);
			}

			LinearLayout.LayoutParams rowParams;
			{
				LinearLayout row = new LinearLayout(context);
				// Seat 0 is the player's own entry: its row is tinted and remembered as the scroll
				// target.
				if (entry.getSeat() == 0) {
					row.setBackgroundColor(0x4000FF00);
					ownView = row;
				}

				row.setOrientation(LinearLayout.HORIZONTAL);
				rowParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				rowParams.setMargins(0, 0, helper.toPixels(5), 0);
				row.setLayoutParams(rowParams);
				row.setGravity(Gravity.CENTER);

				// rank, left empty for a tie with the row above
				row.addView(createTextCell(previousPercentage == percentage ? "" : String.valueOf(winIndex), 0.07f,
						Gravity.RIGHT));

				// name
				row.addView(name.startsWith("@") ? createIconCell(0.2f) : createLinkCell(userId, name));

				// result
				ContestResult result = entry.getResult();
				if (result.getTeamCount() <= 2) {
					row.addView(createTextCell(result == null ? "-" : result.toString(), 0.55f, Gravity.CENTER));
				} else {
					row.addView(createDetailCell(name, result, 0.55f));
				}

				// With only one entry there is nothing to compare against, so no percentage is
				// shown and the explanatory message is appended after the row.
				String percentageText = entries.size() == 1 ? "" : String.format("%2.1f%%", percentage);
				TextView rating = createTextCell(percentageText, 0.15f, Gravity.RIGHT);
				row.addView(rating);

				resultList.addView(row);
			}
			previousPercentage = percentage;
		}

		if(entries.size() == 1) {
			addNoComparisonMessage();
		}
		
		// The scroll is posted a second later, after the rows have been laid out and have real
		// positions.
		if (ownView != null) {
			final View target = ownView;
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					scrollToView(target);
				}
			}, 1000l);
		}
	}

	/**
	 * Does nothing unless the scroll view is shown and the list is taller than it. Otherwise it
	 * centres the row, clamped to the top. A row spanning 800 to 860 in a view 400 tall scrolls to
	 * 830 - 200 = 630.
	 */
	void scrollToView(View view) {
		int scrollViewHeight = scrollView.getHeight();
		if (!scrollView.isShown() || resultList.getHeight() <= scrollViewHeight) {
			return;
		}

		int rowCentre = (view.getTop() + view.getBottom()) / 2;
		int y = rowCentre - scrollViewHeight / 2;
		y = Math.max(0, y);
		scrollView.smoothScrollTo(0, y);

	}

	/**
	 * Requires the player's own result. The sorted copy leaves the caller's list unchanged. Wins
	 * are computed on the sorted list, so wins[i] matches row i.
	 */
	void showResults(ContestResult result, List<ContestEntry> entries) {
		if (result == null) {
			throw new RuntimeException("missing player result");
		}

		addColumnHeaders(result);

		// ----- create a sorted copy of the entries
		List<ContestEntry> sortedEntries = new ArrayList<ContestEntry>();
		sortedEntries.addAll(entries);
		// The player's own entry uses seat 0, which the rows, the wins and the comparator all
		// treat as the player.
		ContestEntry playerEntry = new ContestEntry(0, playerName, result);
		sortedEntries.add(0, playerEntry);
		Collections.sort(sortedEntries, new ResultComparator(0));

		// ----- add the rating rows
		addRatingRows(sortedEntries, computeWins(sortedEntries));
	}

	void showPlayerDialog(int userId, String name) {
		long gameId = activity.getGameApplication().getGameDescriptor().getId();
		// The server numbers a game by the high int of its id (see IdMasks.clearLowInt).
		UserInfoDialog dialog = new UserInfoDialog(activity, (int) (gameId >>> 32), name, userId);
		dialog.show();
	}

	/**
	 * Two teams get a single result header. Otherwise the ranks string is split on commas to give
	 * one equally weighted column per team, so it needs at least as many parts as there are teams.
	 */
	void addColumnHeaders(ContestResult result) {
		int parts = result.getTeamCount();
		if (result.getTeamCount() == 2) {
			TextView headerName = new TextView(rootView.getContext());
			headerName.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			headerName.setText(R.string.g4a_dupDialogColDupResult);
			headerName.setTextSize(16);
			columnHeaders.addView(headerName);
		} else {
			Context context = rootView.getContext();
			String[] ranks = context.getResources().getString(R.string.g4a_ranks).split(",");
			for (int i = 0; i < parts; i++) {
				TextView col = new TextView(context);
				col.setGravity(Gravity.CENTER);
				col.setText(ranks[i]);
				col.setTextSize(14);
				col.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f /parts));
				columnHeaders.addView(col);
			}
		}
	}
}
