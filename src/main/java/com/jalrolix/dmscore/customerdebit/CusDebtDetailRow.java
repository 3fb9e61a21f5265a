package com.jalrolix.dmscore.customerdebit;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.model.report.DebitDetailItem;
import com.jalrolix.dmscore.util.AccessCodes;
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.util.ViewAccessController;
import com.jalrolix.dmscore.view.control.table.TableRowView;
import com.jalrolix.kirin.R;

public class CusDebtDetailRow extends TableRowView implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnFocusChangeListener {
	public TextView indexText, orderCodeText, orderDateText, totalDebtText, paidAmountText,
			remainingText;// số tiền còn lại phải thanh toán
	public TextView discountText;// so tien chiet khau da dc phan bo
	private TextView paymentText;// so tien thanh toan
	public TextView receiptText, paidDateText;
	public EditText paymentEdit; // so tien thanh toan
	public EditText discountEdit;// so tien chiet khau, ng dung tu nhap
	public ViewGroup noteLayout, discountLayout;
	private ViewGroup paymentLayout;
	public TextView discountLabel;// tvChietKhau
	public CheckBox noteCheckBox;
	public DebitDetailItem debtItem;
	String lastPaidText, lastDiscountText;
	// so tien khách hàng cần phải trả=số tiền nợ-so tiền chiết khấu đã phân bổ
	/**
	 * so tien can thanh toan
	 */
	double totalValue = 0, paidValue = 0, discountValue = 0;
	long discountedAmount = 0;
	/**
	 * da tick chiet khau hay chua
	 */
	protected boolean discountChecked;

