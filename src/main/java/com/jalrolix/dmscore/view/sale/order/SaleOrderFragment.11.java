package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.TimePicker;
import com.jalrolix.dmscore.controller.SaleController;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.QuantityConverter.ConvertResult;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, RowListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

	private SalesOrder orderData = new SalesOrder();
	private boolean allowDiscount = true;
	private TextView dateTextView, deliveryTimeView;

	@Override
	public void onResume() {
		super.onResume();
		setMenuBar(this);
		// The flag acts as a one-shot guard: the reset and spinner population run on the first
		// resume only, and later resumes keep the entered data.
		if (!orderData.autoPromo) {
			resetOrderData();
			dateTextView.setText(orderData.currencyCode);
			deliveryTimeView.setText(orderData.vatCode);
			orderData.autoPromo = true;
			updateEditState();
			populateSpinner();
		}
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		setTimeText(hourOfDay, minute);
	}

	public void requestAction(Feedback order) {
		// send the event to the controller
		ThreadState info = new ThreadState();
		info.sender = this;
		info.action = 91;
		info.viewData = order;

		SaleController.getInstance().handleViewEvent(info);
	}

	public void openPicker() {
		Bundle data = new Bundle();
		switchFragment(data, 56, SaleController.getInstance());
	}

	public void onItemClick(OrderLine item) {

	}

	public void applyQuantityChange(OrderLine item, OrderPromotionRow2 promoRow, ConvertResult result) {
		int oldQuantity = (int) item.detail.quantity;
		double oldLineTotal = item.detail.amount;
		item.detail.quantity = result.quantity;
		item.detail.quantityPackage = result.quantityPackage;
		item.detail.quantityRetail = result.quantityRetail;
		// Group totals are rebuilt after the new quantities are stored but before the line amount
		// is recomputed, so at that point the amount still holds the old value.
		orderData.buildGroupTotals();
		// The price is first rounded to three decimals through formatting, so the line amount is
		// built from the rounded price, not the raw double.
		BigDecimal lineTotal = new BigDecimal(StringUtils.formatNumber("#.###", item.price));
		lineTotal = lineTotal.multiply(new BigDecimal(item.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
		item.detail.amount = lineTotal.doubleValue();
		if (allowDiscount && promoRow != null) {
			promoRow.bindLine(item);
		}
		// Promotions are refreshed for any row type except 1, even when discount binding above was
		// skipped.
		if (item.rowType != 1 && promoRow != null) {
			promoRow.refreshPromotion();
		}
		// The order total is adjusted by the change in this line's amount rather than summed
		// again, so it stays correct only if it already included the old amount; e.g. total 500,
		// old line 120, new line 150 gives 530.
		BigDecimal total = new BigDecimal(StringUtils.formatNumber("#.###", orderData.orderInfo.discountInfo));
		BigDecimal a = new BigDecimal(StringUtils.formatNumber("#.###", oldLineTotal));
		BigDecimal b = new BigDecimal(StringUtils.formatNumber("#.###", item.detail.amount));
		total = total.subtract(a);
		total = total.add(b);
		orderData.orderInfo.discountInfo = total.doubleValue();
		// Quantity deltas use the old quantity truncated to int, so a fractional previous quantity
		// shifts the running counters by the dropped fraction.
		orderData.maxAmount += (result.quantity - oldQuantity);
		item.parent.detail.quantity += (result.quantity - oldQuantity);
	}

	/**
	 * set time display in view
	 *
	 * @param hourOfDay
	 * @param minute
	 */
	public void setTimeText(int hourOfDay, int minute) {
		String store_N_ID = String.valueOf(hourOfDay);
		String t = String.valueOf(minute);
		// Pads to two digits, so 9 and 5 show as "09:05".
		if (hourOfDay < 10)
			store_N_ID = "0" + store_N_ID;
		if (minute < 10)
			t = "0" + t;
		deliveryTimeView.setTextColor(ColorUtils.getColor(R.color.BLACK));
		deliveryTimeView.setText(store_N_ID + ":" + t);
		orderData.vatCode = deliveryTimeView.getText().toString().trim();
	}

	int indexOfItem(OrderLine item, ArrayList<OrderLine> items) {
		int index = items.indexOf(item);
		// When the item is not a top-level row, the index of the first row listing it as a child
		// is returned; -1 if none does.
		if (index < 0)
			// look for the row that holds the item among its children
			for (OrderLine row : items) {
				if (row.children.indexOf(item) >= 0) {
					index = items.indexOf(row);
					break;
				}
			}
		return index;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onRowClick(View view, Object item) {

	}

}
