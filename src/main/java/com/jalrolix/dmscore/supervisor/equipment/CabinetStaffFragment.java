/*
 * Shows one staff member's customers as a paged table of ten rows per page, fetched in two steps:
 * a count request (code 139), then a page request (code 137). loadAll sets resetPaging and asks
 * for the total. Its response either retries with the wider scope or calls loadPage. The page
 * response is stored, given the saved count and drawn by renderRows. The view-all button's
 * visibility doubles as the filter flag: requests send isAll "0" while it is shown and "1" once it
 * is gone.
 */
package com.jalrolix.dmscore.supervisor.equipment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CabinetStaffFragment extends BaseFragment implements ItemClickListener, View.OnClickListener, RowListener {

    private SupervisorActivity activity;

    /**
     * While true, onCreateView starts loading and onResume skips redrawing from the stored list.
     */
    private boolean firstLoad = true;
    /**
     * Set by loadAll and consumed in two places: loadPage asks for the first ten records and
     * renderRows rebuilds the pager, so a fresh count always restarts at page one.
     */
    private boolean resetPaging = false;

    private TextView codeView;
    private TextView nameView;
    private Button viewAllButton;
    private DMSTableView tableView;

    private String shopId;
    private String staffId;
    private String staffCode;
    private String staffName;
    /**
     * Read from the arguments; when false the view-all button starts hidden, so every request goes
     * out with isAll "1".
     */
    private boolean isViewAll;
    /**
     * Result of the last count response, kept here so the following page response can be given a
     * total for sizing the pager.
     */
    private int totalCount;

    private CabinetStaffResponse cabinetList;

    /**
     * Rebuilds the visible rows from cabinetList, so it needs a page response to have arrived
     * first; until then cabinetList is null.
     */
    private void renderRows() {
        if (resetPaging) {
            resetPaging = false;
            // Going back to page 1 keeps the numbering below in step with the " limit 0,10"
            // request that loadPage sent during the reset.
            tableView.getPagingControl().setCurrentPage(1);
            tableView.getPagingControl().setTotalPages(-1);
        }
        tableView.clearRows();

        // Row numbers run on across pages: on page 3 the first row gets (3 - 1) * 10 + 1 = 21.
        int stt = (tableView.getPagingControl().getCurrentPage() - 1) * 10 + 1;
        int n = cabinetList.items.size();
        CabinetStaffRow row;

        for (int i = 0; i < n; i++) {
            row = new CabinetStaffRow(activity);
            row.bind(stt++, cabinetList.items.get(i));
            tableView.addRow(row);
        }

        // A negative totalPages means the paging has not been set up yet, so it is built once from
        // the stored total.
        if(tableView.getPagingControl().totalPages < 0)
            tableView.updatePaging(cabinetList.total, 1);

        activity.closeProgressDialog();
    }

    /**
     * Requests one page of ten records, taking the offset from the pager unless a reset is
     * pending. It opens a progress dialog only if the one from loadAll is not still showing.
     */
    private void loadPage(){
        if (!activity.isShowingProgressDialog())
            activity.showProgress(StringUtils.getString(R.string.loading));

        ThreadState state = new ThreadState();

        Bundle bundle = new Bundle();
        bundle.putString("staffId", staffId);
        bundle.putString("shopId", shopId);
        if(viewAllButton.getVisibility() == View.VISIBLE)
            bundle.putString("isAll", "0");
        else
            bundle.putString("isAll", "1");
        // On page 3 with no reset pending this sends " limit 20,10", that is, skip 20 records and
        // take 10.
        bundle.putString("page",
                resetPaging ?
                        " limit 0,10" :
                        " limit " + (tableView.getPagingControl().getCurrentPage() - 1) * 10 + ",10");

        state.data = bundle;
        state.requestCode = 137;
        state.listener = this;
        ScreenNavigator.getInstance().dispatch(state);
    }

    /**
     * Starts the chain at the count step; its response decides whether to go on to loadPage or
     * retry.
     */
    private void loadAll(){
        resetPaging = true;

        activity.showProgress(StringUtils.getString(R.string.loading));

        ThreadState state = new ThreadState();

        Bundle bundle = new Bundle();
        bundle.putString("staffId", staffId);
        bundle.putString("shopId", shopId);
        if(viewAllButton.getVisibility() == View.VISIBLE)
            bundle.putString("isAll", "0");
        else
            bundle.putString("isAll", "1");

        state.data = bundle;
        state.requestCode = 139;
        state.listener = this;
        ScreenNavigator.getInstance().dispatch(state);
    }

    public static CabinetStaffFragment newInstance(Bundle data) {
        CabinetStaffFragment fragment = new CabinetStaffFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Every response, whatever its request code, ends with the progress dialog closed after
        // the base class has handled it.
        super.handleResponse(event);

        activity.closeProgressDialog();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        switch (event.getRequest().requestCode) {
            case 139: {
                // With no filtered customers, the button is hidden, which also switches the
                // following count request to isAll "1".
                totalCount = (Integer) event.getData();
                if(viewAllButton.getVisibility() == View.VISIBLE && totalCount == 0) {
                    viewAllButton.setVisibility(View.GONE);
                    // The retry goes back through loadAll, so the second count response takes the
                    // else branch because the button is now gone.
                    loadAll();
                } else
                    loadPage();
                break;
            }
            case 137: {
                cabinetList = (CabinetStaffResponse) event.getData();
                // The count from the preceding 139 response is copied in so that renderRows can
                // size the pager from it.
                cabinetList.total = totalCount;
                renderRows();
                break;
            }
            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    protected void onBroadcastReceived(int type, Bundle bundle) {
        switch (type) {
            // Broadcast 169 restarts the whole count-then-page chain, but only while this fragment
            // is on screen.
            case 169:
                if (this.isVisible())
                    loadAll();
                break;
            default:
                super.onBroadcastReceived(type, bundle);
                break;
        }
    }

    @Override
    public void onRowClick(View v, Object item) {
        // Only events whose source is the table view itself reload data, fetching the page the
        // pager now points at; other sources are ignored.
        if(v == tableView){
            loadPage();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not a SupervisorActivity, the cast failure is only logged and
            // activity stays null.
            this.activity = (SupervisorActivity) activity;
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    public void onClick(View v) {
        // The button is hidden before loadAll builds its request, so that request already carries
        // isAll "1"; swapping the two lines would send "0" once more.
        if(v == viewAllButton){
            v.setVisibility(View.GONE);
            loadAll();
        }
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup main, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.layout_tracking_cabinet_staff, main, false);
        View view = super.onCreateView(inflater, layout, savedInstanceState);

        Bundle extras = getArguments();
        // A key missing from the arguments leaves the matching field null, or false for isViewAll.
        shopId = extras.getString("shopId");
        staffId = extras.getString("staffId");
        staffCode = extras.getString("staffCode");
        staffName = extras.getString("staffName");
        isViewAll = extras.getBoolean("isViewAll");

        hideHeader();
        // The leading space in the pattern separates the title text from today's date.
        SimpleDateFormat df = new SimpleDateFormat(" dd/MM/yyyy");
        activity.setTitleName(StringUtils.getString(R.string.TEXT_FOLLOW_UP_FROM_STAFF_TO) + df.format(new Date()));

        codeView = (TextView) layout.findViewById(R.id.tvMaNV);
        codeView.setText(staffCode);
        nameView = (TextView) layout.findViewById(R.id.tvTenNhanVien);
        nameView.setText(staffName);
        viewAllButton = (Button) layout.findViewById(R.id.btXemTatCa);
        viewAllButton.setOnClickListener(this);
        if(!isViewAll)
            viewAllButton.setVisibility(View.GONE);

        tableView = (DMSTableView) layout.findViewById(R.id.tbTableList);
        tableView.setListener(this);
        // header
        addHeaderRow();

        // Loading starts only here, after tableView and viewAllButton exist, because both request
        // builders read them.
        if(firstLoad)
            loadAll();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // With firstLoad false, rows are redrawn from the stored cabinetList instead of being
        // fetched again.
        if(!firstLoad)
            renderRows();

        super.onResume();
    }

    /**
     * The header is a CabinetStaffRow on which bind is never called, so its cells keep whatever
     * the row layout holds.
     */
    public void addHeaderRow() {
        CabinetStaffRow row = new CabinetStaffRow(activity);
        tableView.setHeader(row);
    }

    @Override
    public void onRowAction(int action, View view, Object data) {

    }
}
