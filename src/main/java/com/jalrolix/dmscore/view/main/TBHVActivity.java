/*
 * Builds the regional head's menu as eight groups of children and a childMap keyed 0 to 7 in the
 * same order. Each child is paired by position with an action code and a screen code. onCreate
 * goes through onCreateWithCallbacks, so the menu is built, filtered and shown before the intent
 * extras are read, sync starts and requestCustomerList opens the selected group's first entry.
 * Group taps come in through onItemClick and are passed to loadChildren. Entry codes leave through
 * onGroupSelected to TbhvActionHandler.
 */
package com.jalrolix.dmscore.view.main;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;

import com.jalrolix.dmscore.model.MenuGroupBuilder;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.navigation.TbhvActionHandler;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.TransactionProcessManager;
import com.jalrolix.kirin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The regional head's screen (channel object types 0, 3, 7 and 9), started by action 192. Its
 * menu groups are the TBHV_MENU_* codes; each entry sends the action code that the regional
 * head's own screens use for it in their menu bars, through TbhvActionHandler.
 */
public class TBHVActivity extends RoleActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This call builds and shows the menu, so timeValue is still unset while the menu is being
        // built.
        super.onCreateWithCallbacks(savedInstanceState, AccessCodes.MenuCode.TBHV_MENU,
                AccessCodes.ScreenCode.TBHV_MENU);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, timeValue stays null.
            timeValue = extras.getString("time");
        }
        // This is the same call that RoleActivity.startSyncData makes.
        TransactionProcessManager.getSyncManager().startSync(2);
        // The report group was marked selected in onAdapterReady. If it survives the access
        // filter, selectedGroup is 0 and its first child normally resolves to code 706.
        requestCustomerList();
    }

    @Override
    protected void onAdapterReady() {
        // A fresh list is made on every call, so the groups from an earlier build are not kept.
        groupList = new ArrayList<MenuItem>();

        // Children must be added in the same order as the codes under the matching childMap key,
        // because showMenu pairs them by position. For example, the third child here, the month
        // report, gets code 210 and TBHV_BAOCAOTIENDOLUYKE.
        MenuItem report = new MenuItem(StringUtils.getString(R.string.TEXT_SUMMARIZE), R.drawable.menu_report_icon);
        MenuGroupBuilder menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.dashboard), R.drawable.icon_reminders);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_DATE), R.drawable.icon_calendar);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.icon_list_star);
        menu.add(StringUtils.getString(R.string.TEXT_FOCUS_PRODUCT), R.drawable.icon_list_star);
        menu.add(StringUtils.getString(R.string.TEXT_CUSTOMER_NOT_PSDS), R.drawable.icon_order);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_CAT_AMOUNT), R.drawable.icon_categories);
        menu.add(StringUtils.getString(R.string.TEXT_REPORT_KEY_SHOP), R.drawable.icon_report_keyshop);
        report.setChildren(menu.build());
        // The group's own screenCode comes from MenuCode. Its children get theirs from childMap in
        // showMenu.
        report.screenCode = AccessCodes.MenuCode.TBHV_MENU_TONGQUAN.getCode();
        groupList.add(report);

        MenuItem monitor = new MenuItem(StringUtils.getString(R.string.TEXT_MENU_MONITORING), R.drawable.menu_customer_icon);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_ROUTE_MANAGE), R.drawable.menu_customer_icon);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_VIEW_POSITION), R.drawable.icon_map);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_ON_ROUTE), R.drawable.icon_task);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_TIMEKEEPING), R.drawable.icon_clock);
        monitor.setChildren(menu.build());
        monitor.screenCode = AccessCodes.MenuCode.TBHV_MENU_GIAMSAT.getCode();
        groupList.add(monitor);

        // The TEXT_HEADER_MENU_CTTB label is used again here, but this entry is paired with code
        // 190, while the one in the report group is paired with 193.
        MenuItem category = new MenuItem(StringUtils.getString(R.string.TEXT_CATEGORY), R.drawable.icon_product_list);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_PRODUCT), R.drawable.icon_product_list);
        menu.add(StringUtils.getString(R.string.TEXT_CTKM), R.drawable.menu_promotion_icon);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_CTTB), R.drawable.menu_manage_icon);
        menu.add(StringUtils.getString(R.string.TEXT_OFFICE_DOCUMENT), R.drawable.icon_document);
        menu.add(StringUtils.getString(R.string.TEXT_LIST_KEY_SHOP), R.drawable.icon_document);
        category.setChildren(menu.build());
        category.screenCode = AccessCodes.MenuCode.TBHV_MENU_DANHMUC.getCode();
        groupList.add(category);

        MenuItem problem = new MenuItem(StringUtils.getString(R.string.TEXT_PROBLEMS_MANAGE), R.drawable.menu_problem_icon);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_TAKE_PROBLEM), R.drawable.icon_feedback);
        menu.add(StringUtils.getString(R.string.TEXT_MENU_NEED_DO_IT), R.drawable.icon_feedback);
        problem.setChildren(menu.build());
        problem.screenCode = AccessCodes.MenuCode.TBHV_MENU_THEODOIKHACPHUC.getCode();
        groupList.add(problem);

        // The second child reuses the month-report label from the report group, but is paired with
        // code 218.
        MenuItem training = new MenuItem(StringUtils.getString(R.string.TEXT_TRAINING_SALEMAN), R.drawable.icon_training);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), R.drawable.icon_calendar);
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_MENU_REPORT_MONTH), R.drawable.icon_accumulated);
        training.setChildren(menu.build());
        training.screenCode = AccessCodes.MenuCode.TBHV_MENU_HUANLUYEN.getCode();
        groupList.add(training);

        // This single-child group shares its entry's screen code with the training plan entry. The
        // two differ only in action code, 374 against 208.
        MenuItem trainingNew = new MenuItem(StringUtils.getString(R.string.TEXT_TRAINING_SALEMAN_NEW), R.drawable.icon_training);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_HEADER_TABLE_PLAN), R.drawable.icon_calendar);
        trainingNew.setChildren(menu.build());
        trainingNew.screenCode = AccessCodes.MenuCode.TBHV_MENU_HUANLUYEN_NEW.getCode();
        groupList.add(trainingNew);

        MenuItem picture = new MenuItem(StringUtils.getString(R.string.TEXT_PICTURE), R.drawable.menu_picture_icon);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_IMAGE_CUSTOMER_LIST_VIEW), R.drawable.menu_picture_icon);
        picture.setChildren(menu.build());
        picture.screenCode = AccessCodes.MenuCode.TBHV_MENU_HINHANH.getCode();
        groupList.add(picture);

        MenuItem kpi = new MenuItem(StringUtils.getString(R.string.TEXT_REPORT_KPI), R.drawable.icon_kpi);
        menu = new MenuGroupBuilder();
        menu.add(StringUtils.getString(R.string.TEXT_REPORT_KPI), R.drawable.icon_kpi);
        kpi.setChildren(menu.build());
        kpi.screenCode = AccessCodes.MenuCode.TBHV_MENU_KPI.getCode();
        groupList.add(kpi);

        // childMap is built only after all eight groups exist, and still before showMenu runs.
        onMenuReady();
        // Setting the selection last makes showMenu expand this group and set selectedGroup to its
        // position.
        report.setSelected(true);
    }

    @Override
    protected void onMenuReady() {
        // Keys 0 to 7 follow the order in which groups were added to groupList: report, monitor,
        // category, problem, training, trainingNew, picture, kpi.
        childMap = new SparseArray<List<IndexedItem>>();
        List<IndexedItem> items = new ArrayList<IndexedItem>();
        // Each IndexedItem pairs the action code a tap sends with the screen code that the access
        // config uses to hide the entry.
        items.add(new IndexedItem(706, AccessCodes.ScreenCode.TBHV_DASHBOARD));
        items.add(new IndexedItem(194, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDONGAY));
        items.add(new IndexedItem(210, AccessCodes.ScreenCode.TBHV_BAOCAOTIENDOLUYKE));
        items.add(new IndexedItem(193, AccessCodes.ScreenCode.TBHV_BAOCAOCTTB));
        items.add(new IndexedItem(465, AccessCodes.ScreenCode.TBHV_BAOCAOCTTT));
        items.add(new IndexedItem(221, AccessCodes.ScreenCode.TBHV_BAOCAOCHUAPSDS));
        items.add(new IndexedItem(223, AccessCodes.ScreenCode.TBHV_BAOCAODOANHSONGANH));
        items.add(new IndexedItem(493, AccessCodes.ScreenCode.TBHV_BAOCAOKEYSHOP));
        childMap.put(0, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(185, AccessCodes.ScreenCode.TBHV_GIAMSAT_LOTRINH_HUANLUYEN));
        items.add(new IndexedItem(262, AccessCodes.ScreenCode.TBHV_THEODOIVITRIGSNPP));
        items.add(new IndexedItem(473, AccessCodes.ScreenCode.TBHV_DITUYEN));
        items.add(new IndexedItem(476, AccessCodes.ScreenCode.TBHV_CHAMCONG));
        childMap.put(1, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(198, AccessCodes.ScreenCode.TBHV_DANHMUC_DSSANPHAM));
        items.add(new IndexedItem(191, AccessCodes.ScreenCode.TBHV_DANHMUC_CTKM));
        items.add(new IndexedItem(190, AccessCodes.ScreenCode.TBHV_DANHMUC_CTTB));
        items.add(new IndexedItem(319, AccessCodes.ScreenCode.TBHV_DANHMUC_CONGVAN));
        items.add(new IndexedItem(490, AccessCodes.ScreenCode.TBHV_DANHSACHCLB));
        childMap.put(2, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(200, AccessCodes.ScreenCode.TBHV_THEODOIKHACPHUC));
        items.add(new IndexedItem(56, AccessCodes.ScreenCode.TBHV_CANTHUCHIEN));
        childMap.put(3, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(208, AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH));
        items.add(new IndexedItem(218, AccessCodes.ScreenCode.TBHV_HUANLUYEN_LUYKE));
        childMap.put(4, items);

        items = new ArrayList<IndexedItem>();
        // Because this reuses TBHV_HUANLUYEN_KEHOACH, the access config hides or shows it together
        // with the training plan entry of key 4.
        items.add(new IndexedItem(374, AccessCodes.ScreenCode.TBHV_HUANLUYEN_KEHOACH));
        childMap.put(5, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(292, AccessCodes.ScreenCode.TBHV_HINHANH_DANHSACHHINHANH));
        childMap.put(6, items);

        items = new ArrayList<IndexedItem>();
        items.add(new IndexedItem(422, AccessCodes.ScreenCode.TBHV_DANHSACHKPI));
        childMap.put(7, items);
    }

    @Override
    protected void onGroupSelected(int action) {
        // Replaces the default startServiceCall path. Every entry code goes to TbhvActionHandler
        // with an empty bundle.
        dispatchRequest(new Bundle(), action, TbhvActionHandler.getInstance());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is a shown position, and it is reached only after every RoleSelectListener has
        // agreed to the tap.
        List<MenuItem> groups = getMenuGroups();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setSelected(i == position);
        }
        // loadChildren then expands this group, or opens its single code if the group shows no
        // children.
        loadChildren(groups.get(position).menuId);
    }
}
