/*
 * Thirteen card faces, each holding a one-character abbreviation. toString returns the
 * abbreviation, and ofAbbr finds it by a linear search over values().
 */
package org.fenrenex.card;

/**
 * The faces in ascending rank; the declaration order is used as an index by Card.of and as the
 * rank order by the comparators.
 */
public enum Face {

  TWO("2"), THREE("3"), FOUR("4"), FIVE("5"), SIX("6"), SEVEN("7"), EIGHT("8"), NINE("9"),
  TEN("T"), JACK("J"), QUEEN("Q"), KING("K"), ACE("A");

  /**
   * Exact, case-sensitive match on the abbreviation. Anything else throws.
   */
  public static Face ofAbbr(String str) {
    // Searches all thirteen values. A null argument fails every equals check and so ends in the
    // exception.
    for (Face f : Face.values()) {
      if (f.abbr.equals(str)) { return f; }
    }
    throw new RuntimeException("illegal face spec: " + str);
  }

  private final String abbr;

  private Face(String abbr) {
    this.abbr = abbr;
  }

  /**
   * Card.toString and Card.parse rely on this being the one-character abbreviation.
   */
  @Override
  public String toString() {
    return abbr;
  }
}
