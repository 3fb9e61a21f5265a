/*
 * Shows a supervisor one customer's photo albums: a fixed grid of three default albums, and a grid
 * of display-program albums filtered by a program spinner and a date range. onCreateView builds
 * the album lists into albumData once and sends request 148. handleResponseData then copies counts
 * and cover URLs into the existing PhotoAlbum objects, rebuilds the spinner and display-program
 * list, and runs searchAlbums, which validates the dates and sends request 295 for program albums.
 * Taking a photo goes through the program popup, onAction and checkLocationAndTakePhoto, then
 * uploadTakenPhoto; its response (163) reloads the albums. Both adapters hold albumData's own
 * lists, so the lists are cleared and refilled in place.
 */
package com.jalrolix.dmscore.album2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.listener.ActionListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.CrashHandler;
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
import java.util.regex.Pattern;

/**
 * Listens for its own grids, buttons, date fields, spinner, popup actions and date picker, so each
 * callback compares the source view or action id against its fields to pick a branch.
 */
public class SupervisorAlbumFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, ActionListener,
        DatePickerDialog.OnDateSetListener {

    /**
     * Action id handled by onItemAction: puts the default range (two days back to today) back into
     * both date fields and copies it into the raw date fields.
     */
    public final static int ACTION_RESET_DATES = 0;
    /**
     * Passed to DialogUtils.showDialog with the too-far-from-customer warning; onItemAction
     * dismisses the program popup when this action comes back.
     */
    public final static int ACTION_CLOSE_DIALOG = 16;

    protected static final int[] ALBUM_IMAGE_IDS = {R.id.imgAlbumImage};

    /**
     * Choice codes handled by onAction: CHOICE_FIRST leads to image type 2 (CHOICE_SECOND), and
     * CHOICE_SECOND leads to image type 1.
     */
    private static final int CHOICE_FIRST = 1;
    private static final int CHOICE_SECOND = 2;

    /**
     * Read from the fragment arguments in onAttach and sent with every album request and every
     * detail-screen bundle; stays null if the arguments are missing.
     */
    String staffId;

    // grid view tren user album
    private VNMStableGridView userAlbumGrid;

    /**
     * Stays hidden until a load or search returns program albums; a search with no results hides
     * it again.
     */
    private VNMStableGridView programAlbumGrid;

    /**
     * Backed by albumData.getUserAlbums() itself, not a copy, so count and URL updates show after
     * notifyDataSetChanged.
     */
    private AlbumAdapter userAlbumAdapter;
    // chương trình trưng bày
    private AlbumAdapter programAlbumAdapter;

    // btn chup hinh
    Button takePhotoButton;
    // btn search
    Button searchButton;
    // ma khach hang
    TextView customerCodeView;
    // ten khach hang
    TextView customerNameView;
    // từ ngày , đến ngay
    VNMEditTextClearable fromDateInput, toDateInput;
    // spinner chon chương trinh chụp hinh
    Spinner programSpinner;
    /**
     * Made visible only when the first album load returns at least one program album.
     */
    LinearLayout searchLayout;
    /**
     * Shown in place of the program grid when request 295 returns an empty or null list.
     */
    TextView noDataView;
    /**
     * Image type chosen when capture is allowed; uploadTakenPhoto sends it as objectType. A value
     * of 4 marks a display-program photo.
     */
    private int objectType;
    /**
     * Its file is deleted when request 166 completes.
     */
    File photoFile;
    /**
     * Set to 1 for the from field or 2 for the to field in onTouch before the picker opens;
     * applyPickedDate reads it to decide which field gets the date.
     */
    private int pickingDateField;
    /**
     * Text of the date fields as last read by searchAlbums, untrimmed. It is "" when the field was
     * empty.
     */
    private String fromDateRaw;
    private String toDateRaw;
    /**
     * Dates passed as FROM_DATE and TO_DATE when a program album is opened; searchAlbums sets them
     * from the raw values.
     */
    private String savedFromDate;
    private String savedToDate;
    /**
     * Popup built lazily by showAlbumSelectDialog and reused. It is set to null when new display
     * programs arrive, so the next open rebuilds it with the new rows.
     */
    AlertDialog programDialog;
    public static final int ACTION_OPEN_CAMERA = 15;
    public static final int ACTION_ADD_ALBUM = 17;
    // khach hang
    private Customer customer;
    // ID cua shop(NPP)
    private String shopId;
    // ma NV super
    private String staffOwnerId;
    /**
     * Dates in yyyy-MM-dd form sent to the server; an empty string means that side of the range is
     * unbounded.
     */
    private String fromDateFormatted = "";
    private String toDateFormatted = "";

    /**
     * Code of the selected spinner row. The "All" row carries "", so no program filter is applied.
     */
    private String programCode = "";

    /**
     * Cached spinner rows. When any spinner items exist, index 0 is the "All" row; null forces
     * setupProgramSpinner to rebuild from albumData.
     */
    private List<SpinnerItem> programCategories = null;
    /**
     * routingId and cycleId come from the arguments in onCreateView. They are forwarded to the
     * program album screen, and routingId also goes into photo uploads.
     */
    private long routingId = 0;
    private long cycleId = 0;
    /**
     * Kept as a field, so it survives view recreation while the fragment instance lives; its
     * loaded flag decides whether onCreateView reloads.
     */
    AlbumData albumData = new AlbumData();
    // chuong trinh trung bay duoc chon
    public DisplayProgram selectedDisplayProgram = null;

    /**
     * The args must carry the keys read in onAttach and onCreateView: staffId, shopId,
     * staffOwnerId, customerDTO, routingId and cycleId.
     */
    public static SupervisorAlbumFragment newInstance(Bundle args) {

        SupervisorAlbumFragment fragment = new SupervisorAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the arguments are missing, the exception is only logged and the three ids stay null;
        // later requests then send null values.
        try {
            staffId = getArguments().getString("staffId");
            shopId = getArguments().getString("shopId");
            staffOwnerId = getArguments().getString("staffOwnerId");
        } catch (Exception ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is handed to BaseFragment.onCreateView, and the view it returns is
        // the one this method returns.
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_supervisor_album_user_view, container, false);
        View view = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        Bundle dataToFragment = getArguments();
        // DTO Khách hàng
        customer = (Customer) dataToFragment.getSerializable("customerDTO");
        routingId = dataToFragment.getLong("routingId");
        cycleId = dataToFragment.getLong("cycleId");
        String subTitle = StringUtils.getString(R.string.TILE_VIEW_NUMBER_LIST_USER_GSNPP);
        bindViews(v);
        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.setTitle(subTitle);
        builder.appendColored(" " + customer.getCustomerName(),
                ColorUtils.getColor(R.color.WHITE), Typeface.BOLD);
        activity.showTitle(builder);
        customerCodeView.setText(customer.getCustomerCode());
        customerNameView.setText(customer.getCustomerName());

        // When the instance is reused with loaded already true, the existing adapters are
        // reattached and the spinner is rebuilt from cached rows, with no new request.
        if (albumData.loaded) {
            userAlbumGrid.setAdapter(userAlbumAdapter);
            userAlbumAdapter.notifyDataSetChanged();
            programAlbumGrid.setAdapter(programAlbumAdapter);
            programAlbumAdapter.notifyDataSetChanged();
            setupProgramSpinner();
        } else {
            // First creation: the program grid starts hidden, the lists are emptied, the three
            // default albums are seeded and the adapters are bound before the load request goes
            // out.
            programAlbumGrid.setVisibility(View.GONE);
            albumData.setCustomer(customer);
            albumData.getUserAlbums().clear();
            albumData.getProgramAlbums().clear();
            albumData.loaded = true;
            // cac album mac dinh cua khach hang
            addDefaultAlbums();
            userAlbumAdapter = new AlbumAdapter(activity, albumData.getUserAlbums());
            userAlbumGrid.setAdapter(userAlbumAdapter);
            userAlbumAdapter.notifyDataSetChanged();
            programAlbumAdapter = new AlbumAdapter(activity, albumData.getProgramAlbums());
            programAlbumGrid.setAdapter(programAlbumAdapter);
            programAlbumAdapter.notifyDataSetChanged();
            // Sends request 148 with check_request_combobox set to true.
            requestAlbumData(true);
        }
        return view;
    }

    /**
     * Pairs album types 0, 1 and 2 by index with their localized names. handleResponseData later
     * matches the server's user albums to these entries by index, so this order matters.
     */
    private void addDefaultAlbums() {
        String[] albumTypes = {"0", "1", "2"};
        String[] albumNames = {StringUtils.getString(R.string.TEXT_PHOTO_CLOSE_DOOR),
                StringUtils.getString(R.string.TEXT_PHOTO_DISPLAY),
                StringUtils.getString(R.string.TEXT_PHOTO_SALE_POSITION)};

        for (int index = 0, len = albumNames.length; index < len; index++) {
            PhotoAlbum album = new PhotoAlbum();
            String albumTypeStr = albumTypes[index];
            String albumName = albumNames[index];
            album.setAlbumType(Integer.parseInt(albumTypeStr));
            album.setAlbumName(albumName);
            albumData.getUserAlbums().add(album);
        }
    }

    /**
     * Tim cac view
     *
     * @param v
     */
    private void bindViews(ViewGroup v) {
        // Both grids send clicks to onItemClick, which tells them apart by reference.
        userAlbumGrid = (VNMStableGridView) v.findViewById(R.id.gvImageUserAlbumView);
        userAlbumGrid.setOnItemClickListener(this);
        userAlbumGrid.setExpanded(true);

        programAlbumGrid = (VNMStableGridView) v.findViewById(R.id.gvImageProgrameAlbumView);
        programAlbumGrid.setOnItemClickListener(this);
        programAlbumGrid.setExpanded(true);

        takePhotoButton = (Button) v.findViewById(R.id.btTakePhoto);
        takePhotoButton.setOnClickListener(this);

        searchButton = (Button) v.findViewById(R.id.btSearch);
        searchButton.setOnClickListener(this);

        customerCodeView = (TextView) v.findViewById(R.id.tvKH);
        customerNameView = (TextView) v.findViewById(R.id.tvHoTenKH);

        fromDateInput = (VNMEditTextClearable) v.findViewById(R.id.etFromDate);
        toDateInput = (VNMEditTextClearable) v.findViewById(R.id.etToDate);
        // Default range: the from field gets the date two days back and the to field gets the
        // start of today, both in DateUtils' date format pattern.
        fromDateInput.setText(DateUtils.formatDate(DateUtils.addDays(-2), DateUtils.getDateFormat().toPattern()));
        toDateInput.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern()));
        // Touches on both date fields reach onTouch, which opens the date picker instead of
        // allowing typing.
        fromDateInput.setOnTouchListener(this);
        toDateInput.setOnTouchListener(this);
        toDateInput.setTouchEnabled(false);
        fromDateInput.setTouchEnabled(false);

        programSpinner = (Spinner) v.findViewById(R.id.spinnerPhotoPrograme);
        programSpinner.setOnItemSelectedListener(this);

        searchLayout = (LinearLayout) v.findViewById(R.id.rlSearch);
        noDataView = (TextView) v.findViewById(R.id.tvNoDataResult);
        noDataView.setVisibility(View.GONE);
    }

    /**
     * The popup is built only on first use, or after handleResponseData nulls it. Its rows are
     * albumData's display programs at build time, and selections come back through onAction
     * because this fragment is passed as the listener.
     */
    private void showAlbumSelectDialog() {
        if (programDialog == null) {
            AlertDialog.Builder popUp = new AlertDialog.Builder(activity,
                    R.style.DarkAlertDialog);
            DisplayProgramPopup dialog = new DisplayProgramPopup(activity, this);
            ArrayList<DisplayProgram> dispalyProgram = albumData.getDisplayPrograms();
            dialog.setTitle(StringUtils
                    .getString(R.string.TEXT_SELECT_ALBUM_TAKE_PHOTO));
            dialog.setRows(dispalyProgram);
            popUp.setView(dialog.popupView);
            programDialog = popUp.create();
            // Outside touches do not close it; it closes through onAction or ACTION_CLOSE_DIALOG.
            programDialog.setCanceledOnTouchOutside(false);
            Window window = programDialog.getWindow();
            // Alpha 0 makes the window background fully transparent, so only the popup view is
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255,
                    255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        programDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Clicks at positions at or past the current list size are ignored, so a grid that is out
        // of step with its list does not throw.
        if (parent == userAlbumGrid) {
            if (position >= albumData.getUserAlbums().size()) {
            } else {
                openUserAlbum(position);
            }
        } else if (parent == programAlbumGrid) {
            if (position >= albumData.getProgramAlbums().size()) {
            } else {
                openProgramAlbum(position);
            }
        }
    }

    private void openUserAlbum(int position) {
        // Only albums holding at least one image open the detail screen (navigation 152); empty
        // albums ignore the click.
        if (albumData.getUserAlbums().get(position).getImageCount() > 0) {
            Bundle result = new Bundle();
            result.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
            // Add ShopId
            result.putString("shopId", shopId);
            result.putString("cusCode", albumData.getCustomer().getCustomerCode());
            result.putString("cusName", albumData.getCustomer().getCustomerName());
            result.putString("createUser", albumData.getCustomer().getCreateUser());
            result.putSerializable("album_info", albumData.getUserAlbums().get(position));
            // Add StaffId
            result.putString("staffId", staffId);
            switchFragment(result, 152, ScreenNavigator.getInstance());
        }
    }

    private void openProgramAlbum(int position) {
        // Same gate as for user albums. The bundle also carries the dates of the last search and
        // the routing and cycle ids.
        if (albumData.getProgramAlbums().get(position).getImageCount() > 0) {
            Bundle result = new Bundle();
            result.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
            result.putString("cusName", albumData.getCustomer().getCustomerName());
            result.putString("cusCode", albumData.getCustomer().getCustomerCode());
            result.putString("createUser", albumData.getCustomer().getCreateUser());
            result.putString("FROM_DATE", savedFromDate);
            result.putString("TO_DATE", savedToDate);
            // Add ShopId
            result.putString("shopId", shopId);
            // Add StaffId
            result.putString("staffId", staffId);
            result.putSerializable("album_info", albumData.getProgramAlbums().get(position));
            result.putLong("routingId", routingId);
            result.putLong("cycleId", cycleId);
            // isTakePhoto is true only when the album's displayProgramId matches a spinner row
            // code; see hasProgramCode.
            if (hasProgramCode(albumData.getProgramAlbums().get(position).displayProgramId)) {
                result.putBoolean("isTakePhoto", true);
            } else {
                result.putBoolean("isTakePhoto", false);
            }
            switchFragment(result, 152, ScreenNavigator.getInstance());
        }
    }

    /**
     * Choosing a spinner row does not search; searchAlbums reads the spinner position when the
     * search button is pressed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        if (v == takePhotoButton) {
            showAlbumSelectDialog();
        } else if (v == searchButton) {
            // The keyboard is hidden before searching, so the result grid is not covered.
            DialogUtils.hideKeyboard(activity);
            searchAlbums();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The picker opens when the field's own onTouchEvent returns false, and starts from the
        // field's current text. onTouch always returns true, so the event is consumed either way.
        if (v == fromDateInput && !fromDateInput.onTouchEvent(event)) {
            pickingDateField = 1;
            activity.showDatePicker(fromDateInput.getText().toString(), true, this);
        }
        if (v == toDateInput && !toDateInput.onTouchEvent(event)) {
            pickingDateField = 2;
            activity.showDatePicker(toDateInput.getText().toString(), true, this);
        }
        return true;
    }

    /**
     * Keeps the given list reference rather than a copy, so refilling albumData's lists and
     * calling notifyDataSetChanged is enough to refresh.
     */
    public class AlbumAdapter extends BaseAdapter {

        private ArrayList<PhotoAlbum> albums = new ArrayList<PhotoAlbum>();

        public AlbumAdapter(Context context, ArrayList<PhotoAlbum> albums) {
            this.albums = albums;
        }

        @Override
        public int getCount() {
            // A null list gives a count of 0 instead of throwing.
            if (this.albums != null) {
                return this.albums.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the album; callers index albumData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View-holder reuse: a new row view is inflated only when there is no recycled view,
            // and the holder is kept in the view's tag.
            View v = convertView;
            AlbumViewHolder holder;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.layout_album_user, parent, false);
                holder = new AlbumViewHolder();
                holder.imgAlbum = (ImageView) v.findViewById(R.id.imgAlbumImage);
                holder.imgBackground = (ImageView) v.findViewById(R.id.imgAlbumBackground);
                holder.tvAlbumName = (TextView) v.findViewById(R.id.tvAlbumName);
                holder.tvNumImage = (TextView) v.findViewById(R.id.tvNumImage);
                v.setTag(holder);
            } else {
                holder = (AlbumViewHolder) v.getTag();
            }
            // Default images are set on every bind, so a recycled view does not keep the previous
            // album's cover while a new one loads.
            holder.imgAlbum.setImageResource(R.drawable.album_default);
            holder.imgBackground.setImageResource(R.drawable.album_background);
            if (!StringUtils.isEmpty(albums.get(position).getImageUrl())) {
                // URLs containing TAKEN_PHOTOS_DIR are local file paths loaded as they are; any
                // other non-empty URL is treated as server-relative and prefixed with the gallery
                // base address.
                if (albums.get(position).getImageUrl().contains(FileUtils.TAKEN_PHOTOS_DIR)) {
                    ColorUtils.loadImage(albums.get(position).getImageUrl(), holder.imgAlbum);
                } else {
                    ColorUtils.loadImage("http://media.example:8080/gallery" + albums.get(position).getImageUrl(), holder.imgAlbum);
                }
            }
            holder.tvAlbumName.setText(albums.get(position).getAlbumName());

            // For example, an image count of 3 renders as "3 " followed by the localized photo
            // label.
            holder.tvNumImage.setText(albums.get(position).getImageCount() + " " + StringUtils.getString(R.string.TEXT_PHOTO));
            return v;
        }
    }


    public static class AlbumViewHolder {
        public ImageView imgAlbum;
        public TextView tvAlbumName;
        public TextView tvNumImage;
        public ImageView imgBackground;
    }

    /**
     * Builds the row cache only when it is null. "All" is added only when spinner items exist, so
     * with no items the spinner is empty. Example: items [code "12", name "A"] give the rows
     * ["All", "12 - A"].
     */
    private void setupProgramSpinner() {
        if (programCategories == null) {
            programCategories = new ArrayList<>();
            SpinnerItem photoAllProgram = new SpinnerItem();
            photoAllProgram.name = StringUtils
                    .getString(R.string.TEXT_ALL);
            photoAllProgram.fullName = StringUtils
                    .getString(R.string.TEXT_ALL);
            photoAllProgram.code = "";
            if (albumData.getSpinnerItems() != null && albumData.getSpinnerItems().size() > 0) {
                programCategories.add(photoAllProgram);
            }
            if (albumData.getSpinnerItems() != null) {
                int total = albumData.getSpinnerItems().size();
                SpinnerItem photoProgram = null;
                for (int k = 0; k < total; k++) {
                    photoProgram = albumData.getSpinnerItems().get(k);
                    programCategories.add(photoProgram);
                }
            }
        }
        int size = programCategories.size();
        String[] display = new String[size];
        for (int i = 0; i < size; i++) {
            SpinnerItem item = programCategories.get(i);
            // Row 0 shows the name alone because it is the "All" row with code ""; later rows show
            // "code - name".
            if (i == 0) {
                display[i] = item.name;
            } else {
                display[i] = item.code + " - " + item.name;
            }
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, display);
        programSpinner.setAdapter(adapter);
        // The selection is reset to row 0 (All) on every rebuild, so the following search is
        // unfiltered.
        programSpinner.setSelection(0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleResponseData(ResponseEvent event) {
        // Progress dialogs are dismissed before any response is handled.
        activity.dismissAllDialogs();
        switch (event.getActionEvent().requestCode) {
            // Album load response. It updates albumData in place so the adapters, which share its
            // lists, keep working.
            case 148: {
                AlbumData albumResult = (AlbumData) event.getModelData();

                // Only the distance limit and the per-album count and URL are copied from the
                // response. The local PhotoAlbum objects are kept because both adapters hold
                // references to these same lists.
                albumData.maxDistance = albumResult.maxDistance;

                // Cap nhat so luong va URL
                int total = albumData.getUserAlbums().size();
                // Reads the response's user album at each local index. The response must list at
                // least as many user albums, in the order set by addDefaultAlbums; otherwise
                // get(i) throws.
                for (int i = 0; i < total; i++) {
                    PhotoAlbum localAlbum = albumData.getUserAlbums().get(i);
                    PhotoAlbum loadedAlbum = albumResult.getUserAlbums().get(i);
                    localAlbum.setImageCount(loadedAlbum.getImageCount());
                    localAlbum.setImageUrl(loadedAlbum.getImageUrl());
                }

                // Cau hinh spinner chu trinh trung bay
                if (albumResult.getSpinnerItems() != null
                        && albumResult.getSpinnerItems().size() > 0) {
                    if (albumData.getSpinnerItems() != null) {
                        albumData.getSpinnerItems().clear();
                    }
                    albumData.getSpinnerItems().addAll(albumResult.getSpinnerItems());
                    if (albumResult.getDisplayPrograms() != null && albumResult.getDisplayPrograms().size() > 0) {
                        if (albumData.getDisplayPrograms() != null) {
                            albumData.getDisplayPrograms().clear();
                        }

                        // reset popup so no programId in popup cb
                        if (programDialog != null) {
                            // The old popup still holds the previous program rows, so it is
                            // dismissed and dropped; showAlbumSelectDialog then builds a new one.
                            programDialog.dismiss();
                            programDialog = null;
                        }

                        albumData.getDisplayPrograms().addAll(albumResult.getDisplayPrograms());
                    }
                    // Nulling the cache makes setupProgramSpinner rebuild it from the new spinner
                    // items.
                    if (programCategories != null) {
                        programCategories.clear();
                        programCategories = null;
                    }
                    setupProgramSpinner();
                }

                // Program albums are replaced only when the response has some. An empty result
                // keeps the current list and visibility.
                if (albumResult.getProgramAlbums() != null
                        && albumResult.getProgramAlbums().size() > 0) {
                    albumData.getProgramAlbums().clear();
                    albumData.getProgramAlbums().addAll(albumResult.getProgramAlbums());
                    programAlbumGrid.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.VISIBLE);
                }

                userAlbumAdapter.notifyDataSetChanged();
                programAlbumAdapter.notifyDataSetChanged();
                // A search runs right after each load, so the program grid follows the current
                // date fields and spinner row, which is row 0 after a rebuild.
                searchAlbums();
                logWaitTimeEvent(ScreenCode.GSNPP_LAYDANHSACHHINHANH, event.getActionEvent());
                break;
            }
            case 166: {
                // Deletes the local photo file, reloads with check_request_combobox false, and
                // sends broadcast 167 to a UserAlbumFragment if one is found.
                File ImageFile = new File(photoFile.getAbsolutePath());
                if (ImageFile.exists()) {
                    ImageFile.delete();
                }
                requestAlbumData(false);
                UserAlbumFragment f = (UserAlbumFragment) findFragment(DialogUtils
                        .getTagForClass(UserAlbumFragment.class));
                if (f != null) {
                    f.onBroadcastReceived(167, null);
                }
                break;
            }
            case 163: {
                // After an upload, the load is repeated and any open UserAlbumFragment is
                // notified. selectedDisplayProgram is cleared, so the next display photo needs a
                // new popup choice.
                logWaitTimeEvent(ScreenCode.GSNPP_CHUPHINHTAIDIEMBAN, event.getActionEvent());
                requestAlbumData(false);
                UserAlbumFragment f = (UserAlbumFragment) findFragment(DialogUtils
                        .getTagForClass(UserAlbumFragment.class));
                if (f != null) {
                    f.onBroadcastReceived(167, null);
                }
                selectedDisplayProgram = null;
                break;
            }

            // Search result. A non-empty list replaces the program albums and shows the grid. An
            // empty or null list hides the grid and shows noDataView, leaving the old items in the
            // list.
            case 295: {
                ArrayList<PhotoAlbum> programAlbumList = (ArrayList<PhotoAlbum>) event
                        .getModelData();
                if (programAlbumList != null && programAlbumList.size() > 0) {
                    albumData.getProgramAlbums().clear();
                    albumData.getProgramAlbums().addAll(programAlbumList);
                    noDataView.setVisibility(View.GONE);
                    programAlbumGrid.setVisibility(View.VISIBLE);
                    programAlbumGrid.requestFocus();
                } else {
                    programAlbumGrid.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.requestFocus();
                }
                programAlbumAdapter.notifyDataSetChanged();
                break;
            }

            // Ignored here; handleResponse reloads the albums when request 164 returns code 200.
            case 164:
                break;

            default:
                super.handleResponseData(event);
                break;
        }
    }

    @Override
    public void handleResponse(ResponseEvent e) {
        activity.dismissAllDialogs();

        switch (e.getActionEvent().requestCode) {
            case 164: {
                // Only code 200 triggers a full reload with check_request_combobox true; any other
                // code goes to the base handler.
                if (e.getCode() == 200) {
                    requestAlbumData(true);
                } else {
                    super.handleResponse(e);
                }
                break;
            }
            default:
                super.handleResponse(e);
                break;
        }
    }

    /**
     * Request len server danh sach album
     *
     * @param isOrderView
     */

    private void requestAlbumData(boolean isOrderView) {
        // Sends request 148 through sendRequest. isOrderView travels as check_request_combobox,
        // and staffOwnerId is sent only with this request.
        Bundle data = new Bundle();
        data.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
        data.putString("staffId", staffId);
        data.putString("shopId", shopId);
        data.putBoolean("check_request_combobox", isOrderView);
        data.putString("staffOwnerId", staffOwnerId);
        sendRequest(data, 148, ScreenNavigator.getInstance());


    }

    @Override
    public void onAction(int action, Object data) {
        switch (action) {
            // Action 3 carries the DisplayProgram picked in the popup; it is stored for
            // uploadTakenPhoto and capture is attempted with image type 4.
            case 3: {
                selectedDisplayProgram = (DisplayProgram) data;
                checkLocationAndTakePhoto(4);
                break;
            }
            case CHOICE_FIRST:
                checkLocationAndTakePhoto(CHOICE_SECOND);
                break;
            case CHOICE_SECOND:
                checkLocationAndTakePhoto(CHOICE_FIRST);
                break;
            default:
                break;
        }
        // The popup is dismissed after every action, including unknown ones.
        programDialog.dismiss();
    }

    /**
     * Compares the decimal text of the id with each row code; for example, id 57 matches code
     * "57". An id of 0 or less, or an empty or null cache, gives false, and the "All" row's ""
     * code never matches.
     */
    public boolean hasProgramCode(long prgId) {
        if (programCategories != null && programCategories.size() > 0) {
            if (prgId > 0) {
                for (int i = 0; i < programCategories.size(); i++) {
                    if (String.valueOf(prgId).equals(programCategories.get(i).code)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Gui lenh den server
     *
     * @param programCode
     * @param fromDate
     * @param toDate
     */
    private void requestProgramAlbums(String programCode, String fromDate,
                                      String toDate) {
        // Dispatched straight to ScreenNavigator as ThreadState 295, with this fragment as
        // listener, so the result reaches handleResponseData's case 295.
        Bundle data = new Bundle();
        data.putString("cusID", albumData.getCustomer().getCustomerIdAsString());
        data.putString("shopId", shopId);
        data.putString("staffId", staffId);
        data.putString("programCode", programCode);
        data.putString("FROM_DATE", fromDate);
        data.putString("TO_DATE", toDate);
        ThreadState cmd = new ThreadState();
        cmd.requestCode = 295;
        cmd.listener = this;
        cmd.data = data;
        ScreenNavigator.getInstance().dispatch(cmd);
    }

    /**
     * Reads both date fields and the spinner, checks the range, and sends request 295. Any date
     * error shows a dialog and returns without a request.
     */
    void searchAlbums() {
        // The saved dates first take the previous raw values. If validation then returns early,
        // the detail screen keeps the dates of the last accepted search.
        savedFromDate = fromDateRaw;
        savedToDate = toDateRaw;
        Pattern pattern = Pattern.compile(StringUtils.getString(R.string.TEXT_DATE_TIME_PATTERN));
        if (!StringUtils.isEmpty(fromDateInput.getText().toString())) {
            String dateTimeString = fromDateInput.getText().toString().trim();
            // The raw value keeps the untrimmed text. The trimmed copy, used for matching and
            // parsing, drops the trailing space that applyPickedDate appends.
            fromDateRaw = fromDateInput.getText().toString();
            if (!pattern.matcher(dateTimeString).matches()) {
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date dateTime = StringUtils.parseDate(dateTimeString, "");
                // Re-formatted as yyyy-MM-dd for the server. A parse failure is logged and
                // reported with the same message as a pattern mismatch.
                fromDateFormatted = StringUtils.formatDate(dateTime, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_START_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            // An empty field clears both its raw and its server form, so that side of the range is
            // left open.
            fromDateRaw = "";
            fromDateFormatted = "";
        }

        if (!StringUtils.isEmpty(toDateInput.getText().toString())) {
            String dateTimeString = toDateInput.getText().toString().trim();
            toDateRaw = toDateInput.getText().toString();
            if (!pattern.matcher(dateTimeString).matches()) {
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
            try {
                Date dateTime = StringUtils.parseDate(dateTimeString, "");
                toDateFormatted = StringUtils.formatDate(dateTime, "yyyy-MM-dd");
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_END_DATE_SEARCH_SYNTAX_ERROR));
                return;
            }
        } else {
            toDateRaw = "";
            toDateFormatted = "";
        }

        // chương trình trưng bày
        if (albumData.getSpinnerItems() == null) {
            programCode = "";
        } else {
            int indexSpn = programSpinner.getSelectedItemPosition();
            if (indexSpn < 0) {
                indexSpn = 0;
            }
            if (programCategories != null && programCategories.size() > 0) {
                programCode = programCategories.get(indexSpn).code;
            }
        }
        if (!StringUtils.isEmpty(fromDateFormatted)
                && !StringUtils.isEmpty(toDateFormatted)) {
            // When compareDates returns 1 for from against to, the invalid-range dialog is shown
            // and no request is sent.
            if (DateUtils.compareDates(fromDateFormatted, toDateFormatted) == 1) {
                DialogUtils.showDialog(
                        this,
                        activity,
                        StringUtils
                                .getString(R.string.TEXT_DATE_TIME_INVALID_2),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null,
                        false);
            } else {
                savedFromDate = fromDateRaw;
                savedToDate = toDateRaw;
                requestProgramAlbums(programCode, fromDateFormatted, toDateFormatted);
            }
        } else {
            savedFromDate = fromDateRaw;
            savedToDate = toDateRaw;
            requestProgramAlbums(programCode, fromDateFormatted, toDateFormatted);
        }
    }

    /**
     * Asks ScreenNavigator to handle navigation 196 with this fragment as listener.
     */
    private void openCamera() {
        ThreadState cmd = new ThreadState();
        cmd.requestCode = 196;
        cmd.listener = this;
        ScreenNavigator.getInstance().navigate(cmd);
    }

    /**
     * Capture is allowed only when the device and the customer both have a positive latitude and a
     * positive longitude, and their distance is at most albumData.maxDistance, which comes from
     * the load response. Unset (0) coordinates therefore always fail.
     */
    public void checkLocationAndTakePhoto(int imageType) {
        GeoPoint customerLocation = new GeoPoint(customer.lat, customer.lng);
        GeoPoint currentLocation = new GeoPoint(GlobalInfo.getInstance().getProfile().getLocation().getLatitude(),
                GlobalInfo.getInstance().getProfile().getLocation().getLongitude());
        // chi cho chup khi ca hai toa do hop le va du gan khach hang
        if ((currentLocation.latitude > 0 && currentLocation.longitude > 0)
                && (customerLocation.latitude > 0 && customerLocation.longitude > 0)
                && DialogUtils.distanceBetween(currentLocation, customerLocation) <= albumData.maxDistance) {
            objectType = imageType;
            // The capture file is stored on the activity, where uploadTakenPhoto later reads its
            // name, path and size.
            activity.captureFile = DialogUtils.createCaptureFile(activity, 997);
        } else {

            // The warning names the customer as "name - code" between two localized parts, and its
            // close action is ACTION_CLOSE_DIALOG.
            String strWarning = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1)
                    + " "
                    + customer.customerName
                    + " - "
                    + customer.customerCode
                    + " "
                    + StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
            DialogUtils.showDialog(this, activity, strWarning,
                    StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), ACTION_CLOSE_DIALOG, null, false);
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // DatePicker months are 0-based; applyPickedDate shifts them.
        applyPickedDate(dayOfMonth, monthOfYear, year);
    }

    /**
     * Converts the picked date to dd/MM/yyyy with a trailing space. Example: day 5 and month index
     * 2 give "05/03/" followed by the year and a space. If the date fails isValidDate, a dialog is
     * shown and the field is left unchanged.
     */
    public void applyPickedDate(int day, int month, int year) {
        String daySTr = String.valueOf(day);
        month++;
        String monthSTr = String.valueOf(month);
        if (day < 10) {
            daySTr = "0" + daySTr;
        }
        if (month < 10) {
            monthSTr = "0" + monthSTr;
        }
        // Only the field chosen in onTouch is written; any other pickingDateField value changes
        // nothing.
        if (pickingDateField == 1) {
            if (DateUtils.isValidDate(daySTr, monthSTr, year, -2)) {
                fromDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                fromDateInput.setText(new StringBuilder().append(daySTr)
                        .append("/").append(monthSTr).append("/").append(year)
                        .append(" "));
            } else {
                DialogUtils.showDialog(
                        this,
                        activity,
                        StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null,
                        false);
            }
        }
        if (pickingDateField == 2) {
            if (DateUtils.isValidDate(daySTr, monthSTr, year, -2)) {
                toDateInput.setTextColor(ColorUtils.getColor(R.color.BLACK));
                toDateInput.setText(new StringBuilder().append(daySTr)
                        .append("/").append(monthSTr).append("/").append(year)
                        .append(" "));
            } else {
                DialogUtils.showDialog(
                        this,
                        activity,
                        StringUtils.getString(R.string.TEXT_DATE_TIME_INVALID),
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 0, null,
                        false);
            }
        }
    }

    /**
     * Must run after a capture file exists on the activity, because its path and size are read
     * unconditionally. It shows progress, builds the upload description and dispatches request 163
     * through SaleActionHandler.
     */
    public void uploadTakenPhoto() {
        try {

            activity.showProgress(StringUtils.getString(R.string.loading));

            // Alternating key and value entries.
            Vector<String> para = new Vector<String>();
            para.add("staffId");
            para.add(Integer.toString(GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId()));
            para.add("shopId");
            para.add(GlobalInfo.getInstance().getProfile().getUserInfo().getShopId());
            para.add("routingId");
            para.add("" + routingId);

            PhotoUploadRequest photo = new PhotoUploadRequest();
            if (activity.captureFile != null) {
                para.add("fileName");
                para.add(activity.captureFile.getName());
                para.add("taken_photo");
                para.add(activity.captureFile.getAbsolutePath());
            }
            // The customer id must parse as a long, and shopId as an int when present. A
            // NumberFormatException is logged by the catch below and nothing is dispatched.
            photo.objectId = Long.parseLong(albumData.getCustomer().getCustomerIdAsString());
            photo.objectType = objectType;
            photo.mediaType = 0;
            // url
            photo.url = activity.captureFile.getAbsolutePath();
            photo.thumbUrl = activity.captureFile.getAbsolutePath();
            photo.createDate = DateUtils.getCurrentTime();
            photo.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserCode();

            photo.lat = GlobalInfo.getInstance().getProfile().getLocation().getLatitude();
            photo.lng = GlobalInfo.getInstance().getProfile().getLocation().getLongitude();
            photo.fileSize = activity.captureFile.length();
            photo.staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
            photo.status = 1;
            photo.routingId = routingId;
            if (!StringUtils.isEmpty(shopId)) {
                photo.shopId = Integer.valueOf(shopId);
            }
            para.add("objectId");
            para.add(albumData.getCustomer().getCustomerIdAsString());
            para.add("objectType");
            para.add(String.valueOf(photo.objectType));
            para.add("mediaType");
            para.add(String.valueOf(photo.mediaType));
            para.add("url");
            para.add(String.valueOf(photo.url));
            para.add("thumbUrl");
            para.add(String.valueOf(photo.thumbUrl));
            para.add("createDate");
            para.add(String.valueOf(photo.createDate));
            para.add("createUser");
            para.add(String.valueOf(photo.createUser));
            para.add("lat");
            para.add(String.valueOf(photo.lat));
            para.add("lng");
            para.add(String.valueOf(photo.lng));
            para.add("fileSize");
            para.add(String.valueOf(photo.fileSize));
            if (selectedDisplayProgram != null) {
                // The program id is attached only to display-program photos (type 4) that have a
                // selected program.
                if (objectType == 4) {
                    photo.displayProgramId = selectedDisplayProgram.displayProgramId;
                    para.add("displayProgramId");
                    para.add("" + selectedDisplayProgram.displayProgramId);

                    // For role 2, when the current customer matches the photo's object id, the
                    // program id is added once to that customer's displayProgramIds, the close
                    // button is hidden and the profile is saved.
                    if (GlobalInfo.getInstance().getProfile().getUserInfo().getRole() == 2) {
                        CustomerListItem customerListItem = GlobalInfo.getInstance().getProfile().getCurrentCustomer();
                        if (customerListItem != null && customerListItem.customer != null && customerListItem.customer.customerId == photo.objectId) {
                            activity.hideCloseButton();
                            if (customerListItem.displayProgramIds == null) {
                                customerListItem.displayProgramIds = new ArrayList<String>();
                            }

                            String imgId = "" + photo.displayProgramId;
                            if (!customerListItem.displayProgramIds.contains(imgId)) {
                                customerListItem.displayProgramIds.add(imgId);
                            }

                            GlobalInfo.getInstance().getProfile().save();
                        }


                    }

                }
            }
            para.add("cusCode");
            para.add(albumData.getCustomer().customerCode);
            para.add("status");
            para.add("1");
            ThreadState cmd = new ThreadState();
            cmd.requestCode = 163;
            cmd.data = para;
            cmd.data = photo;
            cmd.listener = this;
            SaleActionHandler.getInstance().dispatch(cmd);
        } catch (NumberFormatException ex) {
            DebugLog.warn("", CrashHandler.getStackTraceText(ex));
        }
    }

    @Override
    protected void onBroadcastReceived(int broadcastId, Bundle data) {
        // Broadcast 169 resets the default dates and repeats the full load, but only while the
        // fragment is visible; other ids go to the base class.
        if (broadcastId == 169) {
            if (isVisible()) {
                fromDateInput.setText(DateUtils.formatDate(DateUtils.addDays(-2), DateUtils.getDateFormat().toPattern()));
                toDateInput.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern()));
                requestAlbumData(true);
            }
        } else {
            super.onBroadcastReceived(broadcastId, data);
        }

    }

    @Override
    public void onItemAction(int action, View view, Object userData) {
        switch (action) {
            case ACTION_RESET_DATES: {
                fromDateInput.setText(DateUtils.formatDate(DateUtils.addDays(-2), DateUtils.getDateFormat().toPattern()));
                toDateInput.setText(DateUtils.formatDate(DateUtils.startOfDay(new Date()), DateUtils.getDateFormat().toPattern()));
                // The raw values take the reset text, so the next searchAlbums stores these
                // defaults as the saved dates.
                fromDateRaw = fromDateInput.getText().toString();
                toDateRaw = toDateInput.getText().toString();
                break;
            }
            case ACTION_OPEN_CAMERA: {
                openCamera();
                break;
            }
            case ACTION_CLOSE_DIALOG: {
                // The popup is dismissed only if it exists and is showing; otherwise the action
                // does nothing.
                if (programDialog != null) {
                    if (programDialog.isShowing()) {
                        programDialog.dismiss();
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
