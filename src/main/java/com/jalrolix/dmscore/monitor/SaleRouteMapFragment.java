/*
 * Shows one sales staff member's route for the current day on a map, with customer markers, the
 * staff and device positions, the shop marker and an optional travel track. Loading runs as a
 * chain: onCreateView sends request 277 for the staff position and 353 for the shop, the 277 reply
 * stores routeResult and sends request 110, and the 110 reply fills routePlan and routeItems and
 * draws the markers. Each marker carries data that createView and onItemAction turn into a popup.
 * The check box shows or hides the track built from routeItems, and broadcast 169 clears the track
 * and requests the route again.
 */
package com.jalrolix.dmscore.monitor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.route.RouteItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.AnimatedImageView;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.kirin.R;
import com.jalrolix.map.BaseMapController;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.map.marker.ShopMarkerView;
import com.jalrolix.map.marker.UserOnMapView;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Hien thi ban do lo trinh NVBH
 */
public class SaleRouteMapFragment extends BaseMapFragment implements ViewFactory, CompoundButton.OnCheckedChangeListener {
    /**
     * Action codes stored with each marker in the map controller; createView and onItemAction
     * switch on them to choose which popup to build.
     */
    private static final int ROUTE_POINT_ACTION = 101;//điểm tuyến tren map
    private static final int VISIT_POINT_ACTION = 102;//điểm ghé thăm trên map
    private static final int SHOP_MARKER_ACTION = 103;//shop position

    /**
     * Read from the "staffDTO" argument in onCreate; its lat and lng are replaced by the last
     * tracked point when the route reply arrives, and the locate button centres on them.
     */
    ShopItem staff;//object dang xem lo trinh
    /**
     * Customer list from the route reply; customer markers hold indexes into its items, and
     * showCustomerPopup looks those indexes up here.
     */
    public ReportSelection routePlan;
    /**
     * Reply to request 277; drawRouteMarkers reads its positions, and it is set before request 110
     * is first sent by the load chain.
     */
    private GsnppContainer routeResult;

    // Cac bien cua DS khach hang
    int pointCount = 0;
    boolean routeRequested = false;
    /**
     * Running number given to visited customers in list order while markers are drawn; reset to 0
     * at the start of each pass.
     */
    private int ordinalNumber = 0;

    /**
     * Tracked positions from the route reply, drawn as the track when the check box is ticked;
     * null until that reply arrives and again after broadcast 169.
     */
    private List<RouteItem> routeItems = null;
    CheckBox showRouteCheckBox = null;

    /**
     * Shop record from reply 353, attached to the shop marker and read by the shop popup.
     */
    ShopTable shopInfo;//vi tri shop
    BitmapMarkerView locateView;//nut vi tri shop

    private void requestStaffInfo() {
        // The request takes an array of ids; here it holds only the viewed staff member, as a
        // string.
        String[] staffIds = new String[]{staff.staff.staffId + ""};

        Bundle data = new Bundle();
        data.putStringArray("staff_list", staffIds);

        // The reply is handled in handleResponseData case 277, which continues the chain by
        // calling openRouteScreen.
        sendRequest(data, 277, TbhvActionHandler.getInstance());
    }

    /**
     * Requests today's route under code 110 behind a loading indicator; the reply handler
     * dismisses the dialogs once the markers are drawn.
     */
    private void openRouteScreen() {
        activity.showLoading();

        routeRequested = true;

        // The route name is the weekday name at today's index, so the reply covers the current day
        // only.
        String currentRoute = AppConstants.getWeekdayNamesWithSuffix()[DateUtils.getCurrentDayIndex()];
        DebugLog.info("SaleRoute", "Tuyen hien tai: " + currentRoute);

        Bundle data = new Bundle();
        data.putString("staffId", "" + staff.staff.staffId);
        data.putString("shopId", "" + staff.staff.shopId);
        data.putBoolean("isFromRouteView", true);
        data.putString("line", currentRoute);
        data.putString("getWrongPlan", "1");

        sendRequest(data, 110, ActionNavigator.getInstance());
    }

