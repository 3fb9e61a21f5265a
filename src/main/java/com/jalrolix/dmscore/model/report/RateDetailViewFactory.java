/*
 * Builds a vertical layout for each criterion with a label and one input chosen by item.type. The
 * created views are stored back on the item, which is how RateDetailItem later reads and validates
 * the entry. Any type other than check box or radio gets a text input.
 */
package com.jalrolix.dmscore.model.report;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the row of one training criterion: its name and, by its type, a text input, a check
 * box or its radio groups. The input views are kept on the item so the screens can fill and read
 * them.
 */
public class RateDetailViewFactory {

	/**
	 * @param watcher  listens to the text input (may be null)
	 * @param editable whether the inputs accept changes
	 * @param isEnglish the app language is not Vietnamese (the criterion has one name, shown as is)
	 */
	public static View createView(Context context, TextWatcher watcher, RateDetailItem item,
			boolean editable, boolean isEnglish) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(context);
		label.setText(item.criteriaName);
		layout.addView(label);
		// Clears the views from an earlier call, so a recreated row never leaves stale views for
		// getValue or isValid to read first.
		item.inputView = null;
		item.checkView = null;
		item.radioGroups = null;
		switch (item.type) {
			case RateDetailItem.TYPE_CHECKBOX:
				item.checkView = new CheckBox(context);
				item.checkView.setEnabled(editable);
				layout.addView(item.checkView);
				break;
			case RateDetailItem.TYPE_RADIO:
				item.radioGroups = new ArrayList<View>();
				for (List<RadioButtonTag> options : item.optionGroups) {
					RadioGroup group = new RadioGroup(context);
					for (RadioButtonTag tag : options) {
						RadioButton button = new RadioButton(context);
						// Each button needs a unique id because the group tracks its checked
						// button by id, and getSelectedOptionId looks the view up by that id.
						button.setId(View.generateViewId());
						button.setText(tag.code);
						button.setTag(tag);
						button.setEnabled(editable);
						group.addView(button);
					}
					item.radioGroups.add(group);
					layout.addView(group);
				}
				break;
			default:
				item.inputView = new EditText(context);
				if (item.markFlag == 1) {
					// Mark criteria accept numbers only, matching the numeric check in isValid.
					item.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
				}
				item.inputView.setEnabled(editable);
				if (watcher != null) {
					// The watcher is attached only to text inputs, so check boxes and radio
					// buttons report no changes through it.
					item.inputView.addTextChangedListener(watcher);
				}
				layout.addView(item.inputView);
				break;
		}
		return layout;
	}
}
