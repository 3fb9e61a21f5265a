/*
 * Drives the sales app in Robolectric against a stub server kept in a temporary folder. Each test
 * starts the server, logs in as a sales person, opens screens through AppSession.choose and taps
 * rows, then checks which fragment holds the detail container and what text it shows. The helpers
 * detail, tap, last and texts all read the fragment now in R.id.fragDetail of the activity kept in
 * the sales field, so they only work once a test has logged in. The looper is paused, so each
 * action is followed by AppSession.settle with a wait in milliseconds before the screen is read.
 * The server is stopped in a finally block, even when an assertion fails.
 */
package com.jalrolix.dmscore.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.jalrolix.dmscore.album.AlbumDetailFragment;
import com.jalrolix.dmscore.album.FullImageFragment;
import com.jalrolix.dmscore.document.ui.DisplayPromotionListFragment;
import com.jalrolix.dmscore.document.ui.RouteFragment;
import com.jalrolix.dmscore.feature.sale.screen.SaleDisplayProgramFragment;
import com.jalrolix.dmscore.product.introduce.ProductIntroduceFragment;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.main.AppSession;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.sale.statistic.SalesReportsTest;
import com.jalrolix.kirin.R;
import com.jalrolix.stubserver.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The sales person's catalogue and images: the promotion list and its programme, the display
 * programmes its menu bar opens, a customer's album and a photo, the image search's programme
 * filter and a found photo, and a product's detail.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CatalogueTest {

    /**
     * Gives each test a fresh directory for the stub server's files, so one test's data never
     * reaches the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by each test's login and read by detail(), last() and texts(), so those helpers need a
     * login first.
     */
    private Activity sales;

    @Test
    public void catalogueScreensOpenTheirRows() throws Exception {
        // The server's files go in a new "server" folder, so each test starts from the stub
        // server's own seed.
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            // Logs in as nvbh01 and opens the activity that the rest of the test drives.
            sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            Fragment promotions = AppSession.choose(sales, R.string.TEXT_CATEGORY, R.string.TEXT_MENU_CTKM);
            assertTrue(texts(), texts().contains("KM12001 | Buy 10 milk get 1L free |"));
            // tap takes the last tvPromotionCode in the list, so the RouteFragment that replaces
            // the list shows KM12002 rather than KM12001.
            tap(R.id.tvPromotionCode);
            assertEquals(RouteFragment.class, detail().getClass());
            assertTrue(texts(), texts().contains("KM12002 | Programme name short: Yoghurt 10 % off"));

            // The detail now holds the RouteFragment, so the promotion list is chosen again to
            // reach its menu bar.
            promotions = AppSession.choose(sales, R.string.TEXT_CATEGORY, R.string.TEXT_MENU_CTKM);
            // Matches the menu item by its shown title, read from the same string resource, rather
            // than by its position in the bar.
            for (MenuBarItem item : SalesReportsTest.views(((BaseFragment) promotions).menuBar, MenuBarItem.class)) {
                if (sales.getString(R.string.TEXT_HEADER_MENU_CTTB).equals(item.titleView.getText().toString())) {
                    item.performClick();
                    AppSession.settle(2000);
                }
            }
            assertEquals(DisplayPromotionListFragment.class, detail().getClass());
            tap(R.id.tvDisplayPromotionCode);
            assertEquals(SaleDisplayProgramFragment.class, detail().getClass());
            assertTrue(texts(), texts().contains("KS802 |"));

            // KH1001's album holds its shelf photo of today
            AppSession.choose(sales, R.string.TEXT_MENU_SALES, R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW);
            // Taps the last customer's photo count, which opens that customer's album in the
            // detail.
            tap(R.id.tvImageNumber);
            assertEquals(AlbumDetailFragment.class, detail().getClass());
            assertTrue(texts(), texts().contains("1002 | Phuong Mini Mart |"));
            // gvImageView is an AdapterView, so tap clicks its first item through performItemClick
            // instead of performClick.
            tap(R.id.gvImageView);
            assertEquals(FullImageFragment.class, detail().getClass());

            AppSession.choose(sales, R.string.TEXT_CATEGORY, R.string.TEXT_SEARCH_IMAGE);
            // the programme filter offers the shelf photo's programme besides "All"
            assertEquals(2, ((AdapterView<?>) last(R.id.spPrograme)).getCount());
            ((android.widget.Spinner) last(R.id.spPrograme)).setSelection(1);
            // Lets the spinner's new selection be handled before the search reads it.
            AppSession.settle(500);
            // Searching fills gvImageUserAlbumView, and its first photo then opens with the
            // customer's code and name.
            tap(R.id.btSearch);
            tap(R.id.gvImageUserAlbumView);
            assertTrue(texts(), texts().contains("1001 - Minh Anh Grocery"));

            AppSession.choose(sales, R.string.TEXT_CATEGORY, R.string.TEXT_PRODUCT);
            tap(R.id.tvProductCode);
            assertEquals(ProductIntroduceFragment.class, detail().getClass());
            assertTrue(texts(), texts().contains("SP2005 - Soy milk 200ml"));
            // with its picture
            assertEquals(1, ((com.jalrolix.dmscore.view.control.HorizontalListView) last(R.id.glCategoryView)).getAdapter().getCount());
            // the user chooses the picture in the list; it shows in imgViewFull
            View picture = ((android.view.ViewGroup) ((android.view.ViewGroup) last(R.id.glCategoryView)).getChildAt(0)).getChildAt(0);
            // Checks the cell with AppSession.assertTappable before clicking it, so the click
            // stands for something a user could do.
            AppSession.assertTappable(picture);
            picture.performClick();
            android.widget.ImageView full = (android.widget.ImageView) last(R.id.imgViewFull);
            // the picture comes from the server in the background: wait for it, up to 30 s
            for (int i = 0; i < 60 && full.getDrawable() == null; i++) AppSession.settle(500);
            AppSession.assertTappable(full);
            // the server's picture (stubs/documents/product-2005.jpg, 64 x 48)
            assertEquals(64, ((android.graphics.drawable.BitmapDrawable) full.getDrawable()).getBitmap().getWidth());
            // and in the list's own cell, also in the background
            for (int i = 0; i < 60 && ((android.widget.ImageView) last(R.id.imgViewMedia)).getDrawable() == null; i++) AppSession.settle(500);
            // The cell is looked up again after the wait, because last() returns whatever view
            // carries that id at the moment it is called.
            android.widget.ImageView cell = (android.widget.ImageView) last(R.id.imgViewMedia);
            assertTrue("the list's cell stays blank", cell.getDrawable() != null);
            assertEquals(64, ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
        } finally {
            // Stops the server in finally, so a failed assertion doesn't leave it running for the
            // next test.
            server.stop();
        }
    }

    @Test
    public void imageSearchAppendsItsNextPage() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            // 23 more shelf photos of KH1001 today: with the two of the seed, a page of 20 and one of 5
            for (int i = 0; i < 23; i++) {
                // Writes straight into the app's local database through SqlUtils. The url is a
                // bound parameter, so each row gets its own name (shelf-extra-0.jpg to
                // shelf-extra-22.jpg), and datetime('now', 'localtime') stamps every row as
                // today's.
                com.jalrolix.dmscore.db.dao.SqlUtils.getInstance().getDatabase().execSQL("INSERT INTO MEDIA_ITEM (OBJECT_ID,"
                        + " OBJECT_TYPE, MEDIA_TYPE, DISPLAY_PROGRAM_ID, url, SHOP_ID, STAFF_ID, STATUS, CREATE_DATE)"
                        + " VALUES (1001, 4, 0, 861, ?, 10, 101, 1, datetime('now', 'localtime'))",
                        new Object[] { "shelf-extra-" + i + ".jpg" });
            }
            AppSession.choose(sales, R.string.TEXT_CATEGORY, R.string.TEXT_SEARCH_IMAGE);
            // Searches with the screen's default filters, which take in the new rows.
            tap(R.id.btSearch);
            android.widget.GridView grid = (android.widget.GridView) last(R.id.gvImageUserAlbumView);
            // Only the first page is loaded: 20 of the 25 photos.
            assertEquals(20, grid.getCount());
            // scrolling to the last photo loaded brings the next page below it
            grid.setSelection(19);
            // The longer wait gives the next page time to load and reach the grid.
            AppSession.settle(4000);
            // Reads the grid again through last(), and expects the 20 loaded plus the 5 of the
            // second page.
            assertEquals(25, ((android.widget.GridView) last(R.id.gvImageUserAlbumView)).getCount());
        } finally {
            server.stop();
        }
    }

    /**
     * Every helper below starts from this fragment, and choose and tap both replace it.
     */
    private Fragment detail() {
        return sales.getFragmentManager().findFragmentById(R.id.fragDetail);
    }

    /** Taps the last view shown with this id (a table's last row), as a user does. */
    private void tap(int id) throws Exception {
        // For an AdapterView, clicks its first child at position 0. Any other view gets a plain
        // click. Either way it waits 2 s afterwards so the next screen can settle.
        View view = last(id);
        if (view instanceof AdapterView) {
            ((AdapterView<?>) view).performItemClick(((AdapterView<?>) view).getChildAt(0), 0, 0);
        } else {
            view.performClick();
        }
        AppSession.settle(2000);
    }

    private View last(int id) {
        View found = null;
        // Walks every view under the detail's root and keeps overwriting found with each match, so
        // the last match in SalesReportsTest.views order wins.
        for (View view : SalesReportsTest.views(detail().getView(), View.class)) {
            found = view.getId() == id ? view : found;
        }
        // On a miss, the message names the id's resource entry and dumps the screen's texts, so
        // the failure shows what was on screen instead.
        assertTrue("no view " + sales.getResources().getResourceEntryName(id) + " in " + texts(), found != null);
        return found;
    }

    /**
     * Collects the detail's shown texts through SalesReportsTest.texts. The result is used both
     * for the contains checks and as each assertion's failure message.
     */
    private String texts() {
        StringBuilder out = new StringBuilder();
        SalesReportsTest.texts(detail().getView(), out);
        return out.toString();
    }
}
