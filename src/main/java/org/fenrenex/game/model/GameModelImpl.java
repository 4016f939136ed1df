/*
 * Holds one game's state as a hidden part, a public part and an array of private parts indexed by
 * seat, so the player count is that array's length. Stage, target stage, last move, options and
 * table queries are forwarded to the public part. Model-change and lifecycle listeners live in
 * transient observer lists that both constructors and deserialization rebuild empty, so
 * registrations never survive serialization and must be made again after a reload. clearModels
 * resyncs the hidden random generator and then each seat's private generator.
 */
package org.fenrenex.game.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import observers.Cancelable;
import observers.ObserverList;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.lifecycle.ProgressListener;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.util.RandomGenerator;

/**
 * The model of a game, made up of a hidden model, a public model and one
 * private model per player.
 */
public abstract class GameModelImpl<Hidden extends HiddenModel, Public extends PublicModel, Private extends PrivateModel>
        implements GameModel<Hidden, Public, Private>, Serializable {

    private static final long serialVersionUID = -7862342959717149223L;

    /**
     * Observers for game models.
     */
    private transient ObserverList<ModelListener> modelListeners;

    /**
     * Observers for {@link ProgressListener}s.
     */
    private transient ObserverList<ProgressListener> lifecycleHolder;

    private LocalModel[] localModels;

    private Hidden hiddenModel;

    private Public publicModel;

    /**
     * Indexed by seat. The constructor stores the caller's array reference itself, so later writes
     * to that array show up here.
     */
    private Private[] privateModels;

    /**
     * Builds only the listener lists and leaves all three models null. Methods that reach into the
     * public or hidden model then throw NullPointerException until fields are set by the
     * three-argument constructor.
     */
    protected GameModelImpl() {
        initHolders();
    }

    private void initHolders() {
        modelListeners = new ObserverList<>(ModelListener.class);
        lifecycleHolder = new ObserverList<>(ProgressListener.class);
    }

    /**
     * Restores properties.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Deserialization runs no constructor of this class, so the transient lists come back
        // null. initHolders must follow defaultReadObject to recreate them empty; listeners
        // registered before saving are lost.
        in.defaultReadObject();
        initHolders();
    }

    @Override
    public void setTargetStage(Stage targetStage) {
        publicModel.setTargetStage(targetStage);
    }

    @Override
    public Stage getTargetStage() {
        return publicModel.getTargetStage();
    }

    /**
     * Falls back to "-" when the table model returns no PlayerInfo for the seat, so callers always
     * get a non-null string unless the stored name itself is null.
     */
    public String getPlayerName(int seat) {
        PlayerInfo playerInfo = getPublicModel().getTableModel().getPlayerInfo(seat);
        if (playerInfo == null) {
            return "-";
        }
        return playerInfo.getName();
    }

    @Override
    public Stage getStage() {
        return getPublicModel().getStage();
    }

    @Override
    public int getPlayerCount() {
        // One private model per seat. With four entries, seats 0 to 3 are valid for
        // getPrivateModel.
        return privateModels.length;
    }

    @Override
    public GameSeed getGameId() {
        return GameSeed.fromModel(this);
    }

    @Override
    public PlayerMove getLastMove() {
        return publicModel.getLastMove();
    }

    @Override
    public GameOptions getOptions() {
        return getTableModel().getGameOptions();
    }

    @Override
    public void endStage() {
        // Sends onGameEnd through the proxy of the lifecycle observer list; beginStage does the
        // same with onGameStart.
        lifecycleHolder.getProxy().onGameEnd();
    }

    @Override
    public void clearModels() {
        // The hidden generator is resynced with syncMinor first, then each seat's generator with
        // syncMajor in seat order. A seat whose private model has no generator set throws
        // NullPointerException part way through the loop.
        hiddenModel.getRandomGenerator().syncMinor();

        int playerCount = getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            privateModels[i].getRandomGenerator().syncMajor();
        }
    }

    @Override
    public Public getPublicModel() {
        return publicModel;
    }

    @Override
    public void notifyModelChanged() {
        modelListeners.getProxy().onModelChanged();
    }

    @Override
    public Private getPrivateModel(int seat) {
        // No bounds check: a seat outside 0 to getPlayerCount() minus 1 throws
        // ArrayIndexOutOfBoundsException.
        return privateModels[seat];
    }

    @Override
    public void beginStage() {
        lifecycleHolder.getProxy().onGameStart();
    }

    @Override
    public Cancelable registerLifecycle(ProgressListener listener) {
        return lifecycleHolder.register(listener);
    }

    @Override
    public Hidden getHiddenModel() {
        return hiddenModel;
    }

    public RandomGenerator getRandomGenerator() {
        return hiddenModel.getRandomGenerator();
    }

    public TableModel getTableModel() {
        return publicModel.getTableModel();
    }

    @Override
    public String toString() {
        // Serializes the whole model to JSON on every call. An IOException is rethrown unchecked,
        // so toString itself can throw.
        JsonSerializer jsonSerializer = new JsonSerializer();
        try {
            return jsonSerializer.toJson(this);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public GameModelImpl(Hidden hiddenModel, Public publicModel, Private[] privateModels) {
        // this() creates the listener lists before the models are stored.
        this();

        this.hiddenModel = hiddenModel;
        this.publicModel = publicModel;
        this.privateModels = privateModels;
    }

}
