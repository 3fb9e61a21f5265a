/*
 * Tests two statistics screens under Robolectric against a StubServer started in a temporary
 * folder. The first test logs in as the sales user and finds the summary group and its report
 * child in the role menu by their string resources rather than by position. It clicks the group
 * and then the child, and checks the fields and tables of the GeneralStatisticsFragment left in
 * the detail pane. The second test places a TotalStatisticsFragment in the detail pane itself and
 * gives handleResponseData the same answer twice, to check that the table is replaced rather than
 * extended.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.model.report.StatisticsRow;
import com.jalrolix.dmscore.model.report.TotalStatisticsData;
import com.jalrolix.dmscore.statistics.total.TotalStatisticsFragment;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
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

import java.util.List;

/**
 * The sales person opens the report entry of the menu: request 68 answers with the shop's
 * attendance times and the day's and month's sales of the seed, and the screen shows them.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GeneralStatisticsTest {

    /**
     * A new folder for each test holds the server's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Started before each test so that login has a server.
        server = AppSession.startServer(tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void showsTheDaysAndMonthsSales() throws Exception {
        Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // The nested loops search by titles, so the test keeps working if the menu's order
        // changes.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            if (activity.getString(R.string.TEXT_SUMMARIZE).equals(((MenuItem) adapter.getGroup(g)).getTitle())) {
                List<MenuItem> children = ((MenuItem) adapter.getGroup(g)).getChildren();
                for (int c = 0; c < children.size(); c++) {
                    if (activity.getString(R.string.TEXT_MENU_REPORT).equals(children.get(c).getTitle())) {
                        // The group is clicked first so that it expands; only then does its child
                        // have a flat list position to click.
                        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)),
                                adapter.getGroupId(g));
                        AppSession.settle(300);
                        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)),
                                adapter.getChildId(g, c));
                        AppSession.settle(2000);
                    }
                }
            }
        }
        // Whatever fragment the menu left in the detail pane; the cast fails if the report screen
        // did not open.
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        GeneralStatisticsFragment screen = (GeneralStatisticsFragment) shown;

        assertEquals(View.VISIBLE, screen.llScreen.getVisibility());
        // Three document types, the first showing the seed's 07:30.
        assertEquals(3, screen.statisticsData.documentTypes.size());
        assertEquals("07:30", screen.statisticsData.documentTypes.get(0).getValue());
        // Row 0 of the day table is the sales row: a plan of 2,000,000, with a quota text
        // beginning with 2.
        DailyStatisticRow sales = (DailyStatisticRow) screen.dayTable.getRow(0);
        assertEquals(activity.getString(R.string.TEXT_SALES_), sales.tvContent.getText().toString());
        assertEquals(2000000, screen.statisticsData.dayRows.get(0).amountPlan);
        assertTrue(sales.tvQuota.getText().toString().startsWith("2"));
        // The month's completed sales amount to 21,500,000.
        assertEquals(21500000, screen.statisticsData.monthRows.get(0).amountDone);
        // the categories of the seed, their total and the customers' row
        assertEquals(screen.statisticsData.categoryRows.size() + 1, screen.categoryTable.getRowCount());
    }

    @Test
    public void aNewSearchOfTheProductTotalsReplacesTheRowsShown() throws Exception {
        Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        // The fragment is created and committed directly, without the menu, so that its handler
        // can be called with chosen data.
        TotalStatisticsFragment screen = TotalStatisticsFragment.newInstance();
        activity.getFragmentManager().beginTransaction().replace(R.id.fragDetail, screen).commit();
        AppSession.settle(1000);
        // Both calls share the same ThreadState and data object, so the second answer matches the
        // first exactly.
        ThreadState search = new ThreadState();
        search.requestCode = 55;
        TotalStatisticsData found = new TotalStatisticsData();
        StatisticsRow row = new StatisticsRow();
        row.productCode = "SP01";
        row.productName = "Milk";
        // One product row; the screen adds a total row to it.
        found.rows.add(row);

        // the answers of the first search and of the next one
        screen.handleResponseData(new ResponseEvent(search, found, 200, ""));
        // If the second answer were appended, the table would hold four rows instead of two.
        screen.handleResponseData(new ResponseEvent(search, found, 200, ""));

        // the product and the total row of the last answer only
        assertEquals(2, ((DMSTableView) screen.getView().findViewById(R.id.tbStatisticsList)).getRows().size());
    }
}
