/*
 * Reads the local SQLCipher database for the order screens and turns the rows into the screens'
 * model objects. getProductFilter has to run before getOrderProducts for a customer, because it
 * rebuilds the PRICE_TEMP table that getOrderProducts joins for prices. getOrderProducts then
 * attaches each product's running programs to the page it returns. Later, calculateOrderPromotions
 * hands the programs picked on the order's lines to PromotionEngine and fills in the products of
 * the reward rows. The order list, the reopened saved order and the smaller visit lookups each run
 * their own bound queries through rawQuery and close every cursor in a finally block.
 */
package com.jalrolix.dmscore.db.dao;

import android.database.Cursor;
import android.os.Bundle;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.report.OrderItem;
import com.jalrolix.dmscore.model.report.OrderListData;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.ProductDetailHolder;
import com.jalrolix.dmscore.model.report.ReportHeaderData;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.OrderByBuilder;
import com.jalrolix.dmscore.view.control.table.SortState;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The queries of the sales person's order screens: the products an order can take (PRODUCT with
 * the customer's price from PRICE_TEMP and the stock from STOCK_TOTAL) and the picker's category
 * filters (PRODUCT_INFO), the order's promotions, the order list (SALE_ORDER), and the lookups of
 * the visit steps around the order.
 */
public class OrderProductDao extends BaseDao {

    /**
     * Sets BaseDao's tableName and keeps the caller's open database. Every query here runs on that
     * handle, and so do the PriceTempDao and PromotionProgramDao this class creates.
     */
    public OrderProductDao(SQLiteDatabase database) {
        this.tableName = "PRODUCT";
        this.database = database;
    }

