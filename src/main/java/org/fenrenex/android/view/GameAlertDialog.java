/*
 * A panel-themed alert dialog built from the g4a_alert_dialog layout. It holds a title, a message,
 * details text, an extra content area and a row of buttonCount G4AButtons. The constructor looks
 * up the layout's views, applies the application typeface if one exists, and creates the buttons
 * at equal widths. A click on any button dismisses the dialog, then passes the button's index as
 * the "which" argument to the listener from setOnButtonClickListener. The setters only change text
 * or add views. Button indexes run from 0 to buttonCount - 1.
 */
package org.fenrenex.android.view;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.util.ResourceHelper;

public class GameAlertDialog extends GameDialog implements View.OnClickListener {

    private final TextView detailsView;

    private final TextView messageView;

    private final TextView titleView;

    private final Button buttons[];

    private final LinearLayout buttonLayout;

    private final LinearLayout contentLayout;

    private DialogInterface.OnClickListener buttonListener;
    
    public GameAlertDialog(FenreNexActivity activity, int buttonCount) {
        super(activity, android.R.style.Theme_Panel);

        // Must come before the findViewById calls, because those views exist only in this layout.
        setContentView(R.layout.g4a_alert_dialog);

        titleView = (TextView) findViewById(R.id.g4a_alertDialogTitle);

        messageView = (TextView) findViewById(R.id.g4a_alertDialogMessage);

        detailsView = (TextView) findViewById(R.id.g4a_alertDialogDetails);

        contentLayout = (LinearLayout) findViewById(R.id.g4a_alertDialogContent);
        
        Typeface typeface = getGameApplication().getTypeface();

        if (typeface != null) {
            titleView.setTypeface(typeface);
            messageView.setTypeface(typeface);
            detailsView.setTypeface(typeface);
        }

        buttonLayout = (LinearLayout) findViewById(R.id.g4a_alertDialogButtons);

        ResourceHelper helper = new ResourceHelper(activity);
        buttons = new Button[buttonCount];
        for (int i = 0; i < buttonCount; i++) {
            Button button = new G4AButton(activity);
            if (typeface != null) {
                button.setTypeface(typeface);
            }
            buttons[i] = button;
            // Each button gets the resource id named g4a_dialogButton0, g4a_dialogButton1 and so
            // on, looked up through ResourceHelper.
            button.setId(helper.getIdForName("g4a_dialogButton" + i));
            button.setOnClickListener(this);
            // A width of 0 with weight 1 gives every button an equal share of the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // Integer division spreads about 12 units of side margin across the row: 1 button gets
            // 12, 2 get 6, 3 get 4, 5 get 2, and more than 12 get 0. A count of 0 never enters the
            // loop.
            final int pad = 12 / buttonCount;
            params.leftMargin = helper.toPixels(pad);
            params.rightMargin = helper.toPixels(pad);
            button.setLayoutParams(params);
            buttonLayout.addView(button);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < buttons.length; i++) {
            if (v == buttons[i]) {
                // The dialog is dismissed before the listener runs, and the return stops at the
                // first match.
                dismiss();
                if (buttonListener != null) {
                    buttonListener.onClick(this, i);
                }
                return;
            }
        }
    }

    /**
     * buttonIndex must be below the buttonCount given to the constructor.
     */
    public void setButtonTextRes(int buttonIndex, int messageId) {
        buttons[buttonIndex].setText(messageId);
    }

    @Override
    public void setTitle(int messageId) {
        titleView.setText(messageId);
    }
    
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setButtonText(int buttonIndex, String text) {
        buttons[buttonIndex].setText(text);
    }

    public void addContent(View view) {
        contentLayout.addView(view);
    }
    
    public void setDetailsRes(int messageId) {
        // The details view is made visible only here; the other setters never change visibility.
        detailsView.setVisibility(View.VISIBLE);
        detailsView.setText(messageId);
    }

    public void setMessageRes(int messageId) {
        messageView.setText(messageId);
    }
    
    public void setMessage(String message) {
        messageView.setText(message);
    }
    
    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.buttonListener = listener;
    }

}
