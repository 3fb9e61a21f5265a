package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChartSeries implements Serializable {
    public double[] values;
    public int type;
    public String name;
    public String title;
}
