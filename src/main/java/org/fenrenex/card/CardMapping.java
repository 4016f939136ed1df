package org.fenrenex.card;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A conceptual card mapping records the present order of cards and implements a
 * permutation.
 */
public class CardMapping {

  private Comparator<Card> comparator;

  /**
   * order[i] is the original index of the card at sorted position i, and mapping is its inverse.
   * Both stay null until the first update, and map() and toString() need them.
   */
  private Integer[] order;

  private int[] mapping;

  /**
   * Map the given index according to this permutation.
   * 
   * @param orig the original index
   * @return the mapped index or -1 if the index is out of bounds.
   */
  public int map(int orig) {
    if (orig < 0 || orig >= mapping.length)
      return -1;
    else
      return mapping[orig];

  }

  /**
   * Define the comparator.
   * 
   * @param cardComparator can be null to clear the ordering.
   */
  public void setComparator(Comparator<Card> cardComparator) {
    this.comparator = cardComparator;
  }

  /**
   * Update the permutation according to the cards in the collection. If the
   * comparator is set, it is invoked.
   * 
   * @param cards the card source.
   */
  public void update(final Cards cards) {
    // The arrays are reset to identity only when the size changes. Otherwise sorting starts from
    // the previous order, and because Arrays.sort on objects is stable, tied cards keep their
    // earlier relative order. With no comparator the mapping stays as it was.
    int tot = cards.size();
    if (order == null || tot != order.length) {
      order = new Integer[tot];
      mapping = new int[tot];
      for (int i = 0; i < tot; ++i) {
        order[i] = i;
        mapping[i] = i;
      }
    }
    // Copied into a final local so the anonymous comparator can use it.
    final Comparator<Card> current = comparator;
    if (current != null) {
      Arrays.sort(this.order, new Comparator<Integer>() {
        @Override
        public int compare(Integer o1, Integer o2) {
          return current.compare(cards.getAt(o1), cards.getAt(o2));
        }
      });
      // Inverts the order. For example, order [2, 0, 1] gives mapping[2]=0, mapping[0]=1 and
      // mapping[1]=2.
      for (int i = 0; i < tot; ++i) {
        mapping[order[i]] = i;
      }
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("CardMapping[");
    for (int i = 0; i < order.length; ++i) {
      if (i != 0) {
        sb.append(",");
      }
      sb.append(i + "->" + order[i]);
    }
    sb.append(']');
    return sb.toString();
  }

}
