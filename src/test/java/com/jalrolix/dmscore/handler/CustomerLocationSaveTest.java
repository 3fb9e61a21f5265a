/*
 * Saves a customer's coordinates through SqlUtils.updateCustomerLocation and reads the CUSTOMER
 * row back to check what was stored. It does this first for real coordinates, then for the -1
 * pair, which stores NULLs.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.Customer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saving a customer's position (request 109): the picked coordinates are stored, and -1 (the
 * supervisor's clear) stores none.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerLocationSaveTest {

    /**
     * Moves to the first row before returning, and the caller must close the cursor.
     */
    private static Cursor position() {
        Cursor c = SqlUtils.getInstance().getDatabase().rawQuery("SELECT LAT, LNG FROM CUSTOMER WHERE CUSTOMER_ID = 1", null);
        c.moveToFirst();
        return c;
    }

    @Test
    public void storesThenClearsThePosition() throws Exception {
        TestDatabase.create("1", "10",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, CUSTOMER_CODE, LAT, LNG, STATUS) VALUES (1, 'KH1', 21.0, 105.0, 1)");
        Customer customer = new Customer();
        customer.customerId = 1;
        customer.setLat(21.0285);
        customer.setLng(105.8542);

        // Expects one updated row, the customer with id 1.
        assertEquals(1, SqlUtils.getInstance().updateCustomerLocation(customer));
        Cursor c = position();
        assertEquals(21.0285, c.getDouble(0), 0);
        assertEquals(105.8542, c.getDouble(1), 0);
        c.close();

        // Both coordinates at -1 leave LAT and LNG NULL, not -1.
        customer.setLat(-1.0);
        customer.setLng(-1.0);
        SqlUtils.getInstance().updateCustomerLocation(customer);
        c = position();
        assertTrue(c.isNull(0));
        assertTrue(c.isNull(1));
        c.close();
    }
}
