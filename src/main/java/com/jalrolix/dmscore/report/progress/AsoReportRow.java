/*
 * Builds one table row of the supervisor report: sequence number, route, staff, three range values
 * and an achieved/total count, plus optional per-product cells. The fragment uses it twice. With
 * mode 1 and a product list it builds a header that adds one cell per product. Otherwise it builds
 * a plain row, and bindData then fills it and, for type 1, appends that row's product cells in the
 * same order as the header. A tap on the route cell goes to the RowListener as action 1.
 */
package com.jalrolix.dmscore.report.progress;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.AsoProduct;
import com.jalrolix.dmscore.model.report.AsoReportItem;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * Dong to cua table Bao cao ASO theo nhom san pham
 */
public class AsoReportRow extends TableRowView implements View.OnClickListener {

    private TextView sttText;
    private TextView routeCodeText;
    private TextView staffCodeText;
    private TextView range1Text;
    private TextView range2Text;
    private TextView range3Text;
    private TextView totalText;
    private TextView titleText;
    private LinearLayout rowContainer;

    // model item
    private AsoReportItem currentItem;
    private ArrayList<TextView> cells;

    /**
     * Receives action 1 with the bound item when the route code cell is tapped.
     */
    private RowListener listener;

    /**
     * Mode 1 with a non-empty product list selects initWithRows. Any other mode or list selects
     * initViews.
     */
    private int mode;
    /**
     * Grouping code that picks the title text. Values other than 656 to 659 leave the title as the
     * layout sets it.
     */
    private int titleType;

    public AsoReportRow(Context context, RowListener listener, int mode, int titleType, ArrayList<AsoProduct> listShowRow) {
        // The row inflates its own layout, so the view lookups below succeed only after this call.
        super(context, R.layout.layout_sup_report_aso_row, 1.0, null);
        this.mode = mode;
        this.listener = listener;
        // The whole row listens for clicks as well. Clicks outside the route cell go to
        // TableRowView's handler.
        setOnClickListener(this);
        this.titleType = titleType;
        if (mode == 1 && listShowRow != null && listShowRow.size() > 0) {
            initWithRows(listShowRow);
        } else {
            initViews();
        }

    }

    /**
     * Khoi tao cac view cua dong
     */
    public void initViews() {
        sttText = (TextView) findViewById(R.id.tvSTT);
        routeCodeText = (TextView) findViewById(R.id.tvRouteCode);
        staffCodeText = (TextView) findViewById(R.id.tvStaffCode);
        range1Text = (TextView) findViewById(R.id.tvRange1);
        range2Text = (TextView) findViewById(R.id.tvRange2);
        range3Text = (TextView) findViewById(R.id.tvRange3);
        totalText = (TextView) findViewById(R.id.tvTotal);
        titleText = (TextView) findViewById(R.id.tvTittle);
        rowContainer = (LinearLayout) findViewById(R.id.lnReportASO);

        // Only the route code cell starts the detail action.
        routeCodeText.setOnClickListener(this);

        // 656: san pham, 657: nganh hang con, 658: nganh hang, 659: nhan hang
        switch(titleType)
        {
            case 656:
                titleText.setText(StringUtils.getString(R.string.TITLE_SANPHAM_DAT));
                break;
            case 657:
                titleText.setText(StringUtils.getString(R.string.TITLE_NGANH_CON_DAT));
                break;
            case 658:
                titleText.setText(StringUtils.getString(R.string.TITLE_NGANH_DAT));
                break;
            case 659:
                titleText.setText(StringUtils.getString(R.string.TITLE_NHAN_HANG_DAT));
                break;
        }

        // The range cells start with GlobalInfo values multiplied by 100. bindData replaces them
        // with the item's ranges on rows it binds.
        setDecimalText(range1Text, GlobalInfo.getInstance().getAccuracy() * 100.0);
        setDecimalText(range2Text, GlobalInfo.getInstance().getLongitude() * 100.0);
        setDecimalText(range3Text, GlobalInfo.getInstance().getLatitudeAccuracy() * 100.0);
    }

