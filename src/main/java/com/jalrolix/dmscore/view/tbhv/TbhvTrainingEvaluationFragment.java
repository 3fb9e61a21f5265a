/*
 * Shows a read-only text screen for one training evaluation. newInstance stores the caller's
 * bundle as the fragment arguments, and onCreateView reads the supervisor code and name, the staff
 * name, the shop code and name, and the training detail id from that bundle, then passes them to
 * createTextContent as four labelled lines.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * The training day that the regional head evaluates (action 234, from the supervision of a
 * supervisor's training): the supervisor, the trained staff, the shop and the training detail id
 * that TbhvTrainingSupervisionFragment hands on.
 */
public class TbhvTrainingEvaluationFragment extends BaseFragment {

	public static TbhvTrainingEvaluationFragment newInstance(Bundle args) {
		TbhvTrainingEvaluationFragment fragment = new TbhvTrainingEvaluationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle b = getArguments();
		// A missing string key gives null, which is printed as "null", and a missing
		// trainingDetailId gives 0. getArguments() must be non-null here, so the fragment has to
		// be built through newInstance.
		return super.onCreateView(inflater, createTextContent(
				StringUtils.getString(R.string.TEXT_GSNPP) + ": " + b.getString("staffOwnerCode") + " - "
						+ b.getString("staffOwnerName"),
				StringUtils.getString(R.string.TEXT_STAFF) + ": " + b.getString("staffName"),
				b.getString("shop_code") + " - " + b.getString("shop_name"),
				String.valueOf(b.getInt("trainingDetailId"))), savedInstanceState);
	}
}
