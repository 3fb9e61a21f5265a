/*
 * A serializable code and name pair for a tool item of a showroom review.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ShowroomToolItem implements Serializable {
    public String code;
    public String name;
}
