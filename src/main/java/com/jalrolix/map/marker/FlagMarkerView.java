/*
 * Builds a flag-style marker that shows an image and a sequence label from an inflated layout. The
 * constructor inflates the views, sets the image and label, and fixes maxWidth from the 48 dp
 * default. onMeasure then swaps the incoming width size for the smaller of maxWidth and 48 dp
 * computed from display density, keeping the parent's width mode. setClickListener only stores the
 * listener, id and data.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

public class FlagMarkerView extends LinearLayout {
	public RelativeLayout rootLayout;
	private ImageView markerImage;
	private TextView seqText;
	public int maxWidth;
	Context context;
	private static final int DEFAULT_SIZE_DP = 48;
	ItemClickListener listener;
    Object tag;
    int itemId;
    /**
     * This initializer runs after super(context) returns, so getContext() is already set. Only
     * onMeasure reads the value.
     */
    final double density = getContext().getResources().getDisplayMetrics().density;

	public FlagMarkerView(Context context, int imageRes, String seq) {
		super(context);
		initViews();

		setMarkerImage(imageRes);
		setSeqText(seq);
	}

	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_marker_flag_with_seq_num, this);

		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		markerImage = (ImageView) view.findViewById(R.id.ivMaker);
		seqText = (TextView) view.findViewById(R.id.tvIndex);
        maxWidth = DialogUtils.dpToPx(FlagMarkerView.DEFAULT_SIZE_DP);
	}

	public void setSeqTextSize(float size) {
		seqText.setTextSize(size);
	}

	public void setMarkerImage(int Image) {
		markerImage.setImageResource(Image);
	}

	public void setClickListener(ItemClickListener listener, int id, Object data) {
		this.listener = listener;
		this.itemId = id;
		this.tag = data;
	}

	public void setSeqText(String text) {
		seqText.setText(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Rounds 48 dp to pixels. At density 2.0 this gives 48 * 2.0 + 0.5 = 96.5, truncated to
		// 96.
		int minSize = (int) (FlagMarkerView.DEFAULT_SIZE_DP * density + 0.5f);
		// The smaller value wins, so maxWidth caps the width whenever it is below the
		// density-based size.
		minSize = Math.min(maxWidth, minSize);
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(minSize, widthMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
