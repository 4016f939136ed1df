/*
 * Keeps a table's game options and its per-seat player options and info in arrays indexed by seat
 * number, and holds the TableKey listeners in an observer list. Only the options and the arrays
 * are serialized. The seat arrays come from the int constructor or from setGameOptions. One of the
 * two must run before player info is read or set, because otherwise the arrays are null.
 */
package org.fenrenex.game.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import observers.Cancelable;
import observers.ObserverList;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.PlayerOptions;

public class TableModelImpl implements TableModel, Serializable
{
	private static final long serialVersionUID = -4916395089180242399L;

	private transient ObserverList<TableKey> listeners;

	private GameOptions gameOptions;

	private PlayerOptions[] playerOptions;

	private PlayerInfo[] playerInfo;

	public TableModelImpl()
	{
		initListeners();
	}

	private void initListeners()
	{
		listeners = new ObserverList<>(TableKey.class);
	}

	// The observer list is transient, so it is rebuilt after deserialization.
	private void readObject(ObjectInputStream aInputStream)
			throws IOException, ClassNotFoundException
	{
		aInputStream.defaultReadObject();
		initListeners();
	}

	@Override
	public Cancelable registerListener(TableKey listener)
	{
		return listeners.register(listener);
	}

	@Override
	public TableKey getListener()
	{
		return listeners.getProxy();
	}

	@Override
	public void setGameOptions(GameOptions gameOptions)
	{
		this.gameOptions = gameOptions;
		// New arrays of the options' seat count replace the old ones, so any player info set
		// before this call is lost.
		int seatCount = gameOptions.getSeatCount();
		playerOptions = new PlayerOptions[seatCount];
		playerInfo = new PlayerInfo[seatCount];
	}

	@Override
	public PlayerInfo getPlayerInfo(int seat)
	{
		return playerInfo[seat];
	}

	@Override
	public void setPlayerInfo(int seat, PlayerInfo info)
	{
		playerInfo[seat] = info;
	}

	@Override
	public GameOptions getGameOptions()
	{
		return gameOptions;
	}

	public TableModelImpl(int nSeats)
	{
		// Calls this() first so the listener list exists before the arrays are sized.
		this();
		this.playerOptions = new PlayerOptions[nSeats];
		this.playerInfo = new PlayerInfo[nSeats];
	}

}
