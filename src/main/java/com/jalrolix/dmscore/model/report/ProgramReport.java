/*
 * One programme row of a report, with every figure, including quota and remain, kept as text.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ProgramReport implements Serializable {
    public String code;
    public String name;
    public String level;
    public String department;
    public String quota;
    public String remain;
}
