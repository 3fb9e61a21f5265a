/*
 * Lists CountRow entries in a RecyclerView below a static header, showing the product name, the
 * target and actual formatted as numbers and the completion as a percentage. getItemViewType makes
 * position 0 the header and getItemCount adds one for it, so onBindViewHolder returns early for
 * the header holder and reads data rows at position - 1. Completion values of 50 or less are drawn
 * in red and all others in black.
 */
package com.jalrolix.dmscore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.model.dashboard.CountRow;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.List;

public class SellOutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private List<CountRow> items;

    /**
     * Constructor
     * @param items the collection of sell-out items
     */
    public SellOutAdapter(List<CountRow> items) {
        // The list is kept by reference, not copied; the adapter has no method to replace it, so
        // edits to the caller's list appear only when rows are bound again.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // Add 1 for header row
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Handle header row
        if (holder instanceof SellOutHeaderViewHolder) {
            // Header is static, no binding needed
            return;
        }
        
        // Handle data rows
        if (holder instanceof SellOutViewHolder) {
            // Adjust position to account for header row
            int dataPosition = position - 1;
            // Position 1 reads items[0], and the last position, items.size(), reads the last item.
            CountRow item = items.get(dataPosition);
            SellOutViewHolder sellOutHolder = (SellOutViewHolder) holder;
            
            // Set product name
            sellOutHolder.productNameText.setText(item.getProductName());
            // Colors are set on every bind because holders are recycled between rows.
            sellOutHolder.productNameText.setTextColor(ColorUtils.getColor(R.color.BLACK));

            // Set target value
            sellOutHolder.targetText.setText(StringUtils.formatNumber(item.getTarget()));
            sellOutHolder.targetText.setTextColor(ColorUtils.getColor(R.color.BLACK));

            // Set actual value
            sellOutHolder.actualText.setText(StringUtils.formatNumber(item.getActual()));
            sellOutHolder.actualText.setTextColor(ColorUtils.getColor(R.color.BLACK));

            // Set completion percentage
            sellOutHolder.completionText.setText(StringUtils.formatDouble(item.getCompletionPercent()) +
                    StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));

            // Color code the completion percentage
            if (item.getCompletionPercent() <= 50) {
                // The boundary is inclusive: 50 is red and 50.01 is black. Both branches set a
                // color, so a recycled holder never keeps red from an earlier row.
                sellOutHolder.completionText.setTextColor(ColorUtils.getColor(R.color.RED));
            } else {
                sellOutHolder.completionText.setTextColor(ColorUtils.getColor(R.color.BLACK));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType: 0 inflates the header layout, anything else
        // inflates a product row.
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_sell_out, parent, false);
            return new SellOutHeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sell_out, parent, false);
            return new SellOutViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // First position is header
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public static class SellOutHeaderViewHolder extends RecyclerView.ViewHolder {
        public SellOutHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the four text views once per inflated row so that binding only sets their text and
     * color.
     */
    public static class SellOutViewHolder extends RecyclerView.ViewHolder {
        TextView productNameText;
        TextView targetText;
        TextView actualText;
        TextView completionText;

        public SellOutViewHolder(View itemView) {
            super(itemView);
            productNameText = itemView.findViewById(R.id.txtMatHang);
            targetText = itemView.findViewById(R.id.txtChiTieu);
            actualText = itemView.findViewById(R.id.txtThucHien);
            completionText = itemView.findViewById(R.id.txtHoanThanh);
        }
    }
}
