/*
 * An abstract game-board view whose drawing and touch handling go through a SpriteLayer built on
 * the game's PausableExecutor. Any change in the sprite layer triggers invalidate. onDraw paints
 * the subclass overlay first, then all sprites on top. pauseFor pauses the executor and, for a
 * finite delay, schedules a timeout on the UI Handler. Either that timeout or the next touch calls
 * game.stop() and clears paused. pauseId is static, so it is shared by all board instances.
 */
package org.fenrenex.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.sprite.ImageSprite;
import org.fenrenex.android.sprite.OutlinedTextSprite;
import org.fenrenex.android.sprite.Sprite;
import org.fenrenex.android.sprite.SpriteLayer;
import org.fenrenex.android.sprite.SpriteListener;
import org.fenrenex.android.util.Tooltip;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.shape.PathShape;
import scheduling.PausableExecutor;

public abstract class GameBoardView extends ViewGroup {

	private final FenreNexActivity activity;

	private final PausableExecutor game;

	private OutlinedTextSprite pendingRequest;

	private final SpriteLayer spriteLayer;

	private boolean paused;

	/**
	 * Incremented by each pauseFor; a timeout acts only if its id is still the latest.
	 */
	private static int pauseId;

	private final Handler handler;

	public GameBoardView(FenreNexActivity context, PausableExecutor gameThread) {
		super(context);

		activity = context;
		game = gameThread;
		spriteLayer = new SpriteLayer(game);
		handler = new Handler();

		setWillNotDraw(false);

		// Only onChanged reacts, by redrawing the board.
		spriteLayer.addListener(new SpriteListener() {

			@Override
			public void onChanged() {
				GameBoardView.this.onModelChanged();
			}

			@Override
			public void onShowTooltip(Tooltip tooltip) {
			}

			@Override
			public void onDragMoved(Sprite sprite, int x, int y) {
			}

			@Override
			public void onDragAborted(Sprite sprite) {
			}

			@Override
			public void onSpriteClicked(Sprite sprite) {
			}

			@Override
			public void onDragEnded(Sprite sprite) {
			}

			@Override
			public void onDragStarted(Sprite sprite) {
			}

		});
	}

	/**
	 * Builds an upward-pointing arrow on a 4 by 4 grid where each unit is 6 dip. The tip is at
	 * (2,0), the wings span y = 2 from x = 0 to 4, and the stem runs from x = 1 to 3 down to y =
	 * 4. The sprite starts hidden and disabled on layer 400.
	 */
	protected ImageSprite createTableSprite() {
		float density = getContext().getResources().getDisplayMetrics().density;
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());

		Path path = new Path();
		path.moveTo(1 * scale, 4 * scale);
		path.lineTo(1 * scale, 2 * scale);
		path.lineTo(0 * scale, 2 * scale);
		path.lineTo(2 * scale, 0 * scale);
		path.lineTo(4 * scale, 2 * scale);
		path.lineTo(3 * scale, 2 * scale);
		path.lineTo(3 * scale, 4 * scale);
		path.close();

		Paint fillPaint = new Paint();
		Paint strokePaint = new Paint();

		fillPaint.setColor(0xff9cdfff);
		fillPaint.setStyle(Paint.Style.FILL);

		strokePaint.setColor(0xff000000);
		// A stroke of 1 dip, converted by the screen density.
		strokePaint.setStrokeWidth(density * 1);
		strokePaint.setAntiAlias(true);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStyle(Paint.Style.STROKE);

		PathShape shape = new PathShape(path, fillPaint, strokePaint);

		ImageSprite sprite = new ImageSprite(shape);
		sprite.setEnabled(false);
		sprite.setVisible(false);
		sprite.setAlpha(255);
		sprite.setLayer(400);

		return sprite;
	}

	public void reset() {
		spriteLayer.clearPending();
	}

	public FenreNexActivity getActivity() {
		return activity;
	}

	protected PausableExecutor getGame() {
		return game;
	}

	protected GamePreferences getOptions() {
		return activity.getGameApplication().getPreferences();
	}

	public SpriteLayer getSpriteLayer() {
		return spriteLayer;
	}

	/**
	 * Removes the pendingRequest sprite, if there is one, from the sprite layer.
	 */
	public void applyPending() {
		if (pendingRequest != null) {
			getSpriteLayer().removeSprite(pendingRequest);
		}
	}

	protected void onModelChanged() {
		invalidate();
	}

	/**
	 * Stale timeouts are ignored. After pauseFor(1000) then pauseFor(2000), pauseId is 2, so the
	 * first timeout, with id 1, does nothing.
	 */
	void onPauseTimeout(int id) {
		if (id == pauseId && paused) {
			game.stop();
			paused = false;
		}
	}

	public void showDialog(Tooltip tooltip) {
		TooltipDialog tooltipDialog = new TooltipDialog(getActivity());
		tooltipDialog.setContent(tooltip);
		tooltipDialog.show();
	}

	/**
	 * A delay of 0 does nothing. Integer.MAX_VALUE pauses with no timeout, until a touch. Any
	 * other value is passed to postDelayed as milliseconds.
	 */
	public void pauseFor(int delay) {
		if (delay != 0) {
			game.pause();

			// Pre-increment, so this call's id equals the new pauseId.
			final int id = ++pauseId;

			if (delay != Integer.MAX_VALUE) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						onPauseTimeout(id);
					}

				}, delay);
			}
			paused = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The overlay is drawn before the sprites, so sprites always appear above it.
		drawOverlay(canvas);

		spriteLayer.paintAll(canvas);
	}

	protected void drawOverlay(Canvas canvas) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch ends a pause early, as the timeout would, and is then still passed on to the
		// sprites.
		if (paused) {
			game.stop();
			paused = false;
		}
		spriteLayer.handleTouch(event);

		// Returning true claims every touch event, so the view keeps receiving the rest of each
		// gesture.
		return true;
	}

}
