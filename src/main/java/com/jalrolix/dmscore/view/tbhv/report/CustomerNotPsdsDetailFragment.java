/*
 * Shows a report of customers for a chosen shop, supervisor and sales staff member, with a paged
 * customer table and a table of one customer's visits. The arguments supply a list of shop and
 * owner entries. The shop spinner shows one entry per shopId, and the supervisor spinner is
 * rebuilt from the entries of the chosen shop. Requests then run in a chain: request 288 loads the
 * staff list, its response resets the staff choice and issues request 117 for a customer page, and
 * that response fills the table. A row's visit action highlights the row and issues request 126,
 * whose response fills the visit table.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerList;
import com.jalrolix.dmscore.model.report.CustomerListResponse;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.NotPsdsReport;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.report.progress.CustomerNotPsdsRow;
import com.jalrolix.dmscore.report.progress.VisitRowView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.util.List;

/**
 * Acts as listener for its three spinners, both tables, the customer row views and the menu bar,
 * and receives the responses to every request it dispatches.
 */
public class CustomerNotPsdsDetailFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener,  ItemClickListener, View.OnClickListener, RowListener {
   /**
    * Action ids. onItemAction takes MENU_VISIT as the customer row's visit action and hands the
    * others, when a MenuBarItem sends them, to TbhvActionHandler.navigate; MENU_PSDS has no case
    * there and does nothing.
    */
   private static final int MENU_PSDS = 2;
   private static final int MENU_FIRST = 1;
   private static final int MENU_VISIT = 6;
   private static final int MENU_SEVENTH = 7;
   private static final int MENU_DATE = 5;
   private static final int MENU_MONTH = 4;
   private static final int MENU_CTTB = 3;
   private TBHVActivity tbhvActivity;
   // Giam sat npp
   private Spinner supervisorSpinner;// spinner of supervisor
   /**
    * Parallel to ownerList.items index for index, so a spinner position is also an index into
    * ownerList.
    */
   private String[] supervisorNames;
   // Nhan vien ban hang
   private Spinner staffSpinner;
   /**
    * Parallel to staffList.items, so staffIndex picks both the label and the staff id sent with
    * request 117.
    */
   private String[] staffNames;

   private TextView visitsText;//cac lan ghe tham
   private TextView emptyMessageText;

   private DMSTableView customerTable;
   private DMSTableView visitTable;

   private CustomerList customerData;
   /**
    * One entry per shopId, the first seen in rawShopList; shop spinner positions index this list.
    */
   private NotPsdsReport shopList;
   /**
    * Argument list as received, where a shopId can repeat; updateOwnerSpinner builds the
    * supervisor list from the entries that share the selected shop's id.
    */
   private NotPsdsReport rawShopList;
   private CustomerListResponse visitDetail;//danh sach cac lan ghe tham
   private GsnppContainer staffList;
   private GsnppContainer ownerList;
   private String shopId;
   private String shopCode;
   private String staffName;
   private Spinner shopCodeSpinner;
   private String[] shopCodes;
   /**
    * Comma-joined ids of every owner of the current shop, sent as staffOwnerId whenever ownerIndex
    * is past the end of ownerList.
    */
   private String ownerIds;
   /**
    * Last acted-on spinner positions; onItemSelected reloads only when a spinner reports a
    * position different from these.
    */
   private int ownerIndex = 0;
   private int staffIndex = 0;
   private int shopIndex = 0;
   /**
    * flag nhằm tránh load lại list loại trong tháng theo npp khi onResume
    */
   private boolean firstLoad = true;
   /**
    * Index of the highlighted row within the current page, or -1 for none.
    */
   private int selectedRow = -1;
   /**
    * When true, the next customer request asks for page 1 plus the total page count, and
    * renderCustomers resets the paging control and clears the flag.
    */
   private boolean pageReset = false;

