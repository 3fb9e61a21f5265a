/*
 * A named chart series: its values, a type code and a title.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ChartSeries implements Serializable {
    public double[] values;
    public int type;
    public String name;
    public String title;
}
