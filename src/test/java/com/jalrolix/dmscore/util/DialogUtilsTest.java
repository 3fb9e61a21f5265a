/*
 * Tests DialogUtils from the outside: confirm and notify dialogs shown over a bare Robolectric
 * activity, and the quantity helpers that turn order text into packages and units. Screen stands
 * in for the caller's listener and only records what a dialog reports. Each button press is
 * followed by idling the main looper, so callbacks posted there run before the assertions read the
 * recorded fields.
 */
package com.jalrolix.dmscore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.jalrolix.dmscore.listener.ItemClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** A confirm dialog hands the chosen button's action and the dialog's data back to the screen. */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    /**
     * Keeps only the latest callback; action starts at -1 so a test can tell "never called" apart
     * from a real action 0.
     */
    static class Screen implements ItemClickListener {
        int action = -1;
        Object data;

        @Override
        public void onItemAction(int action, View view, Object data) {
            this.action = action;
            this.data = data;
        }
    }

    @Test
    public void buttonsSendTheirActionsToTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen screen = new Screen();
        Object customer = new Object();

        // Positive button carries action 5 and negative carries 6, so the recorded number shows
        // which button fired, and assertSame proves the data handed back is the same instance that
        // was passed in.
        AlertDialog dialog = DialogUtils.showConfirmDialog(screen, activity, "Delete?", "Yes", 5, "No", 6, customer);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Without idling, a callback posted to the main looper would not have run yet and
        // screen.action would still be -1.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, screen.action);
        assertSame(customer, screen.data);

        // A fresh dialog reports to the same Screen, so the 5 expected next must overwrite the 6
        // left by the first press.
        dialog = DialogUtils.showConfirmDialog(screen, activity, "Delete?", "Yes", 5, "No", 6, customer);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, screen.action);
    }

    @Test
    public void closingTheScreensDialogsDismissesThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = DialogUtils.showNotifyDialog(new Screen(), activity, "Saved", "Close", 0, null, false);
        // Dismissal is asked for per activity, not per dialog, so the test keeps no other handle
        // for closing it.
        DialogUtils.dismissDialogs(activity);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void quantityTextInPackagesAndUnits() {
        // order rows: "2/3" of a product with 12 units a package is 27 units
        DialogUtils.ConvertResult r = DialogUtils.convertQuantity("2/3", 12);
        assertEquals(27, r.total);
        assertEquals(27, DialogUtils.parseQuantity("27", 12));
        // Plain "27" with no slash is read as units: 27 / 12 gives 2 whole packages, with 3 units
        // left over.
        assertEquals(2, DialogUtils.convertQuantity("27", 12).packageQuantity);
        // Malformed text yields 0 rather than an exception.
        assertEquals(0, DialogUtils.parseQuantity("x/", 12));
        // Reverse of the first case: 27 units with 12 per package gives "2/3".
        assertEquals("2/3", DialogUtils.formatQuantity(27, 12));
    }
}
