// Stands in for CWAC's com.commonsware.cwac.thumbnail.ThumbnailAdapter: wraps a list adapter; in
// each row, every ImageView with one of the given ids whose tag is a URL gets that image from the
// web image cache (at once when cached, else when the cache has fetched it). i() stops it.
package com.commonsware.cwac.thumbnail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import c.a.a.b.f_2;

public class ThumbnailAdapter extends c.a.a.a.a_2 implements ThumbnailBus.Receiver {
    private final f_2<ThumbnailBus, ThumbnailMessage> cache;
    private final int[] imageIds;
    private final List<WeakReference<ImageView>> waiting = new ArrayList<>();
    private boolean closed;

    public ThumbnailAdapter(Activity host, ListAdapter wrapped, f_2<ThumbnailBus, ThumbnailMessage> cache,
                            int[] imageIds) {
        super(wrapped);
        this.cache = cache;
        this.imageIds = imageIds;
        cache.getBus().register(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        if (!closed) {
            for (int id : imageIds) {
                View v = row.findViewById(id);
                if (v instanceof ImageView && v.getTag() instanceof String) {
                    ImageView image = (ImageView) v;
                    String url = (String) image.getTag();
                    Bitmap bitmap = cache.get(url);
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                    } else {
                        waiting.add(new WeakReference<>(image));
                        cache.load(url);
                    }
                }
            }
        }
        return row;
    }

    @Override
    public void onReceive(ThumbnailMessage message) {
        if (closed) {
            return;
        }
        for (Iterator<WeakReference<ImageView>> it = waiting.iterator(); it.hasNext(); ) {
            ImageView image = it.next().get();
            if (image == null) {
                it.remove();
            } else if (message.getUrl().equals(image.getTag())) {
                Bitmap bitmap = cache.get(message.getUrl());
                if (bitmap != null) {
                    image.setImageBitmap(bitmap);
                }
                it.remove();
            }
        }
    }

    /** Stops: no more images are set and the adapter leaves the cache's bus. */
    public void i() {
        closed = true;
        waiting.clear();
        cache.getBus().unregister(this);
    }
}
