/*
 * Holds one product of a display program. It has both productCode and productName and separate
 * code and name fields, plus an empty flag.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class DisplayProduct implements Serializable {
    public boolean empty;
    public String productCode;
    public int quantity;
    public int productId;
    public String productName;
    public String code;
    public String name;
    public String decimalDigits;
}
