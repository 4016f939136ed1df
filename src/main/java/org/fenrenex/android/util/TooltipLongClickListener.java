/*
 * attach installs a long-click listener on a view that opens a TooltipDialog filled from the given
 * tooltip. The constructor is private, so attach is the only way to create one.
 */
package org.fenrenex.android.util;

import android.view.View;

import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.TooltipDialog;

public class TooltipLongClickListener implements View.OnLongClickListener {
   
   private final FenreNexActivity activity;
   
   private final Tooltip tooltip;
   
   private TooltipLongClickListener(FenreNexActivity activity,
         Tooltip tooltip) {
      super();
      this.activity = activity;
      this.tooltip = tooltip;
   }

   public static final void attach(FenreNexActivity activity, View target, Tooltip tooltip) {
      TooltipLongClickListener listener = new TooltipLongClickListener(activity, tooltip);
      target.setOnLongClickListener(listener);
   }

   /**
    * Returning true marks the long click as consumed, so the view does not also perform a normal
    * click.
    */
   @Override
   public boolean onLongClick(View view) {
      TooltipDialog tooltipDialog = new TooltipDialog(activity);
      tooltipDialog.setContent(tooltip);
      tooltipDialog.show();
      return true;
   }

}
