/*
 * Holds two lists of FridgeGroup, fridgeGroups and groups. Each is created empty and filled
 * independently of the other.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class CustomerSummaryDTO implements Serializable {
    public ArrayList<FridgeGroup> fridgeGroups = new ArrayList<>();
    public ArrayList<FridgeGroup> groups = new ArrayList<>();
}
