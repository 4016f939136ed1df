/*
 * Loads the saved game for one player index from the game store off the UI thread. It then hands
 * either the game's model and moves, or the failure's message and details, back to
 * GamePlayActivity.
 */
package org.fenrenex.android.play;

import android.os.AsyncTask;

import org.fenrenex.android.GameApplication;
import org.fenrenex.gamestore.client.GameRecord;
import org.fenrenex.gamestore.client.LoadGameFailedException;

public class LoadGameTask extends AsyncTask<Void, Void, Void>
{

    private final GamePlayActivity activity;

    private final int playerIndex;

    private LoadGameFailedException exception;

    private GameRecord result;

    public LoadGameTask(GamePlayActivity activity, int playerIndex)
    {
        this.activity = activity;
        this.playerIndex = playerIndex;
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        // Both fields are cleared first, so onPostExecute reports only what this run produced.
        exception = null;
        result = null;
        GameApplication gameApplication = (GameApplication) activity.getApplication();
        try
        {
            result = gameApplication.getStoreClient().loadGame(playerIndex);
        }
        catch (LoadGameFailedException e)
        {
            exception = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // The field, not the Void parameter (which is always null), tells success from failure: a
        // non-null record means loadGame returned one.
        if (this.result != null)
        {
            activity.onGameLoaded(this.result.getModel(), this.result.getMoves());
        }
        else
        {
            activity.onGameLoadFailed(exception.getMessage(), exception.getDetails());
        }
    }
}
