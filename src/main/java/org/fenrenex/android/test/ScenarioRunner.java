/*
 * Runs a scripted TestScenario on its own background thread against a live game activity, handing
 * each touch, click, dialog choice and condition check to the UI thread and waiting for it to
 * finish. runSync is the hinge: the scenario thread posts a wrapper to a private
 * MainThreadExecutor, and runAction runs it on the UI thread and then notifies the waiting
 * scenario thread, or stores the Throwable in failure and interrupts it. Blocking helpers such as
 * waitUntil and idleWait are built on runSync by polling between sleeps. checkpoint and the dialog
 * draw hooks write PNG screenshots under a regression directory, and STARTED, FINISHED or ABORTED
 * lines are appended to an event file. The constructor must run on the UI thread, because that
 * thread is captured as uiThread.
 */
package org.fenrenex.android.test;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsSeekBar;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Random;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.AndroidGameView;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.MainThreadExecutor;
import org.fenrenex.android.report.Screenshot;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.view.DrawListener;
import org.fenrenex.android.view.DrawListenerView;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.match.SeatController;
import org.fenrenex.game.node.GameTree;
import org.fenrenex.game.node.ListenableNode;
import org.fenrenex.game.control.SessionProvider;
import org.fenrenex.game.control.session.ManagedSession;
import org.fenrenex.game.control.session.MoveTurnTracker;
import org.fenrenex.game.test.ActionDispatcher;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.PlayerAction;
import org.fenrenex.game.test.ScenarioDriver;
import org.fenrenex.game.test.ScenarioPlayer;
import org.fenrenex.game.view.GameView;
import org.fenrenex.util.ThreadDumper;
import org.fenrenex.util.handoff.Mailbox;
import org.fenrenex.util.condition.Condition;

public class ScenarioRunner implements Runnable {
    /**
     * Set by start and cleared at the end of a successful run; while it is non-null, resumed
     * activities and new dialogs get disableInteraction applied.
     */
    private TestScenario scenario;

    /**
     * Created in start; checkScenarioThread and reportState compare the current thread against it,
     * so the blocking helpers only work from this thread.
     */
    private Thread scenarioThread;

    /**
     * Set by abort and reset by start; once it is true, every checkScenarioThread call throws, so
     * the scenario stops at its next blocking step.
     */
    private boolean aborted;

    /**
     * The dialog shown now, as passed to setDialog; findView and resetSelection look here first.
     */
    private GameDialog dialog;

    /**
     * Written on the UI thread by the action that waitUntil posts, and read on the scenario thread
     * after runSync returns.
     */
    private boolean conditionMet;

    /**
     * The last Throwable thrown by an action in runAction; runSync attaches it as the cause when
     * its wait is interrupted.
     */
    private Throwable failure;

    /**
     * Built by setupTest around the seat 0 session and disposed of in dispose.
     */
    private ActionDispatcher actionSequence;

    /**
     * Null until setupTest runs and again after dispose; hasTestPlayer and getAction depend on it.
     */
    private ScenarioPlayer testPlayer;

    private boolean watchDialogs;

    /**
     * Numbers the automatic dialog screenshots taken when watchDialogs is on.
     */
    private int dialogCounter;

    private final GameApplication application;

    /**
     * Screenshot directory, resultDir plus "/regression", or null to skip every screenshot.
     */
    private final String regressionPrefix;

    /** The file the reported states are added to, or null. */
    private final String eventFile;

    private final FenreNexActivity activity;

    /**
     * Queue used by runSync for UI work, separate from the render queue; isIdle requires both
     * queues to be not busy.
     */
    private final MainThreadExecutor eventQueue;

    private final MainThreadExecutor renderQueue;

    /**
     * The thread that ran the constructor; checkUiThread and the inline path of runSync compare
     * against it.
     */
    private final Thread uiThread;

    /**
     * Handed to the ScenarioPlayer that setupTest creates.
     */
    private final Mailbox<PlayerAction> waitList;

    /**
     * When true, a successful run finishes the activity at the end; it starts as true.
     */
    private boolean finishOnEnd;

