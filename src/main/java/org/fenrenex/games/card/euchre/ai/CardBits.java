package org.fenrenex.games.card.euchre.ai;

import org.fenrenex.card.Card;
import org.fenrenex.card.Cards;
import org.fenrenex.card.Face;
import org.fenrenex.card.Suit;
import org.fenrenex.games.card.euchre.EuchreRuleChecker;

/**
 * Encodes each card as one bit of an int, placed relative to trump. A hand becomes a mask, and a
 * suit test becomes a byte test.
 */
public class CardBits {

    /** Get the bit representation of a card. */
    public static int cardBit(Card card, Suit trump) {
        // Examples: a null card gives 1 << 7 = 0x80, and the right bower gives 1 << 30.
        return 1 << cardPosition(card, trump);
    }

    /**
     * Bit position of a card: bytes 0-2 hold the non-trump suits (nine, ten,
     * jack, queen, king, ace), byte 3 holds trump (nine, ten, queen, king, ace,
     * left bower, right bower, face down). Position 7 stands for no card.
     */
    public static int cardPosition(Card card, Suit trump) {
        if (card == null)
            return 7; // no card

        // The left bower counts as trump here, so it lands in byte 3.
        Suit effectiveSuit = EuchreRuleChecker.effectiveSuit(card, trump);
        Face face = card.getFace();
        int result;
        if (effectiveSuit == trump) {
            // Trump ranks rise with position: nine 24 through ace 28, then left bower 29 and right
            // bower 30. A higher bit is a stronger trump.
            result = 24;
            if (card.isFaceDown()) {
                // face down - no face available
                result = 31;
            } else if (card.getSuit() != trump) {
                // left bower
                result = 29;
            } else {
                switch (face) {
                case NINE:
                    break;
                case TEN:
                    result++;
                    break;
                case JACK:
                    // right bower
                    result = 30;
                    break;
                case QUEEN:
                    result += 2;
                    break;
                case KING:
                    result += 3;
                    break;
                case ACE:
                    result += 4;
                    break;
                default:
                    throw new RuntimeException(face.toString());
                }
            }
        } else {
            // not suit-of-trump
            result = (effectiveSuit.ordinal() - trump.ordinal() + 3) % 4;
            // The byte is the suit's ordinal distance above trump, minus one. For example, trump
            // ordinal 0 and suit ordinal 2 give (2 - 0 + 3) % 4 = 1, which covers positions 8-13.
            // Positions 6 and 7 of these bytes stay unused.
            result = 8 * result;
            switch (face) {
            case NINE:
                break;
            case TEN:
                result++;
                break;
            case JACK:
                result += 2;
                break;
            case QUEEN:
                result += 3;
                break;
            case KING:
                result += 4;
                break;
            case ACE:
                result += 5;
                break;
            default:
                throw new RuntimeException(face.toString());
            }
        }
        return result;
    }

    public static int cardsBits(Cards cards, Suit trump) {
        int result = 0;
        // Duplicate cards collapse into one bit, an empty list gives 0, and a null card sets bit
        // 7.
        for (Card card : cards) {
            result |= cardBit(card, trump);
        }
        return result;
    }

    /**
     * 
     * @param cardSet
     * @return a card whose bit representation was the only bit set in cardSet
     */
    public static Card cardFromBit(int cardSet, Suit trump) {
        Card result = null;
        // Only the lowest set bit is decoded; higher bits are ignored.
        int shifts = Integer.numberOfTrailingZeros(cardSet);
        if (shifts == 7) {
            return null;
        }
        // index is the byte and offset is the place within it. For example, bit 29 gives index 3,
        // offset 5, which is the left bower.
        int index = shifts >> 3;
        int offset = shifts % 8;
        if (index == 3) {
            if (offset == 7) {
                return Card.FACE_DOWN;
            }
            if (offset == 5) {
                // left bower
                trump = trump.opposite();
                result = Card.of(Face.JACK, trump);
            } else {
                Face face = null;
                switch (offset) {
                case 0:
                    face = Face.NINE;
                    break;
                case 1:
                    face = Face.TEN;
                    break;
                case 2:
                    face = Face.QUEEN;
                    break;
                case 3:
                    face = Face.KING;
                    break;
                case 4:
                    face = Face.ACE;
                    break;
                case 6:
                    face = Face.JACK;
                    break;
                default:
                    // impossible
                    throw new RuntimeException(String.valueOf(offset));
                }
                result = Card.of(face, trump);
            }
        } else {
            // This inverts the byte formula in cardPosition. With trump ordinal 0, byte 1 maps
            // back to suit ordinal 2.
            Suit suit = Suit.values()[(trump.ordinal() + index + 1) % 4];
            Face face = null;
            switch (offset) {
            case 0:
                face = Face.NINE;
                break;
            case 1:
                face = Face.TEN;
                break;
            case 2:
                face = Face.JACK;
                break;
            case 3:
                face = Face.QUEEN;
                break;
            case 4:
                face = Face.KING;
                break;
            case 5:
                face = Face.ACE;
                break;
            default:
                // impossible
                throw new RuntimeException(String.valueOf(offset));
            }
            result = Card.of(face, suit);
        }
        return result;
    }

