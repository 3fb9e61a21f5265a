/*
 * Shows a paged grid of one customer's album images, filtered by shop, program code and an
 * optional date range. onCreateView reads the arguments, fills albumState, builds the adapter over
 * the album's image list and sends the first request (request code 294, tag 0) through
 * loadAlbumImages. handleResponseData replaces the list for tag 0 and appends for tag 1. When the
 * adapter binds the last loaded cell, it calls loadMoreImages, and the hasMoreData and
 * isLoadingMore flags stop repeated or useless page requests. Broadcasts can reset paging and
 * reload, or ask for the next page.
 */
package com.jalrolix.dmscore.album;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.model.media.album.AlbumImage;
import com.jalrolix.dmscore.model.report.AlbumHolder;
import com.jalrolix.dmscore.model.report.PhotoAlbum;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class hiển thị album theo chương trình
 */
public class AlbumProgramFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {


    /**
     * Holds the id of the thumbnail ImageView that getView looks up in each grid cell, using index
     * 0.
     */
    protected static final int[] IMAGE_VIEW_IDS = {R.id.imgAlbumImage};
    private static final int LOAD_MORE_REQUEST = 1;
    /**
     * Sets both the page size and the page index: with 40 images loaded, loadedCount / PAGE_SIZE
     * asks for page 2. A response with fewer than 20 images marks the last page.
     */
    private static final int PAGE_SIZE = 20;
    private GlobalBaseActivity parentActivity;
    private GridView gridView;
    private AlbumImageAdapter adapter = null;
    /**
     * Holds the customer id and album across view recreation; its initialized flag lets
     * onCreateView reuse the loaded images instead of requesting them again.
     */
    AlbumHolder albumState = new AlbumHolder();
    // so luong rows load tren gridview
    private int loadedCount = 0;
    /**
     * Comes from the "shopId" argument, or from the logged-in user's shop when that argument is
     * empty.
     */
    private String shopId;
    TextView programCodeView;
    TextView dateRangeView;
    TextView customerView;
    /**
     * Raw date texts from the arguments, checked and converted in loadAlbumImages.
     */
    String fromDateText = "";
    String toDateText = "";
    /**
     * Dates converted to yyyy-MM-dd by loadAlbumImages; loadMoreImages reuses them so later pages
     * keep the same filter without parsing again.
     */
    String fromDate = "";
    String toDate = "";
    /**
     * An empty string means no program filter; onCreateView sets it when the album's program code
     * equals the localized "all" text.
     */
    String programCode = "";
    // bien giong nhu cac site khac load them khi scroll
    // tranh goi api lai va lai khi da k con'
    private boolean hasMoreData = true;
    // dang cho ket qua load them, tranh goi lai cung trang
    private boolean isLoadingMore = false;

