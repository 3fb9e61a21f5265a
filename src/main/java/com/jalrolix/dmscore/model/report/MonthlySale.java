/*
 * Holds a month's id and label with the number of customers counted for it.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class MonthlySale implements Serializable {
    public int monthId;
    public String monthLabel;
    public int customerCount;
}
