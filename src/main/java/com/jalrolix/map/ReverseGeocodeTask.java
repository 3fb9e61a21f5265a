/*
 * Looks up a street address for a coordinate pair off the UI thread and hands it to a
 * MapEventListener. doInBackground fetches the geocoding JSON, parses it into a SqlRequest and
 * passes it through publishProgress, so onProgressUpdate reads it on the UI thread and reports the
 * address with onMessage. onPreExecute and onPostExecute bracket the work by calling onFlagChanged
 * with true and then false.
 */
package com.jalrolix.map;

import android.os.AsyncTask;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlException;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ReverseGeocodeTask extends AsyncTask<String, SqlRequest, String> {

    /**
     * Starts as the constructor value and is overwritten when a street_address result is found;
     * doInBackground returns it.
     */
    private String address;
    private final GlobalBaseActivity fragment;
    private final MapEventListener listener;

    public ReverseGeocodeTask(MapEventListener listener, GlobalBaseActivity fragment, String address) {
        this.address = address;
        this.fragment = fragment;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        // Expects latitude in strings[0] and longitude in strings[1]; for example ("10.78",
        // "106.68") gives latlng=10.78,106.68.
        String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng="
                + strings[0] + "," + strings[1] + "&sensor=true";
        HttpGet httpGet = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        HttpResponse response;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            InputStream stream = entity.getContent();
            InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
            BufferedReader b = new BufferedReader(reader);
            int ch;
            // Reads one character at a time until the stream ends; on a network or protocol error
            // the text gathered so far is kept.
            while ((ch = b.read()) != -1) {
                stringBuilder.append((char) ch);
            }
        } catch (ClientProtocolException e) {
            DebugLog.errorStackTrace("", e);
        } catch (IOException e) {
            DebugLog.errorStackTrace("", e);
        }
        // An empty response publishes nothing, so onMessage is not called, though onPostExecute
        // still clears the flag.
        if (!StringUtils.isNullOrEmpty(stringBuilder.toString())) {
            SqlRequest result = new SqlRequest();
            try {
                // If parsing fails, the empty SqlRequest created above is still published.
                result = new SqlRequest(stringBuilder.toString());
            } catch (SqlException e) {
                DebugLog.errorStackTrace("", e);
            }
            this.publishProgress(result);
        }

        return address;
    }

    @Override protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) listener.onFlagChanged(false);
    }

    @Override protected void onProgressUpdate(SqlRequest... dtSolrs) {
        super.onProgressUpdate(dtSolrs);
        SqlRequest dtSolr = dtSolrs[0];
        try {
            String status = dtSolr.getString("status").toString();
            if ("OK".equalsIgnoreCase(status)) {
                ParamList results = dtSolr.getParamList("results");
                int i = 0;
                do {
                    SqlRequest component = results.getRequest(i);
                    if ("street_address".equalsIgnoreCase(component.getParamList("types").getString(0))) {
                        address = component.getString("formatted_address");
                    }
                    // Scanning stops at the first result whose first type is street_address; if
                    // address is already non-null when the loop starts, the index jumps past the
                    // end after the first result.
                    if (address != null)
                        i = results.length();
                    i++;
                } while (i < results.length());
                // Reached only when status is OK, with whatever address holds after the scan.
                listener.onMessage(address);
            }
        } catch (SqlException e) {
            DebugLog.error(
                    "Get Address from Google service",
                    CrashHandler.getStackTraceText(e));
        }
    }

    @Override protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) listener.onFlagChanged(true);
    }
}
