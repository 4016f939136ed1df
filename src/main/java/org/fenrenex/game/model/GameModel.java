package org.fenrenex.game.model;

import observers.Cancelable;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.ProgressListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;

/**
 * The model of a game, made up of a hidden model, a public model and one
 * private model per player.
 */
public interface GameModel<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel> {

    void setTargetStage(Stage targetStage);

    Stage getTargetStage();

    Stage getStage();

    int getPlayerCount();

    PlayerMove getLastMove();

    GameOptions getOptions();

    void endStage();

    /**
     * In GameModelImpl this only resyncs the random generators; no model state is reset.
     */
    void clearModels();

    Public getPublicModel();

    void notifyModelChanged();

    /**
     * seat runs from 0 to getPlayerCount() - 1.
     */
    Private getPrivateModel(int seat);

    boolean isSeatActive(int seat);

    void beginStage();

    Cancelable registerLifecycle(ProgressListener lifecycleListener);

    Hidden getHiddenModel();

    /**
     * Identifies the game across reloads: the initial seeds of its random generators.
     */
    GameSeed getGameId();

}
