/*
 * Holds the customer rows of the daily staff sales detail in one list. The list is created empty,
 * so an empty result is an empty list rather than null.
 */
package com.jalrolix.dmscore.model.report;

import java.io.Serializable;
import java.util.ArrayList;

/** The customers of SalesReportDao.getCustomerSaleDetails. */
public class CustomerSaleDetailList implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CustomerSaleDetailItem> items = new ArrayList<>();
}
