/*
 * Two card colours, black and red, with no state of their own.
 */
package org.fenrenex.card;

public enum SuitColor {
  BLACK, RED
}
