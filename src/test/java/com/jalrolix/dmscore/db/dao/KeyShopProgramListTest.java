/*
 * Checks that getFeedbackInfo, given a shop id and a staff id in a Bundle, lists the key shop
 * programmes that staff may pick. The data holds six active programmes, shop 15 with parent shop
 * 10, shop mappings to 15, 10 and an unrelated 99, and product links through PRODUCT.SUB_CAT_ID to
 * the staff's STAFF_SALE_CAT rows. The role id is set on the shared GlobalInfo profile before the
 * database is built. The expected answer is programmes 1, 2 and 5, in the order KS01, KS02, KS05.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.ComboboxData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The key shop programmes a staff can pick (request 62): those in force today that are mapped to
 * the staff's shop or to a shop above it, and those holding products of the staff's categories.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyShopProgramListTest {

    /**
     * Builds an insert for an active KS row; a null to becomes SQL NULL, an open-ended programme,
     * and the name is "Programme " + code, which the last assertion checks.
     */
    private static String ks(int id, String code, String from, String to) {
        return "INSERT INTO KS (KS_ID, KS_CODE, NAME, FROM_DATE, TO_DATE, STATUS) VALUES (" + id + ", '" + code
                + "', 'Programme " + code + "', '" + from + "', " + (to == null ? "NULL" : "'" + to + "'") + ", 1)";
    }

    /**
     * Builds an insert for an active mapping of a programme to one shop.
     */
    private static String shopMap(int ksId, int shopId) {
        return "INSERT INTO KS_SHOP_MAP (KS_ID, SHOP_ID, STATUS) VALUES (" + ksId + ", " + shopId + ", 1)";
    }

    @Test
    public void listsTheProgrammesOfTheShopChainAndOfTheStaffsCategories() throws Exception {
        // The role goes on the shared GlobalInfo profile before the lookup runs; the expected list
        // holds for this role.
        GlobalInfo.getInstance().getProfile().getUserInfo().setRoleId("3");
        // Shop 15's parent is 10, so KS02, mapped to 10, counts for shop 15. KS03 is mapped to 15,
        // but its TO_DATE has passed. KS04 is mapped only to shop 99. KS06's product 601 lies in
        // sub-category 60, which the staff's STAFF_SALE_CAT does not hold.
        TestDatabase.create("3", "15",
                "INSERT INTO SHOP (SHOP_ID, PARENT_SHOP_ID, SHOP_CODE, STATUS) VALUES (15, 10, 'NPP15', 1)",
                "INSERT INTO SHOP (SHOP_ID, PARENT_SHOP_ID, SHOP_CODE, STATUS) VALUES (10, NULL, 'VUNG10', 1)",
                ks(1, "KS01", "2020-01-01", null),
                ks(2, "KS02", "2020-01-01", "2099-12-31"),
                ks(3, "KS03", "2020-01-01", "2020-12-31"),
                ks(4, "KS04", "2020-01-01", null),
                ks(5, "KS05", "2020-01-01", null),
                ks(6, "KS06", "2020-01-01", null),
                shopMap(1, 15), shopMap(2, 10), shopMap(3, 15), shopMap(4, 99),
                // programme 5 is not mapped to a shop but holds a product of the staff's category
                "INSERT INTO KS_PRODUCT (KS_ID, PRODUCT_ID, STATUS) VALUES (5, 501, 1)",
                "INSERT INTO KS_PRODUCT (KS_ID, PRODUCT_ID, STATUS) VALUES (6, 601, 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, SUB_CAT_ID, STATUS) VALUES (501, 50, 1)",
                "INSERT INTO PRODUCT (PRODUCT_ID, SUB_CAT_ID, STATUS) VALUES (601, 60, 1)",
                "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, STATUS) VALUES (50, 1)",
                "INSERT INTO PRODUCT_INFO (PRODUCT_INFO_ID, STATUS) VALUES (60, 1)",
                "INSERT INTO STAFF_SALE_CAT (STAFF_ID, CAT_ID) VALUES (7, 50)");

        // Bundle getters are typed, so shopId goes in as a String and staffId as an int.
        Bundle filter = new Bundle();
        filter.putString("shopId", "15");
        filter.putInt("staffId", 7);
        ComboboxData data = SqlUtils.getInstance().getFeedbackInfo(filter);

        // Of the six programmes, only 1 (own shop, no end), 2 (parent shop, end still ahead) and 5
        // (category product) remain, so total and list size agree at 3.
        assertEquals(3, data.total);
        assertEquals(3, data.items.size());
        assertEquals("KS01", data.items.get(0).displayProgramCode);
        assertEquals("KS02", data.items.get(1).displayProgramCode);
        assertEquals("KS05", data.items.get(2).displayProgramCode);
        // The name comes from the ks helper's "Programme " + code.
        assertEquals("Programme KS05", data.items.get(2).displayProgramName);
    }
}
