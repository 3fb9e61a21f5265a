/*
 * A LinearLayout that animates its own visibility changes. It uses the slide_top_to_down resource
 * when shown and slide_down_to_top when hidden. createAnimations can replace these with alpha
 * fades, and the setters accept any other animation or null.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.jalrolix.kirin.R;

public class AnimatedLinearLayout extends LinearLayout {
    private Animation inAnimation;
    private Animation outAnimation;

    public AnimatedLinearLayout(Context context) {
        super(context);
        initAnimations();
    }

    private void initAnimations() {
        // Loading the out animation first has no effect on the result, because each setter only
        // stores its reference.
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_to_top);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_to_down));
        setOutAnimation(out);
    }

    public void createAnimations() {
        Animation animIn = new AlphaAnimation(0, 1);
        animIn.setInterpolator(new DecelerateInterpolator());
        // effect time
        animIn.setStartOffset(600);
        animIn.setDuration(600);
        // Fade out animation
        Animation animOut = new AlphaAnimation(1, 0);
        animOut.setInterpolator(new AccelerateInterpolator());
        // With no start offset, the fade-out begins at once and lasts 600 ms, accelerating towards
        // the end.
        animOut.setDuration(600);

        setInAnimation(animIn);
        setOutAnimation(animOut);
    }

    public void setInAnimation(Animation inAnimation) {
        this.inAnimation = inAnimation;
    }

    public void setOutAnimation(Animation outAnimation) {
        this.outAnimation = outAnimation;
    }

    @Override
    public void setVisibility(int visibility) {
        // INVISIBLE and GONE both pick the out animation, and any other value starts nothing.
        // super.setVisibility then runs in every case, animated or not.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                if (inAnimation != null) startAnimation(inAnimation);
            } else if (visibility == INVISIBLE || visibility == GONE) {
                if (outAnimation != null) startAnimation(outAnimation);
            }
        }
        super.setVisibility(visibility);
    }
}
