/*
 * Lets the user pick shops from a paged, searchable table with checkboxes and sortable code and
 * name headers. The host fragment supplies each page through showUnits with that page's
 * StaffShopInfo items and a RowObject list holding selection state by id. The dialog updates the
 * selected flags in both lists in place. Actions reach the fragment through onDialogEvent with
 * codes 1 agree, 2 search, 3 check-all, 5 leave-job filter, 7 other views and 434 row click, while
 * header taps call sortByColumn instead.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.model.report.StaffShopInfo;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ChooseUnitDialog extends BaseDialog implements RowListener, TextView.OnEditorActionListener {
	private Button searchButton;
	private Button agreeButton;
	private CheckBox leaveJobBox;
	private CheckBox checkAllBox;
	private DMSTableView unitTable;
	private TextView unitNameView;
	private TextView unitCodeView;

	private ArrayList<StaffShopInfo> unitItems = new ArrayList<>();
	private ArrayList<RowObject> selections = new ArrayList<>();
	private VNMEditTextClearable searchBox;
	/**
	 * Each flag is toggled on a tap of its own header and passed on as the sort direction; both
	 * start false, so the first tap passes true.
	 */
	private boolean sortByName;
	private boolean sortByCode;

	private int selectMode;
	private boolean selectAllFlag;

	public Integer[] selectedUnits;
	/**
	 * When false, clearUnselected unselects status-0 entries on agree.
	 */
	private boolean leaveJobChecked;

	public ChooseUnitDialog(Context context, BaseFragment baseFragment, CharSequence charSequence) {
		super(context, baseFragment, charSequence);
		View view = setContentLayout(R.layout.layout_choose_unit_export_report_dialog);
		selectMode = 1;
		selectAllFlag = false;
		setTitle(StringUtils.getString(R.string.TITLE_POPUP_CHOOSE_STAFF));
		bindViews(view);
		// Must follow bindViews, because it sets the checked state of leaveJobBox.
		resetLeaveJobFilter();

	}

	private void bindViews(View view) {
		searchBox = (VNMEditTextClearable) view.findViewById(R.id.edSearch);
		searchBox.setOnEditorActionListener(this);
		searchButton = (Button) view.findViewById(R.id.btnSearch);
		agreeButton = (Button) view.findViewById(R.id.btnAgree);
		agreeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		leaveJobBox = (CheckBox) view.findViewById(R.id.cbLeaveJob);
		checkAllBox = (CheckBox) view.findViewById(R.id.cbCheckAllInPage);
		leaveJobBox.setOnClickListener(this);
		checkAllBox.setOnClickListener(this);
		unitTable = (DMSTableView) view.findViewById(R.id.tbChooseNV);
		unitTable.setListener(this);
		unitNameView = (TextView) view.findViewById(R.id.tvTenNV);
		unitCodeView = (TextView) view.findViewById(R.id.tvMaNV);
		unitCodeView.setOnClickListener(this);
		unitNameView.setOnClickListener(this);
		// Fills the inherited sortHeaders with the two tappable column headers.
		sortHeaders = new TextView[]{unitCodeView, unitNameView};
	}

	/**
	 * Checks the page box only when every unit is selected; with no units the box is left
	 * unchanged.
	 */
	public void updateCheckAll() {
		boolean checkAllUnits = true;

		for (int i = 0, s = unitItems.size(); i < s; i++) {
			if (!unitItems.get(i).selected) {
				checkAllUnits = false;
				break;
			}
		}

		if (unitItems.size() == 0) {
		} else if (checkAllUnits) {
			checkAllBox.setChecked(true);
		} else {
			checkAllBox.setChecked(false);
		}
	}

	/**
	 * Applies selectAllFlag to each page unit and to selection entries whose id equals its shopId;
	 * entries for other pages are untouched.
	 */
	public void applySelectAll() {
		for (int i = 0, s = unitItems.size(); i < s; i++) {
			unitItems.get(i).selected = selectAllFlag;
			for (int j = 0, size = selections.size(); j < size; j++) {
				if (selections.get(j).id == unitItems.get(i).shopId) {
					selections.get(j).selected = selectAllFlag;
				}
			}
		}
	}

	/**
	 * Copies each page unit's flag into the matching selection entries.
	 */
	public void syncSelections() {
		for (int i = 0, s = unitItems.size(); i < s; i++) {
			for (int j = 0, size = selections.size(); j < size; j++) {
				if (selections.get(j).id == unitItems.get(i).shopId) {
					selections.get(j).selected = unitItems.get(i).selected;
				}
			}
		}
	}

	@Override
	public void onRowAction(int mode, View vMode, Object item) {

	}

	@Override
	public void onRowClick(View view, Object object) {
		// Reports the current page number, not the tapped row.
		selectMode = unitTable.getCurrentPage();
		fragment.onDialogEvent(434, null, selectMode);
	}

	public void resetLeaveJobFilter() {
		leaveJobChecked = true;
		leaveJobBox.setChecked(true);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == agreeButton) {
			// Prunes the selections before event 1 so the fragment reads the final list.
			clearUnselected();
			fragment.onDialogEvent(1, agreeButton, null);
		} else if (view == searchButton) {
			fragment.onDialogEvent(2, searchButton, searchBox.getText().toString());
		} else if (view == checkAllBox) {
			selectAllFlag = checkAllBox.isChecked();
			applySelectAll();
			fragment.onDialogEvent(3, searchButton, selectAllFlag);
		} else if (view == leaveJobBox) {
			leaveJobChecked = leaveJobBox.isChecked();
			fragment.onDialogEvent(5, leaveJobBox, leaveJobBox.isChecked());
		} else if (view == unitCodeView) {
			// The two direction flags are independent, so tapping code leaves the name direction
			// as it was.
			sortByCode = !sortByCode;
			sortByColumn(unitCodeView, sortByCode, "sh.SHOP_CODE");
		} else if (view == unitNameView) {
			sortByName = !sortByName;
			sortByColumn(unitNameView, sortByName, "sh.SHOP_NAME");
		} else {
			// Any other view sends event 7 and restores the leave-job filter to checked.
			fragment.onDialogEvent(7, view, null);
			leaveJobBox.setChecked(true);
			leaveJobChecked = true;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Every editor action runs the search and is consumed by returning true.
		fragment.onDialogEvent(2, searchButton, searchBox.getText().toString());
		DialogUtils.hideSoftKeyboard(activity);
		return true;
	}

	public void showUnits(ArrayList<RowObject> rows, ArrayList<StaffShopInfo> shops, int page, int totalCount) {
		unitItems = shops;
		selections = rows;
		// Paging is rebuilt only for page 1; other pages keep the existing page count.
		if (page == 1) {
			unitTable.updatePaging(totalCount, page);
		}
		unitTable.clearRows();
		int i;
		// rows are numbered across pages of 10
		int idx = (unitTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		int s;
		// With an empty rows list the cleared table gets no rows and no empty view, even when
		// shops has items.
		if (rows.size() > 0) {
			if (shops.size() > 0) {
				for (i = 0, s = shops.size(); i < s; i++) {
					UnitChooseRow unitChooseRow = new UnitChooseRow(getContext(), this);
					// Restores each unit's flag from the selection entries before the row is
					// bound.
					for (int j = 0, size = rows.size(); j < size; j++) {
						if (shops.get(i).shopId == rows.get(j).id) {
							shops.get(i).selected = rows.get(j).selected;
						}
					}
					unitChooseRow.bind(idx, shops.get(i));
					idx++;
					unitTable.addRow(unitChooseRow);
				}
			} else {
				unitTable.showEmptyView();
			}
		}
		// Runs in every case; when no units are shown it leaves the page box unchanged.
		updateCheckAll();
	}

	public void clearSearchText() {
		searchBox.setText("");
	}

	/**
	 * With the filter off, unselects each status-0 entry. This happens only when the page has
	 * units, because the clearing sits inside the loop over them.
	 */
	public void clearUnselected() {
		if (!leaveJobChecked) {
			for (int i = 0, s = unitItems.size(); i < s; i++) {
				for (int j = 0, size = selections.size(); j < size; j++) {
					if (selections.get(j).status == 0) {
						selections.get(j).selected = false;
					}
				}
			}
		}
	}
}
