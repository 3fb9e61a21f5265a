/*
 * Tracks a selected staff change, a product list and pending staff changes for a report, and turns
 * them into parameters through toSelection. apply or applyRange writes a comma-joined list of the
 * kept product ids, plus shop and program fields, into the selected staff entry and sets its type.
 * toSelection then emits insert, update or delete parameters according to each entry's type and
 * actionType, so the current products reach the selection only if apply or applyRange runs first.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.model.entity.ReportProduct;
import com.jalrolix.dmscore.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    public ArrayList<ReportProduct> products;
    public ArrayList<FeedbackChange> staffs;
    public FeedbackChange selectedStaff = new FeedbackChange();
    public boolean selectedAll = false;

    public ReportFilter() {
        super();
        products = new ArrayList<ReportProduct>();
        staffs = new ArrayList<FeedbackChange>();
    }

    /**
     * Builds the list in a fixed order: the selected staff entry first, then one insert entry per
     * product, then deletes for products with actionType 0, 1 or 3, then one entry per staff
     * change.
     */
    public ParamList toSelection() {
        ParamList selection = new ParamList();

        if (selectedStaff != null && products != null
                && products.size() > 0) {
            // Type 0 adds insert parameters. Type 1 adds update parameters when the entry has a
            // remote id; otherwise it adds delete parameters followed by the product parameters
            // built from that entry. Other types add nothing here.
            if (selectedStaff.type == 0) {
                selection.add(selectedStaff.staff.toInsertParams());
            } else if (selectedStaff.type == 1) {
                if (StringUtils.isNullOrEmpty(selectedStaff.staff
                        .getRemoteId()) == false) {
                    selection.add(selectedStaff.staff
                            .toUpdateParams());
                } else {
                    selection.add(selectedStaff.staff
                            .toDeleteParams());
                    selection.add(ReportProduct.toParams(selectedStaff.staff));
                }

            }
        }

        int size = products.size();
        int i = 0;
        for (i = 0; i < size; i++) {
            selection.add(products.get(i).toInsertParams());
        }
        int productCount = products.size();
        // A product with actionType 0, 1 or 3 therefore contributes both an insert and a delete
        // entry, while actionType 2 contributes only the insert.
        for (i = 0; i < productCount; i++) {
            if (products.get(i).actionType == 0
                    || products.get(i).actionType == 1
                    || products.get(i).actionType == 3) {
                selection.add(products.get(i).toDeleteParams());
            }
        }
        int staffCount = staffs.size();
        for (i = 0; i < staffCount; i++) {
            FeedbackChange item = staffs.get(i);
            if (item.type == 0) {
                selection.add(item.staff.toInsertParams());
            } else if (item.type == 1) {
                selection.add(item.staff.toUpdateParams());
            } else if (item.type == 2) {
                selection.add(item.staff.toDeleteParams());
            }
        }
        return selection;
    }

    /**
     * Writes the product ids, shop code and shop id text into the selected entry and marks it as
     * type 1, so toSelection emits an update, or a delete followed by product parameters.
     */
    public void applyRange(String shopCode, String shopId) {
        int size = products.size();
        String productIds = "";
        for (int i = 0; i < size; i++) {
            // Products with actionType 2 are left out: ids 5, 8 and 9, where 8 has actionType 2,
            // give "5,9" once the trailing comma is cut.
            if (products.get(i).actionType != 2) {
                productIds += products.get(i).productId + ",";
            }
        }

        // Guards the substring call, since on an empty string the end index would be -1 and
        // substring would throw.
        if (StringUtils.isNullOrEmpty(productIds) == false) {
            productIds = productIds.substring(0, productIds.length() - 1);
        }

        selectedStaff.staff.setProductIds(productIds);
        selectedStaff.staff.setShopCode(shopCode);
        selectedStaff.staff.setShopIdText(shopId);
        selectedStaff.type = 1;
    }

    public void apply(int type, String date, long shopId, String shopCode,
                      String progType, String progCode, String progName, String cycleId,
                      String toDate) {
        int size = products.size();
        String productIds = "";
        for (int i = 0; i < size; i++) {
            if (products.get(i).actionType != 2) {
                productIds += products.get(i).productId + ",";
            }
        }

        if (StringUtils.isNullOrEmpty(productIds) == false) {
            productIds = productIds.substring(0, productIds.length() - 1);
        }
        // With no kept products, only the empty id list is stored and the entry becomes type 3.
        // Otherwise every given field is written and the entry's type is left as it was.
        if (StringUtils.isNullOrEmpty(productIds)) {
            selectedStaff.staff.setProductIds(productIds);
            selectedStaff.type = 3;
        } else {
            selectedStaff.staff.setDate(date);
            selectedStaff.staff.setStatus(0);
            selectedStaff.staff.setProductIds(productIds);
            selectedStaff.staff.setType(type);
            selectedStaff.staff.setShopId(shopId);
            selectedStaff.staff.setShopCode(shopCode);
            selectedStaff.staff.setProgramType(progType);
            selectedStaff.staff.setProgramCode(progCode);
            selectedStaff.staff.setProgramName(progName);
            selectedStaff.staff.setToDate(toDate);
        }
    }

}
