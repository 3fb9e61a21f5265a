/*
 * For each of the three roles, logs in against a StubServer in a per-test folder and checks which
 * fragment the role's screen shows first in the detail frame. It then picks menu entries by their
 * group and entry string ids through AppSession.choose and checks the exact fragment class each
 * choice yields. For the supervisor and the regional head, it also checks that the starting
 * dashboard has filled its month card.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.document.ui.PromotionListFragment;
import com.jalrolix.dmscore.gsbh.dashboard.DashboardFragment;
import com.jalrolix.dmscore.album2.SupervisorImageListFragment;
import com.jalrolix.dmscore.monitor.StaffPositionFragment;
import com.jalrolix.dmscore.sale.statistic.view.SaleStatisticsAccumulateDayFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingResultListFragment;
import com.jalrolix.dmscore.view.sale.statistic.GeneralStatisticsFragment;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvHistoryPlanTrainingFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvPromotionListFragment;
import com.jalrolix.dmscore.view.tbhv.dashboard.TbhvDashboardFragment;
import com.jalrolix.dmscore.view.tbhv.supervise.SuperviseGsnppMapFragment;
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
 * Each role logs in, and a menu entry chosen as a user chooses it (a tap on its group, then on the
 * entry) opens that entry's screen in the detail frame, as the role's navigator maps its code. The
 * supervisor's and regional head's start screen, the dashboard, shows the month figures.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RoleMenuTest {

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
     * Only that login started an activity is asserted here. The fragments checked afterwards
     * identify the role's screen.
     */
    private Activity loginAs(String user, String password) throws Exception {
        Intent next = AppSession.login(AppSession.openLogin(), user, password, false);
        assertNotNull("no screen after login", next);
        return AppSession.open(next);
    }

    private Fragment detail(Activity activity) {
        // Asks the framework FragmentManager, matching the android.app.Fragment type used here,
        // for the fragment whose container is fragDetail.
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

private static void assertScreen(Class<?> expected, Fragment shown) {
        assertNotNull("no screen in the detail frame", shown);
        // Classes are compared exactly, so a subclass of the expected fragment also fails.
        assertEquals(expected, shown.getClass());
    }

    /** The month figures reached the dashboard: its sale-out card shows its title. */
    private static void assertMonthCardShown(Fragment dashboard) {
        // The title is looked up inside the sale-out card inside the month block, so a matching
        // title elsewhere in the dashboard does not count.
        View month = dashboard.getView().findViewById(R.id.ll_dashboard_month);
        TextView title = month.findViewById(R.id.ll_doanh_so_sale_out).findViewById(R.id.tv_title);
        assertEquals(dashboard.getString(R.string.SALES_OUT), title.getText().toString());
    }

    @Test
    public void salesPersonMenuOpensTheEntriesScreens() throws Exception {
        Activity activity = loginAs("nvbh01", "Sales123");
        // Before any menu choice, the sales person's screen opens on the customer list.
        assertScreen(CustomerListFragment.class, detail(activity));
        // Each choice names its group and then its entry by string resource id. The choices run
        // one after another on the same activity.
        assertScreen(GeneralStatisticsFragment.class, AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_MENU_REPORT));
        assertScreen(SaleStatisticsAccumulateDayFragment.class,
                AppSession.choose(activity, R.string.TEXT_STATISTICS, R.string.TEXT_MENU_REPORT_MONTH));
        assertScreen(PromotionListFragment.class, AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_MENU_CTKM));
        assertScreen(NoteListFragment.class, AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_MENU_NEED_DO_IT));
    }

    @Test
    public void supervisorMenuOpensTheEntriesScreens() throws Exception {
        Activity activity = loginAs("gsnpp01", "Super123");
        assertScreen(DashboardFragment.class, detail(activity));
        // The dashboard is checked twice: once by class, then by the card that its month figures
        // fill.
        assertMonthCardShown(detail(activity));
        assertScreen(StaffPositionFragment.class,
                AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_VIEW_POSITION));
        assertScreen(TrainingResultListFragment.class,
                AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_MENU_REPORT_MONTH));
        assertScreen(SupervisorImageListFragment.class,
                AppSession.choose(activity, R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW));
    }

    @Test
    public void regionalHeadMenuOpensTheEntriesScreens() throws Exception {
        Activity activity = loginAs("tbhv01", "Region123");
        assertScreen(TbhvDashboardFragment.class, detail(activity));
        assertMonthCardShown(detail(activity));
        // These group and entry strings are the same as the supervisor's monitoring entry, yet
        // they must open a different fragment. This shows the role's navigator decides the screen,
        // not the menu text.
        assertScreen(SuperviseGsnppMapFragment.class,
                AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_VIEW_POSITION));
        // The regional head's promotion entry uses TEXT_CTKM, where the sales person's uses
        // TEXT_MENU_CTKM.
        assertScreen(TbhvPromotionListFragment.class, AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_CTKM));
        assertScreen(TbhvHistoryPlanTrainingFragment.class,
                AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_MENU_REPORT_MONTH));
    }
}
