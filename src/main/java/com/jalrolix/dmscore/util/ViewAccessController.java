/*
 * Applies per-field access modes to Android views and menu entries. loadConfig decides whether the
 * user has full privilege (disabled). loadConfigFor and loadScreenConfig then fetch a
 * configuration status and code-to-TaggedView maps from SqlUtils. The setup methods tag each view
 * with its field code, resolveAccess looks that code up to choose hidden, editable or read-only,
 * and applyViewState turns the result into visibility and enabled state. One instance is kept in
 * GlobalInfo, so the loaded maps and flags are shared by every caller until they are reloaded.
 */
package com.jalrolix.dmscore.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.Spinner;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.model.OrgProfile;
import com.jalrolix.dmscore.view.control.MenuBarItem;
import com.jalrolix.dmscore.view.control.VNMEditTextClearable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dieu khien phan quyen
 *
 */
public class ViewAccessController implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int ACCESS_HIDDEN       = 1;
    public static final int ACCESS_EDITABLE     = 2;
    public static final int ACCESS_READ_ONLY    = 3;

    public static final int ACCESS_NONE         = 0;
    public static final int ACCESS_DEFAULT      = ACCESS_HIDDEN;

    /**
     * Keyed by field code. It is null when the table has no configuration, and then resolveAccess
     * treats every view as editable.
     */
    private HashMap<String, TaggedView> tableAccessMap;
    /**
     * Keyed by screen or field code. It is used for menu filtering and field lookups and is filled
     * by loadScreenConfig.
     */
    private HashMap<String, TaggedView> screenAccessMap;
    private String  tableCode;
    private String  screenId;
    /**
     * 1 means a configuration exists for the table.
     */
    private int     configStatus;
    /**
     * While true, resolveAccess, getStateForField and getFieldState all return ACCESS_EDITABLE.
     */
    private boolean disabled = false;

    //===================
    private int refreshViewAccess(View view) {
        int result = resolveAccess(view);
        applyViewState(view, result);

        return result;
    }

    private void applyViewState(View view, int nResult) { // nResult - dieu khien GD dua vao
        // Hidden has three outcomes. A view with no tag, or one marked visible and not gone,
        // becomes INVISIBLE. A gone view becomes GONE. A view marked not visible stays VISIBLE but
        // disabled.
        if (nResult == ACCESS_HIDDEN) {
            ViewTag tag = (ViewTag) view.getTag(view.getId());
            if ((tag == null) || (tag.visible == true && tag.gone == false)) {
                view.setVisibility(View.INVISIBLE);
                view.setEnabled(false);
            } else {
                if (tag.gone) {
                    view.setVisibility(View.GONE);
                    view.setEnabled(false);
                } else {
                    view.setVisibility(View.VISIBLE);
                    view.setEnabled(false);
                }
            }
        } else if (nResult == ACCESS_EDITABLE) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);

        } else if (nResult == ACCESS_READ_ONLY) {
            view.setVisibility(View.VISIBLE);
            view.setEnabled(false);
        }
    }

    // an untagged or unconfigured view is hidden; a configured view is bound and takes its configured mode
    private int resolveAccess(View view){
        if(tableAccessMap != null && !disabled){
            ViewTag tag = (ViewTag) view.getTag(view.getId());
            if (tag == null){
                return ACCESS_DEFAULT;
            }
            // A match also stores the view into the map entry, so the map keeps the most recently
            // resolved view for that code.
            TaggedView taggedView = tableAccessMap.get(tag.key);
            if(taggedView != null){
                taggedView.view = view;
                return taggedView.tag.mode;
            }
            return ACCESS_DEFAULT;
        }
        return ACCESS_EDITABLE;

    }

    //===================
    public static ViewAccessController getInstance() {

        // Created lazily and stored in GlobalInfo, so later calls get the same controller.
        if (GlobalInfo.getInstance().getAccessController() == null) {
            GlobalInfo.getInstance().setAccessController(new ViewAccessController());
        }

        return GlobalInfo.getInstance().getAccessController();
    }

    private ArrayList<Integer> collectOrgIds(OrgProfile info_login) {
        // The argument is not read, and the list always holds exactly one id, the org of the
        // current profile.
        ArrayList<Integer> orgIds = new ArrayList<>();
        orgIds.add(GlobalInfo.getInstance().getProfile().getOrgProfile().getOrgId());

        return orgIds;
    }

    public void loadConfig(){
        try {
            // If the query throws, disabled keeps its previous value.
            disabled = SqlUtils.getInstance().isFullPrivilege(); // hack
        } catch (Exception ex){
            DebugLog.errorStackTrace("", ex);
        }
    }

    // phan quyen Checkbox
    public void bindCheckBoxListener(CheckBox compound, CompoundButton.OnCheckedChangeListener listener) {
        int state = resolveAccess(compound);

        // A listener is attached only for editable views. Any other state leaves the view's
        // existing listener as it was.
        if(state == ACCESS_EDITABLE) {
            compound.setOnCheckedChangeListener(listener);
        }
    }

    // phan quyen Button
    public void bindClickListener(View view, View.OnClickListener listener) {
        int state = resolveAccess(view);
        if (state == ACCESS_EDITABLE) {
            view.setOnClickListener(listener);

        }
    }

    public void bindGridItemClick(GridView view, AdapterView.OnItemClickListener listener) {
        int state = resolveAccess(view);
        if (state == ACCESS_EDITABLE) {
            view.setOnItemClickListener(listener);
        }
    }

    public void bindClearableItemClick(VNMEditTextClearable view, AdapterView.OnItemClickListener listener) {
        int state = resolveAccess(view);

        if (state == ACCESS_EDITABLE) {
            view.setOnItemClickListener(listener);
        }
    }

    public void bindSpinnerSelection(Spinner spinner, AdapterView.OnItemSelectedListener listener) {
        int state = resolveAccess(spinner);

        if (state == ACCESS_EDITABLE) {
            spinner.setOnItemSelectedListener(listener);

        }
    }

    public void bindTouchListener(View view, View.OnTouchListener listener) {
        int state = resolveAccess(view);

        if (state == ACCESS_EDITABLE) {
            view.setOnTouchListener(listener);
        }
    }

    //=========
    public int applyAccessOverride(View view, int value) {
        int state = resolveAccess(view);

        // Hidden from the caller always wins. Otherwise the caller's value applies only when the
        // resolved state is editable. For example, a resolved READ_ONLY state with value EDITABLE
        // still shows read-only.
        if (value == ACCESS_HIDDEN) {
            applyViewState(view, value);
        } else if (state == ACCESS_EDITABLE) {
            applyViewState(view, value);
        } else {
            applyViewState(view, state);
        }

        return state;
    }

    public int applyAccessConditional(View view, int nResult, int byLogin) {
        int state = resolveAccess(view);

        // When byLogin is not 1 the view is left alone, but the resolved state is still returned.
        if (byLogin == 1) {
            if (nResult == ACCESS_HIDDEN) {
                applyViewState(view, nResult);
            } else if (state == ACCESS_EDITABLE || state == ACCESS_READ_ONLY) {
                applyViewState(view, nResult);
            } else {
                applyViewState(view, state);
            }
        }

        return state;
    }

    public boolean isNotEmptyValue(String table, String key) throws Exception {
        return !StringUtils.isNullOrEmpty(SqlUtils.getInstance().getShopPath(table, key));
    }

    public int getStateForField(MenuBarItem item, String key) {
        // The item argument is not read, and a code missing from the map counts as hidden.
        if (!disabled) {
            TaggedView taggedView = screenAccessMap.get(key);
            if (taggedView != null) {
                return taggedView.tag.mode;
            }
        } else {
            return ACCESS_EDITABLE;
        }

        return ACCESS_HIDDEN;
    }

    public int getFieldState(String key) {
        // A screen with no loaded screen map treats every field as editable.
        if (disabled || screenAccessMap == null) {
            return ACCESS_EDITABLE;
        }

        TaggedView taggedView = screenAccessMap.get(key);
        if (taggedView != null) {
            return taggedView.tag.mode;
        }

        return ACCESS_HIDDEN;
    }

    // filter GD
    public void filterHiddenItems(ArrayList<MenuItem> items) {
        int pos = 0;
        ArrayList<MenuItem> removals = new ArrayList<>();
        for (MenuItem item : items) {
            // When the table is not configured, every item is removed.
            if (configStatus == 1) { // co cau hinh -> dua vao level ! de filter GD
                if (!disabled && !StringUtils.isNullOrEmpty(item.screenCode)) {
                    TaggedView taggedView = screenAccessMap.get(item.screenCode);
                    // Codes missing from the screen map fall back to ACCESS_DEFAULT, which is
                    // hidden, so unlisted screens are removed. Items with an empty screenCode are
                    // kept.
                    int accessState = (taggedView != null) ? taggedView.tag.mode : ACCESS_DEFAULT;
                    if (accessState == ACCESS_HIDDEN) {
                        removals.add(item);
                    }
                }
            } else {
                removals.add(item);
            }
            // Indexes are set from the position before removal, so survivors keep gaps. For
            // example, with three items and the middle one hidden, the remaining two have index 0
            // and 2.
            item.index = pos;
            pos++;
        }

        items.removeAll(removals);
    }

    public String getRemoteValue(String key) throws Exception {
       return SqlUtils.getInstance().getNameByCode(key);
    }

    public View setupView(View fragmentview, int viewId, AccessCodes.ActionCode fieldInfo) {
        String fieldCode = fieldInfo.getCode();

        View view = fragmentview.findViewById(viewId);
        if (view != null) {
            ViewTag viewTag = new ViewTag();
            viewTag.key = fieldCode;
            // The tag is stored under the view's own id, which is the key resolveAccess reads back
            // with view.getTag(view.getId()).
            view.setTag(viewId, viewTag);
            refreshViewAccess(view);
        }

        return view;
    }

    public View setupEditableView(View fragmentview, int viewId, AccessCodes.ActionCode fieldInfo, int type) {
        String fieldCode = fieldInfo.getCode();

        View view = fragmentview.findViewById(viewId);
        if (view != null) {
            ViewTag viewTag = new ViewTag();
            viewTag.key = fieldCode;
            view.setTag(viewId, viewTag);
            // Refresh runs only inside these conditions, so a type other than 0 or 1 leaves the
            // view untouched. Type 0 requires a VNMEditTextClearable, and read-only disables its
            // clear action.
            if (type == 0 && refreshViewAccess(view) == ACCESS_READ_ONLY) {
                ((VNMEditTextClearable) view).setClearEnabled(false);
            } else  if (type == 1 && refreshViewAccess(view) == ACCESS_READ_ONLY) {
                View btnSearch = view;
                // Type 1 re-enables a read-only view after the refresh disabled it, so it stays
                // visible and clickable.
                btnSearch.setEnabled(true);
            }
        }

        return view;
    }

    public View setupGoneView(View fragmentview, int viewId, AccessCodes.ActionCode fieldInfo) {
        String fieldCode = fieldInfo.getCode();

        View view = fragmentview.findViewById(viewId);
        if (view != null) {
            ViewTag viewTag = new ViewTag();
            viewTag.key = fieldCode;
            // When hidden, this view becomes GONE rather than INVISIBLE, so it takes no layout
            // space.
            viewTag.gone = true;
            view.setTag(viewId, viewTag);
            refreshViewAccess(view);
        }

        return view;
    }

    public View setupGoneEditableView(View fragmentview, int viewId, AccessCodes.ActionCode fieldInfo, int type) {
        String fieldCode = fieldInfo.getCode();

        View view = fragmentview.findViewById(viewId);
        if (view != null) {
            ViewTag viewTag = new ViewTag();
            viewTag.key = fieldCode;
            viewTag.gone = true;
            view.setTag(viewId, viewTag);

            if (type == 0 && refreshViewAccess(view) == ACCESS_READ_ONLY) {
                ((VNMEditTextClearable) view).setClearEnabled(false);
            } else if (type == 1 && refreshViewAccess(view) == ACCESS_READ_ONLY) {
                View btnSearch = view;
                btnSearch.setEnabled(true);
            }
        }

        return view;
    }

    public View setupHiddenView(View fragmentview, int viewId, AccessCodes.ActionCode fieldInfo) {
        String fieldCode = fieldInfo.getCode();

        View view = fragmentview.findViewById(viewId);
        if (view != null) {
            ViewTag viewTag = new ViewTag();
            viewTag.key = fieldCode;
            // When hidden, this view stays VISIBLE but disabled, because applyViewState keeps
            // views marked not visible on screen.
            viewTag.visible = false;
            view.setTag(viewId, viewTag);

            refreshViewAccess(view);
        }

        return view;
    }

    //===================
    public void loadConfigFor(AccessCodes.ScreenCode accessTable) {
        try {
            // tableCode is set before the query, so it is updated even if the query throws.
            tableCode = accessTable.getCode();
            if (!disabled) {
                // Only the value 1 counts as configured. Other counts, including more than one
                // row, clear the tableAccessMap.
                configStatus = SqlUtils.getInstance().getFormStatus(tableCode);
                if (configStatus == 1) { // co cau hinh hay khong
                    tableAccessMap = SqlUtils.getInstance().getPrivilegeMap(tableCode);
                } else {
                    tableAccessMap = null;
                }
            } else {
                // With full privilege the table counts as configured and tableAccessMap keeps
                // whatever it held before.
                configStatus = 1;
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
    }

    public void loadScreenConfig(AccessCodes.MenuCode accessScreen, AccessCodes.ScreenCode accessTable) {
        try {
            screenId = accessScreen.getCode();
            loadConfigFor(accessTable);

            // The screen map loads whatever the table status or privilege is. loadConfigFor
            // handles its own exceptions, so it cannot stop this step.
            screenAccessMap = SqlUtils.getInstance().getPrivilegeMap(screenId);
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }
    }

    public int getConfigStatus() {
        return configStatus;
    }

    //================
    public String getOrgCodesCsv() {
        String result = "";

        ArrayList<Integer> orgIds = collectOrgIds(GlobalInfo.getInstance().getProfile().getOrgProfile());
        ArrayList<String> orgCodes = new ArrayList<>();
        try {
            // Codes are collected in order with duplicates dropped. If a query throws, the codes
            // gathered so far are still joined.
            if (orgIds != null && orgIds.size() > 0) {
                for (Integer shopId : orgIds) {
                    List<String> chanShops = SqlUtils.getInstance().listNamesByCode(String.valueOf(shopId));
                    for (String chanShopCode : chanShops) {
                        if (!orgCodes.contains(chanShopCode)) {
                            orgCodes.add(chanShopCode);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }

        // An empty list gives an empty string.
        result = TextUtils.join(",", orgCodes);
        return result;
    }

    public String getStringOrEmpty(String table, String key) {
        String result = "";
        try {
            // Exceptions are logged and swallowed, so a failure also returns the empty string.
            String value = SqlUtils.getInstance().getValueByKeys(table, key);
            result = value != null ? value : result;
        } catch(Exception ex) {
            DebugLog.errorStackTrace("", ex);
        }

        return result;
    }

    public String getValueOrEmpty(String table, String key) throws Exception {
        // Unlike getStringOrEmpty, this lets exceptions from the query reach the caller.
        String result = SqlUtils.getInstance().getShopPath(table, key);
        return result == null ? "" : result;
    }

    public String getAltValueOrEmpty(String table, String key) {
         String result = SqlUtils.getInstance().getSupervisedStaffIds(table, key);
        return result == null ? "" : result;
    }

    public String getNameOrEmpty(String key) {
        String result = SqlUtils.getInstance().getStaffIdList(key);
        return result == null ? "" : result;
    }

    public String getCodeOrEmpty(String key) {
        String result = SqlUtils.getInstance().getSupervisorStaffIds(key);
        return result == null ? "" : result;
    }

    public int refreshStaffType(String key)  {
        int result = ACCESS_DEFAULT;
        try {
            // The count is not stored, so the method returns ACCESS_DEFAULT (1) whether the query
            // succeeds or throws.
            SqlUtils.getInstance().countByCode(key);
        } catch (Exception ex) {
            DebugLog.warn("getStaffType", CrashHandler.getStackTraceText(ex));
        }

        return result;
    }

    public boolean isNotEditableMode(int mode){
        // True for read-only, ACCESS_NONE and any other value outside 1 and 2.
        return mode != ACCESS_EDITABLE && mode != ACCESS_HIDDEN;
    }
}
