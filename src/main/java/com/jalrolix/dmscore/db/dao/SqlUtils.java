/*
 * Keeps one shared SQLCipher connection to the local database of the current login and runs the
 * app's local queries and writes on it. Every public method first calls getDatabase, which opens
 * the file again when the saved role or shop points to another path or a new file was put at the
 * same path. It then builds a short-lived DAO on that handle and returns the DAO's result,
 * sometimes merged with other lookups. Writes of several rows run between beginTransaction and
 * endTransaction and mark success only when every step reported success, so one failed step rolls
 * back the whole write. Many writes apply here the same request objects that are sent to the
 * server later, and return them, with new row ids drawn from SequenceDao before the requests are
 * built.
 */
package com.jalrolix.dmscore.db.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.jalrolix.dmscore.data.db.dao.ShopDao;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DeliveryRecordGroup;
import com.jalrolix.dmscore.model.EquipLostRecord;
import com.jalrolix.dmscore.model.EquipLostRecordList;
import com.jalrolix.dmscore.model.RecordPage;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.FeedbackStaff;
import com.jalrolix.dmscore.model.FeedbackStaffCustomer;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.model.NotifyData;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.ShopParam;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StaffCustomer;
import com.jalrolix.dmscore.model.SystemInfo;
import com.jalrolix.dmscore.model.report.ComboboxData;
import com.jalrolix.dmscore.model.report.CustomerListData;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.model.report.PagedList;
import com.jalrolix.dmscore.model.report.PagedResult;
import com.jalrolix.dmscore.model.report.ReportSelection;
import com.jalrolix.dmscore.model.report.SalesPlan;
import com.jalrolix.dmscore.model.report.ShopInfo;
import com.jalrolix.dmscore.model.report.StaffTrainResult;
import com.jalrolix.dmscore.util.TaggedView;
import com.jalrolix.dmscore.model.dashboard.DashboardSummary;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.StaffDetail;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.CustomerMonthReport;
import com.jalrolix.dmscore.model.report.CustomerSaleDetailList;
import com.jalrolix.dmscore.model.report.EquipInventoryResult;
import com.jalrolix.dmscore.model.report.NppStaffList;
import com.jalrolix.dmscore.model.report.KpiListResponse;
import com.jalrolix.dmscore.model.report.KpiReportCriteria;
import com.jalrolix.dmscore.model.report.OrderTransfer;
import com.jalrolix.dmscore.model.report.PlanSummary;
import com.jalrolix.dmscore.model.report.ProblemItem;
import com.jalrolix.dmscore.model.report.PromotionListData;
import com.jalrolix.dmscore.model.report.ProductItem;
import com.jalrolix.dmscore.model.report.DisplayProgramPage;
import com.jalrolix.dmscore.training.model.CustomerVisitReport;
import com.jalrolix.dmscore.training.model.TrainingHistoryData;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.ReportFilterLists;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.EquipFormHistory;
import com.jalrolix.dmscore.model.EquipLostMobileRec;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.model.report.AsoReport;
import com.jalrolix.dmscore.model.report.PhotoItem;
import com.jalrolix.dmscore.training.model.RateConfig;
import com.jalrolix.dmscore.training.model.TrainingCustomer;
import com.jalrolix.dmscore.training.model.RateResult;
import com.jalrolix.dmscore.training.model.TrainingRate;
import com.jalrolix.dmscore.training.model.TrainingStaffCustResult;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The local database of the logged-in role and shop, {@code <roleId>_<shopId>_DMSCoreDatabase} in
 * the database folder, and the queries the screens and the sync run on it, each done by the DAO
 * of its table.
 */
public class SqlUtils {
    /** Preference keys under which LoginView keeps the role and shop of the login. */
    private static final String PREF_ROLE_ID = "com.jalrolix.vinamilk.roleId";
    private static final String PREF_SHOP_ID = "com.jalrolix.vinamilk.shopId";
    /**
     * The fixed end of every login's file name; getDatabasePath puts the role id and the shop id
     * in front of it.
     */
    private static final String DATABASE_NAME = "DMSCoreDatabase";
    /** The database file carries no key of its own: it is opened with an empty passphrase. */
    private static final String PASSWORD = "";

    /**
     * Created on first use by getInstance and kept for the life of the process; every caller
     * shares this one object, its open connection and the fields below.
     */
    private static SqlUtils instance;

    /**
     * The handle getDatabase hands out. It is null until the first call, and it is closed and
     * replaced whenever the login's path or the file behind that path changes.
     */
    private SQLiteDatabase database;
    /**
     * The path the current handle was opened from, compared with the login's path on every
     * getDatabase call.
     */
    private String openPath;
    /**
     * The file key of the file that was opened. A different key at the same path means another
     * file now sits there, for example after a download, and forces a reopen.
     */
    private Object openFileKey;

    /**
     * Synchronized on the class, so two threads calling at the same moment cannot each create an
     * instance and end up with two connections.
     */
    public static synchronized SqlUtils getInstance() {
        if (instance == null) {
            instance = new SqlUtils();
        }
        return instance;
    }

    /** Path of the current login's database: the database folder LoginView downloads into. */
    public static String getDatabasePath() {
        // Context and preferences come from GlobalInfo, so GlobalInfo must be set up before the
        // first database call.
        Context context = GlobalInfo.getInstance().getAppContext();
        SharedPreferences prefs = GlobalInfo.getInstance().getAppPreferences();
        // The folder comes from FileUtils.getDatabaseDir, the folder the downloaded database is
        // stored in.
        File dir = com.jalrolix.dmscore.nativelib.FileUtils.getDatabaseDir(context);
        // Creates the folder when it is missing. The boolean result is not checked: mkdirs also
        // returns false for a folder that already exists.
        dir.mkdirs();
        // Example: role id 5 and shop id 12 give the file 5_12_DMSCoreDatabase inside that folder.
        return new File(dir, prefs.getString(PREF_ROLE_ID, "") + "_"
                + prefs.getString(PREF_SHOP_ID, "") + "_" + DATABASE_NAME).getPath();
    }

    /**
     * The key identifies the file itself rather than its name, so a new file copied or moved to
     * the same path gives a different key.
     */
    private static Object fileKey(String path) {
        try {
            // Files.readAttributes throws when no file exists at the path, and that exception ends
            // in the catch below.
            return Files.readAttributes(new File(path).toPath(), BasicFileAttributes.class).fileKey();
        } catch (Exception e) {
            // Any failure becomes null. Null never equals a stored key, so getDatabase opens again
            // instead of reusing the old handle, and for a missing file that open throws.
            return null;
        }
    }

    /**
     * The open database. It is opened again when the login's role or shop changed or the file was
     * replaced (download, backup). A missing file is not created (DialogUtils.getDbState tells
     * it is missing): opening it throws.
     */
    public synchronized SQLiteDatabase getDatabase() {
        // The path is worked out again on every call from the saved preferences, so a login to
        // another role or shop switches files with no other call needed.
        String path = getDatabasePath();
        // Read before the comparison. A missing file gives null here, which always leads to the
        // open below.
        Object key = fileKey(path);
        // Opens again in four cases: there is no handle yet, the handle was closed, the path is
        // new, or the file's key differs from the stored one or cannot be read. Otherwise the
        // existing handle is returned without touching the file.
        if (database == null || !database.isOpen() || !path.equals(openPath)
                || key == null || !key.equals(openFileKey)) {
            // The old handle is closed first, so a switch of login or file does not leave the
            // previous connection open.
            if (database != null && database.isOpen()) {
                database.close();
            }
            // Opened read-write without the create flag. The null factory makes the library use
            // its default cursors.
            database = SQLiteDatabase.openDatabase(path, PASSWORD, null,
                    SQLiteDatabase.OPEN_READWRITE);
            // Reached only after openDatabase returned. If it throws, these fields keep their old
            // values and the closed old handle fails the isOpen test, so the next call tries
            // again.
            openPath = path;
            // The key is read again after the open, so it belongs to the file that was actually
            // opened even if the file changed after the read at the top.
            openFileKey = fileKey(path);
        }
        return database;
    }

    // ---- sync queue (LOG) ----

    public void insertLog(LogEntry log) {
        // Each call builds a new LogDao on the current handle. No DAO is kept between calls, so a
        // change of login is picked up by the next call.
        new LogDao(getDatabase()).insert(log);
    }

    public void updateLog(LogEntry log) {
        // A single update through LogDao.update, run on its own outside any transaction.
        new LogDao(getDatabase()).update(log);
    }

    public void updateLogWithExtra(LogEntry log, String extra) {
        // Works like updateLog but also hands extra to LogDao.updateWithExtra.
        new LogDao(getDatabase()).updateWithExtra(log, extra);
    }

