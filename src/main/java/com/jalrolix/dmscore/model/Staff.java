/*
 * Plain serializable holder of a staff member's id, code, name, level and selection flags, with no
 * behavior.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class Staff implements Serializable {
    public String staffId;
    public String staffCode;
    public String staffName;
    public boolean selected;
    public int level;
    public long id;
    public String code;
    public String name;
    public boolean checked;
}
