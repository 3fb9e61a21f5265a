/*
 * Shows a paged table of delivery contracts filtered by shop, a fixed approved record status,
 * delivery status and customer name, and opens a confirmation screen for a chosen contract. On
 * view creation it requests the shop list (request 443), and that response fills the shop spinner
 * and then asks for contract page 1 with totals (request 616). Spinner choices are kept as indices
 * that requestContracts reads into the request bundle. Contract responses are merged into
 * contractList and drawn by displayContracts. currentPage, searchPending and refreshPending link
 * search, paging and the return from the confirmation screen.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.RecordPage;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/** Display delivery contract list
 **/
public class DeliveryContractFragment extends BaseFragment implements RowListener,
		AdapterView.OnItemSelectedListener {
	private Spinner shopSpinner;
	private Spinner recordStatusSpinner;
	private Spinner deliveryStatusSpinner;
	private VNMEditTextClearable customerEdit;
	private Button searchButton;
	/** Delivery contract list table */
	private DMSTableView contractTable;

	/**
	 * Contract page now shown; the first response sets it, and later paging responses only swap
	 * its items, so the total from the first response is kept.
	 */
	RecordPage contractList;
	/** Displayed shop list */
	ArrayList<ShopTable> shops;
	/** Current page to request */
	private int currentPage = -1;
	/** Shop selected in spinner */
	private int shopIndex = -1;
	/** Record status selected in spinner */
	private int recordStatusIndex = -1;
	/** Delivery status selected in spinner */
	private int deliveryStatusIndex = -1;
	/** Search button pressed */
	boolean searchPending = false;
	/** Refresh */
	private boolean refreshPending = false;
	/**
	 * The order matters: the position chosen in this list is the value sent as deliveryStatus.
	 */
	private String[] deliveryStatusNames = { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_SENT),
			StringUtils.getString(R.string.TEXT_RECEIVED) };

	/**
	 * Restores the stored choice so a rebuilt view keeps the filter; a negative index (nothing
	 * chosen yet) becomes 0.
	 */
	private void setupDeliveryStatusSpinner() {
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, deliveryStatusNames);
		deliveryStatusSpinner.setAdapter(adapter);
		if (deliveryStatusIndex < 0) {
			deliveryStatusSpinner.setSelection(0);
			deliveryStatusIndex = 0;
		} else {
			deliveryStatusSpinner.setSelection(deliveryStatusIndex);
		}
	}

	/**
	 * There is only one choice and the spinner is disabled, so recordStatusIndex stays 0 and is
	 * never sent with a request.
	 */
	private void setupRecordStatusSpinner() {
		String[] statusNames = new String[1];
		statusNames[0] = StringUtils.getString(R.string.approved);
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, statusNames);
		recordStatusSpinner.setAdapter(adapter);
		if (recordStatusIndex < 0) {
			recordStatusSpinner.setSelection(0);
			recordStatusIndex = 0;
		} else {
			recordStatusSpinner.setSelection(recordStatusIndex);
		}
		recordStatusSpinner.setEnabled(false);
	}

	/**
	 * Builds one label per shop, in list order, so a spinner position is also an index into shops:
	 * "code - name" when both are present, otherwise whichever one is non-empty, otherwise an
	 * empty label.
	 */
	private void setupShopSpinner(ArrayList<ShopTable> shops) {
		if (shops != null && shops.size() > 0) {
			String[] shopNames = new String[shops.size()];
			int i = 0;
			for (ShopTable sh : shops) {
				if (!StringUtils.isNullOrEmpty(sh.shopCode) && !StringUtils.isNullOrEmpty(sh.shopName)) {
					shopNames[i] = sh.shopCode + " - " + sh.shopName;
				} else if (StringUtils.isNullOrEmpty(sh.shopCode) && !StringUtils.isNullOrEmpty(sh.shopName)) {
					shopNames[i] = sh.shopName;
				} else if (!StringUtils.isNullOrEmpty(sh.shopCode) && StringUtils.isNullOrEmpty(sh.shopName)) {
					shopNames[i] = sh.shopCode;
				} else {
					shopNames[i] = "";
				}
				i++;
			}
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, shopNames);
			shopSpinner.setAdapter(adapter);
			if (shopIndex < 0) {
				shopSpinner.setSelection(0);
				shopIndex = 0;
			} else {
				shopSpinner.setSelection(shopIndex);
			}
		} else {
			// With no shops the spinner is emptied and shopIndex is left as is; requestContracts
			// then sends no shopId.
			StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, new String[0]);
			shopSpinner.setAdapter(adapter);
		}
	}

	/**
	 * Init views
	 * 
	 * @param root Root container view
	 */
	private void initViews(View root) {
		shopSpinner = (Spinner) root.findViewById(R.id.spShop);
		// Only the shop and delivery status spinners get item listeners, because the record status
		// spinner is fixed.
		shopSpinner.setOnItemSelectedListener(this);
		recordStatusSpinner = (Spinner) root.findViewById(R.id.spRecordStatus);
		deliveryStatusSpinner = (Spinner) root.findViewById(R.id.spDeliveryStatus);
		deliveryStatusSpinner.setOnItemSelectedListener(this);
		customerEdit = (VNMEditTextClearable) root.findViewById(R.id.edCustomer);
		searchButton = (Button) root.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);
		
		contractTable = (DMSTableView) root.findViewById(R.id.tbDeliveryContract);
		// Paging clicks on the table come back through onRowClick with the table as the view.
		contractTable.setListener(this);
		bindTable(contractTable, new DeliveryContractRow(activity, this));
	}

	/**
	 * Syncs the paging control, then rebuilds every row. With currentPage at -1 it sets the total
	 * and page 1 and stores that page. After onPause or a confirmation it resets the total while
	 * keeping currentPage. Otherwise it only moves the control to currentPage. A null page shows a
	 * total of 0.
	 */
	private void displayContracts(RecordPage contractPage) {
		if (contractPage != null) {
			if (currentPage != -1) {
				if (refreshPending) {
					refreshPending = false;
					contractTable.updatePaging(contractPage.getTotal(), currentPage);
				} else {
					contractTable.getPagingControl().setCurrentPage(currentPage);
				}
				contractTable.getPagingControl().setCurrentPage(currentPage);
			} else {
				contractTable.updatePaging(contractPage.getTotal(), 1);
				currentPage = contractTable.getPagingControl().getCurrentPage();
			}
		} else {
			contractTable.updatePaging(0, 1);
		}
		contractTable.clearRows();

		// A total of 0 or less shows the empty view, even if items are present.
		if (contractPage == null || contractPage.getTotal() <= 0) {
			contractTable.showEmptyView();
		} else {
			// 10 rows per page
			int stt = (contractTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
			// Row numbers continue across pages. For example, page 3 starts at (3 - 1) * 10 + 1 =
			// 21.
			for (int i = 0; i < contractPage.getItems().size(); i++) {
				DeliveryContractRow row = new DeliveryContractRow(activity, this);
				row.bind(stt, (DeliveryContractInfo) contractPage.getItems().get(i));
				stt++;
				contractTable.addRow(row);
			}
		}
	}

	/**
	 * New instance
	 * 
	 * @param bundle Arguments
	 * @return Instance
	 **/
	public static DeliveryContractFragment newInstance(Bundle bundle) {
		DeliveryContractFragment f = new DeliveryContractFragment();
		f.setArguments(bundle);
		return f;
	}

	/** REQUEST for delivery contract list */
	private void requestContracts(int page, int getTotal) {
		// getTotal is 1 when the server should also return the total count (first load, new
		// search, reset) and 0 for plain paging.
		activity.showLoading();
		Bundle args = new Bundle();
		args.putInt("page", page);
		args.putInt("getTotalPage", getTotal);
		// shopId is sent only when shopIndex points into the loaded list, so a list that is
		// missing or too short means no shop filter.
		if (shops != null && shopIndex >= 0 && shops.size() > shopIndex) {
			args.putInt("shopId", shops.get(shopIndex).shopId);
		}
		// The customer name is always sent, and it is empty when the field is blank.
		args.putString("cusName", customerEdit.getText().toString());
		/** Check delivery status selected */
		if (deliveryStatusIndex > 0) {
			// Position 1 or 2 is sent as it is; position 0 (all) leaves the key out.
			args.putInt("deliveryStatus", deliveryStatusIndex);
		}
		sendRequest(args, 616, ScreenNavigator.getInstance());
	}

	/** REQUEST for shop list */
	private void requestShops() {
		activity.showLoading();
		Bundle args = new Bundle();
		activity.showLoading();
		// Sends the logged-in user's shop id, as a string, to fetch the shops offered in the
		// spinner.
		args.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
		sendRequest(args, 443, ScreenNavigator.getInstance());
	}

	/** RESPONSE from SERVER */
	@Override
	public void handleResponse(ResponseEvent event) {
		// Dialogs are closed for every response before the base class handles it.
		activity.dismissAllDialogs();
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent event) {
		// 443 is the shop list and 616 the contract page; any other code goes to the base class.
		switch (event.getActionEvent().requestCode) {
		case 443:
			activity.dismissAllDialogs();
			shops = (ArrayList<ShopTable>) event.getData();
			// A null shop list leaves the spinner unchanged, but the first contract request is
			// still made.
			if (shops != null) {
				setupShopSpinner(shops);
			}
			requestContracts(1, 1);
			break;
		case 616: {
			// A new search drops the old page and page number, so this response counts as a fresh
			// first page with a new total.
			if (searchPending) {
				searchPending = false;
				contractList = null;
				currentPage = -1;
			}
			RecordPage newContracts = (RecordPage) event.getData();
			if (newContracts != null) {
				// Later pages replace the items of the existing RecordPage, which keeps its total.
				if (contractList == null) {
					contractList = newContracts;
				} else {
					contractList.getItems().clear();
					contractList.addItems(newContracts.getItems());
				}
			}
			// A null response still redraws from the previous contractList.
			displayContracts(contractList);
			activity.dismissAllDialogs();
			break;
		}
		default:
			super.handleResponseData(event);
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle data) {
		// Action 169 resets every editable filter to its first entry and reloads page 1 with
		// totals, but only while the fragment is visible; other actions go to the base class.
		if (action == 169) {
			if (isVisible()) {
				currentPage = -1;
				contractList = null;
				shopSpinner.setSelection(0);
				shopIndex = 0;
				deliveryStatusSpinner.setSelection(0);
				deliveryStatusIndex = 0;
				customerEdit.setText("");
				requestContracts(1, 1);
			}
		} else {
			super.onBroadcastReceived(action, data);
		}
	}

	@Override
	public void onRowAction(int actionId, View v, Object data) {
		switch (actionId) {
		// 617 comes from a contract row. A contract flagged out of range only shows a distance
		// message and goes no further.
		case 617:
			DeliveryContractInfo deliveryContractInfo = (DeliveryContractInfo) data;
			
			if (deliveryContractInfo.isOutOfRange()) {
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DISTANCE_CONFIRM_DELIVERY));
			} else {	
				/** Visited */
				ActionLog actionLog = new ActionLog();
				// Logs a visit for the contract's shop, record id and customer position before the
				// confirmation screen opens.
				actionLog.startTime = DateUtils.now();
				actionLog.shopId = deliveryContractInfo.shopId;
				actionLog.objectId = String.valueOf(deliveryContractInfo.equipDeliveryRecordId);
				actionLog.objectType = "8";
				actionLog.customer.customerId = deliveryContractInfo.customerId;
				actionLog.customer.lat = deliveryContractInfo.lat;
				actionLog.customer.lng = deliveryContractInfo.lng;
				activity.sendOrderDraft(actionLog);
				
				requestDeliveryConfirm(deliveryContractInfo);
			}
			break;
		default:
			break;
		}
	}

	/** Paging clicked */
	@Override
	public void onRowClick(View v, Object data) {
		// Only paging events from the table are handled. The new page is read from the paging
		// control and requested without a total, so the existing total stays.
		if (v == contractTable) {
			currentPage = contractTable.getPagingControl().getCurrentPage();
			requestContracts(currentPage, 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GlobalBaseActivity or this cast throws; loading and dialog calls go
		// through this field.
		this.activity = (GlobalBaseActivity) activity;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btSearch) {
			// searchPending makes the next 616 response discard the current list and page number.
			searchPending = true;
			requestContracts(1, 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_manage_delivery_contract, container, false);

		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TEXT_MANAGE_DELIVERY_CONTRACT_HEADER));

		// Each view creation starts again from an unset page, so the first contract response sets
		// the total and page 1.
		currentPage = -1;

		initViews(view);
		// The contract request follows from the shop response, so only shops are requested here.
		requestShops();
		setupRecordStatusSpinner();
		setupDeliveryStatusSpinner();

		return view;
	}

	/** Spinner item selected */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Only the positions are stored; nothing is sent until a search, a page change or a reset.
		if (parent.getId() == R.id.spShop) {
			shopIndex = position;
		} else if (parent.getId() == R.id.spDeliveryStatus) {
			deliveryStatusIndex = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPause() {
		// Makes the next displayed page rebuild the paging total.
		refreshPending = true;
		super.onPause();
	}
	
	/**
	 * Opens the confirmation screen (617) with the contract; refreshPending makes the next
	 * contract display recompute paging with its total.
	 */
	public void requestDeliveryConfirm(DeliveryContractInfo deliveryContractInfo) {
		refreshPending = true;
		Bundle b = new Bundle();
		b.putSerializable("deliveryContractInfo", deliveryContractInfo);
		switchFragment(b, 617, ScreenNavigator.getInstance());
	}
}
