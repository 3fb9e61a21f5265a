/*
 * Shows one customer's photo album as a paged image grid, with the album name and image count in
 * the title. onCreateView reads the customer, shop, date range and album from the arguments and
 * sets up the views by role. On first creation it requests the first page, and the adapter calls
 * loadNextPage when it draws the last loaded cell. handleResponseData replaces the image list for
 * a tag-0 response and appends for a tag-1 (next page) response. loadedCount, hasMoreImages and
 * isLoadingNextPage are the paging state shared by these methods, and both request builders derive
 * the page index from loadedCount.
 */
package com.jalrolix.dmscore.album;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.AlbumHolder;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hien thi album anh chi tiet
 */
public class AlbumDetailFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private static final int DEFAULT_MODE_FLAG = 1;

	protected static final int[] IMAGE_VIEW_IDS = { R.id.imgAlbumImage };

	Button takePhotoButton;
	TextView customerCodeView, customerNameView;

	private GridView imageGrid;
	private AlbumImageAdapter adapter = null;
	AlbumHolder albumViewModel = new AlbumHolder();
	private int imageCount;
	private String shopId;
	private static final int PAGE_SIZE = 20;
	/**
	 * Number of images held so far; each request asks for page loadedCount / PAGE_SIZE, so with 40
	 * loaded it asks for page 2, and after a reset to 0 it asks for page 0.
	 */
	private int loadedCount = 0;
	/**
	 * Cleared once a response brings back fewer than PAGE_SIZE images; loadNextPage sends nothing
	 * while it is false, and the reload cases in onBroadcastReceived set it back to true.
	 */
	private boolean hasMoreImages = true;
	/**
	 * Set while a next-page request is pending so that getView does not dispatch another one for
	 * the same last cell; cleared in handleResponse and in the tag-1 branch of handleResponseData.
	 */
	private boolean isLoadingNextPage = false;

	/**
	 * Raw date text from the arguments, used only when albumType is 4; requestImageList validates
	 * it and keeps the yyyy-MM-dd result in fromDate and toDate, which loadNextPage reuses without
	 * checking it again.
	 */
	private String fromDateInput = "";
	private String toDateInput = "";
	private String toDate = "";
	private String fromDate = "";
	int photoType;
	int albumType = 0;
	private long routingId = 0;
	private long cycleId = 0;
	boolean isTakePhoto = false;

	/**
	 * Grid adapter built from the album's image list in albumViewModel; handleResponseData changes
	 * that list and then calls notifyDataSetChanged, and getView also starts loading the next
	 * page.
	 */
	public class AlbumImageAdapter extends BaseAdapter {
		private ArrayList<AlbumImage> images = new ArrayList<AlbumImage>();

		public AlbumImageAdapter(Context context, ArrayList<AlbumImage> images) {
			this.images = images;
		}

		@Override
		public int getCount() {
			if (images != null)
				return images.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the AlbumImage; onItemClick forwards only the
			// position and the album.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			AlbumViewHolder holder;
			// Cells are recycled; the holder stored in the view's tag saves the two findViewById
			// lookups on reuse.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.layout_album_detail_user, parent, false);

				holder = new AlbumViewHolder();
				holder.thumbnail = (ImageView) v
						.findViewById(R.id.imgAlbumImage);
				holder.nameText = 
						(TextView) v
						.findViewById(R.id.tvAlbumName);
				v.setTag(holder);
			} else {
				holder = (AlbumViewHolder) v.getTag();
			}
			// The default drawable is set first so that a recycled cell does not keep the previous
			// item's picture when the new item has no URL.
			holder.thumbnail.setImageResource(R.drawable.album_default);
			if (!StringUtils.isNullOrEmpty(images.get(position).imageUrl)) {
				// A URL that already contains FileUtils.URL_PREFIX is loaded as given; any other
				// value is treated as a path and appended to a fixed album server base.
				if(images.get(position).imageUrl.contains(FileUtils.URL_PREFIX)){
					ColorUtils.loadImage(images.get(position).imageUrl, holder.thumbnail);
				} else{
					ColorUtils.loadImage("http://photos.example:8080/album" + images.get(position).imageUrl, holder.thumbnail);
				}
			}
			holder.nameText.setText(images.get(position).imageName);
			
			//load more
			if(position == loadedCount - 1 && !isLoadingNextPage){
				// Drawing the last loaded cell, for example position 19 with 20 loaded, asks for
				// the next page unless one is already pending; loadNextPage itself does nothing
				// once hasMoreImages is false.
				loadNextPage();
			}
			return v;
		}
	}

	public static class AlbumViewHolder {
		public ImageView thumbnail;
		public TextView nameText;
	}

	/**
	 * Album type 4 is sent with request code 294, the date range and the program code; every other
	 * type is sent with 152 and neither.
	 */
	private void requestImageList() {
		Bundle bundle = new Bundle();
		bundle.putString("cusID", albumViewModel.getCustomerId());
		bundle.putString("shopId", shopId);
		bundle.putInt("album_type", albumViewModel.getAlbumInfo().getAlbumType());
		bundle.putInt("max_image_per_page", PAGE_SIZE);
		bundle.putInt("page", loadedCount/PAGE_SIZE);
		if(albumType == 4) {
			// Each non-empty date must match the pattern from the resource string and then parse.
			// On a mismatch or a parse exception a toast is shown and the method returns without
			// sending anything, and the end date uses the same start-date message.
			Pattern pattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
			if(!StringUtils.isNullOrEmpty(fromDateInput)){
				String fromText = fromDateInput.trim();
				Matcher matcher = pattern.matcher(fromText);
				if(!matcher.matches()){
					activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}else {
					try{
						fromDate = StringUtils.formatDate(StringUtils.parseDate(fromText,""), "yyyy-MM-dd");
						bundle.putString("FROM_DATE", fromDate);
					}catch (Exception e){
						DebugLog.errorStackTrace("",e);
						activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}

				}
			}

			if(!StringUtils.isNullOrEmpty(toDateInput)){
				String toText = toDateInput.trim();
				Matcher matcher = pattern.matcher(toText);
				if(!matcher.matches()){
					activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
					return;
				}else {
					try{
						toDate = StringUtils.formatDate(StringUtils.parseDate(toText,""), "yyyy-MM-dd");
						bundle.putString("TO_DATE", toDate);
					}catch (Exception e){
						DebugLog.errorStackTrace("",e);
						activity.showToastMessage(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
						return;
					}
				}
			}
			// Concatenating with "" sends the program code as a string, whatever its type.
			bundle.putString("programCode", "" + albumViewModel.getAlbumInfo().getProgramCode());
			handleViewEvent(bundle, 294, ActionNavigator.getInstance(), 0);
		} else {
			handleViewEvent(bundle, 152, ActionNavigator.getInstance(), 0);
		}

	}

	/**
	 * The title becomes the album name followed by the count in parentheses, with the count drawn
	 * bold in white.
	 */
	private void showImageCount(int imageCount) {
		SpannableTextBuilder sb = new SpannableTextBuilder();
		sb.append(albumViewModel.getAlbumInfo().getAlbumName());
		sb.append(" (");
		sb.appendStyled(String.valueOf(imageCount),
				ColorUtils.getColor(R.color.WHITE), Typeface.BOLD);
		sb.append(")");
		activity.showTitleText(sb);
	}

	/**
	 * Turns "Y-M-D H:m:s" into "D/M/Y - H:m". It takes the first two space-separated tokens,
	 * reverses the dash-separated date parts and cuts the time at its last colon. The input needs
	 * a second token containing a colon, or the indexing throws; a date with fewer than three
	 * parts is left out, leaving only the time.
	 */
	public static String formatDisplayDate(String dateTime) {
		String dateArr[] = dateTime.split(" ");
		String strDate = dateArr[0];
		String strHour = dateArr[1];
		String aDate[] = strDate.split("-");
		StringBuilder sBuilder = new StringBuilder();
		if (aDate.length >= 3) {
			sBuilder.append(aDate[2]).append("/").append(aDate[1]).append("/")
					.append(aDate[0]).append(" - ");
		}
		int indexLast = strHour.lastIndexOf(":");
		sBuilder.append(strHour.substring(0, indexLast));
		return sBuilder.toString().trim();
	}

	/**
	 * Khoi tao AlbumDetailFragment
	 */
	public static AlbumDetailFragment newInstance(Bundle b) {
		AlbumDetailFragment f = new AlbumDetailFragment();
		f.setArguments(b);
		return f;
	}

	/**
	 * Dispatches directly through ActionNavigator with tag 1, which makes handleResponseData
	 * append rather than replace; album type 4 uses 294 with the stored dates, and other types use
	 * 152.
	 */
	public void loadNextPage(){
		if(this.hasMoreImages){
			isLoadingNextPage = true;
			Bundle bundle = new Bundle();
			bundle.putString("cusID", albumViewModel.getCustomerId());
			bundle.putString("shopId", shopId);
			bundle.putInt("album_type", albumViewModel.getAlbumInfo().getAlbumType());
			bundle.putInt("max_image_per_page", PAGE_SIZE);
			bundle.putInt("page", loadedCount/PAGE_SIZE);
			if(albumType == 4) {
				if(!StringUtils.isNullOrEmpty(this.fromDate)){
					bundle.putString("FROM_DATE", fromDate);
				}
				if(!StringUtils.isNullOrEmpty(this.toDate)){
					bundle.putString("TO_DATE", toDate);
				}
				bundle.putString("programCode", "" + albumViewModel.getAlbumInfo().getProgramCode());
				ThreadState state = new ThreadState();
				state.requestCode = 294;
				state.listener = this;
				state.data = bundle;
				state.tag = 1;
				ActionNavigator.getInstance().dispatch(state);
			} else {
				ThreadState state = new ThreadState();
				state.requestCode = 152;
				state.listener = this;
				state.data = bundle;
				state.tag = 1;
				ActionNavigator.getInstance().dispatch(state);
			}
		}
	};
	@Override
	public void handleResponse(ResponseEvent e){
		// Any response to a tag-1 request clears the flag before the base class handles it, so a
		// further page can be requested whatever that handling does.
		if (e.getActionEvent() != null && e.getActionEvent().tag == 1) {
			isLoadingNextPage = false;
		}
		super.handleResponse(e);
	}

	@Override
	public void handleResponseData(ResponseEvent e) {
		int actionFlag = e.getActionEvent().requestCode;

		switch (actionFlag) {
			case 294:
			case 152:
				AlbumHolder holder = (AlbumHolder) e.getModelData();
				int mode = e.getActionEvent().tag;
				// A tag-0 response replaces the whole list and sets loadedCount to its size; for
				// example, 12 images (below PAGE_SIZE) ends paging at once.
				if(mode == 0){
					this.albumViewModel.getAlbumInfo().getImageList().clear();
					this.albumViewModel.getAlbumInfo().getImageList().addAll(holder.getAlbumInfo().getImageList());
					this.adapter.notifyDataSetChanged();
					this.loadedCount = holder.getAlbumInfo().getImageList().size();
					if(loadedCount < PAGE_SIZE){
						this.hasMoreImages = false;
					}
				} else{
					//load next page
					isLoadingNextPage = false;
					// A next page adds to the count: 20 loaded plus 20 returned gives 40 with
					// paging still on, while 20 plus 7 gives 27 and turns paging off.
					if(holder.getAlbumInfo().getImageList().size() < PAGE_SIZE){
						this.hasMoreImages = false;
					}
					this.loadedCount += holder.getAlbumInfo().getImageList().size();
					this.albumViewModel.getAlbumInfo().getImageList().addAll(holder.getAlbumInfo().getImageList());
					// If a FullImageFragment is open, it receives the grown album through
					// broadcast 159, so it can page over the appended images too.
					Bundle bundle = new Bundle();
					bundle.putSerializable("album_info",
							this.albumViewModel.getAlbumInfo());
					FullImageFragment f = (FullImageFragment) findFragment(DialogUtils.getTag(FullImageFragment.class));
					if(f != null){
						f.onBroadcastReceived(159, bundle);
					}
					this.adapter.notifyDataSetChanged();
				}
				break;

			default:
				super.handleResponseData(e);
				break;
		}
	}

	/**
	 * 169 reloads from page 0 only while this fragment is visible; 167 reloads without that check
	 * and adds one to the shown count; 153 loads the next page.
	 */
	@Override
	public void onBroadcastReceived(int actionId, Bundle data) {
		switch (actionId) {
		case 169:
			if (isVisible()) {
				loadedCount = 0;
				hasMoreImages = true;
				requestImageList();
			}
			break;
		case 167:
			loadedCount = 0;
			hasMoreImages = true;
			requestImageList();
			imageCount++;
			showImageCount(imageCount);
			break;
			case 153:
				this.loadNextPage();
				break;
		default:
			super.onBroadcastReceived(actionId, data);
			break;
		}
	}

	@Override
	public void onItemAction(int pos, View v, Object item) {
			setMenuSelection(pos);
	}

	/**
	 * The take-photo button hands off to an open ClaimDetailFragment, setting its selected program
	 * from this album's program code and name and passing the album type; if none is found, the
	 * click does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view == takePhotoButton) {
			ClaimDetailFragment frag = (ClaimDetailFragment) findFragment(DialogUtils.getTag(ClaimDetailFragment.class));
			if (frag != null) {
				DisplayProgram displayProgram = new DisplayProgram();
				displayProgram.programCode = albumViewModel.getAlbumInfo().getProgramCode();
				displayProgram.programName = albumViewModel.getAlbumInfo().getAlbumName();
				frag.selectedProgram = displayProgram;
				frag.takePhoto(albumViewModel.getAlbumInfo().getAlbumType());
			}
		} else {
			super.onClick(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.layout_photo_thumbnail_user_view, container, false);
		View contentView = super.onCreateView(inflater, v, savedInstanceState);

		hideHeader();
		// The arguments must exist and hold album_info, since info is dereferenced without a
		// check.
		Bundle b = getArguments();
		String cusID = b.getString("cusID");
		String cusCode = b.getString("cusCode");
		String cusName = b.getString("cusName");
		routingId = b.getLong("routingId");
		cycleId = b.getLong("cycleId");
		shopId = b.getString("shopId");
		// Without a shopId argument, the shop of the logged-in user is used.
		if(StringUtils.isNullOrEmpty(shopId)){
			shopId = GlobalInfo.getInstance().getProfile().getUserData().getShopId();
		}
		fromDateInput = b.getString("FROM_DATE");
		toDateInput = b.getString("TO_DATE");
		PhotoAlbum info = (PhotoAlbum) b.getSerializable("album_info");
		this.albumType = info.getAlbumType();
		isTakePhoto = b.getBoolean("isTakePhoto",false);

		// The role type picks which screen configuration and action codes control the grid and the
		// take-photo button.
		if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 1 ||
				GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 10) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_DSHINHANH_CHITIETHINHANH);
			imageGrid = (GridView) ViewAccessController.getInstance().setupEditableView(v,
					R.id.gvImageView, AccessCodes.ActionCode.NVBH_BANHANG_HINHANH_ALBUM_CHITIET, 1);
			takePhotoButton = (Button) ViewAccessController.getInstance().setupGoneView(v,
					R.id.btTakePhoto, AccessCodes.ActionCode.NVBH_BANHANG_HINHANH_ALBUM_CHUPHINH);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 2) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_DSHINHANH_CHITIETHINHANH);
			imageGrid = (GridView) ViewAccessController.getInstance().setupEditableView(v,
					R.id.gvImageView, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_CHITIETALBUM_CHITIETHINHANH, 1);
			takePhotoButton = (Button) ViewAccessController.getInstance().setupGoneView(v,
					R.id.btTakePhoto, AccessCodes.ActionCode.GSNPP_DANHSACHDIEMBAN_DSHINHANH_ALBUM_CHITIETALBUM_CHUPHINH);
		} else if (GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 3 ||
				GlobalInfo.getInstance().getProfile().getUserData().getRoleType() == 7) {
			ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.TBHV_DSHINHANH_CHITIETHINHANH);
			imageGrid = (GridView) ViewAccessController.getInstance().setupEditableView(v,
					R.id.gvImageView, AccessCodes.ActionCode.TBHV_HINHANH_DANHSACHHINHANH_ALBUM_CHITIET_CHITIETHINHANH, 1);
			takePhotoButton = (Button) ViewAccessController.getInstance().setupGoneView(v,
					R.id.btTakePhoto, AccessCodes.ActionCode.TBHV_HINHANH_DANHSACHHINHANH_ALBUM_CHITIET_CHUPHINH);
		}
		ViewAccessController.getInstance().bindGridItemClick(imageGrid, this);
		ViewAccessController.getInstance().bindClickListener(takePhotoButton, this);
		// For album type 0, or type 4 not opened for taking photos, override 1 is applied to the
		// take-photo button.
		if (albumType == 0 || (albumType == 4 && !isTakePhoto)) {
			ViewAccessController.getInstance().applyAccessOverride(takePhotoButton, 1);
		}
		customerCodeView = (TextView) v.findViewById(R.id.tvMaKH);
		customerCodeView.setText(cusCode);
		customerNameView = (TextView) v.findViewById(R.id.tvHoTenKH);
		customerNameView.setText(cusName);
		// albumViewModel lives in the fragment, not the view. When the view is rebuilt,
		// initialized is already true, so the existing adapter and images are reattached without a
		// new request.
		if (albumViewModel.initialized) {
			imageGrid.setAdapter(adapter);
			this.adapter.notifyDataSetChanged();
		} else {
			albumViewModel.setCustomerId(cusID);
			albumViewModel.setCustomerName(cusName);
			albumViewModel.setAlbumInfo(info);
			albumViewModel.initialized = true;
			if (adapter == null) {
				adapter = new AlbumImageAdapter(activity, albumViewModel.getAlbumInfo()
						.getImageList());
			}
			imageGrid.setAdapter(adapter);
			this.requestImageList();

			// The title count comes from the album info, not from the size of the loaded page.
			imageCount = this.albumViewModel.getAlbumInfo().getImageCount();
		}
		photoType = b.getInt("type",0);
		showImageCount(imageCount);

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * Opens the full-image screen through request 151 with the album, the tapped position and this
	 * fragment's tag as FROM.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("album_info", albumViewModel.getAlbumInfo());
		bundle.putInt("album_index_image",position);
		bundle.putString("FROM", this.getFragmentTag());
		switchFragment(bundle, 151, SaleActionHandler.getInstance());
	}

}
