/*
 * Keeps one process-wide, insertion-ordered map of cookie names to values. HttpExecutor calls
 * saveCookies after each answer and getCookies before each request. Every method synchronizes on
 * the class, so concurrent workers never see the map half updated.
 */
package com.jalrolix.dmscore.http.request;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cookies the server has set (its session cookie among them), sent back with every request.
 */
public class CookieManager {

    private static final Map<String, String> cookies = new LinkedHashMap<>();

    /** The Cookie header for the next request, or null when the server has set none. */
    public static synchronized String getCookies() {
        if (cookies.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            // Entries are joined in first-seen order: JSESSIONID=abc, then lang=vi, gives
            // "JSESSIONID=abc; lang=vi".
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** Keeps the name and value of each Set-Cookie header ("JSESSIONID=...; Path=/"). */
    public static synchronized void saveCookies(List<String> setCookies) {
        if (setCookies == null) {
            return;
        }
        for (String header : setCookies) {
            // Attributes after the first ';', such as Path or Expires, are dropped, so a stored
            // cookie stays until clear or until the server sets the same name again.
            String pair = header.split(";", 2)[0];
            int eq = pair.indexOf('=');
            // eq > 0 skips headers with no '=' or with an empty name. Splitting at the first '='
            // keeps values that contain '=': "a=b=c; Path=/" stores a with value b=c. A repeated
            // name replaces the value but keeps its original place in the order.
            if (eq > 0) {
                cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    public static synchronized void clear() {
        cookies.clear();
    }
}
