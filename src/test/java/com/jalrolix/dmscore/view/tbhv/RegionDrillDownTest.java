/*
 * Tests the regional head's drill-downs under Robolectric against a StubServer in a temporary
 * folder. Each test logs in as the head, opens a menu entry with AppSession.choose and taps views
 * found by id and text with RegionHeadMenuTest.find. It then checks which fragment class now fills
 * the detail pane and what that fragment shows. The helpers row, ancestor and menuBarItem walk the
 * view tree; agree presses the positive button of the latest dialog; onServer polls the server's
 * database until a count rises above zero. The training-plan test adds a to-do item and sends the
 * plan, and the supervisor test takes a different path when run on a Sunday.
 */
package com.jalrolix.dmscore.view.tbhv;

import static com.jalrolix.dmscore.view.tbhv.RegionHeadMenuTest.find;
import static com.jalrolix.dmscore.view.tbhv.RegionHeadMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.tbhv.attendance.AttendanceListFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressDayDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressMonthNppDetailFragment;
import com.jalrolix.dmscore.view.tbhv.tracking.TbhvVisitNoticeSupervisorsFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TBHVSupTrainingDateColumn;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TbhvTrainingCustomerFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingNeedToDoFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The regional head (tbhv01) from the login form: the drill-downs of his reports and monitoring screens. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegionDrillDownTest {

    /**
     * A new folder for each test holds the server's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    /**
     * Kept so that onServer can open server.db inside it.
     */
    private java.io.File serverDir;
    private Activity activity;

    @Before
    public void login() throws Exception {
        serverDir = tmp.newFolder("server");
        server = AppSession.startServer(serverDir);
        activity = AppSession.open(AppSession.login(AppSession.openLogin(), "tbhv01", "Region123", false));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Clicks the view in screen that matches the id and text, waits, and returns the detail pane's
     * fragment afterwards; a tap that opens nothing returns the same screen.
     */
    private Fragment tap(Fragment screen, int id, String text) throws Exception {
        find(screen.getView(), id, text).performClick();
        AppSession.settle(2500);
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    @Test
    public void aDistributorRowOpensItsDetail() throws Exception {
        // a distributor (shop type of specific type 1) opens the detail of its staff; a region would open the report again
        Fragment day = tap(AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_HEADER_MENU_REPORT_DATE),
                R.id.tvUnit, "NPP10");
        assertEquals(ProgressDayDetailFragment.class, day.getClass());
        assertTrue(shows(find(day.getView(), R.id.tbCusList, null), "Nguyen Van An"));

        Fragment monthReport = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_HEADER_MENU_REPORT_MONTH);
        // its total row sums the distributors' rows
        assertTrue(shows(row(monthReport.getView(), activity.getString(R.string.TEXT_HEADER_TABLE_RESULT_TOTAL)), "50,000,000"));
        Fragment month = tap(monthReport, R.id.tvNameNPP, "NPP10");
        assertEquals(ProgressMonthNppDetailFragment.class, month.getClass());
        assertTrue(shows(month.getView(), "Nguyen Van An"));

        // Timekeeping and on-route monitoring both drill down from the same distributor cell.
        Fragment attendance = tap(AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_TIMEKEEPING),
                R.id.tvNPP, "Distributor Hoan Kiem");
        assertEquals(AttendanceListFragment.class, attendance.getClass());
        assertTrue(shows(attendance.getView(), "NV101"));

        Fragment route = tap(AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_ON_ROUTE),
                R.id.tvNPP, "Distributor Hoan Kiem");
        assertEquals(TbhvVisitNoticeSupervisorsFragment.class, route.getClass());
        assertTrue(shows(route.getView(), "Tran Thi Binh - Distributor Hoan Kiem"));
    }

    @Test
    public void anOfficeDocumentDownloadsFromTheServerAndOpens() throws Exception {
        Fragment documents = AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_OFFICE_DOCUMENT);
        assertTrue(shows(documents.getView(), "Display season circular"));
        // searching again lists the circular once, not again below it
        documents.getView().findViewById(R.id.btDocumentSearch).performClick();
        AppSession.settle(1500);
        assertEquals(1, ((DMSTableView) documents.getView().findViewById(R.id.tbDocumentList)).getRowCount());
        // The extra settle gives the download time to finish before the opened intent is read.
        tap(documents, R.id.tvDocumentCode, "CV16041");
        AppSession.settle(2000);

        // The document opens with an ACTION_VIEW intent whose path is the downloaded file, and its
        // length must equal that of the file in stubs/documents.
        android.content.Intent view = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        java.io.File file = new java.io.File(view.getData().getPath());
        assertEquals(new java.io.File("stubs/documents/circular-16041").length(), file.length());
    }

    /** The report row (ProgressMonthRowView) showing text. */
    private static View row(View view, String text) {
        // Depth-first search in child order; returns the first ProgressMonthRowView showing the
        // text, or null when none does.
        if (view instanceof com.jalrolix.dmscore.view.tbhv.report.ProgressMonthRowView && shows(view, text)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Climbs parents until one is of the given type; the caller must pass a view that has such an
     * ancestor.
     */
    private static View ancestor(View view, Class<?> type) {
        while (!type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * The same depth-first search as row(), for MenuBarItem views showing the title.
     */
    private static View menuBarItem(View view, String title) {
        if (view instanceof com.jalrolix.dmscore.view.control.MenuBarItem && shows(view, title)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = menuBarItem(((android.view.ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * android.R.id.button1 is the positive button of a framework AlertDialog, so this presses OK
     * on the latest dialog.
     */
    private void agree() throws Exception {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), android.R.id.button1, null).performClick();
        AppSession.settle(2500);
    }

    /** The stand-in's count for sql, waiting up to 20 s for it to come above 0. */
    private int onServer(String sql) throws Exception {
        // Polls every 300 ms over one connection until the count is non-zero or 20 s have passed;
        // returns 0 on timeout, which makes the caller's assertEquals(1, …) fail.
        int count = 0;
        long end = System.currentTimeMillis() + 20000;
        try (java.sql.Connection c = com.jalrolix.stubserver.ServerStore.open(new java.io.File(serverDir, "server.db"))) {
            while (count == 0 && System.currentTimeMillis() < end) {
                AppSession.settle(300);
                try (java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
                    count = rs.getInt(1);
                }
            }
        }
        return count;
    }

    @Test
    public void aTrainingPlanDayOpensItsCustomersAndItsThingsToDoAreSavedAndSent() throws Exception {
        // today's plan of the head's area below the distributor: NV161 of GS162 at KV16100, which the
        // menu bar's month item (387) opens too
        AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN_NEW, R.string.TEXT_HEADER_TABLE_PLAN);
        // The menu bar's month item opens the plan's customer list directly.
        menuBarItem(activity.getWindow().getDecorView(), activity.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH)).performClick();
        AppSession.settle(2500);
        assertTrue(shows(find(activity.getFragmentManager().findFragmentById(R.id.fragDetail).getView(), R.id.tbCusList, null),
                "Bao Ngoc Grocery"));
        Fragment plan = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN_NEW, R.string.TEXT_HEADER_TABLE_PLAN);
        // The name cell's enclosing TBHVSupTrainingDateColumn holds the day cell to tap.
        View dayCell = ancestor(find(plan.getView(), R.id.tvName, "Do Van Hai"), TBHVSupTrainingDateColumn.class)
                .findViewById(R.id.rlTrainingDate);
        AppSession.assertTappable(dayCell);
        dayCell.performClick();
        AppSession.settle(2500);
        Fragment customers = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(TbhvTrainingCustomerFragment.class, customers.getClass());
        assertTrue(shows(customers.getView(), "Vu Thi Lan"));
        assertTrue(shows(find(customers.getView(), R.id.tbCusList, null), "Bao Ngoc Grocery"));

        // its things to do (269): a new one saved (381) and the plan sent (384)
        menuBarItem(activity.getWindow().getDecorView(), activity.getString(R.string.TEXT_MENU_NEED_DO_IT)).performClick();
        AppSession.settle(2500);
        Fragment todo = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(TrainingNeedToDoFragment.class, todo.getClass());
        // Add new opens a dialog, and the form fields are read from that dialog's window.
        todo.getView().findViewById(R.id.btnAddNew).performClick();
        AppSession.settle(500);
        View form = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((TextView) form.findViewById(R.id.edProblem)).setText("Slow order taking");
        ((TextView) form.findViewById(R.id.edNeedToDo)).setText("Practise the order steps");
        ((TextView) form.findViewById(R.id.edComplete)).setText("GS162");
        // today's due date is refused and the date picker opens: a day next week is picked
        AppSession.assertTappable(form.findViewById(R.id.btSave));
        // The first Save, with today's due date, is refused and opens a date picker; the picker is
        // set seven days ahead and confirmed.
        form.findViewById(R.id.btSave).performClick();
        AppSession.settle(500);
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DAY_OF_MONTH, 7);
        // Any showing DatePickerDialog gets the new date and is confirmed.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.DatePickerDialog && dialog.isShowing()) {
                ((android.app.DatePickerDialog) dialog).updateDate(due.get(java.util.Calendar.YEAR),
                        due.get(java.util.Calendar.MONTH), due.get(java.util.Calendar.DAY_OF_MONTH));
                ((android.app.DatePickerDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        AppSession.settle(500);
        AppSession.assertTappable(form.findViewById(R.id.btSave));
        // The second Save, with the later date, is accepted, and agree confirms it.
        form.findViewById(R.id.btSave).performClick();
        AppSession.settle(500);
        agree();
        // The issue must reach the server, which onServer waits for, under plan 16151.
        assertEquals(1, onServer("SELECT COUNT(*) FROM SUP_TRAINING_ISSUE WHERE SUP_TRAINING_PLAN_ID = 16151"
                + " AND ISSUE = 'Slow order taking'"));
        assertTrue(shows(todo.getView(), "Practise the order steps"));

        // Sending the plan must set IS_SEND to 1 on the server.
        todo.getView().findViewById(R.id.btnSend).performClick();
        AppSession.settle(500);
        agree();
        assertEquals(1, onServer("SELECT COUNT(*) FROM SUP_TRAINING_PLAN WHERE SUP_TRAINING_PLAN_ID = 16151 AND IS_SEND = 1"));
    }

    @Test
    public void aSupervisorsTrainingDayOpensItsCustomersAndItsEvaluation() throws Exception {
        // GS201's training day of today with NV101, which the head plans to attend
        Fragment plan = AppSession.choose(activity, R.string.TEXT_TRAINING_SALEMAN, R.string.TEXT_HEADER_TABLE_PLAN);
        java.util.Calendar today = java.util.Calendar.getInstance();
        // On a Sunday the plan shows a separate Sunday cell, so the test checks that cell and
        // returns early.
        if (today.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY) {
            // a Sunday has its own cell: it shows the head's plan of the day with NV101 and a tap on it opens nothing
            View sunday = (View) find(plan.getView(), R.id.tvNameCN, "Nguyen Van An").getParent();
            // The Sunday cell's day number must be today's day of the month.
            assertEquals(String.valueOf(today.get(java.util.Calendar.DAY_OF_MONTH)),
                    ((TextView) sunday.findViewById(R.id.tvDayCN)).getText().toString());
            AppSession.assertTappable(sunday.findViewById(R.id.rlCN));
            sunday.findViewById(R.id.rlCN).performClick();
            AppSession.settle(1500);
            // The tap must leave the plan fragment in the detail pane.
            assertEquals(plan, activity.getFragmentManager().findFragmentById(R.id.fragDetail));
            return;
        }
        // On other days, tapping the supervisor's name opens that day's supervision screen.
        find(plan.getView(), R.id.tvName, "Tran Thi Binh").performClick();
        AppSession.settle(2500);
        Fragment day = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(TbhvTrainingSupervisionFragment.class, day.getClass());
        assertTrue(shows(day.getView(), "Nguyen Van An"));
        assertTrue(shows(find(day.getView(), R.id.tbCusList, null), "Thanh Tam Store"));

        // the head evaluates the day he attends: today's
        assertTrue(day.getView().findViewById(R.id.btEvaluate).isShown());
        // Evaluate is visible only for a day the head attends, and it opens the evaluation
        // fragment.
        day.getView().findViewById(R.id.btEvaluate).performClick();
        AppSession.settle(1500);
        Fragment evaluation = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
        assertEquals(TbhvTrainingEvaluationFragment.class, evaluation.getClass());
        assertTrue(shows(evaluation.getView(), "Nguyen Van An"));
    }
}
