package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProblemPageResult implements Serializable {
    public ArrayList<ProblemDetail> problems = new ArrayList<>();
    public int totalSize;
}