   /**
    * Requests one page of ten customers for the selected shop, owner and staff (request 117); the
    * response is rendered by renderCustomers.
    */
   private void loadCustomers() {

      if (!tbhvActivity.isShowingProgressDialog()) {
         tbhvActivity.showProgressDialog(StringUtils.getString(R.string.loading));
      }
      // With no staff entry at staffIndex, for example an empty staff list, the table is cleared
      // by rendering an empty CustomerList with zero pages.
      if(staffList.items.size() <= staffIndex) {
         tbhvActivity.closeProgressDialog();
         customerData = new CustomerList();
         customerData.totalPage = 0;
         renderCustomers();
      }
      if (!tbhvActivity.isShowingProgressDialog()) {
         tbhvActivity.showProgressDialog(StringUtils.getString(R.string.loading));
      }
      // The same check then returns without dispatching, closing the dialog that was just
      // reopened.
      if(staffList.items.size() <= staffIndex) {
         tbhvActivity.closeProgressDialog();
         return;
      }
      ThreadState thread = new ThreadState();
      Bundle b = new Bundle();
      if(shopList.shops.size() > shopIndex) {
         b.putString("shopId", shopList.shops.get(shopIndex).shopId);
      } else {
         b.putString("shopId", "");
      }
      // If ownerIndex is out of range, the joined ids of all owners of the shop are sent instead.
      if(ownerList.items.size() > ownerIndex) {
         b.putString("staffOwnerId", ownerList.items.get(ownerIndex).id);
      } else {
         b.putString("staffOwnerId", ownerIds);
      }
      b.putString("line", "");
      b.putString("staffId", staffList.items.get(staffIndex).id);
      b.putBoolean("getTotalPage", pageReset);
      // Offset is (page - 1) * 10, so current page 3 gives " limit 20,10"; a reset always asks for
      // the first ten.
      b.putString("page", pageReset ? " limit 0,10" : " limit " + ((customerTable.getPagingControl().getCurrentPage() - 1) * 10) + ",10");
      thread.data = b;
      thread.requestCode = 117;
      thread.listener = CustomerNotPsdsDetailFragment.this;
      TbhvActionHandler.getInstance().dispatch(thread);
   }

   /**
    * Rebuilds ownerList and the supervisor spinner from rawShopList for the shop at shopIndex,
    * replacing whatever ownerList held. shopList must hold an entry at shopIndex.
    */
   private void updateOwnerSpinner(){
      ownerIndex = 0;
      ownerList = new GsnppContainer();
      int size = rawShopList.shops.size();
      for (int i = 0; i < size; i++) {
         if (rawShopList.shops.get(i).shopId.equals(shopList.shops.get(shopIndex).shopId)){
            GsnppContainer.Gsnpp item = new GsnppContainer().newItem();
            item.name = rawShopList.shops.get(i).name;
            item.ownerCode = rawShopList.shops.get(i).code;
            item.id = rawShopList.shops.get(i).id;
            ownerList.items.add(item);
         }
      }
      ownerIds = "";
      size = ownerList.items.size();
      // Owner ids a, b and c give ownerIds "a,b,c"; a single owner gives just its id, and no
      // owners give "".
      for (int i = 0; i < size; i++) {
         if(i < size - 1) {
            ownerIds += ownerList.items.get(i).id + ",";
         } else {
            ownerIds += ownerList.items.get(i).id;
         }
      }
      // With two or more owners, the code treats index 0 after addAllItem as the combined entry,
      // gives it every id, and labels it TEXT_ALL below.
      if (ownerList.items.size() > 1) {
         ownerList.addAllItem();
         ownerList.items.get(0).id = ownerIds;
      }
      supervisorNames = new String[ownerList.items.size()];
      int ownerSize = ownerList.items.size();
      for (int i = 0; i < ownerSize; i++) {
         if (ownerSize > 1 && i == 0) {
            supervisorNames[i] = StringUtils.getString(R.string.TEXT_ALL);
         } else {
            supervisorNames[i] = ownerList.items.get(i).ownerCode + " - " +ownerList.items.get(i).name;
         }
      }
      StringSpinnerAdapter adapter = new StringSpinnerAdapter(tbhvActivity,
              R.layout.simple_spinner_item, supervisorNames);
      supervisorSpinner.setAdapter(adapter);

      // The staffName argument preselects a supervisor with that name, and is then cleared so
      // later rebuilds do not apply it again.
      if (!StringUtils.isNullOrEmpty(staffName)) {
         int sizeSup = ownerList.items.size();
         for (int i = 0; i < sizeSup; i++) {
            if (staffName.equals(ownerList.items.get(i).name)) {
               ownerIndex = i;
               staffName = "";
            }
         }
      }
      // Selection is set after the adapter and ownerIndex, so the resulting callback sees no
      // change and triggers no reload.
      supervisorSpinner.setSelection(ownerIndex);
   }

