/*
 * Checks the regional head's training history end to end. It logs in as tbhv01 against a server in
 * a temporary folder, dispatches entry 218 and reads the rows. It then sends action 169 and picks
 * a supervisor to load the list again. The server is stopped in finally, whichever step fails.
 */
package com.jalrolix.dmscore.view.tbhv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * The regional head (tbhv01) opens his training history (the menu's code 218) and request 218 lists
 * the training day of his supervisor GS201 with NV101 at NPP10 from the downloaded database.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TbhvHistoryPlanTrainingTest {

    /**
     * A fresh folder for the server's files on each run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The id must name a TextView in that row, or the cast or the call fails.
     */
    private static String text(TableRow row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historyShowsTheSupervisorsTrainingDay() throws Exception {
        // Started before the try, so a failed start leaves nothing to stop.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            GlobalBaseActivity activity = (GlobalBaseActivity) AppSession.open(
                    AppSession.login(AppSession.openLogin(), "tbhv01", "Region123", false));
            activity.dispatchRequest(new Bundle(), 218, TbhvActionHandler.getInstance());
            // The looper is paused, so the request's work only runs while settling.
            AppSession.settle(1500);
            List<TableRow> rows = ((VinamilkTableView) activity.getFragmentManager().findFragmentById(R.id.fragDetail)
                    .getView().findViewById(R.id.tbCusList)).getRows();

            // the January day and today's two (the seed's), the latest first
            assertEquals(3, rows.size());
            // Listing the latest first puts the oldest day last, at index 2.
            TableRow january = rows.get(2);
            assertEquals("Distributor Hoan Kiem", text(january, R.id.tvTenNPP));
            assertEquals("Nguyen Van An", text(january, R.id.tvTenNVBH));
            assertEquals("05/01/2026", text(january, R.id.tvDate));
            assertEquals("2", text(january, R.id.tvKH));
            assertEquals("1", text(january, R.id.tvPSDS));
            assertEquals("8.5", text(january, R.id.tvPoint));

            // the refresh rebuilds the supervisor list from the reply; picking GS201 there lists his days
            activity.sendBroadcastAction(169, new Bundle());
            AppSession.settle(1500);
            Fragment history = activity.getFragmentManager().findFragmentById(R.id.fragDetail);
            Spinner supervisors = (Spinner) history.getView().findViewById(R.id.spinnerPath);
            // At least two entries must exist, so that position 1 is there before it is selected.
            assertTrue(supervisors.getCount() > 1);
            supervisors.setSelection(1);
            AppSession.settle(1500);
            // Picking GS201 gives the same three days as the first load.
            assertEquals(3, ((VinamilkTableView) history.getView().findViewById(R.id.tbCusList)).getRows().size());
        } finally {
            server.stop();
        }
    }
}
