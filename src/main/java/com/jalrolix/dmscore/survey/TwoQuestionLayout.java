/*
 * Inflates a layout with a left and a right frame container and lets callers place one view in
 * each. Each setter removes whatever its container held before adding the new view.
 */
package com.jalrolix.dmscore.survey;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalrolix.kirin.R;

public class TwoQuestionLayout extends LinearLayout {

    private FrameLayout leftLayout = null;
    private FrameLayout rightLayout = null;

    public TwoQuestionLayout(Context context) {
        super(context);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_survey_two_question, this, true);

        // The containers are looked up once, right after inflation, and both setters depend on
        // these references.
        this.leftLayout = (FrameLayout) findViewById(R.id.layoutLeft);
        this.rightLayout = (FrameLayout) findViewById(R.id.layoutRight);
    }

    public void setLeftView(View view) {
        // Clearing keeps exactly one child in the container; per Android, adding a view that
        // already has a parent throws IllegalStateException.
        this.leftLayout.removeAllViews();
        this.leftLayout.addView(view);
    }

    public void setRightView(View view) {
        this.rightLayout.removeAllViews();
        this.rightLayout.addView(view);
    }

}
