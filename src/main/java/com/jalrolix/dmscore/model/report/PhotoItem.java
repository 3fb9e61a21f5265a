/*
 * Keeps all three values as text, the id and the number included.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

/**
 * A cycle as the report screens list it: its id, name and number.
 */
public class PhotoItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String num;
}
