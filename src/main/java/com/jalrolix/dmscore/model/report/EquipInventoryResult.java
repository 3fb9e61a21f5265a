/*
 * Holds two lists of inventory periods, periods and devices, plus an allowed distance. Both lists
 * are created empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipInventoryResult implements Serializable {
    public ArrayList<InventoryDeviceList> periods = new ArrayList<>();
    public double allowDistance;
    public ArrayList<InventoryDeviceList> devices = new ArrayList<>();
}
