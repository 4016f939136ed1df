/*
 * Shows a panel-style dialog with a title and an HTML-formatted body taken from a Tooltip, closed
 * by its own button.
 */
package org.fenrenex.android.view;

import android.content.res.Resources;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.Tooltip;

public class TooltipDialog extends GameDialog implements View.OnClickListener {
   private final TextView titleView;

   private final TextView contentText;

   private final Button closeButton;

   public TooltipDialog(FenreNexActivity activity) {
      super(activity, android.R.style.Theme_Panel);

      setContentView(R.layout.g4a_tooltip);

      titleView = (TextView) findViewById(R.id.g4a_tooltipTitle);
      contentText = (TextView) findViewById(R.id.g4a_tooltipContent);

      closeButton = (Button) findViewById(R.id.g4a_closeButton);
      closeButton.setOnClickListener(this);
   }

   @Override
   public void onClick(View v) {
      if (v == closeButton) {
         dismiss();
      }
   }

   /**
    * Both texts are resolved against the dialog's resources; the body goes through Html.fromHtml
    * so basic markup is rendered, while the title is shown as plain text.
    */
   public void setContent(Tooltip tooltip) {
      Resources resources = getContext().getResources();
      String title = tooltip.getTitle(resources);
      String content = tooltip.getContent(resources);

      titleView.setText(title);
      contentText.setText(Html.fromHtml(content));
   }
}
