/*
 * Maps request codes to fragment screens and relays network responses to the screens that asked
 * for them. dispatch sends a ThreadState to RequestController, passing this navigator along,
 * either synchronously or from an AsyncTask that then records the request as pending on the
 * listener's GlobalBaseActivity. navigate finds the activity that hosts the listener and dismisses
 * its dialogs. It then tags the Bundle with the request code and builds the fragment chosen by
 * that code. The fragment goes to the inherited switchFragment with a back-stack flag. onResponse
 * posts 200 responses to the listener on the UI thread and routes everything else to
 * handleResponse.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

import com.jalrolix.dmscore.feature.sale.screen.SaleDisplayProgramFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.RequestController;
import com.jalrolix.dmscore.http.request.HttpMessage;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.choose.dialog.KpiListFragment;
import com.jalrolix.dmscore.customersale.CustomerListFragment;
import com.jalrolix.dmscore.customersale.CustomerPositionFragment;
import com.jalrolix.dmscore.customersale.CustomerSaleListFragment;
import com.jalrolix.dmscore.customersale.SupervisorNewCustomerFragment;
import com.jalrolix.dmscore.document.OfficeDocumentFragment;
import com.jalrolix.dmscore.document.ui.RouteFragment;
import com.jalrolix.dmscore.feedback.PostFeedbackFragment;
import com.jalrolix.dmscore.feedback.SupervisorFollowProblemFragment;
import com.jalrolix.dmscore.gsbh.dashboard.DashboardFragment;
import com.jalrolix.dmscore.inventory.device.ApproveLostReportFragment;
import com.jalrolix.dmscore.inventory.device.CreateEquipLostRecordFragment;
import com.jalrolix.dmscore.inventory.device.CustomerInventoryListFragment;
import com.jalrolix.dmscore.inventory.device.DeliveryContractDetailView;
import com.jalrolix.dmscore.inventory.device.DeliveryContractFragment;
import com.jalrolix.dmscore.inventory.device.InventoryDeviceView2;
import com.jalrolix.dmscore.inventory.device.LostEquipmentCustomerFragment;
import com.jalrolix.dmscore.inventory.device.ReportLostDeviceFragment;
import com.jalrolix.dmscore.inventory.device.ReportLostInforFragment;
import com.jalrolix.dmscore.album.FullImageFragment;
import com.jalrolix.dmscore.album2.ImageSearchFragment;
import com.jalrolix.dmscore.album2.ProgramAlbumFragment;
import com.jalrolix.dmscore.album2.SupervisorAlbumFragment;
import com.jalrolix.dmscore.album2.SupervisorImageListFragment;
import com.jalrolix.dmscore.album2.UserAlbumFragment;
import com.jalrolix.dmscore.keyshop.report.KeyShopListFragment;
import com.jalrolix.dmscore.keyshop.report.KeyShopReportFragment;
import com.jalrolix.dmscore.keyshop.report.ReportKeyShopFragment;
import com.jalrolix.dmscore.monitor.SaleRoadmapMonitorFragment;
import com.jalrolix.dmscore.monitor.SaleRouteMapFragment;
import com.jalrolix.dmscore.monitor.StaffInfoFragment;
import com.jalrolix.dmscore.monitor.StaffPositionFragment;
import com.jalrolix.dmscore.monitor.SupervisorAttendanceFragment;
import com.jalrolix.dmscore.product.introduce.DisplayPromotionListFragment;
import com.jalrolix.dmscore.product.introduce.ProductIntroduceFragment;
import com.jalrolix.dmscore.product.introduce.ProductListFragment;
import com.jalrolix.dmscore.product.introduce.PromotionListFragment;
import com.jalrolix.dmscore.report.progress.AccSaleProgressReportFragment;
import com.jalrolix.dmscore.report.progress.AsoReportFragment;
import com.jalrolix.dmscore.report.progress.CustomerNotPsdsFragment;
import com.jalrolix.dmscore.report.progress.CustomerProgressDetailFragment;
import com.jalrolix.dmscore.report.progress.KpiSupervisorReportFragment;
import com.jalrolix.dmscore.report.progress.ProgressDateReportFragment;
import com.jalrolix.dmscore.report.progress.ProgressDetailFragment;
import com.jalrolix.dmscore.report.progress.ProgressDisplayStaffFragment;
import com.jalrolix.dmscore.report.progress.ProgressReportSalesFocusFragment;
import com.jalrolix.dmscore.report.progress.ProgressSaleDetailFragment;
import com.jalrolix.dmscore.report.progress.ShopProgressReportFragment;
import com.jalrolix.dmscore.report.progress.StaffSaleReportFragment;
import com.jalrolix.dmscore.report.progress.StaffSaleReportFragment2;
import com.jalrolix.dmscore.report.progress.SupervisorProgressStaffFragment;
import com.jalrolix.dmscore.report.progress.VisitCustomerOnPlanFragment;
import com.jalrolix.dmscore.sale.statistic.view.SaleStatisticsAccumulateDayFragment;
import com.jalrolix.dmscore.staff.trainreport.EvaluateStaffEndDateFragment;
import com.jalrolix.dmscore.staff.trainreport.StaffEvaluateFragment;
import com.jalrolix.dmscore.staff.trainreport.StaffTrainResultFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainPlanResultFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingRateFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingResultListFragment;
import com.jalrolix.dmscore.staff.trainreport.TrainingReviewFragment;
import com.jalrolix.dmscore.supervisor.equipment.CabinetStaffFragment;
import com.jalrolix.dmscore.supervisor.equipment.EquipmentFragment;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.order.OrderListFragment;
import com.jalrolix.dmscore.view.sale.order.OrderPromotionFragment;
import com.jalrolix.dmscore.view.sale.order.PhotoInventoryFragment;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.sale.statistic.ProductFocusReportFragment;
import com.jalrolix.dmscore.view.sale.statistic.ReportCategoryFragment;
import com.jalrolix.dmscore.view.sale.statistic.ReportNvbhAsoFragment;
import com.jalrolix.dmscore.view.tbhv.FollowProblemFragment;

/**
 * The constructor is protected, so callers reach the shared object through getInstance rather than
 * building their own.
 */
