/*
 * A serializable reply holding a list of ShopItem entries that starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopListResponse implements Serializable {
    public ArrayList<ShopItem> items = new ArrayList<>();
}
