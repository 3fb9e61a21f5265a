/*
 * Sends a login request to a port where nothing listens and checks that HttpExecutor reports it
 * through Callback.onResponse as a failure Response. That Response has mode 2, the no-connection
 * message from the app's resources, and the full request URL; onRequest is never called.
 */
package com.jalrolix.dmscore.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

/**
 * A server that can't be reached is reported to the callback's failure side (onResponse), which
 * the login turns into its offline login.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    @Test
    public void unreachableServerIsReportedAsFailure() throws Exception {
        int port;
        // Binding port 0 gets a free port from the system, and closing the socket leaves that port
        // with no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Request request = new Request();
        request.setBaseUrl("http://app-server.example:" + port + "/");
        request.setUrlMapping("userController/login");
        request.setContentType(HttpMessage.CONTENT_TYPE_JSON);
        request.setMethod("POST");
        request.setBody("{}");
        final Response[] failed = new Response[1];
        final HttpMessage[] answered = new HttpMessage[1];
        request.setCallback(new Callback() {
            @Override
            public void onResponse(Response res) {
                failed[0] = res;
            }

            @Override
            public void onRequest(HttpMessage message) {
                answered[0] = message;
            }
        });
        new HttpExecutor(request, false).execute();

        // execute() has returned by now, so an empty onRequest slot means no reply was delivered.
        assertNull(answered[0]);
        assertEquals(2, failed[0].getMode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TEXT_MESSAGE_ERROR_NO_CONNECT_SERVER),
                failed[0].getLabel());
        // The URL is the base URL followed by the URL mapping.
        assertEquals("http://app-server.example:" + port + "/userController/login", failed[0].getRequest().getUrl());
    }
}
