/*
 * A panel-themed dialog that inflates g4a_progress_dialog and keeps its title, progress bar and
 * message views, which the setters update directly.
 */
package org.fenrenex.android.view;

import android.widget.ProgressBar;
import android.widget.TextView;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;

public class GameProgressDialog extends GameDialog {

    private final TextView titleView;

    private final TextView messageView;

    private final ProgressBar progressBar;
    
    public GameProgressDialog(FenreNexActivity activity) {
        super(activity, android.R.style.Theme_Panel);

        // Must run before the findViewById calls, because the three views come from this layout.
        setContentView(R.layout.g4a_progress_dialog);

        titleView = (TextView) findViewById(R.id.g4a_progressDialogTitle);

        progressBar = (ProgressBar) findViewById(R.id.g4a_progressDialogProgress);
        
        messageView = (TextView) findViewById(R.id.g4a_progressDialogMessage);
    }

    public void setIndeterminate(boolean indeterminate) {
        progressBar.setIndeterminate(indeterminate);
    }
    
    /**
     * Writes into the layout's own title view rather than the window title.
     */
    @Override
    public void setTitle(int messageId) {
        titleView.setText(messageId);
    }
    
    public void setMessage(String message) {
        messageView.setText(message);
    }
    
    public void setTitleText(String title) {
        titleView.setText(title);
    }
    

}
