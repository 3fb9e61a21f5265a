package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalrolix.dmscore.feature.manager.board.Manager198Fragment;
import com.jalrolix.dmscore.feature.manager.page.Manager460Fragment;
import com.jalrolix.dmscore.feature.manager.panel.Manager181Fragment;
import com.jalrolix.dmscore.feature.manager.panel.Manager185Fragment;
import com.jalrolix.dmscore.feature.manager.panel.Manager468Fragment;
import com.jalrolix.dmscore.feature.manager.progress.Manager309Fragment;
import com.jalrolix.dmscore.view.tbhv.ProgressReportFragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager193Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager194Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager210Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager221Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager223Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager323Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager459Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager465Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager503Fragment;
import com.jalrolix.dmscore.feature.manager.screen.Manager598Fragment;
import com.jalrolix.dmscore.feature.manager.sheet.Manager490Fragment;
import com.jalrolix.dmscore.feature.manager.sheet.Manager493Fragment;
import com.jalrolix.dmscore.feature.manager.tab.Manager200Fragment;
import com.jalrolix.dmscore.feature.sale.board.Sale422Fragment;
import com.jalrolix.dmscore.feature.sale.screen.Sale675Fragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.SyncRequest;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv108Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv186Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv190Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv191Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv202Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv208Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv209Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv218Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv229Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv231Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv232Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv234Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv253Fragment;
import com.jalrolix.dmscore.view.tbhv.Tbhv319Fragment;
import com.jalrolix.dmscore.view.tbhv.extra.Tbhv706Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport207Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport211Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport220Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport226Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport233Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport324Fragment;
import com.jalrolix.dmscore.view.tbhv.report.TbhvReport336Fragment;
import com.jalrolix.dmscore.view.tbhv.summary.Tbhv262Fragment;
import com.jalrolix.dmscore.view.tbhv.team.Tbhv439Fragment;
import com.jalrolix.dmscore.view.tbhv.team.Tbhv476Fragment;
import com.jalrolix.dmscore.view.tbhv.tracking.Tbhv473Fragment;
import com.jalrolix.dmscore.view.tbhv.tracking.Tbhv475Fragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingPlan269Fragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingPlan374Fragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingPlan375Fragment;
import com.jalrolix.dmscore.view.tbhv.trainingplan.TrainingPlan387Fragment;

/**
 * Navigation and request handler for the TBHV screens: maps an action code to the fragment it
 * opens and routes HTTP responses back to the activity or fragment that sent the request.
 */
public class TbhvActionHandler extends NavigationHandler {
	static volatile TbhvActionHandler instance;

	protected TbhvActionHandler() {
		super();
	}

	/**
	 * Lazy singleton without locking: two threads racing on the first call can each build an
	 * instance, and the last one written to the volatile field is kept.
	 */
	public static TbhvActionHandler getInstance() {
		if (instance == null) {
			instance = new TbhvActionHandler();
		}
		return instance;
	}

	/**
	 * Nothing is prepared before a request here, unlike the sale handler, which starts activities
	 * in this hook.
	 */
	@Override
	public void onPrepare(final ThreadState state) {
	}

