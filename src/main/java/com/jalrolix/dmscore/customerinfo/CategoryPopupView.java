/*
 * Builds a scrollable popup that shows a category report as a table: a header with four period
 * columns, one row per category, then a total row. A single flag decides whether every value is
 * shown as a quantity or as an amount. The constructor inflates the layout, picks the title, wires
 * the close button and fills the table. Rows are built through CategoryRowView, whose bind methods
 * add the cells. Closing is not handled here: the click is handed to the CustomerInfoView fragment
 * that the hosting activity finds by its tag.
 */
package com.jalrolix.dmscore.customerinfo;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrolix.dmscore.model.report.CategoryReportSet;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.DMSTableView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Popup showing quantities or amounts by category over four periods
 *
 */
public class CategoryPopupView extends ScrollView implements OnClickListener {

    private Button closeButton;
    private DMSTableView tableView;
    private GlobalBaseActivity activity;
    private TextView titleView;
    CustomerInfoView listener;
    Context context;

    public View popupView;
    public int period1 = 0, period2 = 0, period3 = 0, period4 = 0;

    public CategoryPopupView(Context context, CategoryReportSet data,
                             boolean isQuantity, int period1, int period2, int period3,
                             int period4) {
        super(context);
        this.context = context;
        // The context must be a GlobalBaseActivity, otherwise this cast throws; the activity is
        // needed for the fragment lookup and for the layout inflater.
        activity = (GlobalBaseActivity) context;

        this.period1 = period1;
        this.period2 = period2;
        this.period3 = period3;
        this.period4 = period4;

        // The CustomerInfoView fragment must already be attached under its tag when the popup is
        // built, because onClick hands the close click to it.
        listener = (CustomerInfoView) activity.getFragmentByTag(DialogUtils.getFragmentTag(CustomerInfoView.class));
        // Inflated with no parent and not added to this ScrollView here; it is exposed as the
        // public popupView field.
        popupView = activity.getLayoutInflater().inflate(
                R.layout.layout_cus_sale_info_popup_view, null);
        tableView = (DMSTableView) popupView.findViewById(R.id.tbList);
        closeButton = (Button) popupView.findViewById(R.id.btClose);
        titleView = (TextView) popupView.findViewById(R.id.tvTitle);

        titleView = (TextView) popupView.findViewById(R.id.tvTitle);
        if (isQuantity == true) {
            titleView.setText(StringUtils.getString(R.string.TEXT_QUANTITY_FOLLOW_CATEGORY));
        } else {
            titleView.setText(StringUtils.getString(R.string.TEXT_AMOUNT_FOLLOW_CATEGORY));
        }

        closeButton.setOnClickListener(this);
        // The periods are stored before this call because fillTable reads period1 to period4 to
        // build the header labels.
        fillTable(data, isQuantity);

    }

    /**
     * fill: table
     *
     * @return: void
     */
    private void fillTable(CategoryReportSet data, boolean isQuantity) {
        ArrayList<String> arr = new ArrayList<>();

        arr.add(StringUtils.getString(R.string.TEXT_LABLE_PRODUCT_INDUSTRY_2));
        // Each period header is the localized period word followed by its number, e.g. period1 = 3
        // gives the period text, a space and 3.
        arr.add(StringUtils.getString(R.string.TEXT_PERIOD) + " " + period1);
        arr.add(StringUtils.getString(R.string.TEXT_PERIOD) + " " + period2);
        arr.add(StringUtils.getString(R.string.TEXT_PERIOD) + " " + period3);
        arr.add(StringUtils.getString(R.string.TEXT_PERIOD) + " " + period4);
        CategoryRowView header = new CategoryRowView(activity);

        header.bindHeader(arr);


        tableView.setHeader(header);

        // With null data only the header row is shown, with no category or total rows.
        if (data != null) {
            int size = data.rows.size();
            for (int i = 0; i < size; i++) {
                CategoryRowView category = new CategoryRowView(context);
                category.bindDetails(data.rows.get(i), isQuantity);

                tableView.addRow(category);
            }
            // total
            CategoryRowView total = new CategoryRowView(context);
            // The total row is added after all category rows, so it is always last.
            total.bindSummary(data.total, isQuantity);
            tableView.addRow(total);

        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button has this listener; the button itself is passed along unchanged to
        // the fragment.
        if (v == closeButton) {
            listener.onClick(v);
        }
    }
}
