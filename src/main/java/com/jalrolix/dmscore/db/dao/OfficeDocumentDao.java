/*
 * Reads office documents assigned to shops from the encrypted local database, and turns a document
 * object into column values. The two query methods build the same SELECT over the shop-document
 * map, the document table and a left-joined media table. They differ only in which shops qualify
 * and in sort order. Each binds its optional filters, counts every matching row unless told not
 * to, then runs the paged query and fills a SalesPlan whose areas list holds the documents. The
 * constructor stores the database handle that rawQuery works on.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.OfficeDocument;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;

public class OfficeDocumentDao extends BaseDao {

    // table name
    public static final String TABLE_NAME = "OFFICE_DOCUMENT";
    // columns
    public static final String ID_COLUMN = "OFFICE_DOCUMENT_ID";
    public static final String CODE_COLUMN = "DOC_CODE";
    public static final String NAME_COLUMN = "DOC_NAME";
    public static final String TYPE_COLUMN = "TYPE";

    public static final String CREATE_DATE_COLUMN = "CREATE_DATE";
    public static final String CREATE_USER_COLUMN = "CREATE_USER";

    public static final String UPDATE_DATE_COLUMN = "UPDATE_DATE";
    public static final String UPDATE_USER_COLUMN = "UPDATE_USER";
    public static final String FROM_DATE_COLUMN = "FROM_DATE";
    public static final String TO_DATE_COLUMN = "TO_DATE";
    public static final String STATUS_COLUMN = "STATUS";

    /**
     * Sets the table name and column list for the base DAO, including a SYN_STATE column that has
     * no constant here, and completes the inherited CREATE_TABLE and DROP_TABLE text by appending
     * the table name and a semicolon.
     */
    public OfficeDocumentDao(SQLiteDatabase mDB) {
        tableName = "OFFICE_DOCUMENT";
        columns = new String[]{ID_COLUMN, CODE_COLUMN, NAME_COLUMN, TYPE_COLUMN, CREATE_DATE_COLUMN,
                CREATE_USER_COLUMN, UPDATE_DATE_COLUMN, UPDATE_USER_COLUMN, FROM_DATE_COLUMN, TO_DATE_COLUMN,
                STATUS_COLUMN, "SYN_STATE"};
        CREATE_TABLE = CREATE_TABLE + tableName + ";";
        DROP_TABLE = DROP_TABLE + tableName + ";";

        this.database = mDB;
    }

    /**
     * get office document from shop map left join media item
     */
    public SalesPlan getDocumentsByShop(int type, String fromDate, String toDate, String paging, boolean isTransfrom, String shopId) {
        // Builds one SQL string and one parameter list side by side, so each appended
        // placeholder's value must be added in that same order. The SQL is reused for the count
        // query and the page query.
        SalesPlan result = new SalesPlan();
        ArrayList<OfficeDocument> listDocument2 = null;
        ArrayList<String> paramsList = new ArrayList<String>();
        Cursor c = null;
        Cursor cTotalRow = null;
        try {
            StringBuffer sqlRequest = new StringBuffer();
            // DISTINCT collapses identical rows. Rows for one document that differ in the joined
            // media url are still returned separately.
            sqlRequest.append("SELECT distinct OF.office_document_id              AS OFFICE_DOCUMENT_ID, ");
            sqlRequest.append("       doc_code                        AS DOC_CODE, ");
            sqlRequest.append("       doc_name                        AS DOC_NAME, ");
            sqlRequest.append("       OF.type                         AS TYPE, ");
            // Both dates leave the query formatted as day/month/year strings, not in their stored
            // form.
            sqlRequest.append("       Strftime('%d/%m/%Y', from_date) AS FROM_DATE, ");
            sqlRequest.append("       Strftime('%d/%m/%Y', to_date)   AS TO_DATE, ");
            sqlRequest.append("       MI.[url] ");
            sqlRequest.append("FROM   OFFICE_DOC_SHOP_MAP s, ");
            sqlRequest.append("  \t   office_document OF ");
            // A left join keeps documents that have no matching active media row; their url column
            // is then null.
            sqlRequest.append("       LEFT JOIN media_item MI ");
            sqlRequest.append("              ON MI.object_type = 6 ");
            sqlRequest.append("                 AND MI.object_id = OF.OFFICE_DOCUMENT_ID AND MI.STATUS = 1 ");
            sqlRequest.append("WHERE  1 = 1 ");
            sqlRequest.append("       AND OF.status = 1  ");
            sqlRequest.append("       AND s.STATUS = 1   ");
            sqlRequest.append("       AND s.OFFICE_DOCUMENT_ID= OF.OFFICE_DOCUMENT_ID ");
            // The shop id is bound as text. A null shopId becomes the literal "null" through
            // string concatenation.
            sqlRequest.append("       AND s.SHOP_ID = ?   ");
            paramsList.add(shopId + "");
            // A type of zero or below adds no type filter, so every type is returned.
            if (type > 0) {
                sqlRequest.append("    AND  OF.type = ? ");
                paramsList.add(type + "");
            }
            // The two date filters keep documents whose validity range overlaps the requested one,
            // and a null to_date counts as open-ended. For example, a document running from day 10
            // to day 20 matches a request for days 15 to 25 but not one for days 21 to 30. An
            // empty bound drops its side of the check.
            if (!StringUtils.isNullOrEmpty(fromDate)) {
                sqlRequest.append("    AND ( to_date IS NULL OR  DATE(to_date) >= DATE(?) ) ");
                paramsList.add(fromDate);
            }
            if (!StringUtils.isNullOrEmpty(toDate)) {
                sqlRequest.append("    AND  DATE(from_date) <= DATE(?) ");
                paramsList.add(toDate);
            }

            // Results are grouped by ascending type, newest start date first within a type, then
            // by code and name.
            sqlRequest.append(" ORDER BY type asc, datetime(from_date) desc, doc_code asc, doc_name asc  ");

            // The count wraps the whole filtered query before paging is appended, so it counts
            // every match, not just one page.
            String getCountTotalTable = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sqlRequest.toString() + ") ";

            // The same array serves both queries, because the count query contains exactly the
            // same placeholders in the same order.
            String[] params = new String[paramsList.size()];
            for (int i = 0, size = paramsList.size(); i < size; i++) {
                params[i] = paramsList.get(i);
            }
            // total row count is only queried when not transforming
            if (!isTransfrom) {
                // COUNT(*) always yields one row, so the first row holds the total. The total is
                // stored through setStatus; when isTransfrom is true, no count query runs and
                // status is left unset.
                cTotalRow = rawQuery(getCountTotalTable, params);
                int totalRow = 0;
                if (cTotalRow != null) {
                    cTotalRow.moveToFirst();
                    totalRow = cTotalRow.getInt(0);
                }
                result.setStatus(totalRow);
            }
            // get data
            String getTableData = sqlRequest.toString() + paging;
            // The paging text is appended raw after ORDER BY, so it must be valid SQL in that
            // position, such as a LIMIT clause, or an empty string.
            c = rawQuery(getTableData, params);

            if (c != null) {
                // The list is created only when at least one row comes back. With no rows, areas
                // keeps whatever value SalesPlan starts with.
                if (c.moveToFirst()) {
                    listDocument2 = new ArrayList<OfficeDocument>();
                    do {
                        OfficeDocument item = new OfficeDocument();
                        item.initFromCursor(c);
                        listDocument2.add(item);
                    } while (c.moveToNext());
                    result.areas = listDocument2;
                }
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            // The error is logged and rethrown; the finally block still closes both cursors first.
            throw e;
        } finally {
            // Failures while closing are only logged, so they never replace the result or the
            // rethrown error.
            try {
                if (c != null) {
                    c.close();
                }
                if (cTotalRow != null) {
                    cTotalRow.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return result;
    }

    /**
     * get office document from shop map left join media item
     */
    public SalesPlan getDocumentsByParentShop(int type, String fromDate, String toDate, String paging, boolean isTransform, String shopId) {
        // Works like getDocumentsByShop, except that documents come from the child shops of the
        // given shop and the sort order differs.
        SalesPlan result = new SalesPlan();
        ArrayList<OfficeDocument> listDocument2 = null;
        ArrayList<String> paramsList = new ArrayList<String>();
        Cursor c = null;
        Cursor cTotalRow = null;
        try {
            StringBuffer sqlRequest = new StringBuffer();
            sqlRequest.append("SELECT distinct OF.office_document_id              AS OFFICE_DOCUMENT_ID, ");
            sqlRequest.append("       doc_code                        AS DOC_CODE, ");
            sqlRequest.append("       doc_name                        AS DOC_NAME, ");
            sqlRequest.append("       OF.type                         AS TYPE, ");
            sqlRequest.append("       Strftime('%d/%m/%Y', from_date) AS FROM_DATE, ");
            sqlRequest.append("       Strftime('%d/%m/%Y', to_date)   AS TO_DATE, ");
            sqlRequest.append("       MI.[url] ");
            sqlRequest.append("FROM   OFFICE_DOC_SHOP_MAP s, ");
            sqlRequest.append("  \t   office_document OF ");
            sqlRequest.append("       LEFT JOIN media_item MI ");
            sqlRequest.append("              ON MI.object_type = 6 ");
            sqlRequest.append("                 AND MI.object_id = OF.OFFICE_DOCUMENT_ID AND MI.STATUS = 1 ");
            sqlRequest.append("WHERE  1 = 1 ");
            sqlRequest.append("       AND OF.status = 1  ");
            sqlRequest.append("       AND s.STATUS = 1   ");
            sqlRequest.append("       AND s.OFFICE_DOCUMENT_ID= OF.OFFICE_DOCUMENT_ID ");
            // The given id is matched against parent_shop_id, so documents mapped to any direct
            // child shop qualify. A document mapped to several children would repeat, and DISTINCT
            // folds those identical rows into one.
            sqlRequest.append("       AND s.shop_id in (select shop_id from shop where parent_shop_id = ?)   ");
            paramsList.add(shopId + "");

            if (type > 0) {
                sqlRequest.append("    AND  OF.type = ? ");
                paramsList.add(type + "");
            }

            if (!StringUtils.isNullOrEmpty(fromDate)) {
                sqlRequest.append("    AND ( to_date IS NULL OR  DATE(to_date) >= DATE(?) ) ");
                paramsList.add(fromDate);
            }
            if (!StringUtils.isNullOrEmpty(toDate)) {
                sqlRequest.append("    AND  DATE(from_date) <= DATE(?) ");
                paramsList.add(toDate);
            }

            // Sorts by newest start date, then newest end date, then code. Unlike the per-shop
            // query, it does not group by type.
            sqlRequest.append(" ORDER BY datetime(from_date) desc, datetime(to_date) desc, doc_code asc  ");

            String getCountTotalTable = " SELECT COUNT(*) AS TOTAL_ROW FROM (" + sqlRequest.toString() + ") ";

            String[] params = new String[paramsList.size()];
            for (int i = 0, size = paramsList.size(); i < size; i++) {
                params[i] = paramsList.get(i);
            }
            // total row count is only queried when not transforming
            if (!isTransform) {
                // Same count step as above: one row always, stored through setStatus, and skipped
                // when isTransform is true.
                cTotalRow = rawQuery(getCountTotalTable, params);
                int totalRow = 0;
                if (cTotalRow != null) {
                    cTotalRow.moveToFirst();
                    totalRow = cTotalRow.getInt(0);
                }
                result.setStatus(totalRow);
            }
            // get data
            String getTableData = sqlRequest.toString() + paging;
            // Paging is appended only here, so the count above still covers all matches.
            c = rawQuery(getTableData, params);

            if (c != null) {
                if (c.moveToFirst()) {
                    listDocument2 = new ArrayList<OfficeDocument>();
                    do {
                        OfficeDocument item = new OfficeDocument();
                        item.initFromCursor(c);
                        listDocument2.add(item);
                    } while (c.moveToNext());
                    result.areas = listDocument2;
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
                if (cTotalRow != null) {
                    cTotalRow.close();
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }

        return result;
    }

    /**
     * Fills only nine columns: id, code, name, the create and update audit fields, and the two
     * dates. A write built from these values sets no other column.
     */
    public ContentValues toContentValues(OfficeDocument sp) {
        ContentValues editedValues = new ContentValues();
        editedValues.put(ID_COLUMN, sp.id);
        editedValues.put(CODE_COLUMN, sp.code);
        editedValues.put(NAME_COLUMN, sp.name);
        editedValues.put(CREATE_DATE_COLUMN, sp.createDate);
        editedValues.put(CREATE_USER_COLUMN, sp.createUser);
        editedValues.put(UPDATE_DATE_COLUMN, sp.updateDate);
        editedValues.put(UPDATE_USER_COLUMN, sp.updateUser);
        editedValues.put(FROM_DATE_COLUMN, sp.fromDate);
        editedValues.put(TO_DATE_COLUMN, sp.toDate);

        return editedValues;
    }


    /**
     * Ignores the item and returns 0. getMaxId and getMaxVersion below do the same.
     */
    protected long getMaxUpdateDate(BaseEntity item) {
        return 0;
    }


    protected long getMaxId(BaseEntity item) {
        return 0;
    }


    protected long getMaxVersion(BaseEntity item) {
        return 0;
    }
}
