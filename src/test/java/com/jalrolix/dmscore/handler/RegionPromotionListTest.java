/*
 * Checks getShopPromotionPage and the two menu counts, using four promotions that are each tied to
 * a shop by one map row, plus two display programmes. The promotion helper returns two statements
 * joined by "; ". The test splits them so each statement is passed to TestDatabase.create
 * separately.
 */
package com.jalrolix.dmscore.handler;

import static org.junit.Assert.assertEquals;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.report.PagedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The regional head's programme lists: the running promotions of the shop and the shops around
 * it a page at a time (request 188), and the counts of promotions and display programmes on the
 * programme menu (request 249).
 */
@RunWith(RobolectricTestRunner.class)
public class RegionPromotionListTest {

    /**
     * toDate is inserted as written, so callers pass either NULL or a quoted date. FROM_DATE uses
     * the id as its day digit, so ids must stay below 10 for the date to be valid.
     */
    private static String promotion(int id, String code, String toDate, int shopId) {
        return "INSERT INTO PROMOTION_PROGRAM (PROMOTION_PROGRAM_ID, PROMOTION_PROGRAM_CODE, PROMOTION_PROGRAM_NAME, FROM_DATE, "
                + "TO_DATE, STATUS) VALUES (" + id + ", '" + code + "', 'Promotion " + id + "', '2020-01-0" + id + "', "
                + toDate + ", 1); INSERT INTO PROMOTION_SHOP_MAP (PROMOTION_SHOP_MAP_ID, PROMOTION_PROGRAM_ID, SHOP_ID, "
                + "FROM_DATE, STATUS) VALUES (" + id + ", " + id + ", " + shopId + ", '2020-01-01', 1)";
    }

    @Test
    public void pagesThePromotionsAndCountsThePrograms() throws Exception {
        // Promotion 1 has no end and is mapped to shop 10. Promotion 2 ends far ahead and is
        // mapped to shop 1, the parent of shop 10. Promotion 3 has already ended. Promotion 4
        // belongs to shop 20, whose parent is shop 2.
        String[] p1 = promotion(1, "KM01", "NULL", 10).split("; ");
        String[] p2 = promotion(2, "KM02", "'2999-01-01'", 1).split("; ");
        String[] p3 = promotion(3, "KM03", "'2000-01-01'", 10).split("; ");
        String[] p4 = promotion(4, "KM04", "NULL", 20).split("; ");
        TestDatabase.create("3", "1",
                "INSERT INTO SHOP (SHOP_ID, SHOP_CODE, PARENT_SHOP_ID, STATUS) VALUES (1, 'RG01', NULL, 1), (10, 'NPP10', 1, 1), "
                        + "(20, 'NPP20', 2, 1)",
                p1[0], p1[1], p2[0], p2[1], p3[0], p3[1], p4[0], p4[1],
                "INSERT INTO DISPLAY_PROGRAME (DISPLAY_PROGRAME_ID, DISPLAY_PROGRAME_CODE, DISPLAY_PROGRAME_NAME, FROM_DATE, STATUS) "
                        + "VALUES (1, 'TB01', 'Shelf', '2020-01-01', 1), (2, 'TB02', 'Later', '2999-01-01', 1)");

        // as TbhvPromotionListFragment.requestPromotionPage asks for a fresh first page
        PagedList page = SqlUtils.getInstance().getShopPromotionPage("10", " limit 0,10", false);
        // Shop 10 sees promotion 1 and also promotion 2 through its parent, for a total of 2;
        // promotion 3 has ended and promotion 4 belongs elsewhere. KM02 comes first in the
        // returned order.
        assertEquals(2, page.getTotal());
        assertEquals(2, page.getItems().size());
        assertEquals("KM02", page.getItems().get(0).getProgramCode());

        // For shop 1 only promotion 2 counts. Display programme 2 starts far in the future, so
        // only one display programme is counted.
        assertEquals(1, SqlUtils.getInstance().countPromotions("1"));
        assertEquals(1, SqlUtils.getInstance().countDisplayPrograms());
    }
}
