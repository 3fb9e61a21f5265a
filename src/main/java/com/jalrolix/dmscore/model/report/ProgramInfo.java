package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProgramInfo implements Serializable {
    public String numDaysInperiod;
    public String curTotalDay;
    public double progressAmount;
}
