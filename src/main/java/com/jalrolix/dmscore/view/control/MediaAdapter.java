package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.kirin.R;

import java.util.List;
import java.util.Vector;

/**
 * MediaAdapter
 *
 */
public class MediaAdapter extends ArrayAdapter<PhotoUploadRequest> {

    boolean multiSelect;// cho phep chon nhieu hinh anh, video
    Context context;
    int resourceId;
    List<PhotoUploadRequest> items = null;

    public MediaAdapter(Context context, int resource, Vector<PhotoUploadRequest> items, boolean multiSelect) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.resourceId = resource;
        this.multiSelect = multiSelect;
    }

    /**
     * override getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowview = inflater.inflate(R.layout.layout_media_item, parent, false);
        ImageView frame = (ImageView) rowview.findViewById(R.id.imgViewMedia);
        ImageView imgViewBoder = (ImageView) rowview.findViewById(R.id.imgViewBoder);
        PhotoUploadRequest media = items.get(position);
        // The border marks selected items.
        if (media.isSelected) {
            imgViewBoder.setVisibility(View.VISIBLE);
        } else {
            imgViewBoder.setVisibility(View.GONE);
        }
        // mediaType 1 shows the video icon. For other types, a non-empty url is stored only as
        // the tag, made of the server image prefix followed by the url; the ThumbnailAdapter
        // wrapping this adapter loads the image from that tag.
        if (media.mediaType == 1) {
            frame.setImageResource(R.drawable.videoicon);
        } else if (media.url != null && !"".equals(media.url)) {
            frame.setTag(GlobalInfo.getInstance().getServerImageProduct() + media.url);
        }

        return rowview;
    }
}
