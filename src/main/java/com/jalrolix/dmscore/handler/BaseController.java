/*
 * Builds JSON requests from alternating key/value vectors, sends them through HttpExecutor with
 * the controller itself as the callback, and records some actions as LogEntry rows in the local
 * database through SqlUtils. JsonBuilder turns each Vector into the request body, and ThreadState
 * carries the request code, sync mode, offline flag and the logId slot. That slot holds an id
 * string on entry and is replaced by the LogEntry built from it, which later calls such as
 * updateLog and executeSql read back. DialogUtils.isLoggedAction decides whether a request code is
 * queued locally, held as a pending entry, or simply sent. When a request finishes, dispatch asks
 * the subclass's parseResponse for a ResponseEvent and routes it to a NavigationHandler.
 */
package com.jalrolix.dmscore.handler;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.http.request.Callback;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.ImageDataStream;
import com.jalrolix.dmscore.http.request.JsonBuilder;
import com.jalrolix.dmscore.http.request.PartRequest;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.http.request.Response;
import com.jalrolix.dmscore.http.request.TimeoutConfig;
import com.jalrolix.dmscore.http.request.HttpExecutor;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.navigation.NavigationHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * Every request built here names this instance as its Callback, so the subclass that sent a
 * request is the one that parses its response through parseResponse.
 */
public abstract class BaseController implements Callback, Serializable {

    /**
     * Sends a multipart binary POST: the JSON from inputs and the file at filePath are packed into
     * an ImageDataStream with token, url and proxyPort, and the same JSON is also set as the body.
     * Any exception while building or starting is only logged with its stack trace, so the caller
     * still gets the Request back in whatever state it reached and cannot tell from the return
     * value whether it was sent.
     */
    protected Request postBinary(String urlMapping, Vector<?> inputs, String filePath, ThreadState state, String token,
            String url, String proxyPort) {

        PartRequest request = new PartRequest();
        request.setContentType(HttpMessage.CONTENT_TYPE_MULTIPART);
        request.setBodyType("binary");

        try {
            StringBuffer buff = JsonBuilder.build((Vector<?>) inputs);
            String jsonObject = buff.toString();
            ImageDataStream imageDataStream = new ImageDataStream(jsonObject, filePath, token, url, proxyPort);
            request.setDataStream(imageDataStream);
            request.setBody(jsonObject);

            // The base address is a fixed constant rather than read from settings; urlMapping
            // supplies the path part of each request.
            String configUrl = "http://app-server.example:8086/";
            request.setBaseUrl(configUrl);
            request.setActionCode(state.requestCode);
            request.setMethod("POST");
            request.setUrlMapping(urlMapping);

            Callback callback = this;
            request.setCallback(callback);
            request.setState(state);

            HttpExecutor httpExecutor = new HttpExecutor(request);
            httpExecutor.execute();
        } catch (Exception ex) {
            DebugLog.error("", CrashHandler.getStackTraceText(ex));
        }
        return request;
    }

    /**
     * Same flow as postBinary, but the JSON comes from state.data, which must be a Vector, and
     * ImageDataStream is built with an extra empty final argument. The JSON is built before the
     * try, so a failure there, such as a ClassCastException when state.data is not a Vector,
     * reaches the caller instead of being logged.
     */
    protected Request postBinaryWithId(String urlMapping, String filePath, ThreadState state, String token,
            String url, String proxyPort) {
        PartRequest request = new PartRequest();
        request.setContentType(HttpMessage.CONTENT_TYPE_MULTIPART);
        request.setBodyType("binary");

        StringBuffer buff = JsonBuilder.build((Vector<?>)state.data);
        String jsonObject = buff.toString();
        try {
            ImageDataStream imageDataStream = new ImageDataStream(jsonObject, filePath, token, url, proxyPort, "");
            request.setDataStream(imageDataStream);
            request.setBody(jsonObject);

            String configUrl = "http://app-server.example:8086/";
            request.setBaseUrl(configUrl);
            request.setActionCode(state.requestCode);
            request.setMethod("POST");
            request.setUrlMapping(urlMapping);

            request.setCallback(this);
            request.setState(state);

            HttpExecutor httpExecutor = new HttpExecutor(request);
            httpExecutor.execute();
        } catch (Exception ex) {
            DebugLog.error("", CrashHandler.getStackTraceText(ex));
        }
        return request;
    }

