package org.fenrenex.game.lifecycle;

import observers.Prioritized;

/**
 * Splits each transition into one no-op callback per stage and direction, so subclasses override
 * only what they need.
 */
public class StageAdapter implements  TransitionListener, Prioritized {

    /**
     * Every adapter reports priority 0.
     */
    private final int order = 0;

    @Override
    public int getPriority() {
        return order;
    }

    public StageAdapter() {
    }

    @Override
    public void onStageTransition(StageTransition transition) {
        // Transitions other than START and END are ignored.
        switch (transition.getTransition()) {
        case START:
            stageStarted(transition.getStage());
            break;
        case END:
            stageEnded(transition.getStage());
            break;
        default:
            break;
        }
    }

    /**
     * NONE and DONE have no end callback and raise a RuntimeException.
     */
    protected void stageEnded(Stage stage) {
        switch (stage) {
        case SESSION:
            onSessionEnded();
            break;
        case MATCH:
            onMatchEnded();
            break;
        case GAME:
            onGameEnded();
            break;
        case ROUND:
            onRoundEnded();
            break;
        case TURN:
            onTurnEnded();
            break;
        case MOVE:
            onMoveEnded();
            break;
        default:
            throw new RuntimeException("illegal stage: " + stage);
        }
    }

    /**
     * NONE and DONE have no start callback and raise a RuntimeException.
     */
    protected void stageStarted(Stage stage) {
        switch (stage) {
        case SESSION:
            onSessionStarted();
            break;
        case MATCH:
            onMatchStarted();
            break;
        case GAME:
            onGameStarted();
            break;
        case ROUND:
            onRoundStarted();
            break;
        case TURN:
            onTurnStarted();
            break;
        case MOVE:
            onMoveStarted();
            break;
        default:
            throw new RuntimeException("illegal stage: " + stage);
        }
    }

    protected void onGameEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onGameStarted() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onMatchEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onMatchStarted() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onMoveEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onMoveStarted() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onRoundEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onRoundStarted() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onSessionEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onSessionStarted() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onTurnEnded() {
        // EMPTY - to be overridden by subclasses
    }

    protected void onTurnStarted() {
        // EMPTY - to be overridden by subclasses
    }

}
