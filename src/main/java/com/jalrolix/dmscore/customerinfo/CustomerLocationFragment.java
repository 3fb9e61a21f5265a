/*
 * Shows one customer on a map and lets the user set or update that customer's coordinates.
 * onCreate reads the customer and supervisor flag from the arguments and asks for fresh details
 * (request 431). onCreateView then centres the map (initPosition), adds the header view and draws
 * the flag marker. The fields latitude/longitude hold the candidate point, which is set by a map
 * tap, the use-my-position button or the first location broadcast; the update button saves it with
 * request 109, and handleResponseData applies both results. A coordinate that is zero or negative
 * is treated as "no location" throughout.
 */
package com.jalrolix.dmscore.customerinfo;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.util.locating.LocationResult;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.CustomerPosition;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.BaseFragment.MenuItem;
import com.jalrolix.map.BaseMapController.Anchor;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.kirin.R;
import com.jalrolix.vtmsdk.geometry.LatLng;

/**
 * Khach hang map
 */
public class CustomerLocationFragment extends BaseMapFragment implements OnTouchListener {
    /**
     * Action codes dispatched by onItemAction; ACTION_POSITION has no case there and goes to the
     * superclass.
     */
    public static final int ACTION_EDIT = 11;
    public static final int ACTION_POSITION = 12;
    public static final int ACTION_PICTURE = 13;
    public static final int ACTION_SALE_INFO = 14;
    public static final int ACTION_TOOLS = 15;


    /**
     * Comes from the arguments, but onCreateView forces it true for staff types other than 1 and
     * 10; when true it blocks tap-to-pick and is passed on in navigation bundles.
     */
    private boolean supervisor;
    CustomerLocationHeader locationView;
    Customer customer;

    /**
     * Candidate position that saveCustomerLocation sends; it starts from the customer and is
     * replaced by a tap, the use-my-position button or the first location broadcast.
     */
    double latitude;
    double longitude;
    double lastLatitude;
    double lastLongitude;

    /**
     * Makes addLocationView attach the header only once; broadcast 169 resets it to force a
     * rebuild.
     */
    boolean locationViewAdded = false;

    BitmapMarkerView markerView;
    /**
     * True once the customer has a stored position or a save succeeded; gates drawCustomerMarker
     * and disables tap selection.
     */
    boolean hasCustomerLocation = false;
    Bundle savedState;

    public CustomerLocationFragment() {
    }

    /**
     * The result comes back in handleResponseData under code 431, which replaces the customer
     * field.
     */
    private void requestCustomerDetail(String cusID) {
        activity.showLoading();
        Bundle bundle = new Bundle();
        bundle.putString("cusID", cusID);
        sendRequestNoPaging(bundle, 431, ActionNavigator.getInstance());
    }

    /**
     * Opens the edit screen with request code 42, passing the customer and supervisor flag; this
     * fragment is the listener.
     */
    private void openCustomerEdit() {
        ThreadState param = new ThreadState();
        param.listener = this;
        Bundle data = new Bundle();
        data.putSerializable("customerDTO", customer);
        data.putBoolean("supervisor", supervisor);
        param.data = data;
        param.requestCode = 42;
        ActionNavigator.getInstance().navigate(param);
    }

    /**
     * Opens the picture screen with request code 148 and the same bundle keys as the edit screen.
     */
    private void openCustomerPicture(Customer customer) {
        Bundle data = new Bundle();
        data.putSerializable("customerDTO", customer);
        data.putBoolean("supervisor", supervisor);
        ThreadState param = new ThreadState();
        param.listener = this;
        param.data = data;
        param.requestCode = 148;
        ActionNavigator.getInstance().navigate(param);
    }

