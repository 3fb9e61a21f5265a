/*
 * A serializable node of a shop tree with a selection flag. shop starts as a fresh ShopTable, so
 * it is never null unless it is reassigned.
 */
package com.jalrolix.dmscore.model.report;

import com.jalrolix.dmscore.model.ShopTable;

import java.io.Serializable;

/**
 * A shop of the organisation tree: the shop, its type and its depth below the tree's root.
 */
public class ShopInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public ShopTable shop = new ShopTable();
    public int typeId;
    public int depth;
    public int level;
    public boolean selected;
}
