/*
 * Models playing cards as shared values: fifty-two normal cards built once as constants and looked
 * up by suit and face through a table, plus special cards (unknown, face down, empty) marked by a
 * nonzero code with no face or suit. Text turns into cards through parse, which reads one- or
 * two-character specs, and back through toString, whose special forms match the prefixes parse
 * accepts. Localized names come from a translator interface that is created on first use and
 * cached in a static field. Equality and hashing cover face, suit and special code together, so
 * separately built special cards still compare equal.
 */
package org.fenrenex.card;

import java.io.Serializable;

import i18n.translate.IndexParam;
import i18n.translate.Translatable;
import i18n.translate.Translator;

/**
 * This class represents a "standard" card using the conventional card
 * nomenclature (suit/face). The card instances are all immutable.
 */
public final class Card implements Serializable {

  /**
   * Message keys for localized text; describe combines cardName with the faceName and suitName
   * results for normal cards and uses specialName for special ones.
   */
  public static interface Trans extends Translatable {
    String cardName(@IndexParam String faceStr,
        @IndexParam String suitString);

    String specialName(Card specialCard);

    String faceName(Face face);
    
    String faceShort(Face face);

    String suitName(Suit suit);

    String suitShort(Suit suit);
  }

  /**
   * Null until getTranslator first runs; after that it holds the one instance reused by later
   * callers.
   */
  private static Trans translator;

  private static final long serialVersionUID = -8289133214158448961L;

  /**
   * The special constants come from the factory methods with codes 1, 2 and 3; they have no table
   * entry, so of never returns them.
   */
  public static final Card UNKNOWN = newUnknown();

  public static final Card EMPTY = newEmpty();

  public static final Card FACE_DOWN = newFaceDown();

  public static final Card TWO_OF_SPADES = new Card(Face.TWO, Suit.SPADES);

  public static final Card THREE_OF_SPADES = new Card(Face.THREE, Suit.SPADES);

  public static final Card FOUR_OF_SPADES = new Card(Face.FOUR, Suit.SPADES);

  public static final Card FIVE_OF_SPADES = new Card(Face.FIVE, Suit.SPADES);

  public static final Card SIX_OF_SPADES = new Card(Face.SIX, Suit.SPADES);

  public static final Card SEVEN_OF_SPADES = new Card(Face.SEVEN, Suit.SPADES);

  public static final Card EIGHT_OF_SPADES = new Card(Face.EIGHT, Suit.SPADES);

  public static final Card NINE_OF_SPADES = new Card(Face.NINE, Suit.SPADES);

  public static final Card TEN_OF_SPADES = new Card(Face.TEN, Suit.SPADES);

  public static final Card JACK_OF_SPADES = new Card(Face.JACK, Suit.SPADES);

  public static final Card QUEEN_OF_SPADES = new Card(Face.QUEEN, Suit.SPADES);

  public static final Card KING_OF_SPADES = new Card(Face.KING, Suit.SPADES);

  public static final Card ACE_OF_SPADES = new Card(Face.ACE, Suit.SPADES);

  public static final Card TWO_OF_HEARTS = new Card(Face.TWO, Suit.HEARTS);

  public static final Card THREE_OF_HEARTS = new Card(Face.THREE, Suit.HEARTS);

  public static final Card FOUR_OF_HEARTS = new Card(Face.FOUR, Suit.HEARTS);

  public static final Card FIVE_OF_HEARTS = new Card(Face.FIVE, Suit.HEARTS);

  public static final Card SIX_OF_HEARTS = new Card(Face.SIX, Suit.HEARTS);

  public static final Card SEVEN_OF_HEARTS = new Card(Face.SEVEN, Suit.HEARTS);

  public static final Card EIGHT_OF_HEARTS = new Card(Face.EIGHT, Suit.HEARTS);

  public static final Card NINE_OF_HEARTS = new Card(Face.NINE, Suit.HEARTS);

  public static final Card TEN_OF_HEARTS = new Card(Face.TEN, Suit.HEARTS);

  public static final Card JACK_OF_HEARTS = new Card(Face.JACK, Suit.HEARTS);

  public static final Card QUEEN_OF_HEARTS = new Card(Face.QUEEN, Suit.HEARTS);

  public static final Card KING_OF_HEARTS = new Card(Face.KING, Suit.HEARTS);

  public static final Card ACE_OF_HEARTS = new Card(Face.ACE, Suit.HEARTS);

  public static final Card TWO_OF_CLUBS = new Card(Face.TWO, Suit.CLUBS);

  public static final Card THREE_OF_CLUBS = new Card(Face.THREE, Suit.CLUBS);

  public static final Card FOUR_OF_CLUBS = new Card(Face.FOUR, Suit.CLUBS);

  public static final Card FIVE_OF_CLUBS = new Card(Face.FIVE, Suit.CLUBS);

  public static final Card SIX_OF_CLUBS = new Card(Face.SIX, Suit.CLUBS);

