package com.jalrolix.dmscore.view.tbhv;

import static com.jalrolix.dmscore.view.tbhv.RegionHeadMenuTest.find;
import static com.jalrolix.dmscore.view.tbhv.RegionHeadMenuTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.tbhv.attendance.AttendanceListFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressDayDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressMonthNppDetailFragment;
import com.jalrolix.dmscore.view.tbhv.tracking.Tbhv475Fragment;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Activity activity;

    @Before
    public void login() throws Exception {
        server = AppSession.startServer(tmp.newFolder("server"));
        activity = AppSession.open(AppSession.login(AppSession.openLogin(), "tbhv01", "Region123", false));
    }

    @After
    public void stopServer() {
        server.stop();
    }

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

        Fragment month = tap(AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_HEADER_MENU_REPORT_MONTH),
                R.id.tvNameNPP, "NPP10");
        assertEquals(ProgressMonthNppDetailFragment.class, month.getClass());
        assertTrue(shows(month.getView(), "Nguyen Van An"));

        Fragment attendance = tap(AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_TIMEKEEPING),
                R.id.tvNPP, "Distributor Hoan Kiem");
        assertEquals(AttendanceListFragment.class, attendance.getClass());
        assertTrue(shows(attendance.getView(), "NV101"));

        Fragment route = tap(AppSession.choose(activity, R.string.TEXT_MENU_MONITORING, R.string.TEXT_MENU_ON_ROUTE),
                R.id.tvNPP, "Distributor Hoan Kiem");
        assertEquals(Tbhv475Fragment.class, route.getClass());
        assertTrue(shows(route.getView(), "Tran Thi Binh - Distributor Hoan Kiem"));
    }

    @Test
    public void anOfficeDocumentDownloadsFromTheServerAndOpens() throws Exception {
        Fragment documents = AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_OFFICE_DOCUMENT);
        assertTrue(shows(documents.getView(), "Display season circular"));
        tap(documents, R.id.tvDocumentCode, "CV16041");
        AppSession.settle(2000);

        android.content.Intent view = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        java.io.File file = new java.io.File(view.getData().getPath());
        assertEquals(new java.io.File("stubs/documents/circular-16041").length(), file.length());
    }
}
