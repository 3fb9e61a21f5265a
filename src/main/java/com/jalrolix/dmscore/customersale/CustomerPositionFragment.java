/*
 * Map screen for one customer's stored position, the staff's current position and the customer's
 * history of position updates, with an option to clear the stored position. onCreate reads the
 * customer from the arguments. onCreateView centres the map, attaches the header and fires three
 * requests, whose results come back through handleResponseData to draw markers, fill the history
 * spinner and build routePoints. The first spinner selection after a load draws the route
 * polyline, and later selections move the map to a history point. Clearing goes through a
 * confirmation dialog, onItemAction, submitCustomerPosition and then a reload.
 */
package com.jalrolix.dmscore.customersale;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.CustomerPosition;
import com.jalrolix.dmscore.model.report.CustomerRouteItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.TextRowAdapter;
import com.jalrolix.kirin.R;
import com.jalrolix.map.BaseMapController.Anchor;
import com.jalrolix.map.BaseMapFragment;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Vector;

public class CustomerPositionFragment extends BaseMapFragment implements
        AdapterView.OnItemSelectedListener {
    public final static int REQUEST_CONFIRM_DELETE = 11;
    public final static int REQUEST_CANCEL_DELETE = 12;
    TextRowAdapter positionAdapter;
    /**
     * Spinner rows, one per history item, in the same order as customerItems, so one spinner
     * position indexes both lists.
     */
    Vector<SpinnerItem> locationItems = new Vector<>();
    ArrayList<CustomerRouteItem> customerItems;
    CustomerLocationHeader locationHeader;
    private String shopId;
    /**
     * Set when a header is attached or positions are requested. The next onItemSelected consumes
     * it to draw the polyline instead of moving the map.
     */
    boolean headerAdded = false;
    /**
     * Points joined by the polyline. A pair whose coordinates are not both positive is never
     * added.
     */
    ArrayList<LatLng> routePoints = new ArrayList<>();
    double currentLat;
    double currentLng;
    Customer customer;
    /**
     * Stored customer coordinates. Zero or below counts as no stored position, which is how the -1
     * written by submitCustomerPosition reads back.
     */
    double customerLat;
    double customerLng;
    /**
     * Read from the arguments. While true, the first selection after a load skips drawing the
     * polyline. A successful reset clears it.
     */
    boolean updatePositionCustomer;
    Bundle savedInstanceState;

    /**
     * request detail customer
     *
     * @param customerId
     */
    private void loadCustomerDetail(String customerId) {
        // The loading dialog opened here is closed when the response reaches handleResponse or
        // handleResponseData.
        activity.showLoadingDialog();
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerId);
        sendRequestNoPaging(bundle, 431,
                ScreenNavigator.getInstance());
    }

    private void loadCustomerPositions() {
        // Arms onItemSelected so the selection that follows this reload draws the route once.
        headerAdded = true;
        Bundle bundle = new Bundle();
        // Requires customer to be non-null. The answer arrives as request code 215.
        bundle.putString("cusID", String.valueOf(customer.customerId));
        sendRequest(bundle, 215,
                ScreenNavigator.getInstance());
    }

    /**
     * lay setting shop thuoc NPP
     */
    private void loadShopSetting() {
        Bundle bundle = new Bundle();
        bundle.putString("shopId", shopId);
        sendRequest(bundle, 329, ScreenNavigator.getInstance());
    }

    public static CustomerPositionFragment newInstance(Bundle bundle) {

        CustomerPositionFragment c = new CustomerPositionFragment();
        c.setArguments(bundle);

        return c;
    }

    /**
     * xoa vi tri customer (dat lat, lng = -1)
     */
    private void submitCustomerPosition() {
        activity.showLoadingDialog();
        Bundle bundle = new Bundle();
        customer.setLng(-1.0);
        customer.setLat(-1.0);

        // The fields are updated before the request is sent. The reload after success then skips
        // the customer point and paints the first history marker pink.
        customerLat = customer.getLat();
        customerLng = customer.getLng();

        CustomerPosition position = new CustomerPosition();
        position.logTime = (DateUtils.getCurrentDateTimeString());
        position.customerId = customer.customerId;
        // Requires a loaded profile. The log entry records which staff cleared the position and at
        // what time.
        position.staffCode = GlobalInfo.getInstance().getProfile().getUserData().getStaffCode();
        position.latitude = -1.0;
        position.longitude = -1.0;
        bundle.putSerializable("cusID", customer);
        bundle.putSerializable("customerPositionLog", position);

        sendRequest(bundle, 109,
                ActionNavigator.getInstance());
    }

    /**
     * hien thi header diem ban them vao man hinh neu chua add
     */
    private void showLocationHeader() {
        // A new header is built when none exists or the current one has no parent. An attached
        // header is only rebound to the customer.
        if (locationHeader == null || locationHeader.getParent() == null) {
            LinearLayout linearContainer = new LinearLayout(rootLayout.getContext());
            linearContainer.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            linearContainer.setOrientation(LinearLayout.HORIZONTAL);
            linearContainer.removeView(locationHeader);
            // In onCreateView the header created there has no parent yet, so this branch replaces
            // it with a fresh instance.
            locationHeader = new CustomerLocationHeader(activity);
            locationHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            locationHeader.bindCustomer(customer);
            linearContainer.addView(locationHeader);
            linearContainer.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            // onClick identifies reset by comparing against this button, so the listener must sit
            // on the header that is actually shown.
            locationHeader.resetButton.setOnClickListener(this);
            rootLayout.addView(linearContainer);
            headerAdded = true;
        } else {
            locationHeader.bindCustomer(customer);
        }
        mapController.enableInfoWindow();
    }

    /**
     * add marker
     */
    private void addCustomerMarker(double lat, double lng, int index, String info, int imgRes,
                                   Anchor anchor) {
        // Forwards to the base addMarker with an empty title and zero for both colour arguments.
        super.addMarker(lat, lng, imgRes, anchor, "",
                info, 0,
                0);
    }

    /*
     *  update result for reset location
     */
    @Override
    public void handleResponse(ResponseEvent modelEvent) {
        activity.closeLoadingDialog();
        // Only request 109 is handled here, by toasting the server's message. Every other code is
        // passed to super.handleResponseData.
        switch (modelEvent.getActionEvent().requestCode) {
            // result of submitCustomerPosition
            case 109: {
                activity.showToastMessage(modelEvent.getModelMessage());
                break;
            }
            default:
                super.handleResponseData(modelEvent);
                break;
        }
    }

    /**
     * Xu ly du lieu tra ve
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        this.activity.closeLoadingDialog();
        switch (event.getActionEvent().requestCode) {
            // result of loadCustomerPositions
            case 215:
                customerItems = (ArrayList<CustomerRouteItem>) event.getModelData();
                ArrayList<LatLng> points = new ArrayList<>();
                // A null or empty list takes the else branch and hides the spinner.
                int count = customerItems != null ? customerItems.size() : 0;
                if (customerItems != null && count > 0) {
                    zoomIn();
                    locationItems = new Vector<>();
                    // The route is rebuilt: the customer's stored position when it has one, the
                    // staff's current position, then each history point with positive coordinates.
                    routePoints.clear();
                    if (customerLat > 0 && customerLng > 0) {
                        routePoints.add(new LatLng(customerLat, customerLng));
                    }
                    routePoints.add(new LatLng(currentLat, currentLng));
                    for (int i = 0; i < count; i++) {
                        SpinnerItem item = new SpinnerItem();
                        item.code = customerItems.get(i).salesman.staffCode;
                        item.name = customerItems.get(i).position.address;
                        double lat = customerItems.get(i).position.getLat();
                        double lng = customerItems.get(i).position.getLng();
                        String info = customerItems.get(i).position.address;
                        locationItems.add(item);

                        // History items after the first always get a pink pin with their address
                        // as info text.
                        if (i > 0) {
                            mapController.addMarker(lat, lng, R.drawable.icon_map_position_pink,
                                    Anchor.BOTTOM_CENTER, "", info,
                                    R.color.TRANSPARENT, R.color.RED);
                        } else {
                            // neu khong co lat,lng: pin mau do
                            if (customerLat <= 0 || customerLng <= 0) {
                                mapController.addMarker(lat, lng, R.drawable.icon_map_position_pink,
                                        Anchor.BOTTOM_CENTER, "", info,
                                        R.color.TRANSPARENT, R.color.RED);
                            } else {
                                // When the customer has a stored position, the first item gets a
                                // blue pin with no info text. After a reset, customerLat is -1, so
                                // the first item is pink instead.
                                mapController.addMarker(lat, lng, R.drawable.icon_map_position_blue,
                                        Anchor.BOTTOM_CENTER, "", "",
                                        R.color.TRANSPARENT, R.color.TRANSPARENT);
                            }
                        }
                        points.add(new LatLng(lat, lng));
                        // Only positive pairs join the route, matching the treatment of -1 as no
                        // position.
                        if (lat > 0 && lng > 0)
                            try {
                                routePoints.add(new LatLng(lat, lng));
                            } catch (IllegalArgumentException ilex) {
                                DebugLog.error("", "latlng invalid range");
                                DialogUtils.showNotifyDialog(
                                        this.activity, getString(R.string.title_wrong_position),
                                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                                // Returning here ends the loop early, so for this response the
                                // spinner is not filled and the current location is not refreshed.
                                return;
                            }
                    }

                    // update location NV
                    updateCurrentLocation();
                    positionAdapter = new TextRowAdapter(getActivity(),
                            R.layout.simple_spinner_item, locationItems);
                    positionAdapter
                            .setDisplayText(StringUtils.getString(R.string.HISTOY_UPDATED_LOCATION));
                    // The listener is set before the adapter, so the spinner's selection events
                    // reach onItemSelected.
                    locationHeader.routeSpinner.setItemSelectedListener(this);
                    locationHeader.routeSpinner.setDataAdapter(positionAdapter);
                    positionAdapter.notifyDataSetChanged();
                    locationHeader.routeSpinner.setVisibility(View.VISIBLE);

                } else {
                    locationHeader.routeSpinner.setVisibility(View.GONE);
                }
                break;
            // result of submitCustomerPosition
            case 109: {
                // After a reset the button is hidden and updatePositionCustomer is cleared so the
                // polyline will be drawn. loadCustomerPositions then rebuilds the markers and the
                // route with the cleared coordinates.
                this.activity
                        .showToastMessage(StringUtils.getString(R.string.TEXT_DELETE_CUSTOMER_POSITION_SUCCESS));
                locationHeader.setResetVisibility(View.INVISIBLE);
                updatePositionCustomer = false;

                loadCustomerPositions();
                break;

            }
            // result of loadShopSetting: hide reset button
            case 329: {
                // Any response to the shop-setting request hides the reset button. The returned
                // data is not read.
                locationHeader.resetButton.setVisibility(View.INVISIBLE);

                break;
            }
            /* Lay chi tiet customer de lay lat, lng */
            case 431:
                // The refresh below runs only when the reloaded detail is non-null.
                customer = (Customer) event.getModelData();
                if (customer != null) {
                    // Coordinates are copied first because showLocationHeader and the route
                    // rebuild for request 215 read these fields.
                    customerLat = customer.getLat();
                    customerLng = customer.getLng();
                    showLocationHeader();
                    loadCustomerPositions();
                    loadShopSetting();
                }

                break;
            default:
                super.handleResponseData(event);
                break;
        }

    }

    /**
     * Khi co thong bao
     */
    @Override
    protected void onBroadcastReceived(int id, Bundle bundle) {
        switch (id) {
            // current location changed
            case 5:
                // These locals only decide whether to refresh. The return happens only when both
                // values are negative, so a latitude of -1 with a positive longitude still
                // refreshes.
                double currentLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                double currentLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

                if (currentLat < 0 && currentLng < 0) {
                    return;
                } else {
                    updateCurrentLocation();
                }
                break;
            // reload customer detail
            case 169:
                // Reloads only while the fragment is visible, and needs customer to be non-null.
                if (isVisible()) {
                    loadCustomerDetail(customer.getCustomerIdAsString());
                }
                break;
            default:
                super.onBroadcastReceived(id, bundle);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        switch (action) {
            case REQUEST_CONFIRM_DELETE:
                // Without a network the delete is not sent and a toast is shown instead. The
                // cancel code and any other action go to the base class.
                if (DialogUtils.isNetworkAvailable()) {
                    submitCustomerPosition();
                } else {
                    activity.showToastMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
                }
                break;
            default:
                super.onItemAction(action, view, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Reset opens a confirmation; Agree returns REQUEST_CONFIRM_DELETE through onItemAction.
        if (v == locationHeader.resetButton) {
            DialogUtils.showConfirmDialog(
                    this, this.activity, StringUtils.getString(R.string.TEXT_CONFIRM_DELETE_CUSTOMER_POSITION),
                    StringUtils.getString(R.string.TEXT_BUTTON_AGREE), REQUEST_CONFIRM_DELETE,
                    StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), REQUEST_CANCEL_DELETE, null,
                    false, false);
        }
        // The base handler runs for every click, including reset.
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be present, which newInstance ensures. A missing customer leaves the
        // coordinates at 0, which counts as no position.
        customer = (Customer) bundle.getSerializable("customerDTO");
        shopId = bundle.getString("shopId");
        updatePositionCustomer = bundle.getBoolean("updatePositionCustomer");

        if (customer != null) {
            customerLat = customer.getLat();
            customerLng = customer.getLng();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSKHACHHANG_CAPNHATVITRI);
        hideHeader();
        locationHeader = new CustomerLocationHeader(activity);
        activity.setTitleName(StringUtils.getString(R.string.TITLE_GSNPP_CUSTOMER_SALE_UPDATE_LOCATION));

        double currentLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        double currentLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        // With a stored position, the map centres on the blue customer marker and that point seeds
        // routePoints. Otherwise it centres on the current location if positive, or else on fixed
        // default coordinates.
        if (customerLat > 0 && customerLng > 0) {
            try {
                addCustomerMarker(customerLat, customerLng, 0, "", R.drawable.icon_map_position_blue,
                        Anchor.BOTTOM_CENTER);
                moveTo(new LatLng(customerLat, customerLng));
                routePoints.add(new LatLng(customerLat, customerLng));
            } catch (IllegalArgumentException ilex) {
                DebugLog.error("", "latlng invalid range");
                DialogUtils.showNotifyDialog(activity,
                        getString(R.string.title_wrong_position), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
            }
        } else {
            if (currentLat > 0 && currentLng > 0) {
                moveTo(new LatLng(currentLat, currentLng));
            } else {// HCM
                moveTo(new LatLng(10.729793, 106.724388));
            }
        }

        // The fields keep the location read at creation. Non-positive values trigger a location
        // request.
        this.currentLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        this.currentLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        if (this.currentLat <= 0 || this.currentLng <= 0) {
            activity.requestLocation();
        }
        updateCurrentLocation();
        // The header is attached before the requests go out, so it already exists when the 215
        // response uses its spinner and the 329 response its reset button.
        showLocationHeader();
        loadCustomerPositions();
        loadShopSetting();
        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // The first event after a load draws the route unless updatePositionCustomer is set, and
        // it does not move the map.
        if (headerAdded) {
            if (!updatePositionCustomer) {
                super.drawPolyline(routePoints);
            }
            headerAdded = false;
        } else {
            // Later events move the map only when the view argument is null. Here position indexes
            // customerItems, which runs parallel to locationItems.
            if (view == null) {
                if (position >= 0) {
                    if (customerItems != null && customerItems.size() > 0) {
                        moveTo(new LatLng(customerItems.get(position).position.latitude,
                                customerItems.get(position).position.longitude));
                    }
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
