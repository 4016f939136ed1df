package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.rating.Ratings;

/**
 * Creates the controller, the ratings and the model of a game.
 */
public interface GameFactory<G extends GameProcessor<M>, M extends GameModel<?, ?, ?>> {

    /**
     * Builds the processor that applies moves to the given model.
     */
    public G createController(M model);

    /**
     * Ratings are created per lifecycle stage.
     */
    public Ratings<M> createRatings(Stage stage);
    
    /**
     * The model is built from the chosen options.
     */
    public M createModel(GameOptions options);

}
