/*
 * Shows a route supervision table for the signed-in staff member's shop on the current weekday,
 * with popups listing staff and links to other screens. requestRouteSupervision sends request 185
 * with staff id, shop id and day of week. handleResponseData keeps the full data and builds a copy
 * holding only rows with visitCount above zero, showing that copy when it is a non-empty proper
 * subset, together with a button that shows all rows. The data and the showingFiltered flag are
 * kept on the fragment, so onCreateView redraws from them instead of asking again. Row actions
 * either open a staff popup, guarded by dialogShowing, or navigate to other screens through
 * TbhvActionHandler.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ResponseEvent;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.RouteData;
import com.jalrolix.dmscore.model.report.RouteData.RouteItem;
import com.jalrolix.dmscore.model.report.ShopItem;
import com.jalrolix.dmscore.model.StaffDTO;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes.ScreenCode;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.VinamilkTableView;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TbhvRouteSupervisionFragment extends BaseFragment implements RowListener, ItemClickListener {

    /**
     * Menu action ids matched in onItemAction; MENU_MONITORING has no branch there, so it only
     * reflects the current screen in the menu.
     */
    private static final int MENU_MONITORING = 0;
    private static final int MENU_VIEW_POSITION = 1;
    private static final int MENU_TIMEKEEPING = 2;
    private static final int MENU_ON_ROUTE = 3;

    /**
     * Set in onAttach and used for the loading dialog, title, locating and as the popup's context.
     */
    private GlobalBaseActivity parentActivity;
    private VinamilkTableView routeTable;
    private Button viewAllButton;
    /**
     * Full response for the day; the view-position menu passes this one, not the filtered copy.
     */
    private RouteData routeSupervisionData;
    /**
     * Subset of routeSupervisionData holding only rows with visitCount above zero, rebuilt on each
     * response.
     */
    private RouteData filteredData;
    /**
     * Tells onCreateView which of the two data sets to redraw and whether the view-all button
     * should show.
     */
    private boolean showingFiltered;
    private AlertDialog staffDetailDialog;
    private LinearLayout headerLayout;

    public static TbhvRouteSupervisionFragment newInstance(Bundle args) {
        TbhvRouteSupervisionFragment f = new TbhvRouteSupervisionFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // getActivity() is cast, so attaching to an activity that is not a GlobalBaseActivity
        // throws ClassCastException.
        parentActivity = (GlobalBaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(
                R.layout.layout_tbhv_route_supervision_view, container, false);
        View mainView = super.onCreateView(inflater, v, savedInstanceState);
        hideHeader();
        parentActivity.saveTitle(StringUtils.getString(R.string.TITLE_TBHV_ROUTE_SUPERVISION_VIEW));
        ViewAccessController.getInstance().loadConfigFor(ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN);
        headerLayout = (LinearLayout) v.findViewById(R.id.llHeader);
        routeTable = (VinamilkTableView) v.findViewById(R.id.tbCusList);
        routeTable.setEventListener(this);
        viewAllButton = (Button) v.findViewById(R.id.btViewAll);
        viewAllButton.setOnClickListener(this);
        // The button stays hidden unless the filtered rows are on screen.
        viewAllButton.setVisibility(View.GONE);

        // When data is already held, the view is rebuilt from it without a new request.
        if (routeSupervisionData != null) {
            if (!showingFiltered) {
                viewAllButton.setVisibility(View.GONE);
                renderRows(routeSupervisionData);
            } else {
                renderRows(filteredData);
                viewAllButton.setVisibility(View.VISIBLE);
            }
        } else {
            requestRouteSupervision();
        }
        // Locating is restarted each time the view is created.
        parentActivity.restartLocating();
        return mainView;
    }

    /**
     * Shows the staff list popup for the selected row and action.
     */
    private void showStaffDialog(RouteItem customerInfo, int actionEvent) {
        // dialogShowing stops a second popup from stacking on the first; the dismiss listener and
        // action 444 both clear it.
        if (!dialogShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity, R.style.DarkAlertDialog);
            // The popup content is a RouteSaleListView built for the chosen row, with this
            // fragment as its listener and the action id it was opened for.
            RouteSaleListView saleListView = new RouteSaleListView(parentActivity, customerInfo,
                    this, actionEvent);
            builder.setView(saleListView.rootView);
            staffDetailDialog = builder.create();
            Window window = staffDetailDialog.getWindow();
            // An alpha of 0 makes the window background fully transparent, so only the content
            // view's own background shows.
            ColorDrawable cd = new ColorDrawable(Color.argb(0, 255, 255, 255));
            window.setBackgroundDrawable(cd);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            staffDetailDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialogShowing = false;

                        }
                    });
            if (!staffDetailDialog.isShowing()) {
                staffDetailDialog.show();
                dialogShowing = true;
            }
        }
    }

    private void requestRouteSupervision() {
        parentActivity.showLoading();
        Date date = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar counts Sunday as 1 through Saturday as 7; Sunday is sent as 8, so Monday to
        // Sunday go out as 2 to 8.
        int dow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        if (dow == Calendar.SUNDAY) {
            dow = 8;
        }

        Bundle b = new Bundle();
        b.putInt("staffId", GlobalInfo.getInstance().getProfile().getStaff().getStaffId());
        b.putString("shopId", GlobalInfo.getInstance().getProfile().getStaff().getShopId());
        b.putInt("dayOfWeek", dow);
        ThreadState e = new ThreadState();
        e.requestCode = 185;
        e.listener = this;
        e.data = b;
        // The request is dispatched rather than navigated, and its result comes back to this
        // listener through handleResponseData under code 185.
        TbhvActionHandler.getInstance().dispatch(e);
    }

    private void showMenu() {
        this.setMenuBar(this);
        MenuItem onRouteItem = new MenuItem(R.string.TEXT_MENU_ON_ROUTE, R.drawable.icon_task, MENU_ON_ROUTE,
                ScreenCode.TBHV_DITUYEN);
        MenuItem timekeepingItem = new MenuItem(R.string.TEXT_MENU_TIMEKEEPING, R.drawable.icon_clock,
                MENU_TIMEKEEPING, ScreenCode.TBHV_CHAMCONG);
        MenuItem positionItem = new MenuItem(R.string.TEXT_MENU_VIEW_POSITION, R.drawable.icon_map, MENU_VIEW_POSITION,
                ScreenCode.TBHV_THEODOIVITRIGSNPP);
        MenuItem monitoringItem = new MenuItem(R.string.TEXT_MENU_MONITORING, R.drawable.menu_customer_icon,
                MENU_MONITORING, ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN);
        // Items go into the menu bar in this order, with this screen's code marking the current
        // entry.
        MenuItem[] menus = {onRouteItem, timekeepingItem, positionItem, monitoringItem};
        onMenuItemsAdded(ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN, menus);
    }

    private void renderRows(RouteData data) {
        if (data != null) {
            if (data.items != null && data.items.size() >= 0) {
                if (data.items.size() > 0) {
                    // The header gets its top and side padding only when there are rows to show
                    // under it.
                    headerLayout.setPadding(DialogUtils.dpToPx(2), DialogUtils.dpToPx(2), DialogUtils.dpToPx(2), 0);
                }
                List<TableRow> rows = new ArrayList<TableRow>();
                int size = data.items.size();
                for (int i = 0; i < size; i++) {
                    RouteSupervisionRow row = new RouteSupervisionRow(parentActivity, this);
                    row.bindRow(data.items.get(i));
                    rows.add(row);
                }
                // Old rows are cleared before the new list is set, so switching between full and
                // filtered data never mixes rows.
                routeTable.getRows().clear();
                routeTable.setRows(rows);
            }
        }
    }

    @Override
    public void handleResponse(ResponseEvent event) {
        parentActivity.dismissAllDialogs();
        super.handleResponse(event);
    }


    @Override
    public void handleResponseData(ResponseEvent event) {
        ThreadState ae = event.getState();
        switch (ae.requestCode) {
            case 185:
                routeSupervisionData = (RouteData) event.getData();
                filteredData = new RouteData();
                int size = routeSupervisionData.items.size();
                RouteItem row;
                for (int i = 0; i < size; i++) {
                    row = routeSupervisionData.items.get(i);
                    // A row counts for the filtered view only when visitCount is positive.
                    if (row.visitCount > 0) {
                        filteredData.items.add(row);
                    }
                }
                // For example, 10 rows with 4 visited show those 4 plus the view-all button; 0
                // visited or all 10 visited show the full list without the button.
                if (filteredData.items.size() > 0 && filteredData.items.size() != routeSupervisionData.items.size()) {
                    renderRows(filteredData);
                    showingFiltered = true;
                    viewAllButton.setVisibility(View.VISIBLE);
                } else {
                    renderRows(routeSupervisionData);
                    showingFiltered = false;
                    viewAllButton.setVisibility(View.GONE);
                }
                parentActivity.dismissAllDialogs();
                // Logs the wait time for this request under the route supervision screen code.
                logWaitTimeEvent(com.jalrolix.dmscore.global.ScreenCode.TBHV_GIAMSATLOTRINHBANHANG, ae);
                break;
            // Other codes go to the base class and return early, so the dismissal below runs only
            // after a 185 response.
            default:
                super.handleResponseData(event);
                return;
        }
        parentActivity.dismissAllDialogs();
    }

    @Override
    protected void onBroadcastReceived(int messageId, Bundle bundle) {
        switch (messageId) {
            case 169:
                // A 169 broadcast reloads the data only while this fragment is visible.
                if (isVisible()) {
                    requestRouteSupervision();
                }

                break;

            default:
                super.onBroadcastReceived(messageId, bundle);
        }
    }

    @Override
    public void onRowAction(int actionId, View view, Object dto) {
        // Action 186 opens the route map for the row's staff member, copying the ids, name and
        // position into a ShopItem; Integer.parseInt throws NumberFormatException if staffId or
        // shopId is not a number.
        if (actionId == 186) {
            RouteItem sd = (RouteItem) dto;
            // the route map (186) reads the staff as a ShopItem: its staff and position
            ShopItem staff = new ShopItem();
            staff.staff = new StaffDTO();
            staff.staff.staffId = Integer.parseInt(sd.staffId);
            staff.staff.shopId = Integer.parseInt(sd.shopId);
            staff.staff.staffName = sd.staffName;
            staff.lat = sd.latitude;
            staff.lng = sd.longitude;
            Bundle b = new Bundle();
            b.putSerializable("staffDTO", staff);
            ThreadState e = new ThreadState();
            e.requestCode = 186;
            e.listener = this;
            e.data = b;
            TbhvActionHandler.getInstance().navigate(e);
        } else if (actionId == 252) {
            RouteItem sd = (RouteItem) dto;
            // Each count action opens the popup only when its count is positive, passing the same
            // action id on to RouteSaleListView.
            if (sd.onRouteCount > 0) {
                showStaffDialog(sd, 252);
            }
        } else if (actionId == 253) {
            RouteItem sd = (RouteItem) dto;
            if (sd.timekeepingCount > 0) {
                showStaffDialog(sd, 253);
            }
        } else if (actionId == 254) {
            RouteItem sd = (RouteItem) dto;
            if (sd.visitCount > 0) {
                showStaffDialog(sd, 254);
            }
        }
    }

    @Override
    public void onRowClick(View rootView, Object dto) {
    }

    @Override
    public void onItemAction(int action, View view, Object dto) {
        // Passes the full data set even while the filtered rows are on screen.
        if (action == MENU_VIEW_POSITION) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tbhvRouteSupervisionDto", routeSupervisionData);

            ThreadState event = new ThreadState();
            event.requestCode = 262;
            event.listener = this;
            event.data = bundle;
            TbhvActionHandler.getInstance().navigate(event);
        } else if (action == MENU_TIMEKEEPING) {
            Bundle b = new Bundle();
            ThreadState event = new ThreadState();
            event.requestCode = 476;
            event.listener = this;
            event.data = b;
            TbhvActionHandler.getInstance().navigate(event);
        } else if (action == MENU_ON_ROUTE) {
            Bundle b = new Bundle();
            ThreadState event = new ThreadState();
            event.requestCode = 473;
            event.listener = this;
            event.data = b;
            TbhvActionHandler.getInstance().navigate(event);
        } else if (action == 444) {
            if (staffDetailDialog != null) {
                dialogShowing = false;
                staffDetailDialog.dismiss();
            }
        }
    }

    /**
     * True while a staff popup is open.
     */
    boolean dialogShowing = false;

    @Override
    public void onClick(View v) {
        // Shows every row again and hides the button until a later response filters the rows
        // again.
        if (v == viewAllButton) {
            renderRows(routeSupervisionData);
            showingFiltered = false;
            viewAllButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu is rebuilt after the base resume on each resume.
        showMenu();
    }
}
