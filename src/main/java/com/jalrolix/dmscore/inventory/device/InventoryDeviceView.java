/*
 * Runs the device inventory step for one customer. It loads the customer's inventory periods, lets
 * the user pick one in a spinner, pages that period's devices into a table, collects a photo per
 * device through the camera, and saves the page. Requests go out through ActionNavigator, and
 * replies return to handleResponseData keyed by request code: 396 periods, 397 device page, 399
 * save and 402 photo upload. periodList, selectedPeriodIndex and inventoryDeviceList are shared
 * state. The spinner sets the index, the index picks the period used for paging, and each save
 * removes that period and refills the spinner. When a reply holds no periods or no devices, or the
 * last period is removed, goNextStep moves on to a customer screen chosen from flags on
 * customerItem.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipInventoryResult;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Implements the item, row, click and spinner listener interfaces, so the confirm dialog, table
 * rows, save button and period spinner all report back to this one object.
 */
public class InventoryDeviceView extends BaseFragment implements ItemClickListener, RowListener, View.OnClickListener,
        AdapterView.OnItemSelectedListener {
    public static final String TAG = InventoryDeviceView.class.getName();
    /**
     * Host activity, cast in onAttach. It is used for progress, dialogs and the keyboard, and it
     * holds captureFile, which the camera flow shares with onActivityResult and uploadPhoto.
     */
    private GlobalBaseActivity activity;
    LinearLayout inforLayout;
    private Spinner codeSpinner;
    private TextView nameView;
    private TextView fromDateView;
    private TextView toDateView;
    private Button saveButton;
    private DMSTableView deviceTable;
    /**
     * Device whose row last raised action 398 or 400. applyPhotoPath matches other devices against
     * its equipId or ukeId.
     */
    EquipStatisticRecordDetail selectedDevice;
    /**
     * Current page of devices for the selected period, replaced by each 397 reply. Each device's
     * extra field holds its photo path, which the Save check, the save reply and applyPhotoPath
     * read or write.
     */
    private InventoryDeviceList inventoryDeviceList;

    private String[] spinnerItems;
    /**
     * MODE_FIRST and MODE_SECOND are the button codes given to the confirm dialog. onItemAction
     * receives 1 to save and 2 to close.
     */
    public final int MODE_NONE = 0;
    public final int MODE_FIRST = 1;
    /**
     * Periods from the 396 reply. It starts as an empty result so the size checks in refreshTable
     * and hasSelection work before the reply arrives.
     */
    EquipInventoryResult periodList = new EquipInventoryResult();
    /**
     * Spinner position of the chosen period, or -1 for none. onItemSelected compares the new
     * position against it to detect a real change.
     */
    int selectedPeriodIndex = -1;
    /**
     * Time the view was built, used as the start time of the action log in submitInventory.
     */
    String createDate = "";
    /**
     * Set by the first non-empty period reply. Until then onItemSelected ignores the spinner, and
     * once set, onCreateView refills the spinner from the kept list instead of asking again.
     */
    boolean periodsLoaded = false;
    public final int MODE_SECOND = 2;
    /**
     * Set on a period change so that refreshTable rebuilds the pager for the new period. It is
     * cleared after the rows are drawn.
     */
    boolean resetPage = false;
    /**
     * Makes hideCloseButton run only on the first removal of a period.
     */
    boolean saveDone = false;
    boolean confirmShown = false;

    /**
     * Requests one page of the selected period's devices (397). updatePaging asks for the total
     * page count as well, which only matters when refreshTable rebuilds the pager.
     * getSelectedPeriod throws unless selectedPeriodIndex is valid, so this runs only after
     * onItemSelected has set it.
     */
    private void requestDevicePage(int requestPage, boolean updatePaging) {
        // Progress is opened only when none is showing, so a request chained after another does
        // not stack a second indicator.
        if (!activity.isProgressShowing()) {
            activity.showProgress(StringUtils.getString(R.string.loading));
        }
        InventoryDeviceList period = getSelectedPeriod();
        ThreadState request = new ThreadState();
        Bundle requestBundle = new Bundle();
        requestBundle.putInt("page", requestPage);
        requestBundle.putBoolean("getTotalPage", updatePaging);
        requestBundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        requestBundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        requestBundle.putLong("idPeriod", period.getPeriodId());
        requestBundle.putInt("statisticRecordType", period.getRecordType());
        requestBundle.putInt("statisticObjectType", period.getObjectType());
        requestBundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffIdText()));

        request.data = requestBundle;
        request.requestCode = 397;
        request.listener = this;
        ActionNavigator.getInstance().dispatch(request);
    }

    /**
     * Requests the customer's inventory periods (396) for the current staff and shop. showLoading
     * is false because progress is opened here directly. The reply either fills the spinner or,
     * when it is empty, moves on through goNextStep.
     */
    private void requestPeriods() {
        if (!activity.isProgressShowing()) {
            activity.showProgress(StringUtils.getString(R.string.loading));
        }
        ThreadState request = new ThreadState();
        Bundle bundle = new Bundle();
        String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        bundle.putString("staffId", staffId);
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        request.data = bundle;
        request.listener = this;
        request.requestCode = 396;
        request.showLoading = false;
        ActionNavigator.getInstance().dispatch(request);
    }

    /**
     * Switches to screen 485 with the customer's fields and the full CustomerListItem. isOr is
     * stored as a string and cusTypeID as an int, so the receiver must read each one with the
     * matching Bundle getter.
     */
    private void openCustomerDetail(CustomerListItem customerItem) {
        String cusID = customerItem.customer.getCustomerIdAsString();
        String cusCode = customerItem.customer.getCustomerCode();
        String cusName = customerItem.customer.getCustomerName();
        String cusAddr = customerItem.customer.getStreet();
        int cusTypeID = customerItem.customer.getChannelTypeId();
        int isOr = customerItem.isOr;
        String cashierStaffId = customerItem.customer.cashierStaffId;
        String delivery = customerItem.customer.deliveryId;
        Bundle data = new Bundle();
        data.putString("cusID", cusID);
        data.putString("cusCode", cusCode);
        data.putString("cusName", cusName);
        data.putString("customer add", cusAddr);
        data.putString("cashierStaffId", cashierStaffId);
        data.putString("deliveryId", delivery);
        data.putString("isOr", String.valueOf(isOr));
        data.putInt("cusTypeID", cusTypeID);
        data.putSerializable("CustomerListItem", customerItem);
        switchFragment(data, 485,
                ActionNavigator.getInstance());
    }

    /**
     * Navigates with request 44 to the form for this customer, with orderId "0", state 0, no
     * suggested order list, and the routing id.
     */
    private void openCustomerForm(CustomerListItem customerItem) {
        ThreadState request = new ThreadState();
        request.listener = this;
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        bundle.putString("cusName", customerItem.customer.getCustomerName());
        bundle.putString("customer add", customerItem.customer.getStreet());
        bundle.putString("cusCode", customerItem.customer.getCustomerCode());
        bundle.putString("orderId", "0");
        bundle.putInt("cusTypeID", customerItem.customer.getChannelTypeId());
        bundle.putString("cashierStaffId", customerItem.customer.cashierStaffId);
        bundle.putString("deliveryId", customerItem.customer.deliveryId);
        bundle.putSerializable("suggestListOrder", null);
        bundle.putString("isOr", String.valueOf(customerItem.isOr));
        bundle.putInt("state", 0);

        bundle.putLong("routingId", customerItem.routingId);
        bundle.putSerializable("CustomerListItem", customerItem);
        request.data = bundle;
        request.requestCode = 44;
        ActionNavigator.getInstance().navigate(request);
    }

    /**
     * Leaves the inventory step. Routing is checked in order: summary view, then detail view, then
     * a new unvisited customer with isOr 0 goes through requestAddCustomer, and every other case
     * opens the customer form.
     */
    private void goNextStep() {
        // If the customer list fragment is found, its skipNextSelection flag is set before another
        // screen takes over.
        CustomerListFragment fragment = (CustomerListFragment) this.findFragment(DialogUtils.getTagName(CustomerListFragment.class));
        if (fragment != null)
            fragment.skipNextSelection = true;
        // Dialogs are closed first so none stays open over the next screen.
        DialogUtils.dismissDialogs(activity);
        if (customerItem.isSummaryView)
            openCustomerSummary(customerItem);
        else if (customerItem.isDetailView)
            openCustomerDetail(customerItem);
        else if (customerItem.isOr == 0 && customerItem.isNewCustomer && !customerItem.isVisited()) {
            requestAddCustomer(customerItem.customer.getCustomerIdAsString(),
                    customerItem.customer.getCustomerCode(),
                    customerItem.customer.getCustomerName(),
                    customerItem.customer.getStreet(),
                    customerItem.customer.getChannelTypeId(), customerItem.customer.cashierStaffId, customerItem.customer.deliveryId);
        } else {
            openCustomerForm(customerItem);
        }
    }

    /**
     * Receives the confirm dialog's buttons. Code 1 starts the save. Code 2 only clears
     * confirmShown, so a later Save tap can prompt again.
     */
    @Override
    public void onItemAction(final int action, final View view, final Object obj) {
        if (action == 1) {
            saveInventory();
        } else if (action == 2) {
            confirmShown = false;
        }
    }

    /**
     * Hands the customer to SaleActionHandler with request 73 rather than to ActionNavigator. isOr
     * is read from the customerItem field, not from a parameter.
     */
    private void requestAddCustomer(String cusID, String cusCode, String cusName, String cusAddr, int cusTypeID, String cashierStaffId, String deliveryId) {
        ThreadState requestData = new ThreadState();
        requestData.listener = this;
        Bundle bundle = new Bundle();
        bundle.putString("cusID", cusID);
        bundle.putString("cusCode", cusCode);
        bundle.putString("cusName", cusName);
        bundle.putString("customer add", cusAddr);
        bundle.putString("isOr", String.valueOf(customerItem.isOr));
        bundle.putInt("cusTypeID", cusTypeID);
        bundle.putString("cashierStaffId", cashierStaffId);
        bundle.putString("deliveryId", deliveryId);
        bundle.putSerializable("CustomerListItem", customerItem);
        requestData.data = bundle;
        requestData.requestCode = 73;
        SaleActionHandler.getInstance().navigate(requestData);

    }

    /**
     * Switches to screen 600, passing only the CustomerListItem.
     */
    private void openCustomerSummary(CustomerListItem customerItem) {
        Bundle data = new Bundle();
        data.putSerializable("CustomerListItem", customerItem);
        switchFragment(data, 600,
                ActionNavigator.getInstance());
    }

    /**
     * Customer being inventoried, read from the arguments in onCreateView. Every request and the
     * distance check dereference it, so it must be set before any of them run.
     */
    public CustomerListItem customerItem;

    /**
     * Adds isReload=true to the given bundle in place before attaching it as arguments. The bundle
     * must carry a CustomerListItem under the key onCreateView reads.
     */
    public static InventoryDeviceView newInstance(Bundle data) {
        // create new instance
        InventoryDeviceView f = new InventoryDeviceView();
        data.putBoolean("isReload", true);
        f.setArguments(data);
        return f;
    }

    /**
     * Rebuilds the spinner from the period names in list order, so a spinner position equals an
     * index into periodList.periods. A new adapter replaces the old one, and confirmShown is
     * cleared because a refill starts a fresh round.
     */
    private void fillPeriodSpinner() {
        confirmShown = false;
        spinnerItems = new String[periodList.periods.size()];
        int i = 0;
        for (int size = periodList.periods.size(); i < size; i++) {
            spinnerItems[i] = periodList.periods.get(i).getName();
        }
        StringSpinnerAdapter normalSpinnerAdapter = new StringSpinnerAdapter(this.activity,
                R.layout.simple_spinner_item, spinnerItems);

        codeSpinner.setAdapter(normalSpinnerAdapter);
    }

    /**
     * Keeps the host as a GlobalBaseActivity. A host of any other type makes the cast throw.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GlobalBaseActivity) activity;
    }

    /**
     * Wires each view through ViewAccessController with an action code, so the config loaded in
     * onCreateView decides how it is shown. That config must be loaded before this runs. Title
     * labels are set up with the same code as their value views.
     */
    private void bindViews(View v) {
        inforLayout = (LinearLayout) ViewAccessController.getInstance().setupGoneView(v, R.id.llInfor, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_PERIODE);

        codeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spCodeInventory, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_LIST_CODE_PERIOD);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvCodeInvenTitle, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_LIST_CODE_PERIOD);
        ViewAccessController.getInstance().bindSpinnerSelection(codeSpinner, this);

        nameView = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvNameInventory, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_NAME_PERIOD);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvNameInventoryTitle, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_NAME_PERIOD);


        // The date fields and the save button use setupView, while the other fields and all the
        // titles use setupGoneView.
        fromDateView = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvFromDate, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_FROM_DATE);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvFromDateTitle, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_FROM_DATE);

        toDateView = (TextView) ViewAccessController.getInstance().setupView(v, R.id.tvToDate, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_TO_DATE);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvToDateTitle, ActionCode.NVBH_INVENTORY_DEVICE_INFOR_TO_DATE);

        saveButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btSave, ActionCode.NVBH_INVENTORY_DEVICE_SAVE_INVENTORY_DEVICE);
        ViewAccessController.getInstance().bindClickListener(saveButton, this);

        // The table is bound without access control. Its page size of 10 must match the 10 used
        // for row numbers in loadDeviceRows.
        deviceTable = (DMSTableView) v.findViewById(R.id.tbDeviceList);
        deviceTable.setListener(this);
        deviceTable.setPageSize(10);
    }

    /**
     * This is true only when selectedPeriodIndex points at an existing period. -1, the value after any
     * reset, means no selection.
     */
    private boolean hasSelection() {
        int periodCount = periodList.periods.size();
        boolean check = this.selectedPeriodIndex >= 0 && this.selectedPeriodIndex < periodCount && periodCount > 0;
        return check;
    }

    /**
     * Redraws the table for the current page. setTableType first installs the header for the
     * period's object type, then each device becomes a row numbered by its position across all
     * pages.
     */
    private void loadDeviceRows() {
        InventoryDeviceList period = getSelectedPeriod();
        setTableType(period.getObjectType());
        // Row numbers continue across pages. For example, page 3 with 10 rows per page starts at
        // (3 - 1) * 10 + 1 = 21.
        int startIndex = (this.deviceTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (this.inventoryDeviceList.devices.size() > 0) {
            this.deviceTable.clearRows();
            TableRowView emptyV;
            for (EquipStatisticRecordDetail item : this.inventoryDeviceList.devices) {
                emptyV = null;
                // Object types 1 and 3 use InventoryDeviceRow and type 2 uses InventoryUkeRow. In
                // a period of any other type, a device gets no row.
                if (period.getObjectType() == 1 || period.getObjectType() == 3) {
                    InventoryDeviceRow itemRow = new InventoryDeviceRow(activity, this);
                    itemRow.setClickable(true);
                    itemRow.setTag(Integer.valueOf(startIndex));
                    itemRow.bindDevice(startIndex, item);
                    emptyV = itemRow;
                } else if (period.getObjectType() == 2) {
                    InventoryUkeRow itemRow = new InventoryUkeRow(activity, this, deviceTable);
                    itemRow.setClickable(true);
                    itemRow.setTag(Integer.valueOf(startIndex));
                    itemRow.bindData(startIndex, item);
                    emptyV = itemRow;
                }

                // startIndex advances even when no row was made, so each number stays tied to the
                // device's place in the list.
                startIndex++;
                if (emptyV != null) {
                    this.deviceTable.addRow(emptyV);
                }
            }
        } else {
            // With no devices on the page, a single no-result row is shown instead.
            InventoryDeviceRow itemRow = new InventoryDeviceRow(activity, this);
            itemRow.showNoResult();
            this.deviceTable.addRow(itemRow);
        }
    }

    /**
     * Shows the pager only when periods exist and rebuilds it when needed. It then draws the rows,
     * clears resetPage and turns Save back on.
     */
    private void refreshTable() {
        if (this.periodList.periods.size() > 0) {
            this.deviceTable.getPagingControl().setVisibility(View.VISIBLE);
            // The pager is rebuilt only on its first use, where totalPages < 0, or after a
            // period change. Plain page turns keep the existing pager.
            if (this.deviceTable.getPagingControl().totalPages < 0 || this.resetPage) {
                // A rebuilt pager starts at page 1 with the page count from the latest 397 reply.
                this.deviceTable.updatePaging(this.inventoryDeviceList.getPageCount(), 1);
            }
        } else {
            this.deviceTable.getPagingControl().setVisibility(View.GONE);
        }
        loadDeviceRows();
        if (this.resetPage)
            this.resetPage = false;
        this.saveButton.setEnabled(true);
    }

    /**
     * Runs when the user agrees in the confirm dialog. With devices on the page and a spinner
     * position inside the period list, it sends the whole current page as request 399, and the
     * reply uploads the photos and drops the period. Otherwise it drops the period and logs the
     * action without sending a save.
     */
    private void saveInventory() {
        try {
            // The range check uses the spinner position, while removeSelectedPeriod below uses
            // selectedPeriodIndex. The two agree only after onItemSelected has run for the current
            // position.
            if (this.inventoryDeviceList.devices.size() > 0 && codeSpinner.getSelectedItemPosition() >= 0 && codeSpinner.getSelectedItemPosition() < this.periodList.periods.size()) {
                this.activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
                ThreadState eventTransfer = new ThreadState();
                Bundle inputObjects = new Bundle();
                // The whole InventoryDeviceList object is sent, so the statuses set by row action
                // 400 go along with the devices.
                inputObjects.putSerializable("listInventoryDevice", this.inventoryDeviceList);
                inputObjects.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
                inputObjects.putString("staffCode", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode()));
                inputObjects.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
                inputObjects.putLong("cusID", customerItem.customer.customerId);

                eventTransfer.data = inputObjects;
                eventTransfer.listener = this;
                eventTransfer.requestCode = 399;
                eventTransfer.showLoading = true;
                // The save button is disabled while the save is in flight. refreshTable turns it
                // back on when the next device page loads, and a failed save at once.
                this.saveButton.setEnabled(false);
                ActionNavigator.getInstance().dispatch(eventTransfer);
                return;
            }
            // Reached when the page has no devices or the spinner position is out of range. The
            // period is removed without a save request.
            removeSelectedPeriod();
            if (!saveDone) {
                activity.hideCloseButton();
                saveDone = true;
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            this.activity.dismissAllDialogs();
            AppLogger2.log("method requestSaveInventoryDevice error: ", e.toString(), 2);
        }
    }

    /**
     * Clears the table and installs the header from a template row of the matching type. For
     * object types other than 1, 2 and 3 no header is bound.
     */
    public void setTableType(int objectType) {
        this.deviceTable.clearAll();
        if (objectType == 1 || objectType == 3)
            bindTable(this.deviceTable, new InventoryDeviceRow(this.activity, this));
        else if (objectType == 2) {
            bindTable(this.deviceTable, new InventoryUkeRow(this.activity, this, this.deviceTable));
        }
    }

    /**
     * Handles row events. 398 records the device and starts the distance check for a photo, 400
     * sets status 2 on every device on the page with the same detailId, and 408 opens the custom
     * keyboard.
     */
    @Override
    public void onRowAction(int actionEvent, View view, Object obj) {
        switch (actionEvent) {
            case 398:
                this.selectedDevice = (EquipStatisticRecordDetail) obj;
                checkDistanceAndTakePhoto();
                break;
            case 400:
                selectedDevice = (EquipStatisticRecordDetail) obj;
                // A null device or an empty page turns action 400 into a no-op, though
                // selectedDevice has already been overwritten.
                if (selectedDevice == null || inventoryDeviceList.devices.size() <= 0)
                    return;
                for (int i = 0; i < inventoryDeviceList.devices.size(); i++) {
                    if (selectedDevice.detailId == inventoryDeviceList.devices.get(i).detailId) {
                        inventoryDeviceList.devices.get(i).status = 2;
                    }
                }
                break;
            case 408:
                activity.showKeyboardCustom(null);
                break;
            default:
                break;

        }
    }

    /**
     * Opens the camera only when the profile's current location is within periodList.allowDistance
     * of the customer's stored coordinates, as measured by DialogUtils.distanceBetween. Otherwise
     * it logs the position and shows a message naming the customer. The capture file is kept on
     * the activity so onActivityResult can find it.
     */
    private void checkDistanceAndTakePhoto() {
        double curLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double curLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        GeoPoint currentLatLng = new GeoPoint(curLat, curLng);
        GeoPoint currentCusLatLng = new GeoPoint(this.customerItem.customer.lat, this.customerItem.customer.lng);
        double dist = DialogUtils.distanceBetween(currentLatLng, currentCusLatLng);
        if (dist <= periodList.allowDistance) {
            // 1000 is the request code that onActivityResult handles as this photo.
            this.activity.captureFile = DialogUtils.openCamera(this, 1000);
            // A null file means no image file could be created, so the flow stops here with a
            // message.
            if (this.activity.captureFile == null) {
                this.activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CANNOT_CREATE_FILE_TO_TAKE_IMAGE));
            }
        } else {
            AppLogger2.logWithFlag("InventoryDeviceView",
                    "Khoang cach xa hon cho phep : CUS=" + this.customerItem.customer.customerCode + " (Lat, Lng)=" + currentLatLng.latitude + "," + currentLatLng.longitude,
                    true, 2);
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            // substring(0, 3) requires customerCode to be at least three characters long.
            builder.append(this.customerItem.customer.customerCode.substring(0, 3) + "-" + this.customerItem.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            // Any open dialogs are closed before the distance message is shown.
            this.activity.dismissAllDialogs();
            this.activity.showMessageDialog(builder.build());
        }
    }

    /**
     * Uploads one device's photo as request 402. params is a flat list of alternating keys and
     * values, and an AttachFileDto with the same fields goes along as the payload. The file name
     * and path come from activity.captureFile, while url is the device's own extra.
     */
    public void uploadPhoto(EquipStatisticRecordDetail deviceData) {
        this.activity.showProgress(StringUtils.getString(R.string.loading));
        Vector<String> params = new Vector<>();
        params.add("staffId");
        params.add(Integer.toString(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        params.add("shopId");
        // An empty value is still added so the key/value pairs line up.
        if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId())) {
            params.add(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        } else {
            params.add("");
        }
        if (this.activity.captureFile != null) {
            params.add("fileName");
            params.add(this.activity.captureFile.getName());
            params.add("taken_photo");
            params.add(this.activity.captureFile.getAbsolutePath());
        }
        AttachFileDto attachFileDto = new AttachFileDto();

        try {
            attachFileDto.objectType = 7;
            attachFileDto.objectId = deviceData.detailId;
            attachFileDto.url = deviceData.extra;
            attachFileDto.createDate = DateUtils.getCurrentDateTime();
            attachFileDto.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
            attachFileDto.lat = GlobalInfo.getInstance().getProfile()
                    .getLocation().getLatitude();
            attachFileDto.lng = GlobalInfo.getInstance().getProfile()
                    .getLocation().getLongitude();
            attachFileDto.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();

            params.add("objectType");
            params.add(String.valueOf(attachFileDto.objectType));
            params.add("objectId");
            params.add(String.valueOf(attachFileDto.objectId));
            params.add("url");
            params.add(String.valueOf(attachFileDto.url));
            params.add("createDate");
            params.add(String.valueOf(attachFileDto.createDate));
            params.add("createUser");
            params.add(String.valueOf(attachFileDto.createUser));
            params.add("lat");
            params.add(String.valueOf(attachFileDto.lat));
            params.add("lng");
            params.add(String.valueOf(attachFileDto.lng));

            // cusCode is added only when the customer and a non-empty code are present.
            if (this.customerItem != null && this.customerItem.customer != null && !StringUtils.isNullOrEmpty(this.customerItem.customer.customerCode)) {
                params.add("cusCode");
                params.add(String.valueOf(this.customerItem.customer.customerCode));
            }

        } catch (NumberFormatException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }

        ThreadState request = new ThreadState();
        request.requestCode = 402;
        request.data = params;
        request.payload = attachFileDto;
        request.listener = this;
        ActionNavigator.getInstance().dispatch(request);
    }

    /**
     * For the save reply (399), this clears confirmShown and turns Save back on before the base
     * class handles the event.
     */
    @Override
    public void handleResponse(ResponseEvent e) {
        if (e.getRequest().requestCode == 399) {
            confirmShown = false;
            this.saveButton.setEnabled(true);
        }
        super.handleResponse(e);
    }

    /**
     * Closes all dialogs, then dispatches the reply by request code. 396 fills the spinner or
     * moves on, 397 draws the page or moves on when it is empty, 399 uploads photos and drops the
     * saved period, 402 only closes dialogs, and any other code goes to the base class.
     */
    @Override
    public void handleResponseData(ResponseEvent e) {
        this.activity.dismissAllDialogs();
        if (e.getRequest().requestCode == 396) {
            periodList = (EquipInventoryResult) e.getData();
            if (periodList != null && periodList.periods.size() > 0) {
                periodsLoaded = true;
                fillPeriodSpinner();
                // selectedPeriodIndex is set to -1 before setSelection(0). That way the spinner
                // callback sees a change and requests the first page, even when position 0 was
                // already selected.
                selectedPeriodIndex = -1;
                codeSpinner.setSelection(0);
                showPeriodInfo();
            } else {
                // No periods for this customer means there is nothing to inventory, so the flow
                // continues to the next customer screen.
                goNextStep();
            }
        } else if (e.getRequest().requestCode == 397) {
            inventoryDeviceList = (InventoryDeviceList) e.getData();
            if (inventoryDeviceList != null && inventoryDeviceList.devices != null && inventoryDeviceList.devices.size() > 0) {
                refreshTable();
            } else {
                // A page with no devices also ends the step.
                goNextStep();
            }
        } else if (e.getRequest().requestCode == 399) {
            // Each device that has a photo path gets its own upload request, sent only after the
            // save has succeeded.
            for (EquipStatisticRecordDetail item : inventoryDeviceList.devices) {
                if (item.extra != null) {
                    uploadPhoto(item);
                }
            }

            removeSelectedPeriod();
            if (!saveDone) {
                activity.hideCloseButton();
                saveDone = true;
            }
        } else if (e.getRequest().requestCode == 402) {
            this.activity.dismissAllDialogs();
        } else {
            super.handleResponseData(e);
        }
    }

    /**
     * Sets the photo path on every device that shares the selected device's non-zero equipId or
     * non-zero ukeId, then has each row reload its capture image. For example, with a selected
     * equipId of 0 and ukeId 5, only devices with ukeId 5 change, since a zero id never matches.
     */
    public void applyPhotoPath(String photoPath) {
        if (selectedDevice != null && inventoryDeviceList.devices.size() > 0) {
            for (EquipStatisticRecordDetail item : inventoryDeviceList.devices) {
                if ((selectedDevice.equipId != 0L && selectedDevice.equipId == item.equipId) || (selectedDevice.ukeId != 0L && selectedDevice.ukeId == item.ukeId))
                    item.extra = photoPath;
            }

            if (this.deviceTable != null) {
                for (TableRowView row : this.deviceTable.getRows()) {
                    if (row instanceof InventoryDeviceRow)
                        ((InventoryDeviceRow) row).updateCaptureImage();
                    else if (row instanceof InventoryUkeRow) {
                        ((InventoryUkeRow) row).updateCaptureImage();
                    }
                }
            }
        }
    }

    /**
     * Broadcast 169 reloads the periods, but only while this fragment is visible. Other codes go
     * to the base class.
     */
    @Override
    protected void onBroadcastReceived(int code, Bundle data) {
        switch (code) {
            case 169:
                if (isVisible()) {
                    requestPeriods();
                }
                break;
            default:
                super.onBroadcastReceived(code, data);
                break;
        }
    }

    /**
     * When the event comes from the table itself, as with a page turn, this fetches that page
     * without asking for a page count, so refreshTable keeps the existing pager.
     */
    @Override
    public void onRowClick(View row, Object item) {
        if (row == deviceTable) {
            requestDevicePage(deviceTable.getPagingControl().getCurrentPage(), false);
        }
    }

    /**
     * Inflates the layout and loads the access config for the screen before bindViews reads it. It
     * then takes the customer from the arguments, and either requests periods or, when they were
     * already loaded, refills the spinner from the kept list. createDate is reset every time the
     * view is built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater,
                (ViewGroup) inflater.inflate(R.layout.layout_inventory_device_view, container, false), savedInstanceState);
        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_INVENTORY_DEVICE));

        ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_LIST_DEVICE_INVENTORY);
        bindViews(v);

        customerItem = (CustomerListItem) this.getArguments().getSerializable("CustomerListItem");
        confirmShown = false;
        if (!periodsLoaded) {
            requestPeriods();
        } else {
            // The index is reset so the spinner's next selection counts as a change and loads the
            // device page.
            selectedPeriodIndex = -1;
            fillPeriodSpinner();
        }

        createDate = DateUtils.getCurrentDateTime();
        return v;
    }

    /**
     * Reacts only when periods are loaded and the position differs from selectedPeriodIndex. It
     * records the index, shows the period details, and requests page 1 with a page count, setting
     * resetPage so the pager is rebuilt. For example, choosing position 0 again while index 0 is
     * already set does nothing, while moving to 1 loads page 1 of the second period.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int pos, long id) {
        if (spinner == codeSpinner) {
            if (selectedPeriodIndex != pos && periodsLoaded) {
                selectedPeriodIndex = pos;
                showPeriodInfo();
                resetPage = true;
                requestDevicePage(1, true);
            }
        }
    }

    /**
     * Fills the name and the from and to dates of the selected period, and does nothing while no
     * valid period is selected.
     */
    private void showPeriodInfo() {
        // update info
        if (!hasSelection())
            return;

        InventoryDeviceList currentPeriod = getSelectedPeriod();
        nameView.setText(currentPeriod.getName());
        Date currentDate = DateUtils.truncateTime(new Date());
        fromDateView.setText(DateUtils.formatDate(currentDate,
                DateUtils.getDateFormat().toPattern()));
        fromDateView.setText(currentPeriod.getFromDate());
        toDateView.setText(currentPeriod.getToDate());
    }

    /**
     * Save first checks that every device on the page has a photo path in extra. If all do, it
     * asks for confirmation. If not, it lists the missing ones in an alert, using code for object
     * types 1 and 3 and ukeCode for type 2. With no device page loaded, the tap does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSave) {
            List<String> lstCode = new ArrayList<String>();

            DialogUtils.hideKeyboard(this.activity);
            if (this.inventoryDeviceList != null && this.inventoryDeviceList.devices != null && !this.inventoryDeviceList.devices.isEmpty()) {
                boolean ok = true;
                for (EquipStatisticRecordDetail item : inventoryDeviceList.devices) {
                    if (!StringUtils.isNullOrEmpty(item.extra))
                        continue;
                    ok = false;
                    if (item.getObjectType() == 1L || item.getObjectType() == 3L)
                        lstCode.add(item.code);
                    else if (item.getObjectType() == 2L) {
                        lstCode.add(item.ukeCode);
                    }
                }
                if (ok) {
                    // confirmShown stops a second confirm dialog from stacking on repeated taps.
                    // It is cleared by the dialog's close action, on refill, on view creation and
                    // by a failed save.
                    if (!confirmShown) {
                        confirmShown = true;
                        showConfirmSave();
                    }
                } else {
                    String listCode = TextUtils.join(", ", lstCode);
                    SpannableTextBuilder builder = new SpannableTextBuilder();
                    builder.append(" " + listCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                    String notify;
                    // The alert's lead text depends on the page's object type, and any type other
                    // than 1, 2 or 3 gives an empty message.
                    if (this.inventoryDeviceList.getObjectType() == 1L || this.inventoryDeviceList.getObjectType() == 3L) {
                        notify = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_INVENTORY_DEVICE) + builder.build();
                    } else if (this.inventoryDeviceList.getObjectType() == 2L) {
                        notify = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_INVENTORY_UKE) + builder.build();
                    } else {
                        notify = "";
                    }
                    DialogUtils.showAlertDialog(this, this.activity, notify, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
                }
            }
        }
    }

    /**
     * Handles the camera result. With GPS off, the result is forced to cancelled so the photo is
     * not kept. If captureFile is null, a file in the taken photos folder, named from the
     * timeSaveImageList preference, is used in its place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!DialogUtils.isGpsEnabled()) {
            activity.showCancelTaskMessage();
            resultCode = Activity.RESULT_CANCELED;
        }

        if (activity.captureFile == null) {
            // khong tao duoc file de lam file anh, tao temp file
            String imgTempPrefix = "temp_image_";
            String tempTime = GlobalInfo.getInstance().getPreferences().getString("timeSaveImageList", "");
            String fileName = imgTempPrefix + tempTime + ".jpg";
            File fileImage = new File(FileUtils.getTakenPhotosDir(activity), fileName);
            activity.captureFile = fileImage;
            AppLogger2.log("InventoryDeviceView", "RQ_TAKE_PHOTO_INVENTORY_DV, takenPhoto == null: " + fileName, 0);
        }

        switch (requestCode) {
            case 1000:
                // The photo is kept only on RESULT_OK with an existing file, and only if
                // ImageCapture reports it saved. Its path is then applied to the selected device.
                if (resultCode == Activity.RESULT_OK && activity.captureFile != null && activity.captureFile.exists()) {
                    String tempPath = activity.captureFile.getAbsolutePath();
                    ImageCapture imageCapture = new ImageCapture(activity, tempPath, 600);
                    imageCapture.processResult(data);
                    if (imageCapture.isSaved()) {
                        DebugLog.error("TakePhoto", "....result taking photo : OK");
                        applyPhotoPath(tempPath);
                    }
                } else if (activity.captureFile != null && activity.captureFile.exists()) {
                    activity.captureFile.delete();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Throws when selectedPeriodIndex is -1 or out of range. Callers rely on onItemSelected or
     * hasSelection to ensure a valid index.
     */
    private InventoryDeviceList getSelectedPeriod() {
        return periodList.periods.get(selectedPeriodIndex);
    }

    /**
     * The agree button returns MODE_FIRST and the close button returns MODE_SECOND to
     * onItemAction.
     */
    private void showConfirmSave() {
        String message;
        message = StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_SAVE_INVENTORY_DEVICE);
        DialogUtils.showConfirmDialog(this, this.activity, message, StringUtils.getString(R.string.TEXT_BUTTON_AGREE), MODE_FIRST, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), MODE_SECOND, null);
    }

    /**
     * Builds an action log of object type "6" for this customer and the current page's period id,
     * starting at createDate, and passes it to the activity's sendOrderDraft. The shop id must
     * parse as a long, or Long.valueOf throws.
     */
    private void submitInventory() {
        ActionLog log = new ActionLog();
        log.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
        log.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        log.customer.customerId = customerItem.customer.customerId;
        log.objectId = String.valueOf(inventoryDeviceList.getPeriodId());
        log.objectType = "6";
        log.startTime = createDate;
        log.isOr = customerItem.isOr;
        log.routingId = customerItem.routingId;
        activity.sendOrderDraft(log);
    }


    /**
     * Removes the period just handled and logs the action. It then either refills the spinner with
     * the index reset, or leaves through goNextStep when no periods remain. For example, with
     * periods A, B and C and B selected, A and C remain, and the index goes to -1 so the spinner's
     * next selection counts as a change.
     */
    private void removeSelectedPeriod() {
        // selectedPeriodIndex must be a valid index here. If it is still -1 while the list is
        // non-empty, remove throws, and saveInventory's catch swallows the exception.
        if (periodList.periods.size() > 0) {
            periodList.periods.remove(selectedPeriodIndex);
        }
        submitInventory();
        if (periodList.periods.size() > 0) {
            selectedPeriodIndex = -1;
            fillPeriodSpinner();
        } else {
            goNextStep();
        }
    }
}
