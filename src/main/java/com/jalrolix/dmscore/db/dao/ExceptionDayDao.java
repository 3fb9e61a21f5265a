/*
 * Reads shop days off from the EXCEPTION_DAY table and cycle rows from the CYCLE table, and turns
 * them into date lists, cycle lookups and working-day counts. Every cycle lookup goes through
 * queryCycles, which builds a filtered, ordered and paged query. getCycleAt, getCycleOn and
 * getCycleByDate wrap it and return an empty CycleInfo when no row matches. Day-off methods open a
 * cursor with rawQuery, collect DAY_OFF strings or count rows, log and rethrow failures, and close
 * the cursor in finally. The counting methods start from a day count taken from cycle dates,
 * change it by one for each matching day-off row, and clamp the result at zero.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.CycleInfo;
import com.jalrolix.dmscore.model.report.PhotoItem;
import com.jalrolix.dmscore.util.CursorReader;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Ngay le
 */
public class ExceptionDayDao extends BaseDao {

    /**
     * Name of the table this DAO owns; the column constants below list its columns.
     */
    public static final String EXCEPTION_DAY_TABLE = "EXCEPTION_DAY";
    public static final String ID_COLUMN = "ID";
    public static final String DAY_OF_COLUMN = "DAY_OF";
    public static final String TYPE_COLUMN = "TYPE";
    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";

    public ExceptionDayDao(SQLiteDatabase database) {

        // tableName, columns and the SQL text fields belong to BaseDao. Both constructors must set
        // them the same way so a DAO behaves alike whichever constructor built it.
        tableName = EXCEPTION_DAY_TABLE;
        columns = new String[]{
                ID_COLUMN, DAY_OF_COLUMN, TYPE_COLUMN, UPDATE_DATE_COLUMN};

        // Appends the table name and a semicolon to the statement text createTableSql already
        // holds, once for each new instance.
        createTableSql += tableName + ";";
        dropTableSql += tableName + ";";

        this.database = database;
    }

    /**
     * Uses the shared database from SqlUtils.
     */
    public ExceptionDayDao() {

        tableName = EXCEPTION_DAY_TABLE;
        columns = new String[]{
                ID_COLUMN, DAY_OF_COLUMN, TYPE_COLUMN, UPDATE_DATE_COLUMN};

        createTableSql += tableName + ";";
        dropTableSql += tableName + ";";

        // Uses the database handle from the SqlUtils singleton; the other constructor takes the
        // handle from its caller.
        this.database = SqlUtils.getInstance().getDatabase();
    }

    /**
     * so ngay tu ngay dau chu ky toi ngay truyen vao
     */
    private int daysFromBegin(Date date) throws Exception {
        int cycle = 0;
        // getCycleByDate uses index 0, which admits the cycle containing the date or, if none
        // does, the next cycle to begin.
        CycleInfo cycleInfo = getCycleByDate(date);
        String currentBeginDate = cycleInfo.beginDate;
        Date currentBeginDateTemp = DateUtils.parseDate(currentBeginDate, "yyyy-MM-dd HH:mm:ss");
        cycle = DateUtils.daysBetween(currentBeginDateTemp, date);
        // A negative gap means the cycle found begins after the date, for example when no cycle
        // contains it, so the count becomes 0.
        if (cycle < 0) {
            cycle = 0;
        }
        return cycle;
    }

    private int daysInCycle(Date date) throws Exception {
        int cycle = 0;
        CycleInfo cycleInfo = getCycleByDate(date);
        String currentBeginDate = cycleInfo.beginDate;
        String currentEndDate = cycleInfo.endDate;
        Date currentBeginDateTemp = DateUtils.parseDate(currentBeginDate, "yyyy-MM-dd HH:mm:ss");
        Date currentEndDateTemp = DateUtils.parseDate(currentEndDate, "yyyy-MM-dd HH:mm:ss");
        // Length of the cycle containing date, taken as the DateUtils.daysBetween gap from its
        // begin to its end.
        cycle = DateUtils.daysBetween(currentBeginDateTemp, currentEndDateTemp);
        if (cycle < 0) {
            cycle = 0;
        }
        return cycle;
    }