    /** Convert a set of cards represented by bits into a list of cards. */
    public static Cards cardsFromBits(int cardSet, Suit trump) {
        Cards result = new Cards();
        // Cards come out in ascending bit order: non-trump bytes first, trump last. Bit 7 adds a
        // null.
        for (int index = 0; index < 32; index++) {
            int bit = 1 << index;
            if ((cardSet & bit) != 0) {
                result.add(cardFromBit(bit, trump));
            }
        }
        return result;
    }

    /** Convert a four-card trick to a packed int, one card position per byte. */
    public static int packTrick(Cards trick, Suit trump) {
        if (trick.size() != 4) {
            throw new AssertionError(trick.size());
        }
        // Each byte holds a position from 0 to 31, not a bit. For example, the right bower in slot
        // 2 is stored as 30 << 16, and a null card is stored as 7.
        int bitSet = 0;
        for (int index = 0; index < 4; index++) {
            Card card = trick.get(index);
            int position = cardPosition(card, trump);
            int shift = 8 * index;
            position <<= shift;
            bitSet |= position;
        }
        return bitSet;
    }

    /** Unpack a packed int encoding a four-card trick to a Cards object. */
    public static Cards unpackTrick(int bitSet, Suit trump) {
        Cards result = new Cards();
        for (int index = 0; index < 4; index++) {
            // Slots hold positions; slotBit turns each one back into a single-bit mask.
            int bit = slotBit(bitSet, index);
            Card card = cardFromBit(bit, trump);
            result.add(card);
        }
        return result;
    }

    /** Returns true if firstCards has a card in the lowest suit present in lastCards */
    public static boolean sharesSuitWith(int firstCards, int lastCards) {
        // The arguments are swapped, so the lowest suit is taken from lastCards.
        return sharesSuit(lastCards, firstCards);
    }

    /** Returns true if cards2 has a card in the lowest suit present in cards1 */
    public static boolean sharesSuit(int cards1, int cards2) {
        // Only the lowest non-empty byte of cards1 counts; for a single card, that is its suit.
        // Bit 7, the no-card value, lies in byte 0 and is treated as that suit.
        if ((cards1 & 0xff) != 0) {
            if ((cards2 & 0xff) != 0)
                return true;
        } else if ((cards1 & 0xff00) != 0) {
            if ((cards2 & 0xff00) != 0)
                return true;
        } else if ((cards1 & 0xff0000) != 0) {
            if ((cards2 & 0xff0000) != 0)
                return true;
        } else {
            if ((cards1 & 0xff000000) == 0) {
                // no bits set at all
                throw new RuntimeException("card without suit: " + cards1);
            }
            // trump
            return ((cards2 & 0xff000000) != 0);
        }
        return false;
    }

    public static int setSlot(int packedTrick, int slot, int cardBit) {
        // Stores the position of cardBit's lowest set bit. For example, 128 stores 7, the empty
        // marker.
        cardBit = Integer.numberOfTrailingZeros(cardBit);
        int shift = 8 * slot;
        int slotMask = (0xff << shift);
        // clear the old value
        packedTrick &= ~(slotMask);
        // set the new value
        packedTrick |= (cardBit << shift);
        return packedTrick;
    }

    /**
     * Get a 32-bit representation of the value of slot given a packed trick
     * representation
     */
    public static int slotBit(int packedTrick, int slot) {
        // For slot 3 the arithmetic shift copies the sign bit into the high bits, and the 0xff
        // mask then discards them. An empty slot holds 7, which comes back as 128.
        int shift = 8 * slot;
        // get the actual value
        int value = (packedTrick >> shift);
        // get just byte 0
        value &= 0xff;
        // convert to 32-bit representation
        value = 1 << value;
        return value;
    }

    public static boolean hasTrump(int cards) {
        // True when the mask has a trump bit. Trump wins an off-suit comparison this way.
        return (cards & 0xff000000) != 0;
    }

}
