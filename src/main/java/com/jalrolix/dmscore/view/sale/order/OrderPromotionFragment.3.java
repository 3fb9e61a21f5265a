package com.jalrolix.dmscore.view.sale.order;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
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
import com.jalrolix.dmscore.model.DocumentType;
import com.jalrolix.dmscore.model.report.OrderLine;
import com.jalrolix.dmscore.model.report.SalesOrder;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.view.main.RoleActivity;
import com.jalrolix.dmscore.view.main.SupervisorActivity;
import com.jalrolix.kirin.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

@SuppressLint({"UseSparseArrays", "InflateParams"})
public class OrderPromotionFragment extends BaseFragment implements View.OnClickListener,
		ItemClickListener, AdapterView.OnItemSelectedListener, RowListener,
		DialogInterface.OnDismissListener, View.OnFocusChangeListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        RoleActivity.RoleSelectListener {

	SupervisorActivity supervisorActivity;

    private boolean allowLockDate;

	private SalesOrder orderModel = new SalesOrder();
	private boolean canEdit = true;
	private int orderType;

    private LinearLayout layoutOrderSection;
	private Button btnCancel;
	private Button btnConfirm;
	private HeaderOrderInfo headerOrderInfo;
	private LinearLayout layoutPromotionItems;

	private TextView productListTitle;
	private DMSTableView productTable;

	private TextView promotionProductTitle;
	private DMSTableView promotionProductsHeaderTable;
	private DMSTableView promotionProductsTable;

	private TextView totalAmount;
	private TextView totalAmountNoVat;
	private TextView lockDateLabel;
	private TextView tvLabelPromotion2;
	private TextView deliveryTimeLabel;
	private TextView customerLabel;
	private TextView addressLabel;
	private TextView tvLabelPromotion3;
	private TextView labelView;
	private CheckBox cbOrderConfirm;

	private Spinner prioritySpinner;
	private Button btnAddPromotion;
	private boolean hasCustomerRight = false;
	private CheckBox autoCheckBox;
	private Button addBillButton;

	private LinearLayout layoutDetailTop;
	private DMSTableView promotionOrderTable;
	private LinearLayout layoutPromotionDetail;
	private DMSTableView promotionAccumulationTable;
	private LinearLayout layoutDetailBottom;
	private DMSTableView promotionNewOpenTable;
	private LinearLayout layoutOnTopBottom;
	private DMSTableView promotionKeyShopTable;
	TextView keyShopPromotionText;

    /**
     * Returns the index of the first order line with an invalid real order, or -1.
     */
    private int findInvalidRealOrderIndex() {
        // Returns the index of the first rejected line so the caller can act on that row; a dialog
        // is shown before returning. An empty line list returns -1 with no dialog.
        int totalLines = orderModel.orderLines.size();

        for (int i = 0; i < totalLines; i++) {
            OrderLine orderLine = orderModel.orderLines.get(i);
            // A line is rejected as soon as realOrder holds any non-blank text, and this check
            // runs before the quantity check. A non-blank value therefore never reaches the
            // zero-quantity branch.
            if (!DialogUtils.isNullOrEmpty(orderLine.realOrder)
                    && !StringUtils.isBlank(orderLine.realOrder.trim())) {
                supervisorActivity.showMessageDialog(StringUtils
                        .getString(R.string.ERROR_INVALID_REAL_ORDER));
                return i;
            } else if (orderLine.detail.quantity == 0) {
                // Here realOrder is null, empty or blank, because the first condition failed. If
                // realOrder is null, the trim() call throws, so a zero-quantity line must carry a
                // non-null realOrder.
                if (StringUtils.isBlank(orderLine.realOrder.trim())) {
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
        // isVisitPlan 0 maps to visit status "1" and any other value maps to "0". The status is
        // sent as a string to startSaleOrder and also picks the branch below.
        int visitStatus;
        if (orderModel.orderInfo.isVisitPlan == 0) {
            visitStatus = 1;
        } else {
            visitStatus = 0;
        }

        ActionLog actionLog = GlobalInfo.getInstance().getProfile()
                .getActionLog();
        // The visit is started and the screen refreshed before any dialog opens, so every dialog
        // below sees the updated state.
        supervisorActivity.startSaleOrder(orderModel.taxCode, "4",
                String.valueOf(orderModel.orderInfo.poCustomerId),
                orderModel.headerTotals.customerId, String.valueOf(visitStatus),
                actionLog.customer.lat,
                actionLog.customer.lng, actionLog.routingId);
        supervisorActivity.requestRefresh();
        supervisorActivity.hideCloseButton();
        if (visitStatus == 1) {
            closeOrderDialogs();
        } else if (("0".equals(actionLog.objectType)
                || "5".equals(actionLog.objectType))
                && StringUtils.isBlank(actionLog.endTime)) {
            boolean showVisitGps = GlobalBaseActivity.isHighAccuracyGpsEnabled(actionLog.customer
                    .getCustomerIdAsString());
            // With high-accuracy GPS the user is asked whether to end the visit. Flags 11 (agree)
            // and 12 (cancel) come back through this fragment's dialog callbacks, so those
            // handlers must keep the same numbers.
            if (showVisitGps == true) {
                String endTime = DateUtils.getCustomerVisitTime(actionLog.customer);
                SpannableTextBuilder builder = new SpannableTextBuilder();
                // The customer code and name are appended only when they are non-blank, but the "
                // - " separator is always added. A customer with neither field still shows the
                // separator.
                builder.append(StringUtils.getString(R.string.TEXT_ALREADY_VISIT_CUSTOMER), R.color.BLACK, 0);
                if (!StringUtils.isBlank(actionLog.customer.customerCode)) {
                    builder.append(" " + actionLog.customer.customerCode, R.color.BLACK, 1);
                }
                // The code append on the line above passes the raw resource id R.color.BLACK,
                // while this line and the rest pass ColorUtils.getColor(R.color.BLACK).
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
                // Without high-accuracy GPS the visit cannot be ended from here, so only an
                // acknowledgement dialog is shown.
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

    private void finishOrderFlow() {
        ActionLog actionLog = GlobalInfo.getInstance().getProfile()
                .getActionLog();
        // A pending request is registered only for an open visit, meaning isOr == 1 and a blank
        // end time. The null check guards a profile with no action log.
        if (actionLog != null && actionLog.isOr == 1
                && StringUtils.isBlank(actionLog.endTime)) {
            supervisorActivity.setPendingRequest(
                    actionLog.objectType,
                    "0",
                    null, this);
        }
        // hasVat is tested before isCancelled, so when both are true only the VAT path runs, and
        // it also notifies RemainProductFragment. When neither flag is set, the screen stays open.
        if (orderModel.hasVat) {
            RemainProductFragment fragment = (RemainProductFragment) findFragment(DialogUtils
                    .getTagName(RemainProductFragment.class));
            if (fragment != null) {
                // Event 141 is delivered only when RemainProductFragment is currently attached.
                fragment.onBroadcastReceived(141, null);
            }
            DialogUtils.returnToHome(supervisorActivity);
        } else if (orderModel.isCancelled) {
            DialogUtils.returnToHome(supervisorActivity);
        }
    }
    // Returns true when a confirmation dialog was shown and the caller must wait for its answer.
    // Returns false when the exit can go ahead at once.
    private boolean confirmExitOrder(int flag) {
        boolean confirm = true;
        switch (computeSelectionFlag()) {
            case 1:
                SpannableTextBuilder builder = new SpannableTextBuilder();
                builder.append(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER), R.color.BLACK, 0);
                builder.appendText("\n");
                // The notice is drawn in red, size 20, on its own line below the question.
                builder.appendSized(StringUtils.getString(R.string.TEXT_CONFIRM_EXIT_ORDER_NOTIFY),
                        ColorUtils.getColor(R.color.RED), 1, 20);
                // Flag 22 means agree and 43 means deny. The incoming flag is passed through so
                // the callback can finish the exit the caller started.
                DialogUtils.showChoiceDialog(this, supervisorActivity, builder.build(),
                        StringUtils.getString(R.string.TEXT_AGREE),
                        22, StringUtils.getString(R.string.TEXT_DENY), 43, flag);
                break;

            case 2:
                // The visited-customer prompt is shown only for flag -1 and only while
                // SaleOrderFragment holds the current tag. Otherwise case 2 exits without asking.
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

            case 0:
                // No dialog is shown in this case, but an open visit still gets its pending
                // request registered before the exit.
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
    private void applyOrderDefaults() {
        // The priority comes from the first limit whose code is "A". If no limit matches, the
        // current priority is kept.
        for (int i = 0, limitCount = orderModel.limits.size(); i < limitCount; i++) {
            DocumentType limit = orderModel.limits.get(i);
            if ("A".equals(limit.getCode())) {
                orderModel.orderInfo.priority = limit.getPriority();
                break;
            }
        }
        // The delivery date is reset to the creation date whether or not a priority was found.
        orderModel.orderInfo.deliveryDate = orderModel.orderInfo.createDate;
    }
    private void initOrderData() {
        orderModel.orderInfo.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getUserName();
		orderModel.orderInfo.approved = 0;
		// orderType 0 produces "IN" and any other value produces "SO".
		if (orderType == 0) {
			orderModel.orderInfo.orderType = "IN";
		} else {
			orderModel.orderInfo.orderType = "SO";
		}
		orderModel.orderInfo.orderSource = 2;
		// parseInt throws NumberFormatException if the shop id is not numeric.
		orderModel.orderInfo.shopId = Integer.parseInt(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		orderModel.orderInfo.shopCode = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopCode();
		orderModel.orderInfo.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		// pageCount is set to the same value as staffId.
		orderModel.pageCount = orderModel.orderInfo.staffId;
		orderModel.orderInfo.orderDate = DateUtils.getNowDateTime();
		// orderDate, createDate and deliveryDate all share one timestamp. accountDate keeps only
		// its date part, for example "2020-01-05 08:30:00" becomes "2020-01-05".
		orderModel.orderInfo.createDate = orderModel.orderInfo.orderDate;
		orderModel.orderInfo.accountDate = DateUtils.convertDate(
				orderModel.orderInfo.createDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
		orderModel.orderInfo.deliveryDate = orderModel.orderInfo.orderDate;
		orderModel.orderInfo.status = 0;
		// Buttons start disabled.
		setButtonsEnabled(false);
	}

    private void updateTotalAmounts() {
        // total = amount − discount − getTotalAmount(), with each value already rounded. For
        // example 1000 − 100 − 50 = 850.
        orderModel.orderInfo.setTotal(orderModel.orderInfo.getRoundedAmount() -
                orderModel.orderInfo.getRoundedDiscount() - orderModel.getTotalAmount());
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_PLUS_VAT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedTotal()),
                ColorUtils.getColor(R.color.RED), 1);
        StringUtils.setSpannableText(totalAmount, builder.build());
        // Each text is written to both the regular label and its vansales label, so the two always
        // show the same figures.
        StringUtils.setSpannableText(lockDateLabel, builder.build());
        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_AMOUNT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedAmount()),
                ColorUtils.getColor(R.color.RED), 1);
        StringUtils.setSpannableText(totalAmountNoVat, builder.build());
        StringUtils.setSpannableText(tvLabelPromotion2, builder.build());
        builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_TOTAL_MONEY_DISCOUNT) + " ",
                ColorUtils.getColor(R.color.BLACK), 1);
        builder.append(StringUtils.formatMoney(orderModel.orderInfo.getRoundedDiscount()),
                ColorUtils.getColor(R.color.RED), 1);
        StringUtils.setSpannableText(labelView, builder.build());
        StringUtils.setSpannableText(tvLabelPromotion3, builder.build());
    }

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
		lockDateLabel = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
				R.id.tvTotalAmountVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
		tvLabelPromotion2 = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
				R.id.tvTotalAmountNoVatVansales, AccessCodes.ActionCode.NVBH_BANHANG_DONHANG_TONGTIEN_VALSALE);
		tvLabelPromotion3 = (TextView) ViewAccessController.getInstance().setupGoneView(rootView,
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
		// The checkbox mirrors orderModel.recalculated and is shown only when hasCustomerRight is
		// true. hasCustomerRight must therefore be set before bindViews runs.
		autoCheckBox.setChecked(orderModel.recalculated);
		autoCheckBox.setVisibility(hasCustomerRight ? View.VISIBLE : View.GONE);
		layoutOrderSection = (LinearLayout) rootView.findViewById(R.id.llOrderPresale);

		// When allowLockDate is false, all six total labels are hidden. The access overrides below
		// may still be applied to the vansales labels.
		if (!allowLockDate) {
			totalAmount.setVisibility(View.GONE);
			totalAmountNoVat.setVisibility(View.GONE);
			labelView.setVisibility(View.GONE);
			lockDateLabel.setVisibility(View.GONE);
			tvLabelPromotion2.setVisibility(View.GONE);
			tvLabelPromotion3.setVisibility(View.GONE);
		}

		// autoPromo forces orderType to 0. This changes the field itself, so later logic such as
		// refreshOrderData also sees 0.
		if (orderModel.autoPromo) {
            orderType = 0;
        }
		if (orderType == 0) {
			ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 1);
			ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion2, 1);
			ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion3, 1);
			ViewAccessController.getInstance().applyAccessOverride(btnCancel, 1);
			layoutOrderSection.setVisibility(View.VISIBLE);
			cbOrderConfirm.setChecked(true);

			// For orderType 0, override 3 on the order checkbox applies only when lineKind is
			// non-zero and approved is not -1.
			if (orderModel.lineKind != 0
					&& orderModel.orderInfo.approved != -1) {
				ViewAccessController.getInstance().applyAccessOverride(cbOrderConfirm, 3);
			}
		} else {
			// For other order types, the vansales labels get override 2 only when they were not
			// already hidden above.
			if (allowLockDate) {
				ViewAccessController.getInstance().applyAccessOverride(lockDateLabel, 2);
				ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion2, 2);
				ViewAccessController.getInstance().applyAccessOverride(tvLabelPromotion3, 2);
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
		promotionKeyShopTable = (DMSTableView) rootView.findViewById(R.id.tbListPromotionKeyShop);
		promotionKeyShopTable.setShowEmptyMessage(false);
		keyShopPromotionText = (TextView) rootView.findViewById(R.id.tvKeyShopPromotion);
	}

	private void refreshOrderData() {
		orderModel.recalcLines();
		orderModel.buildGroupTotals();
		// The return value of isAllocationComplete is ignored here, so the call matters only for
		// any side effect it has.
		orderModel.isAllocationComplete();
		// Limits are distributed only for orderType 1 with lineKind 0. This step runs before the
		// tables and totals are rebuilt so they use the distributed values.
		if (orderType == 1 && orderModel.lineKind == 0) {
			orderModel.distributeLimits();
		}
		refreshPromotionTables();
		fillDetailTables();
		updateTotalAmounts();
	}

	private void addPromotionRow(DMSTableView detailTable, OrderLine orderLine,
			int rowIndex) {
		int promoType = orderLine.promoType;
		// only promotion types 10 and 11 get a row
		if (promoType == 11 || promoType == 10) {
			// The price and discount texts are built only when blank, so existing text is never
			// overwritten.
			if (StringUtils.isBlank(orderLine.priceText)) {
				orderLine.priceText = DialogUtils.formatAmountText(
						orderLine.priceValue, orderLine.unitValue);
			}
			if (StringUtils.isBlank(orderLine.discountText)) {
				orderLine.discountText = DialogUtils.formatAmountText(
						orderLine.discountValue, orderLine.unitValue);
			}
			OrderPromotionRow promotionRow = new OrderPromotionRow(supervisorActivity, allowLockDate, this);
			// rowIndex is recorded on the line before binding so row callbacks can map back to it.
			orderLine.rowIndex = rowIndex;

			// maxAmount and vatAmount add up across every promotion row drawn. They grow each time
			// rows are rebuilt unless they are reset elsewhere.
			orderModel.maxAmount += orderLine.detail.quantity;
			// The running vatAmount is first formatted to at most three decimals, then the line
			// amount is added and the sum is rounded HALF_UP to three places. For example 1.2345
			// becomes "1.235" (format rounding), and adding 2.0001 gives 3.2351, which rounds to
			// 3.235.
			orderModel.vatAmount = (new BigDecimal(
					StringUtils.formatNumber("#.###", Double.valueOf(orderModel.vatAmount)))
					.add(new BigDecimal(orderLine.detail.amount)))
					.setScale(3, RoundingMode.HALF_UP).doubleValue();
			// The line takes on the order's type ("IN" or "SO") and the shared promoLines before
			// bind(), because the row reads them while it renders.
			orderLine.orderType = orderModel.orderInfo.orderType;
			orderLine.setPromoLines(orderModel.promoLines);
			promotionRow.bind(orderLine, canEdit);

			detailTable.addRow(promotionRow);
		}
	}

}
