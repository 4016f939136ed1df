/*
 * Describes one card size: a pixel width and height plus a suffix added to each image base name,
 * so base "back" with suffix "_67x91" loads the resource "back_67x91". Each image getter builds a
 * ResourceHelper and looks up that name, and a missing bitmap throws with the full name instead of
 * returning null.
 */
package org.fenrenex.android.card;

import android.content.Context;
import android.graphics.Bitmap;

import org.fenrenex.android.util.ResourceHelper;

public class DeckDescriptor
{

	private final int width;

	private final int height;

	private final String suffix;

	public DeckDescriptor(String suffix, int width, int height)
	{
		super();
		this.suffix = suffix;
		this.width = width;
		this.height = height;
	}

	private Bitmap loadImage(Context context, String baseName)
	{
		ResourceHelper helper = new ResourceHelper(context);
		String name = baseName + suffix;
		Bitmap bitmap = helper.getBitmap(name);
		if (bitmap == null)
			throw new RuntimeException("cannot load " + name);
		return bitmap;
	}

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public Bitmap getBackImage(Context context)
	{
		return loadImage(context, "back");
	}

	public Bitmap getDeckImage(Context context)
	{
		return loadImage(context, "deck");
	}

	public Bitmap getEmptyImage(Context context)
	{
		return loadImage(context, "empty");
	}

	public Bitmap getJokerImage(Context context)
	{
		return loadImage(context, "joker");
	}

	public Bitmap getShadowImage(Context context)
	{
		return loadImage(context, "shadow");
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("DeckDescriptor[");
		sb.append("suffix=");
		sb.append(suffix);
		sb.append(",width=");
		sb.append(width);
		sb.append(",height=");
		sb.append(height);
		sb.append(']');
		return sb.toString();
	}
}
