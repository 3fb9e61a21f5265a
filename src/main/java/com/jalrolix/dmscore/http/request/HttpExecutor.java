/*
 * Runs one Request over an HttpConnection from OAuthManager, adding the stored cookies and, for
 * POST, the body the request fills in. It then saves any returned cookies and reads the answer
 * body into a Response. A connection failure gets one more attempt. The outcome goes to the
 * callback the Response carries: onRequest for an answer, onResponse for no answer or a 503/504. A
 * request whose enabled flag is cleared is dropped quietly before sending, between attempts, and
 * before the callback.
 */
package com.jalrolix.dmscore.http.request;

import com.jalrolix.dmscore.http.transport.connection.HttpConnection;
import com.jalrolix.dmscore.http.transport.connection.HttpResponse;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Sends one request and reports to its callback: onRequest with the response when the server
 * answered, onResponse when it could not be reached (the same rules as SyncDataTask, with the body
 * read into the response instead of a file). Runs on a worker thread unless made with async false.
 */
public class HttpExecutor implements Runnable {

    /**
     * A cached pool starts a new worker whenever none is idle, so any number of requests run at
     * once with no queue.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();
    /**
     * Milliseconds: six minutes to read and two minutes to connect, unless a constructor overrides
     * them.
     */
    private static final int DEFAULT_READ_TIMEOUT = 360000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 120000;

    private final Request request;
    /**
     * True by default; only the (request, async) constructor can make execute run on the calling
     * thread.
     */
    private boolean async = true;
    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;
    private int readTimeout = DEFAULT_READ_TIMEOUT;

    public HttpExecutor(Request request) {
        this.request = request;
    }

    public HttpExecutor(Request request, boolean async) {
        this.request = request;
        this.async = async;
    }

    public HttpExecutor(Request request, int readTimeout) {
        this.request = request;
        this.readTimeout = readTimeout;
    }

    public HttpExecutor(Request request, int connectTimeout, int readTimeout) {
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * With async false, the whole exchange and the callback finish before execute returns.
     */
    public void execute() {
        if (async) {
            WORKERS.execute(this);
        } else {
            run();
        }
    }

    @Override
    public void run() {
        if (request == null || !request.isEnabled()) {
            return;
        }
        Response response = null;
        boolean success = false;
        // one retry when the server could not be reached
        for (int attempt = 1; attempt <= 2; attempt++) {
            response = new Response(request);
            boolean retry = false;
            HttpConnection connection = null;
            try {
                connection = OAuthManager.getInstance().createRequest(request.getUrl(), request.getMethod());
                // An empty url gives no connection. This is reported through onRequest as an
                // answer with status 500, not as a connection failure.
                if (connection == null) {
                    response.setStatusCode(500);
                    success = true;
                    break;
                }
                connection.connect();
                connection.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                connection.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
                // The Content-type header is sent only when both the body type and the content
                // type are set.
                if (request.getBodyType() != null && request.getContentType() != null) {
                    connection.addHeader("Content-type", request.getContentType());
                }
                String cookies = CookieManager.getCookies();
                if (cookies != null) {
                    connection.addHeader("Cookie", cookies);
                }
                // Only POST writes a body: the request fills a Part, and the Part's data bytes are
                // written.
                if (Request.METHOD_POST.equals(request.getMethod())) {
                    PartSource.Part part = new PartSource.Part();
                    request.fillPart(part);
                    connection.writeBody(part.data);
                }
                HttpResponse answer = connection.execute();
                // Cookies are saved from every answer, error statuses included, before the status
                // is looked at.
                CookieManager.saveCookies(connection.getSetCookies());
                response.setStatusCode(answer.getCode());
                if (answer.getStream() != null) {
                    response.readBody(answer.getStream());
                }
                success = true;
                // A 503 or 504 counts as no connection. success is cleared, so onResponse gets
                // mode 7 with the no-server text, and retry stays false, so there is no second
                // attempt.
                if (answer.getCode() == 503 || answer.getCode() == 504) {
                    success = false;
                    response.setCodeLabelBody(7, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), "");
                } else if (answer.getCode() == 401 || answer.getCode() == 500) {
                    // 401 and 500 both reach onRequest as 500; any other status is passed on
                    // unchanged.
                    response.setStatusCode(500);
                }
            } catch (UnknownHostException | ConnectException e) {
                // An unknown host or refused connection is mode 2, and other I/O errors are mode
                // 1; both set retry. Any other exception is reported once without retrying.
                retry = true;
                response.setCodeLabelBody(2, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER), e.toString());
            } catch (IOException e) {
                retry = true;
                response.setCodeLabelBody(1, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.toString());
            } catch (Exception e) {
                response.setCodeLabelBody(1, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECTION), e.toString());
            } finally {
                if (connection != null && connection.getConnection() != null) {
                    // The underlying connection is closed after every attempt, whether it answered
                    // or threw.
                    connection.getConnection().disconnect();
                }
            }
            // Example: a ConnectException on attempt 1 followed by an answer on attempt 2 ends
            // with success true and onRequest. Two failures stop after attempt 2 with the second
            // failure's label.
            if (!retry || !request.isEnabled()) {
                break;
            }
        }
        Callback callback = response.getCallback();
        // A request disabled while it was running gets no callback at all.
        if (callback != null && request.isEnabled()) {
            if (success) {
                callback.onRequest(response);
            } else {
                callback.onResponse(response);
            }
        }
    }
}
