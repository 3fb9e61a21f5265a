/*
 * Drives the login screen from typed credentials to the hand-off that leaves it, online or
 * offline. The login request (code 1) returns a profile. From it a role and a shop are chosen, in
 * a dialog when there are several, and the profile is stored in shared preferences. An app update
 * may be offered. The flow then makes sure a local database exists, is ciphered and is synced
 * before finishLogin passes a prepared request to SaleActionHandler. Each step resumes from a
 * callback (handleActionResult, handleErrorResponse, handleAction or onDialogAction) rather than
 * returning, and the steps share loginData, the offlineLogin and sync flags, and the preference
 * keys declared here. AsyncTasks do the file work off the main thread: database download, backup
 * and ciphering, APK download and native library download.
 */
package com.jalrolix.dmscore.view.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalrolix.dmscore.constant.AppConstants;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.nativelib.FileCopier;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.http.request.SessionResetter;
import com.jalrolix.dmscore.dto.syndata.SyncDataResponse;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.DbLinkResponse;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.model.report.NamedCode;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.UserRole;
import com.jalrolix.dmscore.navigation.QuietNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.LogUtil;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.XmlLogHelper;
import com.jalrolix.dmscore.util.ZipUtils;
import com.jalrolix.dmscore.util.locating.PositionManager;
import com.jalrolix.dmscore.view.control.LanguageSpinnerAdapter;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class LoginView extends GlobalBaseActivity implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemSelectedListener {

    /**
     * Most keys below are built from this prefix; need_change_pass, password_expired and
     * staff_type_id are plain strings and do not carry it.
     */
    public static final String PREF_PREFIX = "com.jalrolix.vinamilk";
    public static final String PREF_USERNAME = PREF_PREFIX + ".username";
    public static final String PREF_AUTH = PREF_PREFIX + ".auth";
    public static final String PREF_PASSWORD = PREF_PREFIX + ".password";
    public static final String PREF_INHERIT_ID = PREF_PREFIX + ".inheritId";
    public static final String PREF_STAFF_ID = PREF_PREFIX + ".staffId";
    public static final String PREF_SHOP_ID = PREF_PREFIX + ".shopId";
    public static final String PREF_SHOP_ID_PROFILE = PREF_PREFIX + ".shopIdProfile";
    public static final String PREF_LAST_SHOP_LOGIN = PREF_PREFIX + ".lastShopLogin";
    /**
     * PREF_VERDB, PREF_STATUSDB, PREF_LAST_LOG_ID and PREF_MAX_DB_LOG_ID are kept per user: every
     * write in this class prepends getUserPrefix() to them, so a read must use the same prefix to
     * find the value.
     */
    public static final String PREF_VERDB = PREF_PREFIX + ".verdb";
    public static final String PREF_GETDATE = PREF_PREFIX + ".getdate";
    /**
     * Holds "UPDATE_TO_DATE" or "CONTINUE"; needsDataUpdate reads it with UPDATE_TO_DATE as the
     * default when nothing has been stored yet.
     */
    private static final String PREF_STATUSDB = PREF_PREFIX + ".statusdb";
    public static final String PREF_LAST_LOG_ID = PREF_PREFIX + ".lastLogId";
    public static final String PREF_MAX_DB_LOG_ID = PREF_PREFIX + ".maxDBLogId";
    public static final String PREF_SHOP_LAT = PREF_PREFIX + ".shopLat";
    public static final String PREF_SHOP_LNG = PREF_PREFIX + ".shopLng";
    public static final String PREF_SHOP_CODE = PREF_PREFIX + ".shopCode";
    public static final String PREF_ROLE_ID = PREF_PREFIX + ".roleId";
    public static final String PREF_ALLOW_CONNECTION_OFFLINE = PREF_PREFIX + ".allowConnectionOffline";
    public static final String PREF_DISPLAY_NAME = PREF_PREFIX + ".displayname";
    public static final String PREF_LAST_LOGIN_ONLINE = PREF_PREFIX + ".lastLoginOnline";
    public static final String PREF_LAST_LOGIN_ONLINE_SINCE_BOOT = PREF_PREFIX + ".lastLoginOnlineSinceBoot";
    public static final String PREF_LAST_RIGHT_TIME = PREF_PREFIX + ".lastRightTime";
    public static final String PREF_CHANEL_TYPE = PREF_PREFIX + ".chanelType";
    public static final String PREF_CHANEL_OBJECT_TYPE = PREF_PREFIX + ".chanelObjectType";
    public static final String PREF_STAFF_OWNER_ID = PREF_PREFIX + ".staffOwnerId";
    public static final String PREF_STAFF_CODE = PREF_PREFIX + ".staffCode";
    public static final String PREF_SALE_TYPE_CODE = PREF_PREFIX + ".saleTypeCode";
    public static final String PREF_SERVER_DATE_SYN_DATA = PREF_PREFIX + ".serverdateSynData";
    public static final String PREF_MD5_CHECKSUM_DB = PREF_PREFIX + ".md5ChecksumDB";
    public static final String PREF_IGNORE_TAKE_PICTURE = PREF_PREFIX + ".ignoreTakePicture";
    public static final String PREF_STAFF_TYPE_NAME = PREF_PREFIX + ".staffTypeName";
    /**
     * Written by setNeedChangePass and setPasswordExpired and read by loginLocal, which refuses an
     * offline login while either flag is true.
     */
    private static final String PREF_NEED_CHANGE_PASS = "need_change_pass";
    public static final String PREF_HASH_STR = PREF_PREFIX + ".hashStr";
    private static final String PREF_PASSWORD_EXPIRED = "password_expired";
    public static final String PREF_PAY_RECEIVED_NUMBER = PREF_PREFIX + ".payReceivedNumber";
    public static final String PREF_OLD_VERSION = PREF_PREFIX + ".oldVersion";
    public static final String PREF_TITLE_NAME = PREF_PREFIX + ".titleName";
    /**
     * DIALOG_UPDATE_APP to DIALOG_EXIT have the same values 1 to 4 as ACTION_UPDATE_APP to
     * ACTION_EXIT, so a button from showUpdateDialog reaches onDialogAction under the ACTION_ case
     * labels.
     */
    private static final int DIALOG_UPDATE_APP = 1;
    private static final int DIALOG_RETRY_LOGIN = 2;
    private static final int DIALOG_RETRY_SYNC = 3;
    private static final int DIALOG_EXIT = 4;
    private static final int DIALOG_CHANGE_PASS = 5;
    private static final int DIALOG_LOGIN_NEW_PASS = 6;
    public static final String PREF_STAFF_TYPE_ID = "staff_type_id";

    TextView versionView;
    TextView cskhInfoView;
    ImageView infoIcon;
    NamedCode selectedLanguage;
    RelativeLayout mainLayout;
    EditText usernameInput;
    EditText passwordInput;
    Button loginButton;
    LinearLayout menuLayout;
    /**
     * Profile of the login in progress: filled from the login response, or from preferences for an
     * offline login, then edited as role and shop are chosen. Most steps read it without a null
     * check, so it must be set before chooseRole runs.
     */
    private OrgProfile loginData;
    String savedPassword;
    private AlertDialog roleDialog;
    private AlertDialog shopDialog;
    /**
     * Baseline log ID for sync progress. startLogin sets it from the per-user preference and the
     * request-33 result sets it from the DB link; the progress formulas measure against it.
     */
    long lastLogId;
    private Spinner languageSpinner;
    private boolean languageApplied;
    private CheckBox offlineCheck;

    /**
     * Set when the login request is sent and paired with cEndTime in finishLogin to log the full
     * login duration.
     */
    private Calendar loginStartTime;
    private Calendar cEndTime;

    // change password
    private AlertDialog changePassDialog;
    /**
     * Kept from the change-password dialog so that, after request 266 succeeds, the
     * DIALOG_LOGIN_NEW_PASS button can put it in the password field and log in again.
     */
    private String newPassword;

    /**
     * Codes passed to DialogUtils.showConfirmDialog and to the shop and role dialogs; each comes
     * back as the action argument of onDialogAction.
     */
    private final int ACTION_UPDATE_APP = 1;
    private final int ACTION_RETRY_LOGIN = 2;
    private final int ACTION_RETRY_SYNC = 3;
    private final int ACTION_EXIT = 4;
    private final int ACTION_DB_STRUCTURE_AGREE = 101;
    private final int ACTION_DB_STRUCTURE_DENY = 102;
    private final int ACTION_RESET_DB_AGREE = 103;
    private final int ACTION_RESET_DB_CANCEL = 104;
    private final int ACTION_TRANSFER = 105;
    private final int ACTION_SELECT_SHOP = 106;
    private final int ACTION_SELECT_ROLE = 107;

    /**
     * Set by requestSynData. onCancel uses it to turn a cancel into sync state 3, which stops the
     * CONTINUE loop and makes finishLogin return early.
     */
    private boolean syncInProgress = false; // stop for first sync-all
    /**
     * Last percentage shown; onCancel reapplies it when it reopens the progress dialog.
     */
    int syncProgress = 0;

    /**
     * Result of DialogUtils.getDbState(): 0 means no local database, 1 means the file still has to
     * be ciphered, and any other value lets the flow go on to sync. startLogin and loginLocal
     * refresh it.
     */
    private int dbState = 0;
    /**
     * True from requestLogin until the request-1 result or error arrives; in that window onCancel
     * keeps the loading dialog up instead of cancelling.
     */
    private boolean loginInProgress = false;
    /**
     * Consecutive times a step found no network. From the second time on, downloadNativeLib asks
     * the user before downloading again; each step resets it to 0 when the network is there.
     */
    private int numFail = 0;
    /**
     * Blocks a second automatic native-library download while one is running.
     * NativeLibDownloadTask sets it in onPreExecute and clears it in onPostExecute.
     */
    public boolean nativeLibDownloading = false;

    /**
     * Set when the login request fails with error 245 or 404. While it is true, choosing a shop
     * leads to loginLocal instead of startLogin. It is cleared after a successful finish or by a
     * new online login result.
     */
    boolean offlineLogin = false;
    /**
     * True once the login response names a new version. Action 507 shows the update dialog only
     * while it is still true, and showing the dialog clears it.
     */
    private boolean needUpdateVersion = false;

    String versionInfo = "";
    String cskhText = "";
    /**
     * Counts onItemSelected calls; the first is ignored so that the spinner's initial selection
     * does not restart the screen.
     */
    int spinnerChangeCount = 0;

    /**
     * Marks the local data as up to date after a sync batch reports UPDATE_TO_DATE, and stores
     * that response's last and max log IDs under the per-user keys. The IDs are written as strings
     * because startLogin and requestSynData read them back with getString.
     */
    private void saveSyncStatus(SyncDataResponse response) {
        String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
        SharedPreferences.Editor editor = GlobalInfo.getInstance().getAppPreferences().edit();
        editor.putString(userPrefix + PREF_STATUSDB, "UPDATE_TO_DATE");
        editor.putString(userPrefix + PREF_LAST_LOG_ID, response.getLastLogId() + "");
        editor.putString(userPrefix + PREF_MAX_DB_LOG_ID, response.getMaxLogId() + "");
        editor.commit();
    }

    /**
     * Records the DB link's trimmed version both in preferences and on the profile.
     * executeSqlUpdates calls it only when every update statement succeeded or failed with an
     * already-exists or duplicate error, so a stored version means its SQL was applied.
     */
    private void saveDbVersion() {
        String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
        SharedPreferences.Editor editor = GlobalInfo.getInstance().getAppPreferences().edit();
        editor.putString(userPrefix + PREF_VERDB, loginData.getDbLink().getVersion().trim());
        GlobalInfo.getInstance().getProfile().setDbVersion(loginData.getDbLink().getVersion().trim());
        editor.commit();
    }

    /**
     * Stores the sync status, DB version and log IDs that came with the DB link after a download.
     * The status is UPDATE_TO_DATE only when the two log IDs are equal strings: lastLogId "500"
     * with maxLogId "500" stores UPDATE_TO_DATE, while "480" with "500" stores CONTINUE.
     */
    private void saveLoginState() {
        String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
        SharedPreferences.Editor editor = GlobalInfo.getInstance().getAppPreferences().edit();
        // An empty version is replaced with 0.0.0 before the trims below, so the version written
        // is never empty.
        if (StringUtils.isEmpty(loginData.getDbLink().getVersion())) loginData.getDbLink().setVersion("0.0.0");
        if (loginData.getDbLink().getLastLogId().equals(loginData.getDbLink().getMaxLogId())) {
            editor.putString(userPrefix + PREF_STATUSDB, "UPDATE_TO_DATE");
        } else {
            editor.putString(userPrefix + PREF_STATUSDB, "CONTINUE");
        }
        editor.putString(userPrefix + PREF_VERDB, loginData.getDbLink().getVersion().trim());
        editor.putString(userPrefix + PREF_LAST_LOG_ID, loginData.getDbLink().getLastLogId());
        editor.putString(userPrefix + PREF_MAX_DB_LOG_ID, loginData.getDbLink().getMaxLogId());
        GlobalInfo.getInstance().getProfile().setDbVersion(loginData.getDbLink().getVersion().trim());
        editor.commit();
    }

    /**
     * Hands the downloaded APK at filePath to the system package installer through an ACTION_VIEW
     * intent.
     */
    private void installApk(String filePath) {
        try {
            Intent install = new Intent(Intent.ACTION_VIEW);

            if (Build.VERSION.SDK_INT >= 24) {
                install.setDataAndType(FileProvider.getUriForFile(this, "com.jalrolix.kirin.provider", new File(filePath)), "application/vnd.android.package-archive");
            } else {
                install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
            }
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            DialogUtils.startActivitySafely(this, install);
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            showMessageDialog(StringUtils.getString(R.string.TEXT_INSTAL_UPGRADE_APP_ERROR));
            AppLogger2.logError("InstallNewApp fail " + e.getMessage(), 0);
        }

    }

    /**
     * Copies the login profile into GlobalInfo and into the preferences that offline login reads
     * back. Empty or non-positive values are skipped so that an earlier stored value survives.
     * Shop code, staff code, channel type, sale type, latitude, longitude and staff type name are
     * always overwritten. Roles and the selected shop go only to GlobalInfo, not to preferences.
     */
    private void saveLoginPrefs(OrgProfile logData) {
        GlobalInfo.getInstance().getProfile().setUserInfo(logData);
        SharedPreferences.Editor editor = GlobalInfo.getInstance().getAppPreferences().edit();
        String user = usernameInput.getText().toString().trim();
        String pass = passwordInput.getText().toString().trim();
        if (!StringUtils.isEmpty(user)) {
            editor.putString(PREF_USERNAME, user);
        }

        if (!StringUtils.isEmpty(logData.getDisplayName())) {
            editor.putString(PREF_DISPLAY_NAME, logData.getDisplayName());
        }

        // The password is stored only when the field is not empty, and the stored value is the
        // profile's password, not the typed text. loadOfflineLogin later compares it with
        // StringUtils.hashPassword of the typed password and the stored hashStr.
        if (!StringUtils.isEmpty(pass)) {
            editor.putString(PREF_PASSWORD, logData.getPassword());
        }

        if (logData.getInheritId() > 0)
            editor.putInt(PREF_INHERIT_ID, logData.getInheritId());

        if (logData.getStaffId() > 0)
            editor.putInt(PREF_STAFF_ID, logData.getStaffId());

        if (logData.getStaffTypeId() > 0)
            editor.putInt(PREF_STAFF_TYPE_ID, logData.getStaffTypeId());

        if (!StringUtils.isEmpty(logData.getShopId()))
            editor.putString(PREF_SHOP_ID, logData.getShopId());
        if (!StringUtils.isEmpty(logData.getRoleId())) {
            editor.putString(PREF_ROLE_ID, logData.getRoleId());
        }
        editor.putString(PREF_SHOP_CODE, logData.getShopCode());
        if (!StringUtils.isEmpty(logData.getShopIdProfile()))
            editor.putString(PREF_SHOP_ID_PROFILE, logData.getShopIdProfile());
        editor.putString(PREF_STAFF_CODE, logData.getStaffCode());
        editor.putInt(PREF_CHANEL_OBJECT_TYPE, logData.getChannelObjectType());
        editor.putString(PREF_SALE_TYPE_CODE, logData.getSaleTypeCode());
        editor.putString(PREF_SHOP_LAT, Double.toString(logData.getShopLat()));
        editor.putString(PREF_SHOP_LNG, Double.toString(logData.getShopLng()));
        editor.putString(PREF_STAFF_TYPE_NAME, logData.getStaffTypeName());
        if (!StringUtils.isEmpty(logData.getHashStr()))
            editor.putString(PREF_HASH_STR, logData.getHashStr());

        // Must run before PREF_GETDATE is overwritten on the next line, because it compares the
        // previously saved date with today.
        resetPayReceivedNumber();
        editor.putString(PREF_GETDATE, DateUtils.getCurrentDateTime());
        GlobalInfo.getInstance().setRoles(logData.getRoles());
        GlobalInfo.getInstance().setSelectedShop(logData.getSelectedShop());
        editor.commit();

        // Locking the field keeps the same account for the rest of the flow; a long press on the
        // login button unlocks it again.
        usernameInput.setEnabled(false);
    }

    /**
     * Picks the role for this login. A single role is applied at once, several roles open the role
     * dialog whose choice returns as ACTION_SELECT_ROLE, and a null or empty role list ends the
     * login with a message.
     */
    private void chooseRole() {
        if (loginData.getRoles() != null && !loginData.getRoles().isEmpty()) {
            if (loginData.getRoles().size() == 1) {
                loginData.setSelectedRole(loginData.getRoles().get(0));
                // The role ID is turned into a string, so role 7 becomes "7", because preferences
                // and request parameters carry strings.
                loginData.setRoleId(loginData.getRoles().get(0).roleId + "");
                applyRole(loginData.getRoles().get(0));
            } else {
                showRoleDialog(loginData.getRoles());
            }
        } else {
            dismissAllDialogs();
            showMessageDialog(StringUtils
                    .getString(R.string.TEXT_NOT_HAVE_ROLE));

        }
    }

    /**
     * Same pattern for the shops of the selected role, which chooseRole or the role dialog must
     * have set first. A single shop is copied into the profile and the flow continues with
     * loginLocal when offline or startLogin otherwise; several shops open the shop dialog.
     */
    private void chooseShop() {
        if (loginData.getSelectedRole().shops != null && !loginData.getSelectedRole().shops.isEmpty()) {
            if (loginData.getSelectedRole().shops.size() == 1) {
                loginData.setSelectedShop(loginData.getSelectedRole().shops.get(0));
                loginData.setShopId(loginData.getSelectedShop().shopId + "");
                loginData.setShopCode(loginData.getSelectedShop().shopCode);
                // The shop's minAmount and maxAmount are copied into the profile's latitude and
                // longitude, as the ACTION_SELECT_SHOP branch also does.
                loginData.setShopLat(loginData.getSelectedShop().minAmount);
                loginData.setShopLng(loginData.getSelectedShop().maxAmount);
                if (offlineLogin) {
                    loginLocal();
                } else {
                    startLogin();
                }
            } else {
                showShopDialog(loginData.getSelectedRole().shops);
            }
        } else {
            dismissAllDialogs();
            showMessageDialog(StringUtils
                    .getString(R.string.TEXT_NOT_HAVE_SHOP));
        }

    }

    /**
     * Stores whether the user has to change the password.
     */
    private void setNeedChangePass(boolean value) {
        // commit() writes synchronously, so the flag is on disk before a later offline login reads
        // it.
        GlobalInfo.getInstance().getAppPreferences().edit().putBoolean(PREF_NEED_CHANGE_PASS, value).commit();

    }

    /**
     * Kept apart from the need-change flag so that loginLocal can show the expired-password
     * message ahead of the change-password one.
     */
    private void setPasswordExpired(boolean value) {
        GlobalInfo.getInstance().getAppPreferences().edit().putBoolean(PREF_PASSWORD_EXPIRED, value).commit();
    }

    /**
     * Replaces any open change-password dialog with a new one built around ChangePasswordDialog,
     * which reports back through onDialogAction with DIALOG_CHANGE_PASS and the typed passwords.
     * The window gets a transparent background, wrap-content size and centered gravity.
     */
    private void showChangePasswordDialog() {
        dismissDialogSafely(changePassDialog);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkAlertDialog);
        ChangePasswordDialog dialogChange = new ChangePasswordDialog(LoginView.this, DIALOG_CHANGE_PASS, usernameInput.getText().toString());
        builder.setView(dialogChange.dialogView);
        changePassDialog = builder.create();
        Window window = changePassDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        showDialogSafely(changePassDialog);
    }

    /**
     * Builds the role picker around ShopManagedView with ACTION_SELECT_ROLE as its callback code.
     * The dialog is shown only while the activity is not finishing, and dismissAllDialogs runs
     * after show().
     */
    private void showRoleDialog(ArrayList<UserRole> roles) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkAlertDialog);
        ShopManagedView shopView = new ShopManagedView(this, ACTION_SELECT_ROLE);
        shopView.showRoles(roles);
        builder.setView(shopView.dialogView);
        roleDialog = builder.create();
        Window window = roleDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        if (!roleDialog.isShowing() && !isFinishing()) {
            roleDialog.show();
        }
        dismissAllDialogs();
    }

    /**
     * Shop picker built the same way as the role picker; the chosen ShopTable returns as the
     * payload of ACTION_SELECT_SHOP.
     */
    private void showShopDialog(List<ShopTable> shops) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DarkAlertDialog);
        ShopManagedView shopView = new ShopManagedView(this, ACTION_SELECT_SHOP);
        shopView.showShops(shops);
        builder.setView(shopView.dialogView);
        shopDialog = builder.create();

        Window window = shopDialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        if (!shopDialog.isShowing() && !isFinishing()) {
            shopDialog.show();
        }
        dismissAllDialogs();
    }

    /**
     * Asks for a confirmation code when an offline login would need a data update. A valid code
     * saves the login time, sets the offline check state to -1 and finishes the login without that
     * update. A wrong code only shows an error, so the user has to start again.
     */
    private void showOfflineConfirmDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(StringUtils
                .getString(R.string.TEXT_CONFIRM_LOGIN_OFFLINE));
        alert.setMessage(StringUtils
                .getString(R.string.TEXT_REQUIRE_INPUT_CONFIRM_CODE));


        final EditText input = new EditText(this);

        input.setHint(StringUtils
                .getString(R.string.TEXT_INPUT_CONFIRM_CODE));
        input.setTextColor(ColorUtils.getColor(R.color.WHITE));
        alert.setView(input);
        alert.setPositiveButton(StringUtils
                .getString(R.string.TEXT_CONFIMRED), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                String code = input.getText().toString();
                // The code is trimmed and lower-cased first, so spaces and letter case in the
                // typed code do not matter.
                if (isOfflineCodeValid(code.trim().toLowerCase())) {
                    DateUtils.saveLoginTime(DateUtils.getCurrentDateTime());
                    GlobalInfo.getInstance().setOfflineCheckState(-1);
                    finishLogin();
                    // offlineLogin is cleared only after finishLogin has run.
                    offlineLogin = false;
                } else {
                    showMessageDialog(StringUtils
                            .getString(R.string.TEXT_INPUT_WRONG_CONFIRM_CODE_PLEASE_REINPUT));
                }
            }
        });
        alert.show();
    }

    /**
     * Continues once a ciphered local database exists. When DialogUtils.isDbReady() is true, a
     * type-3 sync starts under a non-cancellable progress dialog; otherwise the flow falls back to
     * loginLocal.
     */
    private void updateDataOrLogin() {
        if (DialogUtils.isDbReady()) {

            showProgressDialogWithProgress(StringUtils
                    .getString(R.string.updating), false);
            TransactionProcessManager.getSyncManager().startSync(3);
        } else {
            loginLocal();
        }
    }

    /**
     * Uses the installed APK file's last-modified time as the build date. File.lastModified gives
     * 0, the epoch, when the file cannot be read; every caught exception leaves the result null.
     */
    private Date getAppBuildDate() {
        PackageManager manager = getPackageManager();
        String appName = getPackageName();
        Date returnDate = null;
        try {
            String path = manager.getApplicationInfo(appName, 0).sourceDir;
            Long time = new File(path).lastModified();
            returnDate = new Date(time);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.errorStackTrace("", e);
            return null;
        } catch (IllegalArgumentException e) {
            DebugLog.errorStackTrace("", e);
        } catch (SecurityException e) {
            DebugLog.errorStackTrace("", e);
        }
        return returnDate;
    }

    /**
     * Copies the chosen role's staff and shop details into loginData and saves them. It then
     * branches on the version info of the login response: a new version goes to
     * processNeedUpdateVersion, otherwise handleShopResponse continues toward the shop step.
     */
    private void applyRole(UserRole role) {
        loginData.setStaffName(role.staffName);
        loginData.setRoleName(role.roleName);
        loginData.setChannelObjectType(role.channelObjectType);

        // inheritId takes the role's staff ID, while staffId keeps the value from the login
        // response.
        loginData.setInheritId(role.staffInfo.getStaffId());
        loginData.setShopId(role.staffInfo.getShopId());
        loginData.setShopCode(role.staffInfo.getShopCode());
        loginData.setShopIdProfile(role.staffInfo.getShopIdProfile());
        loginData.setSaleTypeCode(role.staffInfo.getSaleTypeCode());

        saveLoginPrefs(loginData);
        SharedPreferences sharePref = GlobalInfo.getInstance().getAppPreferences();
        if (loginData.getVersionInfo() != null && !StringUtils.isEmpty(loginData.getVersionInfo().newVersion)) {
            needUpdateVersion = true;
            // For a forced update the running app version is saved as PREF_OLD_VERSION. loginLocal
            // blocks offline login while the running version still equals it, so the new version
            // must be installed first. A non-forced update, or no update, clears the value.
            if (loginData.getVersionInfo().forceUpdate) // force
            {
                sharePref.edit().putString(PREF_OLD_VERSION, DialogUtils.getAppVersion()).commit();
            } else {
                sharePref.edit().putString(PREF_OLD_VERSION, "").commit();
            }
            processNeedUpdateVersion();
        } else {
            needUpdateVersion = false;
            sharePref.edit().putString(PREF_OLD_VERSION, "").commit();
            handleShopResponse();
        }
    }

    /**
     * Sends the change password request.
     */
    private void changePassword(final String oldPass, final String newPass) {
        // Sends the change-password request (code 266) as name/value pairs in one Vector. A new
        // random 50-character hashKey is put on the user info and sent as hashStr, so each request
        // carries a fresh value. The answer arrives in handleActionResult or handleErrorResponse
        // under code 266.
        try {
            String userName = usernameInput.getText().toString();
            GlobalInfo.getInstance().getProfile().getUserInfo().hashKey = StringUtils.randomString(50);
            showLoading();
            Vector<String> lstParam = new Vector<String>();
            lstParam.add("userName");
            lstParam.add(userName);
            lstParam.add("newPassword");
            lstParam.add(newPass);
            lstParam.add("oldPassword");
            lstParam.add(oldPass);
            lstParam.add("hashStr");
            lstParam.add(GlobalInfo.getInstance().getProfile().getUserInfo().hashKey);
            ThreadState ts = new ThreadState();
            ts.data = lstParam;
            ts.requestCode = 266;
            ts.listener = this;
            SaleActionHandler.getInstance().dispatch(ts);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("changePass", ex);
        }
    }

    /**
     * start location
     */
    private void startPositioning() {
        // The check avoids starting PositionManager a second time when finishLogin and
        // checkShopPositionPermission both call this.
        if (!PositionManager.getInstance().isRunning()) {
            PositionManager.getInstance().startLocating();
        }
    }

    /**
     * Checks the confirmation code entered for offline login.
     */
    private boolean isOfflineCodeValid(String password) {
        // A valid code is the first three characters of StringUtils.generateOfflineCode for
        // today's date (yyyy-MM-dd) and either the lower-cased username or a fixed string, so a
        // code only works on the day it was made. Empty input or an empty username gives false.
        // Any exception, such as a generated code shorter than three characters, is logged and
        // also gives false.
        boolean isValidCode = false;
        try {
            String username = usernameInput.getText().toString().trim()
                    .toLowerCase();
            String date = DateUtils.getCurrentDateString("yyyy-MM-dd");
            if (!StringUtils.isEmpty(password)) {
                if (!StringUtils.isEmpty(username)) {
                    if (password.equals(StringUtils.generateOfflineCode(date,
                            username).substring(0, 3))
                            || password.equals(StringUtils.generateOfflineCode(date,
                            "<offline-master-key>").substring(0, 3))) {
                        isValidCode = true;
                    }

                }
            }
        } catch (Exception e) {
            AppLogger2.logEvent("Login", "check code dang nhap offline :\n" + CrashHandler.getStackTraceText(e), false, 0);
        }
        return isValidCode;
    }

    private boolean needsDataUpdate() {
        String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
        // True when the per-user status is anything but CONTINUE, including when nothing is
        // stored; finishLogin treats false as an unfinished sync and stops there.
        return !"CONTINUE".equals(GlobalInfo.getInstance().getAppPreferences().getString(userPrefix + PREF_STATUSDB, "UPDATE_TO_DATE"));
    }

    /**
     * Resets the pay received number when the saved date is not today.
     */
    private void resetPayReceivedNumber() {
        // Sets the counter to 1 when the date saved in PREF_GETDATE, parsed as yyyy-MM-dd, differs
        // from today; on the same day the counter is left as it is.
        SharedPreferences sharedpreferences = GlobalInfo.getInstance().getAppPreferences();
        String dateSave = sharedpreferences.getString(PREF_GETDATE, "");
        Date dSave = DateUtils.parseDate(dateSave, "yyyy-MM-dd");
        Date dCur = DateUtils.getNowDate("yyyy-MM-dd");
        if (DateUtils.compareDates(dSave, dCur) != 0) {
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt(PREF_PAY_RECEIVED_NUMBER, 1);

            editor.commit();
        }
    }

    /**
     * Starts positioning unless a single-shop role belongs to another shop.
     */
    private void checkShopPositionPermission() {
        // Starts positioning only when no role with exactly one shop names a shop other than the
        // login's shop. With shopId 12, roles with shops [12] and [12, 15] allow it, while a role
        // with only shop 15 blocks it. A shopId of 0 skips the comparison, null roles skip
        // positioning altogether, and a shopId that is not a number throws and is only logged.
        try {
            boolean bankRole = true;
            int shopId = Integer.valueOf(loginData.getShopId());
            if (loginData.getRoles() != null) {
                for (UserRole role : loginData.getRoles()) {
                    if (role.shops != null && !role.shops.isEmpty()
                            && role.shops.size() == 1 && shopId != 0) {
                        if (shopId != role.shops.get(0).shopId) {
                            bankRole = false;
                            break;
                        }
                    }
                }
                if (bankRole) {
                    startPositioning();
                }
            }
        } catch (Exception e) {
            DebugLog.errorWithThrowable("checkShopAndStartPosition", "fail", e);
            AppLogger2.logWithTag("LoginView", "Check phan quyen dinh vi: " + CrashHandler.getStackTraceText(e), 0);
        }
    }


    /**
     * start login request
     */
    private void startLogin() {
        // Main online path once the shop is known. It saves the profile and records the server
        // time, then decides whether to reset, cipher, sync or fetch the database.
        SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();

        // Role and shop IDs are read before saveLoginPrefs rewrites them, so a backup below uses
        // the IDs of the previous login, which name the existing database files.
        String ids[] = new String[]{prefs.getString(PREF_ROLE_ID, ""),
                prefs.getString(PREF_SHOP_ID, "")};
        saveLoginPrefs(loginData);

        // RightTimeInfo pairs the server time with SystemClock.elapsedRealtime(), a clock that
        // does not move when the device time is edited.
        if (!StringUtils.isEmpty(loginData.getServerTime())) {
            GlobalInfo.RightTimeInfo rightTimeInfo = new GlobalInfo.RightTimeInfo();
            rightTimeInfo.setServerTime(loginData.getServerTime());
            rightTimeInfo.setDateTime(loginData.getServerTime());
            rightTimeInfo.setElapsedRealtime(SystemClock.elapsedRealtime());
            GlobalInfo.getInstance().setRightTime(rightTimeInfo);
        }
        dbState = DialogUtils.getDbState();
        String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
        // Progress baseline for the coming sync; a missing value counts as 0.
        lastLogId = Long.parseLong(prefs.getString(userPrefix + PREF_LAST_LOG_ID, "0"));
        // When the profile asks for a version update, the user must first confirm a database
        // reset. Agreeing starts a forced backup and a new DB link request.
        if (loginData.isNeedUpdateVersion()) {
            DialogUtils.showConfirmDialog(this, StringUtils
                    .getString(R.string.TEXT_CONFIRM_RESET_DB), StringUtils
                    .getString(R.string.TEXT_BUTTON_AGREE),
                    ACTION_RESET_DB_AGREE, StringUtils
                            .getString(R.string.TEXT_BUTTON_CANCEL),
                    ACTION_RESET_DB_CANCEL, null);
        } else {

            // An existing local DB (version not 0.0.0 and state not 0) is ciphered first when its
            // state is 1. That task runs with mode "0" so it continues to updateDataOrLogin; any
            // other state syncs straight away.
            if (!"0.0.0".equals(GlobalInfo.getInstance().getProfile().getDbVersion()) && dbState != 0) {
                if (dbState == 1) { // encrypt db
                    showProgressDialog(StringUtils
                            .getString(R.string.PROCESS_CIPHER_DB), false);
                    String dbPath = FileUtils.getDatabaseDir(
                            GlobalInfo.getInstance().getAppContext()).getAbsolutePath();
                    new CipherDbTask().execute(new String[]{dbPath, "0"});
                } else {
                    updateDataOrLogin();
                }
            } else if (!usernameInput.isEnabled()) {
                // Without a usable local DB a new one is fetched, either after backing up the
                // current files or directly through requestDataSync.
                new DbBackupTask().execute(ids);//Backup + Up New file db
            } else {
                showProgress(StringUtils
                        .getString(R.string.downloading));
                requestDataSync();
            }

        }
    }

    /**
     * Downloads the DB archive, unzips it and ciphers the database.
     *
     * @param url: url download
     * @throws Exception
     */
    private void downloadAndUnzipDb(String url) throws Exception {
        // Runs on a worker thread inside DbDownloadTask. The archive is saved as temp.zip in the
        // database directory and unzipped there. The file named with the role and shop IDs from
        // preferences is then renamed to its Plaint name and passed to ZipUtils.unzipDatabase, the
        // same step CipherDbTask runs under the cipher progress message. The zip is deleted in
        // finally even on failure, and any error is rethrown so the task can report it.
        DialogUtils.clearCache();
        File temp = FileUtils.getDatabaseDir(getBaseContext());
        File destZipFile = new File(temp.getPath() + "/temp.zip");
        File tempDb = FileUtils.getDatabaseDir(getBaseContext());
        SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();
        String[] ids = new String[]{prefs.getString(PREF_ROLE_ID, ""),
                prefs.getString(PREF_SHOP_ID, "")};

        File plaintFile = new File(tempDb.getPath()
                + "/" + ids[0] + "_" + ids[1] + "_" + "PlaintDMSCoreDatabase");
        File cipherFile = new File(tempDb.getPath()
                + "/" + ids[0] + "_" + ids[1] + "_" + "DMSCoreDatabase");
        try {
            FileCopier.downloadFile(url, destZipFile, temp);
            LogUtil.writeLog(DateUtils.getCurrentDateTime() + " || Login: Hoan thanh download file DB");
            FileCopier.unzipFile(getApplicationContext(), destZipFile, tempDb);
            LogUtil.writeLog(DateUtils.getCurrentDateTime() + " || Login: Hoan thanh unzip file DB");
            // Marks the database as busy while its file is replaced and processed; cleared after
            // ANALYZE succeeds.
            GlobalInfo.setDbProcessing(true);
            cipherFile.renameTo(new File(tempDb.getPath()
                    + "/" + ids[0] + "_" + ids[1] + "_" + "PlaintDMSCoreDatabase"));
            ZipUtils.unzipDatabase(plaintFile.getAbsolutePath(), getBaseContext());
            // SQLite ANALYZE gathers table and index statistics for the query planner on the new
            // file.
            SqlUtils.getInstance().getDatabase().execSQL("analyze;");
            GlobalInfo.setDbProcessing(false);
        } catch (Exception e) {
            DebugLog.errorStackTrace("downloadAllAssets", e);
            throw e;
        } finally {
            destZipFile.delete();
        }
    }

    /**
     * Download app new version and return path of file
     *
     * @param url: url file app
     * @return
     * @throws Exception
     */
    private String downloadAppApk(String url) throws Exception {
        // A value that URLUtil does not take for a network URL is returned unchanged and used as a
        // local path. Otherwise the APK goes to the app directory under a name that starts with
        // the current time in milliseconds, so a second download does not overwrite the first.
        String urlPath = url;
        if (!URLUtil.isNetworkUrl(urlPath)) {
            return urlPath;
        } else {
            File root = FileUtils.getAppDir(getBaseContext());
            File apkFile = new File(root.getPath() + "/" + System.currentTimeMillis() + "_" + "app.apk");

            try {
                FileCopier.downloadFile(urlPath, apkFile, root);
            } catch (Exception ex) {
                DebugLog.errorStackTrace("downloadAppNewVersion", ex);
                throw ex;
            }

            return apkFile.getAbsolutePath();
        }
    }

    private void beginDbDownload() {
        // Takes the start time now so that logGlobalAction records the GLOBAL_GET_FILE_DB action.
        actionStartTime = Calendar.getInstance();
        logGlobalAction(ScreenCode.GLOBAL_GET_FILE_DB);
    }


    /**
     * Login ko connect mang
     */
    private void loginLocal() {
        // Finish step for the offline path, also reached when no synced DB is ready. A missing
        // database stops the login. State 1 ciphers it with mode "1", so the task goes straight to
        // finishLogin. A ready database is checked in this order: expired password, required
        // password change, forced update not installed, then the data cycle.
        saveLoginPrefs(loginData);
        dbState = DialogUtils.getDbState();
        if (dbState == 0) { // missing db
            dismissAllDialogs();
            showMessageDialog(StringUtils
                    .getString(R.string.TEXT_MESSAGE_ERROR_DOWNLOAD_DB));
        } else if (dbState == 1) { // encrypt db
            showProgressDialog(StringUtils
                    .getString(R.string.PROCESS_CIPHER_DB), false);
            String dbPath = FileUtils.getDatabaseDir(
                    GlobalInfo.getInstance().getAppContext()).getAbsolutePath();
            new CipherDbTask().execute(new String[]{dbPath, "1"});
        } else {
            dismissAllDialogs();
            SharedPreferences sharedPref = GlobalInfo.getInstance().getAppPreferences();
            boolean needChangePass = sharedPref.getBoolean(
                    PREF_NEED_CHANGE_PASS, false);
            boolean isPasswordExpired = sharedPref.getBoolean(
                    PREF_PASSWORD_EXPIRED, false);


            String oldVersion = sharedPref.getString(PREF_OLD_VERSION, "");
            String newVersion = DialogUtils.getAppVersion();
            boolean needUpdate = false;
            if (newVersion != null) {
                // True when the running version equals the one applyRole saved for a forced
                // update, meaning that update has not been installed yet.
                needUpdate = newVersion.equals(oldVersion);
            }

            // Any day other than day 0 of DateUtils.getDayOfCycle() needs a data update. With the
            // offline box ticked the user can pass with the daily confirmation code; otherwise the
            // update-required message is shown.
            boolean needUpdateDb = DateUtils.getDayOfCycle() != 0;
            if (isPasswordExpired) {
                showMessageDialog(StringUtils.getString(R.string.TEXT_NOTICE_EXPIRED_PASS_OFFLINE));
            } else if (needChangePass) {
                showMessageDialog(StringUtils
                        .getString(R.string.ERROR_NEED_CHANGE_PASS));
            } else if (needUpdate) {
                showMessageDialog(StringUtils
                        .getString(R.string.ERROR_NEED_UPDATE_APP));
            } else if (needUpdateDb) {
                if (offlineCheck.isChecked()) {
                    showOfflineConfirmDialog();
                } else {
                    DialogUtils.showDbUpdateRequired();
                }
            } else {
                finishLogin();
                offlineLogin = false;
            }
        }
    }


    /**
     * execute update sql after upgrade
     *
     * @param sql
     */
    private void executeSqlUpdates(String sql) {
        // Runs the DB link's update script statement by statement. If the text contains CRLF those
        // pairs are removed, otherwise lone LF characters are. It is then split on ';', and
        // String.split drops trailing empty parts, so "ALTER TABLE t ADD c;CREATE INDEX i ON
        // t(c);" runs two statements. A SQLCipher error mentioning already exists or duplicate is
        // accepted so a script can run again; any other error leaves the stored DB version as it
        // was.
        try {
            boolean isToUpdateDbVer = true;
            if (!StringUtils.isEmpty(sql)) {
                if (sql.contains("\r\n")) {
                    sql = sql.replaceAll("\r\n", "");
                } else if (sql.contains("\n")) {
                    sql = sql.replaceAll("\n", "");
                }
                String[] arrSql = sql.split(";");
                for (int i = 0; i < arrSql.length; i++) {
                    try {

                        SqlUtils.getInstance().getDatabase().execSQL(arrSql[i]);
                    } catch (SQLiteException e) {
                        DebugLog.errorStackTrace("", e);
                        if (!e.getMessage().contains("already exists") && !e.getMessage().contains("duplicate")) {
                            isToUpdateDbVer = false;
                        }
                    }
                }
            }
            if (isToUpdateDbVer) {
                saveDbVersion();
            }
        } catch (Exception ex) {
            // Errors outside the statement loop, such as a null exception message, are logged and
            // the version is not saved.
            AppLogger2.logWithTag("UPDATE SQLITE", ex.getMessage() + sql, 0);
            DebugLog.errorWithThrowable("executeSQLUpdateDB", "fail", ex);
        }
    }


    /**
     * Finishes the login once the data is up to date.
     */
    private void finishLogin() {
        // Positioning starts even when the rest of the method returns early.
        startPositioning();

        // Sync state 3 is set by onCancel during the login sync; the login then stops here without
        // a message.
        if (GlobalInfo.getInstance().getSyncState() == 3) {
            return;
        }
        GlobalInfo.getInstance().setSyncState(1);
        syncInProgress = false;
        GlobalInfo.getInstance().setBackPressed(false);
        // A status still at CONTINUE means the sync did not reach the end, so the login stops with
        // an error.
        if (!needsDataUpdate()) {
            dismissAllDialogs();
            showMessageDialog(StringUtils
                    .getString(R.string.ERR_UPDATE_NOT_SUCCESS));
            AppLogger2.logWithTag("SYNDATA", "Update du lieu loi chua toi UP_TO_DATE", 2);
            return;
        }

        if (loginData == null) {
            // loginData is taken from the stored profile when it is null, so the steps below can
            // read it.
            loginData = GlobalInfo.getInstance().getProfile().getUserInfo();
        }

        // Sends request 237 only when the profile still needs a version update.
        requestUpdateInfo();

        clearScreenState();
        // Setting both TTL properties to 0 asks the runtime not to cache successful or failed DNS
        // lookups.
        if (GlobalInfo.getInstance().isDnsCacheDisabled()) {
            System.setProperty("networkaddress.cache.ttl", "0");
            System.setProperty("networkaddress.cache.negative.ttl", "0");
        }
        ViewAccessController.getInstance().loadConfig();

        cEndTime = Calendar.getInstance();
        logGlobalActionTiming(ScreenCode.GLOBAL_LOGIN_FULL,
                loginStartTime, cEndTime);
        Bundle bundle = new Bundle();
        if (loginData != null && !StringUtils.isEmpty(loginData.getServerTime())) {
            bundle.putString("time", loginData.getServerTime());
        } else {
            bundle.putString("time", "");
        }
        if (loginData != null) {
            ThreadState ts = new ThreadState();
            ts.listener = this;
            ts.data = bundle;
            // Channel type 2 uses request 32, types 0, 3, 7 and 9 use 192, and every other type
            // uses 106; for example type 5 gives 106 and type 7 gives 192. The chosen request
            // carries the server time, or an empty string, under "time".
            if (loginData.getChannelObjectType() == 2) {
                ts.requestCode = 32;
            } else if (loginData.getChannelObjectType() != 3 && loginData.getChannelObjectType() != 7
                    && loginData.getChannelObjectType() != 0 && loginData.getChannelObjectType() != 9) {
                ts.requestCode = 106;
            } else {
                ts.requestCode = 192;
            }
            SaleActionHandler.getInstance().onPrepare(ts);
            dismissAllDialogs();
            GlobalInfo.getInstance().setFirstLoginState(1);
        }
    }

    /**
     * init for first time login
     */
    private void createOrUpdateSession() {
        // Prepares the screen during onCreate. It restores the last username, locking the field
        // and focusing the password, or leaves the field open with focus when none is stored. It
        // sets the profile's DB version from preferences, sizes the menu layout from
        // DialogUtils.getScreenWidth(50), and builds versionInfo for showCskhInfo.
        System.setProperty("networkaddress.cache.ttl", "0");
        System.setProperty("networkaddress.cache.negative.ttl", "0");


        SharedPreferences sharePref = GlobalInfo.getInstance().getAppPreferences();

        String username = sharePref.getString(PREF_USERNAME, "");
        // The stored DB version is read with the username as prefix and defaults to 0.0.0, which
        // startLogin treats as having no local database.
        String dbVersion = sharePref.getString(username + PREF_VERDB, "0.0.0");
        savedPassword = sharePref.getString(PREF_PASSWORD, "");

        if (!StringUtils.isEmpty(username)) {
            usernameInput.setText(username);
            usernameInput.setEnabled(false);
            passwordInput.requestFocus();
        } else {
            usernameInput.setEnabled(true);
            usernameInput.requestFocus();
        }
        DebugLog.info("Login", "Init get ver DB: " + dbVersion);
        GlobalInfo.getInstance().getProfile().setDbVersion(dbVersion);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DialogUtils.getScreenWidth(50), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout.setLayoutParams(params);

        try {
            String packageName = getPackageName();
            PackageInfo pInfo = getPackageManager().getPackageInfo(packageName, 0);
            GlobalInfo.getInstance().getProfile().setAppVersion(pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }

        // versionInfo is the localized label plus the app version, then "." with the build
        // version, then the build date in parentheses, each part added only when not empty;
        // version 2.1 with build 7 gives the label, 2.1.7 and the date.
        String buildDate = DateUtils.formatDate(getAppBuildDate(), "dd/MM/yyy HH:mm");
        if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getAppVersion())) {
            versionInfo = StringUtils.getString(R.string.TEXT_VERSION_INFO_1) + GlobalInfo.getInstance().getProfile().getAppVersion();
        }
        if (!StringUtils.isEmpty(DialogUtils.getBuildVersion())) {
            versionInfo += "." + DialogUtils.getBuildVersion();
        }
        if (!StringUtils.isEmpty(buildDate)) {
            versionInfo += " (" + buildDate + ")";
        }

        c.d.a.b.j.a_2.b(this, new c.d.a.b.j.a_2.a_3() {
            @Override
            public void b(int errorCode, Intent intent) {
                com.google.android.gms.common.i_2.B(errorCode, LoginView.this);
            }

            @Override
            public void a() {
            }
        });
        initBaseView();
    }

    private boolean validateCredentials(String username, String password) {
        // Shows a message for the first empty field and returns false. The caller passes trimmed
        // values, so a field holding only spaces counts as empty.
        if (StringUtils.isEmpty(username)) {
            showMessageDialog(StringUtils
                    .getString(R.string.PLS_INPUT_US_NAME));

            return false;

        }

        if (StringUtils.isEmpty(password)) {
            showMessageDialog(StringUtils
                    .getString(R.string.PLS_INPUT_PASSWORD));

            return false;

        }

        return true;
    }

    /**
     * Processes the plain database file on a worker thread. The file roleId_shopId_DMSCoreDatabase
     * in the given directory is renamed to its Plaint name and passed to ZipUtils.unzipDatabase,
     * then ANALYZE runs. The second parameter is the mode: "0" continues to updateDataOrLogin, "1"
     * (offline path) goes straight to finishLogin.
     */
    private class CipherDbTask extends AsyncTask<String, Void, Exception> {
        int mode = 0;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Exception doInBackground(String... params) {
            try {
                String dbPath = params[0];
                // mode is a field so that onPostExecute, on the main thread, can read the value
                // parsed here.
                mode = Integer.parseInt(params[1]);
                SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();

                String roleId = prefs.getString(PREF_ROLE_ID, "");

                String shopId = prefs.getString(PREF_SHOP_ID, "");

                File cipherFile = new File(dbPath
                        + "/" + roleId + "_" + shopId + "_" + "DMSCoreDatabase");
                GlobalInfo.setDbProcessing(true);
                cipherFile.renameTo(new File(dbPath
                        + "/" + roleId + "_" + shopId + "_" + "PlaintDMSCoreDatabase"));
                ZipUtils.unzipDatabase(dbPath
                        + "/" + roleId + "_" + shopId + "_" + "PlaintDMSCoreDatabase", getBaseContext());
                SqlUtils.getInstance().getDatabase().execSQL("analyze;");
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            dismissAllDialogs();
            // A failure shows the cipher error and the login flow ends here.
            if (result != null) // update cipher db fail (reinstall)
            {
                showMessageDialog(StringUtils
                        .getString(R.string.ERR_CIPHER_DB_FAIL));
                AppLogger2.logEvent("SQLiteCipher", "Chuyen doi DB", true, 0);
                DebugLog.debug("CipherDB", "Error Cipher DB Fail :"
                        + result.getMessage());

            } else {
                // Pending update SQL from the DB link runs now that the database can be opened;
                // loginData must be non-null at this point.
                if (loginData.getDbLink() != null) {
                    executeSqlUpdates(loginData.getDbLink().getSqlUpdates());
                }
                GlobalInfo.setDbProcessing(false);
                if (mode != 1) {
                    updateDataOrLogin();
                } else {
                    finishLogin();
                    offlineLogin = false;
                }
            }

        }
    }

    /**
     * Backs up the database for the given role and shop IDs and clears temp files, then requests a
     * DB link. forceCreate must be set before execute() and is sent as forceCreateFile; the link
     * is requested whether or not the backup threw.
     */
    private class DbBackupTask extends AsyncTask<String, Void, Exception> {
        boolean forceCreate = false;

        @Override
        protected void onPreExecute() {
            showProgress(StringUtils
                    .getString(R.string.backucking));
        }

        @Override
        protected Exception doInBackground(String... params) {
            try {
                DialogUtils.backupDatabase(params[0], params[1]);
                DialogUtils.clearTempFiles();
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            showProgress(StringUtils
                    .getString(R.string.downloading));

            if (result != null) {
                requestDbLink(forceCreate);
            } else {
                requestDbLink(forceCreate);
            }
        }

        public void setForceCreate(boolean value) {
            this.forceCreate = value;
        }
    }

    /**
     * Downloads the APK from the first URL off the main thread, then starts the installer with the
     * saved path. A DownloadException's message is added to the error text, and an empty path also
     * counts as a failure.
     */
    private class AppDownloadTask extends AsyncTask<String, String, Exception> {
        String apkPath = null;

        @Override
        protected void onPreExecute() {
            showProgressDialogNonCancelable(StringUtils
                    .getString(R.string.APP_DOWNLOADING));
        }

        @Override
        protected Exception doInBackground(String... urls) {
            String urlPath = urls[0];
            try {
                apkPath = downloadAppApk(urlPath);
            } catch (Exception ex) {
                return ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            setProgressSteps();
            dismissAllDialogs();
            if (result != null) {
                String message = StringUtils
                        .getString(R.string.TEXT_MESSAGE_ERROR_APP_VERSION_DOWNLOAD);
                if (result instanceof FileCopier.DownloadException
                        && !StringUtils.isEmpty(result.getMessage())) {
                    message += "\n" + result.getMessage();
                }
                showMessageDialog(message);
                AppLogger2.logWithTag("Download App Error", DebugLog.describeThrowable(result), 0);

            } else {
                if (!StringUtils.isEmpty(apkPath)) {
                    installApk(apkPath);
                } else {
                    showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_APP_VERSION_DOWNLOAD));
                }
            }
        }

    }

    /**
     * Downloads and prepares the database from the DB link URL. On success it logs the download,
     * stores the link's sync state and asks for the first sync batch (request 19). An error whose
     * message contains ENOSPC, no space left on device, is shown as a full-disk message.
     */
    private class DbDownloadTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected void onPreExecute() {
            dismissAllDialogs();
            showProgressDialogWithProgress(StringUtils
                    .getString(R.string.downloading), false);
        }

        @Override
        protected Exception doInBackground(String... params) {
            String url = params[0];
            try {
                downloadAndUnzipDb(url);
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (result != null) {
                dismissAllDialogs();
                String message;
                if (result.getMessage() != null && result.getMessage().contains("ENOSPC")) {
                    message = StringUtils.getString(R.string.ERR_FULL_DISK);
                } else {
                    message = StringUtils
                            .getString(R.string.ERR_DOWNLOAD_DB);
                }
                if (result instanceof FileCopier.DownloadException
                        && !StringUtils.isEmpty(result.getMessage())) {
                    message += "\n" + result.getMessage();
                }

                showMessageDialog(message);
                AppLogger2.logWithTag("Download DB", DebugLog.describeThrowable(result), 0);

            } else {
                // Both loginData and its DB link must still be set; otherwise the task ends
                // without continuing the flow.
                if (loginData != null && loginData.getDbLink() != null) {
                    beginDbDownload();
                    saveLoginState();
                    setProgressSteps();
                    dismissAllDialogs();
                    showProgressDialogWithProgress(StringUtils
                            .getString(R.string.updating), false);
                    selectedDate = Calendar.getInstance();
                    requestSynData();
                }
            }
        }
    }


    /**
     * Runs DialogUtils.runMaintenance() off the main thread after a sync reports UPDATE_TO_DATE; a
     * failure is returned and then ignored.
     */
    private class MaintenanceTask extends AsyncTask<String, Void, Exception> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Exception doInBackground(String... params) {
            try {

                DialogUtils.runMaintenance();
            } catch (Exception e) {
                return e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Exception result) {

        }
    }

    // check response login

    private void loadOfflineLogin(ResponseEvent e) {
        // for offline login, load user info from the saved preferences
        showProgress(StringUtils
                .getString(R.string.loading));

        // Offline login rebuilds the profile from what saveLoginPrefs stored, with channel type 1
        // and coordinates 0 as defaults, and takes roles and the selected shop from GlobalInfo. It
        // goes on to handleRoleResponse only when the typed username equals the stored one and
        // StringUtils.hashPassword of the typed password with the stored hashStr equals the stored
        // password.
        loginData = new OrgProfile();
        SharedPreferences sharedPref = GlobalInfo.getInstance().getAppPreferences();
        String last_user = sharedPref.getString(PREF_USERNAME, "");
        String last_pass = sharedPref.getString(PREF_PASSWORD, "");

        loginData.setUserName(last_user);
        loginData.setDisplayName(sharedPref.getString(PREF_DISPLAY_NAME, last_user));
        loginData.setPassword(last_pass);

        loginData.setStaffCode(sharedPref.getString(PREF_STAFF_CODE, ""));
        loginData.setStaffTypeName(sharedPref.getString(PREF_STAFF_TYPE_NAME, ""));

        loginData.setChannelObjectType(sharedPref.getInt(PREF_CHANEL_OBJECT_TYPE, 1));
        loginData.setShopId(sharedPref.getString(PREF_SHOP_ID, ""));
        loginData.setShopIdProfile(sharedPref.getString(PREF_SHOP_ID_PROFILE, ""));
        loginData.setShopCode(sharedPref.getString(PREF_SHOP_CODE, ""));
        loginData.setSaleTypeCode(sharedPref.getString(PREF_SALE_TYPE_CODE, ""));
        loginData.setInheritId(sharedPref.getInt(PREF_INHERIT_ID, 0));
        loginData.setStaffId(sharedPref.getInt(PREF_STAFF_ID, 0));
        loginData.setStaffTypeId(sharedPref.getInt(PREF_STAFF_TYPE_ID, 0));
        loginData.setShopLat(Double.parseDouble(sharedPref.getString(PREF_SHOP_LAT, "0")));
        loginData.setShopLng(Double.parseDouble(sharedPref.getString(PREF_SHOP_LNG, "0")));

        loginData.setRoleId(sharedPref.getString(PREF_ROLE_ID, ""));
        loginData.setRoles(GlobalInfo.getInstance().getRoles());
        loginData.setSelectedShop(GlobalInfo.getInstance().getSelectedShop());

        loginData.setHashStr(sharedPref.getString(PREF_HASH_STR, ""));
        try {

            String loginPass = StringUtils.hashPassword(passwordInput.getText().toString().trim(), loginData.getHashStr());


            if (last_user.equals(usernameInput.getText().toString().trim()) && last_pass.equals(loginPass)) {
                GlobalInfo.getInstance().getProfile().setUserInfo(loginData);
                handleRoleResponse();
            } else {
                // With no stored password and an editable username there is nothing to check
                // locally, so the server's error message is shown; otherwise the wrong-password
                // message is shown.
                if (StringUtils.isEmpty(last_pass) && usernameInput.isEnabled()) {
                    dismissAllDialogs();
                    showMessageDialog(e.getMessage());
                } else {
                    dismissAllDialogs();
                    showMessageDialog(StringUtils
                            .getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG));
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
            dismissAllDialogs();
            showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_LOGIN_OFFLINE));
        }
    }

    private void handleRoleResponse() {
        // Goes on to chooseRole when isNetworkAvailable() is true; otherwise downloadNativeLib
        // runs and retries this step with action 3 after the library is fetched.
        if (isNetworkAvailable()) {
            numFail = 0;
            chooseRole();
        } else {
            downloadNativeLib(3);
        }
    }

    private void handleShopResponse() {
        // A DB link action of RESETDB asks for a database reset, with 1004 as the agree code.
        // Otherwise pending update SQL runs before chooseShop. A failed isNetworkAvailable() check
        // retries through downloadNativeLib with action 1.
        if (isNetworkAvailable()) {
            numFail = 0;
            if (loginData.getDbLink() != null) {
                if ("RESETDB".equals(loginData.getDbLink().getAction())) {
                    dismissAllDialogs();
                    DialogUtils.showConfirmDialog(this, StringUtils
                            .getString(R.string.TEXT_CONFIRM_RESET_DB), StringUtils
                            .getString(R.string.TEXT_BUTTON_AGREE),
                            1004, StringUtils
                                    .getString(R.string.TEXT_BUTTON_CANCEL),
                            1005, null);
                } else {
                    executeSqlUpdates(loginData.getDbLink().getSqlUpdates());
                    chooseShop();
                }
            } else {
                chooseShop();
            }
        } else {
            downloadNativeLib(1);
        }
    }

    private void continueLogin() {
        // Resumes at startLogin. Used when the user postpones a non-forced update and as
        // native-library action 2.
        if (isNetworkAvailable()) {
            numFail = 0;
            startLogin();
        } else {
            downloadNativeLib(2);
        }
    }

    /**
     * download native lib when error
     *
     * @param action step to resume after the download
     */
    private void downloadNativeLib(final int action) {
        // check native lib
        numFail++;
        // Each call counts one failure and removes the native libraries. The first failure
        // downloads them at once unless a download is already running; from the second on, the
        // user confirms in a dialog first and the event is logged. action names the step resumed
        // after success: 1 shop, 2 startLogin, 3 role, 4 update check.
        String strLog = DateUtils.getCurrentDateTime() + " numFail: " + numFail + " "
                + Build.CPU_ABI + ", " + Build.CPU_ABI2;

        FileUtils.removeNativeLibs(this);
        if (numFail > 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(StringUtils
                    .getString(R.string.ERR_LOAD_NATIVE_LIB));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, StringUtils
                            .getString(R.string.TEXT_FOLLOW_PROBLEM_OK),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (LoginView.this != null) {
                                NativeLibDownloadTask downloadTask = new NativeLibDownloadTask(action);
                                downloadTask.execute(new String[]{Build.CPU_ABI});
                            }
                        }
                    });
            showDialogSafely(alertDialog);

            AppLogger2.logEvent("Check native lib fail, redownload", strLog, false, 0);
        } else if (!nativeLibDownloading) {
            NativeLibDownloadTask downloadTask = new NativeLibDownloadTask(action);
            downloadTask.execute(new String[]{Build.CPU_ABI});
        }
    }

    /**
     * Fetches the native library archive for each given CPU ABI and stops at the first success.
     * The result starts as an exception, so a null or all-empty argument list reports failure;
     * otherwise it holds the last download error, or null on success. The callers here pass only
     * Build.CPU_ABI.
     */
    private class NativeLibDownloadTask extends AsyncTask<String, Void, Exception> {
        int action = 0;

        public NativeLibDownloadTask(int action) {
            this.action = action;
        }

        @Override
        protected Exception doInBackground(String... types) {
            Exception exception = new Exception("Not params cpu type");
            if (types != null) {
                for (String type : types) {
                    if (!StringUtils.isEmpty(type)) {
                        // The archive name is the ABI string followed by .zip.
                        String urlPath = "https://nativelibs.example:8080/app/newnativelibs/" + type
                                + ".zip";
                        try {
                            FileUtils.downloadNativeLib(urlPath, LoginView.this);
                            exception = null;
                            break;
                        } catch (Exception ex) {
                            DebugLog.error("Download Native Lib error", urlPath + " " + ex.getMessage());
                            exception = ex;
                        }
                    }
                }
            }
            return exception;
        }

        @Override
        protected void onPreExecute() {
            if (LoginView.this != null) {
                nativeLibDownloading = true;
                showProgressDialogWithProgress(StringUtils
                        .getString(R.string.TEXT_DOWNLOADING_NATIVE), false);
            }
        }

        @Override
        protected void onPostExecute(Exception result) {
            if (LoginView.this != null) {
                if (result != null) {
                    // On failure the partial libraries are removed again and the flag is cleared,
                    // so the next failure can start a new download.
                    FileUtils.removeNativeLibs(LoginView.this);
                    nativeLibDownloading = false;
                    dismissAllDialogs();
                    String message = StringUtils
                            .getString(R.string.ERR_DOWNLOAD_NATIVE_LIB);
                    if (result instanceof FileCopier.DownloadException
                            && !StringUtils.isEmpty(result.getMessage())) {
                        message += "\n" + result.getMessage();
                    }

                    showMessageDialog(message);

                    DebugLog.errorWithThrowable("Download Native Lib error", DateUtils.getCurrentDateTime() + " ", result);
                    AppLogger2.logEvent("Download Native Lib",
                            DebugLog.describeThrowable(result), false, 0);
                } else {
                    setProgressValue(100);
                    DebugLog.debug("Download Native Lib finish", DateUtils
                            .getCurrentDateTime());
                    nativeLibDownloading = false;
                    dismissAllDialogs();
                    // Actions 1 to 4 resume the step that called downloadNativeLib; any other
                    // value does nothing more.
                    switch (action) {
                        case 1:
                            handleShopResponse();
                            break;
                        case 2:
                            continueLogin();
                            break;
                        case 3:
                            handleRoleResponse();
                            break;
                        case 4:
                            processNeedUpdateVersion();
                            break;
                    }

                }
            }

        }
    }

    /**
     * check update version
     */
    private void processNeedUpdateVersion() {
        DebugLog.debug("proccessNeedUpdateVersion", "start");
        // With a ready database (state 2) a type-2 sync runs before the update is offered, and
        // needUpdateVersion stays true so action 507 can show the dialog afterwards. Any other
        // state shows the dialog now. A failed network check retries with native-library action 4.
        if (isNetworkAvailable()) {
            numFail = 0;
            int state = DialogUtils.getDbState();
            if (state == 2) {
                showProgress(StringUtils
                        .getString(R.string.UPDATING_BEFORE_UP_VERSION));
                TransactionProcessManager.getSyncManager().startSync(2);
            } else {
                needUpdateVersion = false;
                showUpdateVersionDialog();
            }
        } else {
            downloadNativeLib(4);
        }
        DebugLog.debug("proccessNeedUpdateVersion", "end");
    }


    private void showUpdateVersionDialog() {

        // Shows the update offer only when the version info names a new version. The deny button
        // uses TEXT_DENY for a forced update and TEXT_UPDATE_LATER otherwise, and returns
        // DIALOG_RETRY_LOGIN. onDialogAction handles that as ACTION_RETRY_LOGIN: a non-forced
        // update continues the login, a forced one finishes the activity.
        DebugLog.debug("proccessUpdateVersion", "start");
        dismissAllDialogs();
        if (loginData.getVersionInfo() != null
                && !StringUtils.isEmpty(loginData.getVersionInfo().newVersion)) {
            DebugLog.debug("proccessUpdateVersion", "proccess");
            String denyTitle;
            if (loginData.getVersionInfo().forceUpdate) {
                denyTitle = StringUtils.getString(R.string.TEXT_DENY);
            } else {
                denyTitle = StringUtils.getString(R.string.TEXT_UPDATE_LATER);
            }
            DialogUtils.showUpdateDialog(this, StringUtils
                            .getString(R.string.TEXT_NOTICE_UPDATE_VERSION),
                    loginData.getVersionInfo().newVersion, StringUtils
                            .getString(R.string.TEXT_UPDATE),
                    DIALOG_UPDATE_APP, denyTitle, DIALOG_RETRY_LOGIN,
                    loginData);

        }
        DebugLog.debug("proccessUpdateVersion", "end");
    }

    /**
     * select language
     */
    private void selectSavedLanguage() {
        // Moves the spinner to the adapter item whose code matches the saved language; with no
        // saved language nothing changes.
        if (selectedLanguage != null) {
            for (int i = 0; i < languageSpinner.getAdapter().getCount(); i++) {
                NamedCode selectedRecord = (NamedCode) languageSpinner
                        .getAdapter().getItem(i);
                if (selectedRecord.getCode().equals(selectedLanguage.getCode())) {

                    languageSpinner.setSelection(i);
                    languageApplied = true;
                    break;

                }
            }
        }

    }

    private void requestDataSync() {
        // DB link request that does not force a new file on the server side.
        requestDbLink(false);
    }


    /**
     * Request download DB
     *
     * @param forceCreate
     */
    private void requestDbLink(boolean forceCreate) {
        // Request 33 sends IDs from the stored user info, the device IMEI and forceCreateFile "1"
        // or "0" as name/value pairs in one Vector; the answer arrives under case 33 of the result
        // and error handlers.
        selectedDate = Calendar.getInstance();
        String action = "0";
        if (forceCreate) {
            action = "1";
        }

        try {
            Vector<String> lstParam = new Vector<String>();
            lstParam.add("inheritId");
            lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getInheritId()));
            // staffId
            lstParam.add("staffId");
            lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
            // shopId
            lstParam.add("shopId");
            lstParam.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
            // imei
            lstParam.add("deviceIMEI");
            lstParam.add(GlobalInfo.getInstance().getDeviceImei());
            // roleId
            lstParam.add("roleId");
            lstParam.add(GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId());
            // force re-creating the DB file
            lstParam.add("forceCreateFile");
            lstParam.add(action);
            dispatchFlaggedVectorAction(lstParam,
                    33, QuietNavigator.getInstance(), false, true);
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
    }

    private void requestLogin(String username, String password) {
        // Sends request 1 and sets loginInProgress so that a cancel keeps the loading dialog. The
        // optional serialSim pair is added only when a SIM serial exists, always as name and value
        // together so the pairs stay aligned.
        selectedDate = Calendar.getInstance();
        loginStartTime = Calendar.getInstance();

        try {
            loginInProgress = true;
            Vector<String> data = new Vector<String>();
            data.add("userName");
            data.add(username);
            data.add("password");
            data.add(password);
            data.add("isRemember");
            data.add("true");

            data.add("deviceIMEI");
            data.add(GlobalInfo.getInstance().getDeviceImei());
            if (!StringUtils.isEmpty(StringUtils.getSimSerial())) {
                data.add("serialSim");
                data.add(StringUtils.getSimSerial());
            }
            data.add("loginPhoneModel");
            data.add(GlobalInfo.getInstance().phoneModel);
            data.add("softVersion");
            data.add(GlobalInfo.getInstance().getProfile().getAppVersion());
            data.add("dbVersion");
            data.add(GlobalInfo.getInstance().getProfile().getDbVersion());
            data.add("platform");
            data.add(GlobalInfo.getInstance().platform);

            dispatchFlaggedVectorAction(data, 1,
                    SaleActionHandler.getInstance(), false, true);
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }
    }

    private void requestSynData() {
        // Asks for the next sync batch after the stored per-user last log ID, which defaults to
        // "0". forceRequest is set, and syncInProgress marks the sync so that onCancel can stop
        // it. Case 19 of handleActionResult sends the next request while the status stays
        // CONTINUE.
        try {
            String userPrefix = GlobalInfo.getInstance().getProfile().getUserInfo().getUserPrefix();
            syncInProgress = true; // for sync thread stop
            Vector<String> lstParam = new Vector<String>();
            String lastLogId = GlobalInfo.getInstance().getAppPreferences().getString(userPrefix + PREF_LAST_LOG_ID, "0");
            DebugLog.debug("SYNDATA", "Login: requestSynData : " + lastLogId);

            lstParam.add("staffId");
            lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
            lstParam.add("inheritId");
            lstParam.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getInheritId()));
            lstParam.add("shopId");
            lstParam.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

            lstParam.add("lastLogId");
            lstParam.add(lastLogId);

            lstParam.add("roleId");
            lstParam.add(GlobalInfo.getInstance().getProfile().getUserInfo().getRoleId());

            ThreadState state = new ThreadState();
            state.requestCode = 19;
            state.forceRequest = true;
            state.data = lstParam;
            state.lastLogId = lastLogId;
            state.listener = this;
            QuietNavigator.getInstance().dispatch(state);
        } catch (Exception e) {
            DebugLog.warn("", CrashHandler.getStackTraceText(e));
        }

    }

    private void requestUpdateInfo() {
        // Request 237 goes out only when the profile still needs a version update; its staffId
        // parameter carries the inherit ID and shopId the profile shop ID. Success clears the flag
        // and saves the profile.
        if (loginData != null && loginData.isNeedUpdateVersion()) {
            Vector<String> data = new Vector<String>();
            data.add("staffId");
            data.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getInheritId()));
            data.add("shopId");
            data.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopIdProfile());
            ThreadState ts = new ThreadState();
            ts.requestCode = 237;
            ts.data = data;
            ts.listener = this;
            SaleActionHandler.getInstance().dispatch(ts);
        }
    }

    private void resetCaches(boolean onLogout) {
        c.a.a.b.e_2.k();
        c.a.a.b.d_2.f();
    }

    @Override
    public void handleAction(int action, Bundle b) {
        // Handles local actions: 332 is sync progress, 243 is a login that must wait for the data
        // sync, 225 clears the password and 507 shows the delayed update dialog. Every other
        // action goes to the base class.
        switch (action) {
            case 332:
                // sync progress
                long lastLogId = b.getLong("lastLogId");
                long maxLogId = b.getLong("maxLogId");

                // Progress is the share of the range from the baseline lastLogId to maxLogId
                // already synced: baseline 1000, current 1500 and max 2000 give 100 - 500/1000*100
                // = 50. The cast to double keeps the division from being truncated.
                syncProgress = (int) (100 - (double) (maxLogId - lastLogId) / (maxLogId - this.lastLogId) * 100);
                setProgressValue(syncProgress);
                break;
            case 243:
                // request login full -> wait sync data
                if (GlobalInfo.getInstance().getCurrentActivity() != null
                        && GlobalInfo.getInstance().getCurrentActivity().equals(this)) {

                    // Action 243 continues only while this activity is in front; a sync flag of 1
                    // starts the data sync, and any other value shows the common error.
                    if (GlobalInfo.getInstance().getProfile().getUserInfo().getSyncDataFlag() == 1) {
                        requestSynData();
                    } else {
                        dismissAllDialogs();
                        showMessageDialog(AppConstants.COMMON_ERROR_MESSAGE);
                    }
                }
                break;
            case 225:
                passwordInput.setText("");
                break;
            case 507:
                if (needUpdateVersion) {
                    needUpdateVersion = false;
                    showUpdateVersionDialog();
                }
                break;
            default:
                super.handleAction(action, b);
                break;
        }
    }

    /**
     * Xu ly callback tu popup dialog
     */
    @Override
    public void onDialogAction(int action, View v, Object payload) {
        switch (action) {
            case DIALOG_CHANGE_PASS:
                // The change-password dialog sends the old and new passwords as the first two
                // entries of the Vector.
                Vector<String> input = (Vector<String>) payload;
                String oldPass = input.get(0);
                newPassword = input.get(1);
                changePassword(oldPass, newPassword);
                break;
            case DIALOG_LOGIN_NEW_PASS: {
                passwordInput.setText(newPassword);
                // Calls onClick so the new password goes through the same validation and login
                // request as a tap.
                onClick(loginButton);
            }
            break;

            // Agreeing to a reset (103 here or 1004 below) backs up the current DB and requests a
            // newly created file.
            case ACTION_RESET_DB_AGREE: {
                SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();
                String[] ids = new String[]{prefs.getString(PREF_ROLE_ID, ""), prefs.getString(PREF_SHOP_ID, "")};

                DbBackupTask task = new DbBackupTask();
                task.setForceCreate(true);
                task.execute(ids);
            }
            break;
            // Agreeing to the DB structure message only closes it; denying finishes the activity.
            case ACTION_DB_STRUCTURE_AGREE:
                break;
            case 1004: {
                SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();
                String[] ids = new String[]{prefs.getString(PREF_ROLE_ID, ""), prefs.getString(PREF_SHOP_ID, "")};
                DbBackupTask task = new DbBackupTask();
                task.setForceCreate(true);
                task.execute(ids);
            }
            break;

            case ACTION_DB_STRUCTURE_DENY:
                finish();
                break;
            case ACTION_UPDATE_APP: {

                // clearOnUpdate clears cached data before the new APK is fetched; the old APP
                // directory is deleted either way.
                if (loginData.getVersionInfo() != null && loginData.getVersionInfo().clearOnUpdate) {//clear app
                    DialogUtils.clearCache();
                }

                DialogUtils.getFileHelper().deleteFile(new File(FileUtils.APP_ROOT_DIR + "APP"));

                AppDownloadTask task = new AppDownloadTask();
                // payload is the profile handed to showUpdateDialog, and its apkUrl is downloaded.
                OrgProfile response = (OrgProfile) payload;
                task.execute(new String[]{response.getVersionInfo().apkUrl});
            }
            break;
            case ACTION_RETRY_LOGIN: {
                if (loginData.getVersionInfo() != null && !loginData.getVersionInfo().forceUpdate) {
                    continueLogin();
                } else {
                    finish();
                }
            }
            break;
            case ACTION_RETRY_SYNC: {
                // A retried sync backs up the DB and requests a DB link without forcing a new
                // file.
                SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();
                String[] ids = new String[]{prefs.getString(PREF_ROLE_ID, ""), prefs.getString(PREF_SHOP_ID, "")};
                // take backup before download
                DbBackupTask task = new DbBackupTask();

                task.execute(ids);
            }
            break;
            case ACTION_EXIT: {
                finish();
            }
            break;
            case ACTION_TRANSFER: {
                sendBroadcastAction(116, new Bundle());
            }
            break;

            case ACTION_SELECT_SHOP: {
                // The chosen shop is copied as in chooseShop; the dialog is cancelled before the
                // flow continues and dismissed afterwards.
                showProgress(StringUtils.getString(R.string.loading));
                loginData.setSelectedShop((ShopTable) payload);
                loginData.setShopId(loginData.getSelectedShop().shopId + "");
                loginData.setShopCode(loginData.getSelectedShop().shopCode);
                loginData.setShopLat(loginData.getSelectedShop().minAmount);
                loginData.setShopLng(loginData.getSelectedShop().maxAmount);
                shopDialog.cancel();
                if (offlineLogin) {
                    loginLocal();
                } else {
                    startLogin();
                }
                shopDialog.dismiss();
            }
            break;
            case ACTION_SELECT_ROLE: {
                // The role ID is stored as a string before applyRole saves the profile.
                showProgress(StringUtils.getString(R.string.loading));
                loginData.setSelectedRole((UserRole) payload);
                loginData.setRoleId(loginData.getSelectedRole().roleId + "");
                applyRole((UserRole) payload);
                roleDialog.dismiss();
            }
            break;

            default:
                super.onDialogAction(action, v, payload);
                break;
        }
    }

    protected void showCskhInfo() {
        // Shows versionInfo and the support text on two lines, and hides the view only when both
        // are empty. cskhText is overwritten with the combined text.
        if (cskhInfoView != null) {
            cskhText = GlobalInfo.getInstance().getSupportInfo();
            if (StringUtils.isEmpty(cskhText) && StringUtils.isEmpty(versionInfo)) {
                cskhInfoView.setVisibility(View.GONE);
            } else {
                cskhInfoView.setVisibility(View.VISIBLE);
                cskhText = versionInfo + "\n" + cskhText;
                cskhInfoView.setText(cskhText);
            }
        }
    }


    @Override
    public void handleErrorResponse(ResponseEvent event) {

        DebugLog.debug("Login", DateUtils.getCurrentDateTime() + "Action\t\t: "
                + event.getThreadState().requestCode);
        DebugLog.debug("Login", DateUtils.getCurrentDateTime() + "Error code\t: "
                + event.getErrorCode());
        DebugLog.debug("Login", DateUtils.getCurrentDateTime() + "Message\t\t: "
                + event.getMessage());
        // Every error resets the sync state to 1 and closes the dialogs before the request code
        // picks the message.
        GlobalInfo.getInstance().setSyncState(1);
        dismissAllDialogs();
        switch (event.getThreadState().requestCode) {
            case 1: // login
                loginInProgress = false;
                switch (event.getErrorCode()) {
                    // Error 0 shows the connection error; 245 and 404 switch to an offline login
                    // from stored data.
                    case 0:
                        DialogUtils.showConnectionError();
                        break;
                    case 245:
                    case 404:
                        offlineLogin = true;
                        loadOfflineLogin(event);
                        break;
                    case 208:
                        showMessageDialog(StringUtils
                                .getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG));
                        passwordInput.setText("");
                        passwordInput.requestFocus();
                        break;
                    case 205:
                        showMessageDialog(StringUtils
                                .getString(R.string.ERROR_ACCOUNT_LOCKED));
                        usernameInput.requestFocus();
                        break;
                    case 243:
                        showMessageDialog(StringUtils
                                .getString(R.string.ERROR_ACCOUNT_MAXIMUM_LOCK));
                        passwordInput.requestFocus();
                        break;

                    case 207:
                        showMessageDialog(StringUtils
                                .getString(R.string.login_fail));
                        usernameInput.requestFocus();
                        break;

                    case 216:
                        showMessageDialog(StringUtils
                                .getString(R.string.ERROR_NOT_SET_ROLE_YET));
                        break;
                    // 304 asks the user to accept a DB structure change; denying finishes the
                    // activity.
                    case 304:
                        DialogUtils.showConfirmDialog(this, StringUtils
                                        .getString(R.string.TEXT_CONFIRM_DB_STRUCTURE),
                                StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                                ACTION_DB_STRUCTURE_AGREE, StringUtils
                                        .getString(R.string.TEXT_BUTTON_DENY),
                                ACTION_DB_STRUCTURE_DENY, null);
                        break;
                    case 211:
                        showMessageDialog(StringUtils.getString(R.string.ERROR_INVALID_IMEI));
                        break;
                    case 212:
                        showMessageDialog(StringUtils.getString(R.string.ERROR_INVALID_SERIAL));
                        break;
                    case 213:
                        showMessageDialog(StringUtils.getString(R.string.ERROR_INVALID_IMEI_OR_SERIAL));
                        break;
                    case 217:
                        showMessageDialog(StringUtils.getString(R.string.ERROR_DUPPLICATE_IMEI));
                        break;
                    default:
                        super.handleErrorResponse(event);
                        break;
                }
                break;
            case 266:
                dismissAllDialogs();
                switch (event.getErrorCode()) {
                    case 209:
                        showMessageDialog(StringUtils.getString(R.string.TEXT_PASS_POLICY_VALIDATE_SERVER));
                        break;
                    case 215:
                        showMessageDialog(StringUtils
                                .getString(R.string.TEXT_PLEASE_LOGIN_BEFORE_DO));
                        break;
                    default:
                        if (!StringUtils.isEmpty(event.getMessage())) {
                            showMessageDialog(event.getMessage());
                        } else {
                            showMessageDialog(StringUtils
                                    .getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
                        }
                        break;
                }

                break;
            case 33:
                // For the DB link request, error 241 shows the server's message alone; other
                // errors put the create-DB error before it.
                if (event.getErrorCode() == 241)//show invite update
                {
                    showMessageDialog(event.getMessage());
                } else {
                    String mess = StringUtils
                            .getString(R.string.TEXT_MESSAGE_ERROR_CANT_CREATE_DB);
                    if (!StringUtils.isEmpty(event.getMessage())) {
                        mess = mess + "\n" + event.getMessage();
                    }

                    showMessageDialog(mess);
                }

                break;
            case 173:
                // An error on request 173 goes back to role selection.
                chooseRole();
                break;
            case 19:
            case 300:
                // ENOSPC in the message means the device ran out of storage space.
                if (event.getMessage() != null && event.getMessage().contains("ENOSPC")) {
                    showMessageDialog(StringUtils.getString(R.string.ERR_FULL_DISK));
                } else if (!StringUtils.isEmpty(event.getMessage())) {
                    showMessageDialog(event.getMessage());
                } else {
                    showMessageDialog(AppConstants.COMMON_ERROR_MESSAGE);
                }
                break;
            default:
                super.handleErrorResponse(event);
                break;
        }
    }

    @Override
    public void handleActionResult(ResponseEvent e) {
        final ThreadState state = e.getThreadState();
        switch (state.requestCode) {
            case 1: // login
                offlineLogin = false;
                loginInProgress = false;

                // The login payload replaces loginData, and a staff log entry is written the first
                // time this staff ID is seen.
                loginData = (OrgProfile) e.getPayload();
                int count = XmlLogHelper.getInstance()
                        .countStaffLog(String.valueOf(loginData.getStaffId()));
                XmlLogHelper logHelper = XmlLogHelper.getInstance();
                if (count == 0) {

                    try {
                        logHelper.writeEntry("StaffID",
                                String.valueOf(loginData.getStaffId()), "", false);
                        logHelper.writeEntry("StaffCode",
                                String.valueOf(loginData.getStaffCode()), "", true);
                    } catch (Exception e1) {
                        DebugLog.errorStackTrace("", e1);
                    }
                }
                // A blocked login or expired password stores need-change-pass, and the expired
                // flag when it applies, before opening the change dialog. This also blocks offline
                // logins until request 266 succeeds.
                if (OrgProfile.isLoginBlocked()
                        || OrgProfile.isPasswordExpired()) {
                    if (OrgProfile.isPasswordExpired()) {
                        // set type force change password
                        setPasswordExpired(true);

                    }
                    setNeedChangePass(true);
                    passwordInput.setText("");
                    passwordInput.requestFocus();
                    dismissAllDialogs();
                    showChangePasswordDialog();
                } else {

                    // A login config of 0 or less keeps the current value in GlobalInfo.
                    if (loginData.getLoginConfig() > 0) {
                        GlobalInfo.getInstance().setLoginConfig(loginData.getLoginConfig());
                    }
                    checkShopPositionPermission(); // check phan quyen

                    chooseRole();
                    logActionWaitTime(ScreenCode.GLOBAL_LOGIN, state);
                    setNeedChangePass(false);
                    setPasswordExpired(false);

                }

                break;

            case 5:
                break;

            case 19: // login sync all
                // UPDATE_TO_DATE runs maintenance in the background, saves the status and calls
                // finishLogin. CONTINUE asks for the next batch unless the user cancelled (sync
                // state 3). RESET asks for a database reset with 1004 as the agree code.
                SyncDataResponse response = (SyncDataResponse) e.getPayload();
                if ("UPDATE_TO_DATE"
                        .equals(response.getStatus())) {
                    new MaintenanceTask().execute(new String[]{""});
                    saveSyncStatus(response);
                    DebugLog.info("SYNDATA",
                            "Login: UPDATE_TO_DATE");

                    setProgressValue(99);
                    actionStartTime = Calendar.getInstance();
                    logGlobalAction(ScreenCode.GLOBAL_SYN_DATA_LOGIN);
                    finishLoading();

                    finishLogin();
                } else if ("CONTINUE".equals(response.getStatus())) {
                    if (GlobalInfo.getInstance().getSyncState() != 3) { // login request sync only
                        DebugLog.info("SYNDATA", "Login: CONTINUE");
                        requestSynData();
                        // Same formula as action 332, using this response's IDs and the baseline
                        // lastLogId.
                        syncProgress = (int) (100 - (double) (response.getMaxLogId() - response.getLastLogId()) / (response.getMaxLogId() - lastLogId) * 100);
                        setProgressValue(syncProgress);
                    }
                } else if ("RESET".equals(response.getStatus())) {
                    dismissAllDialogs();
                    // confirm reset db
                    DialogUtils.showConfirmDialog(this, StringUtils
                            .getString(R.string.TEXT_CONFIRM_RESET_DB), StringUtils
                            .getString(R.string.TEXT_BUTTON_AGREE),
                            1004, StringUtils
                                    .getString(R.string.TEXT_BUTTON_DENY),
                            1005, null);
                }
                break;
            case 33: // send request file db
                DebugLog.debug("Login", "Finish request get link DB: " + DateUtils
                        .getCurrentDateTime());
                loginData.setDbLink((DbLinkResponse) e.getPayload());
                // The DB link's lastLogId becomes the progress baseline before the download
                // starts.
                lastLogId = Long.parseLong(loginData.getDbLink().getLastLogId());
                new DbDownloadTask().execute(new String[]{loginData.getDbLink().getDownloadUrl()});
                break;
            case 266:
                // A successful password change clears both flags and offers to log in again with
                // the new password through DIALOG_LOGIN_NEW_PASS.
                setNeedChangePass(false);
                setPasswordExpired(false);
                dismissAllDialogs();
                dismissDialogSafely(changePassDialog);
                // confirm login with new password
                DialogUtils.showConfirmDialog(this, StringUtils
                        .getString(R.string.TEXT_CHANGE_PASS_SUCCEEDED_LOGIN), StringUtils
                        .getString(R.string.TEXT_BUTTON_LOGIN_WITH_NEW_PASSWORD),
                        DIALOG_LOGIN_NEW_PASS, StringUtils
                                .getString(R.string.TEXT_BUTTON_CLOSE),
                        -1, null);
                break;
            case 237:
                DebugLog.debug("Login", "Update thanh cong");
                loginData.setNeedUpdateVersion(false);
                GlobalInfo.getInstance().getProfile().getUserInfo().setNeedUpdateVersion(false);
                GlobalInfo.getInstance().getProfile().save();

                break;
            case 300:
                // Success of request 300 also logs the sync and finishes the login.
                logGlobalAction(ScreenCode.GLOBAL_SYN_DATA);
                finishLoading();
                finishLogin();
                break;
            default:
                super.handleActionResult(e);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        DebugLog.info("Login", "onCancel.... ");
        // A cancel during a sync in state 2 reopens a cancellable progress dialog at the last
        // percentage. During the login sync it sets state 3, which stops the CONTINUE loop and
        // makes finishLogin return early. During the login request the loading dialog comes back.
        // Only otherwise does the base class handle it.
        if (GlobalInfo.getInstance().getSyncState() == 2) {
            DialogUtils.showToastMessage(StringUtils
                    .getString(R.string.MSG_EXECUTING_SYNDATA));
            showProgressDialogWithProgress(StringUtils
                    .getString(R.string.updating), true);
            setProgressValue(syncProgress);

        } else if (syncInProgress) { // cancel sync after login
            GlobalInfo.getInstance().setSyncState(3);

        } else if (loginInProgress) {
            DialogUtils.showToastMessage(StringUtils
                    .getString(R.string.MSG_EXECUTING_LOGIN));
            showProgress(StringUtils
                    .getString(R.string.loading));

        } else {
            super.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Each login tap resets the session, the sync progress and the sync timer, and writes the
        // trimmed username back into its field. The login is sent only when both fields are
        // filled, GPS is on and no other sync is running, and the keyboard is hidden in every
        // case.
        if (v == loginButton) {
            SessionResetter.resetSession(null);
            syncProgress = 0;
            syncInProgress = false;
            TransactionProcessManager.getSyncManager().stopSyncTimer();
            GlobalInfo.getInstance().setSyncState(1);
            String username = usernameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();
            usernameInput.setText(username);

            if (validateCredentials(username, password)) {
                if (!PositionManager.getInstance()
                        .isGpsEnabled()) {
                    DialogUtils.showLocationDisabled();

                } else if (TransactionProcessManager.getSyncManager().isSyncRunning()) { //sync table tmp
                    DialogUtils.getFileHelper().showPendingSync();
                } else {
                    showProgress(StringUtils
                            .getString(R.string.loading));
                    requestLogin(username, password);
                }
            }
            DialogUtils.hideKeyboard(this);
        } else if (v == infoIcon) {
            // The info icon toggles the support text; INVISIBLE keeps its layout space.
            if (cskhInfoView.getVisibility() == View.VISIBLE) {
                cskhInfoView.setVisibility(View.INVISIBLE);
            } else {
                showCskhInfo();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved language goes to GlobalInfo before the layout is inflated.
        selectedLanguage = GlobalInfo.getInstance().getSavedLanguage();
        if (selectedLanguage != null) {
            GlobalInfo.getInstance().setLanguageCode(selectedLanguage.getCode());
        }
        Intent cMainIntent = getIntent();
        if (cMainIntent != null) {
            // A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT finishes at once, before any view is
            // set.
            if ((cMainIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        setContentView(R.layout.layout_login);
        saveTitle(StringUtils.getString(R.string.app_name));
        menuLayout = (LinearLayout) findViewById(R.id.llMenu);
        mainLayout = (RelativeLayout) findViewById(R.id.rlMain);
        languageSpinner = (Spinner) findViewById(R.id.spLanguages);
        ArrayList<NamedCode> listLanguages = GlobalInfo.getInstance().getLanguages();
        LanguageSpinnerAdapter adapter = new LanguageSpinnerAdapter(
                this, android.R.layout.simple_spinner_item, listLanguages);
        languageSpinner.setAdapter(adapter);
        languageSpinner.setOnItemSelectedListener(this);
        loginButton = (Button) findViewById(R.id.btLogin);
        loginButton.setOnClickListener(this);
        loginButton.setOnLongClickListener(this);

        usernameInput = (EditText) findViewById(R.id.edUserName);
        passwordInput = (EditText) findViewById(R.id.edPassword);
        offlineCheck = (CheckBox) findViewById(R.id.cbOffline);
        // Both fields are capped at 50 characters.
        DialogUtils.setMaxLength(usernameInput, 50);
        DialogUtils.setMaxLength(passwordInput, 50);
        usernameInput.setText("");
        passwordInput.setText("");

        TextView mTitleNav = (TextView) findViewById(R.id.tvTitleMenu);
        ImageView leftImg = (ImageView) footerLayout.findViewById(R.id.ivLeftIcon);
        leftImg.setVisibility(View.GONE);
        mTitleNav.setVisibility(View.GONE);
        versionView = (TextView) findViewById(R.id.tvVersion);

        infoIcon = (ImageView) findViewById(R.id.iconInfo);
        infoIcon.setOnClickListener(this);
        cskhInfoView = (TextView) findViewById(R.id.tvCskhInfo);
        cskhInfoView.setOnClickListener(this);
        cskhInfoView.setVisibility(View.INVISIBLE);
        // createOrUpdateSession uses the views found above, so it must run after them.
        createOrUpdateSession();
        mainLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DialogUtils.hideKeyboard(LoginView.this);
                return false;
            }
        });
        // The session data, selected customer, position and logged-in flag are reset so that a
        // return to this screen starts a fresh login.
        GlobalInfo.getInstance().clearSessionData();
        GlobalInfo.getInstance().getProfile().setSelectedCustomer(null);
        DialogUtils.initProfile(null, "vinamilkProfile");
        GlobalInfo.getInstance().getProfile().setSelectedCustomer(null);
        PositionManager.getInstance().resetPosition();
        GlobalInfo.getInstance().setLoggedIn(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only the second and later selections count: the chosen language is saved and the
        // activity restarts with its own intent to apply it.
        spinnerChangeCount++;
        if (spinnerChangeCount > 1) {
            NamedCode code = (NamedCode) parent.getItemAtPosition(position);
            GlobalInfo.getInstance().saveLanguage(code.getCode());

            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the sync timer and marks back-pressed in GlobalInfo; finishLogin clears that
        // mark.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            DebugLog.info("Login", "onKeyDown.... KEYCODE_BACK");

            TransactionProcessManager.getSyncManager().stopSyncTimer();
            GlobalInfo.getInstance().setBackPressed(true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onLongClick(View v) {
        if (v == loginButton) {
            // A long press clears both fields, unlocks the username for another account and clears
            // the cache.
            usernameInput.setText("");
            passwordInput.setText("");
            usernameInput.setEnabled(true);
            DialogUtils.clearCache();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // The first-login state goes back to -1 and the saved language is selected again each time
        // the screen returns.
        setBottomLayoutVisible(false);
        GlobalInfo.getInstance().setFirstLoginState(-1);
        GlobalInfo.getInstance().checkAppState();
        resetCaches(false);
        selectSavedLanguage();
        super.onResume();

    }
}
