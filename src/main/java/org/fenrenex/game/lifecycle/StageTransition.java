/*
 * Pairs each stage from SESSION to MOVE with a START and an END transition. This gives twelve
 * constants, ordered start then end for each stage, outer stage first. The static of method maps a
 * stage and a transition back to their constant, and listeners read getStage and getTransition to
 * dispatch on it.
 */
package org.fenrenex.game.lifecycle;

public enum StageTransition {

    SESSION_START(Stage.SESSION, Transition.START), 
    SESSION_END(Stage.SESSION, Transition.END), 
    MATCH_START(Stage.MATCH, Transition.START), 
    MATCH_END(Stage.MATCH,
            Transition.END), GAME_START(Stage.GAME, Transition.START), GAME_END(
            Stage.GAME, Transition.END), ROUND_START(Stage.ROUND,
            Transition.START), ROUND_END(Stage.ROUND, Transition.END), TURN_START(
            Stage.TURN, Transition.START), TURN_END(Stage.TURN, Transition.END), MOVE_START(
            Stage.MOVE, Transition.START), MOVE_END(Stage.MOVE, Transition.END), ;

    /**
     * Uses nested switches on stage and then transition, e.g. of(GAME, END) returns GAME_END. A
     * null stage makes the outer switch throw NullPointerException.
     */
    public static StageTransition of(Stage stage, Transition transition) {
        switch (stage) {
        case SESSION:
            switch (transition) {
            case START:
                return SESSION_START;
            case END:
                return SESSION_END;
            default:
                break;
            }
            break;
        case MATCH:
            switch (transition) {
            case START:
                return MATCH_START;
            case END:
                return MATCH_END;
            default:
                break;
            }
            break;
        case GAME:
            switch (transition) {
            case START:
                return GAME_START;
            case END:
                return GAME_END;
            default:
                break;
            }
            break;
        case ROUND:
            switch (transition) {
            case START:
                return ROUND_START;
            case END:
                return ROUND_END;
            default:
                break;
            }
            break;
        case TURN:
            switch (transition) {
            case START:
                return TURN_START;
            case END:
                return TURN_END;
            default:
                break;
            }
            break;
        case MOVE:
            switch (transition) {
            case START:
                return MOVE_START;
            case END:
                return MOVE_END;
            default:
                break;
            }
            break;
        default:
            break;
        }
        // Reached for NONE, for DONE, or for a transition other than START and END; the message
        // names both values, e.g. no stage transition for DONE.START.
        throw new IllegalArgumentException("no stage transition for " + stage
                + "." + transition);
    }

    /**
     * Each constant's stage and direction are fixed by the private constructor and never change.
     */
    private final Stage stage;

    private final Transition transition;

    private StageTransition(Stage stage, Transition transition) {
        this.stage = stage;
        this.transition = transition;
    }

    public Stage getStage() {
        return stage;
    }

    public Transition getTransition() {
        return transition;
    }
}
