/*
 * Sole euchre variant, seating four players.
 */
package org.fenrenex.games.card.euchre;

import org.fenrenex.game.GameVariant;

public enum EuchreVariant implements GameVariant
{
	EUCHRE;
	@Override
	public long getVariantId()
	{
		// EUCHRE has ordinal 0, so its id is the base constant itself.
		return 8218770690875064320L + (ordinal() << 16);
	}
	@Override
	public int getSeatCount()
	{
		return 4;
	}
	
}
