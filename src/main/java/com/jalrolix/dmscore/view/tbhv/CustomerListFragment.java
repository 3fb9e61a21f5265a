/*
 * Fragment that adds nothing to BaseFragment; newInstance creates one and attaches the given
 * argument bundle.
 */
package com.jalrolix.dmscore.view.tbhv;

import android.os.Bundle;

import com.jalrolix.dmscore.view.main.BaseFragment;

public class CustomerListFragment extends BaseFragment {
	public static CustomerListFragment newInstance(Bundle args) {
		CustomerListFragment f = new CustomerListFragment();
		f.setArguments(args);

		return f;
	}
}
