/*
 * Seeds one saved criteria result for training day 30 and one for day 31, both by supervisor 5
 * under rate 7. It then saves a TrainingRate whose inherited results are the day-30 rows and whose
 * own results are a new mark and a new option choice. Reading back shows the day-30 result
 * replaced, day 31 untouched and nothing stored for supervisor 6.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A supervisor's evaluation of a sales person on a training day (request 648): the criteria
 * results of the evaluation replace the ones saved before, and are read back per evaluation,
 * training day and supervisor.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingRateResultsTest {

    /**
     * A null value makes an option answer, with value type 1 and an option id; any other value is
     * stored as type 2.
     */
    private static RateResult result(long id, long criteriaId, String value, long optionId) {
        RateResult r = new RateResult();
        r.trainingStaffResultId = id;
        r.trainingRateId = 7;
        r.trainingDetailId = 30;
        r.criteriaId = criteriaId;
        r.valueType = value == null ? 1 : 2;
        r.value = value;
        r.optionId = optionId;
        r.staffId = 5;
        r.createUser = "gs01";
        r.createDate = "2024-03-04 09:00:00";
        return r;
    }

    @Test
    public void newResultsReplaceTheSavedOnes() throws Exception {
        TestDatabase.create("2", "15",
                "INSERT INTO TRAINING_STAFF_RESULT (TRAINING_STAFF_RESULT_ID, TRAINING_RATE_ID, TRAINING_PLAN_DETAIL_ID,"
                        + " CRITERIA_ID, VALUE_TYPE, VALUE, CREATE_STAFF_ID) VALUES (1, 7, 30, 100, 2, '3', 5)",
                "INSERT INTO TRAINING_STAFF_RESULT (TRAINING_STAFF_RESULT_ID, TRAINING_RATE_ID, TRAINING_PLAN_DETAIL_ID,"
                        + " CRITERIA_ID, VALUE_TYPE, VALUE, CREATE_STAFF_ID) VALUES (2, 7, 31, 100, 2, '4', 5)");
        // The table is opened on the SqlUtils database, which must be the one TestDatabase.create
        // seeded for the seeded rows to be found.
        TrainingStaffResultTable table = new TrainingStaffResultTable(SqlUtils.getInstance().getDatabase());

        TrainingRate rate = new TrainingRate();
        // This read returns seeded row 1, the result the new ones are expected to replace.
        rate.inheritedResults = table.getResults(7, 30, 5);
        rate.ownResults = new ArrayList<>(Arrays.asList(result(10, 100, "5", 0), result(11, 101, null, 44)));

        // The count of 2 matches the two own results written.
        assertEquals(2, SqlUtils.getInstance().saveTrainingRate(rate));

        List<RateResult> saved = table.getResults(7, 30, 5);
        assertEquals(2, saved.size());
        // The read order is not relied on: the criteria id picks out which row is the mark and
        // which is the option.
        RateResult mark = saved.get(0).criteriaId == 100 ? saved.get(0) : saved.get(1);
        RateResult option = mark == saved.get(0) ? saved.get(1) : saved.get(0);
        assertEquals(10, mark.trainingStaffResultId);
        assertEquals("5", mark.value);
        assertEquals(101, option.criteriaId);
        assertEquals(44, option.optionId);
        assertNull(option.value);
        // the other training day keeps its result
        assertEquals("4", table.getResults(7, 31, 5).get(0).value);
        // nothing for another supervisor
        assertNull(table.getResults(7, 30, 6));
    }
}
