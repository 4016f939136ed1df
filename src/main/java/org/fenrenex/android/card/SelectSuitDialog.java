/*
 * Shows a non-cancellable dialog with one button per suit, an optional pass button and a hint
 * button, and reports the chosen suit, or null for pass, to a SuitListener before closing.
 * Subclasses supply the hint through getHintSuit: a suit focuses that suit's button, and null
 * marks the pass button. The buttons are indexed by Suit ordinal and tagged with their Suit, so a
 * click maps back to its suit through the tag.
 */
package org.fenrenex.android.card;

import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.EnumSet;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.view.G4AButton;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.card.Suit;

public abstract class SelectSuitDialog extends GameDialog implements
		View.OnClickListener {

	private final ImageButton[] suitButtons;

	private final G4AButton passButton;

	private final SuitListener listener;

	private final ImageButton hintButton;

	public SelectSuitDialog(FenreNexActivity ownerActivity, String title,
			SuitListener listener) {
		super(ownerActivity, android.R.style.Theme_Panel);
		this.listener = listener;
		setCancelable(false);
		setContentView(R.layout.g4a_select_suit_dialog);
		TextView titleText = (TextView) findViewById(R.id.g4a_selectSuitTitle);
		titleText.setText(title);
		// Buttons are indexed by Suit ordinal, so suit.ordinal() in onClick and setDisabledSuits
		// finds the matching button.
		this.suitButtons = new ImageButton[4];
		this.suitButtons[Suit.SPADES.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectSpadesButton);
		this.suitButtons[Suit.HEARTS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectHeartsButton);
		this.suitButtons[Suit.CLUBS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectClubsButton);
		this.suitButtons[Suit.DIAMONDS.ordinal()] = (ImageButton) findViewById(R.id.g4a_selectDiamondsButton);
		this.passButton = (G4AButton) findViewById(R.id.g4a_passButton);
		Suit[] values = Suit.values();
		// Requires Suit to have exactly these four values; each button is tagged with values[i],
		// the suit whose ordinal is its index.
		for (int i = 0; i < 4; ++i) {
			suitButtons[i].setOnClickListener(this);
			suitButtons[i].setTag(values[i]);
		}
		hintButton = (ImageButton) findViewById(R.id.g4a_hintButton);
		hintButton.setOnClickListener(this);
		updateHintButton();
		// shift the dialog up by a tenth of the screen height
		Window window = getWindow();
		// A negative y offset moves the dialog up; with a display 1920 pixels high the offset is
		// -192.
		window.getAttributes().y = -window.getWindowManager()
				.getDefaultDisplay().getHeight()
				/ 10;
	}

	@Override
	public void onClick(View v) {
		if (v == hintButton) {
			FenreNexActivity activity = getGameActivity();
			// With no hint available, the activity handles the notice and the dialog stays open.
			if (!activity.isHintAvailable()) {
				activity.onHintUnavailable();
				return;
			}
			Suit suit = getHintSuit();
			if (suit != null) {
				ImageButton button = suitButtons[suit.ordinal()];
				// Focusable in touch mode so that requestFocus can highlight the suggested suit on
				// a touch screen.
				button.setFocusableInTouchMode(true);
				button.requestFocus();
			} else {
				passButton.setAsHint(true);
			}
		} else if (v == passButton) {
			listener.onSuitSelected(null);
			dismiss();
		} else {
			// Any other view is a suit button, whose tag holds its Suit.
			listener.onSuitSelected((Suit) v.getTag());
			dismiss();
		}
	}

	public void showPassButton() {
		passButton.setVisibility(View.VISIBLE);
		// The listener is attached only here, so the pass branch in onClick is reached only after
		// this call.
		passButton.setOnClickListener(this);
	}

	public void setDisabledSuits(EnumSet<Suit> disabled) {
		for (Suit suit : Suit.values()) {
			// A suit in the set is disabled; an empty set enables all four buttons.
			suitButtons[suit.ordinal()].setEnabled(!disabled.contains(suit));
		}
	}

	protected abstract Suit getHintSuit();

	public static interface SuitListener {
		public void onSuitSelected(Suit suit);
	}
}
