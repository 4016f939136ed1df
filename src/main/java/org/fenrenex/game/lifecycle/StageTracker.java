/*
 * Checks that stage start and end notifications arrive in nesting order, and throws a
 * RuntimeException when they do not. The first transition only seeds currentStage and marks the
 * tracker active. Later transitions go through StageAdapter's dispatch into the overridden
 * stageStarted and stageEnded, which keep currentStage as the innermost open stage.
 */
package org.fenrenex.game.lifecycle;

/**
 * Tracks stage transitions and fails when they arrive out of order.
 *
 */
public class StageTracker extends StageAdapter implements Activatable {

    /**
     * The innermost stage currently open; it stays null until the first transition arrives.
     */
    private Stage currentStage;

    private final String name;

    /**
     * True until the first transition; while it is set, activate and deactivate skip their
     * double-call checks.
     */
    private boolean pending;

    private boolean active;

    public StageTracker(String name) {
        this.name = name;
        this.pending = true;
        this.active = false;
    }

    private static void fail(String msg) {
        throw new RuntimeException(msg);
    }

    private void failWithContext(String context, String text) {
        fail((name == null ? "" : name + " - ") + context + ": " + text);
    }

    private void checkActive(String context) {
        if (!active) {
            failWithContext(context, "not active.");
        }
    }

    private void checkNotEnded(String context, Stage stage) {
        if (isReached(stage)) {
            failWithContext(context, stage + " not ended.");
        }
    }

    private void checkCurrent(String context, Stage stage) {
        if (stage != currentStage) {
            failWithContext(context, stage + " not the current stage ("
                    + currentStage + ").");
        }
    }

    private boolean isReached(Stage stage) {
        return currentStage.compareTo(stage) >= 0;
    }

    @Override
    public void onStageTransition(StageTransition transition) {
        if (pending) {
            if (transition.getTransition() == Transition.END) {
                // Seeding from an end treats that stage as open and its parent as current, e.g. a
                // first TURN_END sets currentStage to ROUND.
                currentStage = transition.getStage().previous();
            } else {
                currentStage= transition.getStage();
            }
            this.active = true;
            this.pending = false;
        } else {
            super.onStageTransition(transition);
        }
        // Runs after the transition is handled, so a deactivated tracker still updates
        // currentStage before this call throws.
        checkActive("stageTransition");
    }

    @Override
    public void deactivate() {
        if (!active && !pending) {
            fail("deactivated: already inactive");
        }
        active = false;
    }

    @Override
    public void activate() {
        if (active && !pending) {
            fail("activated: already active");
        }
        active = true;
    }

    @Override
    public void stageEnded(Stage stage) {
        final String context = stage.toString().toLowerCase() + "Ended";
        // An end is accepted only for the innermost open stage, and afterwards its parent becomes
        // current, e.g. ROUND_END with currentStage ROUND leaves GAME.
        checkCurrent(context, stage);
        if (stage != Stage.MOVE) {
            checkNotEnded(context, stage.next());
        }
        currentStage = stage.previous();
    }

    @Override
    public void stageStarted(Stage stage) {
        final String context = stage.toString().toLowerCase() + "Started";
        // A start is accepted only directly inside its parent, e.g. TURN_START needs currentStage
        // ROUND and then makes TURN current.
        checkCurrent(context, stage.previous());
        currentStage = stage;
    }

}
