/*
 * Shows a sales staff member's customer route for one weekday on a map and lets the user start a
 * customer visit from a marker. On creation it fixes the day spinner to today, sends request 110
 * for the route and 353 for the shop, and handleResponseData draws coloured customer markers, a
 * polyline through them and the shop marker when the replies arrive. Tapping a customer's info
 * view selects that customer and sends request 664. Its reply runs checkBeforeVisit, which either
 * shows a dialog because another visit is still open or records the daily log and routes to the
 * right screen through startVisit. routeData, selectedCustomer, visitOrder and needsReload are
 * shared across these callbacks, so the route must be loaded before any marker event is handled.
 */
package com.jalrolix.dmscore.customerinfo;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.XmlLogHelper;
import com.jalrolix.dmscore.view.control.MapImageButton;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.SpinerRoute;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.map.BaseMapController;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.map.marker.ShopMarkerView;
import com.jalrolix.map.marker.UserOnMapView;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves as marker listener (it passes itself to updateMarker), spinner listener and ViewFactory,
 * so createView builds the info views for the markers this class registers.
 */
public class RouteFragment extends BaseMapFragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, ViewFactory {
    /**
     * Event codes that menu items and markers send to onItemAction and createView; they must stay
     * distinct from each other and from the literal codes 101, 102, 1001 to 1003 and 2001 handled
     * in the same switches.
     */
    private static final int ADD_CUSTOMER_MENU = 10;
    private static final int LIST_ORDER_MENU = 11;
    private static final int ROUTE_MENU = 12;
    private static final int CUSTOMER_LIST_MENU = 13;
    private static final int VISIT_CUSTOMER_ACTION = 16;
    private static final int CONFIRM_ACTION = 14;
    private static final int CANCEL_ACTION = 15;
    private static final int SHOP_MARKER_ACTION = 17;
    public static final int PHOTO_MENU = 18;
    private static final int LOCK_STOCK_MENU = 19;

    /**
     * Shop record from the reply to request 353; drawShopMarker and createShopView do nothing
     * map-related while it is null.
     */
    ShopTable shopInfo;
    /**
     * The selected day's route; its item list is indexed by the marker index stored in each
     * marker's int array, so markers must be redrawn whenever it is replaced.
     */
    public ReportSelection routeData;
    /**
     * Recreated by every setupDaySpinner call; its selected position is the day that drawCustomers
     * and requestRouteInfo compare with today.
     */
    SpinerRoute daySpinner;
    StringSpinnerAdapter dayAdapter;
    MapImageButton mapHelper;
    /**
     * Map start point; onCreateView seeds it from the device location, and drawCustomers replaces
     * it with the first located customer only when either value is not positive.
     */
    double startLat;
    double startLng;
    /**
     * Device location captured in onCreateView; after drawing, the map moves here when both values
     * are positive.
     */
    double currentLat;
    double currentLng;

    /**
     * each time change day we a new spinner
     */
    private LinearLayout spinnerContainer;
    /**
     * Set in onItemAction case 1003 and read again when reply 664 arrives, so it must not be
     * cleared between the request and the reply.
     */
    public CustomerListItem selectedCustomer;

    /**
     * drawMarker tags each customer marker with customerMarkerCode; both codes are accepted by
     * createView and onItemAction, and the alt code passes zoom as false.
     */
    private final int customerMarkerCode = 101;
    private final int customerMarkerAltCode = 102;

    /**
     * full day name
     */
    private String[] dayNames = {StringUtils.getString(R.string.TEXT_MONDAY), StringUtils.getString(R.string.TEXT_TUESDAY), StringUtils.getString(R.string.TEXT_WEDNESDAY), StringUtils.getString(R.string.TEXT_THURSDAY), StringUtils.getString(R.string.TEXT_FRIDAY), StringUtils.getString(R.string.TEXT_SATURDAY), StringUtils.getString(R.string.TEXT_SUNDAY)};

    /**
     * Spinner labels, Monday first; positions 0 to 6 also index
     * AppConstants.getShortWeekdayLabels(), and each label must match a literal in toShortDayCode
     * or the day comparisons get an empty string.
     */
    private String[] dayShortNames = {"Thứ 2", "Thứ 3", "Thứ 4", "Thứ 5", "Thứ 6", "Thứ 7",
            "Chủ nhật"};

    /**
     * Starts as the number of route items and drops by one for each located out-of-route item
     * drawn on today's route; it is passed to every UserOnMapView. Example: 10 items, 2 located
     * with isOr 1, gives 8.
     */
    int customerCount = 0;
    /**
     * Set to true by requestRouteInfo; while true, onResume and onInfoWindowHidden rebuild the
     * spinner and redraw the route each time they run.
     */
    boolean needsReload = false;
    /**
     * -1 means no day has been recorded yet; onItemSelected treats that case differently from a
     * real change of day.
     */
    int selectedDay = -1;
    /**
     * Running visit number for today's started customers, reset before each redraw and each route
     * request.
     */
    private int visitOrder = 0;
    boolean firstLoad = true;
    /**
     * Staff group used when binding customer info views; refreshed by broadcast 169.
     */
    private GlobalInfo.RouteRestrictionChecker locationMode;

    public RouteFragment() {
        super();
        // Reads the staff group at construction time so info views built before any broadcast
        // still have a mode.
        locationMode = GlobalInfo.getInstance().getStaffGroup();
    }

    /**
     * refresh map and recreate
     */
    private void refreshViews() {
        // Zooms out and then back in, which the method comment describes as refreshing the map
        // before markers are drawn.
        zoomOut();
        zoomIn();
    }

