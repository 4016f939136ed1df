/*
 * Drives the game-play screen through a state machine over PlayState and PlayEvent. Transitions
 * are declared once in the constructor, and annotated methods run on entering or leaving a state
 * or on an event. Entry handlers do each state's work, such as showing dialogs, loading or
 * downloading a match and logging in, and usually choose the next step by firing another event.
 * GamePlayActivity, the GameMatch and a PausableExecutor are shared with the rest of the screen,
 * and postEvent puts events on that executor so they fire in order with other queued work. Which
 * login transitions exist depends on whether online play is enabled.
 */
package org.fenrenex.android.play;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import java.util.EnumSet;

import scheduling.PausableExecutor;
import statemachine.ConsoleTransitionLogger;
import statemachine.StateMachine;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.card.CardTableView;
import org.fenrenex.android.card.CardView;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.login.LoginDialog;
import org.fenrenex.android.login.LoginTask;
import org.fenrenex.android.login.OnlineOrOfflineDialog;
import org.fenrenex.android.login.SocialLoginDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.option.SingleVariantGroup;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.GameSession;
import org.fenrenex.game.control.session.ManagedSession;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;

public class PlayStateMachine extends StateMachine<PlayState, PlayEvent>
{
    private final GamePlayActivity activity;

    private final GameMatch matchManager;

    /**
     * Shared queue: the CardView shown at start and on restart, the robot seating in setUpMatch
     * and postEvent all run work through it.
     */
    private final PausableExecutor eventQueue;

    private final GameApplication application;

    /**
     * Keeps the startup or help dialog to once until eventRestart clears it.
     */
    private boolean helpShown;

    public PlayStateMachine(GamePlayActivity activity, PausableExecutor eventQueue)
    {
        super(null, PlayState.class, PlayEvent.class, OnEnter.class, OnExit.class,
            OnEvent.class);
        application = activity.getGameApplication();
        matchManager = activity.getGameMatch();
        addListener(new ConsoleTransitionLogger<PlayState, PlayEvent>("GamePlay"));
        this.activity = activity;
        this.eventQueue = eventQueue;

        // All transitions are added before START becomes the current state; from START, ON_RESUME
        // leads to RESUME.
        defineTransitions();

        setState(PlayState.START);
    }

    /**
     * Seats the local player at seat 0 and robots at every other seat. It is used both on entering
     * PLAYING and on entering REPLAYING.
     */
    private void setUpMatch()
    {
        GameMatch match = activity.getGameMatch();
        GameOptions options = (GameOptions) application.getOptionGroup().createOptions();

        String playerName = activity.getResources().getString(R.string.g4a_player);
        PlayerInfo info = new PlayerInfo(playerName, 0, false);
        PlayerOptions playerOptions = new PlayerOptionsImpl();

        match.addPlayer(info, playerOptions);

        // With ads enabled, lifecycle events of seat 0's managed session refresh the ads. A
        // missing or unmanaged session just skips this hookup.
        if (AdConfig.isEnabled())
        {
            SessionProvider provider = match.getSeat(0);
            if (provider != null)
            {
                GameSession session = provider.getSession();
                if (session != null)
                {
                    if (session instanceof ManagedSession)
                    {
                        ManagedSession managedSession = (ManagedSession) session;

                        managedSession.observeLifecycle(new LifecycleListener()
                        {
                            @Override
                            public void onLifecycleEvent()
                            {
                                activity.updateAds();
                            }
                        });
                    }
                }
            }
        }

        String botName = application.getPreferences().getRobotName();
        // A robot name stored in preferences wins. Otherwise the first enabled robot of the game
        // for the default options is taken, and every robot shares that single name.
        final String robotName = botName == null
            ? application.getGameDefinition().getRobotRegistry().firstEnabled(options) : botName;

        // The robots are added through eventQueue instead of directly. For a 4-seat game the loop
        // adds robots at seats 1, 2 and 3, all with robotName and the player's PlayerOptions.
        eventQueue.execute(new Runnable()
        {

            @Override
            public void run()
            {
                int seatCount = options.getSeatCount();

                for (int i = 1; i < seatCount; i++)
                {

                    PlayerInfo player = new PlayerInfo(robotName, i, true);
                    match.addRobot(player, playerOptions);
                }
            }
        });

        match.checkActivation();
    }

