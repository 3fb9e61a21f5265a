/*
 * Shows a program progress report for one shop: a table of staff rows with per-level columns and a
 * summary row, plus staff and program spinners. onCreate reads the opening row and flags from the
 * arguments. onCreateView binds the views and sends the first request (code 202) through
 * TbhvActionHandler. handleResponseData then merges repeated rows, fills the spinners on the first
 * answer only and builds the table. Each spinner change sends a new request, and its answer
 * replaces only levels, items and totals, so the program and staff lists behind the spinners stay
 * fixed. Once loaded is set, onResume rebuilds everything from the kept reportData.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ReportGroup;
import com.jalrolix.dmscore.model.report.ReportRowData;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.report.progress.LevelHeaderView;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.BaseFragment.MenuItem;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgressReportFragment extends BaseFragment implements
        ItemClickListener, RowListener, AdapterView.OnItemSelectedListener {
    // menu item
    private static final int MENU_DAY_REPORT = 1;
    private static final int MENU_MONTH_REPORT = 2;
    private static final int MENU_CTTB_REPORT = 3;
    private static final int MENU_PSDS_REPORT = 4;
    private static final int MENU_ITEM_FIVE = 5;
    private static final int MENU_ITEM_SIX = 6;

    private TextView nvbhText;
    TextView shopText;
    Spinner staffSpinner; // danh sach gsnpp
    Spinner programSpinner; // danh sach cttb
    TextView progressText; // tien do tieu chuan
    TextView totalText; // total ti le trong bang ket qua
    LinearLayout levelContainer; // levels

    private VinamilkTableView customerTable; // bang ket qua
    private ReportGroup reportData;

    // header
    LinearLayout headerContainer;

    private GlobalBaseActivity activity;

    /**
     * Read from the "isOr" argument. On the first request it adds the opening row's ownerId as
     * staffId, and in fillStaffSpinner it preselects that owner instead of restoring
     * selectedStaffIndex.
     */
    boolean orMode = false;
    /**
     * Set after the first response is shown. Before that, requestReport reads reportItem; after
     * it, requestReport reads the spinners. It also decides whether a response replaces reportData
     * whole or only in part.
     */
    boolean loaded = false;
    /**
     * Becomes true once more than one staff is returned, which puts an All entry at spinner
     * position 0 and shifts every staff by one; nothing in this class sets it back to false.
     */
    boolean hasAllStaff = false; // co tat ca hay khong??
    /**
     * Spinner position, counting the All entry when there is one; kept equal to the spinner so
     * onItemSelected only reacts to real changes.
     */
    int selectedStaffIndex = 0;
    int selectedProgramIndex = 0;
    double percentProgress = 0; // % Tiến độ tiêu chuẩn
    /**
     * The row that opened this screen. Its id is sent as shopId on every request, and its
     * programCode is overwritten when another program is chosen.
     */
    ReportRowData reportItem;
    // luu thong tin cac nvbh dang duoc hien thi
    ArrayList<StaffDTO> staffReports = new ArrayList<>();
    String shopCode;

    /**
     * Rebuilds the staff-name header, the level headers and the table rows from the current
     * reportData, so it can run again after each response or resume.
     */
    private void buildReportTable() {
        // Width shrinks by 70 per level from 852 and is clamped to 302..750: 2 levels give 712, 1
        // level gives 782 and becomes 750, 8 levels give 292 and become 302.
        int nvbhWidth = 852 - 70 * reportData.levels.size();
        if (nvbhWidth > 750) {
            nvbhWidth = 750;
        }
        if (nvbhWidth < 302) {
            nvbhWidth = 302;
        }
        // The old header cell is replaced by a new one at index 0 so the computed width applies
        // and the header never holds two such cells.
        headerContainer.removeView(nvbhText);
        nvbhText = DialogUtils.createHeaderText(nvbhWidth, StringUtils.getString(R.string.TEXT_NVBH), ColorUtils.getColor(R.color.BLACK), ColorUtils.getColor(R.color.TABLE_HEADER_BG), headerContainer.getContext());
        headerContainer.addView(nvbhText, 0);

        // Rounds to two decimals before formatting: 45.678 gives round(4567.8) = 4568, divided by
        // 100 is 45.68, shown as "45.68%".
        progressText.setText(StringUtils.format("#.##", Math.round(reportData.progressStandard * 100.0) / 100.0) + "%");

        // day level
        levelContainer.removeAllViews();
        for (int i = 0, size = reportData.levels.size(); i < size; i++) {
            LevelHeaderView levelView = new LevelHeaderView(activity);
            levelView.setLevelText(reportData.levels.get(i));
            levelContainer.addView(levelView);
        }
        // Cleared and refilled in the loop below so it always matches the rows being shown.
        staffReports.clear();

        // day table
        List<TableRow> rows = new ArrayList<>();
        for (int i = 0, size = reportData.items.size(); i < size; i++) {
            // Each item becomes a normal row bound to the shared level list and percentProgress,
            // and this fragment receives its row actions.
            ProgressReportRow row = new ProgressReportRow(activity, false, 1);
            row.bindProgramRow(reportData.items.get(i), reportData.levels, percentProgress);
            row.setRowListener(this);
            rows.add(row);
            StaffDTO staffDto = new StaffDTO();
            // The item id must parse as an int; otherwise parseInt throws NumberFormatException
            // and the table is not set.
            staffDto.staffId = Integer.parseInt(reportData.items.get(i).id);
            staffDto.staffCode = reportData.items.get(i).code;
            staffDto.staffName = reportData.items.get(i).name;
            staffReports.add(staffDto);
        }
        // day summary row
        ProgressReportRow sumRow = new ProgressReportRow(activity, true, 1);
        sumRow.bindResultSummary(reportData, percentProgress);
        rows.add(sumRow);
        customerTable.setRows(rows);
    }

    /**
     * Title View
     */
    private void setupTitle() {
        // Builds the title as the report name in normal weight followed by today's date in bold,
        // then hides the base header and shows the title on the activity.
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(
                StringUtils
                        .getString(R.string.TITLE_VIEW_TBHV_NPP_DIS_PRO_COM_PROG_REPORT) + " ",
                ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
        final Date date = new Date();
        builder.append(DateUtils.getFormat().format(date), ColorUtils.getColor(R.color.BLACK),
                Typeface.BOLD);
        hideHeader();
        activity.showTitle(builder);
    }

    public static ProgressReportFragment newInstance(Bundle data) {
        ProgressReportFragment fragment = new ProgressReportFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Builds the request bundle and dispatches it with request code 202; the answer comes back to
     * handleResponse or handleResponseData. Before the first load, program and optional staff come
     * from reportItem; afterwards they come from the spinner selections.
     */
    private void requestReport() {
        activity.showProgress(StringUtils.getString(R.string.loading));
        ThreadState state = new ThreadState();
        Bundle bundle = new Bundle();
        if (loaded) {
            bundle.putString("programCode", reportData.programs.get(programSpinner.getSelectedItemPosition()).programCode);
            bundle.putString("displayProgramId", reportData.programs.get(programSpinner.getSelectedItemPosition()).displayProgramId);
            if (hasAllStaff) {
                // With an All entry, position 0 sends no staffId so the whole set is requested,
                // and position p sends staffs[p - 1]: with 3 staffs, position 2 sends the second
                // staff's id.
                if (selectedStaffIndex != 0) {
                    bundle.putString("staffId", String.valueOf(reportData.staffs.get(staffSpinner.getSelectedItemPosition() - 1).staffId));
                }
            } else {
                // Without an All entry, spinner positions map one to one onto staffs.
                bundle.putString("staffId", String.valueOf(reportData.staffs.get(staffSpinner.getSelectedItemPosition()).staffId));
            }
        } else {
            bundle.putString("programCode", reportItem.programCode);
            if (orMode) {
                bundle.putString("staffId", reportItem.ownerId);
            }
        }
        // isOr is true only on the first request.
        bundle.putBoolean("isOr", !loaded);
        bundle.putString("shopId", reportItem.id);
        state.data = bundle;
        state.requestCode = 202;
        state.listener = this;
        TbhvActionHandler.getInstance().dispatch(state);
    }

    /**
     * Looks up the layout's views and registers this fragment as listener of both spinners and the
     * table; the header stays invisible until a response is shown.
     */
    public void bindViews(View v) {
        headerContainer = (LinearLayout) v.findViewById(R.id.llContentHeader);
        headerContainer.setVisibility(View.INVISIBLE);

        shopText = (TextView) v.findViewById(R.id.tvNPP);
        progressText = (TextView) v.findViewById(R.id.tvProgressStandar);
        totalText = (TextView) v.findViewById(R.id.tvTotal);
        programSpinner = (Spinner) v.findViewById(R.id.spCodeDisPro);
        programSpinner.setOnItemSelectedListener(this);
        staffSpinner = (Spinner) v.findViewById(R.id.spCodeGSNPP);
        staffSpinner.setOnItemSelectedListener(this);
        levelContainer = (LinearLayout) v.findViewById(R.id.llLevel);
        nvbhText = (TextView) v.findViewById(R.id.tvNVBH);
        customerTable = (VinamilkTableView) v.findViewById(R.id.tbCusList);
        customerTable.setEventListener(this);
    }

    /**
     * Lists every program code and selects the one equal to reportItem.programCode. If several
     * match the last one wins, and if none match position 0 is used.
     */
    public void fillProgramSpinner() {
        String programCode[] = new String[reportData.programs.size()];
        int choosedIndex = 0;
        for (int i = 0, size = reportData.programs.size(); i < size; i++) {
            if (reportItem.programCode.equals(reportData.programs.get(i).programCode)) {
                choosedIndex = i;
            }
            programCode[i] = reportData.programs.get(i).programCode;
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, programCode);
        // Set before setSelection so the resulting onItemSelected sees the same index and sends no
        // second request.
        selectedProgramIndex = choosedIndex;
        programSpinner.setAdapter(adapter);
        programSpinner.setSelection(choosedIndex);
    }

    /**
     * Lists one entry per staff, with a leading All entry when there is more than one staff; each
     * entry text joins reportItem.code and the staff name.
     */
    public void fillStaffSpinner() {
        ArrayList<String> staffCodeArray = new ArrayList<>();
        if (reportData.staffs.size() > 1) {
            hasAllStaff = true;
            staffCodeArray.add(StringUtils.getString(R.string.TEXT_ALL));
        }
        int choosedIndex = 0;
        for (int i = 0, size = reportData.staffs.size(); i < size; i++) {
            // Finds the staff whose code equals the opening row's ownerCode; the last match wins,
            // and 0 is used if none match.
            if (reportData.staffs.get(i).staffCode.equals(reportItem.ownerCode)) {
                choosedIndex = i;
            }
            staffCodeArray.add(reportItem.code + " - "
                    + reportData.staffs.get(i).staffName);
        }
        String[] staffCode = new String[staffCodeArray.size()];
        staffCode = staffCodeArray.toArray(staffCode);
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, staffCode);
        staffSpinner.setAdapter(adapter);
        // In orMode the owner found above is selected, shifted past the All entry when present: an
        // owner at staffs[1] becomes position 2. Otherwise the previous selection is restored.
        // selectedStaffIndex is set before setSelection so onItemSelected sends no request.
        if (orMode) {
            if (hasAllStaff) {
                selectedStaffIndex = choosedIndex + 1;
                staffSpinner.setSelection(choosedIndex + 1);
            } else {
                selectedStaffIndex = choosedIndex;
                staffSpinner.setSelection(choosedIndex);
            }
        } else {
            staffSpinner.setSelection(selectedStaffIndex);
        }
    }

    /**
     * Collapses consecutive items sharing both id and ownerId into the first of them, summing each
     * level's achieved and total values and the row totals, then replaces reportData.items. Only
     * adjacent repeats merge: keys A, A, B, A give three rows, with the first two A rows summed.
     */
    public void mergeRows() {
        ArrayList<ReportRowData> merged = new ArrayList<>();
        int length = reportData.items.size();
        String previousStaffCode = "";
        String previousProCode = "";
        for (int i = 0; i < length; i++) {
            ReportRowData row = reportData.items.get(i);
            // same keys as the previous row: add its values into the merged row
            if (row.id.equals(previousStaffCode) && row.ownerId.equals(previousProCode)) {
                //find previous row
                for (int j = merged.size() - 1, mergedSize = merged.size(); j < mergedSize; j++) {
                    ReportRowData previousRow = merged.get(j);
                    if (previousRow.id.equals(previousStaffCode) && previousRow.ownerId.equals(previousProCode)) {
                        // Assumes both rows have level results in the same order and row has at
                        // least as many, or the indexing fails.
                        for (int k = 0, itemCount = previousRow.items.size(); k < itemCount; k++) {
                            previousRow.items.get(k).achieved += row.items.get(k).achieved;
                            previousRow.items.get(k).total += row.items.get(k).total;
                        }
                        previousRow.total.total += row.total.total;
                        previousRow.total.achieved += row.total.achieved;
                    }
                }
            } else {
                merged.add(row);
                previousStaffCode = row.id;
                previousProCode = row.ownerId;
            }
        }
        reportData.items = merged;
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        switch (event.getState().requestCode) {
            case 202:
                activity.dismissAllDialogs();
                break;
            default:
                super.handleResponse(event);
                break;
        }
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getState().requestCode) {
            case 202:
                activity.dismissAllDialogs();
                ReportGroup tempGroup = (ReportGroup) event.getData();
                // The first response replaces reportData whole, bringing the program and staff
                // lists; later ones copy in only levels, items, levelTotals and total.
                if (!loaded) {
                    reportData = tempGroup;
                } else {
                    reportData.levels = tempGroup.levels;
                    reportData.items = tempGroup.items;
                    reportData.levelTotals = tempGroup.levelTotals;
                    reportData.total = tempGroup.total;
                }
                // A null first response leaves reportData null, so nothing is built and loaded
                // stays false.
                if (reportData != null) {
                    mergeRows();
                    headerContainer.setVisibility(View.VISIBLE);
                    // Spinners are filled only on the first response; later responses come from
                    // their own selections.
                    if (!loaded) {
                        fillStaffSpinner();
                        fillProgramSpinner();
                    }
                    buildReportTable();
                    loaded = true;
                }
                break;
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int id, Bundle data) {
        switch (id) {
            case 169:
                if (isVisible()) {
                    requestReport();
                }
                break;
            default:
                super.onBroadcastReceived(id, data);
                break;
        }
    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        if (view instanceof MenuBarItem) {
            switch (action) {
                case MENU_ITEM_SIX: {
                    ThreadState threadState = new ThreadState();
                    threadState.listener = this;
                    threadState.data = new Bundle();
                    threadState.requestCode = 323;
                    TbhvActionHandler.getInstance().navigate(threadState);
                }
                break;
                case MENU_ITEM_FIVE: {
                    ThreadState threadState = new ThreadState();
                    threadState.requestCode = 223;
                    threadState.listener = this;
                    TbhvActionHandler.getInstance().navigate(threadState);
                }
                break;
                case MENU_PSDS_REPORT: {
                    ThreadState threadState = new ThreadState();
                    threadState.requestCode = 221;
                    threadState.listener = this;
                    threadState.data = new Bundle();
                    TbhvActionHandler.getInstance().navigate(threadState);
                }
                break;
                case MENU_MONTH_REPORT: {
                    ThreadState threadState = new ThreadState();
                    threadState.requestCode = 210;
                    threadState.listener = this;
                    TbhvActionHandler.getInstance().navigate(threadState);
                }
                break;
                case MENU_DAY_REPORT:
                    ThreadState threadState = new ThreadState();
                    threadState.listener = this;
                    threadState.data = new Bundle();
                    threadState.requestCode = 194;
                    TbhvActionHandler.getInstance().navigate(threadState);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onRowAction(int action, View sender, Object data) {
        switch (action) {
            case 0:
                openStaffDetail(((ReportRowData) data));
                break;
            default:
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (GlobalBaseActivity) getActivity();
        final Bundle extras = getArguments();
        if (extras.getSerializable("TBHVDisProComProgReportItem") != null) {
            reportItem = (ReportRowData) extras
                    .getSerializable("TBHVDisProComProgReportItem");
        }
        percentProgress = extras.getDouble("percentProgress");
        if (extras.getString("shop_code") != null) {
            shopCode = extras.getString("shop_code");
        }
        orMode = extras.getBoolean("isOr");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,
                (ViewGroup) inflater.inflate(R.layout.layout_tbhv_staff_dis_pro_com_prog_report, container, false),
                savedInstanceState);
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_BAOCAOCTTB_CTTBTHEONVBH);
        setupTitle();
        bindViews(view);
        shopText.setText(shopCode);
        // The report is requested only once; after loading, onResume refills the new views from
        // reportData instead.
        if (reportItem != null && !loaded) {
            requestReport();
        }
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        if (parent == staffSpinner) {
            if (selectedStaffIndex != pos) {
                selectedStaffIndex = pos;
                requestReport();
            }
        } else if (parent == programSpinner) {
            if (selectedProgramIndex != pos) {
                selectedProgramIndex = pos;
                // Stored in reportItem so that later fillProgramSpinner calls select the same
                // program.
                reportItem.programCode = (String) programSpinner
                        .getAdapter().getItem(pos);
                requestReport();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        setupMenu();
        // fill lai table
        if (loaded) {
            headerContainer.setVisibility(View.VISIBLE);
            fillStaffSpinner();
            fillProgramSpinner();
            buildReportTable();
        }
        super.onResume();
    }

    /**
     * Navigates with request code 233. It passes the shop code and name from reportItem, the owner
     * and staff from the clicked row, the program list with the current program position, and
     * staffReports.
     */
    public void openStaffDetail(ReportRowData staffData) {
        Bundle bundle = new Bundle();
        bundle.putString("shop_code", reportItem.code);
        bundle.putString("shop_name", reportItem.name);
        bundle.putString("staffOwnerCode", staffData.ownerCode);
        bundle.putString("staffOwnerName", staffData.ownerName);
        bundle.putString("staffCode", staffData.code);
        bundle.putString("staffName", staffData.name);
        bundle.putString("staffId", staffData.id);
        bundle.putSerializable("ListCTTBNPP", reportData.programs);
        bundle.putInt("CTTBCurrentNPPSelected",
                programSpinner.getSelectedItemPosition());
        bundle.putSerializable("data", staffReports);
        ThreadState threadState = new ThreadState();
        threadState.data = bundle;
        threadState.requestCode = 233;
        threadState.listener = this;
        TbhvActionHandler.getInstance().navigate(threadState);
    }

    @Override
    public void onRowClick(View sender, Object data) {
    }

    /**
     * Thiet lap menu tren Action bar
     */
    public void setupMenu() {
        // Registers this fragment for menu clicks and adds four items, each tied to its own screen
        // code and to a menu id that onItemAction handles.
        setMenuBar(this);
        ScreenCode sc = ScreenCode.TBHV_BAOCAOCTTB;
        onMenuItemsAdded(sc,
                new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order, MENU_PSDS_REPORT,
                        ScreenCode.TBHV_BAOCAOCHUAPSDS),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders, MENU_CTTB_REPORT,
                        sc),
                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH,
                        R.drawable.icon_accumulated, MENU_MONTH_REPORT, ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar,
                        MENU_DAY_REPORT, ScreenCode.TBHV_BAOCAOTIENDONGAY));
    }

}
