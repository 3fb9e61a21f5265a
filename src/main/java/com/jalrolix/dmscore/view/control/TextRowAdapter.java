/*
 * Backs a spinner whose closed field always shows a caller-set text, while its open list shows
 * each SpinnerItem's name with an optional content line. Drop-down rows reuse convertView and fill
 * from items by position. The closed view is rebuilt from displayText and visible on every call.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.Vector;

public class TextRowAdapter extends ArrayAdapter<SpinnerItem> {
	Vector<SpinnerItem> items = new Vector<>();
	Context context;
	public boolean visible=true;
	private String displayText="";
	TextView currentView=null;
	public TextRowAdapter(Context context, int resource,
			Vector<SpinnerItem> objects) {
		 
		// android.R.id.text1 tells ArrayAdapter which TextView to fill, though both overrides
		// below supply their own views.
		super(context, resource, android.R.id.text1, objects);
		items = objects;
		this.context = context;
	}
	public void setDisplayText(String text) {
		this.displayText = text;
	}
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(
					R.layout.vnm_spinner_text_row, parent, false);
		// A position past the end of items returns the row unfilled instead of throwing.
		if(position < items.size()){
			TextView textView = convertView.findViewById(R.id.tvName);
			if (textView != null) {
				textView.setText(items.get(position).name);
			}
			TextView textViewHint = convertView.findViewById(R.id.tvContent);
			if(textViewHint != null){
				// Empty content hides the hint with GONE, so the row collapses to the name alone.
				if(!StringUtils.isEmpty(items.get(position).content)){
					textViewHint.setText(items.get(position).content);
					textViewHint.setVisibility(View.VISIBLE);
				}else{
					textViewHint.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}
	// The closed spinner always shows the fixed display text, not the selected item.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is made on every call, ignoring convertView and position; currentView
		// keeps only the latest one.
		TextView view = new TextView(parent.getContext());
	    currentView =view;
	    // When visible is false or displayText is null, the closed field is collapsed with GONE.
	    if(visible && displayText !=null){
			SpannableTextBuilder sb = new SpannableTextBuilder();
			sb.append(displayText,ColorUtils.getColor(R.color.BLACK),0);
	    	view.setText(sb.build());
			view.setVisibility(View.VISIBLE);
			
	    }else{
	    	view.setVisibility(View.GONE);
	    }
	    return view;
	}

	
	 
}
