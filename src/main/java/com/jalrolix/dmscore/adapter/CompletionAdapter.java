/*
 * Renders SellOutRow entries below a fixed header row, each showing a name, a target percent and a
 * progress bar split into a completed and a remaining segment with a label for each.
 * getItemViewType makes position 0 the header, so getItemCount adds one and data rows read items
 * at position - 1. The bar scale comes from the first data row: binding position 1 stores its
 * completed + remaining in baseTotal, and every row uses that as the bar maximum, so rows are
 * drawn relative to the first one and need row 1 bound first. After layout, a one-shot listener
 * moves the remaining label to the end of that row's filled bar.
 */
package com.jalrolix.dmscore.adapter;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.dmscore.model.dashboard.SellOutRow;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.kirin.R;

import java.util.List;

public class CompletionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    private List<SellOutRow> items;
    /**
     * Completed + remaining of the first data row, written only when position 1 is bound; it stays
     * 0.0 until then, and every row's bar maximum and label offset divide by or scale to it.
     */
    private double baseTotal;

    /**
     * Constructor
     * @param items the collection of completion items
     */
    public CompletionAdapter(List<SellOutRow> items) {
        // The list is kept by reference, not copied, so later edits to the caller's list show up
        // on the next bind.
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
        if (holder instanceof CompletionHeaderViewHolder) {
            // Header is static, no binding needed
            return;
        }
        
        // Handle data rows
        if (holder instanceof CompletionViewHolder) {
            // Adjust position to account for header row
            int dataPosition = position - 1;
            // Position 1 maps to items[0], and the last position, items.size(), maps to the last
            // item.
            SellOutRow item = items.get(dataPosition);
            final CompletionViewHolder completionHolder = (CompletionViewHolder) holder;

            // Calculate total percentage
            final double totalPercentage = item.getCompleted() + item.getRemaining();

            // Store base total for the first item
            if (position == 1) {
                // For example, a first row with completed 60 and remaining 20 sets baseTotal to
                // 80, and every later row is scaled against 80.
                baseTotal = totalPercentage;
            }

            // Set data to views
            completionHolder.nameText.setText(item.getName());
            completionHolder.percentText.setText(StringUtils.formatDouble(item.getTargetPercent()) +
                    StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));

            // Highlight top 3 items
            if (position < 4) {
                // Only positions 1, 2 and 3, the first three data rows, get the link color.
                completionHolder.nameText.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
                completionHolder.percentText.setTextColor(ColorUtils.getColor(R.color.COLOR_LINK));
            }

            // Set progress bar values
            completionHolder.progressBar.setMax((int) Math.round(baseTotal * 100));
            completionHolder.progressBar.setProgress((int) Math.round(item.getCompleted() * 100));
            completionHolder.progressBar.setSecondaryProgress((int) Math.round(totalPercentage * 100));

            // Add layout listener to position text properly
            completionHolder.progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        // The bar and label widths are only known once layout has run, which is
                        // why the offset is computed here; the listener removes itself on its
                        // first call so it runs once for each bind.
                        @Override
                        public void onGlobalLayout() {
                            // Remove listener to avoid multiple calls
                            completionHolder.progressBar.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);

                            // Calculate position based on progress
                            int progressWidth = completionHolder.progressBar.getWidth();
                            // Worked through: with a 400 px bar, a total of 40 and baseTotal 80,
                            // relativeProgress is 0.5, giving 200 px; subtracting a 60 px
                            // remaining label and 4 gives a start margin of 136.
                            double relativeProgress = totalPercentage / baseTotal;
                            int position = (int) (progressWidth * relativeProgress) -
                                    completionHolder.remainingText.getWidth() - 4;

                            // Prevent text from being pushed too far left
                            if (position < completionHolder.completedText.getWidth() + 3) {
                                // If the offset falls below the completed label's width + 3, the
                                // remaining label is pushed to width + 8 so it does not overlap;
                                // with a 50 px completed label a computed 40 becomes 58, while 136
                                // is kept.
                                position = completionHolder.completedText.getWidth() + 8;
                            }

                            // Set layout parameters
                            ConstraintLayout.LayoutParams params =
                                    (ConstraintLayout.LayoutParams) completionHolder.remainingText.getLayoutParams();

                            // setMarginStart exists only from API 17 (JELLY_BEAN_MR1); on older
                            // devices the margin is left as it was, but the params are still set
                            // again.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                params.setMarginStart(position);
                            }

                            // Setting the params again asks for a new layout, which is what moves
                            // the label to the new margin.
                            completionHolder.remainingText.setLayoutParams(params);
                        }
                    });

            // Set completion text values
            if (item.getCompleted() > 0) {
                // Zero or negative values clear the label.
                completionHolder.completedText.setText(StringUtils.formatDouble(item.getCompleted()) +
                        StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
            } else {
                // Clearing on every bind, rather than skipping the call, keeps a recycled holder
                // from showing the previous row's value.
                completionHolder.completedText.setText("");
            }

            // Same rule as the completed label: only a positive remaining value is shown.
            if (item.getRemaining() > 0) {
                completionHolder.remainingText.setText(StringUtils.formatDouble(item.getRemaining()) +
                        StringUtils.getString(R.string.TEXT_SYMBOL_PERCENT));
            } else {
                completionHolder.remainingText.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType comes from getItemViewType, so 0 inflates the header layout and any other
        // value inflates a data row.
        if (viewType == VIEW_TYPE_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_recycler_completion, parent, false);
            return new CompletionHeaderViewHolder(headerView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_recycler_completion, parent, false);
            return new CompletionViewHolder(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // First position is header
        return position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    public static class CompletionHeaderViewHolder extends RecyclerView.ViewHolder {
        public CompletionHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class CompletionViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView percentText;
        ProgressBar progressBar;
        TextView completedText;
        TextView remainingText;

        public CompletionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtNganhHangCon);
            percentText = itemView.findViewById(R.id.txtChiTieu);
            progressBar = itemView.findViewById(R.id.progressBar);
            completedText = itemView.findViewById(R.id.txtCompleted);
            remainingText = itemView.findViewById(R.id.txtRemaining);
        }
    }
}
