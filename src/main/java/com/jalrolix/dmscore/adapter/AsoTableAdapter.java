/*
 * Shows dashboard items as a table in a RecyclerView, with one row per item giving its
 * sub-category name, target, actual and completion percentage, and can narrow the rows to a single
 * sub-category. Two lists are kept: allItems holds the full set and displayedItems holds the rows
 * that getItemCount and onBindViewHolder read. filterByCategory and clearFilter rebuild
 * displayedItems from allItems and then call notifyDataSetChanged so the list redraws. Rows
 * alternate between a shaded table color and white by position.
 */
package com.jalrolix.dmscore.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.model.dashboard.DashboardItem;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class AsoTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<DashboardItem> displayedItems;
    private ArrayList<DashboardItem> allItems;

    /**
     * Constructor
     * @param items the collection of ASO items
     */
    public AsoTableAdapter(ArrayList<DashboardItem> items) {
        // Both lists are fresh ArrayList copies of the caller's list, so adding to or removing
        // from the caller's list later does not reach the adapter, and clearing displayedItems
        // during a filter leaves allItems whole. A null argument throws NullPointerException here.
        this.displayedItems = new ArrayList<>(items);
        this.allItems = new ArrayList<>(items);
    }

    /**
     * Clear all filters and show all items
     */
    public void clearFilter() {
        displayedItems.clear();
        displayedItems.addAll(allItems);
        notifyDataSetChanged();
    }

    /**
     * A null or empty category returns without touching displayedItems, so the current filter
     * stays in place; clearFilter is the way back to all rows. Matching uses exact, case-sensitive
     * equals on each item's sub-category name, so every item in allItems needs a non-null name.
     */
    public void filterByCategory(String category) {
        if (category == null || category.isEmpty()) return;
        
        displayedItems.clear();
        for (DashboardItem item : allItems) {
            if (item.getSubCategoryName().equals(category)) {
                displayedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The position indexes the filtered list, not allItems, so after a filter position 0 is
        // the first matching item.
        DashboardItem item = displayedItems.get(position);
        AsoViewHolder viewHolder = (AsoViewHolder) holder;
        
        // Set category name
        viewHolder.categoryText.setText(item.getSubCategoryName());
        
        // Set target percentage
        viewHolder.targetText.setText(StringUtils.formatDouble(item.getTarget()) + 
                StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        
        // Set actual percentage
        viewHolder.actualText.setText(StringUtils.formatDouble(item.getActual()) + 
                StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        
        // Calculate and set completion percentage
        double completionPercentage = StringUtils.calculatePercent(item.getTarget(), item.getActual());
        viewHolder.completionText.setText(StringUtils.formatDouble(completionPercentage) + 
                StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
        
        // Alternate row background colors
        if (position % 2 != 0) {
            viewHolder.itemView.setBackgroundColor(ColorUtils.getColor(R.color.ROW_TABLE));
        } else {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_aso, parent, false);
        return new AsoViewHolder(itemView);
    }

    /**
     * Looks up the four text views once per inflated row so that binding only sets their text.
     */
    public static class AsoViewHolder extends RecyclerView.ViewHolder {
        TextView categoryText;
        TextView targetText;
        TextView actualText;
        TextView completionText;

        public AsoViewHolder(View itemView) {
            super(itemView);
            categoryText = itemView.findViewById(R.id.txtNganhHangCon);
            targetText = itemView.findViewById(R.id.txtChiTieu);
            actualText = itemView.findViewById(R.id.txtThucHien);
            completionText = itemView.findViewById(R.id.txtHoanThanh);
        }
    }
}
