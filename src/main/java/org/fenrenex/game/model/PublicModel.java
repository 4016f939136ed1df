/*
 * Shared state of a game: current and target stage, last and past moves, table model, an active
 * flag and a stage counter. Observers can register for stage transitions and for moves as
 * Activatable. Every stored value has a setter except past moves, which are reached through the
 * list getPastMoves returns.
 */
package org.fenrenex.game.model;

import java.util.List;

import observers.Cancelable;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public interface PublicModel {
    
    void setTargetStage(Stage targetStage);

    Stage getTargetStage();

    Cancelable registerStageListener(TransitionListener stageListener);

    Stage getStage();
    
    PlayerMove getLastMove();

    void setLastMove(PlayerMove lastMove);

    StageCounter getStageCounter();

    TableModel getTableModel();

    boolean isActive();

    void setStage(Stage stage);

    List<PlayerMove> getPastMoves();

    TransitionListener getStageListener();

    Activatable getMoveListener();

    Cancelable registerMoveListener(Activatable moveListener);

    void setTableModel(TableModel tableModel);

    void setStageCounter(StageCounter stageCounter);

    void setActive(boolean active);
}
