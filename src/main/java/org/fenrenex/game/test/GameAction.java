/*
 * Four actions a seat can be asked to take, with no state.
 */
package org.fenrenex.game.test;

/**
 * What a seat is asked to do next: move, resume after a suspend, continue after a game, or end.
 */
public enum GameAction {
	MOVE, RESUME, CONTINUE, END_SESSION
}
