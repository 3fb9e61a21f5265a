package com.jalrolix.dmscore.inventory.device;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/**
 * The supervisor's Device menu (gsnpp01, shop NPP10) on the seed's coolers: a customer's cooler
 * reported lost, NV101's lost reports approved and rejected, a delivery contract with its cooler,
 * the coolers of the inventory count counted with a photo; the saves and the photos reach the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EquipmentJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static <T extends View> List<T> rows(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            rows(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The rows of the screen's table, the header left out. */
    private static <T extends View> List<T> rows(Fragment screen, Class<T> type) {
        List<T> found = rows(screen.getView(), type, new ArrayList<T>());
        return found.subList(1, found.size());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment tap(Activity activity, View view) throws Exception {
        AppSession.assertTappable(view);
        view.performClick();
        AppSession.settle(2000);
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** The camera the app started takes its photo into the app's file. */
    private static void takePhoto(Activity activity) throws Exception {
        Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((GlobalBaseActivity) activity).captureFile)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        AppSession.settle(500);
    }

    /** Fills the lost record's required fields, saves it and agrees. */
    private static void saveLostRecord(Fragment form) throws Exception {
        ((EditText) form.getView().findViewById(R.id.edRepresentative)).setText("Minh Anh");
        for (int field : new int[] {R.id.edLostDate, R.id.edRecordStatus, R.id.edRemainPrice}) {
            AppSession.assertTappable(form.getView().findViewById(field));
        }
        ((EditText) form.getView().findViewById(R.id.edLostDate)).setText("10/12/2026");
        ((EditText) form.getView().findViewById(R.id.edEndPSDS)).setText("01/12/2026");
        form.getView().findViewById(R.id.btCreateEquipLostRecord).performClick();
        AppSession.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle(1000);
        assertEquals("the saved record is read only", View.GONE, form.getView().findViewById(R.id.llAction).getVisibility());
    }

    /** The first column of the server's answer to sql, once the app's change has arrived. */
    private static String onServer(File dir, String sql) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        try (Connection c = ServerStore.open(new File(dir, "server.db"))) {
            while (System.currentTimeMillis() < end) {
                try (ResultSet rs = c.createStatement().executeQuery(sql)) {
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
                AppSession.settle(300);
            }
        }
        return null;
    }

    @Test
    public void supervisorDeviceJobs() throws Exception {
        File dir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(dir);
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            // a phone whose storage is mounted (the camera's photos are kept there)
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

            // Report lost: the customers holding coolers, KH1001's cooler, its lost record saved
            Fragment screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_REPORT_LOST);
            List<LostEquipmentCustomerRow> customers = rows(screen, LostEquipmentCustomerRow.class);
            assertEquals(2, customers.size());
            assertEquals("KH1001 - Minh Anh Grocery", text(customers.get(0), R.id.tvCustomer));
            screen = tap(activity, customers.get(0).findViewById(R.id.llvisitCus));
            List<ReportLostRow> devices = rows(screen, ReportLostRow.class);
            assertEquals(1, devices.size());
            assertEquals("Cooler 300L", text(devices.get(0), R.id.tvGroupDV));
            screen = tap(activity, devices.get(0).findViewById(R.id.ivReportLost));
            assertEquals("TB15101", text(screen.getView(), R.id.edDeviceCode));
            // a photo from the camera attached to the record
            screen.getView().findViewById(R.id.btCapturePicture).performClick();
            AppSession.settle(300);
            takePhoto(activity);
            saveLostRecord(screen);
            assertEquals("Minh Anh", onServer(dir, "SELECT REPRESENTOR FROM EQUIP_LOST_RECORD WHERE EQUIP_ID = 15101"));
            assertEquals("3", onServer(dir, "SELECT TRADE_STATUS FROM EQUIPMENT WHERE EQUIP_ID = 15101"));

            // Approve lost report: NV101's report of KH1002's cooler, approved with a lost record
            screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_APPROVE_LOST_REPORT);
            List<ApproveLostReportRow> reports = rows(screen, ApproveLostReportRow.class);
            assertEquals(2, reports.size());
            assertEquals("NV101 - Nguyen Van An", text(reports.get(0), R.id.tvStaff));
            screen = tap(activity, reports.get(0).findViewById(R.id.llCreateLostReport));
            assertEquals("TB15102", text(screen.getView(), R.id.edDeviceCode));
            saveLostRecord(screen);
            assertEquals("1", onServer(dir, "SELECT RECORD_STATUS FROM EQUIP_LOST_MOBILE_REC WHERE EQUIP_LOST_MOBILE_REC_ID = 15301"
                    + " AND RECORD_STATUS <> 0"));
            assertEquals("KH1002", onServer(dir, "SELECT STOCK_CODE FROM EQUIP_LOST_RECORD WHERE EQUIP_ID = 15102"));
            // and its report of KH1001's cooler rejected
            screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_APPROVE_LOST_REPORT);
            reports = rows(screen, ApproveLostReportRow.class);
            assertEquals("KH1001 - Minh Anh Grocery", text(reports.get(0), R.id.tvCustomerName));
            AppSession.assertTappable(reports.get(0).findViewById(R.id.llCancel));
            reports.get(0).findViewById(R.id.llCancel).performClick();
            AppSession.settle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("2", onServer(dir, "SELECT RECORD_STATUS FROM EQUIP_LOST_MOBILE_REC WHERE EQUIP_LOST_MOBILE_REC_ID = 15302"
                    + " AND RECORD_STATUS <> 0"));

            // Manage delivery contract: KH1003's contract and the cooler it delivers
            screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_MANAGE_DELIVERY_CONTRACT);
            List<DeliveryContractRow> contracts = rows(screen, DeliveryContractRow.class);
            assertEquals(1, contracts.size());
            assertEquals("HD-15201", text(contracts.get(0), R.id.tvContractNumber));
            screen = tap(activity, contracts.get(0).findViewById(R.id.llContractDetail));
            List<DeliveryEquipmentRow> delivered = rows(screen, DeliveryEquipmentRow.class);
            assertEquals(1, delivered.size());
            assertEquals("TB15103", text(delivered.get(0), R.id.tvDeviceCode));
            assertEquals("Cool Company", text(delivered.get(0), R.id.tvEquipDistributor));

            // Inventory device: the open count's customers, KH1002's cooler to count
            // the supervisor stands at KH1002
            AppSession.standAt(21.0320, 105.8490);
            screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_INVENTORY_DEVICE);
            List<CustomerInventoryRow> counted = rows(screen, CustomerInventoryRow.class);
            assertEquals(2, counted.size());
            assertEquals("T2,T3,T4,T5,T6,T7,CN", text(counted.get(1), R.id.tvPath));
            // a count that allows 100 m and KH1001 380 m off (as a server reports them): closing the
            // too-far warning reloads the list of the chosen count
            ((CustomerInventoryListFragment) screen).model.setValue(100);
            ((CustomerInventoryListFragment) screen).model.getItems().get(0).distance = 380;
            tap(activity, counted.get(0).findViewById(R.id.llvisitCus));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.settle(2000);
            counted = rows(screen, CustomerInventoryRow.class);
            assertEquals(2, counted.size());
            screen = tap(activity, counted.get(1).findViewById(R.id.llvisitCus));
            assertEquals("KH1002 - Phuong Mini Mart", text(screen.getView(), R.id.tvCustomerName));
            List<InventoryDeviceRow2> coolers = rows(screen, InventoryDeviceRow2.class);
            assertEquals(1, coolers.size());
            assertEquals("TB15102", text(coolers.get(0), R.id.tvCodeDV));
            // its photo from the camera, then the count saved and sent
            AppSession.assertTappable(coolers.get(0).findViewById(R.id.ivCapture));
            coolers.get(0).findViewById(R.id.ivCapture).performClick();
            AppSession.settle(300);
            takePhoto(activity);
            AppSession.assertTappable(screen.getView().findViewById(R.id.btSave));
            screen.getView().findViewById(R.id.btSave).performClick();
            AppSession.settle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.settle(1000);
            assertEquals("1002", onServer(dir, "SELECT OBJECT_STOCK_ID FROM EQUIP_STATISTIC_REC_DTL"
                    + " WHERE EQUIP_STATISTIC_RECORD_ID = 15401 AND OBJECT_ID = 15102"));
            // the sync's next run (the user active, its timer come round) sends the record's and the
            // count's photos (403) to the server
            activity.onUserInteraction();
            TransactionProcessManager.getSyncManager().restartSync(TransactionProcessManager.MODE_NORMAL);
            assertEquals("0,7", onServer(dir, "SELECT GROUP_CONCAT(OBJECT_TYPE) FROM (SELECT OBJECT_TYPE FROM SRV_MEDIA"
                    + " WHERE FILE_SIZE > 0 ORDER BY OBJECT_TYPE) HAVING COUNT(*) = 2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void inventoryWithoutADistributorShowsNoCustomers() throws Exception {
        File dir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(dir);
        try {
            // the server knows no shop type of the distributor level
            try (Connection c = ServerStore.open(new File(dir, "server.db"))) {
                c.createStatement().executeUpdate("UPDATE SHOP_TYPE SET STATUS = 0 WHERE SPECIFIC_TYPE = 1");
            }
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_INVENTORY_DEVICE);
            // its list empty, with the message that says so
            assertEquals(0, rows(screen, CustomerInventoryRow.class).size());
            assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.tvNoResult).getVisibility());
            // a search there, with no shop to search in, leaves it so
            tap(activity, screen.getView().findViewById(R.id.btSearch));
            assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.tvNoResult).getVisibility());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theSecondShopsNextPageAfterACustomersCount() throws Exception {
        File dir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(dir);
        try {
            // the supervisor's NPP10 holds a second distributor, NPP11, with eleven customers on
            // NV101's route (on no day of the week) that each hold a cooler: two pages of the count
            try (Connection c = ServerStore.open(new File(dir, "server.db"))) {
                c.createStatement().executeUpdate("UPDATE SHOP SET PARENT_SHOP_ID = '10' WHERE SHOP_ID = '11'");
                for (int id = 54101; id <= 54111; id++) {
                    c.createStatement().executeUpdate("INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, SHORT_CODE,"
                            + " CUSTOMER_NAME, NAME_TEXT, ADDRESS, LAT, LNG, SHOP_ID, CHANNEL_TYPE_ID, STATUS) VALUES (" + id
                            + ", 'KH" + id + "', '" + id + "', 'Store " + id + "', 'store " + id + "', '1 Xuan Thuy', 21.0362,"
                            + " 105.7906, 11, 1, 1)");
                    c.createStatement().executeUpdate("INSERT INTO ROUTING_CUSTOMER (ROUTING_CUSTOMER_ID, ROUTING_ID,"
                            + " CUSTOMER_ID, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY, WEEK1, WEEK2, WEEK3,"
                            + " WEEK4, START_DATE, STATUS) VALUES (" + id + ", 501, " + id + ", 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1,"
                            + " '2026-01-01', 1)");
                    c.createStatement().executeUpdate("INSERT INTO EQUIPMENT (EQUIP_ID, CODE, SERIAL, EQUIP_GROUP_ID,"
                            + " EQUIP_PROVIDER_ID, STOCK_TYPE, STOCK_ID, STOCK_CODE, HEALTH_STATUS, USAGE_STATUS, TRADE_STATUS,"
                            + " STATUS) VALUES (" + id + ", 'TB" + id + "', 'SR" + id + "', 15011, 15021, 2, " + id + ", 'KH" + id
                            + "', 'Good', 3, 0, 1)");
                }
            }
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment screen = AppSession.choose(activity, R.string.TEXT_MENU_DEVICE, R.string.TEXT_INVENTORY_DEVICE);
            // NPP11 chosen: the first page of its customers
            ((android.widget.Spinner) screen.getView().findViewById(R.id.spShop)).setSelection(1);
            AppSession.settle(2000);
            List<CustomerInventoryRow> counted = rows(screen, CustomerInventoryRow.class);
            assertEquals(10, counted.size());
            assertEquals("KH54101 - Store 54101", text(counted.get(0), R.id.tvCustomer));
            // the count of its first customer opened, then left with back (its Cancel leaves it)
            tap(activity, counted.get(0).findViewById(R.id.llvisitCus));
            activity.onBackPressed();
            AppSession.settle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppSession.settle(2000);
            screen = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
            assertEquals(1, ((android.widget.Spinner) screen.getView().findViewById(R.id.spShop)).getSelectedItemPosition());
            // its second page holds NPP11's eleventh customer
            tap(activity, ((ViewGroup) ((ViewGroup) screen.getView().findViewById(R.id.glPaging)).getChildAt(0)).getChildAt(1));
            counted = rows(screen, CustomerInventoryRow.class);
            assertEquals(1, counted.size());
            assertEquals("KH54111 - Store 54111", text(counted.get(0), R.id.tvCustomer));
            // the screen is taken down, so its receiver, still on the second shop, hears no later test's broadcast
            activity.getFragmentManager().beginTransaction().remove(screen).commitNow();
        } finally {
            server.stop();
        }
    }
}
