/*
 * Adapter that forwards each seating event unchanged to the abstract playerChanged, so subclasses
 * handle seat changes in one method.
 */
package org.fenrenex.game.table;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.PlayerOptions;

/**
 * A table listener that hands each seated player to playerChanged.
 */
public abstract class PlayerTableListener implements TableKey
{
	@Override
	public void onPlayerSeated(PlayerInfo info, int seat, PlayerOptions options)
	{
		playerChanged(info, seat, options);
	}

	public abstract void playerChanged(PlayerInfo info, int seat, PlayerOptions options);
}
