/*
 * Holds one display program's code, id, name, level and promotion name, with a finished flag.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class DisplayProgram implements Serializable {
    public String programCode;
    public String displayProgramId;
    public String programName;
    public String levelCode;
    public String promoName;
    public boolean finished;
}
