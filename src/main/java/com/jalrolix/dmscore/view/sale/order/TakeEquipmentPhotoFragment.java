/*
 * Drives a screen where a sales user photographs the equipment placed at one customer and then
 * ends that visit step. The first request (601) loads the customer's equipment list, the allowed
 * photo distance and a first page of photos. Selecting an equipment in the spinner reloads that
 * equipment's photos ten at a time (602); the grid adapter asks for the next page when its last
 * loaded cell is drawn. Taking a photo checks the GPS distance, launches the camera (998) and
 * uploads the file (163), after which the photo list is reloaded. Ending the step asks the server
 * which equipment still lacks photos (603) and continues only when none is missing.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.report.AlbumInfo;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.ImageListResponse;
import com.jalrolix.dmscore.model.report.SyncBundle;
import com.jalrolix.dmscore.model.Equipment;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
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
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * All four listener roles point back to this fragment: spinner selection, grid item click, button
 * clicks routed through onClick, and confirm-dialog actions routed through onItemAction.
 */
public class TakeEquipmentPhotoFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener {
    // button types of the confirm dialog shown when ending
    private static final int ACTION_AGREE = 1;
    private static final int ACTION_CLOSE = 2;
    /**
     * Created lazily the first time the register popup opens, then reused on later calls.
     */
    KeyShopRegisterView registerKeyShopDialog;
    /**
     * Created lazily like registerKeyShopDialog, so later calls show the same dialog and only
     * rebind its data.
     */
    CustomerReportView reportKeyShopDialog;
    TextView titleText, serialNumberText;
    TextView deviceTypeText;
    Button reportLostButton,takeImageButton, endButton;
    GridView imageGridView;
    TextView noDataText;
    private TextView photoCountText;
    /**
     * Read from the fragment arguments in onAttach. The requests, the distance check and the
     * upload all read the customer from it.
     */
    public CustomerListItem customerItem;
    LinearLayout imageLayout;
    /**
     * Lists the equipment codes in the same order as keyShopData.equipmentList, so a spinner
     * position is also an index into that list.
     */
    Spinner keyShopSpinner;
    /**
     * Index into keyShopData.equipmentList of the equipment being shown, or -1 before one is
     * chosen. Every method that calls get with it needs a valid index.
     */
    private int selectedEquipmentIndex = -1;

    private SyncBundle keyShopInfo;
    /**
     * Replaced only field by field, never as a whole object. The grid adapter keeps a reference to
     * albumInfo.imageList, so that list must be cleared and refilled in place.
     */
    ImageListResponse keyShopData = new ImageListResponse();

    /**
     * Built once by updatePhotoGrid. It is set back to null only when the lost-device screen
     * opens, so the next load builds a fresh one.
     */
    private EquipmentPhotoAdapter imageAdapter = null;
    /**
     * Count of photos loaded so far for the current list. It gives both the page to request
     * (offset / 10) and the grid position that triggers the next load (offset - 1).
     */
    private int imagePageOffset = 0;
    /**
     * Becomes false once a page returns fewer than 10 photos. Only resetPaging sets it back to
     * true.
     */
    private boolean hasMorePages = true;
    /**
     * Guards loadNextPage so that repeated draws of the last cell send only one page request at a
     * time.
     */
    private boolean loadingNextPage = false;
    /**
     * Set after the first load in onCreateView. While true, recreating the view rebinds the kept
     * data instead of loading it again.
     */
    private boolean isDataLoaded = false;
    /**
     * Records whether the pending 602 request asked for the total, because only then does its
     * response overwrite the stored total.
     */
    private boolean isTotalPageRequested = true;


    boolean isProcessing = false;
    long lastActionTime = 0;
    /**
     * Marks the visit step with menu code "5" before opening the equipment report screen. Both a
     * 601 response with no equipment and a 603 response with nothing missing end here.
     */
    public void openKeyShopEquipment() {
        activity.updateVisitStep("5", "Kiem thiet bi", false);
        openEquipmentReport();
    }

    /**
     * Clearing loadingNextPage here means a page request is never left blocking loadNextPage once
     * any response arrives through this path.
     */
    @Override
    public void handleResponse(ResponseEvent response) {
        activity.closeProgressDialog();
        loadingNextPage = false;
        super.handleResponse(response);
    }

