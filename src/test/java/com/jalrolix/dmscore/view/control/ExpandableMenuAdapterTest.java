/*
 * Tests ExpandableMenuAdapter on a two-group menu: Sales with two entries and Debt with none. It
 * checks the counts the adapter reports and the group and entry views it inflates, including that
 * only a group with entries shows its expand arrow.
 */
package com.jalrolix.dmscore.view.control;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.MenuGroupBuilder;
import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.kirin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The role screens' side menu: groups with their entries, drawn by ExpandableMenuAdapter. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableMenuAdapterTest {

    /**
     * Appends to the list the caller passes in, then builds the adapter over that same list.
     */
    private ExpandableMenuAdapter menu(Activity activity, ArrayList<MenuItem> groups) {
        MenuItem sales = new MenuItem("Sales", R.drawable.menu_customer_icon);
        sales.setChildren(new MenuGroupBuilder()
                .add("Customers", R.drawable.menu_customer_icon)
                .add("Route", R.drawable.icon_map)
                .build());
        groups.add(sales);
        groups.add(new MenuItem("Debt", R.drawable.icon_table_money));
        return new ExpandableMenuAdapter(activity, groups);
    }

    @Test
    public void groupsShowTheirTitlesAndOnlyGroupsWithEntriesExpand() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A parent is supplied so the rows can be inflated against real layout parameters.
        FrameLayout parent = new FrameLayout(activity);
        ExpandableMenuAdapter adapter = menu(activity, new ArrayList<MenuItem>());

        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        // A group built without children reports 0 entries.
        assertEquals(0, adapter.getChildrenCount(1));

        View sales = adapter.getGroupView(0, false, null, parent);
        assertEquals("Sales", ((TextView) sales.findViewById(R.id.tvText)).getText().toString());
        assertEquals(View.VISIBLE, sales.findViewById(R.id.ivExpand).getVisibility());

        View debt = adapter.getGroupView(1, false, null, parent);
        assertEquals("Debt", ((TextView) debt.findViewById(R.id.tvText)).getText().toString());
        // INVISIBLE rather than GONE, so a group without entries keeps the same row layout as one
        // with entries.
        assertEquals(View.INVISIBLE, debt.findViewById(R.id.ivExpand).getVisibility());

        // Child index 1 of group 0 is the second entry added to Sales.
        View route = adapter.getChildView(0, 1, true, null, parent);
        assertEquals("Route", ((TextView) route.findViewById(R.id.tvText)).getText().toString());
    }
}
