/*
 * Runs one GameStoreClient.call with a game id, name and password on a background thread. It then
 * reports the outcome on the UI thread through the callback, handing the name back on success and
 * on failure alike.
 */
package org.fenrenex.android.duplicate;

import android.os.AsyncTask;

import org.fenrenex.gamestore.client.GameStoreClient;

/**
 * Makes call to the server and updates the UI afterwards.
 */
public class StoreCallTask extends AsyncTask<Void, Void, Boolean> {

	private final GameStoreClient client;

	private final String name;

	private final int gameId;

	private final String password;

	private final Callback callback;

	public StoreCallTask(GameStoreClient client,
			 int gameId, String name, String password, Callback callback) {
		super();
		this.client = client;
		this.gameId = gameId;
		this.name = name;
		this.password = password;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return this.client.call(gameId, name,
				password);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Unboxes the client's result, so a null result would throw NullPointerException here.
		if (result) {
			callback.onSuccess(name);
			
		} else {
			callback.onFailure(name);
			
		}
		
	}

	public interface Callback {
		public void onSuccess(String name);
		
		public void onFailure(String name);
	}

}
