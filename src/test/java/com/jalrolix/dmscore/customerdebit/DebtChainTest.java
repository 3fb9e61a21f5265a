/*
 * Follows the sales person's debt menu against a stub server. It lists the customers who owe,
 * collects part of KH1001's debt, pays out a return, and opens KH1002's refused receipts. It then
 * reads the server database directly to check the receipts and the remaining amounts. The sales
 * field is set at login and is read by every helper. openDebts is called again to get back to the
 * customer list after the debt screens have replaced it.
 */
package com.jalrolix.dmscore.customerdebit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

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

/** The sales person's debt menu on the seed's debts: the customers that owe, a receipt, a payment of returns, refusals. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DebtChainTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every helper reads its views from this activity, so it has to be assigned before openDebts
     * or any helper is used.
     */
    private Activity sales;

    @Test
    public void debtsArePaidAndSent() throws Exception {
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            ListView customers = openDebts();
            // Only the two customers who owe are listed, and each row reads code, name and the
            // amount owed.
            assertEquals(2, customers.getCount());
            assertEquals("KH1001 - Minh Anh Grocery: 268,000", customers.getItemAtPosition(0));

            // KH1001's invoices: 236,000 and 64,000 left; 50,000 collected goes to the older one
            customers.performItemClick(customers.getChildAt(0), 0, 0);
            AppSession.settle(3000);
            // 236,000 + 64,000 = 300,000 is the total of KH1001's two invoices before anything is
            // paid.
            assertEquals("300,000", text(R.id.tvTotalDebt));
            assertEquals(2, table().getRows().size());
            ((EditText) sales.findViewById(R.id.edPaidAmount)).setText("50000");
            sales.findViewById(R.id.btPaidDebt).performClick();
            agree();
            // 300,000 - 50,000 = 250,000. This is the same figure as TOTAL_DEBIT in the database
            // check below.
            assertEquals("250,000", text(R.id.tvTotalDebt));

            // the returns to pay back: the one return, paid out in full
            sales.findViewById(R.id.tvMenuDebitPayment).performClick();
            AppSession.settle(3000);
            // Switching to the payment tab reloads the same table with KH1001's returns. There is
            // one row, and checking its box selects it for payment.
            assertEquals(1, table().getRows().size());
            ((CheckBox) table().getRows().get(0).findViewById(R.id.cbNote)).setChecked(true);
            sales.findViewById(R.id.btPaidDebt).performClick();
            agree();

            // KH1002's receipt the office refused
            customers = openDebts();
            // The second row of the list is KH1002.
            customers.performItemClick(customers.getChildAt(1), 1, 1);
            AppSession.settle(3000);
            sales.findViewById(R.id.tvMenuDebitRefuse).performClick();
            AppSession.settle(3000);
            assertEquals(1, table().getRows().size());

            try (Connection c = ServerStore.open(new File(serverDir, "server.db"))) {
                // One receipt line per payment made in this test, ordered by receipt id. The
                // 50,000 collection has type 0, and the -32,000 return payout has type 1 and its
                // own object id. The seed's receipt 12001 is left out.
                assertEquals("0:50000:7001 1:-32000:7003", row(c, "SELECT GROUP_CONCAT(R.RECEIPT_TYPE || ':' || R.AMOUNT || ':' || D.FOR_OBJECT_ID, ' ')"
                        + " FROM PAY_RECEIVED_TEMP R JOIN PAYMENT_DETAIL_TEMP D ON D.PAY_RECEIVED_ID = R.PAY_RECEIVED_ID WHERE R.STAFF_ID = 101"
                        + " AND R.PAY_RECEIVED_ID <> 12001 ORDER BY R.PAY_RECEIVED_ID"));
                // 236,000 - 50,000 = 186,000 is left on the older invoice. The paid return's line
                // is left at 0, and the customer's total debt is 250,000.
                assertEquals("186000 0 250000", row(c, "SELECT (SELECT REMAIN FROM DEBIT_DETAIL_TEMP WHERE DEBIT_DETAIL_TEMP_ID = 12001) || ' ' ||"
                        + " (SELECT REMAIN FROM DEBIT_DETAIL_TEMP WHERE DEBIT_DETAIL_TEMP_ID = 12003) || ' ' || TOTAL_DEBIT FROM DEBIT WHERE DEBIT_ID = 12001"));
            }
        } finally {
            server.stop();
        }
    }

    /** Taps the debt group of the menu (it has no entries) and gives the list of the customers that owe. */
    private ListView openDebts() throws Exception {
        ExpandableListView menu = (ExpandableListView) sales.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (sales.getString(R.string.TEXT_DEBT).equals(((MenuItem) adapter.getGroup(g)).getTitle())) {
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), adapter.getGroupId(g));
            }
        }
        AppSession.settle(2000);
        // The customer list is found by its place as the second child of llMain, not by an id.
        return (ListView) ((android.view.ViewGroup) sales.findViewById(R.id.llMain)).getChildAt(1);
    }

    /**
     * Waits for the confirmation dialog, accepts it, then waits longer for the save and the send
     * to finish.
     */
    private void agree() throws Exception {
        AppSession.settle(1000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle(4000);
    }

    private DMSTableView table() {
        return (DMSTableView) sales.findViewById(R.id.tbCusList);
    }

    private String text(int id) {
        return ((TextView) sales.findViewById(id)).getText().toString();
    }

    /**
     * Used only for the single-row, single-column queries above, and returns that column as text.
     */
    private static String row(Connection c, String sql) throws Exception {
        try (ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.getString(1);
        }
    }
}
