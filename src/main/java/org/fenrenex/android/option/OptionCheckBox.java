/*
 * Shows one BooleanOption as a row with a label on the left and a check box on the right, kept in
 * step in both directions. Ticking the box sets the option, and the option's change notifications
 * reset the box. updateState locks the box when the option allows just one value.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.BooleanOption;
import org.fenrenex.game.option.OptionListener;

public class OptionCheckBox implements ViewProvider, OptionListener, CompoundButton.OnCheckedChangeListener {

	private final LinearLayout layout;
	
	private final CheckBox checkBox;
	
	private final TextView label;
	
	private final BooleanOption option;

	public OptionCheckBox(Context context, BooleanOption option, Map<String, Object> current, Translator translator) {
		this.option = option;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		checkBox = new CheckBox(context);
		label = new TextView(context);

		label.setText(translator.label());
		label.setTextColor(0xffffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		// Weight 0 keeps the box at its natural width, while the label's weight 1 takes the
		// remaining space.
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		label.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
		 layout.addView(label);
		layout.addView(checkBox);
		option.subscribe(this);
		// The listener is attached before updateState, so when the initial setChecked changes the
		// box's state, that value is also passed to option.setValue.
		checkBox.setOnCheckedChangeListener(this);
		updateState();
	}

	@Override
	public void changed() {
			checkBox.setChecked(option.getValue());
	}
	
	public void updateState() {
		List<Boolean> values = option.getValues();
		// With a single allowed value, the box shows that value, is disabled, and its label
		// switches to the other text color. Otherwise the box follows the option's current value
		// and is enabled.
		if (values.size() == 1) {
			checkBox.setChecked(values.get(0).booleanValue());
			checkBox.setEnabled(false);
			label.setTextColor(0xff666666);
		} else {
			checkBox.setChecked(option.getValue());
			checkBox.setEnabled(true);
			label.setTextColor(0xffffffff);
		}
	}
	
	@Override
	public View getView() {
		return layout;
	}

	public static interface Translator extends common.lib.i18n.Translator {
	
		public String label();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		option.setValue(isChecked);
	}
	
}
