/*
 * Keeps process-wide state behind a lazily created singleton that the real Application replaces in
 * onCreate. Every preference, resource and device-id lookup goes through getAppContext, which
 * resolves the current context. Screens write the session fields (profile, shop, sync and login
 * states, the screen-tag stack, per-screen time-log counts), and clearSessionData and
 * checkAppState reset them together. Many getters are aliases over one field. The system-setting
 * getters return fixed values, except the sync hours, which are read from the local settings
 * table. The chosen language is kept in the app's preferences and applied by rewriting the
 * resource configuration.
 */
package com.jalrolix.dmscore.global;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.UserRole;
import com.jalrolix.dmscore.model.report.NamedCode;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Application-wide state: the application context, the app's preferences, the logged-in
 * profile and the session flags that the login screen and the role screens set and read.
 */
public class GlobalInfo extends android.app.Application {

	/** Name of the app's preference file (LoginView.PREF_PREFIX). */
	public static final String PREFS_NAME = "com.jalrolix.vinamilk";

	private static GlobalInfo instance;
	/**
	 * Volatile so a flag written by a background database task is seen by other threads without
	 * locking.
	 */
	private static volatile boolean dbProcessing;

	/** Preference key of the chosen language code (BaseFragment reads the same key). */
	public static final String PREF_LANGUAGE = "com.jalrolix.dmscore.language";
	/** Where product images are served. */
	public static final String SERVER_IMAGE_PRODUCT = "http://app-server.example:8086/images/";

	/**
	 * Null on a fallback instance until getAppContext finds the running application; onCreate sets
	 * it to this object, and setCurrentActivity later replaces it with the front activity.
	 */
	private Context appContext;
	private String currency = "VND";

	// device, read once
	public final String phoneModel = Build.MANUFACTURER + " " + Build.MODEL;
	public final String deviceModel = phoneModel;
	public final String platform = "Android " + Build.VERSION.RELEASE;
	public final String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
	/** Whether DebugLog writes to the system log. */
	public boolean isNetworkEnabled = true;

	// session
	private UserProfile profile = new UserProfile();
	private ArrayList<UserRole> roles = new ArrayList<>();
	private ShopTable selectedShop;
	private boolean loggedIn;
	private int syncState;
	private boolean backPressed;
	private int firstLoginState;
	private int offlineCheckState;
	private int loginConfig;
	private RightTimeInfo rightTime;
	private int cycleStep;
	private ShopLockTable shopInfo;
	private StockLock stockLock;
	private GeoPoint visitLocation;
	/**
	 * One list reused by getShopIds, which clears and refills it, so a list a caller kept from an
	 * earlier call changes on the next call.
	 */
	private final ArrayList<Long> shopIds = new ArrayList<>();
	private int allowResetLocation;
	/**
	 * -1 means none; clearSessionData puts both training ids back to -1.
	 */
	private int trainerStaffId = -1;
	private int staffTrainId = -1;
	private boolean locationPermitted;
	private final ArrayList<String> currentTags = new ArrayList<>();
	/**
	 * One counter per ScreenCode, indexed by ordinal and sized once; clearSessionData zeroes the
	 * counters but never resizes the list, so ordinals stay valid indexes.
	 */
	private final ArrayList<Integer> timeLogCounts = new ArrayList<>(
			Collections.nCopies(ScreenCode.values().length, 0));
	private RouteRestrictionChecker routeRestrictionChecker = new RouteRestrictionChecker();
	private Handler handler;
	private long lastUserActivity;
	/** The shared ViewAccessController (it keeps itself here). */
	private Object accessController;
	/** Timing records and staff positions waiting for the sync to send them. */
	private final ArrayList<Object> kpiLogs = new ArrayList<>();
	private final ArrayList<Object> staffPositions = new ArrayList<>();
	/**
	 * These flags are static, unlike the session fields, so they hold the same values whether
	 * reached through a fallback instance or the application object.
	 */
	private static boolean reloadCustomerInfo;
	private static boolean customerPositionUpdated;
	private static boolean oldCustomerEdited;
	private static volatile boolean appInForeground;
	private static com.jalrolix.dmscore.model.Customer pushedCustomer;
	/**
	 * A weak reference, so keeping the front activity here does not keep a finished activity from
	 * being collected.
	 */
	private java.lang.ref.WeakReference<android.app.Activity> currentActivity;

