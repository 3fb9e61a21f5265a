/*
 * Builds an editable or read-only customer entry form and keeps it in step with a SalesReport
 * model. bindModel copies the model's customer record into the text fields and fills the type,
 * province, district and precinct spinners, selecting each from a stored index. Choosing a
 * province or district updates the model and asks the CustomerMapFragment for child areas. That
 * reply returns through onAreaListLoaded to refill the next spinner down. Before saving,
 * validateInput must pass, and fillModel then writes the fields back into the model's customer
 * record.
 */
package com.jalrolix.dmscore.customer.create;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.SalesReport;
import com.jalrolix.dmscore.model.report.ChoiceItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the item-selected listener of all four spinners and as the touch listener of
 * the table, the spinners and the save button, so one pair of callbacks serves the whole form.
 */
public class CustomerFormView extends LinearLayout implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

    private Spinner districtSpinner;
    private VNMEditTextClearable contactNameEdit;
    private Spinner provinceSpinner;
    private Spinner typeSpinner;
    private VNMEditTextClearable phoneEdit;
    private TextView nameLabel;
    private VNMEditTextClearable mobileEdit;
    private TextView contactNameLabel;
    private VNMEditTextClearable emailEdit;
    private TextView precinctLabel;
    private TextView mobileLabel;
    private TextView districtLabel;
    private TextView provinceLabel;
    private TextView phoneLabel;
    private VNMEditTextClearable houseNumberEdit;
    private VNMEditTextClearable streetEdit;
    private TextView streetLabel;
    private Spinner precinctSpinner;
    private TextView houseNumberLabel;
    private TextView errorLabel;
    private TextView customerNameLabel;
    private TextView emailLabel;
    private VNMEditTextClearable customerNameEdit;
    /**
     * Read at the end of initViews to decide whether inputs are disabled, so it must be assigned
     * before initViews runs, as the boolean constructor does.
     */
    private boolean isEditable = false;
    /**
     * Receives area-list requests from onItemSelected and is dereferenced there without a null
     * check, so it must be set before the user picks a province or district.
     */
    CustomerMapFragment fragmentListener = null;
    /**
     * The customer types actually shown in typeSpinner, so a type spinner position indexes this
     * list and not model.programs.
     */
    List<ChoiceItem> filteredPrograms = new ArrayList<>();
    /**
     * Records the includeInvalid flag of the last populateCustomerTypes call.
     */
    boolean showAllTypes = true;

    /**
     * Public so the hosting fragment can attach its own click listener; it is made invisible when
     * the form is read-only.
     */
    public Button saveButton;
    /**
     * Set by bindModel; validateInput, fillModel and onItemSelected read it directly and need it
     * non-null.
     */
    SalesReport model;

    /**
     * Stores the editable flag before initViews so the read-only block at the end of initViews
     * sees it.
     */
    public CustomerFormView(Context context,boolean isEdiable) {
        super(context);
        this.isEditable = isEdiable;
        initViews(context);
    }

    /**
     * Ignores attrs and leaves isEditable false, so a form built this way starts read-only.
     */
    public CustomerFormView(Context context, AttributeSet attrs) {
        super(context);
        initViews(context);
    }

    /**
     * Loads access configuration for this screen before any setupView or setupEditableView call
     * that takes an action code. It then inflates the header layout into this view and looks up
     * every control. Email, house number and street come through ViewAccessController with their
     * action codes; the rest come from plain id lookups.
     */
    private void initViews(Context context){
        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.NVBH_THEMMOIKH_DANHSACH);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.layout_new_customer_header, this, true);
        TableLayout table = (TableLayout) vg.findViewById(R.id.table);
        customerNameLabel = (TextView) vg.findViewById(R.id.tvCustomerName);
        customerNameEdit = (VNMEditTextClearable) vg.findViewById(R.id.edCustomerName);
        nameLabel = (TextView) vg.findViewById(R.id.tvType);
        typeSpinner = (Spinner) vg.findViewById(R.id.spinnerType);
        phoneLabel = (TextView) vg.findViewById(R.id.tvPhone);
        phoneEdit = (VNMEditTextClearable) vg.findViewById(R.id.edPhone);
        emailEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(vg, R.id.edEmail, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_EMAIL, 0);
        emailLabel = (TextView) ViewAccessController.getInstance().setupView(vg, R.id.tvEmail, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_EMAIL);
        mobileLabel = (TextView) vg.findViewById(R.id.tvMobilePhone);
        mobileEdit = (VNMEditTextClearable) vg.findViewById(R.id.edMobilePhone);
        contactNameLabel = (TextView) vg.findViewById(R.id.tvContactName);
        contactNameEdit = (VNMEditTextClearable) vg.findViewById(R.id.edContactName);
        provinceLabel = (TextView) vg.findViewById(R.id.tvProvine);
        provinceSpinner = (Spinner) vg.findViewById(R.id.spinnerProvine);
        districtLabel = (TextView) vg.findViewById(R.id.tvDistrict);
        districtSpinner = (Spinner) vg.findViewById(R.id.spinnerDistrict);
        precinctLabel = (TextView) vg.findViewById(R.id.tvPrecinct);
        precinctSpinner = (Spinner) vg.findViewById(R.id.spinnerPrecinct);
        houseNumberLabel = (TextView) ViewAccessController.getInstance().setupView(vg, R.id.tvHouseNumber, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_SONHA);
        houseNumberEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(vg, R.id.edHouseNumber, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_SONHA, 0);
        streetLabel = (TextView) ViewAccessController.getInstance().setupView(vg, R.id.tvStreet, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_TENDUONG);
        streetEdit = (VNMEditTextClearable) ViewAccessController.getInstance().setupEditableView(vg, R.id.edStreet, AccessCodes.ActionCode.NVBH_THEMMOIKHACHHANG_TENDUONG, 0);
        saveButton = (Button) vg.findViewById(R.id.btSave);
        errorLabel = (TextView) vg.findViewById(R.id.tvError);
        districtSpinner.setOnItemSelectedListener(this);
        precinctSpinner.setOnItemSelectedListener(this);
        provinceSpinner.setOnItemSelectedListener(this);
        typeSpinner.setOnItemSelectedListener(this);
        // Only these eight labels get the required marker. Email, house number and street stay
        // optional, matching validateInput, which checks them only when non-empty.
        TextView[] labels = { customerNameLabel, nameLabel, phoneLabel,  mobileLabel, contactNameLabel,
                provinceLabel,districtLabel,precinctLabel};
        markRequiredLabels(labels);

        // Touches on the table, any spinner or the save button go to onTouch, which hides the soft
        // keyboard.
        table.setOnTouchListener(this);
        districtSpinner.setOnTouchListener(this);
        precinctSpinner.setOnTouchListener(this);
        provinceSpinner.setOnTouchListener(this);
        typeSpinner.setOnTouchListener(this);
        saveButton.setOnTouchListener(this);

        // In read-only mode the save button is hidden but keeps its space (INVISIBLE, not GONE),
        // and every spinner and text input is disabled.
        if(!isEditable){
            saveButton.setVisibility(INVISIBLE);
            typeSpinner.setEnabled(false);
            provinceSpinner.setEnabled(false);
            districtSpinner.setEnabled(false);
            precinctSpinner.setEnabled(false);
            customerNameEdit.setEnabled(false);
            phoneEdit.setEnabled(false);
            emailEdit.setEnabled(false);
            mobileEdit.setEnabled(false);
            contactNameEdit.setEnabled(false);
            houseNumberEdit.setEnabled(false);
            streetEdit.setEnabled(false);
        }
    }

    /**
     * Appends a space and a red asterisk as HTML to each label's current text and sets the parsed
     * result. For example, Phone becomes Phone followed by a red *. Calling it again on the same
     * labels would add a second asterisk.
     */
    private void markRequiredLabels(TextView[] labels) {
        for(int i = 0; i < labels.length; i++) {
            String s = labels[i].getText().toString() + " "
                    + StringUtils.getColorText("*", ColorUtils.getColor(R.color.RED));
            labels[i].setText(StringUtils.fromHtml(s));
        }
    }

    /**
     * Runs its checks in a fixed order and shows only the first failure in errorLabel. On success
     * errorLabel is set to the empty string, which clears any earlier message. Returns true only
     * when every check passes.
     */
    public boolean validateInput() {
        String error = "";
        boolean validated = false;
        // The customer name, contact name, house number and street are trimmed and written back,
        // so the later checks and fillModel see trimmed text; phone, mobile and email are not
        // trimmed.
        customerNameEdit.setText(customerNameEdit.getText().toString().trim());
        contactNameEdit.setText(contactNameEdit.getText().toString().trim());
        houseNumberEdit.setText(houseNumberEdit.getText().toString().trim());
        streetEdit.setText(streetEdit.getText().toString().trim());
        if (customerNameEdit.getText().toString().isEmpty()) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_NULL);
        }else if (!StringUtils.isValidName(customerNameEdit.getText().toString())) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_NAME_NOT_VALID);
        } else if (contactNameEdit.getText().toString().isEmpty()) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_CONTACT_NAME_NOT_NULL);
        } else if (mobileEdit.getText().toString().isEmpty()) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_MOBILE_NOT_NULL);
        } else if (phoneEdit.getText().toString().isEmpty()) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_PHONE_NOT_NULL);
        } else if (!StringUtils.isValidName(contactNameEdit.getText().toString())) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_CONTACT_NAME_NOT_VALID);
        }else if(!StringUtils.isNullOrEmpty(houseNumberEdit.getText().toString())
            && !StringUtils.isValidHouseNumber(houseNumberEdit.getText().toString())){
            error = StringUtils.getString(R.string.TEXT_NOTIFY_HOUSE_NUMBER_NOT_VALID);
        }else if(!StringUtils.isNullOrEmpty(streetEdit.getText().toString())
                && !StringUtils.isValidStreet(streetEdit.getText().toString())){
            error = StringUtils.getString(R.string.TEXT_NOTIFY_HOUSE_STREET_NOT_VALID);
        } else if(model.dateIndex < 0) {
            error = StringUtils.getString(R.string.TEXT_NOTIFY_CUSTOMER_TYPE_NOT_NULL);
        } else if(model.staffIndex < 0){
            error = StringUtils.getString(R.string.TEXT_NOTIFY_PRECINCT_NOT_NULL);
        } else if(!StringUtils.isNullOrEmpty(emailEdit.getText().toString())
                && !StringUtils.isValidEmail(emailEdit.getText().toString())){
            error =StringUtils.getString(R.string.TEXT_NOTIFY_EMAIL_NOT_VALID);
        }else {
            validated = true;
        }
        errorLabel.setText(error);
        return validated;
    }

    /**
     * Copies the form into model.dateRange. Channel type and area ids are narrowed from
     * selectedAmount and selectedShopId with int casts, so values beyond int range wrap. The
     * address joins the precinct, district and province spinner texts with commas, e.g. P1, D2,
     * Prov3, and needs all three spinners to have a selected item.
     */
    public void fillModel(){
        model.dateRange.setChannelTypeId((int) model.selectedAmount);
        model.dateRange.areaId= (int) model.selectedShopId;
        model.dateRange.setCustomerName(customerNameEdit.getText().toString());
        model.dateRange.setMobiphone(mobileEdit.getText().toString());
        model.dateRange.setPhone(phoneEdit.getText().toString());
        model.dateRange.email=emailEdit.getText().toString();
        model.dateRange.setHouseNumber(houseNumberEdit.getText().toString());
        model.dateRange.setStreet(streetEdit.getText().toString());
        model.dateRange.setContactName(contactNameEdit.getText().toString());
        model.dateRange.setAddress(precinctSpinner.getSelectedItem().toString()+", "+districtSpinner.getSelectedItem().toString()+", "+provinceSpinner.getSelectedItem().toString());
    }

    /**
     * Rebuilds filteredPrograms from model.programs and puts their names into typeSpinner. With
     * includeInvalid false, items whose itemType is 4 are left out and the index of the last one
     * skipped is returned; otherwise it returns -1. For example, programs A(1), B(4), C(1) with
     * false give spinner entries A and C and return 1. A null program list leaves filteredPrograms
     * untouched, and an empty filtered list keeps the old adapter.
     */
    int populateCustomerTypes(boolean includeInvalid) {
        ArrayList<ChoiceItem> programList = model.programs;
        int invalidIndex = -1;
        if(programList != null) {
            String[] listData;
            int size = programList.size();
            filteredPrograms.clear();
            for(int i = 0; i < size; i++) {
                ChoiceItem program = model.programs.get(i);
                if(!includeInvalid && program.itemType == 4) {
                    invalidIndex = i;
                } else {
                    filteredPrograms.add(program);
                }
            }
            size = filteredPrograms.size();
            if(size > 0) {
                listData = new String[size];

                for(int i = 0; i < size; i++) {
                    listData[i] = filteredPrograms.get(i).itemName;
                }

                StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this.getContext(), R.layout.simple_spinner_item, listData);
                typeSpinner.setAdapter(dataAdapter);
            }
        }
        showAllTypes = includeInvalid;
        return invalidIndex;
    }

    /**
     * Lists the area names of model.staffs in the district spinner. A null list keeps the current
     * adapter, and an empty list sets an empty adapter.
     */
    void populateDistricts() {
        ArrayList<SalesReport.AreaItem> items = model.staffs;
        if (items != null) {
            int size = items.size();
            int i;
            String[] listData;
            listData = new String[size];

            for(i = 0; i < size; i++){
                listData[i] = model.staffs.get(i).areaName;
            }
            StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this.getContext(), R.layout.simple_spinner_item, listData);
            districtSpinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Same pattern as populateDistricts, from model.staffAreas into the precinct spinner.
     */
    void populatePrecincts() {
        ArrayList<SalesReport.AreaItem> items = model.staffAreas;
        if (items != null) {
            int size = items.size();
            int i;
            String[] listData;
            listData = new String[size];

            for(i = 0; i < size; i++){
                listData[i] = model.staffAreas.get(i).areaName;
            }
            StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this.getContext(), R.layout.simple_spinner_item, listData);
            precinctSpinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Same pattern again, from model.areas into the province spinner; only bindModel calls it,
     * since onAreaListLoaded never reloads provinces.
     */
    void populateProvinces() {
        ArrayList<SalesReport.AreaItem> items = model.areas;
        if ( items!= null) {
            int size = items.size();
            int i;
            String[] listData;
            listData = new String[size];

            for(i = 0; i < size; i++){
                listData[i] = model.areas.get(i).areaName;
            }
            StringSpinnerAdapter dataAdapter = new StringSpinnerAdapter(this.getContext(), R.layout.simple_spinner_item, listData);
            provinceSpinner.setAdapter(dataAdapter);
        }
    }

    /**
     * Called with the fragment's area reply. The new list replaces the matching model list, and
     * the model selection is reset with -1 before the spinner is rebuilt. Any other type is
     * ignored.
     */
    public void onAreaListLoaded(int type, ArrayList<SalesReport.AreaItem> items) {
        // type 2: districts of the selected province, type 3: precincts of the selected district
        if(type == 2) {
            model.staffs = items;
            model.selectStaff(-1);
            populateDistricts();
        }else if(type == 3){
            model.staffAreas = items;
            model.selectArea(-1);
            populatePrecincts();
        }
    }

    /**
     * Stores the model even when null; for a non-null model it copies the customer record into the
     * text fields if one exists. It then fills the spinners top down (type, province, district,
     * precinct) and calls setSelection on each with its stored index: dateIndex, programIndex,
     * areaIndex and staffIndex.
     */
    public void bindModel(SalesReport model) {
        this.model = model;

        if(model != null) {
            if(model.dateRange != null) {
                customerNameEdit.setText(model.dateRange.getCustomerName());
                phoneEdit.setText(model.dateRange.getPhone());
                emailEdit.setText(model.dateRange.email);
                mobileEdit.setText(model.dateRange.getMobiphone());
                contactNameEdit.setText(model.dateRange.getContactName());
                houseNumberEdit.setText(model.dateRange.getHouseNumber());
                streetEdit.setText(model.dateRange.getStreet());
            }

            int invalidTypeIndex = populateCustomerTypes(true);
            // When an item before the stored type position was filtered out, later positions shift
            // down by one, so the index is moved to match. For example, a skipped index 1 with
            // dateIndex 2 becomes dateIndex 1.
            if (invalidTypeIndex >= 0 && model.dateIndex > invalidTypeIndex) {
                model.dateIndex--;
            }
            typeSpinner.setSelection(model.dateIndex);
            populateProvinces();
            provinceSpinner.setSelection(model.programIndex);
            populateDistricts();
            districtSpinner.setSelection(model.areaIndex);
            populatePrecincts();
            precinctSpinner.setSelection(model.staffIndex);
        }

    }

    public void setFragmentListener(CustomerMapFragment fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * Each branch acts only when the position differs from the model's stored index for that
     * spinner, so reselecting the same entry changes nothing. Province and district changes update
     * the model and then ask the fragment for child areas: type 2 for districts and type 3 for
     * precincts, keyed by the selected id.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent == districtSpinner) {
            if(model.areaIndex != position) {
                model.selectStaff(position);
                fragmentListener.requestAreaChildren(3, model.selectedStaffId);
            }

        } else if(parent == precinctSpinner) {
            if(model.staffIndex != position) {
                model.selectArea(position);
            }
        }else if(parent == provinceSpinner) {
            if(model.programIndex != position) {
                model.selectProgram(position);
                fragmentListener.requestAreaChildren(2, model.selectedAreaId);
            }
        }else if(parent == typeSpinner){
            if(model.dateIndex != position) {
                // The position indexes filteredPrograms, so it is bounds-checked against that
                // list. The chosen item's id goes to both selectDate and the customer record's
                // channel type, which needs model.dateRange non-null.
                if(position >= 0 && position < filteredPrograms.size()) {
                    int uniqueID = filteredPrograms.get(position).itemId;
                    model.selectDate(position, uniqueID);
                    model.dateRange.setChannelTypeId(uniqueID);
                }
            }
        }
    }

    /**
     * Hides the soft keyboard on every touch from the views it is registered on, then returns this
     * layout's own onTouchEvent result. A true return marks the event consumed, so the touched
     * view does not handle it itself.
     */
    public boolean onTouch(View v, MotionEvent event) {
        DialogUtils.hideKeyboard(this.getContext(), this);
        return super.onTouchEvent(event);
    }

    /**
     * Nothing to do; the stored indexes are kept as they are.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
