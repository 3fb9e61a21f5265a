/*
 * Shows a supervisor's map of staff positions and, for one chosen staff member, that person's
 * planned customer visits for today. A route request (code 262) fills the spinner with an "all"
 * entry plus one entry per route item, and its response draws the staff markers. Choosing a staff
 * entry or pressing the popup action sends a plan request (264), and its response draws visited
 * and unvisited customer markers. Spinner position p maps to route item p-1, so selectedPosition
 * and routeData must stay in step. The flags staffSelected, shopSelected, staffFiltered and
 * skipCameraMove are shared by all handlers and decide which popup reopens and whether the camera
 * moves after a refresh.
 */
package com.jalrolix.dmscore.view.tbhv.supervise;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.monitor.StaffMapPopup;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpinerRoute;
import com.jalrolix.dmscore.view.control.TextRowAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.map.BaseMapController.Anchor;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.map.marker.ShopMarkerView;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Vector;

/**
 * MH Tuyến bán hàng GS map
 *
 */
public class SuperviseGsnppMapFragment extends BaseMapFragment implements AdapterView.OnItemSelectedListener, ViewFactory {

    /**
     * Latest plan response from request 264. drawVisitMarkers may append selectedVisit to its
     * items.
     */
    ShopListResponse visitList;
    /**
     * Latest route response from request 262. It stays null until the first response arrives, and
     * onResume uses that null to decide whether to request it.
     */
    RouteData routeData;
    /**
     * Set only by the response to request 353.
     */
    private ArrayList<ShopTable> shopList;
    /**
     * Customer last opened by showVisitShop. It is cleared when the spinner changes or a
     * MODE_SHOP_LIST marker is tapped.
     */
    private ShopItem selectedVisit;
    private LinearLayout spinnerContainer;
    private TextRowAdapter spinnerAdapter;
    private SpinerRoute routeSpinner;
    /**
     * Spinner position: 0 is the "all" entry and n > 0 is route item n-1. showRouteShop writes
     * index + 1 here to keep that mapping.
     */
    private int selectedPosition = 0;

    // current position
    private double myLatitude;
    private double myLongitude;
    /**
     * First valid coordinate seen. The camera jumps to a marker only while these are still <= 0.
     * onCreateView seeds them from the profile location, so a valid own location stops that jump.
     */
    private double firstLatitude;
    private double firstLongitude;

    /**
     * Handle returned by the base addMarker, passed straight to updateMarker on the next step.
     */
    private Object lastMarker; // last added marker
    /**
     * True after drawRouteMarkers and false after drawVisitMarkers. resetSelection reads it to
     * tell which layer is showing.
     */
    private boolean drawingShops = true;
    /**
     * Rebuilt by drawShopMarkers. onClick tests membership in this list to recognise a shop view.
     */
    private ArrayList<BitmapMarkerView> shopMarkerViews;

    /**
     * Set by broadcast 169 before a background reload, so the redraw keeps the camera and skips
     * the polyline while an item is selected. It is cleared at the end of drawVisitMarkers when
     * visits exist, in onItemSelected when no staff is filtered, and in onCreateView.
     */
    private boolean skipCameraMove = false; // khong move ban do sau khi state map
    // thay doi

    private boolean staffSelected = false;
    private boolean shopSelected = false;

    /**
     * True while the spinner points at one staff (selectedPosition > 0). A route reload then
     * requests that staff's plan instead of drawing all route markers.
     */
    private boolean staffFiltered = false;

    // Action ID
    private static final int MODE_ALL = 0; //tat ca
    /**
     * These action IDs are given to updateMarker and to the menu items, and come back through
     * onItemAction and createView to pick the handler.
     */
    private static final int MODE_ROUTE = 1; // chi route
    private static final int MODE_VISIT = 2; // chi visit
    private static final int MODE_TIMEKEEPING = 7; // cham cong
    private static final int MODE_ONE_SHOP = 3;
    private static final int MODE_SHOP_LIST = 4;
    private static final int MODE_SHOP_DETAIL = 5;
    private static final int MODE_SHOP_MENU = 6;


    /**
     * Markers keyed by item index, filled only when the map type is 2. Route and visit draws share
     * these keys, so put replaces an earlier marker that has the same index.
     */
    SparseArray<Marker> markers = new SparseArray<>();

