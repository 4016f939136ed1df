/*
 * Records player moves in segments, one list per game. startSegment opens a new list, and addMove
 * appends to the newest list, creating a first segment if none exists yet. getHistory returns the
 * internal list itself, and getLastMoves returns the newest inner list itself, so callers see
 * later changes.
 */
package org.fenrenex.game.history;

import java.util.ArrayList;
import java.util.List;

import org.fenrenex.game.move.PlayerMove;

public class MoveHistory {

    /**
     * The moves are split into segments.
     * Each segment holds the moves of a game.
     */
    private final List<List<PlayerMove>> moves = new ArrayList<>();

    public List<PlayerMove> getLastMoves() {
        if (moves.size() == 0) {
            // With no segments, a new empty list is returned, so adding to it records nothing in
            // this history.
            return new ArrayList<>();
        }
        return moves.get(moves.size() - 1);
    }

    public List<List<PlayerMove>> getHistory() {
        return moves;
    }

    public void addMove(PlayerMove move) {
        if (moves.size() == 0) {
            startSegment();
        }
        moves.get(moves.size() - 1).add(move);

    }

    public void clear() {
        moves.clear();
    }

    public void setHistory(List<List<PlayerMove>> list) {
        clear();
        moves.addAll(list);

    }

    public void startSegment() {
        moves.add(new ArrayList<PlayerMove>());
    }
}
