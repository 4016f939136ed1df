/*
 * Spinner adapter over translated item strings that applies one typeface to both the closed
 * spinner view and each drop-down row.
 */
package org.fenrenex.android.option;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.fenrenex.android.util.ResourceHelper;

public class OptionArrayAdapter extends ArrayAdapter<String> {

	private final Typeface typeface;
	
	public OptionArrayAdapter(Context context, int textViewResourceId, Typeface typeface,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.typeface = typeface;
	}

    @Override
    public TextView getDropDownView(int position, View view, ViewGroup parent) {
    	// The row is built through getView, so it already carries the typeface. It then gets
    	// padding converted from 14 units by ResourceHelper, 18dip text and a solid background.
    	TextView result = (TextView) super.getView(position, view, parent);
    	int pad = ResourceHelper.dimensionToPixels(getContext().getResources(), 14);    	
    	result.setPadding(pad, pad, pad, pad);    	
    	result.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
    	result.setTypeface(typeface);
    	result.setBackgroundColor(0xff333333);
    	return result;
    }	

    @Override
    public TextView getView(int position, View convertView, ViewGroup parent) {
    	// ArrayAdapter builds the TextView from the given resource; only the typeface is applied
    	// on top.
    	TextView result = (TextView) super.getView(position, convertView, parent);
    	result.setTypeface(typeface);
    	return result;    	
    }	    
}
