/*
 * Routes sale-side actions to one of three outcomes, keyed by the integer request code carried in
 * a ThreadState. onPrepare starts a whole activity, navigate swaps in a fragment, and dispatch
 * sends a request through SaleSyncRequest. onResponse passes results with code 200 back to the
 * screen that started them, on its UI thread. Everything else goes to handleResponse, which this
 * handler inherits from NavigationHandler. The ThreadState is the shared state: its listener
 * supplies the Activity or Fragment to act on, its data may carry a Bundle of arguments, and async
 * dispatch stamps its startTime.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;

import com.jalrolix.dmscore.monitor.SaleRoadmapMonitorFragment;
import com.jalrolix.dmscore.sale.statistic.view.SalesStatisticsVanFragment;
import com.jalrolix.dmscore.customerinfo.CustomerLocationFragment;
import com.jalrolix.dmscore.customerinfo.RouteFragment;
import com.jalrolix.dmscore.product.introduce.ProductListFragment;
import com.jalrolix.dmscore.document.ui.DocumentFragment;
import com.jalrolix.dmscore.document.ui.DisplayPromotionListFragment;
import com.jalrolix.dmscore.document.ui.PromotionListFragment;
import com.jalrolix.dmscore.feature.sale.screen.SaleDisplayProgramFragment;
import com.jalrolix.dmscore.album.FullImageFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.SaleSyncRequest;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.ChangePasswordFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.dmscore.view.main.TBHVActivity;
import com.jalrolix.dmscore.view.sale.order.OrderListFragment;
import com.jalrolix.dmscore.view.sale.order.ProductPickerFragment;
import com.jalrolix.dmscore.view.sale.order.PaymentOrderBillingFragment;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.sale.statistic.ProgressDetailDayFragment;
import com.jalrolix.dmscore.view.sale.statistic.ReportCategoryFragment;
import com.jalrolix.dmscore.view.sale.statistic.ProductFocusReportFragment;
import com.jalrolix.dmscore.view.sale.statistic.GeneralStatisticsFragment;

/**
 * Shared handler obtained through getInstance. Its only field is that instance, so each call works
 * only on the ThreadState or ResponseEvent passed in.
 */
public class SaleActionHandler extends NavigationHandler {
    /**
     * Created lazily by getInstance. It is volatile, so a write made on one thread is visible to
     * reads on other threads.
     */
    static volatile SaleActionHandler instance;

