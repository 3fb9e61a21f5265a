/*
 * Runs the app against the local seed server, logs in online, opens the van stock entry from the
 * role menu and checks the rows the screen builds. The looper is advanced past the screen's
 * delayed first-page request, then left to settle so the background load can post its rows and
 * close the loading dialog.
 */
package com.jalrolix.dmscore.vansale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The van stock menu entry lists the planned products of the shop that have stock, from the seed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VanStockMenuTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsThePlannedProductsWithTheirStock() throws Exception {
        // Started inside the test, not in a @Before, so the finally block is the only place that
        // stops it.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_TONKHO_VANSALE);
            // the screen asks for its first page half a second after it opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            AppSession.settle(3000);
            // Still showing would mean the page never finished loading.
            assertFalse("the loading dialog stays", ShadowDialog.getLatestDialog().isShowing());
            DMSTableView table = (DMSTableView) sales.findViewById(R.id.tbVanSaleList);
            // The seed gives three products that are both planned and in stock.
            assertEquals(3, table.getRows().size());
            assertEquals("SP2004", ((TextView) table.getRows().get(2).findViewById(R.id.tvMaSP)).getText().toString());
            // Stock is shown in packages/units form: 20 packages and 0 units.
            assertEquals("20/0", ((TextView) table.getRows().get(2).findViewById(R.id.tvTonKho)).getText().toString());
        } finally {
            server.stop();
        }
    }
}
