package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InventoryItem implements Serializable {
    public String productId;
    public String productName;
    public String quantity;
}
