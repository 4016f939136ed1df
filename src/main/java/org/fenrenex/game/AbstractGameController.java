/*
 * Provides a base for a game's rule processor: it owns the model, listens to the model's public
 * stage events, and steers the model's target stage, which the server controller reads through
 * getStage. Each move runs twice, first against the move source as a rules check and then against
 * this controller to apply it. Only a move that passes both becomes the public last move. Stage
 * requests are merged with Stage.min, and markDone resets the target to DONE.
 */
package org.fenrenex.game;

import observers.CancelGroup;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageAdapter;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.MoveTarget;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;

/**
 * Template implementation for a game controller.
 */
public abstract class AbstractGameController<M extends GameModel<?, ?, ?>> extends StageAdapter
        implements GameProcessor<M>, MoveTarget {

    private final M model;

    /** Cancellable resources are collected here. */
    private final CancelGroup disposables;

    public AbstractGameController(M model) {
        this.model = model;
        this.disposables = new CancelGroup();
        // The registration is kept so that dispose can cancel it.
        this.disposables.add(model.getPublicModel().registerStageListener(this));
        // Starts with the target at DONE, meaning no stage change is requested.
        markDone();
    }

    private void transitionStage(Stage targetStage) {
        model.setTargetStage(Stage.min(model.getTargetStage(), targetStage));
    }

    // ========================================================================

    @Override
    public MoveResult processMove(int seat, Move move) {
        // Check the move against the move source first
        MoveResult result = move.execute(seat, getMoveSource());
        if (result.isSucceeded()) {
            // Now actually make the move
            result = move.execute(seat, this);
            if (result.isSucceeded()) {
                model.getPublicModel().setLastMove(new PlayerMove(seat, move, result));
            } else {
                // The rules check passed but applying the move failed; the result is still
                // returned and no last move is set.
                System.err.println("WARNING: ILLEGAL MOVE ACCEPTED BY RULES " + move + ": " + result);
            }
        } else {
            System.err.println("WARNING: ILLEGAL MOVE REJECTED BY RULES " + move + ": " + result);
        }
        return result;
    }

    @Override
    public void markDone() {
        model.setTargetStage(Stage.DONE);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public Stage getStage() {
        return model.getTargetStage();
    }

    @Override
    public void dispose() {
        disposables.cancelAll();
    }

    @Override
    public int findSeat(PlayerInfo player, PlayerOptions options) {
        int seat = options.getPreferredSeat();
        TableModel table = model.getPublicModel().getTableModel();
        // A preferred seat of -1 means no preference. If the preferred seat is taken, the lowest
        // free seat is used instead: with seat 2 preferred but taken and seat 0 taken, seat 1 is
        // returned.
        if (seat != -1 && table.getPlayerInfo(seat) == null) {
            return seat;
        }
        int count = model.getPlayerCount();
        for (int i = 0; i < count; ++i) {
            seat = i;
            if (table.getPlayerInfo(seat) == null) {
                return seat;
            }
        }
        // Reached only when every seat from 0 to the player count minus one is occupied.
        throw new RuntimeException("No seat available");
    }

    @Override
    public void startSession() {
        transitionStage(Stage.SESSION);
    }

    public void startGame() {
        transitionStage(Stage.GAME);
    }

    public void startMatch() {
        transitionStage(Stage.MATCH);
    }

    public void startRound() {
        transitionStage(Stage.ROUND);
    }

    @Override
    public boolean isRestartable() {
        // SuspendingServerController suspends absent players only when this returns true.
        return false;
    }

}
