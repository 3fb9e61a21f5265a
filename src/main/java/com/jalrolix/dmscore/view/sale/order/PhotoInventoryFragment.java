/*
 * Shows a paged photo grid for one customer and one equipment record, and lets the user add photos
 * when close enough to the customer. onAttach reads the customer and record from the arguments;
 * the first onCreateView sends request 608 for the allowed distance and request 602 for the first
 * image page. handleResponseData merges each page into albumResult with the record's photos first,
 * and refreshView redraws the grid and counters. Drawing the cell at pageOffset - 1 asks for the
 * next page; takePhoto starts the camera with request code 1000, and onActivityResult adds a saved
 * photo to the front. Broadcast 169 clears and reloads.
 */
package com.jalrolix.dmscore.view.sale.order;

import com.jalrolix.dmscore.util.AccessCodes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AlbumInfo;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.ImageListResponse;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoInventoryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    Button takeImageButton;

    KeyShopRegisterView orderPageAdapter;

    CustomerReportView orderPageState;
    /**
     * Holds the list the grid shows (the adapter keeps this same list object), the server's image
     * total and, from request 608, the allowed distance for taking photos.
     */
    ImageListResponse albumResult = new ImageListResponse();
    private AlbumAdapter albumAdapter = null;
    /**
     * Count of server images received so far; photos in the record are not counted. It picks the
     * page to request and the cell that triggers the next load.
     */
    private int pageOffset = 0;
    /**
     * Cleared once a page returns fewer than 10 images; resetPaging sets it again.
     */
    private boolean hasMorePages = true;
    /**
     * Blocks a second next-page request until a response arrives.
     */
    private boolean loadingNextPage = false;
    GridView imageGrid;
    LinearLayout imageListLayout;
    TextView noDataText;
    private TextView totalImageText;
    private TextView timeText;
    private TextView numImageText;
    /**
     * Stays true for the life of the fragment instance, so a recreated view reuses the loaded data
     * instead of requesting it again.
     */
    private boolean initialLoaded = false;
    /**
     * True for the request that loads the first page; its response copies the total and prepends
     * the record's photos.
     */
    private boolean firstPage = true;
    /**
     * Equipment record from the arguments; its item list is shown ahead of server images and
     * receives each new photo.
     */
    private EquipStatisticRecordDetail lostDevice;
    public CustomerListItem customer;
    boolean pendingRefresh = false;
    long lastRefreshTime = 0;

    public static PhotoInventoryFragment newInstance(Bundle args) {
        PhotoInventoryFragment f = new PhotoInventoryFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * load image
     *
     * @param isFisrt
     */
    private void loadImages(boolean isFisrt) {
        firstPage = isFisrt;
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle b = new Bundle();
        // Reads customer and lostDevice, so onAttach must have run with both arguments present.
        b.putString("cusID", customer.customer.getCustomerIdAsString());
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        b.putString("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId() + "");
        b.putLong("equipId", lostDevice.equipId);
        // getTotalPage asks for the total only on the first page; page is the zero-based index
        // from pageOffset, e.g. pageOffset 20 gives page 2. The page size 10 must match the
        // short-page check in handleResponseData.
        b.putBoolean("getTotalPage", isFisrt);
        b.putInt("max_image_per_page", 10);
        b.putInt("page", pageOffset / 10);
        sendRequest(b, 602, ScreenNavigator.getInstance());
    }

    /**
     * load more page, goi load image ( isFisrt = false )
     */
    private void loadNextPage() {
        // Runs only when more pages remain and no page request is pending; the flag is cleared
        // when a response arrives.
        if (hasMorePages && !loadingNextPage) {
            loadingNextPage = true;
            activity.showLoading();
            loadImages(false);
        }
    }

    /**
     * request allowed infor from server
     */
    private void loadAlbumInfo() {
        activity.showProgress(StringUtils.getStringRes(R.string.loading));
        Bundle b = new Bundle();
        b.putString("cusID", customer.customer.getCustomerIdAsString());
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        b.putString("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId() + "");
        // Request 608 answers with the allowed distance, which handleResponseData stores.
        sendRequest(b, 608, ScreenNavigator.getInstance());
    }

    /**
     * refresh view, notity adapter data change
     */
    private void refreshView() {
        // The adapter is created once over albumResult's image list, so later additions to and
        // clears of that list show after notifyDataSetChanged.
        if (albumAdapter == null) {
            albumAdapter = new AlbumAdapter(activity, albumResult.albumInfo.images);
            imageGrid.setAdapter(albumAdapter);
        }
        albumAdapter.notifyDataSetChanged();
        if (albumResult.albumInfo.images.size() == 0) {
            // show label
            imageListLayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
            imageListLayout.setVisibility(View.VISIBLE);
        }
        // Total is the server count plus the record's photo count, e.g. 25 on the server and 3 in
        // the record shows 28; the time counter shows preTimes + 1.
        totalImageText.setText(String.valueOf(albumResult.albumInfo.totalCount + lostDevice.getItems().size()));
        numImageText.setText(String.valueOf(lostDevice.getItems().size()));
        timeText.setText(String.valueOf(lostDevice.preTimes + 1));
    }

    /**
     * reset paging: page offset = 0, flags = default
     */
    private void resetPaging() {
        // The image list is cleared in place because the adapter shares it; totalCount is kept
        // until the next first-page response replaces it.
        imageGrid.smoothScrollToPosition(0);
        pageOffset = 0;
        hasMorePages = true;
        firstPage = true;
        albumResult.albumInfo.images.clear();
    }

    /**
     * take photo
     */
    private void takePhoto() {
        GeoPoint currentLatLng = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        GeoPoint customerLatlng = new GeoPoint(customer.customer.lat, customer.customer.lng);

        // A photo is allowed when the distance between the user's and the customer's coordinates
        // is at most allowedDistance from the 608 response.
        double distance = DialogUtils.distanceBetween(currentLatLng, customerLatlng);
        if (distance <= albumResult.allowedDistance) {
            // Request code 1000 is the one onActivityResult handles; the file is kept on the
            // activity for that callback.
            activity.captureFile = DialogUtils.createCaptureFile(this, 1000);
            // show error if the capture file can't be created
            if (activity.captureFile == null) {
                activity.showMessageDialog(StringUtils.getStringRes(R.string.TEXT_CANNOT_CREATE_FILE_TO_TAKE_IMAGE));
            }
        } else {
            // Out of range: the attempt is logged with the user's position, and the user gets a
            // message naming the customer by the first three characters of the code and the name.
            AppLogger2.logError("InventoryDeviceView", "Khoang cach xa hon cho phep : CUS=" + customer.customer.customerCode + " (Lat, Lng)="
                    + currentLatLng.latitude + "," + currentLatLng.longitude, true, 2);
            // thong bao dap lai cho nhan vien
            SpannableTextBuilder builder = new SpannableTextBuilder();
            builder.append(StringUtils.getStringRes(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

            builder.append(customer.customer.customerCode.substring(0, 3) + "-" + customer.customer.customerName, ColorUtils.getColor(R.color.BLACK), Typeface.BOLD);

            builder.append(StringUtils.getStringRes(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2), ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);

            // Open dialogs, such as a progress dialog, are closed before the message is shown.
            activity.dismissAllDialogs();
            activity.showMessageDialog(builder.build());
        }
    }

    /**
     * holds the views of one album grid cell
     */
    public static class AlbumViewHolder {
        /**
         * Stored in each cell's tag so recycled cells skip the findViewById lookups.
         */
        public TextView albumNameText;
        public TextView staffNameText;
        public ImageView thumbnailView;
        public ImageView badgeView;
    }

    /**
     * Adapter for album
     */
    public class AlbumAdapter extends BaseAdapter {
        /**
         * Replaced in the constructor by the caller's list, which is the shared albumResult list.
         */
        private ArrayList<AlbumImage> items = new ArrayList<AlbumImage>();

        /**
         * Instantiates a new album adapter.
         *
         * @param context the context
         * @param items   the images
         */
        public AlbumAdapter(Context context, ArrayList<AlbumImage> items) {
            this.items = items;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // A null list counts as empty.
            if (items != null)
                return items.size();
            return 0;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the image; onItemClick reads images from
            // albumResult instead.
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View aView, ViewGroup parent) {

            View row = aView;
            final AlbumViewHolder holder;

            // A new cell is inflated and styled once; recycled cells keep that styling and reuse
            // the tagged holder.
            if (row == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.layout_album_detail_user, parent, false);

                holder = new AlbumViewHolder();
                holder.thumbnailView = (ImageView) row.findViewById(R.id.imgAlbumImage);
                holder.staffNameText = (TextView) row.findViewById(R.id.tvStaffName);
                holder.staffNameText.setVisibility(View.GONE);
                holder.albumNameText = (TextView) row.findViewById(R.id.tvAlbumName);
                holder.albumNameText.setTextColor(getResources().getColor(R.color.BLACK));
                holder.albumNameText.setTypeface(null, Typeface.NORMAL);
                holder.albumNameText.setTextSize(16);

                row.setTag(holder);
            } else {
                holder = (AlbumViewHolder) row.getTag();
            }
            // Reset to the default picture first, so a recycled cell does not keep the previous
            // image while the new one loads, and an empty path keeps the default.
            holder.thumbnailView.setImageResource(R.drawable.album_default);
            if (!StringUtils.isEmpty(items.get(position).imagePath)) {
                // Paths holding FileUtils.URL_PREFIX are loaded as they are; other paths are
                // joined to the server image prefix.
                if (items.get(position).imagePath.contains(FileUtils.URL_PREFIX)) {
                    ColorUtils.loadImage(items.get(position).imagePath, holder.thumbnailView);
                } else {
                    String url = "http://dms-server.example:8080/images"
                            + items.get(position).imagePath;
                    ColorUtils.loadImage(url, holder.thumbnailView);
                }
            }

            holder.albumNameText.setText(items.get(position).displayTime);
            // Drawing the cell at pageOffset - 1 requests the next page, e.g. after the first 10
            // server images, drawing position 9 asks for page 1; loadNextPage drops repeats.
            if (position == (pageOffset - 1)) {
                loadNextPage();
            }
            return row;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The viewer gets the whole image list and the tapped index, with FROM set to
        // VoteKeyShopFragment's class name, and opens through action 151.
        PhotoAlbum info = new PhotoAlbum();
        info.setImages(albumResult.albumInfo.images);
        Bundle bunder = new Bundle();
        bunder.putSerializable("album_info", info);
        bunder.putInt("album_index_image", position);
        bunder.putString("FROM",
                DialogUtils.getClassName(VoteKeyShopFragment.class));
        this.switchFragment(bunder, 151,
                SaleActionHandler.getInstance());
    }

    /**
     * handle response from server
     */
    @Override
    public void handleResponse(ResponseEvent response) {
        // Any response routed here ends a pending page request, failures included, so scrolling
        // can try again.
        loadingNextPage = false;
        switch (response.getRequest().requestCode) {
            default:
                activity.dismissAllDialogs();
                super.handleResponse(response);
                break;
        }
    }

    /**
     * handle response data from server
     */
    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getRequest().requestCode) {
            case 602: {
                loadingNextPage = false;
                AlbumInfo newAlbum = (AlbumInfo) response.getData();
                // On the first page the server total is stored and the record's photos go in front
                // of the server images.
                if (firstPage) {
                    albumResult.albumInfo.totalCount = newAlbum.totalCount;
                    albumResult.albumInfo.images.addAll(lostDevice.getItems());
                }
                albumResult.albumInfo.images.addAll(newAlbum.images);
                int count = newAlbum.images.size();
                pageOffset += count;
                // A page shorter than the requested 10 is the last one, e.g. 7 images clears
                // hasMorePages; exactly 10 allows one more request, which may return none.
                if (count < 10) {
                    hasMorePages = false;
                }
                refreshView();
                activity.dismissAllDialogs();
                break;
            }
            case 608: {
                ImageListResponse info = (ImageListResponse) response.getData();
                // Only the allowed distance is kept from this reply.
                albumResult.allowedDistance = info.allowedDistance;
                activity.dismissAllDialogs();
                break;
            }
            default: {
                super.handleResponseData(response);
                break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_photo_inventory_equipment_view, container, false);
        // Access settings for this screen are loaded before bindViews sets up views by action
        // code.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_KIEMKE_CHUPHINHTHIETBI);
        View view = super.onCreateView(inflater, v, savedInstanceState);

        hideHeader();
        activity.saveTitle(StringUtils.getStringRes(R.string.TITLE_PHOTO_INVENTORY_EQUIPMENT));

        bindViews(view);

        // The first view sends both requests; a later view for the same instance reattaches the
        // existing adapter and redraws from the kept data.
        if (!initialLoaded) {
            loadAlbumInfo();
            loadImages(true);
            initialLoaded = true;
        } else {
            imageGrid.setAdapter(albumAdapter);
            refreshView();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Other clicks go to BaseFragment.
        if (v == takeImageButton) {
            takePhoto();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // loadImages and refreshView read both values without null checks, so both arguments must
        // be present.
        customer = (CustomerListItem) getArguments().getSerializable("CustomerListItem");
        lostDevice = (EquipStatisticRecordDetail) getArguments().getSerializable("reportLostDevice");
    }

    /**
     * bindViews
     *
     * @param container
     */
    public void bindViews(View container) {
        // The button is set up through ViewAccessController under its action code, and its clicks
        // reach onClick.
        takeImageButton = (Button) ViewAccessController.getInstance()
                .setupGoneView(container, R.id.btTakeImage, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_CHUPHINHKEYSHOP);
        ViewAccessController.getInstance().bindClickListener(takeImageButton, this);

        imageGrid = (GridView) ViewAccessController.getInstance()
                .setupEditableView(container, R.id.gvImageView, AccessCodes.ActionCode.NVBH_BANHANG_CHAMKEYSHOP_GRIDHINHANH,
                        1);
        // Grid item taps go to onItemClick.
        ViewAccessController.getInstance().bindGridItemClick(imageGrid, this);
        imageListLayout = (LinearLayout) container.findViewById(R.id.llImage);
        noDataText = (TextView) container.findViewById(R.id.tvNoDataResult);
        totalImageText = (TextView) container.findViewById(R.id.tvTotalImage);
        timeText = (TextView) container.findViewById(R.id.tvTimeInventory);
        numImageText = (TextView) container.findViewById(R.id.tvNumImage);
    }

    /**
     * add image to grid
     */
    public void addPhoto(String imagePath) {
        // Without a record there is nowhere to store the photo, so nothing is added.
        if (lostDevice != null) {
            AlbumImage imageInfo = new AlbumImage();
            imageInfo.imagePath = imagePath;
            imageInfo.localPath = imagePath;
            imageInfo.displayTime = DateUtils.formatNow(DateUtils.DATE_TIME_FORMAT);
            imageInfo.createDate = DateUtils.getCurrentDateTime();
            imageInfo.staffName = GlobalInfo.getInstance().getProfile().getStaff().getStaffName();
            imageInfo.latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            imageInfo.longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

            // add to start
            lostDevice.getItems().add(0, imageInfo);
            // Inserted at index 0 in both lists so the record and the grid keep the same order;
            // pageOffset is unchanged because it counts server images only.
            albumResult.albumInfo.images.add(0, imageInfo);

            refreshView();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without storage the result is treated as cancelled, so any capture file is deleted
        // below.
        if (!DialogUtils.isStorageAvailable()) {
            activity.showCancelTaskMessage();
            resultCode = Activity.RESULT_CANCELED;
        }
        // If the activity no longer holds captureFile, the path is rebuilt from the saved
        // timeSaveImageList preference in the taken-photos folder.
        if (activity.captureFile == null) {
            String time = GlobalInfo.getInstance().getPreferences().getString("timeSaveImageList", "");
            String idFileTemp = "temp_image_" + time + ".jpg";
            activity.captureFile = new File(FileUtils.getTakenPhotosDir(activity), idFileTemp);
            AppLogger2.logDebug("InventoryDeviceView", "RQ_TAKE_PHOTO_INVENTORY_DV, takenPhoto == null: " + idFileTemp, 0);
        }
        switch (requestCode) {
            case 1000: {
                // On success the photo is added only when ImageCapture reports it saved; when the
                // result is not OK, an existing file is deleted.
                if (resultCode == Activity.RESULT_OK && activity.captureFile != null && activity.captureFile.exists()) {
                    String pathToFile = activity.captureFile.getAbsolutePath();
                    ImageCapture capture = new ImageCapture(activity, pathToFile, 600);
                    capture.handleResult(data);
                    if (capture.isSaved()) {
                        DebugLog.error("TakePhoto", "....result taking photo : OK");
                        addPhoto(pathToFile);
                    }
                } else if (activity.captureFile != null && activity.captureFile.exists()) {
                    activity.captureFile.delete();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.jalrolix.dmscore.view.main.BaseFragment#onBroadcastReceived(int, android.os.Bundle)
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            // Broadcast 169 reloads the album only while the screen is visible; it resets paging
            // and asks for the album info and first image page again.
            case 169:
                if (isVisible()) {
                    resetPaging();
                    // refreshView runs before the replies arrive, so the cleared grid and counters
                    // show at once.
                    refreshView();
                    loadAlbumInfo();
                    loadImages(true);
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

}
