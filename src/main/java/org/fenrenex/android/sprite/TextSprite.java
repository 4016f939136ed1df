/*
 * Label sprite with text, an optional subtext line and optional left and right icons, drawn over
 * an optional background whose drawable padding insets the content. updateSize derives width and
 * height from font spacing, icon sizes and padding. setText and setSubtext recompute the size, but
 * setLeftIcon, setRightIcon and setTextSize do not, so callers call updateSize after them. draw
 * lays out the background, icons, the centred or left-aligned text and the centred subtext.
 */
package org.fenrenex.android.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.fenrenex.android.shape.Shape;

public class TextSprite extends AbstractSprite implements Cloneable {
	protected Paint paint;

	private String text;

	private String subtext;

	private Drawable background;

	protected int width;

	protected int height;

	private int alpha;

	private final Rect padding = new Rect();

	private Shape leftIcon;

	private Shape rightIcon;

	public TextSprite(Drawable backgroundArg) {
		background = backgroundArg;
		// Padding stays all zero when there is no background.
		if (background != null)
			background.getPadding(padding);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(15);
		setText("");
		alpha = 255;
		// Starts hidden; the caller must make it visible.
		setVisible(false);
	}

	public void updateSize() {
		// Height of the taller icon, or 0 with no icons.
		int iconHeight = Math.max(leftIcon == null ? 0 : leftIcon.getHeight(),
				rightIcon == null ? 0 : rightIcon.getHeight());
		int textWidth = 0;

		int textHeight = (int) paint.getFontSpacing();
		height = textHeight;
		if (subtext != null) {
			// With a subtext, the second line is as tall as the text or the icons, whichever is
			// larger: text 18 and icon 24 give 42.
			height = textHeight + Math.max(textHeight, iconHeight);
			textWidth = (int) paint.measureText(subtext);
		}

		height = Math.max(height, iconHeight);

		height += padding.top + padding.bottom;

		// Each present icon adds its width plus a 2-pixel gap.
		int iconWidth = leftIcon == null ? 0 : leftIcon.getWidth() + 2;

		iconWidth += rightIcon == null ? 0 : rightIcon.getWidth() + 2;

		int mainWidth = iconWidth + (int) paint.measureText(text);

		// The wider of the first line (icons plus text) and the subtext, each with horizontal
		// padding added.
		width = Math.max(mainWidth + padding.left + padding.right, textWidth
				+ padding.left + padding.right);
	}

	public Drawable getBackground() {
		return background;
	}

	public Rect getPadding() {
		return padding;
	}

	public void setSubtext(String subtext) {
		this.subtext = subtext;
		updateSize();
	}

	public void setLeftIcon(Shape leftIcon) {
		this.leftIcon = leftIcon;
	}

	public void setRightIcon(Shape rightIcon) {
		this.rightIcon = rightIcon;
	}

	public void setText(String text) {
		this.text = text;
		updateSize();
	}

	public void setTextSize(float textSize) {
		paint.setTextSize(textSize);
	}

	@Override
	public Object clone() {
		// The new sprite gets its padding from the background again; subtext and icons are not
		// copied, and since the constructor hides the sprite and copyFrom keeps visibility, the
		// clone starts hidden.
		TextSprite clone = new TextSprite(background);
		clone.text = text;
		clone.width = width;
		clone.height = height;
		clone.alpha =alpha;
		// Paint.set copies all attributes, including text size.
		clone.paint.set(paint);
		clone.copyFrom(this);
		return clone;
	}

	@Override
	public boolean contains(int x, int y) {
		final Point point = getPosition();
		int dx = x - point.x;
		int dy = y - point.y;
		// Uses the stored size; the right and bottom edges are exclusive.
		return dx >= 0 && dy >= 0 && dx < width && dy < height;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	@Override
	public void draw(Canvas canvas) {
		final Point point = getPosition();

		// The same alpha is applied to the text paint, the background and both icons.
		paint.setAlpha(alpha);

		if (background != null) {
			background.setBounds(point.x, point.y, point.x + width, point.y
					+ height);
			background.setAlpha(alpha);
			background.draw(canvas);
		}

		// Ratio of the canvas density to Android's 160-dpi baseline, used to scale the 4- and
		// 2-pixel text offsets.
		final float density = canvas.getDensity() / 160f;

		final int iconSpacing = 2;

		// we have left and right icon, text and
		// optionally sub text
		// we compute the dimensions

		int dx = point.x + padding.left;
		// This local shadows the field and shrinks as icons take space.
		int width = this.width - padding.left - padding.right;
		int textHeight = (int) paint.getFontSpacing();
		int totalHeight = subtext == null ? textHeight : 2 * textHeight;
		// Centres one or two lines vertically; ascent is negative, so subtracting it moves to the
		// baseline: height 40, one 18-pixel line and ascent -14 give point.y + 11 + 14.
		int textTop = point.y + (height - totalHeight) / 2 - (int) paint.ascent();

		int iconHeight = 0;

		// left icon
		if (leftIcon != null) {
			int iconX = point.x + padding.left;
			// Icons sit 2 pixels above the top padding, and one taller than the text is raised by
			// half the excess.
			int iconY = point.y + padding.top - 2;
			int shapeHeight = leftIcon.getHeight();
			iconHeight = shapeHeight;

			if (shapeHeight > textHeight) {
				iconY -= (shapeHeight - textHeight) / 2;
			}

			dx += leftIcon.getWidth() + iconSpacing;
			width -= leftIcon.getWidth() + iconSpacing;
			leftIcon.draw(canvas, iconX, iconY, alpha);
		}

		// right icon
		if (rightIcon != null) {
			int iconWidth = rightIcon.getWidth();

			// The right icon sits flush against the right padding.
			int rightIconX = point.x + this.width - padding.right - iconWidth;

			int rightIconY = point.y + padding.top - 2;

			width -= iconWidth + iconSpacing;
			rightIcon.draw(canvas, rightIconX, rightIconY, alpha);
			iconHeight = Math.max(iconHeight, rightIcon.getHeight());
		}

		// for text we want to center
		int textX;
		// Text is centred when there are both icons or neither; with one icon it starts at dx,
		// just past the left icon's space or at the left padding.
		if (leftIcon == null && rightIcon == null || leftIcon != null && rightIcon != null) {
			float textWidth = paint.measureText(text);

			// center text
			textX = (int) (dx + (width - textWidth) / 2);
		} else {
			textX = dx;
		}

		// With any icon present, the text baseline drops by 4 * density.
		canvas.drawText(text, textX, textTop + (leftIcon != null || rightIcon != null ? 4 * density
				: 0), paint);
		if (subtext != null) {
			int subWidth = (int) paint.measureText(subtext);
			// The subtext is centred across the full width, ignoring the icons.
			int subX = point.x + (this.width - subWidth) / 2;
			// The subtext baseline sits below the first line by the taller of text and icons plus
			// 2 * density.
			int subY = (int) (textTop + Math.max(textHeight, iconHeight) + 2 * density);
			canvas.drawText(subtext, subX, subY, paint);
		}
	}
}
