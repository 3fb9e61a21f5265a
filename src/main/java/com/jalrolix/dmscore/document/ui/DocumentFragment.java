/*
 * Lists office documents for a date range and a document type in a paged table, and opens a
 * document's image on request, downloading it first if it is not on disk. Two date fields and a
 * type spinner are validated and copied into the shared searchParams object. requestDocuments
 * sends those values as a Bundle with request code 320. The reply comes back through
 * handleResponseData, which replaces searchParams, may refill the spinner and adds the table rows.
 * The flags pagingRequested, loadTypes, viewCreated and ignoreTypeSelection must be set before
 * each request or selection event, because both the request path and the response path read them.
 */
package com.jalrolix.dmscore.document.ui;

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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.OfficeDocument;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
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
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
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

/**
 * The fragment is its own listener for table rows, spinner selection, button clicks, touches on
 * the date fields and date picker callbacks, so every UI event is handled by the methods below.
 */
public class DocumentFragment extends BaseFragment implements RowListener,
        AdapterView.OnItemSelectedListener, ItemClickListener, View.OnClickListener,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener {
    /**
     * These values go into datePickerTarget, so setPickedDate knows which of the two fields
     * receives the picked date.
     */
    private static final int FROM_DATE_ID = 1;
    private static final int TO_DATE_ID = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_FROM_DATE = 1;
    public static final int MODE_TO_DATE = 2;
    private SalesPersonActivity parentActivity;
    private Button searchButton;
    private DMSTableView documentTable;
    private VNMEditTextClearable fromDateEdit;
    private VNMEditTextClearable toDateEdit;

    LinearLayout searchLayout;
    TextView typeLabel;
    private Spinner typeSpinner;
    /**
     * Stays null until a 320 reply arrives while loadTypes is true. bindTypeSpinner then inserts
     * an "all" entry at index 0, so a spinner position is also an index into this list.
     */
    private List<DocumentType> documentTypes = null;
    /**
     * Applied as the spinner selection in bindTypeSpinner; reloadDocumentTypes resets it to 0.
     */
    private int selectedTypeIndex = 0;
    /**
     * Remembers the last spinner position that started a search, so onItemSelected can skip repeat
     * events for the same position.
     */
    int lastSelectedPosition = 0;
    /**
     * Carries the search in both directions. code and name hold the raw text of the from and to
     * fields, remark holds the type code, and startDate/endDate hold yyyy-MM-dd strings. After a
     * reply the whole object is replaced: areas holds the page's documents, staffs the types and
     * getStatus() the count used for paging.
     */
    public SalesPlan searchParams = new SalesPlan();
    private OfficeDocument selectedDocument;
    /**
     * True from onCreateView until the first onItemSelected, so the selection event fired when the
     * spinner is first set up does not start a search.
     */
    private boolean viewCreated;
    /**
     * True only for requests started by onRowClick; it makes requestDocuments take the offset from
     * the paging control and leave the paging reset tag unset.
     */
    private boolean pagingRequested;
    /**
     * Set by resetSearchFields so that its own setSelection(0) does not start a second search when
     * onItemSelected fires.
     */
    private boolean ignoreTypeSelection = false;
    /**
     * When true, the next 320 reply replaces documentTypes with its staffs list and rebuilds the
     * spinner; only onCreateView sets it to true.
     */
    private boolean loadTypes = true;
    private int datePickerTarget;

    /**
     * Builds and dispatches the list query with a page size of 10, matching setPageSize(10) and
     * the row numbering in bindDocumentList. For example, on page 3 with paging requested,
     * pageIndex is 2 and the clause is " limit 20,10". Without paging the clause is always " limit
     * 0,10".
     */
    private void requestDocuments(String type, String from, String to) {
        String pagingClause;

        int pageIndex = 0;
        if (pagingRequested) {
            pageIndex = (documentTable.getPagingControl().getCurrentPage() - 1);
        }
        pagingClause = " limit " + (pageIndex * 10) + ",10";


        Bundle bundle = new Bundle();
        // An empty type code, such as the "all" entry's code, leaves out the "type" key. Any other
        // code must be numeric, or Integer.valueOf throws NumberFormatException.
        if (!StringUtils.isNullOrEmpty(type)) {
            bundle.putInt("type", Integer.valueOf(type));
        }
        bundle.putString("shopId",
                GlobalInfo.getInstance().getProfile().getUserData()
                        .getShopId());
        bundle.putString("FROM_DATE", from);
        bundle.putString("TO_DATE", to);
        bundle.putString("page", pagingClause);
        bundle.putBoolean("check_pggging", pagingRequested);
        bundle.putBoolean("is_get_list_type", loadTypes);
        // This dialog is closed in handleResponse or handleResponseData once the reply arrives.
        parentActivity.showProgressDialog(StringUtils.getString(R.string.loading));
        ThreadState data = new ThreadState();
        data.data = bundle;
        if (!pagingRequested) {
            // a fresh search: the response resets the paging control
            data.tag = 11;
        }
        data.listener = this;
        // The reply to this code is handled by case 320 in handleResponseData.
        data.requestCode = 320;
        ActionNavigator.getInstance().dispatch(data);
    }

    public static DocumentFragment newInstance(Bundle args) {
        DocumentFragment f = new DocumentFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Sends request code 39 through SaleActionHandler; this class's switch has no case for it, so
     * the reply goes to the base handler.
     */
    private void loadDocumentTypes() {
        ThreadState data = new ThreadState();
        data.listener = this;
        data.data = new Bundle();
        data.requestCode = 39;
        SaleActionHandler.getInstance().navigate(data);
    }

    /**
     * Resets selectedTypeIndex first, so the next bindTypeSpinner call selects the first entry
     * ("all").
     */
    private void reloadDocumentTypes() {
        selectedTypeIndex = 0;
        ThreadState data = new ThreadState();
        data.listener = this;
        data.data = new Bundle();
        data.requestCode = 78;
        SaleActionHandler.getInstance().navigate(data);
    }

    private void openDocumentFile(String path) {
        Uri uri = null;
        Intent openFileIntent = new Intent();
        openFileIntent.setAction(Intent.ACTION_VIEW);
        File fileInDisk = new File(path);
        uri = Uri.fromFile(fileInDisk);
        openFileIntent.setDataAndType(uri, "image/*");
        // A download can finish after the fragment is destroyed or detached; in that case nothing
        // is launched.
        if (isDestroyed || getActivity() == null) {
        } else {
            startActivitySafely(openFileIntent, StringUtils.getString(R.string.TEXT_VIEW_DOCUMENT));
        }
    }

    /**
     * Adds one row per document in searchParams.areas and numbers the rows across pages. On page
     * 2, for example, startOrder begins at (2-1)*10+1 = 11.
     */
    private void bindDocumentList() {
        DocumentRowView rowView;

        int i = 0;
        int startOrder = (documentTable.getPagingControl().getCurrentPage() - 1)
                * 10 + 1;
        if (searchParams.areas.size() > 0) {
            int sz = searchParams.areas.size();
            for (i = 0; i < sz; i++) {
                rowView = new DocumentRowView(parentActivity, null,
                        getFragmentTag());
                rowView.setClickable(true);
                rowView.setOnClickListener(this);
                rowView.bind(startOrder,
                        searchParams.areas.get(i));
                rowView.setListener(this);
                startOrder++;
                documentTable.addRow(rowView);
            }
        } else {
            documentTable.showEmptyView();
        }
        documentTable.setPageSize(10);
        // totalPages is only negative after a fresh search, where handleResponseData sets it to
        // -1. Paging is therefore rebuilt from getStatus() only when a new search begins, not on
        // each page turn.
        if (documentTable.getPagingControl().totalPages < 0) {
            documentTable.updatePaging(searchParams.getStatus(), 1);
        }
    }


    /**
     * Returns early before the first typed reply. Otherwise it puts an "all" entry with an empty
     * code at index 0 and fills the spinner from the names in list order, so positions line up
     * with documentTypes.
     */
    private void bindTypeSpinner() {
        if (documentTypes == null) {
            return;
        }

        DocumentType type = new DocumentType();
        type.setName(StringUtils.getString(R.string.TEXT_ALL));
        type.setCode("");
        documentTypes.add(0, type);
        int sz = documentTypes.size();
        String data[] = new String[sz];
        for (int i = 0; i < sz; i++) {
            data[i] = documentTypes.get(i).getName();
        }

        StringSpinnerAdapter adapter = new StringSpinnerAdapter(parentActivity,
                R.layout.simple_spinner_item, data);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setSelection(selectedTypeIndex);
    }

    /**
     * The local file name is the file name from imageUrl plus the image extension string. An
     * existing file opens at once. Otherwise a download starts only when the network is available;
     * if not, a message is shown.
     */
    private void openOrDownloadDocument(OfficeDocument document) {
        String imageName = StringUtils.getFileName(document.imageUrl)
                + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE);
        String filePath = FileUtils.getDocumentsDir().getPath() + "/" + imageName;
        if (DialogUtils.isFileExists(FileUtils.getDocumentsDir(), imageName)) {
            openDocumentFile(filePath);
        } else {
            if (!DialogUtils.isNetworkAvailable()) {
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE_PRODUCT_INFO));
            } else {
                String url = "http://files.example:8080/portal/image/document/" + document.imageUrl;
                new DownloadTask().execute(url);
            }
        }
    }

    /**
     * Downloads on a background thread. onPreExecute shows the progress dialog. On success,
     * doInBackground publishes the path, and onProgressUpdate opens it on the UI thread.
     * onPostExecute closes the dialog and shows an error when the result is null.
     */
    private class DownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];
            String filePath = null;
            try {
                filePath = downloadFile(downloadUrl);
                // publishProgress hands the path to onProgressUpdate on the UI thread, where
                // opening the viewer is allowed.
                publishProgress(filePath);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                // Any failure, including the name check and a null stream, returns null so that
                // onPostExecute shows the download error.
                filePath = null;
            }
            return filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            parentActivity.closeProgressDialog();
            if (result == null) {
                parentActivity.showMessage(StringUtils
                        .getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

            super.onProgressUpdate(values);
            if (values != null) {
                String filePath = values[0];
                parentActivity.closeProgressDialog();
                openDocumentFile(filePath);
            } else {
                parentActivity.showMessage(StringUtils.getString(R.string.ERROR_DOWNLOAD_DOCUMENT));
            }
        }

        @Override
        protected void onPreExecute() {
            parentActivity.showProgressDialog(StringUtils.getString(R.string.loading));
        }
    }

    // Fetching the image from the URL
    private String downloadFile(String url) throws IOException {
        // The target name comes from selectedDocument rather than from the URL argument, so the
        // file is saved under the same name openOrDownloadDocument checked for. selectedDocument
        // must be set before the task starts, which onRowAction does.
        URL imageUrl;
        imageUrl = new URL(url);
        InputStream is;
        FileOutputStream fos;

        String imageName = StringUtils.getFileName(selectedDocument.imageUrl)
                + StringUtils.getString(R.string.TEXT_FORMAT_IMAGE);
        // Rejects names containing a separator, "." or "..", so the file is always created
        // directly in the documents directory. The IOException ends up in doInBackground's catch.
        if (!isPlainFileName(imageName)) {
            throw new IOException("invalid file name: " + imageName);
        }

        URLConnection conn = imageUrl.openConnection();
        conn.connect();
        is = conn.getInputStream();
        if (is != null) {
            File file = new File(FileUtils.getDocumentsDir().getPath(), imageName);
            file.deleteOnExit();
            String filePath = file.getAbsolutePath();

            fos = new FileOutputStream(file);
            int read = -1;
            // Copies in 128-byte chunks until read returns -1 at end of stream.
            byte buf[] = new byte[128];
            try {
                while ((read = is.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
            } catch (IOException ioe) {
                DebugLog.errorWithThrowable(getFragmentTag(), "error: " + ioe.getMessage(), ioe);
                // The exception is rethrown after logging, so doInBackground still returns null.
                throw ioe;
            } finally {
                // Both streams are closed whether or not the copy succeeded.
                fos.close();
                is.close();
            }
            return filePath;
        } else {
            throw new RuntimeException("stream is null");
        }

    }

    /**
     * Accepts only a bare file name. For example, "a/b.jpg" fails because getName() returns
     * "b.jpg", and ".." fails outright.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && name.length() > 0
                && new File(name).getName().equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0
                && !".".equals(name) && !"..".equals(name);
    }

    /**
     * Adds a row with no data to the table before the first reply arrives.
     */
    public void addBlankDocumentRow() {
        DocumentRowView rowView = new DocumentRowView(parentActivity, null,
                getFragmentTag());

        documentTable.addRow(rowView);
    }

    /**
     * Copies the fields into searchParams: raw text into code and name, and dates reformatted to
     * yyyy-MM-dd into startDate and endDate. An empty field clears both of its values. An error
     * shows a message and returns early, so startDate may already be updated while endDate and
     * remark keep their previous values.
     */
    public void readSearchFields() {
        String fromDateStr;
        String toDateStr;
        // type date time search, must correct syntax
        if (!StringUtils.isNullOrEmpty(fromDateEdit.getText()
                .toString())) {
            fromDateStr = fromDateEdit.getText().toString()
                    .trim();
            searchParams.code = fromDateEdit.getText()
                    .toString();
            // The resource pattern must match the whole trimmed text. The trailing space that
            // setPickedDate appends is removed by trim() before matching.
            Pattern p = Pattern.compile(StringUtils
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!p.matcher(fromDateStr).matches()) {
                parentActivity
                        .showMessage(StringUtils
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date parsedDate = StringUtils.parseDate(fromDateStr,
                        "");
                fromDateStr = StringUtils.dateToString(parsedDate,
                        "yyyy-MM-dd");
                searchParams.startDate = fromDateStr;
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                parentActivity
                        .showMessage(StringUtils
                                .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }

        } else {
            searchParams.code = "";
            searchParams.startDate = "";
        }
        // end date

        if (!StringUtils.isNullOrEmpty(toDateEdit.getText()
                .toString())) {
            toDateStr = toDateEdit.getText().toString()
                    .trim();

            searchParams.name = toDateEdit.getText()
                    .toString();
            Pattern p = Pattern.compile(StringUtils
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));

            // thuc hien truy van, neu ko dung format thi bao loi

            if (!p.matcher(toDateStr).matches()) {
                parentActivity
                        .showMessage(StringUtils
                                .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date parsedDate = StringUtils.parseDate(toDateStr, "");
                toDateStr = StringUtils.dateToString(parsedDate,
                        "yyyy-MM-dd");
                searchParams.endDate = toDateStr;
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                parentActivity
                        .showMessage(StringUtils
                                .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }

        } else {
            searchParams.name = "";
            searchParams.endDate = "";
        }

        // A position of -1 (nothing selected) becomes 0, the "all" entry. This works because the
        // spinner entries were built from documentTypes in the same order.
        int pos = typeSpinner.getSelectedItemPosition();
        if (pos < 0) {
            pos = 0;
        }
        if (documentTypes != null && documentTypes.size() > 0) {
            searchParams.remark = documentTypes.get(pos).getCode();
        } else {
            searchParams.remark = "";
        }

    }


    /**
     * Puts today's date, in display format, into both fields. It then repeats the readSearchFields
     * validation, so startDate and endDate become today as yyyy-MM-dd, and finally selects "all".
     * If validation returns early, setSelection(0) is skipped and ignoreTypeSelection stays true
     * until the next selection event.
     */
    public void resetSearchFields() {
        ignoreTypeSelection = true;
        Date date = DateUtils.normalizeDate(new Date());
        String dateNow = DateUtils.formatDate(date, DateUtils
                .getDisplayFormat().toPattern());
        fromDateEdit.setText(dateNow);
        fromDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));

        Date toDate = DateUtils.normalizeDate(new Date());
        String toDateText = DateUtils.formatDate(toDate, DateUtils
                .getDisplayFormat().toPattern());
        toDateEdit.setText(toDateText);
        toDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));

        // type date time search, must correct syntax
        String fromDateStr;
        String toDateStr;
        if (!StringUtils.isNullOrEmpty(fromDateEdit.getText().toString())) {
            fromDateStr = fromDateEdit.getText().toString().trim();
            searchParams.code = fromDateEdit.getText().toString();
            Pattern p = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!p.matcher(fromDateStr).matches()) {
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date parsedDate = StringUtils.parseDate(fromDateStr, "");
                fromDateStr = StringUtils.dateToString(
                        parsedDate,
                        "yyyy-MM-dd");
                searchParams.startDate = fromDateStr;
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }

        } else {
            searchParams.code = "";
            searchParams.startDate = "";
        }

        if (!StringUtils.isNullOrEmpty(toDateEdit.getText().toString())) {
            toDateStr = toDateEdit.getText().toString().trim();
            searchParams.name = toDateEdit.getText().toString();
            Pattern p = Pattern.compile(StringUtils
                    .getString(R.string.TEXT_DATE_TIME_PATTERN));
            if (!p.matcher(toDateStr).matches()) {
                parentActivity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date parsedDate = StringUtils.parseDate(toDateStr, "");
                toDateStr = StringUtils.dateToString(parsedDate, "yyyy-MM-dd");
                searchParams.endDate = toDateStr;
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                parentActivity.showMessage(StringUtils
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }

        } else {
            searchParams.name = "";
            searchParams.endDate = "";
        }

        typeSpinner.setSelection(0);
    }


    /**
     * monthOfYear is zero-based, so 1 is added before padding. For example, dayOfMonth 5 and
     * monthOfYear 0 give "05" and "01". The text is written as day/month/year with a trailing
     * space, and the field is chosen by datePickerTarget.
     */
    public void setPickedDate(int dayOfMonth, int monthOfYear, int year) {
        String mDay = String.valueOf(dayOfMonth);
        String mMonth = String.valueOf(monthOfYear + 1);

        if (dayOfMonth < 10) {
            mDay = "0" + mDay;
        }

        if ((monthOfYear + 1) < 10) {
            mMonth = "0" + mMonth;
        }

        if (datePickerTarget == FROM_DATE_ID) {

            fromDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
            fromDateEdit.setText(new StringBuilder().append(mDay).append("/")
                    .append(mMonth).append("/").append(year).append(" "));
        }
        if (datePickerTarget == TO_DATE_ID) {
            toDateEdit.setTextColor(ColorUtils.getColor(R.color.BLACK));
            toDateEdit.setText(new StringBuilder().append(mDay).append("/")
                    .append(mMonth).append("/").append(year).append(" "));
        }
    }


    /**
     * Lets the base class handle the event, then closes the progress dialog opened by
     * requestDocuments.
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        int action = event.getRequest().requestCode;
        super.handleResponse(event);
        parentActivity.closeProgressDialog();
    }

    /**
     * For code 320, a tag of 11 marks a fresh search: totalPages becomes -1 and the page returns
     * to 1, so bindDocumentList rebuilds paging. searchParams is replaced by the returned object,
     * and the types list is taken from it only while loadTypes is set.
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        int action = event.getRequest().requestCode;
        switch (action) {
            case 320: {
                if (event.getRequest().tag == 11) {
                    documentTable.getPagingControl().totalPages = -1;
                    documentTable.getPagingControl().setCurrentPage(1);
                }
                searchParams = (SalesPlan) event.getData();
                if (loadTypes) {
                    documentTypes = searchParams.staffs;
                    bindTypeSpinner();
                }
                bindDocumentList();
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
        parentActivity.closeProgressDialog();
    }

    @Override
    protected void onBroadcastReceived(final int action, Bundle extras) {
        switch (action) {
            // reload the list for today's date range
            case 169: {
                if (isVisible()) {
                    pagingRequested = false;
                    resetSearchFields();
                    loadTypes = false;
                    requestDocuments("",
                            searchParams.startDate, searchParams.endDate);
                }
                break;
            }
            default:
                super.onBroadcastReceived(action, extras);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object item) {
        switch (action) {
            case 1: {
                reloadDocumentTypes();
                break;
            }
            case 2: {
                loadDocumentTypes();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRowAction(int action, View view, Object item) {
        switch (action) {
            case 321: {
                selectedDocument = (OfficeDocument) item;
                openOrDownloadDocument(selectedDocument);
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onRowClick(View view, Object item) {
        pagingRequested = true;
        readSearchFields();
        loadTypes = false;
        requestDocuments(searchParams.remark, searchParams.startDate,
                searchParams.endDate);
    }

    @Override
    public void onClick(View v) {
        pagingRequested = false;
        if (v == searchButton) {
            DialogUtils.hideKeyboard(parentActivity);

            // readSearchFields runs first, and the same date validation is then repeated below. An
            // invalid date shows its message and stops the search before any request.
            readSearchFields();
            String fromDateStr;
            String toDateStr;

            // type date time search, must correct syntax
            if (!StringUtils.isNullOrEmpty(fromDateEdit.getText()
                    .toString())) {
                fromDateStr = fromDateEdit.getText().toString()
                        .trim();
                searchParams.code = fromDateEdit.getText()
                        .toString();
                Pattern p = Pattern.compile(StringUtils
                        .getString(R.string.TEXT_DATE_TIME_PATTERN));
                if (!p.matcher(fromDateStr).matches()) {
                    parentActivity
                            .showMessage(StringUtils
                                    .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    Date parsedDate = StringUtils.parseDate(fromDateStr,
                            "");
                    fromDateStr = StringUtils.dateToString(parsedDate,
                            "yyyy-MM-dd");
                    searchParams.startDate = fromDateStr;
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    parentActivity
                            .showMessage(StringUtils
                                    .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }

            } else {
                searchParams.code = "";
                searchParams.startDate = "";
            }

            // end date

            if (!StringUtils.isNullOrEmpty(toDateEdit.getText()
                    .toString())) {
                toDateStr = toDateEdit.getText().toString()
                        .trim();
                searchParams.name = toDateEdit.getText()
                        .toString();
                Pattern p = Pattern.compile(StringUtils
                        .getString(R.string.TEXT_DATE_TIME_PATTERN));
                if (!p.matcher(toDateStr).matches()) {
                    parentActivity
                            .showMessage(StringUtils
                                    .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
                try {
                    Date parsedDate = StringUtils.parseDate(toDateStr, "");
                    toDateStr = StringUtils.dateToString(parsedDate,
                            "yyyy-MM-dd");
                    searchParams.endDate = toDateStr;
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    parentActivity
                            .showMessage(StringUtils
                                    .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }

            } else {
                searchParams.name = "";
                searchParams.endDate = "";
            }
            // When the current searchParams has no document list, the type filter is cleared.
            // Otherwise it is taken from the spinner position; if documentTypes is empty, the
            // remark set by readSearchFields is kept.
            if (searchParams.areas == null) {
                searchParams.remark = "";
            } else {
                int pos = typeSpinner.getSelectedItemPosition();
                if (pos < 0) {
                    pos = 0;
                }
                if (documentTypes != null && documentTypes.size() > 0) {
                    DocumentType objType = documentTypes.get(pos);
                    searchParams.remark = objType.getCode();
                }
            }

            // Dates are compared only when both are present, using the yyyy-MM-dd strings. A start
            // after the end shows a dialog, and no request is sent.
            if (!StringUtils.isNullOrEmpty(searchParams.startDate)
                    && !StringUtils.isNullOrEmpty(searchParams.endDate)) {
                int compareValue = DateUtils.compareDate(searchParams.startDate,
                        searchParams.endDate);

                // start date after end date
                if (compareValue == 1) {
                    DialogUtils.showDialogConfirm(
                            this,
                            parentActivity,
                            StringUtils
                                    .getString(R.string.TEXT_DATE_TIME_INVALID_2),
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                            0, null, false);
                    return;
                }

            }
            // loadTypes is false, so the reply does not rebuild the spinner or lose the current
            // selection.
            loadTypes = false;
            requestDocuments(searchParams.remark, searchParams.startDate,
                    searchParams.endDate);

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parentActivity = (SalesPersonActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        viewCreated = true;
        ViewGroup view = (ViewGroup) inflater.inflate(
                R.layout.layout_document_view, null);
        // The base class builds the returned view; every later lookup uses v rather than the
        // inflated layout.
        View v = super.onCreateView(inflater, view, savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_HOTROTHUONGMAI_CONGVAN);
        hideHeader();
        parentActivity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_LIST_DOCUMENT));
        documentTable = (DMSTableView) v
                .findViewById(R.id.tbDocumentList);
        documentTable.setListener(this);
        addBlankDocumentRow();
        typeSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(v, R.id.spinnerDocumentType,
                AccessCodes.ActionCode.NVBH_CONGVAN_LOAICONGVAN);
        ViewAccessController.getInstance().bindSpinnerSelection(typeSpinner, this);
        typeLabel = (TextView) ViewAccessController.getInstance().setupGoneView(v, R.id.tvDocumentType, AccessCodes.ActionCode.NVBH_CONGVAN_LOAICONGVAN);
        ViewAccessController.getInstance().setupView(v, R.id.tvFromDateToDate, AccessCodes.ActionCode.NVBH_CONGVAN_NGAYTIMKIEM);
        ViewAccessController.getInstance().setupView(v, R.id.tvCrossLine, AccessCodes.ActionCode.NVBH_CONGVAN_NGAYTIMKIEM);
        fromDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.edFromDate, AccessCodes.ActionCode.NVBH_CONGVAN_NGAYTIMKIEM, 0);
        Date date = DateUtils.normalizeDate(new Date());
        String dateNow = DateUtils.formatDate(date, DateUtils
                .getDisplayFormat().toPattern());
        fromDateEdit.setText(dateNow);
        // Touches on this field reach onTouch, which opens the date picker with the field's
        // current text.
        ViewAccessController.getInstance().bindTouchListener(fromDateEdit, this);
        fromDateEdit.setTouchEnabled(false);
        fromDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        toDateEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.edToDate, AccessCodes.ActionCode.NVBH_CONGVAN_NGAYTIMKIEM, 0);
        Date toDate = DateUtils.normalizeDate(new Date());
        String toDateText = DateUtils.formatDate(toDate, DateUtils
                .getDisplayFormat().toPattern());
        toDateEdit.setText(toDateText);
        toDateEdit.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5), DialogUtils.dpToPx(5));
        ViewAccessController.getInstance().bindTouchListener(toDateEdit, this);
        toDateEdit.setTouchEnabled(false);
        searchButton = (Button) v.findViewById(R.id.btDocumentSearch);
        searchButton.setOnClickListener(this);
        searchLayout = (LinearLayout) ViewAccessController.getInstance().setupGoneView(v, R.id.llSearchDocument, AccessCodes.ActionCode.NVBH_CONGVAN_TIMKIEM);
        // On a first creation documentTypes is still null, so this call returns without changing
        // the spinner.
        bindTypeSpinner();
        readSearchFields();
        loadTypes = true;
        requestDocuments("", searchParams.startDate,
                searchParams.endDate);

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        pagingRequested = false;
        if (lastSelectedPosition != position && !viewCreated && !ignoreTypeSelection) {
            lastSelectedPosition = position;
            readSearchFields();
            onClick(searchButton);
        } else {
            lastSelectedPosition = 0;
            ignoreTypeSelection = false;
            viewCreated = false;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_HOTROTHUONGMAI_CONGVAN,
                new MenuItem(R.string.TEXT_OFFICE_DOCUMENT, R.drawable.icon_document,
                        0, AccessCodes.ScreenCode.NVBH_HOTROTHUONGMAI_CONGVAN),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.menu_manage_icon,
                        2, AccessCodes.ScreenCode.NVBH_CTTB),
                new MenuItem(R.string.TEXT_CTKM, R.drawable.menu_promotion_icon,
                        1, AccessCodes.ScreenCode.NVBH_CTKM));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == fromDateEdit) {
            if (!v.onTouchEvent(event)) {
                datePickerTarget = FROM_DATE_ID;
                parentActivity.showDatePicker(fromDateEdit.getText().toString(), true, this);
            }
        }
        if (v == toDateEdit) {
            if (!v.onTouchEvent(event)) {
                datePickerTarget = TO_DATE_ID;
                parentActivity.showDatePicker(toDateEdit.getText().toString(), true, this);
            }
        }
        return false;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
    }

}
