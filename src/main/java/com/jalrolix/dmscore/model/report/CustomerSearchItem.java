/*
 * Turns one row of a customer search query into display-ready values. Ids, names, codes and phone
 * are copied as they are, while statusText, typeText and the waiting flag are derived from numeric
 * columns. fillFromCursor and fillFromStepCursor read different column sets and map their codes
 * differently, so callers must pick the one that matches their query. Both read only the cursor's
 * current row and leave moving the cursor to the caller.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.Serializable;

public class CustomerSearchItem implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Customer status code that selects the error text in fillFromCursor; fillFromStepCursor also
     * compares actionStep against it.
     */
    public static final int STATUS_ERROR = 5;
    /**
     * The STATE_* values double as indexes into stateNames, in the same order.
     */
    public static final int STATE_ALL = 0;
    public static final int STATE_NOT_YET_SEND = 1;
    public static final int STATE_NEW_CUSTOMER = 2;
    public static final int STATE_REFUSE = 3;
    public static final int STATE_ERROR = 4;
    /**
     * Compared against state, not against a type field, when fillFromCursor sets waiting.
     */
    public static final int TYPE_CREATE = 3;

    /**
     * Built for each instance from string resources. It has five entries, so valid indexes are 0
     * through 4.
     */
    public final String[] stateNames = {
            StringUtils.getString(R.string.TEXT_ALL),
            StringUtils.getString(R.string.TEXT_NOT_YET_SEND),
            StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE),
            StringUtils.getString(R.string.TEXT_REFUSE),
            StringUtils.getString(R.string.TEXT_ERROR)
    };
    /**
     * Three entries, in this order: all, create, reopen.
     */
    public final String[] typeNames = {
            StringUtils.getString(R.string.TEXT_ALL),
            StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE),
            StringUtils.getString(R.string.TEXT_REOPEN_CUSTOMER)
    };

    public long customerId;
    public String shortCode = "";
    public String customerName = "";
    public String address = "";
    public String mobiphone = "";
    public int state;
    public int actionStep;
    public String statusText = "";
    public String typeText = "";
    public int customerStatus;
    public int customerType;

    /**
     * Recomputed by each fill method, so it reflects only the most recent row read.
     */
    public boolean waiting = false;

    public void fillFromCursor(Cursor cursor) {
        customerId = CursorUtils.getLong(cursor, "CUSTOMER_ID");
        shortCode = CursorUtils.getString(cursor, "SHORT_CODE");
        customerName = CursorUtils.getString(cursor, "CUSTOMER_NAME");
        address = CursorUtils.getString(cursor, "ADDRESS");
        actionStep = CursorUtils.getInt(cursor, "ACTION_STEP");
        mobiphone = CursorUtils.getString(cursor, "MOBIPHONE").trim();
        state = CursorUtils.getInt(cursor, "STATE");
        customerStatus = CursorUtils.getInt(cursor, "CUSTOMER_STATUS");
        // statusText is set only when state is 1 to 4, since stateNames has length 5; otherwise it
        // keeps its earlier value, which is empty on a fresh item. A fresh instance is built here
        // only to read that length. The text itself comes from customerStatus, not from state: for
        // example, state 2 with customerStatus 3 gives the waiting-for-approval text.
        if (state > 0 && state < new CustomerSearchItem().stateNames.length) {
            if (customerStatus < 0) {
                statusText = "";
            } else {
                // Codes 2 and 3 share the waiting-for-approval text. Codes above 5 fall to the
                // default and clear statusText.
                switch (customerStatus) {
                    case 0:
                        statusText = StringUtils.getString(R.string.TEXT_ALL);
                        break;
                    case 1:
                        statusText = StringUtils.getString(R.string.TEXT_NOT_YET_SEND);
                        break;
                    case 2:
                        statusText = StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE);
                        break;
                    case 3:
                        statusText = StringUtils.getString(R.string.TEXT_NEW_CUSTOMER_WAITING_FOR_APPROVE);
                        break;
                    case 4:
                        statusText = StringUtils.getString(R.string.TEXT_REFUSE);
                        break;
                    case STATUS_ERROR:
                        statusText = StringUtils.getString(R.string.TEXT_ERROR);
                        break;
                    default:
                        statusText = "";
                        break;
                }
            }
        }

        // waiting is true for state 2, 3 or 4 and false for every other value.
        if (state == STATE_NEW_CUSTOMER || state == STATE_ERROR || state == TYPE_CREATE) {
            waiting = true;
        } else {
            waiting = false;
        }

        customerType = CursorUtils.getInt(cursor, "CUSTOMER_TYPE");
        // Only 0 gives the short reopen text; any other value, including a negative one, gives the
        // create text.
        if (customerType == 0) {
            typeText = StringUtils.getString(R.string.TEXT_REOPEN_CUSTOMER_SHORT);
        } else {
            typeText = StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE);
        }
    }

    public void fillFromStepCursor(Cursor cursor) {
        customerId = CursorUtils.getLong(cursor, "CUSTOMER_ID");
        shortCode = CursorUtils.getString(cursor, "SHORT_CODE");
        customerName = CursorUtils.getString(cursor, "CUSTOMER_NAME");
        address = CursorUtils.getString(cursor, "ADDRESS");
        mobiphone = CursorUtils.getString(cursor, "MOBIPHONE").trim();
        // Step rows carry the step in a STEP column instead of ACTION_STEP.
        actionStep = CursorUtils.getInt(cursor, "STEP");

        // Steps 1 to 4 are remapped to stateNames indexes: step 1 picks index 2, step 2 picks 3,
        // step 3 picks 4 and step 4 picks 1, so step 3 yields the error text. Any step outside 1
        // to 4 leaves statusText unchanged.
        if (actionStep > 0 && actionStep < new CustomerSearchItem().stateNames.length) {
            int index = 0;
            if (actionStep == 1) {
                index = STATE_NEW_CUSTOMER;
            } else if (actionStep == 2) {
                index = STATE_REFUSE;
            } else if (actionStep == 3) {
                index = STATE_ERROR;
            } else if (actionStep == 4) {
                index = STATE_NOT_YET_SEND;
            } else if (actionStep == STATUS_ERROR) {
                index = STATUS_ERROR;
            }
            statusText = new CustomerSearchItem().stateNames[index];
        }

        // In step rows, only step 3 marks the item as waiting.
        if (actionStep == 3) {
            waiting = true;
        } else {
            waiting = false;
        }

        // In step rows the type comes from the STATUS column, and typeText follows the same
        // 0-versus-other rule as fillFromCursor.
        customerType = CursorUtils.getInt(cursor, "STATUS");
        if (customerType == 0) {
            typeText = StringUtils.getString(R.string.TEXT_REOPEN_CUSTOMER_SHORT);
        } else {
            typeText = StringUtils.getString(R.string.TEXT_FEEDBACK_TYPE_CREATE);
        }
    }
}
