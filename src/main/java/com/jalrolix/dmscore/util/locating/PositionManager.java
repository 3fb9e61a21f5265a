/*
 * Listens to the platform LocationManager for GPS and network fixes and writes each accepted fix
 * into the one LocationResult held by the logged-in profile, which the rest of the app reads.
 * startLocating seeds that object from each provider's last known fix, then registers this object
 * for updates at most every 30 s or 10 m, delivered on the main looper. stopLocating unregisters
 * it, and resetPosition also clears the stored fix. The running flag keeps a second start from
 * registering again; start and stop are synchronized on the singleton.
 */
package com.jalrolix.dmscore.util.locating;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.util.DebugLog;

/**
 * Follows the device's position (GPS and network providers) and keeps the latest fix in the
 * logged-in profile (GlobalInfo.getProfile().getLocation()).
 */
public class PositionManager implements LocationListener {

	/**
	 * Also sets the window in onLocationChanged: a network fix taken within 2 × 30 000 = 60 000 ms
	 * of the stored GPS fix may be dropped.
	 */
	private static final long MIN_TIME_MS = 30 * 1000;
	private static final float MIN_DISTANCE_M = 10;
	private static PositionManager instance;

	private boolean running;

	public static synchronized PositionManager getInstance() {
		if (instance == null) {
			instance = new PositionManager();
		}
		return instance;
	}

	/**
	 * Looked up on every call from the global context. Before that context is set it returns null,
	 * and every caller then does nothing.
	 */
	private LocationManager locationManager() {
		Context c = GlobalInfo.getContext();
		return c == null ? null : (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean isRunning() {
		return running;
	}

	/** Whether the GPS provider is on. */
	public boolean isGpsEnabled() {
		LocationManager lm = locationManager();
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Starts following the position; the last known fix is taken at once. */
	public synchronized void startLocating() {
		LocationManager lm = locationManager();
		if (lm == null || running) {
			return;
		}
		try {
			// GPS is asked first. When both providers have a last known fix, the network one
			// arrives second and goes through the same acceptance rule in onLocationChanged, so it
			// can't replace a more accurate recent GPS fix.
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				// Providers the device lacks are skipped. running becomes true only when at least
				// one provider was registered, so with none a later call tries again.
				if (lm.getAllProviders().contains(provider)) {
					Location last = lm.getLastKnownLocation(provider);
					if (last != null) {
						onLocationChanged(last);
					}
					// Updates come on the main looper, so onLocationChanged runs on the UI thread
					// whatever thread started locating.
					lm.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
					running = true;
				}
			}
		} catch (SecurityException e) {
			// A missing permission is only logged. A provider registered before the failing call
			// stays registered, and running stays true for it.
			DebugLog.error("PositionManager", "no location permission: " + e.getMessage());
		}
	}

	/** Stops following the position. */
	public synchronized void stopLocating() {
		LocationManager lm = locationManager();
		if (lm != null) {
			lm.removeUpdates(this);
		}
		running = false;
	}

	/** Stops following and forgets the position. */
	public void resetPosition() {
		// Stopping first means no further update is delivered to refill the fix once it is
		// cleared.
		stopLocating();
		GlobalInfo.getInstance().getProfile().getLocation().clear();
	}

	@Override
	public void onLocationChanged(Location location) {
		// The profile's object is updated in place, never replaced. Example: the stored GPS fix
		// was taken at 1 000 000 ms with 8 m accuracy. A network fix at 1 040 000 ms with 30 m
		// accuracy is dropped, since 40 000 < 60 000 and 30 > 8. The same network fix at 1 070 000
		// ms, or one with 5 m accuracy, replaces it.
		LocationResult current = GlobalInfo.getInstance().getProfile().getLocation();
		// a network fix does not replace a more accurate recent GPS fix
		if (current.isKnown() && LocationManager.NETWORK_PROVIDER.equals(location.getProvider())
				&& LocationManager.GPS_PROVIDER.equals(current.getProvider())
				&& location.getTime() - current.getTime() < 2 * MIN_TIME_MS
				&& location.getAccuracy() > current.getAccuracy()) {
			return;
		}
		// A new LocationResult is built and copied in with set, so the profile keeps the same
		// object and anyone holding it sees the change.
		current.set(new LocationResult(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
				location.getTime(), location.getProvider()));
	}

	/**
	 * The status and provider callbacks are required by LocationListener and do nothing here.
	 * Turning a provider on or off changes neither the registration nor running.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
