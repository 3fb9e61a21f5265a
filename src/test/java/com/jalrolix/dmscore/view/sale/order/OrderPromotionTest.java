/*
 * Checks that an order of promoted products gets its free goods and its discount, and that both
 * reach the server. With the phone placed at KH1001, the test orders 20 SP2001 and 10 SP2003 and
 * checks the yoghurt line's programme choice dialog. It then runs the promotion calculation and
 * sends the order. Finally it polls the server's database for one string joining programme, free
 * quantity and money for each promotion line.
 */
package com.jalrolix.dmscore.view.sale.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.AppSession;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

/** An order of promoted products gets the promotions of the seed's programmes 12001 and 12002 and sends them. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderPromotionTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so the test can read the server's database file after sending.
     */
    private File serverDir;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        serverDir = tmp.newFolder("server");
        server = AppSession.startServer(serverDir);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void promotedOrderShowsAndSendsItsPromotions() throws Exception {
        // Robolectric's shadow LocationManager delivers this fix as if from GPS, with the
        // coordinates of KH1001's shop, a current time and 5 m accuracy.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0340);
        here.setLongitude(105.8520);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // Simulated before login, so the customer list and the visit start both see the position.
        shadowOf(lm).simulateLocation(here);
        Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        TableRowView kh1001 = rowOf((DMSTableView) sales.findViewById(R.id.tbCusList), R.id.tvCusCode, "KH1001");
        AppSession.assertTappable(kh1001.findViewById(R.id.llvisitCus));
        kh1001.findViewById(R.id.llvisitCus).performClick();
        AppSession.settle(2000);
        sales.findViewById(R.id.btAddBill).performClick();
        AppSession.settle(2000);
        DMSTableView picker = (DMSTableView) sales.findViewById(R.id.tbProductOrderList);
        ((EditText) rowOf(picker, R.id.tvMMH, "SP2001").findViewById(R.id.etNumber)).setText("20");
        ((EditText) rowOf(picker, R.id.tvMMH, "SP2003").findViewById(R.id.etNumber)).setText("10");
        // btChoose copies both typed quantities into the order's product table.
        sales.findViewById(R.id.btChoose).performClick();
        AppSession.settle(2000);
        // the yoghurt line shows its chosen programme (12002, the first of its programmes), which opens the choice
        TextView choice = (TextView) rowOf((DMSTableView) sales.findViewById(R.id.tbProducts), R.id.tvProductName, "Yoghurt 100g")
                .findViewById(R.id.tvPromotionChoose);
        assertEquals("KM12002", choice.getText().toString());
        // Tapping the programme code opens the choice dialog. With KM12002 the only programme
        // offered, its single row must already be checked.
        choice.performClick();
        AppSession.settle(1000);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        DMSTableView programmes = (DMSTableView) popup.findViewById(R.id.tbPromotionList);
        assertEquals(1, programmes.getRows().size());
        TableRowView programme = programmes.getRows().get(0);
        assertEquals("KM12002", ((TextView) programme.findViewById(R.id.tvPromotionCode)).getText().toString());
        assertTrue(((android.widget.RadioButton) programme.findViewById(R.id.raSelected)).isChecked());
        // Accepting keeps KM12002, and the dialog must then be closed.
        popup.findViewById(R.id.btAccept).performClick();
        AppSession.settle(1000);
        assertTrue(!popup.isShowing());
        // Promotion lines appear only after this button; settle gives the calculation 3000 ms.
        sales.findViewById(R.id.btnCalPromotion).performClick();
        AppSession.settle(3000);

        // one free SP2002 per 10 SP2001 (12001) and a money line for 10 % off the yoghurt (12002)
        DMSTableView promotions = (DMSTableView) sales.findViewById(R.id.tbPromotionProducts);
        // Two lines: the free product from 12001 and the money line from 12002.
        assertEquals(2, promotions.getRows().size());
        // 20 SP2001 at one free SP2002 per 10 gives 2.
        assertEquals("2", ((TextView) rowOf(promotions, R.id.tvProductCode, "SP2002").findViewById(R.id.etTotal)).getText().toString());

        AppSession.assertTappable(sales.findViewById(R.id.btSaveAndSend));
        sales.findViewById(R.id.btSaveAndSend).performClick();
        AppSession.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Joins one "programme:free quantity:money" item per promotion line with spaces.
        // AMOUNT_RECEIVED is cast to integer so that a stored 6000.0 prints as 6000.
        String sent = "SELECT GROUP_CONCAT(P.PROMOTION_PROGRAM_ID || ':' || P.NUM_RECEIVED || ':' || CAST(P.AMOUNT_RECEIVED AS INTEGER), ' ')"
                + " FROM SALE_ORDER_PROMOTION P JOIN SALE_ORDER SO ON SO.SALE_ORDER_ID = P.SALE_ORDER_ID"
                + " WHERE SO.CUSTOMER_ID = 1001 AND SO.AMOUNT = 200000 AND P.PROMOTION_PROGRAM_ID IN (12001, 12002)"
                + " ORDER BY P.PROMOTION_PROGRAM_ID";
        // GROUP_CONCAT over no rows yields SQL NULL, so null means the order has not arrived and
        // the loop keeps polling for up to 30 s, 300 ms apart.
        String onServer = null;
        long end = System.currentTimeMillis() + 30000;
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
            while (onServer == null && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                try (ResultSet rs = c.createStatement().executeQuery(sent)) {
                    onServer = rs.getString(1);
                }
            }
        }
        // The order amount 200000 agrees with these lines. If SP2001 costs 35000 / 5 = 7000 as in
        // OrderJobTest's order, 20 of it make 140000 and leave 60000 for the yoghurt, and 10 % of
        // that is the 6000 expected. The 12001 line has 2 free and no money; the 12002 line has
        // money only.
        assertEquals("12001:2:0 12002:0:6000", onServer);
    }

    /**
     * Returns the first row whose given cell shows exactly the text. Rows without that cell are
     * skipped, and no match throws an AssertionError naming the text.
     */
    private static TableRowView rowOf(DMSTableView table, int cell, String text) {
        for (TableRowView r : table.getRows()) {
            TextView view = (TextView) r.findViewById(cell);
            if (view != null && text.equals(view.getText().toString())) {
                return r;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
