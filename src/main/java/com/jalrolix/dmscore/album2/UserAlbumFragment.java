/*
 * Shows a grid of one customer's images for a single album and lets the user add a photo to it.
 * onCreateView reads the arguments, copies the album type into filterMode and calls
 * buildLoadRequest once per fragment. Type 4 sends request code 294 with dates and the album's
 * program code; other types send 152 with neither. Both codes share handleResponseData: tag 0
 * replaces the image list and any other tag appends to it and forwards the album to an open
 * AlbumDetailFragment. loadedCount, requestedCount and hasMore are shared by loadNextPage, the
 * handlers, the broadcasts and the adapter's getView, which asks for more when the last loaded row
 * is drawn.
 */
package com.jalrolix.dmscore.album2;

import android.app.Activity;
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

import com.jalrolix.dmscore.album.AlbumDetailFragment;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.report.AlbumHolder;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserAlbumFragment extends BaseFragment implements
    AdapterView.OnItemClickListener, View.OnClickListener {
  /**
   * Set in onAttach and used for inflating rows, showing dialogs and setting the title.
   */
  private GlobalBaseActivity parentActivity;

  private TextView customerNameView, customerCodeView;
  private UserAlbumAdapter adapter = null;
  AlbumHolder albumSession = new AlbumHolder();

  private int loadedCount = 0;
  /**
   * The loadedCount value for which a next page was last requested; -1 means none is pending, so a
   * second call at the same count is ignored.
   */
  private int requestedCount = -1;
  Button takePhotoButton;
  private boolean hasMore = true;

  private String customerCode = "", customerName = "", fromDateInput = "",
      toDateInput = "", toDate = "", fromDate = "";

  private String shopId;
  private String createUser;
  private static final int PAGE_SIZE = 20;
  private static final int FLAG_NONE = 1;
  /**
   * Holds the album type; 4 selects the program request with dates and program code.
   */
  int filterMode = 0;
  /**
   * Image count shown in the title; starts from the album's image count and grows by one on
   * broadcast 167.
   */
  private int albumCount;
  private long routingId = 0;
  private long cycleId = 0;
  /**
   * With album type 4, the take-photo button is shown only when this is true.
   */
  boolean isTakePhoto = false;

  /**
   * Requests the next page of images.
   */
  public void loadNextPage() {
    // Stops when paging is over or this exact page was already requested.
    if (!hasMore || requestedCount == loadedCount) {
      return;
    }
    // e.g. with 20 loaded, requestedCount becomes 20, and drawing the last row again returns early
    // until a reply changes loadedCount.
    requestedCount = loadedCount;

    Bundle bundle = new Bundle();

    bundle.putString("cusID", albumSession.getCustomerId());
    bundle.putString("shopId", shopId);
    bundle.putInt("album_type", albumSession.getAlbumInfo().getAlbumType());
    bundle.putInt("max_image_per_page", PAGE_SIZE);
    // Integer division gives the next page, e.g. 20 loaded gives page 1.
    bundle.putInt("page", loadedCount / PAGE_SIZE);

    // if filterMode == 4 thi get list image by display program
    if (filterMode == 4) {

      if (!StringUtils.isNullOrEmpty(fromDate))
        bundle.putString("FROM_DATE", fromDate);

      if (!StringUtils.isNullOrEmpty(toDate))
        bundle.putString("TO_DATE", toDate);
      // The program code sent matches the one buildLoadRequest sends for the same filter.
      bundle.putString("programCode", albumSession.getAlbumInfo().getDisplayProgramCode() + "");

      // request API
      sendRequest(
          bundle, 294,
          ScreenNavigator.getInstance(), FLAG_NONE);
    } else {
      // Other album types ask with code 152 and send no date or program filter.
      sendRequest(bundle, 152,
          ScreenNavigator.getInstance(), FLAG_NONE);
    }
  }

  @Override
  public void handleResponse(ResponseEvent response) {
    super.handleResponse(response);
  }

  @Override
  public void handleResponseData(ResponseEvent response) {

    switch (response.getRequest().requestCode) {
      // Both request codes carry the same reply model and share this handling.
      case 152:
      case 294:
        AlbumHolder data = (AlbumHolder) response.getModelData();
        if (response.getRequest().tag == 0) {
          albumSession.getAlbumInfo().getListImage().clear();
          albumSession.getAlbumInfo().getListImage().addAll(data.getAlbumInfo().getListImage());
          loadedCount = data.getAlbumInfo().getListImage().size();
          // Reset so paging can start again after a reload, e.g. with 20 new images, -1 differs
          // from 20 and the last row triggers page 1.
          requestedCount = -1;
          adapter.notifyDataSetChanged();

          // hasMore is only ever turned off here; the broadcasts set it back to true before
          // reloading.
          if (loadedCount < PAGE_SIZE)
            hasMore = false;
        } else {
          // Append branch: a reply shorter than PAGE_SIZE ends paging, e.g. 20 plus 9 leaves
          // loadedCount 29 and no further requests.
          if (data.getAlbumInfo().getListImage().size() < PAGE_SIZE)
            hasMore = false;

          loadedCount += data.getAlbumInfo().getListImage().size();
          albumSession.getAlbumInfo().getListImage().addAll(data.getAlbumInfo().getListImage());

          // show detail album info
          Bundle b = new Bundle();
          // Hands the grown album to an AlbumDetailFragment if one is found, via broadcast 159.
          b.putSerializable("album_info", albumSession.getAlbumInfo());
          AlbumDetailFragment fragment =
              (AlbumDetailFragment) findFragment(DialogUtils.getTag(AlbumDetailFragment.class));
          if (fragment != null)
            fragment.onBroadcastReceived(
                159, b);

          adapter.notifyDataSetChanged();
        }
        // Logged after every 152 or 294 reply, for both fresh and appended loads.
        logWaitTimeEvent(ScreenCode.GSNPP_DANHSACHHINHANHTHEOALBUM,
            response.getRequest());
        break;
      default:
        super.handleResponseData(response); // goi ham mac dinh
        // cua lop cha
        break;
    }
  }

  @Override
  public void onBroadcastReceived(int anhId, Bundle bundle) {
    switch (anhId) {
      case 153:
        loadNextPage();
        break;
      case 167:
        // loadedCount must be zeroed before buildLoadRequest, which derives the page from it, so
        // the reload asks for page 0; the title count then rises by one.
        loadedCount = 0;
        hasMore = true;
        buildLoadRequest();
        showAlbumCount(++albumCount);
        break;
      case 169:
        // Broadcast 169 reloads only the instance that is on screen.
        if (this.isVisible()) {
          loadedCount = 0;
          hasMore = true;
          buildLoadRequest();
        }
        break;
      default:
        super.onBroadcastReceived(anhId, bundle); // goi ham mac dinh
        // cua lop cha
        break;
    }
  }

  public static class AlbumItemHolder {
    public ImageView imageView;
    public TextView nameView, createUserView;
  }

  public class UserAlbumAdapter extends BaseAdapter {
    /**
     * Uses the list object passed in, which is the album's own image list.
     */
    private ArrayList<AlbumImage> albums = new ArrayList<AlbumImage>();

    public UserAlbumAdapter(Context context, ArrayList<AlbumImage> albums) {
      this.albums = albums;
    }

    @Override
    public int getCount() {
      if (albums != null) {
        return albums.size();
      } else {
        return 0;
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int index) {
      return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int index) {
      return index;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      AlbumItemHolder viewCache;
      View row = convertView;
      if (row == null) {
        LayoutInflater inflater =
            (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates only when no recycled row is supplied; the holder is kept in the row's tag.
        row = inflater.inflate(R.layout.layout_supervisor_album_detail_user, parent, false);
        viewCache = new AlbumItemHolder();
        viewCache.imageView = (ImageView) row.findViewById(R.id.imgAlbumImage);
        viewCache.nameView = (TextView) row.findViewById(R.id.tvAlbumName);
        viewCache.createUserView = (TextView) row.findViewById(R.id.tvCreateUser);
        row.setTag(viewCache);
      } else {
        viewCache = (AlbumItemHolder) row.getTag();
      }

      // Reset to the placeholder so a recycled row does not keep showing an earlier image.
      viewCache.imageView.setImageResource(R.drawable.album_default);

      if (!StringUtils.isNullOrEmpty(albums.get(position).imageUrl)) {
        // URLs containing FileUtils.URL_PREFIX are used as they are; other values are appended to
        // a fixed base address.
        if (albums.get(position).imageUrl.contains(FileUtils.URL_PREFIX)) {
          ColorUtils.loadImage(
              albums.get(position).imageUrl, viewCache.imageView);
        } else {
          ColorUtils.loadImage(
              "http://images.example:8080/album" + albums.get(position).imageUrl,
              viewCache.imageView);
        }
      }

      viewCache.nameView.setText(albums.get(position).title);
      // Every row shows the same creator name, taken from the arguments.
      viewCache.createUserView.setText(createUser);

      // Drawing the last loaded row asks for the next page; requestedCount prevents repeat
      // requests.
      if (position == loadedCount - 1) {
        loadNextPage();
      }
      return row;
    }
  }

  protected static final int[] ALBUM_IMAGE_IDS = {R.id.imgAlbumImage};

  private GridView albumGrid;

  @Override
  public void onItemAction(int position, View v, Object object) {
    this.setMenuSelection(position);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
    // Passes the whole album and the tapped index to the screen opened with request code 151.
    Bundle b = new Bundle();
    b.putSerializable("album_info", albumSession.getAlbumInfo());
    b.putInt("album_index_image", index);

    // call to action we want to load detail
    switchFragment(b, 151, ScreenNavigator.getInstance());
  }

  /**
   * Builds a replacing load (tag 0); for album type 4 it first checks and reformats the dates, and
   * a bad date shows the error dialog and returns without sending.
   */
  private void buildLoadRequest() {
    Bundle b = new Bundle();
    b.putString("cusID", albumSession.getCustomerId());
    b.putString("shopId", shopId);
    b.putInt("album_type", albumSession.getAlbumInfo().getAlbumType());
    b.putInt("max_image_per_page", PAGE_SIZE);
    // Callers zero loadedCount first, and a new fragment starts at 0, so this is page 0.
    b.putInt("page", loadedCount / PAGE_SIZE);

    // if filterMode == 4 thi get list image by display program
    if (filterMode == 4) {
      // matches() needs the whole trimmed text to fit the pattern taken from the string resource.
      Pattern p = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
      if (!StringUtils.isNullOrEmpty(fromDateInput)) {
        Matcher m1 = p.matcher(fromDateInput.trim());
        if (m1.matches()) {
          try {
            // Stored in the field so loadNextPage sends the same start date on later pages.
            fromDate = StringUtils.formatDate(StringUtils.parseDate(fromDateInput.trim(), ""), "yyyy-MM-dd");
            b.putString("FROM_DATE", fromDate);
          } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
            return;
          }
        } else {
          parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
          return;
        }
      }

      if (!StringUtils.isNullOrEmpty(toDateInput)) {

        Matcher m2 = p.matcher(toDateInput.trim());
        if (m2.matches()) {
          try {
            // The end date failures show the same start-date error text as the start date.
            toDate = StringUtils.formatDate(StringUtils.parseDate(toDateInput.trim(), ""), "yyyy-MM-dd");
            b.putString("TO_DATE", toDate);
          } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
            parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
            return;
          }
        } else {
          parentActivity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
          return;
        }
      }
      // Appending "" turns the program code into a String for the bundle.
      b.putString("programCode", albumSession.getAlbumInfo().getDisplayProgramCode() + "");

      // request API
      ThreadState request = new ThreadState();
      request.listener = this;
      request.data = b;
      request.requestCode = 294;
      request.tag = 0;
      ScreenNavigator.getInstance().dispatch(request);
    } else {
      // get all list image
      ThreadState request = new ThreadState();
      request.listener = this;
      request.data = b;
      request.requestCode = 152;
      request.tag = 0;
      ScreenNavigator.getInstance().dispatch(request);
    }
  }

  /**
   * Sets the activity title to the album title followed by the count in bold, e.g. "Title (12)",
   * after hiding the fragment's header.
   */
  private void showAlbumCount(int count) {

    SpannableTextBuilder ssb = new SpannableTextBuilder();
    ssb.appendStyled(albumSession.getAlbumInfo().getAlbumTitle(),
        ColorUtils.getColor(R.color.WHITE),
        Typeface.NORMAL);

    ssb.appendStyled(" (" + String.valueOf(count) + ")",
        ColorUtils.getColor(R.color.WHITE),
        Typeface.BOLD);

    hideHeader();
    parentActivity.showTitle(ssb);
  }

  /**
   * Turns "Y-M-D h:m:s" into "D/M/Y - h:m"; the input needs at least one space, and the date part
   * is kept only when it has three dash-separated fields.
   */
  public static String formatDateTime(String dateTimeStr) {
    String[] list = dateTimeStr.split(" ");
    String dateValue = list[0], timeValue = list[1];
    String sDate = dateValue;
    String sTime = timeValue;

    String[] listDate = sDate.split("-");
    StringBuilder finalDateTime = new StringBuilder();
    if (listDate.length >= 3) {
      finalDateTime.append(listDate[2]);
      finalDateTime.append("/");
      finalDateTime.append(listDate[1]);
      finalDateTime.append("/");
      finalDateTime.append(listDate[0]);
      finalDateTime.append(" - ");
    }
    // Drops everything from the last colon, removing the seconds.
    sTime = sTime.substring(0, sTime.lastIndexOf(":")).trim();
    finalDateTime.append(sTime);
    return finalDateTime.toString().trim();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // A host that is not a GlobalBaseActivity only logs a warning and leaves parentActivity null.
    try {
      parentActivity = (GlobalBaseActivity) activity;
    } catch (Exception ex) {
      DebugLog.warn("", CrashHandler.getStackTraceText(ex));
    }
  }

  @Override
  public void onClick(View v) {
    // Passes this album's program code and title to the SupervisorAlbumFragment as its selected
    // program, then lets it check location and take a photo for this album type; nothing happens
    // if that fragment is not found.
    if (v == takePhotoButton) {
      SupervisorAlbumFragment fragment =
          (SupervisorAlbumFragment) findFragment(DialogUtils.getTag(SupervisorAlbumFragment.class));
      if (fragment != null) {
        DisplayProgram selectedDisplayPrg = new DisplayProgram();
        selectedDisplayPrg.displayProgramCode = albumSession.getAlbumInfo().getDisplayProgramCode();
        selectedDisplayPrg.displayProgramName = albumSession.getAlbumInfo().getAlbumTitle();

        fragment.selectedDisplayProgram = selectedDisplayPrg;
        fragment.checkLocationAndTakePhoto(albumSession.getAlbumInfo().getAlbumType());
      }
    } else {
      super.onClick(v);
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup v = (ViewGroup) inflater.inflate(
        R.layout.layout_supervisor_album_detail_user_view,
        container, false);
    View rootView = super.onCreateView(inflater, v, savedInstanceState);

    Bundle b = this.getArguments();
    String customerId = b.getString("cusID");
    customerCode = b.getString("cusCode");
    customerName = b.getString("cusName");
    createUser = b.getString("createUser");

    fromDateInput = b.getString("FROM_DATE");
    toDateInput = b.getString("TO_DATE");
    shopId = b.getString("shopId");
    routingId = b.getLong("routingId");
    cycleId = b.getLong("cycleId");
    isTakePhoto = b.getBoolean("isTakePhoto", false);

    PhotoAlbum albumInfo =
        (PhotoAlbum) b.getSerializable("album_info");

    // The album type decides both which request buildLoadRequest sends and whether the button
    // shows.
    filterMode = albumInfo.getAlbumType();
    albumGrid = (GridView) v.findViewById(R.id.gvImageView);
    albumGrid.setOnItemClickListener(this);

    customerCodeView = (TextView) v.findViewById(R.id.tvCustomerCode);
    customerCodeView.setText(customerCode);
    customerNameView = (TextView) v.findViewById(R.id.tvCustomerName);
    customerNameView.setText(customerName);

    takePhotoButton = (Button) v.findViewById(R.id.btTakePhoto);
    takePhotoButton.setOnClickListener(this);
    // The button is hidden for type 0, and for type 4 unless the arguments asked for photo taking.
    if (filterMode == 0 || (filterMode == 4 && !isTakePhoto)) {
      takePhotoButton.setVisibility(View.GONE);
    }

    // neu da request albumSession -> khong request lai
    if (albumSession.requested) {
      albumGrid.setAdapter(adapter);
      adapter.notifyDataSetChanged();
    } else {
      albumSession.setCustomerId(customerId);
      albumSession.setCustomerName(customerName);
      albumSession.setAlbumInfo(albumInfo);
      albumSession.requested = true;

      // khoi tao adapter de hien thi danh sach item
      if (adapter == null) {
        adapter = new UserAlbumAdapter(parentActivity, albumSession.getAlbumInfo().getListImage());
      }
      albumGrid.setAdapter(adapter);
      // request album
      buildLoadRequest();
      // Read after the request is dispatched; on a rebuilt view the earlier count, including
      // increments from broadcast 167, is kept.
      albumCount = albumSession.getAlbumInfo().getImageCount();
    }

    showAlbumCount(albumCount);
    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
  }

  public static UserAlbumFragment newInstance(Bundle extras) {
    UserAlbumFragment instance = new UserAlbumFragment();
    instance.setArguments(extras);
    return instance;
  }
}