    /**
     * Takes JSON the caller has already built, and differs from the two methods above in two ways:
     * HttpExecutor is created with the false flag, as postJson also does, and any exception is
     * rethrown to the caller instead of being logged.
     */
    protected Request sendBinarySync(String urlMapping, String jsonObject, String filePath, ThreadState state,
            String token, String url, String proxyPort) throws Exception {

        PartRequest request = new PartRequest();
        request.setContentType(HttpMessage.CONTENT_TYPE_MULTIPART);
        request.setBodyType("binary");
        try {
            ImageDataStream imageDataStream = new ImageDataStream(jsonObject, filePath, token, url, proxyPort, "");
            request.setDataStream(imageDataStream);
            request.setBody(jsonObject);

            String configUrl = "http://app-server.example:8086/";
            request.setBaseUrl(configUrl);
            request.setActionCode(state.requestCode);
            request.setMethod("POST");
            request.setUrlMapping(urlMapping);

            request.setCallback(this);
            request.setState(state);

            HttpExecutor httpExecutor = new HttpExecutor(request, false);
            httpExecutor.execute();

            return request;
        } catch (Exception ex) {
            throw ex;

        }
    }

    /**
     * Sends an already serialised JSON string as is and never consults isLoggedAction, so nothing
     * is written to the local log whatever the request code.
     */
    protected Request postJson(String urlMapping, String jsonParams, ThreadState threadState) {

        Request request = new Request();

        String configUrl = "http://app-server.example:8086/";
        request.setBaseUrl(configUrl);
        request.setActionCode(threadState.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setBody(jsonParams);
        request.setCallback(this);
        request.setState(threadState);
        request.setUrlMapping(urlMapping);
        HttpExecutor httpExecutor = new HttpExecutor(request, false);
        httpExecutor.execute();
        return request;

    }

    /**
     * For logged request codes the JSON is stored as a LogEntry with status "0" and no HTTP call
     * is made, so the returned Request stays unset; other codes are posted. state.logId must hold
     * a String id on entry because it is cast to become the entry's user, and afterwards it holds
     * the LogEntry itself, so a second logged call on the same state fails that cast.
     */
    protected Request postLoggedRequest(String urlMapping, Vector<?> inputs, ThreadState state) {

        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build((Vector<?>) inputs);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            // logged actions are saved to the local log instead of being sent
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "0";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            logActionEntity.createDate = DateUtils.now();
            logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();
            // Level 1 marks an entry created while state.offline is true, 0 one created online.
            logActionEntity.level = state.offline ? 1 : 0;
            // Putting the entry itself into state.logId lets later steps such as updateLog reach
            // the same row through the state.
            state.logId = logActionEntity;
            SqlUtils.getInstance().insertLog(logActionEntity);
        } else {
            String configUrl;
            if ("gcm.registerStaffKey".equals(urlMapping) || "gcm.broadcastMessage".equals(urlMapping)) {
                configUrl = "http://app-server.example:8086/";
            } else {
                configUrl = "http://app-server.example:8086/";
            }
            request.setBaseUrl(configUrl);
            request.setActionCode(state.requestCode);
            request.setContentType("application/json; charset=UTF-8");
            request.setMethod("POST");
            request.setBody(buff.toString());
            request.setCallback(this);
            request.setState(state);
            request.setUrlMapping(urlMapping);
            HttpExecutor httpExecutor = new HttpExecutor(request);
            httpExecutor.execute();
        }

        return request;
    }

    /**
     * Always sends the request. For logged codes it only prepares an entry with status "-1" in
     * state.logId, without createDate, content or level, and does not insert it; updateLog later
     * fills those fields and inserts the row, so the entry is lost unless updateLog runs after the
     * response.
     */
    protected Request postLogged(String urlMapping, Vector<?> inputs, ThreadState state) {
        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build(inputs);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "-1";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            state.logId = logActionEntity;
        }

        String configUrl = "http://app-server.example:8086/";
        request.setBaseUrl(configUrl);
        request.setActionCode(state.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setBody(buff.toString());
        request.setCallback(this);
        request.setState(state);
        request.setUrlMapping(urlMapping);
        HttpExecutor httpExecutor = new HttpExecutor(request);
        httpExecutor.execute();
        return request;
    }

    /**
     * Shorthand for the overload below with category 0 and no extra.
     */
    public void executeSql(ThreadState state, ParamList listSql) {
        executeSql(state, listSql, 0, null);
    }