    /**
     * Builds one view per shop with a positive latitude and longitude and tags each view with its
     * ShopTable so onClick can recover it. Requires shopList to be set by response 353 first.
     */
    private void drawShopMarkers() {
        if (shopMarkerViews != null) {
            shopMarkerViews.clear();
        } else {
            shopMarkerViews = new ArrayList<>();
        }

        for (ShopTable shop : shopList) {
            // A coordinate of zero or below counts as missing, so that shop gets no view.
            if (shop.latitude > 0 && shop.longitude > 0) {
                BitmapMarkerView view = new BitmapMarkerView(activity, R.drawable.icon_shop2);
                view.setOnClickListener(this);
                view.setTag(shop);
                shopMarkerViews.add(view);
            }
        }
    }

    /**
     * Ve marker cho MH Route Man
     */
    private void drawRouteMarkers() {
        // Set before the null check, so the route layer counts as showing even when there is no
        // data.
        drawingShops = true;
        if (routeData == null) {
            return;
        }

        ArrayList<LatLng> locations = new ArrayList<>();

        // The loop index is passed as the marker index, so a tap maps back to
        // routeData.items.get(i).
        int count = routeData.items.size();
        for (int i = 0; i < count; i++) {
            RouteData.RouteItem item = routeData.items.get(i);

            if (item.latitude > 0 && item.longitude > 0) {
                // Only the first located item moves the camera, and only if no earlier point set
                // firstLatitude and firstLongitude.
                if (firstLatitude <= 0 || firstLongitude <= 0) {
                    firstLatitude = item.latitude;
                    firstLongitude = item.longitude;
                    if (!skipCameraMove) {
                        super.moveTo(firstLatitude, firstLongitude);
                    }
                }

                // With a staff filtered, a tap (MODE_SHOP_MENU) opens the popup without the filter
                // action. Otherwise a tap (MODE_SHOP_LIST) clears all filters and opens the popup
                // with the action.
                if (staffFiltered) {
                    addMarker(
                            item.latitude, item.longitude, i, item.staffName, item.staffCode,
                            R.drawable.icon_marker_azure, MODE_SHOP_MENU, Anchor.BOTTOM_CENTER);
                    locations.add(new LatLng(item.latitude, item.longitude));
                } else {
                    addMarker(
                            item.latitude, item.longitude, i, item.staffName, item.staffCode,
                            R.drawable.icon_marker_azure, MODE_SHOP_LIST, Anchor.BOTTOM_CENTER);
                    locations.add(new LatLng(item.latitude, item.longitude));
                }
            }
        }

        // Own position is appended last, so the polyline ends at the supervisor.
        if (myLatitude > 0 && myLongitude > 0) {
            locations.add(new LatLng(myLatitude, myLongitude));
        }

        // The polyline is skipped only for a background refresh (skipCameraMove) while a staff is
        // filtered or selected. Example: after broadcast 169 with staffFiltered true, no line is
        // drawn.
        if (!skipCameraMove || !(staffFiltered || staffSelected)) {
            drawPolyline(locations);
        }
    }

