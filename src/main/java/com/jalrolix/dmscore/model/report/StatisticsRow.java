package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatisticsRow implements Serializable {
    public String productCode;
    public String productName;
    public String promotion;
    public String quantity;
    public String remain;
}
