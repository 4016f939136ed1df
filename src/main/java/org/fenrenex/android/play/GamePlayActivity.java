/*
 * Hosts Euchre play. onCreate builds the layout, the GameMatch with its seats and views, the
 * report controller, ads, the shop and the crash handler, all sharing one MainThreadExecutor, and
 * builds the PlayStateMachine last. Lifecycle callbacks, dialogs and loader tasks become machine
 * events, mostly through fireIfInState, so late callbacks are dropped. The machine in turn calls
 * the public methods to load, save, restart and end matches. The match is kept between starts in a
 * private file. The end flags set by the match's stage listener decide what endOfGame and
 * onExitPlaying do.
 */
package org.fenrenex.android.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.ad.AdManager;
import org.fenrenex.android.ad.AdPlacement;
import org.fenrenex.android.analytics.Analytics;
import org.fenrenex.android.card.CardView;
import org.fenrenex.android.duplicate.EndGameDialog;
import org.fenrenex.android.duplicate.EndMatchDialog;
import org.fenrenex.android.duplicate.RatingDialog;
import org.fenrenex.android.games.euchre.EuchreActuator;
import org.fenrenex.android.games.euchre.EuchreGame;
import org.fenrenex.android.games.euchre.EuchreViewFactory;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.option.SettingsDialog;
import org.fenrenex.android.report.CrashReportHandler;
import org.fenrenex.android.report.ReportActivity;
import org.fenrenex.android.report.ReportController;
import org.fenrenex.android.shop.Shop;
import org.fenrenex.android.shop.ShopDialog;
import org.fenrenex.android.test.ScenarioRunner;
import org.fenrenex.android.test.TestScenario;
import org.fenrenex.android.util.MainThreadExecutor;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.match.SeatFactory;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.gamestore.client.MemoryRatingStore;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.ObjectCodec;

/**
 * The play screen: the table of the current game, an ad band at the top and an overlay for hint
 * arrows. A PlayStateMachine drives it from start to playing.
 */
public class GamePlayActivity extends FenreNexActivity
{
    /**
     * The current match, kept while play is stopped so it goes on at the next start.
     */
    private static final String CURRENT_MATCH_FILE = "match.data";

    /**
     * Names the scenario to run on this screen: a class in org.fenrenex.android.test, or with its
     * package.
     */
    public static final String EXTRA_SCENARIO = "scenario";

    /**
     * The folder a scenario keeps its results in; "scenario" in the app's files by default.
     */
    public static final String EXTRA_SCENARIO_RESULTS = "scenarioResults";

    /**
     * Runs the scenario the screen was started with; null without one.
     */
    private ScenarioRunner scenarioRunner;

    /**
     * The scenario being run; one that plays on by itself is stopped when its game ends.
     */
    private TestScenario scenario;

    /**
     * The application's monitor from before the scenario; onDestroy puts it back.
     */
    private GameApplication.DialogMonitor previousMonitor;

    /**
     * Created in onCreate and shared by the match, the view factory, the report controller, the ad
     * manager and the state machine.
     */
    private MainThreadExecutor queue;

    private GameMatch match;

    private ReportController reportController;

    private CrashReportHandler crashReportHandler;

    /**
     * The crash handler before this screen's, put back when the screen goes.
     */
    private Thread.UncaughtExceptionHandler previousCrashHandler;

    private PlayStateMachine stateMachine;

    private OverlayView overlayView;

    private LinearLayout adContainer;

    /**
     * Set from outside through setKeepHistory. Together with the time machine purchase it makes
     * replay available.
     */
    private boolean keepHistory;

    private Shop shop;

    /**
     * The last shop dialog opened; null until openStore runs.
     */
    private ShopDialog shopDialog;

    /**
     * Non-null only while updateAds has created a banner that has not been destroyed again.
     */
    private AdPlacement adBanner;

    /**
     * These ids only identify items; the order of the menu comes from onCreateOptionsMenu.
     */
    private static final int MENU_RESTART = 1;

    private static final int MENU_SETTINGS = 2;

    private static final int MENU_HELP = 3;

    private static final int MENU_RATINGS = 4;

