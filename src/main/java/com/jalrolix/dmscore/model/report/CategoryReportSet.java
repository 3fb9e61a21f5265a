package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryReportSet implements Serializable {
    public ArrayList<?> rows = new ArrayList<>();
    public CategoryReport total;
}
