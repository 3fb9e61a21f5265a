/*
 * Shows a product's detail screen. Creating the view requests the product detail (request 104),
 * and the response fills a horizontal thumbnail gallery and an HTML introduction. Tapping the
 * large image opens an image straight away, from a cached file or after a download. For a video,
 * the screen first loads a customer list (334) and lets the user pick a customer or skip. It then
 * logs a viewing record (335), plays the video, and logs the end time (336) when the viewer
 * returns. selectedIndex and selectedProduct track the current gallery item across click handlers,
 * the download task and the log calls, and mediaId carries the id from 335 to the end-time log.
 */
package com.jalrolix.dmscore.view.sale.order;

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
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MediaLog;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.NamedCode;
import com.jalrolix.dmscore.model.report.ProductDetailResponse;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.navigation.ActionNavigator;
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
import com.jalrolix.kirin.R;

import c.a.a.b.f_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class ProductIntroFragment extends BaseFragment implements
        ItemClickListener, View.OnClickListener, RowListener {
    /**
     * A new adapter is built in showProducts for each media list, and thumbnailAdapter wraps it
     * for the gallery.
     */
    MediaAdapter mediaAdapter;
    private ImageView fullImageView;
    private FrameLayout fullImageFrame;
    private LinearLayout galleryLayout;
    private TextView productNameView;
    private String productId;
    HorizontalListView galleryListView;
    private WebView introWebView;
    private GlobalBaseActivity parentActivity;
    /**
     * Index into products of the highlighted item. Gallery clicks set it, each new list resets it
     * to 0, and the download code reads it to find which item to save and update.
     */
    private int selectedIndex;
    /**
     * Set in onPreExecute of the download task and passed to logActionTime once the file is ready,
     * so the logged time starts when the download starts.
     */
    private Calendar downloadStartTime;
    /**
     * View ids inside each gallery item, handed to ThumbnailAdapter.
     */
    private static final int[] thumbnailViewIds = {R.id.imgViewMedia, R.id.imgViewBoder};
    private ThumbnailAdapter thumbnailAdapter = null;

    /**
     * After selectProduct this is the same object as products.get(selectedIndex). The click,
     * playback and log paths read its url, id and mediaType.
     */
    PhotoUploadRequest selectedProduct = null;
    AlertDialog customerDialog;
    DMSTableView customerTable;
    Button closePopupButton;
    Button skipPopupButton;

    public ReportSelection customerList;
    /**
     * True from loadCustomerList until the loaded list has been put into the dialog. While it is
     * true, showCustomerDialog rebuilds the dialog and adds the rows.
     */
    boolean pendingCustomerLoad = false;
    /**
     * Stays -1 until a 335 response stores the id of the viewing record. The end-time log in
     * onActivityResult sends whatever value it holds at that moment.
     */
    long mediaId = -1;

    /**
     * Matched in onActivityResult to recognise the return from the video viewer.
     */
    int videoRequestCode = 1001;

    /**
     * Filled in showProducts from the response's media list. The gallery adapters, selection flags
     * and download code all index into it.
     */
    public Vector<PhotoUploadRequest> products = new Vector<PhotoUploadRequest>();

    /**
     * Downloads the selected product's media file, then hands the local path back to the UI thread
     * through publishProgress; onPostExecute reports a failed download.
     */
    private class ProductMediaDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Dispatches request 115 with the item after its localPath has been set. The 115 response
         * branch in handleResponseData only dismisses dialogs.
         */
        private void sendProductData(PhotoUploadRequest productMedia) {
            Bundle data = new Bundle();
            data.putSerializable("data", productMedia);
            ThreadState info = new ThreadState();
            info.data = data;
            info.listener = this;
            info.requestCode = 115;
            ActionNavigator.getInstance().dispatch(info);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String url = urls[0];
            String filePath = null;
            try {
                // publishProgress runs onProgressUpdate on the UI thread, and the success path is
                // handled there. If downloadMedia throws, filePath stays null, and onPostExecute
                // shows the error.
                filePath = downloadMedia(url);
                publishProgress(filePath);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
            return filePath;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A null value or a fragment that is no longer visible shows the download error
            // instead of opening the viewer.
            if (values == null || ProductIntroFragment.this == null
                    || !ProductIntroFragment.this.isVisible()) {
                parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_DOWNLOAD_VIDEO_PRODUCT));
            } else {
                // Stores the downloaded path on the item at the current selectedIndex, so that
                // item points at the local file.
                PhotoUploadRequest photoReq = products.get(selectedIndex);
                photoReq.localPath = values[0];
                sendProductData(photoReq);

                parentActivity.dismissAllDialogs();
                openMediaViewer(photoReq.localPath, photoReq.mediaType);
                // Media type 0 is logged as an image view and any other type as a video view. The
                // time is measured from downloadStartTime.
                if (photoReq.mediaType == 0) {
                    logActionTime(ScreenCode.NVBH_XEMHINHANHSANPHAM,
                            downloadStartTime);
                } else {
                    logActionTime(ScreenCode.NVBH_XEMVIDEOSANPHAM,
                            downloadStartTime);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            downloadStartTime = Calendar.getInstance();
            parentActivity.showProgress(StringUtils.getString(R.string.TEXT_MESSAGE_DOWNLOADING_PRODUCT_INFOR));
        }

        @Override
        protected void onPostExecute(String result) {
            // The success path already ran in onProgressUpdate, so only a null result, meaning the
            // download threw, is handled here.
            if (result == null) {
                parentActivity.dismissAllDialogs();
                parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_DOWNLOAD_VIDEO_PRODUCT));
            }
        }
    }

    private String downloadMedia(String url) throws IOException {
        // The file name comes from the selected item's url, not from the url argument. It uses the
        // same toFileName-plus-extension name that playOrDownloadMedia checks, so a later tap
        // finds the cached file.
        PhotoUploadRequest photoReq = products.get(selectedIndex);

        URL downloadLink = new URL(url);
        URLConnection connection = downloadLink.openConnection();
        connection.connect();

        InputStream inputStream = connection.getInputStream();
        // A null stream is turned into an exception, so doInBackground returns null and the error
        // dialog is shown.
        if (inputStream == null) {
            throw new RuntimeException("stream is null");
        }

        // All product media share this folder under APP_ROOT_DIR, and mkdirs creates it when it is
        // missing.
        File path = new File(FileUtils.APP_ROOT_DIR
                + "PRODUCTS/");
        path.mkdirs();

        File file;
        if (photoReq.mediaType == 0) {
            file = new File(path, StringUtils.toFileName(photoReq.url) + ".jpg");
        } else {
            file = new File(path, StringUtils.toFileName(photoReq.url) + ".mp4");
        }
        file.deleteOnExit();


        String absolutePath = file.getAbsolutePath();

        FileOutputStream outputStream = new FileOutputStream(file);
        try {
            // Copies in 128-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[128];
            int count = 0;
            while ((count = inputStream.read(buffer)) > 0)
                outputStream.write(buffer, 0, count);
        } catch (IOException e) {
            DebugLog.errorWithThrowable(getFragmentTag(), "error: " + e.getMessage(), e);
            // Rethrown after logging so that doInBackground's catch leaves the result null.
            throw e;
        } finally {
            // The finally block closes both streams on success and on failure.
            outputStream.close();
            inputStream.close();
        }

        return absolutePath;
    }

    /**
     * The arguments must carry productId, productCode and productName, which onCreateView reads.
     */
    public static ProductIntroFragment newInstance(Bundle args) {
        ProductIntroFragment fragment = new ProductIntroFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens an image (type 0) or a video in an external viewer
     *
     * @param path
     * @param type
     */
    private void openMediaViewer(String path, int type) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Images are started without a result. Videos are started for a result with
        // videoRequestCode, so onActivityResult can log when viewing ends.
        if (type == 0) {
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            startActivitySafely(intent, StringUtils.getString(R.string.TEXT_VIEW_IMAGE));
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path)), "video/mp4");
            startActivityForResultSafely(intent, videoRequestCode, StringUtils.getString(R.string.TEXT_VIEW_VIDEO));
        }

    }

    private void showProducts(List<PhotoUploadRequest> productList) {
        // The list is cleared before the size check, so an empty response leaves an empty gallery
        // and hides the large image.
        products.clear();
        int imgCount = productList.size();
        if (imgCount == 0) {
            if (mediaAdapter != null) {
                mediaAdapter.notifyDataSetChanged();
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

        for (int i = 0; i < imgCount; i++) {
            PhotoUploadRequest photo = productList.get(i);
            products.add(photo.clone());
        }

        ThumbnailBus binder;
        // A new MediaAdapter and ThumbnailAdapter are created for each list and replace the
        // previous ones on the gallery.
        mediaAdapter = new MediaAdapter(parentActivity, R.layout.layout_media_item, products, true);

        // If ThumbnailAdapter construction throws, the exception is only logged, and
        // thumbnailAdapter keeps its previous value (null on the first call) when it is set on the
        // gallery.
        try {
            binder = new ThumbnailBus();
            thumbnailAdapter = new ThumbnailAdapter(parentActivity,
                    mediaAdapter, new f_2<ThumbnailBus, ThumbnailMessage>(null, null,
                    101, binder), thumbnailViewIds);
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }

        galleryListView.setAdapter(thumbnailAdapter);

        galleryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // selectedIndex is updated before selectProduct and refreshSelection, because
                // refreshSelection marks the item at that index.
                selectedIndex = position;
                PhotoUploadRequest photoReq = products.get(position);
                selectProduct(photoReq);
                /** Set focus */
                refreshSelection();
            }
        });

        // The first item is preselected, so the large image shows something as soon as a list
        // arrives.
        if (products.size() > 0) {
            selectedIndex = 0;
            PhotoUploadRequest photoReq = products.get(0);
            refreshSelection();
            selectProduct(photoReq);
        }
    }

    private void loadCustomerList() {
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        // The flag is set before dispatching. This lets the 334 response rebuild the dialog and
        // fill it with the new rows.
        pendingCustomerLoad = true;
        Bundle data = new Bundle();
        data.putInt("roleType", GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType());
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId()));
        data.putDouble("position.lat", GlobalInfo.getInstance().getProfile().getLocation().getLatitude());
        data.putDouble("position.long", GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        ThreadState info = new ThreadState();
        info.data = data;
        info.listener = this;
        info.requestCode = 334;
        ActionNavigator.getInstance().dispatch(info);
    }

    /**
     * Builds the viewing record for selectedProduct with the current time and the user's position,
     * then dispatches it as request 335. Its response stores mediaId and starts the video.
     */
    private void submitCustomerSelection(Object selectedCustomer) {
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        MediaLog mediaLog = new MediaLog();
        mediaLog.staffId = (GlobalInfo.getInstance().getProfile().getUserInfo().getId());
        mediaLog.mediaId = (selectedProduct.id);
        // productId must be a numeric string; otherwise Long.valueOf throws NumberFormatException.
        mediaLog.productId = (Long.valueOf(productId));
        mediaLog.startTime = (DateUtils.getCurrentDateTime());
        mediaLog.lat = (GlobalInfo.getInstance().getProfile().getLocation().getLatitude());
        mediaLog.lng = (GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        mediaLog.createUser = (String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getId()));
        mediaLog.createDate = (DateUtils.getCurrentDateTime());
        // With a chosen customer, the record gets the customer id, visit fields and the distance
        // from the user's position to the customer. With null (skip, or an empty list), those
        // fields get -1 values.
        if (selectedCustomer != null) {
            CustomerListItem dto = (CustomerListItem) selectedCustomer;
            mediaLog.customerId = dto.customer.customerId;
            mediaLog.visitType = (dto.isOr);
            mediaLog.visitStatus = (dto.visitStatus.ordinal());
            mediaLog.distance = (DialogUtils.getDistance(new GeoPoint(mediaLog.lat, mediaLog.lng), new GeoPoint(dto.customer.lat, dto.customer.lng)));
        } else {
            mediaLog.customerId = (-1L);
            mediaLog.visitType = (-1);
            mediaLog.visitStatus = (-1);
            mediaLog.distance = (-1.0);
        }

        ThreadState info = new ThreadState();
        info.data = mediaLog;
        info.listener = this;
        info.requestCode = 335;
        ActionNavigator.getInstance().dispatch(info);

    }

    private void playOrDownloadMedia(String fileName) {
        File file = new File(FileUtils.APP_ROOT_DIR
                + "PRODUCTS/");
        // A cached file at APP_ROOT_DIR + "PRODUCTS/" + fileName is opened even when offline.
        // Without it, the file is downloaded from the product image server plus the item url, or a
        // no-network message is shown.
        if (DialogUtils.isFileExists(file, fileName)) {
            String path = FileUtils.APP_ROOT_DIR
                    + "PRODUCTS/" + fileName;
            openMediaViewer(path, selectedProduct.mediaType);
        } else if (DialogUtils.isNetworkAvailable()) {
            new ProductMediaDownloadTask().execute(
                    GlobalInfo.getInstance().getServerImageProduct() + selectedProduct.url);
        } else {
            parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
        }
    }

    protected void refreshSelection() {
        // Clears every flag and then sets only the one at selectedIndex, so exactly one item is
        // highlighted. elementAt throws if selectedIndex is outside the list.
        for (PhotoUploadRequest item : products) {
            item.selected = (false);
        }
        products.elementAt(selectedIndex).selected = (true);
        thumbnailAdapter.notifyDataSetChanged();
    }

    private void loadImage(String link) {
        ColorUtils.displayImage(link, parentActivity, fullImageView);
    }

    private void selectProduct(PhotoUploadRequest photoReq) {
        selectedProduct = photoReq;
        // Media type 1 shows a fixed video picture in the large view. Any other type loads the
        // image from the server base plus the item url.
        if (photoReq.mediaType == 1) {
            fullImageView.setImageResource(R.drawable.videofull);
        } else {
            loadImage(GlobalInfo.getInstance().getServerImageProduct() + photoReq.url);
        }
    }

    private void showIntroduction(ProductDetailResponse response) {
        String intro = response.getIntroduction();
        introWebView.getSettings().setSupportZoom(false);
        // A null introduction leaves the WebView as it was.
        if (intro != null) {
            StringBuilder content = new StringBuilder();
            // The fragment is wrapped in a page with a UTF-8 content-type meta tag, so non-ASCII
            // text in the introduction renders correctly.
            content.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><body>" + intro + "</body></html>");
            introWebView.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null);
        }
    }

    /**
     * The dialog and its views are built again for each new customer load, so the rows always
     * match the current list.
     */
    private void showCustomerDialog() {
        // The dialog is built when none exists or when a new list is pending. Otherwise the
        // existing dialog and its rows are shown again.
        if (customerDialog == null || pendingCustomerLoad) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    parentActivity, R.style.DarkAlertDialog);
            LayoutInflater inflater = parentActivity.getLayoutInflater();
            View layout = inflater.inflate(
                    R.layout.layout_select_customer_for_product_video, null);
            customerTable = (DMSTableView) layout.findViewById(R.id.tbCustomerListView);
            closePopupButton = (Button) layout.findViewById(R.id.btClosePopup);
            closePopupButton.setOnClickListener(this);
            skipPopupButton = (Button) layout.findViewById(R.id.btSkipPopup);
            skipPopupButton.setOnClickListener(this);
            bindTable(customerTable, new CustomerVideoRowView(parentActivity));
            builder.setView(layout);
            customerDialog = builder.create();
            Window window = customerDialog.getWindow();
            // The dialog window gets a fully transparent background (alpha 0).
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        if (pendingCustomerLoad) {
            // Rows are only added while a load is pending. The dialog was rebuilt in that same
            // case, so the table starts empty. Rows are numbered from 1: three customers get 1, 2
            // and 3.
            int count = customerList.getItems().size();
            int j = 1;
            for (int i = 0; i < count; i++) {
                CustomerListItem dtoCustomer = (CustomerListItem) customerList.getItems().get(i);
                CustomerVideoRowView row = new CustomerVideoRowView(
                        parentActivity);
                row.setClickable(true);
                // The row's tag holds the customer, and the fragment is the row's listener. A row
                // action 333 then reaches onRowAction, which passes the customer on.
                row.setTag(dtoCustomer);
                row.bind(j, dtoCustomer);
                j++;
                row.setListener(this);
                customerTable.addView(row);
            }
        }
        customerDialog.show();
    }

    public void requestProductDetail(String productId) {
        parentActivity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("productId", productId);
        ThreadState info = new ThreadState();
        info.data = data;
        info.listener = this;
        // The 104 response in handleResponseData fills the gallery and the introduction.
        info.requestCode = 104;
        ActionNavigator.getInstance().dispatch(info);

    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Dialogs are dismissed before any branch runs, so a progress dialog never stays up over
        // an error response.
        parentActivity.dismissAllDialogs();
        switch (event.getActionEvent().requestCode) {
        case 335:
            // Stores the id of the new viewing record for the end-time log, then opens or
            // downloads the video under its .mp4 name.
            mediaId = ((Long) event.getModelData()).longValue();
            playOrDownloadMedia(StringUtils.toFileName(selectedProduct.url) + ".mp4");
            break;
        default:
            super.handleResponse(event);
            break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent data) {
        switch (data.getActionEvent().requestCode) {
        case 334:
			/* Load customer list to dialog */
            ReportSelection list = (ReportSelection) data.getModelData();
            // A null or empty list skips the dialog and logs the viewing with no customer.
            if (list != null && list.getItems().size() > 0) {
                customerList = list;
                showCustomerDialog();
                // The flag is cleared only after showCustomerDialog has run, because that method
                // needs it true to rebuild the dialog and add the rows.
                if (pendingCustomerLoad) {
                    pendingCustomerLoad = false;
                }
            } else {
                /* No nearby customers */
                submitCustomerSelection(null);
            }
            parentActivity.dismissAllDialogs();
            break;
        case 104: {
            ProductDetailResponse response = (ProductDetailResponse) data.getModelData();
            // getMediaList must return a non-null list, because showProducts calls size on it.
            showProducts(response.getMediaList());
            showIntroduction(response);
            parentActivity.dismissAllDialogs();
            logWaitTimeEvent(ScreenCode.NVBH_CHITIETSANPHAM, data.getActionEvent());
        }
            break;
        case 115: {
            parentActivity.dismissAllDialogs();
        }
            break;
        case 335: {
            parentActivity.dismissAllDialogs();
            // Same handling as the 335 branch of handleResponse: keep the record id, then play or
            // download the video.
            mediaId = (Long) data.getModelData();
            playOrDownloadMedia(StringUtils.toFileName(selectedProduct.url) + ".mp4");
        }
            break;
        case 336: {
            parentActivity.dismissAllDialogs();
        }
            break;
        default:
            super.handleResponseData(data);
            break;
        }

    }

    @Override
    protected void onBroadcastReceived(int type, Bundle data) {
        switch (type) {
        case 169: {
            // Broadcast 169 reloads the detail only while the fragment is visible.
            if (isVisible()) {
                requestProductDetail(productId);
            }
        }
            break;
        default:
            super.onBroadcastReceived(type, data);
            break;
        }
    }

    @Override
    public void onRowAction(int action, View row, Object data) {
        switch (action) {
            // Action 333 comes from a customer row. The dialog closes first, then the viewing is
            // logged with the data the row passed.
            case 333: {
                customerDialog.dismiss();
                submitCustomerSelection(data);
            }
            break;
        }
    }

    @Override
    public void onRowClick(View row, Object data) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the app state is invalid, the result is forced to canceled and a message is shown.
        // The video branch below still logs the end time whatever the result code.
        if (!DialogUtils.isAppStateValid()) {
            resultCode = Activity.RESULT_CANCELED;
            parentActivity.showCancelTaskMessage();
        }

        if (requestCode == videoRequestCode) {
            // The video viewer returned: log the end of the viewing
            parentActivity.showProgress(StringUtils.getString(R.string.loading));
            MediaLog mediaLog = new MediaLog();
            // Uses the id stored from the 335 response, so the end time is attached to that
            // viewing record.
            mediaLog.id = (mediaId);
            mediaLog.endTime = (DateUtils.getCurrentDateTime());

            ThreadState info = new ThreadState();
            info.data = mediaLog;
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
            // If the activity is not a GlobalBaseActivity, the ClassCastException is only logged
            // and parentActivity stays unset.
            parentActivity = (GlobalBaseActivity) activity;
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the large image opens an image with a non-empty url from cache or download
        // under its .jpg name. For a video, it starts the customer-selection flow.
        if (v == fullImageView && selectedProduct != null) {
            if (selectedProduct.mediaType == 0) {
                if (!StringUtils.isNullOrEmpty(selectedProduct.url)) {
                    playOrDownloadMedia(StringUtils.toFileName(selectedProduct.url) + ".jpg");
                }
            } else {
                loadCustomerList();
            }
            return;
        }

        if (v == closePopupButton) {
            customerDialog.dismiss();
            return;
        }
        // Skip closes the dialog and logs the viewing with no customer, which still leads to
        // playback.
        if (v == skipPopupButton) {
            customerDialog.dismiss();
            submitCustomerSelection(null);
            return;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NamedCode currentLang = GlobalInfo.getInstance().getCurrentLanguage();
        // Applies the saved language before any views are inflated, so string resources use it.
        if (currentLang != null) {
            GlobalInfo.getInstance().applyLocale(currentLang.getCode());
        }
    }

    public void onItemClick(int position, View view, Object data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent and passed to the base class as the container.
        // Views are then looked up in the view the base class returns.
        View v = inflater.inflate(R.layout.layout_introduce_product, null);
        View view = super.onCreateView(inflater, (ViewGroup) v, savedInstanceState);
        hideHeader();
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DSSANPHAM_CHITIETSANPHAM);

        Bundle args = getArguments();
        // getArguments must be non-null here, so the fragment needs to be created through
        // newInstance with a bundle.
        productId = args.getString("productId");
        String productCode = args.getString("productCode");
        String productName = args.getString("productName");

        fullImageFrame = (FrameLayout) view.findViewById(R.id.flImageViewFull);

        fullImageView = (ImageView) view.findViewById(R.id.imgViewFull);
        fullImageView.setOnClickListener(this);

        productNameView = (TextView) view.findViewById(R.id.tvProductName);
        productNameView.setText(productCode + " - " + productName);

        galleryLayout = (LinearLayout) view.findViewById(R.id.llGallery);
        galleryLayout.setVisibility(View.VISIBLE);
        galleryListView = (HorizontalListView) view.findViewById(R.id.glCategoryView);

        introWebView = (WebView) view.findViewById(R.id.wvIntroduce);
        // A colour of 0 gives the WebView a transparent background.
        introWebView.setBackgroundColor(0);

        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_INTRODUCE_PRODUCT));
        requestProductDetail(productId);

        return view;
    }

}
