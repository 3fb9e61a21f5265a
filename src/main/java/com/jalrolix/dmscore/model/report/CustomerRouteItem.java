package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class CustomerRouteItem implements Serializable {
    public String salesman;
    public String position;
}
