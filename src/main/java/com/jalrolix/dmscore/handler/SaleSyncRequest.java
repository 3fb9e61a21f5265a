/*
 * Turns a ThreadState into an HTTP post and turns the server's answer back into a ResponseEvent
 * for the navigator stored in that state. dispatch stores the navigator first, and parseResponse
 * picks the service and body form by request code and returns a placeholder event. The reply
 * arrives later, on onRequest when the server answered or on onResponse when it was not reached.
 * Both callbacks record the outcome on the queued log row through updateLog before telling the
 * navigator. payload converts a successful reply into the object each code expects, writing synced
 * data to the database on the way.
 */
package com.jalrolix.dmscore.handler;

import android.os.Bundle;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.dto.syndata.SyncDataResponse;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.http.request.Response;
import com.jalrolix.dmscore.model.DbLinkResponse;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.navigation.NavigationHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * The requests that go to the server: each action code is posted to its service (the server
 * stand-in's top comment lists them), and the reply's {"result":{"errorCode","errorMessage",
 * "response"}} comes back to the state's navigator: code 200 with the parsed payload to onResponse,
 * any other code with the server's message to handleResponse.
 */
public class SaleSyncRequest extends BaseController {
    private static final long serialVersionUID = 1L;

    static final String LOGIN = "userController/login";
    static final String CHANGE_PASSWORD = "userController/changePassword";
    static final String DB_LINK = "databaseController/getDbLink";
    static final String SYNC_DATA = "syncController/getSyncData";
    static final String SERVER_DATE = "syncController/getServerDate";
    static final String EXECUTE_SQL = "queryController/executeSql";
    static final String SYNC_ACTION = "logController/syncAction";
    static final String SYNC_ATTACHMENT = "logController/syncAttachment";
    static final String SYNC_ACTIVITY = "logController/syncActivity";
    static final String UPLOAD_PHOTO = "mediaController/uploadPhoto";
    static final String UPLOAD_PHOTOS = "mediaController/uploadPhotos";

    private static SaleSyncRequest instance;

    public static synchronized SaleSyncRequest getInstance() {
        if (instance == null) {
            instance = new SaleSyncRequest();
        }
        return instance;
    }

    @Override
    public void dispatch(NavigationHandler handler, ThreadState threadState) {
        // Stored before super.dispatch because onRequest and onResponse get only the state back,
        // through the message tag, and must find whom to answer.
        threadState.navigator = handler;
        super.dispatch(handler, threadState);
    }

    /** Posts the state's request; the answer comes back through onRequest / onResponse. */
    @Override
    public Object parseResponse(ThreadState ts) throws Exception {
        Request request;
        // Codes 1 and 23 share the login service; a code with no case returns null and nothing is
        // sent.
        switch (ts.requestCode) {
            case 1:
            case 23:
                request = postLogged(LOGIN, (Vector<?>) ts.data, ts);
                break;
            case 266:
                request = postLogged(CHANGE_PASSWORD, (Vector<?>) ts.data, ts);
                break;
            case 33:
                request = postLogged(DB_LINK, (Vector<?>) ts.data, ts);
                break;
            case 19:
                request = postLogged(SYNC_DATA, (Vector<?>) ts.data, ts);
                break;
            case 129: {
                // The server-date call takes its one flag from a Bundle, not a Vector: a Bundle
                // with isSync true becomes the pair isSync, "true".
                Vector<String> params = new Vector<String>();
                params.add("isSync");
                params.add(String.valueOf(((Bundle) ts.data).getBoolean("isSync")));
                request = postLogged(SERVER_DATE, params, ts);
                break;
            }
            case 13:
            case 214:
                // a queued row: its reply updates the row (updateLog)
                ts.logId = ts.payload;
                // The SQL text already in data is posted unchanged as the JSON body.
                request = postJson(EXECUTE_SQL, (String) ts.data, ts);
                break;
            case 171:
                // Codes 171, 403 and 508 differ only in service; postLogEntry chooses between a
                // JSON post and a multipart one.
                request = postLogEntry(SYNC_ACTION, ts);
                break;
            case 403:
                request = postLogEntry(SYNC_ATTACHMENT, ts);
                break;
            case 508:
                request = postLogEntry(SYNC_ACTIVITY, ts);
                break;
            case 163: {
                Vector<?> params = (Vector<?>) ts.data;
                // lastIndexOf finds the last "taken_photo" key, and the element after it is taken
                // as the photo path. With no such key, null is passed and no photo is attached.
                // Example: [id, 7, taken_photo, /x.jpg] gives index 2 and path /x.jpg.
                int photo = params.lastIndexOf("taken_photo");
                request = postBinary(UPLOAD_PHOTO, params, photo < 0 ? null : String.valueOf(params.get(photo + 1)),
                        ts, "", "", "");
                break;
            }
            case 631: {
                // The whole data object is wrapped as the single value of key "data".
                Vector<Object> params = new Vector<Object>();
                params.add("data");
                params.add(ts.data);
                request = postLogged(UPLOAD_PHOTOS, params, ts);
                break;
            }
            default:
                return null;
        }
        // the answer is delivered later: dispatch only keeps the request
        ts.syncMode = 1;
        // The 200 here only means a request was built; the event onRequest builds later carries
        // the server's own code.
        return new ResponseEvent(ts, request, 200, "");
    }

    /** A queued upload: its JSON, with the photo kept in extra when there is one. */
    private Request postLogEntry(String urlMapping, ThreadState ts) throws Exception {
        // For these codes payload must be a LogEntry or null, or the cast throws; logId points at
        // it so updateLog can mark that entry when the reply arrives.
        LogEntry entry = (LogEntry) ts.payload;
        ts.logId = entry;
        String json = (String) ts.data;
        // Multipart is used only when extra names a file that still exists; if the photo file is
        // gone, the entry is posted as JSON alone instead of failing.
        if (entry != null && !StringUtils.isEmpty(entry.extra) && new File(entry.extra).exists()) {
            return sendBinarySync(urlMapping, json, entry.extra, ts, "", "", "");
        }
        return postJson(urlMapping, json, ts);
    }

    @Override
    public void onRequest(HttpMessage message) {
        // The tag is the ThreadState the request carried, so the reply is matched to its caller
        // without any lookup table.
        ThreadState state = (ThreadState) message.getTag();
        ResponseEvent event = new ResponseEvent();
        event.attachRequest(state);
        event.setBody(message.getBody());
        event.setStatusCode(message.getStatusCode());
        event.setUrl(((Response) message).getRequest().getUrl());
        NavigationHandler handler = (NavigationHandler) state.navigator;
        try {
            // A body that is not JSON, or lacks "result" or "errorCode", throws and lands in the
            // catch, which reports code 201 with the common error text.
            JSONObject result = new JSONObject(message.getBody()).getJSONObject("result");
            int code = result.getInt("errorCode");
            event.setCode(code);
            if (code == 200) {
                event.setData(payload(state, result.optJSONObject("response")));
                // The log row is marked before the navigator is called, so a screen reacting to
                // the answer already sees the updated row.
                updateLog(state, "2");
                handler.onResponse(event);
            } else {
                event.setSuccess(false);
                event.setMessage(result.optString("errorMessage"));
                // Server code 244 marks the row "4" and every other error marks it "1"; both go to
                // handleResponse with the server's errorMessage.
                updateLog(state, code == 244 ? "4" : "1");
                handler.handleResponse(event);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            event.setCode(201);
            event.setSuccess(false);
            event.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
            updateLog(state, "1");
            handler.handleResponse(event);
        }
    }

    @Override
    public void onResponse(Response response) {
        ThreadState state = (ThreadState) response.getTag();
        ResponseEvent event = new ResponseEvent();
        event.attachRequest(state);
        event.setBody(response.getBody());
        event.setUrl(response.getRequest().getUrl());
        // Reached when no usable answer came, including the 503 and 504 answers HttpExecutor
        // routes here. The code is always 404, the message is the connection label, and the row is
        // marked "0".
        event.setCode(404);
        event.setSuccess(false);
        event.setMessage(response.getLabel());
        updateLog(state, "0");
        ((NavigationHandler) state.navigator).handleResponse(event);
    }

    /** The reply's "response" as the screens read it. */
    private Object payload(ThreadState state, JSONObject response) throws Exception {
        // A success without a "response" object gives the navigator null data rather than an
        // error.
        if (response == null) {
            return null;
        }
        switch (state.requestCode) {
            case 1:
            case 23:
                return OrgProfile.fromJson(response);
            case 33:
                return DbLinkResponse.fromJson(response);
            case 19: {
                SyncDataResponse data = SyncDataResponse.fromJson(response);
                // Synced data is written to the local database here, on the callback's thread,
                // before onResponse runs, so the screen receives data that is already applied.
                data.applyTo(SqlUtils.getInstance().getDatabase());
                return data;
            }
            case 129: {
                Bundle b = new Bundle();
                // serverDate falls back to "404" when missing, and the list is empty rather than
                // null when haveReturnOrder is absent. Example:
                // {"serverDate":"d","haveReturnOrder":["A","B"]} gives serverDate d and [A, B].
                b.putString("serverDate", response.optString("serverDate", "404"));
                ArrayList<String> orders = new ArrayList<String>();
                JSONArray ids = response.optJSONArray("haveReturnOrder");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    orders.add(ids.getString(i));
                }
                b.putStringArrayList("haveReturnOrder", orders);
                return b;
            }
            default:
                // Other codes, such as 266 or the queued uploads, give the navigator no data even
                // on success.
                return null;
        }
    }

}
