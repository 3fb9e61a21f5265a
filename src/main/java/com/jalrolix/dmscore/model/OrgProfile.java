/*
 * Holds the profile built from a login reply and read by screens for the staff, shop and role the
 * user works as. fromJson fills every field from the reply, using empty strings, zeros and false
 * for missing keys, and builds the version info, database link and role list from nested objects.
 * The block and expiry flags are static, so they describe the latest reply seen by any fromJson
 * call rather than one profile. refresh later reloads the role and shop ids from the app
 * preferences, and many getters below return the same few fields under other names.
 */
package com.jalrolix.dmscore.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in user's profile from the login reply (1, 23): the staff, shop and role it works
 * as, the password hash and its salt (hashStr) for the offline login, the server's time, the app
 * update offer, the roles it may choose and, once chosen, the role and shop. A role's staffInfo is
 * one too (its staff and shop fields only).
 */
public class OrgProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Set by the latest login reply: the account must change its password before going on. */
    private static boolean loginBlocked;
    /**
     * Static like loginBlocked and written in the same step, only when a reply carries either key.
     */
    private static boolean passwordExpired;

    private String userName = "";
    private int staffId;
    private String staffCode = "";
    private String staffName = "";
    private String displayName = "";
    private String password = "";
    public String hashStr = "";
    private int inheritId;
    private int staffTypeId;
    private String staffTypeName = "";
    /**
     * Shop and role ids are kept as strings; getOrgId parses shopId when a number is needed.
     */
    private String shopId = "";
    private String shopIdProfile = "";
    private String shopCode = "";
    private String roleId = "";
    private String roleName = "";
    private int channelObjectType;
    private String saleTypeCode = "";
    private double shopLat;
    private double shopLng;
    private String serverTime = "";
    private int loginConfig;
    private int syncDataFlag;
    private int logTimeFlag;
    private String staffPhone = "";
    private int loginType;
    private int configState;
    private boolean needUpdateVersion;
    private VersionInfo versionInfo;
    private DbLinkResponse dbLink;
    /**
     * Starts as an empty list, which fromJson appends to; setRoles replaces it with whatever list
     * is passed.
     */
    private ArrayList<UserRole> roles = new ArrayList<UserRole>();
    /**
     * Null until a role and a shop are chosen; getShopName returns an empty string while the shop
     * is null.
     */
    private UserRole selectedRole;
    private ShopTable selectedShop;
    /**
     * Kept as the raw JSON value (object, array, string or number) with no parsing, and null when
     * the key is absent.
     */
    private Object firstData;
    private Object secondData;
    private String tempHash;
    /** A fresh salt sent with a change of password; the server keeps the new hash with it. */
    public String hashKey;
    /** The staff's position (empty when the login reply gives none). */
    private String positionId = "";

    /** From the reply's "response" object (a role's "staffInfo" gives only its staff fields). */
    public static OrgProfile fromJson(JSONObject json) {
        OrgProfile p = new OrgProfile();
        p.userName = json.optString("userName", "");
        // optInt gives 0 when the key is missing or not a number, so a missing id reads as 0.
        p.staffId = json.optInt("staffId");
        p.staffCode = json.optString("staffCode", "");
        p.staffName = json.optString("staffName", "");
        p.displayName = json.optString("displayName", "");
        p.password = json.optString("password", "");
        p.hashStr = json.optString("hashStr", "");
        p.inheritId = json.optInt("inheritId");
        p.staffTypeId = json.optInt("staffTypeId");
        p.staffTypeName = json.optString("staffTypeName", "");
        p.shopId = json.optString("shopId", "");
        p.shopIdProfile = json.optString("shopIdProfile", "");
        p.shopCode = json.optString("shopCode", "");
        p.roleId = json.optString("roleId", "");
        p.roleName = json.optString("roleName", "");
        p.channelObjectType = json.optInt("channelObjectType");
        p.saleTypeCode = json.optString("saleTypeCode", "");
        p.shopLat = json.optDouble("shopLat", 0);
        p.shopLng = json.optDouble("shopLng", 0);
        p.serverTime = json.optString("serverTime", "");
        p.loginConfig = json.optInt("loginConfig");
        p.syncDataFlag = json.optInt("syncDataFlag");
        p.logTimeFlag = json.optInt("logTimeFlag");
        p.staffPhone = json.optString("staffPhone", "");
        p.positionId = json.optString("positionId", "");
        // loginType is not read from the reply: it is 1 when the reply holds a roles key, even an
        // empty one, and 0 otherwise.
        p.loginType = json.has("roles") ? 1 : 0;
        p.needUpdateVersion = json.optBoolean("needUpdateVersion");
        // Either nested object may be absent; optJSONObject then hands null to
        // VersionInfo.fromJson or DbLinkResponse.fromJson, and their handling of null decides
        // these fields.
        p.versionInfo = VersionInfo.fromJson(json.optJSONObject("versionInfo"));
        p.dbLink = DbLinkResponse.fromJson(json.optJSONObject("dbLink"));
        p.firstData = json.opt("firstData");
        p.secondData = json.opt("secondData");
        JSONArray list = json.optJSONArray("roles");
        // The loop ends at once when roles is absent; an element that is not an object reaches
        // UserRole.fromJson as null.
        for (int i = 0; list != null && i < list.length(); i++) {
            p.roles.add(UserRole.fromJson(list.optJSONObject(i)));
        }
        // Both static flags are written together, only when the reply has at least one of the
        // keys; a reply with neither, such as a role's staffInfo, keeps the values from the
        // earlier reply. With only isLoginBlocked present, passwordExpired is reset to false.
        if (json.has("isLoginBlocked") || json.has("isPasswordExpired")) {
            loginBlocked = json.optBoolean("isLoginBlocked");
            passwordExpired = json.optBoolean("isPasswordExpired");
        }
        return p;
    }

    public static boolean isLoginBlocked() {
        return loginBlocked;
    }

    public static boolean isPasswordExpired() {
        return passwordExpired;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getStaffId() {
        return staffId;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public String getStaffCode() {
        return staffCode;
    }

    public void setStaffCode(String staffCode) {
        this.staffCode = staffCode;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHashStr() {
        return hashStr;
    }

    public void setHashStr(String hashStr) {
        this.hashStr = hashStr;
    }

    public int getInheritId() {
        return inheritId;
    }

    public void setInheritId(int inheritId) {
        this.inheritId = inheritId;
    }

    public int getStaffTypeId() {
        return staffTypeId;
    }

    public void setStaffTypeId(int staffTypeId) {
        this.staffTypeId = staffTypeId;
    }

    public String getStaffTypeName() {
        return staffTypeName;
    }

    public void setStaffTypeName(String staffTypeName) {
        this.staffTypeName = staffTypeName;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getPositionId() {
        return positionId;
    }

    /** Takes the role and shop of the login again from the preferences LoginView saved them to. */
    public void refresh() {
        // Reads the shared app preferences on each call; a missing key keeps the current value, so
        // calling this before anything was saved changes nothing.
        android.content.SharedPreferences pref = com.jalrolix.dmscore.global.GlobalInfo.getInstance().getAppPreferences();
        roleId = pref.getString("com.jalrolix.vinamilk.roleId", roleId);
        shopId = pref.getString("com.jalrolix.vinamilk.shopId", shopId);
    }

    public String getShopIdProfile() {
        return shopIdProfile;
    }

    public void setShopIdProfile(String shopIdProfile) {
        this.shopIdProfile = shopIdProfile;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getChannelObjectType() {
        return channelObjectType;
    }

    public void setChannelObjectType(int channelObjectType) {
        this.channelObjectType = channelObjectType;
    }

    public String getSaleTypeCode() {
        return saleTypeCode;
    }

    public void setSaleTypeCode(String saleTypeCode) {
        this.saleTypeCode = saleTypeCode;
    }

    public double getShopLat() {
        return shopLat;
    }

    public void setShopLat(double shopLat) {
        this.shopLat = shopLat;
    }

    public double getShopLng() {
        return shopLng;
    }

    public void setShopLng(double shopLng) {
        this.shopLng = shopLng;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getLoginConfig() {
        return loginConfig;
    }

    public void setLoginConfig(int loginConfig) {
        this.loginConfig = loginConfig;
    }

    public int getSyncDataFlag() {
        return syncDataFlag;
    }

    public void setSyncDataFlag(int syncDataFlag) {
        this.syncDataFlag = syncDataFlag;
    }

    public int getLogTimeFlag() {
        return logTimeFlag;
    }

    public void setLogTimeFlag(int logTimeFlag) {
        this.logTimeFlag = logTimeFlag;
    }

    public boolean isNeedUpdateVersion() {
        return needUpdateVersion;
    }

    public void setNeedUpdateVersion(boolean needUpdateVersion) {
        this.needUpdateVersion = needUpdateVersion;
    }

    public VersionInfo getVersionInfo() {
        return versionInfo;
    }

    public DbLinkResponse getDbLink() {
        return dbLink;
    }

    public void setDbLink(DbLinkResponse dbLink) {
        this.dbLink = dbLink;
    }

    public ArrayList<UserRole> getRoles() {
        return roles;
    }

    public void setRoles(ArrayList<UserRole> roles) {
        this.roles = roles;
    }

    public UserRole getSelectedRole() {
        return selectedRole;
    }

    public void setSelectedRole(UserRole selectedRole) {
        this.selectedRole = selectedRole;
    }

    public ShopTable getSelectedShop() {
        return selectedShop;
    }

    public void setSelectedShop(ShopTable selectedShop) {
        this.selectedShop = selectedShop;
    }

    public Object getFirstData() {
        return firstData;
    }

    public Object getSecondData() {
        return secondData;
    }

    public void setTempHash(String tempHash) {
        this.tempHash = tempHash;
    }

    // ---- the names other screens read the same values by ----

    /** The role's channel object type: 2 supervisor, 0/3/7/9 regional head, else sales person. */
    public int getRoleType() {
        return channelObjectType;
    }

    /**
     * getRole, getUserType, getAccessLevel and getType all return channelObjectType as well, so
     * changing that field changes every one of them.
     */
    public int getRole() {
        return channelObjectType;
    }

    public int getStaffType() {
        return staffTypeId;
    }

    /** The staff the user works as in the chosen role. */
    public int getId() {
        return inheritId;
    }

    /**
     * getUserId, getStaffOwnerId, getInheritUserId and getOwnerStaffId all return inheritId like
     * getId, and getInheritStaffId returns it as text, so 57 becomes "57".
     */
    public int getUserId() {
        return inheritId;
    }

    public int getStaffOwnerId() {
        return inheritId;
    }

    public String getInheritStaffId() {
        return String.valueOf(inheritId);
    }

    /**
     * The user code is the staff code, not the user name.
     */
    public String getUserCode() {
        return staffCode;
    }

    public String getShopIdString() {
        return shopId;
    }

    public int getOrgId() {
        try {
            // Parses the trimmed shop id: " 12 " gives 12, while an empty or non-numeric id such
            // as "A1" gives 0 instead of throwing.
            return Integer.parseInt(shopId.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** What a queued upload (LOG row) keeps as its address: the shop, as the upload queue does. */
    public String getIpAddress() {
        return shopId;
    }

    /** What a queued upload keeps as its content: the staff code, as the upload queue does. */
    public String getLogContent() {
        return staffCode;
    }

    public int getUserType() {
        return channelObjectType;
    }

    public int getAccessLevel() {
        return channelObjectType;
    }

    public int getType() {
        return channelObjectType;
    }

    /**
     * getSpecificType and getStaffType both return staffTypeId.
     */
    public int getSpecificType() {
        return staffTypeId;
    }

    public int getInheritUserId() {
        return inheritId;
    }

    public int getOwnerStaffId() {
        return inheritId;
    }

    /**
     * The login staff id as text, which differs from the inherited id that getInheritStaffId
     * returns.
     */
    public String getStaffIdText() {
        return String.valueOf(staffId);
    }

    public String getStaffPhone() {
        return staffPhone;
    }

    /** The chosen shop, with its position in minAmount (lat) and maxAmount (lng). */
    public ShopTable getShop() {
        return selectedShop;
    }

    public String getShopName() {
        // Returns an empty string rather than failing while no shop is chosen.
        return selectedShop == null ? "" : selectedShop.shopName;
    }

    /**
     * getMinAmount and getMaxAmount return the shopLat and shopLng of the login reply, not fields
     * of the chosen ShopTable, and give 0 when the reply had no position.
     */
    public double getMinAmount() {
        return shopLat;
    }

    public double getMaxAmount() {
        return shopLng;
    }

    /** 1 after a login the server answered, 0 after an offline login or a failed re-login. */
    public int getLoginType() {
        return loginType;
    }

    /**
     * Overwrites the value that fromJson derived from the roles key.
     */
    public void setLoginState(int loginType) {
        this.loginType = loginType;
    }

    /** The server's time at the last login, from which queued records are dated. */
    public String getLastSyncDate() {
        return serverTime;
    }

    /**
     * Only ever written; this class has no getter for it.
     */
    public void setConfigState(int configState) {
        this.configState = configState;
    }

    /** Prefix of the preferences kept for each user (database status, log ids). */
    public String getUserPrefix() {
        return userName;
    }
}
