/*
 * Starts the app the way the launcher does and checks the login screen it opens. Its form controls
 * must be present, and an empty user name must bring up the matching message dialog. Both tests
 * share startLauncher, which returns a LoginView that is running but not visible.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginViewTest {

    private LoginView startLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is resolved from the package's manifest, so the assertion below fails
        // if another activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginView.class.getName(), launch.getComponent().getClassName());
        // not made visible: the host fires the language spinner's selection twice (setSelection and
        // layout), which the login screen takes for a change of language and restarts itself
        return Robolectric.buildActivity(LoginView.class, launch).create().start().postCreate(null).resume().get();
    }

    @Test
    public void launcherOpensLoginViewWithItsForm() {
        LoginView login = startLauncher();
        assertNotNull((EditText) login.findViewById(R.id.edUserName));
        assertNotNull((EditText) login.findViewById(R.id.edPassword));
        assertNotNull((android.widget.Spinner) login.findViewById(R.id.spLanguages));
        assertNotNull((android.widget.CheckBox) login.findViewById(R.id.cbOffline));
        assertNotNull((android.widget.TextView) login.findViewById(R.id.tvVersion));
        // The expected text comes from getString, so the check does not depend on the language
        // that is set.
        assertEquals(login.getString(R.string.TEXT_LOGIN),
                ((Button) login.findViewById(R.id.btLogin)).getText().toString());
    }

    @Test
    public void loginWithoutUserNameAsksForIt() {
        LoginView login = startLauncher();
        ((EditText) login.findViewById(R.id.edUserName)).setText("");
        ((EditText) login.findViewById(R.id.edPassword)).setText("secret");
        login.findViewById(R.id.btLogin).performClick();

        // The newest alert dialog is read straight after the click, and its message must be the
        // user-name prompt.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(login.getString(R.string.PLS_INPUT_US_NAME),
                shadowOf(dialog).getMessage().toString());
    }
}
