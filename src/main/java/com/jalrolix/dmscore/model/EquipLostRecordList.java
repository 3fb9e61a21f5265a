/*
 * A page of equipment-loss records paired with a count that is kept separately from the list's
 * size.
 */
package com.jalrolix.dmscore.model;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("serial")
public class EquipLostRecordList extends BaseEntity {

    private List<EquipLostDto> equipLostRecords = new ArrayList<>();
    /**
     * Starts at -1, a value no list size can take, and stays there until setCount stores a value.
     */
    private int count = -1;

    public EquipLostRecordList() {

    }

    public List<EquipLostDto> getEquipLostRecords() {
        return equipLostRecords;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stores the given reference as is. Later changes the caller makes to that list show through
     * getEquipLostRecords.
     */
    public void setEquipLostRecords(List<EquipLostDto> equipLostRecords) {
        this.equipLostRecords = equipLostRecords;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
