/*
 * Shows image records from the fragment arguments as plain text lines, one per record, starting at
 * a chosen record and wrapping around so every record appears once.
 */
package com.jalrolix.dmscore.album;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolix.dmscore.model.BasicImageDto;
import com.jalrolix.dmscore.view.main.BaseFragment;

import java.util.ArrayList;

/**
 * The key shop's sample records (action 655, from VoteKeyShopFragment): one line per record
 * handed under "array_basic_image_dto" (code and caption), the one at "album_index_image" first.
 */
public class ClaimReportFragment extends BaseFragment {

	public static ClaimReportFragment newInstance(Bundle args) {
		ClaimReportFragment fragment = new ClaimReportFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<BasicImageDto> images = (ArrayList<BasicImageDto>) getArguments().getSerializable("array_basic_image_dto");
		int index = getArguments().getInt("album_index_image");
		ArrayList<String> lines = new ArrayList<>();
		// The loop starts at index and wraps with the modulo, so each record appears exactly once:
		// with four records and index 2 the lines come from records 2, 3, 0, 1. An empty list
		// gives no lines.
		for (int i = 0; i < images.size(); i++) {
			BasicImageDto image = images.get((index + i) % images.size());
			lines.add(image.code + " - " + image.name);
		}
		return super.onCreateView(inflater, createTextContent(lines.toArray(new String[0])), savedInstanceState);
	}
}
