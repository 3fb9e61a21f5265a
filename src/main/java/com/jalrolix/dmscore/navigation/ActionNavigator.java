/*
 * Routes request codes to screens and sends request results back to the screen that asked for
 * them. navigate maps a ThreadState's requestCode to a BaseFragment built from the state's Bundle
 * or ArgumentData payload. It hands that fragment to the inherited switchFragment and chooses per
 * code whether the back stack is cleared first. dispatch passes a state to DmsRequestHandler, on
 * an AsyncTask when state.async is set, and in that case registers the state's request as pending
 * on the host activity. onResponse delivers code 200 results to the listener on its UI thread and
 * sends every other code to the inherited handleResponse.
 */
package com.jalrolix.dmscore.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import com.jalrolix.dmscore.album.AlbumDetailFragment;
import com.jalrolix.dmscore.album.AlbumProgramFragment;
import com.jalrolix.dmscore.album.ClaimDetailFragment;
import com.jalrolix.dmscore.album.ClaimReportFragment;
import com.jalrolix.dmscore.album.ImageListFragment;
import com.jalrolix.dmscore.album.ImageSearchFragment;
import com.jalrolix.dmscore.customer.create.InactiveCustomerListView;
import com.jalrolix.dmscore.customer.create.NewCustomerFragment;
import com.jalrolix.dmscore.customer.create.NewCustomerListView;
import com.jalrolix.dmscore.customerdebit.ContractFragment;
import com.jalrolix.dmscore.customerdebit.CustomerDebtDetailFragment;
import com.jalrolix.dmscore.customerdebit.DebitPaymentFragment;
import com.jalrolix.dmscore.customerdebit.DebitRefuseFragment;
import com.jalrolix.dmscore.customerdebit.InvoiceFragment;
import com.jalrolix.dmscore.customerinfo.CustomerInfoView;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.customerinfo.FeedbackFragment;
import com.jalrolix.dmscore.customerinfo.PostFeedbackFragment;
import com.jalrolix.dmscore.customerinfo.ProgressDetailCustomerFragment;
import com.jalrolix.dmscore.dashboard.nvbh.NvbhDashboardFragment;
import com.jalrolix.dmscore.document.ui.DisplayPromotionListFragment;
import com.jalrolix.dmscore.document.ui.DocumentFragment;
import com.jalrolix.dmscore.document.ui.PromotionListFragment;
import com.jalrolix.dmscore.document.ui.ShowroomReviewFragment;
import com.jalrolix.dmscore.product.introduce.ProductListFragment;
import com.jalrolix.dmscore.choose.dialog.ChartReportFragment;
import com.jalrolix.dmscore.choose.dialog.DynamicReportFragment;
import com.jalrolix.dmscore.choose.dialog.KpiListFragment;
import com.jalrolix.dmscore.feedback.SupervisorFollowProblemFragment;
import com.jalrolix.dmscore.sale.statistic.view.SaleStatisticsAccumulateDayFragment;
import com.jalrolix.dmscore.sale.statistic.view.SalesStatisticsPreFragment;
import com.jalrolix.dmscore.sale.statistic.view.SalesStatisticsVanFragment;
import com.jalrolix.dmscore.stocklock.LockDateFragment;
import com.jalrolix.dmscore.survey.SurveyFragment;
import com.jalrolix.dmscore.vansale.stock.VanSaleStockFragment;
import com.jalrolix.dmscore.keyshop.report.KeyShopListFragment;
import com.jalrolix.dmscore.keyshop.report.KeyShopReportFragment;
import com.jalrolix.dmscore.choose.dialog.ChooseParametersFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.handler.DmsRequestHandler;
import com.jalrolix.dmscore.http.request.Request;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.sale.order.CreateCustomerFeedbackFragment;
import com.jalrolix.dmscore.view.sale.order.OrderListFragment;
import com.jalrolix.dmscore.view.sale.order.ProductIntroFragment;
import com.jalrolix.dmscore.view.sale.order.RemainProductBeforeFragment;
import com.jalrolix.dmscore.view.sale.order.RemainProductFragment;
import com.jalrolix.dmscore.view.sale.order.SaleOrderFragment;
import com.jalrolix.dmscore.view.sale.order.SalePurchaseHistoryFragment;
import com.jalrolix.dmscore.view.sale.order.TakeEquipmentPhotoFragment;
import com.jalrolix.dmscore.view.sale.order.VoteDisplayPresentProductView;
import com.jalrolix.dmscore.view.sale.order.VoteKeyShopFragment;
import com.jalrolix.dmscore.view.sale.statistic.CustomerNotPsdsInMonthFragment;
import com.jalrolix.dmscore.view.sale.statistic.GeneralStatisticsFragment;
import com.jalrolix.dmscore.view.sale.statistic.KpiSaleReportFragment;
import com.jalrolix.dmscore.view.sale.statistic.NoteListFragment;
import com.jalrolix.dmscore.view.sale.statistic.ProductFocusReportFragment;
import com.jalrolix.dmscore.view.sale.statistic.ProgressDetailDayFragment;
import com.jalrolix.dmscore.view.sale.statistic.ReportCustomerSaleFragment;
import com.jalrolix.dmscore.view.sale.statistic.ReportNvbhAsoFragment;
import com.jalrolix.dmscore.view.sale.statistic.StaffSaleDetailFragment;

