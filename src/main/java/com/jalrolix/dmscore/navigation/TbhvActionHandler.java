/*
 * Routes TBHV-side actions, keyed by the integer request code in a ThreadState, to a fragment in
 * navigate or to a request through SyncRequest in dispatch. onPrepare has an empty body.
 * onResponse posts results with code 200 to the originating activity or fragment on its UI thread
 * and passes everything else to handleResponse from NavigationHandler. For some reports, navigate
 * also reads a managerLevel from the argument Bundle, and that value decides whether the new
 * screen is added to the back stack. The ThreadState carries the listener, the arguments and the
 * request between these methods.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalrolix.dmscore.view.tbhv.SearchImageFragment;
import com.jalrolix.dmscore.view.tbhv.ProgressReportFragment;
import com.jalrolix.dmscore.document.ui.RouteFragment;
import com.jalrolix.dmscore.album2.SupervisorImageListFragment;
import com.jalrolix.dmscore.choose.dialog.KpiListFragment;
import com.jalrolix.dmscore.keyshop.report.KeyShopListFragment;
import com.jalrolix.dmscore.keyshop.report.ReportKeyShopFragment;
import com.jalrolix.dmscore.monitor.SaleRouteMapFragment;
import com.jalrolix.dmscore.monitor.StaffPositionFragment;
import com.jalrolix.dmscore.monitor.SupervisorAttendanceFragment;
import com.jalrolix.dmscore.report.progress.AsoReportFragment;
import com.jalrolix.dmscore.report.progress.KpiSupervisorReportFragment;
import com.jalrolix.dmscore.report.progress.ShopProgressReportFragment;
import com.jalrolix.dmscore.report.progress.ProgressReportSalesFocusFragment;
import com.jalrolix.dmscore.view.tbhv.DocumentListFragment;
import com.jalrolix.dmscore.view.tbhv.EquipmentFragment;
import com.jalrolix.dmscore.view.tbhv.FollowProblemFragment;
import com.jalrolix.dmscore.view.tbhv.ImageListFragment;
import com.jalrolix.dmscore.view.tbhv.ProductIntroFragment;
import com.jalrolix.dmscore.view.tbhv.TBHVManagerEquipmentFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvAddRequirementFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvHistoryPlanTrainingFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvProductListFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvPromotionListFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvDisplayProgramListFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvRouteSupervisionFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvTrainingPlanFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvTrainingSupervisionFragment;
import com.jalrolix.dmscore.view.tbhv.TotalCatReportFragment;
import com.jalrolix.dmscore.view.tbhv.TrackingCabinetStaffFragment;
import com.jalrolix.dmscore.view.tbhv.attendance.AttendanceListFragment;
import com.jalrolix.dmscore.view.tbhv.attendance.TakeAttendFragment;
import com.jalrolix.dmscore.view.tbhv.dashboard.TbhvDashboardFragment;
import com.jalrolix.dmscore.view.tbhv.report.CustomerNotPsdsDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.MonthProgressReportFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgramDisplayDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressDayDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ProgressMonthNppDetailFragment;
import com.jalrolix.dmscore.view.tbhv.report.ReportCustomerNotPsdsFragment;
import com.jalrolix.dmscore.view.tbhv.report.ReportProgressDetailCustomerFragment;
import com.jalrolix.dmscore.view.tbhv.report.StaffSaleReportFragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvDailyProgressFragment;
import com.jalrolix.dmscore.view.tbhv.supervise.SuperviseGsnppMapFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TbhvTrainingCustomerFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingNeedToDoFragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingPlanFragment;
import com.jalrolix.dmscore.view.tbhv.visitnoti.VisitCusNotiFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.SyncRequest;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.tbhv.TbhvTrainingEvaluationFragment;
import com.jalrolix.dmscore.view.tbhv.tracking.TbhvVisitNoticeSupervisorsFragment;

/**
 * Shared handler obtained through getInstance. Its only field is that instance, so each call acts
 * only on the ThreadState or ResponseEvent it is given.
 */
public class TbhvActionHandler extends NavigationHandler {
	/**
	 * Created lazily by getInstance. It is volatile, so a write on one thread is visible to reads
	 * on other threads.
	 */
	static volatile TbhvActionHandler instance;

