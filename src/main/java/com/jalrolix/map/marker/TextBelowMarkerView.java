/*
 * Shows a marker image with a text line under it and sizes its width to the measured text.
 * showDistance formats a distance label, stores two ids as the click tag, sets the text and
 * records its pixel width, which onMeasure passes as the width spec. Clicks on the image or the
 * text report itemId, this view and tag to the ItemClickListener once setClickListener has
 * supplied one.
 */
package com.jalrolix.map.marker;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrolix.dmscore.listener.ItemClickListener;
import com.jalrolix.dmscore.model.report.CustomerListItem;
import com.jalrolix.dmscore.util.DialogUtils;
import com.jalrolix.kirin.R;

import java.text.DecimalFormat;

public class TextBelowMarkerView extends LinearLayout {
	public RelativeLayout rootLayout;
	public ImageView markerImage;
	public TextView distanceText;
	/**
	 * Stays 0 until setWidth or showDistance runs, and onMeasure uses it directly as the width
	 * spec.
	 */
	public int textWidth;
    public Object tag;
    ItemClickListener listener;
    int itemId;
	final double density = getContext().getResources().getDisplayMetrics().density;

    public TextBelowMarkerView(Context context, int imageRes) {
		super(context);
		initViews();

		setMarkerImage(imageRes);
	}

	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_maker_with_text_below, this);
		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		distanceText = (TextView) (view.findViewById(R.id.tvDistance));
		markerImage = (ImageView) view.findViewById(R.id.ivMarker);
        distanceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before setClickListener are ignored, because listener starts
                // out null.
                if(listener != null)
                    listener.onItemAction(itemId, TextBelowMarkerView.this, tag);
            }
        });
        markerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemAction(itemId,TextBelowMarkerView.this, tag);
            }
        });

	}
	
	public int measureText() {
		Rect bounds = new Rect();
		TextPaint textPaint = distanceText.getPaint();
		textPaint.getTextBounds(distanceText.getText().toString(), 0,
				distanceText.getText().toString().length(), bounds);
		int width = bounds.width();

		// Returns only the ink-bounds width from getTextBounds, with no padding added.
		return width;
		

	};

    public void setMarkerImage(int ImageRec) {
		markerImage.setImageResource(ImageRec);
	}
	
	public void setSize(int width, int height) {
		markerImage.getLayoutParams().height = DialogUtils.dpToPx(height);
		markerImage.getLayoutParams().width = DialogUtils.dpToPx(width);
	}
	
	public void setClickListener(ItemClickListener listener, int id, Object data) {
        this.listener = listener;
        this.itemId = id;
        this.tag = data;
    }

    public void setWidth(int width) {
		textWidth = width;
	}

	public void setText(String text) {
		distanceText.setText(text);
	}

    public void setTextSizeAndStyle(float size, int style) {
        distanceText.setTextSize(size);
        distanceText.setTypeface(null , style);
    }

	public void showDistance(double distance, int toId,
			CustomerListItem customerEntity) {
        // Replaces any tag set by setClickListener with {toId, customerId cast to int}, so later
        // clicks carry this pair.
        tag = new int[] { toId, (int) customerEntity.customer.customerId};
		String result = "";
		String dis = "";
		// Distances of 1000 or more are divided by 1000 and shown in km; smaller ones are shown in
		// m. Both use two decimals, so 1534.2 gives "(code): 1.53 km" and 850 gives "(code):
		// 850.00 m".
		if (distance >= 1000) {
			DecimalFormat decimalFormatter = new DecimalFormat(
					"0.00");
			distance = distance / 1000;
			dis = decimalFormatter.format(distance);
			String line = "(" + customerEntity.customer.shortCode + ")";
			result = line + ": " + dis + " km";
		} else {
			DecimalFormat decimalFormatter = new DecimalFormat(
					"0.00");
			dis = decimalFormatter.format(distance);
			String line = "(" + customerEntity.customer.shortCode + ")";
			result = line + ": " + dis + " m";
		}

		setText(result);
		// Measuring after setText makes textWidth match the new label.
		setWidth(measureText());
	}

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(textWidth, heightMeasureSpec);
	}
}
