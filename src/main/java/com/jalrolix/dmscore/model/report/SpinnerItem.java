/*
 * A serializable all-purpose option entry with many optional string fields and a staff id. A list
 * may fill any subset of them; unset fields stay null or 0.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class SpinnerItem implements Serializable {
    public String label;
    public String value;
    public String name;
    public String code;
    public String fullName;
    public String id;
    public String text;
    public String subText;
    public String content;
    public String detail;
    public int staffId;
    public String shopId;
    public String note;
}
