/*
 * Feeds a list of FileItem into a ListView, building each row with FileChooserItemView and reusing
 * it through the row view's tag. The caller owns the list, changes it in place and then calls
 * notifyDataSetChanged to refresh.
 */
package com.jalrolix.dmscore.view.control.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrolix.dmscore.model.report.file.FileChooserListener;
import com.jalrolix.dmscore.model.report.file.FileItem;

import java.util.List;

public class FileChooserAdapter extends ArrayAdapter<FileItem> {
	List<FileItem> items;
	FileChooserListener listener;

	public FileChooserAdapter(Context context, List<FileItem> items, FileChooserListener listener) {
		// The resource id is -1 because getView is overridden, so the base class never inflates a
		// layout itself.
		super(context, -1, items);
		this.items = items;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileChooserItemView rowView;
		// A holder is built only for a new row; a recycled row already carries its holder in its
		// tag.
		if (convertView == null) {
			rowView = new FileChooserItemView(getContext(), parent, listener);
			convertView = rowView.itemView;
			convertView.setTag(rowView);
		} else {
			rowView = (FileChooserItemView) convertView.getTag();
		}
		// Reads from the same list object that was passed to super, so changes the caller makes
		// are seen here.
		FileItem item = items.get(position);
		rowView.bind(item);
		return convertView;
	}
}