    /**
     * Dispatches on the request code that was sent with each request in this class. Unknown codes
     * fall through to BaseFragment.
     */
    @Override
    public void handleResponseData(ResponseEvent response) {
        int requestCode = response.getActionEvent().requestCode;
        switch (requestCode) {
            // Code 163 answers uploadTakenPhoto. Paging starts over, and the first page of the
            // selected equipment is fetched again together with its new total.
            case 163:
                resetPaging();
                loadPhotoPage(true);
                break;
            // Code 601 answers loadInitialPhotos. Its equipment list, allowed distance, total and
            // first photo page replace the stored ones.
            case 601: {
                ImageListResponse objLsEquip = (ImageListResponse) response.getModelData();

                keyShopData.equipmentList = objLsEquip.equipmentList;
                keyShopData.allowedDistance = objLsEquip.allowedDistance;
                keyShopData.albumInfo.totalImage = objLsEquip.albumInfo.totalImage;
                // Uses clear and addAll rather than assignment so the adapter, which holds this
                // same list, sees the new photos.
                keyShopData.albumInfo.imageList.clear();
                keyShopData.albumInfo.imageList.addAll(objLsEquip.albumInfo.imageList);
                // The offset becomes the size of the first page. For example, 10 photos give
                // offset 10, so drawing grid position 9 asks for page 1. With 7 photos,
                // hasMorePages turns false and no further page is requested.
                imagePageOffset = objLsEquip.albumInfo.imageList.size();
                if (imagePageOffset < 10) {
                    hasMorePages = false;
                }

                // With at least one equipment, the spinner is rebuilt and index 0 is selected.
                // With none, the screen moves straight on to the equipment report.
                if (keyShopData.equipmentList.size() > 0) {
                    setupEquipmentSpinner();
                } else {
                    openKeyShopEquipment();
                }
                logWaitTimeEvent(ScreenCode.NVBH_CHUPHINHTHIETBI, response.getActionEvent());
                activity.closeProgressDialog();
                break;
            }
            // Code 602 answers loadPhotoPage. The page is appended to the kept list instead of
            // replacing it.
            case 602: {
                loadingNextPage = false;
                AlbumInfo albumInfo = (AlbumInfo) response.getModelData();
                if (isTotalPageRequested) {
                    keyShopData.albumInfo.totalImage = albumInfo.totalImage;
                }
                keyShopData.albumInfo.imageList.addAll(albumInfo.imageList);

                // For example, an offset of 10 plus a page of 4 gives 14. Because 4 is below 10,
                // no further page is requested.
                int loadedCount = albumInfo.imageList.size();
                imagePageOffset += loadedCount;

                if (loadedCount < 10) {
                    hasMorePages = false;
                }

                updatePhotoGrid();
                activity.closeProgressDialog();
                break;
            }
            // Code 603 answers requestMissingKeyShopCheck. A null or empty list means every
            // equipment has a photo, so the flow continues. Otherwise a dialog lists the missing
            // codes in red below a black heading.
            case 603:
                ArrayList<Equipment> missItems = (ArrayList) response.getModelData();
                if (missItems == null || missItems.isEmpty()) {
                    openKeyShopEquipment();
                } else {
                    String missText = buildMissingEquipmentText(missItems);

                    SpannableTextBuilder builder = new SpannableTextBuilder();
                    builder.append(StringUtils.getString(R.string.TEXT_MISS_IMAGE_EQUIPMENT), ColorUtils.getColor(R.color.BLACK), 0);
                    builder.append(missText, ColorUtils.getColor(R.color.RED), 0);

                    DialogUtils.showNotifyDialog(activity, builder.build(), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
                }
                activity.closeProgressDialog();
                break;
            default:
                super.handleResponseData(response);
                break;
        }
    }

    /**
     * Puts a newline before each code, so codes A and B give "\nA\nB". Each code then starts on
     * its own line under the dialog heading.
     */
    private String buildMissingEquipmentText(ArrayList<Equipment> missItems) {
        StringBuilder builder = new StringBuilder();
        for (Equipment equipment : missItems) {
            builder.append(String.format("\n%s", equipment.getCode()));
        }
        return builder.toString();
    }

    /**
     * Handles the camera result requested with code 998 by startTakePhotoIfNearby. Exceptions are
     * logged rather than thrown, so a bad result does not end the activity.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // When app data has to be reloaded, the result is forced to cancelled so the photo is
        // neither processed nor uploaded.
        if (!DialogUtils.isAppDataValid()) {
            activity.reloadAppData();
            resultCode = Activity.RESULT_CANCELED;
        }

        try {
            switch (requestCode) {
                case 998:
                    if (resultCode == Activity.RESULT_OK) {
                        if (activity.takenPhoto != null) {
                            String imagePath = activity.takenPhoto.getAbsolutePath();
                            // ImageCapture works on the file whose path was stored in
                            // activity.takenPhoto when the camera was launched.
                            ImageCapture capture = new ImageCapture(activity, imagePath, 600);
                            capture.processResult(data); // Luu file anh catch
                            if (capture.isSucceeded()) {  //neu capture thanh cong thi update vao ds image.
                                // uploadTakenPhoto shows its own progress dialog, and the break
                                // right after it leaves that dialog open until the 163 response
                                // closes it.
                                this.uploadTakenPhoto();
                            }
                            break;
                        }
                    }
                    activity.closeProgressDialog();
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception ex) {
            AppLogger2.logError("ActivityState", CrashHandler.getStackTraceText(ex), 0);
        }

    }

    /**
     * Empties the shared photo list in place and resets the paging flags so the next request
     * starts at page 0 and asks for the total.
     */
    private void resetPaging() {
        imageGridView.smoothScrollToPosition(0);
        imagePageOffset = 0;
        hasMorePages = true;
        isTotalPageRequested = true;
        keyShopData.albumInfo.imageList.clear();
    }

    /**
     * Sends no equipment id, and the 601 response supplies the equipment list that later page
     * requests depend on. Callers reset the offset first, so the page sent is 0.
     */
    private void loadInitialPhotos() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        bundle.putBoolean("getTotalPage", true);
        bundle.putInt("max_image_per_page", 10);
        bundle.putInt("page", imagePageOffset / 10);
        sendRequest(bundle, 601, ActionNavigator.getInstance());
    }

