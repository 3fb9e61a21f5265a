/*
 * Shows one customer's debit lines in a table and records a collection payment against them.
 * loadDebitDetail dispatches request 480, and its answer arrives in handleResponseData, which
 * stores paymentData, sums the open remainders into totalDebit and rebuilds the table. The amount
 * field is filled in one of two ways: typed as a free amount, or, once rows are checked, computed
 * by onRowAction from the selected lines, which also locks the field. The pay button runs payDebt,
 * which validates the amount and shows a confirm dialog. Agreeing comes back through onItemAction
 * to applyPayment, which updates the lines and totals in memory and dispatches request 60, whose
 * answer clears the form and reloads.
 */
package com.jalrolix.dmscore.customerdebit;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.model.report.DebitPaymentData;
import com.jalrolix.dmscore.model.PaymentRequest;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerDebtDetailFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RowListener, View.OnFocusChangeListener {
    private TextView refuseMenu, paymentMenu, detailMenu;
    private DMSTableView debitTable;
    private TextView totalDebtView;
    private CheckBox selectAllCheckBox;
    /**
     * Set just before a row uncheck clears select-all, so onCheckedChanged leaves the other rows
     * checked; reset at the end of every onCheckedChanged call.
     */
    private boolean suppressCheckEvent;
    /**
     * Set by refreshTable before it clears select-all, so the rebuild does not touch row
     * checkboxes; reset the same way as suppressCheckEvent.
     */
    private boolean ignoreCheckChange;
    private Button paidDebtButton;
    public VNMEditTextClearable paidAmountEdit;

    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 3;
    private static final int STATE_ERROR = 4;
    private static final int STATE_SAVING = 5;
    private static final int STATE_DONE = 6;

    private GlobalBaseActivity parentActivity;
    /**
     * Read from the fragment arguments in onAttach; supplies the customer shown in the title and
     * the debit id sent with request 480.
     */
    ArgumentData customerDebit;
    /**
     * Null until the first 480 answer arrives, and null again after a request 60 answer or
     * broadcast 169 until the reload returns.
     */
    DebitPaymentData paymentData;
    /**
     * Sum of remain over items without a receipt; payDebt uses it as the upper bound for a
     * payment.
     */
    long totalDebit;
    /**
     * Shared by the text watcher, payDebt, applyPayment and onRowAction 340, so whichever of them
     * ran last decides its value.
     */
    long paidAmount;
    /**
     * Last text the watcher itself produced; comparing against it lets the watcher tell its own
     * setText apart from user edits.
     */
    String formattedAmount;

    /**
     * Stores the argument under the same key that onAttach reads back, so the fragment must be
     * created here before it is attached.
     */
    public static CustomerDebtDetailFragment newInstance(ArgumentData bundle) {
        CustomerDebtDetailFragment fragment = new CustomerDebtDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("", bundle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a GlobalBaseActivity, or this cast throws ClassCastException.
        parentActivity = (GlobalBaseActivity) activity;
        customerDebit = (ArgumentData) getArguments().getSerializable("");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated layout is not attached here; it is handed to the base class, and the view
        // it returns is what onCreateView returns and where the table is looked up.
        ViewGroup sceneContainer = (ViewGroup) inflater.inflate(R.layout.layout_cust_debt_detail_view,
                container, false);

        // cau hinh cho man hinh
        ViewAccessController.getInstance()
                .loadConfigFor(AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUTHU);

        // xu ly cac view
        View rootView = super.onCreateView(inflater, sceneContainer, savedInstanceState);
        totalDebtView = (TextView) ViewAccessController.getInstance()
                .setupView(rootView, R.id.tvTotalDebt,
                        AccessCodes.ActionCode.NVBH_CONGNO_PHIEUTHU_TVTONGNO);

        selectAllCheckBox = (CheckBox) sceneContainer.findViewById(R.id.cbNote);
        selectAllCheckBox.setOnCheckedChangeListener(this);

        paidAmountEdit = (VNMEditTextClearable) sceneContainer.findViewById(R.id.edPaidAmount);
        // The 20-character cap counts the grouping commas as well as the digits.
        DialogUtils.setMaxLength(paidAmountEdit, 20);

        // For admin level, input type 0 keeps the system keyboard from opening, and a click or
        // focus on the field goes through onRowAction 408 to the activity's custom keyboard.
        if (GlobalInfo.getInstance().isAdminLevel()) {
            paidAmountEdit.setInputType(0);
            paidAmountEdit.setOnClickListener(this);
            paidAmountEdit.setOnFocusChangeListener(this);
        }

        // Starting empty makes the first text change skip the rewrite, so that change only records
        // the formatted paidAmount.
        formattedAmount = "";
        // keeps the typed amount reformatted
        paidAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Rewrites only when the text differs from what the watcher last wrote; the
                // setText below re-enters this method with matching text, and that match stops the
                // recursion.
                if (formattedAmount.length() > 0 && !formattedAmount.equals(paidAmountEdit.getText().toString().trim())) {
                    // Commas are stripped before parsing. For example, "1,2345" becomes "12345",
                    // is parsed as 12345, and is then written back as its formatNumber text.
                    formattedAmount = paidAmountEdit.getText().toString().trim().replaceAll(",", "");
                    paidAmount = (formattedAmount.length() > 0 ? Long.parseLong(formattedAmount) : 0);
                    if (paidAmount < 0) {
                        paidAmount = 0;
                    }
                    formattedAmount = StringUtils.formatNumber(paidAmount);
                    paidAmountEdit.setText(formattedAmount);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // leave it out of place.
                    paidAmountEdit.setSelection(paidAmountEdit.length());

                }
                // Runs on every change, including the guarded re-entry, so formattedAmount always
                // matches the current paidAmount.
                formattedAmount = StringUtils.formatNumber(paidAmount);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        paidDebtButton = (Button) ViewAccessController.getInstance().setupGoneView(sceneContainer, R.id.btPaidDebt, AccessCodes.ActionCode.NVBH_CONGNO_PHIEUTHU_BTGACHNO);
        ViewAccessController.getInstance().bindClickListener(paidDebtButton, this);
        debitTable = (DMSTableView) rootView.findViewById(R.id.tbCusList);

        refuseMenu = (TextView) sceneContainer.findViewById(R.id.tvMenuDebitRefuse);
        paymentMenu = (TextView) sceneContainer.findViewById(R.id.tvMenuDebitPayment);
        detailMenu = (TextView) sceneContainer.findViewById(R.id.tvMenuDebitDetail);

        refuseMenu.setOnClickListener(this);
        paymentMenu.setOnClickListener(this);
        detailMenu.setOnClickListener(this);

        // The title is made of the screen title followed by the customer code and name.
        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_TBHV_HEADER_TITLE_DEBIT_DETAIL_VIEW) + " " + customerDebit.customer.getCustomerCode() + " - " + customerDebit.customer.customerName);
        this.hideHeader();
        setupMenuItems();
        // Header row, built with no listener.
        bindTable(debitTable, new CusDebtDetailRow(parentActivity, null, true));
        // The table fills in asynchronously when the 480 answer reaches handleResponseData.
        loadDebitDetail();
        return rootView;
    }

    private void payDebt() {
        String strNo = paidAmountEdit.getText().toString();
        long intNo = 0;
        try {
            // If parsing fails, the error is logged and intNo stays 0, which the check below
            // treats as no amount.
            intNo = Long.parseLong(strNo.replaceAll(",", ""));
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
        if (StringUtils.isNullOrEmpty(strNo) || intNo <= 0) {
            // With no items the message says there is nothing to pay; otherwise it asks for an
            // amount.
            String msg = paymentData.items.size() == 0 ? StringUtils.getString(R.string.TEXT_DEBIT_NO_PAYMENT) :
                    StringUtils.getString(R.string.TEXT_INPUT_PAY_MONEY);
            DialogUtils.showNotifyDialog(this, parentActivity, msg, StringUtils.getString(
                    R.string.TEXT_BUTTON_CLOSE), -1, null, false);
        } else {
            paidAmount = Long.parseLong(strNo.contains(",") ? strNo.replace(",", "") : strNo);
            long selectedItemRemain = 0;
            boolean ans = false;
            // Adds the pending discounts of open lines (remain above 0 and no receipt) to the
            // typed amount before the limit check.
            for (int i = 0; i < paymentData.items.size(); i++) {
                if (paymentData.items.get(i).detail.remain > 0 && StringUtils.isNullOrEmpty(paymentData.items.get(i).receipt)) {
                    selectedItemRemain += paymentData.items.get(i).paymentLine.discount;
                }
            }

            // For example, with totalDebit 1,000 and discounts of 100, a payment of 900 passes
            // (1,000 ≤ 1,000) and a payment of 901 shows the exceed message.
            if (selectedItemRemain + paidAmount <= totalDebit) {
                ans = true;
            }

            if (!ans) {
                String msg = StringUtils.getString(R.string.TEXT_EXCEED_MONEY);
                DialogUtils.showNotifyDialog(this, parentActivity, msg, StringUtils.getString(
                        R.string.TEXT_BUTTON_CLOSE), -1, null, false);
            } else {
                String msg = StringUtils.getString(R.string.TEXT_PAY_DEBT) + " " + customerDebit.customer.customerName + " "
                        + StringUtils.getString(R.string.TEXT_PAY_DEBT_2) + " " + StringUtils.formatNumberText("" + paidAmount) + " "
                        + StringUtils.getString(R.string.TEXT_PAY_DEBT_3);
                // The agree and close buttons carry action codes 0 and 1, which return with
                // paymentData to onItemAction.
                DialogUtils.showConfirmDialog(
                        this,
                        parentActivity,
                        msg,
                        StringUtils
                                .getString(R.string.TEXT_BUTTON_AGREE),
                        0,
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
                        1, paymentData, true, true);
            }
        }
    }

    /**
     * Runs only after the confirm dialog is accepted. It fills the payment request, posts the
     * per-line amounts into the items and debit totals, then dispatches request 60.
     */
    private void applyPayment() {
        paymentData.paymentRequest.amount = paidAmount;
        PaymentRequest request = paymentData.paymentRequest;
        request.paymentType = "0";
        request.userId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
        paymentData.paymentRequest.discount = 0;
        paymentData.paymentRequest.status = 0;
        // When rows were checked, each selected line is posted with its own amount; otherwise the
        // typed amount is spread over the open lines.
        if (!paymentData.noneSelected) {
            paidAmount = 0;
            for (int i = 0; i < paymentData.items.size(); i++) {
                DebitDetailItem detailItem = paymentData.items.get(i);
                if (detailItem.selected) {
                    detailItem.applied = true;
                    detailItem.paymentLine.debitDetailTempId = detailItem.detail.debitDetailTempId;
                    detailItem.paymentLine.debitId = customerDebit.customer.customerId;
                    detailItem.paymentLine.createUser = (long) GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
                    detailItem.detail.totalPay += detailItem.paymentLine.amount;
                    detailItem.detail.remain -= detailItem.paymentLine.amount + detailItem.paymentLine.discount;
                    detailItem.detail.discountAmount += detailItem.paymentLine.discount;
                    paymentData.debit.totalDiscount += detailItem.paymentLine.discount;
                    paymentData.debit.totalDebit -= detailItem.paymentLine.discount;
                }
            }
        } else {
            // Lines are taken in list order and the last one reached is capped. For example,
            // paying 500 over line amounts 300 and 400 gives 300, then 200, and later lines are
            // skipped once paidAmount reaches 0.
            for (int i = 0; i < paymentData.items.size(); i++) {
                if (paidAmount > 0) {
                    DebitDetailItem detailItem = paymentData.items.get(i);
                    if (detailItem.detail.remain > 0 && StringUtils.isNullOrEmpty(detailItem.receipt)) {
                        if (paidAmount - detailItem.paymentLine.amount < 0) {
                            detailItem.paymentLine.amount = paidAmount;
                        }
                        paidAmount -= detailItem.paymentLine.amount;
                        detailItem.applied = true;
                        detailItem.paymentLine.debitDetailTempId = detailItem.detail.debitDetailTempId;
                        detailItem.paymentLine.debitId = customerDebit.customer.customerId;
                        detailItem.paymentLine.createUser = (long) GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
                        detailItem.detail.totalPay += detailItem.paymentLine.amount;
                        detailItem.detail.remain -= detailItem.paymentLine.amount + detailItem.paymentLine.discount;
                        detailItem.detail.discountAmount += detailItem.paymentLine.discount;
                        paymentData.debit.totalDiscount += detailItem.paymentLine.discount;
                        paymentData.debit.totalDebit -= detailItem.paymentLine.discount;

                    }
                }
            }

        }
        // Debit totals move by the request amount, which was set from paidAmount before either
        // branch changed it.
        paymentData.debit.totalPay += paymentData.paymentRequest.amount;
        paymentData.debit.totalDebit -= paymentData.paymentRequest.amount;
        ThreadState state = new ThreadState();
        state.payload = paymentData;
        state.listener = this;
        // The answer to request 60 is handled in handleResponseData.
        state.requestCode = 60;
        ActionNavigator.getInstance().dispatch(state);
    }

    private void refreshTable() {
        // The flag keeps this programmatic uncheck from unchecking every row through
        // onCheckedChanged.
        if (selectAllCheckBox.isChecked()) {
            ignoreCheckChange = true;
            selectAllCheckBox.setChecked(false);
        }
        debitTable.clearRows();
        if (paymentData.items.size() > 0) {
            int rowNumber = 1;
            for (int i = 0, s = paymentData.items.size(); i < s; i++) {
                CusDebtDetailRow rowView = new CusDebtDetailRow(parentActivity, this,
                        false);
                // Stores each item's list position and numbers rows from 1.
                paymentData.items.get(i).index = i;
                rowView.bindDebtRow(rowNumber++, paymentData.items.get(i));
                debitTable.addRow(rowView);
            }
        } else
            debitTable.showEmptyView();
    }

    /**
     * Builds the three menu entries and registers them under the same screen code that
     * onCreateView loads.
     */
    private void setupMenuItems() {
        setMenuBar(this);
        MenuItem refuseRq = new MenuItem(
                R.string.TEXT_CUS_DEBT_REFUSE,
                R.drawable.icon_refuse,
                5,
                AccessCodes.ScreenCode.NVBH_CONGNO_DSTUCHOI);
        MenuItem paymentRq = new MenuItem(
                R.string.TEXT_CUS_DEBT_PAYMENT,
                R.drawable.icon_payment,
                6,
                AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUCHI);
        MenuItem costRq = new MenuItem(
                R.string.TEXT_CUS_DEBT_COLLECT,
                R.drawable.icon_cost,
                4,
                AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUTHU);
        onMenuItemsAdded(AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUTHU, new MenuItem[]{refuseRq, paymentRq, costRq});
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        parentActivity.dismissAllDialogs();
        switch (event.getRequest().requestCode) {
            case 60:
                // A saved payment resets the form, re-enables the amount field and reloads the
                // lines from scratch.
                paymentData = null;
                this.totalDebit = 0;
                paidAmountEdit.setText(StringUtils.formatNumberText(""));
                paidAmountEdit.setEnabled(true);
                paidAmountEdit.setHint(StringUtils.getString(R.string.TEXT_PAID_AMOUNT));
                paidAmountEdit.setClearEnabled(true);
                DialogUtils.showToast(StringUtils.getString(R.string.TEXT_SAVE_SUCCESS));
                loadDebitDetail();
                break;

            case 480:
                this.totalDebit = 0;
                paymentData = (DebitPaymentData) event.getData();
                // Only lines without a receipt count toward the total. For example, remains of
                // 200, 300 (with a receipt) and 500 give 700.
                for (int i = 0; i < paymentData.items.size(); i++) {
                    if (StringUtils.isNullOrEmpty(paymentData.items.get(i).receipt)) {
                        this.totalDebit += paymentData.items.get(i).detail.remain;
                    }

                }
                totalDebtView.setText(StringUtils.formatNumberText("" + this.totalDebit));
                refreshTable();
                break;
            default:
                break;
        }
        super.handleResponseData(event);
    }

    @Override
    protected void onBroadcastReceived(int request, Bundle data) {
        switch (request) {
            // Broadcast 169 resets state as a saved payment does, also clears paidAmount, then
            // reloads.
            case 169:
                parentActivity.showLoading();
                paymentData = null;
                this.totalDebit = 0;
                this.paidAmount = 0;
                paidAmountEdit.setText("");
                paidAmountEdit.setEnabled(true);
                paidAmountEdit.setHint(StringUtils.getString(R.string.TEXT_PAID_AMOUNT));
                paidAmountEdit.setClearEnabled(true);
                loadDebitDetail();
                break;

            default:
                super.onBroadcastReceived(request, data);
                break;
        }
    }

    /**
     * Sends the debit id under the key "debit id" as request 480; handleResponseData receives the
     * answer.
     */
    private void loadDebitDetail() {
        parentActivity.showLoading();
        Bundle b = new Bundle();
        b.putLong("debit id", customerDebit.debit.debitId);
        ThreadState state = new ThreadState();
        state.requestCode = 480;
        state.listener = this;
        state.payload = b;
        ActionNavigator.getInstance().dispatch(state);
    }

    @Override
    public void onItemAction(int action, View v, Object data) {
        switch (action) {
            // Close on the confirm dialog does nothing; agree (0) applies the payment.
            case 1:
                break;
            case 0:
                applyPayment();
                break;
            default:
                super.onItemAction(action, v, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == paidDebtButton) {
            payDebt();
        } else if (v == refuseMenu) {
            sendRefuseRequest();
        } else if (v == paymentMenu) {
            requestDebitPayments();
        } else if (v == detailMenu) {
            // do nothing
        } else if (v != null && v == paidAmountEdit && v.isEnabled()) {
            onRowAction(408, v, null);
        } else
            super.onClick(v);
    }

    private void sendRefuseRequest() {
        DialogUtils.showProgressDialog(parentActivity);// Hien loading
        ThreadState state = new ThreadState();
        state.payload = customerDebit;
        state.requestCode = 358;
        state.listener = this;// Xu ly du lieu
        ActionNavigator.getInstance().navigate(state);
    }

    private void openPaymentHistory() {
        DialogUtils.showProgressDialog(parentActivity);// Hien loading
        Bundle bundle = new Bundle();
        bundle.putSerializable("", customerDebit);
        ThreadState state = new ThreadState();
        state.listener = this;// Xu ly du lieu
        state.requestCode = 297;
        // Unlike the other requests, this one passes the customer bundle in data rather than
        // payload.
        state.data = bundle;
        ActionNavigator.getInstance().navigate(state);
    }

    private void requestDebitPayments() {
        DialogUtils.showProgressDialog(parentActivity);// Hien loading
        ThreadState state = new ThreadState();
        state.listener = this;// Xu ly du lieu
        state.requestCode = 354;
        state.payload = customerDebit;
        ActionNavigator.getInstance().navigate(state);
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        parentActivity.dismissAllDialogs();
        super.handleResponse(event);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == selectAllCheckBox) {
            // Mirrors select-all onto every row's checkbox unless the change came from
            // refreshTable or a row uncheck; skipped when there are no items.
            if (paymentData.items.size() > 0 && !suppressCheckEvent
                    && !ignoreCheckChange) {
                if (isChecked) {
                    for (int i = 0, s = debitTable.getRowCount(); i < s; i++) {
                        CusDebtDetailRow rowView = (CusDebtDetailRow) debitTable
                                .getRow(i);
                        rowView.noteCheckBox.setChecked(true);
                    }
                } else {
                    for (int i = 0, s = debitTable.getRowCount(); i < s; i++) {
                        CusDebtDetailRow rowView = (CusDebtDetailRow) debitTable
                                .getRow(i);
                        rowView.noteCheckBox.setChecked(false);
                    }

                }
            }
        }
        // Both flags are cleared after every call, so each one suppresses exactly one event.
        suppressCheckEvent = false;
        ignoreCheckChange = false;
    }

    @Override
    public void onRowClick(View v, Object data) {
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Opens the custom keyboard when the enabled amount field gains focus; only registered for
        // admin level.
        if (view != null && view == paidAmountEdit && hasFocus && view.isEnabled())
            onRowAction(408, view, null);
    }

    @Override
    public void onRowAction(int action, View v, Object data) {
        switch (action) {
            // Row checked: ticks select-all once every visible row checkbox is checked, locks the
            // amount field, then recomputes the amount from the selection.
            case 285:
                boolean checkAll = true;
                for (int i = 0, s = debitTable.getRowCount(); i < s; i++) {
                    CusDebtDetailRow rowView = (CusDebtDetailRow) debitTable.getRow(i);
                    // Hidden checkboxes are ignored, so lines without a checkbox do not stop
                    // select-all.
                    if (!rowView.noteCheckBox.isChecked() && rowView.noteCheckBox.getVisibility() == View.VISIBLE)
                        checkAll = false;
                }
                if (checkAll && !selectAllCheckBox.isChecked()) {
                    selectAllCheckBox.setChecked(true);
                }
                paidAmountEdit.setEnabled(false);
                paidAmountEdit.setClearEnabled(false);
                paymentData.noneSelected = false;
                onRowAction(340, v, data);
                break;

            case 408:
                parentActivity.showKeyboardCustom(v);
                break;

            // Row unchecked: clears select-all without cascading to other rows, then re-enables
            // typing only when no item is still selected.
            case 286:
                if (selectAllCheckBox.isChecked()) {
                    suppressCheckEvent = true;
                    selectAllCheckBox.setChecked(false);
                }
                paymentData.noneSelected = true;
                for (int i = 0; i < paymentData.items.size(); i++) {
                    if (paymentData.items.get(i).selected) {
                        paymentData.noneSelected = false;
                        break;
                    }
                }
                if (paymentData.noneSelected) {
                    paidAmountEdit.setClearEnabled(true);
                    paidAmountEdit.setEnabled(true);
                }
                onRowAction(340, v, data);
                break;

            // Sums paymentLine.amount over the selected items and writes the total into the field.
            // For example, selected lines of 150 and 250 give 400, and the text watcher then
            // reformats it.
            case 340:
                paidAmount = 0;
                if (paymentData != null && paymentData.items != null) {
                    for (DebitDetailItem item : paymentData.items) {
                        if (item.selected) {
                            paidAmount += item.paymentLine.amount;
                        }
                    }
                    paidAmountEdit.setText(StringUtils.formatNumberText("" + paidAmount));
                }
                break;

            default:
                break;
        }
    }
}
