/*
 * Seating callback that receives the player's info, seat number and options.
 */
package org.fenrenex.game.table;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.option.PlayerOptions;

/**
 * Listens to a table: told when a player takes a seat.
 */
public interface TableKey
{
	void onPlayerSeated(PlayerInfo info, int seat, PlayerOptions options);
}