   /**
    * Fills the shop spinner with shopName labels from the deduplicated shopList.
    */
   private void updateShopSpinner(){
      shopCodes = new String[shopList.shops.size()];
      int size = shopList.shops.size();
      for (int i = 0; i < size; i++) {
         shopCodes[i] = shopList.shops.get(i).shopName;
      }
      StringSpinnerAdapter shopAdapter = new StringSpinnerAdapter(tbhvActivity,
              R.layout.simple_spinner_item, shopCodes);
      shopCodeSpinner.setAdapter(shopAdapter);
      // When a shopId argument was given, the shopCode argument is matched against the labels.
      // shopCode must then be non-null, and the last matching label wins.
      if (!StringUtils.isNullOrEmpty(shopId)) {
         int sizeShop = shopCodes.length;
         for (int i = 0; i < sizeShop; i++) {
            if (shopCode.equals(shopCodes[i])) {
               shopIndex = i;
            }
         }
      }
      shopCodeSpinner.setSelection(shopIndex);
   }

   /**
    * Labels read "code - name", or just the name when the code is null or empty. No selection is
    * set here; the caller resets staffIndex to 0.
    */
   private void updateStaffSpinner(){
      staffNames = new String[staffList.items.size()];
      int size = staffList.items.size();
      for (int i = 0; i < size; i++) {
         if (!StringUtils.isNullOrEmpty(staffList.items.get(i).code)) {
            staffNames[i] = staffList.items.get(i).code
                    + " - " + staffList.items.get(i).name;
         } else {
            staffNames[i] = staffList.items.get(i).name;
         }
      }
      StringSpinnerAdapter adapter = new StringSpinnerAdapter(tbhvActivity,
              R.layout.simple_spinner_item, staffNames);
      staffSpinner.setAdapter(adapter);
   }

   /**
    * Needs shopList already built, since updateShopSpinner runs here. The visit table and its
    * empty message stay hidden until a row's visit action.
    */
   private void bindViews(View v) {
      staffSpinner = (Spinner) ViewAccessController.getInstance()
              .setupGoneView(v, R.id.spNVBH, AccessCodes.ActionCode.TBHV_CHUAPSDS_CHITIETCHUAPSDS_NV);
      ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
      ViewAccessController.getInstance().applyAccessOverride(staffSpinner, 2);

      supervisorSpinner = (Spinner) ViewAccessController.getInstance()
              .setupGoneView(v, R.id.spGiamSatNPP, AccessCodes.ActionCode.TBHV_CHUAPSDS_CHITIETCHUAPSDS_GSNPP);
      ViewAccessController.getInstance().bindSpinnerSelection(supervisorSpinner, this);

      shopCodeSpinner = (Spinner) ViewAccessController.getInstance()
              .setupGoneView(v, R.id.spMaNPP, AccessCodes.ActionCode.TBHV_CHUAPSDS_CHITIETCHUAPSDS_NPP);
      ViewAccessController.getInstance().bindSpinnerSelection(shopCodeSpinner, this);
      updateShopSpinner();

      visitsText = (TextView) v.findViewById(R.id.tvCacLanGheTham);//text view cac lan ghe tham
      emptyMessageText = v.findViewById(R.id.tvMessageCacLanGheTham);
      emptyMessageText.setVisibility(View.GONE);

      customerTable = (DMSTableView) v
              .findViewById(R.id.tbCustomer);
      bindTable(customerTable, new CustomerNotPsdsRow(tbhvActivity, 0, 0));
      customerTable.setListener(this);
      visitTable = (DMSTableView) v
              .findViewById(R.id.tbCacLanGheTham);
      bindTable(visitTable, new VisitRowView(tbhvActivity));
      visitTable.setListener(this);
      visitTable.setVisibility(View.GONE);
   }

