/*
 * Turns one OrderData into a product table row with code, marker, name, price and a checkbox, and
 * passes checkbox changes to a RowListener. The constructor inflates the layout and finds the
 * views. bind then fills them for a given position, and showEmptyMessage instead turns the row
 * into a single message line. The checkbox and its listeners are set up through
 * ViewAccessController with an access action code. A change only reaches onCheckedChanged's caller
 * after setRowListener has supplied a listener.
 */
package com.jalrolix.dmscore.staff.trainreport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.OrderData;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.kirin.R;

public class ProductNeedAddRow extends TableRow implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	Context context;
	View rowView;
	protected RowListener listener;
	TextView productCodeView;
	TextView gsnppView;
	LinearLayout productCodeLayout;
	public TextView productNameView;
	private TableRow rowContainer;
	CheckBox checkBox;
	TextView sttView;
	LinearLayout checkBoxLayout;
	TextView priceView;
	TextView emptyView;
	OrderData item;

	public ProductNeedAddRow(Context context, View rowView) {
		super(context);
		this.context = context;
		LayoutInflater vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because a non-null root is passed, inflate attaches the layout into this row and returns
		// that root, so rowView is this row itself.
		this.rowView = vi.inflate(
				R.layout.layout_select_product_need_add_sale_row, this);

		this.rowContainer = (TableRow) this.rowView.findViewById(R.id.row);
		rowContainer.setOnClickListener(this);

		this.sttView = (TextView) this.rowView.findViewById(R.id.tvSTT);
		this.productCodeView = (TextView) this.rowView
				.findViewById(R.id.tvProductCode);
		this.gsnppView = (TextView) this.rowView.findViewById(R.id.tvGSNPP);
		this.productCodeLayout = (LinearLayout) this.rowView
				.findViewById(R.id.llProductCode);
		this.productNameView = (TextView) this.rowView
				.findViewById(R.id.tvProductName);
		this.priceView = (TextView) this.rowView.findViewById(R.id.tvPrice); 
		this.checkBoxLayout = (LinearLayout) this.rowView.findViewById(R.id.llCheckBoxSelect);
		// The checkbox comes from ViewAccessController keyed by an access action code rather than
		// a plain findViewById.
		this.checkBox = (CheckBox) ViewAccessController.getInstance().setupView(this.rowView , R.id.cbSelected ,
				AccessCodes.ActionCode.GSNPP_HUANLUYEN_DANHGIA_ADD_SKU_CHECK );
		
		ViewAccessController.getInstance().bindCheckBoxListener(this.checkBox, this);
		ViewAccessController.getInstance().bindClickListener(this.checkBox, this);
		this.emptyView = (TextView) this.rowView
				.findViewById(R.id.tvNotifyNull);

		// Keeps item non-null before the first bind call replaces it.
		this.item = new OrderData();
	}

	public View getRowView() {
		return rowView;
	}

	public void bind(int pos, OrderData item) {
		this.item = item;
		sttView.setText(String.valueOf(pos));
		this.productCodeLayout.setVisibility(View.VISIBLE);
		String saleStarType = "";
		productCodeView.setText(item.productCode);
		// The two flags combine into one marker label: starType 1 and gsType 1 give "*,GS", only
		// starType 1 gives "*", and only gsType 1 gives "GS". With neither set, the label stays
		// empty and is hidden below.
		if (item.starType == 1 && item.gsType == 1) {
			saleStarType = "*,GS";
		} else if (item.starType == 1) {
			saleStarType = "*";
		} else if (item.gsType == 1) {
			saleStarType = "GS";
		}
		if (!StringUtils.isEmpty(saleStarType)) {
			gsnppView.setVisibility(View.VISIBLE);
			gsnppView.setText(saleStarType);
		} else {
			gsnppView.setVisibility(View.GONE);
		}
		
		productNameView.setText(item.productName);
		priceView.setText(StringUtils.formatMoney(String.valueOf(item.price)));
		if (item.checked) {
			this.checkBox.setChecked(true);
		} else {
			this.checkBox.setChecked(false);
		}

		// A stock of zero or less, for example stockQuantity 0, paints the number, code, name and
		// price cells red.
		if(item.stockQuantity <= 0){
			sttView.setTextColor(this.getResources().getColor(R.color.RED));
			productCodeView.setTextColor(this.getResources().getColor(R.color.RED));
			productNameView.setTextColor(this.getResources().getColor(R.color.RED));
			priceView.setTextColor(this.getResources().getColor(R.color.RED));
		}
		

	}

	/**
	 * Hides the data cells and the checkbox area so the row shows only the message text.
	 */
	public void showEmptyMessage(String msg) {
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(msg);
		this.productCodeLayout.setVisibility(View.GONE);
		sttView.setVisibility(View.GONE);
		productCodeView.setVisibility(View.GONE);
		productNameView.setVisibility(View.GONE);
		priceView.setVisibility(View.GONE);
		checkBoxLayout.setVisibility(View.GONE); 
	}

	public void setRowListener(RowListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		if (listener != null) {
			// 337: item checked state changed
			listener.onRowAction(337, cb, isChecked);
		}
	}

	@Override
	public void onClick(View view) {
		// A click on the checkbox, its layout or the whole row only hides the soft keyboard. A row
		// click needs a non-null context for this.
		if (view == checkBox || view == checkBoxLayout || (view == rowContainer && context != null)) {
			DialogUtils.hideKeyboard(getContext(), this);
		}
	}
}
