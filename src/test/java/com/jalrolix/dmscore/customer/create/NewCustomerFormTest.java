/*
 * Drives the sales person's new-customer form end to end against a stub server whose database file
 * is opened directly afterwards to read what was sent. fillForm opens the form from the
 * customer-new list and fills the name, three spinners, a map position and a camera photo through
 * pick and the shadow dialogs and activity. Each test then saves, confirms and waits, and checks
 * the server's CUSTOMER row. The steps must run in this order, and each one waits, because the
 * looper is paused and dialogs appear only after the app's posted work runs.
 */
package com.jalrolix.dmscore.customer.create;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;
import com.jalrolix.vtmsdk.geometry.LatLng;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;

/** The sales person's new customer: the form's lists from the seed, a position on the map, a photo, saved, sent and listed. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class NewCustomerFormTest {

    /**
     * A new folder for each test, so the second test's server database never holds the first
     * test's customer.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void newCustomerIsSavedSentAndListed() throws Exception {
        // The folder is kept in a variable because the asserts later open server.db inside it.
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            Fragment list = AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_MENU_ADD_CUSTOMER_NEW);
            // Returns the form already filled but not yet saved. Both tests rely on this to add
            // their own fields before saving.
            NewCustomerFragment form = fillForm(sales, list, "Lan Anh Store");

            // Checked before the click, since performClick alone would also fire on a view a user
            // could not reach.
            AppSession.assertTappable(form.getView().findViewById(R.id.btSave));
            form.getView().findViewById(R.id.btSave).performClick();
            AppSession.settle(500);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.settle(5000);
            // the success message: close; the list, opened again, reads the new customer
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppSession.settle(3000);
            // Choosing the menu again rebuilds the list, so the table below holds the saved
            // customer, not the rows read before saving.
            list = AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_MENU_ADD_CUSTOMER_NEW);
            AppSession.settle(2000);
            DMSTableView table = (DMSTableView) list.getView().findViewById(R.id.tbNewCustomer);
            // beside the seed's customer waiting for approval (14061)
            assertEquals(2, table.getRows().size());

            // The columns are joined into one string so a single assert checks them all at once.
            // The WHERE clause leaves out the seed's customer 14061 so only the new row matches.
            try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
                    ResultSet rs = c.createStatement().executeQuery("SELECT CUSTOMER_NAME || ':' || CHANNEL_TYPE_ID || ':' || AREA_ID"
                            + " || ':' || STATUS || ':' || ADDRESS FROM CUSTOMER WHERE CREATE_USER_ID = 101 AND CUSTOMER_ID <> 14061")) {
                rs.next();
                // The address is built from the three place picks in fillForm, from the smallest
                // place to the largest.
                assertEquals("Lan Anh Store:2:12522:2:Da Kao, District 1, Ho Chi Minh City", rs.getString(1));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Shares the form filling with the first test, but it changes a field after fillForm returns
     * and checks only the stored birthday.
     */
    @Test
    public void newCustomerWithABirthDateIsSaved() throws Exception {
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            Activity sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            Fragment list = AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_MENU_ADD_CUSTOMER_NEW);
            NewCustomerFragment form = fillForm(sales, list, "Hoa Mai Store");
            // the owner's birth date, long past
            ((EditText) form.getView().findViewById(R.id.edBirthDate)).setText("15/05/1990");

            form.getView().findViewById(R.id.btSave).performClick();
            AppSession.settle(500);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.settle(5000);

            try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
                    ResultSet rs = c.createStatement().executeQuery("SELECT CUSTOMER_NAME || ':' || BIRTHDAY FROM CUSTOMER"
                            + " WHERE CREATE_USER_ID = 101 AND CUSTOMER_ID <> 14061")) {
                rs.next();
                // The date is typed as day/month/year and stored on the server as year-month-day.
                assertEquals("Hoa Mai Store:1990-05-15", rs.getString(1));
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Opens the form from the list and fills in what a new customer needs: the name, the type,
     * the area, the position on the map and a photo of the shop from the camera.
     */
    private static NewCustomerFragment fillForm(Activity sales, Fragment list, String name) throws Exception {
        // The create button is checked as reachable before it is clicked, just as a user would
        // need to tap it.
        View create = list.getView().findViewById(R.id.btCreateCustomer);
        AppSession.assertTappable(create);
        create.performClick();
        AppSession.settle(3000);
        NewCustomerFragment form = null;
        // Keeps the last NewCustomerFragment found among the activity's fragments. If none is
        // found, form stays null and the next line fails with a NullPointerException.
        for (Fragment f : sales.getFragmentManager().getFragments()) {
            form = f instanceof NewCustomerFragment ? (NewCustomerFragment) f : form;
        }
        // Checks that these text fields are reachable, including the birth date field that only
        // the second test fills.
        for (int field : new int[] {R.id.edCustomerName, R.id.edStreet, R.id.edHouseNumber, R.id.edBirthDate}) {
            AppSession.assertTappable(form.getView().findViewById(field));
        }
        ((EditText) form.getView().findViewById(R.id.edCustomerName)).setText(name);
        // Each pick checks the label at its position, so a change in the seed's list order fails
        // here and not later at the server check.
        pick(form, R.id.spinnerType, 2, "Mini mart");
        pick(form, R.id.spinnerProvine, 0, "Ho Chi Minh City");
        pick(form, R.id.spinnerDistrict, 0, "District 1");
        pick(form, R.id.spinnerPrecinct, 1, "Da Kao");

        // the position: the map opens, a tap on it, OK
        form.getView().findViewById(R.id.tvMap).performClick();
        AppSession.settle(500);
        EventMapDialog map = (EventMapDialog) ShadowDialog.getLatestDialog();
        AppSession.assertTappable(map.findViewById(R.id.mapView));
        // The map's click callback is called directly with the coordinates, which skips touch
        // handling on the map view.
        map.onMapClick(new LatLng(10.79, 106.70));
        map.findViewById(R.id.btOK).performClick();
        AppSession.settle(500);

        // a photo of the shop from the camera, on a phone whose storage is mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        form.getView().findViewById(R.id.tvCustomerImage).performClick();
        AppSession.settle(500);
        // Chooses the photo kind in the dialog that the image label opened. That choice starts the
        // camera activity for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvImageCTTB).performClick();
        AppSession.settle(500);
        // The activity stores the file the camera should write to. The test writes a small 40×30
        // JPEG there itself.
        File photo = ((GlobalBaseActivity) sales).captureFile;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Hands the started camera intent back to the activity with RESULT_OK and no data, so the
        // app takes the photo from the capture file.
        shadowOf(sales).receiveResult(shadowOf(sales).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        AppSession.settle(500);
        return form;
    }

    /**
     * Selects a position, waits, then compares the selected item with the given label. This only
     * passes when the adapter's items are the label strings themselves.
     */
    private static void pick(Fragment form, int spinner, int position, String name) throws Exception {
        Spinner view = (Spinner) form.getView().findViewById(spinner);
        view.setSelection(position);
        AppSession.settle(1500);
        assertEquals(name, view.getSelectedItem());
    }
}
