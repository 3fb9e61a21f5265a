/*
 * Runs a stub server built from the app schema and seed data and talks to it over HTTP as two
 * users in turn. The supervisor downloads the shop's database file and opens it locally. The sales
 * person posts a batch of SQL requests. The supervisor then fetches sync data from the log id
 * recorded with the download and applies it to the local copy; the customer and quantity checks
 * show that the pushed insert and the relative update both landed.
 */
package com.jalrolix.dmscore.dto.syndata;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.JsonBuilder;
import com.jalrolix.dmscore.http.request.ServerExchangeTest;
import com.jalrolix.dmscore.http.request.SessionResetter;
import com.jalrolix.dmscore.model.DbLinkResponse;
import com.jalrolix.dmscore.nativelib.FileCopier;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ZipUtils;
import com.jalrolix.stubserver.ServerStore;
import com.jalrolix.stubserver.StubServer;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

/**
 * A supervisor's downloaded database takes in, through data sync, what a sales person pushed.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncDataResponseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private String baseUrl;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server store in its own temporary folder, so pushed changes do
        // not carry into another test. The port that start returns builds baseUrl.
        server = new StubServer(new ServerStore(tmp.newFolder("server"), new File("src/main/assets/schema.sql"),
                new File("stubs/server-data.sql")));
        baseUrl = "http://app-server.example:" + server.start(0) + "/";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Sends the key/value pairs as one JSON body and fails, with the whole answer as the message,
     * unless errorCode is 200. It returns the response object, or null when the answer has none.
     */
    private JSONObject post(String urlMapping, Object... keyValues) throws Exception {
        JSONObject result = ServerExchangeTest.post(baseUrl, urlMapping, HttpMessage.CONTENT_TYPE_JSON,
                JsonBuilder.build(new Vector<>(Arrays.asList(keyValues))).toString());
        assertEquals(result.toString(), 200, result.getInt("errorCode"));
        return result.optJSONObject("response");
    }

    private void login(String user, String password, String imei) throws Exception {
        // The session is reset before every login so the requests that follow run as the user just
        // logged in; the test switches users twice.
        SessionResetter.resetSession(null);
        post("userController/login", "userName", user, "password", password, "deviceIMEI", imei);
    }

    private static SqlRequest param(String column, Object value) throws Exception {
        return new SqlRequest().put("column", column).put("value", value);
    }

    private static int queryInt(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, (String[]) null);
        try {
            // The result of moveToFirst is not checked, so each query used here must return a row,
            // as COUNT(*) and an existing id do.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    @Test
    public void pushedChangesReachTheDownloadedDatabaseOfAnotherDevice() throws Exception {
        login("gsnpp01", "Super123", "dev2");
        DbLinkResponse link = DbLinkResponse.fromJson(post("databaseController/getDbLink", "roleId", "2",
                "shopId", "10", "forceCreateFile", "0"));
        File dir = tmp.newFolder("DATABASE");
        File zip = new File(dir, "temp.zip");
        FileCopier.downloadFile(link.getDownloadUrl(), zip, dir);
        FileCopier.unzipFile(null, zip, dir);
        // The downloaded file is renamed aside, and the test then expects ZipUtils.unzipDatabase
        // to leave the openable database under the original name.
        File plain = new File(dir, "2_10_PlaintDMSCoreDatabase");
        new File(dir, "2_10_DMSCoreDatabase").renameTo(plain);
        ZipUtils.unzipDatabase(plain.getPath(), null);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "2_10_DMSCoreDatabase").getPath(), "", null,
                SQLiteDatabase.OPEN_READWRITE);
        // 4800 is the stock before the push and is the baseline for the change checked at the end.
        assertEquals(4800, queryInt(db, "SELECT QUANTITY FROM STOCK_TOTAL WHERE STOCK_TOTAL_ID = 4001"));

        login("nvbh01", "Sales123", "dev1");
        // The OPERATION function has QUANTITY worked out from its current value rather than set
        // outright; the final check expects 4800 to become 4790.
        ParamList listSql = new ParamList()
                .add(new SqlRequest().put("type", "INSERT").put("tableName", "CUSTOMER")
                        .put("listParam", new ParamList().add(param("CUSTOMER_ID", 1010))
                                .add(param("CUSTOMER_NAME", "Hong Ha Store")).add(param("SHOP_ID", 10))))
                .add(new SqlRequest().put("type", "UPDATE").put("tableName", "STOCK_TOTAL")
                        .put("listParam", new ParamList().add(param("QUANTITY", "*-10").put("function", "OPERATION")))
                        .put("listWhereParam", new ParamList().add(param("STOCK_TOTAL_ID", 4001))));
        // md5Data is the digest of the exact listSql text sent with it.
        post("queryController/executeSql", "listSql", listSql, "md5Data", StringUtils.md5(listSql.toString()),
                "logId", "log-1", "IMEI", "dev1");

        login("gsnpp01", "Super123", "dev2");
        // The lastLogId saved with the download is the point the sync answer starts from.
        SyncDataResponse sync = SyncDataResponse.fromJson(post("syncController/getSyncData", "roleId", "2",
                "shopId", "10", "lastLogId", link.getLastLogId()));
        assertEquals("UPDATE_TO_DATE", sync.getStatus());
        // applyTo writes the synced changes into the opened file, so the same connection sees them
        // at once.
        sync.applyTo(db);
        assertEquals(1, queryInt(db, "SELECT COUNT(*) FROM CUSTOMER WHERE CUSTOMER_ID = 1010 AND SHOP_ID = 10"));
        assertEquals(4790, queryInt(db, "SELECT QUANTITY FROM STOCK_TOTAL WHERE STOCK_TOTAL_ID = 4001"));
        db.close();
    }
}
