/*
 * Shows the report periods in a dialog as a locally paged table, ten per page, where the user
 * ticks periods and then sends the whole list back with result code 412. bindList takes the full
 * list and the page to show, slices that page out, numbers its rows and sets the "all in page" box
 * from the page's ticks. Tick changes from rows arrive through onRowAction and are copied to every
 * item with the same id. setDateLabels picks the from and to labels by report type and shows the
 * given dates in read-only fields.
 */
package com.jalrolix.dmscore.choose.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.ReportPeriod;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ReportChoosePopup extends BaseDialog implements
        View.OnClickListener, RowListener {


    private Button btAccept;
    private ArrayList<ReportPeriod> reportItems;
    /**
     * When false, bindList keeps the existing paging; onRowClick clears it before rebinding for a
     * page change.
     */
    public boolean autoRefreshPage = true;
    private TextView tvFromDate;
    private EditText edFromDate;
    private TextView tvToDate;
    private EditText edToDate;
    private DMSTableView tbObjectList;
    private int pageNumber;
    private int currentPage;
    CheckBox cbChooseAllInPage;
    CheckBox cbUnused;
    int reportType;

    /**
     * Instantiates a new report list dialog.
     *
     * @param context  the context
     * @param listener the listener
     * @param title    the title
     */
    public ReportChoosePopup(Context context,
                             BaseFragment listener, CharSequence title) {
        super(context, listener, title);
        int layoutId = R.layout.layout_popup_chose_list_report_dynamic_view;
        View view = inflateLayout(layoutId);
        bindViews(view);
        // The date fields display values only: keyboard input is turned off and they cannot take
        // focus.
        DialogUtils.setKeyboardEnabled(edToDate, false);
        DialogUtils.setKeyboardEnabled(edFromDate, false);
        reportItems = new ArrayList<ReportPeriod>();
        edToDate.clearFocus();
        edFromDate.clearFocus();
        edToDate.setFocusable(false);
        edFromDate.setFocusable(false);

    }

    /**
     * Copies the checked state of the given item to every listed item with the same id
     *
     * @param item Some item on the list
     */
    private void syncItem(ReportPeriod item) {
        for (ReportPeriod reportPeriod : reportItems) {
            if (reportPeriod.id == item.id) {
                reportPeriod.checked = item.checked;
            }
        }
    }

    private void bindViews(View view) {
        cbChooseAllInPage = (CheckBox) view.findViewById(R.id.cbChooseAllInPage);
        cbChooseAllInPage.setOnClickListener(this);
        btAccept = (Button) view.findViewById(R.id.btAccept);
        btAccept.setOnClickListener(this);
        tbObjectList = (DMSTableView) view.findViewById(R.id.tbObjectList);
        tbObjectList.setListener(this);
        tvFromDate = (TextView) ViewAccessController.getInstance().setupView(view,
                R.id.tvFromDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUNGAY);
        tvToDate = (TextView) ViewAccessController.getInstance().setupView(view,
                R.id.tvToDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_DENNGAY);
        ViewAccessController.getInstance().setupView(view,
                R.id.tvFromDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUNGAY);
        ViewAccessController.getInstance().setupView(view,
                R.id.tvToDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_DENNGAY);
        edFromDate = (EditText) ViewAccessController.getInstance().setupView(view,
                R.id.edFromDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_TUNGAY);
        edToDate = (EditText) ViewAccessController.getInstance().setupView(view,
                R.id.edToDate, AccessCodes.ActionCode.NVBH_DANHSACHHINHANH_TIMKIEM_DENNGAY);
    }

    @Override
    public void onRowAction(int action, View view, Object data) {
        // 421 comes from ReportPeriodRow; the "all in page" box is ticked only when every item in
        // the whole list is checked.
        if (action == 421) {
            int total = 0;
            if (data instanceof ReportPeriod) {
                syncItem((ReportPeriod) data);
            }
            for (ReportPeriod reportPeriod : reportItems) {
                if (reportPeriod.checked) total += 1;
            }

            // An empty list also ticks the box, since a total of 0 equals the size 0.
            if (total == reportItems.size()) {
                cbChooseAllInPage.setChecked(true);
            } else {
                cbChooseAllInPage.setChecked(false);
            }
        }
    }


    /**
     * Types 20, 2, 3 and 23 select day, month, quarter and year labels; any other type keeps the
     * current labels, but the dates are always set.
     */
    public void setDateLabels(int type, String fromDate, String toDate) {
        reportType = type;
        if (type == 20) {
            tvFromDate.setText(StringUtils.getString(R.string.TEXT_FROM_DATE));
            tvToDate.setText(StringUtils.getString(R.string.TEXT_TO_DATE));
        } else if (type == 2) {
            tvFromDate.setText(StringUtils.getString(R.string.TEXT_FROM_MONTH));
            tvToDate.setText(StringUtils.getString(R.string.TEXT_TO_MONTH));
        } else if (type == 3) {
            tvFromDate.setText(StringUtils.getString(R.string.TEXT_FROM_QUARTER));
            tvToDate.setText(StringUtils.getString(R.string.TEXT_TO_QUARTER));
        } else if (type == 23) {
            tvFromDate.setText(StringUtils.getString(R.string.TEXT_FROM_YEAR));
            tvToDate.setText(StringUtils.getString(R.string.TEXT_TO_YEAR));
        }
        edFromDate.setText(fromDate);
        edToDate.setText(toDate);
    }

    @Override
    public void onRowClick(View view, Object data) {
        // Only page changes from this table rebind; the current list is shown again at the page
        // the paging control reports.
        if (view == tbObjectList) {
            int currentPage = tbObjectList.getPagingControl().getCurrentPage();
            this.pageNumber = currentPage;
            autoRefreshPage = false;
            bindList(this.reportItems, currentPage);
        }
    }


    /**
     * Slices one page from the full list. With 25 items on page 3, fromIdx is 20 and toIdx 30 is
     * capped to 25, so five rows numbered 21 to 25 are shown.
     */
    public void bindList(ArrayList<ReportPeriod> reportItems, int currentPage) {
        int pageLimit = 10;
        int n = reportItems.size();
        int count = 0;
        this.reportItems = reportItems;
        this.currentPage = currentPage;
        tbObjectList.clearRows();
        if (autoRefreshPage) {
            // The paging control is updated with the item count n.
            tbObjectList.updatePaging(n, currentPage);
        }

        int pagingNumber = 0;
        if (currentPage == 1) {
            pagingNumber = 1;
        } else {
            pagingNumber = pageLimit * (currentPage - 1) + 1;
        }

        if (n > 0) {
            int fromIdx = (currentPage - 1) * pageLimit;
            int toIdx = currentPage * pageLimit;
            toIdx = toIdx > n ? n : toIdx;

            for (int i = fromIdx; i < toIdx; i++) {

                final ReportPeriod r = reportItems.get(i);

                ReportPeriodRow row = new ReportPeriodRow(activity, this);
                // Copies the tick from the first listed item with the same id, so duplicate
                // periods show the first one's state.
                for (ReportPeriod reportPeriod : reportItems) {
                    if (reportPeriod.id == r.id) {
                        r.checked = reportPeriod.checked;
                        break;
                    }
                }
                row.bindItem(pagingNumber, r,reportType);
                tbObjectList.addRow(row);
                pagingNumber++;
                if (r.checked) {
                    count += 1;
                }
            }
            // The box is ticked only when every row on this page is checked.
            if (count == toIdx - fromIdx) {
                cbChooseAllInPage.setChecked(true);
            } else {
                cbChooseAllInPage.setChecked(false);
            }
        } else {
            tbObjectList.showEmptyView();
            cbChooseAllInPage.setChecked(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == btAccept) {
            // The full list, not just the shown page, is returned with code 412 before the dialog
            // closes.
            sendResult(412, btAccept, reportItems);
            dismiss();
        } else if (v == cbChooseAllInPage) {
            // Applies the box state to the items on the current page only, using the same bounds
            // as bindList, then syncs duplicates by id and rebinds to refresh rows and the box.
            int n = reportItems.size();
            int toIdx = currentPage * 10;
            toIdx = toIdx > n ? n : toIdx;
            for (int i = (currentPage - 1) * 10; i < toIdx; i++) {
                ReportPeriod model = reportItems.get(i);
                model.checked = cbChooseAllInPage.isChecked();
                syncItem(model);
            }
            bindList(reportItems, currentPage);
        }
    }
}
