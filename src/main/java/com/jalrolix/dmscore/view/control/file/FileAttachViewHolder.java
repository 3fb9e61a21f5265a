/*
 * Inflates one row of an attached-file list, shows a type icon and the file name, and sends taps
 * back to an AttachFileListener. The adapter creates one holder per new row view and calls bind
 * for each position it shows. bind records the FileItem and its position, so onClick can report
 * either a delete with that position or a download with that item. The delete button's visibility
 * is fixed once, in the constructor, from showDelete.
 */
package com.jalrolix.dmscore.view.control.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.icon.FileIconFactory;
import com.jalrolix.dmscore.util.icon.FileIconResolver;
import com.jalrolix.kirin.R;

public class FileAttachViewHolder implements View.OnClickListener {
    /**
     * Static, so every holder shares one resolver instance.
     */
    static FileIconResolver iconResolver = FileIconResolver.getInstance();
    public FileItem file;
    public View itemView;
    /**
     * Stays -1 until bind runs, so a delete tap on an unbound holder would report -1.
     */
    int position = -1;
    private final ImageView iconView;
    private final TextView nameView;
    private final ImageView deleteButton;
    AttachFileListener listener;
    boolean showDelete;

    public FileAttachViewHolder(Context context, ViewGroup parent, AttachFileListener listener, boolean showDelete) {
        this.showDelete = showDelete;
        this.listener = listener;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching to parent, so the adapter can return it as the row; parent
        // only supplies layout params.
        itemView = layoutInflater.inflate(R.layout.item_file_attach, parent, false);
        itemView.setOnClickListener(this);
        iconView = itemView.findViewById(R.id.ivFileType);
        nameView = itemView.findViewById(R.id.tvFileName);
        deleteButton = itemView.findViewById(R.id.ivDelete);
        // The row and the delete button share this.onClick, which tells them apart by comparing
        // view identity.
        deleteButton.setOnClickListener(this);
        itemView.setOnClickListener(this);

        // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
        if (showDelete){
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void bind(FileItem item, int position) {
        this.position = position;
        this.file = item;

        String ext = item.extension.toUpperCase();
        // The icon type is resolved from the full upper-cased extension, before it is cut: "docx"
        // resolves as "DOCX", while the label drawn becomes "DOC".
        int iconType = iconResolver.getIconType(ext);
        // Only the text label is capped at three characters; the type lookup above has already
        // used the full extension.
        if (ext.length() > 3) {
            ext = ext.substring(0, 3);
        }
        // dat icon cho file
        FileIconFactory icon = FileIconFactory.getInstance().getIcon(ext, iconType);
        iconView.setImageDrawable(icon);
        nameView.setText(item.name);
    }

    @Override
    public void onClick(View view) {
        // A tap on the delete button reports only the position; a tap anywhere else on the row
        // reports the bound FileItem.
        if (deleteButton == view) {
            listener.onDeleteRequested(position);
        } else if (itemView == view) {
            listener.onDownloadRequested(file);
        }
    }
}
