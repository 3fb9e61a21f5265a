/*
 * Models a promotion level or one product line of it, filled from a Cursor by either loadLevel or
 * loadProduct, which write the same name, code, amount and quantity fields from different columns.
 * setDetails stores a level's minimum-product list and builds a readable summary from it.
 */
package com.jalrolix.dmscore.model;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;

import java.util.ArrayList;

public class PromotionLevel extends BaseEntity {
    private static final long serialVersionUID = 1L;

    public String productCode;
    public String name;
    public Long amount;
    public long quantity;
    public long programId;
    public long levelId;
    public String summary;
    public long levelStatus;
    public ArrayList<ProductMinimum> details = new ArrayList<>();
    public long levelCount;
    public int convFact;
    public String amountText;
    public String quantityText;
    public String ksCode;

    /**
     * Copies only programId, name, amount, quantity, levelId and summary; the copy's productCode
     * is the empty string set by the constructor, and its details list is a new empty one.
     */
    @Override
    public Object clone() {
        PromotionLevel obj = new PromotionLevel();
        obj.programId = programId;
        obj.name = name;
        obj.amount = amount;
        obj.quantity = quantity;
        obj.levelId = levelId;

        obj.summary = summary;
        return obj;
    }

    public PromotionLevel() {
        productCode = "";
    }

    public void loadLevel(Cursor cursor) {
        programId = CursorUtils.getLong(cursor, "KS_ID");
        productCode = CursorUtils.getString(cursor, "KS_LEVEL_CODE");
        name = CursorUtils.getString(cursor, "NAME");

        amount = CursorUtils.getLong(cursor, "AMOUNT");
        quantity = CursorUtils.getLong(cursor, "QUANTITY");
        levelId = CursorUtils.getLong(cursor, "KS_LEVEL_ID");
    }

    public void loadProduct(Cursor cursor) {
        productCode = CursorUtils.getString(cursor, "PRODUCT_CODE");
        name = CursorUtils.getString(cursor, "PRODUCT_NAME");
        amount = CursorUtils.getLong(cursor, "PRODUCT_NUM");
        quantity = CursorUtils.getLong(cursor, "PRODUCT_NUM_DONE");
        convFact = CursorUtils.getInt(cursor, "CONVFACT");
        // Both texts are formatted with the same conversion factor read just above, so convFact
        // must be loaded before these two lines run.
        amountText = StringUtils.formatQuantity(amount, convFact);
        quantityText = StringUtils.formatQuantity(quantity, convFact);
    }

    public void setDetails(ArrayList<ProductMinimum> details) {
        this.details = details;
        int size = details.size();
        // With an empty list the details are replaced but summary keeps its previous value.
        if (size <= 0) {
            return;
        }
        StringBuilder strb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            ProductMinimum item = details.get(i);
            // Each item becomes quantity*code, and the items are joined by ' + ', so items (2, P1)
            // and (3, P2) give '2*P1 + 3*P2'.
            strb.append(String.format("%s*%s",
                StringUtils.formatNumber(item.quantityMinimum, "#,###.##", '.', ','),
                item.productCode));
            if (i < size - 1) {
                strb.append(" + ");
            }
        }
        summary = strb.toString();
    }
}
