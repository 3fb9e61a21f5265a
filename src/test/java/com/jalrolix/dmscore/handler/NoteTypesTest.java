/*
 * Sends request 279 with an empty Bundle through DmsRequestHandler. It checks that the returned
 * Vector holds only active FEEDBACK_TYPE_NVBH parameters, sorted by code, each carrying its code
 * and name.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.DocumentType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

/**
 * The notes screen's type filter (request 279, NoteListFragment.loadNotes): the sales person's
 * active feedback types, by code, as the Vector the screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteTypesTest {

    @Test
    @SuppressWarnings("unchecked")
    public void givesTheFeedbackTypesAsTheSpinnerReadsThem() throws Exception {
        // FB2 is inserted before FB1 to test the ordering. FB3 is inactive, and G1 is another
        // type.
        TestDatabase.create("1", "10",
                "INSERT INTO AP_PARAM (AP_PARAM_CODE, AP_PARAM_NAME, TYPE, STATUS) VALUES "
                        + "('FB2', 'Price', 'FEEDBACK_TYPE_NVBH', 1), ('FB1', 'Display', 'FEEDBACK_TYPE_NVBH', 1), "
                        + "('FB3', 'Old', 'FEEDBACK_TYPE_NVBH', 0), ('G1', 'Staff', 'FEEDBACK_TYPE_GSNPP', 1)");
        ThreadState state = new ThreadState();
        state.requestCode = 279;
        state.data = new Bundle();

        // This request's list comes from getData, not getModelData, and casting it to
        // Vector<DocumentType> is what the unchecked suppression covers.
        Vector<DocumentType> types = (Vector<DocumentType>) ((ResponseEvent) DmsRequestHandler.getInstance()
                .parseResponse(state)).getData();

        assertEquals(2, types.size());
        assertEquals("FB1", types.get(0).getCode());
        assertEquals("Display", types.get(0).getName());
        // FB2's name "Price" comes second once the list is sorted by code.
        assertEquals("Price", types.get(1).getName());
    }
}