    /**
     * get route data and draw markers
     */
    private void drawCustomers() {
        // Nothing is drawn until the reply to request 110 has set routeData.
        if (routeData == null) return;

        // Numbering restarts on every redraw, so visit numbers follow list order each time.
        visitOrder = 0;
        refreshViews();
        // Counts every route item, including those without coordinates, before out-of-route ones
        // are subtracted below.
        customerCount = routeData.getItems().size();

        ArrayList<LatLng> points = new ArrayList<>();
        for (int i = 0, s = routeData.getItems().size(); i < s; i++) {
            CustomerListItem item = (CustomerListItem) routeData.getItems().get(i);

            // Only customers with strictly positive latitude and longitude get a marker or a
            // polyline point; zero or negative values are treated as missing.
            if (item.customer.getLat() > 0 && item.customer.getLng() > 0) {
                // The first located customer becomes the start point only if the current start has
                // a non-positive coordinate.
                if (startLat <= 0 || startLng <= 0) {
                    startLat = item.customer.getLat();
                    startLng = item.customer.getLng();
                    setStartLocation(startLat, startLng);
                }
                // For any day other than today every located customer gets a plain green marker
                // with no visit number; the status colours below apply only when the spinner's day
                // code equals the short label at today's index.
                if (!toShortDayCode(dayShortNames[daySpinner.getSelectedPosition()]).equals(AppConstants.getShortWeekdayLabels()[DateUtils.getTodayIndex()])) {
                    drawCustomerMarker(item.customer.getLat(), item.customer.getLng(), i, 0, item.markerTitle, R.drawable.icon_circle_green, BaseMapController.Anchor.CENTER);
                } else {
                    String arContent = null;
                    // A customer with a start time gets the next number; both branches give 1 on
                    // the first hit, so three started customers read 1, 2, 3 in list order, e.g.
                    // "1.(C01): " followed by visitName.
                    if (!StringUtils.isEmpty(item.startTime)) {
                        if (visitOrder == 0) {
                            visitOrder = 1;
                        } else {
                            visitOrder++;
                        }
                        arContent = visitOrder + ".(" + item.customer.customerCode + "): " + item.visitName;
                    }

                    // Out-of-route customers are drawn yellow and removed from customerCount; isOr
                    // is passed as the marker type, so drawMarker labels them "!".
                    if (item.isOr == 1) { //khach hang ngoai tuyen
                        customerCount--;
                        drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_yellow, BaseMapController.Anchor.CENTER);
                    } else { //khach hang trong tuyen
                        // Closed or finished in-route visits are blue when a check is still
                        // pending, otherwise red.
                        if (item.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED || item.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) {
                            if (item.hasPendingCheck) {
                                //them hinh anh cho mau xanh duong dam
                                drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_blue, BaseMapController.Anchor.CENTER);
                            } else {
                                drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_red, BaseMapController.Anchor.CENTER);
                            }
                        } else {
                            // Unfinished in-route customers are orange while VISITING and green
                            // otherwise, whichever way hasPendingCheck is set.
                            if (item.hasPendingCheck) {
                                if (item.visitStatus == CustomerListItem.VisitStatus.VISITING) {
                                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_orange, BaseMapController.Anchor.CENTER);
                                } else {
                                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_green, BaseMapController.Anchor.CENTER);
                                }
                            } else {
                                if (item.visitStatus == CustomerListItem.VisitStatus.VISITING) {
                                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_orange, BaseMapController.Anchor.CENTER);
                                } else {
                                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, item.markerTitle, arContent, R.drawable.icon_circle_green, BaseMapController.Anchor.CENTER);
                                }

                            }
                        }
                    }
                }
                // Points are collected in route order for the polyline drawn after the loop.
                points.add(new LatLng(item.customer.getLat(), item.customer.getLng()));
            }
        }
        //chuyen den vi tri hien tai cua user
        if (currentLat > 0 && currentLng > 0)
            moveToLocation(currentLat, currentLng);

        // add marker shop
        if (shopInfo != null && shopInfo.latitude > 0 && shopInfo.longitude > 0)
            drawShopMarker();

        // Joins the located customers in list order; an empty list is passed when none are
        // located.
        drawPolyline(points);
    }

    /**
     * draw shop marker
     */
    private void drawShopMarker() {
        // The shop marker is placed at (latitude, longitude), and both values must be positive.
        // Otherwise a dialog is shown.
        if (shopInfo != null && shopInfo.latitude > 0 && shopInfo.longitude > 0) {
            // Registers the marker with this fragment and SHOP_MARKER_ACTION so that createView
            // builds a ShopMarkerView when it is tapped.
            super.updateMarker(addMarker(shopInfo.latitude, shopInfo.longitude,
                    R.drawable.icon_shop2, BaseMapController.Anchor.CENTER, "", "", 0, 0), this,
                    SHOP_MARKER_ACTION, shopInfo);
        } else {
            // drawCustomers checks the same condition before calling, so this dialog can only come
            // from the reply to request 353.
            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
        }
    }

    /**
     * request customer route of the selected day
     */
    private void requestRouteInfo() {
        // Resets numbering and sets needsReload, so the next resume or info-window close redraws
        // the route.
        visitOrder = 0;
        needsReload = true;
        Bundle data = new Bundle();
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaff().getStaffId()));
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        // selectedDay must be in 0 to 6 because it indexes the short weekday labels sent as the
        // route line.
        data.putString("line", AppConstants.getShortWeekdayLabels()[selectedDay]);
        data.putBoolean("isFromRouteView", true);
        // getWrongPlan is "1" only when the spinner shows today, matching the test that enables
        // status colours in drawCustomers.
        if (toShortDayCode(dayShortNames[daySpinner.getSelectedPosition()]).equals(AppConstants.getShortWeekdayLabels()[DateUtils.getTodayIndex()])) {
            data.putString("getWrongPlan", "1");
        } else {
            data.putString("getWrongPlan", "0");
        }
        // The reply is handled in handleResponseData case 110, which replaces routeData and
        // redraws.
        sendRequest(data, 110, ActionNavigator.getInstance());
    }

    public static RouteFragment newInstance(Bundle bundle) {
        RouteFragment f = new RouteFragment();
        f.setArguments(bundle);
        return f;
    }

    /**
     * Requires selectedCustomer to be set; onItemAction case 1003 sets it just before calling.
     * Reply 664 dismisses the dialogs and then runs checkBeforeVisit.
     */
    private void requestCustomerDetail() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("staffId", ""
                + GlobalInfo.getInstance().getProfile().getStaff().getStaffId());
        data.putString("shopId",
                GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        data.putString("cusID", selectedCustomer.customer.getCustomerIdAsString());
        data.putString("cusTypeID", "" + selectedCustomer.customer.getChannelTypeId());

        sendRequest(data, 664, ActionNavigator.getInstance());
    }

    /**
     * convert day of week
     *
     * @param longName display day
     * @return short day
     */
    private String toShortDayCode(String longName) {
        // Case-insensitive match of the Vietnamese spinner labels to short codes; any other input
        // returns an empty string.
        if ("Thứ 2".equalsIgnoreCase(longName)) {
            return "T2";
        } else if ("Thứ 3".equalsIgnoreCase(longName)) {
            return "T3";
        } else if ("Thứ 4".equalsIgnoreCase(longName)) {
            return "T4";
        } else if ("Thứ 5".equalsIgnoreCase(longName)) {
            return "T5";
        } else if ("Thứ 6".equalsIgnoreCase(longName)) {
            return "T6";
        } else if ("Thứ 7".equalsIgnoreCase(longName)) {
            return "T7";
        } else if ("Chủ nhật".equalsIgnoreCase(longName)) {
            return "CN";
        }
        return "";
    }

    /**
     * go to create order screen
     */
    private void openOrderScreen(CustomerListItem item) {
        // Bundle for screen 485; deviceId is sent as cashierStaffId and token as deliveryId, the
        // same mapping used by openVisitScreen, openCustomerDetail and openOrderDetail, and the
        // "customer add" key keeps the same spelling in each.
        String customerId = item.customer.getCustomerIdAsString();
        String customerCode = item.customer.getCustomerCode();
        String customerName = item.customer.getCustomerName();
        String customerAdd = item.customer.getStreet();
        int cusTypeId = item.customer.getChannelTypeId();
        int isOr = item.isOr;
        String cashierStaff = item.customer.deviceId;
        String deliveryStaffID = item.customer.token;

        Bundle b = new Bundle();
        b.putString("cusID", customerId);
        b.putString("cusCode", customerCode);
        b.putString("cusName", customerName);
        b.putString("customer add", customerAdd);
        b.putString("cashierStaffId", cashierStaff);
        b.putString("deliveryId", deliveryStaffID);
        b.putString("isOr", String.valueOf(isOr));
        b.putInt("cusTypeID", cusTypeId);
        b.putSerializable("CustomerListItem", item);
        switchFragment(b, 485, ActionNavigator.getInstance());
    }

    /**
     * go to create visit screen
     */
    private void openVisitScreen(CustomerListItem item) {
        // Opens screen 44 for a new visit with orderId "0" and state 0; openOrderDetail uses the
        // same screen with a real order id and state 3. routingId is sent only from here.
        Bundle b = new Bundle();
        b.putString("cusID",
                item.customer.getCustomerIdAsString());

        b.putString("cusName",
                item.customer.getCustomerName());
        b.putString("customer add",
                item.customer.getStreet());

        b.putString("cusCode",
                item.customer.getCustomerCode());
        b.putString("deliveryId", item.customer.token);
        b.putString("cashierStaffId",
                item.customer.deviceId);
        b.putString("orderId", "0");

        b.putInt("cusTypeID", item.customer.getChannelTypeId());
        b.putSerializable("suggestListOrder", null);
        b.putString("isOr", String.valueOf(item.isOr));
        b.putInt("state", 0);
        b.putLong("routingId", item.routingId);
        b.putSerializable("CustomerListItem", item);
        switchFragment(b, 44,
                ActionNavigator.getInstance());
    }

    /**
     * go to customer info screen
     *
     * @param customerId id of the customer
     */
    private void requestCustomerInfo(String customerId) {
        // Only the customer id is passed to screen 38.
        Bundle b = new Bundle();
        b.putString("cusID", customerId);

        switchFragment(b, 38,
                ActionNavigator.getInstance());
    }

    /**
     * go to customer list screen
     */
    private void openCustomerList() {
        // No arguments are passed; the target screen gets a null bundle.
        switchFragment(null, 11,
                ActionNavigator.getInstance());
    }

    private void openPhotoScreen() {
        switchFragment(null, 425, ActionNavigator.getInstance());
    }

    private void openLockStockScreen() {
        // Unlike the other screens here, this one is opened through SaleActionHandler rather than
        // ActionNavigator.
        switchFragment(null, 14, SaleActionHandler.getInstance());
    }

    /**
     * open info customer screen
     */
    private void openCustomerDetail(CustomerListItem item) {
        // Same fields as openOrderScreen, but sent to screen 73.
        String customerId = item.customer.getCustomerIdAsString();
        String customerCode = item.customer.getCustomerCode();
        String customerName = item.customer.getCustomerName();
        String customerAdd = item.customer.getStreet();
        int cusTypeId = item.customer.getChannelTypeId();
        int isOr = item.isOr;
        String cashierStaff = item.customer.deviceId;
        String deliveryStaffID = item.customer.token;

        Bundle b = new Bundle();
        b.putString("cusID", customerId);
        b.putString("cusCode", customerCode);
        b.putString("deliveryId", deliveryStaffID);
        b.putString("cashierStaffId", cashierStaff);
        b.putString("cusName", customerName);
        b.putString("customer add", customerAdd);
        b.putString("isOr", String.valueOf(isOr));
        b.putInt("cusTypeID", cusTypeId);
        b.putSerializable("CustomerListItem", item);
        switchFragment(b, 73,
                ActionNavigator.getInstance());
    }

    /**
     * open more about customer page
     */
    private void openCustomerPage(CustomerListItem item) {
        // Only the whole item is passed; the target reads everything it needs from it.
        Bundle b = new Bundle();
        b.putSerializable("CustomerListItem", item);
        switchFragment(b, 600, ActionNavigator.getInstance());
    }

    /**
     * open order like add visit customer
     */
    private void openOrderDetail(String orderId, CustomerListItem item) {
        Bundle b = new Bundle();
        b.putString("orderId", orderId);
        // The id is read from the customerId field directly instead of getCustomerIdAsString as
        // the other open methods do.
        b.putString("cusID", String.valueOf(item.customer.customerId));
        b.putString("cusCode", item.customer.customerCode);
        b.putString("customer add", item.customer.getStreet());
        b.putString("deliveryId", item.customer.token);
        b.putString("cashierStaffId", item.customer.deviceId);
        b.putString("cusName", item.customer.getCustomerName());
        b.putInt("cusTypeID", item.customer.getChannelTypeId());
        b.putInt("state", 3);
        b.putSerializable("CustomerListItem", item);
        switchFragment(b, 44,
                ActionNavigator.getInstance());
    }

    /**
     * open confirm screen before visit
     */
    private void openCustomerCheck(CustomerListItem item) {
        // Only the item is passed to screen 63.
        Bundle b = new Bundle();
        b.putSerializable("CustomerListItem", item);

        switchFragment(b, 63,
                ActionNavigator.getInstance());
    }

    /**
     * check whether the customer is not blocked for visiting
     */
    private boolean isVisitAllowed(CustomerListItem item) {
        // Writes routeData's value into the item's sort order before the test, so routeData must
        // be loaded; the result is true exactly when isBlocked is false.
        item.setSortOrder(routeData.getValue());
        if (!item.isBlocked) {
            return true;
        }
        return false;
    }

    /**
     * start visit customer
     */
    private void startVisit(CustomerListItem item) {
        // Out-of-route customers skip the check step; the flag is cleared before the item is
        // stored as the current customer.
        if (item.isOr == 1) {
            item.needsCheck = false;
        }
        // The current customer is stored before any screen opens, so checkBeforeVisit will treat
        // this customer as the open one on later taps.
        GlobalInfo.getInstance().getProfile().setCurrentCustomer(item);
        if (item.isOr == 0) {
            // In-route screen choice by priority: check when not blocked, customer page when not
            // blocked, order, edit, otherwise the plain visit screen; a blocked customer that
            // needs a check falls through to the later options.
            if (item.needsCheck && isVisitAllowed(item)) {
                openCustomerCheck(item);
            } else if (item.needsCustomerPage && isVisitAllowed(item)) {
                openCustomerPage(item);
            } else if (item.needsOrder) {
                openOrderScreen(item);
            } else if (item.needsEdit) {
                openCustomerDetail(item);
            } else {
                openVisitScreen(item);
            }
            // Finished and closed visits only update the header title and re-save the visit state.
            if (item.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) {
                activity.updateHeaderTitle(item.customer.customerCode, item.customer.customerName);
                saveVisitState(item);
            } else if (item.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED) {
                saveVisitState(item);
                activity.updateHeaderTitle(item.customer.customerCode, item.customer.customerName);
            } else if (item.visitStatus == CustomerListItem.VisitStatus.VISITING) {
                // An ongoing visit is re-saved and gets the visit menu; the close button is hidden
                // while any order, visit or check is pending.
                saveVisitState(item);
                activity.buildVisitMenu(item.customer.customerCode, item.customer.customerName);
                if (item.hasPendingOrder || item.hasPendingVisit || item.hasPendingCheck) {
                    activity.hideCloseButton();
                }
            } else {
                // A first visit builds the menu, saves a customer action, and marks the item
                // VISITING so the next entry takes the branch above.
                activity.buildVisitMenu(item.customer.customerCode, item.customer.customerName);
                activity.saveCustomerAction(item);
                item.visitStatus = CustomerListItem.VisitStatus.VISITING;
            }
        } else {
            // Out-of-route visits open either the edit screen or the visit screen, never the check
            // or order screens.
            if (item.needsEdit) {
                openCustomerDetail(item);
            } else {
                openVisitScreen(item);
            }
            if (item.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) {
                activity.updateHeaderTitle(item.customer.customerCode, item.customer.customerName);
            } else {
                activity.buildVisitMenu(item.customer.customerCode, item.customer.customerName);
            }
            // The close button is hidden for every out-of-route visit, whatever its status.
            activity.hideCloseButton();
            activity.removeSecondaryView();
            // Only a never-visited out-of-route customer gets a new customer action; any other
            // status re-saves the existing state.
            if (item.visitStatus == CustomerListItem.VisitStatus.NONE_VISIT) {
                activity.saveCustomerAction(item);
                item.visitStatus = CustomerListItem.VisitStatus.VISITING;
            } else {
                saveVisitState(item);
            }
        }
    }

    private void onVisitDone(CustomerListItem item) {
    }

    private void saveVisitState(CustomerListItem item) {
        // Copies the item's action id, customer fields, times, isOr, object type and routing id
        // into a new ActionLog, adds the staff name as note, the staff id and the profile
        // location, then stores it through the profile.
        ActionLog act = new ActionLog();
        act.actionLogId = item.actionLogId;
        act.customer.customerId = item.customer.customerId;
        act.customer.customerName = item.customer.customerName;
        act.customer.customerCode = item.customer.customerCode;
        act.customer.lat = item.customer.lat;
        act.customer.lng = item.customer.lng;
        act.customer.shop.VALUE_1 = item.value;

        act.startTime = item.startTime;
        act.endTime = item.endTime;
        act.isOr = item.isOr;
        act.note = GlobalInfo.getInstance().getProfile().getStaff().getStaffName();
        act.staffId = GlobalInfo.getInstance().getProfile().getStaff().getStaffId();
        act.lat = GlobalInfo.getInstance().getProfile().getLocation().getLat();
        act.lng = GlobalInfo.getInstance().getProfile().getLocation().getLng();
        act.objectType = item.getObjectType();
        act.routingId = item.routingId;
        GlobalInfo.getInstance().getProfile().saveAction(act);
    }

    /**
     * set day spinner position
     *
     * @param defSelection selected day index
     */
    private void setupDaySpinner(int defSelection) {
        // A fresh spinner is built on each call, so any earlier spinner's selection is dropped and
        // defSelection decides the day.
        daySpinner = new SpinerRoute(activity, 0);
        daySpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Disabled at the wrapper, click and inner-spinner level; the day is changed from code
        // through setSelection.
        daySpinner.setEnabled(false);
        daySpinner.setClickable(false);
        daySpinner.getSpinner().setEnabled(false);
        daySpinner.setMinimumWidth(110);

        daySpinner.setGravity(Gravity.CENTER_HORIZONTAL);
        dayAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, dayShortNames);
        // the spinner is display only, touches are consumed
        daySpinner.setOnTouchListener((v, event) -> {
            return true;
        });
        daySpinner.setRouteAdapter(dayAdapter);
        daySpinner.setSelection(defSelection);
        // Keeps selectedDay equal to the spinner position just set, which requestRouteInfo and
        // onItemSelected rely on.
        selectedDay = daySpinner.getSelectedPosition();
        // The previous container is removed first, so repeated calls leave one spinner on the map
        // instead of stacking them.
        if (spinnerContainer != null) {
            rootLayout.removeView(spinnerContainer);
        }
        // A full-size row aligned top-right puts the spinner in the map's top-right corner.
        spinnerContainer = new LinearLayout(rootLayout.getContext());
        spinnerContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);

        spinnerContainer.addView(daySpinner);
        spinnerContainer.setGravity(Gravity.TOP | Gravity.RIGHT);
        rootLayout.addView(spinnerContainer);
    }

    private void setStartLocation(double lat, double lng) {
        startLat = lat;
        startLng = lng;
        // Stores the point and moves the map there in one step so the two stay in sync.
        super.moveToLocation(startLat, startLng);
    }

    private View createCustomerView(int[] params, boolean zoom) {
        // params is the {index, type} array stored by drawMarker; a negative index returns null
        // and no info view is shown.
        int index = params[0];
        int type = params[1];

        if (index < 0) {
            return null;
        }
        UserOnMapView userView = new UserOnMapView(activity, "", false);
        userView.setListener(this);
        // Binds the route item at that index, so routeData must still be the list the markers were
        // drawn from.
        userView.bind((CustomerListItem) routeData.getItems().get(index), index, type, customerCount, locationMode);
        addInfoView(userView);
        return userView;
    }

    private void drawCustomerMarker(double lat, double lng, int index, int type,
                                    String title, int markerImg, BaseMapController.Anchor anchor) {
        // Passes null for the visit text, so these markers carry only the item's title.
        drawMarker(lat, lng, index, type, title, null, markerImg, anchor);
    }

    private void drawMarker(double lat, double lng, int index, int type,
                            String content, String title, int markerImg, BaseMapController.Anchor anchor) {
        // Type 0 markers keep their content text, or "0" when it is empty; any other type shows
        // "!". drawCustomers passes markerTitle in the content slot and the numbered visit text in
        // the title slot.
        if (type == 0) {
            if (StringUtils.isEmpty(content)) {
                content = "0";
            }
        } else {
            content = "!";
        }

        // Returns without adding a marker when the fragment has no activity.
        if (activity == null) {
            return;
        }
        // Each customer marker carries {index, type} under customerMarkerCode. createView and
        // onItemAction read the same array back to build the info view, so the order of its two
        // elements must not change.
        super.updateMarker(addMarker(lat, lng, markerImg, anchor, content, title, 0, 0), this,
                customerMarkerCode, new int[]{index, type});
    }

    private View createShopView() {
        // Returns null when shop info has not arrived, so no info view opens.
        if (shopInfo != null) {
            ShopMarkerView shopCustomer = new ShopMarkerView(activity, this);
            shopCustomer.setInfo(shopInfo.shopName, shopInfo.shopCode, shopInfo.shopAddress);
            addInfoView(shopCustomer);
            return shopCustomer;
        }
        return null;
    }

    /**
     * check for pending visit or pending order before go to screen
     *
     * @param item customer to visit
     */
    private void checkBeforeVisit(CustomerListItem item) {
        // The map is removed first; for an unfinished customer markStepsDone may set
        // currentStepIndex, and any value other than -1 stops here, while a finished visit forces
        // -1 so the checks below run.
        activity.removeMapFragment();
        if (!item.isVisitDone()) {
            activity.markStepsDone(item);
        } else {
            activity.currentStepIndex = -1;
        }

        if (activity.currentStepIndex != -1) {
            return;
        }

        // The open action and current customer are those stored by earlier startVisit or
        // saveVisitState calls in the profile.
        ActionLog currentAction = GlobalInfo.getInstance().getProfile().getCurrentAction();
        CustomerListItem curCus = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
        // Blocks when another customer is current and its action's visit state is non-zero, for an
        // in-route action whose objectType is not "1", or for an out-of-route action when
        // isCheckDisOrderFirstOut is on.
        if (!(curCus == null || currentAction == null || curCus.customer.customerId == item.customer.customerId)
                && (currentAction.isOr == 0 && !"1".equals(currentAction.objectType)
                && DateUtils.checkVisitState(currentAction.customer) != 0
                || (currentAction.isOr == 1 && GlobalInfo.getInstance().isCheckDisOrderFirstOut() && !"1".equals(currentAction.objectType) && DateUtils.checkVisitState(currentAction.customer) != 0))) {

            SpannableTextBuilder sb = new SpannableTextBuilder();
            // State 1 shows the allowed end time divided by 60, e.g. 1800 is shown as 30; state 2
            // shows getTimeMs(); any other non-zero state shows a fixed message.
            if (DateUtils.checkVisitState(currentAction.customer) == 1) {
                sb.appendColored(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                sb.appendColored(String.valueOf((int) (GlobalInfo.getInstance().getEndVisitAllowedTime() / 60L)), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                sb.appendColored(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            } else if (DateUtils.checkVisitState(currentAction.customer) == 2) {
                sb.appendColored(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_3), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                sb.appendColored(String.valueOf(GlobalInfo.getInstance().getTimeMs()), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                sb.appendColored(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_4), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            } else {
                sb.appendColored(StringUtils.getString(R.string.TEXT_ERR_END_VISIT_ALLOWED_TIME_5), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
            }

            DialogUtils.showConfirmDialog(activity, sb.build(), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
        } else if (curCus != null && currentAction != null
                && curCus.customer.customerId != item.customer.customerId && curCus.needsCheck
                && (curCus.visitStatus != CustomerListItem.VisitStatus.VISITED_CLOSED && curCus.visitStatus != CustomerListItem.VisitStatus.VISITED_FINISHED)) {
            // Second case: another customer is current, still needs a check and is neither closed
            // nor finished, so the user is told to finish that customer first, shown by code and
            // name.
            SpannableTextBuilder sb = new SpannableTextBuilder();
            sb.appendText(StringUtils.getString(R.string.TEXT_REQUIRE_VOTE_DISPLAY_OLD_CUSTOMER));
             if (!StringUtils.isEmpty(currentAction.customer.customerCode)) {
                sb.appendColored(" " + currentAction.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            sb.appendColored( " - " , ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            if (!StringUtils.isEmpty(currentAction.customer.customerName)) {
                sb.appendColored(currentAction.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
            }
            activity.showMessageDialog(sb.build());

        } else if (currentAction != null && currentAction.customer.customerId != item.customer.customerId && DateUtils.compareDate(currentAction.startTime, DateUtils.getCurrentDateTime()) == 0
                && StringUtils.isEmpty(currentAction.endTime)) {
            // if don't complete visiting don't go to order screen
            if (currentAction.isOr == 1) {
                //khong co thong bao khoa man hinh khi ban ngoai tuyen
                activity.setPendingRequest(
                        curCus.getObjectType(), "0", item, this);
            } else if (GlobalBaseActivity.isHighAccuracyGpsEnabled(currentAction.customer.getCustomerIdAsString())) {
                // Third case: another customer's action started today with no end time.
                // Out-of-route actions set a pending request without a dialog; with high-accuracy
                // GPS on for the open customer, a confirm dialog names it and its visit time.
                String visitTime = DateUtils.getVisitTimeText(currentAction.customer);
                SpannableTextBuilder sb = new SpannableTextBuilder();
                sb.appendColored(StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

                if (!StringUtils.isEmpty(currentAction.customer.customerCode)) {
                    sb.appendColored(" " + currentAction.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                }
                sb.appendColored(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                if (!StringUtils.isEmpty(currentAction.customer.customerName)) {
                    sb.appendColored(currentAction.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                }
                sb.appendColored(" "+StringUtils.getString(R.string.TEXT_IN)+" ", ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                sb.appendColored(DateUtils.formatVisitTime(currentAction.startTime, visitTime), ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                sb.appendColored(StringUtils.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                // Agree sends CONFIRM_ACTION with the item back to onItemAction, which sets a
                // pending request for the new customer.
                DialogUtils.showConfirmDialog(this, activity,
                        sb.build(),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE), CONFIRM_ACTION, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), CANCEL_ACTION, item, false, false);

            } else {
                // Without high-accuracy GPS the user only gets an info dialog naming the
                // unfinished customer, with no way to move on from here.
                SpannableTextBuilder sb = new SpannableTextBuilder();
                sb.appendColored(StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                if (!StringUtils.isEmpty(currentAction.customer.customerCode)) {
                    sb.appendColored(" " + currentAction.customer.customerCode, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                }
                sb.appendColored(" - ", ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);
                if (!StringUtils.isEmpty(currentAction.customer.customerName)) {
                    sb.appendColored(currentAction.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);

                }
                sb.appendColored(". "+StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
                DialogUtils.showConfirmDialog(activity,
                        sb.build(),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
            }
        } else {
            // Nothing blocks the move: a daily log entry is started only when the item has no
            // order id, and step mode is set before routing to the order or visit flow.
            if (StringUtils.isEmpty(item.orderId)) {
                saveDailyLog(item);
            }
            activity.isStepMode=true;
            // An existing order reopens in screen 44 with state 3; otherwise startVisit picks the
            // screen.
            if (!StringUtils.isEmpty(item.orderId)) {
                openOrderDetail(item.orderId, item);
            } else {

                startVisit(item);
            }
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Dialogs are dismissed before the base class handles the event.
        activity.dismissAllDialogs();
        super.handleResponse(event);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleResponseData(ResponseEvent event) {
        ThreadState state = event.getThreadState();
        switch (state.requestCode) {
            case 110:
                // Only the first ReportSelection is used; an empty reply list makes get(0) throw
                // IndexOutOfBoundsException.
                ArrayList<ReportSelection> list = (ArrayList<ReportSelection>) event.getData();
                routeData = list.get(0);
                drawCustomers();
                break;
            case 132:
                // The action and customer come from the request's thread state; the action is
                // saved and the log started before startVisit opens a screen.
                GlobalInfo.getInstance().getProfile().saveAction((ActionLog) state.actionLog);
                saveDailyLog((CustomerListItem) state.customerItem);
                startVisit((CustomerListItem) state.customerItem);
                break;
            case 664:
                activity.dismissAllDialogs();
                // An empty visit list removes the step keyed "6" from the activity's step menu.
                int visitNum = ((List) event.getData()).size();
                if (visitNum == 0) {
                    activity.removeMenuItem(activity.steps, "6");
                }
                // Unfinished customers lose the map here; checkBeforeVisit also removes it as its
                // first step.
                if (!selectedCustomer.isVisitDone()) {
                    activity.removeMapFragment();
                }
                checkBeforeVisit(selectedCustomer);
                break;
            case 353:
                // Drawing straight after assignment shows the dialog in drawShopMarker if the shop
                // has no positive coordinates.
                shopInfo = (ShopTable) event.getData();
                drawShopMarker();
                break;
            default:
                break;
        }
        // The base class receives every event after the local cases run.
        super.handleResponseData(event);
    }

    public void saveDailyLog(CustomerListItem item) {
        // Step mode is set even when the visit is already done and nothing is logged.
        activity.isStepMode = true;
        if (!item.isVisitDone()) { //if not done visit then save list step
            XmlLogHelper dailyLogHelper = XmlLogHelper.getInstance();
            // Staff id comes from an int preference, 0 when it is absent.
            dailyLogHelper.setStaffId(String.valueOf(GlobalInfo.getInstance().getPreferences().getInt("com.jalrolix.vinamilk.staffId", 0)));
            XmlLogHelper customerListHelper = XmlLogHelper.getInstance();
            // The stored content is wrapped in a Root element and given closing CustomerList and
            // DailyLog tags so that a day still being written can be parsed; xmlDoc is checked for
            // null before use.
            Document xmlDoc = customerListHelper.parseXml("<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><Root>" + DialogUtils.getInstance().getXmlContent() + "</CustomerList></DailyLog></Root>");
            NodeList customerList, dailyLog;
            int counter = 0;
            boolean isExistingCustomer = false;
            if (xmlDoc != null) {
                dailyLog = xmlDoc.getElementsByTagName("DailyLog");
                for (int i = 0; i < dailyLog.getLength(); i++) {
                    String date = customerListHelper.getElementText((Element) dailyLog.item(i), "Date");
                    // Only the DailyLog dated today is searched; the flag records that it exists,
                    // and counter counts earlier Customer entries for this customer id.
                    if (date.equals(DateUtils.getTodayString())) {
                        isExistingCustomer = true;
                        customerList = ((Element) dailyLog.item(i))
                                .getElementsByTagName("Customer");
                        for (int j = 0; j < customerList.getLength(); j++) {
                            String customerId = customerListHelper.getElementText((Element) customerList.item(j), "CustomerId");
                            if (customerId.equals(String.valueOf(item.customer.getCustomerIdAsString()))) {
                                counter++;
                            }
                        }
                        break;
                    }
                }
            }
            try {
                // Without today's log, old CustomerList and DailyLog elements are removed when
                // both tags appear in the content, then a new DailyLog with today's Date and an
                // open CustomerList is started.
                if (!isExistingCustomer) {
                    if (DialogUtils.getInstance().getXmlContent().contains("<CustomerList>") && DialogUtils.getInstance().getXmlContent().contains("<DailyLog>")) {
                        customerListHelper.removeElement("CustomerList");
                        customerListHelper.removeElement("DailyLog");
                    }
                    customerListHelper.startElement("DailyLog");
                    customerListHelper.addElement("Date", DateUtils.getTodayString(),
                            "", true);
                    customerListHelper.startElement("CustomerList");
                }
                // Opens a Customer entry with Primary set to isOr and Times one more than earlier
                // entries today, e.g. two earlier entries give 3; Steps is left open for later
                // step records.
                customerListHelper.startElement("Customer");
                customerListHelper.addElement("CustomerId", item.customer.getCustomerIdAsString(), "", true);
                customerListHelper.addElement("Primary", String.valueOf(item.isOr), "", true);
                customerListHelper.addElement("Times", String.valueOf(counter + 1), "", true);
                customerListHelper.startElement("Steps");
            } catch (Exception ee) {
                // Errors are logged and not rethrown, so the visit continues without a log entry.
                DebugLog.errorStackTrace("", ee);
            }
        }
    }

    /**
     * request shop info
     */
    void requestShopInfo() {
        Bundle data = new Bundle();
        data.putString("shopId",
                GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        // The reply is handled in handleResponseData case 353.
        sendRequest(data, 353, ActionNavigator.getInstance());
    }

    @Override
    protected void onBroadcastReceived(int broadcastId, Bundle data) {
        switch (broadcastId) {
            case 5:
                DebugLog.info("Location",
                        DateUtils.getCurrentDateTime()
                                + " Map: location changed: (lat-lng) "
                                + GlobalInfo.getInstance().getProfile().getLocation().getCurrentLat()
                                + " - "
                                + GlobalInfo.getInstance().getProfile().getLocation().getCurrentLng());
                double lat = GlobalInfo.getInstance().getProfile().getLocation().getCurrentLat();
                double lng = GlobalInfo.getInstance().getProfile().getLocation().getCurrentLng();
                // The update is skipped only when both coordinates are negative; any other pair,
                // including zeros, updates the location.
                if (lat < 0 && lng < 0) {
                } else {
                    updateCurrentLocation();
                }
                break;
            case 169:
                // Runs only while visible: refreshes the staff group, moves the spinner to today
                // and requests the route again.
                if (isVisible()) {
                    locationMode = GlobalInfo.getInstance().getStaffGroup();
                    daySpinner.setSelection(DateUtils.getTodayIndex());
                    requestRouteInfo();
                }
                break;
            default:
                super.onBroadcastReceived(broadcastId, data);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemAction(int event, View control, Object data) {
        switch (event) {
            // ADD_CUSTOMER_MENU opens the photo screen and LIST_ORDER_MENU the lock-stock screen;
            // ROUTE_MENU has no case here and goes to the superclass.
            case ADD_CUSTOMER_MENU:
                openPhotoScreen();
                break;
            case LIST_ORDER_MENU:
                openLockStockScreen();
                break;
            case CUSTOMER_LIST_MENU:
                openCustomerList();
                break;

            case 1003:
                // data is the route index from the info view; selecting a customer builds its step
                // list and then asks for details, and the visit flow continues in the reply to
                // request 664.
                int index = (Integer) data;
                selectedCustomer = (CustomerListItem) routeData.getItems().get(index);
                activity.currentCustomer = selectedCustomer;
                activity.buildStepList(selectedCustomer);
                requestCustomerDetail();
                break;
            case CONFIRM_ACTION:
                // Confirmation from checkBeforeVisit's dialog: sets a pending request for the new
                // customer with a null second argument.
                CustomerListItem item = (CustomerListItem) data;
                activity.setPendingRequest(
                        item.getObjectType(), null, item, this);
                break;
            case VISIT_CUSTOMER_ACTION:
                // Sets a pending request with "0" and starts the visit at once.
                item = (CustomerListItem) data;
                activity.setPendingRequest(
                        item.getObjectType(), "0", item, this);
                startVisit(item);
                break;
            case SHOP_MARKER_ACTION:
                createShopView();
                break;
            case PHOTO_MENU:
                // From the menu PHOTO_MENU opens screen 145, while createView opens screen 11 for
                // the same code.
                switchFragment(null, 145, ActionNavigator.getInstance());
                break;
            case LOCK_STOCK_MENU:
                switchFragment(null, 351, ActionNavigator.getInstance());
                break;
            // Marker taps rebuild the info view for the stored {index, type} array; the returned
            // view is not used here.
            case customerMarkerCode:
                createCustomerView((int[]) data, true);
                break;
            case customerMarkerAltCode:
                createCustomerView((int[]) data, false);
                break;
            // Both codes only zoom out.
            case 2001:
                zoomOut();
                break;
            case 1001:
                zoomOut();
                break;

            case 1002:
                // The index must still be valid for the current routeData.
                int i = (Integer) data;
                requestCustomerInfo(((CustomerListItem) routeData.getItems().get(i)).customer.getCustomerIdAsString());
                break;
            default:
                super.onItemAction(event, control, data);
                break;
        }
    }

    @Override
    public void onInfoWindowHidden() {
        super.onInfoWindowHidden();

        // Redraws only after a route request has set needsReload, rebuilding the spinner at
        // selectedDay.
        if (needsReload) {
            setupDaySpinner(selectedDay);
            drawCustomers();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Loads access rules for the route screen before the view is used.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_LOTRINH);
        // Start and current location both begin at the device location, so the map starts there
        // until a located customer replaces the start.
        startLat = currentLat = GlobalInfo.getInstance().getProfile().getLocation().getCurrentLat();
        startLng = currentLng = GlobalInfo.getInstance().getProfile().getLocation().getCurrentLng();
        hideHeader();
        // The first load builds today's spinner and requests both the route and the shop.
        if (firstLoad) {
            setupDaySpinner(DateUtils.getTodayIndex());
            requestRouteInfo();
            requestShopInfo();
        }
        showHelpOverlay();
        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position,
                               long id) {
        // daySpinner empty value
        if (view == null) {
            // Acts only when no item view is passed: the first call (selectedDay -1) or a repeat
            // of the same day just records the position, while a different day sends a new route
            // request.
            if (selectedDay != -1 && selectedDay != position) {
                selectedDay = position;
                requestRouteInfo();
            } else {
                selectedDay = position;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each menu item is registered with its own access code, so items the staff may not use
        // can be filtered by access.
        setMenuBar(this);
        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_LOTRINH,
                new BaseFragment.MenuItem(R.string.TEXT_PHOTO, R.drawable.menu_picture_icon, PHOTO_MENU, AccessCodes.ScreenCode.NVBH_DSHINHANH),
                new BaseFragment.MenuItem(R.string.TEXT_LOCK_DATE_STOCK, R.drawable.icon_lock, LOCK_STOCK_MENU, AccessCodes.ScreenCode.NVBH_CHOTKHO),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW, R.drawable.icon_add_new, ADD_CUSTOMER_MENU, AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_LIST_ORDER, R.drawable.icon_order, LIST_ORDER_MENU, AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map, ROUTE_MENU, AccessCodes.ScreenCode.NVBH_LOTRINH),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon, CUSTOMER_LIST_MENU, AccessCodes.ScreenCode.NVBH_BANHANG_DSKH)
        );
        activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_ROUTE));

        // A resume after a route request redraws from routeData, rebuilding the spinner so it
        // shows selectedDay.
        if (needsReload) {
            setupDaySpinner(selectedDay);
            drawCustomers();
        }
    }

    @Override
    public View createView(int eventType, View control, Object data) {
        // Returns the info view for marker codes; the two menu codes switch screens and return
        // null.
        switch (eventType) {
            case customerMarkerCode:
                return createCustomerView((int[]) data, true);
            case customerMarkerAltCode:
                return createCustomerView((int[]) data, false);
            case SHOP_MARKER_ACTION:
                return createShopView();
            case PHOTO_MENU:
                switchFragment(null, 11, ActionNavigator.getInstance());
                break;
            case LOCK_STOCK_MENU:
                switchFragment(null, 351, ActionNavigator.getInstance());
                break;

            default:
                break;
        }
        return null;
    }
}
