/*
 * Staff picker panel that filters by a shop spinner, a staff type spinner and a name search. It
 * lists the current page of staff in a table with checkboxes and keeps a list of picked staff
 * across pages. Each StaffFeedback holds its own selected flag for the current page.
 * syncSelections merges those flags into selectedStaffs before a search, a shop change or a
 * confirm. bind must run before any handler, since the handlers read data and selectedStaffs, and
 * searches, shop changes, confirm and cancel are all reported to the RowListener.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.InventoryReport;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class StaffFeedbackView extends ScrollView implements
		android.view.View.OnClickListener, RowListener, AdapterView.OnItemSelectedListener {
	private GlobalBaseActivity activity;
	protected RowListener listener;
	private VNMEditTextClearable staffNameEdit;
	private Button searchButton, chooseButton;
	Spinner shopSpinner;
	Spinner staffTypeSpinner;
	private DMSTableView staffTable;
	CheckBox selectAllBox;
	TextView titleText;
	/**
	 * The current result set: shops, staff types and the staff on the shown page.
	 */
	InventoryReport data;
	/**
	 * The caller's list is stored from bind and changed in place, so the caller sees every
	 * addition and removal.
	 */
	private ArrayList<StaffFeedback> selectedStaffs;
	private ShopProblemAdapter shopAdapter;
	public View view;
	private int pendingIndex = 0;
	/**
	 * -1 means no choice has been made yet; bind turns -1 into 0 and selects the first entry.
	 */
	private int selectedShopIndex = -1;
	private int selectedStaffTypeIndex = -1;

	public StaffFeedbackView(Context context, RowListener listener) {
		super(context);
		this.activity = (GlobalBaseActivity) context;
		this.listener = listener;
		view = activity.getLayoutInflater().inflate(
				R.layout.layout_staff_list_feedback_view, null);
		staffNameEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.edStaffName,
				AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TENKHACHHANG);
		searchButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btSearch,
				AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TIMKIEM);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		shopSpinner = (Spinner) view.findViewById(R.id.spShop);
		shopSpinner.setOnItemSelectedListener(this);
		staffTypeSpinner = (Spinner) view.findViewById(R.id.spStaffType);
		staffTypeSpinner.setOnItemSelectedListener(this);
		staffTable = (DMSTableView) view.findViewById(R.id.tbStaffList);
		staffTable.setListener(this);
		staffTable.showEmptyView();
		selectAllBox = (CheckBox) view.findViewById(R.id.cbChooseAll);
		selectAllBox.setOnClickListener(this);
		chooseButton = (Button) view.findViewById(R.id.btChoose);
		chooseButton.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.tvTittle);
		titleText.setOnClickListener(this);
	}

	/**
	 * Rebuilds every row, numbered from 1. A staff member whose id is in the given list is marked
	 * selected, but no flag is ever cleared here. An empty page shows the table's empty view.
	 */
	private void fillTable(ArrayList<StaffFeedback> listSelectedStaff) {
		staffTable.clearRows();
		int count = 1;
		int numberStaff = data.staffs.size();
		for (int i = 0; i < numberStaff; i++) {
			StaffFeedbackRow row = new StaffFeedbackRow(activity, this);
			// Rows report their row events to this view, whose RowListener methods do nothing.
			row.setListener(this);
			StaffFeedback staff = data.staffs.get(i);
			int numberSelectedStaff = listSelectedStaff.size();
			for (int k = 0; k < numberSelectedStaff; k++) {
				if (listSelectedStaff.get(k).id == staff.id) {
					staff.selected = true;
					break;
				}
			}
			row.bind(count, staff);
			staffTable.addRow(row);
			count++;
		}
		if (data.staffs.size() == 0) {
			staffTable.showEmptyView();
		}
	}

	// merges the check state of the current page into the selected list
	private void syncSelections() {
		// For each staff member on the page, an unchecked one already in the list is removed and a
		// checked one not yet in the list is added. For example, the list [A] with A unchecked and
		// B checked becomes [B].
		int numberStaff = data.staffs.size();
		for (int i = 0; i < numberStaff; i++) {
			StaffFeedback staff = data.staffs.get(i);
			boolean isValid = false;
			int numberSelectedStaff = selectedStaffs.size();
			for (int j = 0; j < numberSelectedStaff; j++) {
				if (selectedStaffs.get(j).id == staff.id) {
					if (!staff.selected) {
						selectedStaffs.remove(j);
					}
					isValid = true;
					break;
				}
			}
			if (!isValid && staff.selected) {
				selectedStaffs.add(staff);
			}
		}
	}

	/**
	 * Flags are set first, then merged, and only then is the table rebuilt, so the rows and the
	 * list agree.
	 */
	private void selectAll(boolean select) {
		int numberStaff = data.staffs.size();
		for (int i = 0; i < numberStaff; i++) {
			data.staffs.get(i).selected = select;
		}
		syncSelections();
		fillTable(selectedStaffs);
		updateSelectAllBox();
	}

	public void bind(InventoryReport data, ArrayList<StaffFeedback> listSelectedStaff) {
		this.data = data;
		this.selectedStaffs = listSelectedStaff;
		// shops
		if (shopAdapter == null) {
			shopAdapter = new ShopProblemAdapter(activity,
					R.layout.layout_shop_problem_item, data.shops);
		}
		shopSpinner.setAdapter(shopAdapter);
		// A saved positive index is restored; 0 or -1 falls back to the first shop.
		if (selectedShopIndex > 0) {
			shopSpinner.setSelection(selectedShopIndex);
		} else {
			selectedShopIndex = 0;
			shopSpinner.setSelection(0);
		}
		shopAdapter.notifyDataSetChanged();
		// staff types
		if (data.staffTypes.size() > 1) {
			SpinnerItem all = new SpinnerItem();
			all.name = StringUtils.getString(R.string.TEXT_ALL);
			all.code = StringUtils.getString(R.string.TEXT_ALL);
			all.value = "";
			data.staffTypes.add(0, all);
		}
		String[] texts = new String[data.staffTypes.size()];
		int numberType = data.staffTypes.size();
		for (int i = 0; i < numberType; i++) {
			texts[i] = data.staffTypes.get(i).name;
		}
		StringSpinnerAdapter staffTypeAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, texts);
		staffTypeSpinner.setAdapter(staffTypeAdapter);
		// Restores the type choice the same way as the shop choice.
		if (selectedStaffTypeIndex > 0) {
			staffTypeSpinner.setSelection(selectedStaffTypeIndex);
		} else {
			selectedStaffTypeIndex = 0;
			staffTypeSpinner.setSelection(0);
		}
		fillTable(listSelectedStaff);
		updateSelectAllBox();
	}

	/**
	 * Clearing both indexes makes the next bind start both spinners at their first entries.
	 */
	public void reset() {
		selectedShopIndex = -1;
		selectedStaffTypeIndex = -1;
		staffNameEdit.setText("");
	}

	public void removeRow(int rowIndex) {
		staffTable.updatePaging(rowIndex, 1);
	}

	/**
	 * The box is checked only when every staff member on the page is selected, so an empty page
	 * also checks it.
	 */
	public void updateSelectAllBox() {
		boolean allSelected = true;
		int numberStaff =  data.staffs.size();
		for (int i = 0; i < numberStaff; i++) {
			if (!data.staffs.get(i).selected) {
				allSelected = false;
				break;
			}
		}
		selectAllBox.setChecked(allSelected);
	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			// Merges this page's checks before the listener replaces the page with search results.
			syncSelections();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchButton.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// The bundle carries the name text, the shop chosen by index and the type's value,
			// then goes to the listener as action 334; bind has already made both indexes at least
			// 0.
			Bundle d = new Bundle();
			d.putString("staffCode", staffNameEdit.getText().toString());
			d.putString("shopId", data.shops.get(selectedShopIndex).shop.shopId + "");
			d.putString("shop_code", data.shops.get(selectedShopIndex).shop.shopCode);
			d.putString("shop_name", data.shops.get(selectedShopIndex).shop.shopName);
			d.putString("orgId", data.staffTypes.get(selectedStaffTypeIndex).value);
			listener.onRowAction(334, this, d);
		} else if (v == selectAllBox) {
			selectAll(selectAllBox.isChecked());
		} else if (v == chooseButton) {
			syncSelections();
			// Confirm merges first, but cancel below does not, so cancel leaves the list without
			// the current page's recent checks.
			listener.onRowAction(PostFeedbackFragment.ACTION_STAFF_OK, this, null);
		} else if (v == titleText) {
			listener.onRowAction(PostFeedbackFragment.ACTION_STAFF_CANCEL, this, null);
		}
	}

	@Override
	public void onRowClick(View sender, Object data) {
	}

	@Override
	public void onRowAction(int action, View sender, Object data) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The index check ignores callbacks for the position that is already chosen, such as the
		// one set by bind through setSelection.
		if (parent == shopSpinner && selectedShopIndex != pos) {
			selectedShopIndex = pos;
			syncSelections();
			// Changing the shop clears the name filter, merges the checks and passes the chosen
			// ShopInfo to the listener. The type index then goes back to -1 so the next bind
			// starts the type spinner at its first entry.
			staffNameEdit.setText("");
			listener.onRowAction(PostFeedbackFragment.ACTION_SELECT_SHOP, null,
					data.shops.get(pos));
			// reset staff type
			selectedStaffTypeIndex = -1;
		} else if (parent == staffTypeSpinner
				&& selectedStaffTypeIndex != pos) {
			// A type change is only stored, and the next search reads it.
			selectedStaffTypeIndex = pos;
		}
	}
}
