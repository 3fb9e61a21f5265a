/*
 * Shows a month-to-date progress table for one NPP and its GSNPPs, which the user picks through
 * two linked spinners. The arguments carry per-shop summaries that pack GSNPP codes, names and
 * staff ids into delimited strings. The distinct shops fill the NPP spinner, and picking one
 * unpacks that shop's GSNPPs into the GSNPP spinner. Picking a GSNPP, or the all entry, sends
 * request 213, and the response is cached in reportData and drawn as data rows plus a total row.
 * Once a response arrives, resumedFromDetail makes a recreated view and onResume restore the saved
 * selections and cached table instead of starting again from the arguments.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.MonthProgressReport;
import com.jalrolix.dmscore.model.report.NppMonthSummary;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the selection listener for both spinners and as the row listener for the table; the
 * row callbacks do nothing.
 */
public class ProgressMonthNppDetailFragment extends BaseFragment implements RowListener, AdapterView.OnItemSelectedListener {
    private DMSTableView tableView;
    Spinner nppSpinner;
    Spinner gsnppSpinner;
    TextView progressText;
    /**
     * Set to true when a report response arrives. While true, onCreateView keeps the NPP list it
     * already holds and skips the initial NPP selection, and onResume re-selects both spinners and
     * redraws the cached table. Menu options one to five set it back to false before leaving.
     */
    public boolean resumedFromDetail = false;
    /**
     * Source entries from the arguments, one per shop group, with codes, names and staff ids
     * packed into strings. Not the same list as gsnppList, which holds the unpacked GSNPP entries
     * of the chosen shop.
     */
    List<NppMonthSummary> gsNppList = new ArrayList<>();
    /**
     * Supplies the shopId and staffId that choose the initial spinner positions; if the argument
     * is absent it stays an empty summary.
     */
    NppMonthSummary currentReportMonth = new NppMonthSummary();
    /**
     * Shown in progressText and passed to every table row, including the total row.
     */
    double percent = 0;
    /**
     * When true, the GSNPP spinner is moved to currentReportMonth's staff after it is filled, but
     * only before the first response.
     */
    boolean selectedGsnppBeforeScreen = false;

    /**
     * Menu positions that onItemAction receives; registerMenu adds items only for two to five.
     */
    private static final int OPTION_ONE = 1;
    private static final int OPTION_TWO = 2;
    private static final int OPTION_THREE = 3;
    private static final int OPTION_FOUR = 4;
    private static final int OPTION_FIVE = 5;
    private static final int OPTION_SIX = 6;

    public static ProgressMonthNppDetailFragment newInstance(Bundle extrasData) {
        ProgressMonthNppDetailFragment fragment = new ProgressMonthNppDetailFragment();
        fragment.setArguments(extrasData);
        return fragment;
    }

