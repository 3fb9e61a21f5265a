/*
 * A calendar week row view that inflates its layout, wires six date columns for Monday to Saturday
 * plus a separate Sunday cell, and fills them one day at a time. Each setDayData call routes the
 * day's data by its day-of-week number. Monday to Saturday go to the matching column, while
 * Sunday's texts and background are set here directly, and every item is stored in dayItems.
 * Columns report actions back through onItemAction, which relays a fixed set of action codes to
 * the outer listener with this row as the control.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.CustomerProperties;
import com.jalrolix.dmscore.model.report.GsnppPlanListResponse;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.kirin.R;

import java.util.Date;

public class TrainingResultRow extends LinearLayout implements View.OnClickListener, ItemClickListener {
    /**
     * Receives relayed column actions; while it is null, those actions are dropped.
     */
    protected ItemClickListener listener;

    private TBHVTrainingDateColumn mondayColumn;
    private TBHVTrainingDateColumn tuesdayColumn;
    private TBHVTrainingDateColumn wednesdayColumn;
    private TBHVTrainingDateColumn thursdayColumn;
    private TBHVTrainingDateColumn fridayColumn;
    private TBHVTrainingDateColumn saturdayColumn;

    private LinearLayout sundayRow;
    private TextView sundayDayText;
    private TextView sundayNameText;
    /**
     * Indexed Monday=0 through Saturday=5 and Sunday=6, sized 7 in initViews; an entry stays null
     * until setDayData is called for that day.
     */
    private GsnppPlanListResponse.DayInfo[] dayItems;

    public TrainingResultRow(Context context) {
        super(context);

        initViews(context);
    }

    public TrainingResultRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true makes this row the parent, so searching view or this
        // finds the same children, which is why the Saturday lookup works without view.
        View view = inflater.inflate(R.layout.layout_tbhv_gsnpp_trainning_result_report_row, this, true);
        mondayColumn = (TBHVTrainingDateColumn) view.findViewById(R.id.rlColumnMonday);
        // Each column reports back to this row so onItemAction can check which column sent the
        // action.
        mondayColumn.setListener(this);
        tuesdayColumn = (TBHVTrainingDateColumn) view.findViewById(R.id.rlColumnTuesday);
        tuesdayColumn.setListener(this);
        wednesdayColumn = (TBHVTrainingDateColumn) view.findViewById(R.id.rlColumnWed);
        wednesdayColumn.setListener(this);
        thursdayColumn = (TBHVTrainingDateColumn) view.findViewById(R.id.rlColumnThur);
        thursdayColumn.setListener(this);
        fridayColumn = (TBHVTrainingDateColumn) view.findViewById(R.id.rlColumnFriday);
        fridayColumn.setListener(this);
        saturdayColumn = (TBHVTrainingDateColumn) findViewById(R.id.rlColumnSat);
        saturdayColumn.setListener(this);
        saturdayColumn.markDayRed();
        sundayRow = (LinearLayout) view.findViewById(R.id.rlCN);
        // onClick has an empty body, so taps on the Sunday cell produce no action.
        sundayRow.setOnClickListener(this);
        sundayDayText = (TextView) view.findViewById(R.id.tvDayCN);
        sundayNameText = (TextView) view.findViewById(R.id.tvNameCN);
        dayItems = new GsnppPlanListResponse.DayInfo[7];
    }

    /**
     * dayOfWeek uses 1 for Sunday, 2 for Monday up to 7 for Saturday; for example 4 binds
     * wednesdayColumn and stores dayItems[2]. Values outside 1 to 7 match no case and change
     * nothing.
     */
    public void setDayData(boolean hasData, boolean isNow, int dayOfWeek, int currentDay,
                           GsnppPlanListResponse.DayInfo item, CustomerProperties.DayStatus dayStatus) {
        switch (dayOfWeek) {
            case 2:
                mondayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[0] = item;
                break;
            case 3:
                tuesdayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[1] = item;
                break;
            case 4:
                wednesdayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[2] = item;
                break;
            case 5:
                thursdayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[3] = item;
                break;
            case 6:
                fridayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[4] = item;
                break;
            case 7:
                saturdayColumn.bindDate(hasData, isNow, dayOfWeek, currentDay, item, dayStatus);
                dayItems[5] = item;
                break;
            case 1:
                dayItems[6] = item;
                // Defaults to empty so a null item still shows the day number with a blank name.
                String name = "";
                if (hasData) {
                    // Normalized today, used only for its day of the month in the comparison
                    // below.
                    Date currentDate = DateUtils.normalizeDate(new Date());
                    if (item != null) {
                        name = item.name;
                    }
                    sundayDayText.setText(String.valueOf(currentDay));
                    sundayNameText.setText(name);
                    // isNow takes priority. Otherwise, with today the 15th, currentDay 8 turns
                    // gray and currentDay 22 keeps its existing background. Only the day of the
                    // month is compared, not the month itself.
                    if (isNow) {
                        sundayRow.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    } else {
                        // Past days of the current month get a gray background
                        if (currentDay < DateUtils.getDayOfMonth(currentDate)) {
                            sundayRow.setBackgroundResource(R.color.LIGHT_GRAY_BG);
                        }
                    }
                } else {
                    // Without data both texts are cleared, but the background is left as it was.
                    sundayDayText.setText("");
                    sundayNameText.setText("");
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemAction(int action, View control, Object modelData) {
        // Only actions from the six date columns are relayed; any other control is ignored.
        if (control == mondayColumn || control == tuesdayColumn || control == wednesdayColumn || control == thursdayColumn
                || control == fridayColumn || control == saturdayColumn) {
            // Codes 1, 2, 3 and 369 pass through unchanged, but with this row as the control
            // instead of the column; any other code is dropped.
            if (action == 1) {
                if (listener != null) listener.onItemAction(1, this, modelData);
            } else if (action == 2) {
                if (listener != null) listener.onItemAction(2, this, modelData);
            } else if (action == 3) {
                if (listener != null) listener.onItemAction(3, this, modelData);
            } else if (action == 369) {
                if (listener != null) listener.onItemAction(369, this, modelData);
            }
        }
    }

}
