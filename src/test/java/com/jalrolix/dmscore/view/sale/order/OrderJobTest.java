/*
 * Drives a sales user through a whole order. The test starts a visit at KH1001, picks a quantity,
 * saves and sends, then polls the server's database until the order appears. It then checks that
 * the session ends on the login screen, logs in again, and reopens the order from the list. A
 * default uncaught-exception handler installed in @Before collects any exception that ends a
 * worker thread, so the test can assert that the late reply throws nothing; @After restores the
 * previous handler before stopping the server.
 */
package com.jalrolix.dmscore.view.sale.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The sales person's order as a user makes it on a visit, sends it and finds it in the order list. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderJobTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so the test can open the server's database file directly once the order is sent.
     */
    private File serverDir;
    private StubServer server;
    /** What ended a worker thread (on a phone such an exception stops the app). */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler handlerBefore;

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        server = AppSession.startServer(serverDir);
        handlerBefore = Thread.getDefaultUncaughtExceptionHandler();
        // Records the exception instead of letting it go by; without this a failure on a
        // background thread would not fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    }

    @After
    public void stopServer() {
        Thread.setDefaultUncaughtExceptionHandler(handlerBefore);
        server.stop();
    }

    @Test
    public void orderMadeOnAVisitIsSentAndListed() throws Exception {
        // Set before login and before the visit is started, so both see the phone at the
        // customer's shop.
        AppSession.standAt(21.0340, 105.8520); // customer KH1001's shop
        Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        TableRowView kh1001 = AppSession.rowOf((DMSTableView) sales.findViewById(R.id.tbCusList), R.id.tvCusCode, "KH1001");
        // Fails early if the visit cell cannot be tapped, instead of letting performClick do
        // nothing.
        AppSession.assertTappable(kh1001.findViewById(R.id.llvisitCus));
        kh1001.findViewById(R.id.llvisitCus).performClick();
        AppSession.settle(2000);
        assertEquals(SaleOrderFragment.class, detail(sales).getClass());

        sales.findViewById(R.id.btAddBill).performClick();
        AppSession.settle(2000);
        TableRowView product = AppSession.rowOf((DMSTableView) sales.findViewById(R.id.tbProductOrderList), R.id.tvMMH, "SP2001");
        ((EditText) product.findViewById(R.id.etNumber)).setText("5");
        sales.findViewById(R.id.btChoose).performClick();
        AppSession.settle(2000);
        AppSession.assertTappable(sales.findViewById(R.id.btSaveAndSend));
        sales.findViewById(R.id.btSaveAndSend).performClick();
        AppSession.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Counts orders of customer 1001 by staff 101 with amount 35000 and a line of product 2001
        // with quantity 5. The subquery keeps only orders whose id occurs once in SALE_ORDER.
        String sent = "SELECT COUNT(*) FROM SALE_ORDER SO JOIN SALE_ORDER_DETAIL D ON D.SALE_ORDER_ID = SO.SALE_ORDER_ID"
                + " WHERE SO.CUSTOMER_ID = 1001 AND SO.STAFF_ID = 101 AND SO.AMOUNT = 35000 AND D.PRODUCT_ID = 2001 AND D.QUANTITY = 5"
                // its id is its own: no order of another shop holds it
                + " AND (SELECT COUNT(*) FROM SALE_ORDER O2 WHERE O2.SALE_ORDER_ID = SO.SALE_ORDER_ID) = 1";
        int onServer = 0;
        // Polls for up to 30 seconds, settling 300 ms before each query. It stops at the first
        // nonzero count; a count still 0 at the deadline fails the assertion below.
        long end = System.currentTimeMillis() + 30000;
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
            while (onServer == 0 && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                try (ResultSet rs = c.createStatement().executeQuery(sent)) {
                    onServer = rs.getInt(1);
                }
            }
        }
        assertEquals("the order and its line on the server", 1, onServer);

        // the sent order ends the visit and the session (SaleOrderFragment.openOrderPage): the user logs in again
        AppSession.settle(2000);
        // isFinishing shows that the activity was closed, not left open behind the login screen.
        assertEquals(true, sales.isFinishing());
        // the app goes back to its login screen (DialogUtils.logout)
        assertEquals(LoginView.class.getName(), shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
        // the order's reply, handled after the session ended, ends in no exception on its worker thread
        assertEquals("[]", uncaught.toString());
        // The finished activity cannot be reused, so a fresh login opens a new one.
        sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_MENU_LIST_ORDER);
        DMSTableView orders = (DMSTableView) sales.findViewById(R.id.tbOrder);
        // the newest order comes first: today's, of KH1001
        assertEquals("1001-Minh Anh Grocery", ((TextView) orders.getRows().get(0).findViewById(R.id.tvMKH)).getText().toString());

        // tapped, the order opens again with its line
        orders.getRows().get(0).findViewById(R.id.tvSDH).performClick();
        AppSession.settle(2000);
        // The reopened order's line must carry back the 5 typed before sending.
        TableRowView line = AppSession.rowOf((DMSTableView) sales.findViewById(R.id.tbProducts), R.id.tvProductCode, "SP2001");
        assertEquals("5", ((EditText) line.findViewById(R.id.etRealOrder)).getText().toString());
    }

    /**
     * Returns the fragment in the fragDetail container, where the visit is expected to show
     * SaleOrderFragment.
     */
    private static Fragment detail(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }
}
