/*
 * Runs one Request on an AsyncTask worker thread and makes up to two HTTP attempts, each with a
 * fresh Response and connection. A 200 reply is streamed to a file and the Response body becomes a
 * marker string, while any other reply keeps its body text. Status codes and exceptions are mapped
 * to result codes and a retry flag. After the loop, the shared success flag picks which Callback
 * method receives the Response, and the callback runs only while the request is still enabled.
 */
package com.jalrolix.dmscore.http.request;

import android.os.AsyncTask;

import com.jalrolix.dmscore.http.transport.connection.HttpConnection;
import com.jalrolix.dmscore.http.transport.connection.HttpResponse;
import com.jalrolix.dmscore.http.transport.checks.Checks;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

public class SyncDataTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = "HttpAsyncTaskSynData";

    private Request request;
    private Response responseHandler;
    /**
     * Set by each attempt; only the outcome of the last attempt decides which callback runs.
     */
    private boolean success;
    /**
     * Defaults in milliseconds: 360000 is six minutes of read time and 120000 is two minutes to
     * connect.
     */
    private static int DEFAULT_READ_TIMEOUT = 360000;
    private static int DEFAULT_CONNECT_TIMEOUT = 120000;
    private int readTimeout = DEFAULT_READ_TIMEOUT;;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    /**
     * Keeps both default timeouts.
     */
    public SyncDataTask(Request request){
        this.request = request;
        readTimeout = DEFAULT_READ_TIMEOUT;
    }
    /**
     * Overrides only the read timeout; the connect timeout stays at its default.
     */
    public SyncDataTask(Request request, int readTimeoutSyndata) {
        this.request = request;
        readTimeout = readTimeoutSyndata;
    }
    public SyncDataTask(Request request, int connectTimeout, int readTimeout){
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Returns null in every case; the outcome is delivered only through the request's Callback
     * from this background thread.
     */
    @Override
    protected Void doInBackground(Void... params) {
        if (request != null && request.isEnabled()) {
            boolean isRetryRequest = false;
            int retryCount = 0;
            HttpURLConnection connection = null;
            // retryCount is incremented before the check, so after the first attempt it is 1 and a
            // retry is allowed, and after the second it is 2 and the loop ends, giving at most two
            // attempts.
            do {
                retryCount++;
                // Reset at the start of every attempt, so a failure on the first attempt does not
                // stick if the retry succeeds.
                success = true;
                // This is a JVM-wide system property, so it affects every connection in the
                // process, not just this task.
                System.setProperty("http.keepAlive", "false");
                // each attempt uses its own connection
                connection = null;

                try {
                    // Created before any step that can throw, so each catch block below has a
                    // Response for this attempt to write its code into.
                    responseHandler = new Response(request);
                    HttpConnection httpConnection = OAuthManager.getInstance().createRequest(request.getUrl(), request.getMethod());
                    // When no connection can be made, the status is 500 with no retry, and success
                    // stays true, so onRequest is the callback that fires.
                    if (httpConnection == null) {
                        isRetryRequest = false;
                        responseHandler.setStatusCode(500);
                    } else {
                        httpConnection.connect();
                        // The raw connection is kept so headers can be set on it and so the
                        // finally block can disconnect it.
                        connection = httpConnection.getConnection();
                        httpConnection.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                        httpConnection.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
                        if(request.getBodyType() != null) {
                            connection.setRequestProperty("Content-type", request.contentType);
                        }

                        // Only POST sends a body, which the request fills into a PartSource.Part.
                        if ("POST".equals(request.getMethod())) {
                            PartSource.Part part = new PartSource.Part();
                            request.fillPart(part);
                            httpConnection.writeBody(part.data);
                        }

                        // The cookie string is set both as an HttpConnection header and as a
                        // property on the underlying connection.
                        String strCookie = CookieManager.getCookies();
                        if (strCookie != null) {
                            httpConnection.addHeader("Cookie",strCookie);
                            connection.setRequestProperty("Cookie", strCookie);
                        }

                        HttpResponse response = httpConnection.execute();
                        // A 200 reply is written to a file and its body becomes the marker
                        // returned by saveStreamToFile; any other code keeps the reply text as the
                        // body.
                        if (response.getCode() != 200) {
                            responseHandler.setBody(response.getBodyString());
                        } else {
                            responseHandler.setBody(saveStreamToFile(response.getStream()));
                        }
                        responseHandler.setStatusCode(response.getCode());

                        // 503 and 504 mark failure with result code 7. A 401 is rewritten to 500
                        // and success stays true. All four codes clear the OAuthManager's stored
                        // connection.
                        if (responseHandler.getStatusCode() == 401 || responseHandler.getStatusCode() == 500 || responseHandler.getStatusCode() == 503 || responseHandler.getStatusCode() == 504) {
                            if (responseHandler.getStatusCode() == 504 || responseHandler.getStatusCode() == 503) {
                                success = false;
                                responseHandler.setCodeLabelBody(7, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), ""); // Khong co ket noi Server
                            } else {
                                responseHandler.setStatusCode(500);
                            }
                            OAuthManager.getInstance().connection = null;
                        }

                        // A retry is requested only when the reply left neither a body nor bytes
                        // and the request is still enabled; the result code 1 then carries the
                        // server's code and message.
                        if (responseHandler.getBody() != null) {
                            isRetryRequest = false;
                        } else if (responseHandler.getBytes() != null) {
                            isRetryRequest = false;
                        } else {
                            if (request.isEnabled()) {
                                success = false;
                                isRetryRequest = true;
                                StringBuffer buffer = new StringBuffer()
                                        .append("ResponseCode: " + connection.getResponseCode())
                                        .append("/ResponseMsg: " + connection.getResponseMessage());
                                responseHandler.setCodeAndBody(1, buffer.toString());
                            } else {
                                isRetryRequest = false;
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    success = false;
                    responseHandler.setCodeLabelBody(6, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString()); // Khong co ket noi
                    DebugLog.error(LOG_TAG, "MalformedURLException - " + e.getMessage() + "/" + e.toString());
                } catch (FileNotFoundException e) {
                    DebugLog.errorStackTrace("", e);
                    success = false;
                    responseHandler.setCodeLabelBody(2, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString()); // Khong co ket noi Server
                    DebugLog.info(LOG_TAG, "FileNotFoundException - " + e.getMessage() + "/" + e.toString());
                } catch (SocketTimeoutException e) {
                    success = false;
                    DebugLog.errorStackTrace("", e);
                    responseHandler.setCodeLabelBody(2, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString()); // Khong co ket noi Server
                    DebugLog.error(LOG_TAG, "FileNotFoundException - " + e.getMessage() + "/" + e.toString());
                } catch (UnknownHostException e) {
                    success = false;
                    DebugLog.errorStackTrace("", e);
                    isRetryRequest = true;
                    responseHandler.setCodeLabelBody(2, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString()); // Khong co ket noi Server
                    DebugLog.error(LOG_TAG, "FileNotFoundException - " + e.getMessage() + "/" + e.toString());
                } catch (ConnectException e) {
                    success = false;
                    DebugLog.errorStackTrace("", e);
                    isRetryRequest = true;
                    responseHandler.setCodeLabelBody(2, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.getMessage() + "/" + e.toString()); // Khong co ket noi Server
                    DebugLog.error(LOG_TAG, "IOException - " + e.getMessage() + "/" + e.toString());
                } catch (IOException e) {
                    success = false;
                    DebugLog.errorStackTrace("", e);
                    isRetryRequest = true;
                    responseHandler.setCodeLabelBody(1, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.getMessage() + "/" + e.toString()); // Khong co ket noi
                    DebugLog.error(LOG_TAG, "IOException - " + e.getMessage() + "/" + e.toString());
                } catch (Exception e) {
                    success = false;
                    DebugLog.errorStackTrace("", e);
                    isRetryRequest = false;
                    responseHandler.setCodeLabelBody(1, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.getMessage() + "/" + e.toString()); // Khong co ket noi
                    DebugLog.error(LOG_TAG, "Throwable - " + e.getMessage() + "/" + e.toString());
                } finally {
                    // Only attempts that got as far as connecting have a connection to release.
                    if (connection != null) {
                        DebugLog.info(LOG_TAG, "disconnect");
                        connection.disconnect();
                    }
                }
            } while (retryCount <= 1 && isRetryRequest);
            // Callback
            Callback callback = null;
            // Stays true when no Response exists, but the callback is then null, so nothing is
            // called.
            boolean isRetry = true;
            if (responseHandler != null) {
                callback = responseHandler.getCallback();
                // Reads the enabled flag again so that a request disabled during the attempts gets
                // no callback.
                isRetry = responseHandler.request.isEnabled();
            }
            if (callback != null && isRetry) {
                // A successful run goes to onRequest and a failed one goes to onResponse.
                if (success) {
                    callback.onRequest(responseHandler);
                } else {
                    callback.onResponse(responseHandler);
                }
            }

        } else {
            // A null or disabled request is only logged and gets no callback.
            if (request == null) {
                DebugLog.info(LOG_TAG, "Request null");
            } else {
                DebugLog.info(LOG_TAG, "Request NOT alive");
            }
        }
        return null;
    }

    /**
     * Copies the stream into a file in the sync data directory whose name is built from
     * DateUtils.format(null), and returns the fixed marker "SYNDATA_SUCCESS" instead of the
     * content. An IOException is rethrown as IllegalStateException.
     */
    public String saveStreamToFile(InputStream resEntity) {
        Checks.checkNotNull(resEntity, "Cannot get String from a null object");
        String result;
        FileOutputStream outputStream = null;
        try {
            DebugLog.info("SYNDATA", "HTTP: getStreamContentsSynData : 1");
            String filename = "temp_syndata_"+DateUtils.format(null) + ".txt";
            DialogUtils.deleteFile(filename);
            File file = new File(FileUtils.getSynDataDir(), filename);
            DebugLog.info("SYNDATA", "HTTP: getStreamContentsSynData : 2" + filename);
            // Any existing file with the same name is deleted and recreated, so the output always
            // starts empty.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
                file.createNewFile();
            }

            outputStream = new FileOutputStream(file);
            byte[] buff = new byte[1024];
            int byteRead;
            // The loop stops when read returns -1 at end of stream, and also when it returns 0.
            while((byteRead = resEntity.read(buff)) > 0){
                outputStream.write(buff, 0, byteRead);
                DebugLog.info("SYNDATA", "HTTP: getStreamContentsSynData : read buffer");
            }
            DebugLog.info("SYNDATA", "HTTP: getStreamContentsSynData : read buffer DONE");
            outputStream.flush();
            outputStream.close();
            result = "SYNDATA_SUCCESS";
        } catch (IOException ex) {
            DebugLog.debug("SYNDATA", "HTTP: getStreamContentsSynData : " + ex.toString());
            throw new IllegalStateException("Error while reading response body", ex);
        } finally {
            // Runs after the explicit close as well, and closing a FileOutputStream that is
            // already closed has no effect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    DebugLog.errorWithThrowable("getStreamContentsSynData", "fail", ex);
                }
            }
        }

        return result;
    }
}
