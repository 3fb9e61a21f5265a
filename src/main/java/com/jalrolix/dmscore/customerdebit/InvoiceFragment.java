/*
 * Shows a customer's debt as plain text: a header line with the customer code and name, then one
 * line per debit detail read from the database for that debt's id.
 */
package com.jalrolix.dmscore.customerdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.model.DebitDetailTemp;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;

import java.util.ArrayList;

/**
 * The invoices of a customer's debt (action 297, CustomerDebtDetailFragment's payment history):
 * the debt handed under "", one line per invoice (number, date, total, paid, remaining).
 */
public class InvoiceFragment extends BaseFragment {

	public static InvoiceFragment newInstance(Bundle args) {
		InvoiceFragment fragment = new InvoiceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArgumentData customerDebit = (ArgumentData) getArguments().getSerializable("");
		ArrayList<String> lines = new ArrayList<>();
		lines.add(customerDebit.customer.customerCode + " - " + customerDebit.customer.customerName);
		// If the query throws, the error is logged and only the header line is shown. Each detail
		// line joins the number, create date, total, paid amount and remaining amount with two
		// spaces.
		try {
			for (DebitDetailTemp detail : SqlUtils.getInstance().getDebitDetails(customerDebit.debit.debitId)) {
				lines.add(detail.fromObjectNumber + "  " + detail.createDate + "  "
						+ StringUtils.formatNumber(detail.total) + "  " + StringUtils.formatNumber(detail.totalPay)
						+ "  " + StringUtils.formatNumber(detail.remain));
			}
		} catch (Exception e) {
			DebugLog.errorStackTrace("InvoiceFragment", e);
		}
		// The lines go to createTextContent, and the resulting view is handed to the base
		// onCreateView as the content.
		return super.onCreateView(inflater, createTextContent(lines.toArray(new String[0])), savedInstanceState);
	}
}
