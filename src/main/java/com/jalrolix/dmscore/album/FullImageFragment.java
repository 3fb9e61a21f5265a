/*
 * Shows an album's images full screen in a swipeable zoom pager, with a thumbnail strip below, and
 * keeps the pager, the strip and the title in step with one current index. onAttach reads the
 * album and the starting index from the fragment arguments and builds imagePaths from each image's
 * url. onCreateView then wires the pager and the gallery to that same list and shows the starting
 * image. Page swipes and thumbnail clicks both go through showImageAt; the ignoreNextSelect flag
 * stops a thumbnail click from being echoed back to the gallery when the pager reports its page
 * change. A single tap toggles the thumbnail strip, the map menu item shows where the current
 * image was taken, and broadcast 159 swaps in a new album.
 */
package com.jalrolix.dmscore.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.customer.create.EventMapDialog;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.image.zoom.ImageViewTouch;
import com.jalrolix.image.zoom.ZoomViewPaper;
import com.jalrolix.kirin.R;
import com.jalrolix.vtmsdk.maps.MapFragment;

import java.io.File;
import java.util.ArrayList;

import app.gallery.ThumbnailAdapter;
import app.gallery.ZoomPagerAdapter;

/**
 *  Xem anh full
 *
 */
public class FullImageFragment extends BaseFragment implements View.OnTouchListener,
		ZoomViewPaper.OnPageSelectedListener, AdapterView.OnItemClickListener {
	private static final int ACTION_MAP = 0;
	public static final int ACTION_CLOSE = 1;
	
	public ImageViewTouch zoomImageView;
	public boolean isLoaded;

	// real data
	public ArrayList<String> imagePaths;
	public ArrayList<AlbumImage> albumImages;
	protected int currentIndex;
	PhotoAlbum albumInfo;
	private Gallery gallery;
	private ThumbnailAdapter thumbnailAdapter;

	
	private ZoomPagerAdapter pagerAdapter;
	private ZoomViewPaper viewPager;
	private LinearLayout galleryContainer;
	private boolean hasShownImage;
	private AlertDialog dialog;
	private GestureDetector gestureDetector;
	private boolean ignoreNextSelect = false;
	private EventMapDialog mapDialog;
	private RelativeLayout viewImageLayout;
	com.commonsware.cwac.thumbnail.ThumbnailBus thumbnailHelper = new com.commonsware.cwac.thumbnail.ThumbnailBus();

	/**
	 * Lists are created only if onAttach left them null, so the adapters always get a list. The
	 * gesture detector needs the activity, so this must run after attach and before any touch
	 * reaches onTouch.
	 */
	private void initCollections() {
		if (albumImages == null)
			albumImages = new ArrayList<>();
		if (imagePaths == null)
			imagePaths = new ArrayList<String>();
		gestureDetector = new GestureDetector(activity, new TapListener());
	}

	private void setupViewPager(View v) {
		// The adapter holds the same imagePaths list that updateImagePaths clears and refills, so
		// a rebuild reaches the pager after notifyDataSetChanged.
		pagerAdapter = new ZoomPagerAdapter(activity, this, imagePaths);
		
		viewPager = (ZoomViewPaper) v.findViewById(R.id.myfivepanelpager);
		viewPager.setTouchListener(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
		viewPager.setOnPageSelectedListener(this);
		
	}

	/**
	 * Setup gallery phan thumbnail
	 */
	private void setupGallery(View v) {
		galleryContainer = (LinearLayout) v.findViewById(R.id.llGallery);
		galleryContainer.setVisibility(View.VISIBLE);

		gallery = (Gallery) v.findViewById(R.id.gallery);
		// The thumbnail adapter shares imagePaths too, so a position in the strip, the pager and
		// albumImages all refer to the same image.
		thumbnailAdapter = new ThumbnailAdapter(activity, imagePaths);
		gallery.setAdapter(thumbnailAdapter);
		gallery.setSelection(currentIndex);
		// With fling callbacks off, the Gallery does not report selection changes while it is
		// still flinging; only item clicks are listened to here.
		gallery.setCallbackDuringFling(false);
		gallery.setOnItemClickListener(this);
		
	}

	/**
	 * The bundle must carry a PhotoAlbum under "album_info" and an int under "album_index_image";
	 * onAttach reads both.
	 */
	public static FullImageFragment newInstance(Bundle bundle) {
		FullImageFragment f = new FullImageFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * Only switches between VISIBLE and INVISIBLE, so the strip keeps its layout space; a GONE
	 * container is left as it is.
	 */
	private void toggleGallery() {
		if (this.galleryContainer.getVisibility() == View.INVISIBLE)
			this.galleryContainer.setVisibility(View.VISIBLE);
		else if (this.galleryContainer.getVisibility() == View.VISIBLE)
			this.galleryContainer.setVisibility(View.INVISIBLE);

	}


	@Override
	public void onLoadComplete() {
		dialog.dismiss();
	}

	public void showMapPosition() {
		// currentIndex must be a valid index into albumImages. The dialog is created once and
		// reused, and each call re-centres it on the current image's latitude and longitude.
		AlbumImage image = albumImages.get(currentIndex);
		if(mapDialog == null){
			mapDialog = new EventMapDialog(activity, this, StringUtils.getString(R.string.TEXT_POSITION_IN_MAP), ACTION_MAP);
		}
		mapDialog.resetLocation(image.lat, image.lng, true);
		mapDialog.show();		
	}

	/**
	 * Builds the title as prefix + " (" + who + time label + ": " + date + ")". For example, a
	 * user who is not type 2, viewing an image with code C01 and name Shop A, gets "(C01 - Shop A"
	 * followed by the time label and the date. User type 2 always gets the staff name, whatever
	 * the customer code.
	 */
	protected void showImageAt(int index) {
		this.currentIndex = index;
		this.hasShownImage = true;
		AlbumImage selectedImage = albumImages.get(index);
		String time = DateUtils.formatDate(selectedImage.createDate);
		
		String alImg = null;
		if (!StringUtils.isNullOrEmpty(selectedImage.customerCode)) {
			if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 2)
				alImg = StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03) + " ("
						+ selectedImage.staffName + StringUtils.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + time + ")";
			else {
				StringBuffer sb = new StringBuffer();
				sb.append(selectedImage.customerCode);
				
				// The name and its " - " separator are appended only when the name is non-empty,
				// so a code alone shows as just "C01".
				if(!StringUtils.isNullOrEmpty(selectedImage.customerName)){
					sb.append(" - ");
					sb.append(selectedImage.customerName);
				}
				alImg = StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL)
						+ " (" + sb.toString()
						+ StringUtils.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + time + ")";
			}
		} else {
			if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 2)
				alImg = StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03) + " ("
						+ selectedImage.staffName + StringUtils.getString(R.string.TEXT_TIME_TAKE_PHOTO) + ": " + time + ")";
			else
				alImg = StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL)
						+ " (" + selectedImage.staffName + StringUtils.getString(R.string.TEXT_TIME_TAKE_PHOTO)
						+ ": " + time + ")";
		}

		// The bold span starts where the prefix string ends, so everything after the plain prefix
		// title is bold. This depends on alImg starting with the same prefix that is measured
		// here.
		SpannableString spannablealImg = new SpannableString(alImg);
		if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 2)
			spannablealImg.setSpan(new StyleSpan(Typeface.BOLD), StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03).length(), alImg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		else
			spannablealImg.setSpan(new StyleSpan(Typeface.BOLD), StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL).length(), alImg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		setTitleSpan(spannablealImg);
	}

	public void clearState() {
	}

	@Override
	public void handleResponse(ResponseEvent e) {
		int actionType = e.getActionEvent().requestCode;
		super.handleResponse(e);
	}

	
	@Override
	public void handleResponseData(ResponseEvent e) {
		int actionType = e.getActionEvent().requestCode;
		super.handleResponseData(e);
	}
	
	@Override
	public void onBack() {
		requestClose();
	}

	/**
	 * Closing is done by whichever receiver handles broadcast 153; the bundle carries no data.
	 */
	public void requestClose() {
		Bundle b=new Bundle();
		sendBroadcastAction(153, b);	
		
	}

	// Returns the full URL of the image, prefixing the server address to relative paths
	public String getImageUrl(AlbumImage image) {
		// A null image or an empty url gives an empty string, not null.
		if (image != null && !StringUtils.isNullOrEmpty(image.url)) {
			// A url containing FileUtils.URL_PREFIX anywhere is returned as is; any other url is
			// treated as relative and gets the server prefix.
			if (image.url.contains(FileUtils.URL_PREFIX)) {
				return image.url;
			}
			return "http://images.example:8080/app" + image.url;
		}
		return "";
	}

	@Override
	public void onBroadcastReceived(int action, Bundle data) {
		if (action == 159) {
			// The album is replaced in place and imagePaths is rebuilt in the same list, so the
			// pager and thumbnail adapters show the new paths.
			albumInfo = (PhotoAlbum) data
					.getSerializable("album_info");
			// albumImages is replaced, so later calls to showImageAt and showMapPosition read the
			// new album.
			albumImages = albumInfo.getImages();
			updateImagePaths(albumImages);
			pagerAdapter.notifyDataSetChanged();
			thumbnailAdapter.notifyDataSetChanged();
		} 		
	}

	public void onImageLoaded(int position) {

	}


	public boolean acceptFile(File pathname) {

		return true;
	}

	@Override
	public void onPageSelected(int position) {
		// The title is updated on every page change. The flag set by onItemClick absorbs the
		// single callback that its own setCurrentItem causes, so the gallery, which already moved,
		// is not set again; after a swipe, the gallery selection follows the pager.
		showImageAt(position);
		if (ignoreNextSelect)
			ignoreNextSelect = false;
		else {
			currentIndex = position;
			gallery.setSelection(position);
		}
	}

	private ArrayList<String> updateImagePaths(ArrayList<AlbumImage> images) {
		// The existing list is cleared and refilled rather than replaced, because both adapters
		// keep the reference. Urls are added in album order, and null urls are added as they are.
		if(imagePaths == null)
			imagePaths = new ArrayList<String>();
		else
			imagePaths.clear();
		for (AlbumImage i : images) {

			imagePaths.add(i.url);
		}
		return imagePaths;
	}

	@Override
	public void onItemAction(int position, View v, Object item) {
		// Menu bar taps are dispatched by item position, and only ACTION_MAP (0) acts. For other
		// views, position ACTION_CLOSE (1) closes the screen, and every other position goes to the
		// base class.
		if (v instanceof MenuBarItem) {
			switch (position) {
			case ACTION_MAP:				
				showMapPosition();
				break;				
			default:
				break;
			}
		} else {		
			if (position == ACTION_CLOSE)
				requestClose();
			else
				super.onItemAction(position, v, item);
		}
	}

	@Override
	public void onLocationUpdate(int locationStatus, double latitude,
			int accuracy) {
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments must hold "album_info", or the dereference below throws. Paths are built here,
		// before onCreateView creates the adapters that read them.
		Bundle savedInstanceState = getArguments();
		albumInfo = (PhotoAlbum) savedInstanceState
				.getSerializable("album_info");
		albumImages = albumInfo.getImages();
		updateImagePaths(albumImages);

		currentIndex = savedInstanceState
				.getInt("album_index_image");
	}


	/**
	 *  Ham khoi tao
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.view_image_full,
				null);

		View view = super.onCreateView(inflater, v, savedInstanceState);
		// Access config is loaded for user types 1 and 10, 2, and 3 and 7 before any view is set
		// up; other user types load none.
		activity.saveTitle(StringUtils.getString(R.string.TITLE_VIEW_IMAGE_FULL_04_03_03));

		if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 1 
				|| GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 10) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DSHINHANH_CHITIETHINHANH_CHITIET);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSHINHANH_CHITIETHINHANH_CHITIET);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 3 
				|| GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 7) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DSHINHANH_CHITIETHINHANH_CHITIET);
		}

		viewImageLayout = (RelativeLayout) view.findViewById(R.id.lnViewImage);

		initMapView(viewImageLayout, savedInstanceState);
		// The order matters: the lists and the gesture detector must exist before the pager uses
		// them, and showImageAt needs currentIndex from onAttach.
		initCollections();
		setupViewPager(view);
		showImageAt(currentIndex);
		setupGallery(view);
		return view;
	}

	@Override
	public void onDestroyView() {
		try {
			// The map fragment is looked up through the activity's fragment manager and removed
			// before the view goes. Any exception is only logged, so super.onDestroyView still
			// runs.
			MapFragment mapfrag = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapView);
			if (mapfrag != null) {
				getFragmentManager().beginTransaction().remove(mapfrag).commit();
			}			
		} catch (Exception e) {
			Log.e("FullImageView detroy map", "error", e);
		}
		super.onDestroyView();
	}

	private void initMapView(View v, Bundle savedInstanceState) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the thumbnail that is already current does nothing. Otherwise the flag is set
		// before setCurrentItem, so the resulting onPageSelected skips re-selecting the gallery.
		if (this.currentIndex != position) {
			showImageAt(position);
			ignoreNextSelect = true;
			this.currentIndex = position;
			viewPager.setCurrentItem(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The menu bar is rebuilt on every resume; the map item is added with an access code
		// chosen by user type, and other types get no map item.
		setMenuBar(this);
		if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 1 
				|| GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 10) {
			addMenuItem("", R.drawable.icon_map, ACTION_MAP, AccessCodes.ScreenCode.NVBH_DSHINHANH_CHITIETHINHANH_VITRI);	
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 2) {
			addMenuItem("", R.drawable.icon_map, ACTION_MAP, AccessCodes.ScreenCode.GSNPP_DSHINHANH_CHITIETHINHANH_CHITIET_VITRIHINHANH);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 3 
				|| GlobalInfo.getInstance().getProfile().getUserData().getUserType() == 7) {
			addMenuItem("", R.drawable.icon_map, ACTION_MAP, AccessCodes.ScreenCode.TBHV_HINHANH_DANHSACHHINHANH_ALBUM_CHITIETHINHANH_VITRI);
		}		
		
	}
	/**
	 * lang nghe doi tuong bat su kien tap, vuot :<br>
	 */
	public class TapListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap shows or hides the thumbnail strip. Returning false leaves the event
			// unconsumed.
			toggleGallery();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

	/* (non-Javadoc)
	 *
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pager forwards its touches here, and whatever the gesture detector returns is passed
		// back.
		return gestureDetector.onTouchEvent(event);
	}
}
