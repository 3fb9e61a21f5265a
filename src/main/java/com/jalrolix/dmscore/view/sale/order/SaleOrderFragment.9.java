package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.LinePromotion;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, RowListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.RoleSelectListener {

	private SalesOrder orderData = new SalesOrder();

	AlertDialog dialogQuantity, dialogAmount;
	private AlertDialog chooserDialog;
	private DMSTableView promotionListView;
	private TextView dateTextView;
	private Spinner filterSpinner;
	private Button btConfirmOrder;
	SalesPersonActivity salesActivity;
	private OrderProductRow dialogListener;
	boolean isVisible = true;
	private OrderLine currentOrder = new OrderLine();

	public void openOrderPage() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile()
				.getCurrentActionLog();
		// Without a current action log nothing is queued and there is no logout.
		if (actionLog == null) {
			return;
		}
		salesActivity.setPendingRequest(actionLog.objectType, null, null,
				salesActivity);
		DialogUtils.logout(salesActivity);
	}

	public void showPromotionChooser(final OrderLine promoOrder) {
		LayoutInflater inflater = salesActivity.getLayoutInflater();
		View promoDialogView = inflater.inflate(
				R.layout.layout_select_promotion_for_promotion_type_order,
				null);
		TextView tvPackageTitle = (TextView) promoDialogView
				.findViewById(R.id.tvHeaderTitle);
		tvPackageTitle
				.setText(StringUtils
						.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));
		promotionListView = (DMSTableView) promoDialogView
				.findViewById(R.id.tbPromotionListView);
		promotionListView.setVisibility(View.VISIBLE);

		Button btExit = (Button) promoDialogView
				.findViewById(R.id.btClosePopupPromotion);
		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes dialogQuantity, the field this method assigns further down.
				if (dialogQuantity.isShowing()) {
					dialogQuantity.dismiss();
				}
			}
		});
		PromotionRowView promotionRV = new PromotionRowView(salesActivity, this);
		bindTable(promotionListView, promotionRV);
		promotionListView.setPageSize(10);
		AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(
				salesActivity, R.style.DarkAlertDialog);
		chooserDialogBuilder.setView(promoDialogView);
		dialogQuantity = chooserDialogBuilder.create();
		Window window = dialogQuantity.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (isVisible) {
			HashMap<String, String> checkPromotion = new HashMap<>();
			int i = 1;
			for (OrderLine orderLine : orderData.discountAll) {
				// one row per programme, only promotion types 1 and 2
				if (StringUtils.isEmpty(checkPromotion
						.get(orderLine.orderDetail.productCode))
						&& (orderLine.promoType == 1 || orderLine.promoType == 2)) {
					checkPromotion.put(orderLine.orderDetail.productCode,
							orderLine.orderDetail.productCode);
					promotionRV = new PromotionRowView(salesActivity, this);
					promotionRV.setClickable(true);
					promotionRV.setTag(orderLine);
					promotionRV.bindSelection(i, orderLine);
					// Highlights the row for the programme passed in. promoOrder must be non-null
					// with a product code.
					if (promoOrder.orderDetail.productCode
							.equals(orderLine.orderDetail.productCode)) {
						promotionRV.highlight();
					}
					i++;
					promotionListView.addRow(promotionRV);
				}
			}
			// With an empty discountAll the table gets dialogListener as its only row.
			if(orderData.discountAll.size() == 0){
				ProgrammeRowView programmeView = new ProgrammeRowView(salesActivity, promotionListView);
				programmeView.setClickable(true);
				promotionListView.addRow(dialogListener);
			}
		}
		// The dialog is built anew on each call; show() runs only if this instance is not already
		// showing.
		if (!dialogQuantity.isShowing())
			dialogQuantity.show();
	}

	// Reformats the field's number: formatting is stripped, the text is parsed, and the value is
	// written back formatted.
	void clearSearchField(EditText editText) {
		long value = StringUtils.parseNumber(StringUtils
				.stripFormat(editText.getText().toString()));
		editText.setText(StringUtils.formatNumber(value));
	}

	@Override
	public void onRowAction(int actionCode, View parent, Object dataItem) {
		if (actionCode == 82) {
			OrderLine orderLine = (OrderLine) dataItem;
			replaceOrderLine(orderLine, currentOrder);
			if (chooserDialog.isShowing()) {
				chooserDialog.dismiss();
			}
		} else if (actionCode == 296) {
			// Only the first pack line is taken as the programme in force. With no pack lines the
			// switch is skipped and only the dialog closes.
			if (orderData.packLines.size() > 0) {
				OrderLine orderChoose = (OrderLine) dataItem;
				OrderLine orderCurrent = orderData.packLines.get(0);
				// Choosing the programme already in force changes nothing.
				if (!orderCurrent.orderDetail.productCode
						.equals(orderChoose.orderDetail.productCode)) {
					// Huy chiet khau full cau hinh
					if (orderCurrent.promoType == 1) {
						for (OrderLine orderLine : orderData.orderLines) {
							// Matches are collected and removed after the loop, because removing
							// them while iterating promoDetails would fail.
							List<SaleOrderPromoDetail> lstRemoveDetail = new ArrayList<>();
							for (SaleOrderPromoDetail promoDetail : orderLine.promoDetails) {
								if (promoDetail.programCode
										.equals(orderCurrent.orderDetail.productCode)) {
									orderLine.orderDetail.restoreAmount(promoDetail.discountAmount);
									lstRemoveDetail.add(promoDetail);
								}
							}
							orderLine.promoDetails.removeAll(lstRemoveDetail);
						}
					}
					// Tinh chiet khau full cau hinh
					if (orderChoose.promoType == 1) {
						for (OrderLine orderLine : orderData.discountAll) {
							if (orderLine.orderDetail.productCode
									.equals(orderChoose.orderDetail.productCode)) {
								double totalDistribute = 0;
								// The total to spread comes from the chosen programme's remaining
								// amount, not from the sum of the line shares.
								double discountAmountTotal = orderLine.orderDetail
										.getRemainingAmount();
								int len = orderData.orderLines.size();
								int i = 0;
								DecimalCalculator decimalCalculator;
								// Walks order lines from last to first; i counts lines visited, so
								// i == size marks the final line, which is index 0.
								for (int j = len - 1; j >= 0; j--) {
									i++;
									OrderLine itemDiscount = orderData.orderLines
											.get(j);
									// Tinh chiet khau dua tren tru
									decimalCalculator = new DecimalCalculator(
											StringUtils.format("#", itemDiscount.orderDetail
													.getAmount()
													* orderLine.orderDetail
															.quantityRequest));
									double discountAmount = decimalCalculator.toDouble();
									// A single line can never take more than the programme's
									// remaining amount.
									if (discountAmount > discountAmountTotal) {
										discountAmount = discountAmountTotal;
									}
									// the last line takes whatever is left
									if (totalDistribute
											+ discountAmount > discountAmountTotal
											|| i == orderData.orderLines.size()) {
										discountAmount = discountAmountTotal - totalDistribute;
									}
									totalDistribute += discountAmount;
									itemDiscount.orderDetail.addDiscount(discountAmount);
									// Them thong tin chiet khau
									SaleOrderPromoDetail promoDetail = new SaleOrderPromoDetail();
									promoDetail.setFromOrderItem(orderLine,	discountAmount);
									// isOwner 2 marks these details as spread from an order-level
									// programme, unlike details the line produced itself.
									promoDetail.isOwner = 2;
									itemDiscount.promoDetails.add(promoDetail);
								}
							}
						}
					}
					// clear promoTab orderCurrent
					List<SaleOrderPromotion> lstRemovePromo = new ArrayList<>();
					for (SaleOrderPromotion promotion : orderData.promoLines) {
						if (orderCurrent.orderDetail.productCode
								.equals(promotion.promotionProgramCode)) {
							lstRemovePromo.add(promotion);
						}
					}
					orderData.promoLines.removeAll(lstRemovePromo);
					// add promoTap orderChoose
					for (SaleOrderPromotion promotion : orderData.promoLinesExtra) {
						if (orderChoose.orderDetail.productCode
								.equals(promotion.promotionProgramCode)) {
							orderData.promoLines.add(promotion);
						}
					}

					// packLines is refilled with every discountAll entry of the chosen programme,
					// so index 0 names it the next time this runs.
					ArrayList<OrderLine> lst = new ArrayList<>();
					for (OrderLine orderPackLine : orderData.discountAll) {
						if (orderPackLine.orderDetail.productCode
								.equals(orderChoose.orderDetail.productCode)) {
							lst.add(orderPackLine);
						}
					}
					orderData.packLines.clear();
					orderData.packLines.addAll(lst);
					// The order is flagged as changed before totals are recalculated and the view
					// is rebuilt.
					orderData.dirty = true;
					showQuantityMessage();
					recalculateDiscounts();
					resetOrderData();
				}
			}
			if (dialogQuantity.isShowing()) {
				dialogQuantity.dismiss();
			}
			showAccumulationRemain();
		} else if (actionCode == 499) {
			// dataItem must be a Long for this action.
			requestPromotionById("" + ((Long) dataItem).longValue());
		}
		// This is a separate if, not part of the else chain above, so code 0 is checked after any
		// other code. It uses orderDetail.customerId and does nothing for a null item.
		if (actionCode == 0) {
			OrderLine orderLine = (OrderLine) dataItem;
			if (orderLine != null) {
				requestProductDetail(String
						.valueOf(orderLine.orderDetail.customerId));
			}
		}
	}

	void requestPromotions() {
		String shopId = GlobalInfo.getInstance().getProfile().getShopInfo()
				.getShopId();
		Bundle b = new Bundle();
		b.putString("shopId", shopId);
		ThreadState state = new ThreadState();
		state.bundle = b;
		// The header totals go along as the payload. Results come back to this fragment under
		// request code 352.
		state.payload = orderData.headerTotals;
		state.callback = this;
		state.requestCode = 352;
		ActionNavigator.getInstance().dispatch(state);
	}

	public void showPromotionList(OrderLine promoOrder) {
		LayoutInflater inflater = salesActivity.getLayoutInflater();
		View promoDialogView = inflater.inflate(
				R.layout.layout_select_promotion_for_promotion_type_order,
				null);
		TextView tvPackageTitle = (TextView) promoDialogView
				.findViewById(R.id.tvHeaderTitle);
		tvPackageTitle.setText(StringUtils
				.getString(R.string.TEXT_HEADER_PROMOTION_LIST_GET));
		promotionListView = (DMSTableView) promoDialogView
				.findViewById(R.id.tbPromotionListView);
		promotionListView.setVisibility(View.VISIBLE);

		Button btExit = (Button) promoDialogView
				.findViewById(R.id.btClosePopupPromotion);
		btExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes dialogAmount, the field this method assigns further down.
				if (dialogAmount.isShowing()) {
					dialogAmount.dismiss();
				}
			}
		});
		PromotionRowView promotionRV = new PromotionRowView(salesActivity, this);
		bindTable(promotionListView, promotionRV);
		promotionListView.setPageSize(10);
		AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(
				salesActivity, R.style.DarkAlertDialog);
		chooserDialogBuilder.setView(promoDialogView);
		dialogAmount = chooserDialogBuilder.create();
		Window window = dialogAmount.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		if (isVisible) {
			// sum the discount amounts per programme
			HashMap<String, SaleOrderPromoDetail> lstGroup = new HashMap<>();
			for (SaleOrderPromoDetail promoDetail : promoOrder.promoDetails) {
				SaleOrderPromoDetail tmpTab = lstGroup
						.get(promoDetail.programCode);
				if (tmpTab != null) {
					tmpTab.discountAmount = tmpTab.discountAmount
							+ promoDetail.discountAmount;
				} else {
					tmpTab = new SaleOrderPromoDetail();
					tmpTab.programCode = promoDetail.programCode;
					tmpTab.programCodeAlt = promoDetail.programCodeAlt;
					tmpTab.discountAmount = promoDetail.discountAmount;
					lstGroup.put(promoDetail.programCode, tmpTab);
				}
			}
			int i = 1;
			for (SaleOrderPromoDetail orderLine : lstGroup.values()) {
				promotionRV = new PromotionRowView(salesActivity, this);
				promotionRV.bindInfo(i, orderLine);
				i++;
				promotionListView.addRow(promotionRV);
			}
		}
		if (!dialogAmount.isShowing())
			dialogAmount.show();
	}

	@Override
	public boolean isItemEnabled(int position) {
		// Rows that confirmExit reports for the position are disabled.
		return !confirmExit(position);
	}

	public void fillOrderFromResponse(OrderLine orderLine,
			OrderDetail orderDetail, OrderData checkResponse) {
		orderLine.orderDetail = orderDetail;
		// A detail with no remaining quantity counts as new and edited.
		orderDetail.isNew = orderDetail.remainQuantity <= 0;
		orderDetail.isEdited = orderDetail.isNew;
		orderDetail.priority = 0;
		orderDetail.updateUser = orderData.orderInfo.updateUser;
		orderDetail.createUser = orderData.orderInfo.createUser;
		orderLine.unitCode = checkResponse.unitCode;
		orderLine.unitId = checkResponse.unitId;
		orderDetail.orderUnitId = orderLine.unitId;
		DialogUtils.ConvertResult result = DialogUtils
				.convert(orderLine.unitCode, orderLine.unitId);
		orderLine.orderDetail.quantityText = result.quantity;
		orderLine.orderDetail.unitCode = result.unitCode;
		orderLine.orderDetail.unitName = result.unitName;
		orderLine.productId = checkResponse.productId;
		orderLine.productName = checkResponse.productName;
		orderLine.productType = checkResponse.productType;
		orderLine.amountTotal = checkResponse.amountTotal;
		orderLine.amountValue = checkResponse.amountValue;
		orderLine.stock = checkResponse.stock;
		orderLine.amountText = DialogUtils.formatAmount(orderLine.amountTotal, orderLine.unitId);
		orderLine.discountText = DialogUtils.formatAmount(orderLine.amountValue, orderLine.unitId);

		// A null linePromotions list counts as empty, and the promo lists are then left as they
		// are, which may be null.
		int promoItemCount = checkResponse.linePromotions == null ? 0
				: checkResponse.linePromotions.size();
		if (promoItemCount != 0) {
			if (orderLine.orderDetail.freePromos == null) {
				orderLine.orderDetail.freePromos = new ArrayList<>();
			}
			if (orderLine.orderDetail.discountPromos == null) {
				orderLine.orderDetail.discountPromos = new ArrayList<>();
			}
			for (LinePromotion linePromotion : checkResponse.linePromotions) {
				// Type 1 promotions are all selected. Of every other type, only the first in
				// discountPromos is selected. Those found in discountPromos from earlier calls
				// also count, so a new entry may stay unselected.
				if (linePromotion.promotionType == 1) {
					linePromotion.selected = true;
					orderLine.orderDetail.freePromos.add(linePromotion);
				} else {
					// chiet khau mac dinh chon dau tien
					linePromotion.selected = false;
					orderLine.orderDetail.discountPromos.add(linePromotion);
				}
			}
			if (orderLine.orderDetail.discountPromos.size() > 0) {
				orderLine.orderDetail.discountPromos.get(0).selected = true;
			}
		}
	}

	// Month is zero-based, so 0 shows as 01. Day and month are padded to two digits, for example
	// 5, 2, 2020 gives "05/03/2020". The trailing space is trimmed before the value is stored.
	public void onDateChanged(int day, int month, int year) {
		String strMonth = String.valueOf(month + 1);
		String strDay = String.valueOf(day);
		if (day < 10) {
			strDay = "0" + strDay;
		}
		if (month < 9) {
			strMonth = "0" + strMonth;
		}
		dateTextView.setTextColor(ColorUtils.getColor(R.color.BLACK));
		dateTextView.setText(strDay + "/" + strMonth + "/" + year + " ");
		orderData.currencyCode = dateTextView.getText().toString().trim();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no connection the result code becomes 0 and the activity is finished before the
		// base class handles the result.
		if (!DialogUtils.isConnected()) {
			resultCode = 0;
			salesActivity.finishActivity();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
