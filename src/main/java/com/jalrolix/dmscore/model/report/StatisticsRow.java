/*
 * A serializable product line whose figures, quantity and remain included, are all strings.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class StatisticsRow implements Serializable {
    public String productCode;
    public String productName;
    public String promotion;
    public String quantity;
    public String remain;
}
