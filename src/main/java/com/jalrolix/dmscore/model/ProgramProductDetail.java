package com.jalrolix.dmscore.model;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.util.DialogUtils;

import java.io.Serializable;

/**
 * The vote of one product of a customer's display program: how many of it the staff member
 * counted on the shelf.
 */
public class ProgramProductDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public int staffId;
    public int productId;
    public int status;
    public int displayProgramId;
    public int quantity;
    public String createDate;

    /** The vote as column/value parameters. */
    public ParamList toParams() {
        ParamList params = new ParamList();
        params.add(DialogUtils.createParam("CUSTOMER_ID", customerId, null));
        params.add(DialogUtils.createParam("STAFF_ID", staffId, null));
        params.add(DialogUtils.createParam("PRODUCT_ID", productId, null));
        params.add(DialogUtils.createParam("STATUS", status, null));
        params.add(DialogUtils.createParam("DISPLAY_PROGRAM_ID", displayProgramId, null));
        params.add(DialogUtils.createParam("QUANTITY", quantity, null));
        params.add(DialogUtils.createParam("CREATE_DATE", createDate, null));
        return params;
    }
}
