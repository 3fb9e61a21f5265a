/*
 * Drives the login screen against a StubServer in a per-test folder and follows what the user
 * sees. It covers the wrong-password message, an offline login after the server is stopped, the
 * forced password change, and a visit row moving from one device id to another. awaitDialog and
 * awaitNextActivity poll the paused app until a dialog or a started activity appears, and return
 * null after 30 seconds. The server folder is kept in a field so tests can edit or read its
 * server.db directly through ServerStore and JDBC while the app runs.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/** The login screen's server exchanges as a user meets them: errors, offline login, password change. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File serverDir;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        server = AppSession.startServer(serverDir);
    }

    @After
    public void stopServer() {
        // The offline test stops the server itself and clears the field, so the server is not
        // stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    /** Types the user and password, sets the offline box and presses login. */
    private static void pressLogin(LoginView login, String user, String password, boolean offline) {
        ((EditText) login.findViewById(R.id.edUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbOffline)).setChecked(offline);
        ((Button) login.findViewById(R.id.btLogin)).performClick();
    }

    /** Waits for a shown dialog holding the view id (0: any message dialog). */
    private static AlertDialog awaitDialog(int viewId) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppSession.settle(200);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // A ProgressDialog is an AlertDialog, so it is skipped explicitly. Otherwise the
            // progress shown during a request would be returned in place of the answer.
            if (dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                // With 0, any dialog that has a message matches. With an id, only a dialog whose
                // content holds that view matches, such as a form built from a layout.
                if (viewId == 0 ? shadowOf(dialog).getMessage() != null
                        : dialog.findViewById(viewId) != null) {
                    return dialog;
                }
            }
        }
        return null;
    }

    private static Intent awaitNextActivity(LoginView login) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppSession.settle(200);
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // seen only once.
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void wrongPasswordShowsTheWrongPasswordMessage() throws Exception {
        LoginView login = AppSession.openLogin();
        pressLogin(login, "nvbh01", "Wrong999", false);
        AlertDialog dialog = awaitDialog(0);
        assertNotNull("no message after a wrong password", dialog);
        assertEquals(login.getString(R.string.TEXT_MESSAGE_ERROR_PASSWORD_WRONG),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void offlineLoginAfterAnOnlineLoginOpensTheRoleScreen() throws Exception {
        // The online login only has to yield an intent before the server is stopped; that intent
        // is never opened.
        assertNotNull(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        server.stop();
        server = null;
        LoginView login = AppSession.openLogin();
        pressLogin(login, "nvbh01", "Sales123", true);
        // past the first day of the month the app asks for the day's code the user gets from support
        if (DateUtils.getDayOfCycle() != 0) {
            AlertDialog confirm = awaitDialog(0);
            assertNotNull("no answer to the offline login", confirm);
            assertEquals(login.getString(R.string.TEXT_REQUIRE_INPUT_CONFIRM_CODE), shadowOf(confirm).getMessage().toString());
            // The expected code comes from the app's own generator, fed today's date and the user
            // name, and only its first three characters are typed.
            String code = StringUtils.generateOfflineCode(DateUtils.getCurrentDateString("yyyy-MM-dd"), "nvbh01").substring(0, 3);
            findEditText(confirm.getWindow().getDecorView()).setText(code);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Intent next = awaitNextActivity(login);
        assertNotNull("no screen after the offline login", next);
        assertEquals(SalesPersonActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A depth-first search in child order that returns the first EditText it finds, or null when
     * the tree holds none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void changedPasswordLogsIn() throws Exception {
        // the server asks this user to change the password at the next login
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
             PreparedStatement st = c.prepareStatement(
                     "UPDATE SRV_USER SET MUST_CHANGE_PASSWORD = 1 WHERE USER_NAME = ?")) {
            // Binds the user name to the statement's only parameter. The try closes the statement
            // and the connection before the app logs in.
            st.setString(1, "nvbh01");
            st.executeUpdate();
        }
        LoginView login = AppSession.openLogin();
        pressLogin(login, "nvbh01", "Sales123", false);
        // Waits for the dialog that holds the change button rather than for a message.
        AlertDialog form = awaitDialog(R.id.btChangePass);
        assertNotNull("no change password form", form);
        ((TextView) form.findViewById(R.id.edMKcu)).setText("Sales123");
        ((TextView) form.findViewById(R.id.edMKmoi)).setText("Sales456");
        ((TextView) form.findViewById(R.id.edMKxacnhan)).setText("Sales456");
        // The old, new and confirmation fields are filled before the click, with the new and
        // confirmation values matching.
        form.findViewById(R.id.btChangePass).performClick();

        AlertDialog done = awaitDialog(0);
        assertNotNull("no answer to the change", done);
        assertEquals(login.getString(R.string.TEXT_CHANGE_PASS_SUCCEEDED_LOGIN), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = awaitNextActivity(login);
        assertNotNull("no screen after logging in with the new password", next);
        assertEquals(SalesPersonActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A visit the sales person starts on phone A is written and sent as its listSql (request 132),
     * the server applies it, and the supervisor's phone B, logging in again over its kept
     * database, gets the row through data sync (19).
     */
    @Test
    public void visitStartReachesTheServerAndAnotherDevicesSync() throws Exception {
        // Phone B logs in once first, and the database path it gets is kept to compare after its
        // second login.
        usePhone("phone-B");
        assertNotNull(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
        String supervisorDb = SqlUtils.getDatabasePath();

        usePhone("phone-A");
        Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        DMSTableView table = (DMSTableView) sales.findViewById(R.id.tbCusList);
        TableRowView row = null;
        for (TableRowView r : table.getRows()) {
            // The route table is searched by the text of the customer code cell. There is no
            // break, so a later row with the same code replaces an earlier one.
            if ("KH1001".equals(((TextView) r.findViewById(R.id.tvCusCode)).getText().toString())) {
                row = r;
            }
        }
        assertNotNull("customer 1001 not on the route", row);
        // The visit control must be reachable by touch; the click itself is then sent directly
        // with performClick.
        AppSession.assertTappable(row.findViewById(R.id.llvisitCus));
        row.findViewById(R.id.llvisitCus).performClick();
        long end = System.currentTimeMillis() + 30000;
        int onServer = 0;
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
            // Polls the server database every 300 ms of app time, for up to 30 seconds of wall
            // time, until the visit row appears.
            while (onServer == 0 && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                onServer = count(c, VISIT_ROWS);
            }
        }
        // Exactly one row is expected, so a visit that reached the server twice also fails.
        assertEquals("visit row on the server", 1, onServer);

        usePhone("phone-B");
        assertNotNull(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
        // An unchanged path shows phone B opened the database it already had.
        assertEquals(supervisorDb, SqlUtils.getDatabasePath());
        try (Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(VISIT_ROWS, null)) {
            c.moveToFirst();
            assertEquals("visit row in the supervisor's database", 1, c.getInt(0));
        }
    }

    /** Pretends to be another phone: the app sends Settings.Secure.ANDROID_ID as its IMEI. */
    private static void usePhone(String id) {
        // The id is written to the Robolectric settings store, where the next login reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static int count(Connection c, String sql) throws Exception {
        try (PreparedStatement st = c.prepareStatement(sql); ResultSet rs = st.executeQuery()) {
            return rs.getInt(1);
        }
    }

    /**
     * The same query runs on the server's JDBC connection and on the device's SQLite database, so
     * it must be SQL that both accept. It counts ACTION_LOG rows for customer 1001 and staff 101
     * with an ACTION_LOG_ID above zero.
     */
    private static final String VISIT_ROWS = "SELECT COUNT(*) FROM ACTION_LOG WHERE CUSTOMER_ID = 1001 AND STAFF_ID = 101 AND ACTION_LOG_ID > 0";

}
