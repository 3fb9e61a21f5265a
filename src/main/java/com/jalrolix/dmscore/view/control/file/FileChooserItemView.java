/*
 * Shows one entry of the file browser: a folder row with a folder icon, or a file row with a type
 * icon and a checkbox. It forwards checkbox changes and row taps to a FileChooserListener. The
 * adapter reuses one instance per row view and calls bind again each time the row shows a
 * different FileItem.
 */
package com.jalrolix.dmscore.view.control.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.file.FileChooserListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.icon.FileIconFactory;
import com.jalrolix.dmscore.util.icon.FileIconResolver;
import com.jalrolix.kirin.R;

public class FileChooserItemView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    static FileIconResolver iconResolver = FileIconResolver.getInstance();
    public FileItem file;
    public View itemView;
    ImageView iconView;
    TextView nameView;
    CheckBox checkBox;
    FileChooserListener listener;

    public FileChooserItemView(Context context, ViewGroup parent, FileChooserListener listener) {
        this.listener = listener;
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        itemView = layoutInflater.inflate(R.layout.item_file, parent, false);
        iconView = itemView.findViewById(R.id.ivIconFolder);
        nameView = itemView.findViewById(R.id.tvFileName);
        checkBox = itemView.findViewById(R.id.cbSelected);
        checkBox.setOnCheckedChangeListener(this);
        itemView.setOnClickListener(this);
    }

    public void bind(FileItem item) {
        this.file = item;
        // Type 2 is a folder and type 1 is a file. Any other value leaves the icon and checkbox as
        // the previous binding set them.
        switch (item.type) {
            case 2: // thư mục
                iconView.setImageResource(R.drawable.ic_file_folder);
                iconView.setVisibility(View.VISIBLE);
                // Folders get no checkbox, so they can only be opened, never selected.
                checkBox.setVisibility(View.GONE);
                break;
            case 1: // file
                iconView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.VISIBLE);
                // file is already the new item here, so if setChecked fires onCheckedChanged, the
                // guard there sees equal states and ignores it; a recycled row therefore sends no
                // spurious callback.
                checkBox.setChecked(item.checked);
                String ext = file.extension.toUpperCase();
                // The type comes from the full extension; only the label is then cut to three
                // characters, as in FileAttachViewHolder.
                int iconType = iconResolver.getIconType(ext);
                if (ext.length() > 3) {
                    ext = ext.substring(0, 3);
                }
                // dat icon cho file
                FileIconFactory icon = FileIconFactory.getInstance().getIcon(ext, iconType);
                iconView.setImageDrawable(icon);
                break;
        }
        nameView.setText(item.name);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only on a real change, so reflecting model state back into the box never
        // re-notifies the listener.
        if (file.checked != isChecked) {
            DebugLog.debug("onCheckedChanged", file.name + " " + isChecked);
            file.checked = isChecked;
            listener.onItemChecked(file);
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on the row itself are forwarded; checkbox taps arrive through onCheckedChanged
        // instead.
        if (itemView == v){
            listener.onItemClicked(file);
        }
    }
}
