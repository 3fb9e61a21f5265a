/*
 * Spinner adapter that shows each ShopInfo as "code - name" in black text. The closed spinner uses
 * the platform simple_spinner_item layout. The drop-down rows use a custom layout indented by shop
 * level.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ShopProblemAdapter extends ArrayAdapter<ShopInfo>{
	ArrayList<ShopInfo> items = new ArrayList<ShopInfo>();
	Context context;

	public ShopProblemAdapter(Context context, int textViewResourceId,
			ArrayList<ShopInfo> objects) {
		super(context, textViewResourceId, objects);
		// This is the same list handed to ArrayAdapter, so changes to it appear after
		// notifyDataSetChanged.
		this.items = objects;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		ShopInfo item = items.get(position);
		if(convertView == null){
    		convertView = LayoutInflater.from(context).inflate(R.layout.layout_shop_problem_item, parent, false);
		}
    	// Background and padding are set on every call because a recycled row may carry another
    	// level's indent.
    	convertView.setBackgroundColor(ColorUtils.getColor(R.color.WHITE));
    	// indent sub-shops by their level in the shop tree
    	if(item.level != 1){
    		convertView.setPadding(DialogUtils.dpToPx(item.level*10), 0, 0, 0);
    	}else{
    		convertView.setPadding(0, 0, 0, 0);
    	}
    	TextView text = ((TextView) convertView.findViewById(R.id.tvText));
    	text.setText(item.shop.shopCode + " - " + item.shop.shopName);
    	text.setTextColor(Color.BLACK);
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ShopInfo item = items.get(position);
		View v = convertView;
		if(v == null){
			LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Only rows that are not recycled are inflated, from the platform spinner item layout,
			// whose text view is text1.
			v = vi.inflate(android.R.layout.simple_spinner_item, parent, false);
		}
		TextView shopText = (TextView) v.findViewById(android.R.id.text1);
		shopText.setText(item.shop.shopCode + " - " + item.shop.shopName);
		shopText.setTextColor(Color.BLACK);
		return v;
	}

}
