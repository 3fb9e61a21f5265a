/*
 * Shows a grid of album images for one customer, narrowed by a program code and an optional date
 * range. onCreateView reads the arguments and fills the header views. On first creation it stores
 * the customer and album in albumSession, builds an adapter over the album's image list and calls
 * loadFilteredPage. Replies for request code 294 arrive in handleResponseData: tag 0 replaces the
 * list, and any other tag appends to it and forwards the album to an open AlbumDetailFragment. The
 * paging fields loadedCount, hasMore and loadingPage are shared by loadNextPage, both response
 * handlers and the adapter's getView, which asks for the next page when the last loaded row is
 * drawn.
 */
package com.jalrolix.dmscore.album2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.album.AlbumDetailFragment;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AlbumHolder;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProgramAlbumFragment extends BaseFragment implements
    AdapterView.OnItemClickListener, View.OnClickListener {
  TextView salesmanNameView, programCodeView, dateRangeView, customerView;
  private ProgramAlbumAdapter adapter = null;
  /**
   * The adapter is built on this album's own image list, so changing that list in place is what
   * updates the grid; the requested flag tells onCreateView whether data was already asked for.
   */
  AlbumHolder albumSession = new AlbumHolder();

  /**
   * Number of images received so far; the next page index is derived from it, e.g. 40 loaded gives
   * page 40 / 20 = 2.
   */
  private int loadedCount = 0;
  /**
   * Turned false once a reply holds fewer than PAGE_SIZE images, which stops loadNextPage.
   */
  private boolean hasMore = true;
  /**
   * True while a next-page request is out, so repeated getView calls on the last row do not queue
   * duplicates; cleared when a 294 reply comes back.
   */
  private boolean loadingPage = false;

  /**
   * The *Input fields hold the raw text from the arguments; fromDate and toDate hold the
   * yyyy-MM-dd forms set by loadFilteredPage and reused by loadNextPage.
   */
  String fromDateInput = "", toDateInput = "", toDate = "", fromDate = "";
  private String shopId;
  private static final int PAGE_SIZE = 20;
  /**
   * Tag for appending page requests; tag 0 marks a load whose reply replaces the list.
   */
  private static final int FLAG_NONE = 1;
  String programCode = "";

  /**
   * Builds a first-page request and checks each non-empty date against the resource pattern before
   * reformatting it; a mismatch or parse failure shows the error dialog and returns without
   * sending anything.
   */
  private void loadFilteredPage() {
    Bundle b = new Bundle();
    b.putString("cusID", albumSession.getCustomerId());
    b.putString("shopId", shopId);
    b.putInt("album_type", albumSession.getAlbumInfo().getAlbumType());
    b.putInt("max_image_per_page", PAGE_SIZE);
    // A filtered load always asks for the first page, because its reply replaces the list.
    b.putInt("page", 0);

    // matches() needs the whole trimmed text to fit the pattern, so a date with extra text around
    // it is rejected.
    Pattern p = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
    if (!StringUtils.isNullOrEmpty(fromDateInput)) {
      Matcher m1 = p.matcher(fromDateInput.trim());
      if (m1.matches()) {
        try {
          // Stored in the field as well as the bundle so later page requests send the same start
          // date.
          fromDate = StringUtils.formatDate(StringUtils.parseDate(fromDateInput.trim(), ""), "yyyy-MM-dd");
          b.putString("FROM_DATE", fromDate);
        } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
          activity
              .showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
          return;
        }
      } else {
        activity
            .showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
        return;
      }
    }

    // The end date goes through the same checks and, on failure, shows the same start-date error
    // text.
    if (!StringUtils.isNullOrEmpty(toDateInput)) {
      Matcher m2 = p.matcher(toDateInput.trim());
      if (m2.matches()) {
        try {
          toDate = StringUtils.formatDate(StringUtils.parseDate(toDateInput.trim(), ""), "yyyy-MM-dd");
          b.putString("TO_DATE", toDate);
        } catch (Exception e) {
          DebugLog.errorStackTrace("", e);
          activity
              .showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
          return;
        }
      } else {
        activity
            .showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
        return;
      }
    }
    // An empty code is what onCreateView sets when the argument equals the TEXT_ALL string.
    b.putString("programCode", programCode);
    // The trailing 0 matches the tag value handleResponseData treats as a replacing load.
    sendRequest(b, 294, ScreenNavigator.getInstance(), 0);
  }

  /**
   * Requests the next page of images.
   */
  public void loadNextPage() {
    // Skips the call when paging has ended or a page is still pending.
    if (!hasMore || loadingPage) {
      return;
    }

    Bundle bundle = new Bundle();
    bundle.putString("cusID", albumSession.getCustomerId());
    bundle.putString("shopId", shopId);
    bundle.putInt("album_type", albumSession.getAlbumInfo().getAlbumType());
    bundle.putInt("max_image_per_page", PAGE_SIZE);
    // Integer division gives the next page, e.g. 20 loaded gives page 1 and 40 gives page 2.
    bundle.putInt("page", loadedCount / PAGE_SIZE);
    // Only dates already validated and reformatted by loadFilteredPage are sent.
    if (!StringUtils.isNullOrEmpty(fromDate))
      bundle.putString("FROM_DATE", fromDate);

    if (!StringUtils.isNullOrEmpty(toDate))
      bundle.putString("TO_DATE", toDate);

    bundle.putString("programCode", programCode);

    // Built by hand so the tag can be FLAG_NONE, which sends the reply down the append branch.
    ThreadState request = new ThreadState();
    request.requestCode = 294;
    request.listener = this;
    request.data = bundle;
    request.tag = FLAG_NONE;
    // Set before dispatch so the guard above holds until a reply clears it.
    loadingPage = true;
    ScreenNavigator.getInstance().dispatch(request);
  }

  @Override
  public void handleResponse(ResponseEvent response) {
    // The flag is cleared here and again in handleResponseData, so it is released whichever of the
    // two the reply reaches.
    if (response.getRequest().requestCode == 294) {
      loadingPage = false;
    }
    super.handleResponse(response);
  }

  @Override
  public void handleResponseData(ResponseEvent response) {

    switch (response.getRequest().requestCode) {
      case 294:
        loadingPage = false;
        AlbumHolder data = (AlbumHolder) response.getModelData();
        // Tag 0 is a fresh load: clear plus addAll keeps the same list object the adapter holds.
        // hasMore follows the page size, e.g. 20 images give true and 7 give false.
        if (response.getRequest().tag == 0) {
          albumSession.getAlbumInfo().getListImage().clear();
          albumSession.getAlbumInfo().getListImage().addAll(data.getAlbumInfo().getListImage());
          adapter.notifyDataSetChanged();
          loadedCount = data.getAlbumInfo().getListImage().size();
          hasMore = loadedCount >= PAGE_SIZE;
        } else {
          // Append branch: a short page ends paging, e.g. 20 loaded plus a reply of 13 leaves
          // loadedCount 33 and hasMore false.
          if (data.getAlbumInfo().getListImage().size() < PAGE_SIZE)
            hasMore = false;

          loadedCount += data.getAlbumInfo().getListImage().size();
          albumSession.getAlbumInfo().getListImage().addAll(data.getAlbumInfo().getListImage());

          // show detail album info
          Bundle b = new Bundle();
          // Hands the grown album to an AlbumDetailFragment if one is found, via broadcast 159, so
          // it can show the new images.
          b.putSerializable("album_info", albumSession.getAlbumInfo());
          AlbumDetailFragment fragment =
              (AlbumDetailFragment) findFragment(DialogUtils.getTag(AlbumDetailFragment.class));
          if (fragment != null)
            fragment.onBroadcastReceived(
                159, b);

          adapter.notifyDataSetChanged();
        }
        break;
      default:
        super.handleResponseData(response); // goi ham mac dinh
        // cua lop cha
        break;
    }
  }

  @Override
  protected void onBroadcastReceived(int anhId, Bundle bundle) {
    switch (anhId) {
      case 153:
        loadNextPage();
        break;
      case 167:
        loadFilteredPage();
        break;
      case 169:
        // Broadcast 169 reloads only the instance that is on screen; 167 reloads regardless.
        if (this.isVisible()) {
          loadFilteredPage();
        }
        break;
      default:
        super.onBroadcastReceived(anhId, bundle); // goi ham mac dinh cua
        // lop cha
        break;
    }
  }

  public static class AlbumItemHolder {
    public ImageView imageView;
    public TextView nameView;
  }

  /**
   * Reads the same list object it was given, so it never keeps a copy of the images.
   */
  public class ProgramAlbumAdapter extends BaseAdapter {
    private ArrayList<AlbumImage> albums = new ArrayList<>();

    public ProgramAlbumAdapter(Context context, ArrayList<AlbumImage> albums) {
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
      // Returns the position, not the image; callers needing the image read the album list
      // directly.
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
      // Inflates only when no recycled row is supplied; the holder is kept in the row's tag to
      // skip later lookups.
      if (row == null) {
        LayoutInflater inflater =
            (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        row = inflater.inflate(R.layout.layout_album_detail_user, parent, false);
        viewCache = new AlbumItemHolder();
        viewCache.imageView = (ImageView) row.findViewById(R.id.imgAlbumImage);
        viewCache.nameView = (TextView) row.findViewById(R.id.tvAlbumName);
        row.setTag(viewCache);
      } else {
        viewCache = (AlbumItemHolder) row.getTag();
      }

      // Reset to the placeholder first, since a recycled row may still show an earlier image while
      // the new one loads.
      viewCache.imageView.setImageResource(R.drawable.album_default);

      if (!StringUtils.isNullOrEmpty(albums.get(position).imageUrl)) {
        // URLs containing FileUtils.URL_PREFIX are used as they are; any other value is treated as
        // a path appended to a fixed base address.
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

      // neu la phan tu cuoi cung va co phan tu moi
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
    // Passes the whole album plus the tapped index and navigates with request code 151.
    Bundle b = new Bundle();
    b.putSerializable("album_info", albumSession.getAlbumInfo());
    b.putInt("album_index_image", index);

    // call to action we want to load detail
    ThreadState request = new ThreadState();
    request.listener = this;
    request.data = b;
    request.requestCode = 151;
    ScreenNavigator.getInstance().navigate(request);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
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
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ViewGroup v = (ViewGroup) inflater.inflate(
        R.layout.layout_supervisor_album_detail_programe_view,
        container, false);
    // The base class wraps the inflated layout and returns the root view this method hands back.
    View rootView = super.onCreateView(inflater, v, savedInstanceState);
    hideHeader();
    // Expects the arguments set through newInstance; every header value and the album come from
    // them.
    Bundle b = this.getArguments();
    String customerId = b.getString("cusID");
    String customerCode = b.getString("cusCode");
    String customerName = b.getString("cusName");

    String staffCode = b.getString("staffCode", "");
    String staffName = b.getString("staffName", "");

    shopId = b.getString("shopId");

    fromDateInput = b.getString("FROM_DATE");
    toDateInput = b.getString("TO_DATE");

    PhotoAlbum albumInfo =
        (PhotoAlbum) b.getSerializable("album_info");
    programCode = b.getString("programCode");
    // Sends an empty program code when the argument is the localized "all" text.
    if (StringUtils.getString(R.string.TEXT_ALL).equals(programCode)) {
      programCode = "";
    }

    albumGrid = (GridView) v.findViewById(R.id.gvImageView);
    albumGrid.setOnItemClickListener(this);

    salesmanNameView = (TextView) v.findViewById(R.id.tvNVBHName);
    // Shows "code - name" when a staff code is given, otherwise the "all" text.
    if (!StringUtils.isNullOrEmpty(staffCode))
      salesmanNameView.setText(staffCode + " - " + staffName);
    else
      salesmanNameView.setText(StringUtils.getString(R.string.TEXT_ALL));
    programCodeView = (TextView) v.findViewById(R.id.tvProgrameCode);
    dateRangeView = (TextView) v.findViewById(R.id.tvFromDateToDate);
    customerView = (TextView) v.findViewById(R.id.tvKhachHang);

    programCodeView.setText(albumInfo.getAlbumTitle());
    // The date range line is filled only when at least one bound was supplied.
    if (!StringUtils.isNullOrEmpty(fromDateInput) || !StringUtils.isNullOrEmpty(toDateInput))
      dateRangeView.setText(fromDateInput + " - " + toDateInput);
    customerView.setText(customerCode + " - " + customerName);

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
        adapter = new ProgramAlbumAdapter(activity, albumSession.getAlbumInfo().getListImage());
      }
      albumGrid.setAdapter(adapter);
      // request album
      loadFilteredPage();
    }
    showHeader(customerCode, customerName);
    return rootView;
  }


  private void showHeader(String cusCode, String cusName) {
    SpannableTextBuilder spanTitle = new SpannableTextBuilder();
    String sHeader = StringUtils.getString(R.string.TITLE_VIEW_ALBUM_DETAIL_PROGRAME_FROM_GSNPP);
    spanTitle.append(sHeader);
    spanTitle.append(" ");
    spanTitle.appendStyled(cusCode + " - " + cusName, ColorUtils.getColor(R.color.WHITE),
        Typeface.BOLD);
    activity.showTitle(spanTitle);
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

  public static ProgramAlbumFragment newInstance(Bundle extras) {
    ProgramAlbumFragment instance = new ProgramAlbumFragment();

    instance.setArguments(extras);
    return instance;
  }
}