    /**
     * This needs selectedEquipmentIndex to point at a valid entry of equipmentList; at -1 or with an
     * empty list the get throws.
     */
    private void loadPhotoPage(boolean isTotalPage) {
        // Stored before sending so that the 602 handler knows whether to overwrite the total with
        // this response.
        isTotalPageRequested = isTotalPage;
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        bundle.putLong("equipId", keyShopData.equipmentList.get(selectedEquipmentIndex).getEquipId());
        bundle.putBoolean("getTotalPage", isTotalPage);
        bundle.putInt("max_image_per_page", 10);
        // Page number comes from integer division of the loaded count. An offset of 14 gives page
        // 1 and an offset of 20 gives page 2.
        bundle.putInt("page", imagePageOffset / 10);
        sendRequest(bundle, 602, ActionNavigator.getInstance());
    }

    /**
     * Called from the adapter's getView. It sends nothing after a short page has been seen or
     * while a page request is still pending.
     */
    private void loadNextPage() {
        if (hasMorePages && !loadingNextPage) {
            loadingNextPage = true;
            activity.showLoadingMore();
            loadPhotoPage(false);
        }
    }

    /**
     * The bundle must hold a serializable "CustomerListItem", because onAttach reads it without
     * checking.
     */
    public static TakeEquipmentPhotoFragment newInstance(Bundle bundle) {
        TakeEquipmentPhotoFragment instance = new TakeEquipmentPhotoFragment();
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Caches the views of one grid cell in the cell's tag, so a recycled cell skips its
     * findViewById calls.
     */
    public static class AlbumItemViewHolder {
        public ImageView albumImage, extraImage;
        public TextView albumNameText, staffNameText;
    }


    /**
     * Inner class, so getView can read imagePageOffset and call loadNextPage on the enclosing
     * fragment.
     */
    public class EquipmentPhotoAdapter extends BaseAdapter {
        private ArrayList<AlbumImage> photoList = new ArrayList<>();

        public EquipmentPhotoAdapter(Context context, ArrayList<AlbumImage> list) {

            // Keeps the caller's list reference, which is keyShopData.albumInfo.imageList, so
            // changes to that list show after notifyDataSetChanged.
            photoList = list;
        }

        @Override
        public int getCount() {
            return photoList != null ? photoList.size() : 0;
        }

        /**
         * Returns the position instead of the photo. onItemClick passes the position on, together
         * with the whole list.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AlbumItemViewHolder holder;
            // Cells are inflated and styled only when no recycled view is given. A recycled cell
            // already has the black, normal, scaled caption text.
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.layout_album_detail_user, parent, false);
                holder = new AlbumItemViewHolder();
                holder.albumImage = (ImageView) convertView.findViewById(R.id.imgAlbumImage);
                holder.staffNameText = (TextView) convertView.findViewById(R.id.tvStaffName);
                holder.staffNameText.setVisibility(View.GONE);

                holder.albumNameText = (TextView) convertView.findViewById(R.id.tvAlbumName);
                holder.albumNameText.setTextColor(getResources().getColor(R.color.BLACK));
                holder.albumNameText.setTypeface(null, Typeface.NORMAL);


                holder.albumNameText.setTextSize(DialogUtils.scaleTextSize(16));
                convertView.setTag(holder);
            } else {
                holder = (AlbumItemViewHolder) convertView.getTag();
            }

            // The placeholder is set first so that a recycled cell never shows a previous photo
            // while the new one loads, and a photo without a URL keeps the placeholder.
            holder.albumImage.setImageResource(R.drawable.album_default);
            if (!StringUtils.isNullOrEmpty(photoList.get(position).url)) {
                // URLs that already contain FileUtils.URL_PREFIX are loaded as given. Any other
                // URL is treated as a path on the photo server and gets a base address put in
                // front of it.
                if (photoList.get(position).url.contains(FileUtils.URL_PREFIX)) {
                    ColorUtils.loadImage(photoList.get(position).url, holder.albumImage);
                } else
                    ColorUtils.loadImage("http://photo-server.example:8080/portal" + photoList.get(position).url, holder.albumImage);
            }

            holder.albumNameText.setText(photoList.get(position).caption);
            // Drawing the last loaded cell starts the next page. With 20 photos loaded, binding
            // position 19 calls loadNextPage.
            if (position == imagePageOffset - 1) {
                loadNextPage();
            }
            return convertView;
        }
    }

    /**
     * This resets the selection to the first equipment and shows its details. The field is set by
     * hand because the spinner callback ignores a position equal to selectedEquipmentIndex.
     */
    private void setupEquipmentSpinner() {
        // Codes are copied in list order so that a spinner position maps straight to an
        // equipmentList index.
        String[] items = new String[keyShopData.equipmentList.size()];
        int index = 0;
        for (Equipment item : keyShopData.equipmentList) {
            items[index++] = item.getCode();
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
        keyShopSpinner.setAdapter(adapter);
        keyShopSpinner.setSelection(0);
        selectedEquipmentIndex = 0;
        showSelectedEquipment();
        updatePhotoGrid();
    }

    /**
     * Shows the serial and category of the selected equipment. Throws if selectedEquipmentIndex is
     * not a valid index.
     */
    private void showSelectedEquipment() {
        Equipment selectedItem = keyShopData.equipmentList.get(selectedEquipmentIndex);
        serialNumberText.setText(selectedItem.getSerial());
        deviceTypeText.setText(selectedItem.getEquipCategoryName());
    }

    /**
     * Creates the adapter only on the first call. Later calls just notify it, because it already
     * shares the list. The empty-text view and the photo layout are shown one at a time, depending
     * on whether that list is empty.
     */
    private void updatePhotoGrid() {
        if (imageAdapter == null) {
            imageAdapter = new EquipmentPhotoAdapter(activity, keyShopData.albumInfo.imageList);
            imageGridView.setAdapter(imageAdapter);
        }
        imageAdapter.notifyDataSetChanged();

        if (keyShopData.albumInfo.imageList.size() == 0) {
            imageLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
        }

        // Builds a line of the form "<total label> N <photo label>", with N in red. It uses the
        // server total, not the number of photos loaded so far.
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_NOTIFY_TOTAL) + " ", ColorUtils.getColor(R.color.BLACK), 0);
        builder.append(String.valueOf(keyShopData.albumInfo.totalImage), ColorUtils.getColor(R.color.RED), 1);
        builder.append(" " + StringUtils.getString(R.string.TEXT_PHOTO_1), ColorUtils.getColor(R.color.BLACK), 0);
        photoCountText.setText(builder.build());
    }

    /**
     * Opens another screen (485) with the customer's id, code, name, address, cashier, delivery,
     * channel type and the full item.
     */
    private void openCustomerInfo(CustomerListItem item) {
        String customerId = item.customer.getCustomerIdAsString();
        String customerCode = item.customer.getCustomerCode();
        String customerName = item.customer.getCustomerName();
        String customerAddress = item.customer.getAddress();
        int customerTypeId = item.customer.getChannelTypeId();
        int isOr = item.isOr;

        String deliveryId = item.customer.deliveryId;
        String cashierStaffId = item.customer.cashierStaffId;

        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerId);
        bundle.putString("cusCode", customerCode);
        bundle.putString("cusName", customerName);
        bundle.putString("customer add", customerAddress);
        bundle.putString("cashierStaffId", cashierStaffId);
        bundle.putString("deliveryId", deliveryId);

        bundle.putString("isOr", String.valueOf(isOr));
        bundle.putInt("cusTypeID", customerTypeId);
        bundle.putSerializable("CustomerListItem", item);
        // switchFragment takes the screen code and the navigator that resolves it. The bundle keys
        // are the ones that screen reads.
        switchFragment(bundle, 485,
                ActionNavigator.getInstance());
    }

