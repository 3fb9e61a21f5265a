/*
 * Shows, for one shop, a display program's progress per sales staff member. A spinner lists the
 * programs passed in the arguments. Selecting one sends request 124 with the staff, program and
 * shop ids, and the response refills reportData and rebuilds the table with a level header, one
 * row per staff member and a total footer. reportData and dataLoaded survive view recreation, so
 * the arguments are read only until the first response, after which onResume rebuilds the spinner
 * and table from the kept data. Tapping a staff row opens screen 301, menu items switch to other
 * report screens, and broadcast 169 reloads the report while the fragment is visible.
 */
package com.jalrolix.dmscore.report.progress;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.DisplayProgramInfo;
import com.jalrolix.dmscore.model.report.ProgramStaffData;
import com.jalrolix.dmscore.model.report.StaffDto;
import com.jalrolix.dmscore.navigation.ScreenNavigator;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DateUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.SpannableTextBuilder;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Date;

public class SupervisorProgressStaffFragment extends BaseFragment implements ItemClickListener, RowListener,
        AdapterView.OnItemSelectedListener {

    /**
     * These codes are given to the menu items in onResume and matched in onItemAction. ACTION_CTTB
     * has no case there, so selecting that item switches nothing.
     */
    private static final int ACTION_REPORT_DAY = 1;
    private static final int ACTION_REPORT_MONTH = 2;
    private static final int ACTION_ADD = 3;
    private static final int ACTION_CTTB = 4;
    private static final int ACTION_PSDS = 5;
    private static final int ACTION_AMOUNT = 6;

    private ProgramStaffData reportData = new ProgramStaffData();
    private DMSTableView customerTable;
    private TextView progressView;
    private LinearLayout contentLayout;
    TextView displayNameView;
    
    String shopId;
    DisplayProgramInfo displayType;
    /**
     * Stays -1 until the spinner reports a selection. While it is out of range, loadStaffReport
     * sends no displayProgramId.
     */
    private int selectedProgramIndex = -1;
    /**
     * Set on the first 124 response. From then on, onCreateView skips reading the arguments and
     * onResume rebuilds the spinner and table.
     */
    boolean dataLoaded = false;
    Spinner programSpinner;

    public static SupervisorProgressStaffFragment newInstance(Bundle args) {
        SupervisorProgressStaffFragment f = new SupervisorProgressStaffFragment();
        f.setArguments(args);
        return f;
    }

    private void loadStaffReport() {
        // The progress dialog shown here is dismissed by handleResponse or handleResponseData once
        // the response arrives.
        activity.showProgress(StringUtils.getString(R.string.loading));
        Bundle data = new Bundle();
        data.putString("staffId",
                String.valueOf(GlobalInfo.getInstance().getProfile().getUserData().getId()));
        // The range check keeps -1, or an index past the list, from reaching get.
        if (selectedProgramIndex >= 0 && selectedProgramIndex < reportData.programs.size()) {
            data.putString("displayProgramId",
                    reportData.programs.get(selectedProgramIndex).id);
        }

        data.putString("shopId", shopId);

        sendRequest(data, 124,
                ScreenNavigator.getInstance());
    }

    private void renderStaffRows() {
        // A header is created only when the table has none. If one remains after clearAll, its
        // level texts are not rebound here.
        customerTable.clearAll();

        if (!customerTable.hasHeader()) {
            ProgressStaffRow header = new ProgressStaffRow(activity, false, true);
            header.bindLevelTexts(reportData.levels);
            customerTable.setHeader(header);
        }
        for (StaffDto item : reportData.staffs) {
            ProgressStaffRow row = new ProgressStaffRow(activity, false, false);
            row.bindData(item);
            row.setListener(this);
            customerTable.addRow(row);
        }

        // The footer is built with the first flag set to true and carries the report total. It is
        // added as the last row.
        ProgressStaffRow footer = new ProgressStaffRow(activity, true, false);
        footer.bindTotal(reportData.total);
        customerTable.addRow(footer);

        // contentLayout becomes visible only after the header, staff rows and footer are in place.
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleResponse(ResponseEvent response) {
        super.handleResponse(response);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent response) {
        switch (response.getRequest().requestCode) {
            case 124:
            {
                // Set before rendering, so a later onCreateView keeps the loaded data instead of
                // rereading the arguments.
                dataLoaded = true;

                ProgramStaffData report = (ProgramStaffData) response.getData();
                // Copies the response into the existing lists rather than replacing reportData, so
                // the programs and progress read from the arguments are kept.
                reportData.levels.clear();
                reportData.staffs.clear();
                reportData.levels.addAll(report.levels);
                reportData.total = report.total;
                reportData.staffs.addAll(report.staffs);
                renderStaffRows();
                break;
            }
            default:
                super.handleResponseData(response);
                break;
        }
        // Dialogs are dismissed for every request code, including codes passed on to the base
        // class.
        activity.dismissAllDialogs();
    }

    @Override
    protected void onBroadcastReceived(int code, Bundle data) {
        switch (code) {
            case 169:
                // Only a visible fragment reloads, so a hidden instance sends no request for this
                // broadcast.
                if (isVisible()) {
                    loadStaffReport();
                }
                break;
            default:
                super.onBroadcastReceived(code, data);
                break;
        }
    }

    @Override
    public void onItemAction(int code, View payload, Object illegal) {
        // Only MenuBarItem sources are handled. Each matched code opens another report screen with
        // empty arguments.
        if (payload instanceof MenuBarItem) {
            switch (code) {
                case ACTION_REPORT_DAY:
                    switchFragment(new Bundle(), 120,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_REPORT_MONTH:
                    switchFragment(new Bundle(), 111,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_ADD:
                    switchFragment(new Bundle(), 123,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_PSDS:
                    switchFragment(new Bundle(), 118,
                            ScreenNavigator.getInstance());
                    break;
                case ACTION_AMOUNT:
                    switchFragment(new Bundle(), 317,
                            ScreenNavigator.getInstance());
                    break;
            }
        }
    }

    @Override
    public void onRowAction(int code, View payload, Object item) {
        StaffDto staff = (StaffDto) item;
        Bundle args = new Bundle();
        // selectedProgramIndex must point at a program, meaning a spinner selection must have
        // happened; at -1, get throws.
        args.putSerializable("display programe", reportData.programs.get(selectedProgramIndex));
        args.putSerializable("staff_list", reportData.staffs);
        args.putSerializable("staff", staff);
        args.putString("shopId", shopId);

        switchFragment(args, 301,
                ScreenNavigator.getInstance());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.layout_supervisor_report_display_progress_staff_view,
                container, false);
        // The base class returns v, which is used for the spinner lookup and as the result, while
        // the other views are looked up in view.
        View v = super.onCreateView(inflater, view, savedInstanceState);

        ViewAccessController.getInstance().loadConfigFor(AccessCodes.ScreenCode.GSNPP_BAOCAOCTTB_CTTBTHEONVBH);

        SpannableTextBuilder builder = new SpannableTextBuilder();
        builder.append(StringUtils.getString(R.string.TEXT_REPORT_PROGRESS_CTTB_NVBH_DATE),
                ColorUtils.getColor(R.color.WHITE), Typeface.NORMAL);
        // The header shows the report title in normal style, then today's date in bold, formatted
        // by DateUtils.
        String date = DateUtils.getDateFormat().format(new Date());
        builder.append(" " + date, ColorUtils.getColor(R.color.WHITE), Typeface.BOLD);
        hideHeader();
        activity.setHeaderText(builder);
        programSpinner = (Spinner) v.findViewById(R.id.spCodeDisPro);
        programSpinner.setOnItemSelectedListener(this);
        displayNameView = (TextView) view.findViewById(R.id.tvDisplayProgrameName);
        progressView = (TextView) view.findViewById(R.id.tvProgress);
        customerTable = (DMSTableView) view.findViewById(R.id.tbCusList);
        customerTable.setListener(this);
        contentLayout = (LinearLayout) view.findViewById(R.id.llContent);

        // Reads the arguments only before any data has loaded. The shop id, current program,
        // program list and progress all come from here.
        if(!dataLoaded) {
        	Bundle b = getArguments();
            shopId =          b.getString("shopId");
            displayType =     (DisplayProgramInfo) b.getSerializable("typeDisplay");

        	@SuppressWarnings("unchecked")
			ArrayList<DisplayProgramInfo> displayList =
        			(ArrayList<DisplayProgramInfo>) b.getSerializable("arraytype");
            reportData.progress = b.getDouble("progress");
            reportData.programs.addAll(displayList);
            fillProgramSpinner();
        }

        // displayType comes from the arguments at first and later from the spinner, so the name
        // shown follows the last selection.
        displayNameView.setText(displayType.name);
        StringUtils.setProgressText(progressView, reportData.progress);

        return v;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Skips a position that is already selected, so reselecting the stored index sends no new
        // request.
        if (parent == programSpinner && selectedProgramIndex != position) {
            selectedProgramIndex = position;
            displayType = reportData.programs.get(position);
            displayNameView.setText(reportData.programs.get(selectedProgramIndex).name);
            loadStaffReport();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        onMenuItemsAdded(ScreenCode.GSNPP_BAOCAOCTTB,
                new MenuItem(R.string.TEXT_HEADER_MENU_CAT_AMOUNT,
                        R.drawable.icon_categories, ACTION_AMOUNT, ScreenCode.GSNPP_BAOCAODOANHSONGANH),
                new MenuItem(R.string.TEXT_HEADER_MENU_PSDS, R.drawable.icon_order,
                        ACTION_PSDS, ScreenCode.GSNPP_BAOCAOCHUAPSDS),
                new MenuItem(R.string.TEXT_HEADER_MENU_CTTB, R.drawable.icon_reminders,
                        ACTION_CTTB, ScreenCode.GSNPP_BAOCAOCTTB),
                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_MONTH, R.drawable.icon_accumulated,
                        ACTION_REPORT_MONTH, ScreenCode.GSNPP_BAOCAOTIENDOLUYKE),
                new MenuItem(R.string.TEXT_HEADER_MENU_REPORT_DATE, R.drawable.icon_calendar,
                        ACTION_REPORT_DAY, ScreenCode.GSNPP_BAOCAOTIENDONGAY));

        // After a response, this rebuilds from the kept data without a request. fillProgramSpinner
        // reselects displayType, which matches the stored index, so onItemSelected does not
        // reload.
        if(dataLoaded) {
         	fillProgramSpinner();
            renderStaffRows();
        }
    }
    
    public void fillProgramSpinner() {
    	// Defaults to the first program when no id matches displayType. If several programs share
    	// the id, the last match is chosen.
    	int selectedIndex = 0;
    	String[] displayArray = new String[reportData.programs.size()];
    	for (int i = 0, s = reportData.programs.size(); i < s; i++) {
    		if (displayType.id.equals(reportData.programs.get(i).id)) {
    			selectedIndex = i;
    		}
    		// The spinner shows program codes, while displayNameView shows program names.
    		displayArray[i] = reportData.programs.get(i).code;
         }
         StringSpinnerAdapter programSpinnerAdapter = new StringSpinnerAdapter(activity, R.layout.simple_spinner_item,
                 displayArray);
         programSpinner.setAdapter(programSpinnerAdapter);
         // Setting the selection can trigger onItemSelected, which loads the report when the
         // position differs from selectedProgramIndex.
         programSpinner.setSelection(selectedIndex);
    }

	@Override
	public void onRowClick(View caller, Object item) {
	}
}
