package com.jalrolix.dmscore.report.progress;

import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.sale.statistic.SalesReportsTest;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Calendar;

/**
 * The supervisor's summary reports and order list as gsnpp01 opens them against the server
 * stand-in's seed: each shows the rows the app computes from the shop's sales staff's figures, and
 * the day progress's drill-downs open with the row's data.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorReportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String shows(Activity activity, int entry) throws Exception {
        Fragment screen = AppSession.choose(activity, entry == R.string.TEXT_MENU_LIST_ORDER
                ? R.string.TEXT_SELECT_CUSTOMER_NAME : R.string.TEXT_SUMMARIZE, entry);
        return texts(screen.getView());
    }

    private static void assertShows(String screen, String... texts) {
        for (String text : texts) {
            assertTrue(text + " not in " + screen, screen.contains(text));
        }
    }

    private static Fragment detail(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** Taps the last shown view with this id that takes a tap (a table's last row): the screen it opens. */
    private static Fragment tap(Activity activity, int id, Class<?> opens) throws Exception {
        View found = null;
        for (View view : SalesReportsTest.views(detail(activity).getView(), View.class)) {
            found = view.getId() == id && view.hasOnClickListeners() ? view : found;
        }
        found.performClick();
        AppSession.settle(2000);
        assertEquals(opens, detail(activity).getClass());
        return detail(activity);
    }

    @Test
    public void reportsShowTheSalesStaffsFigures() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            // today's KPI of NV101: 720,000 of 1,000,000
            assertShows(shows(activity, R.string.TEXT_REPORT_KPI), "|NV101|Nguyen Van An|", "|1,000,000|720,000|72|");
            // KH1002 and KH1003 registered, KH1002 reached: 600,000 of 800,000; KH1001 reached KS802's 400,000
            assertShows(shows(activity, R.string.TEXT_REPORT_KEY_SHOP), "|Key shop milk shelf|2|1|75|800,000|600,000|",
                    "|Key shop yogurt fridge|1|1|100|400,000|400,000|", "|Total|3|2|83.33|1,200,000|1,000,000|");
            // NV101's month so far, its customers' rows summed into one staff row
            assertShows(shows(activity, R.string.TEXT_PROGRESS_SALE_MONTH), "|Nguyen Van An|NV101|50,000,000|21,500,000|");
            // one of the two planned products achieved
            assertShows(shows(activity, R.string.TEXT_REPORT_SUP_ASO), "Nguyen Van An", "|1/2|");
            // the cycle's plan of NV101, by product, against the orders
            assertShows(shows(activity, R.string.TEXT_MENU_REPORT_MONTH), "|SP2001|Fresh milk 180ml|MILK|3,360,000|");
            String quantity = shows(activity, R.string.TEXT_HEADER_QUANTITY_FOLLOW_CATEGORY);
            assertShows(quantity, "|NV101|Nguyen Van An|");
            assertFalse(quantity, quantity.contains("GS201"));
            assertShows(shows(activity, R.string.TEXT_AMOUNT_FOLLOW_CATEGORY), "|NV101|Nguyen Van An|2,304,000|0|0|7,200,000|1,288,000|");
            // KH1003, on NV101's route, has no approved order this month; on a month's first day KH1001 neither (its
            // orders of yesterday and of a week ago are the month before's)
            if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) {
                assertShows(shows(activity, R.string.TEXT_CUSTOMER_NOT_PSDS), "|1|1001|Minh Anh Grocery|12 Hang Bac|",
                        "|2|1003|Thanh Tam Store|8 Ly Thai To|");
            } else {
                assertShows(shows(activity, R.string.TEXT_CUSTOMER_NOT_PSDS), "|1|1003|Thanh Tam Store|8 Ly Thai To|");
            }

            // the order list from yesterday holds NV101's order DH14051
            Fragment orders = AppSession.choose(activity, R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_MENU_LIST_ORDER);
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            ((EditText) orders.getView().findViewById(R.id.edTN)).setText(DateUtils.formatDate(yesterday.getTime(), "dd/MM/yyyy"));
            orders.getView().findViewById(R.id.btSearch).performClick();
            AppSession.settle(2000);
            assertShows(texts(orders.getView()), "|1001-Minh Anh Grocery|DH14051|");

            // the day progress's drill-downs: a staff's day, the display programmes' progress, its
            // staff, the staff's customers and a customer's products in the programme
            AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_PROGRESS_SALE_DAY);
            assertShows(texts(tap(activity, R.id.tvStaffName, ProgressDetailFragment.class).getView()), "|Nguyen Van An|",
                    "|1|1001|Minh Anh Grocery|", "|2|1002|Phuong Mini Mart|45 Hang Gai|460,000|460,000|25|25|");
            AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_PROGRESS_SALE_DAY);
            for (MenuBarItem item : SalesReportsTest.views(((BaseFragment) detail(activity)).menuBar, MenuBarItem.class)) {
                if (activity.getString(R.string.TEXT_HEADER_MENU_CTTB).equals(item.titleView.getText().toString())) {
                    item.titleView.performClick();
                }
            }
            AppSession.settle(2000);
            assertShows(texts(detail(activity).getView()), "|TB861|Milk shelf display|1/2|");
            assertShows(texts(tap(activity, R.id.tvMaCT, SupervisorProgressStaffFragment.class).getView()), "|NV101|Nguyen Van An|1/2|");
            assertShows(texts(tap(activity, R.id.tvMaCT, ProgressDisplayStaffFragment.class).getView()), "|1002|Phuong Mini Mart|");
            assertShows(texts(tap(activity, R.id.tvCustomerCode, CustomerProgressDetailFragment.class).getView()),
                    "|SP2001|Fresh milk 180ml|", "|1002 - Phuong Mini Mart|");
        } finally {
            server.stop();
        }
    }

    @Test
    public void dayProgressTotalRowSumsTheStaffRows() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            // the total row of today's progress sums NV101's row, its percents taken from the summed plan and sales
            assertShows(shows(activity, R.string.TEXT_PROGRESS_SALE_DAY),
                    "|Total|2,000,000|1,354,000|1,104,000|646,000|67.7|100|60|60|40|60|");
        } finally {
            server.stop();
        }
    }

    @Test
    public void customerNotSalesRowShowsTheCustomersVisitsOfTheMonth() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment screen = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_CUSTOMER_NOT_PSDS);
            DMSTableView customers = (DMSTableView) screen.getView().findViewById(R.id.tbCustomer);
            // KH22101: NV101's visit of the month's first day (request 126)
            AppSession.rowOf(customers, R.id.tvMaKh, "22101").performClick();
            AppSession.settle(2000);
            Calendar first = Calendar.getInstance();
            first.set(Calendar.DAY_OF_MONTH, 1);
            String day = DateUtils.formatDate(first.getTime(), "yyyy-MM-dd");
            assertShows(texts(screen.getView()), "|1|" + day + " 09:00:00|" + day + " 09:20:00|");
            assertFalse(texts(screen.getView()).contains(activity.getString(R.string.TEXT_NOTIFY_NO_HAVE_DATA)));
            // KH1003, not visited this month: the empty message instead of the visits
            AppSession.rowOf(customers, R.id.tvMaKh, "1003").performClick();
            AppSession.settle(2000);
            assertShows(texts(screen.getView()), "|" + activity.getString(R.string.TEXT_NOTIFY_NO_HAVE_DATA) + "|");
            assertFalse(texts(screen.getView()).contains("09:00:00"));
        } finally {
            server.stop();
        }
    }
}
