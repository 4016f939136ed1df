/*
 * Pairs a game's moves, as a list of move lists, with its model.
 */
package org.fenrenex.gamestore.client;

import java.util.List;

import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.PlayerMove;

public class GameRecord
	{
	private final List<List<PlayerMove>> moves;

	private final GameModel<?, ?, ?> model;

	/**
	 * Only moves and model are kept, as given; size, duration and seed are accepted but not
	 * stored.
	 */
	public GameRecord(int size, long duration, GameSeed seed, List<List<PlayerMove>> moves, GameModel<?, ?, ?> model)
		{
		this.moves = moves;
		this.model = model;
		}

	public GameModel<?, ?, ?> getModel()
		{
		return model;
		}

	public List<List<PlayerMove>> getMoves()
		{
		return moves;
		}
	}
