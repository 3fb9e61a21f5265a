/*
 * Runs the app's request classes against a StubServer as plain JUnit tests, with no Robolectric
 * runner. Each test gets a fresh server store in a temporary folder. Requests are built by the
 * static post(), which PhotoUploadTest also uses, and sent by send() through HttpExecutor on the
 * calling thread. The private helpers build the key/value bodies for login, executeSql and
 * getSyncData and parse the "result" object of each reply. login() resets the session before each
 * login, so a test can switch users and devices partway through.
 */
package com.jalrolix.dmscore.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.dto.syndata.SyncDataResponse;
import com.jalrolix.dmscore.model.DbLinkResponse;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.nativelib.FileCopier;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Vector;

/**
 * The app's request classes against the server stand-in: login, database download, pushing
 * changes and data sync, as the app sends and reads them.
 */
public class ServerExchangeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new ServerStore(tmp.newFolder("server"), new File("src/main/assets/schema.sql"),
                new File("stubs/server-data.sql")));
        baseUrl = "http://app-server.example:" + server.start(0) + "/";
        // Clears any session left behind by an earlier test; uploadsNeedASessionAndAMatchingMd5
        // expects 215 before any login.
        SessionResetter.resetSession(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Posts the key/value list as BaseController.postJson does and returns the reply's "result". */
    public static JSONObject post(String baseUrl, String urlMapping, String contentType, String body) throws Exception {
        Request request = new Request();
        request.setBaseUrl(baseUrl);
        request.setUrlMapping(urlMapping);
        request.setContentType(contentType);
        request.setMethod("POST");
        request.setBody(body);
        return send(request);
    }

    /** Sends the request through HttpExecutor on this thread and returns the reply's "result". */
    public static JSONObject send(Request request) throws Exception {
        // Both callback sides store into the same slot, so a connection failure reaches the status
        // check below instead of leaving the slot null.
        final Response[] answer = new Response[1];
        request.setCallback(new Callback() {
            @Override
            public void onResponse(Response res) {
                answer[0] = res;
            }

            @Override
            public void onRequest(HttpMessage message) {
                answer[0] = (Response) message;
            }
        });
        new HttpExecutor(request, false).execute();
        // Only an HTTP 200 reply is parsed; the application's own code is the "errorCode" inside
        // "result".
        assertEquals(200, answer[0].getStatusCode());
        return new JSONObject(answer[0].getBody()).getJSONObject("result");
    }

    /**
     * keyValues alternate key and value, for example "userName", "nvbh01", which JsonBuilder.build
     * turns into one JSON object.
     */
    private JSONObject post(String urlMapping, Object... keyValues) throws Exception {
        return post(baseUrl, urlMapping, HttpMessage.CONTENT_TYPE_JSON,
                JsonBuilder.build(new Vector<>(Arrays.asList(keyValues))).toString());
    }

    private OrgProfile login(String user, String password, String imei) throws Exception {
        // Resetting before each login keeps the previous user's session from carrying over when a
        // test switches user and device.
        SessionResetter.resetSession(null);
        JSONObject result = post("userController/login", "userName", user, "password", password,
                "deviceIMEI", imei, "softVersion", "1.0");
        assertEquals(200, result.getInt("errorCode"));
        return OrgProfile.fromJson(result.getJSONObject("response"));
    }

    private static SqlRequest param(String column, Object value) throws Exception {
        return new SqlRequest().put("column", column).put("value", value);
    }

    private static SqlRequest insertCustomer(int id, int shopId) throws Exception {
        // Builds one INSERT statement in the listSql format, whose column/value pairs come from
        // param().
        return new SqlRequest().put("type", "INSERT").put("tableName", "CUSTOMER")
                .put("listParam", new ParamList().add(param("CUSTOMER_ID", id))
                        .add(param("CUSTOMER_NAME", "Shop " + id)).add(param("SHOP_ID", shopId)));
    }

    private JSONObject executeSql(ParamList listSql, String logId, String imei) throws Exception {
        // md5Data is the MD5 of the listSql text; uploadsNeedASessionAndAMatchingMd5 shows a
        // mismatch is rejected with 202. The logId identifies the upload, so a resend with the
        // same logId is applied once.
        return post("queryController/executeSql", "listSql", listSql, "md5Data", StringUtils.md5(listSql.toString()),
                "logId", logId, "IMEI", imei);
    }

    private SyncDataResponse sync(String roleId, String shopId, long lastLogId) throws Exception {
        // lastLogId is the last change the caller already has; 0 asks from the start.
        JSONObject result = post("syncController/getSyncData", "roleId", roleId, "shopId", shopId,
                "lastLogId", String.valueOf(lastLogId));
        assertEquals(200, result.getInt("errorCode"));
        return SyncDataResponse.fromJson(result.getJSONObject("response"));
    }

    @Test
    public void salesPersonLogsInAndDownloadsTheDatabaseOfItsShop() throws Exception {
        OrgProfile profile = login("nvbh01", "Sales123", "dev1");
        assertEquals(101, profile.getStaffId());
        assertEquals(1, profile.getChannelObjectType());
        // The stored password is the plain password hashed with the profile's hashStr.
        assertEquals(StringUtils.hashPassword("Sales123", profile.getHashStr()), profile.getPassword());
        assertEquals(10, profile.getRoles().get(0).shops.get(0).shopId);

        JSONObject result = post("databaseController/getDbLink", "inheritId", "101", "staffId", "101",
                "shopId", "10", "deviceIMEI", "dev1", "roleId", "1", "forceCreateFile", "1");
        assertEquals(200, result.getInt("errorCode"));
        DbLinkResponse link = DbLinkResponse.fromJson(result.getJSONObject("response"));
        // A freshly built database is already at the latest change, so its lastLogId equals
        // maxLogId.
        assertEquals(link.getLastLogId(), link.getMaxLogId());

        File dir = tmp.newFolder("DATABASE");
        File zip = new File(dir, "temp.zip");
        FileCopier.downloadFile(link.getDownloadUrl(), zip, dir);
        FileCopier.unzipFile(null, zip, dir);
        // The "1_10" in the name matches the roleId and shopId that were sent.
        File db = new File(dir, "1_10_DMSCoreDatabase");
        assertTrue(db.exists());
        try (Connection c = ServerStore.open(db);
             ResultSet rs = c.createStatement().executeQuery(
                     "SELECT COUNT(*), SUM(SHOP_ID = 10) FROM CUSTOMER")) {
            assertEquals(5, rs.getInt(1));
            assertEquals(5, rs.getInt(2));
        }
    }

    @Test
    public void pushedChangesReachOtherDevicesOnce() throws Exception {
        login("nvbh01", "Sales123", "dev1");
        ParamList listSql = new ParamList().add(insertCustomer(1004, 10));
        assertEquals(200, executeSql(listSql, "log-1", "dev1").getInt("errorCode"));
        // the device sends it again after a lost reply: applied once only
        assertEquals(200, executeSql(listSql, "log-1", "dev1").getInt("errorCode"));
        // the sending device already has the change
        SyncDataResponse own = sync("1", "10", 0);
        // The resend added nothing, and the sender gets none of its own change back even when
        // asking from log 0.
        assertEquals(0, own.getData().length());
        assertEquals("UPDATE_TO_DATE", own.getStatus());

        login("gsnpp01", "Super123", "dev2");
        SyncDataResponse other = sync("2", "10", 0);
        assertEquals("UPDATE_TO_DATE", other.getStatus());
        // The other user sees exactly one change, which confirms the duplicate upload was applied
        // once.
        assertEquals(1, other.getData().length());
        assertEquals(1, other.getMaxLogId());
        assertEquals("CUSTOMER", other.getData().getJSONObject(0).getString("tableName"));
    }

    @Test
    public void syncHandsOnLongChangeListsInBatches() throws Exception {
        login("nvbh01", "Sales123", "dev1");
        ParamList listSql = new ParamList();
        for (int i = 0; i < 201; i++) {
            listSql.add(insertCustomer(5000 + i, 10));
        }
        assertEquals(200, executeSql(listSql, "log-2", "dev1").getInt("errorCode"));
        login("tbhv01", "Region123", "dev3");
        // 201 inserts come back as a batch of 200 with status CONTINUE; passing its lastLogId
        // fetches the remaining 1 with UPDATE_TO_DATE.
        SyncDataResponse first = sync("3", "10", 0);
        assertEquals("CONTINUE", first.getStatus());
        assertEquals(200, first.getData().length());
        SyncDataResponse second = sync("3", "10", first.getLastLogId());
        assertEquals("UPDATE_TO_DATE", second.getStatus());
        assertEquals(1, second.getData().length());
        // A lastLogId of 500 is past anything the server holds, and the server answers RESET.
        assertEquals("RESET", sync("3", "10", 500).getStatus());
    }

    @Test
    public void loginErrorsAreTheCodesTheLoginScreenHandles() throws Exception {
        assertEquals(207, post("userController/login", "userName", "nobody", "password", "x").getInt("errorCode"));
        assertEquals(205, post("userController/login", "userName", "locked01", "password", "Locked123")
                .getInt("errorCode"));
        // Four wrong passwords each get 208; the fifth gets 243. After that, even the right
        // password gets 205, the same code the locked account gets.
        for (int i = 1; i < 5; i++) {
            assertEquals(208, post("userController/login", "userName", "nvbh01", "password", "wrong")
                    .getInt("errorCode"));
        }
        assertEquals(243, post("userController/login", "userName", "nvbh01", "password", "wrong").getInt("errorCode"));
        assertEquals(205, post("userController/login", "userName", "nvbh01", "password", "Sales123")
                .getInt("errorCode"));
    }

    @Test
    public void uploadsNeedASessionAndAMatchingMd5() throws Exception {
        ParamList listSql = new ParamList().add(insertCustomer(1005, 10));
        // 215 means there is no session yet.
        assertEquals(215, executeSql(listSql, "log-3", "dev1").getInt("errorCode"));
        login("nvbh01", "Sales123", "dev1");
        JSONObject result = post("queryController/executeSql", "listSql", listSql, "md5Data", "0", "logId", "log-3");
        assertEquals(202, result.getInt("errorCode"));
        // The rejected upload left no change behind: the sync reports no maxLogId above 0.
        assertFalse(sync("1", "10", 0).getMaxLogId() > 0);
        // a role or shop that is not the user's gets no database
        assertEquals(241, post("databaseController/getDbLink", "roleId", "2", "shopId", "11").getInt("errorCode"));
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() throws Exception {
        login("nvbh01", "Sales123", "dev1");
        // The client supplies the new salt, and the next login returns it as hashStr.
        String salt = StringUtils.randomString(50);
        // "short" is refused with 209 before the old password is even considered valid.
        assertEquals(209, post("userController/changePassword", "userName", "nvbh01", "newPassword", "short",
                "oldPassword", "Sales123", "hashStr", salt).getInt("errorCode"));
        assertEquals(208, post("userController/changePassword", "userName", "nvbh01", "newPassword", "NewPass1",
                "oldPassword", "wrong", "hashStr", salt).getInt("errorCode"));
        assertEquals(200, post("userController/changePassword", "userName", "nvbh01", "newPassword", "NewPass1",
                "oldPassword", "Sales123", "hashStr", salt).getInt("errorCode"));

        OrgProfile profile = login("nvbh01", "NewPass1", "dev1");
        assertEquals(salt, profile.getHashStr());
        assertEquals(StringUtils.hashPassword("NewPass1", salt), profile.getPassword());
        // After the change, the old password fails with 208.
        assertEquals(208, post("userController/login", "userName", "nvbh01", "password", "Sales123").getInt("errorCode"));
    }
}
