/*
 * Saves a parent training-customer record with scores for rates 3 and 9. It then saves a newer
 * record for the same customer and plan detail that points at the parent and scores rate 3 again.
 * Raw SQL checks confirm four things: the parent row and its rate 3 score are deleted, the rate 9
 * score now belongs to the new record with its value kept, and the new score is stored.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.TrainingCustomerResult;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scoring a customer on a training day (request 642): the new record replaces its parent, the
 * parent's scores of the same rate go with it and its scores of other rates move to the new
 * record, the same rows buildInsertListWithParent sends to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingCustomerSaveTest {

    /**
     * Returns the first column of the first row as text, or null when the query finds nothing;
     * this is how the deletions are checked.
     */
    private static String one(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Every score shares criteria 40 and value type 1, so only the rate decides which of the
     * parent's scores are kept.
     */
    private static TrainingCustomerResult result(long id, long customerId, long rateId, String value) {
        TrainingCustomerResult r = new TrainingCustomerResult();
        r.trainingCustomerResultId = id;
        r.trainingCustomerId = customerId;
        r.trainingRateId = rateId;
        r.criteriaId = 40;
        r.valueType = 1;
        r.value = value;
        return r;
    }

    @Test
    public void replacesTheParentRecordAndMovesItsOtherRateScores() throws Exception {
        SQLiteDatabase db = TestDatabase.create("2", "15");
        TrainingCustomer parent = new TrainingCustomer();
        parent.trainingCustomerId = 500;
        parent.trainingPlanDetailId = 70;
        parent.customerId = 1001;
        parent.num = 1;
        parent.results.add(result(510, 500, 3, "4"));
        parent.results.add(result(511, 500, 9, "2"));
        assertTrue(SqlUtils.getInstance().saveTrainingCustomerRecord(parent) > 0);

        TrainingCustomer next = new TrainingCustomer();
        next.trainingCustomerId = 600;
        next.trainingPlanDetailId = 70;
        next.customerId = 1001;
        next.num = 2;
        next.rateId = 3;
        next.parent = parent;
        next.results.add(result(610, 600, 3, "5"));

        // With rateId 3 on the new record, parent score 510 (rate 3) is the one expected to go,
        // while 511 (rate 9) is expected to move.
        assertTrue(SqlUtils.getInstance().saveTrainingCustomer(next) > 0);

        assertNull(one(db, "SELECT TRAINING_CUSTOMER_ID FROM TRAINING_CUSTOMER WHERE TRAINING_CUSTOMER_ID = 500"));
        assertEquals("2", one(db, "SELECT NUM FROM TRAINING_CUSTOMER WHERE TRAINING_CUSTOMER_ID = 600"));
        assertNull(one(db, "SELECT VALUE FROM TRAINING_CUSTOMER_RESULT WHERE TRAINING_CUSTOMER_RESULT_ID = 510"));
        // Owner id and value are joined into one string, so a single query checks that 511 moved
        // to 600 and kept its value "2".
        assertEquals("600|2", one(db, "SELECT TRAINING_CUSTOMER_ID || '|' || VALUE FROM TRAINING_CUSTOMER_RESULT "
                + "WHERE TRAINING_CUSTOMER_RESULT_ID = 511"));
        assertEquals("600|5", one(db, "SELECT TRAINING_CUSTOMER_ID || '|' || VALUE FROM TRAINING_CUSTOMER_RESULT "
                + "WHERE TRAINING_CUSTOMER_RESULT_ID = 610"));
    }
}