public class ScreenNavigator extends NavigationHandler {
    protected ScreenNavigator() {
    }

    /**
     * Holds the single instance, created lazily by the first getInstance call and reused by every
     * later one.
     */
    volatile static ScreenNavigator instance;

    public static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator();
        }
        return instance;
    }

    @Override
    public void onResponse(final ResponseEvent event) {
        // Only code 200 is delivered to a listener; every other code goes straight to the
        // inherited handleResponse, unmarked.
        if (event.getCode() == 200) {
            final ThreadState state = event.getState();
            final HttpMessage request = state.request;
            final Object target = state.listener;
            // A null request counts as enabled. A null listener or a request whose isEnabled is
            // false means nobody should receive the data, so setConsumed(false) marks it before
            // handleResponse takes over.
            if (target != null && (request == null || request.isEnabled())) {
                // Listeners that are neither GlobalBaseActivity nor BaseFragment fall through both
                // branches: the event is neither delivered nor handed to handleResponse.
                if (target instanceof GlobalBaseActivity) {
                    final GlobalBaseActivity baseActivity = (GlobalBaseActivity) target;
                    // Activities with autoLocateEnabled set are skipped silently, again without
                    // calling handleResponse.
                    if (baseActivity == null || baseActivity.autoLocateEnabled)
                        return;
                    // handleActionResult must run on the UI thread because responses can arrive on
                    // another thread. The flag is tested again inside the Runnable because it can
                    // change between posting and running.
                    baseActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (baseActivity != null && !baseActivity.autoLocateEnabled) {
                                baseActivity.handleActionResult(event);
                            }
                        }
                    });

                } else if (target instanceof BaseFragment) {
                    final BaseFragment baseFragment = (BaseFragment) target;
                    // Fragments detached from their activity or marked isDestroyed are dropped;
                    // getActivity is also needed to reach runOnUiThread.
                    if (baseFragment == null || baseFragment.getActivity() == null || baseFragment.isDestroyed)
                        return;
                    baseFragment.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Re-checked on the UI thread because the fragment may have been
                            // detached or destroyed while the Runnable waited in the queue.
                            if (baseFragment != null && baseFragment.getActivity() != null && !baseFragment.isDestroyed) {
                                baseFragment.handleResponseData(event);
                            }
                        }
                    });
                }

            } else {
                event.setConsumed(false);
                handleResponse(event);
            }
        } else {
            handleResponse(event);
        }
    }

    @Override
    public void onPrepare(ThreadState msg) {
        // The switch has only a default branch, so onPrepare does nothing for any request code.
        int action = msg.requestCode;
        switch (action) {
            default:
                break;
        }
    }

    @Override
    public boolean navigate(ThreadState msg) {
        // The host is the listener itself when it is an Activity, or the activity of a Fragment
        // listener; any other listener type leaves it null.
        Activity activity = null;
        Object target = msg.listener;
        if (target instanceof Activity) {
            activity = (Activity) target;
        } else if (target instanceof Fragment) {
            activity = ((Fragment) target).getActivity();
        }

        // No host (for example a detached fragment) or a finishing host means there is nothing to
        // switch into, so false returns before any dialog is touched.
        if (activity == null || activity.isFinishing())
            return false;
        // Open dialogs are dismissed before the screen is chosen, so this happens even when the
        // code later matches no screen.
        DialogUtils.dismissDialogs(activity);

        Bundle data = null;
        Object extras = msg.data;
        // Only a Bundle payload is forwarded; any other msg.data leaves data null, and every
        // factory below then receives null.
        if (extras instanceof Bundle)
            data = (Bundle) extras;

        // Starts true; only cases that set it false, and the default branch, change it before
        // switchFragment reads it.
        boolean addToBackStack = true;
        if (data != null) {
            // Stores the request code under "intentSwitchAction" so a screen reached by several
            // codes can tell which one opened it. For example, codes 125 and 335 both build
            // CustomerProgressDetailFragment, and its Bundle then carries 125 or 335. With a null
            // Bundle the code is not recorded.
            data.putInt("intentSwitchAction", msg.requestCode);
        }
        BaseFragment f = null;

        // Pick the screen for the requested action
        int action = msg.requestCode;
        switch (action) {
            // Every case builds its screen from the same Bundle. Cases that also set
            // addToBackStack to false pass false to switchFragment, and the rest pass true: code
            // 14 gives OrderListFragment with true, code 89 gives SaleDisplayProgramFragment with
            // false.
            case 14:
                f = OrderListFragment.newInstance(data);
                break;
            case 39:
                f = DisplayPromotionListFragment.newInstance(data);
                break;
            case 41:
                f = ProductListFragment.newInstance(data);
                break;
            case 56:
                f = NoteListFragment.newInstance(data);
                break;
            case 61:
                f = PromotionListFragment.newInstance(data);
                break;
            // Codes 61 and 78 build the same PromotionListFragment with the same flag; only the
            // stored intentSwitchAction differs.
            case 78:
                f = PromotionListFragment.newInstance(data);
                break;
            case 89:
                f = SaleDisplayProgramFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 103:
                f = SaleRoadmapMonitorFragment.newInstance(data);
                break;
            case 108:
                f = ProductIntroduceFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 111:
                f = AccSaleProgressReportFragment.newInstance(data);
                break;
            case 118:
                f = CustomerNotPsdsFragment.newInstance(data);
                break;
            case 119:
                f = ShopProgressReportFragment.newInstance(data);
                break;
            case 120:
                f = ProgressDateReportFragment.newInstance(data);
                break;
            case 123:
                f = ProgressReportSalesFocusFragment.newInstance(data);
                break;
            case 124:
                f = SupervisorProgressStaffFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 125:
                f = CustomerProgressDetailFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 127:
                f = SaleRouteMapFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 136:
                f = CabinetStaffFragment.newInstance(data);
                break;
            case 138:
                f = EquipmentFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 140:
                f = StaffInfoFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 143:
                f = TrainingResultListFragment.newInstance(data);
                break;
            case 144:
                // Switching happens after the switch statement ends, so a case only picks f and
                // the flag and never touches the activity itself.
                f = StaffTrainResultFragment.newInstance(data);
                break;
            case 146:
                f = TrainPlanResultFragment.newInstance(data);
                break;
            case 148:
                f = SupervisorAlbumFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 151:
                f = FullImageFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 152:
                f = UserAlbumFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 155:
                f = SupervisorFollowProblemFragment.newInstance(data);
                break;
            case 157:
                f = TrainingReviewFragment.newInstance(data);
                addToBackStack = false;
                break;
            // EvaluateStaffEndDateFragment is reached here with the flag left true, and through
            // code 646 with it set false, so the same screen can be switched to either way.
            case 181:
                f = StaffPositionFragment.newInstance(data);
                break;
            case 196:
                f = CustomerSaleListFragment.newInstance(data);
                break;
            case 200:
                f = FollowProblemFragment.newInstance(data);
                break;
            case 203:
                f = CustomerPositionFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 247:
                f = SaleStatisticsAccumulateDayFragment.newInstance(data);
                break;
            case 256:
                break;
            case 268:
                f = ProductFocusReportFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 274:
                f = ProgressDetailFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 283:
                // Built through getInstance rather than newInstance, still from the shared Bundle
                // and with the flag set false.
                f = PostFeedbackFragment.getInstance(data);
                addToBackStack = false;
                break;
            case 293:
                f = SupervisorImageListFragment.newInstance(data);
                break;
            case 294:
                f = ProgramAlbumFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 301:
                f = ProgressDisplayStaffFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 306:
                f = ImageSearchFragment.newInstance(data);
                break;
            case 317:
                f = StaffSaleReportFragment2.newInstance(data);
                break;
            case 319:
                f = OfficeDocumentFragment.newInstance(data);
                break;
            case 335:
                f = CustomerProgressDetailFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 344:
                f = CustomerListFragment.newInstance(data);
                break;
            case 389:
                f = EvaluateStaffEndDateFragment.newInstance(data);
                break;
            case 390:
                f = ReportLostDeviceFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 393:
                f = ReportLostInforFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 395:
                f = InventoryDeviceView2.newInstance(data);
                addToBackStack = false;
                break;
            case 404:
                f = LostEquipmentCustomerFragment.newInstance(data);
                break;
            case 422:
                f = KpiListFragment.newInstance(data);
                break;
            case 450:
                f = ReportCategoryFragment.newInstance(data);
                break;
            case 458:
                f = StaffSaleReportFragment.newInstance(data);
                break;
            case 463:
                f = OrderPromotionFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 465:
                f = VisitCustomerOnPlanFragment.newInstance(data);
                break;
            case 468:
                f = SupervisorAttendanceFragment.newInstance(data);
                break;
            case 478:
                // Same StaffPositionFragment as code 181, but 181 keeps the default true flag
                // while 478 passes false.
                f = StaffPositionFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 490:
                f = KeyShopListFragment.newInstance(data);
                break;
            case 493:
                f = ReportKeyShopFragment.newInstance(data);
                break;
            case 495:
                f = KeyShopReportFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 503:
                f = KpiSupervisorReportFragment.newInstance(data);
                break;
            case 596:
                f = ReportNvbhAsoFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 598:
                f = AsoReportFragment.newInstance(data);
                break;
            case 604:
                f = CustomerInventoryListFragment.newInstance(data);
                break;
            case 607:
                f = PhotoInventoryFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 609:
                f = SupervisorNewCustomerFragment.newInstance(data);
                break;
            case 614:
                f = ApproveLostReportFragment.newInstance(data);
                break;
            case 615:
                f = DeliveryContractFragment.newInstance(data);
                break;
            case 617:
                f = DeliveryContractDetailView.newInstance(data);
                addToBackStack = false;
                break;
            case 623:
                f = CreateEquipLostRecordFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 644:
                f = TrainingRateFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 645:
                f = StaffEvaluateFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 646:
                f = EvaluateStaffEndDateFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 675:
                f = RouteFragment.newInstance(data);
                addToBackStack = false;
                break;
            case 706:
                f = DashboardFragment.newInstance(data);
                break;
            default:
                // Codes not listed, and code 256, leave f null, so navigate returns false after
                // the dialogs were already dismissed and the Bundle tagged.
                addToBackStack = false;
                break;
        }

        // The result comes from switchFragment only when a screen was built; a null f from any
        // branch ends in false.
        if (f != null)
            return switchFragment(activity, f, addToBackStack);
        return false;
    }

    @Override
    public void dispatch(final ThreadState msg) {
        // With async set, the dispatch runs on an AsyncTask worker thread so the caller returns at
        // once. Otherwise it runs on the caller's thread, and no pending action is recorded.
        if (msg.async) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Dispatch comes first; the pending action is registered only after
                    // RequestController.dispatch returns on the worker thread.
                    RequestController.getInstance().dispatch(ScreenNavigator.this, msg);
                    Object target = msg.listener;
                    GlobalBaseActivity activity = null;
                    // Finds the host activity the same way navigate does, but casts it to
                    // GlobalBaseActivity because addPendingAction is called on that type.
                    if(target instanceof Activity) {
                        activity = (GlobalBaseActivity) target;
                    } else if(target instanceof Fragment) {
                        activity = (GlobalBaseActivity) ((Fragment) target).getActivity();
                    }
                    final Request request = msg.request;
                    // Registration needs both a request and a host; a Fragment listener whose
                    // getActivity returns null is skipped, and msg.pending is passed unchanged.
                    if (request != null && activity != null) {
                        activity.addPendingAction(request, msg.pending);
                    }
                    return null;
                }
            }.execute();
        } else {
            RequestController.getInstance().dispatch(ScreenNavigator.this, msg);
        }
    }
}
