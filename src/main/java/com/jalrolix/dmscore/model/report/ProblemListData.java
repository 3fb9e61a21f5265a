/*
 * Holds a page of problems with the page count and the status groups, which start null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemListData implements Serializable {
    public ArrayList<ProblemItem> problems = new ArrayList<>();
    public int totalPages;
    public StatusGroups statusGroups;
}
