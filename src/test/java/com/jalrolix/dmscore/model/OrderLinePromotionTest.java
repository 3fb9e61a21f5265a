/*
 * Unit checks of how promotion models copy from an order line, with no server and no screen. A
 * helper builds one line with fixed program, group, level and type values and a chosen quantity
 * and percent. Each test feeds that line to one model method and compares the copied fields.
 */
package com.jalrolix.dmscore.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.model.report.OrderLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The rules the order screens rely on when an order line's promotion is saved: the promotion
 * detail row taken from a line (SaleOrderPromoDetail.setFromOrderItem) and the promotion row
 * filled from a free-item line (SaleOrderPromotion.fillFromOrderDetail).
 */
@RunWith(RobolectricTestRunner.class)
public class OrderLinePromotionTest {

    /**
     * Every line shares programId 42, group 7, level 3, type 2 and maxAmountFree 50000. Only the
     * code, quantity and percent vary, so a mismatch points at the field that was passed in.
     */
    private static OrderLine line(String programCode, double quantity, double discountPercent) {
        OrderLine line = new OrderLine();
        line.detail.programCode = programCode;
        line.detail.programId = 42;
        line.detail.productGroupId = 7;
        line.detail.groupLevelId = 3;
        line.detail.programType = 2;
        line.detail.programeTypeCode = "ZV03";
        line.detail.maxAmountFree = 50000;
        line.detail.quantity = quantity;
        line.detail.discountPercent = discountPercent;
        return line;
    }

    @Test
    public void promoDetailTakesTheLinesProgramAndDiscount() {
        SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
        // The discount amount comes from the second argument, 1500, not from the line; the
        // percent, 5, comes from the line.
        promoDetail.setFromOrderItem(line("KM01", 4, 5), 1500);

        assertEquals(1500, promoDetail.discountAmount, 0);
        assertEquals(5, promoDetail.discountPercent, 0);
        assertEquals("KM01", promoDetail.programCode);
        assertEquals(7, promoDetail.productGroupId);
        assertEquals(3, promoDetail.groupLevelId);
        assertEquals(2, promoDetail.programType);
        assertEquals("ZV03", promoDetail.programeTypeCode);
        assertEquals(50000, promoDetail.maxAmountFree, 0);
    }

    @Test
    public void zeroDiscountOfEitherSignClearsThePercent() {
        SaleOrderPromoDetail zero = new SaleOrderPromoDetail();
        // Both +0.0 and -0.0 are passed because -0.0 == 0.0 is true in Java while their boxed or
        // bit comparisons differ. The percent must drop to 0 for either, even though the line
        // carries 5.
        zero.setFromOrderItem(line("KM01", 4, 5), 0.0);
        assertEquals(0, zero.discountPercent, 0);

        SaleOrderPromoDetail negativeZero = new SaleOrderPromoDetail();
        negativeZero.setFromOrderItem(line("KM01", 4, 5), -0.0);
        assertEquals(0, negativeZero.discountPercent, 0);
    }

    @Test
    public void freeItemQuantityIsTruncatedIntoTheReceivedCounts() {
        SaleOrderPromotion below = new SaleOrderPromotion();
        // A quantity of 0.7 truncates to 0, so every received count stays 0 while the program id
        // and code are still copied.
        below.fillFromOrderDetail(line("KM02", 0.7, 0));
        assertEquals(42, below.promotionProgramId);
        assertEquals("KM02", below.promotionProgramCode);
        assertEquals(0, below.quantityReceived);
        assertEquals(0, below.quantityReceivedMax);
        assertEquals(0, below.numReceived);

        SaleOrderPromotion some = new SaleOrderPromotion();
        // A quantity of 5.9 truncates to 5 for numReceived and numReceivedMax, while
        // quantityReceived and its max become 1.
        some.fillFromOrderDetail(line("KM02", 5.9, 0));
        assertEquals(1, some.quantityReceived);
        assertEquals(1, some.quantityReceivedMax);
        assertEquals(5, some.numReceived);
        assertEquals(5, some.numReceivedMax);
    }

    @Test
    public void lineTakesTheOrdersPromotionOfItsProgramGroupAndLevel() {
        // Same program and group but level 4, placed first in the list, so a match on code and
        // group alone would wrongly pick it.
        SaleOrderPromotion otherLevel = new SaleOrderPromotion();
        otherLevel.promotionProgramCode = "KM01";
        otherLevel.productGroupId = 7;
        otherLevel.groupLevelId = 4;
        SaleOrderPromotion same = new SaleOrderPromotion();
        same.promotionProgramCode = "KM01";
        same.productGroupId = 7;
        same.groupLevelId = 3;
        ArrayList<SaleOrderPromotion> promoLines = new ArrayList<>();
        promoLines.add(otherLevel);
        promoLines.add(same);

        OrderLine line = line("KM01", 2, 0);
        // Only the entry whose code, group and level all equal the line's, KM01, 7 and 3, is
        // attached.
        line.attachPromotions(promoLines);
        assertEquals(same, line.promotion);

        SalePromoMap map = new SalePromoMap();
        // The map takes the program code through the line.
        map.setProgramCodeFrom(line);
        assertEquals("KM01", map.programCode);

        OrderLine noPromotion = line("KM09", 2, 0);
        // With no entry for KM09 the promotion stays null rather than falling back to another
        // entry.
        noPromotion.attachPromotions(promoLines);
        assertNull(noPromotion.promotion);
    }
}