    private static final int MENU_HINT = 5;

    private static final int MENU_SHOP = 6;

    private static final int MENU_REPORT = 7;

    /**
     * The match as the store client handed it out.
     */
    private Match currentMatch;

    /**
     * Set when a game or the match ended and the player has not seen its result yet.
     */
    private boolean gameEnded;

    /**
     * Set by the stage listener and cleared by onExitPlaying. While it is set, closing the game
     * result leads to the match result.
     */
    private boolean matchEnded;

    /**
     * The ratings before the last match was rated, to show what changed.
     */
    private MemoryRatingStore previousRatings;

    /**
     * Runs once the player closed the end of a game.
     */
    private Runnable afterGameEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        GameApplication application = getGameApplication();
        // Cleared again in onDestroy.
        application.setPlayActivity(this);

        // One queue runs the match, the table's animations and the state machine's events.
        queue = new MainThreadExecutor();

        // A FrameLayout draws later children on top. The game host lies at the bottom, the ad band
        // over its top edge, and the overlay over both, so hint arrows show above the table.
        FrameLayout root = new FrameLayout(this);
        // A green cloth, light enough for the black score text.
        root.setBackgroundColor(0xFF6AA56A);
        FrameLayout gameHost = new FrameLayout(this);
        root.addView(gameHost, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        adContainer = new LinearLayout(this);
        root.addView(adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        overlayView = new OverlayView(this);
        root.addView(overlayView, new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        setGameHost(gameHost);

        GameDefinition definition = application.getGameDefinition();
        // The view factory gets the same queue, so table updates run in order with the match's own
        // work.
        match = new GameMatch(definition.getModelFactory(), new SeatFactory(
            definition.getSessionFactory(), new EuchreViewFactory(this, queue),
            definition.getRobotRegistry()), queue);

        reportController = new ReportController(application.getAccountManager(), match, queue,
            application.getPreferences().isReportingEnabled());
        reportController.setActivity(this);
        match.subscribe(new StageAdapter()
        {
            @Override
            protected void onGameEnded()
            {
                gameEnded = true;
                // A scenario is stopped at the first game end.
                stopScenario();
            }

            @Override
            protected void onMatchEnded()
            {
                matchEnded = true;
                // Rated as soon as the match ends, before any result dialog, so EndMatchDialog can
                // compare against previousRatings.
                rateMatch();
            }
        });

        AdManager adManager = application.getAdManager();
        adManager.setGame(queue);
        adManager.startDownload();
        shop = new Shop(this);

        // A crash is written to a file and sent, now or at the next start.
        previousCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashReportHandler = new CrashReportHandler(this);
        // The handler is replaced for the whole process, not only for this screen's threads.
        Thread.setDefaultUncaughtExceptionHandler(crashReportHandler);

        // Created last: its constructor already shows the empty table.
        stateMachine = new PlayStateMachine(this, queue);

        String scenarioName = getIntent().getStringExtra(EXTRA_SCENARIO);
        // Without the extra no runner exists, and every scenario branch in this class is skipped.
        if (scenarioName != null)
        {
            startScenario(scenarioName);
        }
    }

    /**
     * The runner watches the dialogs and acts the moves out on the table; its scenario waits for
     * the screen to resume.
     */
    private void startScenario(String name)
    {
        String results = getIntent().getStringExtra(EXTRA_SCENARIO_RESULTS);
        scenarioRunner = new ScenarioRunner(this, queue,
            results != null ? results : new File(getFilesDir(), "scenario").getPath(), true);
        scenarioRunner.setWatchDialogs(true);
        GameApplication application = getGameApplication();
        previousMonitor = application.getDialogMonitor();
        // Every dialog the application reports becomes the runner's current dialog, which
        // EuchreActuator clicks in.
        application.setDialogMonitor(new GameApplication.DialogMonitor()
        {
            @Override
            public void setCurrentDialog(GameDialog dialog)
            {
                scenarioRunner.setDialog(dialog);
            }
        });
        application.setActuator(new EuchreActuator(scenarioRunner));
        try
        {
            // For example, "Smoke" becomes "Smoke" in the package of TestScenario, while a name
            // with a dot is used as it is.
            String className = name.indexOf('.') < 0
                ? TestScenario.class.getPackage().getName() + "." + name : name;
            // The class needs a public constructor with no arguments. A class that is not a
            // TestScenario makes the cast throw.
            scenario = (TestScenario) Class.forName(className).newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            // An unknown name makes onCreate fail.
            throw new IllegalArgumentException("No scenario " + name, e);
        }
        scenarioRunner.start(scenario);
    }

    /**
     * Scenarios that cannot be stopped go on to their own end.
     */
    private void stopScenario()
    {
        if (scenario != null)
        {
            try
            {
                scenario.stop();
            }
            catch (UnsupportedOperationException e)
            {
            }
            // Cleared in both outcomes, so the scenario is stopped only once.
            scenario = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports left from a crash or queued by the report screen go out.
        crashReportHandler.submitPendingReports();
        if (scenarioRunner != null)
        {
            // The runner resumes before ON_RESUME, so its scenario is ready when the machine goes
            // on.
            scenarioRunner.onResume(this);
        }
        stateMachine.fire(PlayEvent.ON_RESUME);
    }

    @Override
    protected void onPause()
    {
        // The machine hears of the pause first, while everything is still up; the preferences are
        // saved after that.
        stateMachine.fire(PlayEvent.ON_PAUSE);
        getGameApplication().getPreferences().save(this);
        if (scenarioRunner != null)
        {
            scenarioRunner.onPause(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        stateMachine.fire(PlayEvent.ON_DESTROY);
        shop.dispose();
        getGameApplication().setPlayActivity(null);
        // Put back only if this screen's handler is still the one installed, so a handler
        // installed later is not replaced.
        if (Thread.getDefaultUncaughtExceptionHandler() == crashReportHandler)
        {
            Thread.setDefaultUncaughtExceptionHandler(previousCrashHandler);
        }
        if (scenarioRunner != null)
        {
            // Only a scenario run replaced the monitor and set an actuator.
            getGameApplication().setDialogMonitor(previousMonitor);
            getGameApplication().setActuator(null);
        }
        super.onDestroy();
    }

    public GameMatch getGameMatch()
    {
        return match;
    }

    public PlayStateMachine getStateMachine()
    {
        return stateMachine;
    }

    public ReportController getReportController()
    {
        return reportController;
    }

    public OverlayView getOverlayView()
    {
        return overlayView;
    }

    /**
     * Shows the view's table in place of the current one; a view without a table leaves the table
     * empty.
     */
    public void showCard(CardView<?> card)
    {
        addGameView(card);
    }

    @Override
    public void handleDialogLongClick()
    {
        reportController.addScreenshot();
    }

    /**
     * Restores the match saved when play stopped; false if there is none.
     */
    @SuppressWarnings("unchecked")
    public boolean loadCurrentMatch()
    {
        if (!getFileStreamPath(CURRENT_MATCH_FILE).exists())
        {
            return false;
        }
        try
        {
            FileInputStream in = openFileInput(CURRENT_MATCH_FILE);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0;)
                {
                    data.write(buffer, 0, n);
                }
            }
            finally
            {
                in.close();
            }
            // The array order must match saveCurrentMatch: model, match result, history.
            Object[] saved = (Object[]) ObjectCodec.deserialize(data.toByteArray(), true);
            match.restore((GameModel) saved[0], (MatchResult) saved[1],
                (List<List<PlayerMove>>) saved[2]);
        }
        catch (IOException e)
        {
            getGameApplication().getLogger().warn("Cannot restore the current match: " + e);
            // An unreadable file is deleted, so the next start does not try it again and fetches a
            // new match.
            deleteFile(CURRENT_MATCH_FILE);
            return false;
        }
        // The report controller gets the restored model only after a successful read.
        reportController.setModel(match.getModel());
        if (scenarioRunner != null)
        {
            scenarioRunner.setupTest();
        }
        return true;
    }

    /**
     * Saves the match being played, so the next start goes on with it.
     */
    private void saveCurrentMatch()
    {
        Object[] saved = new Object[] { match.getModel(), match.getMatchResult(),
            match.getHistory() };
        try
        {
            // MODE_PRIVATE replaces any earlier file.
            FileOutputStream out = openFileOutput(CURRENT_MATCH_FILE, MODE_PRIVATE);
            try
            {
                out.write(ObjectCodec.serialize(saved, true));
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            // A failure is only logged; callers learn nothing of it.
            getGameApplication().getLogger().warn("Cannot save the current match: " + e);
        }
    }

    public void startMatchDownload()
    {
        // The result of the match so far goes with the request.
        new LoadMatchTask(this).startLoad(0, 0, match.getMatchResult(), null, false);
    }

    public void onMatchLoaded(Match loaded, boolean replay)
    {
        currentMatch = loaded;
        // The match starts before the report controller gets its model and before MATCH_LOADED
        // fires, so handlers of the event see the new game.
        match.start(getGameOptions(), loaded.getMatchId(), loaded.getSeed());
        reportController.setModel(match.getModel());
        if (scenarioRunner != null)
        {
            scenarioRunner.setupTest();
        }
        stateMachine.fire(PlayEvent.MATCH_LOADED);
    }

    /**
     * Tells the player why no match came; closing the message starts over.
     */
    public void onMatchLoadFailed(String message)
    {
        GameAlertDialog dialog = new GameAlertDialog(this, 1);
        dialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);
        dialog.setMessage(message);
        dialog.setButtonTextRes(0, R.string.g4a_closeButton);
        dialog.setOnButtonClickListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Closing the message restarts only while the machine is still downloading the
                // match.
                stateMachine.fireIfInState(PlayState.DOWNLOADING_MATCH, PlayEvent.RESTART);
            }
        });
        dialog.show();
    }

