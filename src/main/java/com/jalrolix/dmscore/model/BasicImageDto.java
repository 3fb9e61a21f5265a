/*
 * A serializable holder of an id, a code and a name.
 */
package com.jalrolix.dmscore.model;

import java.io.Serializable;

public class BasicImageDto implements Serializable {
    public long id;
    public String code;
    public String name;
}