    /**
     * Ve marker khi MH Quan ly vi tri nv
     */
    private void drawVisitMarkers() {
        drawingShops = false;

        ArrayList<LatLng> locations = new ArrayList<>();

        // them marker ve map
        zoomIn();
        if (myLatitude > 0 && myLongitude > 0) {
            moveToLocation(myLatitude, myLongitude);
            locations.add(new LatLng(myLatitude, myLongitude));
        }

        // selectedPosition is a spinner position, so for example position 3 is route item 2.
        double staffLat = routeData.items.get(selectedPosition - 1).latitude;
        double staffLng = routeData.items.get(selectedPosition - 1).longitude;
        if (staffLat > 0 && staffLng > 0) {
            // The staff marker's tap action depends on whether a customer popup was open:
            // MODE_SHOP_LIST if so, otherwise MODE_SHOP_MENU.
            if (shopSelected) {
                addMarker(
                        staffLat, staffLng, selectedPosition - 1, routeData.items
                                .get(selectedPosition - 1).staffName, routeData.items
                                .get(selectedPosition - 1).staffCode,
                        R.drawable.icon_marker_azure, MODE_SHOP_LIST,
                        Anchor.BOTTOM_CENTER);
            } else {
                addMarker(
                        staffLat, staffLng, selectedPosition - 1, routeData.items
                                .get(selectedPosition - 1).staffName, routeData.items
                                .get(selectedPosition - 1).staffCode,
                        R.drawable.icon_marker_azure, MODE_SHOP_MENU,
                        Anchor.BOTTOM_CENTER);
            }

            locations.add(new LatLng(staffLat, staffLng));
        }

        // With a null or empty plan, only the staff and own markers are drawn, and skipCameraMove
        // is left unchanged.
        if (visitList != null && visitList.items.size() > 0) {

            if (selectedVisit != null) {
                // Appends the previously chosen customer so it stays on the map after the list is
                // replaced. After the append its index is items.size() - 1.
                visitList.items.add(selectedVisit);
            }

            int shopCount = visitList.items.size();

            for (int i = 0; i < shopCount; i++) {
                ShopItem item = visitList.items.get(i);
                if (item.latitude > 0 && item.longitude > 0) {
                    if (firstLatitude <= 0 || firstLongitude <= 0) {
                        firstLatitude = item.latitude;
                        firstLongitude = item.longitude;

                        if (!skipCameraMove) {
                            moveTo(firstLatitude, firstLongitude);
                        }

                    }

                    // A non-empty visitedTime gives a green marker; otherwise the marker is pink.
                    // Both use MODE_SHOP_DETAIL with the loop index.
                    if (!StringUtils.isNullOrEmpty(item.visitedTime)) {
                        addMarker(
                                item.latitude,
                                item.longitude,
                                i,
                                item.customer.customerName,
                                item.customer.customerCode,
                                R.drawable.icon_marker_green, MODE_SHOP_DETAIL,
                                Anchor.BOTTOM_CENTER);
                    } else {
                        addMarker(
                                item.latitude,
                                item.longitude,
                                i,
                                item.customer.customerName,
                                item.customer.customerCode,
                                R.drawable.icon_map_position_pink, MODE_SHOP_DETAIL,
                                Anchor.BOTTOM_CENTER);
                    }

                    locations.add(new LatLng(item.latitude, item.longitude));
                }

            }

            // After a reload, a selected staff member gets their popup back. A selected customer
            // is refocused only during a background refresh.
            if (staffSelected) {
                showRouteShop(selectedPosition - 1, false);
            } else if (shopSelected && selectedVisit != null && skipCameraMove) {
                focusSelectedVisit();
            }

            // Same polyline rule as in drawRouteMarkers, but tested against shopSelected or
            // staffSelected.
            if (!skipCameraMove || !(shopSelected || staffSelected)) {
                drawPolyline(locations);
            }

            // The background refresh is now complete, so later draws may move the camera again.
            skipCameraMove = false;
        }
    }

    private void requestRouteData() {
        // Requests today's route for the logged-in user's shop and staff IDs. The response comes
        // back to handleResponseData as code 262.
        Bundle data = new Bundle();

        data.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getUserInfo().getShopId());
        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        data.putString("day", DateUtils.getCurrentDate());

