/*
 * Stores a game's public state plus two transient observer lists, one of TransitionListener and
 * one of Activatable. A new instance starts at Stage.NONE with an empty past-move list and a fresh
 * StageCounterImpl. It has no target stage, last move or table model, and active is false.
 * lastMove is its own field and is not appended to pastMoves here. Both observer lists are rebuilt
 * empty on construction and after deserialization.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.game.lifecycle.Activatable;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.lifecycle.TransitionListener;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.table.TableModel;

public class PublicModelImpl implements PublicModel, Serializable {

    private static final long serialVersionUID = -4939293802848783631L;

    private transient ObserverList<Activatable> moveHolder;

    private transient ObserverList<TransitionListener> stageHolder;

    private PlayerMove lastMove;

    private TableModel tableModel;

    private Stage targetStage;

    private Stage stage;

    /**
     * Final, so the list object stays the same for the model's lifetime, and a reference obtained
     * from getPastMoves keeps seeing later changes.
     */
    private final List<PlayerMove> pastMoves;

    private boolean active;

    private StageCounter stageCounter;

    public PublicModelImpl() {
        initHolders();

        // Starts at NONE rather than null, so getStage returns a stage before any setStage call.
        // setStage itself does not reject null.
        stage = Stage.NONE;

        pastMoves = new ArrayList<PlayerMove>();

        // Created up front. Because setStageCounter refuses null, the counter cannot become null
        // through the setter.
        stageCounter = new StageCounterImpl();
    }

    private void initHolders() {
        moveHolder = new ObserverList<Activatable>(Activatable.class);
        stageHolder = new ObserverList<TransitionListener>(TransitionListener.class);
    }

    /**
     * Restores listener list to normal state when the model is
     * de-serialized.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // defaultReadObject restores stage, moves, table and counter. The transient listener lists
        // come back null and are recreated empty here, so earlier registrations are dropped.
        in.defaultReadObject();
        initHolders();
    }

    @Override
    public void setTargetStage(Stage targetStage) {
        this.targetStage = targetStage;
    }

    @Override
    public Stage getTargetStage() {
        return targetStage;
    }

    @Override
    public Cancelable registerStageListener(TransitionListener stageListener) {
        return stageHolder.register(stageListener);
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    @Override
    public PlayerMove getLastMove() {
        return lastMove;
    }

    @Override
    public void setLastMove(PlayerMove lastMove) {
        this.lastMove = lastMove;
    }

    @Override
    public StageCounter getStageCounter() {
        return stageCounter;
    }

    @Override
    public TableModel getTableModel() {
        return tableModel;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @Override
    public List<PlayerMove> getPastMoves() {
        // Returns the live list, not a copy, so adding to it changes this model's past moves
        // directly.
        return pastMoves;
    }

    @Override
    public TransitionListener getStageListener() {
        return stageHolder.getProxy();
    }

    @Override
    public Activatable getMoveListener() {
        return moveHolder.getProxy();
    }

    @Override
    public Cancelable registerMoveListener(Activatable moveListener) {
        return moveHolder.register(moveListener);
    }

    @Override
    public void setTableModel(TableModel tableModel) {
        this.tableModel = tableModel;
    }

    @Override
    public void setStageCounter(StageCounter stageCounter) {
        // Rejects null with an unchecked RuntimeException and leaves the previous counter in
        // place.
        if (stageCounter == null) {
            throw new RuntimeException("stage counter null?");
        }
        this.stageCounter = stageCounter;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public String toString() {
        // Prints the whole past-move list, so the output grows with every move stored in it.
        return "PublicModelImpl[stageCounter=" + stageCounter + ", tableModel=" + tableModel + ", stage=" + stage
                + ", targetStage=" + targetStage + ", active=" + active + ", lastMove=" + lastMove + ", pastMoves="
                + pastMoves + "]";
    }

}