    /**
     * The game to replay came: the match goes back to the start of it with its moves, for
     * REPLAYING to play them.
     */
    public void onGameLoaded(GameModel<?, ?, ?> model, List<List<PlayerMove>> moves)
    {
        // Only the model and the moves change; the current match's result is kept.
        match.restore(model, match.getMatchResult(), moves);
        stateMachine.fireIfInState(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_SUCCEEDED);
    }

    public void onGameLoadFailed(String message, String details)
    {
        GameAlertDialog dialog = new GameAlertDialog(this, 1);
        dialog.setTitle(R.string.g4a_loadMatchProgressDialogTitle);
        dialog.setMessage(message + "\n" + details);
        dialog.setButtonTextRes(0, R.string.g4a_closeButton);
        dialog.show();
        // Fired at once while the message still shows, unlike a failed match load, which waits for
        // the close.
        stateMachine.fireIfInState(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_FAILED);
    }

    public void onHelpCancelled()
    {
        stateMachine.postEvent(PlayEvent.ON_RESUME);
    }

    /**
     * Reads the interface preferences again before the checks of a resume.
     */
    public void prepareResume()
    {
        getGameApplication().getPreferences().load(this);
    }

    public boolean hasStoredOptions()
    {
        return getGameOptions() != null;
    }

