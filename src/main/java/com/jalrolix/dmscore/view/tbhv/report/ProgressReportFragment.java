/*
 * Shows, for one staff member, a paged table of customer sales under a chosen display program,
 * with a spinner to change the program and a button to load the full customer list. onCreate reads
 * the staff fields and program list from the arguments. onCreateView builds the screen and either
 * requests page 0 or redraws a report it still holds. Every request goes through requestReport
 * with a single request code. handleResponseData stores the returned page and calls renderTable,
 * which builds one CustomerSaleRow per entry and keeps the paging position in lastPageClick.
 */
package com.jalrolix.dmscore.view.tbhv.report;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.DisplayProgram;
import com.jalrolix.dmscore.model.report.CustomerSalePage;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TBHV: chi tiết doanh số khách hàng theo chương trình trưng bày
 */
public class ProgressReportFragment extends BaseFragment implements
        ItemClickListener, RowListener, View.OnClickListener, AdapterView.OnItemSelectedListener {
    // action constants
    private static final int ACTION_DAY = 1; // bao cao tien do ngay
    private static final int ACTION_MONTH = 2; // bao cao tien do luy ke
    private static final int ACTION_CTTB = 3;      // baoc cao CTTB
    private static final int ACTION_PSDS = 4; // baoc cao PSDS
    private static final int ACTION_REPORT_EXTRA = 5;
    // controls
    TextView tvGsnppCode;//Tên GS Bán Hàng
    TextView tvNvbhCode; //Mã - tên NV Bán Hàng
    Button btViewAll;    //Tổng hết NVBH
    private Spinner spinnerPath;               //Chọn chương trình
    private VinamilkTableView tableList;
    CustomerSalePage report;
    private String staffOwnerName;  //     Ten TBHV
    private String staffCode;       //mã nhân viên
    private String staffName;       //tên
    private int staffId;            //staffId di lay danh sach nvbh
    private boolean isNeedScroll;
    /**
     * False until the full list is requested with id 1, either by the view-all button or by the
     * retry after an empty first result.
     */
    private boolean isViewAll = false;
    private boolean isAttachingTable = true;
    private ArrayList<DisplayProgram> listCTTB;               //Danh sách chương trình trưng bày
    private String[] listCTTBName;              //Mã chương trình để hiển thị spinner
    // filter Data
    private int lastPageClick = -1;
    /**
     * Index into listCTTB of the chosen program; every request reads listCTTB at this index, so it
     * must stay within the list's bounds.
     */
    private int currentPositionSelected = -1;
    /**
     * The request code shared by every report request, so handleResponseData can pick out replies
     * to requestReport from other responses, which go to the base class.
     */
    private static final int ACTION_FIRST_LOAD_VIEWALL = 233;

    private void showTitle() {
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TITLE_VIEW_TBHV_PROG_REPOST_PRO_DISP_DETAIL_SALE) + " ",
                ColorUtils.getColor(R.color.BLACK), Typeface.NORMAL);
        builder.append(DateUtils.getDateFormat().format(new Date()), ColorUtils.getColor(R.color.WHITE),
                Typeface.BOLD);

        hideHeader();
        activity.showHeaderText(builder);
    }

    /**
     * promotionType is sent under the programCode key and type under id. The callers shown pass 0
     * for a program's first load and 1 for view-all, the retry and page changes. The loading
     * indicator shown here is hidden when the response arrives.
     */
    private void requestReport(String promotionType, int type, int page) {
        activity.showLoading(StringUtils.getString(R.string.loading));
        Bundle bundle = new Bundle();
        bundle.putInt("staffId", staffId);
        bundle.putInt("page", page);
        bundle.putString("programCode", promotionType);
        bundle.putInt("id", type);

        ThreadState request = new ThreadState();
        request.data = bundle;
        request.requestCode = ACTION_FIRST_LOAD_VIEWALL;
        request.listener = this;
        TbhvActionHandler.getInstance().dispatch(request);
    }

    public static ProgressReportFragment newInstance(Bundle b) {
        ProgressReportFragment fr = new ProgressReportFragment();
        fr.setArguments(b);
        return fr;
    }

    private void setupMenu() {
        // setup header menu
        this.setMenuBar(this);
        ScreenCode codeScheme = ScreenCode.TBHV_BAOCAOCTTB;

        this.onMenuItemsAdded(codeScheme,
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_PSDS), R.drawable.icon_order,
                        ACTION_PSDS, ScreenCode.TBHV_BAOCAOCHUAPSDS),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.icon_reminders,
                        ACTION_CTTB, codeScheme),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated,
                        ACTION_MONTH, ScreenCode.TBHV_BAOCAOTIENDOLUYKE),
                new MenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE), R.drawable.icon_calendar,
                        ACTION_DAY, ScreenCode.TBHV_BAOCAOTIENDONGAY));
    }

    private void renderTable() {
        // A lastPageClick of 0 or below means no page has been kept, so the total is applied and
        // the page the paging control then reports is recorded. Otherwise the kept page is
        // restored after the total. For example, after a move to page 3, onRowClick stores 3 and
        // this branch sets page 3 again when the reply is drawn.
        if (lastPageClick <= 0) {
            tableList.setTotalRows(report.total);
            lastPageClick = tableList.getPagingControl().getCurrentPage();
        } else {
            if (isAttachingTable) {
                isAttachingTable = true;
                tableList.setTotalRows(report.total);
            }
            tableList.getPagingControl().setCurrentPage(lastPageClick);
        }

        //Keo view vao table
        List<TableRow> listRows = new ArrayList<TableRow>();
        for (int i = 0, size = report.rows
                .size(); i < size; i++) {
            // view row
            CustomerSaleRow row = new CustomerSaleRow(activity, false);
            row.bind(report.rows
                    .get(i));
            row.setListener(this);
            listRows.add(row);
        }

        // The view-all button shows only before the full list has been requested. In view-all mode
        // an empty page gets a single notice row instead.
        if (!isViewAll) {
            btViewAll.setVisibility(View.VISIBLE);
        } else {
            if (report.rows.size() == 0) {
                CustomerSaleRow row = new CustomerSaleRow(activity, false);
                row.showNotify(StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_NULL));
                listRows.add(row);
            }
            btViewAll.setVisibility(View.GONE);
        }
        // Need scroll ?
        if (isNeedScroll) {
            // onCreateView sets isNeedScroll to true, so the table gets a page size of 10 before
            // its rows are set.
            tableList.setPageSize(10);
            isNeedScroll = true;
        }
        tableList.setRows(listRows);
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        activity.hideLoading();
        super.handleResponse(e);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        if (response.getRequest().requestCode == ACTION_FIRST_LOAD_VIEWALL) {
            report = (CustomerSalePage) response.getData();
            // When the first request returns no rows, one retry is made with id 1 and isViewAll
            // set. Since isViewAll is then true, the retry's reply is drawn whatever its size, so
            // at most one retry follows.
            if (isViewAll || report
                    .rows
                    .size() > 0) {
                renderTable();
            } else {
                //Load all each
                isViewAll = true;
                requestReport(listCTTB.get(currentPositionSelected).programCode, 1, 0);
            }
        } else {
            super.handleResponseData(response);
        }
        activity.hideLoading();
    }

    @Override
    protected void onBroadcastReceived(int actionCode, Bundle bundle) {
        switch (actionCode) {
            // On action code 169, and only while the fragment is visible, the report returns to
            // its first-load state for the current program: view-all off, no kept page, and page 0
            // requested with id 0.
            case 169:
                if (isVisible()) {
                    isViewAll = false;
                    lastPageClick = -1;
                    requestReport(listCTTB.get(currentPositionSelected).programCode, 0, 0);
                }
                break;
            default:
                super.onBroadcastReceived(actionCode, bundle);
                break;
        }

    }

    @Override
    public void onItemAction(int action, View view, Object data) {
        // Only taps from a menu bar item are handled. Each one hands navigation to
        // TbhvActionHandler with its own request code; only the day report carries data, an empty
        // Bundle.
        if (view instanceof MenuBarItem) {
            switch (action) {
                case ACTION_CTTB: {
                    //TBHV view list PROG
                    ThreadState request = new ThreadState();
                    request.requestCode = 193;
                    request.listener = this;
                    TbhvActionHandler.getInstance().navigate(request);
                    break;
                }
                case ACTION_MONTH: {
                    //TBHV view thong tin tien do luy ke
                    ThreadState request = new ThreadState();
                    request.requestCode = 210;
                    request.listener = this;
                    TbhvActionHandler.getInstance().navigate(request);
                    break;
                }
                case ACTION_PSDS: {
                    ThreadState request = new ThreadState();
                    request.requestCode = 221;
                    request.listener = this;
                    TbhvActionHandler.getInstance().navigate(request);
                    break;
                }
                case ACTION_DAY: {
                    //TBHV view thong tin tien do ngay
                    ThreadState request = new ThreadState();
                    request.requestCode = 194;
                    request.data = new Bundle();
                    request.listener = this;
                    TbhvActionHandler.getInstance().navigate(request);
                    break;
                }
                case ACTION_REPORT_EXTRA: {
                    ThreadState threadState = new ThreadState();
                    threadState.requestCode = 223;
                    threadState.listener = this;
                    TbhvActionHandler.getInstance().navigate(threadState);
                    break;
                }
            }
        }
    }

    @Override
    public void onRowClick(View v, Object data) {
        // A table event is taken as a page change: the page now shown is kept in lastPageClick and
        // requested with id 1.
        if (v == tableList) {
            lastPageClick = tableList.getPagingControl().getCurrentPage();
            requestReport(listCTTB.get(currentPositionSelected).programCode, 1, lastPageClick);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btViewAll) {
            // The button acts only while isAttachingTable is true. It switches to view-all and
            // requests page 0 with id 1, leaving lastPageClick as it is.
            if (isAttachingTable) {
                isViewAll = true;
                requestReport(listCTTB.get(currentPositionSelected).programCode, 1, 0);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        staffOwnerName = args.getString("staffOwnerName");
        staffCode = args.getString("staffCode");
        staffName = args.getString("staffName");
        // staffId arrives as a string argument, so a missing or non-numeric value makes
        // Integer.valueOf throw here.
        staffId = Integer.valueOf(args.getString("staffId"));
        listCTTB = (ArrayList<DisplayProgram>) args.getSerializable("ListCTTBNPP");
        currentPositionSelected = args.getInt("CTTBCurrentNPPSelected");
        // The spinner lists program codes in listCTTB order, so a spinner position is also an
        // index into listCTTB.
        listCTTBName = new String[listCTTB.size()];
        for (int i = 0; i < listCTTB.size(); i++) {
            listCTTBName[i] = listCTTB.get(i).programCode;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isNeedScroll = true;
        isViewAll = false;
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_prog_report_pro_disp_detail_sale, container,
                false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        showTitle();

        tvGsnppCode = (TextView) view.findViewById(R.id.tvGSNPPCode);
        tvNvbhCode = (TextView) view.findViewById(R.id.tvNVBHCode);
        btViewAll = (Button) view.findViewById(R.id.btViewAll);
        btViewAll.setOnClickListener(this);

        tableList = (VinamilkTableView) view.findViewById(R.id.tbList);
        tableList.setEventListener(this);

        spinnerPath = (Spinner) view.findViewById(R.id.spinnerPath);
        StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                listCTTBName);
        spinnerPath.setAdapter(spinnerAdapter);
        spinnerPath.setOnItemSelectedListener(this);
        // Selecting the saved position leaves currentPositionSelected unchanged, so the equality
        // check in onItemSelected sends no second request for it.
        spinnerPath.setSelection(currentPositionSelected);
        tvGsnppCode.setText(staffOwnerName);
        tvNvbhCode.setText(staffCode + "-" + staffName);
        // A held report is redrawn only when a page above 0 was kept; otherwise the current
        // program's first page is requested with id 0.
        if (report == null || lastPageClick <= 0) {
            requestReport(listCTTB.get(currentPositionSelected).programCode, 0, 0);
        } else {
            renderTable();
            tableList.getPagingControl().setCurrentPage(lastPageClick);
        }

        return view;
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        if (parent == spinnerPath) {
            // A different program clears view-all and the kept page, then requests its first page
            // with id 0. Reselecting the same position does nothing.
            if (currentPositionSelected != spinnerPath.getSelectedItemPosition()) {
                currentPositionSelected = spinnerPath.getSelectedItemPosition();
                isViewAll = false;
                lastPageClick = -1;
                requestReport(listCTTB.get(currentPositionSelected).programCode, 0, 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setupMenu();
        // The menu is set up again on every resume. The table is redrawn here only when
        // isAttachingTable is false, and the flag is then set back to true.
        if (!isAttachingTable) {
            renderTable();
            isAttachingTable = true;
        }
    }
}
