/*
 * Fetches a user's info from the game store client on a worker thread and hands it to a listener
 * on the main thread, treating a null result as an error.
 */
package org.fenrenex.android.duplicate;

import android.os.AsyncTask;

import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.gamestore.client.GameStoreClient;

public class UserInfoTask extends AsyncTask<Void, Void, UserInfo> {
	/**
	 * Each execution calls exactly one of these two methods.
	 */
	public interface UserInfoListener {
		public void onUserInfo(UserInfo userInfo);

		public void onUserInfoError();
	}

	private final GameStoreClient service;

	private final int gameId;

	private final long userId;

	private final UserInfoListener listener;

	public UserInfoTask(GameStoreClient service, int gameId, long userId,
			UserInfoListener listener) {
		this.service = service;
		this.gameId = gameId;
		this.userId = userId;
		this.listener = listener;
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		// A blocking store call, run on the AsyncTask worker thread.
		return service.getUserInfo(gameId, userId);
	}

	@Override
	protected void onPostExecute(UserInfo userInfo) {
		// A null result from getUserInfo is the only case reported as an error.
		if (userInfo == null) {
			listener.onUserInfoError();
		} else {
			listener.onUserInfo(userInfo);
		}
	}
}
