/*
 * Runs one server-side match. start or restore builds a GameModel, wraps its processor in a
 * suspending server controller and sizes an empty seat array; players and robots are then seated,
 * and advance starts the session. SeatController requests for moves, continue and resume are
 * queued on the MarkedExecutor and applied to the controller, and applied moves are kept in a
 * segmented MoveHistory. Transition listeners are held as Subscription records and re-registered
 * on each new model. A built-in StageAdapter clears history per match, opens a segment per game
 * and feeds game and match ratings into the MatchResult.
 */
package org.fenrenex.game.match;

import java.util.ArrayList;
import java.util.List;

import scheduling.MarkedExecutor;
import observers.Cancelable;
import observers.ObserverList;

import org.fenrenex.game.GameFactory;
import org.fenrenex.game.GameProcessor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.BaseServerController;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.ServerController;
import org.fenrenex.game.controller.server.SuspendableServerController;
import org.fenrenex.game.controller.server.SuspendingServerController;
import org.fenrenex.game.history.MoveHistory;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveRecorder;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.Rater;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.match.MatchResult;
import org.fenrenex.util.Disposable;

/**
 * Represents a game match on the server side.
 */
public class GameMatch implements Disposable {

    /**
     * Keeps a listener together with its registration on the current public model. updateModel
     * swaps the registration, stop sets it to null, and cancel both cancels it and drops the
     * record from the match's list.
     */
    private class Subscription implements Cancelable {

        private Cancelable subscription;

        private final TransitionListener listener;

        public Subscription(TransitionListener listener) {
            this.listener = listener;
        }

        public TransitionListener getListener() {
            return listener;
        }

        public Cancelable getSubscription() {
            return subscription;
        }

        public void setSubscription(Cancelable subscription) {
            this.subscription = subscription;
        }

        @Override
        public void cancel() {
            if (subscription != null) {
                subscription.cancel();
            }
            unsubscribe(this);
        }
    }

    private GameModel model;

    private ServerController serverController;

    private SessionProvider[] seats;

    private MatchResult matchResult;

    private boolean keepHistory;

    private final GameFactory gameFactory;

    private final SeatFactory playerFactory;

    private final MarkedExecutor executor;

    private final MoveHistory history;

    private final ObserverList<MoveRecorder> moveListeners;

    private final List<Subscription> transitionSubscriptions;

    /**
     * Both raters are created once per GameMatch, for the GAME and MATCH levels; each rates
     * whatever model is current when its stage ends.
     */
    private final Rater<GameModel<?, ?, ?>> gameRater;

    private final Rater<GameModel<?, ?, ?>> matchRater;

    public GameMatch(GameFactory gameFactory, SeatFactory playerFactory,
            MarkedExecutor executor) {
        this.gameFactory = gameFactory;
        this.playerFactory = playerFactory;
        this.executor = executor;
        history = new MoveHistory();
        moveListeners = new ObserverList<MoveRecorder>(MoveRecorder.class);
        transitionSubscriptions = new ArrayList<GameMatch.Subscription>();
        gameRater = gameFactory.createRatings(Stage.GAME);
        matchRater = gameFactory.createRatings(Stage.MATCH);
        // Subscribed while model is still null, so the adapter is only stored here; it gets
        // attached when initModel calls updateModel.
        subscribe(new StageAdapter() {

            @Override
            protected void onGameStarted() {
                // Opens a new history segment, so getLastMoves in reportGameResult returns only
                // this game's moves.
                startSegment();
            }

            @Override
            protected void onGameEnded() {
                // add the game result to the match result
                reportGameResult();
            }

            @Override
            protected void onMatchEnded() {
                // store match rating
                recordMatchResult();
            }

            @Override
            protected void onMatchStarted() {
                // clear history
                clearHistory();
            }

        });
    }

    /**
     * The processor is created from the model, and the stored listeners are moved to the model
     * before the server controller is built. The seat array is then sized from the model's player
     * count, discarding any earlier array.
     */
    private void initModel(GameModel model) {
        GameProcessor controller = gameFactory.createController(model);
        updateModel(model);
        this.serverController = createController(controller);
        this.seats = new SessionProvider[model.getPlayerCount()];
    }

    private void updateModel(GameModel model) {
        PublicModel publicModel = model.getPublicModel();
        // Each stored listener is cancelled on the old model and registered on the new one, so
        // listeners follow the match across start and restore.
        for (Subscription subscription : transitionSubscriptions) {
            Cancelable oldSubscription = subscription.getSubscription();
            if (oldSubscription != null) {
                oldSubscription.cancel();
            }
            Cancelable newSubscription = publicModel
                    .registerStageListener(subscription.getListener());
            subscription.setSubscription(newSubscription);
        }
        this.model = model;

    }

    /**
     * @return the matchResult
     */
    public MatchResult getMatchResult() {
        return matchResult;
    }

