package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryReport implements Serializable {
    public String categoryCode;
    public String categoryName;
    public String amounts;
    public String quantities;
}
