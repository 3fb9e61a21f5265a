package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerRouteItem implements Serializable {
    public String salesman;
    public String position;
}
