/*
 * Shows and handles a form for creating, viewing or cancelling a lost-equipment record, built
 * around one EquipLostDto taken from the fragment arguments. onAttach reads that DTO and fromView,
 * and onCreateView binds the views, makes the form editable only when recordStatus is 0, and sends
 * request 624 (plus request 626 for an existing record); handleResponseData then fills the fields.
 * The create button validates attachments and required fields, asks for confirmation, builds
 * record, history and form-history DTOs from the form and dispatches request 625; the cancel
 * button confirms and dispatches request 622. Date fields share pickedDateType between onTouch and
 * onDatePicked, and attachedFiles is the one list shared with the file adapter.
 */
package com.jalrolix.dmscore.inventory.device;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrolix.dmscore.model.AttachFileDto;
import com.jalrolix.dmscore.model.EquipFormHistory;
import com.jalrolix.dmscore.model.EquipLostDto;
import com.jalrolix.dmscore.model.EquipLostRecord;
import com.jalrolix.dmscore.model.EquipmentRecord;
import com.jalrolix.dmscore.model.report.file.AttachFileListener;
import com.jalrolix.dmscore.model.report.file.FileItem;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AppLogger2;
import com.jalrolix.dmscore.util.CrashHandler;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.FileOpener;
import com.jalrolix.dmscore.util.ImageCapture;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.HorizontalListView;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.file.FileChooserView;
import com.jalrolix.dmscore.view.control.file.FileListAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * CreateEquipLostRecordFragment.java
 * <p/>
 * tao bien ban mat thiet bi
 */
public class CreateEquipLostRecordFragment extends BaseFragment implements View.OnTouchListener, DatePickerDialog.OnDateSetListener, AttachFileListener {
    /**
     * These values are stored in pickedDateType by onTouch just before a date picker opens, and
     * onDatePicked reads them to pick the field that receives the chosen date.
     */
    public static final int DATE_TYPE_RECORD = 1;
    public static final int DATE_TYPE_LOST = 2;
    public static final int DATE_TYPE_END_PSDS = 3;
    /**
     * Read from the arguments in onAttach. Its recordStatus decides whether the form is editable
     * (0) and whether record details are fetched. It is also the item passed through the confirm
     * dialogs, so saving and cancelling change this same object.
     */
    EquipLostDto equipLostMobileDto;
    /**
     * These three objects are rebuilt by buildRecordDtos on every save, then put into the request
     * bundle by saveEquipLostRecord.
     */
    EquipLostRecord equipLostRecordDto;
    EquipmentRecord equipHistoryDto;
    EquipFormHistory equipFormHistoryDto;
    LinearLayout actionLayout;
    Button cancelButton;
    Button createButton;
    VNMEditTextClearable recordCodeEdit;
    VNMEditTextClearable recordDateEdit;
    EditText unitEdit;
    EditText customerNameEdit;
    VNMEditTextClearable representativeEdit;
    EditText customerCodeEdit;
    EditText addressEdit;
    EditText customerPhoneEdit;
    EditText contractNumberEdit;
    EditText deviceTypeEdit;
    EditText deviceGroupEdit;
    EditText deviceCodeEdit;
    EditText deviceSerialEdit;
    EditText produceDateEdit;
    EditText originalPriceEdit;
    VNMEditTextClearable remainPriceEdit;
    EditText equipNumEdit;
    EditText liquidationStatusEdit;
    VNMEditTextClearable lostDateEdit;
    VNMEditTextClearable endPsdsDateEdit;
    VNMEditTextClearable conclusionEdit;
    VNMEditTextClearable recommendTreatmentEdit;
    VNMEditTextClearable recordStatusEdit;
    RadioGroup responsibilityGroup;
    RadioGroup searchResultGroup;
    VNMEditTextClearable noteEdit;
    private HorizontalListView fileListView;
    private Button addFileButton;
    private Button addImageButton;
    private Button capturePictureButton;
    /**
     * The same list instance is handed to attachAdapter in bindViews, so every change to it must
     * be followed by notifyDataSetChanged for fileListView to show it.
     */
    List<FileItem> attachedFiles;
    private FileListAdapter attachAdapter;
    /**
     * Set in onTouch before the picker is shown. It stays 0 until the first tap, which
     * onDatePicked handles with its generic label.
     */
    private int pickedDateType;
    /**
     * Read from the arguments. A value of 1 shows the cancel button, and the value is forwarded
     * unchanged in the save bundle.
     */
    private int fromView;
    public final int STATE_NEW = 1;
    public final int STATE_EDIT = 2;
    public final int STATE_VIEW = 3;
    public final int STATE_CLOSED = 4;
    /**
     * This code comes back through onItemAction next to the dialog action codes 1 to 3, so it must
     * stay different from them for the switch there to tell the cases apart.
     */
    private static final int REQUEST_ATTACH_FILE = 5;
    /**
     * Passed as action codes to DialogUtils.showConfirmDialog and received again as the action in
     * onItemAction.
     */
    private static final int DIALOG_CANCEL_RECORD = 1;
    private static final int DIALOG_CLOSE = 2;
    private static final int DIALOG_SAVE_RECORD = 3;

