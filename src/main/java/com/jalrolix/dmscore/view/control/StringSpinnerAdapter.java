/*
 * Spinner adapter over a String array whose closed view is the platform simple_spinner_item,
 * showing the item text in black. Drop-down rows come from ArrayAdapter's own handling.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * adapter cho spinner sử dụng mảng String[] items
 * 
 * 
 */
public class StringSpinnerAdapter extends ArrayAdapter<String> {
	Context context;
	String[] items = new String[] {};

	/**
	 * Paramater constructor for StringSpinnerAdapter
	 */
	public StringSpinnerAdapter(Context context, int textViewResourceId,
			String[] objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TextView text;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					android.R.layout.simple_spinner_item, parent, false);

		}
		text = (TextView) view.findViewById(android.R.id.text1);
		// Positions past the end of the array leave the text as it was, which for a recycled view
		// is the previous item's text.
		if(position < items.length){
		text.setText(items[position]);
		}
		text.setTextColor(Color.BLACK);
		return view;
	}
}
