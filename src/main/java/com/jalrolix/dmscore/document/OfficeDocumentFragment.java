/*
 * Shows a paged table of office documents filtered by document type and a from/to date range, and
 * opens an image for a chosen row, downloading it first when it is not already on disk.
 * onCreateView builds the views, fills both dates with today, reads the filters into searchParams
 * and calls loadDocuments, which dispatches request 320 with this fragment as listener.
 * handleResponseData then replaces searchParams with the returned SalesPlan, refills the type
 * spinner from its staffs list when getList is set, and has refreshTable turn its areas list into
 * rows. The search button, a spinner change, onRowClick and broadcast 169 all go back through
 * loadDocuments; row action 321 goes to downloadOrOpenDocument and, on a cache miss, to
 * ImageDownloadTask.
 */
package com.jalrolix.dmscore.document;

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
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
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
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class OfficeDocumentFragment extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener, View.OnTouchListener, DatePickerDialog.OnDateSetListener {

    /**
     * Menu action ids that onResume registers and onItemAction switches on; the image-search id is
     * the separate instance constant MENU_FIND_IMAGE.
     */
    public static final int MENU_OFFICE_DOCUMENT = 0;
    public static final int MENU_CTKM = 1;
    public static final int MENU_CTTB = 2;
    public static final int MENU_PRODUCT = 3;


    private DMSTableView documentTable;
    private Spinner typeSpinner;
    private VNMEditTextClearable fromDateEdit, toDateEdit;
    private Button searchButton;
    /**
     * firstLoad is true from onCreateView until refreshTable has added the header, and while it is
     * true onItemSelected will not start a search. When paged is true, loadDocuments keeps the
     * table's current page as its offset; when false it asks for offset 0 and marks the request
     * with mode 11.
     */
    private boolean firstLoad, paged;
    private SupervisorActivity supervisorActivity;
    /**
     * Holds PICK_FROM_DATE or PICK_TO_DATE; onTouch sets it before opening the picker so
     * setDateFromPicker knows which edit gets the result.
     */
    private int dateTarget;
    /**
     * Set by onRowAction and read by downloadFile on the background thread to build the local file
     * name.
     */
    private OfficeDocument selectedDocument;
    private TextView typeLabel, fromToDateLabel, crossLineLabel;
    private TableLayout searchLayout;
    private final int MENU_FIND_IMAGE = 18;
    private static final int PICK_FROM_DATE = 1;
    private static final int PICK_TO_DATE = 2;
    /**
     * Comes from the staffs list of a 320 response. fillTypeSpinner puts an "all" entry at index
     * 0, so spinner position i matches documentTypes.get(i).
     */
    private List<DocumentType> documentTypes = null;
    private int selectedTypeIndex = 0;
    /**
     * Holds both the filter inputs and, after each 320 response, the response object itself:
     * startDate and endDate in yyyy-MM-dd, code and name with the raw text of the two date edits,
     * remark with the type code, and areas with the table rows.
     */
    public SalesPlan searchParams = new SalesPlan();
    int lastSpinnerPosition = 0;
    /**
     * Set by resetDates so that its own setSelection(0) does not fire a search; the next
     * onItemSelected clears it.
     */
    private boolean ignoreSpinnerEvent = false;
    /**
     * When true, the 320 response also refills the type spinner; only onCreateView sets it to
     * true, and every later load sets it to false first.
     */
    private boolean getList = true;

    /**
     * Builds the request bundle, shows the progress dialog and dispatches request 320. The page
     * size is fixed at 10, so on page 3 of a paged load the offset is (3 - 1) * 10 = 20 and the
     * page string is " limit 20,10".
     */
    private void loadDocuments(String type, String fromDate, String toDate) {
        int offset = 0;
        if (paged == true) {
            offset = (documentTable.getPagingControl().getCurrentPage() - 1) * 10;
        }
        String pagination = " limit " + offset + "," + 10;
        Bundle data = new Bundle();
        // An empty type means all types, so the key is left out. Any other value must parse as an
        // int, or Integer.valueOf throws NumberFormatException.
        if (!StringUtils.isEmpty(type)) {
            data.putInt("type", Integer.valueOf(type));
        }
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        data.putString("FROM_DATE", fromDate);
        data.putString("TO_DATE", toDate);
        data.putString("page", pagination);
        // The flags travel with the request under these exact key strings.
        data.putBoolean("check_pggging", paged);
        data.putBoolean("is_get_list_type", getList);
        supervisorActivity.showProgressDialog(StringUtils.getString(R.string.loading));
        ThreadState request = new ThreadState();
        request.data = data;
        // Mode 11 marks a fresh search. handleResponseData checks for it to reset paging to page 1
        // and force a new page count.
        if (paged == false) {
            request.mode = 11;
        }

        // With this fragment as listener, the reply comes back through handleResponse and
        // handleResponseData.
        request.listener = this;
        request.requestCode = 320;
        ScreenNavigator.getInstance().dispatch(request);
    }

    /**
     * Standard fragment factory; the bundle becomes the fragment's arguments.
     */
    public static OfficeDocumentFragment newInstance(Bundle bundle) {
        OfficeDocumentFragment fragment = new OfficeDocumentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Runs downloadFile off the UI thread. onPreExecute shows the progress dialog; doInBackground
     * publishes the saved path so onProgressUpdate can close the dialog and open the file on the
     * UI thread; onPostExecute closes the dialog again and shows an error when the result is null.
     */
    private class ImageDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String url = params[0];
            try {
                String filepath = downloadFile(url);
                publishProgress(filepath);
                return filepath;
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            supervisorActivity.closeProgressDialog();
            if (result == null) {
                supervisorActivity.showMessage(StringUtils.getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            if (values != null) {

                String filepath = values[0];
                supervisorActivity.closeProgressDialog();
                openFile(filepath);
            } else {
                supervisorActivity.showMessage(StringUtils.getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }

        @Override
        protected void onPreExecute() {

            supervisorActivity.showProgressDialog(StringUtils.getString(R.string.loading));
        }

    }

    /**
     * Opens the related list screens through ScreenNavigator.navigate rather than dispatch, each
     * with an empty bundle and its own request code: 39 here, 78 and 41 below.
     */
    private void loadCttbList() {
        ThreadState request = new ThreadState();
        request.listener = this;
        request.data = new Bundle();
        request.requestCode = 39;
        ScreenNavigator.getInstance().navigate(request);
    }

    private void loadCtkmList() {
        ThreadState request = new ThreadState();
        request.listener = this;
        request.data = new Bundle();
        request.requestCode = 78;
        ScreenNavigator.getInstance().navigate(request);
    }

    private void loadProductList() {
        ThreadState request = new ThreadState();
        request.listener = this;
        request.data = new Bundle();
        request.requestCode = 41;
        ScreenNavigator.getInstance().navigate(request);
    }

    private void openFile(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File file = new File(path);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        if (isDestroyed || getActivity() == null) {
            return;
        }
        startActivitySafely(intent, StringUtils.getString(R.string.TEXT_VIEW_DOCUMENT));
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved before the check.
     * Adding the separator to the base makes this a strict-child test: with base "docs", a file
     * under "docs2" does not pass. A failure to resolve counts as outside.
     */
    private static boolean isInDocumentDirectory(File file) {
        try {
            String base = new File(String.valueOf(FileUtils.getDocumentsDir())).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Saves the response of the given URL as selectedDocument.fileName plus the image suffix
     * inside the documents directory. The name is checked against the directory before any network
     * access, so a rejected name never opens a connection.
     */
    private String downloadFile(String str) throws IOException {

        File file = new File(FileUtils.getDocumentsDir(), StringUtils.nullToEmpty(selectedDocument.fileName) + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE));
        if (!isInDocumentDirectory(file)) {
            throw new IOException("invalid document file name");
        }

        URL url = new URL(str);
        URLConnection conection = url.openConnection();
        conection.connect();

        InputStream input = conection.getInputStream();
        // Reaching this point without a stream is raised as a RuntimeException, which
        // doInBackground also catches and turns into a null result.
        if (input == null) {
            throw new RuntimeException("stream is null");
        }

        // Registers the file for deletion when the VM exits; the path is returned to the caller
        // either way.
        file.deleteOnExit();
        String filepath = file.getAbsolutePath();

        // Copies in 128-byte chunks until read returns -1 (or 0).
        byte[] buffer = new byte[128];
        int count = 0;

        FileOutputStream output = new FileOutputStream(file);
        try {
            while ((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
        } catch (IOException ex) {
            DebugLog.errorWithThrowable(getFragmentTag(), "error: " + ex.getMessage(), ex);
            file.delete();
            throw ex;
        } finally {
            output.close();
            input.close();
        }

        return filepath;
    }

    /**
     * Rebuilds the visible rows from searchParams.areas. Row numbers continue across pages: on
     * page 2 the first row is numbered (2 - 1) * 10 + 1 = 11.
     */
    private void refreshTable() {
        if (firstLoad) {
            // The header row is built only once per created view; onCreateView sets firstLoad back
            // to true so a new view gets a new header.
            DocumentRowView header = new DocumentRowView(supervisorActivity, null, getFragmentTag());
            documentTable.setHeader(header);
            firstLoad = false;
        }
        documentTable.clearRows();
        int numberOfRow = (documentTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (searchParams.areas.size() > 0) {
            for (int i = 0, size = searchParams.areas.size(); i < size; i++) { // tao cac row cho table
                DocumentRowView row = new DocumentRowView(supervisorActivity, null, getFragmentTag());
                row.setClickable(true);
                // Each row routes its clicks to onClick and its actions to onRowAction.
                row.setOnClickListener(this);
                row.bind(numberOfRow, searchParams.areas.get(i));
                row.setListener(this);
                numberOfRow++;
                documentTable.addRow(row);
            }
        } else {
            documentTable.showEmptyView();
        }

        documentTable.setPageSize(10);
        // The page count is recomputed only when totalPages is negative, which handleResponseData
        // forces on mode-11 (fresh search) responses, so paging through results keeps the existing
        // total.
        if (documentTable.getPagingControl().totalPages < 0)
            documentTable.updatePaging(searchParams.getStatus(), 1);
    }

    /**
     * Does nothing before the first 320 response has set documentTypes. Otherwise it inserts an
     * "all" entry with an empty code at index 0 of the list itself, builds the adapter from the
     * names and restores the selection to selectedTypeIndex.
     */
    private void fillTypeSpinner() {
        if (this.documentTypes == null) {
            return;
        }
        DocumentType all = new DocumentType();
        all.setName(StringUtils.getString(R.string.TEXT_ALL));
        all.setCode("");
        this.documentTypes.add(0, all);
        int size = this.documentTypes.size();
        String[] typeString = new String[size];
        for (int i = 0; i < size; i++) {
            typeString[i] = this.documentTypes.get(i).getName();
        }

        StringSpinnerAdapter typeAdapter = new StringSpinnerAdapter(supervisorActivity, R.layout.simple_spinner_item, typeString);
        this.typeSpinner.setAdapter(typeAdapter);
        this.typeSpinner.setSelection(selectedTypeIndex);
    }

    /**
     * Applies the same directory check as downloadFile before anything else. A file already in the
     * documents directory is opened at once; otherwise a network connection is required, and the
     * image is fetched from the server path with the raw fileName appended.
     */
    private void downloadOrOpenDocument(OfficeDocument document) {
        String filepath = StringUtils.nullToEmpty(document.fileName) + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE);
        if (!isInDocumentDirectory(new File(FileUtils.getDocumentsDir(), filepath))) {
            supervisorActivity.showMessage(StringUtils.getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            return;
        }
        if (DialogUtils.isFileExists(FileUtils.getDocumentsDir(), filepath)) {
            openFile(FileUtils.getDocumentsDir() + "/" + filepath);
        } else {
            if (!DialogUtils.isNetworkAvailable()) {
                supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
                return;
            }
            String url = "https://files.example:8080/app/image/document/" + document.fileName;
            new ImageDownloadTask().execute(url);
        }

    }

    /**
     * Copies the two date edits and the spinner into searchParams. Each non-empty date must match
     * the display pattern and is then converted to yyyy-MM-dd, while its raw text goes to code or
     * name; an empty edit clears both fields. On the first bad date it shows a message and returns
     * early, so the fields after that one keep their old values.
     */
    public void readSearchFilters() {
        Pattern pat = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
            String sText = fromDateEdit.getText().toString().trim();
            searchParams.code = fromDateEdit.getText().toString();

            if (!pat.matcher(sText).matches()) {
                supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                // parseDate is called with an empty format and its result is reformatted, so
                // startDate ends up in the yyyy-MM-dd form the request expects.
                sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                searchParams.startDate = sText;
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.code = "";
            searchParams.startDate = "";
        }

        if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
            String sText = toDateEdit.getText().toString().trim();
            searchParams.name = toDateEdit.getText().toString();

            if (!pat.matcher(sText).matches()) {
                supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                searchParams.endDate = sText;
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
                supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            searchParams.name = "";
            searchParams.endDate = "";
        }

        int index = typeSpinner.getSelectedItemPosition();
        if (index < 0)
            index = 0;
        // The bounds check covers a null list, an empty list and a spinner position beyond the
        // list; all three give the empty "all" code.
        searchParams.remark = (documentTypes != null && index < documentTypes.size()) ? documentTypes.get(index).getCode() : "";
    }

    /**
     * Puts both edits back to today, repeats the readSearchFilters date steps so searchParams
     * matches the new text, then selects the "all" type. onBroadcastReceived calls it just before
     * reloading.
     */
    public void resetDates() {
        // Raised before the setSelection(0) at the end, so the selection event it causes does not
        // run a second search.
        ignoreSpinnerEvent = true;
        // from date: hien thi ngay hien tai
        Date fromDate = DateUtils.normalize(new Date());
        String time = DateUtils.format(fromDate, DateUtils.getDisplayFormat().toPattern());
        fromDateEdit.setText(time);
        fromDateEdit.setPadding(DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5));

        // to date
        Date todate = DateUtils.normalize(new Date());
        String todatetime = DateUtils.format(todate, DateUtils.getDisplayFormat().toPattern());
        toDateEdit.setText(todatetime);
        toDateEdit.setPadding(DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5));

        {
            Pattern pat = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
                String sText = fromDateEdit.getText().toString().trim();
                searchParams.code = fromDateEdit.getText().toString();

                if (!pat.matcher(sText).matches()) {
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                    searchParams.startDate = sText;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.code = "";
                searchParams.startDate = "";
            }

            if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
                String sText = toDateEdit.getText().toString().trim();
                searchParams.name = toDateEdit.getText().toString();

                if (!pat.matcher(sText).matches()) {
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                    searchParams.endDate = sText;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.name = "";
                searchParams.endDate = "";
            }

        }
        typeSpinner.setSelection(0);
    }

    /**
     * DatePicker months are zero-based, so the month is incremented before padding. Day 5 with
     * month index 0 gives "05" and "01". A trailing space is appended; readSearchFilters trims it
     * before matching the pattern.
     */
    public void setDateFromPicker(int day, int month, final int year) {

        String sDay = String.valueOf(day);
        month = month + 1;
        String sMonth = String.valueOf(month);
        if (day < 10) sDay = "0" + sDay;
        if (month < 10) sMonth = "0" + sMonth;
        if (dateTarget == PICK_FROM_DATE) {
            fromDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
            fromDateEdit.setText(sDay + "/" + sMonth + "/" + year + " ");
        }
        if (dateTarget == PICK_TO_DATE) {
            toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
            toDateEdit.setText(sDay + "/" + sMonth + "/" + year + " ");
        }
    }


    /**
     * Lets the base class handle the response and then always closes the progress dialog.
     */
    @Override
    public void handleResponse(ResponseEvent response) {
        @SuppressWarnings("unused")
        int code = response.getState().requestCode;
        super.handleResponse(response);
        supervisorActivity.closeProgressDialog();

    }

    /**
     * Handles request 320 here and passes every other response to the base class; the progress
     * dialog is closed for both.
     */
    @Override
    public void handleResponseData(ResponseEvent response) {
        ThreadState request = response.getState();
        if (request.requestCode == 320) {
            if (request.mode == 11) {
                // Forces refreshTable to recompute the page count and restart row numbering at 1
                // after a fresh search.
                documentTable.getPagingControl().totalPages = -1;
                documentTable.getPagingControl().setCurrentPage(1);
            }
            // The whole filter and result object is replaced by the response, so every field of
            // searchParams now comes from the response.
            searchParams = (SalesPlan) response.getData();
            if (getList) {
                documentTypes = searchParams.staffs;
                fillTypeSpinner();
            }

            refreshTable();

        } else {
            super.handleResponseData(response);
        }
        supervisorActivity.closeProgressDialog();

    }

    /**
     * Notification 169 reloads the first page only while the fragment is visible, after resetting
     * dates to today and the type to all, and without refreshing the type list.
     */
    @Override
    protected void onBroadcastReceived(int notificationCode, Bundle b) {
        if (notificationCode == 169) {
            if (isVisible()) {
                paged = false;
                resetDates();
                getList = false;
                loadDocuments("", searchParams.startDate, searchParams.endDate);
            }
        } else {
            super.onBroadcastReceived(notificationCode, b);
        }
    }


    /**
     * Menu ids from onResume. CTTB, CTKM and product open their list screens, MENU_FIND_IMAGE
     * switches to fragment 306, and MENU_OFFICE_DOCUMENT matches no branch.
     */
    @Override
    public void onItemAction(int action, View view, Object data) {
        if (action == MENU_CTTB) {
            loadCttbList();
        } else if (action == MENU_CTKM) {
            loadCtkmList();
        } else if (action == MENU_PRODUCT) {
            loadProductList();
        } else if (action == MENU_FIND_IMAGE) {
            switchFragment(null, 306, ScreenNavigator.getInstance());
        }
    }


    /**
     * Action 321 from a row carries its OfficeDocument; keeping it in selectedDocument lets
     * downloadFile read its file name later on the background thread.
     */
    @Override
    public void onRowAction(int action, View view, Object data) {
        if (action == 321) {
            selectedDocument = (OfficeDocument) data;
            downloadOrOpenDocument(selectedDocument);
        }
    }

    /**
     * Called by the table, which has this fragment as listener. paged is set so that loadDocuments
     * uses the table's current page for the offset, and the type comes from the code
     * readSearchFilters stores in remark.
     */
    @Override
    public void onRowClick(View view, Object data) {
        paged = true;
        readSearchFilters();
        getList = false;
        loadDocuments(searchParams.remark, searchParams.startDate, searchParams.endDate);
    }

    /**
     * A search-button click re-reads the filters, validates both dates again inline, picks the
     * type code, rejects a start date after the end date and loads page 1. Clicks on any other
     * view, rows included, go to the base class, but paged is cleared first in every case.
     */
    @Override
    public void onClick(View view) {
        paged = false;
        if (view == searchButton) {
            DialogUtils.hideKeyboard(supervisorActivity);
            readSearchFilters();

            Pattern pat = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!StringUtils.isEmpty(fromDateEdit.getText().toString())) {
                String sText = fromDateEdit.getText().toString().trim();
                searchParams.code = fromDateEdit.getText().toString();

                if (!pat.matcher(sText).matches()) {
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                    searchParams.startDate = sText;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.code = "";
                searchParams.startDate = "";
            }

            if (!StringUtils.isEmpty(toDateEdit.getText().toString())) {
                String sText = toDateEdit.getText().toString().trim();
                searchParams.name = toDateEdit.getText().toString();

                if (!pat.matcher(sText).matches()) {
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    sText = StringUtils.formatDate(StringUtils.parseDate(sText, ""), "yyyy-MM-dd");
                    searchParams.endDate = sText;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    supervisorActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                searchParams.name = "";
                searchParams.endDate = "";
            }

            // areas here is the row list of the previous response. When it is null the type filter
            // becomes "all"; otherwise the spinner position picks the code, provided the type list
            // is not empty.
            if (searchParams.areas == null) {
                searchParams.remark = "";
            } else {
                int index = typeSpinner.getSelectedItemPosition();
                if (index < 0)
                    index = 0;
                if (documentTypes != null && documentTypes.size() > 0) {
                    DocumentType staff = documentTypes.get(index);
                    searchParams.remark = staff.getCode();
                }
            }
            // The order check runs only when both dates are set; compareDates returning 1 means
            // the start comes after the end, and a dialog is shown instead of loading.
            if (!StringUtils.isEmpty(searchParams.startDate) && !StringUtils.isEmpty(searchParams.endDate)) {
                if (DateUtils.compareDates(searchParams.startDate, searchParams.endDate) == 1) {
                    DialogUtils.showDialog(this, supervisorActivity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2),
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
                    return;
                }
            }
            getList = false;
            loadDocuments(searchParams.remark, searchParams.startDate, searchParams.endDate);

        } else {
            super.onClick(view);
        }
    }

    /**
     * Caches the hosting activity as SupervisorActivity; every dialog, message and picker call in
     * this class goes through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supervisorActivity = (SupervisorActivity) getActivity();
    }

    /**
     * Order matters here: firstLoad is set before anything else, the type list is filled (a no-op
     * until types arrive), the filters are read from the freshly set dates, and getList is set so
     * the first response also fills the spinner.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        firstLoad = true;
        ViewGroup otherView = (ViewGroup) inflater.inflate(R.layout.layout_document_view, null);
        View view = super.onCreateView(inflater, otherView, savedInstanceState);
        this.hideHeader();
        supervisorActivity.setTitleName(StringUtils.getString(R.string.TITLE_GS_VIEW_LIST_DOCUMENT));
        this.documentTable = view.findViewById(R.id.tbDocumentList);
        this.documentTable.setListener(this);

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DANHMUC_CONGVAN);
        // The access controller may hide views according to the action codes configured for this
        // screen.
        this.typeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spinnerDocumentType, AccessCodes.ActionCode.GSNPP_CONGVAN_LOAICONGVAN);
        this.typeLabel = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvDocumentType, AccessCodes.ActionCode.GSNPP_CONGVAN_LOAICONGVAN);
        ViewAccessController.getInstance().bindSpinnerSelection(this.typeSpinner, this);

        this.fromDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(view, R.id.edFromDate, AccessCodes.ActionCode.GSNPP_CONGVAN_TUNGAY, 0);
        this.fromToDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvFromDateToDate, AccessCodes.ActionCode.GSNPP_CONGVAN_TUNGAY);
        this.crossLineLabel = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvCrossLine, AccessCodes.ActionCode.GSNPP_CONGVAN_DENNGAY);
        // from date: hien thi ngay hien tai
        Date fromDate = DateUtils.normalize(new Date());
        String time = DateUtils.format(fromDate, DateUtils.getDisplayFormat().toPattern());
        fromDateEdit.setText(time);
        // Touches on the date edits go to onTouch, which opens the date picker.
        ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
        fromDateEdit.setTouchEnabled(false);
        fromDateEdit.setPadding(DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5));

        // to date
        Date todate = DateUtils.normalize(new Date());
        String todatetime = DateUtils.format(todate, DateUtils.getDisplayFormat().toPattern());
        this.toDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(view, R.id.edToDate, AccessCodes.ActionCode.GSNPP_CONGVAN_DENNGAY, 0);
        toDateEdit.setText(todatetime);
        ViewAccessController.getInstance().bindTouchListener(this.toDateEdit, this);
        this.toDateEdit.setTouchEnabled(false);
        this.toDateEdit.setPadding(DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5), DialogUtils.dp(5));

        this.searchButton = view.findViewById(R.id.btDocumentSearch);
        this.searchButton.setOnClickListener(this);

        this.searchLayout = (TableLayout) ViewAccessController.getInstance().setupGoneView(view, R.id.llSearchDocument, AccessCodes.ActionCode.GSNPP_CONGVAN_TIMKIEM);

        fillTypeSpinner();
        readSearchFilters();
        getList = true;
        loadDocuments("", searchParams.startDate, searchParams.endDate);
        return view;
    }

    @Override
    public void onDateSet(DatePicker picker, int year, int month, int day) {
        setDateFromPicker(day, month, year);
    }

    /**
     * Searches only when the position actually changed, the first load is over and no programmatic
     * reset is pending. Example: with last position 0 and the user picking 2, it searches and
     * stores 2; the setSelection(0) from resetDates then takes the else branch, clearing the flag
     * and storing 0.
     */
    @Override
    public void onItemSelected(AdapterView<?> itemSelected, View selectedView, int index, long id) {
        paged = false;
        if (lastSpinnerPosition != index && !firstLoad && !ignoreSpinnerEvent) {
            lastSpinnerPosition = index;
            readSearchFilters();
            onClick(searchButton);
        } else {
            ignoreSpinnerEvent = false;
            lastSpinnerPosition = 0;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    /**
     * Rebuilds the screen's menu each time the fragment resumes; each item is tied to the access
     * screen code that governs it.
     */
    @Override
    public void onResume() {

        super.onResume();
        setMenuBar(this);
        this.onMenuItemsAdded(AccessCodes.ScreenCode.GSNPP_DANHMUC_CONGVAN, new MenuItem(R.string.TEXT_OFFICE_DOCUMENT, R.drawable.icon_document, MENU_OFFICE_DOCUMENT, AccessCodes.ScreenCode.GSNPP_DANHMUC_CONGVAN),
                new MenuItem(R.string.TEXT_SEARCH_IMAGE, R.drawable.icon_image_search, MENU_FIND_IMAGE, AccessCodes.ScreenCode.GSNPP_TIMKIEMHINHANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon, MENU_CTTB, AccessCodes.ScreenCode.GSNPP_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon, MENU_CTKM, AccessCodes.ScreenCode.GSNPP_CTKM),
                new MenuItem(R.string.TEXT_PRODUCT, R.drawable.icon_product_list, MENU_PRODUCT, AccessCodes.ScreenCode.GSNPP_DSSANPHAM));
    }

    /**
     * When the edit itself does not consume the touch, the matching date target is recorded and
     * the picker opens with the current text as its start value. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (view == fromDateEdit) {
            if (!view.onTouchEvent(event)) {
                dateTarget = PICK_FROM_DATE;
                supervisorActivity.showDatePicker(fromDateEdit.getText().toString(), true, this);
            }
        }
        if (view == toDateEdit) {
            if (!view.onTouchEvent(event)) {
                dateTarget = PICK_TO_DATE;
                supervisorActivity.showDatePicker(toDateEdit.getText().toString(), true, this);
            }
        }
        return false;
    }
}
