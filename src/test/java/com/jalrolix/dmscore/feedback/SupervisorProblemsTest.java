/*
 * Exercises the supervisor gsnpp01's problem screens against a stub server, checking both the
 * app's screens and the server's own database. query reads the first column of the first row from
 * the server's server.db through ServerStore. await polls query while the app sends its data in
 * the background. press clicks a button in the latest dialog by its text. find, shown and texts
 * come from SupervisorMonitoringTest, and every UI step is followed by AppSession.settle because
 * the looper is paused.
 */
package com.jalrolix.dmscore.feedback;

import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.find;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.shown;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalrolix.dmscore.view.main.AppSession;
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
import java.util.List;

/**
 * gsnpp01's problems: a problem posted to NV101 (its staff picked in the staff picker) is saved,
 * sent and listed; the problem NV101 reported done is given back to redo from its detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorProblemsTest {

    /**
     * Each test gets its own folder, so the server's database starts from its seed every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns null when the query finds no row. The connection and result set are closed on every
     * call, so repeated polling leaves nothing open.
     */
    private static String query(File serverDir, String sql) throws Exception {
        try (Connection c = ServerStore.open(new File(serverDir, "server.db"));
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /**
     * Tries up to 20 times with 500 ms between tries, about 10 s, and stops as soon as the value
     * matches. A missing row gives null, which never equals the expected value, so polling
     * continues. The final read is returned so that assertEquals shows the actual value on a
     * timeout.
     */
    private static String await(File serverDir, String sql, String expected) throws Exception {
        for (int i = 0; i < 20 && !expected.equals(query(serverDir, sql)); i++) {
            AppSession.settle(500);
        }
        return query(serverDir, sql);
    }

    /** Presses the shown dialog's button of this text. */
    private static void press(Activity activity, int text) {
        // Only the most recently shown dialog is searched; an older dialog still open would be
        // missed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Button b : find(dialog.getWindow().getDecorView(), Button.class, new ArrayList<Button>())) {
            // Compares with the text of the string resource, clicks the first match and returns.
            if (activity.getString(text).equals(b.getText().toString())) {
                b.performClick();
                return;
            }
        }
        // No matching button: the error lists the dialog's texts to show what it offered.
        throw new AssertionError("no " + activity.getString(text) + " in " + texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void problemPostedAndGivenBack() throws Exception {
        // The folder is kept in a variable because await reads the server's database from it.
        File serverDir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(serverDir);
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment list = AppSession.choose(activity, R.string.TEXT_PROBLEMS_MANAGE, R.string.TEXT_TAKE_PROBLEM);
            AppSession.assertTappable(list.getView().findViewById(R.id.btAddNote));
            list.getView().findViewById(R.id.btAddNote).performClick();
            // shown returns the fragment now displayed, which after the click is the posting
            // screen.
            Fragment post = shown(activity);
            assertEquals(PostFeedbackFragment.class, post.getClass());

            // a touch on the staff field opens the shop's staff (request 334): NV101 is chosen
            View staffField = post.getView().findViewById(R.id.edStaff);
            // Sends a down and up touch at (5, 5), 50 ms apart, rather than calling performClick,
            // since the touch is what opens the picker.
            long t = SystemClock.uptimeMillis();
            staffField.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
            staffField.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            AppSession.settle(2000);
            View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The bars around NV101 keep the match from hitting a longer code such as NV1010. Only
            // matching rows have their cbChoose box ticked.
            for (StaffFeedbackRow row : find(picker, StaffFeedbackRow.class, new ArrayList<StaffFeedbackRow>())) {
                if (texts(row).contains("|NV101|")) {
                    row.findViewById(R.id.cbChoose).performClick();
                }
            }
            // btChoose confirms the ticked staff and writes the chosen name into the field.
            picker.findViewById(R.id.btChoose).performClick();
            AppSession.settle(500);
            assertEquals("Nguyen Van An", ((EditText) staffField).getText().toString());

            ((EditText) post.getView().findViewById(R.id.etContent)).setText("Refill the yoghurt shelf");
            post.getView().findViewById(R.id.btFeedBack).performClick();
            AppSession.settle(500);
            // Sending first asks for confirmation; agreeing is what makes the app post the
            // problem.
            press(activity, R.string.TEXT_BUTTON_AGREE);
            // Joins the assigned staff id and the result into one string, so a single polled value
            // shows the problem reached the server assigned to staff 101 with result 0.
            assertEquals("101 0", await(serverDir, "SELECT FS.STAFF_ID || ' ' || FS.RESULT FROM FEEDBACK F JOIN FEEDBACK_STAFF FS"
                    + " ON FS.FEEDBACK_ID = F.FEEDBACK_ID WHERE F.CONTENT = 'Refill the yoghurt shelf'", "101 0"));
            // Once the post is done, the screen shown is the follow-up list again.
            list = shown(activity);
            assertEquals(SupervisorFollowProblemFragment.class, list.getClass());
            // listed with its type's name (the post writes the type's code)
            assertTrue(texts(list.getView()), texts(list.getView()).contains("|Stock|Refill the yoghurt shelf|"));

            // the problem NV101 reported done, given back from its detail: result 0, returned once
            FollowProblemRow done = null;
            // Keeps the last row whose texts contain "|Clean the cooler|". It stays null if no row
            // matches.
            for (FollowProblemRow row : find(list.getView(), FollowProblemRow.class, new ArrayList<FollowProblemRow>())) {
                done = texts(row).contains("|Clean the cooler|") ? row : done;
            }
            // A click on the staff code opens the problem's detail dialog, and
            // btNewFollowProblemDetail in it gives the problem back.
            done.findViewById(R.id.tvStaffCode).performClick();
            AppSession.settle(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.btNewFollowProblemDetail).performClick();
            AppSession.settle(500);
            press(activity, R.string.TEXT_BUTTON_AGREE);
            // The server's FEEDBACK_STAFF row 14082 must end with result 0 and NUM_RETURN 1.
            assertEquals("0 1", await(serverDir, "SELECT RESULT || ' ' || NUM_RETURN FROM FEEDBACK_STAFF WHERE FEEDBACK_STAFF_ID = 14082", "0 1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSearchShowsTheProblemsOnce() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            // The screen is built and placed in fragDetail directly, not through the menu, so the
            // test can reach its tableView field.
            SupervisorProblemFragment screen = SupervisorProblemFragment.newInstance(new Bundle());
            activity.getFragmentManager().beginTransaction().replace(R.id.fragDetail, screen).commit();
            AppSession.settle(1000);
            // the two problems gsnpp01 posted, once, and once again after a search
            assertEquals(2, screen.tableView.getRows().size());
            screen.getView().findViewById(R.id.btSearch).performClick();
            AppSession.settle(1000);
            // Still 2 after the search: rows added on top of the first listing would give 4.
            assertEquals(2, screen.tableView.getRows().size());
        } finally {
            server.stop();
        }
    }
}
