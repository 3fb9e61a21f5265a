/*
 * Shows one product's details: a horizontal strip of image and video thumbnails, a large preview
 * of the chosen item and an HTML introduction, all filled from a product-detail reply requested
 * when the view is created. Every server call goes through ActionNavigator with a ThreadState
 * whose requestCode (104, 115, 334, 335 or 336) routes the reply back into handleResponseData.
 * Tapping the preview opens an image directly. For a video it first fetches a customer list,
 * optionally lets the user pick a customer, logs the viewing request and only then opens the file.
 * Files are served from a PRODUCTS folder under the app root when cached, or otherwise downloaded
 * by an AsyncTask, and a finished video is logged again from onActivityResult. selectedIndex and
 * selectedMedia carry the current choice between these steps.
 */
package com.jalrolix.dmscore.product.introduce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.model.MediaLog;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ProductDetailResponse;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.HorizontalListView;
import com.jalrolix.dmscore.view.control.MediaAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.order.CustomerVideoRowView;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

public class ProductIntroduceFragment extends BaseFragment
        implements ItemClickListener, View.OnClickListener, RowListener {
    /**
     * View ids handed to ThumbnailAdapter, which uses them to find the image views in each media
     * row.
     */
    private static final int[] mediaViewIds = {R.id.imgViewMedia,
            R.id.imgViewBoder};

    private TextView productNameView;
    private LinearLayout galleryLayout;
    private WebView introWebView;

    MediaAdapter mediaAdapter;
    HorizontalListView mediaListView;

    /**
     * Item last passed to selectMedia; openMediaFile, submitVideoRequest and the 335 reply all
     * read its serverPath, mediaId or mediaType.
     */
    PhotoUploadRequest selectedMedia;
    /**
     * Position in mediaList of the chosen thumbnail, read by refreshSelection, downloadFile and
     * onProgressUpdate, so it has to stay within mediaList's bounds.
     */
    private int selectedIndex;
    private ThumbnailAdapter thumbnailAdapter = null;
    AlertDialog customerDialog;
    DMSTableView customerTable;
    Button closeButton;
    Button skipButton;

    /**
     * Last non-empty customer list from a 334 reply; showCustomerDialog sizes and fills its table
     * from it.
     */
    public ReportSelection customerList;
    /**
     * Set when a customer list is requested and cleared after the picker is shown; while it is
     * set, showCustomerDialog rebuilds the dialog and adds rows.
     */
    boolean loadingCustomers = false;
    /**
     * Id returned by the 335 media-log reply, -1 until then, and sent back with the 336 log when
     * the video player returns.
     */
    long videoId = -1;
    /**
     * Request code for the video player; onActivityResult matches it to send the watched-video
     * log.
     */
    int videoRequestCode = 1001;

    private String productId;
    private GlobalBaseActivity parentActivity;
    private FrameLayout fullImageContainer;
    private ImageView fullImageView;
    /**
     * Thumbnail strip data, replaced on each product-detail reply and shared with MediaAdapter.
     */
    public Vector<PhotoUploadRequest> mediaList = new Vector<>();


    /**
     * Downloads path into PRODUCTS/ under the app root and returns the absolute path of the saved
     * file. The target name comes from the item at selectedIndex when this runs: mediaType 0 gives
     * StringUtils.toFileName(serverPath) plus ".jpg", and any other type gives ".mp4". Data is
     * copied in 128-byte chunks until read returns 0 or -1, and the streams are closed in finally
     * even when a write fails.
     */
    private String downloadFile(String path) throws IOException {
        PhotoUploadRequest item = mediaList.get(selectedIndex);
        URL url = new URL(path);
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        InputStream input = urlConnection.getInputStream();

        // A null stream becomes a RuntimeException, which doInBackground catches like any other
        // failure and reports through its return value.
        if (input == null)
            throw new RuntimeException("stream is null");

        // The directory has to match the one openMediaFile checks ("PRODUCTS/" under
        // FileUtils.APP_ROOT_DIR), or cached files are never found.
        File rootDir = new File(FileUtils.APP_ROOT_DIR + "PRODUCTS/");

        // mkdirs returns false when the folder already exists and its result is ignored;
        // FileOutputStream throws FileNotFoundException if the folder is still missing.
        rootDir.mkdirs();

        File file;
        if (item.mediaType == 0) {
            file = new File(rootDir, StringUtils.toFileName(item.serverPath) + ".jpg");
        } else {
            file = new File(rootDir, StringUtils.toFileName(item.serverPath) + ".mp4");
        }
        file.deleteOnExit();
        String tempPath = file.getAbsolutePath();
        FileOutputStream fos = new FileOutputStream(file);
        byte data[] = new byte[128];

        try {
            int count;
            while ((count = input.read(data)) > 0) {
                fos.write(data, 0, count);
            }
        } catch (IOException ioe) {
            // The error is logged and rethrown so that doInBackground turns it into the error
            // message.
            DebugLog.errorWithThrowable(getFragmentTag(), "error: " + ioe.getMessage(), ioe);
            throw ioe;
        } finally {
            if (fos != null) {
                fos.close();
            }

            if (input != null) {
                input.close();
            }
        }
        return tempPath;
    }

    /**
     * Asks for the customer list used before opening a video, sending the user's role, staff id,
     * shop id and current location; the reply comes back as request 334. loadingCustomers is set
     * first so that the reply rebuilds the customer picker.
     */
    private void requestCustomerList() {
        parentActivity.showProgress(StringUtils.getResString(R.string.loading));

        loadingCustomers = true;
        Bundle bundle = new Bundle();
        bundle.putInt("roleType", GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType());
        bundle.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
        bundle.putDouble("position.lat", GlobalInfo.getInstance().getProfile().getLocation().getLatitude());
        bundle.putDouble("position.long", GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        bundle.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()));

        ThreadState info = new ThreadState();
        info.payload = bundle;
        info.listener = this;
        info.requestCode = 334;

        ActionNavigator.getInstance().dispatch(info);
    }

    /**
     * Replaces mediaList with the reply's items and rebuilds the adapters and click handling for
     * the thumbnail strip.
     */
    private void showMediaList(List<PhotoUploadRequest> list) {
        mediaList.clear();
        int size = list.size();
        // For an empty list only the existing adapters are notified and the preview area is
        // hidden. selectedIndex and selectedMedia keep their old values.
        if (size == 0) {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
            }

            if (thumbnailAdapter != null) {
                thumbnailAdapter.notifyDataSetChanged();
            }

            fullImageView.setVisibility(View.GONE);
            fullImageContainer.setVisibility(View.GONE);


        } else {
            fullImageView.setVisibility(View.VISIBLE);
            fullImageContainer.setVisibility(View.VISIBLE);


            // mediaList holds what each item's clone() returns, and later changes to selected and
            // localPath are made on those entries.
            mediaList.clear();
            for (int i = 0; i < size; i++) {
                PhotoUploadRequest item = list.get(i);
                mediaList.add(item.clone());
            }

            // A new MediaAdapter and ThumbnailAdapter are built on every non-empty reply; the
            // ThumbnailAdapter wraps the MediaAdapter and is what the strip shows.
            mediaAdapter = new MediaAdapter(parentActivity, R.layout.layout_media_item, mediaList, true);
            try {
                ThumbnailBus thumbnailBus = new ThumbnailBus();
                thumbnailAdapter = new ThumbnailAdapter(parentActivity, mediaAdapter,
                        new c.a.a.b.f_2<ThumbnailBus, ThumbnailMessage>(null, null, 101, thumbnailBus),
                        mediaViewIds);
            } catch (Exception ex) {
                // If building the ThumbnailAdapter throws, the warning is logged and the strip is
                // given whatever thumbnailAdapter held before, which is null on the first load.
                DebugLog.warn("", CrashHandler.getStackTraceText(ex));
            }

            mediaListView.setAdapter(thumbnailAdapter);
            // A tap stores the position, shows that item in the preview and moves the selected
            // mark to it.
            mediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int i, long l) {
                    selectedIndex = i;
                    PhotoUploadRequest customer = mediaList.get(i);
                    selectMedia(customer);
                    refreshSelection();
                }
            });

            // The first item is selected by default. refreshSelection needs selectedIndex to be a
            // valid index and thumbnailAdapter to be set.
            if (mediaList.size() > 0) {
                selectedIndex = 0;
                PhotoUploadRequest customer = mediaList.get(0);
                refreshSelection();
                selectMedia(customer);
            }
        }
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        parentActivity.dismissAllDialogs();
        switch (response.getRequest().requestCode) {
            // media log submitted: open the video
            case 335: {
                videoId = (Long)response.getData();
                openMediaFile(StringUtils.toFileName(selectedMedia.serverPath) + ".mp4");
                break;
            }
            default: {
                super.handleResponse(response);
                break;
            }
        }
    }

    /**
     * Builds the media log for the selected video from the staff, product, time and location, and
     * dispatches it as request 335, whose reply opens the file. Long.valueOf throws
     * NumberFormatException when productId is null or not a number.
     */
    private void submitVideoRequest(Object data) {
        parentActivity.showProgress(StringUtils.getResString(R.string.loading));

        MediaLog media = new MediaLog();
        media.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        media.mediaId = selectedMedia.mediaId;
        media.productId = Long.valueOf(productId);
        media.requestTime = DateUtils.now();
        media.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
        media.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
        media.staffIdText = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
        media.requestDate = DateUtils.now();

        // With a chosen customer, the log carries its id, priority flag, visit status ordinal and
        // the distance from the staff's location to the customer's coordinates. Without one (the
        // skip button or an empty list), these four fields are all -1.
        if (data != null) {
            CustomerListItem customer = (CustomerListItem) data;

            media.customerId = customer.customer.customerId;
            media.priority = customer.isOr;
            media.status = customer.visitStatus.ordinal();

            GeoPoint dest = new GeoPoint(customer.customer.lat, customer.customer.lng);
            GeoPoint source = new GeoPoint(media.lat, media.lng);
            media.distance = DialogUtils.calcDistance(source, dest);
        } else {
            media.customerId = -1;
            media.priority = -1;
            media.status = -1;
            media.distance = -1;
        }

        ThreadState info = new ThreadState();
        info.payload = media;
        info.listener = this;
        info.requestCode = 335;

        ActionNavigator.getInstance().dispatch(info);
    }

    /**
     * Opens fileName from the PRODUCTS folder when DialogUtils reports it cached. Otherwise it
     * downloads selectedMedia from the product image server if a network is up, or shows a
     * no-network message. fileName has to be built the way downloadFile names its output,
     * toFileName(serverPath) plus the extension, for a later call to find the cached copy.
     */
    private void openMediaFile(final String fileName) {
        final File productDir = new File(FileUtils.APP_ROOT_DIR + "PRODUCTS/");

        if (DialogUtils.hasCachedFile(productDir, fileName)) {
            String rootPath = FileUtils.APP_ROOT_DIR;
            showMediaIntent(rootPath + "PRODUCTS/" + fileName, selectedMedia.mediaType);
        } else {
            if (DialogUtils.isNetworkConnected()) {
                // The URL is the server image base joined with serverPath.
                new MediaDownloadTask().execute(new String[]{GlobalInfo.getInstance().getServerImageProduct() + selectedMedia.serverPath});
            } else {
                parentActivity.showMessageDialog(StringUtils.getResString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            }
        }

    }

    /**
     * Stores args as the fragment arguments; onCreateView reads productId, productCode and
     * productName from them.
     */
    public static ProductIntroduceFragment newInstance(Bundle args) {
        ProductIntroduceFragment fragment = new ProductIntroduceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs downloadFile off the UI thread. Success is delivered through onProgressUpdate, and a
     * failure through onPostExecute with the exception message.
     */
    private class MediaDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Shows the downloading dialog before the work starts; onProgressUpdate or onPostExecute
         * dismisses it.
         */
        protected void onPreExecute() {
            parentActivity.showProgress(StringUtils.getResString(R.string.TEXT_MESSAGE_DOWNLOADING_PRODUCT_INFOR));
        }

        /**
         * Dispatches the downloaded media, with localPath set, as request 115 in a bundle under
         * "data", with this task as the listener.
         */
        private void sendMediaResult(PhotoUploadRequest media) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", media);

            ThreadState data = new ThreadState();
            data.payload = bundle;
            data.listener = this;
            data.requestCode = 115;

            ActionNavigator.getInstance().dispatch(data);
        }

        @Override
        protected String doInBackground(String... aurl) {
            final String url = aurl[0];
            try {
                // The result goes out through publishProgress and the media is handled in
                // onProgressUpdate on the UI thread; the return value carries only an error.
                String result = downloadFile(url);
                publishProgress(result);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                return String.valueOf(e.getMessage());
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // When the fragment is not visible the downloaded path is not used: nothing is logged,
            // no dialog is dismissed and no viewer starts.
            if (progress != null && ProductIntroduceFragment.this != null && !ProductIntroduceFragment.this.isVisible()) {
                return;
            }

            if (progress != null) {
                // The selectedIndex read here is its value when the download finishes, so a
                // thumbnail tapped during the download gets this file's path.
                PhotoUploadRequest media = mediaList.get(selectedIndex);

                media.localPath = progress[0];
                sendMediaResult(media);
                parentActivity.dismissAllDialogs();

                showMediaIntent(media.localPath, media.mediaType);
            }

        }

        /**
         * A non-null result is an error message from doInBackground; it replaces the progress
         * dialog with a message dialog.
         */
        protected void onPostExecute(String result) {
            if (result != null) {
                parentActivity.dismissAllDialogs();
                parentActivity.showMessageDialog(result);
            }
        }
    }

    /**
     * Starts ACTION_VIEW on the local file. mediaType 0 is treated as an image and any other value
     * as an MP4 video.
     */
    private void showMediaIntent(String localPath, int mediaType) {
        Intent intent = new Intent();

        intent.setAction(Intent.ACTION_VIEW);

        // Images use a file URI and a plain start. Videos also use a file URI and start
        // for a result, so onActivityResult can log that the video was watched.
        if (mediaType == 0) {
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "image/*");
            this.startActivitySafely(intent, StringUtils.getResString(R.string.TEXT_VIEW_IMAGE));
        } else {
            intent.setDataAndType(Uri.fromFile(new File(localPath)), "video/mp4");
            this.startActivityForResultSafely(intent, videoRequestCode, StringUtils.getResString(R.string.TEXT_VIEW_VIDEO));
        }
    }

    /**
     * Wraps the introduction HTML in a UTF-8 page and loads it with no base URL; a null
     * introduction leaves the web view's earlier content as it was.
     */
    private void showIntroduction(ProductDetailResponse response) {
        String html = response.getIntroduction();
        WebView webView = introWebView;

        webView.getSettings().setSupportZoom(false);

        if (html != null) {
            String md = "<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" + html + "</body></html>";
            webView.loadDataWithBaseURL(null, md, "text/html", "UTF-8", null);
        }
    }

    private void loadImage(String imageUrl) {
        ColorUtils.loadInto(imageUrl, parentActivity, fullImageView);
    }

    /**
     * Shows the item in the preview: mediaType 1 gets the fixed video placeholder drawable, and
     * any other type loads the image from the product image server.
     */
    private void selectMedia(PhotoUploadRequest item) {
        selectedMedia = item;
        if (item.mediaType == 1) {
            fullImageView.setImageResource(R.drawable.videofull);
        } else {
            loadImage(GlobalInfo.getInstance().getServerImageProduct() + item.serverPath);
        }
    }

    @Override
    public void onBroadcastReceived(int requestCode, Bundle extras) {
        // Broadcast 169 reloads the product detail, but only while the fragment is visible.
        if (requestCode == 169) {
            if (isVisible()) {
                loadProductDetail(productId);
            }
        } else {
            super.onBroadcastReceived(requestCode, extras);
        }
    }

    /**
     * Exactly one item is marked selected. elementAt throws if selectedIndex is outside the
     * current mediaList.
     */
    protected void refreshSelection() {
        for (PhotoUploadRequest item : mediaList) {
            item.selected = false;
        }

        mediaList.elementAt(selectedIndex).selected = true;
        thumbnailAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        int requestCode = event.getRequest().requestCode;
        switch (requestCode) {
            // product detail with media list
            case 104: {
                ProductDetailResponse response = (ProductDetailResponse) event.getData();
                // The media list is shown before the introduction, and dialogs are dismissed after
                // both.
                showMediaList(response.getMediaList());
                showIntroduction(response);
                parentActivity.dismissAllDialogs();
                break;
            }
            // downloaded media saved
            case 115: {
                parentActivity.dismissAllDialogs();
                break;
            }
            // customer list for the video
            case 334:
                ReportSelection response = (ReportSelection) event.getData();

                // A list with at least one customer opens the picker. A null or empty reply skips
                // the picker and logs the video request with no customer.
                if (response != null && response.getItems().size() > 0) {
                    customerList = response;
                    showCustomerDialog();
                    if (loadingCustomers) {
                        loadingCustomers = false;
                    }
                } else {
                    submitVideoRequest(null);
                }

                parentActivity.dismissAllDialogs();
                break;
            // media log submitted: open the video
            case 335: {
                parentActivity.dismissAllDialogs();
                videoId = (Long)event.getData();
                openMediaFile(StringUtils.toFileName(selectedMedia.serverPath) + ".mp4");
                break;
            }
            // video finished log submitted
            case 336: {
                parentActivity.dismissAllDialogs();
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    public void onRowAction(int actionType, View row, Object data) {
        switch (actionType) {
            // customer chosen for the video
            case 333: {
                customerDialog.dismiss();
                submitVideoRequest(data);
                break;
            }
        }
    }

    @Override
    public void onItemAction(int index, View row, Object data) {

    }

    @Override
    public void onRowClick(View row, Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!DialogUtils.isLocationEnabled()) {
            parentActivity.showCancelTaskMessage();
            resultCode = Activity.RESULT_CANCELED;
        }

        if (requestCode == videoRequestCode) {
            parentActivity.showProgress(StringUtils.getResString(R.string.loading));
            MediaLog media = new MediaLog();
            media.videoId = this.videoId;
            media.uploadTime = DateUtils.now();

            // request for submit media action log
            ThreadState info = new ThreadState();
            info.payload = media;
            info.listener = this;
            info.requestCode = 336;

            ActionNavigator.getInstance().dispatch(info);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity is not a GlobalBaseActivity, parentActivity stays null and later calls
            // on it will throw.
            this.parentActivity = (GlobalBaseActivity) activity;
        } catch (Exception ex) {
            Log.e("DM_DAYROI", ex.getMessage() + "");
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fullImageView) {
            if (selectedMedia != null) {
                if (selectedMedia.mediaType == 0) {
                    openMediaFile(StringUtils.toFileName(selectedMedia.serverPath) + ".jpg");
                } else {
                    requestCustomerList();
                }
            }
        } else if (v == closeButton) {
            customerDialog.dismiss();
        } else if (v == skipButton) {
            customerDialog.dismiss();
            submitVideoRequest(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_introduce_product, null);

        // The inflated layout is passed to the base class as the container, and the view the base
        // class returns is the one searched for child views and returned.
        View v = super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);

        ViewAccessController avcontroller = ViewAccessController.getInstance();

        avcontroller.loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSSANPHAM_CHITIETSANPHAM);

        this.hideHeader();

        Bundle bundle = getArguments();
        productId = bundle.getString("productId");
        String productCode = bundle.getString("productCode");
        String productName = bundle.getString("productName");

        fullImageContainer = (FrameLayout) v.findViewById(R.id.flImageViewFull);
        fullImageView = (ImageView) v.findViewById(R.id.imgViewFull);
        fullImageView.setOnClickListener(this);

        productNameView = (TextView) v.findViewById(R.id.tvProductName);
        // The title line is productCode, " - ", productName; a missing argument shows as "null".
        productNameView.setText(productCode + " - " + productName);
        galleryLayout = (LinearLayout) v.findViewById(R.id.llGallery);
        galleryLayout.setVisibility(View.VISIBLE);

        mediaListView = (HorizontalListView) v.findViewById(R.id.glCategoryView);
        introWebView = (WebView) v.findViewById(R.id.wvIntroduce);
        introWebView.setBackgroundColor(Color.TRANSPARENT);
        parentActivity.saveTitle(StringUtils.getResString(R.string.TITLE_VIEW_GSNPP_INTRODUCE_PRODUCT));

        loadProductDetail(productId);
        return v;
    }

    /**
     * Shows the customer picker, rebuilding the dialog, table and buttons when there is no dialog
     * yet or a fresh list is loading.
     */
    private void showCustomerDialog() {

        if (customerDialog == null || loadingCustomers) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.DarkAlertDialog);

            LayoutInflater inflater = parentActivity.getLayoutInflater();
            View view = inflater.inflate(R.layout.layout_select_customer_for_product_video, null);
            customerTable = (DMSTableView) view.findViewById(R.id.tbCustomerListView);

            closeButton = (Button) view.findViewById(R.id.btClosePopup);
            closeButton.setOnClickListener(this);

            skipButton = (Button) view.findViewById(R.id.btSkipPopup);
            skipButton.setOnClickListener(this);

            // The table is bound to a CustomerVideoRowView before any rows are added; with 5
            // customers, for example, the page size set next is 6.
            bindTable(customerTable, new CustomerVideoRowView(parentActivity));
            // The page size is one more than the loaded list's count, so all of those rows fit on
            // one page.
            customerTable.setPageSize(customerList.getItems().size() + 1);

            builder.setView(view);

            customerDialog = builder.create();
            Window window = customerDialog.getWindow();
            // Gives the dialog a fully transparent window background and a content-sized window,
            // centered on screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }

        // Rows are added only while a fresh list is loading. The dialog and table are made anew
        // for each fresh list, so rows from earlier loads are not kept.
        if (loadingCustomers) {
            int i = 0, size = customerList.getItems().size();
            // Rows are numbered from 1, so for three customers bind receives 1, 2 and 3. Each row
            // has the fragment as its listener, which is how onRowAction receives the choice.
            int numIdx = 1;
            for (; i < size; i++) {
                CustomerListItem item = customerList.getItems().get(i);
                CustomerVideoRowView row = new CustomerVideoRowView(parentActivity);
                row.setClickable(true);
                row.setTag(item);
                row.bind(numIdx, item);
                row.setListener(this);
                numIdx += 1;
                customerTable.addRow(row);
            }
        }

        customerDialog.show();
    }


    // view chi tiet san pham
    private void loadProductDetail(String productId) {

        // Requests the product detail for productId as request 104; its reply fills the thumbnails
        // and the introduction.
        parentActivity.showProgress(StringUtils.getResString(R.string.loading));

        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);

        ThreadState info = new ThreadState();
        info.data = bundle;
        info.listener = this;
        info.requestCode = 104;

        ActionNavigator.getInstance().dispatch(info);
    }

}
