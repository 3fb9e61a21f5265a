/*
 * Extends the platform LocationListener with a callback that takes a resolved LocationResult.
 */
package com.jalrolix.dmscore.listener;

import android.location.LocationListener;

import com.jalrolix.dmscore.util.locating.LocationResult;

public interface LocationCallback extends LocationListener {

    public void onLocationFound(LocationResult location);
}
