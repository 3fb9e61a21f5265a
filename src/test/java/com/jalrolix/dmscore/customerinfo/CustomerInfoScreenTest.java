package com.jalrolix.dmscore.customerinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** A customer's code tapped in the customer list opens its information with its type and latest orders. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomerInfoScreenTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheCustomerWithItsLatestOrders() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            for (TableRowView r : ((DMSTableView) sales.findViewById(R.id.tbCusList)).getRows()) {
                if ("KH1001".equals(((TextView) r.findViewById(R.id.tvCusCode)).getText().toString())) {
                    r.findViewById(R.id.tvCusCode).performClick();
                }
            }
            AppSession.settle(3000);
            assertEquals(CustomerInfoView.class, sales.getFragmentManager().findFragmentById(R.id.fragDetail).getClass());
            assertEquals("KH1001 - Minh Anh Grocery", text(sales, R.id.tvCustomerName));
            assertEquals("TT - Grocery", text(sales, R.id.tvCustomerType));
            DMSTableView orders = (DMSTableView) sales.findViewById(R.id.tbLastSalesInfo);
            assertEquals(3, orders.getRows().size());
            assertEquals("336,000", ((TextView) orders.getRows().get(2).findViewById(R.id.tvMoney)).getText().toString());
        } finally {
            server.stop();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