    /**
     * As executeSql; a logged request's row carries category and extra (3 and the SALE_ORDER_ID
     * for an order, whose SYN_STATE then follows the row's status).
     */
    public void executeSql(ThreadState state, ParamList listSql, int category, String extra) {
        // A fresh id is made for each call and stored before posting, because the post methods
        // cast state.logId to String for the entry's user; the same id is also sent under the
        // logId key.
        String logId = DialogUtils.generateLogId();
        state.logId = logId;
        // Entries alternate key then value: listSql and its text, md5Data and a digest of that
        // same text, logId, then IMEI, so JsonBuilder receives four pairs.
        Vector<String> params = new Vector<>();
        params.add("listSql");
        params.add(listSql.toString());
        params.add("md5Data");
        params.add(StringUtils.md5(listSql.toString()));
        params.add("logId");
        params.add(logId);

        params.add("IMEI");
        params.add(GlobalInfo.getInstance().getImei());

        String url = "queryController/executeSql";
        // In syncMode 0 a logged code is saved at once with status "0" and carries category and
        // extra from the start; in other modes the request is sent and the pending "-1" entry gets
        // them afterwards.
        if (state.syncMode == 0) {
            postLoggedWithCode(url, params, state, category, extra, null);
        } else {
            postLogged(url, params, state);
            // state.logId is a LogEntry only when postLogged took its logged branch; for other
            // codes it is still the id string and category and extra are not kept anywhere.
            if (state.logId instanceof LogEntry) {
                ((LogEntry) state.logId).category = category;
                ((LogEntry) state.logId).extra = extra;
            }
        }
    }

