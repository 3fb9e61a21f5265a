/*
 * Feeds attached FileItems into a ListView, building each row with FileAttachViewHolder and
 * keeping the holder in the row view's tag for reuse. Delete and download taps from the rows go to
 * the given AttachFileListener.
 */
package com.jalrolix.dmscore.view.control.file;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;

import java.util.List;

public class FileListAdapter extends ArrayAdapter<FileItem> {
    List<FileItem> items;
    AttachFileListener listener;
    boolean showDelete;

    public FileListAdapter(Context context, List<FileItem> items, AttachFileListener listener, boolean showDelete) {
        super(context, -1, items);
        this.items = items;
        this.listener = listener;
        this.showDelete = showDelete;
    }

    /**
     * showDelete is read only when a new holder is built, so a change reaches only rows created
     * afterwards; recycled rows keep their earlier button visibility.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileAttachViewHolder holder;
        // A new holder is built only for a new row; recycled rows get theirs back from the tag.
        if (convertView == null) {
            holder = new FileAttachViewHolder(getContext(), parent, listener, showDelete);
            convertView = holder.itemView;
            convertView.setTag(holder);
        } else {
            holder = (FileAttachViewHolder) convertView.getTag();
        }
        // The position is passed so a delete tap can report which row it came from.
        holder.bind(items.get(position), position);
        return convertView;
    }
}
