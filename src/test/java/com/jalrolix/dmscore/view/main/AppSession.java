/*
 * Shared helpers for the app-level tests: they start the seeded server and drive the app through
 * its own screens the way a user would. A test typically calls startServer, then login on a fresh
 * LoginView, then open on the returned Intent, then choose to reach a menu entry. Background work
 * inside the app is waited for with settle, which runs the paused main looper in 50 ms steps until
 * the given time has passed. Finders such as rowOf and choose fail with an AssertionError naming
 * what they did see, not with a null.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the server stand-in on the app's port (8086, app-server.example in stubs/hosts) and
 * the login screen used as a user uses it. The app's own classes do the rest.
 */
public final class AppSession {

    /**
     * Only static helpers; the class is never instantiated.
     */
    private AppSession() {
    }

    /** A server with the seed data, its files in dir. */
    public static StubServer startServer(File dir) throws Exception {
        // Schema from the app's assets and seed data from the stubs folder, with the database
        // files kept in dir.
        StubServer server = new StubServer(new ServerStore(dir, new File("src/main/assets/schema.sql"),
                new File("stubs/server-data.sql")));
        // Must be the port the app connects to, or every login falls back to the offline path.
        server.start(8086);
        return server;
    }

    /** The launcher screen, as the manifest names it. */
    public static LoginView openLogin() {
        return openLoginController().get();
    }

    public static ActivityController<LoginView> openLoginController() {
        // androidx's FileProvider keeps each authority's folders in a static cache: each test's app has its own
        try {
            // Reflection clears FileProvider's private static cache, since each test gets a new
            // application object that the cached entries do not belong to.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Uses the manifest's launcher intent, so whatever activity the app declares as its start
        // screen is the one that opens.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LoginView.class, launch).setup();
    }

    /** Types the user and password, presses login and returns the activity the app starts, or null. */
    public static Intent login(LoginView login, String user, String password, boolean offline) throws Exception {
        ((EditText) login.findViewById(R.id.edUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        ((CheckBox) login.findViewById(R.id.cbOffline)).setChecked(offline);
        ((Button) login.findViewById(R.id.btLogin)).performClick();
        // Polls for up to 30 seconds; it returns null if no activity has started by then.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            settle(200);
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            // Called on each pass, so a role or shop chooser that appears late is still answered.
            chooseFirstRow();
        }
        return null;
    }

    /** A user with several roles or shops is asked to choose: the first one is taken. */
    private static void chooseFirstRow() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<ShopManageRow> rows = new ArrayList<>();
            collectRows(dialog.getWindow().getDecorView(), rows);
            // the first row is the header
            if (rows.size() > 1) {
                // Index 1 is the first real row, because index 0 is the header.
                rows.get(1).performClick();
            }
        }
    }

    /**
     * Depth-first, so rows are collected in on-screen order, the order chooseFirstRow relies on.
     */
    static void collectRows(View view, List<ShopManageRow> rows) {
        if (view instanceof ShopManageRow) {
            rows.add((ShopManageRow) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectRows(group.getChildAt(i), rows);
            }
        }
    }

    /** Builds the activity the app started, as the phone would. */
    public static Activity open(Intent intent) throws Exception {
        // The activity class is read from the intent's component name, so any screen the app
        // starts can be built.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Gives the new screen's startup loads time to post their results before the test reads
        // it.
        settle(1000);
        return activity;
    }

    /**
     * Taps the role menu's group titled group (unless it is open), then its entry titled entry, as a
     * user does, and gives the screen shown in the detail frame.
     */
    public static Fragment choose(Activity activity, int group, int entry) throws Exception {
        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            MenuItem item = (MenuItem) adapter.getGroup(g);
            // The inner loop only runs for the group whose title matches, so other groups are
            // passed over.
            for (int c = 0; activity.getString(group).equals(item.getTitle()) && c < item.getChildren().size(); c++) {
                if (activity.getString(entry).equals(item.getChildren().get(c).getTitle())) {
                    // An already open group would close if tapped again, so only a closed group is
                    // tapped.
                    if (!menu.isGroupExpanded(g)) {
                        menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)),
                                adapter.getGroupId(g));
                        settle(300);
                        assertTrue(item.getTitle() + " does not open", menu.isGroupExpanded(g));
                    }
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)),
                            adapter.getChildId(g, c));
                    // Longer wait, because opening an entry swaps the detail fragment and starts
                    // its data load.
                    settle(2000);
                    // Returns whatever fragment is in the detail frame at that moment; it is null
                    // if none is there yet.
                    return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
                }
            }
        }
        // Thrown when no group and entry pair matches, naming both titles.
        throw new AssertionError("no entry " + activity.getString(entry) + " in " + activity.getString(group));
    }

    /** Runs the main looper, giving the app's background threads time to post their results. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while loop, so the looper is idled at least once even when millis is 0.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping between idles lets the app's background threads post their results to the
            // main looper.
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    /** Checks that a finger can reach the view before a test taps it: shown, with a width and a height above 0. */
    public static void assertTappable(View view) {
        assertTrue(view + " is not shown", view.isShown());
        // A view of 0 by 0 can still report itself as shown, so its size is checked separately.
        assertTrue(view + " is " + view.getWidth() + " x " + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
    }

    /** The phone's position, as its GPS reports it. */
    public static void standAt(double lat, double lng) {
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        // A fresh timestamp and 5 m accuracy, so the fix reads as current and precise.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** The table's row whose cell shows text. */
    public static com.jalrolix.dmscore.view.control.table.TableRowView rowOf(com.jalrolix.dmscore.view.control.table.DMSTableView table,
            int cell, String text) {
        // Collects every cell's text, or "-" for a row without that cell, to use in the failure
        // message.
        StringBuilder shown = new StringBuilder();
        for (com.jalrolix.dmscore.view.control.table.TableRowView r : table.getRows()) {
            android.widget.TextView view = (android.widget.TextView) r.findViewById(cell);
            if (view != null && text.equals(view.getText().toString())) {
                return r;
            }
            // Gives the first row whose cell text matches exactly, case included.
            shown.append(view == null ? "-" : view.getText()).append(';');
        }
        throw new AssertionError("no row " + text + " in " + shown);
    }
}
