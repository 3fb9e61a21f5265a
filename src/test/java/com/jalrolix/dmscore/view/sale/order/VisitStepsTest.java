/*
 * Runs the steps of one customer visit under Robolectric. Before each test, setup starts a
 * StubServer in a temporary folder, fakes a GPS fix at the shop, logs in as the sales user and
 * taps the visit cell of the customer's row. Each test then opens one visit step screen through
 * openStep, fills it in, presses Save and confirms with agree. It then checks the written rows in
 * the app's SQLite database through row(), or in the server's database through server() or a
 * direct JDBC query. The customer and the location are chosen from the test method's name, so
 * keyShop tests visit KH1003 and all the others visit KH1001. Because the looper is paused, every
 * user action is followed by AppSession.settle before the next step reads the screen.
 */
package com.jalrolix.dmscore.view.sale.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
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

/** The visit's steps as nvbh01 does them at KH1001, against the server stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VisitStepsTest {

    /**
     * A new folder for each test holds the server's files, including server/server.db, which the
     * tests read back, so data written by one test never reaches another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public org.junit.rules.TestName test = new org.junit.rules.TestName();

    private StubServer server;
    private Activity sales;

    @Before
    public void visitKH1001() throws Exception {
        // The server starts before any screen opens, and setup keeps it so @After can stop it.
        server = AppSession.startServer(tmp.newFolder("server"));
        // the phone stands at the customer's shop (the key-shop test's at KH1003, whose key shop is approved)
        boolean kh1003 = test.getMethodName().startsWith("keyShop");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(kh1003 ? 21.0280 : 21.0340);
        here.setLongitude(kh1003 ? 105.8560 : 105.8520);
        // A 5 m accuracy and the current time make the fix precise and recent; only latitude and
        // longitude differ between the two shops.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        // Robolectric's shadow LocationManager records the fix as the last known location and
        // passes it to registered listeners, so the app sees the phone at the chosen shop.
        Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // Logs in from the login screen, then opens the main sales activity that every later
        // lookup by view id searches.
        sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
        DMSTableView table = (DMSTableView) sales.findViewById(R.id.tbCusList);
        // Every row whose code matches is tapped; if none matches, no visit starts and openStep
        // later fails on its "no visit started" check.
        for (TableRowView r : table.getRows()) {
            if ((kh1003 ? "KH1003" : "KH1001").equals(((TextView) r.findViewById(R.id.tvCusCode)).getText().toString())) {
                // Fails if the visit cell is not tappable, rather than clicking a view the user
                // could not press.
                AppSession.assertTappable(r.findViewById(R.id.llvisitCus));
                r.findViewById(R.id.llvisitCus).performClick();
            }
        }
        // Lets the visit start finish on the paused looper before any test body runs.
        AppSession.settle(3000);
    }

    @After
    public void stopServer() {
        // Runs after each test so that the next test's server can start in its own folder.
        server.stop();
    }

    /** Opens the visit step screen (73, 63, 485) as the visit's screens do, from the one shown. */
    private void openStep(int code) throws Exception {
        // The profile's current customer is the one whose visit the setup tap started; every
        // bundle value below is taken from it.
        CustomerListItem item = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
        assertNotNull("no visit started", item);
        // The keys are the ones the visit screens read; isOr travels as a string and cusTypeID as
        // an int.
        Bundle b = new Bundle();
        b.putString("cusID", String.valueOf(item.customer.customerId));
        b.putString("cusCode", item.customer.customerCode);
        b.putString("cusName", item.customer.getCustomerName());
        b.putString("isOr", String.valueOf(item.isOr));
        b.putInt("cusTypeID", item.customer.getChannelTypeId());
        b.putSerializable("CustomerListItem", item);
        ThreadState state = new ThreadState();
        // The fragment in the detail pane is made the listener, so the navigation acts as if it
        // came from the screen currently shown.
        state.listener = sales.getFragmentManager().findFragmentById(R.id.fragDetail);
        state.data = b;
        // The request code alone selects which step screen the navigator opens.
        state.requestCode = code;
        ActionNavigator.getInstance().navigate(state);
        AppSession.settle(3000);
    }

    /**
     * Presses OK on the most recent dialog, which must be an AlertDialog or the cast fails, then
     * waits for the work it starts.
     */
    private static void agree() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle(3000);
    }

    /**
     * Returns the first column of the first row as a string, or null when the query finds nothing;
     * the try block closes the cursor either way.
     */
    private static String row(String sql) {
        try (Cursor c = SqlUtils.getInstance().getDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void surveyAnswersAreSavedAndSent() throws Exception {
        // Code 665 opens the survey screen, whose spinner starts on the seed's shelf survey.
        openStep(665);
        assertEquals("Shelf survey", ((android.widget.Spinner) sales.findViewById(R.id.spSurvey)).getSelectedItem());
        ((EditText) sales.findViewById(R.id.editTextAnswer)).setText("Fresh milk 1L");
        AppSession.assertTappable(sales.findViewById(R.id.btSave));
        sales.findViewById(R.id.btSave).performClick();
        // The save shows a confirmation dialog, which agree then accepts.
        AppSession.settle(500);
        agree();
        // Reads the server's own database file, so the check passes only once the answer has been
        // sent, not just saved on the phone.
        try (java.sql.Connection c = com.jalrolix.stubserver.ServerStore.open(new java.io.File(tmp.getRoot(), "server/server.db"));
                java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT A.ANSWER FROM SURVEY_CUSTOMER_ANSWER A"
                        + " JOIN SURVEY_CUSTOMER_VERSION V ON V.SURVEY_CUSTOMER_VERSION_ID = A.SURVEY_CUSTOMER_VERSION_ID"
                        + " WHERE V.SURVEY_ID = 12701 AND V.CUSTOMER_ID = 1001 AND V.IS_CURRENT_VERSION = 1")) {
            rs.next();
            assertEquals("Fresh milk 1L", rs.getString(1));
        }
    }

    @Test
    public void stockCheckCountsAProductAndSavesIt() throws Exception {
        // Code 73 opens the stock check; its before-button first lists the counts recorded
        // earlier.
        openStep(73);
        // the remaining stock before: the seed's count of a week ago
        sales.findViewById(R.id.btRemainBefore).performClick();
        AppSession.settle(3000);
        DMSTableView before = (DMSTableView) sales.findViewById(R.id.tbOrderBefor);
        // Two earlier rows, one of which is SP2001 with a count of 7.
        assertEquals(2, before.getRows().size());
        assertTrue(texts(before), texts(before).contains("SP2001 | Fresh milk 180ml | 7 |"));
        // The step is opened again to get back from the earlier counts to the product list.
        openStep(73);
        DMSTableView products = (DMSTableView) sales.findViewById(R.id.tbOrder);
        // Three products are listed and SP2001 is first, so the count of 12 goes to it.
        assertEquals(3, products.getRows().size());
        assertEquals("SP2001", ((TextView) products.getRows().get(0).findViewById(R.id.tvMMH)).getText().toString());
        ((EditText) products.getRows().get(0).findViewById(R.id.edRemainQuanlity)).setText("12");
        AppSession.assertTappable(sales.findViewById(R.id.btSave));
        sales.findViewById(R.id.btSave).performClick();
        AppSession.settle(500);
        agree();
        // Sorting on ORDINAL descending picks the newest count: product 2001, quantity 12, ordinal
        // 2.
        assertEquals("2001 12 2", row("SELECT PRODUCT_ID || ' ' || QUANTITY || ' ' || ORDINAL FROM REMAIN_PRODUCT WHERE CUSTOMER_ID = 1001"
                + " ORDER BY ORDINAL DESC"));
        // then the purchase history (628): what KH1001 bought of each product in the seed's orders
        assertEquals("1 | SP2001 | Fresh milk 180ml | 96 | 2 | SP2003 | Yoghurt 100g | 48 | Page | ",
                texts(sales.findViewById(R.id.tbTop3SKU)));
    }

    @Test
    public void stockCheckKeepsACountTypedBeforeARowIsDeleted() throws Exception {
        // Checks that deleting a row does not clear a count typed into another row, which must
        // still be 12 after the table is rebuilt.
        openStep(73);
        DMSTableView products = (DMSTableView) sales.findViewById(R.id.tbOrder);
        ((EditText) products.getRows().get(0).findViewById(R.id.edRemainQuanlity)).setText("12");
        // Deletes the third row, and agree confirms the delete.
        products.getRows().get(2).findViewById(R.id.btDeleteRow).performClick();
        agree();
        assertEquals(2, products.getRows().size());
        assertEquals("12", ((EditText) products.getRows().get(0).findViewById(R.id.edRemainQuanlity)).getText().toString());
        sales.findViewById(R.id.btSave).performClick();
        AppSession.settle(500);
        agree();
        // The saved count for product 2001 is still the 12 typed before the delete.
        assertEquals("2001 12", row("SELECT PRODUCT_ID || ' ' || QUANTITY FROM REMAIN_PRODUCT WHERE CUSTOMER_ID = 1001 ORDER BY ORDINAL DESC"));
    }

    /**
     * Collects the visible texts of a view tree in the form "a | b | ", which is the format the
     * expected strings in these tests use.
     */
    private static String texts(android.view.View row) {
        StringBuilder shown = new StringBuilder();
        com.jalrolix.dmscore.view.sale.statistic.SalesReportsTest.texts(row, shown);
        return shown.toString();
    }

    @Test
    public void displayVoteVotesAProductOfTheCustomersProgramme() throws Exception {
        // Code 63 opens the display vote for a customer of level A, with two products in its
        // programme.
        openStep(63);
        assertEquals("A", ((TextView) sales.findViewById(R.id.tvCustomerLevel)).getText().toString());
        DMSTableView products = (DMSTableView) sales.findViewById(R.id.tbProductPromotionList);
        assertEquals(2, products.getRows().size());
        ((EditText) products.getRows().get(1).findViewById(R.id.etVote)).setText("4");
        AppSession.assertTappable(sales.findViewById(R.id.btSave));
        sales.findViewById(R.id.btSave).performClick();
        AppSession.settle(500);
        agree();
        // Programme 861, product 2002 and quantity 4 are joined into one string and compared as a
        // whole.
        assertEquals("861 2002 4", row("SELECT DISPLAY_PROGRAM_ID || ' ' || PRODUCT_ID || ' ' || QUANTITY FROM DISPLAY_PROGRAM_VOTE "
                + "WHERE CUSTOMER_ID = 1001"));
    }

    /** The camera app: writes a picture where the screen asked for it and returns OK. */
    private void takePicture() throws Exception {
        // Writes a 40 by 30 JPEG at quality 80 to the file named in takenPhoto, so the screen must
        // already have set that path by starting the camera.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(((GlobalBaseActivity) sales).takenPhoto)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Returns RESULT_OK for the intent the activity last started for a result; if the screen
        // started no camera intent, that lookup has nothing to give.
        Shadows.shadowOf(sales).receiveResult(Shadows.shadowOf(sales).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, null);
        AppSession.settle(3000);
    }

    /**
     * Opens the server database for each call and returns the first column of the first row, or
     * null when the query finds nothing.
     */
    private String server(String sql) throws Exception {
        try (java.sql.Connection c = com.jalrolix.stubserver.ServerStore.open(new java.io.File(tmp.getRoot(), "server/server.db"));
                java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    public void customerFeedbackWithAPhotoIsSavedAndSent() throws Exception {
        // Marks external storage as mounted so the screen can store the photo.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Code 629 opens the feedback screen, with a content field and a camera button.
        openStep(629);
        ((EditText) sales.findViewById(R.id.etContent)).setText("Shelf is empty");
        sales.findViewById(R.id.btCapturePicture).performClick();
        takePicture();
        sales.findViewById(R.id.btFeedBack).performClick();
        AppSession.settle(500);
        agree();
        // The feedback must be both saved on the phone and present on the server under user id
        // 101.
        assertEquals("Shelf is empty", row("SELECT CONTENT FROM FEEDBACK WHERE CREATE_USER_ID = 101"));
        assertEquals("Shelf is empty", server("SELECT CONTENT FROM FEEDBACK WHERE CREATE_USER_ID = 101"));
        // Only the first ten characters of both values are compared, so the time of day is ignored
        // and only the date must be today's.
        assertEquals(com.jalrolix.dmscore.util.DateUtils.now().substring(0, 10), server("SELECT substr(REMIND_DATE, 1, 10) FROM FEEDBACK WHERE CREATE_USER_ID = 101"));
        // the photo waits in the sync's queue: the user touches the screen and the sync's timer comes round
        sales.onUserInteraction();
        // Restarts the sync in normal mode, and the five-second settle gives the queued photo time
        // to be uploaded.
        com.jalrolix.dmscore.util.TransactionProcessManager.getSyncManager().restartSync(
                com.jalrolix.dmscore.util.TransactionProcessManager.MODE_NORMAL);
        AppSession.settle(5000);
        // The uploaded media row carries object type 5.
        assertEquals("5", server("SELECT OBJECT_TYPE FROM SRV_MEDIA WHERE STAFF_ID = 101"));
    }

    @Test
    public void equipmentPhotoIsUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Code 600 opens the equipment screen; no sync restart is made, so the photo must reach
        // the server right after takePicture.
        openStep(600);
        sales.findViewById(R.id.btTakeImage).performClick();
        takePicture();
        // Object type 11 with object id 1001, the visited customer's id.
        assertEquals("11 1001", server("SELECT OBJECT_TYPE || ' ' || OBJECT_ID FROM SRV_MEDIA WHERE STAFF_ID = 101"));
    }

    @Test
    public void keyShopReportAndRegisterShowTheLevelsAndRegisterOne() throws Exception {
        // Code 485 opens the key shop step at KH1003, and its report dialog opens together with
        // it.
        openStep(485);
        // the report of KH1003's approved key shops opens with the screen (593, CustomerReportView)
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        // Putting the dialog in the failure message shows which dialog appeared instead.
        assertTrue(String.valueOf(report), report instanceof CustomerReportView && report.isShowing());
        DMSTableView ks = (DMSTableView) report.findViewById(R.id.tbReportListCustomer);
        assertEquals(1, ks.getRows().size());
        // One approved key shop, KS801 at level Silver, with its amounts as the row shows them.
        assertEquals("KS801 | Silver | 300,000 | 100,000 | 200,000 | 0 | 0 | 0 | ", texts(ks.getRows().get(0)));
        // Closes the report before the register button is pressed.
        report.dismiss();
        sales.findViewById(R.id.btRegisterKeyShop).performClick();
        AppSession.settle(3000);
        android.app.Dialog dialog = null;
        // Keeps the last KeyShopRegisterView among all dialogs shown, since the report dialog is
        // in that list too.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof KeyShopRegisterView) {
                dialog = shown;
            }
        }
        assertNotNull("no register dialog", dialog);
        DMSTableView levels = (DMSTableView) dialog.findViewById(R.id.tbKeyShopLevel);
        // Two levels are offered; the first, Silver, is checked and given an amount of 3,000,000.
        assertEquals(2, levels.getRows().size());
        assertEquals("Silver", ((TextView) levels.getRows().get(0).findViewById(R.id.tvLevel)).getText().toString());
        ((android.widget.CheckBox) levels.getRows().get(0).findViewById(R.id.cbReg)).setChecked(true);
        ((EditText) levels.getRows().get(0).findViewById(R.id.edMultiple_DK)).setText("3000000");
        // The first Update registers the checked level.
        dialog.findViewById(R.id.btUpdate).performClick();
        AppSession.settle(3000);
        // the user presses Update again: the level goes with it once
        AppSession.assertTappable(dialog.findViewById(R.id.btUpdate));
        // The second Update must leave exactly one selected level, not add the same level again.
        dialog.findViewById(R.id.btUpdate).performClick();
        AppSession.settle(3000);
        assertEquals(1, ((KeyShopRegisterView) dialog).selectedLevels.size());
        // Status 2, level 871 and amount 3,000,000 for customer 1003 joined into one string.
        assertEquals("2 871 3000000", row("SELECT KC.STATUS || ' ' || KCL.KS_LEVEL_ID || ' ' || KCL.AMOUNT_LEVEL FROM KS_CUSTOMER KC "
                + "JOIN KS_CUSTOMER_LEVEL KCL ON KCL.KS_CUSTOMER_ID = KC.KS_CUSTOMER_ID WHERE KC.CUSTOMER_ID = 1003"));
    }
}
