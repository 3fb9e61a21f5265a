/*
 * Lets a salesperson enter a quantity for each displayed product of a customer's display programs,
 * photograph the display, and submit the votes one program at a time before moving on to the next
 * screen. onCreateView builds the views and asks for the customer's record (request 172), whose
 * response replaces the shared `data`, fills the spinner and draws the first page of products.
 * Picking another program clears the entered quantities and loads page 0 with totals and photos
 * (request 67). Entered quantities collect in data.selectedProducts through saveQuantities, and a
 * confirmed save sends them (request 86). Success then drops the program, and completeVote runs
 * once none remain.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.ProgramProductDetail;
import com.jalrolix.dmscore.model.report.ActivityRecord;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.DisplayProduct;
import com.jalrolix.dmscore.model.report.DisplayProgram;
import com.jalrolix.dmscore.model.report.ProductFilter;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.listener.ActionListener;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.customerinfo.CustomerListFragment;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.ProductGalleryAdapter;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.CustomGallery;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.SalesPersonActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Screen for voting the displayed products of a customer's display programs
 */
public class VoteDisplayPresentProductView extends BaseFragment implements ItemClickListener,
		RowListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener, ActionListener {

	/**
	 * Product rows for the current page; bindViews sets its page size to 10 to match PAGE_SIZE.
	 */
	DMSTableView productTable;

	/**
	 * Lists the programCode of each entry in data.programs in list order, so a spinner position is
	 * used directly as an index into data.programs.
	 */
	Spinner promotionSpinner;

	TextView customerLevelText;

	TextView promotionNameText;

	TextView numberProductText;
	Button saveButton;

	/**
	 * Read from the "CustomerListItem" argument in onCreateView before any request is sent; the
	 * requests and completeVote's choice of next screen depend on it.
	 */
	public CustomerListItem customer;

	/**
	 * Updated by loadPage from the selected program and sent by loadFirstPage.
	 */
	String programCode;
	String pendingCode;
	/**
	 * Cached by requestLocation from the profile's current location.
	 */
	private double latitude;
	private double longitude;
	private RelativeLayout galleryLayout;
	private ImageView captureButton;
	private CustomGallery gallery;

	/**
	 * Created on the first updateGallery call over the data.photos list of that moment; the 67 and
	 * 303 handlers clear and refill that list in place, so notifyDataSetChanged is enough to show
	 * new photos.
	 */
	ProductGalleryAdapter galleryAdapter;

	/**
	 * Action codes used by the confirm dialog and handled in onItemAction; ACTION_CANCEL reaches
	 * the default branch there and so does nothing.
	 */
	public final int ACTION_SUBMIT = 1;
	public final int ACTION_CANCEL = 2;
	public final int ACTION_CAPTURE = 3;
	public final int ACTION_REMOVE = 4;

	/**
	 * Set in onCreateView so the first renderProductTable installs the table header;
	 * refreshProducts clears it after that render. requestLocation also reads it.
	 */
	boolean reloadPending = false;
	/**
	 * Set by onItemSelected so refreshProducts resets paging to page 1 with the new total;
	 * refreshProducts clears it afterwards.
	 */
	boolean selectionChanged = false;

	/**
	 * Working state of the screen: programs, products of the page on screen, selectedProducts
	 * collected across pages, photos, totalCount, allowedDistance and monthSeq. The 172 response
	 * replaces the whole object.
	 */
	public ActivityRecord data = new ActivityRecord();

	/**
	 * chon display program
	 */
	int selectedPosition = -1;

	int currentPage = 0;
	/**
	 * Example: with PAGE_SIZE 10, page index 2 becomes the clause " limit 20,10" in loadPage.
	 */
	public static final int PAGE_START = 0;
	public static final int PAGE_SIZE = 10;
	/**
	 * Set at the end of onCreateView; the 86 success handler sends it as the action log's
	 * startTime.
	 */
	String createDate = "";

	/**
	 * Stays false until a 172 response brings programs. onItemSelected ignores selections until
	 * then, and onCreateView reuses loaded programs instead of reloading.
	 */
	boolean dataLoaded = false;
	/**
	 * Makes the submit paths call hideCloseButton only once.
	 */
	boolean refreshedOnce = false;

	/**
	 * Saved by submitDisplayProducts so the 86 success handler can log the submitted program even
	 * though the program is removed afterwards.
	 */
	String displayProgramId = "";

	/**
	 * The arguments must carry "CustomerListItem", because onCreateView reads the customer from
	 * them.
	 */
	public static VoteDisplayPresentProductView newInstance(Bundle args) {
		VoteDisplayPresentProductView f = new VoteDisplayPresentProductView();
		f.setArguments(args);
		return f;
	}

	/**
	 * phan trang
	 *
	 * @param page
	 * @param isGetCount
	 */
	private void loadPage(int page, boolean isGetCount) {
		// Requests one page of products (request 67) for the program selected in the spinner, so
		// the spinner needs a valid position in data.programs. isGetCount also asks for the total
		// and the photos, and the handlers read that flag back from this bundle through
		// state.data.
		activity.showProgress(StringUtils.getString(R.string.loading));
		DisplayProgram program = data.programs.get(promotionSpinner
				.getSelectedItemPosition());
		programCode = program.programCode;
		Bundle dataRequest = new Bundle();

		// Example: page 0 gives " limit 0,10" and page 3 gives " limit 30,10".
		String pageRef = " limit " + (page * PAGE_SIZE) + ","
				+ ((PAGE_SIZE));// limit 0,10

		dataRequest.putString("staffId", String
				.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo()
						.getStaffId()));
		dataRequest.putString("displayProgramId",
				program.displayProgramId);
		dataRequest.putString("levelCode",
				program.levelCode);
		dataRequest.putString("cusID",
				customer.customer.getCustomerIdAsString());
		dataRequest.putString("page",
				pageRef);
		dataRequest.putBoolean("isGetCount", isGetCount);
		dataRequest.putInt("object_type", 4);
		dataRequest.putString("shopId",
				GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		sendRequest(dataRequest,
				67,
				ActionNavigator.getInstance());
	}

	/**
	 * load first page
	 */
	private void loadFirstPage() {
		// Requests the customer's whole vote record (request 172); handleResponseData replaces
		// `data` with it. Progress is shown only when none is already showing.
		if (!activity.isProgressShowing()) {
			activity.showProgress(StringUtils.getString(R.string.loading));
		}
		Bundle dataRequest = new Bundle();
		String staffId = String.valueOf(GlobalInfo.getInstance().getProfile()
				.getStaffInfo().getStaffId());
		dataRequest.putString("cusID", customer.customer.getCustomerIdAsString());
		dataRequest.putString("staffId", staffId);
		dataRequest.putString("programCode",
				programCode);
		dataRequest.putString("page", " limit 0,10");
		dataRequest.putBoolean("isGetCount", true);
		dataRequest.putString("shopId", GlobalInfo.getInstance()
				.getProfile().getStaffInfo().getShopId());
		dataRequest.putInt("object_type", 4);

		sendRequest(dataRequest, 172,
				ActionNavigator.getInstance());
	}

	private void startOrderWithCustomer(CustomerListItem selectedCustomer) {

		// The startOrder branch of completeVote: passes the customer's fields and the item itself
		// to screen 485.
		String cusId = selectedCustomer.customer.getCustomerIdAsString();
		String cusCode = selectedCustomer.customer.getCustomerCode();
		String cusName = selectedCustomer.customer.getCustomerName();
		String cusAddress = selectedCustomer.customer.getStreet();
		int cusTypeID = selectedCustomer.customer.getChannelTypeId();
		int isOr = selectedCustomer.isOr;
		String cashierStaffId = selectedCustomer.customer.cashierStaffId;
		String deliveryId = selectedCustomer.customer.deliveryId;

		Bundle result = new Bundle();

		result.putString("cusID", cusId);
		result.putString("cusCode", cusCode);
		result.putString("cusName", cusName);
		result.putString("customer add", cusAddress);

		result.putString("cashierStaffId",
				cashierStaffId);
		result.putString("deliveryId", deliveryId);

		result.putString("isOr", String.valueOf(isOr));
		result.putInt("cusTypeID", cusTypeID);
		result.putSerializable("CustomerListItem",
				selectedCustomer);

		switchFragment(result, 485, ActionNavigator.getInstance());
	}

	/**
	 * start new order
	 */
	private void startNewOrder(CustomerListItem selectedCustomer) {
		// The default branch of completeVote: opens screen 44 as a fresh order, with orderId "0",
		// state 0, no suggested list, and the customer's routingId.
		Bundle data = new Bundle();
		data.putString("cusID",
				selectedCustomer.customer.getCustomerIdAsString());
		data.putString("cusName",
				selectedCustomer.customer.getCustomerName());
		data.putString("customer add",
				selectedCustomer.customer.getStreet());
		data.putString("cusCode",
				selectedCustomer.customer.getCustomerCode());
		data.putString("orderId", "0");
		data.putInt("cusTypeID",
				selectedCustomer.customer.getChannelTypeId());

		data.putString("cashierStaffId",
				selectedCustomer.customer.cashierStaffId);
		data.putString("deliveryId",
				selectedCustomer.customer.deliveryId);
		data.putSerializable("suggestListOrder",
				null);
		data.putString("isOr", String.valueOf(selectedCustomer.isOr));
		data.putInt("state", 0);
		data.putLong("routingId",
				selectedCustomer.routingId);
		data.putSerializable("CustomerListItem",
				selectedCustomer);

		switchFragment(data, 44, ActionNavigator.getInstance());
	}

	private void startOrderFromFields(String customerId, String customerCode,
									  String customerName, String customerAddress, int customerTypeID,
									  String cashierStaffId, String deliveryId) {
		// The needCheckStock branch of completeVote. Most fields come in as parameters, but isOr
		// and the serialized item are taken from the `customer` field.
		Bundle result = new Bundle();

		result.putString("cusID", customerId);
		result.putString("cusCode", customerCode);
		result.putString("cusName", customerName);
		result.putString("customer add", customerAddress);
		result.putString("isOr", String.valueOf(customer.isOr));
		result.putInt("cusTypeID", customerTypeID);
		result.putString("cashierStaffId",
				cashierStaffId);
		result.putString("deliveryId", deliveryId);
		result.putSerializable("CustomerListItem",
				customer);
		switchFragment(result, 73, ActionNavigator.getInstance());
	}

	/**
	 * start customer visit
	 */
	private void startCustomerVisit(CustomerListItem selectedCustomer) {
		// The needTakePhoto branch of completeVote: only the customer item goes to screen 600.
		Bundle result = new Bundle();
		result.putSerializable("CustomerListItem",
				selectedCustomer);
		switchFragment(result, 600, ActionNavigator.getInstance());
	}

	private void updateGallery() {
		// The first call creates the adapter with selection turned off. Later calls notify it and
		// scroll back to the first photo. The item count and manager mode are refreshed on every
		// call.
		if (galleryAdapter == null) {
			galleryAdapter = new ProductGalleryAdapter(this.activity, this,
					data.photos);
			galleryAdapter.setSelectable(false);
			gallery.setAdapter(galleryAdapter);
		} else {
			galleryAdapter.notifyDataSetChanged();
			gallery.setSelection(0);
		}
		gallery.setItemCount(data.photos.size());
		gallery.setManagerMode(((SalesPersonActivity) this.activity)
				.isManagerView);
	}

	/**
	 * initGallery
	 */
	private void initGallery(View view) {

		galleryLayout = (RelativeLayout) view.findViewById(R.id.llGallery);
		galleryLayout.setVisibility(View.VISIBLE);
		captureButton = (ImageView) view.findViewById(R.id.ivCapture);
		captureButton.setOnClickListener(this);
		gallery = (CustomGallery) view.findViewById(R.id.gallery);

		gallery.setSpacing(5);
		// Stops the parent from intercepting touches so horizontal swipes stay in the gallery;
		// returning false still lets the gallery handle the event.
		gallery.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		// Reads the layout params of both captureButton and gallery, so it must run after both are
		// looked up.
		adjustGalleryMargin();
	}

	private void bindPromotionSpinner() {
		// Items are program codes in list order, so position i matches data.programs.get(i).
		// Callers reset selectedPosition to -1 before rebinding, so the next onItemSelected for
		// any position counts as a change and loads that program.
		String[] program = new String[data.programs.size()];
		int size = data.programs.size();
		for (int i = 0; i < size; i++) {
			program[i] = data.programs.get(i).programCode;
		}

		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity,
				R.layout.simple_spinner_item, program);

		promotionSpinner.setAdapter(adapter);
	}

	private void renderProductTable(boolean isGetCount) {
		// The header is added only on the first render after onCreateView, while reloadPending is
		// still true.
		if (reloadPending) {
			VoteDisplayPresentProductRow header = new VoteDisplayPresentProductRow(
					activity);

			productTable.setHeader(header);
		}
		productTable.clearRows();
		// Row numbers continue across pages: pager page 3 starts at (3 - 1) * 10 + 1 = 21. Empty
		// products get their own count j from 1 and no tag.
		int i = (productTable.getPagingControl().getCurrentPage() - 1)
				* PAGE_SIZE + 1;
		if(data.products.size() > 0){
			int j = 1;
			for (DisplayProduct product : data.products) {
				VoteDisplayPresentProductRow newrow;
				if (product.empty) {
					newrow = new VoteDisplayPresentProductRow(activity);
					newrow.setListener(this);
					newrow.bindEmptyProduct(j, product);
					j++;
				} else {
					newrow = new VoteDisplayPresentProductRow(activity);
					newrow.setListener(this);
					newrow.bindProduct(i, product);
					newrow.setTag(i);
					i++;
				}
				newrow.setClickable(true);

				// Shows a quantity already saved for this product in data.selectedProducts, so
				// earlier entries reappear when the user pages back. A quantity of 0 is treated as
				// not entered.
				int quantity = getSavedQuantity(product);
				if (quantity > 0) {

					newrow.voteInput.setText(String.valueOf(quantity));

				}
				productTable.addRow(newrow);
			}
		}else{
			productTable.showEmptyText(StringUtils.getString(R.string.TEXT_NOTIFY_PRODUCT_NULL));
		}

		// The gallery is refreshed only for responses that also reloaded the photo list.
		if (isGetCount) {
			updateGallery();
		}
	}

	private void showSelectedProgram() {
		// Fills the program name and level labels from the spinner's selected program.
		DisplayProgram program = data.programs.get(promotionSpinner
				.getSelectedItemPosition());
		promotionNameText.setText(program.promoName);
		customerLevelText.setText(String.valueOf(program.levelCode));
	}

	private void setIgnoreTakePicture(boolean ignore) {
		// Stores the flag in the app preferences; commit writes synchronously and its result is
		// not checked.
		SharedPreferences.Editor editor = GlobalInfo.getInstance().getPreferences()
				.edit();
		editor.putBoolean("com.jalrolix.vinamilk.ignoreTakePicture", ignore);
		editor.commit();
	}

	private void adjustGalleryMargin() {
		// Pulls the gallery left with a negative left margin built from half the screen width, the
		// capture button width and twice the icon bitmap width. Example with width 800, button 60
		// and icon 48: in manager view -(400 + 60 - 96 - 40) = -324, otherwise -(400 + 60 + 96 -
		// 20) = -536.
		boolean isManagerView = ((SalesPersonActivity) activity)
				.isManagerView;

		Drawable icon = activity.getResources().getDrawable(
				R.drawable.menu_customer_icon);
		// The cast needs the icon resource to be a bitmap drawable.
		Bitmap bm = ((BitmapDrawable) icon).getBitmap();
		int defaultWidth = bm.getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) gallery
				.getLayoutParams();
		if (isManagerView) {
			int galleryMargin = -(dm.widthPixels / 2 + captureButton
					.getLayoutParams().width - defaultWidth * 2 - 40);
			p.setMargins(galleryMargin, p.topMargin, p.rightMargin,
					p.bottomMargin);
		} else {
			int galleryMargin = -(dm.widthPixels / 2 + captureButton
					.getLayoutParams().width + defaultWidth * 2 - 20);
			p.setMargins(galleryMargin, p.topMargin, p.rightMargin,
					p.bottomMargin);
		}

	}

	private boolean isCustomerInRange() {
		// Compares the device's current location with the customer's stored lat/lng against
		// data.allowedDistance; a distance equal to the limit counts as in range. Returns false
		// whenever the profile has no action log.
		boolean result = false;
		// lat, lng
		if (GlobalInfo.getInstance().getProfile().getActionLog() != null) {
			GeoPoint from = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude(), GlobalInfo.getInstance().getProfile().getLocation()
					.getLongitude());
			GeoPoint to = new GeoPoint(customer.customer.lat, customer.customer.lng);
			if (DialogUtils.distanceBetween(from, to) <= data.allowedDistance) {
				result = true;
			}
		}
		return result;
	}

	private void takePhoto() {
		GeoPoint from = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation()
				.getLatitude(), GlobalInfo.getInstance().getProfile().getLocation()
				.getLongitude());
		// In range, a capture file is created with request code 998 and stored in
		// activity.captureFile, which uploadPhoto later reads for the file name, path and size.
		if (isCustomerInRange()) {
			activity.captureFile = DialogUtils.createCaptureFile(activity,
					998);
		} else {
			AppLogger2.logEvent("VoteDisplayPresentProductView", "Khoang cach xa hon cho phep : CUS="
					+ customer.customer.customerCode + " (Lat, Lng)=" + from.latitude + "," + from.longitude, true, 2);
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1),
					ColorUtils.getColor(R.color.BLACK),
					0);
			builder.append(customer.customer.customerCode + "-" + customer.customer.customerName,
					ColorUtils.getColor(R.color.BLACK),
					1);
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2),
					ColorUtils.getColor(R.color.BLACK),
					0);
			// Earlier dialogs are closed so the distance message is the only one shown.
			activity.dismissAllDialogs();
			activity.showMessageDialog(builder.build());
		}
	}

	private void removeCurrentProgram() {
		// remove program se vote xong tren danh sach
		if (data.programs.size() > 0) {
			data.programs.remove(promotionSpinner.getSelectedItemPosition());
		}

		if (data.programs.size() > 0) {
			selectedPosition = -1;
			bindPromotionSpinner();
		} else {
			// complete
			GlobalInfo.getInstance().getProfile().getVisitState().visiting = false;
			completeVote();
		}
	}

	public void loadProducts() {
		// Requests the photo list (request 303) for the selected program and the customer; the
		// handler refills data.photos and refreshes the gallery. It runs after a photo upload
		// succeeds.
		activity.showProgressDialog(StringUtils.getString(R.string.loading),
				true);
		Bundle dataRequest = new Bundle();

		dataRequest.putString("staffId", String
				.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo()
						.getStaffId()));

		dataRequest.putInt("object_type", 4);

		dataRequest.putString(
				"displayProgramId",
				data.programs.get(promotionSpinner.getSelectedItemPosition()).displayProgramId
		);

		// Customer
		dataRequest.putString("objectId", customer.customer.getCustomerIdAsString());

		dataRequest.putString("shopId",
				GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());

		sendRequest(dataRequest,
				303,
				ActionNavigator.getInstance());
	}

	public boolean containsProduct(DisplayProduct candidate) {

		if (data.selectedProducts != null) {
			int size = data.selectedProducts.size();
			for (int i = 0; i < size; i++) {
				DisplayProduct product = data.selectedProducts.get(i);
				if (candidate.productCode.equals(product.productCode)) {
					return true;
				}
			}
		}

		return false;
	}

	public int findVoteIndex(DisplayProduct product) {
		// Returns the index of the first selected product with the same productCode, or -1.
		if (containsProduct(product)) {
			int size = data.selectedProducts.size();
			for (int i = 0; i < size; i++) {
				DisplayProduct e = data.selectedProducts.get(i);
				if (product.productCode.equals(e.productCode)) {
					return i;
				}
			}
		}
		return -1;
	}

	public int findUnfinishedProgram() {
		// Returns the index of the first program whose finished flag is false, or -1.
		int size = data.programs.size();
		for (int i = 0; i < size; i++) {
			DisplayProgram program = data.programs.get(i);
			if (!program.finished) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * kiem tra so luong da vote
	 * */
	public int getSavedQuantity(DisplayProduct product) {
		// Returns the quantity of the last selected entry with the same productCode, or 0 when
		// there is none.
		int qtty = 0;
		int size = data.selectedProducts.size();
		for (int i = 0; i < size; i++) {
			DisplayProduct selectedProduct = data.selectedProducts.get(i);

			if (product.productCode.equals(selectedProduct.productCode)) {
				qtty = selectedProduct.quantity;
			}
		}
		return qtty;
	}

	public void requestLocation() {
		// Starts the activity's locating timer when the latitude is not positive, or when the
		// longitude is not positive while reloadPending is still set.
		latitude = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
		longitude = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();

		if (latitude <= 0 || (longitude <= 0 && reloadPending)) {
			activity.startLocatingTimer();
		}
	}

	/**
	 * refresh
	 *
	 * @param isGetCount
	 */
	public void refreshProducts(boolean isGetCount) {
		// Paging is shown only when the page has products. It is reset to page 1 with
		// data.totalCount when the control has no page yet (currentPage < 0) or the program has
		// just changed. The save button is re-enabled at the end.
		if (data.products.size() > 0) {
			productTable.getPagingControl().setVisibility(View.VISIBLE);
			if (productTable.getPagingControl().currentPage < 0
					|| selectionChanged) {
				productTable.updatePaging(data.totalCount, 1);
			}
		} else {
			productTable.getPagingControl().setVisibility(View.GONE);
		}
		renderProductTable(isGetCount);

		if (selectionChanged) {
			selectionChanged = false;
		}

		if (reloadPending) {
			reloadPending = false;
		}

		saveButton.setEnabled(true);
	}

	/**
	 * completeVote
	 */
	public void completeVote() {
		// Sets skipNextSelection on the customer list fragment when it is found, and closes open
		// dialogs before switching to the next screen.
		CustomerListFragment f = (CustomerListFragment) this
				.findFragment(DialogUtils
						.getFragmentTag(CustomerListFragment.class));
		if (f != null) {
			f.skipNextSelection = true;
		}

		DialogUtils.closeActiveDialogs(activity);

		// The flags are checked in this order: photo to take, then key shop vote, then stock
		// check, and otherwise a new order. The first flag that is set wins.
		if (customer.needTakePhoto) {
			startCustomerVisit(customer);
		} else if (customer.startOrder) {
			startOrderWithCustomer(customer);
		} else if (customer.needCheckStock) {
			startOrderFromFields(customer.customer.getCustomerIdAsString(),
					customer.customer.getCustomerCode(),
					customer.customer.getCustomerName(),
					customer.customer.getStreet(),
					customer.customer.getChannelTypeId(),
					customer.customer.cashierStaffId, customer.customer.deliveryId);
		} else {
			startNewOrder(customer);
		}
	}

	/**
	 * bind views
	 */
	public void bindViews(View view) {
		// Wires the table, spinner and save button to this fragment's listeners; the table's page
		// size of 10 must match PAGE_SIZE used by loadPage.
		productTable = (DMSTableView) view.findViewById(R.id.tbProductPromotionList);
		productTable.setListener(this);
		productTable.setPageSize(10);
		promotionSpinner = (Spinner) view.findViewById(R.id.spPromotionProgrameCode);
		promotionSpinner.setOnItemSelectedListener(this);
		customerLevelText = (TextView) view.findViewById(R.id.tvCustomerLevel);
		numberProductText = (TextView) view.findViewById(R.id.tvNumberProduct);
		promotionNameText = (TextView) view.findViewById(R.id.tvPromotionProgrameName);
		saveButton = (Button) view.findViewById(R.id.btSave);
		saveButton.setOnClickListener(this);
	}

	public void uploadPhoto() {
		// Builds a flat list of names, each followed by its value, plus a PhotoUploadRequest
		// payload. Both go to SaleActionHandler as request 163, and the result comes back to
		// handleResponse or handleResponseData. The photo comes from activity.captureFile, which
		// takePhoto fills.
		DisplayProgram program = data.programs.get(promotionSpinner
				.getSelectedItemPosition());
		activity.showProgress(StringUtils.getString(R.string.loading));
		Vector<String> para = new Vector<String>();
		para.add("staffId");
		para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getStaffInfo()
				.getStaffId()));
		para.add("shopId");
		if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getStaffInfo()
				.getShopId())) {
			para.add(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
		}

		if (activity.captureFile != null) {
			para.add("fileName");
			para.add(activity.captureFile.getName());
			para.add("taken_photo");
			para.add(activity.captureFile.getAbsolutePath());
		}

		// lenh ghi hinh khong ghi dc ttin cua photo, mo ta anh, nen can khoi tao
		// doi tuong add ngay vao cho day
		PhotoUploadRequest data = new PhotoUploadRequest();
		try {
			data.objectId = customer.customer.customerId;
			data.objectType = 4;
			data.monthSeq = this.data.monthSeq;
			data.mediaType = 0;
			data.url = activity.captureFile.getAbsolutePath();
			data.thumbUrl = activity.captureFile.getAbsolutePath();
			data.createDate = DateUtils.getCurrentDate();
			data.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo()
					.getUserName();
			data.lat = GlobalInfo.getInstance().getProfile().getLocation()
					.getLatitude();
			data.lng = GlobalInfo.getInstance().getProfile().getLocation()
					.getLongitude();
			data.displayProgramId = Long
					.parseLong(program.displayProgramId);

			data.fileSize = activity.captureFile.length();
			data.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
			data.mediaSource = 1; // photo ghi tu app
			if (!StringUtils.isEmpty(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId())) {
				data.shopId = Integer.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
			}

			para.add("objectId");
			para.add(String.valueOf(data.objectId));
			para.add("monthSeq");
			para.add(String.valueOf(data.monthSeq));
			para.add("objectType");
			para.add(String.valueOf(data.objectType));
			para.add("mediaType");
			para.add(String.valueOf(data.mediaType));
			para.add("url");
			para.add(String.valueOf(data.url));
			para.add("thumbUrl");
			para.add(String.valueOf(data.thumbUrl));
			para.add("createDate");
			para.add(String.valueOf(data.createDate));
			para.add("createUser");
			para.add(String.valueOf(data.createUser));
			para.add("lat");
			para.add(String.valueOf(data.lat));
			para.add("lng");
			para.add(String.valueOf(data.lng));
			para.add("fileSize");
			para.add(String.valueOf(data.fileSize));
			para.add("displayProgramId");
			para.add(program.displayProgramId);
			para.add("cusCode");
			para.add(customer.customer.customerCode);
			para.add("status");
			para.add("1");
		} catch (NumberFormatException e) {
			// A NumberFormatException from parsing the program id or the shop id is only logged;
			// the pairs after the failing step are skipped and the task is still dispatched.
			DebugLog.warn("", CrashHandler.getStackTraceText(e));
		}

		ThreadState task = new ThreadState();
		task.requestCode = 163;
		task.data = para;
		// The payload goes with the task so the 163 failure handler can log its url and program
		// id.
		task.payload = data;
		task.listener = this;
		SaleActionHandler.getInstance().dispatch(task);
	}

	// xu ly loi
	@Override
	public void handleResponse(ResponseEvent event) {
		// Handles failed requests.
		activity.dismissAllDialogs();
		ThreadState state = event.getState();
		switch (state.requestCode) {
			// A failed page load clears the total, the page and the selections, then draws the
			// empty table so no stale rows remain.
			case 67: {
				data.totalCount = 0;
				data.products = new ArrayList<DisplayProduct>();
				data.selectedProducts = new ArrayList<DisplayProduct>();
				Bundle params = (Bundle) state.data;
				boolean isGetCount = params.getBoolean("isGetCount");
				renderProductTable(isGetCount);
				break;
			}
			// Re-enables saving so a failed submit can be retried.
			case 86: {
				saveButton.setEnabled(true);
				break;
			}
			case 129: {
				activity.dismissAllDialogs();
				saveButton.setEnabled(true);
				super.handleResponse(event);
				break;
			}
			// A failed upload is logged with the customer, program, file and error. The program is
			// then removed anyway without telling the user.
			case 163: {
				activity.dismissAllDialogs();
				// sendlog loi upload photo khi khong thanh cong
				try {
					PhotoUploadRequest uploadReq = (PhotoUploadRequest) event.getState().payload;
					String fileName = uploadReq != null ? uploadReq.url : "";
					AppLogger2.logInfo("VoteDisplayPresentProductView",
							"Upload photo CTTB that bai - CUS=" + customer.customer.customerCode + " | CTTB_ID="
									+ (uploadReq != null ? (Object) Long.valueOf(uploadReq.displayProgramId) : "")
									+ " | file=" + fileName + " | errCode=" + event.getErrorCode() + " | errMsg=" + event.getErrorMessage(),
							2);
				} catch (Exception e) {
					DebugLog.errorWithThrowable("VoteDisplayPresentProductView", "sendLog upload photo error", e);
				}
				// khong bao loi gi ca
				removeCurrentProgram();
				break;
			}
			case 172: {
				activity.dismissAllDialogs();
				break;
			}
			default: {
				super.handleResponse(event);
				break;
			}
		}

	}

	/**
	 * bind event tu server
	 */
	@Override
	public void handleResponseData(ResponseEvent event) {
		ThreadState state = event.getState();
		int action = state.requestCode;

		switch (action) {
			case 172: {
				ActivityRecord response = (ActivityRecord) event.getData();
				// The response replaces the whole record. selectedPosition is set to 0 so the
				// spinner's later report of position 0 does not load the same program a second
				// time.
				data = response;
				if (response != null && data.programs.size() > 0) {
					// A positive pendingCount hides the activity's close button.
					if (data.pendingCount > 0) {
						activity.hideCloseButton();
					}
					selectedPosition = 0;
					bindPromotionSpinner();
					refreshProducts(true);
					DisplayProgram p = data.programs.get(0);
					promotionNameText.setText(p.promoName);
					customerLevelText.setText(String.valueOf(p.levelCode));
					dataLoaded = true;
				}
				activity.dismissAllDialogs();
				// Runs whether or not any programs came back.
				requestLocation();
				break;
			}

			case 67: {
				ActivityRecord response = (ActivityRecord) event.getData();
				boolean isGetCount = ((Bundle) state.data)
						.getBoolean("isGetCount");
				// Only responses that asked for the count update the total and the photos. Photos
				// are copied into the existing list so the gallery adapter keeps a valid
				// reference.
				if (isGetCount) {
					data.totalCount = response.totalCount;
					data.photos.clear();
					for (PhotoUploadRequest item : response.photos) {
						data.photos.add(item);
					}
				}
				data.products = response.products;
				refreshProducts(isGetCount);
				activity.dismissAllDialogs();
				break;
			}
			case 303: {
				activity.dismissAllDialogs();
				ArrayList<PhotoUploadRequest> response = (ArrayList<PhotoUploadRequest>) event.getData();
				// Refilled in place for the same reason as in case 67.
				data.photos.clear();
				for (PhotoUploadRequest item : response) {
					data.photos.add(item);
				}
				updateGallery();
				break;
			}
			case 86: {
				// lay thong tin tu server thanh cong
				activity.dismissAllDialogs();

				// tao action log moi
				ActionLog actionLog = new ActionLog();
				// Logs the submitted vote as an action: the program id saved at submit time,
				// objectType "2", and the screen's open time as startTime. The profile's shop id
				// must parse as a long.
				actionLog.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
				actionLog.customer.customerId = customer.customer.customerId;
				actionLog.customer.lat = customer.customer.lat;
				actionLog.customer.lng = customer.customer.lng;
				actionLog.objectId = displayProgramId;
				actionLog.objectType = "2";
				actionLog.startTime = createDate;
				actionLog.isOr = customer.isOr;
				actionLog.routingId = customer.routingId;
				actionLog.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
				activity.sendOrderDraft(actionLog);

				logWaitTimeEvent(ScreenCode.NVBH_CHAMTRUNGBAY, event.getState());

				// Moves on to the next program, or to completeVote when this was the last one.
				removeCurrentProgram();

				if (!refreshedOnce) {
					activity.hideCloseButton();
					refreshedOnce = true;
				}
				break;
			}
			case 163: {
				// upload photo thanh cong thi tai lai danh sach hinh
				loadProducts();
				break;
			}
			default: {
				super.handleResponseData(event);
				break;
			}
		}
	}

	@Override
	public void onAction(int action, Object aData) {
	}

	@Override
	public void onRowAction(int actionType, View view, Object aData) {
		switch (actionType) {
			case 408:
				// Opens the custom keyboard for the row's input; the missing break only falls into
				// the default break.
				activity.showKeyboardCustom(view);
			default:
				break;
		}

	}

	@Override
	public void onRowClick(View view, Object aData) {
		// luu lai cac thong tin
		if (saveQuantities()) {
			loadPage(productTable.getPagingControl().getCurrentPage() - 1,
					false);
		}
	}

	@Override
	public void onItemAction(int action, View view, Object data) {
		// Dispatches dialog callbacks; ACTION_SUBMIT comes from the confirm dialog opened by
		// confirmSave.
		switch (action) {
			case ACTION_SUBMIT:
				submitDisplayProducts();
				break;
			case ACTION_CAPTURE:
				takePhoto();
				break;
			case ACTION_REMOVE:
				removeCurrentProgram();
				break;
			default:
				break;
		}

	}
	/**
	 * submitDisplayProducts
	 */
	public void submitDisplayProducts() {
		// Sends one ProgramProductDetail per selected product (request 86). The list covers every
		// page the user has saved, not just the page on screen. The ids are parsed from strings.
		if (data.programs.size() > 0
				&& promotionSpinner.getSelectedItemPosition() >= 0
				&& promotionSpinner.getSelectedItemPosition() < data.programs
				.size()) {
			activity.showProgressDialog(
					StringUtils.getString(R.string.loading), false);
			Bundle dataRequest = new Bundle();
			String staffId = String.valueOf(GlobalInfo.getInstance().getProfile().
					getStaffInfo().getStaffId());
			DisplayProgram program = data.programs.get(promotionSpinner.
					getSelectedItemPosition());

			ProductFilter filter = new ProductFilter();

			int size = data.selectedProducts.size();
			for (int i = 0; i < size; i++) {
				DisplayProduct product = data.selectedProducts.get(i);
				ProgramProductDetail detail = new ProgramProductDetail();
				detail.customerId = Long.valueOf(customer.customer.getCustomerIdAsString());
				detail.staffId = Integer.valueOf(staffId);
				detail.productId = Integer.valueOf(product.productId);
				detail.status = Integer.valueOf(1);
				detail.displayProgramId = Integer.valueOf(program.displayProgramId).intValue();
				detail.quantity = Integer.valueOf(product.quantity);
				detail.createDate = DateUtils.getCurrentDate();
				filter.getProducts().add(detail);
			}
			displayProgramId = program.displayProgramId;
			dataRequest.putSerializable("displayProgramProduct", filter);
			sendRequest(dataRequest, 86, ActionNavigator.getInstance());
		} else {
			// remove chuong trinh trong danh sach roi complete
			removeCurrentProgram();
			if (!refreshedOnce) {
				activity.hideCloseButton();
				refreshedOnce = true;
			}
		}
	}

	/**
	 * allQuantitiesValid
	 * @return
	 */
	public boolean allQuantitiesValid() {
		// Accepts each non-empty row whose text is either empty or numeric, and focuses the first
		// row that fails. Row i is paired with data.products.get(i) because renderProductTable
		// adds one row per product in order.
		if (data != null && data.products != null
				&& data.products.size() > 0) {

			int size = productTable.getChildCount();

			for (int i = 0; i < size; i++) {
				VoteDisplayPresentProductRow row = (VoteDisplayPresentProductRow) productTable
						.getRows().get(i);

				if (!data.products.get(i).empty) {

					String vote = row.voteInput.getText().toString();
					if (!StringUtils.isEmpty(vote)
							&& !StringUtils.isNumber(vote)) {
						row.voteInput.requestFocus();
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * luu tat ca cac thay doi kem theo vote
	 */
	public boolean saveQuantities() {
		// Merges the typed quantities into data.selectedProducts by productCode. A new value adds
		// the product, a changed value updates its entry, and an emptied field removes it.
		// Example: typing 5 for an unselected product adds it with quantity 5, and clearing it
		// later removes it. If rounding throws, the value is treated as empty.
		if (!allQuantitiesValid()) {
			DialogUtils
					.showAlertDialog(
							activity,
							StringUtils
									.getString(R.string.TEXT_NOTIFY_INPUT_VOTE_NUMBER_INCORRECT),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
							0, "", 0, null);
			return false;
		}
		if (data != null && data.products != null && data.products.size() > 0) {
			int size = productTable.getRows().size();
			for (int i = 0; i < size; i++) {
				// bo qua dong trong la ko nhap
				if (!data.products.get(i).empty) {
					VoteDisplayPresentProductRow row = (VoteDisplayPresentProductRow) productTable
							.getRows().get(i);
					String vote = "";
					if (!StringUtils.isEmpty(row.voteInput.getText().toString())) {
						try {
							// Rounds the text to the product's decimalDigits before it is parsed
							// as an integer below.
							vote = ""
									+ DialogUtils
									.roundValue(
											row.voteInput.getText()
													.toString(),
											data.products.get(i).decimalDigits);
						} catch (Exception e) {
							DebugLog.errorStackTrace("", e);
						}
					}
					if (!StringUtils.isEmpty(vote)) {
						if (!containsProduct(data.products.get(i))) {
							data.products.get(i).quantity = Integer
									.valueOf(vote);
							data.selectedProducts
									.add(data.products.get(i));
						} else {
							if (findVoteIndex(data.products.get(i)) >= 0) {
								int index = findVoteIndex(data.products
										.get(i));
								DisplayProduct product = data.selectedProducts
										.get(index);
								product.quantity = Integer.valueOf(vote);
								data.selectedProducts.set(index, product);
							}
						}
					} else {
						if (containsProduct(data.products.get(i))) {
							if (findVoteIndex(data.products.get(i)) >= 0) {
								int index = findVoteIndex(data.products
										.get(i));
								data.selectedProducts.remove(index);
							}
						}
					}
				}
			}
		}

		return true;
	}

	/**
	 * xac nhan luu vote
	 */
	public void confirmSave() {
		// Saving needs at least one entered quantity when the page has products, and at least one
		// photo whenever programs exist. After that, a confirm dialog sends ACTION_SUBMIT back
		// through onItemAction.
		if (data.selectedProducts.size() <= 0 && data.products.size() > 0) {
			DialogUtils
					.showAlertDialog(
							activity,
							StringUtils
									.getString(R.string.TEXT_NOTIFY_PLEASE_INPUT_VOTE),
							StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
							0, "", 0, null);
			return;
		}

		// bat buoc phai chup anh truoc khi save vote
		if (data.programs.size() > 0) {
			if (data.photos == null || data.photos.size() <= 0) {
				activity.showMessageDialog(StringUtils.getString(R.string.NEED_TAKE_PHOTO_TO_VOTE_DISPLAY));
				return;
			}
		}

		DialogUtils.showConfirmDialog(this, activity,
				StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_SAVE_VOTE_DISPLAY),
				StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
				ACTION_SUBMIT, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_CANCEL, null);
	}

	public void onTakePhotoClicked() {
		takePhoto();
	}

	@Override
	protected void onBroadcastReceived(int action, android.os.Bundle extras) {
		// Broadcast 326 lays the gallery out again for the activity's manager mode. Broadcast 169
		// refreshes a visible screen: it reloads everything when no programs remain, or else
		// rebuilds the spinner.
		if (action == 326) {
			adjustGalleryMargin();
			gallery.setManagerMode(((SalesPersonActivity) activity)
					.isManagerView);
			galleryAdapter.notifyDataSetChanged();
		} else if (action == 169) {
			// refresh lai man hinh
			if (isVisible()) {
				selectedPosition = -1;
				if (data.programs.size() <= 0) {
					loadFirstPage();
				} else {
					bindPromotionSpinner();
				}
			}
		} else {
			super.onBroadcastReceived(action, extras);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		// Ignores a repeat of the same position and any selection made before the first record is
		// loaded. A new program clears the entered quantities and loads page 0 with the count, so
		// totals, photos and paging all reset.
		if (selectedPosition != position
				&& dataLoaded) {
			if (data != null && data.programs.size() > 0) {
				selectedPosition = position;
				showSelectedProgram();

				// chuyen chuong trinh
				selectionChanged = true;
				data.selectedProducts = new ArrayList<DisplayProduct>();

				// can update lai thong tin chuong trinh
				loadPage(0, true);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void setTitleText(String title) {
		super.setTitleText(title);

	}

	@Override
	public void onClick(View v) {
		// Save first checks the distance to the customer and, if it is too far, shows a message
		// naming the action log's customer when one exists. Otherwise it stores what is typed and
		// asks for confirmation. Capture works only while a valid program is selected.
		activity.dismissPopupWindow();
		if (v == saveButton) {
			DialogUtils.hideKeyboard(activity);
			if (!isCustomerInRange()) {
				ActionLog actionLog = GlobalInfo.getInstance().getProfile().getActionLog();
				String dialogMsg = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_1) + " "
						+ (actionLog != null ? actionLog.customer.customerCode : customer.customer.customerCode) + " - "
						+ (actionLog != null ? actionLog.customer.customerName : customer.customer.customerName) + " "
						+ StringUtils.getString(R.string.TEXT_TAKE_PHOTO_CLOSE_DOOR_TOO_FAR_FROM_SHOP_2);
				DialogUtils.showInfoDialog(activity, dialogMsg,
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
						null, false);
				return;
			}
			if (saveQuantities()) {
				confirmSave();
			}

		} else if (v == captureButton) {
			// cho phep chup neu co trung bay va da chon cttb
			if (data.programs.size() > 0
					&& promotionSpinner.getSelectedItemPosition() >= 0
					&& promotionSpinner.getSelectedItemPosition() < data.programs.size()) {
				takePhoto();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The order matters: views and gallery are bound before anything reads them. The customer
		// is read before loadFirstPage, because the request uses its id.
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_vote_display_present_product_view, container, false);
		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_BANHANG_CHAMCTTB);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		hideHeader();
		bindViews(view);
		initGallery(view);
		activity.saveTitle(StringUtils
				.getString(R.string.TITLE_VIEW_VOTE_DISPLAY_PROGRAME));

		customer = (CustomerListItem) getArguments().getSerializable("CustomerListItem");

		reloadPending = true;
		data.selectedProducts = new ArrayList<DisplayProduct>();

		// When the view is rebuilt with programs already loaded, the spinner is refilled without
		// another request.
		if (dataLoaded && data.programs.size() > 0) {
			bindPromotionSpinner();
		} else {
			loadFirstPage();
		}

		createDate = DateUtils.getCurrentDate();
		return view;
	}

}
