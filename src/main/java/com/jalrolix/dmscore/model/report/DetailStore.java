/*
 * Serializable container for a list of KsData details that starts empty.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

public class DetailStore implements Serializable {
    private static final long serialVersionUID = 1L;
    public ArrayList<KsData> details = new ArrayList<>();
}
