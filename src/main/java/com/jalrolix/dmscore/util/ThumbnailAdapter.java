/*
 * Supplies thumbnail views for an image list and asks the owning fragment for more items as the
 * user nears the end. Each row reuses its `ImageView` through the view tag, resets it to a
 * placeholder, and stores the image URL in the image view's own tag for whatever code later loads
 * the picture. The adapter shares its `items` list with the caller, so changes the caller makes to
 * that list show up here.
 */
package com.jalrolix.dmscore.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    private BaseFragment listener;
    private int backgroundResId;
    private ArrayList<AlbumImage> items = new ArrayList<>();

    public ThumbnailAdapter(Context context, BaseFragment listener,
                            ArrayList<AlbumImage> items) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        // Reads the resource id at index 0 of the styled attributes as each item's background,
        // falling back to 0. The array is recycled at once because it is only needed here.
        TypedArray attrs = context.obtainStyledAttributes(c.g.a.b_2.p.Gallery1);
        backgroundResId = attrs.getResourceId(0, 0);
        attrs.recycle();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Returns the position, not the `AlbumImage`, so callers must index into the list themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView picturesView;
        // New rows store their `ImageView` in the row's tag, so recycled rows skip `findViewById`.
        if (convertView == null) {
            convertView = ((LayoutInflater) ((GlobalBaseActivity) context)
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.layout_thumbnail_item_view, parent, false);
            picturesView = (ImageView) convertView.findViewById(R.id.thumbnail_item);
            picturesView.setScaleType(ImageView.ScaleType.FIT_XY);
            picturesView.setBackgroundResource(backgroundResId);
            convertView.setTag(picturesView);
        } else {
            picturesView = (ImageView) convertView.getTag();
        }

        // Get default Image
        picturesView.setImageResource(R.drawable.album_default);

        // Store the image URL in the tag, prefixing the server address for relative paths
        if (!StringUtils.isNullOrEmpty(items.get(position).url)) {
            // URLs without `FileUtils.URL_PREFIX` are treated as relative, and a fixed server base
            // is put in front of them.
            if (!items.get(position).url.contains(FileUtils.URL_PREFIX)) {
                picturesView
                        .setTag("http://server.example:8080/app" + items.get(position).url);
            } else {
                picturesView.setTag(items.get(position).url);
            }
        }

        // Tell the listener (fragment) to load more pictures when the list is almost at its end

        if (position == items.size() - 3) {

            listener.onItemAction(1, null, null);
        }

        return convertView;
    }

}
