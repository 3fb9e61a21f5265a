/*
 * Calls SqlUtils' report queries directly on a database built by TestDatabase.create, with Bundles
 * holding the keys the report screens send. Each test seeds a few rows and checks the returned
 * model. The checks cover which rows the row chooser lists for a row type, how KPI values and
 * plans are summed per shop, how sale days and progress are counted from a cycle and days off, and
 * where a template's period starts. No screen is shown; the queries run on the Robolectric test
 * thread.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.EntryList;
import com.jalrolix.dmscore.model.report.GroupReport;
import com.jalrolix.dmscore.model.report.MultiItemList;
import com.jalrolix.dmscore.model.report.ProgramInfo;
import com.jalrolix.dmscore.model.report.ObjectKpiReport;
import com.jalrolix.dmscore.model.report.ShopInfoList;
import com.jalrolix.dmscore.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/**
 * The KPI report screens: the parameters screen's row choosers (request 413) and sale days
 * (411), and the report itself (418), by row and column type.
 */
@RunWith(RobolectricTestRunner.class)
public class KpiReportParametersTest {

    /**
     * Builds the row chooser's request: page 1 with an empty search and order, the total asked
     * for, typeRowId picking the kind of row, and the chosen ids as an Integer array stored
     * through putSerializable.
     */
    private static Bundle rowRequest(int typeRowId, Integer... ids) {
        Bundle data = new Bundle();
        data.putBoolean("getTotalPage", true);
        data.putBoolean("leaveJob", false);
        data.putString("search", "");
        data.putInt("page", 1);
        data.putSerializable("lstIDRowChoose", ids);
        data.putString("order", "");
        data.putBoolean("ORDER_TYPE", true);
        data.putInt("typeRowId", typeRowId);
        return data;
    }

    @Test
    public void rowChooserListsShopsForUnitRowsAndStaffOtherwise() throws Exception {
        // Seeds one inactive row (STATUS 0) among the shops, the staff and the customers, to show
        // which lists drop inactive rows.
        TestDatabase.create("2", "10",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1), "
                        + "(11, 'NPP11', 'Cau Giay', 1), (12, 'NPP12', 'Closed', 0)",
                "INSERT INTO STAFF (STAFF_ID, STAFF_CODE, STAFF_NAME, SHOP_ID, STATUS) VALUES (101, 'NV101', 'An', 10, 1), "
                        + "(102, 'NV102', 'Binh', 11, 0)",
                "INSERT INTO CUSTOMER (CUSTOMER_ID, SHORT_CODE, CUSTOMER_NAME, NAME_TEXT, STATUS) VALUES "
                        + "(1, 'KH01', 'Mai', 'mai', 1), (2, 'KH02', 'Lan', 'lan', 1), (3, 'KH03', 'Cuc', 'cuc', 0), (4, 'KH04', 'Dao', 'dao', 1)");

        // Row type 11 asked for shops 10, 11 and 12 gives two shops. Shop 12, with status 0, is
        // left out, and the two come back as NPP10 then NPP11.
        ShopInfoList shops = (ShopInfoList) SqlUtils.getInstance().getReportRowObjects(rowRequest(11, 10, 11, 12));
        assertEquals(2, shops.count);
        assertEquals("NPP10", shops.entries.get(0).shopCode);
        assertEquals("NPP11", shops.entries.get(1).shopCode);

        // Row type 8 for staff 101 and 102 counts 1, since NV102 has status 0.
        EntryList staff = (EntryList) SqlUtils.getInstance().getReportRowObjects(rowRequest(8, 101, 102));
        assertEquals(1, staff.count);