    /**
     * Khoi tao cac view cua dong kem danh sach san pham
     */
    public void initWithRows(ArrayList<AsoProduct> listShowRow) {
        sttText = (TextView) findViewById(R.id.tvSTT);
        routeCodeText = (TextView) findViewById(R.id.tvRouteCode);
        staffCodeText = (TextView) findViewById(R.id.tvStaffCode);
        range1Text = (TextView) findViewById(R.id.tvRange1);
        range2Text = (TextView) findViewById(R.id.tvRange2);
        range3Text = (TextView) findViewById(R.id.tvRange3);
        totalText = (TextView) findViewById(R.id.tvTotal);
        titleText = (TextView) findViewById(R.id.tvTittle);
        rowContainer = (LinearLayout) findViewById(R.id.lnReportASO);

        routeCodeText.setOnClickListener(this);

        // Starts empty each time this mode is set up.
        cells = new ArrayList<>();

        switch(titleType)
        {
            case 656:
                titleText.setText(StringUtils.getString(R.string.TITLE_SANPHAM_DAT));
                break;
            case 657:
                titleText.setText(StringUtils.getString(R.string.TITLE_NGANH_CON_DAT));
                break;
            case 658:
                titleText.setText(StringUtils.getString(R.string.TITLE_NGANH_DAT));
                break;
            case 659:
                titleText.setText(StringUtils.getString(R.string.TITLE_NHAN_HANG_DAT));
                break;
        }

        setDecimalText(range1Text, GlobalInfo.getInstance().getAccuracy() * 100.0);
        setDecimalText(range2Text, GlobalInfo.getInstance().getLongitude() * 100.0);
        setDecimalText(range3Text, GlobalInfo.getInstance().getLatitudeAccuracy() * 100.0);

        // One cell is added per product in list order. bindData relies on this same order so each
        // row's product cells fall under the matching header cell.
        for (int i = 0; i < listShowRow.size(); i++) {
            SupReportAsoItemRow row = new SupReportAsoItemRow(context);
            row.bindItem(listShowRow.get(i));
            rowContainer.addView(row);
        }
    }

    /**
     * Add danh sach san pham dang rong
     *
     * @param listShowRow
     **/
    public void addEmptyRows(ArrayList<AsoProduct> listShowRow) {
        // The title is shown here, while bindData hides it for data rows.
        titleText.setVisibility(View.VISIBLE);

        // The row always gets exactly ten cells, each bound to a new AsoProduct.
        final int SHOW_COUNT = 10;
        for (int i = 0; i < SHOW_COUNT; i++) {
            SupReportAsoItemRow row = new SupReportAsoItemRow(context);
            row.bindItem(new AsoProduct());
            rowContainer.addView(row);
        }

    }

    /**
     * Dien noi dung vao cell
     *
     * obj model cua dong
     * numSTT so thu tu
     * type 1 thi hien thi them chi tiet theo san pham
     * listShowRow danh sach san pham can hien thi
     **/
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindData(AsoReportItem obj, int numSTT, int type, ArrayList<AsoProduct> listShowRow) {
        currentItem = obj;
        // The row number is passed in by the caller, which continues it across pages.
        setIntText(sttText, numSTT);
        setFormattedText(routeCodeText, "%s\n%s", currentItem.routingCode, currentItem.routingName);
        setFormattedText(staffCodeText, "%s\n%s", currentItem.staffCode, currentItem.staffName);
        setNumberText(range1Text, currentItem.range1);
        setNumberText(range2Text, currentItem.range2);
        setNumberText(range3Text, currentItem.range3);
        // Shown as achieved over total. For example, 3 achieved out of 5 shows as "3/5", with each
        // number formatted by StringUtils.
        setFormattedText(totalText, "%s/%s",
                StringUtils.formatNumber(obj.achievedCount), StringUtils.formatNumber(obj.totalCount));
        // Data rows hide the title shown in header rows.
        titleText.setVisibility(View.GONE);

        if (type == 1 && listShowRow != null && listShowRow.size() > 0) {

            // This item's figures are keyed by product id, so values are matched by id rather than
            // by position.
            LongSparseArray<AsoProduct> arrayHashMap = currentItem.productMap;

            for (int i = 0; i < listShowRow.size(); i++) {

                AsoProduct item = listShowRow.get(i);
                SupReportAsoItemRow row = new SupReportAsoItemRow(context);

                // A product with no entry for this item still gets an empty cell. Without it,
                // every later cell would shift one column left of its header.
                AsoProduct itemValue = arrayHashMap.get(item.id);
                if (itemValue != null) {
                    row.bindSummary(itemValue);
                } else {
                    row.bindEmpty();
                }

                rowContainer.addView(row);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == routeCodeText) {
            // A row built without a listener ignores route taps.
            if (listener != null)
                listener.onRowAction(1, this, currentItem);
        } else {
            super.onClick(v);
        }

    }

}
