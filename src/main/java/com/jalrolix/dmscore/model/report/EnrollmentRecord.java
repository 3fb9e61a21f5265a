package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnrollmentRecord implements Serializable {
    public ArrayList<CustomerProductItem> items = new ArrayList<>();
    public ArrayList<?> industries = new ArrayList<>();
}
