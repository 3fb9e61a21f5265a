package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DialogUtils.ConvertResult;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity.RoleChangeListener;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment
		implements OnClickListener, ItemClickListener, OnItemSelectedListener, RowListener,
		OnDismissListener, OnFocusChangeListener, OnDateSetListener, OnTimeSetListener,
		RoleChangeListener {

	private DMSTableView productTable;
	private DMSTableView promotionTableView;

	private SalesOrder orderModel = new SalesOrder();

	boolean groupPromotions = true;

	private TextView addressLabel;
	private TextView customerLabel;
	boolean isLocked2 = false;

	// dialog khuyen mai
	AlertDialog promotionDialog;

	private boolean allowStaffSwitch;

	private boolean allowLockDate;

	private boolean allowRoute;

	SupervisorActivity supervisorActivity;

	private boolean canEdit = true;


	public void showPromotionPopup(final OrderLine line) {
		LayoutInflater inflater = supervisorActivity.getLayoutInflater();
		View dialogView = inflater.inflate(
				R.layout.layout_select_promotion_for_promotion_type_order, null);

		((TextView) dialogView.findViewById(R.id.tvHeaderTitle))
				.setText(StringUtils.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));
		promotionTableView = (DMSTableView) dialogView
				.findViewById(R.id.tbPromotionListView);
		promotionTableView.setVisibility(View.VISIBLE);
		Button btnClosePromotion = (Button) dialogView
				.findViewById(R.id.btClosePopupPromotion);
		btnClosePromotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (promotionDialog.isShowing()) {
					promotionDialog.dismiss();
				}
			}
		});

		// The table is bound to a PromotionRowView and shows 10 rows per page.
		bindTable(promotionTableView, new PromotionRowView(supervisorActivity,
				this));
		promotionTableView.setPageSize(10);
		AlertDialog.Builder promotionDialogBuilder = new AlertDialog.Builder(
				supervisorActivity, R.style.DarkAlertDialog);
		promotionDialogBuilder.setView(dialogView);
		promotionDialog = promotionDialogBuilder.create();
		Window window = promotionDialog.getWindow();
		// A fully transparent background lets the dialog layout draw its own frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		// Promotions sharing a program code are merged into one row whose discount is the sum of
		// theirs; the first entry's alternate code is kept. HashMap iteration gives no fixed row
		// order.
		if (groupPromotions) {

			HashMap<String, SaleOrderPromoDetail> groupPromotionMap = new HashMap<>();

			for (SaleOrderPromoDetail promotion : line.promotions) {

				SaleOrderPromoDetail groupPromotion = groupPromotionMap
						.get(promotion.programCode);
				if (groupPromotion != null) {
					groupPromotion.discountAmount += promotion.discountAmount;
				} else {
					groupPromotion = new SaleOrderPromoDetail();

					groupPromotion.programCode = promotion.programCode;
					groupPromotion.programCodeAlt = promotion.programCodeAlt;
					groupPromotion.discountAmount = promotion.discountAmount;

					groupPromotionMap.put(groupPromotion.programCode,
							groupPromotion);
				}

			}

			int index = 1;
			for (SaleOrderPromoDetail promotion : groupPromotionMap.values()) {
				PromotionRowView row = new PromotionRowView(supervisorActivity, this);
				row.bindInfo(index, promotion);
				index++;
				promotionTableView.addRow(row);
			}

		}
		// A new dialog is built on every call, so this check only avoids calling show on a dialog
		// that is already showing.
		if (!promotionDialog.isShowing())
			promotionDialog.show();
	}




	/**
	 * Dong cac dialog
	 */
	public void closeOrderDialogs() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
		// An open action log (isOr == 1 with no end time) is handed to the activity as a pending
		// request before the dialogs are closed.
		if (actionLog != null && actionLog.isOr == 1 && StringUtils.isNullOrEmpty(actionLog.endTime)) {
			supervisorActivity.setPendingRequest(actionLog.objectType, null,
					null, supervisorActivity);
		}
		if (orderModel.hasVat) {
			DialogUtils.closeAllDialogs(supervisorActivity);
		}
		DialogUtils.closeAllDialogs(supervisorActivity);
	}

	/**
	 * Format so lon, them dau , tu so tron nghin tro len
	 */
	void formatAmountInput(EditText inputCase) {
		String rawAmount = inputCase.getText().toString();
		// Number formatting is stripped before parsing, so input that was already formatted can be
		// formatted again; the value is parsed as an int.
		int amount = StringUtils.toInt(StringUtils.clearNumberFormat(rawAmount));
		rawAmount = StringUtils.formatNumber(amount);
		inputCase.setText(rawAmount);
	}


	/**
	 * Request order data for the current shop
	 */
	void requestOrderData() {
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

		ThreadState task = new ThreadState();
		task.extras = data;
		task.headerTotals = orderModel.headerTotals;
		task.listener = this;
		task.requestCode = 352;
		ActionNavigator.getInstance().dispatch(task);
	}


	/**
	 * Gan thong tin san pham da chon vao dong
	 */
	public void fillOrderLine(OrderLine line, OrderDetail detail,
	                          OrderData data) {
		line.detail = detail;
		// Details with no stock (zero or negative) are marked as both new and locked, and their
		// promotion quantity is reset.
		detail.isNew = detail.stockQuantity <= 0;
		detail.isLocked = detail.stockQuantity <= 0;
		detail.promoQuantity = 0;
		detail.updateUser = orderModel.orderInfo.updateUser;
		detail.createUser = orderModel.orderInfo.createUser;

		OrderDetail od = line.detail;

		line.unitCode = data.unitCode;
		line.unitType = data.unitType;

		line.detail.lineNumber = data.unitType;
		ConvertResult convertResult = DialogUtils.convertQuantity(line.unitCode, line.unitType);
		od.quantity = convertResult.quantity;
		od.price = convertResult.price;
		od.unit = convertResult.unit;

		line.productId = data.productId;
		line.productName = data.productName;
		line.barcode = data.barcode;
		line.lineId = data.lineId;
		line.lineOrder = data.lineOrder;
		line.weight = data.weight;
		line.amount = DialogUtils.convertByUnit(line.lineId, line.unitType);
		line.amountAlt = DialogUtils.convertByUnit(line.lineOrder, line.unitType);
	}

	/**
	 * Set date text
	 */
	public void setOrderDate(int dayOfMonth, int monthOfYear, int year) {
		String day = String.valueOf(dayOfMonth);
		String month = String.valueOf(monthOfYear + 1);
		// Day and month are zero-padded to two digits; monthOfYear is zero-based, so 0 is shown as
		// 01.
		if (dayOfMonth < 10) {
			day = "0" + day;
		}
		if ((monthOfYear + 1) < 10) {
			month = "0" + month;
		}
		customerLabel.setTextColor(ColorUtils.getColor(R.color.BLACK));
		customerLabel.setText(day + "/" + month + "/" + year + " ");

		// The stored value is the label text with the trailing space trimmed off.
		orderModel.currencyCode = customerLabel.getText().toString().trim();
	}



	/**
	 * Gui yeu cau
	 */
	public void sendOrderRequest(Feedback fb) {
		ThreadState task = new ThreadState();
		task.listener = this;
		task.requestCode = 91;
		task.extras = fb;
		ActionNavigator.getInstance().dispatch(task);
	}



	/**
	 * Receive broadcast
	 */
	@Override
	public void onBroadcastReceived(int action, Bundle extras) {

		switch (action) {
			case 84: {
				AdjustmentRecord record = (AdjustmentRecord) extras
						.getSerializable("productAddOrderList");
				if (record != null) {
					ArrayList<OrderData> dataList = record.records;

					if (dataList != null && dataList.size() > 0) {
						// Lines are walked from last to first and each new line is inserted at
						// index 0, so the new lines end up in the same order as the broadcast
						// list.
						for (int i = dataList.size() - 1; i >= 0; i--) {
							OrderData odata = dataList.get(i);
							OrderDetail od = odata.detail;

							boolean linePending = false;
							OrderLine line = new OrderLine();

							if (!odata.isNewLine) {

								// Tim trong danh sach san pham yeu cau
								int pos = findLineIndex(od.productId);
								if (pos < 0) {
									// mới
									linePending = true;
								} else {
									// Nếu có rồi thì chỉ thay đổi lại giá trị
									line = orderModel.orderLines.get(pos);
									// The line's old quantity and value are taken out of the order
									// totals before fillOrderLine overwrites the detail, then the
									// new ones are added back, so the totals stay consistent when
									// an existing line is replaced.
									orderModel.minQuantity -= line.detail.quantity;

									orderModel.orderInfo
											.subtractAmount(line.detail.getOrderValue());

									fillOrderLine(line, od, odata);

									orderModel.minQuantity += line.detail.quantity;
									line.detail.setTotal(line.detail
											.calculateTotal());


									orderModel.orderInfo.addAmount(line.detail
											.getOrderValue());
									line.detail.remark = odata.remark;
									line.detail.statusCode = odata.statusCode;
									line.detail.reasonCode = odata.reasonCode;

									// A line that carries a remark has its status reset to 0.
									if (!StringUtils.isNullOrEmpty(line.detail.remark)) {
										line.detail.lineStatus = 0;
									}
								}
							} else {
								// Tìm trong danh sách chương trình khuyến mãi
								int pos = findPromoLineIndex(od.productId, od.lineStatus,
										od.remark);
								if (pos < 0) {
									linePending = true;
								} else {
									line = orderModel.productLines.get(pos);
									fillOrderLine(line, od, odata);
									line.detail.lineType = 1;
								}
							}

							if (linePending) {
								fillOrderLine(line, od, odata);

								if (odata.isNewLine) {
									line.detail.lineType = 1; // Khuyen mai
									line.count = 1;
									orderModel.productLines.add(0, line);

									// Only promotion lines with status 1, 3, 4 or 5 get a matching
									// promotion record in promoLines.
									if (line.detail.lineStatus == 1 || line.detail.lineStatus == 4
											|| line.detail.lineStatus == 3 || line.detail.lineStatus == 5) {
										// Tao ra 1 dong thong tin khuyen mai
										SaleOrderPromotion soPromotion = new SaleOrderPromotion();
										soPromotion.fillFromOrderDetail(line);
										orderModel.promoLines.add(soPromotion);
									}
								} else {
									// mới
									line.detail.lineType = 0; // San pham
									line.detail.remark = odata.remark;
									line.detail.statusCode = odata.statusCode;
									line.detail.reasonCode = odata.reasonCode;
									if (!StringUtils
											.isNullOrEmpty(line.detail.remark)) {
										line.detail.lineStatus = 0;
									}
									line.detail.setTotal(line.detail
											.calculateTotal());
									orderModel.orderInfo.addAmount(line.detail.getOrderValue());
									orderModel.orderLines.add(0, line);
								}
							}
						}
						// After a batch of lines has been merged, the buttons are disabled and the
						// order is marked with isCancelled = true.
						setButtonsEnabled(false);
						orderModel.isCancelled = true;
					}
				}

			}
			break;

			case 169: {
				if (isVisible()) {
					// Permission flags are refreshed only while the fragment is visible.
					allowLockDate = GlobalInfo.getInstance().isShowPrice();
					allowRoute = GlobalInfo.getInstance().isModifyPrice();
					allowStaffSwitch = GlobalInfo.getInstance().isModifyPricePackage();

					// When lineKind is non-zero the screen is locked; kinds 1 and 3 reload by sale
					// order id, kind 2 by the source customer id, and any other kind only locks.
					if (orderModel.lineKind != 0) {
						isLocked2 = true;
						switch (orderModel.lineKind) {
							case 3:
							case 1:
								requestOrderPricing("" + orderModel.orderInfo.saleOrderId);
								break;
							case 2:
								requestOrderInfo("" + orderModel.orderInfo.fromPoCustomerId);
								break;
						}
					}

					requestOrderData();
					setButtonsEnabled(false);
				}
			}
			break;

			default:
				super.onBroadcastReceived(action, extras);
				break;
		}
	}


	/**
	 * Cap nhat thong tin dong khi co thay doi tren bang
	 */
	public void updateLineAmount(OrderLine line, OrderPromotionRow2 row,
			ConvertResult result) {
		// Captures the line's quantity (truncated to int) and its weight before they are
		// overwritten, so the order totals, weight and parent quantity can be adjusted by the
		// difference instead of being recomputed from all lines.
		int oldValue = (int) line.detail.quantity;
		double oldTotalWeight = line.detail.amount;

		line.detail.quantity = result.quantity;
		line.detail.unit = result.unit;
		line.detail.price = result.price;

		orderModel.buildGroupTotals();

		// Line weight is rounded to three decimals through a string before multiplying, so the
		// product carries no binary floating-point noise; for example weight 0.3333 and quantity 3
		// give 0.333 × 3 = 0.999.
		BigDecimal amountDecimal = new BigDecimal(StringUtils.formatDecimal(
				"#.###", line.weight));
		BigDecimal quantityDecimal = new BigDecimal(line.detail.quantity);

		amountDecimal = amountDecimal.multiply(quantityDecimal);
		amountDecimal = amountDecimal.setScale(3, RoundingMode.HALF_UP);

		line.detail.amount = amountDecimal.doubleValue();

		if (canEdit && row != null) {
			row.highlightShortage(line);
		}

		if (line.level != 1) {

			if (row != null)
				row.refreshQuantityFree();
		}

		// Total weight is updated incrementally: old total minus this line's previous weight plus
		// its new weight, each rounded to three decimals first, so repeated edits do not
		// accumulate floating-point drift.
		amountDecimal = new BigDecimal(
				StringUtils.formatDecimal("#.###", orderModel.orderInfo.totalWeight));

		amountDecimal = amountDecimal.subtract(new BigDecimal(StringUtils.formatDecimal(
				"#.###", oldTotalWeight)));

		amountDecimal = amountDecimal.add(new BigDecimal(StringUtils.formatDecimal("#.###",
				line.detail.amount)));

		orderModel.orderInfo.totalWeight = amountDecimal.doubleValue();

		// Order amount is adjusted by the quantity change only, using the int-truncated old value
		// captured above.
		orderModel.amount = orderModel.amount - oldValue + result.quantity;

		// The parent line's quantity is shifted by the same difference as this line, so a change
		// from 5 to 8 adds 3 to the parent; line.parentLine must be set before this method is
		// called.
		line.parentLine.detail.quantity += (result.quantity - oldValue);

	}



	/**
	 * Set gio
	 */
	public void setOrderTime(int hourOfDay, int minute) {
		String h = String.valueOf(hourOfDay);
		String m = String.valueOf(minute);
		// Hour and minute are zero-padded to two digits, so 9:5 is shown as 09:05.
		if (hourOfDay < 10) {
			h = "0" + h;
		}
		if (minute < 10) {
			m = "0" + m;
		}
		addressLabel.setTextColor(ColorUtils.getColor(R.color.BLACK));
		addressLabel.setText(h + ":" + m);
		orderModel.vatCode = addressLabel.getText().toString().trim();
	}

}
