/*
 * A serializable pair of an integer type and a staff string.
 */
package com.jalrolix.dmscore.model.view;

import java.io.Serializable;

public class StaffReview implements Serializable {
    public int type;
    public String staff;
}
