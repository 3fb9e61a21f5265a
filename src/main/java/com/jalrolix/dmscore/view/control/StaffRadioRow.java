/*
 * Binds one staff entry to a radio button and label found in a row view supplied by the caller. It
 * indents that view by hierarchy level and keeps the bound id, code or model for later reads.
 * Either bindItem for a Staff or bindStaff for a StaffModel fills the row. Both need the views
 * looked up by the constructor that takes a View.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.Staff;
import com.jalrolix.dmscore.model.report.StaffModel;
import com.jalrolix.dmscore.monitor.StaffListView;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

public class StaffRadioRow extends RelativeLayout {
    Context context;
    RadioButton radioButton;
    TextView label;
    StaffListView callback;
    long selectedId;
    String selectedName;
    StaffModel selectedItem;

    /**
     * The child views are taken from view, not inflated into this layout, so view must contain
     * rdChooseStaff and tvStaff.
     */
    public StaffRadioRow(Context context, View view) {
        super(context);
        this.context = context;
        findViews(view);
    }

    public StaffRadioRow(Context context, AttributeSet attrs) {
        // Does not look up the child views, so radioButton and label stay null after this
        // constructor.
        super(context, attrs);
        this.context = context;
    }

    public void setLevel(int level) {
    }

    private void findViews(View view) {
        radioButton = view.findViewById(R.id.rdChooseStaff);
        label = view.findViewById(R.id.tvStaff);
    }

    public void bindItem(Staff s, View view) {
        if (s != null) {
            // Levels 3, 7, 0 and 9 get no indent; level 2 gets 20 px and level 1 gets 40 px of
            // left padding on the passed view. Any other level leaves padding and label untouched
            // but still sets the radio state below.
            if(s.level == 3 || s.level == 7 || s.level == 0 || s.level == 9){
                view.setPadding(0, 0, 0, 0);
                if (s.id > 0) {
                    label.setText(s.code + " - " + s.name);
                }else{
                    label.setText(s.name);
                }
                selectedId = s.id;
                // selectedName holds the staff code, not the display name.
                selectedName = s.code;
            }
            else if (s.level == 2) {
                view.setPadding(20, 0, 0, 0);
                if (s.id > 0) {
                    label.setText(s.code + " - " + s.name);
                } else {
                    // Only level 2 still shows the code when id is not positive; for example, id 0
                    // with code "A1" and name "Zone" gives "A1 - Zone".
                    if(!StringUtils.isEmpty(s.code)){
                        label.setText(s.code + " - " + s.name);
                    }else{
                        label.setText(s.name);
                    }
                }
                selectedId = s.id;
                selectedName = s.code;
            } else if (s.level == 1) {
                view.setPadding(40, 0, 0, 0);
                if (s.id > 0) {
                    label.setText(s.code + " - " + s.name);
                } else {
                    label.setText(s.name);
                }
                selectedId = s.id;
                selectedName = s.code;
            }
            if (!s.selected) {
                radioButton.setChecked(false);
            } else {
                radioButton.setChecked(true);
            }
        }
    }

    public void bindStaff(StaffModel item) {
        if (item != null) {
            label.setText(item.getDisplayText());
            selectedId = item.id;
            selectedItem = item;
            // Only clears the button; a selected item leaves the button in whatever state it
            // already has.
            if (!item.isSelected()) {
                radioButton.setChecked(false);
            }
        }
    }

    public void setCallback(StaffListView callback) {
        this.callback = callback;
    }


}
