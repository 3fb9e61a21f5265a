/*
 * Spinner adapter that shows promotion programs as "code - name" in black text. It keeps its own
 * reference to the list passed in and reads items from that list for the count, the items, the ids
 * and the row views.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrolix.dmscore.model.LinePromotion;

import java.util.ArrayList;

/**
 * Spinner hien thi Item spinner Khuyen mai
 *
 */
public class SpinnerItemAdapter extends ArrayAdapter<LinePromotion> {

	/**
	 * The same list object given to the base adapter, so changes to the list are seen by both.
	 */
	private ArrayList<LinePromotion> items;
	private Context context;

	public SpinnerItemAdapter(Context context, int textViewResourceId,
							  ArrayList<LinePromotion> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		this.context = context;
	}

	/*
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Nullable
	@Override
	public LinePromotion getItem(int position) {
		// Reads the held list directly, so a position outside the list throws
		// IndexOutOfBoundsException.
		return items.get(position);
	}

	/*
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		// A null list gives a count of 0, so the spinner shows nothing.
		return (items == null) ? 0 : items.size();
	}

	/*
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The item's promotion program id is used as its id.
		return items.get(position).promotionProgramId;
	}

	/*
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused when one is passed in, and a new simple spinner item is
		// inflated only when it is missing.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					android.R.layout.simple_spinner_item, parent, false);
		}

		LinePromotion item = items.get(position);
		String str = String.format("%s - %s", item.promotionProgramCode,item.promotionProgramName);

		TextView textView = (TextView) convertView
				.findViewById(android.R.id.text1);
		textView.setText(str);
		textView.setTextColor(Color.BLACK);
		return convertView;
	}
}
