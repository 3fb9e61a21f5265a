/*
 * A field-only holder for a promotion programme detail row. It has no read or request logic; its
 * constructor only passes its table name to BaseEntity. Several fields share names with PromoFloor
 * but use different types, such as quantityMaxText as a double.
 */
package com.jalrolix.dmscore.model;

public class PromotionProgrammeDetail extends BaseEntity {

    public int promotionCustomerMapId;
    public int promotionShopMapId;
    public int shopId;
    public int customerId;
    public String customerTypeId;
    public double quantityMax;

    public double quantityMaxText;
    public double quantityReceived;
    public int quantityReceivedTotal;
    public int status;
    public String type;
    public String createUser;
    public String updateUser;
    public String createDate;
    public String updateDate;

    public int amountMax;
    public double amountReceived;
    public String amountReceivedTotal;

    public PromotionProgrammeDetail() {
        super(TableName.PROMOTION_PROGRAME_DETAIL_TABLE);
    }

}
