/*
 * Shows the open lines of one customer debit as a checkable table and lets the user pay the
 * checked ones. onAttach reads the debit argument, onCreateView builds the views and sends request
 * 355, and that response replaces paymentInfo, zeroes totalPaid and rebuilds the rows. Row check
 * events (285, 286) and the header check box keep totalPaid, the shown amount and the totals
 * inside paymentInfo in step, while ignoreCheckEvent stops a row uncheck from spreading to every
 * row. The pay button asks for confirmation, the agree answer sends paymentInfo as request 357,
 * and that response reloads the detail with 355.
 */
package com.jalrolix.dmscore.customerdebit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.model.report.DebitPaymentData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Registers itself as listener for its row views, the header check box, the pay button, the menu
 * labels, the menu bar and the dialogs it opens.
 */
public class DebitPaymentFragment extends BaseFragment implements ItemClickListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, RowListener {
    private DMSTableView paymentTable;
    /**
     * Debit and customer passed in by newInstance and read back in onAttach; it is the payload of
     * every navigation request here and a source of the title.
     */
    ArgumentData debitDto;
    /**
     * Null until the first 355 response arrives; the check handlers, the pay button and
     * submitPayment all read and change this same object.
     */
    private DebitPaymentData paymentInfo;
    private GlobalBaseActivity parentActivity;
    private TextView tvPayNumber;
    private Button paidButton;
    private CheckBox noteCheckBox;
    private TextView refuseMenu, paymentMenu, detailMenu;
    /**
     * Set just before the row handler unchecks the header box, so that the next onCheckedChanged
     * call does not clear every row; onCheckedChanged resets it after any single call.
     */
    private boolean ignoreCheckEvent;
    /**
     * Running sum of the checked rows' remain minus their negated discount; tvPayNumber shows it
     * negated, and each 355 response resets it to 0.
     */
    private long totalPaid = 0;
    /**
     * MENU_COLLECT is only registered in the menu bar; onItemAction has no case for it and hands
     * it to the base class.
     */
    private static final int
            MENU_REFUSE = 0,
            MENU_PAYMENT = 1,
            MENU_COLLECT = 284,
            BUTTON_CLOSE = 2,
            BUTTON_AGREE = 3;

    /**
     * Stores the debit under the "dto" key that onAttach reads back, so the fragment must be built
     * here or getArguments() is null.
     */
    public static DebitPaymentFragment newInstance(ArgumentData debitDto) {

        DebitPaymentFragment f = new DebitPaymentFragment();
        Bundle args = new Bundle();
        args.putSerializable("dto", debitDto);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GlobalBaseActivity; all loading, dialog and title calls go through
        // this reference.
        parentActivity = (GlobalBaseActivity) activity;
        debitDto = (ArgumentData) getArguments().getSerializable("dto");

    }

    // request 355: load the debit detail of this debit
    private void loadDebitDetail() {
        parentActivity.showLoading();
        Bundle b = new Bundle();
        b.putLong("debit id", debitDto.debit.debitId);
        ThreadState state = new ThreadState();
        state.requestCode = 355;
        state.listener = this;
        state.payload = b;
        ActionNavigator.getInstance().dispatch(state);
    }

    // request 358: open the refuse list
    private void requestRefuseList() {
        // The progress dialog opened here is closed by dismissAllDialogs in either response
        // callback.
        DialogUtils.showProgressDialog(parentActivity);
        ThreadState state = new ThreadState();
        state.payload = this.debitDto;
        state.requestCode = 358;
        state.listener = this;
        ActionNavigator.getInstance().navigate(state);
    }

