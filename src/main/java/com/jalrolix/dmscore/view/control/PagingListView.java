/*
 * A composite of a ListView, a PagingControl and a header container, inflated from
 * layout_list_view_paging into this layout. Its methods forward list calls, such as adapters and
 * header views, to the ListView, and forward page numbers to the PagingControl. getPageCount reads
 * the control's current page, and getCurrentPage reads its total pages.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.kirin.R;

public class PagingListView extends LinearLayout {

    Context context;
    ListView listView;
    PagingControl pagingControl;
    LinearLayout headerLayout;
    ItemClickListener activity;

    public PagingListView(Context context) {
        super(context);
        // The context must implement ItemClickListener, or this cast throws ClassCastException.
        activity = (ItemClickListener) context;
        this.context = context;
        initViews();
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (ItemClickListener) context;
        this.context = context;
        initViews();
    }

    /**
     * init view
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_list_view_paging, this);
        listView = (ListView) view.findViewById(R.id.lVList);
        pagingControl = (PagingControl) view.findViewById(R.id.paging);
        headerLayout = (LinearLayout) view.findViewById(R.id.header);

    }

    /**
     * add view to parent's header
     *
     * @param view
     */
    public void addToHeader(View view) {
        // The view is appended after any header views already added here.
        headerLayout.addView(view);
    }

    /**
     * add header cho list -put header cho listView truyen vao
     *
     * @param headerView
     */
    public void addListHeaderView(View headerView) {
        // The view goes on the ListView itself and scrolls with its rows, unlike views passed to
        // addToHeader.
        listView.addHeaderView(headerView);
    }

    /**
     * get page count
     **/
    public int getPageCount() {
        return pagingControl.getCurrentPage();
    }

    public int getCurrentPage() {
        return pagingControl.totalPages;
    }

    /**
     * remove headerview of parent List
     *
     * @param headerView
     */
    public void removeHeaderView(View headerView) {
        listView.removeHeaderView(headerView);
        // Besides removing the view from the list, this clears every view added through
        // addToHeader.
        headerLayout.removeAllViews();
    }

    public void setPageCount(int pageCount) {
        // The value is stored as the control's request code through setRequestCode.
        pagingControl.setRequestCode(pageCount);
    }

    /**
     * set adapter
     *
     * @param adapter
     */
    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }


    /**
     * set current page for pagingControl
     **/
    public void setCurrentPage(int currentPage) {
        pagingControl.setCurrentPage(currentPage);
    }

    public void setPagingVisibility(int visible) {
        pagingControl.setVisibility(visible);
    }

    /**
     * set total pages on pagingControl
     **/
    public void setPagingEnabled(int totalPages) {
        // Sets the total page count on the control; visibility is handled by setPagingVisibility.
        pagingControl.setTotalPages(totalPages);
    }

}
