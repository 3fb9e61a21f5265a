/*
 * Plain serializable holder of a key shop product picture: record id, code, title and image URL.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * A picture of a product shown for a key shop.
 */
public class StockRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public long recordId;
    public String code;
    public String firstPart;
    public String title;
    public String imageUrl;
}
