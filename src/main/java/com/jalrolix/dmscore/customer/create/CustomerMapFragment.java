/*
 * Hosts the customer form over a map and drives loading and saving a customer record. onCreateView
 * reads the mode from the arguments (create when no customer id is given, update or view
 * otherwise), builds the form and requests the customer detail. The reply binds the form and
 * places the flag marker and the camera. Area cascades and saves go out as numbered requests
 * through ActionNavigator and come back in handleResponseData by request code. A save runs from
 * the button click through validation, a confirm dialog and onItemAction to saveCustomer.
 */
package com.jalrolix.dmscore.customer.create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.SalesReport;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;
import com.jalrolix.map.VTMapFragment;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.vtmsdk.annotations.IconFactory;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;

public class CustomerMapFragment extends VTMapFragment implements View.OnTouchListener {
    /**
     * MODE_UPDATE and MODE_CREATE are public while MODE_VIEW is private; formMode holds one of the
     * three.
     */
    public static final int MODE_UPDATE = -1;
    public static final int MODE_CREATE = -2;

    public static CustomerMapFragment newInstance(Bundle b){
        CustomerMapFragment m=new CustomerMapFragment();
        m.setArguments(b);
        return m;
    }

    private final int PROVINCE_TYPE = 1;
    private final int DISTRICT_TYPE = 2;
    private final int PRECINCT_TYPE = 3;
    /**
     * Codes given to the confirm dialog buttons and received back in onItemAction.
     */
    private static final int ACTION_UPDATE = -1;
    private static final int ACTION_CREATE = -2;
    private static final int ACTION_DENY = -3;
    /**
     * Negative ids keep these mode and action codes apart from the positive menu ids handled in
     * onItemAction.
     */
    private final int defaultType = 9;
    private static final int MODE_VIEW = -4;
    Bundle savedState;
    double tempLatitude;
    double tempLongitude;

    Marker locationMarker;
    CustomerFormView formView;
    BitmapMarkerView pinMarkerView;
    BitmapMarkerView centerMarkerView;

