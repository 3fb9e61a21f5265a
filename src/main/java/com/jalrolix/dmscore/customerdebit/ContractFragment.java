/*
 * Lists the customer debts of the logged-in user's shop in a ListView and opens the debt of the
 * tapped customer. The shop id from the global profile is parsed as a long and passed to the
 * query, and each ArgumentData becomes one text row. The tap handler then uses the row position to
 * pick the same ArgumentData from debits.
 */
package com.jalrolix.dmscore.customerdebit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalrolix.dmscore.db.dao.SqlUtils;
import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.global.ThreadState;
import com.jalrolix.dmscore.model.report.ArgumentData;
import com.jalrolix.dmscore.navigation.ActionNavigator;
import com.jalrolix.dmscore.util.DebugLog;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

/**
 * The sales person's debt menu (action 275): the shop's customers that owe money, one row each
 * (code, name, debt); a row opens that customer's debt (action 480).
 */
public class ContractFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ArrayList<ArgumentData> debits = new ArrayList<>();

	public static ContractFragment newInstance(Bundle args) {
		ContractFragment fragment = new ContractFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			// If the shop id does not parse or the query throws, the error is logged and debits
			// keeps its previous value, an empty list on first creation, so the screen shows no
			// rows instead of failing.
			debits = SqlUtils.getInstance().getCustomerDebits(
					Long.parseLong(GlobalInfo.getInstance().getProfile().getUserData().getShopId()));
		} catch (Exception e) {
			DebugLog.errorStackTrace("ContractFragment", e);
		}
		ArrayList<String> rows = new ArrayList<>();
		for (ArgumentData item : debits) {
			rows.add(item.customer.customerCode + " - " + item.customer.customerName + ": "
					+ StringUtils.formatNumber(item.debit.totalDebit));
		}
		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
		list.setOnItemClickListener(this);
		View view = super.onCreateView(inflater, list, savedInstanceState);
		setTitleText(StringUtils.getString(R.string.TEXT_DEBT));
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows were added in the same order as debits, one per entry, so position indexes debits
		// directly; the chosen entry travels as the payload with request code 480.
		ThreadState state = new ThreadState();
		state.listener = this;
		state.requestCode = 480;
		state.payload = debits.get(position);
		ActionNavigator.getInstance().navigate(state);
	}
}
