/*
 * Bundles a promotion level, a customer level, a customer and a customer attribute read from query
 * rows. loadLevel reads one joined row into the first three and copies ids between them to link
 * them: the customer gets the level's program id, and the customer level gets the level id and the
 * customer record id. loadAttribute fills only the attribute. clone copies the three level-related
 * objects, while the copy gets a fresh attribute, index 0 and editable true whatever the source
 * holds.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.model.CustomerInfo;
import com.jalrolix.dmscore.model.CustomerLevelInfo;
import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.training.entity.PromotionCustAttr;
import com.jalrolix.dmscore.util.CursorUtils;

public class KsRecord {
    public PromotionLevel levelInfo;
    public CustomerLevelInfo customerLevel;
    public CustomerInfo customer;
    public PromotionCustAttr attribute;
    public int index;
    /**
     * Starts true and is only ever turned off, by loadLevel when IS_EDIT is 0.
     */
    public boolean editable;

    public KsRecord() {
        editable = true;
        levelInfo = new PromotionLevel();
        customerLevel = new CustomerLevelInfo();
        customer = new CustomerInfo();
        attribute = new PromotionCustAttr();
    }

    public void loadAttribute(Cursor c) {
        attribute.promotionCustAttrId = CursorUtils.getString(c, "promotioncustattrid");
        attribute.attributeId = CursorUtils.getString(c, "attributeid");
        attribute.promotionCustAttrDetailId= CursorUtils.getString(c, "promotioncustattrdetailid");
        attribute.attributeEnumId = CursorUtils.getString(c, "attributeenumid");
        attribute.attributeDetailName = CursorUtils.getString(c, "attributedetailname");
        attribute.attributeDetailCode = CursorUtils.getString(c, "attributedetailcode");
        attribute.valueType = CursorUtils.getString(c, "valuetype");
    }

    public void loadLevel(Cursor c) {
        // KS_NAME goes into ksCode and KS_LEVEL_CODE into productCode, so these fields hold
        // columns other than their names suggest.
        levelInfo.ksCode = CursorUtils.getString(c, "KS_NAME");
        levelInfo.programId = CursorUtils.getLong(c, "KS_ID");

        levelInfo.productCode = CursorUtils.getString(c, "KS_LEVEL_CODE");
        levelInfo.name = CursorUtils.getString(c, "NAME");
        levelInfo.amount = CursorUtils.getLong(c, "AMOUNT");
        levelInfo.quantity = CursorUtils.getLong(c, "QUANTITY");
        // TOTAL_QUANTITY is read with -1 passed as the default argument instead of the usual
        // default.
        levelInfo.levelStatus = CursorUtils.getLong(c, "TOTAL_QUANTITY", -1L);
        levelInfo.levelCount = CursorUtils.getLong(c, "TOTAL_MULTIPLIER");
        levelInfo.levelId = CursorUtils.getLong(c, "KS_LEVEL_ID");

        customer.ksCustomerId = CursorUtils.getLong(c, "KS_CUSTOMER_ID");
        customer.cycleId = CursorUtils.getLong(c, "CYCLE_ID");
        customer.customerId = CursorUtils.getLong(c, "CUSTOMER_ID");
        // Link ids are copied after the reads, so they come from this row's values.
        customer.ksId = levelInfo.programId;

        customerLevel.multiplier = CursorUtils.getInt(c, "MULTIPLIER");
        customerLevel.ksCustomerLevelId = CursorUtils.getLong(c, "KS_CUSTOMER_LEVEL_ID");
        customerLevel.amountLevel = CursorUtils.getLong(c, "AMOUNT_LEVEL");
        customerLevel.levelId = levelInfo.levelId;
        customerLevel.ksCustomerId = customer.ksCustomerId;
        
        int isEdit = CursorUtils.getInt(c, "IS_EDIT");
        // Any value other than 0 leaves editable as it was, so a false from an earlier row
        // persists.
        if (isEdit == 0) {
        	editable = false;
        }
        customer.status = CursorUtils.getInt(c, "STATUS");
    }

    @Override
    public Object clone() {
        KsRecord data = new KsRecord();
        data.levelInfo = (PromotionLevel)levelInfo.clone();
        data.customerLevel  = (CustomerLevelInfo)customerLevel.clone();
        data.customer = (CustomerInfo)customer.clone();
        return data;
    }
}
