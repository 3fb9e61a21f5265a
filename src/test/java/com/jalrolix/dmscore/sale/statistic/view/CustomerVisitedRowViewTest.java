/*
 * Builds one CustomerVisitedRowView from a visit to a fixed customer, then checks the shown text
 * and the colour of the duration cell. bind varies only the start and end date-times, which drive
 * the duration. The start time shown on screen comes from the separate startTime field, so it
 * stays "08:00" whatever the date-times are.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A row of the sales person's visited-customer list: what it shows and which visits it flags. */
@RunWith(RobolectricTestRunner.class)
public class CustomerVisitedRowViewTest {

    /**
     * Each call builds a new activity, so each row is independent.
     */
    private CustomerVisitedRowView bind(String start, String end) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShopPage.VisitedCustomer visit = new ShopPage.VisitedCustomer();
        visit.customer = new Customer();
        visit.customer.customerCode = "C01";
        visit.customer.customerName = "Corner Shop";
        visit.customer.address = "1 Main St";
        visit.startTime = "08:00";
        visit.endTime = "08:10";
        visit.startDateTime = start;
        visit.endDateTime = end;
        CustomerVisitedRowView row = new CustomerVisitedRowView(activity);
        // 3 is the position shown in the stt cell.
        row.bindVisit(visit, 3);
        return row;
    }

    @Test
    public void showsTheCustomerAndItsPlaceInTheList() {
        CustomerVisitedRowView row = bind("2026-12-13 08:00:00", "2026-12-13 08:10:00");
        assertEquals("3", row.sttText.getText().toString());
        // The code and the name are joined with " - ".
        assertEquals("C01 - Corner Shop", row.customerText.getText().toString());
        assertEquals("1 Main St", row.addressText.getText().toString());
        assertEquals("08:00", row.startTimeText.getText().toString());
    }

    @Test
    public void visitsShorterThanTwoOrLongerThanThirtyMinutesAreRed() {
        int red = ColorUtils.getColor(R.color.RED);
        // Ten minutes lies inside the range, while one minute is under two and thirty-one minutes
        // is over thirty.
        assertNotEquals(red, bind("2026-12-13 08:00:00", "2026-12-13 08:10:00").durationText.getCurrentTextColor());
        assertEquals(red, bind("2026-12-13 08:00:00", "2026-12-13 08:01:00").durationText.getCurrentTextColor());
        assertEquals(red, bind("2026-12-13 08:00:00", "2026-12-13 08:31:00").durationText.getCurrentTextColor());
        // exactly thirty minutes passes; thirty minutes and some seconds does not
        assertNotEquals(red, bind("2026-12-13 08:00:00", "2026-12-13 08:30:00").durationText.getCurrentTextColor());
        // Five seconds past thirty minutes already turns red, so the check counts seconds rather
        // than whole minutes.
        assertEquals(red, bind("2026-12-13 08:00:00", "2026-12-13 08:30:05").durationText.getCurrentTextColor());
    }
}
