/*
 * An ImageView that plays an enter animation when it becomes visible and an exit animation when it
 * is hidden. The constructor loads both from animation resources. createAnimations can swap them
 * for built-in alpha fades, and the setters let callers supply any others.
 */
package com.jalrolix.dmscore.view.control;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.jalrolix.kirin.R;

public class AnimatedImageView extends ImageView {
    /**
     * Played by setVisibility on a change to VISIBLE; a null value means no animation is started.
     */
    private Animation inAnimation;
    private Animation outAnimation;

    public AnimatedImageView(Context context) {
        super(context);
        initAnimations();
    }

    private void initAnimations() {
        Animation out = AnimationUtils.loadAnimation(getContext(), R.anim.gone);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.visible));
        setOutAnimation(out);
    }

    public void createAnimations() {
        Animation animIn = new AlphaAnimation(0, 1);
        animIn.setInterpolator(new DecelerateInterpolator());
        // effect time
        animIn.setStartOffset(600);
        // The fade-in waits 600 ms and then runs for 600 ms, so it completes 1200 ms after the
        // change to VISIBLE.
        animIn.setDuration(600);
        // Fade out animation
        Animation animOut = new AlphaAnimation(1, 0);
        animOut.setInterpolator(new AccelerateInterpolator());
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
        // Only an actual change animates: calling with the current value skips both animations but
        // still passes through to super.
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
