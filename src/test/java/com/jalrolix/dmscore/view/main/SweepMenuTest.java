/*
 * Checks that a supervisor's screens fill their filter spinners from the stub server's replies.
 * Each test gets a fresh server in its own temporary folder, then logs in and opens each screen
 * through the role menu. The helpers then read the last entry of each spinner and search the view
 * tree for an expected text.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/**
 * Supervisor screens whose filters come from the shop and staff reply (code 444), opened from the
 * role menu: the device inventory screen lists the shops, the customer list the shop's staff; the
 * problem follow-up list shows the problems the supervisor gave, with its type filter (code 155).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SweepMenuTest {

    /**
     * A new folder for each test, deleted after it, so no server data carries from one test to the
     * next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        // Runs even when the test fails, so a server is never left running into the next test.
        server.stop();
    }

/**
 * Returns the text of the spinner adapter's last entry: with three entries it reads getItem(2). An
 * empty adapter fails the assertion instead of asking for index -1.
 */
private static String lastItem(Fragment screen, int spinner) {
        Spinner view = (Spinner) screen.getView().findViewById(spinner);
        assertTrue("nothing to choose", view.getAdapter().getCount() > 0);
        return view.getAdapter().getItem(view.getAdapter().getCount() - 1).toString();
    }

    /**
     * Searches the view tree depth first for a TextView whose whole text equals the given string;
     * a partial match does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // The loop condition tests instanceof before casting, so a plain View never enters the
        // loop and falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void supervisorScreensFillTheirFilters() throws Exception {
        // Logs in with the supervisor account; each screen below is opened from the same activity,
        // one after another.
        Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
        Fragment inventory = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_INVENTORY_DEVICE);
        assertEquals("NPP10 - Distributor Hoan Kiem", lastItem(inventory, R.id.spShop));
        Fragment customers = AppSession.choose(activity, R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_CUSTOMER_LIST_VIEW);
        assertEquals("NV101 - Nguyen Van An", lastItem(customers, R.id.spNVBH));
        Fragment problems = AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
        assertEquals("Stock", lastItem(problems, R.id.spTypeProblem));
        assertTrue("the problem is not listed", shows(problems.getView(), "Refill the milk shelf"));
    }
}
