/*
 * Value holding a name, a code and an integer quantity, all set by the constructor and changeable
 * through setters.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class NamedCode implements Serializable {
    private static final long serialVersionUID = 1L;
    private String name;

    private String code;

    private int quantity;

    public NamedCode(String name, String code, int quantity) {
        super();
        this.name = name;
        this.code = code;
        this.quantity = quantity;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * String conversion yields only the name and leaves out the code and quantity.
     */
    @Override
    public String toString() {
        return name;
    }

}
