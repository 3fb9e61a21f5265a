package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.NamedCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * adapter cho spinner ngon ngu (sử dụng NamedCode.quantity làm id của resource
 * icon ngon ngu và sau khi đc chọn thì sủ dụng NamedCode.quantity làm giá trị
 * resource cho icon hien thị)
 * 
 * 
 */
public class LanguageSpinnerAdapter extends
		ArrayAdapter<NamedCode> {
	private final Context context;
	private final ArrayList<NamedCode> items;

	/**
	 * Parameter constructor for LanguageSpinnerAdapter
	 */
	public LanguageSpinnerAdapter(Context context, int textViewResourceId,
			ArrayList<NamedCode> objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.items = objects;
	}

	/**
	 * Lay ve item tai vi tri pos
	 * 
	 * @param pos
	 * @return
	 */
	@Override
	public NamedCode getItem(int pos) {
		// Reads the list passed to the constructor directly, so changes to that list show up
		// without going through the adapter's add methods.
		return items.get(pos);
	}

	/**
	 * So luong item
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Lay ve dropdown view tai vi tri pos
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		NamedCode item = getItem(position);
		final TextView tvLanguages;
		View view = convertView;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(
					R.layout.layout_spinner_languages_adapter_dropdown, parent, false);
		}

		// tao background cho hang
		view.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
		tvLanguages = (TextView) view.findViewById(R.id.tvLanguages);
		// set icon for text view
		tvLanguages.setCompoundDrawablesWithIntrinsicBounds(item.getQuantity(), 0, 0, 0);
		// set text
		tvLanguages.setText(item.getName());
		return view;
	}

	/**
	 * Lay ve view tai vi tri pos
	 * 
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NamedCode item = getItem(position);
		final TextView tvLanguages;
		View view = convertView;
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.layout_spinner_languages_adapter,
					parent, false);
		}
		tvLanguages = (TextView) view.findViewById(R.id.tvLanguages);
		// set icon for text view
		tvLanguages.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				item.getQuantity(), 0);
		// set text
		tvLanguages.setText("");
		return view;
	}
}