    // request 354: open the payment list
    private void requestPaymentList() {
        DialogUtils.showProgressDialog(parentActivity);
        ThreadState state = new ThreadState();
        state.listener = this;
        state.requestCode = 354;
        state.payload = this.debitDto;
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

    private void refreshPaymentRows() {

        // Unchecking the header runs onCheckedChanged, which unchecks the rows still in the table
        // before clearRows drops them.
        if (noteCheckBox.isChecked())
            noteCheckBox.setChecked(false);

        paymentTable.clearRows();

        if (paymentInfo.items.size() > 0) {

            int ind = 1;
            for (int i = 0, s = paymentInfo.items.size(); i < s; ++i) {

                CustomerDebtPaymentRowView row = new CustomerDebtPaymentRowView(parentActivity, this);

                // index holds the 0-based position in items, while the row shows ind, which starts
                // at 1; the third item gets index 2 and the label 3.
                paymentInfo.items.get(i).index = i;
                row.bind(ind, paymentInfo.items.get(i));
                ind++;
                paymentTable.addRow(row);
            }

        } else {

            // An empty list shows the table's empty view; paymentInfo must not be null at this
            // point.
            paymentTable.showEmptyView();
        }

    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // Closes the loading and progress dialogs before any code is handled.
        parentActivity.dismissAllDialogs();
        ThreadState e = event.getRequest();
        switch (e.requestCode) {
            // payment created
            case 357:
                loadDebitDetail();
                break;

            // debit detail loaded
            case 355:

                if (noteCheckBox.isChecked())
                    noteCheckBox.setChecked(false);
                // The rebuilt rows start unchecked, so the paid sum restarts at 0 and is shown as
                // formatMoney("0").
                totalPaid = 0;
                tvPayNumber.setText(StringUtils.formatMoney("" + totalPaid * -1));

                paymentInfo = (DebitPaymentData) event.getPayload();
                refreshPaymentRows();
                break;

            default:
                break;
        }
        // Every response, including codes not handled above, still reaches the base class.
        super.handleResponseData(event);

    }

    // request 357: create the payment
    private void submitPayment(DebitPaymentData debit) {
        ThreadState state = new ThreadState();
        state.payload = debit;
        state.requestCode = 357;
        state.listener = this;
        ActionNavigator.getInstance().dispatch(state);
    }

    @Override
    protected void onBroadcastReceived(int id, Bundle data) {
        switch (id) {
            // reload request
            case 169: {
                // A hidden fragment ignores the reload, and 169 is not passed to the base class
                // either way.
                if (!this.isVisible()) {
                    break;
                }

                parentActivity.showLoading();
                loadDebitDetail();
                break;
            }
            default:
                super.onBroadcastReceived(id, data);
                break;
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        parentActivity.dismissAllDialogs();
        super.handleResponse(event);
    }

    @Override
    public void onItemAction(int menuItemId, View control, Object data) {

        switch (menuItemId) {

            // Close answer of the pay confirmation: paymentInfo keeps all edits made by the check
            // handlers.
            case BUTTON_CLOSE:
                break;

            case BUTTON_AGREE:
                // Sends the whole paymentInfo with its adjusted totals and row flags; the 357
                // response then triggers a fresh 355 load.
                submitPayment(paymentInfo);
                break;

            case MENU_REFUSE:
                DialogUtils.showProgressDialog(parentActivity);
                ThreadState state = new ThreadState();
                state.payload = this.debitDto;
                state.requestCode = 358;
                state.listener = this;
                ActionNavigator.getInstance().navigate(state);
                break;
            case 480:
                DialogUtils.showProgressDialog(parentActivity);
                ThreadState detailState = new ThreadState();
                detailState.payload = this.debitDto;
                detailState.requestCode = 480;
                detailState.listener = this;
                ActionNavigator.getInstance().navigate(detailState);

                break;
            default:
                // MENU_PAYMENT and any other id without a case here go to the base class.
                super.onItemAction(menuItemId, control, data);
        }
    }

    @Override
    public void onRowAction(int code, View sender, Object data) {

        switch (code) {
            // a row was unchecked
            case 286:
                // The header is unchecked with ignoreCheckEvent set, so only the header changes
                // and the other checked rows stay checked.
                if (noteCheckBox.isChecked()) {

                    ignoreCheckEvent = true;
                    noteCheckBox.setChecked(false);
                }
                DebitDetailItem item = (DebitDetailItem) data;
                // Example: if a check stored discountAmount 50 on this entry, uncheck reads
                // discount -50 and takes 1000 - 50 = 950 from totalPaid for remain 1000, the same
                // 950 the check added.
                long discount = item.detail.discountAmount * (-1);

                long p = (long) (totalPaid - (discount + item.detail.remain));
                totalPaid = p;
                tvPayNumber.setText(StringUtils.formatMoney("" + totalPaid * -1));

                // Only entries with the same temp id and an empty orderCode are rolled back;
                // entries with an order code keep their values.
                for (int i = 0; i < paymentInfo.items.size(); i++) {

                    DebitDetailItem newItem = paymentInfo.items.get(i);
                    if (newItem.detail.debitDetailTempId == item.detail.debitDetailTempId)

                        if (StringUtils.isNullOrEmpty(newItem.orderCode)) {
                            newItem.detail.isReturned = false;
                            newItem.detail.totalPay -= (item.detail.remain + discount);
                            newItem.detail.discountAmount = discount;
                        }

                }
                // The debit totals and the request's paidAmount move by the same delta as
                // totalPaid.
                paymentInfo.debit.totalPay -= (item.detail.remain + discount);
                paymentInfo.debit.totalDebit += item.detail.remain;
                paymentInfo.debit.totalDiscount += discount;
                paymentInfo.paymentRequest.paidAmount -= (item.detail.remain + discount);
                break;

            // a row was checked
            case 285:
                // The header is checked once every visible row box is checked, and hidden row
                // boxes are skipped; that check runs onCheckedChanged, which sets rows that are
                // already checked.
                int count = this.paymentTable.getRowCount();
                boolean hasAllCheck = true;
                for (int i = 0; i < count; i++) {
                    CustomerDebtPaymentRowView dr = (CustomerDebtPaymentRowView) this.paymentTable
                            .getRow(i);
                    if (!dr.noteCheckBox.isChecked() && dr.noteCheckBox.getVisibility() == View.VISIBLE)
                        hasAllCheck = false;
                }
                if (hasAllCheck && !noteCheckBox.isChecked())
                    noteCheckBox.setChecked(true);

                item = (DebitDetailItem) data;
                // Example: remain 1000 and discountAmount -50 give discount 50, so totalPaid,
                // totalPay and paidAmount each rise by 950, totalDebit falls by 1000 and
                // totalDiscount rises by 50.
                discount = item.detail.discountAmount * (-1);

                p = (long) (totalPaid + (item.detail.remain - discount));
                totalPaid = p;
                tvPayNumber.setText(StringUtils.formatMoney("" + totalPaid * -1));

                paymentInfo.debit.totalPay += (item.detail.remain - discount);
                paymentInfo.debit.totalDebit -= item.detail.remain;
                paymentInfo.debit.totalDiscount += discount;
                paymentInfo.paymentRequest.paidAmount += (item.detail.remain - discount);


                for (int i = 0; i < paymentInfo.items.size(); i++) {

                    DebitDetailItem newItem = paymentInfo.items.get(i);
                    // Matching entries without an order code are marked returned, take the negated
                    // discount, the staff id as shopId and the source object id, and their
                    // original gets the same temp id.
                    if (newItem.detail.debitDetailTempId == item.detail.debitDetailTempId)

                        if (StringUtils.isNullOrEmpty(newItem.orderCode)) {

                            newItem.detail.totalPay += (item.detail.remain - discount);
                            newItem.detail.discountAmount = discount;
                            newItem.detail.isReturned = true;
                            // The staff id is turned into text and parsed back, so an id that is
                            // not numeric makes parseLong throw NumberFormatException.
                            newItem.detail.shopId = (Long
                                    .parseLong(GlobalInfo.getInstance().getProfile()
                                            .getStaffInfo().getStaffId() + ""));
                            newItem.detail.fromObjectId = item.detail.fromObjectId;
                            newItem.original.debitDetailTempId = newItem.detail.debitDetailTempId;
                        }

                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onRowClick(View sender, Object data) {

    }

    private void setupMenu() {
        // Each menu item carries its own access code next to the screen code of this fragment.
        setMenuBar(DebitPaymentFragment.this);
        onMenuItemsAdded(
                AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUCHI,
                new MenuItem[]{
                        new MenuItem(R.string.TEXT_CUS_DEBT_REFUSE,
                                R.drawable.icon_refuse, MENU_REFUSE, AccessCodes.ScreenCode.NVBH_CONGNO_DSTUCHOI),
                        new MenuItem(R.string.TEXT_CUS_DEBT_PAYMENT,
                                R.drawable.icon_payment, MENU_PAYMENT, AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUCHI),
                        new MenuItem(R.string.TEXT_CUS_DEBT_COLLECT,
                                R.drawable.icon_cost, MENU_COLLECT, AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUTHU)
                }
        );

        hideHeader();
        // The title is the debit-payment title, a space, then the customer code and name joined by
        // "-".
        parentActivity.saveTitle(StringUtils.getString(
                R.string.TITLE_VIEW_DEBIT_PAYMENT)
                + " " + debitDto.customer.getCustomerCode() + "-" + debitDto.customer.customerName);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Access configuration for this screen is loaded before setupView below applies one of its
        // action codes.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_CONGNO_PHIEUCHI);

        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_debit_payment, container, false);
        // The inflated layout is handed to the base class as its container; the table, amount
        // label, button and check box are looked up in what it returns, and the three menu labels
        // in the layout itself.
        View response = super.onCreateView(inflater, v, savedInstanceState);
        paymentTable = (DMSTableView) response.findViewById(R.id.tbCusList);
        tvPayNumber = (TextView) ViewAccessController.getInstance().setupView(response, R.id.tvPayNumber, AccessCodes.ActionCode.NVBH_CONGNO_PHIEUCHI_TVSOTIENCHI);

        paidButton = (Button) response.findViewById(R.id.btPaidDebt);
        paidButton.setOnClickListener(this);

        noteCheckBox = (CheckBox) response.findViewById(R.id.cbNote);
        noteCheckBox.setOnCheckedChangeListener(this);

        refuseMenu = (TextView) v
                .findViewById(R.id.tvMenuDebitRefuse);
        paymentMenu = (TextView) v
                .findViewById(R.id.tvMenuDebitPayment);
        detailMenu = (TextView) v
                .findViewById(R.id.tvMenuDebitDetail);
        refuseMenu.setOnClickListener(this);
        paymentMenu.setOnClickListener(this);
        detailMenu.setOnClickListener(this);
        setupMenu();
        // The table is bound to a row view with no listener; refreshPaymentRows later creates the
        // real rows with this fragment as listener.
        bindTable(paymentTable, new CustomerDebtPaymentRowView(
                parentActivity, null));
        // Loading starts only after all view fields are set, since the 355 response touches the
        // check box, the amount label and the table.
        loadDebitDetail();

        return response;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reacts only to the header box and only when paymentInfo holds items, so paymentInfo must
        // be loaded before this box changes.
        if (buttonView == noteCheckBox
                && paymentInfo.items.size() > 0) {
            if (!ignoreCheckEvent) {
                // Checking or unchecking the header sets every row box the same way.
                if (isChecked) {
                    int count = this.paymentTable.getRowCount();
                    for (int i = 0; i < count; i++) {
                        CustomerDebtPaymentRowView dr = (CustomerDebtPaymentRowView) this.paymentTable
                                .getRow(i);
                        CheckBox cb = dr.noteCheckBox;
                        cb.setChecked(true);
                    }

                } else {
                    int count = this.paymentTable.getRowCount();
                    for (int i = 0; i < count; i++) {
                        CustomerDebtPaymentRowView dr = (CustomerDebtPaymentRowView) this.paymentTable
                                .getRow(i);
                        CheckBox cb = dr.noteCheckBox;
                        cb.setChecked(false);
                    }
                }
            }
        }
        // Cleared on every call, whichever box fired, so the flag suppresses one event only.
        ignoreCheckEvent = false;
    }

    @Override
    public void onClick(View v) {

        if (v == paidButton) {

            // These request fields are filled before the selection check, so they are set even
            // when the no-choice notice appears.
            paymentInfo.paymentRequest.paymentMethod = "0";
            paymentInfo.paymentRequest.userCode = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId() + "";
            paymentInfo.paymentRequest.paymentType = "1";
            paymentInfo.paymentRequest.status = 0;
            boolean flag = false;
            for (int i = 0; i < paymentInfo.items.size(); i++) {

                DebitDetailItem item = paymentInfo.items.get(i);

                // The loop stops at the first selected item: only that item gets createUser set to
                // the customer's owner id, and one confirm dialog opens whose answer returns to
                // onItemAction as BUTTON_AGREE or BUTTON_CLOSE.
                if (item.selected) {

                    String message = StringUtils.getString(
                            R.string.TEXT_CONFIRM_CHECKIN_PAYMENT);
                    paymentInfo.items.get(i).original.createUser = this.debitDto.customer.ownerId;
                    DialogUtils.showConfirmDialogWithFlags(this, parentActivity, message, StringUtils.getString(
                            R.string.TEXT_BUTTON_AGREE), BUTTON_AGREE,
                            StringUtils.getString(
                                    R.string.TEXT_BUTTON_CLOSE),
                            BUTTON_CLOSE, paymentInfo, true, true);

                    flag = true;
                    break;
                }
            }

            // With nothing selected, a notice with action -1 is shown and no request is sent.
            if (!flag) {

                String message = StringUtils.getString(
                        R.string.TEXT_PAYMENT_NO_CHOICE);
                DialogUtils.showNotifyDialog(this, parentActivity, message,
                        StringUtils.getString(
                                R.string.TEXT_BUTTON_CLOSE), -1, null, false);
            }


        } else if (v == refuseMenu) {
            requestRefuseList();
        } else if (v == paymentMenu) {
            // already on the payment screen
        } else if (v == detailMenu) {
            requestDetailList();
        } else {
            // Any other view goes to the base class handler.
            super.onClick(v);
        }

    }

}
