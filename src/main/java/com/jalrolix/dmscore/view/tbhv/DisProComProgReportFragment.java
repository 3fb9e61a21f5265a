/*
 * Shows a paged progress report for display programs. The user picks a program in a spinner, and
 * the fragment sends the report request under code 193. handleResponseData merges, stores and
 * renders the answer into a table with one row per merged item plus a final total row. On first
 * load the dto field takes the whole response; later responses overwrite only the report fields,
 * so the program list behind the spinner stays as first loaded. The isLoaded and isRefresh flags
 * steer that choice and whether paging is reset, and onResume redraws from the kept dto when the
 * view is rebuilt.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.dto.TBHVDisProComProgReportDTO;
import com.jalrolix.dmscore.model.dto.TBHVDisProComProgReportItem;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class DisProComProgReportFragment extends com.jalrolix.dmscore.view.main.BaseFragment implements com.jalrolix.dmscore.listener.ItemClickListener, AdapterView.OnItemSelectedListener, com.jalrolix.dmscore.listener.RowListener {
    private GlobalBaseActivity parent;
    private VinamilkTableView tbCusList;
    /**
     * Last report received. It is null until the first 193 response, which is the only time it is
     * replaced; later responses copy their report fields into it.
     */
    private TBHVDisProComProgReportDTO dto;

    private LinearLayout llLevel;

    /**
     * Determine if already request for first action.
     */
    boolean isFirstRequest = false;
    /**
     * Page number last read from the paging control in onRowClick and restored into it by
     * onResume; a program change sets it to 0.
     */
    private int currentPage = -1;

    /**
     * Cho Spinner
     */
    Spinner spDisProCode;
    TextView tvDisProName;
    /**
     * Position of spinner item
     */
    int currentProgramIndex = 0;
    LinearLayout llContentHeader;
    TextView tvProgressStandar, tvProgressResult;
    HorizontalScrollView scrollView;
    LinearLayout llContent;
    TextView tvTitle;
    private TextView tvSupervisor;

    /**
     * Determine if already request for first action.
     */
    boolean isLoaded = false;

    /**
     * Determine if already request
     */
    boolean isRefresh = false;

    /**
     * Fills the spinner with each program's display code in list order, so spinner position i
     * matches dto.programList index i. Then it shows the name for currentProgramIndex.
     */
    private void initSpinnerProgram() {
        String[] listArrayPrograme = new String[dto.programList.size()];
        for (int i = 0, size = dto.programList.size(); i < size; i++) {
            listArrayPrograme[i] = dto.programList.get(i).displayProgramCode;
        }
        com.jalrolix.dmscore.view.control.StringSpinnerAdapter adapterPrograme = new com.jalrolix.dmscore.view.control.StringSpinnerAdapter(parent, R.layout.simple_spinner_item, listArrayPrograme);
        spDisProCode.setAdapter(adapterPrograme);
        updateProgramName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is used later for progress dialogs, the spinner adapter and row views.
        // The cast requires a GlobalBaseActivity host.
        parent = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_dis_pro_com_prog_report,
                container, false);

        // The inflated layout goes to the base class, and the view it returns is what initView
        // sets up and what this method returns.
        View v = super.onCreateView(inflater, view, savedInstanceState);
        com.jalrolix.dmscore.util.ViewAccessController.getInstance().loadConfigFor(
                com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOCTTB);

        initTitleMenu();

        // llLevel is looked up in the inflated layout, while initView finds every other view in
        // the base class's returned view.
        llLevel = (LinearLayout) view.findViewById(R.id.layoutLevel);
        initView(v);

        // Empty program id and code leave both keys out of the request, which asks for page 0 with
        // a count. After the first load, a rebuilt view is redrawn in onResume instead.
        if (dto == null || !isLoaded) {
            requestReport("", "", 0, true);
        }

        return v;
    }

    @Override
    public void onResume() {
        initHeaderMenu();

        /**
         * if had view, not run again
         */
        if (isLoaded && dto != null) {
            llContentHeader.setVisibility(View.VISIBLE);
            if (dto.programList != null && dto.programList.size() > 0) {
                initSpinnerProgram();
                // onItemSelected ignores a position equal to currentProgramIndex, so restoring the
                // selection here sends no new request.
                spDisProCode.setSelection(currentProgramIndex);
                updateProgramName();
            }
            // Restores the page that was shown before the view was rebuilt.
            tbCusList.getPagingControl().setCurrentPage(currentPage);
            renderLayout();
        }

        super.onResume();
    }


    @Override
    public void handleResponseData(com.jalrolix.dmscore.global.ResponseEvent modelEvent) {
        // 193 is the code requestReport sends; every other code goes to the base class.
        if (modelEvent.getActionEvent().requestCode == 193) {
            TBHVDisProComProgReportDTO result = (TBHVDisProComProgReportDTO) modelEvent
                    .getModelData();
            // The first response replaces dto wholesale, including its programList. Later ones
            // copy only the report fields, so programList and the spinner built from it keep their
            // first contents.
            if (!isLoaded) {
                dto = (TBHVDisProComProgReportDTO) modelEvent
                        .getModelData();
            } else {
                dto.levelList = result.levelList;
                dto.itemList = result.itemList;
                dto.sumResult = result.sumResult;
                dto.sumLevelResult = result.sumLevelResult;
                dto.totalItem = result.totalItem;
                dto.reportInfo = result.reportInfo;
                dto.percentProgress = result.percentProgress;
            }
            if (dto != null) {
                // Merging runs before rendering so that the table rows and the total row use the
                // merged items.
                mergeItems();
                llContentHeader.setVisibility(View.VISIBLE);
            }

            if (dto != null && !isLoaded) {
                isLoaded = true;
                initSpinnerProgram();

            }
            if (dto != null && dto.itemList.size() > 0) {
                tbCusList.getPagingControl().setVisibility(View.VISIBLE);
                // Total rows and page 1 are set on the first data, while totalPages is still below
                // 0, or after a refresh. A plain page change keeps the known count and the current
                // page.
                if (tbCusList.getPagingControl().totalPages < 0 || isRefresh) {
                    // default when refresh this screen
                    tbCusList.setTotalRows(dto.totalItem);
                    tbCusList.getPagingControl().setCurrentPage(1);
                }
            } else {
                // An empty list hides paging, but renderLayout still adds the total row.
                tbCusList.getPagingControl().setVisibility(View.GONE);
            }
            if (isRefresh) {
                isRefresh = false;
            }
            renderLayout();
            // Closes the dialog opened by requestReport.
            parent.closeProgressDialog();

        } else {
            super.handleResponseData(modelEvent);
        }

    }

    @Override
    protected void onBroadcastReceived(int actionEventType, Bundle extras) {
        // Broadcast 169 reloads only while the fragment is visible. It uses the selected program
        // if the list holds that index, otherwise no program as on first load. isRefresh makes the
        // answer reset paging.
        if (actionEventType == 169) {
            if (this.isVisible()) {
                if (dto != null && dto.programList != null && dto.programList.size() > currentProgramIndex) {
                    isRefresh = true;
                    requestReport(dto.programList.get(currentProgramIndex).displayProgramId,
                            dto.programList.get(currentProgramIndex).displayProgramCode, 0, true);
                } else {
                    isRefresh = true;
                    requestReport("", "", 0, true);
                }
            }
        } else {
            super.onBroadcastReceived(actionEventType, extras);
        }
    }

    @Override
    public void handleResponse(com.jalrolix.dmscore.global.ResponseEvent msgError) {
        // Other responses are handled by the base class, then the loading dialog from
        // requestReport is closed.
        super.handleResponse(msgError);
        parent.closeProgressDialog();

    }

    @Override
    public void onRowAction(int code, View view, Object data) {
        // Action codes 0 and 1 both call gotoDetail with isSortResult true.
        if (code == 0) {
            gotoDetail((TBHVDisProComProgReportItem) data, true);
        } else if (code == 1) {
            gotoDetail((TBHVDisProComProgReportItem) data, true);
        }
    }

    /**
     * Page size given to the table in initView.
     */
    public static final int NUM_ITEM_PER_PAGE = 10;

    @Override
    public void onItemAction(int eventType, View control, Object data) {
        // Only menu item views trigger navigation. Each case sends its own request code with this
        // fragment as listener, and unmatched event types do nothing.
        if (control instanceof com.jalrolix.dmscore.view.main.MenuItemView) {
            switch (eventType) {
                case MENU_REPORT_DATE: {
                    com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
                    state.listener = this;
                    state.data = new Bundle();
                    state.requestCode = 194;
                    com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
                    break;
                }
                case MENU_REPORT_MONTH: {
                    com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
                    state.requestCode = 210;
                    state.listener = this;
                    com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
                    break;
                }
                case MENU_PSDS: {
                    com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
                    state.requestCode = 221;
                    state.listener = this;
                    com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
                    break;
                }
                case MENU_SUB_REPORT: {
                    com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
                    state.requestCode = 223;
                    state.listener = this;
                    com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
                    break;
                }
                case MENU_EXTRA_REPORT: {
                    com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
                    state.listener = this;
                    state.data = new Bundle();
                    state.requestCode = 323;
                    com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
                    break;
                }
                default:
                    break;

            }
        }
    }

    public static DisProComProgReportFragment newInstance(Bundle args) {
        DisProComProgReportFragment f = new DisProComProgReportFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onRowClick(View control, Object data) {
        if (control == tbCusList) {
            // The paging control counts pages from 1 and the request counts from 0, so reaching
            // page 3 asks for page 2. isGetCount is false because the total is already known. This
            // needs a dto holding a program at currentProgramIndex.
            currentPage = tbCusList.getPagingControl().getCurrentPage();
            requestReport(dto.programList.get(currentProgramIndex).displayProgramId, dto.programList.get(currentProgramIndex).displayProgramCode, currentPage - 1, false);
        }
    }

    /**
     * @param displayProgramId
     * @param hasSearchKS
     * @description: get report dis pro com prog from server
     */

    private void requestReport(String displayProgramId, String hasSearchKS, int page, boolean isRequest) {
        // Builds request 193 from three inputs: the parent shop id from the logged-in profile, the
        // program code and id (each only when non-empty), and isGetCount asking for a total.
        // handleResponseData or handleResponse closes the dialog shown here.
        parent.showProgressDialog(com.jalrolix.dmscore.util.StringUtils.getString(R.string.loading));
        com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
        Bundle data = new Bundle();
        data.putString("parentShopId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId()));
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(hasSearchKS)) {
            data.putString("tbhvDisProCode", hasSearchKS);
        }
        if (!com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(displayProgramId)) {
            data.putString("displayProgramId", displayProgramId);
        }
        data.putBoolean("isGetCount", isRequest);
        state.data = data;
        state.requestCode = 193;
        state.listener = this;
        com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().dispatch(state);
    }

    /**
     * set the title menu with the report name and the current date
     */
    private void initTitleMenu() {
        com.jalrolix.dmscore.view.control.SpannableTextBuilder menuTitle = new com.jalrolix.dmscore.view.control.SpannableTextBuilder();

        menuTitle.addText(
                com.jalrolix.dmscore.util.StringUtils
                        .getString(R.string.TITLE_VIEW_TBHV_DIS_PRO_COM_PROG_REPORT)
                        + " ", com.jalrolix.dmscore.util.ColorUtils.getColor(R.color.WHITE), 0);
        // Today's date, in the shared date format, follows the report title in the second span.
        menuTitle.addText(com.jalrolix.dmscore.util.DateUtils.getFormat().format(new Date()), com.jalrolix.dmscore.util.ColorUtils.getColor(R.color.WHITE), 1);
        hideHeader();
        parent.showTitle(menuTitle);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Selecting the current position again is ignored. A new program resets the page to 0 and
        // sets isRefresh, so the response restarts paging at page 1 with the new total.
        if (currentProgramIndex != position) {
            currentProgramIndex = position;
            updateProgramName();
            isRefresh = true;
            currentPage = 0;
            if (dto.programList != null && dto.programList.size() > currentProgramIndex) {
                requestReport(dto.programList.get(currentProgramIndex).displayProgramId, dto.programList.get(currentProgramIndex).displayProgramCode, currentPage, true);
            }
        }

    }

    /**
     * These values are both the ids given to the menu items and the event types that onItemAction
     * switches on.
     */
    private static final int MENU_REPORT_DATE = 1;
    private static final int MENU_REPORT_MONTH = 2;
    private static final int MENU_CTTB = 3;
    private static final int MENU_PSDS = 4;
    private static final int MENU_SUB_REPORT = 5;
    private static final int MENU_EXTRA_REPORT = 7;

    /**
     * Builds the header menu. The CTTB item points at this same screen, and onItemAction has no case
     * for it, so picking it does nothing.
     */
    public void initHeaderMenu() {
        setMenuBar(this);
        onMenuItemsAdded(com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOCTTB
                        , new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order, MENU_PSDS, com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS)
                        , new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders, MENU_CTTB, com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOCTTB)
                        , new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_accumulated, MENU_REPORT_MONTH, com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE)
                        , new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar, MENU_REPORT_DATE, com.jalrolix.dmscore.util.AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY)

        );
    }

    private void renderLayout() {
        // The supervisor column shrinks by 70 per level from 650 and is clamped to 200..548. For
        // example, 2 levels give 510, 1 level gives 580 clamped to 548, and 7 levels give 160
        // raised to 200.
        int headWidth = 650 - dto.levelList.size() * 70;
        if (headWidth > 548) {
            headWidth = 548;
        }
        if (headWidth < 200) {
            headWidth = 200;
        }
        // The old supervisor header cell is removed and one of the new width is put back at index
        // 1, so it keeps its place in the header on each render.
        llContentHeader.removeView(tvSupervisor);
        tvSupervisor = com.jalrolix.dmscore.util.DialogUtils.createHeaderText(headWidth,
                com.jalrolix.dmscore.util.StringUtils.getString(R.string.TEXT_GSNPP), com.jalrolix.dmscore.util.ColorUtils.getColor(R.color.BLACK),
                com.jalrolix.dmscore.util.ColorUtils.getColor(R.color.TABLE_HEADER_BG), llContentHeader.getContext());
        llContentHeader.addView(tvSupervisor, 1);
        llLevel.removeAllViews();
        // Rounds to two decimals before formatting: 45.678 times 100 rounds to 4568, and dividing
        // by 100 gives 45.68.
        tvProgressStandar.setText(com.jalrolix.dmscore.util.StringUtils.formatNumber("#.##", Math
                .round(dto.percentProgress * 100) / (double) 100)
                + com.jalrolix.dmscore.util.StringUtils.getString(R.string.TEXT_PERCENT));
        // llLevel was cleared above, so each render shows exactly one level view per current
        // level.
        for (int i = 0; i < dto.levelList.size(); i++) {
            com.jalrolix.dmscore.report.progress.ReportLevelView r = new com.jalrolix.dmscore.report.progress.ReportLevelView(parent);
            r.setLevel(dto.levelList
                    .get(i));
            llLevel.addView(r);
        }
        ArrayList<TableRow> list = new ArrayList<TableRow>();
        for (int i = 0, s = dto.itemList
                .size(); i < s; i++) {
            // Each item row gets the level list and percentProgress, and this fragment as listener
            // for onRowAction.
            DisProComProgReportRow myRow = new DisProComProgReportRow(parent, false, 0);
            myRow.renderLayout(dto.itemList
                    .get(i), dto.levelList,
                    dto.percentProgress);
            myRow.setListener(this);
            list.add(myRow);
        }

        // The total row always ends the list, even when itemList is empty.
        DisProComProgReportRow myRow = new DisProComProgReportRow(parent, true, 0);
        myRow.renderTotalRow(dto, dto.percentProgress);
        list.add(myRow);

        tbCusList.setRows(list);
    }

    public void updateProgramName() {
        if (dto.programList != null && dto.programList.size() > currentProgramIndex) {
            tvDisProName.setText(dto.programList
                    .get(currentProgramIndex).displayProgramName);
        }
    }

    public void initView(View v) {
        com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.tvDisProCode, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_MACHUONGTRINH);
        llContentHeader = (LinearLayout) v.findViewById(R.id.llContentHeader);
        // Stays hidden until handleResponseData receives a report.
        llContentHeader.setVisibility(View.INVISIBLE);
        spDisProCode = (Spinner) com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.spDisProCode, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_MACHUONGTRINH);
        // Spinner selections arrive in onItemSelected.
        com.jalrolix.dmscore.util.ViewAccessController.getInstance().bindSpinnerSelection(spDisProCode, this);
        tvDisProName = (TextView) com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.tvDisProName, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TENCHUONGTRINH);
        com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.tvDisProNameTitle, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TENCHUONGTRINH);
        tvProgressStandar = (TextView) com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.tvProgressStandar, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TIENDOCHUAN);
        com.jalrolix.dmscore.util.ViewAccessController.getInstance().setupView(v, R.id.tvProgressStandarTitle, com.jalrolix.dmscore.util.AccessCodes.ActionCode.TBHV_BAOCAO_CHUONGTRINHTRUNGBAY_TIENDOCHUAN);
        tbCusList = (VinamilkTableView) v.findViewById(R.id.tbCusList);
        // Paging events from the table reach onRowClick, and rows get pages of NUM_ITEM_PER_PAGE.
        tbCusList.setEventListener(this);
        tbCusList.setPageSize(NUM_ITEM_PER_PAGE);
        tvSupervisor = (TextView) v.findViewById(R.id.tvSupervisor);

    }

    /**
     * @description: xu ly de sap xep lai hien thi du lieu de thong nhat ma giai
     * buoc
     */
    public void mergeItems() {
        // Collapses items by the groupCode and subGroupCode pair. An item whose pair equals the
        // pair last added is summed into every kept entry with that pair: per-level achieved and
        // total by index, plus the overall totals. For G1/S1 totals 5 then 3, one entry with total
        // 8 remains. Kept entries are the original item objects, changed in place.
        ArrayList<TBHVDisProComProgReportItem> listFilter = new ArrayList<TBHVDisProComProgReportItem>();
        TBHVDisProComProgReportItem tbhvItemHeader;

        String tempOdd = "";
        String tempEven = "";

        for (int i = 0, size = dto.itemList.size(); i < size; i++) {
            TBHVDisProComProgReportItem data = dto.itemList.get(i);

            // Both codes must be non-null, since equals is called on them. A matching item needs
            // at least as many level entries as the kept entry it is summed into.
            if (data.groupCode.equals(tempOdd) && data.subGroupCode.equals(tempEven)) {
                for (int j = 0, sizes = listFilter.size(); j < sizes; j++) {
                    tbhvItemHeader = listFilter.get(j);
                    if (tbhvItemHeader.groupCode.equals(tempOdd)
                            && tbhvItemHeader.subGroupCode.equals(tempEven)) {

                        for (int x = 0, sCount = tbhvItemHeader.items.size(); x < sCount; ++x) {
                            tbhvItemHeader.items
                                    .get(x).achieved = tbhvItemHeader.items
                                    .get(x).achieved
                                    + data.items
                                    .get(x).achieved;
                            tbhvItemHeader.items
                                    .get(x).total = tbhvItemHeader.items
                                    .get(x).total
                                    + data.items
                                    .get(x).total;
                        }
                        tbhvItemHeader.total.total = tbhvItemHeader.total.total
                                + data.total.total;
                        tbhvItemHeader.total.achieved = tbhvItemHeader.total.achieved
                                + data.total.achieved;
                    }
                }
            } else {
                // A different pair starts a new entry, which becomes the target for the items that
                // follow with the same pair.
                listFilter.add(data);
                tempOdd = data.groupCode;
                tempEven = data.subGroupCode;
            }
        }
        dto.itemList = listFilter;
    }

    /**
     * @param tbhvItem
     * @param isSortResult
     */
    public void gotoDetail(TBHVDisProComProgReportItem tbhvItem, boolean isSortResult) {
        // Sends the item, the selected program's id, percentProgress and the item's shop code with
        // request 202. This requires programList to hold currentProgramIndex.
        Bundle bunde = new Bundle();
        bunde.putSerializable("TBHVDisProComProgReportItem", tbhvItem);
        bunde.putString("displayProgramId",
                dto.programList
                        .get(currentProgramIndex).displayProgramId);
        bunde.putBoolean("isOr", isSortResult);
        bunde.putDouble("percentProgress", dto.percentProgress);
        bunde.putString("shop_code", tbhvItem.shopCode);
        com.jalrolix.dmscore.global.ThreadState state = new com.jalrolix.dmscore.global.ThreadState();
        state.data = bunde;
        state.requestCode = 202;
        state.listener = this;
        com.jalrolix.dmscore.navigation.TbhvActionHandler.getInstance().navigate(state);
    }

}
