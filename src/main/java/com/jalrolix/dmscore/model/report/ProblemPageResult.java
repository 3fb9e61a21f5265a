/*
 * Holds a list of problem details with a totalSize count that is kept apart from the list's size.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemPageResult implements Serializable {
    public ArrayList<ProblemDetail> problems = new ArrayList<>();
    public int totalSize;
}
