package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The general table which has header and paging.
 *
 */
public class VinamilkTableView extends LinearLayout
        implements ItemClickListener, View.OnTouchListener {

    public static final int FIRST_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;

    /** header table */
    private VinamilkHeaderTable header;
    /** tablelayout to apply data rows */
    public TableLayout contentTable;
    /** paging control to navigate through pages */
    private PagingControl paging;
    /** view use for displaying message if no items to display */
    private View emptySimpleView;
    private View emptyComplexView;
    /** the message have the text to display if the content table has no rows */
    private TextView emptySimpleText;
    private TextView emptyComplexText;
    /** holder of rows */
    private List<TableRow> rows = new ArrayList<>();
    /** listener to forward event */
    private RowListener eventListener;
    Context context;
    /**
     * page size
     * <p>
     * default values is DEFAULT_PAGE_SIZE
     */
    private int pageSize = DEFAULT_PAGE_SIZE;
    /** the value use for paging control to draw */
    private int totalRows;

    private void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Inflate the content
        View view = inflater.inflate(R.layout.layout_vinamilk_table, this);

        header = (VinamilkHeaderTable) view.findViewById(R.id.header);
        header.setActionListener(this);
        contentTable = (TableLayout) view.findViewById(R.id.tbContent);

        paging = (PagingControl) view.findViewById(R.id.paging);
        paging.setPageListener(this);
        // Request code 1 is passed back by the paging control, but onItemAction below tells its
        // senders apart by view, not by code.
        paging.setRequestCode(1);

        //initiate the empty content
        emptySimpleView = view.findViewById(R.id.rowNoContentSimpleHeader);
        emptyComplexView = view.findViewById(R.id.rowNoContentComplexHeader);
        emptySimpleText = (TextView) view.findViewById(R.id.tvNoContentSimpleHeader);
        emptyComplexText = (TextView) view.findViewById(R.id.tvNoContentComplexHeader);
    }

    private void redrawRows() {
        contentTable.removeAllViews();

        int count = getRows().size();
        for (int i = 0; i < count; i++) {
            TableRow row = getRows().get(i);
            contentTable.addView(row);
        }
    }

    public VinamilkTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VinamilkTableView(Context context) {
        super(context);
        initView(context);
    }

    public VinamilkTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * <p>Replace all row with rows<p>
     *
     * @param rows the rows list
     */
    public void setRows(List<TableRow> rows) {
        // The rows are copied into the held list, not stored, so the caller's list is not kept.
        this.getRows().clear();

        int count = rows.size();
        for (int i = 0; i < count; i++) {
            TableRow row = rows.get(i);
            this.getRows().add(row);
        }

        redrawRows();
    }

    /**
     * <p>Set rows with count</p>
     *
     * @param rows  the rows list
     * @param count not used
     */
    public void setRowsWithCount(List<TableRow> rows, int count) {
        this.getRows().clear();

        int dataCount = rows.size();
        for (int i = 0; i < dataCount; i++) {
            TableRow row = rows.get(i);
            this.getRows().add(row);
        }

        redrawRows();
    }

    /**
     * <p>Add a new row to the end of the list</p>
     *
     * @param row the row to add
     */
    public void addRow(TableRow row) {
        this.getRows().add(row);
        contentTable.addView(row);
    }

    @Override
    public void onItemAction(int action, View v, Object data) {
        // Paging events are forwarded as row clicks carrying the page number; header events are
        // forwarded as row actions with their own code.
        if (eventListener != null && v == paging) {
            eventListener.onRowClick(this, data);
        } else if (eventListener != null && v == header) {
            eventListener.onRowAction(action, this, data);
        }
    }

    /**
     * <p>Cleat all row in table</p>
     */
    public void clearRows() {
        this.getRows().clear();
        contentTable.removeAllViews();
    }

    /**
     * <p>Hide paging from the view</p>
     */
    public void hidePaging() {
        paging.setVisibility(GONE);
    }

    /**
     * getter
     */
    public VinamilkHeaderTable getHeader() {
        return header;
    }

    public List<TableRow> getRows() {
        return rows;
    }

    public PagingControl getPagingControl() {
        return paging;
    }

    /**
     * <p>Show content</p>
     */
    public void showContent() {
        emptySimpleView.setVisibility(GONE);
        emptyComplexView.setVisibility(GONE);
        contentTable.setVisibility(VISIBLE);
    }

    /**
     * setter
     */
    public void setRowList(List<TableRow> rowList) {
        // Unlike setRows, this keeps the caller's list itself and does not redraw.
        this.rows = rowList;
    }

    public void setEventListener(RowListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setEmptyMessage(String text) {
        emptyComplexText.setText(text);
        emptySimpleText.setText(text);
    }

    /**
     * Takes effect only on the next setTotalRows call, and a pageSize of 0 would divide by zero
     * there.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        DialogUtils.hideKeyboard(getContext(), this);
        return false;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;

        // Rounds up, e.g. 25 rows with page size 10 gives 3 pages; 0 rows gives 0 pages.
        int totalPage = totalRows % pageSize == 0
                ? (totalRows / pageSize) : (totalRows / pageSize + 1);

        // Paging is hidden when everything fits on one page, but the page count is still pushed
        // below.
        if (totalRows <= pageSize) {
            paging.setVisibility(GONE);
        } else {
            paging.setVisibility(VISIBLE);
        }

        paging.setTotalPages(totalPage);
        // Every total change resets to page 1, and this also rebuilds the page labels.
        paging.setCurrentPage(FIRST_PAGE);
    }

    public void showEmptyState() {
        // Header columns pick the simple empty row; no columns pick the complex one.
        if (header.getColumnCount() > 0) {
            emptySimpleView.setVisibility(VISIBLE);
            emptyComplexView.setVisibility(GONE);
        } else {
            emptySimpleView.setVisibility(GONE);
            emptyComplexView.setVisibility(VISIBLE);
        }

        contentTable.setVisibility(GONE);
    }

    public void showEmptyMessage(String message) {
        if (header.getColumnCount() > 0) {
            emptySimpleView.setVisibility(VISIBLE);
            emptySimpleText.setText(message);
            emptyComplexView.setVisibility(GONE);
        } else {
            emptySimpleView.setVisibility(GONE);
            emptyComplexView.setVisibility(VISIBLE);
            emptyComplexText.setText(message);
        }

        contentTable.setVisibility(GONE);
    }
}
