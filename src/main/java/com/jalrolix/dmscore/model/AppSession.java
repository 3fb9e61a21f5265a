/*
 * Keeps the running app's login and connection settings in static fields that any code in the
 * process reads and writes through static getters and setters. These cover the token, credentials,
 * device data, server URL, shop code and database path. No value is held per instance, so
 * constructing an AppSession resets the shared state for every caller.
 */
package com.jalrolix.dmscore.model;

public class AppSession extends BaseEntity {

	/**
	 * All state below is static, so it is not part of an instance's Java serialization. Every
	 * field except id is volatile, so a value written on one thread is seen by later reads on
	 * others.
	 */
	private static final long serialVersionUID = 1L;
	private static long id;
	private volatile static String token;
	private volatile static String username;
	private volatile static String password;
	private volatile static String language;
	private volatile static String deviceId;
	private volatile static String sessionKey;
	private volatile static String version;
	private volatile static String imei;
	private volatile static String role;
	private volatile static String serverUrl;
	private volatile static String shopCode;
	private volatile static String dbPath;

	/**
	 * Clears the shared session for the whole process, setting id to 0 and every String to "",
	 * including token and password.
	 */
	public AppSession() {
		setId(0L);
		setToken("");
		setUsername("");
		setLanguage("");
		setDeviceId("");
		setSessionKey("");
		setVersion("");
		setServerUrl("");
		setImei("");
		setRole("");
		setShopCode("");
		setDbPath("");
		setPassword("");
	}

	public static void setServerUrl(String serverUrl) {
		AppSession.serverUrl = serverUrl;
	}

	public static void setVersion(String version) {
		AppSession.version = version;
	}

	public static void setToken(String token) {
		AppSession.token = token;
	}

	public static void setUsername(String username) {
		AppSession.username = username;
	}

	public static void setPassword(String password) {
		AppSession.password = password;
	}

	public static void setImei(String imei) {
		AppSession.imei = imei;
	}

	public static void setId(long id) {
		AppSession.id = id;
	}

	public static void setShopCode(String shopCode) {
		AppSession.shopCode = shopCode;
	}

	public static void setLanguage(String language) {
		AppSession.language = language;
	}

	public static void setDeviceId(String deviceId) {
		AppSession.deviceId = deviceId;
	}

	public static void setDbPath(String dbPath) {
		AppSession.dbPath = dbPath;
	}

	/**
	 * Returns the value stored by setVersion; there is no separate name field.
	 */
	public static String getName() {
		return version;
	}

	public static String getRole() {
		return role;
	}

	public static String getSessionKey() {
		return sessionKey;
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	public static String getToken() {
		return token;
	}

	public static String getUsername() {
		return AppSession.username;
	}

	public static String getPassword() {
		return AppSession.password;
	}

	public static String getImei() {
		return imei;
	}

	public static long getId() {
		return AppSession.id;
	}

	public static String getShopCode() {
		return shopCode;
	}

	public static String getLanguage() {
		return language;
	}

	public static String getDeviceId() {
		return deviceId;
	}

	public static String getDbPath() {
		return dbPath;
	}

	public static void setRole(String role) {
		AppSession.role = role;
	}

	public static void setSessionKey(String sessionKey) {
		AppSession.sessionKey = sessionKey;
	}
}
