/*
 * Resolves resources of the application's own package by type and name, and converts
 * density-independent sizes to pixels. Lookups go through getResourceId, which throws on unknown
 * names, except getString, which falls back to the name itself.
 */
package org.fenrenex.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;

public class ResourceHelper {
   private final String packageName;

   private final Resources resources;

   public ResourceHelper(Context context) {
      this.packageName = context.getPackageName();
      this.resources = context.getResources();
   }

   /**
    * Rounds the scaled value; at a display density of 1.5, 10 dip gives 15 pixels.
    */
   public static int dimensionToPixels(Resources resources, int dip) {
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
            resources.getDisplayMetrics()));
   }

   public Bitmap getBitmap(String icon) {
      return BitmapFactory.decodeResource(resources,
            getResourceId("drawable", icon));
   }

   public int getIdForName(String name) {
      return getResourceId("id", name);
   }

   public int toPixels(int dip) {
      return dimensionToPixels(resources, dip);
   }

   public int getResourceId(String type, String name) {
      int id = resources.getIdentifier(name, type, packageName);

      // getIdentifier returns 0 for an unknown name, so that case becomes an exception naming the
      // package, type and name.
      if (id == 0)
         throw new RuntimeException("missing resource: " + packageName + ":"
               + type + "/" + name);
      return id;
   }

   public String getString(String name) {
      // A missing or failing string is logged and the name itself is returned, so callers still
      // get text.
      try {
         return resources.getString(getResourceId("string", name));
      } catch (Exception excp) {
         System.err.println("Resource error: " + name);
         excp.printStackTrace();
         return name;
      }
   }

   /**
    * Scales w from the 160 dpi baseline; for example, w 10 at 240 dpi gives 15.
    */
   public static float scaleForDensity(float w, int dpi) {
      return (dpi * w / 160f);
   }
}