    /**
     * Appends logId and IMEI to the caller's vector, so the caller's Vector is changed in place,
     * then stores the resulting JSON as a category 7 row with status "0" for any request code. No
     * HTTP call is made, and the returned PartRequest is never configured.
     */
    protected Request logActivity(Vector inputData, String detail, ThreadState state) {
        Request request = new PartRequest();
        inputData.add("logId");
        // Appended before state.logId is replaced below, so the JSON carries the id string rather
        // than the entry.
        inputData.add(state.logId);

        inputData.add("IMEI");
        inputData.add(GlobalInfo.getInstance().getImei());

        String jsonObject = JsonBuilder.build(inputData).toString();

        // the attached photo goes to the server only through the log the sync sends (508), online or not
        LogEntry logActionEntity = new LogEntry();
        logActionEntity.setType(BaseEntity.EntityType.LOG);
        logActionEntity.user = (String) state.logId;
        logActionEntity.description = jsonObject;
        logActionEntity.status = "0";
        logActionEntity.category = 7;
        logActionEntity.extra = detail;
        logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
        logActionEntity.createDate = DateUtils.now();
        logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();
        state.logId = logActionEntity;
        SqlUtils.getInstance().insertLog(logActionEntity);
        return request;
    }
    /**
     * The logId and IMEI pairs are always appended to inputData, but a category 2 row with status
     * "0" is stored only for logged request codes; nothing is sent from here and the returned
     * PartRequest is never configured.
     */
    protected Request logSyncAction(String urlMapping, Vector inputData, String detail, ThreadState state,
                                    String token, String url, String proxyPort) {
        Request request = new PartRequest();
        inputData.add("logId");
        inputData.add(state.logId);

        inputData.add("IMEI");
        inputData.add(GlobalInfo.getInstance().getImei());

        String jsonObject = JsonBuilder.build(inputData).toString();

        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = jsonObject;
            logActionEntity.status = "0";
            logActionEntity.category = 2;
            logActionEntity.extra = detail;
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            logActionEntity.createDate = DateUtils.now();
            logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();

            state.logId = logActionEntity;
            SqlUtils.getInstance().insertLog(logActionEntity);
        }
        return request;
    }

    /**
     * Unlike logActivity, inputData is serialised unchanged, with no logId or IMEI pairs, and
     * stored as a category 6 row with status "0" for any request code.
     */
    protected Request logSync(Vector<?> inputData, String detail, ThreadState state) {
        Request request = new PartRequest();

        String jsonObject = JsonBuilder.build(inputData).toString();

        // the photo goes to the server only through the log the sync sends (403), online or not
        LogEntry logActionEntity = new LogEntry();
        logActionEntity.setType(BaseEntity.EntityType.LOG);
        logActionEntity.user = (String) state.logId;
        logActionEntity.description = jsonObject;
        logActionEntity.status = "0";
        logActionEntity.category = 6;
        logActionEntity.extra = detail;
        logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
        logActionEntity.createDate = DateUtils.now();
        logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();

        state.logId = logActionEntity;
        SqlUtils.getInstance().insertLog(logActionEntity);
        return request;
    }

    /**
     * Posts the JSON of inputData without any log handling, even for logged request codes; rsCode
     * is handed to the HttpExecutor constructor unchanged.
     */
    protected Request postJsonWithCode(String urlMapping, Vector<?> inputData, ThreadState state, int rsCode) {

        StringBuffer buff = new StringBuffer();
        StringBuffer strParm = JsonBuilder.build(inputData);
        buff.append(strParm);
        Request request = new Request();

        String configUrl = "http://app-server.example:8086/";
        request.setBaseUrl(configUrl);
        request.setActionCode(state.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setUrlMapping(urlMapping);
        request.setBody(buff.toString());
        request.setCallback(this);
        request.setState(state);
        HttpExecutor httpExecutor = new HttpExecutor(request, rsCode);
        httpExecutor.execute();
        return request;
    }

    /**
     * Holds the same pending "-1" entry as postLogged for logged codes, and passes rsStart and
     * rsEnd to HttpExecutor.
     */
    protected Request postJsonWithRange(String urlMapping, Vector<?> inputs, ThreadState state, int rsStart, int rsEnd) {
        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build(inputs);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "-1";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            state.logId = logActionEntity;
        }

        String configUrl = "http://app-server.example:8086/";
        request.setBaseUrl(configUrl);
        request.setActionCode(state.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setUrlMapping(urlMapping);
        request.setBody(buff.toString());
        request.setCallback(this);
        request.setState(state);
        HttpExecutor httpExecutor = new HttpExecutor(request, rsStart, rsEnd);
        httpExecutor.execute();
        return request;
    }

    /**
     * Behaves as postJsonWithRange, with the mainUrl flag choosing which branch supplies the base
     * address.
     */
    protected Request postJsonWithOptions(String urlMapping, Vector<?> inputs, ThreadState state, int rsStart,
            int rsEnd, boolean mainUrl) {
        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build(inputs);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "-1";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            state.logId = logActionEntity;
        }

        String configUrl;
        if (mainUrl) {
            configUrl = "http://app-server.example:8086/";
        } else {
            configUrl = "http://app-server.example:8086/";
        }
        request.setBaseUrl(configUrl);
        request.setActionCode(state.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setBody(buff.toString());
        request.setCallback(this);
        request.setState(state);
        request.setUrlMapping(urlMapping);
        HttpExecutor httpExecutor = new HttpExecutor(request, rsStart, rsEnd);
        httpExecutor.execute();
        return request;
    }


    /**
     * Queues or sends like postLoggedRequest, but the saved row also records category, detail and
     * extra. updateLog later checks these: a category 3 row with a non-empty extra is updated
     * through updateLogWithExtra.
     */
    protected Request postLoggedWithCode(String urlMapping, Vector<?> inputData, ThreadState state, int categogy,
                                         String extra, String detail) {

        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build((Vector<?>) inputData);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "0";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            logActionEntity.createDate = DateUtils.now();
            logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();
            logActionEntity.level = state.offline ? 1 : 0;
            logActionEntity.category = categogy;
            logActionEntity.detail = detail;
            logActionEntity.extra = extra;
            state.logId = logActionEntity;
            SqlUtils.getInstance().insertLog(logActionEntity);
        } else {
            String configUrl = "http://app-server.example:8086/";
            request.setBaseUrl(configUrl);
            request.setActionCode(state.requestCode);
            request.setContentType("application/json; charset=UTF-8");
            request.setMethod("POST");
            request.setBody(buff.toString());
            request.setCallback(this);
            request.setState(state);
            request.setUrlMapping(urlMapping);
            HttpExecutor httpExecutor = new HttpExecutor(request);
            httpExecutor.execute();
        }

        return request;
    }

    /**
     * Same pending-entry handling as postLogged, except HttpExecutor receives
     * TimeoutConfig.getDefaultTimeout().
     */
    protected Request postLoggedWithTimeout(String urlMapping, Vector<?> inputs, ThreadState state) {
        Request request = new Request();
        StringBuffer buff = new StringBuffer();
        StringBuffer strParam = JsonBuilder.build(inputs);
        buff.append(strParam);
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            LogEntry logActionEntity = new LogEntry();
            logActionEntity.setType(BaseEntity.EntityType.LOG);
            logActionEntity.user = (String) state.logId;
            logActionEntity.description = buff.toString();
            logActionEntity.status = "-1";
            logActionEntity.ipAddress = String.valueOf(GlobalInfo.getInstance().getProfile().getUserInfo().getIpAddress());
            state.logId = logActionEntity;
        }

        String configUrl = "http://app-server.example:8086/";
        request.setBaseUrl(configUrl);
        request.setActionCode(state.requestCode);
        request.setContentType("application/json; charset=UTF-8");
        request.setMethod("POST");
        request.setBody(buff.toString());
        request.setCallback(this);
        request.setState(state);
        request.setUrlMapping(urlMapping);
        HttpExecutor httpExecutor = new HttpExecutor(request, TimeoutConfig.getDefaultTimeout());
        httpExecutor.execute();
        return request;
    }

    /**
     * Gives the entry held in state.logId its final status; it does nothing for codes that are not
     * logged, for a null slot or for an entry with an empty user. A pending entry is stamped with
     * date, content and level and inserted now; an entry already saved is updated instead, with
     * the new date and content going to logKey and logValue. Example: postLogged leaves "-1",
     * updateLog(state, "1") inserts the row with status "1", and a second call sees "1" and takes
     * the update path.
     */
    public void updateLog(ThreadState state, String status) {
        if (DialogUtils.isLoggedAction(state.requestCode)) {
            Object log = state.logId;
            if (log != null) {
                LogEntry logActionEntity = (LogEntry) log;
                if (logActionEntity != null && !StringUtils.isNullOrEmpty(logActionEntity.user)) {
                    logActionEntity.setType(BaseEntity.EntityType.LOG);
                    // status "-1" marks an entry that has not been saved yet
                    if ("-1".equals(logActionEntity.status)) {
                        logActionEntity.status = status;
                        logActionEntity.createDate = DateUtils.now();
                        logActionEntity.content = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();
                        logActionEntity.level = state.offline ? 1 : 0;
                        SqlUtils.getInstance().insertLog(logActionEntity);
                        // Here the row was just inserted, and a category 3 row with an extra is
                        // then also passed to updateLogWithExtra.
                        if(logActionEntity.category == 3 && !StringUtils.isNullOrEmpty(logActionEntity.extra)) {
                            SqlUtils.getInstance().updateLogWithExtra(logActionEntity, logActionEntity.extra);
                        }
                    } else {
                        logActionEntity.status = status;
                        logActionEntity.logKey = DateUtils.now();
                        logActionEntity.logValue = GlobalInfo.getInstance().getProfile().getUserInfo().getLogContent();
                        // On this path updateLogWithExtra replaces updateLog for category 3 rows
                        // with an extra, rather than running after it.
                        if(logActionEntity.category == 3 && !StringUtils.isNullOrEmpty(logActionEntity.extra)) {
                            SqlUtils.getInstance().updateLogWithExtra(logActionEntity, logActionEntity.extra);
                        } else {
                            SqlUtils.getInstance().updateLog(logActionEntity);
                        }

                    }
                }

            }
        }
    }

    /**
     * Builds the ResponseEvent for the finished request in threadState; dispatch casts the result,
     * so returning null or another type sends dispatch into its failure path.
     */
    public abstract Object parseResponse(ThreadState threadState) throws Exception;

    /**
     * No-op Callback hooks that subclasses may override.
     */
    @Override
    public void onRequest(HttpMessage httpMessage) {

    }

    @Override
    public void onResponse(Response response) {

    }

    /**
     * In syncMode 0, code 200 goes to handler.onResponse and any other code to
     * handler.handleResponse. In other modes the handler is not called; a Request found in the
     * event's data is stored in threadState.request instead. Any exception, including one from
     * parseResponse or from the cast, reaches the handler as an unsuccessful event with code 201
     * and is logged.
     */
    public void dispatch(NavigationHandler handler, ThreadState threadState) {
        try {
            ResponseEvent responseEvent = (ResponseEvent) parseResponse(threadState);
            Object object = responseEvent.getData();
            if (threadState.syncMode == 0) {
                if (responseEvent.getCode() == 200) {
                    handler.onResponse(responseEvent);
                } else {
                    handler.handleResponse(responseEvent);
                }
            } else {
                // Data of any other type is ignored, leaving threadState.request unchanged.
                if (object != null && object instanceof Request) {
                    threadState.request = (Request) object;
                }
            }
        } catch (Exception ex) {
            String exception = CrashHandler.getStackTraceText(ex);
            ResponseEvent responseEvent = new ResponseEvent();
            responseEvent.setCode(201);
            responseEvent.setSuccess(false);
            responseEvent.setState(threadState);
            handler.handleResponse(responseEvent);
            // The message names the concrete handler class and the request code, so the logged
            // failure can be traced to one action.
            String action = String.format("Controller: %s ActionCode: %s", handler.getClass().getName(), threadState.requestCode);
            AppLogger2.write(ex, action, 0);
            DebugLog.error(action, exception);
        }
    }
}
