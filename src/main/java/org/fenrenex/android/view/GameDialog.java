package org.fenrenex.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;

/**
 * General implementation class for game dialogs in FenreNex. The dialog id
 * is the id of the content view of the dialog, unless it is set explicitly
 * with {@link #setDialogId(int)}.
 * <p>
 * Derived classes may override {@link #getDialogName()} to provide a name for
 * the dialog.
 */
public class GameDialog extends Dialog {

	private final GameApplication application;

	// the dialog id, can be explicitly specified or will come from the top
	// widget at setContentView
	private int dialogIdOverride = -1;

	private View contentView;

	/**
	 * Creates a new dialog.
	 */
	public GameDialog(FenreNexActivity activity, int theme) {
		super(activity, theme);

		this.application = activity.getGameApplication();
		// getGameActivity casts the owner, so it must be a FenreNexActivity.
		setOwnerActivity(activity);
	}

	public GameDialog(FenreNexActivity context) {
		super(context);

		this.application = context.getGameApplication();

		setOwnerActivity(context);
	}

	/**
	 * Apply typeface to this view and all regular children (nested group views
	 * and all {@link TextView}).
	 */
	private void setTypefaceRecursive(View view, Typeface typeface) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int childCount = group.getChildCount();
			for (int i = 0; i < childCount; i++) {
				setTypefaceRecursive(group.getChildAt(i), typeface);
			}
		} else {
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setTypeface(typeface);
			}
		}
	}

	public FenreNexActivity getGameActivity() {
		// Null if no owner activity is set.
		return (FenreNexActivity) getOwnerActivity();
	}

	protected GameApplication getGameApplication() {
		return application;
	}

	/**
	 * Return the main view for the dialog, i.e. the view that was set within
	 * {@link #setContentView(int)} or {@link #setContentView(View)}.
	 * 
	 * @return Content view of the dialog.
	 */
	public View getContentView() {
		return contentView;
	}

	/**
	 * Returns the id by which this dialog is identified. This is either (1)
	 * explicitly set by the user in {@link #setDialogId(int)} or (2) implicitly
	 * set as the id of the (main) view for the dialog, i.e. the view that was
	 * set in {@link #setContentView(int)} or {@link #setContentView(View)}.
	 * 
	 * @return The dialog id.
	 * @see #setContentView(int)
	 * @see #setContentView(View)
	 */
	public int getDialogId() {
		// -1 marks "no override", so setDialogId(-1) falls back to the content view id. Needs a
		// content view set first.
		return (dialogIdOverride == -1) ? getContentView().getId()
				: dialogIdOverride;
	}

	/**
	 * Provides a simple name for this dialog. Derived classes may override
	 * this method to provide this name.
	 * 
	 * @return A String identifying this dialog.
	 */
	public String getDialogName() {
		return getClass().getSimpleName();
	}

	public boolean isTopDialog() {
		// Compared by identity.
		return getGameActivity().getTopDialog() == this;
	}

	/**
	 * Update the dialog at runtime; refreshes the hint button.
	 */
	public void update() {
		updateHintButton();
	}

	protected void setTypeface(Typeface typeface) {
		setTypefaceRecursive(getContentView(), typeface);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Uses the owner activity's menu when enabled or forced; it is prepared only if creation
		// returned true.
		if (application.isDialogMenuEnabled() || application.isDialogMenuForced()) {
			Activity activity = getOwnerActivity();
			if (activity != null) {
				boolean result = activity.onCreateOptionsMenu(menu);

				if (result) {
					result = activity.onPrepareOptionsMenu(menu);
				}

				return result;
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		// The activity and the dialog monitor learn of this dialog before the base class starts
		// it.
		getGameActivity().dialogStarted(this);
		application.getDialogMonitor().setCurrentDialog(this);

		super.onStart();
	}

	@Override
	protected void onStop() {
		getGameActivity().dialogStopped(this);
		// Clears the monitor's current dialog whichever dialog it holds.
		application.getDialogMonitor().setCurrentDialog(null);
		super.onStop();
	}

	/**
	 * Override dialog id defined by main view.
	 */
	public void setDialogId(int id) {
		this.dialogIdOverride = id;
	}

	/**
	 * Update state of hint button in this GameDialog.
	 */
	protected void updateHintButton() {
		// Dialogs whose layout has no g4a_hintButton are left as they are.
		ImageButton hintButton = (ImageButton) findViewById(R.id.g4a_hintButton);
		if (hintButton != null) {
			FenreNexActivity activity = getGameActivity();
			GameApplication application = activity.getGameApplication();
			if (activity.isHintAvailable()) {
				hintButton.setBackgroundResource(R.drawable.g4a_button_hint);
				hintButton.setVisibility(View.VISIBLE);
				hintButton.setEnabled(true);
			} else if (application.isHintInCart()) {
				hintButton.setBackgroundResource(R.drawable.g4a_button_hint_in_cart);
				hintButton.setVisibility(View.VISIBLE);
				hintButton.setEnabled(true);
			} else {
				// INVISIBLE keeps the button's space in the layout.
				hintButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so the root's XML layout params are not applied. Goes through
		// setContentView(View), so contentView and the long-click handler are set.
		setContentView(inflater.inflate(layoutResID, null));
	}

	/**
	 * Sets the content view and registers a long click handler on it.
	 */
	@Override
	public void setContentView(View view) {

		super.setContentView(view);

		contentView = view;

		view.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				FenreNexActivity activity = getGameActivity();
				GameApplication application = activity.getGameApplication();

				// Returning false when disabled lets normal long-click handling go on.
				if (application.isLongClickEnabled()) {
					activity.handleDialogLongClick();

					return true;
				}

				return false;
			}

		});
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// This overload records contentView but adds no long-click handler.
		super.setContentView(view, params);		
		contentView = view;
	}
}
