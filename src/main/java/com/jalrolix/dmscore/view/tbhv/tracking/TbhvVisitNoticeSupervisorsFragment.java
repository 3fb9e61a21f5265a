/*
 * Lists the serialized supervisor items from the arguments as one "staff - shop" text line each.
 * The list starts at the item at INDEX and wraps around to the front. newInstance stores the
 * bundle, and onCreateView reads the list and the start index, builds the rotated lines and hands
 * them to createTextContent.
 */
package com.jalrolix.dmscore.view.tbhv.tracking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.model.report.VisitCusNotiResponse;
import com.jalrolix.dmscore.view.main.BaseFragment;

import java.util.ArrayList;

/**
 * The supervisors of the route-visit notices (action 475, from VisitCusNotiFragment): one line
 * per supervisor handed under "listGSNPP", the one at "INDEX" first.
 */
public class TbhvVisitNoticeSupervisorsFragment extends BaseFragment {

	public static TbhvVisitNoticeSupervisorsFragment newInstance(Bundle args) {
		TbhvVisitNoticeSupervisorsFragment fragment = new TbhvVisitNoticeSupervisorsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<VisitCusNotiResponse.VisitCusNotiItem> items =
				(ArrayList<VisitCusNotiResponse.VisitCusNotiItem>) getArguments().getSerializable("listGSNPP");
		int index = getArguments().getInt("INDEX");
		ArrayList<String> lines = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			// The modulo rotates the order. With 4 items and INDEX 2, the lines come from items 2,
			// 3, 0, 1, and an INDEX of 5 starts at item 1. An empty list yields no lines, and a
			// null list throws.
			VisitCusNotiResponse.VisitCusNotiItem item = items.get((index + i) % items.size());
			lines.add(item.staffName + " - " + item.shopName);
		}
		return super.onCreateView(inflater, createTextContent(lines.toArray(new String[0])), savedInstanceState);
	}
}