   /**
    * Redraws the current page of customerData into the customer table and hides the visit section,
    * so visits from an earlier row are not shown beside a new page.
    */
   private void renderCustomers() {
      if (pageReset) {
         pageReset = false;
         selectedRow = -1;
         customerTable.getPagingControl().setCurrentPage(1);
         customerTable.getPagingControl().setTotalPages(-1);
      }
      emptyMessageText.setVisibility(View.GONE);
      visitTable.setVisibility(View.GONE);
      visitsText.setVisibility(View.GONE);
      customerTable.clearRows();
      // Row numbers continue across pages: on page 3 the first row is numbered 21.
      int pos = 1 + (customerTable.getPagingControl().getCurrentPage() - 1) * 10;

      int size = customerData.customers.size();
      for (int i = 0; i < size; i++) {
         CustomerNotPsdsRow row = new CustomerNotPsdsRow(tbhvActivity, 6, 3);
         row.setClickable(true);
         // The tag holds the row's position on the page. onItemAction reads it back as selectedRow
         // to pick the highlight.
         row.setTag(Integer.valueOf(i));
         // Only rows whose page index equals selectedRow are bound highlighted, so a selection
         // survives re-rendering the same page.
         if(selectedRow == i){
            row.bindCustomer(pos, customerData.customers.get(i), true);
         } else {
            row.bindCustomer(pos, customerData.customers.get(i), false);
         }
         row.setListener(this);
         pos++;
         customerTable.addRow(row);
      }
      // totalPages is negative only right after a reset, so the total page count from the response
      // is applied only once per reset.
      if (customerTable.getPagingControl().totalPages < 0)
         customerTable.updatePaging(customerData.totalPage, 1);
      tbhvActivity.closeProgressDialog();
   }

   /**
    * Shows the visit section and lists visitDetail with serial numbers from 1; a null visitDetail
    * leaves the table visible but empty.
    */
   private void renderVisits() {
      visitsText.setVisibility(View.VISIBLE);
      emptyMessageText.setVisibility(View.GONE);
      visitTable.setVisibility(View.VISIBLE);
      visitTable.clearRows();

      if (this.visitDetail != null) {
         int size = this.visitDetail.items.size();
         for (int i = 0; i < size; i++) {
            CustomerListResponse.CustomerItem item = this.visitDetail.items.get(i);
            item.stt = "" + (i + 1);
            VisitRowView row = new VisitRowView(tbhvActivity);
            row.bindVisit(item);
            visitTable.addRow(row);
         }
      }
   }

   @SuppressLint("ResourceAsColor")
   private void highlightSelectedRow() {
      // Rows are read in table order, so position i matches the tag index given in
      // renderCustomers.
      List rows = customerTable.getRows();
      int size = rows.size();
      for (int i = 0; i < size; i++) {
         CustomerNotPsdsRow row = (CustomerNotPsdsRow) rows.get(i);
         if (selectedRow == i) {
            row.setRowBackground(R.drawable.bg_item_focus);
         } else {
            row.setRowBackground(R.color.WHITE);
         }
      }
   }

   /**
    * Requests the visits of one customer by one staff member (request 126) through ScreenNavigator
    * rather than TbhvActionHandler; handleResponseData renders the result.
    */
   private void requestVisitDetail(CustomerList.VisitItem v) {
      ThreadState thread = new ThreadState();
      Bundle b = new Bundle();
      b.putString("staffId", v.staffId);
      b.putString("cusID", v.customerId);

      thread.data = b;
      thread.requestCode = 126;
      thread.listener = CustomerNotPsdsDetailFragment.this;
      ScreenNavigator.getInstance().dispatch(thread);
   }

   /**
    * Loads the staff list (request 288) for the selected shop and supervisor; its response then
    * loads the first customer page, so one call refreshes both spinners' dependents.
    */
   private void loadVisits() {
      if (!tbhvActivity.isShowingProgressDialog()) {
         tbhvActivity.showProgressDialog(StringUtils.getString(R.string.loading));
      }
      ThreadState thread = new ThreadState();
      Bundle b = new Bundle();
      if (shopList.shops.size() > shopIndex) {
         b.putString("shopId", shopList.shops.get(shopIndex).shopId);
      } else {
         b.putString("shopId", "");
      }
      // Falls back to the joined owner ids when ownerIndex is past the end, which includes an
      // empty owner list, where ownerIds is "".
      if (ownerList.items.size() > ownerIndex) {
         b.putString("staffOwnerId", ownerList.items.get(ownerIndex).id);
      }else {
         b.putString("staffOwnerId", ownerIds);
      }
      thread.data = b;
      thread.requestCode = 288;
      thread.listener = CustomerNotPsdsDetailFragment.this;
      TbhvActionHandler.getInstance().dispatch(thread);
   }

