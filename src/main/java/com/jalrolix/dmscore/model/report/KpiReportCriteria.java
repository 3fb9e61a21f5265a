/*
 * Holds report criteria read from a database row and works out a date range, its period columns
 * and its row and column objects. loadFromCursor copies a query row into the fields. On the first
 * call only, it also takes FROM_DATE and TO_DATE and runs computePeriodDates, which turns
 * periodCycleType, criteriaColumnId and the parent period settings into a yyyy-MM-dd range.
 * computePeriodDates then calls buildPeriods to cut that range into labelled ReportPeriod entries
 * in periods. Each later call only appends row or column objects parsed from ROW_NAME, with
 * datesInitialized and colObjectsAdded carrying state between calls.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class KpiReportCriteria extends BaseEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String criteriaName;
    public String kpiId;
    public String criteriaRowName;
    public String criteriaSubRowName;
    public String criteriaColumnName;
    public int criteriaRowId;
    public int criteriaSubRowId;
    /**
     * Chooses how buildPeriods slices the range: 20 gives weeks, 2 months, 3 quarters, 23 years,
     * and any other id one period per day; computePeriodDates builds periods only for these four
     * ids and 22.
     */
    public int criteriaColumnId; //day,week,month,quater,year
    public String periodTypeId;
    public int periodCycleType = 0; // 0 - khong co tich luy; 1 - Tat ca; 2 - gan day
    /**
     * Together with numRecentParentPeriod, decides in the cumulative-recent branch of
     * computePeriodDates how far back the range starts, by comparison with 400004, 400005 and
     * 400006.
     */
    public int parentPeriodTypeId; // id of parent period
    /**
     * Number of parent periods the recent range spans, counting the current one, which is why
     * computePeriodDates shifts back by numRecentParentPeriod - 1.
     */
    public int numRecentParentPeriod = 0;
    public boolean showPlan;
    public boolean showReality;
    public boolean showColumnTotal;
    public boolean showRowTotal;
    /**
     * Must be yyyy-MM-dd, because buildPeriods parses the range in that format; computePeriodDates
     * replaces it with the computed range, or empties it for other column ids.
     */
    public String fromDate;
    public String toDate;
    public String displayFromDate;
    public String displayToDate;
    public String periodLabel;
    public ArrayList<RowObject> rowObjects;
    public ArrayList<RowObject> colObjects;
    public ArrayList<ReportPeriod> periods;
    /**
     * Number of periods the last buildPeriods run produced; it equals periods.size() only when
     * periods was empty before that run.
     */
    public int periodCount;
    /**
     * Row kind from the TYPE column: 2 parses one row object, 1 parses column objects, and any
     * other value adds nothing.
     */
    private int type;
    /**
     * Set once any column object has been added; loadFromCursor uses it to drop later entries that
     * match the user's shop.
     */
    private boolean colObjectsAdded = false;
    public int rowCount;
    /**
     * Makes loadFromCursor compute the date range and periods from the first loaded row only.
     */
    public boolean datesInitialized = false;

    /**
     * Leaves rowObjects, colObjects and periods null, unlike the no-argument constructor; with
     * periods null, buildPeriods produces nothing and periodCount keeps its value.
     */
    public KpiReportCriteria(BaseEntity.TableName tableName) {
        super(tableName);
    }

    /**
     * Walks from periodString one period per step and appends ReportPeriod entries with a 1-based
     * index, a label and dd/MM/yyyy bounds. It stops when the next start in p passes today or
     * endPeriod; each branch sets that next start. forceEnd makes a week period run to endPeriod
     * instead of being cut at the week or month end.
     */
    private void buildPeriods(String periodString, String endPeriod, boolean forceEnd) {
        if (periods != null) {
            String p = periodString;
            int periodIndex = 0;
            int weekCount = 0;
            // stop once the period starts after today or after the end date
            while (DateUtils.compareWithToday(p, "yyyy-MM-dd") != 1) {
                if (DateUtils.compareDates(p, endPeriod) == 1) {
                    break;
                }
                Date periodDate = DateUtils.parseDate(p, "yyyy-MM-dd");
                ReportPeriod period = new ReportPeriod();
                periodIndex++;
                period.index = periodIndex;
                String fromDate, toDate;
                int quater, month, year;
                periodDate = DateUtils.parseDate(p, "yyyy-MM-dd");
                // These month-end and next-month defaults are used only by the week branch, to cut
                // a week that crosses the month end.
                String endDate = DateUtils.getLastDayOfMonth("yyyy-MM-dd", periodDate, 0);// endDay of current period
                String nextPeriod = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", periodDate, 1);// next period
                quater = DateUtils.getQuarter(periodDate);
                month = DateUtils.getMonth(periodDate);
                year = DateUtils.getYear(periodDate);

                // Week labels count from 1 within this call, and the first week starts at the
                // range start when that is later than the calendar week start.
                if (criteriaColumnId == 20) { // week
                    String weekText = StringUtils.getString(R.string.TEXT_WEEK);
                    weekCount++;
                    period.label = weekText + " " + weekCount;
                    String beginPeriod = DateUtils.getFirstDayOfWeek("yyyy-MM-dd", periodDate, 0);// startDay of current period
                    if (DateUtils.compareDatesByFormat(beginPeriod, p, "yyyy-MM-dd") == -1) {
                        beginPeriod = p;
                    }

                    // If the next week starts after today, the current week is still running, so
                    // its end is capped at today; otherwise the full week end is used.
                    String now;
                    if (DateUtils.compareWithToday(DateUtils.getFirstDayOfWeek("yyyy-MM-dd", periodDate, 1), "yyyy-MM-dd") > 0) {
                        now = DateUtils.convertDateFormat(DateUtils.getNowDateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                    } else {
                        now = DateUtils.getLastDayOfWeek("yyyy-MM-dd", periodDate);
                    }
                    // With forceEnd, p is kept and the period ends at endPeriod. A week whose end
                    // passes the month end is cut to the month's last day, and the next period
                    // starts on the 1st of the next month. Otherwise the week runs to now and the
                    // next period starts at the following week. With the cumulative-all case from
                    // computePeriodDates, p is this week's start, the end is today and the next
                    // start lies after today, so exactly one period is built.
                    if (forceEnd) {
                        nextPeriod = DateUtils.getFirstDayOfWeek("yyyy-MM-dd", periodDate, 1);// next period
                        endDate = endPeriod;
                    } else if (DateUtils.compareDates(now, endDate) == 1) {
                        p = beginPeriod;
                    } else {
                        nextPeriod = DateUtils.getFirstDayOfWeek("yyyy-MM-dd", periodDate, 1);// next period
                        p = beginPeriod;
                        endDate = now;
                    }

                    period.fromDate = DateUtils.convertDateFormat(p, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.toDate = DateUtils.convertDateFormat(endDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    p = nextPeriod;
                } else if (criteriaColumnId == 2) { // month
                    fromDate = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", periodDate, 0);
                    // The period is capped at today when p lies in the current calendar month, so
                    // the running month ends today rather than on its last day.
                    if (DateUtils.compareWithToday(p, "yyyy-MM") == 0) {
                        toDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
                    } else {
                        toDate = DateUtils.getLastDayOfMonth("yyyy-MM-dd", periodDate, 0);// endDay of current period
                    }
                    period.fromDate = DateUtils.convertDateFormat(fromDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.toDate = DateUtils.convertDateFormat(toDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    // month + 1 with %02d turns a zero-based month index such as 0 into 01.
                    period.label = StringUtils.getString(R.string.TEXT_MONTH) + " " + String.format("%02d", (month + 1)) + "/" + year;
                    p = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", periodDate, 1);// next period
                } else if (criteriaColumnId == 3) { // q
                    fromDate = DateUtils.getFirstDayOfQuarter("yyyy-MM-dd", DateUtils.parseDate(p, "yyyy-MM-dd"), 0);
                    // As in the month branch, today caps the period only when p's year and month
                    // equal the current ones; the next start is the first day of the following
                    // quarter.
                    if (DateUtils.compareWithToday(p, "yyyy-MM") == 0) {
                        toDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
                    } else {
                        toDate = DateUtils.getLastDayOfQuarter("yyyy-MM-dd", DateUtils.parseDate(p, "yyyy-MM-dd"));

                    }
                    period.fromDate = DateUtils.convertDateFormat(fromDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.toDate = DateUtils.convertDateFormat(toDate, "yyyy-MM-dd", "dd/MM/yyyy");

                    period.label = StringUtils.getString(R.string.TEXT_QUARTER) + " " + quater + "/" + year;
                    p = DateUtils.getFirstDayOfQuarter("yyyy-MM-dd", periodDate, 1);
                } else if (criteriaColumnId == 23) { // year
                    fromDate = DateUtils.getFirstDayOfYear("yyyy-MM-dd", DateUtils.parseDate(p, "yyyy-MM-dd"), 0);
                    if (DateUtils.compareWithToday(p, "yyyy-MM") == 0) {
                        toDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
                    } else {
                        toDate = DateUtils.getLastDayOfYear("yyyy-MM-dd", DateUtils.parseDate(p, "yyyy-MM-dd"));
                    }
                    period.fromDate = DateUtils.convertDateFormat(fromDate, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.toDate = DateUtils.convertDateFormat(toDate, "yyyy-MM-dd", "dd/MM/yyyy");

                    period.label = StringUtils.getString(R.string.TEXT_YEAR) + " " + year;
                    p = DateUtils.getFirstDayOfYear("yyyy-MM-dd", periodDate, 1);
                } else {
                    // Any other column id, 22 included, gives one single-day period per date,
                    // labelled with that date.
                    period.fromDate = DateUtils.convertDateFormat(p, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.toDate = DateUtils.convertDateFormat(p, "yyyy-MM-dd", "dd/MM/yyyy");
                    period.label = period.fromDate;
                    p = DateUtils.addDays("yyyy-MM-dd", periodDate, 1);
                }
                periods.add(period);
            }
            // Counts only the periods added by this run.
            periodCount = periodIndex;
        }
    }

    /**
     * Turns periodCycleType into a yyyy-MM-dd range, copies it into fromDate and toDate, then
     * builds periods over it; with cycle type 0 the loaded fromDate and toDate are used as they
     * stand.
     */
    public void computePeriodDates() {
        if (criteriaColumnId != 20
                && criteriaColumnId != 2
                && criteriaColumnId != 3
                && criteriaColumnId != 23
                && criteriaColumnId != 22) {
            // no need for non-date data
            fromDate = "";
            toDate = "";
            displayFromDate = "";
            displayToDate = "";
            return;
        }

        boolean forceCurrentPeriod = false;
        Date now = DateUtils.getNowDate("yyyy-MM-dd HH:mm:ss");
        if (periodCycleType == 0) { // no cumulative
            displayFromDate = fromDate;
            displayToDate = toDate;
        } else if (periodCycleType == 1) { // cumulative all
            // Cumulative-all starts at the current week, month, quarter or year. Week and month
            // end today, while quarter and year end at the period's last day. Only the week case
            // forces a single period.
            if (criteriaColumnId == 20) {
                forceCurrentPeriod = true;
                displayFromDate = DateUtils.getFirstDayOfWeek("yyyy-MM-dd", now, 0);
                displayToDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
            } else if (criteriaColumnId == 2) {
                displayFromDate = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", now, 0);
                displayToDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
            } else if (criteriaColumnId == 3) {
                displayFromDate = DateUtils.getFirstDayOfQuarter("yyyy-MM-dd", now, 0);
                displayToDate = DateUtils.getLastDayOfQuarter("yyyy-MM-dd", now);
            } else if (criteriaColumnId == 23) {
                displayFromDate = DateUtils.getFirstDayOfYear("yyyy-MM-dd", now, 0);
                displayToDate = DateUtils.getLastDayOfYear("yyyy-MM-dd", now);
            }
        } else if (periodCycleType == 2) { // cumulative recent
            // Zero-based month of today, used as the number of months to step back; an index below
            // 3 is kept as it is, so the range starts in January of this year.
            int numMonth = DateUtils.getMonth(now);
            if (criteriaColumnId == 20) {
                // Starts on the first day of the current month, or numRecentParentPeriod - 1
                // months earlier when the parent is 400004; a value of 3 gives two months back.
                displayFromDate = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", now, -(parentPeriodTypeId == 400004 ? numRecentParentPeriod - 1 : 0));
            } else if (criteriaColumnId == 2) {
                if (numMonth >= 3) {
                    if (parentPeriodTypeId == 400005) {
                        // With parent 400005 the start is the first month of the quarter
                        // numRecentParentPeriod - 1 quarters back: with 1 and month index 7, 1
                        // month back.
                        numMonth = numMonth % 3 + (numRecentParentPeriod - 1) * 3;
                    } else if (parentPeriodTypeId != 400006) {
                        // Any other parent except 400006 starts at the current month.
                        numMonth = 0;
                    } else {
                        // With parent 400006, the start goes back to January and then
                        // numRecentParentPeriod - 1 whole years more: month index 7 and a value of
                        // 2 give 19 months back, January of last year.
                        numMonth += (numRecentParentPeriod - 1) * 12;
                    }
                }
                displayFromDate = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", now, -numMonth);
            } else if (criteriaColumnId == 3) {
                // Quarter columns start in January of this year, or numRecentParentPeriod - 1
                // years earlier when the parent is 400006.
                displayFromDate = DateUtils.getFirstDayOfYear("yyyy-MM-dd", now, -(parentPeriodTypeId == 400006 ? numRecentParentPeriod - 1 : 0));
            } else if (criteriaColumnId == 23) {
                // Year columns go back numRecentParentPeriod - 1 years whatever the parent; a
                // value of 1 keeps the current year.
                displayFromDate = DateUtils.getFirstDayOfYear("yyyy-MM-dd", now, -numRecentParentPeriod + 1);
            } else if (parentPeriodTypeId == 400004) {
                displayFromDate = DateUtils.getFirstDayOfMonth("yyyy-MM-dd", now, 0);
            } else {
                displayFromDate = DateUtils.getFirstDayOfWeek("yyyy-MM-dd", now, 0);
            }
            // Every recent range ends today.
            displayToDate = DateUtils.getCurrentDateString("yyyy-MM-dd");
        }

        // Overwrites the loaded dates with the computed range; for cycle type 0 they are the same
        // values.
        fromDate = displayFromDate;
        toDate = displayToDate;
        buildPeriods(displayFromDate, displayToDate, forceCurrentPeriod);
    }

    /**
     * Copies one row's criteria columns and treats a flag as true only when its column holds
     * exactly 1. It then adds objects according to TYPE. It expects rowObjects and colObjects to
     * be non-null, as the no-argument constructor leaves them.
     */
    public void loadFromCursor(Cursor cursor) {
        criteriaName = CursorUtils.getString(cursor, "NAME");
        kpiId = CursorUtils.getString(cursor, "KPI_ID");
        criteriaRowName = CursorUtils.getString(cursor, "CRI_ROW_NAME");
        criteriaSubRowName = CursorUtils.getString(cursor, "CRI_SUB_ROW_NAME");
        criteriaColumnName = CursorUtils.getString(cursor, "CRI_COLUMN_NAME");
        criteriaRowId = CursorUtils.getInt(cursor, "CRI_ROW_ID");
        criteriaSubRowId = CursorUtils.getInt(cursor, "CRI_SUB_ROW_ID");
        criteriaColumnId = CursorUtils.getInt(cursor, "CRI_COLUMN_ID");
        periodTypeId = CursorUtils.getString(cursor, "PERIOD_TYPE_ID");
        periodCycleType = CursorUtils.getInt(cursor, "PERIOD_CYCLE_TYPE");
        parentPeriodTypeId = CursorUtils.getInt(cursor, "PARENT_PERIOD_TYPE_ID");
        numRecentParentPeriod = CursorUtils.getInt(cursor, "NUM_RECENT_PARENT_PERIOD");
        showPlan = CursorUtils.getInt(cursor, "IS_SHOW_PLAN") == 1 ? true : false;
        showReality = CursorUtils.getInt(cursor, "IS_SHOW_REALITY") == 1 ? true : false;
        showColumnTotal = CursorUtils.getInt(cursor, "IS_SHOW_COLUMN_TOTAL") == 1 ? true : false;
        showRowTotal = CursorUtils.getInt(cursor, "IS_SHOW_ROW_TOTAL") == 1 ? true : false;
        type = CursorUtils.getInt(cursor, "TYPE");
        if (!datesInitialized) {
            fromDate = CursorUtils.getString(cursor, "FROM_DATE");
            toDate = CursorUtils.getString(cursor, "TO_DATE");
            computePeriodDates();
            datesInitialized = true;
        }

        if (type == 2) { // row object
            // Only the first comma-separated entry of ROW_NAME is used, and it becomes a row
            // object only with at least three ___ parts. For example, Sales___2___S01 gives name
            // Sales, order 2 and code S01. The order part must parse as an int or parseInt throws.
            String colStr = CursorUtils.getString(cursor, "ROW_NAME");
            if (!StringUtils.isNullOrEmpty(colStr)) {
                String[] strColObjs = colStr.split(",");
                if (strColObjs.length > 0) {
                    // split name = name___order___code
                    String[] arr = strColObjs[0].split("___");
                    String name = arr[0];
                    String code = "";
                    if (arr.length > 2) {
                        code = arr[2];
                        String strOrder = arr[1];
                        RowObject obj = new RowObject();
                        obj.name = name;
                        obj.code = code;
                        obj.id = CursorUtils.getInt(cursor, "OBJECT_ID");
                        obj.value = CursorUtils.getString(cursor, "VALUE");
                        // Row objects take typeId from COLUMNID, while column objects take it from
                        // ROWID.
                        obj.typeId = CursorUtils.getInt(cursor, "COLUMNID");
                        obj.templateObjectId = CursorUtils.getInt(cursor, "REPORT_TEMPLATE_OBJECT_ID");
                        obj.order = Integer.parseInt(strOrder);
                        rowObjects.add(obj);
                    }

                }
            }
        } else if (type == 1) { // col object
            String colStr = CursorUtils.getString(cursor, "ROW_NAME");
            if (!StringUtils.isNullOrEmpty(colStr)) {
                // Each comma-separated entry becomes a column object sharing this row's OBJECT_ID,
                // VALUE, ROWID and template id; its name keeps the full entry string.
                String[] strColObjs = colStr.split(",");
                if (strColObjs.length > 0) {
                    int N = strColObjs.length;
                    for (int j = 0; j < N; j++) {
                        boolean isShop = false;
                        RowObject obj = new RowObject();
                        int typeLog = GlobalInfo.getInstance().getProfile().getUserData().getLoginType();
                        obj.name = strColObjs[j];
                        String typeStr = "";
                        if (!StringUtils.isNullOrEmpty(obj.name)) {
                            String[] arr = obj.name.split("___");
                            typeStr = arr[0];
                        }
                        // An entry whose first ___ part equals the logged-in user's shop code,
                        // with login type 1, takes the profile's shop id instead of OBJECT_ID;
                        // that shop id must parse as an int.
                        if (GlobalInfo.getInstance().getProfile().getUserData().getShopCode().equals(typeStr) && typeLog == 1) {
                            isShop = true;
                            obj.id = Integer.parseInt(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
                        } else {
                            obj.id = CursorUtils.getInt(cursor, "OBJECT_ID");
                        }
                        obj.value = CursorUtils.getString(cursor, "VALUE");
                        obj.typeId = CursorUtils.getInt(cursor, "ROWID");
                        obj.templateObjectId = CursorUtils.getInt(cursor, "REPORT_TEMPLATE_OBJECT_ID");
                        String[] arrs = strColObjs[j].split("___");
                        // Order comes from the third part and code from the fourth; with fewer
                        // than four parts both keep their defaults.
                        if (arrs.length > 3) {// co du lieu
                            obj.order = Integer.parseInt(arrs[2]);
                            obj.code = arrs[3];
                        }
                        // A shop entry is dropped once any column object exists, so it can only be
                        // the first one added; other entries are always added.
                        if (colObjectsAdded && isShop) {

                        } else {
                            colObjects.add(obj);
                            colObjectsAdded = true;
                        }

                    }
                }
            }
        }
    }

    /**
     * Starts with empty lists and both flags false, so loadFromCursor can add to the lists and
     * compute dates on its first call.
     */
    public KpiReportCriteria() {
        colObjectsAdded = false;
        datesInitialized = false;
        rowObjects = new ArrayList<>();
        colObjects = new ArrayList<>();
        periods = new ArrayList<>();
    }
}
