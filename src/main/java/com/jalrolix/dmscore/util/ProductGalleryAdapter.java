/*
 * Adapts a caller-owned list of PhotoUploadRequest into fixed-size square ImageViews for a
 * Gallery. For each photo it picks either the local file or a server address, and
 * ColorUtils.loadImage does the loading. The adapter keeps only a reference to the list, so
 * getCount and getView always read its current contents. Whether items can be tapped rests on the
 * one selectable flag that isEnabled returns.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.PhotoUploadRequest;

import java.io.File;
import java.util.ArrayList;

/**
 * The photos of a gallery strip, one image each: from the photo's local file while it exists,
 * otherwise from the server (thumbnail first). The list is the caller's: refill it in place and
 * call notifyDataSetChanged.
 */
public class ProductGalleryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<PhotoUploadRequest> photos;
    private boolean selectable = true;

    /** listener: the screen showing the strip. */
    public ProductGalleryAdapter(Context context, Object listener, ArrayList<PhotoUploadRequest> photos) {
        this.context = context;
        this.photos = photos;
    }

    /** Whether the photos can be picked (tapped); false makes the strip view-only. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    @Override
    public boolean isEnabled(int position) {
        return selectable;
    }

    @Override
    public int getCount() {
        // A null list shows an empty strip instead of failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        // 120 dp converted to pixels, e.g. 360 px on a screen of density 3.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new Gallery.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        PhotoUploadRequest photo = photos.get(position);
        String address;
        // The local copy wins only while its file still exists. A path whose file is gone falls
        // through to the server address.
        if (!StringUtils.isNullOrEmpty(photo.localPath) && new File(photo.localPath).exists()) {
            address = "file://" + photo.localPath;
        } else {
            address = !StringUtils.isNullOrEmpty(photo.thumbUrl) ? photo.thumbUrl : photo.url;
            // A relative address gets the product image server base in front. When both thumbUrl
            // and url are null, nothing is loaded.
            if (address != null && !address.startsWith("http")) {
                address = GlobalInfo.getInstance().getServerImageProduct() + address;
            }
        }
        if (address != null) {
            ColorUtils.loadImage(address, image);
        }
        return image;
    }
}
