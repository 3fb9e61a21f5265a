/*
 * Shows a paged, sortable table of customer photo records for a supervisor, filtered by shop,
 * staff, display program, route weekday, customer code and a date range. On first display it asks
 * for the filter lists with request 455. That response fills the spinners and then asks for page
 * one of the image list with request 293, whose response replaces or refills imageList and redraws
 * the table. Search, paging, sorting and shop changes each end in requestImageList, which sends
 * the filter state kept in fields such as shopId, staffId, displayProgramId, linePosition and the
 * query dates. Row taps open customer detail or the customer's album and set needRefresh, so the
 * next refreshTable after a page was shown returns to page one.
 */
package com.jalrolix.dmscore.album2;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.ImageItem;
import com.jalrolix.dmscore.model.report.ImageListData;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.ColumnBuilder;
import com.jalrolix.dmscore.view.control.table.ColumnSortController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.dmscore.view.control.table.TableColumn;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.Date;
import java.util.regex.Pattern;

/**
 * Acts as its own listener for table rows, paging, spinners, buttons, date-field touches, the date
 * picker and column sorting, so every callback below reads and writes the same instance fields.
 */
public class SupervisorImageListFragment extends BaseFragment
        implements ItemClickListener, RowListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener, ColumnSortController.SortListener {
    /**
     * Menu action ids. MENU_CUSTOMER and MENU_ROUTE are handled in onItemAction, and MENU_PICTURE
     * and MENU_CUSTOMER are the ids that addMenuItems registers.
     */
    private static final int MENU_CUSTOMER = 15;

    private static final int MENU_PICTURE = 17;

    private static final int MENU_ROUTE = 18;
    /**
     * Threshold for pageIndex in refreshTable. Any value at or below it, including the initial -1,
     * means no page has been shown yet, so paging is recomputed from the first page.
     */
    public static final int DEFAULT_VALUE = 0;

    private Spinner shopSpinner;
    /**
     * Index into weekdayNames of the chosen route day. Position 0 is the All entry, which
     * getDayCode turns into an empty line value.
     */
    private int linePosition;
    /**
     * Index into responseData.programList after setupProgramSpinner has put the All entry at 0, so
     * 0 means no program filter.
     */
    private int programPosition;
    /**
     * Id sent as the staff filter. It is null after readSearchInputs, or empty after resetSearch,
     * when the All entry at position 0 is chosen.
     */
    private String staffId;
    private String[] staffNames;
    private String[] programNames;
    private VNMEditTextClearable cusCodeInput;

    private Button searchButton;
    private DMSTableView tableView;
    private Spinner staffSpinner;
    private Spinner programSpinner;
    private Spinner lineSpinner;
    /**
     * Adapters are kept in fields so onCreateView can reattach them, with their saved positions,
     * when the view is rebuilt without a new request.
     */
    StringSpinnerAdapter lineAdapter;
    StringSpinnerAdapter shopAdapter;
    StringSpinnerAdapter staffAdapter;
    StringSpinnerAdapter programAdapter;
    private VNMEditTextClearable fromDateInput;
    private VNMEditTextClearable toDateInput;
    /**
     * Trimmed date texts read from the inputs. savedFromDate and savedToDate keep the values
     * copied when a search runs, and they go to the album screen only while isSearch is true.
     */
    private String fromDate;
    private String toDate;
    private String savedFromDate;
    private String savedToDate;
    /**
     * Set by a search with non-default filters. Moving the staff or program spinner to a different
     * position clears it, as does a search back to all-default filters.
     */
    private boolean isSearch;
    private String displayProgramId;
    private Button reInputButton;
    private String staffOwnerId;
    private String defaultShopId;
    /**
     * Set to 1 for the from-date field and 2 for the to-date field in onTouch before the picker
     * opens; onDateSelected reads it to know which field to fill.
     */
    private int dateTarget;
    /**
     * True when the arguments carried a staff id. In that mode onResume adds no menu bar, and
     * openCustomerDetail passes the flag as FROM.
     */
    private boolean isShopMode;

    /**
     * Current page of rows plus the total count used for paging. Each 293 response either replaces
     * this object or refills its items.
     */
    public ImageListData imageList = new ImageListData();

    /**
     * Set when a row opens another screen. The next refreshTable with a page already shown resets
     * to page one and requests it again.
     */
    boolean needRefresh = false;
    /**
     * Page last shown or requested. It stays at -1 until the table has been paged once, and
     * searches and shop or route changes put it back to -1.
     */
    private int pageIndex = -1;

    /**
     * Page numbers are one-based, matching the row numbering formula in refreshTable.
     */
    private final static int FIRST_PAGE = 1;
    private final static int SECOND_PAGE = 2;

    /**
     * Set once broadcast 169 has reset this screen. From then on, every shop change re-requests
     * the filter lists.
     */
    private boolean wasVisible = false;
    private String cusCode = "";

    /**
     * When true, the next 293 response is copied into the existing imageList.items instead of
     * replacing imageList, so the earlier total keeps driving paging.
     */
    private boolean appendResults = false;
    /**
     * Dates sent to the server in yyyy-MM-dd form. Empty strings are sent as they are after a
     * reset or a search with default filters.
     */
    private String fromDateQuery = "";
    private String toDateQuery = "";
    /**
     * True until the first shop selection is handled, and again after resetSearch. While true,
     * reloadSpinners rebuilds the shop spinner and a shop selection does not re-request the filter
     * lists.
     */
    private boolean requestFirst = true;

    /**
     * Filter lists from request 455. The setup methods insert an All entry at index 0 of the staff
     * and program lists, so those spinner positions index the lists directly.
     */
    ReportFilterLists responseData = new ReportFilterLists();
    /**
     * -1 means no position recorded yet. shopPosition is assigned only in readSearchInputs, while
     * staffPosition also follows the staff spinner setup, shop changes and resets.
     */
    private int staffPosition = -1;
    private int shopPosition = -1;

    /**
     * Shop id sent with both requests. It starts from defaultShopId in onCreateView and then
     * follows the shop spinner.
     */
    private String shopId = "";

    /**
     * Labels for the route spinner. Index 0 is All and 1 to 7 run Monday to Sunday, and getDayCode
     * maps a label back to the code the request needs.
     */
    private String[] weekdayNames = {StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_MONDAY),
            StringUtils.getString(R.string.TEXT_TUESDAY), StringUtils.getString(R.string.TEXT_WEDNESDAY),
            StringUtils.getString(R.string.TEXT_THURSDAY), StringUtils.getString(R.string.TEXT_FRIDAY),
            StringUtils.getString(R.string.TEXT_SATURDAY), StringUtils.getString(R.string.TEXT_SUNDAY)};

    /**
     * Packs the customer, date range, program, shop and optional staff into the arguments of
     * screen 294. Without an active search it sends the two-days-ago-to-today range instead of the
     * saved dates. Because programList holds the All entry at 0, programPosition 0 sends
     * programCode "-1", the id setupProgramSpinner gives that entry.
     */
    private void startAlbumActivity(final Customer cus, PhotoAlbum albumInfoImage, ReportFilterLists.DashboardItem staffItem) {
        Bundle arg = new Bundle();
        arg.putString("cusID", cus.getCustomerIdAsString());
        arg.putString("cusName", cus.getCustomerName());
        arg.putString("cusCode", cus.getCustomerCode());
        if (isSearch) {
            arg.putString("FROM_DATE", savedFromDate);
            arg.putString("TO_DATE", savedToDate);
        } else {
            arg.putString("FROM_DATE", DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
            arg.putString("TO_DATE", DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
        }

        if (responseData.programList.size() > 0) {
            arg.putString("programCode", "" + responseData.programList.get(programPosition).id);
        } else {
            arg.putString("programCode", "");
        }
        PhotoAlbum albumInfo = albumInfoImage;
        arg.putSerializable("album_info", albumInfo);
        arg.putString("shopId", shopId);
        // staffItem is null when the staff spinner is on All, so in that case no staff keys are
        // added.
        if (staffItem != null) {
            arg.putString("staffId", String.valueOf(staffItem.id));
            arg.putString("staffName", staffItem.name);
            arg.putString("staffCode", staffItem.code);
        }
        switchFragment(arg, 294, ScreenNavigator.getInstance());
    }

    /**
     * Opens screen 148 with the customer, routing and cycle ids, the owner staff id, and the
     * programs of the current image list wrapped in a ComboboxData. staffId is added only when it
     * is non-null.
     */
    private void openCustomerDetail(Customer cus, String staffId, long routingId, long cycleId) {
        Bundle arg = new Bundle();
        arg.putSerializable("customerDTO", cus);
        arg.putBoolean("FROM", isShopMode);
        arg.putString("shopId", shopId);
        arg.putLong("routingId", routingId);
        arg.putLong("cycleId", cycleId);
        // The detail screen gets the programs carried by the image list response, not the entries
        // of the program spinner.
        ComboboxData displayProgramModel = new ComboboxData();
        displayProgramModel.setPrograms(imageList.programs);
        arg.putSerializable("displayProgrameModel", displayProgramModel);
        arg.putString("staffOwnerId", staffOwnerId);
        if (staffId != null) {
            arg.putString("staffId", staffId);
        }
        switchFragment(arg, 148,
                ScreenNavigator.getInstance());
    }

    /**
     * Names the album after the selected program and copies its id. Album type 4 is set only when
     * that program has a code, so with All selected (empty code, id -1) the type is not set here.
     */
    private PhotoAlbum buildAlbumInfo(ImageItem image) {
        PhotoAlbum info = new PhotoAlbum();
        if (responseData.programList.size() > 0) {
            info.setAlbumName(responseData.programList.get(programPosition).name);
            info.setDisplayProgramId(responseData.programList.get(programPosition).id);
            if (!StringUtils.isNullOrEmpty(responseData.programList.get(programPosition).code)) {
                info.setAlbumType(4);
            }
        }
        info.setImageCount(image.imageCount);
        return info;
    }


    /**
     * Copies from a table row only the fields that the detail and album screens read into a new
     * Customer.
     */
    private Customer toCustomerDto(ImageItem image) {
        Customer customer = new Customer();
        customer.customerId = image.customerId;
        customer.customerCode = image.customerCode;
        customer.customerName = image.customerName;
        customer.setHouseNumber(image.houseNumber);
        customer.setStreet(image.street);
        customer.setShortCode(image.shortCode);
        customer.setAddress(image.address);
        return customer;
    }

    /**
     * Builds a map for four view columns and binds it to the table with this fragment as listener.
     * The local SparseArray named tableView shadows the field of the same name, and the field is
     * the view being bound.
     */
    private void setupTable(View view) {
        // view column -> sort id
        SparseArray<TableColumn> tableView = new ColumnBuilder()
                .addColumn(2, 1)
                .addColumn(3, 2)
                .addColumn(5, 36)
                .addColumn(7, 33)
                .build();
        bindTableWithSparse(this.tableView, new ImageRowItem(activity), tableView, this);
    }

    /**
     * Adds the picture and customer entries to the menu bar. onResume calls it only outside shop
     * mode.
     */
    private void addMenuItems() {
        onMenuItemsAdded(ScreenCode.GSNPP_DSHINHANH,
                new MenuItem(R.string.TEXT_PICTURE,
                        R.drawable.menu_picture_icon, MENU_PICTURE,
                        ScreenCode.GSNPP_DSHINHANH),
                new MenuItem(R.string.TEXT_CUSTOMER,
                        R.drawable.menu_customer_icon, MENU_CUSTOMER,
                        ScreenCode.GSNPP_DSKHACHHANG, 4));
    }

    /**
     * Builds program labels as code - name, or whichever of the two is non-empty, or an empty
     * string. With no programs it installs an empty adapter and clears the table instead.
     */
    private void setupProgramSpinner() {
        if (responseData.programList != null && responseData.programList.size() > 0) {
            programNames = new String[responseData.programList.size() + 1];
            DisplayProgram displayProgramModel = new DisplayProgram();
            displayProgramModel.setData(-1L, StringUtils.getString(R.string.TEXT_ALL), "");
            // Mutates the shared response list: after this insert, programNames and programList
            // both hold size+1 entries, and every later lookup by spinner position relies on the
            // shift.
            responseData.programList.add(0, displayProgramModel);
            int i = 0;
            for (DisplayProgram displayProgram : responseData.programList) {
                if (!StringUtils.isNullOrEmpty(displayProgram.code) && !StringUtils.isNullOrEmpty(displayProgram.name)) {
                    programNames[i] = displayProgram.code + " - " + displayProgram.name;
                } else if (StringUtils.isNullOrEmpty(displayProgram.code) && !StringUtils.isNullOrEmpty(displayProgram.name)) {
                    programNames[i] = displayProgram.name;
                } else if (!StringUtils.isNullOrEmpty(displayProgram.code) && StringUtils.isNullOrEmpty(displayProgram.name)) {
                    programNames[i] = displayProgram.code;
                } else {
                    programNames[i] = "";
                }
                i++;
            }
            programAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, programNames);
            programSpinner.setAdapter(programAdapter);
            // Restores the last chosen position and reads back what the spinner actually selected.
            // displayProgramId is set only for a real program, at a position above 0.
            programSpinner.setSelection(programPosition);
            programPosition = programSpinner.getSelectedItemPosition();
            if (programSpinner.getSelectedItemPosition() > 0) {
                displayProgramId = String.valueOf(responseData.programList.get(programSpinner.getSelectedItemPosition()).id);
            }


        } else {
            programAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                    new String[0]);
            programSpinner.setAdapter(programAdapter);
            //view clear
            imageList.total = 0;
            imageList.items.clear();
            refreshTable();
        }
    }

    /**
     * Unlike the staff and program lists, the shop list gets no All entry, so spinner positions
     * equal shopList indexes. For example, a shop with code S1 and an empty name is labelled S1.
     */
    private void setupShopSpinner() {
        if (responseData.shopList != null && responseData.shopList.size() > 0) {
            String[] shop = new String[responseData.shopList.size()];
            int i = 0;
            for (ShopTable shopTable : responseData.shopList) {
                if (!StringUtils.isNullOrEmpty(shopTable.shopCode) && !StringUtils.isNullOrEmpty(shopTable.shopName)) {
                    shop[i] = shopTable.shopCode + " - " + shopTable.shopName;
                } else if (StringUtils.isNullOrEmpty(shopTable.shopCode) && !StringUtils.isNullOrEmpty(shopTable.shopName)) {
                    shop[i] = shopTable.shopName;
                } else if (!StringUtils.isNullOrEmpty(shopTable.shopCode) && StringUtils.isNullOrEmpty(shopTable.shopName)) {
                    shop[i] = shopTable.shopCode;
                } else {
                    shop[i] = "";
                }
                i++;
            }
            shopAdapter = new StringSpinnerAdapter(this.activity,
                    R.layout.simple_spinner_item, shop);
            shopSpinner.setAdapter(shopAdapter);
//set selection after add adapter
            if (shopPosition < 0) {
                shopSpinner.setSelection(0);
            } else {
                shopSpinner.setSelection(shopPosition);
            }
            // shopId follows whichever shop ended up selected after the adapter was set.
            if (shopSpinner.getSelectedItemPosition() != -1) {
                shopId = String.valueOf(responseData.shopList.get(shopSpinner.getSelectedItemPosition()).shopId);
            }

        } else {
            shopAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    new String[0]);
            shopSpinner.setAdapter(shopAdapter);
            //view clear
            imageList.total = 0;
            imageList.items.clear();
            refreshTable();
        }
    }

    /**
     * Uses the same layout as setupProgramSpinner: an All item with id -1 goes in at index 0,
     * making staffNames one longer than the list the server sent. The new ReportFilterLists here
     * only serves to create that item through newItem.
     */
    private void setupStaffSpinner() {
        if (responseData.staffList != null && responseData.staffList.size() > 0) {
            staffNames = new String[responseData.staffList.size() + 1];
            ReportFilterLists customer = new ReportFilterLists();
            ReportFilterLists.DashboardItem displayProgramModel = customer.newItem();
            displayProgramModel.setData(-1L, StringUtils.getString(R.string.TEXT_ALL), "");
            responseData.staffList.add(0, displayProgramModel);
            int i = 0;
            for (ReportFilterLists.DashboardItem displayProgram : responseData.staffList) {
                if (!StringUtils.isNullOrEmpty(displayProgram.code) && !StringUtils.isNullOrEmpty(displayProgram.name)) {
                    staffNames[i] = displayProgram.code + " - " + displayProgram.name;
                } else if (StringUtils.isNullOrEmpty(displayProgram.code) && !StringUtils.isNullOrEmpty(displayProgram.name)) {
                    staffNames[i] = displayProgram.name;
                } else if (!StringUtils.isNullOrEmpty(displayProgram.code) && StringUtils.isNullOrEmpty(displayProgram.name)) {
                    staffNames[i] = displayProgram.code;
                } else {
                    staffNames[i] = "";
                }
                i++;
            }
            staffAdapter = new StringSpinnerAdapter(activity,
                    R.layout.simple_spinner_item, staffNames);
            staffSpinner.setAdapter(staffAdapter);
            // staffPosition is -1 on first load or after a shop change, and 0 after a reset. The
            // selection is read back so the field matches the spinner.
            staffSpinner.setSelection(staffPosition);
            staffPosition = staffSpinner.getSelectedItemPosition();
            if (staffSpinner.getSelectedItemPosition() > 0) {
                staffId = String.valueOf(responseData.staffList.get(staffSpinner.getSelectedItemPosition()).id);
            }
        } else {
            staffAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                    new String[0]);
            staffSpinner.setAdapter(staffAdapter);
            //view clear
            imageList.total = 0;
            imageList.items.clear();
            refreshTable();
        }

    }

    /**
     * Runs after each non-null 455 response. The shop spinner is rebuilt only while requestFirst
     * is true, so a re-request caused by a shop change keeps the shop list and its selection.
     * Staff and program are always rebuilt, then page one is requested.
     */
    private void reloadSpinners() {
        if (requestFirst) {
            setupShopSpinner();
        }
        setupStaffSpinner();
        setupProgramSpinner();
        requestImageList(FIRST_PAGE);
    }

    /**
     * Copies every filter control into the fields that requestImageList sends. savedFromDate and
     * savedToDate receive the dates from before this read, and onClick copies them again after it
     * requests.
     */
    private void readSearchInputs() {
        appendResults = false;
        cusCode = cusCodeInput.getText().toString().trim();
        savedFromDate = fromDate;
        savedToDate = toDate;
        // pageIndex -1 makes the next refreshTable call updatePaging and start from page one.
        pageIndex = -1;
        tableView.getPagingControl().totalPages = -1;
        programPosition = programSpinner.getSelectedItemPosition();
        linePosition = lineSpinner.getSelectedItemPosition();
        staffPosition = staffSpinner.getSelectedItemPosition();

        shopPosition = shopSpinner.getSelectedItemPosition();
        if (responseData.shopList != null && responseData.shopList.size() > 0) {
            shopId = String.valueOf(responseData.shopList.get(shopSpinner.getSelectedItemPosition()).shopId);
        }

        // Both ids are cleared first, so an All selection at position 0 sends null rather than an
        // id from an earlier search.
        displayProgramId = null;
        staffId = null;
        if (programSpinner.getSelectedItemPosition() > 0) {
            displayProgramId = String.valueOf(responseData.programList.get(programPosition).id);
        }
        if (staffSpinner.getSelectedItemPosition() > 0) {
            staffId = String.valueOf(responseData.staffList.get(staffSpinner.getSelectedItemPosition()).id);
        }
        // Each non-empty date must match the pattern from TEXT_DATE_TIME_PATTERN and parse before
        // it becomes a yyyy-MM-dd query value. On failure a message is shown and the method
        // returns, so the to-date is left at its earlier value when the from-date fails.
        String dateFormatPatten = StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN);
        Pattern pattern = Pattern.compile(dateFormatPatten);

        if (!StringUtils.isNullOrEmpty(fromDateInput.getText().toString())) {
            fromDate = fromDateInput.getText().toString().trim();
            if (pattern.matcher(fromDate).matches()) {
                try {
                    fromDateQuery = StringUtils.formatDate(StringUtils.parseDate(fromDate, ""), "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            // An empty field clears both the display value and the query value, so an empty string
            // is sent for that side.
            fromDate = "";
            fromDateQuery = "";
        }

        if (!StringUtils.isNullOrEmpty(toDateInput.getText().toString())) {
            toDate = toDateInput.getText().toString().trim();
            if (pattern.matcher(toDate).matches()) {
                try {
                    toDateQuery = StringUtils.formatDate(StringUtils.parseDate(toDate, ""), "yyyy-MM-dd");
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                    activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            } else {
                activity.showMessage(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            toDate = "";
            toDateQuery = "";
        }
    }

    /**
     * Finds each filter control through ViewAccessController, which returns the view for the given
     * id and action code. Role type 2 loads the GSNPP_DSHINHANH config and role types 3, 7, 0 and
     * 9 load TBHV_DSHINHANH. Only these branches assign the filter fields, and the binding calls
     * after them need them, so the role must be one of these values.
     */
    private void initViews(View view) {
        if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_DSHINHANH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.lnSearch,
                    ActionCode.GSNPP_DSHINHANH_TIMKIEM);
            cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view,
                    R.id.edCusCode, ActionCode.GSNPP_DSHINHANH_MATENKH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvCusCode, ActionCode.GSNPP_DSHINHANH_MATENKH);
            staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spNVBH,
                    ActionCode.GSNPP_DSHINHANH_NHANVIEN);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvStaff, ActionCode.GSNPP_DSHINHANH_NHANVIEN);
            programSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spPrograme,
                    ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvPrograme, ActionCode.GSNPP_DSHINHANH_CHUONGTRINH);
            lineSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spLine,
                    ActionCode.GSNPP_DSHINHANH_TUYEN);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvLine, ActionCode.GSNPP_DSHINHANH_TUYEN);
            lineAdapter = new StringSpinnerAdapter(this.activity,
                    R.layout.simple_spinner_item, weekdayNames);
            lineSpinner.setAdapter(lineAdapter);
            lineSpinner.setSelection(linePosition);
            searchButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btSearch,
                    ActionCode.GSNPP_DSHINHANH_TIMKIEM);
            reInputButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btReInput,
                    ActionCode.GSNPP_DSHINHANH_NHAPLAI);
            fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(view, R.id.edFromDate,
                    ActionCode.GSNPP_DSHINHANH_TUNGAY, 0);
            toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneEditableView(view, R.id.edToDate,
                    ActionCode.GSNPP_DSHINHANH_DENNGAY, 0);

            ViewAccessController.getInstance().setupGoneView(view, R.id.tvFromeDate, ActionCode.GSNPP_DSHINHANH_TUNGAY);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvCrossLine, ActionCode.GSNPP_DSHINHANH_DENNGAY);
        } else if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 3
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 7
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 0
                || GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 9) {
            ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_DSHINHANH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.lnSearch,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TIMKIEM);
            cusCodeInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view,
                    R.id.edCusCode, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_MATENKH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvCusCode,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_MATENKH);
            staffSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spNVBH,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_NHANVIEN);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvStaff,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_NHANVIEN);
            programSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spPrograme,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_CHUONGTRINH);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvPrograme,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_CHUONGTRINH);
            lineSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spLine,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TUYEN);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvLine, ActionCode.GSNPP_DSHINHANH_TUYEN);
            lineAdapter = new StringSpinnerAdapter(this.activity,
                    R.layout.simple_spinner_item, weekdayNames);
            lineSpinner.setAdapter(lineAdapter);
            lineSpinner.setSelection(linePosition);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvLine,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TUYEN);
            searchButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btSearch,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TIMKIEM);
            reInputButton = (Button) ViewAccessController.getInstance().setupGoneView(view, R.id.btReInput,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_NHAPLAI);
            fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.edFromDate,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TUNGAY);
            toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupGoneView(view, R.id.edToDate,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_DENNGAY);

            ViewAccessController.getInstance().setupGoneView(view, R.id.tvFromeDate,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_TUNGAY);
            ViewAccessController.getInstance().setupGoneView(view, R.id.tvCrossLine,
                    ActionCode.TBHV_HINHANH_DANHSACHHINHANH_GS_DENNGAY);
        }

        ViewAccessController.getInstance().bindSpinnerSelection(staffSpinner, this);
        ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);
        ViewAccessController.getInstance().bindSpinnerSelection(lineSpinner, this);

        ViewAccessController.getInstance().bindClickListener(searchButton, this);
        ViewAccessController.getInstance().bindClickListener(reInputButton, this);

        ViewAccessController.getInstance().bindTouchListener(fromDateInput, this);
        ViewAccessController.getInstance().bindTouchListener(toDateInput, this);

        fromDateInput.setTouchEnabled(false);
        toDateInput.setTouchEnabled(false);

        // The default range runs from two days ago to today in display format. The same expression
        // is used in resetSearch, resetFilters, onClick and onItemAction, so all of them must stay
        // in step.
        fromDateInput.setText(DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
        toDateInput.setText(DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
        // The table field is assigned here, so setupTable and refreshTable must run after
        // initViews.
        this.tableView = (DMSTableView) view.findViewById(R.id.tbCusList);
        tableView.setListener(this);

        // The shop controls use GSNPP action codes for every role.
        ViewAccessController.getInstance().setupGoneView(view, R.id.lnSearch,
                ActionCode.GSNPP_DSHINHANH_DSDONVI);
        shopSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spShop,
                ActionCode.GSNPP_DSHINHANH_DSDONVI);
        ViewAccessController.getInstance().bindSpinnerSelection(shopSpinner, this);

        ViewAccessController.getInstance().setupGoneView(view, R.id.tvShop, ActionCode.GSNPP_DSHINHANH_DSDONVI);

    }

    /**
     * Rebuilds the visible rows from imageList. With no page shown yet it recomputes paging from
     * the total and takes the current page. With needRefresh set it jumps back to page one and
     * requests it again in append mode, while still drawing the rows it holds now. Otherwise it
     * restores pageIndex on the paging control.
     */
    private void refreshTable() {
        tableView.clearRows();

        if (this.pageIndex <= DEFAULT_VALUE) {
            tableView.updatePaging(imageList.total, FIRST_PAGE);
            this.pageIndex = tableView.getPagingControl().getCurrentPage();
        } else {
            if (needRefresh) {
                needRefresh = false;
                tableView.updatePaging(imageList.total, FIRST_PAGE);
                this.pageIndex = FIRST_PAGE;
                imageList.items.clear();
                appendResults = true;
                requestImageList(FIRST_PAGE);
            } else {
                tableView.getPagingControl().setCurrentPage(this.pageIndex);
            }
        }
        // Row numbers continue across pages at ten rows per page: page 3 starts at (3 - 1) * 10 +
        // 1 = 21.
        int i = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        if (imageList.items.size() > 0) {
            for (int j = 0, size = imageList.items.size(); j < size; j++, i++) {
                ImageRowItem row = new ImageRowItem(activity);
                row.render(i, imageList.items.get(j));
                row.setListener(this);
                tableView.addRow(row);
            }
        } else {
            tableView.showEmptyView();
        }
    }

    /**
     * Returns every filter to its start state. This includes requestFirst, so the next 455
     * response rebuilds the shop spinner, and the default date range. Query dates are cleared, so
     * the next request sends empty dates.
     */
    private void resetSearch() {
        isSearch = false;
        linePosition = 0;
        staffId = "";
        staffPosition = 0;
        programPosition = 0;
        cusCode = "";
        displayProgramId = "";
        pageIndex = -1;
        requestFirst = true;
        shopId = defaultShopId;
        resetFilters();

        fromDate = DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils.getDisplayDateFormat().toPattern());
        toDate = DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils.getDisplayDateFormat().toPattern());
        fromDateQuery = "";
        toDateQuery = "";
        appendResults = false;
    }

    /**
     * Resets only the controls. The fields that requests send change later, when a search or the
     * spinner callbacks read them again.
     */
    private void resetFilters() {
        fromDateInput.setText(DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
        toDateInput.setText(DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils.getDisplayDateFormat().toPattern()));
        lineSpinner.setSelection(0);
        programSpinner.setSelection(0);
        staffSpinner.setSelection(0);
        shopSpinner.setSelection(0);
        cusCodeInput.setText("");
    }

    /**
     * goi api lay danh sach hinh anh
     *
     * @param page trang so may cua danh sach
     */
    private void requestImageList(int page) {
        // Reuses a progress dialog that is already showing instead of opening a second one.
        if (!activity.isShowingProgress()) {
            activity.showProgressDialog();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        if (!StringUtils.isNullOrEmpty(cusCode)) {
            bundle.putString("cusCode", cusCode);
        }
        // linePosition indexes weekdayNames; position 0 is All, which gives an empty line through
        // getDayCode.
        if (weekdayNames != null && linePosition < weekdayNames.length) {
            bundle.putString("line", getDayCode(weekdayNames[linePosition]));
        } else {
            bundle.putString("line", "");
        }
        bundle.putString("displayProgramId", displayProgramId);
        bundle.putString("staffOwnerId", String.valueOf(staffOwnerId));
        bundle.putString("FROM_DATE", fromDateQuery);
        bundle.putString("TO_DATE", toDateQuery);

        bundle.putBoolean("isSearch", isSearch);
        bundle.putString("shopId", shopId);
        bundle.putString("staffId", staffId);
        // The staff id list goes in its string form, built by concatenation.
        bundle.putString("lstStaffId", "" + responseData.staffIdList);
        // The table's current sort state goes with every page request, so paging keeps the chosen
        // order.
        bundle.putSerializable("sortData", tableView.getSortState());
        sendRequest(bundle, 293,
                ScreenNavigator.getInstance());
    }

    /**
     * The arguments must be set before attach, because onAttach reads staffId and shopId from
     * them.
     */
    public static SupervisorImageListFragment newInstance(Bundle info) {
        SupervisorImageListFragment f = new SupervisorImageListFragment();
        f.setArguments(info);
        return f;
    }

    /**
     * Asks for the shop, staff and program lists with request 455, passing the current
     * responseData and requestFirst. The response replaces responseData.
     */
    private void requestSupervisorData() {
        activity.showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", responseData);
        bundle.putString("shopId", shopId);
        bundle.putString("staffOwnerId", staffOwnerId);
        bundle.putBoolean("order", true);
        bundle.putBoolean("isAll", true);
        bundle.putBoolean("isRequestFirst", requestFirst);
        bundle.putBoolean("isStaffOwnerId", false);
        sendRequest(bundle, 455,
                ScreenNavigator.getInstance());
    }


    /**
     * Maps a displayed weekday label to its request code string; All and any unmatched label give
     * an empty string. Labels are compared for equality with the current string resources, so
     * weekdayNames must be built from those same resources.
     */
    private String getDayCode(String day) {
        String line = "";
        if (day.equals(StringUtils.getString(R.string.TEXT_MONDAY))) {
            line = StringUtils.getString(R.string.TEXT_MONDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_TUESDAY))) {
            line = StringUtils.getString(R.string.TEXT_TUESDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_WEDNESDAY))) {
            line = StringUtils.getString(R.string.TEXT_WEDNESDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_THURSDAY))) {
            line = StringUtils.getString(R.string.TEXT_THUSDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_FRIDAY))) {
            line = StringUtils.getString(R.string.TEXT_FRIDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_SATURDAY))) {
            line = StringUtils.getString(R.string.TEXT_SATURDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_SUNDAY))) {
            line = StringUtils.getString(R.string.TEXT_SUNDAY_);
        } else if (day.equals(StringUtils.getString(R.string.TEXT_ALL))) {
            line = "";
        }
        return line;
    }

    /**
     * Closes the progress dialog before the base handling, for every response routed here.
     */
    @Override
    public void handleResponse(ResponseEvent event) {
        activity.closeProgressDialog();

        super.handleResponse(event);
    }

    /**
     * Request 455 fills the spinners, which in turn requests page one, and request 293 installs
     * the image page. The dialog is closed again after the switch, which covers every branch.
     */
    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getActionEvent().requestCode) {
            case 455:
                responseData = (ReportFilterLists) event.getModelData();
                if (responseData != null) {
                    reloadSpinners();
                } else {
                    //view clear
                    imageList.total = 0;
                    imageList.items.clear();
                    refreshTable();
                }
                break;
            case 293: {
                ImageListData imageListLatest = (ImageListData) event.getModelData();
                // In append mode the existing ImageListData object is kept and only its items are
                // swapped, so the total from an earlier full response keeps driving paging.
                if (appendResults) {
                    imageList.items.clear();
                    imageList.items.addAll(imageListLatest.items);
                } else {
                    imageList = imageListLatest;
                }

                refreshTable();

                activity.closeProgressDialog();
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
        activity.closeProgressDialog();
    }

    /**
     * Control 0 is the action value passed to the date-error dialogs in onClick and
     * onDateSelected. It puts both date fields back to the default range and syncs fromDate and
     * toDate with them.
     */
    @Override
    public void onItemAction(int control, View view, Object data) {
        switch (control) {
            case 0:
                fromDateInput.setText(DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils.getDisplayDateFormat().toPattern()));
                toDateInput.setText(DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils.getDisplayDateFormat().toPattern()));

                fromDate = fromDateInput.getText().toString();
                toDate = toDateInput.getText().toString();
                break;
            case MENU_CUSTOMER:
                //Chuyen toi trang danh sach khach hang
                switchFragment(null, 196,
                        ScreenNavigator.getInstance());
                break;
            case MENU_ROUTE:
                //Chuyen toi trang man hinh tuyen
                switchFragment(null, 306, ScreenNavigator.getInstance());
                break;
            default:
                super.onItemAction(control, view, data);
                break;
        }
    }

    /**
     * Broadcast 169 restarts the screen only while it is visible: filters are reset, requestFirst
     * goes back to true and the filter lists are fetched again. wasVisible then stays true.
     */
    @Override
    public void onBroadcastReceived(int action, Bundle data) {
        switch (action) {
            case 169:
                if (isVisible()) {
                    DialogUtils.hideKeyboard(activity);
                    this.wasVisible = true;
                    resetSearch();
                    requestSupervisorData();
                }
                break;
            default:
                super.onBroadcastReceived(action, data);
                break;
        }
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        PhotoAlbum albumInfoImage;
        Customer customer;
        ReportFilterLists.DashboardItem item = null;
        ImageItem imageItem;
        switch (action) {
            // ACTION_CUSTOMER opens customer detail and ACTION_ALBUM opens the album. Both set needRefresh so
            // the table goes back to page one on return.
            case ImageRowItem.ACTION_CUSTOMER:
                //vao man hinh chi tiet
                needRefresh = true;
                imageItem = (ImageItem) data;
                customer = toCustomerDto(imageItem);
                // Takes the staff id from the row itself, not from the staff spinner.
                String staffId = "" + imageItem.staffId;
                openCustomerDetail(customer, staffId, imageItem.routingId, imageItem.cycleId);
                break;
            case ImageRowItem.ACTION_ALBUM:
                needRefresh = true;
                imageItem = (ImageItem) data;
                customer = toCustomerDto(imageItem);
                albumInfoImage = buildAlbumInfo(imageItem);
                // Position 0 of staffList is the All entry, so a staff item is passed only for a
                // real staff selection.
                if (staffPosition > 0) {
                    item = responseData.staffList.get(staffPosition);
                }
                startAlbumActivity(customer, albumInfoImage, item);
                break;
            default:
        }

    }

    /**
     * Requests the page held in pageIndex again, and requestImageList reads the new sort state
     * from the table. appendResults is left as it was.
     */
    @Override
    public void onSort(DMSTableView control, SortState state) {
        requestImageList(pageIndex);
    }

    /**
     * The table itself reports paging here, when row equals tableView. The new page is requested
     * in append mode, so the response only refills items and the earlier total stays.
     */
    @Override
    public void onRowClick(View row, Object cusItem) {
        if (row == tableView) {
            pageIndex = tableView.getPagingControl().getCurrentPage();
            appendResults = true;
            requestImageList(pageIndex);
        }
    }

    /**
     * Without a staffId argument, the logged-in user's staff id and shop become the owner and the
     * default shop. With one, shop mode is on and the default shop comes from the arguments.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        staffOwnerId = getArguments().getString("staffId");
        if (StringUtils.isNullOrEmpty(staffOwnerId)) {
            staffOwnerId = String
                    .valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId());
            defaultShopId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
        } else {
            isShopMode = true;
            defaultShopId = getArguments().getString("shopId");
        }
    }

    /**
     * After reading inputs, a search whose filters all equal the defaults (no program, no customer
     * code, default dates, route All, no staff) re-requests only when a search was active, and
     * then with empty query dates. The shop is not part of that test. Otherwise the query dates go
     * to compareDate; a dialog is shown when it returns 1, and any other result runs a search from
     * page one with isSearch set.
     */
    @Override
    public void onClick(View v) {
        if (v == searchButton && imageList != null) {
            readSearchInputs();
            DialogUtils.hideKeyboard(activity);
            String fromDateDefault = DateUtils.formatDate(DateUtils.getDateByOffset(-2),
                    DateUtils.getDisplayDateFormat().toPattern());
            String toDateDefault = DateUtils.formatDate(DateUtils.removeTime(new Date()),
                    DateUtils.getDisplayDateFormat().toPattern());
            if (StringUtils.isNullOrEmpty(displayProgramId)
                    && StringUtils.isNullOrEmpty(cusCode) && fromDateDefault.equals(fromDate)
                    && toDateDefault.equals(toDate)
                    && linePosition == 0
                    && StringUtils.isNullOrEmpty(staffId)) {
                if (isSearch) {
                    isSearch = false;
                    // This branch rebuilds the dates in the input format rather than the display
                    // format, then copies them for the album screen.
                    this.fromDate = DateUtils.formatDate(DateUtils.getDateByOffset(-2), DateUtils
                            .getInputDateFormat().toPattern());
                    this.toDate = DateUtils.formatDate(DateUtils.removeTime(new Date()), DateUtils
                            .getInputDateFormat().toPattern());
                    this.fromDateQuery = "";
                    this.toDateQuery = "";
                    requestImageList(FIRST_PAGE);
                    savedFromDate = fromDate;
                    savedToDate = toDate;
                }
                isSearch = false;
            } else if (!StringUtils.isNullOrEmpty(fromDate)
                    && !StringUtils.isNullOrEmpty(toDate)
                    && DateUtils.compareDate(fromDateQuery, toDateQuery) == 1) {
                DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            } else {
                this.isSearch = true;
                requestImageList(FIRST_PAGE);
                savedFromDate = fromDate;
                savedToDate = toDate;
            }
        } else if (v == reInputButton) {
            // Re-input only resets the controls, and nothing is requested until the next search.
            resetFilters();
        }
    }

    /**
     * On first creation the shop filter starts from defaultShopId and the filter lists are
     * requested. When the view is rebuilt later, the adapters kept in fields are reattached at
     * their saved positions and the table is redrawn from imageList. refreshTable then requests
     * page one only if needRefresh is set and a page was shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup mainView = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_image_list, container,
                false);
        View v = super.onCreateView(inflater, mainView, savedInstanceState);
        hideHeader();
        activity.setTitleName(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_IMAGE_LIST));

        initViews(v);
        setupTable(v);
        if (requestFirst) {
            shopId = defaultShopId;
            requestSupervisorData();
        } else {
            shopSpinner.setAdapter(shopAdapter);
            shopSpinner.setSelection(shopPosition);

            programSpinner.setAdapter(programAdapter);
            programSpinner.setSelection(programPosition);

            staffSpinner.setAdapter(staffAdapter);
            staffSpinner.setSelection(staffPosition);

            lineSpinner.setAdapter(lineAdapter);
            lineSpinner.setSelection(linePosition);
            refreshTable();
        }

        return v;
    }

    /**
     * Passes on the picker's zero-based month unchanged; onDateSelected adds one.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        onDateSelected(day, month, year);
    }

    /**
     * Only a shop change sends a request. Staff and program changes clear isSearch and are read on
     * the next search, while a route change updates linePosition and pageIndex without requesting.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == shopSpinner) {
            // shopPosition changes only in readSearchInputs, so any selection that differs from
            // the last searched shop counts as a change. The first event after the shop spinner is
            // filled sets requestFirst false without a request, unless wasVisible is already set.
            if (shopPosition != shopSpinner.getSelectedItemPosition()) {
                linePosition = lineSpinner.getSelectedItemPosition();
                pageIndex = -1;
                staffPosition = -1;

                if (responseData.shopList.size() > shopSpinner.getSelectedItemPosition()) {
                    shopId = String.valueOf(responseData.shopList.get(shopSpinner.getSelectedItemPosition()).shopId);
                }

                if (wasVisible) {
                    requestFirst = false;
                }
                if (!requestFirst) {
                    // staffList is dropped before the lists are fetched again for the new shopId,
                    // so the staff spinner is rebuilt from the fresh response.
                    responseData.staffList = null;
                    requestSupervisorData();
                }
                requestFirst = false;
            }
        } else if (parent == staffSpinner) {
            if (staffPosition != staffSpinner.getSelectedItemPosition()) {
                this.isSearch = false;
            }

        } else if (parent == programSpinner) {
            if (programPosition != programSpinner.getSelectedItemPosition()) {
                this.isSearch = false;
            }
        } else if (parent == lineSpinner) {
            if (parent.getSelectedItemPosition() != linePosition) {
                linePosition = lineSpinner.getSelectedItemPosition();
                pageIndex = -1;
                if (staffSpinner.getSelectedItemPosition() > 0) {
                    staffId = String.valueOf(responseData.staffList.get(
                            staffSpinner.getSelectedItemPosition()).id);
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Sets up the menu bar on every resume outside shop mode.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!isShopMode) {
            setMenuBar(this);
            addMenuItems();
        }

    }

    /**
     * When the field's own touch handling does not consume the event, records which field was
     * touched and opens the picker seeded with that field's text. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == fromDateInput) {
            if (!v.onTouchEvent(event)) {
                dateTarget = 1;
                activity.showDatePicker(fromDateInput.getText().toString(), true, this);
            }
        }
        if (v == toDateInput) {
            if (!v.onTouchEvent(event)) {
                dateTarget = 2;
                activity.showDatePicker(toDateInput.getText().toString(), true, this);
            }
        }

        return false;
    }

    /**
     * Pads the day and the one-based month to two digits: day 5 with picker month 2 gives "05" and
     * "03". The text gets a trailing space, which readSearchInputs trims. A date that fails
     * isDateInRange with -2 brings up the invalid-date dialog and leaves the field unchanged.
     */
    public void onDateSelected(int day, int month, int year) {
        String dayStr = String.valueOf(day);
        String monthStr = String.valueOf(month + 1);

        if (day < 10) {
            dayStr = "0" + dayStr;
        }
        if (month + 1 < 10) {
            monthStr = "0" + monthStr;
        }

        if (dateTarget == 1) {
            if (DateUtils.isDateInRange(dayStr, monthStr, year, -2)) {
                fromDateInput.setTextColor(ColorUtils
                        .getColor(R.color.BLACK));
                fromDateInput.setText(dayStr + "/" + monthStr + "/" + year
                        + " ");
            } else {
                DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            }
        }
        if (dateTarget == 2) {
            if (DateUtils.isDateInRange(dayStr, monthStr, year, -2)) {
                toDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                toDateInput.setText(dayStr + "/" + monthStr + "/" + year
                        + " ");
            } else {
                DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
            }
        }
    }

}