    /**
     * nppList holds one entry per distinct shopId, in spinner order. gsnppList holds the selected
     * shop's GSNPPs without the all entry that the spinner may show first.
     */
    List<NppMonthSummary> nppList = new ArrayList<>();
    List<NppMonthSummary> gsnppList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every argument is optional: a missing list or summary leaves the empty default, and a
        // missing percent or flag reads as 0 or false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("listNpp_GSNPP") != null) {
                // Unchecked cast, so the argument has to be a List of NppMonthSummary.
                gsNppList = (List<NppMonthSummary>) bundle.getSerializable("listNpp_GSNPP");
            }
            percent = bundle.getDouble("percent");
            selectedGsnppBeforeScreen = bundle.getBoolean("selectedGSNPPBeforeScreen");
            if (bundle.getSerializable("currentReportMonth") != null)
                currentReportMonth = (NppMonthSummary) bundle.getSerializable("currentReportMonth");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_tbhv_report_progress_month_npp_detail_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // The screen's access config is loaded before bindViews resolves its controls by action
        // code.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH);
        bindViews(view);
        setupTitle();
        StringUtils.displayPercent(progressText, percent);
        // When the view is rebuilt after a response, the NPP list held in the field is reused and
        // onResume restores the positions.
        if (!resumedFromDetail) collectUniqueNpps();
        loadNppSpinner();
        // The selection leads to onItemSelected, which fills the GSNPP spinner for that shop; with
        // no matching shop, indexOfCurrentNpp returns the list size.
        if (!resumedFromDetail) nppSpinner.setSelection(indexOfCurrentNpp());
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Reporting the same position again sends nothing, so a re-layout that repeats the current
        // choice makes no request.
        if (parent == nppSpinner) {
            if (nppList != null && nppList.size() >= position && selectedNppIndex != position) {
                selectedNppIndex = position;
                // Reset so that whatever position the refilled GSNPP spinner reports next counts
                // as a change and sends a request.
                selectedGsnppIndex = -1;
                loadGsnppSpinner(nppList.get(position).shopId);
            }

        } else if (parent == gsnppSpinner) {
            if (gsnppList != null && gsnppList.size() >= position && selectedGsnppIndex != position) {
                selectedGsnppIndex = position;
                // With more than one GSNPP, position 0 is the all entry, so position p maps to
                // gsnppList index p - 1, and position 0 gives -1, which requestReport reads as
                // all. Example: with three GSNPPs, position 2 requests gsnppList.get(1).staffId.
                if (gsnppList.size() > 1) {
                    int index = position - 1;
                    if (index >= 0) {
                        requestReport(gsnppList.get(index).staffId);
                    } else {
                        requestReport(index);
                    }
                } else {
                    // With one GSNPP the all entry was removed, so the position is the list index
                    // itself.
                    requestReport(gsnppList.get(position).staffId);
                }
            }

        }


    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {


    }

    /**
     * Rebuilds gsnppList and the GSNPP spinner for one shop. Every gsNppList entry with that
     * shopId is unpacked, so several entries for one shop all add to the list.
     */
    public void loadGsnppSpinner(long shopId) {
        if (gsnppList != null) gsnppList.clear();
        List<String> list = new ArrayList<>();
        // Position 0 is the all entry; it is removed again below when the shop has at most one
        // GSNPP.
        list.add(StringUtils.getString(R.string.TEXT_ALL));


        for (NppMonthSummary gsnppPlan : gsNppList) {
            if ((gsnppPlan.shopId == shopId)) {

                // The three strings are read in parallel: the k-th name pairs with the k-th code
                // and the k-th id, so codes and ids need at least as many parts as names.
                // Long.parseLong throws on a non-numeric id. Example: codes "C1\nC2", names
                // "N1\nN2" and ids "11,22" give "C1 - N1" with staff 11 and "C2 - N2" with staff
                // 22.
                String npp_code[] = gsnppPlan.nppCodes.split("\n");
                String npp_name[] = gsnppPlan.nppNames.split("\n");
                String staffIds[] = gsnppPlan.staffIds.split(",");
                int i = 0;
                for (String name : npp_name) {
                    NppMonthSummary gsnpp = new NppMonthSummary();
                    gsnpp.nppNames = name;
                    gsnpp.nppCodes = npp_code[i];
                    gsnpp.staffId = Long.parseLong(staffIds[i]);
                    i++;
                    if (gsnppList != null) gsnppList.add(gsnpp);
                    list.add(gsnpp.nppCodes + " - " + gsnpp.nppNames);


                }
            }
        }


        // haveAll records whether position 0 is the all entry, which shifts every GSNPP position
        // by one. With zero or one GSNPP the entry is dropped, so a single GSNPP sits at position
        // 0 and a shop with no GSNPP gives an empty spinner.
        boolean haveAll = true;
        if(gsnppList!=null&&gsnppList.size() <= 1&&list.size()>0){
            haveAll = false;
            list.remove(0);
        }
        String[] txData = list.toArray(new String[list.size()]);

        StringSpinnerAdapter stypeSpinnerAdapter = new StringSpinnerAdapter(
                activity, R.layout.simple_spinner_item, txData);
        gsnppSpinner.setAdapter(stypeSpinnerAdapter);
        // Preselects currentReportMonth's GSNPP only before the first response; on the restore
        // path onResume sets the position itself.
        if (!resumedFromDetail && selectedGsnppBeforeScreen) {

            // The + 1 steps past the all entry at position 0.
            if (haveAll) gsnppSpinner.setSelection(indexOfCurrentGsnpp() + 1);
            else gsnppSpinner.setSelection(indexOfCurrentGsnpp());

        }


    }

    /**
     * Nạp danh sách NPP vào NPP spinner.
     */
    public void loadNppSpinner() {
        // Spinner position i is nppList index i, and both onItemSelected and requestReport rely on
        // this.
        String arrData[] = new String[nppList.size()];
        int i = 0;
        for (NppMonthSummary nppPlan : nppList) {
            arrData[i++] = nppPlan.shortName;
        }

        StringSpinnerAdapter stypeSpinnerAdapter = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, arrData);
        nppSpinner.setAdapter(stypeSpinnerAdapter);
    }

    /**
     * Resolves each control through ViewAccessController with the action code that governs it, and
     * wires both spinners to this fragment as their selection listener. The table is looked up
     * directly, with no action code.
     */
    public void bindViews(View view) {
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_MANPP);
        nppSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_MANPP);
        ViewAccessController.getInstance().bindSpinnerSelection(nppSpinner, this);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvGSNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_MAGS);
        gsnppSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spGSNPPCode, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_MAGS);
        ViewAccessController.getInstance().bindSpinnerSelection(gsnppSpinner, this);
        progressText = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvNumProgress, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_TIENDOCHUAN);
        ViewAccessController.getInstance().setupGoneView(view, R.id.tvNumProgressTitle, AccessCodes.ActionCode.TBHV_BAOCAO_LUYKE_CHITIETTHANGCUANVBH_TIENDOCHUAN);
        tableView = (DMSTableView) view.findViewById(R.id.tbReportPregressMonthNPPDetail);
    }

    /**
     * Both stay -1 until a position is picked. requestReport and onResume index nppList with
     * selectedNppIndex, so it has to be set before they run.
     */
    private int selectedNppIndex = -1;
    private int selectedGsnppIndex = -1;

    /**
     * Yêu cầu báo cáo lũy kế tháng. Khi có danh sách từ server gọi rebuildTable();
     */
    public void requestReport(long staffId) {
        // The loading indicator is closed by whichever handler matches request 213.
        activity.showLoading();
        Bundle data = new Bundle();
        // A staffId of -1 asks for every GSNPP of the shop, with ids joined by commas: 11, 22 and
        // 33 give "11,22,33". Any other value is sent alone. Both branches send the selected NPP's
        // shopId.
        if (staffId != -1) {
            data.putString("shopId", String.valueOf(nppList.get(selectedNppIndex).shopId));
            data.putString("staffOwnerId", String.valueOf(staffId));
        } else {
            data.putString("shopId", String.valueOf(nppList.get(selectedNppIndex).shopId));
            StringBuilder ids = new StringBuilder();
            for (NppMonthSummary gsnpp : gsnppList) {
                if (ids.length() > 0) ids.append(",");
                ids.append(gsnpp.staffId);
            }
            data.putString("staffOwnerId", ids.toString());
        }


        // 213 is the request code that both response handlers match on.
        sendRequest(data, 213,
                TbhvActionHandler.getInstance());
    }

    public void setupTitle() {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        // The title text is followed by today's date in DateUtils's format.
        builder.append(StringUtils.getString(R.string.TITLE_VIEW_TBHV_REPORT_PROGRESS_MONTH_NPP_DETAIL) + " ", ColorUtils.getColor(R.color.WHITE), 0);
        builder.append(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.WHITE), 1);
        hideHeader();
        activity.setTitleText(builder);
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        // Only request 213 is handled here; it closes the dialog through the error variant.
        if (response.getState().requestCode == 213) {
            activity.closeProgressDialogOnError();
        }

    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        ThreadState state = response.getState();
        if (state.requestCode == 213) {
            // Set even when the payload is null, so a later view rebuild and onResume take the
            // restore path.
            resumedFromDetail = true;
            // A null payload leaves the previous reportData and table unchanged.
            if (response.getData() != null) {
                reportData = (MonthProgressReport) response.getData();
                rebuildTable();
            }
            activity.closeProgressDialog();
            logWaitTimeEvent(ScreenCode.TBHV_BAOCAOCHITIETTIENDOLUYKE, state);
        } else {
            super.handleResponseData(response);
        }
    }

    /**
     * Holds the last response so that onResume can redraw the table without a new request.
     */
    private MonthProgressReport reportData = new MonthProgressReport();

    private void rebuildTable() {
        // Cleared first so that a new response replaces the rows instead of adding to them.
        tableView.clearAll();
        buildHeaderTitles();
        if (reportData != null) {
            ProgressDetailRow rowView;
            for (NppMonthSummary data : reportData.rows) {
                rowView = new ProgressDetailRow(activity, this, true);
                rowView.setClickable(true);
                rowView.bindRow(data, percent);
                tableView.addRow(rowView);
            }
            // footer
            rowView = new ProgressDetailRow(activity, this, true);
            rowView.setClickable(true);
            // The total row is appended after the last data row and binds reportData.total.
            rowView.bindTotalRow(reportData.total, percent);
            tableView.addRow(rowView);
        }
    }

    private void buildHeaderTitles() {
        ArrayList<String> titles = new ArrayList<>();
        titles.add(StringUtils.getString(R.string.TEXT_HEADER_MANAGER));
        titles.add(StringUtils.getString(R.string.TEXT_STAFF));
        // Price columns appear only when prices are shown, giving 14 headings with them and 8
        // without.
        if (GlobalInfo.getInstance().isShowPrice()) {
            titles.add(StringUtils.toHeaderText(StringUtils.getString(R.string.TEXT_SALES_)));
            titles.add(StringUtils.getString(R.string.TEXT_KH));
            titles.add(StringUtils.getString(R.string.TEXT_ACTION));
            titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
            titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
            titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));
        }

        titles.add(StringUtils.getString(R.string.TEXT_QUANTITYS));
        titles.add(StringUtils.getString(R.string.TEXT_KH));
        titles.add(StringUtils.getString(R.string.TEXT_ACTION));
        titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_APPROVED));
        titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PROGRESS));
        titles.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_REMAIN));

        ProgressDetailRow headerRow = new ProgressDetailRow(activity, this, true);
        bindTableWithList(tableView, headerRow, titles);
    }

    /**
     * Thu thập danh sách các NPP để nạp vào spinner.
     */
    private void collectUniqueNpps() {
        // Keeps the first entry for each shopId, in argument order. Example: shopIds 5, 7, 5 give
        // nppList [5, 7], and the NPP spinner shows the first shop 5 entry's shortName.
        if (gsNppList != null) {
            if (nppList != null) nppList.clear();
            for (NppMonthSummary gsNpp : gsNppList) {
                boolean alreadyInNPP = false;

                // Scans everything kept so far without stopping at a match, so the pass is
                // quadratic in the list size.
                for (NppMonthSummary npp : nppList) {
                    if (gsNpp.shopId == npp.shopId) {
                        alreadyInNPP = true;
                    }
                }

                if (!alreadyInNPP) {
                    if (nppList != null) nppList.add(gsNpp);
                }
            }
        }
    }

    @Override
    protected void onBroadcastReceived(int actionEvent, Bundle data) {
        switch (actionEvent) {
            // Event 169 repeats the request for the current GSNPP choice while the fragment is
            // visible, using the same position-to-index mapping as onItemSelected.
            case 169:
                if (isVisible()) {
                    if (gsnppList.size() > 1) {
                        int index = selectedGsnppIndex - 1;
                        if (index >= 0) {
                            requestReport(gsnppList.get(index).staffId);
                        } else {
                            requestReport(index);
                        }
                    } else {
                        requestReport(gsnppList.get(selectedGsnppIndex).staffId);
                    }
                }
                break;
            default:
                super.onBroadcastReceived(actionEvent, data);
                break;
        }
    }

    @Override
    public void onRowClick(View view, Object data) {

    }

    @Override
    public void onRowAction(int action, View view, Object data) {

    }

    @Override
    public void onItemAction(int position, View view, Object item) {
        switch (position) {

            case OPTION_ONE:
                // Options one to five clear resumedFromDetail before switching, so a later view
                // builds the NPP list anew; option six leaves the flag unchanged.
                resumedFromDetail = false;
                switchFragment(null, 223, TbhvActionHandler.getInstance());
                break;
            case OPTION_TWO:
                resumedFromDetail = false;
                switchFragment(null, 221, TbhvActionHandler.getInstance());
                break;
            case OPTION_THREE:
                resumedFromDetail = false;
                switchFragment(null, 193, TbhvActionHandler.getInstance());
                break;
            case OPTION_FOUR:
                resumedFromDetail = false;
                switchFragment(null, 210, TbhvActionHandler.getInstance());
                break;
            case OPTION_FIVE:
                resumedFromDetail = false;
                switchFragment(null, 194, TbhvActionHandler.getInstance());
                break;
            case OPTION_SIX:
                switchFragment(null, 323, TbhvActionHandler.getInstance());
                break;
            default:
                super.onItemAction(position, view, item);
                break;
        }
    }

    @Override
    public void onResume() {
        // The menu is registered on every resume, before any restore.
        registerMenu();
        if (resumedFromDetail) {
            // Restores the saved NPP, refills that shop's GSNPP list and spinner, re-selects the
            // saved GSNPP position and redraws the cached report. selectedNppIndex is set by the
            // time a response has arrived.
            nppSpinner.setSelection(selectedNppIndex);
            loadGsnppSpinner(nppList.get(selectedNppIndex).shopId);
            gsnppSpinner.setSelection(selectedGsnppIndex);
            rebuildTable();
        }
        super.onResume();
    }

    public void registerMenu() {
        setMenuBar(this);
        // Items carry positions two to five, which onItemAction maps to target screens.
        onMenuItemsAdded(AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE,
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS), R.drawable.icon_order, OPTION_TWO, AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.icon_reminders, OPTION_THREE, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated, OPTION_FOUR,AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE), R.drawable.icon_calendar, OPTION_FIVE, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY));
    }

    /**
     * Returns the gsnppList index of currentReportMonth's staffId, or the list size when none
     * matches; the caller adds 1 when the all entry is present.
     */
    public int indexOfCurrentGsnpp() {

        int currentIndex = 0;
        for (NppMonthSummary gsnpp : gsnppList) {
            if (gsnpp.staffId == currentReportMonth.staffId) {
                break;
            }
            currentIndex++;
        }
        return currentIndex;
    }

    /**
     * Runs the same search over nppList by shopId. With no match it returns nppList.size(), for
     * example 0 for an empty list.
     */
    public int indexOfCurrentNpp() {
        int currentIndex = 0;
        for (NppMonthSummary npp : nppList) {
            if (npp.shopId == currentReportMonth.shopId) {
                break;
            }
            currentIndex++;
        }
        return currentIndex;
    }
}
