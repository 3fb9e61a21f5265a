/*
 * Callback that receives each result row through a CursorReader and may throw.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.util.CursorReader;

/**
 * Called by {@link PagedQuery} once for each row of a result.
 */
public interface RowCallback {
    void onRow(CursorReader row) throws Exception;
}