    /**
     * The shop record is stored as marker data so that createView can build the shop popup when
     * the marker is tapped.
     */
    private void drawShopMarker(double lat, double lng) {
        mapController.addMarkerWithData(lat, lng, R.drawable.icon_shop2,
                BaseMapController.Anchor.CENTER, "", "", 0, 0, SaleRouteMapFragment.this, SHOP_MARKER_ACTION, shopInfo);
    }

    /**
     * Placed at staff.lat and staff.lng, which the route reply sets to the last tracked point, not
     * at the position read from routeResult.
     */
    private void drawStaffMarker() {
        addMarker(staff.lat, staff.lng, R.drawable.icon_map_position_pink, BaseMapController.Anchor.BOTTOM_CENTER, "", "", 0, 0);
    }

    /**
     * Adds one customer marker with a snippet and title; a negative customerIndex gives an empty
     * snippet, and showCustomerPopup later returns no popup for it.
     */
    private void drawMarker(double lat, double lng, int customerIndex, int visitStatus, String title, int markerId, BaseMapController.Anchor anchor) {
        String snippet = "";
        if (customerIndex >= 0) {
            CustomerListItem customer = routePlan.getItems().get(customerIndex);
            // When isOr is 0 the snippet is the route sequence, or "0" when that is empty; any
            // other isOr value shows "!".
            snippet = customer.isOr == 0 ? (!StringUtils.isNullOrEmpty(customer.routeSeq) ? customer.routeSeq : "0") : "!";
        }

        // The {index, visitStatus} pair is what createView and onItemAction get back when the
        // marker is tapped; index must stay a valid position in routePlan's items.
        mapController.addMarkerWithData(lat, lng, markerId, anchor, snippet, title, 0, 0,
                SaleRouteMapFragment.this, ROUTE_POINT_ACTION, new int[]{customerIndex, visitStatus});
    }

