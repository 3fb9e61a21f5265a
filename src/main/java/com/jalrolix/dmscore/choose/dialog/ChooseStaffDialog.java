/*
 * Lets the user pick staff from a paged, searchable table with a checkbox on each row. The host
 * fragment supplies each page through showStaff. It passes that page's StaffInfo items and a
 * RowObject list that carries selection state across pages, and the dialog changes the selected
 * flags in both lists in place. User actions are forwarded to the fragment through onDialogEvent
 * with integer codes: 1 agree, 2 search, 3 check-all, 5 leave-job filter, 7 any other view, 434
 * row click.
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
import com.jalrolix.dmscore.model.report.StaffInfo;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ChooseStaffDialog extends BaseDialog implements RowListener, TextView.OnEditorActionListener {
	private Button searchButton;
	private Button agreeButton;
	private CheckBox leaveJobBox;
	private CheckBox checkAllBox;
	private CheckBox chooseAllBox;
	private DMSTableView staffTable;
	private TextView shopView;
	/**
	 * Mirrors leaveJobBox. When false, clearUnselected drops status-0 selections on agree.
	 */
	private boolean leaveJobOnly;

	/**
	 * Items of the page currently shown, replaced by the caller's own list in showStaff.
	 */
	private ArrayList<StaffInfo> staffItems = new ArrayList<>();
	/**
	 * Selection entries, matched to page items by comparing RowObject.id with StaffInfo.staffId.
	 */
	private ArrayList<RowObject> selections = new ArrayList<>();
	private VNMEditTextClearable searchBox;
	boolean staffOnlyChecked = false;
	/**
	 * Starts at 1; each row click overwrites it with the table's current page.
	 */
	private int selectMode;
	private boolean selectAllFlag;
	private int shopType;

	public ChooseStaffDialog(Context context, BaseFragment baseFragment, CharSequence charSequence, int shopType) {
		super(context, baseFragment, charSequence);
		// The content is laid out 40 narrower than the screen width.
		View view = inflateContent(R.layout.layout_choose_staff_export_report_dialog, DialogUtils.getInstance().getScreenWidth() - 40);
		selectMode = 1;
		selectAllFlag = false;
		this.shopType = shopType;
		setTitle(StringUtils.getString(R.string.TITLE_POPUP_CHOOSE_STAFF));
		bindViews(view);
		// Must follow bindViews, because it sets the checked state of leaveJobBox.
		resetLeaveJobFilter();
	}

	private void bindViews(View view) {
		searchBox = (VNMEditTextClearable) view.findViewById(R.id.edSearch);
		searchBox.setOnEditorActionListener(this);
		searchButton = (Button) view.findViewById(R.id.btnSearch);
		agreeButton = view.findViewById(R.id.btnAgree);
		agreeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		leaveJobBox = (CheckBox) view.findViewById(R.id.cbLeaveJob);
		checkAllBox = (CheckBox) view.findViewById(R.id.cbCheckAllInPage);
		leaveJobBox.setOnClickListener(this);
		checkAllBox.setOnClickListener(this);
		staffTable = (DMSTableView) view.findViewById(R.id.tbChooseNV);
		staffTable.setListener(this);
		shopView = (TextView) view.findViewById(R.id.tvShop);
		// For shop type 9 the shop column keeps its layout visibility; any other type shows it.
		if (shopType != 9) {
			shopView.setVisibility(View.VISIBLE);
		}
		chooseAllBox = view.findViewById(R.id.cbChooseAll);
		chooseAllBox.setOnClickListener(this);
	}

	/**
	 * Checks the page box only if every item is selected, stopping at the first unselected one; an
	 * empty page leaves the box unchanged.
	 */
	public void updateCheckAll() {
		boolean isCheckAll = true;
		for (int i = 0, s = staffItems.size(); i < s; i++) {
			if (!staffItems.get(i).selected) {
				isCheckAll = false;
				break;
			}
		}

		if (staffItems.size() == 0) {
		} else if (isCheckAll) {
			checkAllBox.setChecked(true);
		} else {
			checkAllBox.setChecked(false);
		}
	}

	/**
	 * Writes selectAllFlag to each page item and to every selection entry matching its staffId, so
	 * entries for other pages keep their state.
	 */
	public void applySelectAll() {
		for (int i = 0, s = staffItems.size(); i < s; i++) {
			staffItems.get(i).selected = selectAllFlag;
			for (int j = 0, size = selections.size(); j < size; j++) {
				if (selections.get(j).id == staffItems.get(i).staffId) {
					selections.get(j).selected = selectAllFlag;
				}
			}
		}
	}

	/**
	 * Copies page items' flags into the selection entries, the reverse of the restore step in
	 * showStaff.
	 */
	public void syncSelections() {
		for (int i = 0, s = staffItems.size(); i < s; i++) {
			for (int j = 0, size = selections.size(); j < size; j++) {
				if (selections.get(j).id == staffItems.get(i).staffId) {
					selections.get(j).selected = staffItems.get(i).selected;
				}
			}
		}
	}

	@Override
	public void onRowAction(int mode, View vMode, Object item) {

	}

	@Override
	public void onRowClick(View view, Object object) {
		// The event carries the current page number, not the clicked row or its item.
		selectMode = staffTable.getCurrentPage();
		fragment.onDialogEvent(434, null, selectMode);

	}

	public void resetLeaveJobFilter() {
		leaveJobOnly = true;
		leaveJobBox.setChecked(true);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == agreeButton) {
			// Runs before event 1 so the fragment reads the pruned selection list.
			clearUnselected();
			fragment.onDialogEvent(1, agreeButton, null);
		} else if (view == searchButton) {
			fragment.onDialogEvent(2, searchButton, searchBox.getText().toString());
		} else if (view == checkAllBox) {
			selectAllFlag = checkAllBox.isChecked();
			applySelectAll();
			fragment.onDialogEvent(3, searchButton, selectAllFlag);
		} else if (view == leaveJobBox) {
			leaveJobOnly = leaveJobBox.isChecked();
			fragment.onDialogEvent(5, leaveJobBox, leaveJobBox.isChecked());
		} else if (view == chooseAllBox) {

		} else {
			fragment.onDialogEvent(7, view, null);
			// Any other clicked view also restores the leave-job filter to checked.
			leaveJobBox.setChecked(true);
			leaveJobOnly = true;
		}
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Every editor action, whatever its id, runs the same search as the button and is consumed
		// by returning true.
		fragment.onDialogEvent(2, searchButton, searchBox.getText().toString());
		DialogUtils.hideSoftKeyboard(activity);
		return true;
	}

	public void showStaff(ArrayList<RowObject> rows, ArrayList<StaffInfo> users, int page, int totalCount, boolean isFirstLoading) {
		staffItems = users;
		selections = rows;
		if (isFirstLoading) {
			// Paging is rebuilt only on first load; later calls just redraw the rows.
			staffTable.updatePaging(totalCount, page);
		}
		staffTable.clearRows();
		// rows are numbered across pages of 10
		int idx = (staffTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		if (users.size() > 0) {
			for (int i = 0, s = users.size(); i < s; i++) {
				StaffChooseRow staffChooseRow = new StaffChooseRow(getContext(), this);
				// Restores each item's checkbox from the selection list before binding, so earlier
				// choices reappear when the page is revisited.
				for (int j = 0, size = rows.size(); j < size; j++) {
					if (users.get(i).staffId == rows.get(j).id) {
						users.get(i).selected = rows.get(j).selected;
					}
				}

				staffChooseRow.bind(idx, users.get(i), shopType);
				idx++;
				staffTable.addRow(staffChooseRow);
			}
		} else {
			staffTable.showEmptyView();
		}
		// Runs after the rows are built so the page box reflects the restored flags.
		updateCheckAll();
	}

	public void clearSearchText() {
		searchBox.setText("");
	}

	/**
	 * With the filter off, unselects every status-0 entry. Because the clearing sits inside the
	 * loop over page items, nothing is cleared when the page is empty.
	 */
	public void clearUnselected() {
		if (!leaveJobOnly) {
			for (int i = 0, s = staffItems.size(); i < s; i++) {
				for (int j = 0, size = selections.size(); j < size; j++) {
					if (selections.get(j).status == 0) {
						selections.get(j).selected = false;
					}
				}
			}
		}
	}
}