    /**
     * Builds the first-page request with tag 0. Each non-empty date text must match the date
     * pattern and parse; otherwise a dialog is shown and the method returns without sending
     * anything.
     */
    private void loadAlbumImages() {

        Bundle b = new Bundle();

        b.putString("cusID", albumState.getCustomerId());
        b.putString("shopId", shopId);
        b.putInt("album_type", albumState.getAlbum().getAlbumType());
        b.putInt("max_image_per_page", PAGE_SIZE);
        // Callers reset loadedCount to 0 before calling this, so this normally asks for page 0.
        b.putInt("page", loadedCount / PAGE_SIZE);

        Pattern datePattern = Pattern.compile(StringUtils
                .getString(R.string.TEXT_DATE_TIME_PATTERN));
        // An empty from-date text adds no FROM_DATE key, and fromDate keeps whatever value it
        // already had.
        if (!StringUtils.isNullOrEmpty(fromDateText)) {
            String temp = fromDateText.trim();
            Matcher mat = datePattern.matcher(temp);
            if (!mat.matches()) {
                parentActivity.showDialog(StringUtils
                        .getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            } else {
                try {
                    // Parse errors are caught below and reported with the same dialog as a pattern
                    // mismatch.
                    fromDate = StringUtils.formatDate(
                            StringUtils.parseDate(temp, ""), "yyyy-MM-dd");
                    b.putString("FROM_DATE", fromDate);
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    parentActivity.showDialog(
                            StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }
        }
        if (!StringUtils.isNullOrEmpty(toDateText)) {
            String temp = toDateText.trim();
            Matcher mat = datePattern.matcher(temp);
            if (!mat.matches()) {
                parentActivity
                        .showDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            } else {
                try {
                    toDate = StringUtils.formatDate(
                            StringUtils.parseDate(temp, ""), "yyyy-MM-dd");
                    b.putString("TO_DATE", toDate);
                } catch (Exception ex) {
                    DebugLog.errorStackTrace("", ex);
                    parentActivity.showDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                    return;
                }
            }
        }
        b.putString("programCode", programCode);
        // Tag 0 tells handleResponseData to replace the list rather than append to it.
        requestData(b, 294, ActionNavigator.getInstance(), 0);
    }

    /**
     * Hien thi tieu de
     *
     */
    private void showTitle(final int type, final String customerCode, final String customerName) {
        // Type 4 picks the "from album" title prefix and any other type picks the "from customer"
        // one; the customer code and name follow in white.
        SpannableTextBuilder builder = new SpannableTextBuilder();
        if (type == 4) {
            builder.append(StringUtils.getString(R.string.TITLE_VIEW_ALBUM_DETAIL_PROGRAME_FROM_ALBUM));
        } else {
            builder.append(StringUtils.getString(R.string.TITLE_VIEW_ALBUM_DETAIL_PROGRAME_FROM_CUSTOMER));
        }

        builder.append(" ");
        builder.appendColor(customerCode + " - "
                + customerName, ColorUtils.getColor(R.color.WHITE), 1);
        hideHeader();
        parentActivity.setTitleName(builder);
    }

    /**
     * Turns text shaped as "Y-M-D h:m:s" into "D/M/Y - h:m": it splits on the space, reverses the
     * dash-separated date parts with slashes, and cuts the time at its last colon. Input without a
     * space, or a time without a colon, throws an index exception.
     */
    public static String formatDisplayDate(String dateTime) {
        String[] time = dateTime.split(" ");
        String date = time[0];
        String hourse = time[1];
        String[] dateParts = date.split("-");
        StringBuilder builder = new StringBuilder();
        // With fewer than three date parts, only the shortened time is returned.
        if (dateParts.length >= 3) {
            builder.append(dateParts[2]).append("/");
            builder.append(dateParts[1]).append("/");
            builder.append(dateParts[0]).append(" - ");
        }
        builder.append(hourse.substring(0, hourse.lastIndexOf(":")));
        return builder.toString().trim();

    }

    /**
     * Caches a grid cell's child views in the cell's tag so recycled cells skip findViewById.
     */
    public static class ViewHolder {
        public ImageView imageView;
        public TextView nameView;
    }

    public static AlbumProgramFragment newInstance(Bundle args) {
        AlbumProgramFragment f = new AlbumProgramFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * load more image album
     */
    public void loadMoreImages() {
        if(hasMoreData && !isLoadingMore) {
            isLoadingMore = true;
            Bundle b = new Bundle();

            b.putString("cusID", albumState.getCustomerId());
            b.putString("shopId", shopId);
            b.putInt("album_type", albumState.getAlbum().getAlbumType());
            b.putInt("max_image_per_page", PAGE_SIZE);
            b.putInt("page", loadedCount / PAGE_SIZE);
            if(!StringUtils.isNullOrEmpty(fromDate)) {
                b.putString("FROM_DATE", fromDate);
            }
            if(!StringUtils.isNullOrEmpty(toDate)) {
                b.putString("TO_DATE", toDate);
            }
            b.putString("programCode", programCode);
            requestData(b, 294,
                    ActionNavigator.getInstance(), 1);
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        // Clears isLoadingMore for any load-more response that arrives here, before the base class
        // handles it, so paging is not left blocked.
        if (event.getActionEvent().requestCode == 294 && event.getActionEvent().tag == 1) {
            isLoadingMore = false;
        }
        super.handleResponse(event);
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // Responses other than request 294 go to the base class.
        if (event.getActionEvent().requestCode != 294) {
            super.handleResponseData(event);
        } else {
            AlbumHolder container = (AlbumHolder) event.getModelData();
            // For a reload, the contents of the shared list are replaced, so the adapter, which
            // holds the list it was given, sees the new images.
            if (event.getActionEvent().tag == 0) {
                albumState.getAlbum().getImageList().clear();
                albumState.getAlbum().getImageList().addAll(container.getAlbum().getImageList());
                adapter.notifyDataSetChanged();
                loadedCount = container.getAlbum().getImageList().size();
                // For example, a reload returning 12 images sets loadedCount to 12 and stops
                // further paging.
                if (loadedCount < PAGE_SIZE)
                    hasMoreData = false;
            } else {
                if(container.getAlbum().getImageList().size() < PAGE_SIZE) {
                    hasMoreData = false;
                }
                // index is the number of new images; 40 loaded plus 20 new gives 60, so the next
                // request asks for page 3.
                int index = container.getAlbum().getImageList().size();
                loadedCount += index;
                isLoadingMore = false;
                albumState.getAlbum().getImageList().addAll(container.getAlbum().getImageList());
                Bundle bdl = new Bundle();
                // The whole updated album is sent, so an open full-screen viewer can show the
                // appended images.
                bdl.putSerializable("album_info",
                        albumState.getAlbum());
                // Sua album neu dang xem o che do full screen
                FullImageFragment f = (FullImageFragment) findFragment(DialogUtils
                        .getTagOf(FullImageFragment.class));
                if (f != null) {
                    f.onBroadcastReceived(
						159, bdl);
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    protected void onBroadcastReceived(int action, Bundle b) {
        // 167 reloads from page 0 unconditionally, 169 does the same only while this fragment is
        // visible, and 153 asks for the next page; other actions go to the base class.
        switch (action) {
            case 167:
                // hasMoreData must be reset as well, or a list that once ended would never page
                // again after the reload.
                loadedCount = 0;
                hasMoreData = true;
                loadAlbumImages();
                break;
            case 169:
                if (isVisible()) {
                    loadedCount = 0;
                    hasMoreData = true;
                    loadAlbumImages();
                }

                break;
            case 153:
                loadMoreImages();
                break;
            default:
                super.onBroadcastReceived(action, b);
                break;
        }
    }

    @Override
    public void onEvent(int position, View v, Object object) {
        onItemAction(position, v, object);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity is not a GlobalBaseActivity the warning is logged and parentActivity stays
        // null.
        try {
            parentActivity = (GlobalBaseActivity) activity;
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is handed to the base class as its container; child views are looked up in v,
        // while the base class's returned view is what this method returns.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_photo_thumbnail_programe_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        // User types 1 and 10, type 2, and types 3 and 7 each load a different access
        // configuration; other types load none.
        if (GlobalInfo.getInstance().getProfile().getUser().getUserType() == 1
                || GlobalInfo.getInstance().getProfile().getUser().getUserType() == 10) {
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.NVBH_DSHINHANH_HINHANHKH);
        } else if (GlobalInfo.getInstance().getProfile().getUser().getUserType() == 2) {
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.GSNPP_DSHINHANH_HINHANHKH);
        } else if (GlobalInfo.getInstance().getProfile().getUser().getUserType() == 3
                || GlobalInfo.getInstance().getProfile().getUser().getUserType() == 7) {
            ViewAccessController.getInstance().loadConfigFor(
                    AccessCodes.ScreenCode.TBHV_HINHANH_DANHSACHHINHANH_ALBUM);
        }

        // The arguments must include "album_info", because the album is dereferenced right away.
        Bundle bundle = getArguments();
        String customerId = bundle.getString("cusID");
        String customerCode = bundle.getString("cusCode");
        String customerName = bundle.getString("cusName");
        shopId = bundle
                .getString("shopId");
        if (StringUtils.isNullOrEmpty(shopId)) {
            shopId = GlobalInfo.getInstance().getProfile().getUser().getShopId();
        }
        fromDateText = bundle
                .getString("FROM_DATE");
        toDateText = bundle.getString("TO_DATE");
        PhotoAlbum album = (PhotoAlbum) bundle
                .getSerializable("album_info");
        // Concatenating with "" turns the program code into a string so it can be compared with
        // the "all" text.
        programCode = album.getProgramCode() + "";
        if (StringUtils.getString(R.string.TEXT_ALL).equals(programCode)) {
            programCode = "";
        }
        gridView = (GridView) v.findViewById(R.id.gvImageView);
        gridView.setOnItemClickListener(this);
        programCodeView = (TextView) v.findViewById(R.id.tvProgrameCode);
        dateRangeView = (TextView) v.findViewById(R.id.tvFromDateToDate);
        customerView = (TextView) v.findViewById(R.id.tvMaTenKH);
        programCodeView.setText(album.getAlbumTitle());
        // The range label is set only when at least one date text is present.
        if (!StringUtils.isNullOrEmpty(fromDateText) || !StringUtils.isNullOrEmpty(toDateText)) {
            dateRangeView.setText(fromDateText + " - " + toDateText);
        }
        customerView.setText(customerCode + " - " + customerName);
        // On view recreation with the same fragment instance, the existing adapter and images are
        // reattached and no request is sent.
        if (albumState.initialized) {
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            albumState.setCustomerId(customerId);
            albumState.setCustomerName(customerName);
            albumState.setAlbum(album);
            albumState.initialized = true;
            // The adapter is built only once and is given the album's image list, which later
            // reloads and appends change in place.
            if (adapter == null) {
                adapter = new AlbumImageAdapter(parentActivity,
                        albumState.getAlbum().getImageList());
            }
            gridView.setAdapter(adapter);
            loadAlbumImages();
        }

        int type = bundle.getInt("type", 0);
        showTitle(type, customerCode, customerName);
        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        // Opens the full-screen viewer (action 151) with the whole album and the tapped index, and
        // passes this fragment's tag as "FROM".
        Bundle b = new Bundle();
        b.putSerializable("album_info",
                albumState.getAlbum());
        b.putInt("album_index_image", position);
        b.putString("FROM", getFragmentTag());
        // show full screen fragment
        switchFragment(b, 151,
                SaleActionHandler.getInstance());

    }

    /**
     * Renders the image list it was given; the Context argument is not used, and inflation goes
     * through parentActivity.
     */
    public class AlbumImageAdapter extends BaseAdapter {
        private ArrayList<AlbumImage> albums = new ArrayList<>();

        public AlbumImageAdapter(Context c, ArrayList<AlbumImage> albums) {
            this.albums = albums;
        }

        public int getCount() {
            if (albums != null) {
                return albums.size();
            } else {
                return 0;
            }

        }

        /**
         * Returns the position itself, not the image at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        // create or reuse the view for each item referenced by the Adapter
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater li = (LayoutInflater) parentActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.layout_album_detail_user, parent,
                        false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView
                        .findViewById(AlbumProgramFragment.IMAGE_VIEW_IDS[0]);
                holder.nameView = (TextView) convertView.findViewById(R.id.tvAlbumName);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Resets the placeholder first, so a recycled cell does not show the previous image
            // while the new one loads or when there is no URL.
            holder.imageView.setImageResource(R.drawable.album_default);
            if (!StringUtils.isNullOrEmpty(albums.get(position).url)) {
                // relative paths are resolved against the image server
                if (albums.get(position).url.contains(FileUtils.URL_PREFIX)) {
                    ColorUtils.loadImage(albums.get(position).url, holder.imageView);
                } else {
                    ColorUtils.loadImage("http://images.example:8080/portal" + albums.get(position).url, holder.imageView);
                }
            }

            holder.nameView.setText(albums.get(position).title);
            // Binding the last loaded cell starts the next page; with 20 loaded, position 19
            // triggers it, and the flags in loadMoreImages stop duplicate or final-page requests.
            if (position == (loadedCount - 1)) {
                loadMoreImages();
            }
            return convertView;
        }

    }

}
