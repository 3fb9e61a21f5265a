/*
 * Fragment screen built from the payment order billing layout: onCreateView inflates it, lets
 * BaseFragment wrap it, hides the header, binds the customer, order code, date, status and total
 * text fields, the payment amount input and two buttons, and saves the screen title. Each time it
 * resumes it installs itself as menu bar handler with a payment icon and NO_MODE. Most of the
 * lifecycle and response overrides only call their BaseFragment versions.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

public class PaymentOrderBillingFragment extends BaseFragment implements ItemClickListener, View.OnClickListener {

    TextView customerText;
    TextView itemCodeText;
    TextView itemDateText;
    TextView itemStatusText;
    TextView totalMoneyText;
    EditText paymentMoneyInput;
    Button passButton;
    Button payButton;

    /**
     * Mode value passed with the menu icon in onResume.
     */
    public static final int NO_MODE = 0;

    /**
     * Builds the fragment and stores args as its arguments Bundle.
     */
    public static PaymentOrderBillingFragment newInstance(Bundle args) {
        PaymentOrderBillingFragment f = new PaymentOrderBillingFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        super.handleResponse(response);
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        super.handleResponseData(response);
    }

    @Override
    protected void setTitleText(String text) {
        super.setTitleText(text);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemAction(int position, View view, Object item) {
    }

    @Override
    public void onClick(View v) {
        if (v == passButton) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the result is handed to BaseFragment as the container, and
        // the view it returns is the one searched in bindViews, so bindViews must run after this
        // call.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_payment_order_billing_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        bindViews(view);
        activity.saveTitle(StringUtils.getStringRes(R.string.TEXT_HEADER_TITLE_PAYMENT_ORDER_BILLING));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        // Runs on every resume, so this fragment's menu bar and icon are set again each time it
        // returns to the foreground.
        setMenuValue(R.drawable.icon_menu_payment_homephone, PaymentOrderBillingFragment.NO_MODE);
    }

    /**
     * bindViews
     *
     * @param container
     */
    public void bindViews(View container) {
        // Looks up every field by id in the given view; if the pass or payment button id were
        // missing, the setOnClickListener calls below would throw.
        customerText = (TextView) container.findViewById(R.id.tvOrderCustomer);
        itemCodeText = (TextView) container.findViewById(R.id.tvOrderItemCode);
        itemDateText = (TextView) container.findViewById(R.id.tvOrderItemDate);
        itemStatusText = (TextView) container.findViewById(R.id.tvOrderItemStatus);
        totalMoneyText = (TextView) container.findViewById(R.id.tvOrderTotalMoney);
        paymentMoneyInput = (EditText) container.findViewById(R.id.etPaymentMoney);
        passButton = (Button) container.findViewById(R.id.btPass);
        // Both buttons send clicks to onClick, which compares the view against passButton.
        passButton.setOnClickListener(this);

        payButton = (Button) container.findViewById(R.id.btPayment);
        payButton.setOnClickListener(this);
    }
}
