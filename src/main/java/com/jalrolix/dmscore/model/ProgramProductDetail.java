package com.jalrolix.dmscore.model;

import java.io.Serializable;

/**
 * The vote of one product of a customer's display program: how many of it the staff member
 * counted on the shelf.
 */
public class ProgramProductDetail implements Serializable {
    private static final long serialVersionUID = 1L;
    public long customerId;
    public int staffId;
    public int productId;
    public int status;
    public int displayProgramId;
    public int quantity;
    public String createDate;
}
