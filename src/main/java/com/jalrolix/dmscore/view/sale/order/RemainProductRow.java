/*
 * Shows one remaining-product line with an editable quantity field and a delete button, and
 * reports actions to a RowListener by numeric code. Gaining focus on the field, or clicking it for
 * admin-level users, reports action 408. Losing focus reformats the typed quantity. The delete
 * button opens a confirmation whose agree button reports 673 with the bound product.
 * bindRemainProduct fills the row, and buildRowLayout instead turns the same layout into a header
 * by swapping the input and button for bold labels taken from view tags.
 */
package com.jalrolix.dmscore.view.sale.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.listener.RowListener;
import com.jalrolix.dmscore.model.report.RemainProduct;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.dmscore.view.main.GlobalBaseActivity;
import com.jalrolix.kirin.R;

public class RemainProductRow extends TableRowView
		implements View.OnFocusChangeListener,
		View.OnTouchListener, DatePickerDialog.OnDateSetListener {

	public static final int MODE_NONE = 0;
	public static final int MODE_FIRST = 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD = 3;
	public static final int MODE_FOURTH = 4;

	private static final int STATE_ACTIVE = 1;
	private static final int STATE_DONE = 2;

	private TextView sttView;
	public TextView productCodeView;
	public TextView productNameView;
	public TextView remainCountView;

	EditText quantityInput;
	private LinearLayout quantityCell;
	private LinearLayout actionCell;
	private int cellIndex;
	private int pendingCount;
	private int widthIndex;
	private int heightIndex;
	private Button deleteButton;
	private RemainProduct remainProduct;
	private GlobalBaseActivity activity;
	boolean flag = false;

	public RemainProductRow(GlobalBaseActivity context, RowListener _listener) {
		super(context, R.layout.remain_product_row);
		this.activity = context;
		setListener(_listener);
		sttView = (TextView) findViewById(R.id.tvSTT);
		productCodeView = (TextView) findViewById(R.id.tvMMH);
		productNameView = (TextView) findViewById(R.id.tvTMH);
		remainCountView = (TextView) findViewById(R.id.tvNumberProductRemain);

		quantityInput = (EditText) findViewById(R.id.edRemainQuanlity);
		quantityInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		quantityInput.setOnFocusChangeListener(this);
		// Caps the typed quantity at 7 characters.
		DialogUtils.setMaxLength(quantityInput, 7);
		quantityCell = (LinearLayout) findViewById(R.id.llRemain);
		actionCell = (LinearLayout) findViewById(R.id.llAction);

		deleteButton = (Button) findViewById(R.id.btDeleteRow);
		deleteButton.setOnClickListener(this);
		// For admin level the field takes no typed input, and a click on it goes to onClick, which
		// reports 408.
		if (GlobalInfo.getInstance().isAdminLevel()) {
			quantityInput.setInputType(InputType.TYPE_NULL);
			quantityInput.setOnClickListener(this);
		}
	}

	/**
	 * The field is rewritten only when the typed text and the formatted text are both non-empty
	 * and differ. If formatQuantity returns an empty string, the typed text stays.
	 */
	public void applyEnteredQuantity() {
		String quantityText = quantityInput.getText().toString();
		String formattedQuantity = DialogUtils.formatQuantity(quantityText);
		if (!StringUtils.isEmpty(quantityText) && !StringUtils.isEmpty(formattedQuantity)
				&& !quantityText.equals(formattedQuantity)) {
			setTextValue(quantityInput, formattedQuantity);
		}
	}

	/**
	 * Converts the row into a header: both cells get the header background and zero padding, the
	 * input and delete button are removed, and bold centered labels take their place. The label
	 * text comes from the tags on actionCell and quantityInput, and a missing tag leaves a label
	 * empty.
	 */
	public void buildRowLayout() {
		quantityCell.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		quantityCell.setPadding(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
				DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));
		quantityCell.removeView(quantityInput);

		actionCell.setBackgroundColor(ColorUtils.getColor(R.color.TABLE_HEADER_BG));
		actionCell.setPadding(DialogUtils.dpToPx(0), DialogUtils.dpToPx(0),
				DialogUtils.dpToPx(0), DialogUtils.dpToPx(0));

		actionCell.removeView(quantityInput);
		actionCell.removeView(deleteButton);

		TextView tvRemove = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tvRemove.setLayoutParams(params);
		if (actionCell.getTag() != null)
			tvRemove.setText(actionCell.getTag().toString());
		tvRemove.setTextSize(15f);
		tvRemove.setTextColor(ColorUtils.getColor(R.color.BLACK));
		tvRemove.setTypeface(null, Typeface.BOLD);
		tvRemove.setGravity(Gravity.CENTER);
		actionCell.addView(tvRemove);

		TextView tvQuantity = new TextView(context);
		// Reuses the removed input's layout params so the header label keeps the same size in the
		// quantity cell.
		tvQuantity.setLayoutParams(quantityInput.getLayoutParams());

		if (quantityInput.getTag() != null)
			tvQuantity.setText(quantityInput.getTag().toString());
		tvQuantity.setTextSize(15f);
		tvQuantity.setTextColor(ColorUtils.getColor(R.color.BLACK));
		tvQuantity.setTypeface(null, Typeface.BOLD);
		tvQuantity.setGravity(Gravity.CENTER);
		quantityCell.addView(tvQuantity);

		TextView tvQTTND = new TextView(context);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tvQTTND.setLayoutParams(params2);
		tvQTTND.setTextSize(15f);
		tvQTTND.setTextColor(ColorUtils.getColor(R.color.BLACK));
		tvQTTND.setTypeface(null, Typeface.BOLD);
		tvQTTND.setGravity(Gravity.CENTER);
	}

	public void bindRemainProduct(int row, RemainProduct remainProduct) {
		this.remainProduct = remainProduct;
		sttView.setText(row + "");
		productCodeView.setText(remainProduct.getProductCode());
		// Only the text before the first "@@@@" is shown, e.g. "Milk@@@@X" shows "Milk".
		if (remainProduct.getProductName().contains("@@@@")) {
			String[] arr = remainProduct.getProductName().split("@@@@");
			productNameView.setText(arr[0]);
		} else {
			productNameView.setText(remainProduct.getProductName());
		}

		// The field is always rewritten from the stored quantity text, formatted when possible, so a
		// rebound row never keeps the previous product's text.
		String quantity = remainProduct.quantityText;
		String formattedQuantity = DialogUtils.formatQuantity(quantity);
		if (!StringUtils.isEmpty(quantity) && !StringUtils.isEmpty(formattedQuantity)) {
			setTextValue(quantityInput, formattedQuantity);
		} else {
			setTextValue(quantityInput, StringUtils.isEmpty(quantity) ? "" : quantity);
		}
	}

	/**
	 * The dialog cannot be dismissed by back or an outside touch. Agree reports 672 when flag is
	 * true and 673 otherwise, with the bound product; cancel only dismisses.
	 */
	public void showDeleteConfirm(String content, final boolean flag, final View view) {
		AlertDialog.Builder a_builder = new AlertDialog.Builder(context, R.style.DarkAlertDialog);
		a_builder.setTitle(StringUtils.getString(R.string.TEXT_WARNING));
		a_builder.setMessage(content);
		a_builder.setCancelable(false);
		a_builder.setPositiveButton(StringUtils.getString(R.string.TEXT_BUTTON_AGREE),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (flag) {
							listener.onRowAction(672, null, remainProduct);
						} else {
							listener.onRowAction(673, null, remainProduct);
						}
					}
				});
		a_builder.setNegativeButton(StringUtils.getString(R.string.TEXT_BUTTON_CANCEL),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alert = a_builder.create();
		alert.show();
	}

	@Override
	public void onClick(View v) {
		// The quantity click is bound only for admin level and reports 408 with no item. The
		// delete path reads remainProduct, so bindRemainProduct must run before the row is
		// clicked. A click on the row itself hides the keyboard.
		if (v == quantityInput) {
			if (this.listener != null)
				this.listener.onRowAction(408, v, null);
		}
		if (v == deleteButton) {
			showDeleteConfirm(StringUtils.getString(R.string.MESSAGE_DELETE_REMAIN_PROFUCT), false, v);
			Log.d("test_poss", remainProduct.detail + "");
		}
		if (v == this) {
			if (context != null) {
				DialogUtils.hideKeyboard((GlobalBaseActivity) (context));
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks any touch delivered to this listener as consumed.
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On every focus change the cursor moves to the end of the text. Gaining focus reports
		// 408, and losing it reformats the entered quantity.
		if (v != null && v instanceof EditText) {
			EditText text = (EditText) v;
			text.setSelection(text.getText().length());
			if (hasFocus) {
				if (this.listener != null)
					this.listener.onRowAction(408, v, null);
			} else {
				applyEnteredQuantity();
			}
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
						  int dayOfMonth) {
	}
}
