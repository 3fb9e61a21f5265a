/*
 * Turns each numbered request into a ResponseEvent: parseResponse switches on
 * ThreadState.requestCode and calls one handler, which reads its inputs (mostly Bundle keys),
 * reads or writes the local database through the SqlUtils singleton and wraps the result, with
 * code 200 for reads and 201 for most failed saves. Write handlers save locally first and only
 * afterwards send the matching SQL to the server, either through executeSql or by building a
 * key/value Vector (listSql, md5Data, logId, IMEI) for postLoggedRequest, while photo handlers
 * hand each file path to logSync or logActivity. Before a hand-built post or photo hand-off a
 * fresh log id is put on threadState. The server's reply returns through onRequest, which parses
 * result.errorCode, calls updateLog with a status chosen from it and forwards the event to
 * ScreenNavigator; onResponse always reports code 404. One shared instance comes from getInstance.
 */
package com.jalrolix.dmscore.handler;

import android.os.Bundle;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.Response;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.DeliveryRecordGroup;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.RecordPage;
import com.jalrolix.dmscore.model.EquipFormHistory;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.EquipLostMobileRec;
import com.jalrolix.dmscore.model.EquipLostRecord;
import com.jalrolix.dmscore.model.EquipLostRecordList;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.entity.ReportProduct;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.report.KeyShopData;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.ItemBundle;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffCustomer;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AddressRecord;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.AlbumHolder;
import com.jalrolix.dmscore.model.report.AlbumSearchRequest;
import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.model.report.AsoReport;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.ItemListRecord;
import com.jalrolix.dmscore.model.report.AttendanceRecord;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.report.PagedList;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailList;
import com.jalrolix.dmscore.model.report.EquipInventoryResult;
import com.jalrolix.dmscore.model.report.NppStaffList;
import com.jalrolix.dmscore.model.StaffDetail;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.CustomerMonthReport;
import com.jalrolix.dmscore.model.report.KpiListResponse;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.model.report.OrderTransfer;
import com.jalrolix.dmscore.model.report.PlanSummary;
import com.jalrolix.dmscore.model.report.DisplayProgramPage;
import com.jalrolix.dmscore.model.report.CabinetStaffResponse;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.CustomerRouteItem;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.CustomerListResponse;
import com.jalrolix.dmscore.model.report.CustomerVisit;
import com.jalrolix.dmscore.model.report.DisplayAccumulator;
import com.jalrolix.dmscore.model.report.DisplayProgramList;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.view.EquipmentCustomerList;
import com.jalrolix.dmscore.model.report.NamedGroup;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.ImageListData;
import com.jalrolix.dmscore.model.report.ImageListResponse;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.model.report.InventoryReport;
import com.jalrolix.dmscore.model.report.KpiReport;
import com.jalrolix.dmscore.model.report.AlbumInfo;
import com.jalrolix.dmscore.model.report.PhotoItem;
import com.jalrolix.dmscore.model.report.ProblemItem;
import com.jalrolix.dmscore.model.report.ProblemListData;
import com.jalrolix.dmscore.model.report.ProblemHistory;
import com.jalrolix.dmscore.model.report.ProgramStaffData;
import com.jalrolix.dmscore.model.report.ProgressData;
import com.jalrolix.dmscore.model.report.ProgressReport;
import com.jalrolix.dmscore.model.report.PromotionListData;
import com.jalrolix.dmscore.model.report.ReportData;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.model.report.ReportFilter;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.report.WrongCustomerResponse;
import com.jalrolix.dmscore.model.report.SaleInfo;
import com.jalrolix.dmscore.model.report.SalesFocusReport;
import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.model.report.ProblemPageResult;
import com.jalrolix.dmscore.model.view.StaffListData;
import com.jalrolix.dmscore.model.report.ShopPage;
import com.jalrolix.dmscore.model.report.FeedbackChange;
import com.jalrolix.dmscore.model.report.AccSaleProgReport;
import com.jalrolix.dmscore.model.report.StaffTrainResult;
import com.jalrolix.dmscore.model.report.StatusGroups;
import com.jalrolix.dmscore.model.report.EquipmentStaffResponse;
import com.jalrolix.dmscore.model.report.TrainingResultData;
import com.jalrolix.dmscore.model.report.AttendanceResponse;
import com.jalrolix.dmscore.model.report.CustomerList;
import com.jalrolix.dmscore.model.report.WrongCustomerList;
import com.jalrolix.dmscore.training.model.RateConfig;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.CustomerVisitReport;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.SortState;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Dispatches numbered request codes to local-database handlers and, for writes, mirrors the change
 * to the server as SQL lists or photo uploads. Every handler reads its inputs from
 * threadState.data, which is a Bundle except in saveImageAttachment, where it is a Vector of post
 * parameters and the file record sits in threadState.payload.
 */
public class RequestController extends BaseController {
    /**
     * The single shared controller that getInstance hands out; volatile, so once one thread has
     * written the reference, other threads reading the field see that object.
     */
    protected static volatile RequestController instance;

    /**
     * Protected, so the only way in from outside a subclass is getInstance; the BaseController
     * constructor runs first.
     */
    protected RequestController() {
        super();
    }

