/*
 * Holds one customer's result for a display program, filled from the current cursor row by load.
 * After copying the columns, load builds a display label for the program type from string
 * resources. The TYPE_ constants give the programType values that load tells apart.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;

import com.jalrolix.dmscore.util.CursorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.Serializable;

public class DisplayProgramItem implements Serializable {
    public static final int TYPE_AMOUNT_ONLY = 1;
    public static final int TYPE_QUANTITY_ONLY = 2;
    public static final int TYPE_BOTH = 3;

    private static final long serialVersionUID = 1L;
    /**
     * Stays 1 until load overwrites it from the RESULT column, with 0 passed as the fallback.
     */
    public int result = 1;
    public int programType = 0;
    public String programCode;
    public String programName;
    public String customerCode = "";
    public String customerName = "";
    public String customerAddress = "";
    public double amountPlan = 0;
    public String levelName;
    public long quantity;
    public long quantityPlan;
    public double amount;
    public String typeText;
    public String programLevelCode = "";
    public String levelCode = "";
    /**
     * load leaves this at 0.
     */
    public long rptDisplayProgramId;
    public long displayProgramId;
    /**
     * Copies the columns of the current row, with fallbacks passed for most of them, and only then
     * derives typeText, so programType has to be read before the label is chosen.
     */
    public void load(Cursor c) {
        displayProgramId = CursorUtils.getLong(c, "RPT_DISPLAY_PROGRAM_ID", 0L);
        customerCode = CursorUtils.getString(c, "CUSTOMER_CODE", "");
        customerName = CursorUtils.getString(c, "CUSTOMER_NAME", "");
        customerAddress = CursorUtils.getString(c, "CUSTOMER_ADDRESS", "");
        programLevelCode = CursorUtils.getString(c, "DISPLAY_PROGRAM_CODE", "");
        levelCode = CursorUtils.getString(c, "DISPLAY_PROGRAM_NAME", "");
        levelName = CursorUtils.getString(c, "DISPLAY_PROGRAME_LEVEL_CODE", "");
        programType = CursorUtils.getInt(c, "DISPLAY_PROGRAM_TYPE");
        result = CursorUtils.getInt(c, "RESULT", 0);
        quantity = CursorUtils.getLong(c, "QUANTITY", 0);
        quantityPlan = CursorUtils.getLong(c, "QUANTITY_PLAN", 0);
        amount = CursorUtils.getDouble(c, "AMOUNT");
        amountPlan = CursorUtils.getDouble(c, "AMOUNT_PLAN");

        // Value 2 (TYPE_QUANTITY_ONLY) gets the TEXT_SL label and 1 (TYPE_AMOUNT_ONLY) gets
        // TEXT_DS. Any other value, including 0 and TYPE_BOTH, gets both labels joined as TEXT_DS
        // + "/" + TEXT_SL.
        if (programType == 2) {
            typeText = StringUtils.getStringResource(R.string.TEXT_SL);
        } else if (programType == 1) {
            typeText = StringUtils.getStringResource(R.string.TEXT_DS);
        } else {
            typeText = StringUtils.getStringResource(R.string.TEXT_DS)
                    + "/" + StringUtils.getStringResource(R.string.TEXT_SL);
        }
    }

    void loadExtra(Cursor c) {

    }

}
