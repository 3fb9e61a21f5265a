/*
 * Customer picker panel with staff and shop spinners, code and name filters, a line checkbox, and
 * a paged table of CustomerFeedbackRow. No search runs here. Each filter, shop or page change
 * builds a Bundle and hands it to the listener with action code 261, and setSearchResult then
 * redraws the table. selectedItems keeps checks across pages, so syncSelection must run before a
 * page is replaced to fold in the current page's checks. A staff must be chosen before a shop,
 * since shop selection and every request read staffs.get(staffIndex); choosing a staff sends
 * ACTION_GET_CHILD_SHOPS, and setShops refills the shop spinner.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.model.report.StaffFeedback;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class CustomerFeedbackView extends ScrollView implements OnClickListener, RowListener, OnItemSelectedListener {
	/**
	 * Last searched filter text, sent again with paging requests so that a page change keeps the
	 * same filter.
	 */
	private String cusCode = "";
	private String cusName = "";
	/**
	 * Copy of the line checkbox taken at the last search or staff change, sent as
	 * "check_request_combobox".
	 */
	boolean checkRequestCombobox = false;
	private int page = 0;
	public View view;
	private GlobalBaseActivity activity;
	private Button searchButton;
	private VNMEditTextClearable cusCodeInput;
	private VNMEditTextClearable cusNameInput;
	private DMSTableView table;
	private Spinner staffSpinner;
	private Spinner shopSpinner;
	StringSpinnerAdapter staffAdapter;
	private ShopProblemAdapter shopAdapter;
	private CheckBox lineCheckBox;
	private CheckBox chooseAllCheckBox;
	private Button chooseButton;
	/**
	 * -1 means nothing is chosen yet. onItemSelected ignores a position equal to the stored index,
	 * so resetting to -1 makes the next pick, even position 0, count as a change.
	 */
	private int staffIndex = -1;
	private int shopIndex = -1;

	public ArrayList<StaffFeedback> staffs = new ArrayList<StaffFeedback>();
	public ArrayList<ShopInfo> shops = new ArrayList<ShopInfo>();
	/**
	 * Items checked on any page, matched by the customerId and createUserId pair rather than by
	 * reference.
	 */
	private ArrayList<SelectableItem> selectedItems = new ArrayList<SelectableItem>();

	protected RowListener listener;
	TextView tvTitle;

	public CustomerFeedbackView(Context context, RowListener l) {
		super(context);
		activity = (GlobalBaseActivity) context;
		listener = l;

		view = activity.getLayoutInflater().inflate(R.layout.layout_customer_list_feedback_view, null);

		cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.edCusCode, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_MAKHACHHANG);
		cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.edCusName, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_TENKHACHHANG);
		searchButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btSearch, AccessCodes.ActionCode.GSNPP_THEODOIKHACPHUC_TIMKIEM_POPUP);
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		table = (DMSTableView) view.findViewById(R.id.tbCusList);
		table.setListener(this);

		tvTitle = (TextView) view.findViewById(R.id.tvTittle);
		tvTitle.setOnClickListener(this);
		staffSpinner = view.findViewById(R.id.spStaff);
		staffSpinner.setOnItemSelectedListener(this);
		shopSpinner = view.findViewById(R.id.spShop);
		shopSpinner.setOnItemSelectedListener(this);

		// The adapter wraps the shops list itself, which is why setShops refills that list instead
		// of replacing it.
		shopAdapter = new ShopProblemAdapter(activity, R.layout.layout_shop_problem_item, shops);
		shopSpinner.setAdapter(shopAdapter);

		lineCheckBox = view.findViewById(R.id.cbLine);
		chooseAllCheckBox = view.findViewById(R.id.cbChooseAll);
		chooseAllCheckBox.setOnClickListener(this);
		chooseButton = view.findViewById(R.id.btChoose);
		chooseButton.setOnClickListener(this);
	}

	// Merges the selection state of the current page into the selected list
	private void syncSelection() {
		// Example: the page has A checked and B unchecked, and the selection holds B; B is removed
		// and A is added.
		for (SelectableItem o : searchResult.entries) {
			boolean exist = false;
			for (SelectableItem entry : selectedItems) {
				if (entry.item.customerId == o.item.customerId
						&& entry.item.createUserId == o.item.createUserId) {
					exist = true;
					if (!o.selected) {
						// The break right after remove stops the loop from going on over a list
						// that has just changed, which would throw
						// ConcurrentModificationException.
						selectedItems.remove(entry);
					}
					break;
				}
			}
			if (!exist) {
				if (o.selected) {
					selectedItems.add(o);
				}
			}
		}
	}

	private void selectAll(boolean b) {
		for (SelectableItem o : searchResult.entries) {
			o.selected = b;
		}
		syncSelection();
		// Redraws the current page so every row checkbox shows the new state.
		setSearchResult(searchResult, selectedItems);
	}

	/**
	 * Starts as an empty group so that updateChooseAll and syncSelection work before any result
	 * arrives.
	 */
	NamedGroup searchResult = new NamedGroup();

	public void setSearchResult(NamedGroup result, ArrayList<SelectableItem> list) {
		// The list is kept by reference, so the caller's list becomes the running selection from
		// here on.
		selectedItems = list;
		searchResult = result;
		table.clearRows();
		cusCodeInput.setText(result.name);
		cusNameInput.setText(result.code);
		cusCode = result.name;
		cusName = result.code;
		// The numbering assumes 10 rows per page: page 3 gives (3-1)*10+1 = 21 for the first row.
		int no = (table.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		if (result.entries.size() > 0) {
			for (SelectableItem o : result.entries) {
				CustomerFeedbackRow row = new CustomerFeedbackRow(activity, CustomerFeedbackView.this);
				row.setListener(CustomerFeedbackView.this);
				// Re-checks entries already in the selection; an entry that is not found keeps its
				// own selected flag.
				for (SelectableItem entry : selectedItems) {
					if (entry.item.customerId == o.item.customerId
							&& entry.item.createUserId == o.item.createUserId) {
						o.selected = true;
						break;
					}
				}
				row.bind(no, o);
				table.addRow(row);
				no++;
			}
		}
		updateChooseAll();
	}

	public void setShops(ArrayList<ShopInfo> list) {
		shopIndex = -1;
		shops.clear();
		// The spinner is told the old data is invalid before the shared list is refilled and the
		// change is announced.
		shopAdapter.notifyDataSetInvalidated();
		shops.addAll(list);
		shopAdapter.notifyDataSetChanged();
	}

	public void setStaffs(ArrayList<StaffFeedback> list) {
		// Staff data replaces the list by reference, unlike shops, because a new adapter is built
		// each time.
		staffs = list;

		String[] strings = new String[list.size()];
		int i = 0;
		for (StaffFeedback o : list) {
			strings[i] = o.staffCode + " - " + o.staffName;
			i++;
		}
		staffAdapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, strings);
		staffSpinner.setAdapter(staffAdapter);
		// Resetting the index before selecting 0 keeps the callback for the first staff from being
		// ignored, so the line checkbox and the child-shop request follow the first staff.
		staffIndex = -1;
		staffSpinner.setSelection(0);
	}

	public void scrollToRow(int row) {
		table.updatePaging(row, 1);
	}

	/**
	 * On an empty page b stays true, so select-all shows as checked.
	 */
	public void updateChooseAll() {
		boolean b = true;
		for (SelectableItem o : searchResult.entries) {
			if (!o.selected) {
				b = false;
				break;
			}
		}
		chooseAllCheckBox.setChecked(b);
	}

	@Override
	public void onRowClick(View v, Object o) {
		if (v == table) {
			syncSelection();
			page = table.getPagingControl().getCurrentPage();
			Bundle b = new Bundle();
			b.putString("cusCode", cusCode);
			b.putString("cusName", cusName);
			b.putInt("page", page);
			b.putBoolean("getTotalPage", false);
			b.putBoolean("check_request_combobox", checkRequestCombobox);
			b.putString("staffId", staffs.get(staffIndex).staffId + "");
			b.putString("shopId", shops.get(shopIndex).shop.shopId + "");
			listener.onRowAction(261, CustomerFeedbackView.this, b);
		}
	}

	/**
	 * Row clicks from CustomerFeedbackRow arrive here and are ignored.
	 */
	@Override
	public void onRowAction(int action, View v, Object o) {

	}

	@Override
	public void onClick(View v) {
		if (v == searchButton) {
			syncSelection();
			// The line checkbox is read again because the user may have toggled it since the staff
			// was chosen.
			checkRequestCombobox = lineCheckBox.isChecked();
			// Searching needs loaded staff and a chosen shop; otherwise the click only syncs the
			// selection.
			if (staffs.size() > 0 && shopIndex >= 0) {
				InputMethodManager inputMgr = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMgr.hideSoftInputFromWindow(searchButton.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				cusCode = cusCodeInput.getText().toString().trim();
				cusName = cusNameInput.getText().toString().trim();
				// A new filter starts at page 1 and asks for the total page count.
				table.getPagingControl().setCurrentPage(1);
				Bundle b = new Bundle();
				b.putString("cusCode", cusCode);
				b.putString("cusName", cusName);
				b.putInt("page", page = table.getPagingControl().getCurrentPage());
				b.putBoolean("getTotalPage", true);
				b.putBoolean("check_request_combobox", checkRequestCombobox);
				b.putString("staffId", staffs.get(staffIndex).staffId + "");
				b.putString("shopId", shops.get(shopIndex).shop.shopId + "");
				listener.onRowAction(261, CustomerFeedbackView.this, b);
			}
		} else if (v == tvTitle) {
			listener.onRowAction(PostFeedbackFragment.ACTION_CUSTOMER_CANCEL, CustomerFeedbackView.this, null);
		} else if (v == chooseAllCheckBox) {
			selectAll(chooseAllCheckBox.isChecked());
		} else if (v == chooseButton) {
			syncSelection();
			// Syncing first makes sure checks on the visible page are in the list the listener
			// receives.
			listener.onRowAction(PostFeedbackFragment.ACTION_CUSTOMER_OK, CustomerFeedbackView.this, null);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
							   long id) {
		if (parent == staffSpinner && staffIndex != pos) {
			staffIndex = pos;
			StaffFeedback staff = staffs.get(pos);
			// A lineType of 1 ticks the line checkbox; any other value clears it.
			if (staff.lineType == 1) {
				lineCheckBox.setChecked(true);
			} else {
				lineCheckBox.setChecked(false);
			}
			checkRequestCombobox = lineCheckBox.isChecked();
			syncSelection();
			listener.onRowAction(PostFeedbackFragment.ACTION_GET_CHILD_SHOPS, null, staff);
		} else if (parent == shopSpinner && shopIndex != pos) {
			// Relies on a staff having been selected first.
			StaffFeedback staff = staffs.get(staffIndex);
			shopIndex = pos;
			ShopInfo shop = shops.get(pos);
			Bundle b = new Bundle();
			b.putString("cusCode", cusCode);
			b.putString("cusName", cusName);
			table.getPagingControl().setCurrentPage(1);

			b.putInt("page", page = 1);
			b.putBoolean("getTotalPage", true);
			// Reads the checkbox directly, while the other requests send the stored copy.
			b.putBoolean("check_request_combobox", lineCheckBox.isChecked());
			b.putString("shopId", shop.shop.shopId + "");
			b.putString("staffId", staff.staffId + "");
			syncSelection();

			listener.onRowAction(261, CustomerFeedbackView.this, b);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