    /**
     * Code: 594
     */
    private ResponseEvent getShopStaffInfo(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        String shopId = bundle.getString("shopId");
        String staffOwnerId = bundle.getString("staffOwnerId");
        boolean isStaffOwnerId = bundle.getBoolean("isStaffOwnerId");
        // "status" falls back to -1 when the key is absent, and -1 sends control to listByCodesAlt
        // below; any value of 0 or more picks the type-filtered programme query instead.
        int val = bundle.getInt("status", -1);
        ReportFilterLists data = (ReportFilterLists) bundle.getSerializable("data");

        // On the first request the shop list is loaded from shopId, and shopId is then replaced by
        // the first child shop, or by "" when there are none. On later requests the caller has to
        // pass back the same ReportFilterLists under "data", because without isRequestFirst the data
        // stays whatever was deserialized, and it is null if none was sent.
        if (bundle.getBoolean("isRequestFirst")) {
            data = new StaffListData();
            data.shops = SqlUtils.getInstance().getSpecificTypeShops(shopId);
            if (!data.shops.isEmpty()) {
                // From here on every query uses the first listed shop, not the id the caller sent;
                // for example a parent id "10" whose first listed shop has id 25 makes
                // getShopPath, getShopStaffList and the programme query all run for "25".
                shopId = String.valueOf(data.shops.get(0).shopId);
            } else {
                shopId = "";
            }
        }
        // getShopPath is asked with the owner and the shopId as it now stands, which on a first
        // request is the replaced one; its string is used as-is by every later query.
        String staffIds = SqlUtils.getInstance().getShopPath(staffOwnerId, shopId);
        // When the owner itself belongs in the list it is appended after a comma, so a path
        // "12,15" with owner "7" becomes "12,15,7", and an empty or null path becomes just "7".
        if (isStaffOwnerId) {
            if (!StringUtils.isEmpty(staffIds)) {
                staffIds += "," + staffOwnerId;
            } else {
                staffIds = staffOwnerId;
            }
        }

        // The exact id string the staff and programme queries used is stored on the result, so the
        // screen gets the same list the queries saw.
        data.staffIds = staffIds;
        data.staffs = SqlUtils.getInstance().getShopStaffList(shopId, staffOwnerId, staffIds, isStaffOwnerId);

        // photoList and currentDate are refreshed on every call, first request or not, so a later
        // request also replaces whatever the deserialized data carried.
        data.photoList = SqlUtils.getInstance().getRecentSaleDataList();
        data.currentDate = SqlUtils.getInstance().getCurrentDate();

        // A status of 0 or more filters the programmes by that value; the -1 default lists them
        // without a type filter, e.g. status 2 calls listByCodesAndType(shop, ids, 2).
        if (val >= 0) {
            data.programList = SqlUtils.getInstance().listByCodesAndType(shopId, staffIds, val);
        } else {
            data.programList = SqlUtils.getInstance().listByCodesAlt(shopId, staffIds);
        }
        // the key shop screens read the shops and staff under these names
        data.shopList = data.shops;
        data.staffList = data.staffs;
        // Nothing here catches exceptions, so a failing query propagates out of parseResponse
        // instead of producing a 201 reply.
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 461
     */
    private ResponseEvent getStaffDataList(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // The whole Bundle goes to getShopTree, which picks its own keys; this handler adds no
        // checks and returns the list as given with code 200.
        ArrayList<ShopInfo> result = SqlUtils.getInstance().getShopTree(bundle);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 443
     */
    private ResponseEvent getShopCustomers(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // A missing "shopId" key gives null, passed as is; this is the same shop query
        // getShopStaffInfo and getShopStaffForm use for their first-request list.
        String shopId = bundle.getString("shopId");
        ArrayList<ShopTable> result = SqlUtils.getInstance().getSpecificTypeShops(shopId);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 444
     */
    private ResponseEvent getShopStaffForm(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        String shopId = bundle.getString("shopId");
        String staffOwnerId = bundle.getString("staffOwnerId");
        boolean isStaffOwnerId = bundle.getBoolean("isStaffOwnerId");
        ReportFilterLists data = (ReportFilterLists) bundle.getSerializable("data");

        // Same first-request rule as getShopStaffInfo: the shop list is loaded and shopId moves to
        // the first shop, or to "" when the list is empty.
        if (bundle.getBoolean("isRequestFirst")) {
            data = new StaffListData();
            data.shops = SqlUtils.getInstance().getSpecificTypeShops(shopId);

            if (!data.shops.isEmpty()) {
                shopId = String.valueOf(data.shops.get(0).shopId);
            } else {
                shopId = "";
            }
        }

        // Unlike getShopStaffInfo, the owner is never appended to staffIds here; isStaffOwnerId
        // only reaches getShopStaffList as an argument.
        String staffIds = SqlUtils.getInstance().getShopPath(staffOwnerId, shopId);
        data.staffIds = staffIds;
        data.staffs = SqlUtils.getInstance().getShopStaffList(shopId, staffOwnerId, staffIds, isStaffOwnerId);
        // the device inventory screen reads the shops, the customer screens the staff under these names
        data.listShop = data.shops;
        data.routes = data.staffs;
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 626
     */
    private ResponseEvent getRecordDetailBundle(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // getTrainingInfo reads its own keys from the Bundle; whatever it returns is sent back as
        // data with code 200.
        EquipLostRecord dto = SqlUtils.getInstance().getTrainingInfo(bundle);
        return new ResponseEvent(threadState, dto, 200, "");
    }

    /**
     * Code: 624
     */
    private ResponseEvent getEquipLostRecord(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // getRecordDetail reads its keys from the Bundle; the result is passed on untouched.
        EquipLostDto dto = SqlUtils.getInstance().getRecordDetail(bundle);
        return new ResponseEvent(threadState, dto, 200, "");
    }

    /**
     * Code: 625
     */
    private ResponseEvent saveEquipLostReport(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        EquipLostDto equipLostMobileDto = (EquipLostDto) bundle.getSerializable("equipLostMobileDto");
        EquipLostRecord equipLostRecordDto = (EquipLostRecord) bundle.getSerializable("equipLostRecordDto");
        EquipmentRecord equipHistory = (EquipmentRecord) bundle.getSerializable("equipHistory");
        EquipFormHistory equipFormHistory = (EquipFormHistory) bundle.getSerializable("equipFormHistory");
        // Only fromView 1 makes the local save and the server list include the mobile record
        // update; any other value, including the missing-key default 0, leaves it out.
        int fromView = bundle.getInt("fromView");
        // danh sach anh dinh kem
        ArrayList<AttachFileDto> lstEquipAttach = (ArrayList<AttachFileDto>) bundle.getSerializable("equipAttachFileDTO");

        try {
            // saveEquipmentRecord writes every record and the attachment list locally in one call;
            // its boolean alone decides whether anything goes to the server.
            boolean isInTransaction = SqlUtils.getInstance().saveEquipmentRecord(fromView == 1, equipLostMobileDto, equipLostRecordDto, equipHistory, equipFormHistory,
                    lstEquipAttach);
            // The server is updated only after the local save returns true. The order of the SQL
            // list matters: the lost equipment's trade status goes first, then the record DTO, then
            // the optional mobile row, then the two history rows.
            if (isInTransaction) {
                // update main db
                ParamList mParamList = new ParamList();
                mParamList.add(equipLostMobileDto.equip.toTradeStatusUpdateRequest());
                mParamList.add(equipLostRecordDto.buildInsertQuery());

                if (fromView == 1) {
                    mParamList.add(equipLostMobileDto.buildUpdateRequest());
                }

                mParamList.add(equipHistory.toHistoryInsertRequest(equipHistory));
                mParamList.add(equipFormHistory.toEquipFormHistoryInsert(equipFormHistory));
                // The SQL list is sent once, before any attachment is handed to logSync, so the
                // server gets the record rows ahead of their photos.
                executeSql(threadState, mParamList);

                // update anh thuoc bien ban ve server
                for (AttachFileDto item : lstEquipAttach) {
                    // Each attachment gets its own log id and overwrites threadState.logId, so
                    // after the loop the state holds the id of the last photo; an empty list
                    // leaves the id unchanged.
                    String logId = DialogUtils.generateLogId();
                    threadState.logId = logId;

                    // Keys and values alternate in the vector, a key followed by its value, which
                    // is what the lookups by key below and in logSync depend on.
                    Vector<String> listParam = new Vector<>();
                    listParam.add("staffId");
                    listParam.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
                    listParam.add("shopId");
                    // An empty value is still added so every later value stays beside its key.
                    if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getUserData().getShopId())) {
                        listParam.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
                    } else {
                        listParam.add("");
                    }
                    listParam.add("fileName");
                    // The file name is the part after the last "/", e.g. "/sdcard/dms/p1.jpg"
                    // gives "p1.jpg"; a path with no "/" is used whole.
                    String[] arrayFileName = item.filePath.split("/");
                    listParam.add(arrayFileName[arrayFileName.length - 1]);
                    // "taken_photo" carries the local path; it is the value logSync is given
                    // below.
                    listParam.add("taken_photo");
                    listParam.add(item.filePath);
                    listParam.add("objectType");
                    listParam.add(String.valueOf(item.objectType));
                    listParam.add("objectId");
                    listParam.add(String.valueOf(item.objectId));
                    listParam.add("url");
                    listParam.add(String.valueOf(item.filePath));
                    listParam.add("createDate");
                    listParam.add(String.valueOf(item.createDate));
                    listParam.add("createUser");
                    listParam.add(String.valueOf(item.createUser));
                    listParam.add("lat");
                    listParam.add(String.valueOf(item.lat));
                    listParam.add("lng");
                    listParam.add(String.valueOf(item.lng));
                    listParam.add("equipAttachFileID");
                    listParam.add(Long.toString(item.attachId));
                    listParam.add("logId");
                    listParam.add(logId);

                    // lastIndexOf finds the "taken_photo" key and the next element is its value,
                    // which here is always item.filePath.
                    logSync(listParam, listParam.get(listParam.lastIndexOf("taken_photo") + 1).toString(), threadState);
                }

                // The reply's data is the boolean from the local save, not the saved records, so
                // callers only learn success or failure.
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(201);
            }
        } catch (Exception e) {
            // Any exception from the local save, the SQL builders or the photo loop ends here with
            // code 201 and the exception's message; this method does nothing to undo work already
            // done.
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    public static RequestController getInstance() {
        // Creates the shared controller on the first call; every later call returns that same
        // object from the volatile field.
        if (instance == null) {
            instance = new RequestController();
        }
        return instance;
    }

    /**
     * Code: 597
     */
    private Object getCustomerDto(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Declared to return Object though it always builds a ResponseEvent; parseResponse also
        // returns Object, so the dispatcher accepts either.
        AsoReport summary = SqlUtils.getInstance().getAsoReport(bundle);
        return new ResponseEvent(threadState, summary, 200, "");
    }

    /**
     * Code: 660
     */
    private ResponseEvent getStatusList(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        // Reads nothing from threadState.data; the same recent list also fills photoList in
        // getShopStaffInfo.
        ArrayList<PhotoItem> result = SqlUtils.getInstance().getRecentSaleDataList();
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 616
     */
    private ResponseEvent getEquipReportInfo(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // getEquipReportData takes the Bundle whole; the page object is returned with code 200.
        RecordPage data = SqlUtils.getInstance().getEquipReportData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 619
     */
    private ResponseEvent getDeliveryRecordGroup(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // getByBundle picks its own keys from the Bundle; the group is returned unchanged.
        DeliveryRecordGroup data = SqlUtils.getInstance().getByBundle(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 621
     */
    private ResponseEvent getEquipDeliveryRecord(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // The delivery record list comes straight from getEquipDeliveryRecord with code 200.
        EquipLostRecordList data = SqlUtils.getInstance().getEquipDeliveryRecord(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 622
     */
    private ResponseEvent executeEquipHistorySql(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        EquipLostDto equipLostMobileDto = (EquipLostDto) bundle.getSerializable("equipLostMobileDto");
        EquipmentRecord equipHistory = (EquipmentRecord) bundle.getSerializable("equipHistory");

        try {
            // saveDisplayAndDetail writes both records locally; only a true result builds and
            // posts the server list, otherwise the reply is 201 with data false.
            boolean isInTransaction = SqlUtils.getInstance().saveDisplayAndDetail(equipLostMobileDto, equipHistory);
            if (isInTransaction) {
                // update main db
                ParamList paramList = new ParamList();
                // The mobile record update is listed before the history status update, and the
                // server receives them in that order.
                paramList.add(equipLostMobileDto.buildUpdateRequest());
                paramList.add(equipHistory.toStatusUpdateRequest());

                // A fresh log id is set on threadState before posting, the same way every
                // hand-built post in this class does.
                String logId = DialogUtils.generateLogId();
                threadState.logId = logId;

                // The body is a flat key/value vector: listSql holds the SQL list's text and
                // md5Data the MD5 of that same text.
                Vector<String> paramValueVector = new Vector<>();
                paramValueVector.add("listSql");
                paramValueVector.add(paramList.toString());
                paramValueVector.add("md5Data");
                paramValueVector.add(StringUtils.md5(paramList.toString()));
                paramValueVector.add("logId");
                paramValueVector.add(logId);
                paramValueVector.add("IMEI");
                paramValueVector.add(GlobalInfo.getInstance().getAndroidId());

                // The statements go to the "queryController/executeSql" endpoint; the reply
                // arrives later through onRequest.
                postLoggedRequest("queryController/executeSql", paramValueVector, threadState);
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(201);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 455
     */
    private ResponseEvent getStaffReportForm(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        String shopId = bundle.getString("shopId");
        String staffOwnerId = bundle.getString("staffOwnerId");
        boolean isStaffOwnerId = bundle.getBoolean("isStaffOwnerId");
        ReportFilterLists data = (ReportFilterLists) bundle.getSerializable("data");

        // Same first-request and staff-owner rules as getShopStaffInfo, and it also loads the
        // display programmes of the chosen shop.
        if (bundle.getBoolean("isRequestFirst")) {
            data = new StaffListData();
            data.shops = SqlUtils.getInstance().getSpecificTypeShops(shopId);
            if (!data.shops.isEmpty()) {
                shopId = String.valueOf(data.shops.get(0).shopId);
            } else {
                shopId = "";
            }
        }

        String staffIds = SqlUtils.getInstance().getShopPath(staffOwnerId, shopId);
        if (isStaffOwnerId) {
            if (!StringUtils.isEmpty(staffIds)) {
                staffIds += "," + staffOwnerId;
            } else {
                staffIds = staffOwnerId;
            }
        }

        data.staffIds = staffIds;
        data.staffs = SqlUtils.getInstance().getShopStaffList(shopId, staffOwnerId, staffIds, isStaffOwnerId);
        // queryPairs sees the final staffIds, so when the owner was appended above its programmes
        // are included too.
        data.programs = SqlUtils.getInstance().queryPairs(shopId, staffIds);
        // the album screens read the lists under either name
        data.shopList = data.shops;
        data.staffList = data.staffs;
        data.programList = data.programs;
        data.staffIdList = data.staffIds;

        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 442
     */
    private ResponseEvent getProgramInfo(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        String shopId = bundle.getString("shopId");
        // The key is literally "product cat" with a space; when absent, null goes to both
        // getListByCode and getProductSubCategories.
        String productCat = bundle.getString("product cat");
        ProgramStaffData data = new ProgramStaffData();
        data.shops = SqlUtils.getInstance().getSpecificTypeShops(shopId);
        data.statuses = SqlUtils.getInstance().getStaffType2();
        data.categories = SqlUtils.getInstance().listCategories();
        data.products = SqlUtils.getInstance().getListByCode(productCat);
        // its screens read the lists as a ReportHeaderData: shops, categories (by code), sub-categories
        data.totals = data.shops;
        data.rowItems = new ArrayList<>();
        // Each category code becomes a spinner item whose name and value are the same code, e.g.
        // code "A1" gives name "A1" and value "A1"; an empty list leaves rowItems empty.
        for (String code : data.categories) {
            com.jalrolix.dmscore.model.report.SpinnerItem item = new com.jalrolix.dmscore.model.report.SpinnerItem();
            item.name = code;
            item.value = code;
            data.rowItems.add(item);
        }
        // Sub-categories are looked up with the same product category, and only their columnItems
        // are kept on this result.
        data.columnItems = SqlUtils.getInstance().getProductSubCategories(productCat).columnItems;

        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 294
     */
    public ResponseEvent getAlbumImages(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        String cusID = bundle.getString("cusID");
        // Integer keys are turned into strings; a missing key becomes "0", e.g. no "page" gives
        // "0" to the paged query.
        String album_type = String.valueOf(bundle.getInt("album_type"));
        String max_image_per_page = String.valueOf(bundle.getInt("max_image_per_page"));
        String page = String.valueOf(bundle.getInt("page"));
        String FROM_DATE = bundle.getString("FROM_DATE");
        String TO_DATE = bundle.getString("TO_DATE");
        String programCode = bundle.getString("programCode");
        String shopId = bundle.getString("shopId");

        AlbumHolder holder = new AlbumHolder();
        // Note the argument order: programCode goes before the two dates, although it is read
        // after them.
        ArrayList<AlbumImage> images = SqlUtils.getInstance().getPagedTable(cusID, album_type, max_image_per_page, page, programCode, FROM_DATE, TO_DATE, shopId);
        // The images are added into the holder's album data, so the reply's data is the
        // AlbumHolder rather than a bare list.
        holder.getAlbumData().getImages().addAll(images);
        return new ResponseEvent(actionEvent, holder, 200, "");
    }

    /**
     * Code: 161
     */
    public ResponseEvent getStaffSale(ThreadState actionEvent) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(actionEvent);
        Bundle bundle = (Bundle) actionEvent.data;
        // getStaffReviewInfo reads the Bundle itself; the record is returned with code 200.
        AdjustmentRecord result = SqlUtils.getInstance().getStaffReviewInfo(bundle);
        return new ResponseEvent(actionEvent, result, 200, "");
    }

    /**
     * Code: 322
     */
    public ResponseEvent getOfficeDocument(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getLong returns 0 when "officeDocumentId" is absent, so findMediaItem is then asked for
        // id 0.
        long officeDocumentId = bundle.getLong("officeDocumentId");
        PhotoUploadRequest mOfficeDocument = SqlUtils.getInstance().findMediaItem(officeDocumentId);
        return new ResponseEvent(actionEvent, mOfficeDocument, 200, "");
    }

    /**
     * Code: 152
     */
    public ResponseEvent getShopAlbumImages(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        String cusID = bundle.getString("cusID");
        String shopId = bundle.getString("shopId");
        String album_type = String.valueOf(bundle.getInt("album_type"));
        String max_image_per_page = String.valueOf(bundle.getInt("max_image_per_page"));
        String page = String.valueOf(bundle.getInt("page"));
        // Same holder pattern as getAlbumImages, but without programme or date filters; page
        // values become strings, "0" when missing.
        AlbumHolder holder = new AlbumHolder();
        ArrayList<AlbumImage> images = SqlUtils.getInstance().getShopAndStaffInfo(cusID, album_type, max_image_per_page, page, shopId);
        holder.getAlbumData().getImages().addAll(images);
        return new ResponseEvent(actionEvent, holder, 200, "");
    }

    /**
     * Code: 467
     */
    public ResponseEvent getCustomerVisitList(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The visit list comes from getCustomerDetailFull, which reads the Bundle itself.
        ArrayList<CustomerVisit> result = SqlUtils.getInstance().getCustomerDetailFull(bundle);
        return new ResponseEvent(actionEvent, result, 200, "");
    }

    /**
     * Code: 137
     */
    public ResponseEvent getPageData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The three keys must hold numeric strings: Integer.parseInt throws NumberFormatException
        // on null or text such as "abc", and the exception leaves the method unchanged.
        int staffId = Integer.parseInt(bundle.getString("staffId"));
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        // The "isAll" string becomes the order argument, e.g. "1" gives 1.
        int order = Integer.parseInt(bundle.getString("isAll"));
        String page = bundle.getString("page");
        CabinetStaffResponse response = SqlUtils.getInstance().getStaffSaleData(shopId, staffId, order, page);
        return new ResponseEvent(threadState, response, 200, "");
    }

    /**
     * Code: 61
     */
    public ResponseEvent getCheckedList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        PromotionListData result = SqlUtils.getInstance().getPromotionDetail(bundle);
        // check_pggging defaults to false, so unless the caller sets it true the mode becomes 11;
        // the query above has already run by then.
        if (!bundle.getBoolean("check_pggging", false)) {
            threadState.mode = 11;
        }
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 613
     */
    public ResponseEvent getContractList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getContractInfo reads its keys from the Bundle; the list is returned with code 200.
        List<DocumentType> result = SqlUtils.getInstance().getContractInfo(bundle);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 156
     */
    public ResponseEvent getOrderInfo(ThreadState actionEvent) throws Exception {
        // Reads nothing from the request; the summary depends only on what getStatsInfo queries.
        ReportData summary = SqlUtils.getInstance().getStatsInfo();
        return new ResponseEvent(actionEvent, summary, 200, "");
    }

    /**
     * Code: 468
     */
    public ResponseEvent getVisitListData(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The attendance response comes from getVisitList, which reads the Bundle itself.
        AttendanceResponse data = SqlUtils.getInstance().getVisitList(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 610
     */
    public ResponseEvent getEquipmentCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getEquipmentCustomers picks its own keys; the selection is returned unchanged.
        ReportSelection data = SqlUtils.getInstance().getEquipmentCustomers(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 139
     */
    public ResponseEvent getIntegerValue(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Same parsing rules as getPageData; the reply's data is the boxed count, e.g. 12 orders
        // give Integer 12.
        int staffId = Integer.parseInt(bundle.getString("staffId"));
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        int isAll = Integer.parseInt(bundle.getString("isAll"));
        Integer count = SqlUtils.getInstance().countOrders(shopId, staffId, isAll);
        return new ResponseEvent(threadState, count, 200, "");
    }

    /**
     * Code: 103
     */
    public ResponseEvent getSortedData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId is read with getInt here, 0 when absent; "sortData" may be missing, and then
        // null reaches getStaffRoadmap.
        int staffId = bundle.getInt("staffId");
        String day = bundle.getString("day");
        String shopId = bundle.getString("shopId");
        SortState sort = (SortState) bundle.getSerializable("sortData");
        ShopListResponse response = SqlUtils.getInstance().getStaffRoadmap(staffId, day, shopId, sort);
        return new ResponseEvent(threadState, response, 200, "");
    }

    /**
     * Code: 282
     */
    public ResponseEvent getFromList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "FROM" defaults to 0 when absent; getNoteTypes calls the same query with 0.
        int from = bundle.getInt("FROM");
        ArrayList<DocumentType> result = SqlUtils.getInstance().getCustomerTypesByFrom(from);
        return new ResponseEvent(threadState, result, 200, "");
    }

    public ResponseEvent getIntegerByShop(ThreadState threadState) throws Exception {
        // Only shopId is parsed; "staffOwnerId" goes in as the second argument, "line" as the
        // third and "staffId" as the fourth, whatever the local names suggest.
        Bundle bundle = (Bundle) threadState.data;
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        String staffOwnerType = bundle.getString("staffOwnerId");
        String action = bundle.getString("line");
        String status = bundle.getString("staffId");
        Integer count = SqlUtils.getInstance().countByShopLine(shopId, staffOwnerType, action, status);
        return new ResponseEvent(threadState, count, 200, "");
    }

    /**
     * Code: 402
     */
    public ResponseEvent saveImageAttachment(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        AttachFileDto data = (AttachFileDto) threadState.payload;
        // -1 is read as a failed insert; any other value is sent to the server as
        // equipAttachFileID.
        long insertImageResult = SqlUtils.getInstance().insertAttachFile(data);

        if (insertImageResult != -1) {
            String logId = DialogUtils.generateLogId();
            threadState.logId = logId;
            // The caller's vector is extended in place with the new id and log id, so it must
            // already hold the "taken_photo" key followed by the path.
            Vector<String> postData = (Vector<String>) threadState.data;
            postData.add("equipAttachFileID");
            postData.add(Long.toString(insertImageResult));
            postData.add("logId");
            postData.add(logId);
            // If "taken_photo" were absent, lastIndexOf would give -1 and get(0) would return the
            // vector's first element, not a path.
            String imagePath = postData.get(postData.lastIndexOf("taken_photo") + 1).toString();
            // With an empty path nothing is handed to logSync, yet the reply still carries code
            // 200.
            if (!StringUtils.isEmpty(imagePath)) {
                logSync(postData, imagePath, threadState);
            }
            modelEvent.setCode(200);
        } else {
            AppLogger2.logError("Insert mot hinh anh bi that bai " + data.attachId, 2);
            modelEvent.setSuccess(false);
            modelEvent.setCode(201);
            modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        return modelEvent;
    }

    /**
     * Code: 431
     */
    public ResponseEvent getCustomerInfo(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "cusID" holds the customer code here, and that code is what findCustomerById searches
        // by.
        String customerCode = bundle.getString("cusID");
        Customer item = SqlUtils.getInstance().findCustomerById(customerCode);
        return new ResponseEvent(threadState, item, 200, "");
    }

    /**
     * Code: 334
     */
    public ResponseEvent getInventoryReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getFeedback reads the Bundle itself; the report object is passed back as is.
        InventoryReport tResponse = SqlUtils.getInstance().getFeedback(bundle);
        return new ResponseEvent(threadState, tResponse, 200, "");
    }

    /**
     * Code: 248
     */
    public ResponseEvent getAddressRecord(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The address record comes from getCustomerDetailByBundle with code 200.
        AddressRecord result = SqlUtils.getInstance().getCustomerDetailByBundle(bundle);
        return new ResponseEvent(actionEvent, result, 200, "");
    }

    /**
     * Code: 215
     */
    public ResponseEvent getCustomerItemList(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // "cusID" is passed as the name to search for; findAllByName returns the matching route
        // items.
        String indicator = bundle.getString("cusID");
        ArrayList<CustomerRouteItem> data = SqlUtils.getInstance().findAllByName(indicator);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 394
     */
    public ResponseEvent reportLostEquipment(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);

        Bundle bundle = (Bundle) threadState.data;
        EquipLostMobileRec equipLostMobileRec = (EquipLostMobileRec) bundle.getSerializable("equipLostMobileRec");
        EquipFormHistory equipFormHistory = (EquipFormHistory) bundle.getSerializable("equipFormHistory");
        EquipmentRecord equipHistory = (EquipmentRecord) bundle.getSerializable("equipHistory");

        try {
            // saveEquipLostMobile reads the records from the Bundle itself; a result above 0
            // counts as saved, while 0 or less gives 201 with the no-customer-info message.
            long isInTransaction = SqlUtils.getInstance().saveEquipLostMobile(bundle);

            if (isInTransaction > 0) {
                // update main db
                ParamList mParamList = new ParamList();
                // Server order: mobile record insert, form history insert, equipment history
                // insert, then the trade update of that equipment.
                mParamList.add(equipLostMobileRec.toInsertRequest(equipLostMobileRec));
                mParamList.add(equipFormHistory.toEquipFormHistoryWithDeliveryInsert(equipFormHistory));
                mParamList.add(equipHistory.toHistoryInsertRequest(equipHistory));
                mParamList.add(equipHistory.toTradeUpdateRequest(equipHistory));

                String logId = DialogUtils.generateLogId();
                threadState.logId = logId;

                Vector<String> paramValueVector = new Vector<>();
                paramValueVector.add("listSql");
                paramValueVector.add(mParamList.toString());
                paramValueVector.add("md5Data");
                paramValueVector.add(StringUtils.md5(mParamList.toString()));
                paramValueVector.add("logId");
                paramValueVector.add(logId);
                // Of the hand-built posts in this class, only this one adds a "logType" key.
                paramValueVector.add("logType");
                paramValueVector.add("REPORT_LOST_EQUIPMENT");
                paramValueVector.add("IMEI");
                paramValueVector.add(GlobalInfo.getInstance().getAndroidId());

                postLoggedRequest("queryController/executeSql", paramValueVector, threadState);

                // The reply's data is the long returned by the local save, not a boolean as in
                // saveEquipLostReport.
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 338
     */
    public ResponseEvent getCustomerListItem(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getCustomerDebts reads the Bundle; the item is returned with code 200.
        CustomerListItem data = SqlUtils.getInstance().getCustomerDebts(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 466
     */
    public ResponseEvent getShopParamList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop parameter list comes from getShopInfoBundle, which picks its own keys.
        ArrayList<ShopParam> result = SqlUtils.getInstance().getShopInfoBundle(bundle);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 140
     */
    public ResponseEvent getSaleRoute(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId stays a string; the int keys default to 0 when absent, and getTotalPage is
        // passed before loadSaleInMonth, the reverse of the order they are read.
        String staffId = bundle.getString("staffId");
        int sysSaleRoute = bundle.getInt("sysSaleRoute");
        int page = bundle.getInt("page");
        int loadSaleInMonth = bundle.getInt("loadSaleInMonth");
        int getTotalPage = bundle.getInt("getTotalPage");
        String shopId = bundle.getString("shopId");
        SaleInfo response = SqlUtils.getInstance().createRecord(staffId, sysSaleRoute, page, getTotalPage, loadSaleInMonth, shopId);
        return new ResponseEvent(threadState, response, 200, "");
    }

    /**
     * Code: 643
     */
    public ResponseEvent getTrainingList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getTrainingCustomers reads the Bundle; the list is returned unchanged.
        List<TrainingRate> trainingList = SqlUtils.getInstance().getTrainingCustomers(bundle);
        return new ResponseEvent(threadState, trainingList, 200, "");
    }

    /**
     * Code: 244
     */
    public ResponseEvent saveStaff(ThreadState actionEvent) throws Exception {
        // mode 1 and flag false are set on threadState before the save, so the same state reaches
        // executeSql below with them.
        actionEvent.mode = 1;
        actionEvent.flag = false;
        Bundle bundle = (Bundle) actionEvent.data;
        StaffCustomer dto = (StaffCustomer) bundle.getSerializable("staffDTO");

        // Only a row above 0 sends the upsert; otherwise nothing is sent, yet the reply still has
        // code 200 with the row value, so callers must check the data.
        long row = SqlUtils.getInstance().insertStatus(dto);
        if (row > 0) {
            SqlRequest report = dto.toExceptionOrderUpsertRequest();
            ParamList reqSql = new ParamList();
            reqSql.add(report);
            executeSql(actionEvent, reqSql);
        }
        return new ResponseEvent(actionEvent, row, 200, "");
    }

    /**
     * Code: 261
     */
    public ResponseEvent getEquipmentStaff(ThreadState actionEvent) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(actionEvent);
        Bundle bundle = (Bundle) actionEvent.data;
        // getEquipmentStaff reads the Bundle; the group is returned with code 200.
        NamedGroup data = SqlUtils.getInstance().getEquipmentStaff(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 126
     */
    public ResponseEvent getCustomerStatus(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "cusID" is read as the customer id next to the staff id string.
        String staffId = bundle.getString("staffId");
        String customerId = bundle.getString("cusID");
        CustomerListResponse item = SqlUtils.getInstance().getCustomerProgramList(staffId, customerId);
        return new ResponseEvent(threadState, item, 200, "");
    }

    /**
     * Code: 259
     */
    public ResponseEvent updateFeedbackStatus(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        String id = bundle.getString("feedBackId");
        String status = bundle.getString("feedBackStatus");
        String date = bundle.getString("done_date");

        // Only exactly 1 counts as success; 0, -1 or several rows all take the error branch.
        long insertFeedbackLocalResult = SqlUtils.getInstance().updateFeedbackStatus(id, status, date);

        if (insertFeedbackLocalResult == 1) {
            // A new Feedback is created only to build the update request from the three values.
            SqlRequest report = new Feedback().toUpdateStatusRequest(id, status, date);
            ParamList reqSql = new ParamList();
            reqSql.add(report);
            executeSql(threadState, reqSql);

            modelEvent.setCode(200);
        } else {
            modelEvent.setCode(201);
            modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
            modelEvent.setSuccess(false);

            AppLogger2.logWarn("method requestUpdateFeedbackStatusOfGSNPP error: ", "save note to db local incorrect", 2); //$NON-NLS-1$
        }
        // In both branches the data is the local result as a string, e.g. "1" on success or "0"
        // when no row changed.
        modelEvent.setData(String.valueOf(insertFeedbackLocalResult));
        return modelEvent;
    }

    /**
     * Code: 117
     */
    public ResponseEvent getVisitPlan(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // shopId must be a numeric string; "page" becomes orderValue and "sysCalUnApproved"
        // orderBy, both 0 when missing.
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        String staffOwnerType = bundle.getString("staffOwnerId");
        String strAction = bundle.getString("line");
        String strStatus = bundle.getString("staffId");
        int orderValue = bundle.getInt("page");
        int orderBy = bundle.getInt("sysCalUnApproved");
        String customerInfo = bundle.getString("lstStaffId");
        SortState sort = (SortState) bundle.getSerializable("sortData");
        CustomerList response = SqlUtils.getInstance().getSaleOrderItems(shopId, staffOwnerType, strAction, strStatus, orderValue, orderBy, customerInfo, sort);
        return new ResponseEvent(threadState, response, 200, "");
    }

    /**
     * Code: 399
     */
    public ResponseEvent saveInventoryDevice(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        InventoryDeviceList listInventoryDevice = (InventoryDeviceList) bundle.getSerializable("listInventoryDevice");

        try {
            // insertInventoryDevices reads the list from the Bundle; the copy read above is what
            // builds the server statements.
            long isInTransaction = SqlUtils.getInstance().insertInventoryDevices(bundle);
            if (isInTransaction > 0) {
                // update main db
                ParamList mParamList = new ParamList();
                // One insert statement per device row, in list order; an empty list after a
                // positive local result posts an empty SQL list.
                for (EquipStatisticRecordDetail item : listInventoryDevice.items) {
                    mParamList.add(item.toInsertRequest());
                }

                String logId = DialogUtils.generateLogId();
                threadState.logId = logId;

                Vector<String> paramValueVector = new Vector<>();
                paramValueVector.add("listSql");
                paramValueVector.add(mParamList.toString());
                paramValueVector.add("md5Data");
                paramValueVector.add(StringUtils.md5(mParamList.toString()));
                paramValueVector.add("logId");
                paramValueVector.add(logId);
                paramValueVector.add("IMEI");
                paramValueVector.add(GlobalInfo.getInstance().getAndroidId());

                postLoggedRequest("queryController/executeSql", paramValueVector, threadState);

                modelEvent.setData(isInTransaction);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 318
     */
    public ResponseEvent getStaffOverview(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId is an int, 0 when absent; shopId stays a string.
        int staffId = bundle.getInt("staffId");
        String shopId = bundle.getString("shopId");
        ShopPage data = SqlUtils.getInstance().getStaffOverview(staffId, shopId);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 620
     */
    public ResponseEvent saveDeliveryContract(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        DeliveryContractInfo deliveryContractInfo = (DeliveryContractInfo) bundle.getSerializable("deliveryContractInfo");

        try {
            // The form history row is built here rather than passed in: it points at the
            // contract's delivery record with recordType 0 and recordStatus 2, stamped with the
            // current user's code and id.
            EquipFormHistory equipFormHistory = new EquipFormHistory();
            equipFormHistory.recordId = deliveryContractInfo.equipDeliveryRecordId;
            equipFormHistory.recordType = 0;
            equipFormHistory.recordStatus = 2;
            // createDate and actDate come from two separate calls, so they can differ by the time
            // between them.
            equipFormHistory.createDate = DateUtils.getCurrentDateTime();
            equipFormHistory.actDate = DateUtils.getCurrentDateTime();
            equipFormHistory.createUser = GlobalInfo.getInstance().getProfile().getUserData().getStaffCode();
            equipFormHistory.staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
            equipFormHistory.remarks = deliveryContractInfo.note;

            // updateEquipForm writes the contract and the history locally; only true sends the
            // contract update followed by the history insert.
            boolean isInTransaction = SqlUtils.getInstance().updateEquipForm(deliveryContractInfo, equipFormHistory);

            if (isInTransaction) {
                // update main db
                ParamList mParamList = new ParamList();
                mParamList.add(deliveryContractInfo.toUpdateRequest());
                mParamList.add(equipFormHistory.toEquipFormHistoryInsert(equipFormHistory));

                String logId = DialogUtils.generateLogId();
                threadState.logId = logId;

                Vector<String> paramValueVector = new Vector<>();
                paramValueVector.add("listSql");
                paramValueVector.add(mParamList.toString());
                paramValueVector.add("md5Data");
                paramValueVector.add(StringUtils.md5(mParamList.toString()));
                paramValueVector.add("logId");
                paramValueVector.add(logId);
                paramValueVector.add("IMEI");
                paramValueVector.add(GlobalInfo.getInstance().getAndroidId());

                postLoggedRequest("queryController/executeSql", paramValueVector, threadState);

                modelEvent.setData(isInTransaction);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(isInTransaction);
                modelEvent.setCode(201);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 702
     */
    public ResponseEvent getFeedbackList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Runs the same query as getDailyDashboard under code 704.
        DashboardSummary listResult = SqlUtils.getInstance().getDailyReport(bundle);
        return new ResponseEvent(threadState, listResult, 200, "");
    }

    /**
     * Code: 703
     */
    public ResponseEvent getFeedbackSummary(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Runs the same query as getMonthlyDashboard under code 705.
        DashboardSummary listResult = SqlUtils.getInstance().getMonthlyReport(bundle);
        return new ResponseEvent(threadState, listResult, 200, "");
    }

    /**
     * Code: 608
     */
    public ResponseEvent getDisplayByType(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getDisplayByType reads its keys from the Bundle; the response is returned unchanged.
        ImageListResponse result = SqlUtils.getInstance().getDisplayByType(bundle);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 611
     */
    public ResponseEvent saveCustomerList(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The local update's row count decides: above 0 sends one audit update per customer,
        // otherwise 201 with nothing sent.
        if (SqlUtils.getInstance().updateCustomerListItems(bundle) > 0) {
            ArrayList<CustomerListItem> customerList = (ArrayList<CustomerListItem>) bundle.getSerializable("CustomerListItem");
            // update main db
            ParamList reqSql = new ParamList();
            for (CustomerListItem item : customerList) {
                // Every customer gets the same "state" and "action" values before its audit update
                // is built, e.g. state 1 and action 2 on all rows; missing keys give 0.
                item.customer.setStatus(bundle.getInt("state"));
                item.customer.setActionStep(bundle.getInt("action"));
                reqSql.add(item.customer.toUpdateAuditRequest());
            }
            executeSql(actionEvent, reqSql);
            // The reply's data is the request Bundle itself, in both branches.
            return new ResponseEvent(actionEvent, bundle, 200, "");
        } else {
            return new ResponseEvent(actionEvent, bundle, 201, "");
        }
    }

    /**
     * Code: 119
     */
    public ResponseEvent getAttendanceRecord(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getAttendanceRecord reads the Bundle; the list is returned with code 200.
        DisplayProgramList data = SqlUtils.getInstance().getAttendanceRecord(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    public ResponseEvent getCustomerProperties(ThreadState actionEvent) {
        Bundle bundle = (Bundle) actionEvent.data;
        // "staffId" is read as the object id for findRecordById, 0 when absent.
        int intObjectID = bundle.getInt("staffId");
        CustomerProperties data = SqlUtils.getInstance().findRecordById(intObjectID);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 160
     */
    public ResponseEvent saveData(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        ProblemItem data = (ProblemItem) bundle.getSerializable("data");
        // -1 from insertRecordT is failure; any other value sends the record's insert.
        long row = SqlUtils.getInstance().insertRecordT(data);
        if (row != -1) {
            // insert main DB
            SqlRequest report = data.toSqlRequest(data);
            ParamList reqSql = new ParamList();
            reqSql.add(report);
            executeSql(threadState, reqSql);
            modelEvent.setCode(200);
        } else {
            modelEvent.setCode(201);
            modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        // The input record is the reply's data in both branches.
        modelEvent.setData(data);
        return modelEvent;
    }

    /**
     * Code: 409
     */
    public ResponseEvent getEquipStatisticList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The header definitions come from getListDefineHeaderTable with the Bundle.
        List<EquipStatisticRecordDetail> listFormType = SqlUtils.getInstance().getListDefineHeaderTable(bundle);
        return new ResponseEvent(threadState, listFormType, 200, "");
    }

    /**
     * Code: 150
     */
    public ResponseEvent updateReviews(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;

        // staff info
        String shopId = bundle.getString("shopId");
        String staffOwnerId = bundle.getString("staffOwnerId");
        String staffId = bundle.getString("staffId");
        ReportFilter data = (ReportFilter) bundle.getSerializable("ReviewsStaffInfo");

        // updateFeedbackIds returns the review object with its ids filled in; that returned object
        // replaces the one read from the Bundle for every later step.
        data = SqlUtils.getInstance().updateFeedbackIds(shopId, staffOwnerId, staffId, data);

        // countSuccess is the number of rows written locally; 0 or less ends with 201 and nothing
        // posted.
        int countSuccess = SqlUtils.getInstance().insertOrUpdateReviewStaff(data);
        if (countSuccess > 0) {
            // insert update to SQL
            ParamList selectSQL = data.toSelection();

            String logId = DialogUtils.generateLogId();
            // The count goes into tag; onRequest copies tag into the event data when the server
            // answers, and this reply returns it too.
            threadState.tag = countSuccess;
            threadState.logId = logId;

            Vector paramValueVector = new Vector<>();
            paramValueVector.add("listSql");
            // listSql is given the ParamList object itself rather than its text, while md5Data
            // still hashes the text.
            paramValueVector.add(selectSQL);
            paramValueVector.add("md5Data");
            paramValueVector.add(StringUtils.md5(selectSQL.toString()));
            paramValueVector.add("logId");
            paramValueVector.add(logId);
            paramValueVector.add("IMEI");
            paramValueVector.add(GlobalInfo.getInstance().getAndroidId());

            postLoggedRequest("queryController/executeSql", paramValueVector, threadState);

            // The message parameters below are built but not sent
            if (data.selectedStaff.type == 0 && data.products.size() > 0) {
                String guiLogId = DialogUtils.generateLogId();
                Vector listInsertParamGui = new Vector<>();
                listInsertParamGui.add("shopId");
                listInsertParamGui.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
                listInsertParamGui.add("staffId");
                listInsertParamGui.add(Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
                listInsertParamGui.add("lstStaffId");
                listInsertParamGui.add(staffId);
                listInsertParamGui.add(StringUtils.getString(R.string.TEXT_FEEDBACK_TITLE));
                listInsertParamGui.add(StringUtils.getString(R.string.TEXT_FEEDBACK_TITLE_CONTENT));
                listInsertParamGui.add("content");
                String staffName = data.selectedStaff.staff.getUpdateUser();
                StringBuilder tmpGSComment = new StringBuilder();
                for (ReportProduct itemTmp : data.products) {
                    tmpGSComment.append(itemTmp.feedback.getContent());
                    tmpGSComment.append("; ");
                }
                listInsertParamGui.add(staffName + ": " + tmpGSComment.toString());
            }
            // For each staff review of type 0 a new log id is generated and a parameter vector is
            // built, but the vector is never sent. The request state keeps the log id posted
            // above.
            for (FeedbackChange cData : data.staffs) {
                if (cData.type == 0) {
                    String guiLogId = DialogUtils.generateLogId();
                    Vector listInsertParamGui = new Vector<>();
                    listInsertParamGui.add("shopId");
                    listInsertParamGui.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
                    listInsertParamGui.add("staffId");
                    listInsertParamGui.add(Integer.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
                    listInsertParamGui.add("lstStaffId");
                    listInsertParamGui.add(staffId);
                    listInsertParamGui.add(StringUtils.getString(R.string.TEXT_FEEDBACK_TITLE));
                    listInsertParamGui.add(StringUtils.getString(R.string.TEXT_FEEDBACK_TITLE_CONTENT));
                    listInsertParamGui.add("content");
                    listInsertParamGui.add(cData.staff.getUpdateUser() + ": " + cData.staff.getContent());
                }
            }

            modelEvent.setCode(200);
            modelEvent.setData(threadState.tag);

        } else {
            modelEvent.setCode(201);
            modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
            modelEvent.setSuccess(false);
            AppLogger2.logWarn("method updateReviewsToDBAndServer error: ", "sql save review info to db local incorrect", 2);
        }
        return modelEvent;
    }

    /**
     * Code: 155
     */
    public ResponseEvent getProblemListData(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The progress list comes first; the status groups are added to it afterwards only on
        // request.
        ProblemListData data = SqlUtils.getInstance().getProgressRecords(bundle);
        // the screen's staff and problem type filters, when it asks for them
        if (bundle.getBoolean("check_request_combobox")) {
            data.statusGroups = SqlUtils.getInstance().getStatusGroups(bundle);
        }
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 302
     */
    public ResponseEvent getCustomerDisplayProgress(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getCustomerDisplayProgress reads the Bundle; its result goes straight into the reply.
        return new ResponseEvent(actionEvent, SqlUtils.getInstance().getCustomerDisplayProgress(bundle), 200, "");
    }

    /**
     * Code: 125, 301
     */
    public ResponseEvent getDisplayAccumulator(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // Both 125 and 301 arrive here: 125 returns the programme sale detail and 301 falls
        // through to getSaleTypeInfo.
        if (actionEvent.requestCode == 125) {
            // the programme's sale detail screen reads its customers as a SaleReportData
            return new ResponseEvent(actionEvent, SqlUtils.getInstance().getProgramSaleDetail(bundle), 200, "");
        }
        DisplayAccumulator data = SqlUtils.getInstance().getSaleTypeInfo(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 642
     */
    public ResponseEvent saveTrainingCustomer(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);

        Bundle bundle = (Bundle) threadState.data;
        try {
            TrainingCustomer trainingCustomer = (TrainingCustomer) bundle.getSerializable("trainingCustomer");

            // insert local DB
            long insertTrainingCustomerResult = SqlUtils.getInstance().saveTrainingCustomer(trainingCustomer);

            // Results for the current num are saved whether or not the customer insert succeeded.
            RateConfig insertTrainingRateListItem = SqlUtils.getInstance().saveTrainingResults(trainingCustomer, trainingCustomer.num);
            RateConfig insertTrainingRateListItemOld = null;
            int originalNum = trainingCustomer.originalNum;
            // When the record moved from an earlier num (originalNum above 0 and different),
            // results are saved for that num too, e.g. originalNum 2 and num 3 saves for both 3
            // and 2; originalNum 0 skips it.
            if (originalNum > 0 && originalNum != trainingCustomer.num) {
                insertTrainingRateListItemOld = SqlUtils.getInstance().saveTrainingResults(trainingCustomer, trainingCustomer.originalNum);
            }

            if (insertTrainingCustomerResult > 0) {
                // update main DB
                ParamList reqSql = trainingCustomer.buildInsertListWithParent();
                // Only a config with a positive count adds its inserts, after the customer's own
                // statements; the older num's inserts come last.
                if (insertTrainingRateListItem != null && insertTrainingRateListItem.count > 0) {
                    insertTrainingRateListItem.appendInserts(reqSql);
                }
                if (insertTrainingRateListItemOld != null && insertTrainingRateListItemOld.count > 0) {
                    insertTrainingRateListItemOld.appendInserts(reqSql);
                }
                executeSql(threadState, reqSql);

                modelEvent.setData(insertTrainingCustomerResult);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(insertTrainingCustomerResult);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 344
     */
    public ResponseEvent getCustomerPage(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The name is passed before the code although the code is read first, and null fills the
        // fourth argument; the int keys default to 0.
        int id = bundle.getInt("staffId");
        String searchKey = bundle.getString("cusCode");
        String cusName = bundle.getString("cusName");
        int page = bundle.getInt("page");
        String line = bundle.getString("line");
        int getTotalPage = bundle.getInt("getTotalPage");

        CustomerListData response = SqlUtils.getInstance().getRecordByParams(id, cusName, searchKey, null, line, page, getTotalPage);
        return new ResponseEvent(threadState, response, 200, "");
    }

    /**
     * Code: 293
     */
    public ResponseEvent getImageListData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Both 293 and 454 reach this handler; getStaffAlbums reads the Bundle.
        ImageListData data = SqlUtils.getInstance().getStaffAlbums(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 123
     */
    public ResponseEvent getSalesFocusReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReportData reads its keys from the Bundle; the report is returned with code 200.
        SalesFocusReport data = SqlUtils.getInstance().getReportData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 648
     */
    public ResponseEvent saveTrainingRate(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);

        Bundle bundle = (Bundle) threadState.data;
        try {
            TrainingRate trainingRate = (TrainingRate) bundle.getSerializable("trainingRate");
            // -1 stays when there are no own results, so then only the parent config can make the
            // save succeed.
            long insertRateResult = -1;
            List<RateResult> results = trainingRate.ownResults;
            if (results != null && !results.isEmpty()) {
                insertRateResult = SqlUtils.getInstance().saveTrainingRate(trainingRate);
            }
            // saveRateConfig runs even when parentRate is null; the check below then treats the
            // save as failed unless the rate itself was saved.
            long insertConfigResult = SqlUtils.getInstance().saveRateConfig(trainingRate.parentRate);
            // Fails only when the rate was not saved and the config was not saved or is absent;
            // e.g. no results but a config saved with 1 still sends the config inserts alone.
            if (insertRateResult <= 0 && (insertConfigResult <= 0 || trainingRate.parentRate == null)) {
                modelEvent.setData(insertRateResult);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            } else {
                ParamList reqSql;
                if (insertRateResult > 0) {
                    // A saved rate adds its own and its parent's statements; the config's inserts,
                    // when saved, are appended after them.
                    reqSql = trainingRate.buildInsertListWithParent();
                } else {
                    reqSql = new ParamList();
                }
                if (insertConfigResult > 0) {
                    RateConfig rateConfig = trainingRate.parentRate;
                    if (rateConfig != null) {
                        rateConfig.appendInserts(reqSql);
                    }
                }
                executeSql(threadState, reqSql);
                // The data is the rate result, so it is -1 when only the config was saved.
                modelEvent.setData(insertRateResult);
                modelEvent.setCode(200);
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 251
     */
    public ResponseEvent getStaffProperties(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // staffId is an int, 0 when absent; getStaffProperties takes it with the shop id string.
        int intObjectID = bundle.getInt("staffId");
        String shopId = bundle.getString("shopId");
        CustomerProperties data = SqlUtils.getInstance().getStaffProperties(intObjectID, shopId);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 146
     */
    public ResponseEvent getSupervisorTrainingDays(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // The same two keys as getStaffProperties feed getSupervisorTrainingDays.
        CustomerProperties data = SqlUtils.getInstance().getSupervisorTrainingDays(bundle.getInt("staffId"),
                bundle.getString("shopId"));
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 276
     */
    public ResponseEvent getProgressReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // fetchProgressRecord reads the Bundle; the report is returned as is.
        ProgressReport data = SqlUtils.getInstance().fetchProgressRecord(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 122
     */
    public ResponseEvent getProgressData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getInfoByBundle picks its own keys; the data is passed back with code 200.
        ProgressData data = SqlUtils.getInstance().getInfoByBundle(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 144
     */
    public ResponseEvent getStaffTrain(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffTrainId is a long, shopId and staffId ints, each 0 when absent; the date stays a
        // string.
        long staffTrainId = bundle.getLong("staffTrainId");
        int shopId = bundle.getInt("shopId");
        int staffId = bundle.getInt("staffId");
        String staffTrainDate = bundle.getString("staffTrainDate");
        StaffTrainResult data = SqlUtils.getInstance().getStaffTrainResult(staffTrainId, shopId, staffId, staffTrainDate);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 662
     */
    public Object getAsoProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Declared to return Object like getCustomerDto; it always builds a ResponseEvent.
        ArrayList<AsoProduct> data = SqlUtils.getInstance().getProductsByBundle(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 502
     */
    public ResponseEvent getKpiReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getSyncInfo reads the Bundle; the KPI report is returned with code 200.
        KpiReport data = SqlUtils.getInstance().getSyncInfo(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    @Override
    public void onRequest(HttpMessage message) {
        // The ThreadState sent with the request comes back as the message tag, so logId, tag and
        // requestCode are the values the handler set.
        ThreadState requestState = (ThreadState) message.getTag();
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.setBody(message.getBody());
        modelEvent.setStatusCode(message.getStatusCode());
        // The message is cast to Response to read its request URL; a message of another type would
        // throw ClassCastException here.
        modelEvent.setUrl(((Response) message).getRequest().getUrl());
        modelEvent.attachRequest(requestState);
        // An empty body ends at once with code 201 through handleResponse, and updateLog is not
        // called.
        if (StringUtils.isEmpty(message.getBody())) {
            modelEvent.setCode(201);
            ScreenNavigator.getInstance().handleResponse(modelEvent);
            return;
        }

        // Response code 244 takes the second branch; every other code parses errorCode and updates
        // the log.
        if (message.getResponseCode() != 244) {
            int resultCode = 201;
            // resultCode starts at 201, so a body that fails to parse still reaches the finally
            // block with 201 and marks the log "1".
            try {
                SqlRequest json = new SqlRequest(message.getBody());
                SqlRequest result = json.getObject("result");
                resultCode = result.getInt("errorCode");
                modelEvent.setCode(resultCode);
                // The data becomes the request's tag, e.g. the saved row count that updateReviews
                // put there.
                modelEvent.setData(requestState.tag);
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
            } finally {
                // The log status follows errorCode: 200 gives "2" and forces the event code to
                // 200, 244 gives "4", anything else gives "1".
                if (resultCode == 200) {
                    updateLog(requestState, "2");
                    modelEvent.setCode(200);
                } else if (resultCode == 244) {
                    updateLog(requestState, "4");
                } else {
                    updateLog(requestState, "1");
                }
            }

        } else {
            // In this branch errorCode 200 goes to onResponse, other codes go to handleResponse
            // with the server's errorMessage, and a parse failure goes to SaleActionHandler with
            // 201.
            try {
                SqlRequest json = new SqlRequest(message.getBody());
                SqlRequest result = json.getObject("result");
                int resultCode = result.getInt("errorCode");
                modelEvent.setCode(resultCode);
                if (resultCode == 200) {
                    ScreenNavigator.getInstance().onResponse(modelEvent);
                } else {
                    modelEvent.setMessage(result.getString("errorMessage"));
                    ScreenNavigator.getInstance().handleResponse(modelEvent);
                }
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                modelEvent.setCode(201);
                SaleActionHandler.getInstance().handleResponse(modelEvent);
            }
        }
    }

    /**
     * Code: 305
     */
    public ResponseEvent getAlbumSearch(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getAlbumSearch reads the Bundle; the search object is returned with code 200.
        AlbumSearchRequest data = SqlUtils.getInstance().getAlbumSearch(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 498
     */
    public ResponseEvent getTrainingResultData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getTrainingResultData picks its own keys from the Bundle.
        KeyShopData data = SqlUtils.getInstance().getTrainingResultData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    @Override
    public void onResponse(Response res) {
        ThreadState requestState = (ThreadState) res.getTag();
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.setBody(res.getBody());
        modelEvent.setUrl(res.getRequest().getUrl());
        modelEvent.attachRequest(requestState);
        // Only codes that DialogUtils.isValidCode accepts and that carry a log id take the first
        // path; all others report the response label through handleResponse.
        if (DialogUtils.isValidCode(requestState.requestCode)) {
            Object logInfo = requestState.logId;
            if (logInfo != null) {
                // A log status of "-1" marks the log "0", any other status "1"; both paths then
                // report code 404 through onResponse.
                if ("-1".equals(((LogEntry) logInfo).status)) {
                    updateLog(requestState, "0");
                } else {
                    updateLog(requestState, "1");
                }
                modelEvent.setCode(404);
                ScreenNavigator.getInstance().onResponse(modelEvent);
                return;
            }
        }
        modelEvent.setCode(404);
        modelEvent.setMessage(res.getLabel());
        ScreenNavigator.getInstance().handleResponse(modelEvent);
    }

    /**
     * Code: 391
     */
    public ResponseEvent getInventoryDevices(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getInventoryDevices reads the Bundle; the device list is returned unchanged.
        InventoryDeviceList data = SqlUtils.getInstance().getInventoryDevices(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 295
     */
    public ResponseEvent getAsoReports(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The album list comes from getAsoReports with the Bundle.
        ArrayList<PhotoAlbum> data = SqlUtils.getInstance().getAsoReports(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 496
     */
    public ResponseEvent getImageStandards(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getImageStandards reads the Bundle; the record is returned with code 200.
        AttendanceRecord data = SqlUtils.getInstance().getImageStandards(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 148: the customer's albums, as both album screens that send it read them (AlbumData)
     */
    public ResponseEvent getReportSelection(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        com.jalrolix.dmscore.model.report.AlbumData data = SqlUtils.getInstance().getCustomerAlbums(bundle);
        // its programme albums and programmes, the photo distance, and visitType 1 while the customer is visited
        SqlUtils.getInstance().addProgramAlbums(data, bundle);
        com.jalrolix.dmscore.model.ActionLog visit = GlobalInfo.getInstance().getProfile().getActionLog();
        // visitType is 1 only while the profile's action log has a customer, no end time, and that
        // customer's id as a string equals "cusID"; e.g. an open visit at customer 42 with cusID
        // "42" gives 1, an ended visit 0.
        data.visitType = visit != null && visit.customer != null && StringUtils.isEmpty(visit.endTime)
                && String.valueOf(visit.customer.customerId).equals(bundle.getString("cusID")) ? 1 : 0;
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 328
     */
    public ResponseEvent getDocumentTypes(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getDocumentTypes reads the Bundle; the list is returned as is.
        ArrayList<DocumentType> data = SqlUtils.getInstance().getDocumentTypes(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 113
     */
    public ResponseEvent getCategories(ThreadState threadState) throws Exception {
        // The chained assignment stores the list on a new ProgramStaffData and in the local; only
        // the local list is returned.
        ArrayList categories = new ProgramStaffData().categories = SqlUtils.getInstance().listCategories();
        return new ResponseEvent(threadState, categories, 200, "");
    }

    public ResponseEvent getReviewStaffInfo(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReviewStaffInfo reads the Bundle; this is the data updateReviews later takes back
        // under "ReviewsStaffInfo".
        ReportFilter data = SqlUtils.getInstance().getReviewStaffInfo(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 668
     */
    public ResponseEvent getStatusGroups(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The same query getProblemListData adds when check_request_combobox is set.
        StatusGroups data = SqlUtils.getInstance().getStatusGroups(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 329
     */
    public ResponseEvent getShopParam(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getShopParam picks its own keys; the parameter is returned with code 200.
        ShopParam data = SqlUtils.getInstance().getShopParam(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 101
     */
    public ResponseEvent getDisplayProgramList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // page stays a string, displayProgramId is a long (0 when absent) and check_pggging
        // defaults to false.
        String page = bundle.getString("page");
        long displayProgramId = bundle.getLong("displayProgramId");
        String programCode = bundle.getString("programCode");
        String cusCode = bundle.getString("cusCode");
        String cusName = bundle.getString("cusName");
        int staffId = bundle.getInt("staffId");
        boolean isGetPgging = bundle.getBoolean("check_pggging", false);
        DisplayProgramList data = SqlUtils.getInstance().getDisplayProgramList(page, programCode, displayProgramId, cusCode, cusName, staffId, isGetPgging);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 124
     */
    public ResponseEvent getReportSummary(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReportSummary reads the Bundle; the data is returned unchanged.
        ProgramStaffData data = SqlUtils.getInstance().getReportSummary(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 606
     */
    public ResponseEvent getInventoryEquipmentCustomers(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        // A null result is the only failure: it is logged, success is set false and code 201 goes
        // back with null data.
        ReportSelection data = SqlUtils.getInstance().getInventoryEquipmentCustomers(bundle);
        if (data != null) {
            modelEvent.setData(data);
            modelEvent.setCode(200);
        } else {
            AppLogger2.logWarn("method getListCustomerInventoryEquipment(Danh sach khach hang dang quan ly thiet bi): ", "", 2);
            modelEvent.setSuccess(false);
            modelEvent.setData(data);
            modelEvent.setCode(201);
        }
        return modelEvent;
    }

    /**
     * Code: 405
     */
    public ResponseEvent getManageEquipmentCustomers(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        String staffId = bundle.getString("staffId");
        String shopId = bundle.getString("shopId");
        String cusCode = bundle.getString("cusCode");
        String cusName = bundle.getString("cusName");
        int page = bundle.getInt("page");
        String line = bundle.getString("line");
        String getWrongPlan = bundle.getString("getWrongPlan");
        String userId = bundle.getString("userId");
        String lstStaffId = bundle.getString("lstStaffId");
        // Only the exact string "1" turns on wrong-plan customers; null or "0" leave it off.
        boolean isGetWrongPlan = "1".equals(getWrongPlan);
        int getTotalPage = bundle.getInt("getTotalPage");
        // The name goes before the code, null fills the sixth argument, and page and getTotalPage
        // are 0 when absent.
        ReportSelection data = SqlUtils.getInstance().getManageEquipmentCustomers(userId, staffId, shopId, cusName, cusCode, null, line, isGetWrongPlan, page, lstStaffId, getTotalPage);
        if (data != null) {
            modelEvent.setData(data);
            modelEvent.setCode(200);
        } else {
            // The warning lists the filters used, so an empty result can be traced back to its
            // inputs.
            AppLogger2.logWarn("method getListCustomerManageEquipment(Danh sach khach hang dang quan ly thiet bi): ",
                    new StringBuffer().append("staffId: ").append(staffId).append("/shopId: ").append(shopId)
                            .append("/name: ").append(cusName).append("/visit_plan: ").append(line)
                            .append("/isGetWrongPlan: ").append(getWrongPlan).toString(), 2);
            modelEvent.setSuccess(false);
            modelEvent.setData(data);
            modelEvent.setCode(201);
        }
        return modelEvent;
    }

    /**
     * Code: 209
     */
    public ResponseEvent getTrainingSupervision(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffTrainId is read with getInt here, 0 when absent.
        com.jalrolix.dmscore.model.report.OrderLookup data = SqlUtils.getInstance().getTrainingSupervision(
                bundle.getInt("staffTrainId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 371
     */
    public ResponseEvent getTrainingCustomerVisits(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getCustomerVisitReport reads the Bundle; the report is returned with code 200.
        CustomerVisitReport data = SqlUtils.getInstance().getCustomerVisitReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 373
     */
    public ResponseEvent getTrainingHistory(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getTrainingHistory picks its own keys from the Bundle.
        TrainingHistoryData data = SqlUtils.getInstance().getTrainingHistory(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 388
     */
    public ResponseEvent getSupTrainingPlans(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Both 385 and 388 reach this handler.
        TrainingHistoryData data = SqlUtils.getInstance().getSupTrainingPlans(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 189
     */
    public ResponseEvent getDisplayProgramGroups(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getDisplayProgramGroups reads the Bundle; the page is returned unchanged.
        DisplayProgramPage data = SqlUtils.getInstance().getDisplayProgramGroups(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 349
     */
    public ResponseEvent getStockLock(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The stock lock is read with getStockLock; saveStockLock under code 350 writes it back.
        StockLock data = SqlUtils.getInstance().getStockLock(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 410
     */
    public ResponseEvent getReportTemplateDetail(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReportTemplateDetail reads the Bundle; the criteria are returned as is.
        KpiReportCriteria data = SqlUtils.getInstance().getReportTemplateDetail(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 414
     */
    public ResponseEvent getReportProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The product group comes from getReportProducts with the Bundle.
        com.jalrolix.dmscore.model.report.ProductGroup data = SqlUtils.getInstance().getReportProducts(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 415
     */
    public ResponseEvent getReportProductInfos(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReportProductInfos picks its keys from the Bundle.
        OrderTransfer data = SqlUtils.getInstance().getReportProductInfos(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 419
     */
    public ResponseEvent getReportTemplates(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The template list comes from getReportTemplates with code 200.
        KpiListResponse data = SqlUtils.getInstance().getReportTemplates(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 591
     */
    public ResponseEvent getCustomerMonthReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getCustomerMonthReport reads the Bundle; the report is returned unchanged.
        CustomerMonthReport data = SqlUtils.getInstance().getCustomerMonthReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 595
     */
    public ResponseEvent getPlanSummary(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getPlanSummary reads its own keys; the summary is returned with code 200.
        PlanSummary data = SqlUtils.getInstance().getPlanSummary(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 664
     */
    public ResponseEvent getCustomerSurveys(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The survey list comes from getCustomerSurveys with the Bundle.
        List<StaffDetail> data = SqlUtils.getInstance().getCustomerSurveys(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 188
     */
    public ResponseEvent getShopPromotionPage(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // page stays a string and check_pggging defaults to false when absent.
        PagedList data = SqlUtils.getInstance().getShopPromotionPage(bundle.getString("shopId"),
                bundle.getString("page"), bundle.getBoolean("check_pggging"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 249
     */
    public ResponseEvent getProgramCounts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The counts are keyed by the names the list shows for them.
        Bundle data = new Bundle();
        // The keys are resource strings, so a change of display language changes the keys the
        // caller must look up; only the promotion count is filtered by shop.
        data.putInt(StringUtils.getString(R.string.TEXT_CTKM),
                SqlUtils.getInstance().countPromotions(bundle.getString("shopId")));
        data.putInt(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB),
                SqlUtils.getInstance().countDisplayPrograms());
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 292
     */
    public ResponseEvent getNppStaffReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getNppStaffReport reads the Bundle; the staff list is returned as is.
        NppStaffList data = SqlUtils.getInstance().getNppStaffReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 314
     */
    public ResponseEvent getCustomerSaleDetails(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The sale detail list comes from getCustomerSaleDetails with the Bundle.
        CustomerSaleDetailList data = SqlUtils.getInstance().getCustomerSaleDetails(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 104
     */
    public ResponseEvent getProductDetail(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "productId" stays a string; getProductDetail's result goes straight into the reply.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getProductDetail(bundle.getString("productId")), 200, "");
    }

    /**
     * Code: 396
     */
    public ResponseEvent getInventoryRecords(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getInventoryRecords reads the Bundle; the result is returned with code 200.
        EquipInventoryResult data = SqlUtils.getInstance().getInventoryRecords(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 700
     */
    public ResponseEvent getStaffDailyDashboard(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getDailyStaffDetail reads the Bundle; the summary is returned unchanged.
        DashboardSummary data = SqlUtils.getInstance().getDailyStaffDetail(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 701
     */
    public ResponseEvent getStaffMonthlyDashboard(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The monthly staff summary comes from getMonthlyStaffDetail.
        DashboardSummary data = SqlUtils.getInstance().getMonthlyStaffDetail(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 704
     */
    public ResponseEvent getDailyDashboard(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Same query as getFeedbackList under code 702.
        DashboardSummary data = SqlUtils.getInstance().getDailyReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 705
     */
    public ResponseEvent getMonthlyDashboard(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Same query as getFeedbackSummary under code 703.
        DashboardSummary data = SqlUtils.getInstance().getMonthlyReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 245
     */
    public ResponseEvent getOrderProductFilter(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getOrderProductFilter reads the Bundle; the holder is returned as is.
        com.jalrolix.dmscore.model.report.ProductDetailHolder data = SqlUtils.getInstance().getOrderProductFilter(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 16
     */
    public ResponseEvent getOrderProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The product record comes from getOrderProducts with the Bundle.
        com.jalrolix.dmscore.model.report.AdjustmentRecord data = SqlUtils.getInstance().getOrderProducts(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 481
     */
    public ResponseEvent getProductSubCategories(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Uses the same "product cat" key, space included, as getProgramInfo.
        com.jalrolix.dmscore.model.report.ReportHeaderData data = SqlUtils.getInstance().getProductSubCategories(bundle.getString("product cat"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 418
     */
    public ResponseEvent getDynamicReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Typed as Object; whatever getKpiReportData returns is passed on unchanged.
        Object data = SqlUtils.getInstance().getKpiReportData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 413
     */
    public ResponseEvent getReportRowObjects(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getReportRowObjects reads the Bundle; its result is typed as Object.
        Object data = SqlUtils.getInstance().getReportRowObjects(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 11
     */
    public ResponseEvent getCustomerList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId and shopId are read as ints and turned into strings, so a missing key gives "0";
        // "line" goes through DateUtils.getRouteLine; getWrongPlan counts only as "1" and
        // getTotalPage only as 1.
        ReportSelection data = SqlUtils.getInstance().getRouteCustomers(
                String.valueOf(bundle.getInt("staffId")), String.valueOf(bundle.getInt("shopId")),
                DateUtils.getRouteLine(bundle.getString("line")), bundle.getString("cusName"),
                "1".equals(bundle.getString("getWrongPlan")), bundle.getInt("page"),
                bundle.getInt("getTotalPage") == 1, (SortState) bundle.getSerializable("sortData"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 79
     */
    public ResponseEvent calculateOrderPromotions(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The order arrives whole under "order"; the result is a sorted map from long keys to
        // lists of order lines.
        com.jalrolix.dmscore.model.report.SalesOrder order = (com.jalrolix.dmscore.model.report.SalesOrder) bundle.getSerializable("order");
        java.util.SortedMap<Long, ArrayList<com.jalrolix.dmscore.model.report.OrderLine>> data = SqlUtils.getInstance().calculateOrderPromotions(order);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 411
     */
    public ResponseEvent getShopSaleDays(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "shopId" is read; getSaleDayProgress returns the programme info.
        com.jalrolix.dmscore.model.report.ProgramInfo data = SqlUtils.getInstance().getSaleDayProgress(bundle.getString("shopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 197
     */
    public ResponseEvent getRegionProductPage(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getProductPage reads the Bundle; the item bundle is returned unchanged.
        com.jalrolix.dmscore.model.ItemBundle data = SqlUtils.getInstance().getProductPage(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 195
     */
    public ResponseEvent getRegionDayProgress(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go straight to getDayProgress.
        com.jalrolix.dmscore.model.report.ShopDayReport data = SqlUtils.getInstance().getDayProgress(
                bundle.getString("shopId"), bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 110
     */
    public ResponseEvent getRouteData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The route view sends the day as T2 ... CN, the sales route map as today's weekday name.
        String line = DateUtils.getRouteLine(bundle.getString("line"));
        // If "line" equals the i-th weekday name with suffix it is replaced by the i-th short
        // label, e.g. the third name maps to the third label; with no match the getRouteLine
        // result is kept.
        for (int i = 0; i < com.jalrolix.dmscore.constant.AppConstants.getWeekdayNamesWithSuffix().length; i++) {
            if (com.jalrolix.dmscore.constant.AppConstants.getWeekdayNamesWithSuffix()[i].equals(bundle.getString("line"))) {
                line = com.jalrolix.dmscore.constant.AppConstants.getShortWeekdayLabels()[i];
            }
        }
        ArrayList<Object> data = new ArrayList<Object>();
        // The route query runs with no name filter, page 0, no total page count and no sort; only
        // the wrong-plan flag comes from the Bundle.
        data.add(SqlUtils.getInstance().getRouteCustomers(bundle.getString("staffId"), bundle.getString("shopId"),
                line, null, "1".equals(bundle.getString("getWrongPlan")), 0, false, null));
        // No table keeps the staff's position track: the map gets an empty one.
        data.add(new ArrayList<com.jalrolix.dmscore.model.route.RouteItem>());
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 353
     */
    public ResponseEvent getShopPosition(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // A shop found gets shopAddress copied from street; a null shop goes back as null data
        // with code 200.
        ShopTable shop = SqlUtils.getInstance().findShopBasic(bundle.getString("shopId"));
        if (shop != null) {
            shop.shopAddress = shop.street;
        }
        return new ResponseEvent(threadState, shop, 200, "");
    }

    /**
     * Code: 142 (the role screens' start): the staff's last action of today, so that a visit in
     * progress is taken up again. threadState.data is a Vector of "staffId", id, "shopId", id.
     */
    public ResponseEvent getStaffActionLog(ThreadState threadState) throws Exception {
        Vector<?> params = (Vector<?>) threadState.data;
        // indexOf finds each key and the next element is its value; a missing key gives -1 + 1 =
        // 0, which reads the vector's first element instead.
        String staffId = String.valueOf(params.get(params.indexOf("staffId") + 1));
        String shopId = String.valueOf(params.get(params.indexOf("shopId") + 1));
        return new ResponseEvent(threadState, SqlUtils.getInstance().getLastActionLog(staffId, shopId), 200, "");
    }

    /**
     * Code: 348: the shop's lock configuration.
     */
    public ResponseEvent getShopConfig(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getShopLockByShopId is looked up by the shop id string.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getShopLockByShopId(bundle.getString("shopId")), 200, "");
    }

    /**
     * Code: 12
     */
    public ResponseEvent createOrder(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        // Here data is the SalesOrder itself, not a Bundle.
        com.jalrolix.dmscore.model.report.SalesOrder order = (com.jalrolix.dmscore.model.report.SalesOrder) threadState.data;
        try {
            // insert local DB
            ParamList reqSql = SqlUtils.getInstance().createOrder(order);
            if (reqSql != null) {
                // update main DB
                executeSql(threadState, reqSql, 3, String.valueOf(order.orderInfo.saleOrderId));
                modelEvent.setData(order);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(order);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.TEXT_SAVE_ORDER_FAILED));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 201
     */
    public ResponseEvent getRegionMonthProgress(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop id and "inheritID" strings go straight to getMonthProgress.
        com.jalrolix.dmscore.model.report.MonthProgressReport data = SqlUtils.getInstance().getMonthProgress(
                bundle.getString("shopId"), bundle.getString("inheritID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 70
     */
    public ResponseEvent getCustomerAccount(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // page defaults to "1" and numTop to "10" when absent, then both are parsed; a non-numeric
        // value throws NumberFormatException.
        Object data = SqlUtils.getInstance().getCustomerAccount(bundle.getString("cusID"),
                Integer.parseInt(bundle.getString("page", "1")), Integer.parseInt(bundle.getString("numTop", "10")));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 316
     */
    public ResponseEvent getCustomerCategorySales(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read; the category sales are typed as Object.
        Object data = SqlUtils.getInstance().getCustomerCategorySales(bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 315
     */
    public ResponseEvent getCustomerProductSales(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read; the product sales are typed as Object.
        Object data = SqlUtils.getInstance().getCustomerProductSales(bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 473
     */
    public ResponseEvent getRegionStaffShops(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go to getStaffShops unchanged.
        com.jalrolix.dmscore.model.report.VisitCusNotiResponse data = SqlUtils.getInstance().getStaffShops(
                bundle.getString("shopId"), bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 350
     */
    public ResponseEvent saveStockLock(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        StockLock stockLock = (StockLock) bundle.getSerializable("stockDTO");
        // A row of 0 or less returns 201 with that row value; only a positive row sends the
        // insert-or-update statement.
        long row = SqlUtils.getInstance().saveStockLock(stockLock);
        if (row <= 0) {
            return new ResponseEvent(threadState, row, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        listSql.add(stockLock.buildInsertOrUpdateQuery());
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, row, 200, "");
    }

    /**
     * Code: 365: whether every change of the phone has reached the server (no LOG row left to
     * send), so that the day's stock may be locked.
     */
    public ResponseEvent checkAllSent(ThreadState threadState) throws Exception {
        // True when getOpenRecordsAlt returns an empty list, false as soon as one record remains.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getOpenRecordsAlt().isEmpty(), 200, "");
    }

    /**
     * Code: 667: the customer's survey answers saved and sent.
     */
    public ResponseEvent saveSurveyAnswers(ThreadState threadState) throws Exception {
        // data is the SurveyAnswer itself; a null list is failure, otherwise each returned
        // statement is sent in the order given.
        ArrayList<com.jalrolix.dmscore.db.sql.request.SqlRequest> sqls = SqlUtils.getInstance()
                .saveSurveyAnswers((com.jalrolix.dmscore.model.report.SurveyAnswer) threadState.data);
        if (sqls == null) {
            return new ResponseEvent(threadState, null, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        for (com.jalrolix.dmscore.db.sql.request.SqlRequest sql : sqls) {
            listSql.add(sql);
        }
        executeSql(threadState, listSql);
        // Success carries null data and the save-success message rather than the empty message
        // other handlers use.
        return new ResponseEvent(threadState, null, 200, StringUtils.getString(R.string.TEXT_SAVE_SUCCESS));
    }

    /**
     * Code: 367
     */
    public ResponseEvent getSaleOrderType(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "saleOrderId" stays a string; the type string is returned as data.
        String data = SqlUtils.getInstance().getSaleOrderType(bundle.getString("saleOrderId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 56
     */
    public ResponseEvent getNoteList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getNoteList reads the Bundle; the feedback data is returned with code 200.
        com.jalrolix.dmscore.customerinfo.FeedbackData data = SqlUtils.getInstance().getNoteList(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 132: the visit's action log (GlobalBaseActivity.saveCustomerAction) is written here and
     * on the server.
     */
    public ResponseEvent saveVisitStart(ThreadState threadState) throws Exception {
        com.jalrolix.dmscore.model.ActionLog log = (com.jalrolix.dmscore.model.ActionLog) threadState.data;
        // The id is taken from the ACTION_LOG sequence before the request is built, so the local
        // row and the server statement share that id.
        log.actionLogId = new com.jalrolix.dmscore.db.dao.SequenceDao(SqlUtils.getInstance().getDatabase()).getNextId("ACTION_LOG");
        SqlRequest insert = log.toInsertRequest();
        // The same request object is inserted locally and then added to the list sent to the
        // server.
        new com.jalrolix.dmscore.db.dao.ActionLogDao(SqlUtils.getInstance().getDatabase()).insert(insert);
        ParamList listSql = new ParamList();
        listSql.add(insert);
        // The saved log is put on threadState before executeSql, so the state that travels with
        // the request carries it.
        threadState.actionLog = log;
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, log, 200, "");
    }

    /**
     * Code: 670
     */
    @SuppressWarnings("unchecked")
    public ResponseEvent updateNotesViewed(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        ArrayList<Feedback> notes = (ArrayList<Feedback>) bundle.getSerializable("data");
        // The notes shown that were not viewed yet are marked viewed here and on the server.
        ArrayList<Feedback> viewed = SqlUtils.getInstance().markNotesViewed(notes);
        // Something is sent only when at least one note changed; the data is the count, e.g. three
        // notes marked viewed give 3, none gives 0.
        if (viewed.size() > 0) {
            ParamList listSql = new ParamList();
            for (Feedback note : viewed) {
                listSql.add(note.toUpdateViewStatusRequest());
            }
            executeSql(threadState, listSql);
        }
        return new ResponseEvent(threadState, viewed.size(), 200, "");
    }

    /**
     * Code: 666
     */
    public ResponseEvent getSurveyQuestions(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Both survey ids stay strings; the questions are typed as Object.
        Object data = SqlUtils.getInstance().getSurveyQuestions(bundle.getString("INTENT_SURVEY_ID"),
                bundle.getString("INTENT_SURVEY_CUSTOMER_VERSION_ID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 674
     */
    public ResponseEvent getVanSaleStock(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // searchSaleProducts reads the Bundle; its result is typed as Object.
        Object data = SqlUtils.getInstance().searchSaleProducts(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 109
     */
    public ResponseEvent updateCustomerLocation(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Here "cusID" holds the whole Customer object, not an id.
        Customer customer = (Customer) bundle.getSerializable("cusID");
        // A row of 0 or less returns 201; only a positive row sends the customer's location
        // statement.
        int row = SqlUtils.getInstance().updateCustomerLocation(customer);
        if (row <= 0) {
            return new ResponseEvent(threadState, row, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        listSql.add(customer.toLocationRequest());
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, row, 200, "");
    }

    /**
     * Code: 438
     */
    public ResponseEvent getRegionAttendanceStaff(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go to getAttendanceStaffShops unchanged.
        com.jalrolix.dmscore.model.report.TakeAttendReport data = SqlUtils.getInstance().getAttendanceStaffShops(
                bundle.getString("shopId"), bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 440
     */
    public ResponseEvent getRegionShopStaffChoices(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go to getShopStaffChoices unchanged.
        com.jalrolix.dmscore.model.report.ShopStaffList data = SqlUtils.getInstance().getShopStaffChoices(
                bundle.getString("shopId"), bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 203
     */
    public ResponseEvent getStaffRouteCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // A staff id of 0 or less stands for every staff of the list.
        long staffId = bundle.getLong("staffId");
        // For example staffId 15 gives "15", while 0 or a missing key gives the "lstStaffId"
        // string as sent.
        String staffIds = staffId > 0 ? String.valueOf(staffId) : bundle.getString("lstStaffId");
        // The boolean argument is fixed at true; page defaults to 0 and the sort may be null.
        ReportSelection data = SqlUtils.getInstance().getStaffRouteCustomers(bundle.getString("shopId"), staffIds,
                bundle.getString("line"), bundle.getString("cusName"), bundle.getInt("page"), true,
                (SortState) bundle.getSerializable("sortData"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 277
     */
    public ResponseEvent getStaffPositions(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "staff_list" is a String array, null when absent.
        Object data = SqlUtils.getInstance().getStaffLastPositions(bundle.getStringArray("staff_list"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 639
     */
    public ResponseEvent getInactiveCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Here getTotalPage is a boolean and the page size comes from "numItemInPage"; both
        // default to false and 0.
        Object data = SqlUtils.getInstance().getInactiveCustomers(bundle.getString("shopId"), bundle.getString("cusName"),
                bundle.getInt("page"), bundle.getInt("numItemInPage"), bundle.getBoolean("getTotalPage"),
                (SortState) bundle.getSerializable("sortData"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 22
     */
    public ResponseEvent getOrderList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getOrderList reads the Bundle; the order list is returned unchanged.
        com.jalrolix.dmscore.model.report.OrderListData data = SqlUtils.getInstance().getOrderList(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 262
     */
    public ResponseEvent getRegionStaffPositions(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Shop, staff and day strings go to getStaffRoutePositions as sent.
        com.jalrolix.dmscore.model.report.RouteData data = SqlUtils.getInstance().getStaffRoutePositions(
                bundle.getString("shopId"), bundle.getString("staffId"), bundle.getString("day"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 264
     */
    public ResponseEvent getRegionStaffPlanVisits(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Shop, staff and day strings go to getStaffPlanVisits as sent.
        ShopListResponse data = SqlUtils.getInstance().getStaffPlanVisits(bundle.getString("shopId"),
                bundle.getString("staffId"), bundle.getString("day"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 499
     */
    public ResponseEvent getKeyShopDetail(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "promotionId" is passed as the key shop id string to getKeyShopDetail.
        com.jalrolix.dmscore.model.DataRecord data = SqlUtils.getInstance().getKeyShopDetail(bundle.getString("promotionId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 504
     */
    public ResponseEvent isKeyShopCustomer(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The answer is a Boolean; it could be null if getKeyShopCustomer returned null.
        Boolean data = SqlUtils.getInstance().isKeyShopCustomer(bundle.getString("shopId"), bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 205
     */
    public ResponseEvent getRegionShopSupervisors(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go to getShopSupervisors unchanged.
        GsnppContainer data = SqlUtils.getInstance().getShopSupervisors(bundle.getString("shopId"),
                bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 206
     */
    public ResponseEvent getRegionStaffDayProgress(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // This handler reads "staffOwnerId", not "staffId", for the staff argument.
        com.jalrolix.dmscore.model.report.ShopDayReport data = SqlUtils.getInstance().getStaffDayProgress(
                bundle.getString("shopId"), bundle.getString("staffOwnerId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 661
     */
    public ResponseEvent getShopInfoList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The "shopId" string is passed as the id list findShopsByIds searches.
        ArrayList<ShopTable> data = SqlUtils.getInstance().findShopsByIds(bundle.getString("shopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 102
     */
    public ResponseEvent getOrderPriorities(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "priorityCode" goes to getOrderPriorities; the result is a list of lists.
        ArrayList<ArrayList<?>> data = SqlUtils.getInstance().getOrderPriorities(bundle.getString("priorityCode"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 346
     */
    public ResponseEvent returnOrder(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;
        com.jalrolix.dmscore.model.report.OrderItem order = (com.jalrolix.dmscore.model.report.OrderItem) bundle.getSerializable("order");
        try {
            // update local DB
            ParamList reqSql = SqlUtils.getInstance().returnOrder(order.saleOrder);
            if (reqSql != null) {
                // update main DB
                executeSql(threadState, reqSql);
                // The whole OrderItem is the data on success; failures carry no data.
                modelEvent.setData(order);
                modelEvent.setCode(200);
            } else {
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.TEXT_RETURN_ORDER_FAILED));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 663
     */
    public ResponseEvent getCustomerInventoryPrograms(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getCustomerInventoryPrograms reads the Bundle; these are the programmes whose ids later
        // go to getRemainProducts as "listInventoryId".
        ArrayList<com.jalrolix.dmscore.model.InventoryItem> data = SqlUtils.getInstance().getCustomerInventoryPrograms(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 213
     */
    public ResponseEvent getRegionStaffMonthProgress(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // This handler reads "staffOwnerId" for the staff argument.
        com.jalrolix.dmscore.model.report.MonthProgressReport data = SqlUtils.getInstance().getStaffMonthProgress(
                bundle.getString("shopId"), bundle.getString("staffOwnerId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 241
     */
    public ResponseEvent getDaySaleStatistics(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getDaySaleStatistics reads the Bundle; the record is returned with code 200.
        com.jalrolix.dmscore.model.report.EnrollmentRecord data = SqlUtils.getInstance().getDaySaleStatistics(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 242, 281
     */
    public ResponseEvent getDaySaleItems(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Both 242 and 281 arrive here; the flag passed is true only for 281.
        ArrayList<com.jalrolix.dmscore.model.report.CustomerProductItem> data = SqlUtils.getInstance()
                .getDaySales(bundle, threadState.requestCode == 281);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 246
     */
    public ResponseEvent getIndustryList(ThreadState threadState) throws Exception {
        // The same category query that getCategories and getProgramInfo use.
        ArrayList<String> data = SqlUtils.getInstance().listCategories();
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 233
     */
    public ResponseEvent getRegionProgramCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The programme id stays a string; staffId and page are ints, 0 when absent.
        com.jalrolix.dmscore.model.report.ProgramDetailResponse data = SqlUtils.getInstance().getProgramCustomers(
                bundle.getString("displayProgramId"), bundle.getInt("staffId"), bundle.getInt("page"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 270
     */
    public ResponseEvent getFocusProductReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getFocusProductReport reads the Bundle; the comparison data is returned unchanged.
        com.jalrolix.dmscore.model.report.ComparisonData data = SqlUtils.getInstance().getFocusProductReport(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 630
     */
    public ResponseEvent getTopProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read; the top products are a list of inventory items.
        ArrayList<com.jalrolix.dmscore.model.report.InventoryItem> data = SqlUtils.getInstance().getTopProducts(bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 40
     */
    public ResponseEvent getPromotionDetails(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getPromotionsFromBundle reads its own keys; the programme list is returned as is.
        ArrayList<com.jalrolix.dmscore.model.PromotionProgram> data = SqlUtils.getInstance().getPromotionsFromBundle(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 380
     */
    public ResponseEvent getRegionTrainingIssues(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The plan id is a long and page an int, both 0 when absent; getTotalPage defaults to
        // false.
        com.jalrolix.dmscore.model.report.VisitListData data = SqlUtils.getInstance().getTrainingIssues(
                bundle.getLong("supTrainingPlanId"), bundle.getInt("page"), bundle.getBoolean("getTotalPage"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 381
     */
    public ResponseEvent addRegionTrainingIssue(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        com.jalrolix.dmscore.training.entity.TrainingIssue issue =
                (com.jalrolix.dmscore.training.entity.TrainingIssue) bundle.getSerializable("feedbackdto");
        // addTrainingIssue stores the issue and returns the statements, or null, which
        // sendTrainingChange turns into 201.
        ParamList listSql = SqlUtils.getInstance().addTrainingIssue(issue);
        return sendTrainingChange(threadState, listSql);
    }

    /**
     * Codes: 382, 383, 384
     */
    public ResponseEvent changeRegionTraining(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The same key holds a TrainingPlan for 384 and a TrainingIssue for 382 and 383; an object
        // of the other type would throw ClassCastException at the cast.
        Object item = bundle.getSerializable("tbhv gsnpp trainig plan item");
        SqlRequest change;
        // 384 builds the plan's send request, 382 the issue's delete and any other code, in
        // practice 383, the issue's update.
        if (threadState.requestCode == 384) {
            change = ((com.jalrolix.dmscore.training.entity.TrainingPlan) item).buildSendRequest();
        } else if (threadState.requestCode == 382) {
            change = ((com.jalrolix.dmscore.training.entity.TrainingIssue) item).buildDeleteRequest();
        } else {
            change = ((com.jalrolix.dmscore.training.entity.TrainingIssue) item).buildUpdateRequest();
        }
        // The single statement goes through applyTrainingChange, whose returned list, or null,
        // decides the reply.
        return sendTrainingChange(threadState, SqlUtils.getInstance().applyTrainingChange(change));
    }

    /** Sends the statements stored here to the server; an error when nothing was stored. */
    private ResponseEvent sendTrainingChange(ThreadState threadState, ParamList listSql) {
        // A null list replies 201 with nothing sent; otherwise the data is the number of
        // statements sent, e.g. 4.
        if (listSql == null) {
            return new ResponseEvent(threadState, null, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, listSql.size(), 200, "");
    }

    /**
     * Code: 255: the regional head's requirement (TbhvAddRequirementFragment): the feedback, a
     * staff row for each chosen staff and, when a customer was chosen, its customer row, each with
     * the next local id, written here and on the server.
     */
    public ResponseEvent saveRequirement(ThreadState threadState) throws Exception {
        Feedback feedback = (Feedback) threadState.data;
        com.jalrolix.dmscore.db.dao.SequenceDao sequence =
                new com.jalrolix.dmscore.db.dao.SequenceDao(SqlUtils.getInstance().getDatabase());
        // The feedback takes the next FEEDBACK id first, so each staff row can point at it.
        feedback.setFeedbackId(sequence.getNextId("FEEDBACK"));
        ArrayList<FeedbackStaff> staffs = new ArrayList<>();
        ArrayList<FeedbackStaffCustomer> customers = new ArrayList<>();
        // One staff row per chosen staff id, each with its own FEEDBACK_STAFF id and the
        // feedback's creator and date; e.g. staff 5 and 8 give two rows.
        for (Integer staffId : feedback.getStaffIds()) {
            FeedbackStaff staff = new FeedbackStaff();
            staff.feedbackStaffId = sequence.getNextId("FEEDBACK_STAFF");
            staff.feedbackId = feedback.getFeedbackId();
            staff.staffId = staffId;
            staff.createUserId = String.valueOf(feedback.getCreateUserId());
            staff.createDate = feedback.getCreateDate();
            staffs.add(staff);
            // With a customer chosen, each staff row gets a customer row linked to it, so two
            // staff give two customer rows; the customer id string must parse as a long.
            if (!StringUtils.isNullOrEmpty(feedback.getCustomerId())) {
                FeedbackStaffCustomer customer = new FeedbackStaffCustomer();
                customer.feedbackStaffCustomerId = sequence.getNextId("FEEDBACK_STAFF_CUSTOMER");
                customer.feedbackStaffId = staff.feedbackStaffId;
                customer.staffId = staffId;
                customer.customerId = Long.parseLong(feedback.getCustomerId());
                customer.createUserId = staff.createUserId;
                customer.createDate = staff.createDate;
                customers.add(customer);
            }
        }
        // No media is saved with a requirement: an empty list is passed for it.
        if (!SqlUtils.getInstance().saveFeedbackAndMediaInTransaction(feedback, staffs, customers,
                new ArrayList<com.jalrolix.dmscore.model.PhotoUploadRequest>())) {
            return new ResponseEvent(threadState, null, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        // Server order: the feedback first, then its staff rows, then the staff-customer rows.
        listSql.add(feedback.toInsertRequestWithRemind(feedback.getRemindDate()));
        for (FeedbackStaff staff : staffs) {
            listSql.add(staff.buildInsertQuery());
        }
        for (FeedbackStaffCustomer customer : customers) {
            listSql.add(customer.toInsertRequest());
        }
        return sendTrainingChange(threadState, listSql);
    }

    /**
     * Code: 212: a problem the regional head gave (ProblemInfo) changed: its staff rows' result
     * and updates, or deleted (mode 9), here and on the server.
     */
    public ResponseEvent updateRegionProblem(ThreadState threadState) throws Exception {
        // Mode 9 asks for a delete, any other mode an update; the problem object itself is the
        // request data.
        return sendTrainingChange(threadState, SqlUtils.getInstance().updateRegionProblem(
                (com.jalrolix.dmscore.model.report.ProblemInfo) threadState.data, threadState.mode == 9));
    }

    /**
     * Code: 254
     */
    public ResponseEvent getRegionRequirementChoices(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "staffId" is read; the choices come from getRequirementChoices.
        com.jalrolix.dmscore.model.report.StaffListResponse data = SqlUtils.getInstance().getRequirementChoices(
                bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 634
     */
    public ResponseEvent getFeedbackReceivers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "staffId" is read; the receivers are returned as an inventory report object.
        com.jalrolix.dmscore.model.report.InventoryReport data = SqlUtils.getInstance().getFeedbackReceivers(bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 601
     */
    public ResponseEvent getCustomerEquipmentPhotos(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getCustomerEquipmentPhotos reads the Bundle; the photo response is returned unchanged.
        com.jalrolix.dmscore.model.report.ImageListResponse data = SqlUtils.getInstance().getCustomerEquipmentPhotos(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 603
     */
    public ResponseEvent getEquipmentsWithoutPhoto(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getEquipmentsWithoutPhoto reads the Bundle; the equipment list is returned as is.
        ArrayList<com.jalrolix.dmscore.model.Equipment> data = SqlUtils.getInstance().getEquipmentsWithoutPhoto(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 333
     */
    public ResponseEvent getVisitedCustomerPage(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId is read as an int and turned into a string ("0" when absent); getTotalPage
        // counts only as 1.
        ShopPage data = SqlUtils.getInstance().getVisitedCustomerPage(String.valueOf(bundle.getInt("staffId")),
                bundle.getString("shopId"), bundle.getInt("page"), bundle.getInt("getTotalPage") == 1);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 474
     */
    public ResponseEvent getRegionStaffAttendance(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The shop and staff id strings go to getStaffAttendance unchanged.
        AttendanceResponse data = SqlUtils.getInstance().getStaffAttendance(bundle.getString("shopId"),
                bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 654
     */
    public ResponseEvent getKeyShopSamples(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getKeyShopSamples reads the Bundle; the stock object is returned with code 200.
        com.jalrolix.dmscore.model.report.ProductStock data = SqlUtils.getInstance().getKeyShopSamples(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 279: the feedback types the notes screen filters by (those the user can post).
     */
    public ResponseEvent getNoteTypes(ThreadState threadState) throws Exception {
        // The types are copied into a Vector; FROM 0 is the same value getFromList gets from a
        // missing key.
        Vector<DocumentType> data = new Vector<>(SqlUtils.getInstance().getCustomerTypesByFrom(0));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 500
     */
    public ResponseEvent getStaffKpiSummary(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getStaffKpiSummary reads the Bundle; the summary is returned unchanged.
        com.jalrolix.dmscore.model.report.KpiSaleSummary data = SqlUtils.getInstance().getStaffKpiSummary(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 222
     */
    public ResponseEvent getRegionNotPsdsReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "staffOwnerId" is read for getNotPsdsReport.
        com.jalrolix.dmscore.model.report.NotPsdsReport data = SqlUtils.getInstance().getNotPsdsReport(
                bundle.getString("staffOwnerId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 185
     */
    public ResponseEvent getRegionRouteSupervision(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // staffId is read as an int and turned into a string; "dayOfWeek" is 0 when absent.
        com.jalrolix.dmscore.model.report.RouteData data = SqlUtils.getInstance().getRouteSupervision(
                bundle.getString("shopId"), String.valueOf(bundle.getInt("staffId")), bundle.getInt("dayOfWeek"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 230
     */
    public ResponseEvent getRegionFollowProblems(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getFollowProblems reads the Bundle; the slot group is returned as is.
        com.jalrolix.dmscore.model.report.SlotGroup data = SqlUtils.getInstance().getFollowProblems(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 208
     */
    public ResponseEvent getRegionTrainingPlanStaff(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Both ids are read as ints and turned into strings, "0" when a key is missing.
        com.jalrolix.dmscore.model.report.GsnppPlanListResponse data = SqlUtils.getInstance().getTrainingPlanStaff(
                String.valueOf(bundle.getInt("shopId")), String.valueOf(bundle.getInt("staffId")));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 99: the stock counted at the customer (RemainProductFragment's "lstProductRemain", the
     * products given a quantity) is written here and on the server.
     */
    @SuppressWarnings("unchecked")
    public ResponseEvent saveRemainProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        ArrayList<com.jalrolix.dmscore.model.report.RemainProduct> products =
                (ArrayList<com.jalrolix.dmscore.model.report.RemainProduct>) bundle.getSerializable("lstProductRemain");
        // The user's shop id must parse as a long, or NumberFormatException ends the method; the
        // save time is taken once and passed down.
        ParamList listSql = SqlUtils.getInstance().saveRemainProducts(products,
                Long.parseLong(GlobalInfo.getInstance().getProfile().getUserData().getShopId()), DateUtils.now());
        return sendTrainingChange(threadState, listSql);
    }

    /**
     * Code: 86: the display vote of VoteDisplayPresentProductView ("displayProgramProduct", the
     * quantity of each product of the program) is written here and on the server.
     */
    public ResponseEvent saveDisplayVote(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        com.jalrolix.dmscore.model.report.ProductFilter filter =
                (com.jalrolix.dmscore.model.report.ProductFilter) bundle.getSerializable("displayProgramProduct");
        // The filter read from the Bundle is saved and its statements sent through
        // sendTrainingChange.
        return sendTrainingChange(threadState, SqlUtils.getInstance().saveDisplayVote(filter));
    }

    /**
     * Code: 489: the customer ("cusID") registered for the key-shop levels chosen in
     * KeyShopRegisterView ("lstLevelOfKeyShop"), waiting for approval, is written here and on the
     * server; a new registration takes the "cycleId" when its level has none.
     */
    @SuppressWarnings("unchecked")
    public ResponseEvent registerKeyShop(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        ArrayList<com.jalrolix.dmscore.model.report.KsRecord> levels =
                (ArrayList<com.jalrolix.dmscore.model.report.KsRecord>) bundle.getSerializable("lstLevelOfKeyShop");
        String cycleId = bundle.getString("cycleId");
        String user = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
        // Each level's customer is filled in place before the save; "cusID" and "shopId" must
        // parse as longs.
        for (com.jalrolix.dmscore.model.report.KsRecord record : levels) {
            com.jalrolix.dmscore.model.CustomerInfo customer = record.customer;
            customer.customerId = Long.parseLong(bundle.getString("cusID"));
            customer.shopId = Long.parseLong(bundle.getString("shopId"));
            // A level with cycleId 0 or less takes the Bundle's cycleId, e.g. 0 with "7" becomes
            // 7; a positive cycleId is kept.
            if (customer.cycleId <= 0 && !StringUtils.isNullOrEmpty(cycleId)) {
                customer.cycleId = Long.parseLong(cycleId);
            }
            customer.status = com.jalrolix.dmscore.model.CustomerInfo.STATUS_NOT_YET_APPROVE;
            // ksCustomerId 0 or less gets the creator fields; a positive id gets only the update
            // date and user.
            if (customer.ksCustomerId <= 0) {
                customer.createUserId = Long.parseLong(bundle.getString("staffId"));
                customer.createDate = DateUtils.now();
                customer.createUser = user;
            } else {
                customer.updateDate = DateUtils.now();
                customer.updateUser = user;
            }
        }
        return sendTrainingChange(threadState, SqlUtils.getInstance().registerKeyShop(levels));
    }

    /**
     * Code: 650
     */
    public ResponseEvent getStaffNewCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getStaffNewCustomers reads the Bundle; the search result is returned unchanged.
        com.jalrolix.dmscore.model.report.CustomerSearchResult data = SqlUtils.getInstance().getStaffNewCustomers(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 427: the areas of level "areaType" under "parrentAreaId".
     */
    public ResponseEvent getAreaList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "areaType" and "parrentAreaId" default to 0 when absent.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getAreas(bundle.getInt("areaType"),
                bundle.getLong("parrentAreaId")), 200, "");
    }

    /**
     * Code: 428: the new customer form's lists and the customer "cusID".
     */
    public ResponseEvent getCustomerForm(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read; the form data comes from getCustomerForm.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getCustomerForm(bundle.getString("cusID")), 200, "");
    }

    /**
     * Code: 429: the new customer "customerDTO" stored and sent; the reply is its id.
     */
    public ResponseEvent createCustomer(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        Customer customer = (Customer) bundle.getSerializable("customerDTO");
        // An id of 0 or less returns 201 with that id; otherwise the insert is sent and the id
        // returned.
        long id = SqlUtils.getInstance().createCustomer(customer);
        if (id <= 0) {
            return new ResponseEvent(threadState, id, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        // The insert statement is built after createCustomer has run, so it reflects any fields
        // that call set on the object.
        listSql.add(customer.toInsertRequest());
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, id, 200, "");
    }

    /**
     * Code: 426 (a draft customer dropped: status -1), 653 (a reopen request withdrawn: the customer
     * inactive again, status 0), 637 (a reopen asked: status 2, waiting for approval); here and on
     * the server.
     */
    public ResponseEvent updateNewCustomerStatus(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        String actionUserId = bundle.getString("actionUserID");
        Customer customer = new Customer();
        customer.setCustomerId(bundle.getLong("cusID"));
        // 426 gives -1, 653 gives 0 and any other code, in practice 637, gives 2.
        customer.setStatus(threadState.requestCode == 426 ? -1 : threadState.requestCode == 653 ? 0 : 2);
        customer.setUpdateDate(DateUtils.now());
        customer.setUpdateUser(GlobalInfo.getInstance().getProfile().getUserData().getStaffCode());
        // "actionUserID" must parse as a long when present; null leaves the action user unset.
        if (actionUserId != null) {
            customer.setActionUserId(Long.parseLong(actionUserId));
        }
        int row = SqlUtils.getInstance().updateCustomerAction(customer, actionUserId);
        if (row <= 0) {
            return new ResponseEvent(threadState, row, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        // With an action user the audit update is sent, otherwise only the status update.
        listSql.add(actionUserId == null ? customer.toUpdateStatusRequest() : customer.toUpdateAuditRequest());
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, row, 200, "");
    }

    /**
     * Code: 68
     */
    public ResponseEvent getStaffStatistics(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getStaffStatistics reads the Bundle; the order info is returned with code 200.
        com.jalrolix.dmscore.model.report.StaffOrderInfo data = SqlUtils.getInstance().getStaffStatistics(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 95: the feedback's new status (the notes screen deletes with 0), here and on the server.
     */
    public ResponseEvent updateNoteStatus(ThreadState threadState) throws Exception {
        Feedback problem = (Feedback) threadState.data;
        // Here data is the Feedback itself; a row count of 0 or less replies 201 and sends
        // nothing.
        int row = SqlUtils.getInstance().updateFeedback(problem);
        if (row <= 0) {
            return new ResponseEvent(threadState, row, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        listSql.add(problem.toUpdateRequest(problem));
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, row, 200, "");
    }

    /**
     * Code: 91: the note ("dto") done by the staff (its staff row's result), here and on the server.
     */
    public ResponseEvent updateNoteDone(ThreadState threadState) throws Exception {
        // Unlike updateNoteStatus, data is a Bundle here and the note sits under "dto".
        Feedback note = (Feedback) ((Bundle) threadState.data).getSerializable("dto");
        int row = SqlUtils.getInstance().updateNoteResult(note);
        if (row <= 0) {
            return new ResponseEvent(threadState, row, 201, StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        ParamList listSql = new ParamList();
        listSql.add(note.toUpdateStaffRequest());
        executeSql(threadState, listSql);
        return new ResponseEvent(threadState, row, 200, "");
    }

    /**
     * Code: 36: the products the stock check counts at the customer, those of its inventory
     * programmes ("listInventoryId", from 663).
     */
    public ResponseEvent getRemainProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "listInventoryId" is a string list; null when absent.
        com.jalrolix.dmscore.model.report.ProductPage data =
                SqlUtils.getInstance().getRemainProducts(bundle.getStringArrayList("listInventoryId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 599
     */
    public ResponseEvent getLastRemainOrdinal(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The result is a Bundle built by getLastRemainOrdinal from the customer and shop ids.
        Bundle data = SqlUtils.getInstance().getLastRemainOrdinal(bundle.getString("cusID"), bundle.getString("shopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 681
     */
    public ResponseEvent getEarlierRemainProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Customer and shop ids stay strings; the product page is returned unchanged.
        com.jalrolix.dmscore.model.report.ProductPage data =
                SqlUtils.getInstance().getEarlierRemainProducts(bundle.getString("cusID"), bundle.getString("shopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 172: the display programmes VoteDisplayPresentProductView votes for at the customer.
     */
    public ResponseEvent getDisplayVoteData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // page stays a string and "object_type" is an int, 0 when absent.
        com.jalrolix.dmscore.model.report.ActivityRecord data = SqlUtils.getInstance().getDisplayVoteData(
                bundle.getString("cusID"), bundle.getString("page"), bundle.getInt("object_type"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 67
     */
    public ResponseEvent getDisplayProducts(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The programme id, customer and page stay strings; "object_type" is an int.
        com.jalrolix.dmscore.model.report.ActivityRecord data = SqlUtils.getInstance().getDisplayProducts(
                bundle.getString("displayProgramId"), bundle.getString("cusID"), bundle.getString("page"),
                bundle.getInt("object_type"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 303
     */
    public ResponseEvent getDisplayPhotos(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Programme id and object id stay strings; "object_type" is an int.
        ArrayList<com.jalrolix.dmscore.model.PhotoUploadRequest> data = SqlUtils.getInstance().getDisplayPhotos(
                bundle.getString("displayProgramId"), bundle.getString("objectId"), bundle.getInt("object_type"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 487: the key-shop register data of the customer ("cusID") that KeyShopRegisterView shows.
     */
    public ResponseEvent getKeyShopRegisterData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Customer, shop and staff ids go as strings to getKeyShopRegisterData.
        com.jalrolix.dmscore.model.report.SyncBundle data = SqlUtils.getInstance().getKeyShopRegisterData(
                bundle.getString("cusID"), bundle.getString("shopId"), bundle.getString("staffId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 488: the levels of the key shop "keyShopId" with the customer's registration.
     */
    public ResponseEvent getKeyShopLevels(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "keyShopId" is a long, 0 when absent; "cusID" stays a string.
        com.jalrolix.dmscore.model.report.SyncBundle data = SqlUtils.getInstance().getKeyShopLevels(
                bundle.getString("cusID"), bundle.getLong("keyShopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 433
     */
    public ResponseEvent getCustomerAttributes(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read for getCustomerAttributes.
        com.jalrolix.dmscore.model.report.CustomerSummaryDTO data =
                SqlUtils.getInstance().getCustomerAttributes(bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 483: the key shops of VoteKeyShopFragment's customer with the first page of photos.
     */
    public ResponseEvent getKeyShopPhotoData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // page is an int and getTotalPage a boolean, 0 and false when absent.
        com.jalrolix.dmscore.model.report.StockCart data = SqlUtils.getInstance().getKeyShopPhotoData(
                bundle.getString("cusID"), bundle.getInt("page"), bundle.getBoolean("getTotalPage"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 484
     */
    public ResponseEvent getKeyShopPhotos(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "keyShopId" is a long, page an int and getTotalPage a boolean, each with its zero
        // default.
        com.jalrolix.dmscore.model.report.ProductStock data = SqlUtils.getInstance().getKeyShopPhotos(
                bundle.getString("cusID"), bundle.getLong("keyShopId"), bundle.getInt("page"),
                bundle.getBoolean("getTotalPage"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 486
     */
    public ResponseEvent getKeyShopsMissingPhotos(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "lstKeyShopId" is a string list, null when absent.
        ArrayList<com.jalrolix.dmscore.model.CustomerEntry> data = SqlUtils.getInstance().getKeyShopsMissingPhotos(
                bundle.getString("cusID"), bundle.getStringArrayList("lstKeyShopId"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 593
     */
    public ResponseEvent getCustomerKeyShopReport(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Only "cusID" is read; the report is typed as an attendance record.
        com.jalrolix.dmscore.model.report.AttendanceRecord data =
                SqlUtils.getInstance().getCustomerKeyShopReport(bundle.getString("cusID"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /** Code 27: the customer's saved order with its lines and programs, as the order screens reopen it. */
    public ResponseEvent getSaleOrder(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getSaleOrder reads the Bundle; the order goes straight into the reply.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getSaleOrder(bundle), 200, "");
    }

    /** Code 341: the customer's pre-order the order was made from, with its lines. */
    public ResponseEvent getPoCustomerOrder(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getPoCustomerOrder reads the Bundle; the pre-order goes straight into the reply.
        return new ResponseEvent(threadState, SqlUtils.getInstance().getPoCustomerOrder(bundle), 200, "");
    }

    /** Code 30: an edited order written over the saved one, here and on the server. */
    public ResponseEvent updateOrder(ThreadState threadState) throws Exception {
        com.jalrolix.dmscore.model.report.SalesOrder order = (com.jalrolix.dmscore.model.report.SalesOrder) threadState.data;
        // Here data is the SalesOrder itself; null statements reply 201 with the save-failed
        // message and the order as data.
        ParamList reqSql = SqlUtils.getInstance().updateOrder(order);
        if (reqSql == null) {
            return new ResponseEvent(threadState, order, 201, StringUtils.getString(R.string.TEXT_SAVE_ORDER_FAILED));
        }
        // The same extra pair as createOrder: 3 and the order's id.
        executeSql(threadState, reqSql, 3, String.valueOf(order.orderInfo.saleOrderId));
        return new ResponseEvent(threadState, order, 200, "");
    }

    /** Code: 218 */
    public ResponseEvent getRegionTrainingHistory(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The key "gsnpp staff id" contains spaces; both ids are ints and "getListGS" a boolean.
        com.jalrolix.dmscore.model.report.TrainingPlanReport data = SqlUtils.getInstance().getTrainingPlanReport(
                bundle.getInt("staffId"), bundle.getInt("gsnpp staff id"), bundle.getString("shopId"),
                bundle.getBoolean("getListGS"));
        return new ResponseEvent(threadState, data, 200, "");
    }

    /** Codes 480, 355, 359: the rows of a customer's debit (the Bundle's "debit id") on its screens. */
    public ResponseEvent getDebitPayments(ThreadState threadState) throws Exception {
        // The Bundle comes from payload, not data; the request code is passed on so one query
        // serves 480, 355 and 359.
        Bundle bundle = (Bundle) threadState.payload;
        return new ResponseEvent(threadState, SqlUtils.getInstance().getDebitPayments(threadState.requestCode,
                bundle.getLong("debit id")), 200, "");
    }

    /** Codes 60 (a receipt) and 357 (a payment of returns) on a customer's debit, saved here and sent. */
    public ResponseEvent saveDebitPayment(ThreadState threadState) throws Exception {
        // payload holds the payment data; code 60 passes "0" and 357 passes "1".
        com.jalrolix.dmscore.model.report.DebitPaymentData data =
                (com.jalrolix.dmscore.model.report.DebitPaymentData) threadState.payload;
        executeSql(threadState, SqlUtils.getInstance().saveDebitPayment(data, threadState.requestCode == 60 ? "0" : "1"));
        // The reply is code 200 with the same data object that was saved.
        return new ResponseEvent(threadState, data, 200, "");
    }

    @Override
    public Object parseResponse(ThreadState ts) throws Exception {
        // One handler per code, with several codes sharing one (e.g. 480, 355 and 359); a code not
        // listed falls to default and returns null.
        switch (ts.requestCode) {
            case 480:
            case 355:
            case 359:
                return getDebitPayments(ts);
            case 60:
            case 357:
                return saveDebitPayment(ts);
            case 218:
                return getRegionTrainingHistory(ts);
            case 27:
                return getSaleOrder(ts);
            case 341:
                return getPoCustomerOrder(ts);
            case 30:
                return updateOrder(ts);
            case 483:
                return getKeyShopPhotoData(ts);
            case 484:
                return getKeyShopPhotos(ts);
            case 486:
                return getKeyShopsMissingPhotos(ts);
            case 593:
                return getCustomerKeyShopReport(ts);
            case 487:
                return getKeyShopRegisterData(ts);
            case 488:
                return getKeyShopLevels(ts);
            case 433:
                return getCustomerAttributes(ts);
            case 172:
                return getDisplayVoteData(ts);
            case 67:
                return getDisplayProducts(ts);
            case 303:
                return getDisplayPhotos(ts);
            case 36:
                return getRemainProducts(ts);
            case 599:
                return getLastRemainOrdinal(ts);
            case 681:
                return getEarlierRemainProducts(ts);
            case 95:
                return updateNoteStatus(ts);
            case 91:
                return updateNoteDone(ts);
            case 68:
                return getStaffStatistics(ts);
            case 650:
                return getStaffNewCustomers(ts);
            case 427:
                return getAreaList(ts);
            case 428:
                return getCustomerForm(ts);
            case 429:
                return createCustomer(ts);
            case 426:
            case 653:
            case 637:
                return updateNewCustomerStatus(ts);
            case 99:
                return saveRemainProducts(ts);
            case 86:
                return saveDisplayVote(ts);
            case 489:
                return registerKeyShop(ts);
            case 222:
                return getRegionNotPsdsReport(ts);
            case 323:
                // 323 and 317 both reach getSurveyData.
                return getSurveyData(ts);
            case 185:
                return getRegionRouteSupervision(ts);
            case 230:
                return getRegionFollowProblems(ts);
            case 208:
                return getRegionTrainingPlanStaff(ts);
            case 288:
                // 288 and 130 both reach getGsnppReport.
                return getGsnppReport(ts);
            case 500:
                return getStaffKpiSummary(ts);
            case 279:
                return getNoteTypes(ts);
            case 654:
                return getKeyShopSamples(ts);
            case 474:
                return getRegionStaffAttendance(ts);
            case 333:
                return getVisitedCustomerPage(ts);
            case 603:
                return getEquipmentsWithoutPhoto(ts);
            case 601:
                return getCustomerEquipmentPhotos(ts);
            case 634:
                return getFeedbackReceivers(ts);
            case 254:
                return getRegionRequirementChoices(ts);
            case 255:
                return saveRequirement(ts);
            case 212:
                return updateRegionProblem(ts);
            case 380:
                return getRegionTrainingIssues(ts);
            case 381:
                return addRegionTrainingIssue(ts);
            case 382:
            case 383:
            case 384:
                return changeRegionTraining(ts);
            case 40:
                return getPromotionDetails(ts);
            case 630:
                return getTopProducts(ts);
            case 270:
                return getFocusProductReport(ts);
            case 233:
                return getRegionProgramCustomers(ts);
            case 241:
                return getDaySaleStatistics(ts);
            case 242:
            case 281:
                return getDaySaleItems(ts);
            case 246:
                return getIndustryList(ts);
            case 213:
                return getRegionStaffMonthProgress(ts);
            case 663:
                return getCustomerInventoryPrograms(ts);
            case 346:
                return returnOrder(ts);
            case 102:
                return getOrderPriorities(ts);
            case 661:
                return getShopInfoList(ts);
            case 205:
                return getRegionShopSupervisors(ts);
            case 206:
                return getRegionStaffDayProgress(ts);
            // 454 reaches getImageListData just as 293 does.
            case 454:
                return getImageListData(ts);
            case 504:
                return isKeyShopCustomer(ts);
            case 499:
                return getKeyShopDetail(ts);
            case 262:
                return getRegionStaffPositions(ts);
            case 264:
                return getRegionStaffPlanVisits(ts);
            case 22:
                return getOrderList(ts);
            case 639:
                return getInactiveCustomers(ts);
            case 277:
                return getStaffPositions(ts);
            // 385 and 388 both reach getSupTrainingPlans.
            case 385:
                return getSupTrainingPlans(ts);
            case 203:
                return getStaffRouteCustomers(ts);
            case 440:
                return getRegionShopStaffChoices(ts);
            case 438:
                return getRegionAttendanceStaff(ts);
            case 109:
                return updateCustomerLocation(ts);
            case 674:
                return getVanSaleStock(ts);
            case 666:
                return getSurveyQuestions(ts);
            case 56:
                return getNoteList(ts);
            case 670:
                return updateNotesViewed(ts);
            case 365:
                return checkAllSent(ts);
            case 667:
                return saveSurveyAnswers(ts);
            case 367:
                return getSaleOrderType(ts);
            case 350:
                return saveStockLock(ts);
            case 473:
                return getRegionStaffShops(ts);
            case 315:
                return getCustomerProductSales(ts);
            case 316:
                return getCustomerCategorySales(ts);
            case 70:
                return getCustomerAccount(ts);
            case 201:
                return getRegionMonthProgress(ts);
            case 12:
                return createOrder(ts);
            case 142:
                return getStaffActionLog(ts);
            case 348:
                return getShopConfig(ts);
            case 353:
                return getShopPosition(ts);
            case 110:
                return getRouteData(ts);
            case 197:
                return getRegionProductPage(ts);
            case 195:
                return getRegionDayProgress(ts);
            case 411:
                return getShopSaleDays(ts);
            case 79:
                return calculateOrderPromotions(ts);
            case 11:
                return getCustomerList(ts);
            case 418:
                return getDynamicReport(ts);
            case 413:
                return getReportRowObjects(ts);
            case 245:
                return getOrderProductFilter(ts);
            case 16:
                return getOrderProducts(ts);
            case 481:
                return getProductSubCategories(ts);
            case 61:
                return getCheckedList(ts);
            case 62:
                return getComboboxData(ts);
            case 69:
                return getOrderViewData(ts);
            case 101:
                return getDisplayProgramList(ts);
            case 103:
                return getSortedData(ts);
            case 104:
                return getProductDetail(ts);
            case 111:
                return getStaffRouteData(ts);
            case 113:
                return getCategories(ts);
            case 117:
                return getVisitPlan(ts);
            case 119:
                return getAttendanceRecord(ts);
            case 122:
                return getProgressData(ts);
            case 123:
                return getSalesFocusReport(ts);
            case 124:
                return getReportSummary(ts);
            case 125:
                return getDisplayAccumulator(ts);
            case 126:
                return getCustomerStatus(ts);
            case 130:
                return getGsnppReport(ts);
            case 132:
                return saveVisitStart(ts);
            case 135:
                return getSubscriptionInfo(ts);
            case 137:
                return getPageData(ts);
            case 139:
                return getIntegerValue(ts);
            case 140:
                return getSaleRoute(ts);
            case 143:
                return getStaffSummary(ts);
            case 144:
                return getStaffTrain(ts);
            case 249:
                return getProgramCounts(ts);
            case 146:
                return getSupervisorTrainingDays(ts);
            case 251:
                return getStaffProperties(ts);
            case 148:
                return getReportSelection(ts);
            case 149:
                return getTrainingCustomer(ts);
            case 150:
                return updateReviews(ts);
            case 152:
                return getShopAlbumImages(ts);
            case 155:
                return getProblemListData(ts);
            case 156:
                return getOrderInfo(ts);
            case 160:
                return saveData(ts);
            case 161:
                return getStaffSale(ts);
            case 165:
                return getSaleOrderHeader(ts);
            case 180:
                return getProductHistory(ts);
            case 188:
                return getShopPromotionPage(ts);
            case 189:
                return getDisplayProgramGroups(ts);
            case 215:
                return getCustomerItemList(ts);
            case 217:
                return getStaffProfile(ts);
            case 244:
                return saveStaff(ts);
            case 248:
                return getAddressRecord(ts);
            case 257:
                return getShopOverview(ts);
            case 259:
                return updateFeedbackStatus(ts);
            case 261:
                return getEquipmentStaff(ts);
            case 267:
                return getWrongCustomers(ts);
            case 272:
                return saveFeedback(ts);
            case 276:
                return getProgressReport(ts);
            case 282:
                return getFromList(ts);
            case 292:
                return getNppStaffReport(ts);
            case 293:
                return getImageListData(ts);
            case 294:
                return getAlbumImages(ts);
            case 295:
                return getAsoReports(ts);
            case 301:
                return getDisplayAccumulator(ts);
            case 302:
                return getCustomerDisplayProgress(ts);
            case 305:
                return getAlbumSearch(ts);
            case 314:
                return getCustomerSaleDetails(ts);
            case 317:
                return getSurveyData(ts);
            case 318:
                return getStaffOverview(ts);
            case 320:
                return getSalesPlan(ts);
            case 322:
                return getOfficeDocument(ts);
            case 328:
                return getDocumentTypes(ts);
            case 329:
                return getShopParam(ts);
            case 334:
                return getInventoryReport(ts);
            case 338:
                return getCustomerListItem(ts);
            case 344:
                return getCustomerPage(ts);
            case 349:
                return getStockLock(ts);
            case 209:
                return getTrainingSupervision(ts);
            case 371:
                return getTrainingCustomerVisits(ts);
            case 373:
                return getTrainingHistory(ts);
            case 388:
                return getSupTrainingPlans(ts);
            case 391:
                return getInventoryDevices(ts);
            case 394:
                return reportLostEquipment(ts);
            case 396:
                return getInventoryRecords(ts);
            case 397:
                return getInventoryDeviceList(ts);
            case 399:
                return saveInventoryDevice(ts);
            case 402:
                return saveImageAttachment(ts);
            case 405:
                return getManageEquipmentCustomers(ts);
            case 409:
                return getEquipStatisticList(ts);
            case 410:
                return getReportTemplateDetail(ts);
            case 414:
                return getReportProducts(ts);
            case 415:
                return getReportProductInfos(ts);
            case 419:
                return getReportTemplates(ts);
            case 431:
                return getCustomerInfo(ts);
            case 442:
                return getProgramInfo(ts);
            case 443:
                return getShopCustomers(ts);
            case 444:
                return getShopStaffForm(ts);
            case 455:
                return getStaffReportForm(ts);
            case 461:
                return getStaffDataList(ts);
            case 466:
                return getShopParamList(ts);
            case 467:
                return getCustomerVisitList(ts);
            case 468:
                return getVisitListData(ts);
            case 491:
                return getKeyShopData(ts);
            case 496:
                return getImageStandards(ts);
            case 498:
                return getTrainingResultData(ts);
            case 502:
                return getKpiReport(ts);
            case 591:
                return getCustomerMonthReport(ts);
            case 594:
                return getShopStaffInfo(ts);
            case 595:
                return getPlanSummary(ts);
            case 597:
                return getCustomerDto(ts);
            case 602:
                return getMediaAlbumData(ts);
            case 605:
                return getEquipmentList(ts);
            case 606:
                return getInventoryEquipmentCustomers(ts);
            case 608:
                return getDisplayByType(ts);
            case 610:
                return getEquipmentCustomers(ts);
            case 611:
                return saveCustomerList(ts);
            case 613:
                return getContractList(ts);
            case 616:
                return getEquipReportInfo(ts);
            case 619:
                return getDeliveryRecordGroup(ts);
            case 620:
                return saveDeliveryContract(ts);
            case 621:
                return getEquipDeliveryRecord(ts);
            case 622:
                return executeEquipHistorySql(ts);
            case 624:
                return getEquipLostRecord(ts);
            case 625:
                return saveEquipLostReport(ts);
            case 626:
                return getRecordDetailBundle(ts);
            case 641:
                return saveTrainingCustomerRecord(ts);
            case 642:
                return saveTrainingCustomer(ts);
            case 643:
                return getTrainingList(ts);
            case 647:
                return saveTrainingRateRecord(ts);
            case 648:
                return saveTrainingRate(ts);
            case 649:
                return getTrainingResult(ts);
            case 660:
                return getStatusList(ts);
            case 662:
                return getAsoProducts(ts);
            case 664:
                return getCustomerSurveys(ts);
            case 668:
                return getStatusGroups(ts);
            case 700:
                return getStaffDailyDashboard(ts);
            case 701:
                return getStaffMonthlyDashboard(ts);
            case 702:
                return getFeedbackList(ts);
            case 703:
                return getFeedbackSummary(ts);
            case 704:
                return getDailyDashboard(ts);
            case 705:
                return getMonthlyDashboard(ts);
            // An unknown code gives null rather than a ResponseEvent.
            default:
                return null;
        }
    }

    /**
     * Code: 317
     */
    public ResponseEvent getSurveyData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getSurveyData reads the Bundle; the report data is returned with code 200.
        ReportData data = SqlUtils.getInstance().getSurveyData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 649
     */
    public ResponseEvent getTrainingResult(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getTrainingResult reads the Bundle; the rate config is returned unchanged.
        RateConfig data = SqlUtils.getInstance().getTrainingResult(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 165
     */
    public ResponseEvent getSaleOrderHeader(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // Staff and shop ids stay strings; the response goes back with code 200.
        String staffId = bundle.getString("staffId");
        String shopId = bundle.getString("shopId");
        WrongCustomerResponse tResponse = SqlUtils.getInstance().getSaleOrderHeader(staffId, shopId);
        return new ResponseEvent(threadState, tResponse, 200, "");
    }

    /**
     * Code: 641
     */
    public ResponseEvent saveTrainingCustomerRecord(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);

        Bundle bundle = (Bundle) threadState.data;
        try {
            TrainingCustomer trainingCustomer = (TrainingCustomer) bundle.getSerializable("trainingCustomer");

            // insert local DB
            long insertTrainingCustomerResult = SqlUtils.getInstance().saveTrainingCustomerRecord(trainingCustomer);

            // Unlike saveTrainingCustomer under code 642, no training results are saved and the
            // list comes from buildInsertList rather than buildInsertListWithParent.
            if (insertTrainingCustomerResult > 0) {
                // update main DB
                ParamList reqSql = trainingCustomer.buildInsertList();
                executeSql(threadState, reqSql);

                modelEvent.setData(insertTrainingCustomerResult);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(insertTrainingCustomerResult);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 135
     */
    public ResponseEvent getSubscriptionInfo(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // "staffOwnerId" must be a numeric string, or parseInt throws NumberFormatException.
        int id = Integer.parseInt(bundle.getString("staffOwnerId"));
        String shopId = bundle.getString("shopId");
        EquipmentStaffResponse data = SqlUtils.getInstance().getSubscriptionInfo(id, shopId);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 647
     */
    public ResponseEvent saveTrainingRateRecord(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);

        Bundle bundle = (Bundle) threadState.data;
        try {
            TrainingRate trainingRate = (TrainingRate) bundle.getSerializable("trainingRate");
            // Unlike saveTrainingRate, the rate is saved whether or not it has own results, and
            // only a saved rate lets anything be sent; a saved config alone is not.
            long insertRateResult = SqlUtils.getInstance().saveTrainingRateRecord(trainingRate);
            long insertConfigResult = SqlUtils.getInstance().saveRateConfig(trainingRate.parentRate);
            if (insertRateResult > 0) {
                ParamList reqSql = trainingRate.buildInsertList();
                if (insertConfigResult > 0) {
                    RateConfig rateConfig = trainingRate.parentRate;
                    if (rateConfig != null) {
                        rateConfig.appendInserts(reqSql);
                    }
                }
                executeSql(threadState, reqSql);
                modelEvent.setData(insertRateResult);
                modelEvent.setCode(200);
            } else {
                modelEvent.setData(insertRateResult);
                modelEvent.setCode(201);
                modelEvent.setMessage(StringUtils.getString(R.string.MESSAGE_NO_CUSTOMER_INFO));
            }
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            modelEvent.setCode(201);
            modelEvent.setMessage(e.getMessage());
        }
        return modelEvent;
    }

    /**
     * Code: 180
     */
    public ResponseEvent getProductHistory(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        String staffId = bundle.getString("staffId");
        String customerId = bundle.getString("cusID");
        String productId = bundle.getString("productId");
        String shopId = bundle.getString("shopId");
        // All four ids stay strings; the history comes back as a Vector.
        Vector<ProblemHistory> data = SqlUtils.getInstance().getStaffList(staffId, customerId, productId, shopId);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 149
     */
    public ResponseEvent getTrainingCustomer(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getTrainingCustomer reads the Bundle; this is the record saveTrainingCustomer later
        // writes back.
        TrainingCustomer trainingCustomer = SqlUtils.getInstance().getTrainingCustomer(bundle);
        return new ResponseEvent(actionEvent, trainingCustomer, 200, "");
    }

    /**
     * Code: 602
     */
    public ResponseEvent getMediaAlbumData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getSummary reads the Bundle; the album info is returned with code 200.
        AlbumInfo data = SqlUtils.getInstance().getSummary(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 397
     */
    public ResponseEvent getInventoryDeviceList(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getInventoryDeviceList reads the Bundle; the list is returned unchanged.
        InventoryDeviceList data = SqlUtils.getInstance().getInventoryDeviceList(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 605
     */
    public ResponseEvent getEquipmentList(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        // getReportSelection reads the Bundle; the selection is returned as is.
        ReportSelection data = SqlUtils.getInstance().getReportSelection(bundle);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 272
     */
    public ResponseEvent saveFeedback(ThreadState threadState) throws Exception {
        ResponseEvent modelEvent = new ResponseEvent();
        modelEvent.attachRequest(threadState);
        Bundle bundle = (Bundle) threadState.data;

        Feedback dto = (Feedback) bundle.getSerializable("feedbackdto");
        ArrayList<FeedbackStaff> objFeedbackStaffs = (ArrayList<FeedbackStaff>) bundle.getSerializable("feedbackstaffdto");
        ArrayList<FeedbackStaffCustomer> feedbackStaffCustomerDTO = (ArrayList<FeedbackStaffCustomer>) bundle.getSerializable("feedbackstaffcustomerdto");
        // danh sach anh dinh kem
        ArrayList<PhotoUploadRequest> lstMediaItemFulfill = (ArrayList<PhotoUploadRequest>) bundle.getSerializable("feedBackStaffAttach");

        // Feedback, staff rows, staff-customer rows and media are saved in one call; false sends
        // nothing and replies 201 with data false.
        boolean isUpdateSuccess = SqlUtils.getInstance().saveFeedbackAndMediaInTransaction(dto, objFeedbackStaffs, feedbackStaffCustomerDTO, lstMediaItemFulfill);
        if (isUpdateSuccess) {
            // insert update to SQL
            ParamList listSQLCreated = new ParamList();
            String reminISODate = dto.getRemindDateValue();

            // Server order: the feedback with its remind date value, then every staff row, then
            // every staff-customer row.
            listSQLCreated.add(dto.toInsertRequestWithRemind(reminISODate));
            for (FeedbackStaff objFeedbackStaff : objFeedbackStaffs) {
                listSQLCreated.add(objFeedbackStaff.buildInsertQuery());
            }
            for (FeedbackStaffCustomer feedbackStaffCustomer : feedbackStaffCustomerDTO) {
                listSQLCreated.add(feedbackStaffCustomer.toInsertRequest());
            }

            // The SQL list goes out before any photo is handed to logActivity.
            executeSql(threadState, listSQLCreated);

            // save anh danh sach anh dinh kem cua feedback
            for (PhotoUploadRequest mediaItem : lstMediaItemFulfill) {
                // Each photo overwrites threadState.logId, so after the loop the state holds the
                // last photo's log id.
                threadState.logId = DialogUtils.generateLogId();

                // File.getName gives the last path segment, e.g. "/dms/fb/p2.jpg" gives "p2.jpg".
                File file = new File(mediaItem.filePath);
                String name = file.getName();
                Vector<String> params = new Vector<>();
                params.add("staffId");
                params.add(String.valueOf(mediaItem.staffId));
                params.add("shopId");
                params.add(String.valueOf(mediaItem.shopId));
                params.add("fileName");
                params.add(name);
                params.add("taken_photo");
                params.add(mediaItem.filePath);
                params.add("objectId");
                params.add(String.valueOf(mediaItem.objectId));
                params.add("objectType");
                params.add(String.valueOf(mediaItem.objectType));
                params.add("mediaType");
                params.add(String.valueOf(mediaItem.mediaType));
                params.add("url");
                params.add(String.valueOf(mediaItem.filePath));
                params.add("thumbUrl");
                params.add(String.valueOf(mediaItem.thumbUrl));
                params.add("createDate");
                params.add(String.valueOf(mediaItem.createDate));
                params.add("createUser");
                params.add(String.valueOf(mediaItem.createUser));
                params.add("lat");
                params.add(String.valueOf(mediaItem.lat));
                params.add("lng");
                params.add(String.valueOf(mediaItem.lng));
                params.add("fileSize");
                params.add(String.valueOf(mediaItem.fileSize));
                params.add("status");
                params.add(String.valueOf(mediaItem.status));
                params.add("routingId");
                // Concatenating with "" turns routingId into its string form whatever its type.
                params.add(mediaItem.routingId + "");
                params.add("id");
                params.add(Long.toString(mediaItem.mediaId));
                params.add("cycleId");
                params.add(mediaItem.cycleId + "");

                // logActivity gets the file path directly, whereas saveImageAttachment looks it up
                // again in the vector.
                logActivity(params, mediaItem.filePath, threadState);
            }

            modelEvent.setCode(200);
        } else {
            modelEvent.setCode(201);
            modelEvent.setMessage(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_COMMON));
        }
        modelEvent.setData(isUpdateSuccess);
        return modelEvent;
    }

    /**
     * Code: 491
     */
    public ResponseEvent getKeyShopData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // queryWithBundle reads the Bundle; the record list is returned with code 200.
        ItemListRecord result = SqlUtils.getInstance().queryWithBundle(bundle);
        return new ResponseEvent(threadState, result, 200, "");
    }

    /**
     * Code: 130, 288
     */
    public ResponseEvent getGsnppReport(ThreadState actionEvent) throws Exception {
        Bundle bundle = (Bundle) actionEvent.data;
        int shopId = Integer.parseInt(bundle.getString("shopId"));
        String staffOwnerType = bundle.getString("staffOwnerId");
        // "order" false uses the plain query; true uses the sorted one, which also takes "isAll";
        // shopId must be numeric.
        boolean isOrder = bundle.getBoolean("order");
        boolean isAll = bundle.getBoolean("isAll");
        GsnppContainer data = !isOrder ? SqlUtils.getInstance().getStaffSaleDetail(shopId, staffOwnerType)
                : SqlUtils.getInstance().getStaffSaleDetailSorted(shopId, staffOwnerType, isAll);
        return new ResponseEvent(actionEvent, data, 200, "");
    }

    /**
     * Code: 267
     */
    public ResponseEvent getWrongCustomers(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The key "string list" contains a space; the shop id comes from the user's profile, not
        // the Bundle.
        String listString = bundle.getString("string list");
        int staffId = bundle.getInt("staffId");
        String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
        WrongCustomerList data = SqlUtils.getInstance().getWrongCustomers(shopId, staffId, listString);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 111
     */
    public ResponseEvent getStaffRouteData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        int staffId = Integer.parseInt(bundle.getString("staffId"));
        String shopId = bundle.getString("shopId");
        // The system config value comes from GlobalInfo, not the request; staffId must be a
        // numeric string.
        int configValue = GlobalInfo.getInstance().getSysConfigValue();
        AccSaleProgReport responseObject = SqlUtils.getInstance().queryItem(staffId, shopId, configValue);

        return new ResponseEvent(threadState, responseObject, 200, "");
    }

    /**
     * Code: 217
     */
    public ResponseEvent getStaffProfile(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        int staffId = bundle.getInt("staffId");
        String shopId = bundle.getString("shopId");
        // staffId is an int, 0 when absent; the profile list is returned unchanged.
        ShopListResponse data = SqlUtils.getInstance().getStaffProfile(staffId, shopId);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 143
     */
    public ResponseEvent getStaffSummary(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        int staffId = bundle.getInt("staffId");
        String shopId = bundle.getString("shopId");
        // staffId is an int, 0 when absent; the result comes from findItem.
        TrainingResultData data = SqlUtils.getInstance().findItem(staffId, shopId);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 257
     */
    public ResponseEvent getShopOverview(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getShopOverview reads the Bundle; the page result is returned as is.
        ProblemPageResult data = SqlUtils.getInstance().getShopOverview(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 62
     */
    public ResponseEvent getComboboxData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // The flag is read before the query, and a false value, the default, sets mode 11 after
        // it, as in getCheckedList.
        boolean isGetPgging = bundle.getBoolean("check_pggging");
        ComboboxData data = SqlUtils.getInstance().getFeedbackInfo(bundle);
        if (!isGetPgging) {
            threadState.mode = 11;
        }
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 69
     */
    public ResponseEvent getOrderViewData(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // getOrderViewData reads the Bundle; the item bundle is returned with code 200.
        ItemBundle data = SqlUtils.getInstance().getOrderViewData(bundle);
        return new ResponseEvent(threadState, data, 200, "");
    }

    /**
     * Code: 320
     */
    public ResponseEvent getSalesPlan(ThreadState threadState) throws Exception {
        Bundle bundle = (Bundle) threadState.data;
        // type is 0 when absent; the dates and page stay strings.
        int type = bundle.getInt("type");
        String FROM_DATE = bundle.getString("FROM_DATE");
        String TO_DATE = bundle.getString("TO_DATE");
        String page = bundle.getString("page");
        boolean isGetPgging = bundle.getBoolean("check_pggging", false);
        String shopId = bundle.getString("shopId");
        boolean isGetListType = bundle.getBoolean("is_get_list_type", false);
        SalesPlan result = SqlUtils.getInstance().getSalesPlan(type, FROM_DATE, TO_DATE, page, isGetPgging, shopId);

        // When asked, the channel types are stored in result.staffs, replacing whatever
        // getSalesPlan put there.
        if (isGetListType) {
            result.staffs = SqlUtils.getInstance().getChannelTypes();
        }

        return new ResponseEvent(threadState, result, 200, "");
    }
}
