/*
 * Identifies a programme by id, codes and names, with both programme- and program-prefixed fields
 * plus a promotion suffix and type codes.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class Programme implements Serializable {
    public String programmeCode;
    public String promotionSuffix;
    public int promotionType;
    public String programmeName;
    public long programmeId;
    public String programCode;
    public String programName;
    public String programType;
    public int typeCode;
}
