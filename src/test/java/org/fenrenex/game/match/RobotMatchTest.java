/*
 * Runs Euchre matches through GameMatch entirely on the test thread. An executor puts every task
 * on a MarkedScheduler, and runUntil steps that queue until a condition holds or it empties. start
 * builds the match from a seat factory and a five-part seed, and seatRobots fills seats and counts
 * executed moves. The tests then check scores, game counts, a human seat's ready signal and JSON
 * round trips of the model and the result.
 */
package org.fenrenex.game.match;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.LifecycleListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptionsImpl;
import org.fenrenex.game.rating.ContestResult;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.game.session.LookupKey;
import org.fenrenex.game.session.ModelRegistry;
import org.fenrenex.game.session.MoveDriverFactory;
import org.fenrenex.games.card.euchre.EuchreGame;
import org.fenrenex.games.card.euchre.move.PlayCard;
import org.fenrenex.games.card.euchre.rating.EuchreGameResult;
import org.fenrenex.games.card.euchre.rating.EuchreMatchResult;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.match.MatchResult;
import org.junit.Test;

import scheduling.MarkedExecutor;
import scheduling.MarkedScheduler;

/**
 * Whole matches through GameMatch, SeatFactory and MoveDriver, with Euchre's definition.
 */
public class RobotMatchTest {

    /**
     * One definition shared by all tests; it supplies the model factory, session factory, robot
     * registry and options.
     */
    private static final EuchreGame GAME = new EuchreGame(null);

    /** The app runs the match's queue on its main thread; here the test thread does. */
    private final MarkedScheduler queue = new MarkedScheduler();

    /**
     * Every task and bracket goes to queue, so nothing runs until runUntil steps it; unmarked
     * tasks are queued with a null mark.
     */
    private final MarkedExecutor executor = new MarkedExecutor() {
        @Override
        public void execute(Runnable task) {
            queue.enqueue(task, null);
        }

        @Override
        public void executeMarked(Runnable task, String mark) {
            queue.enqueue(task, mark);
        }

        @Override
        public void addBracket(String mark, Runnable before, Runnable after) {
            queue.addBracket(mark, before, after);
        }
    };

    /** Moves the seats were told about: [succeeded, refused]. */
    private final int[] moves = new int[2];

    /**
     * Runs one task at a time and checks done before each. It stops when done holds, when the
     * queue is empty, or after 100000 tasks, so a stuck match ends the loop instead of hanging.
     * With () -> false it runs until the queue drains.
     */
    private void runUntil(BooleanSupplier done) {
        for (int i = 0; i < 100000 && !done.getAsBoolean() && !queue.isEmpty(); i++) {
            queue.runNext();
        }
    }

    private GameMatch start(SeatFactory seats, long seed) {
        GameMatch match = new GameMatch(GAME.getModelFactory(), seats, executor);
        // The seed parts are seed through seed + 4, for example {1, 2, 3, 4, 5} for seed 1, so
        // each test seed gives its own five-part GameSeed.
        match.start((GameOptions) GAME.createOptions().createOptions(), 1,
                new GameSeed(new long[] { seed, seed + 1, seed + 2, seed + 3, seed + 4 }));
        return match;
    }

    private void seatRobots(GameMatch match, int count) {
        for (int i = 0; i < count; i++) {
            match.addRobot(new PlayerInfo("@Eileen", 0, true), new PlayerOptionsImpl());
        }
        // Listens on all four seats, so this must run after every seat is filled. Each executed
        // move adds to moves[0] if it succeeded, else to moves[1].
        for (int seat = 0; seat < 4; seat++) {
            match.getSeat(seat).getSession().observeLifecycle(new LifecycleListener() {
                @Override
                public void onMoveExecuted(PlayerMove move) {
                    moves[move.isSucceeded() ? 0 : 1]++;
                }
            });
        }
    }

    private GameMatch robotMatch(long seed) {
        // The human view factory is never asked for robots.
        GameMatch match = start(new SeatFactory(GAME.getSessionFactory(), null, GAME.getRobotRegistry()), seed);
        match.setKeepHistory(true);
        seatRobots(match, 4);
        // Runs until the match result is set or the queue empties.
        runUntil(() -> match.getMatchResult().getMatchResult() != null);
        return match;
    }

    private static long tricks(ContestResult result, int team) {
        // Keeps the whole part of the points divided by 1000000, e.g. 3000000 gives 3; only that
        // part is compared.
        return ((EuchreGameResult) result).getPoints(team) / 1000000;
    }

