package com.jalrolix.dmscore.listener;

import android.view.View;

/**
 * Row callbacks used by tables; FeedbackFragment also receives paging clicks here with the table
 * itself as the row.
 */
public interface RowListener {

    /**
     * Handle when row click
     *
     * @param row  – row that has the event
     * @param data – data associated with the row
     */
    public void onRowClick(View row, Object data);

    /**
     * Handle when row action
     *
     * @param code – action code
     * @param row  – row that has the event
     * @param data – data associated with the row
     */
    public void onRowAction(int code, View row, Object data);
}
