/*
 * Pairs a view with a ViewTag holding its access mode. ViewAccessController reads tag.mode and
 * rebinds view when it resolves a matching field.
 */
package com.jalrolix.dmscore.util;

import android.view.View;

import java.io.Serializable;

public class TaggedView implements Serializable {
    private static final long serialVersionUID = -6712891558827211963L;

    ViewTag tag;
    public View view;

    public TaggedView(View view, int mode) {
        this.view = view;
        this.tag = new ViewTag();
        tag.mode = mode;
    }
}
