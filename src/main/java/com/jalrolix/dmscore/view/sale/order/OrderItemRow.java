/*
 * Shows one sales order as a table row and turns taps on it into row actions. The constructor
 * resolves the cells. It gets the customer, order-code, delete and return views through
 * ViewAccessController with per-action codes, and it hooks up the delete and return icons only
 * when the row is editable. bind fills the cells, derives the status text and colors, and sets
 * access overrides on the delete and return icons from the order's orderType, type, approved,
 * synState, cancel flag and dates. onClick forwards the tapped view and the order stored by the
 * last bind to the listener, so bind must run before any click is useful.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.StockLock;
import com.jalrolix.dmscore.model.report.OrderItem;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class OrderItemRow extends TableRowView {
	public static final int ACTION_ROW_TAP = 0;
	public static final int ACTION_CUSTOMER_TAP = 1;
	public static final int ACTION_STATUS_TAP = 2;
	public static final int ACTION_ORDER_TAP = 3;
	public static final int ACTION_DELETE_TAP = 4;

	public static final int ACTION_RETURN_TAP = 5;

	private TextView sttView;
	private TextView dayView;
	private TextView customerView;
	private TextView orderCodeView;
	private TextView statusView;
	private TextView descriptionView;

	private LinearLayout actionLayout;
	private ImageView deleteIcon;
	private LinearLayout returnLayout;
	private ImageView returnIcon;

	private OrderItem orderItem;
	boolean editable;
	private TextView quantityView;

	/**
	 * The price setting and the editable flag pick which id arrays go to the base constructor. The
	 * editable flag also decides whether this row receives clicks from the delete and return
	 * icons.
	 */
	public OrderItemRow(Context context, RowListener _listener, boolean editable) {
		super(context, R.layout.mng_order_item, GlobalInfo
						.getInstance().isShowPrice() ? null : new int[] { R.id.tvTT },
				!editable ? new int[] { R.id.llAction, R.id.ivDelete,
						R.id.llReturnOrder, R.id.ivReturnOrder } : null);
		this.listener = _listener;
		this.editable = editable;
		sttView = (TextView) findViewById(R.id.tvSTT);
		dayView = (TextView) findViewById(R.id.tvDay);
		// The customer and order-code cells come from the access controller keyed by action codes,
		// and their click binding goes through the controller whether or not the row is editable.
		customerView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvMKH, ActionCode.NVBH_DSDONHANG_CHITIETKHACHHANG);
		ViewAccessController.getInstance().bindClickListener(customerView, this);

		orderCodeView = (TextView) ViewAccessController.getInstance().setupHiddenView(this, R.id.tvSDH, ActionCode.NVBH_DSDONHANG_CHITIETDONHANG);
		ViewAccessController.getInstance().bindClickListener(orderCodeView, this);

		statusView = (TextView) findViewById(R.id.tvTT);
		descriptionView = (TextView) findViewById(R.id.tvDescript);
		actionLayout = (LinearLayout) findViewById(R.id.llAction);
		deleteIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivDelete, ActionCode.NVBH_DSDONHANG_XOADONHANG);
		returnLayout = (LinearLayout) findViewById(R.id.llReturnOrder);

		returnIcon = (ImageView) ViewAccessController.getInstance().setupView(this, R.id.ivReturnOrder, ActionCode.NVBH_DSDONHANG_TRADONHANG);
		// When the row is not editable, this row never binds itself to these icons, so onClick
		// only sees them in editable rows.
		if (editable) {
			ViewAccessController.getInstance().bindClickListener(deleteIcon, this);
			ViewAccessController.getInstance().bindClickListener(returnIcon, this);
		}

		quantityView = (TextView) findViewById(R.id.tvQuantity);
	}

	/**
	 * Used for orders whose synState is 3 or 4. It darkens the order-code and customer text and
	 * passes the red color value to setChildrenMinHeight.
	 */
	private void setAlertColors() {
		orderCodeView.setTextColor(ColorUtils.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
		customerView.setTextColor(ColorUtils.getColor(R.color.TITLE_LIGHT_BLACK_COLOR));
		this.setChildrenMinHeight(ColorUtils.getColor(R.color.RED));
	}

	/**
	 * Keeps the order for onClick, then fills the cells in order. The return and delete overrides
	 * are applied in several later steps, and the plan-date check at the end runs last.
	 */
	public void bind(int row, OrderItem orderItem) {
		this.orderItem = orderItem;
		//Thu tu
		setIntText(sttView, row);
		//Ngay tao
		dayView.setText(DateUtils.formatDate(DateUtils.parseDateTime(orderItem.getCreatedDate(), "yyyy-MM-dd HH:mm:ss"), DateUtils.dateFormat));
		//Ma khach hang
		if (orderItem.customer != null) {
			// Code and name give "code-name" with the name trimmed, e.g. "KH01" and " An " give
			// "KH01-An". A code alone is shown as is. Otherwise the trimmed name is used.
			if (!StringUtils.isEmpty(orderItem.customer.customerCode) && !StringUtils.isEmpty(orderItem.customer.customerName)) {
				customerView.setText(orderItem.customer.customerCode + "-" + orderItem.customer.customerName.trim());
			} else if (!StringUtils.isEmpty(orderItem.customer.customerCode)) {
				customerView.setText(orderItem.customer.customerCode);
			} else {
				customerView.setText(orderItem.customer.customerName.trim());
			}
		} else {
			customerView.setText("");
		}
		//Ma hoa don
		orderCodeView.setText(orderItem.getOrderCode());
		// A bold red "*" is appended after the order code only for status "A" or "B" when
		// comparing createDate in yyyy-MM-dd format returns 0.
		if (!StringUtils.isEmpty(orderItem.statusCode)
				&& ("B".equals(orderItem.statusCode)
				|| "A".equals(orderItem.statusCode))
				&& DateUtils.compareDate(orderItem.saleOrder.createDate,
				"yyyy-MM-dd") == 0) {
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append("*", ColorUtils.getColor(R.color.RED),
					Typeface.BOLD);
			orderCodeView.append(builder.build());
		}

		StockLock stock = GlobalInfo.getInstance().getLocationConfig();

		Date now = DateUtils.parseDate(DateUtils
				.getToday("yyyy-MM-dd"), "yyyy-MM-dd");

		Date dueDate = DateUtils.parseDate(
				orderItem.saleOrder.expireDate,
				"yyyy-MM-dd");
		// Today is parsed back from a yyyy-MM-dd string, so the day count against expireDate
		// ignores the time of day. The count must be non-negative for the return override 2 below.
		int days = DateUtils.daysBetween(now, dueDate);

		// Every condition must hold for override 2: order type "SO", type not 0 or 2, approved not
		// 2 or 3, days >= 0, and no location config or vanLock not 1. For example, type 1,
		// approved 0, days 3 and no config give 2, while approved 3 gives 1.
		if (orderItem.saleOrder.orderType.equals("SO")
				&& orderItem.saleOrder.type != 2
				&& orderItem.saleOrder.type != 0
				&& orderItem.saleOrder.approved != 3
				&& orderItem.saleOrder.approved != 2 && days >= 0
				&& (stock == null || stock.vanLock != 1)) {
			if (editable) {
				ViewAccessController.getInstance().applyAccessOverride(returnIcon, 2);
			}
		} else {
			if (editable) {
				ViewAccessController.getInstance().applyAccessOverride(returnIcon, 1);
			}
		}
		// The return cell is made visible on every editable bind, whatever override the icon
		// received above.
		if (editable) {
			returnLayout.setVisibility(View.VISIBLE);
		}
		/**
		 * neu la dh huy, thi khong cho tra hang
		 */
		if (orderItem.saleOrder.orderType.equals("SO")
				&& orderItem.saleOrder.cancelFlag == 1 && returnIcon != null) {
			// A cancelled "SO" order has its return icon set to GONE after the override, so no
			// override value brings it back.
			returnIcon.setVisibility(View.GONE);
		}

		//Gia tri don hang
		setNumberText(statusView, orderItem.getAmount());
		//So luong san pham dat
		quantityView.setText(orderItem.saleOrder.quantity + "");
		// Every approved value other than 2 and -1 gives the delete icon override 1. Sync states 3
		// and 4 below can change it to 2, and the plan-date check can set 1 again.
		if (orderItem.saleOrder.approved != 2
				&& orderItem.saleOrder.approved != -1) {
			if (editable) {
				ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 1);
			}
		}

		String orderStatus = String.valueOf(orderItem.saleOrder.synState);
		// This branch covers approved 0, or approved 1 with synState other than 2. So the synState
		// "2" case inside can only be reached when approved is 0.
		if (orderItem.saleOrder.approved == 0
				|| (orderItem.saleOrder.approved == 1
				&& !orderStatus.equals("2"))) {
			if (orderStatus.equals("0")) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
			} else if (orderStatus.equals("1")) {
				// hien thi - don hang chua dong bo
				descriptionView.setText(StringUtils.getString(R.string.TEXT_ORDER_NOT_SEND));
			} else if (orderStatus.equals("2")) {
				// A compareDate result of -1 for orderDate in dd/MM/yyyy selects the overdue text;
				// 0 or 1 selects the waiting text.
				if (DateUtils.compareDate(
						orderItem.saleOrder.orderDate,
						"dd/MM/yyyy") == -1) {
					descriptionView.setText(StringUtils.getString(R.string.TEXT_OVERDATE_NOT_APROVE));
				} else {
					descriptionView.setText(StringUtils.getString(R.string.TEXT_WAITING_PROCESS));
				}
			} else if (orderStatus.equals("3")) {
				// Sync states 3 and 4 are handled the same way: error text, delete override 2,
				// return override 1, and alert colors.
				descriptionView.setText(StringUtils.getString(R.string.TEXT_ORDER_WRONG));
				if (editable) {
					ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 2);
					ViewAccessController.getInstance().applyAccessOverride(returnIcon, 1);
				}
				setAlertColors();
			} else if (orderStatus.equals("4")) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_ORDER_WRONG));
				if (editable) {
					ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 2);
					ViewAccessController.getInstance().applyAccessOverride(returnIcon, 1);
				}
				setAlertColors();
			}
		} else {
			// order status
			if (orderItem.saleOrder.approved == 1 && orderItem.saleOrder.type == 0) {
				// Reached for approved 1 with synState 2, or any approved value other than 0 and
				// 1. Type 0 takes precedence over the plain success text.
				descriptionView.setText(StringUtils.getString(R.string.TEXT_ORDER_RETURN));
			} else if (orderItem.saleOrder.approved == 1) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_SUCCESS));
			} else if (orderItem.saleOrder.approved == 2) {
				// The stored reason is shown as is, and the orange color value goes to
				// setChildrenMinHeight.
				descriptionView.setText(orderItem.getReason());
				this.setChildrenMinHeight(ColorUtils.getColor(R.color.OGRANGE));
			} else if (orderItem.saleOrder.approved == 3) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_BUTTON_CANCEL));
				setHeaderTextColor(ColorUtils.getColor(R.color.RED));
			} else if (orderItem.saleOrder.approved == 4) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_CANCEL_AFTER_LOCK));
				setHeaderTextColor(ColorUtils.getColor(R.color.RED));
				if (editable) {
					ViewAccessController.getInstance().applyAccessOverride(returnIcon, 1);
				}
			} else if (orderItem.saleOrder.approved == -1) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_MESSAGE_ERROR_UNFINISH));
				this.setChildrenMinHeight(ColorUtils.getColor(R.color.ORDER_NOT_FINISH));
				if (editable) {
					ViewAccessController.getInstance().applyAccessOverride(returnIcon, 1);
				}
			}
			else if (("Không đủ tồn kho").equals(orderItem.getReason())) {
				// Only approved values outside 0, 1, 2, 3, 4 and -1 reach these exact-match reason
				// checks. A reason matching none of them leaves descriptionView's text unchanged.
				descriptionView.setText(StringUtils.getString(R.string.TEXT_KHONG_DU_DK));
			} else if (("Khác").equals(orderItem.getReason())) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_OTHER));
			} else if (("Hàng bị hỏng").equals(orderItem.getReason())) {
				descriptionView.setText(StringUtils.getString(R.string.TEXT_HANG_HONG));
			} else if (("xin lỗi quý khách").equals(orderItem.getReason())) {
				descriptionView.setText(StringUtils.getString(R.string.XL_KHACHHANG));
			}
		}
		// Runs last. A plan date that compares as -1 against the current date in yyyy-MM-dd format
		// sets the delete override back to 1 even after a state 3 or 4 set it to 2.
		if (DateUtils.compareWithDate(
				orderItem.saleOrder.planDate,
				DateUtils.getCurrentDate(),
				"yyyy-MM-dd") == -1 && editable) {
			ViewAccessController.getInstance().applyAccessOverride(deleteIcon, 1);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A tap on the order code sends ACTION_ROW_TAP, and a tap on the delete icon sends
		// ACTION_STATUS_TAP. Each action carries the order stored by bind.
		if (v == orderCodeView) {
			listener.onRowAction(ACTION_ROW_TAP, v, this.orderItem);
		} else if (v == customerView) {
			listener.onRowAction(ACTION_CUSTOMER_TAP, v, this.orderItem);
		} else if (v == deleteIcon) {
			listener.onRowAction(ACTION_STATUS_TAP, v, this.orderItem);
		} else if (v == returnIcon) {
			listener.onRowAction(ACTION_RETURN_TAP, v, this.orderItem);

		}
	}
}
