/*
 * Walks the supervisor's monitoring screens against the stub server's seed and checks what a user
 * would read. Views are found by a pre-order walk that keeps only shown views. Their texts are
 * joined into one pipe-separated string, so each row can be matched with contains or a regular
 * expression. Expected visit counts and minutes depend on whether today is the first of the month.
 * Map markers are tapped with synthetic touch events, and the looper is advanced past the
 * double-tap window.
 */
package com.jalrolix.dmscore.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.report.progress.VisitPlanRowView;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;
import com.jalrolix.vtmsdk.annotations.Marker;
import com.jalrolix.vtmsdk.maps.MapView;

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
 * The supervisor's monitoring menu as gsnpp01 uses it against the server stand-in's seed: the
 * visits on route against the shop's DT_ thresholds, the staff's positions of today on the map
 * with their popup, the route manage table with the staff's information and route map, and the
 * timekeeping table's pager.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorMonitoringTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unlike a plain tree walk, a view is kept only when isShown is true, meaning it and all its
     * ancestors are visible and attached. Hidden rows and collapsed panels are therefore skipped.
     */
    public static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Joins every shown, non-empty text in tree order, each followed by a pipe. A row thus reads
     * as code|count|name|..., with a trailing pipe, which the regexes below rely on.
     */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : find(view, TextView.class, new ArrayList<TextView>())) {
            if (t.getText().length() > 0) {
                sb.append(t.getText()).append('|');
            }
        }
        return sb.toString();
    }

    /** The row view showing text, as the user sees it. */
    static <T extends View> T row(Fragment screen, Class<T> rowType, String text) {
        // Returns the first matching row in tree order. The failure message carries the whole
        // screen's text so a mismatch can be diagnosed.
        for (T r : find(screen.getView(), rowType, new ArrayList<T>())) {
            if (texts(r).contains(text)) {
                return r;
            }
        }
        throw new AssertionError("no row with " + text + " in " + texts(screen.getView()));
    }

    /**
     * After a click that navigates, this lets the looper run and then returns the fragment now in
     * the detail container.
     */
    public static Fragment shown(Activity activity) throws Exception {
        AppSession.settle(2000);
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    static void tap(MapView map, Marker marker) throws Exception {
        // The marker's map position is projected to screen pixels. The touch goes two pixels above
        // that point, and the up event follows the down 50 ms later, in the same spot.
        PointF p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
        // the single tap is confirmed once the double tap's time has passed
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        AppSession.settle(1000);
    }

    /** The route map's customer of code, with the visit of today the map shows for it. */
    static String visitOf(Fragment routeMap, String code) {
        // The route map's own item list is searched by customer code, so the visit time comes from
        // the model rather than from a view.
        for (CustomerListItem c : ((SaleRouteMapFragment) routeMap).routePlan.getItems()) {
            if (code.equals(c.customer.customerCode)) {
                return c.visitStartTime;
            }
        }
        throw new AssertionError("no " + code + " on the route map");
    }

    @Test
    public void monitoringShowsTheStaffOfTheDay() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            String today = DateUtils.getCurrentDate("yyyy-MM-dd");
            // on a month's first day NV101's visit of KH22101 of that day (09:00, 20 minutes) is today's too
            boolean firstDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1;
            // On the first of the month the visited count is 2, because the earlier visit falls on
            // today as well.
            String visited = firstDay ? "2" : "1";

            // on route: NV101 visited KH1002 at 08:15, before the midday and end thresholds
            Fragment onRoute = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_ON_ROUTE);
            View onRouteRow = row(onRoute, VisitPlanRowView.class, "NV101");
            // The three groups each match digits/digits/visited followed by a pipe, so all three
            // threshold columns must end in the visited count.
            assertTrue(texts(onRouteRow), texts(onRouteRow).matches("NV101\\|1\\|Nguyen Van An\\|(\\d+/\\d+/" + visited + "\\|){3}"));
            AppSession.assertTappable(onRouteRow.findViewById(R.id.ivVisitCus));
            onRouteRow.findViewById(R.id.ivVisitCus).performClick();
            // The visit icon opens the route map, where KH1002's visit start must be 08:15 today.
            assertEquals(today + " 08:15:00", visitOf(shown(activity), "KH1002"));

            // view position: NV101's marker, its popup, and from it the route map
            Fragment position = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_VIEW_POSITION);
            // The first shown MapView on the position screen is used, and the seed gives it
            // exactly one marker.
            MapView map = find(position.getView(), MapView.class, new ArrayList<MapView>()).get(0);
            assertEquals(1, map.getMap().getMarkers().size());
            tap(map, map.getMap().getMarkers().get(0));
            // The popup is searched from the window's decor view, not the fragment's view, so it
            // is found wherever it was added in the window.
            StaffMapPopup popup = find(activity.getWindow().getDecorView(), StaffMapPopup.class, new ArrayList<StaffMapPopup>()).get(0);
            assertTrue(texts(popup), texts(popup).contains("Nguyen Van An"));
            // On the first of the month the popup is expected to show 09:00 rather than 08:15.
            assertTrue(texts(popup), texts(popup).contains(today + (firstDay ? " 09:00:00" : " 08:15:00")));
            popup.infoText.performClick();
            assertEquals(today + " 08:15:00", visitOf(shown(activity), "KH1002"));

            // route manage: visited/route customers, on route, short/long visits, minutes
            Fragment manage = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_ROUTE_MANAGE);
            SaleRouteMonitorRow staff = row(manage, SaleRouteMonitorRow.class, "NV101");
            // The minutes column is 25 normally. On the first day the extra 20-minute visit makes
            // it 25 + 20 = 45, and the visited count shows up both before the slash and in the
            // on-route column.
            assertTrue(texts(staff), texts(staff).matches("NV101\\|Nguyen Van An\\|" + visited + "/\\d\\|" + visited + "\\|0/0\\|"
                    + (firstDay ? "45" : "25") + "\\|"));
            staff.staffCodeView.performClick();
            Fragment info = shown(activity);
            assertTrue(info instanceof StaffInfoFragment);
            // the month of NV101's order of yesterday, of NV101's 4 route customers
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            assertTrue(texts(info.getView()), texts(info.getView()).contains(
                    "|Month " + DateUtils.formatDate(yesterday.getTime(), "MM/yyyy") + "|4|"));
            // The route manage screen is chosen again, because the staff info screen replaced it
            // in the detail container.
            manage = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_ROUTE_MANAGE);
            row(manage, SaleRouteMonitorRow.class, "NV101").findViewById(R.id.visitCus).performClick();
            assertEquals(today + " 08:15:00", visitOf(shown(activity), "KH1002"));

            // timekeeping: one page of staff, no pager of "-1" pages
            Fragment timekeeping = AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_TIMEKEEPING);
            assertTrue(texts(timekeeping.getView()), texts(timekeeping.getView()).contains("|1|NV101|Nguyen Van An|"));
            // A pager computed from no pages would show /-1; one page of staff must not produce
            // that text.
            assertFalse(texts(timekeeping.getView()), texts(timekeeping.getView()).contains("/-1"));
        } finally {
            server.stop();
        }
    }
}
