/*
 * A paged dialog for picking items from a table, with code and name filters. requestSearch packs
 * the filters, page and pending flag into searchParams and sends them under searchCallbackId.
 * showPage takes a page of CategoryItem rows plus the list of RowObject selections, and copies
 * each stored selection onto the row with the same id. Checkbox changes on rows or on the
 * page-wide box are copied back into that list by id. The agree button sends the list under
 * agreeCallbackId and closes the dialog.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CategoryItem;
import com.jalrolix.dmscore.model.report.OrderTransfer;
import com.jalrolix.dmscore.model.report.RowObject;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ChooseProductDialog extends BaseDialog implements
		RowListener, TextView.OnEditorActionListener {

	private final int agreeCallbackId;
	private Button agreeButton;

	private final int searchCallbackId;
	private boolean codeSortAsc;
	private boolean nameSortAsc;

	private VNMEditTextClearable productCodeEdit;
	private VNMEditTextClearable productNameEdit;
	private boolean allChecked;

	private DMSTableView productTable;

	private CheckBox checkAllInPage;
	private CheckBox pendingCatCheck;
	private Button searchButton;
	/**
	 * Holds, in order, the code text, the name text, the page number and the pending flag as "1"
	 * or "0"; the same array is reused for every search.
	 */
	String[] searchParams;
	private int page;

	private TextView codeLabel;
	private TextView nameLabel;
	/**
	 * Given to every row as its position, so onRowAction can tell row checkbox events apart from
	 * other actions by this value.
	 */
	private final int selectedIndex = -1;

	private OrderTransfer catalogResult;
	/**
	 * Replaced by the list passed to showPage; syncItemChecked and confirmAndClose change its
	 * entries in place.
	 */
	private ArrayList<RowObject> selectedItems;

	public ChooseProductDialog(Context context, BaseFragment parentFragment, CharSequence title,
							   int searchCallbackId, int agreeCallbackId) {
		super(context, parentFragment, title);
		searchParams = new String[4];
		View view = inflateLayout(R.layout.layout_choose_nganhhang_dialog);

		this.searchCallbackId = searchCallbackId;
		this.agreeCallbackId = agreeCallbackId;
		codeSortAsc = false;
		nameSortAsc = false;

		bindViews(view);

		selectedItems = new ArrayList<>();
	}

	/**
	 * Updates every entry with the same id but never adds one, so a checked item that is missing
	 * from the list stays out of the result.
	 */
	private void syncItemChecked(CategoryItem item) {
		for (RowObject row : selectedItems) {
			if (row.id == item.id) {
				row.selected = item.checked;
			}
		}
	}

	private void bindViews(View view) {
		productCodeEdit = (VNMEditTextClearable) view.findViewById(R.id.edMaHang);
		productNameEdit = (VNMEditTextClearable) view.findViewById(R.id.edTenHang);
		productNameEdit.setOnEditorActionListener(this);
		searchButton = (Button) view.findViewById(R.id.btnSearch);
		agreeButton = (Button) view.findViewById(R.id.btnAgree);

		agreeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		checkAllInPage = (CheckBox) view.findViewById(R.id.cbCheckAllInPage);
		pendingCatCheck = (CheckBox) view.findViewById(R.id.cbPendingCat);
		// Both boxes start checked, matching allChecked being true below, so the first search
		// sends the flag as "1".
		checkAllInPage.setChecked(true);
		checkAllInPage.setOnClickListener(this);
		pendingCatCheck.setOnClickListener(this);
		pendingCatCheck.setChecked(true);

		productTable = (DMSTableView) view.findViewById(R.id.tbChooseProduct);
		productTable.setListener(this);
		allChecked = true;

		nameLabel = (TextView) view.findViewById(R.id.tvTenNV);
		nameLabel.setOnClickListener(this);

		codeLabel = (TextView) view.findViewById(R.id.tvMaNV);
		codeLabel.setOnClickListener(this);
		sortLabels = new TextView[]{nameLabel, codeLabel};
	}

	private void requestSearch() {
		searchParams[0] = productCodeEdit.getText().toString();
		searchParams[1] = productNameEdit.getText().toString();
		searchParams[2] = String.valueOf(page);
		if (allChecked) {
			searchParams[3] = "1";
		} else {
			searchParams[3] = "0";
		}
		sendResult(searchCallbackId, null, searchParams);
	}

	private void confirmAndClose() {
		// without the pending filter, inactive items are sent unchecked
		if (!allChecked) {
			for (RowObject item : selectedItems) {
				if (item.status == 0) {
					item.selected = allChecked;
				}
			}
		}
		sendResult(agreeCallbackId, agreeButton, selectedItems);
		dismiss();
	}

	@Override
	public void onRowAction(int action, View row, Object data) {
		// rows of this dialog report their check changes with this position
		if (action == selectedIndex) {
			// Recounts the whole page rather than only the changed row, so the page-wide box stays
			// exact after each tap.
			int checked = 0;
			for (CategoryItem item : catalogResult.items) {
				if (item.checked) checked++;
				syncItemChecked(item);
			}
			if (checked == catalogResult.items.size()) {
				checkAllInPage.setChecked(true);
			} else {
				checkAllInPage.setChecked(false);
			}
		}
	}

	public void showPage(ArrayList<RowObject> selectedItems, OrderTransfer result, int page) {
		catalogResult = result;
		this.selectedItems = selectedItems;
		this.page = page;
		productTable.updatePaging(result.total, page);
		productTable.clearRows();
		if (result.items.size() > 0) {
			// numbering continues across pages of 10 rows
			int count = 1 + (page - 1) * 10;
			int checked = 0;
			for (CategoryItem item : result.items) {
				ChooseCategoryRow row = new ChooseCategoryRow(context, this, selectedIndex);
				// The first selection entry with a matching id wins; an item with no entry keeps
				// the checked value it arrived with.
				for (RowObject itemInSelect : selectedItems) {
					if (itemInSelect.id == item.id) {
						item.checked = itemInSelect.selected;
						break;
					}
				}
				row.bind(count++, item);
				productTable.addRow(row);
				if (item.checked) checked++;
			}
			// The page-wide box is checked only when every row on the page is checked; an empty
			// page leaves it unchecked below.
			if (checked == catalogResult.items.size()) {
				checkAllInPage.setChecked(true);
			} else {
				checkAllInPage.setChecked(false);
			}
		} else {
			productTable.showEmptyView();
			checkAllInPage.setChecked(false);
		}
	}

	@Override
	public void onRowClick(View row, Object data) {
		// Runs the search again for the page the table now shows, keeping the current filter texts
		// and flag.
		page = productTable.getCurrentPage();
		requestSearch();
	}

	public void clearInputs() {
		productNameEdit.setText("");
		productCodeEdit.setText("");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == agreeButton) {
			confirmAndClose();
			// After sending, the flag and its box go back to their starting state, so the next
			// search sends "1" again.
			allChecked = true;
			pendingCatCheck.setChecked(true);
			searchParams[3] = "1";
		} else if (v == searchButton) {
			page = 1;
			requestSearch();
		} else if (v == checkAllInPage) {
			// Applies the box's new state to every row of the current page and syncs it into the
			// selection list. The page is then redrawn, so the box is recomputed from the rows.
			for (CategoryItem item : catalogResult.items) {
				item.checked = checkAllInPage.isChecked();
				syncItemChecked(item);
			}
			showPage(selectedItems, catalogResult, page);
		} else if (v == pendingCatCheck) {
			// The new flag is sent at once, starting again from page 1.
			allChecked = pendingCatCheck.isChecked();
			page = 1;
			requestSearch();
		} else if (v == codeLabel) {
			// Each tap flips the direction; since the flag starts false, the first tap passes
			// true.
			codeSortAsc = !codeSortAsc;
			sortBy(codeLabel, codeSortAsc,  "PRODUCT_INFO_CODE");
		} else if (v == nameLabel) {
			nameSortAsc = !nameSortAsc;
			sortBy(nameLabel, nameSortAsc, "PRODUCT_INFO_NAME");
		} else {
			// Any other clicked view is passed on as action 8. The search state is then set back
			// to empty filters, page 1 and flag "1" without sending a search.
			listener.onItemAction(8, v, null);
			allChecked = true;
			pendingCatCheck.setChecked(true);
			searchParams[0] = "";
			searchParams[1] = "";
			searchParams[2] = String.valueOf(1);
			searchParams[3] = "1";
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Pressing the editor action key in the name field counts as a tap on the agree button, so
		// it confirms and closes instead of searching.
		onClick(agreeButton);
		return true;
	}
}
