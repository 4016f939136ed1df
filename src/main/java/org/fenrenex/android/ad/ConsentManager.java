/*
 * Stores the player's ad personalisation choice in the "consent" preferences and reads it back,
 * with a two-button alert dialog to ask for it. showConsentForm writes the answer when a button is
 * clicked, and hasNonPersonalizedConsent, a static check usable from any context, reads it.
 */
package org.fenrenex.android.ad;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.view.GameAlertDialog;

/**
 * The player's choice between personalised and non-personalised ads, which players in the EEA are
 * asked for. No consent service is at hand to tell where a player is, so the "in-eea" setting
 * says it, off by default. The choice is kept in the "consent" preferences; until one is made,
 * ads are requested non-personalised.
 */
public class ConsentManager {

    private final GamePlayActivity activity;

    public ConsentManager(GamePlayActivity activity) {
        this.activity = activity;
    }

    public boolean isInEea() {
        return getPreferences(activity).getBoolean("in-eea", false);
    }

    /**
     * Asks for the choice; closing the form without one leaves the kept choice as it was.
     */
    public void showConsentForm() {
        GameAlertDialog form = new GameAlertDialog(activity, 2);
        form.setTitle(R.string.g4a_consentTitle);
        form.setMessageRes(R.string.g4a_consentMessage);
        form.setButtonTextRes(0, R.string.g4a_consentPersonalized);
        form.setButtonTextRes(1, R.string.g4a_consentNonPersonalized);
        form.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A which of 0 stores true and any other value stores false; commit writes
                // synchronously, so the next check already sees the choice.
                getPreferences(activity).edit().putBoolean("personalized", which == 0).commit();
            }
        });
        form.show();
    }

    public static boolean hasNonPersonalizedConsent(Context context) {
        // True when no choice was stored yet or non-personalised was picked; only a stored true
        // makes it false.
        return !getPreferences(context).getBoolean("personalized", false);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }
}