    public GameOptions getGameOptions()
    {
        return getGameApplication().getGameOptions();
    }

    public void setGameOptions(GameOptions options)
    {
        getGameApplication().setGameOptions(options);
    }

    /**
     * The player chooses the options, starting from the game's defaults.
     */
    public void showDefaultOptionsSelection()
    {
        // The defaults are stored before the dialog shows, so hasStoredOptions is true even if the
        // player never accepts.
        setGameOptions((GameOptions) getGameApplication().getOptionGroup().createOptions());
        new GameSettingsDialog(this, new GameSettingsDialog.OptionsAcceptedListener()
        {
            @Override
            public void onAccepted(GameOptions options)
            {
                setGameOptions(options);
                stateMachine.fire(PlayEvent.ON_RESUME);
            }
        }).show();
    }

    /**
     * With the time machine bought, the games of a logged-in player can be played again.
     */
    @Override
    public boolean isReplayAvailable()
    {
        // False unless setKeepHistory(true) was called.
        return keepHistory && getGameApplication().isPurchased(GameApplication.PRODUCT_TIME_MACHINE);
    }

    /**
     * Fetches the last game from the server to play it again.
     */
    public void replay()
    {
        // The machine enters its download state before the task starts, so the task's callbacks
        // find it there.
        stateMachine.fire(PlayEvent.GAME_DOWNLOAD_INITIATED);
        new LoadGameTask(this, 0).execute();
    }

