/*
 * Builds one row of the van-sales statistics table, used both for each product line and for the
 * closing total row. The constructor inflates the van row layout and passes the total-amount cell
 * id to TableRowView when GlobalInfo reports prices as hidden. bindRow then fills the cells from a
 * product item, or, for the total row, only from grandTotalAmount.
 */
package com.jalrolix.dmscore.sale.statistic.view;

import android.content.Context;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.CustomerProductItem;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class SalesStatisticsRowView extends TableRowView {

	TextView sttView;
	TextView productCodeView;
	TextView productNameView;
	TextView sectorView;
	TextView convFactView;
	TextView earlyDayView;
	TextView soldView;
	TextView remainView;
	TextView changedView;
	TextView returnedView;
	TextView totalAmountView;

	/**
	 * The owning van fragment becomes the row's listener; null is passed when prices are shown,
	 * the cell id array otherwise.
	 */
	public SalesStatisticsRowView(Context context, SalesStatisticsVanFragment parent) {
		super(context, R.layout.layout_sale_statistics_in_day_van_sales_row,
				GlobalInfo.getInstance().isShowPrice() ? null : new int[]{R.id.tvTotalAmount});
		setListener(parent);

		sttView = (TextView) findViewById(R.id.tvSTT);
		productCodeView = (TextView) findViewById(R.id.tvProductCode);
		productNameView = (TextView) findViewById(R.id.tvProductName);
		sectorView = (TextView) findViewById(R.id.tvSectorsProduct);
		convFactView = (TextView) findViewById(R.id.tvConvfact);
		earlyDayView = (TextView) findViewById(R.id.tvEarlyDay);
		soldView = (TextView) findViewById(R.id.tvSolded);
		changedView = (TextView) findViewById(R.id.tvChanged);
		returnedView = (TextView) findViewById(R.id.tvReturned);
		remainView = (TextView) findViewById(R.id.tvRemain);
		totalAmountView = (TextView) findViewById(R.id.tvTotalAmount);
	}

	/**
	 * When isTotal is set, curPos is ignored. The total label fills the first five cells, the five
	 * quantity cells are blanked, and only grandTotalAmount is shown; the other grand totals
	 * summed by the caller are not displayed.
	 */
	public void bindRow(int curPos, CustomerProductItem item, boolean isTotal) {
		if(isTotal){
			setCellTextsSimple(StringUtils.getString(R.string.TEXT_TOTAL), sttView, productCodeView, productNameView,
					sectorView, convFactView);
			setTextValue(earlyDayView, "");
			setTextValue(soldView, "");
			setTextValue(changedView, "");
			setTextValue(returnedView, "");
			setTextValue(remainView, "");
			setNumberText(totalAmountView, item.grandTotalAmount);
		} else {
			setIntText(sttView, curPos);
			setTextValue(productCodeView, item.product.productCode);
			setTextValue(productNameView, item.product.productName);
			setTextValue(sectorView, item.product.categoryCode);
			setIntText(convFactView, item.product.convFact);
			setTextValue(earlyDayView, item.earlyDay);
			setTextValue(soldView, item.sold);
			setTextValue(remainView, item.remain);
			setTextValue(changedView, item.changed);
			setTextValue(returnedView, item.returned);
			setNumberText(totalAmountView, item.totalAmount);
		}
	}

}
