/*
 * Logs in as each of the three roles from the login form and checks two things: the started screen
 * is that role's activity, and its menu holds a group belonging to that role. A StubServer runs in
 * a per-test temporary folder between @Before and @After. loginAs checks the intent before opening
 * it, and menuGroups reads the opened screen's menu. The last test also leaves a role screen
 * through its exit dialog and logs in again on the same login activity.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/** Each role logs in from the login form against the server stand-in and reaches its main screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LoginFlowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Collects each group's title from the menu adapter, whose groups are MenuItem objects.
     * Children are not read.
     */
    private List<String> menuGroups(Activity activity) {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            texts.add(((MenuItem) adapter.getGroup(i)).getTitle());
        }
        return texts;
    }

    private Activity loginAs(String user, String password, Class<?> expected) throws Exception {
        Intent next = AppSession.login(AppSession.openLogin(), user, password, false);
        assertNotNull("no screen after login", next);
        // Class names are compared before the screen is opened, so a wrong role screen fails here
        // with both names rather than inside the opened screen.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return AppSession.open(next);
    }

    @Test
    public void salesPersonReachesTheSalesScreen() throws Exception {
        Activity activity = loginAs("nvbh01", "Sales123", SalesPersonActivity.class);
        // The expected title comes from getString on the opened activity, so the check holds
        // whichever language is set.
        assertTrue(menuGroups(activity).contains(activity.getString(R.string.TEXT_MENU_SALES)));
    }

    @Test
    public void supervisorReachesTheSupervisorScreen() throws Exception {
        Activity activity = loginAs("gsnpp01", "Super123", SupervisorActivity.class);
        assertTrue(menuGroups(activity).contains(activity.getString(R.string.TEXT_MENU_MONITORING)));
    }

    @Test
    public void regionalHeadReachesTheRegionScreen() throws Exception {
        Activity activity = loginAs("tbhv01", "Region123", TBHVActivity.class);
        assertTrue(menuGroups(activity).contains(activity.getString(R.string.TEXT_SUMMARIZE)));
    }

    @Test
    public void exitReturnsToTheLoginScreenAndASecondLoginWorks() throws Exception {
        // The controller is kept, not just the activity, so the login screen's lifecycle can be
        // driven later, after the role screen has gone.
        ActivityController<LoginView> login = AppSession.openLoginController();
        Intent next = AppSession.login(login.get(), "nvbh01", "Sales123", false);
        Activity sales = AppSession.open(next);
        // the role screen's exit: back, then the confirm's agree button
        sales.onBackPressed();
        AppSession.settle(500);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle(500);
        // The confirm's agree button must leave the role screen finishing.
        assertTrue(sales.isFinishing());
        // the login screen under it comes back with its form
        login.pause().stop().restart().start().resume();
        assertNotNull(login.get().findViewById(R.id.btLogin));
        assertTrue(!login.get().isFinishing());
        // The second login runs on the same activity instance, which shows the form still works
        // after it has been used once.
        Intent again = AppSession.login(login.get(), "nvbh01", "Sales123", false);
        assertNotNull("no screen after the second login", again);
        assertEquals(SalesPersonActivity.class.getName(), again.getComponent().getClassName());
    }
}
