package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.controller.SaleController;
import com.jalrolix.dmscore.global.ActionEvent;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.entity.PromotionProgram;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.LatLng2;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements View.OnClickListener, ItemClickListener,
		AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

	public static final int CODE_40 = 40;
	public static final int CODE_41 = 41;
	public static final int CODE_42 = 42;
	public static final int CODE_43 = 43;
	public static final int CODE_44 = 44;
	public static final int CODE_45 = 45;
	public static final int INDEX_ZERO = 0;
	public static final int INDEX_ONE = 1;
	public static final int CODE_ZERO = 0;
	public static final int CODE_ONE = 1;
	public static final int CODE_TWO = 2;
	public static final int CODE_THREE = 3;
	public static final int CODE_FOUR = 4;
	public static final int CODE_FIVE = 5;
	public static final int CODE_SIX = 6;
	public static final int CODE_SEVEN = 7;
	public static final int CODE_EIGHT = 8;
	private static final int CODE_ELEVEN = 11;
	private static final int CODE_TWELVE = 12;
	public static final int CODE_THIRTEEN = 13;
	public static final int CODE_FIFTEEN = 15;
	public static final int CODE_NINETEEN = 19;
	public static final int CODE_TWENTY_TWO = 22;
	public static final int CODE_TWENTY_THREE = 23;
	public static final int CODE_TWENTY_FOUR = 24;
	public static final int CODE_TWENTY_FIVE = 25;
	public static final int CODE_TWENTY_SEVEN = 27;
	public static final int CODE_TWENTY_EIGHT = 28;
	public static final int CODE_TWENTY_NINE = 29;
	public static final int CODE_THIRTY = 30;
	public static final int CODE_THIRTY_THREE = 33;
	public static final int CODE_THIRTY_FOUR = 34;
	public static final int CODE_THIRTY_FIVE = 35;
	public static final int CODE_THIRTY_SIX = 36;
	public static final int CODE_37 = 37;
	private static final int CODE_38 = 38;
	private static final int CODE_39 = 39;
	public static final int CODE_48 = 48;
	public static final int CODE_49 = 49;
	public static final int CODE_50 = 50;
	public static final int CODE_51 = 51;
	public static final int CODE_52 = 52;
	public static final int CODE_53 = 53;
	public static final double CODE_MINUS_ONE = -1.0;
	public static final String TAG = SaleOrderFragment.class.getName();

	public static final int CODE_16 = 16, CODE_17 = 17, CODE_18 = 18, CODE_14 = 14, CODE_10 = 10, CODE_9 = 9, CODE_26 = 26;

	private static final int CODE_TWENTY_ONE = 21;

	private static final int CODE_THIRTY_ONE = 31;

	private static final int CODE_THIRTY_TWO = 32;

	private boolean hasPaid;
	TextView remainingView;
	private CheckBox autoCheckBox;
	VNMEditTextClearable promotionInput;
	private CheckBox cbOrderConfirm;
	VNMEditTextClearable cashInput;
	private TextView customerLabel;
	Button okButton;
	private TextView addressLabel;
	Button payButton;
	private TextView lockDateLabel;
	private Button btnAddPromotion;
	private LinearLayout layoutContainer;
	OrderProductRow selectedRow;
	private AlertDialog returnDialog;
	OrderLine selectedLine;
	private AlertDialog confirmDialog;
	AlertDialog productDialog;
	private DMSTableView promotionTableView;
	PromotionSelectView promotionView;
	private DMSTableView promotionProductsTable;
	AlertDialog promotionDialog;
	private TextView tvLabelPromotion2;
	ProductSelectView productView;
	private TextView tvLabelPromotion3;
	private Button btnAddProduct;
	private Button addBillButton;
	private Button btnDelete;
	private int orderTypeIndex;
	private LinearLayout layoutPromotionItems;
	private DMSTableView tierTableView;
	private HeaderOrderInfo headerOrderInfo;
	private LinearLayout layoutPromotionDetail;
	private Button btnConfirm;
	private DMSTableView packTableView;
	private Button btnCancel;
	private LinearLayout layoutTierItems;
	private DMSTableView productTable;
	private DMSTableView discountTableView;
	private LinearLayout layoutProductDetail;
	private LinearLayout layoutPackItems;
	private DMSTableView suggestTableView;
	private DMSTableView accumulationTableView;
	private DMSTableView returnTableView;
	AlertDialog dateDialog;
	private TextView productListTitle;
	AlertDialog timeDialog;
	private TextView totalAmount;
	private TextView totalAmountNoVat;
	private DMSTableView paymentTableView;
	private TextView promotionProductTitle;
	private TextView quantityLabel;
	PromotionProgram selectedProgram;
	private Button btnSave;
	TextView tvDebt;
	private Spinner prioritySpinner;
	private TextView deliveryDateText;
	private boolean allowLockDate;
	private TextView deliveryTimeText;
	private boolean allowRoute;
	SupervisorActivity supervisorActivity;
	private boolean allowStaffSwitch;
	private OrderProductRow emptyPromotionRow;
	private TextView tvNote;
	boolean isViewOrder;
	String cashierStaffId;
	String deliveryId;
	HashMap<Integer, Integer> promotionQuantityMap;
	HashMap<Integer, Integer> promotionIndexMap;
	private AlertDialog paymentDialog;
	TextView tvTotalMoney;

	private SalesOrder orderModel = new SalesOrder();
	private AlertDialog closeDialog = null;
	private double minAmount = -1.0;
	private double maxAmount = CODE_MINUS_ONE;
	private boolean isRequestPending = false;
	private boolean canEdit = true;
	private boolean isNewItem = false;
	private boolean hasPromotionError = false;
	private ArrayList<OrderLine> selectedItems = new ArrayList<>();
	private OrderLine currentItem = new OrderLine();
	boolean groupPromotions = true;
	private int requestCode = -1;
	private boolean isNewOrder = true;
	private long routingId = 0L;
	private long selectedPromotionId = 0L;
	private boolean hasCustomerRight = false;
	String shopCode = "";
	boolean isLocked2 = false;
	Window paymentWindow = null;
	TextView tvPaymentTitle = null;
	TextView tvPaymentValue = null;
	boolean isPaymentShowing = false;
	double discountValue = 0.0;
	double paymentValue = 0.0;

	// Drops every line whose kind is 0 and keeps the rest in their original order, followed by
	// newPromotions. Kept lines of kind 1, 3, 4 or 5 also get a SaleOrderPromotion entry appended
	// to promoLines on every call; kind 2 and any other non-zero kind are kept without one.
	private void reorderLines(ArrayList<OrderLine> newPromotions) {

		// keep every non-zero kind line, register promotion kinds, then append the new lines
		ArrayList<OrderLine> tmpConfirmed = new ArrayList<>();
		for (OrderLine item : orderModel.productLines) {
			if (item.detail.kind == 0) {
				continue;
			}

			tmpConfirmed.add(item);

			if (item.detail.kind == 1 || item.detail.kind == 4 || item.detail.kind == 3 || item.detail.kind == 5) {
				SaleOrderPromotion tmpPromotion = new SaleOrderPromotion();
				tmpPromotion.fillFromOrderDetail(item);
				orderModel.promoLines.add(tmpPromotion);
			}
		}

		// productLines is rebuilt in place rather than replaced, so any holder of this same list
		// sees the new contents.
		orderModel.productLines.clear();
		orderModel.productLines.addAll(tmpConfirmed);
		orderModel.productLines.addAll(newPromotions);
	}

	// Out-of-range indexes or a null child make this a silent no-op, so a stale row position from
	// the table never throws.
	private void applyToTierLine(OrderPromotionRow2 promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.tierLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.tierLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.children.size()) {
			return;
		}

		OrderLine tmpItem = productLine.children.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Same bounds rules as applyToTierLine, applied to packLines.
	private void applyToPackLine(OrderPromotionRow2 promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.packLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.packLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.children.size()) {
			return;
		}

		OrderLine tmpItem = productLine.children.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Same bounds rules as applyToTierLine, applied to discountLines.
	private void applyToDiscountLine(OrderPromotionRow2 promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.discountLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.discountLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.children.size()) {
			return;
		}

		OrderLine tmpItem = productLine.children.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Applies a unit/quantity conversion to the order line at position and updates the running
	// totals by the difference between old and new values. Returns position on success, or -1 if
	// the position is out of range or the line is null; in the latter case the discount has
	// already been cleared.
	private int applyConvertResult(int position, DialogUtils.ConvertResult result) {
		if (position < 0 || position >= orderModel.orderLines.size()) {
			return -1;
		}

		// Any order-level discount is cleared because it no longer matches the changed amounts.
		orderModel.orderInfo.setDiscount(0.0);

		OrderLine tmpItem = orderModel.orderLines.get(position);
		if (tmpItem == null) {
			return -1;
		}

		// save old values
		double oldAmount = tmpItem.detail.getAmount();
		double oldQuantity = tmpItem.detail.quantity;
		double oldWeight = tmpItem.detail.amount;

		// update values
		tmpItem.detail.quantity = result.quantity;
		tmpItem.detail.unitCode = result.unitCode;
		tmpItem.detail.unitName = result.unitName;

		// The price is first rounded to three decimals through its text form, then multiplied and
		// rounded HALF_UP to three places. For example, a unit price of 12.3456 becomes 12.346,
		// and times 4 gives 49.384.
		BigDecimal _amount = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(tmpItem.unitPrice)));
		_amount = _amount.multiply(new BigDecimal(tmpItem.detail.quantity));
		_amount = _amount.setScale(3, RoundingMode.HALF_UP);
		tmpItem.detail.amount = _amount.doubleValue();

		// update parent quantity
		double tmpAmount = tmpItem.parent.detail.quantity + (tmpItem.detail.quantity - oldQuantity);
		tmpItem.parent.detail.quantity = tmpAmount;

		// The key depends on quantity and unit, so it must be rebuilt after they change.
		tmpItem.key = tmpItem.buildKey();

		// The money amount comes from computeAmount and is kept apart from detail.amount, which
		// feeds totalWeight.
		double amount = tmpItem.detail.computeAmount();
		tmpItem.detail.setAmount(amount);

		// update total order
		orderModel.orderInfo.subtractAmount(oldAmount);
		orderModel.orderInfo.addAmount(amount);
		// Both quantities are truncated to long before the difference is taken, so fractional
		// quantities are lost. A change from 2.7 to 3.2 counts as 3 - 2 = +1.
		orderModel.minQuantity = orderModel.minQuantity - (long) oldQuantity + (long) tmpItem.detail.quantity;
		orderModel.orderInfo.totalWeight = orderModel.orderInfo.totalWeight - oldWeight + tmpItem.detail.amount;

		emptyPromotionRow.updateAmountText(orderModel.orderInfo.getRoundedAmount(), orderModel.minQuantity);

		OrderProductRow productRow = (OrderProductRow) productTable.getRow(position);
		if (productRow != null) {
			productRow.updateAmount(amount);
		}

		updateTotalAmounts();

		// After any edit the buttons are disabled and the order is flagged isCancelled until it is
		// recalculated.
		setButtonsEnabled(false);
		orderModel.isCancelled = true;

		return position;
	}

	// Rebuilds the product table from orderLines. It recomputes minQuantity and totalWeight from
	// zero and permanently removes lines whose quantity is 0.
	private void displayOrderProducts() {
		productTable.clearData();
		SalesOrder model = this.orderModel;
		model.minQuantity = 0L;
		model.orderInfo.totalWeight = 0.0;
		headerOrderInfo.renderLayout(model);
		if (!productTable.hasHeader()) {
			productTable.addHeader(new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch));
		}
		int i = 0;
		while (i < this.orderModel.orderLines.size()) {
			OrderLine line = this.orderModel.orderLines.get(i);
			this.orderModel.orderLines.get(i).stockQuantityFormat = DialogUtils.formatQuantity(
					this.orderModel.orderLines.get(i).stockQuantity, this.orderModel.orderLines.get(i).convfact);
			this.orderModel.orderLines.get(i).availableQuantityFormat = DialogUtils.formatQuantity(
					this.orderModel.orderLines.get(i).availableQuantity, this.orderModel.orderLines.get(i).convfact);
			// lines with zero quantity are dropped from the order
			if (line.detail.quantity == 0.0) {
				// i is not advanced after a removal, so the next line, which has shifted into slot
				// i, is still checked. The index values assigned below therefore stay contiguous.
				this.orderModel.orderLines.remove(i);
				continue;
			}
			OrderProductRow row = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch);
			line.index = i;
			SalesOrder lineModel = this.orderModel;
			lineModel.minQuantity = (long) (lineModel.minQuantity + line.detail.quantity);
			// Weights are added as BigDecimals of their three-decimal text forms, so repeated
			// double additions do not build up rounding noise.
			BigDecimal decimal = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(this.orderModel.orderInfo.totalWeight)))
					.add(new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.amount))));
			this.orderModel.orderInfo.totalWeight = decimal.doubleValue();
			line.key = line.buildKey();
			row.setListener(this);
			row.renderLayout(line, canEdit);
			SalesOrder stateModel = this.orderModel;
			int viewMode = stateModel.viewMode;
			// Rows are read-only except in view modes 0 and 3, or when approved is -1.
			if (viewMode != 0 && viewMode != 3 && stateModel.orderInfo.approved != -1) {
				row.setEnableEdit(false);
			}
			productTable.addRow(row);
			i++;
		}
		(emptyPromotionRow = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch))
				.renderTotal(this.orderModel.orderInfo.getRoundedAmount(), this.orderModel.minQuantity);
		productTable.addRow(emptyPromotionRow);
		totalAmount.setVisibility(View.VISIBLE);
		selectPriority(this.orderModel.orderInfo.priority);
		deliveryDateText.setText(this.orderModel.deliveryDay);
		deliveryTimeText.setText(this.orderModel.deliveryTime);
		SaleOrder orderInfo = this.orderModel.orderInfo;
		// The order total is the rounded amount minus the discount minus the promotion amount.
		orderInfo.setTotal(orderInfo.getRoundedAmount() - this.orderModel.orderInfo.getDiscount() - this.orderModel.getPromotionAmount());
	}

	// Resets amount, total, discount and promotion to zero, then re-adds every line's computed
	// amount. Promotion and discount therefore contribute nothing to the total produced here.
	private void recalculateOrderAmounts() {
		orderModel.orderInfo.setAmount(0.0);
		orderModel.orderInfo.setTotal(0.0);
		orderModel.orderInfo.setDiscount(0.0);
		orderModel.setPromotionAmount(0.0);
		int size = orderModel.orderLines.size();
		for (int i = 0; i < size; i++) {
			OrderLine line = orderModel.orderLines.get(i);
			OrderDetail detail = line.detail;
			detail.setAmount(detail.computeAmount());
			orderModel.orderInfo.addAmount(line.detail.getAmount());
			line.key = line.buildKey();
		}
		SaleOrder orderInfo = orderModel.orderInfo;
		orderInfo.setTotal(orderInfo.getRoundedAmount() - orderModel.orderInfo.getDiscount() - orderModel.getPromotionAmount());
	}

	// splits "yyyy-MM-dd HH:mm:ss" into the dd/MM/yyyy day and HH:mm time
	private void parseDeliveryDate() {
		String deliveryDate = orderModel.orderInfo.deliveryDate;
		if (deliveryDate != null) {
			String[] parts = deliveryDate.split(" ");
			if (parts.length >= 1) {
				String[] dateParts = parts[0].trim().split("-");
				if (dateParts.length >= 3) {
					String day = dateParts[2];
					String month = dateParts[1];
					String year = dateParts[0];
					orderModel.deliveryDay = day + "/" + month + "/" + year;
				}
			}
			if (parts.length >= 2) {
				String[] timeParts = parts[1].trim().split(":");
				if (timeParts.length >= 3) {
					String hour = timeParts[0];
					String minute = timeParts[1];
					orderModel.deliveryTime = hour + ":" + minute;
				}
			} else {
				orderModel.deliveryTime = "00:00";
			}
		}
	}

	// isRequestPending blocks repeat submissions. Nothing in this method clears it again.
	private void saveOrder() {
		if (!isRequestPending) {
			prepareOrderInfo();
			isRequestPending = true;
			SaleOrder orderInfo = orderModel.orderInfo;
			orderInfo.routingId = routingId;
			orderInfo.createDate = DateUtils.now();
			SaleOrder newOrderInfo = orderModel.orderInfo;
			// The order date is always set equal to the create date just stamped.
			newOrderInfo.orderDate = newOrderInfo.createDate;
			newOrderInfo.updateDate = "";
			newOrderInfo.updateUser = "";
			newOrderInfo.cashierStaffId = cashierStaffId;
			// For "IN" orders the delivery id is the chosen deliverer. For "SO" orders it is the
			// order's own staff id, and any other type leaves it unchanged.
			if (newOrderInfo.orderType.equals("IN")) {
				orderModel.orderInfo.deliveryId = deliveryId;
			} else if (orderModel.orderInfo.orderType.equals("SO")) {
				SaleOrder saleOrderInfo = orderModel.orderInfo;
				saleOrderInfo.deliveryId = String.valueOf(saleOrderInfo.staffId);
			}
			long selectedId = this.selectedPromotionId;
			SaleOrder priorityInfo = orderModel.orderInfo;
			// When the stored priority equals selectedPromotionId, delivery is set to the create
			// time and re-parsed into deliveryDay and deliveryTime.
			if (selectedId == priorityInfo.priority) {
				priorityInfo.deliveryDate = priorityInfo.createDate;
				parseDeliveryDate();
			}
			// ":00" is also treated as empty, because an empty day joined with a time can leave
			// only that text.
			if (StringUtils.isNullOrEmpty(orderModel.orderInfo.deliveryDate) || ":00".equals(orderModel.orderInfo.deliveryDate)) {
				initDeliveryDate();
			}
			GlobalBaseActivity activity = this.supervisorActivity;
			if (activity != null) {
				activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
			}
			ActionEvent event = new ActionEvent();
			event.viewData = orderModel;
			event.sender = this;
			// Action 12 is sent as a blocking request, while updateOrder sends action 30 without
			// blocking.
			event.action = 12;
			event.isBlockRequest = true;
			SaleController.getInstance().handleViewEvent(event);
		}
	}

	// Returns true for visit type 1 in all cases. Visit type 0 needs the GPS position to lie
	// within the shop's distanceOrder of the customer. Any other type, or no action log, gives
	// false.
	private boolean isInCustomerRange() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
		if (actionLog != null) {
			int visitType = actionLog.visitType;
			if (visitType == 0) {
				Customer customer;
				if (DialogUtils.getDistanceBetween(new LatLng2(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(),
						GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongitude()), new LatLng2((customer = actionLog.customer).lat, customer.lng))
						<= actionLog.customer.shop.distanceOrder) {
					return true;
				}
			} else if (visitType == 1) {
				return true;
			}
		}
		return false;
	}

	// Unlike saveOrder, this keeps the existing create, order and delivery ids and only resends
	// the prepared order.
	private void updateOrder() {
		if (!isRequestPending) {
			prepareOrderInfo();
			isRequestPending = true;
			if (StringUtils.isNullOrEmpty(orderModel.orderInfo.deliveryDate) || ":00".equals(orderModel.orderInfo.deliveryDate)) {
				initDeliveryDate();
			}
			GlobalBaseActivity activity = this.supervisorActivity;
			if (activity != null) {
				activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
			}
			ActionEvent event = new ActionEvent();
			event.viewData = orderModel;
			event.sender = this;
			event.action = 30;
			SaleController.getInstance().handleViewEvent(event);
		}
	}

	// View mode 2 always locks the order. Other modes, except 0 and 3, lock it once the order is
	// approved or is not from today. Editing is turned off only when approved == 1.
	private void initEditState() {
		SalesOrder model = this.orderModel;
		int viewMode = model.viewMode;
		if (viewMode == 2) {
			lockOrder(false);
			if (this.orderModel.orderInfo.approved == 1) {
				canEdit = false;
			}
		} else {
			if (viewMode != 0 && viewMode != 3) {
				SaleOrder orderInfo = model.orderInfo;
				if (orderInfo.approved != -1 || DateUtils.compareWithToday(orderInfo.orderDate, "yyyy-MM-dd") != 0) {
					lockOrder(false);
					if (this.orderModel.orderInfo.approved == 1) {
						canEdit = false;
					}
					return;
				}
			}
			if (!this.orderModel.isLocked) {
				setButtonsEnabled(false);
			} else {
				lockOrder(true);
			}
		}
	}

	// Returns the first line with this product id, or -1.
	private int findOrderLineIndex(int productId) {
		int size = orderModel.orderLines.size();
		int i;
		for (i = 0; i < size; i++) {
			if (orderModel.orderLines.get(i).detail.productId == productId) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	// Matches on product, kind and program code together. detail.programCode must be non-null or
	// equals throws.
	private int findPromotionLineIndex(int productId, int kind, String programCode) {
		int size = orderModel.productLines.size();
		int i;
		for (i = 0; i < size; i++) {
			OrderDetail detail = orderModel.productLines.get(i).detail;
			if (detail.productId == productId && detail.kind == kind && detail.programCode.equals(programCode)) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	// Ids of 0 or below leave the spinner unchanged. If several entries share the id, the last one
	// is selected.
	private void selectPriority(long priorityId) {
		if (priorityId > 0L) {
			int size = orderModel.priorityList.size();
			for (int i = 0; i < size; i++) {
				if (orderModel.priorityList.get(i).getId() == priorityId) {
					prioritySpinner.setSelection(i);
				}
			}
		}
	}

	// Unlike displayOrderProducts, this keeps zero-quantity lines and only fills format strings
	// that are empty. It also recomputes each line's amount into the order total.
	private void renderOrderDetail() {
		// reset() runs first so the totals added in the loop start from a cleared model.
		this.orderModel.reset();
		headerOrderInfo.renderLayout(this.orderModel);
		productTable.clearAll();
		if (!productTable.hasHeader()) {
			productTable.addHeader(new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch));
		}
		int size = this.orderModel.orderLines.size();
		for (int i = 0; i < size; i++) {
			if (StringUtils.isNullOrEmpty(this.orderModel.orderLines.get(i).stockQuantityFormat)) {
				this.orderModel.orderLines.get(i).stockQuantityFormat = DialogUtils.formatQuantity(
						this.orderModel.orderLines.get(i).stockQuantity, this.orderModel.orderLines.get(i).convfact);
			}
			if (StringUtils.isNullOrEmpty(this.orderModel.orderLines.get(i).availableQuantityFormat)) {
				this.orderModel.orderLines.get(i).availableQuantityFormat = DialogUtils.formatQuantity(
						this.orderModel.orderLines.get(i).availableQuantity, this.orderModel.orderLines.get(i).convfact);
			}
			OrderProductRow row = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch);
			OrderLine line = this.orderModel.orderLines.get(i);
			line.index = i;
			row.setListener(this);
			SalesOrder model = this.orderModel;
			model.minQuantity = (long) (model.minQuantity + line.detail.quantity);
			BigDecimal decimal = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(this.orderModel.orderInfo.totalWeight)))
					.add(new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.amount))));
			this.orderModel.orderInfo.totalWeight = decimal.doubleValue();
			OrderDetail detail = line.detail;
			detail.setAmount(detail.computeAmount());
			this.orderModel.orderInfo.addAmount(line.detail.getAmount());
			line.key = line.buildKey();
			row.renderLayout(line, canEdit);
			productTable.addRow(row);
		}
		(emptyPromotionRow = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch))
				.renderTotal(this.orderModel.orderInfo.getRoundedAmount(), this.orderModel.minQuantity);
		productTable.addRow(emptyPromotionRow);
		updateTotalAmounts();
		layoutProductDetail.setVisibility(View.GONE);
		productListTitle.setVisibility(View.GONE);
		totalAmount.setVisibility(View.VISIBLE);
		selectPriority(this.orderModel.orderInfo.priority);
		deliveryDateText.setText(this.orderModel.deliveryDay);
		deliveryTimeText.setText(this.orderModel.deliveryTime);
	}

	// Type index 0 means "IN", with delivery taken from the chosen day and time. Any other index
	// means "SO" with an empty delivery date and the selected priority.
	private void prepareOrderInfo() {
		if (orderTypeIndex == 0) {
			SalesOrder model = this.orderModel;
			model.orderInfo.orderType = "IN";
			String deliveryDate = DateUtils.toDateTimeString(model.deliveryDay, model.deliveryTime);
			this.orderModel.orderInfo.deliveryDate = deliveryDate;
		} else {
			SaleOrder orderInfo = this.orderModel.orderInfo;
			orderInfo.orderType = "SO";
			orderInfo.deliveryDate = "";
			orderInfo.priority = selectedPromotionId;
		}
		SalesOrder model = this.orderModel;
		// The order quantity is copied from minQuantity, so it carries the same truncation to
		// whole units.
		model.orderInfo.quantity = model.minQuantity;
	}

	// The dialog is built once and reused. isPaymentShowing prevents a second show while it is
	// open.
	private void showPaymentPopup() {
		if (paymentDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(supervisorActivity, R.style.DarkAlertDialog);
			builder.setCancelable(true);
			View view = supervisorActivity.getLayoutInflater().inflate(R.layout.layout_payment_popup, null);
			tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
			remainingView = (TextView) view.findViewById(R.id.tvRemain);
			DialogUtils.setInputMaxLength(promotionInput = (VNMEditTextClearable) view.findViewById(R.id.etChietKhau), 20);
			promotionInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					OrderPromotionFragment.this.updatePaymentRemain();
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
			});
			DialogUtils.setInputMaxLength(cashInput = (VNMEditTextClearable) view.findViewById(R.id.etThanhToan), 20);
			cashInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					OrderPromotionFragment.this.updatePaymentRemain();
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
			});
			// the in-app keyboard replaces the system one for both inputs
			if (GlobalInfo.getInstance().isUseCustomKeyboard()) {
				// Input type 0 stops the system keyboard from opening. Click and focus events then
				// go to this fragment instead.
				promotionInput.setInputType(0);
				promotionInput.setOnClickListener(this);
				promotionInput.setOnFocusChangeListener(this);
				cashInput.setInputType(0);
				cashInput.setOnClickListener(this);
				cashInput.setOnFocusChangeListener(this);
			}
			okButton = (Button) ViewAccessController.getInstance()
					.bindView(view, R.id.btPaidClose, AccessCodes.Control.NVBH_BANHANG_DONHANG_THANHTOAN_DONG);
			ViewAccessController.getInstance().setClickListener(okButton, this);
			payButton = (Button) ViewAccessController.getInstance()
					.bindView(view, R.id.btPaidDebt, AccessCodes.Control.NVBH_BANHANG_DONHANG_THANHTOAN_GACHNO);
			ViewAccessController.getInstance().setClickListener(payButton, this);
			builder.setView(view);
			(paymentDialog = builder.create()).setCancelable(false);
			paymentDialog.setOnDismissListener(this);
			Window window = paymentDialog.getWindow();
			// A fully transparent background with a wrap-content (-2) layout and centre (17)
			// gravity leaves only the popup's own layout visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(-2, -2);
			window.setGravity(17);
		}
		if (!isPaymentShowing) {
			if (orderModel != null) {
				// Both the total and the remaining amount start at the full debit.
				// updatePaymentRemain then adjusts the remaining amount as the inputs change.
				tvTotalMoney.setText("" + StringUtils.formatNumber(orderModel.debit.totalDebit));
				remainingView.setText("" + StringUtils.formatNumber(orderModel.debit.totalDebit));
			}
			isPaymentShowing = true;
			paymentWindow = paymentDialog.getWindow();
			paymentDialog.show();
		}
	}

}
