/*
 * Seeds one promotion's sale group, its reward group and a group of another promotion, then walks
 * the reads in the order the engine needs them. The product groups give the sale group id.
 * getGroupLevelPairs gives that group's condition levels with their sub-levels and products.
 * getPromotionLimit turns a reached level into the mapped reward group and level, and
 * getGroupLevelTree loads that reward level's tree. Each step feeds its ids into the next, so a
 * change to one DAO's keys shows as a failure further down.
 */
package com.jalrolix.dmscore.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.dmscore.db.TestDatabase;
import com.jalrolix.dmscore.model.GroupLevel;
import com.jalrolix.dmscore.model.ProductGroup;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * What PromotionEngine reads of a promotion: its sale groups, each group's levels with their
 * sub-levels and products, the reward level a reached level maps to, and that reward's products.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionLevelsTest {

    @Test
    public void saleLevelLeadsToItsRewardProducts() throws Exception {
        // Levels form a two-step tree through PARENT_GROUP_LEVEL_ID: 100 and 200 are top levels
        // and 101 and 201 are their sub-levels carrying products. The one GROUP_MAPPING row links
        // sale level 100 of group 10 to reward level 200 of group 20.
        SQLiteDatabase db = TestDatabase.create("2", "15",
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER, MULTIPLE, MIN_QUANTITY, MIN_AMOUNT) VALUES (10, 1, 1, 1, 1, 1, 0, 0)",
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER) VALUES (20, 1, 2, 1, 1)",
                // a group of another promotion
                "INSERT INTO PRODUCT_GROUP (PRODUCT_GROUP_ID, PROMOTION_PROGRAM_ID, GROUP_TYPE, STATUS, ORDER_NUMBER) VALUES (30, 2, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (100, 10, NULL, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, MIN_QUANTITY, STATUS) VALUES (101, 10, 100, 1, 1, 10, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (1, 101, 2, 1, 5, 0, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (2, 101, 1, 1, 10, 1, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (3, 101, 4, 1, 1, 0, 0)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (200, 20, NULL, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL (GROUP_LEVEL_ID, PRODUCT_GROUP_ID, PARENT_GROUP_LEVEL_ID, HAS_PRODUCT, ORDER_NUMBER, STATUS) VALUES (201, 20, 200, 1, 1, 1)",
                "INSERT INTO GROUP_LEVEL_DETAIL (GROUP_LEVEL_DETAIL_ID, GROUP_LEVEL_ID, PRODUCT_ID, VALUE_TYPE, VALUE, IS_REQUIRED, STATUS) VALUES (4, 201, 3, 1, 2, 1, 1)",
                "INSERT INTO GROUP_MAPPING (GROUP_MAPPING_ID, SALE_GROUP_ID, SALE_GROUP_LEVEL_ID, PROMO_GROUP_ID, PROMO_GROUP_LEVEL_ID, STATUS) VALUES (1, 10, 100, 20, 200, 1)");

        // Of the three groups only 10 comes back for these arguments: 20 has GROUP_TYPE 2 and 30
        // belongs to promotion 2.
        ArrayList<ProductGroup> groups = new ProductGroupDao(db).getProductGroupsByPromotion(1, 1, 1);
        assertEquals(1, groups.size());
        assertEquals(10, groups.get(0).productGroupId);
        // no unit given: volumes count in units (1)
        assertEquals(1, groups.get(0).quantityUnit);

        GroupLevelDao levels = new GroupLevelDao(db);
        ArrayList<GroupLevel> conditions = levels.getGroupLevelPairs(10, 1);
        assertEquals(1, conditions.size());
        // The condition is top level 100, but its products sit one step down on 101, whose
        // MIN_QUANTITY of 10 is read as a double.
        GroupLevel sub = conditions.get(0).subLevels.get(0);
        assertEquals(101, sub.groupLevelId);
        assertEquals(10.0, sub.minQuantity, 0);
        // active products only, the required one first
        assertEquals(2, sub.groupLevelDetails.size());
        assertEquals(1, sub.groupLevelDetails.get(0).productId);
        // mode follows IS_REQUIRED: detail 2 (product 1, required) gives 1 and detail 1 (product
        // 2) gives 0. Detail 3, with STATUS 0, is left out of the list.
        assertEquals(1, sub.groupLevelDetails.get(0).mode);
        assertEquals(10.0, sub.groupLevelDetails.get(0).value, 0);
        assertEquals(0, sub.groupLevelDetails.get(1).mode);

        PromotionLimitDao.PromotionLimit limit = new PromotionLimitDao(db).getPromotionLimit(10, 100);
        assertEquals(20, limit.productGroupId);
        assertEquals(200, limit.groupLevelId);
        // Only the mapped top level has a limit; sub-level 101 has no GROUP_MAPPING row, so the
        // lookup yields null rather than an empty object.
        assertNull(new PromotionLimitDao(db).getPromotionLimit(10, 101));

        GroupLevel reward = levels.getGroupLevelTree(limit.productGroupId, limit.groupLevelId);
        assertEquals(1, reward.subLevels.size());
        assertEquals(3, reward.subLevels.get(0).groupLevelDetails.get(0).productId);
        assertEquals(2.0, reward.subLevels.get(0).groupLevelDetails.get(0).value, 0);
    }
}