    /**
     * Sets up a {@link ScenarioRunner}.
     *
     * @param activity the activity of the game
     * @param renderQueue the render queue, to find if rendering is busy
     * @param resultDir the base path for scenario results, or null
     * @param installHandler true if an exception handler should be installed on
     *        the current (UI) thread
     */
    public ScenarioRunner(FenreNexActivity activity, MainThreadExecutor renderQueue,
            String resultDir, boolean installHandler) {
        // Both output paths are derived from resultDir. For example, "out" gives the event file
        // "out/event" and screenshots under "out/regression"; a null resultDir turns off both
        // kinds of writing.
        this.application = activity.getGameApplication();
        if (resultDir == null) {
            this.regressionPrefix = null;
            this.eventFile = null;
        }
        else {
            this.eventFile = resultDir + "/event";
            this.regressionPrefix = resultDir + "/regression";
        }
        this.activity = activity;
        this.eventQueue = new MainThreadExecutor();
        this.renderQueue = renderQueue;
        // The event queue is created and paused before any scenario starts; onPause and onResume
        // later call pause and stop on it.
        this.eventQueue.pause();

        this.uiThread = Thread.currentThread();
        this.waitList = new Mailbox<PlayerAction>();

        if (installHandler) {
            // The previous handler is kept so that the new one can pass the exception on to it
            // after aborting.
            final Thread.UncaughtExceptionHandler previous = uiThread
                    .getUncaughtExceptionHandler();

            uiThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    System.err.println("**** uncaughtException: " + e.getMessage());
                    e.printStackTrace();
                    // An uncaught exception on the UI thread aborts the scenario and interrupts
                    // the scenario thread before the previous handler runs.
                    abort();
                    previous.uncaughtException(t, e);
                }
            });
        }

        this.finishOnEnd = true;
    }

    /**
     * Gives one shared listener to every DrawListenerView in the tree, recursively, so whichever
     * of these views draws first fires it.
     */
    private void attachDrawListeners(View view, DrawListener listener) {
        if (view instanceof DrawListenerView) {
            DrawListenerView dview = (DrawListenerView) view;
            dview.setOnDrawListener(listener);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vgroup = (ViewGroup) view;
            int count = vgroup.getChildCount();
            for (int i = 0; i < count; i++) {
                attachDrawListeners(vgroup.getChildAt(i), listener);
            }
        }
    }

    /**
     * Guards the blocking scenario API. A call from the wrong thread gives an
     * IllegalStateException, and after abort every call throws, so an aborted scenario ends at its
     * next step.
     */
    private void checkScenarioThread() {
        if (Thread.currentThread() != scenarioThread) {
            throw new IllegalStateException("Must be called from scenario thread");
        }

        if (aborted) {
            throw new RuntimeException("scenario aborted");
        }
    }

    private void checkUiThread() {
        if (Thread.currentThread() != uiThread) {
            throw new IllegalStateException("Must be called from UI thread");
        }
    }

    /**
     * pathPrefix is relative to regressionPrefix, so "final.png" is written as
     * regression/final.png; nothing is written when screenshots are off.
     */
    private void saveScreenshot(String pathPrefix, byte[] data) {
        if (regressionPrefix == null) {
            return;
        }
        write(new File(regressionPrefix, pathPrefix), data, false);
    }

    /**
     * Parent directories are created first. With append true the data is added to an existing
     * file, and with false the file is overwritten. An IOException is only printed, so the
     * scenario goes on.
     */
    private static void write(File file, byte[] data, boolean append) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(data);
        }
        catch (IOException e) {
            System.err.println("Cannot write " + file + ": " + e);
        }
    }

    /**
     * Runs on the UI thread. While a dialog is set, ids are looked up only in that dialog and not
     * in the activity behind it.
     */
    View findView(int viewId) {
        checkUiThread();

        if (dialog == null) {
            return activity.findViewById(viewId);
        }
        else {
            return dialog.findViewById(viewId);
        }
    }

    public FenreNexActivity getActivity() {
        return activity;
    }

    public GameDialog getDialog() {
        return dialog;
    }

    public GameApplication getApplication() {
        return application;
    }

    public GameMatch getGame() {
        return application.getMatch();
    }

    /**
     * Returns the test player of the current game.
     */
    public ScenarioDriver getTestPlayer() {
        return testPlayer;
    }

    public GameView getGameView() {
        return activity.getGameView();
    }

    public boolean hasTestPlayer() {
        return testPlayer != null;
    }

    public boolean hasScenario() {
        return scenario != null;
    }

    public void runSync(Runnable action) {
        // Called on the UI thread, the action runs inline. Any other caller must be the scenario
        // thread, and it blocks until the UI thread has run the action.
        if (Thread.currentThread() == uiThread) {
            /*
             * Not necessary to do this over the event queue, and that would result
             * in a deadlock.
             */
            action.run();
            return;
        }
        checkScenarioThread();

        // The scenario thread holds the monitor of action before posting, and wait releases it, so
        // runAction's notify cannot come before this thread is waiting. If the action throws,
        // runAction interrupts this thread, and the wait ends in a RuntimeException with failure
        // as its cause.
        synchronized (action) {
            eventQueue.execute(new Runnable() {
                @Override
                public void run() {
                    runAction(action);
                }
            });

            try {
                action.wait();
            }
            catch (InterruptedException e) {
                throw new RuntimeException("Scenario interrupted", failure);
            }
        }
    }

    public boolean isIdle() {
        // Looks up the sprite layer of the seat 0 session. The result is true only if neither the
        // event queue nor the render queue is busy and that layer, when present, has no pending
        // events.
        GameMatch game = application.getMatch();

        SpriteLayer spriteLayer = null;

        {
            SessionProvider provider = game.getSeat(0);

            if (provider != null) {
                final GameView sview = provider.getSession().getView();
                if (sview != null && sview instanceof AndroidGameView) {
                    AndroidGameView androidView = (AndroidGameView) sview;
                    spriteLayer = androidView.getSpriteLayer();
                }
            }
        }

        return !eventQueue.isBusy() && !renderQueue.isBusy()
                && (spriteLayer == null || !spriteLayer.hasPendingEvents());
    }

    public void onPause(FenreNexActivity activity) {
        checkUiThread();

        // Pauses only for the activity this runner was built with; another activity pausing leaves
        // the queue alone.
        if (activity == this.activity) {
            eventQueue.pause();
        }
    }

    public void onResume(FenreNexActivity activity) {
        checkUiThread();

        // While a scenario runs, a resumed activity has its views made unfocusable again; the
        // event queue is stopped on every resume.
        if (hasScenario()) {
            disableInteraction(activity.getRootView());
        }

        eventQueue.stop();
    }

    public void openOptionsMenu() {
        runSync(new Runnable() {
            @Override
            public void run() {
                ScenarioRunner.this.getActivity().openOptionsMenu();
            }
        });
    }

    /**
     * Starts the given scenario on a new scenario thread.
     */
    public void start(TestScenario scenario) {
        // A fresh Random seeded with 0 gives GameSeed the same sequence on every start. The runner
        // is handed to the scenario and scenarioThread is assigned before start, because run
        // checks the thread and uses the scenario at once.
        GameSeed.setRandom(new Random(0));

        aborted = false;

        checkUiThread();

        scenario.setRunner(this);

        this.scenario = scenario;
        scenarioThread = new Thread(this);
        scenarioThread.start();
    }

    public void performMenuAction(final int id) {
        runSync(new Runnable() {
            @Override
            public void run() {
                getActivity().getOptionsMenu().performIdentifierAction(id, 0);
            }
        });
    }

    public void setWatchDialogs(boolean watchDialogs) {
        this.watchDialogs = watchDialogs;
    }

    public void setDialog(GameDialog newDialog) {
        // Must be called on the UI thread with each new dialog, or with null when none is shown.
        checkUiThread();
        this.dialog = newDialog;

        if (newDialog != null) {
            if (hasScenario()) {
                disableInteraction(newDialog.getContentView());
            }

            // With watchDialogs on, the first draw of any view in the new dialog takes one
            // auto-dialog screenshot; the drawn flag stops later redraws from taking more.
            if (watchDialogs) {
                DrawListener listener = new DrawListener() {

                    private boolean drawn = false;

                    @Override
                    public void onDraw(View view) {
                        if (!drawn) {
                            drawn = true;
                            snapshotAutoDialog();
                        }
                    }
                };

                attachDrawListeners(newDialog.getContentView(), listener);
            }
        }
    }

    public void setFinishOnEnd(boolean active) {
        this.finishOnEnd = active;
    }

    public void setSeekBarProgress(final int viewId, final int progress) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // The view must be a SeekBar. A missing view or a wrong type throws on the UI
                // thread, and runAction reports the failure back to the scenario thread.
                SeekBar seekBar = (SeekBar) findView(viewId);
                seekBar.setProgress(progress);
            }
        });
    }

    void setConditionMet(boolean conditionMet) {
        this.conditionMet = conditionMet;
    }

    public void resetDisplay() {
        checkScenarioThread();

        this.runSync(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }

    /**
     * The point is passed unchanged to the view's onTouchEvent, so it is in that view's own
     * coordinates.
     */
    public void pressDown(final View view, final Point point) {
        this.runSync(new Runnable() {
            @Override
            public void run() {
                sendDown(view, point);
            }
        });
    }

    public void dragTo(final View view, final Point point) {
        this.runSync(new Runnable() {
            @Override
            public void run() {
                sendMove(view, point);
            }
        });
    }

    public void releaseUp(final View view, final Point point) {
        this.runSync(new Runnable() {
            @Override
            public void run() {
                sendUp(view, point);
            }
        });
    }

    void abort() {
        // Also called from the UI thread's uncaught exception handler. The interrupt wakes the
        // scenario thread from a sleep or wait, and the flag makes its next checkScenarioThread
        // throw.
        aborted = true;
        scenarioThread.interrupt();
    }

    void deselect(View view) {
        // Unlike deselectAll, this also hides the cursor of EditText fields; it is used when a
        // dialog being waited for appears.
        if (view instanceof EditText) {
            ((EditText) view).setCursorVisible(false);
        }

        if (view.isSelected()) {
            view.setSelected(false);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vgroup = (ViewGroup) view;
            int count = vgroup.getChildCount();
            for (int i = 0; i < count; i++) {
                deselect(vgroup.getChildAt(i));
            }
        }
    }

    public void chooseDialogItem(final int position) {
        this.runSync(new Runnable() {
            @Override
            public void run() {
                // The current dialog must be a GameTree. The node at position is sent to the
                // root's listeners as the choice, and then the dialog is dismissed.
                Dialog dialog = getDialog();
                GameTree tree = (GameTree) dialog;

                tree.getRoot().notifyListeners(tree.getNode(position));
                dialog.dismiss();
            }
        });
    }

    public void waitUntil(Condition<ScenarioRunner> condition) {
        // The condition is evaluated on the UI thread through runSync, and its result comes back
        // through conditionMet; between misses the scenario thread sleeps for 200 ms. An interrupt
        // during the sleep is swallowed and polling goes on, but an abort still ends the loop,
        // because the next runSync calls checkScenarioThread.
        checkScenarioThread();

        do {
            runSync(new Runnable() {
                @Override
                public void run() {
                    ScenarioRunner.this.setConditionMet(condition.matches(ScenarioRunner.this));
                }
            });

            if (!conditionMet) {
                // delay and try again
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e) {
                }
            }
        } while (!conditionMet);
    }

    void snapshotAutoDialog() {
        // Called on the UI thread from a dialog's draw listener. The counter is post-incremented,
        // so the first dialog is saved as auto-dialog-0.png and the second as auto-dialog-1.png.
        checkRegression("auto-dialog-" + dialogCounter++);
    }

    /***************************************************************************
     * Basic blocking scenario actions, called from the scenario thread.
     ***************************************************************************
     */

    /**
     * Wait until the given activity becomes active.
     */
    public void waitForActivity(Class<? extends FenreNexActivity> activityClass) {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioContext) {
                FenreNexActivity activity = scenarioContext.getActivity();
                // The class must match exactly, so a subclass of activityClass does not satisfy
                // this.
                return activity != null && activity.getClass() == activityClass;
            }
        });
    }

    public void cancelDialog() {
        runSync(new Runnable() {
            @Override
            public void run() {
                cancelCurrentDialog();
            }
        });
    }

    public void waitForDialog(final Class<? extends GameDialog> dialogClass) {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioContext) {
                GameDialog dialog = scenarioContext.getDialog();

                // isAssignableFrom also accepts subclasses of dialogClass. On a match, the
                // dialog's views are deselected on the UI thread before the wait returns.
                if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())) {
                    deselect(dialog.getContentView());

                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }

    /**
     * Wait until a dialog of the given class with the given id is displayed.
     *
     * @param dialogClass the expected dialog class
     * @param dialogId the expected dialog id
     */
    public void waitForDialogAt(Class<? extends GameDialog> dialogClass, final int dialogId) {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioContext) {
                GameDialog dialog = scenarioContext.getDialog();

                // Both the class, with subclasses allowed, and the dialog id must match before the
                // views are deselected.
                if (dialog != null && dialogClass.isAssignableFrom(dialog.getClass())
                        && dialog.getDialogId() == dialogId) {
                    deselect(dialog.getContentView());
                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }

    /**
     * Wait until no dialogs are displayed on the screen.
     */
    public void waitForNoDialog() {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioContext) {
                return scenarioContext.getDialog() == null;
            }
        });
    }

    /**
     * Waits until the game is idle, checking once per second.
     */
    public void pause() {
        idleWait(1000);
    }

    public void checkpoint(final String filePrefix) {
        // Clears the selection, makes the views unfocusable again and waits until idle, then takes
        // the screenshot on the UI thread. For example, "final" becomes regression/final.png.
        checkScenarioThread();
        clearSelection();
        resetDisplay();
        pause();

        runSync(new Runnable() {
            @Override
            public void run() {
                checkRegression(filePrefix);
            }
        });
    }

    public void idleWait(int delay) {
        // Refuses the UI thread, because there runSync would run inline and the sleep would block
        // that thread.
        if (uiThread == Thread.currentThread()) {
            throw new RuntimeException("Cannot be called from ui thread!");
        }

        // Each round makes a no-op round trip through the event queue, sleeps for delay ms, makes
        // a second round trip and then checks isIdle. So with a delay of 1000 it waits at least
        // one second even when already idle; interrupts during the sleep are ignored.
        do {
            runSync(new Runnable() {
                @Override
                public void run() {
                    // No action, only a round trip through the event queue.
                }
            });
            try {
                Thread.sleep(delay);
            }
            catch (InterruptedException e) {
            }

            runSync(new Runnable() {
                @Override
                public void run() {
                    // No action, only a round trip through the event queue.
                }
            });
        } while (!isIdle());
    }

    public void clickViewById(final int viewId) {
        runSync(new Runnable() {
            @Override
            public void run() {
                performClick(viewId);
            }
        });
    }

    public ScenarioDriver waitForTestPlayer() {
        // Waits until idle first, then polls until setupTest has created the test player.
        pause();

        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner context) {
                return context.hasTestPlayer();
            }
        });

        return testPlayer;
    }

    public void tap(View view, Point point) {
        // Down and up are sent in two separate round trips, so other queued UI work can run
        // between them.
        pressDown(view, point);
        releaseUp(view, point);
    }

    public GameAction getAction() {
        checkScenarioThread();

        // If setupTest has not run yet, this blocks until it has, then returns the player's next
        // action.
        if (testPlayer == null) {
            waitForTestPlayer();
        }

        return testPlayer.nextAction();
    }

    public void clearSelection() {
        checkScenarioThread();
        runSync(new Runnable() {
            @Override
            public void run() {
                resetSelection();
            }
        });
    }

    public void waitForDialogModel(final ListenableNode node) {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioContext) {
                GameDialog dialog = scenarioContext.getDialog();
                // The root is compared by identity, so only a dialog built on this exact node
                // matches.
                return dialog != null && dialog instanceof GameTree
                        && ((GameTree) dialog).getRoot() == node;
            }
        });
    }

    void cancelCurrentDialog() {
        // Requires a dialog to be shown.
        getDialog().cancel();
    }

    public void waitForEnabledView(final int viewId) {
        waitUntil(new Condition<ScenarioRunner>() {
            @Override
            public boolean matches(ScenarioRunner scenarioRunner) {
                // Runs on the UI thread, since conditions are evaluated through runSync.
                View view = scenarioRunner.findView(viewId);

                if (view == null) {
                    return false;
                }

                // Walks up from the view while its parents are Views; the top of the hierarchy has
                // a parent that is not a View, which ends the loop. Any ancestor that is disabled,
                // invisible or gone fails the check.
                while (view != null) {
                    if (!view.isEnabled()) {
                        return false;
                    }

                    int visibility = view.getVisibility();
                    if (visibility == View.INVISIBLE || visibility == View.GONE) {
                        return false;
                    }

                    ViewParent parent = view.getParent();
                    view = (parent instanceof View) ? (View) parent : null;
                }

                // Only true if the view and all its parents are enabled and visible.
                return true;
            }
        });
    }

    void checkRegression(String filePrefix) {
        // Runs on the UI thread. Without a regression directory only a message is printed;
        // otherwise the screenshot is written to regressionPrefix/filePrefix.png and replaces any
        // earlier file.
        if (regressionPrefix == null) {
            System.err.println("ignoring regression check because no web-app registered");
        }
        else {
            String path = filePrefix + ".png";

            checkUiThread();
            Screenshot screenshot = null;

            if (activity != null) {
                screenshot = activity.takeScreenshot(1);
            }

            if (screenshot != null) {
                saveScreenshot(path, screenshot.getData());
            }
        }
    }

    void performClick(int viewId) {
        // A missing or disabled view throws. Since this runs inside runAction, the failure
        // interrupts the scenario thread and comes back out of runSync.
        View view = this.findView(viewId);

        if (view == null) {
            throw new RuntimeException("View not found: " + viewId);
        }

        if (!view.isEnabled()) {
            throw new RuntimeException("View not enabled: " + viewId);
        }

        view.performClick();
    }

    void resetSelection() {
        // Clears the selected state in the dialog and in the activity behind it; deselectAll skips
        // null roots.
        if (dialog != null) {
            deselectAll(dialog.getContentView());
        }

        if (activity != null) {
            deselectAll(activity.getRootView());
        }
    }

    void deselectAll(View view) {
        if (view == null) {
            return;
        }

        if (view.isSelected()) {
            view.setSelected(false);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vgroup = (ViewGroup) view;
            for (int i = 0; i < vgroup.getChildCount(); i++) {
                deselectAll(vgroup.getChildAt(i));
            }
        }
    }

    /**
     * Runs the action on the UI thread and wakes up the scenario thread
     * waiting for it in runSync.
     */
    void runAction(Runnable action) {
        checkUiThread();

        // This is the monitor runSync waits on, so it can only be entered once the scenario thread
        // is waiting. On failure, the scenario thread's stack is dumped and the thread is
        // interrupted before the exception is rethrown on the UI thread, so notify is skipped and
        // the wait ends through the interrupt.
        synchronized (action) {

            try {
                action.run();
            }
            catch (Throwable e) {
                failure = e;

                ThreadDumper.dump(scenarioThread, "Exception caught in action.run, scenario stack:");
                scenarioThread.interrupt();

                throw new RuntimeException(e);
            }

            action.notify();
        }
    }

    /**
     * Makes the activity and dialog views unfocusable and hides progress
     * indicators that are not seek bars.
     */
    void updateViews() {
        // Called through resetDisplay as part of each checkpoint.
        checkUiThread();

        if (activity != null) {
            disableInteraction(activity.getRootView());
        }

        if (dialog != null) {
            disableInteraction(dialog.getContentView());
        }
    }

    public void run() {
        checkScenarioThread();

        AdConfig.testMode = true;

        // Each report is one line, the type and the details, appended to the event file; with
        // empty details this gives "STARTED " followed by a newline.
        reportState("STARTED", "");

        try {
            scenario.run();

            // After the scenario's own steps, the runner waits until idle and saves the final
            // screenshot before reporting FINISHED.
            pause();

            checkpoint("final");

            reportState("FINISHED", "");

            if (activity != null && finishOnEnd) {
                runSync(new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
            }

            // These are cleared only on success; after a failure both fields keep their values.
            scenario = null;
            scenarioThread = null;
        }
        catch (Throwable ex) {
            // Any Throwable, including the RuntimeException thrown after abort, is reported as
            // ABORTED with the full stack trace as its details, so that entry spans several lines.
            System.err.println("CAUGHT EXCEPTION IN SCENARIO: " + ex.getMessage());
            ex.printStackTrace();
            StringWriter out = new StringWriter();

            ex.printStackTrace(new PrintWriter(out));
            reportState("ABORTED", out.toString());
        }
    }

    void disableInteraction(View view) {
        // Applied to the whole tree. Every view is made unfocusable, and ProgressBars are hidden
        // unless they are seek bars; AbsSeekBar extends ProgressBar, so the second test is what
        // keeps seek bars visible.
        checkUiThread();
        view.setFocusable(false);

        if (view instanceof ProgressBar && !(view instanceof AbsSeekBar)) {
            ProgressBar progress = (ProgressBar) view;
            progress.setVisibility(View.INVISIBLE);
        }

        if (view instanceof ViewGroup) {
            ViewGroup vgroup = (ViewGroup) view;
            int count = vgroup.getChildCount();
            for (int i = 0; i < count; i++) {
                disableInteraction(vgroup.getChildAt(i));
            }
        }
    }

    void sendDown(View view, Point point) {
        // downTime and eventTime are both now, and metaState is 0. The event goes straight to
        // onTouchEvent without normal dispatch, and it is recycled afterwards, so the view must
        // not keep a reference to it.
        long now = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point.x, point.y,
                0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void sendMove(View view, Point point) {
        long now = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, point.x, point.y,
                0);
        view.onTouchEvent(event);
        event.recycle();
    }

    void sendUp(View view, Point point) {
        long now = System.currentTimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, point.x, point.y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    public void setupTest() {
        // Builds a seat 0 chain: a controller, a turn tracker, a managed session on the current
        // game view, an ActionDispatcher around the session, and a ScenarioPlayer attached to that
        // dispatcher. Once testPlayer is set, hasTestPlayer becomes true, which is what
        // waitForTestPlayer polls for.
        GameMatch game = getGame();

        SeatController control = new SeatController(game, game.getModel(), 0);

        MoveTurnTracker move = new MoveTurnTracker(control);

        final ManagedSession session = new ManagedSession(game.getModel(), 0, getGameView(), move,
                control);

        actionSequence = new ActionDispatcher(session);

        testPlayer = new ScenarioPlayer(null, eventQueue, waitList);

        testPlayer.attach(actionSequence);
    }

    /**
     * Set the text of the view with the given id to the new value.
     *
     * @param viewId the unique id of the view
     * @param text the new text of the view
     */
    public void setText(final int viewId, final String text) {
        runSync(new Runnable() {
            @Override
            public void run() {
                // A view that is not a TextView throws on the UI thread, and the failure is passed
                // back through runAction like any other.
                TextView textView = (TextView) findView(viewId);
                textView.setText(text);
            }
        });
    }

    /**
     * Reports a scenario state; must be called from the scenario thread.
     *
     * @param type the state, like "STARTED", "FINISHED" or "ABORTED"
     * @param details additional details
     * @return always true
     */
    public boolean reportState(String type, String details) {
        // The thread is checked inline instead of through checkScenarioThread, so the aborted flag
        // is not tested and an ABORTED line can still be written after abort.
        if (Thread.currentThread() != scenarioThread) {
            throw new IllegalStateException("Must be called from scenario thread");

        }
        if (eventFile != null) {
            write(new File(eventFile), (type + " " + details + "\n").getBytes(), true);
        }
        return true;
    }

    public void dispose() {
        // Disposes of the dispatcher made by setupTest. Afterwards hasTestPlayer is false, and
        // getAction waits until setupTest runs again.
        if (actionSequence != null) {
            actionSequence.dispose();
        }

        actionSequence = null;
        testPlayer = null;
    }
}
