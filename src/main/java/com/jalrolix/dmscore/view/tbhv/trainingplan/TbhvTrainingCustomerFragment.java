/*
 * Shows the customers of one training plan day, lets the user start or resume a customer visit
 * from a row, and opens the plan or visit detail screens. onCreate takes the plan from the
 * fragment arguments. onCreateView then sets the title and menu, binds the views and sends request
 * 371. Its response comes back through handleResponseData, which stores the report and fills the
 * paged table and the totals. Row taps arrive in onRowAction, which checks the date, GPS
 * coordinates, distance and the profile's open action log; confirm-dialog and menu choices come
 * back through onItemAction.
 */
package com.jalrolix.dmscore.view.tbhv.trainingplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.training.entity.TrainingPlan;
import com.jalrolix.dmscore.training.model.CustomerVisitReport;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * man hinh DS khach hang trong training plan
 */
public class TbhvTrainingCustomerFragment extends BaseFragment implements RowListener {


    /**
     * Header labels, filled once in bindViews from the training plan: supervisor name, shop code
     * and staff name.
     */
    private TextView gsnppView;
    private TextView nppView;
    private TextView nvbhView;
    private VinamilkTableView customerTable;
    private LinearLayout totalLayout;
    private TextView totalTargetView;
    private TextView totalDoneView;
    private TextView totalApprovedView;
    /**
     * Read from the arguments in onCreate; every later method uses it without a null check, so the
     * arguments must carry it before onCreateView runs.
     */
    TrainingPlan trainingPlanItem;
    /**
     * Stays null until the request 371 response arrives; fillCustomerList is only called after it
     * is stored.
     */
    CustomerVisitReport customerListData;


    /**
     * Menu and dialog ids are negative so they stay apart from one another in onItemAction.
     */
    private final int customerListMenuId = -1;
    /**
     * onItemAction handles this id by opening the plan detail screen.
     */
    private final int needDoItMenuId = -2;

    //dialog
    private final int agreeButtonId = -3;
    /**
     * Both ids go to the confirm dialog in showVisitWarning; only agreeButtonId has a case in
     * onItemAction, so cancel just closes the dialog.
     */
    private final int cancelButtonId = -4;



