/*
 * Displays one staff member's equipment figures as a table row. bindStaff fills the four cells
 * from an EquipmentItem, and bindSummary fills them from explicit values in bold. A click on the
 * staff code is reported to the listener set by setListener, with the constructor's id as action
 * id. A click elsewhere on the row only hides the keyboard.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.EquipmentList;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class TBHVManagerEquipmentRow extends TableRow implements View.OnClickListener {
    /**
     * Item from the last bindStaff; it is the data sent with a staff code click, and stays null if
     * only bindSummary was used.
     */
    EquipmentList.EquipmentItem staffData;
    public TextView staffCodeView;
    public TextView staffNameView;
    public TextView customerCountView;
    public TextView notAchievedView;
    /**
     * This value is passed as the action id in onItemAction, not as a list index.
     */
    private int position = 0;
    private TableRow rowLayout;
    protected ItemClickListener listener;
    private View rowView;
    Context context;

    public TBHVManagerEquipmentRow(Context context, int position) {
        super(context);

        this.context = context;

        this.position = position;

        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the row layout to this TableRow, and inflate then
        // returns the root, so rowView is this row itself.
        rowView = vi.inflate(R.layout.layout_tbhv_manager_equipment_detail_row, this);

        rowLayout = (TableRow) rowView.findViewById(R.id.row);
        // The inner row and the staff code cell both route clicks to onClick, which tells them
        // apart by identity.
        rowLayout.setOnClickListener(this);

        // ma nvbh
        staffCodeView = (TextView) rowView.findViewById(R.id.tvMaNVBH);
        staffCodeView.setOnClickListener(this);

        // ten nvbh
        staffNameView = (TextView) rowView.findViewById(R.id.tvNVBH);

        // so kh
        customerCountView = (TextView) rowView.findViewById(R.id.tvSoKhachHang);

        // khong dat
        notAchievedView = (TextView) rowView.findViewById(R.id.tvKhongDat);
    }

    /**
     * bind data to view
     *
     */
    public void bindStaff(EquipmentList.EquipmentItem data) {
        staffData = data;

        staffCodeView.setText(data.staffCode);
        staffNameView.setText(data.staffName);
        customerCountView.setText("" + data.customerCount);
        notAchievedView.setText("" + data.notAchievedCount);
    }

    /**
     * bind summary to view
     *
     */
    public void bindSummary(String staffCode, String staffName, int customerCount, int notAchievedCount) {
        staffCodeView.setText(staffCode);
        staffNameView.setText(staffName);
        customerCountView.setText("" + customerCount);
        notAchievedView.setText("" + notAchievedCount);
        // bold
        staffCodeView.setTypeface(null, Typeface.BOLD);
        staffNameView.setTypeface(null, Typeface.BOLD);
        customerCountView.setTypeface(null, Typeface.BOLD);
        notAchievedView.setTypeface(null, Typeface.BOLD);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == staffCodeView) {
            // position is the action id given to the constructor, and the row itself is passed as
            // the view.
            listener.onItemAction(position, this, staffData);
        } else if (view == rowLayout) {
            // A click on the row outside the staff code only hides the keyboard, and the cast
            // needs the context to be a GlobalBaseActivity.
            if (context != null) {
                DialogUtils.hideKeyboard((GlobalBaseActivity) context);

            }
        }
    }
}
