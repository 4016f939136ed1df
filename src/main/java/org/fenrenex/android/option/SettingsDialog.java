/*
 * A small menu dialog with two image buttons that each close it and open another dialog. One opens
 * the game settings dialog, which receives the stored OptionsAcceptedListener; the other opens the
 * interface settings dialog.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameDialog;

public class SettingsDialog extends GameDialog implements View.OnClickListener {

	private final ImageButton gameSettingsButton;
	
	private final ImageButton interfaceSettingsButton;

	private final GameSettingsDialog.OptionsAcceptedListener listener;
	
	private final FenreNexActivity activity;
	
	public SettingsDialog(FenreNexActivity activity, GameSettingsDialog.OptionsAcceptedListener listener) {
		super(activity, android.R.style.Theme_Panel);
		this.activity = activity;
		this.listener = listener;
		setContentView(R.layout.g4a_settings_dialog);

		gameSettingsButton = (ImageButton) findViewById(R.id.g4a_gameSettingsButton);
		interfaceSettingsButton = (ImageButton) findViewById(R.id.g4a_interfaceSettingsButton);

		gameSettingsButton.setOnClickListener(this);
		interfaceSettingsButton.setOnClickListener(this);
		
		// The application's typeface is applied only when one is set.
		Typeface tf = activity.getGameApplication().getTypeface();
		if (tf != null)
			setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		if (v == gameSettingsButton) {
			// Dismissing before showing the next dialog leaves just one of them open.
			dismiss();
			new GameSettingsDialog(activity, listener).show();
		} else if (v == interfaceSettingsButton) {
			dismiss();
			new InterfaceSettingsDialog(activity).show();
		}
	}

	@Override
	public String getDialogName() {
		return "Settings";
	}
}
