/*
 * Shows one ListOption as a label next to a spinner whose entries are the option's values, each
 * passed through the translator's item method, in the option's own order. Selections write the
 * chosen value back to the option, and the option's change notifications move the spinner to the
 * current value's position. rebuild replaces the entries and reselects.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.fenrenex.android.R;
import org.fenrenex.android.util.ResourceHelper;
import org.fenrenex.android.view.G4ASpinner;
import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.AbstractOption;
import org.fenrenex.game.option.ListOption;
import org.fenrenex.game.option.OptionListener;
import org.fenrenex.game.option.ValueOption;

public class OptionSpinner implements ViewProvider, OptionListener,
		AdapterView.OnItemSelectedListener {

	private final Context context;

	private final LinearLayout layout;

	private final Spinner spinner;

	private final TextView label;

	private final ListOption<?> option;

	private final Translator translator;

	private final Typeface typeface;
	
	public OptionSpinner(Context context, ListOption<?> option,
			Map<String, Object> current, Translator translator, Typeface typeface) {
		this.context = context;
		this.option = option;
		this.translator = translator;
		this.typeface = typeface;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		label = new TextView(context);
		label.setText(translator.label());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		// Both side margins come from 4 units converted by ResourceHelper; label and spinner each
		// have weight 1, splitting the row's spare width.
		params.rightMargin = params.leftMargin = 
			ResourceHelper.dimensionToPixels(context.getResources(), 4);
		label.setLayoutParams(params);
		label.setTextColor(0xffffffff);
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);

		spinner = new G4ASpinner(context);
		// Gives the spinner a fixed height of 40 units, converted the same way.
		int height = ResourceHelper.dimensionToPixels(context.getResources(), 40);
		spinner
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						height, 
						1));
		spinner.setPrompt(translator.prompt());
		// After this listener is set, the option is subscribed through an AbstractOption cast, so
		// its class must be one or the cast throws.
		spinner.setOnItemSelectedListener(this);
		((AbstractOption) option).subscribe(this);
		layout.addView(label);
		layout.addView(spinner);
		rebuild();
	}

	@Override
	public void changed() {
		List<?> values = option.getValues();
		Object current = option.getValue();
		// The position is the current value's index in getValues, which matches the adapter's item
		// order built by rebuild.
		int index = values.indexOf(current);
		spinner.setSelection(index);
	}

	/**
	 * Rebuilds the spinner choices from the option's values.
	 */
	public void rebuild() {
		List<?> values = option.getValues();
		int count = values.size();
		// Each value's toString is the key handed to translator.item, so the spinner lists
		// translations rather than raw values.
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = translator.item(values.get(i).toString());
		ArrayAdapter<String> adapter = new OptionArrayAdapter(context,
				R.layout.g4a_spinner_item, typeface, items);
		spinner.setAdapter(adapter);

		// Selects the current value in the new adapter.
		changed();
	}

	@Override
	public View getView() {
		return layout;
	}

	public static interface Translator extends
			common.lib.i18n.Translator {
		public String label();

		public String prompt();

		public String item(String value);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// For ArrayAdapter the row id equals the position, so id indexes getValues directly; the
		// value is set through a ValueOption cast.
		Object value = option.getValues().get((int) id);
		((ValueOption) option).setValue(value);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
