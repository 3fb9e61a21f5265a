package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.DecimalValue;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.util.ScreenCode;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Ban hang
 *
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements View.OnClickListener, RowListener,
		AdapterView.OnItemSelectedListener, ItemClickListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.RoleSelectListener {

	SupervisorActivity supervisorActivity;
	private CheckBox cbOrderConfirm;
	private SalesOrder orderModel = new SalesOrder();
	private CheckBox autoCheckBox;
	private AlertDialog closeDialog = null;
	private AlertDialog returnDialog;
	private AlertDialog changeOrderDialog;
	private AlertDialog confirmDialog;
	private Button btnConfirm;
	private Button addBillButton;
	private Button btnCancel;
	private TextView customerLabel, lockDateLabel, addressLabel;
	private LinearLayout layoutOrderSection;
	VNMEditTextClearable promotionInput, cashInput;
	Button payButton, okButton;
	private Button btnAddPromotion;
	private Button btnClosePromotionPopup, btnCloseChangeNumPopup, btnOkChangeNumPopup;
	private double minAmount = -1;
	private double maxAmount = -1;
	private boolean hasPromotionError = false;
	private ArrayList<OrderLine> selectedItems = new ArrayList<>();
	private OrderLine currentItem = new OrderLine();
	private int orderType;
	private boolean allowLockDate, allowRoute, allowStaffSwitch;
	AlertDialog productDialog;
	private boolean isNewOrder = true;
	String deliveryId;
	String cashierStaffId;
	HashMap<Integer, Integer> quantityMap;
	HashMap<Integer, Integer> pendingQuantities;
	private long routingId = 0;
	String shopCode = "";
	boolean isLocked2 = false;
	boolean dialogShowing = false;

	double cashAmount = 0;
	double debtAmount = 0;

	public void openRouteScreen() {
		Bundle paramObject = new Bundle();
		switchFragment(paramObject, 56, ActionNavigator.getInstance());
	}

	@Override
	public void requestPromotion(String promotionCode, String promotionId,
								 String promotionTypeCode, String productCode) {
		supervisorActivity.showProgress(StringUtils.getString(R.string.loading));
		Bundle paramObject = new Bundle();
		paramObject.putString("promotionCode", promotionCode);
		paramObject.putString("promotionId", promotionId);
		paramObject.putString("productCode", productCode);
		paramObject.putString("promotionTypeCode", promotionTypeCode);
		paramObject.putString("shopId", shopCode);
		sendRequest(paramObject, 40, ActionNavigator.getInstance());
	}

	@Override
	public void onRowAction(int eventId, View sender, Object data) {
		if (eventId == 82) {
			replaceProduct((OrderLine) data, currentItem);
			if (changeOrderDialog.isShowing()) changeOrderDialog.dismiss();
		} else if (eventId == 296) {
			// Switching packs only happens when a pack line is already selected; with an empty
			// packLines list the tap only closes the dialog and refreshes the accumulation view.
			if (orderModel.packLines.size() > 0) {
				OrderLine choosedLine = (OrderLine) data;
				OrderLine currentLine = orderModel.packLines.get(0);
				// Choosing the pack that is already active changes nothing.
				if (!currentLine.order.productCode.equals(choosedLine.order.productCode)) {
					// Line type 1 marks a discount pack: its allocations are taken back off every
					// order line and the discount restored before the new pack is applied, so
					// amounts are not counted twice.
					if (currentLine.lineType == 1) {
						for (OrderLine it : orderModel.orderLines) {
							ArrayList<SaleOrderPromoDetail> b = new ArrayList<>();
							for (SaleOrderPromoDetail a : it.allocations) {
								if (a.programCode.equals(currentLine.order.productCode)) {
									it.order.restoreDiscount(a.discountAmount);
									b.add(a);
								}
							}
							// Removed after the inner loop, because removing while iterating
							// allocations would throw ConcurrentModificationException.
							it.allocations.removeAll(b);
						}
					}

					// Only a discount-type pack spreads money over the order lines; other pack
					// types just swap their promotion lines below.
					if (choosedLine.lineType == 1) {
						for (OrderLine it : orderModel.discountAll) {
							if (it.order.productCode.equals(choosedLine.order.productCode)) {
								double totalDistrubuted = 0;
								double total = it.order.getTotal();
								int length = orderModel.orderLines.size();
								int counted = 0;
								// distribute the discount over the order lines, last line first
								for (int i = length - 1; i >= 0; i--) {
									OrderLine orderline = orderModel.orderLines.get(i);
									counted++;
									// Share for this line is discountPercent of the line amount,
									// using the percent rounded to two decimals first. Example:
									// 12.345 percent becomes 12.35, so a line amount of 200000
									// gives 24700.
									double amountLeft = new DecimalValue(StringUtils.formatNumber("#.##",
											it.order.discountPercent)).multiply(new BigDecimal(orderline.order.getAmount()))
											.divide(new BigDecimal(100)).toDouble();

									// A single line's share never exceeds the program total.
									if (amountLeft > total) {
										amountLeft = total;
									}
									// the last line takes whatever remains
									if (totalDistrubuted + amountLeft > total || counted == orderModel.orderLines.size()) {
										amountLeft = total - totalDistrubuted;
									}

									totalDistrubuted = totalDistrubuted + amountLeft;
									orderline.order.addDiscount(amountLeft);
									SaleOrderPromoDetail b = new SaleOrderPromoDetail();
									b.setFromOrderItem(it, amountLeft);
									b.orderType = 2;
									orderline.allocations.add(b);
								}
							}
						}
					}

					// Promotion lines of the old pack are dropped, then the matching ones from
					// promoLinesExtra are added, so promoLines holds only the chosen pack's
					// entries.
					ArrayList<SaleOrderPromotion> promo = new ArrayList<>();
					for (SaleOrderPromotion o : orderModel.promoLines) {
						if (currentLine.order.productCode.equals(o.promotionProgramCode)) {
							promo.add(o);
						}
					}
					orderModel.promoLines.removeAll(promo);

					for (SaleOrderPromotion tmp : orderModel.promoLinesExtra) {
						if (choosedLine.order.productCode.equals(tmp.promotionProgramCode)) {
							orderModel.promoLines.add(tmp);
						}
					}

					ArrayList<OrderLine> values1 = new ArrayList<>();
					for (OrderLine orderLine : orderModel.discountAll) {
						if (orderLine.order.productCode.equals(choosedLine.order.productCode)) {
							values1.add(orderLine);
						}
					}
					// packLines is rebuilt from discountAll with every entry of the chosen program
					// code, and the order is marked dirty so the refresh recalculates it.
					orderModel.packLines.clear();
					orderModel.packLines.addAll(values1);
					orderModel.dirty = true;
					refreshOrderData();
				}
			}
			if (productDialog.isShowing()) productDialog.dismiss();
			showAccumulationRemain();
		} else if (eventId == 499) {
			// The event data is a boxed Long holding the promotion id, sent on as a string.
			requestPromotionById("" + ((Long) data).longValue());
		}

		if (eventId == 0) {
			OrderLine item = (OrderLine) data;
			if (item != null) {
				requestProductDetail(String.valueOf(item.order.productId));
			}
		}
	}

	/** return index of item or index of its parent in list (if exist) */
	int indexOfOrParent(OrderLine item, ArrayList<OrderLine> list) {
		// Equality comes from OrderLine.equals; when the item is not in the list itself, the index
		// of the first entry listing it among its parents is returned, or -1 when neither matches.
		int index = list.indexOf(item);
		if (index < 0) {
			for (OrderLine i : list) {
				if (i.parents.indexOf(item) >= 0) {
					index = list.indexOf(i);
					break;
				}
			}
		}
		return index;
	}

	@Override
	public boolean isItemEnabled(int position) {
		return !confirmExitOrder(position);
	}

	/**
	 * @param l la danh sach dat hang
	 * */

	boolean haveSameStatus(ArrayList<OrderLine> l) {
		boolean isSame = true;
		// An empty list or one with a single entry counts as having the same status.
		for (int i = 1; i < l.size(); i++) {
			if (l.get(i).order.orderStatus != l.get(i - 1).order.orderStatus) {
				isSame = false;
				break;
			}
		}
		return isSame;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int rCode = resultCode;

		// When the task is no longer valid, the result code is forced to 0 before the base class
		// sees it, and the cancel message is shown.
		if (!DialogUtils.isTaskValid()) {
			rCode = 0;
			supervisorActivity.showCancelTaskMessage();

		}
		super.onActivityResult(requestCode, rCode, data);
	}


	@Override
	public void onClick(View v) {
		if (v == addBillButton) {
			DialogUtils.hideKeyboard(supervisorActivity);
			if (orderModel != null && orderModel.orderInfo != null) {
				// Adding products is allowed only for line kinds 0 and 3, or when the order's
				// approved flag is -1.
				if (orderModel.lineKind == 0
						|| orderModel.lineKind == 3
						|| orderModel.orderInfo.approved == -1) {
					requestProductsNotIn();
				}
			}
		} else if (v == this.btnCancel || v == this.btnConfirm) {
			// The distance check runs before any save confirmation; a failure shows the alert and
			// stops here.
			if (!isWithinShopDistance()) {
				ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
				String msg = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " " +
						actionLog.customer.customerCode + " - " + actionLog.customer.customerName + " " +
						StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
				DialogUtils.showAlert(supervisorActivity, msg, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
				return;
			}
			String names = orderModel.getDiscountNames();
			String chaneds = orderModel.getChangedItemNames();
			// The checks run in priority order and only the first that matches shows its dialog:
			// incomplete allocation, then discount lines, then changed quantities, then manual
			// promotions, then products without price. Only when all of them pass does saving go
			// ahead directly.
			if (orderType == 1 && !orderModel.isAllocationComplete()) {
				Collection<OrderLine> col = orderModel.linesById.values();
				ArrayList<Object> l = new ArrayList<>();
				for (OrderLine w : col) {
					l.add(w.productCode);
				}
				DialogUtils.showConfirm(this, supervisorActivity,
						StringUtils.getFormattedString(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", l)), StringUtils.getString(R.string.TEXT_AGREE),
					14, StringUtils.getString(R.string.TEXT_DENY), 15, null);
			} else if (orderType == 1 && orderModel.hasDiscountLine()) {
				String params = StringUtils.getString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CANCEL_CHANGE_RETURN);
				DialogUtils.showAlert(supervisorActivity, params, StringUtils.getString(R.string.TEXT_AGREE), null, true);
			} else if (!StringUtils.isNullOrEmpty(chaneds)) {
				String s = StringUtils.getFormattedString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_CHANGE_QUANTITY, chaneds);
				DialogUtils.showConfirmWithTitle(this, "", s, StringUtils.getString(R.string.TEXT_AGREE),
						36, StringUtils.getString(R.string.TEXT_DENY), 37, null);
			} else if (!StringUtils.isNullOrEmpty(names)) {
				String s = StringUtils.getFormattedString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, names);
				DialogUtils.showConfirmWithTitle(this, "", s, StringUtils.getString(R.string.TEXT_AGREE),
						34, StringUtils.getString(R.string.TEXT_DENY), 35, null);
			} else {
				String productss = getProductCodesText();
				if (!StringUtils.isNullOrEmpty(productss)) {
					DialogUtils.showConfirmWithTitle(this, "", StringUtils.getFormattedString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, productss),
							StringUtils.getString(R.string.TEXT_AGREE),
							44, StringUtils.getString(R.string.TEXT_DENY), 45, null);
				} else {
					validateAndConfirmSave();
				}
			}
		} else if (v == btnAddPromotion) {
			saveAndSend();
			// Clearing quantityMap after saving discards the stored quantities; the order-confirm
			// path below creates a new empty map instead.
			quantityMap = null;
		} else if (v == customerLabel) {
			supervisorActivity.showDatePicker(customerLabel.getText()
					.toString(), true, this);
		} else if (v == addressLabel) {
			supervisorActivity.showTimePicker(this);
		} else if (v.getId() == R.id.btClose) {
			if (closeDialog != null) {
				closeDialog.dismiss();
			}
			if (hasPromotionError) {
				DialogUtils.backToPreviousScreen(supervisorActivity);
			} else {
				saveAndCheckVisit(orderModel.headerTotals.getCustomerIdAsString());
			}
		} else if (v == btnClosePromotionPopup) {
			if (changeOrderDialog.isShowing()) {
				changeOrderDialog.dismiss();
			}
		} else if (v == btnCloseChangeNumPopup) {
			if (confirmDialog.isShowing()) {
				supervisorActivity.dismissPopupWindow();
				confirmDialog.dismiss();
			}

			// Cancel puts back each selected line's quantity saved in pendingQuantities, then
			// recalculates the order.
			for (OrderLine l : selectedItems) {
				if (pendingQuantities.containsKey(l.order.productId)) {
					int a = pendingQuantities.get(l.order.productId).intValue();
					l.order.quantity = a;
				}
			}
			orderModel.recalcLines();

		} else if (v == btnOkChangeNumPopup) {
			if (confirmDialog.isShowing()) {
				supervisorActivity.dismissPopupWindow();
				confirmDialog.dismiss();
			}

			distributeQuantities();
		}
		else if (v == cbOrderConfirm) {
			// currentCheck turns false only when unchecking is refused, so a refused change
			// neither saves nor changes isNewOrder.
			boolean currentCheck = true;
			if (cbOrderConfirm.isChecked()) {
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 1);
				layoutOrderSection.setVisibility(View.VISIBLE);
				orderType = 0;
			} else {
				// Unchecking is refused while the price list is not disabled, and the box is
				// forced back to unchecked.
				if (!isPriceListDisabled()) {
					DialogUtils.showAlert(supervisorActivity,
							StringUtils.getString(R.string.TEXT_LOCK_DATE_VALSALE), "OK", null, true);
					cbOrderConfirm.setChecked(false);
					currentCheck = false;
				} else {// SO
					if (allowLockDate) {
						ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 2);
					}
					ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 2);
					layoutOrderSection.setVisibility(View.GONE);
					orderType = 1;
				}
			}
			// orderType 0 is sent as "IN" and any other value as "SO". On a refused uncheck
			// orderType keeps its earlier value.
			if (orderType == 0) {
				orderModel.orderInfo.orderType = "IN";
			} else {// SO
				orderModel.orderInfo.orderType = "SO";
			}
			if (currentCheck) {
				isNewOrder = false;
				saveAndSend();
				quantityMap = new HashMap<>();
			}
		} else if (v == okButton) {
			if (returnDialog != null) {
				returnDialog.dismiss();
			}

			saveAndCheckVisit(orderModel.headerTotals.getCustomerIdAsString());
		} else if (v == payButton) {
			formatAmountInput(promotionInput);
			formatAmountInput(cashInput);
			updateRemaining();
			// At least one of the two amounts must be positive, and their sum must not exceed the
			// order total; the result code 25 is used for both invalid cases.
			if (cashAmount > 0 || debtAmount > 0) {
				if (orderModel.footer.totalAmount < cashAmount + debtAmount) {
					DialogUtils.showAlertForAction(this, supervisorActivity,
							StringUtils.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE),
						StringUtils.getString(R.string.TEXT_AGREE), 25, null, true);
				} else {
					DialogUtils.showConfirm(this, supervisorActivity,
							StringUtils.getString(R.string.TEXT_PAYMENT_CONFIRM),
						StringUtils.getString(R.string.TEXT_AGREE), 23,
						StringUtils.getString(R.string.TEXT_DENY), 24, null);
				}
			} else {
				DialogUtils.showAlertForAction(this, supervisorActivity,
						StringUtils.getString(R.string.TEXT_PAYMENT_NOT_VALIDATE_),
						StringUtils.getString(R.string.TEXT_AGREE), 25, null, true);
			}
		} else if (v == cashInput || v == promotionInput) {
			onItemClick2(447, cashInput, null);
		} else if (v == autoCheckBox) {
			orderModel.recalculated = autoCheckBox.isChecked();
			saveAndSend();
			quantityMap = null;
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is kept across configuration changes, so orderModel and the selected lines
		// survive a rotation.
		setRetainInstance(true);
		supervisorActivity = (SupervisorActivity) getActivity();
		supervisorActivity.registerRoleListener(this);
		Bundle data = getArguments();
		if (data != null) {
			// lineKind defaults to 1 when "state" is missing. Kind 0 reads the visit flag, kind 2
			// the PO customer id, and any other kind the sale order id.
			orderModel.lineKind = data.getInt("state", 1);
			if (orderModel.lineKind == 0) {
				// An "isOr" value of 0 is stored as isVisitPlan 1, and any other number as 0.
				orderModel.orderInfo.isVisitPlan = Integer.parseInt(data.getString(
						"isOr", "0")) == 0 ? 1 : 0;
			} else if (orderModel.lineKind == 2) {
				orderModel.orderInfo.fromPoCustomerId = Long.parseLong(data.getString(
						"orderId", "0"));
			} else {
				orderModel.orderInfo.saleOrderId = Long.parseLong(data.getString(
						"orderId", "0"));
			}
			orderModel.beginDate = DateUtils.getCurrentDateTime();
			// "cusID" has no default, so a missing or non-numeric value makes parseLong throw
			// here.
			orderModel.headerTotals.setCustomerId(Long.parseLong(data.getString("cusID")));
			orderModel.headerTotals.setCustomerName(data.getString("cusName"));
			orderModel.headerTotals.setAddress(data.getString("customer add"));
			orderModel.headerTotals.setChannelTypeId(data.getInt("cusTypeID"));
			cashierStaffId = data.getString("cashierStaffId");
			if (!StringUtils.isNullOrEmpty(cashierStaffId))
				orderModel.headerTotals.setDeviceId(cashierStaffId);

			deliveryId = data.getString("deliveryId");
			routingId = data.getLong("routingId");
			if (!StringUtils.isNullOrEmpty(deliveryId))
				orderModel.headerTotals.setToken(deliveryId);
			String custCode = data.getString("cusCode");
			if (custCode != null)
				orderModel.headerTotals.setCustomerCode(custCode);
			orderModel.hasVat = data.getBoolean("hasRemainProduct", false);
			orderModel.orderInfo.customerId = orderModel.headerTotals.customerId;
			shopCode = data.getString("shopId");
			orderModel.pageCount = data.getInt("staffId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent on purpose, since the base class attaches the view in its own
		// onCreateView.
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
		this.allowLockDate = (GlobalInfo.getInstance().isShowPrice());
		this.allowRoute = (GlobalInfo.getInstance().isModifyPrice());
		this.allowStaffSwitch = (GlobalInfo.getInstance().isModifyPricePackage());
		View view = super.onCreateView(inflater, v, savedInstanceState);
		minAmount = GlobalInfo.getInstance().getProfile().getShopInfo().getMinAmount();
		maxAmount = GlobalInfo.getInstance().getProfile().getShopInfo().getMaxAmount();
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.GSNPP_DSDONHANG_TAODONHANG);
		} else {
			ViewAccessController.getInstance().loadConfigFor(ScreenCode.NVBH_BANHANG_TAODONHANG);
		}
		bindViews(view);

		hideHeader();
		supervisorActivity
				.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_ORDER));

		// Data is requested only when the model is loaded: new orders (kind 0) build locally,
		// kinds 1 and 3 load the sale order and kind 2 loads the PO.
		if (orderModel.isLoaded) {
			if (orderModel.lineKind == 0) {
				initOrderData();
				loadNewOrderPromotions();
			} else {
				this.isLocked2 = false;
				if (orderModel.lineKind == 1
						|| orderModel.lineKind == 3) {
					requestOrderData("" + orderModel.orderInfo.saleOrderId);
				} else if (orderModel.lineKind == 2) {
					requestPoOrderInfo(String.valueOf(orderModel.orderInfo.fromPoCustomerId));
				}
			}
			requestOrderInfo();
			sendPriorityRequest("ORDER_PIRITY", orderModel.orderInfo.customerId);
			ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
			// A new order retitles the header only when the visit already has an end time; other
			// kinds show the visiting status only while the end time is still empty.
			if (orderModel.lineKind == 0) {
				if (actionLog != null
						&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
						&& !StringUtils.isNullOrEmpty(actionLog.endTime)) {
					supervisorActivity.updateHeaderTitle(
							actionLog.customer.customerCode,
							actionLog.customer.customerName);
				}
			} else {
				if (actionLog != null
						&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
						&& (StringUtils.isNullOrEmpty(actionLog.endTime))) {
					String cusName = actionLog.customer.customerName + " - " + actionLog.customer.customerCode + " ";
					supervisorActivity.setStatus(StringUtils.getString(R.string.TEXT_VISITING) + " : " + cusName,
							View.VISIBLE);
				} else {
					supervisorActivity.setStatus("", View.GONE);
				}
			}
		}
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		setOrderDate(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The activity reference can be null when onCreate did not run through, so the unregister
		// is skipped in that case.
		if (supervisorActivity != null) {
			supervisorActivity.onOrderSelected();
			supervisorActivity.unregisterRoleListener(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface d) {
		this.dialogShowing = false;
	}

	@Override
	public void onFocusChange(View view, boolean arg1) {
		if (view == promotionInput || view == cashInput) {
			// Gaining focus opens the payment entry; losing focus reformats only the field that
			// lost it.
			if (arg1) {
				onItemClick2(447, cashInput, null);
			} else {
				if (view == promotionInput) {
					formatAmountInput(promotionInput);
				} else {
					formatAmountInput(cashInput);
				}

			}
		}

	}
}
