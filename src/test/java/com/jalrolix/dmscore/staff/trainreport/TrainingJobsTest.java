/*
 * Walks the supervisor's training work end to end against a StubServer: the plan calendar, the
 * day's customers and a customer review, then the month report and its three evaluations. Each
 * saved value is checked in the server's database file. find collects views of one type
 * depth-first, save fills every input and confirms the save dialog, and onServer polls the server
 * database until the synced row appears. The second test checks that an out-of-range end-of-day
 * mark, typed and then confirmed on back, is not stored in the app's local database.
 */
package com.jalrolix.dmscore.staff.trainreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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
 * The supervisor (gsnpp01) trains NV101 today: the plan's day, the day's customers, a customer's
 * review; the day in the month's report, its start, in-day and end-of-day evaluations. Each save
 * reaches the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TrainingJobsTest {

    /**
     * Each test gets its own server folder, which onServer reads directly.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The search is pre-order and depth-first, so the list follows layout order. The tests' fixed
     * indexes, such as customers.get(1) and days.get(3), depend on that order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Fragment shown(Activity activity) throws Exception {
        // Waits before reading fragDetail so the screen opened by the last tap is in place.
        AppSession.settle(2000);
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** Types value into the screen's inputs, saves and agrees. */
    private static void save(Fragment screen, String value) throws Exception {
        // Every EditText gets the same value, so a screen with several marks saves the same number
        // for each.
        for (EditText input : find(screen.getView(), EditText.class, new ArrayList<EditText>())) {
            input.setText(value);
        }
        AppSession.assertTappable(screen.getView().findViewById(R.id.btSave));
        screen.getView().findViewById(R.id.btSave).performClick();
        // The confirmation dialog needs a moment to appear before its positive button can be
        // tapped.
        AppSession.settle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The longer wait lets the save finish before the caller starts polling the server.
        AppSession.settle(1000);
    }

    /** The first column of the server's answer to sql, once the app's change has arrived. */
    private static String onServer(File dir, String sql) throws Exception {
        // The change reaches the server asynchronously, so the query is retried every 300 ms for
        // up to 20 seconds. If the row never arrives, null is returned and the caller's
        // assertEquals fails.
        long end = System.currentTimeMillis() + 20000;
        try (Connection c = ServerStore.open(new File(dir, "server.db"))) {
            while (System.currentTimeMillis() < end) {
                try (ResultSet rs = c.createStatement().executeQuery(sql)) {
                    // Only the first row's first column counts; an empty result means the change
                    // has not arrived yet.
                    if (rs.next()) {
                        return rs.getString(1);
                    }
                }
                AppSession.settle(300);
            }
        }
        return null;
    }

    /** Taps each day of the plan's calendar, then the training at index of the day's popup. */
    private static Fragment planDay(Activity activity, int index) throws Exception {
        Fragment plan = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_TABLE_PLAN);
        // The Monday-to-Sunday cells of one week row.
        int[] cells = { R.id.llT2, R.id.llT3, R.id.llT4, R.id.llT5, R.id.llT6, R.id.llT7, R.id.llCN };
        // Every cell of every week is tapped, so the test does not need to know today's position.
        // The popup read below is only the latest dialog shown.
        for (TrainingDayRowView week : find(plan.getView(), TrainingDayRowView.class, new ArrayList<TrainingDayRowView>())) {
            for (int cell : cells) {
                AppSession.assertTappable(week.findViewById(cell));
                week.findViewById(cell).performClick();
            }
        }
        AppSession.settle(300);
        View popup = ShadowDialog.getLatestDialog().findViewById(R.id.llButton);
        List<Button> trainings = find(popup, Button.class, new ArrayList<Button>());
        // Today has exactly two trainings, both for NV101, so the button label cannot tell them
        // apart and the index picks one.
        assertEquals(2, trainings.size());
        assertEquals("Nguyen Van An", trainings.get(index).getText().toString());
        trainings.get(index).performClick();
        return shown(activity);
    }

    @Test
    public void supervisorTrainsNV101Today() throws Exception {
        File dir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(dir);
        try {
            // the supervisor stands at KH1001
            AppSession.standAt(21.0340, 105.8520);
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));

            // Plan: today's cell asks which of NV101's two trainings of the day; each opens its customers
            assertEquals(15503, planDay(activity, 0).getArguments().getInt("staffTrainId"));
            Fragment day = planDay(activity, 1);
            assertEquals(StaffTrainResultFragment.class, day.getClass());
            assertEquals(15502, day.getArguments().getInt("staffTrainId"));
            List<TrainResultRowView> customers = find(day.getView(), TrainResultRowView.class, new ArrayList<TrainResultRowView>());
            assertEquals("KH1001", text(customers.get(1), R.id.tvMaKH));

            // the review of KH1001, where the supervisor stands, saved and sent
            customers.get(1).findViewById(R.id.ivCheck).performClick();
            Fragment review = shown(activity);
            assertEquals("Minh Anh Grocery", text(review.getView(), R.id.tvCustomerName));
            ((Spinner) review.getView().findViewById(R.id.spNum)).setSelection(1);
            AppSession.settle(300);
            save(review, "7");
            // The saved value is found by joining the customer's training row for plan detail
            // 15502 and customer 1001 to its result for criterion 15612.
            assertEquals("7", onServer(dir, "SELECT R.VALUE FROM TRAINING_CUSTOMER TC JOIN TRAINING_CUSTOMER_RESULT R"
                    + " ON R.TRAINING_CUSTOMER_ID = TC.TRAINING_CUSTOMER_ID WHERE TC.TRAINING_PLAN_DETAIL_ID = 15502"
                    + " AND TC.CUSTOMER_ID = 1001 AND R.CRITERIA_ID = 15612"));

            // Report month: today's day of NV101 and its evaluations (start of day, in the day, end of day)
            Fragment report = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_MENU_REPORT_MONTH);
            List<TrainingResultRow> days = find(report.getView(), TrainingResultRow.class, new ArrayList<TrainingResultRow>());
            assertEquals("NV101", text(days.get(1), R.id.tvMaNVBH));
            // tvKH shows 2, the number of the day's customers.
            assertEquals("2", text(days.get(1), R.id.tvKH));
            AppSession.assertTappable(days.get(1).findViewById(R.id.ivEvaluation));
            days.get(1).findViewById(R.id.ivEvaluation).performClick();
            Fragment start = shown(activity);
            // The evaluation icon opens the start-of-day rating, whose mark is stored under rate
            // 15601 for plan detail 15502.
            assertEquals(TrainingRateFragment.class, start.getClass());
            save(start, "8");
            assertEquals("8", onServer(dir, "SELECT VALUE FROM TRAINING_STAFF_RESULT WHERE TRAINING_PLAN_DETAIL_ID = 15502"
                    + " AND TRAINING_RATE_ID = 15601"));

            // btInDate moves from the start-of-day screen to the in-day review.
            start.getView().findViewById(R.id.btInDate).performClick();
            Fragment inDay = shown(activity);
            assertTrue("the customers' average of the day", find(inDay.getView(), ReviewRowView.class,
                    new ArrayList<ReviewRowView>()).size() > 1);
            assertEquals("Selling steps", text(find(inDay.getView(), ReviewRowView.class, new ArrayList<ReviewRowView>()).get(1),
                    R.id.tvCriteriaName));
            // The in-day review saves the typed text as a note, which the query finds by its
            // non-null NOTE.
            save(inDay, "Keeps the route");
            assertEquals("Keeps the route", onServer(dir, "SELECT NOTE FROM TRAINING_STAFF_CUST_RESULT"
                    + " WHERE TRAINING_PLAN_DETAIL_ID = 15502 AND NOTE IS NOT NULL"));

            inDay.getView().findViewById(R.id.btEndDate).performClick();
            Fragment end = shown(activity);
            // The end-of-day mark is stored under rate 15603.
            assertEquals(EvaluateStaffEndDateFragment.class, end.getClass());
            save(end, "9");
            assertEquals("9", onServer(dir, "SELECT VALUE FROM TRAINING_STAFF_RESULT WHERE TRAINING_PLAN_DETAIL_ID = 15502"
                    + " AND TRAINING_RATE_ID = 15603"));

            // the staff code of January's day opens that day's customers
            report = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_MENU_REPORT_MONTH);
            days = find(report.getView(), TrainingResultRow.class, new ArrayList<TrainingResultRow>());
            // Row 3 is an earlier day in January. Tapping its staff code opens
            // StaffTrainResultFragment with that day's date as staffTrainDate.
            AppSession.assertTappable(days.get(3).findViewById(R.id.tvMaNVBH));
            days.get(3).findViewById(R.id.tvMaNVBH).performClick();
            day = shown(activity);
            assertEquals("05/01/2026", ((StaffTrainResultFragment) day).getArguments().getString("staffTrainDate"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingTheEndOfDayEvaluationDoesNotSaveAnOutOfRangeMark() throws Exception {
        File dir = tmp.newFolder("server");
        StubServer server = AppSession.startServer(dir);
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment report = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_MENU_REPORT_MONTH);
            List<TrainingResultRow> days = find(report.getView(), TrainingResultRow.class, new ArrayList<TrainingResultRow>());
            days.get(1).findViewById(R.id.ivEvaluation).performClick();
            // btEndDate on the start-of-day screen goes straight to the end of day, without
            // passing through the in-day review.
            shown(activity).getView().findViewById(R.id.btEndDate).performClick();
            Fragment end = shown(activity);
            assertEquals(EvaluateStaffEndDateFragment.class, end.getClass());

            // the day summary is marked 0 to 10; 99 typed, then back and agree to save
            for (EditText input : find(end.getView(), EditText.class, new ArrayList<EditText>())) {
                // Every input gets 99, which is outside the 0-to-10 range.
                input.setText("99");
            }
            // Going back with unsaved input asks whether to save; the positive button below
            // agrees.
            activity.onBackPressed();
            AppSession.settle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppSession.settle(1000);
            // The app's local database is checked rather than the server: no rate 15603 row may
            // hold 99, even after agreeing to save.
            try (android.database.Cursor c = com.jalrolix.dmscore.db.dao.SqlUtils.getInstance().getDatabase().rawQuery(
                    "SELECT COUNT(*) FROM TRAINING_STAFF_RESULT WHERE TRAINING_RATE_ID = 15603 AND VALUE = '99'", null)) {
                c.moveToFirst();
                assertEquals(0, c.getInt(0));
            }
        } finally {
            server.stop();
        }
    }
}
