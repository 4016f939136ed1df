/*
 * Two constants, with START declared before END.
 */
package org.fenrenex.game.lifecycle;

/**
 * Direction of a stage transition: a stage is entered or left.
 */
public enum Transition {
    START, END
}
