package com.jalrolix.dmscore.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.locating.PositionManager;
import com.jalrolix.kirin.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Kiem tra trang thai GPS, Bluetooth cua NV
 * Nếu sai cấu hình: hiện dialog yêu cầu NV mở màn hình cài đặt để điều chỉnh
 */

public class DeviceFunctionService extends Service {
    /** tag for debuging */
    private static final String TAG = DeviceFunctionService.class.getSimpleName();
    /**
     * Created on the thread that builds the service, the main thread, so posted work can touch
     * dialogs.
     */
    private Handler handler = new Handler();
    /** take control for manghement activity run in device */

    ActivityManager activityManager = null;

    /** time delay the check service*/
    private static final long POLL_INTERVAL_MS = 5000L;
    /** count number of timer ticks */
    private static int tickCount = 0;
    /** hide, show dialog */
    private static boolean dialogSuppressed = false;

    /** AlertDialog go to Settings for warning */
    AlertDialog settingsDialog = null;

    private Timer timer;
    private TimerTask timerTask;

    /**
     * set tickCount
     */
    private static void setTickCount(int tick) {
        tickCount = tick;
    }

    /**
     * set hide, show dialog
     */
    private static void setDialogSuppressed(boolean hide) {
        dialogSuppressed = hide;
    }

    /**
     * Sets the dialog suppressed state and resets the tick count.
     *
     * @param value: dialog suppressed state
     */
    public static void resetDialogState(boolean value) {
        // Suppression lasts until tickCount reaches getTimeLockApp() / POLL_INTERVAL_MS; for
        // example 60000 ms / 5000 ms gives 12 ticks, about one minute.
        setDialogSuppressed(value);
        setTickCount(0);
    }

    /**
     * create service
     */
    @Override
    public void onCreate() {
        DebugLog.debug(TAG, "onCreate");
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        setDialogSuppressed(false);
    }

    /**
     *  destroy service
     */
    @Override
    public void onDestroy() {
        DebugLog.debug(TAG, "onDestroy");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * start service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug(TAG, "onStart");
        // Every start command cancels the earlier Timer before creating a new one, so only one
        // poller runs at a time.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer runs on a background thread, so the dialog work is handed over to the main
                // thread through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        /* is 'allow device function' => True */
                        if (GlobalInfo.getInstance().getSysAllowDeviceFunction() == 1) {
                            updateSettingsDialog();
                        } else {
                            if (settingsDialog != null && settingsDialog.isShowing()) {
                                settingsDialog.dismiss();
                            }
                        }
                    }
                });
                // The tick is counted on the timer thread whether or not the posted check has run
                // yet.
                setTickCount(tickCount + 1);
                long countTime = GlobalInfo.getInstance().getTimeLockApp() / POLL_INTERVAL_MS;
                // If getTimeLockApp() is below 5000 ms then countTime is 0 and suppression is
                // cleared on every tick.
                if (tickCount >= countTime) {
                    setDialogSuppressed(false);
                    setTickCount(0);
                }
            }
        };
        /**
         * set time delay
         */
        timer.schedule(timerTask, 0, POLL_INTERVAL_MS);

        // START_STICKY asks the system to recreate the service after it is killed, which starts
        // polling again.
        return START_STICKY;
    }

    /**
     * AlertDialog
     */
    private synchronized void updateSettingsDialog() {
        if (GlobalInfo.getInstance().getSysAllowDeviceFunction() != 1) {
            return;
        }
        boolean showDialog = false;
        AlertDialog previousDialog = settingsDialog;

        // GPS: 1 = phai bat, 2 = phai tat
        if (GlobalInfo.getInstance().getSysEnableGps() == 1
                && !PositionManager.getInstance().isGpsEnabled()) {
            settingsDialog = DialogUtils.createSettingsDialog(StringUtils.getString(R.string.NOTIFY_SETTING_GPS), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            showDialog = true;
        } else if (GlobalInfo.getInstance().getSysEnableGps() == 2
                && PositionManager.getInstance().isGpsEnabled()) {
            settingsDialog = DialogUtils.createSettingsDialog(StringUtils.getString(R.string.NOTIFY_SETTING_GPS_OFF), Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            showDialog = true;
        }

        //BLUETOOTH: -1 = khong ho tro, 0 = tat, 1 = bat
        else if (DialogUtils.getBluetoothState() != -1) {
            if (GlobalInfo.getInstance().getSysEnableBluetooth() == 1
                    && DialogUtils.getBluetoothState() == 0) {
                settingsDialog = DialogUtils.createSettingsDialog(StringUtils.getString(R.string.NOTIFY_SETTING_BLUE_TOOTH_ON), Settings.ACTION_BLUETOOTH_SETTINGS);
                showDialog = true;
            } else if (GlobalInfo.getInstance().getSysEnableBluetooth() == 2
                    && DialogUtils.getBluetoothState() == 1) {
                settingsDialog = DialogUtils.createSettingsDialog(StringUtils.getString(R.string.NOTIFY_SETTING_BLUE_TOOTH_OFF), Settings.ACTION_BLUETOOTH_SETTINGS);
                showDialog = true;
            }
        }

        if (!dialogSuppressed && showDialog) {
            try {
                // When another component has set isActive in these prefs, the dialog is neither
                // shown nor dismissed on this tick.
                final SharedPreferences activeSharedPrefs = this.getApplicationContext().getSharedPreferences("preferences", Context.MODE_MULTI_PROCESS);
                boolean isActive = activeSharedPrefs.getBoolean("isActive", false);
                if (isActive) {
                    settingsDialog = previousDialog;
                    return;
                }

                // The dialog just built replaces the field, so the older dialog still showing is
                // dismissed here.
                if (previousDialog != null && previousDialog.isShowing()) {
                    previousDialog.dismiss();
                }

                if (settingsDialog != null && !settingsDialog.isShowing()) {
                    // The user cannot dismiss the dialog by back press or by touching outside; it
                    // leaves only by fixing the setting or by a later dismiss.
                    settingsDialog.setCancelable(false);
                    settingsDialog.setCanceledOnTouchOutside(false);
                    settingsDialog.show();
                }
            } catch (Exception e) {
                app.imageutil.Logger.logThrowable(e);
            }
        }

        // Covers both the suppressed state and the case where every setting is now correct.
        if (dialogSuppressed || !showDialog) {
            try {
                if (previousDialog != null && previousDialog.isShowing()) {
                    previousDialog.dismiss();
                }
            } catch (Exception e) {
                app.imageutil.Logger.logThrowable(e);
            }
        }
    }

    /**
     * Method not support
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Not referenced anywhere in this class.
     */
    final static String LAUNCHER_PACKAGE = "com.sec.android.app.launcher";
}
