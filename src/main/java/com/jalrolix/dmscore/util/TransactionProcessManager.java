/*
 * Runs a timer-driven sync that uploads queued log records to a server one at a time, using
 * SaleActionHandler requests that report back to handleActionResult and handleErrorResponse. Each
 * tick posts runTimerSync to the app handler, which checks thread load, idle time and working
 * hours. It then batches cached staff positions and KPI logs into LOG records and loads the open
 * records for the current mode into pendingRecords. The cycle logs in when the session needs it,
 * obtains a server date, then processPendingQueue filters and dispatches the head record, and each
 * response removes that record and continues until endSyncHappy ends the cycle. syncMode,
 * requestId, serverDate and pendingRecords are shared across these callbacks, and getSyncManager
 * supplies the single instance.
 */
package com.jalrolix.dmscore.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.http.request.JsonBuilder;
import com.jalrolix.dmscore.db.sql.request.ParamList;
import com.jalrolix.dmscore.db.sql.request.SqlRequest;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.NotifyData;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.model.SystemInfo;
import com.jalrolix.dmscore.model.BaseEntity;
import com.jalrolix.dmscore.model.CustomerItem;
import com.jalrolix.dmscore.model.entity.DataEntry;
import com.jalrolix.dmscore.model.LogEntry;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Extends GlobalBaseActivity so it can be the listener of dispatched requests and override
 * sendBroadcastAction; onCreate does nothing because getSyncManager builds the instance with new.
 */
public class TransactionProcessManager extends GlobalBaseActivity {
	// state
	private static final int STATE_FAILED = -1;
	private static final int STATE_DONE = 0;
	private static final int STATE_ACTIVE = 1;

	// sync modes
	public static final int MODE_NORMAL = 2;
	/**
	 * Full sync loads its records through startReverseSync and checks them against the session's
	 * last sync date rather than a date fetched from the server.
	 */
	public static final int MODE_FULL_SYNC = 3;
	public static final int MODE_PARTIAL_SYNC = 4;
	public static final int MODE_RESYNC = 5;
	public static final int MODE_REVIEW = 6;

	// time for check
	private final long syncPeriodMs = GlobalInfo.getInstance()
			.getTimeSyncServer();

	// max records per log batch
	private final int maxBatchSize = 20;

	// timer
	private Timer syncTimer;
	/**
	 * Cancelled and nulled by stopSyncTimer together with syncTimer.
	 */
	private TimerTask syncTimerTask;
	/**
	 * Set once the timer is scheduled and cleared by stopSyncTimer; startSync schedules a new
	 * timer only while this is false or syncTimer is null, so repeated startSync calls otherwise
	 * change just the mode.
	 */
	boolean timerRunning = false;
	/**
	 * Gates the timer task: a tick that finds it false posts nothing to the handler.
	 */
	boolean syncActive = false;

	/**
	 * Queue of the current cycle; its head is the record in flight, and each response removes the
	 * entry with the same user before the next head is sent. Loads and filters replace the list
	 * object rather than refilling it.
	 */
	ArrayList<LogEntry> pendingRecords = new ArrayList<LogEntry>();
	/**
	 * Resent one at a time with request 214; either response removes the entry whose user matches
	 * and sends the new head.
	 */
	ArrayList<LogEntry> failedRecords = new ArrayList<LogEntry>();
	/**
	 * Text in "yyyy-MM-dd HH:mm:ss" form that evaluateRecordDate measures record dates against;
	 * while it is null every level 1 record evaluates to -1 and is dropped. It is cleared before a
	 * new server-date request.
	 */
	private String serverDate = null;
	/**
	 * Ids from the last server-date response's "haveReturnOrder" list, checked against the user
	 * profile in endSyncHappy.
	 */
	private ArrayList<String> returnOrderIds = new ArrayList<String>();

	private int syncMode = MODE_NORMAL;
	/**
	 * Tag of the form "<millis>_<0..1000>" made at each cycle start and sent as the extra of
	 * record requests; a response carrying a different tag belongs to an earlier cycle and only
	 * re-arms readyForNextSync.
	 */
	private String requestId = "";

	/**
	 * Cleared when a tick starts a cycle and set again when a cycle ends, so a new cycle waits for
	 * the previous one unless no pool threads are active.
	 */
	boolean readyForNextSync = true;

