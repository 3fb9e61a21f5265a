/*
 * Shows a delivery contract's fields and a paged equipment table, lets the user photograph each
 * item, and confirms the delivery. onAttach reads the contract from the arguments; onCreateView
 * fills read-only fields and requests page 1 (code 619), and each response merges into
 * deliveryRecords, which holds the shown page, every record loaded so far and images kept by
 * equipment id. A row's take-image tap (618) opens the camera (1000), and onActivityResult
 * attaches the photo to selectedRecord. Confirming needs the contract in range and a photo on
 * every record; it sends 620, whose response uploads each photo as a 402 request and leaves the
 * screen.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.DeliveryContractInfo;
import com.jalrolix.dmscore.model.DeliveryRecord;
import com.jalrolix.dmscore.model.DeliveryRecordGroup;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class DeliveryContractDetailView extends BaseFragment implements RowListener {
	private VNMEditTextClearable deliveryCodeEdit, recordDateEdit, contractNumberEdit, contractDateEdit;
	private Spinner recordStatusSpinner, deliveryStatusSpinner;
	private Button confirmButton;
	private TextView confirmedText;
	private DMSTableView equipmentTable;
	/**
	 * Null until the first 619 response; after that the same object is kept and only its page
	 * records and full list change.
	 */
	DeliveryRecordGroup deliveryRecords;
	DeliveryContractInfo contractInfo;
	private String[] deliveryStatusNames;
	/**
	 * Record whose row last sent 618; addTakenPhoto adds the camera result to it, so it must still
	 * be set when onActivityResult returns.
	 */
	DeliveryRecord selectedRecord;
	/**
	 * Values of contractInfo.deliveryStatus; bindContractInfo also uses the status as an index
	 * into deliveryStatusNames, so 1 shows the sent name and 2 the received one.
	 */
	public final int STATUS_PENDING = 1, STATUS_CONFIRMED = 2;
	/**
	 * -1 means no page chosen yet: loadEquipmentRows then rebuilds paging from the group's total
	 * and records the resulting page; otherwise it keeps the page the user moved to.
	 */
	private int selectedTablePage = -1;

	/**
	 * Arguments must carry the contract under "deliveryContractInfo", because onAttach reads it
	 * from there without a null check.
	 */
	public static DeliveryContractDetailView newInstance(Bundle data) {
		DeliveryContractDetailView instance = new DeliveryContractDetailView();
		instance.setArguments(data);
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a GlobalBaseActivity; the stored activity is used for
		// dialogs, titles and the camera file throughout.
		this.activity = (GlobalBaseActivity) activity;
		Bundle arguments = getArguments();
		contractInfo = (DeliveryContractInfo) arguments.getSerializable("deliveryContractInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_manage_delivery_contract_detail, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		deliveryStatusNames = new String[] { StringUtils.getString(R.string.TEXT_ALL), StringUtils.getString(R.string.TEXT_SENT),
				StringUtils.getString(R.string.TEXT_RECEIVED) };
		hideHeader();
		activity.saveTitle(StringUtils.getString(R.string.TEXT_MANAGE_DELIVERY_CONTRACT_DETAIL_HEADER));
		bindViews(view);
		initRecordStatusSpinner();
		initDeliveryStatusSpinner();
		// Runs after initDeliveryStatusSpinner, whose selection of 0 would otherwise overwrite the
		// contract's status.
		bindContractInfo();
		// Page 1 is requested with getTotalPage set to 1; paging clicks later pass 0, and
		// loadEquipmentRows only rebuilds paging from the total while selectedTablePage is -1.
		loadEquipmentPage(1, 1);
		return view;
	}

	private void bindViews(View v) {
		deliveryCodeEdit = (VNMEditTextClearable) v.findViewById(R.id.edRecordDeliveryCode);
		recordDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edRecordDate);
		contractNumberEdit = (VNMEditTextClearable) v.findViewById(R.id.edContractNumber);
		contractDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edContractDate);
		deliveryCodeEdit.setClearEnabled(false);
		recordDateEdit.setClearEnabled(false);
		contractNumberEdit.setClearEnabled(false);
		contractDateEdit.setClearEnabled(false);
		recordStatusSpinner = (Spinner) v.findViewById(R.id.spRecordStatus);
		deliveryStatusSpinner = (Spinner) v.findViewById(R.id.spDeliveryStatus);
		confirmedText = (TextView) v.findViewById(R.id.tvConfirmed);
		confirmButton = (Button) v.findViewById(R.id.btConfirmDelivery);
		confirmButton.setOnClickListener(this);
		equipmentTable = (DMSTableView) v.findViewById(R.id.tbDeliveryEquipment);
		equipmentTable.setListener(this);
		bindTable(equipmentTable, new DeliveryEquipmentRow(this.activity, this));
	}

	private void bindContractInfo() {
		// With no contract, every field stays as inflated.
		if (contractInfo != null) {
			deliveryCodeEdit.setText(contractInfo.deliveryRecordCode);
			recordDateEdit.setText(DateUtils.convertDateFormat(contractInfo.recordDate,
					"yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
			contractNumberEdit.setText(contractInfo.contractNumber);
			contractDateEdit.setText(DateUtils.convertDateFormat(contractInfo.contractDate,
					"yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
			deliveryStatusSpinner.setSelection(contractInfo.deliveryStatus);
			int status = contractInfo.deliveryStatus;
			// Only the two known statuses switch the confirm button and the confirmed label; any
			// other value leaves both as the layout set them.
			if (status == STATUS_PENDING) {
				confirmedText.setVisibility(View.GONE);
				confirmButton.setVisibility(View.VISIBLE);
			} else if (status == STATUS_CONFIRMED) {
				confirmedText.setVisibility(View.VISIBLE);
				confirmButton.setVisibility(View.GONE);
			}
		}
	}

	private int recordStatusIndex = -1;
	private void initRecordStatusSpinner() {
		String[] recordStatuses = new String[] { "Tất cả", "Dự thảo", "Chờ duyệt", "Đã duyệt", "Không duyệt", "Hủy", "Đang sửa chữa", "Hoàn tất", "Đã thanh lý" };
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, recordStatuses);
		recordStatusSpinner.setAdapter(adapter);
		if (recordStatusIndex < 0) {
			recordStatusSpinner.setSelection(0);
			recordStatusIndex = 0;
		} else {
			recordStatusSpinner.setSelection(recordStatusIndex);
		}
		// set as "Da duyet"
		recordStatusSpinner.setSelection(3);
		recordStatusSpinner.setEnabled(false);
	}

	private int deliveryStatusIndex = -1;
	private void initDeliveryStatusSpinner() {
		String[] deliveryStatuses = deliveryStatusNames;
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, deliveryStatuses);
		deliveryStatusSpinner.setAdapter(adapter);
		// A value already set is reapplied when the view is rebuilt; on first build it starts at
		// 0, and bindContractInfo later replaces it with the contract's status.
		if (deliveryStatusIndex < 0) {
			deliveryStatusSpinner.setSelection(0);
			deliveryStatusIndex = 0;
		} else {
			deliveryStatusSpinner.setSelection(deliveryStatusIndex);
		}
		// set as disable
		deliveryStatusSpinner.setEnabled(false);
	}

	@Override
	protected void onBroadcastReceived(int broadcastId, Bundle extras) {
		switch (broadcastId) {
			case 169:
				// Only a visible screen reloads; resetting selectedTablePage to -1 and asking for
				// the total again rebuilds paging from page 1.
				if (isVisible()) {
					selectedTablePage = -1;
					loadEquipmentPage(1, 1);
				}
				break;
			default:
				super.onBroadcastReceived(broadcastId, extras);
				break;
		}
	}

	@Override
	public void onItemAction(int action, View view, Object userData) {
		// Action 1 is the id given to the agree button in onClick's confirm dialog; the close
		// button's 2 only reaches the base class.
		if (action == 1) {
			confirmDelivery();
		}
		super.onItemAction(action, view, userData);
	}

	@Override
	public void onRowAction(int action, View v, Object userData) {
		// 618 comes from DeliveryEquipmentRow's take-image tap with its record as userData; the
		// record is remembered because the camera result arrives later in onActivityResult.
		if (action == 618) {
			DeliveryRecord record = (DeliveryRecord) userData;
			this.selectedRecord = record;
			takePhoto();
		}
	}

	@Override
	public void onRowClick(View v, Object userData) {
		// Only the equipment table's paging control reports here; the page it moved to is saved so
		// loadEquipmentRows keeps it instead of resetting paging, and 0 skips asking for the total
		// again.
		if (v == equipmentTable) {
			int page = equipmentTable.getPagingControl().getCurrentPage();
			selectedTablePage = page;
			loadEquipmentPage(page, 0);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btConfirmDelivery) {
			// Distance is checked before photos, so an out-of-range contract never reaches the
			// confirm dialog even with every image taken.
			if (contractInfo.isOutOfRange()) {
				SpannableTextBuilder builder = new SpannableTextBuilder();
				builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1),
						ColorUtils.getColor(R.color.BLACK), 0);
				builder.append(contractInfo.customerCode + "-" + contractInfo.customerName,
						ColorUtils.getColor(R.color.BLACK), 1);
				builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_CONFIRM_DELIVERY_CONTRACT),
						ColorUtils.getColor(R.color.BLACK), 0);
				this.activity.dismissAllDialogs();
				this.activity.showMessageDialog(builder.build());
			}
			else if (allRecordsHaveImages()) {
				DialogUtils.showConfirmDialog(this, activity,
					StringUtils.getString(R.string.TEXT_SAVE_CONFIRM_DELIVERY_CONTRACT),
					StringUtils.getString(R.string.TEXT_BUTTON_AGREE), 1, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 2, null);
			} else {
				this.activity.showMessageDialog(StringUtils.getString(R.string.TEXT_IMAGE_CONFIRM_DELIVERY_CONTRACT));
			}
		}
	}

	@Override
	public void handleResponse(ResponseEvent e) {
		// Closes any loading or progress dialog before the base class handles the response.
		activity.dismissAllDialogs();
		super.handleResponse(e);
	}

	@Override
	public void handleResponseData(ResponseEvent e) {
		int action = e.getRequest().requestCode;
		switch (action) {
			case 619: {
				DeliveryRecordGroup response = (DeliveryRecordGroup) e.getData();
				if (response != null) {
					// The first response becomes the group itself; later ones only swap in the
					// page's records and reattach the images saved per equipment id, since each
					// reload brings new record objects and photos taken here live in the group's
					// per-id store.
					if (this.deliveryRecords == null) {
						this.deliveryRecords = response;
					} else {
						this.deliveryRecords.setRecords(response.getRecords());
						for (DeliveryRecord record : this.deliveryRecords.getRecords()) {
							List<AlbumImage> lstImg = this.deliveryRecords.getImages(record.equipmentId);
							if (lstImg != null) {
								record.setImages(lstImg);
							}
						}
					}
				}
				// Also appends every page's records to the full list that allRecordsHaveImages and
				// the upload loop iterate; a record already in that list is replaced by the shown one,
				// so images taken after revisiting its page count and upload.
				if (this.deliveryRecords != null && response != null) {
					ArrayList<DeliveryRecord> newRecords = new ArrayList<>();
					for (DeliveryRecord record : response.getRecords()) {
						boolean known = false;
						List<DeliveryRecord> all = this.deliveryRecords.getAllRecords();
						for (int i = 0; all != null && i < all.size(); i++) {
							// Replacing by id keeps the full list free of duplicates when a page
							// is loaded more than once.
							if (String.valueOf(all.get(i).equipmentId).equals(String.valueOf(record.equipmentId))) {
								all.set(i, record);
								known = true;
								break;
							}
						}
						if (!known) {
							newRecords.add(record);
						}
					}
					this.deliveryRecords.addAllRecords(newRecords);
				}
				// Runs even when the response is null, so a failed load redraws the current group
				// or, if there is none, the empty view.
				loadEquipmentRows(this.deliveryRecords);
				activity.dismissAllDialogs();
				break;
			}
			case 620: {
				// The 620 response comes from confirmDelivery; each record with images gets one
				// upload request per photo, and goBack follows right after dispatch without
				// waiting for any 402 response.
				for (DeliveryRecord record : this.deliveryRecords.getAllRecords()) {
					if (record.getImages() != null) {
						uploadPhotos(record);
					}
				}
				this.activity.dismissAllDialogs();
				DialogUtils.goBack(this.activity);
				break;
			}
			default:
				super.handleResponseData(e);
		}
	}

	private void loadEquipmentRows(DeliveryRecordGroup recordGroup) {
		equipmentTable.clearRows();
		// A null group or a total of 0 shows the empty view.
		if (recordGroup != null && recordGroup.getTotal() > 0) {
			if (selectedTablePage != -1) {
				equipmentTable.getPagingControl().setCurrentPage(selectedTablePage);
			} else {
				equipmentTable.updatePaging(recordGroup.getTotal(), 1);
				selectedTablePage = equipmentTable.getPagingControl().getCurrentPage();
			}
			// Row numbers continue across pages assuming 10 rows a page: page 3 starts at (3 - 1)
			// * 10 + 1 = 21.
			int no = (equipmentTable.getPagingControl().getCurrentPage() - 1) * 10 + 1;
			for (int i = 0; i < recordGroup.getRecords().size(); i++) {
				DeliveryEquipmentRow row = new DeliveryEquipmentRow(this.activity, this);
				row.bind(no++, recordGroup.getRecords().get(i),
						contractInfo.deliveryStatus == STATUS_PENDING);
				equipmentTable.addRow(row);
			}
		} else {
			equipmentTable.showEmptyView();
		}
	}

	private void loadEquipmentPage(int page, int getTotalPage) {
		// Loading stays up until the 619 branch of handleResponseData dismisses dialogs;
		// contractInfo must be set because the record id comes from it.
		activity.showLoading();
		Bundle data = new Bundle();
		data.putInt("page", page);
		data.putInt("getTotalPage", getTotalPage);
		data.putLong("deliveryRecordId", contractInfo.equipDeliveryRecordId);
		sendRequest(data, 619, ScreenNavigator.getInstance());
	}

	private void confirmDelivery() {
		activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
		ThreadState t = new ThreadState();
		Bundle data = new Bundle();
		// The status is set on contractInfo itself before sending, so this screen's contract
		// already reads as confirmed while the request is in flight.
		contractInfo.deliveryStatus = STATUS_CONFIRMED;
		data.putSerializable("deliveryContractInfo", contractInfo);
		t.data = data;
		t.listener = this;
		t.requestCode = 620;
		ScreenNavigator nav = ScreenNavigator.getInstance();
		nav.dispatch(t);
	}

	public void uploadPhotos(DeliveryRecord r) {
		// Called once per record; showing progress only when none is up avoids stacking a dialog
		// per record.
		if (!activity.isProgressShowing()) {
			activity.showProgress(StringUtils.getString(R.string.loading));
		}
		List<AlbumImage> items = r.getImages();
		for (AlbumImage item : items) {
			// params is a flat list of alternating keys and values.
			Vector<String> params = new Vector<>();
			params.add("staffId");
			params.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
			params.add("shopId");
			// An empty value is still added so "shopId" is never followed directly by "fileName",
			// keeping the key/value pairing.
			if (!StringUtils.isNullOrEmpty(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId())) {
				params.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
			} else {
				params.add("");
			}
			params.add("fileName");
			// The file name is the last path segment, e.g. /x/y/photo.jpg gives photo.jpg; a path
			// with no slash is used whole.
			String[] paths = item.filePath.split("/");
			String fileName = paths[paths.length - 1];
			params.add(fileName);
			params.add("taken_photo");
			params.add(item.filePath);
			AttachFileDto attachFile = new AttachFileDto();
			try {
				attachFile.objectType = 10;
				attachFile.objectId = r.deliveryId;	// deliveryId
				// For photos added by addTakenPhoto, item.fileName holds the full path, so the DTO
				// carries the full path while the fileName parameter above carries only its last
				// segment.
				attachFile.fileName = item.fileName;	// fileName
				attachFile.url = item.filePath;	// filePath
				attachFile.createDate = item.createDate;	// createDate
				attachFile.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserCode();	// createUser
				attachFile.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();	// lat
				attachFile.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();	// lng
				attachFile.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();

				params.add("objectType");
				params.add(String.valueOf(attachFile.objectType));
				params.add("objectId");
				params.add(String.valueOf(attachFile.objectId));
				params.add("url");
				params.add(String.valueOf(attachFile.url));
				params.add("createDate");
				params.add(String.valueOf(attachFile.createDate));
				params.add("createUser");
				params.add(String.valueOf(attachFile.createUser));
				params.add("lat");
				params.add(String.valueOf(attachFile.lat));
				params.add("lng");
				params.add(String.valueOf(attachFile.lng));
				if (contractInfo != null && !StringUtils.isNullOrEmpty(contractInfo.customerCode)) {
					params.add("cusCode");
					params.add(String.valueOf(contractInfo.customerCode));
				}
			} catch (NumberFormatException ex) {
				// If a NumberFormatException escapes any step above, it is logged and the request
				// still goes out with whichever pairs were added before it.
				DebugLog.warn("", CrashHandler.getStackTraceText(ex));
			}
			ThreadState t = new ThreadState();
			// One 402 request per image: the key/value list goes as data and the DTO as payload.
			t.requestCode = 402;
			t.data = params;
			t.payload = attachFile;
			t.listener = this;
			ScreenNavigator nav = ScreenNavigator.getInstance();
			nav.dispatch(t);
		}
	}

	private boolean allRecordsHaveImages() {
		// True only when every record has been loaded (the full list's size equals the total) and
		// each has at least one image; e.g. a total of 25 with 20 loaded returns false. With a
		// total of 0 and an empty list, the loop never runs and the result is true.
		boolean allWithImage = false;
		if (deliveryRecords != null && deliveryRecords.getAllRecords() != null) {
			if (deliveryRecords.getAllRecords().size() == deliveryRecords.getTotal()) {
				allWithImage = true;
				for (DeliveryRecord record : deliveryRecords.getAllRecords()) {
					if (record.getImages() == null || record.getImages().size() <= 0) {
						allWithImage = false;
						break;
					}
				}
			}
		}
		return allWithImage;
	}

	private void takePhoto() {
		if (!contractInfo.isOutOfRange()) {
			// Request code 1000 is the one onActivityResult handles; the target file is kept on
			// the activity so the result can find it.
			activity.captureFile = DialogUtils.startTakePhoto(this, 1000);
			if (activity.captureFile == null) {
				activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CANNOT_CREATE_FILE_TO_TAKE_IMAGE));
			}
		} else {
			SpannableTextBuilder builder = new SpannableTextBuilder();
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_1),
					ColorUtils.getColor(R.color.BLACK), 0);
			builder.append(contractInfo.customerCode + "-" + contractInfo.customerName,
					ColorUtils.getColor(R.color.BLACK), 1);
			builder.append(StringUtils.getString(R.string.ERROR_DISTANCE_TAKE_IMAGE_DP_2),
					ColorUtils.getColor(R.color.BLACK), 0);
			this.activity.dismissAllDialogs();
			this.activity.showMessageDialog(builder.build());
		}
	}

	private void addTakenPhoto(String takenPhotoPath) {
		// Needs a remembered record and a non-empty shown page.
		if (selectedRecord != null && deliveryRecords.getRecords().size() > 0) {
			AlbumImage album = new AlbumImage();
			album.fileName = takenPhotoPath;
			album.filePath = takenPhotoPath;
			album.takenTime = DateUtils.formatNow(DateUtils.DEFAULT_DATE_TIME_FORMAT);
			album.createDate = DateUtils.getCurrentDateTime();
			album.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserCode();
			album.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			album.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			selectedRecord.getImages().add(album);
			// Writing the list back by equipment id lets the 619 handler reattach these photos
			// when the page reloads.
			deliveryRecords.setImages(selectedRecord.equipmentId, selectedRecord.getImages());
			// Rows are added in getRecords() order by loadEquipmentRows, so the record's index on
			// the page is its row's index.
			int rowPosition = deliveryRecords.getRecords().indexOf(selectedRecord);
			DeliveryEquipmentRow row = (DeliveryEquipmentRow) equipmentTable.getRows().get(rowPosition);
			// Turns the row from red to white now that it has a photo.
			row.updateRowColor();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!DialogUtils.isAppStateValid()) {
			activity.showCancelTaskMessage();
			// An invalid app state forces the cancel path, so the captured file is deleted below
			// instead of attached.
			resultCode = Activity.RESULT_CANCELED;
		}
		// If captureFile was lost, the expected file is rebuilt from the saved "timeSaveImageList"
		// preference in the taken-photos folder, so a result can still be matched.
		if (activity.captureFile == null) {
			String takenPhotoName = "temp_image_" + GlobalInfo.getInstance().getPreferences().getString("timeSaveImageList", "") + ".jpg";
			activity.captureFile = new File(FileUtils.getTakenPhotosDir(
					activity), takenPhotoName);
			AppLogger2.writeLog("InventoryDeviceView", "RQ_TAKE_PHOTO_INVENTORY_DV, takenPhoto == null: " + takenPhotoName, 0);
		}
		switch (requestCode) {
			case 1000:	//Rang code chup anh
				// Only a successful result with an existing file is processed, and ImageCapture
				// must report success before the photo is attached.
				if (resultCode == Activity.RESULT_OK && activity.captureFile != null
						&& activity.captureFile.exists()) {
					String takenPhotoPath = activity.captureFile.getAbsolutePath();
					ImageCapture ic = new ImageCapture(activity, takenPhotoPath, 600);
					ic.handleResult(data);
					if (ic.isSuccess()) {
						DebugLog.error("TakePhoto", "....result taking photo : OK");
						addTakenPhoto(takenPhotoPath);
					}
				} else {
					// A cancelled or failed capture removes the leftover file.
					if (activity.captureFile != null && activity.captureFile.exists()) {
						activity.captureFile.delete();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}
}