    public void setKeepHistory(boolean keepHistory)
    {
        this.keepHistory = keepHistory;
    }

    public void applyDisplaySettings(GamePreferences settings)
    {
        if (settings.isFullScreen())
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void onGoOffline()
    {
        invalidateOptionsMenu();
    }

    /**
     * The game's own code crashed: the saved match is dropped, so the next start does not bring
     * back the state that led to the crash.
     */
    @Override
    public void onCrash()
    {
        restartMatch();
    }

    /**
     * Drops the current match, so the next load starts a new one.
     */
    public void restartMatch()
    {
        deleteFile(CURRENT_MATCH_FILE);
    }

    /**
     * Play stops: the match is saved, the hint arrow and the dialogs of the game closed.
     */
    public void onExitPlaying()
    {
        if (matchEnded)
        {
            // Nothing is kept of a finished match: the next start fetches a new one.
            matchEnded = false;
            // restartMatch deletes the saved file.
            restartMatch();
        }
        else if (match.getModel() != null)
        {
            // Without a model nothing is saved, and an earlier file stays as it was.
            saveCurrentMatch();
        }
        // Clears any hint arrow left on the table.
        overlayView.clearOverlay();
        dismissDialogs();
        if (scenarioRunner != null)
        {
            scenarioRunner.dispose();
        }
    }

    /**
     * Rates the finished match on this device, keeping the ratings before it.
     */
    private void rateMatch()
    {
        GameApplication application = getGameApplication();
        // A copy is taken before rate changes the application's ratings.
        previousRatings = new MemoryRatingStore(false);
        previousRatings.importRatings(application.getRatings(), application.getPrincipal());
        application.getRatings().rate(application.getGameTypeId(), application.getPrincipal(),
            match.getMatchResult(), Collections.<MatchResult> emptyList());
    }

    /**
     * A game ended: its result is shown, then the next runs. At the start nothing ended yet and
     * the next runs at once.
     */
    public void endOfGame(Runnable next)
    {
        // There are three cases. A replayed game that ended returns to the current match without
        // any result dialog, and next is never run. When no game ended, next runs at once.
        // Otherwise the flag is cleared, next waits in afterGameEnd, and the result dialog shows.
        if (gameEnded && stateMachine.isInState(PlayState.REPLAYING))
        {
            // The replayed game is over: back to the current match.
            gameEnded = false;
            stateMachine.postEvent(PlayEvent.RESUME_REPLAYED);
            return;
        }
        if (!gameEnded)
        {
            next.run();
            return;
        }
        gameEnded = false;
        afterGameEnd = next;
        MatchResult result = match.getMatchResult();
        // The index of the game just ended: for example, after 3 games it is 2.
        new EndGameDialog(this, result, currentMatch, result.getGameCount() - 1, matchEnded).show();
    }

    public void onEndGameClosed()
    {
        // At the end of a match, afterGameEnd is not run; onEndMatchClosed drops it.
        if (matchEnded)
        {
            GameApplication application = getGameApplication();
            new EndMatchDialog(this, application.getPrincipal(), application.getGameTypeId(),
                application.getRatings(), previousRatings, match.getMatchResult(), currentMatch).show();
        }
        else
        {
            Runnable next = afterGameEnd;
            // Cleared before running, so a call of endOfGame from within next can store its own.
            afterGameEnd = null;
            next.run();
        }
    }

    /**
     * The match is over: the next one is fetched, and the finished match's result goes with it.
     */
    public void onEndMatchClosed()
    {
        afterGameEnd = null;
        // MATCH_ENDED fires only in PLAYING.
        stateMachine.fireIfInState(PlayState.PLAYING, PlayEvent.MATCH_ENDED);
    }

    /**
     * Hints not bought yet are offered in the shop.
     */
    @Override
    public void onHintUnavailable()
    {
        openStore();
        logStoreVisit("hint");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        menu.add(Menu.NONE, MENU_RESTART, Menu.NONE, R.string.g4a_menuNewGame);
        menu.add(Menu.NONE, MENU_HINT, Menu.NONE, R.string.g4a_menuHint);
        menu.add(Menu.NONE, MENU_SHOP, Menu.NONE, R.string.g4a_menuShop);
        menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE, R.string.g4a_menuSettings);
        menu.add(Menu.NONE, MENU_RATINGS, Menu.NONE, R.string.g4a_menuRatings);
        menu.add(Menu.NONE, MENU_HELP, Menu.NONE, R.string.g4a_menuHelp);
        menu.add(Menu.NONE, MENU_REPORT, Menu.NONE, R.string.g4a_menuReport);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        GameApplication application = getGameApplication();
        switch (item.getItemId())
        {
            case MENU_RESTART:
                // New Game does nothing in other states.
                if (stateMachine.isInState(PlayState.PLAYING)
                    || stateMachine.isInState(PlayState.DOWNLOADING_MATCH))
                {
                    stateMachine.fire(PlayEvent.RESTART);
                }
                return true;
            case MENU_HINT:
                // Without the hint purchase the shop opens instead. A game view that is not an
                // EuchreGame gets no hint.
                if (!isHintAvailable())
                {
                    onHintUnavailable();
                }
                else if (getGameView() instanceof EuchreGame)
                {
                    ((EuchreGame) getGameView()).showHint(overlayView);
                }
                return true;
            case MENU_SETTINGS:
                new SettingsDialog(this, new GameSettingsDialog.OptionsAcceptedListener()
                {
                    @Override
                    public void onAccepted(GameOptions options)
                    {
                        // The new options are stored in any state, but OPTIONS_CHANGED fires only
                        // while playing.
                        setGameOptions(options);
                        stateMachine.fireIfInState(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED);
                    }
                }).show();
                return true;
            case MENU_RATINGS:
                new RatingDialog(this, application.getPrincipal(), application.getGameTypeId(),
                    application.getRatings(), null).show();
                return true;
            case MENU_HELP:
                HelpDialog.createAndShow(this);
                return true;
            case MENU_SHOP:
                openStore();
                logStoreVisit("menu");
                return true;
            case MENU_REPORT:
                // The report shows the screen as it is now, or one kept before.
                reportController.addScreenshot();
                startActivity(new Intent(this, ReportActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The ad band shows while ads are on, with a banner requested through the ad manager; it goes
     * once they are off.
     */
    public void updateAds()
    {
        boolean shown = AdConfig.isAdShown(this);
        adContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        AdManager adManager = getGameApplication().getAdManager();
        // The banner is created once and removed once. For example, ads on with no banner creates
        // it; ads on with a banner changes nothing; ads off with a banner destroys it and empties
        // the band.
        if (shown && adBanner == null)
        {
            adBanner = adManager.showAd(this, adContainer, getGameApplication().getAdUnitPrefix() + ".play");
        }
        else if (!shown && adBanner != null)
        {
            adManager.destroyAdView(adBanner);
            adContainer.removeAllViews();
            adBanner = null;
        }
    }

    public Shop getShop()
    {
        return shop;
    }

    public void openStore()
    {
        shopDialog = new ShopDialog(this);
        shopDialog.show();
    }

    /**
     * Counts a visit of the shop and where it came from.
     */
    public static void logStoreVisit(String source)
    {
        Analytics.logEvent("shop", "store_visit", source, null);
    }

    public void buyProduct(String productId)
    {
        shop.buy(productId);
    }

    public void updateAllProducts()
    {
        shop.update();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The shop gets the result first; only results it does not handle go to the superclass.
        if (!shop.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The store told of purchases: the ads, the open shop and the top dialog follow them.
     */
    public void onPurchasesChanged()
    {
        updateAds();
        // Only a shop dialog still showing refreshes its buttons.
        if (shopDialog != null && shopDialog.isShowing())
        {
            shopDialog.refreshButtons();
        }
        GameDialog top = getTopDialog();
        if (top != null)
        {
            // The dialog on top updates itself to match the new purchases.
            top.update();
        }
    }
}
