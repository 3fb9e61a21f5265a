package com.jalrolix.dmscore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;

/**
 * Kiểm tra lại trên màn hình chính khi nhận broadcast, nếu app đang mở
 */

public class TimeChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Rechecks run only while the app is in the foreground and a main activity is registered;
        // otherwise the broadcast is dropped.
        if (GlobalInfo.isAppInForeground()) {
            GlobalBaseActivity activity = GlobalInfo.getInstance().getMainActivity();
            if (activity != null) {
                activity.checkPrerequisites();
            }
        }
    }
}
