/*
 * String keys for report columns; most values are the same as their constant names.
 */
package com.jalrolix.dmscore.constant;

/**
 * Key của các cột báo cáo
 */
public class ReportColumnKeys {

    public static final String SUB_CAT_NAME = "SUB_CAT_NAME";
    public static final String PRODUCT_CODE = "PRODUCT_CODE";

    public static final String PRODUCT_INFO_NAME = "PRODUCT_INFO_NAME";
    public static final String PRODUCT_INFO_CODE = "PRODUCT_INFO_CODE";

    public static final String PRODUCT_NAME = "PRODUCT_NAME";
    public static final String CUSTOMER_CODE = "CUSTOMER_CODE";
    public static final String CUSTOMER_NAME = "CUSTOMER_NAME";
    public static final String ADDRESS = "ADDRESS";
    /**
     * These two values carry an "sh." prefix and so differ from their constant names; they match
     * only keys written with that qualifier.
     */
    public static final String SHOP_NAME = "sh.SHOP_NAME";
    public static final String SHOP_CODE = "sh.SHOP_CODE";

    public static final String VALUE_SUM = "VALUE_SUM";
    public static final String VALUE_PLAN_SUM = "VALUE_PLAN_SUM";
    public static final String ROW_NAME = "ROW_NAME";
}
