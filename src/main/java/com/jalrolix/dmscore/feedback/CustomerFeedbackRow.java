/*
 * Shows one selectable customer in a table row: a running number, "code - name", address and "shop
 * code - shop name", plus a checkbox. A click on the row itself goes to the owning
 * CustomerFeedbackView as ACTION_ROW_CLICK. A checkbox click writes its state back into the bound
 * SelectableItem and asks the view to recompute its select-all box. bind must run before any
 * click, because onClick reads the bound item.
 */
package com.jalrolix.dmscore.feedback;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.SelectableItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class CustomerFeedbackRow extends TableRowView implements OnClickListener {
	public static final int ACTION_ROW_CLICK = 0;
	TextView tvNumber;
	TextView tvCustomerName;
	TextView tvAddress;
	TextView tvShop;
	CheckBox cbChoose;
	SelectableItem item;
	CustomerFeedbackView feedbackView;

	public CustomerFeedbackRow(Context context, CustomerFeedbackView l) {
		super(context, R.layout.layout_customer_list_feedback_row, DialogUtils.getInstance().getScreenWidth()
				- DialogUtils.toPixels(30) + DialogUtils.toPixels(2));
		feedbackView = l;
		setOnClickListener(this);
		tvNumber = (TextView) findViewById(R.id.tvSTT);
		tvCustomerName = (TextView) findViewById(R.id.tvCustomerName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvShop = (TextView) findViewById(R.id.tvShop);
		cbChoose = (CheckBox) findViewById(R.id.cbChoose);
		cbChoose.setOnClickListener(this);
	}

	public void bind(int pos, SelectableItem o) {
		item = o;
		// pos is the display number worked out by the caller, not the list index; setSearchResult
		// starts it at 21 on page 3.
		tvNumber.setText("" + pos);
		tvCustomerName.setText(o.item.customerCode + " - " + o.item.customerName);
		tvAddress.setText(o.item.address);
		tvShop.setText(o.item.shop.shopCode + " - " + o.item.shop.shopName);
		cbChoose.setChecked(o.selected);
	}

	public void setRowColor(int color) {
		tvNumber.setBackgroundColor(color);
		tvCustomerName.setBackgroundColor(color);
		tvAddress.setBackgroundColor(color);
		tvShop.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
		// Any other view, including the checkbox, hides the keyboard; the cast needs the context
		// to be a GlobalBaseActivity.
		if ((v == this) && (feedbackView != null)) {
			feedbackView.onRowAction(ACTION_ROW_CLICK, v, item);
		} else if (v != this && context != null) {
			DialogUtils.hideKeyboard((GlobalBaseActivity) context);
		}

		// The checkbox also passes through the else branch above, so the keyboard is hidden before
		// the selection is stored.
		if (v == cbChoose) {
			item.selected = cbChoose.isChecked();
			if (feedbackView != null) {
				feedbackView.updateChooseAll();
			}
		}
	}
}
