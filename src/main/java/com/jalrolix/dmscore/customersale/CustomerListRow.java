/*
 * Builds one table row of the plain customer list from an inflated layout and shows its number,
 * code, name and address. Tapping the row hides the keyboard, and tapping the code, which is shown
 * according to an access action code, calls the parent fragment's onRowAction with action 38 and
 * the bound item.
 */
package com.jalrolix.dmscore.customersale;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerListRow extends TableRow implements View.OnClickListener {
    Context context;
    TextView numText;
    public TextView cusCodeText;
    TextView cusNameText;
    TextView addressText;
    CustomerListItem customer;
    private TableRow rowLayout;
    View rowView;
    public CustomerListFragment parentFragment;

    public CustomerListRow(Context context, CustomerListFragment parentFragment) {
        super(context);
        this.context = context;
        this.parentFragment = parentFragment;

        LayoutInflater vi = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout into this TableRow, and the inner
        // row view is looked up from it.
        rowView = vi.inflate(R.layout.layout_supervisor_customer_list_row, this);

        rowLayout = (TableRow) rowView.findViewById(R.id.row);
        rowLayout.setOnClickListener(this);
        numText = (TextView) rowView.findViewById(R.id.tvNum);
        cusCodeText = (TextView) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.tvCusCode, AccessCodes.ActionCode.GSNPP_DSKHHUANLUYEN_CHITIET);
        ViewAccessController.getInstance().bindClickListener(cusCodeText, this);
        cusNameText = (TextView) rowView.findViewById(R.id.tvCusName);
        addressText = (TextView) rowView.findViewById(R.id.tvAdd);

    }

    public void bindRow(int position, CustomerListItem customer) {
        this.customer = customer;
        numText.setText(position + "");
        cusCodeText.setText(customer.customer.customerCode);
        cusNameText.setText(customer.customer.customerName);
        addressText.setText(customer.customer.address);
    }

    @Override
    public void onClick(View view) {
        if (view == rowLayout) {
            // The context is cast to GlobalBaseActivity, so rows must be created with that
            // activity; the fragment passes its parent activity.
            if (context != null) {
                DialogUtils.hideKeyboard((GlobalBaseActivity) context);
            }
        }
        if (view == cusCodeText) {
            // Hands over the item from the last bindRow, so a row has to be bound before its code
            // can be tapped.
            parentFragment.onRowAction(38, cusCodeText, customer);
        }
    }
}
