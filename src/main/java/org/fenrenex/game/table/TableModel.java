/*
 * Declares a table's shared state: game options, player info by seat index, and TableKey listeners
 * that are registered and can later be cancelled.
 */
package org.fenrenex.game.table;

import observers.Cancelable;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;

public interface TableModel
{
	public Cancelable registerListener(TableKey listener);

	public TableKey getListener();

	public void setGameOptions(GameOptions gameOptions);
	
	public PlayerInfo getPlayerInfo(int seat);

	public void setPlayerInfo(int seat, PlayerInfo info);

	public GameOptions getGameOptions();
}
