/*
 * Holds one user's session state in memory and writes it with Java serialization to a file in the
 * app's files folder. Many getters are aliases over the same few objects (login reply, position,
 * current customer, current action), so a change made through one is seen through all of them.
 * Plain setters only change memory. addCustomerItem, saveActionLog and its aliases, and
 * saveProfile also call save(). save() does nothing unless setFileName has been called and
 * GlobalInfo has a context. The location and visit state are final and are changed in place by
 * whoever holds them.
 */
package com.jalrolix.dmscore.global;

import android.content.Context;

import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.locating.LocationResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The logged-in user's session: the login reply (OrgProfile), app and database versions, the
 * device's last position and the orders the sync has to handle. Kept by GlobalInfo.getProfile().
 */
public class UserProfile implements Serializable {
	/**
	 * Fixed at 1, so a saved file still reads back after compatible changes to the fields; an
	 * incompatible change makes reading an older file fail.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty OrgProfile rather than null, so the alias getters and getShop work before
	 * login; setUserInfo replaces it with whatever it is given.
	 */
	private OrgProfile userInfo = new OrgProfile();
	private String appVersion = "";
	private String dbVersion = "0.0.0";
	/**
	 * Final: every caller of the location getters gets this same LocationResult, which is updated
	 * in place and never replaced.
	 */
	private final LocationResult location = new LocationResult();
	private boolean debugMode;
	/** The customer chosen in the customer list. */
	private CustomerListItem currentCustomer;
	/**
	 * Final and shared like location: callers flip visiting on this one object, and it is saved
	 * with the profile.
	 */
	private final VisitState visitState = new VisitState();
	/** The action log of the visit in progress; null: no visit. */
	private ActionLog currentAction;
	/** File (in the app's files folder) the profile is saved to; null: not saved. */
	private String fileName;

	/** Whether a visit screen is open. */
	public static class VisitState implements Serializable {
		private static final long serialVersionUID = 1L;
		public boolean visiting;
	}

	/** Ids of orders of this session that the sync still has to handle (see TransactionProcessManager). */
	public boolean hasReturnOrders;
	public boolean needSync;
	/**
	 * Public and final: other classes fill and clear these lists in place, and they are written
	 * out with the rest of the profile; nothing in this class adds to them.
	 */
	public final ArrayList<String> returnOrderIds = new ArrayList<>();
	public final ArrayList<String> knownOrderIds = new ArrayList<>();
	public final ArrayList<String> editedOrderIds = new ArrayList<>();

	// ---------------------------------------------------------------- the user