	/**
	 * Volatile so the double-checked locking in getSyncManager sees a fully built instance.
	 */
	private static volatile TransactionProcessManager sInstance;
	private static final Object INSTANCE_LOCK = new Object();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	}

	/**
	 * Sends at most one record per call; the response handlers call back here for the next one.
	 * Category 1 or level 0 records at the head are dispatched without any date check, level 1
	 * records must pass evaluateRecordDate, and records of any other level are dropped.
	 */
	private void processPendingQueue() {
		LogEntry element = null;
		while (true) {
			if (pendingRecords == null || pendingRecords.size() <= 0) {
				return;
			}
			element = pendingRecords.get(0);
			if (element.category == 1) {
				break;
			}

			if (element.level == 0) {
				break;
			}

			if (element.category != 1 && element.level == 1) {
				int result = evaluateRecordDate(element);
				if (result == 1) {
					dispatchRecordByType(element);
					return;
				}
				// Out-of-range record: bulk modes simply skip it, while NORMAL and REVIEW tell the
				// user the device time is invalid, close every out-of-range level 1 record still
				// pending, and end the cycle.
				if (result == 0) {
					if (syncMode == MODE_FULL_SYNC
							|| syncMode == MODE_PARTIAL_SYNC
							|| syncMode == MODE_RESYNC) {
						removeFirstPending();
					} else {
						showInvalidTimeDialog();
						submitFailedRecords();
						endSyncHappy();
						return;
					}
				} else if (result == -1) {
					// An undatable record is dropped; removeFirstPending ends the cycle if it was
					// the last one, and the next pass then returns on the empty list.
					removeFirstPending();
					continue;
				}
			} else {
				removeFirstPending();
			}
		}
		// Reached only through the two breaks above, for records that need no date check.
		dispatchRecordByType(element);
	}

	/**
	 * A null status sends nothing; any exception is logged so a failing query cannot break the
	 * timer tick.
	 */
	private void sendNotifyData() {
		try {
			NotifyData notifyData = SqlUtils.getInstance().getSyncStatus();
			if (notifyData != null) {
				DebugLog.debug("check notify data", "send notify");
				Bundle notifyBundle = new Bundle();
				notifyBundle.putSerializable("data", notifyData);
				((GlobalBaseActivity) GlobalInfo.getInstance().getAppContext())
						.sendBroadcastAction(505, notifyBundle);
			}
		} catch (Exception e) {
			DebugLog.errorWithThrowable("check notify data", "send notify fail",
					e);
		}

	}

	/**
	 * NORMAL loads getOpenRecords, REVIEW getOpenRecordsAlt and every other mode
	 * getOpenRecordsSecond, and each call starts a new requestId. Login type 1 asks the server for
	 * its date at once; login type 0 first logs in when the network is up, and offline it ends the
	 * cycle in NORMAL or REVIEW and resets PARTIAL_SYNC.
	 */
	private synchronized void startModeSync() {
		ArrayList<LogEntry> records = syncMode == MODE_NORMAL ? SqlUtils
				.getInstance().getOpenRecords() : syncMode == MODE_REVIEW ? SqlUtils
				.getInstance().getOpenRecordsAlt() : SqlUtils.getInstance()
				.getOpenRecordsSecond();
		pendingRecords.clear();
		// The cleared list is replaced, not refilled; a null query result leaves it empty.
		pendingRecords = records != null ? records : new ArrayList<LogEntry>();
		requestId = System.currentTimeMillis() + "_"
				+ DialogUtils.randomInt(0, 1000);
		// neu bi logout thi phai login lai roi moi lam tiep
		if (GlobalInfo.getInstance().getProfile().getSessionInfo()
				.getLoginType() == 1) {
			if (pendingRecords != null && pendingRecords.size() > 0) {
				// Cleared so record dates are checked only against the date carried by the fresh
				// response.
				serverDate = null;
			}
			// Request 129; a 200 result reaches handleServerDate through handleActionResult.
			startSyncRequest();
		} else if (GlobalInfo.getInstance().getProfile().getSessionInfo()
				.getLoginType() == 0) {
			if (DialogUtils.isNetworkAvailable()) {
				loginToServer();
			} else {
				if (syncMode == MODE_NORMAL || syncMode == MODE_REVIEW) {
					endSyncHappy();
				} else if (syncMode == MODE_PARTIAL_SYNC) {
					resetSyncMode();
				}
			}
		}
	}

	/**
	 * Loader for FULL_SYNC; it sets cycle step 2, which resetSyncMode sets back to 1. With login
	 * type 1 it skips the server round trip and checks records against the session's last sync
	 * date, resetting the mode when nothing is open; with login type 0 the login response in
	 * handleActionResult does the same.
	 */
	private synchronized void startReverseSync() {
		ArrayList<LogEntry> records = SqlUtils.getInstance()
				.getOpenRecordsThird();
		pendingRecords.clear();
		pendingRecords = records != null ? records : new ArrayList<LogEntry>();

		requestId = System.currentTimeMillis() + "_"
				+ DialogUtils.randomInt(0, 1000);

		GlobalInfo.getInstance().setCycleStep(2);
		if (GlobalInfo.getInstance().getProfile().getSessionInfo()
				.getLoginType() == 1) {
			if (pendingRecords != null && pendingRecords.size() > 0) {
				serverDate = GlobalInfo.getInstance().getProfile()
						.getSessionInfo().getLastSyncDate();
				processPendingQueue();
			} else {
				resetSyncMode();
			}

		} else if (GlobalInfo.getInstance().getProfile().getSessionInfo()
				.getLoginType() == 0) {
			if (DialogUtils.isNetworkAvailable()) {
				loginToServer();
			} else {
				resetSyncMode();
			}
		}
	}

	// 1: send the record now, 0: record date out of range, -1: date cannot be evaluated
	private int evaluateRecordDate(LogEntry record) {
		// Both values must parse in this pattern; a missing or unparseable date leaves the result
		// at -1.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int result = -1;
		try {
			if (StringUtils.isNullOrEmpty(record.createDate)
					|| StringUtils.isNullOrEmpty(serverDate)) {
				return result;
			}

			Date recordTime = sdf.parse(record.createDate);
			Date serverTime = sdf.parse(serverDate);

			SimpleDateFormat currentDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Date recordDay = currentDateFormat.parse(record.createDate);
			Date serverDay = currentDateFormat.parse(serverDate);

			// Counts whole hours and days by which the record precedes the server time: a record
			// 50 hours older gives 180000000 ms, 180000 s, diffHours 50 and diffDays 2.
			long diff = serverTime.getTime() - recordTime.getTime();
			long diffSeconds = diff / 1000;
			int diffHours = (int) diffSeconds / 3600;
			int diffDays = diffHours / 24;

			// The window starts as the smaller of the two max-day limits and is replaced by
			// countExceptionDaysAfter's result for the server day; if that query throws, the plain
			// minimum is kept.
			int time = Math.min(GlobalInfo.getInstance().getMaxdayApprove(),
					GlobalInfo.getInstance().getMaxdayReturn());

			try {
				time = SqlUtils.getInstance().countExceptionDaysAfter(serverDay, time);
			} catch (Exception e) {
				DebugLog.warn("",CrashHandler.getStackTraceText(e));
			}

			// Accepted when a category 3 record is at most time days old, or when the record falls
			// on the server's calendar day and is less than getTimeTestOrder hours ahead of it.
			// With time 2, a category 3 record 50 hours old (diffDays 2) passes, but one 73 hours
			// old (diffDays 3) returns 0.
			if (((record.category == 3 && diffDays <= time) || (diffHours > -GlobalInfo
					.getInstance().getTimeTestOrder() && serverDay.compareTo(recordDay) == 0))) {
				result = 1;
			} else {
				result = 0;
			}
		} catch (ParseException e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}

		return result;
	}

	/**
	 * The Close button dismisses the dialog and opens the system date settings; any exception
	 * while building or showing it is only logged, and the caller still ends the cycle.
	 */
	private void showInvalidTimeDialog() {
		try {
			AlertDialog alertDialog = new AlertDialog.Builder(
					GlobalInfo.getInstance().getAppContext(),
					R.style.DarkAlertDialog).create();
			alertDialog.setMessage(StringUtils
					.getString(R.string.ERROR_TIME_ONLINE_INVALID));
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
					StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							Intent intent = new Intent(
									Settings.ACTION_DATE_SETTINGS);
							DialogUtils
									.startActivitySafely(GlobalInfo
											.getInstance().getAppContext(),
											intent);
						}
					});
			alertDialog.show();
		} catch (Exception e) {
			DebugLog.warn("",CrashHandler.getStackTraceText(e));
		}
	}

	/**
	 * The first run has delay 0 and later runs come every syncPeriodMs. The task runs on the
	 * Timer's own thread, so the work is posted to the app handler and each cycle starts from that
	 * handler's thread.
	 */
	private void startSyncTimer() {
		readyForNextSync = true;
		syncTimer = new Timer();
		syncTimerTask = new TimerTask() {
			@Override
			public void run() {
				if (syncActive) {
					GlobalInfo.getInstance().getHandler()
							.post(new Runnable() {
								@Override
								public void run() {
									runTimerSync();
								}
							});
				}
			}
		};
		syncTimer.schedule(syncTimerTask, 0, syncPeriodMs);
		timerRunning = true;
	}

	/**
	 * A visible progress dialog is dismissed and the tick does nothing else. Otherwise the tick
	 * proceeds only with at most 3 active pool threads and either a finished previous cycle or no
	 * active threads; for example 2 active threads with readyForNextSync false skips and logs,
	 * while 0 active threads proceeds regardless.
	 */
	private void runTimerSync() {
		sendNotifyData();

		if (DialogUtils.isProgressShowing()) {
			DialogUtils.getProgressDialog().dismiss();
		} else {
			int activeCount = ThreadPoolMonitor.getActiveThreadCount();

			if (activeCount <= 3 && (readyForNextSync || activeCount == 0)) {
				readyForNextSync = false;

				// Without network PARTIAL and FULL fall back to NORMAL and stop the timer; other
				// modes keep readyForNextSync false, so a later tick proceeds only once no pool
				// threads are active.
				if (!GlobalInfo.isRCanUseNetwork()) {
					if (syncMode == MODE_PARTIAL_SYNC || syncMode == MODE_FULL_SYNC) {
						resetSyncMode();
					}
				} else {
					runSyncCycle();
				}
			} else {
				AppLogger2.log("SynData", "Dong bo bo qua luong nay (activeThread, isFinished) : "+activeCount+", "+readyForNextSync, false, 2);
			}
		}
	}

	// TAO RECORD INSERT CAC LOG CAN THIET TRUOC
	private void sendLogRecords(ArrayList<DataEntry> entries) {
		// Packs KPI log entries into LOG records of up to maxBatchSize (20) SQL requests each, so
		// 45 entries give batches of 20, 20 and 5 and three records. Each description is JSON
		// holding listSql, its md5, a fresh log id (also stored in user) and the device id. The
		// records are level 0, so processPendingQueue sends them without a date check once queued.
		if (entries != null && entries.size() > 0) {
			int pos = 0;
			ArrayList<BaseEntity> logRecords = new ArrayList<BaseEntity>();
			do {
				ParamList sqlBatch = new ParamList();
				for (int idx = 0, sz = entries.size(); idx + pos < sz
						&& idx < maxBatchSize; ++idx) {
					SqlRequest req = entries.get(idx + pos).toSqlRequest();
					if (req != null) {
						sqlBatch.add(req);
					}
				}

				String uuid = DialogUtils.generateLogId();

				Vector params = new Vector();
				params.add("listSql");
				params.add(sqlBatch);
				params.add("md5Data");
				params.add(StringUtils.md5Hash(sqlBatch.toString()));
				params.add("logId");
				params.add(uuid);
				params.add("IMEI");
				params.add(GlobalInfo.getInstance().getAndroidId());
				StringBuffer log = new StringBuffer();
				log.append(JsonBuilder.build(params));
				LogEntry logRecord = new LogEntry();
				logRecord.setTableName(BaseEntity.TableName.LOG);
				logRecord.user = uuid;
				logRecord.description = log.toString();
				logRecord.status = "-1";
				logRecord.ipAddress = ""
						+ GlobalInfo.getInstance().getProfile()
								.getSessionInfo().getShopId();
				logRecord.createDate = DateUtils.getNowString();
				logRecord.content = GlobalInfo.getInstance().getProfile()
						.getSessionInfo().getStaffCode();
				logRecord.level = 0;
				logRecord.category = 0;
				// This later assignment wins, so records are stored with status "0".
				logRecord.status = "0";
				logRecord.setActionType(BaseEntity.ActionType.INSERT);
				logRecords.add(logRecord);
				// pos advances by the number of entries read into this batch, whether or not
				// each of them yields a request.
				pos += Math.min(maxBatchSize, entries.size() - pos);

			} while (pos < entries.size());

			if (logRecords.size() > 0) {
				// The global KPI cache is emptied before the records are inserted in one
				// transaction.
				GlobalInfo.getInstance().clearKpiLogs();

				SqlUtils.getInstance().insertRecordListInTransaction(logRecords);
			}
		}
	}

	// TAO RECORD INSERT CAC LOG CAN THIET TRUOC
	private void sendUpdateRecords(ArrayList<CustomerItem> entries) {
		// Same batching as sendLogRecords, applied to cached staff positions; these records use
		// category 4, and the staff position cache is cleared before the insert.
		if (entries != null && entries.size() > 0) {
			int pos = 0;
			ArrayList<BaseEntity> logRecords = new ArrayList<BaseEntity>();
			do {
				ParamList sqlBatch = new ParamList();
				for (int idx = 0, sz = entries.size(); idx + pos < sz
						&& idx < maxBatchSize; ++idx) {
					SqlRequest req = entries.get(idx + pos).toSqlRequest();
					if (req != null) {
						sqlBatch.add(req);
					}
				}

				String uuid = DialogUtils.generateLogId();

				Vector params = new Vector();
				params.add("listSql");
				params.add(sqlBatch);
				params.add("md5Data");
				params.add(StringUtils.md5Hash(sqlBatch.toString()));
				params.add("logId");
				params.add(uuid);
				params.add("IMEI");
				params.add(GlobalInfo.getInstance().getAndroidId());
				StringBuffer log = new StringBuffer();
				log.append(JsonBuilder.build(params));
				LogEntry logRecord = new LogEntry();
				logRecord.setTableName(BaseEntity.TableName.LOG);
				logRecord.user = uuid;
				logRecord.description = log.toString();
				logRecord.status = "-1";
				logRecord.ipAddress = ""
						+ GlobalInfo.getInstance().getProfile()
								.getSessionInfo().getShopId();
				logRecord.createDate = DateUtils.getNowString();
				logRecord.content = GlobalInfo.getInstance().getProfile()
						.getSessionInfo().getStaffCode();
				logRecord.level = 0;
				logRecord.category = 4;
				logRecord.status = "0";
				logRecord.setActionType(BaseEntity.ActionType.INSERT);
				logRecords.add(logRecord);
				pos += Math.min(maxBatchSize, entries.size() - pos);

			} while (pos < entries.size());

			if (logRecords.size() > 0) {
				GlobalInfo.getInstance().clearStaffPositions();

				SqlUtils.getInstance().insertRecordListInTransaction(logRecords);
			}
		}
	}

	/**
	 * True only while a timer is scheduled and its ticks are allowed to post work.
	 */
	public boolean isSyncRunning() {
		return syncActive && timerRunning;
	}

	/**
	 * Stopping first clears timerRunning, so startSync always schedules a new timer in the given
	 * mode.
	 */
	public void restartSync(int mode) {
		stopSyncTimer();
		pendingRecords.clear();
		startSync(mode);
	}

	/**
	 * When a timer already runs only the mode changes, and the next tick picks it up.
	 */
	public void startSync(int mode) {
		// Starts the timer-based sync with the specified mode.
		syncMode = mode;
		if (syncTimer == null || !timerRunning) {
			syncActive = true;
			startSyncTimer();
		}
	}

	/**
	 * Failures are logged only, so the summary step after a cycle never throws.
	 */
	protected void saveSyncResult(SystemInfo result) {
		try {
			SqlUtils.getInstance().updateSyncState(result);
		} catch (Exception e) {
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}
	}

	/**
	 * Ends a cycle according to the mode: bulk modes reset to NORMAL and stop the timer, REVIEW
	 * returns to NORMAL with the timer kept, and NORMAL broadcasts action 507. A background task
	 * then saves the database summary and updates the profile's sync flags. readyForNextSync is
	 * set at once, before that task completes.
	 */
	protected void endSyncHappy() {
		sendNotifyData();

		if (syncMode == MODE_FULL_SYNC || syncMode == MODE_PARTIAL_SYNC
				|| syncMode == MODE_RESYNC) {
			resetSyncMode();
		} else if (syncMode == MODE_REVIEW) {
			resetSyncAfterError();
		} else if (syncMode == MODE_NORMAL) {
			sendBroadcastAction(507, new Bundle());
			DebugLog.debug("TransactionProcessManager", "End Syn Normal "
					+ DateUtils.getNowString());
		}
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				SystemInfo result = SqlUtils.getInstance()
						.loadDatabaseSummary();
				saveSyncResult(result);
				if (result != null) {
					if (result.logEntries.size() > 0) {
						Bundle extras = new Bundle();
						extras.putSerializable("data", result.logEntries);
						((GlobalBaseActivity) GlobalInfo.getInstance()
								.getAppContext()).sendBroadcastAction(
								176, extras);
					}
					// Entries whose status is "0", "1", "3" or "4" are collected; any such entry,
					// or a positive pendingCount, means data still needs syncing.
					ArrayList<Object> lstCustomer = new ArrayList<Object>();
					for (int i = 0, size = result.logEntries.size(); i < size; i++) {
						if ("0".equals(result.logEntries.get(i).status)
								|| "1".equals(result.logEntries.get(i).status)
								|| "3".equals(result.logEntries.get(i).status)
								|| "4".equals(result.logEntries.get(i).status)) {
							lstCustomer.add(result.logEntries.get(i).extra);
						}
					}
					boolean needSync = (lstCustomer.size() > 0);
					if (!needSync) {
						needSync = (result.pendingCount > 0);
					}
					// Checked only when nothing else is pending and the profile already has return
					// orders: any id from the last server response missing from knownOrderIds sets
					// needSync, and known ids are removed from the profile's returnOrderIds.
					if (!needSync) {
						if (GlobalInfo.getInstance().getUserProfile().hasReturnOrders) {
							for (int i = 0, size = returnOrderIds.size(); i < size; i++) {
								if (!GlobalInfo
										.getInstance()
										.getUserProfile().knownOrderIds
										.contains(returnOrderIds.get(i))) {
									needSync = true;
								} else if (GlobalInfo
										.getInstance()
										.getUserProfile().returnOrderIds
										.contains(returnOrderIds.get(i))) {
									GlobalInfo
											.getInstance()
											.getUserProfile().returnOrderIds
											.remove(returnOrderIds.get(i));
								}
							}
						}
						GlobalInfo.getInstance().getUserProfile().hasReturnOrders = needSync;
					}
					// Broadcast action 175 follows the flag update so listeners read the new
					// value.
					GlobalInfo.getInstance().getUserProfile().needSync = needSync;
					((GlobalBaseActivity) GlobalInfo.getInstance()
							.getAppContext()).sendBroadcastAction(
							175, new Bundle());
				}
				return null;
			}
		}.execute();
		readyForNextSync = true;
	}

	/**
	 * Leaves the timer stopped until startSync is called again, unlike resetSyncAfterError.
	 */
	private void resetSyncMode() {
		GlobalInfo.getInstance().setCycleStep(1);
		((GlobalBaseActivity) GlobalInfo.getInstance().getAppContext())
				.sendBroadcastAction(243, new Bundle());

		stopSyncTimer();
		pendingRecords.clear();
		syncMode = MODE_NORMAL;
		readyForNextSync = true;
	}

	/**
	 * A serverDate equal to the text "404" ends the cycle without touching serverDate or the
	 * return orders. Otherwise ids not yet in the profile's returnOrderIds are added, and the new
	 * date is stored before the queue is processed or the cycle ends.
	 */
	private void handleServerDate(Bundle bundle) {
		String updatedServerDate = "";
		if (bundle != null) {
			updatedServerDate = bundle.getString("serverDate");
			if (!String.valueOf(404).equals(updatedServerDate)) {
				returnOrderIds.clear();
				// The list is replaced by the one in the bundle, or by an empty list when the
				// bundle has none.
				returnOrderIds = bundle.getStringArrayList("haveReturnOrder");
				if (returnOrderIds == null) {
					returnOrderIds = new ArrayList<String>();
				}
				boolean needSync = false;
				if (returnOrderIds != null && returnOrderIds.size() > 0) {
					for (int i = 0, size = returnOrderIds.size(); i < size; i++) {
						String orderInfo = returnOrderIds.get(i);
						if (!GlobalInfo.getInstance().getUserProfile().returnOrderIds
								.contains(orderInfo)) {
							GlobalInfo.getInstance().getUserProfile().returnOrderIds
									.add(orderInfo);
							needSync = true;
						}
					}
					if (needSync && !GlobalInfo.getInstance().isD6()) {
						Bundle extras = new Bundle();
						// The count sent is the size of the whole returned list, not just of the
						// newly added ids.
						extras.putInt("numReturnOrder", returnOrderIds.size());
						sendBroadcastAction(1, extras);
					}
					// Any non-empty return list marks the profile as having return orders, even
					// when every id was already known; the broadcast is sent only for ids that
					// are new.
					needSync = true;
				} else {
					needSync = false;
				}

				GlobalInfo.getInstance().getUserProfile().hasReturnOrders = needSync;
			}
		}
		if (!String.valueOf(404).equals(updatedServerDate)) {
			// Any exception while storing the date or processing the queue still ends the cycle,
			// so readyForNextSync is re-armed.
			try {
				serverDate = updatedServerDate;
				DateUtils.setServerDate(serverDate);

				if (pendingRecords != null && pendingRecords.size() > 0) {
					processPendingQueue();
				} else {
					// finish sync
					endSyncHappy();
				}

			} catch (Exception e) {
				DebugLog.warn("",CrashHandler.getStackTraceText(e));
				endSyncHappy();
			}
		} else {
			endSyncHappy();
		}
	}

	/**
	 * Also ends the cycle when called on an already empty queue.
	 */
	private void removeFirstPending() {
		if (pendingRecords.size() > 0)
			pendingRecords.remove(0);
		if (pendingRecords.size() == 0) {
			// finish sync
			endSyncHappy();
		}
	}

	/**
	 * Builds an alternating name/value Vector from the stored session credentials and device
	 * details for request 23; serialSim is added only when a serial number is available. The
	 * response is handled in the case 23 branches of both handlers.
	 */
	private void loginToServer() {

		try {
			String password = GlobalInfo.getInstance().getProfile()
					.getSessionInfo().getPassword();
			Vector input = new Vector();
			input.add("userName");
			input.add(GlobalInfo.getInstance().getProfile().getSessionInfo()
					.getUserName());
			input.add("password");
			input.add(password);
			input.add("isRemember");
			input.add("true");
			input.add("deviceIMEI");
			input.add(GlobalInfo.getInstance().getAndroidId());
			if (!StringUtils.isNullOrEmpty(StringUtils.getSerialNumber())) {
				input.add("serialSim");
				input.add(StringUtils.getSerialNumber());
			}

			input.add("loginPhoneModel");
			input.add(GlobalInfo.getInstance().deviceModel);

			input.add("softVersion");
			input.add(GlobalInfo.getInstance().getProfile().getAppVersion());

			input.add("dbVersion");
			input.add(GlobalInfo.getInstance().getProfile().getDbVersion());

			input.add("platform");
			input.add(GlobalInfo.getInstance().sdkVersion);

			ThreadState request = new ThreadState();
			request.requestCode = 23;
			request.data = input;
			request.listener = this;
			SaleActionHandler.getInstance().dispatch(request);
		} catch (Exception e) {
			DebugLog.warn("",CrashHandler.getStackTraceText(e));
		}
	}

	/**
	 * Carries no requestId, so its responses are matched only by user against failedRecords.
	 */
	private void sendSingleRecord(LogEntry record) {
		ThreadState request = new ThreadState();
		request.requestCode = 214;
		request.listener = this;
		request.data = record.description;
		request.payload = record;
		SaleActionHandler.getInstance().dispatch(request);
	}

	/**
	 * Category selects the request code: 2 gives 171, 7 gives 508, 6 gives 403 and any other gives
	 * 13. Each request carries requestId so a response from an earlier cycle can be told apart,
	 * and all four codes share one response branch.
	 */
	private void dispatchRecordByType(LogEntry entry) {
		if (entry.category == 2) {
			ThreadState request = new ThreadState();
			request.requestCode = 171;
			request.listener = this;
			request.data = entry.description;
			request.payload = entry;
			request.extra = requestId;
			SaleActionHandler.getInstance().dispatch(request);
		} else if (entry.category == 7) {
			ThreadState request = new ThreadState();
			request.requestCode = 508;
			request.listener = this;
			request.data = entry.description;
			request.payload = entry;
			request.extra = requestId;
			SaleActionHandler.getInstance().dispatch(request);
		} else if (entry.category == 6) {
			ThreadState request = new ThreadState();
			request.requestCode = 403;
			request.listener = this;
			request.data = entry.description;
			request.payload = entry;
			request.extra = requestId;
			SaleActionHandler.getInstance().dispatch(request);
		} else {
			ThreadState request = new ThreadState();
			request.requestCode = 13;
			request.listener = this;
			request.data = entry.description;
			request.payload = entry;
			request.extra = requestId;
			SaleActionHandler.getInstance().dispatch(request);
		}
	}

	/**
	 * A failed login (23) marks the session as logged out, then ends the cycle in NORMAL or REVIEW
	 * or resets it in the bulk modes.
	 */
	@Override
	public void handleErrorResponse(ResponseEvent modelEvent) {
		ThreadState request = modelEvent.getRequest();
		switch (request.requestCode) {
		case 23: {
			GlobalInfo.getInstance().getProfile().getSessionInfo()
					.setLoginState(0);
			if (syncMode == MODE_NORMAL || syncMode == MODE_REVIEW) {
				endSyncHappy();
			} else if (syncMode == MODE_PARTIAL_SYNC
					|| syncMode == MODE_FULL_SYNC || syncMode == MODE_RESYNC) {
				resetSyncMode();
			}
			return;
		}
		// Result 215 retries the login. Otherwise only records that need no date check (category 1
		// or level 0) are kept and the first is sent, while records that need a date check are
		// dropped.
		case 129: {
			if (modelEvent.getResultCode() == 215) {
				loginToServer();
				return;
			}
			if (pendingRecords != null && pendingRecords.size() > 0) {
				ArrayList<LogEntry> retains = new ArrayList<LogEntry>();
				for (int i = 0, j = pendingRecords.size(); i < j; ++i) {
					LogEntry entry = pendingRecords.get(i);
					if (entry.category == 1
							|| entry.level == 0) {
						retains.add(entry);
					}
				}
				pendingRecords.clear();
				pendingRecords = retains;
				if (pendingRecords.size() > 0) {
					dispatchRecordByType(pendingRecords.get(0));
					return;
				}
				endSyncHappy();
				return;
			}
			if (syncMode == MODE_NORMAL || syncMode == MODE_REVIEW) {
				endSyncHappy();
			} else if (syncMode == MODE_PARTIAL_SYNC
					|| syncMode == MODE_FULL_SYNC || syncMode == MODE_RESYNC) {
				resetSyncMode();
			}
			return;
		}
		case 13:
		case 171:
		case 403:
		case 508: {
			// A current-cycle error still removes the record and moves on; result 215 ends the
			// cycle even when records remain.
			if (request.extra == null || !requestId.equals(request.extra.toString())) {
				readyForNextSync = true;
			} else {

				LogEntry entry = (LogEntry) request.payload;
				if (entry != null) {
					if (pendingRecords != null) {
						for (int i = 0, j = pendingRecords.size(); i < j; ++i) {
							if (entry.user
									.equals(pendingRecords.get(i).user)) {
								pendingRecords.remove(i);
								break;
							}
						}
						if (pendingRecords.size() > 0
								&& modelEvent.getResultCode() != 215) {
							processPendingQueue();
						} else {
							endSyncHappy();
						}
					} else {
						readyForNextSync = true;
					}
				} else {
					readyForNextSync = true;
				}

			}
			// Result 248 also shows the footer of the app context activity, whichever cycle the
			// response belongs to.
			if (modelEvent.getResultCode() == 248) {
				((GlobalBaseActivity) GlobalInfo.getInstance()
						.getAppContext()).setFooterVisible(true);
			}
			return;
		}
		// Handled like a success: the record is removed and the next one is sent, so a failing
		// record is not retried in this chain.
		case 214: {
			LogEntry entry = (LogEntry) request.payload;
			if (entry != null) {
				for (int i = 0, j = failedRecords.size(); i < j; ++i) {
					if (entry.user.equals(failedRecords.get(i).user)) {
						failedRecords.remove(i);
						break;
					}
				}
				if (failedRecords.size() > 0) {
					sendSingleRecord(failedRecords.get(0));
				}
			}
			return;
		}
		}
		// Codes not handled above go to the base activity.
		super.handleErrorResponse(modelEvent);
	}

	/**
	 * A login result carrying first or second data broadcasts action 368 and stops there.
	 * Otherwise every mode except FULL_SYNC saves the returned profile and requests the server
	 * date, while FULL_SYNC checks records against the session's last sync date.
	 */
	@Override
	public void handleActionResult(ResponseEvent modelEvent) {
		ThreadState request = modelEvent.getRequest();
		switch (request.requestCode) {
		case 129: {
			if (modelEvent.getResultCode() == 200) {
				handleServerDate((Bundle) modelEvent.getData());
			} else {
				if (syncMode == MODE_NORMAL || syncMode == MODE_REVIEW) {
					endSyncHappy();
				} else if (syncMode == MODE_PARTIAL_SYNC
						|| syncMode == MODE_FULL_SYNC || syncMode == MODE_RESYNC) {
					resetSyncMode();
				}
			}
			return;
		}
		case 23: {
			OrgProfile profile = (OrgProfile) modelEvent.getData();
			if (profile != null
					&& (profile.getFirstData() != null || profile
							.getSecondData() != null)) {
				((GlobalBaseActivity) GlobalInfo.getInstance()
						.getAppContext()).sendBroadcastAction(
						368, new Bundle());
				return;
			}
			if (syncMode == MODE_NORMAL || syncMode == MODE_PARTIAL_SYNC
					|| syncMode == MODE_RESYNC || syncMode == MODE_REVIEW) {
				GlobalInfo.getInstance().getProfile().saveProfile(profile);
				serverDate = null;
				startSyncRequest();
			} else if (syncMode == MODE_FULL_SYNC) {
				serverDate = GlobalInfo.getInstance().getProfile()
						.getSessionInfo().getLastSyncDate();
				if (pendingRecords != null && pendingRecords.size() > 0) {
					processPendingQueue();
				} else {
					resetSyncMode();
				}
			}
			return;
		}
		case 214: {
			LogEntry entry = (LogEntry) request.payload;
			if (entry != null) {
				for (int i = 0, j = failedRecords.size(); i < j; ++i) {
					if (entry.user.equals(failedRecords.get(i).user)) {
						failedRecords.remove(i);
						break;
					}
				}
				if (failedRecords.size() > 0) {
					sendSingleRecord(failedRecords.get(0));
				}
			}
			return;
		}
		case 13:
		case 171:
		case 403:
		case 508: {
			// Same matching as the error branch, except that no result code ends the cycle early.
			if (request.extra == null || !requestId.equals(request.extra.toString())) {
				readyForNextSync = true;

			} else {

				LogEntry entry = (LogEntry) request.payload;
				if (entry != null) {
					if (pendingRecords != null) {
						for (int i = 0, j = pendingRecords.size(); i < j; ++i) {
							if (entry.user
									.equals(pendingRecords.get(i).user)) {
								pendingRecords.remove(i);
								break;
							}
						}
						if (pendingRecords.size() > 0) {
							processPendingQueue();
						} else {
							endSyncHappy();
						}
					} else {
						endSyncHappy();
					}
				} else {
					endSyncHappy();
				}

			}

			return;
		}
		}
		super.handleActionResult(modelEvent);
	}

	/**
	 * Sends locally only, adding the action code and the hash code of the Intent class to the
	 * given Bundle in place, which is why callers pass a fresh Bundle.
	 */
	@Override
	public void sendBroadcastAction(int action, Bundle extras) {
		Intent it = new Intent(
				"com.jalrolix.dmscore.BROADCAST");
		extras.putInt("vinamilk.action", action);
		extras.putInt("vinamilk.hashCode", it.getClass().hashCode());
		it.putExtras(extras);
		LocalBroadcastManager.getInstance(GlobalInfo.getContext())
				.sendBroadcast(it);
	}

	/**
	 * start sync request
	 */
	public void startSyncRequest() {
		// With no network the cycle ends at once through endSyncHappy, so readyForNextSync is
		// re-armed.
		if (DialogUtils.isNetworkAvailable()) {
			ThreadState data = new ThreadState();
			Bundle b = new Bundle();
			b.putBoolean("isSync", true);
			data.data = b;
			data.listener = this;
			data.requestCode = 129;
			SaleActionHandler.getInstance().dispatch(data);
		} else {
			endSyncHappy();
		}
	}

	/**
	 * Stop sync timer
	 */
	public void stopSyncTimer() {
		// Calling it again with nothing scheduled only clears timerRunning.
		if (syncTimer != null) {
			syncTimer.cancel();
			syncTimer = null;
			syncActive = false;
		}
		if (syncTimerTask != null) {
			syncTimerTask.cancel();
			syncTimerTask = null;
			syncActive = false;
		}
		timerRunning = false;
	}

	/**
	 * Double-checked locking on INSTANCE_LOCK; the instance is built with new rather than started
	 * as an Activity.
	 */
	public static TransactionProcessManager getSyncManager() {

		if (sInstance == null) {
			synchronized (INSTANCE_LOCK) {
				if (sInstance == null) {
					sInstance = new TransactionProcessManager();
				}
			}
		}
		return sInstance;
	}

	/**
	 * NORMAL first broadcasts action 345 once idle time passes 4 minutes, and action 225 and skips
	 * the cycle once it passes getTimeAllowIdleStatus. The hour window includes the begin hour and
	 * excludes the end hour, so begin 7 and end 19 allows 7:00 to 18:59. Outside the window NORMAL
	 * does nothing, while other modes reset.
	 */
	private void runSyncCycle() {
		if (syncMode == MODE_NORMAL) {
			if (!isWithinGraceWindow(System.currentTimeMillis())) {
				((GlobalBaseActivity) GlobalInfo.getInstance()
						.getAppContext()).sendBroadcastAction(
						345, new Bundle());
			}
			if (!isWithinSyncInterval(System.currentTimeMillis())) {
				((GlobalBaseActivity) GlobalInfo.getInstance()
						.getAppContext()).sendBroadcastAction(
						225, new Bundle());
			} else {
				int hour = DateUtils.getCalendarField(Calendar.HOUR_OF_DAY);
				if (hour >= GlobalInfo.getInstance().getBeginTimeAllowSyn()
						&& hour < GlobalInfo.getInstance().getEndTimeAllowSyn()) {
					// trong truong hop bth
					// kiem tra neu co ket noi, thi luu vi tri
					if (DialogUtils.isNetworkAvailable()) {
						sendUpdateRecords(GlobalInfo.getInstance()
								.getStaffPositionsCopy());
						sendLogRecords(GlobalInfo.getInstance().getKpiLogs());
					}

					startModeSync();
				}
			}
		} else {

			// trong truong hop FULL,PARTIAL,RESYNC
			int hour = DateUtils.getCalendarField(Calendar.HOUR_OF_DAY);
			if (hour >= GlobalInfo.getInstance().getBeginTimeAllowSyn()
					&& hour < GlobalInfo.getInstance().getEndTimeAllowSyn()) {
				// kiem tra neu co ket noi, thi luu vi tri
				if (DialogUtils.isNetworkAvailable()) {
					sendUpdateRecords(GlobalInfo.getInstance()
							.getStaffPositionsCopy());
					sendLogRecords(GlobalInfo.getInstance().getKpiLogs());
				}

				if (syncMode == MODE_FULL_SYNC) {
					startReverseSync();
				} else if (syncMode == MODE_PARTIAL_SYNC) {
					startModeSync();
				} else if (syncMode == MODE_RESYNC) {

				} else if (syncMode == MODE_REVIEW) {

					startModeSync();
				}

			} else {// ngoai gio lam viec

				resetSyncMode();
			}
		}
	}

	/**
	 * REVIEW's end: unlike resetSyncMode the timer keeps running, and readyForNextSync is left to
	 * endSyncHappy.
	 */
	private void resetSyncAfterError() {
		GlobalInfo.getInstance().setCycleStep(1);

		((GlobalBaseActivity) GlobalInfo.getInstance().getAppContext())
				.sendBroadcastAction(364, new Bundle());

		pendingRecords.clear();
		syncMode = MODE_NORMAL;
	}

	private boolean isWithinGraceWindow(long timestamp) {
		// True when less than 240000 ms have passed since getTimeAllowIdle(), or always when isD6
		// is set.
		return timestamp - GlobalInfo.getInstance().getTimeAllowIdle() < 4 * 60 * 1000
				|| GlobalInfo.getInstance().isD6();
	}

	private boolean isWithinSyncInterval(long timestamp) {
		// Same test with the configurable limit getTimeAllowIdleStatus instead of 4 minutes.
		return timestamp - GlobalInfo.getInstance().getTimeAllowIdle() < GlobalInfo
				.getInstance().getTimeAllowIdleStatus()
				|| GlobalInfo.getInstance().isD6();
	}

	/**
	 * Every pending level 1 record that evaluates to 0 gets logKey set to the current time and is
	 * closed in the database; pendingRecords itself is left unchanged.
	 */
	private void submitFailedRecords() {
		ArrayList<LogEntry> validLogs = new ArrayList<LogEntry>();
		if (pendingRecords != null) {
			for (int i = 0, sz = pendingRecords.size(); i < sz; i++) {
				LogEntry logEntry = pendingRecords.get(i);
				if (logEntry.level == 1) {
					if (evaluateRecordDate(logEntry) == 0) {
						logEntry.logKey = DateUtils.getNowString();
						validLogs.add(logEntry);
					}
				}
			}
		}
		if (validLogs.size() > 0) {
			SqlUtils.getInstance().updateLogsWithStateClose(validLogs);
		}
	}
}
