/*
 * Base for game views that keep their activity, their executor and an optional board, and that
 * take the board's sprite layer and its place on screen from that board.
 */
package org.fenrenex.android;

import android.view.ViewGroup;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.view.GameBoardView;
import scheduling.PausableExecutor;

/**
 * A game view shown on a board view of the activity. The board may be null for an empty table.
 */
public abstract class AbstractGameView<T extends GameBoardView> implements AndroidGameView {

	private final FenreNexActivity activity;

	private final PausableExecutor executor;

	private final T tableView;

	public AbstractGameView(FenreNexActivity activity, PausableExecutor executor, T tableView) {
		this.activity = activity;
		this.executor = executor;
		this.tableView = tableView;
	}

	public FenreNexActivity getActivity() {
		return activity;
	}

	public PausableExecutor getExecutor() {
		return executor;
	}

	public T getTableView() {
		return tableView;
	}

	@Override
	public SpriteLayer getSpriteLayer() {
		// With no board there is no sprite layer, so null is returned instead of failing.
		return tableView == null ? null : tableView.getSpriteLayer();
	}

	/**
	 * Takes the board off the screen.
	 */
	@Override
	public void dispose() {
		// The parent check makes dispose do nothing for a board that was never shown or was
		// already removed, so it can be called twice.
		if (tableView != null && tableView.getParent() != null) {
			((ViewGroup) tableView.getParent()).removeView(tableView);
		}
	}
}
