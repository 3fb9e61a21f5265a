/*
 * Pairs a criterion row loaded by loadFromCursor with the input views that RateDetailViewFactory
 * assigns later. getValue, isValid and markInvalid then read the text or check box view, and radio
 * choices are read per group through getSelectedOptionId. After the factory runs, exactly one of
 * inputView, checkView and radioGroups is set, chosen by type. optionGroups must be filled before
 * the factory builds the views, because it creates one RadioGroup per inner list.
 */
package com.jalrolix.dmscore.model.report;

import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalrolix.dmscore.util.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A training criterion (CRITERIA) as shown on the evaluation screens, with the input views
 * RateDetailViewFactory made for it.
 */
public class RateDetailItem {
	public static final int TYPE_TEXT = 1;
	public static final int TYPE_CHECKBOX = 2;
	public static final int TYPE_RADIO = 3;

	public long criteriaId;
	public String code;
	public String criteriaName;
	// display type: 1 text input, 2 check box, 3 radio groups
	public int type;
	// DATA_TYPE of the criterion
	public int valueType;
	// 1: the value is a mark that must lie within minValue..maxValue
	public int markFlag;
	// 1: the supervisor may enter a value
	public int editStatus;
	public int minValue;
	public int maxValue;
	// options of a radio criterion, one list per radio group
	public List<List<RadioButtonTag>> optionGroups = new ArrayList<List<RadioButtonTag>>();

	// views made by RateDetailViewFactory
	public EditText inputView;
	public CheckBox checkView;
	public List<View> radioGroups;

	public void loadFromCursor(Cursor c) {
		criteriaId = CursorUtils.getLong(c, "CRITERIA_ID");
		code = CursorUtils.getString(c, "CODE");
		criteriaName = CursorUtils.getString(c, "NAME_TEXT");
		type = CursorUtils.getInt(c, "DISPLAY_TYPE");
		valueType = CursorUtils.getInt(c, "DATA_TYPE");
		markFlag = CursorUtils.getInt(c, "MARK_FLAG");
		editStatus = CursorUtils.getInt(c, "EDIT_STATUS");
		minValue = CursorUtils.getInt(c, "MIN_VALUE");
		maxValue = CursorUtils.getInt(c, "MAX_VALUE");
	}

	/**
	 * The entered value: the text of a text criterion, "1"/"0" for a check box, null for radio
	 * groups (their choices are read with getSelectedOptionId).
	 */
	public String getValue() {
		if (inputView != null) {
			// Trimmed, so a value of only spaces reads as empty and fails the numeric check in
			// isValid.
			return inputView.getText().toString().trim();
		}
		if (checkView != null) {
			return checkView.isChecked() ? "1" : "0";
		}
		return null;
	}

	/**
	 * A text criterion with markFlag 1 is valid when its value is a number within
	 * minValue..maxValue; other criteria are always valid.
	 */
	public boolean isValid() {
		// Check boxes, radio groups and free-text criteria skip validation; only a mark entered as
		// text is checked.
		if (inputView == null || markFlag != 1) {
			return true;
		}
		try {
			// Example: with minValue 0 and maxValue 10, "7.5" passes and "11" fails. "" or "abc"
			// throws NumberFormatException and fails. Both ends of the range are inclusive.
			double v = Double.parseDouble(getValue());
			return v >= minValue && v <= maxValue;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** Puts the focus on the invalid input. */
	public void markInvalid() {
		if (inputView != null) {
			inputView.requestFocus();
			inputView.selectAll();
		}
	}

	/** CRITERIA_ENUM_ID of the checked option of the group, or -1 when none is checked. */
	public long getSelectedOptionId(RadioGroup group) {
		View checked = group.findViewById(group.getCheckedRadioButtonId());
		if (checked instanceof RadioButton && checked.getTag() instanceof RadioButtonTag) {
			return ((RadioButtonTag) checked.getTag()).enumId;
		}
		return -1;
	}
}