    /**
     * Draws a marker for each customer with positive coordinates, then the staff and device
     * positions, and joins all of them with one polyline in that order. Does nothing until the
     * route reply has set routePlan.
     */
    private void drawRouteMarkers() {
        if (routePlan == null) return;

        ordinalNumber = 0;

        ArrayList<LatLng> locations = new ArrayList<LatLng>();

        // pointCount starts at the item count and loses one for each item with isOr 1, whether
        // drawn or skipped; for example, 5 items with 2 such items give 3.
        pointCount = routePlan.getItems().size();
        for (int i = 0, size = pointCount; i < size; i++) {
            CustomerListItem item = routePlan.getItems().get(i);
            // Customers without a positive latitude and longitude get no marker and no polyline
            // point.
            if (!(item.customer.getLat() > 0 && item.customer.getLng() > 0)) {
                if (item.isOr == 1) {
                    pointCount--;
                }
                continue;
            }

            String title = null;

            // them ds toa do
            try {
                // LatLng rejects out-of-range values; the catch then shows a dialog and returns,
                // so markers already drawn stay and no polyline is drawn.
                locations.add(new LatLng(item.customer.getLat(), item.customer.getLng()));
            } catch (IllegalArgumentException e) {
                DebugLog.error("", "latlng invalid range");
                DialogUtils.showDialog(this.activity, getString(R.string.title_wrong_position),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                return;
            }

            // xu ly marker status
            if (!StringUtils.isNullOrEmpty(item.visitStartTime)) {
                // Danh so thu tu diem tren ban do
                if (ordinalNumber == 0) {
                    ordinalNumber = 1;
                } else {
                    ordinalNumber++;
                }
                // Only customers with a visit start time get a numbered title; for example, the
                // third such item in list order becomes "3.(code): time".
                title = ordinalNumber + ".(" + item.customer.customerCode + "): " + item.visitTimeText;
            }

            // Colour rule: isOr 1 is yellow whatever the visit state; visited closed or finished
            // is blue at the right position and red otherwise; visiting is orange; all others are
            // green.
            if (item.isOr == 1) {
                // The value passed in the visitStatus slot in every branch here is item.isOr, so
                // popups receive that flag in data[1].
                drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, title, R.drawable.icon_circle_yellow, BaseMapController.Anchor.CENTER);
            } else if ((item.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED || item.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) && item.rightPosition) {
                drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, title, R.drawable.icon_circle_blue, BaseMapController.Anchor.CENTER);
            } else if ((item.visitStatus == CustomerListItem.VisitStatus.VISITED_CLOSED || item.visitStatus == CustomerListItem.VisitStatus.VISITED_FINISHED) && !item.rightPosition) {
                drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, title, R.drawable.icon_circle_red, BaseMapController.Anchor.CENTER);
            } else {
                if (item.visitStatus == CustomerListItem.VisitStatus.VISITING) {
					/* dang vieng tham */
                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, title, R.drawable.icon_circle_orange, BaseMapController.Anchor.CENTER);
                } else {
                    drawMarker(item.customer.getLat(), item.customer.getLng(), i, item.isOr, title, R.drawable.icon_circle_green, BaseMapController.Anchor.CENTER);
                }
            }

            if (item.isOr == 1) {
                pointCount--;
            }
        }

        // Draw marker of staff
        if (routeResult.positions.size() > 0) {//vi tri staff
            // The staff marker and its polyline point appear only when the first position has
            // positive coordinates; the marker sits at staff.lat and staff.lng, while the polyline
            // uses this position.
            if (routeResult.positions.get(0).lat > 0 && routeResult.positions.get(0).lng > 0) {
                drawStaffMarker();

                locations.add(new LatLng(routeResult.positions.get(0).lat, routeResult.positions.get(0).lng));
            }
        }

        // The device's own location becomes the map centre and the last polyline point, but only
        // when both values are positive.
        double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();

        if (lat > 0 && lng > 0) {
            moveToLocation(lat, lng);
            locations.add(new LatLng(lat, lng));
        }

        drawPolyline(locations);
    }

    /**
     * Builds the tracked route with start, step and end icons; a single item gets only the start
     * icon because the first test wins, and null items draw nothing.
     */
    private void drawRouteInfo(List<RouteItem> items) {
        if (items != null) {
            BaseMapController.Route route = new BaseMapController.Route();
            route.maxZoom = Color.argb(100, 13, 187, 250);
            route.minZoom = 5;

            int size = items.size();

            for (int i = 0; i < size; i++) {
                RouteItem item = items.get(i);

                BaseMapController.RoutePoint point = new BaseMapController.RoutePoint();
                point.latitude = item.lat;
                point.longitude = item.lng;
                // The snippet gives time and accuracy in whole metres; the int cast truncates, so
                // an accuracy of 12.7 shows as 12m.
                point.snippet = String.format("%s: %s (%s: %sm)", StringUtils.getString(R.string.TEXT_TIME_ROUTE_INFO),
                        item.time, StringUtils.getString(R.string.TEXT_ACCURACY_ROUTE_INFO), (int) item.accuracy);

                if (i == 0) {
                    point.title = StringUtils.getString(R.string.TEXT_TITLE_ROUTE_INFO_START);
                    point.type = R.drawable.ico_start;
                } else if (i == size - 1) {
                    point.title = StringUtils.getString(R.string.TEXT_TITLE_ROUTE_INFO_END);
                    point.type = R.drawable.ico_end;
                } else {
                    point.title = StringUtils.getString(R.string.TEXT_TITLE_ROUTE_INFO);
                    point.type = R.drawable.ico_step;
                }
                route.points.add(point);
            }
            drawRoute(route);
        }
    }

    /**
     * data is the marker's {index, status} pair; a negative index returns null, so no popup
     * appears, and the popup reports back to this fragment through onItemAction.
     */
    private View showCustomerPopup(int[] data, boolean showOrdinalNumber) {
        int visitStatus = data[1];
        int customerIndex = data[0];
        if (customerIndex < 0) return null;

        UserOnMapView view = new UserOnMapView(activity, "", true);
        view.setListener(SaleRouteMapFragment.this);
        // pointCount is the value left by the last drawRouteMarkers pass.
        view.bind(routePlan.getItems().get(customerIndex), customerIndex, visitStatus, pointCount, null);

        addInfoView(view);
        return view;
    }

    /**
     * Returns the popup only when the shop has positive coordinates; otherwise it shows a message
     * and returns null, which also covers a shop reply that was null.
     */
    private View showShopPopup(ShopTable shopInfo) {
        if (shopInfo != null && shopInfo.latitude > 0 && shopInfo.longitude > 0) {
            ShopMarkerView shopPopup = new ShopMarkerView(activity, SaleRouteMapFragment.this);
            shopPopup.setInfo(shopInfo.shopName, shopInfo.shopCode, shopInfo.shopAddress);
            addInfoView(shopPopup);
            return shopPopup;
        } else {
            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
            return null;
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Dialogs, including the loading indicator, are dismissed before the base class handles
        // the reply.
        this.activity.dismissAllDialogs();
        super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // Request codes: 277 is the staff position, 110 the route and 353 the shop; each case runs
        // before the base class sees the same event.
        switch (event.getActionEvent().requestCode) {
            case 277://response vi tri staff
                routeResult = (GsnppContainer) event.getModelData();
                openRouteScreen();
                break;
            case 110://response lotrinh nv
                // The route reply is a list with the customer plan at index 0 and the tracked
                // positions at index 1.
                ArrayList arr = (ArrayList) event.getModelData();

                // Routes
                this.routePlan = (ReportSelection) arr.get(0);
                this.routeItems = (ArrayList<RouteItem>) arr.get(1);

                // An empty track leaves the staff position unchanged; otherwise the last tracked
                // point becomes the position used by the staff marker and the locate button.
                if (!this.routeItems.isEmpty()) {
                    staff.lat = this.routeItems.get(this.routeItems.size() - 1).lat;
                    staff.lng = this.routeItems.get(this.routeItems.size() - 1).lng;
                }

                zoomIn();
                drawRouteMarkers();
                activity.dismissAllDialogs();
                break;
            case 353: {//response vi tri shop
                shopInfo = (ShopTable) event.getModelData();

                // A null reply draws no shop marker, and a later showShopPopup then reports that
                // the shop can't be located.
                if (shopInfo != null) {
                    drawShopMarker(shopInfo.latitude, shopInfo.longitude);
                }
                break;
            }
            default:
                break;
        }
        super.handleResponseData(event);
    }

    @Override
    protected void onBroadcastReceived(int actionCode, android.os.Bundle param) {
        switch (actionCode) {
            // The route reloads only while the fragment is visible: the track is removed,
            // routeItems cleared and the box unticked before the new request, so the box doesn't
            // stay ticked for a dropped track.
            case 169:
                if (isVisible()) {
                    clearRoute();
                    routeItems = null;

                    if (showRouteCheckBox != null) showRouteCheckBox.setChecked(false);

                    openRouteScreen();
                }
                break;

            default:
                super.onBroadcastReceived(actionCode, param);
                break;
        }
    }

    @Override
    public void onItemAction(int code, View v, Object data) {
        switch (code) {
            case ROUTE_POINT_ACTION:
                showCustomerPopup((int[]) data, true);
                break;
            case VISIT_POINT_ACTION:
                showCustomerPopup((int[]) data, false);
                break;
            // Closing either kind of popup zooms the map back out.
            case UserOnMapView.CLICK_DELETE:
            case ShopMarkerView.CLICK_DELETE:
                zoomOut();
                break;
            default:
                super.onItemAction(code, v, data);
        }
    }

    /**
     * When ticked, a track already on the map is reset; otherwise one is drawn from routeItems if
     * the route reply has arrived, and with neither nothing is drawn. When unticked, the track is
     * cleared.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Hiển thị đường đi
            if (hasRoute()) {
                reset();
                mapController.enableInfoWindow();
            } else if (routeItems != null) {
                drawRouteInfo(routeItems);
                mapController.enableInfoWindow();
            }
        } else {
            // Xóa đường đi
            clearRoute();
            mapController.enableInfoWindow();
        }
    }

    /**
     * Adds the route check box at the top left of the map; ticking or unticking it calls this
     * fragment's onCheckedChanged.
     */
    private void addRouteCheckBox() {
        showRouteCheckBox = new CheckBox(activity);
        showRouteCheckBox.setButtonDrawable(R.drawable.checkbox2_selector);
        showRouteCheckBox.setText(StringUtils.getString(R.string.TEXT_SHOW_ROUTE));
        showRouteCheckBox.setPadding(DialogUtils.dpToPx(20), 0, 0, 0);
        showRouteCheckBox.setBackgroundResource(R.drawable.bg_white_rounded);
        showRouteCheckBox.setTextColor(Color.BLACK);
        showRouteCheckBox.setGravity( Gravity.CENTER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DialogUtils.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.topMargin = DialogUtils.dpToPx(5);
        params.leftMargin = DialogUtils.dpToPx(5);
        params.bottomMargin = DialogUtils.dpToPx(5);
        showRouteCheckBox.setLayoutParams(params);
        // This call replaces the 20dp left padding set earlier, so the box ends up with 40dp on
        // the left.
        showRouteCheckBox.setPadding(DialogUtils.dpToPx(40), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));

        showRouteCheckBox.setOnCheckedChangeListener(this);
        rootLayout.addView(showRouteCheckBox);
    }

    /**
     * Adds a 48dp button near the bottom right that centres the map on staff.lat and staff.lng,
     * which is the last tracked point once the route reply arrives.
     */
    private void addLocateButton() {
        AnimatedImageView input = new AnimatedImageView(activity);
        input.setBackgroundResource(R.drawable.custom_button_with_border);
        input.setScaleType(ImageView.ScaleType.FIT_CENTER);
        input.setImageResource(R.drawable.vtmap_ic_btn_gps);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.width = DialogUtils.dpToPx(48);
        params.height = DialogUtils.dpToPx(48);
        params.rightMargin = DialogUtils.dpToPx(60);
        params.bottomMargin = DialogUtils.dpToPx(5);
        input.setLayoutParams(params);
        input.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapController.setCenter(staff.lat, staff.lng);
            }
        });
        rootLayout.addView(input);
    }

    /**
     * The title reads the screen label, today's date as dd/MM/yyyy, a connecting label and the
     * staff name, with the date and the name in bold.
     */
    private SpannableTextBuilder buildTitle() {
        String currentDate = DateUtils.getCurrentDate("dd/MM/yyyy");

        SpannableTextBuilder title = new SpannableTextBuilder();
        title.append(StringUtils.getString(R.string.TITLE_VIEW_SALE_MAN_ROUTE_VIEW) + " ", ColorUtils.getColor(R.color.BLACK),
                Typeface.NORMAL);

        title.append(currentDate, ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);

        title.append(" " + StringUtils.getString(R.string.TEXT_OF_NVBH) + " ", ColorUtils.getColor(R.color.BLACK),
                Typeface.NORMAL);

        title.append(staff.staff.staffName, ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);
        return title;
    }

    @Override
    public void onClick(View v) {
        if (v == locateView) {
            showShopPopup(shopInfo);
        }
        super.onClick(v);
    }

    public static SaleRouteMapFragment newInstance(Bundle data) {
        SaleRouteMapFragment f = new SaleRouteMapFragment();
        f.setArguments(data);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = this.getArguments();
        if (args != null) {
            // buildTitle and the requests read staff directly, so the arguments bundle must hold a
            // ShopItem under "staffDTO", as passed through newInstance.
            staff = (ShopItem) args.getSerializable("staffDTO");
        }
    }

    /**
     * Access rules load before the screen is built; the map starts at the device location or a
     * fixed fallback point, then both requests are sent and the overlay controls added.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //set access for view
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_GSLOTRINH_LOTRINHBANHANG);

        setTitleInfo(buildTitle());

        double lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
        double lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();

        if (lat > 0 && lng > 0) {
            super.moveToLocation(lat, lng);
        } else {
            super.moveToLocation(10.729793d, 106.724388d);
        }

        // The staff request goes first because its reply starts the route request; the shop
        // request doesn't depend on it.
        requestStaffInfo(); //request vi tri staff
        requestShopInfo();//request vi tri shop

        showHelpOverlay();

        addLocateButton();
        addRouteCheckBox();

        return v;
    }

    //request vi tri shop
    void requestShopInfo() {
        Bundle data = new Bundle();
        // The shop id comes from the logged-in user's profile, not from the viewed staff member's
        // shopId.
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getShopInfo().getShopId());
        sendRequest(data, 353, ActionNavigator.getInstance());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View createView(int code, View v, Object data) {
        switch (code) {
            case ROUTE_POINT_ACTION: //route point
                return showCustomerPopup((int[]) data, true);
            case VISIT_POINT_ACTION: //visit point
                return showCustomerPopup((int[]) data, false);
            case SHOP_MARKER_ACTION: //shop point
                return showShopPopup(shopInfo);
            default:
                break;
        }
        return null;
    }
}
