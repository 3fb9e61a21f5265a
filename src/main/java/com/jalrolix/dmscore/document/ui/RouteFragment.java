/*
 * Shows one promotion program as five text lines under a promotion title, built from the
 * PromotionProgram passed in the fragment arguments.
 */
package com.jalrolix.dmscore.document.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.model.PromotionProgram;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * The promotion program opened from a program's code in the promotion lists (action 675 of the
 * three role navigators): the program handed under "data", its code, name, dates and text.
 */
public class RouteFragment extends BaseFragment {

	/**
	 * The arguments are attached here so that onCreateView can read them later.
	 */
	public static RouteFragment newInstance(Bundle args) {
		RouteFragment fragment = new RouteFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments must hold a PromotionProgram under the key data. A missing entry leaves
		// program null, and the calls below then throw.
		PromotionProgram program = (PromotionProgram) getArguments().getSerializable("data");
		// The lines are the code, name, start date and end date, each prefixed by its label,
		// followed by the description without a label.
		View view = super.onCreateView(inflater, createTextContent(
				StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON) + " " + program.getProgramCode(),
				StringUtils.getString(R.string.TEXT_PROGRAME_NAME_SHORT_COLON) + " " + program.getProgramName(),
				StringUtils.getString(R.string.TEXT_FROM_DATE) + " " + program.getFromDate(),
				StringUtils.getString(R.string.TEXT_TO_DATE) + " " + program.getToDate(),
				program.getDescription()), savedInstanceState);
		// The title is set after the base view has been created.
		setTitleText(StringUtils.getString(R.string.TEXT_PROMOTION));
		return view;
	}
}
