/*
 * Shows a salesperson's customers for one route day as a paged, sortable table, filtered by name,
 * and starts a visit or opens an order when a row is chosen. When the view is created,
 * applyViewState either redraws the cached customerListData or resets the filters and calls
 * loadCustomers. loadCustomers sends request 11, and its response is merged in handleResponseData
 * and drawn by renderCustomerRows. Choosing a row (row action 271) sends request 664. Its response
 * runs processCustomerSelection, which checks distance and any other open visit before calling
 * logDailyVisit, startVisit or openOrderCustomer. The fields selectedPage, currentDay,
 * customerListData and the flags isResetFilter, isRenderStatus and isReportView carry state
 * between these calls.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.XmlLogHelper;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Acts as the item, click, row, spinner and sort listener for its own widgets, so every callback
 * returns to this fragment and works on its shared fields.
 */
public class CustomerListFragment extends BaseFragment implements
    ItemClickListener, View.OnClickListener, RowListener, AdapterView.OnItemSelectedListener,
    ColumnSortController.SortListener {
  /**
   * Action codes. The MENU_ codes and REQUEST_CUSTOMER_LIST go to menu items in onResume and are
   * matched in onItemAction. REQUEST_REFRESH_STATUS is matched as a broadcast action in
   * onBroadcastReceived.
   */
  private static final int REQUEST_CUSTOMER_LIST = 1;
  private static final int MENU_ROUTE = 2;
  private static final int MENU_ORDER_LIST = 3;
  private static final int MENU_ADD_CUSTOMER = 4;
  private static final int REQUEST_REFRESH_STATUS = 5;
  private static final int MENU_SALES_PERSON = 6;
  private static final int MENU_CUSTOMER_TITLE = 7;
  public static final int MENU_SEARCH = 8;
  private static final int MENU_RESET = 9;
  public static final int MENU_PHOTO = 10;
  private static final int MENU_LOCK_STOCK = 11;
  String[] weekDayNames;
  private DMSTableView customerTable;
  private Spinner spSpecies;

  /**
   * -1 means no page is remembered. In that case renderCustomerRows builds the paging at page 1
   * and records the page it lands on, and applyViewState reloads instead of redrawing the cache.
   */
  private int selectedPage = -1;
  private String customerName = "";

  // hien tai dang la 8 ngay 0 =thuhai, 7= tatca
  private int currentDay = -1;
  private Button btSearch;
  private VNMEditTextClearable etCustomerName;
  /**
   * Holds the last result of request 11, and null forces a fresh load. Later responses reuse this
   * object and overwrite only its items and value; the level is copied only while isResetFilter is
   * set.
   */
  public ReportSelection customerListData;
  /**
   * Set just before a reset load, so that the next request-11 response drops selectedPage and
   * takes the new paging level.
   */
  private boolean isResetFilter = false;
  // currently is user location
  private double lat = -1;
  private double lng = -1;

  /**
   * Set on pause and when a customer's info is opened. The next render that keeps a remembered
   * page rebuilds the paging once and then clears the flag.
   */
  private boolean isRenderStatus = false;
  /**
   * Public switch set from outside. While it is true, applyViewState leaves the spinner, the data,
   * the title and locating as they are.
   */
  public boolean skipNextSelection = false;
  /**
   * Set by row action 271 before request 664 is sent. It is read when that response arrives, and
   * again by sendPhotoRequest.
   */
  public CustomerListItem selectedCustomer;
  /**
   * Set by a search or a day change. The next request-11 response then discards the cached list
   * and page, so the new results replace the old ones instead of merging into them.
   */
  boolean isReportView = false;
  /**
   * True while request 11 is outstanding. A refresh broadcast that finds an empty table starts no
   * second load while this is true.
   */
  private boolean isLoadingData = false;

  /**
   * Read when the fragment is constructed and read again on broadcast 169. It is passed to every
   * row and to isInVisitRange, where null puts any distance-checked customer out of range.
   */
  private GlobalInfo.RouteRestrictionChecker staffGroup = GlobalInfo.getInstance().getStaffGroup();

  public static CustomerListFragment newInstance(Bundle arg) {
    CustomerListFragment f = new CustomerListFragment();
    f.setArguments(arg);
    return f;
  }

  /**
   * Eight spinner labels: seven days, then the entry for all days. The selected position is the
   * index stored in currentDay. The strings are resolved when the fragment object is constructed.
   */
  private String[] dayOfWeeks = new String[] {
      StringUtils.getString((R.string.monday)), StringUtils.getString(R.string.tuesday),
      StringUtils.getString(R.string.wedday), StringUtils.getString(R.string.thurday),
      StringUtils.getString(R.string.friday), StringUtils.getString(R.string.saturday),
      StringUtils.getString(R.string.sunday), StringUtils.getString(R.string.TEXT_ALL) ,
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout is handed to the base class as the container. Access-controlled views
    // are looked up in the returned view v, while the table is looked up directly in layout.
    ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_customer_list_fragment, container, false);
    View v = super.onCreateView(inflater, layout, savedInstanceState);
    weekDayNames = new String[] {
        StringUtils.getString(R.string.TEXT_MONDAY_),
        StringUtils.getString(R.string.TEXT_TUESDAY_),
        StringUtils.getString(R.string.TEXT_WEDNESDAY_),
        StringUtils.getString(R.string.TEXT_THUSDAY_),
        StringUtils.getString(R.string.TEXT_FRIDAY_),
        StringUtils.getString(R.string.TEXT_SATURDAY_),
        StringUtils.getString(R.string.TEXT_SUNDAY_),
        StringUtils.getString(R.string.TEXT_ALL) ,
    };
    hideHeader();
    // Loaded first, so the access-coded setup calls below run against this screen's configuration.
    ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_DSKH);
    lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
    lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();

    ViewAccessController.getInstance().setupGoneView(v, R.id.tvTuyen, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_TIMKIEM_TUYEN);
    ViewAccessController.getInstance().setupView(v, R.id.tvMKH, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
    etCustomerName = (VNMEditTextClearable) ViewAccessController.getInstance().setupView(v, R.id.edCustomer, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
    btSearch = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSearch, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_TIMKIEM_TEN);
    ViewAccessController.getInstance().bindClickListener(btSearch, this);

    spSpecies = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spinnerPath, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_TIMKIEM_TUYEN);
    ViewAccessController.getInstance().bindSpinnerSelection(spSpecies, this);
    // The spinner is shown but disabled, so the day changes only through setSelection calls made
    // in this class.
    spSpecies.setEnabled(false);

    customerTable = (DMSTableView) layout.findViewById(R.id.tbCusList);
    customerTable.setListener(this);
    // Sorting on the sortable columns reaches onSort, which reloads the current page with the
    // table's sort state.
    SparseArray<TableColumn> arrColumn = new ColumnBuilder()
        .addSortableColumn(2, 1)
        .addSortableColumn(3, 2)
        .addColumn(8, 3).build();
    // Template row for bindTableWithSparse. The real rows are created one per item in
    // renderCustomerRows.
    CustomerListRow rowObj = new CustomerListRow(activity, this);
    bindTableWithSparse(customerTable, rowObj, arrColumn, this);
    activity.isActionInProgress = false;
    return v;
  }

  /**
   * Hien thi title tren action bar
   */
  public void updateTitle(final int position) {
    // MENU_CUSTOMER_TITLE saves a fixed title. Any other position builds a route title through
    // createTitleView, where a negative position means today; a position must not exceed the last
    // index of the weekday array.
    if (position == MENU_CUSTOMER_TITLE) {
      activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_2));
    } else {
      activity.showTitle(
          createTitleView(position));
    }
  }

  /**
   * Xu ly ket qua tra ve
   */
  @Override
  public void handleResponse(ResponseEvent response) {
    // For request 11 this clears the loading state even when no data comes back. Dialogs are
    // dismissed for every request code before the base class handles the event.
    switch (response.getThreadState().requestCode) {
      case 11:
        isLoadingData = false;
        activity.arrowImage.setImageResource(R.drawable.scroll_down);
        GlobalBaseActivity.setLocationChecked(false);
        break;
      default:
        break;
    }
    activity.dismissAllDialogs();
    super.handleResponse(response);
  }

  /**
   * Xu ly ket qua tra ve
   */
  @SuppressWarnings("unchecked")
  @Override
  public void handleResponseData(ResponseEvent response) {
    ThreadState state = response.getThreadState();
    switch (state.requestCode) {
      case 11: {
        // A search or a day change set this flag, so the old list and page are dropped here and
        // the response below becomes the new list.
        if (isReportView) {
          isReportView = false;
          customerListData = null;
          selectedPage = -1;
        }
        GlobalBaseActivity.setLocationChecked(false);
        activity.arrowImage.setImageResource(R.drawable.scroll_down);
        ReportSelection customerInfo = (ReportSelection) response.getData();
        // The first response becomes the list. Later ones overwrite items and value but keep the
        // old paging level. Example: after paging to page 3, a new page-3 response replaces the
        // rows but leaves the page count alone.
        if (customerListData == null) {
          customerListData = customerInfo;
        } else {
          customerListData.setItems(customerInfo.getItems());
          customerListData.setValue(customerInfo.getValue());
        }
        // Only a reset load rebuilds paging. Clearing selectedPage makes renderCustomerRows start
        // again at page 1 with the new level.
        if (isResetFilter) {
          isResetFilter = false;
          selectedPage = -1;
          customerListData.setLevel(customerInfo.getLevel());
        }
        if (customerListData != null) {
          renderCustomerRows();
        }
        activity.dismissAllDialogs();
        logWaitTimeEvent(ScreenCode.NVBH_DANHSACHKHACHHANG, state);
        // Cleared only after rendering, so a refresh broadcast arriving during the render does not
        // start another load.
        isLoadingData = false;
        break;
      }
      case 132: {
        // Saves the returned action log, writes today's XML visit entry and then starts the visit,
        // in that order, for the customer carried on the thread state.
        ActionLog eventLog = (ActionLog) state.data;
        GlobalInfo.getInstance().getProfile().saveActionLog(eventLog);
        CustomerListItem customer = (CustomerListItem) state.customerItem;
        logDailyVisit(customer);
        startVisit(customer);
        break;
      }
      // Photo uploads sent by sendPhotoRequest use this code and need no handling here.
      case 163:
        break;
      case 664:
        // Response to requestCustomerInfo; it relies on selectedCustomer having been set by row
        // action 271. An empty list removes the step with key "6" before the step bar is rebuilt.
        activity.dismissAllDialogs();
        // neu khong co item nao thi an luon tab do
        if (((List) response.getData()).size() == 0) {
          activity.removeMenuItem(activity.steps, "6");
        }
        if (!selectedCustomer.isWithoutSteps()) {
          activity.buildStepBar();
        }
        processCustomerSelection(selectedCustomer);
        break;
      default:
        // Any other code, including request 14 from requestRouteStatus, goes to the base class.
        super.handleResponseData(response);
        break;
    }
  }

  /**
   * reset filter
   */
  public void resetFilter() {
    // Puts the spinner on today and reads the position back into currentDay. It also clears the
    // name filter, the page and the list. It starts no load itself, so callers follow it with
    // loadCustomers or rely on a later reload.
    spSpecies.setSelection(DateUtils.getCurrentDayIndex());
    currentDay = spSpecies.getSelectedItemPosition();
    customerName = "";
    etCustomerName.setText("");
    selectedPage = -1;
    customerListData = null;
  }

  /**
   * Chuyen man hinh sang man hinh them KH
   */
  private void openNewCustomerScreen() {
    switchFragment(null,
        425, ActionNavigator.getInstance());
  }

  /**
   * Lay trang thai tuyen
   */
  private void requestRouteStatus() {
    // Sends request 14 with an empty bundle through SaleActionHandler. Since this fragment is the
    // listener, the result comes back to its response handlers.
    ThreadState state = new ThreadState();
    state.listener = this;
    Bundle input = new Bundle();
    state.data = input;
    state.requestCode = 14;
    SaleActionHandler.getInstance().navigate(state);
  }

  /**
   * Mo don hang cua khach hang
   */
  private void openOrderCustomer(String orderId , CustomerListItem customer) {
    // Passes the customer's ids, address, name, channel type and flag as separate keys, plus the
    // whole item serialized. It then switches to screen 44 with state 3.
    Bundle data = new Bundle();
    data.putString("orderId", orderId);
    data.putString("cusID",
        String.valueOf(customer.customer.customerId));
    data.putString("cusCode",
        customer.customer.customerCode);
    data.putString("customer add", customer.customer.getStreet());
    data.putString("cusName", customer.customer.getCustomerName());
    data.putInt("cusTypeID",
        customer.customer.getChannelTypeId());
    data.putString("isOr", String.valueOf(customer.isOr));
    data.putInt("state", 3);
    data.putSerializable("CustomerListItem", customer);
    switchFragment(data, 44, ActionNavigator.getInstance());
  }

  private void openCustomerItem(CustomerListItem customer) {
    Bundle data = new Bundle();
    data.putSerializable("CustomerListItem", customer);
    switchFragment(data, 63, ActionNavigator.getInstance());
  }


  /**
   * Recomputes isTooFar against the list's reference value and returns true when the customer is
   * within range.
   */
  private boolean isPendingVisit(CustomerListItem customer) {
    customer.calculateDistanceState(customerListData.getValue());
    return !customer.isTooFar;
  }

  private boolean isInVisitRange(CustomerListItem customer, @Nullable GlobalInfo.RouteRestrictionChecker staffGroup) {
    // Rules: no list gives false; a customer that ignores distance gives true. Otherwise isTooFar
    // is recomputed and the staff group decides from the distance, the flag, the visit state and
    // location validity. A null group gives false.
    if (customerListData != null) {
      if (!customer.ignoreDistanceCheck()) {
        customer.calculateDistanceState(customerListData.getValue());
        if (staffGroup == null) {
          return false;
        }
        return staffGroup.canVisit(customer.isTooFar,
            customer.isOr,
            customer.isVisited(),
            customer.customer.hasValidLocation());
      }

      return true;
    } else {
      return false;
    }
  }

  private void startVisit(CustomerListItem customer) {
    // Customers with isOr 1 start with their order marked as not opened, which
    // processCustomerSelection later reads.
    if(customer.isOr == 1){
      customer.isOpenedOrder = false;
    }

    // Recorded before any screen opens, so the order screens opened below see this customer as
    // current.
    GlobalInfo.getInstance().getProfile().setCurrentCustomer(customer);
    // Route visit. The order screen opened depends on whether an order exists. The visit status
    // then decides the header: finished or closed shows the title and saves the log; visiting
    // saves the log and shows the visit menu; any other status saves a new action and becomes
    // VISITING.
    if (customer.isOr == 0) {
      if (customer.hasOrder || customer.hasPendingOrder) {
        activity.openOrderView(customer);
      } else {
        activity.openOrderEdit(customer);
      }
      if (customer.visitStatus != CustomerListItem.VisitStatus.VISITED_FINISHED) {
        if (customer.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED) {
          saveVisitInfo(customer);
          activity.updateHeaderTitle(customer.customer.customerCode , customer.customer.customerName);
        } else  if (customer.visitStatus == CustomerListItem.VisitStatus.VISITING) {
          saveVisitInfo(customer);
          activity.buildVisitMenu(customer.customer.customerCode ,customer.customer.customerName);
          // While display voting, a photo or a stock check is still due, the close button is
          // hidden.
          if (customer.needVoteDisplay ||customer.needTakePhoto || customer.needCheckStock){
            activity.hideCloseButton();
          }
        } else {
          activity.buildVisitMenu(customer.customer.customerCode ,customer.customer.customerName);
          activity.saveCustomerAction(customer);
          customer.visitStatus =CustomerListItem.VisitStatus.VISITING;
        }
      } else {
        activity.updateHeaderTitle(customer.customer.customerCode , customer.customer.customerName);
        saveVisitInfo(customer);
      }

      // The customer's coordinates become the location reference, but only on this route branch.
      GlobalInfo.getInstance().setLocationConfig(
          new GeoPoint(customer.customer.lat, customer.customer.lng));
    } else {
      // Any other isOr value. The header or the menu is chosen by whether the visit is finished.
      // The close button and the secondary view are always removed, and only NONE_VISIT saves a
      // new action and moves to VISITING.
      if (customer.hasOrder || customer.hasPendingOrder) {
        activity.openOrderView(customer);
      } else {
        activity.openOrderCreate(customer);
      }
      if (customer.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) {
        activity.updateHeaderTitle(customer.customer.customerCode , customer.customer.customerName);
      } else {
        activity.buildVisitMenu(customer.customer.customerCode , customer.customer.customerName);
      }
      activity.hideCloseButton();
      activity.removeSecondaryView();
      if (customer.visitStatus == CustomerListItem.VisitStatus.NONE_VISIT) {
        activity.saveCustomerAction(customer);
        customer.visitStatus = CustomerListItem.VisitStatus.VISITING;
      } else {
        saveVisitInfo(customer);
      }
    }
    // Clearing the filter and the list means the fragment reloads from page 1 when it shows again.
    resetFilter();
    customerListData = null;
  }

  /**
   * Nhung thao tac ban dau khi vao man hinh
   */
  private void applyViewState() {
    // The adapter is built on every call but applied only when the refresh is not skipped.
    StringSpinnerAdapter dataAdapter =
        new StringSpinnerAdapter(
            activity, R.layout.simple_spinner_item, dayOfWeeks);
    // skipNextSelection skips exactly one refresh and then clears itself.
    if (!skipNextSelection) {
      spSpecies.setAdapter(dataAdapter);
      // Cached data with a remembered page is redrawn without a request, with the spinner restored
      // to the recorded day.
      if (customerListData != null && selectedPage != -1) {
        spSpecies.setSelection(currentDay);
        renderCustomerRows();
      } else {
        // Full reset path: set the reset flag before loading so the response rebuilds the paging,
        // clear the sort, select today and request page 1.
        isResetFilter = true;
        resetFilter();
        customerTable.resetSort();
        spSpecies.setSelection(DateUtils.getCurrentDayIndex());
        currentDay = spSpecies.getSelectedItemPosition();
        loadCustomers(1 , 1);
      }
      activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER));
      ActionLog actionLog = GlobalInfo.getInstance().getProfile().getVisitingActionLog();
      // A finished visiting log clears the visit status menu.
      if (actionLog != null && actionLog.isFinished()) {
        activity.clearStatusMenu();
      }
      if (lat > 0 && lng > 0) {
        activity.restartLocating();
      } else {
        activity.startLocatingTimer();
      }

    } else {
      skipNextSelection = false;
    }
    // The arrow and bottom panels are hidden on every call, skipped or not.
    if (GlobalBaseActivity.getArrowPanel() != null) {
      activity.arrowImage.setImageResource(R.drawable.scroll_down);
      GlobalBaseActivity.getArrowPanel().setVisibility(View.GONE);
    }
    if (GlobalBaseActivity.getBottomPanel() != null) {
      GlobalBaseActivity.getBottomPanel().setVisibility(View.GONE);
    }
  }

  private void renderCustomerRows() {
    // With a remembered page, the paging is rebuilt only when isRenderStatus is set, and then the
    // page is restored. Without one, the paging starts at 1 and the resulting page is stored in
    // selectedPage.
    if (selectedPage != -1) {
      if (isRenderStatus) {
        isRenderStatus = false;
        customerTable.updatePaging(customerListData.getLevel(), selectedPage);
      }
      customerTable.getPagingControl().setCurrentPage(selectedPage);
    } else {
      customerTable.updatePaging(customerListData.getLevel(), 1);
      selectedPage = customerTable.getPagingControl().getCurrentPage();
    }

    customerTable.clearRows();
    // Row numbers continue across pages at ten per page. For example, page 3 gives (3 - 1) * 10 +
    // 1 = 21 for the first row.
    int pos = (customerTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
    if (customerListData.getItems().size() > 0) {
      // A customer whose coordinates changed elsewhere is matched by id and gets the new lat/lng
      // and a fresh distance state. The handler is cleared in finally, so the change is applied at
      // most once, even if the update throws.
      if (GlobalInfo.getPushHandler() != null) {
        Customer changedCus = GlobalInfo.getPushHandler();
        // find cus in cusList append data
        try {
          int sizeGSBHPushHandler = customerListData.getItems().size();
          for (int i = 0; i < sizeGSBHPushHandler; i++) {
            CustomerListItem item = (CustomerListItem) customerListData.getItems().get(i);
            if (item.customer.customerId == changedCus.customerId) {
              item.customer.lat = changedCus.lat;
              item.customer.lng = changedCus.lng;
              item.calculateDistanceState(item.distance);
              DebugLog.debug("CustomerListView", "find change customer info, change cus id = " + item.customer.customerId);
              break;
            }
          }
        } catch (Exception e) {
          DebugLog.errorWithThrowable("CustomerListView", "set change customer info from detail error", e);
        } finally {
          GlobalInfo.setPushHandler(null);
        }
      }
      int sizeGSBHPushHandler = customerListData.getItems().size();
      // Each item gets a new row bound with its running number, the current day and the staff
      // group.
      for (int i = 0; i < sizeGSBHPushHandler; i++) {
        CustomerListRow customerRow = new CustomerListRow(activity, this);
        customerRow.bind(pos, (CustomerListItem) customerListData.getItems().get(i), currentDay, staffGroup);
        pos++;
        customerTable.addRow(customerRow);
      }
    } else {
      customerTable.showEmptyView();

    }
  }

  private void saveVisitInfo(CustomerListItem item) {
    // Copies the item's identity, coordinates, distance, times, flag, object type and route into a
    // new log. lastVisitDate is copied only when it is present. The visit coordinates come from
    // the profile's visit location, not from the current fix.
    ActionLog actionLog = new ActionLog();
    actionLog.actionLogId = (item.actionLogId);
    actionLog.customer.customerId = (item.customer.customerId);
    actionLog.customer.customerName = (item.customer.customerName);
    actionLog.customer.customerCode = (item.customer.customerCode);
    actionLog.customer.address = (item.customer.address);
    actionLog.customer.channelTypeId = (item.customer.channelTypeId);
    actionLog.customer.lat = item.customer.lat;
    actionLog.customer.lng = item.customer.lng;
    actionLog.customer.shop.distance = item.distance;
    actionLog.startTime = item.visitStartTime;
    actionLog.endTime = item.visitEndTime;
    // lan gan nhat ghe tham
    if (!StringUtils.isNullOrEmpty(item.lastVisitDate)) {
      actionLog.customer.lastVisitDate = item.lastVisitDate;
    }
    actionLog.isOr = item.isOr;

    actionLog.note = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
    actionLog.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
    actionLog.lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getVisitLatitude();
    actionLog.lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getVisitLongitude();
    actionLog.objectType = item.getObjectType();
    actionLog.routingId = item.routingId;
    GlobalInfo.getInstance().getProfile().saveActionLog(actionLog);
  }

  /**
   * Ghi log ghe tham trong ngay vao XML
   */
  public void logDailyVisit(CustomerListItem item) {
    // Step mode is switched on even for customers without steps, although only customers with
    // steps get an XML entry.
    activity.isStepMode = true;
    if (!item.isWithoutSteps()) {
      XmlLogHelper helper = XmlLogHelper.getInstance();
      SharedPreferences sharedPreferences = GlobalInfo.getInstance().getPreferences();
      // The staff id is read from preferences, with 0 when the key is missing.
      helper.setStaffId(String.valueOf(sharedPreferences.getInt("com.jalrolix.vinamilk.staffId", 0)));
      helper = XmlLogHelper.getInstance();
      // The stored daily-log text is left open inside a CustomerList, so a root and the closing
      // tags are added around it to parse it as a whole document.
      Document document = helper
          .parse("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Root>"
              + DialogUtils.getInstance().getDailyLogXml()
              + "</CustomerList></DailyLog></Root>");
      boolean isExist = false;
      NodeList dailyLogList;
      int visitTime = 0;
      if (document != null) {
        dailyLogList = document.getElementsByTagName("DailyLog");
        // Only the first DailyLog whose Date equals today is used. visitTime counts this
        // customer's entries there; for example, two earlier entries give Times = 3 below.
        for (int i = 0; i < dailyLogList.getLength(); i++) {
          Element dailyLog = (Element) dailyLogList.item(i);
          String date = helper.getValue(dailyLog, "Date");

          if (date.equals(DateUtils.getCurrentDate())) {
            isExist = true;

            NodeList customerList = dailyLog.getElementsByTagName("Customer");

            for (int j = 0; j < customerList.getLength(); j++) {
              Element customer = (Element) customerList.item(j);
              if (helper.getValue(customer, "CustomerId")
                  .equals(String.valueOf(item.customer.getCustomerIdAsString()))) {
                visitTime++;
              }
            }
            break;
          }
        }
      }
      try {
        // With no entry for today, any CustomerList and DailyLog left open in the stored text are
        // closed first. Then a new DailyLog with today's date and an open CustomerList is started.
        if (!isExist) {
          if (DialogUtils.getInstance().getDailyLogXml().contains("<CustomerList>")
              && DialogUtils.getInstance().getDailyLogXml().contains("<DailyLog>")) {
            helper.endElement("CustomerList");
            helper.endElement("DailyLog");
          }
          helper.startElement("DailyLog");
          helper.writeElement("Date", DateUtils.getCurrentDate(), "", true);
          helper.startElement("CustomerList");
        }

        // Writes a Customer entry with id, flag and visit count, and leaves the Customer and Steps
        // elements open.
        helper.startElement("Customer");
        helper.writeElement("CustomerId", item.customer.getCustomerIdAsString(), "", true);
        helper.writeElement("Primary", String.valueOf(item.isOr), "", true);
        helper.writeElement("Times", String.valueOf(visitTime + 1), "", true);
        helper.startElement("Steps");

      } catch (Exception e) {
        DebugLog.errorStackTrace("", e);
      }

    }
  }

  private void onCustomerIdle(CustomerListItem curCustomer) {
  }

  @Override
  public void onItemAction(int action, View v, Object changedItem) {
    switch (action) {
      case MENU_ROUTE: {
        // The route screen is opened through SaleActionHandler, while most other screens go
        // through ActionNavigator.
        switchFragment(null, 92, SaleActionHandler
            .getInstance());
        return;
      }
      case MENU_ORDER_LIST:
        requestRouteStatus();
        break;
      case MENU_ADD_CUSTOMER:
        openNewCustomerScreen();
        break;
      case MENU_SEARCH:
        // Opens the search screen, then broadcasts action 177 with INDEX 0.
        switchFragment(null, 34,
            SaleActionHandler.getInstance());
        Bundle bundle = new Bundle();
        bundle.putInt("INDEX", 0);
        this.sendBroadcastAction(
            177, bundle);
        return;
      case MENU_RESET:
        // Drops the list and the page so the response starts again at page 1.
        customerListData = null;
        selectedPage = -1;
        loadCustomers(1 , 1);
        return;
      case MENU_PHOTO: {
        switchFragment(null, 145, ActionNavigator.getInstance());
        return;
      }
      case MENU_LOCK_STOCK: {
        switchFragment(null, 351, ActionNavigator.getInstance());
        return;
      }

      // Sent by the confirm dialog in processCustomerSelection. It queues a pending request for
      // that customer with a null second argument.
      case 5: {
        CustomerListItem customer = (CustomerListItem) changedItem;
        activity.setPendingRequest(customer.getObjectType() ,null ,customer, this);
        break;
      }
      case MENU_SALES_PERSON: {
        final CustomerListItem customer = (CustomerListItem) changedItem;
        ((SalesPersonActivity) activity).checkEndVisit(new SalesPersonActivity.SalesPersonCallback() {
          @Override
          public void onPass() {
            activity.setPendingRequest(customer.getObjectType(),"0",customer, this);
            startVisit(customer);
          }

          @Override
          public void onDetail() {
            // The visiting log is read before startVisit runs, so the detail screen opens for the
            // customer of the log as it stood before this visit.
            ActionLog log = GlobalInfo.getInstance().getProfile().getVisitingActionLog();
            activity.setPendingRequest(customer.getObjectType(),"0",customer, this);
            startVisit(customer);
            ((SalesPersonActivity) activity).openCustomerDetail(log.customer);
          }
        });
        break;
      }
      default:
        break;
    }
  }

  /**
   * broadcast data
   */
  @Override
  protected void onBroadcastReceived(int action, Bundle data) {

    switch (action) {
      // With no rows, a load is started unless one is already running. Otherwise each row
      // refreshes its status with the current staff group, and any failure, such as a row of
      // another type, is only logged.
      case REQUEST_REFRESH_STATUS: {
        ArrayList<TableRowView> rows = customerTable.getRows();
        if (rows == null || rows.isEmpty()) {
          if (!isLoadingData) {
            loadCustomers(1 , 1);
          }
        } else {
          try {
            for (TableRowView row : rows) {
              CustomerListRow customerRow = (CustomerListRow) row;
              customerRow.refresh(staffGroup);
            }
          } catch (Exception e) {
            DebugLog.errorStackTrace("rerender status list cus", e);
          }
        }
        break;
      }
      case 169: {
        // Only while visible: re-read the staff group, then do a full reset and reload page 1 with
        // the sort cleared.
        if (isVisible()){
          staffGroup = GlobalInfo.getInstance().getStaffGroup();
          activity.showLoading();
          isResetFilter = true;
          resetFilter();
          customerTable.resetSort();
          loadCustomers(1 , 1);
        }
        break;
      }
      default:
        super.onBroadcastReceived(action, data);
        break;
    }
  }

  @Override
  public void onRowAction(int action, View v, Object changedItem) {
    switch (action) {
      case 38:
        CustomerListItem cusItem = (CustomerListItem) changedItem;
        // The page is remembered and isRenderStatus is set, so returning to the list restores this
        // page with rebuilt paging.
        selectedPage = customerTable.getPagingControl().getCurrentPage();
        isRenderStatus = true;
        activity.openCustomerInfo(cusItem.customer.getCustomerIdAsString());
        break;
      case 271:
        CustomerListItem customer = (CustomerListItem) changedItem;
        // A customer that ignores distance always proceeds. A too-far customer is blocked with a
        // message only when already visited and the matching setting is on: the visit setting for
        // isOr 0, the order setting otherwise. Every other case proceeds to request 664.
        if (customer.ignoreDistanceCheck()){
          selectedCustomer = customer;
          activity.currentCustomer = customer;
          activity.buildStepList(customer);
          requestCustomerInfo();
        }else if (customer.isTooFar) {
          if (customer.isOr == 0) {
            boolean isCheckDis = (customer.isVisited() && GlobalInfo.getInstance().isCheckDisVisitSecondIn())?true:false;
            if (isCheckDis){
              activity.showMessageDialog(StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1));
            }else {
              selectedCustomer = customer;
              activity.currentCustomer = customer;
              activity.buildStepList(customer);
              requestCustomerInfo();
            }
          }else {
            boolean isCheckDis = (customer.isVisited() && GlobalInfo.getInstance().isCheckDisOrderSecondOut())?true:false;
            if (isCheckDis){
              activity.showMessageDialog(StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1));
            }else {
              selectedCustomer = customer;
              activity.currentCustomer = customer;
              activity.buildStepList(customer);
              requestCustomerInfo();
            }
          }
        }else{
          selectedCustomer = customer;
          activity.currentCustomer = customer;
          activity.buildStepList(customer);
          requestCustomerInfo();
        }

    }
  }

  private void loadCustomers(int currentPage, int pageSize) {
    // Marks loading before sending, which handleResponse and handleResponseData clear when request
    // 11 returns.
    isLoadingData = true;
    activity.showLoading();

    Bundle bundle = new Bundle();
    bundle.putInt("page",currentPage);
    bundle.putInt("staffId", GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
    // The profile's shop id must be a numeric string, or parseInt throws.
    bundle.putInt("shopId", Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));
    // Keeps the day index inside the weekday-name array. For example, -1 becomes the spinner
    // position, and if that is still invalid it becomes 0 (the first day).
    if (currentDay<0 || currentDay >= AppConstants.getWeekdayNamesWithAll().length) currentDay = spSpecies.getSelectedItemPosition();
    if (currentDay<0 || currentDay >= AppConstants.getWeekdayNamesWithAll().length) currentDay = 0;
    bundle.putString("line", DateUtils.getRouteLine(AppConstants.getWeekdayNamesWithAll()[currentDay]));
    bundle.putString("getWrongPlan", "0");
    // Callers pass 1 for fresh loads and 0 when paging or sorting within existing paging.
    bundle.putInt("getTotalPage", pageSize);
    bundle.putString("cusName", customerName);
    bundle.putSerializable("sortData", customerTable.getSortState());
    sendRequest(bundle, 11, ActionNavigator.getInstance());
  }

  /**
   * Lay du lieu thong tin khach hang truoc khi chon KH
   */
  private void requestCustomerInfo() {
    // Requires selectedCustomer to be set. All ids are sent as strings, and the reply arrives as
    // request 664.
    activity.showProgress(StringUtils.getString(R.string.loading));
    Bundle b = new Bundle();
    b.putString("staffId",
        "" + GlobalInfo.getInstance().getProfile().getUserInfo()
            .getStaffId());
    b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
    b.putString("cusID", selectedCustomer.customer.getCustomerIdAsString());
    b.putString("cusTypeID", "" + selectedCustomer.customer.getChannelTypeId());
    sendRequest(b, 664, ActionNavigator.getInstance());
  }

  @Override
  public void onSort(DMSTableView tableView, SortState sort) {
    // Reloads the remembered page under the new sort and asks for no page total, so the paging
    // stays as it is.
    loadCustomers( selectedPage , 0);
  }


  @Override
  public void onRowClick(View v, Object item) {
    // Only events whose view is the table itself, from its paging control, reload. The new page is
    // remembered first.
    if (v == customerTable) {
      selectedPage = customerTable.getPagingControl().getCurrentPage();
      loadCustomers(selectedPage , 0);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    // Reloads only when the position differs from currentDay, so a selection already recorded in
    // currentDay by code causes no second load. A day change also clears the name filter.
    if (parent == spSpecies && currentDay != spSpecies.getSelectedItemPosition()){
      currentDay = spSpecies.getSelectedItemPosition();
      etCustomerName.setText("");
      customerName = etCustomerName.getText().toString().trim();
      isReportView = true;
      loadCustomers( 1 ,  1);
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }


  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.btSearch){
      // Flags a fresh result so the response replaces the list, then loads page 1 with the trimmed
      // name.
      isReportView = true;
      customerName = etCustomerName.getText().toString().trim();
      DialogUtils.hideKeyboard(activity);
      loadCustomers( 1 ,  1);
    }
  }

  @Override
  public void onPause() {
    // Makes the next redraw of a remembered page rebuild its paging.
    isRenderStatus = true;
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    setMenuBar(this);
    // Each menu item carries its own screen access code next to the action code that onItemAction
    // handles.
    onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_BANHANG_DSKH,
        new MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, MENU_PHOTO,
            AccessCodes.ScreenCode.NVBH_DSHINHANH),
        new MenuItem(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, MENU_LOCK_STOCK,
            AccessCodes.ScreenCode.NVBH_CHOTKHO),
        new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW, R.drawable.icon_add_new,
            MENU_ADD_CUSTOMER, AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH),
        new MenuItem(R.string.TEXT_MENU_LIST_ORDER,
            R.drawable.icon_order, MENU_ORDER_LIST,
            AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
        new MenuItem(R.string.TEXT_MENU_ROUTE,
            R.drawable.icon_map, MENU_ROUTE,
            AccessCodes.ScreenCode.NVBH_LOTRINH),
        new MenuItem(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon, REQUEST_CUSTOMER_LIST,
            AccessCodes.ScreenCode.NVBH_BANHANG_DSKH));

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The view state is applied only after the base class has finished creating the view.
    applyViewState();
  }

    public SpannableTextBuilder createTitleView(int position) {
        // A negative position means today. The title is the screen name plus "(route line)", where
        // the line comes from the weekday name at that position; the second span uses style 1.
        if(position < 0) {
            position = DateUtils.getCurrentDayIndex();
        }
        String splitDayOfWeekText = "(" + StringUtils.getString(R.string.TEXT_IN_ROUTE) + " "
                + DateUtils.getRouteLine(AppConstants.getWeekdayNamesWithAll()[position]) + ")";
        SpannableTextBuilder spannableTextBuilder = new SpannableTextBuilder();
        spannableTextBuilder.append(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER) + " " , ColorUtils.getColor(R.color.BLACK), 0);
        spannableTextBuilder.append(splitDayOfWeekText , ColorUtils.getColor(R.color.BLACK), 1);
        return spannableTextBuilder;
    }

  /**
   * Gui anh chup khi ghe tham
   */
  public void sendPhotoRequest() {
    try {
      // Requires selectedCustomer to be set. A non-numeric shop id makes Integer.valueOf throw,
      // and that exception is caught and logged below.
      long routingId = selectedCustomer.routingId;
      String shopId = selectedCustomer.customer.getShopId();
      activity.showProgress(StringUtils.getString(R.string.loading));
      // send request
      Vector<String> para = new Vector<String>();
      para.add("staffId");
      para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
      para.add("routingId");
      para.add("" + routingId);
      // The shopId key and its value are added only when a shop id is present.
      if (!StringUtils.isNullOrEmpty(shopId)) {
        para.add("shopId");
        para.add(shopId);
      }
      // The file keys are added only when a capture file exists, but the photo record below reads
      // the same file regardless.
      if (activity.captureFile != null) {
        para.add("fileName");
        para.add(activity.captureFile.getName());
        para.add("taken_photo");
        para.add(activity.captureFile.getAbsolutePath());
      }
      PhotoUploadRequest photo = new PhotoUploadRequest();
      photo.objectId = this.selectedCustomer.customer.customerId;
      photo.objectType = 2;
      photo.mediaType = 0;
      photo.url = activity.captureFile.getAbsolutePath();
      photo.thumbUrl = activity.captureFile.getAbsolutePath();
      photo.createDate = DateUtils.now();
      photo.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
      photo.lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
      photo.lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();
      photo.routingId = routingId;
      photo.takenBy = 1;
      if (!StringUtils.isNullOrEmpty(shopId)) {
        photo.shopId = Integer.valueOf(shopId);
      }
      photo.fileSize = activity.captureFile.length();
      photo.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();

      para.add("objectId");
      para.add(Long.toString(this.selectedCustomer.customer.customerId));
      para.add("objectType");
      para.add(String.valueOf(photo.objectType));
      para.add("mediaType");
      para.add(String.valueOf(photo.mediaType));
      para.add("url");
      para.add(String.valueOf(photo.url));
      para.add("thumbUrl");
      para.add(String.valueOf(photo.thumbUrl));
      para.add("createDate");
      para.add(String.valueOf(photo.createDate));
      para.add("createUser");
      para.add(String.valueOf(photo.createUser));
      para.add("lat");
      para.add(String.valueOf(photo.lat));
      para.add("lng");
      para.add(String.valueOf(photo.lng));
      para.add("fileSize");
      para.add(String.valueOf(photo.fileSize));
      para.add("cusCode");
      para.add(this.selectedCustomer.customer.customerCode);
      para.add("status");
      para.add("1");

      // Dispatched as request 163 with the key/value list as data and the photo record as payload.
      // handleResponseData ignores the reply.
      ThreadState state = new ThreadState();
      state.requestCode = 163;
      state.data = para;
      state.payload = photo;
      state.listener = this;
      SaleActionHandler.getInstance().dispatch(state);

    } catch (NumberFormatException e) {
      DebugLog.warn("", CrashHandler.getStackTraceText(e));
    }
  }

  public void processCustomerSelection(final CustomerListItem customer){
    // Customers with steps get their completed steps marked, while customers without steps get the
    // step index forced to -1. Selection continues only when the index is -1 afterwards.
    activity.buildStepBar();
    if (!customer.isWithoutSteps()) {
      activity.markStepsDone(customer);
    } else {
      activity.currentStepIndex = -1;
    }
    if (activity.currentStepIndex != -1) {
      return;
    }
    boolean isInVisitRange = isInVisitRange(customer,staffGroup);
    if (isInVisitRange) {
      ActionLog log = GlobalInfo.getInstance().getProfile().getVisitingActionLog();
      CustomerListItem lastCustomerChooseItem = GlobalInfo.getInstance().getProfile().getLastCustomer();
      // Blocks the choice while another customer, chosen last with an opened order, is neither
      // closed nor finished. The message names the customer from the visiting log.
      if ((lastCustomerChooseItem != null)
          && log != null
          && lastCustomerChooseItem.customer.customerId != customer.customer.customerId
          && lastCustomerChooseItem.isOpenedOrder) {
        if (lastCustomerChooseItem.visitStatus != CustomerListItem.VisitStatus.VISITED_CLOSED &&  lastCustomerChooseItem.visitStatus != CustomerListItem.VisitStatus.VISITED_FINISHED) {
          SpannableTextBuilder builder = new SpannableTextBuilder();
          builder.appendPlain(StringUtils.getString(R.string.TEXT_REQUIRE_VOTE_DISPLAY_OLD_CUSTOMER));
          if (!StringUtils.isNullOrEmpty(log.customer.customerCode)) {
            builder.append((" " +log.customer.customerCode) , ColorUtils.getColor(R.color.BLACK), 1);
          }
          builder.append(( " - ") , ColorUtils.getColor(R.color.BLACK), 1);
          if (!StringUtils.isNullOrEmpty(log.customer.customerName)) {
            builder.append((log.customer.customerName) , ColorUtils.getColor(R.color.BLACK), 1);
          }
          activity.showMessageDialog(builder.build());
          return;
        }

      }
      // An unfinished visit started today for a different customer. With isOr 1 the choice is only
      // queued as a pending request. Otherwise an end-time error, a confirm dialog (visit time
      // over) or an info dialog is shown, and none of these starts the visit.
      if ((log != null) && (log.customer.customerId != customer.customer.customerId)
          && (DateUtils.compareDate(log.startTime, DateUtils.now()) == 0)
          && (StringUtils.isNullOrEmpty(log.endTime))) {
        if (log.isOr == 1) {
          // Without a remembered last customer, the open visit's own object type is used.
          activity.setPendingRequest(lastCustomerChooseItem != null ? lastCustomerChooseItem.getObjectType() : log.objectType ,"0",customer, this);
        } else {
          // The end-visit time check is skipped when the log's object type is "1".
          if (!"1".equals(log.objectType)){
            if (DateUtils.checkEndVisitTime(log.customer) != 0) {
              activity.showEndVisitTimeError(log);
              return;
            }
          }
          if (GlobalBaseActivity.isVisitTimeOver(
              log.customer.getCustomerIdAsString())) {
            String endTimeStr = DateUtils.getEndVisitTime(log.customer);
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append((StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER)) , ColorUtils.getColor(R.color.BLACK), 0);
            if (!StringUtils.isNullOrEmpty(log.customer.customerCode)) {
              builder.append((" " +log.customer.customerCode) , ColorUtils.getColor(R.color.BLACK), 1);
            }
            builder.append(( " - ") , ColorUtils.getColor(R.color.BLACK), 1);
            if (!StringUtils.isNullOrEmpty(log.customer.customerName)) {
              builder.append((log.customer.customerName) , ColorUtils.getColor(R.color.BLACK), 1);
            }
            builder.append((" " + StringUtils.getString(R.string.TEXT_IN) + " ") , ColorUtils.getColor(R.color.BLACK), 0);
            builder.append((DateUtils.formatTimeRange(log.startTime, endTimeStr)) , ColorUtils.getColor(R.color.BLACK), 1);
              builder.append((StringUtils.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER)) , ColorUtils.getColor(R.color.BLACK), 0);

            // Confirm sends action 5 back to onItemAction with the customer, which queues the
            // pending request. Close sends action 7.
            DialogUtils.showConfirmDialog(this, activity,
                builder.build(), StringUtils
                    .getString(R.string.TEXT_BUTTON_AGREE), 5,
                StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 7,
                customer, true, true);
          } else {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append((StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_1)) , ColorUtils.getColor(R.color.BLACK), 0);
            if (!StringUtils.isNullOrEmpty(log.customer.customerCode)) {
              builder.append((" " +log.customer.customerCode) , ColorUtils.getColor(R.color.BLACK), 1);
            }
            builder.append(( " - ") , ColorUtils.getColor(R.color.BLACK), 1);
            if (!StringUtils.isNullOrEmpty(log.customer.customerName)) {
              builder.append((log.customer.customerName) , ColorUtils.getColor(R.color.BLACK), 1);
            }
            builder.append((". " + StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_2)) , ColorUtils.getColor(R.color.BLACK), 0);
            // Information only, with no action code, so the choice ends here.
            DialogUtils.showInfoDialog(activity,builder.build() , StringUtils.getString(R.string.TEXT_BUTTON_AGREE) , null,false);
          }
        }
      } else {
        // neu kh hien tai khong co toa do
        if ((customer.customer.lat <= 0 || customer.customer.lng <= 0)
            && lastCustomerChooseItem != null
            && lastCustomerChooseItem.customer != null
            && lastCustomerChooseItem.customer.customerId == customer.customer.customerId
            && lastCustomerChooseItem.customer.lat > 0
            && lastCustomerChooseItem.customer.lng > 0) {
          customer.customer.lat = lastCustomerChooseItem.customer.lat;
          customer.customer.lng = lastCustomerChooseItem.customer.lng;
        }
        // A daily-log entry is written only when no order is attached. With an order the order
        // screen opens; without one the visit starts.
        if (StringUtils.isNullOrEmpty(customer.orderId)){
          logDailyVisit(customer);
        }
        activity.isStepMode = true;
        if (!StringUtils.isNullOrEmpty(customer.orderId)){
          openOrderCustomer(customer.orderId, customer);
        }else {
          startVisit(customer);
        }
      }
    } else {
      // Out of range: a notice naming the customer is shown with action 9, and nothing else is
      // started.
      String msg = StringUtils.getString(R.string.TEXT_TOO_FAR_FROM_CUS_1)
          + " " + customer.customer.customerName + " - "
          + customer.customer.customerCode
          + StringUtils.getString(R.string.TEXT_TOO_FAR_FROM_CUS_2);
      DialogUtils.showNotifyDialog(this, activity, msg,
          StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 9, customer, false);
    }
  }
}
