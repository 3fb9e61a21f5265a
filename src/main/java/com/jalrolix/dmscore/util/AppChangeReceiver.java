/*
 * Watches package install and removal broadcasts and, while location validation is on in
 * GlobalInfo, looks for mock-location apps. An install of such an app puts the shared
 * GlobalBaseActivity into its disabled state and shows a warning naming the app. A removal rescans
 * every mock-location app and the mock-location setting, so the activity stays disabled while any
 * of them remain and is re-enabled otherwise.
 */
package com.jalrolix.dmscore.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.List;

/**
 * Receiver when list app updating
 */

public class AppChangeReceiver extends BroadcastReceiver {

    /**
     * Handles ACTION_PACKAGE_ADDED. It does nothing for an empty name or while location validation
     * is off; only the package just added is checked, so it can disable the activity but never
     * re-enable it.
     */
    private void handlePackageAdded(Context context, PackageManager pm, String packageName) {
        DebugLog.debug("AppChangeReceiver onPackageChanged", "" + packageName);

        if (StringUtils.isNullOrEmpty(packageName)) {
            return;
        }

        if (!GlobalInfo.getInstance().isFlagLocation()) {
            return;
        }

        // Any exception from the check or the dialog is logged and reported to AppLogger2, so it
        // does not propagate out of onReceive.
        try {
            if (DialogUtils.isMockLocationApp(pm, packageName)) {
                GlobalBaseActivity.getInstance().setDisabled(true);
                DialogUtils.showMessage(StringUtils.getString(R.string.TEXT_DETECT_GPS_FAKE_APPS_INSTALL) + "\n " + DialogUtils.getAppName(pm, packageName));
                DebugLog.debug("AppChangeReceiver onPackageChanged", packageName + " isFakeGPS");
            }
        } catch (Exception error) {
            String messError = DebugLog.describeThrowable(error);
            DebugLog.error("AppChangeReceiver onPackageChanged", messError);
            AppLogger2.e(messError, 2);
        }
    }

    private void handlePackageCleared(Context context, PackageManager pm, String packageName) {
        DebugLog.debug("AppChangeReceiver onPackageCleared", "" + packageName);
    }

    /**
     * Handles ACTION_PACKAGE_REMOVED. The removed name is only checked for emptiness, because
     * other mock-location apps may still be installed; the result comes from a fresh scan of all
     * of them.
     */
    private void handlePackageRemoved(Context context, PackageManager pm, String packageName) {
        DebugLog.debug("AppChangeReceiver onPackageRemoved", "" + packageName);

        if (StringUtils.isNullOrEmpty(packageName)) {
            return;
        }

        if (!GlobalInfo.getInstance().isFlagLocation()) {
            return;
        }

        List<DialogUtils.MockApp> listapp = DialogUtils.getMockLocationApps(context, true);
        // && binds tighter than ||, so this means (non-empty list) or (mock-location setting on),
        // and either one keeps the activity disabled.
        if (listapp != null && !listapp.isEmpty() || DialogUtils.isMockLocationSettingOn()) {
            DebugLog.error("AppChangeReceiver onPackageRemoved", "list app mock not empty");
            GlobalBaseActivity.getInstance().setDisabled(true);
            DebugLog.error("AppChangeReceiver onPackageRemoved", "set isFakeGPS = true");
        } else {
            DebugLog.error("AppChangeReceiver onPackageRemoved", "empty list app mock");
            // Re-enabling and reloading the known locations happen only on the change from
            // disabled to enabled, so removing an unrelated package while nothing is blocked
            // changes nothing.
            if (GlobalBaseActivity.getInstance().isDisabled()) {
                GlobalBaseActivity.getInstance().setDisabled(false);
                GlobalBaseActivity.updateKnownLocations();
                DebugLog.error("AppChangeReceiver onPackageRemoved", "set isFakeGPS = false, reload list cache Location");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug("AppChangeReceiver", "onReceive isVaildateMockLocation: " + GlobalInfo.getInstance().isFlagLocation());

        // Broadcasts without data are ignored; the package name comes from the intent data, so it
        // is still available after the package has been removed.
        if (null != intent && intent.getData() != null) {
            String action = intent.getAction();
            PackageManager packageManager = context.getPackageManager();
            String packageName = intent.getData().getSchemeSpecificPart();
            DebugLog.debug("AppChangeReceiver", action + " " + packageName + " " + intent.getData().getSchemeSpecificPart());

            // Any other action is ignored, even when the intent carries data.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                handlePackageAdded(context, packageManager, packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                handlePackageRemoved(context, packageManager, packageName);
            }
        }
    }
}
