// Stands in for the map SDK's com.jalrolix.vtmsdk.annotations.Icon: a marker's picture (an id and
// its bitmap; a marker whose icon has no bitmap is drawn as a plain dot).
package com.jalrolix.vtmsdk.annotations;

import android.graphics.Bitmap;

public class Icon {
    private final String id;
    private final Bitmap bitmap;

    Icon(String id, Bitmap bitmap) {
        this.id = id;
        this.bitmap = bitmap;
    }

    public String getId() {
        return id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
