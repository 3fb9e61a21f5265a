/*
 * Logs the supervisor in against a stub server and opens two monitoring screens from the same
 * menu. Each screen's shop spinner is checked after its shop list request has been answered.
 */
package com.jalrolix.dmscore.monitor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.widget.Spinner;

import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The supervisor's monitoring screens ask for their shop list with request 442: the route screen
 * and the timekeeping screen (each reading the reply as its own class) show the supervisor's
 * distributor in their shop spinner.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorShopFilterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void monitoringScreensListTheSupervisorsShop() throws Exception {
        // The server lives in a temporary folder and is stopped in finally, even on a failed
        // assertion.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment route = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_ROUTE_MANAGE);
            // The class is checked first, so a menu entry opening another screen fails here and
            // not at the spinner lookup.
            assertEquals(SaleRoadmapMonitorFragment.class, route.getClass());
            // The selected item is compared, so the distributor must be the spinner's default
            // choice and not merely one of its entries.
            assertEquals("NPP10 - Distributor Hoan Kiem",
                    ((Spinner) route.getView().findViewById(R.id.spShop)).getSelectedItem());
            Fragment attendance = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_TIMEKEEPING);
            // The timekeeping screen reads the same reply with its own class, so its spinner is
            // checked separately.
            assertEquals(SupervisorAttendanceFragment.class, attendance.getClass());
            assertEquals("NPP10 - Distributor Hoan Kiem",
                    ((Spinner) attendance.getView().findViewById(R.id.spShop)).getSelectedItem());
        } finally {
            server.stop();
        }
    }

}
