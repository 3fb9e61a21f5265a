/*
 * Binds one training-plan row by hand in a plain Robolectric activity and checks how
 * TbhvTrainingPlanRow formats each field.
 */
package com.jalrolix.dmscore.view.tbhv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.TrainingPlanReport;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A row of the regional head's training history: one supervisor's training day and its results. */
@RunWith(RobolectricTestRunner.class)
public class TbhvTrainingPlanRowTest {

    private static String text(TbhvTrainingPlanRow row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void amountsShowInThousandsRoundedDownAndPointToTwoDecimals() {
        // Any started activity serves as the Context the row is built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TrainingPlanReport.TrainingPlanReportRow data = new TrainingPlanReport.TrainingPlanReportRow();
        data.code = "NPP01";
        data.name = "Supervisor One";
        data.salesmanName = "Sales One";
        data.date = "05/03/2024";
        data.planAmount = 1234567;
        data.amount = -1500;
        data.kh = 12;
        data.point = 3.14159;

        // false is passed as the constructor's second argument and null as bindData's second; no
        // other state is set.
        TbhvTrainingPlanRow row = new TbhvTrainingPlanRow(activity, false);
        row.bindData(data, null);

        assertEquals("NPP01", text(row, R.id.tvMaNPP));
        assertEquals("Supervisor One", text(row, R.id.tvTenNPP));
        assertEquals("05/03/2024", text(row, R.id.tvDate));
        // 1,234,567 is divided by a thousand and rounded down to 1,234, shown with grouping.
        assertEquals("1,234", text(row, R.id.tvPlanAmount));
        // Rounding down goes toward negative infinity, so -1,500 is -1.5 thousand and shows as -2,
        // not -1.
        assertEquals("-2", text(row, R.id.tvAmount));
        assertEquals("12", text(row, R.id.tvKH));
        // 3.14159 is shown to two decimals.
        assertEquals("3.14", text(row, R.id.tvPoint));
    }
}
