/*
 * Callback that receives a loaded bitmap or is told the load failed.
 */
package com.jalrolix.dmscore.listener;

import android.graphics.Bitmap;

public interface BitmapCallback {

    public void onBitmapLoaded(Bitmap image);

    public void onLoadFailed();
}
