package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements
		View.OnClickListener, ItemClickListener, AdapterView.OnItemSelectedListener,
		RowListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.RoleSelectListener {

	private boolean hasSelection;
	private CheckBox cbOrderConfirm;
	private CheckBox autoCheckBox;
	private TextView lockDateLabel;
	private TextView tvLabelPromotion2;
	private TextView tvLabelPromotion3;
	private Button btnConfirm;
	private LinearLayout layoutOrderSection;
	// kieu don hang
	private int orderType;
	private DMSTableView productTable;
	AlertDialog productDialog;
	// Danh sach khuyen mai
	private DMSTableView promotionTableView;
	private TextView labelView;
	Debit customerInfo;
	private Button btnSave;
	private TextView customerLabel;
	private boolean allowLockDate;
	SupervisorActivity supervisorActivity;
	private OrderProductRow emptyPromotionRow;
	boolean isDataLoaded;
	HashMap<Integer, Integer> quantityMap;
	// Gia tri model don hang
	private SalesOrder orderModel = new SalesOrder();
	private double minAmount = -1.0;
	private double maxAmount = -1.0;
	private boolean isRequestPending = false;
	private boolean isNewItem = false;
	private boolean hasPromotionError = false;
	boolean groupPromotions = true;
	private int requestCode = -1;
	private long selectedPromotionId = 0L;
	private boolean hasCustomerRight = false;
	boolean isLocked2 = false;

	// Caps the quantity typed for one promotion line so that, together with the quantities already
	// kept in quantityMap for the other lines, it never exceeds the line's limit. Returns the
	// accepted value and stores it in quantityMap under the line's lineId.
	public int clampQuantityInput2(EditText oldVal, OrderLine line) {
		int minVal = 0;
		int totalSelected = 0;
		// Sums the quantities of every other line; the current line is skipped so its old entry is
		// replaced rather than counted twice.
		for (Map.Entry<Integer, Integer> entry : quantityMap.entrySet()) {
			int lineId = entry.getKey();
			int quantity = entry.getValue();
			if (lineId != line.orderDetail.lineId) {
				totalSelected += quantity;
			}
		}
		int value = 0;
		// Empty text counts as zero; if parsing fails the value also stays zero after the error is
		// logged.
		if (oldVal.getText().toString().length() > 0) {
			try {
				value = DialogUtils.parseQuantity(oldVal.getText().toString(), line.decimalDigits);
			} catch (Exception e) {
				DebugLog.errorStackTrace("",e);
			}
		}
		// A negative value is reset to zero, and the field is rewritten to show it.
		if (value >= minVal) {
			if (line != null && line.orderDetail != null) {
				boolean isChanged = false;
				int maxVal = line.orderDetail.quantityLimit;
				// With a promotion rule the limit is scaled by quantityReceived /
				// quantityReceivedMax using integer division. For example, a limit of 10 with 3
				// received out of a maximum of 4 gives 30 / 4 = 7.
				if(line.promoRule != null){
					maxVal = maxVal * line.promoRule.quantityReceived / line.promoRule.quantityReceivedMax;
				}
				// If other lines already use more than the limit, value becomes negative here, and
				// that negative value is both shown and stored.
				if (value + totalSelected > maxVal) {
					value = maxVal - totalSelected;
					isChanged = true;
				}
				// The field is rewritten only when the value was clamped, so text the user typed
				// that is already in range stays as it is.
				if (isChanged) {
					oldVal.setText(String.valueOf(value));
				}
			}
		} else {
			value = minVal;
			oldVal.setText("" + minVal);
		}
		if(line != null){
			quantityMap.put(line.orderDetail.lineId, value);
		}
		return value;
	}

	// Returns 0, 1 or 2. It is 1 only when the current action log is an open visit (isOr 0,
	// objectType "0" or "5", no endTime) for this order's customer and the order status is 0. It
	// is 2 when that check fails on an order that has VAT or is cancelled, and 0 otherwise.
	public int computeSelectionFlag() {
		int ret = 0;
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getCurrentAction();
		// With lineKind 0 a VAT order always goes through the visit check. Any other lineKind goes
		// through it only when the order is cancelled.
		if (orderModel.lineKind == 0) {
			if (orderModel.hasVat) {
				if (actionLog != null && actionLog.isOr == 0
						&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
						&& StringUtils.isNullOrEmpty(actionLog.endTime)
						&& actionLog.customer.customerId == orderModel.headerTotals.headerId && orderModel.orderInfo.status == 0) {
					ret = 1;
				} else
					ret = 2;
			} else {
				if (orderModel.isCancelled) {
					if (actionLog != null
							&& actionLog.isOr == 0
							&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
							&& StringUtils.isNullOrEmpty(actionLog.endTime)
							&& actionLog.customer.customerId == orderModel.headerTotals.headerId
							&& orderModel.orderInfo.status == 0) {
						ret = 1;
					} else
						ret = 2;
				} else
					ret = 0;
			}
		} else {
			if (orderModel.isCancelled) {
				if (actionLog != null && actionLog.isOr == 0
						&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
						&& StringUtils.isNullOrEmpty(actionLog.endTime)
						&& actionLog.customer.customerId == orderModel.headerTotals.headerId && orderModel.orderInfo.status == 0) {
					ret = 1;
				} else
					ret = 2;
			} else
				ret = 0;
		}
		// Without order lines, the flag only holds when every product line has a non-zero status
		boolean isEmpty = false;
		// An order with no product lines at all is also forced to 0.
		if (orderModel.orderLines.size() == 0) {
			boolean hasPendingPromotion = false;
			if (orderModel.productLines.size() != 0) {
				for (OrderLine productLine : orderModel.productLines) {
					if (productLine.orderDetail.lineStatus == 0) {
						hasPendingPromotion = true;
						break;
					}
				}
			} else {
				hasPendingPromotion = true;
			}
			if (hasPendingPromotion) {
				isEmpty = true;
			}
		}
		// Forces 0 whenever the order has no order lines and at least one product line still has
		// lineStatus 0.
		if (!isEmpty) {
			return ret;
		} else {
			return 0;
		}
	}

	// Clears the derived promotion collections in place. productLines, orderLines and freeLines
	// are not touched.
	public void clearOrderLists() {
		orderModel.linesByGroup.clear();
		orderModel.promoLines.clear();
		orderModel.promoLinesExtra.clear();
		orderModel.packLines.clear();
		orderModel.discountLines.clear();
		orderModel.bonusLines.clear();
		orderModel.tierLines.clear();
		orderModel.reservedLinesById.clear();
	}

	/**
	 * Set thiet lap ma yeu cau
	 *
	 * @param requestCode
	 */
	public void setRequestCode(int requestCode) {
		// Approval is reset to -1 (not approved) before the fields are bound again.
		this.requestCode = requestCode;
		orderModel.orderInfo.approved = -1;
		if (orderModel.lineKind == 3) {
			bindVansaleOrder();
		} else if (orderModel.lineKind == 0) {
			bindOrderFields();
		}
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		// Handles failed responses. Every request that shows a waiting dialog dismisses it here,
		// so the screen does not stay blocked.
		switch (response.getRequest().actionCode) {
		case 12:
		case 30: {
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			// A failed save of a new item resets approval, so the next save attempt goes down the
			// unapproved path again.
			if(isNewItem){
				orderModel.orderInfo.approved = -1;
			}
			isRequestPending = false;
			setButtonsEnabled(true);
			// supervisorActivity is used without a null check here, unlike the dismiss call just
			// above.
			supervisorActivity.showMessageDialog(response.getMessage());
			break;
		}
		case 79: {
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			isRequestPending = false;
			break;
		}
		case 129:
			if(supervisorActivity != null)
				supervisorActivity.dismissAllDialogs();
			setButtonsEnabled(true);
			super.handleResponse(response);
			break;
		case 342:
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			// A failure on 342 still asks the user to confirm. The confirm action code is 28.
			DialogUtils.showConfirmDialog(this, supervisorActivity,
					response.getMessage(), StringUtils.getString(R.string.TEXT_AGREE),
					28, null, true);
			break;
		case 352:
			break;
		case 504:
			supervisorActivity.dismissAllDialogs();
			break;
		default:
			super.handleResponse(response);
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent response) {
		// Handles successful responses. Action 12 is the save and 30 the edit, each logged with
		// its own screen code for wait time.
		switch (response.getRequest().actionCode) {
		case 12:
			logWaitTimeEvent(ScreenCode.NVBH_LUUDONHANG, response.getRequest());
			// When approved is not -1 the save went through. The visit is then checked right away
			// for orderType 0. For orderType 1 the chosen promotion is shown first when it has a
			// positive total, is not approved as 2, and lock date is allowed.
			if(orderModel.orderInfo.approved != -1){
				isRequestPending = false;
				if(supervisorActivity != null){
					supervisorActivity.dismissAllDialogs();
					if (!DialogUtils.isNetworkAvailable()) {
						supervisorActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
					}
				}
				if (orderType == 0) {
					saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
				} else {
					if(supervisorActivity != null){
						supervisorActivity.dismissAllDialogs();
					}
					if (orderModel.orderInfo.getPromotionTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
					} else {
						saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
					}
				}
			} else {
				// With approval -1 the customer data is reloaded. The screen then either finishes
				// the flow when a selection is pending or resets the order view when a request
				// code was set.
				if(supervisorActivity != null){
					supervisorActivity.requestCustomerData(orderModel.headerTotals.getAddress());
					supervisorActivity.dismissAllDialogs();
				}
				if (hasSelection) {
					hasSelection = false;
					finishOrderFlow();
				} else if (requestCode >= 0) {
					supervisorActivity.resetOrderView();
				}
			}
			break;
		case 30: {
			logWaitTimeEvent(ScreenCode.NVBH_SUADONHANG, response.getRequest());
			if (orderModel.orderInfo.approved != -1) {
				String orderId = String.valueOf(orderModel.orderInfo.saleOrderId);
				// Each edited order id is added to the session list only once.
				if (!GlobalInfo.getInstance().getSessionData().editedOrderIds.contains(orderId)) {
					GlobalInfo.getInstance().getSessionData().editedOrderIds.add(orderId);
				}
				isRequestPending = false;
				Bundle bundle = new Bundle();
				// The edited order is passed to the order list, if one is attached, as broadcast
				// 114.
				bundle.putSerializable("editOrder", this.orderModel);
				OrderListFragment orderListFragment = (OrderListFragment) supervisorActivity.getFragmentManager()
						.findFragmentByTag(DialogUtils.getFragmentTag(OrderListFragment.class));
				if (orderListFragment != null) {
					orderListFragment.receiveBroadcast(114, bundle);
				}
				if (supervisorActivity != null) {
					supervisorActivity.dismissAllDialogs();
					if (!DialogUtils.isNetworkAvailable()) {
						supervisorActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
					}
					supervisorActivity.refreshState();
				}
				// A new item puts the visiting title back before the same orderType and promotion
				// checks as a save. Each branch breaks, so the finishOrderScreen calls below are
				// skipped.
				if (isNewItem) {
					supervisorActivity.subTitle = "";
					supervisorActivity.setTitleName(StringUtils.getString(R.string.TEXT_VISITING) + " : "
							+ this.orderModel.headerTotals.customerCode + " - "
							+ this.orderModel.headerTotals.customerName + " ", 0);
					if (orderType == 0) {
						saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
						break;
					}
					if (orderModel.orderInfo.getPromotionTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
						break;
					}
					saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
					break;
				}
				if (orderType == 1) {
					if (orderModel.orderInfo.getPromotionTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
						break;
					}
					DialogUtils.finishOrderScreen(supervisorActivity);
					break;
				}
				DialogUtils.finishOrderScreen(supervisorActivity);
				break;
			}
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			if (hasSelection) {
				hasSelection = false;
				finishOrderFlow();
				break;
			}
			if (requestCode >= 0) {
				supervisorActivity.resetOrderView();
			}
			break;
		}
		case 79:
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			isRequestPending = false;

			SortedMap<Long, ArrayList<OrderLine>> editMap = (SortedMap<Long, ArrayList<OrderLine>>) response
					.getData();
			// The map keys hold fixed line kinds: 1 product, 2 pack, 3 bonus, 4 tier, 5 free. Keys
			// 6 and 7 are read by no code here.
			orderModel.maxAmount = 0;
			if (editMap != null) {
				applyProductLines(editMap.get(1L));
				orderModel.packLines = editMap.get(2L);
				orderModel.bonusLines = editMap.get(3L);
				orderModel.tierLines = editMap.get(4L);
				orderModel.freeLines = editMap.get(5L);
				// Entries after the first seven keys are grouped lines
				if (editMap.size() > 7) {
					Iterator<Long> it = editMap.keySet().iterator();
					for (int i = 0; i < 7; i++) {
						it.next();
					}
					while (it.hasNext()) {
						Long i = it.next();
						ArrayList<OrderLine> lines = editMap.get(i);
						orderModel.linesByGroup.put(i, lines);
					}
				}

				// Amounts must be computed before the data is refreshed, so the table shows the
				// new totals.
				computeOrderAmounts();
				refreshOrderData();
			}

			String pCodes = getProductCodesText();
			// Products that have no price get a confirmation dialog first. The accumulation and
			// promotion checks below run only when every product has a price.
			if (!StringUtils.isNullOrEmpty(pCodes)) {
				DialogUtils.showTwoChoiceDialog(this, "",
						StringUtils.getStringWithArgs(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, pCodes),
						StringUtils.getString(R.string.TEXT_AGREE), 45,
						StringUtils.getString(R.string.TEXT_DENY), 45, null);
				setButtonsEnabled(true);
			} else {
				showAccumulationRemain();
				if (orderModel.orderLines.size() > 0) {
					setButtonsEnabled(true);
				} else {
					// With no order lines, the buttons are enabled only when every product line
					// has a non-zero status. Any line with status 0 keeps them as they were.
					boolean hasVoucher = false;
					boolean hasPending = false;
					for (OrderLine line : orderModel.productLines) {
						if(line.orderDetail.lineStatus != 0){
							hasPending = true;
						} else {
							hasVoucher = true;
							break;
						}
					}
					if (!hasVoucher && hasPending) {
						setButtonsEnabled(true);
					}
				}
				if (orderModel.promoIds.size() > 0) {
					// In connection mode 1 a non-empty promoIds list is treated as a promotion
					// error. Saving is disabled until the user picks action 38 or 39.
					if (GlobalInfo.getInstance().getConnectionMode() == 1) {
						hasPromotionError = true;
						setButtonsEnabled(false);
						DialogUtils.showTwoChoiceDialog(this,
								StringUtils.getString(R.string.TEXT_ERROR_KM),
								StringUtils.getString(R.string.PROMOTION_WRONG),
								StringUtils.getString(R.string.TEXT_AGREE),
								38,
								StringUtils.getString(R.string.TEXT_CANCEL),
								39, null);
					} else {
						supervisorActivity
								.showMessageDialog(StringUtils
										.getString(R.string.PROMOTION_SYN_OFFLINE));
						btnSave.setText(StringUtils.getString(R.string.TEXT_SAVE));
					}
				}
			}
			supervisorActivity.refreshView();
			break;
		case 102: {
			ArrayList<Object> dats = (ArrayList<Object>) response.getData();
			if (dats != null) {
				orderModel.limits = (ArrayList<DocumentType>) dats.get(0);
				for (DocumentType limit : orderModel.limits) {
					// The id of the first limit with code "A" becomes the selected promotion.
					if ("A".equals(limit.getCode())) {
						selectedPromotionId = limit.getId();
						break;
					}
				}

				// For lineKind 0 the second limit's id is used as the priority. This is skipped
				// when there are fewer than two limits.
				if (orderModel.limits.size() > 1 && orderModel.lineKind == 0) {
					orderModel.orderInfo.priority = orderModel.limits.get(1).getId();
				}
				bindPromotionFields();
				// Locating starts only while either amount bound is still unset (zero or below).
				if (minAmount <= 0 || maxAmount <= 0) {
					if (orderModel.autoPromo && orderModel.orderInfo.isVisitPlan == 1) {
						if (GlobalInfo.getInstance().getConnectionMode() == 1) {
							supervisorActivity.startLocatingTimer();
						} else {
							supervisorActivity.restartLocating();
						}
					}
				}
			}
			break;
		}
		case 352: {
			customerInfo = (Debit)response.getData();
		}
			break;
		case 504:
		{
			// Throws if the data is null, because of the unboxing.
			hasCustomerRight = ((Boolean) response.getData()).booleanValue();
			autoCheckBox.setVisibility(hasCustomerRight ? View.VISIBLE
					: View.GONE);
		}
			break;
		case 342:
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			// When a promotion error was raised earlier, confirming closes the order screen
			// instead of saving.
			if (hasPromotionError) {
				DialogUtils.finishOrderScreen(supervisorActivity);
				break;
			}
			saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
			break;
		case 27:
		case 341:
		{
			SalesOrder changedInfo = (SalesOrder) response.getData();
			// Incoming order info replaces the current one unless the order is a locked lineKind
			// 2.
			if (changedInfo.orderInfo != null
					&& (orderModel.lineKind != 2 || !isLocked2)) {
				orderModel.orderInfo = changedInfo.orderInfo;
			}
			orderModel.promoLines = changedInfo.promoLines;
			// Null order lines in the response keep the current ones, but promoLines is always
			// replaced, even by null.
			if (changedInfo.orderLines != null) {
				orderModel.orderLines = changedInfo.orderLines;
			}
			isDataLoaded = true;
			orderModel.isCancelled = false;
			orderModel.isPaid = false;
			refreshTotals();
			// "IN" orders get orderType 0 and show the order section. "SO" and "CO" get orderType
			// 1 and hide it. Other types leave orderType as it was.
			if ("IN".equals(this.orderModel.orderInfo.orderType)) {
				orderType = 0;
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
				ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion2, 1);
				ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion3, 1);
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 1);
				layoutOrderSection.setVisibility(View.VISIBLE);
				if (orderModel.lineKind != 0) {
					cbOrderConfirm.setChecked(false);
					// The confirm checkbox is set to access 3 once the order is approved and to 2
					// while approval is -1.
					if (orderModel.orderInfo.approved != -1) {
						ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 3);
					} else if (orderModel.orderInfo.approved == -1) {
						ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 2);
					}
				}
			} else if ("SO".equals(this.orderModel.orderInfo.orderType)
					|| "CO".equals(this.orderModel.orderInfo.orderType)) {
				orderType = 1;
				layoutOrderSection.setVisibility(View.GONE);
				if(allowLockDate) {
					ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 2);
					ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion2, 2);
					ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion3, 2);
				}
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 2);
				cbOrderConfirm.setChecked(true);
				if (orderModel.orderInfo.approved == -1) {
					ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 2);
				}
			}
			bindOrderTypeSpinner();
			boolean isRewardKs = orderModel.orderInfo.isRewardKs;
			if (!isRewardKs) {
				autoCheckBox.setVisibility(View.GONE);
			}
			else {
				autoCheckBox.setChecked(isRewardKs);
				autoCheckBox.setVisibility(View.VISIBLE);
			}
			// Product lines are cleared before the response lines are applied, so lines are not
			// duplicated across reloads.
			orderModel.productLines.clear();
			applyProductLines(changedInfo.productLines);
			orderModel.packLines = changedInfo.packLines;
			orderModel.discountLines = changedInfo.discountLines;
			orderModel.tierLines = changedInfo.tierLines;
			orderModel.freeLines = changedInfo.freeLines;
			refreshOrderData();
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}

			break;
		}
		default:
			super.handleResponseData(response);
			break;
		}
	}

	// True only when today, formatted as yyyy-MM-dd, equals the shop's unlock date and shopLock is
	// 1.
	boolean isOrderDateToday() {
		ShopLockTable shopLock = GlobalInfo.getInstance().getShopLock();
		String systemDate = DateUtils.formatToday("yyyy-MM-dd");
		return DateUtils.compareDates(systemDate, shopLock.unlockDate,
				"yyyy-MM-dd") == 0
				&& shopLock.shopLock == 1;
	}

	public void showAccumulationRemain() {
		// Shows a message only when the discount is larger than the total. For example, a discount
		// of 150 on a total of 100 reports 50 remaining.
		double diff = orderModel.getTotalDiscount() - orderModel.getTotalAmount();
		if (diff > 0) {
			supervisorActivity.showMessageDialog(StringUtils.getStringWithArgs(R.string.MESSAGE_ACUMULATION_REMAIN, StringUtils.formatAmount(diff)));
		}
		// Reserved accumulation promotions are listed by name, separated by commas, only for
		// orderType 1.
		if (orderType == 1) {
			Collection<OrderLine> reservedPromos = orderModel.reservedLinesById.values();
			if (!reservedPromos.isEmpty()) {
				ArrayList<Object> promotionNames = new ArrayList<>();
				for (OrderLine line : reservedPromos) {
					promotionNames.add(line.promotionName);
				}
				supervisorActivity.showMessageDialog(StringUtils.getStringWithArgs(R.string.CONFIRM_GET_ACCUMULATION_PROMOTION_REMAIN, TextUtils.join(",", promotionNames)));
			}
		}
	}

	boolean isPriceListDisabled() {
		StockLock stockLock = GlobalInfo.getInstance().getStockLock();
		// A missing stock lock counts as disabled, as does any vanLock other than 1.
		return stockLock == null || stockLock.vanLock != 1;
	}

	/**
	 * Hien thi popup sau khi chon trang thai san pham
	 * @param emptyRow
     */
	public void showPromotionChooser(OrderLine emptyRow) {
		// Row numbers start at 1.
		int index = 1;
		View view = supervisorActivity.getLayoutInflater().inflate(
				R.layout.layout_select_promotion_for_promotion_type_order,
				null);

		TextView tvHeaderTitle = (TextView) view.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(StringUtils.getString(R.string.TEXT_HEADER_CHOOSE_PROMOTION_FOR_PROMOTION_TYPE_ORDER));

		promotionTableView = (DMSTableView) view.findViewById(R.id.tbPromotionListView);
		promotionTableView.setVisibility(View.VISIBLE);

		Button btnClosePopup = (Button) view.findViewById(R.id.btClosePopupPromotion);
		btnClosePopup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productDialog.isShowing()) {
					productDialog.dismiss();
				}
			}
		});

		bindTable(promotionTableView, new PromotionRowView(supervisorActivity, this));
		promotionTableView.setPageSize(10);

		AlertDialog.Builder build = new AlertDialog.Builder(supervisorActivity,
				R.style.DarkAlertDialog);
		build.setView(view);
		productDialog = build.create();

		Window window = productDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		// Hien thi khuyen mai theo nhom
		if (groupPromotions) {
			HashMap<String, String> groupMap = new HashMap<String, String>();
			for (OrderLine line: orderModel.discountAll) {
				// Only one row is shown per promo code, and only for lines of type 1 or 2. Rows
				// that share emptyRow's promo code are highlighted.
				if (StringUtils.isNullOrEmpty(groupMap.get(line.orderDetail.promoCode))) {
					if (line.lineType == 1 || line.lineType == 2) {
						groupMap.put(line.orderDetail.promoCode, line.orderDetail.promoCode);
						PromotionRowView rowView = new PromotionRowView(supervisorActivity, this);
						rowView.setClickable(true);
						rowView.setTag(line);
						rowView.bindSelection(index, line);
						if (emptyRow.orderDetail.promoCode.equals(line.orderDetail.promoCode)) {
							rowView.highlight();
						}
						index++;
						promotionTableView.addRow(rowView);
					}
				}
			}
			// With no discounts, emptyPromotionRow is added instead. The ProgrammeRowView built
			// here is not added to the table.
			if (orderModel.discountAll.size() == 0) {
				// khong co chuong trinh khuyen mai
				ProgrammeRowView dataRow = new ProgrammeRowView(
						supervisorActivity, promotionTableView);
				dataRow.setClickable(true);
				promotionTableView.addRow(emptyPromotionRow);
			}
		}

		// Guards against showing the dialog twice.
		if (!productDialog.isShowing())
			productDialog.show();
	}
}
