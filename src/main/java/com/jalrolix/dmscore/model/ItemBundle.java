/*
 * Groups products in a list beside a count field that is kept separately.
 */
package com.jalrolix.dmscore.model;

import java.util.ArrayList;
import java.util.List;

public class ItemBundle {
	public int count = 0;
	public List<Product> items;

	public ItemBundle() {
		count = 0;
		items = new ArrayList<Product>();
	}
}