    /**
     * Returns CYCLE rows whose cycle_id lies in the inclusive range fromCycle..toCycle, highest id
     * first, each mapped to a PhotoItem holding CYCLE_ID, CYCLE_NAME and NUM. Both bounds are
     * bound as strings.
     */
    public ArrayList<PhotoItem> getCycleList(long fromCycle,
                                             long toCycle) throws Exception {
        ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
        Cursor c = null;
        try {
            StringBuffer var = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();

            var.append("\tSELECT\t");
            var.append("\t    *\t");
            var.append("\tFROM\t");
            var.append("\t    CYCLE\t");
            var.append("\tWHERE\t");
            // "1 = 1" lets every following condition begin with AND.
            var.append("\t1 = 1\t");
            var.append("\t            AND cycle_id >= ?\t");
            params.add(fromCycle + "");
            var.append("\t            AND cycle_id <= ?\t");
            params.add(toCycle + "");
            var.append("order by cycle_id desc");
            c = rawQuery(var.toString(), params);
            if (c.moveToFirst()) {
                do {
                    PhotoItem object = new PhotoItem();
                    object.id = CursorUtils.getString(c, "CYCLE_ID");
                    object.name = CursorUtils.getString(c, "CYCLE_NAME");
                    object.num = CursorUtils.getString(c, "NUM");
                    list.add(object);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return list;
    }

    /**
     * Lay ten chu ky theo ID
     */
    public String getCycleName(String id) throws Exception {
        // Stays empty when no cycle has this id.
        String cycleName = "";
        Cursor c = null;
        try {
            StringBuffer var = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();
            var.append("\tSELECT\t");
            var.append("\t    CYCLE_NAME\t");
            var.append("\tFROM\t");
            var.append("\t    CYCLE\t");
            var.append("\tWHERE 1 = 1");
            var.append("\tAND CYCLE_ID = ?\t");
            params.add(id);
            c = rawQuery(var.toString(), params);

            if (c.moveToFirst()) {
                cycleName = CursorUtils.getString(c, "CYCLE_NAME");
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return cycleName;
    }

    /**
     * lui is passed as the index of getCycleOn: 0 is the cycle containing date, positive values
     * step to later cycles and negative values to earlier ones.
     */
    public String getEndDateText(Date date, int lui) throws Exception {
        return getCycleOn(date, lui).endDate;
    }

    public String getBeginDateText(Date date, int lui) throws Exception {
        return getCycleOn(date, lui).beginDate;
    }

    /**
     * Finds active cycles (status = 1) relative to date, which must be text beginning with
     * yyyy-MM-dd because only the first ten characters of BEGIN_DATE and END_DATE are compared as
     * text. For index >= 0 it lists, in ascending order, cycles that contain date or begin on or
     * after it. For a negative index it lists, in descending order, cycles that begin on or before
     * date. Math.abs(index) rows are skipped, so index 0 gives the containing cycle, index 1 the
     * one after it, and index -1 the one before it.
     */
    public List<CycleInfo> queryCycles(String date, int index, int limit) throws Exception {
        // Declared final so the anonymous RowCallback below can add to it.
        final List<CycleInfo> cycles = new ArrayList<>();
        String orderStr = index >= 0 ? "asc" : "desc";
        String filter = index >= 0 ? "AND (substr(BEGIN_DATE, 1, 10) >= ? or (substr(BEGIN_DATE, 1, 10) <= ? AND substr(END_DATE, 1, 10) >= ?))"
                : "AND (substr(BEGIN_DATE, 1, 10) <= ? or (substr(BEGIN_DATE, 1, 10) <= ? AND substr(END_DATE, 1, 10) >= ?))";
        int offset = Math.abs(index);
        StringBuffer sbQuery = new StringBuffer();
        ArrayList<String> params = new ArrayList<String>();
        sbQuery.append("\tSELECT\t");
        sbQuery.append("\t    CYCLE_ID, CYCLE_CODE, CYCLE_NAME, YEAR, NUM, BEGIN_DATE, END_DATE, STATUS\t");
        sbQuery.append("\tFROM\t");
        sbQuery.append("\t    CYCLE\t");
        sbQuery.append("\tWHERE\t");
        sbQuery.append("\t    1 = 1\t");
        sbQuery.append("\t    AND status = 1\t");
        sbQuery.append(filter);
        // The same date fills all three placeholders in filter, in order.
        params.add(date);
        params.add(date);
        params.add(date);
        sbQuery.append("\tORDER BY BEGIN_DATE " + orderStr);
        // limit and offset are concatenated as numbers rather than bound as parameters.
        sbQuery.append("\tLIMIT " + limit + " OFFSET " + offset);
        // PagedQuery runs the query and hands each row to onRow. Each row becomes one CycleInfo
        // through fillFromCursor, in query order.
        PagedQuery.queryAll(sbQuery.toString(), params, new RowCallback() {
            @Override
            public void onRow(CursorReader r) throws Exception {
                CycleInfo cycle = new CycleInfo();
                cycle.fillFromCursor(r.cursor);
                cycles.add(cycle);
            }
        });
        return cycles;
    }

    public List<CycleInfo> queryCyclesByDate(Date date, int index, int limit) throws Exception {
        // Formats date to yyyy-MM-dd, the form that the substr comparisons in queryCycles expect.
        return queryCycles(DateUtils.formatDate(date, "yyyy-MM-dd"), index, limit);
    }

    /**
     * Lay danh sach ngay ngu
     */
    public ArrayList<String> getAllExceptionDays() {
        // Takes the days off of every shop. date(DAY_OFF) reduces each value to its calendar day,
        // so DISTINCT merges several entries on the same day into one.
        ArrayList<String> recordList = new ArrayList<>();
        StringBuilder sqlQueryBuilder;
        Cursor c = null;
        try {
            sqlQueryBuilder = new StringBuilder();
            sqlQueryBuilder
                    .append("SELECT distinct date(DAY_OFF) DAY_OFF FROM EXCEPTION_DAY");
            // The query has no placeholders, so a null argument array is passed.
            c = rawQuery(sqlQueryBuilder.toString(), (String[]) null);
            if (c.moveToFirst()) {

                do {
                    recordList.add(CursorUtils.getString(c, "DAY_OFF"));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return recordList;
    }

    public ArrayList<String> getExceptionDaysByShop(String shopId)
            throws Exception {
        // Unlike getAllExceptionDays, DAY_OFF is returned as stored, so DISTINCT only merges
        // entries with identical text.
        ArrayList<String> recordList = new ArrayList<>();
        Cursor c = null;
        ArrayList<String> params = new ArrayList<>();
        params.add(shopId);
        try {
            StringBuilder sqlQueryBuilder = new StringBuilder();
            sqlQueryBuilder.append("SELECT distinct ");
            sqlQueryBuilder.append("DAY_OFF ");
            sqlQueryBuilder.append("FROM EXCEPTION_DAY ");
            sqlQueryBuilder.append("where 1 = 1 ");
            sqlQueryBuilder.append("and shop_id = ?");
            c = rawQuery(sqlQueryBuilder.toString(), params);
            if (c.moveToFirst()) {
                do {
                    recordList.add(CursorUtils.getString(c, "DAY_OFF"));
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return recordList;
    }

    /**
     * Lay ds ngay ngu trong chu ky hien tai
     */
    public ArrayList<String> getExceptionDaysInCycle(String shopId)
            throws Exception {
        ArrayList<String> recordList = new ArrayList<>();
        Cursor c = null;
        // The current cycle is chosen by the present moment, at index 0.
        Date dateNow = new Date();

        // The begin and end dates come from two separate cycle lookups that use the same date and
        // index.
        String beginDate = getBeginDateText(dateNow, 0);
        String endDate = getEndDateText(dateNow, 0);
        try {
            StringBuilder sqlQueryBuilder = new StringBuilder();
            sqlQueryBuilder
                    .append("SELECT distinct date(DAY_OFF) DAY_OFF FROM EXCEPTION_DAY ");
            sqlQueryBuilder.append("WHERE 1 = 1 ");
            sqlQueryBuilder
                    .append("and ");
            sqlQueryBuilder.append("date(EXCEPTION_DAY.DAY_OFF) >= date(?) ");
            sqlQueryBuilder
                    .append(" and ");
            sqlQueryBuilder.append("date(EXCEPTION_DAY.DAY_OFF) <= ? ");
            sqlQueryBuilder
                    .append(" and ");
            sqlQueryBuilder.append("SHOP_ID = ? ");
            // Arguments are bound in placeholder order: cycle begin, cycle end, shop.
            c = rawQuery(sqlQueryBuilder.toString(), new String[]{beginDate, endDate, shopId});
            if (c.moveToFirst()) {
                do {
                    recordList.add(CursorUtils.getString(c, "DAY_OFF"));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        return recordList;
    }

    /**
     * Lay danh sach ngay nghi cua shop tu ngay fromDate tro di
     */
    public ArrayList<String> getExceptionDaysFrom(String shopId, String fromDate)
            throws Exception {
        // Returns the shop's days off on or after fromDate, as stored and in DAY_OFF order.
        // Duplicates are kept because the query has no DISTINCT.
        ArrayList<String> recordList = new ArrayList<String>();
        Cursor c = null;
        ArrayList<String> params = new ArrayList<String>();
        StringBuffer var = new StringBuffer();
        var.append("SELECT DAY_OFF ");
        var.append("FROM   EXCEPTION_DAY ");
        var.append("WHERE  1 = 1 ");
        // Both sides are cut to their first ten characters, so only the day part is compared and
        // fromDate may carry a time.
        var.append("       AND Substr(day_off, 1, 10) >= Substr(?, 1, 10) ");
        params.add(fromDate);
        var.append("       AND shop_id = ? ");
        params.add(shopId);
        var.append("ORDER  BY day_off;");
        try {
            c = rawQuery(var.toString(), params);
            if (c.moveToFirst()) {
                do {
                    recordList.add(CursorUtils.getString(c, "DAY_OFF"));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return recordList;
    }

    public int getCycleNum(Date date, int lui) throws Exception {
        // Cycle number of the cycle at index lui relative to date, with the same index meaning as
        // getEndDateText.
        return getCycleOn(date, lui).cycleNum;
    }

    /**
     * so ngay cua chu ky chua date, tru di so ngay nghi cua shop trong chu ky
     * hien tai
     */
    public int countExceptionDaysInCycle(Date date, String shopID)
            throws Exception {
        // The cycle whose days off are subtracted is picked by the present time, while the
        // starting count comes from the cycle containing date. The two refer to the same cycle
        // when date falls in the current cycle.
        String currentDate = DateUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss");
        Cursor c = null;
        // Starting count is the length of the cycle containing date; each matching day-off row
        // below lowers it by one.
        int cycle = daysInCycle(date);
        try {
            String sql = "SELECT distinct * FROM EXCEPTION_DAY, CYCLE CY WHERE 1 = 1 and "
                    + "date(EXCEPTION_DAY.DAY_OFF, 'start of day') <= date(CY.END_DATE, 'start of day') "
                    + " and "
                    + "date(EXCEPTION_DAY.DAY_OFF, 'start of day') >= date(CY.BEGIN_DATE, 'start of day') "
                    + " and "
                    + "date(CY.BEGIN_DATE, 'start of day') <= ? "
                    + " and "
                    + "date(CY.END_DATE, 'start of day') >= date(?) "
                    + " and "
                    + "SHOP_ID = ? ";
            // currentDate bounds the cycle from both sides so that only cycles spanning the
            // present day join the day-off rows.
            c = rawQuery(sql, new String[]{currentDate, currentDate, shopID});
            if (c.moveToFirst()) {
                do {
                    cycle--;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (SQLException ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        // Example: a cycle length of 30 with 4 matching rows gives 26. A count that drops below
        // zero becomes 0.
        if (cycle < 0) {
            cycle = 0;
        }
        return cycle;
    }

    /**
     * dem so ngay nghi cua shop hien tai tu ngay (date - lui) toi ngay date,
     * cong them lui
     */
    public int countExceptionDaysAfter(Date date, int lui) throws Exception {
        // Starts at lui and adds one for each day-off row of the logged-in shop dated from lui
        // days before date up to date. For example, lui 5 with 2 such rows gives 7.
        int cycle = lui;
        // The lower bound is date moved back lui days and formatted with a time, which the SQL
        // date(?) call reduces to a day.
        String currentBeginDate = DateUtils.getDateOffset("yyyy-MM-dd HH:mm:ss", date, -lui);

        Cursor c = null;
        try {
            String currentDate = DateUtils.getSqlDateFormat().format(date);
            String sql = "SELECT distinct * FROM EXCEPTION_DAY WHERE date(EXCEPTION_DAY.DAY_OFF, 'start of day') <= ? and "
                    + "date(EXCEPTION_DAY.DAY_OFF, 'start of day') >= date(?) "
                    + " and "
                    + "SHOP_ID = ? ";
            // The shop comes from the global user profile, so a profile with user info must be
            // loaded before this is called.
            c = rawQuery(sql, new String[]{currentDate, currentBeginDate, GlobalInfo.getInstance().getProfile().getUserInfo().getShopId()});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        cycle++;
                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        if (cycle < 0) {
            cycle = 0;
        }
        return cycle;
    }

    /**
     * Checks all shops: true when at least one row falls on the same calendar day as date.
     * moveToFirst is false on an empty cursor. The cursor is closed in finally after the return
     * value has been computed.
     */
    public boolean hasExceptionDay(String date) {
        Cursor c = null;
        try {
            String sql = "SELECT * FROM EXCEPTION_DAY WHERE date(EXCEPTION_DAY.DAY_OFF, 'start of day') = date(?, 'start of day')";
            c = rawQuery(sql, new String[]{date});
            return c.moveToFirst();
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
    }

    /**
     * so ngay tu ngay dau chu ky toi ngay hien tai, tru di so ngay nghi cua
     * shop
     */
    public int countExceptionDaysInCurrent(String shopId) throws Exception {
        Date date = new Date();
        Date cycleDate = new Date();
        // Despite its name, currentDate holds the begin date of the current cycle, parsed as
        // yyyy-MM-dd.
        Date currentDate = DateUtils.parseDate(getBeginDateText(cycleDate, 0),
                "yyyy-MM-dd");
        // Starting count is the number of days from the current cycle's begin to now; each
        // matching day-off row lowers it by one.
        int cycle = daysFromBegin(date);
        Cursor c = null;
        try {
            SimpleDateFormat dateFormat = DateUtils.getSqlDateFormat();
            String sql = "SELECT distinct * FROM EXCEPTION_DAY, CYCLE CY WHERE 1 = 1 and "
                    + "date(EXCEPTION_DAY.DAY_OFF, 'start of day') <= ? and "
                    + "date(EXCEPTION_DAY.DAY_OFF, 'start of day') >= date(CY.BEGIN_DATE, 'start of day') "
                    + " and "
                    + "date(CY.BEGIN_DATE, 'start of day') <= ? "
                    + " and "
                    + "date(CY.END_DATE, 'start of day') >= ? "
                    + " and "
                    + "SHOP_ID = ? ";
            // Placeholders in order: day-off no later than today, cycle begins by today, cycle
            // ends on or after the current cycle's begin, and the shop. For example, 11 days since
            // the cycle began and 3 days off give 8.
            c = rawQuery(sql, new String[]{dateFormat.format(date),
                    dateFormat.format(date), dateFormat.format(currentDate), shopId});
            if (c.moveToFirst()) {
                do {
                    cycle--;
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        if (cycle < 0) {
            cycle = 0;
        }
        return cycle;
    }

    /**
     * Lay id chu ky
     */
    public long getCycleId(Date date, int lui) throws Exception {
        // Id of the cycle at index lui relative to date. An unmatched lookup yields the default
        // value of an empty CycleInfo.
        return getCycleOn(date, lui).cycleId;
    }

    /**
     * lay thong tin "id, nam, num" cua chu ky
     *
     * @return string id, string year, string num
     */
    public PhotoItem getCycleInfo(Date date, int lui) throws Exception {
        // Packs the cycle into a PhotoItem: id is the cycle id, name carries the year and num the
        // cycle number, each converted with String.valueOf.
        PhotoItem object = new PhotoItem();
        CycleInfo ngays = getCycleOn(date, lui);
        object.id = String.valueOf(ngays.cycleId);
        object.name = String.valueOf(ngays.year);
        object.num = String.valueOf(ngays.cycleNum);
        return object;
    }

    /**
     * Lay danh sach chu ky
     */
    public ArrayList<PhotoItem> getCycleListWithYear(long fromCycle,
                                                     long toCycle) throws Exception {
        // Same range filter as getCycleList, but name holds YEAR, and with no ORDER BY the rows
        // come back in whatever order SQLite returns them.
        ArrayList<PhotoItem> list = new ArrayList<PhotoItem>();
        Cursor c = null;
        try {
            StringBuffer var = new StringBuffer();
            ArrayList<String> params = new ArrayList<String>();

            var.append("\tSELECT\t");
            var.append("\t    *\t");
            var.append("\tFROM\t");
            var.append("\t    CYCLE\t");
            var.append("\tWHERE\t");
            var.append("\t1 = 1\t");
            var.append("\t            AND cycle_id >= ?\t");
            params.add(fromCycle + "");
            var.append("\t            AND cycle_id <= ?\t");
            params.add(toCycle + "");
            c = rawQuery(var.toString(), params);
            if (c.moveToFirst()) {
                do {
                    PhotoItem object = new PhotoItem();
                    object.id = CursorUtils.getString(c, "CYCLE_ID");
                    object.name = CursorUtils.getString(c, "YEAR");
                    object.num = CursorUtils.getString(c, "NUM");
                    list.add(object);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            throw e;
        } finally {
            try {
                if (c != null)
                    c.close();
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return list;
    }

    /**
     * Index 0: the cycle containing date, or the next one to begin if none contains it.
     */
    public CycleInfo getFirstCycle(String date) throws Exception {
        return getCycleAt(date, 0);
    }

    /**
     * Asks queryCycles for a single row at this index.
     */
    public CycleInfo getCycleAt(String date, int index) throws Exception {
        List<CycleInfo> cycles = queryCycles(date, index, 1);
        CycleInfo cycle = !cycles.isEmpty() ? cycles.get(0) : null;
        // An empty CycleInfo stands in for no match, so callers that read its fields get that
        // object's defaults instead of a NullPointerException.
        return cycle == null ? new CycleInfo() : cycle; // avoid null....
    }

    public CycleInfo getCycleByDate(Date date) throws Exception {
        // Same result as getCycleOn(date, 0).
        return getFirstCycle(DateUtils.formatDate(date, "yyyy-MM-dd"));
    }

    public CycleInfo getCycleOn(Date date, int index) throws Exception {
        return getCycleAt(DateUtils.formatDate(date, "yyyy-MM-dd"), index);
    }

    /**
     * These three hooks return 0 for every record.
     */
    protected long getDefaultId(BaseEntity record) {
        return 0;
    }

    protected long getDefaultKey(BaseEntity record) {
        return 0;
    }

    protected long getDefaultOrder(BaseEntity record) {
        return 0;
    }
}
