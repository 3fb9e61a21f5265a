package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerAccount implements Serializable {
    public String orderCount;
    public String skuCount;
    public double salesInMonth;
    public String salesMonthOne;
    public String salesMonthTwo;
    public String monthOne;
    public String monthTwo;
    public String monthThree;
    public String salesMonthThree;
    public String quantityMonthOne;
    public String quantityMonthTwo;
    public String quantityInMonth;
    public String quantityMonthThree;
    public ArrayList<?> lastOrders = new ArrayList<>();
    public String currentMonth;
    public String customer;
    public String category;
    public ArrayList<?> programs = new ArrayList<>();

    public String getCustomer() {
        return customer;
    }

    public String getCategory() {
        return category;
    }

    public ArrayList<?> getPrograms() {
        return programs;
    }
}
