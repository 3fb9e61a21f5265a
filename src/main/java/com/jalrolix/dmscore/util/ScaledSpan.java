/*
 * A RelativeSizeSpan that takes a double proportion, narrowed to float for the platform span.
 */
package com.jalrolix.dmscore.util;

import android.text.style.RelativeSizeSpan;

/**
 * Draws its text at a proportion of the surrounding text size (e.g. 0.3 for a small marker).
 */
public class ScaledSpan extends RelativeSizeSpan {

    public ScaledSpan(double proportion) {
        super((float) proportion);
    }
}
