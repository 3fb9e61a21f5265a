/*
 * Shows a customer popup on the map with name, address, two phone lines, a page counter and
 * delete, info and order controls. bind fills the texts from a CustomerListItem, stores the index
 * as the data sent with info and order actions, and sets the order control's access override from
 * the visit rules. Touches on the three controls go through onTouch, which maps the touch position
 * to an area and reports CLICK_DELETE, CLICK_INFO or CLICK_ORDER on ACTION_UP; onClick does
 * nothing. The width used in measurement is fixed from the address text when the views are
 * inflated.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.kirin.R;

/**
 * Customer info popup shown on the map, with delete, info and order actions.
 */
public class UserOnMapView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Action codes passed to the listener's onItemAction so one listener can tell this popup's
	 * buttons apart.
	 */
	public static final int CLICK_DELETE = 1001;
	public static final int CLICK_INFO = 1002;
	public static final int CLICK_ORDER= 1003;

	public RelativeLayout rootLayout;
	public TextView nameText;
	public TextView addressText;
	private TextView cellPhoneText;
	private TextView stablePhoneText;
	private TextView pageText;
	public ImageView deleteButton;
	public TextView infoButton;
	public TextView orderButton;

	public boolean hideActions = false;
	
	public ItemClickListener listener;
	/**
	 * Holds the index passed to bind, boxed as an Integer, and stays null until bind runs.
	 */
	public Object data;
	public int nameWidth;
	public UserOnMapView(Context context, String labesContent, boolean hideActions) {
		super(context);
		// initViews reads hideActions, so it must be assigned before the call.
		this.hideActions = hideActions;
		initViews();

	}

	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_user_on_map, this);
		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		nameText = (TextView) view.findViewById(R.id.tvName);
		deleteButton = (ImageView) view.findViewById(R.id.ivDelete);
		pageText = (TextView) view.findViewById(R.id.tvPage);
		addressText = (TextView) view.findViewById(R.id.tvAddress);
		cellPhoneText = (TextView) view.findViewById(R.id.tvCellPhone);
		stablePhoneText = (TextView) view.findViewById(R.id.tvStablePhone);
		// The info and order controls come from ViewAccessController.setupView with their action
		// codes rather than from a plain findViewById.
		infoButton = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvInfo, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_CTKH);
		orderButton = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvOrder, AccessCodes.ActionCode.NVBH_DANHSACHKHACHHANG_GHETHAM);

		// Measured from the address text as inflated, before bind sets it, plus 40 px. bind does
		// not recompute nameWidth, which onMeasure passes as the raw width spec.
		nameWidth = measureAddressWidth();
		// Hiding uses GONE. onTouch still reports CLICK_INFO for the info area, but it checks the
		// order control's visibility before reporting CLICK_ORDER.
		if (hideActions) {
			orderButton.setVisibility(View.GONE);
			infoButton.setVisibility(View.GONE);
		}

		deleteButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		orderButton.setOnClickListener(this);

		// Touch listeners go on the three controls and not on the popup itself, so onTouch only
		// sees touches delivered to one of them.
		deleteButton.setOnTouchListener(this);
		infoButton.setOnTouchListener(this);
		orderButton.setOnTouchListener(this);

	}
	
	public int measureAddressWidth() {
		Rect bounds = new Rect();
        TextPaint textPaint = addressText.getPaint();
        textPaint.getTextBounds(addressText.getText().toString(),0,addressText.getText().toString().length(),bounds);
        int width = bounds.width();

		return width + 40;
	}
	
	public boolean isVisited(CustomerListItem data) {
		// Only NONE_VISIT counts as not visited; every other status returns true.
		if (data.visitStatus == CustomerListItem.VisitStatus.NONE_VISIT) {
			return false;
		}
		return true;
	}
	
	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	// The delete icon sits in the top-right corner.
	boolean isInDeleteArea(int x, int y) {

		int view_height = DialogUtils.dpToPx(40) + DialogUtils.dpToPx(20);
		int view_width = this.getWidth();
		int check_width = DialogUtils.dpToPx(40) + DialogUtils.dpToPx(20);

		if (x >= view_width - check_width && x <= view_width - check_width + check_width
				&& y >= 0 && y <= 0 + view_height) {
			return true;
		}
		return false;
	}
	
	// The info button covers the left half of the bottom strip.
	boolean isInInfoArea(int x, int y) {
		// The strip at the bottom is 32 plus dpToPx(10) tall. On a 400 x 200 popup with dpToPx(10)
		// = 10, it spans y 158..200, and info takes x 0..200.
		int height = 32 + DialogUtils.dpToPx(10);
		int view_width = this.getWidth();
		int area_top = getHeight() - height;
		int area_width = view_width / 2;
		if (x>= 0 && x <= area_width && y >= area_top && y <= area_top + height ) {
			return true;
		}
		
		return false;
	}
	
	// The order button covers the right half of the bottom strip.
	boolean isInOrderArea(int x, int y) {
		int height = 32 + DialogUtils.dpToPx(10);
		int view_width = this.getWidth();
		int area_top = getHeight() - height;
		int area_width = view_width / 2;
		// The shared line x = view_width / 2 also lies in the info area, which onTouch tests
		// first, so a touch there counts as info.
		if (x>= area_width && x <= area_width + area_width && y >= area_top && y <= area_top + height ) {
			return true;
		}
		return false;
	}
	
	public void bind(CustomerListItem item, int index, int isLocation, int totalLabel,
					 GlobalInfo.RouteRestrictionChecker checker) {
		SpannableTextBuilder textBuilder = new SpannableTextBuilder();
		String mobile = StringUtils.getString(R.string.TEXT_MOBILE_PHONE_COLON)
				+ ": ";
		textBuilder.append(mobile, ColorUtils.getColor(R.color.BLACK), 0);
		mobile = item.customer.getMobiphone();
		textBuilder.append(mobile, ColorUtils.getColor(R.color.BLACK), 1);

		
		SpannableTextBuilder fixedPhoneBuilder = new SpannableTextBuilder();
		String phone = StringUtils.getString(R.string.TEXT_FIXED)
				+ ": ";
		fixedPhoneBuilder.append(phone, ColorUtils.getColor(R.color.BLACK), 0);
		// A null or empty fixed phone is replaced by an empty string before it is appended, so the
		// label still shows.
		if (!StringUtils.isNullOrEmpty(item.customer.getPhone())) {
			phone = item.customer.getPhone();
			fixedPhoneBuilder.append(phone, ColorUtils.getColor(R.color.BLACK), 1);
		} else if (StringUtils.isNullOrEmpty(item.customer.getPhone())) {
			phone = "";
			fixedPhoneBuilder.append(phone, ColorUtils.getColor(R.color.BLACK), 1);
		}

		data = index;
		nameText.setText(item.customer.getCustomerCode() + " - " + item.customer.getCustomerName());
		addressText.setText(StringUtils.getString(R.string.TEXT_CUSTOMER_ADDRESS)
				+ ": " + item.customer.getAddress());
		cellPhoneText.setText(textBuilder.build());
		stablePhoneText.setText(fixedPhoneBuilder.build());
        String ordinalNumber;
		// isLocation 0 shows visitOrder/total, using "0" when visitOrder is null or empty, for
		// example "3/12". Any other value shows "!/total".
		if (isLocation == 0) {
		    ordinalNumber = StringUtils.isNullOrEmpty(item.visitOrder) ? "0" : item.visitOrder;
			pageText.setText(ordinalNumber + "/" + totalLabel);
		} else {
			pageText.setText("" + "!" + "/" + totalLabel);
		}
        boolean isVisiting = item.isVisiting();
        // While the customer is being visited, the customer's own isVisitAllowed decides.
        // Otherwise checker decides from the item's flags, and a null checker means the visit is
        // not allowed.
        boolean canVisit = isVisiting ? item.customer.isVisitAllowed() : checker != null && checker.canVisit(item.isTooFar, item.isOr, item.isVisited(), item.customer.hasValidLocation());
        // canVisit maps to override 2, otherwise 1, and the value is applied to the order control.
        int accessOverride = canVisit ? 2 : 1;
        ViewAccessController.getInstance().applyAccessOverride(orderButton, accessOverride);

		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(nameWidth, heightMeasureSpec);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int action = event.getActionMasked();
		int areaNo = -1;
		// Areas are tested delete, then info, then order, so a point inside more than one goes to
		// the first match. areaNo stays -1 outside all three, and nothing is reported.
		if (isInDeleteArea(x, y)) {
			areaNo = 0;
		}else if (isInInfoArea(x, y)) {
			areaNo = 1;
		} else if (isInOrderArea(x, y)){
			areaNo = 2;
		}
		
		switch (areaNo) {
		case 0:
			// ACTION_DOWN is matched but does nothing. Actions fire on ACTION_UP, judged by where
			// the finger lifts.
			if(action == MotionEvent.ACTION_DOWN) {
				
			} else if (action == MotionEvent.ACTION_UP) {
				listener.onItemAction(CLICK_DELETE, deleteButton, null);
			}
			break;
		case 1:
			if (action == MotionEvent.ACTION_DOWN) {
				
			} else if (action == MotionEvent.ACTION_UP) {
				listener.onItemAction(CLICK_INFO, infoButton, data);
			}
			break;
		case 2:
			if (action == MotionEvent.ACTION_DOWN) {
				
			} else if (action == MotionEvent.ACTION_UP) {
				int visibility = orderButton.getVisibility();
				// The order action is reported only while the order control is VISIBLE; otherwise
				// the method returns false at once.
				if (visibility == View.VISIBLE) {
					listener.onItemAction(CLICK_ORDER, orderButton, data);
				} else {
					return false;
				}
			}
			break;
		}
		
		// Every path returns false, so the touched control's own touch handling still runs.
		return false;
	}

}
