/*
 * Runs one Robolectric session against a stub server that keeps its data in a per-test temporary
 * folder. It logs in as a supervisor and walks from menu choices to screens through the tap
 * helper, checking each fragment's class and the texts it shows. The looper is paused, so each
 * step is followed by AppSession waits. The activity field must be set before detail or tap is
 * called, and the server is stopped in finally whatever the outcome.
 */
package com.jalrolix.dmscore.album2;

import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.find;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.shown;
import static com.jalrolix.dmscore.monitor.SupervisorMonitoringTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.jalrolix.dmscore.album.FullImageFragment;
import com.jalrolix.dmscore.feature.sale.screen.SaleDisplayProgramFragment;
import com.jalrolix.dmscore.product.introduce.DisplayPromotionListFragment;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The supervisor's images and display programmes: the customers' image list with its shop and
 * staff filters (455), a customer's albums (148) and a staff album (152) down to the image viewer,
 * the image search filtered by photo type, and the promotion list's display programmes (39) with a
 * programme's detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SupervisorImageFiltersTest {

    /**
     * JUnit makes a new folder for each test and deletes it afterwards, so every run starts its
     * server from an empty directory.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by the test at login and read by every helper, so the helpers only work after that line.
     */
    private Activity activity;

    /**
     * Reads whichever fragment fills the detail container at the moment it is called, so after any
     * navigation it gives the new screen.
     */
    private Fragment detail() {
        return activity.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** Taps the last shown view with this id (a grid's first cell), as a user does. */
    private Fragment tap(int id) throws Exception {
        // Walks the current detail view's tree in order. The loop then runs backwards, so when an
        // id repeats in a list or grid, the last view found is the one tapped.
        List<View> views = find(detail().getView(), View.class, new ArrayList<View>());
        for (int i = views.size() - 1; i >= 0; i--) {
            if (views.get(i).getId() == id) {
                if (views.get(i) instanceof AdapterView) {
                    AdapterView<?> grid = (AdapterView<?>) views.get(i);
                    // A grid or list is tapped through its item-click path at position 0 with its
                    // first laid-out child, which is how a user's tap on the first cell reaches
                    // the listener.
                    grid.performItemClick(grid.getChildAt(0), 0, 0);
                } else {
                    views.get(i).performClick();
                }
                // Returns the fragment now shown, so callers can check which screen the tap
                // opened.
                return shown(activity);
            }
        }
        // Fails with the id's resource name and all of the screen's texts, which shows what was on
        // screen when the view was missing.
        throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " in " + texts(detail().getView()));
    }

    @Test
    public void imagesAndDisplayProgrammesOpenTheirRows() throws Exception {
        // Started before login so that login and every later request reach it. The finally below
        // stops it even when an assertion fails.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            activity = AppSession.open(AppSession.login(AppSession.openLogin(), "gsnpp01", "Super123", false));
            Fragment screen = AppSession.choose(activity, R.string.TEXT_SELECT_CUSTOMER_NAME,
                    R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
            assertEquals(SupervisorImageListFragment.class, screen.getClass());
            Spinner shops = screen.getView().findViewById(R.id.spShop);
            // The shop spinner already has a shop selected by default, with no pick made by the
            // test.
            assertEquals("NPP10 - Distributor Hoan Kiem", shops.getSelectedItem());
            Spinner staff = screen.getView().findViewById(R.id.spNVBH);
            assertEquals(activity.getString(R.string.TEXT_ALL), staff.getItemAtPosition(0));
            // Position 0 is the "All" entry, so a count above 1 means at least one staff member
            // was loaded for the shop.
            assertTrue(staff.getCount() > 1);

            // KH1002's albums count its store photo of today; its album lists it; the viewer shows it
            Fragment albums = tap(R.id.tvCustomerCode);
            assertEquals(SupervisorAlbumFragment.class, albums.getClass());
            assertTrue(texts(albums.getView()), texts(albums.getView()).contains("|1002|Phuong Mini Mart|"));
            assertTrue(texts(albums.getView()), texts(albums.getView()).contains("|Photo display|1 Photo|"));
            // Only the class is checked here. The next tap works on the album screen this tap
            // opened, because tap always reads the current detail fragment.
            assertEquals(UserAlbumFragment.class, tap(R.id.gvImageUserAlbumView).getClass());
            Fragment viewer = tap(R.id.gvImageView);
            assertEquals(FullImageFragment.class, viewer.getClass());
            assertTrue(texts(viewer.getView()), texts(viewer.getView()).contains("Nguyen Van An"));

            // the image search finds both photos of the last days; narrowed to key shop photos, KH1001's shelf
            AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TEXT_SEARCH_IMAGE);
            tap(R.id.btSearch);
            // Both photos are counted without any filter. The grid's adapter count is read, not
            // its laid-out children.
            assertEquals(2, ((AdapterView<?>) detail().getView().findViewById(R.id.gvImageUserAlbumView)).getCount());
            Spinner types = detail().getView().findViewById(R.id.spTypeImage);
            // The last photo type in the spinner is the one the filtered search expects, and it
            // narrows the result from 2 to 1.
            types.setSelection(types.getCount() - 1);
            // The wait comes between the pick and the search so the spinner's selection is in
            // place before the search button reads it.
            AppSession.settle(500);
            tap(R.id.btSearch);
            assertEquals(1, ((AdapterView<?>) detail().getView().findViewById(R.id.gvImageUserAlbumView)).getCount());
            Fragment found = tap(R.id.gvImageUserAlbumView);
            assertEquals(FullImageFragment.class, found.getClass());
            assertTrue(texts(found.getView()), texts(found.getView()).contains("Nguyen Van An"));

            // the promotion list's menu bar: the key shop programme among the display programmes, its detail
            AppSession.choose(activity, R.string.TEXT_CATEGORY, R.string.TITLE_VIEW_LIST_PROMOTION);
            // The promotion list's screen is reached through a menu-bar entry, not through a view
            // id, so its items are matched by title text.
            ViewGroup bar = ((BaseFragment) detail()).menuBar.menuBar;
            for (int i = 0; i < bar.getChildCount(); i++) {
                View item = bar.getChildAt(i);
                // Every item with this title is clicked. The last click decides which fragment
                // shown() then reports.
                if (item instanceof MenuBarItem && activity.getString(R.string.TEXT_HEADER_MENU_CTTB)
                        .equals(((MenuBarItem) item).titleView.getText().toString())) {
                    ((MenuBarItem) item).titleView.performClick();
                }
            }
            Fragment programmesList = shown(activity);
            assertEquals(DisplayPromotionListFragment.class, programmesList.getClass());
            // Row texts are joined with "|", so the expected row is matched as one substring.
            assertTrue(texts(programmesList.getView()), texts(programmesList.getView()).contains("1|KS801|Key shop milk shelf|0/0|"));
            Fragment programme = tap(R.id.tvDisplayPromotionCode);
            assertEquals(SaleDisplayProgramFragment.class, programme.getClass());
            // The programme detail's text is only checked for the code KS802.
            assertTrue(texts(programme.getView()), texts(programme.getView()).contains("KS802"));
        } finally {
            server.stop();
        }
    }
}