    @Test
    public void fourRobotsPlayMatchesToTenAndTheResultsAreRated() {
        for (long seed = 1; seed <= 3; seed++) {
            GameMatch match = robotMatch(seed);
            // The match is stopped before its result is read.
            match.stop();
            MatchResult result = match.getMatchResult();
            EuchreMatchResult score = (EuchreMatchResult) result.getMatchResult();
            assertTrue(result.toString(), score != null);
            // A match goes to ten and one hand adds at most four, so the winner ends between 10
            // and 13 (9 + 4) and the loser at 9 or less.
            long high = Math.max(score.getPoints(0), score.getPoints(1)) / 1000000;
            long low = Math.min(score.getPoints(0), score.getPoints(1)) / 1000000;
            assertTrue(score.toString(), high >= 10 && high <= 13 && low <= 9);
            // With at most four points a hand, reaching ten takes at least three hands: 4 + 4 is
            // only 8.
            assertTrue(result.getGameCount() >= 3);
            for (int game = 0; game < result.getGameCount(); game++) {
                // five tricks a hand, none when all passed and the hand was thrown in
                long total = tricks(result.getGameResult(game), 0) + tricks(result.getGameResult(game), 1);
                assertTrue(total == 5 || total == 0);
                // seats 2 and 3 show the points of their partners' teams
                assertEquals(String.valueOf(tricks(result.getGameResult(game), 1)),
                        result.getGameResult(game).formatPoints(3));
            }
        }
        // Across all three matches, no robot move was refused.
        assertEquals(0, moves[1]);
        // 3 * 3 * 4 * 5 = 180, from three seeds, at least three games each, four seats and five
        // cards a hand; bidding moves also count.
        assertTrue(moves[0] > 3 * 3 * 4 * 5);
    }

    @Test
    public void aHumanSeatHoldsEachNewGameUntilReady() {
        ModelRegistry<?> robots = GAME.getRobotRegistry();
        // The human's view moves by itself, so only the ready signal is the test's to give.
        SeatFactory seats = new SeatFactory(new MoveDriverFactory(),
                robots.getViewFactory(new LookupKey("@Eileen")), robots);
        // Seed 11 with one human seat. seatRobots comes after addPlayer, so all four seats exist
        // when its listeners are attached.
        GameMatch match = start(seats, 11);
        SessionProvider human = match.addPlayer(new PlayerInfo("Ann", 1, false), new PlayerOptionsImpl());
        seatRobots(match, 3);

        // Once the queue drains, one game is counted and the model is still in Stage.GAME, because
        // the human seat has not signalled ready.
        runUntil(() -> false);
        assertEquals(1, match.getMatchResult().getGameCount());
        assertEquals(Stage.GAME, match.getModel().getStage());

        // onStart is the ready signal; after it the queue runs on and a second game is counted.
        human.getSession().onStart();
        runUntil(() -> false);
        assertEquals(2, match.getMatchResult().getGameCount());
        assertEquals(0, moves[1]);
    }

    @Test
    public void theModelAndMatchResultReadBackFromJson() throws IOException {
        GameMatch match = robotMatch(5);
        JsonSerializer json = new JsonSerializer();
        String model = json.toJson(match.getModel());
        // Round trip: serializing what fromJson read back must give the same text.
        assertEquals(model, json.toJson(json.fromJson(model)));
        MatchResult result = match.getMatchResult();
        String text = json.toJson(result);
        assertEquals(text, json.toJson(json.fromJson(text)));

        // The store's strict serializer takes only what its caller allows: the game's results
        // and moves are the client's to allow.
        JsonSerializer strict = RatingRegistry.createSerializer("EuchreTest/1.0");
        // With no packages allowed, the strict serializer refuses the result with an IOException.
        try {
            strict.toJson(result);
            fail();
        } catch (IOException expected) {
        }
        // Allowing the packages of the game's result and move classes is enough to write the
        // result, and the text then equals the plain serializer's.
        strict.allowPackage(EuchreGameResult.class.getPackage());
        strict.allowPackage(PlayCard.class.getPackage());
        String stored = strict.toJson(result);
        assertEquals(text, stored);
        MatchResult back = (MatchResult) strict.fromJson(stored);
        assertEquals(stored, strict.toJson(back));
        assertEquals(result.getGameCount(), back.getGameCount());
        // The model's package stays disallowed, so reading the model fails with the package
        // message.
        try {
            strict.fromJson(model);
            fail();
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().startsWith("Cannot deserialize outside package"));
        }
    }
}
