/*
 * Shows a search form for album images and a grid of the results, loaded 20 at a time. Filters are
 * image type, display program, line, customer code or name, staff and a date range. All search
 * state lives in pageData, which is kept across view re-creation. Both request builders read it,
 * and handleResponseData fills it from replies for request code 305. A reply with extraCode 0
 * replaces the image list and builds a new thumbnail adapter, and any other extraCode appends a
 * page. Paging starts in AlbumImageAdapter.getView: drawing the last loaded cell calls
 * loadMoreImages, which hasMore and loadingMore guard. Date inputs open a picker through onTouch,
 * and setPickedDate writes the chosen day back as dd/MM/yyyy text.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import c.a.a.b.f_2;
import com.commonsware.cwac.thumbnail.ThumbnailAdapter;
import com.commonsware.cwac.thumbnail.ThumbnailBus;
import com.commonsware.cwac.thumbnail.ThumbnailMessage;
import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.Staff;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.AlbumSearchRequest;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.album.FullImageFragment;
import com.jalrolix.dmscore.monitor.StaffListView;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.VNMStableGridView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The fragment is its own touch, click, grid-click, spinner and date listener, so each callback
 * tells its sources apart by comparing the view reference against the fields.
 */
@SuppressWarnings("deprecation")
public class SearchImageFragment extends BaseFragment implements View.OnTouchListener,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        DatePickerDialog.OnDateSetListener {
    /**
     * Images per request. The page index sent is loadedImageCount / PAGE_SIZE, so 40 loaded images
     * ask for page 2. A reply holding fewer than this many images ends paging.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * View ids handed to ThumbnailAdapter; it is the image view inside each grid cell, whose tag
     * getView sets to the image location.
     */
    protected static final int[] ALBUM_IMAGE_IDS = {
            R.id.imgAlbumImage
    };
    private static final int TYPE_SALE_ID = 1;
    private static final int TYPE_CLOSE_ID = 2;
    /**
     * Menu entry added in onResume; onItemAction maps this id to requestInitialData.
     */
    private static final int MENU_PICTURE_ID = 15;
    /**
     * Id of this screen's own menu entry, registered in onResume.
     */
    private static final int MENU_SEARCH_ID = 16;
    /**
     * Built lazily, together with staffDialog, the first time showStaffDialog runs.
     */
    StaffListView staffPicker;
    /**
     * Set when a staff row is picked (action 307). loadImages sends its id only while staffInput
     * still has text.
     */
    Staff selectedStaff;
    TextView noDataText;
    View rootView;
    /**
     * clearFilters null-checks this field before clearing it.
     */
    VNMEditTextClearable staffInput;
    StringSpinnerAdapter lineAdapter, programAdapter, typeAdapter;
    AlertDialog staffDialog;
    boolean initialized = false;
    Boolean pendingRefresh = Boolean.FALSE;
    /**
     * Shared search state: raw and converted dates, customer filters, the image list, program and
     * staff lists, and the flags albumCached and refreshOnLoad. Because it is a field initialised
     * once, it outlives onCreateView calls, so a rebuilt view can show earlier results.
     */
    AlbumSearchRequest pageData = new AlbumSearchRequest();
    private TextView typeImageLabel, programLabel, fromDateLabel, crossLineLabel,
            lineLabel, cusCodeLabel, cusNameLabel;
    private LinearLayout searchLayout;
    // 1 - start date, 2 - end date
    private int datePickTarget;
    private VNMEditTextClearable cusCodeInput, cusNameInput, fromDateInput, toDateInput;
    private Button searchButton, reInputButton;
    /**
     * Starts at -1 and resetSearchParams puts it back there. onCreateView reuses the existing
     * spinner adapters only when it is above 0.
     */
    private int savedSelection = -1;
    private Spinner typeImageSpinner, programSpinner, lineSpinner;
    /**
     * selectedLinePos indexes AppConstants.getWeekdayNamesWithAll(). The last index is the default
     * in every place that resets it.
     */
    private int selectedTypePos, selectedProgramPos, selectedLinePos;
    /**
     * typeItems is built once. programItems is rebuilt by buildProgramSpinner only after it has
     * been set to null.
     */
    private List<SpinnerItem> typeItems = null, programItems = null;
    // thu vien cho viec loading hinh
    private GridView albumGrid;
    /**
     * Replaced on every first-page reply. onCreateView reuses it when pageData.albumCached is set.
     */
    private ThumbnailAdapter albumAdapter = null;
    private ThumbnailBus thumbCache;
    /**
     * Number of images now in pageData's list. It sets the page index of the next request and the
     * cell whose drawing triggers loading more.
     */
    private int loadedImageCount = 0;
    /**
     * Set back to false when a reply brings fewer than PAGE_SIZE images. collectSearchParams and
     * resetSearchParams set it true again.
     */
    private boolean hasMore = true;
    /**
     * True from the moment loadMoreImages sends until any reply arrives, so repeated draws of the
     * last cell send only one request.
     */
    private boolean loadingMore = false;

