/*
 * Player options whose preferred seat starts at -1; nothing in this class changes it, so a new
 * instance reports -1.
 */
package org.fenrenex.game.option;

public class PlayerOptionsImpl extends OptionsImpl implements PlayerOptions {
	private static final long serialVersionUID = 329056288657658538L;

	private int preferredSeat = -1;

	@Override
	public int getPreferredSeat() {
		return preferredSeat;
	}
}