    /**
     * Protected, so outside this package and its subclasses, getInstance is the only way to get a
     * handler.
     */
    protected SaleActionHandler() {
        super();
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls while the
     * field stays set.
     */
    public static SaleActionHandler getInstance() {
        if (instance == null) {
            instance = new SaleActionHandler();
        }
        return instance;
    }

    @Override
    public void onPrepare(final ThreadState state) {
        switch (state.requestCode) {
            case 32: {
                GlobalBaseActivity activity = (GlobalBaseActivity) state.listener;
                Bundle b = (Bundle) state.data;
                Intent intent = new Intent(activity, SupervisorActivity.class);
                // A null Bundle is skipped, so the activity starts with no extras instead of
                // failing.
                if (b != null) {
                    intent.putExtras(b);
                }
                activity.startActivity(intent);
            }
            break;
            case 106: {
                GlobalBaseActivity activity = (GlobalBaseActivity) state.listener;
                Bundle b = (Bundle) state.data;
                Intent intent = new Intent(activity, SalesPersonActivity.class);
                if (b != null) {
                    intent.putExtras(b);
                }
                activity.startActivity(intent);
            }
            break;
            case 192: {
                GlobalBaseActivity activity = (GlobalBaseActivity) state.listener;
                Bundle b = (Bundle) state.data;
                Intent intent = new Intent(activity, TBHVActivity.class);
                if (b != null) {
                    intent.putExtras(b);
                }
                activity.startActivity(intent);
            }
            break;

            default:
                break;
        }

    }

    @Override
    public void onResponse(final ResponseEvent event) {
        // Only code 200 is delivered to a screen; every other code goes straight to
        // handleResponse.
        if (event.getCode() == 200) {
            final ThreadState state = event.getState();
            final HttpMessage request = (HttpMessage) state.request;
            // With no listener, or with a request whose isEnabled is false, the event is not
            // delivered to a screen. Its pending flag is cleared first, and then handleResponse
            // takes it.
            if (state.listener == null
                    || (request != null
                    && !request.isEnabled())) {
                event.setPending(false);
                handleResponse(event);
                return;
            }
            // A listener that is neither a GlobalBaseActivity nor a BaseFragment receives nothing
            // from this branch.
            if (state.listener instanceof GlobalBaseActivity) {
                final GlobalBaseActivity baseActivity = (GlobalBaseActivity) state.listener;
                // Results are dropped while autoLocateEnabled is set. The flag is tested again
                // inside the Runnable because it can change before the UI thread runs it.
                if (baseActivity == null || baseActivity.autoLocateEnabled) return;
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
                // A fragment with no activity, or one marked isDestroyed, has no UI thread to post
                // to, so the result is dropped. The Runnable repeats the same test because the
                // fragment can be detached or destroyed before it runs.
                if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.isDestroyed) return;
                baseFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (baseFragment != null && baseFragment.getActivity() != null && !baseFragment.isDestroyed) {
                            baseFragment.handleResponseData(event);
                        }
                    }
                });
            }
        } else {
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
        // If the activity is null or finishing, nothing is dismissed or switched and the method
        // returns false.
        if (activity != null && !activity.isFinishing()) {
            //dismiss any dialog which belong to old activity
            DialogUtils.dismissDialogs(activity);

            // New screens go on the back stack by default. Cases that set this to false show their
            // screen without a back-stack entry.
            boolean needAddToBackStack = true;
            BaseFragment nextFragment = null;
            Bundle bundle = null;

            if (state.data instanceof Bundle) {
                bundle = (Bundle) state.data;
            }
            // The request code is written into the same Bundle the fragment receives, under the
            // key intentSwitchAction. If state.data is not a Bundle, bundle stays null and the
            // fragments are created with null.
            if (bundle != null) {
                bundle.putInt("intentSwitchAction", state.requestCode);
            }

            // pick the screen opened for the requested action
            switch (state.requestCode) {
                case 14:
                    nextFragment = OrderListFragment.newInstance(bundle);
                    break;
                case 34:
                    nextFragment = GeneralStatisticsFragment.newInstance(bundle);
                    break;
                case 35:
                    // For example, request code 35 builds a ProductPickerFragment and switches to
                    // it without a back-stack entry.
                    nextFragment = ProductPickerFragment.newInstance(bundle);
                    needAddToBackStack = false;
                    break;
                case 37:
                    nextFragment = PaymentOrderBillingFragment.newInstance(bundle);
                    needAddToBackStack = false;
                    break;
                case 39:
                    nextFragment = DisplayPromotionListFragment.newInstance(bundle);
                    break;
                case 41:
                    nextFragment = ProductListFragment.newInstance(bundle);
                    break;
                case 78:
                    nextFragment = PromotionListFragment.newInstance(bundle);
                    break;
                case 89:
                    nextFragment = SaleDisplayProgramFragment.newInstance(bundle);
                    needAddToBackStack = false;
                    break;
                case 92:
                    nextFragment = RouteFragment.newInstance(bundle);
                    break;
                case 103:
                    nextFragment = SaleRoadmapMonitorFragment.newInstance(bundle);
                    break;
                case 107:
                    nextFragment = CustomerLocationFragment.newInstance(bundle);
                    needAddToBackStack = false;
                    break;
                case 151:
                    nextFragment = FullImageFragment.newInstance(bundle);
                    needAddToBackStack = false;
                    break;

                case 266: {
                    nextFragment = ChangePasswordFragment.newInstance();
                    // open the password screen only once
                    Fragment oldFragment = activity.getFragmentManager().findFragmentByTag(nextFragment.getFragmentTag());
                    // If a fragment with this tag is already in the fragment manager, nextFragment
                    // is cleared. Nothing is switched and navigate returns false.
                    if (oldFragment != null) {
                        nextFragment = null;
                    }
                    needAddToBackStack = false;
                }
                break;

                case 268:
                    nextFragment = ProductFocusReportFragment.newInstance(bundle);
                    break;
                case 269:
                    nextFragment = NoteListFragment.newInstance(bundle);
                    break;
                case 301:
                    // This case ignores state.data and passes a new empty Bundle, so the fragment
                    // gets no intentSwitchAction value.
                    nextFragment = ProgressDetailDayFragment.newInstance(new Bundle());
                    break;
                case 319:
                    nextFragment = DocumentFragment.newInstance(bundle);
                    break;
                case 356:
                    nextFragment = SalesStatisticsVanFragment.newInstance(bundle);
                    break;
                case 450:
                    nextFragment = ReportCategoryFragment.newInstance(bundle);
                    break;
                // Codes 450 and 451 both open ReportCategoryFragment. The two differ only in the
                // intentSwitchAction value stored in the Bundle.
                case 451:
                    nextFragment = ReportCategoryFragment.newInstance(bundle);
                    break;

                // Unknown codes leave nextFragment null, so nothing is shown and false is
                // returned.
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
        // Async states run SaleSyncRequest.dispatch on an AsyncTask background thread, recording
        // startTime just before the call. Synchronous states call it on the current thread and
        // leave startTime unchanged.
        if (state.async) {
            AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    state.startTime = SystemClock.elapsedRealtime();
                    SaleSyncRequest.getInstance().dispatch(SaleActionHandler.this,
                            state);
                    // After dispatch returns, the host activity is found the same way navigate
                    // finds it. Here it is cast to GlobalBaseActivity, so a listener that is
                    // another kind of Activity throws.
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
            SaleSyncRequest.getInstance().dispatch(this, state);
        }
    }
}