public class ActionNavigator extends NavigationHandler {
    /**
     * The one shared navigator, created lazily by getInstance and reused on every later call.
     */
    volatile static ActionNavigator instance;

    /**
     * Protected, so code outside this package and its subclasses obtains the navigator through
     * getInstance.
     */
    protected ActionNavigator() {
    }

    public static ActionNavigator getInstance() {
        if (instance == null) {
            instance = new ActionNavigator();
        }
        return instance;
    }

    /**
     * Only a 200 response that has a listener is delivered as a success. The listener's type picks
     * the callback: a GlobalBaseActivity gets handleActionResult, a BaseFragment gets
     * handleResponseData, and a listener of any other type gets nothing. A 200 response without a
     * listener, and any other response code, go through handleResponse, the shared error and
     * logging path.
     */
    @Override
    public void onResponse(ResponseEvent event) {
        if (event.getResponseCode() == 200) {
            Object listener = event.getThreadState().listener;

            if (listener != null) {
                if (listener instanceof GlobalBaseActivity) {
                    final GlobalBaseActivity host = (GlobalBaseActivity) listener;
                    // An activity with autoLocateEnabled set drops the result. The flag is checked
                    // again inside the runnable because it can change between posting and running.
                    if (host == null || host.autoLocateEnabled) {
                        return;
                    }
                    // Delivery is posted to the activity's UI thread, where the host may touch its
                    // views.
                    host.runOnUiThread(() -> {
                        if (host != null && !host.autoLocateEnabled) {
                            host.handleActionResult(event);
                        }
                    });
                } else if (listener instanceof BaseFragment) {
                    final BaseFragment host = (BaseFragment) listener;
                    // A fragment that has been destroyed or has no activity cannot take the
                    // result. The same checks are repeated inside the runnable, since the fragment
                    // can be destroyed or detached before the runnable runs.
                    if (host == null || host.getActivity() == null || host.isDestroyed)
                        return;
                    host.getActivity().runOnUiThread(
                            () -> {
                                if (host != null && host.getActivity() != null && !host.isDestroyed) {
                                    host.handleResponseData(event);
                                }
                            });
                }
            } else {
                // With no listener, the success has nowhere to go, so the event is marked not
                // handled and sent down the common response path instead.
                event.setHandled(false);
                handleResponse(event);
            }

        } else {
            handleResponse(event);
        }
    }

