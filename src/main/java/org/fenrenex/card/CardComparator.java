package org.fenrenex.card;

import java.util.Comparator;

/**
 * A comparator for card objects. These comparators should compare cards based
 * on the suit and card order within the suit, and place the face-down card
 * above (or below) all the other cards.
 */
public abstract class CardComparator implements Comparator<Card> {

  /**
   * Compare faces of two cards. The faces are never null.
   * 
   * @param face1 the first face
   * @param face2 the second face
   * @return the ordering of the two different cards.
   */
  public abstract int compareFaces(Face face1, Face face2);

  /**
   * Order of a face-down card relative to the given other card.
   * 
   * @param special the other card
   * @return positive if the face-down card comes after the other card,
   *         negative if before, zero if they are equivalent.
   */
  public int specialOrder(Card special) {
    // By default a face-down card sorts after every other card.
    return 1;
  }

  /**
   * Compare suits of two cards when both suits are given.
   * 
   * @param suit1 the first suit
   * @param suit2 the second suit
   * @return the ordering of the two different cards.
   */
  public abstract int compareSuits(Suit suit1, Suit suit2);

  /**
   * Face-down cards are handled before suits are read. Unknown or empty cards have null suit and
   * face and are passed on unchanged, so subclasses must cope with them or callers must not pass
   * them. A null card throws NullPointerException.
   */
  @Override
  public int compare(Card o1, Card o2) {
    boolean fd1 = o1.isFaceDown();
    boolean fd2 = o2.isFaceDown();
    /*
     * Check the face-down situation.
     */
    if (fd1) {
      if (fd2) { return 0; }// both face-down
      return specialOrder(o2);
    } else if (fd2) {
      // Negated so that compare(a, b) equals -compare(b, a).
      return -specialOrder(o1);
    }
    int compByKind = compareSuits(o1.getSuit(), o2.getSuit());
    // Both bounds together mean the suits compare equal.
    if (compByKind >= 0 && compByKind <= 0)
      return compareFaces(o1.getFace(), o2.getFace());
    return compByKind;
  }

}
