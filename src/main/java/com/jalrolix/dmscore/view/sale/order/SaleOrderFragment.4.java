package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint({ "UseSparseArrays", "InflateParams" })
public class SaleOrderFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
									RowListener, DialogInterface.OnDismissListener,
									View.OnFocusChangeListener, DatePickerDialog.OnDateSetListener,
									TimePickerDialog.OnTimeSetListener, RoleActivity.RoleSelectListener {
	private AlertDialog chooserDialog;
	private AlertDialog changeNumDialog;
	private DMSTableView promotionTable;
	private DMSTableView changeNumTable;
	private TextView promotionCodeText;
	private TextView promotionNameText;
	private Button btDialogClose;
	private Button btChangeNumClose;
	private Button btChangeNumConfirm;
	private int orderType;
	private TextView amountLabel;
	private Spinner filterSpinner;
	public CustomerListItem currentOrder2;
	SalesPersonActivity salesActivity;
	private SalesOrder orderData = new SalesOrder();
	private ArrayList<OrderLine> orderItems = new ArrayList<>();
	private OrderLine currentOrder = new OrderLine();
	Window changeNumWindow = null;
	TextView changeNumCodeText = null;
	TextView changeNumNameText = null;

	// Request 27 loads the customer's order. Price generation is requested only when lineKind is
	// 3.
	private void loadCustomerOrder(String order) {
		if (salesActivity != null) {
			salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
		}
		
		boolean isPrice = orderData.lineKind == 3;
		Bundle bundle = new Bundle();
		bundle.putString("order", order);
		bundle.putLong("cusID", orderData.headerTotals.customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		bundle.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId() + "");
		bundle.putBoolean("isNeedGenPrice", isPrice);
		bundle.putInt("cusTypeID", orderData.headerTotals.getChannelTypeId());
		sendRequest(bundle, 27, ActionNavigator.getInstance());
	}
	
	// The chooser dialog is built once and reused. Its rows are rebuilt from orderItems on every
	// call, so the list always reflects the current lines.
	private void showPromotionDialog() {
        if(chooserDialog == null) {
        	AlertDialog.Builder chooserDialogBuilder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
        	View view = salesActivity.getLayoutInflater().inflate(R.layout.layout_select_product_promotion_view,null);
			promotionTable = (DMSTableView) view
					.findViewById(R.id.tbProductPromotionList);
			promotionTable.setListener(this);
			
			promotionCodeText = (TextView) view.findViewById(R.id.tvCTKMCode);
			promotionNameText = (TextView) view.findViewById(R.id.tvCTKMName);			
			
			btDialogClose = (Button) view.findViewById(R.id.btClosePopupPrograme);
			btDialogClose.setOnClickListener(this);
			
			SelectPromotionProductRow row = new SelectPromotionProductRow(salesActivity, promotionTable);
			bindTable(promotionTable, row);
			promotionTable.getPagingControl().setVisibility(View.GONE);
			chooserDialogBuilder.setView(view);
			chooserDialog = chooserDialogBuilder.create();
			chooserDialog.setCancelable(false);
			chooserDialog.setCanceledOnTouchOutside(false);
			Window chooserWindow = chooserDialog.getWindow();
			// An alpha of 0 makes the window background fully transparent, so only the inflated
			// layout is visible.
			chooserWindow.setBackgroundDrawable(new ColorDrawable(
					Color.argb(0, 255, 255, 255)));
			
			 chooserWindow.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
			 DialogUtils.dialogHeight(600));
		     chooserWindow.setGravity(Gravity.CENTER);
			
		}
		promotionCodeText.setText(currentOrder.detail.promoCode);
		promotionNameText.setText(currentOrder.detail.promoName);
		promotionTable.clearRows();
		if(orderItems.size() > 0) {
			int i = 1;
			for (OrderLine item : orderItems) {
				// Each line gets its promotion copy and the order's promotion lines before it is
				// bound to a row.
				attachPromoCopy(item);
				item.setPromotions(orderData.promoLines);
				SelectPromotionProductRow row = new SelectPromotionProductRow(salesActivity, promotionTable);
				row.setClickable(true);
				// Row tags and numbers start at 1, not 0.
				row.setTag(i);
				row.bindRow(i, item);
				// The row for the current line is matched by product code and highlighted.
				if(currentOrder.productCode.equals(item.productCode)) {
					row.setSelectedBackground();
				}
				row.setListener(this);
				promotionTable.addRow(row);
				i++;
			}
		} else {
			promotionTable.showEmptyView();
		}
		if(!chooserDialog.isShowing()) {
			chooserDialog.show();
		}
		
	}
	
	// Request 341 loads the order with the same customer, shop and staff keys as the order load,
	// but without the price flags.
	private void loadOrderById(String order) {
		if (salesActivity != null) {
			salesActivity.showLoadingDialog(StringUtils.getString(R.string.loading), true);
		}
		Bundle bundle = new Bundle();
		bundle.putString("order", order);
		bundle.putLong("cusID", orderData.headerTotals.customerId);
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		bundle.putString("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId() + "");
		sendRequest(bundle, 341, ActionNavigator.getInstance());
	}

	// This dialog is rebuilt on every call. A copy already showing is dismissed first, so only one
	// is ever on screen.
	private void showChangeNumDialog() {
		AlertDialog dialog = changeNumDialog;
		if (dialog != null && dialog.isShowing()) {
			changeNumDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity, R.style.DarkAlertDialog);
		View view = salesActivity.getLayoutInflater().inflate(R.layout.layout_change_num_product_promotion_view, null);
		changeNumTable = (DMSTableView) view.findViewById(R.id.tbProductPromotionList);
		changeNumTable.setListener(this);
		changeNumCodeText = (TextView) view.findViewById(R.id.tvCTKMCode);
		changeNumNameText = (TextView) view.findViewById(R.id.tvCTKMName);
		btChangeNumClose = (Button) view.findViewById(R.id.btClosePopupPrograme);
		btChangeNumClose.setOnClickListener(this);
		btChangeNumConfirm = (Button) view.findViewById(R.id.btOKPopupProgrameChangeNum);
		btChangeNumConfirm.setOnClickListener(this);
		changeNumTable.addHeader(new ChangePromotionNumRow(salesActivity, changeNumTable));
		changeNumTable.getPagingControl().setVisibility(View.GONE);
		builder.setView(view);
		changeNumDialog = builder.create();
		changeNumDialog.setCanceledOnTouchOutside(false);
		changeNumDialog.setCancelable(false);
		Window window = changeNumDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
		window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, DialogUtils.dialogHeight(600));
		window.setGravity(Gravity.CENTER);
		if (changeNumCodeText != null) {
			changeNumCodeText.setText(currentOrder.detail.promoCode);
		}
		if (changeNumNameText != null) {
			changeNumNameText.setText(currentOrder.detail.promoName);
		}
		changeNumTable.clearRows();
		if (orderItems.size() > 0) {
			int i = 1;
			for (OrderLine item : orderItems) {
				ChangePromotionNumRow row = new ChangePromotionNumRow(salesActivity, changeNumTable);
				row.setClickable(true);
				row.setTag(i);
				row.setListener(this);
				row.bindRow(i, item);
				changeNumTable.addRow(row);
				i++;
			}
		} else {
			changeNumTable.showEmptyView();
		}
		if (!changeNumDialog.isShowing()) {
			changeNumWindow = window;
			changeNumDialog.show();
		}
	}
	
	// Returns null for an index outside the limits list, so callers must check for null.
	private DocumentType getOrderTypeAt(int which) {
		if (which >= 0 && which < orderData.limits.size()) {
			return orderData.limits.get(which); 
		}
		
		return null;
	}

	/**
	 * Puts the given lines back into the list that holds the current line, at the
	 * position of the first of them, keeping only those with a positive quantity.
	 */
	private void replaceOrderLines(ArrayList<OrderLine> lines) {
		// Finds which list holds the current line. The checks below run in a fixed order, so if
		// the line appears in several lists, the last match wins: order promotions, then group
		// promotions, then product promotions, then product lines.
		int productIndex = indexOfItem(currentOrder, orderData.productLines);
		int productPromotionIndex = indexOfItem(currentOrder, orderData.productPromotions);
		int groupPromotionIndex = indexOfItem(currentOrder, orderData.groupPromotions);
		int orderPromotionIndex = indexOfItem(currentOrder, orderData.orderPromotions);
		// Only lines with a quantity above zero are put back. Lines at zero or below are removed
		// from the target and not re-inserted.
		ArrayList<OrderLine> keptLines = new ArrayList<>();
		for (OrderLine line : lines) {
			if (line.detail.quantity > 0.0) {
				keptLines.add(line);
			}
		}
		// Starts as an empty list that nothing else refers to. If the current line is in none of
		// the lists, the size check below skips the replacement, but the totals are still
		// recalculated.
		ArrayList<OrderLine> target = new ArrayList<>();
		if (productIndex >= 0) {
			target = orderData.productLines;
		}
		if (productPromotionIndex >= 0) {
			target = orderData.productPromotions.get(productPromotionIndex).children;
		}
		if (groupPromotionIndex >= 0) {
			target = orderData.groupPromotions.get(groupPromotionIndex).children;
		}
		if (orderPromotionIndex >= 0) {
			target = orderData.orderPromotions.get(orderPromotionIndex).children;
		}
		if (target.size() > 0) {
			// The insert point is the lowest position any of the given lines had in the target. It
			// must be taken before removeAll, because removal shifts the later positions.
			int insertIndex = -1;
			for (OrderLine line : lines) {
				int index = target.indexOf(line);
				if (index >= 0 && index < insertIndex || insertIndex == -1) {
					insertIndex = index;
				}
			}
			// The given lines are removed and the kept ones added back at the same spot, so the
			// rest of the list keeps its relative order.
			target.removeAll(lines);
			target.addAll(insertIndex, keptLines);
		}
		calculateMoneyTotals();
		showBillTotals();
	}

	private void openCustomerDetail(CustomerListItem item) {
		CustomerListFragment listFragment = (CustomerListFragment) salesActivity.getFragmentManager()
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		if (listFragment != null) {
			listFragment.needRefresh = true;
		}
		DialogUtils.hideLoadingDialog(salesActivity);
		String customerId = item.customer.getCustomerId();
		String customerCode = item.customer.getCustomerCode();
		String customerName = item.customer.getCustomerName();
		String address = item.customer.getAddress();
		int channelTypeId = item.customer.getChannelTypeId();
		int isOr = item.isOr;
		Customer customer = item.customer;
		String cashierStaffId = customer.cashierStaffId;
		String deliveryId = customer.deliveryId;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", customerId);
		bundle.putString("cusCode", customerCode);
		bundle.putString("cusName", customerName);
		bundle.putString("customer add", address);
		bundle.putString("cashierStaffId", cashierStaffId);
		bundle.putString("deliveryId", deliveryId);
		bundle.putString("isOr", String.valueOf(isOr));
		bundle.putInt("cusTypeID", channelTypeId);
		bundle.putSerializable("CustomerListItem", item);
		handleViewEvent(bundle, 485, ActionNavigator.getInstance());
	}

	private void requestCustomerInfo() {
		if (orderData.hasVat) {
			DialogUtils.hideLoadingDialog(salesActivity);
		}
		CustomerListFragment listFragment = (CustomerListFragment) salesActivity.getFragmentManager()
				.findFragmentByTag(DialogUtils.getFragmentTag(CustomerListFragment.class));
		if (listFragment != null) {
			listFragment.needRefresh = true;
		}
		DialogUtils.hideLoadingDialog(salesActivity);
		ThreadState req = new ThreadState();
		req.listener = this;
		Bundle bundle = new Bundle();
		bundle.putString("cusID", orderData.headerTotals.getCustomerId());
		req.extras = bundle;
		req.requestCode = 38;
		ActionNavigator.getInstance().navigate(req);
	}

	// The needLoadProducts flag is cleared as soon as the request is dispatched, not when the
	// result arrives.
	private void requestProductList() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("listProductNotIn", orderData.excludedProducts);
		bundle.putString("cusID", orderData.headerTotals.getCustomerId());
		bundle.putInt("cusTypeID", orderData.headerTotals.getChannelTypeId());
		bundle.putString("ORDER_TYPE", orderData.orderInfo.orderType);
		ThreadState req = new ThreadState();
		req.listener = this;
		req.extras = bundle;
		req.requestCode = 35;
		SaleActionHandler.getInstance().navigate(req);
		orderData.needLoadProducts = false;
	}

	// Lines with programType 5 are stored as negatives. Example: quantity 3 and amount 30000
	// become -3 and -30000. Math.abs makes a repeat call leave the signs negative instead of
	// flipping them back.
	private void cancelReturnedLines() {
		int size = orderData.productLines.size();
		for (int i = 0; i < size; i++) {
			OrderLine line = orderData.productLines.get(i);
			OrderDetail detail = line.detail;
			// lines of this type are kept with negative values
			if (detail.programType == 5) {
				detail.setStockQuantity(detail.getRealQuantity());
				SaleOrder orderInfo = orderData.orderInfo;
				// The return quantity is added before the line's quantity is negated.
				orderInfo.totalReturnQuantity = (long) (orderInfo.totalReturnQuantity + detail.quantity);
				detail.quantity = -Math.abs(detail.quantity);
				detail.amount = -Math.abs(detail.amount);
				detail.discountAmount = -Math.abs(detail.discountAmount);
				OrderLine linkedLine = line.linkedLine;
				if (linkedLine != null) {
					OrderDetail linkedDetail = linkedLine.detail;
					linkedDetail.quantity = -Math.abs(linkedDetail.quantity);
				}
				// The amount is read after negation, so a negative value is passed to addAmount.
				orderData.orderInfo.addAmount(line.detail.getAmount());
			}
		}
	}

	// A syncState of 0 marks the visit with flag 1 and returns to the customer order. Any other
	// state logs the order step and opens the customer detail for currentOrder2.
	private void onOrderSaved(String message) {
		int visitFlag;
		if (orderData.orderInfo.syncState == 0) {
			visitFlag = 1;
		} else {
			visitFlag = 0;
		}
		ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
		GlobalBaseActivity activity = salesActivity;
		String startTime = orderData.visitStartTime;
		String orderId = String.valueOf(orderData.orderInfo.saleOrderId);
		long customerId = orderData.headerTotals.customerId;
		String flag = String.valueOf(visitFlag);
		Customer customer = action.customer;
		// The action log uses the customer position from the current action. Both the action and
		// its customer must be present here.
		activity.saveActionLog(startTime, "4", orderId, customerId, flag, customer.lat, customer.lng, action.visitId);
		salesActivity.refreshMenu();
		// The visit is ended before navigating, whichever branch follows.
		salesActivity.endVisit();
		if (visitFlag == 1) {
			returnToCustomerOrder();
		} else {
			salesActivity.appendStepLog("3", "Dat hang", false);
			openCustomerDetail(currentOrder2);
		}
	}

	// Nothing happens unless the product actually changed. Swapping in a line with the same
	// productId leaves the order untouched.
	private void replaceOrderLine(OrderLine newLine, OrderLine oldLine) {
		if (newLine.detail.productId != oldLine.detail.productId) {
			int lineType = newLine.lineType;
			if (lineType == 0) {
				int index = orderData.productLines.indexOf(oldLine);
				if (index >= 0) {
					SaleOrderPromotion promotion = oldLine.promotion;
					OrderDetail detail = newLine.detail;
					if (promotion != null) {
						// The new quantity scales the base quantity by the share of the promotion
						// already received. Example: received 2 of max 4 with base 6 gives 2 * 6 /
						// 4 = 3.
						detail.quantity = promotion.receivedQuantity * detail.baseQuantity / promotion.maxQuantity;
					} else {
						detail.quantity = detail.baseQuantity * 1;
					}
					orderData.productLines.set(index, newLine);
				}
			} else if (lineType == 3 || lineType == 6 || lineType == 9) {
				ArrayList<OrderLine> groups = new ArrayList<>();
				if (lineType == 3) {
					groups = orderData.productPromotions;
				} else if (lineType == 6) {
					groups = orderData.groupPromotions;
				} else if (lineType == 9) {
					groups = orderData.orderPromotions;
				}
				for (OrderLine group : groups) {
					int index = group.children.indexOf(oldLine);
					if (index >= 0) {
						SaleOrderPromotion promotion = oldLine.promotion;
						OrderDetail detail = newLine.detail;
						if (promotion != null) {
							detail.quantity = promotion.receivedQuantity * detail.baseQuantity / promotion.maxQuantity;
						} else {
							detail.quantity = detail.baseQuantity * 1;
						}
						group.children.set(index, newLine);
						break;
					}
				}
			}
			// Promotion state is refreshed before the used quantities below are adjusted.
			refreshPromotionState();
			for (SaleOrderPromotion promotion : orderData.promoLines) {
				String code = newLine.detail.promoCode;
				if (code == null || !code.equals(promotion.promotionCode)) {
					continue;
				}
				OrderDetail detail = newLine.detail;
				if (detail.productGroupId == promotion.productGroupId && detail.groupLevelId == promotion.groupLevelId) {
					// Swaps the old line's base quantity for the new one in the matching
					// promotion. Example: used 10, old base 4, new base 6 gives 12.
					promotion.usedQuantity = (promotion.usedQuantity -= oldLine.detail.baseQuantity) + detail.baseQuantity;
					break;
				}
			}
			// Sibling lines of the same promotion code, product group and level are reset. A line
			// with a promotion gets the new line's base quantity and a full received count. A line
			// without one gets its own base quantity.
			if (lineType == 0) {
				for (OrderLine line : orderData.productLines) {
					String code = newLine.detail.promoCode;
					if (code != null && code.equals(line.detail.promoCode)) {
						OrderDetail detail = newLine.detail;
						OrderDetail lineDetail = line.detail;
						if (detail.productGroupId == lineDetail.productGroupId
								&& detail.groupLevelId == lineDetail.groupLevelId) {
							SaleOrderPromotion promotion = line.promotion;
							if (promotion != null) {
								// maxQuantity comes from the old line's promotion, so the old line
								// must carry one whenever a sibling has a promotion.
								int maxQuantity = oldLine.promotion.maxQuantity;
								promotion.receivedQuantity = maxQuantity;
								lineDetail.quantity = detail.baseQuantity * maxQuantity / maxQuantity;
								continue;
							}
							lineDetail.quantity = lineDetail.baseQuantity * 1;
						}
					}
				}
			} else if (lineType == 3 || lineType == 6 || lineType == 9) {
				ArrayList<OrderLine> groups = new ArrayList<>();
				if (lineType == 3) {
					groups = orderData.productPromotions;
				} else if (lineType == 6) {
					groups = orderData.groupPromotions;
				} else if (lineType == 9) {
					groups = orderData.orderPromotions;
				}
				for (OrderLine group : groups) {
					if (group.children.indexOf(newLine) >= 0) {
						for (OrderLine child : group.children) {
							SaleOrderPromotion promotion = child.promotion;
							if (promotion != null) {
								int maxQuantity = oldLine.promotion.maxQuantity;
								promotion.receivedQuantity = maxQuantity;
								child.detail.quantity = newLine.detail.baseQuantity * maxQuantity / maxQuantity;
								continue;
							}
							OrderDetail childDetail = child.detail;
							childDetail.quantity = childDetail.baseQuantity * 1;
						}
						break;
					}
				}
			}
			// The product lines are refreshed before the totals, so the money is computed from the
			// updated lines.
			refreshProductLines();
			calculateMoneyTotals();
			showBillTotals();
			updateEditState();
		}
	}
	
	// For a visit with isOr 1 that has an end time, a pending request is registered before the
	// loading state is handled.
	private void checkPendingState() {
		ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
		if (action != null && action.isOr == 1
				&& StringUtils.isNotEmpty(action.endTime)) {
			salesActivity.setPendingRequest(action.objectType, "0", null, this);
		}
		
		if (orderData.hasVat) {
			RemainProductFragment frag = (RemainProductFragment) findFragment(DialogUtils.getFragmentTag(RemainProductFragment.class));
			if (frag != null) {
				// With VAT set, the remain-product fragment is notified with event 141 before the
				// loading dialog closes.
				frag.onBroadcastReceived(141, null);
			}
			DialogUtils.hideLoadingDialog(salesActivity);
		} else if (orderData.isCancelled) {
			DialogUtils.hideLoadingDialog(salesActivity);
		}
	}
	
	// Returns true when a dialog was shown. Edit state 1 asks to confirm leaving with unsaved
	// edits. State 2 asks only for the back action (whatOrder -1) while this fragment is the
	// current tag.
	private boolean confirmExit(int whatOrder) {
		boolean exit = false;
		int state = computeEditState();
		if (state == 1) {
			// Pending quantity inputs are applied before the exit prompt, so the shown state
			// matches what was typed.
			applyFocusedQuantityInputs();
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.appendText(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), R.color.BLACK, 0);
			builder.appendRaw("\n");
			builder.appendStyled(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
					ColorUtils.getColor(R.color.RED), 1, 20);
			
			DialogUtils.showConfirmDialog(this, salesActivity, builder.build(),
					StringUtils.getString(R.string.TEXT_AGREE), 22,
					StringUtils.getString(R.string.TEXT_DENY), 43, whatOrder, false, false);
			exit = true;
		} else if (state == 2 && whatOrder == -1
				&& DialogUtils.getFragmentTag(SaleOrderFragment.class).equals(GlobalInfo.getInstance().getCurrentTag())) {
			exit = true;
			DialogUtils.showTwoButtonDialog(this, salesActivity,
					StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_VISITED),
					StringUtils.getString(R.string.TEXT_AGREE), 21,
						StringUtils.getString(R.string.TEXT_CANCEL), 19, null);
		} else if (state == 0) {
			ActionLog action = GlobalInfo.getInstance().getProfile().getCurrentAction();
			if (action != null && action.isOr == 1) {
				StringUtils.isNotEmpty(action.endTime);
			}
		}
		
		return exit;
	}
	
	// The priority is set to the first limit coded "A". If there is none, the priority keeps its
	// value, and only the delivery date is reset to the creation date.
	private void setDefaultStatus() {
		for (int i = 0, size = orderData.limits.size(); i < size; i++) {
			DocumentType limit = orderData.limits.get(i);
			if ("A".equals(limit.getDocumentCode())) {
				orderData.orderInfo.priority = limit.getDocumentId();
				break;
			}
		}
		
		orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
	}
	
	// Returns false only when the status code is "C" and the delivery date is earlier than the
	// creation date.
	private boolean validateDates() {
		boolean renew = true;
		
		String status = "";
		// The status is the code of the first limit whose id equals the order priority. If no
		// limit matches, the status stays empty and the non-"A" path is taken.
		for (int i = 0, size = orderData.limits.size(); i < size; i++) {
			DocumentType limit = orderData.limits.get(i);
			if (limit.getDocumentId() == orderData.orderInfo.priority) {
				status = limit.getDocumentCode();
				break;
			}
		}
		
		// Code "A" delivers on the creation date. Every other code derives the delivery date from
		// currencyCode and vatCode.
		if ("A".equals(status)) {
			orderData.orderInfo.deliveryDate = orderData.orderInfo.createDate;
			parseDeliveryDateTime();
		} else {
			orderData.orderInfo.deliveryDate = DateUtils.addDuration(orderData.currencyCode, orderData.vatCode);
		}
		
		// the delivery date may not be earlier than the creation date
		if ("C".equals(status)) {
			// Both dates must be in this format. If either fails to parse, the warning is logged
			// and the dates are accepted.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date from = formatter.parse(orderData.orderInfo.createDate);
				Date to = formatter.parse(orderData.orderInfo.deliveryDate);
				if (to.compareTo(from) < 0) {
					renew = false;
				}
			} catch (ParseException e) {
				DebugLog.warn("", CrashHandler.getStackTraceText(e));
			}
		}
		
		return renew;
	}
	
	// orderType 0 creates an "IN" order, and any other value creates an "SO" order.
	private void initNewOrder() {
		orderData.orderInfo.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName();
		orderData.orderInfo.approved = 0;
		if (orderType == 0) {
			orderData.orderInfo.orderType = "IN";
		} else {
			orderData.orderInfo.orderType = "SO";
		}
		orderData.orderInfo.orderSource = 2;
		// The shop id from the profile is a string. A non-numeric value makes Integer.parseInt
		// throw here.
		orderData.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		orderData.orderInfo.shopCode = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopCode();
		orderData.orderInfo.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		orderData.pageCount = orderData.orderInfo.staffId;
		orderData.orderInfo.orderDate = DateUtils.getCurrentDateTime();
		orderData.orderInfo.createDate = orderData.orderInfo.orderDate;		
		// The account date keeps only the date part. Example: "2020-01-02 08:30:00" becomes
		// "2020-01-02".
		orderData.orderInfo.accountDate = DateUtils.convertFormat(orderData.orderInfo.createDate,
					"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		orderData.orderInfo.deliveryDate = orderData.orderInfo.orderDate;
		orderData.orderInfo.orderMode = 0;
		// Buttons stay disabled until the order has content to act on.
		setButtonsEnabled(false);
	}
}
