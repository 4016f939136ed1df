/*
 * Lays out four card slots on a table view and moves cards between a player's hand positions and
 * those slots. The constructor registers a sprite listener that turns drag start, end and abort
 * into table callbacks, using the hand and index from the HandSlot tag each sprite carries, and
 * repaints on every sprite change. placeCard moves a card from a hand into a slot. gatherInto
 * slides the cards of the other slots onto one slot while that slot's card fades out, then resets
 * the shared layer counter for the next round.
 */
package org.fenrenex.android.card;

import android.graphics.Point;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.AbstractSprite;
import org.fenrenex.android.sprite.AlphaEffect;
import org.fenrenex.android.sprite.MoveEffect;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.card.Card;
import org.fenrenex.card.CardInstance;
import org.fenrenex.card.CardKind;
import scheduling.PausableExecutor;

public class CardSlotPanel extends CardTableView {

    private final CardSlot[] slots;

    public CardSlotPanel(FenreNexActivity activity, PausableExecutor executorService, int width) {
        super(activity, executorService, width);
        final SpriteLayer layer = getSpriteLayer();
        layer.addListener(new SpriteListener() {

            @Override
            public void onDragMoved(Sprite sprite, int x, int y) {
            }

            @Override
            public void onSpriteClicked(Sprite sprite) {
            }

            @Override
            public void onDragStarted(Sprite sprite) {
                // Every draggable sprite must carry a HandSlot tag, or this cast throws
                // ClassCastException.
                HandSlot handSlot = (HandSlot) sprite.getTag();
                onDragStart(handSlot.getHand(), handSlot.getIndex());
            }

            @Override
            public void onShowTooltip(Tooltip tooltip) {
                showDialog(tooltip);
            }

            @Override
            public void onChanged() {
                invalidate();
            }

            @Override
            public void onDragEnded(Sprite sprite) {
                HandSlot handSlot = (HandSlot) sprite.getTag();
                CardSlotPanel.this.onDragEnd(handSlot.getHand(),
                        handSlot.getIndex(), sprite.getPosition());
            }

            @Override
            public void onDragAborted(Sprite sprite) {
                // Drag start, end and abort each reach the table view with the HandSlot in the
                // sprite tag.
                HandSlot handSlot = (HandSlot) sprite.getTag();
                System.err.println("dragAborted: " + handSlot);
                CardSlotPanel.this.onDragAborted(handSlot.getHand(), handSlot
                        .getIndex(), sprite.getPosition());
            }
        });

        DeckImages deckImages = getDeckImages();
        // Four slots, each in look-ahead mode so cards stack upward, and each registered as a
        // container so the table can resolve their positions.
        slots = new CardSlot[4];
        for (int index = 0; index < 4; ++index) {
            slots[index] = new CardSlot(new CardKind("slot", index), layer);
            slots[index].setLookAhead(true);
            slots[index].attach(deckImages);
            addContainer(slots[index]);
        }
    }

    public void placeCard(Card card, int slot, int fromPosition) {
        // Moves the card from the hand position to the slot's position 0, then removes the emptied
        // spot from the hand.
        CardInstance fromLocation = getHand(slot).createCardModel(fromPosition);
        CardInstance toLocation = slots[slot].createPosition();
        moveCardQuiet(card, fromLocation, toLocation);
        removeSpot(fromLocation);
    }

    public void gatherInto(int slot) {
        final SpriteLayer layer = getSpriteLayer();
        CardSprite slotSprite = getSlot(slot).getSprite(0);
        // create upper card clone
        AbstractSprite winningCard = (CardSprite) slotSprite.clone();
        // Layer 10 keeps the clone above the slot cards while it fades; the real slot sprite is
        // emptied at once, so only the clone stays visible.
        winningCard.setLayer(10);
        layer.addSprite(winningCard);
        slotSprite.setCard(null);
        int duration = getAnimationDuration();
        for (int s = 0; s < slots.length; ++s) {
            if (s != slot) {
                CardSprite otherSlotSprite = getSlot(s).getSprite(0);
                // Each other slot's card is cloned and its slot emptied immediately; the clone
                // starts moving to the target slot with no delay and is removed when the move
                // ends.
                CardSprite otherSprite = (CardSprite) otherSlotSprite.clone();
                otherSlotSprite.setCard(null);
                layer.addSprite(otherSprite);
                layer.schedule(new MoveEffect(otherSprite, otherSlotSprite
                        .getPosition(), slotSprite.getPosition(), duration),
                        layer.removeSpriteAction(otherSprite), 0);
            }
        }
        // The fade starts after one full duration, so the other cards arrive first; the clone then
        // goes from fully opaque to transparent and is removed.
        layer.schedule(new AlphaEffect(winningCard, 255, 0, duration), layer
                .removeSpriteAction(winningCard), duration);

        // After the reset, the next card placed in a look-ahead slot gets layer 1 again.
        CardSlot.resetCounter();
    }

    protected int getAnimationDuration() {
        // Follows the animation speed setting, from 60 when fastest to 1500 when slowest.
        return getOptions().interpolateSpeed(60, 1500);
    }

    public Point getSlotPosition(int index) {
        // The sprite exists only after attach, so the slots must be attached first.
        return slots[index].getSprite(0).getCenter();
    }

    public CardSlot getSlot(int index) {
        return slots[index];
    }

    public void setCard(int index, Card card) {
        setCard(slots[index].createPosition(), card);
    }

}
