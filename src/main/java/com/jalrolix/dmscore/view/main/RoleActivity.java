/*
 * Runs a role's side menu. A subclass fills one of two field pairs, groupList with childMap or
 * menuItems with menuGroups, and every other method reads the pair that is set through
 * getMenuGroups and getEntryMap, preferring the first. Start-up runs in a fixed order: the access
 * config loads, initLayout creates menuList, the subclass builds the menu, then showMenu stamps
 * screen codes, drops hidden items, attaches the adapter and expands the selected group. Group
 * taps must pass the registered RoleSelectListeners before reaching loadChildren. Entry taps are
 * resolved by getEntry to an action code for onGroupSelected. selectedGroup and the items'
 * selected flags are the state these methods keep in step.
 */
package com.jalrolix.dmscore.view.main;

import android.app.Activity;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.navigation.NavigationHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.ExpandableMenuAdapter;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the role screens (sales person, supervisor, regional head): the role's menu groups as
 * an expandable list on the left and the screen a menu entry opens in the frame R.id.fragDetail
 * on the right. A subclass builds the groups and the action codes of their entries, either with
 * onCreateWithCallbacks / onAdapterReady / onMenuReady (groupList, childMap) or with
 * setupActivity / buildMenuItems / initMenuGroups (menuItems, menuGroups); a tap on an entry
 * sends its action code to onGroupSelected, whose default hands it to startServiceCall.
 */
public class RoleActivity extends GlobalBaseActivity implements View.OnClickListener {

    /** Screens that take part in the role's customer choice (the order screens). */
    public interface RoleSelectListener {
        /**
         * Whether the menu group at position may open now; a screen with unsaved work asks the
         * user first and answers false.
         */
        boolean isItemEnabled(int position);
    }

    /** The order screens on display (registerListener / unregisterListener). */
    private final ArrayList<RoleSelectListener> roleListeners = new ArrayList<RoleSelectListener>();

    /**
     * Whenever groupList and childMap are non-null, getMenuGroups and getEntryMap use them ahead
     * of menuItems and menuGroups. A subclass therefore fills only one pair.
     */
    public ArrayList<MenuItem> groupList;
    public SparseArray<List<IndexedItem>> childMap;
    public ArrayList<MenuItem> menuItems;
    public SparseArray<List<IndexedItem>> menuGroups;
    /**
     * After showMenu, adapter and menuAdapter hold the same adapter instance. loadChildren and
     * onOrderSelected only redraw through adapter.
     */
    public ExpandableMenuAdapter adapter;
    public ExpandableMenuAdapter menuAdapter;
    public ExpandableListView menuList;
    /**
     * Stays -1 until showMenu or loadChildren finds a selected group. While it is -1,
     * requestCustomerList opens nothing.
     */
    public int selectedGroup = -1;
    public String timeValue;
    public boolean isManagerView = false;

    /** The sales person's start: the menu of menuCode with the access config of screenCode. */
    protected void onCreateWithCallbacks(Bundle savedInstanceState, AccessCodes.MenuCode menuCode,
                                         AccessCodes.ScreenCode screenCode) {
        // The access config is loaded before the menu is built, and initLayout runs before
        // showMenu because showMenu calls setAdapter on menuList, which initLayout creates.
        super.onCreate(savedInstanceState);
        ViewAccessController.getInstance().loadConfig();
        ViewAccessController.getInstance().loadScreenConfig(menuCode, screenCode);
        initLayout();
        // onAdapterReady must leave groupList filled, and childMap filled through onMenuReady,
        // before showMenu reads them.
        onAdapterReady();
        showMenu();
    }

    /** The supervisor's start: the same with the other names. */
    protected void setupActivity(Bundle savedInstanceState, AccessCodes.MenuCode menuCode,
                                 AccessCodes.ScreenCode screenCode) {
        super.onCreate(savedInstanceState);
        ViewAccessController.getInstance().loadConfig();
        ViewAccessController.getInstance().loadScreenConfig(menuCode, screenCode);
        initLayout();
        buildMenuItems();
        showMenu();
    }

