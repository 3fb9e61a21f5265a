/*
 * Runs request codes through DmsRequestHandler.parseResponse with a ThreadState carrying the code
 * and a Bundle, against customer rows seeded by TestDatabase.create. It also builds NewCustomerRow
 * directly in a Robolectric Activity. list asks for staff 101's customers at shop 10 under a state
 * and a kind filter, and send posts one customer action and returns the response's code. The row
 * tests bind CustomerSearchItem values into the same row more than once, checking that its colour
 * and icons follow the item last bound.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalrolix.dmscore.customer.create.NewCustomerRow;
import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.CustomerSearchItem;
import com.jalrolix.dmscore.model.report.CustomerSearchResult;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sales person's new customer list (request 650 with the Bundle NewCustomerListView builds):
 * the customers they created or asked to reopen that wait for the supervisor, newest first, with
 * the status and kind texts the rows show and the state and kind filters.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffNewCustomerListTest {

    /**
     * Builds the list request with page -1, the total asked for and the given state and kind
     * filters. The reply is unwrapped from the ResponseEvent's model data.
     */
    private static CustomerSearchResult list(int state, int type) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("staffId", "101");
        bundle.putString("shopId", "10");
        bundle.putString("cusName", "");
        bundle.putInt("numItemInPage", 10);
        bundle.putInt("state", state);
        bundle.putInt("page", -1);
        bundle.putBoolean("getTotalPage", true);
        bundle.putInt("action", 0);
        bundle.putInt("type", type);
        ThreadState ts = new ThreadState();
        ts.requestCode = 650;
        ts.data = bundle;
        return (CustomerSearchResult) ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(ts)).getModelData();
    }

    @Test
    public void listsTheStaffsWaitingCustomersWithTheirStatus() throws Exception {
        // Customers 1, 2 and 4 were created by staff 101. Customer 3 was created by another user
        // but acted on by 101. Customer 5 belongs to staff 102.
        TestDatabase.create("1", "10",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, SHOP_ID, STATUS, CREATE_USER_ID,"
                        + " ACTION_USER_ID, CREATE_DATE) VALUES "
                        + "(1, NULL, 'Draft', 'draft', 10, 4, 101, NULL, '2026-12-01'), "
                        + "(2, NULL, 'Refused', 'refused', 10, 3, 101, NULL, '2026-12-02'), "
                        + "(3, 'KH3', 'Reopened', 'reopened', 10, 2, 5, 101, '2026-01-01'), "
                        + "(4, 'KH4', 'Active', 'active', 10, 1, 101, NULL, '2026-12-03'), "
                        + "(5, NULL, 'Other', 'other', 10, 4, 102, NULL, '2026-12-04')");

        // With no filters, three customers are listed and selectedIndex holds 3. Active customer 4
        // and staff 102's customer 5 are left out.
        CustomerSearchResult all = list(0, 0);
        assertEquals(3, all.selectedIndex);
        // Refused comes before Draft because its creation date is newer, and Reopened, with the
        // oldest date, comes last.
        CustomerSearchItem refused = all.items.get(0);
        assertEquals("Refused", refused.customerName);
        assertEquals(StringUtils.getString(R.string.TEXT_REFUSE), refused.statusText);
        assertEquals(StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE), refused.typeText);
        assertTrue(refused.waiting);
        // The draft shows the not-yet-sent text and is not waiting, while the refused customer is
        // waiting.
        assertEquals(StringUtils.getString(R.string.TEXT_NOT_YET_SEND), all.items.get(1).statusText);
        assertFalse(all.items.get(1).waiting);
        CustomerSearchItem reopened = all.items.get(2);
        // The reopened customer has customerType 0 and shows the waiting-for-approval text.
        assertEquals(0, reopened.customerType);
        assertEquals(StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE), reopened.statusText);

        // the spinners' "refused" state (3) and "reopen" kind (position 2)
        assertEquals("Refused", list(3, 0).items.get(0).customerName);
        // Kind position 2 keeps only the reopened customer.
        assertEquals(1, list(0, 2).items.size());
        assertEquals("Reopened", list(0, 2).items.get(0).customerName);
    }

    /**
     * actionUserID is only put when one is given, as the drop request is sent without it. The
     * method returns the ResponseEvent's code.
     */
    private static int send(int code, long customerId, String actionUserId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putLong("cusID", customerId);
        if (actionUserId != null) {
            bundle.putString("actionUserID", actionUserId);
        }
        ThreadState ts = new ThreadState();
        ts.requestCode = code;
        ts.data = bundle;
        return ((ResponseEvent) DmsRequestHandler.getInstance().parseResponse(ts)).getCode();
    }

    /** Reopen asked (637), withdrawn (653), and a draft dropped (426), as the list's icons send them. */
    @Test
    public void reopensWithdrawsAndDrops() throws Exception {
        // Customer 1 is closed and was created by another user; customer 2 is staff 101's draft.
        TestDatabase.create("1", "10",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, SHOP_ID, STATUS, CREATE_USER_ID, CREATE_DATE) VALUES "
                        + "(1, 'KH1', 'Closed', 10, 0, 5, '2026-01-01'), (2, NULL, 'Draft', 10, 3, 101, '2026-12-01')");

        // Asking to reopen customer 1 as staff 101 gives 200, after which it is listed under the
        // reopen kind and waiting.
        assertEquals(200, send(637, 1, "101"));
        CustomerSearchItem reopened = list(0, 2).items.get(0);
        assertEquals("Closed", reopened.customerName);
        assertTrue(reopened.waiting);

        // After the reopen is withdrawn and the draft dropped, nothing is left in the unfiltered
        // list.
        assertEquals(200, send(653, 1, "101"));
        assertEquals(200, send(426, 2, null));
        assertEquals(0, list(0, 0).items.size());
    }

    /** A refused customer of the creating kind is drawn red, at its own height. */
    @Test
    public void aRefusedCustomersRowIsRed() {
        // The row is built with no listener, since this test only checks its drawing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerSearchItem refused = new CustomerSearchItem();
        refused.state = CustomerSearchItem.STATE_REFUSE;
        refused.customerType = CustomerSearchItem.TYPE_CREATE;
        NewCustomerRow row = new NewCustomerRow(activity, null, 0, 1, 2);
        row.bind(1, refused);
        View name = row.findViewById(R.id.tvCustomerName);
        // The name cell's background must be a ColorDrawable of RED, and its minimum height stays
        // 0.
        assertTrue(name.getBackground() instanceof ColorDrawable);
        assertEquals(activity.getColor(R.color.RED), ((ColorDrawable) name.getBackground()).getColor());
        assertEquals(0, name.getMinimumHeight());
    }

    /** A red row bound again to a customer that needs no highlight shows no colour. */
    @Test
    public void aRowBoundAgainToAPlainCustomerLosesTheRed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerSearchItem refused = new CustomerSearchItem();
        refused.state = CustomerSearchItem.STATE_REFUSE;
        refused.customerType = CustomerSearchItem.TYPE_CREATE;
        NewCustomerRow row = new NewCustomerRow(activity, null, 0, 1, 2);
        row.bind(1, refused);
        // Rebinding the same row to a default item stands for a recycled row.
        row.bind(1, new CustomerSearchItem());
        View name = row.findViewById(R.id.tvCustomerName);
        // Either no background or a colour of 0 passes; any leftover red fails.
        assertEquals(0, name.getBackground() == null ? 0 : ((ColorDrawable) name.getBackground()).getColor());
    }

    /** A row bound again, to a customer that doesn't wait, offers no delete; bound to a waiting one, its icons. */
    @Test
    public void aRowBoundAgainOffersDeleteOnlyToAWaitingCustomer() {
        // A one-element array lets the anonymous listener count calls, since a local int can't be
        // changed from inside it.
        final int[] actions = {0};
        NewCustomerRow row = new NewCustomerRow(Robolectric.buildActivity(Activity.class).setup().get(), new RowListener() {
            public void onRowClick(View row, Object data) {
            }

            public void onRowAction(int code, View row, Object data) {
                actions[0]++;
            }
        }, 0, 1, 2);
        CustomerSearchItem waiting = new CustomerSearchItem();
        waiting.waiting = true;
        row.bind(1, waiting);
        // After rebinding to an item that isn't waiting, a click on ivDelete must reach no
        // listener action.
        row.bind(1, new CustomerSearchItem());
        row.findViewById(R.id.ivDelete).performClick();
        assertEquals(0, actions[0]);
        // bound to a waiting customer again, it shows its delete and reopen icons
        row.bind(1, waiting);
        // Both icons have drawables again once the row is bound back to the waiting customer.
        assertNotNull(((ImageView) row.findViewById(R.id.ivDelete)).getDrawable());
        assertNotNull(((ImageView) row.findViewById(R.id.ivReopen)).getDrawable());
    }
}
