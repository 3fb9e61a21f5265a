/*
 * Shows a paged table of customers for a chosen shop, entry from the route list and weekday, with
 * filters in three spinners and a name search box. Loading takes two requests: request 444 fetches
 * the filter lists (shops and data.routes) into data, the spinners are bound from them, and the
 * resulting spinner selection sends request 203 for one page of customers. The 203 reply fills
 * cusData and redraws the table. firstLoad, pageNumber and reloadPending together decide whether a
 * reply resets paging to page 1 or keeps the current page. Agreeing in a row's order dialog sends
 * request 244; its reply reloads the page and inserts or updates an action log.
 */
package com.jalrolix.dmscore.customersale;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffCustomer;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The fragment registers itself as the listener for spinners, clicks, table rows and column
 * sorting, so these callbacks all land in this class and share the filter fields below.
 */
public class CustomerSaleListFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        RowListener, View.OnClickListener, ColumnSortController.SortListener {

    /**
     * Menu action id given to the customer menu item; onItemAction has no case for it, so it is
     * passed on to BaseFragment.
     */
    private static final int MENU_CUSTOMER = 15;
    /**
     * Action id of the picture menu item; onItemAction opens the picture list for it.
     */
    private static final int ACTION_PICTURE = 17;
    /**
     * Handled in onItemAction to open the visit list; setupMenu builds no item with this id.
     */
    private static final int ACTION_VISIT = 18;

    /**
     * spNVBH is filled from data.routes and supplies staffId; spTuyen holds the fixed weekday
     * names from weekdayNames.
     */
    Spinner spNVBH, spTuyen;
    private Spinner spShop;
    VNMEditTextClearable edCustomer;
    Button btDelete, btSearch;

    /**
     * Paged table of customer rows; its sort state goes into each page request and its paging
     * control supplies the current page.
     */
    private DMSTableView tbCusList;
    /**
     * Today's date in DateUtils' format, compared by string equality with an item's orderDate to
     * choose the cancel or confirm dialog texts and whether exceptionOrderDate is cleared.
     */
    String todayText;

    /**
     * Selected position in spShop; -1 until bindShopSpinner first sets it to 0, and onItemSelected
     * requests new filter lists only when the position differs from it.
     */
    private int shopIndex = -1;
    /**
     * Position in weekdayNames; 0 is the all-days entry, so DateUtils.getWeekdayIndex() + 1 is
     * used to select today's weekday.
     */
    int routeIndex = -1;
    /**
     * Selected position in spNVBH; reset to -1 on a shop change so the next route bind selects 0,
     * which differs and so triggers a page request.
     */
    int staffIndex = -1;
    /**
     * Page to show; -1 means refreshCustomerTable resets paging to page 1 and then reads the page
     * back from the paging control.
     */
    private int pageNumber = -1;

    /**
     * While true, the next 203 reply copies the level into cusData and resets paging, and a 444
     * reply also rebinds the shop spinner. The first 203 reply clears it.
     */
    private boolean firstLoad = true;

    /**
     * Id of the data.routes entry selected in spNVBH, sent as staffId in each page request.
     */
    private long staffId;

    /**
     * Index 0 is the all-days text, 1 to 7 Monday to Sunday; requestCustomerPage converts the
     * selected name to a code with DateUtils.toWeekdayCode.
     */
    private String[] weekdayNames;
    /**
     * Current page of customer items and its level; the level is passed to the table's paging
     * control.
     */
    public ReportSelection cusData = new ReportSelection();
    /**
     * Shop id sent with both the filter-list and page requests; starts from the user's profile and
     * then follows spShop.
     */
    private String shopId = "";
    /**
     * Trimmed search text; it is SQL-escaped when the page request is built.
     */
    private String searchName = "";
    /**
     * Set before leaving for another screen so the next refreshCustomerTable restores paging to
     * pageNumber once, then cleared.
     */
    private boolean reloadPending = false;
    /**
     * Last seen GlobalInfo.getAllowDistanceOrder() value; when the current value differs,
     * refreshCustomerTable rebuilds the table columns instead of only clearing rows.
     */
    int lastSyncKey = 0;

