package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.DecimalCalculator;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.Debit;
import com.jalrolix.dmscore.model.OrderDetail;
import com.jalrolix.dmscore.model.SaleOrder;
import com.jalrolix.dmscore.model.SaleOrderPromoDetail;
import com.jalrolix.dmscore.model.SaleOrderPromotion;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.DialogUtils.ConvertResult;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements
        View.OnClickListener, ItemClickListener,
        AdapterView.OnItemSelectedListener,
		RowListener,
        DialogInterface.OnDismissListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.RoleSelectListener {

    private Button btnCancel;
    private boolean allowLockDate;
    private LinearLayout layoutOnTop;
    private TextView productListTitle;
    private OrderProductRow emptyPromotionRow;

    private SalesOrder orderModel = new SalesOrder();

	private TextView labelView;
    private DMSTableView productTable;
    private int orderType;
    private boolean isRequestPending = false;
    private boolean canEdit = true;
    private ArrayList<OrderLine> selectedItems = new ArrayList<>();
    private OrderLine currentItem = new OrderLine();
    private boolean isNewOrder = true;
    SupervisorActivity supervisorActivity;

	Debit customerInfo;
    HashMap<Integer, Integer> quantityMap;


    // Adds a row for the line, and for pack types 2, 5 and 8 also one row per sub line. Each row
    // adds to the order's maxAmount and totalDetail.
    private void fillTableRows(DMSTableView tbl, OrderLine item, int idx) {
        int lineType = item.lineType;
        if (lineType == 1
                || lineType == 2
                || lineType == 4
                || lineType == 5
                || lineType == 7
                || lineType == 8) {
            if (StringUtils.isEmpty(item.priceText)) {
                item.priceText = DialogUtils.formatValue(item.quantityLimit, item.decimals);
            }
            if (StringUtils.isEmpty(item.discountText)) {
                item.discountText = DialogUtils.formatValue(item.maxLimit, item.decimals);
            }

            OrderPromotionRow2 row = new OrderPromotionRow2(
                    supervisorActivity, allowLockDate);
            row.setActionListener(this);

            item.groupIndex = idx;
            this.orderModel.maxAmount += item.detail.amount;
            // The running total is rounded half-up to 3 decimals each time a line is added, so
            // double errors do not pile up. The sub line loop below adds without rounding.
            BigDecimal bigDecimal1 = new BigDecimal(StringUtils.formatDecimal("#.###", this.orderModel.totalDetail));
            BigDecimal bigDecimal2 = bigDecimal1.add(new BigDecimal(item.detail.total));
            bigDecimal2 = bigDecimal2.setScale(3, RoundingMode.HALF_UP);
            this.orderModel.totalDetail = bigDecimal2.doubleValue();

			item.orderType = this.orderModel.orderInfo.orderType;
			item.setPromoLines(this.orderModel.promoLines);

			// a debit pack line whose sub line is out of stock gets status 2
			boolean hasError = false;
			int countSubLine = item.subLines.size();
			for (int j = 0; j < countSubLine; j++) {
				OrderLine subItem = item.subLines.get(j);
				int lineKind = this.orderModel.lineKind;
				// Stock is checked only for order type 1, when lineKind is 0 or 3 or the order's
				// approved value is -1.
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
			// A debit line with no stock problem falls back to its default status when the
			// promotion's staffId equals its shopId.
			if (!hasError && item.debitLine) {
				SaleOrderPromotion promotion = item.promotion;
				if (promotion != null && promotion.staffId == promotion.shopId) {
					item.status = item.defaultStatus;
				}
			}

			row.update(item, canEdit);
			int lineKind = this.orderModel.lineKind;
			// Outside lineKind 0 or 3, and unless approved is -1, the row total cannot be edited.
			if (lineKind != 0 && lineKind != 3 && this.orderModel.orderInfo.approved != -1) {
				row.totalEdit.setEnabled(false);
			}
			tbl.addRow(row);
		}
        lineType = item.lineType;
        if (lineType == 2 || lineType == 5 || lineType == 8) {
            // each sub line of the pack gets its own row
            int countSubLine = item.subLines.size();
            for (int j = 0; j < countSubLine; j++) {
                OrderLine subItem = item.subLines.get(j);
                if (StringUtils.isEmpty(subItem.priceText)) {
                    subItem.priceText = DialogUtils.formatValue(subItem.quantityLimit, subItem.decimals);
                }
				if (StringUtils.isEmpty(subItem.discountText)) {
					subItem.discountText = DialogUtils.formatValue(subItem.maxLimit, subItem.decimals);
				}

                OrderPromotionRow2 row = new OrderPromotionRow2(
                        supervisorActivity, allowLockDate);
                row.setActionListener(this);

                subItem.groupIndex = idx;
                subItem.indexInList = j;
                this.orderModel.maxAmount += subItem.detail.amount;
                this.orderModel.totalDetail += subItem.detail.total;
				SaleOrder orderInfo = this.orderModel.orderInfo;
				subItem.orderType = orderInfo.orderType;
				int lineKind = this.orderModel.lineKind;
				// When a sub line has stock, it keeps its default status under the same promotion
				// check. Without stock, it gets status 2 if it is a debit line and 1 otherwise.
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

				// lineType 6 sub lines always end with status 0, whatever the stock check set.
				if (subItem.lineType == 6) {
					subItem.status = 0;
				}
				subItem.setPromoLines(this.orderModel.promoLines);
                row.update(subItem, canEdit);
                lineKind = this.orderModel.lineKind;
                if (lineKind != 0 && lineKind != 3 && this.orderModel.orderInfo.approved != -1) {
                    row.totalEdit.setEnabled(false);
                }
				tbl.addRow(row);
			}
		}
    }

    public static OrderPromotionFragment newInstance(Bundle data) {
        OrderPromotionFragment f = new OrderPromotionFragment();

        f.setArguments(data);
        return f;
    }

    private void saveAndSend() {
        DialogUtils.hideKeyboard(supervisorActivity);
        this.btnCancel.setText(StringUtils.getString(R.string.TEXT_SAVE_SEND));
        clearOrderLists();
        this.orderModel.dirty = true;

        // With no order lines, product lines with lineStatus 0 are dropped before recalculating.
        // If none are left, a message is shown only for a new order.
        if (this.orderModel.orderLines.size() == 0) {
            ArrayList<OrderLine> orderLines = new ArrayList<>();
            for (OrderLine line : this.orderModel.productLines) {
                if (line.detail.lineStatus == 0) {
                    orderLines.add(line);
                }
            }

            this.orderModel.productLines.removeAll(orderLines);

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
            // With order lines present, recalculation happens only when no invalid line is found.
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
		boolean isValid = true;
		if (this.orderModel.orderLines.size() == 0) {
			// no product chosen, or a product line with status 0
			boolean isEmptyProduct;
			if (this.orderModel.productLines.size() == 0) {
				isEmptyProduct = true;
			} else {
				isEmptyProduct = false;
				for (OrderLine line : this.orderModel.productLines) {
					if (line.detail.lineStatus == 0) {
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
					if ((product.detail.retailQuantity > 0 && product.detail.retailPriceMissing) || (product.detail.packageQuantity > 0 && product.detail.packagePriceMissing)) {
						isValid = false;
						if (isPriorGap) {
							isPriorGap = false;
						} else {
							productItemCodes += ", ";
						}
						productItemCodes += product.itemId + " - " + product.itemName;
					}
				}
				if (!isValid) {
					supervisorActivity.showMessageDialog(StringUtils.formatString(R.string.TEXT_VALIDATE_PRICE_ORDER, productItemCodes));
				}
			}
		}

		if (isValid) {
			// The delivery date range is checked only for order type 0.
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
			if (orderType == 1) {
				Customer customer = this.orderModel.headerTotals;
				// The debit confirmations apply only to order type 1, when sequence is 1 and debit
				// info exists. parentCustomerId is used as the debit ceiling, where -1 means no
				// ceiling, and customerType is parsed as the level.
				if (customer.sequence == 1 && customerInfo != null) {
					int customerLevel = 0;
					// A customerType that cannot be parsed leaves the level at 0.
					try {
						customerLevel = Integer
								.parseInt(customer.customerType);
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
					}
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
			// Both dialogs use action codes 6 to agree and 7 to deny. The debit message replaces
			// the plain save confirmation.
			if (!StringUtils.isEmpty(confirmMessage)) {
				DialogUtils.showConfirmDialog(this, supervisorActivity,
						confirmMessage,
						StringUtils.getString(R.string.TEXT_AGREE), 6,
						StringUtils.getString(R.string.TEXT_DENY), 7,
						null);
			} else {
				String custome_code = "";
				if (this.orderModel.headerTotals != null && !StringUtils.isEmpty(this.orderModel.headerTotals.getCustomerName())) {
					custome_code = this.orderModel.headerTotals.getCustomerName().trim();
				}

				DialogUtils.showConfirmDialog(this, supervisorActivity,
						StringUtils.getFormattedString(R.string.TEXT_CONFIRM_SAVE_ORDER, custome_code),
						StringUtils.getString(R.string.TEXT_AGREE), 6,
						StringUtils.getString(R.string.TEXT_DENY), 7,
						null);
			}
		}
    }

    // Spreads the order-level discount over the promotion lines, then splits each lineType 11
    // line's allocation across the order lines by percentage.
    private void allocateDiscounts() {
        //Tinh toan tong chiet khau don hang
        int nDiscountObj = this.orderModel.orderLines.size();
        double totalDetailDis = 0;
        double totalDetailDisAllocated = 0;
		for (int i = 0; i < nDiscountObj; i++) {
			OrderLine product = this.orderModel.orderLines.get(i);
			totalDetailDis += product.detail.getTotal();
			totalDetailDisAllocated += product.detail.getAllocated();
        }
        //Tong chiet khau phan bo khong duoc vuot qua tong chiet khau don hang
        double maxAllocated = this.orderModel.orderInfo.getRoundedAmount();
        // What is still allocatable is the rounded order amount minus what the order lines already
        // hold.
        double remainAlwcdisttnc = maxAllocated - totalDetailDisAllocated;
        if (this.orderModel.promotionLines.size() == 0) {
            this.layoutOnTop.setVisibility(View.GONE);
        } else {
            this.layoutOnTop.setVisibility(View.VISIBLE);
        }

        int npromotionLinesSize = this.orderModel.promotionLines.size();
        double total = 0;
        boolean isAddedAmountBigger = false;
		// Only kind 2 lines receive an allocation, and only until the running total would pass the
		// remaining cap. The line that crosses it gets just what remains, and every later line
		// gets 0. Example: with cap 50 and bases 30 and 40, the lines get 30 and 20.
		for (int i = 0; i < npromotionLinesSize; i++) {
			OrderLine product = this.orderModel.promotionLines.get(i);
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
            DecimalCalculator cal = new DecimalCalculator(product.detail.getAllocated());
            // The percent is allocated * 100 / sum of order line totals. A zero total, or a
            // division with no exact decimal result, depends on how DecimalCalculator.divide
            // handles it.
            product.detail.allocationPercent = cal.multiply(new BigDecimal(100))
                    .divide(new BigDecimal(totalDetailDis)).toDouble();
            // Earlier shares from this program are first added back to each order line and removed
            // from its promo details, so running allocation again does not count them twice.
            if (product.lineType == 11) {
                // drop the shares this program gave before and give the amounts back
                for (OrderLine product2 : this.orderModel.orderLines) {
                    ArrayList<SaleOrderPromoDetail> orderPrpromoDetails = new ArrayList<>();
                    for (SaleOrderPromoDetail orderPromDetail : product2.promoDetails) {
                        if (orderPromDetail.programCode.equals(product.detail.productCode)) {
                            product2.detail.applyDiscount(orderPromDetail.discountAmount);
                            orderPrpromoDetails.add(orderPromDetail);
                        }
                    }
                    product2.promoDetails.removeAll(orderPrpromoDetails);
                }
            }
            if (product.lineType == 11) {
                double itemAmount = product.detail.getAllocated();
                if (BigDecimal.valueOf(itemAmount).compareTo(
                        BigDecimal.ZERO) != 0) {
					int itemcount2 = 0;
					double sumdiscount = 0;
					int countOrderItem = this.orderModel.orderLines.size();
					for (int j = countOrderItem - 1; j >= 0; j--) {
						OrderLine product3 = this.orderModel.orderLines.get(j);
						itemcount2 += 1;
						// The percent is formatted to two decimals before use, so each share is
						// computed from the rounded percent, not the exact one.
						DecimalCalculator cal2 = new DecimalCalculator(
								StringUtils
										.formatDecimal("#.##", product.detail.allocationPercent));
						// thuc hien phan bo chietkhau cho tung san pham theo cach phan bo chiet khau theo phan tram.
						double amountItemDecuct = cal2.multiply(new BigDecimal(product3.detail.getTotal())).divide(
								new BigDecimal(100)).toDouble();
						// A single line's share is never larger than the whole amount being
						// spread.
						if (amountItemDecuct > itemAmount) {
							amountItemDecuct = itemAmount;
						}
						// Caps a share so the running sum never passes itemAmount, and forces the
						// final line to absorb any rounding leftover.
						if ((sumdiscount + amountItemDecuct) > itemAmount
								|| itemcount2 == this.orderModel.orderLines.size()) {
							amountItemDecuct = itemAmount - sumdiscount;
						}
						sumdiscount += amountItemDecuct;
						product3.detail.addDiscountShare(amountItemDecuct);
						SaleOrderPromoDetail inDto = new SaleOrderPromoDetail();
						inDto.setFromOrderItem(product, amountItemDecuct);
						inDto.isOwner = 2;
						product3.promoDetails.add(inDto);
					}
				}
			}
		}
	}

    private void refreshTotalsForItem(OrderLine item) {
        //Tru allocated cu , them allocated moi
        SaleOrder order = this.orderModel.orderInfo;
        // Swaps the line's old base allocation for its current one inside the order discount, then
        // recomputes the order total.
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
        this.renderTotals();
    }

    private void calculatePromotion() {
        // Only one promotion request runs at a time. A second call while one is pending is only
        // logged.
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
            String msg = "calPromotion lan 2, KH: " + orderModel.headerTotals.getCustomerCode();
            AppLogger2.info("calPromotion", msg, 2);
        }
    }

    // a price of -1 marks the price as missing
    private int updateItemValue(int idx, double value, boolean isPackage) {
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
                // The -1 marker is stored as the missing flag and the price itself becomes 0.
                value = (BigDecimal.valueOf(value).compareTo(BigDecimal.valueOf(-1.0)) == 0) ? 0
                        : value;
                //Cap nhat.
                orderModel.orderInfo.setDiscount(0);
                double oldDis = product.detail.getTotal();
                if (isPackage) {
                    product.packagePriceEdited = true;
                    product.detail.packagePrice = value;
                } else {
                    product.retailPriceEdited = true;
                    product.detail.retailPrice = value;
                }
                double newDis = product.detail.getCurrentValue();

				product.detail.setCurrentValue(newDis);

				// The old line total is swapped out of the order amount for the new one.
				orderModel.orderInfo.subtractAmount(oldDis);
				orderModel.orderInfo.addAmount(newDis);
				emptyPromotionRow.updateTotal(orderModel.orderInfo.getRoundedTotal(), orderModel.minQuantity);

                OrderProductRow a = (OrderProductRow) this.productTable.getRow(idx);
                if (a != null) {
                    a.updateAmount(newDis);
                }
                this.updateTotalAmounts();
                setButtonsEnabled(false);
                // Marks the order as changed since the last promotion calculation. The buttons
                // stay disabled until the calculation runs again.
                orderModel.isCancelled = true;
                result = idx;
            }
        }
        return result;
    }

    private void applyItemResult(OrderPromotionRow2 originRow, int groupIdx, ConvertResult convert) {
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
                                                OrderLine currItem, OrderPromotionRow2 originRow) {
        this.selectedItems = sd;
        this.currentItem = currItem;

        // set value for quantity
        this.quantityMap = new HashMap<Integer, Integer>();
        for (OrderLine item : sd) {
            int idxProduct = indexOfOrParent(item, orderModel.productLines);
            int idxPack = indexOfOrParent(item, orderModel.packLines);
            int idxDiscount = indexOfOrParent(item, orderModel.discountLines);
            int idxTier = indexOfOrParent(item, orderModel.tierLines);
            // A selected item found in none of the four line lists is zeroed. The edited item
            // instead takes the value typed in its row.
            if (idxProduct < 0 && idxPack < 0 && idxDiscount < 0 && idxTier < 0) {
                item.detail.amount = 0;
                item.detail.packageQuantity = 0;
                item.detail.retailQuantity = 0;
            } else if (item.detail.itemId == currItem.detail.itemId
                    && currItem.row.totalEdit.getText().toString().length() > 0) {
                try {
                    ConvertResult result = DialogUtils.parseValue(currItem.row.totalEdit.getText().toString(), currItem.decimals);
                    item.detail.amount = result.amount;
                    item.detail.packageQuantity = result.packageQuantity;
                    item.detail.retailQuantity = result.retailQuantity;
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                }
            }

            // The amount is narrowed to int for quantityMap, so values past the int range wrap.
            int amountInt = (int) item.detail.amount;
            quantityMap.put(item.detail.itemId, amountInt);
        }

        return clampQuantityInput(originRow.totalEdit, currItem);
    }

    // Links li to the shared per-item line, creating it from li's own values when it is missing.
    public void attachOrderItem(OrderLine li) {
        OrderLine otherdl = orderModel.selectedLines.get((long) li.detail.itemId);
        if (otherdl == null) {
            otherdl = new OrderLine();
            orderModel.selectedLines.put((long) li.detail.itemId, otherdl);
            otherdl.detail = new OrderDetail();
            
            otherdl.detail.amount = li.detail.amount;
            otherdl.detail.itemId = li.detail.itemId;
            otherdl.quantityLimit = li.quantityLimit;
        }
        li.linkedLine = otherdl;
    }

    // Keeps one shared line per item id in selectedLines that tracks the total amount taken and
    // the stock left.
    public void updateOrderItemQuantity(OrderLine li) {
        OrderLine otherdl = orderModel.selectedLines.get((long) li.detail.itemId);
        // Unboxing throws if the item id was not put into quantityMap first.
        int value = quantityMap.get(li.detail.itemId);
        if (otherdl == null) {
            otherdl = new OrderLine();
            orderModel.selectedLines.put((long) li.detail.itemId, otherdl);
            otherdl.detail = new OrderDetail();
            otherdl.detail.amount = value;
            otherdl.detail.itemId = li.detail.itemId;
            long quantityLimit = otherdl.quantityLimit = li.quantityLimit;
            if (li.lineType != 6) {
                otherdl.quantityLimit = quantityLimit - value;
            }
        } else {
            // The shared line is adjusted by the difference between the new value and this line's
            // old amount. Stock moves the other way, except for lineType 6, which does not use
            // stock.
            otherdl.detail.amount += (-li.detail.amount + value);
            if (li.lineType != 6) {
                otherdl.quantityLimit += (li.detail.amount - value);
            }
        }
        li.linkedLine = otherdl;
    }

    // Clamps the quantity typed for item to the total cap, then records the result in quantityMap
    // under its item id.
    public ConvertResult clampQuantityInput(EditText quantity, OrderLine item) {
        ConvertResult result = new ConvertResult();
        int totalAmount = 0;
        for (Map.Entry<Integer, Integer> pairs : quantityMap.entrySet()) {
            int itemId = pairs.getKey();
            int orderAmount = pairs.getValue();
            if (itemId != item.detail.itemId) {
                totalAmount += orderAmount;
            }
        }

        // Unparseable text is logged and treated as an empty ConvertResult.
        if (quantity.getText().toString().length() > 0) {
            try {
                result = DialogUtils.parseValue(quantity.getText().toString(),
                        item.decimals);
            } catch (Exception ex) {
                DebugLog.errorStackTrace("", ex);
            }
        }
        long value = result.amount;
        // A negative parsed amount resets all three quantities to 0 and writes 0 back into the
        // field.
        if (value < 0) {
            result.amount = 0;
            result.packageQuantity = 0;
            result.retailQuantity = 0;
            quantity.setText("" + result.amount);
        } else if (item != null && item.detail != null) {
            long quantityLimitTotal = item.detail.maxQuantity;
            // the limit is scaled by the promotion's ratio
            if (item.promotion != null) {
            	// The cap becomes staffId * (maxQuantity / shopId). This is long division, so for
            	// example maxQuantity 10, shopId 3 and staffId 2 gives 2 * 3 = 6, not 6.67. A
            	// shopId of 0 throws.
            	quantityLimitTotal = item.promotion.staffId * (item.detail.maxQuantity / item.promotion.shopId);
            }
            // Other items' amounts in quantityMap share the same cap. An input that would go over
            // it is cut to the rest and stored as retail units only. If the others already exceed
            // the cap, the rest can be negative.
            if ((value + totalAmount) > quantityLimitTotal) {
                long amount3 = quantityLimitTotal - totalAmount;
                quantity.setText(String.valueOf(amount3));
                result.amount = amount3;
                result.packageQuantity = 0;
                result.retailQuantity = amount3;
            }
        }
        if (item != null) {
            quantityMap.put(item.detail.itemId, (int) result.amount);
        }
        return result;
    }
}