    /**
     * Returns true only when a fragment was built for the code and switchFragment reports it
     * committed. A null or finishing activity, or an unknown request code, returns false without
     * changing the screen. The activity comes from the listener itself or from the listener
     * fragment's getActivity.
     */
    @Override
    public boolean navigate(ThreadState state) {
        Activity activity = null;
        BaseFragment fragment = null;
        boolean res = false;
        Object listener = state.listener;
        if (listener instanceof Activity) {
            activity = (Activity) state.listener;
        } else if (listener instanceof Fragment) {
            activity = ((Fragment) listener).getActivity();
        }
        if (activity != null && !activity.isFinishing()) {
        	DialogUtils.prepare(activity);
            // needReset defaults to true, so any code that does not override it clears the back
            // stack before showing its screen. Codes that set it false stack the new screen on top
            // of the current ones.
            boolean needReset = true;
            Bundle args = null;
            // Only a Bundle in state.data is used as arguments. Null or any other type leaves args
            // null, and the factory methods below then receive null.
            if (state.data instanceof Bundle) {
                args = (Bundle) state.data;
            }
            if (args != null) {
                // The request code is written into the same Bundle object that is then passed to
                // the fragment's newInstance, under the key intentSwitchAction.
                args.putInt("intentSwitchAction", state.requestCode);
            }

            // the floating views are hidden on every screen except the ones listed here
            int action = state.requestCode;
            // Example: code 44 (SaleOrderFragment) leaves both floating views as they are, while
            // code 11 hides them. The floating layout is hidden only when the floating view exists
            // and is already GONE.
            if (action != 628 && action != 73 && action != 44 && action != 600
                    && action != 485 && action != 665 && action != 629) {
                // Both views are read through static accessors of GlobalBaseActivity and
                // null-checked, since either may be absent.
                if (GlobalBaseActivity.getFloatingView() != null) {
                    GlobalBaseActivity.getFloatingView().setVisibility(View.GONE);
                }
                if (GlobalBaseActivity.getFloatingLayout() != null && GlobalBaseActivity.getFloatingView() != null
                        && GlobalBaseActivity.getFloatingView().getVisibility() == View.GONE) {
                    GlobalBaseActivity.getFloatingLayout().setVisibility(View.GONE);
                }
            }

            // Each case picks a fragment factory. Most take args, but 480, 354 and 358 cast
            // state.payload to ArgumentData, so their callers must put an ArgumentData (or null)
            // in payload; any other type makes the cast throw a ClassCastException.
            switch (state.requestCode) {
                case 11:
                    fragment = CustomerListFragment.newInstance(args);
                    break;
                case 14: {
                    fragment = OrderListFragment.newInstance(args);
                    break;
                }
                case 152:
                    fragment = AlbumProgramFragment.newInstance(args);
                    needReset = false;
                    break;
                case 148:
                    fragment = ClaimDetailFragment.newInstance(args);
                    needReset = false;
                    break;
                case 145:
                    fragment = ImageListFragment.newInstance(args);
                    break;
                case 304:
                    fragment = ImageSearchFragment.newInstance(args);
                    break;
                case 294:
                    fragment = AlbumDetailFragment.newInstance(args);
                    needReset = false;
                    break;
                case 38:
                    fragment = CustomerInfoView.newInstance(args);
                    needReset = false;
                    break;
                case 42:
                    fragment = FeedbackFragment.newInstance(args);
                    needReset = false;
                    break;
                case 39:
                    fragment = DisplayPromotionListFragment.newInstance(args);
                    break;
                case 48:
                    fragment = ShowroomReviewFragment.newInstance(args);
                    break;
                case 92:
                    // Two different RouteFragment classes are reachable. Code 92 opens the
                    // customerinfo one and clears the back stack; code 675 opens the document.ui
                    // one and keeps the stack.
                    fragment = com.jalrolix.dmscore.customerinfo.RouteFragment.newInstance(args);
                    break;
                case 675:
                    fragment = com.jalrolix.dmscore.document.ui.RouteFragment.newInstance(args);
                    needReset = false;
                    break;
                case 41:
                    fragment = ProductListFragment.newInstance(args);
                    break;
                case 78:
                    fragment = PromotionListFragment.newInstance(args);
                    break;
                case 73:
                    fragment = RemainProductFragment.newInstance(args);
                    needReset = false;
                    break;
                case 63:
                    fragment = VoteDisplayPresentProductView.newInstance(args);
                    needReset = false;
                    break;
                case 108:
                    fragment = ProductIntroFragment.newInstance(args);
                    needReset = false;
                    break;
                case 416:
                    fragment = DynamicReportFragment.newInstance(args);
                    needReset = false;
                    break;
                case 417:
                    fragment = ChartReportFragment.newInstance(args);
                    needReset = false;
                    break;
                case 422:
                    fragment = KpiListFragment.newInstance(args);
                    break;
                case 420: {
                    fragment = ChooseParametersFragment.newInstance(args);
                    needReset = false;
                    break;
                }
                case 480:
                    fragment = CustomerDebtDetailFragment
                            .newInstance((ArgumentData) state.payload);
                    needReset = false;
                    break;
                case 297:
                    fragment = InvoiceFragment.newInstance(args);
                    needReset = false;
                    break;
                case 275:
                    fragment = ContractFragment.newInstance(args);
                    break;
                case 354:
                    fragment = DebitPaymentFragment.newInstance((ArgumentData) state.payload);
                    needReset = false;
                    break;
                case 358:
                    fragment = DebitRefuseFragment.newInstance((ArgumentData) state.payload);
                    needReset = false;
                    break;
                case 268:
                    fragment = ProductFocusReportFragment.newInstance(args);
                    break;
                case 34:
                    fragment = GeneralStatisticsFragment.newInstance(args);
                    break;
                case 490:
                    fragment = KeyShopListFragment.newInstance(args);
                    break;
                case 501:
                    fragment = KpiSaleReportFragment.newInstance(args);
                    break;
                case 302:
                    fragment = ProgressDetailCustomerFragment.newInstance(args);
                    needReset = false;
                    break;
                case 301:
                    fragment = ProgressDetailDayFragment.newInstance(args);
                    break;
                case 319:
                    fragment = DocumentFragment.newInstance(args);
                    break;
                case 493:
                    fragment = KeyShopReportFragment.newInstance(args);
                    break;
                case 200:
                    fragment = SupervisorFollowProblemFragment.newInstance(args);
                    break;
                case 56:
                    fragment = NoteListFragment.newInstance(args);
                    break;
                case 592:
                    fragment = ReportCustomerSaleFragment.newInstance(args);
                    break;
                case 596:
                    fragment = ReportNvbhAsoFragment.newInstance(args);
                    break;
                // Codes 56 and 269 both open NoteListFragment. When args is present, the only
                // difference is the intentSwitchAction value stored in the Bundle.
                case 269:
                    fragment = NoteListFragment.newInstance(args);
                    break;
                case 351:
                    fragment = LockDateFragment.newInstance(args);
                    break;

                case 247:
                    fragment = SaleStatisticsAccumulateDayFragment.newInstance(args);
                    break;
                case 240:
                    fragment = SalesStatisticsPreFragment.newInstance(args);
                    break;
                case 356:
                    fragment = SalesStatisticsVanFragment.newInstance(args);
                    break;

                case 313:
                    fragment = StaffSaleDetailFragment.newInstance(args);
                    needReset = false;
                    break;
                case 158:
                    fragment = CustomerNotPsdsInMonthFragment.newInstance(args);
                    needReset = false;
                    break;
                case 671:
                    fragment = VanSaleStockFragment.newInstance(args);
                    break;
                case 706:
                    fragment = NvbhDashboardFragment.newInstance(args);
                    break;

                case 628:
                    fragment = SalePurchaseHistoryFragment.newInstance(args);
                    needReset = false;
                    break;
                case 44:
                    fragment = SaleOrderFragment.newInstance(args);
                    needReset = false;
                    break;
                case 629:
                    fragment = CreateCustomerFeedbackFragment.newInstance(args);
                    needReset = false;
                    break;
                case 272:
                    fragment = PostFeedbackFragment.newInstance(args);
                    needReset = false;
                    break;
                case 485:
                    fragment = VoteKeyShopFragment.newInstance(args);
                    needReset = false;
                    break;
                case 600:
                    fragment = TakeEquipmentPhotoFragment.newInstance(args);
                    needReset = false;
                    break;
                case 665:
                    fragment = SurveyFragment.newInstance(args);
                    needReset = false;
                    break;
                case 655:
                    fragment = ClaimReportFragment.newInstance(args);
                    needReset = false;
                    break;
                case 682:
                    fragment = RemainProductBeforeFragment.newInstance(args);
                    needReset = false;
                    break;
                case 638:
                    fragment = InactiveCustomerListView.newInstance(args);
                    needReset = false;
                    break;
                case 424:
                    fragment = NewCustomerFragment.newInstance(args);
                    needReset = false;
                    break;
                case 425:
                    fragment = NewCustomerListView.newInstance(args);
                    // 425 sets needReset to true explicitly, which is the same as the default.
                    needReset = true;
                    break;
                // Unknown codes leave fragment null, so nothing is switched and navigate returns
                // false.
                default:
                    needReset = false;
                    break;

            }

            // needReset is passed through, so switchFragment clears the back stack before the
            // replace when it is true.
            if (fragment != null) {
                res = switchFragment(activity, fragment, needReset);
            }
        }
        return res;
    }