    /**
     * Before navigating, it sets skipNextSelection on the customer list fragment when that
     * fragment is found, and hides the keyboard. The fragment is the listener for the 629
     * navigation.
     */
    private void openEquipmentReport() {
        CustomerListFragment listFragment = (CustomerListFragment) findFragment(DialogUtils.getFragmentTag(CustomerListFragment.class));
        if (listFragment != null) {
            listFragment.skipNextSelection = true;
        }

        DialogUtils.hideSoftKeyboard(activity);
        ThreadState state = new ThreadState();
        state.listener = this;
        Bundle input = new Bundle();
        input.putSerializable("CustomerListItem", customerItem);
        state.data = input;
        state.requestCode = 629;
        ActionNavigator.getInstance().navigate(state);
    }

    /**
     * create new Order
     */
    private void openCreateOrder(CustomerListItem item) {
        // Order id "0" and state 0 are sent with the customer fields, the routing id and the full
        // item when the order screen opens.
        Bundle bundle = new Bundle();
        bundle.putString("cusID", item.customer.getCustomerIdAsString());
        bundle.putString("cusName", item.customer.getCustomerName());
        bundle.putString("customer add", item.customer.getAddress());
        bundle.putString("cusCode", item.customer.getCustomerCode());
        bundle.putString("orderId", "0");
        bundle.putInt("cusTypeID", item.customer.getChannelTypeId());
        bundle.putString("cashierStaffId", item.customer.cashierStaffId);
        bundle.putString("deliveryId", item.customer.deliveryId);
        bundle.putSerializable("suggestListOrder", null);
        bundle.putString("isOr", String.valueOf(item.isOr));
        bundle.putInt("state", 0);
        bundle.putLong("routingId", item.routingId);
        bundle.putSerializable("CustomerListItem", item);
        switchFragment(bundle, 44,
                ActionNavigator.getInstance());
    }

