/*
 * Shows a marker image with a colored index label and sizes its width to the label text. initViews
 * measures the label as inflated, and setText measures again after each change, so contentWidth
 * follows the latest setText. onMeasure keeps the parent's width mode but swaps in that width.
 * Clicks on the label or the image report itemId, this view and itemData.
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
import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

public class TextImageMarkerView extends LinearLayout{


	public RelativeLayout rootLayout;
	private ImageView markerImage;
	private TextView indexText;
	protected ItemClickListener listener;
	protected int itemId;
	public int index;
	public int textHeight;
	public String label;
	public int	itemData;
	
	private int contentWidth;

	public TextImageMarkerView(Context context, int imageRes, String index, int indexcolor) {
		super(context);
		initViews();

		setMarkerImage(imageRes);
		setText(index, indexcolor);
	}

	
	private void initViews() {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.layout_text_image_marker_on_map, this);

		rootLayout = (RelativeLayout) view.findViewById(R.id.llRoot);
		markerImage = (ImageView) view.findViewById(R.id.ivMaker);
		indexText = (TextView) view.findViewById(R.id.tvIndex);

		contentWidth = measureText();
		
		indexText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener is called without a null check, so setClickListener must run before the
				// view can be clicked.
				listener.onItemAction(itemId, TextImageMarkerView.this, itemData);
			}
		});
		
		markerImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemAction(itemId, TextImageMarkerView.this, itemData);
			}
		});
	}

	public int measureText() {
		Rect bounds = new Rect();
		TextPaint textPaint = indexText.getPaint();
		textPaint.getTextBounds(indexText.getText().toString(), 0, indexText
				.getText().toString().length(), bounds);
		int width = bounds.width();
		// Besides returning the width, this sets textHeight as a side effect. A label whose bounds
		// are 30 x 20 px returns 30 and leaves textHeight at 25.
		textHeight = 5 + bounds.height();
		return width;
	};

	public void setMarkerImage(int ImageRec) {
		markerImage.setImageResource(ImageRec);
	}
	
	public void setClickListener(ItemClickListener listener, int itemId, int data) {
		this.listener = listener;
		this.itemId = itemId;
		this.itemData = data;
	}
	
	public void setText(String text, int color) {
		indexText.setText(text);
		indexText.setTextColor(ColorUtils.getColor(color));
		// Measures again so that onMeasure uses the width of the new text.
		this.contentWidth = measureText();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only the size changes here; the mode from the parent is kept.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(contentWidth,
				widthMode);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
