package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class Programme implements Serializable {
    public String programmeCode;
    public String promotionSuffix;
    public String promotionType;
    public String programmeName;
    public String programmeId;
    public String programCode;
    public String programName;
    public String programType;
    public int typeCode;
}