  public static final Card SEVEN_OF_CLUBS = new Card(Face.SEVEN, Suit.CLUBS);

  public static final Card EIGHT_OF_CLUBS = new Card(Face.EIGHT, Suit.CLUBS);

  public static final Card NINE_OF_CLUBS = new Card(Face.NINE, Suit.CLUBS);

  public static final Card TEN_OF_CLUBS = new Card(Face.TEN, Suit.CLUBS);

  public static final Card JACK_OF_CLUBS = new Card(Face.JACK, Suit.CLUBS);

  public static final Card QUEEN_OF_CLUBS = new Card(Face.QUEEN, Suit.CLUBS);

  public static final Card KING_OF_CLUBS = new Card(Face.KING, Suit.CLUBS);

  public static final Card ACE_OF_CLUBS = new Card(Face.ACE, Suit.CLUBS);

  public static final Card TWO_OF_DIAMONDS = new Card(Face.TWO, Suit.DIAMONDS);

  public static final Card THREE_OF_DIAMONDS = new Card(Face.THREE,
      Suit.DIAMONDS);

  public static final Card FOUR_OF_DIAMONDS = new Card(Face.FOUR, Suit.DIAMONDS);

  public static final Card FIVE_OF_DIAMONDS = new Card(Face.FIVE, Suit.DIAMONDS);

  public static final Card SIX_OF_DIAMONDS = new Card(Face.SIX, Suit.DIAMONDS);

  public static final Card SEVEN_OF_DIAMONDS = new Card(Face.SEVEN,
      Suit.DIAMONDS);

  public static final Card EIGHT_OF_DIAMONDS = new Card(Face.EIGHT,
      Suit.DIAMONDS);

  public static final Card NINE_OF_DIAMONDS = new Card(Face.NINE, Suit.DIAMONDS);

  public static final Card TEN_OF_DIAMONDS = new Card(Face.TEN, Suit.DIAMONDS);

  public static final Card JACK_OF_DIAMONDS = new Card(Face.JACK, Suit.DIAMONDS);

  public static final Card QUEEN_OF_DIAMONDS = new Card(Face.QUEEN,
      Suit.DIAMONDS);

  public static final Card KING_OF_DIAMONDS = new Card(Face.KING, Suit.DIAMONDS);

  public static final Card ACE_OF_DIAMONDS = new Card(Face.ACE, Suit.DIAMONDS);

  /**
   * Static fields initialize in textual order, so this table must stay below the card constants or
   * its slots would be null. Rows follow Suit declaration order (spades, hearts, clubs, diamonds)
   * and each row runs from two to ace, which is the index scheme of relies on.
   */
  public static final Card[][] CARDS_BY_SUIT = {
      { TWO_OF_SPADES, THREE_OF_SPADES, FOUR_OF_SPADES, FIVE_OF_SPADES,
          SIX_OF_SPADES, SEVEN_OF_SPADES, EIGHT_OF_SPADES, NINE_OF_SPADES,
          TEN_OF_SPADES, JACK_OF_SPADES, QUEEN_OF_SPADES, KING_OF_SPADES,
          ACE_OF_SPADES },
      { TWO_OF_HEARTS, THREE_OF_HEARTS, FOUR_OF_HEARTS, FIVE_OF_HEARTS,
          SIX_OF_HEARTS, SEVEN_OF_HEARTS, EIGHT_OF_HEARTS, NINE_OF_HEARTS,
          TEN_OF_HEARTS, JACK_OF_HEARTS, QUEEN_OF_HEARTS, KING_OF_HEARTS,
          ACE_OF_HEARTS },
      { TWO_OF_CLUBS, THREE_OF_CLUBS, FOUR_OF_CLUBS, FIVE_OF_CLUBS,
          SIX_OF_CLUBS, SEVEN_OF_CLUBS, EIGHT_OF_CLUBS, NINE_OF_CLUBS,
          TEN_OF_CLUBS, JACK_OF_CLUBS, QUEEN_OF_CLUBS, KING_OF_CLUBS,
          ACE_OF_CLUBS },
      { TWO_OF_DIAMONDS, THREE_OF_DIAMONDS, FOUR_OF_DIAMONDS, FIVE_OF_DIAMONDS,
          SIX_OF_DIAMONDS, SEVEN_OF_DIAMONDS, EIGHT_OF_DIAMONDS,
          NINE_OF_DIAMONDS, TEN_OF_DIAMONDS, JACK_OF_DIAMONDS,
          QUEEN_OF_DIAMONDS, KING_OF_DIAMONDS, ACE_OF_DIAMONDS },

  };

  /**
   * Pure table lookup with no allocation, so each normal card is one shared instance; HEARTS has
   * ordinal 1, so any hearts card is read from row 1 at the column given by the face ordinal, and
   * a null face or suit throws NullPointerException from ordinal().
   */
  public static Card of(Face face, Suit suit) {
    return CARDS_BY_SUIT[suit.ordinal()][face.ordinal()];
  }

