package com.jalrolix.dmscore.view.sale.statistic;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * The sales person's reports opened from the menu show what the app computes from the seed: NV101's
 * KPI figures, focus products, customer sales, ASO plan, key-shop results and orders of today and
 * of the cycle.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SalesReportsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity sales;

    @Test
    public void reportsShowTheSeedsFigures() throws Exception {
        StubServer server = AppSession.startServer(tmp.newFolder("server"));
        try {
            sales = AppSession.open(AppSession.login(AppSession.openLogin(), "nvbh01", "Sales123", false));
            // today's visits 3 of 4 (75%)
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KPI, "Visits | 4 | 3 | 75 |");
            // focus product SP2001: plan 3,360,000, sold 616,000 in the cycle (today's 280,000 and the 1st's 336,000)
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_FOCUS_PRODUCT, "SP2001 | Fresh milk 180ml | Liquid milk | MHTT1 | 3,360,000 | 616,000 |");
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_CUSTOMER_SALE, "1001 | Minh Anh Grocery | 1,000,000 |");
            // the route's total ASO 26 of 45 above the products' rows
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_NVBH_ASO, "45 | 26 | 57.78%");
            shows(R.string.TEXT_SUMMARIZE, R.string.TEXT_REPORT_KEY_SHOP, "KS801 | 1002 | Phuong Mini Mart | 45 Hang Gai | Attain | 500,000 | 500,000");
            // today: 400,000 approved of 460,000 ordered
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_PRE, "Total | 460,000 | 400,000 |");
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_SALE_STATISTICS_IN_DAY_VAL, "SP2003 | Yoghurt 100g | YOG | 48 | 0/30 |");
            shows(R.string.TEXT_STATISTICS, R.string.TEXT_MENU_REPORT_MONTH, "8,640,000 | 796,000 | 736,000 | 7,904,000 | 9.21 | Total");
        } finally {
            server.stop();
        }
    }

    private void shows(int group, int entry, String text) throws Exception {
        StringBuilder shown = new StringBuilder();
        texts(AppSession.choose(sales, group, entry).getView(), shown);
        assertTrue(sales.getString(entry) + " shows " + shown, shown.toString().contains(text));
    }

    /** The texts the view shows, in order, each followed by " | ". */
    public static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            out.append(((TextView) view).getText().toString().trim()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
