/*
 * Callback for open and close toggles and for view actions keyed by a message id.
 */
package com.jalrolix.dmscore.listener;

import android.view.View;

public interface ViewActionListener {

    public void onToggle(boolean open);

    public void onViewAction(int messageId, View view, Object data);

}