    /**
     * The picker's filters. The prices that apply to the customer (PriceTempDao.findByBundle: keys
     * cusID, cusTypeID, shopId) are first written into PRICE_TEMP, which the product list reads.
     */
    public ProductDetailHolder getProductFilter(Bundle bundle) throws Exception {
        // The order of these steps matters. PRICE_TEMP is emptied (a delete with no condition and
        // no arguments) before the customer's prices are inserted, so prices of a customer chosen
        // earlier are not joined into getOrderProducts. Inserting first would have the new rows
        // wiped.
        PriceTempDao priceDao = new PriceTempDao(database);
        priceDao.delete(null, null);
        priceDao.insertTemp(priceDao.findByBundle(bundle));

        ProductDetailHolder holder = new ProductDetailHolder();
        // Only the exact string SO marks a van sale. The constant comes first in the comparison,
        // so a missing ORDER_TYPE (null) does not throw; it simply takes the unfiltered product
        // list.
        boolean vanSale = "SO".equals(bundle.getString("ORDER_TYPE"));
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME FROM PRODUCT P WHERE P.STATUS = 1 ");
        if (vanSale) {
            // the van's own stock: only what it carries can be sold
            sql.append("AND P.PRODUCT_ID IN (SELECT PRODUCT_ID FROM STOCK_TOTAL WHERE OBJECT_TYPE = 2 ")
                    .append("AND OBJECT_ID = ? AND STATUS = 1 AND AVAILABLE_QUANTITY > 0) ");
            // The staff id fills the one placeholder of the van filter, as the stock owner
            // OBJECT_ID. This needs a loaded profile with user data, because the getter chain is
            // dereferenced without checks.
            params.add(String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
        }
        sql.append("ORDER BY P.PRODUCT_CODE");
        // params is empty for a presale order and holds the single staff id for a van sale,
        // matching the number of placeholders in each case.
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                String code = c.getString(0);
                String name = c.getString(1);
                holder.productCodes.add(code);
                holder.productNames.add(name);
                // The code is added twice, as display text and as key, so the three lists stay
                // index-aligned. Entry i of each list belongs to the same product.
                holder.productCodeKeys.add(code);
            }
        } finally {
            c.close();
        }
        // Both filter lists start unrestricted by category (a null code). getSubCategories narrows
        // the second list later, once a category is picked.
        holder.categories = getCategories(1, null);
        holder.subCategories = getCategories(2, null);
        return holder;
    }

    /** Code 481: the sub-categories of the products of the category with this code (all when empty). */
    public ReportHeaderData getSubCategories(String categoryCode) {
        ReportHeaderData data = new ReportHeaderData();
        // Passing type 2 with the code makes getCategories keep only the sub-categories that occur
        // among the products of that category.
        data.columnItems = getCategories(2, categoryCode);
        return data;
    }

    /**
     * Active PRODUCT_INFO rows of the type (1 category, 2 sub-category) that products use; for
     * sub-categories, only those of the products of categoryCode when it is given.
     */
    private ArrayList<SpinnerItem> getCategories(int type, String categoryCode) {
        ArrayList<SpinnerItem> items = new ArrayList<>();
        ArrayList<String> params = new ArrayList<>();
        // Type 1 matches against PRODUCT.CAT_ID; any other type matches against SUB_CAT_ID. The
        // column name comes from this fixed pair rather than from the caller, so only the type and
        // the code are bound as parameters.
        String column = type == 1 ? "CAT_ID" : "SUB_CAT_ID";
        StringBuilder sql = new StringBuilder("SELECT PI.PRODUCT_INFO_ID, PI.PRODUCT_INFO_CODE, PI.PRODUCT_INFO_NAME ")
                .append("FROM PRODUCT_INFO PI WHERE PI.TYPE = ? AND PI.STATUS = 1 ")
                .append("AND PI.PRODUCT_INFO_ID IN (SELECT P.").append(column).append(" FROM PRODUCT P WHERE P.STATUS = 1");
        params.add(String.valueOf(type));
        // With a category code, the inner IN keeps only products of that category. For type 2, the
        // result is then just the sub-categories used under it. For example, if a category's
        // products sit in sub-categories 5 and 7, only those two rows come back. An unknown code
        // gives an empty list.
        if (!StringUtils.isNullOrEmpty(categoryCode)) {
            sql.append(" AND P.CAT_ID IN (SELECT PRODUCT_INFO_ID FROM PRODUCT_INFO WHERE TYPE = 1 AND PRODUCT_INFO_CODE = ?)");
            params.add(categoryCode);
        }
        // This closing parenthesis ends the IN subquery opened above, whether or not the category
        // clause was added.
        sql.append(") ORDER BY PI.PRODUCT_INFO_CODE");
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                SpinnerItem item = new SpinnerItem();
                item.id = c.getString(0);
                item.code = c.getString(1);
                item.name = c.getString(2);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /**
     * Code 16: a page of the active products with the customer's price (PRICE_TEMP, filled by code
     * 245) and the stock: the shop's warehouses for a presale order (IN), the van (staff) for a
     * van sale (SO). Keys: page (a " limit a,b" clause), productCode, productName, ORDER_TYPE,
     * shopId, "product cat", "product sub cat", listProductNotIn ('A','B' codes), isGetCount,
     * sortData.
     */
    public AdjustmentRecord getOrderProducts(Bundle bundle) {
        AdjustmentRecord result = new AdjustmentRecord();
        // As in getProductFilter, only SO counts as a van sale. Any other ORDER_TYPE, null
        // included, reads the shop's warehouse stock.
        boolean vanSale = "SO".equals(bundle.getString("ORDER_TYPE"));
        String shopId = bundle.getString("shopId");
        // The staff id is read even for a presale order. That call therefore needs a loaded
        // profile in both cases.
        String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId());
        ArrayList<String> params = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT P.PRODUCT_ID, P.PRODUCT_CODE, P.PRODUCT_NAME, P.CONVFACT, P.UOM1, P.GROSS_WEIGHT, P.CAT_ID, ")
                .append("PR.PRICE_ID, PR.PRICE, PR.PACKAGE_PRICE, PR.PRICE_NOT_VAT, PR.PACKAGE_PRICE_NOT_VAT, PR.VAT, ")
                .append("ST.QUANTITY, ST.AVAILABLE_QUANTITY ")
                .append("FROM PRODUCT P ")
                .append("LEFT JOIN (SELECT PT.PRODUCT_ID, PC.PRICE_ID, PC.PRICE, PC.PACKAGE_PRICE, PC.PRICE_NOT_VAT, ")
                .append("  PC.PACKAGE_PRICE_NOT_VAT, PT.VAT FROM PRICE_TEMP PT, PRICE PC WHERE PC.PRICE_ID = PT.PRICE_ID) PR ")
                .append("  ON PR.PRODUCT_ID = P.PRODUCT_ID ")
                .append("LEFT JOIN (SELECT PRODUCT_ID, SUM(QUANTITY) QUANTITY, SUM(AVAILABLE_QUANTITY) AVAILABLE_QUANTITY ")
                .append("  FROM STOCK_TOTAL WHERE STATUS = 1 AND OBJECT_TYPE = ? AND OBJECT_ID = ? GROUP BY PRODUCT_ID) ST ")
                .append("  ON ST.PRODUCT_ID = P.PRODUCT_ID ")
                .append("WHERE P.STATUS = 1 ");
        // These two values must be the first entries in params, because their placeholders sit in
        // the FROM clause's stock subquery, ahead of every WHERE filter added below. A van sale
        // binds 2 and the staff id; a presale order binds 1 and shopId.
        params.add(vanSale ? "2" : "1");
        params.add(vanSale ? staffId : shopId);
        String productCode = bundle.getString("productCode");
        if (!StringUtils.isNullOrEmpty(productCode)) {
            // The text is wrapped in % for a contains match and passed through escapeLike. Its
            // output is matched with ^ as the escape character, so the two must agree. UPPER on
            // both sides makes the match ignore case.
            sql.append("AND UPPER(P.PRODUCT_CODE) LIKE UPPER(?) ESCAPE '^' ");
            params.add("%" + StringUtils.escapeLike(productCode) + "%");
        }
        String productName = bundle.getString("productName");
        if (!StringUtils.isNullOrEmpty(productName)) {
            // the screen doubled the quotes for a literal; the value is bound here
            productName = StringUtils.escapeLike(productName.replace("''", "'"));
            // The same pattern is bound twice, once for PRODUCT_NAME and once for NAME_TEXT. Each
            // ? takes one value in order, so both adds are needed.
            sql.append("AND (UPPER(P.PRODUCT_NAME) LIKE UPPER(?) ESCAPE '^' OR UPPER(P.NAME_TEXT) LIKE UPPER(?) ESCAPE '^') ");
            params.add("%" + productName + "%");
            params.add("%" + productName + "%");
        }
        String category = bundle.getString("product cat");
        if (!StringUtils.isNullOrEmpty(category)) {
            // Categories are filtered by code, not id, resolved through PRODUCT_INFO type 1. A
            // code that matches no row empties the page instead of being ignored.
            sql.append("AND P.CAT_ID IN (SELECT PRODUCT_INFO_ID FROM PRODUCT_INFO WHERE TYPE = 1 AND PRODUCT_INFO_CODE = ?) ");
            params.add(category);
        }
        String subCategory = bundle.getString("product sub cat");
        if (!StringUtils.isNullOrEmpty(subCategory)) {
            sql.append("AND P.SUB_CAT_ID IN (SELECT PRODUCT_INFO_ID FROM PRODUCT_INFO WHERE TYPE = 2 AND PRODUCT_INFO_CODE = ?) ");
            params.add(subCategory);
        }
        String notIn = bundle.getString("listProductNotIn");
        if (!StringUtils.isNullOrEmpty(notIn)) {
            StringBuilder marks = new StringBuilder();
            // Each comma-separated entry is trimmed and gets its own placeholder. For example,
            // "'A', 'B'" becomes NOT IN (?,?) bound to A and B.
            for (String code : notIn.split(",")) {
                String value = code.trim();
                // Surrounding quotes are stripped only from a quoted entry of at least two
                // characters. A lone ' stays as it is, since it starts and ends with a quote but
                // has length 1.
                if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
                    value = value.substring(1, value.length() - 1);
                }
                marks.append(marks.length() == 0 ? "?" : ",?");
                params.add(value);
            }
            // The marks are never empty here, because split on a non-empty string yields at least
            // one entry, so NOT IN always has one placeholder or more.
            sql.append("AND P.PRODUCT_CODE NOT IN (").append(marks).append(") ");
        }

        if (bundle.getBoolean("isGetCount")) {
            // The count wraps the filtered query before ORDER BY and the page are appended.
            // totalCount is therefore the number of all matching products, not of this page. It
            // reuses params unchanged, since no placeholder is added after this point.
            Cursor count = rawQuery("SELECT COUNT(*) FROM (" + sql + ")", params);
            try {
                if (count.moveToFirst()) {
                    // When the count query yields no row, totalCount keeps whatever value
                    // AdjustmentRecord starts it with.
                    result.totalCount = count.getInt(0);
                }
            } finally {
                count.close();
            }
        }
        OrderByBuilder orderBy = new OrderByBuilder();
        // Registers the table's sort keys 18, 19, 20 and 24 against their SQL expressions.
        // buildOrderBy turns the screen's SortState into an ORDER BY on one of them.
        // setDefaultOrder gives the order by ORDER_INDEX, then code, that it falls back on.
        orderBy.putColumnName(18, "P.PRODUCT_CODE");
        orderBy.putColumnName(19, "P.PRODUCT_NAME");
        orderBy.putColumnName(20, "PR.PRICE");
        orderBy.putColumnName(24, "ST.AVAILABLE_QUANTITY");
        sql.append(orderBy.setDefaultOrder(" ORDER BY P.ORDER_INDEX, P.PRODUCT_CODE ")
                .buildOrderBy((SortState) bundle.getSerializable("sortData")));
        String page = bundle.getString("page");
        // The page text is appended as it is, not bound, so it is accepted only when it fully
        // matches limit, digits, comma, digits. For example, " limit 20,10" skips 20 rows and
        // takes 10. Any other value is dropped, and all matching rows are returned.
        if (page != null && page.matches("\\s*limit\\s+\\d+\\s*,\\s*\\d+\\s*")) {
            sql.append(page);
        }
        // This final query binds the same params as the count query. The ORDER BY and LIMIT text
        // added since then holds no placeholders.
        Cursor c = rawQuery(sql.toString(), params);
        try {
            while (c.moveToNext()) {
                result.items.add(readOrderProduct(c));
            }
        } finally {
            c.close();
        }
        // Runs after paging, so promotions are looked up only for the products on this page.
        addLinePromotions(result.items, shopId);
        return result;
    }

    /**
     * The shop's running promotion programs of each product (the lines' linePromotions, which the
     * order turns into the programs the promotion calculation applies). An on-top program
     * (promotionType 1) always applies; of the others the order takes the first.
     */
    private void addLinePromotions(ArrayList<OrderData> items, String shopId) {
        // An empty page returns at once, which also avoids building an empty IN () list.
        if (items.isEmpty()) {
            return;
        }
        ArrayList<String> params = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (OrderData item : items) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            // One placeholder and one bound id per page item, in the same order as the marks.
            params.add(String.valueOf(item.productId));
        }
        // shopId is added after the product ids because its placeholder follows the IN list in the
        // SQL.
        params.add(shopId);
        // A program counts as running when it is active, started on or before today in local time,
        // and its TO_DATE is null, empty or not before today. DISTINCT drops the repeats that
        // arise when a program lists the same product in several detail rows.
        String sql = "SELECT DISTINCT PPD.PRODUCT_ID AS LINE_PRODUCT_ID, PP.PROMOTION_PROGRAM_ID, PP.PROMOTION_PROGRAM_CODE, "
                + "PP.PROMOTION_PROGRAM_NAME, PP.TYPE, PP.ONTOP, PP.DESCRIPTION, PP.FROM_DATE, PP.TO_DATE, PP.STATUS "
                + "FROM PROMOTION_PROGRAM PP, PROMOTION_PROGRAM_DETAIL PPD "
                + "WHERE PP.PROMOTION_PROGRAM_ID = PPD.PROMOTION_PROGRAM_ID AND PPD.PRODUCT_ID IN (" + marks + ") "
                + "AND PP.SHOP_ID = ? AND PP.STATUS = 1 AND DATE(PP.FROM_DATE) <= DATE('now','localtime') "
                + "AND (PP.TO_DATE IS NULL OR PP.TO_DATE = '' OR DATE(PP.TO_DATE) >= DATE('now','localtime')) "
                + "ORDER BY PP.PROMOTION_PROGRAM_CODE";
        Cursor c = rawQuery(sql, params);
        try {
            while (c.moveToNext()) {
                long productId = CursorUtils.getLong(c, "LINE_PRODUCT_ID");
                // Every row is checked against every item by product id, so the cost is rows times
                // items. If a product appears twice on the page, each copy receives the program.
                for (OrderData item : items) {
                    if (item.productId == productId) {
                        LinePromotion promotion = new LinePromotion();
                        promotion.fillFromCursor(c);
                        promotion.status = CursorUtils.getInt(c, "STATUS");
                        // promotionType follows onTop alone: 1 when onTop is 1, otherwise 0.
                        promotion.promotionType = promotion.onTop == 1 ? 1 : 0;
                        item.linePromotions.add(promotion);
                        item.hasPromotion = true;
                        // the programs' codes, ids and types, comma separated, as the row's
                        // promotion icon asks for their detail (code 40)
                        item.promotionStaffId = join(item.promotionStaffId, promotion.promotionProgramCode);
                        item.promotionShopId = join(item.promotionShopId, String.valueOf(promotion.promotionProgramId));
                        item.promotionDate = join(item.promotionDate, promotion.type);
                    }
                }
            }
        } finally {
            c.close();
        }
    }

    /**
     * Builds one picker row from a row of getOrderProducts' query. The price and stock columns
     * come from LEFT JOINs, so they are null for a product with no price in PRICE_TEMP or no
     * stock. What they become then depends on the CursorUtils getters.
     */
    private OrderData readOrderProduct(Cursor c) {
        OrderData item = new OrderData();
        OrderDetail detail = new OrderDetail();
        detail.productId = CursorUtils.getInt(c, "PRODUCT_ID");
        detail.priceId = CursorUtils.getLong(c, "PRICE_ID");
        detail.price = CursorUtils.getDouble(c, "PRICE");
        detail.packagePrice = CursorUtils.getDouble(c, "PACKAGE_PRICE");
        detail.priceNotVat = CursorUtils.getDouble(c, "PRICE_NOT_VAT");
        detail.packagePriceNotVat = CursorUtils.getDouble(c, "PACKAGE_PRICE_NOT_VAT");
        // the list prices are the centres the order's price checks measure an edited price from
        detail.priceLowerLimit = detail.price;
        detail.packagePriceLimit = detail.packagePrice;
        detail.vat = CursorUtils.getDouble(c, "VAT");
        detail.catId = CursorUtils.getInt(c, "CAT_ID");
        int convfact = CursorUtils.getInt(c, "CONVFACT");
        // A missing, zero or negative CONVFACT becomes 1, so later package conversions get a
        // factor of at least 1. For example, CONVFACT 0 treats each unit as its own package.
        detail.convFact = convfact > 0 ? convfact : 1;
        item.detail = detail;
        item.productId = detail.productId;
        item.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
        item.baseName = item.productCode;
        item.productName = CursorUtils.getString(c, "PRODUCT_NAME");
        item.fullName = item.productName;
        item.shortName = "";
        item.convfact = detail.convFact;
        // A null or empty UOM1 becomes an empty string, so the unit label and unitCode are never
        // null.
        item.convfactName = StringUtils.isNullOrEmpty(CursorUtils.getString(c, "UOM1")) ? "" : CursorUtils.getString(c, "UOM1");
        item.unitCode = item.convfactName;
        item.weight = CursorUtils.getDouble(c, "GROSS_WEIGHT");
        // Holds the price as the text of the double. For example, 12500.0 gives "12500.0".
        item.price = String.valueOf(detail.price);
        item.stockQuantity = CursorUtils.getInt(c, "QUANTITY");
        item.maxQuantity = CursorUtils.getInt(c, "AVAILABLE_QUANTITY");
        item.stock = item.maxQuantity;
        item.stockText = DialogUtils.formatQuantity(item.maxQuantity, item.convfact);
        item.stockRealText = DialogUtils.formatQuantity(item.stockQuantity, item.convfact);
        // Shows available stock over total stock. For example, 40 available out of 50 gives
        // "40/50".
        item.ratioText = item.maxQuantity + "/" + item.stockQuantity;
        // A new row starts with quantity "0" and no typed input, so nothing on the page counts as
        // ordered yet.
        item.quantity = "0";
        item.inputQuantity = "";
        item.lineType = "";
        return item;
    }

    /**
     * Code 79: the promotions of the order. Each running program chosen on the order's lines (an
     * active LinePromotion in a line's freeItems or subItems) is measured by PromotionEngine over
     * its sale groups measured on products (HAS_PRODUCT 1). The reply holds the reward lines under
     * key 1, keys 2 to 7 for the screens' other kinds of lines, and each set of alternative rewards
     * under its own key after 7.
     */
    public SortedMap<Long, ArrayList<OrderLine>> calculateOrderPromotions(SalesOrder order) throws Exception {
        SortedMap<Long, ArrayList<OrderLine>> result = new TreeMap<>();
        // Keys 1 to 7 are always present, even when empty, so callers can read them without a null
        // check.
        for (long key = 1; key <= 7; key++) {
            result.put(key, new ArrayList<>());
        }
        ArrayList<Long> programIds = new ArrayList<>();
        SortedMap<Long, OrderLine> lineMap = new TreeMap<>();
        // Each line is copied with only its product id and its two promotion lists, keyed by
        // product id. The lists are shared with the original line, not copied. A second line of
        // the same product replaces the first in lineMap.
        for (OrderLine line : order.orderLines) {
            OrderLine copy = new OrderLine();
            copy.detail.productId = line.detail.productId;
            copy.detail.freeItems = line.detail.freeItems;
            copy.detail.subItems = line.detail.subItems;
            lineMap.put((long) line.detail.productId, copy);
            for (ArrayList<LinePromotion> promotions : Arrays.asList(line.detail.freeItems, line.detail.subItems)) {
                if (promotions == null) {
                    continue;
                }
                for (LinePromotion promotion : promotions) {
                    // Program ids are collected once each, in the order first met, and only from
                    // active picks. Arrays.asList lets the free and sub lists share one loop, and
                    // a null list is skipped.
                    if (promotion.isActive && !programIds.contains(promotion.promotionProgramId)) {
                        programIds.add(promotion.promotionProgramId);
                    }
                }
            }
        }
        PromotionProgramDao programDao = new PromotionProgramDao(database);
        // One usedMap is passed to every program's call, so whatever PromotionEngine records in it
        // carries over from one program to the next. maxKey starts at 7 and is passed in, so a
        // later program numbers its alternative sets after those already taken.
        HashMap<Integer, ArrayList<Long>> usedMap = new HashMap<>();
        long maxKey = 7;
        for (Long programId : programIds) {
            PromotionProgram program = programDao.findById(String.valueOf(programId));
            // An id with no PROMOTION_PROGRAM row is skipped, and the other programs are still
            // calculated.
            if (program == null) {
                continue;
            }
            SortedMap<Long, List<OrderLine>> lines = PromotionEngine.calculatePromotions(order, program, lineMap,
                    maxKey, database, 1, order.groupPromos, usedMap);
            for (Map.Entry<Long, List<OrderLine>> entry : lines.entrySet()) {
                fillRewardProducts(entry.getValue());
                // Reward lines of every program are merged under key 1. Any other key replaces
                // what is stored under it, including the empty lists placed at 2 to 7. maxKey
                // rises to the highest key seen, so the next program starts above it.
                if (entry.getKey() == 1L) {
                    result.get(1L).addAll(entry.getValue());
                } else {
                    result.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                    maxKey = Math.max(maxKey, entry.getKey());
                }
            }
        }
        return result;
    }

    /**
     * Appends value to a comma-separated list, starting a new list when the list is null or empty.
     * For example, join(null, "P1") gives "P1", and join("P1", "P2") gives "P1,P2". Nothing is
     * escaped, so a value containing a comma reads back as two entries.
     */
    private static String join(String list, String value) {
        return StringUtils.isNullOrEmpty(list) ? value : list + "," + value;
    }

    /** The product of each free-product reward (promoRefId) on the line, as the order's rows show it. */
    private void fillRewardProducts(List<OrderLine> lines) {
        for (OrderLine line : lines) {
            // A line without a positive promoRefId has no product reward and is kept exactly as
            // the engine built it.
            if (line.promoRefId <= 0) {
                continue;
            }
            // Runs one query per reward line. A promoRefId with no PRODUCT row leaves that line
            // unchanged.
            Cursor c = rawQuery("SELECT PRODUCT_ID, PRODUCT_CODE, PRODUCT_NAME, CONVFACT FROM PRODUCT WHERE PRODUCT_ID = ?",
                    new String[] { String.valueOf(line.promoRefId) });
            try {
                if (c.moveToFirst()) {
                    line.detail.productId = c.getInt(0);
                    line.productId = line.detail.productId;
                    line.productCode = c.getString(1);
                    line.productName = c.getString(2);
                    int convfact = c.getInt(3);
                    line.convfact = convfact > 0 ? convfact : 1;
                    line.detail.convFact = line.convfact;
                    // the free quantity in the packages and units its row reads back
                    DialogUtils.ConvertResult quantity = DialogUtils.convertQuantity(
                            String.valueOf((long) line.detail.quantity), line.convfact);
                    // The quantity given to convertQuantity was cast to long, which drops any
                    // fraction. For example, 2.9 is converted as 2.
                    line.detail.quantityPackage = quantity.packageQuantity;
                    line.detail.quantityRetail = quantity.retailQuantity;
                }
            } finally {
                c.close();
            }
        }
    }

    /**
     * Code 22: a page of the orders of the staff (STAFFID, or the supervisor's lstStaffId) in the
     * shop, newest first, with the count of the staff's orders not sent yet. Filters: FROM_DATE,
     * TO_DATE (yyyy-MM-dd), CUSTOMER_CODE, CUSTOMER_NAME, cusID, TYPEROUTE (1 van sale, 0 presale),
     * ORDERBILLCATEGORY (1 in route, 0 out of route), STATUS (as the order rows name the states:
     * 0 success, 1 waiting, 2 out of date, 3 denied, 4 not sent, 5 cancelled, 6 returned).
     */
    public OrderListData getOrderList(Bundle bundle) {
        OrderListData data = new OrderListData();
        // Today's date in yyyy-MM-dd is compared as text with the first 10 characters of
        // ORDER_DATE. This works because that format sorts in date order.
        String today = DateUtils.getCurrentDate("yyyy-MM-dd");
        ArrayList<String> params = new ArrayList<>();
        // The shop id is the first parameter because this is the first condition of every query
        // built from where.
        StringBuilder where = new StringBuilder(" WHERE SO.SHOP_ID = ? ");
        params.add(bundle.getString("SHOP_ID"));
        String staffIds = bundle.getString("lstStaffId");
        String staffId = bundle.getString("STAFFID");
        // A concrete STAFFID takes precedence. Empty, 0 or -1 mean no single staff, and the
        // supervisor's comma-separated lstStaffId is used instead. With neither, orders of every
        // staff in the shop are listed.
        if (!StringUtils.isNullOrEmpty(staffId) && !"0".equals(staffId) && !"-1".equals(staffId)) {
            where.append("AND SO.STAFF_ID = ? ");
            params.add(staffId);
        } else if (!StringUtils.isNullOrEmpty(staffIds)) {
            StringBuilder marks = new StringBuilder();
            for (String id : staffIds.split(",")) {
                marks.append(marks.length() == 0 ? "?" : ",?");
                params.add(id.trim());
            }
            where.append("AND SO.STAFF_ID IN (").append(marks).append(") ");
        }
        // Takes a snapshot of the shop and staff conditions before the screen's filters are added.
        // The not-sent count then covers all unsent orders of these staff, whatever the date,
        // customer or status filters are. The copy of params must be taken now, because the
        // filters below append to params.
        ArrayList<String> staffParams = new ArrayList<>(params);
        String staffWhere = where.toString();
        if (!StringUtils.isNullOrEmpty(bundle.getString("FROM_DATE"))) {
            where.append("AND SUBSTR(SO.ORDER_DATE, 1, 10) >= ? ");
            params.add(bundle.getString("FROM_DATE"));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("TO_DATE"))) {
            where.append("AND SUBSTR(SO.ORDER_DATE, 1, 10) <= ? ");
            params.add(bundle.getString("TO_DATE"));
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("CUSTOMER_CODE"))) {
            where.append("AND UPPER(C.SHORT_CODE) LIKE UPPER(?) ESCAPE '^' ");
            params.add("%" + StringUtils.escapeLike(bundle.getString("CUSTOMER_CODE")) + "%");
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("CUSTOMER_NAME"))) {
            where.append("AND (UPPER(C.CUSTOMER_NAME) LIKE UPPER(?) ESCAPE '^' OR UPPER(C.NAME_TEXT) LIKE UPPER(?) ESCAPE '^') ");
            String name = "%" + StringUtils.escapeLike(bundle.getString("CUSTOMER_NAME")) + "%";
            params.add(name);
            params.add(name);
        }
        if (!StringUtils.isNullOrEmpty(bundle.getString("cusID"))) {
            where.append("AND SO.CUSTOMER_ID = ? ");
            params.add(bundle.getString("cusID"));
        }
        String route = bundle.getString("TYPEROUTE");
        if ("1".equals(route) || "0".equals(route)) {
            where.append("AND SO.ORDER_TYPE = ? ");
            // TYPEROUTE 1 selects ORDER_TYPE SO and 0 selects IN. Any other value adds no
            // condition.
            params.add("1".equals(route) ? "SO" : "IN");
        }
        String category = bundle.getString("ORDERBILLCATEGORY");
        // The CAST makes the bound text compare as a number. IFNULL counts a null IS_VISIT_PLAN as
        // 0, meaning out of route.
        if ("1".equals(category) || "0".equals(category)) {
            where.append("AND IFNULL(SO.IS_VISIT_PLAN, 0) = CAST(? AS INTEGER) ");
            params.add(category);
        }
        // An empty or missing STATUS becomes -1. That reaches the default case, which adds no
        // filter, and it keeps the switch from throwing on null.
        switch (StringUtils.isNullOrEmpty(bundle.getString("STATUS")) ? "-1" : bundle.getString("STATUS")) {
            // Success and returned (6) differ only in TYPE. A null TYPE counts as 1, so such an
            // order is listed as a success, not as a return.
            case "0":
                where.append("AND SO.APPROVED = 1 AND IFNULL(SO.SYN_STATE, 0) = 2 AND IFNULL(SO.TYPE, 1) <> 0 ");
                break;
            case "6":
                where.append("AND SO.APPROVED = 1 AND IFNULL(SO.SYN_STATE, 0) = 2 AND SO.TYPE = 0 ");
                break;
            // Waiting and out of date both need approval 0 and sync state 2 and are split by the
            // order day. An order dated today or later is waiting; one dated before today is out
            // of date. Each case binds today's date.
            case "1":
                where.append("AND SO.APPROVED = 0 AND IFNULL(SO.SYN_STATE, 0) = 2 AND SUBSTR(SO.ORDER_DATE, 1, 10) >= ? ");
                params.add(today);
                break;
            case "2":
                where.append("AND SO.APPROVED = 0 AND IFNULL(SO.SYN_STATE, 0) = 2 AND SUBSTR(SO.ORDER_DATE, 1, 10) < ? ");
                params.add(today);
                break;
            case "3":
                where.append("AND SO.APPROVED = 2 ");
                break;
            // Not sent means approval 0 or 1 and sync state 0 or 1, with nulls counted as 0. This
            // is the same rule that notSentCount uses below.
            case "4":
                where.append("AND IFNULL(SO.APPROVED, 0) IN (0, 1) AND IFNULL(SO.SYN_STATE, 0) IN (0, 1) ");
                break;
            case "5":
                where.append("AND SO.APPROVED = 3 ");
                break;
            default:
                break;
        }
        String from = " FROM SALE_ORDER SO LEFT JOIN CUSTOMER C ON C.CUSTOMER_ID = SO.CUSTOMER_ID ";
        // The total uses the same from, where and params as the page, but without order or limit,
        // so it counts every matching order.
        if (bundle.getBoolean("getTotalPage")) {
            Cursor count = rawQuery("SELECT COUNT(*)" + from + where, params);
            try {
                data.totalRows = count.moveToFirst() ? count.getInt(0) : 0;
            } finally {
                count.close();
            }
        }
        // staffWhere ends with a space, so AND can follow it directly. The count binds
        // staffParams, the copy taken before the filters were added.
        Cursor notSent = rawQuery("SELECT COUNT(*) FROM SALE_ORDER SO" + staffWhere
                + "AND IFNULL(SO.APPROVED, 0) IN (0, 1) AND IFNULL(SO.SYN_STATE, 0) IN (0, 1)", staffParams);
        try {
            data.notSentCount = notSent.moveToFirst() ? notSent.getInt(0) : 0;
        } finally {
            notSent.close();
        }
        OrderByBuilder orderBy = new OrderByBuilder();
        // Reads every SALE_ORDER column and adds the customer's codes and name. All columns are
        // then read by name through CursorUtils, so the position of a column does not matter.
        String sql = "SELECT SO.*, C.SHORT_CODE, C.CUSTOMER_CODE, C.CUSTOMER_NAME" + from + where
                + orderBy.setDefaultOrder(" ORDER BY SO.ORDER_DATE DESC, SO.SALE_ORDER_ID DESC ")
                        .buildOrderBy((SortState) bundle.getSerializable("sortData"));
        String page = bundle.getString("page");
        if (page != null && page.matches("\\s*limit\\s+\\d+\\s*,\\s*\\d+\\s*")) {
            sql += page;
        }
        Cursor c = rawQuery(sql, params);
        try {
            while (c.moveToNext()) {
                // Each row yields both a SaleOrder and a Customer built only from the joined
                // columns. A missing customer leaves its code and name at the empty default.
                OrderItem item = new OrderItem();
                SaleOrder order = new SaleOrder();
                order.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
                order.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
                order.staffId = CursorUtils.getInt(c, "STAFF_ID");
                order.shopId = CursorUtils.getInt(c, "SHOP_ID");
                order.orderNumber = CursorUtils.getString(c, "ORDER_NUMBER", "");
                order.orderType = CursorUtils.getString(c, "ORDER_TYPE", "");
                order.orderDate = CursorUtils.getString(c, "ORDER_DATE", "");
                order.createDate = CursorUtils.getString(c, "CREATE_DATE", "");
                order.deliveryDate = CursorUtils.getString(c, "DELIVERY_DATE");
                order.description = CursorUtils.getString(c, "DESCRIPTION");
                order.type = CursorUtils.getInt(c, "TYPE", 1);
                order.approved = CursorUtils.getInt(c, "APPROVED");
                order.quantity = CursorUtils.getLong(c, "QUANTITY");
                order.synState = CursorUtils.getInt(c, "SYN_STATE");
                // the order can be returned until the end of its day, and is planned for its delivery day
                order.expireDate = order.orderDate.length() >= 10 ? order.orderDate.substring(0, 10) : order.orderDate;
                // Without a delivery date, the plan date falls back to the order day. Math.min
                // keeps substring from throwing on a delivery date shorter than 10 characters.
                order.planDate = StringUtils.isNullOrEmpty(order.deliveryDate) ? order.expireDate
                        : order.deliveryDate.substring(0, Math.min(10, order.deliveryDate.length()));
                order.setAmount(CursorUtils.getDouble(c, "AMOUNT"));
                order.setTotal(CursorUtils.getDouble(c, "TOTAL"));
                item.saleOrder = order;
                Customer customer = new Customer();
                customer.customerId = order.customerId;
                // The CUSTOMER_CODE value read here is passed as the default for SHORT_CODE, so
                // the short code is shown when it is present.
                customer.customerCode = CursorUtils.getString(c, "SHORT_CODE",
                        CursorUtils.getString(c, "CUSTOMER_CODE", ""));
                customer.customerName = CursorUtils.getString(c, "CUSTOMER_NAME", "");
                item.customer = customer;
                item.customerId = order.customerId;
                item.orderId = String.valueOf(order.saleOrderId);
                item.orderCode = order.orderNumber;
                item.createdDate = order.orderDate;
                // The list row shows the order's total, the value set with setTotal from the TOTAL
                // column.
                item.amount = order.getTotal();
                item.reason = order.description;
                data.items.add(item);
            }
        } finally {
            c.close();
        }
        return data;
    }

    /**
     * Code 27: the saved order of the customer as the order screen reopens it: the SALE_ORDER
     * header, its sold lines (SALE_ORDER_DETAIL with IS_FREE_ITEM 0, orderLines), its promotion
     * lines (IS_FREE_ITEM 1, productLines) and its programs (SALE_ORDER_PROMOTION, promoLines).
     */
    public SalesOrder getSaleOrder(String saleOrderId, String customerId) {
        SalesOrder order = new SalesOrder();
        String[] args = new String[] { saleOrderId, customerId };
        // Both ids must match, so an order belonging to another customer is not opened.
        Cursor c = rawQuery("SELECT * FROM SALE_ORDER WHERE SALE_ORDER_ID = ? AND CUSTOMER_ID = ?", args);
        try {
            // With no matching row, the empty SalesOrder is returned at once. The finally block
            // still closes the cursor, and the detail queries are skipped.
            if (!c.moveToFirst()) {
                return order;
            }
            SaleOrder info = order.orderInfo;
            info.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
            info.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
            info.staffId = CursorUtils.getInt(c, "STAFF_ID");
            info.shopId = CursorUtils.getInt(c, "SHOP_ID");
            info.shopCode = CursorUtils.getString(c, "SHOP_CODE");
            info.orderNumber = CursorUtils.getString(c, "ORDER_NUMBER", "");
            info.orderType = CursorUtils.getString(c, "ORDER_TYPE", "");
            info.orderDate = CursorUtils.getString(c, "ORDER_DATE", "");
            info.createDate = CursorUtils.getString(c, "CREATE_DATE", "");
            info.createUser = CursorUtils.getString(c, "CREATE_USER");
            info.updateUser = CursorUtils.getString(c, "UPDATE_USER");
            info.accountDate = CursorUtils.getString(c, "ACCOUNT_DATE");
            info.deliveryDate = CursorUtils.getString(c, "DELIVERY_DATE");
            info.description = CursorUtils.getString(c, "DESCRIPTION");
            info.type = CursorUtils.getInt(c, "TYPE", 1);
            info.approved = CursorUtils.getInt(c, "APPROVED");
            info.synState = CursorUtils.getInt(c, "SYN_STATE");
            info.orderSource = CursorUtils.getInt(c, "ORDER_SOURCE");
            info.isVisitPlan = CursorUtils.getInt(c, "IS_VISIT_PLAN");
            info.isRewardKs = CursorUtils.getInt(c, "IS_REWARD_KS") == 1;
            info.priority = CursorUtils.getLong(c, "PRIORITY");
            info.routingId = CursorUtils.getLong(c, "ROUTING_ID");
            info.fromPoCustomerId = CursorUtils.getLong(c, "FROM_PO_CUSTOMER_ID");
            info.quantity = CursorUtils.getLong(c, "QUANTITY");
            info.totalDetail = CursorUtils.getInt(c, "TOTAL_DETAIL");
            info.totalWeight = CursorUtils.getDouble(c, "TOTAL_WEIGHT");
            info.setAmount(CursorUtils.getDouble(c, "AMOUNT"));
            info.setDiscount(CursorUtils.getDouble(c, "DISCOUNT"));
            info.setTotal(CursorUtils.getDouble(c, "TOTAL"));
        } finally {
            c.close();
        }
        // Lines are read by saleOrderId alone, in SALE_ORDER_DETAIL_ID order. The inner JOIN
        // leaves out any line whose product is no longer in PRODUCT.
        c = rawQuery("SELECT D.*, P.PRODUCT_CODE, P.PRODUCT_NAME, P.GROSS_WEIGHT FROM SALE_ORDER_DETAIL D"
                + " JOIN PRODUCT P ON P.PRODUCT_ID = D.PRODUCT_ID WHERE D.SALE_ORDER_ID = ?"
                + " ORDER BY D.SALE_ORDER_DETAIL_ID", new String[] { saleOrderId });
        try {
            while (c.moveToNext()) {
                OrderLine line = new OrderLine();
                OrderDetail detail = line.detail;
                detail.saleOrderDetailId = CursorUtils.getLong(c, "SALE_ORDER_DETAIL_ID");
                detail.saleOrderId = CursorUtils.getLong(c, "SALE_ORDER_ID");
                detail.productId = CursorUtils.getInt(c, "PRODUCT_ID");
                detail.priceId = CursorUtils.getLong(c, "PRICE_ID");
                detail.price = CursorUtils.getDouble(c, "PRICE");
                detail.packagePrice = CursorUtils.getDouble(c, "PACKAGE_PRICE");
                detail.priceNotVat = CursorUtils.getDouble(c, "PRICE_NOT_VAT");
                detail.packagePriceNotVat = CursorUtils.getDouble(c, "PACKAGE_PRICE_NOT_VAT");
                // As in the picker, the saved prices become the centres for price checks on a
                // reopened order.
                detail.priceLowerLimit = detail.price;
                detail.packagePriceLimit = detail.packagePrice;
                detail.vat = CursorUtils.getDouble(c, "VAT");
                detail.catId = CursorUtils.getInt(c, "CAT_ID");
                // Math.max turns a missing, zero or negative factor into 1, the same floor the
                // picker rows use.
                detail.convFact = Math.max(1, CursorUtils.getInt(c, "CONVFACT"));
                detail.quantity = CursorUtils.getLong(c, "QUANTITY");
                detail.quantityRetail = CursorUtils.getLong(c, "QUANTITY_RETAIL");
                detail.quantityPackage = CursorUtils.getLong(c, "QUANTITY_PACKAGE");
                detail.maxQuantityFree = CursorUtils.getInt(c, "MAX_QUANTITY_FREE");
                detail.setAmount(CursorUtils.getDouble(c, "AMOUNT"));
                detail.setDiscountAmount(CursorUtils.getDouble(c, "DISCOUNT_AMOUNT"));
                detail.discountPercent = CursorUtils.getDouble(c, "DISCOUNT_PERCENT");
                detail.isFreeItem = CursorUtils.getInt(c, "IS_FREE_ITEM");
                detail.programCode = CursorUtils.getString(c, "PROGRAM_CODE");
                detail.programType = CursorUtils.getInt(c, "PROGRAM_TYPE");
                detail.programTypeCode = CursorUtils.getString(c, "PROGRAME_TYPE_CODE");
                detail.productGroupId = CursorUtils.getLong(c, "PRODUCT_GROUP_ID");
                detail.groupLevelId = CursorUtils.getLong(c, "GROUP_LEVEL_ID");
                detail.totalWeight = CursorUtils.getDouble(c, "TOTAL_WEIGHT");
                detail.orderDate = CursorUtils.getString(c, "ORDER_DATE");
                line.productId = detail.productId;
                line.productCode = CursorUtils.getString(c, "PRODUCT_CODE");
                line.productName = CursorUtils.getString(c, "PRODUCT_NAME");
                line.grossWeight = CursorUtils.getDouble(c, "GROSS_WEIGHT");
                line.convfact = detail.convFact;
                line.price = detail.price;
                line.packagePrice = detail.packagePrice;
                // The cast drops any fraction of the stored quantity before it becomes the line's
                // text and quantityText.
                line.quantity = String.valueOf((long) detail.quantity);
                line.quantityText = line.buildQuantityText();
                (detail.isFreeItem == 1 ? order.productLines : order.orderLines).add(line);
            }
        } finally {
            c.close();
        }
        // The order's programs are read with saleOrderId alone, since the header check above has
        // already matched the customer.
        c = rawQuery("SELECT * FROM SALE_ORDER_PROMOTION WHERE SALE_ORDER_ID = ?", new String[] { saleOrderId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.SaleOrderPromotion promotion = new com.jalrolix.dmscore.model.SaleOrderPromotion();
                promotion.readFromCursor(c);
                order.promoLines.add(promotion);
            }
        } finally {
            c.close();
        }
        return order;
    }

    /**
     * Code 504: whether the customer takes part in a running key shop program of the shop (the
     * order then offers to pay the key shop reward).
     */
    public boolean isKeyShopCustomer(String shopId, String customerId) {
        // A null FROM_DATE or TO_DATE makes its comparison null, and IFNULL turns that into true,
        // so an open-ended program counts as running. The arguments go customer first, then shop,
        // matching the order of the placeholders.
        Cursor c = rawQuery("SELECT COUNT(*) FROM KS_CUSTOMER KC JOIN KS K ON K.KS_ID = KC.KS_ID "
                + "WHERE KC.CUSTOMER_ID = ? AND KC.SHOP_ID = ? AND KC.STATUS = 1 AND K.STATUS = 1 "
                + "AND IFNULL(SUBSTR(K.FROM_DATE, 1, 10) <= DATE('now','localtime'), 1) "
                + "AND IFNULL(SUBSTR(K.TO_DATE, 1, 10) >= DATE('now','localtime'), 1)",
                new String[] { customerId, shopId });
        try {
            // Any count above zero gives true, so a customer in several programs is still a single
            // yes.
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            c.close();
        }
    }

    /**
     * Code 102: the order priorities (AP_PARAM rows of the type priorityCode, by code), as the
     * first list of the reply.
     */
    public ArrayList<ArrayList<?>> getOrderPriorities(String priorityCode) {
        ArrayList<com.jalrolix.dmscore.model.DocumentType> priorities = new ArrayList<>();
        Cursor c = rawQuery("SELECT AP_PARAM_ID, AP_PARAM_CODE, AP_PARAM_NAME FROM AP_PARAM WHERE TYPE = ? AND STATUS = 1 "
                + "ORDER BY AP_PARAM_CODE", new String[] { priorityCode });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.DocumentType priority = new com.jalrolix.dmscore.model.DocumentType();
                priority.setId(c.getLong(0));
                priority.setCode(c.getString(1));
                priority.setName(c.getString(2));
                priorities.add(priority);
            }
        } finally {
            c.close();
        }
        // The priorities are wrapped as the only element of the outer list. With no matching rows,
        // that element is an empty list.
        ArrayList<ArrayList<?>> result = new ArrayList<>();
        result.add(priorities);
        return result;
    }

    /**
     * Code 630: the three products the customer bought most (sold quantity of its orders, returned
     * orders and free items left out), as code, name and quantity.
     */
    public ArrayList<com.jalrolix.dmscore.model.report.InventoryItem> getTopProducts(String customerId) {
        ArrayList<com.jalrolix.dmscore.model.report.InventoryItem> items = new ArrayList<>();
        // A null TYPE counts as a sale and a null IS_FREE_ITEM as sold. Equal quantities are
        // ordered by the lower product code. LIMIT 3 keeps at most three products, and fewer when
        // the customer bought fewer.
        Cursor c = rawQuery("SELECT P.PRODUCT_CODE, P.PRODUCT_NAME, SUM(SOD.QUANTITY) AS QUANTITY "
                + "FROM SALE_ORDER SO JOIN SALE_ORDER_DETAIL SOD ON SOD.SALE_ORDER_ID = SO.SALE_ORDER_ID "
                + "JOIN PRODUCT P ON P.PRODUCT_ID = SOD.PRODUCT_ID "
                + "WHERE SO.CUSTOMER_ID = ? AND IFNULL(SO.TYPE, 1) <> 0 AND IFNULL(SOD.IS_FREE_ITEM, 0) = 0 "
                + "GROUP BY P.PRODUCT_ID ORDER BY QUANTITY DESC, P.PRODUCT_CODE LIMIT 3",
                new String[] { customerId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.InventoryItem item = new com.jalrolix.dmscore.model.report.InventoryItem();
                // The product code is stored in productId, and the quantity is read as a double
                // from the SUM.
                item.productId = c.getString(0);
                item.productName = c.getString(1);
                item.quantity = c.getDouble(2);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    /** Code 634: the active staff that manage staffId (PARENT_STAFF_MAP), who receive its feedback. */
    public com.jalrolix.dmscore.model.report.InventoryReport getFeedbackReceivers(String staffId) {
        com.jalrolix.dmscore.model.report.InventoryReport report = new com.jalrolix.dmscore.model.report.InventoryReport();
        Cursor c = rawQuery("SELECT ST.STAFF_ID, ST.STAFF_CODE, ST.STAFF_NAME, ST.SHOP_ID FROM PARENT_STAFF_MAP PS "
                + "JOIN STAFF ST ON ST.STAFF_ID = PS.PARENT_STAFF_ID AND ST.STATUS = 1 "
                + "WHERE PS.STAFF_ID = ? AND PS.STATUS = 1 ORDER BY ST.STAFF_CODE", new String[] { staffId });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.report.StaffFeedback staff = new com.jalrolix.dmscore.model.report.StaffFeedback();
                staff.staffId = c.getInt(0);
                staff.staffCode = c.getString(1);
                staff.staffName = c.getString(2);
                staff.shopId = c.getString(3);
                // Every receiver starts selected, so the feedback goes to all of them unless some
                // are unticked.
                staff.selected = true;
                report.staffList.add(staff);
            }
        } finally {
            c.close();
        }
        return report;
    }

    /**
     * Code 603: of the equipment ids (lstKeyShopId), those with no active photo taken today at the
     * customer (MEDIA_ITEM album type 11, the equipment in DISPLAY_PROGRAM_ID), with their codes.
     */
    public ArrayList<com.jalrolix.dmscore.model.Equipment> getEquipmentsWithoutPhoto(String customerId, ArrayList<String> equipIds) {
        ArrayList<com.jalrolix.dmscore.model.Equipment> missing = new ArrayList<>();
        // A null or empty id list returns an empty list without running a query.
        if (equipIds == null || equipIds.isEmpty()) {
            return missing;
        }
        ArrayList<String> params = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        for (String id : equipIds) {
            marks.append(marks.length() == 0 ? "?" : ",?");
            params.add(id);
        }
        // customerId is added after the ids because the NOT EXISTS placeholder follows the IN
        // list.
        params.add(customerId);
        // A photo counts only if it is active and its CREATE_DATE's first 10 characters equal
        // today's local date. A photo from an earlier day leaves the equipment in the result.
        Cursor c = rawQuery("SELECT E.EQUIP_ID, E.CODE FROM EQUIPMENT E WHERE E.EQUIP_ID IN (" + marks + ") "
                + "AND NOT EXISTS (SELECT 1 FROM MEDIA_ITEM MI WHERE MI.OBJECT_ID = ? AND MI.OBJECT_TYPE = 11 "
                + "AND MI.STATUS = 1 AND MI.DISPLAY_PROGRAM_ID = E.EQUIP_ID "
                + "AND SUBSTR(MI.CREATE_DATE, 1, 10) = DATE('now','localtime')) ORDER BY E.CODE", params);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.Equipment equipment = new com.jalrolix.dmscore.model.Equipment();
                equipment.setEquipId(c.getLong(0));
                equipment.setCode(c.getString(1));
                missing.add(equipment);
            }
        } finally {
            c.close();
        }
        return missing;
    }

    /**
     * Code 654: the sample photos of the key shop (MEDIA_ITEM of the object type, objectType 12,
     * with OBJECT_ID the key shop and the status given), newest first; with getTotalPage the count.
     */
    public com.jalrolix.dmscore.model.report.ProductStock getKeyShopSamples(long keyShopId, int objectType, int status,
            boolean getTotalPage) {
        com.jalrolix.dmscore.model.report.ProductStock stock = new com.jalrolix.dmscore.model.report.ProductStock();
        String from = " FROM MEDIA_ITEM WHERE OBJECT_ID = ? AND OBJECT_TYPE = ? AND STATUS = ?";
        String[] args = new String[] { String.valueOf(keyShopId), String.valueOf(objectType), String.valueOf(status) };
        // All matching rows are read, with no page limit, newest first by CREATE_DATE.
        Cursor c = rawQuery("SELECT url, CREATE_DATE" + from + " ORDER BY CREATE_DATE DESC", args);
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.model.StockRecord record = new com.jalrolix.dmscore.model.StockRecord();
                record.imageUrl = c.getString(0);
                // The creation date is used as each record's title.
                record.title = c.getString(1);
                stock.records.add(record);
            }
        } finally {
            c.close();
        }
        // Since no paging is applied, the count is simply the number of rows read. Without
        // getTotalPage, recordCount keeps its initial value.
        if (getTotalPage) {
            stock.recordCount = stock.records.size();
        }
        return stock;
    }
}
