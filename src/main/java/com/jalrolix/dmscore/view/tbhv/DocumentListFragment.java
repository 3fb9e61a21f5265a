/*
 * Shows a paged list of office documents for the current shop, filtered by a document type spinner
 * and a from/to date range. Search input is read from the two date fields and the spinner into the
 * shared searchParams object, and loadDocuments packs it into a Bundle and dispatches request 320
 * through TbhvActionHandler. handleResponseData then replaces searchParams with the returned
 * SalesPlan, and showDocumentRows renders its areas as table rows. A row action of 321 opens that
 * document's image, either from the documents directory or after a background download kept inside
 * that directory. The paging flag decides whether a load keeps the paging control's current page
 * or starts again from page 1.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.OfficeDocument;
import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.document.ui.DocumentRowView;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DocumentListFragment extends BaseFragment implements
        RowListener, AdapterView.OnItemSelectedListener,
        ItemClickListener, View.OnClickListener, View.OnTouchListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Values for dateFieldTarget, which onTouch sets before opening the date picker so that
     * setDateText writes the picked date into the matching field.
     */
    private static final int DATE_FROM = 1;
    private static final int DATE_TO = 2;
    /**
     * The numeric type codes. setupDocumentTypeSpinner stores them as strings, and loadDocuments
     * sends them as "type". The "all" spinner entry uses an empty value instead of STATUS_ALL, so
     * for that entry no type key is sent.
     */
    public static final int STATUS_ALL = 0;
    public static final int STATUS_PROMOTION = 1;
    public static final int STATUS_TRADE = 2;
    public static final int STATUS_DISPLAY = 3;
    private DMSTableView tableView;
    private Spinner documentTypeSpinner;
    private VNMEditTextClearable fromDateEdit;
    private VNMEditTextClearable toDateEdit;
    private Button searchButton;
    /**
     * Set in onCreateView and cleared by the first onItemSelected, so the spinner's initial
     * selection callback does not start a second search.
     */
    private boolean viewCreated;
    private TBHVActivity activity;
    /**
     * When true, loadDocuments requests the paging control's current page. When false, it requests
     * the first page and marks the request so the response resets the paging control.
     */
    private boolean paging;
    private int dateFieldTarget;
    private OfficeDocument selectedDocument;
    private TextView documentTypeLabel, fromToDateLabel, crossLineLabel;
    private TableLayout searchLayout;
    /**
     * Built once and kept when the view is recreated. Index i must match spinner position i,
     * because onClick reads the type value by position.
     */
    private List<SpinnerItem> documentTypes = null; // lazy load
    /**
     * Position applied to the spinner each time setupDocumentTypeSpinner rebuilds its adapter.
     */
    private int selectedTypePosition = 0;
    /**
     * Holds both the screen input (startDate/endDate as yyyy-MM-dd, raw field text in code/name,
     * type in remark) and, after a response, the returned rows in areas. handleResponseData
     * replaces the whole object, so every load re-reads the screen first.
     */
    public SalesPlan searchParams = new SalesPlan();
    /**
     * Spinner position of the last search started from onItemSelected. It is compared against the
     * current position to skip repeated callbacks.
     */
    int lastSelectedPosition = 0;
    /**
     * Set by resetSearchDates before it moves the spinner back to position 0. The next
     * onItemSelected takes its else branch and clears it.
     */
    private boolean suppressSelection = false; // skip one selection if needed (e.g. programmatic changes)

    private void loadDocuments(String type, String fromDate, String toDate) {
        // The paging control counts pages from 1, but the offset needs pages counted from 0. Page
        // 3 gives page 2 here, and a non-paging load always uses 0.
        int page = paging ? tableView.getPagingControl().getCurrentPage() - 1
                : 0;

        // Ten rows per page, matching setPageSize(10) and the row numbering in showDocumentRows.
        // Page 2 on screen gives page 1 here and " limit 10,10", which skips 10 rows and takes the
        // next 10.
        String realPage = " limit " + page * 10 + ",10";
        Bundle b = new Bundle();
        // An empty type (the "all" entry) leaves "type" out of the Bundle. Any other value goes
        // through Integer.valueOf, which throws NumberFormatException on non-numeric text.
        if (!StringUtils.isEmpty(type)) {
            b.putInt("type", Integer.valueOf(type));
        }
        b.putString("shopId", String.valueOf(GlobalInfo.getInstance().getProfile().getShop()
                .getId()));
        b.putString("FROM_DATE", fromDate);
        b.putString("TO_DATE", toDate);
        b.putString("page", realPage);
        b.putBoolean("check_pggging", paging);

        // The loading indicator stays up until handleResponse or handleResponseData hides it.
        activity.showLoading(StringUtils.getString(R.string.loading));

        ThreadState req = new ThreadState();
        // set data for request
        req.data = b;
        // Mode 11 marks a fresh search. handleResponseData checks it to reset totalPages to -1 and
        // the current page to 1 before rendering.
        if (!paging) {
            req.mode = 11;
        }
        // set caller
        req.listener = this;
        req.requestCode = 320; // code for getting document list
        // dispatch request to action handler
        TbhvActionHandler.getInstance().dispatch(req);
    }

    /**
     * The extras become the fragment's arguments and are available to the base class after
     * recreation.
     */
    public static DocumentListFragment newInstance(Bundle extras) {
        DocumentListFragment fragment = new DocumentListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    // request get catalog document
    private void requestCatalog() {
        // create thread state
        ThreadState threadstate = new ThreadState();
        // The catalog, sync and export requests each carry an empty Bundle and this fragment as
        // listener. They are sent with navigate, not dispatch, and only their request code
        // differs.
        threadstate.listener = this;
        threadstate.data = new Bundle();
        threadstate.requestCode = 190;
        TbhvActionHandler.getInstance().navigate(threadstate);
    }

    // request sync data
    private void requestSync() {
        // create thread state
        ThreadState threadstate = new ThreadState();
        threadstate.listener = this;
        threadstate.data = new Bundle();
        threadstate.requestCode = 198;
        TbhvActionHandler.getInstance().navigate(threadstate);
    }

    // request get export document
    private void requestExport() {
        // create thread state
        ThreadState threadstate = new ThreadState();
        threadstate.listener = this;
        threadstate.data = new Bundle();
        threadstate.requestCode = 191;
        TbhvActionHandler.getInstance().navigate(threadstate);
    }

    private void openImageFile(String fileName) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File file = new File(fileName);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");

        // Skipped once the fragment is destroyed or detached. This can happen when the download
        // task's callback runs after the user has left.
        if (!this.isDestroyed && getActivity() != null)
            startActivitySafely(intent,
                    StringUtils.getString(R.string.TEXT_VIEW_DOCUMENT));
    }

    /**
     * Downloads one URL off the UI thread through downloadFile. That method names the saved file
     * after selectedDocument, not after the URL, so selectedDocument must already be set when
     * execute is called; onRowAction does this. A successful download opens the image from
     * onProgressUpdate, while onPostExecute only reports a failure.
     */
    private class DownloadImageTask extends AsyncTask<String, String, String> {

        // doInBackground methods runs on a worker thread
        @Override
        protected String doInBackground(String... args) {
            String url = args[0];
            try {
                // download the image file
                String imagePath = downloadFile(url);
                // use progress to notify that the file is downloaded
                publishProgress(imagePath);
                return imagePath;
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                // Any exception, including an IOException from resolveImageFile for a name outside
                // the documents directory, becomes null. onPostExecute turns null into the
                // download error message.
                return null;
            }
        }

        // onPreExecute, onPostExecute and onProgressUpdate are all invoked on
        // the UI thread
        @Override
        protected void onPreExecute() {
            // initialize the dialog
            activity.showLoading(StringUtils.getString(R.string.loading));
        }

        @Override
        protected void onPostExecute(String imagePath) {
            // now we have finished the download
            activity.hideLoading();
            // A non-null path was already opened in onProgressUpdate, so here only the failure
            // case needs handling.
            if (imagePath == null) {
                // error downloading
                activity.showMessage(StringUtils
                        .getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // this means a download is completed
            super.onProgressUpdate(values);
            if (values != null) {
                String imagePath = values[0];
                // show the image in full screen
                activity.hideLoading();
                // Runs before onPostExecute, so the viewer is started while the task is still
                // finishing. The loading indicator is hidden first so it does not sit over the
                // viewer.
                openImageFile(imagePath);
            } else {
                activity.showMessage(StringUtils
                        .getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }
    }

    /**
     * Resolves a name inside the documents directory and throws if it would land outside it. Both
     * paths are made canonical first, so "../" parts and links are settled before the prefix test.
     */
    private File resolveImageFile(String fileName) throws IOException {
        // Adding "." and then taking the canonical path yields the directory's own canonical path,
        // with no trailing dot.
        File baseDir = new File(FileUtils.getDocumentsDir(), ".");
        File file = new File(FileUtils.getDocumentsDir(), fileName);
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator is added before the prefix test, so a sibling directory does not pass.
        // With base /x/docs, a file resolving to /x/docs2/a does not start with "/x/docs/" and is
        // rejected.
        if (!filePath.startsWith(basePath.endsWith(File.separator)
                ? basePath : basePath + File.separator)) {
            throw new IOException("invalid file name: " + fileName);
        }
        // Returns the File built from the original name, not the canonical one. downloadFile
        // writes to it and uses its absolute path.
        return file;
    }

    /**
     * Opens a document's image. It first validates the file name, then uses a cached copy from the
     * documents directory if one exists, and otherwise downloads the image when the network is up.
     */
    private void showDocumentImage(
            OfficeDocument document) {
        boolean shouldDownload = true;
        // The local name is the document's file name plus the image extension string resource. The
        // same expression is repeated in downloadFile, so both must stay in step for the cache
        // lookup to find downloaded files.
        String fileName = StringUtils.safeString(document.fileName) + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE);
        // The name is checked before any lookup or download. A name that escapes the documents
        // directory stops here with the download error message.
        try {
            // Only the check matters here. The returned File is discarded, and the later lookup
            // and open build the path again from the documents directory and fileName.
            resolveImageFile(fileName);
        } catch (IOException ex) {
            DebugLog.errorStackTrace("", ex);
            activity.showMessage(StringUtils
                    .getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            return;
        }
        // A cached copy is opened immediately and shouldDownload is cleared, so no network request
        // is made.
        if (DialogUtils.isFileExists(FileUtils.getDocumentsDir(), fileName)) {
            shouldDownload = false;
            openImageFile(FileUtils.getDocumentsDir() + "/" + fileName);
        }

        if (shouldDownload) {
            // Without a network, only a message is shown and nothing is downloaded or opened.
            if (!DialogUtils.isNetworkConnected()) {
                activity.showMessage(StringUtils
                        .getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            } else {
                // The request path takes document.fileName as is, with no extension and no URL
                // encoding. The saved file name is taken from selectedDocument, which onRowAction
                // sets to this same document.
                new DownloadImageTask().execute("http://documents.example:8080/app/image/document/"
                        + document.fileName);
            }
        }
    }

    /**
     * Runs on the download task's worker thread. It validates the target name again, streams the
     * response body into the file, and returns the file's absolute path.
     */
    private String downloadFile(String url) throws IOException {
        // Reads selectedDocument at the moment the background work runs. If another row action
        // changes it before this line, the bytes are saved under the newer document's name.
        File outputFile = resolveImageFile(
                StringUtils.safeString(selectedDocument.fileName) + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE));
        URL imageUrl = new URL(url);
        URLConnection conn = imageUrl.openConnection();
        conn.connect();

        InputStream input = conn.getInputStream();
        if (input == null) {
            throw new RuntimeException("stream is null");
        }
        // deleteOnExit only removes the file when the JVM exits. Until then the file stays in the
        // directory, and showDocumentImage finds it as a cached copy.
        outputFile.deleteOnExit(); // delete file on exit
        String imagePath = outputFile.getAbsolutePath();
        // start download
        FileOutputStream out = new FileOutputStream(outputFile);
        // Copies 128 bytes at a time. read returns -1 at the end of the stream, which ends the
        // loop.
        byte[] buf = new byte[128];
        int len;
        try {
            while ((len = input.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // The path was taken before writing began, so it is returned only after the loop has
            // copied every byte.
            return imagePath;
        } catch (IOException ex) {
            DebugLog.errorWithThrowable(this.getFragmentTag(),
                    "error: " + ex.getMessage(), ex);
            // Rethrown after logging, so doInBackground returns null and the failure message is
            // shown.
            throw ex;
        } finally {
            // Runs on success and on failure, so neither stream stays open. out is closed first,
            // and an exception from that close would skip input.close().
            out.close();
            input.close();
        }
    }

    /**
     * Replaces the table's rows with one row per returned document, numbering them across pages.
     * Page 2 starts at 11, because (2 - 1) * 10 + 1 = 11.
     */
    private void showDocumentRows() {
        tableView.clearRows();
        int startRowIndex = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        // areas must be non-null here, since size() is called on it directly. An empty list shows
        // the table's empty view instead of rows.
        if (searchParams.areas.size() > 0) {
            int count = searchParams.areas.size();
            for (int i = 0; i < count; i++) {
                DocumentRowView row = new DocumentRowView(activity, null,
                        this.getFragmentTag());
                row.setClickable(true);
                // Row clicks go to this fragment's onClick. Since the row is not searchButton,
                // they reach super.onClick, after paging has been cleared.
                row.setOnClickListener(this);
                row.bind(startRowIndex, searchParams.areas.get(i));
                // Makes this fragment the row's listener, so a row action arrives in onRowAction
                // with the bound document as data.
                row.setListener(this);
                startRowIndex++;
                tableView.addRow(row);
            }
        } else {
            tableView.showEmptyView();
        }
        tableView.setPageSize(10);
        // Totals are set only after a fresh search, because handleResponseData sets totalPages to
        // -1 for mode 11 responses. Later page loads keep the totals they already have.
        if (tableView.getPagingControl().totalPages < 0) {
            tableView.updatePaging(searchParams.getStatus(), 1);
        }
    }

    // create document type spinner (lazy loaded once)
    private void setupDocumentTypeSpinner() {
        // The items are created only on the first call. Later calls, such as after the view is
        // recreated, reuse them and only rebuild the adapter.
        if (documentTypes == null) {
            // create spinner items
            documentTypes = new ArrayList<SpinnerItem>();
            SpinnerItem item;
            // add all item
            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_ALL);
            // The "all" entry has an empty value. onClick copies it into remark, and loadDocuments
            // then sends no type filter.
            item.value = "";
            documentTypes.add(item);

            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_CTKM);
            // Items are added in status order (1, 2, 3) after "all". As a result, positions 1 to 3
            // equal their own values, which readSearchInput relies on when it stores the position.
            item.value = STATUS_PROMOTION + "";
            documentTypes.add(item);

            item = new SpinnerItem();
            item.label = StringUtils
                    .getString(R.string.TEXT_HEADER_MENU_CTTB);
            item.value = STATUS_TRADE + "";
            documentTypes.add(item);

            item = new SpinnerItem();
            item.label = StringUtils
                    .getString(R.string.TEXT_HEADER_MENU_CTTT);
            item.value = STATUS_DISPLAY + "";
            documentTypes.add(item);
        }

        // The labels are copied in list order, so adapter position i shows documentTypes.get(i).
        String[] values = new String[documentTypes.size()];
        for (int i = 0, count = documentTypes.size(); i < count; i++) {
            values[i] = documentTypes.get(i).label;
        }
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(
                activity, R.layout.simple_spinner_item, values);
        documentTypeSpinner.setAdapter(spinnerAdapter);
        documentTypeSpinner.setSelection(selectedTypePosition);
    }

    /**
     * add an empty row to the table
     */
    public void addEmptyRow() {
        // The row is added without bind, so it carries no index or document.
        DocumentRowView row = new DocumentRowView(activity, null,
                this.getFragmentTag());
        tableView.addRow(row);
    }

    /**
     * Checks each non-empty date field against the date pattern resource, then parses it and
     * stores it as yyyy-MM-dd in startDate or endDate. The raw field text goes into code or name,
     * and an empty field clears both. A mismatch or parse error shows a message and returns early,
     * which leaves the later fields (end date, remark) holding their earlier values.
     */
    public void readSearchInput() {

        Pattern pattern = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));// Dateformat
        // Matching uses the trimmed text, so the trailing space that setDateText appends does not
        // break the pattern. The stored code keeps the untrimmed text.
        if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
            String startdate = fromDateEdit.getText().toString().trim();
            searchParams.code = fromDateEdit.getText().toString();
            Matcher matcher = pattern.matcher(startdate);
            if (matcher.matches()) {
                try {
                    Date date = StringUtils
                            .parseDate(startdate, "");
                    startdate = StringUtils.formatDate(date,
                            "yyyy-MM-dd");

                    searchParams.startDate = startdate;

                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.code = "";
            searchParams.startDate = "";
        }

        // enddate
        if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
            String enddate = toDateEdit.getText().toString().trim();
            searchParams.name = toDateEdit.getText().toString();
            Matcher matcher = pattern.matcher(enddate);
            if (matcher.matches()) {
                try {
                    Date date = StringUtils
                            .parseDate(enddate, "");
                    enddate = StringUtils.formatDate(date,
                            "yyyy-MM-dd");
                    searchParams.endDate = enddate;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.name = "";
            searchParams.endDate = "";
        }
        int pos = documentTypeSpinner.getSelectedItemPosition();
        if (pos < 0) {
            pos = 0;
        }
        // Stores the spinner position, not the item value. For positions 1 to 3 these coincide,
        // but position 0 gives "0", where the "all" item's value is empty. onClick overwrites
        // remark with the item value when areas is present.
        searchParams.remark = pos+"";
    }

    /**
     * Puts today's date, with the time cut off and in the default format, into both fields. It
     * then re-reads them exactly as readSearchInput does, so startDate and endDate match what is
     * shown. Finally it moves the spinner back to "all".
     */
    public void resetSearchDates() {
        // Set before the spinner change at the end, so the resulting onItemSelected callback takes
        // its else branch instead of starting another search.
        suppressSelection = true;
        fromDateEdit.setText(DateUtils.format(
                DateUtils.truncateTime(new Date()),
                DateUtils.getDefaultDateFormat().toPattern()));
        fromDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        toDateEdit.setText(DateUtils.format(
                DateUtils.truncateTime(new Date()),
                DateUtils.getDefaultDateFormat().toPattern()));
        toDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        Pattern pattern = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));// Dateformat
        if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
            String startdate = fromDateEdit.getText().toString().trim();
            searchParams.code = fromDateEdit.getText().toString();
            Matcher matcher = pattern.matcher(startdate);
            if (matcher.matches()) {
                try {
                    Date date = StringUtils
                            .parseDate(startdate, "");
                    startdate = StringUtils.formatDate(date,
                            "yyyy-MM-dd");

                    searchParams.startDate = startdate;

                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.code = "";
            searchParams.startDate = "";
        }

        // enddate
        if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
            String enddate = toDateEdit.getText().toString().trim();
            searchParams.name = toDateEdit.getText().toString();
            Matcher matcher = pattern.matcher(enddate);
            if (matcher.matches()) {
                try {
                    Date date = StringUtils
                            .parseDate(enddate, "");
                    enddate = StringUtils.formatDate(date,
                            "yyyy-MM-dd");
                    searchParams.endDate = enddate;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.name = "";
            searchParams.endDate = "";
        }

        // Changed last, after searchParams already holds the new dates. The load that follows in
        // onBroadcastReceived does not depend on the selection callback.
        documentTypeSpinner.setSelection(0);
    }

    /**
     * handle response request
     */
    @Override
    public void handleResponse(ResponseEvent response) {
        @SuppressWarnings("unused")
        int action = response.getRequest().requestCode;
        super.handleResponse(response);
        activity.hideLoading();
    }

    public void setDateText(int day, int month, int year) {
        String dayStr = String.valueOf(day);
        // The date picker counts months from 0, so 1 is added. Day 5 of month index 2 gives "05"
        // and "03", and the field text becomes "05/03/" plus the year plus a trailing space.
        String monthStr = String.valueOf(month + 1);
        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        if (month + 1 < 10) {
            monthStr = "0" + monthStr;
        }
        int color = ColorUtils.getColor(R.color.BLACK);
        // dateFieldTarget was set in onTouch just before the picker opened, so only the field that
        // was touched changes.
        if (dateFieldTarget == DATE_FROM) {
            fromDateEdit.setTextColor(color);
            fromDateEdit.setText(dayStr + "/" + monthStr + "/" + year + " ");
        }
        if (dateFieldTarget == DATE_TO) {
            toDateEdit.setTextColor(color);
            toDateEdit.setText(dayStr + "/" + monthStr + "/" + year + " ");
        }

    }

    @Override
    public void handleResponseData(ResponseEvent response) {

        ThreadState request = response.getRequest();
        int action = request.requestCode;

        switch (action) {
            case 320: {
                // Mode 11 is set only for non-paging loads. It restarts paging at page 1 and makes
                // showDocumentRows recompute the totals.
                if (request.mode == 11) {
                    tableView.getPagingControl().totalPages = -1;
                    tableView.getPagingControl().setCurrentPage(1);
                }
                // The returned SalesPlan replaces the search input object entirely. Every load
                // path re-reads the screen first (readSearchInput or resetSearchDates) to refill
                // the date and type fields.
                searchParams = (SalesPlan) response.getData();
                showDocumentRows();
                break;
            }
            default:
                super.handleResponseData(response);
                break;
        }

        // Runs after every response, including those handed to the base class.
        activity.hideLoading();
    }

    @Override
    protected void onBroadcastReceived(int actionCode, Bundle extras) {
        switch (actionCode) {
            // Acts only while the fragment is visible. It resets the dates to today and the
            // spinner to "all", then loads the first page without a type filter.
            case 169: {
                if (isVisible()) {
                    paging = false;
                    resetSearchDates();
                    // The type is passed as an empty string, so no filter is applied, whatever
                    // remark holds.
                    loadDocuments("", searchParams.startDate,
                            searchParams.endDate);
                }
                break;
            }
            default:
                super.onBroadcastReceived(actionCode, extras);
        }
    }

    /**
     * excute action call
     */
    @Override
    public void onItemAction(int action, View control, Object data) {
        // Menu actions 1, 2 and 3 map to export, catalog and sync requests. Other codes are
        // ignored.
        switch (action) {
            case 1:
                requestExport();
                break;
            case 2:
                requestCatalog();
                break;
            case 3:
                requestSync();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int action, View control, Object data) {
        switch (action) {
            case 321:
                // Stored in the field first, because the download task's downloadFile reads
                // selectedDocument later on its worker thread to name the saved file.
                selectedDocument = (OfficeDocument) data;
                showDocumentImage(selectedDocument);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRowClick(View control, Object data) {
        // With paging true, loadDocuments requests the paging control's current page and does not
        // set mode 11, so the existing paging totals are kept.
        paging = true;
        readSearchInput();
        // remark here is the position-based value from readSearchInput, not the item value that
        // onClick uses.
        loadDocuments(searchParams.remark, searchParams.startDate,
                searchParams.endDate);
    }

    @Override
    public void onClick(View v) {
        // Cleared for every click, including row clicks that fall through to super.onClick, so the
        // next load starts from the first page.
        paging = false;
        if (v == searchButton) {
            // The date validation below repeats readSearchInput's steps. A date error shows its
            // message and stops here, before any request is sent.
            readSearchInput();
            DialogUtils.hideKeyboard(activity);
            readSearchInput();
            Pattern pattern = Pattern.compile(StringUtils
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));// Dateformat
            if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
                String startdate = fromDateEdit.getText().toString().trim();
                searchParams.code = fromDateEdit.getText().toString();
                Matcher matcher = pattern.matcher(startdate);
                if (matcher.matches()) {
                    try {
                        Date date = StringUtils.parseDate(startdate,"");
                        startdate = StringUtils
                                .formatDate(date,
                                        "yyyy-MM-dd");

                        searchParams.startDate = startdate;

                    } catch (Exception ex) {
                        DebugLog.errorStackTrace("", ex);
                        activity.showMessage(StringUtils
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                } else {
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.code = "";
                searchParams.startDate = "";
            }

            // enddate
            if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
                String enddate = toDateEdit.getText().toString().trim();
                searchParams.name = toDateEdit.getText().toString();
                Matcher matcher = pattern.matcher(enddate);
                if (matcher.matches()) {
                    try {
                        Date date = StringUtils.parseDate(enddate,"");
                        enddate = StringUtils
                                .formatDate(date,
                                        "yyyy-MM-dd");
                        searchParams.endDate = enddate;
                    } catch (Exception ex) {
                        DebugLog.errorStackTrace("", ex);
                        activity.showMessage(StringUtils
                                .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                        return;
                    }
                } else {
                    activity.showMessage(StringUtils
                            .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.name = "";
                searchParams.endDate = "";
            }

            // Without an areas list, the type filter is cleared. Otherwise the spinner position
            // indexes documentTypes, so position 0 gives "" and position 2 gives "2".
            if (searchParams.areas == null) {
                searchParams.remark = "";
            } else {
                int searchType = documentTypeSpinner
                        .getSelectedItemPosition();
                if (searchType < 0) {
                    searchType = 0;
                }
                if (documentTypes != null && documentTypes.size() > 0) {
                    SpinnerItem item = documentTypes.get(searchType);
                    searchParams.remark = item.value;
                }
            }
            // The order check runs only when both dates are given. An empty field means no bound
            // on that side.
            if(!StringUtils.isEmpty(searchParams.startDate) && !StringUtils.isEmpty(searchParams.endDate))
            {
                // Both values are yyyy-MM-dd strings at this point. A result of 1 from compareDate
                // shows a dialog and returns without sending a request.
                if (DateUtils.compareDate(searchParams.startDate,
                        searchParams.endDate) == 1) {
                    DialogUtils.showConfirmDialog(
                            this,
                            activity,
                            StringUtils
                                    .getString(R.string.TEXT_DATE_TIME_INVALID_2),
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                            0, null, false);
                    return;
                }
            }

            // paging is false here, so this always loads the first page as a fresh search.
            loadDocuments(searchParams.remark, searchParams.startDate, searchParams.endDate);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a TBHVActivity, or this cast throws. All later UI calls go
        // through this field.
        this.activity = (TBHVActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before the spinner gets its adapter, so the selection callback that follows is
        // swallowed by onItemSelected.
        viewCreated = true;
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.layout_document_view, null);

        View view = super.onCreateView(inflater, layout, savedInstanceState);
        // The access configuration for this screen is loaded before the setupView calls, so each
        // view is set up under its action code.
        ViewAccessController.getInstance().loadConfigFor(
                AccessCodes.ScreenCode.TBHV_DANHMUC_CONGVAN);

        hideHeader();
        activity.setActionBarTitle(StringUtils
                .getString(R.string.TITLE_TBHV_VIEW_LIST_DOCUMENT));
        tableView = (DMSTableView) view
                .findViewById(R.id.tbDocumentList);
        tableView.setListener(this);
        searchLayout = (TableLayout) ViewAccessController
                .getInstance().setupView(view,
                        R.id.llSearchDocument,
                        AccessCodes.ActionCode.TBHV_CONGVAN_TIMKIEM);
        documentTypeSpinner = (Spinner) ViewAccessController
                .getInstance().setupView(view,
                        R.id.spinnerDocumentType,
                        AccessCodes.ActionCode.TBHV_CONGVAN_LOAICONGVAN);
        documentTypeLabel = (TextView) ViewAccessController
                .getInstance().setupView(view,
                        R.id.tvDocumentType,
                        AccessCodes.ActionCode.TBHV_CONGVAN_LOAICONGVAN);
        ViewAccessController.getInstance().bindSpinnerSelection(
                documentTypeSpinner, this);

        fromToDateLabel = (TextView) ViewAccessController
                .getInstance().setupView(view,
                        R.id.tvFromDateToDate,
                        AccessCodes.ActionCode.TBHV_CONGVAN_THOIGIAN);
        crossLineLabel = (TextView) ViewAccessController
                .getInstance().setupView(view,
                        R.id.tvCrossLine,
                        AccessCodes.ActionCode.TBHV_CONGVAN_THOIGIAN);

        fromDateEdit = (VNMEditTextClearable) ViewAccessController
                .getInstance().setupEditableView(view,
                        R.id.edFromDate,
                        AccessCodes.ActionCode.TBHV_CONGVAN_THOIGIAN, 0);
        // Each date field starts at today's date in the default format, with the time cut off. The
        // fields are only changed through the date picker in onTouch.
        fromDateEdit
                .setText(DateUtils.format(
                        DateUtils.truncateTime(new Date()),
                        DateUtils.getDefaultDateFormat()
                                .toPattern()));
        ViewAccessController.getInstance().bindTouchListener(fromDateEdit,
                this);
        fromDateEdit.setTouchEnabled(false);
        fromDateEdit.setPadding(DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5), DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5));

        toDateEdit = (VNMEditTextClearable) ViewAccessController
                .getInstance().setupEditableView(view,
                        R.id.edToDate,
                        AccessCodes.ActionCode.TBHV_CONGVAN_THOIGIAN, 0);
        toDateEdit
                .setText(DateUtils.format(
                        DateUtils.truncateTime(new Date()),
                        DateUtils.getDefaultDateFormat()
                                .toPattern()));
        ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
        toDateEdit.setTouchEnabled(false);
        toDateEdit.setPadding(DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5), DialogUtils.dpToPx(5),
                DialogUtils.dpToPx(5));

        searchButton = (Button) view.findViewById(R.id.btDocumentSearch);
        searchButton.setOnClickListener(this);

        // The spinner is built, the input is read and the first load is sent in that order. The
        // load uses the dates that readSearchInput just parsed.
        setupDocumentTypeSpinner();
        readSearchInput();
        // paging still holds its default of false, so the first load requests the first page with
        // mode 11 and no type filter.
        loadDocuments("", searchParams.startDate, searchParams.endDate);

        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        setDateText(dayOfMonth, monthOfYear, year);
    }

    /**
     * handle selection
     */
    @Override
    public void onItemSelected(AdapterView<?> adapter, View selectedView,
                               int position, long id) {
        paging = false;
        if (lastSelectedPosition != documentTypeSpinner
                .getSelectedItemPosition()
                && !viewCreated
                && !suppressSelection) {
            lastSelectedPosition = documentTypeSpinner
                    .getSelectedItemPosition();
            readSearchInput();
            // Reuses the search button path, so the dates are validated again, the type comes from
            // the item value and a first-page load is sent.
            onClick(searchButton);
        }
        else
        {
            suppressSelection = false;
            viewCreated = false;
            // Reset to 0 to match resetSearchDates, which puts the spinner back at position 0.
            lastSelectedPosition = 0;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        int count = 0;
        // Each menu entry is tied to a screen code, and the values returned by addMenuItem are
        // added up in count.
        count += addMenuItem(StringUtils.getString(R.string.TEXT_OFFICE_DOCUMENT),R.drawable.icon_document, 0,
                AccessCodes.ScreenCode.TBHV_DANHMUC_CONGVAN);
        count += addMenuItem(
                StringUtils.getString(R.string.TEXT_PRODUCT),R.drawable.icon_product_list, 3,
                AccessCodes.ScreenCode.TBHV_DANHMUC_DSSANPHAM);
        count += addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB),
                R.drawable.menu_manage_icon, 2, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB);
        count += addMenuItem(StringUtils.getString(R.string.TEXT_CTKM),
                R.drawable.menu_promotion_icon, 1, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB);
        int totalItem = count;

        setMenuSelection(1 - totalItem);

        // This call comes after the first setMenuSelection, so index 1 is the selection left in
        // place.
        setMenuSelection(1);
    }

    /**
     * touch event
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens only when the field's own onTouchEvent returns false. dateFieldTarget
        // is set first so that onDateSet writes into this field, and the current text is passed to
        // the picker as its starting value.
        if (v == fromDateEdit) {
            if (!v.onTouchEvent(event)) {
                dateFieldTarget = DATE_FROM;
                activity.showDatePicker(fromDateEdit.getText().toString(),
                        true, this);
            }
        }
        if (v == toDateEdit) {
            if (!v.onTouchEvent(event)) {
                dateFieldTarget = DATE_TO;
                activity.showDatePicker(toDateEdit.getText().toString(), true,
                        this);
            }
        }
        // Always returns false, so the event is never marked as consumed here.
        return false;
    }

}
