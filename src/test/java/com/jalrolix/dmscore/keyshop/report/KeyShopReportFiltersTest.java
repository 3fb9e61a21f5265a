/*
 * Logs the supervisor into a stub server and opens the key shop report from the summary menu. It
 * checks that the filter reply has filled both spinners once the screen has settled.
 */
package com.jalrolix.dmscore.keyshop.report;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.Spinner;

import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The supervisor opens the key shop report from the summary menu: its filter request (594) fills
 * the shop spinner with the distributor and the programme spinner with the key shop programme.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KeyShopReportFiltersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportListsTheShopAndItsProgramme() throws Exception {
        // The server runs in a temporary folder and is stopped in finally even when an assertion
        // fails.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            Activity activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment report = AppSession.choose(activity, R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KEY_SHOP);
            // Checking the class first makes a wrong menu target fail clearly instead of as a
            // missing view.
            assertEquals(ReportKeyShopFragment.class, report.getClass());
            View view = report.getView();
            // The shop spinner's current selection is compared, so the distributor must be the
            // item picked by default.
            assertEquals("NPP10 - Distributor Hoan Kiem", ((Spinner) view.findViewById(R.id.spShop)).getSelectedItem());
            // The programme is read at position 1 rather than from the selection, so it must be
            // the second entry of the adapter.
            assertEquals("KS801 - Key shop milk shelf", ((Spinner) view.findViewById(R.id.spPrograme)).getItemAtPosition(1));
        } finally {
            server.stop();
        }
    }
}
