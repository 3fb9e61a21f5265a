package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.entity.ProductLink;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for editing one sale order; every row, dialog and popup event arrives as an integer
 * action code through onItemClick2, and codes not handled here go to BaseFragment.
 */
@SuppressLint({"UseSparseArrays", "InflateParams"})
public class SaleOrderFragment extends BaseFragment implements
		AdapterView.OnItemSelectedListener, RowListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		RoleActivity.RoleSelectListener {

	public static final String TAG = SaleOrderFragment.class.getName();

	OrderLine currentLine;
	private boolean awaitingSave;
	OrderProductRow callback;
	private CheckBox cbAutoPay;
	private CheckBox cbKeyShop;
	HashMap<Integer, Integer> productQuantityMap;
	private TextView amountLabel;
	private AlertDialog confirmDialog;
	AlertDialog dialogDate;
	PromotionOnTopDetailView itemPicker;
	AlertDialog choosePromotionDialog;
	PromoChoosePopup choosePromotionPopup;
	private HeaderOrderInfo headerInfo;
	private int orderType;
	AlertDialog confirmOrderDialog;
	private Button addButton;
	private Button btAddPromo;
	private DMSTableView accumulationTable;
	private Button btAddBill;
	private DMSTableView orderItemTable;
	private DMSTableView accumulationPromotionTable;
	private LinearLayout layoutBottom;
	private DMSTableView tableExtraLines;
	private DMSTableView choosePromotionTable;
	private DMSTableView productTable;
	private TextView orderTotalText;
	private TextView customerText;
	private TextView lblTotal;
	private Button btConfirmOrder;
	private Spinner filterSpinner;
	private TextView dateTextView;
	public CustomerListItem currentOrder2;
	SalesPersonActivity salesActivity;
	private boolean allowEditOrder;
	private OrderProductRow dialogListener;
	private SalesOrder orderData = new SalesOrder();
	private AlertDialog closeDialog = null;
	private boolean isDirty = false;
	private boolean dialogOpen = false;
	private boolean isEditing = false;
	private boolean isCalculated = false;
	private boolean hasDiscount = false;
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			dialogOpen = false;
		}
	};
	Window dialogWindow = null;

	// Central dispatcher for row and dialog events. Several codes are chained: a confirm dialog
	// raised under one code answers with the codes it was given, for example 30 raises 31 on
	// accept and 32 on cancel, and 36 raises 34 and 35, or 44 and 45.
	@Override
	public void onItemClick2(int action, View control, Object data) {
		switch (action) {
			case 408:
				salesActivity.showKeyboardCustom(control);
				break;
			case 447: {
				Window window = dialogWindow;
				if (window != null)
					this.salesActivity.showKeyboardInWindow(window, control);
			}
			break;
			case 0: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					showProductDetail(String.valueOf(orderLine.detail.productId));
				}
			}
			break;
			case 1: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					OrderDetail detail = orderLine.detail;
					String codes = "";
					String ids = "";
					if (detail != null && detail.promotionPrograms != null) {
						for (int i = 0; i < orderLine.detail.promotionPrograms.size(); i++) {
							codes = codes + orderLine.detail.promotionPrograms.get(i).code.trim() + ",";
							ids = ids + orderLine.detail.promotionPrograms.get(i).id + ",";
						}
					}
					// drop the trailing separator
					if (codes.trim().length() > 0) {
						codes = codes.substring(0, codes.length() - 1);
					}
					if (ids.trim().length() > 0) {
						ids = ids.substring(0, ids.length() - 1);
					}
					if (!StringUtils.isNullOrEmpty(orderLine.detail.promotionCodes)) {
						showPromotionInfo(orderLine.detail.productCode, ids, codes, orderLine.extraInfo);
						break;
					}
					String relatedInfo = null;
					if (orderData.orderLines != null) {
						ArrayList<ProductLink> links = orderLine.productLinks;
						if (links != null && links.size() > 0) {
							for (int i = 0; i < orderData.orderLines.size(); i++) {
								if (orderData.orderLines.get(i).detail.productId == orderLine.productLinks.get(0).productId) {
									relatedInfo = orderData.orderLines.get(i).extraInfo;
									break;
								}
							}
						}
					}
					showPromotionInfo(orderLine.detail.productCode, "" + orderLine.detail.promotionProgramId,
							orderLine.detail.promotionProgramCode, relatedInfo);
					orderData.needReload = false;
				}
			}
			break;
			case 2: {
				SaleOrder orderInfo = orderData.orderInfo;
				if (orderInfo != null) {
					// only editable orders can lose lines
					if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderInfo.approved != -1) {
						break;
					}
					OrderLine orderLine = (OrderLine) data;
					// The line is removed only when the quantity update with an empty
					// ConvertResult returns zero or more; on a negative result both the list and
					// the table stay as they were.
					if (orderLine != null && updateLineQuantity(orderLine.index, new DialogUtils.ConvertResult()) >= 0) {
						orderData.orderLines.remove(orderLine.index);
						orderItemTable.removeRow(orderLine.index);
						// After removing one row, the later rows move up by one. Their stored
						// index must be rewritten, or the next event would act on the wrong row.
						// For example, removing index 2 from 5 lines renumbers the old 3 and 4 as
						// 2 and 3.
						for (int i = orderLine.index, size = orderData.orderLines
								.size(); i < size; i++) {
							OrderProductRow row = (OrderProductRow) orderItemTable
									.getRow(i);
							if (row != null) {
								orderData.orderLines.get(i).index = i;
								row.refreshIndex();
							}
						}
						// With no lines left, the totals are forced to zero here instead of being
						// recomputed from an empty list.
						if (orderData.orderLines.size() == 0) {
							orderData.minQuantity = 0L;
							orderData.orderInfo.setAmount(0.0);
							dialogListener.updateAmountText(
									orderData.orderInfo.getRoundedAmount(),
									orderData.minQuantity);
						}
					}
				}
			}
			break;
			case 3: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				DialogUtils.ConvertResult value = (DialogUtils.ConvertResult) bundle
						.getSerializable("value");
				if (dialogListener != null && orderItemTable != null) {
					updateLineQuantity(index, value);
				}
			}
			break;
			case 4: {
				OrderLine orderLine = (OrderLine) data;
				for (Long key : orderData.lineGroups.keySet()) {
					ArrayList<OrderLine> group = orderData.lineGroups.get(key);
					if (group.size() > 0 && group.get(0).groupId.longValue() == orderLine.groupId.longValue()) {
						showLineGroupDetail(group, orderLine);
						break;
					}
				}
			}
			break;
			case 5: {
				OrderLine orderLine = (OrderLine) data;
				if (orderLine != null) {
					if (orderData.lineKind != 0 && orderData.lineKind != 3 && orderData.orderInfo.approved != -1) {
						break;
					}
					// The line's amount is taken off maxAmount before the index bounds check, so
					// it is subtracted even when the index turns out to be out of range.
					orderData.maxAmount = (long) (orderData.maxAmount - orderLine.detail.amount);
					if (orderLine.index >= 0 && orderLine.index < orderData.productLines.size()) {
						orderData.productLines.remove(orderLine.index);
						productTable.removeRow(orderLine.index);
						for (int i = orderLine.index, size = orderData.productLines.size(); i < size; i++) {
							OrderPromotionRow2 row = (OrderPromotionRow2) productTable.getRow(i);
							if (row != null) {
								orderData.productLines.get(i).index = i;
								row.refreshIndex();
							}
						}
						// Detail types 1, 3, 4 and 5 are promotion lines. Only the first matching
						// promotion entry is removed, and the loop breaks right after remove() so
						// the foreach iterator never runs past a changed list.
						int detailType = orderLine.detail.detailType;
						if (detailType == 1 || detailType == 4
								|| detailType == 3
								|| detailType == 5) {
							for (SaleOrderPromotion sp : orderData.promoLines) {
								if (orderLine.detail.productCode
										.equals(sp.promotionProgramCode)) {
									orderData.promoLines
											.remove(sp);
									break;
								}
							}
							OrderDetail detail = orderLine.detail;
							if (detail.detailType == 5) {
								detail.setWeight(detail.getWeight());
								SaleOrder orderInfo = orderData.orderInfo;
								orderInfo.setWeight(orderInfo.getRoundedWeight()
										- orderLine.detail.getTotal());
							}
						}
					}
					updateTotalsView();

					// Editing a promotion line disables the action buttons and marks the order
					// changed until it is recomputed.
					setButtonsEnabled(false);
					orderData.isCancelled = true;
				}
			}
			break;
			case 6: {
				setButtonsEnabled(false);
				SaleOrder orderInfo = orderData.orderInfo;
				// approved == -1 means an unapproved order. Only those are saved as edits, so
				// update date and user are stamped only on orders that are not in edit mode.
				if (orderInfo.approved == -1)
					isEditing = true;

				orderInfo.type = 1;
				orderInfo.totalWeight += orderData.vatAmount;
				orderInfo.addDiscount(orderData.getTotalAmount());

				// With no promotion ids the order is saved with approved 0. Otherwise approved 2
				// marks it as holding imported promotion codes, and the description is set to
				// match.
				if (orderData.promoIds.isEmpty()) {
					orderData.orderInfo.approved = 0;
				} else {
					orderData.orderInfo.approved = 2;
					orderData.orderInfo.description = StringUtils
							.getString(R.string.PROMOTION_IMPORT_CODE);
				}
				orderData.items.clear();
				orderData.promoHistories.clear();

				if (!isEditing) {
					orderData.orderInfo.updateDate = DateUtils.getCurrentDateTime();
					orderData.orderInfo.updateUser = GlobalInfo.getInstance().getProfile()
							.getUserData().getUserCode();
				}
				// lineKind decides the save path: 3 saves the order, 0 submits it, and any other
				// kind only gets the state changes above.
				if (orderData.lineKind == 3)
					saveOrder();
				else if (orderData.lineKind == 0)
					submitOrder2();
			}
			break;
			case 7:
				dialogOpen = false;
				break;
			case 9: {
				ActionLog visit = GlobalInfo.getInstance().getProfile().getActionLog();
				if (visit != null && visit.isOr == 1
						&& StringUtils.isNullOrEmpty(visit.endTime)) {
					salesActivity.sendVisitStatus(visit.objectType, "0", null, this);
				}
				// When hasVat is set, RemainProductFragment is told to refresh with event 141
				// before the screen closes; a cancelled order simply closes.
				if (orderData.hasVat) {
					RemainProductFragment f = (RemainProductFragment) this.salesActivity
							.getFragmentManager().findFragmentByTag(
									DialogUtils.getTag(RemainProductFragment.class));
					if (f != null) {
						f.onBroadcastReceived(141, null);
					}
					DialogUtils.closeScreen(salesActivity);
				} else if (orderData.isCancelled) {
					DialogUtils.closeScreen(salesActivity);
				}
			}
			break;
			case 10:
			case 15:
			case 17:
			case 19:
				break;
			case 11:
				salesActivity.showSaveOrderConfirm(new SalesPersonActivity.SaveOrderCallback() {

					@Override
					public void onCancel() {
						SaleOrderFragment.this.clearOrder();
					}

					@Override
					public void onAccept() {
						SaleOrderFragment.this.salesActivity.selectMenu("3", "Dat hang", false);
						SaleOrderFragment.this.clearOrder();
						SaleOrderFragment.this.returnToCustomerList();
					}
				});
				break;
			case 12:
				salesActivity.selectMenu("3", "Dat hang", false);
				openCustomerList(currentOrder2);
				break;
			case 13: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderPromotionRow2 row = (OrderPromotionRow2) bundle.getSerializable("tableRow");
				// Codes 13, 18, 29 and 33 differ only in the table they update. A grouped line
				// converts its quantity across the whole group, and a line without a group is
				// wrapped in a one-item list. When a groupId has no group in lineGroups, the
				// result stays an empty ConvertResult.
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.lineGroups.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && productTable != null) {
					updatePromotionQuantity(row, index, result);
					// Only for orderType 1 with lineKind 0 can a quantity change trigger a full
					// recompute of promotions. Focus then goes back to the row's quantity input so
					// typing can continue.
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						line.row.quantityInput.requestFocus();
					}
				}
			}
			break;
			case 14:
				cbAutoPay.setChecked(!cbAutoPay.isChecked());
				onClick(cbAutoPay);
				break;
			case 16:
				showLineDetail((OrderLine) data);
				break;
			case 18: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderPromotionRow2 row = (OrderPromotionRow2) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.lineGroups.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && accumulationTable != null) {
					updateAccumulationQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						line.row.quantityInput.requestFocus();
					}
				}
			}
			break;
			case 21:
				reloadOrderView();
				break;
			case 22:
				if (data != null && data instanceof Integer) {
					setSelectedOrderId((Integer) data);
				}
				break;
			case 23: {
				if (confirmDialog != null) {
					confirmDialog.dismiss();
				}
				this.salesActivity.showProgressDialog(StringUtils
						.getString(R.string.TEXT_SAVING_OWE));
				postRefreshEvent();
			}
			break;
			case 24:
			case 25:
			case 32:
				break;
			case 26:
				showPromotionDetail((OrderLine) data);
				break;
			case 27: {
				OrderLine line = (OrderLine) ((Bundle) data).getSerializable("data");
				line.promotion.isChanged = false;
				// The promotion line is looked up in the product, accumulation and choose lists.
				// If it appears in more than one, the last match wins, because each check
				// overwrites lines.
				int productIndex = findPromotionLineIndex(line, orderData.productLines);
				int accumulationIndex = findPromotionLineIndex(line, orderData.accumulationLines);
				int chooseIndex = findPromotionLineIndex(line, orderData.choosePromotionLines);
				ArrayList<OrderLine> lines = new ArrayList<>();
				if (productIndex >= 0) {
					lines = orderData.productLines;
				}
				if (accumulationIndex >= 0) {
					lines = orderData.accumulationLines.get(accumulationIndex).childLines;
				}
				if (chooseIndex >= 0) {
					lines = orderData.choosePromotionLines.get(chooseIndex).childLines;
				}
				ArrayList<OrderLine> replacements = new ArrayList<>();
				ArrayList<OrderLine> groupLines = new ArrayList<>();
				int insertIndex = -1;
				for (OrderLine item : lines) {
					if (item.detail.productCode.equals(line.promotion.promotionProgramCode)) {
						OrderDetail detail = item.detail;
						SaleOrderPromotion promotion = line.promotion;
						if (detail.productGroupId == promotion.productGroupId
								&& detail.groupLevelId == promotion.groupLevelId) {
							DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
							SaleOrderPromotion itemPromotion = item.promotion;
							// Integer quantity from the promotion ratio, with the remainder
							// dropped. For example, numerator 3, convertFactor 12 and denominator
							// 5 give 36 / 5 = 7.
							int quantity = itemPromotion.numerator * item.detail.convertFactor / itemPromotion.denominator;
							result.packages = 0L;
							result.amount = result.quantity = quantity;
							if (productIndex >= 0) {
								updatePromotionQuantity(item.row, item.index, result);
							}
							if (accumulationIndex >= 0) {
								updateAccumulationQuantity(item.row, item.index, item.childIndex, result);
							}
							if (chooseIndex >= 0) {
								updateChoosePromotionQuantity(item.row, item.index, item.childIndex, result);
							}
							Long groupId = item.groupId;
							if (groupId != null) {
								ArrayList<OrderLine> group = orderData.lineGroups.get(groupId);
								if (group != null && group.size() > 0) {
									for (OrderLine member : group) {
										member.applyPromotions(orderData.promoLines);
										SaleOrderPromotion memberPromotion = member.promotion;
										OrderDetail memberDetail = member.detail;
										memberDetail.amount = memberPromotion.numerator * memberDetail.convertFactor / memberPromotion.denominator;
										// the whole group is replaced by its first line, at that line's position
										if (insertIndex == -1) {
											insertIndex = lines.indexOf(item);
											groupLines.addAll(group);
											replacements.add(item);
										}
									}
								}
							}
						}
					}
				}
				// Lines are not changed inside the foreach above; the grouped lines are removed
				// and the replacement is inserted only after the loop, to avoid
				// ConcurrentModificationException.
				if (insertIndex >= 0) {
					lines.removeAll(groupLines);
					lines.addAll(insertIndex, replacements);
				}
				resetOrderData();
				line.row.promotionInput.requestFocus();
			}
			break;
			case 28:
				if (isCalculated) {
					DialogUtils.closeScreen(salesActivity);
				} else {
					openOrderDetail(orderData.headerTotals.getOrderId());
				}
				break;
			case 29: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderPromotionRow2 row = (OrderPromotionRow2) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.lineGroups.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && accumulationPromotionTable != null) {
					updateAccumulationPromotionQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						line.row.quantityInput.requestFocus();
					}
				}
			}
			break;
			case 30: {
				OrderLine line = (OrderLine) data;
				if (line != null
						&& (orderData.lineKind == 0 || orderData.lineKind == 3 || orderData.orderInfo.approved == -1)) {
					DialogUtils.showConfirmDialog(this, salesActivity,
							StringUtils.getString(R.string.CONFIRM_DELETE_ACCUMULATION_PROMOTION),
							StringUtils.getString(R.string.TEXT_AGREE), 31,
							StringUtils.getString(R.string.TEXT_CANCEL), 32, line);
				}
			}
			break;
			case 31: {
				OrderLine line = (OrderLine) data;
				// The bounds check keeps a stale index from a confirm dialog from removing the
				// wrong discount line or throwing.
				if (line.index >= 0 && line.index < orderData.discountLines.size()) {
					orderData.discountLines.remove(line.index);
					recalculateDiscounts();
					resetOrderData();
					this.salesActivity.showMessage(StringUtils
							.getString(R.string.DELETE_ACCUMULATION_PROMOTION_SUCCESS));
				}
			}
			break;
			case 33: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				int childIndex = bundle.getInt("indexChild");
				DialogUtils.ConvertResult result = new DialogUtils.ConvertResult();
				OrderLine line = (OrderLine) bundle.getSerializable("value");
				OrderPromotionRow2 row = (OrderPromotionRow2) bundle.getSerializable("tableRow");
				ArrayList<OrderLine> single = new ArrayList<>();
				Long groupId = line.groupId;
				if (groupId != null) {
					ArrayList<OrderLine> group = orderData.lineGroups.get(groupId);
					if (group != null && group.size() > 0) {
						result = convertGroupQuantity(group, line, row);
					}
				} else {
					single.add(line);
					result = convertGroupQuantity(single, line, row);
				}
				if (dialogListener != null && choosePromotionTable != null) {
					updateChoosePromotionQuantity(row, index, childIndex, result);
					if (orderType == 1 && orderData.lineKind == 0 && needsPromotionRefresh(line)) {
						resetOrderData();
						line.row.quantityInput.requestFocus();
					}
				}
			}
			break;
			case 34: {
				// Before submitting, products promoted without a price must be confirmed: 44
				// submits, 45 cancels. Case 36 first asks about manual promotions, and its accept
				// code 34 then repeats this product check.
				String products = collectDistinctCodes();
				if (!StringUtils.isNullOrEmpty(products)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, products),
							StringUtils.getString(R.string.TEXT_AGREE), 44,
							StringUtils.getString(R.string.TEXT_DENY), 45, null);
					// When any of these dialogs is dismissed, dialogOpen is cleared so another
					// dialog can open.
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				submitOrder();
			}
			break;
			case 35:
				dialogOpen = false;
				break;
			case 36: {
				String manualNames = this.orderData.getDiscountNames();
				if (!StringUtils.isNullOrEmpty(manualNames)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_CONFIRM_ORDER_HAS_PROMOTION_MANUAL, manualNames),
							StringUtils.getString(R.string.TEXT_AGREE), 34,
							StringUtils.getString(R.string.TEXT_DENY), 35, null);
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				String products = collectDistinctCodes();
				if (!StringUtils.isNullOrEmpty(products)) {
					Dialog dialog = DialogUtils.showTitledDialog(this, "",
							StringUtils.formatString(R.string.TEXT_PROMOTION_PRODUCT_HAS_NO_PRICE, products),
							StringUtils.getString(R.string.TEXT_AGREE), 44,
							StringUtils.getString(R.string.TEXT_DENY), 45, null);
					if (dialog != null) {
						dialog.setOnDismissListener(dismissListener);
					}
					break;
				}
				submitOrder();
			}
			break;
			case 37:
				dialogOpen = false;
				break;
			case 38:
				salesActivity.showLoadingMessage(StringUtils.getString(R.string.PROMOTION_SYN), false);
				// Promotions are synced for the first shop id only; this throws if the shop id
				// list is empty.
				salesActivity.syncPromotion((Long) GlobalInfo.getInstance().getShopIds().get(0));
				break;
			case 39:
				setButtonsEnabled(true);
				btConfirmOrder.setText(StringUtils.getString(R.string.TEXT_SAVE));
				break;
			case 40: {
				ChangePromotionNumRow view = (ChangePromotionNumRow) control;
				OrderLine line = (OrderLine) data;

				// For orderType 1 and lineType 6, the input is clamped to the line's limits. Every
				// other line uses the validated conversion amount, truncated to int.
				int amount = orderType == 1 && line.lineType == 6
						? clampQuantity(view.numberEdit, line)
						: (int) validateQuantityInput(view.numberEdit, line).amount;

				linkSharedLine(line);

				line.detail.amount = amount;

				int temp = 0;

				for (int productId : productQuantityMap.keySet()) {
					temp += productQuantityMap.get(productId);
				}

				// Operator precedence groups this as (temp > 0 && settingFlag == 0) || settingFlag
				// == 1. With settingFlag 1, hasDiscount is true even when all quantities are zero.
				hasDiscount = temp > 0 && line.settingFlag == 0 || line.settingFlag == 1;

				view.updateColor(line);
			}
			break;
			case 41: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				double value = bundle.getDouble("value");
				if (dialogListener != null && orderItemTable != null) {
					setLineAmount(index, value, false);
				}
			}
			break;
			case 42: {
				Bundle bundle = (Bundle) data;
				int index = bundle.getInt("indexParent");
				double value = bundle.getDouble("value");
				if (dialogListener != null && orderItemTable != null) {
					setLineAmount(index, value, true);
				}
			}
			break;
			case 43:
				if (data != null && data instanceof Integer) {
					if (((Integer) data).intValue() == -1) {
						reloadOrderView();
					} else {
						this.salesActivity.goBack();
					}
				}
				break;
			case 44:
				submitOrder();
				break;
			case 45:
				dialogOpen = false;
				break;
			case 46: {
				Handler handle = new Handler();
				// The exit check is delayed 100 ms, so it runs after the current event finishes.
				// If confirmExit returns true, a save is pending and the customer list is not
				// opened.
				handle.postDelayed(new Runnable() {
					@Override
					public void run() {
						awaitingSave = confirmExit(-1);
						if (!awaitingSave) {
							salesActivity.selectMenu("3", "Dat hang", false);
							openCustomerList(currentOrder2);
						}
					}
				}, 100L);
			}
			break;
			case 48: {
				DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_ON_TOP_DETAIL");
				currentLine = (OrderLine) data;
				// The calling row is kept so that accepting the popup (49 or 52) can apply the
				// chosen promotion back to it; callback must be set by 48 or 51 before those codes
				// arrive.
				callback = (OrderProductRow) control;
				showPromoTopDialog();
			}
			break;
			case 49: {
				currentLine = (OrderLine) data;
				callback.applyPromotion(currentLine);
				// Dialog and picker references are cleared after dismissal so the next popup
				// builds new ones.
				if (dialogDate != null) {
					dialogDate.dismiss();
					dialogDate = null;
					itemPicker = null;
				}
				setButtonsEnabled(false);
			}
			break;
			case 50: {
				if (dialogDate != null) {
					dialogDate.dismiss();
					dialogDate = null;
					itemPicker = null;
				}
			}
			break;
			case 51: {
				DebugLog.warn(TAG, "SHOW_POPUP_PROMOTION_CHOOSE_DETAIL");
				currentLine = (OrderLine) data;
				callback = (OrderProductRow) control;
				showPromoChooseDialog();
			}
			break;
			case 52: {
				currentLine = (OrderLine) data;
				callback.applyPromotion(currentLine);
				if (choosePromotionDialog != null) {
					choosePromotionDialog.dismiss();
					choosePromotionDialog = null;
					choosePromotionPopup = null;
				}
				setButtonsEnabled(false);
			}
			break;
			case 53: {
				if (choosePromotionDialog != null) {
					choosePromotionDialog.dismiss();
					choosePromotionDialog = null;
					choosePromotionPopup = null;
				}
			}
			break;
			case 54: {
				if (confirmOrderDialog != null) {
					confirmOrderDialog.dismiss();
					boolean isShowGoToHome = (Boolean) data;
					// payment is offered only for an editable, non-imported order with an amount due
					if (orderData.orderInfo.getRoundedTotal() > 0.0
							&& orderData.orderInfo.approved != 2
							&& allowEditOrder) {
						showPaymentDialog();
					} else if (isShowGoToHome) {
						DialogUtils.closeScreen(salesActivity);
					} else {
						openOrderDetail(orderData.headerTotals.getOrderId());
					}
				}
			}
			break;
			case 55: {
				if (confirmOrderDialog != null) {
					confirmOrderDialog.dismiss();
				}
			}
			break;
			default:
				super.onItemClick2(action, control, data);
				break;
		}
	}

}
