/*
 * Creates a view for an index and its data, given an existing view as reusable.
 */
package com.jalrolix.dmscore.listener;

import android.view.View;

public interface ViewFactory {

    public View createView(int index, View reusable, Object data);
}
