package com.jalrolix.dmscore.album2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * The supervisor opens the customers' image list from the menu: its filter request (455) fills the
 * shop and staff spinners with the supervisor's distributor and its sales staff.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorImageFiltersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void imageListShowsTheShopAndItsStaff() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment screen = AppSession.choose(activity, R.string.TEXT_SELECT_CUSTOMER_NAME,
                    R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
            assertEquals(SupervisorImageListFragment.class, screen.getClass());

            Spinner shops = screen.getView().findViewById(R.id.spShop);
            assertEquals("NPP10 - Distributor Hoan Kiem", shops.getSelectedItem());
            Spinner staff = screen.getView().findViewById(R.id.spNVBH);
            assertEquals(activity.getString(R.string.TEXT_ALL), staff.getItemAtPosition(0));
            assertTrue(staff.getCount() > 1);
        } finally {
            server.stop();
        }
    }
}
