/*
 * Draws a string as an outlined glyph path: draw() sets textPaint to the scaled size, builds the
 * text path at the sprite's position, strokes it with strokePaint and then fills it with
 * textPaint. Every setter that changes text, size or scale calls updateBounds, which keeps
 * textBounds (unscaled) and scaledBounds in step. Width, height and contains() read the unscaled
 * bounds, while draw() reads the scaled ones. Measuring and drawing share textPaint and change its
 * size, so the getters reset the size before they measure.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;

import org.fenrenex.android.util.ResourceHelper;

/**
 * Text is drawn as a glyph outline path, first stroked and then filled. The hit box and size come
 * from the unscaled bounds.
 */
public class OutlinedTextSprite extends AbstractSprite {

   /**
    * Base text size. It is zero until setTextSize is called, so the constructor's first
    * measurement is taken at size zero.
    */
   private float textSize;

   /**
    * Only CENTER is handled. Any other value puts the text's left edge at the position, because
    * textPaint itself always aligns LEFT.
    */
   private final Paint.Align align;

   private final Paint textPaint;

   private final Paint strokePaint;

   /**
    * Tight glyph bounds at the base size; getWidth and getHeight read them.
    */
   private final Rect textBounds;

   /**
    * Fill colour. Its alpha byte is ignored at draw time and replaced by alpha.
    */
   private int color;

   /**
    * Outline colour, black from the constructor; like color, only its RGB bits are used.
    */
   private int strokeColor;

   /**
    * Bounds at the scaled size, used only for draw()'s vertical shift.
    */
   private final Rect scaledBounds;

   /**
    * Multiplies textSize at draw time only; the hit box ignores it.
    */
   private float scale;

   private String text;

   /**
    * Goes into the top byte of both paint colours at draw time; 255 is opaque.
    */
   private int alpha;

   public OutlinedTextSprite(int dpi, Paint.Align align) {
      this.align = align;
      textPaint = new Paint();
      textPaint.setStyle(Paint.Style.FILL);
      textPaint.setAntiAlias(true);
      textPaint.setTextAlign(Paint.Align.LEFT);
      textPaint.setTypeface(Typeface.DEFAULT_BOLD);

      strokePaint = new Paint();
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setColor(Color.BLACK);
      strokePaint.setAntiAlias(true);

      // The stroke is 2 units at 160 dpi, so at 320 dpi it is 4 px.
      strokePaint.setStrokeWidth(ResourceHelper.scaleForDensity(2f, dpi));

      color = Color.WHITE;
      strokeColor = Color.BLACK;
      textBounds = new Rect();
      scaledBounds = new Rect();
      scale = 1.0f;
      text = "";
      alpha = 255;
      // With empty text and size zero, this sets both bounds before any setter runs.
      updateBounds();
   }

   /**
    * textBounds is measured at the base size and scaledBounds at textSize * scale. textPaint is
    * left at the last size set here.
    */
   private void updateBounds() {
      textPaint.setTextSize(textSize);
      textPaint.getTextBounds(text, 0, text.length(), textBounds);

      // At scale 1 a second measurement would give the same box, so the box is copied instead.
      if (scale != 1.0f) {
         textPaint.setTextSize(textSize * scale);
         textPaint.getTextBounds(text, 0, text.length(), scaledBounds);
      } else {
         scaledBounds.set(textBounds);
      }
   }

   public int getFontHeight() {
      // The size is reset because draw() leaves textPaint at the scaled size.
      textPaint.setTextSize(textSize);
      return textPaint.getFontMetricsInt(null);
   }

   /**
    * Measures the advance width at the base size, which can differ from getWidth, the tight glyph
    * bounds.
    */
   public int getTextWidth() {
      textPaint.setTextSize(textSize);
      return (int) textPaint.measureText(text);
   }

   public void setScale(float scale) {
      this.scale = scale;
      updateBounds();
   }

   public void setText(String text) {
      this.text = text;
      updateBounds();
   }

   public void setColor(int color) {
      this.color = color;
   }

   public void setTextSize(float textSize) {
      this.textSize = textSize;
      updateBounds();
   }

   @Override
   public boolean contains(int x, int y) {
      Point pos = getPosition();
      x -= pos.x;
      y -= pos.y;
      // The box uses the unscaled size; centred text is drawn half its width left of the position.
      if (align == Paint.Align.CENTER)
         x += getWidth() / 2;
      return x >= 0 && y >= 0 && x < getWidth() && y < getHeight();
   }

   @Override
   public int getHeight() {
      return textBounds.height();
   }

   @Override
   public int getWidth() {
      return textBounds.width();
   }

   @Override
   public void setAlpha(int alpha) {
      this.alpha = alpha;
   }

   @Override
   public void draw(Canvas canvas) {
      // A scale of zero draws nothing.
      if (scale == 0) {
         return;
      }

      // The scaled size stays on textPaint after drawing; getFontHeight and getTextWidth reset it.
      textPaint.setTextSize(textSize * scale);
      Point pos = getPosition();
      int x = pos.x;
      int y = pos.y;
      // Centring uses the drawn, scaled advance width, while contains() centres the hit box with
      // the unscaled bounds width.
      int w = (int) textPaint.measureText(text);
      if (align == Paint.Align.CENTER)
         x -= w / 2;

      // The vertical shift averages the unscaled and scaled heights. For example, heights of 20
      // and 30 shift the text down by 25.
      y += (getHeight() + scaledBounds.height()) / 2;

      Path path = new Path();

      // The path starts at the baseline point (x, y) and uses textPaint's LEFT alignment.
      textPaint.getTextPath(text, 0, text.length(), x, y, path);
      path.close();

      // Alpha replaces the color's own alpha byte in both paints. For example, alpha 128 with
      // WHITE gives 0x80FFFFFF.
      int c = color & 0x00ffffff;
      int a = alpha << 24;
      int sc = (strokeColor & 0x00ffffff) | a;
      textPaint.setColor(c | a);
      strokePaint.setColor(sc);

      // The stroke is drawn first and the fill second, so the fill covers the inner half of the
      // outline.
      canvas.drawPath(path, strokePaint);
      canvas.drawPath(path, textPaint);
   }

   @Override
   public String toString() {
      return "TextSprite[text=" + text + ",pos=" + getPosition() + ",orig="
      + getTarget() + "]";
   }
}