    /**
     * Closes all the given queue rows in one transaction: either all of them are closed or, on an
     * exception, none.
     */
    public void updateLogsWithStateClose(ArrayList<LogEntry> logs) {
        SQLiteDatabase db = getDatabase();
        // The transaction is begun on the same handle the DAO writes through, so the DAO's writes
        // are part of it.
        db.beginTransaction();
        try {
            new LogDao(db).closeLogs(logs);
            // Reached only when closeLogs returned normally. An exception skips this line, and
            // endTransaction then rolls every change back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Rows to send in a normal sync: new and failed ones. */
    public ArrayList<LogEntry> getOpenRecords() {
        // LogDao is asked for rows in either of the two status codes, CODE_ZERO or CODE_ONE.
        return new LogDao(getDatabase()).getLogsByStatus(LogEntry.CODE_ZERO, LogEntry.CODE_ONE);
    }

    /** Rows to send when reviewing: every row still to be sent. */
    public ArrayList<LogEntry> getOpenRecordsAlt() {
        // Asks for rows in the single status LogDao.PENDING.
        return new LogDao(getDatabase()).getLogsByStatus(LogDao.PENDING);
    }

    /** Rows to send in a partial sync: every row still to be sent. */
    public ArrayList<LogEntry> getOpenRecordsSecond() {
        // Runs the same PENDING query as getOpenRecordsAlt.
        return new LogDao(getDatabase()).getLogsByStatus(LogDao.PENDING);
    }

    /** Rows to send in a full sync: every row still to be sent. */
    public ArrayList<LogEntry> getOpenRecordsThird() {
        // Runs the same PENDING query as getOpenRecordsAlt and getOpenRecordsSecond.
        return new LogDao(getDatabase()).getLogsByStatus(LogDao.PENDING);
    }

    /** Inserts the rows, each into its table, all or none. */
    public void insertRecordListInTransaction(ArrayList<BaseEntity> records) {
        // One handle and one LogDao serve the whole loop, so every insert below belongs to the
        // transaction opened next.
        SQLiteDatabase db = getDatabase();
        LogDao logDao = new LogDao(db);
        db.beginTransaction();
        try {
            // An empty list commits an empty transaction and inserts nothing.
            for (BaseEntity record : records) {
                // Only LOG rows are accepted. Any other table throws inside the try, so the
                // finally rolls back the rows already inserted in this batch.
                if (record.getTableName() != BaseEntity.TableName.LOG) {
                    throw new IllegalArgumentException("no DAO for " + record.getTableName());
                }
                // A negative id from LogDao.insert counts as a failed insert. Throwing rolls the
                // batch back, and the caller gets the exception instead of a half-written batch.
                if (logDao.insert(record) < 0) {
                    throw new IllegalStateException("insert failed");
                }
            }
            // Marked successful only after every row in the list was inserted.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Data for the "changes waiting" notice, or null when nothing waits. */
    public NotifyData getSyncStatus() {
        // Counts the queue rows still waiting to be sent.
        int pending = new LogDao(getDatabase()).countPending();
        // Returns null rather than an empty object, so the caller can skip the notice with a
        // single null test.
        if (pending == 0) {
            return null;
        }
        NotifyData data = new NotifyData();
        // Example: seven waiting rows give a NotifyData whose pendingCount is 7.
        data.pendingCount = pending;
        return data;
    }

    /** Stores the statuses the sync run gave to the rows of result. */
    public void updateSyncState(SystemInfo result) {
        // A missing sync result changes nothing and does not even open the database.
        if (result == null) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        LogDao logDao = new LogDao(db);
        db.beginTransaction();
        try {
            // Each row in the result carries the status the sync gave it. All updates share one
            // transaction, so an exception on any row rolls back the rows updated before it.
            for (LogEntry log : result.logEntries) {
                logDao.update(log);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The queue's rows still to be sent, and their number. */
    public SystemInfo loadDatabaseSummary() {
        SystemInfo info = new SystemInfo();
        // Reads the same PENDING rows as getOpenRecordsAlt.
        info.logEntries = new LogDao(getDatabase()).getLogsByStatus(LogDao.PENDING);
        // The count is taken from the list itself, so pendingCount always equals the number of
        // rows in logEntries.
        info.pendingCount = info.logEntries.size();
        return info;
    }

    // ---- access rights (PermissionDao) ----

    /** Display state of each control of the screen or table formCode for the user's role. */
    public HashMap<String, TaggedView> getPrivilegeMap(String formCode) throws Exception {
        // Built entirely by PermissionDao. Its exceptions reach the caller unchanged.
        return new PermissionDao(getDatabase()).getPrivilegeMap(formCode);
    }

    /** 1 when the screen or table formCode has an access setting for the user's role. */
    public int getFormStatus(String formCode) throws Exception {
        // The value comes straight from PermissionDao.getFormStatus; it is not mapped here.
        return new PermissionDao(getDatabase()).getFormStatus(formCode);
    }

    /**
     * Whether the user's role has full rights is decided by PermissionDao.isFullPrivilege, and its
     * exceptions propagate.
     */
    public boolean isFullPrivilege() throws Exception {
        return new PermissionDao(getDatabase()).isFullPrivilege();
    }

    // ---- customers ----

    /** Code 344: a page of the staff's customers. */
    public CustomerListData getRecordByParams(int staffId, String cusName, String cusCode,
            String unused, String line, int page, int getTotalPage) {
        // All filters, including the one named unused, are passed on unchanged. page and
        // getTotalPage are read by CustomerDao for the paging.
        return new CustomerDao(getDatabase()).getRecordByParams(staffId, cusName, cusCode, unused,
                line, page, getTotalPage);
    }

    /** Code 431: the customer with this id. */
    public Customer findCustomerById(String customerId) {
        // The id stays a string and goes to CustomerDao.findById as it is.
        return new CustomerDao(getDatabase()).findById(customerId);
    }

    /** Code 244: writes the staff's exception order date for the customer (StaffCustomerDao). */
    public long insertStatus(StaffCustomer staffCustomer) {
        // Returns StaffCustomerDao's insert result unchanged.
        return new StaffCustomerDao(getDatabase()).insert(staffCustomer);
    }

    // ---- products, prices, stock ----

    /** Date of the staff's last stock lock, today when there is none. */
    public String getMaxLockDate(String staffId) {
        // Both the lookup and the fallback to today happen in PriceDao.getMaxLockDate.
        return new PriceDao(getDatabase()).getMaxLockDate(staffId);
    }

    /** Code 674: a page of the current sale plan's products with their stock and price. */
    public PagedResult searchSaleProducts(Bundle filter) {
        // The whole filter bundle goes to PriceDao, which reads its keys and pages the result.
        return new PriceDao(getDatabase()).searchSaleProducts(filter);
    }

    // ---- cycles and days off (ExceptionDayDao) ----

    /** days plus the shop's days off from {@code days} days before date up to date. */
    public int countExceptionDaysAfter(Date date, int days) throws Exception {
        // Passed straight to ExceptionDayDao; its exceptions propagate.
        return new ExceptionDayDao(getDatabase()).countExceptionDaysAfter(date, days);
    }

    // ---- staff (StaffDao) ----

    /** Comma separated ids of the active staff that staffId manages (any shop). */
    public String getStaffIdList(String staffId) {
        return new StaffDao(getDatabase()).getStaffIdList(staffId, "");
    }

    /** Code of the shop of staff staffId. */
    public String getShopCode(String staffId) {
        return new StaffDao(getDatabase()).getShopCode(staffId);
    }

    // ---- shops (ShopDao) ----

    /** The shop and its visible descendants whose shop type is a specific one. */
    public ArrayList<ShopTable> getSpecificTypeShops(String parentShopId) throws Exception {
        // Passes through to ShopDao.getSpecificTypeShops. getAttendanceRecord also uses this query
        // when it picks the first shop on a first load.
        return new ShopDao(getDatabase()).getSpecificTypeShops(parentShopId);
    }

    /** Code 461: the shop ("shopId", "shop_code", "shop_name") and its active child shops. */
    public ArrayList<ShopInfo> getShopTree(Bundle data) throws Exception {
        // One ShopDao serves both the type lookup and the walk down the tree.
        ShopDao dao = new ShopDao(getDatabase());
        // The root's id comes from the bundle. Its code and name are also read from their own
        // bundle keys rather than looked up.
        String shopId = data.getString("shopId");
        // The root's shop type id is looked up first and handed to collectShopTree together with
        // the root's code and name.
        return dao.collectShopTree(shopId, data.getString("shop_code"), data.getString("shop_name"),
                dao.getShopTypeId(shopId), 0);
    }

    /** Comma separated ids of the active staff under staffOwnerId at any depth in shop shopId. */
    public String getShopPath(String staffOwnerId, String shopId) {
        // Returns exactly what getSupervisedStaffIds returns for the same owner and shop.
        return getSupervisedStaffIds(staffOwnerId, shopId);
    }

    /** Comma separated ids of the staff under staffId at any depth, of shopId when given. */
    public String getSupervisedStaffIds(String staffId, String shopId) {
        // The walk through the levels below staffId happens inside StaffDao.getSupervisedStaffIds.
        return new StaffDao(getDatabase()).getSupervisedStaffIds(staffId, shopId);
    }

    /** Comma separated ids of the active staff that manage staffId. */
    public String getSupervisorStaffIds(String staffId) {
        return new StaffDao(getDatabase()).getSupervisorStaffIds(staffId);
    }

    // ---- settings (AP_PARAM) ----

    /** Value of the active setting of this type and code, null when there is none. */
    public String getValueByKeys(String type, String code) {
        return new ApParamDao(getDatabase()).getValue(type, code);
    }

    /** Number of active settings with this code. */
    public int countByCode(String code) {
        return new ApParamDao(getDatabase()).countByCode(code);
    }

    /** The shop's type id when the shop is a distributor (shop type of specific type 1), else "". */
    public String getNameByCode(String shopId) {
        return new ShopDao(getDatabase()).getShopTypeId(shopId);
    }

    /** Ids of the shop and of the active shops below it that the user's role may see. */
    public ArrayList<String> listNamesByCode(String shopId) throws Exception {
        // Both the walk down the shop tree and the filter by the role's visibility happen in
        // ShopDao.collectChildShopIds.
        return new ShopDao(getDatabase()).collectChildShopIds(shopId);
    }

    // ---- display programmes ----

    /** Code 62: a page of the display programmes of the shop ("shopId") and the shops below it. */
    public ComboboxData getFeedbackInfo(Bundle bundle) throws Exception {
        return new DisplayShopMapDao(getDatabase()).getDisplayProgramList(bundle);
    }

    // ---- office documents (OfficeDocumentDao) ----

    /** Code 320: a page of the office documents mapped to the shop, of a type when type > 0. */
    public SalesPlan getSalesPlan(int type, String fromDate, String toDate, String page,
            boolean isGetPaging, String shopId) {
        // All arguments go on unchanged to OfficeDocumentDao.getDocumentsByShop.
        return new OfficeDocumentDao(getDatabase()).getDocumentsByShop(type, fromDate, toDate, page,
                isGetPaging, shopId);
    }

    // ---- equipment (EquipStatisticRecordDao) ----

    /**
     * Code 148, after getCustomerAlbums: the customer's display programme albums and the programmes
     * it takes part in today (AlbumData's programAlbums, programs, displayPrograms), and the
     * distance from it within which a photo is taken (the shop's DISTANCE_ORDER).
     */
    public void addProgramAlbums(com.jalrolix.dmscore.model.report.AlbumData data, Bundle bundle) {
        // Fills the AlbumData passed in instead of building a new result. The customer and shop
        // come from the bundle's cusID and shopId keys, and a missing key reaches the DAO as null.
        new MediaItemDao(getDatabase()).addProgramAlbums(data, bundle.getString("cusID"), bundle.getString("shopId"));
        // The distance is read through a second DAO on the same handle and overwrites whatever
        // value the field held.
        data.allowedDistance = new SupervisorReportDao(getDatabase()).getShopDistance(bundle.getString("shopId"));
    }

    /** Code 148: the equipment inventory records in force for the shop ("shopId") and its parents. */
    public ReportSelection getReportSelection(Bundle bundle) throws Exception {
        // The whole bundle goes to EquipStatisticRecordDao, which reads shopId from it.
        return new EquipStatisticRecordDao(getDatabase()).getRecordsByShop(bundle);
    }

    // ---- feedback (FeedbackDao) ----

    /** Code 259: sets the status of the feedback; the number of rows changed. */
    public long updateFeedbackStatus(String feedbackId, String status, String doneDate) {
        return new FeedbackDao(getDatabase()).updateStatus(feedbackId, status);
    }

    /**
     * Code 272: writes the new feedback, its staff and customer rows and its attached media, all
     * or none; true when all were written.
     */
    public boolean saveFeedbackAndMediaInTransaction(Feedback feedback, ArrayList<FeedbackStaff> staffs,
            ArrayList<FeedbackStaffCustomer> customers, ArrayList<PhotoUploadRequest> media) throws Exception {
        // Every write FeedbackDao makes runs on this handle, so all of it falls inside one
        // transaction.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // A false result returns before setTransactionSuccessful, so endTransaction in the
            // finally rolls back whatever part of the feedback, its staff and customer rows or its
            // media was already written.
            if (!new FeedbackDao(db).saveFeedback(feedback, staffs, customers, media)) {
                return false;
            }
            // Marked successful only when saveFeedback reported success; an exception also skips
            // this line and rolls everything back.
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Code 402: stores a photo attached to an equipment record; its new id, or -1. */
    public long insertAttachFile(AttachFileDto file) {
        // Runs on its own, outside any transaction. saveEquipmentRecord makes the same DAO call
        // inside one.
        return new EquipAttachFileDao(getDatabase()).insertAttachFile(file);
    }

    /** Code 466: the start, middle and end times of the visit day set for the shop ("shopId"). */
    public ArrayList<ShopParam> getShopInfoBundle(Bundle bundle) {
        // shopId is read from the bundle; a missing key reaches ShopParamDao as null.
        return new ShopParamDao(getDatabase()).getVisitTimes(bundle.getString("shopId"));
    }

    /** Code 626: the lost equipment record "equipLostRecordId". */
    public EquipLostRecord getTrainingInfo(Bundle bundle) {
        // The whole bundle goes to EquipLostRecordDao, which reads equipLostRecordId.
        return new EquipLostRecordDao(getDatabase()).getEquipLostRecord(bundle);
    }

    /** Code 619: a page of the equipment of the delivery record "deliveryRecordId". */
    public DeliveryRecordGroup getByBundle(Bundle bundle) {
        // The whole bundle goes to EquipmentDao.getDeliveryEquipment, which reads
        // deliveryRecordId.
        return new EquipmentDao(getDatabase()).getDeliveryEquipment(bundle);
    }

    /** Code 409: the equipment reported lost. */
    public List<EquipStatisticRecordDetail> getListDefineHeaderTable(Bundle bundle) throws Exception {
        // The bundle is not read; the list of lost equipment is the same for every caller.
        return new EquipmentDao(getDatabase()).getLostEquipments();
    }

    /** Code 391: a page of the equipment held by the customer ("cusID"). */
    public InventoryDeviceList getInventoryDevices(Bundle bundle) throws Exception {
        // The whole bundle goes to EquipmentDao, which reads cusID and pages the result.
        return new EquipmentDao(getDatabase()).getEquipmentsInStock(bundle);
    }

    /** Code 397: a page of the customer's equipment to count in the inventory period "idPeriod". */
    public InventoryDeviceList getInventoryDeviceList(Bundle bundle) throws Exception {
        // The whole bundle goes to EquipmentDao, which reads idPeriod and the customer and pages
        // the result.
        return new EquipmentDao(getDatabase()).getStatisticEquipments(bundle);
    }

    // ---- reports and training (SalesReportDao, StatisticDao, ExceptionDayDao) ----

    /** Code 624: the lost-equipment report of the mobile record in the bundle. */
    public EquipLostDto getRecordDetail(Bundle bundle) {
        return new EquipLostMobileRecDao(getDatabase()).getRecordDetail(bundle);
    }

    /** Code 642: the customer averages of result number "number" of the training day, stored. */
    public RateConfig saveTrainingResults(TrainingCustomer trainingCustomer, int number) {
        // Looks up the averages for result number number and then stores them through
        // saveRateConfig, which also sets the sheet's count.
        RateConfig rateConfig = new StatisticDao(getDatabase()).findCriteriaResults(trainingCustomer, number);
        // saveRateConfig returns 0 for a null sheet, so a day with no results stores nothing and
        // the null is returned to the caller.
        saveRateConfig(rateConfig);
        return rateConfig;
    }

    /**
     * Code 649: the evaluation sheet of result number "num" of the training day
     * "trainingDetailId", as scored by staff "staffId": the customers' averages of each criterion
     * of the rate "trainingRateId", with its name and status.
     */
    public RateConfig getTrainingResult(Bundle bundle) {
        // A bare TrainingCustomer is filled with just the fields findCriteriaResults needs: the
        // training day, the scoring staff and the list of criteria.
        TrainingCustomer trainingCustomer = new TrainingCustomer();
        // getLong and getInt return 0 for a missing key, so an incomplete bundle asks about day 0
        // or staff 0 instead of failing.
        trainingCustomer.trainingPlanDetailId = bundle.getLong("trainingDetailId");
        trainingCustomer.createStaffId = bundle.getInt("staffId");
        // the criteria of the rate "trainingRateId" (TRAINING_RATE_DETAIL) are the ones averaged
        trainingCustomer.criteriaResultList = new ArrayList<>();
        // Only active (STATUS 1) criteria of the rate are read. The rate id is bound as an
        // argument, not pasted into the SQL text.
        android.database.Cursor c = getDatabase().rawQuery("SELECT CRITERIA_ID FROM TRAINING_RATE_DETAIL"
                + " WHERE TRAINING_RATE_ID = ? AND STATUS = 1", new String[] { String.valueOf(bundle.getLong("trainingRateId")) });
        try {
            // Each row becomes a result with only criteriaId set. Example: a rate with three
            // active criteria yields three entries to average.
            while (c.moveToNext()) {
                com.jalrolix.dmscore.training.model.TrainingCustomerResult criterion = new com.jalrolix.dmscore.training.model.TrainingCustomerResult();
                criterion.criteriaId = c.getLong(0);
                trainingCustomer.criteriaResultList.add(criterion);
            }
        } finally {
            // Closed in finally, so the cursor is released even when reading a row throws.
            c.close();
        }
        // num picks the result number to average. The sheet is only read here; unlike
        // saveTrainingResults, nothing is stored.
        RateConfig sheet = new StatisticDao(getDatabase()).findCriteriaResults(trainingCustomer, bundle.getInt("num"));
        // the sheet's rows show the criterion's name and take notes while it is active
        for (int i = 0; sheet != null && i < sheet.results.size(); i++) {
            com.jalrolix.dmscore.training.model.TrainingStaffCustResult row = sheet.results.get(i);
            // One query per row. The cursor variable is reused only after the first cursor was
            // closed.
            c = getDatabase().rawQuery("SELECT NAME_TEXT, STATUS FROM CRITERIA WHERE CRITERIA_ID = ?",
                    new String[] { String.valueOf(row.criteriaId) });
            try {
                // A criterion missing from CRITERIA leaves the row's name and status as
                // findCriteriaResults set them.
                if (c.moveToFirst()) {
                    row.name = c.getString(0);
                    row.status = c.getInt(1);
                }
            } finally {
                c.close();
            }
        }
        return sheet;
    }

    /** Code 662: the products of the ASO report. */
    public ArrayList<AsoProduct> getProductsByBundle(Bundle bundle) throws Exception {
        return new SalesReportDao(getDatabase()).getProductAsoList(bundle);
    }

    /**
     * Code 597: the ASO report of the type "getReportAsoType" (656, 657, 658, 659), null for
     * another type.
     */
    public AsoReport getAsoReport(Bundle bundle) throws Exception {
        // The check of the report type and the null for other types both happen inside
        // SalesReportDao.getAsoReport.
        return new SalesReportDao(getDatabase()).getAsoReport(bundle);
    }

    /** Code 660: the current cycle and the three before it, newest first. */
    public ArrayList<PhotoItem> getRecentSaleDataList() throws Exception {
        // One DAO and one value of now serve both ends of the range, so both cycle ids are worked
        // out for the same moment.
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        Date now = new Date();
        // The first argument is the cycle three back from the current one, the second the current
        // one. Example: counting the current cycle as 0, the range runs from -3 to 0, four cycles
        // in all.
        return dao.getCycleList(dao.getCycleId(now, -3), dao.getCycleId(now, 0));
    }

    // ---- filter lists of the supervisor's report screens (codes 444, 455, 594) ----

    /** The staff of the comma separated id list staffIds, by name. */
    public ArrayList<ReportFilterLists.DashboardItem> getShopStaffList(String shopId, String staffOwnerId,
            String staffIds, boolean isStaffOwnerId) {
        return new StaffDao(getDatabase()).getStaffItems(staffIds);
    }

    /** Today as yyyy-MM-dd, the date the report is made for. */
    public String getCurrentDate() {
        // Built from the device clock at the moment of the call. Every report here that passes
        // getCurrentDate uses this same form.
        return DateUtils.formatNow("yyyy-MM-dd");
    }

    /** The key shop programmes of the shop or its staff, running (0), paused (1) or expired (2). */
    public ArrayList<DisplayProgram> listByCodesAndType(String shopId, String staffIds, int type) {
        // type is passed on as given; KsDao.getPrograms does the filtering by running, paused or
        // expired.
        return new KsDao(getDatabase()).getPrograms(shopId, staffIds, type);
    }

    /** The key shop programmes of the shop or its staff. */
    public ArrayList<DisplayProgram> listByCodesAlt(String shopId, String staffIds) {
        // Same query as listByCodesAndType, with null in place of the type.
        return new KsDao(getDatabase()).getPrograms(shopId, staffIds, null);
    }

    /** The display programmes of the shop that the staff of staffIds take part in. */
    public ArrayList<DisplayProgram> queryPairs(String shopId, String staffIds) throws Exception {
        return new DisplayShopMapDao(getDatabase()).getProgramsByShop(shopId, staffIds);
    }

    // ---- training evaluations (TrainingCustomerDao, StatisticDao, TrainingStaffResultTable) ----

    /** Code 642: replaces the parent record with the scored customer and its results, all or none. */
    public long saveTrainingCustomer(TrainingCustomer trainingCustomer) {
        // true makes saveCustomerInTransaction ask TrainingCustomerDao to replace the parent
        // record.
        return saveCustomerInTransaction(trainingCustomer, true);
    }

    /** Writes the scored customer and its results, all or none. */
    public long saveTrainingCustomerRecord(TrainingCustomer trainingCustomer) {
        // false leaves the parent record as it is; only the customer and its results are written.
        return saveCustomerInTransaction(trainingCustomer, false);
    }

    /**
     * Shared by the two public savers. replaceParent goes straight to
     * TrainingCustomerDao.saveCustomer.
     */
    private long saveCustomerInTransaction(TrainingCustomer trainingCustomer, boolean replaceParent) {
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            long row = new TrainingCustomerDao(db).saveCustomer(trainingCustomer, replaceParent);
            // Only a positive row id commits. A result of 0 or below rolls back every write
            // saveCustomer made, but that value is still returned, so the caller can tell the save
            // failed.
            if (row > 0) {
                db.setTransactionSuccessful();
            }
            // Example: saveCustomer returns -1, nothing is committed and -1 is returned.
            return row;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Code 648: replaces the inherited results of the evaluation with its own ones, all or none;
     * the number of results written, -1 when it failed.
     */
    public long saveTrainingRate(TrainingRate trainingRate) {
        // true first deletes the inherited results and then writes the evaluation's own ones.
        return saveRateResults(trainingRate, true);
    }

    /** Writes the evaluation's own results, all or none; their number, -1 when it failed. */
    public long saveTrainingRateRecord(TrainingRate trainingRate) {
        // false leaves any inherited results in place and only inserts the evaluation's own ones.
        return saveRateResults(trainingRate, false);
    }

    /**
     * All deletes and inserts share one transaction on this handle.
     */
    private long saveRateResults(TrainingRate trainingRate, boolean replaceInherited) {
        SQLiteDatabase db = getDatabase();
        TrainingStaffResultTable dao = new TrainingStaffResultTable(db);
        db.beginTransaction();
        try {
            // A null list of inherited results is skipped, so nothing is deleted.
            if (replaceInherited && trainingRate.inheritedResults != null) {
                for (RateResult result : trainingRate.inheritedResults) {
                    // The deletes come before the inserts, so the own results take the place of
                    // the inherited ones.
                    dao.deleteByResultId(result);
                }
            }
            long count = 0;
            // A null list of own results writes nothing. With no failure the transaction still
            // commits and 0 is returned, keeping any deletes made above.
            if (trainingRate.ownResults != null) {
                for (RateResult result : trainingRate.ownResults) {
                    // The first failed insert returns -1 before success is marked, so
                    // endTransaction rolls back the deletes and every insert done so far.
                    if (dao.insertResult(result) < 0) {
                        return -1;
                    }
                    // Example: three own results inserted give a count of 3.
                    count++;
                }
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Stores each criterion result of the sheet (updated when its row exists, else inserted);
     * the number stored, also kept in rateConfig.count. 0 for no sheet.
     */
    public long saveRateConfig(RateConfig rateConfig) {
        // A null sheet returns at once, before any database call.
        if (rateConfig == null) {
            return 0;
        }
        SQLiteDatabase db = getDatabase();
        // One StatisticDao and one transaction cover every row of the sheet.
        StatisticDao dao = new StatisticDao(db);
        int count = 0;
        db.beginTransaction();
        try {
            for (TrainingStaffCustResult result : rateConfig.results) {
                // A result with no id gets the next id of TRAINING_STAFF_CUST_RESULT, so the row
                // it writes has a key.
                if (result.trainingStaffCustResultId <= 0) {
                    // The id is stored on the result object itself, so it stays with the result
                    // after this call, even if the transaction rolls back.
                    result.trainingStaffCustResultId = new SequenceDao(db).getNextId("TRAINING_STAFF_CUST_RESULT");
                }
                // The update is tried first, and the insert runs only when the update changed no
                // row. Example: four results, two updated, one inserted and one whose insert
                // failed, give a count of 3.
                if (dao.updateResult(result) > 0 || dao.insertResult(result) >= 0) {
                    count++;
                }
            }
            // A failed row does not roll back the others; the transaction commits whatever was
            // written.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Set only after the transaction ended normally; an exception leaves rateConfig.count
        // untouched.
        rateConfig.count = count;
        return count;
    }

    // ---- TBHV reports (StaffKpiReportDao, SalesReportDao, SupTrainingPlanDao) ----

    /** Codes 702, 704: the day's sales and visits for "INTENT_DATE" ("shopId", "nvbh_staff_id" optional). */
    public DashboardSummary getDailyReport(Bundle bundle) throws Exception {
        // The whole bundle goes to StaffKpiReportDao, which decides whether nvbh_staff_id narrows
        // the report to one staff.
        return new StaffKpiReportDao(getDatabase()).getDailyReport(bundle);
    }

    /** Codes 703, 705: the cycle's sales and key shop programmes for "cycleId". */
    public DashboardSummary getMonthlyReport(Bundle bundle) throws Exception {
        // StaffKpiReportDao reads cycleId from the bundle.
        return new StaffKpiReportDao(getDatabase()).getMonthlyReport(bundle);
    }

    /** Code 700: the logged-in staff's sales of the day "INTENT_DATE" against the targets. */
    public DashboardSummary getDailyStaffDetail(Bundle bundle) throws Exception {
        return new StaffKpiReportDao(getDatabase()).getDailyStaffDetail(bundle);
    }

    /** Code 701: the logged-in staff's sales of the cycle "cycleId" against the targets. */
    public DashboardSummary getMonthlyStaffDetail(Bundle bundle) throws Exception {
        return new StaffKpiReportDao(getDatabase()).getMonthlyStaffDetail(bundle);
    }

    /** Code 371: the customers of the staff's route ("line") on the training day ("day"). */
    public CustomerVisitReport getCustomerVisitReport(Bundle bundle) {
        // SalesReportDao reads line and day from the bundle.
        return new SalesReportDao(getDatabase()).getCustomerVisitReport(bundle);
    }

    /** Code 373: a page of the month's training plans of the supervised staff. */
    public TrainingHistoryData getTrainingHistory(Bundle bundle) throws Exception {
        return new SalesReportDao(getDatabase()).getTrainingHistory(bundle);
    }

    /** Code 388: the month's training plans of the supervisor's staff ("staffId", "shopId"). */
    public TrainingHistoryData getSupTrainingPlans(Bundle bundle) {
        return new SupTrainingPlanDao(getDatabase()).getSupTrainingPlans(bundle);
    }

    // ---- equipment records (EquipDeliveryRecordDao, EquipLostMobileRecDao) ----

    /** Code 616: a page of the shop's equipment delivery contracts, null when none matches. */
    public RecordPage getEquipReportData(Bundle bundle) {
        // When nothing matches, the null comes from EquipDeliveryRecordDao, and callers have to
        // handle it.
        return new EquipDeliveryRecordDao(getDatabase()).searchRecords(bundle);
    }

    /** Code 621: a page of the lost-equipment reports made on devices, null when none matches. */
    public EquipLostRecordList getEquipDeliveryRecord(Bundle bundle) {
        return new EquipLostMobileRecDao(getDatabase()).searchRecords(bundle);
    }

    // ---- customer debts (ContractFragment, InvoiceFragment) ----

    public java.util.ArrayList<com.jalrolix.dmscore.model.report.ArgumentData> getCustomerDebits(long shopId) throws Exception {
        // The list DebitDao.getCustomerDebits builds for the shop; the DAO's exceptions propagate.
        return new DebitDao(getDatabase()).getCustomerDebits(shopId);
    }

    /** Codes 480, 355, 359: a debit's unpaid invoices, its returns, or its refused receipts. */
    public com.jalrolix.dmscore.model.report.DebitPaymentData getDebitPayments(int code, long debitId) throws Exception {
        // One DAO serves whichever of the three loads the code picks.
        DebitDao dao = new DebitDao(getDatabase());
        // Code 355 picks the returns, 359 the refused receipts, and every other code, 480
        // included, the unpaid orders. Example: code 100 would also load the unpaid orders.
        return code == 355 ? dao.loadCancelledOrders(debitId)
                : code == 359 ? dao.loadRefusedPayments(debitId) : dao.loadUnpaidSaleOrders(debitId);
    }

    /** Codes 60 and 357: a receipt or a payment of returns on a debit, saved; the rows that send it. */
    public com.jalrolix.dmscore.db.sql.request.ParamList saveDebitPayment(com.jalrolix.dmscore.model.report.DebitPaymentData data, String receiptType)
            throws Exception {
        // receiptType goes to DebitDao.savePayment, which returns the statements to send for the
        // saved payment.
        return new DebitDao(getDatabase()).savePayment(data, receiptType);
    }

    public java.util.ArrayList<com.jalrolix.dmscore.model.DebitDetailTemp> getDebitDetails(long debitId) throws Exception {
        // The debit's detail rows, as DebitDao.getDebitDetails loads them.
        return new DebitDao(getDatabase()).getDebitDetails(debitId);
    }

    // ---- report screens: KPI templates, key shop, sales and surveys ----

    /** Code 189: the display programmes of the shop ("shopId") grouped by department. */
    public DisplayProgramPage getDisplayProgramGroups(Bundle bundle) throws Exception {
        return new DisplayProgramDao(getDatabase()).searchProgramsGrouped(bundle);
    }

    /** Code 349: the stock lock of the staff ("staffId") in the shop ("shopId"). */
    public StockLock getStockLock(Bundle bundle) throws Exception {
        // The same lookup saveStockLock makes to find an existing lock of the staff in the shop.
        return new StockLockDao(getDatabase()).findByShopAndStaff(bundle);
    }

    /** Code 410: the rows, columns and periods of the KPI report template "id". */
    public KpiReportCriteria getReportTemplateDetail(Bundle bundle) throws Exception {
        return new ReportTemplateDao(getDatabase()).getReportTemplateDetail(bundle);
    }

    /** Code 414: a page of the products a KPI report can be made for. */
    public com.jalrolix.dmscore.model.report.ProductGroup getReportProducts(Bundle bundle) {
        return new ReportTemplateObjectDao(getDatabase()).searchProducts(bundle);
    }

    /** Code 415: a page of the product groups (industries) a KPI report can be made for. */
    public OrderTransfer getReportProductInfos(Bundle bundle) {
        return new ReportTemplateObjectDao(getDatabase()).searchProductInfos(bundle);
    }

    /** Code 419: a page of the KPI report templates the staff may run. */
    public KpiListResponse getReportTemplates(Bundle bundle) throws Exception {
        return new ReportTemplateDao(getDatabase()).getReportTemplatePage(bundle);
    }

    /** Code 591: a page of the staff's customers with their sales this month and last month. */
    public CustomerMonthReport getCustomerMonthReport(Bundle bundle) throws Exception {
        return new SalesReportDao(getDatabase()).getCustomerMonthReport(bundle);
    }

    /** Code 595: a page of the staff's ASO plan of the cycle and its progress. */
    public PlanSummary getPlanSummary(Bundle bundle) throws Exception {
        return new SalesReportDao(getDatabase()).getPlanSummary(bundle);
    }

    /** Code 664: the surveys open to the customer ("cusID", channel "cusTypeID"). */
    public List<StaffDetail> getCustomerSurveys(Bundle bundle) throws Exception {
        // The four keys are read one by one here, so a missing key reaches SurveyDao as null.
        return new SurveyDao(getDatabase()).getCustomerSurveys(bundle.getString("staffId"),
                bundle.getString("shopId"), bundle.getString("cusID"), bundle.getString("cusTypeID"));
    }

    /** Code 667: the customer's survey answers saved (SurveyDao); the statements for the server, or null. */
    public ArrayList<com.jalrolix.dmscore.db.sql.request.SqlRequest> saveSurveyAnswers(
            com.jalrolix.dmscore.model.report.SurveyAnswer answers) throws Exception {
        return new SurveyDao(getDatabase()).saveSurveyAnswers(answers);
    }

    // ---- product categories (ProductInfoDao) ----

    /** Codes 113, 442: the codes of the active product categories. */
    public ArrayList<String> listCategories() {
        // Also used by getDaySaleStatistics to fill its list of industries.
        return new ProductInfoDao(getDatabase()).getCategoryCodes();
    }

    /** Code 442: the active products of the category with this code. */
    public ArrayList<ProductItem> getListByCode(String categoryCode) {
        return new ProductInfoDao(getDatabase()).getProductsByCategory(categoryCode);
    }

    /** Code 442: the ids of the active staff types of specific type 2. */
    public ArrayList<String> getStaffType2() {
        return new ProductInfoDao(getDatabase()).getStaffTypeIds(2);
    }

    // ---- photos (MediaItemDao) ----

    /**
     * Code 294: a page of the customer's images of the album type between the yyyy-MM-dd dates.
     * The media rows carry no programme, so programCode does not narrow the list.
     */
    public ArrayList<AlbumImage> getPagedTable(String customerId, String albumType, String pageSize,
            String page, String programCode, String fromDate, String toDate, String shopId) {
        // pageSize and page are parsed here. A null or non-numeric string throws
        // NumberFormatException before any query runs.
        return new MediaItemDao(getDatabase()).getCustomerImages(customerId, albumType,
                Integer.parseInt(pageSize), Integer.parseInt(page), fromDate, toDate, shopId);
    }

    /**
     * Code 148: the customer's ("cusID") albums of types 0 to 2 in the shop ("shopId"), each with
     * its count and newest image as code 152 lists them, as user albums and as type albums.
     */
    public com.jalrolix.dmscore.model.report.AlbumData getCustomerAlbums(Bundle bundle) {
        com.jalrolix.dmscore.model.report.AlbumData result = new com.jalrolix.dmscore.model.report.AlbumData();
        for (int type = 0; type < 3; type++) {
            // For each of the three album types, asks for page 1 with a page size of 0 and uses
            // the length of that list as the album's count.
            ArrayList<AlbumImage> images = new MediaItemDao(getDatabase()).getCustomerImages(bundle.getString("cusID"),
                    String.valueOf(type), 0, 1, null, null, bundle.getString("shopId"));
            com.jalrolix.dmscore.model.report.PhotoAlbum album = new com.jalrolix.dmscore.model.report.PhotoAlbum();
            // The album type is the loop index: 0, 1 and 2.
            album.setAlbumType(type);
            album.setImageCount(images.size());
            // The first image in the list is the cover; an empty list leaves the cover null.
            album.setImageUrl(images.isEmpty() ? null : images.get(0).imageUrl);
            // The path is given the same value as the URL.
            album.setImagePath(album.getImageUrl());
            // The same album object goes into both lists, so a later change to it shows in both.
            result.getUserAlbums().add(album);
            result.getTypeList().add(album);
        }
        return result;
    }

    /** Code 152: a page of the customer's images of the album type taken in the shop. */
    public ArrayList<AlbumImage> getShopAndStaffInfo(String customerId, String albumType, String pageSize,
            String page, String shopId) {
        // No date range is passed, unlike getPagedTable; pageSize and page are parsed by the same
        // rules.
        return new MediaItemDao(getDatabase()).getCustomerImages(customerId, albumType,
                Integer.parseInt(pageSize), Integer.parseInt(page), null, null, shopId);
    }

    /** Code 322: the file of the office document, null when it has none. */
    public PhotoUploadRequest findMediaItem(long officeDocumentId) {
        return new MediaItemDao(getDatabase()).findOfficeDocumentMedia(officeDocumentId);
    }

    // ---- equipment writes: the same rows the handler sends to the server ----

    /** A DAO to apply statements built for the server to the local database. */
    private static class StatementDao extends BaseDao {
        /**
         * The handle is stored in BaseDao's database field, so the inherited execute runs request
         * objects on this connection.
         */
        StatementDao(SQLiteDatabase database) {
            this.database = database;
        }
    }

    /** Gives the form history row the next local id when it has none. */
    private void assignHistoryId(SQLiteDatabase db, EquipFormHistory form) {
        // Skipped for a null form and for a form that already has an id, so saving the same form
        // again keeps its id.
        if (form != null && form.equipFormHistoryId <= 0) {
            // Must run before the form's insert request is built; otherwise the request would
            // carry the old id.
            form.equipFormHistoryId = new SequenceDao(db).getNextId("EQUIP_FORM_HISTORY");
        }
    }

    /**
     * Code 625: writes the lost-equipment record, the device report's new status (fromMobile),
     * the equipment and form history rows and the attached photos, all or none.
     */
    public boolean saveEquipmentRecord(boolean fromMobile, EquipLostDto mobileRecord, EquipLostRecord record,
            EquipmentRecord history, EquipFormHistory form, ArrayList<AttachFileDto> files) throws Exception {
        // The DAOs and the statement runner all use this one handle, so every write below belongs
        // to the transaction.
        SQLiteDatabase db = getDatabase();
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            // The form history id is given before any write, so the form's insert statement built
            // below includes it.
            assignHistoryId(db, form);
            // Steps run left to right and stop at the first failure. The record save needs a
            // result of 0 or more. When fromMobile, the report's update must change at least one
            // row. The two statements each need a result of 0 or more.
            if (new EquipLostRecordDao(db).saveRecord(record) < 0
                    || (fromMobile && new EquipLostMobileRecDao(db).updateStatus(mobileRecord) <= 0)
                    || statements.execute(history.toHistoryInsertRequest(history)) < 0
                    || statements.execute(form.toEquipFormHistoryInsert(form)) < 0) {
                // Returning before setTransactionSuccessful makes endTransaction roll back the
                // steps already done.
                return false;
            }
            // A null list of files writes no photos; an empty list writes none either.
            if (files != null) {
                EquipAttachFileDao fileDao = new EquipAttachFileDao(db);
                for (AttachFileDto file : files) {
                    // One failed photo insert aborts the whole save, record and history included.
                    if (fileDao.insertAttachFile(file) < 0) {
                        return false;
                    }
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** Code 622: stores the device report's new status and the equipment's status, both or none. */
    public boolean saveDisplayAndDetail(EquipLostDto mobileRecord, EquipmentRecord equipment) {
        // Both updates go through this handle, inside one transaction.
        SQLiteDatabase db = getDatabase();
        db.beginTransaction();
        try {
            // Each update must change at least one row. A missing report or equipment row counts
            // as a failure and rolls back the other update.
            if (new EquipLostMobileRecDao(db).updateStatus(mobileRecord) <= 0
                    || new EquipmentDao(db).updateStatus(equipment) <= 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Code 394: writes the device's lost report ("equipLostMobileRec"), its form history
     * ("equipFormHistory"), the equipment history and trade status ("equipHistory"), all or
     * none; the new report's row id, -1 when it failed.
     */
    public long saveEquipLostMobile(Bundle bundle) throws Exception {
        // The three objects are read from the bundle by key and cast. A key holding another type
        // throws ClassCastException before the transaction starts.
        EquipLostMobileRec report = (EquipLostMobileRec) bundle.getSerializable("equipLostMobileRec");
        EquipFormHistory form = (EquipFormHistory) bundle.getSerializable("equipFormHistory");
        EquipmentRecord history = (EquipmentRecord) bundle.getSerializable("equipHistory");
        SQLiteDatabase db = getDatabase();
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            // The form gets its id before the statements are built from it.
            assignHistoryId(db, form);
            // The report is inserted first; its row id is what the method returns on success.
            long row = new EquipLostMobileRecDao(db).insertNewRecord(report);
            // The form insert here is the variant with delivery fields; the history insert and the
            // trade status update follow it. A negative result from any step stops the rest.
            if (row < 0
                    || statements.execute(form.toEquipFormHistoryWithDeliveryInsert(form)) < 0
                    || statements.execute(history.toHistoryInsertRequest(history)) < 0
                    || statements.execute(history.toTradeUpdateRequest(history)) < 0) {
                // Returns -1 without marking success, so the report row and any statements already
                // run are rolled back.
                return -1;
            }
            db.setTransactionSuccessful();
            return row;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Code 620: stores the delivery contract's update and its form history row, both or none.
     */
    public boolean updateEquipForm(DeliveryContractInfo contract, EquipFormHistory form) throws Exception {
        SQLiteDatabase db = getDatabase();
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            // The form gets its id before its insert statement is built.
            assignHistoryId(db, form);
            // The contract update must change at least one row, while the form insert only needs a
            // result of 0 or more.
            if (statements.execute(contract.toUpdateRequest()) <= 0
                    || statements.execute(form.toEquipFormHistoryInsert(form)) < 0) {
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Code 399: writes the counted equipment rows of "listInventoryDevice" as counted at the customer
     * "cusID" by the staff "staffId" (code "staffCode") of the shop "shopId", all or none; their
     * number, -1 when it failed.
     */
    public long insertInventoryDevices(Bundle bundle) throws Exception {
        // The device list arrives serialized in the bundle under listInventoryDevice.
        InventoryDeviceList devices = (InventoryDeviceList) bundle.getSerializable("listInventoryDevice");
        SQLiteDatabase db = getDatabase();
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            long count = 0;
            // One sequence DAO on the same handle hands out a detail id for each item, inside the
            // transaction.
            SequenceDao ids = new SequenceDao(db);
            // Read once, so every row of this count shares the same create time and statistic
            // time.
            String now = DateUtils.getCurrentDateTime();
            for (EquipStatisticRecordDetail item : devices.items) {
                // the count of the customer's ("cusID") device, by the staff and in the shop sent,
                // the object's next count
                item.detailId = ids.getNextId("EQUIP_STATISTIC_REC_DTL");
                // Shop and staff come from the bundle and overwrite whatever values the item
                // carried.
                item.setShopId(bundle.getString("shopId"));
                item.setStaffId(bundle.getString("staffId"));
                // A missing cusID gives 0, getLong's default, and that 0 is written as the object
                // id.
                item.objectStockId = bundle.getLong("cusID");
                // The object stock type is set to 2 for every counted item.
                item.objectStockType = 2;
                item.createUser = bundle.getString("staffCode");
                item.createDate = now;
                item.statisticDate = now;
                // One more than the item's earlier count. Example: a device counted twice before
                // (preTimes 2) is stored as count 3.
                item.statisticTime = item.preTimes + 1;
                // The insert statement is built after all fields are set, so it carries them.
                if (statements.execute(item.toInsertRequest()) < 0) {
                    // The first failed insert returns -1 and rolls back the items already written.
                    return -1;
                }
                count++;
            }
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    /** Code 160: stores the staff's result of the problem; the rows changed, -1 when it failed. */
    public long insertRecordT(ProblemItem problem) {
        // A single statement, run on its own without a transaction.
        try {
            // problem.toSqlRequest builds the statement from the problem's own fields.
            return new StatementDao(getDatabase()).execute(problem.toSqlRequest(problem));
        } catch (Exception e) {
            // Any exception, whether from building the statement or from the database, is logged
            // with the problem id and turned into -1.
            android.util.Log.e("SqlUtils", "cannot store problem " + problem.problemId, e);
            return -1;
        }
    }

    /**
     * Code 613: the shops a lost-equipment report can go to, the login's shop and the shops above
     * it (code and name).
     */
    public List<DocumentType> getContractInfo(Bundle bundle) throws Exception {
        ShopDao dao = new ShopDao(getDatabase());
        // The shop comes from the login's profile; the bundle is not read.
        String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
        ArrayList<DocumentType> result = new ArrayList<>();
        // The ancestor ids are joined with commas, the form findShopsByIds takes.
        ArrayList<ShopTable> shops = dao.findShopsByIds(android.text.TextUtils.join(",",
                dao.collectAncestorShopIds(shopId)));
        // findShopsByIds can return null, which here leaves an empty list.
        if (shops != null) {
            for (ShopTable shop : shops) {
                DocumentType type = new DocumentType();
                // Only the shop's code and name are carried into each DocumentType.
                type.setCode(shop.shopCode);
                type.setName(shop.shopName);
                result.add(type);
            }
        }
        return result;
    }

    // ---- training day results (TrainingResultDao) ----

    /** Code 338: the training result of the customer "cusID" on the training day "staffTrainId". */
    public CustomerListItem getCustomerDebts(Bundle bundle) {
        return new TrainingResultDao(getDatabase()).loadCustomerResult(bundle);
    }

    /** Code 144: the customers scored on the training day and the day's score and distance. */
    public StaffTrainResult getStaffTrainResult(long trainingPlanDetailId, int shopId, int staffId,
            String selectedDate) {
        return new TrainingResultDao(getDatabase()).getDayReport(trainingPlanDetailId, shopId, staffId,
                selectedDate);
    }

    /** Code 292: a page ("page" offset, "numTop" rows) of the staff of the shop and its NPPs. */
    public NppStaffList getNppStaffReport(Bundle bundle) throws Exception {
        // getInt returns 0 for a missing page or numTop.
        return new ShopDao(getDatabase()).getNppStaffReport(bundle.getString("shopId"), bundle.getInt("page"),
                bundle.getInt("numTop"));
    }

    /** Code 314: the staff's customers with their sales of the day and the month. */
    public CustomerSaleDetailList getCustomerSaleDetails(Bundle bundle) throws Exception {
        return new SalesReportDao(getDatabase()).getCustomerSaleDetails(bundle);
    }

    /** Code 104: the product's images and videos (MEDIA_ITEM of object type 3). */
    public com.jalrolix.dmscore.model.report.ProductDetailResponse getProductDetail(String productId) {
        com.jalrolix.dmscore.model.report.ProductDetailResponse detail = new com.jalrolix.dmscore.model.report.ProductDetailResponse();
        // Added to the new response's own mediaList, so the result holds only this product's
        // media.
        detail.mediaList.addAll(new MediaItemDao(getDatabase()).getProductMedia(productId));
        return detail;
    }

    /** Code 396: the equipment inventory periods the staff can still count today at the customer. */
    public EquipInventoryResult getInventoryRecords(Bundle bundle) {
        return new EquipStatisticRecordDao(getDatabase()).getInventoryRecords(bundle);
    }

    /**
     * Code 61: a page of the promotions of the shop ("shopId"), or, for a staff ("parentStaffID" >
     * 0), of the promotions given to them or to the staff they manage.
     */
    public PromotionListData getPromotionDetail(Bundle bundle) throws Exception {
        PromotionProgramDao dao = new PromotionProgramDao(getDatabase());
        // A missing parentStaffID reads as 0 and, like any value of 0 or below, picks the shop
        // page.
        if (bundle.getInt("parentStaffID") > 0) {
            return dao.getPromotionListForStaffPage(bundle);
        }
        return dao.getPromotionListByShopPage(bundle);
    }

    // ---- office document types (ApParamDao) ----

    /** Code 320: the office document types the document screens filter by. */
    public ArrayList<DocumentType> getChannelTypes() {
        // ApParamDao.getDocumentTypes supplies the list; getDocumentTypes below returns the same
        // one.
        return new ApParamDao(getDatabase()).getDocumentTypes();
    }

    /** Code 328: the office document types. */
    public ArrayList<DocumentType> getDocumentTypes(Bundle bundle) {
        // Runs the same query as getChannelTypes; the bundle is not read.
        return new ApParamDao(getDatabase()).getDocumentTypes();
    }

    /** Code 188: a page (the "limit" clause pagingSql) of the promotions of the shop and the shops around it. */
    public PagedList getShopPromotionPage(String shopId, String pagingSql, boolean getTotalPage) throws Exception {
        // pagingSql and getTotalPage are passed on unchanged.
        return new PromotionProgramDao(getDatabase()).getPromotionListByShop(shopId, pagingSql, getTotalPage);
    }

    /** Code 249: the number of promotions of the shop's parent shops. */
    public int countPromotions(String shopId) {
        return new PromotionProgramDao(getDatabase()).countByParentShop(shopId);
    }

    /** Code 249: the number of display programmes running now. */
    public int countDisplayPrograms() {
        return new DisplayProgramDao(getDatabase()).countActivePrograms();
    }

    /**
     * Code 149: the review of the customer ("cusID") on the training day ("staffTrainId") made by
     * the staff "staffOwnerId", null when none is saved.
     */
    public TrainingCustomer getTrainingCustomer(Bundle bundle) {
        // Missing keys read as 0, the Bundle default for getLong and getInt.
        return new TrainingCustomerDao(getDatabase()).findCustomer(bundle.getLong("staffTrainId"),
                bundle.getLong("cusID"), bundle.getInt("staffOwnerId"));
    }

    /** Code 329: the distributor's first active setting; the screen only waits for the reply. */
    public ShopParam getShopParam(Bundle bundle) {
        return new ShopParamDao(getDatabase()).findFirst(bundle.getString("shopId"));
    }



    /** Code 217: the staff that staffId manages in the shop, with their last position of today. */
    public com.jalrolix.dmscore.model.report.ShopListResponse getStaffProfile(int staffId, String shopId) {
        // Today's date from getCurrentDate is passed, so StaffDao looks only at today's positions.
        return new StaffDao(getDatabase()).getStaffPositions(staffId, shopId, getCurrentDate());
    }


    /** Code 257: a page of the problems the supervisor created ("staffId"), with filters. */
    public com.jalrolix.dmscore.model.report.ProblemPageResult getShopOverview(Bundle bundle) {
        return new FeedbackDao(getDatabase()).getCreatedProblems(bundle);
    }

    /**
     * Code 282: the feedback types the user can post, the settings FEEDBACK_TYPE_GSNPP for a
     * supervisor (channel object type 2) and FEEDBACK_TYPE_NVBH for a sales person.
     */
    public ArrayList<DocumentType> getCustomerTypesByFrom(int from) {
        // The from argument is not read; the login's channel object type alone decides.
        // getStatusGroups relies on this when it passes 0.
        boolean supervisor = GlobalInfo.getInstance().getProfile().getUserData().getChannelObjectType() == 2;
        return new ApParamDao(getDatabase()).getTypesOf(supervisor ? Feedback.FEEDBACK_TYPE_GSNPP
                : Feedback.FEEDBACK_TYPE_NVBH);
    }

    /** Code 245: the product picker's filters; writes the customer's prices into PRICE_TEMP first. */
    public com.jalrolix.dmscore.model.report.ProductDetailHolder getOrderProductFilter(Bundle bundle) throws Exception {
        // The whole bundle goes to OrderProductDao.getProductFilter, which writes PRICE_TEMP
        // before reading the filters.
        return new OrderProductDao(getDatabase()).getProductFilter(bundle);
    }

    /** Code 16: a page of the products an order can take, with the customer's price and the stock. */
    public com.jalrolix.dmscore.model.report.AdjustmentRecord getOrderProducts(Bundle bundle) {
        return new OrderProductDao(getDatabase()).getOrderProducts(bundle);
    }

    /** Code 481: the sub-categories of the products of a category. */
    public com.jalrolix.dmscore.model.report.ReportHeaderData getProductSubCategories(String categoryCode) {
        return new OrderProductDao(getDatabase()).getSubCategories(categoryCode);
    }

    /**
     * Code 418: the KPI report "kpiId" of the chosen rows: by week (column type 20), quarter (3),
     * year (23) or day (22) when the columns are periods, else by the chosen column objects.
     */
    public Object getKpiReportData(Bundle bundle) {
        // typeRowId is read once and handed to whichever DAO the column type picks.
        int typeRowId = bundle.getInt("typeRowId");
        // A missing typeColumnId reads as 0 and falls to the default case.
        switch (bundle.getInt("typeColumnId")) {
            case 20:
                // Each case builds its own DAO on the current handle. The return type is Object
                // because the DAOs return different report types.
                return new RptKpiInWeekDao(getDatabase()).queryKpiRows(typeRowId, bundle);
            case 3:
                return new RptKpiInQuarterDao(getDatabase()).getQuarterKpiReport(typeRowId, bundle);
            case 23:
                return new RptKpiInQuarterDao(getDatabase()).getYearKpiReport(typeRowId, bundle);
            case 22:
                return new KpiInDateDao(getDatabase()).getDateKpiReport(typeRowId, bundle);
            default:
                // Any other column type, including 0 for a missing key, gives the report by column
                // objects. Example: typeColumnId 5 lands here.
                return new KpiInDateDao(getDatabase()).getObjectKpiReport(typeRowId, bundle);
        }
    }

    /**
     * Code 413: a page of the template's row objects of type "typeRowId": shops (11), customers
     * (7) or staff (8, 9).
     */
    public Object getReportRowObjects(Bundle bundle) throws Exception {
        ReportTemplateObjectDao dao = new ReportTemplateObjectDao(getDatabase());
        // 11 gives shops and 7 gives customers. Every other value, 8 and 9 among them and 0 when
        // the key is missing, gives staff.
        if (bundle.getInt("typeRowId") == 11) {
            return dao.searchShops(bundle);
        }
        if (bundle.getInt("typeRowId") == 7) {
            return dao.searchCustomers(bundle);
        }
        return dao.searchStaffs(bundle);
    }

    // ---- staff review records (RequestController 150) ----

    public com.jalrolix.dmscore.model.report.ReportFilter getReviewStaffInfo(android.os.Bundle bundle) {
        // Only staffId is read from the bundle.
        return new FeedbackDao(getDatabase()).getReviewRecords(bundle.getString("staffId"));
    }

    /** The selected record gets the shop and staff of the request. */
    public com.jalrolix.dmscore.model.report.ReportFilter updateFeedbackIds(String shopId, String staffOwnerId,
            String staffId, com.jalrolix.dmscore.model.report.ReportFilter data) {
        // The shop is always set, even to null. The object passed in is changed in place and
        // returned.
        data.selectedStaff.staff.setShopId(shopId);
        // A null or empty staffId leaves the selected staff's id as it was.
        if (staffId != null && staffId.length() > 0) {
            // Integer.parseInt throws NumberFormatException for a staffId that is not a whole
            // number.
            data.selectedStaff.staff.setStaffId(Integer.parseInt(staffId));
        }
        return data;
    }

    public int insertOrUpdateReviewStaff(com.jalrolix.dmscore.model.report.ReportFilter data) throws Exception {
        // FeedbackDao.applyReviewRecords writes the records in data, and its count is returned.
        return new FeedbackDao(getDatabase()).applyReviewRecords(data);
    }

    /**
     * Codes 11, 110: the customers of the staff's visit plan on a route day, with today's visit,
     * order and distance (RoutingCustomerDao).
     */
    public com.jalrolix.dmscore.model.report.ReportSelection getRouteCustomers(String staffId, String shopId,
            String line, String cusName, boolean isGetWrongPlan, int page, boolean getTotalPage,
            com.jalrolix.dmscore.view.control.table.SortState sortState) throws Exception {
        return new RoutingCustomerDao(getDatabase()).getRouteCustomers(staffId, shopId, line, cusName,
                isGetWrongPlan, page, getTotalPage, sortState);
    }


    /**
     * Code 602: a page ("page", "max_image_per_page") of the photos of the equipment "equipId" at
     * the customer "cusID"; the total only with "getTotalPage".
     */
    public com.jalrolix.dmscore.model.report.AlbumInfo getSummary(Bundle bundle) {
        // getInt returns 0 and getBoolean false for missing keys.
        return new MediaItemDao(getDatabase()).getEquipmentImages(bundle.getString("cusID"), bundle.getLong("equipId"),
                bundle.getInt("max_image_per_page"), bundle.getInt("page"), bundle.getBoolean("getTotalPage"));
    }

    /** Code 79: the promotions of the order (PromotionEngine over the programs chosen on its lines). */
    public java.util.SortedMap<Long, ArrayList<com.jalrolix.dmscore.model.report.OrderLine>> calculateOrderPromotions(
            com.jalrolix.dmscore.model.report.SalesOrder order) throws Exception {
        return new OrderProductDao(getDatabase()).calculateOrderPromotions(order);
    }

    /**
     * Code 411: the shop's sale days of the current cycle (its days less its days off), the days
     * gone by so far and their share in percent.
     */
    public com.jalrolix.dmscore.model.report.ProgramInfo getSaleDayProgress(String shopId) throws Exception {
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        com.jalrolix.dmscore.model.report.ProgramInfo info = new com.jalrolix.dmscore.model.report.ProgramInfo();
        info.numDaysInperiod = dao.countExceptionDaysInCycle(new Date(), shopId);
        info.curTotalDay = dao.countExceptionDaysInCurrent(shopId);
        // Guarded so that a shop with no sale days leaves progressAmount at its default instead of
        // dividing by zero.
        if (info.numDaysInperiod > 0) {
            // 100.0 makes the division work in doubles, so the share keeps its fraction. Example:
            // 13 days gone of 26 gives 50.0, and 7 of 26 gives about 26.92 where integer division
            // would give 26.
            info.progressAmount = info.curTotalDay * 100.0 / info.numDaysInperiod;
        }
        return info;
    }

    /** Code 197: a page of the products with the shop's prices (keys of RegionReportDao.getProductPage). */
    public com.jalrolix.dmscore.model.ItemBundle getProductPage(Bundle bundle) {
        return new RegionReportDao(getDatabase()).getProductPage(bundle);
    }

    /** Code 195: today's progress of the staff under staffId, by distributor under shopId. */
    public com.jalrolix.dmscore.model.report.ShopDayReport getDayProgress(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getDayProgress(shopId, staffId, getCurrentDate());
    }

    /** Code 353: the shop's id, code, name, address and position, null when there is none. */
    public ShopTable findShopBasic(String shopId) throws Exception {
        return new ShopDao(getDatabase()).findShopBasic(shopId);
    }

    // ---- the role screens' start (RequestController 142, 348) ----

    public com.jalrolix.dmscore.model.ActionLog getLastActionLog(String staffId, String shopId) {
        // The staff's last action log in the shop, as StaffDao.getLastActionLog loads it.
        return new StaffDao(getDatabase()).getLastActionLog(staffId, shopId);
    }

    public com.jalrolix.dmscore.model.ShopLockTable getShopLockByShopId(String shopId) {
        // ShopLockTable serves as the DAO here: built on the handle, it returns the shop's lock
        // row.
        return new ShopLockTable(getDatabase()).getShopLockByShopId(shopId);
    }


    /**
     * Code 295: the display programme albums of the customer ("cusID") in the shop ("shopId"),
     * of "programCode" and between "FROM_DATE" and "TO_DATE" when given.
     */
    public ArrayList<com.jalrolix.dmscore.model.report.PhotoAlbum> getAsoReports(Bundle bundle) {
        // FROM_DATE and TO_DATE are read with these exact upper-case keys; absent keys give null.
        return new MediaItemDao(getDatabase()).getProgramAlbums(bundle.getString("cusID"), bundle.getString("shopId"),
                bundle.getString("programCode"), bundle.getString("FROM_DATE"), bundle.getString("TO_DATE"));
    }

    /**
     * Code 12: writes a new order. Its lines are the products (orderLines) and the promotion lines
     * (productLines; a bundle line through its sub lines), each given the next local id, and the
     * statements built for the server (SalesOrder.toCreateOrderJson) are applied here, all or none.
     * The statements to send, or null when the order could not be written.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList createOrder(com.jalrolix.dmscore.model.report.SalesOrder order) throws Exception {
        // Passing null as head keeps toCreateOrderJson's own header insert as the first statement.
        return writeOrder(order, null);
    }

    /**
     * Code 30: writes an edited order over the saved one as createOrder writes a new one, but its
     * header is updated (SaleOrder.toSaleOrderUpdate) and its old lines, programs and program
     * details are deleted first.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList updateOrder(com.jalrolix.dmscore.model.report.SalesOrder order) throws Exception {
        // The order header holds the id and order date that every delete below is built for.
        com.jalrolix.dmscore.model.SaleOrder info = order.orderInfo;
        com.jalrolix.dmscore.db.sql.request.ParamList head = new com.jalrolix.dmscore.db.sql.request.ParamList();
        // The header update goes first, then the deletes of the old lines, promotions and
        // promotion details, so the inserts appended in writeOrder replace the old rows.
        head.add(info.toSaleOrderUpdate());
        // The three delete requests are built on new model objects, used only to build requests
        // for the order's id and date.
        head.add(new com.jalrolix.dmscore.model.OrderDetail().buildSaleOrderDetailDeleteRequest(info.saleOrderId, info.orderDate));
        head.add(new com.jalrolix.dmscore.model.SaleOrderPromotion().buildDeleteSaleOrderPromotion(info.saleOrderId, info.orderDate));
        head.add(new com.jalrolix.dmscore.model.SaleOrderPromoDetail().deleteSaleOrderRequest(info.saleOrderId, info.orderDate));
        // writeOrder drops the first statement of toCreateOrderJson, the header insert, and
        // appends the rest after these.
        return writeOrder(order, head);
    }

    /** createOrder's writing; head, when given, takes the place of the header insert. */
    private com.jalrolix.dmscore.db.sql.request.ParamList writeOrder(com.jalrolix.dmscore.model.report.SalesOrder order,
            com.jalrolix.dmscore.db.sql.request.ParamList head) throws Exception {
        // The sequence, the statement runner and the transaction all use this one handle.
        SQLiteDatabase db = getDatabase();
        SequenceDao sequence = new SequenceDao(db);
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            // A new order gets its id here; an edited order keeps its saved id.
            if (order.orderInfo.saleOrderId <= 0) {
                order.orderInfo.saleOrderId = sequence.getNextId("SALE_ORDER");
            }
            long orderId = order.orderInfo.saleOrderId;
            // items is rebuilt on every write, so calling this again does not add the lines twice.
            order.items.clear();
            // Product lines come first and promotion lines after them, and new detail ids are
            // drawn in that order.
            order.items.addAll(order.orderLines);
            for (com.jalrolix.dmscore.model.report.OrderLine line : order.productLines) {
                // A line of kind LINE_KIND_TWO is replaced by its sub lines; every other promotion
                // line is kept whole.
                if (line.promoType == com.jalrolix.dmscore.model.report.SalesOrder.LINE_KIND_TWO) {
                    order.items.addAll(line.subLines);
                } else {
                    order.items.add(line);
                }
            }
            for (com.jalrolix.dmscore.model.report.OrderLine line : order.items) {
                // Every written line gets the order's id and a new detail id, even a line that
                // already had one, so an edited order writes all its lines again after the
                // deletes.
                line.detail.saleOrderId = orderId;
                line.detail.saleOrderDetailId = sequence.getNextId("SALE_ORDER_DETAIL");
                // Each promotion detail points at its line's new detail id, which is why the
                // line's id is set first.
                for (com.jalrolix.dmscore.model.SaleOrderPromoDetail promoDetail : line.promoDetails) {
                    promoDetail.saleOrderId = orderId;
                    promoDetail.saleOrderDetailId = line.detail.saleOrderDetailId;
                    promoDetail.saleOrderPromoDetailId = sequence.getNextId("SALE_ORDER_PROMO_DETAIL");
                }
            }
            // Promotions on the whole order get the order id and new ids of their own.
            for (com.jalrolix.dmscore.model.SaleOrderPromotion promotion : order.promoLines) {
                promotion.saleOrderId = orderId;
                promotion.saleOrderPromotionId = sequence.getNextId("SALE_ORDER_PROMOTION");
            }
            // Built only after every id is set, so the statements carry the new ids; built
            // earlier, they would hold the old or empty ones.
            com.jalrolix.dmscore.db.sql.request.ParamList sql = order.toCreateOrderJson();
            if (head != null) {
                // Starts at 1 to skip the header insert. Example: toCreateOrderJson gives a header
                // insert and two line inserts, and head becomes the update, the three deletes and
                // the two line inserts.
                for (int i = 1; i < sql.size(); i++) {
                    head.add(sql.get(i));
                }
                sql = head;
            }
            for (int i = 0; i < sql.size(); i++) {
                // Only a negative result is a failure. A result of 0, such as a delete that found
                // no old rows, lets the loop go on.
                if (statements.execute(sql.get(i)) < 0) {
                    // Returning here skips setTransactionSuccessful, so the finally rolls the
                    // whole order back; the ids already set on the order's objects stay set.
                    return null;
                }
            }
            db.setTransactionSuccessful();
            // The statements just applied are the ones the caller sends to the server.
            return sql;
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Code 498: the key shop report of the staff ("staffId", one id or a comma separated list) in
     * the shop ("shopId") for the programme "displayProgramId" (every programme when empty).
     */
    public com.jalrolix.dmscore.model.report.KeyShopData getTrainingResultData(Bundle bundle) {
        return new KsDao(getDatabase()).getStaffProgramReport(bundle.getString("shopId"), bundle.getString("staffId"),
                bundle.getString("displayProgramId"));
    }

    /**
     * Code 201: the month's progress of the staff under staffId, by distributor under shopId, with
     * the shop's sale days of the cycle, those gone by and their share in percent.
     */
    public com.jalrolix.dmscore.model.report.MonthProgressReport getMonthProgress(String shopId, String staffId)
            throws Exception {
        com.jalrolix.dmscore.model.report.MonthProgressReport report = new com.jalrolix.dmscore.model.report.MonthProgressReport();
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        // The same sale-day figures as getSaleDayProgress, counted again here for the month
        // report.
        int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
        int daysSold = dao.countExceptionDaysInCurrent(shopId);
        report.numDaySalePlan = String.valueOf(saleDays);
        report.numDaySold = String.valueOf(daysSold);
        // 0 when the shop has no sale days in the cycle. Example: 20 days gone of 25 gives 80.0.
        report.percent = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
        // The distributor list is built for today's date from getCurrentDate.
        report.nppList = new RegionReportDao(getDatabase()).getMonthProgress(shopId, staffId, getCurrentDate());
        return report;
    }

    /** Code 70: the customer, its sales this month and the three before and its last orders. */
    public com.jalrolix.dmscore.model.report.CustomerAccount getCustomerAccount(String customerId, int page, int numTop) {
        return new CustomerSaleDao(getDatabase()).getCustomerAccount(customerId, page, numTop);
    }

    /** Code 316: the customer's sales by product category, this month and the three before. */
    public com.jalrolix.dmscore.model.report.CategoryReportSet getCustomerCategorySales(String customerId) {
        return new CustomerSaleDao(getDatabase()).getCategorySales(customerId);
    }

    /** Code 315: the products the customer bought this month. */
    public ArrayList<com.jalrolix.dmscore.model.report.ProductAmount> getCustomerProductSales(String customerId) {
        return new CustomerSaleDao(getDatabase()).getProductSales(customerId);
    }


    /**
     * Code 405: a page of the customers holding equipment on the routes of the staff (all of
     * lstStaffId when staffId is empty). userId and the sixth filter are not used; the wrong-plan
     * filter is never turned on by the screen and is not applied.
     */
    public com.jalrolix.dmscore.model.report.ReportSelection getManageEquipmentCustomers(String userId, String staffId,
            String shopId, String cusName, String cusCode, String unused, String line, boolean isGetWrongPlan, int page,
            String lstStaffId, int getTotalPage) {
        return new CustomerDao(getDatabase()).findEquipmentHolders(staffId, lstStaffId, shopId, cusName, cusCode, line,
                page, getTotalPage);
    }

    /** Code 606: a page of the customers holding equipment whose equipment the staff counts. */
    public com.jalrolix.dmscore.model.report.ReportSelection getInventoryEquipmentCustomers(Bundle bundle) {
        // The route-day filter is null here, and the page keys are read as ints, 0 when missing.
        return new CustomerDao(getDatabase()).findEquipmentHolders(bundle.getString("staffId"),
                bundle.getString("lstStaffId"), bundle.getString("shopId"), bundle.getString("cusName"),
                bundle.getString("cusCode"), null, bundle.getInt("page"), bundle.getInt("getTotalPage"));
    }

    /** Code 473: the staff under staffId with the distributors under shopId where they work. */
    public com.jalrolix.dmscore.model.report.VisitCusNotiResponse getStaffShops(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getStaffShops(shopId, staffId);
    }

    /**
     * Code 350: writes the staff's stock lock in the shop: the existing row of the staff and shop
     * gets the new lock state, its id and the update audit (the creation fields are cleared, so
     * the stored ones stay), else a new row is added.
     */
    public long saveStockLock(StockLock lock) throws Exception {
        StockLockDao dao = new StockLockDao(getDatabase());
        // The lookup takes a Bundle, so one is built with the lock's shop and staff ids turned
        // into strings.
        Bundle key = new Bundle();
        key.putString("shopId", String.valueOf(lock.shopId));
        key.putString("staffId", String.valueOf(lock.staffId));
        StockLock existing = dao.findByShopAndStaff(key);
        // An id above 0 means a row exists for this staff and shop. Example: an existing lock with
        // id 42 is updated and keeps id 42.
        if (existing.stockLockId > 0) {
            lock.stockLockId = existing.stockLockId;
            // The creation values this save carries become the update audit of the existing row.
            lock.updateDate = lock.createDate;
            lock.updateUser = lock.createUser;
            lock.createDate = null;
            lock.createUser = null;
            return dao.updateByStaffAndShop(lock);
        }
        // With no existing row, the lock is inserted with its creation fields as given.
        return dao.insertNew(lock);
    }

    /** Code 367: the order type of the sale order, null when there is none. */
    public String getSaleOrderType(String saleOrderId) {
        // The id is bound as an argument, so its text never becomes part of the SQL.
        android.database.Cursor c = getDatabase().rawQuery(
                "SELECT ORDER_TYPE FROM SALE_ORDER WHERE SALE_ORDER_ID = ?", new String[] { saleOrderId });
        try {
            // Only the first row is read; the finally closes the cursor after the value was taken.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }


    /**
     * Code 491: a page ("page") of the key shop programmes of the shop ("shopId") and the staff
     * ("staffId"); their number with "check_pggging".
     */
    public com.jalrolix.dmscore.model.ItemListRecord queryWithBundle(Bundle bundle) {
        // page is read as a string and staffId as an int, 0 when missing.
        return new KsDao(getDatabase()).getKeyShopPage(bundle.getString("shopId"), bundle.getInt("staffId"),
                bundle.getString("page"), bundle.getBoolean("check_pggging"));
    }

    /** Code 56: a page of the notes given to the staff, with their customer and type. */
    public com.jalrolix.dmscore.customerinfo.FeedbackData getNoteList(Bundle bundle) throws Exception {
        return new FeedbackDao(getDatabase()).getNoteList(bundle);
    }

    /** Code 670: marks the notes not viewed yet (VIEW_STATUS 0) viewed; the notes changed. */
    public ArrayList<Feedback> markNotesViewed(ArrayList<Feedback> notes) {
        ArrayList<Feedback> viewed = new ArrayList<Feedback>();
        // A null list gives an empty list rather than null.
        if (notes == null) {
            return viewed;
        }
        FeedbackDao dao = new FeedbackDao(getDatabase());
        for (Feedback note : notes) {
            // Notes already viewed are left alone and not returned.
            if (note.getFeedbackStaff().viewStatus == 0) {
                // The flag is set on the object before the update, so the update writes it; it
                // stays 1 in memory even when no row changed.
                note.getFeedbackStaff().viewStatus = 1;
                // Each note is updated on its own, without a shared transaction, and only notes
                // whose update changed a row are returned. Example: three notes, one already
                // viewed and two updated, give a list of two.
                if (dao.updateViewStatus(note) > 0) {
                    viewed.add(note);
                }
            }
        }
        return viewed;
    }

    /** Code 666: the survey's questions with the customer version's answers, twice (live, saved). */
    public android.util.SparseArray<List<com.jalrolix.dmscore.model.SurveyQuestion>> getSurveyQuestions(String surveyId,
            String surveyCustomerVersionId) throws Exception {
        return new SurveyQuestionDao(getDatabase()).getQuestionList2(surveyId, surveyCustomerVersionId);
    }

    /** Code 109: writes the customer's position (CustomerDao); the number of rows changed. */
    public int updateCustomerLocation(Customer customer) {
        return new CustomerDao(getDatabase()).updateLocation(customer);
    }

    /** Code 438: the staff under staffId with the distributors under shopId where they work. */
    public com.jalrolix.dmscore.model.report.TakeAttendReport getAttendanceStaffShops(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getAttendanceStaffShops(shopId, staffId);
    }

    /** Code 467: today's visits on the route of the staff the supervisor manages in the shop. */
    public ArrayList<com.jalrolix.dmscore.model.report.CustomerVisit> getCustomerDetailFull(Bundle bundle) {
        // The middle and end times arrive as strings in the bundle and are passed on unchanged.
        return new SupervisorReportDao(getDatabase()).getVisitOnPlan(bundle.getString("shopId"),
                bundle.getString("staffId"), bundle.getString("middleTimeCompare"), bundle.getString("endTimeCompare"));
    }

    /** Code 468: attendance settings of the shop and today's visits of the managed staff. */
    public com.jalrolix.dmscore.model.report.AttendanceResponse getVisitList(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getAttendance(bundle.getString("shopId"),
                bundle.getString("staffId"), bundle.getString("page"));
    }

    /** Code 137: a page of the staff's customers with equipment and their checks. */
    public com.jalrolix.dmscore.model.report.CabinetStaffResponse getStaffSaleData(int shopId, int staffId, int isAll,
            String page) {
        return new SupervisorReportDao(getDatabase()).getCabinetCustomers(shopId, staffId, isAll, page);
    }

    /** Code 139: how many customers code 137 lists. */
    public Integer countOrders(int shopId, int staffId, int isAll) {
        // Counts with the same shop, staff and isAll as the list of code 137.
        return new SupervisorReportDao(getDatabase()).countCabinetCustomers(shopId, staffId, isAll);
    }

    /** Code 440: the staff under staffId with the distributors under shopId, to choose from. */
    public com.jalrolix.dmscore.model.report.ShopStaffList getShopStaffChoices(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getShopStaffChoices(shopId, staffId);
    }

    /** Code 103: today's route figures of each staff the supervisor manages in the shop. */
    public com.jalrolix.dmscore.model.report.ShopListResponse getStaffRoadmap(int staffId, String day, String shopId,
            com.jalrolix.dmscore.view.control.table.SortState sort) {
        return new SupervisorReportDao(getDatabase()).getRoadmap(staffId, shopId);
    }

    /** Code 318: the customers the staff visited today. */
    public com.jalrolix.dmscore.model.report.ShopPage getStaffOverview(int staffId, String shopId) {
        return new SupervisorReportDao(getDatabase()).getVisitedCustomers(staffId);
    }

    /** Code 140: the staff's sales of the last months and the customers lost this month. */
    public com.jalrolix.dmscore.model.report.SaleInfo createRecord(String staffId, int sysSaleRoute, int page,
            int getTotalPage, int loadSaleInMonth, String shopId) {
        return new SupervisorReportDao(getDatabase()).getStaffSaleInfo(staffId, page, getTotalPage, loadSaleInMonth, shopId);
    }

    /** Code 215: the staff's positions at their visits to the customer. */
    public ArrayList<com.jalrolix.dmscore.model.report.CustomerRouteItem> findAllByName(String customerId) {
        return new SupervisorReportDao(getDatabase()).getCustomerVisitPositions(customerId);
    }

    /** Code 203: a page of the customers on the routes of the shop's staff (RoutingCustomerDao). */
    public com.jalrolix.dmscore.model.report.ReportSelection getStaffRouteCustomers(String shopId, String staffIds,
            String line, String cusName, int page, boolean getTotalPage,
            com.jalrolix.dmscore.view.control.table.SortState sortState) {
        return new RoutingCustomerDao(getDatabase()).getStaffRouteCustomers(shopId, staffIds, line, cusName, page,
                getTotalPage, sortState);
    }


    /** Code 305: a page of the customer images matching the image search filters. */
    public com.jalrolix.dmscore.model.report.AlbumSearchRequest getAlbumSearch(Bundle bundle) {
        return new MediaItemDao(getDatabase()).searchImages(bundle);
    }

    /** Code 277: each staff's last position today, from its visit logs (ActionLogDao). */
    public com.jalrolix.dmscore.model.report.GsnppContainer getStaffLastPositions(String[] staffIds) {
        // staffIds is passed as an array; ActionLogDao finds the last position of each staff in
        // it.
        return new ActionLogDao(getDatabase()).getLastPositions(staffIds);
    }

    /** Code 334: the shop tree of the feedback screen, the staff types and the shop's staff. */
    public com.jalrolix.dmscore.model.report.InventoryReport getFeedback(Bundle bundle) throws Exception {
        com.jalrolix.dmscore.model.report.InventoryReport result = new com.jalrolix.dmscore.model.report.InventoryReport();
        // One ShopDao builds the tree from parentShopId, while the staff list below is for shopId,
        // a different bundle key.
        ShopDao shopDao = new ShopDao(getDatabase());
        String parentShopId = bundle.getString("parentShopId");
        // The same tree walk as getShopTree, rooted at parentShopId with that shop's type id.
        result.shops = shopDao.collectShopTree(parentShopId, bundle.getString("shop_code"), bundle.getString("shop_name"),
                shopDao.getShopTypeId(parentShopId), 0);
        FeedbackPickerDao dao = new FeedbackPickerDao(getDatabase());
        // FeedbackPickerDao fills the staff types and the shop's staff on the same handle.
        result.staffTypes = dao.getStaffTypes();
        // staffCode and orgId filter the staff; missing keys reach the DAO as null.
        result.staffs = dao.getShopStaff(bundle.getString("shopId"), bundle.getString("staffCode"), bundle.getString("orgId"));
        return result;
    }

    /** Code 261: a page of the shop's customers searched by code and name. */
    public com.jalrolix.dmscore.model.report.NamedGroup getEquipmentStaff(Bundle bundle) {
        return new FeedbackPickerDao(getDatabase()).getShopCustomers(bundle.getString("shopId"), bundle.getString("cusCode"),
                bundle.getString("cusName"), bundle.getInt("page"), bundle.getBoolean("getTotalPage"));
    }


    /** Code 69: a page of the products of the product list screen's search. */
    public com.jalrolix.dmscore.model.ItemBundle getOrderViewData(Bundle bundle) {
        return new ProductInfoDao(getDatabase()).searchShopProducts(bundle);
    }

    /**
     * Code 643: the active training rates (TRAINING_RATE) of the type "trainingRateType", in order,
     * each with its active criteria (TRAINING_RATE_DETAIL, CRITERIA) in order.
     */
    public java.util.List<com.jalrolix.dmscore.training.model.TrainingRate> getTrainingCustomers(Bundle bundle) {
        // Filled in two passes: first the rates, then each rate's details.
        ArrayList<com.jalrolix.dmscore.training.model.TrainingRate> result = new ArrayList<>();
        // Only active rates of the requested type, ordered by ORDER_NUMBER. A missing
        // trainingRateType reads as 0.
        android.database.Cursor c = getDatabase().rawQuery("SELECT * FROM TRAINING_RATE WHERE STATUS = 1 AND TYPE = ?"
                + " ORDER BY ORDER_NUMBER", new String[] { String.valueOf(bundle.getInt("trainingRateType")) });
        try {
            while (c.moveToNext()) {
                com.jalrolix.dmscore.training.model.TrainingRate rate = new com.jalrolix.dmscore.training.model.TrainingRate();
                // TrainingRate.loadFromCursor reads the columns of the SELECT *.
                rate.loadFromCursor(c);
                result.add(rate);
            }
        } finally {
            // The rate cursor is closed before the detail queries run, so only one cursor is open
            // at any time.
            c.close();
        }
        for (com.jalrolix.dmscore.training.model.TrainingRate rate : result) {
            rate.rateDetails = new ArrayList<>();
            // The join keeps only details whose criterion is active, in the details' ORDER_NUMBER
            // order. Example: a rate with four details, one of them pointing at an inactive
            // criterion, gets three.
            c = getDatabase().rawQuery("SELECT TRD.*, CR.CODE, CR.NAME_TEXT, CR.DISPLAY_TYPE, CR.DATA_TYPE, CR.MARK_FLAG,"
                    + " CR.EDIT_STATUS, CR.MIN_VALUE, CR.MAX_VALUE FROM TRAINING_RATE_DETAIL TRD"
                    + " JOIN CRITERIA CR ON CR.CRITERIA_ID = TRD.CRITERIA_ID AND CR.STATUS = 1"
                    + " WHERE TRD.TRAINING_RATE_ID = ? AND TRD.STATUS = 1 ORDER BY TRD.ORDER_NUMBER",
                    new String[] { String.valueOf(rate.trainingRateId) });
            try {
                while (c.moveToNext()) {
                    com.jalrolix.dmscore.training.model.TrainingRateDetail detail = new com.jalrolix.dmscore.training.model.TrainingRateDetail();
                    // loadFromCursor reads the detail's columns and the criterion columns named in
                    // the select.
                    detail.loadFromCursor(c);
                    rate.rateDetails.add(detail);
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /** Code 639: a page of the shop's inactive customers (CustomerDao). */
    public com.jalrolix.dmscore.model.report.CustomerSearchResult getInactiveCustomers(String shopId, String cusName,
            int page, int pageSize, boolean getTotalPage, com.jalrolix.dmscore.view.control.table.SortState sortState) {
        return new CustomerDao(getDatabase()).getInactiveCustomers(shopId, cusName, page, pageSize, getTotalPage,
                sortState);
    }

    /** Code 22: a page of the staff's orders with the count not sent yet. */
    public com.jalrolix.dmscore.model.report.OrderListData getOrderList(Bundle bundle) {
        return new OrderProductDao(getDatabase()).getOrderList(bundle);
    }

    /** Code 248: the staff's accumulated sales of the current cycle by product, a page of them. */
    public com.jalrolix.dmscore.model.report.AddressRecord getCustomerDetailByBundle(Bundle bundle) {
        // All six filters are read from the bundle here; page is an int, 0 when missing.
        return new StaffSaleReportDao(getDatabase()).getAccumulatedSales(bundle.getString("shopId"),
                bundle.getString("staffId"), bundle.getString("productCode"), bundle.getString("productName"),
                bundle.getString("industry"), bundle.getInt("page"));
    }


    /** Code 165: the staff's visits of today to customers out of its route (ActionLogDao). */
    public com.jalrolix.dmscore.model.report.WrongCustomerResponse getSaleOrderHeader(String staffId, String shopId) {
        // Limited to today by getCurrentDate.
        return new ActionLogDao(getDatabase()).getOutOfRouteVisits(staffId, shopId, getCurrentDate());
    }

    /** Code 262: the staff under staffId by distributor under shopId, with their last position on day (dd/MM/yyyy). */
    public com.jalrolix.dmscore.model.report.RouteData getStaffRoutePositions(String shopId, String staffId, String day) {
        // The day arrives as dd/MM/yyyy and is converted to yyyy-MM-dd, the form getCurrentDate
        // gives, before the query runs.
        return new RegionReportDao(getDatabase()).getStaffRoutePositions(shopId, staffId,
                DateUtils.convertFormat(day, "dd/MM/yyyy", "yyyy-MM-dd"));
    }

    /** Code 264: the plan customers of staffId in shopId on day (dd/MM/yyyy) with that day's visits. */
    public com.jalrolix.dmscore.model.report.ShopListResponse getStaffPlanVisits(String shopId, String staffId, String day) {
        // The same date conversion as getStaffRoutePositions.
        return new RegionReportDao(getDatabase()).getStaffPlanVisits(shopId, staffId,
                DateUtils.convertFormat(day, "dd/MM/yyyy", "yyyy-MM-dd"));
    }

    /** Code 117: a page of the customers on the staff's routes with no order this month. */
    public com.jalrolix.dmscore.model.report.CustomerList getSaleOrderItems(int shopId, String staffOwnerId, String line,
            String staffId, int page, int sysCalUnApproved, String staffIds,
            com.jalrolix.dmscore.view.control.table.SortState sort) {
        // a sales person asks under staffOwnerId for the customers of their own routes
        return new SupervisorReportDao(getDatabase()).getCustomersNotOrdered(shopId, line, staffId, page,
                com.jalrolix.dmscore.util.StringUtils.isNullOrEmpty(staffIds) ? staffOwnerId : staffIds, sysCalUnApproved);
    }

    /** Code 126: the staff's visits to the customer this month. */
    public com.jalrolix.dmscore.model.report.CustomerListResponse getCustomerProgramList(String staffId, String customerId) {
        return new SupervisorReportDao(getDatabase()).getCustomerVisits(staffId, customerId);
    }

    /** Code 499: the key shop programme ksId with its levels and products. */
    public com.jalrolix.dmscore.model.DataRecord getKeyShopDetail(String ksId) {
        return new KsDao(getDatabase()).getKeyShopDetail(ksId);
    }

    /** Code 504: whether the customer is in a running key shop program of the shop. */
    public boolean isKeyShopCustomer(String shopId, String customerId) {
        return new OrderProductDao(getDatabase()).isKeyShopCustomer(shopId, customerId);
    }

    /** Code 610: a page of the customers the staff created, in the status chosen. */
    public com.jalrolix.dmscore.model.report.ReportSelection getEquipmentCustomers(Bundle bundle) {
        // staffId is read as a long, and state and page as ints; each is 0 when missing.
        return new NewCustomerDao(getDatabase()).getNewCustomers(bundle.getString("shopId"), bundle.getLong("staffId"),
                bundle.getString("lstStaffId"), bundle.getInt("state"), bundle.getString("cusName"), bundle.getInt("page"));
    }

    /** Code 611: the customers' new status ("state") and action step ("action"); the rows changed. */
    @SuppressWarnings("unchecked")
    public int updateCustomerListItems(Bundle bundle) {
        // The list is cast without a check from the serialized bundle entry, so a wrong element
        // type shows up only when the DAO uses the elements.
        return new NewCustomerDao(getDatabase()).updateStatus(
                (ArrayList<com.jalrolix.dmscore.model.report.CustomerListItem>) bundle.getSerializable("CustomerListItem"),
                bundle.getInt("state"), bundle.getInt("action"));
    }


    /** Code 143: the accumulated results of the training days of the supervisor staffId in the shop. */
    public com.jalrolix.dmscore.model.report.TrainingResultData findItem(int staffId, String shopId) {
        return new TrainingCustomerDao(getDatabase()).getTrainingResults(staffId, shopId);
    }

    /** Code 102: the order priorities of the AP_PARAM type priorityCode. */
    public ArrayList<ArrayList<?>> getOrderPriorities(String priorityCode) {
        return new OrderProductDao(getDatabase()).getOrderPriorities(priorityCode);
    }

    /** Code 205: the staff under staffId who work in the shop shopId or whose staff do. */
    public com.jalrolix.dmscore.model.report.GsnppContainer getShopSupervisors(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getShopSupervisors(shopId, staffId);
    }

    /** Code 206: today's progress of the staff of shopId under the managers staffOwnerIds (comma separated). */
    public com.jalrolix.dmscore.model.report.ShopDayReport getStaffDayProgress(String shopId, String staffOwnerIds) {
        return new RegionReportDao(getDatabase()).getStaffDayProgress(shopId, staffOwnerIds, getCurrentDate());
    }

    /** Code 661: the shops of the comma separated ids with code, name, address and position; null when none. */
    public ArrayList<ShopTable> findShopsByIds(String shopIds) throws Exception {
        return new ShopDao(getDatabase()).findShopsByIds(shopIds);
    }

    /** Code 608: the distance the shop allows for the equipment photos. */
    public com.jalrolix.dmscore.model.report.ImageListResponse getDisplayByType(Bundle bundle) {
        com.jalrolix.dmscore.model.report.ImageListResponse result = new com.jalrolix.dmscore.model.report.ImageListResponse();
        // Only the distance is filled; the rest of the response stays as constructed.
        result.allowedDistance = new SupervisorReportDao(getDatabase()).getShopDistance(bundle.getString("shopId"));
        return result;
    }

    /**
     * Code 119: the display programmes of the shop ("shopId"); on the first load (no shopId) of
     * the first shop under "parentShopId", with those shops.
     */
    public com.jalrolix.dmscore.model.report.DisplayProgramList getAttendanceRecord(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        ArrayList<com.jalrolix.dmscore.model.ShopTable> shops = null;
        // shopId is null on the first load, and the screen then needs the list of shops too.
        if (shopId == null) {
            // The shops of the specific type under parentShopId.
            shops = new ShopDao(getDatabase()).getSpecificTypeShops(bundle.getString("parentShopId"));
            // If no shop is found, the parent shop itself is used; otherwise the first shop in the
            // list is shown.
            shopId = shops.isEmpty() ? bundle.getString("parentShopId") : String.valueOf(shops.get(0).shopId);
        }
        com.jalrolix.dmscore.model.report.DisplayProgramList result = new SupervisorReportDao(getDatabase())
                .getShopDisplayPrograms(shopId);
        // The shops are returned in the staffs field; on later loads, with a shopId given, it is
        // null.
        result.staffs = shops;
        return result;
    }

    /**
     * Code 346: returns a sold order: its TYPE becomes 0 (a returned order), here and in the
     * statement for the server. The statements to send, or null when no order was changed.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList returnOrder(com.jalrolix.dmscore.model.SaleOrder order) throws Exception {
        // Set before the statement is built, so the statement carries type 0. The change stays on
        // the object even when the update fails.
        order.type = 0;
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        sql.add(order.toTypeUpdate());
        // Runs outside a transaction. Only an update that changed a row returns the statements; 0
        // rows gives null.
        return new StatementDao(getDatabase()).execute(sql.get(0)) > 0 ? sql : null;
    }

    /** Code 155: a page of the problems the supervisor gave to his staff. */
    public com.jalrolix.dmscore.model.report.ProblemListData getProgressRecords(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getStaffProblems(bundle);
    }


    /**
     * Code 111: the month's sales progress of the staff that staffId manages in the shop, with
     * the current cycle, its sale days (days off of the shop left out), the days gone and the
     * standard progress (days gone over sale days). configValue is not used by the query.
     */
    public com.jalrolix.dmscore.model.report.AccSaleProgReport queryItem(int staffId, String shopId, int configValue)
            throws Exception {
        SQLiteDatabase db = getDatabase();
        // StaffDao builds the progress rows for today; the cycle fields are added below.
        com.jalrolix.dmscore.model.report.AccSaleProgReport report = new StaffDao(db).getAccSaleProgress(
                String.valueOf(staffId), shopId, getCurrentDate());
        ExceptionDayDao days = new ExceptionDayDao(db);
        Date now = new Date();
        // A date outside every cycle leaves the period name and dates unset.
        com.jalrolix.dmscore.model.CycleInfo cycle = days.getCycleByDate(now);
        if (cycle != null) {
            report.periodName = cycle.cycleName;
            // Dates are stored as yyyy-MM-dd and shown as dd/MM/yyyy.
            report.fromDate = DateUtils.convertDateFormat(cycle.beginDate, "yyyy-MM-dd", "dd/MM/yyyy");
            report.toDate = DateUtils.convertDateFormat(cycle.endDate, "yyyy-MM-dd", "dd/MM/yyyy");
        }
        // The same sale-day figures as getSaleDayProgress; progress is 0 when the shop has no sale
        // days.
        int planDays = days.countExceptionDaysInCycle(now, shopId);
        int soldDays = days.countExceptionDaysInCurrent(shopId);
        report.planSaleDays = String.valueOf(planDays);
        report.soldDays = String.valueOf(soldDays);
        // Example: 10 days gone of 25 gives 40.0.
        report.progress = planDays > 0 ? soldDays * 100.0 / planDays : 0;
        return report;
    }

    /**
     * Code 663: the running stock count programs of the shop that the customer (its customer type
     * as the channel) takes part in.
     */
    public ArrayList<com.jalrolix.dmscore.model.InventoryItem> getCustomerInventoryPrograms(Bundle bundle) throws Exception {
        // cusTypeID is read as an int here, while the other keys are read as strings.
        return new InventoryProgramDao(getDatabase()).getPromotionProgramsForOrder(bundle.getString("shopId"),
                bundle.getString("cusID"), bundle.getInt("cusTypeID"), bundle.getString("staffId"));
    }

    /** Code 301: a page of the customers' results in the display programme, with its staff. */
    public com.jalrolix.dmscore.model.report.DisplayAccumulator getSaleTypeInfo(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getDisplayProgramResults(bundle);
    }

    /**
     * Code 302: the customer's result ("id", its RPT_DISPLAY_PROGRAM row) in its display programme,
     * with the shop's ("shopId") share of the cycle's sale days gone by as the progress to reach.
     */
    public com.jalrolix.dmscore.model.report.CustomerProgressDto getCustomerDisplayProgress(Bundle bundle) throws Exception {
        // The id is the RPT_DISPLAY_PROGRAM row, read as a string.
        com.jalrolix.dmscore.model.report.CustomerProgressDto progress = new SupervisorReportDao(getDatabase())
                .getCustomerDisplayProgress(bundle.getString("id"));
        // For a shop with no sale days, getSaleDayProgress leaves progressAmount at its default,
        // and that value is copied as it is.
        progress.totalAmount = getSaleDayProgress(bundle.getString("shopId")).progressAmount;
        return progress;
    }

    /** Code 213: the month's progress of the staff of shopId under the managers staffOwnerIds (comma separated). */
    public com.jalrolix.dmscore.model.report.MonthProgressReport getStaffMonthProgress(String shopId, String staffOwnerIds) {
        return new RegionReportDao(getDatabase()).getStaffMonthProgress(shopId, staffOwnerIds, getCurrentDate());
    }

    /**
     * Code 241: the product categories, and the staff's sales of today by product, a van's
     * ("staffTypePreSalesVanSales" 2) with its stock.
     */
    public com.jalrolix.dmscore.model.report.EnrollmentRecord getDaySaleStatistics(Bundle bundle) {
        com.jalrolix.dmscore.model.report.EnrollmentRecord record = new com.jalrolix.dmscore.model.report.EnrollmentRecord();
        // The same list as listCategories.
        record.industries = listCategories();
        // Only the value 2 picks the van query; a missing key reads as 0 and gives the pre-sales
        // one.
        record.items = getDaySales(bundle, bundle.getInt("staffTypePreSalesVanSales") == 2);
        return record;
    }

    /** Codes 242 (pre-sales), 281 (van sales): the staff's sales of today by product. */
    public ArrayList<com.jalrolix.dmscore.model.report.CustomerProductItem> getDaySales(Bundle bundle, boolean vanSale) {
        return new DaySaleStatisticDao(getDatabase()).getDaySales(bundle, vanSale);
    }


    /** Code 180: what the customer bought of the problem's products, by product (ProductDao). */
    public java.util.Vector<com.jalrolix.dmscore.model.report.ProblemHistory> getStaffList(String staffId,
            String customerId, String productId, String shopId) {
        return new ProductDao(getDatabase()).getCustomerProductHistory(staffId, customerId, productId, shopId);
    }

    /** Code 293: a page of the customers with images, with their image counts. */
    public com.jalrolix.dmscore.model.report.ImageListData getStaffAlbums(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getCustomerAlbums(bundle);
    }

    /** Code 233: a page of the customers of staffId in the display programme, with the count. */
    public com.jalrolix.dmscore.model.report.ProgramDetailResponse getProgramCustomers(String displayProgramId,
            int staffId, int page) {
        return new RegionReportDao(getDatabase()).getProgramCustomers(displayProgramId, staffId, page);
    }

    /**
     * Code 123: the sales of the focus programmes by the staff the supervisor manages in the shop,
     * with the shop's sale days of the cycle, those gone by and their share in percent.
     */
    public com.jalrolix.dmscore.model.report.SalesFocusReport getReportData(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        // staffId arrives as an int and is turned into a string for the DAO.
        com.jalrolix.dmscore.model.report.SalesFocusReport report = new SupervisorReportDao(getDatabase())
                .getSalesFocus(String.valueOf(bundle.getInt("staffId")), shopId);
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        // The sale-day figures are counted as in getSaleDayProgress.
        int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
        int daysSold = dao.countExceptionDaysInCurrent(shopId);
        report.planDays = String.valueOf(saleDays);
        report.soldDays = String.valueOf(daysSold);
        // Example: 15 days gone of 24 gives 62.5.
        report.progress = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
        return report;
    }

    /** The number of equipment items kept on the device (EQUIPMENT rows). */
    public int countItems() {
        // COUNT(*) always yields one row, so the 0 fallback is reached only if the cursor has
        // none.
        android.database.Cursor c = getDatabase().rawQuery("SELECT COUNT(*) FROM EQUIPMENT", null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Code 270: the focus products of the sale type "saleTypeCode" with the staff's plan and sales
     * of the cycle, and the shop's sale days (count: planned, index: gone by, total: percent).
     */
    public com.jalrolix.dmscore.model.report.ComparisonData getFocusProductReport(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        // sortData is cast from the bundle's serialized entry; a missing key gives null.
        com.jalrolix.dmscore.model.report.ComparisonData report = new FocusProductReportDao(getDatabase()).getFocusReport(
                shopId, bundle.getString("staffId"), bundle.getString("saleTypeCode"),
                (com.jalrolix.dmscore.view.control.table.SortState) bundle.getSerializable("sortData"));
        // Reuses getSaleDayProgress instead of counting the sale days again.
        com.jalrolix.dmscore.model.report.ProgramInfo days = getSaleDayProgress(shopId);
        report.count = days.numDaysInperiod;
        report.index = days.curTotalDay;
        report.total = days.progressAmount;
        return report;
    }

    /** Code 122: today's sales progress of the staff the supervisor manages in the shop. */
    public com.jalrolix.dmscore.model.report.ProgressData getInfoByBundle(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getDayProgress(bundle.getString("staffOwnerId"), bundle.getString("shopId"));
    }

    /** Code 630: the customer's three most bought products. */
    public ArrayList<com.jalrolix.dmscore.model.report.InventoryItem> getTopProducts(String customerId) {
        return new OrderProductDao(getDatabase()).getTopProducts(customerId);
    }


    /** Code 267: the staff's visits of today to the customers of the comma separated id list. */
    public com.jalrolix.dmscore.model.report.WrongCustomerList getWrongCustomers(String shopId, int staffId,
            String customerIds) {
        // Today's date limits the visits to today.
        return new ActionLogDao(getDatabase()).getVisitsOfCustomers(staffId, shopId, customerIds, getCurrentDate());
    }

    /** Code 40: the detail of the promotion programs named in the bundle (promotionId, productCode, ...). */
    public ArrayList<com.jalrolix.dmscore.model.PromotionProgram> getPromotionsFromBundle(Bundle bundle) throws Exception {
        return new PromotionProgramDao(getDatabase()).getPromotionsFromBundle(bundle);
    }

    /** Code 380: a page of the things to do of the training plan planId, with their count when getTotalPage. */
    public com.jalrolix.dmscore.model.report.VisitListData getTrainingIssues(long planId, int page, boolean getTotalPage) {
        return new RegionReportDao(getDatabase()).getTrainingIssues(planId, page, getTotalPage);
    }

    /**
     * Code 381: stores the new thing to do of a training plan under a new id; the statement to
     * send, or null when it was not stored.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList addTrainingIssue(
            com.jalrolix.dmscore.training.entity.TrainingIssue issue) throws Exception {
        // The id is set before the insert request is built, so the request carries it; the id
        // stays on the issue even when the insert fails.
        issue.setIssueId(new SequenceDao(getDatabase()).getNextId("SUP_TRAINING_ISSUE"));
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        sql.add(issue.buildInsertRequest());
        // A single statement run without a transaction; a result above 0 returns it for sending.
        return new RegionReportDao(getDatabase()).execute(sql.get(0)) > 0 ? sql : null;
    }

    /**
     * Codes 382, 383, 384: applies the change of a training plan or of its things to do here; the
     * statement to send, or null when no row changed.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList applyTrainingChange(
            com.jalrolix.dmscore.db.sql.request.SqlRequest change) throws Exception {
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        // The change is wrapped in a list, so the caller gets the same shape as from the other
        // writes.
        sql.add(change);
        // Runs once here; if no row changed, null is returned and nothing is sent.
        return new RegionReportDao(getDatabase()).execute(change) > 0 ? sql : null;
    }

    /** Code 209: the customers of a training day (TRAINING_PLAN_DETAIL) and its score. */
    public com.jalrolix.dmscore.model.report.OrderLookup getTrainingSupervision(int trainingPlanDetailId) {
        return new TrainingResultDao(getDatabase()).loadTrainingDetail(trainingPlanDetailId, 0);
    }

    /** Code 251: the current cycle and the staff's training days in it, in the shop. */
    public com.jalrolix.dmscore.model.CustomerProperties getStaffProperties(int staffId, String shopId) {
        return new SupervisorReportDao(getDatabase()).getTrainingDays(staffId, shopId);
    }

    /** Code 146: the current cycle and the training days in it of the supervisor's staff in the shop. */
    public com.jalrolix.dmscore.model.CustomerProperties getSupervisorTrainingDays(int staffId, String shopId) {
        return new TrainingCustomerDao(getDatabase()).getTrainingDays(staffId, shopId);
    }

    /** The current cycle and the staff's training days in it, in any shop. */
    public com.jalrolix.dmscore.model.CustomerProperties findRecordById(int staffId) {
        // The same query as getStaffProperties, with a null shop.
        return new SupervisorReportDao(getDatabase()).getTrainingDays(staffId, null);
    }


    /**
     * Code 124: the display programme results by level of the staff that "staffId" manages in
     * the shop ("shopId"), of the programme "displayProgramId" when given.
     */
    public com.jalrolix.dmscore.model.report.ProgramStaffData getReportSummary(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getProgramLevelProgress(bundle.getString("staffId"),
                bundle.getString("shopId"), bundle.getString("displayProgramId"));
    }

    /** Code 276: today's sales progress of the staff by customer. */
    public com.jalrolix.dmscore.model.report.ProgressReport fetchProgressRecord(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getStaffDayProgress(bundle.getString("staffId"), bundle.getString("shopId"));
    }

    /**
     * Code 156: the current cycle of the user's shop, its sale days, those gone by and their share
     * in percent.
     */
    public com.jalrolix.dmscore.model.report.ReportData getStatsInfo() throws Exception {
        com.jalrolix.dmscore.model.report.ReportData report = new com.jalrolix.dmscore.model.report.ReportData();
        // The day figures are added only when fillCurrentCycle found a current cycle; otherwise
        // the report comes back without them.
        if (new StaffSaleReportDao(getDatabase()).fillCurrentCycle(report)) {
            // The shop is the login's own, not a parameter.
            String shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
            ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
            int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
            int daysSold = dao.countExceptionDaysInCurrent(shopId);
            report.planSaleDays = String.valueOf(saleDays);
            report.soldSaleDays = String.valueOf(daysSold);
            // Example: 12 days gone of 24 gives 50.0; a shop with 0 sale days gets 0.
            report.progress = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
        }
        return report;
    }

    /** Code 161: the products the staff ("staffId") ordered this month. */
    public com.jalrolix.dmscore.model.report.AdjustmentRecord getStaffReviewInfo(Bundle bundle) {
        return new StaffSaleReportDao(getDatabase()).getMonthProducts(bundle.getString("staffId"));
    }

    /** How many customers on the staff's routes of the route day have no order this month (code 117's count). */
    public Integer countByShopLine(int shopId, String staffOwnerId, String line, String staffId) {
        // Asks code 117's query for page 1 and keeps only its totalCount.
        return new SupervisorReportDao(getDatabase()).getCustomersNotOrdered(shopId, line, staffId, 1, staffId, 0).totalCount;
    }

    /**
     * Code 254: the staff under staffId a requirement can go to, and the kinds of problem a
     * supervisor handles (the settings FEEDBACK_TYPE_GSNPP: id and code are the setting's code).
     */
    public com.jalrolix.dmscore.model.report.StaffListResponse getRequirementChoices(String staffId) {
        com.jalrolix.dmscore.model.report.StaffListResponse result = new com.jalrolix.dmscore.model.report.StaffListResponse();
        // The staff directly under staffId, from RegionReportDao.
        result.staffs = new RegionReportDao(getDatabase()).getDirectStaff(staffId);
        for (com.jalrolix.dmscore.model.DocumentType type : new ApParamDao(getDatabase()).getTypesOf(Feedback.FEEDBACK_TYPE_GSNPP)) {
            com.jalrolix.dmscore.model.report.SpinnerItem item = new com.jalrolix.dmscore.model.report.SpinnerItem();
            // id, code and value all take the setting's code.
            item.id = type.getCode();
            item.code = type.getCode();
            item.value = type.getCode();
            item.name = type.getName();
            result.statuses.add(item);
        }
        return result;
    }

    /** Code 634: the staff that manage staffId, who receive its feedback. */
    public com.jalrolix.dmscore.model.report.InventoryReport getFeedbackReceivers(String staffId) {
        return new OrderProductDao(getDatabase()).getFeedbackReceivers(staffId);
    }

    /**
     * Code 601: the equipment the customer holds, the distance the shop allows and a page
     * ("page", "max_image_per_page") of the photos of the first equipment.
     */
    public com.jalrolix.dmscore.model.report.ImageListResponse getCustomerEquipmentPhotos(Bundle bundle) throws Exception {
        com.jalrolix.dmscore.model.report.ImageListResponse result = new com.jalrolix.dmscore.model.report.ImageListResponse();
        // The equipment list comes first, because the photos below are for its first entry.
        result.equipmentList = new EquipmentDao(getDatabase()).getAvailableEquipments(bundle);
        result.allowedDistance = new SupervisorReportDao(getDatabase()).getShopDistance(bundle.getString("shopId"));
        // With no equipment, albumInfo stays unset.
        if (!result.equipmentList.isEmpty()) {
            // The page and total flags come from the bundle, as in getSummary.
            result.albumInfo = new MediaItemDao(getDatabase()).getEquipmentImages(bundle.getString("cusID"),
                    result.equipmentList.get(0).getEquipId(), bundle.getInt("max_image_per_page"), bundle.getInt("page"),
                    bundle.getBoolean("getTotalPage"));
        }
        return result;
    }

    /** Code 603: the customer's equipment of the list with no photo taken today. */
    public ArrayList<com.jalrolix.dmscore.model.Equipment> getEquipmentsWithoutPhoto(Bundle bundle) {
        return new OrderProductDao(getDatabase()).getEquipmentsWithoutPhoto(bundle.getString("cusID"),
                bundle.getStringArrayList("lstKeyShopId"));
    }

    /** Code 333: a page of the customers the staff visited today, with what it ordered for them. */
    public com.jalrolix.dmscore.model.report.ShopPage getVisitedCustomerPage(String staffId, String shopId, int page,
            boolean withTotal) {
        return new VisitedCustomerDao(getDatabase()).getVisitedCustomers(staffId, shopId, getCurrentDate(), page, withTotal);
    }

    /**
     * Code 474: today's attendance of the staff of shopId under the supervisor staffId, with the
     * login's supervisors and distributors to choose from.
     */
    public com.jalrolix.dmscore.model.report.AttendanceResponse getStaffAttendance(String shopId, String staffId) {
        RegionReportDao dao = new RegionReportDao(getDatabase());
        // The login's profile supplies the shop and staff for the lists to choose from, while
        // shopId and staffId pick the attendance shown.
        com.jalrolix.dmscore.model.OrgProfile login = GlobalInfo.getInstance().getProfile().getUserInfo();
        // The login's staff id is turned into a string for getStaffShopInfos.
        return dao.getStaffAttendance(shopId, staffId, getCurrentDate(),
                dao.getStaffShopInfos(login.getShopId(), String.valueOf(login.getStaffId())));
    }

    /** Code 654: the sample photos of a key shop. */
    public com.jalrolix.dmscore.model.report.ProductStock getKeyShopSamples(Bundle bundle) {
        return new OrderProductDao(getDatabase()).getKeyShopSamples(bundle.getLong("keyShopId"), bundle.getInt("objectType"),
                bundle.getInt("status"), bundle.getBoolean("getTotalPage"));
    }

    // ---- data4: codes 502, 496, 668, 101, 317, 135, 130 ----

    /**
     * Code 502: the KPI results of the staff of the shop ("shopId"), today's and from the start of
     * the cycle (the screen shows one or the other by its "day" mode), with the shop's sale days
     * of the cycle, those gone by and their share in percent.
     */
    public com.jalrolix.dmscore.model.report.KpiReport getSyncInfo(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        // KpiInDateDao supplies the shop's KPI rows.
        com.jalrolix.dmscore.model.report.KpiReport report = new KpiInDateDao(getDatabase()).getShopKpiReport(shopId);
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
        int daysSold = dao.countExceptionDaysInCurrent(shopId);
        report.planDate = String.valueOf(saleDays);
        report.soldDate = String.valueOf(daysSold);
        // Unlike the other reports, progress here is text: StringUtils.formatDouble's output
        // followed by a percent sign. A shop with no sale days gets the text for 0.
        report.progress = com.jalrolix.dmscore.util.StringUtils.formatDouble(saleDays > 0 ? daysSold * 100.0 / saleDays : 0) + "%";
        return report;
    }

    /**
     * Code 496: a page ("page") of the key shop customers of the shop ("shopId") registered by
     * "staffId", of the programme "displayProgramId" and customer text "customerDTO" when given,
     * by result ("result": 6 reached, 5 not). The "award", "status" and "sortData" filters have
     * nothing to match in KS_CUSTOMER and are not applied.
     */
    public com.jalrolix.dmscore.model.report.AttendanceRecord getImageStandards(Bundle bundle) {
        // page defaults to 1 when absent. result reads as 0 when absent, which is neither 6 nor 5.
        return new KsDao(getDatabase()).getCustomerReport(bundle.getString("shopId"), bundle.getString("staffId"),
                bundle.getString("displayProgramId"), bundle.getString("customerDTO"), bundle.getInt("result"),
                bundle.getInt("page", 1));
    }

    /**
     * Codes 155, 230 and 668: the problem filters, the staff directly under "staffId" as
     * pending and the feedback types of the user as failed; done stays null.
     */
    public com.jalrolix.dmscore.model.report.StatusGroups getStatusGroups(Bundle bundle) {
        com.jalrolix.dmscore.model.report.StatusGroups groups = new com.jalrolix.dmscore.model.report.StatusGroups();
        // The pending group holds the staff directly under staffId.
        groups.pending = new RegionReportDao(getDatabase()).getDirectStaff(bundle.getString("staffId"));
        for (com.jalrolix.dmscore.model.report.SpinnerItem staff : groups.pending) {
            // label is copied from name, so the spinner shows the staff's name.
            staff.label = staff.name;
        }
        groups.failed = new ArrayList<>();
        // getCustomerTypesByFrom does not read the 0; the login's channel type picks the setting.
        for (DocumentType type : getCustomerTypesByFrom(0)) {
            com.jalrolix.dmscore.model.report.SpinnerItem item = new com.jalrolix.dmscore.model.report.SpinnerItem();
            // value and code take the setting's code; id is not set here, unlike in
            // getRequirementChoices.
            item.value = type.getCode();
            item.code = type.getCode();
            item.name = type.getName();
            item.label = type.getName();
            groups.failed.add(item);
        }
        return groups;
    }

    /**
     * Code 101 (no screen sends it): a page (page, a limit clause) of the active display
     * programmes by code filter and id; the customer, staff and PG filters have no column in
     * DISPLAY_PROGRAM and are not applied.
     */
    public com.jalrolix.dmscore.model.report.DisplayProgramList getDisplayProgramList(String page, String programCode,
            long displayProgramId, String cusCode, String cusName, int staffId, boolean isGetPgging) {
        return new DisplayProgramDao(getDatabase()).getProgramPage(page, programCode, displayProgramId);
    }

    /**
     * Code 317: the current cycle's sales by category of each staff of the shop ("shopId"): plan
     * (SALE_PLAN), done and progress, with the total row, the shop's sale days of the cycle, those
     * gone by and their share in percent (under each name the screens read).
     */
    public com.jalrolix.dmscore.model.report.ReportData getSurveyData(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        com.jalrolix.dmscore.model.report.ReportData report = new com.jalrolix.dmscore.model.report.ReportData();
        StaffSaleReportDao saleDao = new StaffSaleReportDao(getDatabase());
        // When fillCurrentCycle finds no cycle, nothing more is filled and the bare report is
        // returned.
        if (saleDao.fillCurrentCycle(report)) {
            // staffTypePreSalesVanSales is read as a string here, whereas getDaySaleStatistics
            // reads it as an int.
            saleDao.fillCategorySales(report, shopId, bundle.getString("staffTypePreSalesVanSales"));
            ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
            int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
            int daysSold = dao.countExceptionDaysInCurrent(shopId);
            report.planSaleDays = String.valueOf(saleDays);
            report.soldSaleDays = String.valueOf(daysSold);
            // The same two figures are copied under each name the screens read.
            report.planDays = report.planSaleDays;
            report.soldDays = report.soldSaleDays;
            report.planDateCount = report.planSaleDays;
            report.soldDateCount = report.soldSaleDays;
            report.planDate = report.planSaleDays;
            report.soldDate = report.soldSaleDays;
            // Example: 9 days gone of 27 gives about 33.33, and progressPercent holds the same
            // value.
            report.progress = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
            report.progressPercent = report.progress;
        }
        return report;
    }

    /**
     * Code 135: the staff of the shop with the customers whose equipment they counted and those
     * short of pieces. Equipment counts keep no manager, so staffOwnerId is not applied.
     */
    public com.jalrolix.dmscore.model.report.EquipmentStaffResponse getSubscriptionInfo(int staffOwnerId, String shopId) {
        return new EquipStatisticRecordDao(getDatabase()).getStaffInventoryCounts(shopId);
    }

    /** Codes 130 (no screen sends it), 288: the active staff of the shop directly under staffOwnerId (ids, comma-joined). */
    public com.jalrolix.dmscore.model.report.GsnppContainer getStaffSaleDetail(int shopId, String staffOwnerId) {
        // false asks for the list without sorting.
        return new RegionReportDao(getDatabase()).getShopStaffOf(String.valueOf(shopId), staffOwnerId, false);
    }

    /** Code 130 with "order": the same by code; with isAll every active staff of the shop. */
    public com.jalrolix.dmscore.model.report.GsnppContainer getStaffSaleDetailSorted(int shopId, String staffOwnerId,
            boolean isAll) {
        // isAll passes null in place of the owner; true asks for the sorted list.
        return new RegionReportDao(getDatabase()).getShopStaffOf(String.valueOf(shopId), isAll ? null : staffOwnerId, true);
    }

    /**
     * Code 500: the KPI results of the staff ("staffId") in the shop ("shopId"), today's and the
     * cycle's, with the shop's sale days of the cycle, those gone by and their share in percent.
     */
    public com.jalrolix.dmscore.model.report.KpiSaleSummary getStaffKpiSummary(Bundle bundle) throws Exception {
        String shopId = bundle.getString("shopId");
        // staffId is read as a string and passed with the shop to KpiInDateDao.
        com.jalrolix.dmscore.model.report.KpiSaleSummary summary = new KpiInDateDao(getDatabase())
                .getStaffKpiSummary(bundle.getString("staffId"), shopId);
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
        int daysSold = dao.countExceptionDaysInCurrent(shopId);
        summary.planDate = String.valueOf(saleDays);
        summary.soldDate = String.valueOf(daysSold);
        // Example: 5 days gone of 20 gives 25.0.
        summary.progress = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
        return summary;
    }

    /** Code 222: the customers with and without an order this month by supervisor under staffOwnerId and distributor. */
    public com.jalrolix.dmscore.model.report.NotPsdsReport getNotPsdsReport(String staffOwnerId) {
        return new RegionReportDao(getDatabase()).getNotPsdsReport(staffOwnerId);
    }

    /** Code 185: today's visits of the sales people and their supervisors under staffId in the shop. */
    public com.jalrolix.dmscore.model.report.RouteData getRouteSupervision(String shopId, String staffId, int dayOfWeek) {
        // Today's date and the given day of the week go to RegionReportDao.
        return new RegionReportDao(getDatabase()).getRouteSupervision(shopId, staffId, dayOfWeek, getCurrentDate());
    }

    /**
     * Code 230: a page of the problems staffId gave (getProgressRecords, the same filters) as the
     * follow-up list, with the filter choices (getStatusGroups) when "check_request_combobox".
     */
    public com.jalrolix.dmscore.model.report.SlotGroup getFollowProblems(Bundle bundle) {
        com.jalrolix.dmscore.model.report.SlotGroup result = new com.jalrolix.dmscore.model.report.SlotGroup();
        // Cleared so that the result holds only this page's problems.
        result.slots.clear();
        // Runs the same query as code 155, with the same bundle.
        com.jalrolix.dmscore.model.report.ProblemListData records = getProgressRecords(bundle);
        result.totalPages = records.totalPages;
        for (com.jalrolix.dmscore.model.report.ProblemItem item : records.problems) {
            com.jalrolix.dmscore.model.report.ProblemInfo problem = new com.jalrolix.dmscore.model.report.ProblemInfo();
            // Long.parseLong throws NumberFormatException when the problem id is not a whole
            // number.
            problem.problemId = Long.parseLong(item.problemId);
            problem.type = item.type;
            // The item's type fills both type and problemType.
            problem.problemType = item.type;
            problem.content = item.content;
            problem.status = item.status;
            problem.staffId = item.staffId;
            problem.staffCode = item.staffCode;
            problem.staffName = item.staffName;
            problem.customerName = item.customerName;
            problem.createDate = item.createDate;
            problem.remindDate = item.remindDate;
            problem.doneDate = item.doneDate;
            // followCount is carried over as updateCount.
            problem.updateCount = item.followCount;
            result.slots.add(problem);
        }
        // The filter groups take extra queries and are built only when check_request_combobox is
        // true; otherwise summary is null.
        result.summary = bundle.getBoolean("check_request_combobox") ? getStatusGroups(bundle) : null;
        return result;
    }

    /**
     * Code 212: a problem the regional head gave changed: the result ("status"), update count,
     * time and user of its staff rows, or the problem deleted; the statements to send, or null
     * when it was not written.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList updateRegionProblem(
            com.jalrolix.dmscore.model.report.ProblemInfo problem, boolean delete) throws Exception {
        // One UPDATE request, applied here and returned for sending.
        com.jalrolix.dmscore.db.sql.request.SqlRequest r = new com.jalrolix.dmscore.db.sql.request.SqlRequest();
        r.put("type", BaseEntity.ActionType.UPDATE);
        // A delete marks the FEEDBACK row; any other change goes to the FEEDBACK_STAFF rows.
        r.put("tableName", delete ? "FEEDBACK" : "FEEDBACK_STAFF");
        com.jalrolix.dmscore.db.sql.request.ParamList set = new com.jalrolix.dmscore.db.sql.request.ParamList();
        if (delete) {
            // A delete sets IS_DELETED to 1; no row is removed here.
            set.add(com.jalrolix.dmscore.util.DialogUtils.createParam("IS_DELETED", 1, null));
        } else {
            // The result, update count, time and user come from the problem object.
            set.add(com.jalrolix.dmscore.util.DialogUtils.createParam("RESULT", problem.status, null));
            set.add(com.jalrolix.dmscore.util.DialogUtils.createParam("NUM_RETURN", problem.updateCount, null));
            set.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_DATE", problem.updateTime, null));
            set.add(com.jalrolix.dmscore.util.DialogUtils.createParam("UPDATE_USER", problem.staffId, null));
        }
        r.put("listParam", set);
        // Both forms target the rows of this FEEDBACK_ID, so every staff row of the problem
        // changes together.
        com.jalrolix.dmscore.db.sql.request.ParamList where = new com.jalrolix.dmscore.db.sql.request.ParamList();
        where.add(com.jalrolix.dmscore.util.DialogUtils.createParam("FEEDBACK_ID", problem.problemId, null));
        r.put("listWhereParam", where);
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        sql.add(r);
        // applyStatements runs the request in a transaction and returns null when it fails.
        return applyStatements(sql);
    }

    /** Code 208: the staff under staffId to train, with the month's training plans of staffId. */
    public com.jalrolix.dmscore.model.report.GsnppPlanListResponse getTrainingPlanStaff(String shopId, String staffId) {
        return new RegionReportDao(getDatabase()).getTrainingPlanStaff(shopId, staffId);
    }

    // ---- the visit's writes: stock count (99), display vote (86), key-shop registration (489) ----

    /** Applies the statements built for the server here, all or none; them, or null when one failed. */
    private com.jalrolix.dmscore.db.sql.request.ParamList applyStatements(
            com.jalrolix.dmscore.db.sql.request.ParamList sql) throws Exception {
        // Shared by the writes made during a visit and by updateRegionProblem.
        SQLiteDatabase db = getDatabase();
        StatementDao statements = new StatementDao(db);
        db.beginTransaction();
        try {
            for (int i = 0; i < sql.size(); i++) {
                // Only a negative result is a failure; a statement that changed 0 rows still
                // counts as a success here.
                if (statements.execute(sql.get(i)) < 0) {
                    // Stops at the first failure and rolls back the statements run before it.
                    return null;
                }
            }
            db.setTransactionSuccessful();
            // The same list object that was passed in is returned; an empty list is committed and
            // returned too.
            return sql;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Code 99: the stock counted at the customer, a REMAIN_PRODUCT row per product with the next
     * local id, the shop and the date; the statements to send, or null when it was not written.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList saveRemainProducts(
            ArrayList<com.jalrolix.dmscore.model.report.RemainProduct> products, long shopId, String createDate) throws Exception {
        // The ids are drawn before applyStatements opens its transaction.
        SequenceDao sequence = new SequenceDao(getDatabase());
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        for (com.jalrolix.dmscore.model.report.RemainProduct product : products) {
            // Each product gets a new id, the shop and the date before its request is built.
            // Example: three products give three insert statements.
            product.remainProductId = sequence.getNextId("REMAIN_PRODUCT");
            product.shopId = shopId;
            product.createDate = createDate;
            sql.add(product.toInsertRequest());
        }
        // All inserts go in one transaction; a null return means none of them were kept.
        return applyStatements(sql);
    }

    /**
     * Code 86: the display vote, a DISPLAY_PROGRAM_VOTE row per product (ProductFilter.toSelection)
     * with the next local id; the statements to send, or null when it was not written.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList saveDisplayVote(
            com.jalrolix.dmscore.model.report.ProductFilter filter) throws Exception {
        // The ids are set on the products before toSelection builds the statements, so the
        // statements carry them.
        SequenceDao sequence = new SequenceDao(getDatabase());
        for (com.jalrolix.dmscore.model.ProgramProductDetail detail : filter.getProducts()) {
            detail.displayProgramVoteId = sequence.getNextId("DISPLAY_PROGRAM_VOTE");
        }
        return applyStatements(filter.toSelection());
    }

    /**
     * Code 489: the customer's registration for the chosen key-shop levels: its KS_CUSTOMER row
     * (KsCustomerRewardDao; a new one with the next local id when it has none) and its
     * KS_CUSTOMER_LEVEL rows, the earlier ones replaced, all or none; the statements to send, or
     * null when it was not written.
     */
    public com.jalrolix.dmscore.db.sql.request.ParamList registerKeyShop(
            ArrayList<com.jalrolix.dmscore.model.report.KsRecord> levels) throws Exception {
        SQLiteDatabase db = getDatabase();
        SequenceDao sequence = new SequenceDao(db);
        // KsCustomerRewardDao writes the customer rows, and the statement runner writes the level
        // rows.
        KsCustomerRewardDao customers = new KsCustomerRewardDao(db);
        StatementDao statements = new StatementDao(db);
        com.jalrolix.dmscore.db.sql.request.ParamList sql = new com.jalrolix.dmscore.db.sql.request.ParamList();
        db.beginTransaction();
        try {
            for (com.jalrolix.dmscore.model.report.KsRecord record : levels) {
                long written;
                // A record with no customer id gets a new id and an insert; otherwise the existing
                // row's status is updated.
                if (record.customer.ksCustomerId <= 0) {
                    record.customer.ksCustomerId = sequence.getNextId("KS_CUSTOMER");
                    written = customers.insertCustomer(record);
                } else {
                    // An update that changes 0 rows is not a failure; only a negative result is.
                    written = customers.updateStatus(record);
                }
                // The level points at the customer id just set, then gets a new id of its own.
                record.customerLevel.ksCustomerId = record.customer.ksCustomerId;
                record.customerLevel.ksCustomerLevelId = sequence.getNextId("KS_CUSTOMER_LEVEL");
                // The delete removes the customer's earlier levels before the new level is
                // inserted.
                com.jalrolix.dmscore.db.sql.request.SqlRequest delete = record.customerLevel.toDeleteByCustomerRequest();
                com.jalrolix.dmscore.db.sql.request.SqlRequest insert = record.customerLevel.toInsertRequest();
                // Any negative result returns null and rolls back the writes of every record.
                if (written < 0 || statements.execute(delete) < 0 || statements.execute(insert) < 0) {
                    return null;
                }
                // Three statements per record are sent: the customer's insert-or-update, the
                // delete and the insert. Example: two levels give six statements.
                sql.add(record.customer.buildInsertOrUpdateRequest());
                sql.add(delete);
                sql.add(insert);
            }
            db.setTransactionSuccessful();
            return sql;
        } finally {
            db.endTransaction();
        }
    }

    /** Code 125: the customers of a staff in a display programme, a page of them, with count and total. */
    public com.jalrolix.dmscore.model.report.SaleReportData getProgramSaleDetail(Bundle bundle) {
        return new SupervisorReportDao(getDatabase()).getProgramSaleDetail(bundle);
    }

    /** Code 650: a page of the customers the sales person created or asked to reopen (NewCustomerDao). */
    public com.jalrolix.dmscore.model.report.CustomerSearchResult getStaffNewCustomers(Bundle bundle) {
        return new NewCustomerDao(getDatabase()).getStaffNewCustomers(bundle.getString("staffId"),
                bundle.getString("shopId"), bundle.getString("cusName"), bundle.getInt("state"), bundle.getInt("type"),
                bundle.getInt("page"), bundle.getInt("numItemInPage"), bundle.getBoolean("getTotalPage"),
                (com.jalrolix.dmscore.view.control.table.SortState) bundle.getSerializable("sortData"));
    }

    /** Code 427: the areas of a level under a parent area (NewCustomerDao). */
    public ArrayList<com.jalrolix.dmscore.model.report.SalesReport.AreaItem> getAreas(int areaType, long parentId) {
        return new NewCustomerDao(getDatabase()).getAreas(areaType, parentId);
    }

    /** Code 428: the new customer form's lists, and the customer "cusID" when given (NewCustomerDao). */
    public com.jalrolix.dmscore.model.report.SalesReport getCustomerForm(String customerId) {
        return new NewCustomerDao(getDatabase()).getCustomerForm(customerId);
    }

    /** Code 429: a new customer stored (NewCustomerDao); its id, or -1. */
    public long createCustomer(Customer customer) throws Exception {
        return new NewCustomerDao(getDatabase()).createCustomer(customer);
    }

    /** Codes 426, 637, 653: the customer's status (with an acting user, its action step and date). */
    public int updateCustomerAction(Customer customer, String actionUserId) {
        // The customer's id, status, action step and update date are passed along with the acting
        // user.
        return new NewCustomerDao(getDatabase()).updateAction(customer.customerId, customer.getStatus(), actionUserId,
                customer.actionStep, customer.getUpdateDate());
    }

    /**
     * Code 68: the sales person's ("staffId") general statistics in the shop ("shopId"), with the
     * shop's sale days of the cycle, those gone by and their share in percent, and today's visits.
     */
    public com.jalrolix.dmscore.model.report.StaffOrderInfo getStaffStatistics(Bundle bundle) throws Exception {
        String staffId = bundle.getString("staffId");
        String shopId = bundle.getString("shopId");
        // StaffSaleReportDao fills the statistics; the sale days and the visits are added below.
        com.jalrolix.dmscore.model.report.StaffOrderInfo info = new StaffSaleReportDao(getDatabase())
                .getStaffStatistics(staffId, shopId);
        ExceptionDayDao dao = new ExceptionDayDao(getDatabase());
        int saleDays = dao.countExceptionDaysInCycle(new Date(), shopId);
        int daysSold = dao.countExceptionDaysInCurrent(shopId);
        info.daySalePlan = String.valueOf(saleDays);
        info.daySold = String.valueOf(daysSold);
        // Example: 18 days gone of 24 gives 75.0.
        info.soldPercent = saleDays > 0 ? daysSold * 100.0 / saleDays : 0;
        // The visit count comes from the first page of getVisitedCustomerPage with its total,
        // which runs one more query.
        info.totalTimeVisited = String.valueOf(getVisitedCustomerPage(staffId, shopId, 1, true).totalItem);
        return info;
    }

    /** Code 95: the feedback's status, update date and user (FeedbackDao); the rows changed. */
    public int updateFeedback(Feedback feedback) {
        return new FeedbackDao(getDatabase()).updateFeedback(feedback);
    }

    /** Code 91: the note's staff row done (FeedbackDao); the rows changed. */
    public int updateNoteResult(Feedback note) {
        return new FeedbackDao(getDatabase()).updateStaffResult(note);
    }

    /** Code 36: the products of the customer's inventory programmes to count (VisitDao). */
    public com.jalrolix.dmscore.model.report.ProductPage getRemainProducts(ArrayList<String> inventoryIds) {
        return new VisitDao(getDatabase()).getRemainProducts(inventoryIds);
    }

    /** Code 599: "lastOrdinalRemain", the customer's last stock count ordinal (VisitDao). */
    public android.os.Bundle getLastRemainOrdinal(String customerId, String shopId) {
        return new VisitDao(getDatabase()).getLastRemainOrdinal(customerId, shopId);
    }

    /** Code 681: the customer's earlier stock counts (VisitDao). */
    public com.jalrolix.dmscore.model.report.ProductPage getEarlierRemainProducts(String customerId, String shopId) {
        return new VisitDao(getDatabase()).getEarlierRemainProducts(customerId, shopId);
    }

    /** Code 172: the customer's display programmes with the first one's products and photos (VisitDao). */
    public com.jalrolix.dmscore.model.report.ActivityRecord getDisplayVoteData(String customerId, String page,
            int objectType) {
        return new VisitDao(getDatabase()).getDisplayVoteData(customerId, page, objectType);
    }

    /** Code 67: a page of the display programme's products and the customer's photos (VisitDao). */
    public com.jalrolix.dmscore.model.report.ActivityRecord getDisplayProducts(String displayProgramId,
            String customerId, String page, int objectType) {
        return new VisitDao(getDatabase()).getDisplayProducts(displayProgramId, customerId, page, objectType);
    }

    /** Code 303: the customer's photos of the display programme (VisitDao). */
    public ArrayList<com.jalrolix.dmscore.model.PhotoUploadRequest> getDisplayPhotos(String displayProgramId,
            String customerId, int objectType) {
        return new VisitDao(getDatabase()).getDisplayPhotos(displayProgramId, customerId, objectType);
    }

    /** Code 487: the key-shop programmes to register the customer in, with the first one's levels (VisitDao). */
    public com.jalrolix.dmscore.model.report.SyncBundle getKeyShopRegisterData(String customerId, String shopId,
            String staffId) {
        return new VisitDao(getDatabase()).getKeyShopRegisterData(customerId, shopId, staffId);
    }

    /** Code 488: the key-shop programme's levels with the customer's registration (VisitDao). */
    public com.jalrolix.dmscore.model.report.SyncBundle getKeyShopLevels(String customerId, long ksId) {
        return new VisitDao(getDatabase()).getKeyShopLevels(customerId, ksId);
    }

    /** Code 433: the customer's attribute groups and values (VisitDao). */
    public com.jalrolix.dmscore.model.report.CustomerSummaryDTO getCustomerAttributes(String customerId) {
        return new VisitDao(getDatabase()).getCustomerAttributes(customerId);
    }

    /** Code 483: the customer's key shops, the photo distance and the first one's photos (VisitDao). */
    public com.jalrolix.dmscore.model.report.StockCart getKeyShopPhotoData(String customerId, int page, boolean withCount) {
        // The allowed distance is read from GlobalInfo and passed to VisitDao.
        return new VisitDao(getDatabase()).getKeyShopPhotoData(customerId, page, withCount,
                com.jalrolix.dmscore.global.GlobalInfo.getInstance().getAllowDistanceOrder());
    }

    /** Code 484: a page of the customer's photos of the key shop (VisitDao). */
    public com.jalrolix.dmscore.model.report.ProductStock getKeyShopPhotos(String customerId, long ksId, int page,
            boolean withCount) {
        return new VisitDao(getDatabase()).getKeyShopPhotos(customerId, ksId, page, withCount);
    }

    /** Code 486: the customer's key shops still short of photos today (VisitDao). */
    public ArrayList<com.jalrolix.dmscore.model.CustomerEntry> getKeyShopsMissingPhotos(String customerId,
            ArrayList<String> ksIds) {
        return new VisitDao(getDatabase()).getKeyShopsMissingPhotos(customerId, ksIds);
    }

    /** Code 593: the customer's key-shop registrations and results (VisitDao). */
    public com.jalrolix.dmscore.model.report.AttendanceRecord getCustomerKeyShopReport(String customerId) {
        return new VisitDao(getDatabase()).getCustomerKeyShopReport(customerId);
    }

    /** Code 27: the customer's saved order ("order", "cusID") as the order screen reopens it. */
    public com.jalrolix.dmscore.model.report.SalesOrder getSaleOrder(Bundle bundle) {
        // cusID is read as a long and turned into a string, so a missing key becomes "0".
        return new OrderProductDao(getDatabase()).getSaleOrder(bundle.getString("order"), String.valueOf(bundle.getLong("cusID")));
    }

    /**
     * Code 341: the customer's pre-order (PO_CUSTOMER, id "order") with its sold and promotion
     * lines and their stock in the shop ("shopId") or the staff's van ("staffId").
     */
    public com.jalrolix.dmscore.model.report.SalesOrder getPoCustomerOrder(Bundle bundle) throws Exception {
        com.jalrolix.dmscore.model.report.SalesOrder order = new com.jalrolix.dmscore.model.report.SalesOrder();
        String id = bundle.getString("order");
        // Long.parseLong throws for a missing or non-numeric order id.
        com.jalrolix.dmscore.model.SaleOrder info = new PoCustomerTable(getDatabase()).getSaleById(Long.parseLong(id));
        // If no pre-order is found, an empty SalesOrder with no lines is returned.
        if (info != null) {
            order.orderInfo = info;
            PoCustomerDetailDao dao = new PoCustomerDetailDao(getDatabase());
            // The sold lines and the promotion lines are both read with the order's type and
            // source order id, and with stock from the shop or the staff's van.
            order.orderLines.addAll(dao.getOrderLines(id, info.orderType, info.fromSaleOrderId, bundle.getString("shopId"),
                    bundle.getString("staffId")));
            order.productLines.addAll(dao.getFreeItemLines(id, info.orderType, info.fromSaleOrderId, bundle.getString("shopId"),
                    bundle.getString("staffId")));
        }
        return order;
    }

    /** Code 218: the training days of the supervisors under the regional head staffId (or of gsnppStaffId), and the supervisors when getListGS. */
    public com.jalrolix.dmscore.model.report.TrainingPlanReport getTrainingPlanReport(int staffId, int gsnppStaffId, String shopId, boolean getListGS) {
        return new RegionReportDao(getDatabase()).getTrainingPlanReport(staffId, gsnppStaffId, shopId, getListGS);
    }
}
