/*
 * Runs a customer form that registers a new customer or shows and updates an existing one.
 * onCreate reads the arguments to choose a save mode and editing flags, and onCreateView binds the
 * widgets. onResume requests the customer detail (428) and the extra-field groups (433) for as
 * long as customerData is null. handleResponseData fills the spinners from the returned
 * SalesReport and builds one row view per extra group, keeping inputViews and inputGroups aligned
 * by index. Saving runs validateInput, a confirm dialog, fillCustomerFromForm, then a create (429)
 * or update (430) request, followed where needed by uploadPhotos (631) for the camera photos
 * gathered in onActivityResult.
 */
package com.jalrolix.dmscore.customer.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.SaleActionHandler;
import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.listener.ActionListener;
import com.jalrolix.dmscore.customerinfo.CustomerInfoView;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ScreenCode;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.Customer;
import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.model.PhotoUploadRequest;
import com.jalrolix.dmscore.model.report.AlbumData;
import com.jalrolix.dmscore.model.report.CustomerExtra;
import com.jalrolix.dmscore.model.report.CustomerSummaryDTO;
import com.jalrolix.dmscore.model.report.FridgeGroup;
import com.jalrolix.dmscore.model.report.FridgeItem;
import com.jalrolix.dmscore.model.report.SalesReport;
import com.jalrolix.dmscore.model.report.ChoiceItem;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.GeoPoint;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.DisplayProgramPopup;
import com.jalrolix.kirin.R;
import com.jalrolix.vtmsdk.maps.MapFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Receives spinner selections, touches on the form and birth-date field, date picks from the
 * extra-row picker, and popup actions through the listener interfaces it implements. The form's
 * state lives in customerData, which every save and spinner handler reads, so it must be loaded
 * before the user can act.
 */
