/*
 * Uploads a JPEG through PartRequest and ImageDataStream to a stub server backed by a temporary
 * folder, after logging in through ServerExchangeTest.post. It then checks the returned URL and
 * the single file stored under the staff's folder. Sending the same request again must not add a
 * second file. Each test gets a new server, and the session is reset in startServer().
 */
package com.jalrolix.dmscore.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * A taken photo goes to the server as the app's multipart body (JsonBuilder.encodeImage) and is
 * stored there once.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoUploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private File serverDir;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // The server's store lives in the per-test temporary folder, so files stored here can be
        // listed directly below.
        serverDir = tmp.newFolder("server");
        server = new StubServer(new ServerStore(serverDir, new File("src/main/assets/schema.sql"),
                new File("stubs/server-data.sql")));
        // start(0) returns the port the server listens on, which becomes part of the base URL.
        baseUrl = "http://app-server.example:" + server.start(0) + "/";
        SessionResetter.resetSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The photo request as BaseController.sendBinarySync builds it. */
    private PartRequest photoRequest(String json, File photo) throws Exception {
        PartRequest request = new PartRequest();
        request.setContentType(HttpMessage.CONTENT_TYPE_MULTIPART);
        request.setBodyType("binary");
        // The same JSON goes into both the data stream and the body, together with the photo's
        // path.
        request.setDataStream(new ImageDataStream(json, photo.getPath(), "", "", "", ""));
        request.setBody(json);
        request.setBaseUrl(baseUrl);
        request.setMethod("POST");
        request.setUrlMapping("mediaController/uploadPhoto");
        return request;
    }

    @Test
    public void takenPhotoIsStoredOnceUnderItsStaff() throws Exception {
        // Logs in first so the upload runs within a session.
        String login = JsonBuilder.build(new Vector<>(Arrays.asList("userName", "nvbh01", "password", "Sales123",
                "deviceIMEI", "dev1"))).toString();
        assertEquals(200, ServerExchangeTest.post(baseUrl, "userController/login", HttpMessage.CONTENT_TYPE_JSON, login)
                .getInt("errorCode"));

        File photo = tmp.newFile("visit 1.jpg");
        // A real 40×30 JPEG is written so that the stored file can be checked for a non-zero
        // length.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        String json = JsonBuilder.build(new Vector<>(Arrays.asList("staffId", "101", "shopId", "10",
                "fileName", photo.getName(), "objectId", "1001", "objectType", "0", "logId", "photo-1"))).toString();

        JSONObject result = ServerExchangeTest.send(photoRequest(json, photo));
        assertEquals(200, result.getInt("errorCode"));
        String url = result.getJSONObject("response").getJSONArray("photos").getString(0);
        // The stored name comes under the staffId's folder and ends in the file name with the
        // space replaced: "visit 1.jpg" becomes "_visit_1.jpg".
        assertTrue(url.startsWith("/photos/101/") && url.endsWith("_visit_1.jpg"));
        File[] stored = new File(serverDir, "photos/101").listFiles();
        assertEquals(1, stored.length);
        assertTrue(stored[0].length() > 0);

        // sent again after a lost reply: not stored twice
        assertEquals(200, ServerExchangeTest.send(photoRequest(json, photo)).getInt("errorCode"));
        assertEquals(1, new File(serverDir, "photos/101").listFiles().length);
    }
}
