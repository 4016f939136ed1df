/*
 * Models one card position on a table: it owns a single CardSprite, reported as position 0 through
 * the CardContainer methods, and centers that sprite in the box given to layout. attach must run
 * before layout or any position query, because it creates the sprite and stores the deck images
 * used for centering. The sprite's layer follows the static topCounter, so in look-ahead mode each
 * card placed lands above cards placed earlier in any slot until resetCounter clears it.
 */
package org.fenrenex.android.card;

import android.graphics.Rect;

import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;

public class CardSlot implements CardContainer {

    private final CardKind location;

    private final SpriteLayer spriteLayer;

    private final Rect bounds;

    private DeckImages deckImages;

    private CardSprite stack;

    /**
     * Shared by every slot; it rises by one for each card set into a look-ahead slot, so later
     * cards draw above earlier ones.
     */
    static int topCounter;

    public static void resetCounter() {
        topCounter = 0;
    }

    private boolean lookAhead;

    public CardSlot(CardKind location, SpriteLayer spriteLayer) {
        this.location = location;
        this.spriteLayer = spriteLayer;
        this.bounds = new Rect();
    }

    @Override
    public CardSprite getSprite(int pos) {
        // Only position 0 exists; other positions give null here, but getDepth throws for them.
        if (pos == 0) {
            return stack;
        }
        return null;
    }

    @Override
    public int getDepth(int pos) {
        switch (pos) {
        case 0:
            return stack.getLayer();
        default:
            throw new IllegalArgumentException(String.valueOf(pos));
        }
    }

    @Override
    public CardKind getId() {
        return location;
    }

    @Override
    public Card getCard(int pos) {
        if (pos == 0) {
            return stack.getCard();
        }
        return null;
    }

    public CardInstance createPosition() {
        return new CardInstance(location, 0);
    }

    public boolean isLookAhead() {
        return lookAhead;
    }

    /**
     * Centers the card in the box: with a box 100 wide and a draw width of 70, marginX is 15 and
     * the sprite moves to left + 15.
     */
    public void layout(int left, int top, int right, int bottom) {
        int marginX = (right - left - deckImages.getDrawWidth()) / 2;
        int marginY = (bottom - top - deckImages.getDrawHeight()) / 2;
        bounds.set(left, top, right, bottom);
        stack.teleport(left + marginX, top + marginY);
    }

    public void setLookAhead(boolean lookAhead) {
        this.lookAhead = lookAhead;
    }

    /**
     * The sprite's default tag is a HandSlot for this slot at index 0, which the panel's drag
     * listener reads back.
     */
    public void attach(DeckImages deckImages) {
        this.deckImages = deckImages;
        (stack = new CardSprite(deckImages, null) {
            @Override
            public void setCard(Card card) {
                super.setCard(card);
                if (card == null) {
                    // An empty slot drops its sprite far below any card layer.
                    setLayer(-100);
                } else {
                    // look-ahead slots place each new card above the previous one
                    if (CardSlot.this.isLookAhead()) {
                        ++topCounter;
                    }
                    setLayer(topCounter);
                }
            };
        }).setDefaultTag(new HandSlot(this, 0));
        stack.setLayer(-1);
        spriteLayer.addSprite(stack);
    }

}