    /**
     * Sends request code 38 with only the customer id, and this fragment as the listener.
     */
    private void requestCustomerDetail() {
        ThreadState state = new ThreadState();
        state.listener = this;
        Bundle input = new Bundle();
        input.putString("cusID", customerItem.customer.getCustomerIdAsString());
        state.data = input;
        state.requestCode = 38;
        ActionNavigator.getInstance().navigate(state);
    }

    /**
     * Each argument goes under the matching key, except that meetTimeMonth is stored under
     * "cusTypeID". isOr and the item come from customerItem, not from the arguments.
     */
    private void openCustomerEdit(String id, String code, String name,
                                  String address, int meetTimeMonth, String cashierStaffId,
                                  String deliveryId) {
        Bundle input = new Bundle();
        input.putString("cusID", id);
        input.putString("cusCode", code);
        input.putString("cusName", name);
        input.putString("customer add", address);
        input.putString("isOr", String.valueOf(customerItem.isOr));
        input.putInt("cusTypeID", meetTimeMonth);
        input.putString("cashierStaffId", cashierStaffId);
        input.putString("deliveryId", deliveryId);
        input.putSerializable("CustomerListItem", customerItem);
        switchFragment(input, 73,
                ActionNavigator.getInstance());
    }

    /**
     * mo man hinh bao mat/hong thiet bi
     */
    private void openReportLostDevice(EquipStatisticRecordDetail item) {
        // Clearing these makes onCreateView run loadInitialPhotos again, and updatePhotoGrid build
        // a new adapter, when the user comes back from the report screen.
        isDataLoaded = false;
        imageAdapter = null;
        Bundle bundle = new Bundle();
        ThreadState state = new ThreadState();
        bundle.putSerializable("reportLostDevice", item);
        bundle.putSerializable("CustomerListItem", customerItem);
        bundle.putInt("fromView", 3);
        state.data = bundle;
        state.requestCode = 393;
        state.listener = this;
        ScreenNavigator.getInstance().navigate(state);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        // Passes the whole loaded list and the tapped index, so the viewer opens at that photo and
        // can move across the other loaded photos.
        PhotoAlbum albumInfo = new PhotoAlbum();
        albumInfo.setImages(keyShopData.albumInfo.imageList);

        Bundle bundle = new Bundle();
        bundle.putSerializable("album_info", albumInfo);
        bundle.putInt("album_index_image", position);
        bundle.putString("FROM", DialogUtils.getFragmentTag(VoteKeyShopFragment.class));
        switchFragment(bundle, 151, SaleActionHandler.getInstance());

    }