	/**
	 * 
	 * khoi tao
	 * */
	public CusDebtDetailRow(Context context, CustomerDebtDetailFragment control,
			boolean mIsHeader) {
		super(context,
				mIsHeader ? R.layout.layout_header_cus_debt_detail_row
						: R.layout.layout_cus_debt_detail_row, 1.3);
		if (!mIsHeader) {
			setListener(control);
			indexText = (TextView) findViewById(R.id.tvSTT);
			orderCodeText = (TextView) findViewById(R.id.orderCode);
			orderDateText = (TextView) findViewById(R.id.orderDate);
			totalDebtText = (TextView) findViewById(R.id.totalDebt);
			paidAmountText = (TextView) findViewById(R.id.paidAmount);
			remainingText = (TextView) findViewById(R.id.remainingAmount);
			discountText = (TextView) findViewById(R.id.daChietKhau);
			paymentText = (TextView) findViewById(R.id.tvThanhToan);
			paymentLayout = (ViewGroup) findViewById(R.id.llThanhToan);
			receiptText = (TextView) findViewById(R.id.receipt);
			paidDateText = (TextView) findViewById(R.id.paidDate);
			noteLayout = (ViewGroup) findViewById(R.id.llNote);
			noteCheckBox = (CheckBox) ViewAccessController.getInstance().setupView(this, R.id.cbNote, AccessCodes.ActionCode.NVBH_CONGNO_PHIEUTHU_CBGACHNO);
			noteCheckBox.setOnCheckedChangeListener(this);
			discountLayout = (ViewGroup) findViewById(R.id.llChietKhau);
			discountLabel = (TextView) findViewById(R.id.tvChietKhau);
			lastPaidText = "";
			lastDiscountText = "";
			paymentEdit = (EditText) findViewById(R.id.etThanhToan);
			DialogUtils.setMaxLength(paymentEdit, 20);
			paymentEdit.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// The guard compares against the raw field text, while lastPaidText holds the
					// formatted value written back below; once the rewrite lands the two match and
					// the listener returns without looping.
					if (!lastPaidText.equals(paymentEdit.getText().toString())) {
						lastPaidText = paymentEdit.getText().toString().trim().replaceAll(",", "");
						if (lastPaidText.length() > 0) {
							// Long.parseLong throws on anything that is not digits after commas
							// are stripped, such as a decimal point, or on values beyond the long
							// range that the length cap of 20 allows; the last amount is then kept.
							try {
								paidValue = Long.parseLong(lastPaidText);
							} catch (NumberFormatException e) {
								// giu lai gia tri cu khi nhap khong phai so nguyen
							}
							// The amount is capped at the remaining debt minus the discount, e.g.
							// remain 500000 with discount 20000 caps any entry at 480000. There is
							// no cap when remain is 0.
							if (paidValue > (totalValue - discountValue)
									&& debtItem.detail.remain != 0) {
								// khong cho thanh toan vuot qua so tien con phai tra
								paidValue = totalValue - discountValue;
							}
						} else {
							paidValue = 0;
						}
						lastPaidText = StringUtils.formatNumber(paidValue);
						setTextValue(paymentEdit, lastPaidText);
						paymentEdit.setSelection(paymentEdit.length());
						// An empty or zero entry on an unticked row falls back to the full
						// remaining debt, so amountPayment never ends up 0 while the row is
						// unticked.
						if (paidValue > 0) {
							debtItem.paymentLine.amount = paidValue;
						} else {
							if (!debtItem.selected) {
								// chua check thi lay toan bo so tien con no
								debtItem.paymentLine.amount = debtItem.detail.remain;
							}
						}
						// Event 340 is sent only for ticked rows, so the listener hears about
						// payment edits only on rows marked for payment.
						if (debtItem.selected && listener != null) {
							listener.onRowAction(340, paymentEdit, debtItem);
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});

			discountEdit = (EditText) findViewById(R.id.etChietKhau);
			DialogUtils.setMaxLength(discountEdit, 20);
			discountEdit.addTextChangedListener(new TextWatcher() {

				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!lastDiscountText.equals(discountEdit.getText().toString())) {
						lastDiscountText = discountEdit.getText().toString().trim()
								.replaceAll(",", "");
						if (lastDiscountText.length() > 0) {
							try {
								discountValue = Long.parseLong(lastDiscountText);
							} catch (NumberFormatException e) {
								// giu lai gia tri cu khi nhap khong phai so nguyen
							}
							// The discount is kept at least 1 below the debt, e.g. debt 100000
							// allows at most 99999, so some payment always remains.
							if (discountValue > totalValue - 1) {
								// chiet khau phai nho hon so tien no
								discountValue = totalValue - 1;
							}
						} else {
							discountValue = 0;
						}
						lastDiscountText = StringUtils.formatNumber(discountValue);
						debtItem.paymentLine.discount = discountValue;
						setTextValue(discountEdit, lastDiscountText);
						discountEdit.setSelection(discountEdit.getText().length());
						// While discount entry is allowed, every discount change rewrites the
						// payment field. That fires the payment watcher, which applies its own cap
						// and may send event 340.
						if (discountChecked) {
							// cap nhat lai so tien thanh toan theo chiet khau
							setNumberText(paymentEdit,
									totalValue - discountValue);
						}
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			if (GlobalInfo.getInstance().isUseNumberDialog()) {
				paymentEdit.setInputType(InputType.TYPE_NULL);
				paymentEdit.setOnClickListener(this);
				paymentEdit.setOnFocusChangeListener(this);

				discountEdit.setInputType(InputType.TYPE_NULL);
				discountEdit.setOnClickListener(this);
				discountEdit.setOnFocusChangeListener(this);
			}
		}
	}


	/**
	 * gan data len row
	 * 
	 * @param pos
	 * @param item
	 */
	public void bindDebtRow(int pos, DebitDetailItem item) {
		debtItem = item;
		setIntText(indexText, pos);
		setTextValue(orderCodeText, item.orderCode);
		setTextValue(orderDateText, item.detail.orderDate);
		setNumberText(totalDebtText, item.detail.total);
		setLongText(paidAmountText, item.detail.totalPay);
		// Binding resets the editable state from the item: the payable total and the default
		// payment both start at the remaining debt.
		double paymentValue = item.detail.remain;
		totalValue = paymentValue;
		paidValue = totalValue;
		item.paymentLine.amount = totalValue;
		discountedAmount = item.detail.discountAmount;
		setNumberText(remainingText, paymentValue);
		setLongText(discountText, discountedAmount);

		// neu tra roi thi hien ra
		if (item.paidAmount > 0) {
			setLongText(paymentText, item.paidAmount);
		}
		paymentValue = item.paymentLine.amount;
		// This holds the unformatted double text, not the field's formatted text, so the first
		// edit after binding always passes the payment watcher's guard.
		lastPaidText = "" + paymentValue;
		setTextValue(receiptText, item.receipt);
		setTextValue(paidDateText, item.payDate);

		// Rows with debt left and no receipt get the checkbox and editable discount. All other
		// rows are shown read-only and colored as settled.
		if (!(item.detail.remain <= 0)
				&& StringUtils.isNullOrEmpty(item.receipt)) {
			// con no va chua co phieu thu
			noteCheckBox.setVisibility(View.VISIBLE);
			discountLabel.setVisibility(View.GONE);// An nhan dang tra no chietkau
			paymentText.setVisibility(View.GONE);// anr nhan dang tra no thanhtoan
			discountEdit.setVisibility(View.VISIBLE);
			if (item.detail.discount > 0) {
				// muc dich lay ra debtReduce: so tien chiet khau da phan bo
				discountValue = 0;
				// Writing "0" fires the discount watcher, which sets amountDiscount to 0 and,
				// since discountChecked still holds its value from the previous bind, may rewrite
				// the payment field.
				setTextValue(discountEdit, "0");
			}
			discountChecked = true;// cho phep khach hang nhap chiet khau
		} else {
			noteCheckBox.setVisibility(View.GONE);// an check chiet khau
			discountLabel.setVisibility(View.VISIBLE);// hien ra tvChietKhau
			paymentText.setVisibility(View.VISIBLE);// hien ra tvThanhToan
			discountEdit.setVisibility(View.GONE);// an chiet khau cua ng dung
			paymentEdit.setVisibility(View.GONE);// An etThanhToan
			if (item.paymentLine.discount > 0) {
				discountValue = 0;
				setNumberText(discountLabel, item.paymentLine.discount);
			}
			setSuccessBackground();			
		}
		// so tien thanh toan = so tien con no - so tien chiet khau
		double _debtamt = item.detail.remain - item.paymentLine.discount;
		if (_debtamt > 0) {
			item.paymentLine.amount = _debtamt;
		} else {
			item.paymentLine.amount = 0;
		}
	}

	/**
	 * set mau nen cho doi tuong da tra no
	 */
	private void setSuccessBackground() {
			indexText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			orderCodeText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			orderDateText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			totalDebtText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			paidAmountText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			discountText.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			discountLayout.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			paymentLayout.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
			noteLayout.setBackgroundColor(ColorUtils
					.getColor(R.color.COLOR_VISIT_STORE_ORDER_SUCC));
	}

	/**
	 * click checkbox cho phep tra no
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == noteCheckBox) {
			// Check changes on a hidden checkbox are ignored, so rows bound as settled never
			// change the item.
			if (noteCheckBox.getVisibility() == View.VISIBLE) {
				if (isChecked) {
					// checked: de co the thay doi chiet khau se ko bi gan null tiep
					discountChecked = true;
					paymentEdit.setEnabled(true);
					// Ticking fills the payment with remain minus the current discount. Writing
					// the fields goes through the watchers, and debtItem.selected is set only
					// afterwards, so the resulting payment edit does not send event 340.
					double paid = debtItem.detail.remain - discountValue;
					setNumberText(paymentEdit,
							paid);
					lastDiscountText = StringUtils.formatNumber(discountValue);
					setTextValue(discountEdit, lastDiscountText);// gia tri chiet khau cu
					debtItem.selected = true;
					if (listener != null) {
						listener.onRowAction(285, noteCheckBox, debtItem);
					}
				} else {
					debtItem.selected = false;
					//set gia tri lai ve ko
					setTextValue(paymentEdit, "0");
					lastDiscountText = "0";
					setTextValue(discountEdit, "0");
					if (listener != null) {
						listener.onRowAction(286, noteCheckBox, debtItem);
					}
					paymentEdit.setEnabled(false);
				}
			}
		}
	}

	/**
	 * bat su kien click vao o nhap so tien
	 */
	@Override
	public void onClick(View v) {
		// gui su kien 408 neu click vao discountEdit hoac paymentEdit
		if (v != null && v.isEnabled()
				&& (v == discountEdit || v == paymentEdit)) {
			listener.onRowAction(408, v, null);
		}
	}

	/**
	 * Focus gain sends the same event as a click, so the first tap on an unfocused field can send
	 * 408 twice. Unlike the checkbox code, listener is not null-checked here.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v != null && v.isEnabled()
				&& hasFocus
				&& (v == discountEdit || v == paymentEdit)) {
			listener.onRowAction(408, v, null);
		}
	}
}