    /**
     * Filter lists from request 444; null until that reply arrives, and the spinner and search
     * handlers do nothing while it is null.
     */
    ReportFilterLists data;
    /**
     * Display texts for spNVBH, built from data.routes with an all entry at position 0.
     */
    private String[] lineNames;

    public static final int ACTION_DEFAULT_PAGE = 2;
    /**
     * Action log started by sendOrder and completed by onStaffResult when the 244 reply arrives.
     */
    ActionLog currentOrder;

    /**
     * Button action ids passed to the order confirm dialog: agree yields ACTION_ORDER, which sends
     * the order; deny yields ACTION_CONFIRM, which onItemAction passes to the base class.
     */
    private static final int ACTION_ORDER = 1;
    private static final int ACTION_CONFIRM = 2;

    /**
     * Computes todayText and the weekday labels once at construction; the label order must match
     * the +1 offset used with DateUtils.getWeekdayIndex().
     */
    public CustomerSaleListFragment() {
        Calendar today = Calendar.getInstance();
        todayText = DateUtils.getDateFormat().format(today.getTime());
        weekdayNames = new String[] {StringUtils.getString(R.string.TEXT_ALL),
                StringUtils.getString(R.string.TEXT_MONDAY),
                StringUtils.getString(R.string.TEXT_TUESDAY),
                StringUtils.getString(R.string.TEXT_WEDNESDAY),
                StringUtils.getString(R.string.TEXT_THURSDAY),
                StringUtils.getString(R.string.TEXT_FRIDAY),
                StringUtils.getString(R.string.TEXT_SATURDAY),
                StringUtils.getString(R.string.TEXT_SUNDAY)};
    }

    /**
     * Opens the customer detail screen (navigator code 203); update is passed as
     * updatePositionCustomer, true from the map icon and false from the update count. Does nothing
     * when cus is null.
     */
    private void openCustomerDetail(Customer cus, boolean update) {
        if (cus != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("customerDTO", cus);
            bundle.putString("shopId", shopId);
            bundle.putBoolean("updatePositionCustomer", update);
            switchFragment(bundle, 203, ScreenNavigator.getInstance());
        }
    }

    private void openPictureList() {
        Bundle bundle = new Bundle();
        switchFragment(bundle, 293, ScreenNavigator.getInstance());
    }

    private void openVisitList() {
        Bundle bundle = new Bundle();
        switchFragment(bundle, 306, ScreenNavigator.getInstance());
    }

    /**
     * Rebuilds the menu bar on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        setupMenu();
    }

    /**
     * Builds the picture and customer menu entries under this screen's access code; the customer
     * entry carries an extra value of 4 that is passed through unchanged.
     */
    private void setupMenu() {
        List<MenuItem> lsMenu = new ArrayList<>();
        lsMenu.add(new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
                ACTION_PICTURE, AccessCodes.ScreenCode.GSNPP_DSHINHANH));
        int graySalesmanPicPositionCenter = 4;
        lsMenu.add(new MenuItem(R.string.TEXT_CUSTOMER, R.drawable.menu_customer_icon,
                MENU_CUSTOMER, AccessCodes.ScreenCode.GSNPP_DSKHACHHANG,
                graySalesmanPicPositionCenter));

        onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_DSKHACHHANG, lsMenu.get(0), lsMenu.get(1));
    }

    /**
     * Fills spShop with one label per shop, restores shopIndex and sets shopId from that shop.
     * Because shopIndex already matches when onItemSelected compares it, the initial selection
     * sends no second 444 request. With no shops, the spinner is emptied and the table shows its
     * empty view.
     */
    private void bindShopSpinner() {
        if (data.shops != null && data.shops.size() > 0) {
            String lines[] = new String[data.shops.size()];
            int pos = 0;
            for (ShopTable row : data.shops) {
                if (!StringUtils.isEmpty(row.shopCode) && !StringUtils.isEmpty(row.shopName)) {
                    // Label is code and name joined, or whichever of the two is non-empty; for
                    // example code S01 and name Central give "S01 - Central".
                    lines[pos] = "" + row.shopCode + " - " + row.shopName;
                } else if (StringUtils.isEmpty(row.shopCode) && !StringUtils.isEmpty(row.shopName)) {
                    lines[pos] = row.shopName;
                } else if (!StringUtils.isEmpty(row.shopCode) && StringUtils.isEmpty(row.shopName)) {
                    lines[pos] = row.shopCode;
                } else {
                    lines[pos] = "";
                }
                pos++;
            }

            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    lines);
            spShop.setAdapter(staffAdapter);

            if (shopIndex < 0) {
                spShop.setSelection(0);
                shopIndex = 0;
            } else {
                spShop.setSelection(shopIndex);
            }

            // shopId is taken from the shop at the position the spinner is set to.
            shopId = "" + data.shops.get(shopIndex).shopId;
        } else {
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    new String[] {});
            spShop.setAdapter(staffAdapter);
            cusData.setLevel(0);
            cusData.getItems().clear();
            refreshCustomerTable();
        }
    }

    /**
     * Fills spNVBH from data.routes, first inserting an all entry with id 0 at the head of
     * data.routes itself when it is not there yet, so position 0 selects all and, for that entry,
     * sends staffId 0. With no routes, the spinner and table are emptied.
     */
    private void bindRouteSpinner() {
        if (data.routes != null && data.routes.size() > 0) {
            int lenLine = data.routes.size();
            // them dong tat ca
            ReportFilterLists d = new ReportFilterLists();
            ReportFilterLists.DashboardItem allitem = d.newItem();
            // The check is by name, so a second bind of the same data finds the entry already
            // inserted, adds nothing and reuses the lineNames array sized on the first bind.
            if (!data.routes.get(0).name.equalsIgnoreCase(StringUtils.getString(R.string.TEXT_ALL))) {
                lenLine = lenLine + 1;
                lineNames = new String[lenLine];
                allitem.setData(0L, StringUtils.getString(R.string.TEXT_ALL), "");
                data.routes.add(0, allitem);
            }
            int pos = 0;
            for (ReportFilterLists.DashboardItem row : data.routes) {
                if (!StringUtils.isEmpty(row.code) && !StringUtils.isEmpty(row.name) ) {
                    lineNames[pos] = row.code + " - " + row.name;
                } else if (StringUtils.isEmpty(row.code) && !StringUtils.isEmpty(row.name)) {
                    lineNames[pos] = row.name;
                } else if (!StringUtils.isEmpty(row.code) && StringUtils.isEmpty(row.name)) {
                    lineNames[pos] = row.code;
                } else {
                    lineNames[pos] = "";
                }
                pos++;
            }
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    lineNames);
            spNVBH.setAdapter(staffAdapter);
            // staffIndex -1 selects position 0; the spNVBH callback then sees a change from -1 and
            // requests page 1.
            if (staffIndex < 0) {
                spNVBH.setSelection(0);
            } else {
                spNVBH.setSelection(staffIndex);
            }
        } else {
            StringSpinnerAdapter staffAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    new String[] {});
            spNVBH.setAdapter(staffAdapter);
            cusData.setLevel(0);
            cusData.getItems().clear();
            refreshCustomerTable();
        }
    }

    /**
     * Looks up the filter controls through ViewAccessController, each tied to an action code under
     * the screen config loaded first, and registers this fragment as their listener; the clear
     * button and the table are looked up directly.
     */
    private void initViews(View v) {
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSKHACHHANG);
        spNVBH = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spNVBH,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvNVBH,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_NHANVIEN);

        ViewAccessController.getInstance().bindSpinnerSelection(spNVBH, this);

        spTuyen = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spTuyen,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TUYEN);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvTuyen,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TUYEN);

        ViewAccessController.getInstance().bindSpinnerSelection(spTuyen, this);

        ViewAccessController.getInstance().setupGoneView(v, R.id.tvMaKH,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_MAKH);

        ViewAccessController.getInstance().setupGoneView(v, R.id.tvCusNameAddress,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TENKH);
        edCustomer = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(v, R.id.edCustomer,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TENKH);

        btDelete = (Button) v.findViewById(R.id.btReText);
        btDelete.setOnClickListener(this);

        btSearch = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btSearch,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM);
        ViewAccessController.getInstance().bindClickListener(btSearch, this);

        tbCusList = (DMSTableView) v.findViewById(R.id.tbCusList);
        tbCusList.setListener(this);

        StringSpinnerAdapter weekDayAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                weekdayNames);
        spTuyen.setAdapter(weekDayAdapter);

        // Only on the very first creation is the weekday set to today; a recreated view keeps the
        // previously chosen routeIndex.
        if (firstLoad && data == null) {
            routeIndex = DateUtils.getWeekdayIndex() + 1;
        }
        spTuyen.setSelection(routeIndex);
        ViewAccessController.getInstance().setupGoneView(v, R.id.lnSearch,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM);

        spShop = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spShop,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(spShop, this);
        ViewAccessController.getInstance().setupGoneView(v, R.id.tvShop,
                AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_TIMKIEM_DONVI);

    }

    public static CustomerSaleListFragment newInstance(Bundle bundle) {
        CustomerSaleListFragment newFrag = new CustomerSaleListFragment();
        newFrag.setArguments(bundle);
        return newFrag;
    }

    /**
     * reloadTable runs before any rows are added so the header exists. On first creation it
     * requests the filter lists for the user's own shop; when data is already held, it rebinds the
     * spinners and table from the stored data instead of requesting them again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_customer_sale_list_fragment, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        this.activity.setScreenTitle(StringUtils.getString(R.string.TITLE_GSNPP_CUSTOMER_SALE_LIST));
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_CUSTOMER_LIST);
        initViews(view);
        reloadTable();
        if (firstLoad && data == null) {
            shopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
            requestCustomerList();
        } else {
            bindShopSpinner();
            bindRouteSpinner();
            refreshCustomerTable();
        }

        return view;
    }

    // requests the shop and staff lists for the selected shop
    private void requestCustomerList() {
        this.activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putString("shopId", shopId);
        bundle.putString("staffOwnerId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));

        bundle.putBoolean("order", true);

        bundle.putBoolean("isAll", true);
        bundle.putBoolean("isRequestFirst", firstLoad);
        bundle.putBoolean("isStaffOwnerId", false);

        // The reply is handled under code 444 in handleResponseData, which binds the spinners.
        this.sendRequest(bundle, 444, ScreenNavigator.getInstance());
    }

    /**
     * Redraws the table from cusData. Paging is reset to page 1 when pageNumber is -1, restored to
     * pageNumber once when reloadPending is set, and otherwise left as the paging control has it.
     */
    private void refreshCustomerTable() {
        int size = 0;
        /* get page number */
        if (pageNumber != -1) {
            if (reloadPending) {
                reloadPending = false;
                tbCusList.updatePaging(cusData.getLevel(), pageNumber);
            }
        } else {
            tbCusList.updatePaging(cusData.getLevel(), 1);
            pageNumber = tbCusList.getPagingControl().getCurrentPage();
        }
        // rebuild the table columns when the setting has changed
        if (lastSyncKey != GlobalInfo.getInstance().getAllowDistanceOrder()) {
            lastSyncKey = GlobalInfo.getInstance().getAllowDistanceOrder();
            tbCusList.clearAll();
            reloadTable();
        } else {
            tbCusList.clearRows();
        }

        // Row numbers continue across pages at 10 per page: on page 3, k starts at (3 - 1) * 10 +
        // 1 = 21.
        int k = (tbCusList.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (cusData.getItems() != null && cusData.getItems().size() > 0) {
            size = cusData.getItems().size();
            for (int i = 0; i < size; i++) {
                CustomerSaleRow row = new CustomerSaleRow(activity, this);
                ViewAccessController.getInstance().bindClickListener(row.mapImage, this);
                ViewAccessController.getInstance().bindClickListener(row.numUpdateView, this);
                ViewAccessController.getInstance().bindClickListener(row.customerView, this);
                // Each clickable view is tagged with its index in cusData's items so onClick can
                // find the item; the tag is the position within the page, not the row number k.
                row.mapImage.setTag(i);
                if (row.allowOrderImage != null) {
                    ViewAccessController.getInstance().bindClickListener(row.allowOrderImage, this);
                    row.allowOrderImage.setTag(i);
                }
                row.numUpdateView.setTag(i);
                row.customerView.setTag(i);
                row.bindRow(k, cusData.getItems().get(i));
                k++;
                tbCusList.addRow(row);
            }
        } else {
            tbCusList.showEmptyView();
        }

    }

    /**
     * Records the current setting so the first refresh rebuilds columns only if the setting has
     * changed since.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lastSyncKey = GlobalInfo.getInstance().getAllowDistanceOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMap: {
                // The tag set in refreshCustomerTable indexes the current page's items.
                int pos = (Integer) v.getTag();
                if (cusData != null) {
                    if (cusData.getItems().get(pos).customer != null) {
                        // reloadPending makes the table return to the same page when it is next
                        // redrawn.
                        reloadPending = true;
                        openCustomerDetail(cusData.getItems().get(pos).customer, true);
                    }
                }
                break;
            }
            case R.id.tvNumUpdate: {
                int pos = (Integer) v.getTag();
                if (cusData != null) {
                    if (cusData.getItems().get(pos).customer != null) {
                        // Only rows with at least one update open the detail screen, with update
                        // false.
                        if (cusData.getItems().get(pos).numUpdate > 0) {
                            reloadPending = true;
                            openCustomerDetail(cusData.getItems().get(pos).customer, false);
                        }
                    }
                }
                break;
            }
            case R.id.btReText:
                // Clears the text and staff filter, and sets routeIndex before moving spTuyen so
                // the weekday callback sees no change and sends no request; only a changed spNVBH
                // position triggers a reload.
                edCustomer.setText("");
                spNVBH.setSelection(0);
                routeIndex = DateUtils.getWeekdayIndex() + 1;
                spTuyen.setSelection(routeIndex);
                break;
            case R.id.btSearch:
                if (data != null && data.shops != null && data.routes != null
                        && data.shops.size() > 0 && data.routes.size() > 0) {
                    // firstLoad true and pageNumber -1 make the 203 reply take the new level and
                    // reset paging to page 1.
                    firstLoad = true;
                    pageNumber = -1;
                    searchName = edCustomer.getText().toString().trim();
                    routeIndex = spTuyen.getSelectedItemPosition();
                    // lay staffId
                    staffId = data.routes.get(spNVBH.getSelectedItemPosition()).id;
                    shopId = String.valueOf(data.shops.get(spShop.getSelectedItemPosition()).shopId);
                    DialogUtils.hideKeyboard(this.activity);
                    requestCustomerPage(1);
                }
                break;

            case R.id.ivAllowOrder: {
                // Confirming sends request 244, so the dialog is not shown without a network.
                if (!DialogUtils.isNetworkAvailable()) {
                    this.activity.showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
                    break;
                }
                int pos = (Integer) v.getTag();
                if (cusData != null && cusData.getItems().get(pos).customer != null) {
                    showOrderConfirm(cusData.getItems().get(pos));
                }
                break;
            }

            case R.id.tvCustomer: {
                int pos = (Integer) v.getTag();
                if (cusData != null) {
                    if (cusData.getItems().get(pos).customer != null) {
                        reloadPending = true;
                        // Saves the current page so the table can return to it.
                        pageNumber = tbCusList.getPagingControl().getCurrentPage();
                        openCustomerById(cusData.getItems().get(pos).customer.getCustomerIdAsString());
                    }
                }
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Builds the dialog text from three plain parts with the staff and customer names in the
     * user-name color between them. If the item's orderDate is today, the cancel texts and title
     * are used, otherwise the confirm texts. The item goes with the dialog and comes back as
     * modelData in onItemAction.
     */
    private void showOrderConfirm(CustomerListItem item) {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        String title;

        if (item.orderDate != null && todayText.equals(item.orderDate)) {
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_1),
                    ColorUtils.getColor(R.color.BLACK), 0);
            builder.append(item.staff.code + "-" + item.staff.name,
                    ColorUtils.getColor(R.color.COLOR_USER_NAME),
                    1);
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_2),
                    ColorUtils.getColor(R.color.BLACK), 0);
            builder.append(item.customer.customerCode + "-" + item.customer.customerName,
                    ColorUtils.getColor(R.color.COLOR_USER_NAME),
                    1);
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_3),
                    ColorUtils.getColor(R.color.BLACK), 0);
            title = StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_DHTX_0);
        } else {
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_DHTX_1),
                    ColorUtils.getColor(R.color.BLACK), 0);
            builder.append(item.staff.code + "-" + item.staff.name,
                    ColorUtils.getColor(R.color.COLOR_USER_NAME),
                    1);
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_DHTX_2),
                    ColorUtils.getColor(R.color.BLACK), 0);
            builder.append(item.customer.customerCode + "-" + item.customer.customerName,
                    ColorUtils.getColor(R.color.COLOR_USER_NAME),
                    1);
            builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_DHTX_3),
                    ColorUtils.getColor(R.color.BLACK), 0);
            title = StringUtils.getString(R.string.TEXT_CONFIRM_DHTX_0);
        }

        DialogUtils.showConfirmDialog(this, title, builder.build(),
                StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_ORDER,
                StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_CONFIRM, item);
    }

    /**
     * ACTION_ORDER arrives from the confirm dialog's agree button with the CustomerListItem as
     * modelData.
     */
    @Override
    public void onItemAction(int action, View v, Object modelData) {
        switch (action) {
            case ACTION_PICTURE:
                openPictureList();
                break;
            case ACTION_VISIT:
                openVisitList();
                break;
            case ACTION_ORDER:
                sendOrder((CustomerListItem) modelData);
                break;
            default:
                super.onItemAction(action, v, modelData);
                break;
        }
    }

    /**
     * Routes replies by request code: 444 carries the filter lists, 203 a page of customers, 244
     * the result of sending an order.
     */
    @Override
    public void handleResponseData(ResponseEvent modelEvent) {
        this.activity.hideLoading();
        ThreadState threadState = modelEvent.getThreadState();
        switch (threadState.requestCode) {
            case 444:
                data = (ReportFilterLists) modelEvent.getData();
                if (data != null) {
                    refreshSpinners();
                } else {
                    // A null reply clears the table and shows the empty view.
                    cusData.setLevel(0);
                    cusData.getItems().clear();
                    refreshCustomerTable();
                }
                break;
            case 203:
                ReportSelection cusForAdd = (ReportSelection) modelEvent.getData();
                // Items are replaced on each reply; the level is taken only on a new search, so
                // page changes and sorts keep the level from that search.
                cusData.setItems(cusForAdd.getItems());
                if (firstLoad) {
                    firstLoad = false;
                    pageNumber = -1;
                    cusData.setLevel(cusForAdd.getLevel());
                }
                refreshCustomerTable();
                break;
            case 244:
                // The current page is reloaded, then the action log is written from the request
                // data.
                requestCustomerPage(pageNumber);
                onStaffResult(threadState);
                break;
            default:
                super.handleResponseData(modelEvent);
                break;
        }
    }

    /**
     * Reads back the StaffCustomer sent in the 244 request. When exceptionOrderDate was set, the
     * log gets an end time, the current location and, if its objectId is empty or "0", the
     * staffCustomerId, and is updated; when it was null, the log is inserted as it stands. Does
     * nothing without a currentOrder.
     */
    private void onStaffResult(ThreadState ts) {
        if (currentOrder != null && ts != null) {
            StaffCustomer staff = (StaffCustomer) ((Bundle) ts.data)
                    .getSerializable("staffDTO");
            if (staff.exceptionOrderDate != null) {
                if (StringUtils.isEmpty(currentOrder.objectId) || "0".equals(currentOrder.objectId))
                    currentOrder.objectId = "" + staff.staffCustomerId;
                currentOrder.endTime = DateUtils.getCurrentDateTime();
                currentOrder.lat =
                        GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                currentOrder.lng =
                        GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                activity.updateActionLog(currentOrder);
            } else {
                activity.insertActionLog(currentOrder);
            }
        }
    }

    /**
     * Rebinds the shop spinner only on first load, so a 444 reply after a shop change keeps the
     * user's shop selection; the route spinner is rebound on every reply.
     */
    private void refreshSpinners() {
        if (firstLoad) {
            bindShopSpinner();
        }
        bindRouteSpinner();
    }

    /**
     * Sends request 244 with a StaffCustomer for the item's staff and customer, then starts
     * currentOrder with the start time and user for onStaffResult to finish. Skips items without
     * staff or customer.
     */
    private void sendOrder(CustomerListItem item) {
        if (item != null && item.staff != null && item.customer != null) {
            Bundle bundle = new Bundle();
            this.activity.showLoading();

            StaffCustomer staff = new StaffCustomer();
            staff.staffId = item.staff.staffId;
            staff.shopId = "" + item.staff.shopId;
            staff.customerId = item.customer.customerId;
            staff.staffCustomerId = item.staffCustomerId;
            // exceptionOrderDate is null when the order date is today and the current time
            // otherwise, matching the cancel or confirm text the dialog showed.
            if (item.orderDate != null && todayText.equals(item.orderDate))
                staff.exceptionOrderDate = null;
            else
                staff.exceptionOrderDate = DateUtils.getCurrentDateTime();

            bundle.putSerializable("staffDTO", staff);
            sendRequest(bundle, 244, ScreenNavigator.getInstance());

            currentOrder = new ActionLog();
            currentOrder.objectId = "" + item.staffCustomerId;
            currentOrder.customer = item.customer;
            currentOrder.shopId =
                    Long.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
            currentOrder.objectType = "5";
            currentOrder.startTime = DateUtils.getCurrentDateTime();
            currentOrder.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        }
    }

    /**
     * For request 244 it shows the common error message; other codes go to handleResponseData of
     * the base class.
     */
    @Override
    public void handleResponse(ResponseEvent modelEvent) {
        this.activity.hideLoading();
        switch (modelEvent.getThreadState().requestCode) {
            case 244:
                this.activity.showErrorMessage("" + StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
                break;
            default:
                super.handleResponseData(modelEvent);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle bundle) {
        switch (action) {
            case 169:
                // reset all filters and reload the lists
                if (isVisible()) {
                    this.activity.showLoading();
                    pageNumber = -1;
                    firstLoad = true;
                    shopIndex = -1;
                    routeIndex = DateUtils.getWeekdayIndex() + 1;
                    staffIndex = -1;
                    shopId = String.valueOf(
                            GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
                    tbCusList.resetSort();
                    requestCustomerList();
                }
                break;
            default:
                super.onBroadcastReceived(action, bundle);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Each spinner compares its position with the stored index and acts only on a change, so a
     * setSelection that restores the same position sends no request. A shop change requests new
     * filter lists; a staff or weekday change requests page 1 of customers.
     */
    @Override
    public void onItemSelected(AdapterView<?> spinner, View v, int pos, long id) {
        if (spinner == spShop) {
            if (data != null)
                if (shopIndex != spShop.getSelectedItemPosition()) {
                    shopIndex = spShop.getSelectedItemPosition();
                    searchName = "";
                    // During a first load the weekday chosen so far is kept; otherwise it returns
                    // to today.
                    if (!firstLoad || data == null)
                        routeIndex = DateUtils.getWeekdayIndex() + 1;
                    pageNumber = -1;
                    staffIndex = -1;
                    shopId = String.valueOf(data.shops.get(spShop.getSelectedItemPosition()).shopId);
                    requestCustomerList();

                }
        } else if (spinner == spNVBH) {
            if (data != null)
                if (staffIndex != spNVBH.getSelectedItemPosition() && !data.routes.isEmpty()) {
                    // Choosing a staff entry clears the name search and reapplies the current
                    // weekday.
                    edCustomer.setText("");
                    searchName = edCustomer.getText().toString().trim();
                    spTuyen.setSelection(routeIndex);
                    staffIndex = spNVBH.getSelectedItemPosition();
                    pageNumber = -1;
                    staffId = data.routes.get(spNVBH.getSelectedItemPosition()).id;
                    firstLoad = true;
                    requestCustomerPage(1);
                }
        } else if (spinner == spTuyen && data != null) {
            // Checks the spNVBH position so staffId can be read from data.routes.
            if (routeIndex != spTuyen.getSelectedItemPosition() && data.routes != null
                    && spNVBH.getSelectedItemPosition() >= 0
                    && spNVBH.getSelectedItemPosition() < data.routes.size()) {
                searchName = edCustomer.getText().toString().trim();
                routeIndex = spTuyen.getSelectedItemPosition();
                pageNumber = -1;
                staffId = data.routes.get(spNVBH.getSelectedItemPosition()).id;
                firstLoad = true;
                requestCustomerPage(1);
            }
        }
    }

    /**
     * Sends request 203 through ActionNavigator with the shop, weekday code, escaped name,
     * staffId, staff ids and table sort state; the customer code filter is always empty. Reads
     * data.staffIds, so the 444 reply must have set data first.
     */
    private void requestCustomerPage(int page) {
        this.activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putString("shopId", shopId);
        // routeIndex 0 sends the code for the all-days label.
        bundle.putString("line", DateUtils.toWeekdayCode(weekdayNames[routeIndex]));
        bundle.putString("cusCode", "");
        bundle.putString("cusName", StringUtils.escapeSql(searchName));
        bundle.putLong("staffId", staffId);
        bundle.putString("userId",
                "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        bundle.putString("lstStaffId", "" + data.staffIds);
        bundle.putSerializable("sortData", tbCusList.getSortState());
        this.sendRequest(bundle, 203,
                ActionNavigator.getInstance());
    }

    /**
     * Binds the header row and marks columns 2 and 3 as sortable with the values 1 and 2; called
     * at view creation and when the distance-order setting changes.
     */
    public void reloadTable() {
        CustomerSaleRow genaralRow = new CustomerSaleRow(activity, this);
        SparseArray<TableColumn> columns = new ColumnBuilder()
                .addSortableColumn(2, 1)
                .addSortableColumn(3, 2)
                .build();
        bindTableWithSparse(tbCusList, genaralRow, columns, this);
    }

    /**
     * Reloads the current page; requestCustomerPage reads the new sort state from the table.
     */
    @Override
    public void onSort(DMSTableView table, SortState state) {
        requestCustomerPage(pageNumber);
    }

    /**
     * Action 38 from a row opens the supervisor order screen and marks the table to return to its
     * page.
     */
    @Override
    public void onRowAction(int actionId, View view, Object data) {
        switch (actionId) {
            case 38:
                reloadPending = true;
                openSupervisorOrder((CustomerListItem) data);
                break;
            default:
                break;
        }
    }

    /**
     * A click reported by the table itself is taken as a page change: firstLoad is cleared so the
     * reply keeps the level, and the new page is requested.
     */
    @Override
    public void onRowClick(View view, Object data) {
        if (view == tbCusList) {
            firstLoad = false;
            pageNumber = tbCusList.getPagingControl().getCurrentPage();
            requestCustomerPage(pageNumber);
        }
    }

    /**
     * Opens screen 38 for the item's customer with the supervisor flag set.
     */
    private void openSupervisorOrder(CustomerListItem item) {
        String cusId = String.valueOf(item.customer.customerId);
        Bundle bundle = new Bundle();
        bundle.putString("cusID", cusId);
        bundle.putBoolean("supervisor", true);
        switchFragment(bundle, 38, ActionNavigator.getInstance());
    }

    /**
     * Opens screen 38 with only the customer id, without the supervisor flag.
     */
    public void openCustomerById(String cusId) {
        new ThreadState().listener = this;
        Bundle bundle = new Bundle();
        bundle.putString("cusID", cusId);
        switchFragment(bundle, 38, ActionNavigator.getInstance());
    }
}