    /**
     * Broadcast 169 reloads everything from the first request, but only while this fragment is
     * visible.
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            case 169:
                if (isVisible()) {
                    // Set to -1 so that no equipment counts as selected until the 601 response
                    // rebuilds the spinner.
                    selectedEquipmentIndex = -1;
                    resetPaging();
                    loadInitialPhotos();
                }
                break;

            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    /**
     * The camera opens only when isWithinAllowedDistance passes. Otherwise the current coordinates
     * are logged, and a message naming the customer's short code and name is shown.
     */
    private void startTakePhotoIfNearby() {
        // neu vi tri khong cho phep thi hien thi popup loi
        GeoPoint currentPos = new GeoPoint(GlobalInfo.getInstance().getProfile().getGpsInfo().getLatitude(),
                GlobalInfo.getInstance().getProfile().getGpsInfo().getLongitude());
        if (isWithinAllowedDistance()) {
            // Stores the target file on the activity, where onActivityResult and uploadTakenPhoto
            // later read it.
            activity.takenPhoto = DialogUtils.takePhoto(this, 998);
        } else {
            AppLogger2.logEvent("VoteKeyShopView", "Khoang cach xa hon cho phep : CUS=" + customerItem.customer.shortCode + " (Lat, Lng)="+ currentPos.latitude+","+currentPos.longitude, true, 2);
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1),
                    (ColorUtils.getColor(R.color.BLACK)), 0);
            builder.append(customerItem.customer.shortCode+"-"+ customerItem.customer.customerName,
                    ColorUtils.getColor(R.color.BLACK), 1);
            builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2),
                    ColorUtils.getColor(R.color.BLACK), 0);
            activity.closeProgressDialog();
            activity.showMessageDialog(builder.build());
        }
    }

    /**
     * Sends the photo as a flat list of alternating keys and values, together with a
     * PhotoUploadRequest payload, under request code 163. It needs activity.takenPhoto and a valid
     * selectedEquipmentIndex.
     */
    public void uploadTakenPhoto() {
        activity.showProgress(StringUtils.getString(R.string.loading));

        Vector<String> params = new Vector<String>();
        /** Nhung tham so xac thuc de update anh */
        params.add("staffId");
        params.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        params.add("shopId");
        // An empty value is still added so the key/value pairs in params line up.
        if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId())) {
            params.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        } else {
            params.add("");
        }

        // The file name and local path are added only when a photo file exists. The payload fields
        // below read the same file without that check.
        if (activity.takenPhoto != null) {
            /*Gui server anh*/
            params.add("fileName");
            params.add(activity.takenPhoto.getName());
            params.add("taken_photo");
            params.add(activity.takenPhoto.getAbsolutePath());
        }

        PhotoUploadRequest albumInfo = new PhotoUploadRequest();
        try {
            albumInfo.objectId = customerItem.customer.customerId;
            albumInfo.objectType = 11;
            albumInfo.mediaType = 0;
            albumInfo.url = activity.takenPhoto.getAbsolutePath();
            albumInfo.thumbUrl = activity.takenPhoto.getAbsolutePath();

            albumInfo.createDate = DateUtils.getCurrentDateTime();
            albumInfo.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();

            albumInfo.lat = GlobalInfo.getInstance().getProfile().getGpsInfo().getLatitude();
            albumInfo.lng = GlobalInfo.getInstance().getProfile().getGpsInfo().getLongitude();
            // The equipment id is stored in displayProgramId, both in the payload and again under
            // the "displayProgramId" key.
            albumInfo.displayProgramId = keyShopData.equipmentList.get(selectedEquipmentIndex).getEquipId();

            albumInfo.fileSize = activity.takenPhoto.length();
            albumInfo.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();

            albumInfo.routingId = customerItem.routingId;
            albumInfo.status = 1;

            // The shop id is parsed only when it is present. A non-numeric shop id throws
            // NumberFormatException, and the catch then skips the rest of the key/value pairs
            // while the request is still sent.
            if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId())) {
                albumInfo.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
            }

            params.add("objectId");
            params.add(String.valueOf(albumInfo.objectId));
            params.add("objectType");
            params.add(String.valueOf(albumInfo.objectType));
            params.add("mediaType");
            params.add(String.valueOf(albumInfo.mediaType));
            params.add("url");
            params.add(String.valueOf(albumInfo.url));
            params.add("thumbUrl");
            params.add(String.valueOf(albumInfo.thumbUrl));
            params.add("createDate");
            params.add(String.valueOf(albumInfo.createDate));
            params.add("createUser");
            params.add(String.valueOf(albumInfo.createUser));
            params.add("lat");
            params.add(String.valueOf(albumInfo.lat));
            params.add("lng");
            params.add(String.valueOf(albumInfo.lng));
            params.add("fileSize");
            params.add(String.valueOf(albumInfo.fileSize));
            params.add("displayProgramId");
            params.add(""+keyShopData.equipmentList.get(selectedEquipmentIndex).getEquipId());
            params.add("cusCode");
            params.add(customerItem.customer.shortCode);
            params.add("status");
            params.add("1");
            params.add("routingId");
            params.add("" + albumInfo.routingId);

        } catch (NumberFormatException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        // The 163 response comes back to handleResponseData through the listener set here.
        ThreadState state = new ThreadState();
        state.requestCode = 163;
        state.data = params;
        state.payload = albumInfo;
        state.listener = this;
        SaleActionHandler.getInstance().dispatch(state);
    }

    /**
     * After the dialog is shown, clearing the two window flags lets it take focus and bring up the
     * soft keyboard. showRegisterData is told whether this call opened the dialog or found it
     * already showing.
     */
    private void openRegisterKeyShopPopup() {
        if (registerKeyShopDialog == null) {
            String title = StringUtils.getString(R.string.TEXT_REGISTER_KEY_SHOP_FULL);
            registerKeyShopDialog = new KeyShopRegisterView(activity, this, title);
        }
        boolean isFreshOpen = false;
        if (!registerKeyShopDialog.isShowing()) {
            registerKeyShopDialog.show();
            registerKeyShopDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            isFreshOpen = true;
        }
        registerKeyShopDialog.showRegisterData(keyShopInfo, isFreshOpen);
    }

    /**
     * Opens the report dialog if it is not already showing, then rebinds it to the given record's
     * items.
     */
    private void openReportPopup(AttendanceRecord kh) {
        if (reportKeyShopDialog == null) {
            String title = StringUtils.getString(R.string.TEXT_REPORT_KEY_SHOP);
            reportKeyShopDialog = new CustomerReportView(activity, this, title);
        }
        if (!reportKeyShopDialog.isShowing()) {
            reportKeyShopDialog.show();
        }
        reportKeyShopDialog.bindCustomers(kh.items);
    }

    /**
     * Access configuration for this screen is loaded before any view is set up, because bindViews
     * looks up action codes through ViewAccessController.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_take_photo_equipment_view, container, false);
        // add ActionCode for View
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_CHUPHINHTHIETBI);
        View v = super.onCreateView(inflater, view, savedInstanceState);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TITLE_TAKE_PHOTO_EQUIPMENT));

        bindViews(v);
        // The first creation starts the 601 load. Later creations, such as after returning from
        // another screen, reuse keyShopData and the adapter.
        if(!isDataLoaded) {
            loadInitialPhotos();
            isDataLoaded = true;
        } else {
            imageGridView.setAdapter(imageAdapter);
            // Rebinding keeps the equipment that was selected, whose photos the grid still holds.
            if (keyShopData.equipmentList.size() > 0) {
                int previousIndex = selectedEquipmentIndex;
                setupEquipmentSpinner();
                // Index 0 needs no restore, because setupEquipmentSpinner has already selected it.
                if (previousIndex > 0) {
                    keyShopSpinner.setSelection(previousIndex);
                    selectedEquipmentIndex = previousIndex;
                    showSelectedEquipment();
                }
            }
        }
        activity.setActiveMenu("5");
        activity.refreshHeader();
        return v;
    }

    /**
     * Some views go through ViewAccessController with an action code, so access rules can hide
     * them or turn them off. Click, selection and grid listeners all point to this fragment.
     */
    public void bindViews(View v){
        titleText = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvKeyShop, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_TITLE);
        keyShopSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spKeyShop, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_SPINNERKEYSHOP);
        ViewAccessController.getInstance().bindSpinnerSelection(keyShopSpinner, this);
        serialNumberText = (TextView) v.findViewById(R.id.tvNumSerial);
        deviceTypeText = (TextView) v.findViewById(R.id.tvTypeDevice);
        reportLostButton = (Button) v.findViewById(R.id.btReportLost);
        reportLostButton.setOnClickListener(this);
        takeImageButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btTakeImage, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_CHUPHINHKEYSHOP);
        ViewAccessController.getInstance().bindClickListener(takeImageButton, this);
        endButton = (Button) ViewAccessController.getInstance().setupGoneView(v, R.id.btEnd, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_KETTHUC);
        ViewAccessController.getInstance().bindClickListener(endButton, this);
        imageGridView = (GridView) ViewAccessController.getInstance().setupEditableView(v, R.id.gvImageView, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_GRIDHINHANH, 1);
        ViewAccessController.getInstance().bindGridItemClick(imageGridView, this);
        imageLayout = (LinearLayout) v.findViewById(R.id.llImage);
        noDataText = (TextView) v.findViewById(R.id.tvNoDataResult);
        photoCountText = (TextView) v.findViewById(R.id.tvNumPhoto);
    }

    /**
     * Reads the customer before onCreateView uses it. This fails if the arguments from newInstance
     * are missing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        customerItem = (CustomerListItem) getArguments()
                .getSerializable("CustomerListItem");
    }

    /**
     * Returns false when no last location has been recorded. Otherwise it compares the distance
     * from the current GPS point to the customer's point with allowedDistance from the 601
     * response; for example, a distance of 250 with an allowed distance of 300 passes.
     */
    private boolean isWithinAllowedDistance() {
        boolean didAcquireLocation = GlobalInfo.getInstance().getProfile().getLastLocation() != null;
        return didAcquireLocation && DialogUtils.getDistance(
                new GeoPoint(GlobalInfo.getInstance().getProfile().getGpsInfo().getLatitude(),
                        GlobalInfo.getInstance().getProfile().getGpsInfo().getLongitude()),
                new GeoPoint(customerItem.customer.lat,
                        customerItem.customer.lng)) <= keyShopData.allowedDistance;
    }

    /**
     * Returns every equipment id as a string, in list order. An empty equipment list gives an
     * empty list.
     */
    private ArrayList<String> collectKeyShopIds() {
        ArrayList<String> keyShopIds = new ArrayList<String>();
        final int equipmentCount = keyShopData.equipmentList.size();
        for (int i = 0; i < equipmentCount; i++) {
            keyShopIds.add("" + keyShopData.equipmentList.get(i).getEquipId());
        }
        return keyShopIds;
    }

    /**
     * Sends all equipment ids of this customer under code 603, and the response decides whether
     * the visit step may end.
     */
    private void requestMissingKeyShopCheck() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putString("cusID", customerItem.customer.getCustomerIdAsString());
        bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        bundle.putString("staffId", "" + GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        bundle.putStringArrayList("lstKeyShopId", collectKeyShopIds());
        sendRequest(bundle, 603, ActionNavigator.getInstance());
    }

    /**
     * A change of spinner position resets paging, shows the new equipment and loads its first page
     * with the total. A callback for the position already selected is ignored, so it causes no
     * extra reload.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == keyShopSpinner && selectedEquipmentIndex != position) {
            selectedEquipmentIndex = position;
            resetPaging();
            showSelectedEquipment();
            loadPhotoPage(true);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the agree button of the end confirmation does anything; ACTION_CLOSE just lets the
     * dialog close.
     */
    @Override
    public void onItemAction(int type, View view, Object data) {
        if (type == ACTION_AGREE){
            requestMissingKeyShopCheck();
        }
    }

    /**
     * The end button asks for confirmation only when the global setting requires it and the
     * customer's isOr is 0. Otherwise it continues directly.
     */
    @Override
    public void onClick(View v) {
        if (v == endButton) {
            if (GlobalInfo.getInstance().isConfirmSaveKeyShop() && customerItem.isOr == 0) {
                String msg = StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_SAVE_VOTE_KEYSHOP);
                String textTrue = StringUtils.getString(R.string.TEXT_BUTTON_AGREE);
                String textCancel = StringUtils.getString(R.string.TEXT_BUTTON_CLOSE);
                DialogUtils.showConfirmDialog(this, activity, msg, textTrue, ACTION_AGREE, textCancel, ACTION_CLOSE, null);
            } else {
                openKeyShopEquipment();
            }
        } else if (v == takeImageButton) {
            startTakePhotoIfNearby();
        }else if(v == reportLostButton) {
            // Copies the selected equipment into a new detail record, using the customer id as the
            // stock object and the equipment's ref id as the record id.
            Equipment item = keyShopData.equipmentList.get(selectedEquipmentIndex);
            EquipStatisticRecordDetail newItem = new EquipStatisticRecordDetail();
            newItem.equipId = item.getEquipId();
            newItem.code = item.getCode();
            newItem.serial = item.getSerial();
            newItem.equipCategoryName = item.getEquipCategoryName();
            newItem.equipGroupName = item.getEquipGroupName();
            newItem.stockCode = item.getStockCode();
            newItem.objectStockId = customerItem.customer.customerId;
            newItem.recordId = item.getRefId();
            openReportLostDevice(newItem);
        } else {
            super.onClick(v);
        }
    }
}
