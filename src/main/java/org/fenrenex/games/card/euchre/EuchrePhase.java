/*
 * Hand phases that EuchreRules moves through, listed in the order they occur.
 */
package org.fenrenex.games.card.euchre;

public enum EuchrePhase
{
	ACCEPT_TRUMP, SELECT_TRUMP, GO_ALONE, DISCARD, PLAY
}
