/*
 * Two hooks, one taking a Response and one taking an HttpMessage request.
 */
package com.jalrolix.dmscore.http.request;

public interface Callback {
	void onResponse(Response res);
	void onRequest(HttpMessage request);
}
