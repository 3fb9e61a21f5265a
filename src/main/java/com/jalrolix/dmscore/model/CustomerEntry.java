/*
 * Holds one customer's program entry read from a Cursor, with two ways of filling it.
 * fillFromCursor copies the identity, photo minimum, cycle and date columns.
 * fillFromCursorWithRegistrationCheck copies the same columns, then sets isSalesRep, checks today
 * against the register window and derives isEligible from ten COKHAIBAO counters.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomerEntry extends BaseEntity {
    private static final long serialVersionUID = 1L;
    public long ksId;
    public String ksCode;
    public String name;
    public boolean isSalesRep = false;
    public long minPhotoNum = 0;
    public long photoCountReserve = 0;
    public String fromDate;
    public String toDate;
    public long fromCycleId;
    public long toCycleId;
    public boolean isEligible = false;
    /**
     * Only ever set to true, and only inside the register check; nothing here resets it, so
     * otherwise it keeps its earlier value.
     */
    public boolean outsideRegisterPeriod;

    /**
     * Reads the base columns only; isSalesRep, isEligible and outsideRegisterPeriod keep whatever
     * values they already had.
     */
    public void fillFromCursor(final Cursor c) {
        this.ksId = CursorUtils.getLong(c, "KS_ID");
        this.ksCode = CursorUtils.getString(c, "KS_CODE");
        this.name = CursorUtils.getString(c, "NAME");
        this.minPhotoNum = CursorUtils.getInt(c, "MIN_PHOTO_NUM");
        this.fromCycleId = CursorUtils.getLong(c, "FROM_CYCLE_ID");
        this.toCycleId = CursorUtils.getLong(c, "TO_CYCLE_ID");
        this.fromDate = CursorUtils.getString(c, "FROM_DATE");
        this.toDate = CursorUtils.getString(c, "TO_DATE");
    }

    public void fillFromCursorWithRegistrationCheck(final Cursor c) {
        this.ksId = CursorUtils.getLong(c, "KS_ID");
        this.ksCode = CursorUtils.getString(c, "KS_CODE");
        this.name = CursorUtils.getString(c, "NAME");
        this.minPhotoNum = CursorUtils.getInt(c, "MIN_PHOTO_NUM");
        this.fromCycleId = CursorUtils.getLong(c, "FROM_CYCLE_ID");
        this.toCycleId = CursorUtils.getLong(c, "TO_CYCLE_ID");
        this.fromDate = CursorUtils.getString(c, "FROM_DATE");
        this.toDate = CursorUtils.getString(c, "TO_DATE");
        // 0 is the default handed to CursorUtils.getInt; only a stored value of exactly 1 sets
        // isSalesRep.
        this.isSalesRep = CursorUtils.getInt(c, "IS_NVBH", 0) == 1;
        String registerFromDate = CursorUtils.getString(c, "REGISTER_FROM_DATE");
        String registerToDate = CursorUtils.getString(c, "REGISTER_TO_DATE");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String reportDate = DateUtils.getCurrentDate("yyyy-MM-dd");
        // The check runs only when both register dates are present. Each date is cut to its first
        // ten characters so that any time part is dropped before parsing with the same pattern as
        // today.
        if (registerFromDate != null && registerToDate != null) {
            try {
                Date today = sdf.parse(reportDate);
                Date fromDay = sdf.parse(this.fromDate.substring(0, 10));
                Date toDay = sdf.parse(this.toDate.substring(0, 10));
                Date registerFromDay = sdf.parse(registerFromDate.substring(0, 10));
                Date registerToDay = sdf.parse(registerToDate.substring(0, 10));
                // Both bounds are inclusive: a today equal to either register date counts as
                // inside.
                if (today.compareTo(registerFromDay) < 0 || today.compareTo(registerToDay) > 0) {
                    this.outsideRegisterPeriod = true;
                }
            } catch (Exception ex) {
                // Any parse or substring failure lands here and is only logged, leaving
                // outsideRegisterPeriod unchanged. This includes a fromDate or toDate that is null
                // or shorter than ten characters.
                DebugLog.errorStackTrace("", ex);
            }
        }
        // Integer.valueOf throws NumberFormatException for a null or non-numeric string and
        // nothing catches it here, so each COKHAIBAO column must hold an integer.
        int cokhaibao1 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO1"));
        int cokhaibao2 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO2"));
        int cokhaibao3 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO3"));
        int cokhaibao4 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO4"));
        int cokhaibao5 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO5"));
        int cokhaibao6 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO6"));
        int cokhaibao7 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO7"));
        int cokhaibao8 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO8"));
        int cokhaibao9 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO9"));
        int cokhaibao10 = Integer.valueOf(CursorUtils.getString(c, "COKHAIBAO10"));

        // every declared counter pair has to be satisfied
        if (cokhaibao1 == 0)
            this.isEligible = true;
        else
            this.isEligible = cokhaibao2 > 0;

        // Each stage runs only if the previous one passed; once false, isEligible stays false.
        if (this.isEligible) {
            if (cokhaibao3 == 0)
                this.isEligible = true;
            else this.isEligible = cokhaibao4 > 0;
        } else this.isEligible = false;
        if (this.isEligible) {
            // Pairs five/six and seven/eight must be equal, not just positive. For example,
            // cokhaibao5 = 3 with cokhaibao6 = 2 fails, while cokhaibao9 = 0 passes whatever
            // cokhaibao10 is.
            this.isEligible = ((cokhaibao5 == 0) || (cokhaibao6 == cokhaibao5))
                    && ((cokhaibao7 == 0) || (cokhaibao8 == cokhaibao7))
                    && ((cokhaibao9 == 0) || (cokhaibao10 > 0)) ? true : false;
        } else this.isEligible = false;
    }
}
