/*
 * Serializable empty base that concrete option sets extend to carry their fields.
 */
package org.fenrenex.game.option;

import java.io.Serializable;

public class OptionsImpl implements Options, Serializable {
	private static final long serialVersionUID = -8536479318774400800L;
}
