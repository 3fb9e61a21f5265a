/*
 * Shows a map of route positions and shop locations, chosen through a spinner and through taps on
 * markers and popups. onCreateView positions the camera, adds an empty spinner container and calls
 * requestRouteList; handleResponseData then fills the spinner for code 262 and either draws every
 * route marker or requests one item's shop list (264), and it also requests shop locations (353).
 * The 264 reply is drawn by drawShopMarkers. The shared fields routeSelected, staffSelected,
 * shopSelected, selectedIndex and cameraFixed carry the current selection across these redraws,
 * and broadcast 169 refreshes the data while keeping the camera where it is.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.model.ShopTable;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.RouteData.RouteItem;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.report.ShopListResponse;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.monitor.StaffMapPopup;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpinerRoute;
import com.jalrolix.dmscore.view.control.TextRowAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;
import com.jalrolix.map.MapViewImpl;
import com.jalrolix.map.VTMapFragment;
import com.jalrolix.map.marker.BitmapMarkerView;
import com.jalrolix.map.marker.ShopMarkerView;
import com.jalrolix.map.marker.TextMarkerView;
import com.jalrolix.vtmsdk.annotations.IconFactory;
import com.jalrolix.vtmsdk.annotations.MarkerOptions;
import com.jalrolix.vtmsdk.camera.CameraUpdateFactory;
import com.jalrolix.vtmsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.Vector;

public class RouteMapFragment extends VTMapFragment implements
		ItemClickListener, OnItemSelectedListener {
	private LinearLayout spinnerContainer;
	private TextRowAdapter routeAdapter;
	private SpinerRoute routeSpinner;
	private double staffLat;
	/**
	 * First usable coordinate, used to centre the camera once. onCreateView seeds it with the
	 * device location, so when that location is positive the draw methods skip their own
	 * first-point camera move.
	 */
	private double firstLat;
	private double staffLng;
	private double firstLng;
	/**
	 * Spinner position: 0 is the "All" entry and n >= 1 refers to routeList.items[n - 1], which is
	 * why reads use selectedIndex - 1. It stays -1 until the first route list arrives.
	 */
	private int selectedIndex = -1;
	RouteData routeList;
	ShopListResponse shopList;
	private boolean isRouteMode = true;
	/**
	 * Set before the refresh started by broadcast 169 so that the redraw keeps the camera.
	 * onItemSelected, drawShopMarkers and onCreateView clear it again.
	 */
	private boolean cameraFixed = false;
	private GlobalBaseActivity parentActivity;
	private boolean staffSelected = false;
	private boolean shopSelected = false;
	/**
	 * Views built from shopInfos; onClick checks membership in this list to tell shop taps apart
	 * from other clicks.
	 */
	private ArrayList<BitmapMarkerView> markerViews;
	/**
	 * Action ids shared by the marker click listeners and the menu entries, all dispatched in
	 * onItemAction.
	 */
	private static final int MENU_TIMEKEEPING = 7;
	private static final int ACTION_SELECT_STAFF = 4;
	private static final int ACTION_SELECT_SHOP = 5;
	private static final int ACTION_SELECT_ROUTE_ITEM = 6;
	private static final int MENU_ON_ROUTE = 3;
	private static final int MENU_VIEW_POSITION = 1;
	private static final int MENU_MONITORING = 0;
	private ArrayList<ShopTable> shopInfos;
	private boolean routeSelected = false;
	/**
	 * Remembered so that drawShopMarkers can select the same shop again after a redraw.
	 */
	private ShopItem selectedShop;

	public static RouteMapFragment newInstance(Bundle args) {
		RouteMapFragment fragment = new RouteMapFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void clearOverlays() {
		clearMap();
	}

	/**
	 * Adds a blue icon and a label for each route item with a known position, then zooms to fit
	 * them. The marker action depends on routeSelected: ACTION_SELECT_ROUTE_ITEM when a single
	 * route is chosen, ACTION_SELECT_STAFF in the "All" view.
	 */
	private void drawRouteMarkers() {
		isRouteMode = true;
		if (routeList == null) {
			return;
		}
		clearOverlays();
		ArrayList<LatLng> pointList = new ArrayList<>();
		for (int i = 0, count = routeList.items.size(); i < count; ++i) {
			final RouteData.RouteItem data = routeList.items.get(i);
			// A coordinate <= 0 counts as unknown, so the item gets no marker and is left out of
			// the zoom.
			if (data.latitude <= 0 || data.longitude <= 0) {
				continue;
			}
			// Only the first usable point moves the camera, and only while no positive first
			// coordinate is stored yet.
			if (firstLat <= 0 || firstLng <= 0) {
				firstLat = data.latitude;
				firstLng = data.longitude;
				if (!cameraFixed) {
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
							firstLat, firstLng)));
				}
			}
			if (routeSelected) {
				addMarker(data.latitude, data.longitude, i,
						data.staffName,
						data.staffCode,
						R.drawable.icon_map_position_blue, ACTION_SELECT_ROUTE_ITEM);
				pointList.add(new LatLng(data.latitude, data.longitude));
			} else {
				addMarker(data.latitude, data.longitude, i,
						data.staffName,
						data.staffCode,
						R.drawable.icon_map_position_blue, ACTION_SELECT_STAFF);
				pointList.add(new LatLng(data.latitude, data.longitude));
			}

		}

		// The device location is appended so that the zoom also covers it.
		if (staffLat > 0 && staffLng > 0) {
			showCurrentLocation();
			pointList.add(new LatLng(staffLat, staffLng));
		}

		// Zooms unless a refresh fixed the camera while something is selected. For example,
		// cameraFixed true with nothing selected still zooms, while cameraFixed true with
		// routeSelected true does not.
		if (!cameraFixed || (!routeSelected && !staffSelected)) {

			zoomToRoute(pointList);
		}
	}

	/**
	 * Draws the shop list for one route item: yellow markers for shops with a note, pink for the
	 * rest, plus the chosen route item itself. It expects selectedIndex >= 1, because it reads
	 * routeList.items[selectedIndex - 1].
	 */
	private void drawShopMarkers() {
		isRouteMode = false;
		if (shopList == null) {
			return;
		}
		clearOverlays();
		ArrayList<LatLng> pointList = new ArrayList<>();
		for (int i = 0, count = shopList.items.size(); i < count; ++i) {
			final ShopItem data = shopList.items.get(i);
			if (data.latitude <= 0 || data.longitude <= 0) {
				continue;
			}
			if (firstLat <= 0 || firstLng <= 0) {
				firstLat = data.latitude;
				firstLng = data.longitude;
				if (!cameraFixed) {
					map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
							firstLat, firstLng)));
				}
			}
			if (!StringUtils.isNullOrEmpty(data.note)) {
				addMarker(data.latitude, data.longitude, i,
						data.staff.name, data.staff.code, R.drawable.icon_map_position_yellow,
						ACTION_SELECT_SHOP);
			} else {
				addMarker(data.latitude, data.longitude, i,
						data.staff.name,
						data.staff.code,
						R.drawable.icon_map_position_pink, ACTION_SELECT_SHOP);
			}
			pointList.add(new LatLng(data.latitude, data.longitude));
		}
		// The route item chosen in the spinner is drawn too, so that it falls inside the zoom.
		double lat = routeList.items.get(selectedIndex - 1).latitude;
		double lng = routeList.items.get(selectedIndex - 1).longitude;
		if (lat > 0 && lng > 0) {
			addMarker(lat, lng, selectedIndex - 1,
					routeList.items.get(selectedIndex - 1).staffName,
					routeList.items.get(selectedIndex - 1).staffCode,
					R.drawable.icon_map_position_blue, ACTION_SELECT_ROUTE_ITEM);
			pointList.add(new LatLng(lat, lng));
		}
		if (staffLat > 0 && staffLng > 0) {
			showCurrentLocation();
			pointList.add(new LatLng(staffLat, staffLng));
		}
		
		if (!cameraFixed || (!shopSelected && !staffSelected)) {

			zoomToRoute(pointList);
		} 
		// Restores the earlier selection after the redraw: the staff popup without the viewer
		// text, or the shop that shares selectedShop's shopId.
		if(staffSelected){
			selectStaff(selectedIndex-1,false);
		}else if(shopSelected && selectedShop!=null){
			selectShopForStaff();
		}
		// The fixed camera applies to one redraw only; later draws zoom as usual.
		cameraFixed = false;
		
	}
	/**
	 * Builds one clickable view for each shopInfos entry whose minAmount and maxAmount are both
	 * positive. Each view is tagged with its ShopTable so that onClick can show its details.
	 */
	private void showShopList(){
		clearMap();
		if(markerViews != null){
			markerViews.clear();
		}else{
			markerViews = new ArrayList<>();
		}
		for(ShopTable shop:shopInfos){
			if(shop.minAmount>0 && shop.maxAmount>0){
				final BitmapMarkerView shopMarker = new BitmapMarkerView(parentActivity, R.drawable.icon_shop2);
				shopMarker.setOnClickListener(this);
				shopMarker.setTag(shop);
				markerViews.add(shopMarker);
			}
		}
	}
	/**
	 * Finds the first shopInfos entry with this shopId and replaces markerViews with a single view
	 * for it. The marker is placed at (minAmount, maxAmount). If no entry matches, or either value
	 * is <= 0, a message dialog is shown instead.
	 */
	private void showShopMarker(int shopId){
		clearMap();
		ShopTable shop = null;
		for(ShopTable shopTmp:shopInfos){
			if(shopTmp.shopId == shopId){
				shop = shopTmp;
				break;
			}
		}
		if(markerViews != null){
			markerViews.clear();
		}else{
			markerViews = new ArrayList<>();
		}
		if(shop!=null && shop.minAmount>0 && shop.maxAmount>0){
			final BitmapMarkerView shopMarker = new BitmapMarkerView(parentActivity, R.drawable.icon_shop2);
			shopMarker.setOnClickListener(this);
			shopMarker.setTag(shop);
			markerViews.add(shopMarker);
			map.addMarker(new MarkerOptions().position(new LatLng(shop.minAmount, shop.maxAmount))
					.icon(IconFactory.getInstance(parentActivity).fromBitmap(
							MapViewImpl.toBitmap(parentActivity, shopMarker))));
		}else{
			parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_ALERT_CANT_LOCATE_YOUR_SHOP_POSITION));
		}
	}
	/**
	 * Request 262 carries the user's shopId and the current date; the reply is handled in
	 * handleResponseData.
	 */
	private void requestRouteList() {
		Bundle bundle = new Bundle();
		bundle.putString("shopId", GlobalInfo.getInstance().getProfile()
				.getUserInfo().getShopId());
		bundle.putString("day", DateUtils.getCurrentDate());
		ThreadState state = new ThreadState();
		state.requestCode = 262;
		state.listener = this;
		state.data = bundle;
		TbhvActionHandler.getInstance().dispatch(state);
	}

	/**
	 * Request 264 is keyed by the item's staffId, shopId and date. Its reply is read as a
	 * ShopListResponse and drawn by drawShopMarkers.
	 */
	private void requestStaffDetail(RouteItem staffInfo) {
		Bundle bundle = new Bundle();
		bundle.putString("staffId", staffInfo.staffId);
		bundle.putString("shopId", "" + staffInfo.shopId);
		bundle.putString("day", DateUtils.getCurrentDate());
		ThreadState state = new ThreadState();
		state.requestCode = 264;
		state.listener = this;
		state.data = bundle;
		TbhvActionHandler.getInstance().dispatch(state);
	}

	/**
	 * Takes the comma-separated shopId list built in the 262 handler; the reply is stored in
	 * shopInfos.
	 */
	private void requestShopLocations(String shopIdList) {
		ThreadState state = new ThreadState();
		Bundle bundle = new Bundle();
		bundle.putString("listShopId", shopIdList);
		state.data = bundle;
		state.requestCode = 353;
		state.listener = this;
		TbhvActionHandler.getInstance().dispatch(state);
	}

	/**
	 * Registers four menu entries under this screen's code; their ids come back through
	 * onItemAction.
	 */
	private void setupMenu() {
		onMenuItemsAdded(ScreenCode.TBHV_THEODOIVITRIGSNPP,
				new BaseFragment.MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task,
						MENU_ON_ROUTE, ScreenCode.TBHV_DITUYEN),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_TIMEKEEPING,
						R.drawable.icon_clock, 7, ScreenCode.TBHV_CHAMCONG),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_VIEW_POSITION,
						R.drawable.icon_map, MENU_VIEW_POSITION,
						ScreenCode.TBHV_THEODOIVITRIGSNPP),
				new BaseFragment.MenuItem(R.string.TEXT_MENU_MONITORING,
						R.drawable.menu_customer_icon, MENU_MONITORING,
						ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN));
	}

	/**
	 * add spinner to select route
	 */
	private void addRouteSpinner() {
		// The spinner is only created here. The container stays empty until the 262 reply has data
		// and adds the spinner.
		routeSpinner = new SpinerRoute(parentActivity, 2);
		routeSpinner.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		routeSpinner.setMinimumWidth(245);
		spinnerContainer = new LinearLayout(parentActivity);
		spinnerContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		spinnerContainer.setOrientation(LinearLayout.HORIZONTAL);
		spinnerContainer.setGravity(Gravity.RIGHT
				| Gravity.TOP);
		rootLayout.addView(spinnerContainer);
		mapView.invalidate();
	}

	/**
	 * Takes a 0-based index and stores index + 1 so that it lines up with spinner positions. If
	 * the position is unknown it returns before setting staffSelected. isShowViewer sets the
	 * popup's second flag and the viewer info text.
	 */
	private void selectStaff(Integer index,boolean isShowViewer) {
		if (index < 0 || index >= routeList.items.size()) {
			return;
		}
		selectedIndex = index+1;
		final RouteItem data = routeList.items.get(index);
		if (data.latitude <= 0 || data.longitude <= 0) {
			return;
		}
		final StaffMapPopup popup = new StaffMapPopup(parentActivity,
				AccessCodes.ActionCode.TBHV_BANDO_SPINNERGS);
		popup.setItemClickListener(this);
		if(isShowViewer){
			popup.setData(true, true, data.staffName,
					data.role, data.updateTime,
					null,index);
			popup.infoText
			.setText(StringUtils.getString(R.string.TEXT_VIEW_POSITION_NVBH));
		}else{
			popup.setData(true, false, data.staffName,
					data.role, data.updateTime,
					null,index);
		}
		
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
				data.latitude, data.longitude)));
		staffSelected = true;

	}

	/**
	 * Places two markers at the same point: the icon view, and a separate text label for the
	 * title.
	 */
	private void addMarker(double latitude, double longitude,
			int itemIndex, String title, String subTitle, int icon,
			int onMapEvent) {
		// Returns while the fragment is detached, because the views below need the activity.
		if (getActivity() == null) {
			return;
		}
		final TextMarkerView shopMarker = new TextMarkerView(
				parentActivity, icon, "");
		// For the three marker actions, onItemAction reads the position as a staff code, which
		// matches the subTitle passed in by every caller here.
		shopMarker.setClickListener(this,
				onMapEvent, subTitle);
		final Rect bound = new Rect();
		final TextView tv = new TextView(parentActivity);
		final TextPaint paint = tv.getPaint();
		// The title's pixel bounds are measured once, and that width is fed into the label's
		// onMeasure.
		paint.getTextBounds(title, 0, title.length(), bound);
		final int textWidth = bound.width();
		TextView textView = new TextView(parentActivity) {

			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				super.onMeasure(textWidth, heightMeasureSpec);

			}

		};
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		textView.setText(title);
		// Shop labels are red; route labels are blue.
		if (onMapEvent == ACTION_SELECT_SHOP) {
			textView.setTextColor(ColorUtils.getColor(R.color.RED));

		} else {
			textView.setTextColor(ColorUtils.getColor(R.color.BLUE));
		}
		map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
				.icon(IconFactory.getInstance(parentActivity).fromBitmap(
						MapViewImpl.toBitmap(parentActivity, shopMarker))));
		map.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
				.icon(IconFactory.getInstance(parentActivity).fromBitmap(
						MapViewImpl.toBitmap(parentActivity, textView))));
	}

	private void selectShop(Integer index) {
		if (index < 0 || index >= shopList.items.size()) {
			return;
		}
		final ShopItem data = shopList.items.get(index);
		// selectedShop is recorded even when the position is unknown, so that a later redraw can
		// still reselect it.
		selectedShop = shopList.items.get(index);
		if (data.latitude <= 0 || data.longitude <= 0) {
			return;
		}
		
		final StaffMapPopup popup = new StaffMapPopup(parentActivity,
				null);
		popup.setData(false, false, data.staff.name,
				data.staff.role, data.visitFrom,
				data.visitTo,index);
		popup.setItemClickListener(this);
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
				data.latitude, data.longitude)));
		map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
				data.latitude, data.longitude)));
		shopSelected = true;
	}

	/**
	 * Shows the name, code and address of a tapped shop view; null tags are ignored.
	 */
	private void showShopInfo(ShopTable data){
		if(data!=null){
			final ShopMarkerView popup = new ShopMarkerView(parentActivity,this);
			popup.setInfo(data.shopName, data.shopCode, data.shopAddress);
			addInfoView(popup);
		}
	}
	
	@Override
	public void handleResponse(ResponseEvent event) {
		super.handleResponse(event);
	}

	@Override
	public void handleResponseData(ResponseEvent event) {

		// The request code says which request this reply belongs to; unknown codes are ignored.
		switch (event.getRequestState().requestCode) {
		case 262:
			if ((routeList = (RouteData) event.getModelData()) == null) {
				return;
			}
			// Spinner position 0 is "All", followed by one entry per route item in the same order,
			// so that position n matches items[n - 1]. Items without a usable position also get
			// the "can't locate" detail text.
			Vector<SpinnerItem> data = new Vector<>();
			SpinnerItem item = new SpinnerItem();
			item.text = StringUtils.getString(R.string.TEXT_ALL);
			data.add(item);
			for (int i = 0, count = routeList.items.size(); i < count; ++i) {
				final RouteItem routeItem = routeList.items.get(i);
				SpinnerItem newItem = new SpinnerItem();
				newItem.text = routeItem.shopCode + " - " + routeItem.staffName;
				if (routeItem.latitude <= 0 || routeItem.longitude <= 0) {
					newItem.detail = StringUtils
							.getString(R.string.TEXT_CANT_LOCATE_YOUR_POSITION);
				}
				data.add(newItem);
			}

			routeAdapter = new TextRowAdapter(getActivity(),
					R.layout.simple_spinner_item, data);
			routeAdapter.setDisplayText(StringUtils.getString(R.string.TEXT_ALL));
			routeSpinner.setItemSelectedListener(this);
			routeSpinner.setDataAdapter(routeAdapter);
			// Ids are joined with a trailing comma that is cut off below. For example, shopIds 12
			// and 15 give "12,15," and then "12,15".
			String listShopId = "";
			for (int i = 0, count = routeList.items.size(); i < count; ++i) {
				final RouteItem routeItem = routeList.items.get(i);
				listShopId += routeItem.shopId + ",";
			}
			// On the first load "All" is selected.
			if (selectedIndex == -1) {
				selectedIndex = 0;
				routeSpinner.setSelection(0);
			}
			routeAdapter.notifyDataSetChanged();
			// removeAllViews keeps a refresh from adding the spinner a second time.
			spinnerContainer.removeAllViews();
			spinnerContainer.addView(routeSpinner);
			// With a single route chosen, the view is rebuilt through the 264 request; otherwise
			// every route marker is drawn here.
			if(routeSelected){
				routeAdapter.setDisplayText(routeList.items
						.get(selectedIndex - 1).shopCode + " - " + routeList.items
						.get(selectedIndex - 1).staffName);
				requestStaffDetail(routeList.items
						.get(selectedIndex - 1));
			}else{ 
				drawRouteMarkers();
				if(staffSelected){
					selectStaff(selectedIndex-1,true);
				}
			}
			
			if (!StringUtils.isNullOrEmpty(listShopId)) {
				requestShopLocations(listShopId.substring(0,
						listShopId.length() - 1));
			}
			break;
		case 264:
			if ((shopList = (ShopListResponse) event.getModelData()) == null) {
				return;
			}
			drawShopMarkers();
			break;
		case 353:
			// The shop location list is used only while "All" is selected or nothing has been
			// selected yet.
			shopInfos = (ArrayList<ShopTable>)event.getModelData();
			if(selectedIndex<=0){
				showShopList();
			}
			break;
		}
	}

	/**
	 * Returns 0 after switching from the shop view back to the full route view, or -1 if the route
	 * view was already showing.
	 */
	public int resetRouteSelection() {
		if (!isRouteMode) {
			drawRouteMarkers();
			routeSpinner.setSelection(0);
			return 0;
		}
		return -1;
	}

	/**
	 * Selects the first shop whose staff shopId equals selectedShop's; it needs both shopList and
	 * selectedShop to be set.
	 */
	public void selectShopForStaff() {
		for (int i = 0, count = shopList.items.size(); i < count; ++i) {
			final ShopItem shopItem = shopList.items.get(i);
			if (shopItem.staff.shopId == selectedShop.staff.shopId) {
				selectShop(i);
				break;
			}
		}
	}

	/**
	 * Uses navigate rather than dispatch, with an empty bundle.
	 */
	public void requestTimekeeping() {
		Bundle b = new Bundle();
		ThreadState state = new ThreadState();
		state.requestCode = 476;
		state.listener = this;
		state.data = b;
		TbhvActionHandler.getInstance().navigate(state);

	}

	@Override
	protected void onBroadcastReceived(int type, Bundle data) {
		// Type 5 stores and shows the device location. Type 169 refreshes the route list, only
		// while the fragment is visible, with the camera fixed.
		switch (type) {
		case 5: {

			final double lat = GlobalInfo.getInstance().getProfile().getMyLocation()
					.getLatitude();
			final double lon = GlobalInfo.getInstance().getProfile().getMyLocation()
					.getLongitude();
			// Returns only when both coordinates are negative.
			if (lat < 0 && lon < 0) { return; }
			staffLat = lat;
			staffLng = lon;
			showCurrentLocation();
			break;
		}
		case 169:
			if (isVisible()) {
				cameraFixed = true;
				requestRouteList();
			}
			break;
		default:
			super.onBroadcastReceived(type, data);
			break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object position) {
		Bundle b;
		ThreadState state;
		switch (action) {
		// The staff marker clears every selection before the staff popup opens.
		case ACTION_SELECT_STAFF:
			routeSelected = false;
			shopSelected = false;
			staffSelected = false;
			selectedShop = null;
			// Marker positions are staff codes. An unmatched code leaves the index at -1, which
			// selectStaff ignores.
			String staffCode = (String)position;
			int index = -1;
			for(int i = 0;i<routeList.items.size();i++){
				if(staffCode != null && staffCode.equals(routeList.items.get(i).staffCode)){
					index = i;
					break;
				}
			}
			selectStaff(index,true);
			break;
		// Keeps routeSelected as it is and opens the popup without the viewer text.
		case ACTION_SELECT_ROUTE_ITEM:
			shopSelected = false;
			String routeStaffCode = (String)position;
			int routeIndex = -1;
			for(int i = 0;i<routeList.items.size();i++){
				if(routeStaffCode != null && routeStaffCode.equals(routeList.items.get(i).staffCode)){
					routeIndex = i;
					break;
				}
			}
			selectStaff(routeIndex,false);
			break;
		case ACTION_SELECT_SHOP:
			staffSelected = false;
			String shopCode = (String)position;
			int indexShop = -1;
			for(int i = 0;i<shopList.items.size();i++){
				if(shopCode != null && shopCode.equals(shopList.items.get(i).staff.code)){
					indexShop = i;
					break;
				}
			}
			selectShop(indexShop);
			break;
		case MENU_MONITORING:
			state = new ThreadState();
			state.requestCode = 185;
			state.listener = this;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case MENU_ON_ROUTE:
			b = new Bundle();
			state = new ThreadState();
			state.requestCode = 473;
			state.listener = this;
			state.data = b;
			TbhvActionHandler.getInstance().navigate(state);
			break;
		case MENU_TIMEKEEPING:
			requestTimekeeping();
			break;
		// 2001 only clears the map. 1001 also drops the staff and shop selection but keeps
		// routeSelected.
		case 2001:
			clearMap();
			break;
		case 1001:
			staffSelected = false;
			shopSelected = false;
			clearOverlays();
			break;
		// Switches to a single route: the spinner moves to selectedIndex, which selectStaff set,
		// and the shop list is requested for the popup's index.
		case 1002:
			routeSelected = true;
			staffSelected = false;
			// position holds the 0-based index that selectStaff passed to the popup.
			final int staffIndex = (int)position;
			routeSpinner.setSelection(selectedIndex);
			routeAdapter.setDisplayText(routeList.items
					.get(selectedIndex - 1).shopCode + " - " + routeList.items
					.get(selectedIndex - 1).staffName);
			routeAdapter.notifyDataSetChanged();
			requestStaffDetail(routeList.items
					.get(staffIndex));
			break;
		default:
			super.onItemAction(action, view, position);
			break;
		}

	}

	/**
	 * Acts only when view is null; calls with a view are ignored. After a refresh with a fixed
	 * camera, the first callback is used up here, and cameraFixed is cleared only in the "All"
	 * view.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (view == null) {
			if (cameraFixed) {
				if (!routeSelected) {
					cameraFixed = false;
				}

			} else if (selectedIndex != position) {
				selectedShop = null;
				staffSelected = false;
				shopSelected = false;
				selectedIndex = position;
				// Position 0 reloads every route. Any other position requests that item's shop
				// list and shows its shop marker, with shopId parsed as an int.
				if (position == 0) {
					routeSelected = false;
					routeAdapter.setDisplayText(StringUtils
							.getString(R.string.TEXT_ALL));
					routeAdapter.notifyDataSetChanged();
					requestRouteList();
				} else {
					routeSelected = true;
					routeAdapter.setDisplayText(routeList.items
							.get(selectedIndex - 1).shopCode + " - " + routeList.items
							.get(selectedIndex - 1).staffName);
					routeAdapter.notifyDataSetChanged();
					requestStaffDetail(routeList.items
							.get(selectedIndex - 1));
					showShopMarker(Integer.parseInt(routeList.items.get(selectedIndex - 1).shopId));
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * The activity is stored before super so that it is already set when later callbacks use
	 * parentActivity.
	 */
	@Override
	public void onAttach(Activity activity) {
		parentActivity = (GlobalBaseActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		// Shop views show their details, and every click is still passed on to super.
		if(markerViews.contains(v)){
			showShopInfo((ShopTable)v.getTag()); 
		}
		super.onClick(v);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// super builds the map and layout first, because map, rootLayout and mapView are used
		// below.
		final View v = super.onCreateView(inflater, container,
				savedInstanceState);
		setMenuBar(this);
		parentActivity
				.saveTitle(StringUtils
						.getString(R.string.TITLE_VIEW_TBHV_SUPERVISE_GSNPP_VIEW));
		ViewAccessController.getInstance().loadConfigFor(
				ScreenCode.TBHV_THEODOIVITRIGSNPP);
		final double lat = GlobalInfo.getInstance().getProfile().getMyLocation()
				.getLatitude();
		final double lon = GlobalInfo.getInstance().getProfile().getMyLocation()
				.getLongitude();
		// The device location seeds firstLat and firstLng, so when it is positive the draw methods
		// do not move the camera to their first point.
		staffLat = lat;
		firstLat = staffLat;
		staffLng = lon;
		firstLng = staffLng;
		if (lat > 0 && lon > 0) {
			showCurrentLocation();
			moveToCurrentLocation();
		} else {
			// Without a positive device location the camera starts at a fixed coordinate.
			map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(
					10.729793, 106.724388)));
		}
		// The spinner container must exist before the 262 reply, because the handler adds the
		// spinner to it.
		addRouteSpinner();
		requestRouteList();
		cameraFixed = false;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar and its entries are set up again on every resume.
		setMenuBar(this);
		setupMenu();
	}
}