        sendRequest(data, 262,
                TbhvActionHandler.getInstance());

    }

    public static SuperviseGsnppMapFragment newInstance(Bundle data) {
        // Arguments are attached through setArguments, so they are kept when the fragment is
        // recreated.
        SuperviseGsnppMapFragment f = new SuperviseGsnppMapFragment();
        f.setArguments(data);
        return f;
    }

    /**
     * gui request lay danh sach khach hang trong ke hoach
     *
     * @param route
     */
    private void requestStaffPlan(RouteData.RouteItem route) {
        // Asks for today's planned customers, answered as code 264. When a customer popup is open,
        // the IDs come from selectedVisit's customer instead of the route item, so selectedVisit
        // must be non-null then.
        Bundle data = new Bundle();

        if (shopSelected) {
            data.putString("staffId", String.valueOf( selectedVisit.customer.staffId));
            data.putString("shopId", String.valueOf( selectedVisit.customer.shopId));
        } else {
            data.putString("staffId", route.staffId);
            // Concatenating with "" turns shopId into a String for the bundle.
            data.putString("shopId", "" + route.shopId);
        }
        data.putString("day", DateUtils.getCurrentDate());

        sendRequest(data, 264,
                TbhvActionHandler.getInstance());

    }

    private void setupRouteSpinner() {
        // The adapter is attached later, by the 262 response. So this must run before
        // requestRouteData, or routeSpinner is null when that response arrives.
        routeSpinner = new SpinerRoute(activity, 4);
        routeSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // setMinimumWidth takes pixels, not dp.
        routeSpinner.setMinimumWidth(180);

        spinnerContainer = new LinearLayout(rootLayout.getContext());
        spinnerContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container fills the root layout and pushes the spinner to the top-right corner over
        // the map.
        spinnerContainer.setGravity(Gravity.TOP | Gravity.RIGHT);
        spinnerContainer.addView(routeSpinner);

        rootLayout.addView(spinnerContainer);
    }

    /**
     * setup menu
     *
     */
    private void setupMenu() {
        // Each item pairs an action ID with a screen code. onItemAction switches screens for
        // MODE_ONE_SHOP (473), MODE_TIMEKEEPING (476 through openShopAction) and MODE_ALL (185),
        // while MODE_ROUTE goes to the base class.
        onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP,
                new BaseFragment.MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task,
                        MODE_ONE_SHOP, AccessCodes.ScreenCode.TBHV_DITUYEN),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock,
                        MODE_TIMEKEEPING, AccessCodes.ScreenCode.TBHV_CHAMCONG),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map,
                        MODE_ROUTE, AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP),
                new BaseFragment.MenuItem(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon,
                        MODE_ALL, AccessCodes.ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN)
        );
    }

    /**
     * showRouteShop
     */
    private View showRouteShop(Integer index, boolean isClickMapItem) {
        // The bounds check also catches the -1 that staff-code lookups return when nothing
        // matches.
        if (index < 0 || index >= routeData.items.size()) {
            return null;
        }

        selectedPosition = index + 1;
        RouteData.RouteItem item = routeData.items.get(index);

        // Staff members without a positive location get no popup and leave the selection flags
        // unchanged.
        if (item.latitude > 0 && item.longitude > 0) {
            StaffMapPopup sp = new StaffMapPopup(activity, AccessCodes.ActionCode.TBHV_BANDO_SPINNERGS);
            sp.setItemClickListener(this);

            // Only a marker tap (isClickMapItem) passes true as the second setData argument and
            // sets the view-position prompt text.
            if (isClickMapItem) {
                sp.setData(true, true, item.staffName, item.address, item.updatedTime, null, index);
                sp.infoText.setText(StringUtils.getString(R.string.TEXT_VIEW_POSITION_STAFF));
            } else {
                sp.setData(true, false, item.staffName, item.address, item.updatedTime, null, index);
            }


            moveTo(new LatLng(item.latitude, item.longitude));
            addInfoView(sp);

            // A staff popup and a customer popup never count as selected at the same time.
            // showVisitShop sets the opposite pair.
            staffSelected = true;
            shopSelected = false;
            // Shows the staff member in the spinner text without changing the spinner position
            // itself.
            spinnerAdapter.setDisplayText(item.shopCode + " - " + item.staffName);
            spinnerAdapter.notifyDataSetChanged();
            return sp;
        }

        return null;
    }



    private void addMarker(double latitude, double longitude, int index, String title, String code, int resId, int actionID, Anchor anchor) {
        // Skips drawing when the fragment has no activity. updateMarker routes a later tap back to
        // this fragment with actionID and index.
        if (activity != null) {
            lastMarker = super.addMarker(latitude, longitude, resId, anchor, "", title, 0, 0);
            // Markers are stored by index only for map type 2, where the handle is cast to Marker.
            if (GlobalInfo.getInstance().getMapType() == 2L) {
                markers.put(index, (Marker) lastMarker);
            }
            super.updateMarker(lastMarker, this, actionID, index);
        }
    }

    /**
     * showVisitShop
     */
    private View showVisitShop(Integer index) {
        // Sets selectedVisit even for a customer without a location, but opens the popup and
        // changes the flags only when the location is valid.
        if (index < 0 || index >= visitList.items.size()) {
            return null;
        }

        ShopItem item = visitList.items.get(index);
        selectedVisit = visitList.items.get(index);

        if (item.latitude > 0 && item.longitude > 0) {
            // Passing null as the action code and hiding infoText leaves a customer popup without
            // the staff prompt.
            StaffMapPopup sp = new StaffMapPopup(activity, null);
            sp.setData(false, item.visited, item.customer.customerName, item.customer.address, item.startTime,
                    item.endTime, index);
            sp.infoText.setVisibility(View.GONE);
            sp.setItemClickListener(this);

            addInfoView(sp);

            shopSelected = true;
            staffSelected = false;

            return sp;
        }

        return null;
    }

    /***
     * show thong tin view diem ban
     *
     * @param shop
     */
    private View showShopMarker(ShopTable shop) {
        // Builds a name, code and address view for the tapped shop. A null shop gives null.
        if (shop != null) {
            ShopMarkerView view = new ShopMarkerView(activity, this);
            view.setInfo(shop.shopName, shop.shopCode, shop.shopAddress);

            return view;
        }
        return null;

    }

    /**
     * handleResponse
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        int action = event.getActionEvent().requestCode;
        // Only delegates to the base handler; the data codes are handled in handleResponseData.
        super.handleResponse(event);
    }

    /**
     * handleResponseData
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        // 262 is the route, 264 is one staff member's plan and 353 is the shop list. Other codes
        // are ignored.
        switch (event.getActionEvent().requestCode) {
            case 262: {
                zoomIn();
                updateCurrentLocation();

                routeData = (RouteData) event.getModelData();

                // A null route leaves the spinner without an adapter, so later spinner handlers
                // have no data.
                if (routeData == null) {
                    break;
                }

                // Position 0 is "all", then one entry per route item in order. Example: three
                // route items give four entries, and position 2 selects routeData.items.get(1).
                Vector<SpinnerItem> dataList = new Vector<>();
                SpinnerItem all = new SpinnerItem();
                all.text = StringUtils.getString(R.string.TEXT_ALL);
                dataList.add(all);

                int count = routeData.items.size();
                String visitStr = "";
                for (int i = 0; i < count; i++) {
                    RouteData.RouteItem routeItem = routeData.items.get(i);

                    SpinnerItem spinnerItem = new SpinnerItem();
                    spinnerItem.text = routeItem.shopCode + " - " + routeItem.staffName;
                    // Integer.parseInt throws NumberFormatException if a staffId is not numeric.
                    spinnerItem.staffId = Integer.parseInt(routeItem.staffId);
                    spinnerItem.shopId = routeItem.shopId;

                    // The note marks staff members whose position cannot be shown on the map.
                    if (routeItem.latitude <= 0 || routeItem.longitude <= 0) {
                        spinnerItem.note = StringUtils.getString(R.string.TEXT_CANT_LOCATE_YOUR_POSITION);
                    }

                    dataList.add(spinnerItem);
                    visitStr += routeItem.shopId + ",";
                }


                spinnerAdapter = new TextRowAdapter(this.activity,
                        R.layout.simple_spinner_item, dataList);
                spinnerAdapter.setDisplayText(StringUtils.getString(R.string.TEXT_ALL));
                routeSpinner.setItemSelectedListener(this);
                routeSpinner.setDataAdapter(spinnerAdapter);
                // A value of -1 is brought back to the "all" entry.
                if (selectedPosition == -1) {
                    selectedPosition = 0;
                    routeSpinner.setSelection(0);
                }
                spinnerAdapter.notifyDataSetChanged();

                // A fresh adapter shows "all", so when filtered the staff text is put back and
                // that staff's plan is requested instead of the route markers.
                if (staffFiltered) {
                    spinnerAdapter
                            .setDisplayText(routeData.items.get(selectedPosition - 1).shopCode + " - "
                                    + routeData.items.get(selectedPosition - 1).staffName);
                    requestStaffPlan(routeData.items.get(selectedPosition - 1));
                } else {
                    drawRouteMarkers();

                    // Reopens the staff popup with the filter action after the redraw.
                    if (staffSelected) {
                        showRouteShop(selectedPosition - 1, true);
                    }
                }

                StringUtils.isNullOrEmpty(visitStr);
            }
            break;
            case 264: {
                    visitList = (ShopListResponse) event.getModelData();

                    // Draws on every plan response. drawVisitMarkers requires selectedPosition >=
                    // 1.
                    drawVisitMarkers();
                }
                break;
            case 353:
                // Unchecked cast. Shops are drawn only while the spinner is on "all".
                shopList = (ArrayList<ShopTable>) event.getModelData();

                if(selectedPosition <= 0){
                    drawShopMarkers();
                }
                break;
            default:
                break;
        }

    }

    /**
     * doi selection ve mac dinh (all)
     *
     * @return
     */
    public int resetSelection() {
        // Returns -1 when route markers are already showing. Otherwise it redraws them, moves the
        // spinner to "all" and returns 0.
        if (!drawingShops) {
            drawRouteMarkers();
            routeSpinner.setSelection(0);
        } else {
            return -1;
        }

        return 0;
    }

    /**
     * onBroadcastReceived
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        // 169 reloads the route only while visible, with skipCameraMove set so the redraw keeps
        // the camera. 5 is a location update.
        switch (action) {
            case 169:
                if (isVisible()) {
                    skipCameraMove = true;
                    requestRouteData();
                }
                break;
            case 5:
                double latitude = GlobalInfo.getInstance()
                        .getProfile().getLocation().getLatitude();
                double longitude = GlobalInfo.getInstance()
                        .getProfile().getLocation().getLongitude();

                // The update is ignored only when both values are negative; a single negative
                // value is still stored and used.
                if (latitude < 0 && longitude < 0) {
                } else {
                    myLatitude = latitude;
                    myLongitude = longitude;

                    moveToLocation(latitude, longitude);
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    // region LISTENER
    @Override
    public void onItemAction(int action, View view, Object obj) {
        // Menu IDs switch screens. 2001 and 1001 close the popup, with 1001 also clearing the
        // selection. Marker modes reopen a popup. 1002 is the popup action button.
        switch (action) {
            case MODE_TIMEKEEPING:
                openShopAction();
                break;

            case MODE_ALL: {
                switchFragment(null, 185, TbhvActionHandler.getInstance());
            }
            break;
            case MODE_ONE_SHOP:
                switchFragment(null, 473, TbhvActionHandler.getInstance());
                break;

            // close the info popup
            case 2001:
                removeInfoView();
                break;

            // The tapped marker reports a customer code. A code that is not found leaves index at
            // -1, and showVisitShop then returns null.
            case MODE_SHOP_DETAIL: {
                staffSelected = false;
                String customerCode = (String) obj;
                int index = -1;
                for (int i = 0; i < visitList.items.size(); i++) {
                    if (customerCode != null && customerCode.equals(visitList.items.get(i).customer.customerCode)) {
                        index = i;
                        break;
                    }
                }

                showVisitShop(index);
            }
            break;
            // Looks the staff member up by staffCode and opens the popup without the filter
            // action.
            case MODE_SHOP_MENU: {
                shopSelected = false;
                String staffCode = (String) obj;
                int index = -1;
                for (int i = 0; i < routeData.items.size(); i++) {
                    if (staffCode != null && staffCode.equals(routeData.items.get(i).staffCode)) {
                        index = i;
                        break;
                    }
                }

                showRouteShop(index, false);
            }
            break;
            // Tapping a staff marker from the unfiltered map clears all filters and selection,
            // then opens the popup with the filter action.
            case MODE_SHOP_LIST: {
                staffFiltered = false;
                shopSelected = false;
                staffSelected = false;
                selectedVisit = null;

                String staffCode = (String) obj;
                int index = -1;
                for (int i = 0; i < routeData.items.size(); i++) {
                    if (staffCode != null && staffCode.equals(routeData.items.get(i).staffCode)) {
                        index = i;
                        break;
                    }
                }

                showRouteShop(index, true);
            }
            break;
            // popup closed: clear the selection
            case 1001:
                staffSelected = false;
                shopSelected = false;
                removeInfoView();
                break;
            // popup action button: filter by the selected staff
            case 1002: {
                // obj is the route index, and the spinner position is one higher. Example: pos 0
                // selects spinner position 1 and requests route item 0's plan.
                int pos = (Integer) obj;
                if (!shopSelected && staffSelected) {
                    staffFiltered = true;
                    routeSpinner.setSelection(pos + 1);
                    spinnerAdapter.setDisplayText(routeData.items.get(pos).shopCode + " - "
                            + routeData.items.get(pos).staffName);
                    spinnerAdapter.notifyDataSetChanged();
                    requestStaffPlan(routeData.items.get(pos));
                } else if (shopSelected) {
                    if (!staffSelected) {

                    }
                }
            }
            break;
            default:
                super.onItemAction(action, view, obj);
                break;
        }
    }

    /**
     * focusSelected
     */
    public void focusSelectedVisit() {
        // Requires visitList and a non-null selectedVisit. Matching uses identity or customer
        // code, so the first entry with the same code wins over the appended copy.
        int pos = 0;
        for (ShopItem item : visitList.items) {
            if (item == selectedVisit || (item.customer.customerCode != null
                    && item.customer.customerCode.equals(selectedVisit.customer.customerCode))) {
                showVisitShop(pos);
                break;
            }
            pos++;
        }
    }

    public void openShopAction(){
        // Opens the timekeeping screen for MODE_TIMEKEEPING.
        switchFragment(null, 476, TbhvActionHandler.getInstance());
    }



    @Override
    public void onClick(View v) {
        // The shop view built here is not kept. The base handler always runs afterwards for every
        // click.
        if(shopMarkerViews != null && shopMarkerViews.contains(v)){
            showShopMarker((ShopTable) v.getTag());
        }


        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Seeds both the own and first positions from the profile. The spinner is set up before
        // the route request so the response can attach its adapter.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        hideHeader();
        activity.setScreenTitle(StringUtils.getString(R.string.TITLE_VIEW_TBHV_SUPERVISE_GSNPP_VIEW));

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP);

        firstLatitude = myLatitude = GlobalInfo.getInstance()
                .getProfile().getLocation().getLatitude();
        firstLongitude = myLongitude = GlobalInfo.getInstance()
                .getProfile().getLocation().getLongitude();

        if (firstLatitude > 0 && firstLongitude > 0) {
            super.moveToLocation(firstLatitude, firstLongitude);
        } else {
            // Fixed camera position used when the profile has no positive location.
            super.moveToLocation(10.729793, 106.724388);
        }

        setupRouteSpinner();
        requestRouteData();

        // A fresh view always starts with camera moves allowed.
        skipCameraMove = false;

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Acts only when the callback comes with a null view. During a background refresh the call
        // is ignored, and skipCameraMove is cleared unless a staff member is filtered.
        if (view == null) {
            if (skipCameraMove) {
                if(!staffFiltered) {
                        skipCameraMove = false;
                    }
            } else {
                // Picking the same position again does nothing. Otherwise all selection is
                // cleared: position 0 reloads the route, and position p requests route item p-1's
                // plan.
                if (selectedPosition != position) {
                    selectedVisit = null;
                    staffSelected = false;
                    shopSelected = false;

                    selectedPosition = position;
                    if (selectedPosition == 0) {
                        staffFiltered = false;
                        spinnerAdapter.setDisplayText(StringUtils.getString(R.string.TEXT_ALL));
                        spinnerAdapter.notifyDataSetChanged();
                        requestRouteData();
                    } else {
                        staffFiltered = true;
                        spinnerAdapter
                                .setDisplayText(routeData.items.get(selectedPosition - 1).shopCode + " - "
                                        + routeData.items.get(selectedPosition - 1).staffName);
                        spinnerAdapter.notifyDataSetChanged();
                        requestStaffPlan(routeData.items.get(selectedPosition - 1));
                    }
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // Until a route response has arrived, each resume installs the menu bar and menu and
        // requests the route.
        if (routeData == null) {
            setMenuBar(this);
            setupMenu();
            requestRouteData();
        }
    }

    @Override
    public View createView(int type, View reuse, Object o) {
        View v = null;
        switch (type){
            case MODE_SHOP_LIST:
                v = showRouteShop((Integer) o, true);
                break;
            case MODE_SHOP_MENU:
                v = showRouteShop(Integer.parseInt(o.toString()), false);
                break;
            case MODE_SHOP_DETAIL:
                v = showVisitShop(Integer.parseInt(o.toString()));
                break;
            case MODE_VISIT:
                v = showShopMarker((ShopTable)o);
                break;
        }
        return v;
    }
}
