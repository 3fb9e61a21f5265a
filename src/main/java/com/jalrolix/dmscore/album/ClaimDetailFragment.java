/*
 * Shows one customer's photo albums: a grid of three fixed photo-type albums and a grid of program
 * albums. It searches the program albums by date range and program, and it lets the user start
 * taking a photo for an album. On first creation it sends the album-list request from
 * loadPhotoList. handleResponseData copies the reply into the shared albumData, and both
 * AlbumAdapter instances read albumData's lists directly, so a notify is enough to redraw them.
 * The search button validates the dates and the selected program, then sends searchPhotos, whose
 * reply replaces the program albums. Taking a photo runs from the popup built by
 * showAlbumSelectDialog, through onAction, to takePhoto, which checks visit state and distance
 * before it creates a capture file. uploadPhoto dispatches request 163, and its reply reloads the
 * list.
 */
package com.jalrolix.dmscore.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.AlbumData;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.model.report.SpinnerItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ActionListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.VNMStableGridView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.DisplayProgramPopup;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fragment is its own listener for grid clicks, button clicks, spinner selection, date-field
 * touches, popup actions and date-picker results. Each callback therefore decides what to do by
 * comparing the view it received or by switching on the code it received.
 */
public class ClaimDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener,
		View.OnTouchListener, ActionListener, DatePickerDialog.OnDateSetListener {

	/**
	 * photoAdapter wraps albumData's type list and programAdapter wraps its program-album list.
	 * Each is created only once, in initAlbumAdapters, and is reattached when the view is created
	 * again.
	 */
	private AlbumAdapter photoAdapter = null;
	private AlbumAdapter programAdapter = null;
	private VNMStableGridView photoGridView,programGridView;
	/**
	 * Shared model for both grids, the spinner and the popup. Its loaded flag tells onCreateView
	 * whether to reuse the data or to request it again.
	 */
	AlbumData albumData = new AlbumData();
	private Customer customer;
	private String shopId;
	/**
	 * Action codes carried by menu items and dialog buttons. onItemAction dispatches on them.
	 */
	public static final int ACTION_VIEW_CUSTOMER = 11;
	public static final int ACTION_VIEW_CUSTOMER_DETAIL = 12;
	public static final int ACTION_VIEW_PROGRAM = 13;
	public static final int ACTION_VIEW_PROGRAM_DETAIL = 14;
	public static final int ACTION_VIEW_REVIEW = 15;
	public static final int ACTION_VIEW_INFO = 16;
	/**
	 * Codes that onAction receives from the album popup. They map to takePhoto flags 2 and 1.
	 */
	private static final int ACTION_CAMERA = 1;
	private static final int ACTION_GALLERY = 2;

	protected static final int[] IMAGE_ID_RESOURCES = { R.id.imgAlbumImage };

	Button takePhotoButton;
	Button searchButton;
	TextView customerCodeText;
	TextView customerNameText;
	VNMEditTextClearable fromDateInput;
	VNMEditTextClearable toDateInput;
	Spinner programSpinner;
	LinearLayout searchLayout;
	TextView noDataText;
	/**
	 * Set by onAction code 3 and read by uploadPhoto for the program fields. It is cleared once
	 * the 163 reply arrives.
	 */
	public DisplayProgram selectedProgram = null;
	/**
	 * The flag last passed to takePhoto. It is kept until uploadPhoto sends it as objectType.
	 */
	private int pendingObjectType;
	int albumType;
	/**
	 * Which date field the open picker writes to: 1 for from, 2 for to. onTouch sets it before
	 * showing the picker, and applyDate reads it.
	 */
	private int dateFieldIndex;
	/**
	 * Built lazily by showAlbumSelectDialog. It is set to null when new display programs arrive,
	 * so that the next show builds rows from them.
	 */
	AlertDialog albumDialog;
	/**
	 * Taken from the activity in onAttach. onCreateView reads staffId from it.
	 */
	Bundle savedState;
	/**
	 * fromDate and toDate keep the text as typed, and they are passed on to the program-album
	 * detail. The Sql pair holds the same dates as yyyy-MM-dd, or "" when the field is empty.
	 */
	private String fromDate = "";
	private String toDate = "";
	private String fromDateSql = "";
	private String toDateSql = "";
	private String programCode = "";
	/**
	 * Spinner entries whose index equals the spinner position. null means loadProgramSpinner
	 * rebuilds the list from albumData.
	 */
	private List<SpinnerItem> programList = null;
	private int staffId;
	private long routingId = 0;
	private long cycleId = 0;
	/**
	 * Read from the arguments in onAttach, before onCreateView uses it for shopId and the title.
	 */
	private boolean supervisor;

	/**
	 * Handles the successful responses of the requests sent by this screen.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void handleResponseData(ResponseEvent event) {
		// Every reply first closes any progress or message dialogs that the activity is showing.
		activity.dismissAllDialogs();
		ArrayList<PhotoAlbum> sentData;
		switch (event.getThreadState().requestCode) {
			
		case 148:
			
			// Reply to loadPhotoList. Only visit type, allowed distance and month sequence are
			// taken over wholesale. The type albums are updated in place, so photoAdapter, which
			// holds the same list, sees the change.
			AlbumData loadedData = (AlbumData) event.getData();
			albumData.visitType = loadedData.visitType;
			albumData.allowedDistance = loadedData.allowedDistance;
			albumData.monthSeq = loadedData.monthSeq;
			int typeSize = albumData.getTypeList().size();
			// Copies by index. The reply's type list must have at least as many entries as the
			// three built in initAlbumAdapters, in the same order, or get(i) throws.
			for (int i = 0; i < typeSize; i++) {
				PhotoAlbum item = albumData.getTypeList().get(i);
				PhotoAlbum info = loadedData.getTypeList().get(i);
				item.setImageCount(info.getImageCount());
				item.setImagePath(info.getImagePath());
			}
			// Programs are replaced only when the reply has some; an empty or missing program list
			// leaves the current spinner as it is.
			if(loadedData.getPrograms() != null && loadedData.getPrograms().size() > 0){
				if(albumData.getPrograms() != null)
					albumData.getPrograms().clear();
				albumData.setPrograms(loadedData.getPrograms());
				if(loadedData.getDisplayPrograms() != null && loadedData.getDisplayPrograms().size() > 0){
					if(albumData.getDisplayPrograms() != null)
						albumData.getDisplayPrograms().clear();
					// Dropping the dialog makes showAlbumSelectDialog build a new popup from the
					// display programs set below.
					if (albumDialog != null) {
						albumDialog = null;
					}
					albumData.setDisplayPrograms(loadedData.getDisplayPrograms());
				}
				// Setting programList to null makes loadProgramSpinner rebuild the entries from
				// the new programs, instead of reusing the old ones.
				if(programList!=null) {
					programList.clear();
					programList = null;
				}
				loadProgramSpinner();
			}
			// Program albums are replaced, and the grid and search row shown, only when the reply
			// has at least one. Otherwise the previous contents stay.
			if(loadedData.getProgramAlbums() != null && loadedData.getProgramAlbums().size() >0){
				albumData.getProgramAlbums().clear();
				albumData.getProgramAlbums().addAll(loadedData.getProgramAlbums());
				programGridView.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
			}
			// Both adapters are refreshed even when only one list changed.
			photoAdapter.notifyDataSetChanged();
			programAdapter.notifyDataSetChanged();
			logWaitTimeEvent(ScreenCode.NVBH_LAYDANHSACHHINHANH, event.getThreadState());
			break;
		// Reply to uploadPhoto. It reloads without the combobox flag, tells an open
		// AlbumDetailFragment through broadcast 167, and forgets the chosen program.
		case 163:
			logWaitTimeEvent(ScreenCode.NVBH_CHUPHINHTAIDIEMBAN, event.getThreadState());
			loadPhotoList(false);
			AlbumDetailFragment fragment = (AlbumDetailFragment) findFragment(
					DialogUtils.getTagForClass(AlbumDetailFragment.class));
			if (fragment != null) {
				fragment.onBroadcastReceived(167, null);
			}
			selectedProgram = null;
			break;
		// Reply to searchPhotos. A non-empty list replaces the program albums and focuses the
		// grid. An empty or null reply hides the grid and shows the no-data text instead.
		case 295:
			sentData = (ArrayList<PhotoAlbum>) event.getData();
			if (sentData != null && sentData.size() > 0) {
				albumData.getProgramAlbums().clear();
				albumData.getProgramAlbums().addAll(sentData);
				noDataText.setVisibility(View.GONE);
				programGridView.setVisibility(View.VISIBLE);
				programGridView.requestFocus();
			} else {
				programGridView.setVisibility(View.GONE);
				noDataText.setVisibility(View.VISIBLE);
				noDataText.requestFocus();
			}
			programAdapter.notifyDataSetChanged();
			break;
		// Deletes the activity's capture file if it still exists. It then reloads the list and
		// notifies an open AlbumDetailFragment in the same way as the 163 reply.
		case 166:
			File file = new File(activity.captureFile.getAbsolutePath());
			if (file.exists()) {
				file.delete();
			}
			loadPhotoList(false);
			fragment = (AlbumDetailFragment) findFragment(DialogUtils.getTagForClass(AlbumDetailFragment.class));
			if (fragment != null) {
				fragment.onBroadcastReceived(167, null);
			}
			break;
		// Nothing to do on this path; handleResponse reloads the list for 164 or passes its error
		// on.
		case 164:
			break;
		default:
			super.handleResponseData(event);
			break;
		}
	}

	/**
	 * Requests the album list of the current customer.
	 */
	private void loadPhotoList(boolean checkRequestCombobox){
		// The reply comes back as request code 148. The flag is true on first load, on broadcast
		// 169 and after a successful 164. It is false after the 163 and 166 replies.
		Bundle input = new Bundle();
		input.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
		input.putString("staffId", String.valueOf(staffId));
		input.putString("shopId", shopId);
		input.putBoolean("check_request_combobox", checkRequestCombobox);
		sendRequest(input, 148, ActionNavigator.getInstance());
	}


	/**
	 * Opens the image list of a program album.
	 *
	 * @param position
	 */
	private void openProgramAlbumDetail(int position) {
		// Albums with no images do not open. isTakePhoto is true only when the album's
		// displayProgramId matches a program value in the spinner list; see hasProgram.
		if (albumData.getProgramAlbums().get(position).getImageCount() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
			bundle.putString("shopId", shopId);
			bundle.putString("staffId", String.valueOf(staffId));

			bundle.putString("cusName", albumData.getCustomer().getCustomerName());
			bundle.putString("cusCode", albumData.getCustomer().getCustomerCode());
			bundle.putString("FROM_DATE", fromDate);
			bundle.putString("TO_DATE", toDate);
			bundle.putInt("visitType", albumData.visitType);
			bundle.putSerializable("album_info", albumData.getProgramAlbums().get(position));
			bundle.putInt("type", albumType);
			bundle.putLong("routingId", routingId);
			bundle.putLong("cycleId", cycleId);
			if(hasProgram(albumData.getProgramAlbums().get(position).displayProgramId))
				bundle.putBoolean("isTakePhoto", true);
			else
				bundle.putBoolean("isTakePhoto", false);

			// Uses the same target code as openPhotoDetail, but this bundle also carries the date
			// range, visit type, routing and cycle ids.
			switchFragment(bundle, 152, ActionNavigator.getInstance());
		}
	}

	/**
	 * go to customer detail screen
	 */
	private void openCustomerDetail() {
		// Without a customer nothing opens. This screen goes through SaleActionHandler with code
		// 107, while openCustomerInfoPage goes through ActionNavigator with code 42.
		if (albumData.getCustomer() == null) return;
		Bundle bundle = new Bundle();
		bundle.putSerializable("customerDTO", albumData.getCustomer());
		bundle.putBoolean("supervisor", supervisor);
		switchFragment(bundle,
				107,
				SaleActionHandler.getInstance());
	}

	/**
	 * screen thong tin khach hang
	 *
	 */
	private void openCustomerInfoPage(){
		if(albumData.getCustomer() == null)
			return;
		Bundle bundle = new Bundle();
		bundle.putSerializable("customerDTO", albumData.getCustomer());
		bundle.putBoolean("supervisor", supervisor);
		switchFragment(bundle, 42, ActionNavigator.getInstance());

	}

	/**
	 * Opens the screen bound to the customer info menu item.
	 */
	public void openRelatedAlbum() {
		ThreadState threadState = new ThreadState();
		threadState.listener = this;
		Bundle b = new Bundle();
		// Only the customer id, as a string, and the supervisor flag are passed on to screen 38.
		b.putString("cusID", String.valueOf(albumData.getCustomer().customerId));
		b.putBoolean("supervisor", supervisor);
		switchFragment(b,
				38,
				ActionNavigator.getInstance());

	}

	/**
	 * Opens the screen bound to the review menu item.
	 */
	public void openTakePhotoScreen() {
		// Screen 157 is opened with an empty bundle, so it receives no customer context from here.
		Bundle b = new Bundle();
		switchFragment(b,
				157,
				ScreenNavigator.getInstance());
	}

	/**
	 * build menu for this screen
	 */
	private void buildMenuItems() {
		// Only user types 1, 10, 2, 3 and 7 get menu items. For any other type the array stays
		// empty and onMenuItemsAdded is not called.
		MenuItem menuItem[] = new MenuItem[3];
		AccessCodes.ScreenCode menuRequest;
		if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==1 ||
				GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==10) {
			// neu la NVBH
			//Vi tri khach hang
			menuItem[0] = new MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map,
					ACTION_VIEW_CUSTOMER_DETAIL, AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH_VITRI);

			AccessCodes.ScreenCode thirdRequest = AccessCodes.ScreenCode.NVBH_DSHINHANH_HINHANHKH;
			//Hinh anh
			menuItem[1] = new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
					ACTION_VIEW_PROGRAM, thirdRequest);

			//thong tin KH
			menuItem[2] = new MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
					ACTION_VIEW_PROGRAM_DETAIL, AccessCodes.ScreenCode.NVBH_BANHANG_THONGTINKH);
			// The picture item's screen code is passed first, together with all three items.
			onMenuItemsAdded(thirdRequest, menuItem);
		} else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==2
				|| GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==3
				|| GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==7) {
			
			menuRequest = AccessCodes.ScreenCode.GSNPP_VITRI;
			//Vi tri khach hang
			menuItem[0] = new MenuItem(R.string.TEXT_POSITION, R.drawable.icon_map,
					ACTION_VIEW_CUSTOMER_DETAIL, menuRequest);

			AccessCodes.ScreenCode thirdRequest = AccessCodes.ScreenCode.GSNPP_HINHANH;
			//Hinh anh
			menuItem[1] = new MenuItem(R.string.TEXT_PICTURE, R.drawable.menu_picture_icon,
					ACTION_VIEW_PROGRAM, thirdRequest);
			//Danh gia
			if (!supervisor)
				menuItem[2] = new MenuItem(R.string.TEXT_LABLE_REVIEWS, R.drawable.icon_note,
						ACTION_VIEW_REVIEW, AccessCodes.ScreenCode.GSNPP_DANHGIA);
			else
				menuItem[2] = new MenuItem(R.string.TEXT_LABLE_REVIEWS, R.drawable.icon_note,
						ACTION_VIEW_REVIEW, AccessCodes.ScreenCode.GSNPP_DANHGIA);

			//thong tin KH
			menuItem[2] = new MenuItem(R.string.TEXT_INFO, R.drawable.icon_detail,
					ACTION_VIEW_PROGRAM_DETAIL, AccessCodes.ScreenCode.GSNPP_THONGTINKH);
			onMenuItemsAdded(thirdRequest, menuItem);
		}
	}

	/**
	 * Builds the three type albums with album types 0, 1 and 2, in that order, which is the order
	 * handleResponseData relies on when it copies by index. onCreateView clears the type list
	 * before calling this, so the entries are not added twice.
	 */
	private void initAlbumAdapters() {
		// add list all image type
		String[] idStrings = { "0", "1", "2" };
		// names
		String[] stringsName = { StringUtils.getString(R.string.TEXT_PHOTO_CLOSE_DOOR),
				StringUtils.getString(R.string.TEXT_PHOTO_DISPLAY),
				StringUtils.getString(R.string.TEXT_PHOTO_SALE_POSITION) };
		for (int i = 0; i < 3; i++) {
			PhotoAlbum albumInfo = new PhotoAlbum();
			String idPhoto = idStrings[i];
			String imageName = stringsName[i];
			albumInfo.setAlbumType(Integer.parseInt(idPhoto));
			albumInfo.setAlbumName(imageName);
			albumData.getTypeList().add(albumInfo);
		}

		// The adapters share albumData's list objects rather than copies. Later clear and addAll
		// calls on those lists show after notifyDataSetChanged.
		if (photoAdapter == null) {
			photoAdapter = new AlbumAdapter(activity, albumData.getTypeList());
		}
		photoGridView.setAdapter(photoAdapter);

		if (programAdapter == null) {
			programAdapter = new AlbumAdapter(activity, albumData.getProgramAlbums());
		}
		programGridView.setAdapter(programAdapter);
	}

	/**
	 * init view
	 *
	 * @param v
	 */
	private void initViews(ViewGroup v) {
		// Grid image
		photoGridView = (VNMStableGridView) ViewAccessController.getInstance().setupHiddenView(v, R.id.gvImageUserAlbumView,
				ActionCode.NVBH_BANHANG_HINHANH_CHITIETHINHANH);
		// The photo grid comes from the access controller's hidden-view setup, and its clicks are
		// bound through the controller as well.
		ViewAccessController.getInstance().bindGridItemClick(photoGridView, this);
		photoGridView.setExpanded(true);

		// The program grid is looked up directly and always gets the click listener. It stays
		// hidden until a reply has program albums.
		programGridView = (VNMStableGridView) v.findViewById(R.id.gvImageProgrameAlbumView);
		programGridView.setOnItemClickListener(this);
		programGridView.setExpanded(true);

		searchButton = (Button) v.findViewById(R.id.btSearch);
		searchButton.setOnClickListener(this);

		customerCodeText = (TextView) v.findViewById(R.id.tvKH);
		customerNameText = (TextView) v.findViewById(R.id.tvHoTenKH);
		// The branch picks the access codes for the user type. The lines after this block use the
		// date inputs and the spinner without null checks, so one of these branches is expected to
		// run.
		if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 1
				|| GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 10) {
			//NVBH
			takePhotoButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btTakePhoto, ActionCode.NVBH_BANHANG_HINHANH_CHUPHINH);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoFromDate, ActionCode.NVBH_BANHANG_HINHANH_TUNGAY);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoToDate, ActionCode.NVBH_BANHANG_HINHANH_DENNGAY);
			fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etFromDate, 
					ActionCode.NVBH_BANHANG_HINHANH_TUNGAY, 0);
			toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etToDate, 
					ActionCode.NVBH_BANHANG_HINHANH_DENNGAY, 0);
			ViewAccessController.getInstance().setupView(v, R.id.tvPhotoPrograme, ActionCode.NVBH_BANHANG_HINHANH_TIMKIEM_CHUONGTRINH);
			programSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerPhotoPrograme, ActionCode.NVBH_BANHANG_HINHANH_TIMKIEM_CHUONGTRINH);
			searchLayout = (LinearLayout) ViewAccessController.getInstance().setupView(v, R.id.rlSearch, ActionCode.NVBH_BANHANG_HINHANH_TIMKIEM);
			
		}else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==2) {

			takePhotoButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btTakePhoto, ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_CHUPHINH);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoFromDate, ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_TUNGAY);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoToDate, ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_DENNGAY);
			fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etFromDate,
					ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_TUNGAY, 0);
			toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etToDate,
					ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_DENNGAY, 0);
			ViewAccessController.getInstance().setupView(v, R.id.tvPhotoPrograme, ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_TIMKIEMCHUONGTRINH);
			programSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerPhotoPrograme,
					ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_TIMKIEMCHUONGTRINH);
			searchLayout = (LinearLayout) ViewAccessController.getInstance().setupView(v, R.id.rlSearch, ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_TIMKIEM);

		} else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 3 || GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 7) {
            //TBHV
			takePhotoButton = (Button) ViewAccessController.getInstance().setupView(v, R.id.btTakePhoto, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_ALBUM_CHUPHINH);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoFromDate, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_TUNGAY);
			ViewAccessController.getInstance().setupView(v, R.id.tvTakePhotoToDate, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_DENNGAY);
			fromDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etFromDate,
					ActionCode.TBHV_HINHANH_DANHSACHHINHANH_TUNGAY, 0);
			toDateInput = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(v, R.id.etToDate,
					ActionCode.TBHV_HINHANH_DANHSACHHINHANH_DENNGAY, 0);
			ViewAccessController.getInstance().setupView(v, R.id.tvPhotoPrograme, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_TIMKIEM_CHUONGTRINH);
			programSpinner = (Spinner) ViewAccessController.getInstance().setupView(v, R.id.spinnerPhotoPrograme,
					ActionCode.TBHV_HINHANH_DANHSACHHINHANH_TIMKIEM_CHUONGTRINH);
			searchLayout = (LinearLayout) ViewAccessController.getInstance().setupView(v, R.id.rlSearch, ActionCode.TBHV_HINHANH_DANHSACHHINHANH_TIMKIEM);
		}

		ViewAccessController.getInstance().bindClickListener(takePhotoButton, this);
		ViewAccessController.getInstance().bindTouchListener(fromDateInput, this);
		ViewAccessController.getInstance().bindTouchListener(toDateInput, this);
		ViewAccessController.getInstance().bindSpinnerSelection(programSpinner, this);
		// The default range runs from the date returned by getDateOffset(-2) to the start of
		// today, both in the app's date pattern. The search reads these texts when the button is
		// pressed.
		fromDateInput.setText(DateUtils.formatDate(DateUtils.getDateOffset(-2), DateUtils.getDateFormat().toPattern()));
		toDateInput.setText(DateUtils.formatDate(DateUtils.getStartOfDay(new Date()),
				DateUtils.getDateFormat().toPattern()));
		// Dates are picked through onTouch, which opens the date picker.
		toDateInput.setTouchEnabled(false);
		fromDateInput.setTouchEnabled(false);
		
		// Stays hidden until a search returns nothing.
		noDataText = (TextView) v.findViewById(R.id.tvNoDataResult);
		noDataText.setVisibility(View.GONE);
	}

	/**
	 * The arguments must carry customerDTO, because onCreateView dereferences the customer without
	 * a check. They may also carry shopId, type, routingId, cycleId and supervisor.
	 */
	public static ClaimDetailFragment newInstance(Bundle data) {
		ClaimDetailFragment f = new ClaimDetailFragment();
		f.setArguments(data);
		return f;
	}

	/**
	 * Broadcast event of FragmentActivity -> Fragment
	 */
	@Override
	protected void onBroadcastReceived(int msgType, Bundle data) {
		// Broadcast 169 reloads, with the combobox flag, only while the fragment is visible.
		switch (msgType) {
			case 169:
				if (isVisible()) {
					loadPhotoList(true);
				}
				break;
			default:
				super.onBroadcastReceived(msgType, data);
				break;
		}
	}

	/**
	 * Handles the menu actions of this screen.
	 */
	@Override
	public void onItemAction(int action, View vXMObject, Object data) {
		// The keyboard is hidden before each navigation. ACTION_VIEW_PROGRAM, the picture item,
		// falls to the default case and does nothing here.
		switch (action) {
		case ACTION_VIEW_CUSTOMER:
			DialogUtils.hideKeyboard(this.getActivity());
			openCustomerInfoPage();
			break;

		case ACTION_VIEW_CUSTOMER_DETAIL:
			DialogUtils.hideKeyboard(this.getActivity());
			openCustomerDetail();
			break;
		case ACTION_VIEW_PROGRAM_DETAIL:
			DialogUtils.hideKeyboard(this.getActivity());
			openRelatedAlbum();
			break;
		case ACTION_VIEW_REVIEW:
			DialogUtils.hideKeyboard(this.getActivity());
			openTakePhotoScreen();
			break;
		case ACTION_VIEW_INFO:
			if (albumDialog != null)
				if (albumDialog.isShowing())
					albumDialog.dismiss();

			break;
		default:
			break;
		}
	}

	@Override
	public void handleResponse(ResponseEvent event) {
		// For 164, status 200 reloads the album list with the combobox flag. Any other status goes
		// to the base class's error handling.
		activity.dismissAllDialogs();
		switch (event.getThreadState().requestCode) {
		case 164:
			boolean success = false;
			if (event.getStatusCode() == 200) {
				success = true;
			} else {
				success = false;
			}
			if (!success) {
				super.handleResponse(event);
			} else {
				// load album list again
				loadPhotoList(true);

			}
			break;
		default:
			super.handleResponse(event);
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugLog.info("DevAB", "fragment onActivityCreated");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Read here so that onCreateView can take staffId from the saved bundle. supervisor is
		// read here for the same reason.
		savedState = this.activity.getSavedBundle();
		Bundle bundle = getArguments();
		if (bundle != null) {
			supervisor = bundle.getBoolean("supervisor", false);
		}
		DebugLog.info("DevAB", "fragment onAttach");
	}

	@Override
	public void onClick(View v) {
		DebugLog.info("DevAB", "start camera");
		// The take-photo button opens the album-select popup. Its choice comes back through
		// onAction.
		if (v == takePhotoButton) {
			showAlbumSelectDialog();
		} else if (v == searchButton) {
			DialogUtils.closeKeyboard(activity);
			Pattern dateRegexPattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
			// Each date is handled the same way. An empty field clears both values. A non-empty
			// one must match the pattern and parse, or an error dialog is shown and no request is
			// sent. The text from applyDate ends with a space, which trim removes before matching.
			if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
				Matcher fromDateMatcher;
				String fromDateStr = fromDateInput.getText().toString().trim();
				fromDate = fromDateInput.getText().toString();
				fromDateMatcher = dateRegexPattern.matcher(fromDateStr);
				if (fromDateMatcher.matches()) {
					try {
						Date parsedFromDate = StringUtils.parseDate(fromDateStr, "");
						// The date is reformatted as yyyy-MM-dd, so compareDates and the request
						// get one fixed format whatever the input pattern.
						fromDateSql = StringUtils.formatDate(parsedFromDate, "yyyy-MM-dd");
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
				} else {
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				fromDate = "";
				fromDateSql = "";
			}
			if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
				Matcher toDateMatcher;
				String toDateStr = toDateInput.getText().toString().trim();
				toDate = toDateInput.getText().toString();
				toDateMatcher = dateRegexPattern.matcher(toDateStr);
				if (toDateMatcher.matches()) {
					try {
						Date parsedToDate = StringUtils.parseDate(toDateStr, "");
						toDateSql = StringUtils.formatDate(parsedToDate, "yyyy-MM-dd");
					} catch (Exception e) {
						DebugLog.errorStackTrace("", e);
						activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
				} else {
					activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}
			} else {
				toDate = "";
				toDateSql = "";
			}
			// The spinner position indexes programList directly. When programs exist, position 0
			// is the All entry with value "", which searches every program. A negative position
			// counts as 0. When programList is null or empty, programCode keeps the value from the
			// last search.
			if(albumData.getPrograms() == null)
				programCode = "";
			else{
				int position = programSpinner.getSelectedItemPosition();
				if (position < 0) position = 0;
				if (programList != null && programList.size() > 0){
					programCode = programList.get(position).value;
					
				}
			}
			// The order check runs only when both dates are set. compareDates returning 1 shows
			// the invalid-range dialog, and no search is sent.
			if (!StringUtils.isEmpty(fromDateSql)
					&& !StringUtils.isEmpty(toDateSql)
					&& DateUtils.compareDates(fromDateSql, toDateSql) == 1) {
				DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID_2), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE),
					0, null, false);
			}else
				searchPhotos(programCode, fromDateSql, toDateSql);
		} else
			super.onClick(v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		DebugLog.info("DevAB", "fragment onCreateView");
		// The inflated layout is handed to super.onCreateView, and the view that call returns is
		// what this method returns.
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_album_user_view, container, false);
		View view = super.onCreateView(inflater, v, savedInstanceState);
		Bundle args = getArguments();
		customer = (Customer) args.getSerializable("customerDTO");
		routingId = args.getLong("routingId");
		cycleId = args.getLong("cycleId");

		// A supervisor uses the customer's own shop and others use the argument. An empty result
		// falls back to the profile's shop.
		if(supervisor)
			shopId = customer.getShopId();
		else
			shopId = args.getString("shopId");
		if(StringUtils.isEmpty(shopId))
			shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();
		// staffId comes from the saved bundle when there is one. If that bundle has no staffId,
		// the profile id is used.
		if(savedState != null){
			// A saved staffId must be numeric, or Integer.valueOf throws here.
			if(savedState.containsKey("staffId") && !StringUtils.isEmpty(savedState.getString("staffId")))
				staffId = Integer.valueOf(savedState.getString("staffId"));
			else
				staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		}
		else
			staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
		SpannableTextBuilder titleString = new SpannableTextBuilder();
		// albumType defaults to 0. For user types 1 and 10, value 4 picks the other title. It is
		// also forwarded to both detail screens.
		albumType = args.getInt("type", 0);
		if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==1 ||
				GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==10) {
			// Each user type loads its screen config before initViews sets up the views against
			// it.
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DSHINHANH_HINHANHKH);
			if (albumType == 4) {
				titleString.append(StringUtils.getString(R.string.TITLE_VIEW_ALBUM_LIST_USER_FROM_ALBUM));
			} else {
				titleString.append(StringUtils.getString(R.string.TITLE_VIEW_ALBUM_LIST_USER_FROM_USER));
			}
		}else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType()==2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSHINHANH_HINHANHKH);
			titleString.append(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_ALBUM_LIST_USER));
		} else if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 3 || GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 7) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DSHINHANH_HINHANHKH);
			titleString.append(StringUtils.getString(R.string.TITLE_VIEW_GSNPP_ALBUM_LIST_USER));
		}
		initViews(v);
		// For a supervisor the title built above is discarded and replaced, but the customer name
		// is still appended below.
		if(supervisor){
			titleString = new SpannableTextBuilder();
			titleString.append(StringUtils.getString(R.string.TEXT_IMAGE_LIST_OF));
		}
		titleString.append(" " + customer.getCustomerName(), ColorUtils.getColor(R.color.WHITE), 1);


		hideHeader();
		activity.showTitle(titleString);

		customerCodeText.setText(customer.getCustomerCode());
		customerNameText.setText(customer.getCustomerName());
		// albumData is a field, so loaded survives a new view. On a new view the kept adapters are
		// reattached and the spinner rebuilt without a request. On first creation the lists are
		// reset, the adapters are built, and the album list is requested.
		if(albumData.loaded){
			photoGridView.setAdapter(photoAdapter);
			photoAdapter.notifyDataSetChanged();
			programGridView.setAdapter(programAdapter);
			programAdapter.notifyDataSetChanged();
			loadProgramSpinner();
		}else{
			programGridView.setVisibility(View.GONE);
			albumData.setCustomer(customer);
			albumData.getTypeList().clear();
			albumData.getProgramAlbums().clear();
			albumData.loaded = true;
			initAlbumAdapters();
			loadPhotoList(true);
		}
		return view;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
		// DatePicker months are zero-based; applyDate adds one.
		applyDate(dayOfMonth, monthOfYear, year);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View convertView,
							int position, long id) {
		// Clicks past the end of a list are ignored, so the detail methods can index without a
		// check.
		if (parent == photoGridView){
			if (position >= albumData.getTypeList().size()) return;
			openPhotoDetail(position);
		} else if (parent == programGridView) {
			if (position >= albumData.getProgramAlbums().size()) return;
			openProgramAlbumDetail(position);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu is rebuilt on every resume, because buildMenuItems reads the current user type
		// and supervisor flag.
		setMenuBar(this);
		buildMenuItems();
		DebugLog.info("DevAB", "fragment onResume");
	}

	/**
	 * Holds the views of one album cell.
	 */
	public static class ViewHolder {
		public ImageView photoImage;
		public ImageView backgroundImage;
		public TextView nameText, countText;
	}

	/**
	 * Shows albums with their cover image and image count.
	 */
	public class AlbumAdapter extends BaseAdapter {
		private ArrayList<PhotoAlbum> items = new ArrayList<>();

		public AlbumAdapter(Context context,
				ArrayList<PhotoAlbum> records) {
			// Keeps the caller's list itself, replacing the empty default, so changes made through
			// albumData show after a notify.
			this.items = records;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid rather than throwing.
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.layout_album_user, parent, false);
				holder = new ViewHolder();
				holder.photoImage = (ImageView) convertView.findViewById(R.id.imgAlbumImage);
				holder.backgroundImage = (ImageView) convertView.findViewById(R.id.imgAlbumBackground);
				holder.nameText = (TextView) convertView.findViewById(R.id.tvAlbumName);
				holder.countText = (TextView) convertView.findViewById(R.id.tvNumImage);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Recycled cells are reset to the default images first, so a cell without a path does
			// not keep another album's cover.
			holder.photoImage.setImageResource(R.drawable.album_default);
			holder.backgroundImage.setImageResource(R.drawable.album_background);
			// local images are used as they are, server paths get the server prefix
			if (!StringUtils.isEmpty(items.get(position).getImagePath())) {
				if (items.get(position).getImagePath().contains(
						FileUtils.EXTERNAL_STORAGE_ROOT)){
					// The tag holds the same string that is loaded below.
					holder.photoImage.setTag(items.get(position).getImagePath());
				}
				else
					holder.photoImage.setTag("http://photo-server.example:8080/album" + items.get(position).getImagePath());
			}

			if (!StringUtils.isEmpty(items.get(position).getImagePath())) {
				if (items.get(position).getImagePath()
						.contains(FileUtils.EXTERNAL_STORAGE_ROOT)) {
					ColorUtils.loadImage(items.get(position).getImagePath(),
							holder.photoImage);
				} else {
					ColorUtils.loadImage(
							"http://photo-server.example:8080/album"
									+ items.get(position).getImagePath(),
							holder.photoImage);
				}
			}

			// The count is shown as "<imageCount> <photo text>", for example 3 becomes "3 "
			// followed by the string resource.
			holder.nameText.setText(items.get(position).getName());
			holder.countText.setText(items.get(position).getImageCount() + " "
					+ StringUtils.getString(R.string.TEXT_PHOTO_1));

			return convertView;
		}
	}

	private void showAlbumSelectDialog() {
		// The dialog is built once and reused while albumDialog is not null. Its rows come from
		// the display programs at build time. The popup reports choices to onAction, and touches
		// outside do not close it.
		if (albumDialog == null) {
			Builder builder = new Builder(activity, R.style.DarkAlertDialog);
			DisplayProgramPopup view = new DisplayProgramPopup(activity, this);
			ArrayList<DisplayProgram> dList = this.albumData
					.getDisplayPrograms();
			view.setTitle(StringUtils.getString(R.string.TEXT_SELECT_ALBUM_TAKE_PHOTO));

			view.setRows(dList);
			builder.setView(view.popupView);
			albumDialog = builder.create();

			// not close popup when touch outside
			albumDialog.setCanceledOnTouchOutside(false);
			Window window = albumDialog.getWindow();
			// A fully transparent background with a wrap-content, centered window leaves only the
			// popup view visible.
			window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
					255, 255)));
			window.setLayout(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);

		}
		albumDialog.show();
	}

	/**
	 * Show image list by image type
	 */
	private void openPhotoDetail(int position) {
		// Albums with no images do not open. Unlike openProgramAlbumDetail, no date range, visit
		// type or routing data is sent.
		if (albumData.getTypeList().get(position).getImageCount() > 0) {
			Bundle bundle = new Bundle();
			bundle.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
			bundle.putString("staffId", String.valueOf(staffId));
			bundle.putString("shopId", shopId);

			bundle.putString("cusName", albumData.getCustomer().getCustomerName());
			bundle.putString("cusCode", albumData.getCustomer().getCustomerCode());
			bundle.putSerializable("album_info", albumData.getTypeList().get(position));
			bundle.putInt("type", albumType);

			switchFragment(bundle, 152, ActionNavigator.getInstance());
		}
	}

	private void loadProgramSpinner() {
		// The list is built only when it is null. The All entry, with value "", comes first and
		// only when there are programs; each program item follows.
		if(programList==null){
			int size = 0;
			programList = new ArrayList<>();
			SpinnerItem item = new SpinnerItem();
			item.name = StringUtils.getString(R.string.TEXT_ALL);
			item.label = StringUtils.getString(R.string.TEXT_ALL);
			item.value = "";

			if(albumData.getPrograms() != null && albumData.getPrograms().size() > 0)
				programList.add(item);

			if(albumData.getPrograms() != null){
				size = albumData.getPrograms().size();
				for (int i = 0; i < size; i++) {
					SpinnerItem entity = albumData.getPrograms().get(i);
					programList.add(entity);
				}
			}
		}
		// Labels: index 0 shows the name alone, the others show "value - name". For example,
		// programs {value "12", name "A"} give labels "All" and "12 - A". The selection is reset
		// to the first entry.
		int size = programList.size();
		String[] lables = new String[size];
		for (int i = 0; i < size; i++) {
			SpinnerItem entity = programList.get(i);
			if (i == 0)
				lables[i] = entity.name;
			else
				lables[i] = entity.value + " - " + entity.name;

		}
		StringSpinnerAdapter adapter = new StringSpinnerAdapter(
				activity, R.layout.simple_spinner_item, lables);
		programSpinner.setAdapter(adapter);
		programSpinner.setSelection(0);
	}

	/**
	 * Day and month are padded to two digits, and month is shifted from zero-based. For example,
	 * day 5 and month 2 give "05/03/<year> " with a trailing space. A date that isValidDate
	 * rejects leaves the field unchanged and shows a dialog. A dateFieldIndex other than 1 or 2
	 * does nothing.
	 */
	public void applyDate(int day, int month, int year) {
		String strDay = String.valueOf(day);
		String strMonth = String.valueOf(month + 1);
		String strYear = String.valueOf(year);
		if (day < 10)
			strDay = "0" + strDay;
		if (month + 1 < 10)
			strMonth = "0" + strMonth;
		if (dateFieldIndex == 1) {
			if (DateUtils.isValidDate(strDay, strMonth, year, -2)) {
				fromDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
				fromDateInput.setText(new StringBuilder().append(strDay)
						.append("/").append(strMonth).append("/")
						.append(strYear).append(" "));
			} else {
				DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
					StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
			}
		}
		if (dateFieldIndex == 2) {
			if (DateUtils.isValidDate(strDay, strMonth, year, -2)) {
				toDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
				toDateInput.setText(new StringBuilder().append(strDay)
						.append("/").append(strMonth).append("/")
						.append(strYear).append(" "));
			} else {
				DialogUtils.showDialog(this, activity, StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
						StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null, false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugLog.info("DevAB", "fragment onSaveInstanceState");

	}

	@Override
	public void onStart() {
		super.onStart();
		DebugLog.info("DevAB", "fragment onStart");
	}

	@Override
	public void onAction(int actionCode, Object bundle) {
		// Code 3 carries the chosen DisplayProgram and calls takePhoto(4) for every user type. The
		// popup is dismissed after any code, even an unknown one.
		switch (actionCode) {
		case ACTION_CAMERA:
			takePhoto(2);
			break;
		case ACTION_GALLERY:
			takePhoto(1);
			break;
		case 3:
			selectedProgram = (DisplayProgram) bundle;
			if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 1) {
				takePhoto(4);
			}else
				takePhoto(4);
			break;
		}
		if (albumDialog != null)
			if (albumDialog.isShowing()) {
				albumDialog.dismiss();
			}
	}
	
	public void takePhoto(int flag) {
		// The visit check applies only to user type 1 with flag 4: visitType must then be 1 or -1.
		// Other flags and user types skip it.
		if (albumData.visitType != 1 &&
				albumData.visitType != -1 &&
				GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 1 &&
				flag == 4) {
			activity.showMessageDialog(StringUtils.getString(R.string.TEXT_NOTIFY_PLEASE_VISIT_BEFORE_TAKE_PHOTO));
			return;
		}
		GeoPoint latlngCustomer = new GeoPoint(customer.lat, customer.lng);
		GeoPoint latlngStaff = new GeoPoint(
				GlobalInfo.getInstance().getProfile().getLocation()
						.getLatitude(),
				GlobalInfo.getInstance().getProfile().getLocation()
						.getLongitude());
		// a photo is only taken with known positions close enough to the customer
		if (latlngStaff.latitude > 0 && latlngStaff.longitude > 0
				&& latlngCustomer.latitude > 0
				&& latlngCustomer.longitude > 0
				&& DialogUtils.distanceBetween(latlngStaff, latlngCustomer) <= albumData.allowedDistance) {
			// Both pendingObjectType and the capture file set on the activity are read later by
			// uploadPhoto. A latitude or longitude of 0 or below on either side counts as unknown
			// and gives the too-far message, even when the staff member is at the shop.
			pendingObjectType = flag;
			activity.captureFile = DialogUtils.createCaptureFile(activity, 996);
		} else {
			String strMsg = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) +
							" " + customer.customerName + " - " + customer.customerCode + " " +
							StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);

			// The close button of this dialog carries ACTION_VIEW_INFO, which onItemAction uses to
			// dismiss the album dialog.
			DialogUtils.showDialog(this, activity, strMsg,
				StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_VIEW_INFO, null, false);
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * The reply arrives as request code 295. The dates are yyyy-MM-dd or "", and code "" means all
	 * programs.
	 */
	private void searchPhotos(String code,String startDate,String endDate){
		Bundle input = new Bundle();
		input.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
		input.putString("shopId", shopId);
		input.putString("staffId", String.valueOf(staffId));
		input.putString("programCode", code);
		input.putString("FROM_DATE", startDate);
		input.putString("TO_DATE", endDate);
		sendRequest(input, 295, ActionNavigator.getInstance());
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker opens only when the field does not consume the touch itself. dateFieldIndex
		// is set first, so applyDate writes to the touched field. The method always returns true,
		// consuming every touch.
		if (v == fromDateInput && !fromDateInput.onTouchEvent(event)) {
			dateFieldIndex = 1;
			activity.showDatePicker(fromDateInput.getText().toString(), true,
					this);
		}
		if (v == toDateInput && !toDateInput.onTouchEvent(event)) {
			dateFieldIndex = 2;
			activity.showDatePicker(toDateInput.getText().toString(), true,
					this);
		}
		return true;
	}

	/**
	 * Sends the captured photo as request 163 through SaleActionHandler. params holds alternating
	 * keys and values, and PhotoUploadRequest holds the same values as fields.
	 * activity.captureFile must be set, as takePhoto does, because url, thumbUrl and fileSize read
	 * it without a check.
	 */
	public void uploadPhoto(){
		try {
			activity.showProgress(StringUtils.getString(R.string.loading));
			Vector<String> params = new Vector<>();
			params.add("staffId");
			// Uses the profile's staff id, not the staffId field, which may have come from the
			// saved bundle.
			params.add(Integer.toString(GlobalInfo.getInstance().getProfile()
					.getStaffInfo().getStaffId()));
			params.add("routingId");
			params.add("" + routingId);
			params.add("shopId");
			if (!StringUtils.isEmpty(shopId)) {
				params.add(shopId);
			} else {
				params.add("");
			}
			if (activity.captureFile != null) {
				params.add("fileName");
				params.add(activity.captureFile.getName());
				params.add("taken_photo");
				params.add(activity.captureFile.getAbsolutePath());
			}
			
			PhotoUploadRequest previewPictureRequest = new PhotoUploadRequest();
			// A non-numeric customer id or shop id lands in the catch below: only a warning is
			// logged and nothing is dispatched.
			previewPictureRequest.customerId= Long.parseLong(albumData.getCustomer().getCustomerIdAsString());
			previewPictureRequest.objectType = pendingObjectType;
			previewPictureRequest.mediaType = 0;
			previewPictureRequest.url = activity.captureFile.getAbsolutePath();
			previewPictureRequest.thumbUrl = activity.captureFile.getAbsolutePath();
			previewPictureRequest.createDate = DateUtils.getCurrentDate();
			previewPictureRequest.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
			previewPictureRequest.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
			previewPictureRequest.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
			previewPictureRequest.routingId = routingId;
			previewPictureRequest.status = 1;
			
			if (!StringUtils.isEmpty(shopId)) {
				previewPictureRequest.divisionCode = Integer.valueOf(shopId);
			}
			previewPictureRequest.fileSize = activity.captureFile.length();
			previewPictureRequest.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();
			
			params.add("objectId");
			params.add(albumData.getCustomer().getCustomerIdAsString());
			params.add("objectType");
			params.add(String.valueOf(previewPictureRequest.objectType));
			params.add("mediaType");
			params.add(String.valueOf(previewPictureRequest.mediaType));
			params.add("url");
			params.add(String.valueOf(previewPictureRequest.url));
			params.add("thumbUrl");
			params.add(String.valueOf(previewPictureRequest.thumbUrl));
			params.add("createDate");
			params.add(String.valueOf(previewPictureRequest.createDate));
			params.add("createUser");
			params.add(String.valueOf(previewPictureRequest.createUser));
			params.add("lat");
			params.add(String.valueOf(previewPictureRequest.lat));
			params.add("lng");
			params.add(String.valueOf(previewPictureRequest.lng));
			params.add("fileSize");
			params.add(String.valueOf(previewPictureRequest.fileSize));
			// Program fields are sent only when a program was chosen and the flag was 4. monthSeq
			// is added only for user type 1.
			if (selectedProgram != null) {
				if (pendingObjectType == 4) {
					previewPictureRequest.displayProgramId = selectedProgram.id;
					params.add("displayProgramId");
					params.add("" + selectedProgram.id);
					if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 1) {
						previewPictureRequest.monthSeq = albumData.monthSeq;
						params.add("monthSeq");
						params.add(String.valueOf(previewPictureRequest.monthSeq));
					}
					
					//take photo offline supervisor on customer
					if (GlobalInfo.getInstance().getProfile().getStaffInfo().getUserType() == 2) {
						// For user type 2, when the profile's current customer is this one, the
						// program id is recorded once as a string and the profile is saved. The
						// close button is hidden as well.
						CustomerListItem cus = GlobalInfo.getInstance().getProfile().getCustomerListItem();
						if (cus != null && cus.customer != null && cus.customer.customerId == previewPictureRequest.customerId){
							activity.hideCloseButton();
							if (cus.displayProgramIds == null) {
								cus.displayProgramIds = new ArrayList<>();
							}
							String displayProgramId = "" + previewPictureRequest.displayProgramId;
							if (!cus.displayProgramIds.contains(displayProgramId)) {
								cus.displayProgramIds.add(displayProgramId);
							}
							GlobalInfo.getInstance().getProfile().save();
						}
					}

				}
			}
			params.add("cusCode");
			params.add(albumData.getCustomer().customerCode);
			params.add("status");
			params.add("1");
			
			// The listener is this fragment, so the reply reaches handleResponseData as case 163.
			ThreadState state = new ThreadState();
			state.requestCode = 163;
			state.data = params;
			state.payload = previewPictureRequest;
			state.listener = this;
			SaleActionHandler.getInstance().dispatch(state);
			
		} catch (NumberFormatException ex) {
			DebugLog.warn("", CrashHandler.getStackTraceText(ex));
		}
	}

	/**
	 * Compares the id's decimal text with each entry's value; for example, 12 matches an entry
	 * whose value is "12". An id of 0 or below, or a null or empty list, gives false. The All
	 * entry's "" never matches.
	 */
	public boolean hasProgram(long programId) {
		boolean result = false;
		if (programList != null && programList.size() > 0 && programId >0) {
			for (int i = 0; i < programList.size(); i++) {
				if (String.valueOf(programId).equals(programList.get(i).value)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	public void clearProgramSelection() {

	}
}