    /** Sets the role layout once; later calls only refresh the title. */
    protected void initLayout() {
        // The null check means the content view and both click listeners are set up only once,
        // even if initLayout is called again.
        if (menuList == null) {
            setContentView(R.layout.layout_role_activity);
            menuList = (ExpandableListView) findViewById(R.id.elvRoleMenu);
            // A null indicator removes the list's default expand arrow.
            menuList.setGroupIndicator(null);
            menuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    onMenuGroupClick(parent, v, groupPosition, id);
                    // Returning true consumes the tap, so the list never expands or collapses a
                    // group by itself. Expansion happens only through loadChildren and showMenu.
                    return true;
                }
            });
            menuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                            int childPosition, long id) {
                    // The positions here are positions in the filtered list. getEntry maps them
                    // back to action codes through each item's index.
                    IndexedItem item = getEntry(groupPosition, childPosition);
                    if (item != null) {
                        onGroupSelected(item.actionCode);
                    }
                    return true;
                }
            });
            initBaseView();
        }
        // Runs on every call, including the calls that skip the layout setup.
        saveTitle(getString(R.string.app_name));
    }

    /** Builds groupList (and, through onMenuReady, childMap). */
    protected void onAdapterReady() {
    }

    protected void onMenuReady() {
    }

    /** Builds menuItems (and, through initMenuGroups, menuGroups). */
    protected void buildMenuItems() {
    }

    protected void initMenuGroups() {
    }

    /** A menu entry was chosen: action is its code. */
    protected void onGroupSelected(int action) {
        // This default hands the code to startServiceCall. TBHVActivity overrides this method and
        // bypasses that hook.
        startServiceCall(action);
    }

    protected void startServiceCall(int action) {
    }

    /** The groups shown, after the access config dropped the hidden ones. */
    public List<MenuItem> getMenuGroups() {
        return groupList != null ? groupList : menuItems;
    }

    private SparseArray<List<IndexedItem>> getEntryMap() {
        return childMap != null ? childMap : menuGroups;
    }

    /**
     * Drops the groups and entries the access config hides. Each item keeps its first position
     * in index, which is the key of its action codes in childMap / menuGroups.
     */
    private void showMenu() {
        // If the subclass built no groups, showMenu returns before any adapter is made, so
        // loadChildren later returns at once as well.
        List<MenuItem> groups = getMenuGroups();
        if (groups == null) {
            return;
        }
        SparseArray<List<IndexedItem>> entries = getEntryMap();
        for (int g = 0; g < groups.size(); g++) {
            MenuItem group = groups.get(g);
            List<MenuItem> children = group.getChildren();
            // This lookup uses g as the key while the groups are still unfiltered, so the key is
            // the group's position as the subclass built it.
            List<IndexedItem> codes = entries == null ? null : entries.get(g);
            if (children != null) {
                for (int c = 0; c < children.size(); c++) {
                    children.get(c).isChild = true;
                    // Children past the end of the code list keep the screenCode they already had.
                    if (codes != null && c < codes.size()) {
                        children.get(c).screenCode = codes.get(c).screenCode.getCode();
                    }
                }
                // The cast requires getChildren to return an ArrayList, otherwise a
                // ClassCastException is thrown. Children are filtered before their group, so a
                // group that is itself hidden is still removed below.
                ViewAccessController.getInstance().filterHiddenItems((ArrayList<MenuItem>) children);
            }
        }
        ViewAccessController.getInstance().filterHiddenItems((ArrayList<MenuItem>) groups);
        adapter = new ExpandableMenuAdapter(this, (ArrayList<MenuItem>) groups);
        menuAdapter = adapter;
        menuList.setAdapter(adapter);
        // If several groups are selected, the last one wins. For example, with groups 1 and 3
        // selected, selectedGroup ends at 3 and both groups are expanded.
        selectedGroup = -1;
        for (int g = 0; g < groups.size(); g++) {
            if (groups.get(g).isSelected()) {
                selectedGroup = g;
                groups.get(g).isExpanded = true;
                menuList.expandGroup(g);
            } else {
                menuList.collapseGroup(g);
            }
        }
    }

    /** The action code of a shown entry; a group without entries stands for its first code. */
    protected IndexedItem getEntry(int groupPosition, int childPosition) {
        // groupPosition is a shown position. The code list is looked up by group.index, not by
        // that position. For example, if the access config hid original group 0, shown position 0
        // is original group 1 and reads childMap key 1.
        List<MenuItem> groups = getMenuGroups();
        SparseArray<List<IndexedItem>> entries = getEntryMap();
        if (groups == null || entries == null || groupPosition < 0 || groupPosition >= groups.size()) {
            return null;
        }
        MenuItem group = groups.get(groupPosition);
        List<IndexedItem> codes = entries.get(group.index);
        if (codes == null || codes.isEmpty()) {
            return null;
        }
        List<MenuItem> children = group.getChildren();
        int codeIndex = 0;
        // A childPosition of -1, or one outside the shown children, falls back to code index 0.
        // loadChildren relies on this for groups with no entries.
        if (children != null && childPosition >= 0 && childPosition < children.size()) {
            codeIndex = children.get(childPosition).index;
        }
        // Returns null if the child's index is past the end of the code list, so a tap on such an
        // entry does nothing.
        return codeIndex < codes.size() ? codes.get(codeIndex) : null;
    }

    /** A tap on a group goes to the subclass as an item click, if it takes them. */
    private void onMenuGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // The loop runs over a copy so that a listener may unregister itself while being asked.
        // The first listener that answers false cancels the tap.
        for (RoleSelectListener listener : new ArrayList<RoleSelectListener>(roleListeners)) {
            if (!listener.isItemEnabled(groupPosition)) {
                return;
            }
        }
        // A subclass that implements OnItemClickListener, as TBHVActivity does, takes over the
        // whole group tap.
        if (this instanceof AdapterView.OnItemClickListener) {
            ((AdapterView.OnItemClickListener) this).onItemClick(parent, v, groupPosition, id);
        } else {
            // Without that override, the tapped group becomes the only selected one, and
            // loadChildren(0) expands it or opens its single code.
            List<MenuItem> groups = getMenuGroups();
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setSelected(i == groupPosition);
            }
            openMenu(0);
        }
    }

    /**
     * Shows the entries of the selected group (and closes the others); a group without entries
     * opens its screen at once. id is the group's own id (menuId / action), 1 or 0 when none.
     */
    public void loadChildren(int id) {
        loadChildren(id, true);
    }

    /** As loadChildren(id); with openScreen false a group without entries opens no screen. */
    private void loadChildren(int id, boolean openScreen) {
        // Returns quietly if called before showMenu has built the adapter.
        List<MenuItem> groups = getMenuGroups();
        if (groups == null || adapter == null) {
            return;
        }
        for (int g = 0; g < groups.size(); g++) {
            MenuItem group = groups.get(g);
            if (group.isSelected()) {
                selectedGroup = g;
                List<MenuItem> children = group.getChildren();
                // A group with no shown entries opens its first code directly. For example, if
                // every child were hidden, getEntry(g, -1) would use code index 0.
                if (children == null || children.isEmpty()) {
                    IndexedItem item = openScreen ? getEntry(g, -1) : null;
                    if (item != null) {
                        onGroupSelected(item.actionCode);
                    }
                } else {
                    // Nothing in this method sets isExpanded back to false when a group is
                    // collapsed below.
                    group.isExpanded = true;
                    menuList.expandGroup(g);
                }
            } else {
                menuList.collapseGroup(g);
            }
        }
        // A redraw is needed because selection flags and expansion changed outside the adapter.
        adapter.notifyDataSetChanged();
    }

    public void openMenu(int action) {
        // action is passed on as the id. No selection is changed here, so the group that is
        // already selected is the one that opens.
        loadChildren(action);
    }

    /** Selects the group whose id (menuId) is id, without opening a screen. */
    public void selectMenuById(int id) {
        List<MenuItem> groups = getMenuGroups();
        if (groups == null) {
            return;
        }
        for (int g = 0; g < groups.size(); g++) {
            // Matching is on menuId. If no group has this id, every group ends up unselected and
            // loadChildren collapses them all.
            groups.get(g).setSelected(groups.get(g).menuId == id);
        }
        // openScreen is false, so a group with no entries is only marked as selected and does not
        // open its screen.
        loadChildren(id, false);
    }

    /** Selects the group whose action is action, or the first group when none has it. */
    public void showDefaultMenu(int action) {
        List<MenuItem> groups = getMenuGroups();
        if (groups == null || groups.isEmpty()) {
            return;
        }
        // An action of 0 never matches a group, so the first group is chosen. For example,
        // showDefaultMenu(0) selects position 0.
        int selected = 0;
        for (int g = 0; g < groups.size(); g++) {
            if (action != 0 && groups.get(g).action == action) {
                selected = g;
                break;
            }
        }
        // Only the selected flags change here. The list is not expanded or redrawn until
        // loadChildren or showMenu runs.
        for (int g = 0; g < groups.size(); g++) {
            groups.get(g).setSelected(g == selected);
        }
    }

    /** Opens the first entry of the selected group: the role's start screen. */
    public void requestCustomerList() {
        // childPosition 0 resolves to the first shown child's index. If the group has no shown
        // children, getEntry falls back to code index 0.
        if (selectedGroup >= 0) {
            IndexedItem item = getEntry(selectedGroup, 0);
            if (item != null) {
                onGroupSelected(item.actionCode);
            }
        }
    }

    @Override
    protected NavigationHandler getVisitNavigator() {
        return ActionNavigator.getInstance();
    }

    @Override
    public void startSyncData() {
        TransactionProcessManager.getSyncManager().startSync(2);
    }

    /** Asks for the customer's data on the current visit (answer 338). */
    public void requestCustomerData(String customerId) {
        Bundle data = new Bundle();
        // The staff id is sent as a string. The shop id is sent as the profile returns it.
        data.putString("staffId", String.valueOf(GlobalInfo.getInstance().getProfile().getStaffInfo().getStaffId()));
        data.putString("shopId", GlobalInfo.getInstance().getProfile().getStaffInfo().getShopId());
        data.putString("cusID", customerId);
        // The answer for code 338 is handled by ActionNavigator, the same navigator that
        // getVisitNavigator returns.
        dispatchBackgroundRequest(data, 338, ActionNavigator.getInstance());
    }

    /** The visit check after a photo: the role's own visit state is read again. */
    public void requestVisitCheck() {
        handleAction(679, new Bundle());
    }

    /** The order of the visit is done: the visit display ends. */
    public void handleOrderEnd() {
        // The status menu is cleared before the dialogs are dismissed.
        clearStatusMenu();
        dismissAllDialogs();
    }

    /** Before a new request on the visit: what the last one left on screen goes. */
    public void checkDataClear() {
        dismissAllDialogs();
    }

    /** An order screen is shown: menu taps ask it first (RoleSelectListener.isItemEnabled). */
    public void registerListener(RoleSelectListener listener) {
        // Registering the same listener twice is ignored, so it is asked only once per tap.
        if (!roleListeners.contains(listener)) {
            roleListeners.add(listener);
        }
    }

    public void unregisterListener(RoleSelectListener listener) {
        // Removing a listener that is not registered does nothing.
        roleListeners.remove(listener);
    }

    /** The order screen closes: the menu shows its selected group again. */
    public void onOrderSelected() {
        // Only the adapter is redrawn. selectedGroup and the selected flags are left as they are.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The order found promotions that are out of date: the shop's data is read from the server
     * again (a partial sync of the data kept on the device).
     */
    public void syncPromotion(Long shopId) {
        // The restart uses the partial-sync mode whatever shopId is given.
        TransactionProcessManager.getSyncManager().restartSync(TransactionProcessManager.MODE_PARTIAL_SYNC);
    }

    /** Leaves the app: sync stops and the role screen closes. */
    public void exitApp() {
        // The sync timer stops and the logged-in flag is cleared before the activity finishes.
        TransactionProcessManager.getSyncManager().stopSyncTimer();
        GlobalInfo.getInstance().setLoggedIn(false);
        finish();
    }
}
