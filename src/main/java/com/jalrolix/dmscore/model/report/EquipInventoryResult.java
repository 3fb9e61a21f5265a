package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class EquipInventoryResult implements Serializable {
    public ArrayList<?> periods = new ArrayList<>();
    public String allowDistance;
    public ArrayList<InventoryDeviceList> devices = new ArrayList<>();
}
