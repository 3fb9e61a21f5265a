/*
 * Locks the sales person's van stock through the lock date screen and checks that the lock reaches
 * the server. nvbh01 logs in against a fresh StubServer, opens the screen from the sales menu,
 * taps the lock button and confirms. After the sync, the button is hidden and the server's
 * STOCK_LOCK row 12601 has VAN_LOCK set to 1.
 */
package com.jalrolix.dmscore.stocklock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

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

/** The lock date screen on the seed's open van stock: locked after the sync, saved and sent. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LockDateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void openStockIsLocked() throws Exception {
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_LOCK_DATE);
            View lock = sales.findViewById(R.id.btLockDate);
            // The lock button shows only while the stock is still open.
            assertEquals(View.VISIBLE, lock.getVisibility());
            lock.performClick();
            AppSession.settle(500);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The long wait covers the sync that sends the lock, after which the screen hides the
            // button.
            AppSession.settle(8000);
            assertEquals(View.GONE, lock.getVisibility());
            // The server database file is read directly; if the row is missing, getInt throws and
            // the test fails.
            try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
                    ResultSet rs = c.createStatement().executeQuery("SELECT VAN_LOCK FROM STOCK_LOCK WHERE STOCK_LOCK_ID = 12601")) {
                rs.next();
                assertEquals(1, rs.getInt(1));
            }
        } finally {
            // The server is stopped in finally, so it never outlives the test.
            server.stop();
        }
    }
}
