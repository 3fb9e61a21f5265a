/*
 * Receives text messages and boolean flag changes raised by the map.
 */
package com.jalrolix.map;

public interface MapEventListener {
	void onMessage(String message);

	void onFlagChanged(boolean b);
}
