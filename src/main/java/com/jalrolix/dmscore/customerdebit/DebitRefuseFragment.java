/*
 * Lists the refused payments of one customer debit and lets the user delete one. onCreateView
 * builds the table and sends request 359, whose response stores paymentInfo and rebuilds the rows.
 * A row's delete action (360) opens a confirm dialog that carries the item; the agree answer
 * reverses that payment in paymentInfo and in the item, then sends both as request 361, whose
 * response reloads with 359. The menu labels open the payment and detail screens, and broadcast
 * 169 reloads while the fragment is visible.
 */
package com.jalrolix.dmscore.customerdebit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.DebitDetailTemp;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.model.report.DebitPaymentData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class DebitRefuseFragment extends BaseFragment implements RowListener {
    /**
     * Debit and customer passed in through newInstance; payload of the navigation requests and
     * source of the title.
     */
    ArgumentData debitDto;
    /**
     * Null until the first 359 response; refreshRefuseRows checks for that, and the agree branch
     * changes its totals before the delete is sent.
     */
    private DebitPaymentData paymentInfo;
    DMSTableView refuseTable;
    private TextView refuseMenu, paymentMenu, detailMenu;
    private GlobalBaseActivity parentActivity;
    /**
     * Dialog action ids matched only in onItemAction below.
     */
    private static final int BUTTON_AGREE = 4, BUTTON_CLOSE = 5;

    public static DebitRefuseFragment newInstance(ArgumentData debitDto) {
        DebitRefuseFragment f = new DebitRefuseFragment();
        Bundle args = new Bundle();
        args.putSerializable("dto", debitDto);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // Reads the host through getActivity() and casts it to GlobalBaseActivity; the arguments
        // must come from newInstance.
        parentActivity = (GlobalBaseActivity) getActivity();
        debitDto = (ArgumentData) getArguments().getSerializable("dto");
        super.onAttach(activity);
    }

    // request 359: load the refused payments of this debit
    private void loadRefuseDetail() {
        parentActivity.showLoading();
        Bundle b = new Bundle();
        b.putLong("debit id", debitDto.debit.debitId);
        ThreadState state = new ThreadState();
        state.requestCode = 359;
        state.listener = this;
        state.payload = b;
        ActionNavigator.getInstance().dispatch(state);
    }

    private void refreshRefuseRows() {

        refuseTable.clearRows();

        // A null paymentInfo and an empty list both lead to the empty view.
        if (this.paymentInfo != null && paymentInfo.items.size() > 0) {
            int ind = 1;
            for (int i = 0, s = paymentInfo.items.size(); i < s; ++i) {
                DebitRefuseRow row = new DebitRefuseRow(parentActivity, this);
                // index is the 0-based position, while the label ind counts from 1.
                paymentInfo.items.get(i).index = i;
                row.bind(ind, paymentInfo.items.get(i));
                ind++;
                refuseTable.addRow(row);
            }
        } else {
            refuseTable.showEmptyView();
        }
    }

    @Override
    public void onRowClick(View sender, Object data) {

    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // Dismisses the loading and progress dialogs first; codes other than 359 and 361 only
        // reach the base class.
        parentActivity.dismissAllDialogs();
        ThreadState e = event.getRequest();
        switch (e.requestCode) {
            // refused payments loaded
            case 359:
                paymentInfo = (DebitPaymentData) event.getPayload();
                refreshRefuseRows();
                break;
            // refused payment deleted
            case 361:
                // After a delete the list is fetched again rather than edited in place.
                loadRefuseDetail();
                break;
        }
        super.handleResponseData(event);
    }

    private void setupTitle() {
        // Only the menu bar listener is set; no menu items are added on this screen.
        setMenuBar(DebitRefuseFragment.this);
        hideHeader();

        parentActivity.saveTitle(StringUtils.getString(
                R.string.TITLE_VIEW_DEBIT_REFUSE)
                + " " + debitDto.customer.getCustomerCode() + " - " + debitDto.customer.customerName);

    }

    @Override
    protected void onBroadcastReceived(int id, Bundle data) {
        switch (id) {
            // reload request
            case 169: {
                // A hidden fragment skips the reload, and 169 never reaches the base class.
                if (!this.isVisible()) {
                    break;
                }

                parentActivity.showLoading();
                loadRefuseDetail();

                break;
            }

            default:
                super.onBroadcastReceived(id, data);
                break;
        }
    }

    @Override
    public void onItemAction(int menuItemId, View control, final Object data) {

        switch (menuItemId) {
            case BUTTON_CLOSE:
                break;

            case BUTTON_AGREE:

                DebitDetailItem item = (DebitDetailItem) data;

                DebitDetailTemp temp = item.detail;
                // Reverses the refused payment. Example: amount 1000 and discount 50 take 1000
                // from totalPay and add 1050 back to totalDebit and to the row's remain.
                double tempItemAmount = temp.amount;
                // The discount is read from item.original, while the amount and the edited fields
                // belong to item.detail.
                double discount = item.original.discount;
                paymentInfo.debit.totalPay -= tempItemAmount;
                paymentInfo.debit.totalDebit += (tempItemAmount + discount);
                paymentInfo.debit.totalDiscount -= discount;
                temp.totalPay -= tempItemAmount;
                temp.remain += (tempItemAmount + discount);
                temp.discountAmount -= discount;
                // The local edits come first because the delete request carries the changed
                // paymentInfo together with the item.
                requestDeleteRefuse(item);
                break;

            default:
                super.onItemAction(menuItemId, control, data);
        }
    }

    // request 361: delete a refused payment
    private void requestDeleteRefuse(DebitDetailItem item) {
        ThreadState state = new ThreadState();
        Bundle b = new Bundle();
        // Both objects travel as Serializable under these keys; the 361 response only triggers a
        // reload.
        b.putSerializable("CustomerDebitDetailDTO", paymentInfo);
        b.putSerializable("CustomerDebitDetailItem", item);
        state.payload = b;
        state.requestCode = 361;
        state.listener = this;
        ActionNavigator.getInstance().dispatch(state);
    }

    @Override
    public void onRowAction(int code, View sender, Object data) {

        switch (code) {
            // delete requested on a row
            case 360:
                final DebitDetailItem item = (DebitDetailItem) data;

                String message = StringUtils.getString(
                        R.string.TEXT_CONFIRM_DELETE_PAYMENT_REFUSED);
                // The item goes into the dialog and comes back as data in onItemAction under
                // BUTTON_AGREE.
                DialogUtils.showConfirmDialog(this, parentActivity, message, StringUtils.getString(
                        R.string.TEXT_BUTTON_AGREE), BUTTON_AGREE,
                        StringUtils.getString(
                                R.string.TEXT_BUTTON_CLOSE),
                        BUTTON_CLOSE, item, true);


                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Access configuration for the refuse screen is loaded before the layout is inflated.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CONGNO_DSTUCHOI);
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_customer_debit_refuses, container, false);
        View response = super.onCreateView(inflater, v, savedInstanceState);
        // The title needs only debitDto, which onAttach has already read.
        setupTitle();
        refuseTable = (DMSTableView) response.findViewById(R.id.tbCusList);

        refuseMenu = (TextView) v.findViewById(R.id.tvMenuDebitRefuse);
        paymentMenu = (TextView) v.findViewById(R.id.tvMenuDebitPayment);
        detailMenu = (TextView) v.findViewById(R.id.tvMenuDebitDetail);
        refuseMenu.setOnClickListener(this);
        paymentMenu.setOnClickListener(this);
        detailMenu.setOnClickListener(this);
        // The table is bound to a row view that has this fragment as listener.
        bindTable(refuseTable, new DebitRefuseRow(parentActivity, this));
        // Loading starts last, after refuseTable is set, because the 359 response rebuilds its
        // rows.
        loadRefuseDetail();

        return response;
    }

    // request 354: open the payment list
    private void requestRefuseAction() {
        // dismissAllDialogs in handleResponseData closes this progress dialog.
        DialogUtils.showProgressDialog(parentActivity);
        ThreadState state = new ThreadState();
        state.listener = this;
        state.requestCode = 354;
        state.payload = this.debitDto;
        ActionNavigator.getInstance().navigate(state);
    }

    // request 358: open the refuse list
    private void requestRefuseDetail() {
        DialogUtils.showProgressDialog(parentActivity);
        ThreadState state = new ThreadState();
        state.payload = this.debitDto;
        state.requestCode = 358;
        state.listener = this;
        ActionNavigator.getInstance().navigate(state);
    }

    // request 480: open the debit detail list
    private void requestDetailList() {
        DialogUtils.showProgressDialog(parentActivity);
        ThreadState state = new ThreadState();
        state.payload = this.debitDto;
        state.requestCode = 480;
        state.listener = this;
        ActionNavigator.getInstance().navigate(state);
    }

    @Override
    public void onClick(View v) {

        if (v == refuseMenu) {
            // already on the refuse screen
        } else if (v == paymentMenu) {
            requestRefuseAction();
        } else if (v == detailMenu) {
            requestDetailList();
        } else {
            // Clicks on any other view go to the base class.
            super.onClick(v);
        }

    }

}
