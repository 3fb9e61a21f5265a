package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MonthlySale implements Serializable {
    public int monthId;
    public String monthLabel;
    public int customerCount;
}
