/*
 * Shows one marker image from an inflated layout and measures itself to a fixed width taken from
 * that image. Both setImageResource, which the constructor calls, and setBitmap record markerWidth
 * as the bitmap's own pixel width run through DialogUtils.dpToPx. onMeasure then hands that value
 * straight to the superclass as the width spec.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

public class BitmapMarkerView extends LinearLayout {
	public RelativeLayout rootLayout;
	private ImageView markerImage;
	public int markerWidth;
	Context context;
	final float density = getContext().getResources().getDisplayMetrics().density;

	public BitmapMarkerView(Context context, int imageRes) {
		super(context);
		initViews();

		this.setImageResource(imageRes);
	}

	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_marker_on_map, this);
		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		markerImage = (ImageView) view.findViewById(R.id.ivMaker);
	}
	
	public void setBitmap(Bitmap bmp) {
		markerWidth = DialogUtils.dpToPx(bmp.getWidth());
		markerImage.setImageBitmap(bmp);
	}

	public void setImageResource(int imageRec) {
		// The drawable is cast to BitmapDrawable only to read its width, so the resource must
		// inflate to a BitmapDrawable or the cast throws ClassCastException.
		Bitmap bmp = ((BitmapDrawable)getResources().getDrawable(imageRec)).getBitmap();
		markerWidth = DialogUtils.dpToPx(bmp.getWidth());
		markerImage.setImageResource(imageRec);
	}
	
	public void setSize(int width, int height) {
		markerImage.getLayoutParams().height = DialogUtils.dpToPx(height);
		markerImage.getLayoutParams().width = DialogUtils.dpToPx(width);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// markerWidth goes in as the raw width spec. A non-negative int below 2^30 decodes with
		// the UNSPECIFIED mode bits, so its value acts as a size hint, not a bound.
		super.onMeasure(markerWidth, heightMeasureSpec);
	}
}
