/*
 * Builds one customer sales table row from its own layout and fills it from a CustomerSalesItem
 * through bind. A click on the row root view asks DialogUtils to dismiss popups through the
 * hosting activity.
 */
package com.jalrolix.dmscore.document.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerSalesItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

/**
 * Row showing a customer's code, name, level and remaining sales.
 */
public class CustomerRowView extends TableRowView implements View.OnClickListener {

    TextView sttText;
    TextView codeText;
    TextView nameText;
    TextView levelText;
    TextView salesRemainText;
    private LinearLayout layoutRoot;

    public CustomerRowView(Context context, CustomerListListener listener) {
        super(context, R.layout.layout_customer_row);
        // The listener goes through the base class's setListener before the child views are looked
        // up.
        setListener(listener);

        sttText = (TextView) findViewById(R.id.tvSTT);
        codeText = (TextView) findViewById(R.id.tvCode);
        nameText = (TextView) findViewById(R.id.tvName);
        levelText = (TextView) findViewById(R.id.tvLevel);
        salesRemainText = (TextView) findViewById(R.id.tvSalesRemain);
    }

    public void bind(int STT, CustomerSalesItem data) {
        // The running number is shown exactly as given, so the caller decides where counting
        // starts.
        sttText.setText("" + STT);
        String code = data.getCode();
        codeText.setText(code);

        nameText.setText(data.getName());
        levelText.setText(data.getLevel());
        // Remaining sales is shown through StringUtils.formatNumber, whereas the code, name and
        // level are set as they come.
        String salesRemain = StringUtils.formatNumber(data.getSalesRemain());
        salesRemainText.setText(salesRemain);
    }

    @Override
    public void onClick(View v) {
        // Only the root view reacts; clicks on any other view are ignored here.
        if (v == layoutRoot) {
            if (context != null) {
                // Popups are closed through the hosting activity, so the context must be a
                // GlobalBaseActivity or this cast throws.
                DialogUtils.dismissPopups((GlobalBaseActivity) context);
            }
        }
    }

}
