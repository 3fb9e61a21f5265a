/*
 * Callback that receives an item action code, the view involved and its data.
 */
package com.jalrolix.dmscore.listener;

import android.view.View;

public interface ItemActionListener {

    public void onItemAction(int code, View view, Object data);
}
