/*
 * One constant, NEW, is the only state declared for a match.
 */
package org.fenrenex.match;

/**
 * Lifecycle of a match.
 */
public enum MatchState {
    NEW
}
