/*
 * Shows the signed-in user's staff details and lets them change their password or email a packed
 * copy of the local database. A password change goes from the save click to checkInputs, then a
 * confirm dialog, then onItemAction, which dispatches request 266 with a freshly generated hash
 * string. The result comes back through handleResponse or handleResponseData, and on success the
 * new password hash is stored in the profile and in shared preferences. The backup button runs
 * DatabaseBackupTask off the main thread; it copies and packs the database file and then calls
 * sendBackupByMail. Every path relies on parentActivity, set in onAttach, and on the user profile
 * held by GlobalInfo.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileCopier;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.FileZipper;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ZipUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class ChangePasswordFragment extends BaseFragment implements
        View.OnFocusChangeListener{

    /**
     * Action code that the confirm dialog's agree button sends back to onItemAction.
     */
    private static final int ACTION_CHANGE_PASS = 0;
    /**
     * Passed to DialogUtils for the close button and the remaining codes; no case in onItemAction
     * matches it, so it falls through to super.onItemAction.
     */
    private static final int NO_CODE = -1;
    private VNMEditTextClearable oldPassEdit, newPassEdit, confirmPassEdit;
    private TextView staffCodeView, staffNameView, staffTypeView;
    private GlobalBaseActivity parentActivity;
    private Button saveButton, backupButton;
    /**
     * Trimmed new password kept by checkInputs, so changePassSuccess can hash it once the server
     * responds.
     */
    private String newPassword;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static ChangePasswordFragment newInstance() {
        ChangePasswordFragment f = new ChangePasswordFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Empties all three fields and returns focus to the old-password field; it runs after each
     * failed comparison and after a successful change.
     */
    private void clearInputs()
    {
        oldPassEdit.setText("");
        newPassEdit.setText("");
        confirmPassEdit.setText("");
        oldPassEdit.requestFocus();
    }

    /**
     * check du lieu dau vao[nhap mk cu,mk moi,nhap lai mk moi, ma hash]
     */
    private boolean checkInputs() {
        // Stays false unless every check passes; any exception is logged and also yields false.
        boolean inputsValid = false;
        // The stored password is a hash; the typed old password is hashed below with the
        // lowercased hashStr (empty if null) and compared with it.
        String password = GlobalInfo.getInstance().getProfile().getUser()
                .getPassword();
        try {
            String hashStr = GlobalInfo.getInstance().getProfile().getUser().getHashStr();
            if(hashStr == null) {
                hashStr = "";
            }
            String oldPassHash = StringUtils.hashPassword(oldPassEdit.getText().toString().trim(),
                    hashStr.toLowerCase());
            String oldPass = oldPassEdit.getText().toString();
            newPassword = newPassEdit.getText().toString().trim();
            String confirmedPass = confirmPassEdit.getText().toString().trim();
            // This first group only reports an empty field and moves focus, keeping what was
            // typed; the later group clears all three fields on any failure.
            if (StringUtils.isEmpty(oldPassEdit.getText().toString().trim())) {
                parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PLEASE_INPUT) + " "
                                + StringUtils.getString(R.string.TEXT_OLD_PASS));
                oldPassEdit.requestFocus();
            } else if (StringUtils.isEmpty(newPassword)) {
        		parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PLEASE_INPUT) + " "
                        		+ StringUtils.getString(R.string.TEXT_NEW_PASS));
                newPassEdit.requestFocus();
            } else if (StringUtils.isEmpty(confirmedPass)) {
                parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PLEASE_INPUT) + " "
                                + StringUtils.getString(R.string.TEXT_CONFIRMED_PASS));
                confirmPassEdit.requestFocus();
            } else {
                // A wrong old password is reported before anything about the new one.
                if (!oldPassHash.equals(password)) {
                    parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_WRONG_OLD_PASS));
                    clearInputs();
                } else if (!newPassword.equals(confirmedPass)) {
                    parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_WRONG_CONFIRMED_PASS));
                    clearInputs();
                } else if(newPassword.length() <= 16 && newPassword.length() >=6){
                    if(!StringUtils.isValidPassword(newPassword)) {
                        parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PASSWORD_POLICY_FAIL));
                        clearInputs();
                    } else if (newPassword.equals(oldPass)) {
                     	parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PASSWORD_OLD_NOT_SAME_NEW));
                         clearInputs();
                    } else {
                        inputsValid = true;
                    }
                } else {
                    parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_PASS_6_16));
                    clearInputs();
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return inputsValid;

    }

    /**
     * goi msg doi mat khau thanh cong[show dialog xac nhan]
     */
    private void changePassSuccess() {
        // The success message is shown before the stored state is updated, so it appears even if a
        // later step throws and is only logged.
        parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_CHANGE_PASS_SUCCEEDED));
        try {
            // The random hashStr sent with the request is copied to the temp hash before the field
            // is blanked; reversing the order would lose that value.
            GlobalInfo.getInstance().getProfile().getUser().setTempHash(GlobalInfo.getInstance().getProfile()
                            .getUser().hashStr);
            GlobalInfo.getInstance().getProfile().getUser().hashStr = "";
            // Read after the field is blanked; a null result throws on toLowerCase and is caught
            // below, leaving the stored password unchanged although the temp hash is already set.
            String hashStr = GlobalInfo.getInstance().getProfile().getUser()
                    .getHashStr();
            // The new stored password is the hash of the trimmed new password with the lowercased
            // hash string, the same scheme checkInputs uses to check the old one.
            String newHash = StringUtils.hashPassword(newPassword, hashStr.toLowerCase());
            GlobalInfo.getInstance().getProfile().getUser().setPassword(newHash);

            // save the new credentials to shared preferences
            SharedPreferences.Editor prefs_editor = GlobalInfo.getInstance().getPreferences()
                    .edit();
            prefs_editor.putString(
                    "com.jalrolix.vinamilk.password",
                    GlobalInfo.getInstance().getProfile().getUser()
                            .getPassword());
            prefs_editor.putString(
                    "com.jalrolix.vinamilk.hashStr",
                    GlobalInfo.getInstance().getProfile().getUser()
                            .getHashStr());
            // commit writes synchronously, so the new values are saved before the fields are
            // cleared.
            prefs_editor.commit();
            clearInputs();
        } catch (Exception e) {
            DebugLog.errorStackTrace("CHANGE_PASS SUCCESS", e);
        }
    }

    /**
     * gui database
     */
    public void sendBackupByMail(String outputFile) {
        // The staff code goes into both subject and body; the subject reads <app
        // name>_<staffCode>_DB_<dd_MM_yyyy>, e.g. <app name>_NV01_DB_ followed by today's date for
        // staff code NV01.
        String staffCode = GlobalInfo.getInstance().getProfile().getUser()
                .getStaffCode();
        String content;

        // thong tin gui mail reply[subject,staffCode,..]
        String subject = StringUtils.getString(R.string.app_name) + "_"
                + staffCode + "_DB_"
                + DateUtils.formatNow("dd_MM_yyyy");
        StringBuffer contentBuff = new StringBuffer().append(
                StringUtils.getString(R.string.TEXT_HEADER_SEND_DATA)
                        + " \n");
        contentBuff.append(
                StringUtils.getString(R.string.TEXT_FOLLOW_PROBLEM_STAFF)
                        + ": " + staffCode);
        contentBuff.append(" "
                + StringUtils.getString(R.string.TEXT_SEND_DATA_ANALYSIC));
        contentBuff.append("\n"
                + StringUtils.getString(R.string.TEXT_GOODBYE));

        content = contentBuff.toString();


        // Plain-text send intent with recipient, subject and body; the backup file is attached
        // below as EXTRA_STREAM.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        String[] reciptents = { "support@mail.example" };
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciptents);
        sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        sendIntent.setType("text/plain");


        File fileToSend = new File(outputFile);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getContext(), "com.jalrolix.kirin.provider", fileToSend);
        } else {
            uri = Uri.fromFile(fileToSend);
        }
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        // them intent service cho chon gmail.
        List<ResolveInfo> appList = GlobalInfo.getInstance().getAppContext().getPackageManager()
                .queryIntentActivities(sendIntent, 0);
        // Scans every activity that can handle the intent and keeps the last one whose package
        // ends in ".gm" or whose class name contains "gmail"; with no match, the intent stays
        // implicit.
        ResolveInfo foundResolveInfo = null;
        for (ResolveInfo info : appList) {
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.toLowerCase().contains("gmail")) {
                foundResolveInfo = info;
            }
        }
        if (foundResolveInfo != null) {
            sendIntent.setClassName(foundResolveInfo.activityInfo.packageName,
                    foundResolveInfo.activityInfo.name);
        }

        // start activity.
        try {
            // ActivityNotFoundException means no app can take the intent; any other failure gets a
            // try-again message.
            startActivitySafely(sendIntent,
                    StringUtils.getString(R.string.TEXT_SEND_MAIL_DATA));
        } catch (ActivityNotFoundException e) {
            DebugLog.errorStackTrace("", e);
            parentActivity.showMessageDialog(
                    StringUtils.getString(R.string.TEXT_SEND_MAIL_FAIL_NO_APP));
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            parentActivity.showMessageDialog(
                    StringUtils.getString(R.string.TEXT_SEND_MAIL_FAIL_TRY_AGAIN));;
        }
    }

    /**
     * For request 266 the one-time hash string is blanked and open dialogs, including the loading
     * indicator, are closed before a message is chosen by error code: 209 and 215 map to fixed
     * texts, and any other code shows the server's message or, if that is empty, a common error.
     */
    @Override
    public void handleResponse(ResponseEvent data) {
        // Request type 266 is the change-password call sent from onItemAction.
        switch (data.getRequest().requestCode) {
            // change password request
            case 266:
                GlobalInfo.getInstance().getProfile().getUser().hashStr = "";
                parentActivity.dismissAllDialogs();
                switch (data.getErrorCode()) {
                    // password rejected by the server policy
                    case 209:
                        parentActivity.showMessageDialog(
                                StringUtils.getString(R.string.TEXT_PASS_POLICY_VALIDATE_SERVER));
                        break;
                    // login required
                    case 215:
                        parentActivity.showMessageDialog(
                                StringUtils.getString(R.string.TEXT_PLEASE_LOGIN_BEFORE_DO));
                        break;
                    default:
                        if (!StringUtils.isEmpty(data.getMessage())) {
                            parentActivity.showMessageDialog(data.getMessage());
                        } else {
                            parentActivity.showMessageDialog(
                                    StringUtils.getString(
                                            R.string.TEXT_MESSAGE_ERROR_COMMON));
                        }
                        break;
                }

                break;


            default:
                super.handleResponse(data);
                break;
        }
    }

    /**
     * Every response first closes open dialogs, including the loading indicator from onItemAction;
     * 266 completes the password change and 289 fills the staff-type label.
     */
    @Override
    public void handleResponseData(ResponseEvent data) {
        parentActivity.dismissAllDialogs();
        switch (data.getRequest().requestCode) {
            // change password request
            case 266:
                changePassSuccess();
                break;

            // response carries the staff type text
            case 289:
                if (data.getData() != null) {
                    // The cast assumes the 289 payload is a String; any other type throws
                    // ClassCastException, and null data gives an empty label.
                    staffTypeView.setText((String) data.getData());
                } else {
                    staffTypeView.setText("");
                }
                break;

            default:
                super.handleResponseData(data);
                break;
        }
    }

    /**
     * Runs when the confirm dialog's agree button returns ACTION_CHANGE_PASS; the loading
     * indicator shown first is closed by the response handlers.
     */
    @Override
    public void onItemAction(int code, View view, Object data) {
        switch (code) {
            case ACTION_CHANGE_PASS:
                parentActivity.showLoading();
                try {
                    // A fresh 50-character random string is stored on the shared user before
                    // sending, so changePassSuccess can move it to the temp hash when the response
                    // arrives.
                    GlobalInfo.getInstance().getProfile().getUser().hashStr = StringUtils
                            .randomString(50);
                    String oldPws = oldPassEdit.getText().toString();
                    String newPws = newPassEdit.getText().toString().trim();
                    // Flat list of alternating name/value entries: userName, newPassword
                    // (trimmed), oldPassword (as typed), hashStr.
                    Vector<String> param = new Vector<String>();
                    param.add("userName");
                    param.add(GlobalInfo.getInstance().getProfile().getUser()
                            .getUserName());
                    param.add("newPassword");
                    param.add(newPws);
                    param.add("oldPassword");
                    param.add(oldPws);
                    param.add("hashStr");
                    param.add(GlobalInfo.getInstance().getProfile().getUser()
                            .hashStr);
                    ThreadState request = new ThreadState();
                    request.data = param;
                    // Code 266 ties the response back to the matching cases in handleResponse and
                    // handleResponseData, and the listener routes it to this fragment.
                    request.requestCode = 266;
                    request.listener = (this);
                    SaleActionHandler.getInstance().dispatch(request);
                } catch (Exception e) {
                    DebugLog.errorStackTrace("change pass", e);
                }
                break;

            default:
                super.onItemAction(code, view, data);
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Every handler uses parentActivity, so the host must be a GlobalBaseActivity or this cast
        // throws ClassCastException.
        parentActivity = (GlobalBaseActivity) activity;
    }

    @Override
    public void onClick(View v) {
        // Save reaches the confirm dialog only when checkInputs passes and a connection exists;
        // offline, it shows an alert whose button returns NO_CODE.
        if (v == saveButton) {
            if(checkInputs()) {
                if (DialogUtils.isConnected()) {
                    String cccd = StringUtils.getString(R.string.TEXT_CHANGE_PASS_CONFIRM);
                    DialogUtils.showConfirmDialog(this, parentActivity, cccd,
                            StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
                            ACTION_CHANGE_PASS,
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                            NO_CODE, NO_CODE, true, true);
                } else {
                    String content = StringUtils.getString(R.string.TEXT_CHANGE_PASS_NO_CONNECTION);
                    DialogUtils.showAlertDialog(this, parentActivity, content,
                            StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                            NO_CODE, NO_CODE, false);
                }
            }
        } else if (v == backupButton) {
            // Role id and shop id come from preferences, empty if absent; e.g. role 12 and shop 34
            // give <backupDir>/12_34_DMSCoreDatabase as the source,
            // <backupDir>/12_34_DMSCoreDatabase_bk_<yyyyMMddHHmmss> as the second path, and that
            // same name plus ".zip" as the third.
            SharedPreferences pref = GlobalInfo.getInstance().getPreferences();
            String staffCode = pref.getString("com.jalrolix.vinamilk.roleId", "");
            String shopCode = pref.getString("com.jalrolix.vinamilk.shopId", "");
            String backupDir = FileUtils
                    .getBackupDirectory(
                            GlobalInfo.getInstance().getApplicationContext())
                            .getAbsolutePath();
            String databasePath = backupDir + "/"
                    + staffCode + "_" + shopCode + "_DMSCoreDatabase";
            String tempDatabasePath = backupDir + "/" + staffCode + "_" + shopCode + "_DMSCoreDatabase_bk_"
                    + DateUtils.formatNow("yyyyMMddHHmmss");
            String zippedDatabasePath = tempDatabasePath + ".zip";
            // Arguments are the source, second and third paths; DatabaseBackupTask uses the second
            // as its intermediate zip and the third as the final archive.
            new DatabaseBackupTask().execute(databasePath, tempDatabasePath, zippedDatabasePath);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated without attaching and handed to the base class as its container;
        // child views are looked up in the view the base returns.
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.layout_change_password_view, container, false);
        View v = super.onCreateView(inflater, root, savedInstanceState);

        hideHeader();

        staffCodeView = (TextView) v.findViewById(R.id.tvMaNV);
        staffNameView = (TextView) v.findViewById(R.id.tvTenNV);
        staffTypeView = (TextView) v.findViewById(R.id.tvLoaiNV);
        oldPassEdit = (VNMEditTextClearable) v.findViewById(R.id.edMKcu);
        newPassEdit = (VNMEditTextClearable) v.findViewById(R.id.edMKmoi);
        confirmPassEdit = (VNMEditTextClearable) v
                .findViewById(R.id.edMKxacnhan);

        newPassEdit.setOnFocusChangeListener(this);
        oldPassEdit.setOnFocusChangeListener(this);
        saveButton = (Button) v.findViewById(R.id.btLuu);
        saveButton.setOnClickListener(this);
        backupButton = (Button) v.findViewById(R.id.btSenDB);
        backupButton.setOnClickListener(this);

        // Staff details are read from the current profile each time the view is created; the staff
        // type may later be replaced by a 289 response.
        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_USER_INFO));
        staffCodeView.setText(GlobalInfo.getInstance().getProfile().getUser().getStaffCode());
        staffNameView.setText(GlobalInfo.getInstance().getProfile().getUser().getStaffName());
        staffTypeView.setText(GlobalInfo.getInstance().getProfile().getUser().getStaffType());

        return v;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
    }

    /**
     * Params are the source database path, the intermediate zip path and the final output path;
     * the result is null on success or the exception that stopped the work.
     */
    private class DatabaseBackupTask extends AsyncTask<String, Void, Exception> {
        String outputFile;

        @Override
        protected Exception doInBackground(String... params) {
            String databasePath = params[0];
            // The temporary copy sits beside the source, named with a millisecond suffix, e.g.
            // <source>_<millis>.
            String tempDatabasePath = databasePath + "_" + System.currentTimeMillis();
            String zippedDatabasePath = params[1];
            // Set before any work, so onPostExecute still holds the path after a failure, though
            // it only uses it when no exception was returned.
            outputFile = params[2];

            File inputDBFile = new File(databasePath);
            File outputDBFile = null;

            try {
                outputDBFile = new File(tempDatabasePath);

                // copy file DB, nen va ma hoa.
                FileCopier.copyFile(inputDBFile, outputDBFile);
                // The copy is zipped into the intermediate path, then FileZipper packs that zip
                // into the final output file.
                ZipUtils.zipFile(tempDatabasePath, zippedDatabasePath);
                FileZipper.zipFile(new File(zippedDatabasePath), outputFile, "ZIP_PASSWORD_PLACEHOLDER");
            } catch (Exception e) {
                // Returning from inside try still runs the finally block, so temporary files are
                // removed on failure too.
                return e;
            } finally {
                // xoa file tam.
                try {
                    // The copy is deleted in every case; only the final output file is kept for
                    // the mail.
                    if (outputDBFile != null) {
                        outputDBFile.delete();
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }

                // xoa file zip tam.
                try {
                    if (!StringUtils.isEmpty(zippedDatabasePath)) {
                        File file = new File(zippedDatabasePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.errorStackTrace("", e);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Exception e) {
            // Closes the progress dialog from onPreExecute on both outcomes.
            parentActivity.dismissAllDialogs();

            if(e != null) {
                parentActivity.showMessageDialog(
                        StringUtils.getString(R.string.TEXT_DATA_SEND_FAIL_TRY_AGAIN));
                return;
            }
            // On success, the user is told the data is being sent, then the mail intent is built
            // around the final archive.
            if (outputFile != null) {
                parentActivity.showErrorMessage(
                        StringUtils.getString(R.string.TEXT_DATA_SEND_MAIL));
                sendBackupByMail(outputFile);
            }
        }

        @Override
        protected void onPreExecute() {
            parentActivity.showProgress(
                    StringUtils.getString(R.string.TEXT_REPARE_SEND_DATA_WAIT_A_BIT));
        }
    }
}