	/**
	 * Protected, so outside this package and its subclasses, getInstance is the only way to get a
	 * handler.
	 */
	protected TbhvActionHandler() {
		super();
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls while the
	 * field stays set.
	 */
	public static TbhvActionHandler getInstance() {
		if (instance == null) {
			instance = new TbhvActionHandler();
		}
		return instance;
	}

	@Override
	public void onPrepare(final ThreadState state) {
	}

	@Override
	public void onResponse(final ResponseEvent event) {
		// Only code 200 reaches a screen; every other code goes straight to handleResponse.
		if(event.getCode() == 200) {
			final ThreadState state = event.getState();
			final HttpMessage request = (HttpMessage) state.request;
			// With no listener, or with a request whose isEnabled is false, the event goes to
			// handleResponse as it is, with its pending flag left unchanged.
			if (state.listener == null
					|| (request != null
					&& !request.isEnabled())) {
				handleResponse(event);
				return;
			}
			// A listener that is neither a GlobalBaseActivity nor a BaseFragment receives nothing
			// from this branch.
			if (state.listener instanceof GlobalBaseActivity) {
				final GlobalBaseActivity baseActivity = (GlobalBaseActivity) state.listener;
				// Results are dropped while autoLocateEnabled is set. The Runnable tests the flag
				// again because it can change before the UI thread runs the task.
				if(baseActivity == null || baseActivity.autoLocateEnabled) return;
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (baseActivity != null && !baseActivity.autoLocateEnabled) {
							baseActivity.handleActionResult(event);
						}
					}
				});
			} else if (state.listener instanceof BaseFragment) {
				final BaseFragment baseFragment = (BaseFragment) state
						.listener;
				// A detached fragment, or one marked isDestroyed, has no UI thread to post to, so
				// the result is dropped. The check repeats inside the Runnable because the
				// fragment can be detached or destroyed in between.
				if(baseFragment == null || baseFragment.getActivity() == null || baseFragment.isDestroyed) return;
				baseFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (baseFragment != null && baseFragment.getActivity() != null && !baseFragment.isDestroyed) {
							baseFragment.handleResponseData(event);
						}
					}
				});
			}
		} else{
			handleResponse(event);
		}
	}

	@Override
	public boolean navigate(ThreadState state) {
		boolean ret = false;

		Activity activity = null;
		if (state.listener instanceof Activity) {
			activity = (Activity) state.listener;
		} else if (state.listener instanceof Fragment) {
			activity = ((Fragment) state.listener).getActivity();
		}

		if (activity != null && !activity.isFinishing()) {
			// dismiss any dialog which belong to old activity
			DialogUtils.dismissDialogs(activity);

			boolean needAddToBackStack = true;
			BaseFragment nextFragment = null;
			Bundle bundle = null;

			// Any value in state.data that is not a Bundle is ignored, and the fragments are then
			// created with null.
			if (state.data instanceof Bundle) {
				bundle = (Bundle) state.data;
			}
			int managerLevel = 1; // manager level
			// The request code is stored under intentSwitchAction, and managerLevel is read from
			// the same Bundle with 1 as the default. With no Bundle, managerLevel stays 1.
			if (bundle != null) {
				bundle.putInt("intentSwitchAction", state.requestCode);
				managerLevel = bundle.getInt("managerLevel", 1);
			}

			// Used only by the cases that call setManagerFragment. Those screens get a back-stack
			// entry only when managerLevel is 1.
			boolean isManagerFragment = (1 == managerLevel);
			// pick the screen opened for the requested action
			switch (state.requestCode) {
				case 56:
					nextFragment = NoteListFragment.newInstance(bundle);
					break;
				case 108:
					nextFragment = ProductIntroFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 181:
					nextFragment = StaffPositionFragment.newInstance(bundle);
					break;
				case 185:
					nextFragment = TbhvRouteSupervisionFragment.newInstance(bundle);
					break;
				case 186:
					nextFragment = SaleRouteMapFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 190:
					nextFragment = TbhvDisplayProgramListFragment.newInstance(bundle);
					break;
				case 191:
					nextFragment = TbhvPromotionListFragment.newInstance(bundle);
					break;
				case 193:
					nextFragment = ShopProgressReportFragment.newInstance(bundle);
					break;
				case 194:
					nextFragment = TbhvDailyProgressFragment.newInstance(bundle);
					// setManagerFragment is called whatever managerLevel is; only the back-stack
					// choice depends on the level. For example, a Bundle with managerLevel 2 makes
					// isManagerFragment false, so this report replaces the current screen without
					// a back-stack entry. A managerLevel of 1, or no Bundle at all, adds the
					// entry.
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 198:
					nextFragment = TbhvProductListFragment.newInstance(bundle);
					break;
				case 200:
					nextFragment = FollowProblemFragment.newInstance(bundle);
					break;
				case 202:
					nextFragment = ProgressReportFragment.newInstance(bundle);
					// Shown without a back-stack entry, whatever managerLevel is.
					needAddToBackStack = false;
					break;
				case 207:
					nextFragment = ProgressDayDetailFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 208:
					// Codes 208 and 389 both open TbhvTrainingPlanFragment with a back-stack
					// entry. The fragment sees them only through the intentSwitchAction value.
					nextFragment = TbhvTrainingPlanFragment.newInstance(bundle);
					break;
				case 209:
					nextFragment = TbhvTrainingSupervisionFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 210:
					nextFragment = MonthProgressReportFragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 211:
					nextFragment = ProgressMonthNppDetailFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 218:
					nextFragment = TbhvHistoryPlanTrainingFragment.newInstance(bundle);
					break;
				case 220:
					nextFragment = CustomerNotPsdsDetailFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 221:
					nextFragment = ReportCustomerNotPsdsFragment.newInstance(bundle);
					break;
				case 223:
					// Codes 223 and 323 both open TotalCatReportFragment and differ only in the
					// intentSwitchAction value stored in the Bundle.
					nextFragment = TotalCatReportFragment.newInstance(bundle);
					break;
				case 229:
					nextFragment = EquipmentFragment.newInstance(bundle);
					break;
				case 231:
					nextFragment = TBHVManagerEquipmentFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 232:
					nextFragment = TrackingCabinetStaffFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 233:
					nextFragment = ProgramDisplayDetailFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 234:
					nextFragment = TbhvTrainingEvaluationFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 253:
					nextFragment = TbhvAddRequirementFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 262:
					nextFragment = SuperviseGsnppMapFragment.newInstance(bundle);
					break;
				case 269:
					nextFragment = TrainingNeedToDoFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 292:
					nextFragment = ImageListFragment.newInstance(bundle);
					break;
				case 293:
					nextFragment = SupervisorImageListFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 309:
					nextFragment = SearchImageFragment.newInstance(bundle);
					break;
				case 319:
					nextFragment = DocumentListFragment.newInstance(bundle);
					break;
				case 323:
					nextFragment = TotalCatReportFragment.newInstance(bundle);
					break;
				case 324:
					nextFragment = StaffSaleReportFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 336:
					nextFragment = ReportProgressDetailCustomerFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 374:
					nextFragment = TrainingPlanFragment.newInstance(bundle);
					break;
				case 375:
					// Codes 375 and 387 both open TbhvTrainingCustomerFragment. Code 375 is shown
					// without a back-stack entry and code 387 with one.
					nextFragment = TbhvTrainingCustomerFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 387:
					nextFragment = TbhvTrainingCustomerFragment.newInstance(bundle);
					break;
				case 389:
					nextFragment = TbhvTrainingPlanFragment.newInstance(bundle);
					break;
				case 422:
					nextFragment = KpiListFragment.newInstance(bundle);
					break;
				case 439:
					nextFragment = AttendanceListFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 465:
					nextFragment = ProgressReportSalesFocusFragment.newInstance(bundle);
					// Follows the same managerLevel rule as code 194: the fragment is always
					// marked as a manager fragment, and the back-stack entry is added only for
					// level 1.
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 468:
					nextFragment = SupervisorAttendanceFragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 473:
					nextFragment = VisitCusNotiFragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 475:
					nextFragment = TbhvVisitNoticeSupervisorsFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 476:
					nextFragment = TakeAttendFragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 490:
					nextFragment = KeyShopListFragment.newInstance(bundle);
					break;
				case 493:
					nextFragment = ReportKeyShopFragment.newInstance(bundle);
					break;
				case 503:
					nextFragment = KpiSupervisorReportFragment.newInstance(bundle);
					break;
				case 598:
					nextFragment = AsoReportFragment.newInstance(bundle);
					break;
				case 675:
					nextFragment = RouteFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 706:
					nextFragment = TbhvDashboardFragment.newInstance(bundle);
					break;
				default:
					// Unknown codes leave nextFragment null, so nothing is switched and false is
					// returned.
					needAddToBackStack = false;
					break;
			}

			// A null nextFragment reaches this point only from the default case, because every
			// other case assigns a fragment from newInstance.
			if (nextFragment != null) {
				ret = switchFragment(activity, nextFragment, needAddToBackStack);
			}
		}
		return ret;
	}

	@Override
	public void dispatch(final ThreadState state) {
		// Async states run SyncRequest.dispatch on an AsyncTask background thread, recording
		// startTime just before the call. Synchronous states call it on the current thread and
		// leave startTime unchanged.
		if (state.async) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					state.startTime = SystemClock.elapsedRealtime();
					SyncRequest.getInstance().dispatch(TbhvActionHandler.this,
							state);
					// After dispatch returns, the host activity is found the same way navigate
					// finds it. It is cast to GlobalBaseActivity, so a listener that is another
					// kind of Activity throws here.
					GlobalBaseActivity baseActivity = null;
					if (state.listener instanceof Activity) {
						baseActivity = (GlobalBaseActivity) state.listener;
					} else if (state.listener instanceof Fragment) {
						baseActivity = (GlobalBaseActivity) ((Fragment) state.listener).getActivity();
					}
					// Records state.request with its pending flag on the activity. This is skipped
					// when there is no request or when a fragment listener is detached.
					if (state.request != null && baseActivity != null) {
						baseActivity.addPendingAction(state.request, state.pending);
					}
					return null;
				}
			};
			task.execute();
		} else {
			SyncRequest.getInstance().dispatch(this, state);
		}
	}

}