    private void defineTransitions()
    {
        // From START, PAUSE, SHOW_HELP and SELECT_DEFAULT_OPTIONS, ON_RESUME goes back to RESUME,
        // whose entry handler reruns the full startup checks.
        addTransitions(EnumSet.of(PlayState.START, PlayState.PAUSE, PlayState.SHOW_HELP,
            PlayState.SELECT_DEFAULT_OPTIONS), PlayEvent.ON_RESUME, PlayState.RESUME);

        addTransition(PlayState.RESUME, PlayEvent.HELP_REQUIRED, PlayState.SHOW_HELP);
        addTransition(PlayState.RESUME, PlayEvent.DEFAULT_OPTIONS_REQUIRED,
            PlayState.SELECT_DEFAULT_OPTIONS);

        // login transitions only when online play is enabled
        if (!activity.getGameApplication().isOnlineEnabled())
        {
            // When offline, GO_OFFLINE from RESUME goes straight to loading the current match.
            // enterResume fires it whenever online play is disabled and the account is not dirty.
            addTransition(PlayState.RESUME, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
        }
        else
        {
            // When online, this is the login flow. SELECT_LOGIN offers creating an account,
            // logging in to an existing one, or going offline. A sent login waits in LOGGING_IN or
            // CREATING_ACCOUNT. A failed account creation goes back to CREATE_ACCOUNT, and any
            // other failed login goes back to SELECT_LOGIN.
            addTransition(PlayState.RESUME, PlayEvent.LOGIN_SENT, PlayState.LOGGING_IN);
            addTransition(PlayState.RESUME, PlayEvent.LOGIN_REQUIRED,
                PlayState.SELECT_LOGIN);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.CREATE_ACCOUNT,
                PlayState.CREATE_ACCOUNT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_EXISTING,
                PlayState.LOGIN_EXISTING);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE,
                PlayState.LOAD_CURRENT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGGED_IN,
                PlayState.LOAD_CURRENT);
            addTransition(PlayState.SELECT_LOGIN, PlayEvent.LOGIN_SENT,
                PlayState.LOGGING_IN);

            addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.LOGIN_SENT,
                PlayState.CREATING_ACCOUNT);
            addTransition(PlayState.CREATE_ACCOUNT, PlayEvent.CREATE_CANCELLED,
                PlayState.SELECT_LOGIN);
            addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGIN_FAILED,
                PlayState.CREATE_ACCOUNT);
            addTransition(PlayState.CREATING_ACCOUNT, PlayEvent.LOGGED_IN,
                PlayState.LOAD_CURRENT);

            addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED,
                PlayState.SELECT_LOGIN);
            addTransition(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_SENT,
                PlayState.LOGGING_IN);
            addTransition(PlayState.LOGGING_IN, PlayEvent.LOGGED_IN,
                PlayState.LOAD_CURRENT);
            addTransition(PlayState.LOGGING_IN, PlayEvent.LOGIN_FAILED,
                PlayState.SELECT_LOGIN);

            addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.GO_OFFLINE,
                PlayState.LOAD_CURRENT);

            // A game download starts only from PLAYING. Success replays the game in REPLAYING, and
            // failure falls back to loading the current match.
            addTransition(PlayState.PLAYING, PlayEvent.GAME_DOWNLOAD_INITIATED,
                PlayState.DOWNLOADING_GAME);
            addTransition(PlayState.DOWNLOADING_GAME,
                PlayEvent.GAME_DOWNLOAD_SUCCEEDED, PlayState.REPLAYING);
            addTransition(PlayState.DOWNLOADING_GAME, PlayEvent.GAME_DOWNLOAD_FAILED,
                PlayState.LOAD_CURRENT);
        }

        addTransition(PlayState.RESUME, PlayEvent.LOAD_NEEDED, PlayState.LOAD_CURRENT);

        // transitions out of PLAYING
        addTransition(PlayState.PLAYING, PlayEvent.MATCH_ENDED, PlayState.RESUME);
        addTransition(PlayState.PLAYING, PlayEvent.GO_OFFLINE, PlayState.LOAD_CURRENT);
        addTransition(PlayState.PLAYING, PlayEvent.RESET, PlayState.RESUME);
        addTransition(PlayState.PLAYING, PlayEvent.LOGIN_REQUIRED,
            PlayState.SELECT_LOGIN);
        addTransition(PlayState.PLAYING, PlayEvent.OPTIONS_CHANGED,
            PlayState.LOAD_CURRENT);
        addTransition(PlayState.PLAYING, PlayEvent.REPLAY_STARTED, PlayState.REPLAYING);
        addTransition(PlayState.PLAYING, PlayEvent.ON_DESTROY, PlayState.STOP);

        // LOAD_CURRENT goes to PLAYING on success, and to NEW_MATCH when loading fails or the
        // loaded model's stage is SESSION. NEW_MATCH moves on to DOWNLOADING_MATCH, which ends in
        // PLAYING once MATCH_LOADED arrives.
        addTransition(PlayState.NEW_MATCH, PlayEvent.DOWNLOAD_MATCH_STARTED,
            PlayState.DOWNLOADING_MATCH);
        addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.MATCH_LOADED,
            PlayState.PLAYING);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_FAILED, PlayState.NEW_MATCH);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOADED_MATCH_DONE,
            PlayState.NEW_MATCH);
        addTransition(PlayState.LOAD_CURRENT, PlayEvent.LOAD_SUCCEEDED, PlayState.PLAYING);

        // transitions out of replaying
        addTransition(PlayState.REPLAYING, PlayEvent.RESUME_REPLAYED,
            PlayState.LOAD_CURRENT);
        addTransition(PlayState.REPLAYING, PlayEvent.RESET, PlayState.LOAD_CURRENT);

        // pause/stop transitions
        for (PlayState state : PlayState.class.getEnumConstants())
        {
            // Each state marked PAUSABLE gets ON_PAUSE to PAUSE and ON_DESTROY to STOP, so a new
            // pausable state needs no edits here.
            if (state.is(PlayState.Marker.PAUSABLE))
            {
                addTransition(state, PlayEvent.ON_PAUSE, PlayState.PAUSE);
                addTransition(state, PlayEvent.ON_DESTROY, PlayState.STOP);
            }
        }

        // Besides this, PAUSE leaves through ON_RESUME back to RESUME.
        addTransition(PlayState.PAUSE, PlayEvent.ON_DESTROY, PlayState.STOP);

        // restart
        addTransition(PlayState.PLAYING, PlayEvent.RESTART, PlayState.RESUME);
        // Together with the line above, RESTART is accepted only from PLAYING and
        // DOWNLOADING_MATCH, and it always leads back to RESUME.
        addTransition(PlayState.DOWNLOADING_MATCH, PlayEvent.RESTART, PlayState.RESUME);
    }

    @OnEnter(PlayState.CREATE_ACCOUNT)
    public void enterCreateAccount()
    {
        CreateAccountDialog dialog = new CreateAccountDialog(activity, this,
            application.getStoreClient());
        dialog.show();
    }

    @OnEnter(PlayState.LOAD_CURRENT)
    public void enterLoadCurrent()
    {
        // There are three outcomes. A failed load and a model whose stage is SESSION both lead to
        // NEW_MATCH and a fresh download, while any other stage resumes play in PLAYING.
        if (!activity.loadCurrentMatch())
        {
            fire(PlayEvent.LOAD_FAILED);
        }
        else
        {
            GameModel model = matchManager.getModel();
            if (model.getStage() == Stage.SESSION)
            {
                fire(PlayEvent.LOADED_MATCH_DONE);
            }
            else
            {
                fire(PlayEvent.LOAD_SUCCEEDED);
            }
        }
    }

    @OnEnter(PlayState.LOGGING_IN)
    public void enterLoggingIn()
    {
        // Entering LOGGING_IN only refreshes the login monitor. The state is left on LOGGED_IN, to
        // load the current match, or on LOGIN_FAILED, back to SELECT_LOGIN.
        application.getLoginMonitor().refresh();
    }

    @OnEnter(PlayState.LOGIN_EXISTING)
    public void enterLoginExisting()
    {
        LoginDialog dialog = new LoginDialog(activity, this, application.getStoreClient());
        dialog.show();
    }

    @OnEnter(PlayState.NEW_MATCH)
    public void enterNewMatch()
    {
        // The event is fired before the download starts, so the machine is already in
        // DOWNLOADING_MATCH when the download begins. LoadMatchTask drops any result that arrives
        // once that state is left, for instance through RESTART or GO_OFFLINE.
        fire(PlayEvent.DOWNLOAD_MATCH_STARTED);
        activity.startMatchDownload();
    }

    @OnEnter(PlayState.PLAYING)
    public void enterPlaying()
    {
        AccountManager accountManager = application.getAccountManager();
        // Match history is kept only for a logged-in account, and both the activity and the match
        // are given the same flag.
        boolean keepHistory = accountManager.isLoggedIn();

        activity.setKeepHistory(keepHistory);
        matchManager.setKeepHistory(keepHistory);

        GameModel model = matchManager.getModel();
        // Stored game settings are applied to the model before the players are seated.
        application.getGameSettings().applyTo(model);

        setUpMatch();

        // The play timer runs only while in PLAYING: exitPlaying stops it, and REPLAYING does not
        // start it.
        application.getPlayTimer().start();
        activity.applyDisplaySettings(application.getDisplaySettings());
    }

    @OnEnter(PlayState.RESUME)
    public void enterResume()
    {
        // A startup dialog is preferred over a tip or help dialog. They are tried on every entry
        // to RESUME until one has been shown.
        if (!helpShown)
        {
            Dialog handledDialog = application.showStartupDialog(activity);
            if (handledDialog == null)
            {
                handledDialog = HelpDialog.showTipOrHelp(activity);
            }

            if (handledDialog != null)
            {
                helpShown = true;
                handledDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {

                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        getActivity().onHelpCancelled();
                    }
                });
                // Showing a dialog moves the machine to SHOW_HELP and stops here. ON_RESUME later
                // brings it back into RESUME, where this check is skipped because helpShown is
                // set.
                fire(PlayEvent.HELP_REQUIRED);
                return;
            }
        }

        activity.prepareResume();
        // Without stored or current options, a game with a single variant builds its options
        // directly. Otherwise the user is sent to SELECT_DEFAULT_OPTIONS, and ON_RESUME from there
        // reruns this method.
        if (!activity.hasStoredOptions() && activity.getGameOptions() == null)
        {
            OptionGroup optionGroup = application.getOptionGroup();
            if (application.getOptionGroup() instanceof SingleVariantGroup)
            {
                activity.setGameOptions((GameOptions) optionGroup.createOptions());
            }
            else
            {
                fire(PlayEvent.DEFAULT_OPTIONS_REQUIRED);
                return;
            }
        }

        AccountManager accountManager = application.getAccountManager();

        // The checks run in order: a dirty account forces a reload, even online; disabled online
        // play goes offline; no remembered account asks for login.
        if (accountManager.isDirty())
        {
            fire(PlayEvent.LOAD_NEEDED);
        }
        else if (!application.isOnlineEnabled())
        {
            fire(PlayEvent.GO_OFFLINE);
        }
        else
        {
            String lastAccount = accountManager.getLastAccount();
            AccountType type = accountManager.getAccountType();
            // no known account: let the user choose how to log in
            if (lastAccount == null)
            {
                fire(PlayEvent.LOGIN_REQUIRED);
            }
            else
            {
                switch (type)
                {
                    // For GOOGLEPLUS and FACEBOOK no event is fired, so the machine stays in
                    // RESUME.
                    case GOOGLEPLUS:
                    case FACEBOOK:
                        break;
                    case FENRENEX:
                        {
                            Resources resources = application.getResources();
                            String title = resources.getString(R.string.g4a_loginProgressTitle);
                            String message = resources.getString(R.string.g4a_loginProgressMessage,
                                lastAccount);

                            GameStoreClient remote = application.getStoreClient();
                            LoginTask task = new LoginTask(this, remote,
                                remote.getLoginHandler());

                            // Only FENRENEX accounts log in automatically, using the password
                            // stored for the last account.
                            task.start(type, lastAccount,
                                accountManager.loadPassword(lastAccount), null, "", title, message);
                        }
                        break;
                    default:
                        // Any other account type stops with a RuntimeException carrying the type's
                        // name.
                        throw new RuntimeException(String.valueOf(accountManager.getAccountType()));
                }
            }
        }
    }

    @OnEnter(PlayState.SELECT_DEFAULT_OPTIONS)
    public void enterSelectDefaultOptions()
    {
        activity.showDefaultOptionsSelection();
    }

    @OnEnter(PlayState.SELECT_LOGIN)
    public void enterSelectLogin()
    {
        if (application.isSocialLoginEnabled())
        {
            SocialLoginDialog dialog = new SocialLoginDialog(activity, this);
            dialog.show();
        }
        else
        {
            OnlineOrOfflineDialog dialog = new OnlineOrOfflineDialog(activity, this);
            dialog.show();
        }
    }

    @OnEnter(PlayState.START)
    public void enterStart()
    {
        // An empty card table is shown at start and again on each RESTART.
        CardView card = new CardView<CardTableView>(activity, eventQueue, null);
        activity.showCard(card);
    }

    @OnEvent(PlayEvent.GO_OFFLINE)
    public void eventGoOffline()
    {
        // Going offline drops the account session and refreshes the login monitor before the
        // activity reacts.
        application.getAccountManager().clearSession();
        application.getLoginMonitor().refresh();
        activity.onGoOffline();
    }

    @OnEvent(PlayEvent.RESTART)
    public void eventRestart()
    {
        // Clearing helpShown lets the next RESUME offer the startup or help dialog again. The
        // match is restarted here only when auto restart is enabled.
        helpShown = false;
        CardView card = new CardView<CardTableView>(activity, eventQueue, null);
        activity.showCard(card);
        if (application.isAutoRestartEnabled())
        {
            activity.restartMatch();
        }
    }

    @OnExit(PlayState.PLAYING)
    public void exitPlaying()
    {
        // Leaving PLAYING undoes enterPlaying: the activity is notified, the timer stops, ads
        // refresh, the match stops and pending queued work is flushed.
        activity.onExitPlaying();
        application.getPlayTimer().stop();
        activity.updateAds();
        matchManager.stop();
        eventQueue.flush();
    }

    /**
     * The last match, back at its start, is played again with the same deals.
     */
    @OnEnter(PlayState.REPLAYING)
    public void enterReplaying()
    {
        setUpMatch();
    }

    /**
     * The replayed match is dropped; the current one was saved when play stopped.
     */
    @OnExit(PlayState.REPLAYING)
    public void exitReplaying()
    {
        matchManager.stop();
        eventQueue.flush();
    }

    @OnExit(PlayState.SELECT_LOGIN)
    public void exitSelectLogin()
    {
    }

    @OnEvent(PlayEvent.LOGGED_IN)
    public void onLoggedIn()
    {
        GameStoreClient remote = application.getStoreClient();
        // After any login, a pending URL from the store client is opened in a viewing activity;
        // with none, nothing happens.
        String url = remote.getPendingUrl();
        if (url != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            activity.startActivity(intent);
        }
    }

    @OnEvent(PlayEvent.MATCH_ENDED)
    public void onMatchEnded()
    {
    }

    @OnEvent(PlayEvent.RESET)
    public void onReset()
    {
    }

    /**
     * @return the activity
     */
    public GamePlayActivity getActivity()
    {
        return activity;
    }

    public void postEvent(final PlayEvent event)
    {
        // Events posted here fire when eventQueue runs them, in order with its other work, rather
        // than at once. The marker string includes the event's name.
        eventQueue.executeMarked(new Runnable()
        {
            @Override
            public void run()
            {
                fire(event);
            }
        }, "EVENT: " + event);
    }
}
