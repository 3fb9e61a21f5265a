package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

public class RightHeaderMenuBar extends LinearLayout {
	public LinearLayout menuBar;
	public Context context;

	/**
	 * Items read this listener when they are added, so it must be set before the add calls to take
	 * effect.
	 */
	public ItemClickListener clickListener;

	public RightHeaderMenuBar(Context _context) {
		super(_context);
		this.context = _context;
		LayoutInflater inflater =
				(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		menuBar = (LinearLayout) inflater.inflate(
				R.layout.layout_right_header_menu_bar, this);
	}

	/**
	 * Them item vao menu bar voi message text, icon, menuBarID
	 */
	public void addItemWithLabel(String message, int iconRes, int menuBarID) {
		MenuBarItem item = new MenuBarItem(iconRes, menuBarID, context,
				message);
		item.setCallback(clickListener);
		menuBar.addView(item);

	}

	/**
	 * Them item vao menu bar voi icon, menuBarID, separatorVisibility
	 */
	public void addItemWithIds(int iconRes, int menuBarID, int separatorVisibility) {
		MenuBarItem item = new MenuBarItem(context, iconRes, menuBarID);
		item.setCallback(clickListener);
		item.setSeparatorVisibility(separatorVisibility);
		menuBar.addView(item);
	}

	/**
	 * Them item vao menu bar voi message text, icon, menuBarID, separatorVisibility,
	 * chi khi truong fieldName duoc phep hien thi
	 * 
	 * @return : 0 khong loi, 1 co loi
	 */
	public int addItemIfValid(String message, int iconRes, int menuBarID, int separatorVisibility,
			String fieldName) {
		MenuBarItem item = new MenuBarItem(context, message, iconRes, menuBarID);
		item.setCallback(clickListener);
		item.setSeparatorVisibility(separatorVisibility);

		// The item is shown only when the access state is 2; any other state leaves it out and
		// returns 1.
		int state = ViewAccessController.getInstance().getStateForField(item,
				fieldName);

		if (state == 2) {
			menuBar.addView(item);
			return 0;
		}

		return 1;
	}

	/**
	 * Them item vao menu bar voi message text, icon, menuBarID, separatorVisibility
	 */
	public void addItemWithOrder(String message, int iconRes, int menuBarID,
			int separatorVisibility) {
		MenuBarItem item = new MenuBarItem(context, message, iconRes, menuBarID);
		item.setCallback(clickListener);
		item.setSeparatorVisibility(separatorVisibility);
		menuBar.addView(item);
	}

	/**
	 * Remove tat ca item trong menu bar
	 */
	public void clearItems() {
		this.menuBar.removeAllViews();
	}

	/**
	 * Them listener click
	 */
	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void selectItem(int pos) {
		// Positions at or beyond the child count, and children that are not MenuBarItem, are
		// ignored without error.
		if (menuBar.getChildCount() > pos) {
			if (menuBar.getChildAt(pos) instanceof MenuBarItem) {
				((MenuBarItem) menuBar.getChildAt(pos)).setHeaderStyle(true);
			}
		}
	}
}
