/*
 * Lists training plan history rows in a table, with a spinner that filters by GSNPP plan. onAttach
 * reads the initial GsnppContainer from the arguments. onCreateView builds the spinner entries, an
 * "all" entry plus one per plan, and requests the history unless it is already held. Responses
 * with request code 218 store the report, rebuild the spinner when the report carries a container,
 * and render the rows. A change of spinner selection requests history for the chosen plan's staff,
 * and broadcast 169 reloads while the fragment is visible. selectedPosition is shared by
 * onCreateView, onItemSelected and renderRows, with 0 meaning the "all" entry.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.GsnppContainer;
import com.jalrolix.dmscore.model.report.TrainingPlanDays;
import com.jalrolix.dmscore.model.report.TrainingPlanReport;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ActionCode;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.StringSpinnerAdapter;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * View for training plans of GSNPP's at a given shop
 *
 */
public class TbhvHistoryPlanTrainingFragment extends BaseFragment implements ItemClickListener,
        RowListener, AdapterView.OnItemSelectedListener {

    /**
     * Set in onAttach; used for the progress dialog, dismissing dialogs, the title, the spinner
     * adapter and the row views.
     */
    private GlobalBaseActivity activity;
    /**
     * chon tab
     */
    private static final int TAB_TABLE_PLAN = 2;
    /**
     * Tab ids given to addMenuItem in onResume; onItemAction handles only TAB_TABLE_PLAN itself
     * and hands every other id to the base class.
     */
    private static final int TAB_ALL_TRAINING = 1;
    private TextView spinnerLabel;
    private VinamilkTableView tbCusList;    // bang danh sach khach hang
    /**
     * Source of the spinner entries. It comes from the arguments and is replaced by a response's
     * container, and onItemSelected indexes into its gsnppList.
     */
    public GsnppContainer trainingPlanArg;
    /**
     * 0 is the "all" entry; a value n > 0 is entry n - 1 of trainingPlanArg.gsnppList.
     */
    int selectedPosition ;//vi tri spinner hien tai
    StringSpinnerAdapter spinnerAdapter;//adapter         
    private Spinner planSpinner ;    
    
    /**
     * historyData is the latest response and supplies the rows. filteredData is only assigned
     * while the spinner is at "all".
     */
    private TrainingPlanReport historyData,filteredData;

    /**
     * The bundle always carries the logged-in user's staff id under "staffId"; the requested GSNPP
     * staff goes under "gsnpp staff id". Callers pass 0 and null when no plan is picked. Request
     * code 218 is the one handleResponseData looks for.
     */
    private void requestHistory(int staffId, String shopId, boolean getListGS) {
        activity.showProgress(StringUtils.getString(R.string.loading));

        ThreadState s = new ThreadState();
        Bundle data = new Bundle();
        data.putInt("staffId", GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId());
        data.putInt("gsnpp staff id", staffId);
        data.putString("shopId", shopId);
        data.putBoolean("getListGS", getListGS);
        s.data = data;
        s.requestCode = 218;
        s.listener = this;
        TbhvActionHandler.getInstance().dispatch(s);
    }

    public static TbhvHistoryPlanTrainingFragment newInstance(Bundle b) {
        TbhvHistoryPlanTrainingFragment f = new TbhvHistoryPlanTrainingFragment();
        f.setArguments(b);
        return f;
    }

    /**
     * Draw data in table row
     *
     */
    private void renderRows() {
        List<TableRow> dataRows = new ArrayList<>();
        // An empty report still gets one row, showing the no-result state, so the table is never
        // left blank.
        if(historyData.rows.size() > 0){
	        for (TrainingPlanReport.TrainingPlanReportRow model : historyData.rows) {
	            TbhvTrainingPlanRow row = new TbhvTrainingPlanRow(this.activity, false);
	            // With a plan selected, each row is bound with filteredData as well; with "all",
	            // it gets null.
	            if(selectedPosition > 0 )
	            	row.bindData(model,filteredData);
	            else
	            	row.bindData(model,null);
	            row.setListener(this);
	            dataRows.add(row);
	        }
        }else{
        	TbhvTrainingPlanRow row = new TbhvTrainingPlanRow(this.activity, false);
            row.showNoResult();
            dataRows.add(row);
        }
        
        tbCusList.setRows(dataRows);
    }


    @Override
    public void handleResponse(ResponseEvent event) {
        // Dialogs are dismissed after the base class has handled the event.
        super.handleResponse(event);
        activity.dismissAllDialogs();
    }

    @Override
    public void handleResponseData(ResponseEvent event) {
        // @formatter:off
        if (event.getThreadState().requestCode == 218) {
            // @formatter:on
            historyData = (TrainingPlanReport) event.getData();
            // filteredData therefore keeps the last response that arrived while "all" was
            // selected, and renderRows hands it to rows once a specific plan is chosen.
            if(planSpinner.getSelectedItemPosition() == 0){
            	filteredData = (TrainingPlanReport)event.getData();
            	}
            
            // The spinner is rebuilt only when the response carries a container. trainingPlanArg
            // is replaced first, so later onItemSelected indexes refer to the new list.
            if (this.historyData.gsnppContainer != null) {
            	trainingPlanArg = this.historyData.gsnppContainer;
            	// One slot more than the plan count: with 3 plans, items has 4 entries, "all" at 0
            	// and plan i at i + 1, labelled "planCode - staffOwnerName".
            	String[] items = new String[this.historyData.gsnppContainer.gsnppList.size() + 1];
        		items[0] = StringUtils.getString(R.string.TEXT_ALL_TRANING);                
 	            for (int i = 0; i < historyData.gsnppContainer.gsnppList.size(); i++) {
                    items[i + 1] =  historyData.gsnppContainer.gsnppList.get(i).planCode + " - " + historyData.gsnppContainer.gsnppList.get(i).staffOwnerName;
                   
                    
                }
 	           spinnerAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
        				items);
           	    planSpinner.setAdapter(spinnerAdapter);
               	// Puts the visible selection back on "all" after the entries change.
               	planSpinner.setSelection(0);

            }
            renderRows();
        } else {
        	super.handleResponseData(event);
        }

        // Runs for both branches, so the progress dialog from requestHistory is closed whatever
        // the request code.
        activity.dismissAllDialogs();
    }

    /**
     * Reloads the history on broadcast 169 while visible
     *
     */
    @Override
    protected void onBroadcastReceived(int action, Bundle b) {
        if (action == 169) {
            if (isVisible()) {
                // Reloads for staff 0 and the user's own shop with getListGS true; the other
                // callers pass false.
                requestHistory(0, GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId(), true);
            }
        } else {
            super.onBroadcastReceived(action, b);
        }
    }

    @Override
    public void onItemAction(int action, View control, Object modelData) {
        switch (action) {
        // Opens the plan table through navigate with request code 208 and an empty bundle.
        case TAB_TABLE_PLAN: {
            Bundle b = new Bundle();
            ThreadState s = new ThreadState();
            s.listener = this;
            s.data = b;
            s.requestCode = 208;
            TbhvActionHandler.getInstance().navigate(s);
            break;
        }
        default:
            super.onItemAction(action, control, modelData);
            break;
        }
    }

    @Override
    public void onRowAction(int action, View control, Object modelData) {
    	switch (action) {
	    	case 251: {
	    		// Copies the row's staff owner code and name into a new Gsnpp, with the numeric
	    		// staffId turned into a string because staffOwnerId is a String.
	    		TrainingPlanReport.TrainingPlanReportRow trainingPlan = (TrainingPlanReport.TrainingPlanReportRow)modelData;
	    		GsnppContainer.Gsnpp dayInfo = new GsnppContainer().newItem() ; 
	    		dayInfo.staffOwnerCode = trainingPlan.staffOwnerCode;
	    		dayInfo.staffOwnerName= trainingPlan.staffOwnerName;
	    		dayInfo.staffOwnerId = String.valueOf(trainingPlan.staffId);
	            break;
	    	}
    	}
    }

    @Override
    public void onRowClick(View row, Object modelData) {
    }
    

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host is cast to GlobalBaseActivity, so the fragment only works inside one.
        this.activity = (GlobalBaseActivity) getActivity();

        // getArguments() must be non-null. A missing key leaves trainingPlanArg null, and
        // onCreateView then shows only the "all" entry.
        trainingPlanArg = (GsnppContainer) getArguments()
				.getSerializable("gsnpp training plan spinner");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.layout_tbhv_history_plan_training_view, container, false);
        // The table is looked up in the inflated layout, but the spinner and its label in the view
        // returned by the base class.
        View view = super.onCreateView(inflater, v, savedInstanceState);

        // header
        hideHeader();
        activity.saveTitle(StringUtils.getString(R.string.TITLE_TBHV_HISTORY_PLAN_TRAINING_VIEW));
        // The screen's access configuration is loaded before the setupGoneView calls below, which
        // look up action codes for this screen.
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_HUANLUYEN_LUYKE);
        
        tbCusList = (VinamilkTableView) v.findViewById(R.id.tbCusList);
        tbCusList.setEventListener(this);

        int gsnppLenght= 0;
        if (trainingPlanArg != null && trainingPlanArg.gsnppList != null) {
 	        gsnppLenght= trainingPlanArg.gsnppList.size();   
        }
        String[] items = new String[gsnppLenght + 1];
        items[0] = StringUtils.getString(R.string.TEXT_ALL_TRANING);
        for (int i = 0; i < gsnppLenght; i++) {
        	        items[i + 1] =  trainingPlanArg.gsnppList.get(i).planCode + " - " + trainingPlanArg.gsnppList.get(i).staffOwnerName;
        	    }
        
        // The spinner and its label are set up under the same action code, so they appear or
        // disappear together.
        planSpinner = (Spinner) ViewAccessController.getInstance().setupGoneView(view, R.id.spinnerPath, ActionCode.TBHV_HUANLUYEN_LUYKE_GSNPP);
        spinnerLabel = (TextView) ViewAccessController.getInstance().setupGoneView(view, R.id.tvspinnerPath, ActionCode.TBHV_HUANLUYEN_LUYKE_GSNPP);
        ViewAccessController.getInstance().bindSpinnerSelection(planSpinner, this);
        spinnerAdapter = new StringSpinnerAdapter(this.activity, R.layout.simple_spinner_item,
                    items);       
        planSpinner.setAdapter(spinnerAdapter);
        // Read right after setAdapter. The spinner's first selection callback reports the same
        // position, so onItemSelected does not issue a second request.
        selectedPosition = planSpinner.getSelectedItemPosition();
        // historyData survives re-creation of the view, so coming back to the screen re-renders
        // without fetching again.
        if (historyData == null) {
            requestHistory(0, null, false);
        } else {
            // Data already loaded; just render it again
            renderRows();
        }

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
    	// Indexes trainingPlanArg.gsnppList, so the spinner entries must stay in the same order as
    	// the list the spinner was last built from; staffOwnerId must parse as an integer.
    	if(selectedPosition != position){
    		selectedPosition = position;
        	 // Example: choosing entry 2 requests history for gsnppList.get(1), using its
        	 // staffOwnerId and shopId; choosing entry 0 goes back to staff 0 with no shop.
        	 // Selecting the current entry again does nothing.
        	 if(position != 0){
        		 requestHistory(Integer.valueOf(trainingPlanArg.gsnppList.get(position - 1).staffOwnerId),
        				 trainingPlanArg.gsnppList.get(selectedPosition -1).shopId, false);
    		 }else{
    			 requestHistory(0, null, false);
    		 }
    	}
    	
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuBar(this);
        int pos = 0;
        // pos adds up the values returned by the two addMenuItem calls, and the selected menu
        // index is 1 minus that sum.
        pos = addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH),
        		R.drawable.icon_customer_list, TAB_ALL_TRAINING,
        		ScreenCode.TBHV_HUANLUYEN_LUYKE);
        pos += addMenuItem(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN),
                R.drawable.icon_calendar, TAB_TABLE_PLAN,
                ScreenCode.TBHV_HUANLUYEN_KEHOACH);    
        
    	setMenuSelection(1 - pos);
    }
    
    /**
     * Wraps the chosen day in a bundle and navigates with request code 209.
     */
    public void openTrainingPlanItem(TrainingPlanDays.DayInfo dayInfo) {

        Bundle b = new Bundle();
        // Pass the selected plan item to the next screen
        b.putSerializable("tbhv gsnpp trainig plan item", dayInfo);

        ThreadState s = new ThreadState();
        s.data = b;
        s.requestCode = 209;
        s.listener = this;

        TbhvActionHandler.getInstance().navigate(s);
    }

}
