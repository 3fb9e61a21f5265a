/*
 * Runs one long test as a sales user. Each report is opened from the menu with AppSession.choose,
 * the texts of its visible views are flattened into one " | "-separated string, and that string
 * must contain an expected run of cells. After the plain reports it taps into drill-downs, going
 * back to the general statistics entry each time because a drill-down replaces the detail pane.
 * The activity field is set at login and read by every helper, so the helpers only work after
 * login. Some expectations change on the first day of the month.
 */
package com.jalrolix.dmscore.view.sale.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The sales person's reports opened from the menu show what the app computes from the seed: NV101's
 * KPI figures, focus products, customer sales, ASO plan, key-shop results and orders of today and
 * of the cycle; the dashboard's programme choice, the general statistics' drill-downs and the
 * problem list's pager.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SalesReportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the test right after login; shows, detail and tap all read it.
     */
    private Activity sales;

    @Test
    public void reportsShowTheSeedsFigures() throws Exception {
        // Stopped in the finally block, so a failed assertion still shuts the server down.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            // on a month's first day NV101's orders of yesterday and of the month's first day before today (KH1001's
            // DH14051, KH1002's 13003) are the month before's, as are KH1001's orders of the week before
            boolean firstDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
            // today's visits 3 of 4 (75%)
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KPI, "Visits | 4 | 3 | 75 |");
            // focus product SP2001: plan 3,360,000, sold 1,288,000 in the cycle (today's 280,000, yesterday's 672,000 and the 1st's 336,000)
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_FOCUS_PRODUCT, "SP2001 | Fresh milk 180ml | Liquid milk | MHTT1 | 3,360,000 | 1,288,000 |");
            // Each expected string is several cells joined by " | ", so it pins their order within
            // a row, not just single values.
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_CUSTOMER_SALE, "1001 | Minh Anh Grocery | 900,000 | 1,000,000 | 1,200,000 |");
            // the route's total ASO 26 of 45 above the products' rows
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_NVBH_ASO, "45 | 26 | 57.78%");
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KEY_SHOP, "KS801 | 1002 | Phuong Mini Mart | 45 Hang Gai | Attain | 500,000 | 500,000");
            // today: 400,000 approved of 460,000 ordered
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_PRE, "Total | 460,000 | 400,000 |");
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_VAL, "SP2003 | Yoghurt 100g | YOG | 48 | 0/30 |");
            // The month's figures agree with each other: 10,944,000 − 1,696,000 = 9,248,000 and
            // 1,756,000 / 10,944,000 rounds to 16.05; likewise 936 − 252 = 684 and 262 / 936
            // rounds to 27.99.
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_REPORT_MONTH, "Total | 10,944,000 | 1,756,000 | 1,696,000 | 9,248,000 | 16.05 | 936 | 262 | 252 | 684 | 27.99");

            // the dashboard's programme choice shows the chosen programme's customers
            AppSession.choose(sales, R.string.TEXT_SUMMARIZE, R.string.dashboard);
            assertEquals("Key shop milk shelf", ((Spinner) sales.findViewById(R.id.sp_vipshop)).getSelectedItem());
            // The count is compared as the text view's whole string, so "3" must be shown with
            // nothing around it.
            assertEquals("3", ((TextView) sales.findViewById(R.id.tv_vipshop_total_customer)).getText().toString());

            // general statistics: the day's sales opens the staff's sales by customer (313), the
            // customers' row those without an order this month (158)
            AppSession.choose(sales, R.string.TEXT_SUMMARIZE, R.string.TEXT_MENU_REPORT);
            ((DailyStatisticRow) ((GeneralStatisticsFragment) detail()).dayTable.getRow(0)).tvContent.performClick();
            AppSession.settle(2000);
            // instanceof is used rather than a class comparison, so the check also holds for a
            // subclass of the fragment.
            assertTrue(detail() instanceof StaffSaleDetailFragment);
            // NV101's customers of today and their total
            assertTrue(texts(detail()).contains("1 | 1001 | Minh Anh Grocery | 12 Hang Bac | 1,000,000 | 644,000 | 644,000 |"));
            assertTrue(texts(detail()).contains("Total | 2,000,000 | 1,104,000 | 1,104,000 |"));
            // Choosing the entry again brings the general statistics screen back into the detail
            // pane, which the drill-down had replaced.
            AppSession.choose(sales, R.string.TEXT_SUMMARIZE, R.string.TEXT_MENU_REPORT);
            tap(R.id.tvQuantityProgress);
            assertTrue(detail() instanceof CustomerNotPsdsInMonthFragment);
            // On the first day one customer's earlier orders fall in the previous month, so it
            // joins the list of customers without an order this month and the other customer moves
            // to number 2.
            if (firstDay) {
                assertTrue(texts(detail()), texts(detail()).contains("1 | 1001 | Minh Anh Grocery | 12 Hang Bac |"));
                assertTrue(texts(detail()), texts(detail()).contains("2 | 1003 | Thanh Tam Store | 8 Ly Thai To | 0 | 0 |"));
            } else {
                assertTrue(texts(detail()).contains("1 | 1003 | Thanh Tam Store | 8 Ly Thai To | 0 | 0 |"));
            }
            // its menu bar's display programmes open the day's progress (301), whose customer opens its detail (302)
            AppSession.choose(sales, R.string.TEXT_SUMMARIZE, R.string.TEXT_MENU_REPORT);
            // Every visible menu bar item titled as the display programmes is clicked; there is no
            // break, so a second item with that title would be clicked too.
            for (MenuBarItem item : views(((BaseFragment) detail()).menuBar, MenuBarItem.class)) {
                if (sales.getString(R.string.TEXT_HEADER_MENU_CTTB).equals(item.titleView.getText().toString())) {
                    item.performClick();
                    AppSession.settle(2000);
                }
            }
            assertTrue(texts(detail()).contains("1001 | Minh Anh Grocery | A | Sales/Qty | TB861 | Milk shelf display |"));
            // tap takes the last matching cell, which is the table's last row, here KH1002's.
            tap(R.id.tvCustomerCode);
            // the last customer's (KH1002's) programme result, then its products with what it bought of them this month
            // (SP2001: today's 280,000 and the month's first day's 336,000)
            assertTrue(texts(detail()), texts(detail()).contains("TB861 | 600,000 | 616,000 | SP2001 | Fresh milk 180ml | 0 | "
                    + (firstDay ? "280,000" : "616,000") + " | 0 | 0 | SP2002 |"));
            assertTrue(texts(detail()).contains("TB861 - Milk shelf display | 1002 - Phuong Mini Mart | A |"));

            // Take problem: no problem of NV101's, and a pager that counts none
            AppSession.choose(sales, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
            // A table with no rows reports zero pages, not one.
            assertEquals(0, ((DMSTableView) sales.findViewById(R.id.tbProblem)).getPagingControl().totalPages);
        } finally {
            server.stop();
        }
    }

    private void shows(int group, int entry, String text) throws Exception {
        // choose returns the fragment it opened, and that fragment's view is flattened here.
        String shown = texts(AppSession.choose(sales, group, entry));
        // The failure message carries the entry's label and everything shown, so a mismatch can be
        // read off directly.
        assertTrue(sales.getString(entry) + " shows " + shown, shown.contains(text));
    }

    private Fragment detail() {
        return sales.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** Taps the last view shown with this id (a table's last row), as a user does. */
    private void tap(int id) throws Exception {
        // The loop keeps overwriting found, so the last visible view with the id in depth-first
        // order is what remains; views lists parents before their children.
        View found = null;
        for (View view : views(detail().getView(), View.class)) {
            found = view.getId() == id ? view : found;
        }
        found.performClick();
        AppSession.settle(2000);
    }

    private static String texts(Fragment screen) {
        StringBuilder shown = new StringBuilder();
        texts(screen.getView(), shown);
        return shown.toString();
    }

    /** The shown views of the type under view, in order. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        // A view that is not VISIBLE is left out together with its whole subtree, even where the
        // children are visible themselves.
        List<T> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (type.isInstance(view)) {
                out.add(type.cast(view));
            }
            // The instanceof test sits in the loop condition, so for a plain view the loop runs
            // zero times.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts the view shows, in order, each followed by " | ". */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blank texts add nothing, not even a separator: cells showing "A", "  " and "B" give "A |
        // B | ".
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
