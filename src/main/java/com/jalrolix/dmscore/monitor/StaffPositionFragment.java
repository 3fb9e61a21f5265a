/*
 * Shows a map of where the staff of a chosen shop are, with a shop spinner and a staff spinner
 * laid over the map. onCreateView centers the map, builds the spinners and requests the shop list
 * (442). That reply fills the shop spinner and requests positions (217) for the first shop. The
 * positions reply fills the staff spinner, draws markers and a polyline, and reselects a staff
 * member passed in the arguments. Spinner picks and marker taps open a StaffMapPopup and animate
 * the map, and the flags isRefreshView, fromStaffList, isStaffSelected and staffSelected carry
 * state between these replies and the spinner callbacks.
 */
package com.jalrolix.dmscore.monitor;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ViewFactory;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpinerRoute;
import com.jalrolix.dmscore.view.control.TextRowAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment.MenuItem;
import com.jalrolix.kirin.R;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.map.BaseMapController.Anchor;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.map.marker.ShopMarkerView;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class StaffPositionFragment extends BaseMapFragment implements
        AdapterView.OnItemSelectedListener,
        ViewFactory, View.OnTouchListener {
    /**
     * These values are the action ids that onItemAction dispatches on; MODE_SHOP is also the id
     * given to both spinners and to every staff marker.
     */
    private static final int MODE_STAFF = 1;
    private static final int MODE_NONE = 0;
    private static final int MODE_ROUTE = 3;

    private static final int MODE_SHOP = 4;

    /**
     * Action id of the timekeeping menu item; onItemAction sends it to screen 468 or 476 depending
     * on whether staffId is empty.
     */
    private static final int REQUEST_CODE_PLACEHOLDER = 7;
    /**
     * Comes from the "staffDTO" argument or is set by selectStaff; after each positions reply it
     * is matched by staffId to restore the selection, and requestStaffPositions falls back to its
     * shop.
     */
    ShopItem selectedStaff;
    /**
     * Index into positionList.items, or -1 for none; it is reset when the shop changes and on a
     * positions reply not caused by the staff-detail action.
     */
    private int selectedIndex = -1;
    /**
     * Set by the popup info action; the next positions reply keeps the selection, and the next
     * staff spinner callback clears it and reopens the popup for selectedIndex.
     */
    private boolean fromStaffList = false;
    /**
     * True while a reload is in progress; it suppresses the first-staff moveTo, makes the staff
     * spinner ignore its next pick, and is cleared at the end of every onItemSelected.
     */
    private boolean isRefreshView = false;
    /**
     * isStaffSelected is cleared by the popup delete action and by an ignored spinner pick;
     * staffSelected is only ever set, and once set it stops refreshes from redrawing the polyline
     * or recentering.
     */
    private boolean isStaffSelected = false;
    private boolean staffSelected = false;
    public ShopListResponse staffPositions;
    /**
     * The latest 217 reply; every index-based method reads positionList.items, so positions only
     * make sense against this list.
     */
    private ShopListResponse positionList;
    /**
     * The latest 442 reply; the index of an entry in totals equals its position in the shop
     * spinner.
     */
    private ReportHeaderData shopList;
    /**
     * lastLat/lastLng hold the map center (device location at start, then the first staff with a
     * valid position); myLat/myLng hold the device location.
     */
    private double lastLat;
    private double lastLng;
    private double myLat;
    private double myLng;
    private SpinerRoute staffSpinner;
    private SpinerRoute shopSpinner;
    private TextRowAdapter shopAdapter;
    private TextRowAdapter staffAdapter;
    private LinearLayout routeLayout;
    private String staffId;
    BitmapMarkerView locateButton;
    ShopTable currentShop;
    /**
     * Filled only when getTypeMapIsUse() is 2, keyed by the staff index.
     */
    HashMap<Integer, Marker> markers = new HashMap<>();
    /**
     * An empty string makes requestStaffPositions fall back to the selected staff's shop or the
     * profile shop.
     */
    String shopId = "";

    /**
     * Starts at -1 so the first pick of any shop counts as a change.
     */
    private int lastShopPos = -1;

    /**
     * Adds one marker per staff member with positive coordinates, tagged with the list index, and
     * collects those points plus the device location for the polyline.
     */
    private void drawStaffPositions() {
        if (positionList != null) {
            super.zoomIn();
            super.zoomOut();
            ShopItem staff;
            ArrayList<LatLng> data = new ArrayList<LatLng>();
            // The user's own position is the first point only when myLat and myLng are both
            // positive; the later add after the loop uses the same rule.
            if (myLat > 0 && myLng > 0) {
                data.add(new LatLng(myLat, myLng));
            }
            //xac dinh diem trung tam
            for (int i = 0, s = positionList.items.size(); i < s; i++) {
                staff = positionList.items.get(i);
                if (staff.lat > 0 && staff.lng > 0) {
                    // A non-positive center means none has been chosen yet, so the first staff
                    // member with a valid position becomes the center; the camera only jumps there
                    // outside a refresh.
                    if (lastLat <= 0 || lastLng <= 0) {
                        lastLat = staff.lat;
                        lastLng = staff.lng;
                        if (!isRefreshView) {
                            super.moveTo(staff.lat, staff.lng);
                        }
                    }
                    addStaffMarker(staff.lat, staff.lng, i, staff.staff.staffName,
                            R.drawable.staff_position, Anchor.BOTTOM_CENTER);
                    if (staff.lat > 0 && staff.lng > 0) {
                        data.add(new LatLng(staff.lat, staff.lng));
                    }
                }
            }
            // On a refresh the map recenters on the selected staff member instead of adding the
            // device point a second time.
            if (!isRefreshView) {
                if (myLat > 0 && myLng > 0) {
                    data.add(new LatLng(myLat, myLng));
                }
            } else {
                if (selectedIndex != -1) {
                    moveMapToStaff(selectedIndex);
                }
            }
            // The polyline is skipped only when this is a refresh and a staff member has been
            // picked; for example, isRefreshView true and staffSelected false still draws it.
            if (!isRefreshView || !staffSelected) {
                DebugLog.info("vnm", "fitBounds" + " + isRefreshView " + isRefreshView + " : isStaffSelected " + staffSelected);
                super.drawPolyline(data);
            }

            updateCurrentLocation();
        }
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        // errors of the staff position request are not reported
        if (e.getRequest().requestCode != 217) {
            super.handleResponse(e);
        }
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        int action = e.getRequest().requestCode;
        switch (action) {
            case 442:
                // shop list
                shopList = (ReportHeaderData) e.getData();
                Vector<SpinnerItem> dataShop = new Vector<>();
                // Each entry is shown as "code-name" in shopList.totals order, so spinner
                // positions map straight back to totals.
                for (int i = 0, sz = shopList.totals.size(); i < sz; i++) {
                    ShopTable shop = shopList.totals.get(i);
                    SpinnerItem item = new SpinnerItem();
                    item.text = shop.shopCode + "-" + shop.shopName;
                    dataShop.add(item);
                }
                shopAdapter = new TextRowAdapter(activity, R.layout.simple_spinner_item, dataShop);
                // Touch listeners go on both the container and the inner spinner, but onTouch only
                // flags touches whose view is the container.
                shopSpinner.setOnTouchListener(this);
                shopSpinner.getSpinner().setOnTouchListener(this);
                shopSpinner.setDataAdapter(shopAdapter);
                // The first shop is chosen automatically and its positions are requested; with no
                // shops both spinners are hidden and no position request is sent.
                if (shopList.totals.size() > 0) {
                    shopSpinner.setVisibility(View.VISIBLE);
                    shopAdapter.setDisplayText(shopList.totals.get(0).shopCode + "-" + shopList.totals.get(0).shopName);
                    shopId = shopList.totals.get(0).shopId + "";
                    requestStaffPositions();
                } else {
                    shopSpinner.setVisibility(View.GONE);
                    staffSpinner.setVisibility(View.GONE);
                }
                break;
            case 217:
                // staff positions
                positionList = (ShopListResponse) e.getData();
                if (positionList != null) {
                    Vector<SpinnerItem> data = new Vector<SpinnerItem>();
                    staffAdapter = new TextRowAdapter(activity, R.layout.simple_spinner_item, data);

                    if (positionList.items.size() > 0) {
                        ShopItem staff;
                        for (int i = 0, s = positionList.items.size(); i < s; i++) {
                            staff = positionList.items.get(i);
                            SpinnerItem item = new SpinnerItem();
                            item.text = staff.staff.staffName;
                            // A staff member without positive coordinates stays in the list but
                            // gets a subtext saying the position is unknown.
                            if (staff.lat <= 0 || staff.lng <= 0) {
                                item.subText = StringUtils.getString(R.string.TEXT_CANT_LOCATE_YOUR_POSITION);
                            }
                            data.add(item);
                        }
                        staffAdapter.setDisplayText(StringUtils.getString(R.string.TEXT_LIST_STAFF));
                        // Unless the reply comes after the staff-detail action, the selection is
                        // cleared and the reply is treated as a refresh, so drawStaffPositions
                        // does not jump to the first staff member and onItemSelected ignores the
                        // next staff pick.
                        if (!fromStaffList) {
                            selectedIndex = -1;
                            isRefreshView = true;
                        }
                    } else {
                        staffAdapter.setDisplayText("");
                    }
                    staffAdapter.notifyDataSetChanged();
                    staffSpinner.setItemSelectedListener(this);
                    staffSpinner.setDataAdapter(staffAdapter);

                    logWaitTimeEvent(ScreenCode.GSNPP_XEMVITRINHANVIENTRENBANDO, e.getRequest());
                    drawStaffPositions();
                    // Staff are matched by staffId, not by index, because the new list can be
                    // ordered differently; a popup is reopened if one was showing, otherwise only
                    // the spinner and camera follow.
                    if (selectedStaff != null) {
                        ShopItem staff;
                        for (int i = 0, sz = positionList.items.size(); i < sz; i++) {
                            staff = positionList.items.get(i);
                            if (staff.staff.staffId == selectedStaff.staff.staffId) {
                                if (isStaffSelected) {
                                    showStaffInfo(i);
                                } else {
                                    selectedIndex = i;
                                    staffSpinner.setSelection(i);
                                    staffAdapter.setDisplayText(selectedStaff.staff.staffName);
                                    staffAdapter.notifyDataSetChanged();
                                    if (!staffSelected) {
                                        moveMapToStaff(selectedIndex);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                spinnerTouched = false;
                break;
            // The stored shop is what locateShop uses when the locate button is pressed.
            case 353:
                currentShop = (ShopTable) e.getData();
                break;
            default:
                super.handleResponseData(e);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle bundle) {
        switch (code) {
            case 5:
                // location update
                double lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                double lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                // The location is dropped only when both values are negative; for example, lat -1
                // with lng 5 is kept, although drawStaffPositions uses only positive values.
                if (lat < 0 && lng < 0) {
                    return;
                }

                myLat = lat;
                myLng = lng;
                mapController.moveToLocation(myLat, myLng);
                break;
            // The reload runs only while the fragment is visible and is marked as a refresh, so
            // the camera stays where it is.
            case 169:
                if (isVisible()) {
                    isRefreshView = true;
                    requestShopList();
                }
                break;
            default:
                super.onBroadcastReceived(code, bundle);
                break;
        }
    }

    public void requestAttendance() {
        switchFragment(null, 465, ScreenNavigator.getInstance());
    }

    @Override
    public void onItemAction(int id, View v, Object data) {
        // The menu ids go to ScreenNavigator screens when no staffId argument was given, and to
        // TbhvActionHandler screens when one was.
        switch (id) {
            case MODE_NONE:
                if (StringUtils.isEmpty(staffId)) {
                    switchFragment(null, 103, ScreenNavigator.getInstance());
                } else {
                    switchFragment(null, 185, TbhvActionHandler.getInstance());
                }
                break;
            case MODE_STAFF:
                if (!StringUtils.isEmpty(staffId)) {
                    switchFragment(null, 262, TbhvActionHandler.getInstance());
                }
                break;
            case MODE_ROUTE:
                if (StringUtils.isEmpty(staffId)) {
                    requestAttendance();
                } else {
                    switchFragment(null, 473, TbhvActionHandler.getInstance());
                }
                break;
            case REQUEST_CODE_PLACEHOLDER:
                if (StringUtils.isEmpty(staffId)) {
                    switchFragment(null, 468, ScreenNavigator.getInstance());
                } else {
                    switchFragment(null, 476, TbhvActionHandler.getInstance());
                }
                break;
            // A marker tap; data is the index passed to updateMarker in addStaffMarker.
            case MODE_SHOP:
                isStaffSelected = true;
                staffSelected = true;
                selectStaff((Integer) data, true);
                break;
            case ShopMarkerView.CLICK_DELETE:
                zoomOut();
                break;
            case StaffMapPopup.ACTION_DELETE:
                isStaffSelected = false;
                zoomOut();
                break;
            case StaffMapPopup.ACTION_INFO:
                // ACTION_INFO opens staff detail; fromStaffList makes the next position reply keep the
                // current selection.
                int staffIndex = (Integer) data;
                fromStaffList = true;
                requestStaffDetail(positionList.items.get(staffIndex));
                break;
            default:
                super.onItemAction(id, v, data);
                break;
        }
    }

    /**
     * A staffId argument overrides the profile's staff id and must parse as an integer; the shop
     * comes from the shop spinner first, then from the selected staff member, then from the
     * profile.
     */
    private void requestStaffPositions() {
        Bundle data = new Bundle();
        int staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        if (!StringUtils.isEmpty(this.staffId)) {
            staffId = Integer.parseInt(this.staffId);
        }
        if (!StringUtils.isEmpty(shopId)) {
            data.putString("shopId", shopId);
        } else if (selectedStaff != null) {
            data.putString("shopId", selectedStaff.staff.shopId + "");
        } else {
            data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        }
        data.putInt("staffId", staffId);
        data.putString("day", DateUtils.getCurrentDate());
        sendRequest(data, 217, ScreenNavigator.getInstance());
    }

    /**
     * Uses the same "staffDTO" key that onCreate reads, so the detail screen gets the same
     * ShopItem.
     */
    private void requestStaffDetail(ShopItem staffDTO) {
        Bundle data = new Bundle();
        data.putSerializable("staffDTO", staffDTO);
        switchFragment(data, 127, ScreenNavigator.getInstance());
    }

    /**
     * Needs rootLayout and mapController from the base class, so it runs after super.onCreateView;
     * the staff spinner's listener is only set once the positions reply arrives.
     */
    private void setupShopSpinners() {
        shopSpinner = new SpinerRoute(activity, MODE_SHOP);
        shopSpinner.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shopSpinner.setMinimumWidth(250);
        shopSpinner.setOnTouchListener(this);
        shopSpinner.setItemSelectedListener(this);

        staffSpinner = new SpinerRoute(activity, MODE_SHOP);
        staffSpinner.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        staffSpinner.setMinimumWidth(180);

        routeLayout = new LinearLayout(rootLayout.getContext());
        routeLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        routeLayout.setOrientation(LinearLayout.HORIZONTAL);
        routeLayout.setGravity(Gravity.RIGHT | Gravity.TOP);
        routeLayout.addView(shopSpinner);
        routeLayout.addView(staffSpinner);
        rootLayout.addView(routeLayout);

        mapController.enableInfoWindow();
    }

    /**
     * Closing the popup reloads the shop list, and that reply resets shopId to the first shop
     * before requesting positions again.
     */
    @Override
    public void onInfoWindowHidden() {
        super.onInfoWindowHidden();
        requestShopList();
        updateCurrentLocation();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A shop pick counts only when the position changes; it clears the staff selection and
        // requests positions for the new shop.
        if (parent == shopSpinner.getSpinner()) {
            if (lastShopPos != position) {
                lastShopPos = position;
                selectedIndex = -1;
                if (shopList.totals.size() > 0) {
                    shopId = shopList.totals.get(lastShopPos).shopId + "";
                    shopAdapter.setDisplayText(shopList.totals.get(lastShopPos).shopCode + "-" + shopList.totals.get(lastShopPos).shopName);
                    requestStaffPositions();
                }
            }
        } else if (parent == staffSpinner.getSpinner()) {
            if (selectedIndex != position) {
                // After the staff-detail action the popup is reopened for selectedIndex, not for
                // the position just reported.
                if (fromStaffList) {
                    fromStaffList = false;
                    showStaffInfo(selectedIndex);
                } else {
                    if (!isRefreshView) {
                        isStaffSelected = false;
                        ArrayList<ShopItem> planList = positionList.items;
                        if (planList != null) {
                            // A pick outside the list, for example position 5 with 3 staff, leaves
                            // isStaffSelected false and shows nothing.
                            if (position >= 0 && position < planList.size()) {
                                isStaffSelected = true;
                                staffSelected = true;
                                selectedIndex = position;
                                showStaffInfo(position);
                            }
                        }
                    }
                }
            }
        }
        // Every callback, even an ignored one, ends refresh mode.
        if (isRefreshView) {
            isRefreshView = false;
        }
    }


    @Override
    public void onClick(View v) {
        if (v == locateButton) {
            locateShop(currentShop);
        }
        super.onClick(v);
    }

    private void locateShop(final ShopTable shop) {
        // A shop is located only when both minAmount and maxAmount are positive; a null shop or
        // any non-positive value shows an alert.
        if (shop == null || !(shop.minAmount > 0 && shop.maxAmount > 0)) {
            activity.showMessage(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
            return;
        }
        ShopMarkerView view = new ShopMarkerView(activity, this);
        view.setInfo(shop.shopName, shop.shopCode, shop.shopAddress);
    }

    public static StaffPositionFragment newInstance(Bundle arg) {
        StaffPositionFragment result = new StaffPositionFragment();
        result.setArguments(arg);
        return result;
    }

    /**
     * Each item carries an access screen code and one of the action ids handled in onItemAction.
     */
    private void setupMenu() {
        setMenuBar(this);
        onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN,
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_ON_ROUTE), R.drawable.icon_task, MODE_ROUTE, AccessCodes.ScreenCode.GSNPP_DITUYEN),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_TIMEKEEPING), R.drawable.icon_clock, REQUEST_CODE_PLACEHOLDER, AccessCodes.ScreenCode.GSNPP_CHAMCONG),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_VIEW_POSITION), R.drawable.icon_map, MODE_STAFF, AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN),
                new MenuItem(StringUtils.getString(R.string.TEXT_MENU_MONITORING), R.drawable.menu_customer_icon, MODE_NONE, AccessCodes.ScreenCode.GSNPP_GSLOTRINH)
        );
    }

    private void requestShopList() {
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        sendRequest(data, 442, ScreenNavigator.getInstance());
    }

    /**
     * Always returns a popup; for an index outside positionList the popup is left without data,
     * and for a staff member without a position the map zooms out and an alert is shown.
     */
    private View showStaffInfo(Integer position) {
        StaffMapPopup info = new StaffMapPopup(activity, null);
        info.setItemClickListener(this);
        if (position >= 0 && position < positionList.items.size()) {
            ShopItem staff = positionList.items.get(position);
            if (staff.lat > 0 && staff.lng > 0) {
                StaffDTO dto = staff.staff;
                info.setData(false, true, dto.staffName, dto.staffCode, staff.time, staff.afterTime, position);
                moveMapToStaff(position);
                addInfoView(info);
            } else {
                zoomOut();
                activity.showMessage(StringUtils.getString(R.string.TEXT_ALERT_CANT_STAFF_POSITION));
            }
            staffAdapter.setDisplayText(staff.staff.staffName);
            staffAdapter.notifyDataSetChanged();
        }

        return info;
    }

    /**
     * ViewFactory callback for the marker info window; MODE_SHOP carries the staff index that
     * addStaffMarker registered.
     */
    @Override
    public View createView(int id, View v, Object data) {
        switch (id) {
            case MODE_SHOP:
                return showStaffInfo((Integer) data);
            default:
                return null;
        }

    }


    /**
     * Records both the index and the ShopItem so a later positions reply can find the staff member
     * again by id; passing true for isNewSelection always moves the map.
     */
    private void selectStaff(int pos, boolean isNewSelection) {
        if (pos >= 0 && pos < positionList.items.size()) {
            selectedIndex = pos;

            ShopItem staff = positionList.items.get(pos);

            selectedStaff = positionList.items.get(pos);
            if (staff.lat > 0 && staff.lng > 0) {
                StaffMapPopup info = new StaffMapPopup(activity, AccessCodes.ActionCode.GSNPP_XEMVITRI_THONGTINNHANVIEN_XEMLOTRINH);
                info.setItemClickListener(this);
                StaffDTO dto = staff.staff;
                info.setData(false, true, dto.staffName, dto.staffCode, staff.time, staff.afterTime, pos);
                if (!staffSelected || isNewSelection) {
                    moveMapToStaff(pos);
                }
            } else {
                activity.showMessage(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
            }

            staffAdapter.setDisplayText(staff.staff.staffName);
            staffAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Does nothing for an index outside the list or for a staff member without positive
     * coordinates.
     */
    private void moveMapToStaff(int position) {
        if (position >= 0 && position < positionList.items.size()) {
            ShopItem staff = positionList.items.get(position);
            if (staff.lat > 0 && staff.lng > 0) {
                mapController.animateTo(staff.lat, staff.lng);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt on every resume.
        setMenuBar(this);
        setupMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Arguments are read only while fromStaffList is false; with no arguments the selection
        // and staffId are cleared.
        if (data != null) {
            if (!fromStaffList) {
                selectedStaff = (ShopItem) data.getSerializable("staffDTO");
                staffId = data.getString("staffId");
            }
        } else {
            selectedStaff = null;
            staffId = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Role type 2 loads the access config for the supervisor position screen; any other role
        // loads the config for the sales staff position screen.
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_VITRINHANVIEN);
        } else {
            ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_VITRINHANVIENBANHANG);
        }
        hideHeader();
        activity.setTitle(StringUtils.getString(R.string.TITLE_GSNPP_STAFF_POSITION));
        // The device location sets both the center and the user point; if either value is not
        // positive the map starts at a fixed coordinate instead.
        myLat = lastLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        myLng = lastLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        if (lastLat > 0 && lastLng > 0) {
            super.moveTo(lastLat, lastLng);
        } else {
            super.moveTo(10.729793, 106.724388);
        }
        setupShopSpinners();
        requestShopList();
        updateCurrentLocation();
        // Cleared last so that the first positions reply is not treated as a refresh unless it
        // sets the flag itself.
        isRefreshView = false;
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    Object lastMarker;

    /**
     * Tags the marker with MODE_SHOP and the list index, so taps reach onItemAction and the info
     * window reaches createView with that index.
     */
    private void addStaffMarker(double lat, double lng, int index, String title, int drawableRes,
                                Anchor pivotDesc) {
        lastMarker = super.addMarker(lat, lng,
                drawableRes, pivotDesc, "", title, 0, 0);
        if (GlobalInfo.getInstance().getTypeMapIsUse() == 2L) {
            markers.put(index, (Marker) lastMarker);
        }
        super.updateMarker(lastMarker, this, MODE_SHOP, index);
    }

    boolean spinnerTouched = false;

    /**
     * Returns false so the spinner still handles the touch; spinnerTouched is reset after each
     * positions reply.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (shopSpinner == v) {
            spinnerTouched = true;
        }
        return false;
    }

}
