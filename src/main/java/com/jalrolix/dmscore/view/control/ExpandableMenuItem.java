/*
 * A drawer menu row that binds a MenuItem to a title with a leading icon, an expand arrow and a
 * row container. One constructor maps views inside a row view the caller already has, while the
 * XML constructor inflates layout_fragment_menu_item itself. setMenuItem then sets the text, icon,
 * arrow and selection state from the item. For a selected parent, it applies any pending expand
 * toggle and writes isExpanded and needToggle back onto the item.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.model.MenuItem;
import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

/**
 * handle menu - item trong menu drawer
 */
public class ExpandableMenuItem extends LinearLayout {
    Context context;
    LinearLayout rowLayout;
    ItemClickListener callback;
    public TextView titleView;//t: tieu de
    public ImageView expandIcon;


    /**
     * Views are looked up in rootView, which must contain llRow, tvText and ivExpand.
     */
    public ExpandableMenuItem(Context context, View rootView) {
        super(context);
        this.context = context;
        bindViews(rootView);
    }

    /**
     * init view cho class
     */
    public ExpandableMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * inflate layout menu item and map views
     */
    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false, and only the three child views are kept from it.
        View view = inflater.inflate(R.layout.layout_fragment_menu_item, this, false);
        titleView = (TextView) view.findViewById(R.id.tvText);
        rowLayout = (LinearLayout) view.findViewById(R.id.llRow);
        expandIcon = (ImageView) view.findViewById(R.id.ivExpand);
    }

    /**
     * mapping view
     */
    private void bindViews(View view) {
        rowLayout = (LinearLayout) view.findViewById(R.id.llRow);
        titleView = (TextView) view.findViewById(R.id.tvText);
        expandIcon = (ImageView) view.findViewById(R.id.ivExpand);
    }

    /**
     * set menu item
     *
     * @param item
     */
    public void setMenuItem(MenuItem item) {
        // A null item leaves the row as it was.
        if (item != null) {
            titleView.setText(item.getTitle());//t: gan tieu de

            // neu khong co icon item them icon mac dinh
            if (item.getIconResId() != 0) {
                // An icon id of 0 counts as none and falls back to the app icon in the else
                // branch.
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.getIconResId(), 0, 0, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_app, 0, 0, 0);
            }

            // hien icon mo rong neu item co menu con
            if (!item.isChild) {
                // Only parent rows set arrow visibility from their children. A null or empty list
                // hides the arrow but keeps its space, because INVISIBLE is used rather than GONE.
                if (item.getChildren() == null || item.getChildren().size() <= 0) {
                    if (expandIcon != null) {
                        expandIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (expandIcon != null) {
                        expandIcon.setVisibility(View.VISIBLE);
                    }
                }

            }
            if (item.isSelected) {
                // A selected child row gets a transparent background and a visible next-item
                // arrow.
                if (item.isChild) {
                    rowLayout.setBackgroundColor(ColorUtils.getColor(R.color.TRANSPARENT));
                    if (expandIcon != null) {
                        expandIcon.setImageResource(R.drawable.ic_navigation_next_item);
                        expandIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // needToggle makes the flip happen once: clearing it keeps a later rebind of
                    // the same item from flipping isExpanded back.
                    if (item.needToggle) {
                        item.isExpanded = !item.isExpanded;
                        item.needToggle = false;
                    }

                    if (expandIcon != null) {
                        if (item.isExpanded) {
                            expandIcon.setImageResource(R.drawable.ic_navigation_collapse);
                        } else {
                            expandIcon.setImageResource(R.drawable.ic_navigation_expand);
                        }
                    }
                    // Parent rows show selection through rowLayout's selected state, and child
                    // rows do not.
                    rowLayout.setSelected(true);
                }
            } else {
                if (item.isChild) {
                    rowLayout.setBackgroundColor(ColorUtils.getColor(R.color.TRANSPARENT));
                    if (expandIcon != null) {
                        expandIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Deselecting a parent collapses it, so its arrow returns to the expand icon.
                    item.isExpanded = false;
                    if (expandIcon != null) {
                        expandIcon.setImageResource(R.drawable.ic_navigation_expand);
                    }
                    rowLayout.setSelected(false);
                }
            }

        }
    }

    /**
     * set background for the row
     *
     * @param backgroundId
     */
    public void setRowBackground(int backgroundId) {
        // Does nothing while rowLayout is null.
        if (rowLayout != null) {
            rowLayout.setBackgroundResource(backgroundId);
        }
    }
}
