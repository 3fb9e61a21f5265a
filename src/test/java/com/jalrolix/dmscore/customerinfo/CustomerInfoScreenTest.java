/*
 * Robolectric tests in paused looper mode that start a stub server in a temporary folder, log in
 * as nvbh01 and drive the customer list into KH1001's information screen. They check the views,
 * the phone's SQLite database through SqlUtils, and the server's own database opened through
 * ServerStore. Every tap is followed by AppSession.settle, so queued requests and replies run
 * before the next assertion. The server is started before login and stopped in a finally block, so
 * a failed assertion still shuts it down. The private helpers share one pattern: act on the
 * fragment in the fragDetail pane, then read texts or rows back.
 */
package com.jalrolix.dmscore.customerinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.statistic.SalesReportsTest;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;

/**
 * A customer's code tapped in the customer list opens its information with its type and latest orders;
 * its menu bar's position takes a new one, its pictures show its albums and take a photo.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CustomerInfoScreenTest {

    /**
     * Each test gets a fresh directory, and the stub server keeps its data under its "server"
     * folder, which later queries open as server/server.db.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void showsTheCustomerWithItsLatestOrders() throws Exception {
        // Started before login so that the login and every later request reach this server instead
        // of failing.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        // the phone stands a little north-east of the customer's stored position
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The simulated fix becomes the phone's last known position; stored as a real, 21.0350
        // reads back as 21.035 in the position checks below.
        here.setLatitude(21.0350);
        here.setLongitude(105.8530);
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        try {
            // Logs in as the sales user and opens the resulting main screen, whose detail pane
            // starts on the customer list that openInfo searches.
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            openInfo(sales);
            // Tapping the code must replace the list in the detail pane with the information
            // screen itself, not only with a dialog.
            assertEquals(CustomerInfoView.class, sales.getFragmentManager().findFragmentById(R.id.fragDetail).getClass());
            assertEquals("KH1001 - Minh Anh Grocery", text(sales, R.id.tvCustomerName));
            assertEquals("TT - Grocery", text(sales, R.id.tvCustomerType));
            DMSTableView orders = (DMSTableView) sales.findViewById(R.id.tbLastSalesInfo);
            // Three latest orders are expected; index 2 is the third row, whose money column must
            // read 336,000.
            assertEquals(3, orders.getRows().size());
            assertEquals("336,000", ((TextView) orders.getRows().get(2).findViewById(R.id.tvMoney)).getText().toString());

            // its sales of this month by category (CategoryPopupView) and by product (CustomerSaleInfoPopup): yesterday's
            // order 14051, of the month before on a month's first day (this month's column 0, no product this month)
            boolean firstDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
            // The expected text doubles as the excerpt length, so the popup text must match
            // exactly, with nothing missing at its end.
            String milk = firstDay ? "MILK - Liquid milk | 0 | 672,000 |" : "MILK - Liquid milk | 672,000 |";
            assertEquals(milk, popup(sales, R.id.tvSalesLast3Month, "MILK", milk.length()));
            // 28 is the length of "SP2003 | Yoghurt 100g | 48 |": 6 + 3 + 12 + 3 + 2 + 2. On a
            // first day the popup has no SP2003, so popup returns "".
            assertEquals(firstDay ? "" : "SP2003 | Yoghurt 100g | 48 |", popup(sales, R.id.tvSKUQuantity, "SP2003", 28));

            // its menu bar's position: the phone's position taken for the customer's, saved and sent
            tapMenu(sales, R.string.TEXT_POSITION);
            CustomerLocationFragment position = (CustomerLocationFragment) detail(sales);
            assertEquals("KH1001 - Minh Anh Grocery", position.locationView.customerNameView.getText().toString());
            // Copies the simulated location into the form, and update then saves it locally and
            // sends it.
            position.locationView.useMyPositionButton.performClick();
            position.locationView.updateButton.performClick();
            // Waits for the send to finish, because the server database is read straight
            // afterwards.
            AppSession.settle(3000);
            // The local copy is checked first, then the server's row, so a save that never reached
            // the server still fails the test.
            assertEquals("21.035 105.853", row("SELECT LAT || ' ' || LNG FROM CUSTOMER WHERE CUSTOMER_ID = 1001"));
            // Try-with-resources closes the statement and connection even when the assertion
            // fails.
            try (java.sql.Connection c = ServerStore.open(new java.io.File(tmp.getRoot(), "server/server.db"));
                    java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT LAT || ' ' || LNG FROM CUSTOMER WHERE CUSTOMER_ID = 1001")) {
                rs.next();
                assertEquals("21.035 105.853", rs.getString(1));
            }

            // its menu bar's picture: the customer's albums, its display programme's album (152) and a photo of it (151)
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_CUSTOMER_LIST_VIEW);
            openInfo(sales);
            tapMenu(sales, R.string.TEXT_PICTURE);
            // Passing the whole text as the message shows every label on the screen when the
            // expected run of album counts is missing.
            assertTrue(shown(sales), shown(sales).contains("1 Photo | 0 Photo | 0 Photo | Milk shelf display | 1 Photo |"));
            android.widget.GridView programs = (android.widget.GridView) sales.findViewById(R.id.gvImageProgrameAlbumView);
            // A row view built from the adapter at position 0 is passed so the grid's click
            // listener opens the first programme album.
            programs.performItemClick(programs.getAdapter().getView(0, null, programs), 0, 0);
            AppSession.settle(3000);
            assertEquals(com.jalrolix.dmscore.album.AlbumProgramFragment.class, detail(sales).getClass());
            android.widget.GridView images = (android.widget.GridView) sales.findViewById(R.id.gvImageView);
            images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
            AppSession.settle(3000);
            // The programme album holds exactly one image, and tapping it must open the full-size
            // image view.
            assertEquals(1, images.getAdapter().getCount());
            assertEquals(com.jalrolix.dmscore.album.FullImageFragment.class, detail(sales).getClass());

            // a photo of the sale position taken from the albums' take photo reaches the server
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_CUSTOMER_LIST_VIEW);
            openInfo(sales);
            tapMenu(sales, R.string.TEXT_PICTURE);
            // Marks external storage as mounted before the take-photo button is tapped.
            ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
            AppSession.assertTappable(sales.findViewById(R.id.btTakePhoto));
            sales.findViewById(R.id.btTakePhoto).performClick();
            AppSession.settle(500);
            // Picks the image-location entry in the dialog that take photo opens.
            ShadowDialog.getLatestDialog().findViewById(R.id.tvImageLocation).performClick();
            AppSession.settle(500);
            // Writes a 40 by 30 JPEG into the activity's captureFile before the capture result is
            // delivered, so the upload has real image bytes.
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(((GlobalBaseActivity) sales).captureFile)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // Answers the most recent activity started for a result with RESULT_OK, which lets the
            // activity go on to handle the captured file.
            Shadows.shadowOf(sales).receiveResult(Shadows.shadowOf(sales).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, null);
            // The longer wait covers handling the image and uploading it before SRV_MEDIA is read.
            AppSession.settle(5000);
            try (java.sql.Connection c = ServerStore.open(new java.io.File(tmp.getRoot(), "server/server.db"));
                    java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT OBJECT_TYPE || ' ' || OBJECT_ID FROM SRV_MEDIA")) {
                rs.next();
                // The first media row must be object type 2 for customer 1001, as the
                // sale-position photo.
                assertEquals("2 1001", rs.getString(1));
            }
            // in a visit of KH1001, a photo of the display programme chosen in the take photo's list (861) is sent
            // as the programme's (type 4)
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_CUSTOMER_LIST_VIEW);
            // Starts a visit of KH1001 from its row, so that take photo then offers the customer's
            // display programmes.
            for (TableRowView r : ((DMSTableView) sales.findViewById(R.id.tbCusList)).getRows()) {
                if ("KH1001".equals(((TextView) r.findViewById(R.id.tvCusCode)).getText().toString())) {
                    AppSession.assertTappable(r.findViewById(R.id.llvisitCus));
                    r.findViewById(R.id.llvisitCus).performClick();
                }
            }
            AppSession.settle(3000);
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_CUSTOMER_LIST_VIEW);
            openInfo(sales);
            tapMenu(sales, R.string.TEXT_PICTURE);
            AppSession.assertTappable(sales.findViewById(R.id.btTakePhoto));
            sales.findViewById(R.id.btTakePhoto).performClick();
            AppSession.settle(500);
            // The first row of the dialog's table is the programme whose id 861 must come back in
            // the media's DATA.
            AppSession.assertTappable(ShadowDialog.getLatestDialog().findViewById(R.id.tbTableList).findViewById(R.id.row));
            ShadowDialog.getLatestDialog().findViewById(R.id.tbTableList).findViewById(R.id.row).performClick();
            AppSession.settle(500);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(((GlobalBaseActivity) sales).captureFile)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            Shadows.shadowOf(sales).receiveResult(Shadows.shadowOf(sales).getNextStartedActivityForResult().intent,
                    Activity.RESULT_OK, null);
            AppSession.settle(5000);
            // json_extract reads displayProgramId from the JSON text in DATA, so the assertion
            // compares type, customer and programme in one string.
            try (java.sql.Connection c = ServerStore.open(new java.io.File(tmp.getRoot(), "server/server.db"));
                    java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT OBJECT_TYPE || ' ' || OBJECT_ID || ' '"
                            + " || json_extract(DATA, '$.displayProgramId') FROM SRV_MEDIA WHERE OBJECT_TYPE = '4'")) {
                // Fails with a message if no row of type 4 exists, instead of reading an empty
                // result set.
                assertTrue("no programme photo", rs.next());
                assertEquals("4 1001 861", rs.getString(1));
            }
        } finally {
            server.stop();
        }
    }

    /** A name search that finds no customer, after a list with rows, empties the list and says so. */
    @Test
    public void aSearchWithoutMatchEmptiesTheList() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            DMSTableView customers = (DMSTableView) sales.findViewById(R.id.tbCusList);
            // The list must have rows first; otherwise an empty list afterwards would prove
            // nothing about the search.
            assertTrue(customers.getRowCount() > 0);
            ((TextView) sales.findViewById(R.id.edCustomer)).setText("No such shop");
            AppSession.assertTappable(sales.findViewById(R.id.btSearch));
            sales.findViewById(R.id.btSearch).performClick();
            AppSession.settle(3000);
            assertEquals(0, customers.getRowCount());
            // Besides having no rows, the table must make its no-result text visible.
            assertEquals(android.view.View.VISIBLE, customers.findViewById(R.id.tvNoResult).getVisibility());
        } finally {
            server.stop();
        }
    }

    /** A list reply with a feedback item shows it as a row of the customer's feedback table. */
    @Test
    public void feedbackReplyFillsTheTable() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            openInfo(sales);
            // Builds the request that opens the feedback list: request code 42 with the customer
            // in "customerDTO", and the current detail fragment as listener.
            Customer customer = new Customer();
            customer.customerId = 1001;
            Bundle args = new Bundle();
            args.putSerializable("customerDTO", customer);
            ThreadState open = new ThreadState();
            open.listener = detail(sales);
            open.data = args;
            open.requestCode = 42;
            // Navigating with this state replaces the information screen with FeedbackFragment in
            // the detail pane.
            ActionNavigator.getInstance().navigate(open);
            AppSession.settle(3000);
            FeedbackFragment list = (FeedbackFragment) detail(sales);

            // The reply is built by hand and handed straight to handleResponseData, so the table
            // is filled without going through the server.
            FeedbackData reply = new FeedbackData();
            Feedback item = new Feedback();
            item.setContent("Refill the milk shelf");
            reply.feedbackItems.add(item);
            reply.selectedIndex = 1;
            ThreadState asked = new ThreadState();
            // The reply's request code must be 42, the one the fragment reads as its list reply.
            asked.requestCode = 42;
            list.handleResponseData(new ResponseEvent(asked, reply, 200, ""));
            AppSession.settle(500);
            DMSTableView table = (DMSTableView) list.getView().findViewById(R.id.tbCusFeedBack);
            // Exactly one row must be added for the single feedback item, and its content must
            // appear on screen.
            assertEquals(1, table.getRows().size());
            assertTrue(shown(sales), shown(sales).contains("Refill the milk shelf"));
        } finally {
            server.stop();
        }
    }

    /** Taps KH1001's code in the customer list. */
    private static void openInfo(Activity sales) throws Exception {
        // Clicks every row whose code is KH1001; with no match nothing is tapped and the helper
        // still waits.
        for (TableRowView r : ((DMSTableView) sales.findViewById(R.id.tbCusList)).getRows()) {
            if ("KH1001".equals(((TextView) r.findViewById(R.id.tvCusCode)).getText().toString())) {
                r.findViewById(R.id.tvCusCode).performClick();
            }
        }
        AppSession.settle(3000);
    }

    /** Taps the view, and gives length characters of the popup's texts from the one starting with start ("" if none). */
    private static String popup(Activity sales, int view, String start, int length) throws Exception {
        // The tap opens a dialog, and the latest dialog is read, then dismissed so it does not
        // cover the next tap.
        sales.findViewById(view).performClick();
        AppSession.settle(3000);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        SalesReportsTest.texts(dialog.getWindow().getDecorView(), out);
        dialog.dismiss();
        AppSession.settle(300);
        int at = out.indexOf(start);
        // Cuts length characters from where start is found, clipped at the end of the text; for
        // "abc" with start "b" and length 5 it gives "bc".
        return at < 0 ? "" : out.substring(at, Math.min(out.length(), at + length));
    }

    /** Taps the screen's menu-bar entry titled title. */
    private static void tapMenu(Activity sales, int title) throws Exception {
        // Searches the menu bar of the fragment in the detail pane, which must be a BaseFragment,
        // and clicks each entry whose title matches.
        for (MenuBarItem item : SalesReportsTest.views(((BaseFragment) detail(sales)).menuBar, MenuBarItem.class)) {
            if (sales.getString(title).equals(item.titleView.getText().toString())) {
                item.performClick();
            }
        }
        AppSession.settle(3000);
    }

    /**
     * Joins all texts of the detail fragment's view in the order SalesReportsTest.texts walks
     * them.
     */
    private static String shown(Activity sales) {
        StringBuilder out = new StringBuilder();
        SalesReportsTest.texts(detail(sales).getView(), out);
        return out.toString();
    }

    private static Fragment detail(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /**
     * Returns the first column of the first row, or null when the query gives no rows; the cursor
     * is closed on return.
     */
    private static String row(String sql) {
        try (Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
