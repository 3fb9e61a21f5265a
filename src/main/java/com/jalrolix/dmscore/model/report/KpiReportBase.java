/*
 * Carries the ids that place a KPI row's object under its parent, shop and sub-object; every id
 * defaults to zero.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * The object (staff, shop, product) a KPI report row is about.
 */
public class KpiReportBase implements Serializable {
    private static final long serialVersionUID = 1L;

    public int objectId;
    public int parentId;
    public int shopId;
    public int subObjectId;
}