    /**
     * khoi tao vung lap trinh tao moi
     *
     * @param b
     * @return object
     */
    public static CreateEquipLostRecordFragment newInstance(Bundle b) {
        // The bundle must hold "equipLostMobileDto" and "fromView", because onAttach reads both
        // keys.
        CreateEquipLostRecordFragment frag = new CreateEquipLostRecordFragment();
        frag.setArguments(b);
        return frag;
    }

    /**
     * Sends only the record id, under "equipLostRecordId", with request code 626.
     * handleResponseData casts the reply payload to EquipLostRecord and passes it to
     * showRecordData.
     */
    private void requestRecordDetail() {
        activity.showLoading();
        Bundle extras = new Bundle();
        extras.putLong("equipLostRecordId", this.equipLostMobileDto.equipLostRecId);
        this.sendRequest(extras, 626, ScreenNavigator.getInstance());
    }

    /**
     * Ham xu ly su kien lay chi tiet bang ghi BBM
     */
    private void requestEquipLostMobileInfo() {
        // Sends the whole DTO with request code 624. The response handler ignores the payload and
        // fills the form from this fragment's own equipLostMobileDto.
        activity.showLoading();
        Bundle extras = new Bundle();
        extras.putSerializable("equipLostMobileDto", this.equipLostMobileDto);

        this.sendRequest(extras, 624, ScreenNavigator.getInstance());
    }

    @Override
    public void onAttach(Activity activity) {
        // Arguments are read here, so equipLostMobileDto and fromView are set before onCreateView
        // and bindViews use them.
        super.onAttach(activity);
        // The activity field is kept as GlobalBaseActivity because the fragment calls its loading,
        // dialog and date-picker methods and its captureFile field.
        this.activity = (GlobalBaseActivity) activity;
        equipLostMobileDto = (EquipLostDto) this.getArguments().getSerializable("equipLostMobileDto");
        fromView = this.getArguments().getInt("fromView");
    }

    /**
     * khoi tao view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_create_equip_lost_record, container, false);
        // The inflated layout is passed to the base class as its container, and the view returned
        // by the base class is the one that bindViews searches.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TEXT_CREATE_EQUIP_LOST_RECORD));
        // Binding comes before the requests so that every field exists when a response arrives.
        // bindViews also sets the editable state.
        bindViews(view);
        requestEquipLostMobileInfo();
        // For example, recordStatus 0 gives an editable form and only request 624, while
        // recordStatus 1 with equipLostRecId 42 gives a read-only form and both requests.
        if (equipLostMobileDto != null && equipLostMobileDto.recordStatus != 0
                                            && equipLostMobileDto.equipLostRecId > 0) {
            requestRecordDetail();
        }

        return view;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only the argument order changes to day, month, year. The month stays 0-based, and
        // onDatePicked adds 1.
        onDatePicked(dayOfMonth, monthOfYear, year);
    }

    /**
     * ham xu ly su kien cho cac event
     *
     * @param view
     * @param event
     * @return
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // xu ly cho muos lich khi nguoi dung chon

        // ngay lap bien ban
        if (view == recordDateEdit && !recordDateEdit.onTouchEvent(event)) {
            // Just to show a datepicker
            pickedDateType = DATE_TYPE_RECORD;
            // The picker opens only when the field's own onTouchEvent returns false. It starts
            // from the field's current text, and with this fragment as listener the choice comes
            // back through onDateSet.
            activity.showDatePicker(recordDateEdit.getText().toString(), true, this);
        }

        // ngay mat
        if (view == lostDateEdit && !lostDateEdit.onTouchEvent(event)) {
            // Just to show a datepicker
            pickedDateType = DATE_TYPE_LOST;
            activity.showDatePicker(lostDateEdit.getText().toString(), true, this);
        }

        // ngay het ban sinh doanh so
        if (view == endPsdsDateEdit && !endPsdsDateEdit.onTouchEvent(event)) {
            // Just to show a datepicker
            pickedDateType = DATE_TYPE_END_PSDS;
            activity.showDatePicker(endPsdsDateEdit.getText().toString(), true, this);
        }

        // Returning true marks every touch on the three date fields as consumed, so the picker
        // replaces normal text entry there.
        return true;
    }

    /**
     * khoi tao  ma so,cac object trong giao dien
     *
     * @param v
     */
    private void bindViews(View v) {
        // lay reference
        actionLayout = (LinearLayout) v.findViewById(R.id.llAction);

        // nut huy bien ban
        cancelButton = (Button) v.findViewById(R.id.btCancel);
        // The fragment is the click listener for every button, and onClick tells them apart by
        // comparing the view with these fields.
        cancelButton.setOnClickListener(this);
        if (this.fromView == 1) { // hien thi nut huy bien ban
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }

        // nut tao bien ban
        createButton = (Button) v.findViewById(R.id.btCreateEquipLostRecord);
        createButton.setOnClickListener(this);


        // thong tin chung
        recordCodeEdit = (VNMEditTextClearable) v.findViewById(R.id.edRecordCode);
        recordDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edRecordDate);
        // Date fields get this fragment as touch listener, so a tap goes through onTouch and opens
        // a date picker.
        recordDateEdit.setTouchEnabled(false);
        recordDateEdit.setOnTouchListener(this);
        // thong tin don vi
        unitEdit = (EditText) v.findViewById(R.id.edUnit);
        customerNameEdit = (EditText) v.findViewById(R.id.edCustomerName);
        representativeEdit = (VNMEditTextClearable) v.findViewById(R.id.edRepresentative);
        customerCodeEdit = (EditText) v.findViewById(R.id.edCustomerCode);
        addressEdit = (EditText) v.findViewById(R.id.edAddress);
        customerPhoneEdit = (EditText) v.findViewById(R.id.edCustomerPhone);

