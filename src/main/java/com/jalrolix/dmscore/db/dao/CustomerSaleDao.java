/*
 * Reads one customer's sales figures from SALE_ORDER and SALE_ORDER_DETAIL through BaseDao's
 * rawQuery. months() gives four yyyy-MM keys, this month first. The queries group order lines by
 * the first seven characters of ORDER_DATE, so each group can be matched to one of those keys by
 * index. Index 0 is always this month and index 3 the oldest. Every cursor is closed in a finally
 * block.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.report.CategoryReport;
import com.jalrolix.dmscore.model.report.CategoryReportSet;
import com.jalrolix.dmscore.model.report.CustomerAccount;
import com.jalrolix.dmscore.model.report.LastOrderInfo;
import com.jalrolix.dmscore.model.report.ProductAmount;
import com.jalrolix.dmscore.util.CursorUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Queries on SALE_ORDER for one customer: the customer's sales this month and the three months
 * before, by month, category and product, and its last orders.
 */
public class CustomerSaleDao extends BaseDao {

    /**
     * These are the table and columns BaseDao's helpers use; the queries here name their tables
     * themselves.
     */
    public CustomerSaleDao(SQLiteDatabase database) {
        this.tableName = "SALE_ORDER";
        this.columns = new String[] { "SALE_ORDER_ID", "CUSTOMER_ID", "STAFF_ID", "SHOP_ID", "ORDER_DATE",
                "ORDER_NUMBER", "AMOUNT" };
        this.database = database;
    }

