/*
 * Lets the player adjust the interface preferences held by the application's GamePreferences. It
 * offers five sliders (sound volume, music volume, animation speed, round delay and game delay)
 * plus card-size and full-screen boxes. The constructor hides each control whose preference flag
 * is not set, shows the ad-consent button only where it applies, and primes every widget and label
 * from the stored values. While the dialog is open, the sliders change only labels. Preferences
 * are touched only when accept is pressed, which writes every control back, saves, and tells the
 * game controller; cancel just closes.
 */
package org.fenrenex.android.option;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.ad.ConsentManager;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;

public class InterfaceSettingsDialog extends GameDialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private final SeekBar soundVolumeBar;

	private final TextView soundVolumeLabel;

	private final ViewGroup soundVolumePanel;

	private final SeekBar musicVolumeBar;

	private final TextView musicVolumeLabel;

	private final ViewGroup musicVolumePanel;

	private final SeekBar animSpeedBar;

	private final TextView animSpeedLabel;

	private final ViewGroup animSpeedPanel;

	private final SeekBar roundDelayBar;

	private final TextView roundDelayLabel;

	private final ViewGroup roundDelayPanel;

	private final SeekBar gameDelayBar;

	private final TextView gameDelayLabel;

	private final ViewGroup gameDelayPanel;

	private final CheckBox smallCardsBox;

	private final CheckBox fullScreenBox;

	private final Button acceptButton;

	private final Button cancelButton;

	private final GamePreferences prefs;

	public InterfaceSettingsDialog(final FenreNexActivity activity) {
		super(activity);
		setContentView(R.layout.g4a_interface_settings_dialog);
		// Clears the window's background drawable so only the layout's content is drawn.
		getWindow().setBackgroundDrawable(null);

		soundVolumePanel = (ViewGroup) findViewById(R.id.g4a_soundVolumePanel);
		soundVolumeBar = (SeekBar) findViewById(R.id.g4a_soundVolumeBar);
		soundVolumeLabel = (TextView) findViewById(R.id.g4a_soundVolumeLabel);
		musicVolumePanel = (ViewGroup) findViewById(R.id.g4a_musicVolumePanel);
		musicVolumeBar = (SeekBar) findViewById(R.id.g4a_musicVolumeBar);
		musicVolumeLabel = (TextView) findViewById(R.id.g4a_musicVolumeLabel);
		animSpeedPanel = (ViewGroup) findViewById(R.id.g4a_animSpeedPanel);
		animSpeedBar = (SeekBar) findViewById(R.id.g4a_animSpeedBar);
		animSpeedLabel = (TextView) findViewById(R.id.g4a_animSpeedLabel);
		roundDelayPanel = (ViewGroup) findViewById(R.id.g4a_roundDelayPanel);
		roundDelayBar = (SeekBar) findViewById(R.id.g4a_roundDelayBar);
		roundDelayLabel = (TextView) findViewById(R.id.g4a_roundDelayLabel);
		gameDelayPanel = (ViewGroup) findViewById(R.id.g4a_gameDelayPanel);
		gameDelayBar = (SeekBar) findViewById(R.id.g4a_gameDelayBar);
		gameDelayLabel = (TextView) findViewById(R.id.g4a_gameDelayLabel);
		smallCardsBox = (CheckBox) findViewById(R.id.g4a_smallCardsBox);
		fullScreenBox = (CheckBox) findViewById(R.id.g4a_fullScreenBox);
		acceptButton = (Button) findViewById(R.id.g4a_acceptButton);
		cancelButton = (Button) findViewById(R.id.g4a_cancelButton);
		
		// One listener serves all five bars; onProgressChanged tells them apart by identity.
		soundVolumeBar.setOnSeekBarChangeListener(this);
		musicVolumeBar.setOnSeekBarChangeListener(this);
		animSpeedBar.setOnSeekBarChangeListener(this);
		roundDelayBar.setOnSeekBarChangeListener(this);
		gameDelayBar.setOnSeekBarChangeListener(this);
		
		acceptButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		GameApplication gameApplication = (GameApplication) activity.getApplication();
		prefs = gameApplication.getPreferences();

		// A control is shown only when GamePreferences has the flag named after its stored key,
		// for example "cardSize" for the small-cards box.
		boolean hideSoundVolume = !prefs.hasFlag("soundVolume");
		boolean hideMusicVolume = !prefs.hasFlag("musicVolume");
		boolean hideAnimationSpeed = !prefs.hasFlag("animationSpeed");
		boolean hideRoundDelay = !prefs.hasFlag("roundDelay");
		boolean hideGameDelay = !prefs.hasFlag("gameDelay");
		boolean hideSmallCards = !prefs.hasFlag("cardSize");

		if (hideAnimationSpeed)
			animSpeedPanel.setVisibility(View.GONE);
		if (hideRoundDelay)
			roundDelayPanel.setVisibility(View.GONE);
		if (hideGameDelay)
			gameDelayPanel.setVisibility(View.GONE);
		if (hideSmallCards)
			smallCardsBox.setVisibility(View.GONE);
		if (hideSoundVolume)
			soundVolumePanel.setVisibility(View.GONE);
		if (hideMusicVolume)
			musicVolumePanel.setVisibility(View.GONE);

		G4AButton adSettingsButton = (G4AButton) findViewById(R.id.g4a_adSettingsButton);
		// The ad-settings button stays only for a GamePlayActivity without the "ad_removal"
		// purchase, and then only when the ConsentManager reports the user is in the EEA. Its
		// click opens the consent form.
		if (!(activity instanceof GamePlayActivity) || gameApplication.isPurchased("ad_removal")) {
			adSettingsButton.setVisibility(View.GONE);
		} else {
			final ConsentManager consentManager = new ConsentManager((GamePlayActivity) activity);
			if (consentManager.isInEea()) {
				adSettingsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						consentManager.showConsentForm();
					}
				});
			} else {
				adSettingsButton.setVisibility(View.GONE);
			}
		}
		
		// The full screen box is always hidden
		fullScreenBox.setVisibility(View.GONE);

		// Bars and boxes start from the loaded preferences; the full-screen box is checked from
		// isPremium.
		soundVolumeBar.setProgress(prefs.getSoundVolume());
		musicVolumeBar.setProgress(prefs.getMusicVolume());
		animSpeedBar.setProgress(prefs.getAnimationSpeed());
		roundDelayBar.setProgress(prefs.getRoundDelay());
		gameDelayBar.setProgress(prefs.getGameDelay());
		smallCardsBox.setChecked(prefs.isSmallCards());
		fullScreenBox.setChecked(prefs.isPremium());

		// Labels are filled by calling the handler directly with fromUser false, so they show the
		// loaded values whether or not setProgress fired the listener.
		onProgressChanged(soundVolumeBar, prefs.getSoundVolume(), false);
		onProgressChanged(musicVolumeBar, prefs.getMusicVolume(), false);
		onProgressChanged(animSpeedBar, prefs.getAnimationSpeed(), false);
		onProgressChanged(roundDelayBar, prefs.getRoundDelay(), false);
		onProgressChanged(gameDelayBar, prefs.getGameDelay(), false);

		Typeface tf = gameApplication.getTypeface();
		if (tf != null)
			setTypeface(tf);
	}

	@Override
	public void onClick(View v) {
		if (isTopDialog()) {
			if (v == acceptButton) {
				// The dialog is dismissed first, then every control is copied into prefs; the
				// three timing setters each notify preference listeners as they run.
				dismiss();
				prefs.setSoundVolume(soundVolumeBar.getProgress());
				prefs.setMusicVolume(musicVolumeBar.getProgress());
				prefs.setAnimationSpeed(animSpeedBar.getProgress());
				prefs.setRoundDelay(roundDelayBar.getProgress());
				prefs.setGameDelay(gameDelayBar.getProgress());
				prefs.setSmallCards(smallCardsBox.isChecked());
				// The full-screen box is compared with isPremium. When they differ, the new
				// setting is stored and the play activity is finished and started again.
				if (fullScreenBox.isChecked() != prefs.isPremium()) {
					prefs.setFullScreen(fullScreenBox.isChecked());												
					Activity activity = getGameActivity();
					activity.finish();
					activity.startActivity(new Intent(activity, GamePlayActivity.class));
				} 
				// Saving comes after all setters, so one commit holds the whole set; the
				// controller is told afterwards.
				prefs.save(getContext());
				getGameActivity().getGameController().preferencesChanged();
			} else if (v == cancelButton) {
				dismiss();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (seekBar == soundVolumeBar) {
			Resources res = getContext().getResources();
			String text;
			// Level 0 of either volume shows the sound-off text instead of the number.
			if (progress == 0)
				text = res.getString(R.string.g4a_soundOff);
			else
				text = String.valueOf(progress);
			soundVolumeLabel.setText(text);
		} else if (seekBar == musicVolumeBar) {
			Resources res = getContext().getResources();
			String text;
			if (progress == 0)
				text = res.getString(R.string.g4a_soundOff);
			else
				text = String.valueOf(progress);
			musicVolumeLabel.setText(text);
		} else if (seekBar == animSpeedBar) {
			// Animation speed is shown one-based, so progress 0 reads 1.
			String text = String.valueOf(progress + 1);
			animSpeedLabel.setText(text);
		} else if (seekBar == roundDelayBar) {
			Resources res = getContext().getResources();
			String text;
			// Level 9 shows the wait text, matching GamePreferences, where 9 means
			// Integer.MAX_VALUE milliseconds. Other levels show half-seconds with a US decimal
			// point, so progress 3 gives "1.5".
			if (progress == 9)
				text = res.getString(R.string.g4a_roundDelayWait);
			else
				text = res.getString(R.string.g4a_roundDelayValue, String.format(Locale.US, "%1.1f", progress / 2f));
			roundDelayLabel.setText(text);
		} else if (seekBar == gameDelayBar) {
			Resources res = getContext().getResources();
			String text;
			// Uses the same scale as the round delay: 9 shows the wait text, otherwise progress /
			// 2 seconds.
			if (progress == 9)
				text = res.getString(R.string.g4a_gameDelayWait);
			else
				text = res.getString(R.string.g4a_gameDelayValue, String.format(Locale.US, "%1.1f", progress / 2f));
			gameDelayLabel.setText(text);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public String getDialogName() {
		return "InterfaceSettings";
	}
}
