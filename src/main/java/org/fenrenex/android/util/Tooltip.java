/*
 * Holds a tooltip's title and content as string resource ids or as direct text, resolved against
 * the given Resources when shown.
 */
package org.fenrenex.android.util;

import android.content.res.Resources;

/**
 * A resource definition for the content of a tooltip.
 */
public class Tooltip {
   private int titleRes;
   private int contentRes;
   private String titleText;
   private String contentText;
   public Tooltip(int titleRes, int contentRes) {
      this.titleRes = titleRes;
      this.contentRes = contentRes;
   }
   /**
    * Direct text wins over the resource id, and an id of zero or less means no content, giving
    * null.
    */
   public String getContent(Resources resources) {
      if (contentText != null)
         return contentText;
      
      if (contentRes > 0)
         return resources.getString(contentRes);
      
      return null;
   }
   /**
    * Resolved by the same rules as the content.
    */
   public String getTitle(Resources resources) {
      if (titleText != null)
         return titleText;
      
      if (titleRes > 0)
         return resources.getString(titleRes);
      
      return null;
   }
   @Override
   public String toString() {
      return "Tooltip[title=" + titleText + "/" + titleRes + ", content=" + contentText + "/" + contentRes + "]";
   }
}