    /** The months (yyyy-MM) of this month and the three before, this month first. */
    private static String[] months() {
        // Built from the device's calendar and time zone. From January the list runs January,
        // December, November, October, crossing into the year before.
        String[] months = new String[4];
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.US);
        for (int i = 0; i < months.length; i++) {
            months[i] = format.format(cal.getTime());
            cal.add(Calendar.MONTH, -1);
        }
        return months;
    }

    private static int monthNumber(String month) {
        // Parses characters 5 and 6 of yyyy-MM, the month, so a month of 09 gives 9.
        return Integer.parseInt(month.substring(5, 7));
    }

    /**
     * The customer with its type, its orders, products, amount and quantity this month, its
     * amount and quantity in each of the three months before (month one the last), and its
     * {@code numTop} latest orders from page {@code page} (from 1), each with its product count.
     */
    public CustomerAccount getCustomerAccount(String customerId, int page, int numTop) {
        CustomerAccount account = new CustomerAccount();
        // Reads every CUSTOMER column plus the channel type code and name. readFromCursor fills
        // the customer, and code, short code, address and shop id are then set from the row by
        // name.
        Cursor c = rawQuery("SELECT C.*, CT.CHANNEL_TYPE_CODE, CT.CHANNEL_TYPE_NAME FROM CUSTOMER C "
                + "LEFT JOIN CHANNEL_TYPE CT ON CT.CHANNEL_TYPE_ID = C.CHANNEL_TYPE_ID WHERE C.CUSTOMER_ID = ?",
                new String[] { customerId });
        try {
            // When no customer has the id, customer and category stay unset, and the sales figures
            // are still read.
            if (c.moveToFirst()) {
                Customer customer = new Customer();
                customer.readFromCursor(c);
                customer.customerCode = CursorUtils.getString(c, "CUSTOMER_CODE");
                customer.shortCode = CursorUtils.getString(c, "SHORT_CODE");
                customer.address = CursorUtils.getString(c, "ADDRESS");
                customer.setShopId(CursorUtils.getString(c, "SHOP_ID"));
                account.customer = customer;
                account.category = new CustomerAccount.Category();
                // The channel type serves as the category. Its code and name come from the LEFT
                // JOIN and are null when no CHANNEL_TYPE row matches.
                account.category.categoryId = customer.channelTypeId;
                account.category.categoryCode = CursorUtils.getString(c, "CHANNEL_TYPE_CODE");
                account.category.categoryName = CursorUtils.getString(c, "CHANNEL_TYPE_NAME");
            }
        } finally {
            c.close();
        }

        String[] months = months();
        // The month numbers come from the same list, so currentMonth to monthThree line up with
        // the sales fields below.
        account.currentMonth = monthNumber(months[0]);
        account.monthOne = monthNumber(months[1]);
        account.monthTwo = monthNumber(months[2]);
        account.monthThree = monthNumber(months[3]);
        double[] amounts = new double[4];
        double[] quantities = new double[4];
        // Text comparison on yyyy-MM from months[3] on keeps the four months. Orders dated in a
        // later month reach the query but match no key and are dropped in the loop below.
        c = rawQuery("SELECT substr(SO.ORDER_DATE, 1, 7) AS MONTH, SUM(SOD.AMOUNT) AS AMOUNT, "
                + "SUM(SOD.QUANTITY) AS QUANTITY FROM SALE_ORDER SO "
                + "JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID "
                + "WHERE SO.CUSTOMER_ID = ? AND substr(SO.ORDER_DATE, 1, 7) >= ? GROUP BY MONTH",
                new String[] { customerId, months[3] });
        try {
            while (c.moveToNext()) {
                // Each grouped month is placed at its index in months, so a month without orders
                // stays 0.
                for (int i = 0; i < months.length; i++) {
                    if (months[i].equals(CursorUtils.getString(c, "MONTH"))) {
                        amounts[i] = CursorUtils.getDouble(c, "AMOUNT");
                        quantities[i] = CursorUtils.getDouble(c, "QUANTITY");
                    }
                }
            }
        } finally {
            c.close();
        }
        account.salesInMonth = amounts[0];
        account.salesMonthOne = amounts[1];
        account.salesMonthTwo = amounts[2];
        // The third earlier month is stored as text, unlike the other three.
        account.salesMonthThree = String.valueOf(amounts[3]);
        account.quantityInMonth = quantities[0];
        account.quantityMonthOne = quantities[1];
        account.quantityMonthTwo = quantities[2];
        account.quantityMonthThree = String.valueOf(quantities[3]);

        // The LEFT JOIN counts this month's orders even when they have no detail lines. SKU_COUNT
        // counts distinct products over all of them.
        c = rawQuery("SELECT COUNT(DISTINCT SO.SALE_ORDER_ID) AS ORDER_COUNT, COUNT(DISTINCT SOD.PRODUCT_ID) AS SKU_COUNT "
                + "FROM SALE_ORDER SO LEFT JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID "
                + "WHERE SO.CUSTOMER_ID = ? AND substr(SO.ORDER_DATE, 1, 7) = ?",
                new String[] { customerId, months[0] });
        try {
            if (c.moveToFirst()) {
                // COUNT always returns one row, so both counts are 0 when there are no orders this
                // month.
                account.orderCount = String.valueOf(CursorUtils.getInt(c, "ORDER_COUNT"));
                account.skuCount = String.valueOf(CursorUtils.getInt(c, "SKU_COUNT"));
            }
        } finally {
            c.close();
        }

        // Sorted newest first, with the higher order id first on equal dates. LIMIT and OFFSET are
        // bound, so page 2 with numTop 5 skips the first 5 orders.
        c = rawQuery("SELECT SO.SALE_ORDER_ID, SO.ORDER_NUMBER, SO.ORDER_DATE, SO.AMOUNT, "
                + "(SELECT COUNT(DISTINCT SOD.PRODUCT_ID) FROM SALE_ORDER_DETAIL SOD WHERE SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID) AS SKU_COUNT "
                + "FROM SALE_ORDER SO WHERE SO.CUSTOMER_ID = ? ORDER BY SO.ORDER_DATE DESC, SO.SALE_ORDER_ID DESC "
                + "LIMIT ? OFFSET ?",
                new String[] { customerId, String.valueOf(numTop), String.valueOf(Math.max(page - 1, 0) * numTop) });
        try {
            while (c.moveToNext()) {
                LastOrderInfo info = new LastOrderInfo();
                info.order.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
                info.order.orderNumber = CursorUtils.getString(c, "ORDER_NUMBER");
                // The order code shown is the order number.
                info.order.orderCode = info.order.orderNumber;
                info.order.orderDate = CursorUtils.getString(c, "ORDER_DATE");
                info.order.setTotal(CursorUtils.getDouble(c, "AMOUNT"));
                info.skuCount = String.valueOf(CursorUtils.getInt(c, "SKU_COUNT"));
                account.lastOrders.add(info);
            }
        } finally {
            c.close();
        }
        return account;
    }

    /**
     * The customer's amount and quantity by product category (PRODUCT_INFO) this month and in
     * each of the three months before, with their total.
     */
    public CategoryReportSet getCategorySales(String customerId) {
        // These are the same four months as getCustomerAccount uses, computed again at call time.
        String[] months = months();
        CategoryReportSet set = new CategoryReportSet();
        set.total = new CategoryReport();
        set.total.amounts = new double[4];
        set.total.quantities = new double[4];
        // LinkedHashMap keeps categories in the order the query first returns them, which is by
        // category code.
        LinkedHashMap<String, CategoryReport> rows = new LinkedHashMap<String, CategoryReport>();
        // PRODUCT joins on CAT_ID to PRODUCT_INFO. The LEFT JOIN keeps products that have no
        // category row, giving them a null code and name.
        Cursor c = rawQuery("SELECT PI.PRODUCT_INFO_CODE, PI.PRODUCT_INFO_NAME, substr(SO.ORDER_DATE, 1, 7) AS MONTH, "
                + "SUM(SOD.AMOUNT) AS AMOUNT, SUM(SOD.QUANTITY) AS QUANTITY FROM SALE_ORDER SO "
                + "JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID "
                + "JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID "
                + "LEFT JOIN PRODUCT_INFO PI ON PI.PRODUCT_INFO_ID = P.CAT_ID "
                + "WHERE SO.CUSTOMER_ID = ? AND substr(SO.ORDER_DATE, 1, 7) >= ? "
                + "GROUP BY P.CAT_ID, MONTH ORDER BY PI.PRODUCT_INFO_CODE",
                new String[] { customerId, months[3] });
        try {
            while (c.moveToNext()) {
                String code = CursorUtils.getString(c, "PRODUCT_INFO_CODE");
                CategoryReport row = rows.get(code);
                // One query row is one category in one month. The first row of a category creates
                // its report with four zeroed months, and later rows fill the other months.
                if (row == null) {
                    row = new CategoryReport();
                    row.categoryCode = code;
                    row.categoryName = CursorUtils.getString(c, "PRODUCT_INFO_NAME");
                    row.amounts = new double[4];
                    row.quantities = new double[4];
                    rows.put(code, row);
                }
                for (int i = 0; i < months.length; i++) {
                    if (months[i].equals(CursorUtils.getString(c, "MONTH"))) {
                        row.amounts[i] = CursorUtils.getDouble(c, "AMOUNT");
                        row.quantities[i] = CursorUtils.getDouble(c, "QUANTITY");
                        // The total adds every matched row to the same month index.
                        set.total.amounts[i] += row.amounts[i];
                        set.total.quantities[i] += row.quantities[i];
                    }
                }
            }
        } finally {
            c.close();
        }
        set.rows.addAll(rows.values());
        return set;
    }

    /** The products the customer bought this month, with their amount and quantity. */
    public ArrayList<ProductAmount> getProductSales(String customerId) {
        ArrayList<ProductAmount> list = new ArrayList<ProductAmount>();
        Cursor c = rawQuery("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, SUM(SOD.AMOUNT) AS AMOUNT, "
                + "SUM(SOD.QUANTITY) AS QUANTITY FROM SALE_ORDER SO "
                + "JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID "
                + "JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID "
                + "WHERE SO.CUSTOMER_ID = ? AND substr(SO.ORDER_DATE, 1, 7) = ? "
                + "GROUP BY P.PRODUCT_ID ORDER BY P.PRODUCT_CODE",
                new String[] { customerId, months()[0] });
        try {
            while (c.moveToNext()) {
                ProductAmount item = new ProductAmount();
                // The cursor's columns from 0 are product id, code, name, summed amount and summed
                // quantity, in that order.
                item.load(c, 0);
                list.add(item);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
