/*
 * Shows one customer's line in the accumulation report: keyshop code, level, and the registered,
 * done and remaining amounts and quantities. The constructor inflates the row layout, sizes it to
 * the screen width, and caches the labels through bindViews. bind must then be called to fill
 * those labels, and it derives each remaining value by subtracting the done value from the
 * registered one.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.AccumulationItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

/**
 * Row khach hang trong bao cao
 */
public class CustomerReportRow extends TableRowView {

    TextView keyshopLabel, levelLabel, registerAmountLabel, doneAmountLabel, remainAmountLabel, registerQuantityLabel, doneQuantityLabel, remainQuantityLabel;

    /**
     * @param context
     */
    public CustomerReportRow(Context context) {
        // The row width is the screen width minus 40 dp. The register and done amount cell ids are
        // passed to the base class only when prices are not shown; otherwise null is passed.
        super(context, R.layout.layout_report_list_customer_row, DialogUtils.getInstance().getScreenWidth()
                - DialogUtils.dpToPx(40), GlobalInfo.getInstance().isShowPrice() ? null :new int[]{R.id.tvAmountRegister,
                R.id.tvAmountDone});
        setOnClickListener(this);

        // Bind views
        bindViews();
    }

    /**
     * Bindviews cho rows
     *
     * @return: void
     */
    private void bindViews() {
        keyshopLabel = (TextView)findViewById(R.id.tvKeyshop);
        levelLabel = (TextView)findViewById(R.id.tvLevelRegister);
        registerAmountLabel = (TextView)findViewById(R.id.tvAmountRegister);
        doneAmountLabel = (TextView)findViewById(R.id.tvAmountDone);
        remainAmountLabel = (TextView)findViewById(R.id.tvAmountRemain);
        registerQuantityLabel = (TextView)findViewById(R.id.tvQuantityRegister);
        doneQuantityLabel = (TextView)findViewById(R.id.tvQuantityDone);
        remainQuantityLabel = (TextView)findViewById(R.id.tvQuantityRemain);
    }

    /**
     * item.keyShop must be non-null. Amounts go through setNumberText, while quantities are
     * formatted with the "#,###.##" pattern and the '.' and ',' separator characters.
     */
    public void bind(AccumulationItem item) {
        // keyshop field
        keyshopLabel.setText(item.keyShop.ksCode);
        levelLabel.setText(item.levelName);
        setNumberText(registerAmountLabel, item.amountRegister);
        setNumberText(doneAmountLabel, item.amountDone);
        setNumberText(remainAmountLabel, StringUtils.subtractAmount(item.amountRegister, item.amountDone));
        setTextValue(registerQuantityLabel, StringUtils.formatNumber(item.quantityRegister,  "#,###.##", '.', ','));
        setTextValue(doneQuantityLabel, StringUtils.formatNumber(item.quantityDone,  "#,###.##", '.', ','));
        // The remaining quantity is registered minus done, formatted with the same pattern. For
        // example, registered 10 and done 4 show 6.
        setTextValue(remainQuantityLabel, StringUtils.formatNumber(StringUtils.subtractQuantity(item.quantityRegister, item.quantityDone), "#,###.##", '.', ','));
    }
}