    public SessionProvider getSeat(int seat) {
        // Returns null before start or after stop; an index outside the player count throws
        // ArrayIndexOutOfBoundsException.
        return this.seats == null ? null : this.seats[seat];
    }

    void continueGame(final int seat) {
        // Handed to the executor under the mark continue; when run, continueSeat marks the seat
        // ready on the controller.
        executor.executeMarked(new Runnable() {

            @Override
            public void run() {
                continueSeat(seat);
            }
        }, "continue");

    }

    void submitMove(final int seat, final Move move) {
        executor.executeMarked(new Runnable() {

            @Override
            public void run() {
                // Any exception from applyMove is rethrown wrapped in a RuntimeException, with the
                // original as its cause.
                try {
                    applyMove(seat, move);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public String toString() {
                return "move:" + move.toString();
            }
        }, "move");

    }

    void resumeSeat(final int seat) {
        executor.executeMarked(new Runnable() {

            @Override
            public void run() {
                resumeSeatController(seat);
            }

            @Override
            public String toString() {
                return "resume:" + seat;
            }
        }, "resume");

    }

    void unsubscribe(Subscription subscription) {
        transitionSubscriptions.remove(subscription);
    }

    void clearHistory() {
        history.clear();
    }

    void recordMatchResult() {
        // Rates the model that is current at match end and stores the result on the MatchResult
        // created by start or given to restore.
        ContestResult matchRating = matchRater.rate(model);
        this.matchResult.setMatchResult(matchRating);
    }

    public void checkActivation() {
        executor.executeMarked(new Runnable() {

            @Override
            public void run() {
                notifyActivation();
            }

            @Override
            public String toString() {
                return "checkActivation";
            }
        }, "checkActivation");
    }

    /**
     * @param keepHistory
     *            the keepHistory to set
     */
    public void setKeepHistory(boolean keepHistory) {
        this.keepHistory = keepHistory;
    }

    void startSegment() {
        history.startSegment();
    }

    /**
     * Rejects zero seats, then builds the model and a table model with seatCount seats. Randomness
     * is seeded from key before any controller exists, and a fresh MatchResult is created for
     * matchId.
     */
    public void start(GameOptions options, int matchId,
            GameSeed key) {
        int seatCount = options.getSeatCount();
        if (seatCount == 0) {
            throw new IllegalArgumentException("seatCount == 0");
        }
        GameModel model = gameFactory.createModel(options);
        TableModel tableModel = new TableModelImpl(seatCount);
        tableModel.setGameOptions(options);
        model.getPublicModel().setTableModel(tableModel);
        BaseServerController.seedRandomness(model, key);
        this.matchResult = new MatchResult(matchId, -1);
        // History is also cleared here, not only at match start, so a reused GameMatch does not
        // carry moves from an earlier run.
        clearHistory();
        initModel(model);
    }

    public void stop() {
        // Registrations are cancelled but the Subscription records are kept, so a later start
        // re-registers the same listeners on its new model.
        for (Subscription subscription : transitionSubscriptions) {
            Cancelable oldSubscription = subscription.getSubscription();
            if (oldSubscription != null) {
                oldSubscription.cancel();
            }
            subscription.setSubscription(null);
        }
        // After this, getModel returns null, and the processor messages below do nothing because
        // they check model or serverController first.
        this.model = null;
        if (seats != null) {
            for (SessionProvider s : seats) {
                if (s != null) {
                    s.dispose();
                }
            }
        }
        if (serverController != null) {
            serverController.dispose();
        }
        serverController = null;
        seats = null;
    }

    public Cancelable subscribe(TransitionListener listener) {
        Subscription subscription = new Subscription(listener);
        // The record is stored even when there is no model, so it can be attached later. The
        // returned Cancelable is the Subscription itself, so cancelling it also removes the
        // record.
        transitionSubscriptions.add(subscription);
        if (model != null) {
            PublicModel publicModel = model.getPublicModel();
            Cancelable s = publicModel.registerStageListener(listener);
            subscription.setSubscription(s);
        }
        return subscription;
    }

    public GameModel getModel() {
        return model;
    }

    void reportGameResult() {
        ContestResult gameRating = gameRater.rate(model);
        // With keepHistory off, the game result gets an empty move list. Otherwise it gets a copy
        // of the newest segment, so later moves do not change the stored result.
        List<PlayerMove> moves = keepHistory ? new ArrayList<PlayerMove>(
                history.getLastMoves()) : new ArrayList<PlayerMove>();
        this.matchResult.addGameResult(gameRating, new ArrayList<>(moves));
    }

    public SessionProvider addPlayer(PlayerInfo playerInfo,
            PlayerOptions playerOptions) {
        // Seat choice is delegated to the server controller. The player is built around a new
        // SeatController view for that seat and then seated, and seating throws if the seat is
        // already taken.
        int seat = findSeat(playerInfo, playerOptions);
        SeatView view = getSeatView(seat);
        SessionProvider seatInstance = playerFactory.createHumanPlayer(view,
                playerInfo, playerOptions);
        seatPlayer(playerInfo, seat, playerOptions, seatInstance);
        return seatInstance;
    }

    @Override
    public void dispose() {
        // cancel() removes the subscription from the list, so iterate over a copy
        for (Subscription subscription : new ArrayList<>(transitionSubscriptions)) {
            subscription.cancel();
        }
        for (SessionProvider seat : seats) {
            seat.dispose();
        }
        serverController.dispose();
    }

    public void seatPlayer(PlayerInfo playerInfo, int seat,
            PlayerOptions playerOptions, SessionProvider seatInstance) {
        // The seat slot is filled first, then the table model and its listener are told, and
        // serverController.update runs last, once the table already lists the player.
        if (this.seats[seat] != null) {
            throw new RuntimeException("Seat already taken: " + seat);
        }
        seats[seat] = seatInstance;
        TableModel tableModel = model.getPublicModel().getTableModel();
        tableModel.setPlayerInfo(seat, playerInfo);
        tableModel.getListener().onPlayerSeated(playerInfo, seat, playerOptions);
        serverController.update();
    }

    public int findSeat(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        return serverController.findSeat(playerInfo, playerOptions);
    }

    public void advance() {
        // Needs start or restore to have run first, since serverController is null before that and
        // after stop.
        serverController.startSession();

    }

    public void addRobot(PlayerInfo playerInfo, PlayerOptions playerOptions) {
        // Follows the same flow as addPlayer, but the robot comes from createRobotPlayer, which
        // looks up a view factory by player name, and the instance is not returned.
        int seat = findSeat(playerInfo, playerOptions);
        SeatView view = getSeatView(seat);
        SessionProvider seatInstance = playerFactory.createRobotPlayer(view,
                playerInfo, playerOptions);
        seatPlayer(playerInfo, seat, playerOptions, seatInstance);
    }

    public void restore(GameModel model, MatchResult matchResult,
            List<List<PlayerMove>> history) {
        // deactivate game
        PublicModel publicModel = model.getPublicModel();
        // The restored model is marked inactive and every seat's player info on its table is
        // cleared. Only then are the controller and seats rebuilt, and the saved MatchResult and
        // history segments put back.
        publicModel.setActive(false);
        TableModel tableModel = publicModel.getTableModel();
        for (int i = 0, n = model.getPlayerCount(); i < n; i++) {
            tableModel.setPlayerInfo(i, null);
        }
        initModel(model);
        this.matchResult = matchResult;
        this.history.setHistory(history);
    }

    protected ServerController createController(GameProcessor controller) {
        // continueSeat and resumeSeatController cast this result to SuspendableServerController,
        // so an override must return one. On completion this controller queues onModelChanged on
        // the executor rather than calling it directly.
        return new SuspendingServerController(controller) {
            @Override
            protected void onComplete() {
                GameMatch.this.getExecutor().executeMarked(new Runnable() {

                    @Override
                    public void run() {
                        GameMatch.this.onModelChanged();
                    }

                    @Override
                    public String toString() {
                        return "modelChanged";
                    }
                }, "modelChanged");
            }
        };
    }

    public SeatView getSeatView(int seat) {
        // Each call builds a new SeatController bound to the model current at that moment; a view
        // made before a restore keeps the old model.
        return new SeatController(this, model, seat);
    }

    //
    // processor messages
    //
    void notifyActivation() {
        // Every processor message first checks that a controller exists, so tasks that run after
        // stop have no effect.
        if (serverController != null) {
            serverController.update();
        }
    }

    void continueSeat(int seat) {
        if (serverController != null) {
            ((SuspendableServerController) serverController).markReady(seat);
        }
    }

    /**
     * Notifies the model that it has changed.
     */
    void onModelChanged() {
        if (model != null) {
            model.notifyModelChanged();
        }
    }

    void applyMove(int seat, Move move) {
        if (serverController != null) {
            MoveResult res = serverController.makeMove(seat, move);
            // The move is recorded together with the controller's result, whatever that result is.
            // If no segment is open yet, the first move starts one, and recorders are notified
            // only after the history is updated.
            history.addMove(new PlayerMove(seat, move, res));
            moveListeners.getProxy().recordMove(seat, move, res);
        }
    }

    void resumeSeatController(int seat) {
        if (serverController != null) {
            ((SuspendableServerController) serverController)
                    .resumePlayer(seat);
        }
    }

    /**
     * @return the executor
     */
    public MarkedExecutor getExecutor() {
        return executor;
    }

    public List<List<PlayerMove>> getHistory() {
        // Returns the live list of segments, not a copy.
        return history.getHistory();
    }

}