	/** The login reply of the user and role in use. */
	public OrgProfile getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(OrgProfile userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * Every getter from here to getRole, except getShop, returns the same userInfo object, so a
	 * change made through any of them shows through all.
	 */
	public OrgProfile getUserData() {
		return userInfo;
	}

	public OrgProfile getStaffInfo() {
		return userInfo;
	}

	public OrgProfile getStaff() {
		return userInfo;
	}

	public OrgProfile getUser() {
		return userInfo;
	}

	public OrgProfile getLoginInfo() {
		return userInfo;
	}

	public OrgProfile getSessionInfo() {
		return userInfo;
	}

	public OrgProfile getOrgProfile() {
		return userInfo;
	}

	public OrgProfile getAccount() {
		return userInfo;
	}

	public OrgProfile getSettings() {
		return userInfo;
	}

	/** The shop chosen at login (its id is the shop's id, not the user's). */
	public com.jalrolix.dmscore.model.ShopTable getShop() {
		// Reads through the current userInfo on every call, so after setUserInfo it returns the
		// new reply's shop.
		return userInfo.getShop();
	}

	public OrgProfile getShopInfo() {
		return userInfo;
	}

	public OrgProfile getRole() {
		return userInfo;
	}

	// ---------------------------------------------------------------- versions

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/** The local database's version; "0.0.0" before one is downloaded. */
	public String getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(String dbVersion) {
		this.dbVersion = dbVersion;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	// ---------------------------------------------------------------- position

	/** The device's last position (PositionManager keeps it up to date). */
	public LocationResult getLocation() {
		return location;
	}

	/**
	 * Each position getter returns the one final location object.
	 */
	public LocationResult getMyLocation() {
		return location;
	}

	public LocationResult getLocationInfo() {
		return location;
	}

	public LocationResult getLastLocation() {
		return location;
	}

	public LocationResult getGpsInfo() {
		return location;
	}

	public LocationResult getMyGPSInfo() {
		return location;
	}

	// ---------------------------------------------------------------- the visit in progress

	public CustomerListItem getCurrentCustomer() {
		// Null until a customer is chosen; the three getters below return this same field.
		return currentCustomer;
	}

	public void setCurrentCustomer(CustomerListItem customer) {
		this.currentCustomer = customer;
	}

	public CustomerListItem getCustomerListItem() {
		return currentCustomer;
	}

	public CustomerListItem getSavedCustomerItem() {
		return currentCustomer;
	}

	public CustomerListItem getLastCustomer() {
		return currentCustomer;
	}

	public void setCustomerListItem(CustomerListItem customer) {
		// Changes memory only; addCustomerItem is the variant that also writes the file.
		setCurrentCustomer(customer);
	}

	public void setSelectedCustomer(CustomerListItem customer) {
		setCurrentCustomer(customer);
	}

	/**
	 * Replaces the current customer, keeping no list, and then saves the whole profile to its
	 * file.
	 */
	public void addCustomerItem(CustomerListItem customer) {
		setCurrentCustomer(customer);
		save();
	}

	public VisitState getVisitState() {
		return visitState;
	}

	public ActionLog getCurrentAction() {
		return currentAction;
	}

	public void setCurrentAction(ActionLog action) {
		// Memory only: passing null ends the visit, but nothing reaches the file until a saving
		// method runs.
		this.currentAction = action;
	}

	public ActionLog getActionLog() {
		return currentAction;
	}

	public ActionLog getVisitingActionLog() {
		return currentAction;
	}

	public ActionLog getLastActionLog() {
		return currentAction;
	}

	public ActionLog getCurrentActionLog() {
		return currentAction;
	}

	public ActionLog getOpenActionLog() {
		return currentAction;
	}

	public void setActionLog(ActionLog action) {
		setCurrentAction(action);
	}

	/** Takes action as the visit in progress and saves the profile. */
	public void saveActionLog(ActionLog action) {
		setCurrentAction(action);
		save();
	}

	/**
	 * saveAction and addActionLog both go through saveActionLog, so each of them also saves.
	 */
	public void saveAction(ActionLog action) {
		saveActionLog(action);
	}

	public void addActionLog(ActionLog action) {
		saveActionLog(action);
	}

	// ---------------------------------------------------------------- saving

	/** Names the file the profile is saved to (DialogUtils.initProfile). */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Writes the profile to its file, so that a restarted app finds the session. */
	public void save() {
		// Without a context there is no files folder to write to, so the call returns quietly, as
		// it does before setFileName.
		Context c = GlobalInfo.getContext();
		if (fileName == null || c == null) {
			return;
		}
		// Each save truncates and rewrites the whole file with the full object graph, including
		// login reply, location, customer and action. Try-with-resources closes the stream even
		// when writing throws.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(c.getFilesDir(), fileName)))) {
			out.writeObject(this);
		} catch (Exception e) {
			// Failures, including a field object that is not Serializable, are only logged; the
			// caller is never told.
			DebugLog.error("UserProfile", "not saved: " + e);
		}
	}

	/** Takes a new login reply and saves the profile. */
	public void saveProfile(OrgProfile userInfo) {
		// Sets the reply first and then saves, so the file holds the new reply; if the save is
		// skipped, the new reply lives only in memory.
		setUserInfo(userInfo);
		save();
	}
}
