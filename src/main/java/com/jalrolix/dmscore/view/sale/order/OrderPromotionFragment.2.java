package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class OrderPromotionFragment extends BaseFragment implements
		View.OnClickListener, ItemClickListener,
		AdapterView.OnItemSelectedListener, RowListener, DialogInterface.OnDismissListener,
		View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.RoleSelectListener {
	// TAG uses SaleOrderFragment's class name, so log lines from this fragment appear under that
	// name.
	public static final String TAG = SaleOrderFragment.class.getName();
	private DMSTableView promotionKeyShopTable;
	private DMSTableView promotionAccumulationTable;
	private DMSTableView promotionOrderTable;
	private DMSTableView tableChangeNumPromotion;
	private DMSTableView promotionNewOpenTable;
	private DMSTableView tableProductPromotion;
	private DMSTableView promotionProductsTable;
	private LinearLayout layoutDetailTop;
	private LinearLayout layoutPromotionItems;
	private LinearLayout layoutPromotionDetail;
	private Button btnAddPromotion;
	private Button addBillButton;
	private Spinner prioritySpinner;
	private TextView customerLabel;
	private TextView addressLabel;
	private TextView titleLabel;
	private TextView promotionProductTitle;
	private TextView tvPromotionCode;
	private TextView tvPromotionName;
	private DMSTableView promotionProductsHeaderTable;
	private LinearLayout layoutOnTop;
	TextView keyShopPromotionText;
	private LinearLayout layoutContainer;
	private Button btnConfirm;
	private CheckBox cbOrderConfirm;
	private Button btnCancel;

	private Button btnClosePromotionPopup;
	private Button btnOkChangeNumPopup;
	private Button btnCloseChangeNumPopup;
	private CheckBox autoCheckBox;
	PromoChoosePopup chooseDetailPopup;
	AlertDialog chooseDetailDialog;
	PromotionOnTopDetailView promotionOnTopView;
	AlertDialog dialogPromotionOnTop;
	private AlertDialog changeNumDialog;
	private AlertDialog confirmDialog;
	private boolean allowLockDate;
	OrderLine currentPromotion;
	private int orderType;

	HashMap<Integer, Integer> quantityMap;
	HashMap<Integer, Integer> pendingQuantities;

	private SalesOrder orderModel = new SalesOrder();

	private ArrayList<OrderLine> selectedItems = new ArrayList<OrderLine>();
	private OrderLine currentItem = new OrderLine();
	SupervisorActivity supervisorActivity;

	String shopCode = "";
	Window popupWindow = null;
	TextView tvChangeCode = null;
	TextView tvChangeName = null;

	private void bindOrderTypeSpinner() {
		// Without limits the spinner keeps its previous adapter and selection.
		if (orderModel.limits != null) {
			String[] orderTypeArray = new String[orderModel.limits.size()];

			for (int i = 0, size = orderModel.limits.size(); i < size; i++) {
				orderTypeArray[i] = orderModel.limits.get(i).getName();
			}
			StringSpinnerAdapter spinnerAdapter = new StringSpinnerAdapter(
					this.supervisorActivity, R.layout.simple_spinner_item,
					orderTypeArray);
			prioritySpinner.setAdapter(spinnerAdapter);
			selectOrderType(orderModel.orderInfo.priority);
		}
	}

	// Rebuilds all promotion tables from orderModel. It resets maxAmount and vatAmount to zero
	// first, because recalculateItem runs once per product line.
	private void fillDetailTables() {
		orderModel.maxAmount = 0;
		orderModel.vatAmount = 0f;
		promotionProductsHeaderTable.clearAll();
		if (!promotionProductsHeaderTable.hasHeader()) {
			OrderPromotionRow2 headerRow = new OrderPromotionRow2(
					this.supervisorActivity, allowLockDate);
			headerRow.showHeaderTitles();
			promotionProductsHeaderTable.setHeader(headerRow);
		}
		promotionProductsTable.clearAllRows();
		promotionOrderTable.clearAllRows();
		promotionAccumulationTable.clearAllRows();
		promotionNewOpenTable.clearAllRows();
		promotionKeyShopTable.clearAllRows();
		// Every promotion is first marked inactive. The recalculation and the row binding below
		// decide again which ones are active.
		for (SaleOrderPromotion saleOrderPromotion : orderModel.promoLines) {
			saleOrderPromotion.isActiveFlag = false;
		}
		if (orderModel.productLines.size() > 0) {
			int productsSize = orderModel.productLines.size();
			for (int i = 0; i < productsSize; i++) {
				recalculateItem(promotionProductsTable, i);
			}
		}

		int isAutoPromo = 0;

		if (orderModel.packLines.size() > 0) {
			int packListSize = orderModel.packLines.size();
			for (int i = 0; i < packListSize; ++i) {
				// Only the first pack line is handled here. When there are discount-all entries,
				// its isUsing flag is set to the opposite of hasCustomer.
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
				// Promotions of type 5 are fixed for order type 1 or line kind 3.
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

		if (orderModel.freeLines.size() > 0) {
			boolean hasFreeProduct = false;
			int freeLinesSize = orderModel.freeLines.size();
			for (int i = 0; i < freeLinesSize; i++) {
				OrderLine line = orderModel.freeLines.get(i);
				// Free lines are shown only when they have a positive amount or are of type 10.
				// The key-shop section is hidden when no free line qualifies.
				if (line.detail.getAmount() > 0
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

		// Free lines do not count toward showing the products title and header.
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

		// The total is the rounded amount, minus the rounded discount, minus the model's total
		// amount. It is recomputed after every rebuild of the tables.
		orderModel.orderInfo
				.setTotal(orderModel.orderInfo.getRoundedAmount()
						- orderModel.orderInfo.getRoundedDiscount() - orderModel
						.getTotalAmount());
	}

	private void selectProducts(ArrayList<OrderLine> items, OrderLine row) {
		selectedItems = items;
		currentItem = row;
		// Items that do not all share one status open the product chooser. Otherwise the quantity
		// editor opens, with both maps filled from each line's quantity.
		if (!haveSameStatus(items)) {
			showProductPromotionPopup();
		} else {
			quantityMap = new HashMap<Integer, Integer>();
			pendingQuantities = new HashMap<Integer, Integer>();
			for (OrderLine line : items) {
				int productIndex = indexOfOrParent(line,
						orderModel.productLines);
				int packIndex = indexOfOrParent(line, orderModel.packLines);
				int discountIndex = indexOfOrParent(line,
						orderModel.discountLines);
				int tierIndex = indexOfOrParent(line, orderModel.tierLines);
				line.bindPromotion(orderModel.promoLines);
				// Lines found in none of the four promotion lists are reset to quantity 0 before
				// they are stored in the maps.
				if (productIndex >= 0 || packIndex >= 0 || discountIndex >= 0
						|| tierIndex >= 0) {
					// Only the line for the clicked row's product takes the typed quantity. A
					// value that cannot be parsed is logged, and the line keeps its previous
					// quantity.
					if (line.detail.productId == row.detail.productId) {
						if (row.row.quantityEdit.getText().toString().length() > 0) {
							try {
								int tempQty = DialogUtils.parseQuantity(
										row.row.quantityEdit.getText().toString(),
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
				// Both maps start with the same values. pendingQuantities is the copy that edits
				// can change, while quantityMap keeps the starting point.
				quantityMap.put(line.detail.productId, (int) line.detail.quantity);
				pendingQuantities.put(line.detail.productId, (int) line.detail.quantity);
			}
			showChangeNumPromotionPopup();
		}
	}

	private void setEditable(boolean editable) {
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
		// The confirm and auto check boxes follow the editable state only when lineKind is
		// nonzero.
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
			// For order type 0 the confirm box is always unchecked. It is also locked once
			// approved differs from -1, even when the view is editable.
			if (orderType == 0) {
				cbOrderConfirm.setChecked(false);
				if (orderModel.orderInfo.approved != -1) {
					ViewAccessController.getInstance().applyAccessOverride(
							cbOrderConfirm, 3);
				}
			}
		}
	}

	private void showPromotionChooseDetail() {
		DebugLog.warn(TAG, "showPopupPromotionChooseDetail()");
		// The dialog and its popup are built once and reused. Later calls only reload the
		// promotions, and the popup keeps the currentPromotion it was first given.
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
		chooseDetailPopup.loadPromotions(orderModel.lineKind);
		chooseDetailDialog.show();
	}

	private void setButtonsEnabled(boolean enabled) {
		// isPaid mirrors the enabled state of the confirm and cancel buttons.
		orderModel.isPaid = enabled;
		DialogUtils.setViewEnabled(btnConfirm, enabled);
		DialogUtils.setViewEnabled(btnCancel, enabled);
	}

	private void showPromotionOnTopDetail() {
		DebugLog.warn(TAG, "showPopupPromotionOnTopDetail()");
		// Built once and reused, like the choose-detail dialog. Only the promotion list is
		// reloaded on each call.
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

	private boolean isProductAlreadyAdded(OrderLine line) {
		boolean isAlreadyAdded = false;
		for (OrderLine discount : orderModel.discountLines) {
			for (OrderLine child : discount.childItems) {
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
		// The dialog is built once. Rows are added on every call, and no clearing is shown here.
		if (confirmDialog == null) {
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
		tvPromotionCode.setText(currentItem.detail.programCode);
		tvPromotionName.setText(currentItem.detail.programName);

		if (selectedItems.size() > 0) {
			int index = 1;
			for (OrderLine pm : selectedItems) {
				attachOrderItem(pm);
				pm.bindPromotion(orderModel.promoLines);
				SelectPromotionProductRow row2 = new SelectPromotionProductRow(
						this.supervisorActivity, tableProductPromotion);
				row2.setClickable(true);
				row2.setTag(Integer.valueOf(index));
				row2.bindRow(index, pm);
				if (currentItem.productCode.equals(pm.productCode)) {
					row2.setSelectedBackground();
				}
				row2.setListener(this);
				tableProductPromotion.addRow(row2);
				index++;
			}
		} else {
			tableProductPromotion.showEmptyView();
		}
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();

		}
	}

	private void showChangeNumPromotionPopup() {
		// Unlike the other popups, this dialog and its table are built again on every call, so
		// each opening starts with fresh rows.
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
				ChangePromotionNumRow row3 = new ChangePromotionNumRow(
						this.supervisorActivity, tableChangeNumPromotion);
				row3.setClickable(true);
				row3.setTag(Integer.valueOf(index));
				row3.setListener(this);
				row3.bindRow(index, pm);
				tableChangeNumPromotion.addRow(row3);
				index++;
			}
		} else {
			tableChangeNumPromotion.showEmptyView();
		}
		if (!changeNumDialog.isShowing()) {
			// Keeps the window so that later code can reach the open change-quantity popup.
			popupWindow = window;
			changeNumDialog.show();

		}
	}

	private void requestPriorityInfo(String priorityCode, long customerId) {
		Bundle data = new Bundle();
		data.putString("cusID", String.valueOf(customerId));
		data.putString("priorityCode", priorityCode);
		sendRequest(data, 102, ActionNavigator.getInstance());
	}

	// Puts the products with a positive quantity back into their promotion list,
	// at the lowest position the given products held there
	private void applyChangedPromotionProducts(ArrayList<OrderLine> items) {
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
		ArrayList targetList = new ArrayList<>();
		// The checks run in order, so a later match wins. If the current item is found both as a
		// product line and inside a tier line, the tier line's children are the list that gets
		// edited.
		if (productIndex >= 0) {
			targetList = orderModel.productLines;
		}
		if (packIndex >= 0) {
			targetList = orderModel.packLines.get(packIndex).childItems;
		}
		if (discountIndex >= 0) {
			targetList = orderModel.discountLines.get(discountIndex).childItems;
		}
		if (tierIndex >= 0) {
			targetList = orderModel.tierLines.get(tierIndex).childItems;
		}
		// Both removal and reinsertion are skipped when the chosen list is empty, but the order
		// data is still refreshed below.
		if (targetList.size() > 0) {
			int insertIndex = -1;
			for (OrderLine line : items) {
				int index = targetList.indexOf(line);
				// && binds tighter than ||, so the first product sets insertIndex even when
				// indexOf returns -1. After that, only a smaller non-negative position replaces
				// it.
				if (index >= 0 && index < insertIndex || insertIndex == -1) {
					insertIndex = index;
				}
			}
			targetList.removeAll(items);
			// insertIndex is the lowest position a given product held, taken before removeAll
			// shifts anything. For example, products at positions 2 and 4 in a list of 6 leave 4
			// items, and the kept ones go back in starting at 2. If the first product was not in
			// the list, insertIndex stays -1 and addAll throws.
			targetList.addAll(insertIndex, keptItems);
		}
		refreshOrderData();
	}

	// Joins the distinct codes of promotion products whose price fields are not set
	private String getProductCodesWithoutPrice() {
		StringBuilder builder = new StringBuilder();
		// Without allowLockDate the result is always an empty string.
		if (allowLockDate) {
			HashMap map = new HashMap<>();
			ArrayList list = new ArrayList<>();
			// Lines of program types 1 to 5 are skipped. Only the children of pack, discount and
			// tier lines are checked without regard to type.
			for (OrderLine line : orderModel.productLines) {
				int programType = line.detail.programType;
				if (programType != 1 && programType != 2 && programType != 4
						&& programType != 3 && programType != 5) {
					list.add(line);
				}
			}
			for (OrderLine line : orderModel.packLines) {
				if (line.childItems.size() > 0) {
					list.addAll(line.childItems);
				}
			}
			for (OrderLine line : orderModel.discountLines) {
				if (line.childItems.size() > 0) {
					list.addAll(line.childItems);
				}
			}
			for (OrderLine line : orderModel.tierLines) {
				if (line.childItems.size() > 0) {
					list.addAll(line.childItems);
				}
			}
			for (OrderLine line : (ArrayList<OrderLine>) list) {
				OrderDetail detail = line.detail;
				if (detail.productId > 0 && detail.price <= 0.0
						&& detail.priceId <= 0L
						&& !map.containsValue(line.productCode)) {
					String code = line.productCode;
					map.put(code, code);
				}
			}
			Iterator iterator = map.values().iterator();
			while (iterator.hasNext()) {
				builder.append((String) iterator.next() + ", ");
			}
			if (builder.length() >= 2) {
				// Deletes only the character before the final one, so the trailing ", " becomes a
				// trailing space, for example "A, B, " turns into "A, B ".
				builder.replace(builder.length() - 2, builder.length() - 1, "");
			}
		}
		return builder.toString();
	}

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
		// The staffId parameter carries pageCount as text.
		data.putString("staffId", orderModel.pageCount + "");
		data.putBoolean("isNeedGenPrice", false);
		data.putInt("cusTypeID",
				orderModel.headerTotals.getCustomerTypeId());
		sendRequest(data, 27,
				ActionNavigator.getInstance());
	}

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

	private void replaceProduct(OrderLine oldPromotionLine, OrderLine newPromotionLine) {
		// Nothing changes and nothing is refreshed when both lines carry the same product.
		if (oldPromotionLine.detail.productId != newPromotionLine.detail.productId) {
			if (oldPromotionLine.promotionType == 0) {
				int index = orderModel.productLines.indexOf(newPromotionLine);
				if (index >= 0) {
					if (newPromotionLine.promotion != null) {
						// Scales the original quantity by the share of the new line's promotion
						// that has been received. For example, originalQuantity 10 with 3 of 5
						// received gives 6. A zero quantityReceivedMax divides by zero.
						oldPromotionLine.detail.quantity = oldPromotionLine.detail.originalQuantity
								* newPromotionLine.promotion.quantityReceived
								/ newPromotionLine.promotion.quantityReceivedMax;
					} else {
						oldPromotionLine.detail.quantity = 1
								* oldPromotionLine.detail.originalQuantity;
					}
					// The old line takes over the slot the new line held, so the row order stays
					// the same.
					orderModel.productLines.set(index, oldPromotionLine);
				}
			} else if (oldPromotionLine.promotionType == 3
					|| oldPromotionLine.promotionType == 6
					|| oldPromotionLine.promotionType == 9) {
				ArrayList<OrderLine> outParents = new ArrayList<OrderLine>();
				if (oldPromotionLine.promotionType == 3) {
					outParents = orderModel.packLines;
				} else if (oldPromotionLine.promotionType == 6) {
					outParents = orderModel.discountLines;
				} else if (oldPromotionLine.promotionType == 9) {
					outParents = orderModel.tierLines;
				}
				boolean isFound = false;
				// Only the first parent whose children contain the new line is changed.
				for (OrderLine line : outParents) {
					int index = line.childItems.indexOf(newPromotionLine);
					if (index >= 0) {
						if (newPromotionLine.promotion != null) {
							oldPromotionLine.detail.quantity = oldPromotionLine.detail.originalQuantity
									* newPromotionLine.promotion.quantityReceived
									/ newPromotionLine.promotion.quantityReceivedMax;
						} else {
							oldPromotionLine.detail.quantity = 1
									* oldPromotionLine.detail.originalQuantity;
						}
						line.childItems.set(index, oldPromotionLine);
						isFound = true;
					}
					if (isFound) {
						break;
					}
				}
			}
			refreshPromotionState();
			refreshOrderData();
			showAccumulationRemain();
		}
	}

	private DocumentType getProductTypeAt(int spinnerIndex) {
		// Out-of-range indexes, including -1 when nothing is selected, return null instead of
		// throwing.
		return spinnerIndex >= 0 && spinnerIndex < orderModel.limits.size() ?
				orderModel.limits.get(spinnerIndex) : null;
	}

	private void showCustomerDialog() {
		if (orderModel.hasVat) {
			DialogUtils.hideKeyboard(supervisorActivity);
		}
		FragmentManager fm = this.supervisorActivity.getFragmentManager();
		CustomerListFragment customerFragment = (CustomerListFragment) fm
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		// An existing customer list is told to skip its next selection before the request opens it
		// again.
		if (customerFragment != null) {
			customerFragment.skipNextSelection = true;
		}
		DialogUtils.hideKeyboard(this.supervisorActivity);
		ThreadState state = new ThreadState();
		state.listener = this;
		Bundle data = new Bundle();
		data.putString("cusID",
				orderModel.headerTotals.getCustomerIdString());
		state.params = data;
		state.requestCode = 38;
		ActionNavigator.getInstance().navigate(state);
	}

	private void requestProductsNotIn() {
		Bundle data = new Bundle();
		data.putSerializable("listProductNotIn", orderModel.orderLines);
		data.putString("cusID",
				orderModel.headerTotals.getCustomerIdString());
		data.putInt("cusTypeID", orderModel.headerTotals.getCustomerTypeId());
		data.putString("ORDER_TYPE", orderModel.orderInfo.orderType);
		ThreadState threadState = new ThreadState();
		threadState.listener = this;
		threadState.params = data;
		threadState.requestCode = 35;
		SaleActionHandler.getInstance().navigate(threadState);
		// autoPromo is cleared as soon as the request is sent, without waiting for its result.
		orderModel.autoPromo = false;
	}

	private boolean validateDateRange() {
		String priorityCode = "";
		int i = 0, size = orderModel.limits.size();
		for (; i < size; i++) {
			DocumentType type = orderModel.limits.get(i);
			// priorityCode stays empty when no limit matches, which takes the non-A path and skips
			// the check.
			if (type.getId() == orderModel.orderInfo.priority) {
				priorityCode = type.getCode();
				break;
			}
		}
		// Priority code A copies the create date into the delivery date. Any other code builds the
		// delivery date from currencyCode and vatCode.
		if ("A".equals(priorityCode)) {
			orderModel.orderInfo.deliveryDate = orderModel.orderInfo.createDate;
			applyDeliveryDate();
		} else {
			orderModel.orderInfo.deliveryDate = DateUtils.buildDateTime(orderModel.currencyCode,
					orderModel.vatCode);
		}
		boolean isValid = true;
		// Only priority C is checked, and it fails when the delivery date is before the create
		// date. A parse failure is logged, and the date is still treated as valid.
		if ("C".equals(priorityCode)) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				Date createDate = dateFormat.parse(orderModel.orderInfo.createDate);
				Date deliveryDate = dateFormat.parse(orderModel.orderInfo.deliveryDate);
				// Date.compareTo returns exactly -1, 0 or 1, so this test means "earlier than".
				if (deliveryDate.compareTo(createDate) == -1) {
					isValid = false;
				}
			} catch (ParseException e) {
				DebugLog.warn("", CrashHandler.getStackTraceText(e));
			}
		}
		return isValid;
	}

}
