package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlanProgress implements Serializable {
    public String planAmount;
    public String soldAmount;
    public String leftAmount;
    public String percent;
}
