/*
 * Holds customer product rows and a list of industry names, both created empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class EnrollmentRecord implements Serializable {
    public ArrayList<CustomerProductItem> items = new ArrayList<>();
    public ArrayList<String> industries = new ArrayList<>();
}
