package org.fenrenex.card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;

import org.fenrenex.util.RandomGenerator;

/**
 * A list of cards with helpers for filtering, parsing and shuffling.
 */
public class Cards extends ArrayList<Card> {

  private static final long serialVersionUID = 8658397037201736268L;

  /**
   * This list is shared by all callers and is still a mutable ArrayList, so adding to it changes
   * it for everyone.
   */
  public static final Cards EMPTY = new Cards();

  /**
   * Format the given cards using the toString of Card. Separate the cards with
   * space.
   * 
   * @param cards a collection of cards
   * @return a string representing the list of cards
   */
  public static String format(Collection<Card> cards) {
    StringBuilder buffer = new StringBuilder();
    int left = cards.size();
    for (Card cc : cards) {
      if (cc == null) {
        buffer.append("..");
      } else {
        buffer.append(cc);
      }
      if (left > 1) {
        buffer.append(' ');
        --left;
      }
    }
    return buffer.toString();
  }

  public void addCard(Card card) {
    add(card);
  }

  /**
   * Uses Card.equals. A card repeated in extraCards is added only once, because the first copy is
   * found by contains.
   */
  public void addAllMissing(Cards extraCards) {
    for (Card card : extraCards) {
      if (!contains(card)) {
        add(card);
      }
    }
  }

  /**
   * Check if this set contains a card of the given face.
   */
  public boolean containsFace(Face face) {
    for (Card card : this) {
      if (card != null && card.getFace() == face) { return true; }
    }
    return false;
  }

  /**
   * On an empty list this throws IndexOutOfBoundsException.
   */
  public Card popLast() {
    return removeAt(size() - 1);
  }

  /**
   * Get card at given index.
   */
  public Card getAt(int index) {
    return get(index);
  }

  /**
   * A collection containing all the cards with the same suit as the given one.
   * 
   * @param suit the suit of interest
   * @return all the cards matching
   */
  public Cards filterSuit(Suit suit) {
    Cards result = new Cards();
    for (Card card : this) {
      if (card != null && card.getSuit() == suit) {
        result.add(card);
      }
    }
    return result;
  }

  /**
   * Entries must be non-null. Special cards are skipped.
   */
  public Cards filterSuits(EnumSet<Suit> suits) {
    Cards result = new Cards();
    for (Card card : this) {
      if (!card.isSpecial() && suits.contains(card.getSuit())) {
        result.add(card);
      }
    }
    return result;
  }

  public Cards filterFace(Face face) {
    Cards result = new Cards();
    for (Card card : this) {
      if (!card.isFaceDown() && !card.isSpecial() && card.getFace().equals(face)) {
        result.add(card);
      }
    }
    return result;
  }

  /**
   * Returns null for an empty list.
   */
  public Card randomCard(RandomGenerator random) {
    int sz = size();
    if (sz == 0) { return null; }
    return getAt(random.nextInt(sz));
  }

  /**
   * Special cards have a null suit, and adding null to an EnumSet throws. The list must therefore
   * hold only normal cards.
   */
  public EnumSet<Suit> suitsPresent() {
    EnumSet<Suit> result = EnumSet.noneOf(Suit.class);
    for (Card card : this)
      result.add(card.getSuit());
    return result;
  }

  public Card removeAt(int index) {
    return remove(index);
  }

  public void setAt(int index, Card card) {
    set(index, card);
  }

  public void replaceContents(Cards newContents) {
    clear();
    addAll(newContents);
  }

  public void replaceWithArray(Card[] newContents) {
    clear();
    addAll(Arrays.asList(newContents));
  }

  /**
   * Modify the contents of this set of cards by shuffling them using the given
   * random number generator.
   * 
   * @param generator
   */
  public void shuffle(RandomGenerator generator) {
    int tot = size();
    for (int k = 0; k < tot - 1; ++k) {
      int pickIndex = k + generator.nextInt(tot - k);
      Card tmp = get(pickIndex);
      set(pickIndex, get(k));
      set(k, tmp);
    }
  }

  @Override
  public String toString() {
    return Cards.format(this);
  }

  public Cards() {
  }

  /**
   * Fills the list with nulls so that every slot can be set by index.
   */
  public Cards(int size) {
    super();
    for (int k = 0; k < size; ++k) {
      add(null);
    }
  }

  public Cards(Card... cards) {
    replaceWithArray(cards);
  }

  public Cards(List<Card> contents) {
    super(contents.size());
    addAll(contents);
  }

  /**
   * Tokens are split on whitespace. A "." token adds a null entry.
   */
  public Cards(String spec) {
    for (StringTokenizer st = new StringTokenizer(spec); st.hasMoreTokens();) {
      String tok = st.nextToken();
      add(Card.parse(tok));
    }
  }

}
