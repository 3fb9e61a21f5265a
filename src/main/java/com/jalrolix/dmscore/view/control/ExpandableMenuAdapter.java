/*
 * Feeds an expandable list from a list of MenuItem groups, where each group's getChildren() list
 * supplies its rows. Group and child rows inflate different layouts but share ExpandableMenuItem
 * as the holder kept in the view's tag. Recycled views therefore skip inflation and only get a new
 * MenuItem bound. A group whose children list is null counts as having no children.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Class adapter cho menu dang expandable
 *
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<MenuItem> groups;

	public ExpandableMenuAdapter(Context context, ArrayList<MenuItem> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public MenuItem getChild(int groupPosition, int childPosition) {
		// Returns null when the group has no children list; getChildrenCount reports 0 in that
		// case, so the list does not normally ask for such a child.
		ArrayList<MenuItem> chList = groups.get(groupPosition).getChildren();
		if (chList == null) {
			return null;
		}
		return chList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the positions themselves: child 2 of any group has id 2, and group 3 has id 3.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		ExpandableMenuItem item = null;
		// A recycled convertView already carries its holder in its tag; a new view gets a holder
		// created and stored before binding.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_fragment_menu_item,
					null);
			item = new ExpandableMenuItem(context, convertView);
			convertView.setTag(item);
		} else
			item = (ExpandableMenuItem) convertView.getTag();

		MenuItem chld = getChild(groupPosition, childPosition);
		item.setMenuItem(chld);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<MenuItem> chList = groups.get(groupPosition).getChildren();
		if (groups.get(groupPosition).getChildren() == null)
			return 0;
		return chList.size();
	}

	@Override
	public MenuItem getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ExpandableMenuItem item = null;
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_fragment_menu_parent_item,
					null);
			item = new ExpandableMenuItem(context, convertView);
			convertView.setTag(item);
		} else
			item = (ExpandableMenuItem) convertView.getTag();

		MenuItem chld = getGroup(groupPosition);
		item.setMenuItem(chld);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids come from positions, so an item keeps its id only while the groups list and its
		// children keep their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
