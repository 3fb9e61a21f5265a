/*
 * Shows a dialog for registering a customer in a key-shop program: a spinner of programs from
 * SyncBundle.items and a table with one KeyShopLevelRow per level record in SyncBundle.signatures.
 * Picking a program sends event 488 with its id and cycle ids to the dialog listener.
 * showRegisterData takes a bundle, sorts its levels by amount, rebuilds the rows, and sets the
 * update button and the status text. The update button runs validateLevels, which checks the
 * checked row against the neighbouring level amounts and its remaining capacity; on success it
 * fills selectedLevels, and onClick sends that list as event 489. checkedCount follows row
 * checkbox events and is compared with the global level limit.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.CustomerEntry;
import com.jalrolix.dmscore.model.PromotionLevel;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.model.report.SyncBundle;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseDialog;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class KeyShopRegisterView extends BaseDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, RowListener {
    private DMSTableView levelTable;
    Spinner keyShopSpinner;
    private Button updateButton;
    private SyncBundle registerData;
    TextView statusView;
    private int selectedPosition;
    // danh sach cac level co dang ky
    ArrayList<KsRecord> selectedLevels;
    int currentStatus;
    private int checkedCount;

    public KeyShopRegisterView(Context context, BaseFragment base, String title) {
        super(context, base, title);
        // Stays -1 until fillKeyShopSpinner sets it to 0; showRegisterData indexes items with it.
        this.selectedPosition = -1;
        this.checkedCount = 0;
        registerData = new SyncBundle();
        selectedLevels = new ArrayList<>();
        currentStatus = 0;
        View v = inflateLayout(R.layout.layout_register_keyshop_view);
        levelTable = (DMSTableView) v
                .findViewById(R.id.tbKeyShopLevel);
        // The header row gets no listener, so its checkbox reports nothing.
        levelTable.setHeader(new KeyShopLevelRow(activity));
        keyShopSpinner = (Spinner) v.findViewById(R.id.spKeyShop);
        updateButton = (Button) v.findViewById(R.id.btUpdate);
        updateButton.setOnClickListener(this);
        statusView = (TextView) v.findViewById(R.id.tvStatus);
    }

    /**
     * mo man hinh thong tin dong ky
     */
    private void openRegisterDetail() {
        Bundle data = new Bundle();
        // Each value is read from the item at the spinner's current position, not from
        // selectedPosition.
        data.putLong("keyShopId", registerData.items.get(keyShopSpinner.getSelectedItemPosition()).ksId);
        data.putLong("fromDate", registerData.items.get(keyShopSpinner.getSelectedItemPosition()).fromCycleId);
        data.putLong("toDate", registerData.items.get(keyShopSpinner.getSelectedItemPosition()).toCycleId);
        data.putBoolean("isNBVBH", registerData.items.get(keyShopSpinner.getSelectedItemPosition()).isSalesRep);
        listener.onEvent(488, null, data);
    }

    /**
     * Returns an empty string on success or the first error message found. As a side effect it
     * rebuilds selectedLevels and writes amountLevel, minCount and multiplier into each checked
     * record.
     */
    private String validateLevels() {
        // A new list on each press, so the levels of an earlier press are not sent again.
        selectedLevels = new ArrayList<>();
        int maxRegCount = 0;
        // The first pass only counts checked rows; more than one returns an error, so validation
        // never goes past this point with two levels checked, whatever the global limit allows.
        int count = levelTable.getRows().size();
        for (int i = 0; i < count; i++) {
            KeyShopLevelRow row = (KeyShopLevelRow) levelTable.getRows().get(i);
            if (row.isRegistered())
                maxRegCount++;
        }
        if (maxRegCount > 1) {
            return StringUtils.getString(R.string.ONLY_REGISTER_KEYSHOP);
        }
        int sizeArr = levelTable.getRows().size();
        for (int i = 0, size = sizeArr; i < size; i++) {
            long quantity = 0;
            KeyShopLevelRow row = (KeyShopLevelRow) levelTable.getRows().get(i);
            if (row.isRegistered()) {
                // Row i matches signatures i because showRegisterData builds the rows in the order
                // of the sorted signatures list.
                KsRecord item = registerData.signatures.get(i);
                if (StringUtils
                        .isEmptyText(row.multipleEdit.getText())) {
                    return StringUtils.getString(R.string.MESSAGE_NOT_NULL_MDK);
                }
                // The format watcher's commas are removed before parsing, so "12,000" parses as
                // 12000.
                String quantityStr = row.multipleEdit.getText()
                        .toString().replaceAll(",", "").trim();
                if (StringUtils.isNullOrEmpty(quantityStr))
                    quantity = 0;
                else
                    quantity = Long.parseLong(quantityStr);
                // On a row other than the last, the amount must lie in the range from this level's
                // amount up to, but not including, the next level's amount. With levels 1,000,
                // 5,000 and 10,000, row 0 accepts 1000 to 4999, row 1 accepts 5000 to 9999, and
                // the last row accepts anything from 10000 up.
                if (i < (levelTable.getRows().size() - 1)) {
                    if (quantity < item.levelInfo.amount
                            || quantity >= registerData.signatures
                            .get(i + 1).levelInfo.amount) {
                        return String.format(
                                StringUtils.getString(R.string.validate_mucdangky),
                                StringUtils.formatNumber(item.levelInfo.amount),
                                StringUtils.formatNumber(registerData.signatures
                                        .get(i + 1).levelInfo.amount));
                    }
                } else {
                    if (quantity < item.levelInfo.amount) {
                        return String
                                .format(StringUtils
                                                .getString(R.string.validate_mucdangky_max),
                                        StringUtils.formatNumber(item.levelInfo.amount));
                    }
                }
                // A level counts as full when levelStatus minus quantity is at most 0 for a
                // sales-rep program, or when levelStatus minus levelCount is below 1 otherwise.
                // For example, levelStatus 3 with levelCount 3 gives 0, which is below 1, so an
                // error is returned. A negative levelStatus skips the check.
                if (registerData.items.get(keyShopSpinner.getSelectedItemPosition()).isSalesRep) {
                    if (item.levelInfo.levelStatus
                            - item.levelInfo.quantity <= 0
                            && item.levelInfo.levelStatus >= 0) {
                        return String.format(StringUtils.getString(R.string.KETTHUC_BOISO_DK),
                                item.levelInfo.ksCode, item.levelInfo.name);
                    }
                } else {
                    if (item.levelInfo.levelStatus
                            - item.levelInfo.levelCount < 1
                            && item.levelInfo.levelStatus >= 0) {
                        return String.format(StringUtils.getString(R.string.KETTHUC_BOISO_DK),
                                item.levelInfo.ksCode, item.levelInfo.name);
                    }
                }
                // The checked record is changed in place, so the serialized list sent in onClick
                // carries the entered amount with a multiplier of 1.
                item.customerLevel.amountLevel = quantity;
                item.customerLevel.minCount = 1;
                item.customerLevel.multiplier = 1;
                selectedLevels.add(item);
                // Every level record gets status 2 only when the checked row is the last row.
                if (i == sizeArr - 1) {
                    if (sizeArr == 0) {
                        setLevelStatus(-1);
                    } else {
                        setLevelStatus(2);
                    }
                }
            }
        }
        return "";
    }

    /**
     * fill KeyShop spinner
     */
    private void fillKeyShopSpinner() {
        String[] arrKs = new String[registerData.items.size()];
        int i = 0;
        for (CustomerEntry customerEntry : registerData.items) {
            arrKs[i] = customerEntry.name;
            i++;
        }
        StringSpinnerAdapter adapterStaff = new StringSpinnerAdapter(activity,
                R.layout.simple_spinner_item, arrKs);
        keyShopSpinner.setAdapter(adapterStaff);
        // selectedPosition is reset to match the spinner selection so that it points at the first
        // program of the new list.
        selectedPosition = 0;
        keyShopSpinner.setSelection(0);
        keyShopSpinner.setOnItemSelectedListener(this);
    }

    private void clearSelectedLevels() {
        this.selectedLevels.clear();
    }

    @Override
    public void dismiss() {
        // Clears the checked-row counter so that a later showing starts from zero.
        this.checkedCount = 0;
        super.dismiss();
    }


    /**
     * hien thi trang thai dang ky
     *
     * @param status
     */
    private void showStatus(int status) {
        // The colour is reset to black on every call and turned red only for status 5. A status
        // outside the listed cases leaves the previous text with black colour.
        statusView.setTextColor(Color.BLACK);
        switch (status) {
            case 1:
                statusView.setText(StringUtils
                        .getString(R.string.TEXT_FEEDBACK_TYPE_TBHV_DONE));
                break;
            case 2:
                statusView.setText(StringUtils
                        .getString(R.string.TEXT_NOT_YET_APPROVE));
                break;
            case 3:
                statusView.setText(StringUtils
                        .getString(R.string.TEXT_DENY));
                break;
            case 5:
                statusView.setTextColor(Color.RED);
                statusView.setText(StringUtils
                        .getString(R.string.TEXT_EXPIRED));
                break;
            case -1:
            case 0:
                statusView.setText(StringUtils
                        .getString(R.string.TEXT_STATUS_NOT_YET_REGISTER));
                break;
        }
    }

    /**
     * set status cho levelData
     *
     * @param status
     */
    private void setLevelStatus(int status) {
        // Writes the status onto every level record of the current bundle, not only the checked
        // ones.
        int size = this.registerData.signatures.size();
        for (int i = 0; i < size; i++) {
            this.registerData.signatures.get(i).customer.status = status;

        }

    }

    @Override
    public void onRowAction(int action, View v, Object data) {
        switch (action) {
            case 627:
                // Action 627 comes from a row checkbox change, and the counter follows each check
                // and uncheck. When the global limit is positive and the count goes past it, a
                // message is shown and the row that caused it is reset.
                boolean isChecked = (Boolean) data;
                if (isChecked) {
                    //bat su kien tang bien dem
                    checkedCount++;
                } else {
                    checkedCount--;
                }
                // neu tong lon hon gi tri so muc HTTM dang ky thi thong bao loi
                int maxRegLevel = GlobalInfo.getInstance().getHttmNLevel();
                if (maxRegLevel > 0) {
                    if (checkedCount > maxRegLevel) {
                        activity.showMessageDialog(StringUtils.getString(R.string.TEXT_DANGKY_VUOTMUC));
                        ((KeyShopLevelRow) v).reset();
                        checkedCount--;
                    }
                }
                break;
            case 633:
                PromotionLevel level = (PromotionLevel) data;
                // The message reports the level name and the capacity left, levelStatus minus
                // levelCount, before the row is cleared.
                activity.showMessageDialog(String.format(StringUtils.getString(R.string.TEXT_CHECK_BOISO_DK), level.name, level.levelStatus - level.levelCount));
                ((KeyShopLevelRow) v).reset();
                break;
        }
    }

    /**
     * hien thi thong tinh dang ky
     *
     * @param syncData
     */
    public void showRegisterData(SyncBundle syncData, boolean fillSpinner) {
        // The counter is zeroed before rows are rebuilt, because binding an editable,
        // already-registered row fires action 627 and counts it again.
        this.checkedCount = 0;
        this.registerData = syncData;
        // Only a fresh bundle refills the spinner and clears the earlier selection; otherwise the
        // spinner keeps its list and position.
        if (fillSpinner) {
            clearSelectedLevels();
            fillKeyShopSpinner();
        }
        levelTable.clearRows();

        // Sorts the bundle's own list in place by level amount, ascending, which the neighbour
        // check in validateLevels relies on.
        Collections.sort(syncData.signatures, new Comparator<KsRecord>() {
            public int compare(KsRecord o1, KsRecord o2) {
                return o1.levelInfo.amount.compareTo(o2.levelInfo.amount);
            }
        });
        boolean allowEdit = true;
        int sizeArr = syncData.signatures.size();
        for (int i = 0; i < sizeArr; i++) {
            KeyShopLevelRow row = new KeyShopLevelRow(activity);
            row.setListener(this);
            // allowEdit is overwritten on each pass, so after the loop it holds the last level's
            // value; with no levels it stays true.
            allowEdit = syncData.signatures.get(i).editable;
            // A program outside its registration period forces every row to read-only.
            if (syncData.items.get(selectedPosition).outsideRegisterPeriod) {
                allowEdit = false;
            }
            // currentStatus ends as the last level's customer status; with no levels it keeps its
            // earlier value.
            currentStatus = syncData.signatures.get(i).customer.status;
            syncData.signatures.get(i).index = i;
            row.bind(syncData.signatures.get(i), allowEdit);
            levelTable.addRow(row);

        }

        // The update button is enabled only for an unsynced bundle whose final allowEdit is true.
        boolean enableUpdateBtn = !registerData.synced && allowEdit;
        DialogUtils.setButtonEnabled(updateButton, enableUpdateBtn);
        // Outside the registration period, an unregistered status of 0 or -1 is shown as expired;
        // any other status is shown as it is.
        if (syncData.items.size() > 0 && syncData.items.get(selectedPosition).outsideRegisterPeriod) {
            if (currentStatus == 0
                    || currentStatus == -1) {
                showStatus(5);
            } else {
                showStatus(currentStatus);
            }
        } else {
            showStatus(currentStatus);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == updateButton) {
            String errMsg = validateLevels();
            if (StringUtils.isNullOrEmpty(errMsg)) {
                // Validation passes with no checked row, so an empty list gets its own "not yet
                // registered" message instead of being sent.
                if (selectedLevels.size() > 0) {
                    Bundle data = new Bundle();
                    data.putSerializable("lstLevelOfKeyShop", selectedLevels);
                    data.putLong("keyShopId", registerData.items
                            .get(keyShopSpinner.getSelectedItemPosition()).ksId);
                    data.putLong("fromDate", registerData.items
                            .get(keyShopSpinner.getSelectedItemPosition()).fromCycleId);
                    data.putLong("toDate", registerData.items
                            .get(keyShopSpinner.getSelectedItemPosition()).toCycleId);
                    listener.onEvent(489,
                            null, data);
                } else {
                    activity.showMessageDialog(StringUtils
                            .getString(R.string.TEXT_NOT_YET_REGISTER_KEYSHOP));
                }
            } else {
                activity.showMessageDialog(errMsg);
            }

        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        if (parent == keyShopSpinner) {
            // Any selection, including the current one again, clears the chosen levels and
            // requests the program's detail through event 488.
            if (selectedPosition != position) {
                selectedPosition = position;
            }
        }
        selectedLevels.clear();
        openRegisterDetail();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onRowClick(View v, Object data) {

    }

}
