/*
 * Renders one week of a training calendar as seven day cells and forwards a tap on a cell to a
 * RowListener together with that day's plan list. The constructor inflates the row layout into
 * this view, routes each day container's clicks to this object's onClick, and looks up the date
 * and name labels. setDayContent fills or blanks one cell per call and records the plan list in
 * dayLists, whose slots run Monday first, although callers pass Calendar-style day numbers.
 * onClick later reads the dayLists slot of whichever container was tapped, so setListener must
 * have been called before a cell holding a non-null list is tapped.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.CustomerProperties.DayStatus;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class TrainingDayRowView extends LinearLayout implements View.OnClickListener {
    /**
     * Receives every cell tap as onRowAction; onClick calls it without a null check.
     */
    protected RowListener listener;
    private View rowView;
    private TextView mondayDate;
    private LinearLayout mondayLayout;
    private TextView tuesdayDate;
    private LinearLayout tuesdayLayout;
    private TextView wednesdayDate;
    private LinearLayout wednesdayLayout;
    private TextView thursdayDate;
    private LinearLayout thursdayLayout;
    private TextView fridayDate;
    private LinearLayout fridayLayout;
    private TextView sundayDate;
    private LinearLayout sundayLayout;
    private TextView saturdayDate;
    private LinearLayout saturdayLayout;
    private TextView mondayName;
    private TextView tuesdayName;
    private TextView wednesdayName;
    private TextView thursdayName;
    private TextView fridayName;
    private TextView saturdayName;
    private TextView sundayName;
    /**
     * Plan lists per weekday, index 0 = Monday through 6 = Sunday, unlike the Calendar numbering
     * of setDayContent's day argument; it is a raw array because Java cannot create a generic
     * array, which makes the assignment unchecked.
     */
    private ArrayList<DayStatus>[] dayLists = new ArrayList[7];

    public TrainingDayRowView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rowView = inflater.inflate(R.layout.layout_plan_train_result_report_row,
                this);

        // All seven containers go through setupHiddenView with the same action code, so every cell
        // gets the same access handling; the returned views are kept because onClick matches the
        // tapped view against them by reference.
        mondayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT2, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        tuesdayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT3, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        wednesdayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT4, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        thursdayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT5, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        fridayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT6, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        saturdayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llT7, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);
        sundayLayout = (LinearLayout) ViewAccessController.getInstance().setupHiddenView(rowView, R.id.llCN, AccessCodes.ActionCode.GSNPP_HUANLUYEN_CHITIETHUANLUYEN);

        // Registering this view as the click listener is what routes every cell tap into onClick.
        ViewAccessController.getInstance().bindClickListener(mondayLayout, this);
        ViewAccessController.getInstance().bindClickListener(tuesdayLayout, this);
        ViewAccessController.getInstance().bindClickListener(wednesdayLayout, this);
        ViewAccessController.getInstance().bindClickListener(thursdayLayout, this);
        ViewAccessController.getInstance().bindClickListener(fridayLayout, this);
        ViewAccessController.getInstance().bindClickListener(saturdayLayout, this);
        ViewAccessController.getInstance().bindClickListener(sundayLayout, this);


        mondayDate = (TextView) rowView.findViewById(R.id.tvDayT2);
        tuesdayDate = (TextView) rowView.findViewById(R.id.tvDayT3);
        wednesdayDate = (TextView) rowView.findViewById(R.id.tvDayT4);
        thursdayDate = (TextView) rowView.findViewById(R.id.tvDayT5);
        fridayDate = (TextView) rowView.findViewById(R.id.tvDayT6);
        saturdayDate = (TextView) rowView.findViewById(R.id.tvDayT7);
        sundayDate = (TextView) rowView.findViewById(R.id.tvDayCN);

        mondayName = (TextView) rowView.findViewById(R.id.tvNameT2);
        tuesdayName = (TextView) rowView.findViewById(R.id.tvNameT3);
        wednesdayName = (TextView) rowView.findViewById(R.id.tvNameT4);
        thursdayName = (TextView) rowView.findViewById(R.id.tvNameT5);
        fridayName = (TextView) rowView.findViewById(R.id.tvNameT6);
        saturdayName = (TextView) rowView.findViewById(R.id.tvNameT7);
        sundayName = (TextView) rowView.findViewById(R.id.tvNameCN);

        // Starting each slot with an empty list means a tap on a cell that setDayContent never
        // filled still reaches the listener, with an empty list, instead of being ignored.
        for (int i = 0; i < 7; i++) {
            dayLists[i] = new ArrayList<>();
        }
    }

    public RowListener getListener() {
        return listener;
    }

    // day follows Calendar numbering: 1 = Sunday ... 7 = Saturday
    public void setDayContent(boolean isDay, boolean isToday, int day, String date, ArrayList<DayStatus> planList) {
        // Builds the label text by appending each plan name followed by a newline, so plans named
        // A and B give "A\nB\n"; a null list leaves the text empty.
        String trainType = "";
        if (planList != null) {
            for (DayStatus plan : planList) {
                trainType += plan.name + "\n";
            }
        }
        // For a real day, writes the date and plan names, colours today's cell with the
        // current-date colour, and stores planList in its Monday-first slot: day 2 goes to
        // dayLists[0], day 1 (Sunday) to dayLists[6].
        if (isDay) {
            switch (day) {

                case 1:
                    sundayDate.setText(date);
                    sundayName.setText(trainType);
                    if (isToday) {
                        sundayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    // Storing a null list here makes later taps on this cell do nothing, because
                    // onClick skips null slots.
                    dayLists[6] = planList;
                    break;
                case 2:
                    mondayDate.setText(date);
                    mondayName.setText(trainType);
                    if (isToday) {
                        mondayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[0] = planList;
                    break;
                case 3:
                    tuesdayDate.setText(date);
                    tuesdayName.setText(trainType);
                    if (isToday) {
                        tuesdayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[1] = planList;
                    break;
                case 4:
                    wednesdayDate.setText(date);
                    wednesdayName.setText(trainType);
                    if (isToday) {
                        wednesdayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[2] = planList;
                    break;
                case 5:
                    thursdayDate.setText(date);
                    thursdayName.setText(trainType);
                    if (isToday) {
                        thursdayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[3] = planList;
                    break;
                case 6:
                    fridayDate.setText(date);
                    fridayName.setText(trainType);
                    if (isToday) {
                        fridayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[4] = planList;
                    break;
                case 7:
                    saturdayDate.setText(date);
                    saturdayName.setText(trainType);
                    if (isToday) {
                        saturdayLayout.setBackgroundResource(R.color.CALENDAR_CURRENT_DATE);
                    }
                    dayLists[5] = planList;
                    break;

                // Day values outside 1..7 change nothing.
                default:
                    break;
            }
        } else {
            // Cells that are not real days only get their texts blanked; the stored list and any
            // background set earlier stay as they were.
            switch (day) {
                case 1:
                    sundayDate.setText("");
                    sundayName.setText("");
                    break;
                case 2:
                    mondayDate.setText("");
                    mondayName.setText("");
                    break;
                case 3:
                    tuesdayDate.setText("");
                    tuesdayName.setText("");
                    break;
                case 4:
                    wednesdayDate.setText("");
                    wednesdayName.setText("");
                    break;
                case 5:
                    thursdayDate.setText("");
                    thursdayName.setText("");
                    break;
                case 6:
                    fridayDate.setText("");
                    fridayName.setText("");
                    break;
                case 7:
                    saturdayDate.setText("");
                    saturdayName.setText("");
                    break;
                default:
                    break;
            }
        }
    }

    public void setListener(RowListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Each branch compares the tapped view with one container by reference and passes that
        // day's list with action 0; a null slot skips the call.
        if (view == mondayLayout) {
            if (dayLists[0] != null) {
                listener.onRowAction(0, view, dayLists[0]);
            }

        }
        if (view == tuesdayLayout) {
            if (dayLists[1] != null) {
                listener.onRowAction(0, view, dayLists[1]);
            }

        }
        if (view == wednesdayLayout) {
            if (dayLists[2] != null) {
                listener.onRowAction(0, view, dayLists[2]);
            }

        }
        if (view == thursdayLayout) {
            if (dayLists[3] != null) {
                listener.onRowAction(0, view, dayLists[3]);
            }

        }
        if (view == fridayLayout) {
            if (dayLists[4] != null) {
                listener.onRowAction(0, view, dayLists[4]);
            }

        }
        if (view == saturdayLayout) {
            if (dayLists[5] != null) {
                listener.onRowAction(0, view, dayLists[5]);
            }

        }
        if (view == sundayLayout) {
            if (dayLists[6] != null) {
                listener.onRowAction(0, view, dayLists[6]);
            }

        }
    }

}
