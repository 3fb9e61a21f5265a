/*
 * Checks under Robolectric that a TrackingCabinetStaffRow, once bound with a position and an item,
 * shows the position, customer code and remaining count as text. It also checks that the customer
 * name gets the closed-store background for an item with two checks left and not for one with none
 * left.
 */
package com.jalrolix.dmscore.view.tbhv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A customer of the regional head's cabinet tracking list: unfinished customers stand out. */
@RunWith(RobolectricTestRunner.class)
public class TrackingCabinetStaffRowTest {

    /**
     * This is true only for a plain colour drawable whose colour equals the closed-store colour
     * resource, so any other drawable, or a null background, counts as not marked.
     */
    private static boolean isClosedColor(Activity activity, Drawable background) {
        return background instanceof ColorDrawable
                && ((ColorDrawable) background).getColor() == activity.getColor(R.color.COLOR_VISIT_STORE_CLOSED);
    }

    /**
     * Builds an item out of a plan of three, so done and remaining add up to the plan: remaining 2
     * gives doneCount "1", and remaining 0 gives "3".
     */
    private static CabinetStaffResponse.TrackingCabinetStaffItem item(int remaining) {
        CabinetStaffResponse.TrackingCabinetStaffItem item = new CabinetStaffResponse.TrackingCabinetStaffItem();
        item.customerCode = "KH01";
        item.customerName = "Shop One";
        item.planCount = "3";
        item.doneCount = String.valueOf(3 - remaining);
        item.remainingCount = remaining;
        return item;
    }

    @Test
    public void aCustomerWithCheckingsLeftIsMarkedAndADoneOneIsNot() {
        // A fully set-up activity gives the rows a real context for their views and for resolving
        // the colour resource.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TrackingCabinetStaffRow open = new TrackingCabinetStaffRow(activity);
        open.bind(11, item(2));
        assertEquals("11", open.sttText.getText().toString());
        assertEquals("KH01", open.customerCodeText.getText().toString());
        assertEquals("2", open.remainingText.getText().toString());
        assertTrue(isClosedColor(activity, open.customerNameText.getBackground()));

        TrackingCabinetStaffRow done = new TrackingCabinetStaffRow(activity);
        done.bind(12, item(0));
        assertFalse(isClosedColor(activity, done.customerNameText.getBackground()));
    }
}
