/*
 * Shows the equipment that one customer holds in an inventory period, lets the user photograph
 * each device or report it lost, and saves the result. onCreateView reads the customer and period
 * from the arguments and sends request 397. Each 397 response replaces inventoryRecord and redraws
 * the table. A photo is taken with request 1000 and added to selectedDevice. Saving first
 * validates the devices, then sends request 399 through a confirm dialog or the back dialog. A
 * successful 399 queues one 402 upload per photo, sends an action log and leaves the screen. The
 * saving, pendingReload and ignoreNextResult flags link these asynchronous steps.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.ActionLog;
import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.EquipStatisticRecordDetail;
import com.jalrolix.dmscore.model.report.InventoryDeviceList;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class InventoryDeviceView2 extends BaseFragment implements
		ItemClickListener, RowListener, View.OnClickListener {
	private static final int backAgreeCode = 5;
	private static final int backCancelCode = 6;
	private static final int backExitCode = 7;
	/**
	 * handleBack returns this value every time, after it has shown its dialog.
	 */
	public static final int backDoneCode = 8;
	public static final String CLASS_NAME = InventoryDeviceView2.class.getName();
	private GlobalBaseActivity parentActivity;

	/**
	 * Holds the latest device list and the photos taken on this screen. Each 397 response replaces
	 * it unless ignoreNextResult is set, and both save and upload read from it.
	 */
	private InventoryDeviceList inventoryRecord;
	/**
	 * The device most recently picked by a row or dialog action. addPhoto attaches the captured
	 * photo to this device, so it must be set before the camera returns.
	 */
	EquipStatisticRecordDetail selectedDevice;

	LinearLayout inforLayout;
	private TextView inventoryNameText;
	private TextView customerNameText;
	private Button saveButton;
	private DMSTableView deviceTable;
	public CustomerListItem customerItem;
	/**
	 * Comes from the "equipStatisticRecord" argument. Its id, record type and object type go into
	 * every 397 request, and its object type picks the row class in fillDeviceTable.
	 */
	InventoryDeviceList statisticRecord;

	/**
	 * Object type codes for records and devices. Types 0, 1 and 3 share InventoryDeviceRow2 and
	 * the same photo rules, type 2 uses InventoryUkeRow, and type 4 gets no row class in
	 * fillDeviceTable or bindTableForType.
	 */
	public final int typeNone = 0;
	public final int typeDevice = 1;
	public final int typeUke = 2;
	public final int typeOther = 3;
	public final int typeReserved = 4;

	int selectedPosition = -1;
	/**
	 * Set to the current time in onCreateView, then sent as ActionLog.startTime when the inventory
	 * is submitted.
	 */
	String sessionToken = "";

	/**
	 * Set by broadcast 169 so that the next 397 response merges photos from the old list into the
	 * new one.
	 */
	boolean pendingReload = false;
	/**
	 * Blocks a second save while one is pending; set by onClick or back action 5.
	 */
	boolean saving = false;
	/**
	 * Set before opening a lost-device screen. The next 397 response then keeps the current
	 * inventoryRecord, and the flag is cleared.
	 */
	boolean ignoreNextResult = false;

	/**
	 * Opens the lost-device screen with request 607, passing the device and customer.
	 * ignoreNextResult keeps the photos already in inventoryRecord from being overwritten by the
	 * next list response.
	 */
	private void requestReportLostDevice(EquipStatisticRecordDetail equipment) {
		ignoreNextResult = true;
		Bundle data = new Bundle();
		ThreadState threadState = new ThreadState();
		data.putSerializable("reportLostDevice", equipment);
		data.putSerializable("CustomerListItem", customerItem);
		threadState.data = data;
		threadState.requestCode = 607;
		threadState.listener = InventoryDeviceView2.this;
		ScreenNavigator.getInstance().navigate(threadState);
	}

	/**
	 * Same as requestReportLostDevice, but with request 393 and fromView 1. It is used from dialog
	 * action 3 when the user's role type is 1.
	 */
	private void requestReportLostDeviceFromView(EquipStatisticRecordDetail equipment) {
		ignoreNextResult = true;
		Bundle data = new Bundle();
		ThreadState threadState = new ThreadState();
		data.putSerializable("reportLostDevice", equipment);
		data.putSerializable("CustomerListItem", customerItem);
		data.putInt("fromView", 1);
		threadState.data = data;
		threadState.requestCode = 393;
		threadState.listener = InventoryDeviceView2.this;
		ScreenNavigator.getInstance().navigate(threadState);
	}

	/**
	 * Each widget goes through ViewAccessController with an action code, so the access config
	 * loaded in onCreateView decides whether it shows. The table is looked up directly.
	 */
	private void initViews(View root) {
		inforLayout = (LinearLayout) ViewAccessController.getInstance().setupGoneView(root, R.id.llInfor, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_INFOR_PERIODE);
		inventoryNameText = (TextView) ViewAccessController.getInstance().setupGoneView(root, R.id.tvNameInventory, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_RECORD);
		ViewAccessController.getInstance().setupGoneView(root, R.id.tvNameInventoryTitle, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_RECORD);
		customerNameText = (TextView) ViewAccessController.getInstance().setupView(root, R.id.tvCustomerName, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER);
		ViewAccessController.getInstance().setupGoneView(root, R.id.tvCustomerNameTitle, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_CUSTOMER);
		saveButton = (Button) ViewAccessController.getInstance().setupView(root, R.id.btSave, AccessCodes.ActionCode.NVBH_INVENTORY_DEVICE_SAVE_INVENTORY_DEVICE);
		ViewAccessController.getInstance().bindClickListener(saveButton, this);
		deviceTable = (DMSTableView) root.findViewById(R.id.tbDeviceList);
		deviceTable.setListener(this);
		// The page size matches the 10 used for row numbering in fillDeviceTable.
		deviceTable.setPageSize(10);
	}

	/**
	 * Rebuilds the header and rows for the current page. The row class comes from
	 * statisticRecord's object type, not from each device's own type.
	 */
	private void fillDeviceTable() {
		bindTableForType(statisticRecord.getObjectType());
		// Row numbers continue across pages. On page 3, for example, the first row gets (3 - 1) *
		// 10 + 1 = 21.
		int STT = (deviceTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
		TableRowView rowView = null;
		if (inventoryRecord.deviceList.size() > 0) {
			deviceTable.clearRows();
			// Rows are added in deviceList order. addPhoto and action 4 rely on this, because they
			// find a row by the device's index in deviceList.
			for (EquipStatisticRecordDetail equipStatisticRecordDetail : inventoryRecord.deviceList) {
				rowView = null;
				if (statisticRecord.getObjectType() == typeNone || statisticRecord.getObjectType() == typeDevice || statisticRecord.getObjectType() == typeOther) {
					InventoryDeviceRow2 v = new InventoryDeviceRow2(parentActivity, this);
					rowView = v;
					v.setClickable(true);
					v.setTag(STT);
					v.bindDevice(STT, equipStatisticRecordDetail);
				} else if (statisticRecord.getObjectType() == typeUke) {
					InventoryUkeRow v = new InventoryUkeRow(parentActivity, this, deviceTable);
					rowView = v;
					v.setClickable(true);
					v.setTag(STT);
					v.bindData(STT, equipStatisticRecordDetail);
				}

				// The counter advances even when no row is built, as with type 4, so numbering
				// keeps its place.
				STT++;
				if (rowView != null)
					deviceTable.addRow(rowView);
			}
		} else {
			// With an empty list, a single no-result row is shown. bindTableForType has already
			// cleared the table.
			InventoryDeviceRow2 v = new InventoryDeviceRow2(parentActivity, this);
			v.showNoResult();
			deviceTable.addRow(v);
		}
	}

	/**
	 * Used after a 397 response with at least one device. It also re-enables saving, which
	 * requestSaveInventoryDevice disables.
	 */
	private void refreshDeviceTable() {
		fillDeviceTable();
		saveButton.setEnabled(true);
	}

	/**
	 * Sends the whole inventoryRecord with the user's ids and the customer id as request 399.
	 * Nothing happens when the list is empty.
	 */
	private void requestSaveInventoryDevice() {
		try {
			if (inventoryRecord.deviceList.size() > 0) {
				parentActivity.showProgressDialog(StringUtils.getString(R.string.loading), false);
				ThreadState threadState = new ThreadState();
				Bundle data = new Bundle();
				data.putSerializable("listInventoryDevice", inventoryRecord);
				data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getUserId()));
				data.putString("staffCode", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffCode()));
				data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
				data.putLong("cusID", customerItem.customer.customerId);
				threadState.data = data;
				threadState.listener = this;
				threadState.requestCode = 399;
				// The button stays disabled until a 397 reload calls refreshDeviceTable or a failed
				// 399 enables it again. A successful 399 leaves the screen instead.
				threadState.showLoading = true;
				saveButton.setEnabled(false);
				ScreenNavigator.getInstance().dispatch(threadState);
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("", e);
			parentActivity.dismissAllDialogs();
			AppLogger2.writeLog("method requestSaveInventoryDevice error: ", e.toString(), 2);
		}
	}
	
	/**
	 * Gui du thao don hang
	 */
	private void submitInventoryDevice() {
		// Records the submitted inventory as an ActionLog with object type "6", using the
		// inventory id and the screen's sessionToken as its start time. The log then goes to
		// sendOrderDraft.
		ActionLog actionLog = new ActionLog();
		actionLog.staffId = GlobalInfo.getInstance().getProfile().getUserData().getUserId();
		actionLog.shopId = Long.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		actionLog.customer.customerId = customerItem.customer.customerId;
		actionLog.objectId = String.valueOf(inventoryRecord.getId());
		actionLog.objectType = "6";
		actionLog.startTime = sessionToken;
		actionLog.isOr = customerItem.isOr;
		actionLog.routingId = customerItem.routingId;
		parentActivity.sendOrderDraft(actionLog);
	}

	/**
	 * The buttons answer with action 1, which saves, or 2, which clears saving, both in
	 * onItemAction.
	 */
	private void showSaveConfirm() {
		DialogUtils.showConfirmDialog(InventoryDeviceView2.this, parentActivity, StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_SAVE_INVENTORY_DEVICE), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 2, null);
	}

	/**
	 * Joins the codes of the devices that lack photos, for example "D01, D02", and shows them
	 * after a message chosen by inventoryRecord's object type. For any other type only the message
	 * text is left empty.
	 */
	private void showMissingFields(ArrayList<String> missingFields) {
		String fields = TextUtils.join(", ", missingFields);
		SpannableTextBuilder builder = new SpannableTextBuilder();
		builder.append(" " + fields, ColorUtils.getColor(R.color.BLACK), 1);
		String errorMess = "";
		if (inventoryRecord.getObjectType() == typeNone || inventoryRecord.getObjectType() == typeDevice || inventoryRecord.getObjectType() == typeOther){
			errorMess = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_INVENTORY_DEVICE) + builder.build();
		} else if (inventoryRecord.getObjectType() == typeUke){
			errorMess = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_INVENTORY_UKE) + builder.build();
		}
		DialogUtils.showNotifyDialog(InventoryDeviceView2.this, parentActivity, errorMess, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
	}

	/**
	 * Reads statisticRecord and customerItem, so it must run after both are read from the
	 * arguments.
	 */
	private void bindHeader() {
		inventoryNameText.setText(statisticRecord.getCode() + " - " + statisticRecord.getName());
		customerNameText.setText(customerItem.customer.getCustomerCodeAlias() + " - " + customerItem.customer.customerName);
	}

	/**
	 * Allows the camera only when the distance from the user's location to the customer is within
	 * inventoryRecord.allowedDistance, with the limit itself included. Otherwise it logs the
	 * position and shows a message naming the customer.
	 */
	private void checkDistanceAndTakePhoto() {
		GeoPoint myLatLng = new GeoPoint(GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude());
		boolean validDistance = false;
		GeoPoint cusLatLng = new GeoPoint(customerItem.customer.lat, customerItem.customer.lng);
		double distance = DialogUtils.calculateDistance(myLatLng, cusLatLng);
		if (distance <= inventoryRecord.allowedDistance) {
			validDistance = true;
		}
		if (validDistance) {
			// Request code 1000 is the one handled in onActivityResult, and the file kept in
			// parentActivity.captureFile is where the photo is expected.
			parentActivity.captureFile = DialogUtils.takePhoto(this, 1000);
	        if (parentActivity.captureFile == null) {
				parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_CANNOT_CREATE_FILE_TO_TAKE_IMAGE));
			}
		} else {
			AppLogger2.writeLogWithFlag("InventoryDeviceView", "Khoang cach xa hon cho phep : CUS=" + customerItem.customer.customerCode + " (Lat, Lng)=" + myLatLng.latitude + "," + myLatLng.longitude, true, 2);
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1), ColorUtils.getColor(R.color.BLACK), 0);
			// The customer is shown by the first three characters of the customer code, followed
			// by the name.
			builder.append((customerItem.customer.customerCode).substring(0, 3) + "-" + customerItem.customer.customerName , ColorUtils.getColor(R.color.BLACK), 1);
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2), ColorUtils.getColor(R.color.BLACK), 0);
			parentActivity.dismissAllDialogs();
			parentActivity.showMessageDialog(builder.build());
		}
	}

	/**
	 * Adds to missingFields the code of each device that has no photo and still needs one, and
	 * returns false if any was added. Devices with photos, and type 4 devices, always pass.
	 */
	private boolean validateDevices(ArrayList<String> missingFields) {
		boolean valid = true;
		for (EquipStatisticRecordDetail equipStatisticRecordDetail : inventoryRecord.deviceList) {
			if (equipStatisticRecordDetail.getItems().isEmpty()) {
				// For example, a device with tradeStatus 1 and tradeType 3 and no photo passes,
				// while one with tradeStatus 0 and no photo is listed by its code.
				if (equipStatisticRecordDetail.getObjectType() == typeNone || equipStatisticRecordDetail.getObjectType() == typeDevice || equipStatisticRecordDetail.getObjectType() == typeOther) {
					if (equipStatisticRecordDetail.tradeStatus != 1) {
						missingFields.add(equipStatisticRecordDetail.code);
						valid = false;
						continue;
					} else {
						// with tradeStatus 1, only trade types 3 and 4 may go without a photo
						if (equipStatisticRecordDetail.tradeType != 3 && equipStatisticRecordDetail.tradeType != 4) {
							missingFields.add(equipStatisticRecordDetail.code);
							valid = false;
							continue;
						}
					}
				}

				// Uke devices are listed by ukeCode instead of code, and every uke device without
				// a photo fails.
				if (equipStatisticRecordDetail.getObjectType() == typeUke) {
					missingFields.add(equipStatisticRecordDetail.ukeCode);
					valid = false;
					continue;
				}
			}
		}

		return valid;
	}

	/**
	 * Adds isReload=true to the caller's bundle itself and uses that bundle as the fragment's
	 * arguments.
	 */
	public static InventoryDeviceView2 newInstance(Bundle data) {
		InventoryDeviceView2 f = new InventoryDeviceView2();
		data.putBoolean("isReload", true);
		f.setArguments(data);
		return f;
	}

	/**
	 * Requests one page of devices with request 397. The progress dialog is only opened if none is
	 * showing, so nested calls do not stack dialogs.
	 */
	private void requestDevicePage(int page, boolean getTotalPage) {
		if (!parentActivity.isProgressShowing()) {
			parentActivity.showProgress(StringUtils.getString(R.string.loading));
		}
		ThreadState threadState = new ThreadState();
		Bundle data = new Bundle();
		data.putInt("page", page);
		// true is passed on the first load and on reload broadcasts, and false when paging, where
		// the total page count is already known.
		data.putBoolean("getTotalPage", getTotalPage);
		data.putString("cusID", customerItem.customer.getCustomerIdAsString());
		data.putString("shopId", GlobalInfo.getInstance().getProfile().getUserData().getShopId());
		data.putLong("idPeriod", statisticRecord.getId());
		data.putInt("statisticRecordType", statisticRecord.getRecordType());
		data.putInt("statisticObjectType", statisticRecord.getObjectType());
		data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getStaffId()));
		threadState.data = data;

		threadState.requestCode = 397;
		threadState.listener = this;
		ScreenNavigator.getInstance().dispatch(threadState);
	}

	/**
	 * Opens the equip-lost screen (request 623, fromView 3) for role type 2. It goes through
	 * switchFragment instead of navigate, and ignoreNextResult is not set.
	 */
	public void requestReportEquipLost(EquipLostDto equipLostMobileDto) {
		Bundle data = new Bundle();
		data.putSerializable("equipLostMobileDto", equipLostMobileDto);
		data.putInt("fromView", 3);
		switchFragment(data, 623, ScreenNavigator.getInstance());

	}

	/**
	 * Clears the table and installs a header built from a template row. Types outside 0 to 3 leave
	 * the table without a header.
	 */
	public void bindTableForType(int type) {
		deviceTable.clearAll();
		if (type == typeNone || type == typeDevice || type == typeOther) {
			InventoryDeviceRow2 v = new InventoryDeviceRow2(parentActivity, this);
			v.convertToTextRow();
			bindTable(deviceTable, v);
		} else if (type == typeUke) {
			bindTable(deviceTable, new InventoryUkeRow(parentActivity, this, deviceTable));
		}
	}

	public int handleBack() {
		// The three buttons answer with codes 5, 6 and 7, which reach onItemAction. Code 5
		// validates and saves, 6 leaves, and 7 is not handled there.
		DialogUtils.showBackConfirmDialog(InventoryDeviceView2.this, parentActivity, StringUtils.getString(R.string.TEXT_ON_BACK_CONFIRM_SAVE_INVENTORY), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), backAgreeCode, StringUtils.getString(R.string.TEXT_CANCEL), backCancelCode, StringUtils.getString(R.string.TEXT_BACK), backExitCode, inventoryRecord, true);
		return backDoneCode;
	}

	@Override
	public void handleResponse(ResponseEvent response) {
		parentActivity.dismissAllDialogs();
		if (response.getActionEvent().requestCode == 399) {
			saving = false;
			saveButton.setEnabled(true);
		}
		super.handleResponse(response);
	}

	@Override
	public void handleResponseData(ResponseEvent response) {
		// Routes successful responses by request code. Only 397, 399 and 402 are handled here, and
		// the rest go to the base class.
		parentActivity.dismissAllDialogs();
		switch (response.getActionEvent().requestCode) {
		case 397:
			if(!ignoreNextResult){
			InventoryDeviceList orgInventoryRecord = null;

			// Only a reload triggered by broadcast 169 keeps the old list for merging. Normal
			// paging simply replaces it.
			if(pendingReload){
				pendingReload = false;
				orgInventoryRecord = inventoryRecord;
			}
			inventoryRecord = (InventoryDeviceList) response.getModelData();
			// keep the photos already taken for devices that are listed again after a reload
			if(orgInventoryRecord!=null && orgInventoryRecord.deviceList!=null && !orgInventoryRecord.deviceList.isEmpty() && inventoryRecord!=null && inventoryRecord.deviceList!=null && !inventoryRecord.deviceList.isEmpty()){
				// Matches devices by equipId in a nested loop and appends the old photos to the
				// new device's items. If the old list has the same equipId twice, both sets of
				// photos are added.
				for (EquipStatisticRecordDetail equipment : inventoryRecord.deviceList) {
					for(EquipStatisticRecordDetail orgEquipment : orgInventoryRecord.deviceList){
						if(equipment.equipId == orgEquipment.equipId){
							equipment.getItems().addAll(orgEquipment.getItems());
						}
					}
				}
			}
			}else{
				ignoreNextResult = false;
			}
			// This runs for ignored results too, so the kept inventoryRecord is redrawn. A null or
			// empty list leaves the table as it was.
			if (inventoryRecord != null && inventoryRecord.deviceList != null && inventoryRecord.deviceList.size() > 0) {
				refreshDeviceTable();
			}
			break;
		case 399: {
			// The save has been accepted at this point. Each photo is then uploaded as its own 402
			// request, the action log is sent, and the screen is closed without waiting for the
			// uploads.
			for (EquipStatisticRecordDetail equipment : inventoryRecord.deviceList) {
				if (equipment.getItems() != null) {
					uploadPhotos(equipment);
				}
			}
			submitInventoryDevice();
			parentActivity.dismissAllDialogs();
			DialogUtils.goBack(parentActivity);
			break;
		}
		case 402: {
			// Upload responses need no handling here.
			break;
		}
		default:
			super.handleResponseData(response);
			break;
		}
	}

	/**
	 * Sends one 402 request per photo of the device. param is a flat list of key/value pairs, and
	 * attach carries the same data as an object.
	 */
	public void uploadPhotos(EquipStatisticRecordDetail equipStatisticRecordDetail) {
		if (!parentActivity.isProgressShowing()) {
			parentActivity.showProgress(StringUtils.getString(R.string.loading));
		}
			for (AlbumImage image : equipStatisticRecordDetail.getItems()) {
				Vector<String> param = new Vector<String>();
				param.add("staffId");
				param.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserData().getUserId()));
				param.add("shopId");
				// An empty value is still added so the key/value pairs in param line up.
				if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserData().getShopId()))
					param.add(GlobalInfo.getInstance().getProfile().getUserData().getShopId());
				else
					param.add("");
				param.add("fileName");
				// The file name is the last path segment, so a url of "/photos/img_5.jpg" gives
				// "img_5.jpg".
				String[] fileName = image.url.split("/");
				param.add(fileName[fileName.length - 1]);
				param.add("taken_photo");
				param.add(image.url);
				AttachFileDto attach = new AttachFileDto();
				try {
					attach.objectType = 7;
					attach.objectId = equipStatisticRecordDetail.detailId;
					attach.fileName = image.fileName;
					attach.url = image.url;
					attach.createDate = image.createDate;
					attach.createUser = GlobalInfo.getInstance().getProfile().getUserData().getStaffCode();
					attach.lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
					attach.lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();
					attach.staffId = GlobalInfo.getInstance().getProfile().getUserData().getUserId();
					param.add("objectType");
					param.add(String.valueOf(attach.objectType));
					param.add("objectId");
					param.add(String.valueOf(attach.objectId));
					param.add("url");
					param.add(String.valueOf(attach.url));
					param.add("createDate");
					param.add(String.valueOf(attach.createDate));
					param.add("createUser");
					param.add(String.valueOf(attach.createUser));
					param.add("lat");
					param.add(String.valueOf(attach.lat));
					param.add("lng");
					param.add(String.valueOf(attach.lng));
					// cusCode is only added when the customer has a code, so the pair count
					// varies.
					if (customerItem != null && customerItem.customer != null
							&& !StringUtils.isNullOrEmpty(customerItem.customer.customerCode)) {
						param.add("cusCode");
						param.add(String.valueOf(customerItem.customer.customerCode));
					}
				} catch (NumberFormatException ex) {
					DebugLog.warn("", CrashHandler.getStackTraceText(ex));
				}
				ThreadState threadState = new ThreadState();
				threadState.requestCode = 402;
				threadState.data = param;
				threadState.payload = attach;
				threadState.listener = this;
				ScreenNavigator.getInstance().dispatch(threadState);
			}
	}

	/**
	 * Adds the photo at link to selectedDevice as an AlbumImage, stamped with the current time,
	 * staff code and location. It then recolors that device's row. Nothing happens if no device is
	 * selected or the list is empty.
	 */
	public void addPhoto(String link) {
		if (selectedDevice != null) {
			if(inventoryRecord.deviceList.size() > 0){
				AlbumImage albumImage = new AlbumImage();
				albumImage.fileName = link;
				albumImage.url = link;
				albumImage.takenTime = DateUtils.formatNow(DateUtils.DATE_FORMAT_DEFAULT);
				albumImage.createDate = DateUtils.getCurrentDateTime();
				albumImage.createUser = GlobalInfo.getInstance().getProfile().getUserData().getStaffCode();
				albumImage.lat = GlobalInfo.getInstance().getProfile().getMyLocation().getLatitude();
				albumImage.lng = GlobalInfo.getInstance().getProfile().getMyLocation().getLongitude();

				selectedDevice.getItems().add(albumImage);
				// The device's index in deviceList is used as its row index, which holds because
				// fillDeviceTable adds rows in list order.
				int pos = inventoryRecord.deviceList.indexOf(selectedDevice);
				// Only device rows are recolored. With uke records, the table holds InventoryUkeRow
				// objects instead.
				Object row = deviceTable.getRows().get(pos);
				if (row instanceof InventoryDeviceRow2) {
					((InventoryDeviceRow2) row).updateRowColor();
				}
			}
		}
	}

	@Override
	protected void onBroadcastReceived(int action, Bundle extras) {
		if (action == 169) {
			if (this.isVisible()) {
				pendingReload = true;
				requestDevicePage(1, true);
			}
		} else {
			super.onBroadcastReceived(action, extras);
		}
	}

	@Override
	public void onItemAction(int action, View view, Object item) {
		switch (action) {
		case 1:
			requestSaveInventoryDevice();
			break;
		case 2:
			saving = false;
			break;
		case 3:
			// Role type 1 opens the lost-device screen, and role type 2 sends a filled
			// EquipLostDto to the equip-lost screen. Any other role does nothing.
			selectedDevice = (EquipStatisticRecordDetail) item;
			if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 1) {
				requestReportLostDeviceFromView((EquipStatisticRecordDetail) item);
			} else if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
				EquipLostDto equipLostMobileDto = new EquipLostDto();
				equipLostMobileDto.shopId = customerItem.customer.shop.shopId;
				equipLostMobileDto.shopCode = customerItem.customer.shop.shopCode;
				equipLostMobileDto.shopName = customerItem.customer.shop.shopName;
				equipLostMobileDto.customerId = customerItem.customer.customerId;
				equipLostMobileDto.shortCode = customerItem.customer.customerCode;
				equipLostMobileDto.customerName = customerItem.customer.customerName;
				equipLostMobileDto.customerAddress = customerItem.customer.address;
				equipLostMobileDto.customerPhone = customerItem.customer.phone;
				equipLostMobileDto.staffId = GlobalInfo.getInstance().getProfile().getUserData().getStaffId();
				equipLostMobileDto.staffName = GlobalInfo.getInstance().getProfile().getUserData().getStaffName();
				equipLostMobileDto.staffCode = GlobalInfo.getInstance().getProfile().getUserData().getStaffCode();
				equipLostMobileDto.equip.equipId = selectedDevice.equipId;
				equipLostMobileDto.equip.equipCode = selectedDevice.code;
				requestReportEquipLost(equipLostMobileDto);
			}
			break;
		case 4:
			// The Close button of the lost-device confirm marks the device dirty and ticks the
			// status checkbox on its row. Uke rows have no such checkbox and are left as they are.
			selectedDevice = (EquipStatisticRecordDetail) item;
			selectedDevice.dirty = true;
			int index = inventoryRecord.deviceList.indexOf(selectedDevice);
			Object statusRow = deviceTable.getRows().get(index);
			if (statusRow instanceof InventoryDeviceRow2) {
				InventoryDeviceRow2 equipStatisticRecordDetail = (InventoryDeviceRow2) statusRow;
				equipStatisticRecordDetail.getCbStatus().setChecked(true);
			}
			break;
		case 5:
			// Agreeing in the back dialog runs the same checks as the save button, but calls
			// action 1 directly with no second confirmation.
			ArrayList<String> missingFields = new ArrayList<String>();
			DialogUtils.hideKeyboard(parentActivity);
			if (inventoryRecord.deviceList != null && !inventoryRecord.deviceList.isEmpty()) {
				boolean valid = validateDevices(missingFields);
				if (valid) {
					// The saving flag stops a second save from starting while one is already
					// running. It is cleared by the Close button (action 2), a failed save, or when
					// the screen is created.
					if (saving)
						return;
					else
						saving = true;
					// Calls this method again with action 1, which sends the save request.
					onItemAction(1, view, item);
				} else {
					showMissingFields(missingFields);
				}
			}

			break;
		case 6:
			DialogUtils.goBack(parentActivity);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRowAction(int action, View view, Object item) {
		switch (action) {
		case 398:
			selectedDevice = (EquipStatisticRecordDetail) item;
			checkDistanceAndTakePhoto();
			break;
		case 400:
			selectedDevice = (EquipStatisticRecordDetail) item;
			if (selectedDevice != null) {
				DialogUtils.showConfirmDialog(InventoryDeviceView2.this, parentActivity, StringUtils.getString(R.string.TEXT_MESSAGE_CONFIRM_REPORT_LOST_INVENTORY_EQUIPMENT), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 3, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 4, selectedDevice);
			}
			break;

		case 607:
			selectedDevice = (EquipStatisticRecordDetail) item;
			requestReportLostDevice(selectedDevice);
			break;
		case 408:
			parentActivity.showKeyboardCustom(null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRowClick(View view, Object item) {
		if (view == deviceTable) {
			requestDevicePage(deviceTable.getPagingControl().getCurrentPage(), false);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When DialogUtils reports an invalid state, the result is treated as cancelled, so the
		// photo file is deleted instead of added.
		if (!DialogUtils.isValidState()) {
			parentActivity.showCancelTaskMessage();
			resultCode = Activity.RESULT_CANCELED;
		}
		// If captureFile is not set, it is rebuilt from the "timeSaveImageList" preference as
		// temp_image_<value>.jpg in the taken-photos folder. This happens for any request code.
		if (parentActivity.captureFile == null) {
			String timeSaveImage = GlobalInfo.getInstance().getPreferences().getString("timeSaveImageList", "");
			String fileName = "temp_image_" + timeSaveImage + ".jpg";
			parentActivity.captureFile = new File(FileUtils.getTakenPhotosDir(parentActivity),
					fileName);
            AppLogger2.writeLog("InventoryDeviceView", "RQ_TAKE_PHOTO_INVENTORY_DV, takenPhoto == null: " + fileName, 0);

		}
		switch (requestCode) {
		
		// A photo is added only when the result is OK, the file exists and ImageCapture succeeds.
		// On any other result, an existing file is deleted.
		case 1000:
			if (resultCode == Activity.RESULT_OK && parentActivity.captureFile != null
					&& parentActivity.captureFile.exists()) {
				String path = parentActivity.captureFile.getAbsolutePath();
				ImageCapture imageCapture = new ImageCapture(parentActivity, path, 600);
				imageCapture.handleResult(data);
				if (imageCapture.isSuccess()) {
					DebugLog.error("TakePhoto", "....result taking photo : OK");
					addPhoto(path);
				}
			} else {
				if (parentActivity.captureFile != null && parentActivity.captureFile.exists()) {
					parentActivity.captureFile.delete();
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.parentActivity = (GlobalBaseActivity) activity;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btSave){
			ArrayList<String> missingFields = new ArrayList<String>();
			DialogUtils.hideKeyboard(parentActivity);
			if (inventoryRecord.deviceList != null && !inventoryRecord.deviceList.isEmpty()) {
				boolean valid = validateDevices(missingFields);
				if (valid) {
					if (saving)
						return;
					else
						saving = true;
					showSaveConfirm();
				} else {
					showMissingFields(missingFields);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		  ViewGroup root = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_inventory_device_view, container, false);
		  // initViews searches the view returned by the base class, not the inflated root itself.
		  View view = super.onCreateView(inflater,root,savedInstanceState);
		  hideHeader();
	        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_INVENTORY_DEVICE));

		ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_LIST_DEVICE_INVENTORY);
		initViews(view);
		customerItem= (CustomerListItem) getArguments().getSerializable("CustomerListItem");
		statisticRecord = (InventoryDeviceList) getArguments().getSerializable("equipStatisticRecord");
		saving = false;
		sessionToken = DateUtils.getCurrentDateTime();

		bindHeader();
		requestDevicePage(1, true);
        return view;
	}
}
