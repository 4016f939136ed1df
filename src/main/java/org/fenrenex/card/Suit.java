/*
 * Lists the four suits, each holding the one-letter abbreviation used both when parsing and when
 * printing. Declaration order fixes the ordinals that Card uses as table rows, so reordering
 * constants changes card lookup.
 */
package org.fenrenex.card;

public enum Suit {

  /**
   * The spades.
   */
  SPADES("S"),

  /**
   * The hearts.
   */
  HEARTS("H"),

  /**
   * The clubs.
   */
  CLUBS("C"),

  /**
   * The diamonds.
   */
  DIAMONDS("D");

  /**
   * Linear scan with exact, case-sensitive matching; "h" or an empty string throws a
   * RuntimeException instead of returning null.
   */
  public static Suit ofAbbr(String str) {
    for (Suit s : Suit.values()) {
      if (s.abbr.equals(str)) { return s; }
    }
    throw new RuntimeException("illegal suit spec: " + str);
  }

  private final String abbr;

  private Suit(String abbr) {
    this.abbr = abbr;
  }

  public SuitColor color() {
    if (this == SPADES || this == CLUBS) {
      return SuitColor.BLACK;
    } else {
      return SuitColor.RED;
    }
  }

  /**
   * @return the other suit of the same colour
   */
  public Suit opposite() {
    // The pairs are symmetric, so applying opposite twice returns the starting suit, and the
    // result always has the same color as this suit.
    switch (this) {
    case SPADES:
      return CLUBS;
    case HEARTS:
      return DIAMONDS;
    case CLUBS:
      return SPADES;
    case DIAMONDS:
      return HEARTS;
    default:
      throw new RuntimeException(toString());
    }
  }

  @Override
  public String toString() {
    return abbr;
  }
}