    /**
     * Centres the map, preferring the customer's stored point, then the staff's last fix, then a
     * fixed coordinate; only the first case sets hasCustomerLocation. Example: customer (0, 0)
     * with staff fix (12.5, 100.2) clears the flag, starts the locating timer and moves to the
     * staff fix.
     */
    private void initPosition() {
        if (customer != null) {
            latitude = customer.getLat();
            longitude = customer.getLng();
        }

        // Both values must be strictly positive, so a point such as (-33.9, 151.2) counts as
        // missing.
        if (latitude > 0 && longitude > 0) {
            try {
                moveTo(new LatLng(latitude, longitude));
                hasCustomerLocation = true;
            } catch (IllegalArgumentException ex) {
                app.imageutil.Logger.logThrowable(ex);
                DialogUtils.showAlert(getString(R.string.title_wrong_position));
            }
        } else {
            hasCustomerLocation = false;
            activity.startLocatingTimer();

            double staffLat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
            double staffLng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();
            if (staffLat > 0 && staffLng > 0) {
                try {
                    moveTo(new LatLng(staffLat, staffLng));
                } catch (IllegalArgumentException ex) {
                    app.imageutil.Logger.logThrowable(ex);
                    DialogUtils.showAlert(getString(R.string.title_wrong_position));
                }
            } else {
                // Last fallback, used when neither the customer nor the staff has a positive
                // position.
                moveTo(new LatLng(10.729793, 106.724388));
            }
            // Writes the values just read back into the profile's location info and persists the
            // profile.
            GlobalInfo.getInstance().getProfile().getLocationInfo().setLongitude(staffLng);
            GlobalInfo.getInstance().getProfile().getLocationInfo().setLatitude(staffLat);
            GlobalInfo.getInstance().getProfile().save();
        }
    }

