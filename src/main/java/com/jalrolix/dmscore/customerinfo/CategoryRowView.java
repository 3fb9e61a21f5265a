/*
 * Represents one row of the category table, built on the row layout it inherits from TableRowView.
 * A row becomes a header, a category row or a total row depending on which bind method is called.
 * Each bind method writes the first column into sttView and then appends one fixed-width cell per
 * value to categoryContainer. Cells are appended, not replaced, so each instance should be bound
 * only once. Values come from per-period arrays on CategoryReport and are formatted either as
 * quantities or as amounts.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CategoryReport;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class CategoryRowView extends TableRowView implements OnClickListener {

    View rowView;
    TextView sttView;

    private LinearLayout categoryContainer;
    LinearLayout valuesContainer;
    /**
     * Width of every value cell in dp; createCell converts it to pixels, so the header, detail and
     * total rows keep their columns aligned.
     */
    int columnWidth = 190;
    private TableRowView parentTable;

    public CategoryRowView(Context context) {
        super(context, R.layout.layout_cat_amount_in_nearly_3_month_row);
        sttView = findViewById(R.id.tvSTT);
        categoryContainer = findViewById(R.id.llCatList);
    }

    /**
     * type goes straight to setTypeface as the style, so 0 gives normal text and 1 gives bold,
     * matching Typeface.NORMAL and Typeface.BOLD.
     */
    private TextView createCell(int width, String value, final int textColor,
                                int type) {
        TextView result = new TextView(getContext());
        TableRow.LayoutParams param = new TableRow.LayoutParams();
        param.width = DialogUtils.dpToPx(width);
        param.height = TableRow.LayoutParams.MATCH_PARENT;
        param.setMargins(DialogUtils.dpToPx(1), DialogUtils.dpToPx(1), DialogUtils.dpToPx(1),
                DialogUtils.dpToPx(1));
        result.setLayoutParams(param);
        // Lets the cell's background drawable follow the row's pressed or selected state.
        result.setDuplicateParentStateEnabled(true);
        result.setBackgroundResource(R.drawable.style_row_default);
        result.setText(value);
        result.setTextColor(textColor);
        result.setTypeface(null, type);
        // Right-aligned so that numbers in the same column line up on their last digit.
        result.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        result.setPadding(DialogUtils.dpToPx(5), DialogUtils.dpToPx(0),
                DialogUtils.dpToPx(5), DialogUtils.dpToPx(0));
        return result;
    }

    /**
     * Fills the row with one category's values, quantities or amounts per period.
     */
    public void bindDetails(CategoryReport row, boolean isQuantity) {
        TextView tvView;
        // A null row leaves the label and the value cells empty.
        if (row == null)
            return;

        sttView.setText(row.categoryCode + " - " + row.categoryName);


        // The cell count comes from amounts.length even in quantity mode, so quantities must be at
        // least as long as amounts.
        for (int i = 0, size = row.amounts.length; i < size; i++) {
            String infoContent = "";
            if (isQuantity) {
                // The pattern "#,###.##" groups thousands and keeps at most two decimals, e.g.
                // 1234.5 is shown as 1,234.5 with the given separator characters.
                infoContent = StringUtils.formatNumber(
                        row.quantities[i],
                        "#,###.##", '.', ',');
            } else {
                infoContent = StringUtils.formatAmount(row.amounts[i]);
            }

            tvView = createCell(columnWidth, infoContent, ColorUtils.getColor(R.color.BLACK),
                    0);
            categoryContainer.addView(tvView);
        }

    }

    /**
     * Fills the header row with the given titles in bold.
     */
    public void bindHeader(ArrayList<String> arr) {
        TextView tvView;
        sttView.setText(arr.get(0));
        sttView.setTypeface(null, Typeface.BOLD);

        // Starts at 1 because index 0 is the label already written into sttView; e.g. five titles
        // give four value cells.
        for (int i = 1, size = arr.size(); i < size; i++) {

            tvView = createCell(columnWidth, arr.get(i), ColorUtils.getColor(R.color.BLACK),
                    1);
            categoryContainer.addView(tvView);
            tvView.setTypeface(null, Typeface.BOLD);

        }

    }

    /**
     * Fills the total row in bold.
     */
    public void bindSummary(CategoryReport row, boolean isQuantity) {
        if (row == null)
            return;
        TextView tvView;
        String value = "";

        // The total row's label is categoryCode alone, not the "code - name" form that bindDetails
        // uses.
        sttView.setText(row.categoryCode);
        sttView.setTypeface(null, Typeface.BOLD);

        for (int i = 0, size = row.amounts.length; i < size; i++) {
            if (isQuantity) {
                value = StringUtils.formatNumber(
                        row.quantities[i],
                        "#,###.##", '.', ',');
            } else {
                value = StringUtils.formatAmount(row.amounts[i]);
            }

            tvView = createCell(columnWidth, value, ColorUtils.getColor(R.color.BLACK),
                    0);
            categoryContainer.addView(tvView);
            tvView.setTypeface(null, Typeface.BOLD);
        }


    }

    @Override
    public void onClick(View v) {
    }

}
