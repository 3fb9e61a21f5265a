/*
 * Counts, for each weekday, the working days in the cycle that holds today. It asks
 * ExceptionDayDao for that cycle and for the shop's days off. It then walks the cycle one calendar
 * day at a time and adds one to the weekday slot of each day that is not listed as off.
 */
package com.jalrolix.dmscore.db.dao;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.CycleInfo;

import net.sqlcipher.database.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * How many working days of each weekday the current cycle has: the cycle's dates, Sunday (0) to
 * Saturday (6), less the shop's days off. A customer visited on those weekdays gets as many visits.
 */
public class DayWeightParser {
    private final SQLiteDatabase database;

    public DayWeightParser(SQLiteDatabase database) {
        this.database = database;
    }

    /** Weights Sunday (0) ... Saturday (6); all 0 when no cycle holds today. */
    public int[] readDayWeights() {
        int[] weights = new int[7];
        try {
            ExceptionDayDao dao = new ExceptionDayDao(database);
            CycleInfo cycle = dao.getCycleByDate(new Date());
            // No cycle, or a cycle with a missing bound, gives all zeros.
            if (cycle == null || cycle.beginDate == null || cycle.endDate == null) {
                return weights;
            }
            String shopId = GlobalInfo.getInstance().getProfile().getUserInfo().getShopId();
            ArrayList<String> daysOff = dao.getExceptionDaysInCycle(shopId);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar day = Calendar.getInstance();
            // Only the first ten characters, the yyyy-MM-dd part, are parsed, so a time suffix is
            // ignored.
            day.setTime(format.parse(cycle.beginDate.substring(0, 10)));
            Date end = format.parse(cycle.endDate.substring(0, 10));
            // The end date is included. Example: a cycle from a Monday to the Sunday 13 days
            // later, with no days off, gives 2 for every weekday.
            while (!day.getTime().after(end)) {
                // Days off are matched as yyyy-MM-dd strings.
                if (!daysOff.contains(format.format(day.getTime()))) {
                    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting SUNDAY
                    // gives indexes 0 to 6.
                    weights[day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]++;
                }
                day.add(Calendar.DATE, 1);
            }
        } catch (Exception e) {
            // Any failure is logged, and the weights counted so far are returned.
            android.util.Log.e("DayWeightParser", "cannot read the cycle", e);
        }
        return weights;
    }
}
