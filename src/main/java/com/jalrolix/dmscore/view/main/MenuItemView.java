/*
 * Renders one menu row, a label with a leading icon inside a row layout, either by inflating its
 * own layout into itself or by wrapping views that already exist elsewhere. bind copies a menu
 * item's title, icon and selected state onto those views, and setRowBackground overrides the row
 * background directly.
 */
package com.jalrolix.dmscore.view.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.kirin.R;

public class MenuItemView extends LinearLayout {

    public TextView labelView;

    LinearLayout rowLayout;

    ItemClickListener menuItem;

    Context context;

    /**
     * Inflates its own layout and adds the inflated view to this layout.
     */
    public MenuItemView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
    }

    /**
     * Binds to an existing item view without inflating it or adding it to this layout, so this
     * view has no children; rowLayout and labelView point into itemView.
     */
    public MenuItemView(Context context , View itemView) {
        super(context);
        this.context = context;
        bindViews(itemView);
    }

    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater
                .inflate(R.layout.layout_fragment_menu_item, this);
        labelView = (TextView) itemView.findViewById(R.id.tvText);
        rowLayout = (LinearLayout) itemView.findViewById(R.id.llRow);
    }

    private void bindViews(View itemView) {
        rowLayout = (LinearLayout) itemView.findViewById(R.id.llRow);
        labelView = (TextView) itemView.findViewById(R.id.tvText);
    }

    /**
     * Set menuitem property for this item view.
     *
     * @param item which contain property of this menuitem.
     */
    public void bind(MenuItem item) {

        // A null item leaves the views unchanged.
        if (item != null) {

            labelView.setText(item.getTitle());
            // The icon goes on the left side; 0 for the other sides means no drawable there.
            labelView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);

            // Selected items get the fixed focus background, and unselected items get the state
            // selector.
            if (item.isSelected()) {

                rowLayout.setBackgroundResource(
                        R.drawable.bg_vnm_menu_focus);
            } else {
                rowLayout.setBackgroundResource(R.drawable.fragment_menu_item_selector);
            }
        }

    }

    /**
     * Set background for this item view.
     *
     * @param resId background drawable resource id
     */
    public void setRowBackground(int resId) {

        // rowLayout is null if the inflated or given view has no llRow child; the call is then
        // ignored.
        if (rowLayout != null) {

            rowLayout.setBackgroundResource(resId);
        }
    }
}