    /**
     * Sends the first-page search with extraCode 0, so the reply replaces the list. Every caller
     * shown resets loadedImageCount to 0 first, so the page sent is 0.
     */
    private void loadImages() {
        // Closed again in handleResponse and handleResponseData.
        activity.showLoadingDialog();
        Bundle data = new Bundle();
        // Sent only by this request. loadMoreImages leaves it out.
        data.putBoolean("isAll", true);
        data.putString("shopId",
                GlobalInfo.getInstance().getProfile().getUser().getShopId());
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance()
                .getProfile().getUser().getStaffId()));
        // Customer filters are added only when non-empty, so an empty field means no customer
        // filter at all rather than an empty key.
        if (!StringUtils.isEmpty(pageData.cusCode)) {
            data.putString("cusCode", pageData.cusCode);
        }
        if (!StringUtils.isEmpty(pageData.cusName)) {
            data.putString(
                    "cusName",
                    StringUtils.normalizeText(pageData.cusName));
        }
        data.putString("objectType",
                pageData.objectType);
        // Turns the selected line label into a code. selectedLinePos must be a valid index into
        // the same array the line spinner shows.
        data.putString("line", DateUtils.formatLineCode(AppConstants.getWeekdayNamesWithAll()[selectedLinePos]));
        // The program id goes out only for the empty type ("all") or type "4". These are the same
        // two cases in which onItemSelected keeps the program spinner enabled.
        if (StringUtils.isEmpty(pageData.objectType)
                || pageData.objectType.equals(String.valueOf(4))) {
            data.putString("displayProgramId",
                    pageData.displayProgramId);
        }
        // Both a picked staff and non-empty input text are required. Clearing the text drops the
        // filter even though selectedStaff keeps the old pick.
        if (selectedStaff != null
                && !StringUtils.isEmpty(staffInput.getText().toString())) {
            data.putString("staff_id",
                    String.valueOf(selectedStaff.staffId));
        }
        // Dates are in yyyy-MM-dd form, made by collectSearchParams or resetSearchParams. They are
        // empty strings when the input was left empty.
        data.putString("FROM_DATE",
                pageData.fromDate);
        data.putString("TO_DATE", pageData.toDate);
        data.putInt("max_image_per_page", PAGE_SIZE);
        data.putInt("page", loadedImageCount / PAGE_SIZE);
        // extraCode 0 is what makes handleResponseData treat the reply as a fresh result.
        this.sendRequestWithCode(data, 305,
                TbhvActionHandler.getInstance(), 0);
    }

    /**
     * Posts request code 292 with an empty bundle. Its reply reaches handleResponseData, which
     * hands codes other than 305 to the base class.
     */
    private void requestInitialData() {
        Bundle data = new Bundle();
        ThreadState newState = new ThreadState();
        newState.listener = this;
        newState.data = data;
        newState.requestCode = 292;
        TbhvActionHandler.getInstance().navigate(newState);
    }

    /**
     * Initialize search parameters to default values
     */
    private void resetSearchParams() {
        // Restores paging and filter defaults, then reads the date inputs again and converts them
        // the same way collectSearchParams does.
        hasMore = true;
        loadedImageCount = 0;
        pendingRefresh = Boolean.FALSE;
        // The default line is the last entry of the line array, the same one clearFilters and
        // onCreateView choose.
        selectedLinePos = AppConstants.getWeekdayNamesWithAll().length - 1;
        selectedProgramPos = 0;
        pageData.cusName = "";
        pageData.cusCode = "";
        pageData.displayProgramId = "";
        savedSelection = -1;
        // Setting this to null lets the next buildProgramSpinner rebuild the list from the display
        // programs of the coming reply.
        programItems = null;
        // clearFilters writes today's date into both inputs, so the date reading below converts
        // today's date and does not find empty fields.
        clearFilters();
        // Both text values are overwritten below with the input text.
        pageData.fromDateText = DateUtils.formatDate(
                DateUtils.toSystemDate(new Date()), DateUtils
                .getDateFormat().toPattern());
        pageData.toDateText = DateUtils.formatDate(
                DateUtils.toSystemDate(new Date()), DateUtils
                .getDateFormat().toPattern());
        // The allowed date text shape comes from a string resource. The text must match it in full
        // before conversion is tried.
        Pattern m = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
            pageData.fromDateText = fromDateInput.getText()
                    .toString().trim();
            if (m.matcher(pageData.fromDateText).matches()) {
                try {
                    pageData.fromDate = StringUtils
                            .formatDate(StringUtils.convertDate(
                                    pageData.fromDateText, ""),
                                    "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showToastMessage(StringUtils
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    // An early return on a bad start date also skips the end date and the
                    // objectType reset at the bottom.
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            // An empty input clears both forms, and the request then sends an empty date.
            pageData.fromDateText = "";
            pageData.fromDate = "";
        }
        if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
            pageData.toDateText = toDateInput.getText()
                    .toString().trim();
            if (m.matcher(pageData.toDateText).matches()) {
                try {
                    pageData.toDate = StringUtils.formatDate(
                            StringUtils.convertDate(pageData.toDateText, ""),
                            "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showToastMessage(StringUtils
                            .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            pageData.toDateText = "";
            pageData.toDate = "";
        }
        // Reached only when both dates pass. It clears the type filter together with the program
        // id.
        pageData.objectType = "";
        pageData.displayProgramId = "";
    }

    /**
     * Reset all filter inputs to their defaults
     */
    private void clearFilters() {
        // Resets only the widgets. pageData keeps the old filters until collectSearchParams or
        // resetSearchParams reads the widgets again.
        fromDateInput.setText(DateUtils.formatDate(DateUtils
                .toSystemDate(new Date()), DateUtils
                .getDateFormat().toPattern()));
        toDateInput.setText(DateUtils.formatDate(
                DateUtils.toSystemDate(new Date()), DateUtils
                        .getDateFormat().toPattern()));
        lineSpinner.setSelection(AppConstants.getWeekdayNamesWithAll().length - 1);
        programSpinner.setSelection(0);
        cusCodeInput.setText("");
        cusNameInput.setText("");
        // Position 0 is the "all" type, under which onItemSelected enables the program spinner.
        typeImageSpinner.setSelection(0);
        if (staffInput != null) {
            staffInput.setText("");
        }
    }

    private void showStaffDialog() {
        // The dialog and its picker are built once and reused on later calls. The window is
        // transparent, sized to its content and centred.
        if (staffDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
            staffPicker = new StaffListView(activity, this);
            builder.setView(staffPicker.rootView);
            staffDialog = builder.create();
            Window dialogWindow = staffDialog.getWindow();
            // Alpha 0 makes the window background fully transparent, so only the picker's own view
            // is visible.
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            dialogWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
        }
        // Shows pageData.staffs, passing 0 when the staff input is empty and -1 when it holds a
        // name. The dialog is closed by onItemAction for 307 or 308.
        if (StringUtils.isEmpty(staffInput.getText().toString())) {
            staffPicker.showStaffs(pageData.staffs, 0);
        } else {
            staffPicker.showStaffs(pageData.staffs, -1);
        }
        staffDialog.show();
    }

    /**
     * Create object list for type spinner
     *
     */
    private void buildTypeSpinner() {
        // The list is built once, with five entries in this order: "all" with an empty value, then
        // values "2", "0", "1" and "4". The spinner position therefore differs from the value;
        // position 1, for example, stores "2".
        if (typeItems == null) {
            typeItems = new ArrayList<SpinnerItem>();
            SpinnerItem item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_ALL);
            // An empty value means no type filter. collectSearchParams stores "" for it, and
            // loadImages then adds the program id.
            item.value = "";
            typeItems.add(item);
            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_SALE);
            item.value = String.valueOf(2);
            typeItems.add(item);
            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_CLOSE);
            item.value = String.valueOf(0);
            typeItems.add(item);
            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_TB_GENERATE);
            item.value = String.valueOf(1);
            typeItems.add(item);
            item = new SpinnerItem();
            item.label = StringUtils.getString(R.string.TEXT_TB_PRIVATE);
            item.value = String.valueOf(4);
            typeItems.add(item);
        }
        int size = typeItems.size();
        String[] types = new String[size];
        for (int i = 0; i < size; i++) {
            types[i] = typeItems.get(i).label;
        }
        // A new adapter is built on each call from the labels, and the earlier selection is
        // restored from selectedTypePos.
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, types);
        typeImageSpinner.setAdapter(adapter);
        typeImageSpinner.setSelection(selectedTypePos);
    }

    /**
     * Create object list for program spinner
     *
     */
    private void buildProgramSpinner() {
        // Does nothing when programItems already exists. Callers that want fresh entries set it to
        // null first, as onCreateView and resetSearchParams do.
        if (programItems == null) {
            programItems = new ArrayList<SpinnerItem>();
            SpinnerItem item = new SpinnerItem();
            // Entry 0 is "all" with an empty value. Each display program adds one entry whose
            // value is its id as text.
            item.label = StringUtils.getString(R.string.TEXT_ALL);
            item.value = "";
            programItems.add(item);
            // A null program list leaves only the "all" entry.
            if (pageData.displayPrograms != null) {
                int size = pageData.displayPrograms
                        .size();
                for (int i = 0; i < size; i++) {
                    DisplayProgram program = pageData.displayPrograms
                            .get(i);
                    item = new SpinnerItem();
                    item.label = program.programName;
                    item.value = String.valueOf(program.programId);
                    programItems.add(item);
                }
            }
            int size = programItems.size();
            String[] programCodes = new String[size];
            for (int i = 0; i < size; i++) {
                programCodes[i] = programItems.get(i).label;
            }
            programAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, programCodes);
            // The adapter and the selection at 0 are set only on a rebuild.
            programSpinner.setAdapter(programAdapter);
            programSpinner.setSelection(0);
        }

    }

    /**
     * Constructor khong tham so
     **/
    public SearchImageFragment() {
        super();
    }

    public static SearchImageFragment newInstance(Bundle args) {
        SearchImageFragment f = new SearchImageFragment();
        // The arguments are stored through setArguments, so they come back if the framework
        // recreates the fragment.
        f.setArguments(args);
        return f;
    }

    /**
     * Load more images to GridView
     */
    public void loadMoreImages() {
        // Fetches the next page with extraCode 1, so the reply is appended. The index is
        // loadedImageCount / PAGE_SIZE: 20 loaded ask for page 1, 40 for page 2. Unlike
        // loadImages, it sends no "isAll" or staff filter and shows no loading dialog.
        if (hasMore && !loadingMore) {
            // Set before sending, so further draws of the last cell return at the guard until a
            // reply clears it.
            loadingMore = true;
            Bundle data = new Bundle();
            data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUser().getStaffId()));
            data.putString("shopId", GlobalInfo.getInstance().getProfile().getUser().getShopId());
            if (!StringUtils.isEmpty(pageData.cusCode)) {
                data.putString("cusCode", pageData.cusCode);
            }
            if (!StringUtils.isEmpty(pageData.cusName)) {
                data.putString("cusName", StringUtils.normalizeText(pageData.cusName));
            }
            data.putString("objectType", pageData.objectType);
            data.putString("line", DateUtils.formatLineCode(AppConstants.getWeekdayNamesWithAll()[selectedLinePos]));
            if (StringUtils.isEmpty(pageData.objectType)
                    || pageData.objectType.equals(String.valueOf(4))) {
                data.putString("displayProgramId", pageData.displayProgramId);
            }
            data.putString("FROM_DATE", pageData.fromDate);
            data.putString("TO_DATE", pageData.toDate);
            data.putInt("max_image_per_page", PAGE_SIZE);
            data.putInt("page", loadedImageCount / PAGE_SIZE);
            // Keeps the reply from replacing the program and staff lists.
            pageData.refreshOnLoad = false;
            this.sendRequestWithCode(data, 305, TbhvActionHandler.getInstance(), 1);
        }
    }

    public void bindViews() {
        // Each filter widget is looked up through ViewAccessController with its own action code.
        // The spinners and date fields are then wired back to this fragment's listeners.
        searchLayout = (LinearLayout) ViewAccessController.getInstance().setupGoneView(rootView, R.id.lnSearch, ActionCode.TBHV_TIMKIEMHINHANH_TIMKIEM);
        cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(rootView, R.id.edCusCode, ActionCode.TBHV_TIMKIEMHINHANH_KHACHHANG);
        cusNameInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(rootView, R.id.edCusName, ActionCode.TBHV_TIMKIEMHINHANH_KHACHHANG);
        cusCodeLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvCusCode, ActionCode.TBHV_TIMKIEMHINHANH_KHACHHANG);
        typeImageSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(rootView, R.id.spTypeImage, ActionCode.TBHV_TIMKIEMHINHANH_ALBUM);
        typeImageLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvTypeImage, ActionCode.TBHV_TIMKIEMHINHANH_ALBUM);
        ViewAccessController.getInstance().bindSpinnerSelection(typeImageSpinner, this);
        programSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(rootView, R.id.spProgram, ActionCode.TBHV_TIMKIEMHINHANH_CHUONGTRINH);
        ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);
        programLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvProgram, ActionCode.TBHV_TIMKIEMHINHANH_CHUONGTRINH);
        lineSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(rootView, R.id.spLine, ActionCode.TBHV_TIMKIEMHINHANH_TUYEN);
        lineLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvLine, ActionCode.TBHV_TIMKIEMHINHANH_TUYEN);
        ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);
        // Built over AppConstants.getWeekdayNamesWithAll(), the same array that loadImages indexes
        // with selectedLinePos.
        lineAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, AppConstants.getWeekdayNamesWithAll());
        lineSpinner.setAdapter(lineAdapter);
        // The date fields use InputType.TYPE_NULL, and onTouch opens a picker for them; their text
        // comes from setPickedDate.
        fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(rootView, R.id.edFromDate, ActionCode.TBHV_TIMKIEMHINHANH_NGAYCHUP, InputType.TYPE_NULL);
        fromDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvFromDate, ActionCode.TBHV_TIMKIEMHINHANH_NGAYCHUP);
        crossLineLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView, R.id.tvCrossLine, ActionCode.TBHV_TIMKIEMHINHANH_NGAYCHUP);
        ViewAccessController.getInstance().bindTouchListener(fromDateInput, this);
        toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(rootView, R.id.edToDate, ActionCode.TBHV_TIMKIEMHINHANH_NGAYCHUP, InputType.TYPE_NULL);
        ViewAccessController.getInstance().bindTouchListener(toDateInput, this);
        fromDateInput.setTouchEnabled(false);
        toDateInput.setTouchEnabled(false);
        // Both dates default to today, so a first search covers only the current day.
        fromDateInput.setText(DateUtils.formatDate(DateUtils
                .toSystemDate(new Date()), DateUtils
                .getDateFormat().toPattern()));
        toDateInput.setText(DateUtils.formatDate(
                DateUtils.toSystemDate(new Date()), DateUtils
                        .getDateFormat().toPattern()));

        searchButton = (Button) rootView.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(this);
        albumGrid = (VNMStableGridView) rootView.findViewById(R.id.gvImageUserAlbumView);
        // A grid click opens the full-image screen through onItemClick.
        albumGrid.setOnItemClickListener(this);
        reInputButton = (Button) rootView.findViewById(R.id.btReInput);
        reInputButton.setOnClickListener(this);
        noDataText = (TextView) rootView.findViewById(R.id.tvNoDataResult);
        // Stays hidden until a first-page reply comes back with no images.
        noDataText.setVisibility(View.GONE);
    }

    /**
     * Kiem tra la du lieu nhap den khi ta tien hanh truyen de len Search
     * Va gan vao cac bien de tiep tuc load hinh
     */
    public void collectSearchParams() {
        // Resets paging so the next loadImages asks for page 0, then copies the widget state into
        // pageData.
        hasMore = true;
        loadedImageCount = 0;
        selectedTypePos = typeImageSpinner.getSelectedItemPosition();
        // Position -1 (no selection) leaves the previous objectType in place. typeItems must be
        // built before this runs.
        if (selectedTypePos >= 0) {
            SpinnerItem item = typeItems.get(selectedTypePos);
            if (!StringUtils.isEmpty(item.value)) {
                pageData.objectType = item.value;
            } else {
                pageData.objectType = "";
            }
        }
        selectedProgramPos = programSpinner.getSelectedItemPosition();
        // With no adapter set on the program spinner, the position is -1 and this block is
        // skipped. That is the case on a first onCreateView, before any reply has built the
        // program list.
        if (selectedProgramPos >= 0) {
            String value = programItems.get(selectedProgramPos).value;
            if (value != "") {
                pageData.displayProgramId = value;
            } else {
                pageData.displayProgramId = "";
            }
        }
        // Stored without checking; loadImages uses it as an array index.
        selectedLinePos = lineSpinner.getSelectedItemPosition();
        DialogUtils.hideKeyboard(activity);
        // Each date is checked against the resource pattern and then converted to yyyy-MM-dd. A
        // failure shows a toast and returns before the customer fields are read, so their earlier
        // values stay in pageData.
        Pattern m = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));
        // kiem tra dinh dang start date
        if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
            pageData.fromDateText = fromDateInput.getText()
                    .toString().trim();
            if (m.matcher(pageData.fromDateText).matches()) {
                try {
                    pageData.fromDate = StringUtils
                            .formatDate(StringUtils.convertDate(
                                    pageData.fromDateText, ""),
                                    "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showToastMessage(StringUtils
                            .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            pageData.fromDateText = "";
            pageData.fromDate = "";
        }
        // kiem tra dinh dang end date
        if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
            pageData.toDateText = toDateInput.getText()
                    .toString().trim();
            if (m.matcher(pageData.toDateText).matches()) {
                try {
                    pageData.toDate = StringUtils.formatDate(
                            StringUtils.convertDate(pageData.toDateText, ""),
                            "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showToastMessage(StringUtils
                            .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showToastMessage(StringUtils
                        .getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            pageData.toDateText = "";
            pageData.toDate = "";
        }
        // Trimmed text is stored. An empty result makes loadImages leave the customer key out.
        pageData.cusCode = cusCodeInput.getText().toString()
                .trim();
        pageData.cusName = cusNameInput.getText().toString()
                .trim();
    }

    /**
     * set date
     */
    public void setPickedDate(int day, int month, int year) {
        // DatePicker months count from 0, hence the +1. Both parts are zero-padded, so day 5 with
        // month index 2 becomes "05" and "03".
        String dayStr, monthStr;
        dayStr = String.valueOf(day);
        monthStr = String.valueOf(month + 1);
        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        if ((month + 1) < 10) {
            monthStr = "0" + monthStr;
        }
		// datePickTarget was set in onTouch: 1 writes the start field and 2 the end field. A date
		// rejected by DateUtils.isValidDate shows a message and leaves the field as it was.
		if (datePickTarget == 1) {
			if (DateUtils.isValidDate(dayStr, monthStr, year, -2)) {
                fromDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                // The text ends in a space. collectSearchParams trims it off, and
                // SimpleDateFormat.parse in validateDateRange ignores text after the date.
                fromDateInput.setText(dayStr + "/" + monthStr + "/" + year
                        + " ");
            } else {
                DialogUtils.showMessageDialog(this, activity,
                        StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                        0, null, false);
            }
        }
		if (datePickTarget == 2) {
			if (DateUtils.isValidDate(dayStr, monthStr, year, -2)) {
                toDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                toDateInput.setText(dayStr + "/" + monthStr + "/" + year
                        + " ");
            } else {
                DialogUtils.showMessageDialog(this, activity,
                        StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                        0, null, false);
            }
        }
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Runs for every reply before the base class does. It clears loadingMore so the paging
        // guard in loadMoreImages opens again.
        activity.closeLoadingDialog();
        loadingMore = false;
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        // Only request code 305 is handled here. Every other code goes to the base class after the
        // loading dialog is closed.
        int action = response.getState().requestCode;
        if (action != 305) {
            super.handleResponseData(response);
            activity.closeLoadingDialog();
            return;
        }
        AlbumSearchRequest resultData = (AlbumSearchRequest) response.getData();
        // refreshOnLoad is set by the first onCreateView load and by broadcast 169. Search clicks
        // and load-more clear it.
        if (pageData.refreshOnLoad) {
            pageData.displayPrograms.clear();
            pageData.displayPrograms.addAll(resultData.displayPrograms);
            // This rebuilds the program spinner only if programItems was set to null beforehand.
            buildProgramSpinner();
            pageData.staffs.clear();
            pageData.staffs.addAll(resultData.staffs);
        }
        // extraCode 0 comes from loadImages and means a new search, so the stored list is
        // replaced.
        if (response.getState().extraCode == 0) {
            // refresh album or search
            pageData.albumInfo.getImages().clear();
            pageData.albumInfo.getImages().addAll(resultData.albumInfo.getImages());
            if (pageData.albumInfo.getImages().size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                albumGrid.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                albumGrid.setVisibility(View.VISIBLE);
            }
            try {
                // Each fresh result gets a new ThumbnailBus and adapter. If building them throws,
                // the error is logged and the grid keeps its previous adapter.
                thumbCache = new ThumbnailBus();
                albumAdapter = new ThumbnailAdapter(
                        activity,
                        new AlbumImageAdapter(activity,
                                pageData.albumInfo.getImages()),
                        new f_2<ThumbnailBus, ThumbnailMessage>(null,
                                null, 101, thumbCache),
                        ALBUM_IMAGE_IDS);
                albumGrid.setAdapter(albumAdapter);
                albumAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
            // A reply of 20 images leaves hasMore true, so drawing cell 19 asks for page 1. A
            // reply of 7 images ends paging.
            loadedImageCount = pageData.albumInfo.getImages().size();
            // Album da het hinh
            if (loadedImageCount < PAGE_SIZE) {
                hasMore = false;
            }
        } else {
            // load more
            loadingMore = false;
            // Load-more branch. With 20 loaded and 12 arriving, the count becomes 32 and hasMore
            // turns false.
            if (resultData.albumInfo.getImages().size() < PAGE_SIZE) {
                hasMore = false;
            }
            loadedImageCount += resultData.albumInfo.getImages().size();
            // Appends to pageData's image list, which the grid's AlbumImageAdapter was built over,
            // so notifyDataSetChanged below shows the new cells.
            pageData.albumInfo.getImages().addAll(resultData.albumInfo.getImages());
            Bundle data = new Bundle();
            data.putSerializable("album_info", pageData.albumInfo);
            // An open full-image screen receives the grown album under broadcast 159, so it can
            // reach the new images.
            FullImageFragment detailFrag = (FullImageFragment) findFragment(DialogUtils
                    .getFragmentTag(FullImageFragment.class));
            if (detailFrag != null) {
                detailFrag.onBroadcastReceived(159, data);
            }
            albumAdapter.notifyDataSetChanged();
        }
        activity.closeLoadingDialog();
    }

    @Override
    public void onBroadcastReceived(int action, Bundle extra) {
        // 153 loads the next page. 169 resets the filters and reloads, but only while this
        // fragment is visible. Other actions go to the base class.
        switch (action) {
            case 153:
                loadMoreImages();
                break;
            case 169:
                if (isVisible()) {
                    // Set before the reload so the reply also refreshes the program and staff
                    // lists; resetSearchParams sets programItems to null so the spinner is
                    // rebuilt.
                    pageData.refreshOnLoad = true;
                    resetSearchParams();
                    loadImages();
                }
                break;
            default:
                super.onBroadcastReceived(action, extra);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object dataModel) {
        // The picture menu entry sends the request built by requestInitialData. 307 and 308 come
        // from the staff picker; both dismiss staffDialog, so it must already exist.
        switch (action) {
            case MENU_PICTURE_ID:
                requestInitialData();
                break;
            case 307:
                Staff selectedItem = (Staff) dataModel;
                selectedStaff = selectedItem;
                // Shows "code - name" for a picked staff with a code, and empty text otherwise.
                // The empty text also disables the staff filter in loadImages.
                if (!StringUtils.isEmpty(selectedItem.staffCode)) {
                    staffInput.setText(selectedItem.staffCode + " - "
                            + selectedItem.staffName);
                } else {
                    staffInput.setText("");
                }
                staffDialog.dismiss();
                break;
            case 308:
                staffDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // tim kiem
        if (v == searchButton) {
            // A search runs only when the date range is in order, and it leaves the program and
            // staff lists alone. Re-input resets only the widgets. super.onClick runs for every
            // click.
            if (validateDateRange()) {
                collectSearchParams();
                pageData.refreshOnLoad = false;
                loadImages();
            }
        } else if (v == reInputButton) {
            clearFilters();
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The screen layout is passed to the base class, which returns the root that bindViews
        // searches.
        View view = inflater.inflate(R.layout.layout_image_search_gsnpp_view,
                container, false);
        rootView = super.onCreateView(inflater, (ViewGroup) view, savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_HINHANH_TIMKIEMHINHANH);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_TBHV_IMAGE_LIST_SEARCH));
        bindViews();
        // When savedSelection is above 0, the earlier adapters are put back. Otherwise a new line
        // adapter is made with the last entry selected, and the type spinner is built.
        if (savedSelection > 0) {
            lineSpinner.setAdapter(lineAdapter);
            programSpinner.setAdapter(programAdapter);
        } else {
            lineAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, AppConstants.getWeekdayNamesWithAll());
            lineSpinner.setAdapter(lineAdapter);
            selectedLinePos = AppConstants.getWeekdayNamesWithAll().length - 1;
            lineSpinner.setSelection(selectedLinePos);
            buildTypeSpinner();
        }
        // albumCached is set on the first creation. Later creations show the earlier results and
        // rebuild the program spinner from the stored programs without a request.
        if (pageData.albumCached) {
            albumGrid.setAdapter(albumAdapter);
            albumAdapter.notifyDataSetChanged();
            // The new spinner widget has no adapter, so setting this to null forces
            // buildProgramSpinner to attach one.
            programItems = null;
            buildProgramSpinner();
        } else {
            // First creation: collects the default filters (today to today, all types, last line)
            // and loads them, with refreshOnLoad set so the reply fills the program and staff
            // lists.
            collectSearchParams();
            pageData.albumCached = true;
            pageData.refreshOnLoad = true;
            loadImages();
        }
        return rootView;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker gives year, month, day; setPickedDate takes day, month, year.
        setPickedDate(day, month, year);
    }

    @Override
    public void onDestroy() {
        // albumAdapter exists only after a first-page reply has built it.
        if (albumAdapter != null) {
            albumAdapter.i();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // Opens the full-image screen (code 151) with the whole album, the clicked position and
        // this fragment's tag. getItem returns the position, so the position is the only link to
        // the image.
        Bundle data = new Bundle();
        data.putSerializable("album_info", pageData.albumInfo);
        data.putInt("album_index_image", position);
        data.putString("FROM", this.getTag());
        switchFragment(data, 151, ScreenNavigator.getInstance());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        // Only the type spinner is handled. The program filter applies to "all" (empty value) and
        // type "4", so the program spinner is disabled for every other type.
        if (adapter == typeImageSpinner) {
            SpinnerItem item = typeItems.get(position);
            // the program filter only applies to "all" and type 4
            if (!item.value.equals(String.valueOf(4))
                    && !StringUtils.isEmpty(item.value)) {
                programSpinner.setEnabled(false);
            } else {
                programSpinner.setEnabled(true);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the search entry for this screen and the picture entry whose id onItemAction
        // sends to requestInitialData. The selection index is 1 minus the summed return values of
        // the two addMenuItem calls.
        setMenuBar(this);
        int menuItemPos = 0;
        menuItemPos += addMenuItem(StringUtils
                        .getString(R.string.TEXT_SEARCH_IMAGE),
                R.drawable.icon_image_search, MENU_SEARCH_ID, ScreenCode.TBHV_HINHANH_TIMKIEMHINHANH);
        menuItemPos += addMenuItem(StringUtils
                        .getString(R.string.TEXT_PICTURE),
                R.drawable.menu_picture_icon, MENU_PICTURE_ID, ScreenCode.TBHV_HINHANH_DANHSACHHINHANH);
        setMenuSelection(1 - menuItemPos);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The event goes to the field's own onTouchEvent first, and the picker opens only when
        // that returns false. datePickTarget records which field onDateSet should fill.
        if (v == fromDateInput) {
            if (!v.onTouchEvent(event)) {
                datePickTarget = 1;
                activity.showDatePickerDialog(fromDateInput
                        .getText().toString(), true, this);
            }
        }
        if (v == toDateInput) {
            if (!v.onTouchEvent(event)) {
                datePickTarget = 2;
                activity.showDatePickerDialog(toDateInput
                        .getText().toString(), true, this);
            }
        }
        if (v == staffInput) {
            if (!v.onTouchEvent(event)) {
                showStaffDialog();
            }
        }
        // Returning false leaves the event unconsumed by this listener.
        return false;

    }

    /**
     * validate date range
     */
    public boolean validateDateRange() {
        // Both dates start at the current time. If the start text fails to parse, neither is
        // replaced; the end value was created no earlier than the start value, so the check passes
        // and collectSearchParams then reports the bad format.
        Date fromDate = new Date();
        Date toDate = new Date();
        SimpleDateFormat prefixFmt = new SimpleDateFormat(
                "dd/MM/yyyy");
        try {
            String fromDateTxt = fromDateInput.getText().toString();
            String toDateTxt = toDateInput.getText().toString();
            fromDate = prefixFmt.parse(fromDateTxt);
            toDate = prefixFmt.parse(toDateTxt);
        } catch (ParseException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
        // An end date one day before the start date gives -1 and is rejected with a toast. Equal
        // dates pass.
        if (toDate.compareTo(fromDate) == -1) {
            activity.showToastMessage(StringUtils.getString(R.string.TEXT_REMIND_SEARCH_IMAGE));
            return false;
        }
        return true;
    }

    //-----------------------Album part--------------------

    public static class AlbumViewHolder {
        public ImageView albumImage;
        public TextView albumNameText;
        public TextView staffNameText;
        public ImageView thumbnailView;

    }


    /**
     * Adapter hien thi ds album user
     */
    public class AlbumImageAdapter extends BaseAdapter {
        private ArrayList<AlbumImage> albumImages = new ArrayList<>();

        public AlbumImageAdapter(Context context, ArrayList<AlbumImage> list) {
            albumImages = list;
        }

        @Override
        public int getCount() {
            return (albumImages != null) ? albumImages.size() : 0;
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
        public View getView(int i, View view, ViewGroup parent) {
            AlbumViewHolder holder = null;
            // A new cell is inflated and styled once, and a recycled cell takes its holder back
            // from the tag.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                view = inflater.inflate(R.layout.layout_album_detail_user, parent, false);
                holder = new AlbumViewHolder();
                holder.albumImage = (ImageView) view.findViewById(R.id.imgAlbumImage);

                holder.staffNameText = (TextView) view.findViewById(R.id.tvStaffName);
                holder.staffNameText.setVisibility(View.VISIBLE);

                holder.albumNameText = (TextView) view.findViewById(R.id.tvAlbumName);
                holder.albumNameText.setTextColor(getResources().getColor(R.color.BLACK));
                holder.albumNameText.setTypeface(null, Typeface.NORMAL);
                holder.albumNameText.setTextSize(DialogUtils.getTextSizeSp(16));
                view.setTag(holder);
            } else {
                holder = (AlbumViewHolder) view.getTag();
            }
            // Resets to the default picture first, so a recycled cell never shows the previous
            // image.
            holder.albumImage.setImageResource(R.drawable.album_default);
            // With no url, the tag is left as it was. A path under FileUtils.TAKEN_PHOTOS_DIR is
            // used as it is; any other path gets the server prefix.
            if (!StringUtils.isEmpty(albumImages.get(i).imageUrl)) {
                if (albumImages.get(i).imageUrl.contains(FileUtils.TAKEN_PHOTOS_DIR)) {
                    holder.albumImage.setTag(albumImages.get(i).imageUrl);
                } else {
                    holder.albumImage.setTag("http://server.example:8080/images" + albumImages.get(i).imageUrl);
                }
            }

            // Shows "staffCode - staffName" above the album name.
            holder.staffNameText.setText(albumImages.get(i).staffCode
                    + " - " + albumImages.get(i).staffName);
            holder.albumNameText.setText(albumImages.get(i).albumName);
            // Reaching the last loaded cell triggers the next page. loadedImageCount is the total
            // held in the list, so with 40 images loaded the request goes out when cell 39 is
            // drawn. Rebinding that cell while that page is on its way does nothing, as
            // loadMoreImages waits for its reply.
            if (i == loadedImageCount - 1) {
                SearchImageFragment.this.loadMoreImages();
            }

            return view;
        }
    }

}