public class NewCustomerFragment extends BaseFragment implements AdapterView.OnItemSelectedListener,
        View.OnTouchListener, DatePickerDialog.OnDateSetListener, ActionListener {
    /**
     * saveMode value for editing an existing customer. It is numerically equal to ACTION_UPDATE
     * (-1), so every saveMode == ACTION_UPDATE check matches this mode.
     */
    public static final int MODE_UPDATE_RESULT = -1;

    /**
     * saveMode value for registering a new customer. It equals ACTION_CREATE (-2), so the saveMode
     * == ACTION_CREATE checks in saveCustomer, submitForm and the response handlers match it.
     */
    public static final int MODE_CREATE_RESULT = -2;

    /**
     * Action code given to the confirm dialogs' agree button. onItemAction sends both
     * ACTION_UPDATE and ACTION_CREATE to saveCustomer, which branches on saveMode rather than on
     * the code that arrived.
     */
    private static final int ACTION_UPDATE = -1;

    private static final int ACTION_CREATE = -2;

    /**
     * Code of the close button in both confirm dialogs. onItemAction has no case for it, so it
     * reaches super.onItemAction.
     */
    private static final int BUTTON_CLOSE = -3;

    /**
     * Assigned to saveMode when a customer id is given but neither isEdit nor oldCustomer is set.
     * -4 matches neither ACTION constant, so submitForm shows no dialog and saveCustomer sends
     * nothing in this mode.
     */
    private static final int BUTTON_UPDATE = -4;

    public static final int REQUEST_PICK_PHOTO = 10;

    /**
     * True in create mode (set in onCreate when no customer id arrives) or when the "isEdit"
     * argument says so. It decides which fields bindViews enables and whether onCreateView starts
     * the locating timer.
     */
    private boolean isEdit = false;

    private TextView mapTextView;

    private TextView customerImageTextView;

    private SalesReport customerData;

    /**
     * Built in onCreate with String.valueOf of an int staff id, so the Long.parseLong and
     * Long.valueOf calls on it in fillCustomerFromForm and saveCustomer always receive a number.
     */
    private String staffId;

    private String shopId;

    private String customerId;

    private String staffPhone;

    /**
     * Set once in onCreate to MODE_CREATE_RESULT, MODE_UPDATE_RESULT or BUTTON_UPDATE. It decides
     * which confirm dialog submitForm shows, which stamps saveCustomer adds, and what the 631
     * photo-upload response does.
     */
    private int saveMode;

    /**
     * Read from the "allowSlectSpinner" argument. When it and allowPhotoEdit are both true, text,
     * date and single-choice extra cells are filled with rebind instead of bind.
     */
    private boolean allowSelectSpinner;

    private boolean allowEditType;

    /**
     * From the "oldCustomer" argument. It forces update mode, keeps address and phone fields
     * editable in view mode, and makes onUpdateSuccess and the failed-upload path call
     * GlobalInfo.setPb(true).
     */
    private boolean oldCustomer;

    /**
     * Holds the selected value of the last extra item whose selected value is positive and equals
     * its own id, found while building the 433 rows. fillCustomerFromForm compares it with each
     * row value's fieldType.
     */
    private int customerTypeId;

    // input rows
    private ArrayList<BaseRowView> inputViews;

    // group each input row was built from, same order as inputViews
    private ArrayList<FridgeGroup> inputGroups = new ArrayList<>();

    private BaseRowView selectedInputView;

    private TableLayout extraTable;

    // lists of extra infos
    private CustomerSummaryDTO extraFieldList;

    /**
     * Row id of the text extra cell that last asked for a date picker (onItemAction case 5).
     * setBirthDateText writes the picked date only into the TextExtraInfoView whose rowId matches.
     */
    private long photoRowId;

    /**
     * Row id of the map extra cell that opened the map dialog (case 6), or -1 when the main map
     * link opened it. Case 4 writes the picked point to the matching cell and, only for -1, to the
     * customer itself.
     */
    private long mapRowId;

    /**
     * Last customer position shown on the map. bindCustomerToForm copies it from the Customer and
     * case 4 updates it, and onClick reopens the map there when both values are above zero.
     */
    private double lastLatitude, lastLongitude;

    /**
     * Taken from the "isViewAll" argument, defaulting to NewCustomerListView's class name. It is
     * passed to every extra cell's bind or rebind and is resolved by reflection into handlerClass.
     */
    private String handlerClassName;

    private TextView customerNameLabel;

    private VNMEditTextClearable customerNameEdit;

    private TextView typeLabel;

    private Spinner typeSpinner;

    private VNMEditTextClearable phoneEdit;

    private VNMEditTextClearable emailEdit;

    private VNMEditTextClearable mobilePhoneEdit;

    private VNMEditTextClearable contactNameEdit;

    private TextView provinceLabel;

    private Spinner provinceSpinner;

    private TextView districtLabel;

    private Spinner districtSpinner;

    private TextView precinctLabel;

    private Spinner precinctSpinner;

    private Spinner positionSpinner;

    private VNMEditTextClearable birthDateEdit;

    private VNMEditTextClearable houseNumberEdit;

    private TextView mapNameTextView;

    private VNMEditTextClearable streetEdit;

    public Button saveButton;

    public Button cancelButton;

    private TextView errorTextView;

    /**
     * Created in onCreate with action code 4, so a picked position comes back through onItemAction
     * case 4. It is shared by the main map link and every map extra cell, and mapRowId tells them
     * apart.
     */
    private EventMapDialog mapDialog;

    private TextView customerImageTitleTextView;

    /**
     * Starts hidden in bindViews. addPhotos shows it whenever photoList holds at least one photo
     * and hides it otherwise.
     */
    private TextView customerImageCheckView;

    /**
     * Shown only when a type-five group matches the count from SqlUtils. validateInput checks the
     * checked fridge values only while this layout is visible.
     */
    private LinearLayout fridgeLayout;

    private VNMEditTextClearable faxEdit;

    private String imageDescription;

    /**
     * Created in onCreateView and grown only through addPhotos. Create mode refuses to save while
     * it is empty, and the update response uploads it only when it is non-empty.
     */
    List<FileItem> photoList;

    private int photoSource;

    public DisplayProgram mapCallback = null;

    /**
     * Built once by showPhotoDialog and reused, so the album rows read from photoConfig at first
     * display are the ones shown later too.
     */
    AlertDialog photoDialog;

    /**
     * Its items fill the album popup, and its mode and maxDistance decide in takePhoto whether a
     * photo may be taken and how close the staff must be.
     */
    AlbumData photoConfig = new AlbumData();

    /**
     * Resolved in onCreate from handlerClassName. onUpdateSuccess uses it to find the calling
     * fragment by tag so that fragment can be told to refresh.
     */
    Class<?> handlerClass;

    /**
     * Instantiated by reflection only so its type can be tested. A NewCustomerListView instance
     * means the create flow: create title, menu and red required markers. Null or any other type
     * gives the info title.
     */
    private Object viewHandler;

    RecyclerView fridgeRecyclerView;

    /**
     * Null until a 433 response holds a type-five group matching the SqlUtils count. Both
     * validateInput and fillCustomerFromForm check for null before reading its checked items.
     */
    private FridgeAdapter fridgeAdapter;

    /**
     * Group-type codes switched on while building the extra rows: 1 and 3 give text cells, 2 a
     * text cell, 4 a single-choice spinner, 5 a multi-choice cell or the fridge list, 6 a map
     * cell. Groups of types 7, 8 and 9 match no case and get no row view.
     */
    private final int typeOne = 1;

    private final int typeTwo = 2;

    private final int typeThree = 3;

    private final int typeNine = 9;

    private final int typeFour = 4;

    private final int typeFive = 5;

    private final int typeSix = 6;

    private final int typeSeven = 7;

    private final int typeEight = 8;

    /**
     * Set to false in onCreateView for the restricted roles outside create mode. Because that runs
     * before onResume requests the groups, the 433 handler sees it and disables multi-choice cells
     * and uses bind rather than rebind.
     */
    private boolean allowPhotoEdit = true;

    /**
     * Types actually listed in typeSpinner, in spinner order. onItemSelected reads the chosen id
     * from this list by position, so it must be rebuilt together with the spinner adapter.
     */
    List<ChoiceItem> filteredTypes = new ArrayList<>();

    boolean typeFilterFlag = true;

    // Ghi ngay sinh da chon vao o ngay sinh theo dinh dang dd/MM/yyyy
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear arrives zero-based, so it is raised by one, and day and month are padded
            // to two digits. Example: dayOfMonth 5, monthOfYear 2, year 2001 gives "05/03/2001".
            String dayText = String.valueOf(dayOfMonth);
            int month = monthOfYear + 1;
            String monthText = String.valueOf(month);
            String text = (dayOfMonth < 10 ? "0" + dayText : dayText) + "/" + (month < 10 ? "0" + monthText : monthText) + "/" + year;
            birthDateEdit.setText(text);
        }
    };

    /**
     * Hien thi dialog xac nhan co muon cap nhat khong
     */
    private void showUpdateConfirmDialog() {
        // Its agree button sends ACTION_CREATE; onItemAction treats that the same as ACTION_UPDATE
        // and calls saveCustomer, which then follows saveMode.
        DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_UPDATE_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_CREATE, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), BUTTON_CLOSE, null);
    }

    /**
     * Khoa tat ca cac o nhap lieu
     */
    private void disableInputs() {
        // Called from onCreateView for role types 10 and 1 outside create mode. Clearable fields
        // also get setClearEnabled(false), so their clear icon cannot empty a locked field. The
        // type and position spinners and the photo link are locked too.
        provinceSpinner.setEnabled(false);
        districtSpinner.setEnabled(false);
        precinctSpinner.setEnabled(false);
        phoneEdit.setEnabled(false);
        phoneEdit.setClearEnabled(false);
        emailEdit.setEnabled(false);
        emailEdit.setClearEnabled(false);
        mobilePhoneEdit.setEnabled(false);
        mobilePhoneEdit.setClearEnabled(false);
        customerNameEdit.setEnabled(false);
        customerNameEdit.setClearEnabled(false);
        typeSpinner.setEnabled(false);
        positionSpinner.setEnabled(false);
        contactNameEdit.setEnabled(false);
        contactNameEdit.setClearEnabled(false);
        birthDateEdit.setEnabled(false);
        birthDateEdit.setClearEnabled(false);
        houseNumberEdit.setEnabled(false);
        houseNumberEdit.setClearEnabled(false);
        streetEdit.setEnabled(false);
        streetEdit.setClearEnabled(false);
        faxEdit.setEnabled(false);
        faxEdit.setClearEnabled(false);
        customerImageTextView.setEnabled(false);
    }

    /**
     * Lay thong tin chi tiet khach hang
     */
    private void requestCustomerDetail() {

        // The 428 response replaces customerData and refills the form. In create mode that handler
        // swaps in a blank Customer, so only the lists and selection indexes from the reply are
        // kept.
        activity.showLoading();
        Bundle data = new Bundle();

        data.putString("staffId", staffId);
        data.putString("shopId", shopId);
        data.putString("cusID", customerId);
        data.putBoolean("isEdit", isEdit);
        requestGNS(data, 428, ActionNavigator.getInstance());

    }

    /**
     * Lay danh sach thong tin bo sung cua khach hang
     */
    private void requestShopData() {

        // Unlike requestCustomerDetail, no "isEdit" flag is sent. The 433 response rebuilds
        // extraTable and appends the new cells to inputViews.
        activity.showLoading();
        Bundle data = new Bundle();

        data.putString("staffId", staffId);
        data.putString("shopId", shopId);
        data.putString("cusID", customerId);
        requestGNS(data, 433, ActionNavigator.getInstance());

    }

    /**
     * Lay thong tin tu form gan vao khach hang
     */
    private void fillCustomerFromForm() {

        // Writes the form into the Customer held in customerData.dateRange, changing it in place.
        // customerData and its dateRange must already be loaded, since neither is checked for null
        // here.
        Customer customer = customerData.dateRange;

        // The ids come from customerData's own selection fields, narrowed to int where the
        // Customer field is an int.
        customer.setChannelTypeId((int) customerData.selectedAmount);
        customer.areaId = (int) customerData.selectedShopId;
        customer.salePositionId = customerData.selectedProgramId;

        customer.birthday = birthDateEdit.getText().toString();
        customer.setCustomerName(customerNameEdit.getText().toString());
        customer.setMobiphone(mobilePhoneEdit.getText().toString());
        customer.setPhone(phoneEdit.getText().toString());
        customer.email = emailEdit.getText().toString();
        customer.fax = faxEdit.getText().toString();
        customer.setHouseNumber(houseNumberEdit.getText().toString());
        customer.setStreet(streetEdit.getText().toString());
        customer.setContactName(contactNameEdit.getText().toString());

        String province = "";
        if (provinceSpinner.getSelectedItem() != null) {
            province = provinceSpinner.getSelectedItem().toString();
        }
        String district = "";
        if (districtSpinner.getSelectedItem() != null) {
            district = districtSpinner.getSelectedItem().toString();
        }
        String precinct = "";
        if (precinctSpinner.getSelectedItem() != null) {
            precinct = precinctSpinner.getSelectedItem().toString();
        }

        // builder string address
        StringBuilder builder = new StringBuilder();
        // Joins the selected names as precinct, district, province, skipping empty ones and adding
        // ", " only between two present parts. Example: precinct "P1", no district, province "Q"
        // gives "P1, Q".
        if (!StringUtils.isEmpty(precinct)) {
            builder.append(precinct);
        }
        if (!StringUtils.isEmpty(district)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(district);
        }
        if (!StringUtils.isEmpty(province)) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(province);
        }
        customer.setAddress(builder.toString());

        //thêm trường staffId
        customer.createUserId = Long.parseLong(staffId);

        customer.enabled = true;
        // Extras are rebuilt from scratch on each call, so saving twice does not add the same
        // values twice.
        customer.items.clear();

        // Checked fridge items go in first, unchanged; the extra rows below are then stamped and
        // appended after them.
        if (fridgeAdapter != null) {
            ArrayList<CustomerExtra> listSelected = fridgeAdapter.getCheckedItems();
            if (fridgeAdapter != null && listSelected != null && listSelected.size() > 0) {

                for (int i = 0; i < listSelected.size(); i++) {
                    customerData.dateRange.items.add(listSelected.get(i));
                }
            }
        }

        // Multi-choice rows return a list and every other row returns one CustomerExtra. Every
        // value is marked with status 1, the current time as create and update date, and the
        // signed-in staff code as create and update user.
        for (int i = 0, size = inputViews.size(); i < size; i++) {
            BaseRowView rowView = inputViews.get(i);

            if (rowView instanceof SpinnerMultiChoiceExtraInfoView) {
                ArrayList<CustomerExtra> list = (ArrayList<CustomerExtra>) rowView.getValue();

                for (CustomerExtra customerExtra : list) {
                    customerExtra.status = 1;
                    customerExtra.createDate = DateUtils.getCurrentDateTime();
                    customerExtra.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                    customerExtra.updateDate = DateUtils.getCurrentDateTime();
                    customerExtra.updateUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                    customerData.dateRange.items.add(customerExtra);
                }
            } else {
                CustomerExtra customerExtra = (CustomerExtra) rowView.getValue();

                // Every branch of the comparison below stamps and adds the extra in the same way,
                // so each single-value row ends up in items whatever its fieldType.
                if (customerTypeId != customerExtra.fieldType) {
                    if (customerExtra.fieldType == 0) {
                        customerExtra.status = 1;
                        customerExtra.createDate = DateUtils.getCurrentDateTime();
                        customerExtra.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                        customerExtra.updateDate = DateUtils.getCurrentDateTime();
                        customerExtra.updateUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();

                        customerData.dateRange.items.add(customerExtra);
                    } else {
                        customerExtra.status = 1;
                        customerExtra.createDate = DateUtils.getCurrentDateTime();
                        customerExtra.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                        customerExtra.updateDate = DateUtils.getCurrentDateTime();
                        customerExtra.updateUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();

                        customerData.dateRange.items.add(customerExtra);
                    }
                } else {
                    if (customerTypeId == customerExtra.fieldType) {
                        if (customerExtra.fieldType == 0) {
                            customerExtra.status = 1;
                            customerExtra.createDate = DateUtils.getCurrentDateTime();
                            customerExtra.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                            customerExtra.updateDate = DateUtils.getCurrentDateTime();
                            customerExtra.updateUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();

                            customerData.dateRange.items.add(customerExtra);
                        } else {
                            customerExtra.status = 1;
                            customerExtra.createDate = DateUtils.getCurrentDateTime();
                            customerExtra.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                            customerExtra.updateDate = DateUtils.getCurrentDateTime();
                            customerExtra.updateUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();

                            customerData.dateRange.items.add(customerExtra);
                        }

                    } else {
                        customerData.dateRange.enabled = false;
                    }
                }
            }

        }
    }

    /**
     * onCreate reads these keys from the arguments: "cusID", "isViewAll", "isEdit",
     * "allowSlectSpinner", "oldCustomer" and "allowEditType". An absent or empty "cusID" puts the
     * fragment in create mode.
     */
    public static NewCustomerFragment newInstance(Bundle data) {
        NewCustomerFragment frag = new NewCustomerFragment();
        frag.setArguments(data);
        return frag;
    }

    /**
     * Tao menu
     */
    private void setupMenu() {
        // Called only in the create flow. The menu numbers 1, 2 and 3 match onItemAction cases
        // that switch fragments; 9, for the current screen, has no case there and reaches
        // super.onItemAction.
        setMenuBar(this);
        AccessCodes.ScreenCode screenCode = AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH;
        onMenuItemsAdded(screenCode, new MenuItem(R.string.TEXT_MENU_ADD_CUSTOMER_NEW,
                        R.drawable.icon_add_new, 9,
                        screenCode),
                new MenuItem(R.string.TEXT_MENU_LIST_ORDER, R.drawable.icon_order,
                        1, AccessCodes.ScreenCode.NVBH_DANHSACHDONHANG),
                new MenuItem(R.string.TEXT_MENU_ROUTE, R.drawable.icon_map,
                        2, AccessCodes.ScreenCode.NVBH_LOTRINH),
                new MenuItem(R.string.TEXT_MENU_CUS_LIST, R.drawable.menu_customer_icon,
                        3, AccessCodes.ScreenCode.NVBH_BANHANG_DSKH)
        );

    }

    /**
     * Change title cho cac case dang ky KH moi va cap nhat KH
     */
    private void updateTitle() {
        // The title is stored through activity.saveTitle: the create title when the handler is a
        // NewCustomerListView, otherwise the customer-info title.
        if (viewHandler != null && viewHandler instanceof NewCustomerListView) {
            String title = StringUtils.getString(R.string.TITLE_VIEW_CREATE_CUSTOMER);
            activity.saveTitle(title);
        } else {
            String title = StringUtils.getString(R.string.TITLE_VIEW_CUSTOMER_INFO);
            activity.saveTitle(title);
        }

    }

    /**
     * Bind cac view tu layout
     * @param view
     */
    private void bindViews(View view) {

        // Must run before any handler that touches the fields. Email, fax, house number, street
        // and the map link are looked up through ViewAccessController with an action code instead
        // of plain findViewById.
        TableLayout table = view.findViewById(R.id.table);

        customerNameLabel = view.findViewById(R.id.tvCustomerName);
        customerNameEdit = view.findViewById(R.id.edCustomerName);

        typeLabel = view.findViewById(R.id.tvType);
        typeSpinner = view.findViewById(R.id.spinnerType);
        phoneEdit = view.findViewById(R.id.edPhone);

        emailEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.edEmail, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_EMAIL, 0);

        faxEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.edFax, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_FAX, 0);
        mobilePhoneEdit = view.findViewById(R.id.edMobilePhone);
        contactNameEdit = view.findViewById(R.id.edContactName);

        provinceLabel = view.findViewById(R.id.tvProvine);
        provinceSpinner = view.findViewById(R.id.spinnerProvine);

        districtLabel = view.findViewById(R.id.tvDistrict);
        districtSpinner = view.findViewById(R.id.spinnerDistrict);

        precinctLabel = view.findViewById(R.id.tvPrecinct);
        precinctSpinner = view.findViewById(R.id.spinnerPrecinct);

        positionSpinner = view.findViewById(R.id.spinnerTypePosition);
        birthDateEdit = view.findViewById(R.id.edBirthDate);
        // Keyboard entry is switched off here; touches reach onTouch, which opens a date picker
        // and writes the result through onDateSetListener.
        birthDateEdit.setOnTouchListener(this);
        birthDateEdit.setTouchEnabled(false);
        birthDateEdit.setFocusable(false);

        houseNumberEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.edHouseNumber, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_SONHA, 0);
        mapNameTextView = view.findViewById(R.id.tvMapName);

        mapTextView = (TextView) ViewAccessController.getInstance().setupView(view, R.id.tvMap, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_BANDO_KH);

        streetEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(view, R.id.edStreet, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_TENDUONG, 0);

        saveButton = view.findViewById(R.id.btSave);
        cancelButton = view.findViewById(R.id.btCancel);

        errorTextView = view.findViewById(R.id.tvError);

        customerImageTitleTextView = view.findViewById(R.id.tvCustomerImageTitle);
        customerImageTextView = view.findViewById(R.id.tvCustomerImage);

        customerImageCheckView = view.findViewById(R.id.tvCustomerImageCheck);
        customerImageCheckView.setVisibility(View.GONE);

        fridgeLayout = view.findViewById(R.id.layout_fridge);

        // Extra fields
        extraTable = view.findViewById(R.id.tableExtra);
        // Starts empty; the 433 handler fills it with rows of four cells.
        extraTable.removeAllViews();

        // All five spinners report to onItemSelected, which tells them apart by reference and
        // skips positions equal to the stored index, so setSelection calls in bindCustomerToForm
        // do not trigger new requests.
        districtSpinner.setOnItemSelectedListener(this);
        precinctSpinner.setOnItemSelectedListener(this);
        provinceSpinner.setOnItemSelectedListener(this);

        typeSpinner.setOnItemSelectedListener(this);
        positionSpinner.setOnItemSelectedListener(this);

        if (viewHandler != null && viewHandler instanceof NewCustomerListView) {
            // Only the create flow gets the red asterisks on name, type, province, precinct, map
            // and photo labels.
            TextView[] views = new TextView[]{customerNameLabel, typeLabel, provinceLabel, precinctLabel, mapNameTextView, customerImageTitleTextView};
            markRequiredFields(views);
        }

        table.setOnTouchListener(this);
        saveButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        mapTextView.setOnClickListener(this);
        customerImageTextView.setOnClickListener(this);

        // View mode. For a customer that is not oldCustomer, saving is hidden and the photo link
        // disabled. Address, phone, mobile, contact, house and street follow oldCustomer, while
        // email, birth date and fax follow isEdit and so stay locked; for example oldCustomer true
        // makes phone editable but not email.
        if (!isEdit) {
            if (!oldCustomer) {
                saveButton.setVisibility(View.GONE);
                customerImageTextView.setEnabled(isEdit);
            }
            provinceSpinner.setEnabled(oldCustomer);
            districtSpinner.setEnabled(oldCustomer);
            precinctSpinner.setEnabled(oldCustomer);
            phoneEdit.setEnabled(oldCustomer);
            phoneEdit.setClearEnabled(oldCustomer);

            emailEdit.setEnabled(isEdit);
            emailEdit.setClearEnabled(isEdit);
            mobilePhoneEdit.setEnabled(oldCustomer);
            mobilePhoneEdit.setClearEnabled(oldCustomer);

            contactNameEdit.setEnabled(oldCustomer);
            contactNameEdit.setClearEnabled(oldCustomer);

            birthDateEdit.setEnabled(isEdit);
            birthDateEdit.setClearEnabled(isEdit);
            houseNumberEdit.setEnabled(oldCustomer);
            houseNumberEdit.setClearEnabled(oldCustomer);

            streetEdit.setEnabled(oldCustomer);
            streetEdit.setClearEnabled(oldCustomer);

            faxEdit.setEnabled(isEdit);
            faxEdit.setClearEnabled(isEdit);
        }

        // Create mode sets allowEditType to true in onCreate, so the type spinner is locked only
        // for existing customers whose arguments do not allow it.
        if (!allowEditType) {
            typeSpinner.setEnabled(allowEditType);
        }

        fridgeRecyclerView = view.findViewById(R.id.rc_fridge);
    }

    /**
     * Create customer request
     */
    private void requestCreateCustomer() {
        // Sends the whole Customer as "customerDTO". The 429 response carries the new customer id
        // as a Long, which uploadPhotos uses as objectId.
        activity.showLoading();
        Bundle data = new Bundle();
        data.putSerializable("customerDTO", customerData.dateRange);
        requestGNS(data, 429, ActionNavigator.getInstance());
    }

    /**
     * Edit customer request
     */
    private void requestUpdateCustomer() {
        // The 430 response uploads photos under the existing customerId when photoList is
        // non-empty, or reports success straight away.
        activity.showLoading();
        Bundle data = new Bundle();
        data.putSerializable("customerDTO", customerData.dateRange);
        requestGNS(data, 430, ActionNavigator.getInstance());
    }

    /**
     * Danh dau cac truong bat buoc
     * @param views
     */
    private void markRequiredFields(TextView[] views) {
        // Appends a space and a red "*" built as colored markup, then converts the whole text to a
        // spannable so the star renders in color. Example: "Name" becomes "Name *" with only the
        // star red.
        for (TextView view : views) {
            String text = view.getText().toString();
            int color = ColorUtils.getColor(R.color.RED);
            String fullString = new StringBuilder(text).append(" ").append(StringUtils.coloredText("*", color)).toString();
            view.setText(StringUtils.toSpannable(fullString));
        }

    }

    private void showPhotoDialog() {
        if (photoDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DarkAlertDialog);
            // The popup receives this fragment as its listener; onAction handles its choices 1 and
            // 2 by starting the camera.
            DisplayProgramPopup popup = new DisplayProgramPopup(activity, this);
            ArrayList<DisplayProgram> items = photoConfig.getItems();
            popup.setTitle(StringUtils.getString(R.string.TEXT_SELECT_ALBUM_TAKE_PHOTO));
            popup.setRows(items);
            View popupView = popup.popupView;
            builder.setView(popupView);
            photoDialog = builder.create();
            photoDialog.setCanceledOnTouchOutside(false);
            Window window = photoDialog.getWindow();
            // Alpha 0 makes the dialog window fully transparent, so only the popup view is
            // visible, centered and sized to its content.
            window.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 255, 255, 255)));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
        photoDialog.show();
    }

    /**
     * validate cac thong tin nhap vao
     */
    private boolean validateInput() {

        // Trimmed text is written back to the fields, so the checks below and the later
        // fillCustomerFromForm see the trimmed values.
        customerNameEdit.setText(customerNameEdit.getText().toString().trim());
        contactNameEdit.setText(contactNameEdit.getText().toString().trim());
        houseNumberEdit.setText(houseNumberEdit.getText().toString().trim());
        streetEdit.setText(streetEdit.getText().toString().trim());

        String message = "";
        boolean isValid = false;

        // Checks run in a fixed order and only the first failure's message is shown: name present,
        // name valid, location, type, precinct, province, birth date, fridge values, then required
        // extra rows.
        if (customerNameEdit.getText().toString().isEmpty()) {
            message = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_NULL);

        } else if (!StringUtils.isValidName(customerNameEdit.getText().toString())) {
            message = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID);
        } else {
            Customer cust = customerData.dateRange;
            // A location counts as set only when both coordinates are above zero; the main map
            // link sets them through onItemAction case 4.
            if (cust.lat <= 0 || cust.lng <= 0) {
                message = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_LOCATION_NOT_NULL);
            } else if (customerData.dateIndex <= 0) {
                message = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_TYPE_NOT_NULL);
            } else if (customerData.staffIndex < 0) {
                message = StringUtils.getString(R.string.TEXT_NOTIFY_PRECINCT_NOT_NULL);
            } else if (customerData.programIndex < 0) {
                message = StringUtils.getString(R.string.TEXT_NOTIFY_PROVINCE_NOT_NULL);
            } else if (!StringUtils.isEmpty(birthDateEdit.getText().toString()) && DateUtils.toMillis(birthDateEdit.getText().toString()) > System.currentTimeMillis()) {
                message = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_BIRTHDATE_NOT_GREATER_TODAY);
            } else {
                isValid = true;
                // Each checked fridge item must carry a non-empty value. The first empty one sets
                // the fridge message and stops the loop.
                if (fridgeLayout.getVisibility() == View.VISIBLE && fridgeAdapter != null) {

                    ArrayList<CustomerExtra> listSelected = new ArrayList<>();
                    listSelected.addAll(fridgeAdapter.getCheckedItems());

                    if (fridgeAdapter.getCheckedItems() != null && fridgeAdapter.getCheckedItems().size() > 0) {
                        for (int i = 0, sz = fridgeAdapter.getCheckedItems().size(); i < sz; i++) {
                            if (StringUtils.isEmpty(listSelected.get(i).value)) {
                                message = StringUtils.getString(R.string.TEXT_REQUIRED_INPUT_NUMBER_FRIDGE);
                                isValid = false;
                                break;
                            }
                        }
                    }
                }

                // kiem tra du lieu rong cua extra field
                for (int i = 0, size = inputViews.size(); i < size; i++) {
                    BaseRowView inputView = inputViews.get(i);
                    // inputGroups[i] is the group inputViews[i] was built from. Required flags are
                    // read by position, so views and groups must be added in the same order.
                    boolean isRequired = inputGroups.get(i).required == 1;

                    // A required row whose view is not active counts as unfilled. The message
                    // names the row's label, and the method returns at once, so later rows are not
                    // checked.
                    if (isRequired && !inputView.isActive()) {
                        inputView.isRemovable();
                        message = StringUtils.formatString(R.string.TEXT_REQUIRED_INPUT,
                                inputView.getLabel());
                        errorTextView.setText(message);
                        return false;
                    }
                }
            }
        }

        // On success the message is still empty, which clears any error shown by an earlier
        // attempt.
        errorTextView.setText(message);
        return isValid;
    }

    /**
     * Its agree button sends ACTION_UPDATE, which onItemAction treats like ACTION_CREATE;
     * saveCustomer then follows saveMode.
     */
    private void showCreateConfirmDialog() {
        DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_NOTIFY_ACTION_CREATE_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), ACTION_UPDATE, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), BUTTON_CLOSE, null);
    }

    /**
     * Code 8 dismisses the dialog and starts a data sync through onItemAction; code 7 asks the
     * NewCustomerListView to refresh (broadcast 482) and dismisses the dialog.
     */
    public void showCreateSuccessNeedUpdate() {
        DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_MESSAGE_CREATE_CUSTOMER_SUCCESS_NEED_UPDATE), StringUtils.getString(R.string.TEXT_UPDATE), 8, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 7, null);
    }

    public void onUpdateSuccess() {
        activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_UPDATE_CUSTOMER_SUCCESS));
        // The caller is found by the tag of handlerClass and told to refresh:
        // InactiveCustomerListView and NewCustomerListView get broadcast 482, CustomerInfoView
        // gets 169. If no fragment is found, only the message and dismissal happen.
        Fragment fragment = findFragment(DialogUtils.getFragmentTag(handlerClass));
        if (fragment != null) {
            if (fragment instanceof InactiveCustomerListView) {
                ((InactiveCustomerListView) fragment).onBroadcastReceived(482, null);
            } else if (fragment instanceof CustomerInfoView) {
                ((CustomerInfoView) fragment).onBroadcastReceived(169, null);
            } else {
                ((NewCustomerListView) fragment).onBroadcastReceived(482, null);
            }
        }
        if (oldCustomer) {
            GlobalInfo.setPb(true);
        }
        DialogUtils.dismissDialog(activity);
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        int action = response.getRequest().requestCode;
        // Handles the photo upload request (631) on this path with the
        // saved-but-photo-upload-failed messages. Create mode offers the same update or close
        // choices as showCreateSuccessNeedUpdate, and update mode refreshes the list before
        // closing.
        if (action == 631) {
            if (saveMode == ACTION_CREATE) {
                DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_MESSAGE_CREATE_CUSTOMER_SUCCESS_BUT_FAIL_UPLOAD_IMAGE), StringUtils.getString(R.string.TEXT_UPDATE), 8, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 7, null);
            } else if (saveMode == ACTION_UPDATE) {
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_MESSAGE_UPDATE_CUSTOMER_SUCCESS_BUT_FAIL_UPLOAD_IMAGE));
                NewCustomerListView view = (NewCustomerListView) findFragment(DialogUtils.getFragmentTag(NewCustomerListView.class));
                if (view != null) {
                    view.onBroadcastReceived(482, null);
                }
                if (oldCustomer) {
                    GlobalInfo.setPb(true);
                }
                DialogUtils.dismissDialog(activity);
            }
        } else {
            super.handleResponse(response);
        }
        // Runs for every response, so loading and progress dialogs close whichever branch was
        // taken.
        activity.dismissAllDialogs();
    }

    /**
     * Rebuilds filteredTypes from customerData.programs. With typeFlag false, entries of type four
     * are left out and the index of the last such entry is returned; with true nothing is skipped
     * and -1 is returned. Example: types [1, 4, 2] with false gives two spinner entries and
     * returns 1. An empty result leaves the old adapter in place.
     */
    int setTypeSpinnerItems(boolean typeFlag) {
        int ignorePosition = -1;
        if (customerData.programs != null) {
            int count = customerData.programs.size();
            filteredTypes.clear();
            for (int i = 0; i < count; i++) {
                final ChoiceItem programObj = customerData.programs.get(i);

                if (!typeFlag && programObj.type == typeFour) {
                    ignorePosition = i;
                } else {
                    filteredTypes.add(programObj);
                }
            }
            count = filteredTypes.size();
            if (count > 0) {
                String[] typeNames = new String[count];
                for (int i = 0; i < count; i++) {
                    typeNames[i] = filteredTypes.get(i).name;
                }

                StringSpinnerAdapter channelTypeAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, typeNames);
                typeSpinner.setAdapter(channelTypeAdapter);
            }
        }
        typeFilterFlag = typeFlag;
        return ignorePosition;
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getRequest().requestCode) {
            case 427: {
                // The areaType sent in the request bundle is read back so onAreaListLoaded knows
                // which spinner level the list belongs to.
                ArrayList<SalesReport.AreaItem> list = (ArrayList<SalesReport.AreaItem>) response.getData();
                Bundle b = (Bundle) response.getRequest().data;
                int area = b.getInt("areaType");
                onAreaListLoaded(area, list);
                break;
            }
            case 428: {

                // The reply replaces customerData even when null; a null reply leaves the form
                // unbound and makes onResume request it again.
                customerData = (SalesReport) response.getData();
                // neu la them moi gan cho customerData mot dateRange moi
                if (customerData != null) {

                    if (saveMode == ACTION_CREATE) {
                        customerData.dateRange = new Customer();
                    }
                    bindCustomerToForm(customerData);
                }
                break;
            }

            case 429: {

                // The new customer id from the create response becomes objectId for every photo,
                // so photos are uploaded only after the customer exists.
                uploadPhotos((Long) response.getData());
                break;
            }
            case 430: {

                // Upload lai anh customer voi objectId == customerId

                if (photoList.size() > 0) {
                    uploadPhotos(customerData.dateRange.customerId);
                } else {
                    onUpdateSuccess();
                }

                break;
            }

            case 433: {
                // The table is rebuilt in rows of four equal-weight cells, while inputViews is
                // appended rather than cleared here; broadcast 169 resets it first. Example: six
                // groups give a row for groups 0-3 and a row for groups 4 and 5 plus two fillers.
                extraFieldList = (CustomerSummaryDTO) response.getData();
                extraTable.removeAllViews();
                int margin = (int) activity.getResources().getDimension(R.dimen.margin_big);
                int marginRight = (int) activity.getResources().getDimension(R.dimen.margin_right_big);
                for (int i = 0, size = extraFieldList.fridgeGroups.size(); i < size; i += 4) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, margin, 0, margin);

                    TableRow row = new TableRow(activity);
                    row.setLayoutParams(lp);
                    // each row contains 4 controls
                    for (int j = 0; j < 4; j++) {
                        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT);
                        cellParams.weight = 1.0f;
                        // Only the first three cells get a right margin, so the fourth sits
                        // against the row's edge.
                        if (j < 3) {
                            cellParams.rightMargin = marginRight;
                        }

                        if (i + j < size) {
                            FridgeGroup fridgeGroup = extraFieldList.fridgeGroups.get(i + j);
                            switch (fridgeGroup.groupType) {
                                case typeFive: {
                                    // When the count from SqlUtils equals this groupId, the group
                                    // is shown as the fridge list in the RecyclerView and adds no
                                    // input view; otherwise it becomes a multi-choice cell in the
                                    // table.
                                    if (SqlUtils.getInstance().countItems() == fridgeGroup.groupId) {
                                        fridgeLayout.setVisibility(View.VISIBLE);
                                        fridgeAdapter = new FridgeAdapter(getActivity(), fridgeGroup.fridgeItems, fridgeGroup, true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                                        fridgeRecyclerView.setLayoutManager(mLayoutManager);
                                        fridgeRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                        fridgeRecyclerView.setAdapter(fridgeAdapter);
                                    } else {
                                        SpinnerMultiChoiceExtraInfoView cell = new SpinnerMultiChoiceExtraInfoView(activity);
                                        cell.bind(fridgeGroup, isEdit, handlerClassName);
                                        cell.setLayoutParams(cellParams);
                                        if (!allowPhotoEdit)
                                            cell.setEnabled(false);
                                        inputViews.add(cell);
                                        row.addView(cell);
                                    }
                                }
                                break;
                                case typeThree:
                                case typeOne: {
                                    // The 5 given to the text cell matches the onItemAction case
                                    // that records photoRowId and opens a date picker for that
                                    // row.
                                    TextExtraInfoView cell = new TextExtraInfoView(activity, this, 5);

                                    if (allowSelectSpinner && allowPhotoEdit) {
                                        cell.rebind(fridgeGroup, isEdit, handlerClassName);
                                    } else {
                                        cell.bind(fridgeGroup, isEdit, handlerClassName);
                                    }

                                    cell.setLayoutParams(cellParams);
                                    inputViews.add(cell);
                                    row.addView(cell);
                                }
                                break;

                                case typeTwo: {
                                    TextExtraInfoView cell = new TextExtraInfoView(activity, this, 5);
                                    if (allowSelectSpinner && allowPhotoEdit) {
                                        cell.rebind(fridgeGroup, isEdit, handlerClassName);
                                    } else {
                                        cell.bind(fridgeGroup, isEdit, handlerClassName);
                                    }

                                    cell.setLayoutParams(cellParams);
                                    inputViews.add(cell);
                                    row.addView(cell);
                                }
                                break;

                                // SPINNER
                                case typeFour: {
                                    FridgeItem fridgeItem = new FridgeItem();
                                    // A blank FridgeItem is put at index 0 so the single-choice
                                    // spinner starts with an empty choice ahead of the real items.
                                    fridgeGroup.fridgeItems.add(0, fridgeItem);
                                    SpinnerSingleChoiceExtraInfoView cell = new SpinnerSingleChoiceExtraInfoView(activity);

                                    if (allowSelectSpinner && allowPhotoEdit) {
                                        cell.rebind(fridgeGroup, isEdit, handlerClassName);
                                    } else {
                                        cell.bind(fridgeGroup, isEdit, handlerClassName);
                                    }
                                    cell.setLayoutParams(cellParams);
                                    inputViews.add(cell);
                                    row.addView(cell);
                                }
                                break;

                                // MAP
                                case typeSix: {
                                    // The 6 given to the map cell matches the onItemAction case
                                    // that records mapRowId and opens the map dialog at the cell's
                                    // stored position.
                                    MapExtraInfoView cell = new MapExtraInfoView(activity, this, 6);
                                    cell.bind(fridgeGroup, isEdit, handlerClassName);
                                    cell.setLayoutParams(cellParams);
                                    inputViews.add(cell);
                                    row.addView(cell);
                                }
                                break;
                            }
                            // A group is recorded only when its view was just added, which keeps
                            // inputGroups[i] paired with inputViews[i]. Example: groups [text,
                            // fridge list, map] give inputViews [text, map] and inputGroups [group
                            // 0, group 2].
                            if (inputViews.size() > inputGroups.size()) {
                                inputGroups.add(fridgeGroup);
                            }
                            // customerTypeId takes the selected value of the last item, across all
                            // groups, whose selected value is positive and equal to its own
                            // id. Later matches overwrite earlier ones.
                            if (fridgeGroup.fridgeItems.size() > 0) {
                                if (fridgeGroup.fridgeItems != null) {
                                    int sz = fridgeGroup.fridgeItems.size();
                                    for (int ww = 0; ww < sz; ww++) {
                                        // Example: items (id 3, selected 3) and (id 5, selected 0)
                                        // leave customerTypeId at 3; the second item does not
                                        // qualify.
                                        if (fridgeGroup.fridgeItems.get(ww).selected > 0 && fridgeGroup.fridgeItems.get(ww).selected == fridgeGroup.fridgeItems.get(ww).id) {
                                            customerTypeId = fridgeGroup.fridgeItems.get(ww).selected;
                                        }
                                    }
                                }
                            }
                        } else {
                            // attach an empty TextView as a filler
                            TextView filler = new TextView(activity);
                            filler.setLayoutParams(cellParams);
                            row.addView(filler);
                        }
                    }
                    extraTable.addView(row);
                }
                break;
            }

            // Cap nhat popup sau khi upload anh
            case 631: {
                // Upload success: create mode offers a data sync or a return to the list through
                // showCreateSuccessNeedUpdate, and update mode runs onUpdateSuccess.
                logWaitTimeEvent(ScreenCode.NVBH_CHUPHINHTAIDIEMBAN, response.getRequest());
                if (saveMode == ACTION_CREATE) {
                    showCreateSuccessNeedUpdate();
                } else if (saveMode == ACTION_UPDATE) {
                    onUpdateSuccess();
                }
                break;
            }

            default: {
                super.handleResponseData(response);
                break;
            }
        }

        // Runs after every response code, including those passed to super.
        activity.dismissAllDialogs();
    }

    /**
     * Fills districtSpinner with the area names in customerData.staffs; a null list leaves the
     * current adapter unchanged.
     */
    void setCustomerTypeSpinner() {
        String[] items = null;
        if (customerData.staffs != null) {
            int count = customerData.staffs.size();
            items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = customerData.staffs.get(i).areaName;
            }
            StringSpinnerAdapter countryAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
            districtSpinner.setAdapter(countryAdapter);
        }
    }

    /**
     * Fills precinctSpinner with the area names in customerData.staffAreas; a null list leaves the
     * current adapter unchanged.
     */
    void setProvinceSpinner() {
        String[] items = null;
        if (customerData.staffAreas != null) {
            int count = customerData.staffAreas.size();
            items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = customerData.staffAreas.get(i).areaName;
            }
            StringSpinnerAdapter provinceAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
            precinctSpinner.setAdapter(provinceAdapter);
        }
    }

    /**
     * Fills provinceSpinner with the area names in customerData.areas, the top of the area
     * cascade.
     */
    void setDistrictSpinner() {
        String[] items = null;
        if (customerData.areas != null) {
            int count = customerData.areas.size();
            items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = customerData.areas.get(i).areaName;
            }
            StringSpinnerAdapter districtAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
            provinceSpinner.setAdapter(districtAdapter);
        }
    }

    /**
     * Fills positionSpinner with the display names of customerData.products.
     */
    void setPrecinctSpinner() {
        String[] items = null;
        if (customerData.products != null) {
            int count = customerData.products.size();
            items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = customerData.products.get(i).getDisplayName();
            }
            StringSpinnerAdapter productAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item, items);
            positionSpinner.setAdapter(productAdapter);
        }
    }

    /** Lay danh sach khu vuc con cua mot khu vuc */
    protected void requestAreaList(int areaType, long parentAreaId) {
        // The reply arrives as request 427 and is passed with this same areaType to
        // onAreaListLoaded.
        activity.showLoading();
        Bundle data = new Bundle();

        data.putInt("areaType", areaType);
        data.putLong("parrentAreaId", parentAreaId);

        requestGNS(data, 427, ActionNavigator.getInstance());
    }

    void saveCustomer() {

        // One timestamp is taken before filling so create and update stamps use the same moment.
        String date = DateUtils.getCurrentDateTime();

        //fill gia tri form truoc khi request
        fillCustomerFromForm();

        if (saveMode == ACTION_CREATE) {
            // fillCustomerFromForm has already written the form into dateRange, but without at
            // least one photo nothing is sent and only a message is shown.
            if (photoList.size() < 1) {
                DialogUtils.showMessageDialog(activity, StringUtils.getString(R.string.TEXT_MISS_IMAGE_CUSTOMER), StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), null, false);
            } else {
                customerData.dateRange.setShopId(shopId);
                customerData.dateRange.createUserId = Long.valueOf(staffId);
                customerData.dateRange.setCreateDate(date);
                customerData.dateRange.setCreateUser(staffPhone);
                // New customers are sent with status 2 and action step 1, and both creator and
                // acting user set to the signed-in staff.
                customerData.dateRange.setStatus(2);
                customerData.dateRange.setActionStep(1);
                customerData.dateRange.actionUserId = Long.valueOf(staffId);
                requestCreateCustomer();
            }
        } else if (saveMode == ACTION_UPDATE) {
            customerData.dateRange.setUpdateDate(date);
            customerData.dateRange.setUpdateUser(staffPhone);
            customerData.dateRange.actionUserId = Long.valueOf(staffId);
            requestUpdateCustomer();
        }
    }

    /**
     * Cap nhat danh sach khu vuc sau khi tai ve
     * @param areaType
     * @param outList
     */
    public void onAreaListLoaded(int areaType, ArrayList<SalesReport.AreaItem> outList) {
        // Level 2 replaces customerData.staffs, clears that selection with -1 and refills
        // districtSpinner; an empty level 2 list at once requests level 3 under selectedAreaId.
        // Level 3 replaces staffAreas, clears its selection and refills precinctSpinner. Other
        // levels are ignored.
        switch (areaType) {
            case 2: {
                customerData.staffs = outList;

                if (outList.isEmpty()) {
                    requestAreaList(3, customerData.selectedAreaId);
                }

                customerData.selectStaff(-1);
                setCustomerTypeSpinner();
                break;
            }

            case 3: {
                customerData.staffAreas = outList;
                customerData.selectArea(-1);
                setProvinceSpinner();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Each spinner gets its adapter before its selection, in the order type, province, district,
     * precinct, position, so setSelection always has the new items to choose from.
     */
    public void bindCustomerToForm(SalesReport customerData) {

        this.customerData = customerData;

        if (customerData != null) {

            if (customerData.dateRange != null) {

                Customer customer = customerData.dateRange;

                customerNameEdit.setText(customer.getCustomerName());
                phoneEdit.setText(customer.getPhone());
                emailEdit.setText(customer.email);
                mobilePhoneEdit.setText(customer.getMobiphone());
                contactNameEdit.setText(customer.getContactName());
                houseNumberEdit.setText(customer.getHouseNumber());

                // An empty birthday is shown as an empty field.
                if (StringUtils.isEmpty(customer.birthday)) {
                    birthDateEdit.setText("");
                } else {

                    birthDateEdit.setText(customer.birthday);
                }
                streetEdit.setText(customer.getStreet());
                faxEdit.setText(customer.fax);

                lastLatitude = customer.lat;
                lastLongitude = customer.lng;

                if (mapDialog != null) {
                    mapDialog.setSelectedPosition(lastLatitude, lastLongitude, !isEdit);
                }
            }

            int ignorePos = setTypeSpinnerItems(true);
            // When a type entry was skipped before the stored position, the index moves down by
            // one to match filteredTypes. Example: ignorePos 1 and dateIndex 3 give selection 2.
            if (ignorePos >= 0 && customerData.dateIndex > ignorePos) {
                customerData.dateIndex--;
            }
            typeSpinner.setSelection(customerData.dateIndex);

            setDistrictSpinner();
            provinceSpinner.setSelection(customerData.programIndex);
            setCustomerTypeSpinner();
            districtSpinner.setSelection(customerData.areaIndex);
            setProvinceSpinner();
            precinctSpinner.setSelection(customerData.staffIndex);
            setPrecinctSpinner();
            positionSpinner.setSelection(customerData.productIndex);
        }
    }

    /**
     * Formats the date for an extra row, not the main birth date field. month arrives zero-based
     * and is raised by one; example: day 7, month 10, year 1990 gives "07/11/1990".
     */
    public void setBirthDateText(int day, int month, int year) {
        String dayText = String.valueOf(day);
        ++month;
        String text = String.valueOf(month);

        if (month < 10) {
            text = "0" + text;
        }
        text = (day < 10 ? "0" + dayText : dayText) + "/" + text + "/" + String.valueOf(year);

        for (BaseRowView inputView : inputViews) {
            if (inputView.rowId == photoRowId) {
                if (inputView instanceof TextExtraInfoView) {
                    ((TextExtraInfoView) inputView).setValue(text);
                }
            }
        }

    }

    public void takePhoto(int type) {
        // A photo is blocked only when the mode is neither 1 nor -1, the staff role type is 1 and
        // type is 4; that case shows a message asking to visit first.
        if (photoConfig.mode == 1 || photoConfig.mode == -1
                || GlobalInfo.getInstance().getProfile().getStaffInfo().getRoleType() != 1 || type != 4) {
            boolean isOverDistance = true;
            GeoPoint customerPos = new GeoPoint(customerData.dateRange.lat, customerData.dateRange.lng);
            GeoPoint staffPos = new GeoPoint(GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude(), GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude());

            // Distance is checked only when both positions have positive coordinates; any missing
            // position, or a distance over photoConfig.maxDistance, counts as too far.
            if (staffPos.latitude > 0 && staffPos.longitude > 0
                    && customerPos.latitude > 0 && customerPos.longitude > 0) {

                if (DialogUtils.calculateDistance(staffPos, customerPos) <= photoConfig.maxDistance) {
                    isOverDistance = false;
                }

            }

            if (isOverDistance) {
                // The too-far message names the customer by name and code between two string
                // resources.
                String strMessage = StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_1) + " " + customerData.dateRange.customerName + " - "
                        + customerData.dateRange.customerCode + " " + StringUtils.getString(R.string.TEXT_TAKE_PHOTO_TOO_FAR_FROM_SHOP_2);
                DialogUtils.showActionDialog(this, activity, strMessage,
                        StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 10, null, false);
            } else {
                photoSource = type;
                activity.captureFile = DialogUtils.takePictureFile(activity, 996);
            }
        } else {
            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_NOTIFY_PLEASE_VISIT_BEFORE_TAKE_PHOTO));
        }
    }

    void submitForm() {
        // In BUTTON_UPDATE mode validation still runs and shows errors, but no confirm dialog
        // follows.
        if (validateInput()) {
            if (saveMode == ACTION_CREATE) {
                showCreateConfirmDialog();
            }
            if (saveMode == ACTION_UPDATE) {
                showUpdateConfirmDialog();
            }
        }
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle bundle) {
        switch (code) {
            case 5: {
                if (mapDialog != null) {
                    // Code 5 recenters the map dialog when it exists.
                    mapDialog.recenter();
                }
                break;
            }

            case 169: {
                // Reloads only when visible and not in edit mode. inputViews and inputGroups are
                // replaced together so they stay aligned when the 433 response appends new rows.
                if (isVisible() && !isEdit) {
                    extraFieldList = new CustomerSummaryDTO();
                    inputViews = new ArrayList<>();
                    inputGroups = new ArrayList<>();
                    requestCustomerDetail();
                    requestShopData();
                }

                break;
            }

            default:
                super.onBroadcastReceived(code, bundle);
                break;
        }
    }

    /**
     * For each photo it builds a PhotoUploadRequest and a Vector of alternating key and value
     * strings. Both lists are filled in the same order and sent as one ThreadState with code 631,
     * whose reply reaches handleResponseData or handleResponse.
     */
    public void uploadPhotos(long customerId) {
        activity.showProgress(StringUtils.getString(R.string.loading));

        // Build a list of request
        ArrayList<PhotoUploadRequest> requestList = new ArrayList<>();

        // Build a list of parameter request
        ArrayList<Vector<String>> params = new ArrayList<>();

        for (int i = 0; i < photoList.size(); i++) {
            FileItem image = photoList.get(i);

            Vector<String> param = new Vector<>();
            param.add("staffId");
            param.add(Integer.toString(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
            param.add("shopId");
            if (!StringUtils.isEmpty(shopId)) {
                param.add(shopId);
            } else {
                param.add("");
            }

            // A null entry gets no file keys, objectType -1 and empty urls, but is still sent.
            if (image != null) {
                param.add("fileName");
                param.add(image.file.getName());
                param.add("taken_photo");
                param.add(image.file.getAbsolutePath());
            }

            PhotoUploadRequest photoRequest = new PhotoUploadRequest();
            try {
                // init photo request data
                photoRequest.objectId = customerId;
                photoRequest.objectType = image != null ? image.type : -1;
                photoRequest.mediaType = 0;
                photoRequest.url = image != null ? image.file.getAbsolutePath() : "";
                photoRequest.thumbUrl = image != null ? image.file.getAbsolutePath() : "";
                photoRequest.createDate = DateUtils.getCurrentDateTime();
                photoRequest.createUser = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffCode();
                photoRequest.lat = GlobalInfo.getInstance().getProfile().getLastLocation().getLatitude();
                photoRequest.lng = GlobalInfo.getInstance().getProfile().getLastLocation().getLongitude();
                photoRequest.status = 1;
                if (!StringUtils.isEmpty(shopId)) {
                    // A shopId that is not a number makes Integer.valueOf throw; the catch below
                    // then drops this photo from both lists, since their adds come after it.
                    photoRequest.shopId = Integer.valueOf(shopId);
                }
                photoRequest.fileSize = activity.captureFile.length();
                photoRequest.staffId = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId();

                // init param info for photo request data
                param.add("objectId");
                param.add(String.valueOf(customerId));
                param.add("objectType");
                param.add(String.valueOf(photoRequest.objectType));
                param.add("mediaType");
                param.add(String.valueOf(photoRequest.mediaType));
                param.add("url");
                param.add(String.valueOf(photoRequest.url));
                param.add("thumbUrl");
                param.add(String.valueOf(photoRequest.thumbUrl));
                param.add("createDate");
                param.add(String.valueOf(photoRequest.createDate));
                param.add("createUser");
                param.add(String.valueOf(photoRequest.createUser));

                param.add("lat");
                param.add(String.valueOf(photoRequest.lat));
                param.add("lng");
                param.add(String.valueOf(photoRequest.lng));
                param.add("fileSize");
                param.add(String.valueOf(photoRequest.fileSize));
                param.add("status");
                param.add("1");

                // add into dsphotorequest and param info
                requestList.add(photoRequest);
                params.add(param);

            } catch (NumberFormatException e) {
                // The failure is logged and the loop moves on to the next photo.
                DebugLog.warn("", CrashHandler.getStackTraceText(e));
            }

        }

        // Request upload images
        ThreadState uploadRequest = new ThreadState();
        uploadRequest.requestCode = 631;
        uploadRequest.data = params;
        uploadRequest.objectList = requestList;
        uploadRequest.listener = this;
        SaleActionHandler.getInstance().dispatch(uploadRequest);
    }

    @Override
    public void onItemAction(int type, View v, Object dto) {
        // Codes: ACTION_CREATE and ACTION_UPDATE save; 1, 2 and 3 switch to other screens; 8
        // starts a sync; 7 refreshes the list; 4 receives a picked map point; 5 opens a date
        // picker for a text row; 6 opens the map for a map row.
        switch (type) {
            case ACTION_CREATE:
            case ACTION_UPDATE: {
                saveCustomer();
                break;
            }

            case 1: {
                switchFragment(null, 14, ActionNavigator.getInstance());
                break;

            }
            case 2: {
                switchFragment(null, 92, ActionNavigator.getInstance());
                break;
            }
            case 3: {
                switchFragment(null, 11, ActionNavigator.getInstance());
                break;
            }
            case 8: {
                DialogUtils.dismissDialog(activity);
                activity.startSyncData();
                break;
            }
            case 7: {
                NewCustomerListView fragment = (NewCustomerListView) findFragment(DialogUtils.getFragmentTag(NewCustomerListView.class));
                if (fragment != null) {
                    fragment.onBroadcastReceived(482, null);
                }
                DialogUtils.dismissDialog(activity);
                break;
            }

            case 4: {

                if (dto != null) {
                    // dto holds {latitude, longitude}. A latitude outside -90..90 is rejected with
                    // a message and nothing is stored.
                    double[] lat = (double[]) dto;
                    if (lat[0] > 90 || lat[0] < -90) {
                        activity.showMessageDialog(getString(R.string.wrong_picked_location));
                        return;
                    }

                    // The map cell that opened the dialog gets a "lat,lng" tag, or an empty tag
                    // when either value is not above zero. Example: 10.5 and 106.7 give
                    // "10.5,106.7".
                    for (BaseRowView inputView : inputViews) {
                        if (inputView.rowId == mapRowId && inputView instanceof MapExtraInfoView) {

                            MapExtraInfoView mapView = (MapExtraInfoView) inputView;

                            double latitude = lat[0];
                            double longitude = lat[1];
                            StringBuilder rs = new StringBuilder();
                            if (latitude > 0 && longitude > 0) {
                                rs.append(String.valueOf(latitude)).append(",")
                                        .append(String.valueOf(longitude));
                            }

                            mapView.setTag(rs.toString());
                        }
                    }

                    // Only the main map link (mapRowId -1) updates the customer's own coordinates,
                    // which validateInput requires.
                    if (mapRowId == -1) {
                        lastLatitude = lat[0];
                        lastLongitude = lat[1];
                        customerData.dateRange.lat = lat[0];
                        customerData.dateRange.lng = lat[1];
                    }
                }

                break;
            }

            case 5: {
                // dto carries the row id as text; it is stored so setBirthDateText can find that
                // row when the date comes back to onDateSet.
                photoRowId = Long.parseLong(dto.toString());
                activity.showDatePicker(dto.toString(), true, this);
                break;
            }

            case 6: {

                mapRowId = Long.parseLong(dto.toString());

                // String.valueOf turns a null tag into "null", which is why that text is treated
                // like an empty tag.
                String location = String.valueOf(v.getTag());

                if (!StringUtils.isEmpty(location) && !"null".equals(location)) {
                    try {
                        // A tag without a comma or with non-numeric parts throws here and shows
                        // the map-location error instead of opening the map.
                        String[] data = location.split(",");

                        double mapLat = Double.parseDouble(data[0]);
                        double mapLon = Double.parseDouble(data[1]);

                        mapDialog.show();
                        mapDialog.setSelectedPosition(mapLat, mapLon, !isEdit);
                    } catch (Exception e) {
                        DebugLog.errorStackTrace("", e);
                        activity.showMessageDialog(StringUtils.getString(R.string.TEXT_ERROR_MAP_LOCATION));
                    }
                } else {
                    mapDialog.show();
                    // Without a stored point the dialog opens at (-1, -1).
                    mapDialog.setSelectedPosition(-1, -1, !isEdit);
                }
                break;
            }

            default: {
                super.onItemAction(type, v, dto);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without usable storage any camera result is handled as cancelled.
        if (!DialogUtils.isStorageAvailable()) {
            activity.showCancelTaskMessage();
            resultCode = Activity.RESULT_CANCELED;
        }

        try {
            switch (requestCode) {
                // Album choice 1 starts the camera with code 1006 and its photo gets file type 2;
                // choice 2 uses 1010 and type 1. That type becomes objectType in uploadPhotos.
                case 1006:

                    if (resultCode == Activity.RESULT_OK && activity.captureFile != null) {

                        int maxSize = 600;
                        String path = activity.captureFile.getAbsolutePath();
                        // The captured file path and 600 are passed to ImageCapture; only a
                        // successful result is added to photoList.
                        final ImageCapture capture = new ImageCapture(activity, path, maxSize);
                        capture.processResult(data);
                        if (capture.isSuccess()) {
                            List<FileItem> photos = new ArrayList<>(Arrays.asList(new FileItem(activity.captureFile, 2)));
                            addPhotos(photos);
                        } else {
                            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_TAKE_PIC_FAIL));
                        }
                    } else {
                        activity.dismissAllDialogs();
                    }
                    break;

                case 1010:

                    if (resultCode == Activity.RESULT_OK && activity.captureFile != null) {

                        int maxSize = 600;
                        String path = activity.captureFile.getAbsolutePath();
                        final ImageCapture capture = new ImageCapture(activity, path, maxSize);
                        capture.processResult(data);
                        if (capture.isSuccess()) {
                            List<FileItem> photos = new ArrayList<>(Arrays.asList(new FileItem(activity.captureFile, 1)));
                            addPhotos(photos);
                        } else {
                            activity.showMessageDialog(StringUtils.getString(R.string.TEXT_TAKE_PIC_FAIL));
                        }
                    } else {
                        activity.dismissAllDialogs();
                    }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } catch (Exception ex) {
            // Any exception while handling a result is logged instead of being thrown.
            AppLogger2.log("ActivityState", CrashHandler.getStackTraceText(ex), 0);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            submitForm();
        } else if (v == cancelButton) {
            DialogUtils.dismissDialog(activity);
        } else if (v == mapTextView) {
            // -1 marks the main location link, so case 4 writes the picked point to the customer
            // rather than to an extra row.
            mapRowId = -1;
            mapDialog.show();
            if (lastLatitude > 0 && lastLongitude > 0) {
                mapDialog.setSelectedPosition(lastLatitude, lastLongitude, !isEdit);
            } else {
                mapDialog.
                        setSelectedPosition(lastLatitude, lastLongitude, false);
            }

        } else if (v == customerImageTextView) {
            showPhotoDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();

        if (data != null) {
            // An absent "cusID" gives an empty id, which selects create mode below.
            customerId = data.getString("cusID", "");
            handlerClassName = data.getString("isViewAll", NewCustomerListView.class.getName());

            try {
                // The handler class needs a no-argument constructor for newInstance. On failure
                // viewHandler stays null, which later selects the info title and skips the create
                // menu.
                handlerClass = Class.forName(handlerClassName);

                viewHandler = handlerClass.newInstance();

            } catch (ClassNotFoundException e) {
                DebugLog.errorWithThrowable("NewCustomerCreate", "ClassNotFoundException", e);
            } catch (java.lang.InstantiationException e) {
                DebugLog.errorWithThrowable("NewCustomerCreate", "InstantiationException", e);
            } catch (IllegalAccessException e) {
                DebugLog.errorWithThrowable("NewCustomerCreate", "IllegalAccessException", e);
            }
        }
        if (!StringUtils.isEmpty(customerId)) {
            if (data != null) {
                isEdit = data.getBoolean("isEdit", false);
                allowSelectSpinner = data.getBoolean("allowSlectSpinner", false);
                oldCustomer = data.getBoolean("oldCustomer", false);
                allowEditType = data.getBoolean("allowEditType", false);
            } else {
                allowSelectSpinner = false;
                allowEditType = false;
                isEdit = false;
                oldCustomer = false;
            }
            // Example: a customer id with oldCustomer true gives MODE_UPDATE_RESULT; with isEdit
            // and oldCustomer both false it gives BUTTON_UPDATE, where nothing can be saved.
            if (isEdit || oldCustomer) {
                saveMode = MODE_UPDATE_RESULT;
            } else {
                saveMode = BUTTON_UPDATE;
            }

        } else {
            // No customer id: a blank new customer that is editable, saved with create mode and a
            // selectable type.
            isEdit = true;
            saveMode = MODE_CREATE_RESULT;
            allowEditType = true;
        }

        mapDialog = new EventMapDialog(activity, this, StringUtils.getString(R.string.TEXT_CUSTOMER_LOCATION), 4);

        staffId = String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        staffPhone = GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffPhone();
        // Staff id, phone and shop come from the signed-in profile and are used as creator,
        // updater and request parameters.
        shopId = GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId();

        // inputGroups is created with its field, so both lists start empty and in step.
        inputViews = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Access settings for this screen are loaded first, before bindViews looks up fields
        // through the same controller.
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH);
        final ViewGroup newViewContainer = (ViewGroup) inflater.inflate(
                R.layout.layout_new_customer_view, container, false);
        View v = super.onCreateView(inflater, newViewContainer, savedInstanceState);
        hideHeader();
        bindViews(v);

        if (viewHandler != null && viewHandler instanceof NewCustomerListView) {
            setupMenu();
        }

        updateTitle();

        if (isEdit) {
            activity.startLocatingTimer();
        }
        // Reset on every view creation, so photos taken before the view was rebuilt are no longer
        // counted or uploaded.
        photoList = new ArrayList<>();

        // Outside create mode, role types 10 and 1 get a read-only form; this runs before onResume
        // requests the extra groups, so their cells are built locked too.
        if (saveMode != MODE_CREATE_RESULT && (GlobalInfo.getInstance().getProfile()
                .getStaffInfo().getRoleType() == 10 || GlobalInfo.getInstance()
                .getProfile().getStaffInfo().getRoleType() == 1)) {
            disableInputs();
            allowPhotoEdit = false;
        }
        return v;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Used by the extra-row picker opened in onItemAction case 5; the main birth date uses
        // onDateSetListener instead.
        setBirthDateText(dayOfMonth, monthOfYear, year);
    }

    @Override
    public void onDestroyView() {
        //huy fragment ban do
        try {
            // The map fragment is looked up in the activity's manager and removed before the view
            // goes; any error is logged so super.onDestroyView still runs.
            MapFragment mapFragment = (MapFragment) activity.getFragmentManager().findFragmentById(R.id.mapView);
            if (mapFragment != null) {
                getFragmentManager().beginTransaction().remove(mapFragment).commit();
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // District and province changes request the next area level (3 and 2) for the new
        // selection, which onAreaListLoaded puts in the child spinner. Each branch acts only when
        // the position differs from the stored index.
        if (parent == districtSpinner) {
            if (customerData.areaIndex != position) {
                customerData.selectStaff(position);
                requestAreaList(3, customerData.selectedStaffId);
            }
        } else if (parent == precinctSpinner) {
            if (customerData.staffIndex != position) {
                customerData.selectArea(position);
            }
        } else if (parent == positionSpinner) {
            if (customerData.productIndex != position) {
                customerData.selectProduct(position);
            }
        } else if (parent == provinceSpinner) {
            if (customerData.programIndex != position) {
                customerData.selectProgram(position);
                requestAreaList(2, customerData.selectedAreaId);
            }
        } else if (parent == typeSpinner) {
            // The position must fall inside filteredTypes, whose entry supplies the channel type
            // id stored in both the selection and the Customer.
            if (customerData.dateIndex != position
                    && position >= 0 && position < filteredTypes.size()) {
                int channelCatagory = filteredTypes.get(position).id;
                customerData.selectDate(position, channelCatagory);
                customerData.dateRange.setChannelTypeId(channelCatagory);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded only while customerData is null, so returning to the fragment keeps what
        // was already entered.
        if (customerData == null) {
            requestCustomerDetail();
            requestShopData();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any touch on the form table or the birth date hides the keyboard, and returning true
        // consumes the touch.
        DialogUtils.hideKeyboard(activity, v);

        // The picker opens when the birth field's own onTouchEvent does not handle the touch,
        // starting from the field's current text.
        if (v == birthDateEdit && !birthDateEdit.onTouchEvent(event)) {
            activity.showDatePicker(birthDateEdit.getText().toString(), false, onDateSetListener);
        }
        return true;
    }

    @Override
    public void onAction(int action, Object object) {
        switch (action) {
            // Choice 1 requests the camera with 1006 and choice 2 with 1010; onActivityResult
            // turns each into a photo of type 2 or 1. The popup closes after either.
            case 1:
                photoSource = 2;
                activity.captureFile = DialogUtils.takePictureFile(this, 1006);
                break;
            case 2:
                photoSource = 1;
                activity.captureFile = DialogUtils.takePictureFile(this, 1010);
                break;
        }
        if (photoDialog != null && photoDialog.isShowing()) photoDialog.dismiss();
    }


    public void addPhotos(List<FileItem> photos) {
        int size = photos.size();
        // Walks the incoming list from the end so removing index i never shifts entries not yet
        // checked. Duplicates already in photoList and files FileOpener does not allow are removed
        // from the caller's list itself. Example: incoming [a, b] with b already held appends only
        // a.
        for (int i = size - 1; i >= 0; i--) {
            FileItem image = photos.get(i);
            boolean duplicate = false;
            for (FileItem r : photoList) {
                if (r.equals(image)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) {
                photos.remove(i);
            } else {
                if (!FileOpener.isFileAllowed(image.file)) {
                    photos.remove(i);
                }
            }
        }
        photoList.addAll(photos);
        if (photoList.size() > 0) {
            customerImageCheckView.setVisibility(View.VISIBLE);
        } else {
            customerImageCheckView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
