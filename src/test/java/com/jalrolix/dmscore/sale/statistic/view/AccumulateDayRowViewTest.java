/*
 * Binds AccumulateDayRowView to one AddressRecord.Summary inside a bare Robolectric activity,
 * using bindRow for a product line and bindTotal for the total line. The summary's stored
 * remainder (55) differs from plan minus approved (60), so each test shows which of the two values
 * the row displays.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jalrolix.dmscore.model.report.AddressRecord;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The month-to-date report's rows: a product's line and the total line under them. */
@RunWith(RobolectricTestRunner.class)
public class AccumulateDayRowViewTest {

    /**
     * Plan 100 minus approved 40 gives 60, which differs from the stored remainder of 55.
     */
    private static AddressRecord.Summary summary() {
        AddressRecord.Summary s = new AddressRecord.Summary();
        s.productCode = "P01";
        s.productName = "Milk";
        s.industry = "A";
        s.planAmount = 100;
        s.approvedAmount = 40;
        s.remainAmount = 55;
        return s;
    }

    @Test
    public void aProductLineShowsTheStoredRemainder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // false builds the product-line variant; the total test passes true.
        AccumulateDayRowView row = new AccumulateDayRowView(activity, false);
        // The first argument is the position shown in the stt cell.
        row.bindRow(2, summary(), false);
        assertEquals("2", row.sttText.getText().toString());
        assertEquals("P01", row.productCodeText.getText().toString());
        assertEquals("55", row.remainText.getText().toString());
    }

    @Test
    public void theTotalLineWorksOutPlanMinusApprovedAndIsCaptioned() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AccumulateDayRowView row = new AccumulateDayRowView(activity, true);
        // bindTotal ignores remainAmount and computes 100 - 40 = 60 itself.
        row.bindTotal(summary());
        assertEquals("60", row.remainText.getText().toString());
        // the label cells merge into one caption, written in the middle one
        assertEquals(StringUtils.getString(R.string.TEXT_TOTAL), row.productCodeText.getText().toString());
        // the quantity cells keep the totals
        assertEquals("0", row.planAmountText.getText().toString());
    }
}
