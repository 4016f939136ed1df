/*
 * Holds the state that concrete sprites share: position, target, layer, enabled, visible and
 * selected flags, plus a lazily created tag map. Movement is modelled as a position that trails a
 * target: setTarget records where the sprite should go, distanceToTarget measures the remaining
 * gap, and teleport or snapToTarget close it. Subclasses supply size, hit testing and drawing,
 * which getCenter relies on.
 */
package org.fenrenex.android.sprite;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.util.Tooltip;

public abstract class AbstractSprite implements Sprite {
	private final Point position = new Point();

	private final Point target = new Point();

	private int layer;

	/**
	 * Both enabled and visible start true, and isActive requires both.
	 */
	private boolean enabled;

	private boolean visible;
	
	private boolean selected;

	/**
	 * Created on the first setTag, so untagged sprites hold no map.
	 */
	private Map<String, Object> tags;

	private Tooltip owner;

	private int offsetY;

	public AbstractSprite() {
		super();
		this.enabled = true;
		this.visible = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public void setHovered(boolean hovered) {
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public void setPosition(int x, int y) {
		position.set(x, y);
	}

	public void setTarget(int x, int y) {
		target.set(x, y);
	}

	public void setDefaultTag(Object tag) {
		// getTag reads this same key back.
		setTag("DEF", tag);
	}

	public void setTag(String name, Object tag) {
		if (this.tags == null)
			this.tags = new HashMap<String, Object>();
		tags.put(name, tag);
	}

	public void setVisible(boolean showing) {
		this.visible = showing;
	}

	public int getLayer() {
		return layer;
	}

	@Override
	public int distanceToTarget() {
		// Euclidean distance truncated to int; for example position (0,0) and target (3,4) give 5.
		return (int) PointF.length(position.x - target.x, position.y
				- target.y);
	}

	@Override
	public boolean isActive() {
		return enabled && visible;
	}

	public Tooltip getOwner() {
		return owner;
	}

	public Point getPosition() {
		// Returns a copy, so callers cannot move the sprite by changing the result.
		return new Point(position.x, position.y);
	}

	public Object getTag() {
		return getTagValue("DEF");
	}

	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Setting both points makes distanceToTarget 0; it goes through setPosition, so subclass
	 * overrides of it still run.
	 */
	public void teleport(int x, int y) {
		setPosition(x, y);
		setTarget(x, y);
	}

	public Point getTarget() {
		return new Point(target.x, target.y);
	}

	public Point getCenter() {
		// Integer division, so an odd width of 31 puts the center 15 pixels in.
		return new Point(position.x + getWidth() / 2, position.y + getHeight()
				/ 2);
	}

	public Object getTagValue(String name) {
		if (tags == null)
			return null;
		return tags.get(name);
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void teleportToPoint(Point center) {
		teleport(center.x, center.y);
	}

	@Override
	public String toString() {
		return "AbstractSprite[" + "x=" + position.x + ",y=" + position.y + "]";
	}

	/**
	 * Writes the field directly, bypassing any override of setPosition.
	 */
	public void snapToTarget() {
		position.set(target.x, target.y);
	}

	/**
	 * selected, tags, owner and offsetY are not copied either.
	 */
	protected void copyFrom(AbstractSprite sprite) {
		// keep visible as is
		this.position.set(sprite.position.x, sprite.position.y);
		// Fields are written directly, so subclass overrides of setPosition and setTarget are not
		// called.
		this.target.set(sprite.target.x, sprite.target.y);
		this.layer = sprite.layer;
		this.enabled = sprite.enabled;
	}
	
	public void setLayer(int layer) {
		this.layer = layer;
	}
}
