/*
 * Walks the app by synthetic touches on a 360 x 740 dp screen with native graphics, so layout
 * gives real sizes and positions. Every screen reached goes through check: the login form, the
 * shop choice dialog, the role screen and each screen the menu opens. check walks the view tree
 * and records in faults every control a finger could not hit. tap refuses to touch a control that
 * fails the same test, which reach, inside and topmost decide. Faults are gathered across all
 * screens and asserted at the end, so a single run lists every miss.
 */
package com.jalrolix.dmscore.view.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app on a phone of 360 x 740 dp, walked by touch from the login form through the
 * supervisor's shop choice and every entry of the role menu: each control that a screen shows has
 * a size, lies inside the window (or inside something that scrolls) and takes the touch at its
 * centre.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    /**
     * JUnit makes a new instance for each test, so this list starts empty. check adds one line per
     * unreachable control, giving the screen, the view and the reason.
     */
    private final List<String> faults = new ArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void supervisorReachesEveryMenuEntryByTouch() throws Exception {
        LoginView login = AppSession.openLogin();
        check("login", login.getWindow().getDecorView());
        type((EditText) login.findViewById(R.id.edUserName), "gsnpp01");
        type((EditText) login.findViewById(R.id.edPassword), "Super123");
        tap(login.findViewById(R.id.btLogin));
        Intent next = null;
        // Polls against the wall clock for up to 30 seconds. Each pass lets the app run 200 ms,
        // looks for a started activity and, while there is none, for the shop choice dialog.
        for (long end = System.currentTimeMillis() + 30000; next == null && System.currentTimeMillis() < end; ) {
            AppSession.settle(200);
            next = shadowOf(login).getNextStartedActivity();
            Dialog choice = ShadowDialog.getLatestDialog();
            List<ShopManageRow> rows = new ArrayList<ShopManageRow>();
            if (choice != null && choice.isShowing()) {
                AppSession.collectRows(choice.getWindow().getDecorView(), rows);
            }
            // the first row is the header
            if (next == null && rows.size() > 1) {
                check("shop choice", choice.getWindow().getDecorView());
                tap(rows.get(1));
            }
        }
        assertNotNull("no screen after login", next);
        Activity activity = AppSession.open(next);
        check("main", activity.getWindow().getDecorView());

        ExpandableListView menu = (ExpandableListView) activity.findViewById(R.id.elvRoleMenu);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        int entries = 0;
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            List<MenuItem> children = ((MenuItem) adapter.getGroup(g)).getChildren();
            for (int c = 0; children != null && c < children.size(); c++) {
                // This is checked before every child rather than once per group, so a group that
                // has closed again is reopened before its next entry is tapped.
                if (!menu.isGroupExpanded(g)) {
                    tapRow(menu, ExpandableListView.getPackedPositionForGroup(g));
                }
                tapRow(menu, ExpandableListView.getPackedPositionForChild(g, c));
                AppSession.settle(1500);
                check(children.get(c).getTitle(), activity.getWindow().getDecorView());
                entries++;
            }
        }
        // More than 20 entries must be reached, so a walk that stopped early fails here even when
        // no faults were recorded.
        assertTrue("only " + entries + " menu entries", entries > 20);
        assertTrue(faults.size() + " controls out of a finger's reach:\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** Scrolls the menu to the row, as a finger's swipe would, and taps it. */
    private void tapRow(ExpandableListView menu, long packed) throws Exception {
        // getFlatListPosition turns the packed position into a row index in the list as it is
        // currently expanded. For example, if group 0 is expanded with 3 children, group 1 sits at
        // flat position 4.
        int flat = menu.getFlatListPosition(packed);
        menu.setSelectionFromTop(flat, 0);
        frame();
        // A list holds child views only for the rows on screen, indexed from the first visible
        // one, so the flat position is shifted by getFirstVisiblePosition.
        tap(menu.getChildAt(flat - menu.getFirstVisiblePosition()));
        AppSession.settle(300);
    }

    private void type(EditText field, String text) throws Exception {
        tap(field);
        // Gaining focus shows the field answers a finger. The text is then set directly, not typed
        // key by key.
        assertTrue(name(field) + " takes no focus from a touch", field.hasFocus());
        field.setText(text);
    }

    /** A finger's touch at the centre of the view, given to its window. */
    private void tap(View view) throws Exception {
        frame();
        String reach = reach(view);
        assertTrue(name(view) + " " + reach, reach == null);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Coordinates are in window pixels because the events go to the root view. A view at
        // 40,300 that is 200 x 48 is touched at 140,324.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // A down and an up at the same point make a tap. Both events are recycled once they have
        // been dispatched.
        view.getRootView().dispatchTouchEvent(down);
        view.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        // a list takes its tap once the pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Lets a frame pass, so that the window lays out what the app changed. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private void check(String screen, View root) {
        frame();
        check(screen, root, false, false);
    }

    private void check(String screen, View view, boolean scrolls, boolean across) {
        // A view that is invisible or gone is skipped together with its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The flags only ever switch on further down the tree. Below a ScrollView or a list,
        // vertical position stops counting; below a HorizontalScrollView or a class whose name
        // contains Pager, horizontal position stops counting.
        scrolls |= view instanceof ScrollView || view instanceof AbsListView;
        across |= view instanceof HorizontalScrollView || view.getClass().getName().contains("Pager");
        boolean control = view.hasOnClickListeners() || view instanceof EditText || view instanceof Spinner
                || view instanceof CompoundButton || view instanceof Button;
        // a container with nothing in it whose tap only hides the keyboard
        boolean empty = view instanceof ViewGroup && !(view instanceof Spinner) && ((ViewGroup) view).getChildCount() == 0;
        if (control && !empty) {
            // A zero-sized view goes to reach, which reports its size, for example "is 0 x 48 px".
            // Inside scrolling containers only the non-scrolling directions are tested against the
            // window, since a finger could scroll to the rest. Everywhere else reach also tests
            // whether the view is shown and whether something covers it.
            String reach = view.getWidth() == 0 || view.getHeight() == 0 ? reach(view) : scrolls || across ? inside(view, scrolls, across) : reach(view);
            if (reach != null) {
                faults.add(screen + ": " + name(view) + " " + reach);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(screen, ((ViewGroup) view).getChildAt(i), scrolls, across);
            }
        }
    }

    /** Why a finger misses the view's centre, or null. */
    private static String reach(View view) {
        if (!view.isShown()) {
            return "is not shown";
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return "is " + view.getWidth() + " x " + view.getHeight() + " px";
        }
        String outside = inside(view, false, false);
        if (outside != null) {
            return outside;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View top = topmost(view.getRootView(), at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2);
        // Accepts the touch when the hit view is the control itself or lies inside it.
        for (View p = top; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == view) {
                return null;
            }
        }
        // Also accepts it when the hit view is an ancestor of the control, such as a clickable row
        // holding it. Any other hit is a view drawn over the control.
        for (View p = view; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == top) {
                return null;
            }
        }
        return "is covered by " + name(top);
    }

    /** Whether the view's centre lies in its window, in the directions that do not scroll. */
    private static String inside(View view, boolean scrolls, boolean across) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        int x = at[0] + view.getWidth() / 2;
        int y = at[1] + view.getHeight() / 2;
        // In a window 360 wide and 740 high, a view at 0,720 that is 48 high has its centre at y
        // 744. It is reported unless it sits inside something that scrolls vertically.
        if ((!across && (x < 0 || x >= root.getWidth())) || (!scrolls && (y < 0 || y >= root.getHeight()))) {
            return "lies off the screen at " + at[0] + "," + at[1];
        }
        return null;
    }

    /** The last-drawn shown view at the window point that takes touches. */
    private static View topmost(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth()
                || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, the order in which a ViewGroup draws by
            // default, so the one drawn on top wins.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = topmost(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        // A view that takes no clicks returns null even when it covers the point, so its parent
        // goes on to earlier children and then to itself. A plain layout drawn over a control
        // therefore does not count as covering it.
        return view.isClickable() || view.hasOnClickListeners() ? view : null;
    }

    private static String name(View view) {
        String id = "-";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : id;
        } catch (android.content.res.Resources.NotFoundException e) {
            // an id that the code made
        }
        return view.getClass().getSimpleName() + " " + id;
    }
}
