/*
 * Shows one product: a gallery of its media, a large preview of the chosen item and an HTML
 * introduction. onCreateView reads productId, productCode and productName from the arguments and
 * sends the detail request (199), whose reply fills the gallery through showProducts and the web
 * view through showIntroduction. Tapping the preview opens a photo at once. For a video it first
 * loads customers (334), lets the user pick one or skip in a popup, logs the start of viewing
 * (335), then opens the file, downloading it first when no local copy exists. Returning from the
 * player sends an end log (336) carrying the id from 335.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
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
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MediaLog;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.ProductDetailResponse;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.HorizontalListView;
import com.jalrolix.dmscore.view.control.MediaAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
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

public class ProductIntroFragment extends BaseFragment implements
        ItemClickListener, View.OnClickListener, RowListener {
    /**
     * View ids inside each gallery item that are handed to the ThumbnailAdapter.
     */
    private static final int[] mediaViewIds = {R.id.imgViewMedia, R.id.imgViewBoder};
    private FrameLayout fullImageFrame;
    private ImageView fullImageView;
    private TextView productNameView;
    /**
     * Position in products of the item in the preview; set to 0 after each load and on each
     * gallery tap, and read by markSelected, downloadFile and the download task.
     */
    private int selectedIndex;
    private LinearLayout galleryLayout;
    private WebView introWebView;
    // media
    MediaAdapter productAdapter;
    HorizontalListView galleryListView;
    // activity hold this fragment
    private TBHVActivity parentActivity;
    private String productId;
    /**
     * Media in the preview; its url and mediaType decide the local file name, the download URL and
     * how the file is opened.
     */
    PhotoUploadRequest selectedProduct;
    AlertDialog popupDialog;
    DMSTableView customerTable;
    Button closeButton;
    Button skipButton;
    /**
     * Latest non-empty customer result from request 334, used to build the popup rows.
     */
    public ReportSelection customerList;
    private ThumbnailAdapter thumbnailAdapter = null;
    /**
     * Set by loadCustomers and cleared only after a non-empty list has been shown; it stays true
     * if the list comes back empty. While it is true, showCustomerPopup rebuilds the dialog and
     * adds rows.
     */
    boolean pendingCustomerLoad = false;
    /**
     * Log id returned by request 335 and sent back with the end time when the player returns; -1
     * until a start log has succeeded.
     */
    long videoId = -1;
    /**
     * Request code for the video player launch, matched in onActivityResult.
     */
    int videoRequestCode = 1001;
    /**
     * Clones of the media items from the last detail reply, in gallery order.
     */
    public Vector<PhotoUploadRequest> products = new Vector<>();

    /**
     * Download file tu server theo url
     *
     * @param srcUrl
     * @return
     * @throws IOException
     */
    private String downloadFile(String srcUrl) throws IOException {
        // open connection
        PhotoUploadRequest media = products.get(selectedIndex);
        // srcUrl is used only to fetch. The local name comes from the selected item's url plus
        // .jpg for type 0 or .mp4 otherwise, which is the same name openProductFile looks for.
        URL url = new URL(srcUrl);
        URLConnection conexion = url.openConnection();
        conexion.connect();

        // download the file
        InputStream input = conexion.getInputStream();
        if (input == null) {
            throw new RuntimeException("stream is null");
        }
        // Files go to the PRODUCTS folder under the app root. mkdirs creates the folder if it does
        // not exist yet and changes nothing if it does.
        File dir = new File(FileUtils.APP_ROOT_DIR + "PRODUCTS/");
        dir.mkdirs();
        File fileName = null;
        // media type 0 is a photo, anything else a video
        if (media.mediaType == 0) {
            fileName = new File(dir, StringUtils.getFileNameFromUrl(media.url) + ".jpg");
        } else {
            fileName = new File(dir, StringUtils.getFileNameFromUrl(media.url) + ".mp4");
        }
        fileName.deleteOnExit();
        String filePath = fileName.getAbsolutePath();

        FileOutputStream output = new FileOutputStream(fileName);

        // Copies in 128-byte chunks until read stops returning a positive count. Both streams are
        // closed in finally whether or not the copy fails.
        byte data[] = new byte[128];
        try {
            int count;
            while ((count = input.read(data)) > 0) {
                output.write(data, 0, count);
            }
        } catch (IOException e) {
            // Logs and rethrows, so the download task catches it and ends with a null path.
            DebugLog.errorWithThrowable(getFragmentTag(), "error: " + e.getMessage(), e);
            throw e;
        } finally {
            output.close();
            input.close();
        }
        // Absolute path of the written file, which the task later stores as the item's localPath.
        return filePath;
    }

    /**
     * The arguments must carry productId, productCode and productName. onCreateView reads them,
     * and productId is parsed as a long when a view log is built.
     */
    public static ProductIntroFragment newInstance(Bundle args) {
        ProductIntroFragment instance = new ProductIntroFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Sends the customer request (334) with the user's role, shop, staff id and current GPS
     * position. The progress dialog stays up until handleResponseData dismisses it.
     */
    private void loadCustomers() {
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        // Marks that the next popup must be rebuilt with the fresh list.
        pendingCustomerLoad = true;
        Bundle data = new Bundle();
        data.putInt("roleType", GlobalInfo.getInstance().getProfile().getUserData().getRoleType());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
        data.putString("staffId", String.valueOf(GlobalInfo
                .getInstance().getProfile().getUserData().getStaffId()));
        data.putDouble("position.lat", GlobalInfo.getInstance()
                .getProfile().getGpsInfo().getLatitude());
        data.putDouble("position.long", GlobalInfo
                .getInstance().getProfile().getGpsInfo().getLongitude());

        ThreadState action = new ThreadState();
        action.payload = data;
        action.listener = this;
        // request the customer list shown before playing a video
        action.requestCode = 334;
        ActionNavigator.getInstance().dispatch(action);
    }

    /**
     * receive array of media files for showing
     *
     * @param items
     */
    private void showProducts(List<PhotoUploadRequest> items) {
        // Replaces the gallery contents. For an empty list, the adapters are refreshed over the
        // now-empty vector and the preview is hidden. Otherwise a clone of each item is stored, so
        // the selected flags set here are kept on these copies.
        products.clear();
        int size = items.size();
        if (size == 0) {
            if (productAdapter != null) {
                productAdapter.notifyDataSetChanged();
            }
            if (thumbnailAdapter != null) {
                thumbnailAdapter.notifyDataSetChanged();
            }
            fullImageView.setVisibility(View.GONE);
            fullImageFrame.setVisibility(View.GONE);
            return;
        } else {
            fullImageView.setVisibility(View.VISIBLE);
            fullImageFrame.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < size; ++i) {
            PhotoUploadRequest item = items.get(i);
            products.add(item.clone());
        }
        // A new MediaAdapter and a new ThumbnailAdapter are built on each load, and both wrap the
        // same products vector.
        productAdapter = new MediaAdapter(parentActivity, R.layout.layout_media_item, products, true);

        // If building the ThumbnailAdapter throws, the error is only logged, and the previous
        // thumbnailAdapter (or null) is set on the list.
        try {
            ThumbnailBus bus = new ThumbnailBus();
            thumbnailAdapter = new ThumbnailAdapter(parentActivity, productAdapter,
                    new c.a.a.b.f_2<ThumbnailBus, ThumbnailMessage>(null, null, 101, bus),
                    mediaViewIds);
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        galleryListView.setAdapter(thumbnailAdapter);
        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // selectedIndex is updated first because selectProduct's item and markSelected
                // both depend on it.
                selectedIndex = position;
                PhotoUploadRequest item = products.get(selectedIndex);
                selectProduct(item);
                markSelected();
            }
        });
        // Always true at this point because an empty input returned earlier; the first item is
        // selected so the preview shows something after each load.
        if (products.size() > 0) {
            selectedIndex = 0;
            PhotoUploadRequest m = products.get(selectedIndex);
            markSelected();
            selectProduct(m);
        }
    }

    /**
     * Builds a MediaLog for the start of viewing the selected video and sends it as request 335;
     * the reply carries the log id kept in videoId.
     */
    private void sendProductRequest(Object item) {
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        MediaLog log = new MediaLog();
        log.staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
        log.mediaId = selectedProduct.id;
        // productId from the arguments is parsed here; a non-numeric value throws
        // NumberFormatException.
        log.productId = Long.valueOf(productId);
        log.startTime = DateUtils.now();
        log.lat = GlobalInfo.getInstance()
                .getProfile().getGpsInfo().getLatitude();
        log.lng = GlobalInfo.getInstance()
                .getProfile().getGpsInfo().getLongitude();
        log.createUser = String.valueOf(GlobalInfo
                .getInstance().getProfile().getUserData().getStaffId());
        log.createDate = DateUtils.now();
        // With a chosen customer, the log records its id, status, route type and the distance from
        // the current GPS point to the customer's coordinates. After a skip, or when there are no
        // customers, all four are -1.
        if (item != null) {
            CustomerListItem cus = (CustomerListItem) item;
            log.customerId = cus.customer.customerId;
            log.customerStatus = cus.statusCode;
            log.routeType = cus.routeType;
            log.distance = DialogUtils
                    .getDistance(
                            new GeoPoint(log.lat, log.lng),
                            new GeoPoint(cus.customer.lat, cus
                                    .customer.lng));
        } else {
            log.customerId = -1;
            log.customerStatus = -1;
            log.routeType = -1;
            log.distance = -1;
        }

        ThreadState action = new ThreadState();
        action.payload = log;
        action.listener = this;
        // log the start of viewing a product video
        action.requestCode = 335;
        ActionNavigator.getInstance().dispatch(action);
    }

    /**
     * Mo file hinh anh, video san pham
     *
     * @param fileName
     */
    private void openProductFile(String fileName) {
        // Opens the local copy in PRODUCTS when one exists. Otherwise, if the network is off, it
        // only shows a message; if it is on, it downloads from the product server base plus the
        // item's url.
        File f = new File(FileUtils.APP_ROOT_DIR + "PRODUCTS/");
        if (DialogUtils.isFileExist(f, fileName)) {
            openMedia(FileUtils.APP_ROOT_DIR + "PRODUCTS/" + fileName,
                    selectedProduct.mediaType);
        } else {
            if (!DialogUtils.isNetworkConnected()) {
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            } else {
                new ProductDownloadTask().execute(
                        GlobalInfo.getInstance().getServerImageProduct() + selectedProduct.url);
            }
        }

    }

    /**
     * Mo file hinh anh, video san pham
     *
     * @param filePath
     */
    private void openMedia(String filePath, int mediaType) {
        Intent i = new Intent();
        i.setAction(android.content.Intent.ACTION_VIEW);
        if (mediaType == 0) {
            Uri uri = Uri.fromFile(new File(filePath));
            i.setDataAndType(uri, "image/*");
            startActivitySafely(i, StringUtils.getString(R.string.TEXT_VIEW_IMAGE));
        } else {
            Uri uri = Uri.fromFile(new File(filePath));
            i.setDataAndType(uri, "video/mp4");
            startActivityForResultSafely(i, videoRequestCode, StringUtils.getString(R.string.TEXT_VIEW_VIDEO));
        }

    }

    /**
     * hien thi gioi thieu san pham
     *
     * @param resp
     */
    private void showIntroduction(ProductDetailResponse resp) {
        String content = resp.getContent();
        WebSettings setting = introWebView.getSettings();
        setting.setSupportZoom(false);
        // The content is wrapped in an HTML page that declares UTF-8; a null content leaves the
        // web view unchanged.
        if (content != null) {
            introWebView.loadDataWithBaseURL(null,
                    "<html>"
                            + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
                            + "<body>" + content + "</body></html>",
                    "text/html", "UTF-8", null);
        }
    }

    /**
     * load chi tiet san pham
     *
     * @param productId
     */
    private void loadProductDetail(String productId) {
        // The detail request 199 goes through TbhvActionHandler, while the customer and log
        // requests use ActionNavigator; its reply is handled in handleResponseData.
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("productId", productId);
        ThreadState action = new ThreadState();
        action.payload = data;
        action.listener = this;
        // request the product detail
        action.requestCode = 199;
        TbhvActionHandler.getInstance().dispatch(action);
    }

    /**
     * load hinh anh
     *
     * @param url
     */
    private void loadImage(String url) {
        ColorUtils.displayImage(url, parentActivity, fullImageView);
    }

    /**
     * chon 1 media
     *
     * @param media
     */
    private void selectProduct(PhotoUploadRequest media) {
        selectedProduct = media;
        // Type 1 shows a fixed video placeholder; every other type loads the image from the server
        // URL into the preview.
        if (selectedProduct.mediaType == 1) {
            fullImageView.setImageResource(R.drawable.videofull);
        } else {
            loadImage(GlobalInfo.getInstance()
                    .getServerImageProduct() + media.url);
        }
    }

    private void showCustomerPopup() {
        // The dialog and table are built again for each new customer load, so the rows and page
        // size always match the current list.
        if (popupDialog == null || pendingCustomerLoad) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.DarkAlertDialog);
            View view = parentActivity.getLayoutInflater().inflate(
                    R.layout.layout_select_customer_for_product_video,
                    null);
            customerTable = (DMSTableView) view.findViewById(R.id.tbCustomerListView);
            closeButton = (Button) view.findViewById(R.id.btClosePopup);
            closeButton.setOnClickListener(this);
            skipButton = (Button) view.findViewById(R.id.btSkipPopup);
            skipButton.setOnClickListener(this);
            bindTable(customerTable,
                    new CustomerVideoRowView(parentActivity));

            // Page size is one more than the customer count so every row fits on one page; for
            // example, 5 customers give a page size of 6.
            customerTable.setPageSize(customerList.getItems().size() + 1);

            builder.setView(view);
            popupDialog = builder.create();
            Window window = popupDialog.getWindow();
            // Gives the window a fully transparent background, sizes it to its content and centres
            // it.
            window.setBackgroundDrawable(new ColorDrawable(Color
                    .argb(0, 255, 255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        // Rows are added only after a fresh load; showing an existing dialog again keeps its rows.
        // Each row gets its 1-based position, the customer item as its tag, and this fragment as
        // its listener.
        if (pendingCustomerLoad) {
            int size = customerList.getItems().size();
            int i = 1;
            for (; i <= size; ++i) {
                CustomerListItem item = (CustomerListItem) customerList.getItems().get(
                        i - 1);
                CustomerVideoRowView row = new CustomerVideoRowView(
                        parentActivity);
                row.setClickable(true);
                row.setTag(item);
                row.bind(i, item);
                row.setListener(this);
                customerTable.addRow(row);
            }
        }
        popupDialog.show();
    }

    protected void markSelected() {
        // Clears every flag, sets only the one at selectedIndex, then redraws the thumbnails;
        // thumbnailAdapter must be non-null here.
        for (PhotoUploadRequest iter : products) {
            iter.selected = false;
        }
        products.elementAt(selectedIndex).selected = true;
        thumbnailAdapter.notifyDataSetChanged();
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Dialogs are dismissed for every response first. Request 335 is handled here as well,
        // storing the log id and opening the video file; all other codes go to the base class.
        parentActivity.dismissAllDialogs();
        ThreadState action = response.getAction();
        if (action.requestCode == 335) {
            videoId = (Long) response.getData();
            openProductFile(StringUtils.getFileNameFromUrl(selectedProduct.url)
                    + ".mp4");
        } else {
            super.handleResponse(response);
        }
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        int orderId = response.getAction().requestCode;
        switch (orderId) {
            // Detail reply: fills the gallery and the introduction text.
            case 199:
                ProductDetailResponse resp = (ProductDetailResponse) response
                        .getData();
                showProducts(resp.getMediaList());
                showIntroduction(resp);
                parentActivity.dismissAllDialogs();
                break;
            case 334:
                ReportSelection res = (ReportSelection) response
                        .getData();
                // With no customers, the popup is skipped and the start is logged without a
                // customer. Otherwise the popup is shown, and the pending flag is cleared only
                // after showCustomerPopup has used it to rebuild.
                if (res == null || res.getItems().size() <= 0) {
                    sendProductRequest(null);
                } else {
                    customerList = res;
                    showCustomerPopup();
                    if (pendingCustomerLoad) {
                        pendingCustomerLoad = false;
                    }
                }
                parentActivity.dismissAllDialogs();
                break;
            // Stores the start-log id, then opens or downloads the video whose name comes from the
            // selected item's url.
            case 335:
                parentActivity.dismissAllDialogs();
                videoId = (Long) response.getData();
                openProductFile(StringUtils
                        .getFileNameFromUrl(selectedProduct.url) + ".mp4");
                break;
            // The end-log (336) and saved-path (115) replies only need the progress dialog closed.
            case 336:
                parentActivity.dismissAllDialogs();
                break;
            case 115:
                parentActivity.dismissAllDialogs();
                break;
            default:
                super.handleResponseData(response);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle extras) {
        switch (action) {
            // Broadcast 169 reloads the product detail, but only while this fragment is visible.
            case 169:
                if (isVisible()) {
                    loadProductDetail(productId);
                }
                break;
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    // handle row click
    @Override
    public void onRowClick(View view, Object item) {

    }

    // handle action in each row
    @Override
    public void onRowAction(int action, View view, Object item) {
        switch (action) {
            // a customer was chosen in the popup
            case 333:
                // The popup is closed before the start log is sent with the row's customer item.
                popupDialog.dismiss();
                sendProductRequest(item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemAction(int pos, View view, Object item) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the app state is invalid, the result code is forced to cancelled and the activity
        // handles it; the end log for the video request is still sent after that.
        if (!DialogUtils.isStateValid()) {
            resultCode = Activity.RESULT_CANCELED;
            parentActivity.handleInvalidState();
        }
        if (requestCode == videoRequestCode) {
            parentActivity.showProgress(StringUtils
                    .getString(R.string.loading));
            // The end log carries the id from request 335 and the current time; the id is -1 if no
            // start log has arrived.
            MediaLog log = new MediaLog();
            log.id = videoId;
            log.endTime = DateUtils.now();
            ThreadState action = new ThreadState();
            action.payload = log;
            action.listener = this;
            // log the end of viewing a product video
            action.requestCode = 336;
            ActionNavigator.getInstance().dispatch(action);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not a TBHVActivity, the cast fails, the error is only logged, and
        // parentActivity stays unset.
        try {
            this.parentActivity = (TBHVActivity) activity;
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the preview do nothing until an item is selected. Photos open directly, while
        // videos first go through the customer load so the viewing can be logged.
        if (v == fullImageView && selectedProduct != null) {
            if (selectedProduct.mediaType == 0) {
                openProductFile(StringUtils.getFileNameFromUrl(selectedProduct.url) + ".jpg");
            } else {
                loadCustomers();
            }
        } else if (v == closeButton) {
            popupDialog.dismiss();
        } else if (v == skipButton) {
            popupDialog.dismiss();
            sendProductRequest(null);
        }
    }

    // download a product image or video
    private class ProductDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Runs downloadFile off the main thread. On success the path goes through publishProgress,
         * so the file is opened on the main thread; any failure leaves the result null.
         */
        @Override
        protected String doInBackground(String... params) {
            String filePath = null;
            try {
                String srcUrl = params[0];
                filePath = downloadFile(srcUrl);
                publishProgress(filePath);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
            return filePath;
        }

        /**
         * Sends the item, which now carries localPath, as request 115.
         */
        private void saveProduct(PhotoUploadRequest media) {
            Bundle b = new Bundle();
            b.putSerializable("data", media);

            ThreadState action = new ThreadState();
            action.payload = b;
            action.listener = this;
            // store the downloaded file path
            action.requestCode = 115;
            TbhvActionHandler.getInstance().dispatch(action);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Acts only while the fragment is visible. It takes the item at the current
            // selectedIndex, records the path, saves it, closes the progress dialog and opens the
            // file.
            if (values != null && ProductIntroFragment.this != null
                    && ProductIntroFragment.this.isVisible()) {
                PhotoUploadRequest m = products.get(selectedIndex);
                m.localPath = (values[0]);
                saveProduct(m);
                parentActivity.dismissAllDialogs();
                openMedia(m.localPath, m.mediaType);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parentActivity.showProgress(StringUtils
                    .getString(R.string.TEXT_MESSAGE_DOWNLOADING_PRODUCT_INFOR));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means the download threw; the user then sees the same message as when
            // the network is off.
            if (result == null) {
                parentActivity.dismissAllDialogs();
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The product layout is inflated and passed as the container to BaseFragment.onCreateView,
        // and the later view lookups run on the view that call returns.
        View v = super.onCreateView(inflater, (ViewGroup) inflater.inflate(
                R.layout.layout_introduce_product, null), savedInstanceState);
        // Access settings for this screen are loaded before the views are set up.
        ViewAccessController
                .getInstance()
                .loadConfigFor(
                        AccessCodes.ScreenCode.TBHV_DANHMUC_DSSANPHAM_CHITIETSP);
        Bundle arg = getArguments();
        productId = arg
                .getString("productId");
        String productShortCode = arg
                .getString("productCode");
        String productShortName = arg
                .getString("productName");
        fullImageFrame = (FrameLayout) v.findViewById(R.id.flImageViewFull);
        fullImageView = (ImageView) v.findViewById(R.id.imgViewFull);
        fullImageView.setOnClickListener(this);
        productNameView = (TextView) v.findViewById(R.id.tvProductName);
        productNameView.setText(productShortCode + " - "
                + productShortName);
        // gallery
        galleryLayout = (LinearLayout) v.findViewById(R.id.llGallery);
        galleryLayout.setVisibility(View.VISIBLE);
        galleryListView = (HorizontalListView) v
                .findViewById(R.id.glCategoryView);
        introWebView = (WebView) v.findViewById(R.id.wvIntroduce);
        // set transparent for webview
        introWebView.setBackgroundColor(0x00000000);
        hideHeader();
        parentActivity.saveTitle(StringUtils
                .getString(R.string.TITLE_VIEW_TBHV_INTRODUCE_PRODUCT));
        // The detail request starts at once; the gallery and the text fill in when reply 199
        // arrives.
        loadProductDetail(productId);
        return v;
    }

}