    /**
     * Builds a white title from the result label, the day-of-cycle number, the word for day and
     * the plan date as dd/MM/yyyy, then hides the header and hands the title to the activity.
     */
    private void showResultTitle() {
        String day = DateUtils.getDayOfCycle(trainingPlanItem.parsedDate);
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getStringById(R.string.TITLE_RESULT_TRAINING), ColorUtils.getColorById(R.color.WHITE), 0);
        builder.append(" " + day, ColorUtils.getColorById(R.color.WHITE), 1);
        builder.append(" " + StringUtils.getStringById(R.string.TEXT_DAY), ColorUtils.getColorById(R.color.WHITE), 1);
        builder.append(" " + DateUtils.formatDate(trainingPlanItem.parsedDate, "dd/MM/yyyy"), ColorUtils.getColorById(R.color.WHITE), 1);
        hideHeader();
        activity.showTitle(builder);
    }

    /**
     * thiet lap menu
     */
    private void setupMenu() {
        // Registers this fragment as the menu listener and adds two items: the need-to-do item
        // under its own screen code, and the customer list item under this screen's code.
        setMenuBar(this);
        AccessCodes.ScreenCode screenCode = AccessCodes.ScreenCode.TBHV_HUANLUYEN_DSKHACHHANG;
        onMenuItemsAdded(screenCode,
                new MenuItem(R.string.TEXT_MENU_NEED_DO_IT,
                        R.drawable.icon_checkpoint,
                        needDoItMenuId,
                        AccessCodes.ScreenCode.TBHV_HUANLUYEN_CANTHUCHIEN),
                new MenuItem(R.string.TEXT_DS_CUSTOMER,
                        R.drawable.menu_customer_icon,
                        customerListMenuId,
                        screenCode)
        );

    }

    /**
     * tao view
     *
     * @param view
     */
    private void bindViews(View view) {
        // The view must be the one returned by the base onCreateView, because the ids are looked
        // up inside it.
        gsnppView = view.findViewById(R.id.tvGSNPP);
        gsnppView.setText(trainingPlanItem.getStaffNameGs());
        nppView = view.findViewById(R.id.tvNPP);
        nppView.setText(trainingPlanItem.getShopCode());
        nvbhView = view.findViewById(R.id.tvNVBH);
        nvbhView.setText(trainingPlanItem.getStaffName());
        customerTable = view.findViewById(R.id.tbCusList);
        // Table events come back to onRowAction through this listener.
        customerTable.setEventListener(this);
        totalLayout = view.findViewById(R.id.llTotal);
        // The three total labels are looked up inside totalLayout rather than the whole view.
        totalTargetView = totalLayout.findViewById(R.id.tvTotalTarget);
        totalDoneView = totalLayout.findViewById(R.id.tvTotalDone);
        totalApprovedView = totalLayout.findViewById(R.id.tvTotalApproved);
    }

    /**
     * dien thong tin chung
     */
    private void fillCustomerList() {
        // Row number of the first row on the current page, assuming ten rows per page: page 3
        // gives (3 - 1) * 10 + 1 = 21.
        int stt = (customerTable.getPagingControl().getCurrentPage() - 1)
                * 10 + 1;
        // Clearing first makes a reload, such as after broadcast 169, replace the rows rather than
        // add to them.
        customerTable.clearRows();
        // With an empty item list the table stays empty, but the totals below are still set.
        if (customerListData.items.size() > 0) {
            for (CustomerVisitReport.VisitItem customer : customerListData.items) {
                TBHVTrainingCustomerRow row = new TBHVTrainingCustomerRow(activity, this, trainingPlanItem);
                row.bind(stt, customer);
                stt++;
                customerTable.addRow(row);
            }
        }

        // The cast binds before the division, so the value is truncated to int first and then
        // integer-divided: 2,499,999 becomes 2,499 and anything under 1,000 shows as 0.
        int target = (int) customerListData.totalTarget / 1000;
        totalTargetView.setText(StringUtils.formatNumber(String.valueOf(target)));

        int done = (int) customerListData.totalDone / 1000;
        totalDoneView.setText(StringUtils.formatNumber(String.valueOf(done)));

        int approved = (int) customerListData.totalApproved / 1000;
        totalApprovedView.setText(StringUtils.formatNumber(String.valueOf(approved)));
    }

    /**
     * tao visit
     *
     * @param customer
     */
    private void createVisit(CustomerVisitReport.VisitItem customer) {
        // Nothing happens unless the customer is not yet visited and the plan date equals today,
        // so callers can call this without checking those first.
        if (!customer.visited &&
                DateUtils.compareDates(trainingPlanItem.parsedDate, DateUtils.getNowDate("yyyy-MM-dd")) == 0) {
            ActionLog actLog = new ActionLog();
            actLog.customer.customerId = customer.customerId;
            actLog.customer.customerCode = customer.customerCode;
            actLog.customer.customerName = customer.customerName;
            actLog.customer.setShopId(String.valueOf(trainingPlanItem.getShopId()));
            actLog.customer.lat = customer.lat;
            actLog.shopId = trainingPlanItem.getShopId();
            actLog.customer.lng = customer.lng;
            // The object id and type are fixed at "0", and isOr is 0.
            actLog.objectId = "0";
            actLog.objectType = "0";
            actLog.startTime = DateUtils.getCurrentDateTime();
            actLog.isOr = 0;
            actLog.customer.shop.distanceOrder = customer.distanceLimit;
            // The log's own position is the device location from the profile, while customer.lat
            // and customer.lng are the customer's stored coordinates.
            actLog.lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
            actLog.lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();
            // The log is saved to the profile before the insert is sent to the activity.
            GlobalInfo.getInstance().getProfile().saveActionLog(actLog);
            activity.sendInsertAction(actLog);
        }
    }

    /**
     * canh bao truoc khi tao mat dong ghe thang khac
     *
     * @param actionLog
     */
    private void showVisitWarning(ActionLog actionLog, CustomerVisitReport.VisitItem customer) {

        // The branch depends on the open log's customer id, passed as a string. The first branch
        // asks whether to end that visit and passes the tapped customer as the dialog extra, so
        // Agree reaches onItemAction with it. The other branch only shows an alert with no
        // listener, so no new visit is started.
        if(GlobalBaseActivity.isHighAccuracyGpsEnabled(actionLog.customer.getCustomerIdAsString())) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getStringById(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ColorUtils.getColorById(R.color.BLACK), 0);
            builder.append(" " + actionLog.customer.customerCode, ColorUtils.getColorById(R.color.BLACK), 1);
            builder.append(" - ", ColorUtils.getColorById(R.color.BLACK), 1);
            builder.append(actionLog.customer.customerName, ColorUtils.getColorById(R.color.BLACK), 1);
            builder.append(" " + StringUtils.getStringById(R.string.TEXT_IN) + " ", ColorUtils.getColorById(R.color.BLACK), 0);
            builder.append(DateUtils.formatTimeRange(actionLog.startTime, DateUtils.getVisitDate(actionLog.customer)), ColorUtils.getColorById(R.color.BLACK), 1);
            builder.append(StringUtils.getStringById(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ColorUtils.getColorById(R.color.BLACK), 0);
            DialogUtils.showConfirmDialog(this , activity, builder.build(),
                    StringUtils.getStringById(R.string.TEXT_BUTTON_AGREE), agreeButtonId,
                    StringUtils.getStringById(R.string.TEXT_BUTTON_CANCEL), cancelButtonId,
                    customer);

        } else {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getStringById(R.string.TEXT_VISITING_NOT_COMPLETED_1),
                    ColorUtils.getColorById(R.color.BLACK), 0);
            // An empty customer code or name is left out, but the " - " separator is always
            // appended.
            if (!StringUtils.isEmptyString(actionLog.customer.customerCode)) {
                builder.append(" " + actionLog.customer.customerCode, ColorUtils.getColorById(R.color.BLACK), 1);
            }
            builder.append(" - ", ColorUtils.getColorById(R.color.BLACK), 1);
            if (!StringUtils.isEmptyString(actionLog.customer.customerName)) {
                builder.append(actionLog.customer.customerName, ColorUtils.getColorById(R.color.BLACK), 1);
            }
            builder.append(". " + StringUtils.getStringById(R.string.TEXT_VISITING_NOT_COMPLETED_2),
                    ColorUtils.getColorById(R.color.BLACK), 0);
            DialogUtils.showAlertDialog(activity, builder.build(),
                    StringUtils.getStringById(R.string.TEXT_BUTTON_AGREE), null, false);
        }
    }

    /**
     * The bundle should carry the TrainingPlan under the key that onCreate reads.
     */
    public static TbhvTrainingCustomerFragment newInstance(Bundle arg) {
        TbhvTrainingCustomerFragment watchedCustomerFragment = new TbhvTrainingCustomerFragment();
        watchedCustomerFragment.setArguments(arg);
        return watchedCustomerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The key must match exactly, including its spelling; openVisitDetail and
            // openPlanDetail use the same key for their own arguments.
            trainingPlanItem = (TrainingPlan) bundle.getSerializable("tbhv gsnpp trainig plan item");
        }
    }

    /**
     * request getList
     */
    private void requestCustomerList() {
        // The loading indicator shown here is closed by dismissAllDialogs once a response arrives
        // in handleResponse or handleResponseData.
        activity.showLoading();
        Bundle data = new Bundle();
        data.putInt("staffOwnerId", GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getOwnerStaffId());
        data.putInt("staffId", trainingPlanItem.getStaffId());
        data.putInt("shopId", trainingPlanItem.getShopId());
        // The day is sent as yyyy-MM-dd, and the line name is derived from the same plan date's
        // day of cycle.
        data.putString("day", DateUtils.formatDate(trainingPlanItem.parsedDate, "yyyy-MM-dd"));
        data.putString("line", DateUtils.getLineName(DateUtils.getDayOfCycle(trainingPlanItem.parsedDate)));
        // Request code 371 is the one handleResponseData matches to fill the table.
        sendRequest(data, 371, TbhvActionHandler.getInstance());
    }

    /**
     * Passes the plan id, the raw plan date under "month", the staff name and the visit type, then
     * switches screens with code 372. The tapped customer goes under the same key that onCreate
     * uses for the plan.
     */
    private void openVisitDetail(CustomerVisitReport.VisitItem customer) {
        Bundle bundle = new Bundle();
        bundle.putLong("supTrainingPlanId", trainingPlanItem.getPlanId());
        bundle.putString("month", trainingPlanItem.getDateRaw());
        bundle.putString("staffName", trainingPlanItem.getStaffName());
        bundle.putSerializable("tbhv gsnpp trainig plan item", customer);
        bundle.putBoolean("visitType", customer.visitType);
        switchFragment(bundle, 372, TbhvActionHandler.getInstance());
    }

    private void openPlanDetail() {
        Bundle b = new Bundle();
        b.putSerializable("tbhv gsnpp trainig plan item", trainingPlanItem);
        // Code 269 opens the plan detail screen with the whole training plan.
        switchFragment(b, 269, TbhvActionHandler.getInstance());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_training_customer_list_view, container, false);
        // The inflated layout is passed to the base class as its container, and bindViews searches
        // the view that the base class returns.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_HUANLUYEN_DSKHACHHANG);
        // Both the title and bindViews read trainingPlanItem, so onCreate must have run first.
        showResultTitle();
        setupMenu();
        bindViews(view);
        // The request goes out last, so every view exists before fillCustomerList can run.
        requestCustomerList();
        return view;
    }

    @Override
    public void handleResponse(ResponseEvent data) {
        // Dialogs, the loading indicator among them, are dismissed after the base class handles
        // each response.
        super.handleResponse(data);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent data) {
        // Only code 371 is handled here: the report is stored and the table filled. Every other
        // code goes to the base class, and dialogs are dismissed either way.
        switch (data.getRequest().requestCode) {
            case 371:
                customerListData = (CustomerVisitReport) data.getData();
                fillCustomerList();
                activity.dismissAllDialogs();
                break;
            default:
                super.handleResponseData(data);
                break;
        }
        activity.dismissAllDialogs();
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle bundle) {
        super.onBroadcastReceived(action, bundle);
        switch (action) {
            // Reloads the list on action 169 only while this fragment is visible.
            case 169:
                if (isVisible()) {
                    requestCustomerList();
                }
                break;
            default:
                super.onBroadcastReceived(action, bundle);
                break;
        }
    }

    @Override
    public void onItemAction(int id, View view, final Object extra) {
        // Agree comes from the showVisitWarning dialog, whose extra is the tapped customer. A
        // visit is created for it (still subject to createVisit's own checks) and its detail is
        // opened. The need-to-do menu item closes popups and opens the plan detail, then falls
        // through to default, which does nothing.
        super.onItemAction(id, view, extra);
        switch (id) {
            case agreeButtonId:
                activity.setPendingRequest("0", "0", null, this);
                CustomerVisitReport.VisitItem customer = (CustomerVisitReport.VisitItem) extra;
                createVisit(customer);
                openVisitDetail(customer);
                break;
            case needDoItMenuId:
                DialogUtils.dismissPopups(activity);
                openPlanDetail();
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int action, View host, Object info) {
        // For action 370, a plan date other than today only opens the detail. A zero or negative
        // value in any of the four coordinates shows a message. Otherwise the open action log
        // decides the outcome: a visit still running, meaning its endTime is empty, at another
        // customer brings a warning, while the same customer's visit is reopened.
        switch (action){
            case 370:
                CustomerVisitReport.VisitItem customer = (CustomerVisitReport.VisitItem) info;
                // kiem tra la trong truong hop khong lam theo Plan thi k dc cap nhat
                if (DateUtils.compareDateStrings(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDateTime()) == 0) {
                    double lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getCurrentLatitude();
                    double lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getCurrentLongitude();
                    GeoPoint current = new GeoPoint(lat , lng);
                    GeoPoint cusLatLng = new GeoPoint(customer.lat , customer.lng);
                    if (!(lat > 0 && lng > 0 && customer.lat > 0 && customer.lng > 0)) {
                        activity.showMessageDialog(StringUtils.getStringById(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
                    } else {
                        ActionLog lastVisitActionLog = GlobalInfo.getInstance().getProfile().getOpenActionLog();
                        // For an unvisited customer within distanceLimit, a running visit at
                        // another customer shows the warning and the same customer reopens its
                        // detail. With no open log, or one that has an endTime, a new visit is
                        // created. Beyond the limit a message is shown.
                        if (!customer.visited) {
                            if (DialogUtils.calculateDistance(current , cusLatLng) <= customer.distanceLimit) {
                                if (lastVisitActionLog != null && StringUtils.isEmptyString(lastVisitActionLog.endTime)) {
                                    if (lastVisitActionLog.customer.customerId != customer.customerId) {
                                        // canh bao
                                        showVisitWarning(lastVisitActionLog, customer);
                                    } else {
                                        // ghe lan 2
                                        openVisitDetail(customer);
                                    }
                                } else if (lastVisitActionLog != null && !StringUtils.isEmptyString(lastVisitActionLog.endTime) || lastVisitActionLog == null) {
                                    // Chua co mat ghe -> tao mat ghe
                                    createVisit(customer);
                                    // createVisit's own check passes here, because the customer is
                                    // unvisited and the plan date was already found equal to
                                    // today.
                                    openVisitDetail(customer);
                                }
                            } else {
                                // Shown when the computed distance is over the customer's
                                // distanceLimit.
                                activity.showMessageDialog(StringUtils.getStringById(R.string.TEXT_DISTANCE_THAN));
                            }
                        } else {
                            // kiem tra GSNPP gh
                            if (lastVisitActionLog != null && StringUtils.isEmptyString(lastVisitActionLog.endTime)) {
                                // For an already visited customer, a running visit at a different
                                // customer brings the warning; in every other case the detail
                                // opens.
                                if (lastVisitActionLog.customer.customerId != customer.customerId
                                        && DateUtils.compareDateStrings(trainingPlanItem.getDateRaw(), DateUtils.getCurrentDateTime()) == 0) {
                                    // canh bao tao mat ghe 2
                                    showVisitWarning(lastVisitActionLog, customer);
                                } else {
                                    openVisitDetail(customer);
                                }
                            } else if (lastVisitActionLog != null && !StringUtils.isEmptyString(lastVisitActionLog.endTime) || lastVisitActionLog == null) {
                                // Reached when there is no open log or its endTime is set: the
                                // visited customer's detail is opened without creating a new log.
                                openVisitDetail(customer);
                            }
                        }
                    }
                } else {
                    // On any other day the row only opens the detail, and no visit is created.
                    openVisitDetail(customer);
                }
                break;
        }
    }

    /**
     * Left empty because row taps reach this fragment through onRowAction instead.
     */
    @Override
    public void onRowClick(View v, Object data) {

    }

    @Override
    public void onClick(View v) {
        // Click handling is left entirely to the base class.
        super.onClick(v);
    }
}