        // thong tin hop dong
        contractNumberEdit = (EditText) v.findViewById(R.id.edContractNumber);

        // thong tin thiet bi
        deviceTypeEdit = (EditText) v.findViewById(R.id.edDeviceType);
        deviceGroupEdit = (EditText) v.findViewById(R.id.edDeviceGroup);
        deviceCodeEdit = (EditText) v.findViewById(R.id.edDeviceCode);
        deviceSerialEdit = (EditText) v.findViewById(R.id.edDeviceSerial);
        produceDateEdit = (EditText) v.findViewById(R.id.edDateProduce);
        originalPriceEdit = (EditText) v.findViewById(R.id.edOrginalPrice);
        remainPriceEdit = (VNMEditTextClearable) v.findViewById(R.id.edRemainPrice);

        // thong tin bien ban mat thiet bi
        equipNumEdit = (EditText) v.findViewById(R.id.edEquipNum);
        liquidationStatusEdit = (EditText) v.findViewById(R.id.edLiquidationStatus);
        lostDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edLostDate);
        lostDateEdit.setTouchEnabled(false);
        lostDateEdit.setOnTouchListener(this);
        endPsdsDateEdit = (VNMEditTextClearable) v.findViewById(R.id.edEndPSDS);
        endPsdsDateEdit.setTouchEnabled(false);
        endPsdsDateEdit.setOnTouchListener(this);
        conclusionEdit = (VNMEditTextClearable) v.findViewById(R.id.edConclude);
        recommendTreatmentEdit = (VNMEditTextClearable) v.findViewById(R.id.recommendTreatment);
        recordStatusEdit = (VNMEditTextClearable) v.findViewById(R.id.edRecordStatus);
        responsibilityGroup = (RadioGroup) v.findViewById(R.id.rgResponsibility);
        searchResultGroup = (RadioGroup) v.findViewById(R.id.rgSearchResult);
        noteEdit = (VNMEditTextClearable) v.findViewById(R.id.edNote);

        // attach file
        fileListView = (HorizontalListView) v.findViewById(R.id.lvFile);
        addFileButton = (Button) v.findViewById(R.id.btAddFile);
        addFileButton.setOnClickListener(this);
        addImageButton = (Button) v.findViewById(R.id.btAddImage);
        addImageButton.setOnClickListener(this);

        capturePictureButton = (Button) v.findViewById(R.id.btCapturePicture);
        capturePictureButton.setOnClickListener(this);
        // A new empty list is made each time the view is built. The adapter keeps a reference to
        // this exact list.
        attachedFiles = new ArrayList<>();
        attachAdapter = new FileListAdapter(activity, attachedFiles, this, true);
        fileListView.setAdapter(attachAdapter);

        // show data
        if (equipLostMobileDto != null && equipLostMobileDto.recordStatus == 0) {
            setFormEditable(true);
        } else {
            setFormEditable(false);
        }
    }

    /**
     * Them mang du lieu file
     *
     * @param files: mang file
     */
    private void addAttachFiles(List<FileItem> files) {
        // check tranh file da ton tai
        for (int i = files.size() - 1; i >= 0; i--) {
            FileItem pItem = files.get(i);
            Boolean breakFlag = false;
            for (FileItem oItem : attachedFiles) {
                if (oItem.equals(pItem)) {
                    breakFlag = true;
                    break;
                }
            }
            if (breakFlag) {
                // This removes from the caller's list, so callers must pass a list that can be
                // resized.
                files.remove(i);
            } else if (!FileOpener.isFileAllowed(pItem.file)) {
                files.remove(i);
            }
        }

        // Only the incoming files are checked against attachedFiles. Two equal items inside the
        // incoming list are both kept.
        attachedFiles.addAll(files);
        // add list file
        attachAdapter.notifyDataSetChanged();
    }

    /**
     * hien thi thong tin bien ban tra ve
     *
     * @param record
     */
    private void showRecordData(EquipLostRecord record) {
        // A null payload leaves the form as it is.
        if (record != null) {

            recordCodeEdit.setText(record.code);
            recordDateEdit.setText(record.createFormDate);
            representativeEdit.setText(record.representor);
            lostDateEdit.setText(record.lostDate);
            endPsdsDateEdit.setText(record.lastArisingSalesDate);
            conclusionEdit.setText(record.conclusion);
            recommendTreatmentEdit.setText(record.recommendedTreatment);
            noteEdit.setText(record.note);
            ((RadioButton) responsibilityGroup.getChildAt(record.tracingPlace)).setChecked(true);
            ((RadioButton) searchResultGroup.getChildAt(record.tracingResult)).setChecked(true);
        }
    }

    private void showEquipLostMobileData() {
        if (equipLostMobileDto != null) {
            // Each 624 response resets the record date to today's start of day in the short date
            // pattern. A later showRecordData call overwrites it.
            recordDateEdit.setText(DateUtils.formatDate(DateUtils.getStartOfDay(new Date()),
                    DateUtils.getShortDateFormat().toPattern()));
            unitEdit.setText(equipLostMobileDto.shopCode);
            customerNameEdit.setText(equipLostMobileDto.customerName);
            customerCodeEdit.setText(equipLostMobileDto.shortCode);
            addressEdit.setText(equipLostMobileDto.customerAddress);
            customerPhoneEdit.setText(equipLostMobileDto.customerPhone);
            contractNumberEdit.setText(equipLostMobileDto.contractNumber);
            deviceTypeEdit.setText(equipLostMobileDto.equip.deviceType);
            deviceGroupEdit.setText(equipLostMobileDto.equip.deviceGroup);
            deviceCodeEdit.setText(equipLostMobileDto.equip.equipCode);
            deviceSerialEdit.setText(equipLostMobileDto.equip.equipSerial);
            // The manufacturing year is turned into text through String.valueOf.
            produceDateEdit.setText(String.valueOf(equipLostMobileDto.equip.manufacturingYear));
            originalPriceEdit.setText(equipLostMobileDto.originalPrice);
            // The equipment count is always shown as 1.
            equipNumEdit.setText("1"); // mac dinh
            liquidationStatusEdit.setText(equipLostMobileDto.liquidationStatusText);
        }
    }

    /**
     * Ham xu ly event luu bien ban mat thiet bi
     *
     * @param equipLostDto : equipLostDto
     */
    private void saveEquipLostRecord(EquipLostDto equipLostDto) {
        // buildRecordDtos must run before the bundle is filled, because it creates the three DTO
        // fields and changes equipLostDto.
        activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
        ThreadState ts = new ThreadState();
        Bundle b = new Bundle();

        buildRecordDtos(equipLostDto);
        b.putSerializable("equipLostMobileDto", equipLostDto);
        b.putSerializable("equipLostRecordDto", this.equipLostRecordDto);
        b.putSerializable("equipHistory", this.equipHistoryDto);
        b.putSerializable("equipFormHistory", this.equipFormHistoryDto);
        b.putInt("fromView", this.fromView);

        // tao danh sach file dinh kem
        ArrayList<AttachFileDto> equipAttachFileDTO;
        equipAttachFileDTO = buildAttachFileDtos();
        b.putSerializable("equipAttachFileDTO", equipAttachFileDTO);

        ts.data = b;
        ts.listener = this;
        // Request code 625 is sent through ScreenNavigator with this fragment as listener, so
        // handleResponseData receives the reply and locks the form.
        ts.requestCode = 625;
        ScreenNavigator.getInstance().dispatch(ts);
    }


    private void buildRecordDtos(EquipLostDto equipLostDto) {
        // One timestamp is shared by all DTO dates built in this call, so they match one another.
        String now = DateUtils.getCurrentDateTime();
        int staffId = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffId();
        String createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
        String priceActually = remainPriceEdit.getText().toString();
        //cap nhat thong tin thiet bi
        if (!StringUtils.isNullOrEmpty(priceActually)) {
            // The remaining value is stored in equip.weight as a float. An empty field stores 0.
            equipLostDto.equip.weight = Float.valueOf(remainPriceEdit.getText().toString());
        } else {
            equipLostDto.equip.weight = 0.0F;
        }
        // These writes change the DTO passed in. On the save path that is equipLostMobileDto
        // itself, so after a save its recordStatus is 1, and a later broadcast 169 also fetches
        // record details when equipLostRecId is positive.
        equipLostDto.equip.tradeStatus = 3;
        equipLostDto.equip.updateDate = now;
        equipLostDto.equip.updateUser = createUser;

        equipLostDto.recordStatus = 1;

        //them moi EQUIP_LOST_RECORD
        equipLostRecordDto = new EquipLostRecord();
        equipLostRecordDto.code = "";
        equipLostRecordDto.equipId = equipLostDto.equip.equipId;
        equipLostRecordDto.stockType = 2;
        equipLostRecordDto.stockId = equipLostDto.customerId;
        equipLostRecordDto.stockCode = equipLostDto.shortCode;
        equipLostRecordDto.stockName = equipLostDto.customerName;
        equipLostRecordDto.representor = representativeEdit.getText().toString();
        equipLostRecordDto.recordStatus = 0;
        equipLostRecordDto.deliveryStatus = 0;
        // Converts the picked text from dd/MM/yyyy into yyyy-MM-dd HH:mm:ss. The text written by
        // onDatePicked ends with a space, which this conversion receives unchanged.
        equipLostRecordDto.lostDate = DateUtils.convertDateFormat(lostDateEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss");
        equipLostRecordDto.lastArisingSalesDate = DateUtils.convertDateFormat(endPsdsDateEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss");
        // The business-address button maps to 0 and the customer-address button maps to 1. If
        // neither is checked, tracingPlace keeps the new object's default. tracingResult follows
        // the same rule below.
        if (responsibilityGroup.getCheckedRadioButtonId() == R.id.rbBussinessAddress) {
            equipLostRecordDto.tracingPlace = 0;
        } else if (responsibilityGroup.getCheckedRadioButtonId() == R.id.rbCustomerAddress) {
            equipLostRecordDto.tracingPlace = 1;
        }
        if (searchResultGroup.getCheckedRadioButtonId() == R.id.rbCustomerFound) {
            equipLostRecordDto.tracingResult = 0;
        } else if (searchResultGroup.getCheckedRadioButtonId() == R.id.rbCustomerNotFound) {
            equipLostRecordDto.tracingResult = 1;
        }

        equipLostRecordDto.conclusion = conclusionEdit.getText().toString();
        equipLostRecordDto.recommendedTreatment = recommendTreatmentEdit.getText().toString();
        equipLostRecordDto.equipDeliveryRecordId = equipLostDto.equipDeliveryRecordId;
        // The reporting staff comes from the DTO, while the history rows below use the logged-in
        // user's staff id.
        equipLostRecordDto.reportStaffId = equipLostDto.staffId;
        // Phone and address are read from the equipLostMobileDto field, not from the parameter. On
        // the save path both are the same object.
        equipLostRecordDto.phone = equipLostMobileDto.customerPhone;
        equipLostRecordDto.address = equipLostMobileDto.customerAddress;

        // gia tri con lai, mac dinh 0 neu khong nhap
        if (!StringUtils.isNullOrEmpty(priceActually)) {
            // The value is parsed as a decimal, like weight above, and its whole-number part is
            // kept.
            equipLostRecordDto.priceActually = Double.valueOf(priceActually).longValue();
        } else {
            equipLostRecordDto.priceActually = (long) 0;
        }
        equipLostRecordDto.createUser = createUser;
        equipLostRecordDto.createDate = now;
        // The record's form date comes from the record-date field and uses the same conversion as
        // the other dates.
        equipLostRecordDto.createFormDate = DateUtils.convertDateFormat(recordDateEdit.getText().toString(), "dd/MM/yyyy", "yyyy-MM-dd HH:mm:ss");
        equipLostRecordDto.note = noteEdit.getText().toString();

        // tao du lieu lich su
        equipHistoryDto = new EquipmentRecord();
        equipHistoryDto.equipmentId = equipLostDto.equip.equipId;
        // The history row copies the equipment state after the changes above, so its tradeStatus
        // is always 3.
        equipHistoryDto.status = equipLostDto.equip.status;
        equipHistoryDto.usageStatus = equipLostDto.equip.usageStatus;
        if (!StringUtils.isNullOrEmpty(equipLostDto.equip.healthStatus)) {
            equipHistoryDto.healthStatus = equipLostDto.equip.healthStatus;
        } else {
            // A null or empty health status is stored as an empty string.
            equipHistoryDto.healthStatus = "";
        }
        equipHistoryDto.tradeStatus = equipLostDto.equip.tradeStatus;
        equipHistoryDto.tradeType = equipLostDto.equip.tradeType;
        equipHistoryDto.objectType = 4;
        equipHistoryDto.objectId = equipLostDto.customerId;
        // The two codes are joined with no separator, so shop "S01" and customer "C9" give
        // "S01C9".
        equipHistoryDto.objectCode = equipLostDto.shopCode + equipLostDto.shortCode;
        equipHistoryDto.createDate = now;
        equipHistoryDto.createUser = createUser;
        equipHistoryDto.staffId = staffId;
        equipHistoryDto.formType = 4;
        equipHistoryDto.stockName = equipLostDto.customerName;
        equipHistoryDto.tableName = "EQUIP_LOST_RECORD";

        // The form-history entry uses fixed values: record type 3, status 0 and sync flag 0. Its
        // dates are the shared timestamp.
        equipFormHistoryDto = new EquipFormHistory();
        equipFormHistoryDto.recordType = 3;
        equipFormHistoryDto.recordStatus = 0;
        equipFormHistoryDto.createDate = now;
        equipFormHistoryDto.staffId = staffId;
        equipFormHistoryDto.actDate = now;
        equipFormHistoryDto.createUser = createUser;
        equipFormHistoryDto.syncFlag = 0;
    }

    /**
     * Builds one DTO per attached file, with id 0, file type 3, and both paths set to the absolute
     * path. It returns an empty list, not null, when nothing is attached. Each DTO reads the
     * current time on its own, so upload dates can differ slightly.
     */
    public ArrayList<AttachFileDto> buildAttachFileDtos() {
        ArrayList<AttachFileDto> equipAttachFileDTO = new ArrayList<AttachFileDto>();
        if (attachedFiles != null && !attachedFiles.isEmpty()) {
            for (FileItem item : attachedFiles) {
                AttachFileDto dto = new AttachFileDto();
                dto.id = 0L;
                dto.fileType = 3;
                dto.filePath = item.file.getAbsolutePath();
                dto.localPath = item.file.getAbsolutePath();
                dto.fileName = item.fileName;
                dto.uploadDate = DateUtils.getCurrentDateTime();
                dto.createUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
                dto.shopId = GlobalInfo.getInstance().getProfile().getShopInfo().getShopId();
                dto.shopName = GlobalInfo.getInstance().getProfile().getShopInfo().getShopName();
                dto.staffCode = GlobalInfo.getInstance().getProfile().getUserInfo().getStaffCode();
                equipAttachFileDTO.add(dto);
            }
        }
        return equipAttachFileDTO;
    }

    /**
     * set cac gia tri enable, disable
     *
     * @param enable : flag enable, disable
     */
    private void setFormEditable(boolean enable) {
        // The action layout holds the create and cancel buttons, so a read-only form shows no way
        // to save or cancel.
        if (enable) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        recordDateEdit.setEnabled(enable);
        representativeEdit.setEnabled(enable);
        remainPriceEdit.setEnabled(enable);
        lostDateEdit.setEnabled(enable);
        endPsdsDateEdit.setEnabled(enable);
        conclusionEdit.setEnabled(enable);
        recommendTreatmentEdit.setEnabled(enable);
        recordStatusEdit.setEnabled(enable);
        // Radio buttons are switched through getTouchables, which reaches the touchable children
        // of each group.
        for (View view : responsibilityGroup.getTouchables()) {
            view.setEnabled(enable);
        }
        for (View view : searchResultGroup.getTouchables()) {
            view.setEnabled(enable);
        }
        noteEdit.setEnabled(enable);

        // Clear buttons are only ever turned off here. Passing true leaves them in whatever state
        // they already have.
        if (!enable) {
            recordDateEdit.setClearEnabled(enable);
            representativeEdit.setClearEnabled(enable);
            remainPriceEdit.setClearEnabled(enable);
            lostDateEdit.setClearEnabled(enable);
            endPsdsDateEdit.setClearEnabled(enable);
            conclusionEdit.setClearEnabled(enable);
            recommendTreatmentEdit.setClearEnabled(enable);
            recordStatusEdit.setClearEnabled(enable);
            noteEdit.setClearEnabled(enable);
        }
    }

    /**
     * Ham xu ly event huy bien ban mat thiet bi
     *
     * @param equipLostDto : equipLostDto
     */
    private void cancelEquipLostRecord(EquipLostDto equipLostDto) {
        activity.showProgressDialog(StringUtils.getString(R.string.loading), false);
        ThreadState ts = new ThreadState();
        Bundle b = new Bundle();

        // Status 2 is written to the DTO before it goes into the bundle, so the caller's object
        // also changes.
        equipLostDto.recordStatus = 2;
        b.putSerializable("equipLostMobileDto", equipLostDto);

        // This local variable hides the field of the same name, so the field keeps whatever the
        // last save built. The remark holds the current date-time text.
        EquipmentRecord equipHistoryDto = new EquipmentRecord();
        equipHistoryDto.equipmentId = equipLostDto.equip.equipId;
        equipHistoryDto.updateUser = GlobalInfo.getInstance().getProfile().getUserInfo().getUserName();
        equipHistoryDto.remark = DateUtils.getCurrentDateTime();
        equipHistoryDto.tradeStatus = 0;
        equipHistoryDto.usageStatus = 3;
        b.putSerializable("equipHistory", equipHistoryDto);

        ts.data = b;
        ts.listener = this;
        ts.requestCode = 622;
        // Request code 622 is handled in handleResponseData, which shows a message and navigates
        // back.
        ScreenNavigator.getInstance().dispatch(ts);
    }

    /**
     * Ham xu ly validate truong nhap lieu
     */
    private String validateRequiredFields() {
        // Fields are checked in order, and the first empty one sets the message and takes focus.
        // Null is returned when all four are filled.
        String errorMessage = null;
        if (StringUtils.isNullOrEmpty(recordDateEdit.getText().toString())) {
            errorMessage = "B\u1ea1n ph\u1ea3i ch\u1ecdn ng\u00e0y l\u1eadp bi\u00ean b\u1ea3n!";
            recordDateEdit.requestFocus();
        } else if (StringUtils.isNullOrEmpty(representativeEdit.getText().toString())) {
            errorMessage = "B\u1ea1n ph\u1ea3i nh\u1eadp ng\u01b0\u1eddi \u0111\u1ea1i di\u1ec7n!";
            representativeEdit.requestFocus();
        } else if (StringUtils.isNullOrEmpty(lostDateEdit.getText().toString())) {
            errorMessage = "B\u1ea1n ph\u1ea3i ch\u1ecdn ng\u00e0y m\u1ea5t!";
            lostDateEdit.requestFocus();
        } else if (StringUtils.isNullOrEmpty(endPsdsDateEdit.getText().toString())) {
            errorMessage = "B\u1ea1n ph\u1ea3i ch\u1ecdn ng\u00e0y h\u1ebft ph\u00e1t sinh doanh s\u1ed1!";
            endPsdsDateEdit.requestFocus();
        }
        return errorMessage;
    }

    /**
     * callback tu dialog ngay
     *
     * @param dayOfMonth
     * @param monthOfYear : thang lich, bat dau tu 0.
     * @param year
     */
    public void onDatePicked(int dayOfMonth, int monthOfYear, int year) {
        String day = String.valueOf(dayOfMonth);
        String month = String.valueOf(monthOfYear + 1);
        // For example, day 7 with monthOfYear 0 gives "07/01/", then the year, then a trailing
        // space. Month and day are padded to two digits.
        String date = (dayOfMonth < 10 ? "0" + day : day) + "/" + (monthOfYear + 1 < 10 ? "0" + month : month) + "/" + year + " "; // date=dd/mm/yyyy

        // When compareWithToday returns zero or less, the text goes into the field chosen by
        // pickedDateType. Otherwise a dialog names that field, and the field is left unchanged.
        if (DateUtils.compareWithToday(date, "dd/MM/yyyy") <= 0) {
            if (pickedDateType == DATE_TYPE_RECORD) {
                recordDateEdit.setText(date);
            }
            if (pickedDateType == DATE_TYPE_LOST) {
                lostDateEdit.setText(date);
            }
            if (pickedDateType == DATE_TYPE_END_PSDS) {
                endPsdsDateEdit.setText(date);
            }

        } else {
            String dateType;
            if (pickedDateType == DATE_TYPE_RECORD) {
                dateType = StringUtils.getString(R.string.TEXT_RECORD_DATE) + " ";
            } else if (pickedDateType == DATE_TYPE_LOST) {
                dateType = StringUtils.getString(R.string.TEXT_LOST_DATE) + " ";
            } else if (pickedDateType == DATE_TYPE_END_PSDS) {
                dateType = StringUtils.getString(R.string.TEXT_DATE_END_PSDS) + " ";
            } else {
                // This generic label covers a pickedDateType that matches none of the three
                // constants, such as 0 before any date field was tapped.
                dateType = "Ng\u00e0y ";
            }
            activity.showMessageDialog(StringUtils.getStringWithArgs(R.string.TEXT_DATE_TIME_INVALID_CREATE_EQUIP_LOST, dateType));
        }
    }

    /**
     * Returns an empty string, not null, when there is nothing to report. Sizes are summed only
     * for files that exist, and each missing file adds its own line naming it.
     */
    String validateAttachFiles() {
        String error = "";
        if (attachedFiles != null && !attachedFiles.isEmpty()) {
            long fileSize = 0;

            for (FileItem item : attachedFiles) {
                File f = item.file;
                if (f != null && f.exists()) {
                    fileSize += item.file.length();
                } else {
                    error += StringUtils.formatString(R.string.TEXT_VALIDATE_ATTACH_FILE_NOT_FOUND, item.fileName) + "\n";
                }
            }

            // check tong kich thuoc file
            int maxSize = GlobalInfo.getInstance().getMaxSizeUploadAttach();

            // maxSize is multiplied by 1024 and compared with a size in bytes. For example,
            // maxSize 2048 sets a limit of 2,097,152 bytes. The size message is put before the
            // missing-file lines.
            if (fileSize > maxSize * 1024) {
                // vuot nguong kich thuoc
                error = StringUtils.formatString(R.string.TEXT_VALIDATE_ATTACH_FILE_MAX_SIZE_REACH, StringUtils.formatSize(fileSize / 1024), StringUtils.formatMaxSize(maxSize)) + "\n" + error;
            }

        }
        return error;
    }

    @Override
    public void handleResponseData(ResponseEvent e) {
        // The switch uses the request code of the original request that this response answers.
        switch (e.getRequest().requestCode) {

            case 624: // lay ve thong tin une
                showEquipLostMobileData();
                activity.dismissAllDialogs();
                break;
            case 626: // lay ve chi tiet bien ban
                showRecordData((EquipLostRecord) e.getPayload());
                activity.dismissAllDialogs();
                break;
            case 625:
                // After a successful save, the form becomes read-only and its action buttons are
                // hidden.
                setFormEditable(false);
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_LOST_RECORD_SUCCESS));
                activity.dismissAllDialogs();
                break;


            case 622:
                activity.showMessageDialog(StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_LOST_MOBILE_REPORT_SUCCESS));
                activity.dismissAllDialogs();
                // After a cancel, the success message is shown and the fragment navigates back.
                DialogUtils.goBack(activity);
                break;

            default:
                // Codes this fragment did not send are left to the base class.
                super.handleResponseData(e);
                break;
        }

    }

    @Override
    protected void onBroadcastReceived(int actionNotify, Bundle bundle) {
        // Broadcast 169 reloads the same data as onCreateView, but only while the fragment is
        // visible.
        switch (actionNotify) {
            case 169:
                if (!isVisible()) {
                    break;
                }

                // lay ve thong tin une
                requestEquipLostMobileInfo();
                // lay ve chi tiet bien ban mat
                if (equipLostMobileDto != null && equipLostMobileDto.recordStatus != 0
                        && equipLostMobileDto.equipLostRecId > 0) {
                    requestRecordDetail();
                }

                break;
            default:
                super.onBroadcastReceived(actionNotify, bundle);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // nut tao bang ghi
        if (v == createButton) {
            // Both validations run on every click. An attachment error is shown first, even when
            // required fields are also empty.
            String messgeValidate = validateRequiredFields();
            // validate file dinh kem
            String attachValidate = validateAttachFiles();
            if (!StringUtils.isNullOrEmpty(attachValidate)) {
                // co loi -> hien thong bao
                activity.showMessageDialog(attachValidate);
            } else if (StringUtils.isNullOrEmpty(messgeValidate)) {
                // Agreeing calls onItemAction with DIALOG_SAVE_RECORD and equipLostMobileDto as
                // the item, which leads to saveEquipLostRecord. The close action code 4 matches no
                // case in onItemAction.
                DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_SAVE_LOST_RECORD), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_SAVE_RECORD, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), 4, equipLostMobileDto);
            } else {
                activity.showMessageDialog(messgeValidate);
            }
        } else if (v == cancelButton) {
            // Agreeing calls onItemAction with DIALOG_CANCEL_RECORD. Closing uses DIALOG_CLOSE,
            // which does nothing.
            DialogUtils.showConfirmDialog(this, activity, StringUtils.getString(R.string.TEXT_CONFIRM_CANCEL_LOST_MOBILE_REPORT), StringUtils.getString(R.string.TEXT_BUTTON_AGREE), DIALOG_CANCEL_RECORD, StringUtils.getString(R.string.TEXT_BUTTON_CLOSE), DIALOG_CLOSE, equipLostMobileDto);
        } // them file dinh kem
        else if (v == addFileButton) {
            // The chooser gets the current list. Its result comes back through onItemAction with
            // REQUEST_ATTACH_FILE.
            FileChooserView.show(activity, attachedFiles, this, REQUEST_ATTACH_FILE);
        }
        // them hinh anh
        else if (v == addImageButton) {
            // The picked image returns through onActivityResult with code 9998.
            DialogUtils.pickPhoto(this, 9998);
        } //Chup hinh
        else if (v == capturePictureButton) {
            // The file made for the capture is kept on the activity so that the 9999 branch of
            // onActivityResult can find it.
            activity.captureFile = DialogUtils.capturePhoto(this, 9999);
        }
    }

    @Override
    public void onItemAction(int action, View view, Object item) {
        // Each action is handled here first, and then the base class always receives the same
        // call.
        switch (action) {
            case DIALOG_CANCEL_RECORD: {
                cancelEquipLostRecord((EquipLostDto) item);
                break;
            }
            case DIALOG_CLOSE: {
                //close
                break;
            }
            case DIALOG_SAVE_RECORD: {
                saveEquipLostRecord((EquipLostDto) item);
                break;
            }

            // The chooser's result replaces the whole list without the filtering done by
            // addAttachFiles. Calling clear and then addAll keeps the same list instance that the
            // adapter holds.
            case REQUEST_ATTACH_FILE:
                if (item != null) {
                    List<FileItem> list = (List<FileItem>) item;
                    attachedFiles.clear();
                    attachedFiles.addAll(list);
                    attachAdapter.notifyDataSetChanged();
                }
                break;
        }
        super.onItemAction(action, view, item);
    }

    /**
     * Cai dat su kien onActivityResult cho chon file hinh anh va chup hinh
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forcing resultCode to 0, the value of Activity.RESULT_CANCELED, makes both branches skip
        // adding a file. The capture branch then only dismisses dialogs.
        if (!DialogUtils.isStorageAvailable()) {
            activity.showCancelTaskMessage();
            resultCode = 0;
        }

        // Any exception from the branches is logged with its stack trace through AppLogger2 and is
        // not rethrown.
        try {
            switch (requestCode) {
                case 9998:
                    if (resultCode == Activity.RESULT_OK) {
                        // lay duong dan tu Uri tra ve
                        String path = null;
                        if (data != null) {
                            Uri selectedFileUri = data.getData();
                            path = DialogUtils.getPathFromUri(activity, selectedFileUri);
                            // When the path cannot be resolved from the Uri, the Uri's own path is
                            // used instead.
                            if (StringUtils.isNullOrEmpty(path)) {
                                path = selectedFileUri.getPath();
                            }
                            try {
                                File sourceImageFile = new File(path);
                                // The item is wrapped in a new ArrayList because addAttachFiles
                                // removes items, and the list from Arrays.asList has a fixed size.
                                addAttachFiles(new ArrayList<>(Arrays.asList(new FileItem(sourceImageFile, 1))));
                            } catch (Exception e) {
                                DebugLog.errorWithThrowable("RQ_PICK_PHOTO_ATTACH", "create file fail " + path, e);
                            }
                        }
                    }
                    break;
                case 9999:
                    if (resultCode == Activity.RESULT_OK && activity.captureFile != null) {
                        File sourceImageFile = activity.captureFile;
                        String path = sourceImageFile.getAbsolutePath();
                        ImageCapture imageCapture = new ImageCapture(activity, path, 600);
                        // The capture result is processed first, and isSuccess then decides
                        // whether the file is attached or an error message is shown.
                        imageCapture.processResult(data);
                        if (imageCapture.isSuccess()) {
                            addAttachFiles(new ArrayList<>(Arrays.asList(new FileItem(activity.captureFile, 1))));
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
        } catch (Exception e) {
            AppLogger2.log("ActivityState", CrashHandler.getStackTraceText(e), 0);
        }
    }

    @Override
    public void onDownloadRequested(FileItem item) {
        // Opens the attached file with FileOpener.
        FileOpener.openFile(activity, item.file);
    }

    @Override
    public void onDeleteRequested(int position) {
        // The position comes from the adapter, which shows this same list, so it indexes
        // attachedFiles directly.
        attachedFiles.remove(position);
        attachAdapter.notifyDataSetChanged();
    }
}
