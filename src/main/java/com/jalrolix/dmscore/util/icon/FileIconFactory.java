/*
 * Draws a file icon as a Drawable: a rounded card filled with one of eight fixed colours, chosen
 * by a type index, with a label centred on it in bold white text. The shared INSTANCE has an empty
 * label and only serves as a factory. getIcon builds a new drawable on every call, so alpha or
 * colour filters set on one icon leave the others unchanged. Shapes are sized from the bounds at
 * draw time, and the icon reports 96 by 96 as its intrinsic size.
 */
package com.jalrolix.dmscore.util.icon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A file icon: a rounded card in the colour of the file's kind (FileIconResolver) with its
 * extension written on it. getInstance().getIcon(label, type) makes one.
 */
public class FileIconFactory extends Drawable {

	private static final int[] COLORS = { Color.rgb(0x75, 0x75, 0x75), Color.rgb(0x29, 0x62, 0xC9),
			Color.rgb(0x1E, 0x8E, 0x3E), Color.rgb(0xE3, 0x74, 0x00), Color.rgb(0xD9, 0x30, 0x25),
			Color.rgb(0x8E, 0x24, 0xAA), Color.rgb(0x00, 0x89, 0x7B), Color.rgb(0x6D, 0x4C, 0x41) };
	private static final FileIconFactory INSTANCE = new FileIconFactory("", 0);

	private final String label;
	private final Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

	private FileIconFactory(String label, int type) {
		this.label = label == null ? "" : label;
		// An out-of-range type, e.g. -1 or 8, falls back to the colour at index 0.
		back.setColor(COLORS[type >= 0 && type < COLORS.length ? type : 0]);
		text.setColor(Color.WHITE);
		text.setTextAlign(Paint.Align.CENTER);
		text.setFakeBoldText(true);
	}

	public static FileIconFactory getInstance() {
		return INSTANCE;
	}

	/** An icon showing label in the colour of the file type. */
	public FileIconFactory getIcon(String label, int type) {
		return new FileIconFactory(label, type);
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// The corner radius is an eighth of the shorter side, so 96 by 96 bounds give 12.
		float r = Math.min(b.width(), b.height()) / 8f;
		canvas.drawRoundRect(new RectF(b), r, r, back);
		// Text height is a third of the bounds' height, e.g. 32 for 96.
		text.setTextSize(b.height() / 3f);
		// ascent is negative and descent positive, so subtracting their mean moves the baseline
		// down enough to centre the glyphs on the middle line.
		float y = b.exactCenterY() - (text.descent() + text.ascent()) / 2;
		canvas.drawText(label, b.exactCenterX(), y, text);
	}

	@Override
	public int getIntrinsicWidth() {
		return 96;
	}

	@Override
	public int getIntrinsicHeight() {
		return 96;
	}

	@Override
	public void setAlpha(int alpha) {
		back.setAlpha(alpha);
		text.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		back.setColorFilter(colorFilter);
		text.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// TRANSLUCENT because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
