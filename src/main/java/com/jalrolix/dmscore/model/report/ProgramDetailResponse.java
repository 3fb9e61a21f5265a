/*
 * A page of DisplayProgramItem entries and their total; items starts empty rather than null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgramDetailResponse implements Serializable {
    public int total;
    public ArrayList<DisplayProgramItem> items = new ArrayList<>();
}
