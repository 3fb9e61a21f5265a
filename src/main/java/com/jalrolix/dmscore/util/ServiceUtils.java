package com.jalrolix.dmscore.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.jalrolix.dmscore.global.GlobalInfo;

import java.util.List;

/**
 * Utility classes used for services
 *
 * Sử dụng để restart, stop, start ... service
 */
public class ServiceUtils {

    /**
     * Kiểm tra service có đang chạy không
     * @param serviceClass class service
     * @return check running
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) GlobalInfo.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; matching uses the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ghi log danh sách ứng dụng đã cài đặt
     */
    public static void logInstalledApps(){
        StringBuilder stringBuilder = new StringBuilder();
        PackageManager packageManager = GlobalInfo.getInstance().getAppContext().getPackageManager();
        // Builds one "label:package" line per installed application and logs them all in a single
        // entry.
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo packageInfo : packages) {
            stringBuilder.append(packageInfo.loadLabel(packageManager) + ":" + packageInfo.packageName);
            stringBuilder.append("\n");
        }
        LogUtil.log(stringBuilder.toString());
    }

    /**
     * Goi len tiến trình restartService
     * @param serviceClass service
     */
    public static void restartService(Class<?> serviceClass) {
        // Stop, then start; stopping a service that is not running does nothing, so this also
        // works as a plain start.
        stopService(serviceClass);
        startService(serviceClass);
    }

    /**
     * Start service.
     * @param serviceClass service
     */
    public static void startService(Class<?> serviceClass) {
        GlobalInfo.getInstance().getApplicationContext().startService(new Intent(GlobalInfo.getInstance().getApplicationContext(), serviceClass));

    }

    /**
     * Start service if it's not running.
     *
     * @param serviceClass service
     */
    public static void startServiceIfStopped(Class<?> serviceClass) {
        if (!isServiceRunning(serviceClass)) {
            Log.d("MK", "isServiceRunning false");
            // The running check and the start are separate steps, so a service started in between
            // will get a second start command.
            GlobalInfo.getInstance().getApplicationContext().startService(new Intent(GlobalInfo.getInstance().getApplicationContext(), serviceClass));
        }
    }

    /**
     * Explicitly stops a service regardless of whether it is running
     * @param serviceClass service
     */
    public static void stopService(Class<?> serviceClass) {
        GlobalInfo.getInstance().getApplicationContext().stopService(new Intent(GlobalInfo.getInstance().getApplicationContext(), serviceClass));
    }

}
