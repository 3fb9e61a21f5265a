/*
 * Marks the payment row type of a sale order and adds no fields or behavior to BaseEntity.
 */
package com.jalrolix.dmscore.model;

/**
 * The payment row of a paid sale order (SalesOrder.paymentDetails). The order adds its insert row
 * (toInsertRequest) with the header totals and settings when the order is paid on the spot.
 */
public class PaymentDetails extends BaseEntity {
	private static final long serialVersionUID = 1L;
}
