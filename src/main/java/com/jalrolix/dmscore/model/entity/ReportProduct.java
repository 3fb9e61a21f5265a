/*
 * Turns a product choice into Feedback SQL requests. An insert builds a fresh product-type row for
 * the staff, and a delete reuses the held feedback's own delete request.
 */
package com.jalrolix.dmscore.model.entity;

import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.model.Feedback;

import java.io.Serializable;

/**
 * A product of a staff's review record (ReportFilter): a feedback row of type product whose
 * content is the product id; actionType tells what ReportFilter does with it.
 */
public class ReportProduct implements Serializable {
    private static final long serialVersionUID = 1L;

    public long productId;
    public int actionType;
    public Feedback feedback = new Feedback();

    public SqlRequest toInsertParams() {
        return toParams(feedback, productId);
    }

    public SqlRequest toDeleteParams() {
        return feedback.toDeleteRequest();
    }

    /** The product row of the staff's record, for its product ids. */
    public static SqlRequest toParams(Feedback staff) {
        return toParams(staff, 0);
    }

    private static SqlRequest toParams(Feedback staff, long productId) {
        Feedback row = new Feedback();
        row.setType(Feedback.TYPE_PRODUCT);
        row.setStaffId(staff.getStaffId());
        // A positive productId becomes the row's content; for example, 42 gives "42". With 0, as
        // toParams(staff) passes, or with a negative id, the content is the staff's own product id
        // string instead.
        row.setContent(productId > 0 ? String.valueOf(productId) : staff.getProductIds());
        return row.toInsertRequest();
    }
}
