/*
 * Holds two sets of id, name and type, id/name/type and itemId/itemName/itemType, which nothing
 * here ties together.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * An item of a choice list on the customer forms.
 */
public class ChoiceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public int itemId;
    public String itemName;
    public int itemType;
    public String name;
    public int type;
}
