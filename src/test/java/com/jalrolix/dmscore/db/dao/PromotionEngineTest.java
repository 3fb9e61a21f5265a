/*
 * Drives PromotionEngine.calculatePromotions against a small promotion schema that each test
 * builds from helper inserts. PRODUCT_GROUP rows hold GROUP_LEVEL trees, where each top level
 * (null parent) has child levels carrying thresholds or rewards. GROUP_LEVEL_DETAIL rows name
 * products, and GROUP_MAPPING rows link a sale top level to a reward top level. Each test builds
 * an order with order(line(...)) and a working line map with lineMap, then calls calculate with
 * the shared db field. The assertions read the returned key-to-lines map, the records the engine
 * leaves on the order (promoLines, promoLinesExtra, extraItems) and the working lines, whose
 * quantities it consumes.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The promotion of an order: a program's sale groups (GROUP_TYPE 1) are measured against the
 * order's lines, each reached level gives the reward level it is mapped to (GROUP_MAPPING), and
 * the rewards come back as free-product, money and percent lines under key 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionEngineTest {
    /**
     * Each test sets it from TestDatabase.create and calculate hands it to the engine, so the
     * database must be built before the first calculate call.
     */
    private SQLiteDatabase db;

    @Test
    public void orderGetsFreeProductsForEachStepOfTheProgramReached() throws Exception {
        // Sale group 10 (MULTIPLE 1) has one level of 10 cartons over products 1 and 2, and maps
        // to reward level 200, which gives 1 of product 3; no detail is required.
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 0, 0),
                detail(2, 101, 2, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                mapping(1, 10, 100, 20, 200));
        // 25 + 5 cartons of the program's products, and a product the program does not list
        SalesOrder order = order(line(1, 25, 10000, 1), line(2, 5, 20000, 1), line(4, 3, 5000, 0));
        // After the call it holds, under program id 1, the product ids whose lines took part, here
        // 1 and 2.
        HashMap<Integer, ArrayList<Long>> used = new HashMap<>();

        // 25 + 5 = 30 cartons, and 30 / 10 = 3 steps, each giving 1 of product 3.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), used);

        // 30 cartons reach the 10-carton level three times: three of product 3 free
        assertEquals(Arrays.asList(1L, 2L), new ArrayList<>(result.keySet()));
        assertEquals(1, result.get(1L).size());
        OrderLine free = result.get(1L).get(0);
        assertEquals(1, free.rewardType);
        assertEquals(3, free.promoRefId);
        assertEquals(3.0, free.detail.quantity, 0);
        assertEquals(3, free.detail.maxQuantityFree);
        assertEquals(1, free.detail.isFreeItem);
        assertEquals("KM1", free.detail.programCode);
        assertEquals(20, free.detail.productGroupId);
        assertEquals(200, free.detail.groupLevelId);
        assertEquals(2, free.members.size());
        assertTrue(result.get(2L).isEmpty());

        // One SaleOrderPromotion is recorded for the reached level, with quantityReceived and
        // numReceived both equal to the 3 steps.
        assertEquals(1, order.promoLines.size());
        SaleOrderPromotion promotion = order.promoLines.get(0);
        assertEquals(1, promotion.promotionProgramId);
        assertEquals(20, promotion.productGroupId);
        assertEquals(200, promotion.groupLevelId);
        assertEquals(3, promotion.quantityReceived);
        assertEquals(3, promotion.numReceived);
        assertTrue(order.promoLinesExtra.isEmpty());
        // the products that took part
        assertEquals(Arrays.asList(1L, 2L), used.get(1));
    }

    @Test
    public void requiredProductLimitsTheStepsAndGivesUpWhatItUsed() throws Exception {
        // Program 1's group 10 requires 10 of product 1 per step. Program 2's group 30 has the
        // same level but MULTIPLE 0. Both map to reward level 200.
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                group(30, 2, 1, 1, 0, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 10, 1),
                detail(2, 101, 2, 1, 0, 0),
                level(300, 30, 0, 1, 1, 0, 0, 0, 0),
                level(301, 30, 300, 1, 1, 10, 0, 0, 0),
                detail(5, 301, 1, 1, 10, 1),
                detail(6, 301, 2, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                mapping(1, 10, 100, 20, 200),
                mapping(2, 30, 300, 20, 200));

        // 40 cartons would be four steps, but the 25 of product 1 (10 a step) make only two
        SalesOrder order = order(line(1, 25, 10000, 1), line(2, 15, 20000, 1));
        SortedMap<Long, OrderLine> lines = lineMap(order);
        // The level alone would allow 40 / 10 = 4 steps, but the required detail allows only 25 /
        // 10 = 2, and the lower count is used.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lines, null);

        OrderLine free = result.get(1L).get(0);
        assertEquals(2.0, free.detail.quantity, 0);
        // the required product's 20 cartons and their money are used up, the other keeps its 15
        assertEquals(5.0, lines.get(1L).detail.quantity, 0);
        assertEquals(15.0, lines.get(2L).detail.quantity, 0);
        // The first member's amount is the consumed 20 cartons at 10,000, not the line's full
        // 250,000.
        assertEquals(200000.0, free.members.get(0).amount, 0);
        // two steps of 10 used of the level's 40 cartons, 20 left
        assertEquals(20.0, order.extraItems.get(0).discount, 0);
        assertEquals(20.0, order.extraItems.get(0).amount, 0);

        // a group without MULTIPLE rewards once however far the order goes
        SalesOrder once = order(line(1, 25, 10000, 2), line(2, 15, 20000, 2));
        SortedMap<Long, OrderLine> onceLines = lineMap(once);
        SortedMap<Long, List<OrderLine>> onceResult = calculate(once, program(2, "ZV03"), onceLines, null);
        assertEquals(1.0, onceResult.get(1L).get(0).detail.quantity, 0);
        // The one step consumes one 10-carton lot of the required product: 25 − 10 = 15.
        assertEquals(15.0, onceLines.get(1L).detail.quantity, 0);
    }

    @Test
    public void orderThatMissesTheProgramGetsNothing() throws Exception {
        // Program 1 needs 10 cartons a step, with at least 5 of product 1. Program 2's group row
        // is written by hand because the group helper always writes MIN_QUANTITY 0, and here it
        // must be 50.
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 5, 1),
                detail(2, 101, 2, 1, 0, 0),
                // program 2: the group itself asks for 50 cartons
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, MULTIPLE, RECURSIVE, MIN_QUANTITY, MIN_AMOUNT) VALUES (30, 2, 1, 1, 1, 1, 0, 50, 0)",
                level(300, 30, 0, 1, 1, 0, 0, 0, 0),
                level(301, 30, 300, 1, 1, 10, 0, 0, 0),
                detail(5, 301, 1, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                mapping(1, 10, 100, 20, 200),
                mapping(2, 30, 300, 20, 200));
        PromotionProgram program = program(1, "ZV03");

        // 9 cartons, below the level's 10
        assertNoReward(order(line(1, 4, 10000, 1), line(2, 5, 20000, 1)), program);
        // 12 cartons, but not the required product 1
        assertNoReward(order(line(2, 12, 20000, 1)), program);
        // product 1's line is not (or no longer) under the program
        SalesOrder outside = order(line(1, 20, 10000, 1));
        // lineMap shares each line's freeItems list, so the working copy built inside
        // assertNoReward sees this inactive entry too.
        outside.orderLines.get(0).detail.freeItems.get(0).isActive = false;
        assertNoReward(outside, program);
        // 30 cartons reach the level but not the group's 50
        assertNoReward(order(line(1, 30, 10000, 2)), program(2, "ZV03"));
    }

    @Test
    public void highestLevelReachedRewardsAndOnlyARecursiveGroupGoesOnDown() throws Exception {
        List<String> rows = new ArrayList<>();
        // Program 1 gets the non-recursive shape with group ids 10/11, and program 2 the recursive
        // one with 30/31. The offsets keep every row id distinct in the one database.
        rows.addAll(twoLevelGroup(1, 10, 0));
        rows.addAll(twoLevelGroup(2, 30, 1));
        db = TestDatabase.create("2", "15", rows.toArray(new String[0]));

        // 35 cartons: the 20-carton level once (product 4), 15 cartons left
        SalesOrder order = order(line(1, 35, 10000, 1));
        // The higher, 20-carton level is taken first. Being non-recursive, the group does not
        // measure the remaining 15 against the 10-carton level.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);
        assertEquals(1, result.get(1L).size());
        assertEquals(4, result.get(1L).get(0).promoRefId);
        assertEquals(1, order.promoLines.size());
        assertEquals(15.0, order.extraItems.get(0).amount, 0);

        // recursive: the 15 left reach the 10-carton level once more (product 3)
        SalesOrder recursive = order(line(1, 35, 10000, 2));
        // After 20 of the 35 cartons, the remaining 15 meet the lower level once, leaving 15 − 10
        // = 5. Each level passed adds its own promoLine, so there are two.
        SortedMap<Long, List<OrderLine>> down = calculate(recursive, program(2, "ZV03"), lineMap(recursive), null);
        assertEquals(2, down.get(1L).size());
        assertEquals(4, down.get(1L).get(0).promoRefId);
        assertEquals(3, down.get(1L).get(1).promoRefId);
        assertEquals(1.0, down.get(1L).get(1).detail.quantity, 0);
        assertEquals(Arrays.asList(1L, 2L, 3L), new ArrayList<>(down.keySet()));
        assertEquals(2, recursive.promoLines.size());
        assertEquals(5.0, recursive.extraItems.get(0).amount, 0);
    }

    @Test
    public void moneyLevelGivesAFixedAmountPerStep() throws Exception {
        // A child level with MIN_QUANTITY 0 and a MIN_AMOUNT is measured on the lines' money. A
        // reward child with HAS_PRODUCT 0 and a MAX_AMOUNT gives money instead of products.
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                // every 100,000 of the products
                level(101, 10, 100, 1, 1, 0, 100000, 0, 0),
                detail(1, 101, 1, 1, 0, 0),
                detail(2, 101, 2, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 0, 1, 0, 0, 0, 0),
                // 20,000 off a step
                level(201, 20, 200, 0, 1, 0, 0, 20000, 0),
                mapping(1, 10, 100, 20, 200));

        // 250,000 + 100,000: three steps
        SalesOrder order = order(line(1, 25, 10000, 1), line(2, 5, 20000, 1));
        // 350,000 / 100,000 gives 3 whole steps, so 3 × 20,000 = 60,000.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);

        // Unlike the free-product results, there is no empty second key here.
        assertEquals(1, result.size());
        OrderLine money = result.get(1L).get(0);
        assertEquals(2, money.rewardType);
        assertEquals(60000.0, money.detail.discountAmount, 0);
        assertEquals(0.0, money.detail.quantity, 0);
        // against the 350,000 of the group's products
        assertEquals(60000.0 / 350000, money.detail.estimatedCost, 1e-12);
        // The same ratio in percent: 60,000 / 350,000 × 100 ≈ 17.142857. itemCount equals the
        // order's two lines.
        assertEquals(17.14285714285714, money.detail.discountPercent, 1e-12);
        assertEquals(2, money.itemCount);
        SaleOrderPromotion promotion = order.promoLines.get(0);
        // For money, quantityReceived carries the 3 steps and numReceived stays 0, since no
        // product is given; amountReceived holds the total.
        assertTrue(promotion.isCumulative);
        assertEquals(60000.0, promotion.amountReceived, 0);
        assertEquals(3, promotion.quantityReceived);
        assertEquals(0, promotion.numReceived);
        // 300,000 used, 50,000 left
        assertEquals(300000, order.extraItems.get(0).discountTotal);
        assertEquals(50000, order.extraItems.get(0).quantity);
    }

    @Test
    public void percentRewardIsTakenOnceOfTheGroupsMoneyOrForZv13OfEachProductUsed() throws Exception {
        // Reward top level 200 has two percent children: 201 (ORDER_NUMBER 1, 5 %) and 202
        // (ORDER_NUMBER 2, 3 %).
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 10, 1),
                detail(2, 101, 2, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 0, 1, 0, 0, 0, 0),
                level(201, 20, 200, 0, 1, 0, 0, 0, 5),
                level(202, 20, 200, 0, 2, 0, 0, 0, 3),
                mapping(1, 10, 100, 20, 200));

        // two steps (product 1: 25 of 10 a step); 5 % of all 350,000, the 3 % is not given
        SalesOrder order = order(line(1, 25, 10000, 1), line(2, 5, 20000, 1));
        // The percent is not multiplied by the 2 steps: one 5 % line of 17,500, and
        // quantityReceived reports 1.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);
        assertEquals(1, result.get(1L).size());
        OrderLine percent = result.get(1L).get(0);
        assertEquals(3, percent.rewardType);
        assertEquals("KM %", percent.lineName);
        assertEquals(5.0, percent.detail.discountPercent, 0);
        assertEquals(17500.0, percent.detail.discountAmount, 0);
        assertEquals(1, order.promoLines.get(0).quantityReceived);

        // ZV13: each percent of the 200,000 that product 1's 20 cartons used
        SalesOrder zv13 = order(line(1, 25, 10000, 1), line(2, 5, 20000, 1));
        // 20 × 10,000 = 200,000, so 5 % gives 10,000 and 3 % gives 6,000, one line per child, both
        // marked isSpecialType. quantityReceived is 2 here, against 1 above.
        SortedMap<Long, List<OrderLine>> special = calculate(zv13, program(1, "ZV13"), lineMap(zv13), null);
        assertEquals(2, special.get(1L).size());
        assertEquals(10000.0, special.get(1L).get(0).detail.discountAmount, 0);
        assertEquals(6000.0, special.get(1L).get(1).detail.discountAmount, 0);
        assertTrue(special.get(1L).get(0).isSpecialType);
        assertEquals(2, zv13.promoLines.get(0).quantityReceived);
    }

    @Test
    public void wholeOrderLevelCountsEveryLineAndGroupsItsRewards() throws Exception {
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                // a level on the order, not on products
                level(100, 10, 0, 0, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 0, 300000, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                mapping(1, 10, 100, 20, 200));

        // 250,000 under the program and 50,000 that is not: together the 300,000 asked
        SalesOrder order = order(line(1, 25, 10000, 1), line(4, 10, 5000, 0));
        // 250,000 + 50,000 = 300,000 reaches exactly one step, so extraItems keeps 0.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);

        assertEquals(1, result.get(1L).size());
        // Whole-order rewards are wrapped: a lineType 2 line for reward group 20 holds the free
        // product as a lineType 3 sub-line. The promotion goes to promoLinesExtra rather than
        // promoLines.
        OrderLine group = result.get(1L).get(0);
        assertEquals(2, group.lineType);
        assertEquals(1, group.rewardType);
        assertEquals(20, group.detail.productGroupId);
        assertEquals(1, group.subLines.size());
        OrderLine free = group.subLines.get(0);
        assertEquals(3, free.lineType);
        assertEquals(3, free.promoRefId);
        assertEquals(1.0, free.detail.quantity, 0);
        assertTrue(result.get(2L).isEmpty());
        assertTrue(order.promoLines.isEmpty());
        assertEquals(1, order.promoLinesExtra.size());
        assertEquals(0, order.extraItems.get(0).quantity);
    }

    @Test
    public void alternativeRewardsShowTheFirstAndKeepAllUnderTheirKey() throws Exception {
        // Thirty cartons give three steps of the 10-carton level, reaching reward top level 200,
        // whose children 201 and 202 both give.
        db = TestDatabase.create("2", "15",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, STATUS) VALUES (3, 'SP03', 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, PRODUCT_CODE, STATUS) VALUES (4, 'SP04', 1)",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                // 2 of product 3 or 1 of product 4
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 2, 0),
                detail(4, 201, 4, 1, 1, 0),
                // a single choice: 1 of product 4
                level(202, 20, 200, 1, 2, 0, 0, 0, 0),
                detail(5, 202, 4, 1, 1, 0),
                mapping(1, 10, 100, 20, 200));

        // three steps
        SalesOrder order = order(line(1, 30, 10000, 1));
        // Over 3 steps, 201's first choice gives 2 × 3 = 6 of product 3, and child 202 gives 1 × 3
        // = 3 of product 4.
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);

        List<OrderLine> shown = result.get(1L);
        assertEquals(2, shown.size());
        assertEquals(3, shown.get(0).promoRefId);
        assertEquals(6.0, shown.get(0).detail.quantity, 0);
        // grouped is 1 on the shown line that stands for a set of alternatives, and 0 on 202's
        // single line.
        assertEquals(1, shown.get(0).grouped);
        assertEquals(4, shown.get(1).promoRefId);
        assertEquals(3.0, shown.get(1).detail.quantity, 0);
        assertEquals(0, shown.get(1).grouped);
        // Key 2 holds 201's alternatives, product 3 and then product 4, the latter tagged groupKey
        // 2; key 3 follows, empty.
        List<OrderLine> choices = result.get(2L);
        assertEquals(2, choices.size());
        assertEquals(4, choices.get(1).promoRefId);
        assertEquals(2, choices.get(1).groupKey);
        assertTrue(result.get(3L).isEmpty());
        // the first choice and the single one count
        assertEquals(9, order.promoLines.get(0).numReceived);
    }

    @Test
    public void onceAGroupRewardsTheProgramsLaterGroupsAreSkipped() throws Exception {
        // Sale groups 10 (ORDER_NUMBER 1) and 11 (ORDER_NUMBER 2) each need 10 cartons. They map
        // to reward top levels 200 (product 3) and 210 (product 4) of group 20.
        db = TestDatabase.create("2", "15",
                group(10, 1, 1, 1, 1, 0, 1),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 10, 0, 0, 0),
                detail(1, 101, 1, 1, 0, 0),
                group(11, 1, 1, 2, 1, 0, 1),
                level(110, 11, 0, 1, 1, 0, 0, 0, 0),
                level(111, 11, 110, 1, 1, 10, 0, 0, 0),
                detail(2, 111, 2, 1, 0, 0),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                level(210, 20, 0, 1, 2, 0, 0, 0, 0),
                level(211, 20, 210, 1, 1, 0, 0, 0, 0),
                detail(4, 211, 4, 1, 1, 1),
                mapping(1, 10, 100, 20, 200),
                mapping(2, 11, 110, 20, 210));

        // both groups are reached; only the first by ORDER_NUMBER rewards
        SalesOrder order = order(line(1, 10, 10000, 1), line(2, 10, 20000, 1));
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lineMap(order), null);

        assertEquals(1, result.get(1L).size());
        assertEquals(3, result.get(1L).get(0).promoRefId);
        assertEquals(1, order.promoLines.size());
        // groupLevelId 200 is group 10's reward; nothing from 210 appears.
        assertEquals(200, order.promoLines.get(0).groupLevelId);
    }

    @Test
    public void packageUnitGroupCountsPackagesAndTakesUnitsAtThePackagePrice() throws Exception {
        // With QUANTITY_UNIT 2 the level's threshold of 1 counts packages, and the required detail
        // asks 1 package of product 1 per step.
        db = TestDatabase.create("2", "15",
                // QUANTITY_UNIT 2: volumes in packages
                group(10, 1, 1, 1, 1, 0, 2),
                level(100, 10, 0, 1, 1, 0, 0, 0, 0),
                level(101, 10, 100, 1, 1, 1, 0, 0, 0),
                detail(1, 101, 1, 1, 1, 1),
                group(20, 1, 2, 1, 0, 0, 1),
                level(200, 20, 0, 1, 1, 0, 0, 0, 0),
                level(201, 20, 200, 1, 1, 0, 0, 0, 0),
                detail(3, 201, 3, 1, 1, 1),
                mapping(1, 10, 100, 20, 200));

        // 48 units of 24 a package: two packages
        OrderLine units = line(1, 48, 9000, 1);
        // At 24 units to a package, 48 units make 48 / 24 = 2 packages, so 2 steps.
        units.detail.convFact = 24;
        units.detail.packagePrice = 240000;
        // Overrides the 48 × 9,000 = 432,000 that line() set. The member's amount below equals 2 ×
        // 240,000.
        units.detail.setAmount(480000);
        SalesOrder order = order(units);
        SortedMap<Long, OrderLine> lines = lineMap(order);
        SortedMap<Long, List<OrderLine>> result = calculate(order, program(1, "ZV03"), lines, null);

        OrderLine free = result.get(1L).get(0);
        assertEquals(2.0, free.detail.quantity, 0);
        // both packages' 48 units are used, valued at 240,000 a package
        assertEquals(0.0, lines.get(1L).detail.quantity, 0);
        assertEquals(480000.0, free.members.get(0).amount, 0);
    }

    /**
     * Asserts that nothing was given or consumed: only key 1, empty, no promoLines, and a working
     * line equal to the order line's quantity. The working copy starts with OrderLine's default
     * quantity, so equality also shows the engine copied the volume in.
     */
    private void assertNoReward(SalesOrder order, PromotionProgram program) throws Exception {
        SortedMap<Long, OrderLine> lines = lineMap(order);
        double before = order.orderLines.get(0).detail.quantity;
        SortedMap<Long, List<OrderLine>> result = calculate(order, program, lines, null);
        assertEquals(1, result.size());
        assertTrue(result.get(1L).isEmpty());
        assertTrue(order.promoLines.isEmpty());
        assertEquals(before, lines.get(lines.firstKey()).detail.quantity, 0);
    }

    /** As an order is worked out: the first group list may take key 2. */
    private SortedMap<Long, List<OrderLine>> calculate(SalesOrder order, PromotionProgram program,
            SortedMap<Long, OrderLine> lines, HashMap<Integer, ArrayList<Long>> used) throws Exception {
        // Starting key 1L puts the first rewards under key 1. The order's own groupPromos and the
        // db field go straight through, and used may be null when a test does not read it.
        return PromotionEngine.calculatePromotions(order, program, lines, 1L, db, 1, order.groupPromos, used);
    }

    /**
     * The code "KM" + id is what reward lines carry as programCode; the first test expects "KM1".
     */
    private static PromotionProgram program(int id, String type) {
        PromotionProgram program = new PromotionProgram();
        program.setProgramId(id);
        program.setProgramCode("KM" + id);
        program.setProgramName("Program " + id);
        program.setPromoType(type);
        return program;
    }

    /** An order line; programId > 0 puts it under that program, as the product list does. */
    private static OrderLine line(int productId, double quantity, double price, long programId) {
        OrderLine line = new OrderLine();
        line.detail.productId = productId;
        line.detail.quantity = quantity;
        // The quantity is truncated to a whole number for the retail field.
        line.detail.quantityRetail = (long) quantity;
        line.detail.price = price;
        // For example, 25 × 10,000 = 250,000; order() sums these amounts.
        line.detail.setAmount(quantity * price);
        // A ratio and conversion factor of 1 make a unit a carton; the package test raises
        // convFact to 24.
        line.detail.unitRatio = 1;
        line.detail.convFact = 1;
        if (programId > 0) {
            LinePromotion promotion = new LinePromotion();
            promotion.promotionProgramId = programId;
            promotion.isActive = true;
            line.detail.freeItems = new ArrayList<>(Arrays.asList(promotion));
        }
        return line;
    }

    private static SalesOrder order(OrderLine... lines) {
        SalesOrder order = new SalesOrder();
        double amount = 0;
        for (OrderLine line : lines) {
            order.orderLines.add(line);
            amount += line.detail.amount;
        }
        // The total covers every line, with or without a program, e.g. 250,000 + 50,000 in the
        // whole-order test.
        order.orderInfo.setAmount(amount);
        return order;
    }

    /** One working line per product, with its programs; the engine copies the volumes in. */
    private static SortedMap<Long, OrderLine> lineMap(SalesOrder order) {
        // Keyed by product id: two lines of one product would collide, and the later one would
        // replace the earlier.
        SortedMap<Long, OrderLine> lines = new TreeMap<>();
        for (OrderLine line : order.orderLines) {
            OrderLine copy = new OrderLine();
            copy.detail.productId = line.detail.productId;
            // The list is shared, not copied, so a change to a LinePromotion shows on both lines.
            // The volumes stay at their defaults until the engine fills them.
            copy.detail.freeItems = line.detail.freeItems;
            lines.put((long) line.detail.productId, copy);
        }
        return lines;
    }

    /**
     * Program's group: levels 10 cartons (1 of product 3) and 20 cartons (1 of product 4) of
     * product 1.
     */
    private static List<String> twoLevelGroup(int program, int id, int recursive) {
        // The reward group id is the sale group id + 1. Level ids are id × 10 (top, order 1), +1
        // (10 cartons), +5 (top, order 2) and +6 (20 cartons), and the two mappings link top level
        // to top level.
        int reward = id + 1;
        return Arrays.asList(
                group(id, program, 1, 1, 1, recursive, 1),
                level(id * 10, id, 0, 1, 1, 0, 0, 0, 0),
                level(id * 10 + 1, id, id * 10, 1, 1, 10, 0, 0, 0),
                level(id * 10 + 5, id, 0, 1, 2, 0, 0, 0, 0),
                level(id * 10 + 6, id, id * 10 + 5, 1, 1, 20, 0, 0, 0),
                detail(id * 10 + 1, id * 10 + 1, 1, 1, 0, 0),
                detail(id * 10 + 6, id * 10 + 6, 1, 1, 0, 0),
                group(reward, program, 2, 1, 0, 0, 1),
                level(reward * 10, reward, 0, 1, 1, 0, 0, 0, 0),
                level(reward * 10 + 1, reward, reward * 10, 1, 1, 0, 0, 0, 0),
                level(reward * 10 + 5, reward, 0, 1, 2, 0, 0, 0, 0),
                level(reward * 10 + 6, reward, reward * 10 + 5, 1, 1, 0, 0, 0, 0),
                detail(reward * 10 + 1, reward * 10 + 1, 3, 1, 1, 1),
                detail(reward * 10 + 6, reward * 10 + 6, 4, 1, 1, 1),
                mapping(id * 10, id, id * 10, reward, reward * 10),
                mapping(id * 10 + 5, id, id * 10 + 5, reward, reward * 10 + 5));
    }

    private static String group(long id, int program, int type, int order, int multiple, int recursive, int unit) {
        // MIN_QUANTITY and MIN_AMOUNT are always 0 and STATUS always 1; in these tests type 1
        // makes a sale group and type 2 a reward group.
        return "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, "
                + "MULTIPLE, RECURSIVE, MIN_QUANTITY, MIN_AMOUNT, QUANTITY_UNIT) VALUES (" + id + ", " + program
                + ", " + type + ", 1, " + order + ", " + multiple + ", " + recursive + ", 0, 0, " + unit + ")";
    }

    /** parent 0: a top level. */
    private static String level(long id, long group, long parent, int hasProduct, int order, double minQuantity,
            long minAmount, long maxAmount, double percent) {
        // The thresholds and the percent sit on child levels. Top levels pass zeros and set
        // ORDER_NUMBER, which ranks the top levels of a group.
        return "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, "
                + "ORDER_NUMBER, MIN_QUANTITY, MIN_AMOUNT, MAX_AMOUNT, PROMOTION_PERCENT, STATUS) VALUES (" + id
                + ", " + group + ", " + (parent == 0 ? "NULL" : String.valueOf(parent)) + ", " + hasProduct + ", "
                + order + ", " + minQuantity + ", " + minAmount + ", " + maxAmount + ", " + percent + ", 1)";
    }

    private static String detail(long id, long level, int product, int valueType, double value, int required) {
        // On a sale level, value is the per-step quantity a required product must supply (10 of
        // product 1). On a reward level, it is the quantity given per step.
        return "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, "
                + "IS_REQUIRED, STATUS) VALUES (" + id + ", " + level + ", " + product + ", " + valueType + ", "
                + value + ", " + required + ", 1)";
    }

    private static String mapping(long id, long saleGroup, long saleLevel, long promoGroup, long promoLevel) {
        // Links a sale group's top level to a reward group's top level, always with STATUS 1.
        return "INSERT INTO GROUP_MAPPING (GROUP_MAPPING_ID, SALE_GROUP_ID, SALE_GROUP_LEVEL_ID, PROMO_GROUP_ID, "
                + "PROMO_GROUP_LEVEL_ID, STATUS) VALUES (" + id + ", " + saleGroup + ", " + saleLevel + ", "
                + promoGroup + ", " + promoLevel + ", 1)";
    }
}
