/*
 * Shows a customer search panel with two text filters, a search button and a paged table of
 * customers. The constructor uses the mode to pick the access codes for the filter fields and the
 * search button, then registers itself as click and row listener. Searches and page changes are
 * not run here. Both build a Bundle with cusCode, cusName, page and getTotalPage and pass it to
 * the outer RowListener under listActionId, and the caller hands a NamedGroup back through
 * showResult. Picking a row copies its customer and sends it up under rowActionId.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerSearchView extends ScrollView implements View.OnClickListener, RowListener {

	/**
	 * Inflated with no parent and not added to this ScrollView in the constructor; it is public so
	 * callers can read it.
	 */
	public View layoutView;
    private VNMEditTextClearable cusCodeInput;
    private VNMEditTextClearable cusNameInput;
    private Button searchButton;
    TextView titleView;
    private DMSTableView customerTable;
    
    /**
     * Filters of the last search or shown result. onRowClick reuses these rather than the input
     * fields, so paging keeps the filter even if the inputs are edited afterwards.
     */
    private String searchCusCode = "";
    private String searchCusName = "";
    private int currentPage = 0;
    private GlobalBaseActivity activity;
    /**
     * Outer listener that receives every request from this view. listActionId tags list-loading
     * requests and rowActionId tags a chosen customer.
     */
    protected RowListener listener;
    protected int listActionId;
    protected int rowActionId;
    
    /**
     * Values the mode argument is compared with. Modes 2 and 3 map to the same action codes.
     */
    private int MODE_TRAINING_CHECK = 0;
    private int MODE_SUPERVISION_FOLLOW = 1;
	private int MODE_SUPERVISION_NEW = 2;
    private int MODE_SUPERVISION_NEW_ALT = 3;
    /**
     * Khoi tao ds khach hang
     * @param context
     * @param rowListener
     * @param listActionId
     * @param rowActionId
     * @param mode
     */
	public CustomerSearchView(Context context, RowListener rowListener, int listActionId, int rowActionId, int mode) {
		super(context);
		activity = (GlobalBaseActivity) context;
		this.listActionId = listActionId;
		this.rowActionId = rowActionId;
		listener = rowListener;
		LayoutInflater inflater = activity.getLayoutInflater();
		layoutView = inflater.inflate(R.layout.layout_tbhv_customer_list_view, null);
		//set access for component		
		if(mode == MODE_TRAINING_CHECK){
			cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusCode, ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_MAKHACHHANG);
			cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusName, ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_TENKHACHHANG);
			searchButton = (Button) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.btSearch, ActionCode.NVBH_THONGKECHUNG_CANTHUCHIEN_THEMGHICHU_TIMKIEM);
		}else if(mode == MODE_SUPERVISION_FOLLOW){
			cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusCode, ActionCode.GSNPP_THEODOIKHACPHUC_MAKHACHHANG);
			cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusName, ActionCode.GSNPP_THEODOIKHACPHUC_TENKHACHHANG);
			searchButton = (Button) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.btSearch, ActionCode.GSNPP_THEODOIKHACPHUC_TIMKIEM_POPUP);
		}else if(mode == MODE_SUPERVISION_NEW){
			cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusCode, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_MAKHACHHANG);
			cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusName, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TENKHACHHANG);
			searchButton = (Button) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.btSearch, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TIMKIEM);
        }else if(mode == MODE_SUPERVISION_NEW_ALT){
            cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusCode, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_MAKHACHHANG);
            cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.edCusName, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TENKHACHHANG);
            searchButton = (Button) ViewAccessController.getInstance().setupGoneView(layoutView, R.id.btSearch, ActionCode.GSNPP_THEODOIKHACPHUC_THEMMOI_TIMKIEM);
        }
		ViewAccessController.getInstance().bindClickListener(searchButton, this);
		
		//create table view
		customerTable = (DMSTableView) layoutView.findViewById(R.id.tbCusList);
		// onRowClick only acts when the view it is given is this table.
		customerTable.setListener(this);
		// A row with no data bound serves as the column header.
		TbhvCustomerRow headerRow = new TbhvCustomerRow(activity);
		customerTable.setHeader(headerRow);
		
		titleView = (TextView) layoutView.findViewById(R.id.tvTittle);
		// Title clicks go to onClick, which forwards action 462 with no data.
		titleView.setOnClickListener(this);
	}
	
	/**
	 * Hien thi danh sach
	 * @param group
	 * @param selectedCustomer
	 * @return: void
	 */
	public void showResult(NamedGroup group, Customer selectedCustomer){
		
		// Rows are cleared first, so each call replaces the shown page instead of appending to it.
		customerTable.clearRows();
		cusCodeInput.setText(group.name);
		cusNameInput.setText(group.code);
        // The stored filters are refreshed from the group, so later page requests from onRowClick
        // send these same values.
        searchCusCode = group.name;
        searchCusName = group.code;
		// Running number of the first row, assuming 10 rows per page. On page 3 it is (3 - 1) * 10
		// + 1 = 21, and each added row takes the next number.
		int index = (customerTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		if(group.entries.size() > 0){
			for(int i = 0, size = group.entries.size(); i < size; i++) {
				TbhvCustomerRow cusRow = new TbhvCustomerRow(activity);
				cusRow.setListener(this);
				SelectableItem selectableItem = group.entries.get(i);
                cusRow.bindCustomer(index, selectableItem);
                // Compares customer ids so the row of the already selected customer gets a light
                // gray background; a null selectedCustomer marks no row.
                if(selectedCustomer != null && selectedCustomer.customerId == selectableItem.item.customerId){
                    cusRow.setRowBackgroundColor(ColorUtils.getColor(R.color.LIGHT_GRAY_BG));
				}
                customerTable.addRow(cusRow);
				index++;
			}

		}else{
			// An empty result leaves the table cleared and shows a not-found message.
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_LABLE_TBHV_CAN_NOT_FIND_CUSTOMER));
		}
	}
	
	/**
	 * Chuyen den trang
	 * @param page
	 * @return: void
	 */
	public void goToPage(int page){
		customerTable.updatePaging(page, 1);
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalrolix.dmscore.listener.RowListener#onRowAction(int, android.view.View, java.lang.Object)
	 */
	@Override
	public void onRowAction(int id, View v, Object data) {
		// Only row action id 0 is handled; any other id is dropped.
		if(id == 0){
			SelectableItem item = (SelectableItem) data;			
			// A new Customer holding only the id, code, name and shop id is passed up, not the
			// row's own item object.
			final Customer customer = new Customer();
			customer.customerId = item.item.customerId;
			customer.customerCode = item.item.customerCode;
			customer.customerName = item.item.customerName;
			customer.setShopId(item.item.getShopId());		
			listener.onRowAction(rowActionId, CustomerSearchView.this, customer);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.jalrolix.dmscore.listener.RowListener#onRowClick(android.view.View, java.lang.Object)
	 */
	@Override
	public void onRowClick(View v, Object data) {
		// Only events whose view is the table are handled. They request the table's current page
		// with the stored filters and getTotalPage false, unlike a new search.
		if(v == customerTable){
			Bundle bundle = new Bundle();
			bundle.putString("cusCode", searchCusCode);
			bundle.putString("cusName", searchCusName);
			currentPage = customerTable.getPagingControl().getCurrentPage();
			bundle.putInt("page", currentPage);
			bundle.putBoolean("getTotalPage", false);
			listener.onRowAction(listActionId, CustomerSearchView.this, bundle);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
        // A new search hides the keyboard, trims both inputs into the stored filters, resets the
        // pager to 1 and requests that page with getTotalPage true.
        if (v == searchButton) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchButton.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            searchCusCode = cusCodeInput.getText().toString().trim();
            searchCusName = cusNameInput.getText().toString().trim();
            // Resetting before reading means a fresh search always sends page 1, whatever page was
            // shown before.
            customerTable.getPagingControl().setCurrentPage(1);
            Bundle bd = new Bundle();
            bd.putString("cusCode", searchCusCode);
            bd.putString("cusName", searchCusName);
            currentPage = customerTable.getPagingControl().getCurrentPage();
            bd.putInt("page", currentPage);
            bd.putBoolean("getTotalPage", true);
            listener.onRowAction(listActionId, CustomerSearchView.this, bd);
        } else if(v == titleView){
			// Action 462 carries null data, so the receiver must not expect a Bundle for it.
			listener.onRowAction(462, CustomerSearchView.this, null);
		}
	}

}
