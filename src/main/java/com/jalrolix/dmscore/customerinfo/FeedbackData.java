/*
 * Holds one load response of customer feedback, made up of a page of Feedback items and the
 * feedback groups, plus paging state that FeedbackFragment keeps between requests.
 */
package com.jalrolix.dmscore.customerinfo;

import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;

import java.util.ArrayList;

/**
 * feed back data
 *
 */
public class FeedbackData  {
	
	public Customer customer;
	public int	selectedIndex = -1;
	/**
	 * A value of 0 or less makes the next load response reset paging.
	 */
	public int currentPage = 0;
    public ArrayList<DocumentType> feedbackGroups;

	public ArrayList<Feedback> feedbackItems = new ArrayList<Feedback>();

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
}
