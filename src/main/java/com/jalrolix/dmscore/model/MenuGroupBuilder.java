/*
 * Builds the child list of a menu group by appending child MenuItems in call order and numbering
 * them by position. build returns a copy of that list.
 */
package com.jalrolix.dmscore.model;

import java.util.ArrayList;

/**
 * Collects the children of a menu group, in the order added.
 */
public class MenuGroupBuilder {

	private final ArrayList<MenuItem> items = new ArrayList<>();

	/** Adds a child entry with its text and icon. */
	public MenuGroupBuilder add(String title, int iconResId) {
		MenuItem item = new MenuItem(title, iconResId);
		item.isChild = true;
		// The index is the list size before adding, so the first child gets 0, the second 1, and
		// so on.
		item.index = items.size();
		items.add(item);
		return this;
	}

	/**
	 * Same as add.
	 */
	public MenuGroupBuilder addItem(String title, int iconResId) {
		return add(title, iconResId);
	}

	/** The children added so far. */
	public ArrayList<MenuItem> build() {
		// A new list is returned, so later add calls do not change a list already built. The
		// MenuItem objects themselves are shared.
		return new ArrayList<>(items);
	}
}
