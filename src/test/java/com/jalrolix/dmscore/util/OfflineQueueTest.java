/*
 * Runs the whole app against a local server to show how the phone's LOG queue fills while offline
 * and drains once the server answers. Each test starts a server over a temporary folder, logs in
 * online so seed data is downloaded, stops the server, logs in offline and does work that lands in
 * LOG. The server is then restarted over the same folder, which keeps its database, and a new
 * login or a sync tick sends the queue. Results are checked on both sides: the phone's LOG status
 * values through SQLite, and the rows applied on the server through JDBC.
 */
package com.jalrolix.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.http.request.JsonBuilder;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.LoginView;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Vector;

/** Changes made after an offline login wait in the phone's queue (LOG) and reach the server once it answers. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OfflineQueueTest {

    /**
     * A new folder per test, so server data never carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File serverDir;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        // The field is reassigned whenever a test restarts the server, so stopServer always stops
        // whichever instance is current.
        server = AppSession.startServer(serverDir);
    }

    @After
    public void stopServer() {
        // Tests set the field to null after stopping the server themselves, so the server is not
        // stopped twice.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void offlineVisitAndOrderAreQueuedAndSentAtTheNextLogin() throws Exception {
        AppSession.standAt(21.0280, 105.8560); // customer KH1003's shop
        // a fresh download: the server's own orders are sent ones
        Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        // After a fresh download every order on the phone came from the server, so the count of
        // unsent orders must start at 0.
        assertEquals("Orders not sent: 0", notSent(sales));
        server.stop();
        server = null;

        // The server is now down, so only the offline login path can open the sales screen.
        sales = AppSession.open(offlineLogin());
        View visitCell = AppSession.rowOf((DMSTableView) sales.findViewById(R.id.tbCusList), R.id.tvCusCode, "KH1003").findViewById(R.id.llvisitCus);
        // Checked before tapping, so a cell that is hidden or has zero size fails here and not
        // with a confusing error later.
        AppSession.assertTappable(visitCell);
        visitCell.performClick();
        AppSession.settle(2000);
        sales.findViewById(R.id.btAddBill).performClick();
        AppSession.settle(2000);
        DMSTableView products = (DMSTableView) sales.findViewById(R.id.tbProductOrderList);
        ((EditText) AppSession.rowOf(products, R.id.tvMMH, "SP2001").findViewById(R.id.etNumber)).setText("5");
        ((EditText) AppSession.rowOf(products, R.id.tvMMH, "SP2002").findViewById(R.id.etNumber)).setText("2");
        sales.findViewById(R.id.btChoose).performClick();
        AppSession.settle(2000);
        AppSession.assertTappable(sales.findViewById(R.id.btSaveAndSend));
        sales.findViewById(R.id.btSaveAndSend).performClick();
        AppSession.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle(3000);
        // the visit and the order wait in the queue, dated by the phone (level 1), the order's row naming it
        assertEquals(2, count("SELECT COUNT(*) FROM LOG WHERE STATUS = '0' AND LEVEL = 1"));
        // EXTRA on the order's log row holds the SALE_ORDER_ID; a null SYN_STATE shows the order
        // has not been synced.
        assertEquals(1, count("SELECT COUNT(*) FROM LOG L JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = L.EXTRA"
                + " WHERE L.CATEGORY = 3 AND SO.CUSTOMER_ID = 1003 AND SO.SYN_STATE IS NULL"));

        // the sent order ended the session: the next login, with the server back, sends the queue
        while (shadowOf(sales).getNextStartedActivity() != null) {
            // Drains every activity start left over from the ended session before logging in
            // again.
            AppSession.settle(10);
        }
        // Restarted over the same folder, so the server keeps its database and receives the queue
        // into it.
        server = AppSession.startServer(serverDir);
        sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
            // Two rows means one order joined to both of its detail lines, each with the quantity
            // typed on screen (5 and 2).
            assertEquals("the order, its own id, with its two lines", 2, serverCount(c, "SELECT COUNT(*) FROM SALE_ORDER SO"
                    + " JOIN SALE_ORDER_DETAIL D ON D.SALE_ORDER_ID = SO.SALE_ORDER_ID WHERE SO.CUSTOMER_ID = 1003"
                    + " AND SO.STAFF_ID = 101 AND SO.SALE_ORDER_ID > 7004 AND ((D.PRODUCT_ID = 2001 AND D.QUANTITY = 5)"
                    + " OR (D.PRODUCT_ID = 2002 AND D.QUANTITY = 2))"));
            assertEquals("the visit", 1, serverCount(c, "SELECT COUNT(*) FROM ACTION_LOG WHERE CUSTOMER_ID = 1003 AND STAFF_ID = 101"));
        }
        // Status '2' is how the phone marks a sent row; any other status left over would mean a
        // row was skipped or sent twice.
        assertEquals("every row sent once", 0, count("SELECT COUNT(*) FROM LOG WHERE STATUS <> '2'"));
        assertEquals("Orders not sent: 0", notSent(sales));
    }

    /**
     * The role screen's periodic sync after an offline login, once the server answers: it logs in
     * again and sends the queue. A row the server refuses (md5Data not matching) is kept as failed
     * and the next is tried; a row made offline on another day than the server's is closed, the
     * user is asked to check the phone's time and the run stops; the next run sends the rest.
     */
    @Test
    public void periodicSyncKeepsARefusedRowAndClosesAnOutOfRangeOne() throws Exception {
        AppSession.standAt(21.0280, 105.8560); // customer KH1003's shop
        // Online login first, so the phone holds seed data before it goes offline.
        assertNotNull(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        server.stop();
        server = null;
        Activity sales = AppSession.open(offlineLogin());
        View visitCell = AppSession.rowOf((DMSTableView) sales.findViewById(R.id.tbCusList), R.id.tvCusCode, "KH1003").findViewById(R.id.llvisitCus);
        AppSession.assertTappable(visitCell);
        visitCell.performClick();
        AppSession.settle(2000);
        // Level 0 bypasses the date check, but the forced md5Data does not match its listSql, so
        // the server refuses this row.
        String refused = queue(0, daysAgo(3), "0"); // level 0: sent whatever its date
        // Level 1 with a correct hash, dated 2 days back, so it falls outside the server's day and
        // gets closed.
        String stale = queue(1, daysAgo(2), null);
        String visit = "SELECT COUNT(*) FROM ACTION_LOG WHERE CUSTOMER_ID = 1003 AND STAFF_ID = 101";

        server = AppSession.startServer(serverDir);
        syncTick(sales);
        // Compares the dialog message with the app's own string resource rather than a copied
        // literal.
        String expected = RuntimeEnvironment.getApplication().getString(R.string.ERROR_TIME_ONLINE_INVALID);
        boolean shown = false;
        // Polls for up to 30 seconds because the sync runs on background threads and posts the
        // dialog when it finishes.
        long end = System.currentTimeMillis() + 30000;
        while (!shown && System.currentTimeMillis() < end) {
            AppSession.settle(300);
            for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
                // Only a dialog that is still showing counts, since ShadowDialog also keeps track
                // of dialogs already dismissed.
                shown |= d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getMessage() != null
                        && expected.equals(shadowOf((AlertDialog) d).getMessage().toString());
            }
        }
        assertTrue("the dialog asking to check the phone's time", shown);
        AppSession.settle(1000);
        // Refused row: status '1', kept on the phone.
        assertEquals(1, count("SELECT COUNT(*) FROM LOG WHERE LOG_ID = '" + refused + "' AND STATUS = '1'"));
        // Out-of-range row: status '5', closed.
        assertEquals(1, count("SELECT COUNT(*) FROM LOG WHERE LOG_ID = '" + stale + "' AND STATUS = '5'"));
        // The run stopped at the closed row, so the visit queued earlier is still at status '0'.
        assertEquals("the visit waits for the next run", 1, count("SELECT COUNT(*) FROM LOG WHERE STATUS = '0'"));

        syncTick(sales);
        int onServer = 0;
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
            end = System.currentTimeMillis() + 30000;
            // Polls the server side until the visit appears or 30 seconds pass.
            while (onServer == 0 && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                onServer = serverCount(c, visit);
            }
            assertEquals("the visit", 1, onServer);
            // Both injected rows use ACTION_LOG_ID 17001, so finding no row with that id proves
            // neither one was applied.
            assertEquals("neither the refused nor the closed row applied", 0,
                    serverCount(c, "SELECT COUNT(*) FROM ACTION_LOG WHERE ACTION_LOG_ID = 17001"));
        }
        // A second run does not retry the refused row; it stays at status '1'.
        assertEquals(1, count("SELECT COUNT(*) FROM LOG WHERE LOG_ID = '" + refused + "' AND STATUS = '1'"));
    }

    /** The user touches the screen and the sync's timer comes round (every 5 minutes, mode 2). */
    private static void syncTick(Activity sales) {
        // Marks the user as active before restarting the timer, as a real touch would.
        sales.onUserInteraction();
        TransactionProcessManager.getSyncManager().restartSync(TransactionProcessManager.MODE_NORMAL);
    }

    /** A queued row starting a visit at KH1002, as the app writes one; md5 null: the right one. */
    private static String queue(int level, String createDate, String md5) throws Exception {
        ParamList list = new ParamList();
        SqlRequest row = new SqlRequest();
        row.put("type", "INSERT");
        row.put("tableName", "ACTION_LOG");
        ParamList params = new ParamList();
        params.add(param("ACTION_LOG_ID", 17001));
        params.add(param("STAFF_ID", 101));
        params.add(param("CUSTOMER_ID", 1002));
        row.put("listParam", params);
        list.add(row);
        // The same generated id is stored as the entry's user and inside the body, and is returned
        // so the test can find the row by LOG_ID.
        String logId = DialogUtils.generateLogId();
        Vector<Object> body = new Vector<>();
        body.add("listSql");
        body.add(list.toString());
        body.add("md5Data");
        // The body is a flat list of alternating keys and values; md5Data is computed over the
        // exact listSql text unless a test forces its own value.
        body.add(md5 == null ? StringUtils.md5(list.toString()) : md5);
        body.add("logId");
        body.add(logId);
        LogEntry entry = new LogEntry();
        entry.user = logId;
        entry.description = JsonBuilder.build(body).toString();
        entry.status = "0";
        entry.level = level;
        entry.createDate = createDate;
        SqlUtils.getInstance().insertLog(entry);
        return logId;
    }

    private static String daysAgo(int days) {
        // days * 86400000 milliseconds moves back whole days, for example 2 days is 172800000 ms,
        // formatted in local time.
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - days * 86400000L));
    }

    private static SqlRequest param(String column, Object value) throws Exception {
        SqlRequest p = new SqlRequest();
        p.put("column", column);
        p.put("value", value);
        return p;
    }

    private static String notSent(Activity sales) throws Exception {
        AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_MENU_LIST_ORDER);
        return ((TextView) sales.findViewById(R.id.tvNotChecked)).getText().toString();
    }

    private static int count(String sql) {
        try (Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, null)) {
            // Returns -1 when the query gives no row, so a failed query cannot pass for a count of
            // 0.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    private static int serverCount(Connection c, String sql) throws Exception {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.getInt(1);
        }
    }

    /** The offline box ticked; past the first day of the cycle the app asks for the day's code. */
    private static Intent offlineLogin() throws Exception {
        // Login fields are filled by hand here because this flow also has to answer the dialog
        // asking for the code, which login() does not handle.
        LoginView login = AppSession.openLogin();
        ((EditText) login.findViewById(R.id.edUserName)).setText("nvbh01");
        ((EditText) login.findViewById(R.id.edPassword)).setText("Sales123");
        ((android.widget.CheckBox) login.findViewById(R.id.cbOffline)).setChecked(true);
        login.findViewById(R.id.btLogin).performClick();
        // Polls for up to 30 seconds; it returns null if no activity is started, and the caller
        // then fails on that null.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            AppSession.settle(200);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Only a showing dialog with a text field counts as the code prompt; progress dialogs
            // are skipped.
            if (d != null && d.isShowing() && !(d instanceof ProgressDialog) && findEditText(d.getWindow().getDecorView()) != null) {
                // Enters the first three characters of the code StringUtils generates for today's
                // date and this user.
                String code = StringUtils.generateOfflineCode(DateUtils.getCurrentDateString("yyyy-MM-dd"), "nvbh01").substring(0, 3);
                findEditText(d.getWindow().getDecorView()).setText(code);
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        return null;
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Depth-first search of the view tree that returns the first EditText found.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = findEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
