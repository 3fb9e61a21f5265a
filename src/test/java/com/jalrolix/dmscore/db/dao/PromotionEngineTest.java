package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * An order reaching a promotion level: "buy 10 of product 1, get 2 of product 3". The engine reads
 * the levels from the database, gives the reward as many times as the order reaches the level
 * (or once for a group that is not multiple), takes the bought quantity off the order line and
 * records the promotion on the order.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionEngineTest {

    private SQLiteDatabase database(int multiple) throws Exception {
        return TestDatabase.create("2", "15",
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, MULTIPLE, MIN_QUANTITY, MIN_AMOUNT) VALUES (10, 1, 1, 1, 1, " + multiple + ", 0, 0)",
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER) VALUES (20, 1, 2, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (100, 10, NULL, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, STATUS) VALUES (101, 10, 100, 1, 1, 10, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (1, 101, 1, 1, 10, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (200, 20, NULL, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (201, 20, 200, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (2, 201, 3, 1, 2, 1, 1)",
                "INSERT INTO GROUP_MAPPING (GROUP_MAPPING_ID, SALE_GROUP_ID, SALE_GROUP_LEVEL_ID, PROMO_GROUP_ID, PROMO_GROUP_LEVEL_ID, STATUS) VALUES (1, 10, 100, 20, 200, 1)");
    }

    private static PromotionProgram program() {
        PromotionProgram program = new PromotionProgram();
        program.setProgramId(1);
        program.setProgramCode("KM01");
        program.setProgramName("Buy 10 get 2");
        program.setPromoType("ZV03");
        return program;
    }

    /** A line of product 1 in the program's scope. */
    private static OrderLine productLine(double quantity) {
        OrderLine line = new OrderLine();
        line.detail = new OrderDetail();
        line.detail.productId = 1;
        line.detail.quantity = quantity;
        line.detail.price = 1000;
        line.detail.setAmount(quantity * 1000);
        LinePromotion inScope = new LinePromotion();
        inScope.promotionProgramId = 1;
        inScope.isActive = true;
        line.detail.freeItems = new ArrayList<>();
        line.detail.freeItems.add(inScope);
        return line;
    }

    private static SortedMap<Long, List<OrderLine>> calculate(SQLiteDatabase db, SalesOrder order, OrderLine line,
            HashMap<Integer, ArrayList<Long>> used) throws Exception {
        order.orderLines.add(productLine(line.detail.quantity));
        SortedMap<Long, OrderLine> lines = new TreeMap<>();
        lines.put(1L, line);
        // the engine hands its shopId argument to getProductGroupsByPromotion as HAS_PRODUCT
        return PromotionEngine.calculatePromotions(order, program(), lines, 1L, db, 1, null, used);
    }

    @Test
    public void reachedLevelGivesTheRewardOncePerMultiple() throws Exception {
        SQLiteDatabase db = database(1);
        SalesOrder order = new SalesOrder();
        OrderLine line = productLine(25);
        HashMap<Integer, ArrayList<Long>> used = new HashMap<>();

        SortedMap<Long, List<OrderLine>> result = calculate(db, order, line, used);

        // 25 reaches "10 of product 1" twice: 2 x 2 of product 3
        List<OrderLine> rewards = result.get(1L);
        assertEquals(1, rewards.size());
        OrderLine reward = rewards.get(0);
        assertEquals(3, reward.promoRefId);
        assertEquals(4.0, reward.detail.quantity, 0);
        assertEquals(4, reward.detail.maxQuantityFree);
        assertEquals(4.0, reward.detail.originalQuantity, 0);
        assertEquals("KM01", reward.detail.programCode);
        assertEquals("Buy 10 get 2", reward.detail.programName);
        assertEquals(1, reward.detail.isFreeItem);
        // the 20 bought for it are taken off the line
        assertEquals(5.0, line.detail.quantity, 0);
        // and the promotion is recorded on the order
        assertEquals(1, order.promoLines.size());
        SaleOrderPromotion promotion = order.promoLines.get(0);
        assertEquals(1, promotion.promotionProgramId);
        assertEquals(2, promotion.quantityReceived);
        assertEquals(4, promotion.numReceived);
        assertEquals(1, used.get(1).size());
    }

    @Test
    public void groupThatIsNotMultipleRewardsOnce() throws Exception {
        SQLiteDatabase db = database(0);
        SalesOrder order = new SalesOrder();
        OrderLine line = productLine(25);

        OrderLine reward = calculate(db, order, line, null).get(1L).get(0);

        assertEquals(2.0, reward.detail.quantity, 0);
        assertEquals(15.0, line.detail.quantity, 0);
        assertEquals(1, order.promoLines.get(0).quantityReceived);
    }
}
