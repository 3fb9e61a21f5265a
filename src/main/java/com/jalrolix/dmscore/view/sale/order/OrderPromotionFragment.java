/*
 * Builds, edits and saves one sales order and its promotion lines on a single screen. onCreate
 * copies the fragment arguments into orderModel (a SalesOrder), and onCreateView binds the views
 * and either sets up a new order or sends a request to load an existing one. Results come back
 * through handleResponse and handleResponseData, keyed by request code, and they refill the
 * model's line lists. User input arrives through onClick, onItemAction and onRowAction, which
 * change orderModel and then call refreshOrderData or updateTotalAmounts to redraw the tables and
 * totals. The isRequestPending flag keeps a second save, update or promotion request from being
 * dispatched until a response clears it.
 */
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

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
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

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.DecimalValue;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.Feedback;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.ShopLockTable;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.AdjustmentRecord;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils.ConvertResult;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;

/**
 * Ban hang
 *
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements View.OnClickListener, ItemClickListener,
		AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {

	// Integer constants whose names repeat their own values; for example CODE_41 is 41 and
	// CODE_TWENTY_TWO is 22.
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
	// Starting value for maxAmount, the same -1.0 that minAmount starts from; onCreateView
	// replaces both with the shop's limits.
	public static final double CODE_MINUS_ONE = -1.0;
	// Log tag passed to DebugLog.warn by the popup methods. It holds the class name of
	// SaleOrderFragment, not of this class, so log filters must use that name.
	public static final String TAG = SaleOrderFragment.class.getName();

	public static final int CODE_16 = 16, CODE_17 = 17, CODE_18 = 18, CODE_14 = 14, CODE_10 = 10, CODE_9 = 9, CODE_26 = 26;

	private static final int CODE_TWENTY_ONE = 21;

	private static final int CODE_THIRTY_ONE = 31;

	private static final int CODE_THIRTY_TWO = 32;

	private boolean hasPaid;
	// Remaining-amount label in the payment popup; updateRemaining writes footer.total minus the
	// two typed amounts into it.
	TextView remainingView;
	private CheckBox autoCheckBox;
	// Payment popup input (R.id.etChietKhau); updateRemaining parses its text into debtAmount, and
	// submitOrder sends that value as orderModel.subtotal.
	VNMEditTextClearable promotionInput;
	private CheckBox cbOrderConfirm;
	// Payment popup input (R.id.etThanhToan); updateRemaining parses its text into cashAmount, and
	// submitOrder sends that value as orderModel.lineDiscount.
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
	// Danh sach khuyen mai
	private DMSTableView promotionTableView;
	PromotionSelectView promotionView;
	private DMSTableView promotionProductsTable;
	// dialog khuyen mai
	AlertDialog promotionDialog;
	private TextView totalNoVatVansalesText;
	ProductSelectView productView;
	private TextView discountVansalesText;
	private Button btnAddProduct;
	private Button addBillButton;
	private Button btnDelete;
	// prepareOrderInfo branches on this value: 0 makes the order "IN" with a delivery date, and
	// any other value makes it "SO" with an empty delivery date.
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
	// Taken from GlobalInfo.isShowPrice in onCreateView and again on broadcast 169. It controls
	// whether the money totals are shown, whether missing prices are checked before saving, and
	// whether getProductCodesText reports anything.
	private boolean allowLockDate;
	// Taken from GlobalInfo.isModifyPrice; like allowStaffSwitch, it is only passed on to every
	// OrderProductRow this class creates.
	private TextView deliveryTimeText;
	private boolean allowRoute;
	SupervisorActivity supervisorActivity;
	private boolean allowStaffSwitch;
	// Totals row added after the last product row. applyLineResult, updateItemValue and product
	// deletion update its text in place instead of rebuilding the table.
	private OrderProductRow emptyPromotionRow;
	private TextView tvNote;
	boolean isViewOrder;
	// Read from the "cashierStaffId" argument; saveOrder copies it into orderInfo.cashierId.
	String cashierStaffId;
	// Read from the "deliveryId" argument; saveOrder uses it as the delivery id only for "IN"
	// orders.
	String deliveryId;
	HashMap<Integer, Integer> promotionQuantityMap;
	HashMap<Integer, Integer> promotionIndexMap;
	private AlertDialog paymentDialog;
	TextView tvTotalMoney;

	// Gia tri model don hang
	private SalesOrder orderModel = new SalesOrder();
	private AlertDialog closeDialog = null;
	// Stays at -1 until onCreateView loads the shop minimum. Response 102 starts the locating
	// logic only while this or maxAmount is not positive.
	private double minAmount = -1.0;
	private double maxAmount = CODE_MINUS_ONE;
	// Set before dispatching request 12, 30 or 79, and cleared by the matching responses. While it
	// is set, saveOrder and updateOrder do nothing and calculatePromotion only writes a log entry,
	// so one order is never sent twice at once.
	private boolean isRequestPending = false;
	// Passed to every row bind. initOrderViews clears it when a locked order has approved == 1, so
	// the rows bound after that call cannot be edited.
	private boolean canEdit = true;
	// Set by action 6 when the order being saved still has approved == -1. The responses to 12 and
	// 30 read it to put approved back to -1 after a failure, or to take the new-item path after an
	// update.
	private boolean isNewItem = false;
	// Set by response 79 when promotions do not match online. While it is set, the close paths
	// (action 28, the btClose click, response 342) leave the screen instead of going through the
	// visit check.
	private boolean hasPromotionError = false;
	// Lines of the promotion group being edited, set by selectProducts and buildQuantitySelection.
	// The popups, distributeQuantities and moveSelectedProducts read it afterwards.
	private ArrayList<OrderLine> selectedItems = new ArrayList<>();
	// Line the user acted on inside selectedItems. Its program code titles the popups, and
	// onRowAction event 82 passes it to replaceProduct.
	private OrderLine currentItem = new OrderLine();
	// Both promotion list popups fill their rows only while this is true; it starts true and
	// nothing here changes it.
	boolean groupPromotions = true;
	// Stays -1 until setRequestCode is called. After an exit-triggered save, a value of 0 or more
	// is forwarded to the activity's onItemClick.
	private int requestCode = -1;
	// saveAndSend shows its "choose product" error only while this is true. The confirm-checkbox
	// click clears it just before calling saveAndSend, and saveAndSend sets it back to true on
	// return.
	private boolean isNewOrder = true;
	// Read from the "routingId" argument; saveOrder copies it into orderInfo.routingId.
	private long routingId = 0L;
	// Id of the limit whose code is "A", found when response 102 arrives. prepareOrderInfo stores
	// it as the priority of "SO" orders, and saveOrder compares the priority with it.
	private long selectedPromotionId = 0L;
	// Filled by response 504; it decides whether autoCheckBox is visible.
	private boolean hasCustomerRight = false;
	// Read from the "shopId" argument and sent as "shopId" in the pricing, info and promotion
	// requests.
	String shopCode = "";
	// Cleared in onCreateView and set by broadcast 169 for any line kind other than 0. With line
	// kind 2 and this flag set, responses 27 and 341 keep the current orderInfo instead of
	// replacing it.
	boolean isOrderLocked = false;
	Window paymentWindow = null;
	TextView tvPaymentTitle = null;
	TextView tvPaymentValue = null;
	// showSelectedPromotion shows the payment dialog only while this is false, and sets it to true
	// when it does.
	boolean isPaymentShowing = false;
	double discountValue = 0.0;
	double paymentValue = 0.0;
	private DMSTableView promotionKeyShopTable;
	private DMSTableView promotionAccumulationTable;
	private DMSTableView promotionOrderTable;
	private DMSTableView tableChangeNumPromotion;
	private DMSTableView promotionNewOpenTable;
	private DMSTableView tableProductPromotion;
	private LinearLayout layoutDetailTop;
	private TextView titleLabel;
	private TextView tvPromotionCode;
	private TextView tvPromotionName;
	private DMSTableView promotionProductsHeaderTable;
	private LinearLayout layoutOnTop;
	TextView keyShopPromotionText;

	private Button btnClosePromotionPopup;
	private Button btnOkChangeNumPopup;
	private Button btnCloseChangeNumPopup;
	PromoChoosePopup chooseDetailPopup;
	AlertDialog chooseDetailDialog;
	PromotionOnTopDetailView promotionOnTopView;
	AlertDialog dialogPromotionOnTop;
	private AlertDialog changeNumDialog;
	// Line given to the on-top and choose-detail popups. Each popup object receives it only when
	// its dialog is first built, so actions 49, 50, 52 and 53 null the dialog to make the next
	// show rebuild it with the new line.
	OrderLine currentPromotion;
	// kieu don hang
	private int orderType;

	// Maps productId to the quantity chosen for each line of the promotion group being edited. The
	// clamp methods add up the other entries to enforce the group limit, and distributeQuantities
	// writes the values back. onClick sets it to null after a recalculation, or to a new map after
	// the confirm checkbox.
	HashMap<Integer, Integer> quantityMap;
	// Copy of the group quantities taken when the change-quantity popup opens; the popup's close
	// button writes these back into the lines to undo the edits.
	HashMap<Integer, Integer> pendingQuantities;
	// Window of the change-quantity dialog. Action 447 shows the in-app keyboard inside it, and
	// the payment inputs also go through action 447.
	Window popupWindow = null;
	TextView tvChangeCode = null;
	TextView tvChangeName = null;

    private LinearLayout layoutOrderSection;
	private TextView deliveryTimeLabel;
	private TextView labelView;
	private LinearLayout layoutDetailBottom;
	private LinearLayout layoutOnTopBottom;

	// Debit data loaded by request 352. validateAndConfirmSave uses its totalDebit and level only
	// when it is not null.
	Debit customerInfo;

	// Set by getVisibilityMode from confirmExitOrder(-1). The save and update responses clear it
	// and call finishOrderFlow instead of forwarding requestCode.
	private boolean hasSelection;
	// Set when an existing order loads (27 or 341). The next priority-spinner selection then
	// restores the loaded delivery texts instead of overwriting them with defaults.
	boolean isDataLoaded;
    OrderProductRow currentRowView;
	private AlertDialog changeOrderDialog;
	boolean dialogShowing = false;

	// Typed cash amount from cashInput, kept by updateRemaining for the payment check and for
	// submitOrder.
	double cashAmount = 0;
	double debtAmount = 0;

	// Keeps only the product lines whose programType is not 0, registers a SaleOrderPromotion for
	// each kept line of type 1, 3, 4 or 5, then appends newPromotions. For example, lines of types
	// [0, 1, 2] plus one new line give [1, 2, new], and one promotion entry is added for the
	// type-1 line. promoLines is only added to here, so callers clear or replace it first, as
	// saveAndSend and the 27/341 response do.
	private void applyProductLines(ArrayList<OrderLine> newPromotions) {

		// keep every non-zero kind line, register promotion kinds, then append the new lines
		ArrayList<OrderLine> tmpConfirmed = new ArrayList<>();
		for (OrderLine item : orderModel.productLines) {
			if (item.detail.programType == 0) {
				continue;
			}

			tmpConfirmed.add(item);

			// Only these four program types produce a promotion entry; type 2 lines are kept
			// without one. Broadcast 84 and action 5 use the same four types when they add or
			// remove entries.
			if (item.detail.programType == 1 || item.detail.programType == 4 || item.detail.programType == 3 || item.detail.programType == 5) {
				SaleOrderPromotion tmpPromotion = new SaleOrderPromotion();
				tmpPromotion.fillFromOrderDetail(item);
				orderModel.promoLines.add(tmpPromotion);
			}
		}

		// The list is cleared and refilled in place instead of being replaced, because rows and
		// other code may hold a reference to orderModel.productLines.
		orderModel.productLines.clear();
		orderModel.productLines.addAll(tmpConfirmed);
		orderModel.productLines.addAll(newPromotions);
	}

	// Sends a quantity result to sub line childLineIndex of tier line productLineIndex. An index
	// out of range or a null sub line makes it return without a change, so stale row indexes from
	// a rebuilt table are ignored.
	private void applyPromotionLineResult(OrderLineRow promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.tierLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.tierLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.subLines.size()) {
			return;
		}

		OrderLine tmpItem = productLine.subLines.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Same bounds rules as applyPromotionLineResult, applied to packLines.
	private void applyOrderChildResult(OrderLineRow promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.packLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.packLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.subLines.size()) {
			return;
		}

		OrderLine tmpItem = productLine.subLines.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Same bounds rules as applyPromotionLineResult, applied to discountLines.
	private void applyAccumulationResult(OrderLineRow promoRow, int productLineIndex, int childLineIndex, DialogUtils.ConvertResult result) {
		if (productLineIndex < 0 || productLineIndex >= orderModel.discountLines.size()) {
			return;
		}

		OrderLine productLine = orderModel.discountLines.get(productLineIndex);
		if (childLineIndex < 0 || childLineIndex >= productLine.subLines.size()) {
			return;
		}

		OrderLine tmpItem = productLine.subLines.get(childLineIndex);
		if (tmpItem == null) {
			return;
		}

		updateLineAmount(tmpItem, promoRow, result);
	}

	// Applies a new quantity and unit to the order line at position and moves every running total
	// by the difference. It returns position, or -1 when the index is out of range or the line is
	// null. Action 2 calls it before deleting a line so the totals are backed out, and action 3
	// calls it for a quantity typed in a row.
	private int applyLineResult(int position, DialogUtils.ConvertResult result) {
		if (position < 0 || position >= orderModel.orderLines.size()) {
			return -1;
		}

		// Any order discount is reset to zero, because quantities have changed and the discount
		// must be calculated again.
		orderModel.orderInfo.setDiscount(0.0);

		OrderLine tmpItem = orderModel.orderLines.get(position);
		if (tmpItem == null) {
			return -1;
		}

		// save old values
		double oldAmount = tmpItem.detail.getRoundedAmount();
		// The old quantity, weight and amount are saved before the line changes, so the totals can
		// be adjusted by the difference instead of being summed again from every line.
		double oldQuantity = tmpItem.detail.quantity;
		double oldWeight = tmpItem.detail.amount;

		// update values
		tmpItem.detail.quantity = result.total;
		tmpItem.detail.unitCode = result.unitCode;
		tmpItem.detail.unitName = result.unitName;

		// The unit price is first printed with at most three decimals and then read back into a
		// BigDecimal, so the product uses the shown decimal value and not the raw double. For
		// example, 12.5 × 4 gives 50.000 after HALF_UP rounding to three places.
		BigDecimal _amount = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(tmpItem.unitPrice)));
		_amount = _amount.multiply(new BigDecimal(tmpItem.detail.quantity));
		_amount = _amount.setScale(3, RoundingMode.HALF_UP);
		tmpItem.detail.amount = _amount.doubleValue();

		// update parent quantity
		double tmpAmount = tmpItem.parent.detail.quantity + (tmpItem.detail.quantity - oldQuantity);
		// The parent line holds the sum of its children, so it moves by the same difference. For
		// example, parent 10, old child 3 and new child 4 give 11.
		tmpItem.parent.detail.quantity = tmpAmount;

		tmpItem.key = tmpItem.buildKey();

		double amount = tmpItem.detail.calcTotal();
		tmpItem.detail.setAmount(amount);

		// update total order
		orderModel.orderInfo.subtractAmount(oldAmount);
		// Removing the old rounded amount and adding the new one keeps orderInfo's amount equal to
		// the sum of the lines. minQuantity is kept in whole units through the long casts.
		orderModel.orderInfo.addAmount(amount);
		orderModel.minQuantity = orderModel.minQuantity - (long) oldQuantity + (long) tmpItem.detail.quantity;
		orderModel.orderInfo.totalWeight = orderModel.orderInfo.totalWeight - oldWeight + tmpItem.detail.amount;

		emptyPromotionRow.updateAmountText(orderModel.orderInfo.getRoundedAmount(), orderModel.minQuantity);

		OrderProductRow productRow = (OrderProductRow) productTable.getRow(position);
		if (productRow != null) {
			productRow.updateAmount(amount);
		}

		updateTotalAmounts();

		// Any change marks the order as changed and turns the save buttons off, so the order must
		// go through promotion calculation again before it can be saved.
		setButtonsEnabled(false);
		orderModel.isCancelled = true;

		return position;
	}

	// Rebuilds the product table from orderLines. minQuantity and totalWeight are calculated again
	// from zero, while orderInfo's amount is left as it is, so callers update it beforehand. Lines
	// with a quantity of zero are removed from the model here.
	private void displayOrderProducts() {
		productTable.clearAll();
		SalesOrder model = this.orderModel;
		model.minQuantity = 0L;
		model.orderInfo.totalWeight = 0.0;
		headerOrderInfo.bind(model);
		if (!productTable.hasHeader()) {
			productTable.setHeader(new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch));
		}
		// i only moves forward when a line is kept, because remove(i) shifts the next line into
		// slot i. So line.index always matches the row's position in productTable.
		int i = 0;
		while (i < this.orderModel.orderLines.size()) {
			OrderLine line = this.orderModel.orderLines.get(i);
			this.orderModel.orderLines.get(i).stockQuantityFormat = DialogUtils.formatQuantity(
					this.orderModel.orderLines.get(i).stockQuantity, this.orderModel.orderLines.get(i).convfact);
			this.orderModel.orderLines.get(i).availableQuantityFormat = DialogUtils.formatQuantity(
					this.orderModel.orderLines.get(i).availableQuantity, this.orderModel.orderLines.get(i).convfact);
			// lines with zero quantity are dropped from the order
			if (line.detail.quantity == 0.0) {
				// The zero-quantity line is removed from the model itself, not only hidden.
				this.orderModel.orderLines.remove(i);
				continue;
			}
			OrderProductRow row = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch);
			line.index = i;
			SalesOrder lineModel = this.orderModel;
			lineModel.minQuantity = (long) (lineModel.minQuantity + line.detail.quantity);
			// Weights are added as three-decimal BigDecimals to avoid double drift. For example,
			// 0.5 plus 0.25 gives exactly 0.75.
			BigDecimal decimal = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(this.orderModel.orderInfo.totalWeight)))
					.add(new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.amount))));
			this.orderModel.orderInfo.totalWeight = decimal.doubleValue();
			line.key = line.buildKey();
			row.setListener(this);
			row.bindOrderLine(line, canEdit);
			SalesOrder stateModel = this.orderModel;
			int viewMode = stateModel.lineKind;
			// Existing orders (line kind other than 0 or 3) that have left approved -1 get
			// read-only rows.
			if (viewMode != 0 && viewMode != 3 && stateModel.orderInfo.approved != -1) {
				row.setEditable(false);
			}
			productTable.addRow(row);
			i++;
		}
		(emptyPromotionRow = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch))
				.bindTotals(this.orderModel.orderInfo.getRoundedAmount(), this.orderModel.minQuantity);
		productTable.addRow(emptyPromotionRow);
		totalAmount.setVisibility(View.VISIBLE);
		selectPriority(this.orderModel.orderInfo.priority);
		// currencyCode holds the delivery day text and vatCode the delivery time text.
		// parseDeliveryDate, setOrderDate, setOrderTime and the spinner handler write them.
		deliveryDateText.setText(this.orderModel.currencyCode);
		deliveryTimeText.setText(this.orderModel.vatCode);
		SaleOrder orderInfo = this.orderModel.orderInfo;
		// The total subtracts getPromotionAmount here, while updateTotalAmounts and
		// fillDetailTables subtract getTotalAmount. The value shown therefore depends on which
		// method ran last.
		orderInfo.setTotal(orderInfo.getRoundedAmount() - this.orderModel.orderInfo.getRoundedDiscount() - this.orderModel.getPromotionAmount());
	}

	// Calculates orderInfo's amount again from the lines. Discount and promotion amounts are
	// zeroed first, so the total ends equal to the summed rounded line amounts. saveAndSend runs
	// it before asking for a promotion calculation, and response 79 runs it after new promotion
	// lines arrive.
	private void refreshViews() {
		orderModel.orderInfo.setAmount(0.0);
		orderModel.orderInfo.setTotal(0.0);
		orderModel.orderInfo.setDiscount(0.0);
		orderModel.setPromotionAmount(0.0);
		int size = orderModel.orderLines.size();
		for (int i = 0; i < size; i++) {
			OrderLine line = orderModel.orderLines.get(i);
			OrderDetail detail = line.detail;
			detail.setAmount(detail.calcTotal());
			orderModel.orderInfo.addAmount(line.detail.getRoundedAmount());
			line.key = line.buildKey();
		}
		SaleOrder orderInfo = orderModel.orderInfo;
		orderInfo.setTotal(orderInfo.getRoundedAmount() - orderModel.orderInfo.getRoundedDiscount() - orderModel.getPromotionAmount());
	}

	// splits "yyyy-MM-dd HH:mm:ss" into the dd/MM/yyyy day and HH:mm time
	private void parseDeliveryDate() {
		// A null deliveryDate leaves both texts unchanged. A date part with fewer than three '-'
		// pieces leaves the day text unchanged. A time part with fewer than three ':' pieces
		// leaves the time text unchanged.
		String deliveryDate = orderModel.orderInfo.deliveryDate;
		if (deliveryDate != null) {
			String[] parts = deliveryDate.split(" ");
			if (parts.length >= 1) {
				String[] dateParts = parts[0].trim().split("-");
				if (dateParts.length >= 3) {
					String day = dateParts[2];
					String month = dateParts[1];
					String year = dateParts[0];
					orderModel.currencyCode = day + "/" + month + "/" + year;
				}
			}
			if (parts.length >= 2) {
				String[] timeParts = parts[1].trim().split(":");
				if (timeParts.length >= 3) {
					String hour = timeParts[0];
					String minute = timeParts[1];
					orderModel.vatCode = hour + ":" + minute;
				}
			} else {
				// With no time part at all, the time text falls back to midnight.
				orderModel.vatCode = "00:00";
			}
		}
	}

	// Dispatches request 12 with the whole model, once per pending request. prepareOrderInfo runs
	// first so the order type, delivery date and quantity are final before the create and order
	// timestamps are set to now and the update fields are cleared. The response arrives in
	// handleResponse or handleResponseData under code 12.
	private void saveOrder() {
		if (!isRequestPending) {
			prepareOrderInfo();
			isRequestPending = true;
			SaleOrder orderInfo = orderModel.orderInfo;
			orderInfo.routingId = routingId;
			orderInfo.createDate = DateUtils.now();
			SaleOrder newOrderInfo = orderModel.orderInfo;
			newOrderInfo.orderDate = newOrderInfo.createDate;
			newOrderInfo.updateDate = "";
			newOrderInfo.updateUser = "";
			newOrderInfo.cashierId = cashierStaffId;
			// "IN" orders use the deliveryId argument as the delivery id, while "SO" orders use
			// the order's own staffId.
			if (newOrderInfo.orderType.equals("IN")) {
				orderModel.orderInfo.deliveryId = deliveryId;
			} else if (orderModel.orderInfo.orderType.equals("SO")) {
				SaleOrder saleOrderInfo = orderModel.orderInfo;
				saleOrderInfo.deliveryId = String.valueOf(saleOrderInfo.staffId);
			}
			long selectedId = this.selectedPromotionId;
			SaleOrder priorityInfo = orderModel.orderInfo;
			// When the stored priority equals selectedPromotionId, delivery is set to the create
			// time and re-parsed into the delivery day and time texts (currencyCode and vatCode).
			if (selectedId == priorityInfo.priority) {
				priorityInfo.deliveryDate = priorityInfo.createDate;
				parseDeliveryDate();
			}
			// An empty delivery date, or the value ":00", is replaced by initDeliveryDate, which
			// uses the create time and the priority of the limit coded "A".
			if (StringUtils.isNullOrEmpty(orderModel.orderInfo.deliveryDate) || ":00".equals(orderModel.orderInfo.deliveryDate)) {
				initDeliveryDate();
			}
			GlobalBaseActivity activity = this.supervisorActivity;
			if (activity != null) {
				activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
			}
			// The model itself is the request payload, so the request handler reads whatever state
			// the fields hold at dispatch.
			ThreadState event = new ThreadState();
			event.data = orderModel;
			event.listener = this;
			event.requestCode = 12;
			event.showLoading = true;
			ActionNavigator.getInstance().dispatch(event);
		}
	}

	// Returns true when the current visit log has isOr 1, or when isOr is 0 and the GPS distance
	// to the customer is no more than the shop's distanceOrder. With no log, or any other isOr, it
	// returns false, and the save buttons then show the too-far alert.
	private boolean isWithinShopDistance() {
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
		if (actionLog != null) {
			int visitType = actionLog.isOr;
			if (visitType == 0) {
				Customer customer;
				if (DialogUtils.getDistanceBetween(new GeoPoint(GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLatitude(),
						GlobalInfo.getInstance().getProfile().getMyGPSInfo().getLongitude()), new GeoPoint((customer = actionLog.customer).lat, customer.lng))
						<= actionLog.customer.shop.distanceOrder) {
					return true;
				}
			} else if (visitType == 1) {
				return true;
			}
		}
		return false;
	}

	// Sends request 30 for an existing order. Unlike saveOrder it keeps the stored create, order
	// and update values and ids, and it falls back to initDeliveryDate only when the delivery date
	// is empty or ":00".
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
			ThreadState event = new ThreadState();
			event.data = orderModel;
			event.listener = this;
			event.requestCode = 30;
			ActionNavigator.getInstance().dispatch(event);
		}
	}

	// Decides whether a loaded order can be edited. Line kind 2 is always locked. Kind 1 is locked
	// when approved is not -1 or the order date is not today. Kinds 0 and 3, and kind 1 orders
	// that pass both checks, are unlocked only when isLocked is set; otherwise only the save
	// buttons are turned off.
	private void initOrderViews() {
		SalesOrder model = this.orderModel;
		int viewMode = model.lineKind;
		if (viewMode == 2) {
			lockOrder(false);
			if (this.orderModel.orderInfo.approved == 1) {
				canEdit = false;
			}
		} else {
			// Example: line kind 1, approved -1 and order date today fall through to the isLocked
			// check, while the same order dated another day is locked.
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

	// Linear search by product id; returns the first match or -1 when the product is not among the
	// order lines.
	private int findLineIndex(int productId) {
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

	// A line matches only when the product, the program type and the program code all match.
	// Broadcast 84 passes the remark of the incoming detail as the program code.
	private int findPromoLineIndex(int productId, int kind, String programCode) {
		int size = orderModel.productLines.size();
		int i;
		for (i = 0; i < size; i++) {
			OrderDetail detail = orderModel.productLines.get(i).detail;
			if (detail.productId == productId && detail.programType == kind && detail.programCode.equals(programCode)) {
				return i;
			}
		}
		i = -1;
		return i;
	}

	// Ids of zero or below leave the spinner as it is. The loop does not stop at the first match,
	// so with duplicate ids the last matching position is selected.
	private void selectPriority(long priorityId) {
		if (priorityId > 0L) {
			int size = orderModel.limits.size();
			for (int i = 0; i < size; i++) {
				if (orderModel.limits.get(i).getId() == priorityId) {
					prioritySpinner.setSelection(i);
				}
			}
		}
	}

	// Fills the product table for a new order (line kind 0) right after initOrderData. Unlike
	// displayOrderProducts, it keeps zero-quantity lines, fills the stock texts only when they are
	// empty, and calculates each line's amount again and adds it to orderInfo's amount.
	private void loadNewOrderPromotions() {
		this.orderModel.reset();
		headerOrderInfo.bind(this.orderModel);
		productTable.clearAll();
		if (!productTable.hasHeader()) {
			productTable.setHeader(new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch));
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
			// minQuantity, totalWeight and the amount are added onto the values left by reset(),
			// the same way displayOrderProducts adds them from zero.
			model.minQuantity = (long) (model.minQuantity + line.detail.quantity);
			BigDecimal decimal = new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(this.orderModel.orderInfo.totalWeight)))
					.add(new BigDecimal(StringUtils.formatDecimal("#.###", Double.valueOf(line.detail.amount))));
			this.orderModel.orderInfo.totalWeight = decimal.doubleValue();
			OrderDetail detail = line.detail;
			detail.setAmount(detail.calcTotal());
			this.orderModel.orderInfo.addAmount(line.detail.getRoundedAmount());
			line.key = line.buildKey();
			row.bindOrderLine(line, canEdit);
			productTable.addRow(row);
		}
		(emptyPromotionRow = new OrderProductRow(supervisorActivity, allowLockDate, allowRoute, allowStaffSwitch))
				.bindTotals(this.orderModel.orderInfo.getRoundedAmount(), this.orderModel.minQuantity);
		productTable.addRow(emptyPromotionRow);
		updateTotalAmounts();
		// The product detail area and its title start hidden for a new order.
		layoutProductDetail.setVisibility(View.GONE);
		productListTitle.setVisibility(View.GONE);
		totalAmount.setVisibility(View.VISIBLE);
		selectPriority(this.orderModel.orderInfo.priority);
		deliveryDateText.setText(this.orderModel.currencyCode);
		deliveryTimeText.setText(this.orderModel.vatCode);
	}

	// Sets the order type and delivery fields from orderTypeIndex just before sending. "IN" builds
	// the delivery date from the day and time texts. "SO" clears it and stores selectedPromotionId
	// as the priority. The order quantity is then copied from minQuantity.
	private void prepareOrderInfo() {
		if (orderTypeIndex == 0) {
			SalesOrder model = this.orderModel;
			model.orderInfo.orderType = "IN";
			String deliveryDate = DateUtils.toDateTimeString(model.currencyCode, model.vatCode);
			this.orderModel.orderInfo.deliveryDate = deliveryDate;
		} else {
			SaleOrder orderInfo = this.orderModel.orderInfo;
			orderInfo.orderType = "SO";
			orderInfo.deliveryDate = "";
			orderInfo.priority = selectedPromotionId;
		}
		SalesOrder model = this.orderModel;
		model.orderInfo.quantity = model.minQuantity;
	}

	// Shows the payment popup, building it on the first call only and reusing paymentDialog after
	// that. Each input's watcher calls updateRemaining after every edit, and the two buttons reach
	// onClick as okButton and payButton.
	private void showSelectedPromotion() {
		if (paymentDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(supervisorActivity, R.style.DarkAlertDialog);
			builder.setCancelable(true);
			View view = supervisorActivity.getLayoutInflater().inflate(R.layout.layout_payment_popup, null);
			tvTotalMoney = (TextView) view.findViewById(R.id.tvTotalMoney);
			remainingView = (TextView) view.findViewById(R.id.tvRemain);
			DialogUtils.setInputMaxLength(promotionInput = (VNMEditTextClearable) view.findViewById(R.id.etChietKhau), 20);
			// Text watchers keep the remaining label current on every keystroke, so the payment
			// check sees up-to-date values.
			promotionInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					OrderPromotionFragment.this.updateRemaining();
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
					OrderPromotionFragment.this.updateRemaining();
				}

				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
			});
			// the in-app keyboard replaces the system one for both inputs
			if (GlobalInfo.getInstance().isUseCustomKeyboard()) {
				// Input type 0 stops the system keyboard from opening; clicks and focus go to
				// onClick and onFocusChange, which open the in-app keyboard through action 447.
				promotionInput.setInputType(0);
				promotionInput.setOnClickListener(this);
				promotionInput.setOnFocusChangeListener(this);
				cashInput.setInputType(0);
				cashInput.setOnClickListener(this);
				cashInput.setOnFocusChangeListener(this);
			}
			okButton = (Button) ViewAccessController.getInstance()
					.setupView(view, R.id.btPaidClose, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THANHTOAN_DONG);
			ViewAccessController.getInstance().bindClickListener(okButton, this);
			payButton = (Button) ViewAccessController.getInstance()
					.setupView(view, R.id.btPaidDebt, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THANHTOAN_GACHNO);
			ViewAccessController.getInstance().bindClickListener(payButton, this);
			builder.setView(view);
			(paymentDialog = builder.create()).setCancelable(false);
			paymentDialog.setOnDismissListener(this);
			// A transparent background and layout (-2, -2), which is WRAP_CONTENT in both
			// directions, with gravity 17, which is Gravity.CENTER, let the popup's own layout
			// draw the frame.
			Window window = paymentDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
			window.setLayout(-2, -2);
			window.setGravity(17);
		}
		// Both labels start from footerAmount.totalDebit, while updateRemaining subtracts from
		// footer.total, a different field of the model.
		if (!isPaymentShowing) {
			if (orderModel != null) {
				// Both the total and the remaining amount start at the full debit.
				// updateRemaining then adjusts the remaining amount as the inputs change.
				tvTotalMoney.setText("" + StringUtils.formatNumber(orderModel.footerAmount.totalDebit));
				remainingView.setText("" + StringUtils.formatNumber(orderModel.footerAmount.totalDebit));
			}
			isPaymentShowing = true;
			paymentWindow = paymentDialog.getWindow();
			paymentDialog.show();
		}
	}

	// Fills the priority spinner with the limit names in list order, so spinner position i always
	// stands for limits[i]. getProductTypeAt and selectPriority rely on this. It does nothing
	// while limits is null.
	private void bindOrderTypeSpinner() {
		if (orderModel.limits != null) {
			String[] orderTypeArray = new String[orderModel.limits.size()];

			for (int i = 0, size = orderModel.limits.size(); i < size; i++) {
				orderTypeArray[i] = orderModel.limits.get(i).getName();
			}
			StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(
					this.supervisorActivity, R.layout.simple_spinner_item,
					orderTypeArray);
			prioritySpinner.setAdapter(spinnerAdapter);
			selectPriority(orderModel.orderInfo.priority);
		}
	}

	// Rebuilds the promotion tables from the model's lists: product promotions, pack lines, tier
	// lines, discount lines and free lines. maxAmount and vatAmount are zeroed first because
	// recalculateItem and addPromotionRow add into them for each row. Each section's layout is
	// shown only when its list is not empty.
	private void fillDetailTables() {
		orderModel.maxAmount = 0;
		orderModel.vatAmount = 0f;
		promotionProductsHeaderTable.clearAll();
		if (!promotionProductsHeaderTable.hasHeader()) {
			OrderLineRow headerRow = new OrderLineRow(
					this.supervisorActivity, allowLockDate);
			headerRow.showHeaderTitles();
			promotionProductsHeaderTable.setHeader(headerRow);
		}
		promotionProductsTable.clearRows();
		promotionOrderTable.clearRows();
		promotionAccumulationTable.clearRows();
		promotionNewOpenTable.clearRows();
		promotionKeyShopTable.clearRows();
		// Every promotion entry is marked inactive before the rows are bound again; binding may
		// set the flag again for the entries still in use.
		for (SaleOrderPromotion saleOrderPromotion : orderModel.promoLines) {
			saleOrderPromotion.isActiveFlag = false;
		}
		if (orderModel.productLines.size() > 0) {
			int productsSize = orderModel.productLines.size();
			for (int i = 0; i < productsSize; i++) {
				recalculateItem(promotionProductsTable, i);
			}
		}

		// Acts as a once-only flag, so only the first pack line gets its isUsing value, and only
		// when discountAll is not empty.
		int isAutoPromo = 0;

		if (orderModel.packLines.size() > 0) {
			int packListSize = orderModel.packLines.size();
			for (int i = 0; i < packListSize; ++i) {
				if (isAutoPromo == 0) {
					if (orderModel.discountAll.size() > 0) {
						orderModel.packLines.get(i).isUsing = !orderModel.hasCustomer;
					}
					isAutoPromo = 1;
				}
				addPromotionRow(promotionOrderTable,
						orderModel.packLines.get(i), i);
			}
			layoutDetailTop.setVisibility(View.VISIBLE);
		} else {
			layoutDetailTop.setVisibility(View.GONE);
		}

		if (orderModel.tierLines.size() > 0) {
			int tierLinesSize = orderModel.tierLines.size();
			for (int i = 0; i < tierLinesSize; i++) {
				addPromotionRow(promotionNewOpenTable,
						orderModel.tierLines.get(i), i);
			}
			layoutPromotionItems.setVisibility(View.VISIBLE);
		} else {
			layoutPromotionItems.setVisibility(View.GONE);
		}

		if (orderModel.discountLines.size() > 0) {
			int discountLinesSize = orderModel.discountLines.size();
			for (int i = 0; i < discountLinesSize; i++) {
				OrderLine line = orderModel.discountLines.get(i);
				// Discount lines of promotion type 5 are fixed (not editable) for "SO" orders or
				// line kind 3.
				if (line.promotionType == 5) {
					line.isFixed = orderType == 1
							|| orderModel.lineKind == 3;
				}
				addPromotionRow(promotionAccumulationTable,
						orderModel.discountLines.get(i), i);
			}
			layoutPromotionDetail.setVisibility(View.VISIBLE);
		} else {
			layoutPromotionDetail.setVisibility(View.GONE);
		}

		if (!promotionKeyShopTable.hasHeader()) {
			promotionKeyShopTable.setHeader(new OrderPromotionRow(
					this.supervisorActivity, allowLockDate, this));
		}

		// Free lines get a row only when their rounded amount is positive or their promotion type
		// is 10; the key-shop heading and layout are shown only when at least one row was added.
		if (orderModel.freeLines.size() > 0) {
			boolean hasFreeProduct = false;
			int freeLinesSize = orderModel.freeLines.size();
			for (int i = 0; i < freeLinesSize; i++) {
				OrderLine line = orderModel.freeLines.get(i);
				// Lines that fail this test are skipped but keep their place in the list, so i is
				// still passed as each row's group index.
				if (line.detail.getRoundedAmount() > 0
						|| line.promotionType == 10) {
					addKeyShopPromotionRow(promotionKeyShopTable, line, i);
					hasFreeProduct = true;
				}
			}
			if (hasFreeProduct) {
				keyShopPromotionText.setVisibility(View.VISIBLE);
				layoutOnTop.setVisibility(View.VISIBLE);
			} else {
				keyShopPromotionText.setVisibility(View.GONE);
				layoutOnTop.setVisibility(View.GONE);
			}
		} else {
			keyShopPromotionText.setVisibility(View.GONE);
			layoutOnTop.setVisibility(View.GONE);
		}

		if (orderModel.productLines.size() == 0
				&& orderModel.packLines.size() == 0
				&& orderModel.discountLines.size() == 0
				&& orderModel.tierLines.size() == 0) {
			promotionProductsHeaderTable.clearAll();
			promotionProductTitle.setVisibility(View.GONE);
		} else {
			layoutContainer.setVisibility(View.VISIBLE);
			promotionProductTitle.setVisibility(View.VISIBLE);
		}

		// The total here subtracts getTotalAmount, the same as updateTotalAmounts.
		orderModel.orderInfo
				.setTotal(orderModel.orderInfo.getRoundedAmount()
						- orderModel.orderInfo.getRoundedDiscount() - orderModel
						.getTotalAmount());
	}

	// Starts editing a promotion group. If the group's lines have different order statuses, the
	// product-choice popup is shown so one line can be swapped. Otherwise quantityMap and
	// pendingQuantities are filled and the change-quantity popup opens.
	private void selectProducts(ArrayList<OrderLine> items, OrderLine row) {
		selectedItems = items;
		currentItem = row;
		if (!haveSameStatus(items)) {
			showProductPromotionPopup();
		} else {
			quantityMap = new HashMap<Integer, Integer>();
			pendingQuantities = new HashMap<Integer, Integer>();
			for (OrderLine line : items) {
				// A line that sits in none of the four promotion lists, either directly or through
				// a parent, is set to quantity 0 so it does not count toward the group limit.
				int productIndex = indexOfOrParent(line,
						orderModel.productLines);
				int packIndex = indexOfOrParent(line, orderModel.packLines);
				int discountIndex = indexOfOrParent(line,
						orderModel.discountLines);
				int tierIndex = indexOfOrParent(line, orderModel.tierLines);
				line.attachPromotions(orderModel.promoLines);
				if (productIndex >= 0 || packIndex >= 0 || discountIndex >= 0
						|| tierIndex >= 0) {
					// The line for the row's own product takes its quantity from the row's edit
					// text. If parsing fails, the error is logged and the line keeps its old
					// quantity.
					if (line.detail.productId == row.detail.productId) {
						if (((OrderLineRow) row.rowView).totalEdit.getText().toString().length() > 0) {
							try {
								int tempQty = DialogUtils.parseQuantity(
										((OrderLineRow) row.rowView).totalEdit.getText().toString(),
										row.convfact);
								line.detail.quantity = tempQty;
							} catch (Exception ex) {
								DebugLog.errorStackTrace("", ex);
							}
						}
					}
				} else {
					line.detail.quantity = 0;
				}
				// Both maps start with the same values: quantityMap takes the edits, and
				// pendingQuantities stays as it is so the close button can restore it.
				quantityMap.put(line.detail.productId, (int) line.detail.quantity);
				pendingQuantities.put(line.detail.productId, (int) line.detail.quantity);
			}
			showChangeNumPromotionPopup();
		}
	}

	// Switches the screen between editable and read-only. It changes the add buttons, the delivery
	// date and time click handlers, the spinner's access override (2 when editable, 3 otherwise)
	// and the save buttons. Line kinds other than 0 also change the confirm and key-shop
	// checkboxes.
	private void lockOrder(boolean editable) {
		DialogUtils.setViewEnabled(addBillButton, editable);
		DialogUtils.setViewEnabled(btnAddPromotion, editable);
		if (editable) {
			ViewAccessController.getInstance()
					.bindClickListener(customerLabel, this);
			ViewAccessController.getInstance().bindClickListener(addressLabel,
					this);
			ViewAccessController.getInstance().applyAccessOverride(
					prioritySpinner, 2);
		} else {
			ViewAccessController.getInstance().applyAccessOverride(
					prioritySpinner, 3);
			customerLabel.setOnClickListener(null);
			addressLabel.setOnClickListener(null);
		}
		setButtonsEnabled(editable);
		// New orders (line kind 0) keep their checkboxes as bindViews left them.
		if (orderModel.lineKind != 0) {
			if (editable) {
				ViewAccessController.getInstance().applyAccessOverride(
						cbOrderConfirm, 2);
				autoCheckBox.setEnabled(true);
			} else {
				ViewAccessController.getInstance().applyAccessOverride(
						cbOrderConfirm, 3);
				autoCheckBox.setEnabled(false);
			}
			// For "IN" orders the confirm box is unchecked, and it stays locked once approved is
			// no longer -1.
			if (orderType == 0) {
				cbOrderConfirm.setChecked(false);
				if (orderModel.orderInfo.approved != -1) {
					ViewAccessController.getInstance().applyAccessOverride(
							cbOrderConfirm, 3);
				}
			}
		}
	}

	// Shows the choose-detail popup. The dialog and its PromoChoosePopup are built once from
	// currentPromotion; actions 52 and 53 null them so the next call builds them again for the new
	// line. Layout (-1, -2) is MATCH_PARENT width by WRAP_CONTENT height.
	private void showPromotionChooseDetail() {
		DebugLog.warn(TAG, "showPopupPromotionChooseDetail()");
		if (chooseDetailDialog == null) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					this.supervisorActivity, R.style.DarkAlertDialog);
			chooseDetailPopup = new PromoChoosePopup(this.supervisorActivity,
					this, currentPromotion);
			alertBuilder.setView(chooseDetailPopup.detailView);
			chooseDetailDialog = alertBuilder.create();
			Window window = chooseDetailDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(-1, -2);
			window.setGravity(Gravity.CENTER);
		}
		// loadPromotions runs on every show, so the list follows the current line kind even when
		// the dialog is reused.
		chooseDetailPopup.loadPromotions(orderModel.lineKind);
		chooseDetailDialog.show();
	}

	// Turns both save buttons on or off and stores the same flag in orderModel.isPaid.
	private void setButtonsEnabled(boolean enabled) {
		orderModel.isPaid = enabled;
		DialogUtils.setViewEnabled(btnConfirm, enabled);
		DialogUtils.setViewEnabled(btnCancel, enabled);
	}

	// Same build-once pattern as showPromotionChooseDetail for the on-top detail popup; actions 49
	// and 50 null the dialog and view so the next call builds them from the current line.
	private void showPromotionOnTopDetail() {
		DebugLog.warn(TAG, "showPopupPromotionOnTopDetail()");
		if (dialogPromotionOnTop == null) {
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					this.supervisorActivity, R.style.DarkAlertDialog);
			promotionOnTopView = new PromotionOnTopDetailView(
					this.supervisorActivity, this, currentPromotion);
			alertBuilder.setView(promotionOnTopView.detailView);
			dialogPromotionOnTop = alertBuilder.create();
			Window window = dialogPromotionOnTop.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(-1, -2);
			window.setGravity(Gravity.CENTER);
		}
		promotionOnTopView.loadPromotions(orderModel.lineKind);
		dialogPromotionOnTop.show();
	}

	// Returns true when the line's product already appears as a sub line of any discount line.
	// Actions 13, 18, 29 and 33 use this to force a full refreshOrderData for new "SO" orders.
	private boolean isProductAlreadyAdded(OrderLine line) {
		boolean isAlreadyAdded = false;
		for (OrderLine discount : orderModel.discountLines) {
			for (OrderLine child : discount.subLines) {
				if (line.detail.productId == child.detail.productId) {
					isAlreadyAdded = true;
					break;
				}
			}
			if (isAlreadyAdded) {
				break;
			}
		}
		return isAlreadyAdded;
	}

	private void showProductPromotionPopup() {
		// The dialog is built once. Its rows are cleared and added again on every call.
		if (confirmDialog == null) {
			// The views are found once and kept in fields, because later calls only set the text
			// and rows.
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
					this.supervisorActivity, R.style.DarkAlertDialog);
			LayoutInflater inflater = this.supervisorActivity
					.getLayoutInflater();
			View aView = inflater
					.inflate(
							R.layout.layout_select_product_promotion_view,
							null);
			tableProductPromotion = (DMSTableView) aView
					.findViewById(R.id.tbProductPromotionList);
			tableProductPromotion.setListener(this);
			tvPromotionCode = (TextView) aView.findViewById(R.id.tvCTKMCode);
			tvPromotionName = (TextView) aView.findViewById(R.id.tvCTKMName);
			btnClosePromotionPopup = (Button) aView
					.findViewById(R.id.btClosePopupPrograme);
			btnClosePromotionPopup.setOnClickListener(this);

			bindTable(tableProductPromotion,
					new SelectPromotionProductRow(this.supervisorActivity,
							tableProductPromotion));
			tableProductPromotion.getPagingControl().setVisibility(View.GONE);
			alertBuilder.setView(aView);
			confirmDialog = alertBuilder.create();
			Window window = confirmDialog.getWindow();
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(-2, DialogUtils.dpToPx(600));
			window.setGravity(Gravity.CENTER);
		}
		// The header shows the program of currentItem, which selectProducts sets before calling.
		tvPromotionCode.setText(currentItem.detail.programCode);
		tvPromotionName.setText(currentItem.detail.programName);
		tableProductPromotion.clearRows();

		if (selectedItems.size() > 0) {
			int index = 1;
			for (OrderLine pm : selectedItems) {
				// Each line is linked to the shared per-product line before binding, so the row
				// can show stock against quantities from other promotions.
				attachOrderItem(pm);
				pm.attachPromotions(orderModel.promoLines);
				SelectPromotionProductRow row = new SelectPromotionProductRow(
						this.supervisorActivity, tableProductPromotion);
				row.setClickable(true);
				row.setTag(Integer.valueOf(index));
				row.bindRow(index, pm);
				// The row for currentItem's product is highlighted. onRowAction event 82 passes a
				// picked row's line to replaceProduct together with currentItem and closes this
				// dialog.
				if (currentItem.productCode.equals(pm.productCode)) {
					row.setSelectedBackground();
				}
				row.setListener(this);
				tableProductPromotion.addRow(row);
				index++;
			}
		} else {
			tableProductPromotion.showEmptyView();
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();

		}
	}

	// Unlike the other popups, this one builds a new dialog and table on every call after closing
	// any dialog still showing, so its rows always match selectedItems. Row edits arrive as action
	// 40, OK calls distributeQuantities, and close restores pendingQuantities.
	private void showChangeNumPromotionPopup() {
		if (changeNumDialog != null && changeNumDialog.isShowing()) {
			changeNumDialog.dismiss();
		}
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				this.supervisorActivity, R.style.DarkAlertDialog);
		LayoutInflater inflater = this.supervisorActivity.getLayoutInflater();
		View aView = inflater.inflate(
				R.layout.layout_change_num_product_promotion_view,
				null);
		tableChangeNumPromotion = (DMSTableView) aView
				.findViewById(R.id.tbProductPromotionList);
		tableChangeNumPromotion.setListener(this);
		tvChangeCode = (TextView) aView.findViewById(R.id.tvCTKMCode);
		tvChangeName = (TextView) aView.findViewById(R.id.tvCTKMName);
		btnCloseChangeNumPopup = (Button) aView
				.findViewById(R.id.btClosePopupPrograme);
		btnCloseChangeNumPopup.setOnClickListener(this);
		btnOkChangeNumPopup = (Button) aView
				.findViewById(R.id.btOKPopupProgrameChangeNum);
		btnOkChangeNumPopup.setOnClickListener(this);
		// The header row is a ChangePromotionNumRow with no data bound; data rows are numbered
		// from 1 and tagged with that number.
		ChangePromotionNumRow headerRow = new ChangePromotionNumRow(
				this.supervisorActivity, tableChangeNumPromotion);
		tableChangeNumPromotion.setHeader(headerRow);
		tableChangeNumPromotion.getPagingControl().setVisibility(View.GONE);
		alertBuilder.setView(aView);
		changeNumDialog = alertBuilder.create();
		Window window = changeNumDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(-2, DialogUtils.dpToPx(600));
		window.setGravity(Gravity.CENTER);
		if (tvChangeCode != null) {
			tvChangeCode.setText(currentItem.detail.programCode);
		}
		if (tvChangeName != null) {
			tvChangeName.setText(currentItem.detail.programName);
		}

		if (selectedItems.size() > 0) {
			int index = 1;
			for (OrderLine pm : selectedItems) {
				ChangePromotionNumRow row = new ChangePromotionNumRow(
						this.supervisorActivity, tableChangeNumPromotion);
				row.setClickable(true);
				row.setTag(Integer.valueOf(index));
				row.setListener((ItemClickListener) this);
				row.bindRow(index, pm);
				tableChangeNumPromotion.addRow(row);
				index++;
			}
		} else {
			tableChangeNumPromotion.showEmptyView();
		}
		// popupWindow is set only when the dialog is shown, so action 447 opens the in-app
		// keyboard inside this window.
		if (!changeNumDialog.isShowing()) {
			popupWindow = window;
			changeNumDialog.show();

		}
	}

	// Sends request 102 for the order priority list of a customer; the response fills
	// orderModel.limits and picks selectedPromotionId.
	private void sendPriorityRequest(String priorityCode, long customerId) {
		Bundle data = new Bundle();
		data.putString("cusID", String.valueOf(customerId));
		data.putString("priorityCode", priorityCode);
		sendRequest(data, 102, ActionNavigator.getInstance());
	}

	// Puts the products with a positive quantity back into their promotion list,
	// at the lowest position the given products held there
	private void moveSelectedProducts(ArrayList<OrderLine> items) {
		// Each of the four lookups falls back to a parent match. If more than one finds
		// currentItem, the later check wins: tier beats discount, discount beats pack, and pack
		// beats product.
		int productIndex = indexOfOrParent(currentItem, orderModel.productLines);
		int packIndex = indexOfOrParent(currentItem, orderModel.packLines);
		int discountIndex = indexOfOrParent(currentItem, orderModel.discountLines);
		int tierIndex = indexOfOrParent(currentItem, orderModel.tierLines);
		ArrayList keptItems = new ArrayList<>();
		for (OrderLine line : items) {
			if (line.detail.quantity > 0.0) {
				keptItems.add(line);
			}
		}
		// The group is removed from whichever list held currentItem, and only the lines with a
		// positive quantity are put back.
		ArrayList targetList = new ArrayList<>();
		if (productIndex >= 0) {
			targetList = orderModel.productLines;
		}
		if (packIndex >= 0) {
			targetList = orderModel.packLines.get(packIndex).subLines;
		}
		if (discountIndex >= 0) {
			targetList = orderModel.discountLines.get(discountIndex).subLines;
		}
		if (tierIndex >= 0) {
			targetList = orderModel.tierLines.get(tierIndex).subLines;
		}
		// With an empty target list nothing is moved, but the model is still refreshed.
		if (targetList.size() > 0) {
			int insertIndex = -1;
			for (OrderLine line : items) {
				int index = targetList.indexOf(line);
				// Keeps the lowest index the group held. Example: lines at 3 and 1 give 3 on the
				// first pass and then 1. Every removed line sits at or after that index, so the
				// index still points to the right slot after removeAll.
				if (index >= 0 && index < insertIndex || insertIndex == -1) {
					insertIndex = index;
				}
			}
			targetList.removeAll(items);
			targetList.addAll(insertIndex, keptItems);
		}
		refreshOrderData();
	}

	// Joins the distinct codes of promotion products whose price fields are not set
	private String getProductCodesText() {
		StringBuilder builder = new StringBuilder();
		// Returns an empty string whenever prices are hidden, so none of the no-price prompts
		// appear.
		if (allowLockDate) {
			HashMap map = new HashMap<>();
			ArrayList list = new ArrayList<>();
			for (OrderLine line : orderModel.productLines) {
				int programType = line.detail.programType;
				// Product lines of program types 1 to 5 are left out; only lines of other types,
				// plus every sub line of the pack, discount and tier lines, are checked.
				if (programType != 1 && programType != 2 && programType != 4
						&& programType != 3 && programType != 5) {
					list.add(line);
				}
			}
			for (OrderLine line : orderModel.packLines) {
				if (line.subLines.size() > 0) {
					list.addAll(line.subLines);
				}
			}
			for (OrderLine line : orderModel.discountLines) {
				if (line.subLines.size() > 0) {
					list.addAll(line.subLines);
				}
			}
			for (OrderLine line : orderModel.tierLines) {
				if (line.subLines.size() > 0) {
					list.addAll(line.subLines);
				}
			}
			for (OrderLine line : (ArrayList<OrderLine>) list) {
				OrderDetail detail = line.detail;
				// A product counts as priceless when it has a real id, its price is zero or
				// negative, and it has no price id. The map holds each code once.
				if (detail.productId > 0 && detail.price <= 0.0
						&& detail.priceId <= 0L
						&& !map.containsValue(line.productCode)) {
					String code = line.productCode;
					map.put(code, code);
				}
			}
			// HashMap order decides the order of the codes, not their order in the lists.
			Iterator iterator = map.values().iterator();
			while (iterator.hasNext()) {
				builder.append((String) iterator.next() + ", ");
			}
			// For codes A and B the builder holds "A, B, ", and the replace removes only the final
			// comma, giving "A, B " with a trailing space.
			if (builder.length() >= 2) {
				builder.replace(builder.length() - 2, builder.length() - 1, "");
			}
		}
		return builder.toString();
	}

	// Sends request 27 for an existing order, with the customer, shop, staff (pageCount) and
	// channel, and with price generation turned off. The response is handled together with 341 and
	// loads the order into the model.
	private void requestOrderPricing(String orderCode) {
		if (this.supervisorActivity != null) {
			this.supervisorActivity.showLoadingDialog(
					StringUtils.getResourceString(R.string.loading),
					true);
		}
		Bundle data = new Bundle();
		data.putString("order", orderCode);
		data.putLong("cusID",
				orderModel.headerTotals.customerId);
		data.putString("shopId", shopCode);
		data.putString("staffId", orderModel.pageCount + "");
		data.putBoolean("isNeedGenPrice", false);
		data.putInt("cusTypeID",
				orderModel.headerTotals.channelTypeId);
		sendRequest(data, 27,
				ActionNavigator.getInstance());
	}

	// Sends request 341, the same as requestOrderPricing but without the price flag and channel
	// type.
	private void requestOrderInfo(String orderCode) {
		if (this.supervisorActivity != null) {
			this.supervisorActivity.showLoadingDialog(
					StringUtils.getResourceString(R.string.loading),
					true);
		}
		Bundle data = new Bundle();
		data.putString("order", orderCode);
		data.putLong("cusID",
				orderModel.headerTotals.customerId);
		data.putString("shopId", shopCode);
		data.putString("staffId", orderModel.pageCount + "");
		sendRequest(data, 341,
				ActionNavigator.getInstance());
	}

	// Puts oldPromotionLine into the place that newPromotionLine now holds. onRowAction 82 passes
	// the picked row's line first and currentItem second, so the first argument enters the list.
	// Nothing happens when both lines are for the same product.
	private void replaceProduct(OrderLine oldPromotionLine, OrderLine newPromotionLine) {
		if (oldPromotionLine.detail.productId != newPromotionLine.detail.productId) {
			// Promotion type 0 lines sit directly in productLines; types 3, 6 and 9 sit as sub
			// lines of pack, discount and tier lines.
			if (oldPromotionLine.promotionType == 0) {
				int index = orderModel.productLines.indexOf(newPromotionLine);
				if (index >= 0) {
					if (newPromotionLine.promotion != null) {
						// The incoming line's quantity is its original quantity scaled by the
						// outgoing line's received ratio. For example, original 10, received 2 and
						// maximum 4 give 5.
						oldPromotionLine.detail.quantity = oldPromotionLine.detail.originalQuantity
								* newPromotionLine.promotion.quantityReceived
								/ newPromotionLine.promotion.quantityReceivedMax;
					} else {
						oldPromotionLine.detail.quantity = 1
								* oldPromotionLine.detail.originalQuantity;
					}
					orderModel.productLines.set(index, oldPromotionLine);
				}
			} else if (oldPromotionLine.promotionType == 3
					|| oldPromotionLine.promotionType == 6
					|| oldPromotionLine.promotionType == 9) {
				// The search stops after the first parent whose sub lines contain the outgoing
				// line.
				ArrayList<OrderLine> outParents = new ArrayList<OrderLine>();
				if (oldPromotionLine.promotionType == 3) {
					outParents = orderModel.packLines;
				} else if (oldPromotionLine.promotionType == 6) {
					outParents = orderModel.discountLines;
				} else if (oldPromotionLine.promotionType == 9) {
					outParents = orderModel.tierLines;
				}
				boolean isFound = false;
				for (OrderLine line : outParents) {
					int index = line.subLines.indexOf(newPromotionLine);
					if (index >= 0) {
						if (newPromotionLine.promotion != null) {
							oldPromotionLine.detail.quantity = oldPromotionLine.detail.originalQuantity
									* newPromotionLine.promotion.quantityReceived
									/ newPromotionLine.promotion.quantityReceivedMax;
						} else {
							oldPromotionLine.detail.quantity = 1
									* oldPromotionLine.detail.originalQuantity;
						}
						line.subLines.set(index, oldPromotionLine);
						isFound = true;
					}
					if (isFound) {
						break;
					}
				}
			}
			// Promotion quantities are reset and every table is rebuilt after the swap, and then
			// any unused accumulation is reported.
			orderModel.resetPromoQuantities();
			refreshOrderData();
			showAccumulationRemain();
		}
	}

	// Returns null for positions outside the list, such as -1 from a spinner with nothing
	// selected, so callers must check for null.
	private DocumentType getProductTypeAt(int spinnerIndex) {
		return spinnerIndex >= 0 && spinnerIndex < orderModel.limits.size() ?
				orderModel.limits.get(spinnerIndex) : null;
	}

	// Opens the customer screen with request 38 for the current customer. An existing
	// CustomerListFragment is first told to skip its next selection.
	private void showCustomerDialog() {
		if (orderModel.hasVat) {
			DialogUtils.hideKeyboard(supervisorActivity);
		}
		FragmentManager fm = this.supervisorActivity.getFragmentManager();
		CustomerListFragment customerFragment = (CustomerListFragment) fm
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		if (customerFragment != null) {
			customerFragment.skipNextSelection = true;
		}
		DialogUtils.hideKeyboard(this.supervisorActivity);
		ThreadState state = new ThreadState();
		state.listener = this;
		Bundle data = new Bundle();
		data.putString("cusID",
				orderModel.headerTotals.getCustomerIdAsString());
		state.data = data;
		state.requestCode = 38;
		ActionNavigator.getInstance().navigate(state);
	}

	// Opens the product picker with request 35, passing the current order lines so they can be
	// excluded. autoPromo is cleared so the next onResume rebuilds the tables and views with the
	// new products.
	private void requestProductsNotIn() {
		Bundle data = new Bundle();
		data.putSerializable("listProductNotIn", orderModel.orderLines);
		data.putString("cusID",
				orderModel.headerTotals.getCustomerIdAsString());
		data.putInt("cusTypeID", orderModel.headerTotals.channelTypeId);
		data.putString("ORDER_TYPE", orderModel.orderInfo.orderType);
		ThreadState threadState = new ThreadState();
		threadState.listener = this;
		threadState.data = data;
		threadState.requestCode = 35;
		SaleActionHandler.getInstance().navigate(threadState);
		orderModel.autoPromo = false;
	}

	// Builds the delivery date from the selected priority and checks it. For priority code "A" the
	// delivery date is the create time. For any other code it is built from the day and time
	// texts. Only code "C" is validated, and a parse failure is logged and treated as valid.
	private boolean validateDateRange() {
		String priorityCode = "";
		int i = 0, size = orderModel.limits.size();
		for (; i < size; i++) {
			DocumentType type = orderModel.limits.get(i);
			if (type.getId() == orderModel.orderInfo.priority) {
				priorityCode = type.getCode();
				break;
			}
		}
		// Example: priority code "A" sets the delivery date to the create time and then refreshes
		// the day and time texts from it.
		if ("A".equals(priorityCode)) {
			orderModel.orderInfo.deliveryDate = orderModel.orderInfo.createDate;
			parseDeliveryDate();
		} else {
			orderModel.orderInfo.deliveryDate = DateUtils.buildDateTime(orderModel.currencyCode,
					orderModel.vatCode);
		}
		boolean isValid = true;
		if ("C".equals(priorityCode)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date createDate = dateFormat.parse(orderModel.orderInfo.createDate);
				Date deliveryDate = dateFormat.parse(orderModel.orderInfo.deliveryDate);
				// A delivery time earlier than the create time fails; an equal or later time
				// passes.
				if (deliveryDate.compareTo(createDate) == -1) {
					isValid = false;
				}
			} catch (ParseException e) {
				DebugLog.warn("", CrashHandler.getStackTraceText(e));
			}
		}
		return isValid;
	}

    /**
     * Returns the index of the first order line with an invalid real order, or -1.
     */
    private int findInvalidRealOrderIndex() {
        int totalLines = orderModel.orderLines.size();

        // Stops at the first bad line and shows one message for it. saveAndSend asks for
        // promotions only when -1 comes back.
        for (int i = 0; i < totalLines; i++) {
            OrderLine orderLine = orderModel.orderLines.get(i);
            if (!StringUtils.isNullOrEmpty(orderLine.realOrder)
                    && !StringUtils.isBlank(orderLine.realOrder.trim())) {
                supervisorActivity.showMessageDialog(StringUtils
                        .getString(R.string.ERROR_INVALID_REAL_ORDER));
                return i;
            } else if (orderLine.detail.quantity == 0) {
                // Here realOrder is null, empty or blank, because the first condition failed.
                if (StringUtils.isBlank(orderLine.realOrder)) {
                    supervisorActivity.showMessageDialog(StringUtils
                            .getString(R.string.ERROR_INVALID_REAL_ORDER_EMPTY));
                } else {
                    supervisorActivity.showMessageDialog(StringUtils
                            .getString(R.string.ERROR_INVALID_REAL_ORDER_0));
                }
                return i;
            }
        }

        return -1;
    }
    private void saveAndCheckVisit(String tag) {
        int visitStatus;
        // Example: onCreate set isVisitPlan to 0 because the "isOr" argument was not 0, so
        // visitStatus becomes 1 and the dialogs are simply closed.
        if (orderModel.orderInfo.isVisitPlan == 0) {
            visitStatus = 1;
        } else {
            visitStatus = 0;
        }

        ActionLog actionLog = GlobalInfo.getInstance().getProfile()
                .getActionLog();
        // Records action "4" for this order and customer, with the visit status and the customer's
        // position, before the menu is refreshed.
        supervisorActivity.saveActionLog(orderModel.taxCode, "4",
                String.valueOf(orderModel.orderInfo.poCustomerId),
                orderModel.headerTotals.customerId, String.valueOf(visitStatus),
                actionLog.customer.lat,
                actionLog.customer.lng, actionLog.routingId);
        supervisorActivity.refreshMenu();
        supervisorActivity.hideCloseButton();
        // With visitStatus 0 and an open visit of object type "0" or "5", the user is asked about
        // ending the visit; with no such visit the customer screen opens.
        if (visitStatus == 1) {
            closeOrderDialogs();
        } else if (("0".equals(actionLog.objectType)
                || "5".equals(actionLog.objectType))
                && StringUtils.isBlank(actionLog.endTime)) {
            // With high-accuracy GPS the dialog shows how long the visit lasted and offers choices
            // 11 and 12; otherwise a one-button notice is shown.
            boolean showVisitGps = GlobalBaseActivity.isHighAccuracyGpsEnabled(actionLog.customer
                    .getCustomerIdAsString());
            if (showVisitGps == true) {
                String endTime = DateUtils.getCustomerVisitTime(actionLog.customer);
                SpannableTextBuilder builder = new SpannableTextBuilder();
                builder.append(StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), R.color.BLACK, 0);
                if (!StringUtils.isBlank(actionLog.customer.customerCode)) {
                    builder.append(" " + actionLog.customer.customerCode, R.color.BLACK, 1);
                }
                builder.append(" - ", ColorUtils.getColor(R.color.BLACK), 1);
                if (!StringUtils.isBlank(actionLog.customer.customerName)) {
                    builder.append(actionLog.customer.customerName,
                            ColorUtils.getColor(R.color.BLACK), 1);
                }
                builder.append(" " + StringUtils.getString(R.string.TEXT_IN) + " ", ColorUtils.getColor(R.color.BLACK), 0);
                builder.append(DateUtils.formatElapsed(actionLog.startTime, endTime), ColorUtils.getColor(R.color.BLACK), 1);
                builder.append(StringUtils.getString(R.string.TEXT_ASK_END_VISIT_CUSTOMER),
                        ColorUtils.getColor(R.color.BLACK), 0);
                DialogUtils.showChoiceDialogWithFlags(this, supervisorActivity, builder.build(),
                        StringUtils.getString(R.string.TEXT_AGREE), 11, StringUtils.getString(R.string.TEXT_CANCEL),
                        12, null, false, false);
            } else {
                SpannableTextBuilder builder = new SpannableTextBuilder();
                builder.append(StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_1), ColorUtils.getColor(R.color.BLACK), 0);
                if (!StringUtils.isBlank(actionLog.customer.customerCode)) {
                    builder.append(" " + actionLog.customer.customerCode, ColorUtils.getColor(R.color.BLACK), 1);
                }
                builder.append(" - ", ColorUtils.getColor(R.color.BLACK), 1);
                if (!StringUtils.isBlank(actionLog.customer.customerName)) {
                    builder.append(actionLog.customer.customerName, ColorUtils.getColor(R.color.BLACK), 1);
                }
                builder.append(". " + StringUtils.getString(R.string.TEXT_VISITING_NOT_COMPLETED_2),
                        ColorUtils.getColor(R.color.BLACK), 0);
                DialogUtils.showSingleButtonDialog(supervisorActivity, builder.build(),
                        StringUtils.getString(R.string.TEXT_BUTTON_AGREE), null, false);
            }
        } else {
            showCustomerDialog();
        }
    }

    // Ends the order flow. An open visit with isOr 1 gets a pending request first. hasVat orders
    // notify RemainProductFragment with 141 and return home. Other orders return home only when
    // they were changed (isCancelled).
    private void finishOrderFlow() {
        ActionLog actionLog = GlobalInfo.getInstance().getProfile()
                .getActionLog();
        if (actionLog != null && actionLog.isOr == 1
                && StringUtils.isBlank(actionLog.endTime)) {
            supervisorActivity.setPendingRequest(
                    actionLog.objectType,
                    "0",
                    null, this);
        }
        if (orderModel.hasVat) {
            RemainProductFragment fragment = (RemainProductFragment) findFragment(DialogUtils
                    .getTagName(RemainProductFragment.class));
            if (fragment != null) {
                fragment.onBroadcastReceived(141, null);
            }
            DialogUtils.returnToHome(supervisorActivity);
        } else if (orderModel.isCancelled) {
            DialogUtils.returnToHome(supervisorActivity);
        }
    }
    // Decides whether leaving must be confirmed, and returns true when a dialog was shown.
    // isItemEnabled and getVisibilityMode call it. Agree on the flag-1 dialog leads to action 22
    // and setRequestCode(flag), which saves. Deny leads to action 43, which finishes when flag is
    // -1 and goes back otherwise.
    private boolean confirmExitOrder(int flag) {
        boolean confirm = true;
        switch (computeSelectionFlag()) {
            case 1:
                SpannableTextBuilder builder = new SpannableTextBuilder();
                builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), R.color.BLACK, 0);
                builder.appendText("\n");
                builder.appendSized(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
                        ColorUtils.getColor(R.color.RED), 1, 20);
                DialogUtils.showChoiceDialog(this, supervisorActivity, builder.build(),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        22, StringUtils.getString(R.string.TEXT_DENY), 43, flag);
                break;

            // The visited-customer prompt only appears for an exit (flag -1) while
            // SaleOrderFragment's tag is the current tag; otherwise leaving is allowed.
            case 2:
                if (flag == -1
                        && DialogUtils.getTagName(SaleOrderFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
                    DialogUtils.showChoiceDialog(this, supervisorActivity,
                            StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
                            StringUtils.getString(R.string.TEXT_AGREE), 21,
                            StringUtils.getString(R.string.TEXT_CANCEL), 19, null);
                    break;
                }
                confirm = false;
                break;

            // Nothing to confirm; an open visit with isOr 1 still gets its pending request before
            // leaving.
            case 0:
                ActionLog actionLog = GlobalInfo.getInstance().getProfile()
                        .getActionLog();
                if (actionLog != null && actionLog.isOr == 1
                        && StringUtils.isBlank(actionLog.endTime)) {
                    supervisorActivity.setPendingRequest(
                            actionLog.objectType,
                            "0",
                            null, this);
                }
                confirm = false;
                break;

            default:
                confirm = false;
                break;
        }

        return confirm;
    }
    // Uses the first limit coded "A". It stores that limit's getPriority value, while
    // selectPriority and the spinner match priorities by getId.
    private void initDeliveryDate() {
        for (int i = 0, limitCount = orderModel.limits.size(); i < limitCount; i++) {
            DocumentType limit = orderModel.limits.get(i);
            if ("A".equals(limit.getCode())) {
                orderModel.orderInfo.priority = limit.getPriority();
                break;
            }
        }
        // The delivery date becomes the create time, so this must run after createDate is set.
        orderModel.orderInfo.deliveryDate = orderModel.orderInfo.createDate;
    }
    // Fills a new order's header from the logged-in staff and the current time. "IN" or "SO"
    // follows orderType, approved and status start at 0, and the save buttons start off until
    // promotions are calculated.
    private void initOrderData() {
        orderModel.orderInfo.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName();
		orderModel.orderInfo.approved = 0;
		if (orderType == 0) {
			orderModel.orderInfo.orderType = "IN";
		} else {
			orderModel.orderInfo.orderType = "SO";
		}
		orderModel.orderInfo.orderSource = 2;
		// The shop id is stored as an int parsed from the profile text, so that text must be
		// numeric.
		orderModel.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		orderModel.orderInfo.shopCode = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopCode();
		orderModel.orderInfo.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		// pageCount holds the staff id, and the pricing and info requests send it as "staffId".
		orderModel.pageCount = orderModel.orderInfo.staffId;
		orderModel.orderInfo.orderDate = DateUtils.getNowDateTime();
		orderModel.orderInfo.createDate = orderModel.orderInfo.orderDate;
		// The account date is the date part of the create time, converted from "yyyy-MM-dd
		// HH:mm:ss" to "yyyy-MM-dd".
		orderModel.orderInfo.accountDate = DateUtils.convertDate(
				orderModel.orderInfo.createDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		orderModel.orderInfo.deliveryDate = orderModel.orderInfo.orderDate;
		orderModel.orderInfo.status = 0;
		setButtonsEnabled(false);
	}

    // Calculates the order total as amount minus discount minus getTotalAmount, then writes three
    // money lines: the total, the amount and the discount.
    private void updateTotalAmounts() {
        orderModel.orderInfo.setTotal(orderModel.orderInfo.getRoundedAmount() -
                orderModel.orderInfo.getRoundedDiscount() - orderModel.getTotalAmount());
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_PLUS_VAT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedTotal()),
                ColorUtils.getColor(R.color.RED), 1);
        // Each text goes to two views, the normal label and the van-sale label, and the access
        // setup in bindViews decides which one is visible.
        StringUtils.setSpannableText(totalAmount, builder.build());
        StringUtils.setSpannableText(lockDateLabel, builder.build());
        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_AMOUNT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedAmount()),
                ColorUtils.getColor(R.color.RED), 1);
        StringUtils.setSpannableText(totalAmountNoVat, builder.build());
        StringUtils.setSpannableText(totalNoVatVansalesText, builder.build());
        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_DISCOUNT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedDiscount()),
                ColorUtils.getColor(R.color.RED), 1);
        StringUtils.setSpannableText(labelView, builder.build());
        StringUtils.setSpannableText(discountVansalesText, builder.build());
    }

	// Finds every view, applies the access codes through ViewAccessController, and attaches the
	// click listeners. It then sets the starting order type layout: "IN" (orderType 0) shows the
	// order section and checks the confirm box, while other types hide it.
	private void bindViews(View rootView) {
		headerOrderInfo = (HeaderOrderInfo) rootView.findViewById(R.id.headerOrderInfo);
		// The header's skip button is always hidden on this screen.
		headerOrderInfo.findViewById(R.id.btnSkip).setVisibility(View.GONE);

		addBillButton = (Button) ViewAccessController
				.getInstance()
				.setupView(
						rootView,
						R.id.btAddBill,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THEMHANG);
		ViewAccessController.getInstance().bindClickListener(addBillButton, this);
		btnAddPromotion = (Button) ViewAccessController
				.getInstance()
				.setupView(
						rootView,
						R.id.btnCalPromotion,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TINHKHUYENMAI);
		ViewAccessController.getInstance().bindClickListener(btnAddPromotion, this);
		productListTitle = (TextView) rootView.findViewById(R.id.tvTextTitleListProduct);
		productTable = (DMSTableView) rootView.findViewById(R.id.tbProducts);
		promotionProductTitle = (TextView) rootView.findViewById(R.id.tvTextPromotionProduct);
		layoutPromotionItems = (LinearLayout) rootView.findViewById(R.id.llPromotionProducts);
		promotionProductsHeaderTable = (DMSTableView) rootView.findViewById(R.id.headerPromotionProducts);
		promotionProductsHeaderTable.setShowEmptyMessage(false);
		promotionProductsTable = (DMSTableView) rootView.findViewById(R.id.tbPromotionProducts);
		promotionProductsTable.setShowEmptyMessage(false);
		totalAmount = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvTotalAmount, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);
		totalAmountNoVat = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvTotalAmountNoVAT, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);
		labelView = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvTotalCKMH, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN);
		btnConfirm = (Button) ViewAccessController
				.getInstance()
				.setupView(
						rootView,
						R.id.btSaveAndSend,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_LUUVACHUYEN);
		ViewAccessController.getInstance().bindClickListener(btnConfirm, this);
		ViewAccessController.getInstance().setupView(rootView, R.id.tvTpriority,
				AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_MUCDOKHAN);
		prioritySpinner = (Spinner) ViewAccessController.getInstance().setupView(rootView,
				R.id.spinnerPriority, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_MUCDOKHAN);
		ViewAccessController.getInstance().bindSpinnerSelection(prioritySpinner, this);
		deliveryTimeLabel = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvTextTime, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		customerLabel = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvDeliveryDate, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		ViewAccessController.getInstance().bindClickListener(customerLabel, this);
		addressLabel = (TextView) ViewAccessController.getInstance().setupView(rootView,
				R.id.tvDeliveryTime, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_THOIGIANGIAOHANG);
		ViewAccessController.getInstance().bindClickListener(addressLabel, this);
		// deliveryDateText and customerLabel are the same TextView, as are deliveryTimeText and
		// addressLabel, so writing through either name changes one view.
		deliveryDateText = customerLabel;
		deliveryTimeText = addressLabel;
		lockDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
				R.id.tvTotalAmountVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
		totalNoVatVansalesText = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
				R.id.tvTotalAmountNoVatVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
		discountVansalesText = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
				R.id.tvCKMHVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
		btnCancel = (Button) ViewAccessController
				.getInstance()
				.setupGoneView(
						rootView,
						R.id.btSave,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_LUU);
		ViewAccessController.getInstance().bindClickListener(btnCancel, this);
		cbOrderConfirm = (CheckBox) ViewAccessController
				.getInstance()
				.setupView(
						rootView,
						R.id.cbOrder,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_DATHANG);
		ViewAccessController.getInstance().bindClickListener(cbOrderConfirm, this);
		autoCheckBox = (CheckBox) ViewAccessController
				.getInstance()
				.setupView(
						rootView,
						R.id.cbKeyShop,
						AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_KEYSHOP);
		ViewAccessController.getInstance().bindClickListener(autoCheckBox, this);
		autoCheckBox.setChecked(orderModel.recalculated);
		// The key-shop checkbox shows only when response 504 has granted the right; that response
		// may change it later.
		autoCheckBox.setVisibility(hasCustomerRight ? View.VISIBLE : View.GONE);
		layoutOrderSection = (LinearLayout) rootView.findViewById(R.id.llOrderPresale);

		// Without price permission, all six money labels are hidden.
		if (!allowLockDate) {
			totalAmount.setVisibility(View.GONE);
			totalAmountNoVat.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
			lockDateLabel.setVisibility(View.GONE);
			totalNoVatVansalesText.setVisibility(View.GONE);
			discountVansalesText.setVisibility(View.GONE);
		}

		// When autoPromo is already set, which onResume does after its first refresh, a rebuilt
		// view starts as orderType 0.
		if (orderModel.autoPromo) {
            orderType = 0;
        }
		// For "IN" the van-sale totals and btnCancel get access override 1; for other types they
		// get override 2.
		if (orderType == 0) {
			ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
			ViewAccessController.getInstance().applyAccessOverride(totalNoVatVansalesText, 1);
			ViewAccessController.getInstance().applyAccessOverride(discountVansalesText, 1);
			ViewAccessController.getInstance().applyAccessOverride(btnCancel, 1);
			layoutOrderSection.setVisibility(View.VISIBLE);
			cbOrderConfirm.setChecked(true);

			if (orderModel.lineKind != 0
					&& orderModel.orderInfo.approved != -1) {
				ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 3);
			}
		} else {
			if (allowLockDate) {
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 2);
				ViewAccessController.getInstance().applyAccessOverride(totalNoVatVansalesText, 2);
				ViewAccessController.getInstance().applyAccessOverride(discountVansalesText, 2);
			}

			ViewAccessController.getInstance().applyAccessOverride(btnCancel, 2);

			layoutOrderSection.setVisibility(View.GONE);
		}
		layoutDetailTop = (LinearLayout) rootView.findViewById(R.id.llPromotionOrder);
		promotionOrderTable = (DMSTableView) rootView.findViewById(R.id.tbListPromotionOrder);
		promotionOrderTable.setShowEmptyMessage(false);
		layoutPromotionDetail = (LinearLayout) rootView.findViewById(R.id.llPromotionAccumulation);
		promotionAccumulationTable = (DMSTableView) rootView.findViewById(R.id.tbListPromotionAccumulation);
		promotionAccumulationTable.setShowEmptyMessage(false);
		layoutDetailBottom = (LinearLayout) rootView.findViewById(R.id.llPromotionNewOpen);
		promotionNewOpenTable = (DMSTableView) rootView.findViewById(R.id.tbListPromotionNewOpen);
		promotionNewOpenTable.setShowEmptyMessage(false);
		layoutOnTopBottom = (LinearLayout) rootView.findViewById(R.id.llPromotionKeyShop);
		// layoutOnTop and layoutOnTopBottom name the same key-shop layout, which fillDetailTables
		// and allocateDiscounts show and hide.
		layoutOnTop = layoutOnTopBottom;
		promotionKeyShopTable = (DMSTableView) rootView.findViewById(R.id.tbListPromotionKeyShop);
		promotionKeyShopTable.setShowEmptyMessage(false);
		keyShopPromotionText = (TextView) rootView.findViewById(R.id.tvKeyShopPromotion);
	}

	// Full refresh: the model recalculates its lines and group totals, and then the product table,
	// the promotion tables and the totals are redrawn in that order. displayOrderProducts comes
	// first because fillDetailTables and updateTotalAmounts read the totals it sets.
	private void refreshOrderData() {
		orderModel.recalcLines();
		orderModel.buildGroupTotals();
		orderModel.isAllocationComplete();
		// Limits are distributed only for new "SO" orders (orderType 1, line kind 0).
		if (orderType == 1 && orderModel.lineKind == 0) {
			orderModel.distributeLimits();
		}
		displayOrderProducts();
		fillDetailTables();
		updateTotalAmounts();
	}

	private void addPromotionRow(DMSTableView detailTable, OrderLine orderLine,
			int rowIndex) {
		int promoType = orderLine.promoType;
		// only promotion types 10 and 11 get a row
		if (promoType == 11 || promoType == 10) {
			if (StringUtils.isBlank(orderLine.priceText)) {
				orderLine.priceText = DialogUtils.formatPrice(
						orderLine.priceValue, orderLine.unitValue);
			}
			if (StringUtils.isBlank(orderLine.discountText)) {
				orderLine.discountText = DialogUtils.formatPrice(
						orderLine.discountValue, orderLine.unitValue);
			}
			OrderPromotionRow promotionRow = new OrderPromotionRow(supervisorActivity, allowLockDate, this);
			orderLine.rowIndex = rowIndex;

			// maxAmount adds up quantities and vatAmount adds up amounts rounded to three
			// decimals. For example, vatAmount 1.5 and an amount of 2.25 give 3.750.
			orderModel.maxAmount += orderLine.detail.quantity;
			orderModel.vatAmount = (new BigDecimal(
					StringUtils.formatNumber("#.###", Double.valueOf(orderModel.vatAmount)))
					.add(new BigDecimal(orderLine.detail.amount)))
					.setScale(3, RoundingMode.HALF_UP).doubleValue();
			orderLine.orderType = orderModel.orderInfo.orderType;
			orderLine.attachPromotions(orderModel.promoLines);
			promotionRow.bind(orderLine, canEdit);

			detailTable.addRow(promotionRow);
		}
	}


    // Adds key-shop rows for a free line. Line types 1, 2, 4, 5, 7 and 8 get a header row, and
    // types 2, 5 and 8 then get one row per sub line. For "SO" orders that can still be edited,
    // each sub line's stock is checked against the shared per-product line to set its status.
    private void addKeyShopPromotionRow(DMSTableView tbl, OrderLine item, int idx) {
        int lineType = item.lineType;
        if (lineType == 1
                || lineType == 2
                || lineType == 4
                || lineType == 5
                || lineType == 7
                || lineType == 8) {
            if (StringUtils.isEmpty(item.priceText)) {
                item.priceText = DialogUtils.formatQuantity(item.quantityLimit, item.decimals);
            }
            if (StringUtils.isEmpty(item.discountText)) {
                item.discountText = DialogUtils.formatQuantity(item.maxLimit, item.decimals);
            }

            OrderLineRow row = new OrderLineRow(
                    supervisorActivity, allowLockDate);
            row.setActionListener(this);

            item.groupIndex = idx;
            // maxAmount adds up amounts here, while addPromotionRow and recalculateItem add up
            // quantities into it.
            this.orderModel.maxAmount += item.detail.amount;
            // The header row's total is added with three-decimal rounding, while sub line totals
            // below are added as plain doubles.
            BigDecimal runningTotal = new BigDecimal(StringUtils.formatDecimal("#.###", this.orderModel.totalDetail));
            BigDecimal roundedTotal = runningTotal.add(new BigDecimal(item.detail.total));
            roundedTotal = roundedTotal.setScale(3, RoundingMode.HALF_UP);
            this.orderModel.totalDetail = roundedTotal.doubleValue();

			item.orderType = this.orderModel.orderInfo.orderType;
			item.attachPromotions(this.orderModel.promoLines);

			// a debit pack line whose sub line is out of stock gets status 2
			boolean hasError = false;
			int countSubLine = item.subLines.size();
			for (int j = 0; j < countSubLine; j++) {
				OrderLine subItem = item.subLines.get(j);
				int lineKind = this.orderModel.lineKind;
				// The check applies only to "SO" orders that can still be edited (line kind 0 or
				// 3, or approved -1).
				if ((lineKind == 0 || lineKind == 3 || this.orderModel.orderInfo.approved == -1) && orderType == 1) {
					long stock = subItem.quantityLimit;
					if (stock <= 0 || subItem.linkedLine.detail.amount > stock) {
						if ((item.lineType == 2 || item.lineType == 8) && item.debitLine) {
							item.status = 2;
							hasError = true;
						}
					}
				}
			}
			// A debit line with no shortage goes back to its default status, but only when its
			// promotion's staffId equals its shopId.
			if (!hasError && item.debitLine) {
				SaleOrderPromotion promotion = item.promotion;
				if (promotion != null && promotion.staffId == promotion.shopId) {
					item.status = item.defaultStatus;
				}
			}

			row.bindWithOptions(item, canEdit);
			int lineKind = this.orderModel.lineKind;
			if (lineKind != 0 && lineKind != 3 && this.orderModel.orderInfo.approved != -1) {
				row.totalEdit.setEnabled(false);
			}
			tbl.addRow(row);
		}
        // lineType is read again because the header branch above does not change it; this second
        // branch is for the sub lines.
        lineType = item.lineType;
        if (lineType == 2 || lineType == 5 || lineType == 8) {
            // each sub line of the pack gets its own row
            int countSubLine = item.subLines.size();
            // Each sub line records its group and its position so its row can report edits back to
            // the right place.
            for (int j = 0; j < countSubLine; j++) {
                OrderLine subItem = item.subLines.get(j);
                if (StringUtils.isEmpty(subItem.priceText)) {
                    subItem.priceText = DialogUtils.formatQuantity(subItem.quantityLimit, subItem.decimals);
                }
				if (StringUtils.isEmpty(subItem.discountText)) {
					subItem.discountText = DialogUtils.formatQuantity(subItem.maxLimit, subItem.decimals);
				}

                OrderLineRow row = new OrderLineRow(
                        supervisorActivity, allowLockDate);
                row.setActionListener(this);

                subItem.groupIndex = idx;
                subItem.indexInList = j;
                this.orderModel.maxAmount += subItem.detail.amount;
                this.orderModel.totalDetail += subItem.detail.total;
				SaleOrder orderInfo = this.orderModel.orderInfo;
				subItem.orderType = orderInfo.orderType;
				int lineKind = this.orderModel.lineKind;
				// Example: stock 5 and a linked amount of 6 is a shortage, giving status 2 for a
				// debit sub line and 1 for any other.
				if ((lineKind == 0 || lineKind == 3 || orderInfo.approved == -1) && orderType == 1) {
					long stock = subItem.quantityLimit;
					if (stock > 0 && !(subItem.linkedLine.detail.amount > stock)) {
						if (subItem.debitLine) {
							SaleOrderPromotion promotion = subItem.promotion;
							if (promotion != null && promotion.staffId == promotion.shopId) {
								subItem.status = subItem.defaultStatus;
							}
						}
					} else if (subItem.debitLine) {
						subItem.status = 2;
					} else {
						subItem.status = 1;
					}
				}

				// Type 6 sub lines always end with status 0, whatever the stock check set.
				if (subItem.lineType == 6) {
					subItem.status = 0;
				}
				subItem.attachPromotions(this.orderModel.promoLines);
                row.bindWithOptions(subItem, canEdit);
                lineKind = this.orderModel.lineKind;
                if (lineKind != 0 && lineKind != 3 && this.orderModel.orderInfo.approved != -1) {
                    row.totalEdit.setEnabled(false);
                }
				tbl.addRow(row);
			}
		}
    }

    // onCreate reads these arguments. "cusID" must be a numeric string because it is parsed with
    // Long.parseLong, and "state" defaults to 1.
    public static OrderPromotionFragment newInstance(Bundle data) {
        OrderPromotionFragment f = new OrderPromotionFragment();

        f.setArguments(data);
        return f;
    }

    // Starts a promotion calculation. The btnAddPromotion click, the confirm checkbox and the
    // key-shop checkbox call it. The promotion lists are cleared and the model is marked dirty,
    // then request 79 goes out if there is a valid line. isNewOrder is always reset to true before
    // returning.
    private void saveAndSend() {
        DialogUtils.hideKeyboard(supervisorActivity);
        this.btnCancel.setText(StringUtils.getString(R.string.TEXT_SAVE_SEND));
        // The promotion lists are cleared here so that response 79 fills them fresh instead of
        // adding to stale lines.
        clearOrderLists();
        this.orderModel.dirty = true;

        // With no order lines, only the promotion product lines of a non-zero program type can
        // carry the order; type 0 lines are removed first.
        if (this.orderModel.orderLines.size() == 0) {
            ArrayList<OrderLine> orderLines = new ArrayList<>();
            for (OrderLine line : this.orderModel.productLines) {
                if (line.detail.programType == 0) {
                    orderLines.add(line);
                }
            }

            this.orderModel.productLines.removeAll(orderLines);

            // If nothing is left, the error is shown only for a plain recalculation. A
            // checkbox-triggered call clears isNewOrder first, so it stays silent.
            if (this.orderModel.productLines.size() == 0) {
                //khong co dong nao hop le
                if (isNewOrder) {
                    supervisorActivity
                            .showMessageDialog(StringUtils.getString(R.string.ERROR_CHOOSE_PRODUCT));
                }
            } else {
                refreshViews();
                calculatePromotion();
                setButtonsEnabled(true);
            }
        } else {
            // With order lines present, the calculation runs only when findInvalidRealOrderIndex
            // finds no bad line; that method has already shown the error.
            int productCount = findInvalidRealOrderIndex();
            if (productCount == -1) {
                refreshViews();
                calculatePromotion();
            }
        }
        isNewOrder = true;
    }

    /**
     * lay thong tin tren view, cap nhat lai cho model, validate du lieu
     * sau do confirm luu don hang
     */
    private void validateAndConfirmSave() {
		// Runs the checks in a fixed order. Each check runs only while the earlier ones passed, so
		// only the first failure shows a message. When all pass, a confirm dialog with codes 6 and
		// 7 appears, and 6 leads to action 6, which saves.
		boolean isValid = true;
		if (this.orderModel.orderLines.size() == 0) {
			// no product chosen, or a product line with status 0
			boolean isEmptyProduct;
			if (this.orderModel.productLines.size() == 0) {
				isEmptyProduct = true;
			} else {
				isEmptyProduct = false;
				for (OrderLine line : this.orderModel.productLines) {
					if (line.detail.programType == 0) {
						isEmptyProduct = true;
						break;
					}
				}
			}
			if (isEmptyProduct) {
				isValid = false;
				this.supervisorActivity
						.showMessageDialog(StringUtils.getString(R.string.ERROR_CHOOSE_PRODUCT));
			}
		}
		// A negative rounded total blocks saving, with the message chosen by whether prices are
		// shown.
		if (isValid) {
			//Kiem tra neu tong tien < 0 khong xuat hoa don
			if (this.orderModel.orderInfo.getRoundedTotal() < 0) {
				isValid = false;
				if (allowLockDate) {
					this.supervisorActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_SHOW_PRICE));
				} else {
					this.supervisorActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_VALIDATE_TOTAL_ORDER_NOT_SHOW_PRICE));
				}
			}
		}
		if (isValid) {
			if (allowLockDate) {
				isValid = true;
				boolean isPriorGap = true;
				String productItemCodes = "";
				//kiem tra tat ca cac san pham trong datasource
				for (OrderLine product : this.orderModel.orderLines) {
					// a unit that is ordered but has no price
					if ((product.detail.quantityRetail > 0 && product.detail.retailPriceMissing) || (product.detail.quantityPackage > 0 && product.detail.packagePriceMissing)) {
						// A line fails when it has retail units without a retail price or package
						// units without a package price; updateItemValue sets these flags when a
						// price of -1 is entered.
						isValid = false;
						if (isPriorGap) {
							isPriorGap = false;
						} else {
							productItemCodes += ", ";
						}
						productItemCodes += product.itemId + " - " + product.itemName;
					}
				}
				// The message lists every failing line as "itemId - itemName", separated by
				// commas.
				if (!isValid) {
					supervisorActivity.showMessageDialog(StringUtils.formatString(R.string.TEXT_VALIDATE_PRICE_ORDER, productItemCodes));
				}
			}
		}

		if (isValid) {
			// Only "IN" orders check the delivery date, and validateDateRange also writes the
			// final delivery date into orderInfo.
			if (orderType == 0 && !validateDateRange()) {
				if (this.supervisorActivity != null) {
					this.supervisorActivity.showMessageDialog(StringUtils
							.getString(R.string.TEXT_VALIDATE_DELIVERY_DATE));
				}
				isValid = false;
			}
		}
		if(isValid) {
			String confirmMessage = null;
			// Debt checks apply only to "SO" orders of customers with sequence 1 once debit data
			// has loaded. parentCustomerId is compared as the debt ceiling, and -1 means no
			// ceiling.
			if (orderType == 1) {
				Customer customer = this.orderModel.headerTotals;
				// If customerType is not a number, the error is logged and customerLevel stays 0.
				if (customer.sequence == 1 && customerInfo != null) {
					int customerLevel = 0;
					try {
						customerLevel = Integer
								.parseInt(customer.customerType);
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
					}
					// Example: debt 800 plus order 300 is 1100, above a ceiling of 1000. If the
					// debit level is also above the customer level, the combined message is shown
					// with xxx and yyy replaced; otherwise only the matching single message is
					// shown.
					if (this.orderModel.headerTotals.parentCustomerId != -1
							&& customerInfo.totalDebit + this.orderModel.orderInfo.getRoundedTotal() > this.orderModel.headerTotals.parentCustomerId
							&& !StringUtils.isEmpty(this.orderModel.headerTotals.customerType)
							&& customerInfo.level > customerLevel) {
						confirmMessage = StringUtils
								.getString(R.string.TEXT_MAX_DEBIT_AMOUNT_DATE_CONFIRM)
								.replace(
										"xxx",
										StringUtils
												.formatAmount(this.orderModel.headerTotals.parentCustomerId))
								.replace("yyy",
										"" + this.orderModel.headerTotals.customerType);

					} else if (this.orderModel.headerTotals.parentCustomerId != -1
							&& customerInfo.totalDebit + this.orderModel.orderInfo.getRoundedTotal() > this.orderModel.headerTotals.parentCustomerId) {
						confirmMessage = StringUtils
								.getFormattedString(
										R.string.TEXT_MAX_DEBIT_AMOUNT_CONFIRM,
										StringUtils
												.formatAmount(this.orderModel.headerTotals.parentCustomerId));
					} else if (!StringUtils
							.isEmpty(this.orderModel.headerTotals.customerType)
							&& customerInfo.level > customerLevel) {
						confirmMessage = StringUtils
								.getFormattedString(
										R.string.TEXT_MAX_DEBIT_DATE_CONFIRM, ""
												+ customerLevel);
					}
				}
			}
			// A debt warning takes the place of the normal confirm text; both use the same codes 6
			// and 7.
			if (!StringUtils.isEmpty(confirmMessage)) {
				DialogUtils.showConfirmDialog(this, supervisorActivity,
						confirmMessage,
						StringUtils.getString(R.string.TEXT_AGREE), 6,
						StringUtils.getString(R.string.TEXT_DENY), 7,
						null);
			} else {
				String customerName = "";
				if (this.orderModel.headerTotals != null && !StringUtils.isEmpty(this.orderModel.headerTotals.getCustomerName())) {
					customerName = this.orderModel.headerTotals.getCustomerName().trim();
				}

				DialogUtils.showConfirmDialog(this, supervisorActivity,
						StringUtils.getFormattedString(R.string.TEXT_CONFIRM_SAVE_ORDER, customerName),
						StringUtils.getString(R.string.TEXT_AGREE), 6,
						StringUtils.getString(R.string.TEXT_DENY), 7,
						null);
			}
		}
    }

    // Shares the allowed discount between promotion lines and then over the order lines. The
    // allowance is the order amount minus what the lines already have allocated. Kind-2 promotions
    // take their base allocation until the allowance runs out. Each type-11 promotion is then
    // spread over the order lines in proportion to their totals.
    private void allocateDiscounts() {
        //Tinh toan tong chiet khau don hang
        int nDiscountObj = this.orderModel.orderLines.size();
        // totalDetailDis is the sum of the line totals, used as the base for each promotion's
        // percent.
        double totalDetailDis = 0;
        double totalDetailDisAllocated = 0;
		for (int i = 0; i < nDiscountObj; i++) {
			OrderLine product = this.orderModel.orderLines.get(i);
			totalDetailDis += product.detail.getTotal();
			totalDetailDisAllocated += product.detail.getAllocated();
        }
        //Tong chiet khau phan bo khong duoc vuot qua tong chiet khau don hang
        double maxAllocated = this.orderModel.orderInfo.getRoundedAmount();
        double remainAlwcdisttnc = maxAllocated - totalDetailDisAllocated;
        // The key-shop layout is shown only when there are promotion lines to allocate.
        if (this.orderModel.promotionLines.size() == 0) {
            this.layoutOnTop.setVisibility(View.GONE);
        } else {
            this.layoutOnTop.setVisibility(View.VISIBLE);
        }

        int npromotionLinesSize = this.orderModel.promotionLines.size();
        double total = 0;
        boolean isAddedAmountBigger = false;
		for (int i = 0; i < npromotionLinesSize; i++) {
			OrderLine product = this.orderModel.promotionLines.get(i);
			// Example: allowance 100 and current allocations of 60 and 50. The first line takes
			// its base of 60; the second would reach 110, so it gets the remaining 40 and every
			// later kind-2 line gets 0.
			if (product.kind == 2 && !isAddedAmountBigger) {
				if ((total + product.detail.getAllocated()) > remainAlwcdisttnc) {
					isAddedAmountBigger = true;
					product.detail.setAllocatedAmount(remainAlwcdisttnc - total);
				} else {
					product.detail.setAllocatedAmount(product.allocatedBase);
					total += product.detail.getAllocated();
				}
			} else {
				product.detail.setAllocatedAmount(0);
			}
            // Percent is allocated × 100 ÷ the sum of line totals; for example, 30 over 600 gives
            // 5.
            DecimalCalculator cal = new DecimalCalculator(product.detail.getAllocated());
            product.detail.allocationPercent = cal.multiply(new BigDecimal(100))
                    .divide(new BigDecimal(totalDetailDis)).toDouble();
            // Earlier shares from this program are first taken off each order line and removed
            // from its promo details, so running allocation again does not count them twice.
            if (product.lineType == 11) {
                // drop the shares this program gave before and give the amounts back
                for (OrderLine orderLine : this.orderModel.orderLines) {
                    // The promo details of this program are collected first and removed after the
                    // inner loop, so the list is not changed while it is being iterated.
                    ArrayList<SaleOrderPromoDetail> orderPrpromoDetails = new ArrayList<>();
                    for (SaleOrderPromoDetail orderPromDetail : orderLine.promoDetails) {
                        if (orderPromDetail.programCode.equals(product.detail.programCode)) {
                            orderLine.detail.reduceDiscountAmount(orderPromDetail.discountAmount);
                            orderPrpromoDetails.add(orderPromDetail);
                        }
                    }
                    orderLine.promoDetails.removeAll(orderPrpromoDetails);
                }
            }
            if (product.lineType == 11) {
                double itemAmount = product.detail.getAllocated();
                // A zero allocation adds no promo details.
                if (BigDecimal.valueOf(itemAmount).compareTo(
                        BigDecimal.ZERO) != 0) {
					int lineCount = 0;
					double sumdiscount = 0;
					int countOrderItem = this.orderModel.orderLines.size();
					// Lines are visited from last to first. Each takes percent × its total ÷ 100,
					// capped at the allocation, and the last line visited (index 0) takes whatever
					// is left. Example: allocation 30 at 10% over totals [100, 200] gives 20 to
					// index 1 and the remaining 10 to index 0.
					for (int j = countOrderItem - 1; j >= 0; j--) {
						OrderLine orderLine = this.orderModel.orderLines.get(j);
						lineCount += 1;
						// The percent is rounded to two decimals ("#.##") before it is used, so
						// shares can differ slightly from the exact percent; the last line absorbs
						// the difference.
						DecimalCalculator percentCal = new DecimalCalculator(
								StringUtils
										.formatDecimal("#.##", product.detail.allocationPercent));
						// thuc hien phan bo chietkhau cho tung san pham theo cach phan bo chiet khau theo phan tram.
						double amountItemDecuct = percentCal.multiply(new BigDecimal(orderLine.detail.getTotal())).divide(
								new BigDecimal(100)).toDouble();
						if (amountItemDecuct > itemAmount) {
							amountItemDecuct = itemAmount;
						}
						// Capping at the remainder means the shares always add up exactly to the
						// allocation.
						if ((sumdiscount + amountItemDecuct) > itemAmount
								|| lineCount == this.orderModel.orderLines.size()) {
							amountItemDecuct = itemAmount - sumdiscount;
						}
						sumdiscount += amountItemDecuct;
						orderLine.detail.addDiscountAmount(amountItemDecuct);
						SaleOrderPromoDetail inDto = new SaleOrderPromoDetail();
						inDto.setFromOrderItem(product, amountItemDecuct);
						inDto.isOwner = 2;
						orderLine.promoDetails.add(inDto);
					}
				}
			}
		}
	}

    // After one promotion line's allocation changes, the order discount is moved by the difference
    // between its new allocation and its base. The total and a type-11 line's percent are then
    // calculated again, and the product table is redrawn.
    private void refreshTotalsForItem(OrderLine item) {
        //Tru allocated cu , them allocated moi
        SaleOrder order = this.orderModel.orderInfo;
        // Example: discount 50, base 20 and new allocation 35 give a discount of 65.
        double discount = order.getRoundedDiscount() - item.allocatedBase + item.detail.getAllocated();
        order.setDiscount(discount);
        order.setTotal(this.orderModel.orderInfo.getRoundedAmount() - this.orderModel.orderInfo.getRoundedDiscount());
        double itemAmount = this.orderModel.orderInfo.getRoundedAmount();
        if (item.lineType == 11) {
            // A zero order amount gives a percent of 0 instead of dividing by zero.
            if (BigDecimal.valueOf(itemAmount).compareTo(BigDecimal.ZERO) != 0) {
                DecimalCalculator cal = new DecimalCalculator(item.detail.getAllocated());
                item.detail.allocationPercent = cal.multiply(new BigDecimal(100)).divide(
                        new BigDecimal(itemAmount)).toDouble();
            } else {
                item.detail.allocationPercent = 0;
            }
        }
        this.updateTotalAmounts();
        this.displayOrderProducts();
    }

    // Sends request 79 with the whole model to calculate promotions; response 79 rebuilds the
    // promotion lists from the result.
    private void calculatePromotion() {
        if (!isRequestPending) {
            if (this.supervisorActivity != null) {
                this.supervisorActivity.showLoadingDialog(
                        StringUtils.getString(R.string.loading), true);
            }
            isRequestPending = true;
            Bundle b = new Bundle();
            b.putSerializable("order", orderModel);
            sendRequest(b, 79, ActionNavigator.getInstance());
        } else {
            // A second call while a request is pending only logs the customer code; nothing is
            // sent again.
            String msg = "calPromotion lan 2, KH: " + orderModel.headerTotals.getCustomerCode();
            AppLogger2.info("calPromotion", msg, 2);
        }
    }

    // a price of -1 marks the price as missing
    private int updateItemValue(int idx, double value, boolean isPackage) {
        // Returns idx on success, or -1 when the index is out of range or the line is null.
        int result = -1;
        if (idx >= 0 && idx < orderModel.orderLines.size()) {
            OrderLine product = orderModel.orderLines.get(idx);
            if (product != null) {
                if (isPackage) {
                    product.detail.packagePriceMissing = (BigDecimal.valueOf(value).compareTo(
                            BigDecimal.valueOf(-1.0)) == 0);
                } else {
                    product.detail.retailPriceMissing = (BigDecimal.valueOf(value).compareTo(
                            BigDecimal.valueOf(-1.0)) == 0);
                }
                // Example: a value of -1 sets the missing flag and stores a price of 0; any other
                // value clears the flag and is stored as given.
                value = (BigDecimal.valueOf(value).compareTo(BigDecimal.valueOf(-1.0)) == 0) ? 0
                        : value;
                //Cap nhat.
                orderModel.orderInfo.setDiscount(0);
                // The order amount is moved by the difference between the old and new line totals,
                // just as applyLineResult does for quantities.
                double oldDis = product.detail.getTotal();
                if (isPackage) {
                    product.packagePriceEdited = true;
                    product.detail.packagePrice = value;
                } else {
                    product.retailPriceEdited = true;
                    product.detail.price = value;
                }
                double newDis = product.detail.calcTotal();

				// The edited flags and the new total mark the line as hand-priced; the save
				// buttons are then turned off until promotions are calculated again.
				product.detail.setTotal(newDis);

				orderModel.orderInfo.subtractAmount(oldDis);
				orderModel.orderInfo.addAmount(newDis);
				emptyPromotionRow.updateAmountText(orderModel.orderInfo.getRoundedAmount(), orderModel.minQuantity);

                OrderProductRow productRow = (OrderProductRow) this.productTable.getRow(idx);
                if (productRow != null) {
                    productRow.updateAmount(newDis);
                }
                this.updateTotalAmounts();
                setButtonsEnabled(false);
                orderModel.isCancelled = true;
                result = idx;
            }
        }
        return result;
    }

    // Sends a quantity result to productLines[groupIdx]; an index out of range or a null line is
    // ignored.
    private void applyItemResult(OrderLineRow originRow, int groupIdx, ConvertResult convert) {
        if (groupIdx >= 0 && groupIdx < this.orderModel.productLines.size()) {
            OrderLine product = orderModel.productLines.get(groupIdx);
            if (product != null) {
                updateLineAmount(product, originRow, convert);
            }
        }
    }

    /**
     * get quantity
     */
    public ConvertResult buildQuantitySelection(ArrayList<OrderLine> sd,
                                                OrderLine currItem, OrderLineRow originRow) {
        // Rebuilds quantityMap for a promotion group and returns the edited line's capped
        // quantity. Lines outside all four lists count as zero. The edited line takes its package
        // and retail split from the text of currItem's own row. clampQuantityInput then caps that
        // value against the group limit.
        this.selectedItems = sd;
        this.currentItem = currItem;

        // set value for quantity
        this.quantityMap = new HashMap<Integer, Integer>();
        for (OrderLine item : sd) {
            int idxProduct = indexOfOrParent(item, orderModel.productLines);
            int idxPack = indexOfOrParent(item, orderModel.packLines);
            int idxDiscount = indexOfOrParent(item, orderModel.discountLines);
            int idxTier = indexOfOrParent(item, orderModel.tierLines);
            // Zeroing amount and both unit splits makes the line contribute nothing to the group
            // sum.
            if (idxProduct < 0 && idxPack < 0 && idxDiscount < 0 && idxTier < 0) {
                item.detail.amount = 0;
                item.detail.quantityPackage = 0;
                item.detail.quantityRetail = 0;
            } else if (item.detail.productId == currItem.detail.productId
                    && ((OrderLineRow) currItem.rowView).totalEdit.getText().toString().length() > 0) {
                try {
                    ConvertResult result = DialogUtils.convertQuantity(((OrderLineRow) currItem.rowView).totalEdit.getText().toString(), currItem.decimals);
                    item.detail.amount = result.total;
                    item.detail.quantityPackage = result.packageQuantity;
                    item.detail.quantityRetail = result.retailQuantity;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }

            // quantityMap keeps whole units, so any fractional part of the amount is dropped by
            // the int cast.
            int amountInt = (int) item.detail.amount;
            quantityMap.put(item.detail.productId, amountInt);
        }

        return clampQuantityInput(originRow.totalEdit, currItem);
    }

    // Links line to the shared per-item line, creating it from line's own values when it is missing.
    public void attachOrderItem(OrderLine line) {
        // The map is keyed by productId as a long, so every promotion line for the same product
        // shares one linked line and its stock.
        OrderLine linkedLine = orderModel.selectedLines.get((long) line.detail.productId);
        // A new shared line takes its starting amount and limit from the first line that asks for
        // it.
        if (linkedLine == null) {
            linkedLine = new OrderLine();
            orderModel.selectedLines.put((long) line.detail.productId, linkedLine);
            linkedLine.detail = new OrderDetail();
            
            linkedLine.detail.amount = line.detail.amount;
            linkedLine.detail.productId = line.detail.productId;
            linkedLine.quantityLimit = line.quantityLimit;
        }
        line.linkedLine = linkedLine;
    }

    public void updateOrderItemQuantity(OrderLine line) {
        OrderLine linkedLine = orderModel.selectedLines.get((long) line.detail.productId);
        // quantityMap must already hold this product. Action 40 makes sure of this by calling a
        // clamp method first, and that call always stores the line's id.
        int value = quantityMap.get(line.detail.productId);
        // A new shared line starts with the chosen value, and its limit is reduced by that value
        // unless the line is type 6.
        if (linkedLine == null) {
            linkedLine = new OrderLine();
            orderModel.selectedLines.put((long) line.detail.productId, linkedLine);
            linkedLine.detail = new OrderDetail();
            linkedLine.detail.amount = value;
            linkedLine.detail.productId = line.detail.productId;
            long quantityLimit = linkedLine.quantityLimit = line.quantityLimit;
            if (line.lineType != 6) {
                linkedLine.quantityLimit = quantityLimit - value;
            }
        } else {
            // An existing shared line moves by the difference between the new value and the line's
            // current amount. Example: shared amount 5 and limit 10, with the line going from 2 to
            // 4, give amount 7 and limit 8. Action 40 sets the line's amount only after this call,
            // so the old amount is still in place here.
            linkedLine.detail.amount += (-line.detail.amount + value);
            if (line.lineType != 6) {
                linkedLine.quantityLimit += (line.detail.amount - value);
            }
        }
        line.linkedLine = linkedLine;
    }

    // Caps the typed quantity so the group total stays within the line's limit, writes the capped
    // value back into the edit text, records it in quantityMap and returns it.
    public ConvertResult clampQuantityInput(EditText quantity, OrderLine item) {
        ConvertResult result = new ConvertResult();
        int totalAmount = 0;
        // The sum leaves out this line's own entry, so editing a line does not count its old value
        // against itself.
        for (Map.Entry<Integer, Integer> pairs : quantityMap.entrySet()) {
            int itemId = pairs.getKey();
            int orderAmount = pairs.getValue();
            if (itemId != item.detail.productId) {
                totalAmount += orderAmount;
            }
        }

        // An empty or unparsable text leaves result at a new ConvertResult's values; parse errors
        // are only logged.
        if (quantity.getText().toString().length() > 0) {
            try {
                result = DialogUtils.convertQuantity(quantity.getText().toString(),
                        item.decimals);
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        long value = result.total;
        if (value < 0) {
            result.total = 0;
            result.packageQuantity = 0;
            result.retailQuantity = 0;
            quantity.setText("" + result.total);
        } else if (item != null && item.detail != null) {
            long quantityLimitTotal = item.detail.maxQuantity;
            // the limit is scaled by the promotion's ratio
            if (item.promotion != null) {
            	// Example: maxQuantity 12, shopId 4 and staffId 2 give 2 × (12 ÷ 4) = 6.
            	quantityLimitTotal = item.promotion.staffId * (item.detail.maxQuantity / item.promotion.shopId);
            }
            // Example: limit 6 and others 4 with 5 typed give 2, all in retail units.
            if ((value + totalAmount) > quantityLimitTotal) {
                long remaining = quantityLimitTotal - totalAmount;
                quantity.setText(String.valueOf(remaining));
                result.total = remaining;
                result.packageQuantity = 0;
                result.retailQuantity = remaining;
            }
        }
        if (item != null) {
            quantityMap.put(item.detail.productId, (int) result.total);
        }
        return result;
    }

	// Int version of the clamp, used by action 40 for "SO" lines of type 6. The limit here comes
	// from detail.quantityLimit, scaled by the promotion's received ratio.
	public int clampQuantityValue(EditText quantityEdit, OrderLine line) {
		int minVal = 0;
		int totalSelected = 0;
		for (Map.Entry<Integer, Integer> entry : quantityMap.entrySet()) {
			int lineId = entry.getKey();
			int quantity = entry.getValue();
			if (lineId != line.detail.productId) {
				totalSelected += quantity;
			}
		}
		int value = 0;
		if (quantityEdit.getText().toString().length() > 0) {
			try {
				value = DialogUtils.parseQuantity(quantityEdit.getText().toString(), line.decimalDigits);
			} catch (Exception e) {
				DebugLog.errorStackTrace("",e);
			}
		}
		// Negative input is replaced by 0, both in the result and in the edit text.
		if (value >= minVal) {
			if (line != null && line.detail != null) {
				boolean isChanged = false;
				// Example: limit 10 with received 1 of a maximum of 2 gives 10 × 1 ÷ 2 = 5 in int
				// arithmetic.
				int maxVal = (int) line.detail.quantityLimit;
				if(line.promotion != null){
					maxVal = maxVal * line.promotion.quantityReceived / line.promotion.quantityReceivedMax;
				}
				// The edit text is rewritten only when the value was capped, so normal typing is
				// not interrupted.
				if (value + totalSelected > maxVal) {
					value = maxVal - totalSelected;
					isChanged = true;
				}
				if (isChanged) {
					quantityEdit.setText(String.valueOf(value));
				}
			}
		} else {
			value = minVal;
			quantityEdit.setText("" + minVal);
		}
		if(line != null){
			quantityMap.put(line.detail.productId, value);
		}
		return value;
	}

	// Returns 0, 1 or 2 for confirmExitOrder. The result is 1 when there is an open visit (isOr 0,
	// object type "0" or "5", no end time) for this customer and the order status is 0, and 2
	// otherwise. For orders without hasVat, both only apply once the order has changed
	// (isCancelled); an unchanged order gives 0.
	public int computeSelectionFlag() {
		int ret = 0;
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getCurrentAction();
		// Example: line kind 1 with isCancelled false gives 0, so leaving needs no confirmation.
		if (orderModel.lineKind == 0) {
			if (orderModel.hasVat) {
				if (actionLog != null && actionLog.isOr == 0
						&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
						&& StringUtils.isNullOrEmpty(actionLog.endTime)
						&& actionLog.customer.customerId == orderModel.headerTotals.customerId && orderModel.orderInfo.status == 0) {
					ret = 1;
				} else
					ret = 2;
			} else {
				if (orderModel.isCancelled) {
					if (actionLog != null
							&& actionLog.isOr == 0
							&& ("0".equals(actionLog.objectType) || "5".equals(actionLog.objectType))
							&& StringUtils.isNullOrEmpty(actionLog.endTime)
							&& actionLog.customer.customerId == orderModel.headerTotals.customerId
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
						&& actionLog.customer.customerId == orderModel.headerTotals.customerId && orderModel.orderInfo.status == 0) {
					ret = 1;
				} else
					ret = 2;
			} else
				ret = 0;
		}
		// Without order lines, the flag only holds when every product line has a non-zero status
		boolean isEmpty = false;
		if (orderModel.orderLines.size() == 0) {
			boolean hasPendingPromotion = false;
			if (orderModel.productLines.size() != 0) {
				for (OrderLine productLine : orderModel.productLines) {
					if (productLine.detail.programType == 0) {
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
		if (!isEmpty) {
			return ret;
		} else {
			return 0;
		}
	}

	// Clears the promotion-side lists that response 79 fills. productLines, orderLines and
	// freeLines are kept.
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
		this.requestCode = requestCode;
		// Setting approved to -1 makes the save response take its exit branch. That branch reloads
		// customer data and then finishes through hasSelection or forwards this code to the
		// activity's onItemClick. Line kinds other than 0 and 3 only store the code.
		orderModel.orderInfo.approved = -1;
		if (orderModel.lineKind == 3) {
			updateOrder();
		} else if (orderModel.lineKind == 0) {
			saveOrder();
		}
	}

	// Handles the responses routed to handleResponse, by request code; codes not listed go to the
	// base class.
	@Override
	public void handleResponse(ResponseEvent response) {
		switch (response.getRequest().requestCode) {
		// Save and update share the same handling: dialogs are closed, the pending flag is
		// cleared, the buttons are turned back on and the response message is shown.
		case 12:
		case 30: {
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			// Action 6 changed approved away from -1 for a new item, so it is put back to let a
			// retry follow the same path.
			if(isNewItem){
				orderModel.orderInfo.approved = -1;
			}
			isRequestPending = false;
			setButtonsEnabled(true);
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
		// Code 129 turns the buttons back on and then also lets the base class handle the
		// response.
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
			// The message is shown with confirm code 28. Action 28 leaves the screen when
			// hasPromotionError is set and runs the visit check otherwise.
			DialogUtils.showConfirmDialog(this, supervisorActivity,
					response.getMessage(), StringUtils.getString(R.string.TEXT_AGREE),
					28, null, true);
			break;
		// Codes 352 and 504 need no handling here; their data arrives through handleResponseData.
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

	// Uses each response's data by request code. Saves (12) and updates (30) move the flow on, 79
	// loads calculated promotions, 102 loads priorities, 352 and 504 load customer data, 342 ends
	// payment, and 27 and 341 load an existing order.
	@SuppressWarnings("unchecked")
	@Override
	public void handleResponseData(ResponseEvent response) {
		switch (response.getRequest().requestCode) {
		case 12:
			logWaitTimeEvent(ScreenCode.NVBH_LUUDONHANG, response.getRequest());
			// approved is -1 only when setRequestCode started the save while leaving, so this
			// branch is the normal save and the else branch is the exit path.
			if(orderModel.orderInfo.approved != -1){
				isRequestPending = false;
				if(supervisorActivity != null){
					supervisorActivity.dismissAllDialogs();
					if (!DialogUtils.isNetworkAvailable()) {
						supervisorActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
					}
				}
				// "IN" orders go straight to the visit check. "SO" orders with a positive total,
				// not approved 2, and prices shown open the payment popup first.
				if (orderType == 0) {
					saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
				} else {
					if(supervisorActivity != null){
						supervisorActivity.dismissAllDialogs();
					}
					if (orderModel.orderInfo.getRoundedTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
					} else {
						saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
					}
				}
			} else {
				// The exit path reloads customer data and then either finishes the flow, when
				// getVisibilityMode flagged it, or forwards the stored requestCode.
				if(supervisorActivity != null){
					supervisorActivity.requestCustomerData(orderModel.headerTotals.getAddress());
					supervisorActivity.dismissAllDialogs();
				}
				if (hasSelection) {
					hasSelection = false;
					finishOrderFlow();
				} else if (requestCode >= 0) {
					supervisorActivity.onItemClick(null, null, requestCode, requestCode);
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
				// OrderListFragment receives the updated model with 114 so its list can show the
				// change.
				Bundle bundle = new Bundle();
				bundle.putSerializable("editOrder", this.orderModel);
				OrderListFragment orderListFragment = (OrderListFragment) supervisorActivity.getFragmentManager()
						.findFragmentByTag(DialogUtils.getFragmentTag(OrderListFragment.class));
				if (orderListFragment != null) {
					orderListFragment.onBroadcastReceived(114, bundle);
				}
				if (supervisorActivity != null) {
					supervisorActivity.dismissAllDialogs();
					if (!DialogUtils.isNetworkAvailable()) {
						supervisorActivity.showErrorMessage(StringUtils.getString(R.string.TEXT_NETWORK_DISABLE));
					}
					supervisorActivity.refreshMenu();
				}
				// A new item behaves like a fresh save: the current order id is cleared, the
				// visiting status is shown, and then the visit check or the payment popup follows.
				if (isNewItem) {
					supervisorActivity.currentOrderId = "";
					supervisorActivity.setStatus(StringUtils.getString(R.string.TEXT_VISITING) + " : "
							+ this.orderModel.headerTotals.customerCode + " - "
							+ this.orderModel.headerTotals.customerName + " ", 0);
					if (orderType == 0) {
						saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
						break;
					}
					if (orderModel.orderInfo.getRoundedTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
						break;
					}
					saveAndCheckVisit(this.orderModel.headerTotals.getAddress());
					break;
				}
				// An existing "SO" order may still need payment; any other order closes the order
				// screen.
				if (orderType == 1) {
					if (orderModel.orderInfo.getRoundedTotal() > 0 && orderModel.orderInfo.approved != 2 && allowLockDate) {
						showSelectedPromotion();
						break;
					}
					DialogUtils.finishOrderScreen(supervisorActivity);
					break;
				}
				DialogUtils.finishOrderScreen(supervisorActivity);
				break;
			}
			// Exit path for updates; unlike code 12 it does not reload customer data.
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			if (hasSelection) {
				hasSelection = false;
				finishOrderFlow();
				break;
			}
			if (requestCode >= 0) {
				supervisorActivity.onItemClick(null, null, requestCode, requestCode);
			}
			break;
		}
		case 79:
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			isRequestPending = false;

			// The response maps fixed keys to lists: 1 is new promotion product lines (merged
			// through applyProductLines), 2 pack, 3 bonus, 4 tier and 5 free lines. discountLines
			// is not reloaded here.
			SortedMap<Long, ArrayList<OrderLine>> editMap = (SortedMap<Long, ArrayList<OrderLine>>) response
					.getData();
			orderModel.maxAmount = 0;
			if (editMap != null) {
				applyProductLines(editMap.get(1L));
				orderModel.packLines = editMap.get(2L);
				orderModel.bonusLines = editMap.get(3L);
				orderModel.tierLines = editMap.get(4L);
				orderModel.freeLines = editMap.get(5L);
				// Entries after the first seven keys are grouped lines
				if (editMap.size() > 7) {
					// The iterator walks the keys in ascending order, so skipping seven steps
					// drops the fixed keys. Example: keys 1 to 9 leave 8 and 9 as grouped lines;
					// keys 6 and 7 are skipped and not read.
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

				// The amounts are calculated again before the full refresh, so the tables show
				// totals that match the new lines.
				refreshViews();
				refreshOrderData();
			}

			// If promotion products lack prices, both choices of this dialog use code 45, and the
			// buttons are turned on anyway.
			String pCodes = getProductCodesText();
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
					// Without order lines, the buttons are turned on only when every promotion
					// product line has a non-zero program type. For example, types [1, 0] find a
					// type 0 line and leave them off.
					boolean hasVoucher = false;
					boolean hasPending = false;
					for (OrderLine line : orderModel.productLines) {
						if(line.detail.programType != 0){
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
				// Non-empty promoIds means the calculation found mismatched promotions. In
				// connection mode 1, saving is blocked and the user may sync (38) or cancel (39).
				// Otherwise a notice is shown and btnCancel is renamed to plain save.
				if (orderModel.promoIds.size() > 0) {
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
						btnCancel.setText(StringUtils.getString(R.string.TEXT_SAVE));
					}
				}
			}
			supervisorActivity.updateMenuVisibility();
			break;
		case 102: {
			// The first element of the response list is the priority list.
			ArrayList<Object> dats = (ArrayList<Object>) response.getData();
			if (dats != null) {
				orderModel.limits = (ArrayList<DocumentType>) dats.get(0);
				// The "A" limit's id is remembered so saveOrder and prepareOrderInfo can recognise
				// it.
				for (DocumentType limit : orderModel.limits) {
					if ("A".equals(limit.getCode())) {
						selectedPromotionId = limit.getId();
						break;
					}
				}

				// A new order with more than one priority starts on the second one, at index 1.
				if (orderModel.limits.size() > 1 && orderModel.lineKind == 0) {
					orderModel.orderInfo.priority = orderModel.limits.get(1).getId();
				}
				bindOrderTypeSpinner();
				// Locating is started only when the shop has no positive min or max amount, and
				// only for planned visits while autoPromo is set. In connection mode 1 a timer is
				// started; otherwise locating is restarted.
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
			// The response is a Boolean; autoCheckBox follows it.
			hasCustomerRight = ((Boolean) response.getData()).booleanValue();
			autoCheckBox.setVisibility(hasCustomerRight ? View.VISIBLE
					: View.GONE);
		}
			break;
		case 342:
			if (supervisorActivity != null) {
				supervisorActivity.dismissAllDialogs();
			}
			// After payment, a promotion error closes the order screen; otherwise the visit check
			// runs.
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
			// The loaded header replaces the current one unless the order is line kind 2 and has
			// been marked locked by broadcast 169.
			if (changedInfo.orderInfo != null
					&& (orderModel.lineKind != 2 || !isOrderLocked)) {
				orderModel.orderInfo = changedInfo.orderInfo;
			}
			// promoLines is replaced, not merged, so applyProductLines below only adds to the
			// loaded entries.
			orderModel.promoLines = changedInfo.promoLines;
			if (changedInfo.orderLines != null) {
				orderModel.orderLines = changedInfo.orderLines;
			}
			// isDataLoaded makes the next spinner selection keep the day and time texts that
			// parseDeliveryDate is about to fill in.
			isDataLoaded = true;
			orderModel.isCancelled = false;
			orderModel.isPaid = false;
			parseDeliveryDate();
			// The order type text sets orderType and the layout: "IN" gives 0 and shows the order
			// section, "SO" or "CO" gives 1 and hides it. Any other text leaves orderType as it
			// was.
			if ("IN".equals(this.orderModel.orderInfo.orderType)) {
				orderType = 0;
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
				ViewAccessController.getInstance().applyAccessOverride(totalNoVatVansalesText, 1);
				ViewAccessController.getInstance().applyAccessOverride(discountVansalesText, 1);
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 1);
				layoutOrderSection.setVisibility(View.VISIBLE);
				if (orderModel.lineKind != 0) {
					cbOrderConfirm.setChecked(false);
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
					ViewAccessController.getInstance().applyAccessOverride(totalNoVatVansalesText, 2);
					ViewAccessController.getInstance().applyAccessOverride(discountVansalesText, 2);
				}
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 2);
				cbOrderConfirm.setChecked(true);
				if (orderModel.orderInfo.approved == -1) {
					ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 2);
				}
			}
			bindOrderTypeSpinner();
			// The key-shop checkbox is shown and checked only for orders that carry isRewardKs.
			boolean isRewardKs = orderModel.orderInfo.isRewardKs;
			if (!isRewardKs) {
				autoCheckBox.setVisibility(View.GONE);
			}
			else {
				autoCheckBox.setChecked(isRewardKs);
				autoCheckBox.setVisibility(View.VISIBLE);
			}
			// productLines is cleared first, so applyProductLines finds nothing to keep and the
			// list ends up holding only the loaded lines.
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

	// Returns true only when the shop lock is 1 and the unlock date is today.
	boolean isOrderDateToday() {
		ShopLockTable shopLock = GlobalInfo.getInstance().getShopLock();
		String systemDate = DateUtils.formatToday("yyyy-MM-dd");
		return DateUtils.compareDates(systemDate, shopLock.unlockDate,
				"yyyy-MM-dd") == 0
				&& shopLock.shopLock == 1;
	}

	// Reports promotion value not yet used. A positive difference between the total discount and
	// the amount used is shown as a message. For "SO" orders, the names of reserved promotions are
	// listed too.
	public void showAccumulationRemain() {
		double diff = orderModel.getTotalDiscount() - orderModel.getTotalAmount();
		if (diff > 0) {
			supervisorActivity.showMessageDialog(StringUtils.getStringWithArgs(R.string.MESSAGE_ACUMULATION_REMAIN, StringUtils.formatAmount(diff)));
		}
		// Reserved promotions are reported only for "SO" orders.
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

	// Returns true when there is no stock lock or vanLock is not 1. The confirm checkbox can
	// switch to "SO" only while this returns true.
	boolean isPriceListDisabled() {
		StockLock stockLock = GlobalInfo.getInstance().getStockLock();
		return stockLock == null || stockLock.vanLock != 1;
	}

	/**
	 * Hien thi popup sau khi chon trang thai san pham
	 * @param emptyRow
     */
	public void showPromotionChooser(OrderLine emptyRow) {
		// Builds a new program-choice dialog on every call. Each distinct program code of a type 1
		// or 2 line in discountAll gets one row, and the program of emptyRow is highlighted.
		// onRowAction event 296 handles a picked program and closes productDialog.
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
				// A code that is already in groupMap is skipped, so each program appears once even
				// when several lines share it.
				if (StringUtils.isNullOrEmpty(groupMap.get(line.detail.programCode))) {
					// Only line types 1 and 2 are offered; other lines of the same code do not
					// block a later matching line, because the code is recorded only when a row is
					// added.
					if (line.lineType == 1 || line.lineType == 2) {
						groupMap.put(line.detail.programCode, line.detail.programCode);
						PromotionRowView rowView = new PromotionRowView(supervisorActivity, this);
						rowView.setClickable(true);
						rowView.setTag(line);
						rowView.bindSelection(index, line);
						if (emptyRow.detail.programCode.equals(line.detail.programCode)) {
							rowView.highlight();
						}
						index++;
						promotionTableView.addRow(rowView);
					}
				}
			}
			// With no discounts, a ProgrammeRowView placeholder is added instead.
			if (orderModel.discountAll.size() == 0) {
				// khong co chuong trinh khuyen mai
				ProgrammeRowView dataRow = new ProgrammeRowView(
						supervisorActivity, promotionTableView);
				dataRow.setClickable(true);
				promotionTableView.addRow(dataRow);
			}
		}

		if (!productDialog.isShowing())
			productDialog.show();
	}


	// Builds a new dialog listing the promotions applied to one line, grouped by program code with
	// the discount amounts added together.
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

		bindTable(promotionTableView, new PromotionRowView(supervisorActivity,
				this));
		promotionTableView.setPageSize(10);
		AlertDialog.Builder promotionDialogBuilder = new AlertDialog.Builder(
				supervisorActivity, R.style.DarkAlertDialog);
		promotionDialogBuilder.setView(dialogView);
		promotionDialog = promotionDialogBuilder.create();
		Window window = promotionDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255,
				255)));
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		if (groupPromotions) {

			// Each group copies its codes from the first detail of that program. Example: A 10, B
			// 5 and A 7 give A 17 and B 5.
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

			// Rows are numbered in HashMap order, so the order of the programs is not fixed.
			int index = 1;
			for (SaleOrderPromoDetail promotion : groupPromotionMap.values()) {
				PromotionRowView row = new PromotionRowView(supervisorActivity, this);
				row.bindInfo(index, promotion);
				index++;
				promotionTableView.addRow(row);
			}

		}
		if (!promotionDialog.isShowing())
			promotionDialog.show();
	}




	/**
	 * Dong cac dialog
	 */
	public void closeOrderDialogs() {
		// An open visit with isOr 1 gets a pending request with the activity as listener, then all
		// dialogs are closed.
		ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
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
		// The text is stripped of its number formatting, read as an int and written back
		// formatted, so only whole amounts that fit in an int survive.
		int amount = StringUtils.toInt(StringUtils.clearNumberFormat(rawAmount));
		rawAmount = StringUtils.formatNumber(amount);
		inputCase.setText(rawAmount);
	}


	/**
	 * Request order data for the current shop
	 */
	void requestOrderData() {
		// Sends request 352 with the shop id and the order's customer; the response is the Debit
		// stored in customerInfo.
		Bundle data = new Bundle();
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());

		ThreadState task = new ThreadState();
		task.data = data;
		task.headerTotals = orderModel.headerTotals;
		task.listener = this;
		// handleResponse ignores 352, and handleResponseData stores the data.
		task.requestCode = 352;
		ActionNavigator.getInstance().dispatch(task);
	}


	/**
	 * Gan thong tin san pham da chon vao dong
	 */
	public void fillOrderLine(OrderLine line, OrderDetail detail,
	                          OrderData data) {
		line.detail = detail;
		// A product with no stock is marked both new and locked.
		detail.isNew = detail.stockQuantity <= 0;
		detail.isLocked = detail.stockQuantity <= 0;
		detail.promoQuantity = 0;
		detail.updateUser = orderModel.orderInfo.updateUser;
		detail.createUser = orderModel.orderInfo.createUser;

		OrderDetail od = line.detail;

		line.unitCode = data.unitCode;
		line.unitType = data.unitType;

		line.detail.convFact = data.unitType;
		// The quantity, price and unit come from converting the line's unit code with its unit
		// type.
		ConvertResult convertResult = DialogUtils.convertQuantity(line.unitCode, line.unitType);
		od.quantity = convertResult.total;
		od.price = convertResult.price;
		od.unit = convertResult.unit;

		line.productId = data.productId;
		line.productName = data.productName;
		line.barcode = data.barcode;
		line.lineId = data.lineId;
		line.lineOrder = data.lineOrder;
		line.weight = data.weight;
		// Both amounts are converted by unit from the line id and line order of the picked data.
		line.amount = DialogUtils.convertByUnit(line.lineId, line.unitType);
		line.amountAlt = DialogUtils.convertByUnit(line.lineOrder, line.unitType);
	}

	/**
	 * Set date text
	 */
	public void setOrderDate(int dayOfMonth, int monthOfYear, int year) {
		String day = String.valueOf(dayOfMonth);
		// monthOfYear comes from DatePicker and starts at 0, so 1 is added. Example: day 5 and
		// monthOfYear 2 give "05" and "03".
		String month = String.valueOf(monthOfYear + 1);
		if (dayOfMonth < 10) {
			day = "0" + day;
		}
		if ((monthOfYear + 1) < 10) {
			month = "0" + month;
		}
		customerLabel.setTextColor(ColorUtils.getColor(R.color.BLACK));
		customerLabel.setText(day + "/" + month + "/" + year + " ");

		// The label keeps a trailing space, and trim removes it before the value is stored.
		orderModel.currencyCode = customerLabel.getText().toString().trim();
	}



	/**
	 * Gui yeu cau
	 */
	public void sendOrderRequest(Feedback fb) {
		// Sends request 91 with the feedback object as payload.
		ThreadState task = new ThreadState();
		task.listener = this;
		task.requestCode = 91;
		task.data = fb;
		ActionNavigator.getInstance().dispatch(task);
	}



	/**
	 * Receive broadcast
	 */
	@Override
	public void onBroadcastReceived(int action, Bundle extras) {

		switch (action) {
			// Broadcast 84 brings products chosen on another screen. Existing order lines are
			// updated, matching promotion lines are refilled, and new lines are put at the top of
			// their list.
			case 84: {
				AdjustmentRecord record = (AdjustmentRecord) extras
						.getSerializable("productAddOrderList");
				if (record != null) {
					ArrayList<OrderData> dataList = record.records;

					if (dataList != null && dataList.size() > 0) {
						// Walking backwards while inserting at index 0 keeps the chosen order. For
						// example, [a, b] puts b first and then a in front of it, giving [a, b].
						for (int i = dataList.size() - 1; i >= 0; i--) {
							OrderData odata = dataList.get(i);
							OrderDetail od = odata.detail;

							boolean linePending = false;
							OrderLine line = new OrderLine();

							if (!odata.isNewLine) {

								// Tim trong danh sach san pham yeu cau
								int pos = findLineIndex(od.productId);
								// A product not yet in the order is added below as a new order
								// line.
								if (pos < 0) {
									// mới
									linePending = true;
								} else {
									// Nếu có rồi thì chỉ thay đổi lại giá trị
									line = orderModel.orderLines.get(pos);
									// The old quantity and total are removed before fillOrderLine
									// overwrites the line, and the new ones are added after, so
									// the order totals stay consistent.
									orderModel.minQuantity -= line.detail.quantity;

									orderModel.orderInfo
											.subtractAmount(line.detail.getTotal());

									fillOrderLine(line, od, odata);

									orderModel.minQuantity += line.detail.quantity;
									line.detail.setTotal(line.detail
											.calcTotal());


									orderModel.orderInfo.addAmount(line.detail
											.getTotal());
									line.detail.remark = odata.remark;
									line.detail.statusCode = odata.statusCode;
									line.detail.reasonCode = odata.reasonCode;

									// A line with a remark is forced to program type 0.
									if (!StringUtils.isNullOrEmpty(line.detail.remark)) {
										line.detail.programType = 0;
									}
								}
							} else {
								// Tìm trong danh sách chương trình khuyến mãi
								int pos = findPromoLineIndex(od.productId, od.programType,
										od.remark);
								if (pos < 0) {
									linePending = true;
								} else {
									line = orderModel.productLines.get(pos);
									fillOrderLine(line, od, odata);
									// A matched promotion line is refilled and marked as a
									// promotion line (lineType 1).
									line.detail.lineType = 1;
								}
							}

							if (linePending) {
								fillOrderLine(line, od, odata);

								if (odata.isNewLine) {
									line.detail.lineType = 1; // Khuyen mai
									line.count = 1;
									// New promotion lines go to the top of productLines, and types
									// 1, 3, 4 and 5 also register a promotion entry, as
									// applyProductLines does.
									orderModel.productLines.add(0, line);

									if (line.detail.programType == 1 || line.detail.programType == 4
											|| line.detail.programType == 3 || line.detail.programType == 5) {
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
										line.detail.programType = 0;
									}
									line.detail.setTotal(line.detail
											.calcTotal());
									orderModel.orderInfo.addAmount(line.detail.getTotal());
									// New product lines add their total to the order and go to the
									// top of orderLines.
									orderModel.orderLines.add(0, line);
								}
							}
						}
						// Any added product marks the order as changed, so promotions must be
						// calculated again before saving.
						setButtonsEnabled(false);
						orderModel.isCancelled = true;
					}
				}

			}
			break;

			case 169: {
				if (isVisible()) {
					// Permissions are read again each time, because the price flags decide how
					// rows are built.
					allowLockDate = GlobalInfo.getInstance().isShowPrice();
					allowRoute = GlobalInfo.getInstance().isModifyPrice();
					allowStaffSwitch = GlobalInfo.getInstance().isModifyPricePackage();

					// Existing orders are reloaded: line kinds 1 and 3 through request 27, kind 2
					// through 341. They are also marked locked for the 27/341 response.
					if (orderModel.lineKind != 0) {
						isOrderLocked = true;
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
	public void updateLineAmount(OrderLine line, OrderLineRow row,
			ConvertResult result) {
		// Applies a quantity, unit and price result to a promotion line. detail.amount becomes
		// weight × quantity rounded to three decimals. totalWeight, minQuantity and the parent
		// line's quantity then move by the differences.
		int oldValue = (int) line.detail.quantity;
		double oldTotalWeight = line.detail.amount;

		line.detail.quantity = result.total;
		line.detail.unit = result.unit;
		line.detail.price = result.price;

		// Group totals are rebuilt right after the quantity changes, before the row is checked for
		// shortage.
		orderModel.buildGroupTotals();

		// Example: weight 0.25 and quantity 8 give 2.000.
		BigDecimal amountDecimal = new BigDecimal(StringUtils.formatDecimal(
				"#.###", line.weight));
		BigDecimal quantityDecimal = new BigDecimal(line.detail.quantity);

		amountDecimal = amountDecimal.multiply(quantityDecimal);
		amountDecimal = amountDecimal.setScale(3, RoundingMode.HALF_UP);

		line.detail.amount = amountDecimal.doubleValue();

		// Shortage highlighting only happens on editable screens with a row to draw on.
		if (canEdit && row != null) {
			row.highlightShortage(line);
		}

		// Level 1 lines skip the free-quantity refresh on their row.
		if (line.level != 1) {

			if (row != null)
				row.refreshQuantityFree();
		}

		amountDecimal = new BigDecimal(
				StringUtils.formatDecimal("#.###", orderModel.orderInfo.totalWeight));

		amountDecimal = amountDecimal.subtract(new BigDecimal(StringUtils.formatDecimal(
				"#.###", oldTotalWeight)));

		amountDecimal = amountDecimal.add(new BigDecimal(StringUtils.formatDecimal("#.###",
				line.detail.amount)));

		orderModel.orderInfo.totalWeight = amountDecimal.doubleValue();

		// Example: old quantity 5 and new 8 add 3 to minQuantity and 3 to the parent's quantity.
		orderModel.minQuantity = orderModel.minQuantity - oldValue + result.total;

		line.parent.detail.quantity += (result.total - oldValue);

	}



	/**
	 * Set gio
	 */
	public void setOrderTime(int hourOfDay, int minute) {
		// Pads hours and minutes to two digits. For example, 9 and 5 give "09:05", which is then
		// stored in vatCode.
		String hourText = String.valueOf(hourOfDay);
		String minuteText = String.valueOf(minute);
		if (hourOfDay < 10) {
			hourText = "0" + hourText;
		}
		if (minute < 10) {
			minuteText = "0" + minuteText;
		}
		addressLabel.setTextColor(ColorUtils.getColor(R.color.BLACK));
		addressLabel.setText(hourText + ":" + minuteText);
		orderModel.vatCode = addressLabel.getText().toString().trim();
	}

    // Handles action codes sent by rows, dialogs and popups. Actions that change lines first check
    // that the order can be edited (line kind 0 or 3, or approved -1). Codes not listed go to the
    // base class.
    @Override
    public void onItemAction(int action, View view, Object modelData) {
        switch (action) {
            case 0: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null) {
                    requestProductDetail(String.valueOf(newValue.productCode));
                }
            }
            break;
            // Action 1 requests a line's promotion details.
            case 1: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null) {
                    String promotionCodeInfo = "";
                    String promotionIdInfo = "";
                    OrderDetail orderDetail = newValue.detail;
                    if (orderDetail != null && newValue.promoDetails != null) {
                        // Program codes and ids are joined with commas and the last comma is
                        // removed. For example, "A " and "B" give "A,B".
                        for (int i = 0; i < newValue.promoDetails.size(); i++) {
                            promotionCodeInfo += newValue.promoDetails.get(i).programCode.trim() + ",";
                            promotionIdInfo += newValue.promoDetails.get(i).programId + ",";
                        }
                    }

                    if (promotionCodeInfo.trim().length() > 0) {
                        promotionCodeInfo = promotionCodeInfo.substring(0, promotionCodeInfo.length() - 1);
                    }
                    if (promotionIdInfo.trim().length() > 0) {
                        promotionIdInfo = promotionIdInfo.substring(0, promotionIdInfo.length() - 1);
                    }


                    // With promotion names on the line, the joined id and code lists are sent;
                    // otherwise the line's own promotion count and name text are sent. The line
                    // key is sent in the product code slot.
                    if (!StringUtils.isNullOrEmpty(newValue.detail.promotionNames)) {
                        requestPromotion(newValue.detail.programCode, promotionIdInfo, promotionCodeInfo, newValue.lineKey);
                    } else {
                        requestPromotion(newValue.detail.programCode, "" + newValue.detail.promotionCount, newValue.detail.promotionNameText, newValue.lineKey);
                    }
                    orderModel.autoPromo = false;
                }
            }
            break;
            case 2: {
                if (orderModel.orderInfo != null && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    OrderLine newValue = (OrderLine) modelData;
                    // Action 2 deletes an order line. applyLineResult first runs with a new
                    // ConvertResult to back the line out of the totals, and the line is removed
                    // only if that call succeeds.
                    if (newValue != null && applyLineResult(newValue.index, new DialogUtils.ConvertResult()) >= 0) {

                        orderModel.orderLines.remove(newValue.index);

                        productTable.removeRow(newValue.index);

                        // cap nhat indexParent
                        int size = orderModel.orderLines.size();
                        // Rows after the removed one are renumbered so each line.index still
                        // matches its row position.
                        for (int i = newValue.index; i < size; i++) {
                            OrderProductRow row = (OrderProductRow) productTable.getRow(i);
                            if (row != null) {
                                orderModel.orderLines.get(i).index = i;
                                row.refreshIndex();
                            }
                        }
                        // When the last line is gone, the quantity and amount are reset to zero
                        // exactly.
                        if (orderModel.orderLines.size() == 0) {
                            orderModel.minQuantity = 0L;
                            orderModel.orderInfo.setAmount(0.0);
                            emptyPromotionRow.updateAmountText(orderModel.orderInfo.getRoundedAmount(), orderModel.minQuantity);
                        }
                    }
                }
            }
            break;
            // Action 3 is a quantity typed in a product row, passed as the parent index and a
            // converted value.
            case 3: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                DialogUtils.ConvertResult convertResult = (DialogUtils.ConvertResult) bundle.getSerializable("value");
                if (emptyPromotionRow != null && productTable != null) {
                    applyLineResult(index, convertResult);
                }
            }
            break;
            // Action 4 finds the group whose first line has the same groupId and starts editing
            // it.
            case 4: {
                OrderLine currentValue = (OrderLine) modelData;
                // fucus den nhung dong cung chung trong promotion
                for (Long key : orderModel.linesByGroup.keySet()) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(key);
                    if (tempLines.size() > 0 && tempLines.get(0).groupId.longValue() == currentValue.groupId.longValue()) {
                        selectProducts(tempLines, currentValue);
                        break;
                    }
                }
            }
            break;
            // Action 5 deletes a promotion product line. The order must be editable.
            case 5: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    orderModel.maxAmount -= newValue.detail.amount;

                    // Rows after the removed line are renumbered; an index that is out of range
                    // skips the removal but still updates the totals.
                    if (newValue.index >= 0 && newValue.index < orderModel.productLines.size()) {
                        orderModel.productLines.remove(newValue.index);
                        promotionProductsTable.removeRow(newValue.index);

                        // cap nhat indexParent
                        int size = orderModel.productLines.size();
                        for (int i = newValue.index; i < size; i++) {
                            OrderLineRow row = (OrderLineRow) promotionProductsTable.getRow(i);
                            if (row != null) {
                                orderModel.productLines.get(i).index = i;
                                row.refreshIndex();
                            }
                        }

                        if (newValue.detail.programType == 1 || newValue.detail.programType == 4
                                || newValue.detail.programType == 3 || newValue.detail.programType == 5) {
                            // Only the first promotion entry with the same program code is
                            // removed; the break right after remove stops the for-each before it
                            // iterates the changed list.
                            for (SaleOrderPromotion promotionLine : orderModel.promoLines) {
                                if (newValue.detail.programCode.equals(promotionLine.promotionProgramCode)) {
                                    orderModel.promoLines.remove(promotionLine);
                                    break;
                                }
                            }
                        }
                    }

                    updateTotalAmounts();
                    setButtonsEnabled(false);
                    orderModel.isCancelled = true;
                }
            }
            break;
            // Action 6 is the agreed save confirm: it prepares the header and then saves or
            // updates.
            case 6: {
                setButtonsEnabled(false);
                SaleOrder orderInfo = orderModel.orderInfo;
                // A save starting from approved -1 is recorded as a new item, so the responses can
                // restore -1 or take the new-item path.
                if (orderInfo.approved == -1) {
                    isNewItem = true;
                }
                orderInfo.saveState = 1;
                // The extra discount is added to the order, and the total becomes the model's
                // getTotalAmount.
                orderInfo.addDiscount(orderModel.extraDiscount);
                orderInfo.setTotal(orderModel.getTotalAmount());
                // Imported promotions make the order approved 2 with the import code; otherwise
                // approved is 0.
                if (orderModel.importPromotions.isEmpty()) {
                    orderModel.orderInfo.approved = 0;
                } else {
                    orderModel.orderInfo.approved = 2;
                    orderModel.orderInfo.importCode = StringUtils.getString(R.string.PROMOTION_IMPORT_CODE);
                }
                orderModel.items.clear();
                orderModel.promoHistories.clear();
                // Only orders that already existed get an update date and user.
                if (!isNewItem) {
                    //Ngay update cua don hang
                    orderModel.orderInfo.updateDate = DateUtils.getCurrentDateTime();
                    //User update
                    orderModel.orderInfo.updateUser = GlobalInfo.getInstance().getProfile().getStaff().getUserName();
                }
                // Line kind 3 resends the order (updateOrder) and kind 0 saves it (saveOrder).
                // Any other kind stays on this screen.
                if (orderModel.lineKind == 3) {
                    updateOrder();
                } else if (orderModel.lineKind == 0) {
                    saveOrder();
                }
            }
            break;
            case 9: {
                ActionLog log = GlobalInfo.getInstance().getProfile().getActionLog();
                if (log != null && log.isOr == 1 && StringUtils.isNullOrEmpty(log.endTime)) {
                    supervisorActivity.setPendingRequest(log.objectType, "0", null, this);
                }
                if (orderModel.hasVat) {
                    RemainProductFragment f = (RemainProductFragment) supervisorActivity
                            .getFragmentManager().findFragmentByTag(
                                    DialogUtils.getFragmentTag(RemainProductFragment.class));
                    if (f != null) {
                        f.onBroadcastReceived(141, null);
                    }
                    DialogUtils.popFragment(supervisorActivity);
                } else if (orderModel.isCancelled) {
                    DialogUtils.popFragment(supervisorActivity);
                }
            }
            break;
            // These dialog choices need no work here.
            case 7:
            case 10:
            case 15:
            case 17:
            case 19:
            case 24:
            case 25:
            case 32:
            case 35:
            case 37:
                break;
            case 12:
                updateTotalAmounts();
                break;
            // Action 13 is a quantity edit on a promotion product row. Grouped lines are clamped
            // against their whole group, and a line without a group is clamped on its own.
            case 13: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine newValue = (OrderLine) bundle.getSerializable("value");
                OrderLineRow newRow = (OrderLineRow) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                // If the group list is missing or empty, convertResult keeps a new ConvertResult's
                // values.
                if (newValue.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(newValue.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, newValue, newRow);
                    }
                } else {
                    orderLines.add(newValue);
                    convertResult = buildQuantitySelection(orderLines, newValue, newRow);
                }

                if (emptyPromotionRow != null && promotionProductsTable != null) {
                    applyItemResult(newRow, index, convertResult);
                    // For new "SO" orders, a product that is also in a discount line forces a full
                    // refresh, and focus goes back to its edit field.
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(newValue)) {
                        refreshOrderData();
                        ((OrderLineRow) newValue.rowView).totalEdit.requestFocus();
                    }
                }
            }
            break;
            // Action 14 (agree on the change-order-mode prompt) flips the confirm checkbox and
            // runs its click handler as if tapped.
            case 14: {
                CheckBox box = cbOrderConfirm;
                box.setChecked(!box.isChecked());
                onClick(cbOrderConfirm);
            }
            break;
            case 16:
                showPromotionChooser((OrderLine) modelData);
                break;
            // Action 18 is the same as action 13, but for sub lines of pack lines, addressed by
            // parent and child index.
            case 18: {
                Bundle bundle = (Bundle) modelData;
                int index = bundle.getInt("indexParent");
                int indexChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine newValue = (OrderLine) bundle.getSerializable("value");
                OrderLineRow newRow = (OrderLineRow) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                if (newValue.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(newValue.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, newValue, newRow);
                    }
                } else {
                    orderLines.add(newValue);
                    convertResult = buildQuantitySelection(orderLines, newValue, newRow);
                }

                if (emptyPromotionRow != null && promotionOrderTable != null) {
                    applyOrderChildResult(newRow, index, indexChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(newValue)) {
                        refreshOrderData();
                        ((OrderLineRow) newValue.rowView).totalEdit.requestFocus();
                    }
                }
            }
            break;
            case 21:
                finishOrderFlow();
                break;
            // Action 22 is the agree choice of the exit confirm; it carries the flag given to
            // confirmExitOrder.
            case 22:
                if (modelData != null && modelData instanceof Integer) {
                    setRequestCode((Integer) modelData);
                }
                break;
            case 23: {
                // day chuc nang luu va quay ve man hinh tram don hang
                AlertDialog dialog = returnDialog;
                // Action 23 is the agreed payment: the return dialog closes and the payment goes
                // out as request 342.
                if (dialog != null) {
                    dialog.dismiss();
                }
                supervisorActivity.showProgressDialog(StringUtils.getString(R.string.TEXT_SAVING_OWE));
                submitOrder();
            }
            break;
            case 26:
                showPromotionPopup((OrderLine) modelData);
                break;
            // Action 27 is a change to a promotion's received count. Matching lines of the same
            // program, product group and group level are scaled to the new ratio, and any group is
            // collapsed to the matched line.
            case 27: {
                OrderLine newValue = (OrderLine) ((Bundle) modelData).getSerializable("data");
                newValue.promotion.isActiveFlag = false;

                // Discount lines are not searched. When the line is found in more than one place,
                // tier wins over pack, and pack over product.
                int lineInProductIndex = indexOfOrParent(newValue, orderModel.productLines);
                int lineInOrderIndex = indexOfOrParent(newValue, orderModel.packLines);
                int lineInPromotionIndex = indexOfOrParent(newValue, orderModel.tierLines);

                ArrayList<OrderLine> orderLines = new ArrayList<>();
                if (lineInProductIndex >= 0) {
                    orderLines = orderModel.productLines;
                }
                if (lineInOrderIndex >= 0) {
                    orderLines = orderModel.packLines.get(lineInOrderIndex).subLines;
                }
                if (lineInPromotionIndex >= 0) {
                    orderLines = orderModel.tierLines.get(lineInPromotionIndex).subLines;
                }
                ArrayList<OrderLine> promotionGroupLinesNew = new ArrayList<>();
                ArrayList<OrderLine> removedLines = new ArrayList<>();

                int removedPos = -1;
                for (OrderLine orderLine : orderLines) {
                    if (orderLine.detail.programCode.equals(newValue.promotion.promotionProgramCode)
                            && orderLine.detail.productGroupId == newValue.promotion.productGroupId
                            && orderLine.detail.groupLevelId == newValue.promotion.groupLevelId) {
                        DialogUtils.ConvertResult itemResult = new DialogUtils.ConvertResult();
                        // Int arithmetic; for example, received 1, quantity 9 and maximum 2 give
                        // 4.
                        int result = orderLine.promotion.quantityReceived * (int) orderLine.detail.quantity
                                / orderLine.promotion.quantityReceivedMax;
                        itemResult.packageQuantity = 0L;
                        itemResult.total = itemResult.retailQuantity = result;

                        if (lineInProductIndex >= 0) {
                            applyItemResult((OrderLineRow) orderLine.rowView, orderLine.index, itemResult);
                        }
                        if (lineInOrderIndex >= 0) {
                            applyOrderChildResult((OrderLineRow) orderLine.rowView, orderLine.index, orderLine.childIndex, itemResult);
                        }
                        if (lineInPromotionIndex >= 0) {
                            applyPromotionLineResult((OrderLineRow) orderLine.rowView, orderLine.index, orderLine.childIndex, itemResult);
                        }

                        // cap nhat cac dong cung nhom trong promotion
                        if (orderLine.groupId != null) {
                            ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                            if (tempLines != null && tempLines.size() > 0) {
                                for (OrderLine groupLine : tempLines) {

                                    groupLine.attachPromotions(orderModel.promoLines);

                                    // Each group line's amount is scaled by its own promotion's
                                    // ratio after its promotion is attached.
                                    groupLine.detail.amount = groupLine.promotion.quantityReceived
                                            * groupLine.detail.quantity
                                            / groupLine.promotion.quantityReceivedMax;
                                    // Only the first matching grouped line is recorded: its
                                    // position, the whole group to remove, and the line itself to
                                    // put back.
                                    if (removedPos == -1) {
                                        removedPos = orderLines.indexOf(orderLine);
                                        removedLines.addAll(tempLines);
                                        promotionGroupLinesNew.add(orderLine);
                                    }
                                }
                            }
                        }
                    }
                }
                // The whole group is removed and only the recorded line is put back at the group's
                // old position.
                if (removedPos >= 0) {
                    orderLines.removeAll(removedLines);
                    orderLines.addAll(removedPos, promotionGroupLinesNew);
                }

                refreshOrderData();
                ((OrderLineRow) newValue.rowView).quantityReceivedEdit.requestFocus();
            }
            break;
            // Action 28 is the agree choice shown after payment or save messages.
            case 28:
                if (hasPromotionError) {
                    DialogUtils.popFragment(supervisorActivity);
                    break;
                }
                saveAndCheckVisit(orderModel.headerTotals.getCustomerIdAsString());
                break;
            // Action 29 is the same as action 13, but for sub lines of discount lines.
            case 29: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                int qttChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine orderLine = (OrderLine) bundle.getSerializable("value");
                OrderLineRow newRow = (OrderLineRow) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                if (orderLine.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, orderLine, newRow);
                    }
                } else {
                    orderLines.add(orderLine);
                    convertResult = buildQuantitySelection(orderLines, orderLine, newRow);
                }

                if (emptyPromotionRow != null && promotionAccumulationTable != null) {
                    applyAccumulationResult(newRow, qtt, qttChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(orderLine)) {
                        refreshOrderData();
                        ((OrderLineRow) orderLine.rowView).totalEdit.requestFocus();
                    }
                }
            }
            break;
            // Action 30 asks before deleting a discount line; agree leads to action 31 with the
            // same line.
            case 30: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue != null
                        && (orderModel.lineKind == 0 || orderModel.lineKind == 3 || orderModel.orderInfo.approved == -1)) {
                    DialogUtils.showConfirmDialog(this, supervisorActivity,
                            StringUtils.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
                            StringUtils.getString(R.string.TEXT_AGREE), 31,
                            StringUtils.getString(R.string.TEXT_CANCEL), 32, newValue);
                }
            }
            break;
            // Action 31 removes the discount line at its index and refreshes; an index that is out
            // of range does nothing.
            case 31: {
                OrderLine newValue = (OrderLine) modelData;
                if (newValue.index >= 0 && newValue.index < orderModel.discountLines.size()) {
                    orderModel.discountLines.remove(newValue.index);
                    refreshOrderData();
                    supervisorActivity.showToastMessage(StringUtils.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
                }
            }
            break;
            // Action 33 is the same as action 13, but for sub lines of tier lines.
            case 33: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                int qttChild = bundle.getInt("indexChild");
                DialogUtils.ConvertResult convertResult = new DialogUtils.ConvertResult();
                OrderLine orderLine = (OrderLine) bundle.getSerializable("value");
                OrderLineRow newRow = (OrderLineRow) bundle.getSerializable("tableRow");
                ArrayList<OrderLine> orderLines = new ArrayList<>();
                if (orderLine.groupId != null) {
                    ArrayList<OrderLine> tempLines = orderModel.linesByGroup.get(orderLine.groupId);
                    if (tempLines != null && tempLines.size() > 0) {
                        convertResult = buildQuantitySelection(tempLines, orderLine, newRow);
                    }
                } else {
                    orderLines.add(orderLine);
                    convertResult = buildQuantitySelection(orderLines, orderLine, newRow);
                }

                if (emptyPromotionRow != null && promotionNewOpenTable != null) {
                    applyPromotionLineResult(newRow, qtt, qttChild, convertResult);
                    if (orderType == 1 && orderModel.lineKind == 0 && isProductAlreadyAdded(orderLine)) {
                        refreshOrderData();
                        ((OrderLineRow) orderLine.rowView).totalEdit.requestFocus();
                    }
                }
            }
            break;
            // Action 34 (agree on manual promotions) still checks for priceless products, and
            // agree on that leads to action 44, which validates.
            case 34: {
                // man hinh khuyen mai
                String productCodeNoPrice = getProductCodesText();
                if (!StringUtils.isNullOrEmpty(productCodeNoPrice)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, productCodeNoPrice),
                            StringUtils.getString(R.string.TEXT_AGREE), 44, StringUtils.getString(R.string.TEXT_DENY),
                            45, null);
                    break;
                }

                validateAndConfirmSave();
            }
            break;
            // Action 36 (agree on changed quantities) moves through the remaining prompts in the
            // same order as the save click: manual promotions, then priceless products, then
            // validation.
            case 36: {
                String manualPromotions = orderModel.getManualPromotionText();
                if (!StringUtils.isNullOrEmpty(manualPromotions)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, manualPromotions),
                            StringUtils.getString(R.string.TEXT_AGREE), 34, StringUtils.getString(R.string.TEXT_DENY),
                            35, null);
                    break;
                }
                String productCodeNoPrice = getProductCodesText();
                if (!StringUtils.isNullOrEmpty(productCodeNoPrice)) {
                    DialogUtils.showMessageDialog(this, "", StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, productCodeNoPrice),
                            StringUtils.getString(R.string.TEXT_AGREE), 44, StringUtils.getString(R.string.TEXT_DENY),
                            45, null);
                    break;
                }

                validateAndConfirmSave();
            }
            break;
            // Action 38 syncs promotions for the first shop id after the mismatch prompt.
            case 38:
                supervisorActivity.showLoadingDialog(StringUtils.getString(R.string.PROMOTION_SYN), false);
                supervisorActivity.syncPromotion((Long) GlobalInfo.getInstance().getShopIds().get(0));
                break;
            // Action 39 (cancel on the mismatch prompt) allows saving without a sync.
            case 39: {
                // Hoan thanh dat hang, chuyen sang man hinh khuyen mai
                setButtonsEnabled(true);
                btnCancel.setText(StringUtils.getString(R.string.TEXT_SAVE));
            }
            break;
            case 40: {
                // sua so luong dat
                ChangePromotionNumRow newRow = (ChangePromotionNumRow) view;
                OrderLine newValue = (OrderLine) modelData;

                // "SO" lines of type 6 use the int clamp against detail.quantityLimit; all other
                // lines use the group limit clamp.
                int num = orderType == 1 && newValue.lineType == 6
                        ? clampQuantityValue(newRow.numberEdit, newValue)
                        : (int) clampQuantityInput(newRow.numberEdit, newValue).total;
                // The shared per-product line is updated before the line's own amount is set,
                // because the update relies on the old amount.
                updateOrderItemQuantity(newValue);
                newValue.detail.amount = num;
                newRow.updateColor(newValue);
            }
            break;
            // Actions 41 and 42 are typed retail and package prices; -1 marks a missing price.
            case 41: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                double total = bundle.getDouble("value");
                if (emptyPromotionRow != null && productTable != null) {
                    updateItemValue(qtt, total, false);
                }

            }
            break;
            case 42: {
                Bundle bundle = (Bundle) modelData;
                int qtt = bundle.getInt("indexParent");
                double total = bundle.getDouble("value");
                if (emptyPromotionRow != null && productTable != null) {
                    updateItemValue(qtt, total, true);
                }

            }
            break;
            // Action 43 is the deny choice of the exit confirm: flag -1 finishes the flow, and any
            // other flag goes back.
            case 43:
                if (modelData != null && modelData instanceof Integer) {
                    if (((Integer) modelData).intValue() == -1) {
                        finishOrderFlow();
                    } else {
                        supervisorActivity.onBackPressed();
                    }
                }
                break;
            // Action 44 is the agree choice on the priceless-products prompt.
            case 44:
                validateAndConfirmSave();
                break;
            // Actions 48 to 50 open, apply and close the on-top detail popup. Applying rebinds the
            // row and turns off saving until promotions are calculated again.
            case 48: {
                DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_ON_TOP_DETAIL");
                currentPromotion = (OrderLine) modelData;
                currentRowView = (OrderProductRow) view;
                showPromotionOnTopDetail();
            }
            break;
            case 49: {
                // The chosen line is bound to the row that opened the popup, saved in
                // currentRowView by action 48.
                OrderLine line = currentPromotion = (OrderLine) modelData;
                currentRowView.bind(line);
                AlertDialog dialog = dialogPromotionOnTop;
                if (dialog != null) {
                    dialog.dismiss();
                    dialogPromotionOnTop = null;
                    promotionOnTopView = null;
                }
                setButtonsEnabled(false);
            }
            break;
            case 50: {
                AlertDialog dialog = dialogPromotionOnTop;
                if (dialog != null) {
                    dialog.dismiss();
                    dialogPromotionOnTop = null;
                    promotionOnTopView = null;
                }
            }
            break;
            // Actions 51 to 53 work the same way for the choose-detail popup.
            case 51: {
                DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_CHOOSE_DETAIL");
                currentPromotion = (OrderLine) modelData;
                currentRowView = (OrderProductRow) view;
                showPromotionChooseDetail();
            }
            break;
            case 52: {
                OrderLine line = currentPromotion = (OrderLine) modelData;
                currentRowView.bind(line);
                AlertDialog dialog = chooseDetailDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    chooseDetailDialog = null;
                    chooseDetailPopup = null;
                }
                setButtonsEnabled(false);
            }
            break;
            case 53: {
                AlertDialog dialog = chooseDetailDialog;
                if (dialog != null) {
                    dialog.dismiss();
                    chooseDetailDialog = null;
                    chooseDetailPopup = null;
                }
            }
            break;
            case 408:
                supervisorActivity.showKeyboardCustom(view);
                break;
            // Action 447 shows the in-app keyboard in popupWindow, which is the change-quantity
            // dialog's window.
            case 447: {
                Window window = popupWindow;
                if (window != null) {
                    supervisorActivity.showKeyboardInWindow(window, view);
                }
            }
            break;
            default:
                super.onItemAction(action, view, modelData);
                break;
        }
    }

	// Moves to the screen for code 56 with empty arguments.
	public void openRouteScreen() {
		Bundle paramObject = new Bundle();
		switchFragment(paramObject, 56, ActionNavigator.getInstance());
	}

	// Sends request 40 with the promotion code, ids and shop, and shows a progress message while
	// it runs.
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

	// Handles row events from the popups. Event 82 swaps a product into currentItem's place. Event
	// 296 switches the pack program. Event 499 requests a promotion by id. Event 0 opens product
	// detail.
	@Override
	public void onRowAction(int eventId, View sender, Object data) {
		if (eventId == 82) {
			replaceProduct((OrderLine) data, currentItem);
			if (confirmDialog.isShowing()) confirmDialog.dismiss();
		} else if (eventId == 296) {
			// The switch happens only when pack lines exist and the picked program differs from
			// that of the first pack line.
			if (orderModel.packLines.size() > 0) {
				OrderLine choosedLine = (OrderLine) data;
				OrderLine currentLine = orderModel.packLines.get(0);
				if (!currentLine.detail.programCode.equals(choosedLine.detail.programCode)) {
					// Discounts the old program spread over the order lines are taken back first,
					// so they are not counted twice.
					if (currentLine.lineType == 1) {
						for (OrderLine it : orderModel.orderLines) {
							ArrayList<SaleOrderPromoDetail> removed = new ArrayList<>();
							for (SaleOrderPromoDetail allocation : it.allocations) {
								if (allocation.programCode.equals(currentLine.detail.programCode)) {
									it.detail.reduceDiscountAmount(allocation.discountAmount);
									removed.add(allocation);
								}
							}
							it.allocations.removeAll(removed);
						}
					}

					// The new program's discount is spread from the last order line to the first,
					// and the last line visited takes the remainder. Example: 5% over amounts
					// [200, 100] with a total of 12 gives 5 to index 1 and 7 to index 0.
					if (choosedLine.lineType == 1) {
						for (OrderLine it : orderModel.discountAll) {
							if (it.detail.programCode.equals(choosedLine.detail.programCode)) {
								double totalDistrubuted = 0;
								double total = it.detail.getTotal();
								int length = orderModel.orderLines.size();
								int counted = 0;
								// distribute the discount over the order lines, last line first
								for (int i = length - 1; i >= 0; i--) {
									OrderLine orderline = orderModel.orderLines.get(i);
									counted++;
									// The percent is rounded to two decimals before being applied
									// to each line's rounded amount.
									double amountLeft = new DecimalCalculator(StringUtils.formatNumber("#.##",
											it.detail.discountPercent)).multiply(new BigDecimal(orderline.detail.getRoundedAmount()))
											.divide(new BigDecimal(100)).toDouble();

									if (amountLeft > total) {
										amountLeft = total;
									}
									// the last line takes whatever remains
									if (totalDistrubuted + amountLeft > total || counted == orderModel.orderLines.size()) {
										amountLeft = total - totalDistrubuted;
									}

									totalDistrubuted = totalDistrubuted + amountLeft;
									orderline.detail.addDiscountAmount(amountLeft);
									SaleOrderPromoDetail allocation = new SaleOrderPromoDetail();
									allocation.setFromOrderItem(it, amountLeft);
									allocation.isOwner = 2;
									orderline.allocations.add(allocation);
								}
							}
						}
					}

					// Promotion entries of the old program are removed, and those of the new
					// program are copied in from promoLinesExtra.
					ArrayList<SaleOrderPromotion> promo = new ArrayList<>();
					for (SaleOrderPromotion o : orderModel.promoLines) {
						if (currentLine.detail.programCode.equals(o.promotionProgramCode)) {
							promo.add(o);
						}
					}
					orderModel.promoLines.removeAll(promo);

					for (SaleOrderPromotion tmp : orderModel.promoLinesExtra) {
						if (choosedLine.detail.programCode.equals(tmp.promotionProgramCode)) {
							orderModel.promoLines.add(tmp);
						}
					}

					// The pack lines become every discountAll line of the chosen program, and the
					// model is marked dirty before the refresh.
					ArrayList<OrderLine> programLines = new ArrayList<>();
					for (OrderLine orderLine : orderModel.discountAll) {
						if (orderLine.detail.programCode.equals(choosedLine.detail.programCode)) {
							programLines.add(orderLine);
						}
					}
					orderModel.packLines.clear();
					orderModel.packLines.addAll(programLines);
					orderModel.dirty = true;
					refreshOrderData();
				}
			}
			if (productDialog.isShowing()) productDialog.dismiss();
			showAccumulationRemain();
		} else if (eventId == 499) {
			requestPromotionById("" + ((Long) data).longValue());
		}

		// Event 0 is checked separately from the chain above, so it runs even after another
		// branch; none of those branches use 0.
		if (eventId == 0) {
			OrderLine item = (OrderLine) data;
			if (item != null) {
				requestProductDetail(String.valueOf(item.detail.productId));
			}
		}
	}

	/** return index of item or index of its parent in list (if exist) */
	int indexOfOrParent(OrderLine item, ArrayList<OrderLine> list) {
		// Lists are searched with indexOf, which uses equals. When the item is not in the list,
		// the first entry whose parents list contains it is returned instead.
		int index = list.indexOf(item);
		if (index < 0) {
			for (OrderLine entry : list) {
				if (entry.parents.indexOf(item) >= 0) {
					index = list.indexOf(entry);
					break;
				}
			}
		}
		return index;
	}

	// A row is enabled only when leaving needed no confirmation; a shown dialog blocks it.
	@Override
	public boolean isItemEnabled(int position) {
		return !confirmExitOrder(position);
	}

	/**
	 * @param l la danh sach dat hang
	 * */

	boolean haveSameStatus(ArrayList<OrderLine> l) {
		// Compares each line with the one before it, so empty and one-item lists count as the
		// same.
		boolean isSame = true;
		for (int i = 1; i < l.size(); i++) {
			if (l.get(i).orderStatus != l.get(i - 1).orderStatus) {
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

		// An invalid task turns the result code into 0 and shows a cancel message before the base
		// class handles it.
		if (!DialogUtils.isTaskValid()) {
			rCode = 0;
			supervisorActivity.showCancelTaskMessage();

		}
		super.onActivityResult(requestCode, rCode, data);
	}


	// Handles clicks on the buttons, labels, checkboxes and inputs of this screen and its popups,
	// comparing by view identity; anything else goes to the base class.
	@Override
	public void onClick(View v) {
		if (v == addBillButton) {
			DialogUtils.hideKeyboard(supervisorActivity);
			if (orderModel != null && orderModel.orderInfo != null) {
				if (orderModel.lineKind == 0
						|| orderModel.lineKind == 3
						|| orderModel.orderInfo.approved == -1) {
					requestProductsNotIn();
				}
			}
		} else if (v == this.btnCancel || v == this.btnConfirm) {
			// Saving is blocked with an alert that names the customer when the device is not close
			// enough to the shop.
			if (!isWithinShopDistance()) {
				ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
				Customer customer = actionLog != null ? actionLog.customer : orderModel.headerTotals;
				String msg = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " " +
						customer.customerCode + " - " + customer.customerName + " " +
						StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
				DialogUtils.showAlert(supervisorActivity, msg, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
				return;
			}
			String names = orderModel.getDiscountNames();
			String chaneds = orderModel.getChangedItemNames();
			// Checks are tried in order, and the first that applies shows its prompt. Incomplete
			// allocation for "SO" asks with codes 14 and 15, listing the product codes. A discount
			// line on "SO" only alerts. Changed quantities ask with 36 and 37, manual promotions
			// with 34 and 35, and priceless products with 44 and 45. With none of these,
			// validation runs.
			if (orderType == 1 && !orderModel.isAllocationComplete()) {
				Collection<OrderLine> col = orderModel.linesById.values();
				ArrayList<Object> productCodes = new ArrayList<>();
				for (OrderLine line : col) {
					productCodes.add(line.productCode);
				}
				DialogUtils.showConfirm(this, supervisorActivity,
						StringUtils.getFormattedString(R.string.TEXT_CONFIRM_CHANGE_ORDER_MODE, TextUtils.join(", ", productCodes)), StringUtils.getString(R.string.TEXT_AGREE),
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
			// A recalculation drops the quantity map, so group edits start fresh afterwards.
			saveAndSend();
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
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
		} else if (v == btnCloseChangeNumPopup) {
			if (changeNumDialog.isShowing()) {
				supervisorActivity.dismissPopupWindow();
				changeNumDialog.dismiss();
			}

			// Cancelling the change-quantity popup writes the saved quantities back, and the model
			// then recalculates its lines.
			for (OrderLine l : selectedItems) {
				if (pendingQuantities.containsKey(l.detail.productId)) {
					int a = pendingQuantities.get(l.detail.productId).intValue();
					l.detail.quantity = a;
				}
			}
			orderModel.recalcLines();

		} else if (v == btnOkChangeNumPopup) {
			if (changeNumDialog.isShowing()) {
				supervisorActivity.dismissPopupWindow();
				changeNumDialog.dismiss();
			}

			// OK applies the edited quantities to the group and moves the group back into its
			// list.
			distributeQuantities();
		}
		else if (v == cbOrderConfirm) {
			// Checked means "IN" (orderType 0). Unchecking switches to "SO" only while
			// isPriceListDisabled is true; otherwise an alert is shown, the box stays unchecked,
			// and orderType and the recalculation are left unchanged.
			boolean currentCheck = true;
			if (cbOrderConfirm.isChecked()) {
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
				ViewAccessController.getInstance().applyAccessOverride(btnConfirm, 1);
				layoutOrderSection.setVisibility(View.VISIBLE);
				orderType = 0;
			} else {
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
			// The order header's type follows orderType, even after a refused switch.
			if (orderType == 0) {
				orderModel.orderInfo.orderType = "IN";
			} else {// SO
				orderModel.orderInfo.orderType = "SO";
			}
			// isNewOrder is cleared so saveAndSend does not show the "choose product" error for a
			// type switch.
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
			// Both inputs are reformatted and the remainder recalculated, so the check uses the
			// final typed values.
			formatAmountInput(promotionInput);
			formatAmountInput(cashInput);
			updateRemaining();
			// Example: total 500, cash 300 and debt 250 make 550, which is over 500 and rejected
			// with code 25; with 200 and 100 a confirm with code 23 is shown, which leads to
			// submitOrder.
			if (cashAmount > 0 || debtAmount > 0) {
				if (orderModel.footer.total < cashAmount + debtAmount) {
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
			// Tapping either payment input opens the in-app keyboard through action 447.
			onItemAction(447, v, null);
		} else if (v == autoCheckBox) {
			// The key-shop choice is stored in the model before the recalculation, so request 79
			// sees it.
			orderModel.recalculated = autoCheckBox.isChecked();
			saveAndSend();
			quantityMap = null;
		} else {
			super.onClick(v);
		}
	}

	// Reads the arguments into the model before any view exists. setRetainInstance keeps this
	// fragment, and its model, across configuration changes. "state" gives the line kind (default
	// 1), and "cusID" must be numeric.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		supervisorActivity = (SupervisorActivity) getActivity();
		supervisorActivity.registerListener(this);
		Bundle data = getArguments();
		if (data != null) {
			orderModel.lineKind = data.getInt("state", 1);
			// New orders (line kind 0) set isVisitPlan to 1 only when "isOr" is "0". Kind 2 reads
			// "orderId" as the source PO id, and any other kind reads it as the sale order id.
			if (orderModel.lineKind == 0) {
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
			// hasVat is taken from "hasRemainProduct" and decides where the exit flow returns to.
			orderModel.hasVat = data.getBoolean("hasRemainProduct", false);
			orderModel.orderInfo.customerId = orderModel.headerTotals.customerId;
			shopCode = data.getString("shopId");
			// pageCount holds the staff id; requestOrderPricing and requestOrderInfo send it back
			// as "staffId".
			orderModel.pageCount = data.getInt("staffId");
			orderModel.isLoaded = true;
		}
	}

	// Creates the screen. Permissions and shop limits are read, the access configuration for the
	// role is loaded, and the views are bound. A new order is then set up locally, while an
	// existing one is requested. The debit and priority requests are always sent.
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_order_view, null);
		this.allowLockDate = (GlobalInfo.getInstance().isShowPrice());
		this.allowRoute = (GlobalInfo.getInstance().isModifyPrice());
		this.allowStaffSwitch = (GlobalInfo.getInstance().isModifyPricePackage());
		// The base class builds the final view around the inflated layout, and that returned view
		// is what bindViews searches.
		View view = super.onCreateView(inflater, v, savedInstanceState);
		minAmount = GlobalInfo.getInstance().getProfile().getShopInfo().getMinAmount();
		maxAmount = GlobalInfo.getInstance().getProfile().getShopInfo().getMaxAmount();
		// Role type 2 loads one screen's access configuration and every other role loads the
		// other; the access codes used in bindViews depend on it.
		if (GlobalInfo.getInstance().getProfile().getUserInfo().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSDONHANG_TAODONHANG);
		} else {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_TAODONHANG);
		}
		bindViews(view);

		hideHeader();
		supervisorActivity
				.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_ORDER));

		// Only a fragment created with arguments (isLoaded) sets up or loads an order.
		if (orderModel.isLoaded) {
			if (orderModel.lineKind == 0) {
				initOrderData();
				loadNewOrderPromotions();
			} else {
				this.isOrderLocked = false;
				if (orderModel.lineKind == 1
						|| orderModel.lineKind == 3) {
					requestOrderPricing("" + orderModel.orderInfo.saleOrderId);
				} else if (orderModel.lineKind == 2) {
					requestOrderInfo(String.valueOf(orderModel.orderInfo.fromPoCustomerId));
				}
			}
			requestOrderData();
			// "ORDER_PIRITY" is sent as the priority code as written; response 102 fills the
			// priority list.
			sendPriorityRequest("ORDER_PIRITY", orderModel.orderInfo.customerId);
			ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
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

	// The activity is told the order screen closed and stops sending events to this fragment.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (supervisorActivity != null) {
			supervisorActivity.onOrderSelected();
			supervisorActivity.unregisterListener(this);
		}
	}

	// Dismiss listener of the payment dialog; only the dialogShowing flag changes.
	@Override
	public void onDismiss(DialogInterface d) {
		this.dialogShowing = false;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Gaining focus opens the in-app keyboard; losing it reformats the amount in that input.
		if (view == promotionInput || view == cashInput) {
			if (hasFocus) {
				onItemAction(447, view, null);
			} else {
				if (view == promotionInput) {
					formatAmountInput(promotionInput);
				} else {
					formatAmountInput(cashInput);
				}

			}
		}

	}
    @Override
    public void onRowClick(View v, Object item) {
    }
    // When a priority is picked, the order type code is set and default delivery texts are filled
    // from its kind. Kind "A" uses now for both date and time. Kind "B" uses now with the date
    // greyed and locked. Kind "C" uses tomorrow at "08:00". Other kinds only get today's date.
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == prioritySpinner) {
            DocumentType type = getProductTypeAt(prioritySpinner.getSelectedItemPosition());
            if (type != null) {
                orderModel.orderInfo.orderTypeCode = type.getTypeCode();
                // The calendar is taken in GMT+7; kind "C" adds one day to it before the date is
                // formatted.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+7"));
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                if ("A".equals(type.getKind())) {
                    addressLabel.setText(format.format(cal.getTime()));
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 1);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 1);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 1);
                } else if ("B".equals(type.getKind())) {
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 3);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 2);
                    addressLabel.setText(format.format(cal.getTime()));
                    customerLabel.setTextColor(Color.GRAY);
                } else if ("C".equals(type.getKind())) {
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(deliveryTimeLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(customerLabel, 2);
                    com.jalrolix.dmscore.util.ViewAccessController.getInstance().applyAccessOverride(addressLabel, 2);
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    addressLabel.setText("08:00");
                    customerLabel.setTextColor(Color.BLACK);
                }
                customerLabel.setText(dateFormat.format(cal.getTime()));
                addressLabel.setTextColor(Color.BLACK);
                // The first selection after an order loads puts back the loaded day and time
                // texts; any later selection stores the shown texts into the model.
                if(isDataLoaded){
                    isDataLoaded = false;
                    customerLabel.setText(orderModel.currencyCode );
                    addressLabel.setText(orderModel.vatCode);
                }else{
                    orderModel.currencyCode = customerLabel.getText().toString().trim();
                    orderModel.vatCode = addressLabel.getText().toString().trim();
                }


            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> view) {

    }


    // Runs the full refresh only while autoPromo is false, then sets it. requestProductsNotIn and
    // action 1 clear it, so returning from those screens redraws everything and reapplies the view
    // state.
    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        if (!orderModel.autoPromo) {
            refreshOrderData();
            customerLabel.setText(orderModel.currencyCode);
            addressLabel.setText(orderModel.vatCode);
            orderModel.autoPromo = true;
            initOrderViews();
            bindOrderTypeSpinner();
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        setOrderTime(hourOfDay,minute);
    }

    // Adds one promotion product row for productLines[pos]. The display texts are filled, the
    // line's amount is rounded to a whole number, and maxAmount and vatAmount are updated. For
    // editable "SO" orders the line's promotion level is set.
    public void recalculateItem(DMSTableView table, int pos) {
        orderModel.productLines.get(pos).displayMax = DialogUtils.formatAmount(orderModel.productLines.get(pos).maxReceivedQty, orderModel.productLines.get(pos).convfact);
        orderModel.productLines.get(pos).displayTotal = DialogUtils.formatAmount(orderModel.productLines.get(pos).maxAmount, orderModel.productLines.get(pos).convfact);
        OrderLineRow row = new OrderLineRow(supervisorActivity, allowLockDate);
        row.setActionListener(this);
        com.jalrolix.dmscore.model.report.OrderLine line = orderModel.productLines.get(pos);
        line.rowIndex = pos;
        // maxAmount adds up quantities, and vatAmount adds up the amounts rounded to three
        // decimals.
        orderModel.maxAmount += line.detail.quantity;
        line.detail.setAmount(Math.round(line.detail.calcTotal()));
        orderModel.vatAmount = new DecimalCalculator(StringUtils.formatNumber("#.###", orderModel.vatAmount)).add(new BigDecimal(line.detail.amount)).compute().toDouble();

        line.orderStatus = orderModel.orderInfo.status;
        line.attachPromotions(orderModel.promoLines);
        if (orderModel.lineKind == 3
                || orderModel.lineKind == 0
                || orderModel.orderInfo.approved == -1) {

            if (orderType == 1) {
                // Example: maxReceivedQty 10 and a parent quantity of 12 is over the limit, giving
                // level 2 for promotional lines and 1 for others.
                if (line.maxReceivedQty <= 0
                        || (line.parent.detail.quantity > line.maxReceivedQty)) {
                    if (line.isPromotional) {
                        line.promoLevel = 2;
                    } else {
                        line.promoLevel = 1;
                    }
                } else {
                    // A promotional line within the limit goes back to its default level only when
                    // its promotion has received its full maximum.
                    if (line.isPromotional) {
                        if (line.promotion != null) {
                            if (line.promotion.quantityReceived == line.promotion.quantityReceivedMax) {
                                line.promoLevel = line.defaultLevel;
                            }
                        }
                    }
                }
            }
        }
        row.bindWithOptions(line, canEdit);

        if (orderModel.lineKind != 0
                && orderModel.lineKind != 3
                && orderModel.orderInfo.approved != -1){
            row.totalEdit.setEnabled(false);
        }
        table.addRow(row);
    }

    public int getVisibilityMode() {
        // hasSelection records whether an exit dialog was shown, so the save response can finish
        // the flow. View.GONE is returned in that case, and -1 otherwise.
        boolean checkExistListProduct = confirmExitOrder(-1);
        hasSelection = checkExistListProduct;
        if (checkExistListProduct) {
            return View.GONE;
        }
        return -1;
    }
    // Applies the OK of the change-quantity popup. When any quantity is positive, each selected
    // line gets its chosen quantity and amount. The free allowance left over is added to the last
    // line with a positive quantity, and the group is moved back into its list. When all
    // quantities are zero, nothing changes.
    void distributeQuantities() {
        boolean hasQuantity = false;
        for (Map.Entry<Integer, Integer> entry : quantityMap.entrySet()) {
            if (entry.getValue() > 0) {
                hasQuantity = true;
                break;
            }
        }

        if (hasQuantity) {
            if (quantityMap != null) {
                // lay san pham che do nhieu san pham
                com.jalrolix.dmscore.model.report.OrderLine row = selectedItems.get(0);
                // The allowance comes from the first selected line, scaled by its promotion ratio.
                // For example, a free maximum of 10 with received 1 of 2 gives 5.
                int maxFree = row.detail.maxQuantityFree;
                SaleOrderPromotion promotion = row.promotion;
                if (promotion != null)
                    maxFree = promotion.quantityReceived * maxFree / promotion.quantityReceivedMax;

                int promoLevel = 0;
                for (OrderLine line : selectedItems) {
                    if (line.lineKind == 6) {
                        line.promoLevel = 0;
                    }

                    if (quantityMap.get(line.detail.productId) != null) {
                        int filledValue = quantityMap.get(line.detail.productId);
                        line.detail.quantity = filledValue;
                        // The amount is unit price × quantity, with the price read through a
                        // three-decimal format and the result rounded HALF_UP to three places.
                        BigDecimal tmpDecimal = (new BigDecimal(StringUtils.formatNumber("#.###", line.unitPrice)))
                                .multiply(new BigDecimal(line.detail.quantity)).setScale(3, RoundingMode.HALF_UP);
                        line.detail.amount = tmpDecimal.doubleValue();
                        maxFree = maxFree - filledValue;
                        // row ends as the last line with a positive quantity, and the leftover
                        // allowance is given to it.
                        if (filledValue > 0) {
                            row = line;
                        }
                    } else {
                        line.detail.quantity = 0;
                    }

                    // For "SO" lines the promotion level is set again, using the same limit rules
                    // as recalculateItem; type 6 lines keep level 0.
                    if (orderType == 1) {
                        refreshItem(line);

                        if (line.maxReceivedQty <= 0
                                || (line.parent.detail.quantity > line.maxReceivedQty)) {
                            if (line.lineKind != 6) {
                                if (line.isPromotional) {
                                    line.promoLevel = 2;
                                } else {
                                    line.promoLevel = 1;
                                }
                            }
                            promoLevel = line.promoLevel;
                        } else {
                            if (line.isPromotional) {
                                if (line.promotion != null) {
                                    if (line.promotion.quantityReceived == line.promotion.quantityReceivedMax) {
                                        line.promoLevel = line.defaultLevel;
                                    }
                                }
                            }
                        }
                    }
                }
                // If any "SO" line went over its limit, every selected line takes that line's
                // level.
                if (orderType == 1) {
                    if (promoLevel != 0) {
                        for (com.jalrolix.dmscore.model.report.OrderLine line : selectedItems) {
                            line.promoLevel = promoLevel;
                        }
                    }
                }
                // Example: allowance 5 and quantities 2 and 1 leave 2, so the last positive line
                // goes from 1 to 3, when its level is 0 or 2.
                if (row.promoLevel == 0) {
                    if (orderType != 1 || row.lineKind != 6) {
                        row.detail.quantity += maxFree;
                    }
                } else if (row.promoLevel == 2) {
                    row.detail.quantity += maxFree;
                }

            }
            moveSelectedProducts(selectedItems);
        }
    }

    // Sends the typed payment as request 342: debtAmount goes into subtotal and cashAmount into
    // lineDiscount.
    void submitOrder() {
        orderModel.subtotal = debtAmount;
        orderModel.lineDiscount = cashAmount;
        ThreadState inEvent = new ThreadState();
        inEvent.payload = orderModel;
        inEvent.listener = this;
        inEvent.requestCode = 342;
        ActionNavigator.getInstance().dispatch(inEvent);
    }

    // Reads both payment inputs as numbers and shows footer.total minus cash minus debt.
    void updateRemaining() {
        String str = StringUtils.normalizeNumber(cashInput.getText().toString());
        cashAmount = StringUtils.toDouble(str);
        str = StringUtils.normalizeNumber(promotionInput.getText().toString());
        debtAmount = StringUtils.toDouble(str);

        // Example: total 500, cash 200 and debt 100 show 200; a negative result is shown as it is.
        double remaining = orderModel.footer.total - cashAmount - debtAmount;
        StringUtils.setAmountText(remainingView, remaining);
    }

    // Has no body. distributeQuantities calls it for each "SO" line just before setting the level,
    // so the level is based on the line's values as they stand.
    public void refreshItem(OrderLine line) {
    }

}