        // customers: the normal ones only unless the stopped ones are asked for too
        Bundle customers = rowRequest(7, 1, 2, 3);
        customers.putBoolean("statusCustomer", true);
        // Customers 1, 2 and 3 are asked for and 2 come back: KH03 has status 0, and KH04 was not
        // asked for.
        CustomerListData normal = (CustomerListData) SqlUtils.getInstance().getReportRowObjects(customers);
        assertEquals(2, normal.totalRows);
        assertEquals("KH01", normal.pageCustomers.get(0).customerCode);
        // With statusCustomerOfLine also set and the search "kh03", the stopped customer is found,
        // so the total is 1.
        customers.putBoolean("statusCustomerOfLine", true);
        customers.putString("search", "kh03");
        assertEquals(1, ((CustomerListData) SqlUtils.getInstance().getReportRowObjects(customers)).totalRows);
    }

    /**
     * Builds a report request for shop 10 as the only row (typeRowId 11), KPI 7 and a fixed
     * one-month range. Only the column type and the column ids string vary between calls.
     */
    private static Bundle reportRequest(int typeColumnId, String columns) {
        Bundle data = new Bundle();
        data.putInt("page", 1);
        data.putInt("getTotalPage", 1);
        data.putString("dynamicObjectRowString", "10");
        data.putString("dynamicObjectColumnString", columns);
        data.putInt("typeRowId", 11);
        data.putInt("typeColumnId", typeColumnId);
        data.putInt("typeSubRowId", 0);
        data.putString("fromDateSQL", "2024-03-01");
        data.putString("toDateSQL", "2024-03-31");
        data.putBoolean("quantityOrder", false);
        data.putString("order", "");
        data.putInt("kpiId", 7);
        data.putInt("typeKpiID", 1);
        return data;
    }

    @Test
    public void reportSumsTheShopsValuesByProductOrByPeriod() throws Exception {
        // Seeds two daily rows of KPI 7 for shop 10 and product 5, with values 30 and 20 and plans
        // of 100 each.
        TestDatabase.create("2", "10",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, SHOP_NAME, STATUS) VALUES (10, 'NPP10', 'Hoan Kiem', 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE) VALUES (5, 'SP05')",
                "INSERT INTO DIM_DATE (DATE_KEY, DATE_TYPE, FROM_DATE) VALUES ('d1', 1, '2024-03-04'), ('d2', 1, '2024-03-05')",
                "INSERT INTO RPT_KPI_IN_DATE (KPI_ID, DATE_KEY, COLUMN_CRI_TYPE_ID, COLUMN_CRI_ID, OBJECT_TYPE_ID, OBJECT_ID, SHOP_ID, "
                        + "\"VALUE\", VALUE_PLAN) VALUES (7, 'd1', 4, 5, 11, 10, 10, 30, 100), (7, 'd2', 4, 5, 11, 10, 10, 20, 100)");

        // Column type 4 with column "5" asks for product 5.
        ObjectKpiReport byProduct = (ObjectKpiReport) SqlUtils.getInstance().getKpiReportData(reportRequest(4, "5"));
        assertEquals(1, byProduct.items.size());
        GroupReport shop = byProduct.items.get(0);
        assertEquals(10, shop.shopId);
        // The shop's done value is 30 + 20 = 50, its plan 100 + 100 = 200, and its percent 50 /
        // 200 × 100 = 25.
        assertEquals(50, shop.items.get(0).done, 0);
        assertEquals(200, shop.items.get(0).plan, 0);
        assertEquals(25, shop.items.get(0).percent, 0.001);

        // week columns are read from the weekly table
        assertTrue(SqlUtils.getInstance().getKpiReportData(reportRequest(20, "'2024-3-10'")) instanceof MultiItemList);
    }

    @Test
    public void saleDaysAreTheCycleDaysLessTheShopsDaysOff() throws Exception {
        // All dates are offsets from now, so the cycle contains today whenever the test runs.
        Date now = new Date();
        String begin = DateUtils.getDateOffset("yyyy-MM-dd", now, -10) + " 00:00:00";
        String end = DateUtils.getDateOffset("yyyy-MM-dd", now, 20) + " 00:00:00";
        // The cycle runs from 10 days ago to 20 days ahead. Shop 10 has days off 5 days ago and 5
        // days ahead. Shop 11's day off 4 days ago must not count for shop 10.
        TestDatabase.create("1", "10",
                "INSERT INTO CYCLE (CYCLE_ID, CYCLE_CODE, BEGIN_DATE, END_DATE, STATUS) VALUES (1, 'C1', '" + begin + "', '" + end + "', 1)",
                "INSERT INTO EXCEPTION_DAY (ID, SHOP_ID, DAY_OFF) VALUES (1, 10, '"
                        + DateUtils.getDateOffset("yyyy-MM-dd", now, -5) + " 00:00:00'), (2, 10, '"
                        + DateUtils.getDateOffset("yyyy-MM-dd", now, 5) + " 00:00:00'), (3, 11, '"
                        + DateUtils.getDateOffset("yyyy-MM-dd", now, -4) + " 00:00:00')");

        ProgramInfo info = SqlUtils.getInstance().getSaleDayProgress("10");

        // As asserted, the period is the 30 days from the cycle's start to its end less shop 10's
        // two days off, 28. The days so far are the 10 before today less the one off 5 days ago,
        // 9.
        assertEquals(28, info.numDaysInperiod);
        assertEquals(9, info.curTotalDay);
        // Progress is 9 × 100 / 28, about 32.14 per cent.
        assertEquals(9 * 100.0 / 28, info.progressAmount, 0.001);
    }

    @Test
    public void recentQuartersOfMonthsStartAtTheQuartersFirstMonth() throws Exception {
        // Seeds template 5 and maps it to shop 10, the shop passed in the request.
        TestDatabase.create("2", "10",
                "INSERT INTO REPORT_TEMPLATE (REPORT_TEMPLATE_ID, CRI_COLUMN_ID, PERIOD_CYCLE_TYPE, PARENT_PERIOD_TYPE_ID, "
                        + "NUM_RECENT_PARENT_PERIOD) VALUES (5, 2, 2, 400005, 1)",
                "INSERT INTO REPORT_TEMPLATE_STAFF_MAP (REPORT_TEMPLATE_ID, SHOP_ID, STATUS) VALUES (5, 10, 1)");
        Bundle data = new Bundle();
        data.putInt("id", 5);
        data.putString("shopId", "10");
        // the months of this quarter, on 14 August: from 1 July
        DateUtils.setServerDate("2026-08-14 09:00:00");
        // The server date is put back to now in finally, so tests that run afterwards don't see
        // the fixed date.
        try {
            assertEquals("2026-07-01", SqlUtils.getInstance().getReportTemplateDetail(data).fromDate);
        } finally {
            DateUtils.setServerDate(DateUtils.format(new Date(), DateUtils.DATE_TIME_FORMAT_SQL));
        }
    }
}
