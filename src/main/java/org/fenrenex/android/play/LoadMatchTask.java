/*
 * Downloads a match from the game store in the background while an indeterminate, cancelable
 * progress dialog is shown. startLoad stores the request, starts the task and builds the dialog,
 * and doInBackground calls loadMatch. onPostExecute closes the dialog and passes the match or an
 * error message to GamePlayActivity, but only while its state machine is still in
 * DOWNLOADING_MATCH. Cancelling the dialog cancels the task and reports a failure at once.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.os.AsyncTask;

import org.fenrenex.android.R;
import org.fenrenex.android.view.GameProgressDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.gamestore.client.GameStoreClient;
import org.fenrenex.gamestore.client.LoadMatchFailedException;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;

public class LoadMatchTask extends AsyncTask<Void, Void, Match>
{
    /**
     * Set when loadMatch throws, and read in onPostExecute to build the failure message.
     */
    private LoadMatchFailedException loadError;

    private final GamePlayActivity activity;

    private long matchId;

    private MatchResult matchResult;

    private GameSeed gameSeed;

    private GameProgressDialog progressDialog;

    private boolean replay;

    private int seatIndex;

    public LoadMatchTask(GamePlayActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Match doInBackground(Void... arg0)
    {
        loadError = null;
        GameStoreClient gameClient = activity.getGameApplication().getStoreClient();
        try
        {
            return gameClient.loadMatch(matchId, seatIndex, matchResult, gameSeed,
                replay);
        }
        catch (LoadMatchFailedException e)
        {
            System.err.println("exception during load: " + e.getMessage());
            e.printStackTrace();
            loadError = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Match match)
    {
        // A cancelled task has already reported its failure through the dialog's cancel listener,
        // so nothing more is done.
        if (isCancelled())
            return;

        progressDialog.dismiss();
        // ignore the result once the state machine has left DOWNLOADING_MATCH
        if (!activity.getStateMachine().isInState(PlayState.DOWNLOADING_MATCH)) return;

        if (match == null)
        {
            // A null match with no stored error still yields a message, the fixed text shown here.
            activity.onMatchLoadFailed(loadError == null ? "<unknown error>" : loadError.getMessage());
        }
        else
        {
            activity.onMatchLoaded(match, replay);
        }
    }

    public void startLoad(long id, int seatIndex, MatchResult result, GameSeed gameSeed,
        boolean replay)
    {
        // The request fields are set before execute so that doInBackground reads them. An
        // AsyncTask instance runs only once, so each load needs a new LoadMatchTask.
        this.matchId = id;
        this.seatIndex = seatIndex;
        matchResult = result;
        this.gameSeed = gameSeed;
        this.replay = replay;
        execute();

        progressDialog = new GameProgressDialog(activity);
        progressDialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);

        String message = activity.getResources().getString(
            R.string.g4a_loadMatchProgressDialogMessage);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // cancel(true) may interrupt the worker thread, and it makes onCancelled run
                // instead of onPostExecute.
                cancel(true);
                activity.onMatchLoadFailed(activity.getResources().getString(
                    R.string.g4a_loadMatchCancelled));
            }
        });

        progressDialog.show();
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
}