	/**
	 * The application object (the manifest names this class); before it is created, or when the
	 * process runs another Application, a stand-alone instance that uses that application.
	 */
	public static synchronized GlobalInfo getInstance() {
		// Before onCreate runs, a plain GlobalInfo is built whose context is found through
		// getAppContext. When onCreate later replaces it, anything stored on the fallback
		// (profile, tags, roles) is not carried over to the application object.
		if (instance == null) {
			instance = new GlobalInfo();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Locks the same class monitor as the static synchronized getInstance, so a concurrent
		// getInstance either creates its fallback before this assignment or returns this object
		// after it.
		synchronized (GlobalInfo.class) {
			instance = this;
		}
		appContext = this;
	}

	/** The activity on screen (the sync casts it to GlobalBaseActivity); without one, the process's Application. */
	public void setAppContext(Context context) {
		// No null check; passing null makes the next getAppContext look up the running application
		// again.
		this.appContext = context;
	}

	public Context getAppContext() {
		if (appContext == null) {
			try {
				// Asks the framework's ActivityThread for the running application by reflection.
				// Any failure (class or method missing, invocation error) is swallowed and
				// appContext stays null, so callers that use the context then get a
				// NullPointerException.
				Object app = Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
				if (app != null) {
					appContext = (Context) app;
				}
			} catch (Exception e) {
				// no running application
			}
		}
		return appContext;
	}

	@Override
	public Context getApplicationContext() {
		Context c = getAppContext();
		// For the application object itself, the framework's own lookup is used, because calling
		// back into getAppContext would return this again. Otherwise the stored context's
		// application context is returned, or null when no context could be found.
		return c == this ? super.getApplicationContext() : c == null ? null : c.getApplicationContext();
	}

	public static Context getContext() {
		return getInstance().getAppContext();
	}

	public SharedPreferences getAppPreferences() {
		// Always the same private preference file, so language and other saved values are shared
		// whichever context resolves it.
		return getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return getAppPreferences();
	}

	/** The currency of amounts shown on screen. */
	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public Resources getResources() {
		Context c = getAppContext();
		return c == this ? super.getResources() : c.getResources();
	}

	/** A handler on the main thread. */
	public synchronized Handler getHandler() {
		// Created once on the main looper, so work posted from any thread runs on the UI thread;
		// the method is synchronized so two threads cannot each create one.
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}

	// ---------------------------------------------------------------- device

	/** The device's id (Settings.Secure.ANDROID_ID), sent where requests ask for the IMEI. */
	public String getAndroidId() {
		String id = Settings.Secure.getString(getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A missing id becomes "", so callers never receive null.
		return id == null ? "" : id;
	}

	public String getImei() {
		return getAndroidId();
	}

	public String getDeviceImei() {
		return getAndroidId();
	}

	// ---------------------------------------------------------------- profile and session

	/** The logged-in user's profile. */
	public UserProfile getProfile() {
		return profile;
	}

	public void setProfile(UserProfile profile) {
		this.profile = profile;
	}

	public UserProfile getSession() {
		return profile;
	}

	public UserProfile getUserProfile() {
		return profile;
	}

	public UserProfile getUserSession() {
		return profile;
	}

	public UserProfile getLoginInfo() {
		return profile;
	}

	public UserProfile getSessionData() {
		return profile;
	}

	/** Forgets the logged-in user: a new profile, keeping only the app's and database's versions, and session state. */
	public void clearSessionData() {
		UserProfile old = profile;
		profile = new UserProfile();
		// The app and database versions are copied from the old profile so checks made after
		// logout still see them. The call leaves loggedIn, roles, selectedShop, stockLock and
		// visitLocation as they are; checkAppState clears loggedIn itself before calling this.
		profile.setAppVersion(old.getAppVersion());
		profile.setDbVersion(old.getDbVersion());
		shopInfo = null;
		rightTime = null;
		cycleStep = 0;
		syncState = 0;
		currentTags.clear();
		Collections.fill(timeLogCounts, 0);
		trainerStaffId = -1;
		staffTrainId = -1;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	/** The roles of the last login reply (kept for an offline login). */
	public ArrayList<UserRole> getRoles() {
		return roles;
	}

	public void setRoles(ArrayList<UserRole> roles) {
		// Null is stored as an empty list, so getRoles never returns null after a set.
		this.roles = roles == null ? new ArrayList<UserRole>() : roles;
	}

	public ShopTable getSelectedShop() {
		return selectedShop;
	}

	public void setSelectedShop(ShopTable selectedShop) {
		this.selectedShop = selectedShop;
	}

	public ShopTable getDefaultShop() {
		return selectedShop;
	}

	/** 1 while the app is syncing or idle after login, 3 while a login sync must not be interrupted. */
	public int getSyncState() {
		return syncState;
	}

	public void setSyncState(int syncState) {
		this.syncState = syncState;
	}

	public boolean isBackPressed() {
		return backPressed;
	}

	public void setBackPressed(boolean backPressed) {
		this.backPressed = backPressed;
	}

	public int getFirstLoginState() {
		return firstLoginState;
	}

	public void setFirstLoginState(int firstLoginState) {
		this.firstLoginState = firstLoginState;
	}

	public int getOfflineCheckState() {
		return offlineCheckState;
	}

	public void setOfflineCheckState(int offlineCheckState) {
		this.offlineCheckState = offlineCheckState;
	}

	public int getLoginConfig() {
		return loginConfig;
	}

	public void setLoginConfig(int loginConfig) {
		this.loginConfig = loginConfig;
	}

	public int getCycleStep() {
		return cycleStep;
	}

	public void setCycleStep(int cycleStep) {
		this.cycleStep = cycleStep;
	}

	/** The shop's lock state (request 348). */
	public ShopLockTable getShopInfo() {
		return shopInfo;
	}

	public void setShopInfo(ShopLockTable shopInfo) {
		this.shopInfo = shopInfo;
	}

	public ShopLockTable getShopLock() {
		return shopInfo;
	}

	/** The van stock lock of the staff (request 349). */
	public StockLock getStockLock() {
		return stockLock;
	}

	public void setPRoleProfile(StockLock stockLock) {
		this.stockLock = stockLock;
	}

	public StockLock getLocationConfig() {
		return stockLock;
	}

	/** The place of the customer being visited; null when no visit is open. */
	public GeoPoint getVisitLocation() {
		return visitLocation;
	}

	public void setLocationConfig(GeoPoint customerLocation) {
		this.visitLocation = customerLocation;
	}

	/** The shops the user works for (the selected one first). */
	public ArrayList<Long> getShopIds() {
		shopIds.clear();
		if (selectedShop != null) {
			// Example: a selected shop with shopId 12 gives [12]. With no selected shop and a
			// user-info shop id of "34", the result is [34]. A shop id of "abc" fails to parse and
			// gives an empty list.
			shopIds.add((long) selectedShop.shopId);
		} else if (profile.getUserInfo() != null && profile.getUserInfo().getShopId() != null) {
			try {
				shopIds.add(Long.parseLong(profile.getUserInfo().getShopId()));
			} catch (NumberFormatException e) {
				// no shop yet
			}
		}
		return shopIds;
	}

	public int getAllowResetLocation() {
		return allowResetLocation;
	}

	public void setAllowResetLocation(int allowResetLocation) {
		this.allowResetLocation = allowResetLocation;
	}

	/** The staff being trained (supervisor's training screens); -1 when none. */
	public int getTrainerStaffId() {
		return trainerStaffId;
	}

	public void setUnusedLevel(int staffId) {
		this.trainerStaffId = staffId;
	}

	/** The training of that staff; -1 when none. */
	public int getStaffTrainId() {
		return staffTrainId;
	}

	public void setUnusedLevelTwo(int staffTrainId) {
		this.staffTrainId = staffTrainId;
	}

	public boolean isLocationPermitted() {
		return locationPermitted;
	}

	public void setLocationPermitted(boolean locationPermitted) {
		this.locationPermitted = locationPermitted;
	}

	public static boolean isReloadCustomerInfo() {
		return reloadCustomerInfo;
	}

	public static void setReloadCustomerInfo(boolean reload) {
		reloadCustomerInfo = reload;
	}

	public static boolean isCustomerPositionUpdated() {
		return customerPositionUpdated;
	}

	public static void setCustomerPositionUpdated(boolean updated) {
		customerPositionUpdated = updated;
	}

	/** Set when a customer opened as an existing one is being edited. */
	public static boolean isPb() {
		return oldCustomerEdited;
	}

	public static void setPb(boolean value) {
		oldCustomerEdited = value;
	}

	/** The activity on screen (each activity sets itself when it comes to the front). */
	public void setCurrentActivity(android.app.Activity activity) {
		// Null clears the reference but leaves appContext at the last activity; a non-null
		// activity also becomes appContext, so preferences and resources resolve through it.
		this.currentActivity = activity == null ? null : new java.lang.ref.WeakReference<>(activity);
		if (activity != null) {
			setAppContext(activity);
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends android.app.Activity> T getCurrentActivity() {
		// Unchecked cast to the caller's type: a mismatch throws ClassCastException where the
		// result is assigned. Null is returned when no activity was set or it has been collected.
		return currentActivity == null ? null : (T) currentActivity.get();
	}

	public <T extends android.app.Activity> T getMainActivity() {
		return getCurrentActivity();
	}

	/** A customer changed on its detail screen, for the customer list to take over once. */
	public static com.jalrolix.dmscore.model.Customer getPushHandler() {
		return pushedCustomer;
	}

	public static void setPushHandler(com.jalrolix.dmscore.model.Customer customer) {
		pushedCustomer = customer;
	}

	public static void setSelectedCustomer(com.jalrolix.dmscore.model.Customer customer) {
		pushedCustomer = customer;
	}

	public static boolean isAppInForeground() {
		return appInForeground;
	}

	public static void setAppInForeground(boolean foreground) {
		appInForeground = foreground;
	}

	/** Checks that the session survived (the process may have been restarted): logs out when not. */
	public void checkAppState() {
		// A set login flag without user info means the profile did not survive; the session is
		// then treated as logged out and reset.
		if (loggedIn && (profile == null || profile.getUserInfo() == null)) {
			loggedIn = false;
			clearSessionData();
		}
	}

	// ---------------------------------------------------------------- fragment tags

	/** The tag of the screen on top. */
	public String getCurrentTag() {
		// The tags form a stack whose last element is the screen on top; an empty stack gives "".
		return currentTags.isEmpty() ? "" : currentTags.get(currentTags.size() - 1);
	}

	public void addCurrentTag(String tag) {
		currentTags.add(tag);
	}

	public void removeLastCurrentTag() {
		if (!currentTags.isEmpty()) {
			// Removing from an empty stack is ignored, so an unmatched pop never throws.
			currentTags.remove(currentTags.size() - 1);
		}
	}

	/** Removes and returns the tag on top ("" when none). */
	public String popCurrentTag() {
		String tag = getCurrentTag();
		removeLastCurrentTag();
		return tag;
	}

	public void clearCurrentTags() {
		currentTags.clear();
	}

	// ---------------------------------------------------------------- time logging

	/** Count of logged durations for each ScreenCode, by ordinal. */
	public ArrayList<Integer> getTimeLogCounts() {
		// Returns the live list rather than a copy, so callers update the counts in place by
		// ScreenCode ordinal.
		return timeLogCounts;
	}

	private com.google.android.gms.analytics.g_2 analyticsTracker;

	/** The tracker the screens report their timings to. */
	public synchronized com.google.android.gms.analytics.g_2 getAnalyticsTracker() {
		if (analyticsTracker == null) {
			// Created once, lazily, named after the package.
			analyticsTracker = new com.google.android.gms.analytics.g_2(getPackageNameSafe());
		}
		return analyticsTracker;
	}

	private String getPackageNameSafe() {
		Context c = getAppContext();
		// The && binds first: the result is "app" when there is no context, or when the context is
		// this object with no base context attached yet (asking it for a package name would fail);
		// otherwise it is the context's package name.
		return c == null || c == this && getBaseContext() == null ? "app" : c.getPackageName();
	}

	/** How many durations of one kind are logged at most. */
	public int getMaxTimeLogCount() {
		return 10;
	}

	/** 1 normal, 2 test run (no duration logging). */
	public int getRunMode() {
		return 1;
	}

	// ---------------------------------------------------------------- server time

	/** The server's time at login and the device's elapsed time then, giving the right time later. */
	public static class RightTimeInfo implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String serverTime;
		private String dateTime;
		private long elapsedRealtime;

		public void setServerTime(String serverTime) {
			this.serverTime = serverTime;
		}

		public String getServerTime() {
			return serverTime;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public void setElapsedRealtime(long elapsedRealtime) {
			this.elapsedRealtime = elapsedRealtime;
		}

		/** The server's time now, "yyyy-MM-dd HH:mm:ss": the login time plus the time since. */
		public String getValue() {
			// dateTime wins over serverTime; when neither parses, the device's current time is
			// returned instead.
			Date d = DateUtils.parseAny(dateTime != null ? dateTime : serverTime);
			if (d == null) {
				return DateUtils.getCurrentDateTime();
			}
			// elapsedRealtime counts from boot and does not follow changes to the device clock.
			// Example: parsed login time T, elapsed 1,000,000 ms at login, 1,300,000 ms now, gives
			// T plus 300,000 ms, five minutes later.
			return DateUtils.format(new Date(d.getTime() + SystemClock.elapsedRealtime() - elapsedRealtime),
					DateUtils.DATE_TIME_FORMAT_SQL);
		}
	}

	public void setRightTime(RightTimeInfo rightTime) {
		this.rightTime = rightTime;
		if (rightTime != null) {
			// Hands DateUtils the server time as computed at this moment; a null rightTime is
			// stored but nothing is passed on.
			DateUtils.setServerDate(rightTime.getValue());
		}
	}

	/** The server time kept at login; without one, the device's. */
	public RightTimeInfo getRightTimeInfo() {
		if (rightTime == null) {
			// Not stored: each call anchors a fresh record at the device clock now, so its
			// getValue is device time plus the time since this call.
			RightTimeInfo r = new RightTimeInfo();
			r.setDateTime(DateUtils.getCurrentDateTime());
			r.setElapsedRealtime(SystemClock.elapsedRealtime());
			return r;
		}
		return rightTime;
	}

	// ---------------------------------------------------------------- language

	/** The languages the app offers. */
	public ArrayList<NamedCode> getLanguages() {
		ArrayList<NamedCode> list = new ArrayList<>();
		// Order matters: the first entry, English, is what getSavedLanguage falls back to.
		list.add(new NamedCode("English", "en", R.drawable.icon_language_en));
		list.add(new NamedCode("Tiếng Việt", "vi", R.drawable.icon_language_vi));
		return list;
	}

	/** The language code saved by the user; "en" when none. */
	public String getLanguage() {
		String code = getAppPreferences().getString(PREF_LANGUAGE, "");
		// A missing or empty preference gives "en".
		return code == null || code.length() == 0 ? "en" : code;
	}

	/** The saved language as one of getLanguages(). */
	public NamedCode getSavedLanguage() {
		String code = getLanguage();
		for (NamedCode n : getLanguages()) {
			// The match is case-sensitive; a code not in the list, such as "fr", yields the first
			// entry, English.
			if (n.getCode().equals(code)) {
				return n;
			}
		}
		return getLanguages().get(0);
	}

	public NamedCode getCurrentLanguage() {
		return getSavedLanguage();
	}

	public boolean isNotVietnamese() {
		// True for every code but "vi" in any case, including the "en" default.
		return !"vi".equalsIgnoreCase(getLanguage());
	}

	/** Shows the app's texts in the language. */
	@SuppressWarnings("deprecation")
	public void applyLocale(String code) {
		// A null or empty code leaves the current language unchanged.
		if (code == null || code.length() == 0) {
			return;
		}
		Locale locale = new Locale(code);
		// Locale.setDefault also changes number and date formatting across the process.
		Locale.setDefault(locale);
		Resources res = getAppContext().getResources();
		// Copies the current configuration so its other settings are kept, then updates the
		// resources of the current context, which may be the front activity.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public void setLanguageCode(String code) {
		applyLocale(code);
	}

	public void setLanguage(String code) {
		applyLocale(code);
	}

	/** Keeps the language for later starts and shows the texts in it. */
	public void saveLanguage(String code) {
		// apply() writes in the background; the code is read back by getLanguage on later starts,
		// while the texts change immediately.
		getAppPreferences().edit().putString(PREF_LANGUAGE, code).apply();
		applyLocale(code);
	}

	// ---------------------------------------------------------------- settings of the system
	// The system settings (AP_PARAM) as the screens use them; these are their standard values.

	/** Whether prices and amounts are shown. */
	public boolean isShowPrice() {
		return true;
	}

	/** How sales are routed: 1 by sales person, 2 by route, 3 by distributor. */
	public int getSysSaleRoute() {
		return 1;
	}

	/** Whether unapproved orders count in the reports (1) or not (0). */
	public int getSysCalUnapproved() {
		return 0;
	}

	public int getSysCalUnApproved() {
		return getSysCalUnapproved();
	}

	/** Rounding of amounts: 1 up, 2 down, 3 half up (StringUtils.round). */
	public int getSysNumRounding() {
		return 3;
	}

	public int getSysNumRoundingPromotion() {
		return 3;
	}

	/** Amounts in reports are divided by this. */
	public int getSysCurrencyDivide() {
		return 1;
	}

	public int getSysReturnDate() {
		return 0;
	}

	public boolean isAdminLevel() {
		return false;
	}

	public int getKpiType() {
		return 1;
	}

	/** ASO achievement bands as fractions of the target. */
	public double getAsoItemRangeLow() {
		return 0.5;
	}

	public double getAsoItemRangeMid() {
		return 0.8;
	}

	public double getAsoItemRangeHigh() {
		return 1.0;
	}

	public double getAccuracy() {
		return getAsoItemRangeLow();
	}

	public double getLongitude() {
		return getAsoItemRangeMid();
	}

	public double getLatitudeAccuracy() {
		return getAsoItemRangeHigh();
	}

	public String getServerImageProduct() {
		return SERVER_IMAGE_PRODUCT;
	}

	public int getTypeMapIsUse() {
		return 1;
	}

	public long getMapType() {
		return 1L;
	}

	public int getCheckCust() {
		return 1;
	}

	public int getRegisterApprovedKeyshop() {
		return 0;
	}

	public int getRegisterCthttm() {
		return 0;
	}

	public int getHttmNLevel() {
		return 1;
	}

	public int getHttmMultipleModify() {
		return 0;
	}

	/** Distance (m) within which an order may be taken at a customer. */
	public int getAllowDistanceOrder() {
		return 300;
	}

	public int getAllowConnectionOffline() {
		return 0;
	}

	public int getConnectionMode() {
		return 0;
	}

	public boolean isFlagLocation() {
		return true;
	}

	public boolean isFlagEnabled() {
		return true;
	}

	public boolean isModifyPrice() {
		return false;
	}

	public boolean isModifyPricePackage() {
		return false;
	}

	public boolean isCheckDisOrderFirstOut() {
		return false;
	}

	public boolean isCheckDisOrderSecondOut() {
		return false;
	}

	public boolean isCheckDisVisitSecondIn() {
		return false;
	}

	public boolean isValidateMultiClickOrder() {
		return true;
	}

	public boolean isUseCustomKeyboard() {
		return false;
	}

	public boolean isCustomKeyboardEnabled() {
		return isUseCustomKeyboard();
	}

	public boolean isUseNumberDialog() {
		return false;
	}

	public boolean isSysNeedSaveRemain() {
		return false;
	}

	public boolean isAllowEditOrder() {
		return true;
	}

	public boolean isConfirmSaveKeyShop() {
		return true;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isDnsCacheDisabled() {
		return false;
	}

	/** Whether a visit must last between getMinVisitTime() and getMaxVisitTime(). */
	public boolean isVisitTimeLimited() {
		return false;
	}

	/** Shortest visit, in seconds. */
	public long getMinVisitTime() {
		return 0;
	}

	/** Longest visit, in minutes. */
	public long getMaxVisitTime() {
		return 0;
	}

	/** Time (s) after which a visit may be ended. */
	public long getEndVisitAllowedTime() {
		return getMinVisitTime();
	}

	/** Longest visit (minutes) shown in the end-visit message. */
	public long getTimeMs() {
		return getMaxVisitTime();
	}

	public int getSysAllowDeviceFunction() {
		return 0;
	}

	public int getSysEnableGps() {
		return 1;
	}

	public int getSysEnableBluetooth() {
		return 0;
	}

	/** Idle time (ms) before the app locks. */
	public long getTimeLockApp() {
		// 30 × 60 × 1000 = 1,800,000 ms, half an hour.
		return 30L * 60 * 1000;
	}

	/** Largest attachment upload, in MB. */
	public int getMaxSizeUploadAttach() {
		return 5;
	}

	/** Largest attachment, in KB. */
	public int getMaxAttachSizeKb() {
		// 5 × 1024 = 5120 KB, the same size as the 5 MB of getMaxSizeUploadAttach.
		return 5 * 1024;
	}

	/** Extensions of the files that may be opened or attached. */
	public String[] getWhiteListFileTypes() {
		// A new array each call, so callers may change it freely; entries are lower case with no
		// leading dot.
		return new String[] { "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "jpg", "jpeg", "png", "mp4" };
	}

	public int getTrainingResultShowAmount() {
		return 1;
	}

	public String getUnitAmountDynamicReport() {
		return currency;
	}

	public String getSupportInfo() {
		return "";
	}

	public int getMaxManagerLevel() {
		return 3;
	}

	/** The config value passed to the staff route query (code 111). */
	public int getSysConfigValue() {
		// Mirrors getSysSaleRoute, so it is 1 with the values above.
		return getSysSaleRoute();
	}

	@SuppressWarnings("unchecked")
	public <T> T getAccessController() {
		return (T) accessController;
	}

	public void setAccessController(Object instance) {
		this.accessController = instance;
	}

	/** The timing records waiting to be sent. */
	@SuppressWarnings("unchecked")
	public synchronized <T> ArrayList<T> getKpiLogs() {
		// A copy taken under the lock, so a caller can iterate it while others add or clear; the
		// unchecked cast does not check the element type.
		return (ArrayList<T>) new ArrayList<>(kpiLogs);
	}

	public synchronized void clearKpiLogs() {
		kpiLogs.clear();
	}

	/** A copy of the staff positions waiting to be sent. */
	@SuppressWarnings("unchecked")
	public synchronized <T> ArrayList<T> getStaffPositionsCopy() {
		// The same copy-under-lock rule as getKpiLogs, for the staff positions.
		return (ArrayList<T>) new ArrayList<>(staffPositions);
	}

	public synchronized void clearStaffPositions() {
		staffPositions.clear();
	}

	// ---------------------------------------------------------------- sync timing

	/** How often (ms) the background sync runs. */
	public long getTimeSyncServer() {
		// 5 × 60 × 1000 = 300,000 ms, five minutes.
		return 5L * 60 * 1000;
	}

	/** Sync runs from this hour of the day (inclusive, setting BEGIN_TIME_ALLOW_SYN) ... */
	public int getBeginTimeAllowSyn() {
		// Example: a stored value of "7" gives 7, " 8 " is trimmed to 8, and a missing row or "x"
		// gives 6.
		return getSysConfig("BEGIN_TIME_ALLOW_SYN", 6);
	}

	/** ... to this hour (exclusive, END_TIME_ALLOW_SYN). */
	public int getEndTimeAllowSyn() {
		return getSysConfig("END_TIME_ALLOW_SYN", 22);
	}

	/** The system setting (AP_PARAM of type SYS_CONFIG) code as a number, standard without it. */
	private static int getSysConfig(String code, int standard) {
		try {
			// Any failure, including a database that is not open yet or a non-numeric value,
			// yields the standard value.
			String value = com.jalrolix.dmscore.db.dao.SqlUtils.getInstance().getValueByKeys("SYS_CONFIG", code);
			return value == null ? standard : Integer.parseInt(value.trim());
		} catch (Exception e) {
			return standard;
		}
	}

	/** When the user last used the app (ms since 1970); 0 before any use. */
	public long getTimeAllowIdle() {
		// Not updated here; screens report use through setTimeAllowIdle.
		return lastUserActivity;
	}

	public void setTimeAllowIdle(long time) {
		this.lastUserActivity = time;
	}

	/** How long (ms) after the last use the sync keeps its short interval. */
	public long getTimeAllowIdleStatus() {
		// 15 × 60 × 1000 = 900,000 ms.
		return 15L * 60 * 1000;
	}

	/** Whether the sync may ignore the idle rules. */
	public boolean isD6() {
		return false;
	}

	/** Days an order may wait for approval, and days within which goods may be returned. */
	public int getMaxdayApprove() {
		return 3;
	}

	public int getMaxdayReturn() {
		return 3;
	}

	/**
	 * A queued record of the server's day is sent when it is less than this many hours ahead of the
	 * server's time (whole hours: 1 lets a record made just now through).
	 */
	public int getTimeTestOrder() {
		return 1;
	}

	/** Whether the app may use the network now. */
	public static boolean isRCanUseNetwork() {
		return com.jalrolix.dmscore.util.DialogUtils.isNetworkAvailable();
	}

	// ---------------------------------------------------------------- route checks

	/** Decides whether a customer may be visited from where the staff is. */
	public static class RouteRestrictionChecker {
		/** Whether visits far from the customer are refused. */
		public boolean checkDistance = true;

		/** A visit is allowed near the customer, or when the customer's place is not known. */
		public boolean canVisit(boolean tooFar, int isOr, boolean visited, boolean hasValidLocation) {
			// Refuses only when distance is checked, the staff is too far and the customer's place
			// is valid. Example: true, too far and valid gives false; the same with no valid
			// location gives true.
			return !checkDistance || !tooFar || !hasValidLocation;
		}

		/** An action in a visit is allowed near the customer, or once the visit has ended. */
		public boolean isAllowed(boolean outOfRange, int isOr, boolean visitEnded) {
			// Example: with checking on, out of range and the visit not ended gives false; once
			// the visit has ended it gives true.
			return !checkDistance || !outOfRange || visitEnded;
		}
	}

	public RouteRestrictionChecker getRouteRestrictionChecker() {
		return routeRestrictionChecker;
	}

	public RouteRestrictionChecker getStaffGroup() {
		return routeRestrictionChecker;
	}

	public static boolean isDbProcessing() {
		return dbProcessing;
	}

	public static void setDbProcessing(boolean processing) {
		// Volatile, so a change is seen at once by threads polling isDbProcessing.
		dbProcessing = processing;
	}
}
