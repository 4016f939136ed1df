/*
 * Builds a vertical column of editor rows, one per option in an OptionGroup, in the order
 * getOptions returns them, and hands the column out through getView. Boolean options become
 * OptionCheckBox rows and list options become OptionSpinner rows, each given the sub-translator
 * the Translator returns for the option's name. A list option whose current value is this
 * instance's marker takes the separate unsupported path, and any other option type stops
 * construction with a RuntimeException.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;

import org.fenrenex.android.view.ViewProvider;
import org.fenrenex.game.option.BooleanOption;
import org.fenrenex.game.option.ListOption;
import org.fenrenex.game.option.Option;
import org.fenrenex.game.option.OptionGroup;

public class AndroidOptionsEditor implements ViewProvider {

	// A current value equal to this marker selects the unsupported list editor
	public final Object marker = new Object();
	
	/**
	 * Root column that every editor row is appended to; getView returns it.
	 */
	private final LinearLayout layout;
	
	private final Context context;
	
	private final Typeface typeface;

	public AndroidOptionsEditor(Context context, OptionGroup options, Map<String, Object> current, Translator translator, Typeface typeface) {
		this.context = context;
		this.typeface = typeface;
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (Option option : options.getOptions()) {
			addOption(option, current, translator);
		}		
	}

	private void addCheckBox(BooleanOption option, Map<String, Object> current, OptionCheckBox.Translator translator) {
		addEditorView(new OptionCheckBox(context, option, current, translator));		
	}

	private void addOption(Option option, Map<String, Object> current, Translator translator) {
		if (option instanceof BooleanOption) {
			addCheckBox((BooleanOption) option, current, translator.booleanEditor(option.getName()));
		} else if (option instanceof ListOption<?>) {
			Object value = current.get(option.getName());
			// This is an identity comparison, and marker is a new Object for each editor. Only a
			// map entry holding this instance's own marker matches, never a value that merely
			// looks equal.
			if (value == marker) {
				addUnsupported((ListOption<?>) option, current, translator);
			} else {
				addSpinner((ListOption<?>) option, current,	translator.listEditor(option.getName()));
			}
		} else {
			throw new RuntimeException("Option editor type not supported: "
					+ option);
		}
	}

	/**
	 * Each row stretches to the column's width and takes only the height it needs.
	 */
	private void addEditorView(ViewProvider editor) {
		View view = editor.getView();
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(view);
	}

	private void addUnsupported(ListOption<?> option, Map<String, Object> current, common.lib.i18n.Translator translator) {
		throw new UnsupportedOperationException();
	}

	private void addSpinner(ListOption<?> option, Map<String, Object> currentValues, OptionSpinner.Translator translator) {
		addEditorView(new OptionSpinner(context, option, currentValues, translator, typeface));
	}

	@Override
	public View getView() {
		return layout;
	}
	
	/**
	 * Hands out the sub-translator for each option, looked up by the option's name.
	 */
	public static interface Translator extends common.lib.i18n.Translator {

		public OptionCheckBox.Translator booleanEditor(String option);
		
		public OptionSpinner.Translator listEditor(String option);
	}
}
