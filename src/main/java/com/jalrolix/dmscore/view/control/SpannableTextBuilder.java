/*
 * Collects text in one SpannableStringBuilder, marking each appended piece with spans that cover
 * only that piece, and hands out a copy through build. Every colour, style, size and link append
 * goes through the private add, which skips null text and null spans. Most public names are
 * aliases of the same few forms: plain, coloured and styled, sized, or link. setTitle restarts the
 * text and applySpan lays spans over everything appended so far, so the order of calls decides
 * which pieces they cover.
 */
package com.jalrolix.dmscore.view.control;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

/**
 * Builds text made of pieces, each in its own colour and style (a Typeface style:
 * Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC), optionally in its own size or as a link.
 */
public class SpannableTextBuilder {

	private final SpannableStringBuilder text = new SpannableStringBuilder();

	/**
	 * A piece that can be tapped: it keeps the data it stands for and passes the tap on to the
	 * view that shows the text, whose click listener handles it.
	 */
	public static class DataLinkSpan extends ClickableSpan {
		public final Object data;
		private final int color;

		public DataLinkSpan(Object data, int color) {
			this.data = data;
			this.color = color;
		}

		@Override
		public void onClick(View widget) {
			// Only the view's performClick is called, so the view's own OnClickListener runs. The
			// span's data is not passed along with the tap.
			widget.performClick();
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Draws the piece in the given colour and underlined, in place of the default link
			// colour.
			ds.setColor(color);
			ds.setUnderlineText(true);
		}
	}

	private SpannableTextBuilder add(String s, Object... spans) {
		if (s == null) {
			return this;
		}
		// start is read before appending, so the spans cover exactly the new piece. With "Ab"
		// already present, adding "cde" sets its spans over 2 to 5.
		int start = text.length();
		text.append(s);
		for (Object span : spans) {
			if (span != null) {
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later at the end from taking this
				// piece's colour or style.
				text.setSpan(span, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return this;
	}

	private static StyleSpan style(int style) {
		// NORMAL gives null, which add skips, so plain pieces carry no StyleSpan.
		return style == Typeface.NORMAL ? null : new StyleSpan(style);
	}

	/** Plain text. */
	public SpannableTextBuilder append(String s) {
		return add(s);
	}

	/** Text in a colour and a Typeface style. */
	public SpannableTextBuilder append(String s, int color, int style) {
		return add(s, new ForegroundColorSpan(color), style(style));
	}

	/** Text in a colour and style that can be tapped when data is given (see DataLinkSpan). */
	public SpannableTextBuilder append(String s, int color, int style, Object data) {
		if (data == null) {
			// Without data the piece is only coloured and styled; it can't be tapped.
			return append(s, color, style);
		}
		return add(s, new DataLinkSpan(data, color), style(style));
	}

	public SpannableTextBuilder appendColored(String s, int color, int style) {
		return append(s, color, style);
	}

	public SpannableTextBuilder appendColor(String s, int color, int style) {
		return append(s, color, style);
	}

	public SpannableTextBuilder appendStyled(String s, int color, int style) {
		return append(s, color, style);
	}

	public SpannableTextBuilder appendText(String s, int color, int style) {
		return append(s, color, style);
	}

	public SpannableTextBuilder addText(String s, int color, int style) {
		return append(s, color, style);
	}

	public SpannableTextBuilder addStyledText(String s, int color, int style) {
		return append(s, color, style);
	}

	/** Text in a colour, style and size (sp). */
	public SpannableTextBuilder appendSized(String s, int color, int style, int sizeSp) {
		// The true flag makes AbsoluteSizeSpan read the size in density-independent units, not raw
		// pixels.
		return add(s, new ForegroundColorSpan(color), style(style), new AbsoluteSizeSpan(sizeSp, true));
	}

	public SpannableTextBuilder appendStyled(String s, int color, int style, int sizeSp) {
		return appendSized(s, color, style, sizeSp);
	}

	public SpannableTextBuilder appendText(String s) {
		return add(s);
	}

	public SpannableTextBuilder appendRaw(String s) {
		return add(s);
	}

	public SpannableTextBuilder appendPlain(String s) {
		return add(s);
	}

	public SpannableTextBuilder addText(String s) {
		return add(s);
	}

	/** A tappable piece standing for data (see DataLinkSpan). */
	public SpannableTextBuilder appendLinkText(String s, int color, int style, Object data) {
		// Unlike the four-argument append, null data here still makes a tappable piece.
		return add(s, new DataLinkSpan(data, color), style(style));
	}

	public SpannableTextBuilder appendClickableText(String s, int color, int style, Object data) {
		return appendLinkText(s, color, style, data);
	}

	/** Starts the text over with a title in plain text. */
	public SpannableTextBuilder setTitle(String title) {
		// Both the characters and all spans are removed before the title goes in, so earlier
		// pieces leave no styling behind.
		text.clear();
		text.clearSpans();
		return add(title);
	}

	/** Puts the whole text so far in a typeface, colour and style. */
	public SpannableTextBuilder applySpan(Typeface typeface, int color, int style) {
		// The spans end at the current length, so text appended afterwards is outside them. On an
		// empty text they have zero length.
		int end = text.length();
		if (typeface != null) {
			// Only the three platform typefaces map to family names. Any other non-null typeface
			// becomes sans-serif, because this TypefaceSpan takes a family name, not the typeface
			// itself.
			text.setSpan(new TypefaceSpan(typeface == Typeface.MONOSPACE ? "monospace"
					: typeface == Typeface.SERIF ? "serif" : "sans-serif"), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (style != Typeface.NORMAL) {
			text.setSpan(new StyleSpan(style), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return this;
	}

	/** The text with its styles. */
	public SpannableString build() {
		// Returns a copy that carries the spans, so later appends to this builder don't change
		// text already handed out.
		return new SpannableString(text);
	}

	@Override
	public String toString() {
		// The characters only, without colours, styles or links.
		return text.toString();
	}
}