  /**
   * Creates the translator on first call, passing the ".card" suffix to Translator.create, and
   * reuses the cached one afterwards.
   */
  public static Trans getTranslator() {
    if (translator == null) {
      translator = Translator.create(Trans.class, ".card");
    }
    return translator;
  }

  /**
   * Each call returns a fresh instance, unlike the EMPTY constant; the fresh one still equals
   * EMPTY because equals compares fields rather than identity.
   */
  public static final Card newEmpty() {
    return new Card(3);
  }

  public static final Card newFaceDown() {
    return new Card(2);
  }

  public static final Card newUnknown() {
    return new Card(1);
  }
  
  /**
   * Only the first character decides special specs, so "?" and "?x" both give UNKNOWN, "-" gives a
   * new empty card, and "." yields null, which Cards.format writes back as "..". A normal spec
   * must be exactly two characters, face then suit, so "10H" fails the length check before any
   * lookup, and an unknown suit letter makes Suit.ofAbbr throw.
   */
  public static Card parse(String spec) {
    if (spec.length() < 1 || spec.length() > 2) { throw new RuntimeException(
        "illegal card spec: " + spec); }
    if (spec.charAt(0) == '?') {
      return UNKNOWN;
    } else if (spec.charAt(0) == '*') { return FACE_DOWN;
    } else if (spec.charAt(0) == '-') { return newEmpty();
    } else if (spec.charAt(0) == '.') { return null;
    }
    if (spec.length() != 2) { throw new RuntimeException("illegal card spec: "
        + spec); }
    Face face = Face.ofAbbr(spec.substring(0, 1));
    Suit suit = Suit.ofAbbr(spec.substring(1));
    return of(face, suit);
  }

  /**
   * The face, such as A, King, 8 or 2, or null if this is a special card.
   */
  private Face face;

  /**
   * The suit of the card, or null if the card is special.
   */
  private Suit suit;

  /**
   * The special kind: 0 for a normal card, 1 unknown, 2 face down, 3 empty.
   */
  private int special;

  /**
   * Throws only when both arguments are null; the special code is set to 0 here, so isSpecial is
   * false for every card built this way.
   */
  public Card(Face face, Suit suit) {
    super();
    if (face == null && suit == null) { throw new RuntimeException(); }
    this.face = face;
    this.suit = suit;
    this.special = 0;
  }

  /**
   * Rejects code 0 so a card from this path always counts as special; face and suit stay null.
   */
  private Card(int special) {
    super();
    if (special == 0) { throw new RuntimeException(); }
    this.face = null;
    this.suit = null;
    this.special = special;
  }

  /**
   * Uses the translator passed in rather than the cached one, so the caller chooses which
   * translation is applied.
   */
  public String describe(Trans T) {
    if (isSpecial()) {
      return T.specialName(this);
    } else {
      return T.cardName(T.faceName(face), T.suitName(suit));
    }
  }

  /**
   * @return the face of this card (2..Ace).
   */
  public Face getFace() {
    return face;
  }

  /**
   * @return the suit of this card
   */
  public Suit getSuit() {
    return suit;
  }

  /**
   * Requires the exact Card class, then compares face, special code and suit with null-aware
   * checks; two cards from newEmpty are distinct objects yet equal, since both hold null, 3 and
   * null.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) { return true; }
    if (obj == null) { return false; }
    Class<?> clss = obj.getClass();
    if (Card.class != clss) { return false; }
    Card other = (Card) obj;
    if (face == null) {
      if (other.face != null) { return false; }
    } else if (!face.equals(other.face)) { return false; }
    if (special != other.special) { return false; }
    if (suit == null) {
      if (other.suit != null) { return false; }
    } else if (!suit.equals(other.suit)) { return false; }
    return true;
  }

  public boolean isFaceDown() {
    return special == 2;
  }

  public boolean isEmpty() {
    return special == 3;
  }

  /**
   * Combines the same three fields as equals, so equal cards hash alike; for an empty card the
   * result is 31*(31*(31*1+0)+3)+0 = 29884.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((face == null) ? 0 : face.hashCode());
    result = prime * result + special;
    result = prime * result + ((suit == null) ? 0 : suit.hashCode());
    return result;
  }

  public boolean isSpecial() {
    return special != 0;
  }

  public boolean isUnknown() {
    return special == 1;
  }

  /**
   * Special codes print as two repeated symbols that parse maps back to the same kind; a normal
   * card joins the face text with the suit abbreviation, such as "H" for hearts, and a code
   * outside 0..3 throws.
   */
  @Override
  public String toString() {
    switch (special) {
    case 0:
      return face.toString() + suit.toString();
    case 1:
      return "??";
    case 2:
      return "**";
    case 3:
      return "--";
    default:
      throw new RuntimeException("" + special);
    }
  }

  /**
   * No-argument constructor; leaves face and suit unset.
   */
  public Card() {
    // Face, suit and special keep their defaults null, null and 0, so isSpecial reports false for
    // such a card.
    super();
  }
}
