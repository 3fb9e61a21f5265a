/*
 * Builds a password-change form from an inflated layout, checks the three fields locally and hands
 * a positional request to the host activity instead of sending it itself. The constructor must
 * receive a GlobalBaseActivity, whose onItemAction later receives the request with the action code
 * given at construction. Before each request, a fresh 50-character random string is stored on the
 * shared user profile and sent with the passwords, so whatever handles the response can read the
 * same value from the profile.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.kirin.R;

import java.util.Vector;

public class ChangePasswordDialog extends ScrollView implements View.OnClickListener  {
    private GlobalBaseActivity activity;
    /**
     * Holds the inflated layout; the constructor never adds it to this ScrollView, so this view
     * itself stays empty and dialogView is what carries the form.
     */
    public View dialogView;
    private VNMEditTextClearable oldPassEdit, newPassEdit, confirmPassEdit;
    private Button changeButton;
    private TextView errorView;
    /**
     * Code passed back to the activity's onItemAction; it is -1 only until the constructor assigns
     * it.
     */
    private int actionCode = -1;
    private String extraText;

    public ChangePasswordDialog(Context context, int action, String extra) {
        super(context);
        actionCode = action;
        extraText = extra;

        // The cast throws ClassCastException if the context is not a GlobalBaseActivity.
        activity = (GlobalBaseActivity)context;
        LayoutInflater inflate = (LayoutInflater) activity.getLayoutInflater();
        dialogView = inflate.inflate(R.layout.layout_change_password_dialog_view, null);
        TextView titleView = (TextView)dialogView.findViewById(R.id.dlgChangePass);
        // When the profile reports an expired password, the title becomes the expired notice, then
        // ". ", then the general notice.
        if(OrgProfile.isPasswordExpired()) {
            titleView.setText(getResources().getString(R.string.TEXT_NOTICE_EXPIRED_PASS) + ". "
                    + getResources().getString(R.string.TEXT_NOTICE_PASS));
        }

        oldPassEdit = (VNMEditTextClearable)dialogView.findViewById(R.id.edMKcu);
        newPassEdit = (VNMEditTextClearable)dialogView.findViewById(R.id.edMKmoi);
        confirmPassEdit = (VNMEditTextClearable)dialogView.findViewById(R.id.edMKxacnhan);
        errorView = (TextView)dialogView.findViewById(R.id.tvError);
        changeButton = (Button)dialogView.findViewById(R.id.btChangePass);
        changeButton.setOnClickListener(this);
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown and focused; e.g. an empty
     * old password hides a confirm mismatch below it. All comparisons use the untrimmed text.
     */
    private boolean isInputValid() {
        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        String confirmPass = confirmPassEdit.getText().toString();
        if(StringUtils.isEmpty(oldPass)) {
            showError(StringUtils.getString(R.string.TEXT_PASSWORD_OLD_NOT_INPUT));
            oldPassEdit.requestFocus();
        } else if(!newPass.equals(confirmPass)) {
        	showError(StringUtils.getString(R.string.TEXT_WRONG_CONFIRMED_PASS));
            newPassEdit.requestFocus();
        } else if(!StringUtils.isValidPassword(newPass)) {
            showError(StringUtils.getString(R.string.TEXT_PASSWORD_POLICY_FAIL));
            newPassEdit.requestFocus();
        } else if (oldPass.equals(newPass)) {
        	showError(StringUtils.getString(R.string.TEXT_PASSWORD_OLD_NOT_SAME_NEW));
            newPassEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    public void showError(String msg) {
        errorView.setText(msg);
    }

    @Override
    public void onClick(View v) {
        if(v == changeButton) {
            // Clears any earlier error before revalidating, so a stale message never stays beside
            // a valid form.
            showError("");
            if(isInputValid()) {
                try {
                    // Every valid click replaces the shared user's hashStr with a new random
                    // value, and that same value is sent as the third element.
                    GlobalInfo.getInstance().getProfile().getUser().hashStr = StringUtils.randomString(50);
                    // Positional request: the old password as typed, the new password trimmed,
                    // then the hash string.
                    Vector<String> request = new Vector<String>();
                    request.add(oldPassEdit.getText().toString());
                    request.add(newPassEdit.getText().toString().trim());
                    request.add(GlobalInfo.getInstance().getProfile().getUser()
                            .hashStr);
                    activity.onItemAction(actionCode, this, request);
                } catch(Exception e) {
                    DebugLog.errorStackTrace("Change Pass", e);
                }
            }
        }
    }
}
