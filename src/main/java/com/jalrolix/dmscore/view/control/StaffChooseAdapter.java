/*
 * Shows a list of Staff as radio-button rows where one staff is chosen, keeping a checked array
 * for the buttons alongside each Staff's selected flag. The constructor seeds both from the
 * initial position, and each row's button and name clicks change them. notifyDataSetChanged then
 * redraws the rows, and the optional StaffListView receives the chosen Staff. Rows reuse a
 * StaffRadioRow holder from the view tag.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Staff;
import com.jalrolix.dmscore.monitor.StaffListView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

public class StaffChooseAdapter extends ArrayAdapter<Staff> {
	List<Staff> staffs = null;
	int selectedPosition = 0;
	boolean[] checked;
	Context context;
	int resource;
	StaffListView selectListener;
	public StaffChooseAdapter(Context _context, int _resource, ArrayList<Staff> _staffList,
			int selectedPosition) {
		super(_context, _resource, _staffList);
		this.context = _context;
		this.staffs = _staffList;
		this.resource = _resource;
		this.checked = new boolean[_staffList.size()];
		// The entry at selectedPosition is always checked and selected. Other staff stay checked
		// only if already selected and selectedPosition is non-zero; otherwise both flags are
		// cleared. Example: with three staff where staff 2 is selected, selectedPosition 1 leaves
		// 1 and 2 checked, while selectedPosition 0 leaves only 0 checked and clears staff 2.
		for (int i = 0; i < _staffList.size(); i++) {
			Staff staff = _staffList.get(i);
			if (i == selectedPosition) {
				this.checked[i] = true;
				staff.selected = true;
			} else if (staff.selected && selectedPosition != 0) {
				this.checked[i] = true;
			} else {
				this.checked[i] = false;
				staff.selected = false;
			}
		}

	}
	/**
	 * Makes i the single selected staff in the model. The checked array is left unchanged; the
	 * redrawn rows take their radio state from selected.
	 */
	public void selectPosition(int i) {
		for (int position = 0; position < this.staffs.size(); position++) {
			if(position != i){
				this.staffs.get(position).selected = false;
			} else {
				this.staffs.get(position).selected = true;
			}
		}
		notifyDataSetChanged();
	}

	public void setSelectListener(StaffListView selectListener){
		this.selectListener = selectListener;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		StaffRadioRow row;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.layout_choose_staff_item, parent, false);
			row = new StaffRadioRow(this.context, view);

			view.setTag(row);
		} else {
			row = (StaffRadioRow) view.getTag();
		}

		final RadioButton button = (RadioButton) view.findViewById(R.id.rdChooseStaff);
		final TextView tvStaff = (TextView) view.findViewById(R.id.tvStaff);
		
		// Listeners are set on every bind because a recycled row may now show a different
		// position, and each listener captures its own position.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A check clears every other entry and marks this one in both checked and the
				// model. It then redraws and notifies selectListener. An uncheck only clears this
				// row's flags without redrawing.
				if(((RadioButton) v).isChecked()){
					for (int i = 0; i < checked.length; i++) {
						checked[i] = false;
					}
					checked[position] = true;
					selectPosition(position);
					if(selectListener != null){
						selectListener.selectStaff(staffs.get(position));
					}
				} else {
					checked[position] = false;
					staffs.get(position).selected = false;
				}
			}
		});
		
		tvStaff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the name selects the row only when the row is not already checked. It
				// changes checked and selected and calls notifyDataSetChanged, so the visible radio
				// buttons are redrawn with the new state.
				if(!button.isChecked()){
					for (int i = 0; i < checked.length; i++) {
						checked[i] = false;
						staffs.get(i).selected = false;
					}
					checked[position] = true;
					staffs.get(position).selected = true;
					notifyDataSetChanged();
					if(selectListener != null){
						selectListener.selectStaff(staffs.get(position));
					}
				}
				
			}
		});
		// This runs after the listeners are set. setChecked does not fire the click listener, so
		// binding a row does not select it.
		button.setChecked(checked[position]);

		row.bindItem(staffs.get(position), view);

		return view;
	}
	
}
