/*
 * These Robolectric tests run in paused looper mode and log in a regional-head account against a
 * local server rooted in a temporary folder. They then drive the role menu and the screens'
 * buttons through AppSession helpers and check the fragment that lands in the fragDetail
 * container. Recursive helpers search view trees depth-first for text, ids, menu-bar items, map
 * views and buttons, both in the activity window and in the latest dialog. Writes are checked by
 * polling the server's database file. Each test gets its own folder, server and login from the
 * @Before method, and @After stops that server.
 */
package com.jalrolix.dmscore.view.tbhv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrolix.dmscore.choose.dialog.ChartReportFragment;
import com.jalrolix.dmscore.choose.dialog.DynamicReportFragment;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.model.Staff;
import com.jalrolix.dmscore.monitor.StaffListView;
import com.jalrolix.dmscore.report.progress.ProgressReportSalesFocusFragment;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.graphchart.BarChart;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.tbhv.report.ReportCustomerNotPsdsFragment;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The regional head (tbhv01) logged in from the login form: his menu's labels and entries, the
 * screens its entries and the screens' menu bars reach, and the KPI chain from the list to its chart.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegionHeadMenuTest {

    /**
     * JUnit creates and deletes this folder around each test, so every test starts its server on a
     * new, empty directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * Kept after login so onServer can open server.db inside the same directory the server was
     * started on.
     */
    private java.io.File serverDir;
    private Activity activity;

    /**
     * The steps run in a fixed order: create the folder, start the server on it, then open the
     * login screen, log in and open the resulting screen.
     */
    @Before
    public void login() throws Exception {
        serverDir = tmp.newFolder("server");
        server = AppSession.startServer(serverDir);
        activity = AppSession.open(AppSession.login(AppSession.openLogin(), "tbhv01", "Region123", false));
    }

    @After
    public void stopServer() {
        // Stops the server that login started for this test, so no test ends with its server still
        // running.
        server.stop();
    }

    /**
     * Depth-first check of whether any visible TextView in the subtree contains text as a
     * substring. Visibility is tested only on the TextView itself, not on its parents. Because the
     * match is by substring, asking for "1" also matches a cell showing "10" or "1/2".
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        // The instanceof test sits in the loop condition, so a leaf view runs zero iterations and
        // falls through to false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first view in pre-order whose id matches and, if text is given, whose subtree
     * shows it. A null text matches on id alone. A ViewGroup carrying the id matches when any
     * visible descendant contains the text. Returns null when nothing matches.
     */
    static View find(View view, int id, String text) {
        if (view.getId() == id && (text == null || shows(view, text))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the fragment currently in the detail container. Each call re-reads it, because every
     * navigation replaces the fragment there.
     */
    private Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /**
     * Takes the newest dialog Robolectric recorded and fails unless it is still showing. It
     * returns the decor view so the recursive finders can search the dialog's contents.
     */
    private View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    /** Taps the screen's menu-bar item titled title. */
    private void tapMenuBar(int title) throws Exception {
        // The title resource is resolved to the app's string and searched for across the whole
        // window, not just the detail fragment.
        View item = findMenuBarItem(activity.getWindow().getDecorView(), activity.getString(title));
        assertTrue("no menu-bar item " + activity.getString(title), item != null);
        item.performClick();
        // Lets the click's queued work run under the paused looper before callers inspect shown().
        AppSession.settle(2000);
    }

    /**
     * Only MenuBarItem instances can match, so a plain TextView with the same title elsewhere on
     * screen is ignored.
     */
    private static View findMenuBarItem(View view, String title) {
        if (view instanceof MenuBarItem && shows(view, title)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findMenuBarItem(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void menuLabelsEntriesAndMenuBarsReachTheirScreens() throws Exception {
        // the two training groups are told apart
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        // Groups are addressed by adapter position, so these indices depend on the order of the
        // menu's groups.
        String training = ((MenuItem) menu.getExpandableListAdapter().getGroup(4)).getTitle();
        String trainingNew = ((MenuItem) menu.getExpandableListAdapter().getGroup(5)).getTitle();
        assertNotEquals(training, trainingNew);

        // 221 is labelled as the report of customers not yet sold
        assertEquals(ReportCustomerNotPsdsFragment.class,
                AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_CUSTOMER_NOT_PSDS).getClass());

        // the focus-product report (465) lists the region's supervisor
        Fragment focus = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_FOCUS_PRODUCT);
        assertEquals(ProgressReportSalesFocusFragment.class, focus.getClass());
        assertTrue(shows(focus.getView(), "GS201"));

        // the problems he gave are counted in pages
        Fragment problems = AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
        // Substring match on the page indicator text, for example "1/1".
        assertTrue(shows(problems.getView(), "1/1"));

        // the image list's menu bar opens the image search (309)
        AppSession.choose(activity, R.string.TEXT_PICTURE, R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
        tapMenuBar(R.string.TEXT_SEARCH_IMAGE);
        assertEquals(SearchImageFragment.class, shown().getClass());
        // and its re-input button clears the filters
        TextView cusCode = (TextView) shown().getView().findViewById(R.id.edCusCode);
        // A value is entered first so that the empty text afterwards shows the button cleared it,
        // rather than the field never having been filled.
        cusCode.setText("KH1002");
        shown().getView().findViewById(R.id.btReInput).performClick();
        assertEquals("", cusCode.getText().toString());
    }

    /** The image search's staff picker shows the staff it was given as chosen, and only that one, checked. */
    @Test
    public void staffPickerChecksTheChosenStaff() throws Exception {
        AppSession.choose(activity, R.string.TEXT_PICTURE, R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
        tapMenuBar(R.string.TEXT_SEARCH_IMAGE);
        // The picker is built directly on the shown fragment, which must be a BaseFragment or the
        // cast throws.
        StaffListView picker = new StaffListView(activity, (BaseFragment) shown());
        ArrayList<Staff> staffs = new ArrayList<>();
        for (String name : new String[] {"All", "Binh"}) {
            Staff staff = new Staff();
            staff.name = name;
            staffs.add(staff);
        }
        // Index 1 picks the second staff, so row 1 must be checked and row 0 not.
        picker.showStaffs(staffs, 1);
        ListView list = (ListView) picker.rootView.findViewById(R.id.lvListStaff);
        // A null convertView makes the adapter inflate a fresh row, so the check reads the state
        // the adapter binds for that position.
        assertFalse(((RadioButton) list.getAdapter().getView(0, null, list).findViewById(R.id.rdChooseStaff)).isChecked());
        assertTrue(((RadioButton) list.getAdapter().getView(1, null, list).findViewById(R.id.rdChooseStaff)).isChecked());
    }

    @Test
    public void kpiReportRunsFromTheListToItsChart() throws Exception {
        Fragment list = AppSession.choose(activity, R.string.TEXT_REPORT_KPI, R.string.TEXT_REPORT_KPI);
        DMSTableView templates = (DMSTableView) list.getView().findViewById(R.id.tbListKPI);
        // Exactly one KPI template is expected in the table.
        assertEquals(1, templates.getRowCount());
        templates.getRow(0).findViewById(R.id.tvNameKPI).performClick();
        AppSession.settle(2000);

        // the parameters: the template's distributor and product to choose from (413, 414)
        View parameters = shown().getView();
        assertTrue(shows(parameters, "Sales amount"));
        parameters.findViewById(R.id.btnChooseRow).performClick();
        AppSession.settle(1500);
        // With a null text, find returns the first checkbox in pre-order, that is the first
        // offered entry.
        find(dialog(), R.id.cbChoose, null).performClick();
        // dialog() is called again to pick up the newest dialog, in case the checkbox click
        // changed which one is latest.
        dialog().findViewById(R.id.btnAgree).performClick();
        AppSession.settle(1000);
        parameters.findViewById(R.id.btnChooseColumn).performClick();
        AppSession.settle(1500);
        // The column chooser must offer the product code before one is ticked.
        assertTrue(shows(dialog(), "SP2003"));
        find(dialog(), R.id.cbChoose, null).performClick();
        dialog().findViewById(R.id.btnAgree).performClick();
        AppSession.settle(1000);
        // The row chosen in the first dialog shows up in the parameters' row list.
        assertTrue(shows(parameters.findViewById(R.id.tvListRow), "NPP10"));

        // the report (418) of today's figures: NPP10's SP2001, done 720,000 of 1,000,000
        parameters.findViewById(R.id.btnExport).performClick();
        AppSession.settle(2500);
        assertEquals(DynamicReportFragment.class, shown().getClass());
        View report = shown().getView().findViewById(R.id.tbDynamicReport);
        assertTrue(shows(report, "NPP10 - Distributor Hoan Kiem"));
        // 720,000 done of 1,000,000 planned gives 720,000 / 1,000,000 = 72%, which the next
        // assertion expects.
        assertTrue(shows(report, "720,000"));
        assertTrue(shows(report, "72%"));

        // and its chart
        shown().getView().findViewById(R.id.btGraphChart).performClick();
        AppSession.settle(2000);
        assertEquals(ChartReportFragment.class, shown().getClass());
        ViewGroup graph = (ViewGroup) shown().getView().findViewById(R.id.llGraph);
        assertTrue(graph.getChildAt(0) instanceof BarChart);
        // A non-zero width and height show the chart was laid out, not just added to the
        // container.
        assertTrue(graph.getChildAt(0).getWidth() > 0 && graph.getChildAt(0).getHeight() > 0);
    }

    /**
     * Returns the first MapView in pre-order under view, or null if there is none.
     */
    private static com.jalrolix.vtmsdk.maps.MapView map(View view) {
        if (view instanceof com.jalrolix.vtmsdk.maps.MapView) {
            return (com.jalrolix.vtmsdk.maps.MapView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            com.jalrolix.vtmsdk.maps.MapView found = map(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsShowTheSeedAndOpenTheirRows() throws Exception {
        // the promotions of the distributor; a code opens the programme (675)
        Fragment promotions = AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_CTKM);
        assertTrue(shows(promotions.getView(), "Yoghurt 10 % off"));
        // The text narrows the match to the code cell whose text contains that promotion code.
        find(promotions.getView(), R.id.tvPromotionCode, "KM12002").performClick();
        AppSession.settle(1500);
        assertEquals(com.jalrolix.dmscore.document.ui.RouteFragment.class, shown().getClass());
        assertTrue(shows(shown().getView(), "10 % off 10 SP2003 or more"));

        // the display programmes the distributor runs, and their results: one of NPP10's two customers at level A
        Fragment displays = AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_HEADER_MENU_CTTB);
        assertTrue(shows(displays.getView(), "Milk shelf display"));
        Fragment results = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_HEADER_MENU_CTTB);
        assertTrue(shows(results.getView(), "TB861"));
        assertTrue(shows(results.getView(), "1/2"));

        // the supervisor's position of today on the map
        Fragment position = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_VIEW_POSITION);
        boolean gs201 = false;
        // The |= keeps the flag true once any marker matches. Null positions are skipped, and only
        // the latitude is compared, within 1e-6.
        for (com.jalrolix.vtmsdk.annotations.Marker marker : map(position.getView()).getMap().getMarkers()) {
            gs201 |= marker.getPosition() != null && Math.abs(marker.getPosition().getLatitude() - 21.0322) < 1e-6;
        }
        assertTrue("no marker at GS201's position", gs201);

        // a sales person's visited sale points of today (RouteSaleListView): KH1002, and on a month's first day KH22101,
        // visited on the month's first day, too
        Fragment routes = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_ROUTE_MANAGE);
        // The expected visit count depends on the date: on the first day of a month it is "2",
        // otherwise "1". The first tvNumSaleStore cell in pre-order whose subtree contains that
        // text is tapped.
        find(routes.getView(), R.id.tvNumSaleStore, java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) == 1
                ? "2" : "1").performClick();
        AppSession.settle(1500);
        assertTrue(shows(dialog(), "Phuong Mini Mart"));
        // Closes the route dialog before the test moves on to the next menu entry.
        ShadowDialog.getLatestDialog().dismiss();

        // his need-to-do note
        Fragment notes = AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_MENU_NEED_DO_IT);
        assertTrue(shows(notes.getView(), "Review the display programme results"));

        // the supervisor's photo count of the last days; his name opens his staff's customers with photos (293)
        Fragment images = AppSession.choose(activity, R.string.TEXT_PICTURE, R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
        // Checks only the first tvNumImage cell in pre-order, by substring.
        assertTrue(shows(find(images.getView(), R.id.tvNumImage, null), "1"));
        find(images.getView(), R.id.tvStaffCode, "Tran Thi Binh").performClick();
        AppSession.settle(2500);
        assertEquals(com.jalrolix.dmscore.album2.SupervisorImageListFragment.class, shown().getClass());
        assertTrue(shows(shown().getView(), "Phuong Mini Mart"));
    }

    /** Waits for the stand-in's database to answer sql with a count above 0; the count. */
    private int onServer(String sql) throws Exception {
        // Polls for up to 20 seconds of wall-clock time, settling 300 ms before each query.
        long end = System.currentTimeMillis() + 20000;
        int count = 0;
        // One connection to server.db is kept open for the whole wait and closed by
        // try-with-resources.
        try (java.sql.Connection c = com.jalrolix.stubserver.ServerStore.open(new java.io.File(serverDir, "server.db"))) {
            while (count == 0 && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                // A new statement and result set are run on each pass, and the result set is
                // closed before the next pass.
                try (java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
                    count = rs.getInt(1);
                }
            }
        }
        // Returns 0 if the deadline passes, or the count itself when it is above 0, so callers
        // asserting 1 also fail on duplicate rows.
        return count;
    }

    @Test
    public void problemApprovedAndRequirementAddedReachTheServer() throws Exception {
        Fragment problems = AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
        // the supervisor's done problem is approved (212)
        View approve = find(problems.getView(), R.id.cbNote, null);
        // Asserted before the click, so an untappable checkbox fails here with a clear message
        // instead of the click being silently ignored.
        AppSession.assertTappable(approve);
        approve.performClick();
        AppSession.settle(500);
        // Matches the confirm button by its exact label from the app's strings.
        findButton(dialog(), activity.getString(R.string.TEXT_BUTTON_AGREE)).performClick();
        // Waits until the server holds feedback row 932 with RESULT 3.
        assertEquals(1, onServer("SELECT COUNT(*) FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 932 AND RESULT = 3"));

        // a new requirement to his supervisor (253, 255)
        AppSession.assertTappable(problems.getView().findViewById(R.id.btAddNote));
        problems.getView().findViewById(R.id.btAddNote).performClick();
        AppSession.settle(2000);
        View form = shown().getView();
        ((TextView) form.findViewById(R.id.edDN)).setText("20/12/2026");
        ((TextView) form.findViewById(R.id.edContent)).setText("Open two new outlets");
        form.findViewById(R.id.btSearch).performClick();
        AppSession.settle(500);
        findButton(dialog(), activity.getString(R.string.TEXT_BUTTON_AGREE)).performClick();
        // The join ties the new content to both its creating user 301 and the assigned staff 201,
        // so a row matching only one of them does not count.
        assertEquals(1, onServer("SELECT COUNT(*) FROM FEEDBACK F JOIN FEEDBACK_STAFF FS ON FS.FEEDBACK_ID = F.FEEDBACK_ID"
                + " WHERE F.CONTENT = 'Open two new outlets' AND F.CREATE_USER_ID = 301 AND FS.STAFF_ID = 201"));
    }

    /**
     * Unlike shows, this requires a Button and exact equality of its label, so "Agree" does not
     * match a button labelled "Agree all". Button extends TextView, so the cast is valid.
     */
    private static View findButton(View view, String text) {
        if (view instanceof android.widget.Button && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findButton(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