    /**
     * Builds the same three items (position, picture, info) for two groups of staff types, each
     * with its own screen codes; staff types 1 and 10 use one group and 0, 2, 3, 7 and 9 the
     * other. Any other type adds no items.
     */
    private void setupMenu() {
        this.setMenuBar(this);
        MenuItem[] menuItems = new MenuItem[3];
        if (
                GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType()
                        == 1 ||
                        GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType()
                                == 10) {

            menuItems[0] = new MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map, ACTION_POSITION, ScreenCode.NVBH_BANHANG_THONGTINKH_VITRI);
            menuItems[1] = new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
                    ACTION_PICTURE, ScreenCode.NVBH_DSHINHANH_HINHANHKH);
            menuItems[2] = new MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
                    ACTION_SALE_INFO, ScreenCode.NVBH_BANHANG_THONGTINKH);
            this.onMenuItemsAdded(ScreenCode.NVBH_BANHANG_THONGTINKH_VITRI, menuItems);
        } else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 2
                || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 3
                || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 7
                || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 0
                || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 9) {
            menuItems[0] = new MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map,
                    ACTION_POSITION, ScreenCode.GSNPP_VITRI);
            menuItems[1] = new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
                    ACTION_PICTURE, ScreenCode.GSNPP_HINHANH);
            menuItems[2] = new MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
                    ACTION_SALE_INFO, ScreenCode.GSNPP_THONGTINKH);
            this.onMenuItemsAdded(ScreenCode.GSNPP_VITRI, menuItems);
        }

    }

    /**
     * The bundle must hold a Customer under "customerDTO", because onCreate dereferences it at
     * once; "supervisor" defaults to false.
     */
    public static CustomerLocationFragment newInstance(Bundle bundles) {
        CustomerLocationFragment f = new CustomerLocationFragment();
        f.setArguments(bundles);
        return f;
    }

    /**
     * Wraps the header in a full-size horizontal container pinned top-centre, binds the customer
     * and routes both header buttons to onClick. The use-my-position button may be absent, hence
     * the null check.
     */
    private void addLocationView() {
        if (!locationViewAdded) {
            LinearLayout container = new LinearLayout(activity);
            container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.setOrientation(LinearLayout.HORIZONTAL);

            locationView = new CustomerLocationHeader(activity);
            locationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // onTouch returns true for this view, so touches on the header are consumed here.
            locationView.setOnTouchListener(this);
            locationView.bind(customer);

            container.addView(locationView);
            container.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

            locationView.updateButton.setOnClickListener(this);
            if (locationView.useMyPositionButton != null) {
                locationView.useMyPositionButton.setOnClickListener(this);
            }
            // Also registers the update button with the access controller, whose config for this
            // screen is loaded in onCreateView.
            ViewAccessController.getInstance().bindClickListener(locationView.updateButton, this);
            rootLayout.addView(container);
            locationViewAdded = true;
        }
    }

    /**
     * Draws only when the stored location is known and both coordinates are positive.
     */
    private void drawCustomerMarker() {
        if (latitude > 0 && longitude > 0 && hasCustomerLocation) {
            addMarker(latitude, longitude, R.drawable.icon_flag, Anchor.BOTTOM_LEFT, "", "", 0, 0);
        }
    }

    /**
     * Used for candidate points (tap, button, broadcast); zooms in before placing the flag.
     */
    private void drawMarkerAt(double lat, double lng) {
        zoomIn();
        addMarker(lat, lng, R.drawable.icon_flag, Anchor.BOTTOM_LEFT, "", "", 0, 0);
    }

    /**
     * Called on every resume; with a positive profile fix it defers to the base class's
     * updateCurrentLocation, otherwise it tells the user the position is unknown.
     */
    private void moveToCurrentLocation() {
        LocationResult locInfo = GlobalInfo.getInstance().getProfile().getLocationInfo();
        if (locInfo != null && locInfo.getLatitude() > 0 && locInfo.getLongitude() > 0) {
            updateCurrentLocation();
        } else {// not location info
            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
        }
    }

    /**
     * Saves the candidate position: it rejects non-positive values, copies them into the customer
     * and sends request 109. The request carries the customer under "cusID" plus a
     * CustomerPosition log with the current date, staff id and coordinates.
     */
    private void saveCustomerLocation() {
        if (latitude <= 0 || longitude <= 0) {
            activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
            return;
        }
        activity.showProgress(StringUtils.getString(R.string.loading));
        // thuc hien luu vi tri khach hang
        customer.setLng(longitude);
        customer.setLat(latitude);
        CustomerPosition log = new CustomerPosition();
        log.logDate = DateUtils.getCurrentDate();
        log.customerId = customer.customerId;
        log.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
        log.latitude = customer.getLat();
        log.longitude = customer.getLng();
        Bundle data = new Bundle();
        data.putSerializable("cusID", customer);
        data.putSerializable("customerPositionLog", log);
        sendRequest(data, 109,
                ActionNavigator.getInstance());
    }

    /**
     * Closes any loading or progress dialog opened by a request before the base class handles the
     * event.
     */
    @Override
    public void handleResponse(ResponseEvent e) {
        activity.dismissAllDialogs();
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        activity.dismissAllDialogs();
        int actionCode = e.getRequest().requestCode;
        switch (actionCode) {
            // Save confirmed: marks the location known, rebinds the header, draws the flag and
            // raises the global customer-position-updated flag.
            case 109:
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_UPDATE_POSITION));
                hasCustomerLocation = true;
                customer.setLat(latitude);
                customer.setLng(longitude);
                locationView.bind(customer);
                drawCustomerMarker();
                GlobalInfo.setCustomerPositionUpdated(true);
                break;
            case 431:
                // The returned customer replaces the field even when it is null. The header is
                // rebound only if it is already attached, and the map is re-centred only when the
                // new coordinates are positive.
                customer = (Customer) e.getData();
                if (locationViewAdded && customer != null) {
                    locationView.bind(customer);
                    if (customer.getLat() > 0 && customer.getLng() > 0) {
                        initPosition();
                        drawCustomerMarker();
                    }
                }
                break;
            default:
                break;
        }
        // The base class sees every response, handled codes included.
        super.handleResponseData(e);
    }

    /**
     * mo man hinh thong tin ban hang
     */
    public void openCustomerSaleInfo(String customerCode) {
        // Request code 38 via ActionNavigator, with the customer code under "cusID".
        ThreadState param = new ThreadState();
        param.listener = this;
        Bundle data = new Bundle();
        data.putString("cusID", customerCode);
        data.putBoolean("supervisor", supervisor);
        param.data = data;
        param.requestCode = 38;
        ActionNavigator.getInstance().navigate(param);
    }

    /**
     * thong tin cong cu hotro
     */
    public void openToolsInfo() {
        // Request code 157 with an empty bundle, routed through ScreenNavigator rather than
        // ActionNavigator.
        Bundle data = new Bundle();
        ThreadState param = new ThreadState();
        param.requestCode = 157;
        param.listener = this;
        param.data = data;
        ScreenNavigator.getInstance().navigate(param);
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            // Location changed. The fix is adopted as the candidate only while both candidate
            // values are non-positive, so latitude 0 with longitude 5 is kept. Any positive fix
            // still refreshes the current-location display.
            case 5:
                activity.dismissAllDialogs();
                DebugLog.info("Location", "Map: location changed: (lat-lng) " + GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude() + " - " + GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude());
                double lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
                double lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();
                if (lat > 0 && lng > 0) {
                    if (latitude <= 0 && longitude <= 0) {
                        latitude = lat;
                        longitude = lng;
                        try {
                            moveTo(new LatLng(lat, lng));
                        } catch (IllegalArgumentException ex) {
                            app.imageutil.Logger.logThrowable(ex);
                            DialogUtils.showAlert(getString(R.string.title_wrong_position));
                        }
                        drawMarkerAt(lat, lng);
                    }
                    updateCurrentLocation();
                }
                break;
            // Only while visible: it resets the header flag, re-requests details, re-centres,
            // re-adds the header, redraws and recentres on the staff fix.
            case 169:
                if (isVisible()) {
                    locationViewAdded = false;
                    requestCustomerDetail(customer.getCustomerIdAsString());
                    initPosition();
                    addLocationView();
                    drawCustomerMarker();
                    moveToCurrentLocation();
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object modelData) {
        // Hides the keyboard before each navigation; unhandled codes go to the base class.
        switch (action) {
            case ACTION_EDIT:
                DialogUtils.hideKeyboard(getActivity());
                openCustomerEdit();
                break;
            case ACTION_PICTURE:
                DialogUtils.hideKeyboard(getActivity());
                openCustomerPicture(customer);
                break;
            case ACTION_SALE_INFO:
                DialogUtils.hideKeyboard(getActivity());
                openCustomerSaleInfo(customer.getCustomerIdAsString());
                break;
            case ACTION_TOOLS:
                DialogUtils.hideKeyboard(getActivity());
                openToolsInfo();
                break;
            default:
                super.onItemAction(action, view, modelData);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == locationView.updateButton) {
            if (latitude > 90 || latitude < -90) {
                activity.showMessageDialog(StringUtils.getString(R.string.wrong_picked_location));
                return;
            }

            if (!(latitude > 0 && longitude > 0)) {
                activity.showMessageDialog(StringUtils.getString(R.string.MESSAGE_CANT_UPDATE_CUS_LOCATION));
                return;
            }

            saveCustomerLocation();
        } else if (v == locationView.useMyPositionButton) {
            double lat = GlobalInfo.getInstance().getProfile().getLocationInfo().getLatitude();
            double lng = GlobalInfo.getInstance().getProfile().getLocationInfo().getLongitude();

            if (lat <= 0 || lng <= 0) {
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_POSITION));
                return;
            }

            latitude = lat;
            longitude = lng;
            try {
                moveTo(new LatLng(lat, lng));
            } catch (IllegalArgumentException ex) {
                app.imageutil.Logger.logThrowable(ex);
                DialogUtils.showAlert(getString(R.string.title_wrong_position));
            }
            drawMarkerAt(lat, lng);

            updateCurrentLocation();
        } else {
            super.onClick(v);
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = (Customer) this.getArguments().getSerializable("customerDTO");
        supervisor = this.getArguments().getBoolean("supervisor", false);
        this.requestCustomerDetail(this.customer.getCustomerIdAsString());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Title and access config depend on staff type. The header created at the start of this
        // method is replaced inside addLocationView while locationViewAdded is false. initPosition
        // must run before drawCustomerMarker because it sets hasCustomerLocation.
        savedState = savedInstanceState;
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // title bar
        hideHeader();

        if (GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 1 || GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffType() == 10) {
            activity.saveTitle(StringUtils.getString(R.string.TEXT_HEADER_TITLE_LOCATION_UPDATE));
            ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_BANHANG_THONGTINKH_VITRI);
        } else {
            activity.saveTitle(StringUtils.getString(R.string.TEXT_HEADER_TITLE_GSNPP_LOCATION_UPDATE));
            supervisor = true;
            ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_VITRI);
        }

        locationView = new CustomerLocationHeader(activity);
        locationView.setOnTouchListener(this);
        if (supervisor) {
            activity.saveTitle(StringUtils.getString(R.string.TEXT_LOCATION_CUSTOMER));
        }

        initPosition();
        addLocationView();
        drawCustomerMarker();

        return v;
    }

    @Override
    public void onResume() {
        // The menu is rebuilt and the map recentred on the staff fix on every resume.
        super.onResume();
        setupMenu();

        moveToCurrentLocation();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only for the header, consuming its touches.
        if (v == locationView) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(LatLng point, Point screenPosition) {
        if (!hasCustomerLocation && !supervisor) {
            latitude = point.getLatitude();
            longitude = point.getLongitude();

            drawMarkerAt(point.getLatitude(), point.getLongitude());
            updateCurrentLocation();
        }

        return true;
    }
}
