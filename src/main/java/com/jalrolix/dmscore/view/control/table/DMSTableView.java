/*
 * Lays out a paged table: a content area holding an optional header row at index 0 followed by
 * data rows, plus a paging control and a no-result message. The rows list mirrors the data rows in
 * contentLayout, and the add and remove methods keep both in step and toggle the empty message.
 * Page events from the paging control go to the RowListener. Sorting is delegated to a
 * ColumnSortController that is bound to the header cells by setHeaderWithSort or applySort.
 */
package com.jalrolix.dmscore.view.control.table;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.PagingControl;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class DMSTableView extends LinearLayout implements ItemClickListener, View.OnTouchListener {

    public static final int DEFAULT_PAGE = 1;
    public static final int DEFAULT_PAGE_SIZE = 10;
    private PagingControl pagingControl;
    private LinearLayout contentLayout;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private RowListener listener;
    private TextView noResultView;
    TableRowView headerRow;
    /**
     * Holds only data rows, in display order; the header is tracked separately in headerRow.
     */
    ArrayList<TableRowView> rows = new ArrayList<>();
    /**
     * Created with the table but idle until applySort binds it to a header.
     */
    ColumnSortController sortController = new ColumnSortController(this);
    /**
     * When false, showEmptyView and showEmptyText do nothing, so the message keeps its current
     * visibility.
     */
    private boolean showEmptyMessage = true;
    private final Context context;

    public DMSTableView(Context context) {
        super(context);
        this.context=context;
        initView(context);
    }

    public DMSTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView(context);
    }

    public DMSTableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initView(context);
    }

    private void removeRows(boolean includingHeader) {
        if (includingHeader) {
            contentLayout.removeAllViews();
            headerRow = null;
        } else {
            // Walking backwards from the last child keeps the remaining indexes valid while
            // removing; stopping at index 1 keeps the header.
            int startIndex = hasHeader() ? 1 : 0;
            for (int i = contentLayout.getChildCount() - 1; i >= startIndex; i--) {
                contentLayout.removeViewAt(i);
            }
        }
        // The empty message comes back whenever all data rows are cleared.
        showEmptyView();
        rows.clear();
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this with the two-argument form attaches the layout to the table, so the
        // lookups find its children.
        View view = inflater.inflate(R.layout.layout_dms_table, this);
        contentLayout = view.findViewById(R.id.tbContent);
        pagingControl = view.findViewById(R.id.paging);
        pagingControl.setPageListener(this);
        pagingControl.setRequestCode(1);
        noResultView = view.findViewById(R.id.tvNoResult);
        // Hidden at start; addRow hides it again, and the removal methods show it.
        noResultView.setVisibility(View.GONE);
    }

    /**
     * Affects only later updatePaging calls; pageSize must not be zero, or the division there
     * throws.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setShowEmptyMessage(boolean show) {
        this.showEmptyMessage = show;
    }

    /**
     * Updates the paging control for the given total item count; it is hidden
     * when everything fits on one page.
     */
    public void updatePaging(int size, int currentPage) {
        // Ceiling division: 23 items at size 10 give 2 + 1 = 3 pages, while exactly 20 items give
        // 2.
        int pageNum = size / pageSize;
        if (size % pageSize != 0) {
            pageNum += 1;
        }
        // A single page hides the control, but the total and current page are still pushed to it.
        if (size <= pageSize) {
            pagingControl.setVisibility(View.GONE);
        } else {
            pagingControl.setVisibility(View.VISIBLE);
        }
        pagingControl.setTotalPages(pageNum);
        pagingControl.setCurrentPage(currentPage);
    }

    public void showEmptyView() {
        if (showEmptyMessage) {
            noResultView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also replaces the text, so a later showEmptyView shows whatever text was last set here.
     */
    public void showEmptyText(String text) {
        if (showEmptyMessage) {
            noResultView.setVisibility(View.VISIBLE);
            noResultView.setText(text);
        }
    }

    public void setHeader(TableRowView headerRow) {
        setHeaderColumns(headerRow, null);
    }

    /**
     * The header goes in at index 0, so it stays above any rows already added. setHeader passes
     * null for headerStr.
     */
    public void setHeaderColumns(TableRowView headerRow, ArrayList<String> headerStr) {
        this.headerRow = headerRow;
        headerRow.setHeaderTexts(headerStr);
        contentLayout.addView(headerRow, 0);
    }

    /**
     * Sets the header and makes the given columns sortable.
     */
    public void setHeaderWithSort(TableRowView row, ArrayList<String> headerStr, SparseArray<TableColumn> columns, ColumnSortController.SortListener sortListener) {
        setHeaderColumns(row, headerStr);
        // The header must be placed first, since applySort binds only when headerRow is set.
        applySort(columns, sortListener);
    }

    /**
     * Forwards page changes of the paging control to the listener.
     */
    @Override
    public void onItemAction(int position, View sender, Object item) {
        if (listener != null) {
            // Only events from the paging control are forwarded, with their item passed on as is.
            if (sender == pagingControl) {
                listener.onRowClick(this, item);
            }
        }
    }

    /**
     * Adds a row to the table.
     */
    public void addRow(TableRowView row) {
        contentLayout.addView(row);
        rows.add(row);
        noResultView.setVisibility(View.GONE);
    }

    /**
     * Adds a row only when the table already has rows.
     */
    public void appendRow(TableRowView row) {
        // An empty table ignores the row, so the first row must come through addRow.
        if (rows != null && !rows.isEmpty()) {
            addRow(row);
        }
    }

    /**
     * Removes all rows but keeps the header.
     */
    public void clearRows() {
        removeRows(false);
    }

    public void resetWithHeader(TableRowView headerRow, ArrayList<String> headerStr) {
        // Does in one step what clearAll plus setHeaderColumns would do; after removeAllViews,
        // adding at the end still puts the header first.
        contentLayout.removeAllViews();
        showEmptyView();
        this.headerRow = headerRow;
        headerRow.setHeaderTexts(headerStr);
        contentLayout.addView(headerRow);
        rows.clear();
    }

    /**
     * Removes all rows and the header.
     */
    public void clearAll() {
        removeRows(true);
    }

    public void hidePaging() {
        pagingControl.setVisibility(View.GONE);
    }

    /**
     * Enables or disables the views of the table header.
     */
    public void setHeaderEnabled(boolean enable) {
        // headerRow must be set, because its children are read without a null check. Child groups
        // are handled one level deep only.
        for (int i = 0, count = headerRow.getChildCount(); i < count; i++) {
            View child = headerRow.getChildAt(i);
            if (child instanceof ViewGroup) {
                // The inner loop sets each child of the group.
                for (int j = 0, len = ((ViewGroup) child).getChildCount(); j < len; j++) {
                    ((ViewGroup) child).getChildAt(j).setEnabled(enable);
                }
            } else {
                child.setEnabled(enable);
            }
        }
    }

    public void setViewEnabled(View button, boolean enable) {
        button.setEnabled(enable);
    }

    public int getCurrentPage() {
        return pagingControl.getCurrentPage();
    }

    public ArrayList<TableRowView> getRows() {
        return rows;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false lets the touch go on to other handlers after the keyboard is hidden.
        DialogUtils.hideKeyboard(context, this);
        return false;
    }

    public PagingControl getPagingControl() {
        return pagingControl;
    }

    /**
     * Returns the data row at the given index, not counting the header, or null.
     */
    public TableRowView getRow(int index) {
        // Example: with a header and 3 data rows, index 2 maps to child 3, and index 3 returns
        // null.
        int offset = (headerRow != null) ? 1 : 0;
        int rowCount = contentLayout.getChildCount() - offset;
        return (index >= 0 && index < rowCount) ? (TableRowView) contentLayout.getChildAt(index + offset) : null;
    }

    public int getRowCount() {
        return rows != null ? rows.size() : 0;
    }

    public SortState getSortState() {
        return sortController != null ? sortController.getSortState() : null;
    }

    public boolean hasHeader() {
        return headerRow != null;
    }

    public boolean isShowEmptyMessage() {
        return showEmptyMessage;
    }

    /**
     * Removes the data row at the given index, not counting the header.
     */
    public void removeRow(int index) {
        int offset = (headerRow != null) ? 1 : 0;
        int rowCount = contentLayout.getChildCount() - offset;
        // Indexes out of range, including any when only the header remains, do nothing. Removing
        // the last data row brings back the no-result message.
        if (index >= 0 && index < rowCount) {
            // Removes the view and its entry in rows.
            View removed = contentLayout.getChildAt(index + offset);
            contentLayout.removeViewAt(index + offset);
            rows.remove(removed);
            if (rows.isEmpty()) {
                showEmptyView();
            }
        }
    }

    /**
     * Resets the sort info.
     */
    public void resetSort() {
        // Returns the active column to ORDER_DEFAULT and drops it, so that column's icon and order
        // start over.
        sortController.reset();
    }

    public void setSortListener(ColumnSortController.SortListener listener) {
        sortController.setSortListener(listener);
    }

    public void applySort(SparseArray<TableColumn> columns, ColumnSortController.SortListener listener) {
        // Without a header there are no cells to bind, so the call is ignored, the listener
        // included.
        if (headerRow != null) {
            sortController.setSortListener(listener);
            sortController.bindColumns(headerRow, columns);
        }
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }
}
