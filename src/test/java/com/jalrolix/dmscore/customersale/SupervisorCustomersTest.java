/*
 * Drives a supervisor session end to end against a stub server whose database sits in a temporary
 * folder. It logs in, picks entries from the role menu, taps views on the detail pane and checks
 * both the texts on screen and the rows the server stores. The helpers open, tap and menu each act
 * on the fragment currently in R.id.fragDetail and return the next screen as shown reports it, so
 * every step relies on the step before having left its screen there. Server-side effects are
 * checked by polling the server's database file with query until the expected value appears or the
 * attempts run out.
 */
package com.jalrolix.dmscore.customersale;

import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.find;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.shown;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.document.ui.RouteFragment;
import com.jalrolix.dmscore.product.introduce.ProductIntroduceFragment;
import com.jalrolix.dmscore.product.introduce.ProductListFragment;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.sale.order.OrderPromotionFragment;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * gsnpp01's new customers to approve (their duplicates, the approval reaching the server), an order
 * of the order list with its lines, the
 * catalogue (the promotion list with a programme's detail, its menu bar's products) and a problem
 * marked done, a customer on its position screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorCustomersTest {

    /**
     * Each test gets a fresh folder that the rule removes afterwards, so the server database never
     * carries rows over from an earlier run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Assigned by the login inside the test; every helper reads it, so the helpers may only be
     * called after that assignment.
     */
    private Activity activity;

    /**
     * Looked up anew on each call, because every navigation puts a different fragment into the
     * detail container.
     */
    private Fragment detail() {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** The role menu's entry, its screen once its data is in. */
    private Fragment open(int group, int entry) throws Exception {
        AppSession.choose(activity, group, entry);
        return shown(activity);
    }

    /** Taps the last shown view with this id on the screen (a table's last row). */
    private Fragment tap(int id) throws Exception {
        // The loop walks the collected views backwards so that, when several share the id, the one
        // found last wins. The view goes through AppSession.assertTappable before performClick,
        // because performClick alone fires the listener whatever state the view is in.
        List<View> views = find(detail().getView(), View.class, new ArrayList<View>());
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getId() == id) {
                AppSession.assertTappable(views.get(i));
                views.get(i).performClick();
                return shown(activity);
            }
        }
        // The message names the id's resource entry and lists the screen's texts, so a failing run
        // shows what was actually on screen.
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + texts(detail().getView()));
    }

    /** Taps the screen's menu-bar item of this title. */
    private Fragment menu(int title) throws Exception {
        // The detail fragment is cast to BaseFragment to reach its menu bar; a screen of another
        // type makes this cast throw.
        ViewGroup bar = ((BaseFragment) detail()).menuBar.menuBar;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View item = bar.getChildAt(i);
            // Only MenuBarItem children are considered, and they are matched by comparing the
            // resolved string of the title resource with the item's title text; the click goes to
            // the title view, not to the item itself.
            if (item instanceof MenuBarItem && activity.getString(title).equals(((MenuBarItem) item).titleView.getText().toString())) {
                ((MenuBarItem) item).titleView.performClick();
                return shown(activity);
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    /**
     * Opens a new connection to the server's server.db on every call, so each poll reads whatever
     * the server has stored by then. The connection and the result set are both closed by
     * try-with-resources, and the value returned is the first column as text.
     */
    private static String query(File serverDir, String sql) throws Exception {
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.getString(1);
        }
    }

    @Test
    public void newCustomersAndCatalogue() throws Exception {
        // The same folder is handed to the server and read back by query, which ties the server's
        // stored rows to the assertions below.
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            // The activity returned after the login is kept in the field that all the helpers use.
            activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));

            // the new customer waiting for approval, the customer of the same phone it may duplicate
            Fragment customers = open(R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_MENU_ADD_CUSTOMER_NEW);
            // texts separates the cells of a screen with '|', so the expected string is a run of
            // adjacent cells enclosed by separators.
            assertTrue("[" + texts(customers.getView()) + "]", texts(customers.getView()).contains("|NV101\nNguyen Van An|Minh Anh Grocery 2|"));
            // Takes the second CustomerCreateRow in the order find collects them.
            CustomerCreateRow row = find(customers.getView(), CustomerCreateRow.class, new ArrayList<CustomerCreateRow>()).get(1);
            AppSession.assertTappable(row.mapIcon);
            row.mapIcon.performClick();
            // The map icon's dialog shows the existing customer that the new one may duplicate; it
            // is dismissed so that later dialog lookups find the next dialog instead.
            assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                    texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("1001 - Minh Anh Grocery"));
            ShadowDialog.getLatestDialog().dismiss();
            // approved: the customer's new status reaches the server
            row.selectCheckBox.performClick();
            tap(R.id.btApprove);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            String status = "SELECT STATUS FROM CUSTOMER WHERE CUSTOMER_ID = 14061";
            // Polls up to 20 times with a 500 ms settle between tries, about ten seconds in all.
            // The assertEquals that follows then reports the last value read if status 1 never
            // arrived.
            for (int i = 0; i < 20 && !"1".equals(query(serverDir, status)); i++) {
                AppSession.settle(500);
            }
            assertEquals("1", query(serverDir, status));

            // NV101's order of yesterday from the order list opens with its lines (the supervisor's order screen)
            Fragment orders = open(R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_MENU_LIST_ORDER);
            // Yesterday is computed from the clock at run time and typed into edTN as dd/MM/yyyy,
            // so the search always covers the day before the test runs.
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            ((EditText) orders.getView().findViewById(R.id.edTN)).setText(DateUtils.formatDate(yesterday.getTime(), "dd/MM/yyyy"));
            orders.getView().findViewById(R.id.btSearch).performClick();
            AppSession.settle(2000);
            // Clicks every TextView whose text equals the order number; contentEquals compares
            // against the CharSequence that getText returns.
            for (TextView number : find(orders.getView(), TextView.class, new ArrayList<TextView>())) {
                if ("DH14051".contentEquals(number.getText())) {
                    number.performClick();
                }
            }
            Fragment order = shown(activity);
            // The screen's class is checked before its texts are read, so navigating to the wrong
            // screen fails here with a clear message.
            assertEquals(OrderPromotionFragment.class, order.getClass());
            AppSession.settle(2000);
            assertTrue(texts(order.getView()), texts(order.getView()).contains("|SP2001|Fresh milk 180ml|7,000|336,000|96|672,000|"));
            assertTrue(texts(order.getView()), texts(order.getView()).contains("|SP2003|Yoghurt 100g|6,000|288,000|48|288,000|0|144|960,000|"));
            // DH14051: 672,000 of milk and 288,000 of yoghurt, no discount
            assertTrue(texts(order.getView()), texts(order.getView()).contains(
                    "|" + activity.getString(R.string.TEXT_TOTAL_MONEY_PLUS_VAT) + " 960,000|"));

            // the promotion list, a programme's detail, the products from its menu bar
            Fragment promotions = open(R.string.TEXT_CATEGORY, R.string.TITLE_VIEW_LIST_PROMOTION);
            assertTrue(texts(promotions.getView()), texts(promotions.getView()).contains("|KM12001|Buy 10 milk get 1L free|"));
            // tap returns the screen that opens, so tapping a promotion code is expected to land
            // on RouteFragment.
            assertEquals(RouteFragment.class, tap(R.id.tvPromotionCode).getClass());
            // The list is opened again because the previous tap navigated away from it, and menu
            // only searches the menu bar of the current detail fragment.
            open(R.string.TEXT_CATEGORY, R.string.TITLE_VIEW_LIST_PROMOTION);
            assertEquals(ProductListFragment.class, menu(R.string.TEXT_PRODUCT).getClass());
            assertEquals(ProductIntroduceFragment.class, tap(R.id.tvProductCode).getClass());

            // a customer of the customer list on its position screen
            open(R.string.TEXT_SELECT_CUSTOMER_NAME, R.string.TEXT_CUSTOMER_LIST_VIEW);
            // Taps the map icon of the last customer row, which opens the position screen.
            Fragment position = tap(R.id.ivMap);
            assertEquals(CustomerPositionFragment.class, position.getClass());
            assertTrue(texts(position.getView()), texts(position.getView()).contains("8 Ly Thai To|KH1003 - Thanh Tam Store|"));

            // the problem NV101 reported done, closed by the supervisor: its result reaches the server
            Fragment problems = open(R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
            assertTrue(texts(problems.getView()), texts(problems.getView()).contains("|Clean the cooler|"));
            // Ticking the problem's checkbox asks for confirmation, which is accepted with the
            // positive button.
            tap(R.id.cbNote);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // RESULT and NUM_RETURN are joined with a space so a single poll checks both columns;
            // "2 1" means RESULT 2 and NUM_RETURN 1.
            for (int i = 0; i < 20 && !"2 1".equals(query(serverDir, "SELECT RESULT || ' ' || NUM_RETURN FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 14082")); i++) {
                AppSession.settle(500);
            }
            assertEquals("2 1", query(serverDir, "SELECT RESULT || ' ' || NUM_RETURN FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 14082"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the stub server running.
            server.stop();
        }
    }
}
