/*
 * Holds one side-menu entry: its fixed title and icon, the group id, action and access code that
 * decide what it opens and whether it is hidden, and flags for selection, expansion and a pending
 * toggle that list code sets and reads between binds.
 */
package com.jalrolix.dmscore.model;

import java.util.ArrayList;

/**
 * An entry of a role activity's side menu: a group with its children, or a child. The access
 * code (a MenuCode's code) lets ViewAccessController hide the entry.
 */
public class MenuItem {

	private final String title;
	private final int iconResId;
	/**
	 * Null until setChildren is called; the list passed in is kept by reference, not copied.
	 */
	private ArrayList<MenuItem> children;

	/** Id of the group (e.g. 200 for the sales group) and the action its click opens. */
	public int menuId;
	public int action;
	/** Access code of the entry; null or empty when it is never hidden. */
	public String screenCode;
	/** Position in the list before hidden entries were removed. */
	public int index;

	public boolean isChild;
	public boolean isSelected;
	public boolean isExpanded;
	/** Set when a tap on the group should open or close it on the next bind. */
	public boolean needToggle;

	public MenuItem(String title, int iconResId) {
		this.title = title;
		this.iconResId = iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public ArrayList<MenuItem> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<MenuItem> children) {
		this.children = children;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		this.isSelected = selected;
	}
}
