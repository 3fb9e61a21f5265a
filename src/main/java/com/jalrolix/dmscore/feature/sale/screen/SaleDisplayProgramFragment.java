/*
 * Shows one display program as two lines of text. newInstance stores the caller's bundle as the
 * fragment arguments. onCreateView then takes the DisplayProgram serialized under "data" from it
 * and gives the base fragment a text content of the program's code and name, each after its
 * localized label.
 */
package com.jalrolix.dmscore.feature.sale.screen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.model.DisplayProgram;
import com.jalrolix.dmscore.util.StringUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.kirin.R;

/**
 * The display program opened from the sales person's display-program list (action 89): the
 * program handed under "data", its code and name.
 */
public class SaleDisplayProgramFragment extends BaseFragment {

	public static SaleDisplayProgramFragment newInstance(Bundle args) {
		SaleDisplayProgramFragment fragment = new SaleDisplayProgramFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs arguments built through newInstance; without a "data" entry the cast yields null
		// and reading program.code throws NullPointerException.
		DisplayProgram program = (DisplayProgram) getArguments().getSerializable("data");
		return super.onCreateView(inflater, createTextContent(
				StringUtils.getString(R.string.TEXT_PROGRAME_CODE_SHORT_COLON) + " " + program.code,
				StringUtils.getString(R.string.TEXT_PROGRAME_NAME_SHORT_COLON) + " " + program.name), savedInstanceState);
	}
}
