/*
 * Serializable holder of one product id, kept as a String rather than a number.
 */
package com.jalrolix.dmscore.model.entity;

import java.io.Serializable;

public class ProductLink implements Serializable {
    public String productId;
}
