/*
 * Table row for entering a vote number for a display product. It shows position, code, name and
 * quantity, with an input limited to 7 characters. bindProduct fills a normal row.
 * bindEmptyProduct turns the row into a single code-and-name text with the input hidden. When
 * GlobalInfo reports admin level, the input gets no keyboard, and a click or a focus gain on it
 * sends action 408 to the row's listener. Tapping the row itself hides the keyboard.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.DisplayProduct;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class VoteDisplayPresentProductRow extends TableRowView implements View.OnClickListener, View.OnFocusChangeListener,
		TextWatcher {
	TextView sttView;
	TextView productCodeView;
	TextView productNameView;
	TextView quantityView;
	EditText voteInput;
	LinearLayout inputLayout;

	public VoteDisplayPresentProductRow(Context context) {
		super(context, R.layout.layout_vote_display_present_product_row);
		setOnClickListener(this);
		this.sttView = (TextView) findViewById(R.id.tvSTT);
		this.productCodeView = (TextView) findViewById(R.id.tvProductCode);
		this.productNameView = (TextView) findViewById(R.id.tvProductName);
		this.quantityView = (TextView) findViewById(R.id.tvNumberProduct);
		this.voteInput = (EditText) findViewById(R.id.etVote);
		this.voteInput.addTextChangedListener(this);
		// At most 7 characters can be typed, which limits the vote value.
		DialogUtils.setEditTextMaxLength(voteInput, 7);
		this.inputLayout = (LinearLayout) findViewById(R.id.llEditText);

		// input goes through a custom handler instead of the soft keyboard
		if (GlobalInfo.getInstance().isAdminLevel()) {
			if (voteInput != null) {
				voteInput.setInputType(InputType.TYPE_NULL);
				voteInput.setOnClickListener(this);
				voteInput.setOnFocusChangeListener(this);
			}
		}
	}

	/**
	 * Bind du lieu vao day
	 * 
	 * @param pos
	 * @param product
	 */
	public void bindProduct(int pos, DisplayProduct product) {
		this.sttView.setText(String.valueOf(pos));
		this.productCodeView.setText(product.productCode);
		this.productNameView.setText(product.productName);
		// The quantity is converted to a string and then formatted by StringUtils.formatNumber.
		this.quantityView.setText(StringUtils.formatNumber(String.valueOf(product.quantity)));
	}

	/**
	 * Bind san pham rong
	 * 
	 * @param pos
	 * @param product
	 */
	public void bindEmptyProduct(int pos, DisplayProduct product) {
		this.sttView.setText("");
		// Code and name are joined into one text and spread over the code and name cells. Example:
		// code "A1" and name "Shelf" become "A1 - Shelf".
		setCellTextsSimple(product.code + " - " + product.name, productCodeView, productNameView);
		voteInput.setVisibility(View.GONE);
		this.quantityView.setText("");
	}

	@Override
	public void onClick(View v) {
		if (v == voteInput) {
			if (context != null) {
				// Sends action 408 with the input view and no data to the listener inherited from
				// TableRowView.
				listener.onRowAction(408, v, null);
			}
		} else if (v == this) {
			if (context != null)
				DialogUtils.hideKeyboard(((GlobalBaseActivity) context));
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == voteInput) {
			// Only gaining focus sends the action. Losing focus does nothing.
			if (hasFocus) {
				listener.onRowAction(408, v, null);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
}
