/*
 * Keeps a list of sprites and a queue of timed animations, paints them each frame and turns touch
 * events into clicks and drags. paintAll draws the animations that are due and fires the
 * completion of finished ones. When no animation is queued it runs at most one pending task, and
 * then it paints enabled sprites in ascending layer order. handleTouch routes down, move and up
 * events to startDrag, moveDrag, endDrag or abortDrag and reports results through the
 * SpriteListener proxy. schedule pauses the shared executor once per event, and each fired or
 * cleared event stops it once, keeping the pause count balanced.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import observers.Cancelable;
import observers.ObserverList;
import scheduling.PausableExecutor;
import org.fenrenex.android.util.Tooltip;

public class SpriteLayer {
   /**
    * Sprites whose tag is this exact object, compared by reference, are logged to standard error
    * each time they are painted.
    */
   public static Object debugTag = new Object();

   /**
    * Orders sprites by ascending layer, so after sorting lower layers are painted first and higher
    * ones end up on top.
    */
   private static final Comparator<Sprite> depthComparator = new Comparator<Sprite>() {

      @Override
      public int compare(Sprite sprite1, Sprite sprite2) {
         int layer1 = sprite1.getLayer();
         int layer2 = sprite2.getLayer();
         if (layer1 < layer2)
            return -1;
         if (layer1 > layer2)
            return 1;
         return 0;
      }
   };

   /**
    * Sprite being dragged between a down and an up event; null when no drag is in progress.
    */
   private Sprite dragged;

   /**
    * Unselected sprite hit by the last down event; it becomes a click only if the up event lands
    * on it again.
    */
   private Sprite pressedSprite;

   /**
    * True from the start of a drag until the sprite moves more than 10 from its target; on release
    * it decides between showing the tooltip and a normal drop.
    */
   private boolean longPressed;

   private final PausableExecutor scheduler;

   private final List<Sprite> sprites;

   private final List<TimedEvent> timedEvents;

   /**
    * Scratch copy of timedEvents used while firing, because fireTimedEvent removes entries from
    * timedEvents.
    */
   private final List<TimedEvent> expiredEvents;

   private final ObserverList<SpriteListener> listeners;

   /**
    * Sprite position minus touch point at drag start, added back on every move so the sprite keeps
    * the spot where it was grabbed.
    */
   private final Point dragOffset;

   private final List<Sprite> dragSprites;

   private final List<Runnable> pendingTasks;
   
   //TODO better management for drag/drop
   private boolean dragAllowed = true;

   public SpriteLayer(PausableExecutor scheduler) {
      this.scheduler = scheduler;
      this.sprites = new ArrayList<Sprite>();
      this.timedEvents = new ArrayList<TimedEvent>();
      this.expiredEvents = new ArrayList<TimedEvent>();
      this.listeners =  new ObserverList<SpriteListener>(SpriteListener.class);
      this.dragOffset = new Point();
      this.dragSprites = new ArrayList<Sprite>();
      this.pendingTasks = new ArrayList<Runnable>();
   }

   /**
    * Places the dragged sprite at x, y and shifts each sprite in dragSprites by the difference
    * between that point and the dragged sprite's target. For example, with that target at (100,
    * 100) and the point at (130, 90), a companion whose target is (50, 60) goes to (80, 50).
    * Listeners get the raw touch point, not the offset one.
    */
   private void moveDrag(MotionEvent event, final int x, final int y) {
      dragged.setPosition(x, y);
      final Point offset = dragged.getTarget();
      final int sx = offset.x;
      final int sy = offset.y;
      int len = dragSprites.size();
      for (int i = 0; i < len; i++) {
         Sprite sprite = dragSprites.get(i);
         final Point pos = sprite.getTarget();
         sprite.setPosition(pos.x - sx + x, pos.y - sy + y);
      }

      final SpriteListener spriteListener = listeners.getProxy();
      spriteListener.onDragMoved(dragged, (int)event.getX(), (int)event.getY());
      spriteListener.onChanged();
   }

   private void endDrag() {
      dragged.setHovered(false);

      final SpriteListener spriteListener = listeners.getProxy();
      spriteListener.onDragEnded(dragged);
      this.dragged = null;
      spriteListener.onChanged();
   }

   /**
    * Used on release: only active, unselected sprites count and the highest layer wins; ties keep
    * the earliest sprite in list order.
    */
   private Sprite findTopEnabledSprite(int x, int y) {
      Sprite topSprite = null;
      int topLayer = Integer.MIN_VALUE;
      for (Sprite sprite : sprites) {
         if (sprite.isActive() && !sprite.isSelected() && sprite.contains(x, y)) {
            if (topSprite == null || topLayer < sprite.getLayer()) {
               topSprite = sprite;
               topLayer = sprite.getLayer();
            }
         }
      }

      return topSprite;
   }

   /**
    * Used on press: scans from the end of the list, so among equal layers the sprite later in the
    * list, which paintAll draws last, is chosen; selected sprites are included.
    */
   private Sprite findTopSpriteAt(int x, int y) {
      Sprite topSprite = null;
      int topLayer = Integer.MIN_VALUE;
      for (int i = sprites.size() - 1; i >= 0; i--) {
         Sprite sprite = sprites.get(i);
         if (sprite.isActive() && sprite.contains(x, y)) {
            if (topSprite == null || topLayer < sprite.getLayer()) {
               topSprite = sprite;
               topLayer = sprite.getLayer();
            }
         }
      }

      return topSprite;
   }

   /**
    * Ends the drag as aborted and then asks listeners to show the dragged sprite's tooltip;
    * without an owner tooltip it leaves the drag untouched.
    */
   private void abortDrag() {
      Tooltip tooltip = dragged.getOwner();
      if (tooltip == null)
         return;

      dragged.setHovered(false);

      final SpriteListener spriteListener = listeners.getProxy();
      System.err.println("calling dragAborted");
      spriteListener.onDragAborted(dragged);
      dragged = null;
      spriteListener.onChanged();
      spriteListener.onShowTooltip(tooltip);
   }

   private void startDrag(Sprite sprite, int x, int y) {
      dragged = sprite;
      dragSprites.clear();
      sprite.setHovered(true);
      Point pos = sprite.getPosition();
      // Example: a sprite at (100, 200) grabbed at (110, 215) gives offset (-10, -15), so a move
      // to (150, 250) places it at (140, 235).
      dragOffset.set(pos.x - x, pos.y - y);

      final SpriteListener spriteListener = listeners.getProxy();
      spriteListener.onDragStarted(sprite);
      spriteListener.onChanged();
   }

   private void fireTimedEvent(TimedEvent timedEvent) {
      // Only the call that actually removes the event runs its completion,
      // so an event fires at most once.
      if (timedEvents.remove(timedEvent)) {
         Runnable onDone = timedEvent.getOnDone();
         if (onDone != null)
            onDone.run();
         // Releases the executor pause taken by schedule for this event.
         scheduler.stop();
      }
   }

   /**
    * Cancel an interrupted drag.
    */
   public void cancelDrag() {
      // Unlike abortDrag, this needs no owner tooltip and shows nothing; with no drag active it
      // does nothing.
      if (dragged != null) {
         dragged.setHovered(false);
         
         final SpriteListener spriteListener = listeners.getProxy();
         spriteListener.onDragAborted(dragged);
         dragged = null;
         spriteListener.onChanged();
      }
   }

   public void addSprite(Sprite sprite) {
      sprites.add(sprite);
   }

   /**
    * Stops the executor once per queued event and task, matching the stops they would make on
    * completion, and then drops them without running their completions.
    */
   public void clearPending() {
      int cnt = timedEvents.size() + pendingTasks.size();
      for (int i = 0; i < cnt; i++)
         scheduler.stop();

      timedEvents.clear();
      pendingTasks.clear();
   }

   public void paintAll(Canvas canvas) {
      long now = System.currentTimeMillis();

      // Pending tasks run only while no timed event is queued, one per frame, so they follow the
      // animations.
      if (timedEvents.isEmpty()) {
         if (!pendingTasks.isEmpty()) {
            Runnable toRun = pendingTasks.remove(0);
            toRun.run();
            scheduler.stop();
         }
      } else {
         for (TimedEvent event : timedEvents) {
            if (now >= event.getTime())
               event.getAnimation().draw(canvas, now);
         }

         expiredEvents.clear();
         // Iterating the copy lets fireTimedEvent remove entries, and lets completions schedule
         // new events, without disturbing this loop.
         expiredEvents.addAll(timedEvents);
         for (TimedEvent event : expiredEvents) {
            if (event.getAnimation().isFinished(now))
               fireTimedEvent(event);
         }
      }

      //TODO LP: can be optimized to test if the layer is changed at all and not do sort sprites
      Collections.sort(sprites, depthComparator);
      // Collections.sort is stable, so sprites on the same layer keep their insertion order and
      // later ones paint over earlier ones. Animations were drawn first, so sprites cover them.
      for (Sprite sprite : sprites) {
         if (sprite.isEnabled()) {
            if (sprite.getTag() == debugTag)
               System.err.println("Painting sprite " + sprite + "/" + System.identityHashCode(sprite) + " at " + sprite.getPosition());
            sprite.draw(canvas);
         }
      }

      // Requests another frame while animations or tasks remain, which keeps paintAll running
      // until both queues are empty.
      if (!timedEvents.isEmpty() || !pendingTasks.isEmpty())
         listeners.getProxy().onChanged();
   }

   public boolean hasPendingEvents() {
      return !timedEvents.isEmpty();
   }

   public boolean handleTouch(MotionEvent event) {
      Sprite topSprite;
      
      final int x = (int) event.getX();
      final int y = (int) event.getY();

      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN:
            pressedSprite = null;
            topSprite = findTopSpriteAt(x, y);
            if (topSprite != null) {
               // A press on an unselected sprite can only become a click, while a selected one may
               // start a drag. Any hit is consumed even when neither happens.
               if (!topSprite.isSelected()) {
                  pressedSprite = topSprite;
               } else if(dragAllowed || !hasPendingEvents()) {
                  startDrag(topSprite, x, y);
                  longPressed = true; //assume it will be long till we learn otherwise
               }
               
               return true;
            }
            break;

         case MotionEvent.ACTION_UP:
            // Holding longer than 1500 ms without moving more than 10 from the target shows the
            // sprite's tooltip instead of dropping it.
            if (dragged != null) {
               // check for long touch
               if (event.getEventTime() - event.getDownTime() > 1500
                     && longPressed && dragged.getOwner() != null)
                  abortDrag();
               else
                  endDrag();
               return true;
            } else if (pressedSprite != null) {
               // The click counts only if the topmost active unselected sprite under the release
               // point is the one pressed; otherwise pressedSprite stays until the next down
               // event.
               if (findTopEnabledSprite(x, y) == pressedSprite) {
                  listeners.getProxy().onSpriteClicked(pressedSprite);
                  pressedSprite = null;
                  return true;
               }
            }
            break;

         case MotionEvent.ACTION_MOVE:
            if (dragged != null) {
               // Once the sprite has moved beyond 10 from its target, the gesture stops counting
               // as a long press, even if the sprite returns.
               if (dragged.distanceToTarget() > 10)
                  longPressed = false;
               moveDrag(event, x + dragOffset.x, y + dragOffset.y);
               return true;
            }
      }

      return false;
   }

   public void removeSprite(Sprite sprite) {
      sprites.remove(sprite);
   }

   /**
    * Returns a deferred removal, for example as the onDone of schedule, so that a sprite
    * disappears when its animation ends.
    */
   public Runnable removeSpriteAction(final Sprite sprite) {
      return new Runnable() {
         @Override
         public void run() {
            removeSprite(sprite);
         }
      };
   }

   /**
    * Example: 500 gives now plus 500 ms, while 60000 or more is used unchanged as an absolute
    * timestamp. The pause taken here holds until fireTimedEvent or clearPending stops the
    * executor, and onChanged prompts the repaint that starts paintAll drawing the event.
    */
   public void schedule(Animation animation, Runnable onDone, long time) {
      // 0 means now, small values are relative to now, larger ones absolute
      if (time == 0)
         time = System.currentTimeMillis();
      else if (time < 60000)
         time += System.currentTimeMillis();

      timedEvents.add(new TimedEvent(animation, onDone, time));
      scheduler.pause();
      listeners.getProxy().onChanged();
   }

   public Cancelable addListener(SpriteListener listener) {
      return listeners.register(listener);
   }

   /**
    * An animation with its absolute start time in milliseconds and an optional completion that
    * runs when the animation finishes.
    */
   private class TimedEvent {
      private final long time;

      private final Animation animation;

      private final Runnable onDone;

      public TimedEvent(Animation animation, Runnable onDone, long time) {
         this.time = time;
         this.animation = animation;
         this.onDone = onDone;
      }

      public Animation getAnimation() {
         return animation;
      }

      public Runnable getOnDone() {
         return onDone;
      }

      public long getTime() {
         return time;
      }

   }
}