    private String staffId;
    private String shopId;
    private String customerId;
    private String createUser;
    SalesReport customerInfo = null;
    private int formMode = MODE_CREATE;
    /**
     * -1 marks no known position; updateMarker and the camera logic treat any coordinate not above
     * zero as absent.
     */
    double latitude = -1;
    double longitude = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        savedState = savedInstanceState;
        View v = super.onCreateView(inflater, container, savedInstanceState);

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THEMMOIKH_THEMMOI);
        this.hideHeader();
        this.readArguments();
        setScreenTitle();
        refreshView();

        return v;
    }

    /**
     * Places or removes the marker from the stored coordinates and shows the device location. It
     * creates the form only on the first call but requests the customer detail again on every
     * call.
     */
    private void refreshView(){
        updateMarker(latitude, longitude);
        showCurrentLocation();
        ensureFormView();
        requestCustomerDetail();
    }

    private void setScreenTitle() {
        String title = StringUtils.getString(R.string.TITLE_VIEW_CREATE_CUSTOMER);
        activity.setTitleName(title);
    }

    /**
     * An empty or missing cusID leaves formMode at MODE_CREATE. With an id, isEdit true chooses
     * update mode and anything else chooses view-only.
     */
    private void readArguments() {
        // Kept as a String here and parsed back with Long.valueOf in saveCustomer.
        staffId =  String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
        createUser = GlobalInfo.getInstance().getProfile().getUserData().getUserName();
        shopId =GlobalInfo.getInstance().getProfile().getUserData().getShopId();
        customerId = this.getArguments().getString("cusID","");
        if(!StringUtils.isNullOrEmpty(customerId)){

            if(this.getArguments().getBoolean("isEdit", false)){
                formMode = MODE_UPDATE;
            }else{
                formMode = MODE_VIEW;
            }
        }
    }

    private void ensureFormView() {
        if(formView == null) {
            // The form is editable in create and update modes. Its touch listener is this
            // fragment, and its save clicks arrive in onClick.
            formView = new CustomerFormView(this.activity,formMode != MODE_VIEW);
            formView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            formView.setOnTouchListener(this);
            formView.setFragmentListener(this);
            formView.saveButton.setOnClickListener(this);
            addInfoView(formView);
        }
    }

    /**
     * Sent in every mode; in create mode the customer id is empty. The reply arrives under code
     * 428.
     */
    private void requestCustomerDetail() {

        activity.showLoadingDialog();
        Bundle bundle=new Bundle();
        bundle.putString("staffId", staffId);
        bundle.putString("shopId", shopId);
        bundle.putString("cusID", customerId);
        sendRequest(bundle, 428,ActionNavigator.getInstance());
    }

    private void requestCreateCustomer() {

        activity.showLoadingDialog();
        Bundle bundle=new Bundle();
        bundle.putSerializable("customerDTO", customerInfo.dateRange);
        sendRequest(bundle, 429,ActionNavigator.getInstance());
    }

    /**
     * Uses request code 430, so it ends with the update success message from handleResponseData.
     */
    private void requestUpdateCustomer() {

        activity.showLoadingDialog();
        Bundle bundle=new Bundle();
        bundle.putSerializable("customerDTO", customerInfo.dateRange);
        sendRequest(bundle, 430,ActionNavigator.getInstance());
    }



    /**
     * On a location update outside create mode the stored position is reset to -1 before
     * refreshing, so the old marker is removed until the reloaded detail supplies coordinates.
     */
    @Override
    protected void onBroadcastReceived(int type, Bundle info) {
        // 169: location tracking update
        if(type == 169) {
            if(this.isVisible() && formMode != MODE_CREATE) {
                latitude = -1;
                longitude = -1;
                refreshView();
                refreshMap();
            }
        } else {
            super.onBroadcastReceived(type, info);
        }
    }

    private void refreshMap(){
        mapView.invalidate();
    }

    /**
     * Reuses one flag marker and moves it to the given point. It is attached to the map only when
     * both coordinates are above zero and removed otherwise, so (-1, -1) after a reset hides it.
     */
    private void updateMarker(double lat, double lng) {
        if (locationMarker == null) {
            locationMarker = new Marker(new MarkerOptions()
                    .icon(IconFactory.getInstance(activity).fromResource(R.drawable.icon_flag)));
        }
        locationMarker.setPosition(new LatLng(lat, lng));
        if(lat > 0 && lng > 0) {
            locationMarker.setVTMap(map);
        } else {
            locationMarker.remove();
        }
        mapView.invalidate();
    }

    @Override
    public boolean onMarkerClick(@NonNull Marker marker) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return v == formView;
    }

    @Override
    public void handleResponse(ResponseEvent d) {
        // The loading dialog shown before each request is closed here and again at the end of
        // handleResponseData.
        activity.closeProgressDialog();
        super.handleResponse(d);
    }
    @Override
    public void handleResponseData(ResponseEvent data) {
        ArrayList<SalesReport.AreaItem> items;
        switch (data.getActionEvent().requestCode){

            // child areas loaded
            case 427:
                items = (ArrayList<SalesReport.AreaItem>) data.getModelData();
                // The area type is read back from the bundle built in requestAreaChildren, which
                // routes the list to the district or precinct spinner.
                Bundle b = (Bundle) data.getActionEvent().data;
                int areaType = b.getInt("areaType");
                formView.onAreaListLoaded(areaType, items);
                break;

            // customer detail loaded
            case 428:
                customerInfo = (SalesReport) data.getModelData();
                if(customerInfo != null){

                    // In create mode the returned customer record is replaced by a new Customer;
                    // the rest of the reply, such as its lists, is kept.
                    if (formMode == MODE_CREATE){
                        customerInfo.dateRange = new Customer();
                    }
                    latitude = customerInfo.dateRange.getLat();
                    longitude = customerInfo.dateRange.getLng();
                    updateMarker(latitude,longitude);

                    // Camera target in order of preference: the customer's position, then the
                    // profile location, then a fixed fallback point. The first two are used only
                    // when both their values are above zero.
                    if(latitude > 0 && longitude > 0) {
                        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)));
                    } else {
                        double mLat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
                        double mLng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
                        if(mLat > 0 && mLng > 0) {
                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(mLat, mLng)));
                        } else {

                            map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(10.729793, 106.724388)));
                        }
                    }
                    formView.bindModel(customerInfo);

                }
                break;
            // customer created
            case 429:
                activity.showToastMessage(StringUtils.getString(R.string.TEXT_MESSAGE_CREATE_CUSTOMER_SUCCESS));
                reloadAfterSave();
                break;
            // customer updated
            case 430:
                activity.showToastMessage(StringUtils.getString(R.string.TEXT_MESSAGE_UPDATE_CUSTOMER_SUCCESS));
                reloadAfterSave();
                break;
            default:
                super.handleResponseData(data);
                break;
        }

        activity.closeProgressDialog();
    }

    public void openCustomerList() {
        switchFragment(null, 157, ScreenNavigator.getInstance());
    }

    /**
     * areaType travels in the request bundle so the 427 reply can tell districts (2) from
     * precincts (3).
     */
    protected void requestAreaChildren(int area, long parrentAreaId) {
        activity.showLoadingDialog();
        Bundle b=new Bundle();
        b.putInt("areaType", area);
        b.putLong("parrentAreaId", parrentAreaId);
        sendRequest(b, 427, ActionNavigator.getInstance());
    }

    /**
     * Copies the form into customerInfo.dateRange and sets its position from the fragment's stored
     * coordinates. It then stamps create fields (shop, staff, creation date and user, status 2) or
     * update fields (update date and the same user name) by mode; view mode sends nothing.
     * Requires customerInfo from the 428 reply.
     */
    void saveCustomer() {
        formView.fillModel();

        customerInfo.dateRange.setLat(latitude);
        customerInfo.dateRange.setLng(longitude);
        String currentDate = DateUtils.now();

        if(formMode == MODE_CREATE) {
            customerInfo.dateRange.setShopId(shopId);
            customerInfo.dateRange.staffId = Long.valueOf(staffId);
            customerInfo.dateRange.setCreateDate(currentDate);
            customerInfo.dateRange.setCreateUser(createUser);
            customerInfo.dateRange.setStatus(2);
            requestCreateCustomer();

        } else if(formMode == MODE_UPDATE) {
            customerInfo.dateRange.setUpdateDate(currentDate);
            customerInfo.dateRange.setUpdateUser(createUser);
            requestUpdateCustomer();
        }


    }
    /**
     * Shows a confirm dialog only when validation passes; in view mode nothing follows, since
     * neither branch matches.
     */
    void submitForm() {
        if(formView.validateInput()) {
            if(formMode == MODE_CREATE) {
                showCreateConfirm();
            } else if(formMode == MODE_UPDATE) {
                showUpdateConfirm();
            }
        }
    }
    /**
     * Both confirm dialogs route their agree button to saveCustomer through onItemAction, which
     * then picks create or update by formMode and not by the code passed here.
     */
    private void showCreateConfirm() {
        DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_UPDATE,StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_DENY, null);
    }

    private void showUpdateConfirm() {
        DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_UPDATE_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CREATE,StringUtils.getString(R.string.TEXT_BUTTON_DENY), ACTION_DENY, null);
    }

    private void reloadAfterSave() {
        switchFragment(null, 425, ActionNavigator.getInstance());
    }

    private void reloadCustomerList() {
        switchFragment(null, 92, ActionNavigator.getInstance());
    }

    private void reloadCustomerDetail() {
        switchFragment(null, 14, ActionNavigator.getInstance());
    }
    @Override
    public void onItemAction(int id, View v, Object data) {
        // ACTION_UPDATE and ACTION_CREATE both call saveCustomer; ids 1 to 3 switch to other
        // screens, and unknown ids go to the parent class.
        switch (id) {
            case ACTION_UPDATE:
                saveCustomer();
                break;
            case ACTION_CREATE:
                saveCustomer();
                break;
            case 1:
                reloadCustomerDetail();
                break;
            case 2:
                reloadCustomerList();
                break;
            case 3:
                switchFragment(null, 11, ActionNavigator.getInstance());
                break;
            default:
                super.onItemAction(id, v, data);
                break;
        }
    }
    @Override
    public void onClick(View v) {

        // The save button is checked first, but every click is still passed to the parent
        // afterwards.
        if(v == formView.saveButton) {
            submitForm();
        }

        super.onClick(v);
    }
}
