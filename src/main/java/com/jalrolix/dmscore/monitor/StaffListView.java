/*
 * Inflates a staff list layout with a close button and fills the list from a staff collection.
 * showStaffs builds a StaffChooseAdapter around the given staff and preselected index, and
 * registers this view as the adapter's select listener. selectStaff hands the chosen staff on to
 * the owning fragment.
 */
package com.jalrolix.dmscore.monitor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.model.Staff;
import com.jalrolix.dmscore.view.control.StaffChooseAdapter;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Wraps an inflated staff list with a close button; picks and closes are reported to the owning
 * fragment through onItemAction codes 307 and 308.
 */
public class StaffListView extends RelativeLayout implements View.OnClickListener {
    BaseFragment mainController;
    Context appContext;

    ListView listView;
    Button closeButton;

    // views
    public View rootView;
    int selectedIndex = 0;

    public StaffListView(Context context, BaseFragment mainController) {
        super(context);
        appContext = context;
        this.mainController = mainController;
        // The context must be an Activity; any other context makes this cast throw
        // ClassCastException.
        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
        rootView = inflater.inflate(R.layout.layout_list_staff_view, null);

        listView = (ListView) rootView.findViewById(R.id.lvListStaff);
        closeButton = (Button) rootView.findViewById(R.id.btClose);

        closeButton.setOnClickListener(this);
    }

    public void selectStaff(Staff staff) {
        mainController.onItemAction(307, null, staff);
    }

    /**
     * Each call replaces the list's adapter with a new one, so the selection shown is the one
     * passed here.
     */
    public void showStaffs(ArrayList<Staff> staffs, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        StaffChooseAdapter adapter = new StaffChooseAdapter(appContext, R.layout.layout_choose_staff_item, staffs, selectedIndex);
        adapter.setSelectListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The close button is the only view registered with this listener, so any click here means
        // close, sent with no view and no payload.
        mainController.onItemAction(308, null, null);
    }
}
