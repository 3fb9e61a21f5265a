/*
 * Holds one customer of an image list: ids, code, name, coordinates, address parts and image
 * count. address is stored apart from houseNumber and street and is not built from them.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public long customerId;
    public String customerCode;
    public String customerName;
    public double lat;
    public double lng;
    public String address;
    public String shortCode;
    public long routingId;
    public long cycleId;
    public int imageCount;
    public String visitPlan;
    public String houseNumber;
    public String street;
    public String staffId;
}
