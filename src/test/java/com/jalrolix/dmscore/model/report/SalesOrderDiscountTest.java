/*
 * Each test builds its own SalesOrder from plain lines, runs one pricing step and checks the
 * rounded results, so no state passes between tests. The two helpers make the inputs: productLine
 * makes a bought line and programs files a program line in the map that allocateDiscounts reads. A
 * split is checked line by line, so the rounding remainder's place is part of what is tested.
 */
package com.jalrolix.dmscore.model.report;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.model.GroupLevelDetail;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.SaleOrderPromotion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * How an order spreads a program's discount over its product lines (SalesOrder.allocateDiscounts)
 * and rebuilds the order discount from the lines (recalcLines); which promotion products the
 * zero-price check names (collectZeroPriceItems).
 */
@RunWith(RobolectricTestRunner.class)
public class SalesOrderDiscountTest {

    /**
     * Only the product id and amount are set; every other detail field keeps whatever OrderLine
     * gives a new line.
     */
    private static OrderLine productLine(int productId, double amount) {
        OrderLine line = new OrderLine();
        line.detail.productId = productId;
        line.detail.setAmount(amount);
        return line;
    }

    /**
     * The map holds an empty list under each of keys 1, 2, 4, 11 and 14, in ascending order, so
     * type must be one of them or map.get returns null and the add throws.
     */
    private static SortedMap<Long, List<OrderLine>> programs(long type, OrderLine program) {
        SortedMap<Long, List<OrderLine>> map = new TreeMap<>();
        for (long key : new long[]{1, 2, 4, 11, 14}) {
            map.put(key, new ArrayList<OrderLine>());
        }
        map.get(type).add(program);
        return map;
    }

    @Test
    public void percentProgramIsSplitByLineAmountWithTheRestOnTheFirstLine() {
        SalesOrder order = new SalesOrder();
        order.orderLines.add(productLine(1, 300));
        order.orderLines.add(productLine(2, 100));
        OrderLine program = new OrderLine();
        program.promoType = SalesOrder.PROMO_TYPE_11;
        program.itemKind = 2;
        program.detail.programCode = "KM10";
        program.detail.discountPercent = 10;
        program.detail.setDiscountAmount(41);

        // Worked split: 10% of the last line's 100 is 10, and the first line gets 41 - 10 = 31
        // rather than 10% of its 300.
        order.allocateDiscounts(programs(SalesOrder.PROMO_TYPE_11, program));

        // the last line takes 10% of 100; the first line takes what is left of the 41
        assertEquals(10, order.orderLines.get(1).detail.getRoundedDiscountAmount(), 0);
        assertEquals(31, order.orderLines.get(0).detail.getRoundedDiscountAmount(), 0);
        assertEquals(1, order.orderLines.get(0).promoDetails.size());
        assertEquals("KM10", order.orderLines.get(0).promoDetails.get(0).programCode);
        assertEquals(2, order.orderLines.get(0).promoDetails.get(0).isOwner);
    }

    @Test
    public void runningAgainReplacesTheEarlierSplit() {
        SalesOrder order = new SalesOrder();
        order.orderLines.add(productLine(1, 200));
        OrderLine program = new OrderLine();
        program.promoType = SalesOrder.PROMO_TYPE_7;
        program.itemKind = 3;
        program.detail.discountPercent = 5;
        program.detail.setDiscountAmount(10);
        // The program's own promoType is PROMO_TYPE_7, yet it is filed in the list under
        // PROMO_TYPE_1.
        SortedMap<Long, List<OrderLine>> map = programs(SalesOrder.PROMO_TYPE_1, program);

        order.allocateDiscounts(map);
        // Same map twice: the asserted 10 (5% of 200) and single promo detail show the second run
        // does not add 20 or a second entry.
        order.allocateDiscounts(map);

        assertEquals(10, order.orderLines.get(0).detail.getRoundedDiscountAmount(), 0);
        assertEquals(1, order.orderLines.get(0).promoDetails.size());
        // the order discount is the sum of the line discounts
        order.recalcLines();
        assertEquals(10, order.orderInfo.getRoundedDiscount(), 0);
    }

    @Test
    public void productProgramPutsTheRestOnTheLastBoughtProductWhenNotAllItsProductsAreBought() {
        SalesOrder order = new SalesOrder();
        OrderLine program = new OrderLine();
        program.promoType = SalesOrder.PROMO_TYPE_1;
        program.itemKind = 2;
        program.detail.programId = 5;
        program.detail.programCode = "KM05";
        program.promotion = new SaleOrderPromotion();
        program.promotion.promotionProgramCode = "KM05";
        // At a rate of 1/3, each 100 line gives 33.33, rounded to 33 on lines two and three,
        // leaving 100 - 33 - 33 = 34 for the first line; product 4 is listed but never bought.
        program.detail.discountRate = 1.0 / 3;
        program.detail.setDiscountAmount(100);
        // the program lists four products; the customer buys three of them, 100 each
        for (int productId = 1; productId <= 4; productId++) {
            GroupLevelDetail product = new GroupLevelDetail();
            product.productId = productId;
            program.levelDetails.add(product);
        }
        for (int productId = 1; productId <= 3; productId++) {
            OrderLine line = productLine(productId, 100);
            LinePromotion promotion = new LinePromotion();
            // This id equals the program's programId of 5, which ties each bought line to the
            // program.
            promotion.promotionProgramId = 5;
            promotion.isActive = true;
            line.detail.freeItems = new ArrayList<>();
            line.detail.freeItems.add(promotion);
            order.orderLines.add(line);
        }

        order.allocateDiscounts(programs(SalesOrder.PROMO_TYPE_1, program));

        // 33 and 33 on the later lines; the first line takes the rest, so the shares add up to 100
        assertEquals(33, order.orderLines.get(2).detail.getRoundedDiscountAmount(), 0);
        assertEquals(33, order.orderLines.get(1).detail.getRoundedDiscountAmount(), 0);
        assertEquals(34, order.orderLines.get(0).detail.getRoundedDiscountAmount(), 0);
    }

    @Test
    public void zeroPriceCheckNamesOnlyTheZtProducts() {
        SalesOrder order = new SalesOrder();
        OrderLine zt = new OrderLine();
        zt.productName = "Soy milk 200ml";
        zt.detail.programTypeCode = "ZT";
        // a promotion product of a programme without a type code
        OrderLine untyped = new OrderLine();
        untyped.productName = "Fresh milk 180ml";
        // The untyped line is added first, so the single name in the result shows it was skipped,
        // not merely listed after.
        order.productLines.add(untyped);
        order.productLines.add(zt);

        // With one ZT line present the check returns true and keeps only that line's product name.
        assertEquals(true, order.collectZeroPriceItems());
        assertEquals("Soy milk 200ml", order.zeroPriceNames);
    }
}
