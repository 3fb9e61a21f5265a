/*
 * FeedbackFragment implements it to receive dialog and row action codes.
 */
package com.jalrolix.dmscore.listener;

import android.view.View;

public interface ItemClickListener {

    public void onItemAction(int action, View view, Object data);
}
