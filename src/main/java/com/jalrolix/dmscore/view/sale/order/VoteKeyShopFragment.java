package com.jalrolix.dmscore.view.sale.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.BasicImageDto;
import com.jalrolix.dmscore.model.StockRecord;
import com.jalrolix.dmscore.model.CustomerEntry;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.CustomerSummaryDTO;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.model.report.ProductStock;
import com.jalrolix.dmscore.model.report.StockCart;
import com.jalrolix.dmscore.model.report.SyncBundle;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

/**
 * Listens for spinner selection and grid clicks itself, while button clicks reach onClick and
 * dialog results reach onItemAction; bindViews registers this fragment for each of them. All
 * screen state lives in the fields below and stays with the fragment instance, so the loaded data
 * survives when only its view is rebuilt.
 */
public class VoteKeyShopFragment extends BaseFragment implements
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    /**
     * Action codes passed to the end-step confirm dialog: the agree button reports VALUE_ONE,
     * which onItemAction handles, and the close button reports VALUE_TWO, which falls to its
     * default case and does nothing.
     */
    private static final int VALUE_ONE = 1;
    private static final int VALUE_TWO = 2;
    TextView tvKeyShop;
    Spinner spKeyShop;
    Button btRegisterKeyShop;
    Button btTakeImage;
    Button btEnd;
    /** grid of taken photos */
    GridView gvImageView;
    /** grid of sample photos */
    GridView gvSampleImageView;
    /**
     * Set in onAttach from the argument "CustomerListItem"; almost every request reads the
     * customer id from it, so it must be present before onCreateView sends the first requests.
     */
    public CustomerListItem customerItem;
    private TextView tvMinPhotoNum;
    LinearLayout llImage;
    TextView tvNoDataResult;
    private TextView tvNumPhoto;
    private TextView tvSampleImageTitle;
    /**
     * Both dialogs are built lazily on first use and reused afterwards; showRegisterDialog and
     * showReportDialog only refill one that is already showing.
     */
    KeyShopRegisterView registerDialog;
    CustomerReportView reportDialog;
    /**
     * key shop register data
     */
    private SyncBundle keyShopRegister;
    /**
     * vote info data
     */
    private CustomerSummaryDTO keyShopDetail;
    /**
     * selected keyshop index
     */
    private int selectedKeyShopIndex = 0;
    /**
     * key shop list and photo data
     */
    StockCart keyShopData = new StockCart();
    /**
     * Created once by refreshPhotoGrid and refreshSampleGrid and kept with the fragment, so
     * onCreateView can reattach them to the new grids after the view is rebuilt instead of
     * reloading.
     */
    private AlbumAdapter sampleAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * number of loaded photos
     */
    private int photoOffset = 0;
    /**
     * number of loaded sample photos
     */
    private int sampleCount = 0;
    /**
     * hasMorePhotos turns false when a photo page brings fewer than 10 items and stays so until
     * resetPhotoPaging sets it again; loadingMorePhotos is set by loadMorePhotos and cleared when
     * a response arrives, so scrolling starts at most one page request at a time.
     */
    private boolean hasMorePhotos = true;
    private boolean loadingMorePhotos = false;
    private boolean hasMoreSamples = true;
    /**
     * False until the first onCreateView sends the initial requests; afterwards a rebuilt view
     * only reattaches the adapters and redraws the spinner from data already held.
     */
    private boolean initialized = false;
    /**
     * Remember whether the pending 484 or 654 request asked for a total count, so the matching
     * reply overwrites the stored total only in that case. Each is a single flag, so a newer
     * request replaces the value set for an older one still waiting.
     */
    private boolean getTotalPage = true;
    private boolean getTotalSamplePage = true;
    /**
     * Computed by resetPhotoPaging from the selected key shop's end date and used only to show or
     * hide the camera button.
     */
    private boolean canTakePhoto = false;
    /**
     * Set when a 489 reply arrives and consumed by the next 488 reply, which then shows the
     * success toast and dismisses the dialogs.
     */
    boolean pendingRegisterSuccess = false;
    /**
     * Parameters of the last key shop detail request, stored from the register dialog's 488 and
     * 489 actions so the 489 reply can resend 488 with the same values. The 489 action does not
     * carry isNBVBH, so isNbvbh keeps the value from the last 488 action.
     */
    long keyShopId = 0L;
    String cycleId = "0";
    private long toDate;
    private long fromDate;
    private boolean isNbvbh = false;
    /** name of today's weekday, matched against the customer's route days */
    private String dayOfWeekName = "";
    /**
     * Cached once in onCreateView; requestVoteInfo uses these, while the other requests read the
     * ids from GlobalInfo each time.
     */
    private String staffId;
    private String shopId;

    /**
     * Gets the new instance.
     *
     * @param b the arguments
     * @return the new instance
     */
    public static VoteKeyShopFragment newInstance(Bundle b) {
        VoteKeyShopFragment f = new VoteKeyShopFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated here and handed to super.onCreateView as the container; the view
        // that call returns is the one bound below.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_vote_key_shop_view, container, false);
        // The screen's access config is loaded before bindViews, whose view lookups go through the
        // same ViewAccessController with this screen's action codes.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_CHAMKEYSHOP);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        activity.setActionTitle(StringUtils
                .getStringRes(R.string.TITLE_VOTE_KEY_SHOP));
        staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();
        bindViews(view);
        // Only the first view creation loads data: 483 for the key shop list with the first photo
        // and sample pages, and 593 for the status report. Later creations reuse keyShopData and
        // the existing adapters, and refreshKeyShopSpinner puts the selection back on the first
        // key shop.
        if (!initialized) {
            requestPhotoList();
            requestPhotoStatus();
            initialized = true;
        } else {
            gvImageView.setAdapter(photoAdapter);
            gvSampleImageView.setAdapter(sampleAdapter);
            refreshKeyShopSpinner();
        }
        activity.setScreenTag("4");
        activity.onViewReady();
        return view;
    }


    /**
     * bindViews
     *
     * @param v
     */
    public void bindViews(View v) {
        // Views tied to an action code are obtained through ViewAccessController, which also wires
        // this fragment as their listener; the sample grid and the text views below are plain
        // findViewById lookups.
        tvKeyShop = (TextView) ViewAccessController.getInstance().setupGoneView(v,
                R.id.tvKeyShop, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_TITLE);
        spKeyShop = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spKeyShop,
                AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_SPINNERKEYSHOP);
        ViewAccessController.getInstance().bindSpinnerSelection(spKeyShop, this);

        btRegisterKeyShop = (Button) ViewAccessController.getInstance().setupGoneView(v,
                R.id.btRegisterKeyShop, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_DANGKYKEYSHOP);
        ViewAccessController.getInstance().bindClickListener(btRegisterKeyShop, this);
        btTakeImage = (Button) ViewAccessController.getInstance().setupGoneView(v,
                R.id.btTakeImage, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_CHUPHINHKEYSHOP);
        ViewAccessController.getInstance().bindClickListener(btTakeImage, this);
        btEnd = (Button) ViewAccessController.getInstance().setupGoneView(v,
                R.id.btEnd, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_KETTHUC);
        ViewAccessController.getInstance().bindClickListener(btEnd, this);
        gvImageView = (GridView) ViewAccessController.getInstance().setupEditableView(v, R.id.gvImageView, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_GRIDHINHANH, 1);

        ViewAccessController.getInstance().bindGridItemClick(gvImageView, this);

        gvSampleImageView = (GridView) v.findViewById(R.id.gvSampleImageView);
        ViewAccessController.getInstance().bindGridItemClick(gvSampleImageView, this);
        tvMinPhotoNum = (TextView) v.findViewById(R.id.tvMinPhotoNum);
        llImage = (LinearLayout) v.findViewById(R.id.llImage);
        tvNoDataResult = (TextView) v.findViewById(R.id.tvNoDataResult);
        tvNumPhoto = (TextView) v.findViewById(R.id.tvNumPhoto);
        tvSampleImageTitle = (TextView) v.findViewById(R.id.tvSampleImageTitle);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments must carry a serialized CustomerListItem under this key; onAttach runs
        // before onCreateView, so customerItem is ready for the first requests.
        customerItem = (CustomerListItem) getArguments()
                .getSerializable("CustomerListItem");
    }


    /**
     * request the photos of the selected key shop
     *
     * @param withTotalCount whether to request the total count
     */
    private void requestKeyShopPhotos(boolean withTotalCount) {

        // With an out-of-range index, including an empty key shop list, nothing is sent and
        // getTotalPage keeps its previous value.
        if (selectedKeyShopIndex >= 0
                && selectedKeyShopIndex < keyShopData.items.size()) {
            getTotalPage = withTotalCount;
            activity.showProgress(StringUtils.getStringRes(R.string.loading));
            Bundle bundle = new Bundle();
            bundle.putString("cusID",
                    customerItem.customer.getCustomerIdAsString());
            bundle.putString("shopId", GlobalInfo
                    .getInstance().getProfile().getStaffInfo().getShopId());
            bundle.putString("staffId", GlobalInfo.getInstance()
                    .getProfile().getStaffInfo().getStaffId()
                    + "");
            bundle.putLong("keyShopId",
                    keyShopData.items.get(selectedKeyShopIndex).ksId);
            bundle.putBoolean("getTotalPage", withTotalCount);
            // Pages hold 10 photos, the same size the 483 and 484 handlers test against, and the
            // page number is the count already loaded divided by 10, e.g. photoOffset 20 asks for
            // page 2. loadMorePhotos calls this only while every earlier page was full, so
            // photoOffset is a multiple of 10 there; the other callers run right after
            // resetPhotoPaging sets it to 0.
            bundle.putInt("max_image_per_page", 10);

            bundle.putInt("page", photoOffset / 10);
            sendRequest(bundle, 484, ActionNavigator.getInstance());
        }
    }

    /**
     * request key shop list with the first page of photos
     */
    private void requestPhotoList() {
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("cusID",
                customerItem.customer.getCustomerIdAsString());
        bundle.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getShopId());
        bundle.putString("staffId", GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getStaffId()
                + "");
        // No key shop id is sent: the 483 reply supplies the key shop list itself together with a
        // photo page, the sample records and the value stored in keyShopData.total. Both callers
        // reach here with photoOffset 0, so page 0 is requested.
        bundle.putBoolean("getTotalPage", true);
        bundle.putInt("max_image_per_page", 10);
        bundle.putInt("page", photoOffset / 10);
        sendRequest(bundle, 483, ActionNavigator.getInstance());
    }

    /**
     * request the sample photos of the selected key shop
     *
     * @param withTotalCount whether to request the total count
     */
    private void requestSampleImages(boolean withTotalCount) {

        // Reads the selected key shop without a range check, so callers need a valid
        // selectedKeyShopIndex; onItemSelected passes a spinner position, which indexes
        // keyShopData.items directly.
        getTotalSamplePage = withTotalCount;
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putLong("keyShopId",
                keyShopData.items.get(selectedKeyShopIndex).ksId);
        bundle.putBoolean("getTotalPage", withTotalCount);
        bundle.putInt("status", 1);
        // object type of key shop sample photos
        bundle.putInt("objectType", 12);

        sendRequest(bundle, 654, ActionNavigator.getInstance());
    }

    /**
     * Load more photos.
     */
    private void loadMorePhotos() {
        // Called from the photo adapter while drawing; the flag check keeps a repeated draw of the
        // last cell from sending the same page again.
        if (hasMorePhotos && !loadingMorePhotos) {
            loadingMorePhotos = true;
            activity.showProgress();
            requestKeyShopPhotos(false);
        }
    }

    /**
     * Load more samples.
     */
    private void loadMoreSamples() {
        // Unlike loadMorePhotos there is no in-flight flag here; only hasMoreSamples, cleared by a
        // short 654 page, stops further requests.
        if (hasMoreSamples) {
            activity.showProgress();
            requestSampleImages(false);
        }
    }

    private void requestPhotoStatus() {
        // On first creation requestPhotoList runs just before this and has already shown the
        // progress, so a new indicator is opened only when none is showing.
        if (!activity.isLoading()) {
            activity.showProgress();
        }
        Bundle bundle = new Bundle();
        bundle.putString("cusID",
                customerItem.customer.getCustomerIdAsString());
        bundle.putString("shopId", GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getShopId());
        bundle.putString("staffId", GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getStaffId()
                + "");
        sendRequest(bundle, 593, ActionNavigator.getInstance());
    }

    private void requestCustomerAction() {
        ThreadState state = new ThreadState();
        state.listener = this;
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem",
                customerItem);
        state.data = bundle;
        state.requestCode = 629;
        ActionNavigator.getInstance().navigate(state);
    }

    /**
     * openOrderCreate
     */
    private void openOrderCreate(CustomerListItem cus) {
        Bundle b = new Bundle();
        b.putString("cusID",
                cus.customer.getCustomerIdAsString());
        b.putString("cusName",
                cus.customer.getCustomerName());
        b.putString("customer add",
                cus.customer.getStreet());
        b.putString("cusCode",
                cus.customer.getCustomerCode());
        b.putString("orderId", "0");
        b.putInt("cusTypeID",
                cus.customer.getChannelTypeId());
        b.putString("cashierStaffId",
                cus.customer.cashierStaffId);
        b.putString("deliveryId",
                cus.customer.deliveryId);
        b.putSerializable("suggestListOrder", null);
        b.putString("isOr",
                String.valueOf(cus.isOr));
        b.putInt("state", 0);
        b.putLong("routingId", cus.routingId);
        b.putSerializable("CustomerListItem", cus);
        switchFragment(b, 44, ActionNavigator.getInstance());
    }

    /**
     * openOrderCreate
     */
    private void openOrderWithCustomer(String cusId, String cusCode,
                                       String cusName, String address, int cusTypeId,
                                       String cashierStaffId, String deliveryId) {
        Bundle b = new Bundle();
        b.putString("cusID", cusId);
        b.putString("cusCode", cusCode);
        b.putString("cusName", cusName);
        b.putString("customer add", address);
        b.putString("isOr",
                String.valueOf(customerItem.isOr));

        b.putInt("cusTypeID", cusTypeId);
        b.putString("cashierStaffId", cashierStaffId);
        b.putString("deliveryId", deliveryId);
        b.putSerializable("CustomerListItem",
                customerItem);
        switchFragment(b, 73, ActionNavigator.getInstance());
    }

    /**
     * Request take photo event.
     */
    private void requestTakePhotoEvent() {
        // The request carries this fragment as listener so the 665 result comes back to its
        // handlers; the customer item goes along as the request data.
        ThreadState state = new ThreadState();
        state.listener = VoteKeyShopFragment.this;
        Bundle bundle = new Bundle();
        bundle.putSerializable("CustomerListItem",
                customerItem);
        state.data = bundle;
        state.requestCode = 665;
        ActionNavigator.getInstance().navigate(state);
    }

    /**
     * open customer Detail for goto visiting
     */
    private void openCustomerDetail(CustomerListItem customerListItem) {
        // Switches to the screen registered under 600 with the customer item; openTakePhotoFlow
        // takes this path when the customer can be visited and is within distance.
        Bundle b = new Bundle();
        b.putSerializable("CustomerListItem",
                customerListItem);
        switchFragment(b, 600, ActionNavigator.getInstance());
    }

    /**
     * The last known position read here serves only the log line; isWithinDistance reads it again
     * for the decision.
     */
    private void checkDistanceAndTakePhoto() {
        GeoPoint myPosition = new GeoPoint(GlobalInfo.getInstance().getProfile().getLastLocation()
                .getLatitude(), GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude());
        try {
            if (isWithinDistance()) {
                // The camera result returns to onActivityResult with code 998, which reads the
                // photo file stored in activity.takenPhoto.
                activity.takenPhoto = DialogUtils.openCamera(
                        VoteKeyShopFragment.this,
                        998);
            } else {
                AppLogger2.logWithFlag("VoteKeyShopView", "Khoang cach xa hon cho phep : CUS=" + customerItem.customer.customerCode
                        + " (Lat, Lng)="
                        + myPosition.latitude
                        + ","
                        + myPosition.longitude, true, 2);
                // Out of range: the toast puts the customer's code and name between the two
                // message parts, and the loading indicator is dismissed so the screen does not
                // stay blocked.
                SpannableTextBuilder builder = new SpannableTextBuilder();
                builder.append(StringUtils.getStringRes(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1), ColorUtils.getColor(R.color.BLACK), 0);
                builder.append((customerItem.customer.customerCode + "-" + customerItem.customer.customerName), ColorUtils.getColor(R.color.BLACK), 1);
                builder.append(StringUtils.getStringRes(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2), ColorUtils.getColor(R.color.BLACK), 0);
                activity.dismissLoading();
                activity.showToast(builder.build());
            }
        } catch (Exception e) {
            // Any failure while opening the camera or building the message ends in a generic error
            // message instead of an uncaught exception.
            app.imageutil.Logger.logThrowable(e);
            DialogUtils.showMessage(getString(R.string.TEXT_HAS_ERROR_HAPPEN));
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, where 2 is Monday and 7 is Saturday, to the localized
     * weekday names searched for in customerItem.routeDays; a value with no branch leaves
     * dayOfWeekName unchanged. Example: a Wednesday gives 4 and so the Wednesday string.
     */
    private void setDayOfWeekName(int day) {
        if (day == 2) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_MONDAY_);
        } else if (day == 3) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_TUESDAY_);
        } else if (day == 4) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_WEDNESDAY_);
        } else if (day == 5) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_THUSDAY_);
        } else if (day == 6) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_FRIDAY_);
        } else if (day == 7) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_SATURDAY_);
        } else if (day == 8) {
            dayOfWeekName = StringUtils.getStringRes(R.string.TEXT_SUNDAY_);
        }
    }

    /**
     * Requires login info, then compares the distance between the last known position and the
     * customer's lat and lng against keyShopData.total, the limit taken from the 483 reply; e.g.
     * with a limit of 300 a distance of 250 passes and 301 does not, in whatever unit
     * DialogUtils.distanceBetween returns.
     */
    private boolean isWithinDistance() {
        return GlobalInfo.getInstance().getProfile().getLoginInfo() != null
                && DialogUtils.distanceBetween(new GeoPoint(GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude()), new GeoPoint(customerItem.customer.lat, customerItem.customer.lng)) <= keyShopData.total;
    }

    private void requestRegisterKeyShop() {
        // The 487 reply stores the registration data and chains requestVoteInfo (433); only that
        // second reply opens the register dialog. cusTypeID is sent as a string here.
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle data = new Bundle();
        data.putString("cusID", customerItem.customer.getCustomerIdAsString());
        data.putString("cusTypeID", "" + customerItem.customer.channelTypeId);
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        data.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
        sendRequest(data, 487, ActionNavigator.getInstance());
    }

    /**
     * Uses the ids cached in onCreateView; its 433 reply fills keyShopDetail, which
     * checkRegisteredKeyShop then compares with the data from the 487 reply.
     */
    private void requestVoteInfo() {
        activity.showProgress();
        Bundle data = new Bundle();
        data.putString("staffId", staffId);
        data.putString("shopId", shopId);
        data.putString("cusID", customerItem.customer.getCustomerIdAsString());
        sendRequest(data, 433, ActionNavigator.getInstance());
    }

    /**
     * request chi tiet key shop
     *
     * @param keyShopId
     * @param cycleId
     * @param fromDate
     * @param toDate
     * @param isNbvbh
     */
    private void requestKeyShopDetail(long keyShopId, String cycleId, long fromDate, long toDate, boolean isNbvbh) {
        // Progress is opened only when none is showing, since this runs both from a dialog action
        // and from the 489 reply. The 488 reply copies signatures, attachments and results into
        // the existing keyShopRegister, so 487 must have been answered first.
        if (!activity.isLoading())
            activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle data = new Bundle();
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        data.putString("cusID", customerItem.customer.getCustomerIdAsString());
        data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        data.putLong("keyShopId", keyShopId);
        data.putString("cycleId", cycleId);
        data.putLong("fromDate", fromDate);
        data.putLong("toDate", toDate);
        data.putInt("registerApprovedKeyshop", GlobalInfo.getInstance().getRegisterApprovedKeyshop());
        data.putBoolean("isNBVBH", isNbvbh);
        sendRequest(data, 488, ActionNavigator.getInstance());
    }

    /**
     * Marks the register data as requiring registration when the second group of
     * the vote info is of type 6 and no filled item matches a registered result.
     */
    private void checkRegisteredKeyShop() {
        // Worked case: group 1 has type 6, results hold one entry of type "6" with code A and
        // level L1, and group 1 items are A/L1 with value "0" and B/L2 with value "3". The first
        // item is skipped for its "0" value and the second differs in code, so synced ends true.
        // Had the first item value "2", the match would set synced false and return at once. With
        // fewer than two groups, no items, no results or a group type other than 6, synced stays
        // false.
        keyShopRegister.synced = false;
        if (keyShopDetail.groups.size() > 1 && keyShopDetail.groups.get(1).items.size() > 0
                && keyShopRegister.results.size() > 0) {
            boolean matched = false;
            for (int i = 0; i < keyShopDetail.groups.get(1).items.size(); i++) {
                for (int j = 0; j < keyShopRegister.results.size(); j++) {
                    if (keyShopDetail.groups.get(1).groupType == 6L && "6".equals(keyShopRegister.results.get(j).type)) {
                        keyShopRegister.synced = true;
                        if (!StringUtils.isEmptyString(keyShopDetail.groups.get(1).items.get(i).value)
                                && !"0".equals(keyShopDetail.groups.get(1).items.get(i).value)
                                && keyShopDetail.groups.get(1).items.get(i).code.equals(keyShopRegister.results.get(j).code)
                                && keyShopDetail.groups.get(1).items.get(i).levelCode.equals(keyShopRegister.results.get(j).levelCode)) {
                            keyShopRegister.synced = false;
                            matched = true;
                            break;
                        }
                    }
                }
                if (matched) {
                    return;
                }
            }
        }
    }

    /**
     * build message when user endvisiting
     *
     * @param lstNotvote
     * @return
     */
    private String buildMissingImageMessage(ArrayList<CustomerEntry> lstNotvote) {
        // Each key shop adds one line of code, name and the taken count over the minimum, e.g. an
        // entry with code K1, name North, 2 taken and a minimum of 5 adds "\nK1 - North: 2/5". The
        // leading newline puts the first entry under the header text built in the 486 handler.
        StringBuilder sb = new StringBuilder();
        for (CustomerEntry item : lstNotvote) {
            sb.append(String.format("\n%s - %s: %d/%d",
                    item.ksCode,
                    item.name,
                    Long.valueOf(item.photoCountReserve),
                    Long.valueOf(item.minPhotoNum)));
        }
        return sb.toString();
    }

    /**
     * getKsIdStringList
     *
     * @return
     */
    private ArrayList<String> collectKeyShopIds() {
        // Ids are added in the order of keyShopData.items; with no key shops the list is empty and
        // is still sent.
        ArrayList<String> ksIdList = new ArrayList<String>();
        for (int i = 0, size = keyShopData.items.size(); i < size; i++) {
            ksIdList.add("" + keyShopData.items.get(i).ksId);
        }
        return ksIdList;
    }

    /**
     * request list missing key shop
     */
    private void requestMissingPhotoCheck() {
        // The 486 reply lists the entries that block the end step; a null or empty list lets the
        // flow continue to openTakePhotoFlow.
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle data = new Bundle();
        data.putString("cusID", customerItem.customer.getCustomerIdAsString());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        data.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        data.putStringArrayList("lstKeyShopId", collectKeyShopIds());
        sendRequest(data, 486, ActionNavigator.getInstance());
    }

    @Override
    public void onClick(View v) {
        // End does not act directly: the confirm dialog reports VALUE_ONE back to onItemAction,
        // which runs the end checks.
        if (v == btEnd) {
            DialogUtils.showConfirmDialog(
                    VoteKeyShopFragment.this,
                    activity,
                    StringUtils.getStringRes(R.string.TEXT_MESSAGE_CONFIRM_SAVE_VOTE_KEYSHOP),
                    StringUtils.getStringRes(R.string.TEXT_BUTTON_AGREE),
                    VALUE_ONE,
                    StringUtils.getStringRes(R.string.TEXT_BUTTON_CLOSE),
                    VALUE_TWO,
                    null);
        } else if (v == btTakeImage) {
            checkDistanceAndTakePhoto();
        } else if (v == btRegisterKeyShop) {
            requestRegisterKeyShop();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        switch (action) {
            case VALUE_ONE:
                // A customer being visited who still needs a photo goes straight to
                // openTakePhotoFlow with no further check.
                if (customerItem != null && customerItem.isVisiting() && customerItem.needTakePhoto) {
                    openTakePhotoFlow();
                } else {
                    // customers without a visit on today's weekday skip the missing photo check
                    String currentDate = GlobalInfo.getInstance().getRightTimeInfo().getValue().toString().substring(0, 10);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(DateUtils.parseDate(currentDate, "yyyy-MM-dd"));
                    setDayOfWeekName(calendar.get(Calendar.DAY_OF_WEEK));
                    String routeDays = customerItem.routeDays;
                    if (routeDays != null && !routeDays.contains(dayOfWeekName)) {
                        openTakePhotoFlow();
                    } else {
                        requestMissingPhotoCheck();
                    }
                }
                break;
            case 488:
                // The register dialog reports 488 with the chosen key shop, cycle and date range;
                // the same fields are read again when a 489 reply resends the detail request.
                Bundle bundle = (Bundle) data;
                keyShopId = bundle.getLong("keyShopId");
                cycleId = bundle.getString("cycleId");
                fromDate = bundle.getLong("fromDate");
                toDate = bundle.getLong("toDate");
                isNbvbh = bundle.getBoolean("isNBVBH");
                requestKeyShopDetail(keyShopId, cycleId, fromDate, toDate, isNbvbh);
                break;
            case 489:
                // 489 carries the chosen levels; the level list itself is not stored, only the
                // values that the 489 reply needs to refresh the detail.
                Bundle bundleBack = (Bundle) data;
                ArrayList<KsRecord> lstLevelOfKeyShop = (ArrayList<KsRecord>) bundleBack.getSerializable(
                        "lstLevelOfKeyShop");
                cycleId = bundleBack.getString("cycleId");
                keyShopId = bundleBack.getLong("keyShopId");
                fromDate = bundleBack.getLong("fromDate");
                toDate = bundleBack.getLong("toDate");
                requestLevelList(lstLevelOfKeyShop, cycleId);
                break;
            default:
                break;
        }
    }

    /**
     * requestLevelList
     *
     * @param lstLevelOfKeyShop
     * @param cycleId2
     */
    private void requestLevelList(ArrayList<KsRecord> lstLevelOfKeyShop, String cycleId2) {

        // Its reply sets pendingRegisterSuccess and reloads the detail, so the success toast
        // appears only after the refreshed data is in the dialog.
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle b = new Bundle();
        b.putString("cusID", customerItem.customer.getCustomerIdAsString());
        b.putString("shopId", GlobalInfo
                .getInstance().getProfile().getStaffInfo().getShopId());
        b.putString("staffId", "" + GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getStaffId());
        b.putSerializable("lstLevelOfKeyShop", lstLevelOfKeyShop);
        b.putString("cycleId", cycleId2);

        sendRequest(b, 489, ActionNavigator.getInstance());
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Runs before any delegation; clearing loadingMorePhotos here lets photo paging resume
        // even when a page request does not end in handleResponseData.
        activity.dismissLoading();
        loadingMorePhotos = false;
        // Only the upload request 163 is kept here instead of being delegated: its details are
        // written to the log with the response's error code and message.
        if (response.getThreadState().requestCode != 163) {
            super.handleResponse(response);
        } else {
            activity.dismissLoading();
            try {
                // Each field is read with a null check and a default, and the key shop name lookup
                // has its own try block, so a missing value still yields a complete log line; any
                // other exception is caught by the outer block and logged.
                PhotoUploadRequest photoRequest = (PhotoUploadRequest) response.getThreadState().data;
                String imageName = "";
                if (photoRequest != null) {
                    imageName = photoRequest.url;
                }
                long ksId = 0L;
                if (photoRequest != null) {
                    ksId = photoRequest.keyShopId;
                }
                String ksName = "";
                try {
                    if (selectedKeyShopIndex >= 0
                            && selectedKeyShopIndex < keyShopData.items.size()) {
                        CustomerEntry cusEntry = keyShopData.items.get(selectedKeyShopIndex);
                        if (cusEntry != null) {
                            ksName = cusEntry.name;
                        }
                    }
                } catch (Exception e) {
                    ksName = "";
                }
                AppLogger2.log("VoteKeyShopView", "Upload photo KeyShop that bai - CUS=" + customerItem.customer.customerCode + " | KS_ID=" + ksId
                        + " | KS_NAME=" + ksName
                        + " | ROUTING_ID=" + (photoRequest != null ? photoRequest.routingId : 0L)
                        + " | CYCLE_ID=" + (photoRequest != null ? photoRequest.cycleId : 0L)
                        + " | OBJ_TYPE=" + (photoRequest != null ? Integer.valueOf(photoRequest.objectType) : "")
                        + " | FILE_SIZE=" + (photoRequest != null ? photoRequest.fileSize : 0L)
                        + " | file=" + imageName
                        + " | errCode=" + response.getErrorCode()
                        + " | errMsg=" + response.getErrorMessage(), 2);
            } catch (Exception e) {
                DebugLog.errorWithThrowable("VoteKeyShopView", "sendLog upload photo error", e);
            }
        }
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        ThreadState ts = e.getThreadState();
        int requestCode = ts.requestCode;
        switch (requestCode) {
            // A finished upload starts over at the first photo page and asks for the total again,
            // so the count text includes the new photo.
            case 163:
                resetPhotoPaging();
                requestKeyShopPhotos(true);
                break;
            case 433:
                // Requires keyShopRegister from the earlier 487 reply, since
                // checkRegisteredKeyShop reads both objects.
                keyShopDetail = (CustomerSummaryDTO) e.getData();
                checkRegisteredKeyShop();
                showRegisterDialog();
                break;
            case 593:
                AttendanceRecord report = (AttendanceRecord) e.getData();
                // The report dialog opens only when the status reply has customers.
                if (report.customers.size() > 0) {
                    showReportDialog(report);
                }
                activity.dismissLoading();
                break;
            case 654: // sample photos
                // recordCount is zeroed before the reply is read and set again only when this
                // request asked for the total. A reply with fewer than 3 records ends sample
                // paging, e.g. 2 records sets hasMoreSamples false, while sampleCount grows by the
                // page size and drives the adapter's paging trigger.
                keyShopData.stock.recordCount = 0;
                keyShopData.stock.records.clear();
                ProductStock recordTmp = (ProductStock) e.getData();
                if (getTotalSamplePage) {
                    keyShopData.stock.recordCount = recordTmp.recordCount;
                }
                keyShopData.stock.records.addAll(recordTmp.records);
                int pageSampleCount = recordTmp.records.size();
                sampleCount += pageSampleCount;
                if (pageSampleCount < 3) {
                    hasMoreSamples = false;
                }

                refreshSampleGrid();
                activity.dismissLoading();
                break;
            case 483:
                StockCart data = (StockCart) e.getData();
                // The key shop list is replaced before resetPhotoPaging, which reads the end date
                // of the item at selectedKeyShopIndex. With an empty list that lookup fails inside
                // its try block, so the camera button stays hidden.
                keyShopData.items = data.items;
                resetPhotoPaging();
                keyShopData.total = data.total;
                keyShopData.stock.itemCount = data.stock.itemCount;
                // The lists are cleared and refilled rather than reassigned because the adapters
                // hold these same list objects; a new list object would leave the grids showing
                // the old data.
                keyShopData.stock.items.clear();
                keyShopData.stock.items.addAll(data.stock.items);
                // photoOffset counts the photos received, e.g. 7 photos gives 7 and, being under
                // 10, stops further paging, while 10 photos keeps paging on with page 1 next.
                int count = data.stock.items.size();
                photoOffset = count;

                keyShopData.stock.recordCount = data.stock.recordCount;
                keyShopData.stock.records.clear();
                keyShopData.stock.records.addAll(data.stock.records);

                sampleCount = data.stock.records.size();

                if (count < 10) {
                    hasMorePhotos = false;
                }

                // When key shops exist, the spinner and the grids are shown with the photos of
                // this reply.
                if (keyShopData.items.size() > 0) {
                    refreshKeyShopSpinner();
                    llImage.setVisibility(View.VISIBLE);
                    tvNoDataResult.setVisibility(View.GONE);
                } else {
                    llImage.setVisibility(View.GONE);
                    tvNoDataResult.setVisibility(View.VISIBLE);
                    btTakeImage.setVisibility(View.GONE);
                }

                logWaitTimeEvent(ScreenCode.NVBH_CHUPHINHKEYSHOP, ts);
                activity.dismissLoading();
                break;
            case 484:
                loadingMorePhotos = false;
                // Appends a further page. Example: photoOffset 10 and a reply of 4 photos makes it
                // 14 and ends paging; the total count is overwritten only if the request asked for
                // it.
                ProductStock tmp = (ProductStock) e.getData();
                if (getTotalPage) {
                    keyShopData.stock.itemCount = tmp.itemCount;
                }
                keyShopData.stock.items.addAll(tmp.items);
                int photoCount = tmp.items.size();
                photoOffset += photoCount;
                if (photoCount < 10) {
                    hasMorePhotos = false;
                }

                refreshPhotoGrid();
                activity.dismissLoading();
                break;
            case 486: // key shops still missing photos
                // A non-empty list blocks the end step with an alert listing each key shop in red;
                // a null or empty list continues to openTakePhotoFlow.
                ArrayList<CustomerEntry> lstNotvote = (ArrayList<CustomerEntry>) e
                        .getData();
                if (lstNotvote != null && !lstNotvote.isEmpty()) {
                    String missings = buildMissingImageMessage(lstNotvote);
                    SpannableTextBuilder builder = new SpannableTextBuilder();
                    builder.append(StringUtils.getStringRes(R.string.TEXT_MISS_IMAGE_KEYSHOP), ColorUtils.getColor(R.color.BLACK), 0);
                    builder.append(missings, ColorUtils.getColor(R.color.RED), 0);
                    DialogUtils.showAlertDialog(activity,
                            builder.build(),
                            StringUtils.getStringRes(R.string.TEXT_BUTTON_CLOSE),
                            null, false);
                } else {
                    openTakePhotoFlow();
                }
                activity.dismissLoading();
                break;
            case 487:
                // The registration data arrives first and is kept for the vote info request that
                // follows; the dialog waits for the 433 reply.
                keyShopRegister = (SyncBundle) e.getData();
                requestVoteInfo();
                activity.dismissLoading();
                break;
            case 488:
                SyncBundle registerData = (SyncBundle) e.getData();
                // Only signatures, attachments and results are replaced; the other fields of the
                // object from 487 are kept, and the dialog is redrawn with the new results.
                keyShopRegister.signatures = registerData.signatures;
                keyShopRegister.attachments = registerData.attachments;
                keyShopRegister.results = registerData.results;
                checkRegisteredKeyShop();
                showRegisterDialog();
                activity.dismissLoading();
                if (pendingRegisterSuccess) {
                    activity.showToast(StringUtils.getStringRes(R.string.TEXT_REGISTER_KEYSHOP_SUCCESS));
                    pendingRegisterSuccess = false;
                    DialogUtils.dismissAll(activity);
                }
                break;
            case 489:
                // Flag first, then reload the detail: the 488 reply that follows shows the success
                // toast and closes all dialogs.
                pendingRegisterSuccess = true;
                requestKeyShopDetail(keyShopId, cycleId, fromDate, toDate, isNbvbh);
                activity.dismissLoading();
                break;
            default:
                super.handleResponseData(e);
                break;
        }
    }

    private void refreshKeyShopSpinner() {
        // Names are added in list order, so a spinner position is also the index into
        // keyShopData.items used by the other methods.
        String[] keyShopList = new String[keyShopData.items.size()];
        int i = 0;
        for (CustomerEntry keyshop : keyShopData.items) {
            keyShopList[i++] = keyshop.name;
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, keyShopList);
        spKeyShop.setAdapter(adapter);
        // selectedKeyShopIndex is set to 0 right after setSelection, so when the spinner reports
        // the selection, onItemSelected finds the index unchanged and sends no extra request.
        spKeyShop.setSelection(0);
        selectedKeyShopIndex = 0;
        updateMinPhotoText();
        refreshPhotoGrid();
        refreshSampleGrid();
    }

    private void refreshPhotoGrid() {
        // The adapter wraps keyShopData.stock.items itself, so later clear and addAll calls on
        // that list show up after notifyDataSetChanged.
        if (photoAdapter == null) {
            photoAdapter = new PhotoAdapter(activity,
                    keyShopData.stock.items);
            gvImageView.setAdapter(photoAdapter);
        }
        photoAdapter.notifyDataSetChanged();

        // The count text shows stock.itemCount, the total reported by the server, not the number
        // of photos loaded so far.
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getStringRes(R.string.TEXT_NOTIFY_TOTAL) + " ", ColorUtils.getColor(R.color.BLACK), 0);
        builder.append(String.valueOf(keyShopData.stock.itemCount), ColorUtils.getColor(R.color.RED), 1);
        builder.append(" " + StringUtils.getStringRes(R.string.TEXT_PHOTO_1), ColorUtils.getColor(R.color.BLACK), 0);
        tvNumPhoto.setText(builder.build());
    }

    private void refreshSampleGrid() {
        // Same pattern as the photo grid, wrapping keyShopData.stock.records.
        if (sampleAdapter == null) {
            sampleAdapter = new AlbumAdapter(activity,
                    keyShopData.stock.records);
            gvSampleImageView.setAdapter(sampleAdapter);
        }
        sampleAdapter.notifyDataSetChanged();
    }

    private void resetPhotoPaging() {
        // Returns the photo grid to its first-page state: scrolled to the top, offset 0, paging
        // on, total requested and list emptied. Each caller follows with a fresh photo request,
        // or, in the 483 handler, refills the list from the reply being handled.
        gvImageView.smoothScrollToPosition(0);
        photoOffset = 0;
        hasMorePhotos = true;
        getTotalPage = true;
        keyShopData.stock.items.clear();
        canTakePhoto = false;
        try {
            // Both dates are parsed at day precision, so the time of day does not matter; an end
            // date equal to today still allows photos, and from the next day the button is hidden.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date toDay = sdf.parse(DateUtils.getCurrentDate("yyyy-MM-dd"));
            Date endDay = sdf.parse(keyShopData.items.get(selectedKeyShopIndex).toDate);
            // The camera button is shown only when today is on or before the selected key shop's
            // end date. It stays hidden if the date is missing or cannot be parsed.
            if (toDay.compareTo(endDay) <= 0) {
                canTakePhoto = true;
            }
        } catch (Exception e) {
            app.imageutil.Logger.logThrowable(e);
        }

        if (canTakePhoto)
            btTakeImage.setVisibility(View.VISIBLE);
        else
            btTakeImage.setVisibility(View.GONE);
    }

    private void updateMinPhotoText() {
        // Does nothing when there are no key shops, so any earlier text stays as it was.
        if (keyShopData.items.size() > 0) {
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getStringRes(R.string.TEXT_NOTIFY_NUM_PHOTO_MIN_KEYSHOP), ColorUtils.getColor(R.color.BLACK), 0);
            builder.append(" " + keyShopData.items.get(selectedKeyShopIndex).minPhotoNum, ColorUtils.getColor(R.color.BLACK), 1);
            tvMinPhotoNum.setText(builder.build());
        }
    }

    private void showRegisterDialog() {
        if (registerDialog == null) {
            registerDialog = new KeyShopRegisterView(activity,
                    this, StringUtils.getStringRes(R.string.TEXT_REGISTER_KEY_SHOP_FULL));
        }
        boolean firstRun = false;
        // firstRun is true only when this call opens the dialog, telling showRegisterData whether
        // it is a fresh display or a refresh of one already showing. Clearing the two window flags
        // lets the dialog's views take focus and use the soft keyboard.
        if (!registerDialog.isShowing()) {
            registerDialog.show();
            registerDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            firstRun = true;
        }
        registerDialog.showRegisterData(keyShopRegister, firstRun);
    }

    private void showReportDialog(AttendanceRecord data) {
        if (reportDialog == null) {
            reportDialog = new CustomerReportView(activity,
                    this, StringUtils.getStringRes(R.string.TEXT_REPORT_KEY_SHOP));
        }

        // A showing dialog is not reopened; its customer list is replaced with the new data either
        // way.
        if (!reportDialog.isShowing()) {
            reportDialog.show();
        }
        reportDialog.bindCustomers(data.customers);
    }

    public void openTakePhotoFlow() {
        // Open popups are closed and the customer list fragment, when present, is told to skip its
        // next selection before the next screen is opened.
        activity.closePopups();

        CustomerListFragment frag = (CustomerListFragment) findFragment(DialogUtils.getTagName(CustomerListFragment.class));
        if (frag != null) {
            frag.skipNextSelection = true;
        }
        DialogUtils.prepare(activity);
        activity.logEvent("4", "Chup trung bay", false);
        // A visitable customer within distance goes to customer detail (600); otherwise the 665
        // request is sent for this customer.
        if (customerItem.canVisit && isWithinDistance()) {
            openCustomerDetail(customerItem);
        } else {
            requestTakePhotoEvent();
        }
    }

    /**
     * Upload taken photo.
     */
    public void uploadTakenPhoto() {
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        // para holds alternating key and value strings in the order they are added.
        Vector<String> para = new Vector<String>();
        para.add("staffId");
        para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));

        para.add("shopId");
        if (!StringUtils.isEmptyString(GlobalInfo.getInstance().getProfile().getStaffInfo()
                .getShopId())) {
            para.add(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        }

        // The file name and path are added only when a photo file exists.
        if (activity.takenPhoto != null) {
            para.add("fileName");
            para.add(activity.takenPhoto.getName());
            para.add("taken_photo");
            para.add(activity.takenPhoto.getAbsolutePath());
        }
        PhotoUploadRequest photoUploadReq = new PhotoUploadRequest();
        try {
            photoUploadReq.customerId = customerItem.customer.customerId;
            photoUploadReq.objectType = 4;
            photoUploadReq.mediaType = 0;
            photoUploadReq.url = activity.takenPhoto.getAbsolutePath();
            photoUploadReq.thumbUrl = activity.takenPhoto
                    .getAbsolutePath();
            photoUploadReq.createDate = DateUtils.getCurrentDateTime();
            photoUploadReq.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
            photoUploadReq.latitude = GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude();
            photoUploadReq.longitude = GlobalInfo.getInstance().getProfile()
                    .getLastLocation().getLongitude();
            // The photo is tied to the key shop selected in the spinner; the same id is also sent
            // as displayProgramId.
            photoUploadReq.keyShopId = keyShopData.items.get(selectedKeyShopIndex).ksId;
            photoUploadReq.fileSize = activity.takenPhoto.length();
            photoUploadReq.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
            photoUploadReq.routingId = customerItem.routingId;
            photoUploadReq.status = 1;

            if (!StringUtils.isEmptyString(
                    GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId())) {
                // Integer.valueOf throws NumberFormatException for a non-numeric shop id; the
                // catch below then skips the remaining key and value pairs, and the request is
                // still dispatched with the pairs added so far.
                photoUploadReq.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile()
                        .getStaffInfo().getShopId());
            }

            para.add("objectId");
            para.add(String.valueOf(photoUploadReq.customerId));
            para.add("objectType");
            para.add(String
                    .valueOf(photoUploadReq.objectType));
            para.add("mediaType");
            para.add(String
                    .valueOf(photoUploadReq.mediaType));
            para.add("url");
            para.add(String.valueOf(photoUploadReq.url));
            para.add("thumbUrl");
            para.add(String.valueOf(photoUploadReq.thumbUrl));
            para.add("createDate");
            para.add(String.valueOf(photoUploadReq.createDate));
            para.add("createUser");
            para.add(String.valueOf(photoUploadReq.createUser));
            para.add("lat");
            para.add(String.valueOf(photoUploadReq.latitude));
            para.add("lng");
            para.add(String.valueOf(photoUploadReq.longitude));
            para.add("fileSize");
            para.add(String.valueOf(photoUploadReq.fileSize));
            para.add("displayProgramId");
            para.add("" + keyShopData.items.get(selectedKeyShopIndex).ksId);
            para.add("cusCode");
            para.add(customerItem.customer.customerCode);
            para.add("status");
            para.add("1");
            para.add("routingId");
            para.add("" + photoUploadReq.routingId);

        } catch (NumberFormatException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        // The key/value list goes in data and the request object in payload; with this fragment as
        // listener, the result comes back as request 163 to handleResponse or handleResponseData.
        ThreadState ts = new ThreadState();
        ts.requestCode = 163;
        ts.data = para;
        ts.payload = photoUploadReq;
        ts.listener = this;
        SaleActionHandler.getInstance().dispatch(ts);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        // Without camera permission the result is treated as canceled, so the 998 branch only
        // dismisses the loading indicator.
        if (!DialogUtils.hasCameraPermission()) {
            activity.showPermissionError();
            resultCode = Activity.RESULT_CANCELED;
        }
        try {
            switch (requestCode) {
                case 998:
                    if (resultCode == Activity.RESULT_OK) {
                        File file = activity.takenPhoto;
                        if (file != null) {
                            String mCurrentPhotoPath = file.getAbsolutePath();
                            // The capture helper processes the returned image at the stored path;
                            // upload starts only once it reports the photo saved, and the early
                            // return leaves dismissing the progress to a later response.
                            ImageCapture photoCapture = new ImageCapture(activity, mCurrentPhotoPath, 600);
                            photoCapture.handleResult(returnedIntent);
                            if (photoCapture.isSaved()) uploadTakenPhoto();
                            return;
                        }
                    }
                    activity.dismissLoading();
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, returnedIntent);
                    break;
            }
        } catch (Exception e) {
            // Failures while handling a result are logged rather than thrown.
            AppLogger2.log("ActivityState", CrashHandler.getStackTraceText(e), 0);
        }
    }

    @Override
    protected void onBroadcastReceived(int viewCode, Bundle data) {
        switch (viewCode) {
            case 169:
                // Broadcast 169 is acted on only while the fragment is visible: the selection goes
                // back to the first key shop and the whole list is reloaded from page 0.
                if (isVisible()) {
                    selectedKeyShopIndex = 0;
                    resetPhotoPaging();
                    requestPhotoList();
                }
                break;

            default:
                super.onBroadcastReceived(viewCode, data);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent == gvImageView) {
            // A taken photo opens the album viewer (151) over all loaded photos, starting at the
            // clicked position.
            PhotoAlbum albuminterminfo = new PhotoAlbum();
            albuminterminfo.setImages(keyShopData.stock.items);
            Bundle data = new Bundle();
            data.putSerializable("album_info", albuminterminfo);
            data.putInt("album_index_image", position);
            data.putString("FROM", DialogUtils.getTagName(VoteKeyShopFragment.class));
            switchFragment(data, 151, SaleActionHandler.getInstance());
        } else {
            // Any other grid is the sample grid; its records become BasicImageDto entries named
            // firstPart - title in the same order, so the clicked position still points at the
            // right one.
            ArrayList<BasicImageDto> list = new ArrayList<BasicImageDto>();
            for (int i = 0; i < keyShopData.stock.records.size(); i++) {
                StockRecord item = keyShopData.stock.records.get(i);
                BasicImageDto dto = new BasicImageDto();
                dto.id = item.recordId;
                dto.code = item.code;
                dto.name = new String(item.firstPart + " - " + item.title);

                list.add(dto);
            }
            Bundle data = new Bundle();
            data.putSerializable("array_basic_image_dto", list);
            data.putInt("album_index_image", position);
            data.putString("FROM", DialogUtils.getTagName(VoteKeyShopFragment.class));
            switchFragment(data, 655, ActionNavigator.getInstance());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view,
                               int position, long id) {
        if (spinner == spKeyShop) {
            // Re-selecting the current key shop does nothing. A new one resets paging, updates the
            // minimum photo text, and asks for the first photo page with its total and for the
            // sample list without a total.
            if (selectedKeyShopIndex != position) {
                selectedKeyShopIndex = position;
                resetPhotoPaging();
                updateMinPhotoText();
                requestKeyShopPhotos(true);
                requestSampleImages(false);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    /**
     * Adapter of the taken key shop photos.
     */
    public class PhotoAdapter extends BaseAdapter {
        /**
         * The list passed in is keyShopData.stock.items itself, shared with the fragment's
         * response handlers.
         */
        private ArrayList<AlbumImage> items = new ArrayList<AlbumImage>();

        public PhotoAdapter(Context context, ArrayList<AlbumImage> data) {
            this.items = data;
        }

        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AlbumViewHolder holder = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_album_detail_user, parent, false);
                holder = new AlbumViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.imgAlbumImage);

                holder.staffName = (TextView)view.findViewById(R.id.tvStaffName);
                holder.staffName.setVisibility(View.GONE);

                holder.title = (TextView) view.findViewById(R.id.tvAlbumName);
                holder.title.setTextColor(getResources().getColor(R.color.BLACK));
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.title.setTextSize(DialogUtils.getFontSize(16));
                holder.title.setGravity(Gravity.CENTER);

                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            // The placeholder is set first so a recycled cell does not show the previous image
            // while the new one loads. URLs containing FileUtils.URL_PREFIX are loaded as they
            // are; others are treated as relative paths and get a fixed server prefix.
            holder.image.setImageResource(R.drawable.album_default);
            if (!StringUtils.isEmptyString(items.get(position).imageUrl)) {
                if (items.get(position).imageUrl.contains(FileUtils.URL_PREFIX)) {
                    ColorUtils.loadImage(items.get(position).imageUrl, holder.image);
                } else {
                    ColorUtils.loadImage("http://photos.example:8080/store" + items.get(position).imageUrl, holder.image);
                }
            }
            holder.title.setText(items.get(position).title);
            // last loaded item reached: load the next page
            if (position == photoOffset - 1) {
                // With photoOffset 10, drawing cell 9 triggers the request for page 1;
                // loadMorePhotos ignores it while that page is loading or once paging has ended.
                loadMorePhotos();
            }

            return view;
        }

    }



    /**
     * Adapter of the key shop sample photos.
     */
    public class AlbumAdapter extends BaseAdapter {
        /**
         * Wraps keyShopData.stock.records, the list the 483 and 654 handlers refill.
         */
        private ArrayList<StockRecord> items = new ArrayList<StockRecord>();

        public AlbumAdapter(Context context, ArrayList<StockRecord> data) {
            this.items = data;
        }

        @Override
        public int getCount() {
            if (items != null)
                return items.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AlbumViewHolder holder = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_album_detail_user, parent, false);
                holder = new AlbumViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.imgAlbumImage);

                holder.staffName = (TextView)view.findViewById(R.id.tvStaffName);
                holder.staffName.setVisibility(View.GONE);

                holder.title = (TextView) view.findViewById(R.id.tvAlbumName);
                holder.title.setTextColor(getResources().getColor(R.color.BLACK));
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.title.setTextSize(DialogUtils.getFontSize(16));
                holder.title.setGravity(Gravity.CENTER);

                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            // Cells are set up and filled as in PhotoAdapter, including the placeholder and the
            // URL prefix rule.
            holder.image.setImageResource(R.drawable.album_default);
            if (!StringUtils.isEmptyString(items.get(position).imageUrl)) {
                if (items.get(position).imageUrl.contains(FileUtils.URL_PREFIX)) {
                    ColorUtils.loadImage(items.get(position).imageUrl, holder.image);
                } else {
                    ColorUtils.loadImage("http://photos.example:8080/store" + items.get(position).imageUrl, holder.image);
                }
            }
            holder.title.setText(items.get(position).title);
            // last loaded item reached: load the next page
            if (position == sampleCount - 1) {
                // Triggers at sampleCount - 1, the running total across 654 replies;
                // loadMoreSamples checks only hasMoreSamples before asking again.
                loadMoreSamples();
            }

            return view;
        }

    }

    /**
     * The Class AlbumViewHolder.
     */
    public static class AlbumViewHolder {
        /**
         * Holds a cell's views, stored in the view tag so recycled cells skip the findViewById
         * lookups; both adapters use it with the same layout.
         */
        public ImageView image, secondImage;
        public TextView title;
        public TextView staffName;

    }

}
