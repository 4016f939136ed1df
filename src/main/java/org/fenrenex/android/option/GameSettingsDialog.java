/*
 * Shows the game-rule options as an editable panel and reports the result to an
 * OptionsAcceptedListener when accepted. The constructor copies the application's current
 * GameOptions, loads that copy into the application's OptionGroup with readFrom, and only then
 * builds the editor, so the widgets start from those values. On accept, the OptionGroup writes its
 * edited state back into the copy, which is logged and passed to the listener.
 */
package org.fenrenex.android.option;

import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.option.UnsupportedOptionCombination;

public class GameSettingsDialog extends GameDialog implements View.OnClickListener {

	private final Button acceptButton;

	private GameOptions editedOptions;

	private final OptionGroup options;

	private final OptionsAcceptedListener listener;

	public GameSettingsDialog(FenreNexActivity activity, OptionsAcceptedListener listener) {
		super(activity, android.R.style.Theme_Panel);
		this.listener = listener;
		setContentView(R.layout.g4a_game_settings_dialog);

		GameApplication gameApplication = (GameApplication) activity.getApplication();

		options = gameApplication.getOptionGroup();
		// Cloning keeps edits away from the application's own GameOptions until the listener
		// receives them.
		GameOptions currentOptions = gameApplication.getGameOptions().clone();
		this.editedOptions = currentOptions;
		try {
			options.readFrom(currentOptions);
		} catch (UnsupportedOptionCombination e) {
			Log.e("G4A", "Unsupported option combination: " + e.getMessage());
			// use default options
			this.editedOptions = (GameOptions) options.createOptions();
		}

		AndroidOptionsEditor editor = createEditor(activity);
		View view = editor.getView();
		ViewGroup boxPanel = (ViewGroup) findViewById(R.id.g4a_gameOptionsPanel);
		boxPanel.addView(view);

		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
		acceptButton.setOnClickListener(this);
		Typeface tf = gameApplication.getTypeface();
		if (tf != null)
			setTypeface(tf);
	}

	private AndroidOptionsEditor createEditor(FenreNexActivity activity) {
		GameApplication application = (GameApplication) activity.getApplication();
		AndroidOptionsEditor.Translator translator = application.getOptionsTranslator();

		// The editor gets an empty map, so no list option can match its marker and every list
		// option is shown as a spinner.
		Map<String, Object> current = new HashMap<String, Object>();

		AndroidOptionsEditor editor = new AndroidOptionsEditor(activity, options, current,
				translator, application.getTypeface());
		View editorView = editor.getView();
		editorView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return editor;
	}

	public static interface OptionsAcceptedListener {

		public void onAccepted(GameOptions options);
	}

	@Override
	public void onClick(View v) {
		if (v == acceptButton) {
			// Clicks are ignored unless this dialog is the topmost one. The dialog is dismissed
			// before the options are written and delivered.
			if (isTopDialog()) {
				dismiss();
				options.writeTo(editedOptions);
				getGameActivity().getGameApplication().getLogger().info("Selected options: " + editedOptions);
				listener.onAccepted(editedOptions);
			}
		}
	}

	@Override
	public String getDialogName() {
		return "GameSettings";
	}
}
