/*
 * total counts every matching row, so it can be larger than items.size(); items starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of distributors' supervisors with their picture counts, and the number of all of them.
 */
public class NppStaffList implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<NppStaffInfo> items = new ArrayList<NppStaffInfo>();
    public int total;
}
