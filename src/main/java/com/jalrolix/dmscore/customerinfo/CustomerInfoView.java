/*
 * Shows one customer's account screen: a load request with code 70 fills the shared customerInfo,
 * and bindCustomerInfo copies it into the text views, the monthly sales and quantity rows and the
 * recent-orders table. Clicks on the figures send request 315 or 316, and their responses open
 * full-screen popups; the dialogShowing flag allows only one popup at a time. Key-shop
 * registration is a chain of requests: 487 stores keyShopData and sends 433, and the 433 response
 * stores customerSummary, recomputes the synced flag and opens the register dialog. Actions 488
 * and 489 that reach onItemAction refresh or submit that data. A 489 response re-requests 488 so
 * the dialog shows the result and a success message.
 */
package com.jalrolix.dmscore.customerinfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.report.CategoryReportSet;
import com.jalrolix.dmscore.model.report.CustomerAccount;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.CustomerSummaryDTO;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.model.report.ProductAmount;
import com.jalrolix.dmscore.model.report.SyncBundle;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.sale.order.KeyShopRegisterView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Receives menu and dialog actions through onItemAction and paging clicks on the recent-orders
 * table through onRowClick; onRowAction is left empty.
 */
public class CustomerInfoView extends BaseFragment
        implements ItemClickListener, RowListener {
    /**
     * Action codes for onItemAction. setupMenu builds menu items with twelve, thirteen and
     * fourteen, while onItemAction only acts on ten to thirteen; any other value falls to its
     * default branch and does nothing.
     */
    public static final int OPTION_POSITION = 1;
    public static final int OPTION_PICTURE = 2;
    public static final int OPTION_INFO = 3;
    public static final int OPTION_FOUR = 4;
    public static final int OPTION_FIVE = 5;
    public static final int OPTION_TEN = 10;
    public static final int OPTION_ELEVEN = 11;
    public static final int OPTION_TWELVE = 12;
    public static final int OPTION_THIRTEEN = 13;
    public static final int OPTION_FOURTEEN = 14;
    public static final int OPTION_FIFTEEN = 15;
    public static final int OPTION_SIXTEEN = 16;
    /**
     * Stays GONE from onCreateView until bindCustomerInfo has a customer to show.
     */
    LinearLayout contentLayout;
    /**
     * Shown only when the loaded account has a non-empty program list; see updateSalesVisibility.
     */
    LinearLayout programDisplayLayout;
    /**
     * Holds a header row plus at most five recent orders; this fragment is its row listener.
     */
    private DMSTableView lastSalesTable;
    /**
     * The popup most recently built by showRegisterDialog or showProductListDialog; the btClose
     * click dismisses it.
     */
    private AlertDialog dialog;
    /**
     * saleInfo and amountInfo are hidden together when GlobalInfo says prices must not be shown.
     */
    private LinearLayout saleInfo;
    private TextView amountInfo;
    /**
     * skuText, salesInMonth and salesLast3Month are assigned in bindViews only for role types 1,
     * 10, 2, 3 and 7; bindCustomerInfo writes to them without a null check.
     */
    TextView customerName,
            customerAddress,
            customerPhone,
            customerMobile,
            customerType,
            customerContact,
            inforDynamic,
            skuText,
            orderInMonth,
            averageSales,
            salesInMonth,
            salesLast3Month,
            lastSalesGroup;
    TextView monthFirst,
            monthSecond, monthThird,
            registerKeyShop;
    /**
     * Quantity counterparts of the sales views; the month rows reuse the same month labels as the
     * sales rows.
     */
    private TextView monthFirstQuantity;
    private TextView monthSecondQuantity;
    private TextView monthThirdQuantity;
    private TextView averageQuantity;
    private TextView quantityInMonth;
    private TextView skuQuantity;
    private TextView orderInMonthQuantity;
    private TextView quantityLast3Month;
    /**
     * A TextView used as a tappable link; onClick opens the image screen for the loaded customer.
     */
    private TextView imageView;
    private TextView positionView;
    /**
     * Taken from the "cusID" argument and sent as "cusID" in every request this screen makes.
     */
    String customerCode;
    /**
     * Starts as an empty account, so the getCustomer() null checks in the click handlers can run
     * before response 70 replaces it.
     */
    CustomerAccount customerInfo = new CustomerAccount();
    /**
     * True until the first response 70 is handled. bindViews loads data only while it is true or
     * the global reload flag is set, and onResume rebinds cached data only when it is false.
     */
    private boolean firstLoad = true;
    /**
     * Sent as strings with request 70; onRowClick updates page from the table's paging control but
     * does not reload by itself.
     */
    int page = 1, numTop = 10;
    public boolean needsRefresh = false;
    /**
     * Read from the arguments and forwarded to the position, detail and image screens.
     */
    private boolean supervisor = false;
    /**
     * staffId is filled in onCreateView from the user profile and sent by openCustomerSurvey.
     */
    private String staffId, shopId;

    //for key shop
    private SyncBundle keyShopData;
    /**
     * Created lazily by refreshKeyShopDialog and reused for later refreshes.
     */
    KeyShopRegisterView registerKeyShopDialog ;

    /**
     * Last key-shop id, cycle and period received through actions 488 or 489; the 489 response
     * reuses them to request 488 again.
     */
    long keyShopId = 0;
    private long fromDate, toDate;
    String cycleId = "0";

    /**
     * Standard fragment factory; the bundle should carry "cusID" and may carry "supervisor".
     */
    public static CustomerInfoView newInstance(Bundle data) {
        CustomerInfoView f = new CustomerInfoView();
        f.setArguments(data);
        return f;
    }

    /**
     * Set by onClick before request 315 or 316 is sent, and read when the response builds the
     * popup, so it decides between quantity and sales columns.
     */
    private boolean showQuantity;

    /**
     * Reads the arguments once. A missing bundle leaves customerCode null and supervisor false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = this.getArguments();
        if (data != null) {
            customerCode = data.getString("cusID");
            supervisor = data.getBoolean(
                    "supervisor", false);
            DebugLog.info("Customer", "Customer code : " + customerCode);
        }
    }

    /**
     * Inflates the layout, lets the base fragment wrap it and hides the content until data
     * arrives. It then chooses the access-control screen and title by role type and calls
     * bindViews, which may start the first load. Role types outside 1, 10, 2, 3 and 7 get no
     * access config and no title from this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_customer_info, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);
        contentLayout.setVisibility(View.GONE);
        programDisplayLayout = (LinearLayout) view
                .findViewById(R.id.llProgrameDisplay);
        lastSalesTable = (DMSTableView) view.findViewById(R.id.tbLastSalesInfo);
        // handle action row click for paging
        lastSalesTable.setListener(this);
        saleInfo = (LinearLayout) view.findViewById(R.id.llSaleInfo);
        amountInfo = (TextView) view.findViewById(R.id.tvAmountInfo);
        hideHeader();
        // Role types 1 and 10 share one access screen code, role 2 has its own, and 3 and 7 share
        // a third.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 1
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 10) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH);
            activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_INFO));
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            // load config quyen view
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_THONGTINKH);
            activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_CUSTOMER_INFO));
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 7) {
            // load config quyen view
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_THONGTINNV);
            activity.setTitle(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_CUSTOMER_INFO));
        }
        // Stored as a string because it is sent as a bundle string in openCustomerSurvey.
        staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        bindViews(view);
        // Supervisor mode replaces the role-based title with its own text.
        if (supervisor) {
            setTitleText(StringUtils
                    .getString(R.string.TITLE_VIEW_CUSTOMER_INFO_GSNPP_TBHV));
        }
        return view;
    }

    /**
     * Looks up every view, registers this fragment as click listener on the tappable figures,
     * starts loading when needed and sets the register link's visibility. It reads the role type
     * again, so it relies on the same GlobalInfo profile as onCreateView.
     */
    private void bindViews(View view) {
        customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        customerAddress = (TextView) view.findViewById(R.id.tvCustomerAddressCusInfo);
        customerPhone = (TextView) view.findViewById(R.id.tvCustomerPhone);
        customerMobile = (TextView) view.findViewById(R.id.tvCustomerMobile);
        customerType = (TextView) view.findViewById(R.id.tvCustomerType);
        customerContact = (TextView) view.findViewById(R.id.tvCustomerContact);
        // Obtained through ViewAccessController with an action code rather than findViewById, so
        // the access configuration loaded in onCreateView applies to it; registerKeyShop is
        // handled the same way.
        inforDynamic = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvInforDynamic,
                AccessCodes.ActionCode.NVBH_THONGTINKHACHHANG_THUOCTINH);
        inforDynamic.setOnClickListener(this);
        registerKeyShop = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvRegisterKeyShop,
                AccessCodes.ActionCode.NVBH_THONGTINKHACHHANG_DANGKYKEYSHOP);
        registerKeyShop.setOnClickListener(this);
        orderInMonth = (TextView) view.findViewById(R.id.tvOrderInMonth);
        averageSales = (TextView) view.findViewById(R.id.tvAverageSales);
        // controls are bound with the access code of the current role
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 1
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 10) {
            skuText = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSKU,
                    AccessCodes.ActionCode.NVBH_THONGTINKHACHHANG_SKU);
            AccessCodes.ActionCode salesAccess = AccessCodes.ActionCode.NVBH_THONGTINKHACHHANG_DOANHSOTHEONGANH;
            salesInMonth = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSalesInMonth, salesAccess);
            salesLast3Month = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSalesLast3Month, salesAccess);
            quantityLast3Month = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvQuantityLast3Month, salesAccess);
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 7) {
            skuText = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSKU,
                    AccessCodes.ActionCode.GSNPP_THONGTINKH_SKU);
            AccessCodes.ActionCode salesAccess = AccessCodes.ActionCode.GSNPP_THONGTINKH_DOANHSO3THANG;
            salesInMonth = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSalesInMonth, salesAccess);
            salesLast3Month = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvSalesLast3Month, salesAccess);
            quantityLast3Month = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvQuantityLast3Month, salesAccess);
        }
        lastSalesGroup = (TextView) view.findViewById(R.id.tvLastSalesGroup);
        monthFirst = (TextView) view.findViewById(R.id.tvMonthFirst);
        monthSecond = (TextView) view.findViewById(R.id.tvMonthSecond);
        monthThird = (TextView) view.findViewById(R.id.tvMonthThird);
        monthFirstQuantity = (TextView) view.findViewById(R.id.tvMonthFirstQuantity);
        monthSecondQuantity = (TextView) view.findViewById(R.id.tvMonthSecondQuantity);
        monthThirdQuantity = (TextView) view.findViewById(R.id.tvMonthThirdQuantity);
        averageQuantity = (TextView) view.findViewById(R.id.tvAverageQuantity);
        quantityInMonth = (TextView) view.findViewById(R.id.tvQuantityInMonth);
        skuQuantity = (TextView) view.findViewById(R.id.tvSKUQuantity);
        // These two quantity fields get plain listeners, while their sales counterparts get
        // listeners later through bindClickListener in bindCustomerInfo.
        skuQuantity.setOnClickListener(this);
        quantityInMonth.setOnClickListener(this);
        orderInMonthQuantity = (TextView) view.findViewById(R.id.tvOrderInMonthQuantity);
        imageView = (TextView) view.findViewById(R.id.tvImage);
        imageView.setOnClickListener(this);
        positionView = (TextView) view.findViewById(R.id.tvPosition);
        positionView.setOnClickListener(this);
        // Without this check, every view recreation would refetch. Otherwise the view is filled
        // from cached customerInfo by onResume.
        if (firstLoad || GlobalInfo.isReloadCustomerInfo()) {
            activity.showLoading();
            loadCustomerInfo(customerCode);
        }
        updateRegisterVisibility();
    }

    /**
     * Rebuilds the menu on every resume. On a first load, response 70 binds the data instead, so
     * this rebind only runs when the fragment comes back with data already loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupMenu();
        if (!firstLoad && !GlobalInfo.isReloadCustomerInfo()) {
            bindCustomerInfo(customerInfo);
            bindLastSales();
        }
    }

    /**
     * Does nothing when the account or its customer is null, which leaves the content hidden.
     * Otherwise it fills every field, the program area and the recent orders, and then reveals the
     * content.
     */
    private void bindCustomerInfo(CustomerAccount customerInfo) {
        if (customerInfo != null && customerInfo.getCustomer() != null) {
            customerName
                    .setText(customerInfo.getCustomer().getCustomerCode() + " - "
                            + customerInfo.getCustomer().getCustomerName());
            // The address falls back in order: the address field, then "house - street" when both
            // parts exist, then whichever single part exists, then empty. For example house "12"
            // and street "Main" with no address gives "12 - Main".
            if (!StringUtils.isEmpty(customerInfo.getCustomer().address)) {
                customerAddress
                        .setText(customerInfo.getCustomer().address);
            } else if (!StringUtils.isEmpty(customerInfo.getCustomer().getHouseNumber())
                    && !StringUtils.isEmpty(customerInfo.getCustomer().getStreet())) {
                customerAddress.setText(customerInfo.getCustomer()
                        .getHouseNumber()
                        + " - "
                        + customerInfo.getCustomer().getStreet());
            } else if (!StringUtils.isEmpty(customerInfo.getCustomer().getHouseNumber())) {
                customerAddress.setText(customerInfo.getCustomer()
                        .getHouseNumber());
            } else if (!StringUtils.isEmpty(customerInfo.getCustomer().getStreet())) {
                customerAddress.setText(customerInfo.getCustomer()
                        .getStreet());
            } else {
                customerAddress.setText("");
            }
            customerPhone.setText(customerInfo.getCustomer().getPhone());
            customerMobile.setText(customerInfo.getCustomer().getMobiphone());

            // Shown as "code - name"; an account without a category gets an empty type line.
            if (customerInfo.getCategory() != null) {
                customerType.setText(customerInfo.getCategory().categoryCode + " - " + customerInfo.getCategory().categoryName);
            } else {
                customerType.setText("");
            }
            customerContact
                    .setText(customerInfo.getCustomer().getContactName());
            orderInMonth.setText(String.valueOf(customerInfo.orderCount));

            skuText.setText(String.valueOf(customerInfo.skuCount));
            skuText.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            // Click binding goes through ViewAccessController, so the access configuration can
            // decide whether the tap is wired.
            ViewAccessController.getInstance().bindClickListener(skuText,this);

            StringUtils.setNumberText(salesInMonth, customerInfo.salesInMonth);
            salesInMonth.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            ViewAccessController.getInstance().bindClickListener(salesInMonth,this);

            // The average uses only months one and two, divided by 2.0 to keep the fraction; for
            // example 300 and 500 give 400. Month three is shown below but left out of this
            // figure.
            StringUtils.setNumberText(averageSales,
                    (customerInfo.salesMonthOne + customerInfo.salesMonthTwo) / (double)2.0);
            // Each month row is built as a label "month N" followed by the formatted value, both
            // in black; one builder per row, recreated before each use.
            SpannableTextBuilder ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthOne
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.salesMonthOne), ColorUtils.getColor(R.color.BLACK), 1);
            monthFirst.setText(ss.build());
            ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthTwo
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.salesMonthTwo), ColorUtils.getColor(R.color.BLACK), 1);
            monthSecond.setText(ss.build());
            ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthThree
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.salesMonthThree), ColorUtils.getColor(R.color.BLACK), 1);
            monthThird.setText(ss.build());
            // Colored like the other tappable figures, since both open the sales-by-period popup.
            salesLast3Month.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            quantityLast3Month.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            ViewAccessController.getInstance().bindClickListener(salesLast3Month,this);
            ViewAccessController.getInstance().bindClickListener(quantityLast3Month,this);
            // Same two-month average for quantities, formatted with the "#,###.##" pattern; for
            // example 1234.5 and 2000 give 1617.25 before formatting.
            StringUtils.setTextValue(averageQuantity,
                    StringUtils.formatDecimal((customerInfo.quantityMonthOne + customerInfo.quantityMonthTwo) / (double)2.0, "#,###.##",'.',','));

            StringUtils.setTextValue(quantityInMonth,
                    StringUtils.formatDecimal(customerInfo.quantityInMonth, "#,###.##", '.',','));
            quantityInMonth.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));

            // The SKU count and order count appear in both the sales and the quantity sections.
            skuQuantity.setText(String.valueOf(customerInfo.skuCount));
            skuQuantity.setTextColor(ColorUtils.getColor(R.color.COLOR_USER_NAME));
            orderInMonthQuantity.setText(String.valueOf(customerInfo.orderCount));


            ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthOne
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.quantityMonthOne), ColorUtils.getColor(R.color.BLACK), 1);
            monthFirstQuantity.setText(ss.build());
            ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthTwo
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.quantityMonthTwo), ColorUtils.getColor(R.color.BLACK), 1);
            monthSecondQuantity.setText(ss.build());
            ss = new SpannableTextBuilder();
            ss.append(
                    StringUtils.getString(R.string.TEXT_MONTH)
                            + " "
                            + customerInfo.monthThree
                            + "  \t",
                    ColorUtils.getColor(R.color.BLACK), 0);
            ss.append(StringUtils.formatNumber(customerInfo.quantityMonthThree), ColorUtils.getColor(R.color.BLACK), 1);
            monthThirdQuantity.setText(ss.build());

            //Hien thi DS chuong trinh trung bay
            updateSalesVisibility();

            //Hien thi cac don hang gan day
            bindLastSales();
            // The content becomes visible only after all fields are filled.
            contentLayout.setVisibility(View.VISIBLE);
            // Price visibility comes from GlobalInfo and is applied again on every bind.
            if (!GlobalInfo.getInstance().isShowPrice()) {
                amountInfo.setVisibility(View.GONE);
                saleInfo.setVisibility(View.GONE);
            } else if (GlobalInfo.getInstance().isShowPrice()) {
                amountInfo.setVisibility(View.VISIBLE);
                saleInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the field customerInfo, not the bound parameter. A null program list leaves the
     * layout's visibility unchanged, and an empty list hides it.
     */
    private void updateSalesVisibility() {
        if (customerInfo != null) {
            if (customerInfo.getPrograms() != null) {
                if (customerInfo.getPrograms().size() > 0) {
                    programDisplayLayout.setVisibility(View.VISIBLE);
                } else {
                    programDisplayLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the table and adds a fresh header, then adds up to five order rows numbered from 1.
     * For example, eight orders give five rows and a caption built from the count 5. An empty list
     * hides both the table and the caption; a null list or null account hides only the caption.
     */
    private void bindLastSales() {
        lastSalesTable.clearAll();
        CustomerLastOrderRow header = new CustomerLastOrderRow(activity);
        bindTable(lastSalesTable, header);
        if (customerInfo != null) {
            if (customerInfo.lastOrders != null) {
                int lsize = 5;
                // Caps the count at five; a list of three orders gives three rows.
                lsize = customerInfo.lastOrders.size() > 5 ? 5 : customerInfo.lastOrders.size();
                if (lsize > 0) {
                    lastSalesGroup.setText(StringUtils.getString(R.string.TEXT_LIST)
                            + lsize + StringUtils.getString(R.string.TEXT_ORDERS_RECENTLY));
                    lastSalesGroup.setVisibility(View.VISIBLE);
                    for (int i = 0; i < lsize; i++) {
                        CustomerLastOrderRow row = new CustomerLastOrderRow(activity);
                        row.setClickable(true);
                        row.bind(customerInfo.lastOrders.get(i), i + 1);
                        lastSalesTable.addRow(row);
                    }
                } else {
                    lastSalesTable.setVisibility(View.GONE);
                    lastSalesGroup.setVisibility(View.GONE);
                }
            } else {
                lastSalesGroup.setVisibility(View.GONE);
            }
        } else {
            lastSalesGroup.setVisibility(View.GONE);
        }

    }

    /**
     * Builds three menu items, position, picture and info, with access codes that depend on the
     * role. For role types outside 1, 10, 2, 3 and 7, no items are added.
     */
    private void setupMenu() {
        setMenuBar(this);
        BaseFragment.MenuItem[] menus = new BaseFragment.MenuItem[3];
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 1
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 10) {
            menus[0] = new BaseFragment.MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map,
                    OPTION_TWELVE, AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH_VITRI);
            menus[1] = new BaseFragment.MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
                    OPTION_THIRTEEN, AccessCodes.ScreenCode.NVBH_DSHINHANH_HINHANHKH);
            menus[2] = new BaseFragment.MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
                    OPTION_FOURTEEN, AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH);
            onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH, menus);
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 7) {
            menus[0] = new BaseFragment.MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map,
                    OPTION_TWELVE, AccessCodes.ScreenCode.GSNPP_VITRI);
            menus[1] = new BaseFragment.MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
                    OPTION_THIRTEEN, AccessCodes.ScreenCode.GSNPP_HINHANH
            );
            menus[2] = new BaseFragment.MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
                    OPTION_FOURTEEN, AccessCodes.ScreenCode.GSNPP_THONGTINKH);
            onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_THONGTINKH, menus);
        }
    }

    /**
     * Handles menu options by switching screen, plus two key-shop actions whose data is a Bundle.
     * Action 489 stores the period and cycle fields and submits the chosen levels. Action 488
     * stores the same fields and requests the key-shop data again.
     */
    @Override
    public void onItemAction(int action, View control, Object data) {
        switch (action) {
            case OPTION_TEN:
                DialogUtils.hideKeyboard(getActivity());
                // Opens screen 157 through ScreenNavigator without arguments.
                switchFragment(null, 157,
                        ScreenNavigator.getInstance());
                break;
            case OPTION_ELEVEN:
                DialogUtils.hideKeyboard(getActivity());
                openCustomerDetail();
                break;
            case OPTION_TWELVE:
                DialogUtils.hideKeyboard(getActivity());
                openPosition();
                break;
            case OPTION_THIRTEEN:
                // Without a loaded customer there is nothing to show pictures for, so the action
                // is ignored.
                if (this.customerInfo.getCustomer() == null) {
                    break;
                }
                DialogUtils.hideKeyboard(getActivity());
                openImage(customerInfo.getCustomer());
                break;
            case 489:
                Bundle b = (Bundle) data;
                // The level list travels as a serializable under "lstLevelOfKeyShop" and is cast
                // back unchecked.
                ArrayList<KsRecord> lstLevelOfKeyShop = (ArrayList<KsRecord>) b.getSerializable("lstLevelOfKeyShop");
                cycleId = b.getString("cycleId");
                keyShopId = b.getLong("keyShopId");
                fromDate = b.getLong("fromDate");
                toDate = b.getLong("toDate");
                showKeyShopLevels(lstLevelOfKeyShop,cycleId);
                break;

            case 488:
                b = (Bundle) data;
                keyShopId = b.getLong("keyShopId");
                cycleId = b.getString("cycleId");
                fromDate = b.getLong("fromDate");
                toDate = b.getLong("toDate");
                requestKeyShopData(keyShopId, cycleId, fromDate, toDate);
                break;
            default:
                break;
        }
    }

    /**
     * Ignored until a customer is loaded. Otherwise it opens screen 107 through SaleActionHandler
     * with the customer and the supervisor flag.
     */
    private void openPosition() {
        if (customerInfo.getCustomer() == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("customerDTO",
                customerInfo.getCustomer());
        b.putBoolean("supervisor", supervisor);
        switchFragment(b, 107,
                SaleActionHandler.getInstance());
    }

    /**
     * Same guard as openPosition; it opens screen 42 with the customer and the supervisor flag.
     */
    private void openCustomerDetail() {
        if (customerInfo.getCustomer() == null) {
            return;
        }
        Bundle b = new Bundle();
        b.putSerializable("customerDTO",
                customerInfo.getCustomer());
        b.putBoolean("supervisor", supervisor);
        switchFragment(b, 42,
                ActionNavigator.getInstance());
    }

    /**
     * Has no null check of its own; both callers check getCustomer() first.
     */
    private void openImage(Customer customer) {
        Bundle b = new Bundle();
        b.putSerializable("customerDTO", customer);
        b.putBoolean("supervisor", supervisor);
        switchFragment(b, 148,
                ActionNavigator.getInstance());
    }

    /**
     * Builds the bundle for the order detail screen (code 44) from the order id and the loaded
     * customer. It reads getCustomer() without a check, so a customer must be loaded before
     * calling it. The "customer add" value is always "house - street", even when one part is
     * empty.
     */
    private void openOrderDetail(SaleOrder saleOrder) {
        Bundle b = new Bundle();
        b.putString("orderId",
                "" + saleOrder.saleOrderId);
        b.putString("cusID", String.valueOf(customerCode));
        b.putString("cusCode",
                customerInfo.getCustomer().customerCode);
        b.putString("customer add", customerInfo.getCustomer().getHouseNumber() + " - " + customerInfo.getCustomer().getStreet());
        b.putString("cusName", customerInfo.getCustomer().getCustomerName());
        b.putString("cusCode", customerInfo.getCustomer().customerCode);
        CustomerListItem item = new CustomerListItem();
        item.customer = customerInfo.getCustomer();
        b.putSerializable("CustomerListItem",
                item);
        // The detail screen receives state 1 together with a CustomerListItem that wraps the
        // loaded customer.
        b.putInt("state", 1);
        switchFragment(b, 44,
                ActionNavigator.getInstance());
    }

    /**
     * Only records the page the paging control now shows; the next load request sends it.
     */
    @Override
    public void onRowClick(View control, Object data) {
        if (control == lastSalesTable) {
            page = lastSalesTable.getPagingControl().getCurrentPage();
        }
    }

    /**
     * Routes taps by view id. The figure fields first set showQuantity and then send a report
     * request, unless a popup is already open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClose:
                if (dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.tvRegisterKeyShop:
                openRegisterKeyShop();
                break;
            case R.id.tvInforDynamic:
                openInforDynamic();
                break;
            case R.id.tvSKU: // so sku
                // dialogShowing stops a second request while a popup is open; the dismiss listener
                // clears it again.
                if (!dialogShowing) {
                    showQuantity = false;
                    openSkuRecords();
                }
                break;
            case R.id.tvSKUQuantity: // so luong sku
                if (!dialogShowing) {
                    showQuantity = true;
                    openSkuRecords();
                }
                break;
            // Both sales fields fall through to one branch and open the same by-period report; the
            // quantity pair below does the same with showQuantity set.
            case R.id.tvSalesLast3Month: // doanh so
            case R.id.tvSalesInMonth:
                showQuantity = false;
                if (!dialogShowing) {
                    openSalesByPeriod();
                }
                break;
            case R.id.tvQuantityLast3Month: // so luong
            case R.id.tvQuantityInMonth:
                showQuantity = true;
                if (!dialogShowing) {
                    openSalesByPeriod();
                }
                break;
            case R.id.tvImage:
                if (this.customerInfo.getCustomer() == null) {
                    break;
                }
                openImage(customerInfo.getCustomer());
                break;
            case R.id.tvPosition:
                openPosition();
                break;
            default:
                break;
        }
    }

    /**
     * Sends request 316 with the customer's own shop id and the user's staff id;
     * handleResponseData turns the result into the category popup. It needs a loaded customer.
     */
    private void openSalesByPeriod() {
        Bundle b = new Bundle();
        b.putString("cusID", customerCode);
        b.putString("shopId", "" + customerInfo.getCustomer().getShopId());
        b.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        sendRequest(b, 316, ActionNavigator.getInstance());
    }

    /**
     * Sends request 315 with the same parameters; the response opens the product list popup.
     */
    private void openSkuRecords() {
        Bundle b = new Bundle();
        b.putString("cusID", customerCode);
        b.putString("shopId", "" + customerInfo.getCustomer().getShopId());
        b.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        sendRequest(b, 315, ActionNavigator.getInstance());
    }

    /**
     * True from the moment a popup is shown until its dismiss listener runs; both show methods and
     * onClick check it.
     */
    boolean dialogShowing = false;

    /**
     * Despite its name, this builds a CategoryPopupView from the report, the quantity flag, the
     * current month and the three month labels. The popup sits in a full-screen themed dialog with
     * a transparent window, full width and wrapped height, centered.
     */
    private void showRegisterDialog(CategoryReportSet data, boolean showQuantity) {
        if (dialogShowing) {
            return;
        }
        AlertDialog.Builder viewBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CategoryPopupView popup = new CategoryPopupView(activity, data, showQuantity, customerInfo.currentMonth, customerInfo.monthOne, customerInfo.monthTwo, customerInfo.monthThree);
        viewBuilder.setView(popup.popupView);
        dialog = viewBuilder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        Window window = dialog.getWindow();
        // Alpha 0 makes the window background fully transparent, so only the popup's own layout is
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        // The flag is set just before show so that clicks arriving before dismissal are ignored.
        if (!dialog.isShowing()) {
            dialogShowing = true;
            dialog.show();
        }
    }

    /**
     * Same dialog setup as showRegisterDialog, but with a CustomerSaleInfoPopup that reads the
     * showQuantity field directly.
     */
    private void showProductListDialog(ArrayList<ProductAmount> list) {
        if (dialogShowing) {
            return;
        }
        AlertDialog.Builder viewBuilder = new AlertDialog.Builder(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        CustomerSaleInfoPopup popup = new CustomerSaleInfoPopup(activity, list, showQuantity, customerInfo.currentMonth);
        viewBuilder.setView(popup.popupView);
        dialog = viewBuilder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        if (!dialog.isShowing()) {
            dialogShowing = true;
            dialog.show();
        }
    }

    /**
     * Creates the register dialog on first use and shows it if hidden. Clearing the two window
     * flags lets the soft keyboard reach fields inside the dialog. justCreate is true only when
     * this call opened the dialog, and showRegisterData receives it with the current keyShopData.
     */
    private void refreshKeyShopDialog() {
            if (registerKeyShopDialog == null)
                registerKeyShopDialog = new KeyShopRegisterView(activity, this, StringUtils.getString(R.string.TEXT_REGISTER_KEY_SHOP_FULL));

        boolean justCreate = false;
        if (!registerKeyShopDialog.isShowing()) {
            registerKeyShopDialog.show();
            registerKeyShopDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            justCreate = true;
        }
            registerKeyShopDialog.showRegisterData(keyShopData, justCreate);

    }

    /**
     * Shows progress and sends request 489 with the chosen levels and cycle; its response sets
     * registerPending and requests the data again through 488.
     */
    private void showKeyShopLevels(ArrayList<KsRecord> lstLevelOfKeyShop, String cycleId) {
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("cusID", customerCode);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        data.putSerializable("lstLevelOfKeyShop", lstLevelOfKeyShop);
        data.putString("cycleId", cycleId);
        sendRequest(data, 489, ActionNavigator.getInstance());
    }

    /**
     * Set by the 489 response and cleared by the next 488 response, which shows the registration
     * success message.
     */
    boolean registerPending = false;

    /**
     * Resets synced to false, then checks the summary's second group against the key-shop results.
     * Each pair where the group type is 6 and the result type is "6" sets synced to true. A group
     * item with a non-empty value other than "0" whose code and name match a result sets synced
     * back to false and ends both loops. Example: item {A, X, "2"} with result {"6", A, X} gives
     * false; the same item with value "0" gives true. It needs both customerSummary and
     * keyShopData to be set.
     */
    private void updateRegisterState() {
        keyShopData.synced = false;
        // Index 1 is read, so the summary must hold at least two groups; with fewer groups, no
        // items or no results, synced stays false.
        if (customerSummary.groups.size() > 1 && customerSummary.groups.get(1).items.size() > 0 && keyShopData.results.size() > 0) {
            boolean br = false;
            for (int i = 0; i < customerSummary.groups.get(1).items.size(); i++) {
                for (int j = 0; j < keyShopData.results.size(); j++) {
                    if (customerSummary.groups.get(1).groupType == 6 && "6".equals(keyShopData.results.get(j).type)) {
                        keyShopData.synced = true;
                        if (!StringUtils.isEmpty(customerSummary.groups.get(1).items.get(i).value) && !"0".equals(customerSummary.groups.get(1).items.get(i).value))
                            if (customerSummary.groups.get(1).items.get(i).code.equals(keyShopData.results.get(j).code) && customerSummary.groups.get(1).items.get(i).name.equals(keyShopData.results.get(j).name)) {
                                keyShopData.synced = false;
                                br = true;
                                break;
                            }
                    }
                }
                if (br) break;
            }
        }

    }

    /**
     * Set by response 433 and read by updateRegisterState, so a 433 response must arrive before
     * any 488 response.
     */
    private CustomerSummaryDTO customerSummary;

    /**
     * The register link is shown for role type 1, or for any role when GlobalInfo's registration
     * setting equals 1; otherwise it is GONE. It runs at bind time and on broadcast 169.
     */
    private void updateRegisterVisibility() {
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 1
                || GlobalInfo.getInstance().getRegisterCthttm() == 1) {
            registerKeyShop.setVisibility(View.VISIBLE);
        } else {
            registerKeyShop.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the key-shop chain with request 487, sending the category id, the user's shop and
     * staff and the approved-keyshop setting; the response stores keyShopData and sends the survey
     * request.
     */
    private void openRegisterKeyShop() {
        // Needs a loaded category, because categoryId is sent with the request.
        if (customerInfo == null || customerInfo.getCategory() == null) {
            return;
        }
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle b = new Bundle();
        b.putString("cusID", customerCode);
        b.putString("cusTypeID", "" + customerInfo.getCategory().categoryId);
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        b.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        b.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
        sendRequest(b, 487, ActionNavigator.getInstance());
    }

    /**
     * Sends request 433, whose response stores customerSummary and opens the register dialog; it
     * is reached only from the 487 response.
     */
    private void openCustomerSurvey() {
        activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("staffId", staffId);
        bundle.putString("shopId", shopId);
        bundle.putString("cusID", customerCode);
        sendRequest(bundle, 433, ActionNavigator.getInstance());
    }

    /**
     * Opens screen 424 read-only for this customer; "isViewAll" carries this class's name, and the
     * other flags fix edit and spinner behavior on that screen.
     */
    private void openInforDynamic() {
        Bundle bundle = new Bundle();
        bundle.putString("cusID", String.valueOf(customerCode));
        bundle.putString("isViewAll", CustomerInfoView.class.getName());
        bundle.putBoolean("isEdit", false);
        bundle.putBoolean("allowSlectSpinner", true);
        bundle.putBoolean("oldCustomer", true);
        switchFragment(bundle, 424, ActionNavigator.getInstance());
    }

    /**
     * Sends request 70 with the current page and numTop as strings; handleResponseData binds the
     * result.
     */
    private void loadCustomerInfo(String customerId) {
        DebugLog.debug("CustomerInfoView", "getCustomerInfo " + customerId);
        Bundle b = new Bundle();
        b.putString("cusID", customerId);
        b.putString("page", "" + page);
        b.putString("numTop", "" + numTop);
        sendRequest(b, 70, ActionNavigator.getInstance());
    }

    /**
     * Hides the progress indicator for every response before handing it to the base class.
     */
    @Override
    public void handleResponse(ResponseEvent data) {
        activity.hideProgress();
        super.handleResponse(data);
    }

    @Override
    public void onRowAction(int action, View control, Object data) {

    }

    /**
     * Dispatches on the request code of the answered request. Each case casts the payload to the
     * type that request returns, so a code must keep pairing with its payload type.
     */
    @Override
    public void handleResponseData(ResponseEvent data) {
        switch (data.getRequest().requestCode) {
            case 316: {
                CategoryReportSet ret = (CategoryReportSet) data.getData();
                showRegisterDialog(ret, showQuantity);
                activity.hideProgress();
                break;
            }
            case 315: {
                ArrayList<ProductAmount> items = (ArrayList<ProductAmount>) data.getData();
                showProductListDialog(items);
                activity.hideProgress();
                break;
            }
            case 70: {
                // Replaces the cached account; firstLoad turns false only after binding, so
                // onResume rebinds from then on.
                customerInfo = (CustomerAccount) data.getData();
                bindCustomerInfo(customerInfo);
                firstLoad = false;
                activity.hideProgress();
                logWaitTimeEvent(ScreenCode.NVBH_CHITIETKHACHHANG, data.getRequest());
                // When a reload was requested globally, the flag is cleared here and the freshly
                // loaded customer is published as the selected one.
                if (GlobalInfo.isReloadCustomerInfo()) {
                    GlobalInfo.setReloadCustomerInfo(false);
                    GlobalInfo.setSelectedCustomer(customerInfo.getCustomer());
                }
                break;
            }
            case 487: {
                // Stores the key-shop data and continues the chain with request 433 before any
                // dialog is shown.
                keyShopData = (SyncBundle) data.getData();
                openCustomerSurvey();
                activity.hideProgress();
                break;
            }
            case 488: {
                // Only the three lists are copied into the existing keyShopData, keeping the rest
                // of it from response 487.
                keyShopData.signatures = ((SyncBundle) data.getData()).signatures;
                keyShopData.attachments = ((SyncBundle) data.getData()).attachments;
                keyShopData.results = ((SyncBundle) data.getData()).results;
                updateRegisterState();
                refreshKeyShopDialog();
                activity.hideProgress();
                // Only a 488 that follows a 489 submission shows the success message and closes
                // the loading dialog.
                if (registerPending) {
                    activity.showMessage(StringUtils.getString(R.string.TEXT_REGISTER_KEYSHOP_SUCCESS));
                    registerPending = false;
                    DialogUtils.dismissLoading(activity);
                }
                break;
            }
            case 433: {
                customerSummary = (CustomerSummaryDTO) data.getData();
                updateRegisterState();
                refreshKeyShopDialog();
                break;
            }
            case 489: {
                // After a submission, the key-shop data is reloaded with the stored id, cycle and
                // period, and the customer list fragment, if present, has its filter reset and
                // skipNextSelection cleared.
                registerPending = true;
                requestKeyShopData(keyShopId, cycleId, fromDate, toDate);
                CustomerListFragment clf = (CustomerListFragment) findFragment(DialogUtils.getFragmentTag(CustomerListFragment.class));
                if (clf != null) {
                    clf.skipNextSelection = false;
                    clf.resetFilter();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows progress only when none is showing, then sends request 488 with the key-shop id,
     * cycle, period and approved-keyshop setting.
     */
    private void requestKeyShopData(long keyShopId, String cycleId, long fromDate, long toDate) {
        if (!activity.isLoading())
            activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("cusID", customerCode);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        data.putLong("keyShopId", keyShopId);
        data.putString("cycleId", cycleId);
        data.putLong("fromDate", fromDate);
        data.putLong("toDate", toDate);
        data.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
        sendRequest(data, 488, ActionNavigator.getInstance());
    }

    /**
     * Broadcast 169 reloads the account only while the fragment is visible and has a customer
     * code; the register link visibility is updated in every case. Other codes go to the base
     * class.
     */
    @Override
    public void onBroadcastReceived(int actionCode, Bundle extras) {
        switch (actionCode) {
            case 169:
                if (isVisible() && !StringUtils.isEmpty(customerCode)) {
                    activity.showLoading();
                    loadCustomerInfo(customerCode);
                    DialogUtils.dismissLoading(activity);
                }
                //update register view
                updateRegisterVisibility();
                break;
            default:
                super.onBroadcastReceived(actionCode, extras);
                break;
        }
    }
}
