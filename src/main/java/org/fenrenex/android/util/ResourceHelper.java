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
    * Converts density-independent pixels using the display density and rounds. For example, 10 dip
    * at density 1.5 gives 15 px.
    */
   public static int dimensionToPixels(Resources resources, int dip) {
      float d = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
            resources.getDisplayMetrics());

      return Math.round(d);
   }

   public Bitmap getBitmap(String icon) {
      Bitmap b = BitmapFactory.decodeResource(resources,
            getResourceId("drawable", icon));

      return b;
   }

   public int getIdForName(String namex) {
      return getResourceId("id", namex);
   }

   public int toPixels(int dip) {
      return dimensionToPixels(resources, dip);
   }

   public int getResourceId(String type, String namex) {
      int id = resources.getIdentifier(namex, type, packageName);

      // getIdentifier returns 0 when nothing matches, so that case is turned into an exception
      // naming package, type and name.
      if (id == 0)
         throw new RuntimeException("missing resource: " + packageName + ":"
               + type + "/" + namex);
      return id;
   }

   public String getString(String arg) {
      // Any failure is printed and the name itself is returned, so callers always get a string.
      try {
         return resources.getString(getResourceId("string", arg));
      } catch (Exception excp) {
         System.err.println("Resource error: " + arg);
         excp.printStackTrace();
         return arg;
      }
   }

   public static float scaleForDensity(float w, int dpi) {
      // 160 dpi is the baseline. For example, 2 at 240 dpi gives 3.
      return (dpi * w / 160f);
   }
}