    /**
     * Hands the state to DmsRequestHandler together with this navigator. When state.async is set,
     * the work runs in an AsyncTask: it stamps startTime with elapsedRealtime just before the
     * call, then registers state.request with state.pending on the host activity. The synchronous
     * branch does neither the timestamp nor the pending registration.
     */
    @Override
    public void dispatch(final ThreadState state) {
        if (state.async) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    state.startTime = SystemClock.elapsedRealtime();
                    DmsRequestHandler.getInstance().dispatch(ActionNavigator.this, state);
                    Object object = state.listener;
                    GlobalBaseActivity globalBaseActivity = null;
                    // The listener, or the listener fragment's activity, is treated as a
                    // GlobalBaseActivity. A listener that is neither an Activity nor a Fragment
                    // leaves it null, and nothing is registered.
                    if (object instanceof Activity) {
                        globalBaseActivity = (GlobalBaseActivity) object;
                    } else if (object instanceof Fragment) {
                        globalBaseActivity = (GlobalBaseActivity) ((Fragment) object)
                                .getActivity();
                    }
                    // state.request is read after the dispatch call returns, so the request
                    // registered is whatever the state holds at that point.
                    Request request = state.request;
                    if (request != null && globalBaseActivity != null) {
                        globalBaseActivity.addPendingAction(request, state.pending);
                    }
                    return null;
                }

            }.execute();
        } else {
            DmsRequestHandler.getInstance().dispatch(this, state);
        }

    }

    /**
     * No preparation work is done by this navigator.
     */
    @Override
    public void onPrepare(ThreadState state) {
    }
}