   public static CustomerNotPsdsDetailFragment newInstance(Bundle args) {
      CustomerNotPsdsDetailFragment fragment = new CustomerNotPsdsDetailFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void handleResponse(ResponseEvent modelEvent) {
      super.handleResponse(modelEvent);
      tbhvActivity.closeProgressDialog();
   }

   @Override
   public void handleResponseData(ResponseEvent modelEvent) {
      // Routes each response by the request code it was dispatched with; codes it does not know go
      // to the base class.
      switch (modelEvent.getActionEvent().requestCode) {
         case 126:
            visitDetail = (CustomerListResponse) modelEvent.getModelData();
            renderVisits();
            break;

         case 288:
            // A new staff list always restarts from its first entry and from page 1 of the
            // customers.
            staffList = (GsnppContainer) modelEvent.getModelData();
            staffIndex = 0;
            updateStaffSpinner();
            pageReset = true;
            loadCustomers();
            break;
         case 117:
            customerData = (CustomerList) modelEvent.getModelData();
            renderCustomers();
            break;
         case 239:
            // updateOwnerSpinner then rebuilds ownerList from rawShopList, replacing the list just
            // received.
            ownerList = (GsnppContainer) modelEvent.getModelData();
            updateOwnerSpinner();
            loadVisits();
            break;
         default:
            super.handleResponseData(modelEvent);
            break;
      }
   }

   @Override
   protected void onBroadcastReceived(int actionCode, Bundle broadcastData) {
      switch (actionCode) {

         // Only while visible, selections fall back to the first shop, its supervisors and a fresh
         // staff list.
         case 169:
            if(isVisible()){
               ownerIndex = 0;
               shopCodeSpinner.setSelection(0);
               staffIndex = 0;
               // shopIndex is zeroed as well, so a later callback for position 0 of the shop
               // spinner sees no change and does not reload again.
               shopIndex = 0;
               updateOwnerSpinner();
               loadVisits();
            }
            break;
         default:
            super.onBroadcastReceived(actionCode, broadcastData);
            break;
      }
   }

   @Override
   public void onItemAction(int action, View control, Object data) {

      if (action == MENU_VISIT) {
         this.visitsText.setVisibility(View.VISIBLE);
         this.visitsText.setText(StringUtils.getString(R.string.TEXT_OF_VISITS) + ((CustomerList.VisitItem) data).startDate + " - " + ((CustomerList.VisitItem) data).endDate + ")");

         selectedRow = (Integer) control.getTag();
         highlightSelectedRow();

         // A customer with no visits shows the empty message instead of the visit table, and no
         // request is sent.
         if (((CustomerList.VisitItem) data).visitCount > 0) {
            requestVisitDetail((CustomerList.VisitItem) data);
         } else {
            this.visitsText.setVisibility(View.VISIBLE);
            this.visitTable.setVisibility(View.GONE);
            this.emptyMessageText.setVisibility(View.VISIBLE);
         }
      } else {
         if (!(control instanceof MenuBarItem))
            return;

         ThreadState thread = new ThreadState();
         switch (action) {
            case MENU_SEVENTH:
               thread.listener = this;
               thread.data = new Bundle();
               thread.requestCode = 323;
               TbhvActionHandler.getInstance().navigate(thread);
               break;
            case MENU_FIRST:
               thread.listener = this;
               thread.data = new Bundle();
               thread.requestCode = 223;
               TbhvActionHandler.getInstance().navigate(thread);

               break;
            case MENU_CTTB:
               thread.requestCode = 193;
               thread.listener = this;
               TbhvActionHandler.getInstance().navigate(thread);

               break;
            case MENU_MONTH:
               thread.requestCode = 210;
               thread.listener = this;
               TbhvActionHandler.getInstance().navigate(thread);

               break;
            case MENU_DATE:
               thread.listener = this;
               thread.requestCode = 194;
               TbhvActionHandler.getInstance().navigate(thread);
               break;
            default:
               break;
         }
      }
   }

   @Override
   public void onItemSelected(AdapterView<?> spinner, View v, int position,
                              long id) {
      if (spinner == supervisorSpinner && spinner.getSelectedItemPosition() != ownerIndex) {
         ownerIndex = spinner.getSelectedItemPosition();
         this.loadVisits();
      } else if (spinner == staffSpinner
              && spinner.getSelectedItemPosition() != staffIndex) {
         staffIndex = spinner.getSelectedItemPosition();
         pageReset = true;
         this.loadCustomers();

      }  else if(spinner == shopCodeSpinner &&
              spinner.getSelectedItemPosition() != shopIndex){
         shopIndex = spinner.getSelectedItemPosition();
         updateOwnerSpinner();
         loadVisits();
      }
   }

   @Override
   public void onNothingSelected(AdapterView<?> parent) {
   }

   @Override
   public void onRowClick(View view, Object data) {
      if(view == customerTable){
         loadCustomers();
      }
   }

   @Override
   public void onRowAction(int actionId, View view, Object data) {
      onItemAction(actionId, view, data);
   }

   // ///////////////////////////////////////////////////////////
   // LIFE CYCLE
   // ///////////////////////////////////////////////////////////

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
   }

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      try {
         // Attaching to any other activity leaves tbhvActivity null. The failed cast is only logged.
         tbhvActivity = (TBHVActivity) activity;
      } catch (Exception e) {
         DebugLog.warn("", CrashHandler.getStackTraceText(e));
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      // The inflated layout is passed to the base class as the container, and the view it returns
      // is what this fragment shows.
      View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
              R.layout.layout_tbhv_customer_not_psds_detail_in_month, container, false),
              savedInstanceState);
      // Access settings for this screen are loaded before bindViews, whose setupGoneView calls
      // pass this screen's access codes.
      ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS_CHITIET);
      hideHeader();
      tbhvActivity.setTitleHeaderView(StringUtils
              .getString(R.string.TITLE_TBHV_REPORT_CUSTOMER_NOT_PSDS_IN_MONTH_DETAIL));

      Bundle bd = getArguments();
      shopId = bd.getString("shopId");
      shopCode = bd.getString("shop_code");
      staffName = bd.getString("staffName");
      // The arguments must carry a list_npp report; getArguments must not be null here.
      rawShopList = (NotPsdsReport) bd.getSerializable("list_npp");

      // keep only the first entry of each shop
      shopList = new NotPsdsReport();
      int size = rawShopList.shops.size();
      for (int i = 0; i < size; i++) {
         int sizeShop = shopList.shops.size();
         int j;
         for (j = 0; j < sizeShop; j++) {
            if(rawShopList.shops.get(i).shopId.equals(shopList.shops.get(j).shopId)){
               // A match pushes j past sizeShop to end the loop, so j equals sizeShop only when no
               // earlier entry shares the shopId. Ids A, A, B keep the first A and B.
               j = sizeShop + 1;
            }
         }
         if(j == sizeShop){
            shopList.shops.add(rawShopList.shops.get(i));
         }
      }

      this.bindViews(v);
      // The first load resets paging so that the first customer response also sets the page count.
      if (firstLoad) {
         pageReset = true;
         updateOwnerSpinner();
         this.loadVisits();
      }
      return v;
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
   }

   @Override
   public void onResume() {
      setMenuBar(this);

      onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS,
              new MenuItem(R.string.TEXT_HEADER_MENU_PSDS,
                      R.drawable.icon_order, MENU_PSDS, AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS),
              new MenuItem(R.string.TEXT_HEADER_MENU_CTTB,
                      R.drawable.icon_reminders, MENU_CTTB, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB),
              new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
                      R.drawable.icon_accumulated, MENU_MONTH, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
              new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE,
                      R.drawable.icon_calendar, MENU_DATE, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY));
      // Later resumes redraw the cached customer page and visits instead of requesting them again.
      if (!firstLoad) {
         this.renderCustomers();
         this.renderVisits();
      }
      super.onResume();
   }

}
