/*
 * Renders one key-shop level as a table row with its name, its amount, an editable
 * registered-amount field and a register checkbox. bind fills the row from a KsRecord and decides
 * from the editable flag and a global setting whether the field and checkbox can be used; a record
 * whose customer level has a multiplier above zero comes back checked with its saved amount. A
 * text watcher rewrites typed digits with thousands separators. Checkbox changes on an enabled box
 * reach the row listener as action 627, and row clicks as action 408. The owning dialog reads
 * isRegistered and the field text when it validates.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.KsRecord;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class KeyShopLevelRow extends TableRowView implements View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener {
    TextView levelView;
    TextView moneyView;
    VNMEditTextClearable multipleEdit;
    CheckBox registerCheckBox;
    public KsRecord levelItem;

    public KeyShopLevelRow(Context context) {
        // The row is sized to the screen width less 40 dp.
        super(context, R.layout.layout_register_keyshop_row, DialogUtils.getInstance().getScreenWidth()
                - DialogUtils.dpToPx(40));
        this.setOnClickListener(this);
        this.initViews();
    }

    private double parseMultiple() {
        double result = 0;
        if (!StringUtils
                .isEmptyText(multipleEdit.getText())) {
            try {
                result = StringUtils.roundNumber(Long.parseLong(multipleEdit.getText().toString()), 1, GlobalInfo.getInstance().getSysNumRounding());
            } catch (Exception e) {
                DebugLog.errorStackTrace("", e);
            }
        }
        return result;
    }

    private long getMoneyValue() {
        long moneyValue = 0;
        try {
            moneyValue = levelItem.levelInfo.quantity;
        } catch (Exception e) {
            DebugLog.errorStackTrace("", e);
        }
        return moneyValue;
    }

    private void initViews() {
        levelView = (TextView) this.findViewById(R.id.tvLevel);
        moneyView = (TextView) this.findViewById(R.id.tvMoney);
        multipleEdit = (VNMEditTextClearable) this.findViewById(R.id.edMultiple_DK);
        // This watcher reformats the field on every edit, so the text the dialog later reads can
        // contain commas.
        multipleEdit.addTextChangedListener(createFormatWatcher());
        levelView.requestFocus();
        this.registerCheckBox = (CheckBox) this.findViewById(R.id.cbReg);
        registerCheckBox.setOnCheckedChangeListener(this);
        registerCheckBox.setChecked(false);
    }

    private TextWatcher createFormatWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener detaches itself while it rewrites the text, because the setText
                // below would otherwise call afterTextChanged again and recurse.
                multipleEdit.removeTextChangedListener(this);

                try {
                    String givenstring = editable.toString();
                    if (givenstring.contains(",")) {
                        givenstring = givenstring.replaceAll(",", "");
                    }
                    // Empty text or any non-digit character throws NumberFormatException, which is
                    // caught, so the text stays as typed. Digits are regrouped: "1234567" becomes
                    // "1,234,567".
                    Long longval = Long.parseLong(givenstring);

                    // Locale.US makes the grouping separator a comma, which matches the comma
                    // stripping above and in the dialog's validation.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);

                    //setting text after format to EditText
                    multipleEdit.setText(formattedString);
                    // Moves the cursor to the end, since replacing the text would otherwise leave
                    // it at an arbitrary position.
                    multipleEdit.setSelection(multipleEdit.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // The listener is re-attached on both the success and the failure path, so later
                // edits are still formatted.
                multipleEdit.addTextChangedListener(this);
            }
        };
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * check status dang ky key shop
     */
    public boolean isRegistered() {
        return this.registerCheckBox.isChecked();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void bind(KsRecord levelItem, boolean editable) {
        this.levelItem = levelItem;
        setTextValue(levelView, levelItem.levelInfo.name);
        this.setLongText(moneyView, levelItem.levelInfo.amount);
        // The amount field is usable only when the row is editable and the global modify setting
        // is non-zero; otherwise it is disabled, its clear control is off, and it cannot take
        // focus.
        if (editable && GlobalInfo.getInstance().getHttmMultipleModify() != 0) {
            multipleEdit.setEnabled(true);
            multipleEdit.setClearEnabled(true);
            multipleEdit.setFocusable(true);
            multipleEdit.clearFocus();
        } else {
            multipleEdit.setEnabled(false);
            multipleEdit.setClearEnabled(false);
            multipleEdit.clearFocus();
            multipleEdit.setFocusable(false);
        }

        // The checkbox's enabled state depends on the editable flag alone, unlike the amount
        // field.
        if (!editable) {
            registerCheckBox.setEnabled(false);
        } else {
            registerCheckBox.setEnabled(true);
        }

        // A multiplier above zero marks a level that is already registered. The saved amount is
        // written through the format watcher. Because the box was enabled just above, checking it
        // fires onCheckedChanged, and a listener set before bind receives action 627 for it.
        if (levelItem.customerLevel.multiplier > 0) {
            multipleEdit.setText(levelItem.customerLevel.amountLevel + "");
            this.registerCheckBox.setChecked(true);
        } else {
            this.registerCheckBox.setChecked(false);
        }
    }

    /**
     * Unchecks the box and empties the field; on an enabled box the uncheck is reported to the
     * listener as action 627 with false.
     */
    public void reset() {
        this.registerCheckBox.setChecked(false);
        multipleEdit.setText("");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only an enabled box reports, so checking a row bound as non-editable sends nothing to
        // the listener.
        if ((registerCheckBox == buttonView)
                && registerCheckBox.isEnabled()) {
            listener.onRowAction(627, this, isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        if (this.listener != null) {
            // Sends the clicked view with null data.
            this.listener.onRowAction(408, v, null);
        }
    }
}