	@Override
	public void onResponse(final ResponseEvent event) {
		// Only code 200 is routed to the caller; any other code goes to the shared handleResponse.
		if(event.getCode() == 200) {
			final ThreadState state = event.getState();
			final HttpMessage request = (HttpMessage) state.request;
			// With no target, or with a request that is no longer enabled, nobody on screen should
			// get the result, so the shared handleResponse takes it instead.
			if (state.target == null
					|| (request != null
					&& !request.isEnabled())) {
				handleResponse(event);
				return;
			}
			// An activity target is skipped while autoLocateEnabled is set, and that flag is read
			// again on the UI thread because it can change before the posted Runnable runs.
			if (state.target instanceof GlobalBaseActivity) {
				final GlobalBaseActivity baseActivity = (GlobalBaseActivity) state.target;
				if(baseActivity == null || baseActivity.autoLocateEnabled) return;
				baseActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (baseActivity != null && !baseActivity.autoLocateEnabled) {
							baseActivity.handleActionResult(event);
						}
					}
				});
			} else if (state.target instanceof BaseFragment) {
				// A fragment target gets its result only while it is still attached and not
				// destroyed, checked both before posting and again inside the Runnable, since the
				// fragment can be torn down in between.
				final BaseFragment baseFragment = (BaseFragment) state
						.target;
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
		if (state.target instanceof Activity) {
			activity = (Activity) state.target;
		} else if (state.target instanceof Fragment) {
			activity = ((Fragment) state.target).getActivity();
		}

		if (activity != null && !activity.isFinishing()) {
			// dismiss any dialog which belong to old activity
			DialogUtils.dismissDialogs(activity);

			boolean needAddToBackStack = true;
			BaseFragment nextFragment = null;
			Bundle bundle = null;

			if (state.data instanceof Bundle) {
				bundle = (Bundle) state.data;
			}
			int managerLevel = 1; // manager level
			if (bundle != null) {
				// Writes the action code into the caller's own Bundle, so the opened screen can
				// read which action started it and the change is visible to whoever holds that
				// Bundle.
				bundle.putInt("intentSwitchAction", state.action);
				// Defaults to 1 when no bundle or no managerLevel key is given, which makes the
				// screen a manager fragment.
				managerLevel = bundle.getInt("managerLevel", 1);
			}

			// Used only by the cases that call setManagerFragment: these join the back stack only
			// at level 1, so deeper levels replace the screen without a back entry.
			boolean isManagerFragment = (1 == managerLevel);
			// pick the screen opened for the requested action
			switch (state.action) {
				case 56:
					nextFragment = NoteListFragment.newInstance(bundle);
					break;
				case 108:
					nextFragment = Tbhv108Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 181:
					nextFragment = Manager181Fragment.newInstance(bundle);
					break;
				case 185:
					nextFragment = Manager185Fragment.newInstance(bundle);
					break;
				case 186:
					nextFragment = Tbhv186Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 190:
					nextFragment = Tbhv190Fragment.newInstance(bundle);
					break;
				case 191:
					nextFragment = Tbhv191Fragment.newInstance(bundle);
					break;
				case 193:
					nextFragment = Manager193Fragment.newInstance(bundle);
					break;
				case 194:
					nextFragment = Manager194Fragment.newInstance(bundle);
					// newInstance is called with a possibly null bundle; setManagerFragment is
					// then called on its result without a null check.
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 198:
					nextFragment = Manager198Fragment.newInstance(bundle);
					break;
				case 200:
					nextFragment = Manager200Fragment.newInstance(bundle);
					break;
				case 202:
					nextFragment = Tbhv202Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 207:
					nextFragment = TbhvReport207Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 208:
					nextFragment = Tbhv208Fragment.newInstance(bundle);
					break;
				case 209:
					nextFragment = Tbhv209Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 210:
					nextFragment = Manager210Fragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 211:
					nextFragment = TbhvReport211Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 218:
					nextFragment = Tbhv218Fragment.newInstance(bundle);
					break;
				case 220:
					nextFragment = TbhvReport220Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 221:
					nextFragment = Manager221Fragment.newInstance(bundle);
					break;
				case 223:
					nextFragment = Manager223Fragment.newInstance(bundle);
					break;
				case 226:
					nextFragment = TbhvReport226Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 229:
					nextFragment = Tbhv229Fragment.newInstance(bundle);
					break;
				case 231:
					nextFragment = Tbhv231Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 232:
					nextFragment = Tbhv232Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 233:
					nextFragment = TbhvReport233Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 234:
					nextFragment = Tbhv234Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 253:
					nextFragment = Tbhv253Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 262:
					nextFragment = Tbhv262Fragment.newInstance(bundle);
					break;
				case 269:
					nextFragment = TrainingPlan269Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 292:
					nextFragment = ProgressReportFragment.newInstance(bundle);
					break;
				case 293:
					nextFragment = ProgressReportFragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 309:
					nextFragment = Manager309Fragment.newInstance(bundle);
					break;
				case 319:
					nextFragment = Tbhv319Fragment.newInstance(bundle);
					break;
				case 323:
					nextFragment = Manager323Fragment.newInstance(bundle);
					break;
				case 324:
					nextFragment = TbhvReport324Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 336:
					nextFragment = TbhvReport336Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 374:
					nextFragment = TrainingPlan374Fragment.newInstance(bundle);
					break;
				case 375:
					nextFragment = TrainingPlan375Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 387:
					nextFragment = TrainingPlan387Fragment.newInstance(bundle);
					break;
				case 389:
					nextFragment = Tbhv208Fragment.newInstance(bundle);
					break;
				case 422:
					nextFragment = Sale422Fragment.newInstance(bundle);
					break;
				case 439:
					nextFragment = Tbhv439Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 459:
					nextFragment = Manager459Fragment.newInstance(bundle);
					break;
				case 460:
					nextFragment = Manager460Fragment.newInstance(bundle);
					break;
				case 465:
					nextFragment = Manager465Fragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 468:
					nextFragment = Manager468Fragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 473:
					nextFragment = Tbhv473Fragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 475:
					nextFragment = Tbhv475Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 476:
					nextFragment = Tbhv476Fragment.newInstance(bundle);
					nextFragment.setManagerFragment();
					needAddToBackStack = isManagerFragment;
					break;
				case 490:
					nextFragment = Manager490Fragment.newInstance(bundle);
					break;
				case 493:
					nextFragment = Manager493Fragment.newInstance(bundle);
					break;
				case 503:
					nextFragment = Manager503Fragment.newInstance(bundle);
					break;
				case 598:
					nextFragment = Manager598Fragment.newInstance(bundle);
					break;
				case 675:
					nextFragment = Sale675Fragment.newInstance(bundle);
					needAddToBackStack = false;
					break;
				case 706:
					nextFragment = Tbhv706Fragment.newInstance(bundle);
					break;
				// An unknown action leaves nextFragment null, so nothing is switched and navigate
				// returns false.
				default:
					needAddToBackStack = false;
					break;
			}

			if (nextFragment != null) {
				ret = switchFragment(activity, nextFragment, needAddToBackStack);
			}
		}
		return ret;
	}

	@Override
	public void dispatch(final ThreadState state) {
		if (state.async) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// The start time is stamped just before submit, so it measures from the actual
					// send on the worker thread.
					state.startTime = SystemClock.elapsedRealtime();
					SyncRequest.getInstance().submit(TbhvActionHandler.this,
							state);
					GlobalBaseActivity baseActivity = null;
					if (state.target instanceof Activity) {
						// The cast assumes every Activity target is a GlobalBaseActivity; any
						// other Activity throws ClassCastException on the worker thread.
						baseActivity = (GlobalBaseActivity) state.target;
					} else if (state.target instanceof Fragment) {
						baseActivity = (GlobalBaseActivity) ((Fragment) state.target).getActivity();
					}
					// Only a request with a resolvable activity is recorded as pending; a fragment
					// that has lost its activity skips this.
					if (state.request != null && baseActivity != null) {
						baseActivity.addPendingAction(state.request, state.pending);
					}
					return null;
				}
			};
			task.execute();
		} else {
			SyncRequest.getInstance().submit(this, state);
		}
	}

}
